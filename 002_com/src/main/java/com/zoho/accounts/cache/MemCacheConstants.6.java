package com.zoho.accounts.cache;

/**
 * An enum with no constants cannot be instantiated, so this type serves only as a holder for
 * static key builders.
 */
public enum MemCacheConstants 
{
	;

	/**
	 * Key is zaaid_appName_status_zarid followed by the suffix. Each segment is joined by "_" and
	 * String concatenation writes a null argument as "null".
	 */
	public static MemCacheKey getAccountMemberListKey(long zaaid, String appName, int appMemberStatus, String zarid) {
		return new MemCacheKey(zaaid + "_" + appName + "_" + appMemberStatus + "_" + zarid + MemCacheSuffixConstants.ACCOUNT_MEMBER_ROLE_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.ACCOUNT_MEMBER_ROLE_LIST_SUFFIX);
	}

	//============================= User Profile Logos ===============================================//
	public static MemCacheKey getUserLogoKey(String zuid) {
		// An underscore separates zuid from the suffix here, unlike most keys, which append the
		// suffix directly. Changing that changes every stored key.
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.USER_LOGO_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_LOGO_SUFFIX);
	}

	/**
	 * The zaid comes first and serviceName second.
	 */
	public static MemCacheKey getAppAccountByScreenNameKey(long zaid, String serviceName, String screenName) {
		return new MemCacheKey(zaid + "_" + serviceName + "_" + screenName + MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX);
	}

	//============================= Account Details By Screen Name ===============================================//
	public static MemCacheKey getAppAccountByScreenNameKey(int serviceType, long zaid, String screenName) {
		// Same suffix as the serviceName overload, but the numeric service type comes first.
		return new MemCacheKey(serviceType + "_" + zaid + "_" + screenName + MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_SCREENNAME_SUFFIX);
	}

	//============================= Partner Account Details By Domain Name ===================================//
	public static MemCacheKey getPartnerAccountKey(String domainName) {
		// The domain name is used as given, with no case change, so the lookup is case-sensitive.
		return new MemCacheKey(domainName + MemCacheSuffixConstants.PARTNER_ACCOUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.PARTNER_ACCOUNT_SUFFIX);
	}

	//============================= Managed Device Details By MDM Token===================================//
	public static MemCacheKey getManagedDeviceKey(String mdmToken) {
		// The MDM token is appended as is, and a null token yields the text "null" before the
		// suffix.
		return new MemCacheKey(mdmToken + MemCacheSuffixConstants.MDMTOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.MDMTOKEN_SUFFIX);
	}

	//============================= Account Invitation By Service_Name ===================================//
	public static MemCacheKey getAppAccountInvitationForServiceKey(long zaaid, String emailId , String serviceName)
	{
		return new MemCacheKey(zaaid+"_"+emailId+"_"+serviceName +MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(long zaaid, String emailId , int orgtype)
	{
		// Converting with String.valueOf gives the same text as concatenating the long, so the
		// long and String forms hit the same entry for a given id.
		return getAppAccountInvitationForServiceKey(String.valueOf(zaaid), emailId, orgtype);
	}

	public static MemCacheKey getAppAccountInvitationForServiceKey(String zaaid, String emailId , int orgtype)
	{
		// Shares its suffix with the serviceName overload. A serviceName equal to the decimal
		// orgtype, such as "3", builds the same key as orgtype 3.
		return new MemCacheKey(zaaid+"_"+emailId+"_"+orgtype +MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long zaaid, String serviceName)
	{
		String suffix = serviceName;
		// The serviceName is copied unchanged into the key; no status segment is added.
		return new MemCacheKey(zaaid+"_"+suffix+ MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationForServiceListKey(long zaaid, int orgtype)
	{
		// Passing -1 makes this key exactly the status-less form of
		// getAppAccountInvitationListKey, so both methods read and write the same cache entry.
		return getAppAccountInvitationListKey(zaaid, orgtype, -1);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long zaaid, int orgtype, int status) {
		// Delegates so the long and String zaaid forms build identical keys.
		return getAppAccountInvitationListKey(String.valueOf(zaaid), orgtype, status);
	}

	/**
	 * Status -1 means "no status": the segment is left out, not written as "_-1". For example
	 * zaaid "5", orgtype 2, status -1 gives "5_2" plus the suffix, and status 3 gives "5_2_3" plus
	 * the suffix.
	 */
	public static MemCacheKey getAppAccountInvitationListKey(String zaaid, int orgtype, int status) {
		String statusAppend = (status != -1) ? "_" + status : "";
		return new MemCacheKey(zaaid+"_" + orgtype + statusAppend + MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	public static MemCacheKey getAppAccountInvitationListKey(long zaaid, String serviceName, int status)
	{
		String suffix = serviceName;
		// Uses the same -1 rule as the orgtype overload. With status -1 the key equals the one
		// from getAppAccountInvitationForServiceListKey(zaaid, serviceName).
		String statusAppend = (status != -1) ? "_" + status : "";
		return new MemCacheKey(zaaid+"_"+suffix+ statusAppend+MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	/**
	 * ORGTYPE_ZAAID_TYPE_APPACCOUNT_INVIATATION_LIST_SUFFIX
	 *
	 * @param orgType
	 * @param zaaid
	 * @param type
	 * @return MemCacheKey
	 */
	public static MemCacheKey getAppAccountInvitationListKey(int orgType, String zaaid, int type) {
		// Same suffix as the zaaid-first list keys, but orgType comes first here. Keeping the
		// segment order fixed per method is what keeps these entries apart.
		return new MemCacheKey(orgType + "_" + zaaid + "_" + type + MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATATION_LIST_SUFFIX);
	}

	//============================= Account Logo Details By AAID ===================================//
	public static MemCacheKey getAppAccountLogoExistKey(long zaaid){
		// Takes a long zaaid, while the logo key below takes a String and uses a different suffix.
		// The two never share an entry.
		return new MemCacheKey(zaaid+MemCacheSuffixConstants.APPACCOUNT_LOGO_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_LOGO_SUFFIX);
	}

	public static MemCacheKey getAppAccountLogoKey(String zaaid)
	{
		return new MemCacheKey(zaaid+MemCacheSuffixConstants.APPACCOUNT_WITH_LOGO__SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_WITH_LOGO__SUFFIX);
	}

	//============================= Account Details By AAID and Service Name===================================//
	public static MemCacheKey getAppAccountWithServiceKey(long zaaid, String serviceName) {
		// Format is zaaid_serviceName followed by the suffix.
		return new MemCacheKey(zaaid + "_" + serviceName + MemCacheSuffixConstants.APPACCOUNT_WITH_SERVICE_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_WITH_SERVICE_SUFFIX);
	}

	//============ All Account Details By ZAID and Service Name ==========//
	public static MemCacheKey getAllAppAccountWithServiceForAccount(String zaid,String serviceName) {
		return new MemCacheKey(zaid + "_" + serviceName + MemCacheSuffixConstants.ALL_APPACCOUNT_WITH_SERVICE_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.ALL_APPACCOUNT_WITH_SERVICE_LIST_SUFFIX);
	}

	//============================= Usage Info By ISC Ticket===================================//

	public static MemCacheKey getISCTicketUsageInfokey(String iscTicket){
		return new MemCacheKey(iscTicket+MemCacheSuffixConstants.ISCTICKET_USAGE_INFO_SUFFIX.getSuffix(), MemCacheSuffixConstants.ISCTICKET_USAGE_INFO_SUFFIX);
	}

	//============= OAUTH Token Details By Token ===========//

	public static MemCacheKey getOAuthTokenKey(String oauthToken) {
		return new MemCacheKey(oauthToken + MemCacheSuffixConstants.OAUTHTOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_SUFFIX);
	}

	//============= API Token Details By Token ===========//

	public static MemCacheKey getApiTokenKey(String apiToken) {
		return new MemCacheKey(apiToken + MemCacheSuffixConstants.APITOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.APITOKEN_SUFFIX);
	}

	public static MemCacheKey getApiTokenAuditKey(String apiToken, String serviceName) {
		// Only the key string is passed to MemCacheKey, not the suffix constant; the suffix exists
		// only as text in the key.
		return new MemCacheKey(apiToken + "_" + serviceName + MemCacheSuffixConstants.APITOKEN_AUDIT_SERVICE_SUFFIX.getSuffix());
	}

	public static MemCacheKey getOAuthTokenScopesKey(String oauthToken, String serviceName) {
		return new MemCacheKey(oauthToken + "_" + serviceName + MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_SCOPES_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_SCOPES_SUFFIX);
	}

	public static MemCacheKey getApiTokenScopesKey(String apiToken, String serviceName) {
		return new MemCacheKey(apiToken + "_" + serviceName + MemCacheSuffixConstants.APITOKEN_SERVICE_SCOPES_SUFFIX.getSuffix(), MemCacheSuffixConstants.APITOKEN_SERVICE_SCOPES_SUFFIX);
	}

	public static MemCacheKey getOAuthACSTokenKey(String oauthToken, String pushType){
		return new MemCacheKey(oauthToken + "_" + pushType +MemCacheSuffixConstants.OAUTHTOKEN_ACS_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_ACS_TOKEN_SUFFIX);
	}

	// ========================= OAUTH Details By OAuth Token =======================//

	public static MemCacheKey getOAuthServiceListKey(String token){
		return new MemCacheKey(token+MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_SUFFIX);
	}

	public static MemCacheKey getOAuthServiceListApiKey(String token){
		return new MemCacheKey(token+MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_API_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTHTOKEN_SERVICE_LIST_API_SUFFIX);
	}

	/**
	 * CLIENTID_ZUID_OAUTH_USAGE_TIME_SUFFIX
	 *
	 * @param clientID
	 * @param userID
	 * @return cacheKey
	 */
	public static MemCacheKey getOauthTokenTicketLastAccessedTimeKey(String clientID, String userID){
		// Client id comes before user id; swapping them gives a different key.
		return new MemCacheKey(clientID + "_" + userID + MemCacheSuffixConstants.OAUTH_USAGE_TIME_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_USAGE_TIME_SUFFIX);
	}

	//======================= OAuth Details By OAuth Token And ServiceName===========================//

	public static MemCacheKey getOauthTokenOrgIdForService(String token,String servicename){
		return new MemCacheKey(token+"_"+servicename+ MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_SERVICE_SUFFIX.getSuffix(),MemCacheSuffixConstants.OAUTH_TOKEN_ORG_ID_SERVICE_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenIPListKey(String token){
		return new MemCacheKey(token + MemCacheSuffixConstants.OAUTHTOKEN_IP_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_IP_LIST_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenAuthorizedDeviceKey(String token){
		return new MemCacheKey(token + MemCacheSuffixConstants.OAUTHTOKEN_AUTHORIZED_DEVICE.getSuffix(), MemCacheSuffixConstants.OAUTHTOKEN_AUTHORIZED_DEVICE);
	}


	//======================== JWK =================================================//

	public static MemCacheKey getJWKIssuerKey(String issuer){
		return new MemCacheKey(issuer+MemCacheSuffixConstants.JWK_ISSUER.getSuffix(), MemCacheSuffixConstants.JWK_ISSUER);
	}

	public static MemCacheKey getJWKPublicKeyCacheKey(String keyId){
		return new MemCacheKey(keyId+MemCacheSuffixConstants.JWK_PUBLIC_KEY.getSuffix(), MemCacheSuffixConstants.JWK_PUBLIC_KEY);
	}

	public static MemCacheKey getJTIIDValidKey(String jti_id){
		return new MemCacheKey(jti_id+ MemCacheSuffixConstants.JTI_ID_VALID_KEY.getSuffix(),MemCacheSuffixConstants.JTI_ID_VALID_KEY);
	}

	public static MemCacheKey getJWTIDAuditKey(String jti_id){
		return new MemCacheKey(jti_id+ MemCacheSuffixConstants.JTI_ID_AUDIT_KEY.getSuffix(),MemCacheSuffixConstants.JTI_ID_AUDIT_KEY);
	}

	//====================== Device Management ======================================

	public static MemCacheKey getOAuthMobileSessionVerifiedStatus(String refreshToken) {
		return new MemCacheKey(refreshToken + MemCacheSuffixConstants.OAUTH_MOBILE_SESSION_VERIFY.getSuffix(), MemCacheSuffixConstants.OAUTH_MOBILE_SESSION_VERIFY);
	}

	public static MemCacheKey getOAuthMobileAppVerifiedStatus(String refreshToken) {
		return new MemCacheKey(refreshToken + MemCacheSuffixConstants.OAUTH_MOBILE_APP_VERIFY.getSuffix(), MemCacheSuffixConstants.OAUTH_MOBILE_APP_VERIFY);
	}

	//====================== Account Invitation Details from INVITED_USER_DETAILS ======================================

	public static MemCacheKey getInvitedUserDetailsKey(String emailId,int org_type)
	{
		// The email is not lower-cased here, unlike getInvitationDetailsKey(long, int, String).
		return new MemCacheKey(emailId+"_"+org_type +MemCacheSuffixConstants.INVITED_USER_ORG_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.INVITED_USER_ORG_DETAILS_SUFFIX);
	}
/**
	 * org_type_org_id_status_InvitedUserDetails
	 * @param orgtype
	 * @param orgId
	 * @param status
	 * @return MemCacheKey
	 */
	public static MemCacheKey getAllInvitedUserDetailsKey(int orgtype, long orgId,int status)
	{
		// Format is orgtype_orgId_status followed by the suffix. Status has no -1 special case
		// here and is always written.
		return new MemCacheKey(orgtype+"_"+orgId+ "_" +status +MemCacheSuffixConstants.ALL_INVITED_USER_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.ALL_INVITED_USER_DETAILS_SUFFIX);
	}
/**
	 * org_type_org_id_emailId_InvitedUserDetails
	 * @param orgtype
	 * @param orgId
	 * @param emailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getInvitedUserDetailsKey(int orgtype, long orgId,String emailId)
	{
		// Same leading segments as the list key, but the email replaces status and the suffix
		// differs.
		return new MemCacheKey(orgtype+"_"+orgId+"_"+emailId +MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.INVITED_USER_DETAILS_SUFFIX);
	}

	//======================= Thresholds and Mobile Numbers ===========================//

	public static MemCacheKey getPhoneIdkey(String phoneNo) {
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.PHONE_ID_SUFFIX.getSuffix(), MemCacheSuffixConstants.PHONE_ID_SUFFIX);
	}

	public static MemCacheKey getMobileThresholdkey(String phoneNo) {
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.MOBILE_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.MOBILE_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getMailThresholdkey(String emailId, String mType) {
		// Format is email_mType followed by the suffix, so each message type keeps its own count.
		return new MemCacheKey(emailId + "_" + mType + MemCacheSuffixConstants.EMAIL_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.EMAIL_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getZuidTFAThresholdkey(String phoneNo) {
		return new MemCacheKey(phoneNo + MemCacheSuffixConstants.ZUID_TFA_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.ZUID_TFA_THRESHOLD_SUFFIX);
	}

	public static MemCacheKey getUserMobilekey(String mobileNo) {
		return new MemCacheKey(mobileNo + MemCacheSuffixConstants.USER_MOBILE_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_MOBILE_SUFFIX);
	}

	public static MemCacheKey getAppAccountPolicyKey(long zaaid) {
		return new MemCacheKey(zaaid + MemCacheSuffixConstants.APPACCCOUNT_POLICY_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCCOUNT_POLICY_SUFFIX);
	}

	public static MemCacheKey getMfaAuditId(String tmpTicket) {
		return new MemCacheKey(tmpTicket + MemCacheSuffixConstants.MFA_AUDIT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MFA_AUDIT_SUFFIX);
	}

	public static MemCacheKey getAzureResponseKey(long zuid, String emailId) {
		// A numeric zuid followed by the email as given.
		return new MemCacheKey(zuid + "_" + emailId + MemCacheSuffixConstants.AZURE_RESPONSE_SUFFIX.getSuffix(), MemCacheSuffixConstants.AZURE_RESPONSE_SUFFIX);
	}

	public static MemCacheKey getFederatedSigninTokenKey(String zuid, String emailId, int idp) {
		// The idp number is the last segment before the suffix.
		return new MemCacheKey(zuid + "_" + emailId + "_" + idp + MemCacheSuffixConstants.FEDERATED_SIGNIN_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.FEDERATED_SIGNIN_TOKEN_SUFFIX);
	}

	public static MemCacheKey getTokenPairCookieValueKey(String cookieValue) {
		return new MemCacheKey(cookieValue + MemCacheSuffixConstants.TOKENPAIR_COOKIE_SUFFIX.getSuffix(), MemCacheSuffixConstants.TOKENPAIR_COOKIE_SUFFIX);
	}

	public static MemCacheKey getOAuthClientZidKey(String apiKey) {
		// The API key is lower-cased, so keys that differ only in case share one entry. A null
		// apiKey throws NullPointerException.
		return new MemCacheKey(apiKey.toLowerCase() + MemCacheSuffixConstants.OAUTH_CLIENTID_CLIENTZID_API_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_CLIENTID_CLIENTZID_API_SUFFIX);
	}

	public static MemCacheKey getOAuthClientKey(String clientId) {
		// Like the API token audit key, this passes just the string, with no suffix constant.
		return new MemCacheKey(clientId + MemCacheSuffixConstants.OAUTH_CLIENT_SUFFIX.getSuffix());
	}

	//======================= Mail Client ===========================//

	public static MemCacheKey getPwdHashV1Key(String zuid) {
		// Keeps the "_" before the suffix, like the other mail client keys; the key text must stay
		// stable to find existing entries.
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_V1_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_V1_SUFFIX);
	}

	@Deprecated
	public static MemCacheKey getPwdHashKey(String zuid) {
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_PWD_HASH_SUFFIX);
	}

	public static MemCacheKey getUserAccessedIpListKey(String zuid, boolean status) {
		// The boolean is written as "true" or "false", and a separator sits on both sides. For
		// example zuid "7" with true gives "7_true_" plus the suffix.
		return new MemCacheKey(zuid + "_" + status + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_ACCESS_IP_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_ACCESS_IP_SUFFIX);
	}

	@Deprecated
	public static MemCacheKey getUserMailFetchFailureCount(String zuid) {
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_COUNT_SUFFIX);
	}

	public static MemCacheKey getMUFailureCountIncrThrottleKey(String zuid) {
		return new MemCacheKey(zuid + "_" + MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_IT_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.MAILCLIENT_USER_FAILURE_IT_COUNT_SUFFIX);
	}

	public static MemCacheKey getUserSessionsCountKey(String zuid) {
		// The zuid is lower-cased before use, and a null zuid throws NullPointerException.
		return new MemCacheKey(zuid.toLowerCase() + MemCacheSuffixConstants.USER_SESSIONS_COUNT_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_SESSIONS_COUNT_SUFFIX);
	}

	public static MemCacheKey getUserPasswordHashKey(long ZUID) {
		return new MemCacheKey(ZUID + MemCacheSuffixConstants.USER_PASSWORD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_PASSWORD_HASH_SUFFIX);
	}

	public static MemCacheKey getUserAppPasswordHashKey(long ZUID) {
		return new MemCacheKey(ZUID + MemCacheSuffixConstants.USER_APP_PASSWORD_HASH_SUFFIX.getSuffix(), MemCacheSuffixConstants.USER_APP_PASSWORD_HASH_SUFFIX);
	}

	//======================= Account Invitation Details from APPACCOUNT_INVITATION===========================//

	public static MemCacheKey getInvitationDetailsKey(long zaaid, String appName, String emailID) {
		// The email goes in as given, not lower-cased, so one address in different case maps to
		// different entries under this overload.
		return new MemCacheKey(zaaid + "_" + appName + "_" + emailID + MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX);
	}

	public static MemCacheKey getInvitationDetailsListKey(long zaaid, String appName) {
		return new MemCacheKey(zaaid + "_" + appName + MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX);
	}

	/**
	 * ZAAID_ORGTYPE_EMAILID_APPACCOUNT_INVIATION_DETAILS_SUFFIX, with the email id in lower case
	 * 
	 * @param zaaid
	 * @param orgtype
	 * @param emailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getInvitationDetailsKey(long zaaid, int orgtype, String emailId) {
		// Lower-casing the email makes this lookup ignore case. A null emailId throws
		// NullPointerException here, while the other key methods would just embed "null".
		return new MemCacheKey(zaaid + "_" + orgtype + "_" + emailId.toLowerCase() + MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_DETAILS_SUFFIX);
	}

	public static MemCacheKey getInvitationDetailsListKey(long zaaid, int orgtype) {
		// String.valueOf(orgtype) renders the same digits as plain concatenation. The result
		// matches getInvitationDetailsListKey(zaaid, appName) when appName is that number.
		String suffix = String.valueOf(orgtype);
		return new MemCacheKey(zaaid + "_" + suffix + MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX.getSuffix(), MemCacheSuffixConstants.APPACCOUNT_INVIATION_LIST_SUFFIX);
	}

	//======================= OAuth Hashed Tokens and API Keys ===========================//

	public static MemCacheKey getOAuthServiceHashTokenListKey(String userZID) {
		return new MemCacheKey(userZID + MemCacheSuffixConstants.OAUTH_PLAIN_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_PLAIN_TOKEN_SUFFIX);
	}

	public static MemCacheKey getOAuthTokenHashedToOAuthTokenKey(String hashedKey) {
		return new MemCacheKey(hashedKey + MemCacheSuffixConstants.OAUTH_HASHED_TOKEN_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_HASHED_TOKEN_SUFFIX);
	}

	public static MemCacheKey getOAuthServiceAPITokenListKey(String userZID) {
		return new MemCacheKey(userZID + MemCacheSuffixConstants.OAUTH_API_KEY_SUFFIX.getSuffix(), MemCacheSuffixConstants.OAUTH_API_KEY_SUFFIX);
	}

	public static MemCacheKey getCountryCodeSignupThresholdkey(String country_code) {
		return new MemCacheKey(country_code + MemCacheSuffixConstants.COUNTRYCODE_SIGNUP_THRESHOLD_SUFFIX.getSuffix(), MemCacheSuffixConstants.COUNTRYCODE_SIGNUP_THRESHOLD_SUFFIX);
	}
	
	//======================= SAML SP APP===========================//

		public static MemCacheKey getSamlSpApp(String zaaid, String appid) {
		    // Format is zaaid_appid followed by the suffix; the list key below uses zaaid alone
		    // with its own suffix.
		    return new MemCacheKey(zaaid + "_" + appid + MemCacheSuffixConstants.SAML_SP_APP_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAML_SP_APP_SUFFIX);
		}

		public static MemCacheKey getSamlSpAppKey(String zaaid) {
		    return new MemCacheKey(zaaid + MemCacheSuffixConstants.SAML_SP_APP_LIST_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAML_SP_APP_LIST_SUFFIX);
		}

		public static MemCacheKey getSamlSpAppLogoExistKey(String zaaid, String appid) {
		    return new MemCacheKey(zaaid + "_" + appid + MemCacheSuffixConstants.SAMLAPP_LOGO_EXIST_SUFFIX.getSuffix(),
			    MemCacheSuffixConstants.SAMLAPP_LOGO_EXIST_SUFFIX);
		}
}
