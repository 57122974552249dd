/*
 * Collects one API pool's settings through setters that return the object itself, then create()
 * hands the object to WCPAPIDispatcher.createWCPConnPool. The IP queue size and new-connection
 * threshold start from WCPConfManager values read when the object is built. The two handler
 * pool-size methods pass their sizes straight to the dispatcher under the pool name and change
 * nothing here.
 */
package com.adventnet.wms.common.components.net;

import com.zoho.wms.wcp.common.exception.WCPException;

/**
 * Settings of an API pool: its name, the context its callbacks come under, the product and API,
 * and the admin server that gives its seeds. create() makes the pool in WCPAPIDispatcher.
 */
public class WCPClientConnPoolConfig {

    private final String poolName;
    private final String context;
    private final String prd;
    private final String apiName;
    /**
     * Stays null until setAdminURL is called, and toString then prints "adminURL=null".
     */
    private String adminURL = null;
    private String buildLog = "Unknown";
    /**
     * Read once at construction, so a later WCPConfManager change does not reach an object that
     * already exists.
     */
    private int ipQueueSize = WCPConfManager.getWCPIPQueueSize();
    private int newConnThreshold = WCPConfManager.getNewConnectionThreshold();

    public WCPClientConnPoolConfig(String poolName, String context, String prd, String apiName) {
        this.poolName = poolName;
        this.context = context;
        this.prd = prd;
        this.apiName = apiName;
    }

    /**
     * Returns this so calls chain, e.g. new WCPClientConnPoolConfig(name, ctx, prd,
     * api).setAdminURL(url).create().
     */
    public WCPClientConnPoolConfig setAdminURL(String adminURL) {
        this.adminURL = adminURL;
        return this;
    }

    public WCPClientConnPoolConfig setBuildLog(String buildLog) {
        this.buildLog = buildLog;
        return this;
    }

    public WCPClientConnPoolConfig setIpQueueSize(int ipQueueSize) {
        this.ipQueueSize = ipQueueSize;
        return this;
    }

    public WCPClientConnPoolConfig setNewConnThreshold(int newConnThreshold) {
        this.newConnThreshold = newConnThreshold;
        return this;
    }

    /**
     * Creates the pool; an uninitialized dispatcher or a pool that could not be made throws.
     */
    public void create() throws WCPException {
        try {
            WCPAPIDispatcher.createWCPConnPool(this);
        } catch (WCPException e) {
            // A WCPException is rethrown as it is. Any other exception is wrapped with the pool
            // name and its message, so callers need to catch only WCPException.
            throw e;
        } catch (Exception e) {
            throw new WCPException("Unable to create pool " + poolName + ": " + e.getMessage(), e);
        }
    }

    /**
     * The sizes are not kept in this object; the dispatcher receives them under poolName.
     */
    public void setResponseHandlerPoolSize(int corePoolSize, int maximumPoolSize) {
        WCPAPIDispatcher.setResponseHandlerPoolSize(poolName, corePoolSize, maximumPoolSize);
    }

    public void setNotifyHandlerPoolSize(int corePoolSize, int maximumPoolSize) {
        WCPAPIDispatcher.setNotifyHandlerPoolSize(poolName, corePoolSize, maximumPoolSize);
    }

    public String getPoolName() {
        return poolName;
    }

    public String getContext() {
        return context;
    }

    public String getPrd() {
        return prd;
    }

    public String getApiName() {
        return apiName;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public int getIpQueueSize() {
        return ipQueueSize;
    }

    public int getNewConnThreshold() {
        return newConnThreshold;
    }

    public String getBuildLog() {
        return buildLog;
    }

    @Override
    public String toString() {
        // buildLog, ipQueueSize and newConnThreshold are not shown here.
        return "[poolName=" + poolName + " context=" + context + " prd=" + prd + " apiName=" + apiName + " adminURL=" + adminURL + "]";
    }
}
