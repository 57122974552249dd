package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the attributes that is related to User Preference details
 */
public class UserPreference extends VO {
    /**
     * These are plain int codes. Nothing in this class checks newsLetterSubscription or
     * photoViewPermission against them, so the setters accept any int.
     */
    public static final int NONE = 0;
    public static final int OPT_IN_SUBSCRIBED = 1;
    public static final int DOUBLE_OPT_IN_INISIATED = 2;
    public static final int DOUBLE_OPT_IN_CONFIRMED = 3;
    /**
     * These are pattern strings in SimpleDateFormat syntax. The dateFormat field is a free string
     * and is never checked against them.
     */
    public static final String MMDDYY = "MM/dd/yy";
    public static final String DDMMYY = "dd/MM/yy";
    public static final int PHOTO_VIEW_NONE = 0;
    public static final int PHOTO_VIEW_ORG = 1;
    public static final int PHOTO_VIEW_BUDDIES = 2;
    public static final int PHOTO_VIEW_ZOHO = 3;
    public static final int PHOTO_VIEW_PUBLIC = 4;
    /**
     * These names double as map keys in initialize and getData, so renaming one changes the stored
     * key.
     */
    public static final String USER_TFA_STATUS ="USER_TFA_STATUS";
    public static final String TFA_PREF_OPTION = "TFA_PREF_OPTION";
    public static final String ENABLE_PASSWORD_EXPIRY_NOTIFICATION = "ENABLE_PASSWORD_EXPIRY_NOTIFICATION";
    public static final String USER_FONTS = "USER_FONTS";
    public static final String USER_PHOTO_EXIST ="USER_PHOTO_EXIST";

    public static final String MC_ALERT_ENABLED = "mc_alert_enabled";
    public static final String SIGNIN_ALERT_ENABLED = "signin_alert_enabled";

    private long zuid = -1;
    private int newsLetterSubscription = 0;   
    private String dateFormat = null;
    private String theme = null;
    private int photoViewPermission = 0;
    private boolean enablePasswordExpiryNotification = true;
    private boolean isUserPhotoExist = false;
    private String userFonts = "";
    private int enableTfa = 0;
    /**
     * This is the same value initialize passes as the fallback for TFA_PREF_OPTION.
     */
    private int tfaPrefOption = AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS;

	public UserPreference() {

	}
	
	/**
	 * 
	 * @param zuid ZUID of the user
	 * @param _dateFormat Date format to be used for the user
	 * @param _theme Theme name of the user
	 * @param _newsLetterSubscription Newsletter subscription to set for the user
	 */
	public UserPreference(long zuid, String _dateFormat, String _theme, int _newsLetterSubscription) {
		// Builds the inherited data field with only these four keys, so every other field comes
		// from the fallbacks given in initialize. userFonts ends up null because the key is absent
		// from the HashMap.
		this.data = new HashMap<>();
		this.data.put("ZUID", zuid);
		this.data.put("DATE_FORMAT", _dateFormat);
		this.data.put("THEME", _theme);
		this.data.put("NEWS_LETTER_SUBSCRIPTION", _newsLetterSubscription);
		initialize(this.data);
		
	}
	
	/**
	 * 
	 * @param data  User details data as a key value pair
	 */
    public UserPreference(Map<String, Object> data) {
        super(data);
        initialize(data);
    }
    
