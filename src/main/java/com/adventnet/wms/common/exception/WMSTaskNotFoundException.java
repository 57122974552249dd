package com.adventnet.wms.common.exception;

/**
 * Thrown by the task engines when an event names a task that the engine has not loaded.
 */
public class WMSTaskNotFoundException extends Exception
{
	public WMSTaskNotFoundException(String message)
	{
		super(message);
	}
}
