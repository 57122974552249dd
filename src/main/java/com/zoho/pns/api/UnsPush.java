package com.zoho.pns.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.wms.security.api.WMSSecurityAgent;
import com.zoho.wms.security.common.exception.WMSSecurityException;
import com.zoho.wms.security.common.util.AlgorithmType;
import com.zoho.wms.security.common.util.WMSSecureMessage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UnsPush builds the payload of a push notification for the supported platforms
 */
public class UnsPush {
    private static Logger logger = Logger.getLogger(UnsPush.class.getName());

    /**
     * This is the limit for both msg and defaultMsg, counted in UTF-8 bytes; longer values are
     * trimmed in the constructor.
     */
    private static final int MAX_ALERT_LENGTH = 250; //Alert limit in bytes
    
    /**
     * These are separate limits for common, iOS and Android additional info, each counted in UTF-8
     * bytes of the serialized form: 3584 = 3.5 x 1024.
     */
    private static final int MAX_ADDINFO_LENGTH_COMMON = 3584; //3.5 kb
    private static final int MAX_ADDINFO_LENGTH_IOS = 3584; //3.5 kb
    private static final int MAX_ADDINFO_LENGTH_ANDROID = 3584; //3.5 kb

    /* Default message when notification type is of alert and ddnDelivery is false */
    private static String defaultCommonMessage = ""; 

    /* Default AlertTitle for iOS when notification type is of alert and ddnDelivery is false */
    private static String defaultCommonIOSAlertTitle = "";

    /* Default MsgTitle for iOS when notification type is of alert and ddnDeliveryis false */
    private static String defaultCommonIOSMsgTitle = "";

    /* Default Title for Android when notification type is of alert and ddnDelivery is false */
    private static String defaultCommonANDTitle = "";

    /* Message for specific platform added while overriding */
    private String defaultMessage = null;

    /* AlertTitle for specific platform added while overriding for iOS platform */
    private String defaultIosAlertTitle = null;

    /* MsgTitle for specific platform added while overriding for iOS platform */
    private String defaultIosMsgTitle = null;

    /* Title for specific platform added while overriding for android */
    private String defaultAndTitle = null;
    
    /**
     * Set by any per-instance default: the constructor's defaultMsg, an iOS alert or message title
     * default, or an Android title default.
     */
    private boolean isDefaultMessageSet = false;
    
    /**
     * Entries here go out unencrypted. Hashtable rejects null values, so setters that put their
     * argument unchecked throw NullPointerException when given null.
     */
    private Hashtable data = new Hashtable();
    /**
     * Entries here are sent only as one serialized, encrypted entry built in getHash.
     */
    private Hashtable encryptedData = new Hashtable();
    private Hashtable<String,Object> pnsfilter = new Hashtable<String,Object>();
    
    private Hashtable<String,String> iosPnsFilter = new Hashtable<String,String>();
    private Hashtable<String,String> andPnsFilter = new Hashtable<String,String>();
    /**
     * Keyed by version number as a decimal string.
     */
    private Hashtable<String,String> addtionalInfoMap = new Hashtable<String,String>();
    private boolean applyStrictFiltering = false;

    /**
     * UnsPush class is the constructor of the platform which includes msg
     *
     * @param msg (String) An actual push message
     *
     */

    public UnsPush(String msg){
        this(msg,null);
    }

    /**
     * UnsPush class is the constructor of the platform which includes msg and defaultMsg
     *
     * @param msg (String) An actual push message. Messages longer than 250 bytes are trimmed.
     * @param defaultMsg (String) Default message when notification type is of alert and ddnDelivery is false
     */
    public UnsPush(String msg,String defaultMsg){

        try{
            // Length is measured in UTF-8 bytes. A null msg throws here; the exception is logged,
            // the object is still built, and no "msg" is put in the encrypted data.
            int mlen = msg.getBytes("UTF-8").length;
            if(mlen > MAX_ALERT_LENGTH){
                msg = trimStringToSpecifiedBytes(msg,MAX_ALERT_LENGTH);
            }
            //Push message is kept with the data to be encrypted
            encryptedData.put("msg",msg);

            // A non-null default marks this push as using per-instance defaults, which makes
            // getHash skip all the common defaults.
            if(defaultMsg != null) {
                this.isDefaultMessageSet = true;
                mlen = defaultMsg.getBytes("UTF-8").length;
                if(mlen > MAX_ALERT_LENGTH){
                    defaultMsg = trimStringToSpecifiedBytes(defaultMsg,MAX_ALERT_LENGTH);
                }

                this.defaultMessage = defaultMsg;
            }
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception inside UnsPush constructor", e);
        }
    }

    /**
     * Sets unique identifier that will be received back in the result which indicates the result for this push request
     *
     * @param rfid (String) The unique string for the delivery-result mapping
     */
    public void setReferenceID(String rfid) {
        // A null id is ignored, and any earlier id stays.
        if(rfid != null) {
            this.data.put("rfid",rfid);
        }
    }

