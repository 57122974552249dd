package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * The recording details that come with a recording event (a table, or its text), with the call
 * they belong to.
 */
public class ZVPRecordingDetails {

	private Hashtable details;
	private String callid;

	public ZVPRecordingDetails(Object details) {
		Object table = details instanceof Hashtable ? details : HttpDataWraper.getObject(details);
		this.details = table instanceof Hashtable ? (Hashtable) table : new Hashtable();
	}

	public void setCallid(String callid) {
		this.callid = callid;
	}

	public String getCallid() {
		return callid;
	}

	public Object get(String key) {
		return details.get(key);
	}
}
