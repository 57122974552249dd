package com.zoho.accounts.cache;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;

/**
 * Groups static factories for cache keys. Each key is an id part followed by the text of a
 * MemCacheSuffixConstants entry. The exact string format, including whether a "_" comes before the
 * suffix, must stay as it is, since a changed format no longer finds entries written under the old
 * one.
 */
public enum MemCacheConstants {
	
	;
	
	/**
	 * Returns a per-session key, or null when there is no OAuth token or Ticket session to build
	 * it from. It uses the one-argument MemCacheKey constructor, so no suffix constant is passed
	 * with the key.
	 */
	public static MemCacheKey getCurrentUserYubiKeyChallengeKey()
	{
			MemCacheSuffixConstants suffix = MemCacheSuffixConstants.YUBIKEY_CONFIGURE_VERIFY;
			String redisKey = getCurrentSessionKey();
			if(redisKey != null) {
				return new MemCacheKey(getCurrentSessionKey()+suffix.getSuffix());
			}
		return null;
	}
	
	public static MemCacheKey getTPSessionTrustedDomainKey(String zuid, String tpAPITicket) {
		MemCacheSuffixConstants suffix =  MemCacheSuffixConstants.TP_SESSION_TRUSTED_DOMAIN_SUFFIX;
		// No "_" comes before the suffix here, unlike the keys that end in "_" plus the suffix.
		// For example, zuid "5" and ticket "t1" give "5_t1" directly followed by the suffix.
		return new MemCacheKey(zuid+"_"+tpAPITicket+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getAppAllowedMethodState(String servicename, String methodSig)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APP_ALLOWED_METHOD_STATE;
		// The method signature comes before the service name, the reverse of the parameter order.
		return new MemCacheKey(methodSig+"_"+servicename+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getQRCodeSigninKey(String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.QR_SIGNIN;
		return new MemCacheKey(sessionId+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAppServiecTempAccessKey(final int orgType, final long zsoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_TEMP_ACCESS;
		// Example: orgType 3 and zsoid 42 give "3_42" followed by the suffix.
		// getServiceOrgSubZsoidsKey builds the same prefix, so only the suffix keeps the two
		// entries apart.
		return new MemCacheKey(orgType + "_" + zsoid + suffix.getSuffix(), suffix);
	}

	public static MemCacheKey getPortalFederatedLoginDigestKey(String digest) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_FEDERATION_LOGIN_DIGEST;
		return new MemCacheKey(digest+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPortalConfigurationKey(final String zaid, final String configName) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_CONFIGURATION_SUFFIX;
		// Example: zaid "10" and configName "theme" give "10_theme_" followed by the suffix.
		return new MemCacheKey(zaid + "_" + configName + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getAppAccountRebrandKey(String zaaid, String rebrandKey) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPACCOUNT_REBRAND_SUFFIX;
		return new MemCacheKey(zaaid + "_" + rebrandKey + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getMobileNumberUseCaseRetryKey(String zuid, String mobileNo, String useCase) {
		MemCacheSuffixConstants suffix=MemCacheSuffixConstants.MOBILE_USECASE_RETRY_SUFFIX;
		return new MemCacheKey( zuid + "_" + mobileNo + "_" + useCase + suffix.getSuffix(),suffix);
	}

	/**
	 * Picks the read-only pool when RESTUtil reports read-only mode, and the regular optional pool
	 * otherwise.
	 */
	public static MemCacheConstants getOptionalPool() {
		if (RESTUtil.isReadOnlyMode()) {
			return OPTIONAL_POOL_RO;
		} else {
			return OPTIONAL_POOL;
		}
	}
	public static MemCacheKey getServiceOrgSubZsoidsKey(int orgType, long productionZsoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SERVICEORG_SUB_ZSOIDS_SUFFIX;
		return new MemCacheKey(orgType + "_" + productionZsoid + suffix.getSuffix(), suffix);
	}

	/**
	 * The close-account keys below all take the form id + "_" + suffix. Only the suffix separates
	 * the several entries stored for one request id.
	 */
	public static MemCacheKey getCloseAccountRequestInfo(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_INFO;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountServiceDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICES;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountServiceOrgsInfo(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICE_ORGS;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getCloseAccountSubscriptionDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SUBSCRIPTIONS;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAccountsToCloseDetails(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_SERVICES_TO_CLOSE;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAccountsToCloseList(String reqId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_ORGS_TO_CLOSE;
		return new MemCacheKey(reqId+"_"+suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getPreCloseAccountCheckResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT_PRE_CHECK;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPreCloseMembersCheckResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEMEMBERS_PRE_CHECK;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getCloseAccountResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEACCOUNT;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getCloseMembersResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLOSEMEMBERS;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getDeleteAccountResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DELETEACCOUNT;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getDeleteMembersResponseKey(String zid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DELETEMEMBERS;
		return new MemCacheKey(zid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getPushTokenKey(String zuid, String tempToken) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PUSH_TOKEN_SUFFIX;
		return new MemCacheKey(zuid + "_" + tempToken + "_" + suffix.getSuffix(),suffix);
	}
	
    /**
     * The session part is "zuid_sessionUniqueID", taken from the current OAuth token or else from
     * the actual user when it is a Ticket. Any other caller gets null. The overload below takes
     * that part directly, so both must append the suffix the same way to address the same entry.
     */
    public static MemCacheKey getReauthTempDataKey() {
		String redisKey = null;
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
		} else {
			if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
				Ticket ticket = (Ticket) IAMUtil.getCurrentActualUser();
				redisKey = ticket.getZuid() + "_" + ticket.getSessionUniqueID();
			} else {
				return null;
			}
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_TEMP_DATA;
		return new MemCacheKey(redisKey + suffix, suffix);
	}
	  
	public static MemCacheKey getReauthTempDataKey(String key) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_TEMP_DATA;
		return new MemCacheKey(key + suffix, suffix);
	}
	
    public  static MemCacheKey getZOIDOrgKey(String key) {
    	MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ZOID_ORG_STATS;
    	return new MemCacheKey(key + "_" + suffix.getSuffix(),suffix);
    }
    
	public static MemCacheKey getRoutingPolicyKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	
	@Deprecated
	public static MemCacheKey getRoutingPolicyUserListKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY_USER_LIST;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getSAMLAuthenticationKey(final String zaid, final String samlId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_AUTHENTICATION;
		return new MemCacheKey(zaid + "_" + samlId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getSAMLAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_AUTHENTICATION_LIST;
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getJWTAuthenticationKey(final String zaid, final String jwt) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_AUTHENTICATION;
		return new MemCacheKey(zaid + "_" + jwt + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getJWTAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_AUTHENTICATION_LIST;
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getSAMLAttributeKey(String zaid, String samlId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_ATTRS;
		return new MemCacheKey(zaid + "_" + samlId + "_" + suffix.getSuffix(),suffix);
	}

	/**
	 * authMode is written as its decimal number. For example, zaid "7", mode 2 and authId "a" give
	 * "7_2_a_" followed by the suffix.
	 */
	public static MemCacheKey getRequestParamKey(final String zaid, final int authMode, final String authId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REQUEST_PARAMS;
		return new MemCacheKey(zaid + "_" + authMode+ "_" + authId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAuthenticationKey(final String zaid, final String oidcId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_AUTHENTICATION;
		return new MemCacheKey(zaid + "_" + oidcId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAuthenticationListKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_AUTHENTICATION_LIST;
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getOIDCAttributesKey(final String zaid, final String oidcId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.OIDC_ATTRS;
		return new MemCacheKey(zaid + "_" + oidcId + "_" + suffix.getSuffix(),suffix);
	}
	public static MemCacheKey getConditionalPolicyKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_POLICY;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAuthPolicyModifiedTimeKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTH_POLICY_MODIFIED_TIME;
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAuthPolicyOrderKey(final String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.AUTH_POLICY_ORDER;
		return new MemCacheKey(zaid + "_" + suffix.getSuffix(),suffix);
	}
	
	@Deprecated
	public static MemCacheKey getConditionalPolicyUserListKey(final String zaid, final String policyId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_POLICY_USER_LIST;
		return new MemCacheKey(zaid + "_" + policyId + "_" + suffix.getSuffix(),suffix);
	}
	/**
	 * type must not be null, because getType() is read from it. Each user type of one policy gets
	 * its own entry. For example, zaid "7", policy "p1" and a type value of 2 give "7_p1_2_"
	 * followed by the suffix.
	 */
	public static MemCacheKey getPolicyUserListKey(final String zaid, final String policyId, final PolicyUser.UserType type) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.POLICY_USER_LIST;
		return new MemCacheKey(zaid + "_" + policyId + "_" + type.getType() + "_" +suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIPAddressListKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS_LIST;
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getIPAddressIteratableKey(String zaid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS_ITERATABLE;
		return new MemCacheKey(zaid + "_" +  suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getIPAddressKey(String zaid, String ipId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.IP_ADDRESS;
		return new MemCacheKey(zaid + "_" + ipId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getRoutingPolicyPriorityKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ROUTING_POLICY_PRIORITY;
		return new MemCacheKey(zuid + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getAllowedConditionListKey(String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ALLOWED_CONDITIONAL_POLICY_LIST;
		return new MemCacheKey(zuid + "_" + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Builds the shared session identity for per-session keys. An OAuth token is used first. If
	 * the token type is OAuth but no token is found, it falls through to the Ticket check.
	 * Example: zuid 1001 and session id "s9" give "1001_s9". It returns null when neither is
	 * available, and callers treat null as having no key.
	 */
	private static String getCurrentSessionKey() {
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			if(token != null) {
				return token.getUserZID() + "_" + token.getSessionUniqueID();
			}
		} 
		if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
			Ticket ticket = (Ticket) IAMUtil.getCurrentActualUser();
			return ticket.getZuid() + "_" + ticket.getSessionUniqueID();
		}else {
			return null;
		}
	}
	
	/**
	 * Returns null outside a session, following getCurrentSessionKey.
	 */
	public static MemCacheKey getCurrentUserSSOKitTempDataKey() {
		String redisKey = getCurrentSessionKey();
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSOKIT_TEMP_TOKEN_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	
	/**
	 * Addresses the same entry as getCurrentUserSSOKitTempDataKey when the identities match. For
	 * web sessions the identity comes from the OAuth token stored in the request attribute
	 * "OAUTH_TOKEN", and only when the current user is a Ticket. Every other case returns null.
	 */
	public static MemCacheKey getCurrentUserSSOKitTempDataKeyForWebsession() {
		String redisKey = null;
		if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
		} else {
			if (IAMUtil.getCurrentRequest().getAttribute("OAUTH_TOKEN") != null && IAMUtil.getCurrentUser() != null) {
				if (IAMUtil.getCurrentUser() instanceof Ticket) {
					OAuthToken token = (OAuthToken) IAMUtil.getCurrentRequest().getAttribute("OAUTH_TOKEN");
					redisKey = token.getUserZID() + "_" + token.getSessionUniqueID();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SSOKIT_TEMP_TOKEN_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}

	public static MemCacheKey getCurrentUserReauthDataKey() {
		String redisKey = getCurrentSessionKey();
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	/**
	 * Takes an already built "zuid_sessionUniqueID" part. A null key returns null rather than a
	 * key.
	 */
	public static MemCacheKey getCurrentUserReauthDataKey(String key) {
		if(key == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(key+suffix.getSuffix());
	}
	@Deprecated
	public static MemCacheKey getConditionalAccessStatus(final String zaid, final String conditionalId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_ACCESS_MAP;
		return new MemCacheKey(zaid + "_" + conditionalId + "_" + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getPortalScheduledJobsDataKey(String jobId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PORTAL_SCHEDULED_JOBS_DATA;
		return new MemCacheKey(jobId+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getManagedDevicesListKey(final String zoid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.MANAGED_DEVICES_LIST_SUFFIX;
		return new MemCacheKey(zoid+suffix.getSuffix(),suffix);
	}
	
	/**
	 * Gives the same key as getCurrentUserReauthDataKey, but for an explicit ticket instead of the
	 * current request.
	 */
	public static MemCacheKey getCurrentUserReauthDataKeyWithTicket(Ticket ticket) {
		String redisKey = null;
		if (ticket != null) {
			redisKey	= ticket.getZuid() + "_" + ticket.getSessionUniqueID();
		}
		// redisKey stays null only when no ticket is given, because the concatenation above never
		// yields null.
		if(redisKey == null) {
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_REAUTH_SESSION_DATA;
		return new MemCacheKey(redisKey+suffix.getSuffix());
	}
	public static MemCacheKey getConditionalAccessLiteKey(final String zaid, final String conditionalId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONDITIONAL_ACCESS_LITE;
		return new MemCacheKey(zaid + "_" + conditionalId + "_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserGeoFencingStatusMapKey(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_GEOLOCATION_STATUS_SUFFIX;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getGeoInfoKey(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_GEOINFO_CONFIGURED_DATA;
		return new MemCacheKey(zuid+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getUserAppPasswordList(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_APPPASSWORD_LIST;
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getUserDevicesList(final String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_DEVICES_LIST;
		return new MemCacheKey(zuid+"_"+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getRawManagedDeviceKey(String mdmToken) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.RAW_MANAGED_DEVICE_SUFFIX;
		return new MemCacheKey(mdmToken+suffix.getSuffix(), suffix);
	}
	
	public static MemCacheKey getReverseSigninKey(String sessionId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.REVERSE_SIGNIN;
		return new MemCacheKey(sessionId+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getPasswordKey(String zaid, String zuid) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PASSWORD_VO_SUFFIX;
		return new MemCacheKey(zaid+"_"+zuid+suffix.getSuffix(),suffix);
	}

	/**
	 * This key has no id part and is the suffix alone, so every caller shares one entry.
	 */
	public static MemCacheKey getViewEmailsByDomain() {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.VIEW_EMAILS_SUBMIT_JOB;
		return new MemCacheKey(suffix.getSuffix(),suffix);
	}
	/**
	 * The job id is written as its decimal number, so job 42 gives "42_" followed by the suffix.
	 */
	public static MemCacheKey getViewEmailDomainsJobKey(long jobId) {
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.VIEW_EMAILS_DOMAIN_REQUEST;
		return new MemCacheKey(jobId + "_" + suffix.getSuffix(), suffix);
	}
}
