/*
 * Listener attached to every RTMP request that ZVPRTMPDispatcher sends. It only logs at INFO: the
 * response data on success, and the response data and headers on error, under the same "Media"
 * wording as the media listener.
 */
package com.adventnet.wms.api.wcp;

import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Logger;

public class ZVPRTMPCallbackListener implements WCPResponseCBListener {
        
        private static final Logger LOGGER = Logger.getLogger(ZVPRTMPCallbackListener.class.getName());
    
        @Override
        public void onResponse(WCPRequest wcpRequest, WCPResponse wcpResponse) {
            LOGGER.info("ZVPRTMP Callback Received" + wcpResponse.getResponseData());
        }
    
        @Override
        public void onError(WCPRequest wcpRequest, WCPResponse wcpResponse) {
            LOGGER.info("Error On Media Callback Received" + wcpResponse.getResponseData() + wcpResponse.getResponseHeaders());
        }
        
   }
