/*
 * Holds one user account as typed fields filled from a key/value map, keeping that map in the
 * inherited data field. initialize copies map entries into the fields, and most accessors then
 * read those fields. Address, department, designation, properties, captcha status, preference,
 * account type, expiry time, custom fields, state and verified-mobile status are fetched on first
 * use through IAMProxy._getIAMInstance(). Each of these has a loaded flag or a null check, so the
 * call is not repeated. The email list is the basis of the derived identities: primary, display,
 * login, contact and verified addresses. toV1Properties flattens the result into a Properties
 * object.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends VO, whose data map and helpers (getLong, getInteger, getBooleanValue, concat) are used
 * throughout. The lazy getters change fields on first call, so the first call has side effects.
 */
public class User extends VO
{
    private static final Logger LOGGER = Logger.getLogger(User.class.getName());

    /**
     * Values for userStatus, tested by isActive, isClosed, isExpired, isDCMigrated, isTempUser,
     * isUnapproved, isGroup and isActiveGroup.
     */
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;
    public static final int CLOSED = 2;
    public static final int GROUP = 3;
    public static final int GROUP_CLOSED = 4;
    public static final int SPAM = 5;
    public static final int IMPORTED_ACTIVE  = 6;
    public static final int IMPORTED_INACTIVE = 7;
    public static final int EXPIRED = 8;
    public static final int DCMIGRATED = 9;
    public static final int TEMP = 10;
    public static final int UNAPPROVED = 11;
    
    
    /**
     * Values for userRole. SUPER_ADMIN and ORG_CONTACT_PERSON both equal 2, so a role of 2 passes
     * both isOrgAdmin and isOrgSuperAdmin.
     */
    public static final int NONE = 0;
    public static final int ORG_ADMIN = 1;
    public static final int ORG_CONTACT_PERSON = 2;
    public static final int SUPER_ADMIN = 2;
    
    /**
     * Values for gender. toV1Properties writes them as "F", "M", and "N" for any other value,
     * including the unset -1.
     */
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    public static final int NOT_SELECTED = 2;
    
    //Original Properties
    private long ZOID=-1;
    /**
     * Kept across repeated initialize calls when the map has no PARENT_ZAID entry. isPartnerUser
     * is true whenever it is non-null.
     */
    private String parentZaid=null;
    private long ZUID=-1;
    private String zuidStr=null;
    private String zoidStr=null;
    private String zaid=null;
    private String firstName=null;
    private String lastName=null;
    private String displayName=null;
    /**
     * -1 means not set. It stays -1 only if getInteger returns -1 for a missing USER_STATUS key.
     */
    private int userStatus=-1;
    private int userRealStatus=-1;
    private int userRole=-1;
    private int gender=-1;
    private String country=null;
    private String language=null;
    private String languageVariant=null;
    private String timezone=null;
    private String skypeId;
    private String mobile=null;
    private String referer=null;
    private long registeredTime=-1;
    private long lastModifiedTime = -1;
    private Address address=null;
    private Group departmentGroup = null;
    private String designationName = null;
    private OrgLocation workAddress=null;
    private Properties properties=null;
    private String ipAddress=null;
    private List<UserEmail> emails=null;
    private List<UserPhone> phones=null;
    /**
     * Defaults to 0 when the map has no IDP entry.
     */
    private int IDP=0;
    private boolean isCaptchEntered = false;
    /**
     * The paired is...Loaded flags record that a lazy fetch has been attempted. Most are set even
     * when the fetch throws, so a failed fetch is not retried.
     */
    private boolean isCaptchEnteredStatusLoaded = false;
    private boolean isUserPropertiesLoaded = false;
    private boolean isAddressLoaded = false;
    private boolean isDepartmentGroupLoaded = false;
    private boolean isDesignationNameLoaded = false;
    private boolean isWorkAddressLoaded = false;
    private UserPreference userPreference = null;
    private boolean isPreferenceInitiated = false;
    private String accountType = null;
    
    //IP Details
    public static final String IP_ADDRESS="IP_ADDRESS";
        
    //Contact
    public static final String CONTACT_NAME="name";
    public static final String COMPANY_NAME="company";
    public static final String PHONE_NUMBER="phone";
    public static final String SKILLS="skills";
    /**
     * Both dates stay -1 unless DATE_OF_BIRTH or DOJ is present in the map.
     */
    private long dateOfBirth = -1;
    private long dateOfJoining = -1;
    
    private long expiryTime = -1;
    private boolean isExpiryTimeLoaded = false;
    /**
     * customFields and userInfo are filled only by getCustomFields and getState. They stay null if
     * those remote calls fail.
     */
    private VOMap<String> customFields = null;
    private boolean isCustomFieldsInitialized = false;
    private UserInfo userInfo = null;
    private boolean isClonedUser = false;
    private boolean isUserInfoInited = false;
    private boolean isverifiedMobileLoaded = false;
    private boolean hasMobile = false;
    public static final String USER_MIGRATED_FROM = "user_migrated_from";
    
    /**
     * Leaves data and every field at its declared default. Callers must call initialize before
     * using the map-dependent getters such as getAddress.
     */
    public User(){
                
    }
    
