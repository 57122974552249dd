/*
 * Holds targeting conditions for a banner: product, start time and expiry time fixed at
 * construction, and dcId, user agent and an all-users flag that can be set afterwards.
 */
package com.adventnet.wms.api.banner;

public class Criteria {
    private String prd;
    private long startTime;
    private long expiryTime;
    private String dcId;
    private String userAgent;
    private String orgId;
    private boolean allUsers;

    /**
     * Does not check that startTime comes before expiryTime. dcId and userAgent stay null, and
     * allUsers stays false, until their setters run.
     */
    public Criteria(String prd, long startTime, long expiryTime) {
        this.prd = prd;
        this.startTime = startTime;
        this.expiryTime = expiryTime;
    }

    public String getPrd() {
        return prd;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getDcId() {
        return dcId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isAllUsers() {
        return allUsers;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAllUsers(boolean allUsers){
        this.allUsers = allUsers;
    }
}
