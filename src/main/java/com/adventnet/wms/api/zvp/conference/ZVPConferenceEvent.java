/*
 * Typed read-only view over a conference event's Hashtable held by ZVPEventAbstract, with each
 * getter casting one key.
 */
package com.adventnet.wms.api.zvp.conference;

import com.adventnet.wms.api.zvp.ZVPEventAbstract;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.util.ZVPErrorConstants;

import java.util.Hashtable;

public class ZVPConferenceEvent extends ZVPEventAbstract{
    public ZVPConferenceEvent(Hashtable eventData){
        super(eventData);
    }

    /**
     * The event key is parsed both here and as a ConferenceErrorEvent; valueOf throws
     * IllegalArgumentException for a name outside the enum, or NullPointerException when the key
     * is absent.
     */
    public ZVPConstants.ConferenceEvent getEvent(){
        return ZVPConstants.ConferenceEvent.valueOf((String) eventData.get("event"));
    }

    public String getMediaStream(){
        return (String) eventData.get("mediastream");
    }

    /**
     * Unboxing throws NullPointerException if datamode is missing.
     */
    public int getDataMode(){
        return (Integer) eventData.get("datamode");
    }

    public ZVPErrorConstants.ConferenceErrorEvent getFailureEvent() {
        return ZVPErrorConstants.ConferenceErrorEvent.valueOf((String) eventData.get("event"));
    }

    public String getErrorMessage(){
        return (String) eventData.get("errorMessage");
    }

    public String getErrorType(){
        return (String) eventData.get("errorType");
    }

    public int getErrorCode(){
        return ZVPErrorConstants.ConferenceErrorEvent.valueOf((String) eventData.get("event")).getValue();
    }
}
