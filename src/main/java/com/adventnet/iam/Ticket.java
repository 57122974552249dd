package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an IAM authentication ticket for an authenticated user.
 */
public class Ticket extends User {

  private static final Logger LOGGER = Logger.getLogger(Ticket.class.getName());

  private String roles = null, ticket = null, domain = null, apiServiceTicket = null;
  private List<String> rolesList = null;
  private long validatedTime = -1L;
  private boolean isValidatedFromRemote = false;
  private long createdTime=-1L, unconfirmedUserExpiryTime=-1L;
  private int idleSessionTimeOut = -1;
  private ArrayList<String> modeOfSignIn = null;
  private String sessionUniqueID = null, accessedIp = null, validMDMToken = null;
  private boolean isSuspiciousSignIn = false;
  private String auditDigest = null;
  private int idleDaysAllowed = -1;

  private String userAgent = null, signinIpAddress = null;
  private JSONObject signinIPInfo = null;

  /**
   * Creates an instance of Ticket.
   */
  public Ticket() {
  }

  /**
   * Creates an instance of Ticket with the specified parameters available in the map.
   *
   * @param map Map containing all the parameters and its values
   */
  public Ticket(Map<String, Object> map) {
    super(map);
    initialize(map);
  }

  @Override
  public void initialize(Map<String, Object> map) {
    // The map must be non-null, and these values must be Strings or null; any other type throws
    // ClassCastException.
    roles = (String) map.get("ROLES");
    ticket = (String) map.get("TICKET");
    domain = (String) map.get("DOMAIN");
    apiServiceTicket = (String) map.get("API_SERVICE_TICKET");
    createdTime = getLongValue(map,"CREATED_TIME",createdTime);
    unconfirmedUserExpiryTime = getLongValue(map,"UNCONFIRMED_USER_EXPIRY_TIME",unconfirmedUserExpiryTime);
    idleSessionTimeOut = getInteger(map,"IDLE_SESSION_TIMEOUT",idleSessionTimeOut);
    // MODE_OF_SIGNIN is a "-"-joined list read by position: index 0 by isNewUser, 1 by
    // getPrimarySignInMode and 2 by getSecondaySignInMode. For example, "1-2-3" gives
    // ["1","2","3"].
    String modeOfSignInStr = (String) map.get("MODE_OF_SIGNIN");
    if (modeOfSignInStr != null) {
      modeOfSignIn = new ArrayList<String>(Arrays.asList(modeOfSignInStr.split("-")));
    }
    accessedIp = (String) map.get("ACCESSED_IP");
    isSuspiciousSignIn = getBooleanValue(map, "IS_SUSPICIOUS", isSuspiciousSignIn);
    auditDigest = (String) map.get("AUDIT_DIGEST");
    idleDaysAllowed = getInteger(map, "IDLE_DAYS_ALLOWED", idleDaysAllowed);
    // SUSPICIOUS_ATTRS holds a JSON object as text. Malformed text throws JSONException out of
    // initialize, since it is not caught here. SIGNIN_IP is a literal key, while the other two use
    // the SuspiciousAttributes enum names.
    String attributesString = (String) map.getOrDefault("SUSPICIOUS_ATTRS", null);
    if(IAMUtil.isValid(attributesString)) {
      JSONObject suspiciousAttributes = new JSONObject(attributesString);
      signinIpAddress = suspiciousAttributes.optString("SIGNIN_IP", null);
      signinIPInfo = suspiciousAttributes.optJSONObject(IAMSuspiciousValidation.SuspiciousAttributes.IP_LOCATION.name(), null);
      userAgent = suspiciousAttributes.optString(IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.name(), null);
    }

    super.initialize(map);
  }

  /**
   * Returns the roles delimited by ";"
   *
   * @return the user roles.
   */
  public String getRoles() {
    return roles;
  }