    /**
     * Builds the data map from the arguments under fixed keys and then runs initialize on it.
     * PASSWORD and SALT go into the map only, not into any field of this class.
     */
    public User(long ZUID,long ZOID,String fullName,String displayName,String country,String language,String timezone,String password,String salt,String ipAddress,String referer)
    {
        super();
        // The map is created after super(), so initialize below works on this fresh map.
        this.data = new HashMap();
        data.put("ZUID",ZUID);
        data.put("ZOID",ZOID);
        data.put("FULL_NAME", fullName);
        data.put("DISPLAY_NAME", displayName);
        data.put("COUNTRY", country);
        data.put("LANGUAGE", language);
        data.put("TIMEZONE", timezone);
        data.put("PASSWORD", password);
        data.put("SALT",salt);
        data.put("IP_ADDRESS",ipAddress);
        data.put("REFERRER",referer);
        initialize(data);
    }
    
    /**
     * super(map) stores the map, and initialize then reads it into the typed fields.
     */
    public User(Map<String, Object> map) {
        super(map);
        initialize(map);
    }
    
    /**
     * Reads each known key into its field. A missing key leaves a null String, whatever getLong or
     * getInteger return for null, or the stated default.
     */
    @Override
    public void initialize(Map<String, Object> map) {
        
        // Writes into the caller's map, so ALLOWED_IPS is overwritten with an empty string before
        // super.initialize sees it.
        map.put("ALLOWED_IPS", "");
        
        super.initialize(map);
        
        //General
        this.zuidStr = String.valueOf(map.get("ZUID"));
        // String.valueOf turns a missing ZOID into the text "null", not a Java null.
        this.zoidStr = String.valueOf(map.get("ZOID"));
        this.ZUID = getLong(map.get("ZUID"));
        this.ZOID = getLong(map.get("ZOID"));
        this.parentZaid = (String)((map.get("PARENT_ZAID") == null) ? this.parentZaid : map.get("PARENT_ZAID"));
        this.zaid = (String) map.get("ZAID");
        this.firstName = (String) map.get("FIRST_NAME");
        this.lastName = (String) map.get("LAST_NAME");
        // An empty or missing FIRST_NAME falls back to FULL_NAME. This is how the 11-argument
        // constructor's fullName becomes the first name.
        firstName = (firstName != null && !firstName.isEmpty()?firstName:(String) map.get("FULL_NAME"));
        this.userStatus = getInteger(map.get("USER_STATUS"));
        this.userRole = getInteger(map.get("USER_ROLE"));
        this.displayName = (String)map.get("DISPLAY_NAME");
        this.gender = getInteger(map.get("GENDER"));
        this.IDP =getInteger(map, "IDP",0);
        // Sets country, language, timezone and languageVariant from one pipe-separated value, and
        // does nothing if LOCALE_INFO is absent.
        updateLocaleInfo((String)map.get("LOCALE_INFO"));
        
        this.skypeId = (String)map.get("SKYPE_ID");
        this.mobile = (String)map.get("MOBILE");
        this.referer = (String)map.get("REFERRER");
        this.ipAddress = (String)map.get("IP_ADDRESS");
        this.registeredTime = getLong(map.get("REGISTERED_TIME"));
        // address and workAddress are always new objects here, even when the map has no ADDRESS or
        // WORK_ADDRESS text. The lazy getters replace them only when a fetch returns non-null.
        this.address = new Address((String)map.get("ADDRESS"));
        this.workAddress = new OrgLocation(ZOID,(String)map.get("WORK_ADDRESS"));
        
        // The list stored under the UserEmail class name takes priority over the EMAILS key.
        // Phones use the same rule.
        this.emails = (List) map.get("com.adventnet.iam.UserEmail");
        this.emails = emails==null?(List) map.get("EMAILS"):emails;
        
        this.phones = (List) map.get("com.adventnet.iam.UserPhone");
        this.phones = phones==null?(List) map.get("PHONES"):phones;
        
        // An empty or missing PROPERTIES value gives null here, which lets getProperties fetch
        // properties later.
        this.properties = convertToProperties((String)map.get("PROPERTIES"));
        this.lastModifiedTime = getLong(map,"LAST_MODIFIED_TIME",lastModifiedTime);
        this.isCaptchEntered = getBooleanValue(map,"CAPTCHA_ENTERED_STATUS",false);
        this.userRealStatus = getInteger(map,"USER_REAL_STATUS",userRealStatus);
        this.dateOfBirth = getLong(map,"DATE_OF_BIRTH",dateOfBirth);
        this.dateOfJoining = getLong(map,"DOJ",dateOfJoining);
        
        // Setting the field here does not set isExpiryTimeLoaded, so getUserExpiryTimeInMillis may
        // still replace it with a fetched value.
        this.expiryTime = getLong(map,"EXPIRY_TIME",-1);
        this.isClonedUser =  getBooleanValue(map,"IS_CLONED_USER",false);
    }
    /**
     * Flattens the user into string properties, writing several keys twice under older aliases.
     * Optional fields are written only when non-null.
     */
    public Properties toV1Properties(){
        Properties props = new Properties();
        props.setProperty("ZOID",""+getZOID());
        props.setProperty("ZUID",""+getZUID());
        props.setProperty("USER_STATUS",""+getUserStatus());
        // Properties rejects null values with NullPointerException, and the login name, primary
        // email and names are passed here without a null check. These values must be present
        // before this is called.
        props.setProperty("LOGIN_NAME", getLoginName());
        props.setProperty("EMAILID", getPrimaryEmail());
        props.setProperty("EMAILIDS", getEmailIds());
        props.setProperty("EMAIL_ID", getPrimaryEmail());
        props.setProperty("LOGINNAME", getLoginName());
        props.setProperty("LOGINID", getLoginName());
        props.setProperty("LOGIN_ID", getLoginName());
        props.setProperty("FULL_NAME", getFullName());
        props.setProperty("FIRST_NAME", getFirstName());
        props.setProperty("LAST_NAME", getLastName());
        props.setProperty("DISPLAY_NAME",getDisplayName());
        if(ipAddress!=null)
        {
            props.setProperty("IP_ADDRESS", ipAddress);
        }
        props.setProperty("IDP", ""+IDP);
        props.setProperty("USER_ROLE", userRole+"");
        // For example, gender 1 gives "M", 0 gives "F", and 2 or -1 give "N".
        props.setProperty("GENDER",gender==1?"M":(gender==0?"F":"N"));
        props.setProperty("USER_REAL_STATUS",""+userRealStatus);//NO I18N
        
        if(country!=null)
        {
            props.setProperty("COUNTRY",country);
        }
        if(language!=null)
        {
            props.setProperty("LANGUAGE",language);
        }
        if(timezone!=null)
        {
            props.setProperty("TIMEZONE",timezone);
        }
        
        props.setProperty("JOIN_TIME",""+registeredTime);
        
        if(skypeId!=null)
        {
            props.setProperty("SKYPE_ID",skypeId);
        }
        if(mobile!=null)
        {
            props.setProperty("MOBILE",mobile);
        }
        if(address!=null)
        {
            props.setProperty("ADDRESS",address.toString());
        }
        if(workAddress!=null)
        {
            props.setProperty("WORK_ADDRESS",workAddress.toString());
        }
        if(referer!=null)
        {
            props.setProperty("REFERER",referer);
        }
        
        return props;
    }
    
