/*
 * Receives callback response events over WCP and passes each to
 * NotificationExecutorService.updateResponse. It then records the event's response code in the
 * scn_response stats. Decode or update failures are logged and dropped, and errors and forwards
 * are ignored.
 */
package com.adventnet.wms.servercommon.components.scn.listener;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.scn.NotificationExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceMessageListener implements WCPListener {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceMessageListener.class.getName());

	@Override
	public void onMessage(String source, int dataType, String data) {
		try {
			WMSServiceCBEvent event = HttpDataWraper.getWMSServiceCBEvent(data);
			NotificationExecutorService.updateResponse(event);
			StatsDB.addData("scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),event.getResponseCode(),DC.getServertype(),DC.getCluster(),event.getOpr(),event.getAppServerIp(),1);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"NFE_ERR --> Exception in ServiceMessageListener ", e);
		}
	}

	/**
	 * Delivery errors are ignored with no logging or retry.
	 */
	@Override
	public void onError(String poolname, int dataType, String data, String reason) {

	}

	@Override
	public Hashtable handleForward(String sourcePOOLName, Hashtable header) {
		// Returns null for every forward request.
		return null;
	}

}
