/*
 * Base class for a service callback listener, holding what a manager needs to register it. It
 * stores the product, category, API name, listener name and pool sizes, plus three timestamps that
 * the manager reads to decide when to re-register. Subclasses implement handle, and onCBStart and
 * onCBEnd are hooks around each call that do nothing by default.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.WmsService;

public abstract class AbsServiceCBListener {

    private String prd;
    private String category;
    private String apiName;
    private String listener;
    /**
     * Defaults to 1; ServiceCBManager reads it only when it first builds this listener's executor,
     * so set it before registering.
     */
    private int corePool = 1;
    private int maxConnCBRequest;
    /**
     * Stays 0 until the first callback completes, so a new listener counts as idle to the renewal
     * thread.
     */
    private long lastProcessedTime;
    private long lastRegisteredTime;
    private long lastScheduledRunTime;

    @Deprecated
    public AbsServiceCBListener(String prd, WMSServiceCBConstants.Category category, String listener, int maxConnCBRequest) {
        this.prd = prd;
        // The category enum supplies both the API name, which selects the connection pool, and the
        // category string.
        this.apiName = category.getAPIName();
        this.category = category.getCategory();
        this.listener = listener;
        this.maxConnCBRequest = maxConnCBRequest;
    }

    public AbsServiceCBListener(WmsService service, WMSServiceCBConstants.Category category, String listener, int maxConnCBRequest) {
        this.prd = service.getPrd();
        this.apiName = category.getAPIName();
        this.category = category.getCategory();
        this.listener = listener;
        this.maxConnCBRequest = maxConnCBRequest;
    }

    public abstract void handle(WMSServiceCBEvent event, ServiceCBResponse response);

	public void onCBStart() {

	}

	public void onCBEnd() {

	}

    public void setCorePoolSize(int count) {
        corePool = count;
    }

    public String getPrd() {
        return prd;
    }

    public String getCategory() {
        return category;
    }

    public String getAPIName() {
        return apiName;
    }

    public String getListener() {
        return listener;
    }

    public int getCorePoolSize() {
        return corePool;
    }

    public int getMaxConnCBRequest() {
        return maxConnCBRequest;
    }

    public void updateLastProcessedTime() {
        lastProcessedTime = System.currentTimeMillis();
    }

    public long getLastProcessedTime(){
        return lastProcessedTime;
    }

    /**
     * Registering also restarts the scheduled-run clock, so the two-hour forced renewal counts
     * from registration.
     */
    public void updateLastRegisteredTime() {
        lastRegisteredTime = System.currentTimeMillis();
        updateLastScheduledRunTime();
    }

    public long getLastRegisteredTime() {
        return lastRegisteredTime;
    }

    public void updateLastScheduledRunTime() {
        lastScheduledRunTime = System.currentTimeMillis();
    }

    public long getLastScheduledRunTime() {
        return lastScheduledRunTime;
    }
}
