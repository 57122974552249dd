package com.zoho.wms.servercommon.components.dqs;

import com.zoho.wms.wcp.common.WCPConfManager;

/**
 * Per-queue settings passed to createQ; each default applies unless its setter is called.
 */
public class QMetaConfig {

    /**
     * Max number of values allowed in the queue.
     * Default value is 1000
     */
    private int maxQueueLength = 1000;
    /**
     * Max size of the queue on disk.
     * Default value is 10240
     */
    private int maxQueueSizeOnDisk = 10240;
    /**
     * Cluster and IP used for callbacks. The IP defaults to this server's IP.
     */
    private String callbackCluster = null;
    /**
     * Read from WCPConfManager when each instance is constructed.
     */
    private String callbackIp = WCPConfManager.getServerIp();
    /**
     * Expiry time of the data in milliseconds, set in hours through setExpiryTimeInHrs.
     * Default value is 10 hours.
     */
    private long expiryTime = 36000000;

    /**
     * Whether the queue is kept only in memory.
     * Default false.
     */
    private boolean isInMemQueue = false;

    public int getMaxQueueLength() {
        return maxQueueLength;
    }

    public void setMaxQueueLength(int maxQueueLength) {
        this.maxQueueLength = maxQueueLength;
    }

    public int getMaxQueueSizeOnDisk() {
        return maxQueueSizeOnDisk;
    }

    /**
     * The value is stored as given, and getMaxQueueSizeOnDisk returns it without conversion.
     */
    public void setMaxQueueSizeOnDiskInMB(int maxQueueSizeOnDisk) {
        this.maxQueueSizeOnDisk = maxQueueSizeOnDisk;
    }

    public String getCallbackCluster() {
        return callbackCluster;
    }

    public void setCallbackCluster(String callbackCluster) {
        this.callbackCluster = callbackCluster;
    }

    public String getCallbackIp() {
        return callbackIp;
    }

    public void setCallbackIp(String callbackIp) {
        this.callbackIp = callbackIp;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTimeInHrs(long expiryTime) {
        // Converts hours to milliseconds, e.g. 2 gives 7200000. The arithmetic is done in long
        // because the parameter is long.
        this.expiryTime = expiryTime * 60 * 60 * 1000;
    }

    public boolean isInMemQueue() {
        return isInMemQueue;
    }

    /**
     * This method and setAsDiskQueue set the same flag, so the last call wins.
     */
    public void setAsInMemQueue() {
        this.isInMemQueue = true;
    }

    public void setAsDiskQueue() {
        this.isInMemQueue = false;
    }
}