    /**
     * Get unique identifier that will be received back in the result which indicates the result for this push request
     */
    public String getReferenceID(){
        return (String)this.data.get("rfid");
    }

    /**
     * Set type of the notification to be sent for this push request
     *
     * @param type (String) Either json / alert / ddnName
     */
    public void setType(String type) {
        // A null type throws NullPointerException, since Hashtable rejects null values.
        this.data.put("type",type);
    }

    /**
     * Set expiry time of a push
     *
     * @param expiryTime (int) Time for which it will be tried for delivery
     */
    public void setExpiry(int expiryTime) {
        // Stored as a decimal string, so 3600 becomes "3600".
        this.data.put("expiryTime",""+expiryTime);
    }

    /**
     * Set additional info which includes any dynamic data.
     *
     * @param info (Object) Any object that needs to be passed along with the push, it should be serializable.
     * The given object will be serialized and will be converted to string.
     * @return int 1 - Success<br>
     *             0 - Failure or info is null<br>
     *             negative - number of bytes over the limit<br>
     */
    public int setAdditionalInfo(Object info) {
        try {
            if(info == null) {
                return 0;
            }

            // Info is serialized to a string first, so the limit applies to the serialized form,
            // not to the object.
            String strInfo = HttpDataWraper.getString(info);
            int mlen = strInfo.getBytes("UTF-8").length;
            // The excess is returned as a negative number. For example, 4000 bytes gives 3584 -
            // 4000 = -416. Only this variant records the failure in the stats.
            if(mlen > MAX_ADDINFO_LENGTH_COMMON){
                StatsManager.addData("addinfo_failure",ConfManager.getPrd(),mlen,1);
                return (MAX_ADDINFO_LENGTH_COMMON-mlen);
            }

            encryptedData.put("addInfoCommon",strInfo);
        }catch(Exception e) {
            logger.log(Level.SEVERE, "Exception inside UnsPush setAdditionalInfo", e);
            return 0;
        }
        return 1;
    }
    
    /**
	 * Sets notification payload version and addition info
	 *
	 * @param version
	 *            (int) Version of addtional info
	 * 
	 * @param info
	 *            (Object) Any object that needs to be passed along with the
	 *            push, it should be serializable. The given object will be
	 *            serialized and will be converted to string.
	 * @return int 1 - Success<br>
	 *             0 - Failure or info is null<br>
	 *             negative - number of bytes over the limit<br>
	 */
    public int setAdditionalInfo(int version, Object info) {
    	try{
    		if(info == null) {
                return 0;
            }
            String strInfo = HttpDataWraper.getString(info);
            String ver = Integer.toString(version);
            int mlen = strInfo.getBytes("UTF-8").length;
            if(mlen > MAX_ADDINFO_LENGTH_COMMON){
                return (MAX_ADDINFO_LENGTH_COMMON-mlen);
            }
            // The version is stored as its decimal string, so version 2 becomes key "2". Setting
            // the same version again replaces the earlier info.
            addtionalInfoMap.put(ver, strInfo);
    	} catch(Exception e) {
    		logger.log(Level.SEVERE, "Exception inside UnsPush setAdditionalInfo", e);
    		return 0;
    	}
        return 1;
    }


    /**
     * Pre check if additional info can be set. The message should not be greater than Customized size.
     *
     * @param info (Object) Any object that needs to be passed along with the push, it should be serializable.
     * The given object will be serialized and will be converted to string.
     * @return size When aditional info is set,it should not be greater than Customized size.
     */
    public int checkAdditionalInfoSize(Object info) {
        try{
                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                // Zero or more means the info fits, and the value is the spare bytes. A result of
                // -1 comes both from an exception and from info exactly one byte over the limit.
                return (MAX_ADDINFO_LENGTH_COMMON-mlen);
        }catch(Exception e) {
            return -1;
        }
    }


    /**
     * Cuts the message to at most bytesLength UTF-8 bytes, keeping whole characters, and appends
     * "..." when text was cut.
     *
     * @param message String
     * @param bytesLength int
     * @return String the trimmed message
     */
    public String trimStringToSpecifiedBytes(String message,int bytesLength) {
        int allowedBytesLength = bytesLength;

        StringBuffer msgBuffer = new StringBuffer(message);
        StringBuffer trimmedMsg = new StringBuffer();

        try {

            // An empty message ends in the catch below, so the result is "..." alone.
            if (message == null || message.length() <= 0) {
                throw new com.zoho.pns.common.exception.PNSException(PNSException.ErrorResponse.PNS_2049);
            }

            int stringLength = msgBuffer.length();
            // The cut point is the largest number of whole characters whose UTF-8 size stays
            // within the limit. For example, 300 two-byte characters with a limit of 250 give
            // index 125, so the first 125 characters are kept.
            int index = 0;
            int usedBytes = 0;
            while (index < stringLength) {
                int cpLen = Character.charCount(message.codePointAt(index));
                int cpBytes = message.substring(index, index + cpLen).getBytes("UTF-8").length;
                if (usedBytes + cpBytes > allowedBytesLength) {
                    break;
                }
                usedBytes += cpBytes;
                index += cpLen;
            }

            trimmedMsg = new StringBuffer();

            // When the whole message fits, it is returned as is, with no "..." appended.
            if (index >= stringLength) {
                trimmedMsg.append(msgBuffer, 0, stringLength);
                return String.valueOf(trimmedMsg);
            }

            int currentBytesUsed = String.valueOf(msgBuffer).getBytes().length;

            // bytes in index are mostly less.
            if (currentBytesUsed == allowedBytesLength) {
                trimmedMsg.append(msgBuffer, 0, index);
                return String.valueOf(trimmedMsg);
            }

            // In the usual case the first index characters are kept, and "..." is appended at the
            // return.
            trimmedMsg.append(msgBuffer, 0, index);
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception inside UnsPush trimStringToSpecifiedBytes ", e);
        }
        return String.valueOf(trimmedMsg.append("..."));
    }

