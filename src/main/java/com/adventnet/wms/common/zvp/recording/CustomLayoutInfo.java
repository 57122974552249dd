package com.adventnet.wms.common.zvp.recording;

import java.util.Hashtable;

/**
 * A custom recording layout, kept as the table it travels in.
 */
public class CustomLayoutInfo {

	private Hashtable data;

	public CustomLayoutInfo(Hashtable data) {
		this.data = data == null ? new Hashtable() : data;
	}

	public Hashtable getAsHashData() {
		return data;
	}
}
