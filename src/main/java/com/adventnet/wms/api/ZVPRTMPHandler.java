/*
 * Supplies default callbacks for streaming, restreaming, stream quality alerts and recording
 * events. verifyUser and getReStreamServiceInfo return null, and every other method has an empty
 * body, so calling any of them changes no state.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.zvp.recording.ZVPRecording;
import com.adventnet.wms.common.zvp.recording.ZVPRecordingDetails;

import java.util.Hashtable;

public class ZVPRTMPHandler
{
	/**
	 * Returns null whatever the call id, key or config, so no user details are produced.
	 */
	public Hashtable verifyUser(String callid, String key, Hashtable config)
	{
		return null;
	}
	public Hashtable getReStreamServiceInfo(String callid, Hashtable config)
	{
		return null;
	}
	public void handleStreamEnabled(String callid, String screenkey, String rtmpurl, Hashtable config)
	{
	}
	public void handleEndStream(String callid, String screenKey, String rtmpurl, Hashtable config)
	{
	}
	public void handleUserIn(String callid, String userlogin, String streamKey, String rtmpurl, Hashtable config)
	{
	}
	public void handleUserOut(String callid, String userlogin, String streamKey, String rtmpurl, Hashtable config)
	{
	}
	public void handleStreamCreation(String callid, String userlogin, String streamKey, Hashtable config)
	{
	}
	public void handleReStreamStatus(String callid, Hashtable config)
	{
	}
	/**
	 * Quality alerts come as a warning callback paired with a recovery callback; both halves of
	 * each pair have empty bodies here.
	 */
	public void handleAMSInitError(String rtmpurl, String rtmpKey, Hashtable details)
	{
	}
	public void handleBitrateVariation(String screenKey, String accountId, Hashtable details)
	{
	}

	public void handleBitrateVariationRecovery(String screenKey, String accountId, Hashtable details)
	{
	}

	public void handleHighKeyframeInterval(String screenKey, String accountId, Hashtable details)
	{
	}

	public void handleHighKeyframeIntervalRecovery(String screenKey, String accountId, Hashtable details)
	{
	}

	public void handleLowFrames(String rtmpurl, String rtmpKey, Hashtable details)
	{
	}
	public void handleLowFramesRecovery(String screenKey, String accountId, Hashtable details)
	{
	}

	/**
	 * Recording callbacks take recording objects rather than ids and config, and ignore them.
	 */
	public void handleRecordingPreProcessingCompleted(ZVPRecordingDetails recordingdetails)
	{
	}
	
	public void handleRecordingStartedCallback(ZVPRecording recordingObject)
	{
	}
	
	public void handleRecordingStoppedCallback(ZVPRecording recordingObject)
	{
	}
}