    /**
     * Sets filter key and filter value
     * @param filterKey String
     * @param filterValue String
     */
    public boolean addFilter(String filterKey, String filterValue){
        // The filter goes to both the iOS and the Android filters. A repeated key replaces its
        // value, and empty or null keys or values are refused.
        if(filterKey == null || filterKey.isEmpty() || filterValue == null || filterValue.isEmpty()){
            return false;
        }
        iosPnsFilter.put(filterKey, filterValue);
        andPnsFilter.put(filterKey, filterValue);
        return true;
    }
    
    /**
     * Sets applyStrictFiltering flag, if it is true user filtering will be applied at production and sandbox gateway.
     */
    public void applyStrictFiltering() {
        applyStrictFiltering = true;
    }
    
    /**
     * This inner class is not static. An instance is made from an existing push (push.new IOS())
     * and writes into that push's tables. Android and Windows work the same way.
     */
    public class IOS{
        /**
         * Sets alert title of the iOS push
         *
         * @param alertTitle (String) Title which will be shown as alert title in iOS push
         */
        public void setAlertTitle(String alertTitle){
            this.setAlertTitle(alertTitle,null);
        }

        /**
         * Sets alert title of the iOS push
         *
         * @param alertTitle (String) Title which will be shown as alert title in iOS push
         * @param defaultAlertTitle (String) Title which will be used by EC if link key is used in the push notification
         */
        public void setAlertTitle(String alertTitle,String defaultAlertTitle){
            if(alertTitle != null) {
                encryptedData.put("IOS.alertTitle",alertTitle);
            }
            if(defaultAlertTitle != null) {
                // Stored for getHash, which writes it in place of the common iOS alert title.
                defaultIosAlertTitle = defaultAlertTitle;
                isDefaultMessageSet = true;
            }
        }

        /**
         * Sets alert sub title of the iOS push
         *
         * @param alertSubTitle (String) Sub Title which will be shown as alert sub title in iOS push
         */
        public void setAlertSubTitle(String alertSubTitle){
            if(alertSubTitle != null) {
                // With one argument the subtitle goes into the plain data and is not encrypted.
                data.put("IOS.alertSubTitle",alertSubTitle);
            }
        }

        /**
         * Sets alert sub title of the iOS push
         *
         * @param alertSubTitle (String) Sub Title which will be shown as alert sub title in iOS push
         * @param defaultAlertSubTitle (String) Sub Title which will be used by EC if link key is used in the push notification
         */
        public void setAlertSubTitle(String alertSubTitle,String defaultAlertSubTitle){
            if(alertSubTitle != null) {
                encryptedData.put("IOS.alertSubTitle",alertSubTitle);
            }
            if(defaultAlertSubTitle != null) {
                // The default subtitle is written straight into the plain data and does not set
                // isDefaultMessageSet, unlike the alert and message title defaults.
                data.put("IOS.alertSubTitle",defaultAlertSubTitle);
            }
        }

        /**
         * Sets multi media info of the iOS push
         *
         * @param mediaUrl (String) Media URL which can be a thumnails, Video or Gif
         */
        public void setMultiMediaInfo(String mediaUrl){
            if(mediaUrl != null) {
                data.put("IOS.mmInfo",mediaUrl);
            }
        }

        /**
         * Sets MsgTitle for the notification
         *
         * @param msgTitle (String) Title which will be shown above the actual push message
         */
        public void setMsgTitle(String msgTitle){
            this.setMsgTitle(msgTitle,null);
        }

        /**
         * Sets MsgTitle for the notification
         *
         * @param msgTitle (String) Title which will be shown above the actual push message
         * @param defaultTitle (String) Title which will be used by EC if link key is used in the push notification
         */
        public void setMsgTitle(String msgTitle,String defaultTitle){
            if(msgTitle != null) {
                encryptedData.put("IOS.msgTitle",msgTitle);
            }
            if(defaultTitle != null) {
                defaultIosMsgTitle = defaultTitle;
                isDefaultMessageSet = true;
            }
        }

