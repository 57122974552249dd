/*
 * Registers or unregisters a batch of callback subscribers, each assigned to its owning ALS server
 * by SCNDistributionManager.getServer on its SCN routing key. The request from the caller is
 * grouped by owner, and the whole original list is forwarded once to each other owner, marked by
 * the x-req-scn-forwarded header so the receiver does not forward it again. Only the group owned
 * by this server is applied here, by storing details through SCNSubscriberInfo and then
 * registering with or removing from SCNExecutorService. One response is always sent from the
 * finally block, with "success", or "failure" and code 500.
 */
package com.adventnet.wms.servercommon.components.scn.als.wcp.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNSubscriberInfo;
import com.adventnet.wms.servercommon.components.scn.als.nfe.SCNExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegisterNFSubscriber implements WCPServlet {

	private static Logger logger = Logger.getLogger(RegisterNFSubscriber.class.getName());

	@Override
	public void wcpService(WCPRequest request, WCPResponse response) throws Exception {

		logger.info("SCN --> register req received params - " + request.getParam("cbsubscriber") + " " + request.getParam("opr"));

		try {

			String subscriberIP = WCPThreadLocal.getRemoteIp();
			String opr = request.getParam("opr");
			// A missing opr means register. Any other value is recorded in stats as UNRegister,
			// but only the exact value "unregister" changes stored state further down.
			if (opr == null) {
				opr = "register";
			}

			
			// The cbsubscriber parameter decodes to a list of strings, and each string is parsed
			// into one CallBackSubscriber.
			List<String> rawSubscribersList = (List<String>) HttpDataWraper.getObject(request.getParam("cbsubscriber"));
			final Map<String, List<CallBackSubscriber>> subscribersMap = new HashMap<>();
			
			for (String currentSub : rawSubscribersList) {
				CallBackSubscriber cbSubscriber = new CallBackSubscriber(currentSub);
				// On the original request the subscriber IP is the caller's remote address. On a
				// forwarded request it is the remotappserverip parameter, so the owner stores the
				// same IP the first server saw.
				if (!Boolean.parseBoolean(request.getHeader("x-req-scn-forwarded"))) {
					cbSubscriber.setSubscriberIP(subscriberIP);
				} else {
					cbSubscriber.setSubscriberIP(request.getParam("remotappserverip"));
				}

				String alsIP = SCNDistributionManager.getServer(cbSubscriber.getSCNRkey());
				if (!subscribersMap.containsKey(alsIP)) {
					subscribersMap.put(alsIP, new ArrayList<CallBackSubscriber>());
				}
				subscribersMap.get(alsIP).add(cbSubscriber);
				// A forwarded request records stats only for subscribers owned by this server. The
				// original request records stats for every subscriber in the list.
				if (Boolean.parseBoolean(request.getHeader("x-req-scn-forwarded")) && !alsIP.equals(SCNDistributionManager.getServerIp())) {
					continue;
				}
				if("register".equals(opr)) {					
					StatsDB.addData("scn_subscriber_info", cbSubscriber.getAPIName(), cbSubscriber.getPrd(), cbSubscriber.getCategory(), cbSubscriber.getListener(), "Register", DC.getServertype(), DC.getCluster(), cbSubscriber.getSubscriberIP(), 1);
				}else {
					StatsDB.addData("scn_subscriber_info", cbSubscriber.getAPIName(), cbSubscriber.getPrd(), cbSubscriber.getCategory(), cbSubscriber.getListener(), "UNRegister", DC.getServertype(), DC.getCluster(), cbSubscriber.getSubscriberIP(), 1);
				}
				
			}

			if (!Boolean.parseBoolean(request.getHeader("x-req-scn-forwarded"))) {
				// One forward goes out per remote owner. Each carries the full original subscriber
				// list, and the receiver regroups it and acts only on its own share.
				for (String alsIP : subscribersMap.keySet()) {
					if (!alsIP.equals(SCNDistributionManager.getServerIp())) {

						// Forward the request to the ALS server owning these subscribers
						WCPRequest req = new WCPRequest("scn/registerservicecb");
						
						req.addParam("cbsubscriber", request.getParam("cbsubscriber"));
						req.addParam("remotappserverip", subscriberIP);
						req.addHeader("x-req-scn-forwarded", "true");
						req.addParam("opr", opr);
						req.addParam("isredirected", "true");

						WCPDispatcher.sendRequest("scn-isc", alsIP, req, null);
					}
				}
			}

			// Nothing is applied locally when no subscriber maps to this server's IP. Details are
			// stored before the NF engine call in both branches.
			if (subscribersMap.get(SCNDistributionManager.getServerIp()) != null) {

				if ("register".equals(opr)) {
					addToSubscriberRedisConnInfo(subscribersMap.get(SCNDistributionManager.getServerIp()));
					registerToNFEngine(subscribersMap.get(SCNDistributionManager.getServerIp()));
				} else if ("unregister".equals(opr)) {
					removeFromSubscriberRedisConnInfo(subscribersMap.get(SCNDistributionManager.getServerIp()));
					unregisterFromNFEngine(subscribersMap.get(SCNDistributionManager.getServerIp()));
				}

			}

			response.setResponseData("success");


		} catch (final Exception e) {
			// The return still runs the finally block, so a failed request also gets its response
			// sent exactly once.
			logger.log(Level.SEVERE, "Error processing register nf request data = " + request.getReqAsData(), e);
			response.setResponseData("failure");
			response.setResponseCode(500);
			return;
		} finally {
			response.sendResponse();
		}
	}

	/**
	 * Stores each subscriber's details through SCNSubscriberInfo. An exception stops the loop and
	 * reaches the servlet's catch block.
	 */
	public static void addToSubscriberRedisConnInfo(List<CallBackSubscriber> subscriberList) {
		for (final CallBackSubscriber subscriber : subscriberList) {
			SCNSubscriberInfo.addSubscriberDetails(subscriber);
		}
	}

	public static void removeFromSubscriberRedisConnInfo(List<CallBackSubscriber> subscriberList) {
		for (final CallBackSubscriber subscriber : subscriberList) {
			SCNSubscriberInfo.removeSubscriberDetails(subscriber);
		}
	}

	/**
	 * Each subscriber is registered independently. A failure is logged and the rest still run, and
	 * true is returned once the loop ends.
	 */
	public static boolean registerToNFEngine(List<CallBackSubscriber> subscribersList) {
		for (final CallBackSubscriber currentSubscriber : subscribersList) {
			try {
				SCNExecutorService.registerIP(currentSubscriber);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "SUBREG --> Error while adding to NF Engine " + currentSubscriber.toString(), e);
			}
		}

		return true;
	}
	
	/**
	 * Mirrors registerToNFEngine: each removal failure is logged and skipped, and the method
	 * returns true.
	 */
	public static boolean unregisterFromNFEngine(List<CallBackSubscriber> subscribersList) {
		for (final CallBackSubscriber currentSubscriber : subscribersList) {
			try {
				SCNExecutorService.removeIP(currentSubscriber);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "SUBREG --> Error while adding to NF Engine " + currentSubscriber.toString(), e);
			}
		}

		return true;
	}
}
