package com.adventnet.wms.api.zvp.httptunnelling;

import com.adventnet.wms.api.ConfManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's ZHTEventHandler (HTTP tunnelling: walkie-talkie, conference join/leave, live
 * transcription events): the class named by "httptunnellinghandler" in wmsapi.properties, or the one set by
 * setCBHandler.
 */
public class ZHTApi {

	private static final Logger LOGGER = Logger.getLogger(ZHTApi.class.getName());

	private static ZHTEventHandler handler = null;

	static {
		String handlerClass = ConfManager.getHttpTunnellingHandler();
		if (handlerClass != null) {
			try {
				setCBHandler((ZHTEventHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set ZHTEventHandler " + handlerClass, e);
			}
		}
	}

	public static void setCBHandler(ZHTEventHandler h) {
		handler = h;
	}

	public static ZHTEventHandler getCBHandler() {
		return handler;
	}
}