  /**
   * Returns the roles.
   *
   * @return The List containing the roles of the user in current org
   */
  public List<String> getRolesList() {
    // Built once from the ";"-separated roles and then cached. Null or empty roles give null, not
    // an empty list. For example, "a;b;" gives ["a","b"], because split drops trailing empty
    // strings.
    if(rolesList == null && roles != null && roles.length() > 0) {
      String rs[] = roles.split(";");
      rolesList = new ArrayList<String>(rs.length);
      for(String r: rs) {
        rolesList.add(r);
      }
    }
    return rolesList;
  }

  /**
   * Returns the authentication ticket
   *
   * @return the authentication ticket
   */
  public String getTicket() {
    return ticket;
  }

  /**
   * Sets the roles
   *
   * @param roles Sets the roles of the user
   */
  public void setRoles(String roles) {
    this.roles = roles;
    rolesList = null;
    // Also written to data so the map-backed copy matches the field.
    data.put("ROLES",roles);
  }

  @Override
  public Properties toV1Properties() {
    Properties props = super.toV1Properties();
    // A null roles or ticket is written as the text "null". A null domain or apiServiceTicket is
    // left out instead.
    props.setProperty("ROLES",""+roles);
    props.setProperty("TICKET",""+ticket);
    if (domain != null) {
      props.setProperty("DOMAIN", "" + domain);
    }
    if (apiServiceTicket != null) {
      props.setProperty("API_SERVICE_TICKET", "" + apiServiceTicket);
    }
    // Stays -1 when setValidatedTime was never called.
    props.setProperty("VALIDATED_TIME",""+validatedTime);
    props.setProperty("IDLE_SESSION_TIMEOUT",""+idleSessionTimeOut);
    return props;
  }

  /**
   * Set the validation time for which the ticket is validated
   *
   * @param time The time at which the ticket is validated
   */
  public void setValidatedTime(long time) {
    validatedTime = time;
    // Setting a validation time always marks the ticket as validated remotely.
    setIsValidatedFromRemote(true);
  }

  /**
   * Return the time at which the ticket is validated
   *
   * @return The time at which the ticket is validated
   */
  public long getValidatedTime() {
    return validatedTime;
  }

  /**
   * Returns the domain name
   *
   * @return The domain name
   */
  public String getDomain() {
    return domain;
  }

  /**
   * Set the domain name
   *
   * @param domain The domain name
   */
  public void setDomain(String domain){
    this.domain=domain;
    data.put("DOMAIN",domain);
  }
  
  /**
   * Returns the API service ticket
   * 
   */
  public String getAPIServiceTicket() {
    return apiServiceTicket;
  }
  
  /**
   * Sets the API service ticket
   * 
   */
  public void setAPIServiceTicket(String apiServiceTicket) {
    this.apiServiceTicket = apiServiceTicket;
    this.data.put("API_SERVICE_TICKET", apiServiceTicket);
  }
  
  public void setIsValidatedFromRemote(boolean isValidatedFromRemote) {
    this.isValidatedFromRemote = isValidatedFromRemote;
  }
  
  /**
   * Returns true when the ticket has been validated remotely.
   * 
   */
  public boolean isValidatedFromRemote() {
    return isValidatedFromRemote;
  }

  /**
   * Returns the ticket Creation time
   *
   * @return ticket creation time
   */
  public long getCreatedTime() {
    return createdTime;
  }
  
  /**
   * Sets the unconfirmed user expiry time
   *
   * @param expiryTime unconfirmed user expiry time
   */
  public void setUnconfirmedUserExpiryTime(long expiryTime){
	this.unconfirmedUserExpiryTime=expiryTime;
  }
  
  /**
   * Returns the unconfirmed user expiry time
   *
   * @return the unconfirmed user expiry time
   */
  public long getUnconfirmedUserExpiryTime(){
	  return unconfirmedUserExpiryTime; 
  }

  /**
   * Returns the Idle session timeout time
   *
   * @return Idle session time
   */
  public int getIdleSessionTimeOut(){
    return idleSessionTimeOut;
  }
  
