package com.adventnet.wms.common.zvp.mediaprocessing;

import java.util.Hashtable;

/**
 * The event data of a media-processing callback (a table), handed to the product's handler.
 */
public class ZVPMediaProcessingResponse {

	private Hashtable eventData;

	public ZVPMediaProcessingResponse(Hashtable eventData) {
		this.eventData = eventData == null ? new Hashtable() : eventData;
	}

	public Object get(String key) {
		return eventData.get(key);
	}
}
