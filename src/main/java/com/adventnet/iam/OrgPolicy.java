/*
 * Holds one organization's policy settings as typed fields, loaded from and written back to a
 * string-keyed map whose keys are the names carried by the nested Policy enum. The map constructor
 * passes its map to initialize, which reads each key with a fixed fallback and keeps the
 * personal-group and public-group levels consistent; getData then builds a fresh map from the
 * fields under the same keys. Policy also pairs each key with a regex, so a caller can check a raw
 * value with matches before storing it. A few lookups (getAllowedUserRole, getCustomPolicy and the
 * two multi-DC mappings) read the inherited raw map instead of the fields, so setters do not
 * change what they return.
 */
package com.adventnet.iam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class OrgPolicy extends VO {
	
	/**
	 * Each constant pairs the key used in the backing map with a regex over the lowercased value.
	 * The key can differ from the constant's own identifier: EXPORT_DOCUMENT is stored under
	 * "EXPORT" and CLOSED_CENTRALORG under "CLOSED_CENTRAL_ORG", so map lookups must always go
	 * through getName().
	 */
	public static enum Policy
	{
		/**
		 * Alternation patterns such as "-1|0|1|2" are applied with String.matches, which needs the
		 * whole value to match one alternative: "2" and "-1" pass, while "12", " 2" and "2.0"
		 * fail.
		 */
		SHARE_DOCUMENT_EXTERNALLY("SHARE_TO_EXTERNAL","-1|0|1|2"),
		ACCEPT_SHARING_FROM_NONORGUSERS("SHARE_FROM_EXTERNAL","-1|0|1|2"),
		EXTERNAL_CO_OWNER("EXTERNAL_CO_OWNER","-1|0|1|2"),
		CREATE_DOCUMENT("CREATE_DOCUMENT","-1|0|1|2"),
		EXPORT_DOCUMENT("EXPORT","-1|0|1|2"),
		/**
		 * Unlike most level policies, publishing also accepts 3, so its accepted set is -1, 0, 1,
		 * 2 and 3.
		 */
		PUBLISH_DOCUMENT("PUBLISH","-1|0|1|2|3"),
		DELETE_DOCUMENT("DELETE_DOCUMENT","-1|0|1|2"),
		CREATE_ORG_GROUP("CREATE_ORG_GROUP","-1|0|1|2"),
		DELETE_ORG_GROUP("DELETE_ORG_GROUP","-1|0|1|2"),
		CREATE_PERSONAL_GROUP("CREATE_PERSONAL_GROUP","-1|0|1|2"),
		CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS("GROUP_WITH_EXTERNAL","-1|0|1|2"),
		PERSONAL_CONTACTS_CHAT("PERSONAL_CONTACTS_CHAT","-1|0|1|2"),
		ORG_CONTACTS_CHAT("ORG_CONTACTS_CHAT","-1|0|1|2"),
		PERSONAL_CHAT_FILETRANSFER("PERSONAL_CHAT_FILETRANSFER","-1|0|1|2"),
		ORG_CHAT_FILETRANSFER("ORG_CHAT_FILETRANSFER","-1|0|1|2"),
		THIRDPARTY_IM_CHAT("THIRDPARTY_IM_CHAT","-1|0|1|2"),
		CHANGE_PRIMARY_EMAIL("CHANGE_PRIMARY_EMAIL","-1|0|1|2"),
		ADD_SECONDARY_EMAIL("ADD_SECONDARY_EMAIL","-1|0|1|2"),
		CHANGE_FULL_NAME("CHANGE_FULL_NAME","-1|0|1|2"),
		ALWAYS_SECURE_ACCESS("ALWAYS_SECURE_ACCESS","-1|0|1|2"),
		ENABLE_THIRDPARTY_SIGNIN("ENABLED_THIRDPARTY_SIGNIN","-1|0|1|2"),
		CHANGE_TIMEZONE("CHANGE_TIMEZONE","-1|0|1|2"),
		/**
		 * The pattern here is empty, but the matches override below does not consult it; validity
		 * is decided by the JDK time zone table instead.
		 */
		ENFORCED_TIMEZONE("ENFORCED_TIMEZONE","") {
			// TimeZone.getTimeZone returns GMT for an ID it does not know, so comparing the
			// returned ID with the input rejects unknown names. For example, "Asia/Tokyo" comes
			// back as "Asia/Tokyo" and passes, while "Asia/Nowhere" comes back as "GMT" and fails.
			// The value is not lowercased here, so the comparison is exact.
			public boolean matches(String timezone) {
				return IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone);
			}
		},
		CHANGE_PROFILE_PHOTO("CHANGE_PROFILE_PHOTO","-1|0|1|2"),
		/**
		 * The accepted range runs 0 to 5 and does not include -1, although -1 is the fallback that
		 * initialize uses for this key.
		 */
		ENFORCED_PHOTO_VIEW_PERMISSION("ENFORCED_PHOTO_VIEW_PERMISSION","0|1|2|3|4|5"),
		
		/**
		 * The numeric limits accept only unsigned digit strings, so "-5" or "10k" fail. The
		 * pattern has no length bound, so it does not by itself keep a value within int range.
		 */
		MAX_USERS("MAX_USERS","[0-9]*"),
		MAX_GROUPS("MAX_GROUPS","[0-9]*"),
		MAX_SUB_GROUPS("MAX_SUB_GROUPS","[0-9]*"),
		MAX_SUB_DEPARTMENTS("MAX_SUB_DEPARTMENTS","[0-9]*"),
		MAX_EMAIL_ALIAS("MAX_EMAIL_ALIAS","[0-9]*"),
		ALLOWED_NO_DOMAINS("ALLOWED_NO_DOMAINS","[0-9]*"),
		
		/**
		 * Boolean flags accept "true" or "false" in any letter case, because matches lowercases
		 * the value first; "TRUE" and "False" both pass, while "yes" and "1" fail.
		 */
		AUTO_PROVISION_SAML_USERS("AUTO_PROVISION_SAML_USERS", "true|false"),
		ENABLE_ORG_BUDDIES("ENABLE_ORG_BUDDIES","true|false"),
		SYNC_USERS_TO_ORG_CONTACTS("SYNC_USERS_TO_ORG_CONTACTS","true|false"),
		ENABLE_TFA_PREF_FOR_ORG("ENABLE_TFA_PREF_FOR_ORG","true|false"),
		ENABLE_TFA_EXO_PREF_FOR_ORG("ENABLE_TFA_EXO_PREF_FOR_ORG","true|false"),
		ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION("ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION","true|false"),
		RESTRICT_DOMAIN_SIGNUP_IN_OTHER_DCS("RESTRICT_DOMAIN_SIGNUP_IN_OTHER_DCS", "true|false"),
		ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP("ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP", "true|false"),
		MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PASSWORD("MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PASSWORD","true|false"),
		CLOSED_CENTRALORG("CLOSED_CENTRAL_ORG", "true|false"),
		REBRAND_SUPPORT_NEEDED("REBRAND_SUPPORT_NEEDED", "true|false"),
		INHERIT_PARTNER_SAML_CONFIG("INHERIT_PARTNER_SAML_CONFIG","true|false"),
		ENABLE_DEMO_ORG("ENABLE_DEMO_ORG","true|false"),
		/**
		 * This is the int code behind getOrgType and setOrgType; only 0, 1 and 2 pass matches.
		 */
		ORGANIZATION_TYPE("ORGANIZATION_TYPE","0|1|2"),
		
		RESTRICTED_ORGDOMAIN("RESTRICTED_ORGDOMAIN","true|false"),
		ALLOW_ORG_DOMAIN_TO_CHILD_ORG("ALLOW_ORG_DOMAIN_TO_CHILD_ORG","true|false"),
		/**
		 * A comma-separated list of letters, digits and underscores. initialize splits it on
		 * commas into allowedServicesList, and getData joins that list back with commas.
		 */
		ALLOWED_ZOHO_SERVICES("ALLOWED_ZOHO_SERVICES","[a-zA-Z0-9_,]*"),
		ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS("ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS","true|false"),
		ALLOW_PLUS_SYMBOL_IN_USER_EMAIL("ALLOW_PLUS_SYMBOL_IN_USER_EMAIL","true|false"),
		SEND_FORGOT_PASSWORD_FOR_RECOVERY_NUMBERS("SEND_FORGOT_PASSWORD_FOR_RECOVERY_NUMBERS","true|false"),
		ENABLE_MULTI_SAML_AUTH("ENABLE_MULTI_SAML_AUTH","true|false"),
		HIDE_FEDERATED_OPTION_IN_SIGNIN("HIDE_FEDERATED_OPTION_IN_SIGNIN","true|false"),
		RESTRICT_ADD_USER_TO_ORG("RESTRICT_ADD_USER_TO_ORG","true|false"),
		
		ENABLE_PASSWORD_RECOVERY("ENABLE_PASSWORD_RECOVERY","-1|0|1|2"),
		/**
		 * Anchored list of lowercase words that may contain hyphens, separated by single commas.
		 * For example, "a-b,c" passes, while "a,,b" and "a," fail. Because the value is lowercased
		 * before matching, "A-B" passes too.
		 */
		DISABLED_ANNOUNCEMENTS_LIST("DISABLED_ANNOUNCEMENTS_LIST","^[a-z-]+(,[a-z-]+)*$"),
		ENABLE_OPTIONAL_SIGNOUT("ENABLE_OPTIONAL_SIGNOUT","true|false"),
		/**
		 * Only -1, 0 and 1 are accepted here; -1 is also the fallback in initialize.
		 */
		CUSTOM_TOS_ENABLED("CUSTOM_TOS_ENABLED", "-1|0|1"),
		ALLOW_ADD_USER_TO_ORG_ON_SIGNUP("ALLOW_ADD_USER_TO_ORG_ON_SIGNUP", "true|false"),
		/**
		 * Accepts only 1, 2 or 3.
		 */
		NOTIFY_ORG_ROLE_CHANGE("NOTIFY_ORG_ROLE_CHANGE", "1|2|3"),
		DISABLE_USER_IP_RESTRICTION("DISABLE_USER_IP_RESTRICTION", "true|false"),
		ADDEMAIL_ONLY_WITH_VERIFIED_ORGDOMAINS("ADDEMAIL_ONLY_WITH_VERIFIED_ORGDOMAINS", "true|false"),
		ALLOW_APP_PASSWORD_USAGE("ALLOW_APP_PASSWORD_USAGE", "-1|0|1|2"),
		ENABLE_GEO_FENCING("ENABLE_GEO_FENCING", "-1|0|1|2"),
		ALLOW_PASSWORD_CHANGE("ALLOW_PASSWORD_CHANGE", "-1|0|1|2"),
		ALLOW_GROUP_EMAIL_ADDITION_FOR_ALL_ORG_MEMBERS("ALLOW_GROUP_EMAIL_ADDITION_FOR_ALL_ORG_MEMBERS", "true|false"),
		ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER("ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER", "-1|0|1|2"),
		ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER("ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER", "-1|0|1|2"),
		ALLOW_CONFIGURE_TFA_MOBILE_NUMBER("ALLOW_CONFIGURE_TFA_MOBILE_NUMBER", "-1|0|1|2"),
		EXCLUDE_AMFA("EXCLUDE_AMFA","true|false"),
		/**
		 * Values take the form that loadMultiDcMappingPolicy parses: a two-letter lowercase code,
		 * a hyphen and a comma list, with entries joined by "|", as in "us-1,2|eu-3".
		 */
		MULTIDC_ALLOWED_ORIGIN_ZOIDS("MULTIDC_ALLOWED_ORIGIN_ZOIDS", "([a-z]{2}-[\\d+,?]+\\|?)+"),
		MULTIDC_ALLOWED_CLONE_ZOIDS("MULTIDC_ALLOWED_CLONE_ZOIDS", "([a-z]{2}-[\\d+,?]+\\|?)+"),
		ALLOW_MDMDEVICE_SELF_ENROLLMENT("ALLOW_MDMDEVICE_SELF_ENROLLMENT", "-1|0|1|2"),
		CHANGE_DISPLAY_NAME("CHANGE_DISPLAY_NAME", "-1|0|1|2"),
		SKIP_ZOHO_SIGNIN_POLIY("SKIP_ZOHO_SIGNIN_POLIY", "true|false"),
		ENABLE_RELOGIN_ON_USERAGENT_MISMATCH("ENABLE_RELOGIN_ON_USERAGENT_MISMATCH", "true|false"),
		/**
		 * A comma-separated list of letters and digits; it is stored as a plain string and never
		 * split in this class.
		 */
		SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES("SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES","[a-zA-Z0-9,]*"),
		ADD_RECOVERY_MOBILE_API_ALLOWED("ADD_RECOVERY_MOBILE_API_ALLOWED", "true|false"),
		ALLOW_SMS_OPERATIONS("ALLOW_SMS_OPERATIONS", "-1|0|1|2"),
		RESTRICT_ADMIN_ROLE_UPDATE("RESTRICT_ADMIN_ROLE_UPDATE", "true|false"),
		
		/**
		 * The unified-group policies each accept a narrower set than the common -1..2 levels: this
		 * one and CREATE_UNIFIED_PRIVATE_GROUP, CREATE_UNIFIED_DEPARTMENT_GROUP and
		 * GET_APIS_ALLOW_ORG_USER accept 0 to 2, and the others accept only 1 or 2.
		 */
		DEFAULT_UNIFIED_GROUP_POLICY("DEFAULT_UNIFIED_GROUP_POLICY", "0|1|2"),
		CREATE_UNIFIED_PUBLIC_GROUP("CREATE_UNIFIED_PUBLIC_GROUP", "1|2"),
		CREATE_UNIFIED_PRIVATE_GROUP("CREATE_UNIFIED_PRIVATE_GROUP","0|1|2"),
		CREATE_UNIFIED_DEPARTMENT_GROUP("CREATE_UNIFIED_DEPARTMENT_GROUP","0|1|2"),
		CREATE_UNIFIED_IAM_SMART_GROUP("CREATE_UNIFIED_IAM_SMART_GROUP", "1|2"),
		ADD_UNIFIED_SUB_GROUP("ADD_UNIFIED_SUB_GROUP", "1|2"),
		GET_APIS_ALLOW_ORG_ADMIN("GET_APIS_ALLOW_ORG_ADMIN", "1|2"),
		GET_APIS_ALLOW_ORG_USER("GET_APIS_ALLOW_ORG_USER", "0|1|2"),
		
		MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP("MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP", "[0-9]*"),
		RESTRICT_APP_LAUNCHER("RESTRICT_APP_LAUNCHER","true|false"),
		AD_SIGNIN_ENABLED("AD_SIGNIN_ENABLED", "true|false"),
		AD_SIGNIN_ENFORCED("AD_SIGNIN_ENFORCED", "true|false"),
		AD_SYNC_ENABLED("AD_SYNC_ENABLED", "true|false"),
		/**
		 * Accepts 0 through 3; initialize falls back to 0.
		 */
		SUSPICIOUS_ATTRIBUTES_MISMATCH_LOGOUT("SUSPICIOUS_ATTRIBUTES_MISMATCH_LOGOUT","0|1|2|3");
		
		
		
		/**
		 * The map key for this policy. It is distinct from Enum.name(), which still returns the
		 * constant identifier.
		 */
		private final String name;
		
		/**
		 * Matched against the entire lowercased value, so no anchors are needed for a full match.
		 */
		private final String pattern;

		private Policy(String name,String pattern)
		{
			this.name = name;
			this.pattern = pattern;
		}
		public String getName()
		{
			return name;
		}
		
		public String getPattern()
		{
			return pattern;
		}
		/**
		 * Linear, case-insensitive scan over every constant's map key. A null argument or an
		 * unknown key returns null. Matching is on the key, not the identifier:
		 * getPolicy("export") returns EXPORT_DOCUMENT, but getPolicy("EXPORT_DOCUMENT") returns
		 * null.
		 */
		public static Policy getPolicy(String name)
		{
			if(name != null)
			{
				for(Policy p : Policy.values())
				{
					if(name.equalsIgnoreCase(p.getName()))
					{
						return p;
					}
				}
			}
			return null;
		}
		/**
		 * A null value is never a match. Otherwise the value is lowercased and must match the
		 * whole pattern; for example, "TRUE" becomes "true" and matches "true|false".
		 * ENFORCED_TIMEZONE overrides this check.
		 */
		public boolean matches(String value) {
			if(value != null && value.toLowerCase().matches(this.pattern)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Stays -1 until it is set or read from the "ZOID" key. The key is a plain literal rather than
	 * a Policy name, and it is written back under the same literal by getData.
	 */
	private long ZOID = -1;
	/**
	 * Most field initializers repeat the fallback that initialize passes. The exceptions are
	 * createUnifiedPublicGroup, createUnifiedIAMSmartGroup and addUnifiedSubGroup, which start at
	 * 0 here but fall back to 1 there, and signinFailureNotifiableErrorCodes, which initialize
	 * reads with no fallback.
	 */
	private int shareDocumentExternally = 0, externalCoOwner = 0, createDocument = 0, exportDocument = 0, publishDocument = 0,
			deleteDocument = 0, createOrgGroup = 0, deleteOrgGroup = 0, createPersonalGroup = 0, createPublicGroupsWithNonOrgUsers = 0, acceptSharingFromNonOrgUsers = 0;
	/**
	 * Default limits for a no-arg instance; initialize passes the same numbers as fallbacks, apart
	 * from the domain count, which falls back to its current value.
	 */
	private int maxAllowedUsers = 1000, maxAllowedGroups = 30, maxAllowedSubGroups = 5, maxAllowedSubDepartments = 20;
	private int personalContactsChat = 0, orgContactsChat = 0;
	private int personalChatFiletransfer = 0, orgChatFiletransfer = 0, thirdPartyIMChat = 0;
	private boolean autoProvisionSAMLUsers = false, syncUsersToOrgContacts = true, enableOrgBuddies = true,  enableTFAPrefOption = false, enableTFAExoPref = false;
	private int primaryEmailChange = 0, changeFullname = 0, changeProfilePhoto = 0,enforcedPhotoViewPermission =-1;
	private int addSecondaryEmail = 0; 
	private int alwayssecureaccess = -1, enableThirdPartySignIn = 0;
	private int allowedNoOfdomains = 30;
	private boolean enablePwdExpiryReminder=false,closedCentralOrg=false;
	private int maxAllowedUsersAlias = 30;
	private boolean mailClientPwdVerifyUsingAppPwd = false;
	/**
	 * Held only in memory: initialize does not read it and getData does not write it, so it is
	 * lost when the object is rebuilt from a map.
	 */
	private boolean addMobileScreenName = false;
	private boolean rebrandSupportNeeded = false;
	private boolean domainRestrictionforSignup = false,isDomainSignupRestrictedInOtherDCS = false;
	private boolean inheritPartnerSamlConfig = false;
	private int changeTimeZone = 0;
	/**
	 * No time zone is enforced while this is empty; the value is stored as given, and initialize
	 * does not run ENFORCED_TIMEZONE.matches on it.
	 */
	private String enforcedTimeZone = "";
	private boolean restrictOrgDomain = false, allowOrgDomainToChild = false;
	/**
	 * Comma-joined form of the services list. getData rebuilds it from allowedServicesList
	 * whenever that list is non-null, so the list is the one that wins.
	 */
	private String allowedServices = null;
	private List<String> allowedServicesList = null;
	private boolean domainRestrictionForInviteUsers = false;
	private boolean isPlusSymbolAllowed = false;
	private boolean canAccessForgotPasswordForRecoveryNumbers = false;
	private boolean enableMultiSAMLAuth = false;
	private boolean hideFederated = false;
	private int passwordRecoveryAllowedRole=0;
	private String disableAnnouncements = "";
	private boolean enableOptionalSignout = false;
	private int customTOSEnabled = -1;
	private boolean allowAddUserToOrgOnSignup = false;
	private int notifyOrgRoleChange = 0;
	private boolean isUserIPRestrictionDisabled = false;
	private boolean addEmailOnlyWithVerifiedOrgDomains = false;
	private int appPasswordAllowedRole = 0;
	private int geoFencingEnabledRole = -1;
	private int changePasswordAllowedRole = 0;
	private boolean allowGroupMailAdditionForAllOrgMembers = false;
	private int allowConfigurePrimaryMobileNumber = 0;
	private int allowConfigureRecoveryMobileNumber = 0;
	private int allowConfigureTFAMobileNumber = 0;
	private boolean excludeAMFA = false;
	private boolean isAddUserToOrgRestrcited = false;
	/**
	 * Each cache flag lets its map load once, even when the loaded result is null. initialize does
	 * not clear the flags, so a map reflects the data present at its first read.
	 */
	private boolean isMultiDcAllowedOriginsLoaded = false;
	private Map<String, List<String>> multiDcAllowedOrigins;
	private boolean isMultiDcAllowedClonesLoaded = false;
	private Map<String, List<String>> multiDcAllowedClones;
	private int allowedMdmSelfEnrollmentRole= -1;
	private int changeDisplayName = 0;
	private boolean skipZohoSigninPolicy = false;
	private boolean enableReloginOnUserAgentMismatch = false;
	/**
	 * Starts as "", but initialize assigns the raw map value, so an absent key leaves it null
	 * afterwards.
	 */
	private String signinFailureNotifiableErrorCodes = "";
	private boolean addRecoveryMobileApiAllowed = false;
	private int smsOperationsAllowedRole = 0;
	private boolean isAdminRoleUpdateRestricted = false;
	private	int defaultUnifiedGroupPolicy = 0;
	private	int createUnifiedPublicGroup = 0;
	private	int createUnifiedPrivateGroup = 0;
	private int createUnifiedDepartmentGroup = 0;
	private int createUnifiedIAMSmartGroup = 0;
	private int addUnifiedSubGroup = 0;
	private int maxMembersAllowedInUG = 50000;
	private boolean isAppLauncherRestricted=false;
	private int orgType=0;
	private boolean allowSigninUsingAD=false;
	private boolean adSyncEnabled=false;
	private boolean adSigninEnforced=false;
	private int suspiciousAttributes=0;
	public OrgPolicy() {
		super();
	}

	/**
	 * Builds the instance from a map by handing the map to the superclass and then to initialize,
	 * which fills every field from it.
	 */
	public OrgPolicy(Map<String, Object> data) {
		super(data);
		initialize(data);
	}
	
	/**
	 * Runs super.initialize first, then copies each key named by a Policy constant into its field,
	 * with the third argument as the fallback. No value is checked with Policy.matches here.
	 * Calling it again overwrites each field it reads, except allowedServicesList, which is
	 * replaced only when the services key is present, and the lazily cached multi-DC maps.
	 */
	@Override
	public void initialize(Map<String, Object> data) {
		super.initialize(data);
		
		// Read as a long rather than an int, with -1 as the fallback.
		ZOID = getLong(data, "ZOID", -1);
		shareDocumentExternally = getInteger(data, Policy.SHARE_DOCUMENT_EXTERNALLY.getName(), 0);
		externalCoOwner = getInteger(data, Policy.EXTERNAL_CO_OWNER.getName(), 0);
		createDocument = getInteger(data, Policy.CREATE_DOCUMENT.getName(), 0);
		exportDocument = getInteger(data, Policy.EXPORT_DOCUMENT.getName(), 0);
		publishDocument = getInteger(data, Policy.PUBLISH_DOCUMENT.getName(), 0);
		deleteDocument = getInteger(data, Policy.DELETE_DOCUMENT.getName(), 0);
		createOrgGroup = getInteger(data, Policy.CREATE_ORG_GROUP.getName(), 0);
		deleteOrgGroup = getInteger(data, Policy.DELETE_ORG_GROUP.getName(), 0);
		createPersonalGroup = getInteger(data, Policy.CREATE_PERSONAL_GROUP.getName(), 0);
		createPublicGroupsWithNonOrgUsers = getInteger(data, Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName(), 0);
		// Keeps the public-group level from falling below the personal-group level. If personal is
		// -1, public is forced to -1. Otherwise a lower public value is raised: with personal 2
		// and public 1, public becomes 2. A public value of -1 is left unchanged when personal is
		// not -1.
		if(createPersonalGroup == -1) {
			createPublicGroupsWithNonOrgUsers = -1;
		}else if(createPublicGroupsWithNonOrgUsers !=-1 && createPersonalGroup > createPublicGroupsWithNonOrgUsers) {
			createPublicGroupsWithNonOrgUsers = createPersonalGroup;
		}
		// Read after the group adjustment; the adjustment above involves only the two group
		// fields.
		acceptSharingFromNonOrgUsers = getInteger(data, Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName(), 0);
		// The limits fall back to the same numbers as the field initializers: 30 groups, 5
		// sub-groups, 20 sub-departments and 1000 users.
		maxAllowedGroups = getInteger(data, Policy.MAX_GROUPS.getName(), 30);
		maxAllowedSubGroups = getInteger(data, Policy.MAX_SUB_GROUPS.getName(), 5);
		maxAllowedSubDepartments = getInteger(data,Policy.MAX_SUB_DEPARTMENTS.getName(), 20);
		maxAllowedUsers = getInteger(data, Policy.MAX_USERS.getName(), 1000);
		
		personalContactsChat = getInteger(data, Policy.PERSONAL_CONTACTS_CHAT.getName(), 0);
		orgContactsChat = getInteger(data, Policy.ORG_CONTACTS_CHAT.getName(), 0);
		
		personalChatFiletransfer = getInteger(data, Policy.PERSONAL_CHAT_FILETRANSFER.getName(), 0);
		orgChatFiletransfer = getInteger(data, Policy.ORG_CHAT_FILETRANSFER.getName(), 0);
		thirdPartyIMChat = getInteger(data, Policy.THIRDPARTY_IM_CHAT.getName(), 0);
		
		autoProvisionSAMLUsers = getBooleanValue(data, Policy.AUTO_PROVISION_SAML_USERS.getName(), false);
		
		primaryEmailChange = getInteger(data, Policy.CHANGE_PRIMARY_EMAIL.getName(), 0);
		changeFullname = getInteger(data, Policy.CHANGE_FULL_NAME.getName(), 0);
		changeProfilePhoto = getInteger(data,Policy.CHANGE_PROFILE_PHOTO.getName(),0);
		// Falls back to -1, which lies outside the 0..5 range that
		// ENFORCED_PHOTO_VIEW_PERMISSION.matches accepts.
		enforcedPhotoViewPermission = getInteger(data, Policy.ENFORCED_PHOTO_VIEW_PERMISSION.getName(), -1);
		addSecondaryEmail = getInteger(data, Policy.ADD_SECONDARY_EMAIL.getName(), 0);
		// Falls back to -1, the same value that getAllowedUserRole returns for this key when there
		// is no map.
		alwayssecureaccess = getInteger(data, Policy.ALWAYS_SECURE_ACCESS.getName(),-1);
		enableThirdPartySignIn = getInteger(data, Policy.ENABLE_THIRDPARTY_SIGNIN.getName(), 0);
		syncUsersToOrgContacts = getBooleanValue(data, Policy.SYNC_USERS_TO_ORG_CONTACTS.getName(), true);
		enableOrgBuddies = getBooleanValue(data, Policy.ENABLE_ORG_BUDDIES.getName(), true);
		enableTFAPrefOption = getBooleanValue(data, Policy.ENABLE_TFA_PREF_FOR_ORG.getName(), false);
		enableTFAExoPref = getBooleanValue(data, Policy.ENABLE_TFA_EXO_PREF_FOR_ORG.getName(), false);
		// Unlike the other reads, the fallback is the field's current value: 30 on first load, or
		// whatever an earlier load or setter left when initialize runs again.
		allowedNoOfdomains = getInteger(data,Policy.ALLOWED_NO_DOMAINS.getName(), allowedNoOfdomains);
		enablePwdExpiryReminder = getBooleanValue(data, Policy.ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION.getName(), false);
		closedCentralOrg = getBooleanValue(data, Policy.CLOSED_CENTRALORG.getName(), false);
		maxAllowedUsersAlias = getInteger(data, Policy.MAX_EMAIL_ALIAS.getName(), 30);
		mailClientPwdVerifyUsingAppPwd = getBooleanValue(data, Policy.MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PASSWORD.getName(), false);
		rebrandSupportNeeded = getBooleanValue(data,Policy.REBRAND_SUPPORT_NEEDED.getName(), false);
		isDomainSignupRestrictedInOtherDCS = getBooleanValue(data, Policy.RESTRICT_DOMAIN_SIGNUP_IN_OTHER_DCS.getName(), false) ;
		domainRestrictionforSignup = getBooleanValue(data, Policy.ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP.getName(), false);
		inheritPartnerSamlConfig = getBooleanValue(data,Policy.INHERIT_PARTNER_SAML_CONFIG.getName(), false );
		changeTimeZone = getInteger(data, Policy.CHANGE_TIMEZONE.getName(), 0);
		// Stored without the time zone check that ENFORCED_TIMEZONE.matches performs.
		enforcedTimeZone = getString(data, Policy.ENFORCED_TIMEZONE.getName(), "");
		restrictOrgDomain = getBooleanValue(data,Policy.RESTRICTED_ORGDOMAIN.getName(), false);
		allowOrgDomainToChild = getBooleanValue(data,Policy.ALLOW_ORG_DOMAIN_TO_CHILD_ORG.getName(), false);		
		// A direct get with a cast and no fallback, so an absent key gives null. The list is then
		// built only for a non-null value; for example, "a,b" becomes ["a", "b"]. Arrays.asList
		// returns a fixed-size list, so add or remove on it throws UnsupportedOperationException.
		allowedServices = (String) data.get(Policy.ALLOWED_ZOHO_SERVICES.getName());
		if(allowedServices!=null) {
			allowedServicesList = Arrays.asList(allowedServices.split(","));
		}
		domainRestrictionForInviteUsers = getBooleanValue(data,Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS.getName(), false);
		isPlusSymbolAllowed = getBooleanValue(data,Policy.ALLOW_PLUS_SYMBOL_IN_USER_EMAIL.getName(), false);
		canAccessForgotPasswordForRecoveryNumbers = getBooleanValue(data, Policy.SEND_FORGOT_PASSWORD_FOR_RECOVERY_NUMBERS.getName(), false);
		enableMultiSAMLAuth = getBooleanValue(data,Policy.ENABLE_MULTI_SAML_AUTH.getName(), false);
		hideFederated = getBooleanValue(data,Policy.HIDE_FEDERATED_OPTION_IN_SIGNIN.getName(), false);
		passwordRecoveryAllowedRole = getInteger(data, Policy.ENABLE_PASSWORD_RECOVERY.getName(), 0);
		// getOrDefault substitutes "" only when the key is absent; a key present with a null value
		// still yields null.
		disableAnnouncements = (String) data.getOrDefault(Policy.DISABLED_ANNOUNCEMENTS_LIST.getName(), "");
		enableOptionalSignout = getBooleanValue(data, Policy.ENABLE_OPTIONAL_SIGNOUT.getName(), false);
		customTOSEnabled = getInteger(data, Policy.CUSTOM_TOS_ENABLED.getName(), -1);
		allowAddUserToOrgOnSignup = getBooleanValue(data, Policy.ALLOW_ADD_USER_TO_ORG_ON_SIGNUP.getName(), false);
		isAddUserToOrgRestrcited = getBooleanValue(data, Policy.RESTRICT_ADD_USER_TO_ORG.getName(), false);
		notifyOrgRoleChange = getInteger(data, Policy.NOTIFY_ORG_ROLE_CHANGE.getName(), 0);
		isUserIPRestrictionDisabled = getBooleanValue(data, Policy.DISABLE_USER_IP_RESTRICTION.getName(), false);
		addEmailOnlyWithVerifiedOrgDomains = getBooleanValue(data, Policy.ADDEMAIL_ONLY_WITH_VERIFIED_ORGDOMAINS.getName(), false);
		appPasswordAllowedRole = getInteger(data, Policy.ALLOW_APP_PASSWORD_USAGE.getName(), 0);
		geoFencingEnabledRole = getInteger(data, Policy.ENABLE_GEO_FENCING.getName(), -1);
		changePasswordAllowedRole = getInteger(data, Policy.ALLOW_PASSWORD_CHANGE.getName(), 0);
		allowGroupMailAdditionForAllOrgMembers = getBooleanValue(data, Policy.ALLOW_GROUP_EMAIL_ADDITION_FOR_ALL_ORG_MEMBERS.getName(), false);
		allowConfigurePrimaryMobileNumber = getInteger(data, Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName(), 0);
		allowConfigureRecoveryMobileNumber = getInteger(data, Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName(), 0);
		allowConfigureTFAMobileNumber = getInteger(data, Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName(), 0);
		excludeAMFA = getBooleanValue(data,Policy.EXCLUDE_AMFA.getName(), false);
		allowedMdmSelfEnrollmentRole = getInteger(data, Policy.ALLOW_MDMDEVICE_SELF_ENROLLMENT.getName(), -1);
		changeDisplayName = getInteger(data,Policy.CHANGE_DISPLAY_NAME.getName(), 0);
		skipZohoSigninPolicy = getBooleanValue(data,Policy.SKIP_ZOHO_SIGNIN_POLIY.getName(), false);
		enableReloginOnUserAgentMismatch = getBooleanValue(data, Policy.ENABLE_RELOGIN_ON_USERAGENT_MISMATCH.getName(), false);
		// No fallback: an absent key sets this to null, replacing the "" initializer.
		signinFailureNotifiableErrorCodes =  (String) data.get(Policy.SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES.getName());
		addRecoveryMobileApiAllowed = getBooleanValue(data, Policy.ADD_RECOVERY_MOBILE_API_ALLOWED.getName(), false);
		
		defaultUnifiedGroupPolicy = getInteger(data, Policy.DEFAULT_UNIFIED_GROUP_POLICY.getName(), 0);
		// Public and IAM-smart group creation and sub-group addition fall back to 1 here, while
		// their field initializers are 0, so a no-arg instance and a map-built one can differ.
		createUnifiedPublicGroup = getInteger(data, Policy.CREATE_UNIFIED_PUBLIC_GROUP.getName(), 1);
		createUnifiedPrivateGroup = getInteger(data, Policy.CREATE_UNIFIED_PRIVATE_GROUP.getName(), 0);
		createUnifiedDepartmentGroup = getInteger(data, Policy.CREATE_UNIFIED_DEPARTMENT_GROUP.getName(), 0);
		createUnifiedIAMSmartGroup = getInteger(data, Policy.CREATE_UNIFIED_IAM_SMART_GROUP.getName(), 1);
		addUnifiedSubGroup = getInteger(data, Policy.ADD_UNIFIED_SUB_GROUP.getName(), 1);
		// Falls back to 50000 members, matching the field initializer.
		maxMembersAllowedInUG = getInteger(data, Policy.MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP.getName(), 50000);
		isAppLauncherRestricted=getBooleanValue(data, Policy.RESTRICT_APP_LAUNCHER.getName(), false);
		smsOperationsAllowedRole = getInteger(data, Policy.ALLOW_SMS_OPERATIONS.getName(), 0);
		isAdminRoleUpdateRestricted = getBooleanValue(data, Policy.RESTRICT_ADMIN_ROLE_UPDATE.getName(), false);
		// Kept as the raw int code; getOrgType converts it through Org.OrgType.getOrgType on each
		// call.
		orgType = getInteger(data, Policy.ORGANIZATION_TYPE.getName(),0);
		allowSigninUsingAD = getBooleanValue(data, Policy.AD_SIGNIN_ENABLED.getName(), false);
		adSyncEnabled = getBooleanValue(data, Policy.AD_SYNC_ENABLED.getName(), false);
		adSigninEnforced = getBooleanValue(data, Policy.AD_SIGNIN_ENFORCED.getName(), false);
		suspiciousAttributes = getInteger(data, Policy.SUSPICIOUS_ATTRIBUTES_MISMATCH_LOGOUT.getName(), 0);
	}
	
	public long getZOID() {
		return ZOID;
	}

	public void setZOID(long security) {
		this.ZOID = security;
	}

	public int getShareDocumentExternally() {
		return shareDocumentExternally;
	}

	public void setShareDocumentExternally(int security) {
		this.shareDocumentExternally = security;
	}
	
	public boolean isAutoProvisionAllowed() {
		return this.autoProvisionSAMLUsers;
	}
	
	public void setAutoProvisionSAMLUsers(boolean autoprovision) {
		this.autoProvisionSAMLUsers = autoprovision;
	}
	public boolean isDomainSignupRestrictedInOtherDCS() {
		return isDomainSignupRestrictedInOtherDCS;
	}
	public boolean isDomainRestrictionAllowedforsignup() {
		return this.domainRestrictionforSignup; 
	}
	public void setDomainRestrictionforSignup(boolean domainRestrictionforSignup){
		this.domainRestrictionforSignup=domainRestrictionforSignup;
	}
	
	public int getExportDocument() {
		return exportDocument;
	}

	public void setExportDocument(int exportDocument) {
		this.exportDocument = exportDocument;
	}
	
	public int getPublishDocument() {
		return publishDocument;
	}

	public void setPublishDocument(int publishDocument) {
		this.publishDocument = publishDocument;
	}
	
	public int getDeleteDocument() {
		return deleteDocument;
	}

	public void setDeleteDocument(int deleteDocument) {
		this.deleteDocument = deleteDocument;
	}
	
	public int getCreateOrgGroup() {
		return createOrgGroup;
	}
	
	public int getDeleteOrgGroup() {
		return deleteOrgGroup;
	}
	
	public void setCreateOrgGroup(int createOrgGroup) {
		this.createOrgGroup = createOrgGroup;
	}
	
	public void setDeleteOrgGroup(int deleteOrgGroup) {
		this.deleteOrgGroup = deleteOrgGroup;
	}
	
	public int getCreatePublicGroupsWithNonOrgUsers() {
		return createPublicGroupsWithNonOrgUsers;
	}
	
	/**
	 * Mirrors the rule in initialize from the other side: a new public level that is not -1 and is
	 * below the personal level pulls personal down to it. With personal 2 and a new public level
	 * of 1, both end at 1. Setting -1 leaves personal unchanged.
	 */
	public void setCreatePublicGroupsWithNonOrgUsers(int createPublicGroupsWithNonOrgUsers) {
		if(createPublicGroupsWithNonOrgUsers != -1 && createPublicGroupsWithNonOrgUsers < createPersonalGroup) {
			createPersonalGroup = createPublicGroupsWithNonOrgUsers;
		}
		this.createPublicGroupsWithNonOrgUsers = createPublicGroupsWithNonOrgUsers;
	}
	
	public int getAcceptSharingFromNonOrgUsers() {
		return acceptSharingFromNonOrgUsers;
	}
	
	public void setAcceptSharingFromNonOrgUsers(int acceptSharingFromNonOrgUsers) {
		this.acceptSharingFromNonOrgUsers = acceptSharingFromNonOrgUsers;
	}
	
	public int getAlwaysSecureAccess(){
		return this.alwayssecureaccess;
	}
	public void setAlwaysSecureAccess(int alwaysSecureAccess){
		this.alwayssecureaccess = alwaysSecureAccess;
	}
	
	/**
	 * Reads the inherited raw map, not the fields, so setters do not affect the result. With no
	 * map, ALWAYS_SECURE_ACCESS yields -1 and any other name yields 0. With a map, a present key
	 * is converted by the one-argument getInteger and an absent key yields 0. Callers pass the map
	 * key, for example "EXPORT", not the constant identifier.
	 */
	public int getAllowedUserRole(String operationName) {
		if(this.data == null && operationName.equals(OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName())) {
			return -1;
		}
		if(this.data != null && this.data.containsKey(operationName)) {
			return getInteger(this.data.get(operationName));	
		}else {
			return 0;
		}
		
	}

	public boolean isRestricteOrgDomain() {
		return this.restrictOrgDomain ;
	}
	public void setRestricteOrgDomain(boolean restrict) {
		this.restrictOrgDomain = restrict;
	}
	
	/**
	 * Stores the given list reference as is. allowedServices is re-joined from it only when
	 * getData runs, and a null list leaves getData emitting the last joined or loaded string.
	 */
	public void setAllowedServices(List<String> services){
		this.allowedServicesList = services;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it show up in the next getData.
	 */
	public List<String> getAllowedServices(){
		return this.allowedServicesList;
	}
	public boolean isDomainRestrictionForInviteUsers() {
		return this.domainRestrictionForInviteUsers;
	}
	public boolean isAddUserToOrgRestrcited() {
		return this.isAddUserToOrgRestrcited;
	}
	public void setDomainRestrictionForInviteUsers(boolean domainRestrictionforInviteUsers) {
		this.domainRestrictionForInviteUsers = domainRestrictionforInviteUsers;
	}
	
	public boolean isOptionalSignoutEnabled() {
		return this.enableOptionalSignout;
	}
	public int getAllowConfigurePrimaryMobileNumber() {
		return this.allowConfigurePrimaryMobileNumber;
	}
	public int getSmsOperationsAllowedRole() {
		return this.smsOperationsAllowedRole;
	}
	
	public void setSigninFailureNotifiableErrorCodes(String errorcodes) {
		this.signinFailureNotifiableErrorCodes = errorcodes;
	}
	public String getSigninFailureNotifiableErrorCodes() {
		return this.signinFailureNotifiableErrorCodes ;
	}

	/**
	 * Stores only the int code from type.getType(); it is written under ORGANIZATION_TYPE by
	 * getData.
	 */
	public void setOrgType(Org.OrgType type) {
		this.orgType = type.getType();
	}
	
	public Org.OrgType getOrgType() {
		return Org.OrgType.getOrgType(this.orgType);
	}
	/**
	 * Covers the seven document-sharing policies, each tied to the map key of its Policy
	 * counterpart, e.g. PUBLISH_DOCUMENT to "PUBLISH".
	 */
	public static enum DocsPolicies {
		SHARE_TO_EXTERNAL(Policy.SHARE_DOCUMENT_EXTERNALLY.getName()),
		ACCEPT_SHARING_FROM_NONORGUSERS(Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName()),
		PUBLISH_DOCUMENT(Policy.PUBLISH_DOCUMENT.getName()),
		EXPORT_DOCUMENT(Policy.EXPORT_DOCUMENT.getName()),
		EXTERNAL_CO_OWNER(Policy.EXTERNAL_CO_OWNER.getName()),
		CREATE_DOCUMENT(Policy.CREATE_DOCUMENT.getName()),
		DELETE_DOCUMENT(Policy.DELETE_DOCUMENT.getName());
		
		private final String policyName;
		private DocsPolicies(String policy)
		{
			this.policyName = policy;
		}
		
		/**
		 * Case-insensitive scan on the map key, not the identifier. "share_to_external" returns
		 * SHARE_TO_EXTERNAL, while null or an unknown key returns null.
		 */
		public static DocsPolicies getInstanceByPolicyName(String policyName) {
			if (policyName!=null) {
				for (DocsPolicies policy : values()) {
					if (policy.getPolicyName().equalsIgnoreCase(policyName)) {
						return policy;
					}
				}
			}
			return null;
		}
		public String getPolicyName() {
			return policyName;
		}
	}
	
	/**
	 * Builds a new map on every call from the current field values under the same keys that
	 * initialize reads, so changes to the returned map do not touch this object. The inherited raw
	 * map is consulted only for the two multi-DC keys.
	 */
	public Map<String, Object> getData()
	{
		// The 60 is only an initial capacity hint; HashMap resizes as the later puts exceed it.
		Map<String, Object> data = new HashMap<>(60);
		data.put("ZOID",ZOID);
		data.put(Policy.SHARE_DOCUMENT_EXTERNALLY.getName(),shareDocumentExternally);
		data.put(Policy.EXTERNAL_CO_OWNER.getName(),externalCoOwner);
		data.put(Policy.CREATE_DOCUMENT.getName(),createDocument);
		data.put(Policy.EXPORT_DOCUMENT.getName(),exportDocument);
		data.put(Policy.PUBLISH_DOCUMENT.getName(),publishDocument);
		data.put(Policy.DELETE_DOCUMENT.getName(),deleteDocument);
		data.put(Policy.CREATE_ORG_GROUP.getName(),createOrgGroup);
		data.put(Policy.DELETE_ORG_GROUP.getName(),deleteOrgGroup);
		data.put(Policy.CREATE_PERSONAL_GROUP.getName(),createPersonalGroup);
		data.put(Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName(),createPublicGroupsWithNonOrgUsers);
		data.put(Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName(),acceptSharingFromNonOrgUsers);
		data.put(Policy.MAX_USERS.getName(),maxAllowedUsers);
		data.put(Policy.MAX_GROUPS.getName(),maxAllowedGroups);
		data.put(Policy.MAX_SUB_GROUPS.getName(),maxAllowedSubGroups);
		data.put(Policy.MAX_SUB_DEPARTMENTS.getName(),maxAllowedSubDepartments);
		data.put(Policy.PERSONAL_CONTACTS_CHAT.getName(),personalContactsChat);
		data.put(Policy.ORG_CONTACTS_CHAT.getName(),orgContactsChat);
		data.put(Policy.PERSONAL_CHAT_FILETRANSFER.getName(),personalChatFiletransfer);
		data.put(Policy.ORG_CHAT_FILETRANSFER.getName(),orgChatFiletransfer);
		data.put(Policy.THIRDPARTY_IM_CHAT.getName(),thirdPartyIMChat);
		data.put(Policy.AUTO_PROVISION_SAML_USERS.getName(), autoProvisionSAMLUsers);
		data.put(Policy.ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP.getName(), domainRestrictionforSignup);
		data.put(Policy.ADD_SECONDARY_EMAIL.getName(), addSecondaryEmail);
		data.put(Policy.CHANGE_PRIMARY_EMAIL.getName(), primaryEmailChange);
		data.put(Policy.CHANGE_FULL_NAME.getName(), changeFullname);
		data.put(Policy.CHANGE_PROFILE_PHOTO.getName(),changeProfilePhoto);
		data.put(Policy.ENFORCED_PHOTO_VIEW_PERMISSION.getName(),enforcedPhotoViewPermission);
		data.put(Policy.ALWAYS_SECURE_ACCESS.getName(),alwayssecureaccess);
		data.put(Policy.ENABLE_THIRDPARTY_SIGNIN.getName(),enableThirdPartySignIn);
		data.put(Policy.SYNC_USERS_TO_ORG_CONTACTS.getName(), syncUsersToOrgContacts);
		data.put(Policy.ENABLE_ORG_BUDDIES.getName(),enableOrgBuddies);
		data.put(Policy.ENABLE_TFA_PREF_FOR_ORG.getName(),enableTFAPrefOption);
		data.put(Policy.ENABLE_TFA_EXO_PREF_FOR_ORG.getName(),enableTFAExoPref);
		data.put(Policy.ALLOWED_NO_DOMAINS.getName(),allowedNoOfdomains);
		data.put(Policy.ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION.getName(),enablePwdExpiryReminder);
		data.put(Policy.CLOSED_CENTRALORG.getName(),closedCentralOrg);
		data.put(Policy.MAX_EMAIL_ALIAS.getName(),maxAllowedUsersAlias);
		data.put(Policy.MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PASSWORD.getName(),mailClientPwdVerifyUsingAppPwd);
		data.put(Policy.REBRAND_SUPPORT_NEEDED.getName(), rebrandSupportNeeded);
		data.put(Policy.INHERIT_PARTNER_SAML_CONFIG.getName(), inheritPartnerSamlConfig);
		data.put(Policy.CHANGE_TIMEZONE.getName(),changeTimeZone);
		data.put(Policy.ENFORCED_TIMEZONE.getName(),enforcedTimeZone);
		data.put(Policy.RESTRICTED_ORGDOMAIN.getName(),restrictOrgDomain);
		// Re-derives the string from the list, so a list set through setAllowedServices is the one
		// written out. For example, ["a", "b"] is written as "a,b".
		if(allowedServicesList!=null) {
		allowedServices = String.join(",", allowedServicesList);
		}
		data.put(Policy.ALLOWED_ZOHO_SERVICES.getName(),allowedServices);
		data.put(Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS.getName(), domainRestrictionForInviteUsers);
		data.put(Policy.ALLOW_PLUS_SYMBOL_IN_USER_EMAIL.getName(), isPlusSymbolAllowed);
		data.put(Policy.SEND_FORGOT_PASSWORD_FOR_RECOVERY_NUMBERS.getName(), canAccessForgotPasswordForRecoveryNumbers);
		data.put(Policy.ENABLE_MULTI_SAML_AUTH.getName(),enableMultiSAMLAuth);
		data.put(Policy.HIDE_FEDERATED_OPTION_IN_SIGNIN.getName(),hideFederated);
		data.put(Policy.ENABLE_PASSWORD_RECOVERY.getName(), passwordRecoveryAllowedRole);
		data.put(Policy.DISABLED_ANNOUNCEMENTS_LIST.getName(), disableAnnouncements);
		data.put(Policy.ALLOW_ORG_DOMAIN_TO_CHILD_ORG.getName(), allowOrgDomainToChild);
		data.put(Policy.ENABLE_OPTIONAL_SIGNOUT.getName(), enableOptionalSignout);
		data.put(Policy.CUSTOM_TOS_ENABLED.getName(), customTOSEnabled);
		data.put(Policy.ALLOW_ADD_USER_TO_ORG_ON_SIGNUP.getName(), allowAddUserToOrgOnSignup);
		data.put(Policy.NOTIFY_ORG_ROLE_CHANGE.getName(), notifyOrgRoleChange);
		data.put(Policy.RESTRICT_DOMAIN_SIGNUP_IN_OTHER_DCS.getName(), isDomainSignupRestrictedInOtherDCS);
		data.put(Policy.DISABLE_USER_IP_RESTRICTION.getName(), isUserIPRestrictionDisabled);
		data.put(Policy.ADDEMAIL_ONLY_WITH_VERIFIED_ORGDOMAINS.getName(), addEmailOnlyWithVerifiedOrgDomains);
		data.put(Policy.ALLOW_APP_PASSWORD_USAGE.getName(), appPasswordAllowedRole);
		data.put(Policy.ENABLE_GEO_FENCING.getName(), geoFencingEnabledRole);
		data.put(Policy.ALLOW_PASSWORD_CHANGE.getName(), changePasswordAllowedRole);
		data.put(Policy.ALLOW_GROUP_EMAIL_ADDITION_FOR_ALL_ORG_MEMBERS.getName(), allowGroupMailAdditionForAllOrgMembers);
		data.put(Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName(), allowConfigurePrimaryMobileNumber);
		data.put(Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName(), allowConfigureRecoveryMobileNumber);
		data.put(Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName(), allowConfigureTFAMobileNumber);
		data.put(Policy.EXCLUDE_AMFA.getName(), excludeAMFA);
		// The multi-DC keys are not modeled as fields. Their raw values are copied from the
		// inherited map when it exists, and are omitted entirely when it does not.
		if(this.data != null) {
			data.put(Policy.MULTIDC_ALLOWED_ORIGIN_ZOIDS.getName(), this.data.get(Policy.MULTIDC_ALLOWED_ORIGIN_ZOIDS.getName()));
			data.put(Policy.MULTIDC_ALLOWED_CLONE_ZOIDS.getName(), this.data.get(Policy.MULTIDC_ALLOWED_CLONE_ZOIDS.getName()));
		}
		data.put(Policy.ALLOW_MDMDEVICE_SELF_ENROLLMENT.getName(), allowedMdmSelfEnrollmentRole);
		data.put(Policy.CHANGE_DISPLAY_NAME.getName(),changeDisplayName);
		data.put(Policy.SKIP_ZOHO_SIGNIN_POLIY.getName(),skipZohoSigninPolicy);
		data.put(Policy.ENABLE_RELOGIN_ON_USERAGENT_MISMATCH.getName(), enableReloginOnUserAgentMismatch);
		data.put(Policy.SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES.getName(),signinFailureNotifiableErrorCodes);
		data.put(Policy.ADD_RECOVERY_MOBILE_API_ALLOWED.getName(), addRecoveryMobileApiAllowed);
		data.put(Policy.DEFAULT_UNIFIED_GROUP_POLICY.getName(),defaultUnifiedGroupPolicy);
		data.put(Policy.CREATE_UNIFIED_PUBLIC_GROUP.getName(), createUnifiedPublicGroup);
		data.put(Policy.CREATE_UNIFIED_PRIVATE_GROUP.getName(), createUnifiedPrivateGroup);
		data.put(Policy.CREATE_UNIFIED_DEPARTMENT_GROUP.getName(), createUnifiedDepartmentGroup);
		data.put(Policy.CREATE_UNIFIED_IAM_SMART_GROUP.getName(), createUnifiedIAMSmartGroup);
		data.put(Policy.ADD_UNIFIED_SUB_GROUP.getName(), addUnifiedSubGroup);
		data.put(Policy.MAX_MEMBERS_ALLOWED_IN_UNIFIED_GROUP.getName(),maxMembersAllowedInUG);
		data.put(Policy.RESTRICT_APP_LAUNCHER.getName(), isAppLauncherRestricted);
		data.put(Policy.ALLOW_SMS_OPERATIONS.getName(), smsOperationsAllowedRole);
		data.put(Policy.RESTRICT_ADMIN_ROLE_UPDATE.getName(),isAdminRoleUpdateRestricted);
		data.put(Policy.ORGANIZATION_TYPE.getName(), orgType);
		data.put(Policy.AD_SIGNIN_ENABLED.getName(), allowSigninUsingAD);
		data.put(Policy.AD_SYNC_ENABLED.getName(), adSyncEnabled);
		data.put(Policy.AD_SIGNIN_ENFORCED.getName(), adSigninEnforced);
		data.put(Policy.RESTRICT_ADD_USER_TO_ORG.getName(), isAddUserToOrgRestrcited);
		data.put(Policy.SUSPICIOUS_ATTRIBUTES_MISMATCH_LOGOUT.getName(), suspiciousAttributes);
		return data;
	}

	public int getMaxAllowedUsers() {
		return maxAllowedUsers;
	}

	public void setMaxAllowedUsers(int maxAllowedUsers) {
		this.maxAllowedUsers = maxAllowedUsers;
	}

	public int getMaxAllowedGroups() {
		return maxAllowedGroups;
	}
	
	public int getMaxAllowedSubDepartments() {
		return maxAllowedSubDepartments;
	}

	public void setMaxAllowedGroups(int maxAllowedGroups) {
		this.maxAllowedGroups = maxAllowedGroups;
	}
	
	public void setMaxAllowedSubDepartments(int maxAllowedSubDepartments) {
		this.maxAllowedSubDepartments = maxAllowedSubDepartments;
	}

	public int getMaxAllowedSubGroups() {
		return maxAllowedSubGroups;
	}

	public void setMaxAllowedSubGroups(int maxAllowedSubGroups) {
		this.maxAllowedSubGroups = maxAllowedSubGroups;
	}
	
	public int getCreatePersonalGroup() {
		return createPersonalGroup;
	}

	public void setCreatePersonalGroup(int createPersonalGroup) {
		this.createPersonalGroup = createPersonalGroup;
	}

	public int getPersonalContactsChat() {
		return personalContactsChat;
	}

	public void setPersonalContactsChat(int personalContactsChat) {
		this.personalContactsChat = personalContactsChat;
	}

	public int getOrgContactsChat() {
		return orgContactsChat;
	}

	public void setOrgContactsChat(int orgContactsChat) {
		this.orgContactsChat = orgContactsChat;
	}

	public int getPersonalChatFiletransfer() {
		return personalChatFiletransfer;
	}

	public void setPersonalChatFiletransfer(int personalChatFiletransfer) {
		this.personalChatFiletransfer = personalChatFiletransfer;
	}

	public int getOrgChatFiletransfer() {
		return orgChatFiletransfer;
	}

	public void setOrgChatFiletransfer(int orgChatFiletransfer) {
		this.orgChatFiletransfer = orgChatFiletransfer;
	}
	
	public int getThirdPartyIMChat() {
		return thirdPartyIMChat;
	}
	
	public void setThirdPartyIMChat(int thirdPartyIMChat) {
		this.thirdPartyIMChat = thirdPartyIMChat;
	}

	public int getPrimaryEmailChange() {
		return primaryEmailChange;
	}

	public void setPrimaryEmailChange(int primaryEmailChange) {
		this.primaryEmailChange = primaryEmailChange;
	}
	
	public int getChangeFullname() {
		return changeFullname;
	}

	public void setChangeFullName(int changeFullname) {
		this.changeFullname = changeFullname;
	}
	
	public int getAddSecondaryEmail() {
		return addSecondaryEmail;
	}

	public void setAddSecondaryEmail(int addSecondaryEmail) {
		this.addSecondaryEmail = addSecondaryEmail;
	}
	
	public int getEnableThirdPartySignIn() {
		return enableThirdPartySignIn;
	}

	public void setEnableThirdPartySignIn(int enableThirdPartySignIn) {
		this.enableThirdPartySignIn = enableThirdPartySignIn;
	}

	public boolean isOrgContactsSyncEnabled() {
		return syncUsersToOrgContacts;
	}

	public void setSyncUsersToOrgContacts(boolean syncOrgUsersToPersonalContacts) {
		this.syncUsersToOrgContacts = syncOrgUsersToPersonalContacts;
	}

	public boolean isOrgBuddiesEnabled() {
		return enableOrgBuddies;
	}

	public void setEnableOrgBuddies(boolean enableOrgBuddies) {
		this.enableOrgBuddies = enableOrgBuddies;
	}

	public int getExternalCoOwner() {
		return externalCoOwner;
	}

	public void setExternalCoOwner(int externalCoOwner) {
		this.externalCoOwner = externalCoOwner;
	}

	public int getCreateDocument() {
		return createDocument;
	}

	public void setCreateDocument(int createDocument) {
		this.createDocument = createDocument;
	}
	
	public boolean isTFAPrefOptionEnabled() {
		return this.enableTFAPrefOption;
	}
	
	public void setTFAPrefOptionEnabled(boolean option){
		this.enableTFAPrefOption = option;
	}
	
	public boolean isTFAExoPref() {
		return this.enableTFAExoPref;
	}
	
	public void setTFAExoPref(boolean option){
		this.enableTFAExoPref = option;
	}

	public void setExcludeAMFA(boolean exclude) {
		this.excludeAMFA = exclude;
	}
	
	public boolean isAMFAExcluded() {
		return this.excludeAMFA;
	}

	public int getAllowedNoOfDomains() {
		return this.allowedNoOfdomains;
	}

	public void setAllowedNoOfDomains(int noOfDomains) {
		this.allowedNoOfdomains = noOfDomains;
	}

	public void setPasswordExpiryReminderNotification(boolean option) {
		this.enablePwdExpiryReminder = option;
	}

	public boolean isPasswordExpiryReminderNotificationEnabled()
	{
		return enablePwdExpiryReminder;
	}


	public void setClosedCentralOrg(boolean closedCentralOrg) {
		this.closedCentralOrg=closedCentralOrg;
	}
	public boolean isClosedCentralOrg() {
		return this.closedCentralOrg;
	}

	public int getMaxAllowedUsersAlias() {
		return maxAllowedUsersAlias;
	}

	public void setMaxAllowedUsersAlias(int maxAllowedUsersalias) {
		this.maxAllowedUsersAlias = maxAllowedUsersalias;
	}	

	/**
	 * A raw lookup in the inherited map under any key, including keys that have no field here. It
	 * needs the instance to have been built from a map, because it dereferences the map without a
	 * null check.
	 */
	public Object getCustomPolicy(String policyName) {
		return this.data.get(policyName);
	}

	public void setMailClientPwdVerifyOnlyUsingAppPwd(boolean mailClientPwdVerificationUsingAppPwd) {
		this.mailClientPwdVerifyUsingAppPwd=mailClientPwdVerificationUsingAppPwd;
	}
	public boolean isMailClientPwdVerifyOnlyUsingAppPwd(){
		return this.mailClientPwdVerifyUsingAppPwd;
	}
	public void setAddMobileScreenName(boolean addMobileScreenName) {
		this.addMobileScreenName=addMobileScreenName;
	}
	public boolean isAddMobileScreenName() {
		return this.addMobileScreenName;
	}
	
	/**
	 * The parameter name differs, but the value is stored in rebrandSupportNeeded, the field
	 * behind REBRAND_SUPPORT_NEEDED.
	 */
	public void setRebrandSupportNeeded(boolean showOrgLogo) {
		this.rebrandSupportNeeded=showOrgLogo;
	}
	
	public boolean isRebrandSupportNeeded() {
		return this.rebrandSupportNeeded;
	}
	
	public boolean isPartnerSamlConfigInherited() {
		return this.inheritPartnerSamlConfig ;
	}
	
	public void setPartnerSamlConfigInherited(boolean enablePartnerSaml ) {
		this.inheritPartnerSamlConfig  = enablePartnerSaml;
	}

	public int getChangeTimeZone() {
		return this.changeTimeZone;
	}
	public void setChangeTimeZone(int changeTimeZone) {
		this.changeTimeZone = changeTimeZone;
	}

	public String getEnforcedTimeZone() {
		return this.enforcedTimeZone;
	}
	public void setEnforcedTimeZone(String enforcedTimeZone) {
		this.enforcedTimeZone = enforcedTimeZone;
	}
	
	public boolean isOrgDomainAllowedToChild() {
		return this.allowOrgDomainToChild;
	}
	
	public void setOrgDomainAllowedToChild(boolean allowOrgDomainToChild) {
		this.allowOrgDomainToChild = allowOrgDomainToChild;
	}

	public int getChangeProfilePhoto() {
		return changeProfilePhoto;
	}

	public void setChangeProfilePhoto(int changeProfilePhoto) {
		this.changeProfilePhoto = changeProfilePhoto;
	}
	
	public int getEnforcedPhotoViewPermission() {
		return enforcedPhotoViewPermission;
	}
	
	public void setEnforcedPhotoViewPermission(int enforcedPhotoViewPermission) {
		this.enforcedPhotoViewPermission = enforcedPhotoViewPermission;
	}
	public void allowPlusSymbolInUserEmail(boolean allow) {
		this.isPlusSymbolAllowed = allow;
	}
	public boolean isPlusSymbolAllowedInUserEmail() {
		return isPlusSymbolAllowed;
	}
	public boolean isForgotPasswordForRecoveryNumbersAccessible() {
		return canAccessForgotPasswordForRecoveryNumbers;
	}
	public boolean isMultiAuthEnabled() {
		return this.enableMultiSAMLAuth;
	}
	
	public boolean hideFederatedOptionInSignin() {
		return this.hideFederated;
	}
	public int getCustomTOSEnabled() {
		return this.customTOSEnabled;
	}
	public boolean allowAddUserToOrgOnSignup() {
		return this.allowAddUserToOrgOnSignup;
	}
	public void setNotifyOrgRoleChange(int notifyOrgRoleChange) {
		this.notifyOrgRoleChange = notifyOrgRoleChange;
	}
	public int getNotifyOrgRoleChange() {
		return this.notifyOrgRoleChange;
	}
	/**
	 * Despite the method name, the flag it writes is the one isUserIPRestrictionDisabled returns
	 * and getData writes under DISABLE_USER_IP_RESTRICTION.
	 */
	public void setIsUserIPBlocked(boolean isUserIPRestrictionDisabled) {
		this.isUserIPRestrictionDisabled = isUserIPRestrictionDisabled;
	}
	public boolean isUserIPRestrictionDisabled() {
		return this.isUserIPRestrictionDisabled;
	}
	
	public boolean addEmailOnlyWithVerifiedOrgDomains() {
		return this.addEmailOnlyWithVerifiedOrgDomains;
	}
	public int getAppPasswordAllowedRole() {
		return this.appPasswordAllowedRole;
	}
	public int getGeoFencingEnabledRole() {
		return this.geoFencingEnabledRole;
	}
	public int getChangePasswordAllowedRole() {
		return this.changePasswordAllowedRole;
	}
	
	public boolean getAllowGroupMailAdditionForAllOrgMembers() {
		return this.allowGroupMailAdditionForAllOrgMembers;
	}
	
	public void setSkipZohoSigninPolicy(boolean skipZohoSigninPolicy) {
		this.skipZohoSigninPolicy = skipZohoSigninPolicy;
	}
	public boolean isZohoSigninPolicySkipped() {
		return this.skipZohoSigninPolicy;
	}
	
	/**
	 * Parses the raw origin mapping on the first call and caches the result, including a null
	 * result, for every later call.
	 */
	public Map<String, List<String>> getMultiDcAllowedOrigins() {
		if(!this.isMultiDcAllowedOriginsLoaded) {
			this.multiDcAllowedOrigins = loadMultiDcMappingPolicy(Policy.MULTIDC_ALLOWED_ORIGIN_ZOIDS);
			this.isMultiDcAllowedOriginsLoaded = true;
		}
		return this.multiDcAllowedOrigins;
	}
	
	/**
	 * Same once-only caching as the origins mapping, but for the clone key, with its own flag.
	 */
	public Map<String, List<String>> getMultiDcAllowedClones() {
		if(!this.isMultiDcAllowedClonesLoaded) {
			this.multiDcAllowedClones = loadMultiDcMappingPolicy(Policy.MULTIDC_ALLOWED_CLONE_ZOIDS);
			this.isMultiDcAllowedClonesLoaded = true;
		}
		return this.multiDcAllowedClones;
	}
	
	/**
	 * Returns null when there is no inherited map or when IAMUtil.isValid rejects the raw value;
	 * otherwise it builds a new map from the "|"-separated entries.
	 */
	private Map<String, List<String>> loadMultiDcMappingPolicy(Policy policy) {
		if(this.data == null) {
			return null;
		}
		String policyValue = (String) this.data.get(policy.getName());
		if(!IAMUtil.isValid(policyValue)) {
			return null;
		}
		Map<String, List<String>> map = new HashMap<>();
		// The "|" is escaped because String.split takes a regex. "us-1,2|eu-3" splits into
		// "us-1,2" and "eu-3".
		String[] dcwiseMapping = policyValue.split("\\|");
		for(String dcVsZoid: dcwiseMapping) {
			// The part before the first hyphen becomes the key and the part after it is split on
			// commas, so "us-1,2" maps "us" to ["1", "2"]. A repeated code overwrites the earlier
			// entry, because HashMap.put replaces it.
			String[] dcVsZoidArr = dcVsZoid.split("-");
			map.put(dcVsZoidArr[0], Arrays.asList(dcVsZoidArr[1].split(",")));
		}
		return map;
	}
	
	public boolean isReloginEnabledOnUserAgentMismatch() {
		return this.enableReloginOnUserAgentMismatch;
	}
	
	public boolean isAddRecoveryMobileApiAllowed() {
		return this.addRecoveryMobileApiAllowed ;
	}
	
	public boolean isAppLauncherRestricted() {
		return isAppLauncherRestricted;
	}
	
	public boolean isAdminRoleUpdateRestricted() {
		return this.isAdminRoleUpdateRestricted;
	}
	
	public boolean isSigninUsingADEnabled(){
		return this.allowSigninUsingAD;
	}
	public boolean isADSigninEnforced(){
		return this.adSigninEnforced;
	}
	public boolean isADSyncEnabled(){
		return this.adSyncEnabled;
	}
	public int getSuspiciousAttributes() {
		return this.suspiciousAttributes;
	}
	}