  /**
   * Returns true if the current user is newly signed in using SIGNUP.
   *
   * @return true if the user is newly signed in through SIGNUP.
   */
  public boolean isNewUser() {
    if(modeOfSignIn != null) {
      // Only index 0 is compared with the SIGNUP operation value.
      return AccountsConstants.UserOperation.SIGNUP.getValue() == IAMUtil.getInt(modeOfSignIn.get(0));
    }
    return false;
  }

  /**
   * Returns the sign-in primary mode.
   *
   * @return the sign-in primary mode.
   */
  public AccountsConstants.SignInPrimaryModes getPrimarySignInMode() {
    // The size check keeps shorter mode lists from failing; they give null.
    if(modeOfSignIn != null && modeOfSignIn.size() >= 2) {
      return AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getSafeInt(modeOfSignIn.get(1)));
    }
    return null;
  }

  /**
   * Returns the sign-in secondary mode.
   *
   * @return the sign-in secondary mode.
   */
  public AccountsConstants.MFAPreference getSecondaySignInMode() {
    if(modeOfSignIn != null && modeOfSignIn.size() >= 3) {
      return AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getSafeInt(modeOfSignIn.get(2)));
    }
    return null;
  }

  @Override
  public String toString() {
    try {
      // Credential and audit fields are stripped so they never appear in this text. The method
      // returns null if the JSON cannot be parsed.
      JSONObject job = IAMUtil.isValid(toJSONString()) ? new JSONObject(toJSONString()) : new JSONObject();
      job.remove("ROLES");
      job.remove("TICKET");
      job.remove("DOMAIN");
      job.remove("API_SERVICE_TICKET");
      job.remove("VALIDATED_WITH_TOKEN_PAIR");
      job.remove("CREATED_TIME");
      job.remove("AUDIT_DIGEST");
      return job.toString();
    }
    catch (JSONException e) {
    }
    return null;
  }

  /**
   * Generates the signed in unique ID
   */
  public String getSessionUniqueID() {
    // Cached once valid. A null from a failed hash is not cached, so it is recomputed on the next
    // call.
    if(!IAMUtil.isValid(this.sessionUniqueID)) {
      this.sessionUniqueID = getSessionUniqueID(getAPIServiceTicket());
    }
    return this.sessionUniqueID;
  }

  /**
   * Returns the signed in unique ID using the given apiServiceTicket
   *
   * @param apiServiceTicket Api service ticket
   *
   * @return The sign in unique ID (first 40 characters of the Base64 SHA-512 digest)
   */
  public static String getSessionUniqueID(String apiServiceTicket) {
    try {
      // A SHA-512 digest is 64 bytes, which is 88 Base64 characters with padding, so the first 40
      // always exist. Any exception, including one from a null ticket, is logged and gives null.
      return CodecUtil.sha512UsingBase64(new String[]{apiServiceTicket}).substring(0,40);
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING,"Exception while generatine MessageDigest", e);
    }
    return null;
  }

  public String getAccessedIp() {
    return accessedIp;
  }

  public void setAccessedIp(String accessedIp){
    this.accessedIp = accessedIp;
    getData().put("ACCESSED_IP", accessedIp);
  }

  public String getValidMDMToken() {
    return validMDMToken;
  }

  public void setValidMDMToken(String validMDMToken){
    this.validMDMToken = validMDMToken;
  }

  public boolean isSuspiciousSignIn() {
    return isSuspiciousSignIn;
  }

  public int getIdleDaysAllowed() {
    return idleDaysAllowed;
  }
  
  
  /**
   * Checks whether the given WMS domain is licensed to show chat bar or not
   * 
   * @return boolean
   */
  public boolean isWMSChatBarAllowedDomain(String domain)
  {
    // Uses this ticket's ZUID, so the check is per user and not per domain alone.
    return IAMUtil.isWMSChatBarAllowedDomain(getZuid(), domain);
  }
  
  public String getAuditDigest() {
    return auditDigest;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getIpAddress() {
    return signinIpAddress;
  }

  public JSONObject getIPInfo() {
    return signinIPInfo;
  }
}
