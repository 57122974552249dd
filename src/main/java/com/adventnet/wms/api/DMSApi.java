package com.adventnet.wms.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's DMSHandler (device messaging events): the class named by "dmshandler" in wmsapi.properties, or the one
 * set by setHandler.
 */
public class DMSApi {

	private static final Logger LOGGER = Logger.getLogger(DMSApi.class.getName());

	private static DMSHandler handler = null;
	private static boolean revisedModel = false;
	private static ArrayList domains = new ArrayList();

	static {
		String handlerClass = com.adventnet.wms.api.dms.DMSConfManager.getDMSHandler();
		if (handlerClass != null) {
			try {
				setHandler((DMSHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set DMSHandler " + handlerClass, e);
			}
		}
	}

	public static void setHandler(DMSHandler h) {
		handler = h;
	}

	public static DMSHandler getHandler() {
		return handler;
	}

	/**
	 * Sends a message to devices as a WMS event ("route.devicemsg", message type 650) through the
	 * API's own connection to the WMS servers: the path when the DMS push connection can't be used.
	 */
	public static void dispatchDirectMsg(String deviceids, String operation, Object msg) {
		ArrayList<String> reciparr = new ArrayList<String>();
		for (Object deviceid : CommonUtil.getList(deviceids)) {
			reciparr.add("^" + ConfManager.getProductId() + "_" + deviceid);
		}
		Hashtable msgObj = new Hashtable();
		msgObj.put("opr", operation);
		msgObj.put("data", msg);
		WmsEvent event = new WmsEvent();
		event.setOpr("route.devicemsg");
		event.setRKey(String.join(",", reciparr));
		event.putData("mtype", "650");
		event.putData("ulist", reciparr);
		event.putData("msg", msgObj);
		WmsApiDispatcher.dispatch(event);
	}

	/** The DMS servers now give a device's domain the stock way. */
	public static void enableStockModel() {
		revisedModel = false;
		LOGGER.log(Level.INFO, "DMSAPI getdomain model : stock");
	}

	/** The DMS servers now give a device's domain the revised way. */
	public static void enableRevisedModel() {
		revisedModel = true;
		LOGGER.log(Level.INFO, "DMSAPI getdomain model : revised");
	}

	/** The DMS domains, as the servers last announced them. */
	public static void updateDomainUsingMetaData(ArrayList domainDetails) {
		domains = domainDetails;
		LOGGER.log(Level.INFO, "DMSAPI domains updated : {0}", domainDetails);
	}
}
