/*
 * Base for service-specific hooks that resolve a request's service org and app account, and that
 * validate and update custom fields. Subclasses implement the abstract methods and may override
 * the default getters. The two final methods put a cache in front of those getters. The caches are
 * shared LRU maps keyed by the caller's identification parameter, each holding up to 5000 entries,
 * evicting in batches of 500 and keeping an entry for 10 minutes.
 */
package com.zoho.accounts;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.resource.ResourceException;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CSHandler {

    static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    /**
     * 10 * 60000 ms = 600000 ms, which is 10 minutes. Only the value present when the class
     * initializes reaches the two maps below.
     */
    static int TICKET_CACHE_VALIDITY = 10 * 60000;
    static final Logger LOGGER = Logger.getLogger(TicketManager.class.getName());
    /**
     * Static, so every subclass instance shares the same cached entries.
     */
    static final LRUCacheMap<String, ServiceOrg> SORGS = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
    static final LRUCacheMap<String, AppAccount> APPACCS = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);

    public abstract boolean isUserSpace(HttpServletRequest request, String currentDomain);

    public boolean getIsUserNeededForOrgOAuth(HttpServletRequest request) {
        return false;
    }
    
    public abstract String getCurrentAppAccount(HttpServletRequest request, AppAccount[] apps, String serverName, String identyParam);

    public void handleAppAccount(AppAccount appAccount, HttpServletRequest request, HttpServletResponse response) throws IAMException {

    }

    public abstract JSONObject validateFields(String authToken, JSONObject Fields) throws ResourceException;

    public abstract JSONObject updateFields(String authToken, JSONObject Fields) throws ResourceException;

    /**
     * Subclasses that serve OAuth sub-scopes must override this, because the default throws
     * UnsupportedOperationException.
     */
    public JSONArray getOAuthSubScope(String zid, HttpServletRequest request, HttpServletResponse response)throws IAMException {
        throw new UnsupportedOperationException("Need to implement");
    }

    public String getUnAuthIdentificationParam(HttpServletRequest request) {
        return null;
    }

    /**
     * A cache hit is returned without calling the subclass. On a miss, getServiceOrg is asked. A
     * null result is not cached, so it is asked again on every later call.
     */
    public final ServiceOrg getInternalServiceOrg(HttpServletRequest request, String identyParam) {

        if (SORGS.get(identyParam) != null) {
            return SORGS.get(identyParam);
        }

        ServiceOrg sorg = getServiceOrg(request);

        if (sorg != null) {
            SORGS.put(identyParam, sorg);
        }

        return sorg;
    }

    public ServiceOrg getServiceOrg(HttpServletRequest request) {
        return null;
    }

    /**
     * Same pattern as getInternalServiceOrg. getAppAccount gets no request, so the identification
     * parameter alone decides the cache key.
     */
    public final AppAccount getInternalAppAccount(HttpServletRequest request, String identyParam) {

        if (APPACCS.get(identyParam) != null) {
            return APPACCS.get(identyParam);
        }

        AppAccount aps = getAppAccount();
        if (aps != null) {
            APPACCS.put(identyParam, aps);
        }

        return aps;
    }

    public AppAccount getAppAccount() {
        return null;
    }
    
}
