/*
 * Names a portal with optional string attributes and serializes both, with the attributes nested
 * under "addinfo", through HttpDataWraper.getString.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class MPNPortal {
	
	private String name;
	private Hashtable<String, String> additionalInfo;
	
	public MPNPortal(String name) {
		this.name = name;
	}
	
	public void setAdditionalInfo(Hashtable<String, String> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	
	@Override
	public String toString() {
		Hashtable info = new Hashtable();
		info.put("portalname", this.name);
		if(additionalInfo == null) {
			additionalInfo = new Hashtable();
		}
		// Each call restamps "_ctime" in the very table passed to setAdditionalInfo, so the
		// caller's table gains this key.
		additionalInfo.put("_ctime", Long.toString(System.currentTimeMillis()));
		info.put("addinfo", additionalInfo);
		return HttpDataWraper.getString(info);
	}
}
