package com.adventnet.wms.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's ZVPRTMPHandler (RTMP streaming events): the class named by "zvprtmphandler" in wmsapi.properties, or the one
 * set by setHandler.
 */
public class ZVPRTMPApi {

	private static final Logger LOGGER = Logger.getLogger(ZVPRTMPApi.class.getName());

	private static ZVPRTMPHandler handler = null;

	static {
		String handlerClass = ConfManager.getZVPRTMPHandler();
		if (handlerClass != null) {
			try {
				setHandler((ZVPRTMPHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set ZVPRTMPHandler " + handlerClass, e);
			}
		}
	}

	public static void setHandler(ZVPRTMPHandler h) {
		handler = h;
	}

	public static ZVPRTMPHandler getHandler() {
		return handler;
	}
}
