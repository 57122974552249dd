package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UserLite Value Object holds the minimal informations
 * related to a Zoho User.
 *
 * @see User
 *
 */
public class UserLite extends VO {

  private static final Logger LOGGER = Logger.getLogger(UserLite.class.getName()) ;

  /**
   * A zoid of -1 means no organisation (see isOrgUser). userStatus starts at 0, which is neither
   * active (1) nor closed (2).
   */
  private long zuid = -1;
  private long zoid = -1;
  private String zaid = null;
  private int userRole = -1;
  private int userStatus = 0;
  private String fullName = null;
  private String firstName = null;
  private String lastName = null;
  private String primaryEmail = null;
  private String displayName = null;
  private String timeZone = null;
  private String language = null;
  /**
   * This is set once the primary email lookup has been tried, so a failed or empty lookup is not
   * repeated.
   */
  private boolean pemailinited = false;

  /**
   * Creates an instance of {@link UserLite}
   */
  public UserLite () {}

  /**
   * Creates an instance of {@link UserLite}
   * with the data
   * @param data
   */
  public UserLite(  Map<String,Object> data ) {
    super(data);
    initialize(data);
  }

  /**
   * Initialize data
   * @param data
   */
  public void initialize(Map<String,Object> data){
    super.initialize(data);
    zuid = getLong(data.get("ZUID"));
    zaid= (String)data.get("ZAID");
    zoid = getLong(data.get("ZOID") );
    userRole = getInteger( data.get("USER_ROLE" ) );
    userStatus = getInteger(data.get("USER_STATUS" ));
    firstName = (String)data.get("FIRST_NAME");
    lastName = (String)data.get("LAST_NAME");
    // An empty or missing FIRST_NAME falls back to FULL_NAME. Example: FIRST_NAME "" and FULL_NAME
    // "Ann Lee" give firstName "Ann Lee".
    firstName = (firstName != null && !firstName.isEmpty()) ? firstName : (String)data.get("FULL_NAME");
    fullName = (String)data.get("FULL_NAME");
    primaryEmail = (String)data.get("PRIMARY_EMAIL");
    displayName = (String)data.get("DISPLAY_NAME");
    timeZone = (String)data.get("TIMEZONE");
    language = (String)data.get("LANGUAGE");
  }

  /**
   * Returns the Zuid of the user
   * @return
   */
  public long getZuid() {
    return zuid;
  }

  /**
   * Returns the value of fullName.
   * @return fullName The fullName Value.
   */
  public String getFullName() {
    // The name is built from first and last name, not from the FULL_NAME field, which only
    // round-trips through getData.
    return getUserFullName(getFirstName() ,getLastName());
  }

  /**
   * Gets the value for first name
   * @return
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * Gets the value for last name
   * @return
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * Returns the value for primary email of the user
   * @return
   */
  public String getPrimaryEmail() {
    // The email is fetched lazily by zaid and zuid. On IAMException a warning is logged and null
    // is returned. The flag is still set, so later calls return null without retrying.
    if( primaryEmail == null && pemailinited == false){
      try {
        primaryEmail = IAMProxy._getIAMInstance().getUserAPI()._updateAndGetPrimaryEmail(zaid,zuid);
      }
      catch (IAMException e) {
        LOGGER.log(Level.WARNING,"@@@@USERLITE: exception while getting primary email : ",e);
      }
      pemailinited = true;
    }
    return primaryEmail;
  }

  /**
   * Returns the value for display name of the user
   * @return
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Returns the timezone value of the user
   * @return
   */
  public String getTimeZone() {
    return timeZone;
  }

  /**
   * Returns the language code of the user
   * @return
   */
  public String getLanguage() {
    return language;
  }

  /**
   * Returns the zoid of the user
   * @return
   */
  public long getZoid() {
    return zoid;
  }

  /**
   * Sets the zoid of the user
   * @param zoid
   */
  public void setZoid(long zoid) {
    this.zoid = zoid;
  }

  /**
   * Returns the zaid of the user
   * @return
   */
  public String getZaid() {
    return zaid;
  }

  /**
   * Sets the zaid of the user
   * @param zaid
   */
  public void setZaid(String zaid) {
    this.zaid = zaid;
  }

  /**
   * Returns the org role of the user
   * @return
   */
  public int getUserRole() {
    return userRole;
  }

  /**
   * Sets the org role of the user
   * @param userRole
   */
  public void setUserRole(int userRole) {
    this.userRole = userRole;
  }

  /**
   * Returns the status of the user
   * @return
   */
  public int getUserStatus() {
    return userStatus;
  }

  /**
   * Sets the status of the user
   * @param userStatus
   */
  public void setUserStatus(int userStatus) {
    this.userStatus = userStatus;
  }

  /**
   * Checks if user is an org user
   * @return
   */
  public boolean isOrgUser() {
    return zoid != -1;
  }

  /**
   * Checks if the user is an org admin
   * @return
   */
  public boolean isOrgAdmin() {
    // Org admin roles are 1 and 2, the same values listed in allowedOrgRoles on UserAPIAgentCache.
    return userRole == 1 || userRole == 2;
  }

  /**
   * Checks if the user is active or not
   * @return
   */
  public boolean isActive() {
    return userStatus == 1;
  }

  /**
   * Checks if the user's account is closed or not
   * @return
   */
  public boolean isClosed() {
    return userStatus == 2;
  }

  /**
   * Returns the user full name built from first and last name
   * @param first_name
   * @param last_name
   * @return
   */
  private String getUserFullName ( String first_name, String last_name ) {
    // A null first_name is treated as empty and the last name is then used alone.
    // Example: "Ann" and "Lee" give "Ann Lee"; with an empty last name the result is "Ann".
    StringBuilder retStr = new StringBuilder(first_name != null ? first_name : "");
    if ( last_name != null  && !last_name.isEmpty() ) {
      if ( first_name != null ) {
        retStr.append(' ');
      }
      retStr.append(last_name);
    }
    return retStr.toString();
  }

  @Override
  public Map<String, Object> getData() {
    // This starts from a new map rather than super.getData(), so only these keys are written, null
    // values included. PRIMARY_EMAIL is the field as held, so it is null until getPrimaryEmail has
    // fetched it.
    Map<String,Object> map = new HashMap<>();
    map.put("ZUID", zuid);
    map.put("ZAID", zaid);
    map.put("ZOID", zoid);
    map.put("USER_ROLE", userRole);
    map.put("USER_STATUS", userStatus);
    map.put("FIRST_NAME", firstName);
    map.put("LAST_NAME", lastName);
    map.put("FULL_NAME", fullName);
    map.put("PRIMARY_EMAIL", primaryEmail);
    map.put("DISPLAY_NAME", displayName);
    map.put("TIMEZONE", timeZone);
    map.put("LANGUAGE", language);
    return map;
  }


  public void setFirstName(String firtname){
    this.firstName = firtname;
  }

  public void setLastName(String lastname){
    this.lastName = lastname;
  }

  /**
   * The fetch flag is not reset here. Setting null leads to a new fetch only if no lookup has been
   * tried yet.
   */
  public void setPrimaryEmail(String email) {
    this.primaryEmail = email;
  }

}
