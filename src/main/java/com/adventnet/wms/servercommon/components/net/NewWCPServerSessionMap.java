package com.adventnet.wms.servercommon.components.net;

import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions of one uri ("api", "srv", "idb"): source -> remote ip -> pool -> sid -> registration
 * time, and request source -> sid -> registration time (sids sorted).
 */
class NewWCPServerSessionMap
{
	ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>>> overAllMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>>>();

	ConcurrentHashMap<String, TreeMap<String, Long>> reqSourceMap = new ConcurrentHashMap<String, TreeMap<String, Long>>();

	@Override
	public String toString()
	{
		return "overAllMap=" + overAllMap + " reqSourceMap=" + reqSourceMap;
	}
}