        /**
         * Overrides alert msg with bigger msg which will be shown to user once it is decrypted in the devices
         *
         * @param msg (String)New Message to be shown in device in place of default msg
         */
        public void overRideWithLargeMessage(String msg){
            if(msg != null) {
                data.put("IOS.bigMsg",msg);
            }
        }

        /**
         * Set additional info which includes any dynamic data. Max size of the addtionalInfo is 3.5 KB
         *
         * @param info (Object) Any object that needs to be passed along with the push, it should be serializable.
         * The given object will be serialized and will be converted to string.
         * @return int 1 - Success<br>
         *             0 - Failure or info is null<br>
         *             negative - number of bytes over the limit<br>
         */
        public int setAdditionalInfo(Object info){
            try{
                if(info == null) {
                    return 0;
                }

                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                if(mlen > MAX_ADDINFO_LENGTH_IOS){
                    return (MAX_ADDINFO_LENGTH_IOS-mlen);
                }

                encryptedData.put("IOS.addInfo",strInfo);
            }catch(Exception e) {
            	logger.log(Level.SEVERE, "Exception inside UnsPush IOS setAdditionalInfo", e);
                return 0;
            }
            return 1;
        }

        /**
         * Pre check if additional info can be set.
         *
         * @param info Any object that needs to be passed along with the push, it should be serializable.
         * The given object will be serialized and will be converted to string.
         * @return size When aditional info is set,it should not be greater than Customized size.
         */
        public int checkAdditionalInfoSize(Object info) {
            try{
                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                return (MAX_ADDINFO_LENGTH_IOS-mlen);
            }catch(Exception e) {
                return -1;
            }
        }

        /**
         * Enables this device to go into background state if there is any relevant data to be obtained
         * from the Push Notification
         */
        public void enableBackgroundAppRefresh() {
            data.put("IOS.bgAppRefresh", "true");
        }

        /**
         * Specifies the category identifier of the notification.
         * OS looks for the corresponding UIUserNotificationCategory in the app to get the notification custom actions.
         */
        public void setCategory(String categoryId) {
            data.put("IOS.category", categoryId);
        }

        /**
         * Sets title of the message.
         */
        public void setTitle(String title) {
            data.put("IOS.title", title);
        }

        /**
         * Specifies the custom Sound to be played on receipt of notification.
         * This Sound file should be present in the application's Library/Sounds directory.
         * Allowed file formats - .caf, .aif, .wav.
         */
        public void playCustomSound(String fileName) {
            data.put("IOS.soundfile", fileName);
        }

        /**
         * Only add this key-value pair (“mutable-content” : 1)  in the push payload, if you want to make any changes
         * to the notification before it is displayed to the user. UNNotificationServiceExtension tells you when push
         * notification arrives.
         */
        public void setMutableContent() {
            data.put("IOS.mutableContent", "true");
        }

        /**
         * Specifies the ID we use to group notifications.
         * Notifications with the same thread ID are grouped together to form a stacked view.
         */
        public void setThreadId(String threadId) {
            data.put("IOS.threadId", threadId);
        }

        /**
         * Internationalizes Message text.
         *
         * @param i18nMsgKey A key of a string localized in Localizable.strings file that has substitutable parameters like %@, %@.
         * @param i18nMsgValues Depending on the number of substitutable parameters specified, it replaces the i18-msg-key's values with the local language specific same values.
         */
        public void setI18nMessage(String i18nMsgKey, ArrayList<String> i18nMsgValues) {
            // An empty or null key leaves the call without effect. The values list is stored only
            // when it has at least one element, so an earlier list stays when an empty one is
            // passed.
            if (i18nMsgKey == null || i18nMsgKey.isEmpty()) {
                return;
            }
            data.put("IOS.I18nMsgKey", i18nMsgKey);

            if (i18nMsgValues != null && i18nMsgValues.size() != 0) {
                data.put("IOS.I18nMsgValues", i18nMsgValues);
            }
        }

        /**
         * Sets the I18n AlertTitle
         * @param i18nAlertTitleKey to get corresponding value from Localizable.strings used to localize the title string of the alert message.
         * @param i18nAlertTitleValues Substitutable Parameters present for the above mentioned key. It can be empty ArrayList.
         */
        public void setI18nAlertTitle(String i18nAlertTitleKey, ArrayList<String> i18nAlertTitleValues){
            if (i18nAlertTitleKey == null || i18nAlertTitleKey.isEmpty()) {
                return;
            }
            data.put("IOS.i18nAlertTitleKey", i18nAlertTitleKey);

            if (i18nAlertTitleValues != null && i18nAlertTitleValues.size() > 0) {
                data.put("IOS.i18nAlertTitleValues", i18nAlertTitleValues);
            }
        }

