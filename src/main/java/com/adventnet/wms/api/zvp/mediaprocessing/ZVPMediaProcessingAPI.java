/*
 * Sends media-processing requests (start polling, HLS recovery, status lookup and VOD
 * regeneration) to the media server as WmsEvent objects, and holds the one process-wide handler
 * for media-processing callbacks. Each public method builds an event stamped with the configured
 * product id and a data payload, then sends it through one of two private helpers. Synchronous
 * calls go through dispatchSyncEvent, which returns the server reply, or null on failure.
 * Fire-and-forget calls go through dispatchAsyncRequest. The handler is a static field, loaded
 * once from configuration when the class initialises, and any caller can replace it through the
 * setter.
 */
package com.adventnet.wms.api.zvp.mediaprocessing;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.filter.ZVPAPIRequestFilter;
import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.api.wcp.ZVPMediaDispatcher;
import com.adventnet.wms.api.zvp.ZVPAPIConstants;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.zvp.ZVPException;
import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingConstants;
import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingResponse;
import com.adventnet.wms.common.zvp.recording.MediaConverter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

public class ZVPMediaProcessingAPI {
	private static Logger logger = Logger.getLogger(ZVPMediaProcessingAPI.class.getName());
	
	/**
	 * Shared by all callers. It stays null when no handler class is configured or loading it
	 * fails, so readers of getMediaProcessingHandler must allow for null.
	 */
	private static ZVPMediaProcessingHandler zvpmprh = null;
	static {
		// Runs once at class load. The configured name must be a fully qualified class with a
		// public no-arg constructor that extends ZVPMediaProcessingHandler. Any failure, including
		// a class that is not a handler (ClassCastException), is only logged and leaves the
		// handler null.
		String mediaprocessinghandler = ConfManager.getZVPMediaProcessingHandler();
		if(mediaprocessinghandler!=null) {
			try {
				setMediaProcessingHandler( (ZVPMediaProcessingHandler)Class.forName(mediaprocessinghandler).newInstance() );
				logger.info("setting mediaprocessinghandler as "+mediaprocessinghandler);
			}
			catch(Exception e) {
				logger.severe("Exception while setting mediaprocessinghandler : "+mediaprocessinghandler+" | "+e.getMessage());
			}
		}
	}
	public ZVPMediaProcessingAPI() {}

	/**
	 * Replaces the handler for every caller, including one set by the static block; passing null
	 * clears it.
	 */
	public static void setMediaProcessingHandler(final ZVPMediaProcessingHandler handler) {
		ZVPMediaProcessingAPI.zvpmprh = handler;
	}
	
	public static ZVPMediaProcessingHandler getMediaProcessingHandler() {
		return ZVPMediaProcessingAPI.zvpmprh;
	}
	
	/**
	 * <p>Starts polling media processor system for any items configured for transcoding/HLS.</p>
	 * @param details Details sent along with the polling request
	 * @return Returns true if the media server responded with true; false otherwise, including when the request failed.
	 * @throws ZVPException
	 */
	public static boolean startMediaProcessorPolling(Hashtable details) throws ZVPException {
		WmsEvent event = new WmsEvent();
		String prd = ConfManager.getProductId();
		event.setOpr(ZVPMediaProcessingConstants.START_POLLING.getValue());
		event.putData(ZVPMediaProcessingConstants.PRODUCT.getValue(), prd);
		event.putData(ZVPMediaProcessingConstants.DATA.getValue(), details);
		ZVPUtil.addZVPCallbackDomain(event);
		// The reply is expected as a String. dispatchSyncEvent yields null on any dispatch
		// exception, and Boolean.parseBoolean(null) is false, so a failed request reads the same
		// as a server answer of false. A reply that is not a String throws ClassCastException
		// here.
		boolean resp = Boolean.parseBoolean(  (String)dispatchSyncEvent(event)  );
		return resp;
	}
	
	public static void initiateHLSRecovery(Hashtable details) throws ZVPException {
		WmsEvent event = new WmsEvent();
		String prd = ConfManager.getProductId();
		event.setOpr(ZVPAPIConstants.ConferenceAPIConstants.INITIATE_HLS_RECOVERY.getApiName());
		event.putData(ZVPMediaProcessingConstants.PRODUCT.getValue(), prd);
		event.putData(ZVPMediaProcessingConstants.DATA.getValue(), details);
		ZVPUtil.addZVPCallbackDomain(event);
		// The API name passed as the async call id is the same value set as the opr above.
		dispatchAsyncRequest(ZVPAPIConstants.ConferenceAPIConstants.INITIATE_HLS_RECOVERY.getApiName(), event);
	}
	
	public static ZVPMediaProcessingResponse getMediaProcessingStatus(final String mediaProcessingId) throws ZVPException {
		WmsEvent event = new WmsEvent();
		String prd = ConfManager.getProductId();
		// The opr is the media-processing prefix and the status operation joined by a dot. Unlike
		// the other requests, no callback domain is added, and the reply is read in place.
		event.setOpr(ZVPMediaProcessingConstants.MEDIA_PROCESSING.getValue()+"."+ZVPMediaProcessingConstants.OPR_GET_MEDIA_PROCESSING_STATUS.getValue());
		event.putData(ZVPMediaProcessingConstants.PRODUCT.getValue(), prd);
		event.putData(ZVPMediaProcessingConstants.MEDIA_PROCESSING_ID.getValue(), mediaProcessingId);
		// The raw reply is cast to Hashtable, so a reply of any other type throws
		// ClassCastException before it is parsed.
		return ZVPMediaProcessingResponse.importDataFromHashtable((Hashtable)dispatchSyncEvent(event) );
	}
	
	/**
	 * <p>Regenerate VOD API for already existing recordingId list. Does nothing if the conversion details are not valid.</p>
	 * @param conversiondetails_map {recordingId:MediaConverter Object...} Pass Map to process multiple recordings
	 * @throws ZVPException
	 */
	public static void startRegenerateVOD(HashMap<String,MediaConverter> conversiondetails_map) throws ZVPException {
		// An invalid map returns silently without throwing, so callers cannot tell a rejected map
		// from a dispatched one.
		if(!ZVPAPIRequestFilter.isValidConversionDetails(conversiondetails_map)) {
			return;
		}
		WmsEvent event = new WmsEvent();
		String prd = ConfManager.getProductId();
		ZVPUtil.addZVPCallbackDomain(event);	
		event.setOpr(ZVPAPIConstants.ConferenceAPIConstants.REGENERATE_VOD.getApiName());
		// Uses the literal keys "prd" and "conversiondetails" rather than the
		// ZVPMediaProcessingConstants keys used by the other requests.
		event.putData("prd", prd);
		event.putData("conversiondetails", conversiondetails_map );
		dispatchAsyncRequest(ZVPAPIConstants.ConferenceAPIConstants.REGENERATE_VOD.getApiName(), event);
	}

	
	private static void dispatchAsyncRequest(String callid,WmsEvent event) {
		ZVPMediaDispatcher.dispatchAsyncRequest(callid, event);
	}
	
	/**
	 * Catches every exception from the synchronous dispatch, logs it at info level together with
	 * the event, and returns null, so callers never see dispatch failures as exceptions.
	 */
	private static Object dispatchSyncEvent(WmsEvent event){
		try{
			Object response= ZVPMediaDispatcher.dispatchSyncRequest(event, event.getOpr());
			return response;
		}catch (Exception ex) {
			logger.info("Exception is Dispatch Sync Event event: "+event+"  "+ex);
		}	
		return null;
	}
}
