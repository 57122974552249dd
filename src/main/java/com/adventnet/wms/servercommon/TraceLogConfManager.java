package com.adventnet.wms.servercommon;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which events are traced: the track list maps an opr to the rkeys whose events are traced ("*"
 * for every rkey); the opr "*" applies to every opr. TraceLogger.updateTraceConf sets it.
 */
public class TraceLogConfManager
{
	private static volatile Map<String, List<String>> trackMap = Collections.emptyMap();

	public static boolean isDebugEnabled(String opr, String rkey)
	{
		return matches(trackMap.get(opr), rkey) || matches(trackMap.get("*"), rkey);
	}

	private static boolean matches(List<String> rkeys, String rkey)
	{
		return rkeys != null && (rkeys.contains("*") || (rkey != null && rkeys.contains(rkey)));
	}

	public static void setTraceConf(Map<String, List<String>> track)
	{
		trackMap = new HashMap<String, List<String>>(track);
	}
}
