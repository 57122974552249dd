package com.adventnet.wms.servercommon.logging;

import com.adventnet.wms.servercommon.TraceLogConfManager;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Sets what the server traces (see TraceLogConfManager) from the trace conf the cluster sends.
 */
public class TraceLogger
{
	private static final Logger logger = Logger.getLogger(TraceLogger.class.getName());

	public static boolean updateTraceConf(Map<String, List<String>> trackMap, Map<String, List<String>> tailMap)
	{
		if(trackMap == null)
		{
			return false;
		}
		TraceLogConfManager.setTraceConf(trackMap);
		logger.info("Trace conf updated track=" + trackMap + " tail=" + tailMap);
		return true;
	}
}
