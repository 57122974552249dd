/*
 * Declares the token checks that callers run against access tokens, API tokens, API keys and ACS
 * tokens. The checks take the caller's IP address, service name and required scopes, and return an
 * OAuthToken or OAuthTokenForService. Every method declares IAMException. Parameters tagged
 * secret, on methods marked LoggableInvokerParam(secretParams = true), flag the token values for
 * IAMAPIAccessHandler. The deprecated V1 variants take lists of scopes and scope types plus an
 * OAuthScopeOperation, while the newer variants take one requiredScope string.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface OAuthAPIAgentCache {

	/**
	 * Deprecated list-based API token check; requiredScopes and requiredScopeTypes go together
	 * with a scopeOperation, and skipCSRFCheck is passed straight through by the caller.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthToken validateApiTokenV1(@IAMAPIAccessHandler.secret String apiToken, String ipAddress,
			List<String> requiredScopes, List<String> requiredScopeTypes,
			OAuthTokenManager.OAuthScopeOperation scopeOperation, String serviceName, String userAgent,
			boolean skipCSRFCheck) throws IAMException;

	/**
	 * Same list-based shape as the API token check, but scoped to an organisation by the leading
	 * orgZid and returning the service-level token type.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthTokenForService validateOAuthTokenForServiceV1(String orgZid, @IAMAPIAccessHandler.secret String accessToken,
			String ipAddress, List<String> requiredScopes, List<String> requiredScopeTypes,
			OAuthTokenManager.OAuthScopeOperation scopeOperation, String serviceName, String userAgent,
			boolean skipCSRFCheck) throws IAMException;

	/**
	 * Takes an appName alongside the service name and returns an OAuthTokenForService for the
	 * given access token.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthTokenForService getChildServiceScopes(@IAMAPIAccessHandler.secret String accessToken, String ipAddress,
			String serviceName, String appName) throws IAMException;

	public OAuthToken validateAcsToken(String acsToken, String ipAddress, AccountsConstants.PushDeviceType deviceType,
			String requiredScope, String accessType) throws IAMException;

	/**
	 * Deprecated general check that adds an accessType to the list-based scope parameters.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthToken validateV1(@IAMAPIAccessHandler.secret String oAuthToken, String ipAddress,
			List<String> requiredScopes, List<String> requiredScopeTypes,
			OAuthTokenManager.OAuthScopeOperation scopeOperation, String serviceName, String userAgent,
			String accessType, boolean skipCSRFCheck) throws IAMException;

	public OAuthToken validateOAuthToken(String oAuthToken) throws IAMException;

	/**
	 * Deprecated org-scoped API token check with no skipCSRFCheck flag.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthTokenForService validateApiTokenForService(String orgZid, @IAMAPIAccessHandler.secret String apiToken,
			String ipAddress, List<String> requiredScopes, List<String> requiredScopeTypes,
			OAuthTokenManager.OAuthScopeOperation scopeOperation, String serviceName, String userAgent)
			throws IAMException;

	/**
	 * Single-scope service check that also takes a DeviceVerificationMode and an
	 * appendVisitorCookie flag.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthTokenForService validateOAuthTokenForService(@IAMAPIAccessHandler.secret String accessToken, String ipAddress,
			String serviceName, String requiredScope, String userAgent,
			AccountsConstants.DeviceVerificationMode deviceVerficationMode, String accessType,
			boolean appendVisitorCookie) throws IAMException;

	@IAMProxy.ProxyThreadLocalStore
	public String getClientZid(String clientId) throws IAMException;

	public OAuthToken validateAPIKey(String oauthToken) throws IAMException;

	/**
	 * Same parameter shape as validateOAuthTokenForService, applied to an API key.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthTokenForService validateAPIKeyForService(@IAMAPIAccessHandler.secret String apiKey, String ipAddress,
			String serviceName, String requiredScope, String userAgent,
			AccountsConstants.DeviceVerificationMode deviceVerficationMode, String accessType,
			boolean appendVisitorCookie) throws IAMException;

	public boolean isJTIIDValid(String zid, String jtiId) throws IAMException;

	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public String validateRequestForAccess(@IAMAPIAccessHandler.secret String oAuthToken, String serviceName,
			String ipAddress, String accessType) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public JWPublicKey getPublicKey(String jwkName, String clientId) throws IAMException;

	/**
	 * Deprecated list-based check that takes a customServiceName in addition to serviceName.
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public OAuthToken validateOAuthTokenForCustomServiceV1(@IAMAPIAccessHandler.secret String accessToken, String ipAddress,
			List<String> requiredScopes, List<String> requiredScopeTypes,
			OAuthTokenManager.OAuthScopeOperation scopeOperation, String serviceName, String customServiceName,
			String userAgent, String accessType, boolean appendVisitorCookie) throws IAMException;

	/**
	 * Records a validation for auditing and returns nothing; the operation and platform type are
	 * plain int codes.
	 */
	public void auditServerLessValidates(String requiredScope, String accessToken, int operationAudited, String ipAddress, String userAgent,
			AccountsConstants.OAuthAgentAuditType tokenTypeAudited, String serviceName, String clientId, int servicePlatformType,
			AccountsConstants.DeviceVerificationMode deviceVerificationMode, String zUserId) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public String validateTokenForOrgInfo(@IAMAPIAccessHandler.secret String token, String ipAddress) throws IAMException;
}
