/*
 * Base for cluster distribution handlers: subclasses implement handleCDChange, and a static map
 * shared by every instance keeps recent distribution strings per cluster, in add order.
 */
package com.adventnet.wms.servercommon.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class DistributionManager {
	
	
	
	/**
	 * A plain static HashMap, shared across all subclasses and instances.
	 */
	protected static Map<String, List<String>> recentCDMap = new HashMap<String, List<String>>();
	
	
	
	public abstract boolean handleCDChange(String clusterName, String gacKey, Map<String, WCH> wchMap, String nbmKey);
	
	public List<String> getRecentCDList(String clusterName){
		// Null for a cluster with no recorded entries.
		return recentCDMap.get(clusterName);
	}
	
	public void addRecentCDList(String clusterName, String rcd) {
		List<String> cdList = recentCDMap.get(clusterName);
		// 30 is only the initial capacity; the list keeps growing.
		if(cdList == null)
			cdList = new ArrayList<String>(30);
		cdList.add(rcd);
		recentCDMap.put(clusterName, cdList);
	}

}
