/*
 * Declares the OAuth operations callers use to mint refresh tokens, access tokens and API keys for
 * users, orgs and cross-org requests. It also covers ACS push tokens, audit logging of validations
 * and scope descriptions. The interface extends OAuthAPIAgentCache. Most methods carry
 * IAMAPIAccessHandler.LoggableInvokerParam. auditValidate, generateACSToken, removeACSToken and
 * getScopeDescriptions do not.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import org.json.JSONObject;

public interface OAuthAPI extends OAuthAPIAgentCache
{
	public void auditValidate(OAuthToken oauth, String zaid, String remoteIp, String userAgent);

	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateOrgOAuthRefreshToken(String orgToken, long zoid, OAuthToken.ZIDType zidType, int orgType, String[] scopes, String clientName, String grantType, String bu_zaid) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateUserOAuthRefreshTokenbyTicket(String userToken, long zuid, String[] scopes, String clientName, String grantType, String bu_zaid) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams = true)
	public String generateInternalOAuthAccessToken(String authenticationToken, long zuid, @IAMAPIAccessHandler.secret String clientname, String grantType, String redirectURI, String bu_zaid) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateUserApiKeybyTicket(String oauthToken, long userid,String clientName,String[] scopes,String apiKeyDescription,String grantType,String redirectURI) throws IAMException;

	/**
	 * Takes both a long orgid and an int orgId whose names differ only by case, so callers must
	 * keep them apart.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateOrgApiKey(String oauthToken, long orgid, OAuthToken.ZIDType orgType, int orgId, String[] scopes, String apiKeyDescription, String grantType, String redirectURI, String userRemoteIP) throws IAMException;

	/**
	 * Identifies the user and account by strings, unlike the long ids the token methods take.
	 */
	public String generateACSToken(String zuid, String zaid, AccountsConstants.PushDeviceType deviceType, String deviceId, String atZoid, String service) throws IAMException;

	public boolean removeACSToken(String zuid, String zaid, String deviceId, String fetchMetaData) throws IAMException;

	/**
	 * Here orgType is a long and zoid an int, the reverse of generateOrgOAuthRefreshToken.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateOrgSpecificUserOAuthRefreshToken(String orgToken, long orgType, OAuthToken.ZIDType zidType, int zoid, long zuid) throws IAMException;

	/**
	 * This and the following ByOAuthToken and cross-org methods return a VOMap<String> instead of
	 * a single token string, and they take the caller's remote IP.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateUserOAuthRefreshTokenByOAuthToken(String oauthToken, long zuid, String[] scopes, String clientName, String grantType, String bu_zaid, String userRemoteIP) throws IAMException;
	
	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateUserApiKeyByOAuthToken(String oauthToken, long user, String apiKeyDescription, String[] scopes, String clientName, String grantType, String redirectURI, String userRemoteIP) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateOrgApiKeyByOAuthToken(String oauthToken, long user, OAuthToken.ZIDType orgType, int orgid, String apiKeyDescription, String[] scopes, String clientName, String grantType, String redirectURI, String userRemoteIP) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateOrgOAuthRefreshTokenByOAuthToken(String oauthToken, OAuthToken.ZIDType orgType, int orgId, long userId, String[] scopes, String clientName, String grantType, String bu_zaid, String userRemoteIP) throws IAMException;
	
	/**
	 * Overloaded with the version below, which adds a long refzoid before refzidType.
	 */
	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String orgToken, long zoid, OAuthToken.ZIDType refzidType, int refzid, String[] scopes, String clientName, String grantType, String bu_zaid, String userRemoteIP) throws IAMException;
	
	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateCrossUserOAuthRefreshTokenbyTicket(String orgToken, long zoid, String[] scopes, String clientName, String grantType, String bu_zaid, String userRemoteIP) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public String generateOEmbedAccessToken(String authenticationToken, long zuid, String[] scopes, String clientname, String grantType) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public String updateCrossOrgRequest(String oAuthToken, String zaid, String requestSpec, int zoid, OAuthToken.ZIDType zidType, String operation, String remoteIP) throws IAMException;

	@IAMAPIAccessHandler.LoggableInvokerParam
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String orgToken, long zoid, long refzoid, OAuthToken.ZIDType refzidType, int refzid, String[] scopes, String clientName, String grantType, String bu_zaid, String userRemoteIP) throws IAMException;

    /**
     * Takes the scopes as one String, unlike the String arrays used elsewhere, and returns an
     * org.json JSONObject.
     */
    public JSONObject getScopeDescriptions(String scopes) throws IAMException;
}
