package com.adventnet.wms.common.service.callback.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.logging.Logger;

/**
 * The WCP servlet of "scn/sendservicecb" that ServiceCBManager loads: the request data is a
 * WMSServiceCBEvent, handed to ServiceCBManager.add, which answers it once the listener has run.
 */
public class ServiceCBServlet implements WCPServlet {

    private static final Logger LOGGER = Logger.getLogger(ServiceCBServlet.class.getName());

    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        WMSServiceCBEvent event = HttpDataWraper.getWMSServiceCBEvent(req.getData());
        if (event == null) {
            LOGGER.info("WMS Service CB -> invalid callback event " + req.getData());
            res.setResponseCode("400");
            res.sendResponse();
            return;
        }
        ServiceCBManager.add(event, res);
    }
}
