/*
 * Validates an API-key ticket and builds the cache key under which its result is stored.
 * loadTicketObj resolves the key through the client portal's OAuth API. loadServiceBasedInfo then
 * checks that a user-type key's account is enabled for the service and runs the service-level
 * check with the request's IP, User-Agent, verification mode and MDM device token. The static
 * clearCache path rebuilds the same cache key from a raw ticket, so entries can be dropped without
 * an instance.
 */
package com.adventnet.iam;

import com.zoho.accounts.cache.AgentAuditUpdater;

public class APIKeyManager extends DefaultOAuthTokenManager {

	public static final String API_SUFIX = "_api";

	public APIKeyManager(String ticket) {
		super(ticket);
	}

	/**
	 * Built once, on the first getCachableToken call, and reused after that; setInternalRequest
	 * must therefore run before that first call, or the "_int" suffix is missed.
	 */
	private String cachableToken = null;

	@Override
	public OAuthToken getTicketObj() throws IAMException {
		OAuthToken oauth = super.getTicketObj();
		return oauth;
	}

	@Override
	public OAuthToken loadTicketObj() throws IAMException {
		return IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateAPIKey(ticket);
	}

	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException {
		OAuthToken oauth = (OAuthToken) ticketObj;
		// The account check applies only to user tokens that carry a user; any other token type
		// goes straight to the service check.
		if (oauth.getZIDType() == OAuthToken.ZIDType.USER && oauth.getUser() != null) {
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			UserAccount ua = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid)
			        .getAccount(Long.parseLong(oauth.getUserZID()), service.getServiceId());
			if (!ua.isEnabled()) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
			}
		}
		// Stays null when the token has no device details, so the service check then gets no MDM
		// token.
		String deviceId = null;
		if (oauth.getDeviceDetails() != null) {
			deviceId = oauth.getDeviceDetails().getMdmToken();
		}
		OAuthTokenForService tokenForService = IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateAPIKeyForService(ticket, oauth.getClientZID(), serviceName, getRemoteIp(), getHeader("User-Agent"), vMode,deviceId,true);
		return tokenForService;
	}

	@Override
	public String getCachableToken() {
		// Example: ticket "abc" gives "abc_api", and an internal call gives "abc_api_int".
		if (cachableToken == null) {
			StringBuilder cachableToken = new StringBuilder(ticket).append(getCacheableExtension());
			if (isInvokerIAM2Call) {
				cachableToken = cachableToken.append(INTERNAL_CACHABLE_EXTENSION);
			}
			this.cachableToken = cachableToken.toString();
		}
		return cachableToken;
	}

	@Override
	public void auditRelatedInfo(VO ticketObj) {
		AgentAuditUpdater.enqOAuthTokenValidate((OAuthToken) ticketObj, serviceName, getRemoteIp(), getHeader("User-Agent"), false);
	}

	@Override
	public IAMUtil.TokenType getTokenType() {
		return IAMUtil.TokenType.ZAPIKEY;
	}

	@Override
	public String getCacheableExtension() {
		return API_SUFIX;
	}

	/**
	 * Must yield the same string as getCachableToken, or clearing would miss the cached entry; it
	 * uses API_SUFIX directly because no instance exists here.
	 */
	public static String getCachableTicketForClearCache(String ticket, boolean isInvokerIAM2Used) {

		StringBuilder cachedToken = new StringBuilder(ticket);
		cachedToken = cachedToken.append(API_SUFIX);
		if (isInvokerIAM2Used) {
			cachedToken = cachedToken.append(INTERNAL_CACHABLE_EXTENSION);
		}
		return cachedToken.toString();
	}

	public static void clearCache(String ticket, boolean isInvokerIAM2Used) {
		String cachedToken = APIKeyManager.getCachableTicketForClearCache(ticket, isInvokerIAM2Used);
		clearCache(cachedToken);
	}

}
