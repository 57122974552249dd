/*
 * Defines three OS codes and pairs each push delivery config with the OS code it belongs to.
 */
package com.zoho.pns.api;

/**
* Contains enum values for notification constants.
*
**/
public class NotificationConstants {

    public static final String ANDROID = "AND";
    public static final String WINDOWS = "WIN";
    public static final String IOS = "IOS";

    /**
     * OS codes repeat: FCM, BAIDU and PUSHY_ME all map to ANDROID and four configs map to IOS, so
     * getOS alone cannot identify a constant.
     */
    public enum NotificationConfig {
        FCM ( ANDROID, "fcm" ),
        WPNS ( WINDOWS, "wpns" ),
        BAIDU ( ANDROID, "baidu" ),
        PUSHY_ME ( ANDROID, "pushy" ), 
        SBX ( IOS ,"SBX"),
        PRD ( IOS ,"PRD"),
        VSBX( IOS ,"VSBX"),
        VPRD( IOS ,"VPRD");

        private String notificationConfig; // fcm, wpns, baidu, pushy, SBX, PRD, VSBX, VPRD
        private String os; // AND, WIN, IOS
        
        NotificationConfig(String os, String notificationConfig) {
            this.os = os;
            this.notificationConfig = notificationConfig;
        }
        
        public String getNotificationConfig() {
            return this.notificationConfig;
        }
        
        public String getOS() {
            return this.os;
        }
    }
}
