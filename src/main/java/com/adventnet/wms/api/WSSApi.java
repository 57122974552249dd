package com.adventnet.wms.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's WSSHandler (web streaming server events): the class named by "wsshandler" in wmsapi.properties, or the one
 * set by setHandler.
 */
public class WSSApi {

	private static final Logger LOGGER = Logger.getLogger(WSSApi.class.getName());

	private static WSSHandler handler = null;

	static {
		initWSSHandler();
	}

	/**
	 * Sets the handler from the class named in wmsapi.properties; false when none could be set.
	 */
	public static boolean initWSSHandler() {
		String handlerClass = ConfManager.getWSSHandler();
		if (handlerClass != null) {
			try {
				setHandler((WSSHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set WSSHandler " + handlerClass, e);
			}
		}
		return handler != null;
	}

	public static void setHandler(WSSHandler h) {
		handler = h;
	}

	public static WSSHandler getHandler() {
		return handler;
	}
}
