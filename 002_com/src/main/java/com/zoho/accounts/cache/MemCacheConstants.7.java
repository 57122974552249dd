package com.zoho.accounts.cache;
import com.zoho.accounts.AccountsConstants;

/**
 * An enum with no constants cannot be instantiated, so this type only serves as a holder for
 * static key builders. Each builder joins its id parts and the suffix text into one string, and
 * changing that text for an existing builder makes it address different cache entries.
 */
public enum MemCacheConstants {
	;

	/**
	 * Gives the SAML {@link MemCacheKey} with respect to the zaaid and appid.
	 *
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlSpAppLogoKey(String zaaid,String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAMLAPP_LOGO_SUFFIX;
		// The key text is zaaid, "_", appid, then the suffix text. A null argument is rendered as
		// "null" by string concatenation rather than failing. Parts that themselves contain "_"
		// can produce the same text from different pairs: ("1_2", "3") and ("1", "2_3") both give
		// "1_2_3".
		return new MemCacheKey(zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML AppAttribute {@link MemCacheKey} with respect to the ZOID and appid.
	 *
	 * @param ZOID
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlSpAppAttributekey (String ZOID,String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_SP_APP_ATTRIBUTE_SUFFIX;
		return new MemCacheKey(ZOID+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML UsersList {@link MemCacheKey} with respect to the ZOID and appid.
	 *
	 * @param ZOID
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlUserKey(String ZOID, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USER_LIST_SUFFIX;
		return new MemCacheKey(ZOID+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAMLUserApps {@link MemCacheKey} with respect to the zaaid and zuid.
	 *
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSamlUserAppsKey(String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USER_APPS_SUFFIX;
		return new MemCacheKey(zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Service Provider App {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAppKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_APP_SUFFIX;
		// The orgType is placed first, so the same zaaid and appid under two org types give
		// separate keys. For example, (2, "100", "7") yields "2_100_7" followed by the suffix
		// text.
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SAML Service Provider App {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getSAMLServiceProviderKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_SP_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the AppsList {@link MemCacheKey} with respect to the ZID.
	 *
	 * @param orgType
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAppListKey(int orgType, String zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_APP_LIST_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the App logo {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderLogoKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_LOGO_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the AppAttributes {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderAttrListKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_ATTR_LIST_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the UsersAppList {@link MemCacheKey} with respect to the ZID and appid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceProviderUserListKey(int orgType, String zaaid, String appid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SP_USER_LIST_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+"_"+appid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the UsersApp list {@link MemCacheKey} with respect to the ZID and zuid.
	 *
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getUsersServiceProviderListKey(int orgType, String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USERS_SP_APP_LIST_SUFFIX;
		return new MemCacheKey(orgType+"_"+zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCUserApps {@link MemCacheKey} with respect to the zaaid and zuid.
	 *
	 * @param zaaid
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCUserAppsKey(String zaaid, String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_USER_APPS_SUFFIX;
		return new MemCacheKey(zaaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCAppId {@link MemCacheKey} with respect to the zaaid and appid.
	 *
	 * @param zaaid
	 * @param appId
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCAppKey(String zaaid, String appId)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_APP_SUFFIX;
		return new MemCacheKey(zaaid+"_"+appId+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCAppsName {@link MemCacheKey} with respect to the zaaid.
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAllOIDCAppsKey(String zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_APPS_NAME_SUFFIX;
		return new MemCacheKey(zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OIDCClient {@link MemCacheKey} with respect to the clientZid.
	 *
	 * @param clientZid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOIDCClient(String clientZid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_CLIENT_SUFFIX;
		return new MemCacheKey(clientZid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the TokenPairAPIToken {@link MemCacheKey} of the clientToken.
	 *
	 * @param clientToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getTokenPairAPITokenKey(String clientToken)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TOKENPAIR_API_SUFFIX;
		return new MemCacheKey(clientToken+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getUserAuthDomainsKey(String zuid,boolean exclusionFlag)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_USER_SUFFIX;
		// The boolean is rendered as "true" or "false", so each zuid has two separate entries, one
		// per exclusionFlag value.
		return new MemCacheKey(zuid+"_"+exclusionFlag+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getOrgAuthDomainsKey(String zaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_ORG_SUFFIX;
		return new MemCacheKey(zaid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAuthDomainOrderKey(String zaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_NAME_VO_LIST_SUFFIX;
		return new MemCacheKey(zaid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAuthDomainVOKey(String zoid,String authDomainName)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAIN_VO_ORG_SUFFIX;
		return new MemCacheKey(zoid+"_"+ authDomainName +suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getOrgAuthDomainNamesInOrderKey(String zoid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTHDOMAINS_ORG_AUTH_DOMAINS_ORDER_SUFFIX;
		return new MemCacheKey(zoid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIAMTicketBDTDomainsKey(String iamTicket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IAM_BDT_DOMAIN_SUFFIX;
		return new MemCacheKey(iamTicket+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the TFA enabled key with respect to the zuid.
	 * @param zuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getIsTFAEnabledV1Key(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_TFA_ENABLED_V1_KEY;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * This overload takes a long zuid and uses IS_TFA_ENABLED_KEY, so its entries are kept apart
	 * from the ones built by getIsTFAEnabledV1Key.
	 */
	@Deprecated
	public static MemCacheKey getIsTFAEnabledKey(long zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IS_TFA_ENABLED_KEY;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the SERVICEORG_FAVICON {@link MemCacheKey}.
	 *
	 * @param orgType
	 * @param zsoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getServiceOrgFavIconKey(int orgType, long zsoid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_FAVICON_KEY;
		return new MemCacheKey(orgType+"_"+zsoid+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the APPACCOUNT_FAVICON {@link MemCacheKey}.
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAppAccountFavIconKey(long zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_FAVICON_KEY;
		return new MemCacheKey(zaaid+suffix.getSuffix(), suffix);
	}
	/**
	 * Gives the ORG_MERGE_INVITATIONS {@link MemCacheKey}.
	 *
	 * @param zoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOrgMergeInvitaionsKey(long zoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_MERGE_INVITATIONS_SUFFIX;
		return new MemCacheKey(zoid+suffix.getSuffix(), suffix);
	}
	
	/**
	 * Gives the PHOTO_LAST_MODIFIED_TIME {@link MemCacheKey}.
	 *
	 * @param id
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getFavKeyForLastModifiedTime(String id) {
		// A null id yields no key at all, so callers must check for null before using the result.
		if(id == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PHOTO_LAST_MODIFIED_TIME_SUFFIX;
		// The literal "_fav_" sits between the id and the suffix text. For an id "55", the text is
		// "55_fav_" followed by the suffix.
		return new MemCacheKey(id+"_fav_"+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the OAUTH_IMPLICIT_GRANT {@link MemCacheKey}.
	 *
	 * @param ticket
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthImplicitGrantedKeys(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_IMPLICIT_GRANT_SUFFIX;
		return new MemCacheKey(ticket+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives ORG_MERGE_USERS_MIGRATED {@link MemCacheKey}.
	 *
	 * @param invitingZoid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOrgMergeMigratedUsersKey(Long invitingZoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_MERGE_USERS_MIGRATED_SUFFIX;
		// A null invitingZoid is rendered as "null" by concatenation instead of throwing.
		return new MemCacheKey(invitingZoid+suffix.getSuffix(), suffix);
	}


	/**
	 * Gives portal admin role key for id
	 *
	 * @param zaid
	 * @param adminZuid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getClientPortalAdminUserRoleKey(String zaid, String adminZuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ADMIN_USER_ROLE;
		return new MemCacheKey(zaid+"_"+adminZuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives portal admin user list for zaid
	 *
	 * @param zaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getPortalAllAdminUserKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ADMIN_USER_LIST;
		// Unlike most builders here, an "_" separates the id from the suffix text. Dropping it
		// would address different entries.
		return new MemCacheKey(zaid+"_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives portal zaaid to zaid mapping for zaaid
	 *
	 * @param zaaid
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getPortalZaaidtoZaidKey(String zaaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ZAAID_TO_ZAID;
		return new MemCacheKey(zaaid+"_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Key for controller.
	 *
	 * @param usecase
	 * @param auditParameter
	 * @param key
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getBruteForceControllerKey(String usecase, String auditParameter, String key){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.BRUTEFORCE_CONTROLLER_KEY;
		// The order is usecase, auditParameter, key, then the suffix, each joined by "_". Swapping
		// any two arguments gives a different key.
		return new MemCacheKey(usecase+"_"+auditParameter+"_"+key+"_"+suffix.getSuffix(), suffix);
	}

	/**
	 * Gives the REAUTHTOKEN_SUFFIX {@link MemCacheKey}.
	 *
	 * @param zuid
	 * @param authToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getAuthTokenKey(String zuid, String authToken){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REAUTHTOKEN_SUFFIX;
		return new MemCacheKey(zuid+"_"+authToken+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the OAUTH_REFRESH_TOKEN {@link MemCacheKey}.
	 *
	 * @param refreshToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthRefreshTokenKey(String refreshToken)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_REFRESH_TOKEN_SUFFIX;
		return new MemCacheKey(refreshToken+suffix.getSuffix(),suffix);
	}

	/*
	 * Gives the Oauth OAUTH_CLIENT_ID_REF_TOKEN_KEY {@link MemCacheKey}.
	 *
	 * @param clientId
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOAuthClientIdToRefreshTokenKey(String clientId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OAUTH_CLIENT_ID_REF_TOKEN_SUFFIX;
		return new MemCacheKey(clientId+suffix.getSuffix(), suffix);
	}

	/*
	 * Gives the SAML_USERDOMAIN_COUNT_SUFFIX {@link MemCacheKey}.
	 *
	 * @param ZOID
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getHasSamlUserDomain (String ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_USERDOMAIN_COUNT_SUFFIX;
		return new MemCacheKey(ZOID+suffix.getSuffix(),suffix);
	}

	/*
	 * Gives the OPENID_TO_ZUID_SUFFIX {@link MemCacheKey}.
	 *
	 * @param openId
	 * @param idp
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getOpenIdToZuidKey(String openId,int idp)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OPENID_TO_ZUID_SUFFIX;
		return new MemCacheKey(openId+"_"+idp+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAppAccountCountKey(String zaid,String servicename)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_COUNT_KEY;
		return new MemCacheKey(zaid+"_"+servicename+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the CLIENTUSER_AUTHTOKEN_KEY {@link MemCacheKey}.
	 *
	 * @param zaid
	 * @param authToken
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getClientAuthTokenKey(String zaid, String authToken){
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENTUSER_AUTHTOKEN_KEY;
		return new MemCacheKey(zaid+"_"+authToken+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the User last logintime key
	 * @param zuid
	 * @return
	 */
	public static MemCacheKey getUserLoginTimeKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_LASTLOGIN_TIME_KEY;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the rejected user audit key
	 * @return
	 */
	public static MemCacheKey getRejectedUserAuditsKey() {
		// This is a single fixed key with no id part and no suffix, so every caller shares the one
		// entry.
		return new MemCacheKey("USER_AUDIT_REJECTS");
	}

	public static MemCacheKey getPreAnnoucementTempTokenListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PREANNOUCEMENT_TEMP_TOKEN_LIST_SUFFIX;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getTempTokenKey(String token, String tokenType) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TEMP_TOKEN_SUFFIX;
		return new MemCacheKey(token+"_"+tokenType+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Attribute key
	 * @param zaaid
	 * @return
	 */
	@Deprecated
	public static MemCacheKey getAccountAttributeKey(long zaaid, String attributeKey)
	{
		// This produces exactly the same text and suffix as getAppAccountAttributeKey, so both
		// methods read and write the same entries.
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_ATTRIBUTE;
		return new MemCacheKey(zaaid+"_"+attributeKey+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the Attribute key
	 * @param zaaid
	 * @return
	 */
	public static MemCacheKey getAppAccountAttributeKey(long zaaid, String attributeKey)
	{
		// Both attribute builders must keep the same format, or callers of the deprecated one
		// would stop seeing the same data.
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_ATTRIBUTE;
		return new MemCacheKey(zaaid+"_"+attributeKey+suffix.getSuffix(),suffix);
	}
	

	public static MemCacheKey getAppAccountServiceListKey(int orgType, long zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_SERVICE_LIST;
		return new MemCacheKey(orgType+"_"+zaid+suffix.getSuffix(),suffix);		
	}

	/**
	 * Gives the UserCustomFields key
	 * @param zuid
	 * @return
	 */
	public static MemCacheKey getUserCustomFieldsKey(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_CUSTOM_FIELDS;
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getExternalZaaidsListKey(int externalZaaidType, long zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_EXTERNAL_ZAAIDS_LIST_SUFFIX;
		// Only the suffix object is passed here; the key text is just externalZaaidType, "_",
		// zuid, with no suffix text appended. For (3, 42L), the text is "3_42".
		return new MemCacheKey(externalZaaidType+"_"+zuid,suffix);
	}
	public static MemCacheKey getTOTPListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TOTP_LIST_KEY_SUFFIX;
		// The single-argument constructor is used, so the suffix appears only inside the key text
		// and is not passed as an object.
		return new MemCacheKey(zuid+suffix.getSuffix());
	}

	public static MemCacheKey getUserInfoKey(String ZUID) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_INFO_SUFFIX;
		return new MemCacheKey(ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the appaccount User License Details cache
	 * @param zaaid
	 * @return
	 */
	public static MemCacheKey getAppAccountUserLicenseKey(int licenseType, long zaaid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_USER_LICENSE_SUFFIX;
		return new MemCacheKey(licenseType+"_"+zaaid+suffix.getSuffix(),suffix);
	}

	/**
	 * Gives the clientPortal Zaid key
	 * @param zid
	 * @return
	 */
	public static MemCacheKey getClientPortalZaidkey(String zid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_ZAID_SUFFIX;
		return new MemCacheKey(zid+suffix.getSuffix(), suffix);
	}
	
	
	public static MemCacheKey getUserExtendedInfoKey(String ZUID) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USEREXTENEDEDINFO_SUFFIX;
		return new MemCacheKey(ZUID+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserExpiryTimeKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USEREXPRYTIME_SUFFIX;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	

	/**
	 * Gives the UnConfirmed Email Notification Key
	 * @param id
	 * @return {@link MemCacheKey}
	 */
	public static MemCacheKey getUnconfirmedEmailNotification(String id)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.UNCONFIRMED_EMAIL_NOTIFICATION;
		// Here the suffix text comes before the id, the reverse of the other builders.
		return new MemCacheKey(suffix.getSuffix() +id, suffix);
	}
	
	/**
	 * Gives the Bounced Email Notification Key
	 * @param email
	 * @return BOUNCED_EMAIL_STATUS
	 */
	public static MemCacheKey getBouncedEmailStatus(String email)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.BOUNCED_EMAIL_STATUS;
		// Because email is used as the key text, two spellings of the same address that differ in
		// case give different keys.
		return new MemCacheKey(email+"_"+suffix.getSuffix(), suffix);
	}
	
	
	public static MemCacheKey getLastAccesedTimeSuffix(String resourceInstance) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.LAST_ACCESED_TIME_SUFFIX;
		return new MemCacheKey(resourceInstance+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getUserSignupData(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRM_SIGNUP_DATA;
		return new MemCacheKey(zuid+suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for local federated portal access - fxtd config
	 * @return cache suffix
	 */
	public static MemCacheKey getPortalFederatedSigninTokenKey(String zaid, String loginid,int idp) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_FEDERATED_TOKEN;
		return new MemCacheKey(zaid+"_"+loginid+"_"+idp+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getPartnerOrgSmsLimitKey(String zoid, String date) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARTNER_CHILD_MOBILE_SIGNUP;
		return new MemCacheKey(zoid+"_"+date+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getSSOUniqueIdKey(String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSO_ID_SUFFIX;
		return new MemCacheKey(uniqueId + "_" +suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for OTP verifications
	 * @return cache suffix
	 */
	public static MemCacheKey getSMSVerifyKey(String zuid, String uniqueId,String smsCasePrefix) {
		// OTP_VERIFY is shared with getOTPVerifyKey. The two differ only by the extra "_" plus
		// smsCasePrefix part here, so the middle parts alone keep their entries apart.
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OTP_VERIFY;
		return new MemCacheKey(zuid + "_" + uniqueId +"_"+ smsCasePrefix + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for Passphrase challenge
	 * @return cache suffix
	 */
	public static MemCacheKey getPassphraseChallengeKey(String zuid, String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSPHRASE_CHALLENGE_SUFFIX;
		// An "_" precedes the suffix text in this key, unlike in getPasskeyVerifyKey.
		return new MemCacheKey(zuid + "_" + uniqueId+ "_" +  suffix.getSuffix(), suffix);
	}


	/**
	 * Returns cache key for Passkey verification
	 * @return cache suffix
	 */
	public static MemCacheKey getPasskeyVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSKEY_VERIFY;
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for the Passkey configure challenge of the current session
	 * @return cache suffix
	 */
	public static MemCacheKey getCurrentUserPassKeyChallengeKey() {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSKEY_CONFIGURE_VERIFY;
		// With no current session key, the method returns null instead of a key, so callers must
		// handle null.
		String key = getCurrentSessionKey();
		// The key uses the single-argument constructor, so PASSKEY_CONFIGURE_VERIFY appears only
		// in the text and not as a suffix object.
		return key != null ? new MemCacheKey(getCurrentSessionKey() + suffix.getSuffix()) : null;
	}

	public static MemCacheKey getCRMServiceData(AccountsConstants.CRMDataPushType crmDataPushType) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CRM_SERVICE_SALES_DATA;
		// A null crmDataPushType throws a NullPointerException when getType is called.
		return new MemCacheKey(crmDataPushType.getType() + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for the partner ZIDs of a parent with parent-to-child relation
	 * @return cache suffix
	 */
	public static MemCacheKey getPartnerZIDsKey(int orgType, String parentZid) {
		// This overload always uses the P2C relation type, so its keys always include the "_" plus
		// relation part.
		return getPartnerZIDsKey(orgType,parentZid,AccountsConstants.ZIDRelationType.P2C.getType());
	}

	/**
	 * The relation type of -1 omits the relation part, giving orgType_id plus the suffix text. Any
	 * other value adds "_" and the value: (1, "42", 2) gives "1_42_2" followed by the suffix,
	 * while (1, "42", -1) gives "1_42" followed by the suffix.
	 */
	public static MemCacheKey getPartnerZIDsKey(int orgType,String id, int relTpye) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARTNER_ZAAIDS_SUFFIX;
		// -1 means no relation part in the key
		String relSuffix = "";
		if(relTpye!=-1)
		{
			relSuffix = "_"+relTpye;
		}
		return new MemCacheKey(orgType+"_"+id+ relSuffix + suffix.getSuffix(), suffix);
	}

	/**
	 * Returns cache key for ACCOUNT_RECOVERY
	 *
	 * @return cache suffix
	 */
	public static MemCacheKey getAccountRecoveryKey(String zuid, String uniqueId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ACCOUNT_RECOVERY;
		return new MemCacheKey(zuid + "_" + uniqueId + suffix.getSuffix(), suffix);
	}


	public static MemCacheKey getMailOTPVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.MAIL_OTP_VERIFY;
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}
	/**
	 * This shares OTP_VERIFY with getSMSVerifyKey, but has no prefix part, so a sessionId is kept
	 * apart from the uniqueId and prefix pairs only by its text.
	 */
	public static MemCacheKey getOTPVerifyKey(String zuid, String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OTP_VERIFY;
		return new MemCacheKey(zuid + "_" + sessionId + suffix.getSuffix(), suffix);
	}
}
