/*
 * Holds one email invitation record, kept twice: as typed fields and as the key/value map
 * inherited from VO. Each constructor except the empty one fills a fresh map under fixed
 * upper-case keys and passes it to initialize, which reads the same keys back into the fields. The
 * row constructor does the same for an existing map. After that, most setters change only the
 * field, while a few also write their key into the map, so the two can differ for the rest. Expiry
 * appears both as a stored day count and as an absolute epoch-millisecond time, and remaining days
 * are derived from the time.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Each field is set in initialize from its upper-case, underscored key, for example emailId from
 * EMAIL_ID and zaaid from ZAAID. appName and orgName have no key and are set only through their
 * setters.
 */
public class Invitation extends VO
{
    /**
     * 0 - Not accepted indicates pending
     * 1 - Accepted
     * 2 - Rejected
     * 3 - Merge pending
     */
    
    public static final int PENDING = 0;
    public static final int ACCEPTED = 1;
    public static final int REJECTED = 2;
    public static final int MERGE_PENDING = 3;
    
    private long ZOID           = -1l;
    private String emailId      = null;
    private String firstName    = null;
    private String lastName     = null;
    private String displayName  = null;
    /**
     * Starts at 0, the PENDING code; initialize passes the current value as the fallback when it
     * reads INVITE_STATUS.
     */
    private int status          = 0;
    /**
     * Stays -1 unless EXPIRY_DAYS is read or setExpiryDays is called; initialize passes the
     * current value as its fallback.
     */
    private int expiryDays      = -1;
    private long createdTime    = -1l;
    private long zaaid        = -1l;
    private String roleName     = null;
    private String acceptUrl    = null;
    private String rejectUrl    = null;
    private String invitedBy    = null;
    private String argsData     = null;
    private String invitationID    = null;
    private String invitationLanguage    = null;
    private long templateID     = -1l;
    private long expiryTime     = -1l;
    private int orgRole         = 0;
    private int idp             = 0;
    /**
     * invitationStatus and isActive both start at 1, and when IS_ACTIVE is missing, initialize
     * falls back to the invitationStatus just read.
     */
    private int invitationStatus = 1;
    private int isActive        = 1;
    private int userType        = 1;
    private int invResendCount  = 0;
    /**
     * Numeric code of a MemberAdditionMode, stored under MEMBER_ADD_MODE; the starting 0 matches
     * ADD_IF_NOT_EXISTS.
     */
    private int additionMode    = 0;
    private String appName      = null;
    private String orgName      = null;
    
    /**
     * Maps each addition policy to the int code kept in additionMode and under MEMBER_ADD_MODE;
     * callers pass getMode() wherever an int is taken, as in the thirteen-argument constructor.
     */
    public enum MemberAdditionMode {
		ADD_IF_NOT_EXISTS(0),
		UPDATE_IF_EXISTS(1),
		DELETE_AND_ADD(2);

		private int additionMode;

		MemberAdditionMode(int type) {
			additionMode = type;
		}

		public int getMode() {
			return additionMode;
		}
	}
    
    /**
     * Builds no map and parses nothing, so every field keeps its declared default.
     */
    public Invitation() {}

