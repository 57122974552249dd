/*
 * Sends recording control requests (start, stop, pause, resume), media transfer and clearing, and
 * layout-cache clearing as WmsEvent objects, choosing the transport per request. The four
 * recording-control methods first validate the recording's mandatory params and throw ZVPException
 * when any are missing, then route by the recording's input type. The other methods always use the
 * media route. Routing in dispatchAPIMessage prefers a configured connection pool and otherwise
 * sends to the configured server directly. RTMP sends share one static thread pool sized from
 * configuration.
 */
package com.adventnet.wms.api.zvp.recording;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.Dispatcher;
import com.adventnet.wms.api.filter.ZVPAPIRequestFilter;
import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.api.wcp.ZVPMediaDispatcher;
import com.adventnet.wms.api.wcp.ZVPRTMPDispatcher;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.util.ZVPConstants.ZVPMediaApiConstants;
import com.adventnet.wms.common.util.ZVPConstants.ZVPMediaApiVersion;
import com.adventnet.wms.common.util.ZVPConstants.ZVPRecordingConstants;
import com.adventnet.wms.common.zvp.ZVPException;
import com.adventnet.wms.common.zvp.recording.CustomLayoutInfo;
import com.adventnet.wms.common.zvp.recording.MediaRecording;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ZVPRecordingAPI{

	private static Logger logger = Logger.getLogger(ZVPRecordingAPI.class.getName());

	/**
	 * Bounded queue feeding the executor below; its capacity is read from configuration at class
	 * load.
	 */
	private static ArrayBlockingQueue<Runnable> zvprtmpqueue = new ArrayBlockingQueue<Runnable>(ConfManager.getZVPRTMPDispatchQueSize());
	/**
	 * With a bounded queue, ThreadPoolExecutor adds threads beyond the core count only once the
	 * queue is full, up to the max count. Idle extra threads end after 100 ms. Only the RTMP route
	 * is handed this pool.
	 */
	private static ThreadPoolExecutor zvprtmpreqpoolex = new ThreadPoolExecutor(ConfManager.getZVPRTMPDispatchThreadCount(),ConfManager.getZVPRTMPMaxDispatchThreadCount(), 100, TimeUnit.MILLISECONDS, zvprtmpqueue);

	public ZVPRecordingAPI() {}

	public static void startRecording(ZVPRecording recordingObj) throws Exception {	
		// The product id is set on the recording before getHashData, so it is part of the data
		// that is validated and sent.
		recordingObj.setPrd(ConfManager.getProductId());
		String opr = ZVPMediaApiConstants.START_RECORDING.getValue();
		Hashtable data = recordingObj.getHashData();
		// Validation is keyed by the constant's toString() text, while the opr sent is its
		// getValue(), so the two strings can differ.
		boolean isParams = ZVPUtil.validateMediaMandatoryParams(data, ZVPMediaApiConstants.START_RECORDING.toString());
		if(!isParams) {
			throw new ZVPException("Start Recording Mandatory Params Missing");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), data);
		// Recording-control requests carry version 1.1 and also put the call id at the top level
		// of the event.
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		event.putData(ZVPMediaApiConstants.CALLID.getValue(), recordingObj.getCallid());
		// The recording's input type decides media versus RTMP transport, and the call id is the
		// routing key.
		dispatchAPIMessage(recordingObj.getCallid(), opr, event,recordingObj.getInputType());
	}
	
	public static void stopRecording(ZVPRecording recObj) throws Exception {
		String opr = ZVPMediaApiConstants.STOP_RECORDING.getValue();
		recObj.setPrd(ConfManager.getProductId());
		Hashtable data =recObj.getHashData();
		boolean isParams = ZVPUtil.validateMediaMandatoryParams(data, ZVPMediaApiConstants.STOP_RECORDING.toString());
		if(!isParams) {
			throw new ZVPException("Stop Recording Mandatory Params Missing");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), data);
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		event.putData(ZVPMediaApiConstants.CALLID.getValue(), recObj.getCallid());
		 dispatchAPIMessage(recObj.getCallid(), opr,event,recObj.getInputType());
	}
	
	public static void pauseRecording(ZVPRecording recObj) throws Exception {
		String opr = ZVPMediaApiConstants.PAUSE_RECORDING.getValue();
		recObj.setPrd(ConfManager.getProductId());
		Hashtable data =recObj.getHashData();
		boolean isParams = ZVPUtil.validateMediaMandatoryParams(data, ZVPMediaApiConstants.PAUSE_RECORDING.toString());
		if(!isParams) {
			throw new ZVPException("Pause Recording Mandatory Params Missing");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), data);
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		event.putData(ZVPMediaApiConstants.CALLID.getValue(), recObj.getCallid());
		dispatchAPIMessage(recObj.getCallid(), opr, event,recObj.getInputType());
	}
	
	public static void resumeRecording(ZVPRecording recObj) throws Exception {
		String opr = ZVPMediaApiConstants.RESUME_RECORDING.getValue();
		recObj.setPrd(ConfManager.getProductId());
		Hashtable data =recObj.getHashData();
		boolean isParams = ZVPUtil.validateMediaMandatoryParams(data, ZVPMediaApiConstants.RESUME_RECORDING.toString());
		if(!isParams) {
			throw new ZVPException("Resume Recording Mandatory Params Missing");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), data);
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		event.putData(ZVPMediaApiConstants.CALLID.getValue(), recObj.getCallid());
		dispatchAPIMessage(recObj.getCallid(), opr,event,recObj.getInputType());
	}
	
	/**
	 * In this form the fields go as separate top-level keys under version 1.1, with no param
	 * validation. Layout details are added only when non-null.
	 */
	public static void transferMedia(String callid, String participantid, ArrayList<MediaRecording> recordingList, Hashtable layout_details) {
		String prd = ConfManager.getProductId();
		String opr = ZVPMediaApiConstants.TRANSFER_MEDIA.getValue();
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData("callid",callid);
		event.putData("prd",prd);
		event.putData("participantid",participantid);
		event.putData("recordinglist",recordingList);
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		if(layout_details != null) {
			event.putData(ZVPRecordingConstants.LAYOUT_DETAILS.getValue(), layout_details);
		}
		dispatchAPIMessage(callid, opr,event);
	}

	public static void transferMedia(ZVPRecording recObj) throws Exception
	{
		// The request is checked only when BYOK encryption is on; otherwise any recording object
		// is sent without this check, and a failed check throws a plain Exception.
		if(ConfManager.isBYOKEncryptionEnabled() && !ZVPAPIRequestFilter.isValidTransferMediaAPI(recObj))
		{
			throw new Exception("Invalid Transfermedia API");
		}

		WmsEvent event = new WmsEvent();
		String prd = ConfManager.getProductId();
		String opr = ZVPMediaApiConstants.TRANSFER_MEDIA.getValue();
		event.setOpr(opr);
		event.putData("callid", recObj.getCallid());
		event.putData("prd", prd);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), recObj.getHashData());
		// In this form the whole recording hash goes under DATA with version 1.2, always on the
		// media route.
		event.putData(ZVPMediaApiConstants.VERSION.getValue(),ZVPMediaApiVersion.VERSION_1_2.getValue());
		dispatchAPIMessage(recObj.getCallid(), opr, event);
	}
		
	public static void clearMedia(ZVPRecording recObj) {
		String prd = ConfManager.getProductId();
		String opr = ZVPMediaApiConstants.CLEAR_MEDIA.getValue();
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData("callid",recObj.getCallid());
		event.putData("prd",prd);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), recObj.getHashData());
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_2.getValue());
		dispatchAPIMessage(recObj.getCallid(), opr, event);
	}
	
	public static void clearLayoutCache(CustomLayoutInfo info) {
		String prd = ConfManager.getProductId();
		String opr = ZVPMediaApiConstants.CLEAR_LAYOUT_CACHE.getValue();
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.putData("prd",prd);
		event.putData(ZVPMediaApiConstants.DATA.getValue(), info.getAsHashData());
		event.putData(ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_2.getValue());
		// No call id applies here, so the fixed text "notAvailable" is passed as the routing key.
		dispatchAPIMessage("notAvailable", opr, event);
	}
	
	/**
	 * Requests that give no input type go to the media route.
	 */
	private static void dispatchAPIMessage(String rKey, String opr, WmsEvent event) {
		dispatchAPIMessage(rKey, opr, event,"media_input");
	}
	
	/**
	 * Any input type other than "media_input" or "rtmp_input", including null, matches neither
	 * branch and sends nothing.
	 */
	private static void dispatchAPIMessage(String rKey, String opr, WmsEvent event, String inputType) {
		HashMap headers = new HashMap();
		headers.put("rkey", rKey);
		headers.put("opr", opr);
		if("media_input".equals(inputType)){
			// A pool config under the media pool name switches to pooled async dispatch keyed by
			// rKey. Without one, the event goes straight to the configured media server.
			if(WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPMediaPoolName()) != null) {
				ZVPMediaDispatcher.dispatchAsyncRequest(rKey, event);
			}
			else {
				ZVPMediaDispatcher.dispatch(ConfManager.getZVPMediaServer(),null, event, true);
			}
		}
		else if("rtmp_input".equals(inputType))	{
			// Both RTMP paths are handed zvprtmpreqpoolex, either through the RTMP pool dispatcher
			// or directly to the configured RTMP server under the name "recordingapi".
			if(WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPRTMPPoolName()) != null) {
				ZVPRTMPDispatcher.dispatch(zvprtmpreqpoolex, event);
			}
			else {
				Dispatcher.dispatch(zvprtmpreqpoolex, ConfManager.getZVPRTMPServer(),"recordingapi", event, true);
			}
		}
	}
}
