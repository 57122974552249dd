package com.adventnet.wms.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's ZTIHandler (telephony events): the class named by "ztihandler" in wmsapi.properties, or the one
 * set by setZTIHandler.
 */
public class ZTIApi {

	private static final Logger LOGGER = Logger.getLogger(ZTIApi.class.getName());

	private static ZTIHandler handler = null;

	static {
		String handlerClass = ConfManager.getZTIHandler();
		if (handlerClass != null) {
			try {
				setZTIHandler((ZTIHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set ZTIHandler " + handlerClass, e);
			}
		}
	}

	public static void setZTIHandler(ZTIHandler h) {
		handler = h;
	}

	public static ZTIHandler getZTIHandler() {
		return handler;
	}
}
