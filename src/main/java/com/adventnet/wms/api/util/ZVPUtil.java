/*
 * Helpers for ZVP requests and events. They check layout names against the list returned by
 * CommonUtil.getList("POWERGRID_LAYOUT_V1"), check archive, media and event data for the keys
 * required by ZVPConstants or by the caller, copy the configured callback domain into an event,
 * and build ZVPRecordingDetails from a request table.
 */
package com.adventnet.wms.api.util;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.recording.ZVPRecordingDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ZVPUtil {
    /**
     * This field is overwritten on every isSupportedLayout call, so it holds the list loaded by
     * the most recent call.
     */
    private static ArrayList layout_nrsconstants = new ArrayList();
    public static Boolean isSupportedLayout(Hashtable layout_names)throws Exception {
    layout_nrsconstants = CommonUtil.getList("POWERGRID_LAYOUT_V1");
    boolean status =false;
    if(layout_names!=null) {
        Set<String> detailkey= layout_names.keySet();
        // The result is true only when there is at least one key and every key is a non-null name
        // in the list; an empty table leaves status false.
        for(String key:detailkey){
            if(key !=null && layout_nrsconstants.contains(key)){
                status = true;
            }else{
                return false;
            }
        }
        return status;
    } else {
        return false;
    }
    }
    
    
    
    public static boolean validateArchiveParams(Hashtable data) {
       
        ZVPConstants.Archive[] params= ZVPConstants.Archive.values();
        boolean status =false;
        if(data!=null) {
        Set<String> detailkey= data.keySet();
        for(ZVPConstants.Archive key:params){
            // Every Archive constant name must be present as a key; extra keys are ignored. If the
            // enum had no constants, the loop would not run and the result would be false.
            if(!(detailkey.contains(String.valueOf(key)))) {
                return false;
            } else{
                status = true;
            }
        }
        return status;
    } else {
        return false;
    }
        
    }
    
    
    public static void addZVPCallbackDomain(WmsEvent event) {
        // The domain is added only when it is non-null and non-empty; otherwise the event is not
        // changed.
        if(ConfManager.getZVPCallbackDomain()!=null && !ConfManager.getZVPCallbackDomain().isEmpty()) {
            event.putData("zvpcallbackdomain", ConfManager.getZVPCallbackDomain());
        }
    
    }
    
    public static boolean validateMediaMandatoryParams(Hashtable data, String opr){

    if (data == null) {
        return false;
    }
    Set<String> keys = new HashSet(data.keySet());
    // valueOf throws IllegalArgumentException for an operation name that is not a
    // ZVPMediaApiConstants constant, but only after a null data table has already returned false.
    ZVPConstants.ZVPMediaApiConstants apiname =  ZVPConstants.ZVPMediaApiConstants.valueOf(opr);
    switch(apiname) {
        case START_RECORDING:
            // Start and stop both use the mandatory list for opr; every other operation passes
            // without any check.
            return keys.containsAll(ZVPConstants.ZVPRecordingConstants.GET_MANDATORY_LIST.getMandatoryList(opr));
        case STOP_RECORDING:
            return keys.containsAll(ZVPConstants.ZVPRecordingConstants.GET_MANDATORY_LIST.getMandatoryList(opr));
        default:
            return true;
    }
   }
   
   public static ZVPRecordingDetails getRecordingDetails(Hashtable hashdata) {
       Object recDetails = hashdata.get("recordingDetails");
       // The raw "recordingDetails" value goes straight to the constructor, and the "callid" entry
       // must be a String or null for the cast to succeed.
       ZVPRecordingDetails recordingDetails = new ZVPRecordingDetails(recDetails);
       recordingDetails.setCallid((String)hashdata.get("callid"));
       return recordingDetails;
    }

    public static boolean validateMandatoryParams(WmsEvent event, List<String> mandatoryParams) {
        // The check stops at the first missing parameter; an empty list returns true.
        for(String param:mandatoryParams) {
            if(!event.isDataExists(param)) {
                return false;
            }
        }
        return true;
    }

    
}
