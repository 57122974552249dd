package com.adventnet.wms.servercommon.components.fs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File system stats: each operation of a storage (BACKUP, WFS, STRATUS, FTS, WAL) is counted by outcome and written to
 * the "FS_STATS" log with its time.
 */
public class FSStats
{
	private static final Logger LOGGER = Logger.getLogger(FSStats.class.getName());
	private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<String, AtomicLong>();

	public static void addStats(String type, String opr, String status, long time)
	{
		COUNTS.computeIfAbsent(type + "." + opr + "." + status, k -> new AtomicLong()).incrementAndGet();
		LOGGER.log(Level.FINE, "FS_STATS --> type={0} opr={1} status={2} time={3}", new Object[]{type, opr, status, time});
	}
}
