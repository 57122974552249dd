package com.adventnet.iam;

import com.adventnet.iam.security.ActionRule;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccountsAgentAuthUtil {

	public static final Logger LOGGER = Logger.getLogger(AccountsAgentAuthUtil.class.getName());

	/*
	 * Following method will generate the headers for the current user request.
	 * Current user will be the user identitied through the HttpServletRequest(Not through thread local).
	 * All the generated headers wouldn't make any sense if the request doesn't holds the token type of 
	 * oauth/apikey.
	 * This headers will be send to resoureOwner's IAM to fetch oauth token for the resource .			
	 */
	public static HashMap<String, String> getCurrentRequestAuthHeaders(HttpServletRequest request) throws Exception {
		// A null request yields an empty map, never null.
		HashMap<String, String> requestHeaders = new HashMap<>();
		if (request != null) {
			String remoteIP = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
			requestHeaders.put("REMOTE_USER_IP", remoteIP);
			// The signed IP goes along with the plain IP so the receiving IAM can check it.
			requestHeaders.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
			if (IAMUtil.isValid(request.getHeader("X-MDM-Token"))) {
				requestHeaders.put("X-MDM-Token", request.getHeader("X-MDM-Token"));
			}
			requestHeaders.put("Z-UserAgent", IAMUtil.getUserAgent(request));
		}
		return requestHeaders;
	}

	public static HashMap<String, String> getHeadersForCustomOAuthTokenCalls(HttpServletRequest request, DefaultOAuthTokenManager.CustomOAuthAPIType customApiType) throws Exception {
		HashMap<String, String> requestHeaders = getCurrentRequestAuthHeaders(request);
		IAMUtil.TokenType requestTokenType = IAMUtil.getCurrentTokenType();
		// Only OAuth-token and API-key requests are accepted; any other type fails with Z230.
		if (requestTokenType != IAMUtil.TokenType.OAUTHTOKEN && requestTokenType != IAMUtil.TokenType.ZAPIKEY) {
			LOGGER.log(Level.INFO, "Current request Token Type should be {0} or {1}, current token type {2}", new Object[] { IAMUtil.TokenType.OAUTHTOKEN.name(), IAMUtil.TokenType.ZAPIKEY.name(), requestTokenType.name() });
			throw new IAMException(IAMException.IAMErrorCode.Z230);
		}

		// The custom type has to match the token: an API-key custom type needs an API-key request,
		// and any other custom type needs an OAuth-token request. A mismatch fails with Z230.
		if (requestTokenType == IAMUtil.TokenType.OAUTHTOKEN && customApiType.isAPIKeyRequest() || (requestTokenType == IAMUtil.TokenType.ZAPIKEY && !customApiType.isAPIKeyRequest())) {
			LOGGER.log(Level.INFO, "Custom OAuth Token Calls are not supported for Token Type {0}, customApiType {1}", new Object[] { requestTokenType.name(), customApiType.name() });
			throw new IAMException(IAMException.IAMErrorCode.Z230);
		}

		String customHeaderValue = CustomOAuthTokenManager.getSourceOAuthScopeHeader((ActionRule) request.getAttribute("urlrule"));
		// The custom header is added only when the rule yields a source-scope value.
		if (customHeaderValue != null) {
			requestHeaders.put(customApiType.getHeaderName(), customHeaderValue);
		}
		return requestHeaders;
	}

}
