package com.adventnet.wms.api;

import com.adventnet.wms.api.wcp.ZVPMediaDispatcher;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts and joins conferences on the ZVP media server, and holds the application's NRSConferenceHandler and
 * NRSErrorHandler (the classes named by "nrsconferencehandler" and "nrserrorhandler" in wmsapi.properties, or the
 * ones set here) that NRSListenerAction hands the conference callbacks to.
 */
public class NRSApi {

	private static final Logger LOGGER = Logger.getLogger(NRSApi.class.getName());

	private static NRSConferenceHandler conferenceHandler = null;
	private static NRSErrorHandler errorHandler = null;

	static {
		try {
			if (ConfManager.getNRSConferenceHandler() != null) {
				setConferenceHandler((NRSConferenceHandler) Class.forName(ConfManager.getNRSConferenceHandler()).getDeclaredConstructor().newInstance());
			}
			if (ConfManager.getNRSErrorHandler() != null) {
				setErrorHandler((NRSErrorHandler) Class.forName(ConfManager.getNRSErrorHandler()).getDeclaredConstructor().newInstance());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to set the NRS handlers", e);
		}
	}

	/**
	 * Sends the conference's "conference.initiateconference" event to the media server, routed by its entity id.
	 */
	public static void initiateConference(Conference conference) throws Exception {
		ZVPMediaDispatcher.dispatchAsyncRequest(conference.getEntityId(), conference.getDetails());
	}

	/**
	 * Sends the conference's "conference.joinconference" event to the media server, routed by its call id.
	 */
	public static void joinConference(Conference conference) {
		ZVPMediaDispatcher.dispatchAsyncRequest(conference.getCallId(), conference.getDetails());
	}

	public static void setConferenceHandler(NRSConferenceHandler handler) {
		conferenceHandler = handler;
	}

	public static NRSConferenceHandler getConferenceHandler() {
		return conferenceHandler;
	}

	public static void setErrorHandler(NRSErrorHandler handler) {
		errorHandler = handler;
	}

	public static NRSErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
