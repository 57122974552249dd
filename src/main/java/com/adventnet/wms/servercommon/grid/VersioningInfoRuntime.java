/*
 * Reports the versions held in VersioningHandler as nested Hashtables for the WmsRuntime info
 * path. With a label and an "all" key, it lists every stored version of that label keyed by
 * version number. With a label alone, it gives the latest version with a total count, keyed by
 * label, and with no label it does the same for each label. An unknown label yields an empty
 * table.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class VersioningInfoRuntime extends WmsRuntime {
	private static Logger logger = Logger.getLogger(VersioningInfoRuntime.class.getName());
	
	public VersioningInfoRuntime() {
		logger.info("IPVersioning--> VersioningInfoRuntime Initialized.");
	}
	
	@Override
	public Hashtable getInfo(Hashtable params){
		Hashtable returnHash = new Hashtable();
		if (params.containsKey("label")) {
			String label = (String) params.get("label");
			Map<String,Version> versionInfoMap = VersioningHandler.getLabelVersionInfoMap().get(label);
			if(CommonUtil.isEmpty(versionInfoMap)) {
				return returnHash;
			}
			// Only the presence of "all" matters, not its value.
			if (params.containsKey("all")) {
				for(String versionName : versionInfoMap.keySet()) {
					Version version = versionInfoMap.get(versionName);
					Hashtable versionDetails = new Hashtable();
					versionDetails.put("Version Name", "V"+version.getVersion());
					versionDetails.put("IP List", version.getIpList());
					versionDetails.put("Ports", version.getPorts());
					versionDetails.put("Locked At", version.getLockedAt());

					// Keyed by the long version number, autoboxed to Long, not by the "V"-prefixed
					// name, so version 7 sits at key 7 with "Version Name" set to "V7".
					returnHash.put(version.getVersion(), versionDetails);
				}
			} else {
				// Number of distinct version numbers stored for the label, the latest included.
				int count = versionInfoMap.size();
				Version version = VersioningHandler.getlatestVersion(label);
				if(version == null) {
					return returnHash;
				}
				Hashtable versionDetails = new Hashtable();
				versionDetails.put("Version Name", "V"+version.getVersion());
				versionDetails.put("IP List", version.getIpList());
				versionDetails.put("Ports", version.getPorts());
				versionDetails.put("Locked At", version.getLockedAt());

				versionDetails.put("Total Versions count", count);
				returnHash.put(label, versionDetails);
			}
		} else {
			for(String label : VersioningHandler.getLabelVersionInfoMap().keySet()) {
				Version version = VersioningHandler.getlatestVersion(label);
				if(version != null ) {
					Hashtable versionDetails = new Hashtable();
					versionDetails.put("Version Name", "V"+version.getVersion());
					versionDetails.put("IP List", version.getIpList());
					versionDetails.put("Ports", version.getPorts());
					versionDetails.put("Locked At", version.getLockedAt());
					// The cast holds because processAndGetLatestVersion stores only LinkedHashMap
					// values.
					versionDetails.put("Total Versions count", ((LinkedHashMap) VersioningHandler.getLabelVersionInfoMap().get(label)).size());

					returnHash.put(label, versionDetails);
				}
			}
		}
		return returnHash;
	}
}
