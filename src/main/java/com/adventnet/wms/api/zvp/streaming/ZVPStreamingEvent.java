/*
 * Reads a streaming event from the Hashtable given to the base class. Its "event" string is mapped
 * onto either the normal event enum or the failure enum, and the error message, type and numeric
 * code are exposed.
 */
package com.adventnet.wms.api.zvp.streaming;

import com.adventnet.wms.api.zvp.ZVPEventAbstract;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.util.ZVPErrorConstants;

import java.util.Hashtable;

public class ZVPStreamingEvent extends ZVPEventAbstract
{
	public ZVPStreamingEvent(Hashtable eventData)
	{
		super(eventData);
	}
	
	public ZVPConstants.StreamingEvent getEvent()
	{
		return ZVPConstants.StreamingEvent.valueOf((String)eventData.get("event"));
	}
	
	public ZVPErrorConstants.StreamingError getFailureEvent()
	{
		return ZVPErrorConstants.StreamingError.valueOf((String)eventData.get("event"));
	}
	
	public String getErrorMessage()
	{
		return (String)eventData.get("errorMessage");
	}
	
	public String getErrorType()
	{
		return (String)eventData.get("errorType");
	}
	
	/**
	 * Looks the "event" string up in the failure enum and returns that constant's value; a name
	 * that is not in the enum makes valueOf throw.
	 */
	public int getErrorCode()
	{
		ZVPErrorConstants.StreamingError zvpError = ZVPErrorConstants.StreamingError.valueOf((String)eventData.get("event"));
		return zvpError.getValue();
	}
}
