/*
 * Mutable holder for one tracked event: the event itself, a status string, its creation time in
 * epoch milliseconds, and an error text.
 */
package com.zoho.acs.api.adb;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;

public class AcsEventRecord {
    
    private WmsEvent event = null;
    /**
     * Status and error start as empty strings rather than null until they are set.
     */
    private String status = "";
    private long creationTime = 0L;
    private String error = "";
    
    public void setEvent(WmsEvent event) {
        this.event = event;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public void setCreationTime(long time) {
        this.creationTime = time;
    }
    
    public void setError(String error){
        this.error =error;
    }
    
    public WmsEvent getEvent() {
        return this.event;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public long getCreationTime() {
        return this.creationTime;
    }
    
    @Override
    public String toString() {
        // The event part of the text comes from HttpDataWraper.getString.
        return "AcsEvent : status=" + this.status + " event=" + HttpDataWraper.getString(this.event);
    }
}
