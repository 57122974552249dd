/*
 * Keeps the auth headers that a request carries in one cookie, whose value is their tokens joined
 * by a hyphen. It also keeps short-lived static caches of app account, org and service-org data
 * looked up per token. A manager is built by the initFrom methods, either from a cookie or from an
 * Authorization header or ticket parameter. Add and remove calls change its list and raise a
 * one-way modified flag, and setCookie writes the joined tokens back unless the manager came from
 * an API request. The static getters share one key scheme, token plus token type name, check their
 * cache before calling the IAM proxy, and store only non-null results.
 */
package com.zoho.accounts;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.resource.AuthHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An instance holds one request's headers and cookie settings, while the static members hold
 * lookup caches shared by every instance.
 */
public class AuthHeaderManager
{

    /**
     * These cap and eviction batch sizes are passed to every cache built below.
     */
    static final int MAX_ENTRIES         = 1000;
    static final int INITIAL_ENTRIES     = 1000;
    static final int EVICTION_BATCH_SIZE = 100;
    /**
     * 600 * 1000 gives 600000 milliseconds, the validity passed to each cache below.
     */
    public static final int  TICKET_CACHE_VALIDITY = 600 * 1000; //10 minutes
    
    /**
     * This is a two-level cache. The outer key is the token string followed by the token type's
     * name, so token "t1" with a type named ABC gives "t1ABC". The inner map is keyed by app
     * account type.
     */
    static final LRUCacheMap<String, Map<Integer, Credential>> CREDENTIALS       = new LRUCacheMap<String, Map<Integer, Credential>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    /**
     * Same key scheme as the credential cache, with the inner map keyed by service org type and
     * holding the full array that getServiceOrgs loaded.
     */
    static final LRUCacheMap<String, Map<Integer, ServiceOrg[]>> SERVICEORGS        = new LRUCacheMap<String, Map<Integer, ServiceOrg[]>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    /**
     * The org, org policy and portal member caches hold one value per token key, with no inner map
     * by type.
     */
    static final LRUCacheMap<String, Org>                      ORGS                = new LRUCacheMap<String, Org>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    static final LRUCacheMap<String, OrgPolicy>                ORGPOLICIES         = new LRUCacheMap<String, OrgPolicy>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    static final LRUCacheMap<String, AccountMember[]>           PORTALAPPACCOUNTS  = new LRUCacheMap<String, AccountMember[]>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    /**
     * The inner lists grow as getServiceOrgMember appends each member it fetches.
     */
    static final LRUCacheMap<String, Map<Integer, List<ServiceOrgMember>>> SERVICEORGMEMBERS = new LRUCacheMap<String, Map<Integer, List<ServiceOrgMember>>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS); //No I18N
    /**
     * Joins tokens in toString and splits the cookie value in initFromCookie, so a token must not
     * contain it.
     */
    public static final String AUTH_HEADER_SEPARATOR = "-"; //No I18N
    
    /**
     * Null after removeAllAuthHeaders. addAuthHeader recreates the list, and the readers treat
     * null as empty.
     */
    public List<AuthHeader> authHeaders = null;
    /**
     * Read through isCookieModified. setCookieModified can set it but never clear it.
     */
    public boolean setCookie = false;
    
    /**
     * Null means getCookieName falls back to the configured IAM cookie name.
     */
    private String cookieName = null;
    private String cookieDomain = null;
    /**
     * When true, setCookie writes nothing to the response.
     */
    private boolean isAPIRequest = false;
    
    private static final Logger LOGGER = Logger.getLogger( AuthHeaderManager.class.getName()); 
    
    public AuthHeaderManager()
    {
        authHeaders = new ArrayList<>();
    }
    
    // Headers are matched by ZAID.
    public AuthHeader getAuthHeader(String zaid)
    {
        if(authHeaders == null)
        {
            return null;
        }
        
        // Without a ZAID, the only header present is returned.
        if(zaid == null && authHeaders.size() == 1)
        {
            return authHeaders.get(0);
        }
        
        // With a null zaid and zero or several headers, nothing matches because equals(null) is
        // false, so the method returns null.
        for (AuthHeader authHeader : authHeaders)
        {
            if((authHeader.getZaid() != null) && authHeader.getZaid().equals(zaid))
            {
                return authHeader;
            }
        }
        return null;
    }
    
    public void addAuthHeader(AuthHeader header)
    {
        if(this.authHeaders == null)
        {
            this.authHeaders = new ArrayList<>();
        }
        
        // Replace any existing header with the same ZAID.
        if(header.getZaid() != null)
        {
            // The old header is removed with clearFromDB true, so its token is also cleared on the
            // server and from the credential cache.
            removeAuthHeaderByZaid(header.getZaid());
        }
        
        // Setting flag once cookie has been modified.
        setCookieModified(true);
        // A header with a null zaid is appended without replacing anything, so several such
        // headers can sit in the list.
        authHeaders.add(header);
    }
    
    public AuthHeader getAuthHeaderByZuid(String zuid)
    {
        if(authHeaders == null)
        {
            return null;
        }
        // Returns the first header whose zuid equals the argument.
        for (AuthHeader authHeader : authHeaders)
        {
            if(authHeader.getZuid().equals(zuid))
            {
                return authHeader;
            }
        }
        return null;
    }
    
    public void removeAllAuthHeaders()
    {
        removeAllAuthHeaders(true);
    }
    
    /**
     * Clears each token, and also on the server when deleteFromDB is true. It then drops the list
     * to null and marks the cookie modified, so a later setCookie writes an empty value.
     */
    public void removeAllAuthHeaders(boolean deleteFromDB)
    {
        if(this.authHeaders != null)
        {
        	for (AuthHeader authHeader : authHeaders)
            {
                clearAuthToken(authHeader, deleteFromDB);
            }
        }
        this.authHeaders = null;
        setCookieModified(true);
    }
    
    public static void clearAuthToken(AuthHeader authHeader)
    {
        clearAuthToken(authHeader, true);
    }
    
    public static void clearAuthToken(AuthHeader authHeader, boolean deleteFromDB)
    {
        if(authHeader != null)
        {
            String authtoken = authHeader.getAuthtoken();
            // Token-pair headers are deleted as tickets. Other headers are cleared only when zaid,
            // zuid and token are all valid. Failures are logged and not rethrown, so the cache
            // cleanup below still runs.
            if(deleteFromDB)
            {
                if(authHeader instanceof TokenPairManager.TokenPairAuthHeader)
                {
                    try
                    {
                        IAMProxy._getIAMInstance().getAuthAPI().deleteTicket(authHeader.getAuthtoken());
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "@@@@TOKENPAIRAUTH: Exception while clearing token pairs ", e); //No I18N
                    }
                }
                else
                {
                    if(IAMUtil.isValid(authHeader.getZaid()) && IAMUtil.isValid(authHeader.getZuid()) && IAMUtil.isValid(authtoken))
                    {
                        try
                        {
                            IAMProxy._getIAMInstance().getAuthAPI().clearAuthtoken(authHeader.getZaid(), authHeader.getZuid(), authtoken);
                        }
                        catch (IAMException e)
                        {
                            LOGGER.log(Level.INFO, "@@@@: Exception while clearing auth token ", e); //No I18N
                        }
                    }
                }
            }
            // The cache entries for the token are dropped even when deleteFromDB is false.
            clearAuthTokenFromCache(authtoken);
        }
    }
    
    public AuthHeader removeAuthHeaderByZaid(String zaid)
    {
        return removeAuthHeaderByZaid(zaid, true);
    }
        
    /**
     * Marks the cookie modified only when a header matches. The loop returns right after removing,
     * so iteration never continues over the changed list.
     */
    public AuthHeader removeAuthHeaderByZaid(String zaid, boolean clearFromDB)
    {
        if(authHeaders == null)
        {
            return null;
        }
        
        for (AuthHeader authHeader : authHeaders)
        {
            if((authHeader.getZaid() != null) && authHeader.getZaid().equals(zaid))
            {
                setCookieModified(true);
                if(clearFromDB)
                {
                    clearAuthToken(authHeader);
                }

                authHeaders.remove(authHeader);
                return authHeader;
            }
        }
        return null;
    }
    
    public AuthHeader removeAuthHeaderByZuid(String zuid)
    {
        if(authHeaders == null)
        {
            return null;
        }
        
        for (AuthHeader authHeader : authHeaders)
        {
            // The token is cleared with deleteFromDB true; this overload has no flag to keep it on
            // the server.
            if(authHeader.getZuid().equals(zuid))
            {
                clearAuthToken(authHeader);
                
                authHeaders.remove(authHeader);
                return authHeader;
            }
        }
        return null;
    }
    
    public AuthHeader removeAuthHeaderByAuthToken(String authToken)
    {
        if(authHeaders == null)
        {
            return null;
        }
        
        for (AuthHeader authHeader : authHeaders)
        {
            // As with removal by zuid, the token is cleared on the server before the header leaves
            // the list.
            if(authHeader.getAuthtoken().equals(authToken))
            {
                clearAuthToken(authHeader);
                
                authHeaders.remove(authHeader);
                return authHeader;
            }
        }
        return null;
    }
    
    public static AuthHeader getAuthHeaderFromCookie(HttpServletRequest request)
    {
        // Delegates to TokenPairManager, passing a null cookie name and false.
        AuthHeader manager = TokenPairManager.initAuthHeaderFromCookieWithConfCheck(request, null, false);
        return manager;
    }
        
    /**
     * Treats the whole cookie value as one token, without splitting on the separator. A missing
     * cookie or an empty value gives null.
     */
    public static AuthHeader initAuthHeaderFromCookie(HttpServletRequest request, String cookieName)
    {
        AuthHeaderManager manager = new AuthHeaderManager();
        if(cookieName == null)
        {
            // A fresh manager has no cookie name set, so this yields the configured IAM cookie
            // name.
            cookieName = manager.getCookieName();
        }
        Cookie cookie = AccountsUtil.getCookie(request, cookieName);
        if(cookie != null)
        {
            String cookieToken = cookie.getValue();
            if(cookieToken.isEmpty() == false)
            {
                AuthHeader authHeader = AuthHeader.getInstance(cookieToken, request.getServerName());
                return authHeader;
            }
        }
        return null;
    }
    
    /**
     * For a non-client user, the first segment is returned. For a client user, the first segment
     * whose zaid equals the given one, ignoring case, is returned, and a null or empty zaid gives
     * null. For example, cookie "t1-t2" where t2 carries the requested zaid returns t2's header.
     */
    public static AuthHeader initFromCookie(HttpServletRequest request, String cookieName, boolean isClientUser, String zaid)
    {
        if(cookieName == null)
        {
            AuthHeaderManager manager = new AuthHeaderManager();
            cookieName = manager.getCookieName();
        }
        Cookie cookie = AccountsUtil.getCookie(request, cookieName);
        if(cookie != null)
        {
            String cookieToken = cookie.getValue();
            if(cookieToken.isEmpty() == false)
            {
                String authHeaders[] = cookieToken.split(AUTH_HEADER_SEPARATOR);
                for(String authHeaderStr : authHeaders)
                {
                    AuthHeader authHeader = AuthHeader.getInstance(authHeaderStr, request.getServerName());
                    if(!isClientUser)
                    {
                        return authHeader;
                    }
                    if(zaid != null && (!zaid.isEmpty())) 
                    {
                        if(authHeader.getZaid().equalsIgnoreCase(zaid))
                        {
                            return authHeader;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Parses every segment through addAuthHeader, so the cookie is marked modified whenever at
     * least one segment is present. A later segment with the same zaid replaces an earlier one and
     * clears the earlier token on the server.
     */
    public static AuthHeaderManager initFromCookie(HttpServletRequest request, String cookieName)
    {
        AuthHeaderManager manager = new AuthHeaderManager();
        if(cookieName != null)
        {
            // Stored so that setCookie later rewrites the same cookie name.
            manager.setCookieName(cookieName);
        }
        else
        {
            cookieName = manager.getCookieName();
        }
        Cookie cookie = AccountsUtil.getCookie(request, cookieName);
        if(cookie != null)
        {
        	// Recorded so that setCookie can write back with this domain.
        	manager.setCookieDomain(cookie.getDomain());
            String cookieToken = cookie.getValue();
            if(cookieToken.isEmpty() == false)
            {
                String authHeaders[] = cookieToken.split(AUTH_HEADER_SEPARATOR);
                for(String authHeaderStr : authHeaders)
                {
                    AuthHeader authHeader = AuthHeader.getInstance(authHeaderStr, request.getServerName());
                    manager.addAuthHeader(authHeader);
                }
            }
        }
        return manager;
    }
    
    public static AuthHeader initFromAuthorizationHeaderForAPI(HttpServletRequest request)
    {
        // The standard header wins; Z-Authorization is read only when Authorization is missing or
        // empty.
        String authHeaderStr = request.getHeader("Authorization"); //No I18N
        if(authHeaderStr == null || authHeaderStr.isEmpty())
        {
            authHeaderStr = request.getHeader("Z-Authorization"); //No I18N
        }
        // A value carrying the auth header prefix is parsed as a full header. A bare value goes
        // through getInstance with the server name.
        AuthHeader header = AuthHeader.isStartsWithAuthHeaderPrefix(authHeaderStr) ? new AuthHeader(authHeaderStr) : AuthHeader.getInstance(authHeaderStr, request.getServerName());
        return header;
    }
    
    public static AuthHeader initFromAuthorizationHeader(HttpServletRequest request, String header)
    {
        String authHeaderStr = request.getHeader(header);
        if(authHeaderStr != null)
        {
            // Same parsing as the API variant, but only for the named header, and a missing header
            // gives null.
            return AuthHeader.isStartsWithAuthHeaderPrefix(authHeaderStr) ? new AuthHeader(authHeaderStr) : AuthHeader.getInstance(authHeaderStr, request.getServerName());
        }
        return null;
    }
    
    public static AuthHeaderManager initFromAuthorizationHeader(HttpServletRequest request)
    {
        // The resulting manager is marked as an API request, so setCookie leaves the response
        // untouched.
        AuthHeader header = initAPITicketAuthHeader(request);
        if(header != null)
        {
            AuthHeaderManager manager = new AuthHeaderManager();
            manager.addAuthHeader(header);
            manager.setAPIRequest(true);
            return manager;
        }
        return null;
    }

    /**
     * Tries the Authorization headers first, then the ticket parameter with the API ticket domain.
     * A ticket-scheme header whose token is a token-pair API token is finally swapped for a
     * TokenPairAuthHeader.
     */
    public static AuthHeader initAPITicketAuthHeader(HttpServletRequest request)
    {
        AuthHeader header = initFromAuthorizationHeaderForAPI(request);
        if(header == null) 
        {
            String ticket = request.getParameter("ticket");  //No I18N
            if(ticket != null && ticket.isEmpty() == false)
            {
                header = AuthHeader.getInstance(ticket, IAMProxy.getAPITicketDomain());
            }
        }
        if(header != null && (header.getScheme() == AuthHeader.Scheme.ticket))
        {
            if(AccountsUtil.isTokenPairAPI(header.getAuthtoken()))
            {
                header = TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(header.getAuthtoken(), request.getServerName(), false);
            }
        }
        return header;           
    }
    
    public static void clearAuthTokenFromCache(String authToken)
    {
    	if(authToken != null && CREDENTIALS != null)
    	{
    		// The type the token was cached under is not known here, so the key is removed for
    		// every token type.
    		for(IAMUtil.TokenType type : IAMUtil.TokenType.values())
    		{
    			CREDENTIALS.remove(authToken + type.name());
    		}
    	}
    }
 
    public void setCookie(HttpServletRequest request, HttpServletResponse response)
    {
        // Uses remember -1 and secure true.
        setCookie(request, response, -1, true);
    }   
    
    public void setCookie(HttpServletRequest request, HttpServletResponse response, int remember, boolean isSecure)
    {
        if(isAPIRequest())
        {
            return;
        }
    
        // The value comes from toString, so an emptied manager writes an empty cookie value.
        AccountsUtil.addCookie(response, getCookieDomain(), getCookieName(), this.toString(), remember, isSecure);
    }
    
    @Override
    public String toString()
    {
        // For example, headers with tokens a1 and b2 give "a1-b2". No headers, or a null list,
        // give an empty string.
        StringBuilder str = new StringBuilder();
        if(authHeaders != null)
        {
            for (AuthHeader authHeader : authHeaders)
            {
                if(str.length() != 0)
                {
                    str.append(AUTH_HEADER_SEPARATOR);
                }
                str.append(authHeader.getAuthtoken());
            }
        }
        return str.toString();
    }

    public List<AuthHeader> getAuthHeaders()
    {
        return authHeaders;
    }
    
    public boolean isCookieModified()
    {
        return this.setCookie;
    }
    
    public void setCookieModified(boolean b)
    {
        // For example, passing true and then false leaves the flag true.
        this.setCookie = this.setCookie || b;
    }

    public boolean containsAuthHeader(AccountsProto.Account acount)
    {
        // With an account, the check matches by that account's zaid. Without one, it reports
        // whether any header is present.
        if(acount != null)
        {
            return getAuthHeader(acount.getZaid()) != null;
        }
        else
        {
            return (authHeaders != null && authHeaders.size() > 0);
        }
    }

    public boolean isAPIRequest()
    {
        return isAPIRequest;
    }

    public void setAPIRequest(boolean b)
    {
        this.isAPIRequest = b;
    }
    
    public String getCookieName()
    {
        return this.cookieName == null ? (String)AccountsConfiguration.IAM_COOKIE_NAME.getValue() : this.cookieName;
    }
    
    public void setCookieName(String cookieName)
    {
        this.cookieName = cookieName;
    }
    
    public static String getIAMCookieName()
    {
        return (String)AccountsConfiguration.IAM_COOKIE_NAME.getValue();
    }
    
    public String getCookieDomain()
    {
        return cookieDomain;
    }
    
    public void setCookieDomain(String cookieDomain)
    {
        this.cookieDomain = cookieDomain;
    }
    
    public static boolean isTemporaryTokenURI(HttpServletRequest request)
    {
    	// A missing parameter gives false, because equalsIgnoreCase(null) returns false.
    	return "true".equalsIgnoreCase(request.getParameter("oauthorize")); //No I18N
    }
    
    public static Credential getAppAccountDetails(int type, String tokenStr, IAMUtil.TokenType tokenType, long userZuid)
    {
        // A null token or a userZuid of -1 skips both cache and lookup and returns null.
        if(tokenStr != null && userZuid != -1L)
		{
	    	String cacheID = tokenStr+tokenType.name();
	    	Map<Integer, Credential> appAccountMap = CREDENTIALS.get(cacheID);
	        Credential credential;
	    	// Only a credential already cached for this exact app account type counts as a hit.
	    	if(appAccountMap != null)
	    	{
	    		credential = appAccountMap.get(type);
	    		if(credential != null)
				{
	    			return credential;
				}
			}
	        try
	        {
                List<AppAccount> apm = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccounts(type, userZuid);
                // A null list returns null without caching, so the next call tries the lookup
                // again.
                if(apm == null)
			    {
			        return null;
			    }
                int environment = IAMFilterConfigurations.getEnvironment();
			    // The default account is looked up for the current environment, and -1 means there
			    // is none, which is stored as a null default id.
			    long defZaaid = IAMProxy._getIAMInstance().getAppAccountVOAPI().getDefaultZaaid(type, userZuid, environment);
			    credential = new Credential();    	    
                credential.setAuthHeader(AccountsUtil.getCurrentAuthHeader());
                credential.updateAppAccountDetails(apm.toArray(new AppAccount[apm.size()]), defZaaid != -1 ? String.valueOf(defZaaid) : null);
                // The inner map is created on the first miss for this key, and the put below
                // overwrites any credential held for this type.
                if(appAccountMap == null)
                {
                    CREDENTIALS.put(cacheID, new ConcurrentHashMap<Integer, Credential>());
                }
                CREDENTIALS.get(cacheID).put(type, credential);
    	        return credential;
	        }
	        catch (IAMException e)
	        {
                // Lookup failures are logged and give null, with nothing cached.
                LOGGER.log(Level.WARNING, "Exception while loading appaccounts", e);
	        }
		}
    	return null;
    }
    
    public static Credential getAppAccountDetails(int type, String tokenStr, IAMUtil.TokenType tokenType, long userZuid, String zaaid)
    {
        // Also requires a zaaid, since only that one account is loaded.
        if(tokenStr != null && userZuid != -1 && zaaid != null)
        {
	    	String cacheID = tokenStr + tokenType.name();
            
	    	// This overload shares its cache with the one above, so a credential cached for this
	    	// type is returned only when it is this one enabled account, as built below.
	    	Map<Integer, Credential> appAccountMap = CREDENTIALS.get(cacheID);
	        Credential credential;
	    	if(appAccountMap != null)
	    	{
	    		credential = appAccountMap.get(type);
	    		if(credential != null && zaaid.equals(credential.getDefaultAppAccountID()) && credential.getAppAccounts().length == 1 && credential.getAppAccounts()[0].isEnabled())
	    		{
	    			return credential;
	    		}
	    	}
            
            try
            {
                
                // IAMUtil.getLong converts the zaaid string for the single-account lookup.
                AppAccount apm = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(type, IAMUtil.getLong(zaaid), userZuid);
                if(apm == null)
                {
                    return null;
                }
                
                if(!apm.isEnabled())
                {
                    // This exception is caught by the handler below, so a disabled account ends as
                    // a logged warning and a null result.
                    throw new IAMException(IAMException.IAMErrorCode.AA111);
                }

                credential = new Credential();    	    
                credential.setAuthHeader(AccountsUtil.getCurrentAuthHeader());
                credential.updateAppAccountDetails(new AppAccount[] {apm}, zaaid);
                if(appAccountMap == null)
                {
                    CREDENTIALS.put(cacheID, new ConcurrentHashMap<Integer, Credential>());
                }
                // A credential already cached for the type (all accounts, or another one) is kept.
                CREDENTIALS.get(cacheID).putIfAbsent(type, credential);
                
                // The fresh credential is returned even when putIfAbsent kept an older one in the
                // cache.
                return credential;
            }
            catch (IAMException e)
            {
                LOGGER.log(Level.WARNING, "Exception while loading appaccounts", e);
            }
        }
        return null;
    }
    
    /**
     * Clears the credential, org, org policy and portal member entries under the key. Service-org
     * entries are cleared by clearServiceOrgTicketCache.
     */
    public static void clearOrgDataTicketCache(String tokenStr, IAMUtil.TokenType tokenType)
    {
        String cacheID = tokenStr + tokenType.name();
        CREDENTIALS.remove(cacheID);
        ORGS.remove(cacheID);
        ORGPOLICIES.remove(cacheID);
        PORTALAPPACCOUNTS.remove(cacheID);
    }
    
    public static void clearServiceOrgTicketCache(String tokenStr, IAMUtil.TokenType tokenType)
    {
        String cacheID = tokenStr + tokenType.name();
        SERVICEORGS.remove(cacheID);
        SERVICEORGMEMBERS.remove(cacheID);
    }
    
    public static ServiceOrg[] getServiceOrgs(String tokenStr, IAMUtil.TokenType tokenType, long userZuid, int seviceOrgType) throws IAMException
    {
        // A null token, or -1 for the type or userZuid, returns null. Lookup exceptions propagate
        // to the caller.
        if(tokenStr != null && seviceOrgType != -1 && userZuid != -1L)
        {
            String cacheID = tokenStr + tokenType.name();
            Map<Integer, ServiceOrg[]> serviceOrgMap = SERVICEORGS.get(cacheID);
            ServiceOrg[] sorgs;
            if(serviceOrgMap != null)
            {
                sorgs = serviceOrgMap.get(seviceOrgType);
                if(sorgs != null)
                {
                    return sorgs;
                }
            }
            
            List<ServiceOrg> serviceOrgs = IAMProxy._getIAMInstance().getServiceOrgAPI(IAMUtil.getCurrentClientPortal()).getServiceOrgs(seviceOrgType, userZuid);
            // A null list is returned as null and not cached. Otherwise the array is cached for
            // its type, and later calls for that type return it while the entry stays.
            if(serviceOrgs != null)
            {
                ServiceOrg[] orgArr = serviceOrgs.toArray(new ServiceOrg[serviceOrgs.size()]);
                if(serviceOrgMap == null)
                {
                    SERVICEORGS.put(cacheID, new ConcurrentHashMap<Integer, ServiceOrg[]>());
                }
                SERVICEORGS.get(cacheID).put(seviceOrgType, orgArr);
                return orgArr;
            }
        }
        return null;
    }
    
    public static ServiceOrg getServiceOrg(String tokenStr, IAMUtil.TokenType tokenType, long userZuid, int seviceOrgType, long zsoid) throws IAMException
    {
        if(tokenStr != null && seviceOrgType != -1 && userZuid != -1L)
        {
            String cacheID = tokenStr + tokenType.name();
            Map<Integer, ServiceOrg[]> serviceOrgMap = SERVICEORGS.get(cacheID);
            ServiceOrg[] sorgs = null;
            if(serviceOrgMap != null)
            {
                sorgs = serviceOrgMap.get(seviceOrgType);
                if(sorgs != null)
                {
                    // A cache hit returns the org cached for the type whose zsoid matches. The
                    // entry is filled by getServiceOrgs.
                    for (ServiceOrg sorg : sorgs)
                    {
                        if(sorg.getZSOID() == zsoid)
                        {
                            return sorg;
                        }
                    }
                }
            }
            
            // Reached when the type has no cached array or the zsoid is not in it. In the second
            // case, the fetched org is returned but not added to the array.
            ServiceOrg serviceOrg = IAMProxy._getIAMInstance().getServiceOrgAPI(IAMUtil.getCurrentClientPortal()).getServiceOrg(seviceOrgType, zsoid, userZuid);
            if(serviceOrg != null)
            {
                if(sorgs == null)
                {
                    // The type's entry holds all the user's orgs, so it is filled as getServiceOrgs fills it.
                    getServiceOrgs(tokenStr, tokenType, userZuid, seviceOrgType);
                }
                return serviceOrg;
            }
        }
        return null;
    }
    
    public static ServiceOrgMember getServiceOrgMember(String tokenStr, IAMUtil.TokenType tokenType, int orgType, long zsoid, long zuid) throws IAMException
    {
        // Requires a valid token and no -1 among orgType, zsoid and zuid.
        if(IAMUtil.isValid(tokenStr) && orgType != -1 && zsoid != -1L && zuid != -1L)
        {
            String cacheID = tokenStr + tokenType.name();
            Map<Integer, List<ServiceOrgMember>> sorgMemberMap = SERVICEORGMEMBERS.get(cacheID);
            List<ServiceOrgMember> sorgMembers;
            if(sorgMemberMap != null)
            {
                sorgMembers = sorgMemberMap.get(orgType);
                if(sorgMembers != null)
                {
                    for (ServiceOrgMember sorgMember : sorgMembers)
                    {
                        // Cached members are matched by zsoid alone.
                        if(sorgMember.getZSOID() == zsoid)
                        {
                            return sorgMember;
                        }
                    }
                }
            }
            
            ServiceOrgMember sorgMember = IAMProxy._getIAMInstance().getServiceOrgAPI(IAMUtil.getCurrentClientPortal()).getMember(orgType, zsoid, zuid);
            if(sorgMember != null)
            {
                if(sorgMemberMap == null)
                {
                    // Created on the first miss for this key and registered before members are
                    // added.
                    sorgMemberMap = new ConcurrentHashMap<>();
                    SERVICEORGMEMBERS.put(cacheID, sorgMemberMap);
                }
                List<ServiceOrgMember> members = sorgMemberMap.get(orgType);
                if(members != null)
                {
                    members.add(sorgMember);
                }
                else
                {
                    // A copy-on-write list lets one call iterate while another appends.
                    members = new CopyOnWriteArrayList<ServiceOrgMember>();
                    members.add(sorgMember);
                    sorgMemberMap.put(orgType, members);
                }
            }
            // A null member is returned without being cached.
            return sorgMember;
        }
        return null;
    }
    
    public static AccountMember getPortalAppAccountMember(String tokenStr, IAMUtil.TokenType tokenType, String userZuid, int orgType, String zaaid, String clientZaid) throws IAMException
    {
        if(tokenStr != null && orgType != -1 && userZuid != null)
        {
            String cacheID = tokenStr + tokenType.name();
            // Setting ignore.cached.portal.accountmember to true sends every call to the else
            // branch, which fetches the member and replaces the cached array with just that one.
            boolean ignoreCache = "true".equals(IAMProxy.getProperty("ignore.cached.portal.accountmember", "false")); //No I18N
            if(PORTALAPPACCOUNTS.containsKey(cacheID) && (!ignoreCache))
            {
                AccountMember retMember = null;
                AccountMember[] accMember = PORTALAPPACCOUNTS.get(cacheID);
                for(AccountMember member : accMember)
                {
                    // Compares the zaaid string with the member's ZAAID rendered as a string.
                    if(zaaid.equals(String.valueOf(member.getZAAID())))
                    {
                        retMember = member;
                        break;
                    }
                }
                if(retMember == null)
                {
                    // Long.parseLong throws NumberFormatException for a non-numeric zaaid or
                    // userZuid.
                    retMember = IAMProxy._getIAMInstance().getAppAccountVOAPI(clientZaid).getMember(orgType, Long.parseLong(zaaid), Long.parseLong(userZuid));
                    if(retMember != null)
                    {
                        // The cached array is copied and extended rather than changed in place.
                        // For example, cached ZAAIDs 5 and 7 plus a fetched 9 give a new array of
                        // 5, 7 and 9 under the same key.
                        List<AccountMember> accountMembers = new ArrayList<>(Arrays.asList(accMember));
                        accountMembers.add(retMember);
                        
                        AccountMember[] memArr = accountMembers.toArray(new AccountMember[accountMembers.size()]);
                        PORTALAPPACCOUNTS.put(cacheID, memArr);
                    }
                }
                return retMember;
            }
            else
            {
                AccountMember member = IAMProxy._getIAMInstance().getAppAccountVOAPI(clientZaid).getMember(orgType, Long.parseLong(zaaid), Long.parseLong(userZuid));
                if(member != null)
                {
                    PORTALAPPACCOUNTS.put(cacheID, new AccountMember[]{member});
                    return member;
                }
            }
        }
        return null;
    }
    
    public static Org getOrg(String tokenStr, IAMUtil.TokenType tokenType, long zoid) throws IAMException
    {
        if(tokenStr != null && zoid != -1L)
        {
            String cacheID = tokenStr + tokenType.name();
            // One org is cached per key, and zoid is used only to fetch on a miss. A null org is
            // not cached.
            if(ORGS.containsKey(cacheID))
            {
                return ORGS.get(cacheID);
            }
            else 
            {
                Org org = IAMProxy._getIAMInstance().getOrgAPI().getOrg(zoid);
                if(org != null)
                {
                    ORGS.put(cacheID, org);
                    return org;
                }
            }
        }
        return null;
    }
    
    public static OrgPolicy getOrgPolicy(String tokenStr, IAMUtil.TokenType tokenType, long zoid) throws IAMException
    {
        if(tokenStr != null && zoid != -1L)
        {
            String cacheID = tokenStr + tokenType.name();
            // Same scheme as getOrg: one policy per key, fetched through the org API for the
            // current portal ZAID on a miss.
            if(ORGPOLICIES.containsKey(cacheID))
            {
                return ORGPOLICIES.get(cacheID);
            }
            else 
            {
                OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI(IAMUtil.getCurrentPortalZAID()).getOrgPolicy(zoid);
                if(orgPolicy != null)
                {
                    ORGPOLICIES.put(cacheID, orgPolicy);
                    return orgPolicy;
                }
            }
        }
        return null;
    }
    
    public static void removeAuthHeaderForAuthHeaderManager(HttpServletRequest request, HttpServletResponse response, AuthHeaderManager manager, String zaid) 
    {
        removeAuthHeaderForAuthHeaderManager(request, response, manager, zaid, true);
    }
    
    public static void removeAuthHeaderForAuthHeaderManager(HttpServletRequest request, HttpServletResponse response, AuthHeaderManager manager, String zaid, boolean clearFromDB)
    {
        if(manager == null)
        {
            return;
        }
        // A null or empty zaid removes every header with server clearing always on, so clearFromDB
        // applies only to the single-zaid branch.
        if(zaid == null || zaid.isEmpty())
        {
            manager.removeAllAuthHeaders();
        }
        else 
        {
            manager.removeAuthHeaderByZaid(zaid, clearFromDB);
        }
        // Writes the updated cookie, which setCookie skips for API-request managers.
        manager.setCookie(request, response);
    }

}
