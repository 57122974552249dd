/*
 * WmsEvent subtype for a failed activity, built either from fdk, actType and onAction header
 * values or from an existing header Hashtable passed on to WmsEvent.
 */
package com.zoho.acs.api.common;

import com.adventnet.wms.common.WmsEvent;

import java.util.Hashtable;

public class FailedEvent extends WmsEvent {
    
    public FailedEvent(final String fdk, final String activityType, final String onAction) {
        this.putHeader("fdk", fdk);
        this.putHeader("actType", activityType);
        this.putHeader("onAction", onAction);
    }
    
    public FailedEvent(final Hashtable fevt) {
        super(fevt);
    }
}
