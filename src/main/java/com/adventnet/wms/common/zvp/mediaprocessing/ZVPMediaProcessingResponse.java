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

	/**
	 * The response of a media-processing status request, from its reply table.
	 */
	public static ZVPMediaProcessingResponse importDataFromHashtable(Hashtable data) {
		return new ZVPMediaProcessingResponse(data);
	}

	public Object get(String key) {
		return eventData.get(key);
	}
}
