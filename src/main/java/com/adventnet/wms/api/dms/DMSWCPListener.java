/*
 * Receives WCP response callbacks. Successful responses are only logged at FINE. Errors that carry
 * a "msgfailure" header are reported to the registered DMSHandler as a message failure.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSWCPListener implements WCPResponseCBListener {

    private static final Logger LOGGER = Logger.getLogger(DMSWCPListener.class.getName());

    public void onResponse(WCPRequest req, WCPResponse res) {

        LOGGER.log(Level.FINE, "DMSWCPListener onResponse Notified [{0}]", new Object[]{res.getResAsData()});
    }

    public void onError(WCPRequest req, WCPResponse res) {

        LOGGER.log(Level.INFO, "DMSWCPListener onError Notified [{0}]", new Object[]{res.getResAsData()});
        // Only whether the header is present is checked, not its value.
        if(res.getHeader("msgfailure") != null){

            DMSHandler dmsh = DMSApi.getHandler();
            if (dmsh == null) {
                LOGGER.severe("DMSHandler not set in DMSApi, please set the implementation class by DMSApi.setHandler or in wmsapi.properties");
                return;
            }
            try {
                // The device id and the serialized payload come from response headers, and the opr
                // is always the fixed string "handleMessageFailure". A decoding or handler error
                // is logged and not rethrown.
                dmsh.handleMessageFailure(res.getHeader("wmsid"),"handleMessageFailure",HttpDataWraper.getObject(res.getHeader("data")));
            }catch (Exception e){
                LOGGER.log(Level.SEVERE, "[DMSWCPListener]-->Error in handlemsgfailure", e);
            }
        }
    }
}
