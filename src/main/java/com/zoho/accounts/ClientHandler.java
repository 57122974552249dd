/*
 * Per-service hook for client-portal users. Subclasses supply portal ID lookup, login and user
 * handling, and this class provides logout and cached validation of client auth tokens.
 * getAuthTokenUser is the entry point: it serves a cached Ticket when the token is known for the
 * requested scope and has not expired. Otherwise it calls loadAuthTokenUser, which asks the IAM
 * client-portal API and fills three shared LRU caches. Those caches map token to ticket, token to
 * validated scope hashes, and user ZUID to tokens, and deleteTickets uses the last to evict a
 * user's tokens.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicketManager;
import com.adventnet.iam.Org;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public abstract class ClientHandler {

    /**
     * Checks against ERRORCODES, which holds only CP107.
     */
    public final boolean isAllowedErrorCode(IAMException.IAMErrorCode errorCode) {
        return ERRORCODES.contains(errorCode);
    }

    private static final Logger LOGGER = Logger.getLogger(ClientHandler.class.getName());

    public abstract String getClientPortalZAID(HttpServletRequest request);

    public abstract void handleClientLogin(HttpServletRequest request, HttpServletResponse response, String portalZaid);

    public abstract void handleClientUser(Org org, User user, HttpServletRequest request);

    /**
     * By default the code is rethrown as an IAMException, and subclasses override this to handle
     * it.
     */
    public void handleException(HttpServletRequest request, HttpServletResponse response, int orgType, String portalId, User user, IAMException.IAMErrorCode code) throws IAMException {

        throw new IAMException(code);
    }

    public String getZid(HttpServletRequest request, Org org, User user) {

        return user != null ? String.valueOf(user.getZUID()) : null;

    }

    /**
     * The subclass decides first. A result of -1 means undecided: the app-account org type is then
     * used if enabled, else the service-org type. If neither is enabled, -1 is returned.
     */
    public final int getOrgType(IAMFilterConfigurations filterConfig, HttpServletRequest request) {

        int orgType = getOrgType(request);

        if (orgType == -1) {

            if (filterConfig.getIsAppAccountEnabled()) {
                orgType = IAMFilterConfigurations.getOrgType();
            } else if (filterConfig.getIsSeviceOrgEnabled()) {
                orgType = IAMFilterConfigurations.getSeviceOrgType();
            }
        }

        return orgType;
    }

    public int getOrgType(HttpServletRequest request) {

        return -1;
    }

    /**
     * The portal ID comes from the current portal ZAAID when valid, otherwise from zaid. L7
     * redirection counts as on if either the portal or the global client-domain setting enables
     * it.
     */
    public final void handleClientLogout(HttpServletRequest request, HttpServletResponse response, String zaid) throws Exception {

        String portalId = IAMUtil.isValid(IAMUtil.getCurrentPortalZAAID()) ? IAMUtil.getCurrentPortalZAAID() : zaid;

        boolean isL7redirectionConfigured = isL7RedirectionEnabledForPortal(portalId);
        isL7redirectionConfigured = isL7redirectionConfigured ? isL7redirectionConfigured : IAMFilterConfigurations.isClientDomainRedirectionEnabled();

        // Without L7 redirection, the cookie-based auth headers and the WMS cookie are cleared for
        // the request's host. The Authorization-header state below is cleared in both cases.
        if (!isL7redirectionConfigured) {
            AuthHeaderManager cookieManager = TokenPairManager.initFromCookie(request, zaid, true);
            cookieManager.setCookieDomain(request.getServerName());

            com.zoho.accounts.AuthHeaderManager.removeAuthHeaderForAuthHeaderManager(request, response, cookieManager, zaid, false);
            IAMUtil.removeCookie(TokenPairManager.TokenPairAuthHeader.getWmsCookieName(zaid), request.getServerName(), response);
        }

        com.zoho.accounts.AuthHeaderManager headerManager = AuthHeaderManager.initFromAuthorizationHeader(request);
        com.zoho.accounts.AuthHeaderManager.removeAuthHeaderForAuthHeaderManager(request, response, headerManager, zaid, false);

        // With L7 redirection the URL stays relative. A context path of "/portal" gives
        // "/portal/accounts/logout?client_portal=true&zaid=..." and an empty one gives
        // "/accounts/logout...".
        String serverURL = "";
        if (!isL7redirectionConfigured) {
            serverURL = IAMProxy.getClientServerURL();
        } else {
            String contextPath = getClientServerContextPath();
            if (IAMUtil.isValid(contextPath)) {
                serverURL = serverURL + contextPath;
            }
        }
        String logoutUrl = serverURL + "/accounts/logout";

        String serviceUrl = request.getParameter("serviceurl");
        // A serviceurl parameter is URL-encoded and sent with servicename. Without it, only the
        // service name is sent.
        if (serviceUrl != null) {
            logoutUrl = logoutUrl + "?client_portal=true&zaid=" + portalId + "&serviceurl=" + URLEncoder.encode(serviceUrl, "UTF-8") + "&servicename=" + IAMProxy.getServiceName();
        } else {
            logoutUrl = logoutUrl + "?client_portal=true&zaid=" + portalId + "&service=" + IAMProxy.getServiceName();
        }

        response.sendRedirect(logoutUrl);
    }

    public boolean isL7RedirectionEnabledForPortal(String portalID) {
        return false;
    }

    public boolean isTemporaryTokenUri(HttpServletRequest request) throws Exception {
        return AuthHeaderManager.isTemporaryTokenURI(request);
    }

    public boolean isCustomFieldUpdateUri(HttpServletRequest request) throws Exception {
        return false;
    }

    /**
     * The properties are not read; the method only logs.
     */
    public final void init(Properties properties) {
        LOGGER.log(Level.INFO, "Init Called");
    }

    private static final List<IAMException.IAMErrorCode> ERRORCODES = new ArrayList<>(Arrays.asList(IAMException.IAMErrorCode.CP107));

    static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    /**
     * 600000 ms, which is 10 minutes, used as the entry lifetime of all three caches below.
     */
    private static int ticketCacheValidity = 10 * 60000;

    /**
     * A value of null marks a token that IAM rejected, and the key is still present.
     */
    static final LRUCacheMap<String, Ticket> AUTHTOKENS = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    static final LRUCacheMap<Long, ArrayList<String>> ZUID_AUTHTOKENS = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    /**
     * Lists of scope hashes a token was validated for. A token is served from cache only for
     * scopes listed here.
     */
    static final LRUCacheMap<String, List<String>> AUTHTOKENS_SCOPES = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);

    // Keeps only the last five characters of a token for logging
    private static String maskToken(String token) {
        // "abcdefgh" becomes "***defgh". Null or shorter than five characters gives "***".
        return token != null && token.length() >= 5 ? "***" + token.substring(token.length() - 5) : "***";
    }

    /**
     * Validates through IAM and fills the caches. A token already cached as rejected is refused
     * without contacting IAM again.
     */
    private static User loadAuthTokenUser(String zaid, String authToken, String consumerName, String clientId, HttpServletRequest request) {
        String ipAddress = IAMUtil.getRemoteUserIPAddress(request);

        // A cached null entry marks a token already rejected as invalid
        if (AUTHTOKENS.containsKey(authToken) && AUTHTOKENS.get(authToken) == null) {
            String ticketReferer = authToken != null && authToken.length() >= 5 ? "***" + authToken.substring(authToken.length() - 5) : "***";

            LOGGER.log(Level.WARNING, "iscTicket is {0}, iscScope is {1}, serviceName is {2}, IP_ADDRESS is {3}", new Object[]{ticketReferer, clientId, consumerName, ipAddress});
            throw new IAMSecurityException("INVALID_TICKET", request.getRequestURI(), ipAddress, request.getHeader("Referer"));
        }
        Ticket t = null;
        User u;
        try {
            u = IAMProxy._getIAMInstance().getClientPortalAPI(zaid).validateClientAuthToken(zaid, authToken, consumerName, clientId);
            if (u != null) {
                // The validated time is stamped so getAuthTokenUser can expire the ticket. The
                // token is also recorded under the user's ZUID for deleteTickets.
                t = new Ticket(u.getData());
                t.setValidatedTime(System.currentTimeMillis());
                changeZUIDMap(t.getZUID(), authToken, true);
            }
            // When IAM returns no user, t is null. Storing it makes the next call take the
            // rejected-token branch above.
            AUTHTOKENS.put(authToken, t);
            LOGGER.log(Level.FINE, "loadTicket {0} result {1}", new Object[]{maskToken(authToken), t});

            // Locking the map keeps two threads from creating separate lists for one token. The
            // copy-on-write list lets getAuthTokenUser call contains without taking this lock.
            synchronized (AUTHTOKENS_SCOPES) {
                List<String> scopeList = AUTHTOKENS_SCOPES.get(authToken);
                if (scopeList == null) {
                    scopeList = new CopyOnWriteArrayList<>();
                    AUTHTOKENS_SCOPES.put(authToken, scopeList);
                }

                // The hash combines consumer name and client ID, and each hash is added only once.
                String scopeHash = ISCTicketManager.getScopeHash(consumerName, clientId, false);
                if (!scopeList.contains(scopeHash)) {
                    scopeList.add(scopeHash);
                }
            }
            return t;
        } catch (IAMException ie) {
            LOGGER.log(Level.WARNING, null, ie);

            // Only INVALID_TICKET is cached as rejected. Any other IAM error leaves the cache
            // alone, so the next call asks IAM again.
            if ("INVALID_TICKET".equals(ie.getErrorDescription())) {
                AUTHTOKENS.put(authToken, null);
            }

            String ticketReferer = authToken != null && authToken.length() >= 5 ? "***" + authToken.substring(authToken.length() - 5) : "***";

            LOGGER.log(Level.WARNING, "iscTicket is {0}, iscScope is {1}, serviceName is {2}, IP_ADDRESS is {3}", new Object[]{ticketReferer, clientId, consumerName, ipAddress});
            throw new IAMSecurityException(ie.getErrorDescription(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }
    }

    /**
     * The scope is checked first, so a token cached for a different scope is revalidated. A
     * missing ticket also goes to the loader, which throws for a cached rejection. An expired
     * ticket is removed and reloaded.
     */
    public final User getAuthTokenUser(String zaid, String authtoken, String serviceName, String scope, HttpServletRequest request) {

        Ticket t = AUTHTOKENS.get(authtoken);
        LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[]{maskToken(authtoken), t});

        List<String> scopeList = AUTHTOKENS_SCOPES.get(authtoken);
        if (scopeList == null || !scopeList.contains(ISCTicketManager.getScopeHash(serviceName, scope, false))) {
            return loadAuthTokenUser(zaid, authtoken, serviceName, scope, request);
        }

        if (t != null) {

            if (ISCTicketManager.isCacheExpired(t.getValidatedTime())) {
                LOGGER.log(Level.FINE, "Ticket cache expired validating from server {0}", t);
                AUTHTOKENS.remove(authtoken);
                return loadAuthTokenUser(zaid, authtoken, serviceName, scope, request);
            }

            return t;
        }
        return loadAuthTokenUser(zaid, authtoken, serviceName, scope, request);
    }

    /**
     * For each token recorded under the ZUID, this removes its ticket and clears its cached org
     * data. Scope lists and the ZUID entry itself are left in place.
     */
    public static void deleteTickets(long zUID) {

        if (ZUID_AUTHTOKENS.containsKey(zUID)) {
            ArrayList<String> list = ZUID_AUTHTOKENS.get(zUID);
            for (int i = 0; i < list.size(); i++) {
                String ticket = list.get(i);
                AUTHTOKENS.remove(ticket);
                AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.AUTHOKEN);
            }
        }

    }

    /**
     * Locking on the interned ZUID string serializes updates for one user across threads. isLoad
     * true appends the token and creates the list if absent, and false removes it. Errors are
     * logged, not thrown.
     */
    private static void changeZUIDMap(Long ZUID, String ticket, boolean isLoad) {

        if (ZUID != null) {

            synchronized (ZUID.toString().intern()) {
                try {
                    if (isLoad) {

                        if (ZUID_AUTHTOKENS.containsKey(ZUID)) {
                            ZUID_AUTHTOKENS.get(ZUID).add(ticket);
                        } else if (!ZUID_AUTHTOKENS.containsKey(ZUID)) {
                            ArrayList<String> tmp = new ArrayList();
                            tmp.add(ticket);
                            ZUID_AUTHTOKENS.put(ZUID, tmp);
                        } else {
                            ZUID_AUTHTOKENS.get(ZUID).add(ticket);
                        }
                    } else {
                        if (ZUID_AUTHTOKENS.get(ZUID) != null) {
                            ZUID_AUTHTOKENS.get(ZUID).remove(ticket);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "cant load zuid map for zuid " + ZUID, e);
                }
            }
        }
    }

    /**
     * Default throws UnsupportedOperationException, so portals that use sub-scopes must override.
     */
    public JSONArray getOAuthSubScope(String portalID, String zid, HttpServletRequest request, HttpServletResponse response)throws IAMException {
        
        throw new UnsupportedOperationException("Need to implement");
    }
    public void presentPortalLogin(HttpServletRequest request, HttpServletResponse response, String portalId, String serviceURL) {
        
    }
    
    /**
     * An empty default makes the L7 logout redirect go to "/accounts/logout".
     */
    public String getClientServerContextPath() {
        return "";
    }
}
