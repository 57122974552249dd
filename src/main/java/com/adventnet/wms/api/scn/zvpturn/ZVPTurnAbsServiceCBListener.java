/*
 * Receives call-summary callbacks for the chat service's ZVPTURN category and passes each one to a
 * subclass. handle reads the operation, call id and encoded summary from the event and decodes the
 * summary into a Hashtable. For the "directcallsummary" operation it calls the abstract
 * directCallSummary hook, then answers 200, or 500 on any exception. register must run before
 * callbacks can arrive: it sets up dispatching, the admin URL property and a meta listener, then
 * registers the listener under the category.
 */
package com.adventnet.wms.api.scn.zvpturn;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.zvp.ZVPMetaListener;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ZVPTurnAbsServiceCBListener extends AbsServiceCBListener {

	private static Logger logger = Logger.getLogger(ZVPTurnAbsServiceCBListener.class.getName());

	public ZVPTurnAbsServiceCBListener(int limit) {
		// Service, category and operation name are fixed here; subclasses choose only the limit.
		super(WmsService.CHAT, WMSServiceCBConstants.Category.ZVPTURN, "directcallsummary", limit);
	}

	@Override
	public void handle(WMSServiceCBEvent event, ServiceCBResponse response) {

		try {
			String opr = event.getData("opr");
			String callid = event.getData("callid");
			// Decoding runs before the switch, so it happens for every operation, not only
			// directcallsummary.
			Hashtable directCallSummary = (Hashtable) HttpDataWraper.getObject(event.getData("callsummary"));
			// A null opr makes the switch throw NullPointerException, which the catch turns into
			// 500; unmatched operations still get 200.
			switch (opr) {
			case "directcallsummary":
				directCallSummary(callid,opr,directCallSummary);
				logger.info("<------ Callsummary Details Received ------>" + directCallSummary);
				break;
			}
			response.setResponseCode("200");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Turn --> Exception in TurnSCNListener" , e);
			response.setResponseCode("500");
		}
	}
	
	public abstract void directCallSummary(String callid , String opr, Hashtable directCallSummary );


	public static void register(ZVPTurnAbsServiceCBListener listener) throws Exception {
		try {
			WCPAPIDispatcher.initialize();
			ConfManager.getWmsAdminServer();
			// The property is JVM-wide and is set before the listener is registered.
			System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
			WCPSessionManager.registerMetaListener("zvpturnapi", new ZVPMetaListener());
			ServiceCBManager.registerListener(WMSServiceCBConstants.Category.ZVPTURN.getCategory(), listener, ConfManager.getBlog());
		} catch (Exception e) {
			// Failures are logged here and then passed on to the caller.
			logger.log(Level.SEVERE, "Turn --> Exception in TurnSCNListener Register", e);
			throw e;
		}
	}

}
