package com.adventnet.wms.api.wrappers;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * Instances come only from WMSUserDataBuilder. The wmsid is fixed; the other fields are set
 * through the builder and may stay null.
 */
public class WMSUserData {
    private final String wmsid;
    private String displayName;
    private String emailId;
    private String photoId;
    private String firstName;
    private String lastName;
    private String nickName;
    private String statusCode;
    private String statusMessage;
    private String statusPrivacyConfig;
    private String lastSeenPrivacyConfig;
    private String pushNotificationConfig;
    private String userActivity;
    private String lastSeen;
    private String notifyStatusUpdate;

    /**
     * Private so that every instance gets a wmsid that has already passed the builder's check.
     */
    private WMSUserData(String wmsid)
    {
        this.wmsid=wmsid;
    }

    /**
     * Use to get the unique wmsid for the user.
     * @return WMSID for the user.
     */
    public String getWmsid() {
        return wmsid;
    }

    /**
     * Use to get the display name for the user.
     * @return the user's display name.
     */
    public String getDisplayName(){
        return this.displayName;
    }

    /**
     * Use to get the email-id of user.
     * @return the emailId for user.
     */
    public String getEmailId(){
        return this.emailId;
    }

    /**
     * Use to get the photo Id of user.
     * @return the photoId for user.
     */
    public String getPhotoId(){
        return this.photoId;
    }

    /**
     * Use to get the first name of user.
     * @return the user's first name.
     */
    public String getFirstName(){
        return this.firstName;
    }

    /**
     * Use to get the last name of user.
     * @return the lastName for user.
     */
    public String getLastName(){
        return this.lastName;
    }

    /**
     * Use to get the short name of user.
     * @return the user's nickname.
     */
    public String getNickName(){
        return this.nickName;
    }

    /**
     * Use to get the status code for user.
     * @return the value indicating the status.
     */
    public String getStatusCode(){
        return this.statusCode;
    }

    /**
     * Use to get the status message for user.
     * @return the custom status message.
     */
    public String getStatusMessage(){
        return this.statusMessage;
    }

    /**
     * Use to get the privacy configuration for status.
     * @return the value determines who can view the status.
     */
    public String getStatusPrivacyConfig(){
        return this.statusPrivacyConfig;
    }

    /**
     * Use to get the privacy configuration for last seen.
     * @return the value determines who can view the last seen.
     */
    public String getLastSeenPrivacyConfig(){
        return this.lastSeenPrivacyConfig;
    }

    /**
     * Use to get the push notification config value for user.
     * @return the push notification config value.
     */
    public String getPushNotificationConfig(){
        return this.pushNotificationConfig;
    }

    /**
     * Use to get the user activity.
     * @return the value that defines current activity of user.
     */
    public String getUserActivity(){
        return this.userActivity;
    }

    /**
     * Use to get the time since user is seen last.
     * @return the last seen time in milliseconds as a string.
     */
    public String getLastSeen(){
        return this.lastSeen;
    }

    /**
     * Use to get whether status updates of the user are notified.
     * @return "true" if status updates are notified, "false" if not, or null if not set.
     */
    public String getNotifyStatusUpdate(){
        return this.notifyStatusUpdate;
    }

    /**
     * Serializes only the fields that are set, under short lowercase keys. Those key names are the
     * serialized format, so renaming one changes what the receiver gets.
     */
    @Override
    public String toString() {
        // Hashtable rejects null values with NullPointerException, so every field goes through
        // putIfNotNull rather than put.
        Hashtable<String, String> userDataHash=new Hashtable<>();
        CommonUtil.putIfNotNull(userDataHash, "wmsid", this.getWmsid());
        CommonUtil.putIfNotNull(userDataHash, "displayname", this.getDisplayName());
        CommonUtil.putIfNotNull(userDataHash, "emailid", this.getEmailId());
        CommonUtil.putIfNotNull(userDataHash, "photoid", this.getPhotoId());
        CommonUtil.putIfNotNull(userDataHash, "firstname", this.getFirstName());
        CommonUtil.putIfNotNull(userDataHash, "lastname", this.getLastName());
        CommonUtil.putIfNotNull(userDataHash, "nickname", this.getNickName());
        CommonUtil.putIfNotNull(userDataHash, "statuscode", this.getStatusCode());
        CommonUtil.putIfNotNull(userDataHash, "statusmessage", this.getStatusMessage());
        CommonUtil.putIfNotNull(userDataHash, "statusprivacy", this.getStatusPrivacyConfig());
        CommonUtil.putIfNotNull(userDataHash, "lastseenprivacy", this.getLastSeenPrivacyConfig());
        CommonUtil.putIfNotNull(userDataHash, "pnsconfig", this.getPushNotificationConfig());
        CommonUtil.putIfNotNull(userDataHash, "useractivity", this.getUserActivity());
        CommonUtil.putIfNotNull(userDataHash, "lastseen", this.getLastSeen());
        CommonUtil.putIfNotNull(userDataHash, "notifystatusupdate", this.getNotifyStatusUpdate());
        return HttpDataWraper.getString(userDataHash);
    }

