package com.adventnet.wms.servercommon.grid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Serving mode of each cluster in this DC, as the admin server sends it with a cluster
 * distribution change (cluster -> "primary" / "secondary").
 */
public class ServingMode
{
	private static final Logger LOGGER = Logger.getLogger(ServingMode.class.getName());
	private static final Map<String, String> MODES = new ConcurrentHashMap<String, String>();

	public static void addRecords(Map<String, String> servingModeMap)
	{
		if (servingModeMap == null)
		{
			return;
		}
		MODES.putAll(servingModeMap);
		LOGGER.info("NS--> serving modes updated: " + MODES);
	}

	public static boolean isPrimary(String cluster) throws Exception
	{
		String mode = MODES.get(cluster);
		if (mode == null)
		{
			throw new Exception("No serving mode known for the cluster " + cluster);
		}
		return "primary".equalsIgnoreCase(mode);
	}
}
