package com.zoho.pns.api.wcp;

import com.zoho.pns.api.PnsEventDispatcher;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Logger;

/**
 * This class listens to the response and error callbacks from WCP and hands them over to PnsEventDispatcher.
 * Platform Notification Service
 */
public class PnsWCPResponseListener implements WCPResponseCBListener {
	
	private static Logger logger = Logger.getLogger(PnsWCPResponseListener.class.getName());

    /**
     * This method executes upon the receipt of the response from the WCP.
     * @param request request
     * @param response response
     */
	@Override
	public void onResponse(WCPRequest request, WCPResponse response) {
    	// The message string, including getReqAsData and getResAsData, is built even when FINE
    	// logging is off.
    	logger.fine("[PNSAPI] VNR --> response received, req=" + request.getReqAsData()+" response="+response.getResAsData());
		PnsEventDispatcher.handleWCPFutureResponse(request,response);
    }

	
    /**
     * This method executes on error from WCP
     * @param request request
     * @param response response
     */
	@Override
    public void onError(WCPRequest request, WCPResponse response) {
    	logger.fine("[PNSAPI] VNR --> Error received, req=" + request.getReqAsData()+" response="+response.getResAsData());
    	// Errors reach the same handler as responses. The dispatcher gets no separate error signal
    	// and must tell failure apart from the response content.
    	PnsEventDispatcher.handleWCPFutureResponse(request,response);
    }
}
