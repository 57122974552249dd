package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as the VO fro {@link UserAPI} It holds user email details.
 */
public class UserEmail extends VO {

    /**
     * The status codes below (0 to 9) are the EMAIL_STATUS values. ZOHO_ID is also the default for
     * type and status, so a new UserEmail reports isLoginName true.
     */
    private long ZUID = -1;
    private String emailId = null;
    private long createdTime = -1;
    public static final int ZOHO_ID = 0;
    public static final int CONFIRMED_PRIMARY = 1;
    public static final int CONFIRMED_SECONDARY = 2;
    public static final int UNCONFIRMED_PRIMARY = 3;
    public static final int UNCONFIRMED_SECONDARY = 4;
    public static final int SCREEN_NAME = 5;
    public static final int PHONE_NUMBER = 6;
    public static final int GROUP_EMAIL = 7;
    public static final int MAIL_ID = 8;
    public static final int MOBILE_NUMBER = 9;

  private int type = ZOHO_ID;
    private int status = ZOHO_ID;
    private boolean isZohoEmail = false;
    private boolean isMobileLoginNameConfirmed = false;

  public UserEmail() {

    }

  /**
   * IS_ZOHO_EMAIL is set to false explicitly; without it an emailStatus of 0 would make
   * isZohoEmail true. Example: new UserEmail(e, z, t, 0) gives isZohoEmail false but isLoginName
   * true.
   */
  public UserEmail(String userEmail, long userId, long userCreatedTime, int emailStatus) {
    Map<String,Object> map = new HashMap<>(4);
    map.put("EMAIL_ID", userEmail);
    map.put("ZUID", userId);
    map.put("CREATED_TIME", userCreatedTime);
    map.put("EMAIL_STATUS", emailStatus);
    map.put("IS_ZOHO_EMAIL", false);
    initialize(map);
  }

  /**
   * Created an instance of {@link UserEmail}
   * @param data
   */
  public UserEmail(Map<String,Object> data){
    super(data);
    initialize(data);
  }

  /**
   * Initialize data
   * @param data
   */
  public void initialize(Map<String,Object> data){
      this.emailId = (String)data.get("EMAIL_ID");
      this.ZUID = getLong(data.get("ZUID"));
      this.createdTime = getLong(data.get("CREATED_TIME"));
      // status must be read before getIsZohoEmail, which falls back on it.
      this.status = getInteger(data.get("EMAIL_STATUS"));
      this.type = getIntValue(data.get("TYPE"));
      this.isZohoEmail = getIsZohoEmail(data,status);
      this.isMobileLoginNameConfirmed = getBooleanValue(data,"MOBILE_LOGIN_STATUS",false);
      super.initialize(data);
    }

  /**
   *Check the getIsZohoEmail(isZohoEmail) type is zohoAccount.
   * @param data is map type.
   * @param status is the status of the getIsZohoEmail(isZohoEmail).
   * @return true or false.
   */
  private boolean getIsZohoEmail (Map<String,Object> data,int status) {
    // An explicit IS_ZOHO_EMAIL wins, and its fallback is the field's current value. Without the
    // key, only status ZOHO_ID yields true.
    if (data.containsKey("IS_ZOHO_EMAIL")) {
      return getBooleanValue(data,"IS_ZOHO_EMAIL",this.isZohoEmail());
    }
    else {
      if (status == ZOHO_ID) {
        return true;
      }
      else {
        return false;
      }
    }

  }

  /**
   * Returns emailId available in this VO.
   * @return emailId
   */
  public String getEmailId() {
    return emailId;
  }

  /**
   * It will set bean value.
   * @param emailId
   */
  public void setEmailId(String emailId) {
    this.emailId = emailId;
  }

