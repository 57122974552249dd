package com.zoho.acs.api.adb;

import com.adventnet.wms.common.WmsEvent;

/**
 * The store of sent events that wait for the ACS server's ack (AcsEventDispatcher), keyed by the event's reqid.
 */
public interface AcsDB
{
	public void put(WmsEvent event);

	public AcsEventRecord get(String reqid);

	public void remove(WmsEvent event);

	public void remove(String reqid);

	public void setStatus(WmsEvent event, String status, String error);
}
