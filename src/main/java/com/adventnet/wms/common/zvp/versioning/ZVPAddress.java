package com.adventnet.wms.common.zvp.versioning;

import java.util.Hashtable;

/**
 * The IP details of a conference participant as the media server reports them (a table).
 */
public class ZVPAddress {

	private Hashtable details;

	private ZVPAddress(Hashtable details) {
		this.details = details;
	}

	public static ZVPAddress getInstance(Hashtable details) {
		return new ZVPAddress(details == null ? new Hashtable() : details);
	}

	public Hashtable wrap() {
		return details;
	}
}
