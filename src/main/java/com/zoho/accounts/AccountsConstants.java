/*
 * Gathers the accounts service's shared constants into one interface. It holds plain strings and
 * numbers, values read from system properties, holder classes of int or String codes, and enums
 * that pair each constant with the code stored in a database, header, cookie or configuration key.
 * Most enums keep a stored value and a static lookup that scans values() in declaration order, so
 * the first constant with a matching code wins; an unknown code yields null or a fixed fallback,
 * depending on the enum. The Unified* enums and GroupMemberStatus instead fill a static map once,
 * right after their constants exist, and answer lookups from that map. A few methods read runtime
 * settings through AccountsConfiguration, so MFA availability, the idle-day minimum and which
 * federated primary modes are listed can change without editing these tables.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * <p>
 * <code>AccountsConstants</code> is an interface with static constants.
 *
 */
public interface AccountsConstants
{
    /**
     * Holds the same service name that OrgType.ACCOUNTS carries, so
     * getAppAccountOrgType(ACCOUNTS_SERVICE_NAME) resolves to that app-account constant.
     */
    String ACCOUNTS_SERVICE_NAME = "AaaServer";

    String CONTACTS_SERVICE_NAME = "ZohoContacts";

    String ACCOUNTS_MODULE_NAME = "Accounts";

    String SYSTEM_SPACE = "system";
    /**
     * Interface fields are implicitly static final, so the personal.group.space system property is
     * read once, when the interface is initialized. Setting it later has no effect, and the
     * literal default applies when the property is absent.
     */
    String PERSONAL_GROUP_SPACE = System.getProperty("personal.group.space", "personalgroup");

    /**
     * Like PERSONAL_GROUP_SPACE, this is fixed at interface initialization from the
     * default.auth.domain property, with a literal fallback.
     */
    String DEFAULT_AUTH_DOMAIN_NAME = System.getProperty("default.auth.domain", "default");

    String ZOHO_AUTH_TYPE = "ZOHO";

    String PORTAL_AUTH_TYPE = "PORTAL";

    /*IAM ADMIN*/
    String IAMADMIN = "IAMAdmininistrator";

    String REFERENCE_ACCOUNT = "referenceaccount";

    String REFERENCE_ZAAID = "referencezaaid";

    /**
     * Fixed at interface initialization from closed.account.space; a later change to that property
     * is not seen.
     */
    String CLOSED_ACCOUNT = System.getProperty("closed.account.space", "closedaccount");

    String REST_CONTEXT = "accounts";

    /**
     * Built by concatenation when the interface is initialized, giving "accounts/resource";
     * changing REST_CONTEXT changes both values.
     */
    String ACCOUNTS_SLASH_RESOURCE_CONTEXT = REST_CONTEXT + "/resource";

    String MD5 = "md5";

    String CLIENT_SPACE = "client";

    String REBRAND_APP_ACCOUNT = "rebrand";

    /**
     * Evaluates to 86,400,000. The product 24 * 60 * 60 = 86,400 is computed in int, and the L on
     * the last factor makes the final multiplication long; both steps stay well within range.
     */
    long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Evaluates to 60,000 milliseconds, computed in long because of the L suffix.
     */
    long ONE_MINUTE_IN_MILLIS = 60 * 1000L;

    String NO_SUCH_USER = "NO_SUCH_USER";

    String IPINFO_REQUESTTYPE = "json";

    String IPINFO_REQUESTPARAM = "4095";

    int ORG_TYPE = 34;

    String IAM_SECRET_KEYLABEL = "iamsecret";

    String TRANSMAIL_DOMAIN_SELECTOR_VALUE = "domain_selector";
    
    String STATELESS_AUTH_COOKIE_NAME = "stateless_auth";

    String SHA_1 = "sha-1";

    String SHA_256 = "sha-256";
    
    String Z_USERAGENT = "Z-UserAgent";
    
    String Z_SIGNED_REMOTE_USER_IP = "Z-SIGNED_REMOTE_USER_IP";
    
    String SIGN_OUT_ATTRIBUTE = "signout_type";
    
    String EXCLUDE_ACCOUNT_AUDIT_ATTRIBUTE = "exclude.account.audit";

    String SEND_DATA_TO_ARM_ONLY_ATTRIBUTE = "arm.only.exclude.sql";

    String MDMTOKENHEADER = "X-MDM-Token";

    /**
     * Neither prefix starts with the other ("mdmtoken-" continues with a letter where "mdm-" has
     * its hyphen). A startsWith test on either one therefore tells the two encodings apart,
     * whichever is checked first.
     */
    String MDMTOKEN_GCM_ENCRYPTION_PREFIX = "mdmtoken-"; //No I18N

    String MDMTOKEN_AES_ENCRYPTION_PREFIX = "mdm-"; //No I18N
    
    String SAML_AUTHDOMAIN = "saml";
    
    String CLIENTCREATEZAID = "client-create-zaid";
    
    String PROXY_THREAD_LOCAL_STORE = "PROXYTHREADLOCALSTORE";
    
    String LAST_WEB_ACCESSED_TIME = "last_web_accessed_time";
    
    String MAIL_CLIENT_PERMANENT_BLOCK = "mc_block";

    String UNIFIED_GROUP_DEFAULT_REALM_NAME = "DEFAULTREALM";
    
    String UNIFIED_GROUP_MANUAL_MEMBERS_REALM_NAME = "MANUAL_MEMBERS_REALM";
    
    String UNIFIED_GROUP_DEPT_ID_PROPERTY = "DEPTID";
    
    String USER_COUNTRY = "user_country";

    String UNIFIED_GROUP_CREATION_ORG_POLICY = "GROUP_CREATION_ORG_POLICY";

    String AT_SIGN = "@";

    /**
     * Maps each constant to the charset name passed to its constructor; getValue returns that
     * name, and name() returns the Java identifier.
     */
    public static enum CharacterEncoding
    {
        UTF_8("UTF-8"), ISO_2022_JP("ISO-2022-JP");

        /**
         * The UTF-8 initializer runs before the constructor body, which then overwrites it, so
         * each constant ends up holding its own argument.
         */
        private String encoding = "UTF-8"; //No I18N

        private CharacterEncoding(String encoding)
        {
            this.encoding = encoding;
        }

        public String getValue()
        {
            return encoding;
        }
    }
    
    /**
     * Names of request headers as they appear on the wire; getValue gives the header text, while
     * name() gives the Java constant.
     */
    enum Header
    {
        TOKEN_TYPE("X-Token-Type"), GROUP_SERVICEORG_MIGRATION_MODE("X-Group-Service-Migration-Mode"), CLOSE_ACCOUNT_MIGRATION_MODE("X-Close-Account-Migration-Mode"), SERVICE_MIGRATION_MODE("X-Service-Migration-Mode"), MIGRATION_MODE("X-Migration-Mode");

        private String stringValue = null;

        private Header(String value)
        {
            this.stringValue = value;
        }

        public String getValue()
        {
            return stringValue;
        }
    }

    /**
     * <p>
     * Contains names of different screens used in accounts.
     * </p>
     * 
     *
     */
    public static enum Screen
    {
        /**
         * Each screen keeps the identifier string passed to its constructor, and getScreenName
         * returns it. The enum offers no lookup from an identifier back to a constant.
         */
        SIGNUP("za_signup"),
        SIGNUPNEW("za_signup_new"),
        SIGNUPNEW_RO("za_signup_new_ro"),
        SIGNUPSTATIC("za_signup_new_static"),
        SIGNUP_MOBILE("za_signup_mobile"),        
        CLIENTSIGNUP("client_signup"),
        SIGNUP_MOBILE_NEW("za_signup_mobile_new"),
        INVITATION_SIGNUP("za_invitation_signup"),
        SIGNIN_STATIC("za_signin_static"),
        SIGNIN("za_signin"),
        SIGNIN_MOBILE("za_signin_mobile"),
        ACCEPT_ACCOUNT_INVITATION("za_accept_account_invitation"),
        SORG_SIGNUP_INVITATION("za_sorg_invitation_signup"),
        ADD_PASSWORD("za_add_password"),
        RESET_PASSWORD("za_reset_password"),
        ACCEPT_ACCOUNT_INVITATION_EXISTING("za_accept_account_invitation_existing"),
        ACCEPT_ACCOUNT_MERGE_INVITATION("za_accept_account_merge_invitation"),
        ACCOUNT_CONFIRMATION("za_confirm"),
        CLIENT_ACCOUNT_CONFIRMATION("za_client_confirm"),
        TFAVERIFY("za_tfa_verify"),
        FORGOT_PASSWORD("za_forgotpwd"),
        SIGNINNEW("signin"),
        RECOVERYNEW("AccountRecovery"),
        RESETIP("ResetIP");

        private final String screenName;

        private Screen(String value)
        {
            screenName = value;
        }

        public String getScreenName()
        {
            return screenName;
        }
    }
    
    
    /**
     * Holds, for each database dialect, the operator text kept as its regexOperator; callers pick
     * the constant for the database in use and read getRegexOperator.
     */
    public static enum DbOperator
    {
        POSTGRES("~"),
        MYSQL("RLIKE"),
        MSSQL("LIKE");
        
        private String regexOperator;
        
        private DbOperator(String regexOperator) 
        {
        	this.regexOperator = regexOperator;
        }

		public String getRegexOperator() 
		{
			return regexOperator;
		}
    }

    /**
     * <p>
     * Constants for Role in appAccountMember tab row are defined here
     * </p>
     *
     *
     */
    class Role
    {


        public static final String USER = "User";

        public static final String ADMIN = "Admin";

        public static final String SUPER_ADMIN = "SuperAdmin";

    }

    /**
     * Status codes 0, 1 and 2. AppAccountMemberStatus and AccountMemberStatusQuery use the same
     * numbers for the same words.
     */
    class AppAccountStatus
    {


        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int CLOSED = 2;


    }

