/*
 * Base for event types that read typed fields out of one Hashtable. The table passed in is kept as
 * given, not copied, so later changes to it show through every getter.
 */
package com.adventnet.wms.api.zvp;

import com.adventnet.wms.common.util.ZVPConstants;

import java.util.Hashtable;

public abstract class ZVPEventAbstract {

    protected final Hashtable eventData;

    public ZVPEventAbstract(final Hashtable data)
    {
        this.eventData=data;
    }

    /**
     * Getters return null for absent keys and throw ClassCastException when the stored value has
     * another type.
     */
    public String getCallId(){
        return (String) this.eventData.get("callid");
    }

    public String getUserId(){
        return (String) this.eventData.get("userid");
    }

    public String getEventType(){
        return (String) this.eventData.get("eventType");
    }

    public Hashtable getEventInfo(){
        return (Hashtable) this.eventData.get("eventInfo");
    }

    public String getActionId()
    {
        return (String) this.eventData.get("actionid");
    }

    public String getRequestId()
    {
        return (String) this.eventData.get("requestid");
    }

    public String getApiName() {
        return (String) this.eventData.get("apiName");
    }

    public String getAddInfo() {
        return (String) this.eventData.get("addinfo");
    }
    /**
     * A missing module makes valueOf throw NullPointerException, and a name that matches no
     * constant exactly throws IllegalArgumentException.
     */
    public ZVPConstants.ZVPModules getModule() { return ZVPConstants.ZVPModules.valueOf((String) this.eventData.get("module")); }

}
