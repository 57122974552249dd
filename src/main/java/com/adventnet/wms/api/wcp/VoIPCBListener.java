/*
 * Handles the response to an asynchronous VoIP API request. It decodes the original WmsEvent from
 * the request's "event" parameter and, for the bridge and remove dial-in operations, passes a
 * success or failure status to the handler from VoIPAPI.getCBHandler(); responses to any other
 * operation are ignored. The three handle* methods have empty bodies here, so a status only has an
 * effect when the registered handler overrides them.
 */
package com.adventnet.wms.api.wcp;

import com.adventnet.wms.api.zvp.ZVPAPIConstants;
import com.adventnet.wms.api.zvp.voip.VoIPAPI;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoIPCBListener implements WCPResponseCBListener{
    
    private static final Logger LOGGER = Logger.getLogger(VoIPCBListener.class.getName());
    
   public void onResponse(WCPRequest request, WCPResponse response)
   {
       WmsEvent event = HttpDataWraper.getEvent(request.getParam("event"));
       // The handler is fetched on every response, even for operations that are then ignored. If
       // it is null, a matching operation throws NullPointerException.
       VoIPCBListener handler = VoIPAPI.getCBHandler();
       if(event.getOpr().equals(ZVPAPIConstants.VoIPAPIConstants.BRIDGE_DIALIN_USER_TO_CONFERENCE.getApiName()))
       {
           // Only the exact string "200" counts as success. Any other code, such as "201" or
           // "500", maps to USER_API_FAILED. The extra event info is always passed as null.
           ZVPConstants.BridgeDialInUserEventConstants statusEvent = response.getResponseCode().equals("200")? ZVPConstants.BridgeDialInUserEventConstants.USER_API_SUCCESS : ZVPConstants.BridgeDialInUserEventConstants.USER_API_FAILED;
           handler.handleDialInUserBridgeStatusEvent(event.getDataAsString("callid"), event.getDataAsString("userid"), event.getDataAsString("primary_userid"), ZVPConstants.DialInEventConstants.BRIDGE_DIALIN_USER_EVENT, statusEvent, null);
       }
       else if(event.getOpr().equals(ZVPAPIConstants.VoIPAPIConstants.REMOVE_DIALIN_USER_FROM_CONFERENCE.getApiName()))
       {
           ZVPConstants.RemoveDialInUserEventConstants statusEvent = response.getResponseCode().equals("200")? ZVPConstants.RemoveDialInUserEventConstants.USER_API_SUCCESS : ZVPConstants.RemoveDialInUserEventConstants.USER_API_FAILED;
           handler.handleDialInUserRemoveStatusEvent(event.getDataAsString("callid"), event.getDataAsString("userid"), event.getDataAsString("primary_userid"), ZVPConstants.DialInEventConstants.REMOVE_DIALIN_USER_EVENT, statusEvent, null);
       }
   }
    
    /**
     * Only logs the serialized request at INFO. No handler method is called, so a transport
     * failure produces no dial-in status event.
     */
    public void onError(WCPRequest req, WCPResponse res) {
         LOGGER.log(Level.INFO, "Error Processing VoIP API Dispatcher:: {0}", new Object[]{req.getReqAsData()});
    }


    /**
     * Empty hook that receives the bridge dial-in status; it has an effect only in a class that
     * overrides it.
     */
    public void handleDialInUserBridgeStatusEvent(String callid, String userid, String primaryUserid, ZVPConstants.DialInEventConstants eventType, ZVPConstants.BridgeDialInUserEventConstants event, Hashtable eventInfo)
    {
    }
    
    public void handleDialInUserRemoveStatusEvent(String callid, String userid, String primaryUserid, ZVPConstants.DialInEventConstants eventType, ZVPConstants.RemoveDialInUserEventConstants event, Hashtable eventInfo)
    {
    }
    
    public void handleDialInAudioStatus(String callid, String userid, String primaryUserid, ZVPConstants.DialInEventConstants updateAudioStatusEvent, ZVPConstants.AudioStatusEventConstants status, Hashtable info)
    {
    }  
   
}
