/*
 * Receives callback events from other servers over WCP, decodes each payload into a
 * WMSServiceCBEvent and acts on the integer message type. Type 1 sends the notification through
 * SCNExecutorService, answering a failure with a 501 response. Type 2 dispatches the event, and
 * types 3 and 4 dispatch it as a response; type 3 also updates the executor's record.
 * handleForward and onError do nothing.
 */
package com.adventnet.wms.servercommon.components.scn.als.wcp.listener;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceMessageListener implements WCPListener{
	private static final Logger LOGGER = Logger.getLogger(ServiceMessageListener.class.getName());
	
	 
	@Override
	public Hashtable handleForward(String adventnetSourceAddr, Hashtable data) 
{
		// Always returns null, so nothing is forwarded.
		return null;
	}

	@Override
	@SuppressWarnings("fallthrough")
	public void onMessage(String adventnetSourceAddr, int type, String data) {
		try{
			// Decoded before the switch, so a bad payload of any type lands in the outer catch and
			// is logged as severe.
			WMSServiceCBEvent event=HttpDataWraper.getWMSServiceCBEvent(data);
			switch(type){
				case 1 : //from server common callback
				try{
					SCNExecutorService.sendCBNotification(event);
				}
				catch (WMSException e) {
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append("Error sending data in NES event rkey").append(event.getSCNRkey());
					LOGGER.log(Level.FINE,strBuffer.toString(),e);
					event.setResponseCode("501");
					StatsDB.addData("scn_response", event.getAPIName(), event.getPrd(),event.getCategory(),event.getListener(),"501",DC.getServertype(),DC.getCluster(), event.getOpr(),event.getAppServerIp(),1);
					SCNDispatcher.dispatchCBResponse(event);
				}
				break;
				
				case 2: //from other als
				SCNDispatcher.dispatchCBEvent(event);
				break;
				
				case 3: //from other als serviceGW response
				// The executor record is updated only when the event carries an ALS nfid.
				if(event.getALSNfid()!=null)
				{
					SCNExecutorService.updateResponse(event.getPrd(),event.getALSNfid(),event.getAppServerIp(),event.getResponseCode());
				}
				SCNDispatcher.dispatchCBResponse(event);
				break;
				
				case 4: //from other als error response
				// Case 4 falls through into the empty default, and any other type does nothing.
				SCNDispatcher.dispatchCBResponse(event);
				
				default:
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "NFE_ERR --> Exception in ServiceMessageListener ", e);
		}
	}
	
	@Override
	public void onError(String serverIP, int erriid, String data, String errorServiceName) 
	{}


}
