/*
 * Client calls to the media service for a conference. Three callback dispatchers and a conference
 * info query send synchronous events through ZVPMediaDispatcher. Data deletion is validated and
 * sent asynchronously. listenerError reroutes a failed event as an error callback. Each event
 * carries an operation name and a product id.
 */
package com.adventnet.wms.api.zvp.conference;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.filter.ZVPAPIRequestFilter;
import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.api.wcp.ZVPMediaDispatcher;
import com.adventnet.wms.api.zvp.ZVPAPIConstants;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.ZVPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ZVPConferenceAPI {
    /**
     * The three dispatchers share one operation and differ only in how the target is named: a
     * single user id, a map of session ids, or the whole call; each returns the reply cast to
     * String.
     */
    public static String dispatchUserCallback(String callid, String userid, Hashtable data) throws Exception{
        WmsEvent event = new WmsEvent();
        event.setOpr(ZVPAPIConstants.ZVPMediaAPIConstants.DISPATCH_CALLBACK.getApiName());
        event.putData("callid", callid);
        event.putData("userid", userid);
        event.putData("prd",ConfManager.getWmsProductId());
        event.putData("data", data);
        return (String)dispatchSyncRequest(event);
    }

    public static String dispatchUserSessionCallback(String callid, HashMap sessionid_map, Hashtable data) throws Exception{
        WmsEvent event = new WmsEvent();
        event.setOpr(ZVPAPIConstants.ZVPMediaAPIConstants.DISPATCH_CALLBACK.getApiName());
        event.putData("callid", callid);
        event.putData("sessionid_map", sessionid_map);
        event.putData("prd",ConfManager.getWmsProductId());
        event.putData("data", data);
        return (String)dispatchSyncRequest(event);
    }

    public static String dispatchConferenceCallback(String callid,  Hashtable data) throws Exception{
        WmsEvent event = new WmsEvent();
        event.setOpr(ZVPAPIConstants.ZVPMediaAPIConstants.DISPATCH_CALLBACK.getApiName());
        event.putData("callid", callid);
        event.putData("prd",ConfManager.getWmsProductId());
        event.putData("data", data);
        return (String)dispatchSyncRequest(event);
    }


    
    /**
     * The reply is cast to Hashtable, so a reply of another type throws ClassCastException to the
     * caller.
     */
    public static Hashtable getWebSocketConferenceInfo(String callid) throws Exception{
        WmsEvent event = new WmsEvent();
        event.setOpr(ZVPAPIConstants.ZVPMediaAPIConstants.GET_WEBSOCKET_CONFERENCE_INFO.getApiName());
        event.putData("callid", callid);
        event.putData("prd",ConfManager.getWmsProductId());
        return (Hashtable)dispatchSyncRequest(event);
    }

    /**
     * Returns without sending when ZVPAPIRequestFilter rejects the map; the product id here comes
     * from getProductId, while the other methods use getWmsProductId.
     */
    public static void startDataDeletion(HashMap<String, Map<String, ArrayList<Map<String, String>>>> dataDeletionMap) throws ZVPException {

        if(!ZVPAPIRequestFilter.isValidDataDeletionMap(dataDeletionMap)){
            return;
        }

        WmsEvent event = new WmsEvent();
        String prd=ConfManager.getProductId();
        event.setOpr(ZVPAPIConstants.ConferenceAPIConstants.DATA_DELETION.getApiName());
        event.putData("prd",prd);
        ZVPUtil.addZVPCallbackDomain(event);
        event.putData("data_deletion_map",dataDeletionMap);
        dispatchAsyncRequest(ZVPAPIConstants.ConferenceAPIConstants.DATA_DELETION.getApiName(),event);
    }

    private static void dispatchAsyncRequest(String callid, WmsEvent event){
        ZVPMediaDispatcher.dispatchAsyncRequest(callid, event);
    }

    private static Object dispatchSyncRequest(WmsEvent event) throws Exception{
        return ZVPMediaDispatcher.dispatchSyncRequest(event, event.getOpr());
    }

    /**
     * Mutates the given event in place: the original operation is kept under callback_opr before
     * it is replaced with the listener error operation, and the version is set from getBlog.
     */
    public static void listenerError(WmsEvent event){
        String opr = ZVPConstants.ZVPMediaApiConstants.LISTENER_ERROR.getValue();
        event.putData("callback_opr", event.getOpr());
        event.setOpr(opr);
        event.setVersion(ConfManager.getBlog());
        // These headers, carrying the callid as rkey and the new operation, are used only on the
        // direct-dispatch path below.
        HashMap headers = new HashMap<>();
        headers.put("rkey", event.getData("callid"));
        headers.put(ZVPConstants.ZVPMediaApiConstants.OPR.getValue(), opr);

        // Dispatching the error failure message to callback
        if(WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null){
            // With a media pool configured the event goes out asynchronously keyed by callid;
            // otherwise it is sent straight to the configured media server.
            ZVPMediaDispatcher.dispatchAsyncRequest((String)event.getData("callid"),event);
        }else{
           ZVPMediaDispatcher.dispatch(ConfManager.getZVPMediaServer(), headers, event, true);
        }
    }
}
