/*
 * Accepts a serialized callback event and routes it. An event that names an app server is
 * dispatched directly through SCNDispatcher. Any other event goes to the ALS server owning its
 * routing key, either forwarded over the scn-isc pool or handed to SCNExecutorService when this
 * server is the owner. Failures answer 501, and the dispatch and WMSException failures are also
 * recorded in StatsDB.
 */
package com.adventnet.wms.servercommon.components.scn.als.wcp.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceMessageServlet implements WCPServlet {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceMessageServlet.class.getName());

	public static final String RKEY_DELIMITER = "-";
	
	@Override
	public void wcpService(WCPRequest request, WCPResponse response) throws Exception {
		try {
			// Requests carrying an API name from any product other than RT are logged and dropped
			// before the event is decoded.
			if (WCPServlet.getApiName() != null && !WCPServlet.getPRD().equals("RT")){
				LOGGER.info("SCN --> Not a RTCP API Request from prd = "+WCPServlet.getPRD());
				return;
			}

			WMSServiceCBEvent event = HttpDataWraper.getWMSServiceCBEvent(request.getData());
			try {
				
				String scnRkey = event.getSCNRkey();
				
				// With no routing key on the event, one is built as api-prd-category-listener; for
				// example API "a", product "p", category "c" and listener "l" give "a-p-c-l". It
				// is used only in the branch without an app server IP.
				if(scnRkey == null) {
					StringBuffer rkeyBuffer = new StringBuffer();
					rkeyBuffer.append(event.getAPIName()).append(RKEY_DELIMITER).append(event.getPrd()).append(RKEY_DELIMITER)
					.append(event.getCategory()).append(RKEY_DELIMITER).append(event.getListener());
					scnRkey = rkeyBuffer.toString();
				}

				if (event.getAppServerIp() != null) {
					
					// A false result from dispatchCBEvent is answered with 501 and counted in the
					// scn_response stats.
					if(!SCNDispatcher.dispatchCBEvent(event)) {
						response.setResponseCode("501");
						StatsDB.addData("scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),"501",DC.getServertype(),DC.getCluster(),event.getOpr(),event.getAppServerIp(),1);
					} else {
						response.setResponseCode("200");
					}
				} else {
					String serverip = SCNDistributionManager.getServer(scnRkey);
					if (!SCNDistributionManager.getServerIp().equals(serverip)) {
						// When this server does not own the key, the event is reserialized and
						// sent over the scn-isc pool. The caller gets 200 as soon as the send
						// returns.
						WCPDispatcher.sendData("scn-isc", serverip, 1, HttpDataWraper.getString(event));
					} else {
						SCNExecutorService.sendCBNotification(event);
					}
					response.setResponseCode("200");					
				}
			}catch(WMSException e) {
				response.setResponseCode("501");
				StatsDB.addData("scn_response",event.getAPIName(),event.getPrd(),event.getCategory(),event.getListener(),"501",DC.getServertype(),DC.getCluster(),event.getOpr(),event.getAppServerIp(),1);
			}
			response.sendResponse();
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "Error sending data in NES event ", e);
			response.setResponseCode("501");
			response.sendResponse();
		}
	}

}
