package com.adventnet.iam;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Optional hook to perform any external service specific actions while validating token
 */
public abstract class OAuthServiceHandler
{
	/**
	 * 
	 * @param serviceName - the service where zuid user resides
	 * @param userZUID - the current user zuid
	 * @param availableOrgs - the orgs possible for the user
	 */
	public JSONArray getAvailableOrgs(String serviceName, String userZUID, JSONArray availableOrgs) throws IAMException
	{
		// With no override this always throws, so any caller needs a subclass that overrides it.
		throw new IAMException("need to implement");
	}

	/**
	 * 
	 * @param handShakeId - the handshakeid
	 * @param isSuccess - whether the token is activated
	 * @param orgId - the selected org id
	 */
	public void handleTokenStatus(String handShakeId, boolean isSuccess, String orgId)
			throws IAMException
	{
	}

	/**
	 * This is a post process for scope list given to an app, using this method a service can map the provided scope list and modify it.
	 * 
	 * @param oAuthScopeList
	 *            - the scope list to modify
	 */
	public String[] handleCustomOAuthScope(String[] oAuthScopeList) throws IAMException
	{
		// By default the same array comes back unchanged.
		return oAuthScopeList;
	}

	/**
	 * Use userzuid and clientid to recognize an instance or app installation. Perform some action using the launchparameters given as the input
	 * 
	 * @param userZUID
	 *            - the user currently logging in
	 * @param clientId
	 *            - the app installed by or shared with user
	 * @param launchParams
	 *            - optional launch input
	 */
	public JSONObject getApplicationBasedContext(String userZUID, String clientId, String launchParams) throws IAMException
	{
		// Null here means no application context. Callers must handle a null result.
		return null;
	}

	/**
	 * Use this method to add any extra claims to the access token given to the consumer application. Could be based on the some app/user
	 * specific properties
	 * 
	 * @param clientId
	 *            to be used to identify the app
	 * @param userId
	 *            current user
	 * @param zid
	 *            zid
	 * @param appId
	 *            app id
	 * @param userInput - extra user input
	 * @param joInput - requested claims
	 * @return extra claims
	 */
	public JSONObject getExtraClaimsForAccessToken(String clientId, String userId, String zid, String appId, String userInput,
			JSONArray joInput)
	{
		// Null means no extra access token claims.
		return null;
	}
	
	/**
	 * Use this method to add any extra claims to the id token given to the consumer application. Could be based on the some app/user
	 * specific properties
	 * 
	 * @param userId
	 *            current user
	 * @param zid
	 *            zid
	 * @param appId
	 *            app id
	 * @param userInput - extra user input
	 * @param joInput - requested claims
	 * @param clientId
	 *            to be used to identify the app
	 * @return extra claims
	 */
	public JSONObject getExtraClaimsForIDToken(String userId, String zid, String appId, String userInput,
			JSONArray joInput, String clientId)
	{
		// Null means no extra ID token claims.
		return null;
	}
	
	/**
	 * 
	 * @param deviceId - the deviceId 
	 * @param userId - the userZUID 
	 * @param sessionIdentifier - some value to identify the user session 
	 * @return - true if the session is valid, else false 
	 * @throws IAMException
	 */
	public boolean isSessionValid(String deviceId, String userId, String sessionIdentifier) throws IAMException {
		// By default this throws rather than returning false, so a handler without an override
		// gives no answer either way.
		throw new IAMException("Need to implement"); 
	}
	
	/**
	 * 
	 * @param zid - the zid 
	 * @param http - the request
	 * @return true to skip setting the current org
	 */
	public boolean skipSettingCurrentOrgFromOAuth(String zid, HttpServletRequest http) {
		// By default the current org is always set from OAuth.
		return false;
	}
}
