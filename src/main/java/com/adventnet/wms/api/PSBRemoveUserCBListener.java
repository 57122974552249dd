/*
 * Reports the outcome of a WCP request that removes a user, identified by wmsid, from a pub-sub
 * key, to the handler from PubSubApi.getHandler(). A response with data is decoded and passed to
 * handleRemoveUserFailure. A response without data is only logged as a successful removal. On a
 * transport error, a locally built failure table is passed instead.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PSBRemoveUserCBListener implements WCPResponseCBListener {

    private static final Logger LOGGER = Logger.getLogger(PSBRemoveUserCBListener.class.getName());

    @Override
    public void onResponse(WCPRequest wcprequest, WCPResponse wcpresponse) {
        try {
            WmsEvent event = HttpDataWraper.getEvent(wcprequest.getData());
            // Every response is logged at SEVERE with the full event, including successful
            // removals.
            LOGGER.log(Level.SEVERE, "onResponse called in PBSRemoveUserCBListener :: event: {0}", new Object[]{event});
            if (wcpresponse.getResponseData() != null) {
                Hashtable responseDetails = (Hashtable) HttpDataWraper.getObject(wcpresponse.getResponseData());
                PubSubApi.getHandler().handleRemoveUserFailure(event.getDataAsString("pskey"), event.getDataAsString("wmsid"), responseDetails); // No I18N
            } else {
                LOGGER.log(Level.INFO, "User with wmsid {0} have been removed from pskey {1} successfully", new Object[]{event.getDataAsString("wmsid"), event.getDataAsString("pskey")}); // No I18N
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in retriving event in onResponse :: reqId: " + wcprequest.getReqId() + " , resId: " + wcpresponse.getResponseId(), ex);
        }
    }

    @Override
    public void onError(WCPRequest wcprequest, WCPResponse wcpresponse) {
        WmsEvent event;
        try {
            event = HttpDataWraper.getEvent(wcprequest.getData());
            LOGGER.log(Level.SEVERE, "onError called in PSBRemoveUserCBListener :: event: {0}", new Object[]{event});
            // Unlike PSBPublishCBListener, no retry flag is added; only the response text and
            // mtype 801 are passed.
            Hashtable responseDetails = new Hashtable();
            responseDetails.put("response", "exception in dispatching msg via wcp");
            responseDetails.put("mtype", String.valueOf(801)); // No I18N
            PubSubApi.getHandler().handleRemoveUserFailure(event.getDataAsString("pskey"), event.getDataAsString("wmsid"), responseDetails); // No I18N
        } catch (Exception e) {
            // One try covers both decoding and the handler call, so any failure is logged here
            // without the request or response ids.
            LOGGER.log(Level.SEVERE,"Exception while retriving event in orError", e);
        }
    }

}