  /**
   * It will called by VO object after initialization of it
   * by its subclass to get proper VO for each case.
   * @return created Time
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * It will set bean value.
   * @param createdTime set it while creation
   */
  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }

  /**
   * status of emailId, whether its confirmed/primary/screenname/...
   * @return status
   */
  public int getStatus() {
    return status;
  }

  /**
   * Sets the raw status value.
   * @param status
   */
  public void setConfirmed( int status ) {
    this.status = status;
  }

  /**
   * Returns zuid of this emailId
   * @return zuid
   */
  public long getZUID(){
    return ZUID;
  }

  /**
   * Checks whether emailId is login name or not
   * @return
   */
    public boolean isLoginName () {
        return getStatus() == ZOHO_ID;
    }

  /**
   * Return true if its primary uppon anymore condition will be added it will
   * return accordingly
   * @return boolean
   */
  public boolean isPrimary() {
    // Group emails count as primary whatever their confirmation.
    if ( getStatus() == CONFIRMED_PRIMARY || getStatus() == UNCONFIRMED_PRIMARY || isGroupEmail() ) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns true if the email id is confirmed, Returns false otherwise.
   * @return true if emailid is confirmed,otherwise false.
   */
  public boolean isConfirmed() {

    // A zoho email counts as confirmed whatever its status.
    return getStatus() == CONFIRMED_PRIMARY || getStatus() == CONFIRMED_SECONDARY || isZohoEmail();
  }

  /**
   * Set the confirmed status.
   * Confirm the email id only if it is unconfirmed
   *
   * @param confirm
   */
  public void setConfirmed(boolean confirm) {
    // Only the two unconfirmed states change; every other status is left as it is.
    if ( confirm ) {
      if ( status == UNCONFIRMED_PRIMARY ) {
        status = CONFIRMED_PRIMARY;
      }
      else if ( status == UNCONFIRMED_SECONDARY ) {
        status = CONFIRMED_SECONDARY;
      }
    }
    else {
      // Any status other than CONFIRMED_PRIMARY, including ZOHO_ID, SCREEN_NAME or GROUP_EMAIL,
      // becomes UNCONFIRMED_SECONDARY. Example: 7 becomes 4.
      status = ( status == CONFIRMED_PRIMARY ) ? UNCONFIRMED_PRIMARY : UNCONFIRMED_SECONDARY;
    }
  }

  /**
   *Set the status to Primary
   * @param primary is to set bean value.
   */
  public void setPrimary(boolean primary) {
    if ( primary ) {
      if ( status == CONFIRMED_SECONDARY ) {
        status = CONFIRMED_PRIMARY;
      }
      else if ( status == UNCONFIRMED_SECONDARY ) {
        status = UNCONFIRMED_PRIMARY;
      }
    }
    else {
      // Any status other than CONFIRMED_PRIMARY or CONFIRMED_SECONDARY becomes UNCONFIRMED_SECONDARY.
      // An unconfirmed primary (3) and a login name (0) both become 4.
      status = ( status == CONFIRMED_PRIMARY || status == CONFIRMED_SECONDARY ) ? CONFIRMED_SECONDARY : UNCONFIRMED_SECONDARY;
    }
  }

  /** Returns emailStatus after computing
   * @param isConfirmed
   * @param isPrimary
   * @return emailStatus
   */
  public static int computeStatus( boolean isConfirmed, boolean isPrimary ) {
    // The four branches cover every input, so -1 is never returned. Example: (true, false) gives
    // 2, and (false, true) gives 3.
    int status = -1;
    if ( isConfirmed ) {
      if ( isPrimary )
        status = CONFIRMED_PRIMARY;
    }
    if ( isConfirmed ) {
      if ( !isPrimary )
        status = CONFIRMED_SECONDARY;
    }
    if ( !isConfirmed ) {
      if ( isPrimary )
        status = UNCONFIRMED_PRIMARY;
    }
    if ( !isConfirmed ) {
      if ( !isPrimary )
        status = UNCONFIRMED_SECONDARY;
    }
    return status;
  }

  /** Checks whether the email is email id and is group id.
   * @return true if email id is Group email,otherwise false.
   */
  public boolean isGroupEmail() {
    return status == GROUP_EMAIL;
  }

  /**
   *Check the email id is email.
   *@return true if email id is email,otherwise false.
   */
  public boolean isEmailId() {
    // Only statuses 1 to 4 count. Login names, screen names, phone and mobile numbers, group
    // emails and mail ids do not.
    return (status == CONFIRMED_PRIMARY || status == CONFIRMED_SECONDARY || status
      == UNCONFIRMED_PRIMARY || status == UNCONFIRMED_SECONDARY );
  }

  /**
   * @return true if email id is zoho email id ,otherwise false.
   */
  public boolean isZohoEmail() {
    return isZohoEmail;
  }

  /**
   * @param isZohoEmail
   */
  public void setZohoEmail( boolean isZohoEmail) {
    this.isZohoEmail = isZohoEmail;
  }

  public boolean isPhoneNumber() {
    return status == PHONE_NUMBER? true : false;
  }

  public boolean isScreenName(){
    return status == SCREEN_NAME;
  }

  public boolean isMobileLoginNameConfirmed () {
    return isMobileLoginNameConfirmed;
  }

  public void setMobileLoginNameConfirmed() {
    // This flag only turns on; only initialize can set it back to false.
    this.isMobileLoginNameConfirmed = true;
  }

  public int getType () {
    return type;
  }

  }