        /**
         * Sets the I18n Sub AlertTitle
         * @param i18nAlertSubTitleKey It is used to Localize the subtitle string of the alert message See Localized Formatting for more information.
         * @param i18nAlertSubTitleValues Substitutable Parameters present for the above mentioned key. It can be empty ArrayList.
         */
        public void setI18nAlertSubTitle(String i18nAlertSubTitleKey, ArrayList<String> i18nAlertSubTitleValues){
            if (i18nAlertSubTitleKey == null || i18nAlertSubTitleKey.isEmpty()) {
                return;
            }
            data.put("IOS.i18nAlertSubTitleKey", i18nAlertSubTitleKey);

            if (i18nAlertSubTitleValues != null && i18nAlertSubTitleValues.size() > 0) {
                data.put("IOS.i18nAlertSubTitleValues", i18nAlertSubTitleValues);
            }
        }

        /**
         * Sets the launchImage. If an app is launched when a push notification is received, the specified values will be assigned to
         * the UILaunchImageName key in the Info.plist, and the value of that key will be used as the launch-image name. If the application is already
         * running, this key is ignored.
         * @param launchImage filename with extension.
         */
        public void setLaunchImage(String launchImage){
            if (launchImage == null || launchImage.isEmpty()) {
                return;
            }
            data.put("IOS.launchImage", launchImage);
        }

        /**
         * The string specified in this parameter is used as a variable substitute in the summary-arg-count parameter value.
         * @param summaryArg
         */
        public void setSummaryArgument(String summaryArg){
            if (summaryArg == null || summaryArg.isEmpty()) {
                return;
            }
            data.put("IOS.summaryArg", summaryArg);
        }

        /**
         * Number of additional info to display in notification summary,
         * including the additional info specified with the summary-arg parameter.
         *
         * Example: If this value is specified, the message will appear as follows:
         *
         * "Dave has sent you 17 messages, and 4 more from Dave"
         */
        public void setSummaryArgumentCount(int summaryArgCount){
            // Zero or negative counts are ignored, and any earlier value stays.
            if (summaryArgCount> 0) {
                data.put("IOS.summaryArgCount", ""+summaryArgCount);
            }
        }

        /**
         * The parameter to coalesce multiple push messages into a single notification. Values of 65 bytes or more are rejected.
         * @param collapseId valid string value.
         * @return true If collapseId is set successfully<br>
         *         false If Invalid collapseId<br>
         */
        public boolean setCollapseId(String collapseId){
        	try{
	            // The limit is 64 UTF-8 bytes. For example, 64 ASCII characters pass, while 22
	            // three-byte characters (66 bytes) are refused.
	            if (collapseId == null || collapseId.isEmpty() || collapseId.getBytes("UTF-8").length >= 65) {
	                return false;
	            }
	            data.put("IOS.collapseId", collapseId);
	            return true;
        	}catch(Exception e){
        		logger.log(Level.SEVERE, "Exception inside UnsPush IOS setCollapseId", e);
                return false;
        	}
        }

        /**
         * Specifies the identifier of the specific content within your app.
         * You can receive this identifier using UNNotificationResponse object.
         */
        public void setTargetContentId(String targetContentId) {
            if (targetContentId == null || targetContentId.isEmpty()) {
                return;
            }
            data.put("IOS.targetContentId", targetContentId);
        }

        /**
         * Suppress Clearing the badge
         */
        public void suppressBadge(){
            data.put("IOS.suppressBadge","true");
        }

        /**
         * Suppress Sound playback
         */
        public void suppressSound(){
            data.put("IOS.disableSound","true");
        }

        /**
         * Silent push notification provides the ability to wake up an iOS app in the background so that it can download fresh content, update its interface,
         * and so forth. Use silent push notifications to wake your iOS apps and initiate work in the app.
         */
        public void silentPush(){
            data.put("IOS.isSilentPush","true");
        }
        
        /**
         * Sets filter key and filter value
         * @param filterKey String
         * @param filterValue String
         */
        public boolean addFilter(String filterKey, String filterValue){
            if(filterKey == null || filterKey.isEmpty() || filterValue == null || filterValue.isEmpty()){
                return false;
            }
            iosPnsFilter.put(filterKey, filterValue);
            return true;
        }

        /**
         * Set specific search criteria for the push notification, which notification shall be shown based on this values if
         * notification center contains multiple notification for the same category
         */
        public void setfilterCriteria(String filterCriteria){
            data.put("IOS.filterCriteria", filterCriteria);
        }

        /**
         * Set InterruptionLevel for the current push notification.
         */
        public void setinterruptionLevel(IOSConstants.InterruptionLevel interruptionLevel){
            // A null interruptionLevel throws NullPointerException here.
            data.put("IOS.interruptionLevel", interruptionLevel.getinterruptionLevel());
        }
    }

    public class Android{

        /**
         * Sets the priority of a push.
         *
         * @param priority
         */
        public void setpriority(AndroidConstants.Priorty priority){
            // A null priority throws inside the try; the exception is logged and nothing is
            // stored.
            try {
                String str = priority.getValue();

                if (str != null) {
                    data.put("AND.priority", str);
                }
            }catch(Exception e) {
                logger.log(Level.SEVERE, "Exception inside UnsPush AND setpriority", e);
            }
        }

