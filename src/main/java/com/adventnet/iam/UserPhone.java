package com.adventnet.iam;

import java.util.Map;

/**
 * This class contains the attributes that is related to User Phone details 
 */
public class UserPhone extends VO {
    /**
     * zuid, the two times and mode stay -1 unless initialize fills them, as with the no-argument
     * and String constructors.
     */
    private long zuid = -1;
    private String phoneNumber = null;
    private String countryCode = null;
    private String dialingCode = null;
    private boolean isPrimary = false;    
    private boolean isVerified = false;    
    private long createdTime = -1;
    private long modifiedTime = -1;
    private int mode = -1;

	public UserPhone() {

	}
	
	/**
	 * 
	 * @param iamFormatMobile Mobile number in following format. E.g., 91-1234567
	 */
	public UserPhone(String iamFormatMobile) {
		// A value in "dial-number" form such as "91-1234567" gives dialingCode "91" and
		// phoneNumber "1234567". A bare number fills only phoneNumber. Input that passes neither
		// check leaves every field null.
		if(IAMUtil.isValidIAMMobileFormat(iamFormatMobile)) {
			String[] temp = iamFormatMobile.split("-");
			this.dialingCode = temp[0];
			this.phoneNumber = temp[1];
		}
		else if(IAMUtil.isValidPhoneNumber(iamFormatMobile)) {
			this.phoneNumber = iamFormatMobile;
		}
	}

	/**
	 * 
	 * @param data User phone details data as a key value pair
	 */
    public UserPhone(Map<String, Object> data) {
        super(data);
        initialize(data);
    }
    
    @Override
    public void initialize (Map<String, Object> data) {
        // A value that is not a String makes the cast throw ClassCastException. A missing key
        // leaves the field null.
        this.phoneNumber = (String) data.get("PHONE_NUMBER");
        this.countryCode = (String) data.get("COUNTRY_CODE");
        // The map key is DIAL_CODE, not DIALING_CODE.
        this.dialingCode = (String) data.get("DIAL_CODE");
        this.zuid = getLong(data.get("ZUID"));
        this.isPrimary = getBoolean(data.get("IS_PRIMARY"));        
        this.isVerified = getBoolean(data.get("IS_VERIFIED"));
        this.createdTime = getLong(data.get("CREATED_TIME"));
        this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        this.mode = getIntValue(data.get("MODE"));
        // The fields are set before the superclass reads the same map.
        super.initialize(data);
    }
    
    /**
     * Returns the mobile number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets phone number.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the time(created time of the phone number) in milliseconds 
     * at which the phone number was added.
     */
    public long getCreatedTime() {
        return createdTime;
    }
    /**
     * Returns the time(modified time of the phone number) in milliseconds 
     * at which the phone number was last modified.
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Returns the ISO country code of the phone number.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the dialing numeric code of the phone number.
     */
    public String getDialingCode() {
        return dialingCode;
    }
    
    /**
     * Sets the time at which the phone number was added.
     * 
     * @param createdTime Time at which the phone number was added
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Sets whether user's primary phone number or not.
     * 
     * @param isPrimary Set to true for primary phone number
     */
    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
    
    /**
     * Return Primary or Not
     * @return boolean value
     */
    public boolean isPrimary() {
        return this.isPrimary;
    }
    
     /**
     * Sets whether phone number is verified.
     * 
     * @param isVerified  Set to true to verify phone number
     */
    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * Return Verified or Not
     * @return boolean value
     */
    public boolean isVerified() {
        return this.isVerified;
    }
    
    /**
     * Returns the zuid of the user
     * 
     * @return ZUID of the user
     */
    public long getZUID() {
        return this.zuid;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    /**
     * Returns the Mobile Number(dialingCode-PhoneNO)
     * 
     * @return Mobile Number in IAM format
     */
    public String getIAMFormatMobile() {
        // Returns null whenever dialingCode is unset, including after the String constructor took
        // a bare number.
        return formatToIAMMobile(this.dialingCode, this.phoneNumber);
    }
    /**
     * Formats the mobile number to a IAM format
     * 
     * @param dialCode Dialing Code of the user
     * @param mobileNo Mobile Number without dialing code
     * @return Mobile Number with Dialing code in IAM format
     */
    public static String formatToIAMMobile(String dialCode, String mobileNo) {
        // Joins with one hyphen, e.g. ("91", "1234567") gives "91-1234567", the form the String
        // constructor splits on. Returns null if either part is null.
        if(dialCode!=null && mobileNo!=null) {
           return dialCode+"-"+mobileNo;
        }
        return null;
    }
    
    /**
     * Returns the display name format of the mobile number
     * 
     * @param dialCode Dialing Code
     * @param mobileNo Mobile Number without dialing code
     * @return String containing mobile number in display formt
     */
    public static String formatToDisplayMobile(String dialCode, String mobileNo) {
        // Display form, e.g. ("91", "1234567") gives "+91 1234567". Returns null if either part is
        // null.
        if(dialCode!=null && mobileNo!=null) {
            return "+"+dialCode+" "+mobileNo;
        }
        return null;
    }

}