    /**
     * Each keyed constructor writes its arguments into a new HashMap under the keys initialize
     * reads, then parses that map, so the fields and data start out in agreement. A key spelled
     * differently here would leave its field at the fallback. This form puts no ZAAID.
     */
    public  Invitation(long ZOID,String emailId,int status,long createdTime) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZOID",ZOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("CREATED_TIME",createdTime);
        this.data.put("INVITE_STATUS",status);
        initialize(this.data);
    }

    public  Invitation(long ZOID,String emailId,int status,long createdTime, String firstName, String lastName) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZOID",ZOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("CREATED_TIME",createdTime);
        this.data.put("INVITE_STATUS",status);
        this.data.put("FIRST_NAME",firstName);
        this.data.put("LAST_NAME",lastName);
        initialize(this.data);
    }

    /**
     * Unlike the two shorter forms, this one takes no createdTime, so CREATED_TIME is absent from
     * the map.
     */
    public  Invitation(long ZOID,String emailId,int status,long zaaid, String firstName, String lastName, String roleName, int orgRole, String acceptUrl, String rejectUrl) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZOID",ZOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("INVITE_STATUS",status);
        this.data.put("ZAAID",zaaid);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("FIRST_NAME",firstName);
        this.data.put("LAST_NAME",lastName);
        initialize(this.data);
    }
    
    public  Invitation(long ZOID,String emailId,int status,long zaaid, String roleName, int orgRole, String acceptUrl, String rejectUrl, int idp, String argsData) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZOID",ZOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("INVITE_STATUS",status);
        this.data.put("ZAAID",zaaid);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("IDP",idp);
        this.data.put("ARGS_DATA",argsData);
        initialize(this.data);
    }

    /**
     * Forms taking ZSOID store it under ZAAID, so getZAAID, getZSOID and getZID all return it.
     * ZOID and INVITE_STATUS are not put in the map.
     */
    public  Invitation(long ZSOID,String emailId, int orgRole, String roleName, String acceptUrl, String rejectUrl) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        initialize(this.data);
    }
    
    @Deprecated
    public Invitation(long ZSOID, String emailId, String firstName, String lastName, int orgRole, String roleName, String acceptUrl, String rejectUrl, int idp) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("IDP",idp);
        this.data.put("FIRST_NAME", firstName);
        this.data.put("LAST_NAME", lastName);
        initialize(this.data);
    }
    
    public Invitation(long ZSOID, String emailId, String firstName, String lastName, String displayName, int orgRole, String roleName, String acceptUrl, String rejectUrl, int idp) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("IDP",idp);
        this.data.put("FIRST_NAME", firstName);
        this.data.put("LAST_NAME", lastName);
        this.data.put("DISPLAY_NAME", displayName);
        initialize(this.data);
    }
    
    /**
     * expiryDays goes in as EXPIRY_DAYS and comes back as a day count only; expiryTime is read
     * solely from EXPIRY_TIME and is not computed from it.
     */
    public Invitation(long ZSOID, String emailId, String firstName, String lastName, String displayName, int orgRole, String roleName, int expiryDays, String acceptUrl, String rejectUrl, int idp) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("IDP",idp);
        this.data.put("FIRST_NAME",firstName);
        this.data.put("LAST_NAME",lastName);
        this.data.put("DISPLAY_NAME", displayName);
        this.data.put("EXPIRY_DAYS", expiryDays);
        initialize(this.data);
    }
    
    public Invitation(long ZSOID, String emailId, String firstName, String lastName, String displayName, int orgRole, String roleName, int expiryDays, String acceptUrl, String rejectUrl, int idp, String argsData) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("IDP",idp);
        this.data.put("FIRST_NAME",firstName);
        this.data.put("LAST_NAME",lastName);
        this.data.put("DISPLAY_NAME", displayName);
        this.data.put("EXPIRY_DAYS", expiryDays);
        this.data.put("ARGS_DATA",argsData);
        initialize(this.data);
    }
    
    /**
     * memberAdditionMode is the int code of a MemberAdditionMode; for example,
     * DELETE_AND_ADD.getMode() gives 2.
     */
    public Invitation(long ZSOID, String emailId, String firstName, String lastName, String displayName, int orgRole, String roleName, int expiryDays, String acceptUrl, String rejectUrl, int idp, String argsData, int memberAdditionMode) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZAAID",ZSOID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("ORG_ROLE",orgRole);
        this.data.put("ROLE_NAME",roleName);
        this.data.put("ACCEPT_URL",acceptUrl);
        this.data.put("REJECT_URL",rejectUrl);
        this.data.put("IDP",idp);
        this.data.put("FIRST_NAME",firstName);
        this.data.put("LAST_NAME",lastName);
        this.data.put("DISPLAY_NAME", displayName);
        this.data.put("EXPIRY_DAYS", expiryDays);
        this.data.put("ARGS_DATA",argsData);
		this.data.put("MEMBER_ADD_MODE", memberAdditionMode);
        initialize(this.data);
    }
    
    /**
     * Hands the row to the VO constructor, then fills the fields from that same row.
     */
    public  Invitation(Map<String, Object> row){
        super(row);
        initialize(row);
    }

    /**
     * Overwrites every field except appName and orgName. A cast key that is absent leaves its
     * field null, and a String cast throws ClassCastException if the row holds another type there.
     * status and expiryDays fall back to their current values, so calling this again with a row
     * that lacks those keys keeps them. invitationStatus must be read before isActive, which uses
     * it as its fallback. super.initialize runs last, after all fields are set.
     */
    public void initialize(Map<String, Object> row){
        emailId      = (String) row.get("EMAIL_ID");
        ZOID         = getLongValue(row.get("ZOID"));
        createdTime  = getLongValue(row.get("CREATED_TIME"));
        status       = getInteger(row,"INVITE_STATUS",status);
        zaaid         = getLongValue(row.get("ZAAID"));
        acceptUrl    = (String)row.get("ACCEPT_URL");
        rejectUrl    = (String)row.get("REJECT_URL");
        invitedBy    = (String)row.get("INVITED_BY");
        roleName     = (String)row.get("ROLE_NAME");
        invitationStatus    = getInteger(row,"INVITATION_STATUS",1);
        isActive     = getInteger(row,"IS_ACTIVE",invitationStatus);
        orgRole      = getInteger(row,"ORG_ROLE",0);
        idp          = getInteger(row,"IDP",0);
        argsData     = (String)row.get("ARGS_DATA");
        firstName    = (String)row.get("FIRST_NAME");
        lastName     = (String)row.get("LAST_NAME");
        displayName  = (String)row.get("DISPLAY_NAME");
        invitationID = (String) row.get("INVITATION_ID");
        userType     = getInteger(row,"USER_TYPE",1);
        invitationLanguage = (String)row.get("INVITATION_LANGUAGE");
        expiryDays   = getInteger(row, "EXPIRY_DAYS", expiryDays);
        templateID = getLong(row, "TEMPLATE_ID", -1L);
        invResendCount = getInteger(row, "INVITE_RESEND_COUNT", 0);
        additionMode = getInteger(row,"MEMBER_ADD_MODE",0);
        // EXPIRY_TIME holds epoch milliseconds, since isExpired and getRemainingDays compare it
        // with System.currentTimeMillis.
        expiryTime = getLongValue(row.get("EXPIRY_TIME"));
        super.initialize(row);
    }

    public long getCreatedTime(){
        return createdTime;
    }

    /**
     * Like most setters here, this updates only the field and leaves the matching entry in data
     * unchanged.
     */
    public void setCreatedTime(long createdTime){
        this.createdTime = createdTime;
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }
    
    public void setEmailId(String emailId){
        this.emailId = emailId;
    }

    public String getEmailId(){
        return emailId;
    }

    public long getZOID(){
        return ZOID;
    }

    public void setZOID(long ZOID){
        this.ZOID = ZOID;
    }
    
    public int getIDP()
    {
        return idp;
    }
    
    public void setIDP(int idp)
    {
        this.idp = idp;
    }

    public void setZAAID(long zaaid){
        this.zaaid = zaaid;
    }

    public void setAcceptUrl(String acceptUrl){
        this.acceptUrl = acceptUrl;
    }

    public void setRejectUrl(String rejectUrl){
        this.rejectUrl = rejectUrl;
    }

    public void setRoleName(String roleName){
        this.roleName = roleName;
    }

    public void setOrgRole(int orgRole){
        this.orgRole = orgRole;
    }

    /**
     * Also writes ARGS_DATA into data so the map carries the new value; setExpiryDays,
     * setUserType, setInvitationLanguage, setInvitationTemplateID and setMemberAdditionMode do the
     * same for their own keys.
     */
    public void setArgsData(String argsData)
    {
        this.argsData = argsData;
        this.data.put("ARGS_DATA",argsData);
    }
    
    public void setInvitedBy(String invitedBy)
    {
        this.invitedBy = invitedBy;
    }
    
    public void setAppName(String appName)
	{
		this.appName = appName;
	}

    public void setOrgName(String orgName)
	{
		this.orgName = orgName;
	}
    
    /**
     * getZAAID, getZSOID and getZID are three names for the same zaaid value.
     */
    public long getZAAID(){
        return zaaid;
    }
    
    public long getZSOID(){
        return zaaid;
    }

    public long getZID(){
      return zaaid;
    }
    public String getInvitedBy() {
        return invitedBy;
    }
    public String getAcceptUrl() {
        return acceptUrl;
    }

	public String getRejectUrl() {
		return rejectUrl;
	}

    public String getRoleName() {
        return roleName;
    }

    public int getOrgRole()
    {
        return orgRole;
    }
    
    /**
     * True only when isActive is exactly 1; that value comes from IS_ACTIVE or, when it is
     * missing, from INVITATION_STATUS.
     */
    public boolean isActive()
    {
        return isActive == 1;
    }
    
    /**
     * Compares the current epoch millis with expiryTime directly, with no special case for 0 or -1
     * as getRemainingDays has.
     */
    public boolean isExpired() {
    return System.currentTimeMillis() > this.expiryTime;
    }

    public String getArgsData()
    {
        return argsData;
    }
    
    public String getFirstName()
    {
        return firstName;
    }
    
    public String getLastName()
    {
        return lastName;
    }
    public String getDisplayName()
    {
        return this.displayName;
    }
    
    public int getExpiryDays()
    {
        return this.expiryDays;
    }
    
    /**
     * Read from INVITE_RESEND_COUNT with fallback 0; with no setter, it changes only through
     * initialize.
     */
    public int getInviteResendCount()
    {
        return this.invResendCount;
    }
    
    public long getExpiryTime() {
        return this.expiryTime;
    }
    
    /**
     * Returns 0 or -1 unchanged when expiryTime holds either value; otherwise it rounds the time
     * left up to whole days, dividing by 86,400,000 ms, which fits in an int. For example, 36
     * hours left gives 1.5, returned as 2; 12 hours overdue gives -0.5, returned as 0; 36 hours
     * overdue gives -1.5, returned as -1.
     */
    public int getRemainingDays() {
       if (this.expiryTime == 0 || this.expiryTime == -1) {
           return (int)this.expiryTime;
       }
       long timeDifferenceMillis = this.expiryTime - System.currentTimeMillis();
       double remainingDays = (double)timeDifferenceMillis / (1000 * 60 * 60 * 24);

       return (int)Math.ceil(remainingDays);
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Stores the day count in the field and under EXPIRY_DAYS; expiryTime is left as it was, so
     * getRemainingDays and isExpired are unaffected.
     */
    public void setExpiryDays(int expiryDays) 
    {
        this.expiryDays = expiryDays;
        this.data.put("EXPIRY_DAYS",this.expiryDays);
    }
    
    /**
     * Returns the INVITATION_ID string read in initialize; no setter changes it.
     */
    public String getAppaccountInvitationId() {
		return this.invitationID;
	}
    
    public int getUserType() {
    	return this.userType;
    }
    
    public void setUserType(int type) {
    	this.userType = type;
		this.data.put("USER_TYPE", this.userType);
    }
    
    public String getAppName()
	{
		return appName;
	}

    public String getOrgName()
	{
		return orgName;
	}
    
    public String getInvitationLanguage() {
    return this.invitationLanguage;
    }
    
    public void setInvitationLanguage(String language) {
    this.invitationLanguage = language;
    this.data.put("INVITATION_LANGUAGE" , this.invitationLanguage);
    }
    
    /**
     * Holds -1 until a TEMPLATE_ID is read or set here.
     */
    public void setInvitationTemplateID(long templateID) {
        this.templateID = templateID;
    this.data.put("TEMPLATE_ID" , this.templateID);
    }
    
    public long getInvitationTemplateID() {
        return this.templateID;
      }
    
    /**
     * Returns the raw int code, to be compared with the getMode values of MemberAdditionMode.
     */
    public int getMemberAdditionMode()
    {
        return this.additionMode;
    }
    
    public void setMemberAdditionMode(int mode)
    {
        this.additionMode = mode;
        this.data.put("MEMBER_ADD_MODE", mode);
    }
}