    /**
     * Returns -1 for null or an empty string. Non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getLong(String lg)
    {
        return lg!=null && !lg.equals("")?Long.parseLong(lg):-1;
    }
    
    /**
     * Joins first and last name through getUserFullName. Because getFirstName can fill in a name
     * from the email, this is never null.
     */
    @Deprecated
    public String getFullName()
    {
        return getUserFullName(getFirstName(), getLastName());
    }
    public String getFirstName()
    {
        if(this.firstName == null || this.firstName.trim().equals(""))
        {
            if(IAMUtil.isValid(this.getPrimaryEmail()))
            {
                if(this.getPrimaryEmail().indexOf('@') != -1)
                {
                    this.firstName = this.getPrimaryEmail().substring(0,this.getPrimaryEmail().indexOf('@'));
                }
                else
                {
                    this.firstName = this.getPrimaryEmail();
                }
            }
            else
            {
                this.firstName = "";
            }
        }
        return firstName;
    }
    
    public String getLastName()
    {
        return this.lastName;
    }
    
    @Deprecated
    public void setFullName(String fullName)
    {
        setFirstName(fullName);
    }
    
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }
    
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }
    
    /**
     * Falls back to getFullName when the display name is blank, and caches the result so later
     * calls skip the fallback.
     */
    public String getDisplayName() {
        if(this.displayName == null || this.displayName.trim().equals(""))
        {
            this.displayName = this.getFullName();
        }
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getSkypeId()
    {
        return skypeId;
    }
    public void setSkypeId(String skypeId)
    {
        this.skypeId = skypeId;
    }
    public int getGender() {
        return gender;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public String getLanguage() {
        return language;
    }
    
    /**
     * Appends "_" and the variant only when the variant is valid. For example, "en" and "US" give
     * "en_US".
     */
    public String getLanguageWithVariant() {
        return language + (IAMUtil.isValid(getLanguageVariant()) ? ("_"+getLanguageVariant()) : "");
    }
    
    /**
     * Uses language plus variant when both are valid, language alone when only it is valid, and
     * "en" otherwise.
     */
    public java.util.Locale getUserLocale() {
        return IAMUtil.isValid(getLanguage()) ? IAMUtil.isValid(getLanguageVariant()) ? new java.util.Locale(getLanguage(), getLanguageVariant()) : new java.util.Locale(getLanguage()) : new java.util.Locale("en");
    }
    public String getLanguageVariant() {
        return languageVariant;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }
    public String getTimezone() {
        return timezone;
    }
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    
    /**
     * Returns 1, not -1, when no registration time was loaded.
     */
    public long getRegisteredTime() {
        if(registeredTime==-1 ){
            return 1;
        } else {
            return registeredTime;
        }
    }
    public void setRegisteredTime(long registeredTime) {
        this.registeredTime = registeredTime;
    }

    public String getReferer() {
        return referer;
    }
    public void setReferer(String referer) {
        this.referer = referer;
    }
    /**
     * Fetches only when the map had no ADDRESS text and no fetch was attempted before. setAddress
     * does not touch data, so a value set there can still be replaced by this first fetch.
     */
    public Address getAddress() {
        if((data.get("ADDRESS") == null) && !isAddressLoaded)
        {
            try {
                Address addr = IAMProxy._getIAMInstance().getUserAPI().getUserAddress(this.getZUID());
                if(addr != null){
                    address = addr;
                }
            } catch (IAMException ex) {//No I18N
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @User Address Lazy Loading : ",ex);
            }
            isAddressLoaded = true;
        }
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Always fetches once on first call, with no map check. A null result or an exception leaves
     * departmentGroup as it was.
     */
    public Group getDepartmentGroup()
    {
        if(!isDepartmentGroupLoaded)
        {
            try
            {
                Group group = IAMProxy._getIAMInstance().getUserAPI().getDepartment(Long.toString(this.getZUID()));
                if(group != null) {
                  departmentGroup = group;
                }
            }
            catch (IAMException ex) {//No I18N
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @DepartmentGroup Lazy Loading : ",ex);
            }
            isDepartmentGroupLoaded = true;
        }
        return departmentGroup;
    }

    /**
     * Unlike the other loaders, assigns the fetch result directly, so a null result is stored as
     * null.
     */
    public String getDesignationName()
    {
        if( !isDesignationNameLoaded )
        {
            try
            {
                designationName = IAMProxy._getIAMInstance().getUserAPI().getDesignationName(this.getZuid());
            }
            catch (IAMException ex)//No I18N
            {
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @isDesignationNameLoaded Lazy Loading : ",ex);
            }
            isDesignationNameLoaded = true;
        }
        return designationName;
    }

    /**
     * Same one-time pattern as getAddress, keyed on the WORK_ADDRESS map entry.
     */
    public OrgLocation getWorkAddress() {
        if((data.get("WORK_ADDRESS") == null) && !isWorkAddressLoaded)
        {
            try {
                OrgLocation addr = IAMProxy._getIAMInstance().getUserAPI().getUserWorkAddress(this.getZUID());
                if(addr != null){
                    workAddress= addr;
                }
            }catch (IAMException ex){//No I18N
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @User Work Address Lazy Loading : ",ex);
            }
            isWorkAddressLoaded = true;
        }
        return workAddress;
    }
    
    public void setWorkAddress(OrgLocation workAddress) {
        this.workAddress = workAddress;
    }

    /**
     * Parses "country|language|timezone|variant" by position. Fields past the end of a shorter
     * value keep their previous values, so "IN|en" sets only country and language.
     */
    public void updateLocaleInfo(String value)
    {
        if(value== null)
        {
            return;
        }
        // split drops trailing empty strings, so "a|b||" yields two parts and leaves timezone
        // untouched.
        String[] values = value.split("\\|");
        if(values.length > 0)
        {
            this.country = values[0];
        }
        if(values.length > 1)
        {
            this.language = values[1];
        }
        if(values.length > 2)
        {
            this.timezone = values[2];
        }
        if(values.length > 3)
        {
            this.languageVariant = values[3];
        }
    }

    /**
     * Produces the same layout that updateLocaleInfo reads, with the variant joined to the
     * language by "_" rather than as a fourth part.
     */
    public String getLocaleInfo()
    {
        return concat("|",getCountry(),getLanguageWithVariant(),getTimezone());//No I18N
    }

    @Deprecated
    public long getZOID()
    {
        return this.ZOID;
    }
    public String getZoid()
    {
        return this.zoidStr;
    }

    public String getParentZAID(){
        return parentZaid;
    }
    public String getZaid() {
        return zaid;
    }
    /**
     * Keeps the numeric and string forms of the id in step. initialize sets both from the map in
     * the same way.
     */
    public void setZOID(long ZOID)
    {
        this.ZOID=ZOID;
        this.zoidStr = String.valueOf(ZOID);
    }
    @Deprecated
    public long getZUID()
    {
        return ZUID;
    }
    public String getZuid()
    {
        return zuidStr;
    }
    public void setZUID(long ZUID)
    {
        this.ZUID=ZUID;
        this.zuidStr = String.valueOf(ZUID);
    }
    public int getUserStatus()
    {
        return this.userStatus;
    }
    public void setUserStatus(int userStatus)
    {
        this.userStatus=userStatus;
    }
    public int getUserRealStatus()
    {
        return userRealStatus;
    }
    public long getDateOfBirth(){
        return dateOfBirth;
    }
    public long getDateOfJoining(){
        return dateOfJoining;
    }
    public void setUserRealStatus(int userRealStatus)
    {
        this.userRealStatus=userRealStatus;
    }
   
    public int getUserRole()
    {
        return userRole;
    }
    /**
     * Also writes the role into data, unlike most setters, which change only the field.
     */
    public void setUserRole(int userRole){
        this.userRole=userRole;
        data.put("USER_ROLE", userRole);
    }
    
    public List<UserEmail> getEmails()
    {
        return emails;
    }

    /**
     * Cache for getEmailIds. Once non-empty, it is not rebuilt by setEmails or addEmail.
     */
    private String emailids="";

    /**
     * Joins all email ids with commas. For example, ids "a@x" and "b@y" give "a@x,b@y".
     */
    public String getEmailIds()
    {
        // An empty result is rebuilt on every call, so an empty or null list costs a loop each
        // time.
        if(emailids.length() == 0 && emails!=null){
            for(UserEmail ue:emails){
                emailids+=ue.getEmailId()+",";
            }
            // Removes the trailing comma left by the loop above.
            emailids = emailids.endsWith(",")?emailids.substring(0,emailids.length()-1):emailids;
        }
        return emailids;
    }
    
    /**
     * Updates both data and the field. The comma-joined cache in emailids is not cleared.
     */
    public void setEmails(List<UserEmail> emails)
    {
        data.put("EMAILS",emails);
        this.emails=emails;
    }
    /**
     * Counts only confirmed email-type entries that are not domain-username entries (those flagged
     * by isZohoEmail).
     */
    public boolean hasVerifiedEmail()
    {
        if(emails!=null){
            for(UserEmail ue:emails){
                if(ue.isEmailId() && !ue.isZohoEmail() && ue.isConfirmed())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True when some phone-number entry has a confirmed mobile login name.
     */
    public boolean hasVerifiedMobileScreenName(){
        if(emails!=null){
            for(UserEmail ue:emails){
                if(ue.isPhoneNumber() && ue.isMobileLoginNameConfirmed()){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * The loaded flag is set only on success, so after an IAMException the next call tries again.
     * Until then it returns false.
     */
    public boolean hasVerifiedMobile(){
        if(!isverifiedMobileLoaded){
            try {
                hasMobile = IAMProxy._getIAMInstance().getUserAPI().hasVerifiedMobile(String.valueOf(ZUID));
                isverifiedMobileLoaded = true;
            } catch (IAMException ex) {
                LOGGER.log(Level.WARNING,"@@@@USER: Exception while getting user mobile status: ",ex);
            }
        }
        return hasMobile;
        
    }
    
    /**
     * Exact, case-sensitive match on the id. getEmail lowercases its argument instead.
     */
    public boolean containsEmail(String emailId){
    	if (emails == null){
    		return false;
    	}
    	for(UserEmail ue : emails){
            if(ue.getEmailId().equals(emailId))
            {
                return true;
            }
        }
    	return false;
    }
    
    /**
     * Returns null for a null list but an empty list when nothing matches. Callers must handle
     * both.
     */
    public ArrayList<UserEmail> getConfirmedEmailIds()
    {
        if(emails!=null)
        {
            ArrayList<UserEmail> confirmedEmails = new ArrayList<UserEmail>(emails.size());
            for(UserEmail ue:emails){
                if(ue.isEmailId() && ue.isConfirmed())
                {
                    confirmedEmails.add(ue);
                }
            }
            return confirmedEmails;
        }
        return null;
    }
    
    public ArrayList<UserEmail> getUnConfirmedEmailIds()
    {
        if(emails!=null)
        {
            ArrayList<UserEmail> unconfirmedEmails = new ArrayList<UserEmail>(emails.size());
            for(UserEmail ue:emails){
                if(ue.isEmailId() && !ue.isConfirmed())
                {
                    unconfirmedEmails.add(ue);
                }
            }
            return unconfirmedEmails;
        }
        return null;
    }
    
    /**
     * Picks in order: the first primary entry, the first domain-username entry with
     * IAMProxy.getMailDomain() appended, the first phone number, then the first entry of any kind.
     */
    @Deprecated
    public String getPrimaryEmail()
    {
        if(emails==null)
        {
            return null;
        }
        for(UserEmail ue:emails){
            if(ue.isPrimary()){
                return ue.getEmailId();
            }
            
        }
        for(UserEmail ue:emails){
            if(ue.isZohoEmail())
            {
                return ue.getEmailId()+"@"+IAMProxy.getMailDomain();
            }
        }
        for(UserEmail ue:emails){
            if(ue.isPhoneNumber()){
                return ue.getEmailId();
            }
        }
        // An empty, non-null list reaches get(0) here, which throws IndexOutOfBoundsException.
        return emails.get(0).getEmailId();
    }
    
    /**
     * Gathers three candidates in one pass: the last domain username, a primary email, and a phone
     * number. Which one is returned depends on isOrgUser.
     */
    public String getDisplayId()
    {
        String pMail=null;
        String phone=null;
        String username=null;
        if(emails!=null){
            for(UserEmail ue:emails){
                // Domain-username entries are never considered as pMail or phone.
                if(ue.isZohoEmail())
                {
                    username = ue.getEmailId()+"@"+IAMProxy.getMailDomain();
                    continue;
                }
                // A primary entry overwrites any earlier non-primary pMail. For example, [other@x,
                // prim@x (primary)] gives prim@x.
                if(ue.isPrimary())
                {
                    pMail=ue.getEmailId();
                }
                else if(pMail==null)
                {
                    // Before any primary is seen, email-type entries go to pMail and other entries
                    // overwrite phone.
                    if(ue.isEmailId())
                    {
                        pMail = ue.getEmailId();
                    }
                    else 
                    {
                        phone = ue.getEmailId();
                    }
                }
           }
        }
        // Org users prefer the email, then the username, then the phone. Other users put the
        // username first. For example, [name (domain), me@x] gives me@x for an org user and the
        // domain form otherwise.
        if(isOrgUser())
        {
            return pMail!=null?pMail:(username!=null?username:phone);
        }
        else
        {
            return username!=null?username:(pMail!=null?pMail:phone);
        }
    }
    
    /**
     * Returns the first confirmed primary email at once. Without one, it returns the last
     * confirmed non-domain email in list order, or null.
     */
    public String getContactEmail(){
        String email = null;
        if(emails!=null){
            for(UserEmail ue:emails){
                if(ue.isEmailId() && !ue.isZohoEmail() && ue.isConfirmed())
                {
                    if(ue.isPrimary())
                    {
                        return ue.getEmailId();
                    }
                    else 
                    {
                        email = ue.getEmailId();
                    }
                }
            }
        }
        return email;
    }
    
    public String getVerifiedPrimaryEmail()
    {
        if(emails!=null){
            for(UserEmail ue:emails){
                if(ue.isEmailId() && ue.isConfirmed() && ue.isPrimary() )
                {
                    return ue.getEmailId();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first confirmed primary email at once. Otherwise it returns the first confirmed
     * non-primary one, unlike getContactEmail, which keeps the last.
     */
    public String getVerifiedEmail(){
        String ret=null;
        if(emails!=null){
            for(UserEmail ue:emails){
                if(ue.isEmailId() && ue.isConfirmed())
                {
                    if(ue.isPrimary())
                    {
                        return ue.getEmailId();
                    } 
                    else if(ret == null)
                    {
                        ret = ue.getEmailId();
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns the first phone-number entry, whether or not it is confirmed.
     */
    public UserEmail getMobileScreenName(){
        if(emails==null){
            return null;
        }
        UserEmail msn=null;
        for(UserEmail ue:emails){
            if(ue.isPhoneNumber()){
                msn = ue;
                break;
            }
        }
        return msn;
    }
    
    /**
     * Returns the first entry whose status is 0, and otherwise falls back to getPrimaryEmail.
     */
    public String getLoginName()
    {
        if(emails==null)
        {
            return null;
        }
        for(UserEmail ue:emails){
            if(ue.getStatus()==0){
                return ue.getEmailId();
            }
        }
        return getPrimaryEmail();
    }
    
    public String getZohoID(){
        if(emails==null){
            return null;
        }
        for(UserEmail ue:emails){
            if(ue.isZohoEmail()){
                return ue.getEmailId();
            }
        }
        return null;
    }

    public int getIDP() {
        return IDP;
    }
    
    /**
     * Both checks call getAccountType, which may fetch the org on the first call.
     */
    public boolean isCentralOrgUser()
    {
        return AccountsConstants.AccountType.CENTRALORG.name().equalsIgnoreCase(getAccountType());
    }
    
    public boolean isClientPortalUser()
    {
        return AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(getAccountType());
    }
    
    /**
     * A ZOID of -1, the default and the value when no ZOID was loaded, means a personal user.
     */
    public boolean isOrgUser()
    {
        return ZOID != -1;
    }
    
    /**
     * Checks role values only and does not check the org's account type.
     */
    public boolean isOrgAdmin()
    {
        return (userRole == ORG_ADMIN || userRole == SUPER_ADMIN);
    }
    
    public boolean isPartnerAdmin()
    {
        if(isPartnerAccount())
        {
            return isOrgAdmin();
        }
        return false;
    }
    
    public boolean isPartnerSuperAdmin()
    {
        if(isPartnerAccount())
        {
            return isOrgSuperAdmin();
        }
        return false;
    }
    
    /**
     * Depends only on whether PARENT_ZAID was loaded, not on the account type used by
     * isPartnerAccount.
     */
    public boolean isPartnerUser()
    {
        return parentZaid != null;
    }
    
    /**
     * Creates the list on first use. The emailids cache and the data map are not updated.
     */
    public void addEmail(UserEmail ue)
    {
       if( emails == null )
       {
           emails = new java.util.ArrayList<UserEmail>();
       }
       emails.add(ue);
    }
    
    /**
     * Temp users always count as confirmed. Otherwise a confirmed non-domain email or a confirmed
     * mobile login name is enough, and the remote mobile check runs only when neither is found.
     */
    public boolean isConfirmed()
    {
        if(isTempUser())
        {
            return true;
        }
        
        // With no email list, only the remote verified-mobile check decides.
        if(emails == null)
        {
            return hasVerifiedMobile();
        }
        for(UserEmail ue: emails){
            if(ue.isEmailId() && !ue.isZohoEmail() && ue.isConfirmed())
            {
                return true;
            }
            if(ue.isPhoneNumber() && ue.isMobileLoginNameConfirmed()){
                return true;
            }
        }
        
        boolean hasVerifiedMobile = hasVerifiedMobile();
        // As a last resort, a list holding only one domain-username entry counts as confirmed.
        return hasVerifiedMobile?hasVerifiedMobile: emails.size()==1 && emails.get(0).isZohoEmail();
    }
    
    public boolean isActive()
    {
        return userStatus == ACTIVE;
    }
    
    public boolean isExpired(){
    	return userStatus == EXPIRED;
    }
    
    public boolean isClosed()
    {
        return userStatus == CLOSED ;
    }
    
    public boolean isDCMigrated()
    {
        return userStatus == DCMIGRATED ;
    }
    
    public boolean isTempUser()
    {
        return userStatus == TEMP;
    }
    
    public boolean isUnapproved()
    {
        return userStatus == UNAPPROVED;
    }
    
    /**
     * Lowercases the argument before an exact match, so stored ids are expected in lowercase.
     */
    public UserEmail getEmail(String emailid) {
        if(emailid == null || emails == null) 
        {
            return null;
        }
        emailid = emailid.toLowerCase();
        for(UserEmail ue:emails)
        {
            if(ue.getEmailId().equals(emailid))
            {
                return ue;
            }
        }
        
        // A second pass tries the id extracted by IAMUtil.getUserNameFromBlockedEmail when the
        // exact id is not found.
        String temp = IAMUtil.getUserNameFromBlockedEmail(emailid);
        if(IAMUtil.isValid(temp))
        {
            for(UserEmail email: emails)
            {
                if(email.getEmailId().equals(temp) )
                {
                    return email;
                }
            }
        }
        return null;
    }
    
    /**
     * A non-null properties value from initialize skips the fetch. Otherwise the fetch runs once,
     * and an empty result leaves properties null.
     */
    public Properties getProperties() 
    {
        if((properties == null) && !isUserPropertiesLoaded)
        {
            try {
                List<AccountsProto.Account.User.Properties> userProperties = IAMProxy._getIAMInstance().getUserAPI().getUserProperties(this.getZUID());
                if(userProperties != null && userProperties.size() > 0) {
                    properties = new Properties();
                    for(AccountsProto.Account.User.Properties property : userProperties) {
                        properties.put(property.getPropName(),property.getPropValue());
                    }
                }
            } catch (IAMException ex) {//No I18N
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @User Properties Lazy Loading : ",ex);
            }
            // Set even after an exception, so a failed fetch is not retried and null is returned
            // from then on.
            isUserPropertiesLoaded = true;
        }
        return this.properties;
    }
    
    /**
     * Goes through getProperties so a lazy fetch can happen. Invalid keys return null without any
     * fetch.
     */
    public String getUserProperty(String userProperty) {
        if(!IAMUtil.isValid(userProperty)) {
            return null;
        }
        if(getProperties() == null) {
            return null;
        }
        return properties.getProperty(userProperty);
    }

    /**
     * Writes "name=value" pairs joined by ';' in no fixed order. Semicolons inside names and
     * values are stripped so they cannot break the split in convertToProperties.
     */
    public static String convertToText(Properties props)
    {
        String toreturn="";
        Enumeration keys = props.propertyNames();
        while(keys.hasMoreElements())
        {
            String name = (String)keys.nextElement();
            // The key held in USER_MIGRATED_FROM is never written out.
            if(name.equals("user_migrated_from"))
            {
                continue;
            }
            String value = props.getProperty(name);
            // '=' is not stripped, so a value "x=y" written here is read back by
            // convertToProperties as "x".
            toreturn = toreturn+name.replace(";","")+"="+value.replace(";","")+";";
        }
        return toreturn.endsWith(";")?toreturn.substring(0,toreturn.length()-1):toreturn;
    }
    /**
     * Inverse of convertToText. For example, "a=1;b" gives {a=1, b=""}, and null or "" gives null
     * rather than an empty Properties.
     */
    public static Properties convertToProperties(String text)
    {
        if(text==null || text.equals(""))
        {
            return null;
        }
        String props[] = text.split(";");
        Properties p = new Properties();
        for(String prop : props)
        {
            // Only the text between the first and second '=' is kept as the value.
            String pk[] = prop.split("=");
            p.setProperty(pk[0],pk.length>1?pk[1]:"");
        }
        return p;
    }
    
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    @Deprecated
    public String getMobile()
    {
        return getContactMobile();
    }
    
    /**
     * Falls back to a confirmed mobile screen name and caches it in mobile. An unconfirmed one is
     * ignored, and the result stays null.
     */
    public String getContactMobile()
    {
        if(mobile == null) {
            UserEmail msn = null;
            msn = getMobileScreenName();
            if(msn != null && msn.isMobileLoginNameConfirmed())
            {
                mobile = msn.getEmailId();
            }
        }
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public boolean isGroup()
    {
        return  userStatus == GROUP || userStatus == GROUP_CLOSED;
    }
    public boolean isActiveGroup()
    {
        return userStatus == GROUP;
    }

    public void setZaid(String zaid) {
        this.zaid = zaid;
        data.put("ZAID", this.zaid);
    }
    
    /**
     * True when a primary email exists that differs from the login name, such as when an entry
     * with status 0 is not the primary.
     */
    public boolean isLoginNameExists() {
        return getPrimaryEmail() != null && !getPrimaryEmail().equals(getLoginName());
    }
    
    /**
     * Fetches only when the map had no CAPTCHA_ENTERED_STATUS. On failure it keeps the default
     * false and marks the status loaded.
     */
    public boolean isCaptchaEntered() {
        if((data.get("CAPTCHA_ENTERED_STATUS") == null) && !isCaptchEnteredStatusLoaded) {
            try {
                isCaptchEntered = IAMProxy._getIAMInstance().getUserAPI().isCaptchaEnteredUser(this.getZUID());
            } catch (IAMException ex) {
                LOGGER.log(Level.SEVERE,"@@@@USERLAZYLOADING: Excpetion @User Captcha status Lazy Loading : ",ex);
            }
            isCaptchEnteredStatusLoaded = true;
        }
        return isCaptchEntered;
    }
    
    public void setUserPreference(UserPreference userPreference) {
        this.userPreference = userPreference;
    }
    
    /**
     * The flag is set only after a successful fetch, so an IAMException leads to a retry on the
     * next call. A preference set through setUserPreference skips the fetch.
     */
    public UserPreference getUserPreference() {
        if(userPreference == null && !isPreferenceInitiated) {
            try {
                this.setUserPreference(IAMProxy._getIAMInstance().getUserAPI().getUserPreference(this.getZUID()));
                isPreferenceInitiated = true;
                LOGGER.log(Level.FINE, "UserPreference returned from DB for the user {0}", this.getZUID());
            } catch (IAMException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        } else {
            LOGGER.log(Level.FINE, "UserPreference returned from current logged in user of ZUID {0}", this.getZUID());
        }
        return userPreference;
    }
    
    /**
     * Compares the lowercased account type against the configured PARTNER_ACCOUNT_TYPES list.
     */
    public boolean isPartnerAccount() {
        return getAccountType() != null && AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(getAccountType().toLowerCase(),false);
    }
    
    /**
     * Cached after the first call, so this never returns null.
     */
    private String getAccountType() {
        if(accountType == null) {
            try {
                // Users with no org skip the fetch and end up PERSONAL below.
                if(ZOID != -1) {
                    Org org = IAMProxy._getIAMInstance().getOrgAPI().getOrg(ZOID);
                    if(org != null) 
                    {
                        accountType = org.getAccountType();
                    }
                }
            } catch (IAMException ex) {
                LOGGER.log(Level.WARNING, "Unable get Account type of ZUID " +getZUID(), ex);
                 // A failed org lookup is treated as ORG, not PERSONAL.
                 accountType = AccountsConstants.AccountType.ORG.name();
            }   
            // Covers a missing org, an org with no account type, and users without a ZOID.
            if(accountType == null) {
                accountType =  AccountsConstants.AccountType.PERSONAL.name();
            }
        }
        return accountType;
    }
    public boolean isOrgSuperAdmin()
    {
        return (userRole == SUPER_ADMIN);
    }

    /**
     * For example, ("First","Last") gives "First Last", (null,"Last") gives "Last", and two
     * invalid names give "".
     */
    public static String getUserFullName(String first_name, String last_name)  {
        if(IAMUtil.isValid(first_name)) {
            StringBuilder retStr = new StringBuilder(first_name);
            if(IAMUtil.isValid(last_name)) {
                retStr.append(' ').append(last_name);
            }
            return retStr.toString();
        } else if (IAMUtil.isValid(last_name)) {
            return last_name;
        }
        return "";
    }

    /**
     * True if any entry is a phone number, confirmed or not.
     */
    public boolean isPhoneNumberSignup() {
        boolean isPhoneNumberSignup = false;
        List<UserEmail> userEmail = this.getEmails();
        if(userEmail != null)
        {
            for(UserEmail um : userEmail)
            {
                if(um.isPhoneNumber()) 
                {
                    isPhoneNumberSignup = true;
                    break;
                }  
            }
        }
        return isPhoneNumberSignup;
    }
    
    /**
     * When the configuration flag is not "true", no fetch happens and the value from EXPIRY_TIME
     * or setExpiryTime is returned.
     */
    public Long getUserExpiryTimeInMillis()
    {
        if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("userexpiry.lazyload.enabled","true")) && !isExpiryTimeLoaded)//No I18N
        {
            try {
                expiryTime = IAMProxy._getIAMInstance().getUserAPI().getUserExpiryTimeInMillis(zuidStr);
                // Set only on success, so a failed fetch is tried again on the next call.
                isExpiryTimeLoaded = true;
            } catch (IAMException ex) {
                LOGGER.log(Level.WARNING,"@@@@USER: Exception while getting user expiry time: ",ex);
            }
        }
        return expiryTime;
    }
    
    /**
     * Marked initialized even after an exception, so a failed load keeps customFields null for the
     * life of this object.
     */
    public VOMap<String> getCustomFields(){
        if(!isCustomFieldsInitialized)
        {
            try {
                customFields = IAMProxy._getIAMInstance().getUserAPI().getCustomFields(String.valueOf(ZUID));
            } catch (IAMException ex) { //No i18n
                LOGGER.log(Level.SEVERE, "@@@@Exception while loading @Custom Fields  : " + this.getZUID(), ex);
            }
            isCustomFieldsInitialized = true;
        }
        return customFields;
    }
    
    /**
     * Fetches user info once, catching any Exception. If the fetch fails, it returns null from
     * then on.
     */
    public String getState(){
        
        if(!isUserInfoInited)
        {
            try {
                userInfo = IAMProxy._getIAMInstance().getUserAPI()._getUserInfo(zuidStr);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "@@@@Exception while fetching @state" , ex);
            }
            isUserInfoInited = true;
        }
        return userInfo != null?userInfo.getState():null;
    }
    
    public boolean isUserPreferenceInited() {
        return this.isPreferenceInitiated;
    }
    
    /**
     * Setting isExpiryTimeLoaded stops getUserExpiryTimeInMillis from replacing this value with a
     * fetched one.
     */
    public void setExpiryTime(long expiryTime)
    {
        this.data.put("EXPIRY_TIME", expiryTime);
        this.expiryTime = expiryTime;
        this.isExpiryTimeLoaded = true;
        
    }
    
    public boolean isClonedUser(){
        return this.isClonedUser;
    }
}
