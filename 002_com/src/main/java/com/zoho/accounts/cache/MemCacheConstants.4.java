package com.zoho.accounts.cache;
import com.adventnet.iam.IAMUtil;

/**
 * <b>Description:</b> Enum to create cache keys.<br>
 * <b>Note:</b><br>
 * <li>When adding new keys, make sure you reframe the keys with different
 * prefix so that there is no other possibilites of name clashing</li> <li>Key
 * should start with ZAID/ZUID/ZOID to again avoid clashing. Correct format =
 * zaid/zuid/zoid_KEY_NAME</li>
 */
public enum MemCacheConstants {

	/**
	 * The enum declares no constants, so it cannot be instantiated and serves only as a holder for
	 * the static key builders below.
	 */
	;

	/* [: Data cache keys :] */
	
	public static MemCacheKey getAllowedIPKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ALLOWED_IP_SUFFIX;
		// A null zuid yields a null key instead of a key built from the text "null", so callers
		// must check for null before using the key.
		return zuid == null ? null : new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserPreferenceKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_PREFERENCE_SUFFIX;
		// -1 is the "no user" value here; it yields a null key rather than a key beginning with
		// "-1".
		return ZUID == -1 ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserServicePreferenceKey(int orgType, String zuid, String key) {
		// If any of the three parts is missing, no key is built. A partial key could match an
		// entry that belongs to a different preference.
		if (zuid == null || key == null || orgType == -1) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICE_PREFERENCE_SUFFIX;
		return new MemCacheKey(orgType + "_" + zuid + "_" + key + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserServiceKey(long ZUID, long serviceId) {
		if (ZUID == -1l || serviceId == -1l) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICE_SUFFIX;
		return new MemCacheKey(ZUID + "_" + serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserInvitedGroupListKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_INVITED_ZGID_LIST_SUFFIX;
		return ZUID == -1L ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserSOIDGroupListKey(long ZUID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SOID_LIST_SUFFIX;
		return ZUID == -1L ? null : new MemCacheKey(ZUID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getPhotoKey(String id, int size) {
		if (id == null) {
			return null;
		}
		// This key has no suffix constant, so it is only the id and the size, e.g. id "123" and
		// size 50 give "123_50".
		return new MemCacheKey(id + "_" + size);
	}

	public static MemCacheKey getPhotoKeyForLastModifiedTime(String id) {
		if (id == null) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PHOTO_LAST_MODIFIED_TIME_SUFFIX;
		// The underscore before the suffix is part of the stored key. Changing the separator would
		// stop lookups from finding entries written in the old format.
		return new MemCacheKey(id + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getTOTPLastModifiedTimeKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_TOTP_LAST_MODIFIED_TIME;
		// A null zuid is not rejected here; string concatenation turns it into the text "null".
		return new MemCacheKey(zuid + "_" + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Cache key to manage failure count per user while signing in. Key is
	 * identified as "{usecase}_{identifier}_{suffix}".
	 * </p>
	 * 
	 * @param usecase who will use this constant? eg: signin, signup
	 * @param identifier user's login_id or ZUID
	 */
	public static MemCacheKey getUserFailureSigninAuditKey(String usecase, String identifier) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SIGNIN_FAILURE_KEY;

		// For example, usecase "signin" and identifier "123" give "signin_123_" followed by the
		// suffix.
		return new MemCacheKey(usecase + "_" + identifier + "_" + sC.getSuffix(), sC);
	}

	/**
	 * Cache key to manage successful sign-ins. Key is identified as
	 * "{userIdentifier}_{date}{suffix}".
	 * 
	 * @param userIdentifier can be zuid or login id
	 * @param date date of the sign-ins
	 */
	public static MemCacheKey getUserSuccessSigninAuditKey(String userIdentifier, String date) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SUCCESSFUL_SIGNIN_KEY;
		return new MemCacheKey(userIdentifier + "_" + date + sC.getSuffix(), sC);
	}

	public static MemCacheKey getCaptchaKey(String digest) {
		if (digest == null) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.GENERAL_CAPTCHA_SUFFIX;
		return new MemCacheKey(digest + sC.getSuffix(), sC);
	}

	public static MemCacheKey getISCTicketZUIDKey(long zuid, boolean internal) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ISC_SUFFIX;
		// The flag is written as 1 or 0, so internal and non-internal tickets for the same zuid
		// get separate keys, e.g. zuid 42 gives "42_1" or "42_0" before the suffix.
		return zuid == -1 ? null : new MemCacheKey(zuid + "_" + (internal ? 1 : 0) + sC.getSuffix(), sC);
	}

	public static MemCacheKey getOrgAllowedIPKey(long ZOID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_ALLOWED_IP_SUFFIX;
		return ZOID == -1 ? null : new MemCacheKey(ZOID + sC.getSuffix(), sC);
	}

	/**
	 * This overload and the String one share the same suffix. A ZOID and a zaid with the same
	 * digits therefore map to the same key.
	 */
	public static MemCacheKey getPasswordPolicyKey(long ZOID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX;
		return ZOID == -1 ? null : new MemCacheKey(ZOID + sC.getSuffix(), sC);
	}

	public static MemCacheKey getPasswordPolicyKey(String zaid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.PASSWORD_POLICY_SUFFIX;
		// Unlike the long overload, this one has no sentinel check and always builds a key.
		return new MemCacheKey(zaid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUsedUserAccountsListKey(long zuid) {
		// The zuid is converted to text so that validation happens in one place, in the String
		// overload.
		return getUsedUserAccountsListKey(String.valueOf(zuid));
	}

	public static MemCacheKey getUsedUserAccountsListKey(String zuid) {
		// An id that fails validation yields a null key.
		if (!IAMUtil.isValidZid(zuid)) {  
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USED_ACCOUNTS_LIST_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUsedUserAccountKey(long zuid, int serviceId) {
		return getUsedUserAccountKey(String.valueOf(zuid), serviceId);
	}

	public static MemCacheKey getUsedUserAccountKey(String zuid, int serviceId) {
		if (!IAMUtil.isValidZid(zuid)) { 
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USED_ACCOUNT_SUFFIX;
		return new MemCacheKey(zuid + "_" + serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getZSOIDOrgTypeKey(long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZSOID_ORGTYPE_SUFFIX;
		return new MemCacheKey(zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgByZAIDKey(int orgType, long zaid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_BY_ZAID_SUFFIX;
		return new MemCacheKey(orgType + "_" + zaid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ALL_LIST_SUFFIX;
		return new MemCacheKey(orgType + "_" + zuid + sC.getSuffix(), sC);
	}

	/**
	 * This private form uses a different suffix from the two-argument public form, so the lists
	 * filtered by role and status never share a key with the unfiltered list.
	 */
	private static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid, int userRole, int memberStatus) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ALL_SERVICEORG_LIST_SUFFIX;
		return new MemCacheKey(orgType + "_" + zuid + "_" + userRole + "_" + memberStatus + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Key to get all serviceorgs list associated with the user, for the given
	 * membership status (any user role).
	 * </p>
	 * 
	 * @param orgType
	 * @param zuid
	 * @param status - membership status
	 */
	public static MemCacheKey getAllServiceOrgsListKey(int orgType, long zuid, int status) {
		// The role is written as -1 rather than left out, e.g. orgType 1, zuid 5, status 2 give
		// "1_5_-1_2" before the suffix.
		return getAllServiceOrgsListKey(orgType, zuid, -1, status);
	}

	/* Serviceorg Member Mapping keys */

	@Deprecated
	/* Here, pls use getServiceOrgMemberKey(int, String, long) method. */
	public static MemCacheKey getServiceOrgMemberKey(int orgType, long zsoid, long zuid) {
		// The zsoid is converted to text, so this produces exactly the same key as the String
		// overload.
		return getServiceOrgMemberKey(orgType, String.valueOf(zsoid), zuid);
	}

	public static MemCacheKey getServiceOrgMemberKey(int orgType, String zsoid, long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + "_" + zuid + sC.getSuffix(), sC);
	}

	/* Serviceorg Attribute keys */

	public static MemCacheKey getServiceOrgDomainKey(int orgType, String domainName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DOMAIN_SUFFIX;
		return new MemCacheKey(orgType + "_" + domainName + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int orgType, long zsoid) {
		// An environment of -1 leaves out the environment segment.
		return getServiceOrgDomainListKey(orgType, zsoid, -1);
	}

	public static MemCacheKey getServiceOrgDomainListKey(int orgType, long zsoid, int environment) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DOMAIN_LIST_SUFFIX;
		// For example, orgType 2, zsoid 10 and environment 3 give "2_10_3" before the suffix, and
		// environment -1 gives "2_10".
		return new MemCacheKey(orgType + "_" + zsoid + ((environment == -1) ? "" : "_" + environment) + sC.getSuffix(),
				sC);
	}

	public static MemCacheKey getServiceOrgProperties(int orgType, long zsoid) {
		return getServiceOrgProperties(orgType, String.valueOf(zsoid));
	}

	/* Serviceorg Attribute keys */
	public static MemCacheKey getServiceOrgProperties(int orgType, String zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_PROPS_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	/* ZAID list keys */

	public static MemCacheKey getServiceOrgZAIDListKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ZAID_LIST_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	/* Serviceorg Member List keys */

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, String zsoid, int memberStatus, int userRole) {
		// The int role is converted to text so that both public forms build their keys with the
		// same pattern.
		return getServiceOrgMemberListKey(orgType, zsoid, memberStatus, String.valueOf(userRole));
	}

	private static MemCacheKey getServiceOrgMemberListKey(int orgType, String zsoid, int memberStatus, String userRole) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_LIST_SUFFIX;
		// A status of -1 drops the status segment, giving orgType_zsoid_role_ followed by the
		// suffix.
		String statusString = memberStatus != -1 ? ("_" + memberStatus) : "";
		return new MemCacheKey(orgType + "_" + zsoid + statusString + "_" + userRole + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, long zsoid, String userRole, int type) {
		return getServiceOrgMemberListKey(orgType, zsoid, userRole, -1, type);
	}

	public static MemCacheKey getServiceOrgMemberListKey(int orgType, long zsoid, String userRole, int status,
			int type) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_LIST_SUFFIX;
		// The format is the same as the private builder above with a type segment added, e.g.
		// orgType 1, zsoid 9, role "r", status 4, type 3 give "1_9_4_r_3_" before the suffix.
		String statusString = status != -1 ? ("_" + status) : "";
		return new MemCacheKey(
				orgType + "_" + zsoid + statusString + "_" + userRole + "_" + type + "_" + sC.getSuffix(), sC);
	}

	/* Serviceorg Member Count keys */

	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_COUNT_SUFFIX;
		// This shares its suffix with the deprecated overloads below, which add the status and
		// optional ZARID segments to the same prefix.
		return new MemCacheKey(orgType + "_" + zsoid + "_" + sC.getSuffix(), sC);
	}

	@Deprecated
	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid, int status) {
		return getServiceOrgMembersCountKey(orgType, zsoid, status, null);
	}

	@Deprecated
	public static MemCacheKey getServiceOrgMembersCountKey(int orgType, long zsoid, int status, String ZARID) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_MEMBER_COUNT_SUFFIX;
		// The ZARID segment appears only when IAMUtil.isValid accepts it. The three-argument form
		// passes null, which always drops the segment.
		String zarid = IAMUtil.isValid(ZARID) ? "_" + ZARID : "";
		return new MemCacheKey(orgType + "_" + zsoid + "_" + status + zarid + "_" + sC.getSuffix(), sC);
	}

	public static MemCacheKey getMembersCountHashKey(int orgType, String zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.MEMBER_COUNT_MAP_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgAccountNamesKey(int orgType, long zsoid, int type) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_ACCOUNTNAME_LIST_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + "_" + type + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgListByAccountName(int orgType, int accountType, String accountName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_LIST_BY_SYSTEM_PROPS_SUFFIX;
		return new MemCacheKey(orgType + "_" + accountType + "_" + accountName + sC.getSuffix(), sC);
	}

	/* Invited Serviceorg details keys */
	public static MemCacheKey getInvitedServiceOrgListKey(int orgType, String emailId, int status) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.INVITED_SERVICEORG_LIST_SUFFIX;
		// A status of -1 leaves out the status segment, so the key covers all statuses.
		String statusString = status != -1 ? "_" + status : "";
		return new MemCacheKey(orgType + "_" + emailId + statusString + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceOrgInvitationDetailsKey(int orgType, String zid, String emailId) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_INVIATATION_DETAILS_SUFFIX;
		return new MemCacheKey(orgType + "_" + zid + "_" + emailId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getMemCacheConstantsKey() {
		// This is a fixed key with no suffix and no variable part.
		return new MemCacheKey("memcache_constants");
	}

	public static MemCacheKey getServiceByNameKey(String serviceName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_NAME_SUFFIX;
		return new MemCacheKey(serviceName + sC.getSuffix(), sC);
	}

	public static MemCacheKey getServiceByIdKey(int serviceId) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_ID_SUFFIX;
		return new MemCacheKey(serviceId + sC.getSuffix(), sC);
	}

	public static MemCacheKey getAllServicesByOrderKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICE_ALL_ORDER_SUFFIX;
		// The key is the suffix alone, so a single shared entry holds the value.
		return new MemCacheKey(sC.getSuffix(), sC);
	}

	public static MemCacheKey getSystemConfigurationKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SYSTEM_CONFIG_SUFFIX;
		return new MemCacheKey(sC.getSuffix(), sC);
	}

	public static MemCacheKey getSystemConfigurationByServiceName(String sName) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SYSTEM_CONFIG_SUFFIX;
		// This uses the same suffix as getSystemConfigurationKey, with the service name placed in
		// front of it.
		return new MemCacheKey(sName + sC.getSuffix(), sC);
	}

	/* MEMCACHE & REDIS IP Keys */
	public static MemCacheKey getMemCacheIPConfiguration(String service, String pool) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.MEMCACHE_IP_SUFFIX;
		// The pool comes first in the key even though the parameters are passed as service, then
		// pool.
		return new MemCacheKey(pool + "_" + service + sC.getSuffix(), sC);
	}

	public static MemCacheKey getRedisIPConfiguration(String service, String pool) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.REDIS_IP_SUFFIX;
		return new MemCacheKey(pool + "_" + service + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getAllEnterpriseDomainsKey() {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_ALL_DOMAINS_KEY;
		return new MemCacheKey(sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getEnterpriseDomainKey(String domain) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_DOMAIN_SUFFFIX;
		return new MemCacheKey(domain+"_"+sC.getSuffix(), sC);
	}

	public static MemCacheKey getEnterpriseApiKey(String apiKey) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ENTERPRISE_APIKEY_SUFFFIX;
		return new MemCacheKey(apiKey+"_"+sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getSessionKey(String sessionToken) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SESSION_VARIABLE_SUFFIX;
		return new MemCacheKey(sessionToken+"_"+sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getZAIDZUIDKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZAID_ZUID_SUFFIX;
		return new MemCacheKey(zuid+"_"+sC.getSuffix(), sC);
	}

	public static MemCacheKey getDefaultServiceOrgKey(int orgType, long zuid, int environment) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.SERVICEORG_DEFAULT_SUFFIX;
		return new MemCacheKey(orgType + "_" + zuid + "_" + environment + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getUserServiceOrgsRoleBased(long zuid, int role) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_SERVICEORGS;
		return new MemCacheKey(zuid + "_" + role + sC.getSuffix(), sC);
	}

	public static MemCacheKey getZSOIDZAIDKey(int orgType, long zsoid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ZSOID_ZAID_SUFFIX;
		return new MemCacheKey(orgType + "_" + zsoid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserAddressKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ADDRESS_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserWorkAddressKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_WORK_ADDRESS_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	/**
	 * <p>
	 * Cache key for managing count of users based on their status in an organization.
	 * </p>
	 * 
	 * <p><b>Key format</b>:
	 * "{ZOID}_{userStatus}{suffix}"
	 * @param zoid
	 * @param userStatus
	 */
	public static MemCacheKey getOrgUsersCountKey(long zoid, int userStatus) {
		return getOrgUsersCountKey(String.valueOf(zoid), userStatus);
	}

	/**
	 * <p>
	 * Cache key for managing count of users based on their status in an organization.
	 * </p>
	 * 
	 * <p><b>Key format</b>:
	 * "{zoid}_{userStatus}{suffix}"; null if zoid is not a valid id.
	 * @param zoid
	 * @param userStatus
	 */
	public static MemCacheKey getOrgUsersCountKey(String zoid, int userStatus) {
		// The long overload also passes through this check, so an invalid id from either overload
		// yields null.
		if(!IAMUtil.isValidZid(zoid)) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_USERS_COUNT_SUFFIX;
		return new MemCacheKey(zoid + "_" + userStatus + sC.getSuffix(), sC);
	}

	public static MemCacheKey getInvitedUsersCountHashKey(int orgType, String zid) {
		if(!IAMUtil.isValidZid(zid)) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.INVI_USERS_COUNT_MAP_SUFFIX;
		return new MemCacheKey(orgType + "_"+ zid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getOrgGroupsCountKey(long zoid) {
		// A group type of -1 leaves out the group type segment, so the key covers all group types.
		return getOrgGroupsCountKey(zoid, -1);
	}
	
	public static MemCacheKey getOrgGroupsCountKey(long ZOID, int groupType) {
		// -1 is the "no organization" value here and yields a null key.
		if (ZOID == -1) {
			return null;
		}
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.ORG_GROUPS_COUNT_SUFFIX;
		String groupTypeString = groupType != -1 ? ("_" + groupType) : "";
		// For example, ZOID 7 with group type 2 gives "7_2" before the suffix, and without a type
		// it gives "7".
		return new MemCacheKey(ZOID + groupTypeString + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserLiteKey(String zuidStr) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USERLITE_KEY_SUFFIX;
		return new MemCacheKey(zuidStr + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserGroupsCountKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_GROUPS_COUNT_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}
	
	public static MemCacheKey getUserOrgGroupZGIDsListKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_ORG_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserDirectGroupZGIDsListKey(String zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_DIRECT_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

	public static MemCacheKey getUserPersonalGroupZGIDsListKey(long zuid) {
		MemCacheSuffixConstants sC = MemCacheSuffixConstants.USER_PERSONAL_GROUPS_ZGIDS_LIST_KEY_SUFFIX;
		return new MemCacheKey(zuid + sC.getSuffix(), sC);
	}

}
