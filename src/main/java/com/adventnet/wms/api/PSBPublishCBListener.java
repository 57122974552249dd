/*
 * Turns WCP callbacks for a pub-sub publish request into publish-failure notifications for the
 * handler returned by PubSubApi.getHandler(). Each callback first decodes the original WmsEvent
 * from the request data, then reads its pskey, msg and appmsgid. A response that carries data is
 * passed on as the failure details. A transport error gets a locally built failure table instead.
 * A response without data is ignored.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PSBPublishCBListener implements WCPResponseCBListener {

    private static final Logger LOGGER = Logger.getLogger(PSBPublishCBListener.class.getName());

    @Override
    public void onResponse(WCPRequest req, WCPResponse res) {
        WmsEvent event;
        try {
            // Decoding sits in the outer try so the inner catch can log the event with its msg
            // field masked. If decoding itself fails, only the request and response ids can be
            // logged.
            event = HttpDataWraper.getEvent(req.getData());
            try {
                if (res.getResponseData() != null) {
                    Hashtable responseDetails = (Hashtable) HttpDataWraper.getObject(res.getResponseData());
                    HashMap msgdetails = new HashMap();
                    // If the event has no msg table, putAll throws; the inner catch logs it and no
                    // failure is reported.
                    msgdetails.putAll((Hashtable)event.getData("msg"));
                    PubSubApi.getHandler().handlePublishFailure(event.getDataAsString("pskey"), msgdetails, responseDetails, event.getDataAsString("appmsgid"));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception onResponse in PSBPublishCBListener::event "+event.getMaskedDebugString("msg") + " req id:"+req.getReqId()+" res id:"+res.getResponseId(), ex);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in retrieving event in onResponse in PSBPublishCBListener::req id:"+req.getReqId()+" res id:"+res.getResponseId(), e);
        }
    }

    @Override
    public void onError(WCPRequest req, WCPResponse res) {
        WmsEvent event;
        try {
            event = HttpDataWraper.getEvent(req.getData());
            try {
                LOGGER.log(Level.SEVERE, "onError called in PSBPublishCBListener ::event {0}", new Object[]{event.getMaskedDebugString("msg")});
                // No server response exists here, so mtype 801 and a retry publish flag of true
                // are passed as the failure details.
                Hashtable<String, String> responseDetails = new Hashtable<>();
                responseDetails.put("response", "exception in dispatching msg via wcp");
                responseDetails.put("mtype", String.valueOf(801)); // No I18N
                responseDetails.put("retry publish", "true");
                HashMap msgdetails = new HashMap();
                msgdetails.putAll((Hashtable)event.getData("msg"));
                PubSubApi.getHandler().handlePublishFailure(event.getDataAsString("pskey"), msgdetails, responseDetails, event.getDataAsString("appmsgid"));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception onError in PSBPublishCBListener::event "+event.getMaskedDebugString("msg") + " req id:"+req.getReqId()+" res id:"+res.getResponseId(), ex);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in retrieving event in onError in PSBPublishCBListener::req id:"+req.getReqId()+" res id:"+res.getResponseId(), e);
        }
    }

}
