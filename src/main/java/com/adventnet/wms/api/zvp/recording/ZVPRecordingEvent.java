/*
 * Wraps the raw Hashtable of a recording event and reads typed values from it: the event name,
 * recording details, error fields and the recording id list.
 */
package com.adventnet.wms.api.zvp.recording;

import com.adventnet.wms.api.ArchiveResponse;
import com.adventnet.wms.api.zvp.ZVPEventAbstract;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.util.ZVPErrorConstants;

import java.util.ArrayList;
import java.util.Hashtable;

public class ZVPRecordingEvent extends ZVPEventAbstract{

	public ZVPRecordingEvent(Hashtable eventData){
		super(eventData);
	}
	
	public ZVPConstants.RecordingEvent getEvent() {
		// Enum.valueOf throws IllegalArgumentException when the "event" text names no
		// RecordingEvent constant, and NullPointerException when the key is absent.
		return ZVPConstants.RecordingEvent.valueOf((String)eventData.get("event"));
	}
	
	public ArchiveResponse getRecordingDetails() throws Exception{
		return new ArchiveResponse((Hashtable)eventData.get("recordingDetails"));
	}

	/**
	 * Reads the same "event" key as getEvent but as a RecordingError, so it only works for failure
	 * events. getErrorCode returns that constant's numeric value.
	 */
	public ZVPErrorConstants.RecordingError getFailureEvent() {
		  return ZVPErrorConstants.RecordingError.valueOf((String)eventData.get("event"));

	}
	
	public String getErrorMessage() {
		return (String)eventData.get("errorMessage");
	}

	public String getErrorType() {
		return (String)eventData.get("errorType");
	}
	
	public int getErrorCode() {
		return ZVPErrorConstants.RecordingError.valueOf((String)eventData.get("event")).getValue();
	}

	public ArrayList<String> getRecordingIdList() {
		// The list is stored as a String and turned back into an object by
		// HttpDataWraper.getObject; the cast to ArrayList is unchecked.
		return (ArrayList<String>)HttpDataWraper.getObject((String)eventData.get("recordingid_list"));
	}

}