        /**
         * Set additional info which includes any dynamic data. Max size of the addtionalInfo is 3.5 KB
         *
         * @param info (Object) Any object that needs to be passed along with the push, it should be serializable.
         * The given object will be serialized and will be converted to string.
         * @return int 1 - Success<br>
         *             0 - Failure or info is null<br>
         *             negative - number of bytes over the limit<br>
         */
        public int setAdditionalInfo(Object info){
            try{
                if(info == null) {
                    return 0;
                }

                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                if(mlen > MAX_ADDINFO_LENGTH_ANDROID){
                    return (MAX_ADDINFO_LENGTH_ANDROID-mlen);
                }

                encryptedData.put("AND.addInfo",strInfo);
            }catch(Exception e) {
            	logger.log(Level.SEVERE, "Exception inside UnsPush AND setAdditionalInfo", e);
                return 0;
            }
            return 1;
        }

        /**
         * Pre check if additional info can be set.
         *
         * @param info Any object that needs to be passed along with the push, it should be serializable.
         * The given object will be serialized and will be converted to string.
         * @return size When aditional info is set,it should not be greater than Customized size.
         */
        public int checkAdditionalInfoSize(Object info) {
            try{
                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                return (MAX_ADDINFO_LENGTH_ANDROID-mlen);
            }catch(Exception e) {
                return -1;
            }
        }

        /**
         * Enables this device to show the message on the notification panel in its top
         */
        public void setNotificationMessage(){
            data.put("isnotificationmessage","true");
        }

        /**
         * Sets title of the message
         *
         * @param title New title to be shown in android devices
         */
        public void setTitle(String title){
            this.setTitle(title,null);
        }

        /**
         * Sets title of the message
         *
         * @param title New title to be shown in android devices
         * @param defaultTitle (String) Title which will be used by EC if link is used in the push notification
         */
        public void setTitle(String title,String defaultTitle){
            // Hashtable rejects null values, so a null title throws NullPointerException. Unlike
            // the iOS title setters, this one has no null check.
            encryptedData.put("AND.title",title);
            if (defaultTitle != null) {
                defaultAndTitle = defaultTitle;
                isDefaultMessageSet = true;
            }
        }

        /**
         * Sets color of the notification
         *
         * @param color New color to be used for this notification
         */
        public void setColor(String color){
            data.put("AND.color",color);
        }

        /**
         * Sets an icon of the notification
         *
         * @param icon New icon to be set for this notification
         */
        public void setIcon(String icon){
            data.put("AND.icon",icon);
        }

        /**
         * Sets an icon sound
         *
         * @param sound New sound to be set for this notification
         */
        public void setSound(String sound){
            data.put("AND.sound",sound);
        }

        /**
         * Set a unique developer defined string against every notification
         *
         * @param clickAction New click_action string
         */
        public void setClickAction(String clickAction){
            data. put("AND.clickaction", clickAction);
        }

        /**
         * Sets Baidu msgtype (Message Type)
         *
         * @param msgType msg type of Baidu
         */
        public void setBaiduMsgType(int msgType) {
            data.put("baidu.msgType", "" + msgType);
        }

        /**
         * Sets Baidu notification_builder_id
         *
         * @param ntfnBuilderId
         */
        public void setBaiduNotificationBuilderID(int ntfnBuilderId) {
            data.put("baidu.notification_builder_id", "" + ntfnBuilderId);
        }

        /**
         * Sets Baidu notification_basic_style
         *
         * @param ntfnBasicStyle
         */
        public void setBaiduNotificationBasicStyle(int ntfnBasicStyle) {
            data.put("baidu.notification_basic_style", "" + ntfnBasicStyle);
        }

        /**
         * Sets Baidu open_type
         *
         * @param openType
         */
        public void setBaiduNotificationOpenStyle(int openType) {
            data.put("baidu.open_type", "" + openType);
        }

        /**
         * Sets Baidu openurl
         *
         * @param openUrl
         */
        public void setBaiduOpenUrl(String openUrl) {
            data.put("baidu.openurl", openUrl);
        }

        /**
         * Sets Baidu PackageContent
         *
         * @param pkgContent
         */
        public void setBaiduPackageContent(String pkgContent) {
            data.put("baidu.pkg_content", pkgContent);
        }

        /**
         * Sets Baidu Title
         *
         * @param baiduTitle
         */
        public void setBaiduTitle(String baiduTitle) {
            data.put("baidu.title", baiduTitle);
        }
        
        /**
         * Sets filter key and filter value
         * @param filterKey String
         * @param filterValue String
         */
        public boolean addFilter(String filterKey, String filterValue){
            if(filterKey == null || filterKey.isEmpty() || filterValue == null || filterValue.isEmpty()){
                return false;
            }
            andPnsFilter.put(filterKey, filterValue);
            return true;
        }
    }
    
    public class Windows{
        /**
         * Sets badge.
         *
         * @param badge Value for algorithm
         */
        public void setBadge(String badge){
            data.put("WIN.badge",badge);
        }

        /**
         * Sets the data to be passed as raw
         *
         * @param rawData
         */
        public void setRawData(Object rawData){
            data.put("WIN.raw",HttpDataWraper.getString(rawData));
        }

