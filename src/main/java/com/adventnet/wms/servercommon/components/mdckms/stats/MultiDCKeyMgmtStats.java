package com.adventnet.wms.servercommon.components.mdckms.stats;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Multi-DC key management stats: each key registration sent to the DR DC, with its time taken, to the "MDCKMS_STATS"
 * log.
 */
public class MultiDCKeyMgmtStats
{
	private static final Logger LOGGER = Logger.getLogger(MultiDCKeyMgmtStats.class.getName());

	public static void addWCPRegisterRequest(String key, String drDC, long timeTaken)
	{
		LOGGER.log(Level.FINE, "MDCKMS_STATS --> register key={0} dr={1} time={2}", new Object[]{key, drDC, timeTaken});
	}
}
