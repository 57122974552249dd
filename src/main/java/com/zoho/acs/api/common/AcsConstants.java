/*
 * Groups shared constants into nested classes: numeric WCPConstants message codes with a default
 * context name, three-letter client source codes, notification action names, and view
 * configuration flags with view-type prefixes.
 */
package com.zoho.acs.api.common;

public class AcsConstants {
	public static class WCPConstants {
        public static final int PROCESS_EVENT = 1;
        public static final int REQUEST_ACK = 2;
        public static final int EVENT_ACK = 3;
        public static final int EVENT_ACK_RESP = 4;
        public static final int EVENT_FRWD_ACK = 5;
        public static final int EVENT_FRWD_ACK_RESP = 6;
        public static final String WCP_DEFAULT_CONTEXT = "default";
    }
    
    public static class AccessFrom{
        public static final String WEB = "WEB";
        public static final String ANDROID = "AND";
        public static final String IOS = "IOS";
        public static final String RESTAPI = "RST";
        public static final String WINDOWS = "WIN";
    }
    
    public static class Notification{
    	public static final String READ = "READ";
    	public static final String FLAG = "FLAG";
    }
    
    public static class View{
        /**
         * Each SRV_CFG value is a distinct power of two, so flags combine with bitwise OR and are
         * tested with AND. For example, 1 | 16 = 17 means enabled and muted.
         */
        public static final long SRV_CFG_ENABLED = 1L;
        public static final long SRV_CFG_STORE = 2L;
        public static final long SRV_CFG_SUBVIEW = 4L;
        public static final long SRV_CFG_CUSTOMVIEW = 8L;
        public static final long SRV_CFG_MUTE = 16L;
        /**
         * The PFX values are three-letter prefixes, one for each kind of view.
         */
        public static final String PFX_SERVICE = "SRV";
        public static final String PFX_DEFAULT = "DSV";
        public static final String PFX_CUSTOM = "CSV";
        public static final String PFX_CROSSPRODUCT = "CPV";
        public static final String PFX_SHARED = "SHV";
	}
}
