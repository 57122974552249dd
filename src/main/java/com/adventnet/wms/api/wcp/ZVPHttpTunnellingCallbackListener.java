/*
 * Turns the response to an HTTP-tunnelling media API request into a status callback on the handler
 * returned by ZHTApi.getCBHandler(). The request's "event" parameter is decoded into a WmsEvent,
 * and its operation name is compared with each MediaAPI operation in turn. On a match, a response
 * code of exactly "200" becomes API_RECEIVED_TO_ZVP and any other code becomes API_REQUEST_FAILED,
 * using the status enum of that feature. Conference and transcription callbacks carry callid,
 * user_id and device_id. Walkie-talkie callbacks carry only user and device, and channel deletion
 * carries only orgID. onError is empty, so transport failures reach no handler.
 */
package com.adventnet.wms.api.wcp;

import com.adventnet.wms.api.zvp.httptunnelling.ZHTApi;
import com.adventnet.wms.api.zvp.httptunnelling.ZHTApiConstants;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

public class ZVPHttpTunnellingCallbackListener implements WCPResponseCBListener{
    
    
   public void onResponse(WCPRequest request, WCPResponse response)
   {
       WmsEvent event = HttpDataWraper.getEvent(request.getParam("event"));
       
       // Each operation is tested by its own if rather than else-if, so every branch whose API
       // name equals the operation runs. An operation that matches none of them produces no
       // callback.
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.JOIN_CONFERENCE.getApiName()))
       {
           ZVPConstants.HTTPTunnellingEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.HTTPTunnellingEvent.API_RECEIVED_TO_ZVP : ZVPConstants.HTTPTunnellingEvent.API_REQUEST_FAILED;
           // The handler is looked up again in each branch, and the extra event info is always
           // null.
           ZHTApi.getCBHandler().handleConferenceJoinEvent(event.getDataAsString("callid"), event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.RECONNECT_CONFERENCE.getApiName()))
       {
           ZVPConstants.HTTPTunnellingEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.HTTPTunnellingEvent.API_RECEIVED_TO_ZVP : ZVPConstants.HTTPTunnellingEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleConferenceReconnectEvent(event.getDataAsString("callid"), event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.LEAVE_CONFERENCE.getApiName()))
       {
           ZVPConstants.HTTPTunnellingEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.HTTPTunnellingEvent.API_RECEIVED_TO_ZVP : ZVPConstants.HTTPTunnellingEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleConferenceLeaveEvent(event.getDataAsString("callid"), event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.LEAVE_WALKIE_TALKIE_SESSION.getApiName()))
       {
           // Walkie-talkie callbacks use WalkieTalkieEvent statuses and carry no callid, because
           // these operations are keyed by user and device.
           ZVPConstants.WalkieTalkieEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.WalkieTalkieEvent.API_RECEIVED_TO_ZVP : ZVPConstants.WalkieTalkieEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleWalkieTalkieLeaveEvent(event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.SUBSCRIBE_WALKIE_TALKIE_CHANNEL.getApiName()))
       {
           ZVPConstants.WalkieTalkieEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.WalkieTalkieEvent.API_RECEIVED_TO_ZVP : ZVPConstants.WalkieTalkieEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleWalkieTalkieSubscribeEvent(event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.UNSUBSCRIBE_WALKIE_TALKIE_CHANNEL.getApiName()))
       {
           ZVPConstants.WalkieTalkieEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.WalkieTalkieEvent.API_RECEIVED_TO_ZVP : ZVPConstants.WalkieTalkieEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleWalkieTalkieUnsubscribeEvent(event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.DELETE_WALKIE_TALKIE_CHANNEL.getApiName()))
       {
           ZVPConstants.WalkieTalkieEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.WalkieTalkieEvent.API_RECEIVED_TO_ZVP : ZVPConstants.WalkieTalkieEvent.API_REQUEST_FAILED;
           // Channel deletion is reported by organisation only, read from the "orgID" field, with
           // no user or device.
           ZHTApi.getCBHandler().handleWalkieTalkieChannelDeletionEvent(event.getDataAsString("orgID"), statusEvent, null);
       }   
       
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.SEND_WALKIE_TALKIE_CHANNEL_DATA_UNICAST.getApiName()))
       {
           ZVPConstants.WalkieTalkieEvent statusEvent = response.getResponseCode().equals("200")? ZVPConstants.WalkieTalkieEvent.API_RECEIVED_TO_ZVP : ZVPConstants.WalkieTalkieEvent.API_REQUEST_FAILED;
           // The "type" field picks the callback arguments. Only the exact value "unicast" reports
           // user_id and device_id. Any other value, including null or "multicast", takes the
           // broadcast path, which passes channel_id and the literal "broadcast" in the device
           // position.
           String type = event.getDataAsString("type");
           if((type != null) && type.equals("unicast"))
           {
               ZHTApi.getCBHandler().handleDataUnicastAndBroadcastEvent(event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
           }
           
           else 
           {
               ZHTApi.getCBHandler().handleDataUnicastAndBroadcastEvent(event.getDataAsString("channel_id"), "broadcast", statusEvent, null);
           }
       }
       if(event.getOpr().equals(ZHTApiConstants.MediaAPI.STOP_LIVE_TRANSCRIPTION.getApiName()))
       {
           // Live transcription stop uses its own LiveTranscriptionEvent enum but follows the same
           // rule: "200" means received, anything else means failed.
           ZVPConstants.LiveTranscriptionEvent statusEvent = response.getResponseCode().equals("200") ? ZVPConstants.LiveTranscriptionEvent.API_RECEIVED_TO_ZVP : ZVPConstants.LiveTranscriptionEvent.API_REQUEST_FAILED;
           ZHTApi.getCBHandler().handleLiveTranscriptionStopEvent(event.getDataAsString("callid"), event.getDataAsString("user_id"), event.getDataAsString("device_id"), statusEvent, null);
       }
   }
    
    public void onError(WCPRequest req, WCPResponse res) {
    }
    
}
