/*
 * Handles WCP responses and errors for callback notifications sent to app servers, and routes each
 * result to the ALS server that owns it. The owner comes from SCNDistributionManager using the
 * request rkey. When there is no alsnfid param, the owner is the event's source IP instead. If the
 * owner is this server, the executor response is updated and dispatchResponse records stats, then
 * forwards the event to the origin server named in a header or hands it to
 * ServiceCBNotificationManager. Otherwise dispatchToSourceALS sends it as type 3 on "scn-isc".
 * onError also re-dispatches 408 timeouts.
 */
package com.adventnet.wms.servercommon.components.scn.als.wcp.listener;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SCNCBResponseListener implements WCPResponseCBListener{
	private static Logger logger=Logger.getLogger(SCNCBResponseListener.class.getName());
	
    @Override
    public void onResponse(WCPRequest request, WCPResponse response) 
    
    {
		try {
			String rkey=request.getRKey();
			
			// Default owner derived from the rkey; replaced below when the request carries no
			// alsnfid.
			String alsIP= SCNDistributionManager.getServer(rkey);
						
			String alsNfid=request.getParam("alsnfid");
			// With alsnfid the dispatcher is told a response arrived; without it the request body
			// is decoded as the event, handled here, and its source IP names the owner.
			if(alsNfid!=null)
			{
				SCNDispatcher.updateResponse(alsNfid);
			}
			else
			{
				WMSServiceCBEvent data=HttpDataWraper.getWMSServiceCBEvent(request.getData());
				alsIP=data.getSourceIP();
				ServiceCBNotificationManager.handleResponse(data);
			}
			
			if(SCNDistributionManager.getServerIp().equals(alsIP))
			{
				String prd=request.getParam("prd");
				String appServerIP=request.getParam("appserverip");
				//Updating NES response
				if(alsNfid!=null)
				{
					// The executor is updated only for dispatcher-sent events, which are the ones
					// that carry alsnfid.
					SCNExecutorService.updateResponse(prd,alsNfid, appServerIP,response.getResponseCode());
				}
				dispatchResponse(request, response);
			}
			else
				dispatchToSourceALS(request, response, alsIP);
			
		} catch (Exception e) {
			// Any failure, including decoding the body, is logged and swallowed, and the response
			// is not routed.
			logger.log(Level.WARNING,"Nfe --> Exception in SCNCBResponseListener onResponse ",e);
		}
    }

    
    @Override
    public void onError(WCPRequest request, WCPResponse response) 
    {
		try{
			String rkey=request.getRKey();
			String alsIP=SCNDistributionManager.getServer(rkey);
			
			String alsNfid=request.getParam("alsnfid");
			if(alsNfid!=null)
			{
				SCNDispatcher.updateResponse(alsNfid);
			}
			// Only a 408 is retried. An event with retry count 3 is resent with count 4; one
			// already at 4 falls through to normal error routing, so an event is retried at most
			// four times.
			if(response.getResponseCode().equals("408"))
			{
				WMSServiceCBEvent data=HttpDataWraper.getWMSServiceCBEvent(request.getData());
				if(Integer.parseInt(data.getRetryCount()) <= 3)
				{
					try
					{
						data.setRetryCount(Integer.toString(Integer.parseInt(data.getRetryCount())+1));
						// When dispatch returns false or throws, execution continues to the error
						// routing below.
						boolean isDispatched=SCNDispatcher.dispatchCBEvent(data);
						if(isDispatched){
							StatsDB.addData("als_nfe_out_stats",data.getAPIName(),data.getPrd(), data.getCategory(), data.getListener(),DC.getServertype(),DC.getCluster(), data.getOpr(), data.getAppServerIp(), 1);
							// A successful re-dispatch records outbound stats and skips routing
							// this error response.
							return;
						}
					}catch(Exception e){
						data.setResponseCode("501");
					}
				}
			}
			if(SCNDistributionManager.getServerIp().equals(alsIP))
			{
				String prd=request.getParam("prd");
				String appServerIP=request.getParam("appserverip");
				//Updating NES response			
				if(alsNfid!=null)
				{
					SCNExecutorService.updateResponse(prd,alsNfid,appServerIP, response.getResponseCode());
				}
				dispatchResponse(request, response);
			}
			else
				dispatchToSourceALS(request, response, alsIP);	
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Nfe --> Exception in SCNCBResponseListener onError ",e);
		}
	}
	

    /**
     * The request body is decoded again into a fresh event that carries the response code and any
     * response data.
     */
    private void dispatchToSourceALS(WCPRequest request, WCPResponse response, String alsIP) 
	{
    	WMSServiceCBEvent event=HttpDataWraper.getWMSServiceCBEvent(request.getData());
        event.setResponseCode(response.getResponseCode());
    	if(response.getResponseData()!=null)
   	 		event.setResponseData(response.getResponseData());
   	
    	try
   	 	{  
   	 		// Type 3 is what ServiceMessageListener treats as a response from another ALS; a send
   	 		// failure is only logged, and stats are recorded either way.
   	 		WCPDispatcher.sendData("scn-isc", alsIP,3,HttpDataWraper.getString(event));
   	 	}
   	 	catch(Exception e)
   	 	{
   	 		logger.log(Level.WARNING,"Nfe --> Exception in dispatchToSourceALS wcp re-direction to another alsip="+alsIP+" dispatch apiname - "+event.getAPIName()+" prd - "+event.getPrd()+" ip = "+event.getAppServerIp(),e);
   	 	}
    	StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(),event.getCategory(),event.getListener(),response.getResponseCode(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
	}

	private void dispatchResponse(WCPRequest request, WCPResponse response) 
	{
		WMSServiceCBEvent event=HttpDataWraper.getWMSServiceCBEvent(request.getData());
		StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(),event.getCategory(),event.getListener(),response.getResponseCode(),DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
		String sourceip=request.getHeader("x-cbevent-origin-ip");
		// With no origin header, only the stats above are recorded.
		if(sourceip==null)
			return;
		// A different origin server gets the response forwarded through the dispatcher.
		if(!sourceip.equals(SCNDistributionManager.getServerIp()))
		{	
			event.setResponseCode(response.getResponseCode());
			if(response.getResponseData()!=null)
	   	 		event.setResponseData(response.getResponseData());
			SCNDispatcher.dispatchCBResponse(event);
			return;
		}
		
		// When this server is the origin, the event is handed on only if the isresponseenabled
		// header parses as true; a missing header parses as false.
		if(Boolean.parseBoolean(request.getHeader("isresponseenabled")))
		{
			event.setResponseCode(response.getResponseCode());
			if(response.getResponseData()!=null)
	   	 		event.setResponseData(response.getResponseData());
			ServiceCBNotificationManager.handleResponse(event);
		}		
	}
	
}
