/*
 * Sends WmsEvents to the RTMP server through a WCP connection pool, using a thread pool supplied
 * by the caller. dispatch only queues a RequestExecutor. run then builds the request from the
 * configured RTMP URI, places the serialized event in the "event" parameter, sets the routing key
 * from callid and sends it with a new ZVPRTMPCallbackListener. Unlike the media dispatcher, there
 * is no non-WCP fallback.
 */
package com.adventnet.wms.api.wcp;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZVPRTMPDispatcher 
{


    private static Logger logger = Logger.getLogger(ZVPRTMPDispatcher.class.getName());
    
    public static void dispatch(ThreadPoolExecutor reqpoolex, WmsEvent event )
    {
        // What happens when the pool is saturated depends on the caller's executor and its
        // rejection policy.
        reqpoolex.execute(new RequestExecutor(event));
    }
    
    static class RequestExecutor implements Runnable{

        WmsEvent event = null;

        public RequestExecutor(WmsEvent event)
        {
            this.event = event;
        }
        
        @Override
        public void run()
        {
            try
            {
                WCPRequest request = new WCPRequest(ConfManager.getZVPRTMPWCPURI());
                request.addParam("event", HttpDataWraper.getString(event));
                // The routing key is set whether or not callid is present, so a missing callid
                // passes null.
                request.setRkey( (String)event.getData("callid") );
                WCPResponseCBListener responseCBListener = new ZVPRTMPCallbackListener();
                WCPAPIDispatcher.sendRequest( ConfManager.getZVPRTMPPoolName(),request,responseCBListener); 
            }
            catch(Exception e)
            {
                // Any failure while building or sending the request is only logged; the caller is
                // never told about it.
                logger.log(Level.SEVERE, "ZVPRTMPDispatcher -> Unable to dispatch the API message", e);
            }
        }
    }
    
}