        /**
         *  Disables the toast to be in the popover to the user.
         */
        public void disableToast(){
            data.put("WIN.disableToast","true");
        }

        /**
         * Sets Silent Notification to true, or false.
         */
        public void setSilentNotification(boolean silent){
            data.put("WIN.silent",""+silent);
        }

        /**
         * Sets Suppress popup to true or false. Scheduled notifications are suppressed from popping up in this case.
         * @param suppresspopup
         */
        public void suppressPopup(boolean suppresspopup){
            data.put("WIN.suppressPopup",""+suppresspopup);
        }

        /**
         * Sets Title of the content on the Toast UI
         * @param title Title of the toast notification
         */
        public void setTitle(String title) {
            data.put("WIN.title", title);
        }

        /**
         * Sets the toast template
         *
         * @param toastTemplate
         */
        public void setToastTemplate(String toastTemplate){
            data.put("WIN.toastTemplate",toastTemplate);
        }

        /**
         * Sets the toast image URI
         * @param toastImage
         */
        public void setToastImage(String toastImage){
            data.put("WIN.toastImage",toastImage);
        }

        /**
         * Sets toast data as ArrayList of String.
         *
         * @param toastData to be passed for Windows Toast Notification
         */
        public void setToastData(String toastData){
            // The single string is wrapped in a one-element list so "WIN.toastData" always holds a
            // list, the same shape the list overload stores. The tile text and image setters below
            // do the same.
            ArrayList<String> tdata = new ArrayList<>();
            tdata.add(toastData);
            data.put("WIN.toastData",tdata);
        }

        /**
         * Sets Toast Data as ArrayList<String>
         *
         * @param toastData to be passed for Windows Toast Notification
         */
        public void setToastData(ArrayList<String> toastData){
            data.put("WIN.toastData",toastData);
        }

        /**
         * Sets tag for the Toast notification for popup deletion help.
         * @param tag
         */
        public void setTag(String tag){
            data.put("WIN.tag", tag);
        }

        /**
         * Sets group for the Toast notification.
         */
        public void setGroup(String group){
            data.put("WIN.group", group);
        }

        /**
         * Sets the delete toast notification to be set to true. Additional TAG is also supported.
         * For Tag deletion, tag key must be associated with the ptoast
         *
         * @param group
         * @param tag
         */
        public void deleteNotification(String group, String tag, boolean deleteAll){
            // A non-null group or tag replaces any value set by setGroup or setTag. A false
            // deleteAll writes nothing, so an earlier "true" stays.
            if (group != null) {
                data.put("WIN.group", group);
            }
            if (tag != null) {
                data.put("WIN.tag", tag);
            }
            if (deleteAll) { //If deleteAll is true
                data.put("WIN.deleteAllToastNtfn", "" + deleteAll);
            }
            data.put("WIN.isDeleteToastNtfn", "true");
        }

        /**
         * Sets the Tile version to pass
         * @param tileVersion
         */
        public void setTileVersion(int tileVersion){
            data.put("WIN.tileVersion",""+tileVersion);
        }

        /**
         * Sets the Tile template Type
         * Here, ArrayList allows sending multiple templates.
         *
         * @param tileTemplateList
         */
        public void setTileTemplate(ArrayList<String> tileTemplateList){
            data.put("WIN.tileTemplate",tileTemplateList);
        }

        /**
         * Setting tile data as string
         * @param tileText
         */
        public void setTileData(String tileText) {
            ArrayList<String> tdata = new ArrayList<>();
            tdata.add(tileText);
            data.put("WIN.tileText", tdata);
        }

        /**
         * Setting tile data as ArrayList<String>
         *
         * @param tileText
         */
        public void setTileData(ArrayList<String> tileText) {
            data.put("WIN.tileText",tileText);
        }

        /**
         * Setting tile image as String
         *
         * @param tileImage
         */
        public void setTileImage(String tileImage) {
            ArrayList<String> timage = new ArrayList<>();
            timage.add(tileImage);
            data.put("WIN.tileImage", timage);
        }

        /**
         * Setting tile image as ArrayList<String>
         *
         * @param tileImage
         */
        public void setTileImage(ArrayList<String> tileImage){
            data.put("WIN.tileImage",tileImage);
        }
    }

    /**
     * Get addtionalInfo
     */
    public Object getAdditionalInfo(){
        // Only the common info is returned, deserialized again. Platform-specific and versioned
        // info are not.
        if(encryptedData.get("addInfoCommon") != null) {
            return HttpDataWraper.getObject((String) encryptedData.get("addInfoCommon"));
        }
        return null;
    }

