package com.adventnet.wms.common.components.net.util;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPConfManager;
import com.adventnet.wms.common.grid.DistributionManager;
import com.adventnet.wms.common.grid.WCH;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The API side's calls to the admin server: the seeds (server ips) that serve an API, and the
 * API's WCP access token. registerSecurity records the admin server and build label an API uses.
 */
public class WCPAdminUtil {

    private static final Logger LOGGER = Logger.getLogger(WCPAdminUtil.class.getName());
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECT_TIMEOUT = 5000;
    private static String prd = null;
    private static Map<String, String> adminURLMap = new ConcurrentHashMap<String, String>();
    private static Map<String, String> buildLogMap = new ConcurrentHashMap<String, String>();

    public static void setPrd(String product) {
        prd = product;
    }

    public static String getPrd() {
        return prd;
    }

    /**
     * Keeps the admin server (host[:port] or a full http(s) URL) and build label of the API.
     */
    public static void registerSecurity(String apiName, String adminURL, String buildLog) {
        if (apiName == null) {
            return;
        }
        if (adminURL != null) {
            adminURLMap.put(apiName, adminURL);
        }
        if (buildLog != null) {
            buildLogMap.put(apiName, buildLog);
        }
    }

    private static Object callAdmin(String apiName, String path, Hashtable<String, String> params) throws Exception {
        String adminURL = apiName == null ? null : adminURLMap.get(apiName);
        if (adminURL == null) {
            throw new Exception("No admin server registered. apiName=" + apiName);
        }
        String url = (adminURL.startsWith("http://") || adminURL.startsWith("https://") ? adminURL : "http://" + adminURL) + path;
        params.put("apiname", apiName);
        if (prd != null) {
            params.put("prd", prd);
        }
        if (buildLogMap.containsKey(apiName)) {
            params.put("buildlog", buildLogMap.get(apiName));
        }
        Hashtable<String, String> headers = new Hashtable<String, String>();
        HttpConnection connection = new HttpConnection(url, READ_TIMEOUT, CONNECT_TIMEOUT);
        if (WCPAPIDispatcher.getProxy() != null) {
            connection.setProxy(WCPAPIDispatcher.getProxy());
        }
        return connection.doPost(params, headers);
    }

    /**
     * Asks the admin server for the servers of the API and hands them to the pool. The answer is a
     * list of ips, or a table whose value for the API (or its only value) is that list. Returns
     * false when no seeds came.
     */
    public static boolean refreshWCPDispatcherSeedsList(String poolName, String apiName, String reason) {
        try {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("poolname", poolName);
            params.put("reason", String.valueOf(reason));
            Object response = callAdmin(apiName, "/getserverips.do", params);
            List<String> seeds = null;
            if (response instanceof List) {
                seeds = (List<String>) response;
            } else if (response instanceof Hashtable) {
                Hashtable table = (Hashtable) response;
                Object value = table.containsKey(apiName) ? table.get(apiName) : (table.size() == 1 ? table.values().iterator().next() : null);
                if (value instanceof List) {
                    seeds = (List<String>) value;
                }
            }
            if (seeds == null || seeds.isEmpty()) {
                LOGGER.log(Level.INFO, "WCPAPI--> No seeds from admin. poolName={0} apiName={1} response={2}", new Object[]{poolName, apiName, response});
                return false;
            }
            WCPAPIDispatcher.setSeedList(poolName, new ArrayList<String>(seeds));
            LOGGER.log(Level.INFO, "WCPAPI--> Seeds refreshed. poolName={0} seeds={1} reason={2}", new Object[]{poolName, seeds, reason});
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WCPAPI--> Exception while refreshing seeds. poolName=" + poolName + " apiName=" + apiName, ex);
            return false;
        }
    }

    /**
     * The API's server ring from the admin server's cluster distribution (the WCH layout), in a
     * DistributionManager; with no answer the manager has no ring yet.
     */
    public static DistributionManager getDistributionManager(String apiName) {
        DistributionManager distributionManager = new DistributionManager();
        try {
            Object response = callAdmin(apiName, "/getClusterDistribution.do", new Hashtable<String, String>());
            if (response instanceof Hashtable) {
                distributionManager.setWCH(apiName, new WCH((Hashtable<String, Object>) response));
            } else {
                LOGGER.log(Level.INFO, "WCPAPI--> No cluster distribution from admin. apiName={0} response={1}", new Object[]{apiName, response});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WCPAPI--> Exception while getting cluster distribution. apiName=" + apiName, ex);
        }
        return distributionManager;
    }

    /**
     * Fetches the API's access token from the admin server into WCPConfManager.
     */
    public static boolean updateAccessToken(String apiName) {
        try {
            Object response = callAdmin(apiName, "/getaccesstoken.do", new Hashtable<String, String>());
            if (response instanceof String && !((String) response).isEmpty()) {
                WCPConfManager.setAccessToken(apiName, (String) response);
                return true;
            }
            if (response instanceof Hashtable && ((Hashtable) response).get("accesstoken") != null) {
                WCPConfManager.setAccessToken(apiName, (String) ((Hashtable) response).get("accesstoken"));
                return true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "WCPAPI--> Exception while updating accessToken. apiName=" + apiName, ex);
        }
        return false;
    }
}