    /**
     * Builds one WMSUserData in place: the setters write straight into the instance that build()
     * returns.
     */
    public static class WMSUserDataBuilder{
        private final WMSUserData wmsUserData;
        /**
         * Set by any setter, even one given null, so setDisplayName(null) alone is enough to pass
         * validate().
         */
        private boolean isDirty;

        /**
         * The wmsid is checked here rather than in build(), so an invalid id fails before any
         * setter runs.
         */
        public WMSUserDataBuilder(String wmsid)
        {
            if(CommonUtil.isEmpty(wmsid))
                throw new IllegalArgumentException("Invalid value for wmsid. "+wmsid);
            this.wmsUserData = new WMSUserData(wmsid);
        }

        /**
         * Use to set display name for current user.
         * @param displayName
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setDisplayName(String displayName) {
            this.wmsUserData.displayName=displayName;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the E-mail Id for current user.
         * @param emailId
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setEmailId(String emailId) {
            this.wmsUserData.emailId=emailId;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set PhotoID for current user.
         * @param profileImgId
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setPhotoId(String profileImgId) {
            this.wmsUserData.photoId=profileImgId;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the First Name for current user.
         * @param firstName
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setFirstName(String firstName) {
            this.wmsUserData.firstName=firstName;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the last Name for current user.
         * @param lastName
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setLastName(String lastName) {
            this.wmsUserData.lastName=lastName;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the nickName for current user.
         * @param nickName
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setNickName(String nickName) {
            this.wmsUserData.nickName=nickName;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the Status Code for current user.
         * @param code
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setStatusCode(int code) {
            // Numeric settings are kept as decimal strings; for example, setStatusCode(3) stores
            // "3", and toString sends statuscode as "3".
            this.wmsUserData.statusCode=String.valueOf(code);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the Status Message for current user.
         * @param message
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setStatusMessage(String message) {
            this.wmsUserData.statusMessage=message;
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set configuration of the status's privacy for current user.
         * @param config
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setStatusPrivacyConfig(int config) {
            this.wmsUserData.statusPrivacyConfig=String.valueOf(config);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set configuration of the Last Seen's privacy for current user.
         * @param config
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setLastSeenPrivacyConfig(int config) {
            this.wmsUserData.lastSeenPrivacyConfig=String.valueOf(config);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the type of Push Notification status for current user.
         * @param status
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setPushNotificationConfig(int status) {
            this.wmsUserData.pushNotificationConfig=String.valueOf(status);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the user activity status for current user.
         * @param status
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setUserActivity(int status) {
            this.wmsUserData.userActivity=String.valueOf(status);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the last seen for particular user.
         * @param timeInMs
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setLastSeen(long timeInMs) {
            // Stored as the digits of the long, so 90000 ms becomes "90000"; negative values are
            // not rejected.
            this.wmsUserData.lastSeen=String.valueOf(timeInMs);
            this.isDirty=true;
            return this;
        }

        /**
         * Use to set the Notify Status Update for current user.
         * @param status boolean value representing enable or disable.
         * @return builder to build the WMSUserData object.
         */
        public WMSUserDataBuilder setNotifyStatusUpdate(boolean status) {
            // Stored as "true" or "false"; if left unset it stays null and is omitted from
            // toString.
            this.wmsUserData.notifyStatusUpdate=String.valueOf(status);
            this.isDirty=true;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Repeated calls give the same object, and
         * later setter calls still change it.
         */
        public WMSUserData build() throws IllegalArgumentException{
            // validate the input parameters
            this.validate();
            return this.wmsUserData;
        }
        
        /**
         * Only checks that some setter ran; the values themselves are not validated.
         */
        private void validate() throws IllegalArgumentException{
            // at least one setter must have been called
            if(this.isDirty==false){
                throw new IllegalArgumentException("No User Data is Set.");
            }
        }
    }
}
