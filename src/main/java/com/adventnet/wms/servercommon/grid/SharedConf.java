/*
 * Keeps the grid's shared settings as conf name to key-value map; initialise replaces the whole
 * set, while getConf and getValue read whichever set is current.
 */
package com.adventnet.wms.servercommon.grid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Settings shared by every server of the grid (conf name -> key -> value), as loaded from the
 * admin server's bundle conf.
 */
public class SharedConf
{
	private static final Logger LOGGER = Logger.getLogger(SharedConf.class.getName());
	private static volatile Map<String, Map<String, String>> confMap = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * Builds the new map aside and publishes it with one volatile write, so readers see the old
	 * set or the full new one; inner maps are copied, and a null argument or inner map throws.
	 */
	public static boolean initialise(Map<String, Map<String, String>> sharedConfMap)
	{
		Map<String, Map<String, String>> map = new ConcurrentHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> entry : sharedConfMap.entrySet())
		{
			map.put(entry.getKey(), new HashMap<String, String>(entry.getValue()));
		}
		confMap = map;
		LOGGER.info("NS--> shared conf loaded: " + map.keySet());
		return true;
	}

	public static Map<String, String> getConf(String confName)
	{
		return confMap.get(confName);
	}

	public static String getValue(String confName, String key)
	{
		Map<String, String> conf = confMap.get(confName);
		return conf == null ? null : conf.get(key);
	}
}