    class AppAccountMemberStatus
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int CLOSED = 2;
    }

    /**
     * Adds two negative selectors, ALL (-1) and EXCEPT_CLOSED (-2), beside the stored status
     * codes. Because they are negative, they cannot collide with the stored codes 0, 1 and 2
     * listed here.
     */
    class AccountMemberStatusQuery
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int CLOSED = 2;

        public static final int ALL = -1;

        public static final int EXCEPT_CLOSED = -2;
    }


    /**
     * UserType is a non-static inner class, but its fields are compile-time constants, so they are
     * read as AppAccountMember.UserType.ALL without any instance; ALL (0) sits beside ORG (1) and
     * EXTERNAL (2).
     */
    class AppAccountMember {
        public class UserType {
            public static final int ALL = 0;
    
            public static final int ORG = 1;
    
            public static final int EXTERNAL = 2;
        }
    }
    
    /**
     * Pairs each policy name with a regular expression for its allowed values. The base matches
     * lowercases the candidate and requires a full-string match, so "TRUE" passes true|false, and
     * for ENFORCE_IP_RESTRICTION "2" passes while "4" fails.
     */
    enum AuthDomainPolicy
    {
        ENABLE_MAIL_CLIENT_IP_RESTRICTION("ENABLE_MAIL_CLIENT_IP_RESTRICTION", "true|false"), //No I18N
        IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE("IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE", "true|false"), //No I18N
        ENFORCE_IP_RESTRICTION("ENFORCE_IP_RESTRICTION", "1|2|3"), //No I18N
        SUSPICIOUS_ALERT_TO_ORG_ADMIN("SUSPICIOUS_ALERT_TO_ORG_ADMIN", "true|false"), //No I18N
        /**
         * [0-9]* sets no upper bound: "0" and "999" both match the pattern.
         */
        MAX_SESSION_ALLOWED("MAX_SESSION_ALLOWED", "[0-9]*"), //No I18N
        TICKET_IDLE_TIME_IN_MIN("TICKET_IDLE_TIME_IN_MIN", "[0-9]*"), //No I18N
        SESSION_VALIDITY_IN_DAYS("SESSION_VALIDITY_IN_DAYS", "[0-9]*"), //No I18N
        SESSION_VALIDITY_IN_HOURS("SESSION_VALIDITY_IN_HOURS", "[0-9]*"), //No I18N
        RESTRICT_OAUTH_APPS("RESTRICT_OAUTH_APPS", "true|false"), //No I18N
        ADD_MOBILE_SCREENNAME("ADD_MOBILE_SCREENNAME", "true|false"), //No I18N
        TRUSTED_DEVICE_ACCESS("TRUSTED_DEVICE_ACCESS", "0|1|2|3"), //No I18N
        DISPLAY_CUSTOM_TOS("DISPLAY_CUSTOM_TOS", "true|false"), //No I18N
        /**
         * Overrides matches to add a lower bound from AccountsConfiguration.MIN_IDLE_DAYS_ALLOWED.
         * Unlike the base method it never returns false: a value that fails either the digit
         * pattern or the minimum throws IAMException with code O136. Callers must therefore expect
         * an exception rather than a false result.
         */
        IDLE_DAYS_ALLOWED("IDLE_DAYS_ALLOWED", "[0-9]*") {
            @Override
            public boolean matches(String value) throws IAMException
            {
                // The && runs super.matches first, so IAMUtil.getInt is reached only for values
                // that already passed the validity check and the digit pattern.
                if (super.matches(value) && IAMUtil.getInt(value)>=AccountsConfiguration.MIN_IDLE_DAYS_ALLOWED.toIntValue()) {
                    return true;
                }
                throw new IAMException(IAMException.IAMErrorCode.O136, "Invalid policy value : " +value); //No I18N
            }
        },
        /**
         * The name stored for this policy is the short "ARM", not the constant name.
         * getAuthDomainPolicy("ARM") finds it, while
         * getAuthDomainPolicy("ADD_RECOVERY_MOBILENUMBER") returns null.
         */
        ADD_RECOVERY_MOBILENUMBER("ARM", "true|false"),
        /**
         * Accepts one or more comma-separated digit groups with no spaces: "1,2,17" passes, while
         * "1, 2" and "1," fail. An empty string fails because + needs at least one digit.
         */
        ALLOWED_PRIMARY_SIGNIN_MODES("APSM", "[0-9]+(,[0-9]+)*"); //No I18N
        
        private String authDomainPolicy;
        private String pattern;

        private AuthDomainPolicy(String authDomainPolicy, String pattern)
        {
            this.authDomainPolicy = authDomainPolicy;
            this.pattern = pattern;
        }

        public String getPolicyName()
        {
            return authDomainPolicy;
        }

        /**
         * The && short-circuits, so toLowerCase and the regex run only when IAMUtil.isValid
         * accepts the value.
         */
        public boolean matches(String value) throws IAMException{
            return IAMUtil.isValid(value) && value.toLowerCase().matches(pattern);
        }
        
        /**
         * Compares the name exactly and case-sensitively with getPolicyName, in declaration order.
         * A name IAMUtil.isValid rejects, or one with no match, returns null rather than throwing.
         */
        public static AuthDomainPolicy getAuthDomainPolicy(String policyName) throws IAMException {
            if (IAMUtil.isValid(policyName)) {
                AuthDomainPolicy[] policies = AuthDomainPolicy.values();
                for (AuthDomainPolicy authDomainPolicy : policies) {
                    if (policyName.equals(authDomainPolicy.getPolicyName())) {
                        return authDomainPolicy;
                    }
                }
            }
            return null;
        }
    }

    @Deprecated
    class ZIDType
    {
        public static final String ACCOUNT = "account";
        public static final String USER = "user";
        public static final String GROUP = "group";
        public static final String ZSOID = "SOID";
        public static final String APPACCOUNT = "appaccount";
        public static final String SERVICEORG = "sorg";
        public static final String DOMAIN = "domain";
        public static final String ORG = "org";
    }
    
    public static enum ZidTypes
    {
        NONE(0,""), USER(1, "user"), GROUP(2, "group");

        private int    type  = -1;
        private String value = null;

        private ZidTypes(int type, String value)
        {
            this.type = type;
            this.value = value;
        }

        public int getType()
        {
            return type;
        }
        
        public String getValue() 
        {
            return value;
        }
        
        /**
         * Zero and negative types go straight to NONE, and a positive type with no constant also
         * falls back to NONE, so the method never returns null: getZidType(2) is GROUP and
         * getZidType(9) is NONE.
         */
        public static ZidTypes getZidType(int type)
        {
            if(type>0)
            {
                for(ZidTypes zidType : ZidTypes.values())
                {
                    if(zidType.getType() == type)
                    {
                        return zidType;
                    }
                }
            }
            
            return ZidTypes.NONE;
        }

    }

    class InvitationStatus
    {
        public static final int PENDING = 0;

        public static final int ACCEPT = 1;

        public static final int REJECT = 2;

        public static final int MERGE_PENDING = 3;

        public static final int INACTIVE = 4;
    }

    class AppAccountInvitationStatus
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int ACCEPT = 2;
    }

    class ServiceOrgInvitationStatus
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;
    }

    class GroupInvitationStatus
    {
        public static final int PENDING = 0;

        public static final int ACCEPT = 1;

        public static final int REJECT = 2;

    }

    class GroupMemberType
    {

        public static final int MEMBER = 1;

        public static final int SUB_GROUP = 2;

    }
    
    public static enum DigestType
    {
        ACCOUNT_CONFIRMATION("AC"),
        ACCOUNT_INVITATION("AI"),
        ORG_INVITATION("OI"),
        RESET_PASSWORD("RP"),
        GROUP_INVITATION("GI"),
        SERVICE_INVITATION("SI"),
        OPENID("OP"),
        ADD_TRUSTED_DEVICES("AD"),
        CROSS_ORG_OAUTH_INVITATION("CO"),
        CROSS_USER_OAUTH_INVITATION("CUO"),
        DOMAIN_VERIFICATION("DV"),
        RESET_IP("RIP"),
        DOMAIN_VERIFICATION_RESET_IP("DVRIP"),
        MAGIC_LINK("ML");

        private final String digestPrefix;
        
        private DigestType(String digestPrefix)
        {
            this.digestPrefix = digestPrefix;
        }

        /**
         * Appends a hyphen to the short code, so RESET_PASSWORD yields "RP-" and
         * DOMAIN_VERIFICATION_RESET_IP yields "DVRIP-". With the hyphen, "DV-" is not a prefix of
         * "DVRIP-", whereas the bare "DV" would prefix "DVRIP".
         */
        public String getDigestPrefix()
        {
            return digestPrefix+"-";
        }

        /**
         * Returns the constant name, e.g. "RESET_PASSWORD", not the short prefix, so renaming a
         * constant changes the stored value.
         */
        public String dbValue()
        {
            return name();
        }
    }
    
    public static enum DigestParams
    {
         EMAIL_ID,COUNTRY_CODE,ZAAID,ZAID,ZUID,ZOID,ZGID,ZSOID,ROLE,INVITATION_IDP,TEMPLATE_PARAM,APP_NAME,FULL_NAME,ZA_USER_ROLE,ACCEPT_CALLBACK_URL,REJECT_CALLBACK_URL,FIRST_NAME,LAST_NAME,DISPLAY_NAME,ACCOUNT_NAME,APPACCONT_INV_ID,IS_ACCOUNT_MEMBER,IS_ORG_MERGE,OAUTH_CLIENT_ZID,LOCATION,USER_AGENT,TOKEN,ADDRESS,GROUPS,USER_EXTENDED_INFO,USER_INFO,DEPARTMENT,USER_LOCATION,CUSTOM_FIELDS,INACTIVE_TOKEN_VALIDATION,ORG_TYPE,USE_APPSERVICE_LOGO,LANGUAGE,TIMEZONE,IP_ADDRESS,REFERRER,ADD_TO_ORG;
        /**
         * Stored form is the constant name itself, so renaming a parameter changes the value
         * written and looked up.
         */
        public String dbValue()
        {
            return name();
        }
    }
    
    enum Operation
    {
        RESEND_CONFIRMATION,SEND_RESET_PASSWORD_MAIL,INVITATION_CUM_REST_PASSWORD_LINK,INVITATION_CUM_REGISTER,INVITE_USER_ZOHO,CONFIRM_REQUESTED_USER,AGENT_API_ALERT,LOGS_REPORT;
        
        /**
         * Returns name(), so the operation string equals the Java identifier, e.g. "LOGS_REPORT".
         */
        public String getOperation()
        {
            return name();
        }
    }

    enum GroupType
    {
        IAM(0),
        DEPARTMENT(1),
        EXTERNAL(2),
        ADHOC(3),
        /**
         * PULSE_ORG's 12341 lies far outside the 0-3 range of the others. Lookups compare the
         * stored number rather than the ordinal, so the gap is harmless.
         */
        PULSE_ORG(12341);

        private final int type;

        GroupType(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }

        /**
         * Unlike valueOf(int, true), this overload never returns null: an unknown code such as 5
         * yields IAM.
         */
        public static GroupType valueOf(int type)
        {
            return valueOf(type, false);
        }

        /**
         * Uses the null-returning form so that an unknown code counts as invalid instead of
         * passing as IAM: isValidGroupType(3) is true and isValidGroupType(5) is false.
         */
        public static boolean isValidGroupType(int type)
        {
            return valueOf(type, true) != null;
        }

        public static GroupType valueOf(int type, boolean returnNull)
        {
            for (GroupType groupType : values())
            {
                if (groupType.getType() == type)
                {
                    return groupType;
                }
            }

            // Only reached when no constant matched. With returnNull false, the fallback is IAM,
            // which makes an unknown code indistinguishable from a real 0.
            if (returnNull)
            {
                return null;
            }

            // Unknown types fall back to IAM
            return IAM;
        }
    }

    enum GroupPropertiesName
    {

        /**
         * Each constant maps to a stored property key that differs from its Java name, and
         * getPropName returns that key; persisted data uses the string, not name().
         */
        NO_OF_DEPT_LEVELS("GROUP_LEVELS"), // NO I18N

        /**
         * DeptId property name.
         */
        DEPT_ID("HEIRARCHY_GROUPID");  // NO I18N

        private final String propName;

        GroupPropertiesName(String propName)
        {
            this.propName = propName;
        }

        public String getPropName()
        {
            return propName;
        }

    }
    
    public static enum AccountType
    {
        PERSONAL, ORG, CENTRALORG, ED, CLIENT, PARTNER, RESELLER;

        /**
         * ORG, CENTRALORG, PARTNER and RESELLER count as organisations; PERSONAL, ED and CLIENT do
         * not.
         */
        public boolean isOrg()
        {
            return this == ORG || this == CENTRALORG || this == PARTNER || this == RESELLER;
        }

        /**
         * Uppercases before valueOf, so "partner" maps to PARTNER. An unknown name is logged at
         * WARNING and returns null. A null argument throws NullPointerException from toUpperCase,
         * since only IllegalArgumentException is caught.
         */
        public static AccountType getAccountType(String type)
        {
            try
            {
                return valueOf(type.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING, "Unknown Account Type " + type, e);
                return null;
            }
        }

        /**
         * Collapses types to three lowercase labels: any isOrg type gives "org", CLIENT gives
         * "client", and PERSONAL or ED give "personal". Every Exception is caught, so an unknown
         * name or null is logged and returned unchanged; for example, "xyz" returns "xyz".
         */
        public static String getAccountTypeForMail(String type)
        {
            try
            {
                AccountType accType = valueOf(type.toUpperCase());
                if (accType.isOrg())
                {
                    return ORG.name().toLowerCase();
                }
                if(accType == CLIENT)
                {
                	return CLIENT.name().toLowerCase();
                }
                return PERSONAL.name().toLowerCase();
            }
            catch (Exception e)
            {
                Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING, "Unknown Account Type " + type, e);
                return type;
            }
        }
    }

    class AppServiceAccountType
    {
        public static final int PARTNER = 1;
        public static final int GLOBAL_DISTRIBUTOR = 2;
        public static final int SUB_DISTRIBUTOR = 3;

        /**
         * True only for 1, 2 and 3; zero, negatives and larger numbers are rejected.
         */
        public static boolean isValidAccountType(int type)
        {
            return type == PARTNER || type == GLOBAL_DISTRIBUTOR || type == SUB_DISTRIBUTOR;
        }
    }

    public static enum ZIDRelationType
    {
        P2C(1, "Partner to Customer"),
        D2D(2, "Distributor to Distributor"),
        D2C(3, "Distributor to Customer"),
        B2A(4, "Bundle to App"),
        /**
         * BD2A repeats type 4 and the description of B2A. getRelationType scans in declaration
         * order, so getRelationType(4) always returns B2A, and BD2A can only be reached by name.
         */
        BD2A(4, "Bundle to App");

        private int    type;
        private String desc;

        ZIDRelationType(int type, String desc)
        {
            this.type = type;
            this.desc = desc;
        }

        /**
         * Returns null for any type outside 1-4.
         */
        public static ZIDRelationType getRelationType(int type)
        {
            for (ZIDRelationType relType : values())
            {
                if (relType.getType() == type)
                {
                    return relType;
                }
            }

            return null;
        }

        public int getType()
        {
            return type;
        }

        public String getDescription()
        {
            return desc;
        }
    }
    
    enum ZidGeneratorType
    {
    	ZID, CLIENTZID
    }
    
    public static enum UserType {
		  USER, GROUP, CLIENT
    }

    
    public static enum TokenType
    {
    	/**
    	 * Names are lowercase or camel case because dbValue returns name() as the stored token
    	 * type, so renaming a constant changes what is stored.
    	 */
    	none, authtoken, tfaticket, fs, mobilesso, mfaauth, tmpticket, ms, mobileLogin, pa, scopeenhancement, remotelogin, reauthtemp, invite, fs_native, mobile_uncomfirmed, customauth, signup, passexp, actrefToken, cors_ott, oauth, mreauth, primary, extension, qrsignin, passexp_or_adpp_mismatch;
    	public String dbValue(){return name();}
    	
    	/**
    	 * Compares case-insensitively, so "OAUTH" maps to oauth. An unknown string, or null, falls
    	 * back to none instead of null, because equalsIgnoreCase(null) is false.
    	 */
    	public static TokenType getTokenType(String tokenType){
    		for(TokenType tType : TokenType.values()){
    			if(tType.dbValue().equalsIgnoreCase(tokenType)){
    				return tType;
    			}
    		}
    		return none;
    	}
    }

    class UserStatus
    {
        public static final int INACTIVE = 0;

        public static final int ACTIVE = 1;

        public static final int CLOSED = 2;

        public static final int GROUP = 3;

        public static final int GROUP_CLOSED = 4;

        public static final int SPAM = 5;
        
        public static final int IMPORTED_ACTIVE = 6;

        public static final int IMPORTED_INACTIVE = 7;
        
        /**
         * Counts GROUP (3) as active alongside ACTIVE (1). Every other code, including
         * IMPORTED_ACTIVE (6), is treated as not active.
         */
        public static boolean isActive(int status)
        {
            return ACTIVE == status || GROUP == status;
        }
    }

    class UserRole
    {
        public static final int MEMBER = 0;

        public static final int ADMIN = 1;

        public static final int SUPER_ADMIN = 2;
    }

    class ResourceAuthType
    {
        public static final int NONE = 0;

        public static final int SELF_PUBLIC = 1;

        public static final int ALL_PUBLIC = 2;

        public static final int VERIFY = 3;
    }
    
    public static enum AuditOperation
    {
        /**
         * Each constant carries a numeric id separate from its ordinal, with gaps: 2, 6, 7 and 14,
         * for example, are unused. VALIDATE, declared mid-list, holds 0 and is the fallback for
         * unknown input in getOperationId(String) and getAuditOperation(int).
         */
        SIGN_UP(1),
        GSIGN_UP(3),
        YSIGN_UP(4),
        FB_SIGN_UP(5),
        TWT_SIGN_UP(8),
        LNK_SIGN_UP(9),
        AZR_SIGN_UP(10),
        MOB_SIGNUP_SUB(11),
        MOB_SIGNUP_SUC(12),
        SIGN_IN(13),
        GSIGN_IN(15),
        YSIGN_IN(16),
        FB_SIGN_IN(17),
        SAML_SIGN_IN(18),
        TWT_SIGN_IN(21),
        LNK_SIGN_IN(22),
        AZR_SIGN_IN(23),
        QQ_SIGN_IN(24),
        BAIDU_SIGN_IN(25),
        WEIBO_SIGN_IN(26),
        DBN_SIGN_IN(27),
        ICLD_SIGN_IN(28),
        TI(29),
        CTI(30),
        G_TI(31),
        GAPP_TI(32),
        Y_TI(33),
        FB_TI(34),
        SAML_TI(35),
        AOL_TI(36),
        LIVE_TI(37),
        TWT_TI(38),
        LNK_TI(39),
        AZR_TI(40),
        QQ_TI(41),
        BAIDU_TI(42),
        WEIBO_TI(43),
        DBN_TI(44),
        ICLD_TI(45),
        TI_MOB(46),
        CTI_MOB(47),
        G_TI_MOB(48),
        GAPP_TI_MOB(49),
        Y_TI_MOB(50),
        FB_TI_MOB(51),
        SAML_TI_MOB(52),
        TWT_TI_MOB(55),
        LNK_TI_MOB(56),
        AZR_TI_MOB(57),
        QQ_TI_MOB(58),
        BAIDU_TI_MOB(59),
        WEIBO_TI_MOB(60),
        DBN_TI_MOB(61),
        ICLD_TI_MOB(62),
        CSIGN_UP(63),
        VALIDATE(0),
        SIGN_OUT(64),
        TO(65),
        RTO(66),
        CLOSE(67),
        ISC_VALIDATE(68),
        PA(69),
        ISC_DELETE(70),
        SIGN_IN_MOB(71),
        GSIGN_IN_MOB(73),
        YSIGN_IN_MOB(74),
        FB_SIGN_IN_MOB(75),
        SAML_SIGN_IN_MOB(76),
        TWT_SIGN_IN_MOB(79),
        LNK_SIGN_IN_MOB(80),
        AZR_SIGN_IN_MOB(81),
        QQ_SIGN_IN_MOB(82),
        BAIDU_SIGN_IN_MOB(83),
        WEIBO_SIGN_IN_MOB(84),
        DBN_SIGN_IN_MOB(85),
        ICLD_SIGN_IN_MOB(86),
        CSIGN_IN(87),
        CSIGN_IN_MOB(88),
        ISC_CREATE(89),
        CAMPAIGNS_CRM_SYSNC_ISSUE_AUDIT(100),
        QQ_SIGN_UP(101),
        BAIDU_SIGN_UP(102),
        WEIBO_SIGN_UP(103),
        DBN_SIGN_UP(104),
        ICLD_SIGN_UP(105),
        INTUIT_SIGN_UP(107),
        WECHAT_SIGN_UP(108),
        SLACK_SIGN_UP(109),
        APPLE_SIGN_UP(110),
        INTUIT_SIGN_IN(112),
        WECHAT_SIGN_IN(113),
        SLACK_SIGN_IN(114),
        APPLE_SIGN_IN(115),
        INTUIT_SIGN_IN_MOB(117),
        WECHAT_SIGN_IN_MOB(118),
        SLACK_SIGN_IN_MOB(119),
        APPLE_SIGN_IN_MOB(120),
        SIGN_OUT_MOB(121),
        SIGN_OUT_SCHEDULER(122),
        CLIENTPORTAL_VALIDATE(123),
        ADP_SIGN_UP(124),
        ADP_SIGN_IN(125),
        ADP_SIGN_IN_MOB(126),
        JWT_SIGN_IN(127),
        JWT_SIGN_IN_MOB(128),
        SAML_SIGN_UP(129),
        FEISHU_SIGN_UP(130),
        FEISHU_SIGN_IN(131),
        FEISHU_SIGN_IN_MOB(132),
        APP_SERVICE_VALIDATE(133),
        GITHUB_SIGN_UP(134),
        GITHUB_SIGN_IN(135),
        GITHUB_SIGN_IN_MOB(136),
		MULTIDC_SIGN_OUT(137),
		MULTIDC_SIGN_OUT_MOB(138),
		MULTIDC_SIGN_IN(139),
		MULTIDC_SIGN_IN_MOB(140),
		LDAP_SIGN_IN(141),
		OIDC_SIGN_IN(142),
		OIDC_SIGN_IN_MOB(143),
		SIGN_OUT_IDLE_TIMEOUT(144),
		SIGN_OUT_IP_LOCATION_MISMATCH(145),
		SIGN_OUT_USERAGENT_MISMATCH(146); 
        private int operationId = 0;
        
        private AuditOperation(int id)
        {
            this.operationId = id;
        }
        
        public String dbValue(){return name();}
        public int operationId(){return operationId;}
        /**
         * Matches the constant name exactly and case-sensitively. A miss or null returns null,
         * unlike the int overload below, which falls back to VALIDATE.
         */
        public static AuditOperation getAuditOperation(String operation)
        {
        	for(AuditOperation ao :AuditOperation.values() )
        	{
        		if(ao.dbValue().equals(operation))
        		{
                	return ao;
        		}
        	}
        	
        	return null;
        }

        /**
         * Unknown names map to VALIDATE's id 0. getOperationId("SIGN_IN") is 13, but
         * getOperationId("sign_in") is 0 because matching is case-sensitive.
         */
        public static int getOperationId(String operation)
        {
            AuditOperation ao = getAuditOperation(operation);
            if (ao != null)
            {
                return ao.operationId();
            }
            else
            {
                return AuditOperation.VALIDATE.operationId();
            }
        }

        /**
         * This overload has no fallback; passing null throws NullPointerException.
         */
        public static int getOperationId(AuditOperation ao)
        {
            return ao.operationId();
        }
        /**
         * Never fails on an unknown id, because getAuditOperation(int) falls back to VALIDATE:
         * getOperationName(2) returns "VALIDATE".
         */
        public static String getOperationName(int operationId)
        {
            return getAuditOperation(operationId).dbValue();
        }
        /**
         * Scans every constant on each call and returns the first whose id matches; ids not in the
         * table give VALIDATE, never null.
         */
        public static AuditOperation getAuditOperation(int operationId)
        {
            for(AuditOperation ao :AuditOperation.values() )
            {
                if(ao.operationId==operationId)
                {
                    return ao;
                }
            }
            
            return AuditOperation.VALIDATE;
        }
    }
    public static enum AuditOperationConstants
    {
        /**
         * Groups operations into audit categories by reference. AUDIT_SIGN_IN includes
         * LDAP_SIGN_IN, while AUDIT_MOBILE_SIGN_IN has no LDAP entry, since no mobile LDAP
         * operation is declared.
         */
        AUDIT_SIGN_IN(AuditOperation.SIGN_IN, AuditOperation.GSIGN_IN, AuditOperation.YSIGN_IN, AuditOperation.FB_SIGN_IN, AuditOperation.SAML_SIGN_IN, AuditOperation.TWT_SIGN_IN, AuditOperation.LNK_SIGN_IN, AuditOperation.AZR_SIGN_IN, AuditOperation.QQ_SIGN_IN, AuditOperation.BAIDU_SIGN_IN, AuditOperation.WEIBO_SIGN_IN, AuditOperation.DBN_SIGN_IN, AuditOperation.ICLD_SIGN_IN, AuditOperation.INTUIT_SIGN_IN, AuditOperation.WECHAT_SIGN_IN, AuditOperation.SLACK_SIGN_IN, AuditOperation.APPLE_SIGN_IN, AuditOperation.ADP_SIGN_IN, AuditOperation.JWT_SIGN_IN, AuditOperation.FEISHU_SIGN_IN, AuditOperation.GITHUB_SIGN_IN,AuditOperation.MULTIDC_SIGN_IN,AuditOperation.LDAP_SIGN_IN,AuditOperation.OIDC_SIGN_IN),
        AUDIT_SIGN_UP(AuditOperation.SIGN_UP, AuditOperation.GSIGN_UP, AuditOperation.YSIGN_UP, AuditOperation.FB_SIGN_UP, AuditOperation.TWT_SIGN_UP, AuditOperation.LNK_SIGN_UP, AuditOperation.AZR_SIGN_UP, AuditOperation.QQ_SIGN_UP, AuditOperation.BAIDU_SIGN_UP, AuditOperation.WEIBO_SIGN_UP, AuditOperation.DBN_SIGN_UP, AuditOperation.ICLD_SIGN_UP, AuditOperation.INTUIT_SIGN_UP, AuditOperation.WECHAT_SIGN_UP, AuditOperation.SLACK_SIGN_UP, AuditOperation.APPLE_SIGN_UP, AuditOperation.ADP_SIGN_UP, AuditOperation.SAML_SIGN_UP, AuditOperation.FEISHU_SIGN_UP, AuditOperation.GITHUB_SIGN_UP),
        AUDIT_CLIENT_SIGN_IN(AuditOperation.CSIGN_IN),
        AUDIT_CLIENT_SIGN_UP(AuditOperation.CSIGN_UP),
        AUDIT_MOBILE_SIGN_IN(AuditOperation.SIGN_IN_MOB, AuditOperation.GSIGN_IN_MOB, AuditOperation.YSIGN_IN_MOB, AuditOperation.FB_SIGN_IN_MOB, AuditOperation.SAML_SIGN_IN_MOB, AuditOperation.TWT_SIGN_IN_MOB, AuditOperation.LNK_SIGN_IN_MOB, AuditOperation.AZR_SIGN_IN_MOB, AuditOperation.QQ_SIGN_IN_MOB, AuditOperation.BAIDU_SIGN_IN_MOB, AuditOperation.WEIBO_SIGN_IN_MOB, AuditOperation.DBN_SIGN_IN_MOB, AuditOperation.ICLD_SIGN_IN_MOB, AuditOperation.INTUIT_SIGN_IN_MOB, AuditOperation.WECHAT_SIGN_IN_MOB, AuditOperation.SLACK_SIGN_IN_MOB, AuditOperation.APPLE_SIGN_IN_MOB, AuditOperation.ADP_SIGN_IN_MOB, AuditOperation.JWT_SIGN_IN_MOB, AuditOperation.FEISHU_SIGN_IN_MOB, AuditOperation.GITHUB_SIGN_IN_MOB,AuditOperation.MULTIDC_SIGN_IN_MOB,AuditOperation.OIDC_SIGN_IN_MOB),
        AUDIT_MOBILE_SIGN_UP(AuditOperation.MOB_SIGNUP_SUB, AuditOperation.MOB_SIGNUP_SUC),
        AUDIT_SIGN_OUT(AuditOperation.SIGN_OUT, AuditOperation.RTO,AuditOperation.SIGN_OUT_SCHEDULER, AuditOperation.MULTIDC_SIGN_OUT, AuditOperation.SIGN_OUT_IP_LOCATION_MISMATCH, AuditOperation.SIGN_OUT_IDLE_TIMEOUT, AuditOperation.SIGN_OUT_USERAGENT_MISMATCH),
        AUDIT_VALIDATE(AuditOperation.VALIDATE),
        AUDIT_CLOSE(AuditOperation.CLOSE),
        AUDIT_MOBILE_SIGN_OUT(AuditOperation.SIGN_OUT_MOB, AuditOperation.MULTIDC_SIGN_OUT_MOB);
        private AuditOperation[] auditOperation;
        private AuditOperationConstants(AuditOperation... auditOperation)
        {
            this.auditOperation = auditOperation;
        }
        private AuditOperation[] getAuditOperations()
        {
            return this.auditOperation;
        }
        /**
         * Builds a new mutable list on each call, in the order the operations were passed to the
         * constructor: AUDIT_MOBILE_SIGN_UP gives [11, 12] and AUDIT_CLIENT_SIGN_IN gives [87].
         */
        public static List<Integer> getAuditOperationIDs(AuditOperationConstants constant)
        {
            List<Integer> operationIDList = new ArrayList<Integer>();
            AuditOperation[] auditOperationList = constant.getAuditOperations();
            for(AuditOperation ao:auditOperationList)
            {
                operationIDList.add(ao.operationId);
            }
            return operationIDList;
        }
        
        /**
         * Identity comparison is correct for enum constants; null returns false, because no stored
         * element is null.
         */
        public boolean contains(AuditOperation operation)
        {
            for(AuditOperation ao : this.getAuditOperations())
            {
                if(ao == operation)
                {
                    return true;
                }
            }
            return false;
        }
    }
    public static enum AuthDomain
    {
        MEMBER(0),

        MODERATOR(1),

        ADMIN(2),

        DEFAULT(-1);

        private int userRole = -1;

        private static List<String> names = null;

        private AuthDomain(int userRole)
        {
            this.userRole = userRole;
        }

        /**
         * Maps 0, 1 and 2 to the matching role constants, and every other int, including -1, to
         * DEFAULT.
         */
        public static AuthDomain get(int ad)
        {
            switch (ad)
            {
                case 0:
                    return AuthDomain.MEMBER;

                case 1:
                    return AuthDomain.MODERATOR;

                case 2:
                    return AuthDomain.ADMIN;

                default:
                    return AuthDomain.DEFAULT;
            }
        }

        /**
         * Uppercases the name before valueOf, so "admin" gives 2. An unknown name gives DEFAULT's
         * -1, but a null name throws NullPointerException, since only IllegalArgumentException is
         * caught.
         */
        public static int getUserRole(String domainName)
        {
            try
            {
                return AuthDomain.valueOf(domainName.toUpperCase()).userRole;
            }
            catch (IllegalArgumentException e)
            {
                return DEFAULT.userRole;
            }
        }

        public int getUserRole()
        {
            return userRole;
        }

        /**
         * Case-insensitive scan. Unlike get(int), a miss returns null, and null input also returns
         * null.
         */
        public static AuthDomain getAuthDomain(String domainName)
        {
            for (AuthDomain authDomain : AuthDomain.values())
            {
                if (authDomain.name().equalsIgnoreCase(domainName))
                {
                    return authDomain;
                }
            }

            return null;
        }

        /**
         * Builds the unmodifiable list of constant names on the first call and reuses it
         * afterwards. Every build yields the same contents, [MEMBER, MODERATOR, ADMIN, DEFAULT].
         */
        public static List<String> names()
        {
            if (names == null)
            {
                List<String> list = new ArrayList<String>(AuthDomain.values().length);
                for (AuthDomain ad : AuthDomain.values())
                {
                    list.add(ad.name());
                }

                names = Collections.unmodifiableList(list);
            }

            return names;
        }
        
        /**
         * Enum.valueOf never returns null, so this returns true for any name matching a constant
         * case-insensitively, "default" included, and false otherwise. A null name throws
         * NullPointerException.
         */
        public static boolean isOrgAuthDomain(String domainName)
        {
            try
            {
                return AuthDomain.valueOf(domainName.toUpperCase()) != null;
            }
            catch (IllegalArgumentException e)
            {
                return false;
            }
        }
    }

    public static enum IdentityProvider
    {
        /**
         * Each provider holds the number stored in the database, a domain string, a short cookie
         * value and a sign-in type. ZOHO, ZOHO_FS and ZOHO_MULTIDC share the cookie value "Z", and
         * ZOHO and ZOHO_FS also share a domain, so valueOfDomain can only ever return ZOHO for
         * that domain.
         */
        ZOHO(0,"zoho.com", "Z", IdentityProvider.SignInType.ZOHO), // NO I18N

        GOOGLE(7, "google.zoho.com", "G"), // NO I18N

        YAHOO(3, "yahoo.zoho.com", "Y"), // NO I18N

        FACEBOOK(8, "fb.zoho.com", "F"), // NO I18N

        LINKEDIN(9, "linkedin.zoho.com", "LN"), // NO I18N

        TWITTER(10, "twitter.zoho.com", "TW"), // NO I18N

        WEIBO(11, "weibo.zoho.com", "WB"), // NO I18N

        BAIDU(12, "baidu.zoho.com", "BD"), // NO I18N

        QQ(13, "qq.zoho.com", "QQ"), // NO I18N

        DOUBAN(14, "douban.zoho.com", "DB"), // NO I18N

        AZURE(15, "azure.zoho.com", "AZ"), // NO I18N

        ICLOUD(16, "icloud.zoho.com", "IC"), // NO I18N

        INTUIT(20, "intuit.zoho.com", "IN"), // NO I18N

        WECHAT(22, "wechat.zoho.com", "WC"), // NO I18N

        SAML(23, "saml.zoho.com", "S", IdentityProvider.SignInType.SAML), // NO I18N

        SLACK(24, "slack.zoho.com", "SL"), // NO I18N

        APPLE(26, "apple.zoho.com", "AP"), // NO I18N

        ADP(27, "adp.zoho.com", "ADP"), // NO I18N
        
        JWT(28, "jwt.zoho.com", "JWT", IdentityProvider.SignInType.JWT), // NO I18N

        FEISHU(29, "feishu.zoho.com", "FEISHU"), // NO I18N

        ZOHO_FS(30, "zoho.com", "Z", IdentityProvider.SignInType.ZOHO), // NO I18N

        GITHUB(31, "github.zoho.com", "GITHUB"), // NO I18N

		ZOHO_MULTIDC(32, "multiaccounts.zoho.com", "Z", IdentityProvider.SignInType.ZOHO), // NO I18N
		
		OIDC(33, "oidc.zoho.com", "OIDC", IdentityProvider.SignInType.OIDC), // NO I18N
		
		LDAP(34, "ldap.zoho.com", "LDAP", IdentityProvider.SignInType.LDAP)

		;
        

        private int idpValue = 0;

        private String domain = null;

        private String cookieValue = null;
        
        private SignInType singintype = null;

        /**
         * Providers built with three arguments are federated, because the sign-in type defaults to
         * FEDERATED_SIGNIN.
         */
        private IdentityProvider(int idpValue, String domain, String cookieValue)
        {
           this(idpValue, domain, cookieValue, SignInType.FEDERATED_SIGNIN);
        }

        private IdentityProvider(int idpValue, String domain, String cookieValue, SignInType singintype)
        {
            this.idpValue = idpValue;
            this.domain = domain;
            this.cookieValue = cookieValue;
            this.singintype = singintype;
        }

        public int dbValue()
        {
            return idpValue;
        }

        public String getDomain()
        {
            return domain;
        }

        public String getCookieValue()
        {
            return cookieValue;
        }

        /**
         * Matches the stored number rather than the ordinal: valueOfInt(33) returns OIDC, while
         * numbers no constant uses, such as 1 or 2, return null.
         */
        public static IdentityProvider valueOfInt(int val)
        {
            for (IdentityProvider idp : IdentityProvider.values())
            {
                if (idp.dbValue() == val)
                {
                    return idp;
                }
            }

            return null;
        }

        /**
         * Case-insensitive domain match in declaration order. For the domain shared by ZOHO and
         * ZOHO_FS, the earlier ZOHO is returned; null returns null.
         */
        public static IdentityProvider valueOfDomain(String strValue)
        {
            if (strValue != null)
            {
                for (IdentityProvider idp : IdentityProvider.values())
                {
                    if (strValue.equalsIgnoreCase(idp.getDomain()))
                    {
                        return idp;
                    }
                }
            }

            return null;
        }

        /**
         * Case-insensitive match on the constant name, so "saml" gives SAML; null or unknown input
         * returns null.
         */
        public static IdentityProvider valueOfString(String strValue)
        {
            if (strValue != null)
            {
                for (IdentityProvider idp : IdentityProvider.values())
                {
                    if (strValue.equalsIgnoreCase(idp.name()))
                    {
                        return idp;
                    }
                }
            }

            return null;
        }
        
        /**
         * True for each constant built with SignInType.ZOHO, which is ZOHO, ZOHO_FS and
         * ZOHO_MULTIDC.
         */
        public boolean isZohoIdp()
        {
            return SignInType.ZOHO == singintype;
        }
        
        public SignInType getSigninType()
        {
            return singintype;
        }
        
        /**
         * getAllowedSignInType uses each type's value as a bit index, so the values must stay
         * distinct and stable; they run from 0 to 5.
         */
        public static enum SignInType
        {
            ZOHO(0),
            FEDERATED_SIGNIN(1),
            SAML(2),
            JWT(3),
			OIDC(4),
			LDAP(5);
            
            int value;
            SignInType(int val)
            {
                this.value = val;
            }
            
            public int getValue()
            {
                return value;
            }
        }
        
        /**
         * Passing null throws NullPointerException; otherwise the result is the provider's stored
         * sign-in type.
         */
        public static SignInType getSignInType(IdentityProvider idp)
        {
           return idp.getSigninType();
        }
        
        /**
         * Zero is a special case that returns the two defaults, ZOHO then FEDERATED_SIGNIN.
         * Otherwise the int is turned into a BitSet by AccountsUtil.toBitSet, and each SignInType
         * whose value is a set index is added in declaration order. If that set held indexes 2 and
         * 4, the result would be [SAML, OIDC]. The bs.length() argument only sizes the list.
         */
        public static List<SignInType> getAllowedSignInType(int allowedAuthType)
        {
            
            if (allowedAuthType == 0) {
                List<IdentityProvider.SignInType> signinType = new ArrayList<IdentityProvider.SignInType>(2);
                signinType.add(IdentityProvider.SignInType.ZOHO);
                signinType.add(IdentityProvider.SignInType.FEDERATED_SIGNIN);
                return signinType;
            }

            BitSet bs = AccountsUtil.toBitSet(allowedAuthType);
            List<IdentityProvider.SignInType> signinType = new ArrayList<IdentityProvider.SignInType>(bs.length());
            for(IdentityProvider.SignInType type : IdentityProvider.SignInType.values())
            {
                if(bs.get(type.getValue()))
                {
                signinType.add(type);
                }
            }
            return signinType;
        }

    }
    
    public static enum UserOperation
    {
        SIGNUP(0), SIGNIN(1), RECOVERY(2), REAUTH(3);

        int value;

        private UserOperation(int val)
        {
            this.value = val;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Negative values return null without scanning, and values above 3 also return null after
         * the scan.
         */
        public static UserOperation getUserOperation(int value)
        {
            if (value > -1)
            {
                for (UserOperation usrOpr : UserOperation.values())
                {
                    if (usrOpr.getValue() == value)
                    {
                        return usrOpr;
                    }
                }
            }

            return null;
        }
    }

    public static enum ClientPortalMFAPreference
    {

        SMS(0), TOTP(1);

        private int preference;

        ClientPortalMFAPreference(int preference)
        {
            this.preference = preference;
        }

        public int getMFAPreference()
        {
            return preference;
        }

        /**
         * Matches the stored preference; any value other than 0 or 1 returns null.
         */
        public static ClientPortalMFAPreference valueOfInt(int preference)
        {
            for (ClientPortalMFAPreference clientPortalMFAPreference : ClientPortalMFAPreference.values())
            {
                if (clientPortalMFAPreference.preference == preference)
                {
                    return clientPortalMFAPreference;
                }
            }

            return null;
        }
    }
    
    public static enum MFAPreference
    {
    	/**
    	 * Declaration order differs from dbValue order: the two entries with values 11 and 12 come
    	 * before 9 and 10. The list-building methods below follow declaration order, not the
    	 * stored numbers.
    	 */
    	SMS(0, "SMS-based OTP", AuthModes.otp, false), //No I18N
    	TOTP(1, "OTP Authenticator", AuthModes.totp, false), //No I18N
    	ONEAUTH_TOUCH_ID(2, "Touch ID", AuthModes.oadevice, true, false), //No I18N
    	ONEAUTH_SCAN_QR(3, "Scan QR", AuthModes.oadevice, false), //No I18N
    	ONEAUTH_PUSH_NOTIF(4, "Push Notification", AuthModes.oadevice, false), //No I18N
    	ONEAUTH_TOTP(5, "Time-based OTP", AuthModes.oadevice, false), //No I18N
    	EXO_STAR(6,"Exo Star", AuthModes.exo, false),
    	ONEAUTH_FACE_ID(7, "Face ID", AuthModes.oadevice, true ,false), //No I18N
    	HARDWARE_KEY(8, "Security Key", AuthModes.yubikey, false), //No I18N
    	MYZOHO_BIOMETRIC(11, "My Zoho Biometric", AuthModes.mzadevice, false), //No I18N
    	MYZOHO_APP(12, "My Zoho App", AuthModes.mzadevice, false), //No I18N
    	/**
    	 * The three fallback entries carry no AuthModes, and getAllEnabledMFAModesList skips them
    	 * whatever their configuration says.
    	 */
    	ONEAUTH_OFFLINE_CODE(9, "OneAuth Offline Code", null, true), //No I18N
    	RECOVERY_CODE(10, "Recovery Code", null, true),
    	PASS_PHRASE(13,"Pass Phrase",null,true), //No I18N
    	PASSKEY(14, "Passkey", AuthModes.passkey, false), //No I18N
    	EMAIL(15, "email", AuthModes.email, false); //No I18N
    	
        private int idpValue = 0;

        private String displayName = null;

        private AuthModes authMode;
        
        private boolean isOneAuthMFAMode = false;
        
        private boolean isFallBackOption = false;
        
        
        /**
         * The four-argument form fixes isOneAuthMFAMode to false. Only ONEAUTH_TOUCH_ID and
         * ONEAUTH_FACE_ID use the five-argument form to set it to true.
         */
        private MFAPreference(int idpValue, String dispalyName, AuthModes authMode, boolean isFallBackOption)
        {
            this(idpValue,dispalyName,authMode,false,isFallBackOption);
        }
        
        private MFAPreference(int idpValue, String dispalyName, AuthModes authMode, boolean isOneAuthMFAMode, boolean isFallBackOption)
        {
        	this.idpValue = idpValue;
        	this.displayName = dispalyName;
        	this.authMode = authMode;        	
        	this.isOneAuthMFAMode = isOneAuthMFAMode;
        	this.isFallBackOption = isFallBackOption;
        }

        public int dbValue()
        {
            return idpValue;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public AuthModes getAuthMode()
        {
            return authMode;
        }

        public boolean isOneAuthMFAMode()
        {
        	return isOneAuthMFAMode;
        }
        
        public boolean isFallBackOption() 
        {
			return isFallBackOption;
		}
        
        /**
         * Reads "block.mfa.mode." plus the lowercased name, e.g. block.mfa.mode.hardware_key,
         * defaulting to "false". The mode is enabled only when the value is exactly "false";
         * "true", "FALSE" or any other text blocks it, because equals is case-sensitive.
         */
        public boolean isEnabled()  {
        	return "false".equals(AccountsConfiguration.getConfiguration("block.mfa.mode."+name().toLowerCase(), "false"));
        }
        
        /**
         * Reads a cutoff from "hide.new." plus the lowercased name plus ".mfa.mode.millis", e.g.
         * hide.new.passkey.mfa.mode.millis. With the default -1, every user may use the mode.
         * Otherwise only users registered strictly before the cutoff may: with a cutoff of 1000, a
         * time of 999 passes and 1000 fails.
         */
        public boolean isEnabledAtTime(long userRegisteredTime)
        {
            long modeBlockMillis = AccountsConfiguration.getConfigurationTyped("hide.new."+name().toLowerCase()+".mfa.mode.millis", -1l);

            if(modeBlockMillis != -1)
            {
                return userRegisteredTime < modeBlockMillis;
            }

            return true;
        }

        /**
         * Matches the stored value; a number no preference holds, such as 16, returns null.
         */
        public static MFAPreference valueOfInt(int tfaPrefOption)
        {
            for (MFAPreference tfa : MFAPreference.values())
            {
                if (tfa.dbValue() == tfaPrefOption)
                {
                    return tfa;
                }
            }

            return null;
        }
        
        /**
         * True only for the stored values 2, 3, 4, 5 and 7; the offline-code value 9 is not
         * included.
         */
        public static boolean isOneAuthAppMode(int tfaPrefOption) {
            return (
      		       MFAPreference.ONEAUTH_TOUCH_ID.dbValue() == tfaPrefOption || 
      		       MFAPreference.ONEAUTH_SCAN_QR.dbValue() == tfaPrefOption ||
      		       MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue() == tfaPrefOption ||
      		       MFAPreference.ONEAUTH_TOTP.dbValue() == tfaPrefOption ||
      		       MFAPreference.ONEAUTH_FACE_ID.dbValue() == tfaPrefOption);
        }
        
        /**
         * True only for the stored values 11 and 12.
         */
        public static boolean isMyzohoAppMode(int tfaPrefOption) {
      		  return (
      		        	MFAPreference.MYZOHO_APP.dbValue() == tfaPrefOption ||
      		        	MFAPreference.MYZOHO_BIOMETRIC.dbValue() == tfaPrefOption
      				);
        }
        
        /**
         * Joins the stored values of the enabled modes, each followed by a comma, then drops the
         * last comma. With every mode enabled, the result is "0,1,2,3,4,5,6,7,8,11,12,14,15", in
         * declaration order.
         */
        public static String getAllEnabledMFAModes() {
            StringBuilder modes = new StringBuilder();
            for(MFAPreference tfa : getAllEnabledMFAModesList()) {
                modes.append(tfa.dbValue()).append(",");
            }
            // Requires at least one enabled mode: with an empty builder, the index is -1 and
            // deleteCharAt throws StringIndexOutOfBoundsException.
            modes.deleteCharAt(modes.length()-1);
            return modes.toString();
        }
        
        /**
         * Same values and order as getAllEnabledMFAModes, but as separate strings; returns an
         * empty list when no mode is enabled.
         */
        public static List<String> getAllEnabledMFAModesStrList() {
            List<String> modes = new ArrayList<>();
            for(MFAPreference tfa : getAllEnabledMFAModesList()) {
                modes.add(String.valueOf(tfa.dbValue()));
            }
            return modes;
        }

        /**
         * Fallback options are skipped before isEnabled is consulted, so their block keys are
         * never read. The list is rebuilt, and the configuration queried, on every call.
         */
        public static List<MFAPreference> getAllEnabledMFAModesList() {
            List<MFAPreference> modes = new ArrayList<>();
            for (MFAPreference tfa : MFAPreference.values()) {
                if (!tfa.isFallBackOption() && tfa.isEnabled()) {
                    modes.add(tfa);
                }
            }
            return modes;
        }

        
    }
    
    class UserTFAStatus
    {
    	public static final int DISABLE_TFA = 0;
    	public static final int ENABLE_TFA = 1;
    	public static final int DISABLE_TFA_BY_ADMIN = 2;
    	public static final int ENABLE_TFA_BY_ADMIN = 3;
    }
    
    
    @Deprecated
    class TFAPrefOption
    {

		/**
		 * Returns the display name for a stored value, or the literal "none" when no MFAPreference
		 * holds it: 8 gives "Security Key" and 99 gives "none".
		 */
		public static String getPrefOption(int value) {
			MFAPreference pref = MFAPreference.valueOfInt(value);
			if(pref != null) {
				return pref.getDisplayName();
			}
			return "none";
		}
		
		/**
		 * These fields are initialized from the enum when the class is initialized, so they follow
		 * MFAPreference's values. Being method results, they are not compile-time constants and
		 * cannot serve as switch case labels.
		 */
		public static final int ENABLE_TFA_SMS = MFAPreference.SMS.dbValue();
		public static final int ENABLE_TFA_SMART_PHONE = MFAPreference.TOTP.dbValue();
		public static final int ENABLE_TFA_TOUCH_ID = MFAPreference.ONEAUTH_TOUCH_ID.dbValue();
		public static final int ENABLE_TFA_QR = MFAPreference.ONEAUTH_SCAN_QR.dbValue();
		public static final int ENABLE_TFA_PUSH = MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue();
		public static final int ENABLE_TFA_TOTP = MFAPreference.ONEAUTH_TOTP.dbValue();
		public static final int ENABLE_TFA_EXO = MFAPreference.EXO_STAR.dbValue();
		public static final int ENABLE_TFA_FACEID = MFAPreference.ONEAUTH_FACE_ID.dbValue();
		public static final int ENABLE_TFA_YUBIKEY = MFAPreference.HARDWARE_KEY.dbValue();
		public static final int MYZOHO_BIOMETRIC = MFAPreference.MYZOHO_BIOMETRIC.dbValue();
		public static final int MYZOHO_APP = MFAPreference.MYZOHO_APP.dbValue();
		
		public static boolean isOneAuthAppMode(int tfaPrefOption) {
			return MFAPreference.isOneAuthAppMode(tfaPrefOption);
		}

    }

    class UserDeviceType
    {
    	public static final int IOS = 0;
    	public static final int ANDROID = 1;
    }
    
    enum LicenseAttributes
    {
    	NO_OF_USERS;
    	
    	public String dbValue(){return name();}
    }
    
    enum AccountConfiguration
    {
        ALLOW_SIGNUP("allow.signup","true"); //SyncWithClientSide:acs #IGNORE-CLIENT-SYNC

        private final String configName;
        private final String defaultValue;
        
        private AccountConfiguration(String configName, String defaultValue)
        {
            this.configName = configName;
            this.defaultValue = defaultValue;
        }

        /**
         * @return the configName
         */
        public String getConfigName()
        {
            return configName;
        }

        /**
         * @return the defaultValue
         */
        public String getDefaultValue()
        {
            return defaultValue;
        }
    }
    
    class OrgPolicy {

        public static final String ALLOWED_NO_DOMAINS = "ALLOWED_NO_DOMAINS"; // No I18N
        public static final String ALWAYS_SECURE_ACCESS = "ALWAYS_SECURE_ACCESS"; // No I18N
        public static final String MAX_USERS = "MAX_USERS";// No I18N
        public static final String MAX_CHILD_ACCOUNT = "MAX_CHILD_ACCOUNT";// No I18N
        public static final String APP_ACCOUNT_COUNT_SUFIX = "_APP_ACCOUNT_COUNT_SUFIX";// No I18N

        /**
         * Two constant names differ from their values: BLOCK_API_REQUEST holds
         * "API_ACCESS_ALLOWED" and ENABLE_THIRDPARTY_SIGNIN holds "ENABLED_THIRDPARTY_SIGNIN".
         * Search by value when tracing where a policy is read.
         */
        public static final String BLOCK_API_REQUEST = "API_ACCESS_ALLOWED";
        public static final String MAX_EMAIL_ALIAS = "MAX_EMAIL_ALIAS";
        public static final String MAX_APP_PASSWORD_LIMIT = "MAX_APP_PASSWORD_LIMIT";

        public static final String RESTRICTED_API_ACCESS = "RESTRICTED_API_ACCESS";
        public static final String RESTRICTED_INTERNAL_APP_ACCESS = "RESTRICTED_INTERNAL_APP_ACCESS";
        public static final String ENABLE_THIRDPARTY_SIGNIN = "ENABLED_THIRDPARTY_SIGNIN";
        public static final String ENABLE_TFA_PREF_FOR_ORG = "ENABLE_TFA_PREF_FOR_ORG"; //SyncWithClientSide:acs #IGNORE-CLIENT-SYNC
        public static final String ENABLE_TFA_EXO_PREF_FOR_ORG = "ENABLE_TFA_EXO_PREF_FOR_ORG"; //SyncWithClientSide:acs #IGNORE-CLIENT-SYNC
    
        /**
         * The level numbers -1, 0, 1 and 2. MODERATOR (1) and ALL_MEMBERS (0) equal the role
         * numbers of AuthDomain.MODERATOR and AuthDomain.MEMBER, and SUPER_ADMIN (2) equals
         * AuthDomain.ADMIN's.
         */
        public static final int NOT_ALLOWED = -1;
        public static final int SUPER_ADMIN = 2;
        public static final int MODERATOR = 1;
        public static final int ALL_MEMBERS = 0;

    }

    public static enum ServiceType {
        
        /**
         * Tells which lookup family an OrgType belongs to. The stored value is separate from the
         * ordinal: NONE is declared last but holds 0.
         */
        APPACCOUNT(1),
        
        SERVICEORG(2),
        
        NONE(0);
        
        private int value;
        private ServiceType( int val ) {
            value = val;
        }
        
        public int getValue()
        {
            return value;
        }

        
    }

    
    public static enum OrgType {

        /**
         * Two families share one enum. App-account types are built with an explicit
         * ServiceType.APPACCOUNT and use numbers from 1000 up. Service-org types use the
         * two-argument constructor and small numbers. Every numeric and name lookup below
         * therefore also filters by family.
         */
        @Deprecated BCOrgType(1000, "BCtype", ServiceType.APPACCOUNT),

        /**
         * DEFAULT takes the two-argument constructor, so it is a service org as far as
         * isAppAccountType() and the lookups go. Only the static isAppAccountType(int) treats 16
         * as an app account, through its explicit check.
         */
        @Deprecated DEFAULT(16, "default"),
        ACCOUNTS(1001, "AaaServer", ServiceType.APPACCOUNT),
        DIRECTORY(1002,"ZohoDirectory", ServiceType.APPACCOUNT),
        ONE(1003,"ZohoOne",ServiceType.APPACCOUNT),
        @Deprecated INTERNAL(1004,"ZohoCommonservice",ServiceType.APPACCOUNT),
        MAIL(1005, "VirtualOffice", ServiceType.APPACCOUNT),
        DOCS(1006,"ZohoPC",ServiceType.APPACCOUNT),
        SDP(1007, "SDPOnDemand", ServiceType.APPACCOUNT),
        CHAT(1008,"ZohoChat",ServiceType.APPACCOUNT),
        PULSE(1009,"ZohoPulse",ServiceType.APPACCOUNT),
        LOGS(1010,"ZohoLogs",ServiceType.APPACCOUNT),
        EAR(1011,"EAR",ServiceType.APPACCOUNT),
        LOGS360(1012,"Logs360Cloud",ServiceType.APPACCOUNT),
        MDM(1013,"MDMOnDemand",ServiceType.APPACCOUNT),
        SITE24X7(1014,"Site24x7",ServiceType.APPACCOUNT),
        TRANSMAIL(1015,"TransMail",ServiceType.APPACCOUNT),
        VAULT(1016,"ZohoVault",ServiceType.APPACCOUNT),
        FORMS(1017,"ZohoForms",ServiceType.APPACCOUNT),
        PATCHMANAGER(1018,"PatchManagerPlusCloud",ServiceType.APPACCOUNT),
        ALARMSONE(1019,"AlarmsOne",ServiceType.APPACCOUNT),
        MAILAPPS(1021,"MailApps",ServiceType.APPACCOUNT),
        IDMPOD(1022,"idmpod",ServiceType.APPACCOUNT),
        ZBSM(1023,"ZBSM",ServiceType.APPACCOUNT),
        UEM(1024,"UEM",ServiceType.APPACCOUNT),
        DCCLOUD(1025,"DesktopCentralCloud",ServiceType.APPACCOUNT),
        APPSENSE(1026,"AppSense",ServiceType.APPACCOUNT),
        CLOUDSPEND(1027,"CloudSpend",ServiceType.APPACCOUNT),
        TOOLSCLOUD(1028,"RemoteAccessPlusCloud",ServiceType.APPACCOUNT),
        STATUSPAGES(1029,"StatusPages",ServiceType.APPACCOUNT),
        MAILWATCH(1030,"ZohoMailWatch",ServiceType.APPACCOUNT),
        HACKSAW(1031,"HackSaw",ServiceType.APPACCOUNT),
        COMPLY(1032,"Comply",ServiceType.APPACCOUNT),
        ZPEOPLEAPPACCOUNT(1033,"zohopeople",ServiceType.APPACCOUNT),
        CHARM(1034,"CharmHealth",ServiceType.APPACCOUNT),
        ZMVAULT(1035,"ZMVault",ServiceType.APPACCOUNT),
        O365MANAGEROD(1036,"O365ManagerOD",ServiceType.APPACCOUNT),
        O365SECURITYOD(1037,"O365SecurityOD",ServiceType.APPACCOUNT),
        REMOTELY(1038,"Remotely",ServiceType.APPACCOUNT),
        DESK360(1039,"Desk360",ServiceType.APPACCOUNT),
        CLOUDSECURITYPLUS(1040,"CloudSecurityPlus",ServiceType.APPACCOUNT),
        QUEUE(1041,"ZohoQueue",ServiceType.APPACCOUNT),
        ADMPOD(1042,"ADMPOD",ServiceType.APPACCOUNT),
        PEOPLEPLUS(1043,"Peopleplus",ServiceType.APPACCOUNT),
        ZILLIUM(1044,"Zillum",ServiceType.APPACCOUNT),
        NETWORKONE(1045,"NetworkOne",ServiceType.APPACCOUNT),
        SITE24X7EEM(1046,"Site24x7EEM",ServiceType.APPACCOUNT),
        ASSETS(1047,"ZohoAssets",ServiceType.APPACCOUNT),
        EPROTECT(1048,"EProtect",ServiceType.APPACCOUNT),
        SITESCAN(1049,"SiteScan",ServiceType.APPACCOUNT),
        CALENDAR(1050,"ZohoCalendar",ServiceType.APPACCOUNT),
        WORKIST(1051,"Workist",ServiceType.APPACCOUNT),
        WEBXP(1052,"WebXP",ServiceType.APPACCOUNT),
        GOVERNANCE(1053,"Governance",ServiceType.APPACCOUNT),
        CLOUDWAF(1054,"cloudwaf",ServiceType.APPACCOUNT),
        MTS(1055,"ZohoMTS",ServiceType.APPACCOUNT),
        KEYMANAGERPLUS(1056,"KeyManagerPlus",ServiceType.APPACCOUNT),
        PAM360CLOUD(1057,"PAM360Cloud",ServiceType.APPACCOUNT),
        PASSWORDMANAGERPRO(1058,"PasswordManagerPro",ServiceType.APPACCOUNT),
        MSPCENTRAL(1059,"MSPCentral",ServiceType.APPACCOUNT),

        //service orgs
        RECRUIT(1, "ZohoRecruit"),
        DISCUSSIONS(2, "ZohoDiscussions"),
        SITES(3, "ZohoSitesSiteSpace"),
        MEETING(4, "ZohoMeeting"),
        CRM(5, "ZohoCRM"),
        SUPPORT(8, "ZohoSupport"),
        CAMPAIGN(9, "ZohoCampaigns"),
        LIVESUPPORT(11, "LiveDesk"),
        /**
         * BOOKS keeps its own stored name, but getServiceName returns BOOKSNEW's name instead, so
         * its own name is never returned or matched by the name lookups.
         */
        BOOKS(13, "ZohoBooksOld"),
        WIKI(14, "ZohoWiki"),
        MAIL_SOID_GROUP(17, "MailAddOn"),
        CONTACTMANAGER(18, "ZohoContactManager"),
        ZSM(19, "ZSM"),
        /**
         * Several service names appear twice, once among service orgs and once among app accounts;
         * this one shares its name with PULSE. The name lookups filter by family so that each
         * resolves within its own half.
         */
        CONNECT(21, "ZohoPulse"),
        PROJECTS(22, "ZohoProjects"),
        SURVEY(23, "ZohoSurvey"),
        MOTIVATOR(24, "ZohoMotivator"),
        REPORTS(25, "ZohoReports"),
        SPOTLIGHT(27, "ZohoSpotLight"),
        SOCIAL(28, "ZohoSocial"),
        CRMPLUS(29, "CRMPlus"),
        ZBSMSORG(30, "ZBSM"),
        SHOWTIME(31, "ZohoShowtime"),
        BACKSTAGE(32, "zohobackstage"),
        ZPEOPLE(33, "zohopeople"),
        TEAMDRIVE(35, "TeamDrive"),
        SPRINTS(36, "ZohoSprints"),
        FLOW(37, "ZohoFlow"),
        CODE(38, "ZohoCode"),
        SIGN(39, "ZohoSign"),
        CREATOR(40, "ZohoCreator"),
        SITES_ONE(41, "ZohoSites"),
        TAX(42, "ZohoTax"),
        PAGESENSE(43, "PageSense"),
        ASP(44, "ZohoASP"),
        NAMESERVER(45, "Nameserver"),
        INK(46, "ZohoInk"),
        STARTWITH(47, "Nila"),
        WORKFLOW(48, "WorkFlow"),
        ASSIST(49, "ZohoAssist"),
        PAY(50, "ZohoPay"),
        PARSER(51, "ZohoParser"),
        ORCHESTLY(52, "Orchestly"),
        NOTEBOOK(53, "NoteBook"),
        CLOUDWATCH(55, "CloudWatch"),
        WORKERLY(56, "ZohoWorkerly"),
        PHONEBRIDGE(57, "PhoneBridge"),
        OFFICEAPI(58,"OfficeAPI"),
        LANDINGPAGE(59,"LandingPage"),
        ZIA(60,"ZIAPlatform"),
        DATAPREP(61,"zohodataprep"),
        EMAIL_VALIDATOR(62,"EmailValidator"),
        TRENDS(63,"Trends"),
        DOMAINS(64,"ZohoDomains"),
        CIRRUS(65,"Cirrus"),
        TEAMINBOX(66,"TeamInbox"),
        MARKETPLACE(67,"ZohoMarketplace"),
        STRATUS(68,"Stratus"),
        SHOW(69,"ZohoShow"),
        CATALYST(70,"ZohoCatalyst"),
        SEARCH(71,"ZohoSearch"),
        OFFICE(72,"ZohoOffice"),
        ZANALYTICS(73,"Jproxy"),
        BOOKINGS(74,"ZohoBookings"),
        CLOUD(75,"ZohoCloud"),
        WRITERAUTOMATION(76,"WriterAutomation"),
        VIDEOPLATFORM(77,"Zohovideoplatform"),
        JEEVES(78,"ZohoJeeves"),
        MTACENTRAL(79,"MTACentral"),
        GSP(80,"ZohoGSP"),
        CONTRACTS(81,"Contracts"),
        MARKETINGHUB(82,"ZohoMarketingHub"),
        ZAPPS(83,"ZApps"),
        THRIVE(84,"Thrive"),
        IOT(85,"ZohoIOT"),
        PILOT(86,"ZohoPilot"),
        CIRCUIT(87,"ZohoCircuit"),
        CREATORPLUS(88,"ZohoCreatorPlus"),
        PUBLISH(89,"ZohoPublish"),
        TABLES(90,"ZohoTables"),
        SHORTENURL(91,"shortenurl"),
        LENS(92,"ZohoLens"),
        ZVOICE(93,"ZohoVoice"), 
        MURPHY(94,"Murphy"),
        BIGIN(95,"ZohoBigin"),
        MAPS(96,"maps"),
        ZOHOIM(97,"ZohoIM"),
        SOLUTION(98,"Solution"),
        REMOTEBOARD(99,"Vani"),
        REPOSITORY(100,"ZohoRepository"),
        SHIFT(101,"ZohoShifts"),
        ZMSPAMGATEWAY(103,"EProtect"),
        SCREENPLAY(104,"SCREENPLAY"),
        LABEL(105,"LABEL"),
        ROUTEIQ(106,"ROUTEIQ"),
        ZOHOGC(107,"ZOHOGC"),
        ZIAPIPELINES(108,"ZiaPipelines"),
        ZOHOPOS(109,"ZohoPOS"),
        DOCUFILLER(110, "DocuFiller"),
        AISTRATUS(111, "AIStratus"),
        CHATSORG(112,"ZohoChat"),
        SOLOPRENEUR(113,"Solopreneur"),
        INSIGHTS(115,"Insights"),
        CODEMINE(116,"CodeMine"),
        FEEDBACKCENTER(117,"FeedbackCenter"),
        COMMANDCENTER(118,"ZohoCommandCenter"),
        SIGNALS(119,"ZohoSignals"),
        APIGATEWAY(120,"APIGateway"),
        BLUEPENCIL(121,"BluePencil"),
        TRAINERCENTRAL(122,"TrainerCentral"),
        MEETINGBRIDGE(123,"MeetingBridge"),
        AEGIS(124,"ZohoAEGIS"),
        ZBAAS(125,"ZBAAS"),
        QUARTZ(126,"Quartz"),
        PALIIDE(127, "PaliIDE"),
        TRANSMAILSORG(128, "TransMail"),
        NIMBUS(129,"Nimbus"),
        WHITEBOARD(130,"Whiteboard"),
        PRIMEUMWEB(131,"PrimeumWeb"),
        ZIAHUB(132,"ZiaHub"),
        HACKSAWSORG(133, "HackSaw"),
        ZOHORPA(134,"ZohoRPA"),
        ZEST(135,"ZohoZEST"),
        ZOHOCOMMERCE(136,"ZohoCommerce"),
        ZOHOFSM(137,"ZohoFSM"),
        SCANNER(138,"Scanner"),
        PROPOSAL(139,"Proposal"),
        RTCPLATFORM(140,"RTCPlatform"),
        KALVI(141,"Kalvi"),
        EARSORG(142,"EAR"),
        SREAPP(143,"SREAPP"),
        ERP(144,"ERP"),
        ACCIO(145,"Accio"),
        FINANCEPLUS(146, "ZohoFinancePlus"),
        MARKETINGPLUS(147,"MarketingPlus"),
        NEWCRM(148,"NewCRM"),
        /**
         * Shares its service name with BOOKS through getServiceName. BOOKS is declared first, so
         * getServiceOrgType with this name returns BOOKS rather than BOOKSNEW.
         */
        BOOKSNEW(149,"ZohoBooks"),
        EXPENSE(150,"ZohoExpense"),
        INVENTORY(151,"ZohoInventory"),
        CHECKOUT(152,"ZohoCheckout"),
        SUBSCRIPTIONS(153,"ZohoSubscriptions"),
        PAYROLL(154,"ZohoPayroll"),
        INVOICE(155,"ZohoInvoice"),
        CODEMINETESTER(156,"CodeMineTester"),
        ZOHOBUGTRACKER(157,"ZohoBugTracker"),
        ZECURE(158,"ZeCURE"),
        QNTRLMARKETPLACE(159,"QntrlMarketplace"),
        MEMARKETPLACE(160,"MEMarketplace"),
        ZOHOPRM(161,"ZohoPRM"),
        CONNECTCOMMUNITY(162,"ConnectCommunity"),
        ACCOUNTANT(163,"ZohoAccountant"),
        MECOMMUNITY(164,"MECommunity"),
        MEAPLUS(165,"MEAplus"),
        MARKETINGAUTOMATION(166,"MarketingAutomation"),
        ROOMWISE(167,"ZohoRoomwise"),
        @Deprecated INTERNALSORG(168,"ZohoCommonServiceOrgs"),
        ZOHOALM(169,"ZohoALM"),
        LEARN(170,"ZohoLearn"),
        ZOHOSTART(171,"ZohoStart"),
        WEBPAGEANALYZER(172,"WebPageAnalyzer"),
        BIGINMARKETPLACE(173,"BiginMarketPlace"),
        WEBINAR(174,"ZohoWebinar"),
        COMPLYSORG(175,"Comply"),
        BFSI(176,"BFSI"),
        SOCIALTOOLKIT(177,"SocialToolKit"),
        PAYOUT(178,"ZohoPayout"),
        REVACC(179,"Revacc"),
        DELTA(180,"Delta"),
        SAASLICENSE(181,"SaaSLicense"),
        ARAN(182,"Aran"),
        RIQLIVETRACKER(183,"riqlivetracker"),
        LOADMETRICS(184,"Loadmetrics"),
        KEPTO(185,"CreatorSolutions"),
        DELIVCENTRAL(186,"DelivCentral"),
        PROJECTSPLUS(187,"ProjectsPlus"),
        STOREAPI(188,"STOREAPI"),
        POSAPI(189,"POSAPI"),
        SOCIALLEADCHAIN(190,"SocialLeadChain"),
        ZOHOCLOUDBUILD(192,"ZohoCloudBuild"),
        PLATFORMAI(193,"PlatformAI"),
        QUALITYCONSOLE(194,"QualityConsole"),
        AALAM(195, "Aalam"),
        SERVICEPLUS(196, "ServicePlus"),
        ZBDAAS(197, "ZBDAAS"),
        FINANCEINTEGRATIONSERVICE(198, "FinanceIntegrationService"),
        DEPLOY(199, "Deploy"),
        ZOHOONDC(200,"ZohoONDC"),
        ZOHOISSUING(201,"ZohoIssuing"),
        ZVIDEO(202,"ZVideo"),
        CHAOS(203, "Chaos"),
        SOCIALBIO(204, "SocialBio"),
        LOANS(205, "Loans"),
		ZOHOLMS(206, "ZohoLMS"),
		LOANRISK(207, "ZohoLoanRisk"),
		CAAS(208, "CaaS"),
		TRANSLATE(209, "Translate"),
		ZOHOPAYTOKENIZATION(210,"ZohoPayTokenization"),
        LOGSSORG(211,"ZohoLogs"),
		THEFUSEAPP(212, "TheFuseApp"),
        ZOHOVIDEO(213, "ZohoVideo") 
        ;
        
        
        
        private final int    type;
        private final String serviceName;
        private final ServiceType serviceType;

        /**
         * The two-argument form always marks the type as a service org.
         */
        OrgType(int type, String serviceName)
        {
            this.type = type;
            this.serviceName = serviceName;
            this.serviceType = ServiceType.SERVICEORG;
        }

        OrgType(int type,String serviceName, ServiceType stype)
        {
            this.type = type;
            this.serviceName = serviceName;
            this.serviceType = stype;
        }

        /**
         * <p>
         * Returns the numeric type of the org
         * </p>
         * 
         * @return
         */
        public int getType()
        {
            return this.type;
        }

        /**
         * <p>
         * Returns service name
         * </p>
         * 
         * @return
         */
        public String getServiceName()
        {

            // Compares stored numbers, so only BOOKS (13) is redirected. BOOKSNEW's own call
            // reaches the plain return, since 149 differs from 13, which keeps the redirect from
            // recursing.
            if (this.type == BOOKS.type)
            {
                return BOOKSNEW.getServiceName();
            }
            
            return serviceName;
        }

        public boolean isServiceOrg() {
            return serviceType == ServiceType.SERVICEORG;
        }

        public boolean isAppAccountType() {
            return serviceType == ServiceType.APPACCOUNT;
        }

        /**
         * <p>
         * Returns respective app account OrgType for given service name
         * </p>
         * 
         * @param serviceName
         * @return null if no app account OrgType matches
         */
        public static OrgType getAppAccountOrgType(String serviceName)
        {
            // Case-insensitive name match restricted to app-account types; ACCOUNTS_SERVICE_NAME,
            // for example, resolves to ACCOUNTS. Null or unmatched names return null.
            if (serviceName != null)
            {
                for (OrgType sot : OrgType.values())
                {
                    if (serviceName.equalsIgnoreCase(sot.getServiceName()) && sot.isAppAccountType())
                    {
                        return sot;
                    }
                }
            }

            return null;
        }

        /**
         * Accepts BCOrgType (1000) and DEFAULT (16) explicitly before the app-account lookup.
         * DEFAULT needs its own check because it was built as a service org, so valueOf(16, true,
         * true) alone returns null. Unknown numbers give false because the lookup is silent.
         */
        public static boolean isAppAccountType(int orgType) {
            if (orgType == BCOrgType.getType() || orgType == DEFAULT.getType() || valueOf(orgType, true, true) != null) {
                return true;
            }
            
            return false;
        }

        /**
         * Matches the stored number, then requires the constant's family to be one the flags
         * allow; passing both flags as true accepts either family. A miss returns null when
         * silent, and otherwise throws IllegalArgumentException. For example, valueOf(5, false,
         * true, false) throws, because 5 is CRM, a service org.
         */
        public static OrgType valueOf(int type, boolean silent, boolean appaccount, boolean isServiceOrg) {
            for (OrgType sot : OrgType.values())
            {
                if (sot.getType() == type)
                {
                    if(appaccount && sot.isAppAccountType()) {
                        return sot;
                    }
                    if(isServiceOrg && sot.isServiceOrg()) {
                        return sot;
                    }
                }
            }
            
            if (silent)
            {
                return null;
            }

            throw new IllegalArgumentException("No enum const type "+type);
        }

        /**
         * Searches exactly one family: appaccount true means app accounts only, and false means
         * service orgs only. So valueOf(1005, true, false) returns null even though MAIL holds
         * 1005.
         */
        public static OrgType valueOf(int type, boolean silent, boolean appaccount) {
            boolean isServiceOrg = appaccount ? false : true;
            return valueOf(type, silent, appaccount, isServiceOrg);
        }

        /**
         * <p>
         * Returns respective service org OrgType for given service name
         * </p>
         * 
         * @param serviceName
         * @return null if no service org OrgType matches
         */
        public static OrgType getServiceOrgType(String serviceName)
        {
            // Mirrors getAppAccountOrgType for service orgs: a case-insensitive name match, null
            // for null or no match, and BOOKSNEW's name resolves to BOOKS.
            if (serviceName != null)
            {
                for (OrgType sot : OrgType.values())
                {
                    if (serviceName.equalsIgnoreCase(sot.getServiceName()) && sot.isServiceOrg())
                    {
                        return sot;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Enum used to maintain consistent operation service org types.
     */
    @Deprecated
    public static enum ServiceOrgType
    {

        /**
         * Wraps a subset of the service-org OrgType constants. Type and service name are read
         * through the wrapped OrgType, so changes there show up here, and BOOKS here also reports
         * BOOKSNEW's name.
         */
        RECRUIT(OrgType.RECRUIT),
        DISCUSSIONS(OrgType.DISCUSSIONS),
        SITES(OrgType.SITES),
        MEETING(OrgType.MEETING),
        CRM(OrgType.CRM),
        INVOICE(OrgType.INVOICE),
        SUPPORT(OrgType.SUPPORT),
        CAMPAIGN(OrgType.CAMPAIGN),
        LIVESUPPORT(OrgType.LIVESUPPORT),
        BOOKS(OrgType.BOOKS),
        WIKI(OrgType.WIKI),
        MAIL_SOID_GROUP(OrgType.MAIL_SOID_GROUP),
        CONTACTMANAGER(OrgType.CONTACTMANAGER),
        ZSM(OrgType.ZSM),
        CONNECT(OrgType.CONNECT),
        PROJECTS(OrgType.PROJECTS),
        SURVEY(OrgType.SURVEY),
        MOTIVATOR(OrgType.MOTIVATOR),
        REPORTS(OrgType.REPORTS),
        SPOTLIGHT(OrgType.SPOTLIGHT),
        SOCIAL(OrgType.SOCIAL),
        CRMPLUS(OrgType.CRMPLUS),
        ZBSMSORG(OrgType.ZBSMSORG),
        SHOWTIME(OrgType.SHOWTIME),
        BACKSTAGE(OrgType.BACKSTAGE),
        ZPEOPLE(OrgType.ZPEOPLE),
        TEAMDRIVE(OrgType.TEAMDRIVE),
        SPRINTS(OrgType.SPRINTS),
        FLOW(OrgType.FLOW),
        CODE(OrgType.CODE),
        SIGN(OrgType.SIGN),
        CREATOR(OrgType.CREATOR),
        SITES_ONE(OrgType.SITES_ONE),
        TAX(OrgType.TAX),
        PAGESENSE(OrgType.PAGESENSE),
        ASP(OrgType.ASP),
        NAMESERVER(OrgType.NAMESERVER),
        INK(OrgType.INK),
        STARTWITH(OrgType.STARTWITH),
        WORKFLOW(OrgType.WORKFLOW),
        ASSIST(OrgType.ASSIST),
        PAY(OrgType.PAY),
        PARSER(OrgType.PARSER),
        ORCHESTLY(OrgType.ORCHESTLY),
        NOTEBOOK(OrgType.NOTEBOOK),
        WEBINAR(OrgType.WEBINAR),
        CLOUDWATCH(OrgType.CLOUDWATCH),
        WORKERLY(OrgType.WORKERLY),
        PHONEBRIDGE(OrgType.PHONEBRIDGE),
        OFFICEAPI(OrgType.OFFICEAPI),
        /**
         * Named FIRSTPAGE here but wraps OrgType.LANDINGPAGE, so OrgType.valueOf(FIRSTPAGE.name())
         * would throw IllegalArgumentException; go through getOrgType() instead.
         */
        FIRSTPAGE(OrgType.LANDINGPAGE),
        ZIA(OrgType.ZIA),
        DATAPREP(OrgType.DATAPREP),
        EMAIL_VALIDATOR(OrgType.EMAIL_VALIDATOR),
        TRENDS(OrgType.TRENDS),
        DOMAINS(OrgType.DOMAINS),
        CIRRUS(OrgType.CIRRUS),
        TEAMINBOX(OrgType.TEAMINBOX),
        MARKETPLACE(OrgType.MARKETPLACE),
        STRATUS(OrgType.STRATUS),
        SHOW(OrgType.SHOW),
        CATALYST(OrgType.CATALYST),
        SEARCH(OrgType.SEARCH),
        OFFICE(OrgType.OFFICE),
        ZANALYTICS(OrgType.ZANALYTICS),
        BOOKINGS(OrgType.BOOKINGS),
        CLOUD(OrgType.CLOUD),
        WRITERAUTOMATION(OrgType.WRITERAUTOMATION),
        VIDEOPLATFORM(OrgType.VIDEOPLATFORM),
        JEEVES(OrgType.JEEVES),
        MTACENTRAL(OrgType.MTACENTRAL),
        GSP(OrgType.GSP),
        CONTRACTS(OrgType.CONTRACTS),
        MARKETINGHUB(OrgType.MARKETINGHUB),
        ZAPPS(OrgType.ZAPPS),
        THRIVE(OrgType.THRIVE),
        IOT(OrgType.IOT),
        PILOT(OrgType.PILOT),
        CREATORPLUS(OrgType.CREATORPLUS),
        PUBLISH(OrgType.PUBLISH),
        TABLES(OrgType.TABLES),
        SHORTENURL(OrgType.SHORTENURL),
        LENS(OrgType.LENS),
        ZVOICE(OrgType.ZVOICE),
        MURPHY(OrgType.MURPHY),
        BIGIN(OrgType.BIGIN),
        MAPS(OrgType.MAPS),
        ZOHOIM(OrgType.ZOHOIM),
        SOLUTION(OrgType.SOLUTION),
        REPOSITORY(OrgType.REPOSITORY);
        
        private final OrgType orgType;

        ServiceOrgType(OrgType orgtype)
        {
            this.orgType = orgtype;
        }

        public int getType()
        {
            return this.orgType.getType();
        }

        public OrgType getOrgType() 
        {
            return this.orgType;
        }

        public String getServiceName() {
            return orgType.getServiceName();
        }
    }

    class ServiceOrgSubServiceStatus
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int CLOSED = 2;
        
        public static final int DISABLED = 3;
    }

    class ServiceOrgMemberStatus
    {
        public static final int ACTIVE = 1;

        public static final int INACTIVE = 0;

        public static final int CLOSED = 2;

        public static final int DELETED = 3;

        public static final int ALL = -1; // To include both active and inactive members

        public static final int INCLUDING_CLOSED = -2; // To include active, inactive and closed

        public static final int INCLUDING_DELETED = -3; // To include active, inactive and closed and deleted
    }
    
    class NameFormat {
        public static final int FIRST_LAST_NAME = 1;
        public static final int LAST_FIRST_NAME = 2;
        public static final int FIRST_NAME = 3;
        public static final int LAST_NAME = 4;
    }
    
    enum AddressType {
        /**
         * Values are distinct powers of two (1, 2, 4, 8, 16), but getType matches a single value
         * exactly, so a combined value such as 3 returns null.
         */
        WORK(1),
        HOME(2),
        PERMANENT(4), 
        KYC(8),
		GEOFENCING(16);

        private final int type;
        
        private AddressType(int type) {
            this.type = type;
        }
        
        public int getIntType() {
            return this.type;
        }

        /**
         * -1 returns null without scanning, and any other value with no constant also returns
         * null.
         */
        public static AddressType getType(int type) {
            if (type != -1) {
                for (AddressType at : AddressType.values()) {
                    if (type == at.getIntType()) {
                        return at;
                    }
                }
            }
            return null;
        }
        
        public static boolean isValidType(int type) {
            return getType(type) != null;
        }

    }

	enum LocationType {
		GEOFENCING_RESTRICT(0),
		GEOFENCING_ALLOW(1);

		int type = -1;

		private LocationType(int type) {
			this.type = type;
		}

		public int getIntType() {
			return this.type;
		}

		/**
		 * Same shape as AddressType.getType: -1 or an unmatched value returns null, while 0 is a
		 * valid code (GEOFENCING_RESTRICT).
		 */
		public static LocationType getType(int type) {
			if (type != -1) {
				for (LocationType at : LocationType.values()) {
					if (type == at.getIntType()) {
						return at;
					}
				}
			}
			return null;
		}
	}

	enum AddressKind
    {
        USERADDRESS(0), SERVICEORG(1),
        APPACCOUNT(2);

        private final int kind;

        private AddressKind(int kind)
        {
            this.kind = kind;
        }

        public int getIntKind()
        {
            return this.kind;
        }

        /**
         * -1 or any value other than 0, 1 and 2 returns null.
         */
        public static AddressKind getKind(int kind)
        {
            if (kind != -1)
            {
                for (AddressKind ak : AddressKind.values())
                {
                    if (kind == ak.getIntKind())
                    {
                        return ak;
                    }
                }
            }
            return null;
        }
    }
    

    class AppAccountAttribute {
        
        public static final String PARENTACCOUNT_RESTRICT_NEW_MEMBER = "iam.paccount.newmem.restrict";
        public static final String PARENTACCOUNT_NOTIFY_AUTOADD = "iam.paccount.notify.autoadd";
        public static final String PARENTACCOUNT_SKIP_CONFLICT_USERS = "iam.paccount.newmem.skip.conflict";
    }
    /**
     * Uses the same numbers as ServiceOrgMemberType for the shared kinds (1, 2, 4, 5, 7). Neither
     * class uses 3, and 6 exists only in ServiceOrgMemberType, as TEMP_USER.
     */
    class AccountMemberUserType {
        public static final int NORMAL = 1;
        public static final int FREE_USER = 2;
        public static final int EXTERNAL_USER = 4;
        public static final int PARTNER = 5;
        public static final int PENDING = 7; 
    }

    class ServiceOrgMemberType {
        public static final int NORMAL = 1;
        public static final int FREE_USER = 2;
        public static final int EXTERNAL = 4;
        public static final int PARTNER = 5;
        public static final int TEMP_USER = 6;
        public static final int PENDING = 7; 
    }

    public static enum OrgExposedTypes
    {
        NORMAL_ORG(1, true), 
        INTERNAL_INTEGRATION_ORG(2, false), 
        BUNDLED_ORG(3, true),
        EXTERNAL_INTEGRATION_ORG(4, false),
        INTEGRATION_CREATED_ORG(5, true);

        private boolean isExposed;
        private int type;

        private OrgExposedTypes(int type, boolean isExposed)
        {
            this.type = type;
            this.isExposed = isExposed;
        }

        public boolean getIsExposed() {
            return this.isExposed;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Returns null instead of an empty list when no constant has the requested flag. With the
         * current constants, both true (types 1, 3, 5) and false (types 2, 4) give non-empty
         * lists, built fresh on each call.
         */
        public static List<OrgExposedTypes> getExposedOrgType(boolean isExposed)
        {
            List<OrgExposedTypes> exposedOrgType = new ArrayList<OrgExposedTypes>();
            
            for (OrgExposedTypes org : OrgExposedTypes.values())
            {
                if (org.getIsExposed() == isExposed)
                {
                    exposedOrgType.add(org);
                }
            }
            
            return exposedOrgType.isEmpty() ? null : exposedOrgType;
        }
        
        /**
         * Matches the stored type; values outside 1-5 return null.
         */
        public static OrgExposedTypes getOrgExposedTypes(int type)
        {
            for (OrgExposedTypes oa : OrgExposedTypes.values())
            {
                if(oa.getType() == type)
                {
                    return oa;
                }
            }
            return null;
        }

    }

    public static enum OAuthClientCategory
    {
        /**
         * Each category lists the client type numbers it covers. The lookup scans categories in
         * declaration order and then each array, so a number listed in two arrays would resolve to
         * the earlier category.
         */
        EXTERNAL(new int[] {1,6,8,9,10,13,14,16,18,20,21}),
        MOBILE_APP(new int[] {2,3}),
        INTERNAL(new int[] {4,5,7,15,19,26}),
        EXTERNAL_JS(new int[] {11,12,17}),
        EXTERNAL_INSTALLABLE(new int[] {22,23}),
        EXTERNAL_JS_DYNAMIC_URI(new int[] {24,25})
        ;

        int[] clientTypes;

        private OAuthClientCategory(int[] clientTypes)
        {
            this.clientTypes = clientTypes;
        }

        /**
         * Unlisted numbers, such as 0 or 27, fall back to EXTERNAL rather than null. An unknown
         * type is therefore handled like EXTERNAL: isIPCheckRequired true, and isRTcheckneeded and
         * isATcheckneeded false.
         */
        public static OAuthClientCategory getOAuthClientCategory(int clientType)
        {
            for(OAuthClientCategory oa : OAuthClientCategory.values())
            {
                for(int type : oa.clientTypes)
                {
                    if(type == clientType)
                    {
                        return oa;
                    }
                }
            }
            return EXTERNAL;
        }

        public boolean isJSBased()
        {
            return this == EXTERNAL_JS;
        }

        public boolean isJSDynamicUriBased()
        {
            return this == EXTERNAL_JS_DYNAMIC_URI;
        }

        /**
        * Enable IP Restrictions (applicable for IPs which has Restriction entry)
        */
        public boolean isIPCheckRequired()
        {
            // Every category except INTERNAL answers true.
            return this != INTERNAL;
        }

        /**
         * INTERNAL, MOBILE_APP and EXTERNAL_INSTALLABLE answer true; EXTERNAL, EXTERNAL_JS and
         * EXTERNAL_JS_DYNAMIC_URI answer false.
         */
        public boolean isRTcheckneeded()
        {
            return this == INTERNAL || this == MOBILE_APP || this == EXTERNAL_INSTALLABLE;
        }

        public boolean isATcheckneeded()
        {
            return this == INTERNAL;
        }
    }

    class UserDPAStatus
    {
        public static final int REQUEST_NOT_INITIATED = 0;

        public static final int REQUEST_INITIATED_BY_USER = 1;

        public static final int USER_VIEWED = 2;

        public static final int USER_SIGNED = 3;

        public static final int USER_DECLINED = 4;

        public static final int LEGAL_UNOPENED = 5;

        public static final int LEGAL_VIEWED = 6;

        public static final int LEGAL_SIGNED = 7;

        public static final int LEGAL_DECLINED = 8;
    }

    enum Environment
    {

        PRODUCTION(1, "PRODUCTION"),
        SANDBOX(2, "SANDBOX"),
        DEVELOPERACCOUNT(3, "DEVELOPERACCOUNT"),
        STAGE(4, "STAGE");

        String envname;
        int envvalue;

        private Environment(int envvalue, String envname)
        {
            this.envname = envname;
            this.envvalue = envvalue;
        }

        /**
         * Passes 2, 3 and 4 through and maps everything else, including 1, 0 and negatives, to
         * PRODUCTION's 1, so the result is always one of the four known codes.
         */
        public static int getValidEnvironment(int environment)
        {
            if (environment == SANDBOX.envvalue || environment == DEVELOPERACCOUNT.envvalue || environment == STAGE.envvalue)
            {
               return environment;
            }
           return PRODUCTION.envvalue;
        }

        public int getasInt()
        {
            return envvalue;
        }
        /**
         * Returns the stored name, which equals the constant name; an unknown value returns null.
         */
        public static String getValidEnvironmentName(int environment)
        {
            for(Environment env : Environment.values())
            {
                if(env.envvalue == environment)
                {
                    return env.envname;
                }
            }

            return null;
        }

        /**
         * Case-insensitive match; an unknown or null name returns -1, which no constant uses.
         */
        public static int getValidEnvironmentId(String envname)
        {
            for(Environment env : Environment.values())
            {
                if(env.envname.equalsIgnoreCase(envname))
                {
                    return env.envvalue;
                }
            }

            return -1;
        }
    }

    public static enum DeviceTokenStatus
    {
        ACTIVE(1),
        TEMPORARLY_BLOCKED(2),
        PERMANENT_BLOCKED(3);

        int status;

        DeviceTokenStatus(int status)
        {
            this.status = status;
        }

        public int getStatus()
        {
            return this.status;
        }

        /**
         * Matches the stored status; 0 or anything above 3 returns null.
         */
        public static DeviceTokenStatus getDeviceTokenStatus(int status)
        {
            for (DeviceTokenStatus s : DeviceTokenStatus.values())
            {
                if (s.getStatus() == status)
                {
                    return s;
                }
            }

            return null;
        }
    }

    class PortalMappingType
    {

        public static final String DOMAIN = "DOMAIN";

        public static final String ZAID = "ZAID";

    }

    public static enum AppRoleOperation {
        DEFAULT_MANAGEMENT(0), APPACCOUNT_MANAGEMENT(1), GROUP_MANAGEMENT(2), USER_MANAGEMENT(3), DOMAIN_MANAGEMENT(4), USER_PROVISION(5), USER_INVITATION(6), ORG_MANAGEMENT(7),UNIFIED_GROUP_MANAGEMENT(8),AUTHENTICATION_MANAGEMENT(9);
        private int dbValue;

        private AppRoleOperation(int dbValue) {
            this.dbValue=dbValue;
        }

        public int getDbValue() {
            return dbValue;
        }

        /**
         * Unknown values fall back to DEFAULT_MANAGEMENT rather than null, so
         * getAppRoleOperation(42) and getAppRoleOperation(0) return the same constant.
         */
        public static AppRoleOperation getAppRoleOperation(int dbValue)
        {
            for(AppRoleOperation roleOperations : AppRoleOperation.values())
            {
                if(roleOperations.getDbValue()==dbValue)
                {
                    return roleOperations;
                }
            }

            return DEFAULT_MANAGEMENT;
        }
    }

    public static enum SignInPrimaryModes
    {
        /**
         * The numbers are stored codes with gaps: 3 and 13 are unused, so valueOfInt(3) returns
         * null. A mode given no IdentityProvider keeps the ZOHO default, and a mode given no setup
         * restriction keeps BOTH.
         */
        SAML(0, IdentityProvider.SAML),
        GOOGLE(1, IdentityProvider.GOOGLE),
        YAHOO(2, IdentityProvider.YAHOO),
        FACEBOOK(4, IdentityProvider.FACEBOOK),
        LINKEDIN(5, IdentityProvider.LINKEDIN),
        TWITTER(6, IdentityProvider.TWITTER),
        WEIBO(7, IdentityProvider.WEIBO),
        BAIDU(8, IdentityProvider.BAIDU),
        QQ(9, IdentityProvider.QQ),
        DOUBAN(10, IdentityProvider.DOUBAN),
        AZURE(11, IdentityProvider.AZURE),
        ICLOUD(12, IdentityProvider.ICLOUD),
        INTUIT(14, IdentityProvider.INTUIT),
        WECHAT(15, IdentityProvider.WECHAT),
        SLACK(16, IdentityProvider.SLACK),
        PASSWORD(17),
        MOBILE_OTP(18),
       DEVICE(19), 
       APPLE(20, IdentityProvider.APPLE),
       ADP(21, IdentityProvider.ADP),
       JWT(22, IdentityProvider.JWT),
       EMAIL_OTP(23),
       QR_CODE(24),
       FEISHU(25, IdentityProvider.FEISHU),
       PASSKEY(26),
       GITHUB(27, IdentityProvider.GITHUB),
       ACCESSTOKEN(28),
       MULTIDC(29, IdentityProvider.ZOHO_MULTIDC),
       MAGIC_LINK(30),
       OIDC(31, IdentityProvider.OIDC),
       /**
        * LDAP uses the setup constructor, so its idp stays at the ZOHO default rather than
        * IdentityProvider.LDAP. getSigninType therefore reports SignInType.ZOHO, isIDPZoho is
        * true, and the mode is allowed only on-premise.
        */
       LDAP(32, AllowedSetup.ONPREMISE);

        private int primaryMode = 0;

        /**
         * Field initializers run before each constructor body, so a constructor that does not set
         * idp or allowedSetup leaves these defaults in place.
         */
        private IdentityProvider idp = IdentityProvider.ZOHO;
        
        /*indicates whether mode is allowed to configure only onpremise/cloud/both*/
        private AllowedSetup allowedSetup = AllowedSetup.BOTH;

        private SignInPrimaryModes(int primaryMode)
        {
            this.primaryMode = primaryMode;
        }

        private SignInPrimaryModes(int primaryMode, IdentityProvider idp)
        {
            this.primaryMode = primaryMode;
            this.idp = idp;
        }
        
        private SignInPrimaryModes(int primaryMode, AllowedSetup allowedSetup)
        {
            this.primaryMode = primaryMode;
            this.allowedSetup = allowedSetup;
        }

        public int getPrimaryMode()
        {
            return primaryMode;
        }

        /**
         * True for PASSWORD, MOBILE_OTP, DEVICE and the other modes built without an
         * IdentityProvider, LDAP included. MULTIDC holds ZOHO_MULTIDC, so it answers false under
         * this identity test.
         */
        public boolean isIDPZoho()
        {
            return idp == IdentityProvider.ZOHO;
        }

        public IdentityProvider.SignInType getSigninType()
        {
            return idp.getSigninType();
        }

        public IdentityProvider getIDP()
        {
            return idp;
        }

        public static SignInPrimaryModes valueOfInt(int primaryMode)
        {
            for(SignInPrimaryModes mode : SignInPrimaryModes.values())
            {
                if(mode.getPrimaryMode() == primaryMode)
                {
                    return mode;
                }
            }
            return null;
        }

        /**
         * Keeps every mode whose sign-in type is not FEDERATED_SIGNIN, so SAML, JWT, OIDC, MULTIDC
         * and the ZOHO-type modes always appear. A federated mode is kept only when the typed
         * setting named by its lowercased name plus ".commonfs.enable" is true; the default is
         * false.
         */
        public static List<SignInPrimaryModes> getAllPrimaryModes()
        {
            List<SignInPrimaryModes> list = new ArrayList<SignInPrimaryModes>();
            for(SignInPrimaryModes mode : SignInPrimaryModes.values())
            {
                if(IdentityProvider.SignInType.FEDERATED_SIGNIN != mode.getSigninType() || AccountsConfiguration.getConfigurationTyped(mode.name().toLowerCase()+".commonfs.enable", false))
                {
                list.add(mode);
                }
            }
            return list;
        }

        /**
         * Returns the first mode whose idp is the given provider, compared by identity. For ZOHO
         * that is PASSWORD, the first mode left at the default. IdentityProvider.LDAP, ZOHO_FS and
         * null all give null.
         */
        public static SignInPrimaryModes getSignInPrimaryModes(IdentityProvider idp)
        {
            if(idp != null)
            {
                for(SignInPrimaryModes mode : SignInPrimaryModes.values())
                {
                    if(mode.getIDP() == idp)
                    {
                        return mode;
                    }
                }
            }
            return null;
        }

        /**
         * Delegates to the AllowedSetup: LDAP answers true only when isOnPremiseSetup is true, and
         * every other mode, being BOTH, answers true either way.
         */
        public boolean isAllowed(boolean isOnPremiseSetup) {
            return allowedSetup.isAllowed(isOnPremiseSetup);
        }
    }
    
    public static enum AuthModes
    {
    	lookup_id(1),
    	passkey(2),
    	mzadevice(3),
    	password(4),
    	email(5),
    	otp(6),
    	federated(7),
    	saml(8),
    	jwt(9),
    	oadevice(10),
    	totp(11),
    	exo(12),
    	yubikey(13),
    	recoverycode(14),
    	passphrase(15),
        domain(16),
        multidc(17),
        oidc(18),
        ldap(19);

        /**
         * Each mode has a fixed number from 1 to 19, assigned in declaration order. It is separate
         * from ordinal(), which starts at 0, so getOrderPref and ordinal differ by one.
         */
        private int orderPref = -1;

        private AuthModes(int orderPref)
    	{
            this.orderPref = orderPref;
    		  
    	}

    	public int getOrderPref()
    	{
    		return this.orderPref;
    	}
    }

    enum DeviceVerificationMode
    {
        /**
         * Holds two kinds of constants. Those built with an int carry a verification mode number
         * and no error code; those built with an IAMErrorCode keep vModeOrdinal at -1 and carry
         * the error instead. isNonDeviceMode is true only for NO_RESTRICTION, IP_ADDRESS,
         * ORG_IP_ADDRESS, ORG_GEO_LOCATION and LOCATION_BLOCKED.
         */
        NO_RESTRICTION(0, true), IP_ADDRESS(1, true), ORG_IP_ADDRESS(2, true), AUTHORIZEDDEVICE(3), CLIENT_WHITELISTED(4), ORG_GEO_LOCATION(5, true), ORG_IP_AUTHORIZEDDEVICE(6), DEVICE_SELF_ENROLLMENT(7), USER_IP_ADDRESS_MISMATCH(IAMException.IAMErrorCode.T102), USER_GEO_LOCATION_MIS_MATCH(IAMException.IAMErrorCode.GEO100), UNAUTHORIZEDDEVICE(IAMException.IAMErrorCode.MDM002), UNTRUSTEDDEVICE(IAMException.IAMErrorCode.MDM003), ONLYDEVICEACCESS(IAMException.IAMErrorCode.MDM001), DEVICE_TEMP_BLOCKED(IAMException.IAMErrorCode.MDM004), DEVICEBLOCKED(IAMException.IAMErrorCode.MDM004), LOCATION_BLOCKED(IAMException.IAMErrorCode.CAP100, true);

        IAMException.IAMErrorCode iamErrorCode = null;

        boolean isNonDeviceMode;

        /**
         * Stays -1 for the error-code constants, so getMode(-1) returns USER_IP_ADDRESS_MISMATCH,
         * the first of them in declaration order.
         */
        int vModeOrdinal = -1;

        private DeviceVerificationMode(int vModeOrdinal)
        {
            this(vModeOrdinal, false);
        }

        private DeviceVerificationMode(int vModeOrdinal, boolean isNonDeviceMode){
            this.vModeOrdinal = vModeOrdinal;
            this.isNonDeviceMode = isNonDeviceMode;
        }   

        DeviceVerificationMode(IAMException.IAMErrorCode iamErrorCode)
        {
            this.iamErrorCode = iamErrorCode;
        }

        DeviceVerificationMode(IAMException.IAMErrorCode iamErrorCode, boolean isNonDeviceMode)
        {
            this.iamErrorCode = iamErrorCode;
            this.isNonDeviceMode = isNonDeviceMode;
        }

        /**
         * Case-insensitive name match; null or an unknown name returns null.
         */
        public static DeviceVerificationMode getMode(String vMode)
        {
            for (DeviceVerificationMode m : DeviceVerificationMode.values())
            {
                if (m.name().equalsIgnoreCase(vMode))
                {
                    return m;
                }
            }
            return null;
        }

        public int getvModeOrdinal()
        {
            return vModeOrdinal;
        }

        public IAMException.IAMErrorCode getIAMErrorCode()
        {
            return iamErrorCode;
        }

        public boolean isNonDeviceMode()
        {
            return isNonDeviceMode;
        }

        /**
         * Matches vModeOrdinal, which runs from 0 to 7 for the mode constants; 8 or above returns
         * null.
         */
        public static DeviceVerificationMode getMode(int vMode)
        {
            for (DeviceVerificationMode m : DeviceVerificationMode.values())
            {
                if (m.getvModeOrdinal() == vMode)
                {
                    return m;
                }
            }
            return null;
        }

        /**
         * Covers UNAUTHORIZEDDEVICE, UNTRUSTEDDEVICE, ONLYDEVICEACCESS and DEVICEBLOCKED.
         * DEVICE_TEMP_BLOCKED shares DEVICEBLOCKED's error code but is not in this set.
         */
        public boolean isDeviceBasedError()
        {
            return this == UNAUTHORIZEDDEVICE || this == UNTRUSTEDDEVICE || this == ONLYDEVICEACCESS || this == DEVICEBLOCKED;
        }

    }
    
    public static enum PushDeviceType
    {
    	VOIP("acs.token.voip"), PUSH("acs.token");
    
        String pushDeviceKey;

        PushDeviceType(String pushDeviceKey)
    	{
            this.pushDeviceKey = pushDeviceKey;
    	}
    
    	public String getKeyName()
    	{
            return pushDeviceKey;
    	}
    	
    	/**
    	 * Exact, case-sensitive key match; null or an unknown key returns null.
    	 */
    	public static PushDeviceType getPushDeviceType(String pushDeviceKey)
    	{
    		for(PushDeviceType pushType : PushDeviceType.values())
    		{
                if(pushType.getKeyName().equals(pushDeviceKey))
    			{
    				return pushType;
    			}
    		}
    		return null;
    	}
    }

    public static enum CRMDataPushType
    {
    	PUSH_SIGNUP_DATA(1),
        PUSH_SERVICE_CREATION_DATA_TO_CRM(2),
        UPDATE_SERVICE_MIGRATION_DATA_TO_CRM(3),
        UPDATE_USER_STATUS(4),
        UPDATE_ORG_INFO(5),
        UPDATE_CUSTOM_INFO(6),
        PUSH_SERVICE_CLOSE_DATA_TO_CRM(7);

        private int type = -1;
    	
        private CRMDataPushType(int type){
    		this.type = type;
    	}
    	
    	public int getType(){
    		return type;
    	}
    }

    public static enum PortalAccountConfiguration 
    {
        ADMIN_EMAILID("admin.emailid"),ALLOW_SIGNUP("allow.signup"),MAX_USERS("max.users");
        
        private String configName;
        
        private PortalAccountConfiguration(String configName)
        {
            this.configName = configName;
        }
        
        public String getConfigName()
        {
            return configName;
        }
    }

    public static enum UserDirectoryStatus
    {
        NO_ACTION(0),
        USER_UNCONFIRMED(1),
        ANOTHER_ORG_USER(2),
        INVITED_TO_APP_ACCOUNT(3),
        ADDED_AS_EXTERNAL_MEMBER(4),
        ADDED_TO_APP_ACCOUNT(5);

        private final int status;

        private UserDirectoryStatus(int status)
        {
            this.status = status;
        }

        public int getStatus()
        {
            return status;
        }

        /**
         * Returns null for any status outside 0-5.
         */
        public static UserDirectoryStatus getUserDirectoryStatus(int status)
        {
            for(UserDirectoryStatus directoryStatus : UserDirectoryStatus.values())
            {
                if(directoryStatus.getStatus() == status)
                {
                    return directoryStatus;
                }
            }
            return null;
        }

        /**
         * These predicates compare ints directly, so they accept unknown codes and simply return
         * false.
         */
        public static boolean isNoAction(int status)
        {
            return NO_ACTION.getStatus() == status;
        }
        public static boolean isUserUnconfirmed(int status)
        {
            return USER_UNCONFIRMED.getStatus() == status;
        }
        public static boolean isAnotherOrgUser(int status)
        {
            return ANOTHER_ORG_USER.getStatus() == status;
        }

        public static boolean isInvitedToAppAccount(int status)
        {
            return INVITED_TO_APP_ACCOUNT.getStatus() == status;
        }

        public static boolean isAddedAsExternalMember(int status)
        {
            return ADDED_AS_EXTERNAL_MEMBER.getStatus() == status;
        }

        public static boolean isAddedToAppAccount(int status)
        {
            return ADDED_TO_APP_ACCOUNT.getStatus() == status;
        }
    }
    public static enum CRMASalesAccountModule {
        ACCOUNTS(0), CONTACTS(1), POTENTIALS(2), POTENTIAL_NOTES(3);

        private final int moduleCode;

        private CRMASalesAccountModule(int moduleCode) {
            this.moduleCode = moduleCode;
        }

        public int dbValue() {
            return moduleCode;
        }

        /**
         * Returns null for any code outside 0-3.
         */
        public static CRMASalesAccountModule valueOfInt(int moduleCode) {
            for (CRMASalesAccountModule module : values()) {
                if (module.dbValue() == moduleCode) {
                    return module;
                }
            }
            return null;
        }
    }

    public static enum ClientPortalTemplate
    {
            
        /**
         * Template values are stored codes with gaps (9-19 and 26-29 are unused). templateType is
         * a separate number carried as given.
         */
        SIGNIN(	        0,			"signin",             						0),
        NEW_CONFIRM(	1,			"confirm_new",                              0),
        ACCOUNT_RECOVERY(2,         "AccountRecovery",                          0),
        SIGNUP_MAIL(    3, 			"client_partner_welcome_account_confirm_mail",  1),
        RESET_PASSWORD_MAIL(4, 		"client_new_reset_password_mail",     		1),
        MFA_MAIL(		5, 		    "client_mfa_status_mail",              		1),
        SIGNUP_OTP_MAIL( 6,         "client_signup_email_code_confirmation_mail",1),
        SIGNIN_WITH_OTP_MAIL(7,     "client_signin_using_email_otp_mail",       1),
        EMAIL_VERIFY_OTP_MAIL( 8,   "client_otp_verification_mail",             1),
        SIGNUP_OTP_SMS(20,          "client_signup_otp_msg",                    3), 
        SIGNIN_OTP_SMS(21,          "client_signin_otp_msg",                    3),
        FORGOT_PASSWORD_OTP_SMS(22, "client_fp_otp_msg",                        3),
        INVITE_USER_SMS(23,         "client_invite_user_msg",                   3),
        UPDATE_USER_MOBILE_SMS(24,  "client_update_user_mobile_msg",            3),
        ADD_LOGIN_MOBILE_SMS(25,    "client_add_login_mobile_msg",              3),
        
        BLOCK_UNCONFIRMED(30, "block-unconfirmed", 0),
        BLOCK_SESSIONS(	31, "block-sessions", 0),
        ADD_LOGIN_MOBILE(32, "add-login-mobile", 0),
        SESSIONS_REMINDER(33,"sessions-reminder",0),
        SIGNIN_BLOCK(34,     "signin-block",0)
        ;

        private int templateValue;

        private String dbName;
        
        private int     templateType;

        private ClientPortalTemplate(int templateValue, String dbName, int type)
        {
            this.templateValue  =   templateValue;
            this.dbName = dbName;
            this.templateType = type;
        }
        public String getDbName()
        {
            return dbName;
        }
        
        public int getTemplateValue()
        {
            return templateValue;
        }
        

        public int getTemplateType() {
            return templateType;
        }

        /**
         * Matches the stored template value, so an unused code such as 10 returns null.
         */
        public static ClientPortalTemplate valueOfInt(int value)
        {
            for(ClientPortalTemplate template : ClientPortalTemplate.values())
            {
                if(template.getTemplateValue() == value)
                {
                    return template;
                }
            }
            
            return null;
        }
    }
    
    public static enum OAuthAgentHandlerAction
    {
        /**
         * Names are lowercase. Each action's stored number equals its declaration position, 0-5,
         * but it is kept in its own field, so reordering the constants does not change it.
         */
        cross_org(0), token_status(1), id_token(2), access_token(3), custom_scopes(4), session_id_status(5);

        int actionOrdinal;
        
        private OAuthAgentHandlerAction(int actionOrdinal)
        {
            this.actionOrdinal = actionOrdinal;
        }
        
        public int getActionOrdinal()
        {
            return actionOrdinal;
        }
        
        /**
         * Returns null for a number with no action.
         */
        public static OAuthAgentHandlerAction getHandlerAction(int handlerAction)
        {
            for(OAuthAgentHandlerAction act : OAuthAgentHandlerAction.values())
            {
                if(act.getActionOrdinal() == handlerAction)
                {
                    return act;
                }
            }
            return null;
        }
    }


    public static enum RecoveryRequestTypes
    {
        /**
         * NONE holds -1, so each stored type is exactly one less than the constant's ordinal;
         * ADDIP, ordinal 9, stores 8.
         */
        NONE(-1), LOOKUP(0), RECOVERY_SIGNIN(1), PRIMARYAUTH(2), SECONDARYAUTH(3), RESET(4), PRIMARYIPAUTH(5), SECONDARYIPAUTH(6), RESETIP(7), ADDIP(8);

        private int requestType;

        private RecoveryRequestTypes(int requestType)
        {
            this.requestType = requestType;
        }

        public int getType()
        {
            return requestType;
        }
    }

    
    /* This enum holds the reset request mode along with sending success/failure.*/
    public static enum RecoveryAuditData
    {
        NONE(-1),
        LOOKUP_DIGEST(0),
        LOOKUP_LOGINID(1),
        LOOKUP_CAPTCHA(2),
        OLD_PWD_AUTH(3),
        RECOVERY_SIGNIN(4),
        /**
         * Two-argument entries hold one code for sending the request and another for verifying it;
         * EMAIL, for example, sends 5 and verifies 6. One-argument entries keep the verified mode
         * at -1.
         */
        EMAIL(5,6),
        MOBILE(7,8),
        DEVICE(9,10),
        YUBIKEY(11, 12),
        /**
         * TOTP uses NONE's mode, -1, as its send code and 13 as its verify code. NONE is already
         * constructed when TOTP's arguments are evaluated, because constants initialize in
         * declaration order.
         */
        TOTP(NONE.getMode(), 13),
        PASSWORD_RESET(14),
        TERMINATE_SESSION(15),
        DOMAIN(16),
        DOMAIN_DIGEST(17),
        PASSKEY(18, 19),
        IP_RESET(20),
        IP_RESET_DIGEST(21),
        ORG_IP_RESET(22),
        DOMAIN_IP_DIGEST(23),
        IP_ADDITION(24);

        public static final int RES_FAILURE = 0;
        public static final int RES_SUCCESS = 1;

        private int requestMode;
        private int requestVerifiedMode = -1;
        private RecoveryAuditData(int requestMode)
        {
            this.requestMode = requestMode;   
        }

        private RecoveryAuditData(int requestSentMode, int requestVerifiedMode){
            this.requestMode = requestSentMode;
            this.requestVerifiedMode = requestVerifiedMode;
        }

        public int getMode()
        {
            return requestMode;
        }

        public int getVerifiedMode()
        {
            return requestVerifiedMode;
        }
    }
    
    class ServiceOrgDomainType
    {
        public static final int PORTAL_NAME = 0;

        public static final int DOMAIN = 1;

    }

    public static enum IDPAppType
    {
        SAML(1), OIDC(2);

        private int appType;

        IDPAppType(int appType)
        {
            this.appType = appType;
        }

        public int getAppType()
        {
            return appType;
        }
        
        /**
         * Unknown codes fall back to SAML, so getIDPAppType(0) returns SAML and the method never
         * returns null.
         */
        public static IDPAppType getIDPAppType(int appType)
        {
            for(IDPAppType typ : IDPAppType.values())
            {
                if(typ.getAppType() == appType)
                {
                    return typ;
                }
            }
            
            return IDPAppType.SAML;
        }

    }

    public static enum ClientWhiteListedType
    {
        NONE(0),
        WHITELISTED(1),
        TEMPORARY_RESTRICTED(2),
        PERMANENTLY_RESTRICTED(3);

        int type;

        ClientWhiteListedType(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return this.type;
        }

        /**
         * Unknown types fall back to NONE (0) rather than null.
         */
        public static ClientWhiteListedType getWLType(int type)
        {
            for(ClientWhiteListedType t : ClientWhiteListedType.values())
            {
                if(t.getType() == type)
                {
                    return t;
                }
            }

            return ClientWhiteListedType.NONE;
        }
    }


    public static enum ClientWhiteListPolicy
    {
        ALLOW_ALL(0),
        ALLOW_FEW(1),
        RESTRICT_FEW(2),
        RESTRICT_ALL(3);

        private int policyType;

        ClientWhiteListPolicy(int policyType)
        {
            this.policyType = policyType;
        }

        public int getType()
        {
            return this.policyType;
        }

        /**
         * Unknown types fall back to ALLOW_ALL (0) rather than null.
         */
        public static ClientWhiteListPolicy getWLPolicy(int type)
        {
            for(ClientWhiteListPolicy p : ClientWhiteListPolicy.values())
            {
                if(p.getType() == type)
                {
                    return p;
                }
            }

            return ClientWhiteListPolicy.ALLOW_ALL;
        }
    }  
    
    enum OAuthAgentAuditType
    {
        custom_oauth_validate,child_parent_validate,child_parent_api_key_validate,JWT_Normal
    }
    
    enum SAMLAttributes
    {
        IS_SAML_LOGOUT_ENABLED("isSAMLLogoutEnabled"),        
        ENABLE_SIGNATURE("enableSignature"),
        GENERATE_SP_CERTIFICATE("generateCertificate");
        
        private String attributeName;
        
        SAMLAttributes(String attributeName)
        {
            this.attributeName = attributeName;
        }

        public String getAttributeName()
        {
            return attributeName;
        }
    }
      
    enum GroupExposure
    {
        /**
         * Here PUBLIC is 1 and PRIVATE is 2, while UnifiedGroupExposure uses 1 for PUBLIC and 0
         * for PRIVATE. The numbers of the two enums do not line up, so convert between them
         * through the constants.
         */
        PUBLIC(1), PRIVATE(2);

        private int exposureCode;

        GroupExposure(int exposureCode)
        {
            this.exposureCode = exposureCode;
        }

        public int getExposureCode()
        {
            return exposureCode;
        }

        /**
         * Returns null for any code other than 1 or 2.
         */
        public static GroupExposure getExposure(int exposureCode)
        {
            for (GroupExposure exp : GroupExposure.values())
            {
                if (exp.getExposureCode() == exposureCode)
                    return exp;
            }

            return null;
        }
    }

    public enum PasswordType {USER_PASSORD, APP_PASSORD};

    public static enum PasswordHashFunctions {
        /**
         * Each function pairs an algorithm name in the standard digest form with a stored int from
         * 1 to 4.
         */
        MD5("MD5",1), SHA1("SHA-1",2), SHA256("SHA-256",3),
        SHA512("SHA-512",4);
        private String hashFunction = null;
        private int hashInt = -1;
        
        private PasswordHashFunctions(String hashFunction,int hashInt) {
            this.hashFunction = hashFunction;
            this.hashInt = hashInt;
        }
        
       /**
        * Static, so every hash function shares the same fixed marker "_CH_".
        */
       public static String getPrefix() {
            return "_CH_";
        }
        
        /**
         * Exact, case-sensitive name match, so "SHA-256" gives SHA256 while "sha-256" and "SHA256"
         * give null; null input also returns null.
         */
        public static PasswordHashFunctions getInstanceByName(String hashFunction) {
            if (hashFunction != null) {
                for (PasswordHashFunctions hash : PasswordHashFunctions.values()) {
                    if (hash.getHashFunction().equals(hashFunction)) {
                        return hash;
                    }
                }
            }
            return null;
        }
        
        /**
         * Returns null for any int outside 1-4.
         */
        public static PasswordHashFunctions getInstanceByInt(int hashInt) {
            for (PasswordHashFunctions hash : PasswordHashFunctions.values()) {
                if (hash.getHashInt() == hashInt) {
                    return hash;
                }
            }
            return null;
        }
       
       public static boolean isAllowedHashFunction(String hashFunction){
           return getInstanceByName(hashFunction) != null;
       }        

       public String getHashFunction() {
            return hashFunction;
       }

       public int getHashInt() {
            return hashInt;
       }

    }

    enum LoginHistoryFilterFields
    {
        IsSuspicious, SuspiciousCause;

        /**
         * Case-insensitive, so "issuspicious" is valid. A null field throws NullPointerException,
         * because equalsIgnoreCase is called on it.
         */
        public static boolean isValidField(String field){
            for(LoginHistoryFilterFields filterField: LoginHistoryFilterFields.values()){
                if(field.equalsIgnoreCase(filterField.toString())){
                    return true;
                }
            }
            return false;
        }
    }

    enum UnifiedGroupStatus
    {
        /**
         * Active Status of the group
         */
        ACTIVE(1),

        /**
         * Indicates that the group is Inactive
         */
        INACTIVE(0),

        /**
         * Indicates that the group is marked for removal
         */
        MARKED_FOR_REMOVAL(2),

        /**
         * Indicates that the group is LOCKED
         */
        LOCKED(3);

        private int                                                      unifiedGroupStatus;

        /**
         * The map is filled in the static block below, which runs after every constant has been
         * built. Enum constructors run before static initializers, so a constructor could not
         * register itself here.
         */
        private static final Map<Integer, UnifiedGroupStatus> ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            // computeIfAbsent keeps the first constant for each value, so a later duplicate value
            // would not replace an earlier entry.
            Stream.of(UnifiedGroupStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupStatus(int unifiedGroupStatus)
        {
            this.unifiedGroupStatus = unifiedGroupStatus;
        }

        public int getValue()
        {
            return unifiedGroupStatus;
        }

        /**
         * Answers from the map, so a code with no constant, such as 4, returns null.
         */
        public static UnifiedGroupStatus getGroupStatusEnum(int unifiedGroupStatus)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupStatus);
        }
    }

    enum UnifiedGroupType
    {
        /**
         * Type IAM for Unified Group
         */
        IAMGROUP(0),

        /**
         * Type Department for Unified Group
         */
        DEPARTMENT(1),

        /**
         * Type Announcement Only for Unified Group
         */
        ANNOUNCEMENT_ONLY(2);

        private int                                                     unifiedGroupType;

        private static final Map<Integer, UnifiedGroupType> ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupType.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupType(int unifiedGroupType)
        {
            this.unifiedGroupType = unifiedGroupType;
        }

        public int getValue()
        {
            return unifiedGroupType;
        }

        /**
         * Returns null for codes other than 0, 1 and 2.
         */
        public static UnifiedGroupType getGroupTypeEnum(int unifiedGroupType)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupType);
        }
    }

    enum UnifiedGroupExposure
    {
        /**
         * Exposure Private for Unified Group
         */
        PRIVATE(0),

        /**
         * Exposure Public for Unified Group
         */
        PUBLIC(1);

        private int                                                         unifiedGroupExposure;

        private static final Map<Integer, UnifiedGroupExposure> ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupExposure.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupExposure(int unifiedGroupExposure)
        {
            this.unifiedGroupExposure = unifiedGroupExposure;
        }

        public int getValue()
        {
            return unifiedGroupExposure;
        }

        /**
         * Returns null for codes other than 0 and 1.
         */
        public static UnifiedGroupExposure getExposureEnum(int exposure)
        {
            return ENUMANDVALUESMAP.get(exposure);
        }
    }

    enum UnifiedSmartGroup
    {
        /**
         * Status: Disabled for Unified Group
         */
        DISABLED(0),

        /**
         * Status: Smart Group for Unified Group
         */
        SMART_GROUP(1),

        /**
         * Status: Smart IAM Group for Unified Group
         */
        SMART_IAM_GROUP(2);

        private int                                                      unifiedSmartGroupStatus;

        private static final Map<Integer, UnifiedSmartGroup> ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            // Keyed by getSmartGroupStatus, the one status getter this enum has.
            Stream.of(UnifiedSmartGroup.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getSmartGroupStatus(), key -> enumValue));
        }

        UnifiedSmartGroup(int unifiedSmartGroupStatus)
        {
            this.unifiedSmartGroupStatus = unifiedSmartGroupStatus;
        }

        public int getSmartGroupStatus()
        {
            return unifiedSmartGroupStatus;
        }

        public static UnifiedSmartGroup getGroupSmartnessEnum(int smartStatus)
        {
            return ENUMANDVALUESMAP.get(smartStatus);
        }
    }

    /**
     * Declared from highest to lowest, SUPERADMIN (4) down to VIEWER (0), so ordinal order is the
     * reverse of the stored values. SUPERADMIN.compareTo(VIEWER) is negative; compare roles by
     * getValue.
     */
    enum UnifiedGroupMemberRole
    {
        /**
         * Role Super Admin for Unified Group
         */
        SUPERADMIN(4),

        /**
         * Role Admin for Unified Group
         */
        ADMIN(3),

        /**
         * Role Moderator for Unified Group
         */
        MODERATOR(2),

        /**
         * Role Member for Unified Group
         */
        MEMBER(1),

        /**
         * Role Viewer For Unified Group
         */
        VIEWER(0);

        private int                                                              unifiedGroupMemberRole;

        private static final Map<Integer, UnifiedGroupMemberRole>        ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupMemberRole.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupMemberRole(int unifiedGroupMemberRole)
        {
            this.unifiedGroupMemberRole = unifiedGroupMemberRole;
        }

        public int getValue()
        {
            return unifiedGroupMemberRole;
        }

        public static UnifiedGroupMemberRole getGroupMemberRoleEnum(int unifiedGroupMemberRole)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupMemberRole);
        }
    }

    enum UnifiedGroupRealmPolicies
    {
        /**
         * Each policy names the Java type its value must have: the two member flags are Boolean,
         * and MEMBER_EXPIRATION_PERIOD is Integer.
         */
        MEMBER_ADDITION(Boolean.class), MEMBER_DELETION(Boolean.class), MEMBER_EXPIRATION_PERIOD(Integer.class);

        private Class<?>                                                     javaClass;

        private static final Map<String, UnifiedGroupRealmPolicies>   ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupRealmPolicies.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.name(), key -> enumValue));
        }

        UnifiedGroupRealmPolicies(Class<?> javaClass)
        {
            this.javaClass = javaClass;
        }

        public Class<?> getJavaClassOfPolicyValue()
        {
            return javaClass;
        }

        /**
         * Keyed by the exact constant name, so "member_addition" returns null.
         */
        public static UnifiedGroupRealmPolicies getGroupRealmPolicyEnum(String policyName)
        {
            return ENUMANDVALUESMAP.get(policyName);
        }
    }

    enum UnifiedGroupInvitationStatus
    {
        /**
         * Invitation Status Pending for Unified Group
         */
        PENDING(0),

        /**
         * Invitation Status Accepted for Unified Group
         */
        ACCEPTED(1),

        /**
         * Invitation Status Rejected for Unified Group
         */
        REJECTED(2),

        /**
         * Invitation Status Expired for Unified Group
         */
        EXPIRED(3);

        private int                                                              invitationStatus;

        private static final Map<Integer, UnifiedGroupInvitationStatus>  ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupInvitationStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupInvitationStatus(int invitationStatus)
        {
            this.invitationStatus = invitationStatus;
        }

        public int getValue()
        {
            return invitationStatus;
        }

        public static UnifiedGroupInvitationStatus getGroupInvitationStatusEnum(int invitationStatus)
        {
            return ENUMANDVALUESMAP.get(invitationStatus);
        }
    }

    /**
     * Uses 0 for MEMBER and 1 for SUB_GROUP, one less than GroupMemberType's 1 and 2.
     */
    enum UnifiedGroupMemberType
    {
        /**
         * Member type as Member in Unified Group
         */
        MEMBER(0),

        /**
         * Member Type as SubGroup in Unified Group
         */
        SUB_GROUP(1);

        private int                                                                memberType;

        private static final Map<Integer, UnifiedGroupMemberType>          ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupMemberType.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupMemberType(int memberType)
        {
            this.memberType = memberType;
        }

        public int getValue()
        {
            return memberType;
        }

        public static UnifiedGroupMemberType getGroupMemberTypeEnum(int memberType)
        {
            return ENUMANDVALUESMAP.get(memberType);
        }
    }

    enum UnifiedGroupMemberStatus
    {
        /**
         * Active Status of the Member in Unified Group
         */
        ACTIVE(1),

        /**
         * Indicates that the Member is InActive Status in Unified Group
         */
        INACTIVE(0),

        /**
         * Indicates that the Member is Marked for Removal Status in Unified Group
         */
        MARKED_FOR_REMOVAL(2);

        private int                                                                unifiedGroupMemberStatus;

        private static final Map<Integer, UnifiedGroupMemberStatus>        ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupMemberStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupMemberStatus(int unifiedGroupMemberStatus)
        {
            this.unifiedGroupMemberStatus = unifiedGroupMemberStatus;
        }

        public int getValue()
        {
            return unifiedGroupMemberStatus;
        }

        public static UnifiedGroupMemberStatus getGroupMemberStatusEnum(int unifiedGroupMemberStatus)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupMemberStatus);
        }
    }

    public enum UnifiedIAMSmartGroupSupportedFields
    {
        /**
         * Supported Smart IAM Group Field Country code
         */
        COUNTRY_CODE,

        /**
         * Supported Smart IAM Group Field Language
         */
        LANGUAGE_CODE,

        /**
         * Supported Smart IAM Group Field Timezone
         */
        TIMEZONE,

        /**
         * Supported Smart IAM Group Field Created Time
         */
        CREATED_TIME;

        /**
         * A public map keyed by constant name, filled through getSmartFieldName:
         * getIAMSmartGroupFieldEnum("TIMEZONE") returns TIMEZONE, and "timezone" returns null.
         */
        public static final Map<String, UnifiedIAMSmartGroupSupportedFields> ENUMANDVALUESMAP = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedIAMSmartGroupSupportedFields.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getSmartFieldName(), key -> enumValue));
        }

        public String getSmartFieldName()
        {
            return name();
        }

        public static UnifiedIAMSmartGroupSupportedFields getIAMSmartGroupFieldEnum(String smartFieldName)
        {
            return ENUMANDVALUESMAP.get(smartFieldName);
        }
    }

    enum UnifiedGroupRealmStatus
    {
        /**
         * Active Status for Unified Group Realm
         */
        ACTIVE(1),

        /**
         * InActive Status for Unified Group Realm
         */
        INACTIVE(0);

        private int                                                                unifiedGroupRealmStatus;

        private static final Map<Integer, UnifiedGroupRealmStatus>         ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupRealmStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupRealmStatus(int unifiedGroupRealmStatus)
        {
            this.unifiedGroupRealmStatus = unifiedGroupRealmStatus;
        }

        public int getValue()
        {
            return unifiedGroupRealmStatus;
        }

        /**
         * Named getGroupMemberStatusEnum but returns a UnifiedGroupRealmStatus; 0 and 1 are the
         * only known codes.
         */
        public static UnifiedGroupRealmStatus getGroupMemberStatusEnum(int unifiedGroupRealmStatus)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupRealmStatus);
        }
    }

    enum UnifiedGroupSyncStatus
    {
        /**
         * Sync Status Enabled for Unified Group
         */
        ENABLED(1),

        /**
         * Sync DISABLED for Unified Group
         */
        DISABLED(0);

        private int                                                                unifiedGroupSyncStatus;

        private static final Map<Integer, UnifiedGroupSyncStatus>         ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupSyncStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupSyncStatus(int unifiedGroupSyncStatus)
        {
            this.unifiedGroupSyncStatus = unifiedGroupSyncStatus;
        }

        public int getValue()
        {
            return unifiedGroupSyncStatus;
        }

        /**
         * Named getGroupMemberStatusEnum but returns a UnifiedGroupSyncStatus; codes other than 0
         * and 1 return null.
         */
        public static UnifiedGroupSyncStatus getGroupMemberStatusEnum(int unifiedGroupSyncStatus)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupSyncStatus);
        }
    }

    enum UnifiedGroupPolicyStatus
    {
        /**
         * Policy Status Enabled for Unified Group
         */
        ENABLED(1),

        /**
         * Policy Status DISABLED for Unified Group
         */
        DISABLED(0);

        private int                                                                unifiedGroupPolicyStatus;

        private static final Map<Integer, UnifiedGroupPolicyStatus>        ENUMANDVALUESMAP      = new ConcurrentHashMap<>();

        static
        {
            Stream.of(UnifiedGroupPolicyStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        UnifiedGroupPolicyStatus(int unifiedGroupPolicyStatus)
        {
            this.unifiedGroupPolicyStatus = unifiedGroupPolicyStatus;
        }

        public int getValue()
        {
            return unifiedGroupPolicyStatus;
        }

        /**
         * Named getGroupMemberStatusEnum but returns a UnifiedGroupPolicyStatus; codes other than
         * 0 and 1 return null.
         */
        public static UnifiedGroupPolicyStatus getGroupMemberStatusEnum(int unifiedGroupPolicyStatus)
        {
            return ENUMANDVALUESMAP.get(unifiedGroupPolicyStatus);
        }
    }

    public enum UnifiedGroupACLValidationAPIType
    {
        /**
         * Group GET API
         */
        GET_API,

        /**
         * Group Update API
         */
        UPDATE_API,

        /**
         * Create Group API
         */
        GROUP_CREATION_API,

        /**
         * Create Sub Group API
         */
        SUB_GROUP_CREATION_API

    }

    public static enum AuthMode
    {
        SIGNIN(0),
        TPCLIENT(1),
        ALL_OTHER(2);

        private int value;

        private AuthMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    enum ScopeExposedType
    {
        EXTERNAL(0),
        INTERNAL(1),
        RESTRICTED(2),
        MOBILEAPP(3),
        SENSITIVE(4),
        REAUTH_SENSITIVE(5)
        ;

        private int scopeExposedType;

        ScopeExposedType(int scopeExposedType)
        {
            this.scopeExposedType = scopeExposedType;
        }

        public int getScopeExposedType()
        {
            return this.scopeExposedType;
        }

        public String getExposedTypeAsString()
        {
            return String.valueOf(this.scopeExposedType);
        }

        public static ScopeExposedType getScopeExposedType(int exposedStatus)
        {
            for(ScopeExposedType type : ScopeExposedType.values())
            {
                if(type.getScopeExposedType() == exposedStatus)
                {
                    return type;
                }
            }
            return null;
        }

    }
    
    /**
     * ONCLOUD and ONPREMISE override isAllowed with constant-specific bodies, while BOTH keeps the
     * base method, which returns true for either setup.
     */
    public enum AllowedSetup
    {
        ONCLOUD
        {
            @Override
            public boolean isAllowed(boolean isOnPremiseSetup)
            {
                return !(isOnPremiseSetup);
            }
        },

        ONPREMISE
        {
            @Override
            public boolean isAllowed(boolean isOnPremiseSetup)
            {
                return isOnPremiseSetup;
            }
        },
        BOTH;

        public boolean isAllowed(boolean isOnPremiseSetup)
        {
            return true;
        }
    }
    

    enum AccountsAgentEARLabel
    {
        CUSTOM_DOMAIN_ACCOUNTS_SCERET_LABEL("custom.domain.accounts.secret.label");

        private String label = null;

        AccountsAgentEARLabel(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }
    
    enum GroupMemberStatus
    {
        /**
         * Active Status of the Member in Group
         */
        ACTIVE(1),

        /**
         * Indicates that the Member is InActive Status in Group
         */
        INACTIVE(0),

        /**
         * Indicates that the Member is Closed Status in Group
         */
        CLOSED(2),

        /**
         * Indicates that the Group Member is not verified status in Group
         */
        UNVERIFIED(-1),

        /**
         * The lone semicolon after UNVERIFIED's trailing comma ends the constant list. UNVERIFIED
         * uses -1, so getGroupMemberStatusEnum(-1) returns it rather than reporting a miss.
         */
        ;

        private int groupMemberStatus;

        private static final Map<Integer, GroupMemberStatus> ENUMANDVALUESMAP = new ConcurrentHashMap<>();

        static
        {
            Stream.of(GroupMemberStatus.values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getValue(), key -> enumValue));
        }

        GroupMemberStatus(int groupMemberStatus)
        {
            this.groupMemberStatus = groupMemberStatus;
        }

        public int getValue()
        {
            return groupMemberStatus;
        }

        /**
         * Answers from the map; unknown codes such as 3 return null.
         */
        public static GroupMemberStatus getGroupMemberStatusEnum(int groupMemberStatus)
        {
            return ENUMANDVALUESMAP.get(groupMemberStatus);
        }
    }
}
