/*
 * Keeps, per label, every Version seen and the one with the highest number, in static maps shared
 * by all subclasses. Subclasses implement handleChange and can merge a batch with
 * processAndGetLatestVersion, while VersioningInfoRuntime reads the maps to report them.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class VersioningHandler
{
	private static Map<String,LinkedHashMap<String,Version>> labelVersionInfoMap = new HashMap<String,LinkedHashMap<String,Version>>();
	private static Map<String,Version> labelLatestVersionMap = new HashMap<String,Version>();
	
	public static Map<String,LinkedHashMap<String,Version>> getLabelVersionInfoMap(){
		return labelVersionInfoMap;
	}
	
	public static Version getlatestVersion(String label) {
		return labelLatestVersionMap.get(label);
	}
	
	/**
	 * Example: a stored latest of 5 and a batch of 3, 7, 6 leave latest 7 and add keys "3", "7",
	 * "6" after earlier keys in insertion order. A version number already stored keeps its first
	 * Version. An empty batch for a new label stores nothing and returns null.
	 */
	public static Version processAndGetLatestVersion(String label,List<Version> tempVersionList) {
		Version latestVersion = labelLatestVersionMap.get(label);
		LinkedHashMap<String,Version> versionInfoMap = labelVersionInfoMap.get(label);
		if(CommonUtil.isEmpty(versionInfoMap)) {
			versionInfoMap = new LinkedHashMap<String,Version>();
		}
		for(Version version:tempVersionList) {
			// A strictly higher number is required, so an equal number never replaces the latest.
			if( latestVersion == null || latestVersion.getVersion() < version.getVersion() ) {
				latestVersion = version;
				labelLatestVersionMap.put(label, latestVersion);
			}
			String versionName = ""+version.getVersion();
			if(!versionInfoMap.containsKey(versionName)) {
				versionInfoMap.put(versionName, version);
			}
		}
		if(!CommonUtil.isEmpty(versionInfoMap)) {
			labelVersionInfoMap.put(label, versionInfoMap);
		}
		return getlatestVersion(label);
	}
	
	public abstract void handleChange(List<Version> tempVersionList);
}
