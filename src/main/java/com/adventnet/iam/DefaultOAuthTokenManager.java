/*
 * Validates OAuth access tokens against a process-wide static cache and decides whether the
 * current request may use them. fetchTicket first calls getTicketObj, which reads the cache, drops
 * stale entries, rethrows cached errors and reruns isRequestAllowed. On a miss it calls
 * loadTicketObj (which throws Z101 in this class), runs the access checks, merges service scope
 * info and caches the result. Three shared maps keep tokens without their User, each user's token
 * keys, and Users by ZID; reads reattach the User, and clearCache and clearUserCache keep the maps
 * in step. It also checks URL scopes and picks a manager for signed custom OAuth headers.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DefaultOAuthTokenManager extends AbstractTokenManager {
	
	private static final Logger LOGGER = Logger.getLogger(DefaultOAuthTokenManager.class.getName());

	/**
	 * Token key to OAuthToken; valid tokens are stored with their User set to null, so one cached
	 * User in ZUID_USEROBJ serves all of that user's tokens.
	 */
	static final LRUCacheMap<String, OAuthToken> OAUTHTOKEN = new LRUCacheMap<String, OAuthToken>(5000, 500, 600000, TimeUnit.MILLISECONDS);
	/**
	 * User ZID to the token keys cached for that user, used by clearUserCache; the lists are
	 * synchronized lists, so removals in unloadZUIDMap need no map lock.
	 */
	static final LRUCacheMap<String, List<String>> ZUID_OAUTHTOKEN = new LRUCacheMap<String, List<String>>(5000, 500, 600000, TimeUnit.MILLISECONDS);
	/**
	 * User ZID to User, filled by loadTokenToCache or lazily by getUser.
	 */
	static final LRUCacheMap<String, User> ZUID_USEROBJ = new LRUCacheMap<String, User>(5000, 500, 600000, TimeUnit.MILLISECONDS);

	public DefaultOAuthTokenManager(String token) {
		super(token);
	}

	/**
	 * Returns null on a cache miss or a stale entry, which makes fetchTicket reload. An entry is
	 * stale when isCacheExpired rejects its validated time, or its expiry time (-1 meaning none)
	 * has passed. A cached entry carrying an OAuth exception is rethrown as IAMSecurityException.
	 * A client-portal user whose ZAID differs from clientPortalZaid gets JR105. Every hit reruns
	 * the IP and device checks.
	 */
	@Override
	public OAuthToken getTicketObj() throws IAMException {

		OAuthToken oauth = getOAuthObjFromCache();

		if (oauth == null) {
			return null;
		}

		LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[]{ticket, oauth});

		if(oauth != null) {
			boolean clearCache = false;
			if(isCacheExpired(oauth.getValidatedTime())) {
				LOGGER.log(Level.FINE, "Token cache expired validating from server {0}", oauth);
				clearCache = true;
			} else if (oauth.getExpiryTime() != -1 && oauth.getExpiryTime() < System.currentTimeMillis()) {
				clearCache = true;
			}

			// Removing the entry and its ZID index before returning null makes fetchTicket load
			// and cache a fresh token.
			if(clearCache) {
				clearCache(getCachableToken());
				return null;
			}
		
			if(oauth.getOAuthException() != null)
			{   
				throw new IAMSecurityException(oauth.getOAuthException(), getRequestURI(), getRemoteIp(), getHeader("Referer"));
			}
		}
		
		if(oauth.getUser() != null && oauth.getUser().isClientPortalUser() && !oauth.getUser().getZaid().equalsIgnoreCase(clientPortalZaid))
		{
			throw new IAMSecurityException(IAMException.IAMErrorCode.JR105.getDescription(), getRequestURI(), getRemoteIp(), getHeader("Referer"));
		}
		isRequestAllowed(oauth);		
		return oauth;
	}

	@Override
	public OAuthToken loadTicketObj() throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101);
	}	

	/**
	 * verify the allowed permissions of the oauthtoken
	 * @param ticketObj
	 * @throws IAMException
	 */
	@Override
	public void isRequestAllowed(VO ticketObj) throws IAMException { //No I18N
		// Null tokens and IAM2 invoker calls skip every check below.
		if(ticketObj == null || isInvokerIAM2Call) {
			return;
		}
		OAuthToken oauth = (OAuthToken) ticketObj;
		
		if(oauth.getClientAccessIp() != null && !OAuthTokenManager.isAllowedIpForClient(oauth.getClientAccessIp(), getRemoteIp()))
		{
			LOGGER.log(Level.INFO, "not in client access ip ");
			throw new IAMException(IAMException.IAMErrorCode.Z101,"IP_NOT_ALLOWED");
		}
		
		String reqToken = getMdmToken();
		ManagedDeviceDetails deviceDetails = null;
		// When both routing-policy flags are "true", each distinct request info (remote IP plus
		// the validated device's MDM token) is checked once through ConditionalAccessUtil and then
		// remembered on the token, so repeat requests from the same IP and device skip it.
		// Org-auth tokens, whitelisted clients and client categories without IP checks bypass this
		// entirely.
		if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue())) {
			AccountsConstants.OAuthClientCategory clientType = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauth.getClientType());
			if(clientType.isIPCheckRequired() && !oauth.isOrgAuth() && !oauth.isClientWhitelisted()) {
				deviceDetails = IAMUtil.validateAndGetDeviceDetails(reqToken, oauth.getDeviceDetails());
				String reqeustInfo = OAuthTokenManager.constructRequestInfo(getRemoteIp(), (deviceDetails != null) ? deviceDetails.getMdmToken() : null, null);

				if(!oauth.isAllowedRequest(reqeustInfo)) {
					// The call's result is not inspected; if it returns normally the request info
					// is recorded below.
					ConditionalAccessUtil.validateRequest(getTokenType(), oauth.getUser(), getRemoteIp(), null, deviceDetails);
				}
				
				oauth.addAllowedRequest(reqeustInfo);
				
				if(deviceDetails != null) { //Clearing users list in deviceDetails object as it is not necessary to store it in cache.
					deviceDetails.setDeviceUsers(null);
					oauth.setDeviceDetails(deviceDetails);					
				}
				
			}
		} else {
			// Legacy flow: vMode is not a local variable, so values assigned here outlive the
			// call. On the first check of a token (no stored mode) the user's verification mode is
			// computed and stored on the token; later calls reuse it.
			if (oauth.getvMode() == null) {
				AccountsConstants.OAuthClientCategory clientType = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauth.getClientType());
				if(clientType.isIPCheckRequired()) {
					if(!oauth.isOrgAuth()) {
						deviceDetails = IAMUtil.validateAndGetDeviceDetails(reqToken, oauth.getDeviceDetails());
						vMode = IAMUtil.getUserVerificationMode(oauth.getUser(), getRemoteIp(), deviceDetails);
						// IP or geo-location mismatch becomes IP_NOT_ALLOWED; any other mode
						// carrying an error code is thrown as that IAMException.
						if(vMode == AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == AccountsConstants.DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH) {
							throw new IAMSecurityException("IP_NOT_ALLOWED");
						} else if(vMode.getIAMErrorCode() != null) {
							throw new IAMException(vMode.getIAMErrorCode());
						}
						oauth.setvMode(vMode);
						// AUTHORIZEDDEVICE stores the device without its user list;
						// ORG_IP_AUTHORIZEDDEVICE does the same and falls through to also
						// whitelist the current IP; every other mode only whitelists the IP.
						switch(vMode) {
						case AUTHORIZEDDEVICE:
							deviceDetails.setDeviceUsers(null);
							oauth.setDeviceDetails(deviceDetails);
							break;
                        case ORG_IP_AUTHORIZEDDEVICE: //No break
                            deviceDetails.setDeviceUsers(null);
                            oauth.setDeviceDetails(deviceDetails);

						default:
							oauth.addAllowedIps(getRemoteIp());
							break;
						}

                        // The first evaluation ends here, so the checks below only run on later
                        // calls with the stored mode.
                        return;
					} else {
						// NO_RESTRICTION is not stored on the token here, so this branch is taken
						// again on the next call.
						vMode = AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
					}
				} else {
					vMode = AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
				}
			} else {
				vMode = oauth.getvMode();
			}
			// AUTHORIZEDDEVICE only requires that a device-bound token still sees a valid device;
			// ORG_IP_AUTHORIZEDDEVICE does that and falls through to the IP check; the two IP
			// modes go straight to it; any other mode passes.
			switch(vMode) {
			case AUTHORIZEDDEVICE:
				deviceDetails = IAMUtil.validateAndGetDeviceDetails(reqToken, oauth.getDeviceDetails());
				if(oauth.getDeviceDetails() != null && deviceDetails == null) {
					throw new IAMException(AccountsConstants.DeviceVerificationMode.UNAUTHORIZEDDEVICE.getIAMErrorCode());
				}
                return;
				
			case ORG_IP_AUTHORIZEDDEVICE: //No Break
				deviceDetails = IAMUtil.validateAndGetDeviceDetails(reqToken, oauth.getDeviceDetails());
				if(oauth.getDeviceDetails() != null && deviceDetails == null) {
					throw new IAMException(AccountsConstants.DeviceVerificationMode.UNAUTHORIZEDDEVICE.getIAMErrorCode());
				}
				
			case IP_ADDRESS:
			case ORG_IP_ADDRESS:
				break;
            default:
                return;
			}

			// An IP not yet whitelisted on the token makes the mode be recomputed for it; IP-based
			// modes add the IP, so the next request from it skips recomputation.
			if(!oauth.isAllowedIp(getRemoteIp())) {
				vMode = IAMUtil.getUserVerificationMode(oauth.getUser(), getRemoteIp(), deviceDetails);
				if(vMode == AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == AccountsConstants.DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH) {
					throw new IAMSecurityException("IP_NOT_ALLOWED");
				} else if(vMode.getIAMErrorCode() != null) {
					throw new IAMException(vMode.getIAMErrorCode());
				}
				oauth.setvMode(vMode);
				// Other accepted modes, such as AUTHORIZEDDEVICE, are stored without adding the
				// IP, so that IP is re-evaluated on every call.
				switch(vMode) {
				case ORG_IP_AUTHORIZEDDEVICE:
				case IP_ADDRESS:
				case ORG_IP_ADDRESS:
				case ORG_GEO_LOCATION:
					oauth.addAllowedIps(getRemoteIp());
                    return;
				}
			}
		}
	}

	/**
	 * Not supported by this manager; always throws.
	 * @throws IAMException
	 */
	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException { //No I18N
		throw new IAMException(IAMException.IAMErrorCode.Z101);
	}

	@Override
	public void isAPIAllowed(VO ticketObj) throws IAMException {
		// Proxy services skip scope checks; otherwise the URL's user or org scopes and operation,
		// held in this manager's fields, must be granted.
		if (!isProxyService()) {
			checkForAllowedScopes((OAuthToken) ticketObj, oAuthUserScope, oAuthOrgScope, ops);
		}
	}

	/**
	 * Returns the cached token, or loads, validates and caches it.
	 * @throws IAMException
	 */
	@Override
	public OAuthToken fetchTicket() throws IAMException {
        // A cache hit skips loading and caching, but getTicketObj has already rerun the access
        // checks.
        OAuthToken oauth = getTicketObj();
		if(oauth == null) {
			try {
				oauth = loadTicketObj();
				// Access checks run before caching, so a token rejected here is never cached.
				isRequestAllowed(oauth);
				if(!isProxyService() && !isInvokerIAM2Call) {
					OAuthTokenForService detailsForService = (OAuthTokenForService) loadServiceBasedInfo(oauth);
					 if(detailsForService != null) {
					     oauth.setOAuthScopeAndOrgInfo(detailsForService);	
					 }
				}
				if(oauth != null) {
					// The validated time is what isCacheExpired compares on later cache hits.
					oauth.setValidatedTime(System.currentTimeMillis());
					loadTokenToCache(getCachableToken(), oauth);
				}
				setTicketValidated(true);
			} catch (IAMException e) {
				// For OA107 a placeholder token is cached under ticket so the same string is
				// answered from the cache next time; a failure to cache is only logged and the
				// caller still gets INVALID_OAUTHTOKEN.
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.OA107) {
					try {
						OAuthToken token = new OAuthToken("INVALID_OAUTHTOKEN");
						token.setValidatedTime(System.currentTimeMillis());
						loadTokenToCache(ticket, token);	
					}catch(Exception e1) {
						LOGGER.log(Level.INFO, "Exception while loading invalid_oauthtoken to cache {0},{1}", new Object[]{e.getErrorDescription(), e1});
					}
					throw new IAMSecurityException("INVALID_OAUTHTOKEN", getRequestURI(), getRemoteIp(), getHeader("Referer"));
				}
				// Every other IAMException is rethrown with its description plus the request URI,
				// remote IP and Referer.
				throw new IAMSecurityException(e.getErrorDescription(), getRequestURI(), getRemoteIp(), getHeader("Referer"));
			}
		}
			
		// Runs for both cached and freshly loaded tokens before the token is published through
		// AccountsUtil.
		handleCustomHeaderAction(oauth);
		AccountsUtil.setCurrentOAuthToken(oauth);
		return oauth;
	}


	@Override
	public void auditRelatedInfo(VO oauthObj) {
	}


	public static void clearUserCache(String zid) {
		if(ZUID_OAUTHTOKEN.containsKey(zid)) {
			List<String> list = ZUID_OAUTHTOKEN.get(zid);
			// Iterates a copy because clearCache removes each token from this same list through
			// unloadZUIDMap, which would break iteration over the live list.
			for(String token : new ArrayList<String>(list)) {
				clearCache(token);
			}
		}
	}


	/**
	 * Entries without an exception are returned as clones with the User attached from
	 * ZUID_USEROBJ, loading it through getUser on a miss; entries with an exception are returned
	 * as cached.
	 */
	private OAuthToken getOAuthObjFromCache() {
		OAuthToken oauth = OAUTHTOKEN.get(getCachableToken());
		if(oauth != null && (oauth.getOAuthException() == null)) {
			OAuthToken clonedOAuth = oauth.clone();
			clonedOAuth.setUser(getUser(oauth.getUserZID(), clientPortalZaid));
			return clonedOAuth;
		} else {
			return oauth;
		}
	}

	private void loadTokenToCache(String oAuthToken, OAuthToken oauth) {
		// Locking the interned token string serializes concurrent loads of the same token. Entries
		// with an exception are stored as is and not indexed by ZID; otherwise the key is added
		// once to the user's ZID list and, when a User is present, it is stored separately while
		// the cache holds a user-less clone.
		synchronized(oAuthToken.intern()) {
			try {
				if(oauth.getOAuthException() != null) {
					OAUTHTOKEN.put(oAuthToken, oauth);
				} else {
					if(oauth.getUserZID() != null) {
						synchronized(oauth.getUserZID().intern()) {
							List<String> zidtokens = ZUID_OAUTHTOKEN.get(oauth.getUserZID());
							if(zidtokens == null) {
								zidtokens = Collections.synchronizedList(new ArrayList<String>());
							}
							if(!zidtokens.contains(oAuthToken)) {
								zidtokens.add(oAuthToken);
								ZUID_OAUTHTOKEN.put(oauth.getUserZID(), zidtokens);
							}
						}
					}

					if(oauth.getUser() != null) {
						OAuthToken clonedOAuthToken = oauth.clone();
						clonedOAuthToken.setUser(null);
						OAUTHTOKEN.put(oAuthToken, clonedOAuthToken);
						saveUserToZid(oauth.getUserZID(), oauth.getUser());
					} else OAUTHTOKEN.put(oAuthToken, oauth);
				}
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding oauth token to server static cache", e);
			}
		}
	}

	/**
	 * Double-checked under the interned ZID lock: the first User stored for a ZID is kept and
	 * later calls do not replace it.
	 */
	protected static void saveUserToZid(String zuid, User u) {
		if(!ZUID_USEROBJ.containsKey(zuid)) {
			synchronized(zuid.intern()) {
				if(!ZUID_USEROBJ.containsKey(zuid)) {
					ZUID_USEROBJ.put(zuid, u);
				}
			}
		}
	}

	/**
	 * On a miss the User is fetched from the user API for clientPortalZaid under the interned ZID
	 * lock, so concurrent misses load once; saveUserToZid re-locks the same string, which Java's
	 * reentrant monitors allow. On IAMException the error is logged and null is returned.
	 */
	protected static User getUser(String zuid, String clientPortalZaid) {
		User u;
		if((u = ZUID_USEROBJ.get(zuid)) == null) {
			synchronized(zuid.intern()) {
				if((u = ZUID_USEROBJ.get(zuid)) == null) {
					try {
						u = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid).getUserFromZUID(zuid);
						saveUserToZid(zuid, u);
					} catch (IAMException e) {
						LOGGER.log(Level.SEVERE, "Exception while getting user object", e);
					}
				}
			}
		}

		return u;
	}


	/**
	 * Removes the token entry, its key from the owner's ZID list and the AuthHeaderManager org
	 * caches for the token; ZUID_USEROBJ is left as is, and exceptions are only logged.
	 */
	public static void clearCache(String oAuthToken) {
		synchronized(oAuthToken.intern()) {
			if(oAuthToken != null) {
				try {
					OAuthToken token = null;
					if((token = OAUTHTOKEN.get(oAuthToken)) != null)
						unloadZUIDMap(token.getUserZID(), oAuthToken);
					OAUTHTOKEN.remove(oAuthToken);
					AuthHeaderManager.clearOrgDataTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
					AuthHeaderManager.clearServiceOrgTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
					IAMUtil.setCurrentUserInTicketCache(false);
				} catch(Exception e) {
					LOGGER.log(Level.INFO, "Exception while clearing the token static cache", e);
				}
			}
		}
	}

	/**
	 * Removes only this key; the user's list stays in the map even when it becomes empty.
	 */
	private static void unloadZUIDMap(String zid, String ticketid) {
		List<String> tokens = null;
		if(zid != null && (tokens = ZUID_OAUTHTOKEN.get(zid)) != null) {
			try {
				tokens.remove(ticketid);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cant unload zid map for zuid"+zid,e);
			}
		}
	}
	
	
	/**
	 * The token's org-auth flag selects the org or user scope list; the check passes when any
	 * listed scope, lowercased, is among the token's scope names and allows ops. Example:
	 * "Reports.READ" matches only if "reports.read" is present. A null list leaves hasScope false,
	 * so the call fails with INVALID_OAUTHSCOPE.
	 */
	public static void checkForAllowedScopes(OAuthToken oauth, List<String> oAuthUserScopeList, List<String> oAuthOrgScopeList, OAuthTokenManager.OAuthScopeOperation ops) {
		if(oauth == null) {
			throw new IAMSecurityException("INVALID_OAUTHSCOPE");
		}

        boolean multiScope = false;

        boolean hasScope = false;

		if(oauth.isOrgAuth() && oAuthOrgScopeList != null) {

            if(oAuthOrgScopeList.size() > 1){
                multiScope = true;
            }

			for(String scope : oAuthOrgScopeList) {
				if(oauth.getScopeNames().contains(scope.toLowerCase()) && oauth.isOperationAllowed(scope, ops)) {
                    hasScope = true;
                    break;
				}
			}
		} else if(!oauth.isOrgAuth() && oAuthUserScopeList != null) {

            if(oAuthUserScopeList.size() > 1){
                multiScope = true;
            }
            for(String scope : oAuthUserScopeList) {
                if(oauth.getScopeNames().contains(scope.toLowerCase()) && oauth.isOperationAllowed(scope, ops)) {
                    hasScope = true;
                    break;
                }
            }
		}

        // A URL listing more than one scope is rejected unless isMultiScopedAPIEnabled, even when
        // one of its scopes matched.
        if(multiScope && !isMultiScopedAPIEnabled){
            LOGGER.log(Level.SEVERE, "Multiple scopes support for single API is deprecated. Throwing exception for the same. " +
                    "Token details zid: {0}, clientZid {1}", new Object[]{oauth.getUserZID(), oauth.getClientZID()});
            throw new IAMSecurityException("INVALID_OAUTHSCOPE");
        }

        if(!hasScope) {
            throw new IAMSecurityException("INVALID_OAUTHSCOPE");
        }
	}
	
	/**
	 * oauth header information when used for service call from one service to another
	 */
	public static enum CustomOAuthAPIType {
		/**
		 * Each constant pairs the value matched by getCustomOAuthAPIType with the request header
		 * that carries the signed data.
		 */
		CUSTOM("custom", "X-SOURCE-SCOPE"),
		CHILD_SERVICE("child", "X-PARENT-SCOPE"),
		CHILD_API_KEY_SERVICE("child_api_key","X-PARENT-API-SCOPE", true)
		;

		private String domEleValue;
		private String headerName;

		/**
		 * Only CHILD_API_KEY_SERVICE sets this, through the three-argument constructor.
		 */
		private boolean isAPIKeyRequest = false;
		
		private CustomOAuthAPIType(String domEleValue, String headerName) {
			this.domEleValue = domEleValue;
			this.headerName = headerName;
		}
		
		private CustomOAuthAPIType(String domEleValue, String headerName,boolean isAPIKeyRequest) {
			this(domEleValue,headerName);
			this.isAPIKeyRequest = isAPIKeyRequest;
		}
		
		/**
		 * Matching ignores case; null or unknown values fall back to CUSTOM.
		 */
		public static CustomOAuthAPIType getCustomOAuthAPIType(String domEleValue) {
			if(domEleValue != null) {
				for(CustomOAuthAPIType t : CustomOAuthAPIType.values()) {
					if(t.domEleValue.equalsIgnoreCase(domEleValue)) {
						return t;
					}
				}

			}

			return CUSTOM;
		}

		public String getHeaderName() {
			return headerName;
		}
		
		public boolean isAPIKeyRequest() {
			return isAPIKeyRequest;
		}
	}

	/**
	 * Returns a specialized manager when the URL rule names a custom type, its header is present,
	 * the rule lists allowed services and the signature verifies; otherwise null. The request must
	 * be a SecurityRequestWrapper, and a failed signature throws ISC_INVALID_SIGNATURE.
	 */
	public static AbstractTokenManager checkAndGetCustomOAuthData(HttpServletRequest request, AccountsURLRule actUrlRule,String token,boolean isApiKeyAuth) {
		String customHeader = null;
		String customToken = null;

		CustomOAuthAPIType customAPIType = actUrlRule.getCustomOAuthType();
		if(customAPIType != null) {
			customHeader = request.getHeader(customAPIType.getHeaderName());

			if(customHeader != null && actUrlRule.getallowedCustomOAuthServices() != null) {
				customToken = SecurityUtil.verifySignatureAndGetData(customHeader, actUrlRule.getAllowedCustomOAuthServicesList(), (SecurityRequestWrapper) request);
				if(customToken == null) {
					throw new IAMSecurityException("ISC_INVALID_SIGNATURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
				}
				// CHILD_API_KEY_SERVICE applies only to API-key auth and CUSTOM only when custom
				// OAuth services are enabled; otherwise the code falls out to return null.
				switch(customAPIType) {

					case CHILD_API_KEY_SERVICE:
						if(isApiKeyAuth) {
							return new ParentChildApiKeyManager(token,customToken);
						}
						break;
					case CHILD_SERVICE:
					    return new ParentChildOAuthTokenManager(token, customToken);
					case CUSTOM:
						if(CustomOAuthTokenManager.getIsCustomOAuthService()) {
							return new CustomOAuthTokenManager(token, customToken);
						}
				}
			}
		}
		return null;
	}

	
	@Override
	public IAMUtil.TokenType getTokenType() {
		return IAMUtil.TokenType.OAUTHTOKEN;
	}

	@Override
	public String getCacheableExtension() {	//No I18N
		return new String();	//No I18N
	}

	@Override
	public String getAuditableTicket() {
		return ticket;
	}
}
