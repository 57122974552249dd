package com.adventnet.wms.api.zvp.voip;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.wcp.VoIPCBListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's VoIPCBListener (dial-in bridge and remove status): the class named by "voipcbhandler" in
 * wmsapi.properties, or the one set by setCBHandler.
 */
public class VoIPAPI {

	private static final Logger LOGGER = Logger.getLogger(VoIPAPI.class.getName());

	private static VoIPCBListener handler = null;

	static {
		String handlerClass = ConfManager.getVoIPCBHandler();
		if (handlerClass != null) {
			try {
				setCBHandler((VoIPCBListener) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set VoIPCBListener " + handlerClass, e);
			}
		}
	}

	public static void setCBHandler(VoIPCBListener h) {
		handler = h;
	}

	public static VoIPCBListener getCBHandler() {
		return handler;
	}
}