    /**
     * Returns the Hashtable for UnsPush
     */
    public Hashtable getHash(){
    	
    	// Filters are nested under "pnsfilter". The strict filtering flag is sent only when at
    	// least one filter exists, so calling applyStrictFiltering() with no filters adds nothing.
    	if(!iosPnsFilter.isEmpty()){
    		pnsfilter.put("iosFilter", iosPnsFilter);
    	}
    	
    	if(!andPnsFilter.isEmpty()){
    		pnsfilter.put("andFilter", andPnsFilter);
    	}
    	
    	// getHash writes into the same data table each time, so calling it again rebuilds the same
    	// entries over the earlier ones.
    	if(!pnsfilter.isEmpty()){
    		data.put("applyStrictFiltering", ""+applyStrictFiltering);
    		data.put("pnsfilter", pnsfilter);
    	}
    	
    	// Versioned additional info is serialized into the plain table, whereas
    	// setAdditionalInfo(Object) and the platform variants go into the encrypted data.
    	if(!addtionalInfoMap.isEmpty()){
    		data.put("addtionalInfoMap", HttpDataWraper.getString(addtionalInfoMap));
    	}
    	
        // Any per-instance default turns the common defaults off completely. In that case only the
        // defaults actually given are written, so setting only an Android default title leaves
        // "msg" out of the plain data.
        if(this.isDefaultMessageSet) {
            if(this.defaultMessage != null) { //If default values are set then only message will be updated and DDN alert titles for android and iOS will be updated
                data.put("msg", this.defaultMessage);
            }

            if(this.defaultAndTitle != null) {
                data.put("AND.title", this.defaultAndTitle);
            }

            if(this.defaultIosMsgTitle != null) {
                data.put("IOS.msgTitle", this.defaultIosMsgTitle);
            }

            if(this.defaultIosAlertTitle != null) {
                data.put("IOS.alertTitle", this.defaultIosAlertTitle);
            }
        }else{
            //Without overriding defaults, the common defaults are used for the keys present in the encrypted data
            data.put("msg", defaultCommonMessage);
            if(encryptedData.containsKey("AND.title")) {
                data.put("AND.title", defaultCommonANDTitle);
            }

            if(encryptedData.containsKey("IOS.alertTitle")) {
                data.put("IOS.alertTitle", defaultCommonIOSAlertTitle);
            }

            if(encryptedData.containsKey("IOS.msgTitle")) {
                data.put("IOS.msgTitle", defaultCommonIOSMsgTitle);
            }
        }

        // Keys in encryptedData reach the output only inside the single "encryptedData" entry. If
        // encryption throws, the error is logged and the table is returned without them, carrying
        // only the plain values and defaults.
        if(!encryptedData.isEmpty()) {
            //encrypting message data in PNS request user payload using WMSSecurity with PNSAPI keys
            try {
                WMSSecurityAgent obj = WMSSecurityAgent.getInstance(ConfManager.getApiName());
                // The whole encryptedData table is serialized to one string, encrypted with the
                // "pnsapi" agent, and stored as the message's string form.
                WMSSecureMessage message = obj.encrypt(null,HttpDataWraper.getString(encryptedData) , null, AlgorithmType.WMSAlgorithm.PAYLOAD_ALONE_ENCRYPTION);
                data.put("encryptedData",message.toString());
            } catch (WMSSecurityException e) {
                logger.log(Level.SEVERE, "AR WMSSecurityException occurred in encryption",e);
            } catch(Exception e){
            	logger.log(Level.SEVERE, "AR Exception occurred in encryption",e);
            }
        }

        return data;
    }

    private static String getDefaultCommonMessage(){
        return defaultCommonMessage;
    }

    /**
     * Sets Global Common Default Message where default message should be same across all the platform in Push Notification
     * (Overriding purpose when ddn is false for all platform)
     */
    public static void setDefaultCommonMessage(String defaultMsg){
        // This value is static and shared by every instance, and it affects each getHash that runs
        // afterwards. It must not be null, because getHash puts it under "msg" for every push
        // without per-instance defaults.
        defaultCommonMessage = defaultMsg;
    }

    private static String getDefaultCommonIOSAlertTitle(){
        return defaultCommonIOSAlertTitle;
    }

    /**
     * Sets Global Common Default iOS alertTitle where alertTitle should be same across all the ios device in Push Notification
     * (Overriding purpose when ddn is false for all ios device)
     */
    public static void setDefaultCommonIOSAlertTitle(String defaultAlerttitle){
        defaultCommonIOSAlertTitle = defaultAlerttitle;
    }

    private static String getDefaultCommonIOSMsgTitle(){
        return defaultCommonIOSMsgTitle;
    }

    /**
     * Sets Global Common Default iOS msgTitle where msgTitle should be same across all the ios device in Push Notification.
     * (Overriding purpose when ddn is false for all ios device)
     */
    public static void setDefaultCommonIOSMsgTitle(String defaultMsgTitle){
        defaultCommonIOSMsgTitle = defaultMsgTitle;
    }

    private static String getDefaultCommonANDTitle(){
        return defaultCommonANDTitle;
    }

    /**
     * Sets Global Common Default Android title where Android title should be same across all android devices in Push Notification.
     * (Overriding purpose when ddn is false for all android devices)
     */
    public static void setDefaultCommonANDTitle(String defaultTitle){
        defaultCommonANDTitle = defaultTitle;
    }
}
