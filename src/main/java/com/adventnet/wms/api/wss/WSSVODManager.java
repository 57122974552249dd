/*
 * Fetches and caches the table of WSS VOD domains, and sends requests to delete VOD media files,
 * using WCP messaging when it is enabled and set up and a plain HTTP GET otherwise. The static
 * initializer runs once at class load: it makes sure the WSS handler exists, registers WCP meta
 * and service-callback listeners under the normal or pre-setup category, then sets
 * isWcpApiInitialized. getVODDomain refreshes the shared cached table at most once per configured
 * interval under a class lock. WCP domain requests are asynchronous and answer through
 * wssCBListener, while HTTP replaces the table directly, and WCP failures fall back to HTTP.
 */
package com.adventnet.wms.api.wss;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.WSSApi;
import com.adventnet.wms.api.WmsProxyManager;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.api.wss.callback.scn.WSSVODMetaListener;
import com.adventnet.wms.api.wss.callback.scn.WSSVODServiceCBListener;
import com.adventnet.wms.api.wss.callback.wcp.WSSCBListener;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSSVODManager {

    private static final Logger LOGGER = Logger.getLogger(WSSVODManager.class.getName());
    private static final String DELETE_VOD_MEDIA_FILES_URI = "/deletevodmediafile";


    /**
     * One listener instance shared by every WCP domain request; replies arrive there rather than
     * in getVODDomainViaWCPApi.
     */
    private static WSSCBListener wssCBListener = new WSSCBListener();
    /**
     * Volatile so a table replaced by setDomainDetails or an HTTP refresh is seen by readers in
     * getVODDomain without taking the lock.
     */
    private static volatile Hashtable wssVodDomainDetails = new Hashtable();
    /**
     * Starts at zero, so currentTime - lastUpdateTime equals the full epoch milliseconds and the
     * first call refreshes for any interval smaller than that.
     */
    private static volatile long lastUpdateTime = 0;
    /**
     * Set only at the end of a successful initWCPAndSCNForWSSVOD; while false, domain and delete
     * calls use HTTP even if WCP is enabled in config.
     */
    private static boolean isWcpApiInitialized = false;

    static {
        // Runs once when the class loads, before any static method here can run; exceptions are
        // caught inside and logged, so class loading goes on.
        initWCPAndSCNForWSSVOD();
    }

    /**
     * Returns the cached table, refreshing it first once the interval has passed. Example:
     * interval 60000 ms, last update at t=100000; a call at t=170000 sees 70000 > 60000, takes the
     * lock, and re-checks so threads that waited behind the first refresh skip a second one. On
     * the WCP path the table returned is still the old one, since the reply comes later.
     */
    public static Hashtable getVODDomain(String clientIp) throws Exception {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastUpdateTime) > ConfManager.getWSVODDomainUpdateInterval()) {
            synchronized (WSSVODManager.class) {
                if ((System.currentTimeMillis() - lastUpdateTime) > ConfManager.getWSVODDomainUpdateInterval()) {
                    updateVODDomain(clientIp);
                }
            }
        }

        return wssVodDomainDetails;
    }

    /**
     * Replaces the cached table wholesale; lastUpdateTime is not touched, so the timing of the
     * next scheduled refresh stays the same.
     */
    public static void setDomainDetails(Hashtable domainDetails) {
        wssVodDomainDetails = domainDetails;
    }

    private static void updateVODDomain(String clientIp) throws Exception {
        // Needs both the config flag and a completed initialization, since config may enable WCP
        // while startup setup failed.
        if (ConfManager.isWSSVODWcpApiEnabled() && isWcpApiInitialized) {
            getVODDomainViaWCPApi(formVodDomainRequestURL(), clientIp);
        } else {
            updateVodDomainsViaHttp(clientIp);
        }
        // Set even when the HTTP fetch failed and the previous table was kept, so a retry waits
        // a full interval; not set if an exception escapes first.
        lastUpdateTime = System.currentTimeMillis();
    }

    private static void updateVodDomainsViaHttp(String clientIp) throws Exception {
        wssVodDomainDetails = getDomains(WMSUtil.formURL(ConfManager.getWSVODServer()) + WSSApiConstants.VOD_DOMAIN_URL, clientIp);
    }

    private static String formVodDomainRequestURL() throws Exception {
        return WMSUtil.formURL(ConfManager.getWSVODServer()) + WSSApiConstants.VOD_DOMAIN_URL;
    }

    /**
     * A missing ISC signature is logged and the request is still sent; an unreachable server
     * yields the cached table.
     */
    private static Hashtable getDomains(String wssUrl, String clientIp) throws Exception {
        HttpConnection conn = new HttpConnection(wssUrl);
        Hashtable response = wssVodDomainDetails;
        conn.setProxy(WmsProxyManager.getProxy());
        conn.addParameter("prd", ConfManager.getWmsProductId());
        if (clientIp != null) {conn.addParameter("clientIp", clientIp);}
        try {
            conn.addParameter("iscsignature", CommonIamUtil.getISCSignature());
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, WSSApiConstants.VOD_LOGS_PREFIX + " Exception while getting isc signature ", ex);
        }
        try {
            response = (Hashtable) conn.doGet();

        } catch (Exception ex) {
            LOGGER.log(Level.INFO, WSSApiConstants.VOD_LOGS_PREFIX + " Unable to reach wss domain : " + wssUrl, ex);
        }

        return response;
    }

    private static void getVODDomainViaWCPApi(String wssUrl, String clientIp) throws Exception {
        try {
            Hashtable<String, String> data = new Hashtable<String, String>();
            data.put("type", "getdomain");
            data.put("prd", ConfManager.getWmsProductId());
            if (clientIp != null) {data.put("clientIp", clientIp);}
            // Always true for the URL built by formVodDomainRequestURL, so requests from
            // updateVODDomain always carry context=vod.
            if (wssUrl.contains(WSSApiConstants.VOD_DOMAIN_URL)) data.put("context","vod");
            // The data table is serialized to a string and addressed to wssvodwcpservlet over the
            // WSS_VOD_API_COMM pool created in the initializer.
            WCPRequest request = new WCPRequest("wssvodwcpservlet", null, null, HttpDataWraper.getString(data));
            request.setTimeOut(ConfManager.getWSSVODWcpTimeOut());
            WCPAPIDispatcher.sendRequest("WSS_VOD_API_COMM", request, wssCBListener);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Unable to reach wss vod cluster/api Via SCN : " + wssUrl + ", clientip : " + clientIp + ", prd : " + ConfManager.getWmsProductId(), e);
            // Any failure while building or sending falls back to a synchronous HTTP fetch, which
            // can itself throw out to getVODDomain; lastUpdateTime is then not updated and the
            // next call retries.
            updateVodDomainsViaHttp(clientIp);
        }
    }

    /**
     * Treats a VOD server setting containing "pre" anywhere as the pre-setup environment; a config
     * read failure counts as not pre.
     */
    private static boolean isPreSetup() {
        try {
            return ConfManager.getWSVODServer().contains("pre");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Chooses WCP or HTTP on the same two conditions as the domain refresh. Neither path throws,
     * so callers get no result and failures show only in logs or the handler callback.
     */
    public static void deleteVodMediaFiles(Hashtable<String, String> deleteMetaInfo) {
        if (ConfManager.isWSSVODWcpApiEnabled() && isWcpApiInitialized) {
            LOGGER.log(Level.INFO, "{0} Deleting VOD media files via WCP API, Meta Info : {1}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, deleteMetaInfo});
            deleteVodMediaFilesViaWCPApi(deleteMetaInfo);
        } else {
            LOGGER.log(Level.INFO, "{0} Deleting VOD media files via HTTP Request, Meta Info : {1}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, deleteMetaInfo});
            deleteVODMediaFilesViaHttpRequest(deleteMetaInfo);
        }
    }

    /**
     * The deleteMetaInfo entries become HTTP headers on the GET, not query parameters.
     */
    public static void deleteVODMediaFilesViaHttpRequest(Hashtable<String, String> deleteMetaInfo) {
        HttpConnection connection = new HttpConnection(WMSUtil.formURL(ConfManager.getWSVODServer()) + DELETE_VOD_MEDIA_FILES_URI);
        setProxyAndInitiateConnection(connection, deleteMetaInfo);
    }

    public static void deleteVodMediaFilesViaWCPApi(Hashtable<String, String> deleteMetaInfo) {
        try {
            // Changes the caller's table so the operation name travels inside the serialized data.
            deleteMetaInfo.put("operation", "deletevodmediafile");
            sendDataViaWCPApi("WSS_VOD_API_COMM", HttpDataWraper.getString(deleteMetaInfo));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Exception while sending wcp api request to delete", ex);
            // Removed again so the HTTP fallback sends only the caller's own entries as headers.
            deleteMetaInfo.remove("operation");
            deleteVODMediaFilesViaHttpRequest(deleteMetaInfo);
        }
    }

    /**
     * Copies every entry of headersList to a header, then adds the ISC signature as a parameter; a
     * missing signature is logged and the request still goes out. Returns the same connection even
     * when an exception is caught, so the caller sends it with whatever headers were added before
     * the failure.
     */
    private static HttpConnection addHeaders(HttpConnection httpConnection, Hashtable<String, String> headersList) {
        try {
            LOGGER.log(Level.INFO, "{0} Adding headers on the http connection : Headers - {1} : RequestURI - {2}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, headersList, httpConnection.getConnection().getURL().toString()});
            Enumeration<String> e = headersList.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                httpConnection.addHeader(key, headersList.get(key));
            }
            try {
                httpConnection.addParameter("iscsignature", CommonIamUtil.getISCSignature());
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, WSSApiConstants.VOD_LOGS_PREFIX + " Unable to get isc signature in deleteVodMediaFiles, ", ex);
            }
            LOGGER.log(Level.INFO, "{0} Added headers on the http connection successfully : Headers - {1}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, httpConnection.getHeaders()});
            return httpConnection;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Exception while adding headers on the http connection : Exception - ", ex);
            return httpConnection;
        }
    }

    private static void setProxyAndInitiateConnection(HttpConnection httpConnection, Hashtable<String, String> headersList) {
        httpConnection.setProxy(WmsProxyManager.getProxy());
        // The empty default keeps the contains check below false when the URL cannot be read, so a
        // failure reply is then only logged.
        String reqUrl = "";
        try {
            reqUrl = httpConnection.getConnection().getURL().toString();
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Exception while getting requestUrl, Exception :", ex);
        }
        try {
            Hashtable response = (Hashtable) addHeaders(httpConnection, headersList).doGet();
            // String.valueOf turns a missing status into "null", which is not a failure; a null
            // response throws into the catch and is only logged.
            if (String.valueOf(response.get(WSSApiConstants.STATUS)).equals(WSSApiConstants.FAILURE)) {
                // Only delete requests have a failure callback, and the whole reply table is
                // passed to the WSS handler.
                if (reqUrl.contains(DELETE_VOD_MEDIA_FILES_URI)) {
                    WSSApi.getHandler().onDeleteVodMediaFileFailure(response);
                } else {
                    LOGGER.log(Level.INFO, "{0} Unhandled Request CallBack. Request URL - {1}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, reqUrl});
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, WSSApiConstants.VOD_LOGS_PREFIX + " Unable to reach wss vod domain" + reqUrl + ", Headers :" + headersList + ", Exception :", ex);
        }
    }

    private static void sendDataViaWCPApi(String connPoolName, String data) {
        try {
            WCPAPIDispatcher.sendData(connPoolName, data);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Exception triggering WCPApi request for ConnPool :" + connPoolName + ", Exception :", ex);
            // Rethrown unchecked so deleteVodMediaFilesViaWCPApi catches it and falls back to
            // HTTP.
            throw new RuntimeException(ex);
        }
    }

    private static void initWCPAndSCNForWSSVOD() {
        try {
            // Creates the WSS handler if it is absent; without one, setup stops early and
            // isWcpApiInitialized stays false.
            if (WSSApi.getHandler() == null) {
                if (!WSSApi.initWSSHandler()) {
                    LOGGER.log(Level.SEVERE, "{0} WSS Handler is not initialized : {1}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX,WSSApi.getHandler()});
                    return;
                }
            }
            if (ConfManager.isWSSVODWcpApiEnabled()) {
                LOGGER.log(Level.INFO, "{0} initializing wcp api for WSSServer-VOD , Prd : {1}, Admin url : {2}, Blog : {3}", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX, ConfManager.getProductId(), ConfManager.getWmsAdminServer(), ConfManager.getBlog()});
                WCPAPIDispatcher.initialize();
                WCPClientConnPoolConfig config;
                // The pre-setup and normal environments differ only in the category whose API name
                // and callback category get registered; the pool name WSS_VOD_API_COMM is shared
                // with the senders above.
                if (!isPreSetup()) {
                    WCPAPIDispatcher.registerMetaListener(WMSServiceCBConstants.Category.WSSVOD.getAPIName(), new WSSVODMetaListener());
                    config = new WCPClientConnPoolConfig("WSS_VOD_API_COMM", "wss-vod-communication", ConfManager.getProductId(), WMSServiceCBConstants.Category.WSSVOD.getAPIName());
                } else {
                    WCPAPIDispatcher.registerMetaListener(WMSServiceCBConstants.Category.PREWSSVOD.getAPIName(), new WSSVODMetaListener());
                    config = new WCPClientConnPoolConfig("WSS_VOD_API_COMM", "wss-vod-communication", ConfManager.getProductId(), WMSServiceCBConstants.Category.PREWSSVOD.getAPIName());
                }
                config.setAdminURL(ConfManager.getWmsAdminServer());
                config.setBuildLog(ConfManager.getBlog());
                config.create();
                // Sets the admin URL as a system property after the pool is created and before the
                // service-callback listener is registered.
                System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
                if (isPreSetup()) {
                    ServiceCBManager.registerListener(WMSServiceCBConstants.Category.PREWSSVOD.getCategory(), new WSSVODServiceCBListener(ConfManager.getWmsProductId()), ConfManager.getBlog());
                } else {
                    ServiceCBManager.registerListener(WMSServiceCBConstants.Category.WSSVOD.getCategory(), new WSSVODServiceCBListener(ConfManager.getWmsProductId()), ConfManager.getBlog());
                }
                // Reached only if every step above succeeded; any exception leaves the flag false
                // and all traffic on HTTP.
                isWcpApiInitialized = true;
                LOGGER.log(Level.INFO, "{0} wcp api for WSSServer-vod initialized successfully", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX});
            } else {
                LOGGER.log(Level.INFO, "{0} WCP API Disabled for WSS VOD!", new Object[]{WSSApiConstants.VOD_LOGS_PREFIX});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, WSSApiConstants.VOD_LOGS_PREFIX + " Exception while initializing wcp for vod! : Exception - ", ex);
        }
    }

}
