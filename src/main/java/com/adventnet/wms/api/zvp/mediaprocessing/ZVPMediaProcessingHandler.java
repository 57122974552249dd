/*
 * Defines the callback contract for the handler that the media-processing API loads. Every hook
 * has an empty default body except handlePollJobsRequest, which subclasses must supply and which
 * returns the job details for a poll. Poller and HLS-recovery hooks receive raw Hashtable data,
 * while completion, failure and progress hooks receive a parsed ZVPMediaProcessingResponse.
 */
package com.adventnet.wms.api.zvp.mediaprocessing;

import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingResponse;

import java.util.Hashtable;

/**
 * When a subclass is named in configuration it needs a public no-arg constructor, because
 * ZVPMediaProcessingAPI creates it by reflection.
 */
public abstract class ZVPMediaProcessingHandler {
	
	public void onMediaProcessorPollerStart(final Hashtable data) { }
	
	public void onMediaProcessorPollerFailed(final Hashtable data) { }
	
	public void onHlsRecoveryStart(final Hashtable data) { }
	
	public void onInitiateHlsRecoveryFailure(final Hashtable data) { }
	
	public void handlePollingStopped(final Hashtable data) { }


	/**
	 * Handles a polling job request and returns the details required to process the polled jobs.
	 * @return Hashtable containing the details for the jobs to be processed
	 */
	public abstract Hashtable handlePollJobsRequest(final Hashtable data);
	
	public void handlePollJobsSuccess(final Hashtable data) { }

	public void handlePollJobsFailure(final Hashtable data) { }
	
	/**
	 * Default no-op, like the other hooks here. A subclass only needs to override the hooks it
	 * cares about; any hook it leaves alone does nothing.
	 */
	public void handleMediaProcessingComplete(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleMediaProcessingFailure(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleRecordingProcessingComplete(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleRecordingProcessingFailure(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleRecordingIdProcessingComplete(final ZVPMediaProcessingResponse mediaProcessingEventData) {}
	
	public void handleHLSRecoveryComplete(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleHLSRecoveryFailure(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleMediaProcessingEvent(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleRecordingProcessingEvent(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
	
	public void handleHLSRecoveryEvent(final ZVPMediaProcessingResponse mediaProcessingEventData) { }
}
