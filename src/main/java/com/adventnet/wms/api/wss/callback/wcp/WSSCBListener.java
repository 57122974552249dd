/*
 * Receives replies to outgoing WCP requests. When the original request's type is getdomain and the
 * reply code is 200, the decoded domain table is handed to WSSVODManager.setDomainDetails; every
 * other outcome is only logged.
 */
package com.adventnet.wms.api.wss.callback.wcp;

import com.adventnet.wms.api.wss.WSSVODManager;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSSCBListener implements WCPResponseCBListener {
    private static final Logger LOGGER = Logger.getLogger(WSSCBListener.class.getName());

    public void onResponse(WCPRequest req, WCPResponse res) {
        try {
            Hashtable<String,String> data=(Hashtable<String,String>)HttpDataWraper.getObject(req.getData());
            // The request payload is decoded again to learn which call this reply answers; a
            // payload without type makes get return null, and the resulting NullPointerException
            // is logged by the catch below.
            if(data.get("type").equals("getdomain")){
                // Any code other than the exact string 200 leaves the stored domain details as
                // they were.
                if(res.getResponseCode().equals("200")){
                    Hashtable domainDetails = (Hashtable) HttpDataWraper.getObject(res.getResponseData());
                    WSSVODManager.setDomainDetails(domainDetails);
                    LOGGER.info("Received WSS Domains From Wms-api");
                } else {
                    LOGGER.info("Failed to Received WSS Domains From Wms-api");
                }
            } else{
                LOGGER.info("Type is not defined or exception occurred in WSS . Request Data :"+HttpDataWraper.getObject(req.getData())+" Response Code :"+
                        res.getResponseData()+"req id :"+req.getReqId()+" res id:"+res.getResponseId());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception in retrieving event in onResponse in WSSCBListener :: req id : " + req.getReqId()+" res id : "+res.getResponseId(), ex);
        }
    }

    /**
     * Writes no state, so a failed getdomain request never calls setDomainDetails.
     */
    public void onError(WCPRequest req, WCPResponse res) {
        LOGGER.info("Invoked On Error in WSSCBListener. Request Data :"+HttpDataWraper.getObject(req.getData())+" Response Code :"+
                res.getResponseData()+"req id :"+req.getReqId()+" res id:"+res.getResponseId());
    }

}
