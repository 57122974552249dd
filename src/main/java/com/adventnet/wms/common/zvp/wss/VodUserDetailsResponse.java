/*
 * Holds a user-details response as string key/value pairs in one Hashtable, and each getter and
 * setter reads or writes one fixed key. The constructors fill different subsets of keys. The
 * six-argument form sets auth_status and the content and viewer fields, the eight-argument form
 * adds ear_token and org_id, and the two-argument form sets only auth_status and error_msg. Keys a
 * constructor does not set read back as null. toString passes the whole map to
 * HttpDataWraper.getString.
 */
package com.adventnet.wms.common.zvp.wss;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class VodUserDetailsResponse {

    /**
     * Backing store for every field. Hashtable rejects null keys and values, so any constructor or
     * setter given a null argument throws NullPointerException.
     */
    private Hashtable<String, String> details;

    private static final String AUTH_STATUS = "auth_status";
    private static final String PRD = "prd";
    private static final String CONTENT_ID = "content_id";
    private static final String STORAGE_NAME = "storage_name";
    private static final String FD_TYPE = "fd_type";
    private static final String RTC_VIEWER_ID = "rtc_viewer_id";
    private static final String ERROR_MSG = "error_msg";
    private static final String EAR_TOKEN = "ear_token";
    private static final String ORG_ID = "org_id";

    /**
     * Starts with an empty map, so every getter returns null until its matching setter runs.
     */
    public VodUserDetailsResponse() {
        details = new Hashtable<>();
    }

    public VodUserDetailsResponse(String authStatus, String prd, String contentId, String storageName, String fdType, String rtcViewerId) {
        this.details = new Hashtable<>();
        this.details.put(AUTH_STATUS, authStatus);
        this.details.put(PRD, prd);
        this.details.put(CONTENT_ID, contentId);
        this.details.put(STORAGE_NAME, storageName);
        this.details.put(FD_TYPE, fdType);
        this.details.put(RTC_VIEWER_ID, rtcViewerId);
    }
    public VodUserDetailsResponse(String authStatus, String prd, String contentId, String storageName, String fdType, String rtcViewerId,String earToken, String orgId) {
        this.details = new Hashtable<>();
        this.details.put(AUTH_STATUS, authStatus);
        this.details.put(PRD, prd);
        this.details.put(CONTENT_ID, contentId);
        this.details.put(STORAGE_NAME, storageName);
        this.details.put(FD_TYPE, fdType);
        this.details.put(RTC_VIEWER_ID, rtcViewerId);
        this.details.put(EAR_TOKEN, earToken);
        this.details.put(ORG_ID, orgId);
    }

    /**
     * Error-shaped response: only auth_status and error_msg are present, and the content and
     * viewer getters return null.
     */
    public VodUserDetailsResponse(String authStatus, String errorMsg) {
        this.details = new Hashtable<>();
        this.details.put(AUTH_STATUS, authStatus);
        this.details.put(ERROR_MSG, errorMsg);
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes on either side are
     * visible to the other. A null map makes every accessor throw NullPointerException.
     */
    public VodUserDetailsResponse(Hashtable<String, String> details) {
        this.details = details;
    }

    public String getAuthStatus() {
        return this.details.get(AUTH_STATUS);
    }

    public void setAuthStatus(String authStatus) {
        this.details.put(AUTH_STATUS, authStatus);
    }

    public String getPrd() {
        return this.details.get(PRD);
    }

    public void setPrd(String prd) {
        this.details.put(PRD, prd);
    }

    public String getContentId() {
        return this.details.get(CONTENT_ID);
    }

    public void setContentId(String contentId) {
        this.details.put(CONTENT_ID, contentId);
    }

    public String getStorageName() {
        return this.details.get(STORAGE_NAME);
    }

    public void setStorageName(String storageName) {
        this.details.put(STORAGE_NAME, storageName);
    }

    public String getFdType() {
        return this.details.get(FD_TYPE);
    }

    public void setFdType(String fdType) {
        this.details.put(FD_TYPE, fdType);
    }

    public String getRtcViewerId() {
        return this.details.get(RTC_VIEWER_ID);
    }

    public void setRtcViewerId(String rtcViewerId) {
        this.details.put(RTC_VIEWER_ID, rtcViewerId);
    }

    public String getErrorMsg() {
        return this.details.get(ERROR_MSG);
    }

    public void setErrorMsg(String errorMsg) {
        this.details.put(ERROR_MSG, errorMsg);
    }
    
    public String getEarToken() {
        return this.details.get(EAR_TOKEN);
    }

    public void setEarToken(String earToken) {
        this.details.put(EAR_TOKEN, earToken);
    }

    public String getOrgId() {
        return this.details.get(ORG_ID);
    }

    public void setOrgId(String orgId) {
        this.details.put(ORG_ID, orgId);
    }

    /**
     * Returns the live map, not a copy; edits through it change what the getters and toString
     * report.
     */
    public Hashtable<String, String> getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return HttpDataWraper.getString(this.details);
    }

}