    @Override
    public void initialize (Map<String, Object> data) {
        this.theme = (String) data.get("THEME");
        this.dateFormat = (String) data.get("DATE_FORMAT");
        this.zuid = getLong(data.get("ZUID"));
        this.newsLetterSubscription = getInteger(data, "NEWS_LETTER_SUBSCRIPTION", 0);
        this.photoViewPermission = getInteger(data, "PHOTO_VIEW_PERMISSION", 0);
        this.enableTfa = getInteger(data, USER_TFA_STATUS, 0);
        this.tfaPrefOption = getInteger(data, TFA_PREF_OPTION, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
        // The current value, true on a fresh object, is passed as the fallback.
        this.enablePasswordExpiryNotification = getBoolean(data, ENABLE_PASSWORD_EXPIRY_NOTIFICATION,this.enablePasswordExpiryNotification);
        // This is read with a plain cast, so a missing key replaces the "" initial value with
        // null, unlike the neighbouring fields that are read with a fallback.
        this.userFonts = (String) data.get("USER_FONTS");
        this.isUserPhotoExist = getBooleanValue(data, USER_PHOTO_EXIST, this.isUserPhotoExist);
        super.initialize(data);
    }
    
    /**
     * Returns date format of the user
     * 
     * @return Date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the date format to be set for the user.
     * 
     * @param dateFormat String containing date format to be set for the user
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Gets the ZUID of the user
     * 
     * @return ZUID of the user
     */
    public long getZUID() {
        return this.zuid;
    }
    
    /**
     * Sets the ZUID of the user to which this user preference details belongs to.
     * 
     * @param _zuid ZUID of the user
     */
    public void setZUID(long _zuid) {
        this.zuid = _zuid;
    }
    
    /**
     * Returns the newsletter subscription setting for the user
     * 
     * @return Newsletter subscription setting value
     */
    public int getNewsLetterSubscription() {
        return this.newsLetterSubscription;
    }
    
    /**
     * Sets newsletter subscription to be set for the user.
     * 
     * @param subscription Newsletter subscription value to set for the user
     */
    public void setNewsLetterSubscription(int subscription) {
        this.newsLetterSubscription = subscription;
    }
    
    /**
     * Sets theme name to be set for the user
     * 
     * @param _theme Theme name to set for the user
     */
    public void setTheme(String _theme) {
        this.theme = _theme;
    }
    
    /**
     * Returns theme name set for the user.
     * 
     * @return Theme name of the user
     */
    public String getTheme() {
        return theme;
    }
    
    /**
     * Returns the photo view permission value of the user
     * 
     * @return Photo view permission value
     */
    public int getPhotoViewPermission() {
    	return photoViewPermission;
    }
    
    /**
     * Sets the photo view permission to user
     * 
     * @param photoViewPermission Photo view permission value
     */
    public void setPhotoViewPermission(int photoViewPermission) {
    	this.photoViewPermission = photoViewPermission;
    }
    
    public int getTFAPrefOption() {
        return this.tfaPrefOption;
    }
    
    public void setTFAPrefOption(int tfaPref) {
        this.tfaPrefOption = tfaPref;
    }

    /**
     * To check if TFA is enabled for the user or not. A status of 1 or 3 counts as enabled.
     * 
     * @return Returns true if a generic TFA is enabled for the user. Otherwise returns false.
     */
    public boolean isTFAEnabled() {
    	return 1 == enableTfa || 3 == enableTfa;
    }

    /**
     * Helps check if the user is using the new application for being one of the 2-Factor authentication methods.
     *
     * @return Returns true if the user is set to one of the application 2-Factor auth modes. Otherwise returns false.
     */
    public boolean isUsingApp() {
    	// Both parts must hold. An app mode counts only while the TFA status is 1 or 3.
    	return isTFAEnabled() && ( AccountsConstants.MFAPreference.isOneAuthAppMode(tfaPrefOption) || AccountsConstants.MFAPreference.isMyzohoAppMode(tfaPrefOption) ) ? true : false;
    }

	/**
     * To check if TFA is enabled for the user or not.
     *
     * @return true if TFA is enabled for the user. Otherwise returns false.
     */
    @Deprecated
    public boolean isUsingTFA() {
    	// Returns true only for the SMS, smart phone, EXO or YubiKey options combined with an
    	// enabled status. Every other option gives false here.
    	return isTFAEnabled() && ( AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS == tfaPrefOption || AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE == tfaPrefOption || AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO == tfaPrefOption || AccountsConstants.TFAPrefOption.ENABLE_TFA_YUBIKEY == tfaPrefOption ) ? true : false;
    }
    /**
     * Get the user TFA status.
     *
     * @return The user TFA status. If Default returns 0.
     */
    public int getUserTFAStatus() {
    	return enableTfa;
    }
    /**
     * Any int is stored. Only 1 and 3 make isTFAEnabled return true.
     */
    public void setUserTFAStatus(int status) {
    	enableTfa = status;
    }
    
    public void setPasswordExpiryNotification (boolean flag) {
        this.enablePasswordExpiryNotification = flag;
    }
    
    public boolean isPasswordExpiryNotificationEnabled () {
        return this.enablePasswordExpiryNotification;
    }
    
    public void setUserFonts(String fonts){
        this.userFonts = fonts;
    }
    
    public String getUserFonts(){
        return this.userFonts;
    }
    public void setIsUserPhotoExist(boolean isUserPhotoExist){
        this.isUserPhotoExist=isUserPhotoExist;
    }

    public boolean isUserPhotoExist(){
        return this.isUserPhotoExist;
    }
    
    @Override
    public Map<String, Object> getData() {
    	// The map is built fresh from the fields on each call. Setter changes show up, and edits
    	// to the returned map never reach this object. Its keys match the ones initialize reads,
    	// so the result can be passed back to the Map constructor. Keys present only in the map
    	// given to initialize are not carried over.
    	Map<String, Object> data = new HashMap<>();
    	data.put("THEME", theme);
    	data.put("DATE_FORMAT", dateFormat);
    	data.put("ZUID", zuid);
    	data.put("NEWS_LETTER_SUBSCRIPTION", newsLetterSubscription);
    	data.put("PHOTO_VIEW_PERMISSION", photoViewPermission);
    	data.put(TFA_PREF_OPTION, tfaPrefOption);
    	data.put(USER_TFA_STATUS, enableTfa);
    	data.put("ENABLE_PASSWORD_EXPIRY_NOTIFICATION", enablePasswordExpiryNotification);
    	data.put("USER_FONTS", userFonts);
    	data.put(USER_PHOTO_EXIST, isUserPhotoExist);
    	return data;
    }
}
