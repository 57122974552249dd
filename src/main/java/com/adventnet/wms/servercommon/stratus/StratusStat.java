/*
 * Counts object-store operations in one static map shared across threads, keyed by a dotted
 * string. oprStat builds keys from the operation and status alone, while successStat and
 * failureStat prefix the storage and bucket. All three pass through add.
 */
package com.adventnet.wms.servercommon.stratus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object store stats: each operation (StratusConstants.StratusStats) is counted by outcome, per storage and bucket
 * for object operations, and written to the "STRATUS_STATS" log with its time taken.
 */
public class StratusStat
{
	private static final Logger LOGGER = Logger.getLogger(StratusStat.class.getName());
	/**
	 * Entries are removed only by initialize, so each distinct key combination keeps its own
	 * running count.
	 */
	private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<String, AtomicLong>();

	public static void initialize()
	{
		COUNTS.clear();
	}

	public static void oprStat(StratusConstants.StratusStats opr, StratusConstants.Status status, long startTime)
	{
		// startTime must be a System.currentTimeMillis value taken before the operation; for
		// example, a start of 1000 logged at 1250 gives time=250.
		add(opr + "." + status, System.currentTimeMillis() - startTime);
	}

	public static void successStat(String storage, String bucket, StratusConstants.StratusStats opr, long startTime)
	{
		add(storage + "." + bucket + "." + opr + "." + StratusConstants.Status.SUCCESS, System.currentTimeMillis() - startTime);
	}

	public static void failureStat(String storage, String bucket, StratusConstants.StratusStats opr, long startTime)
	{
		add(storage + "." + bucket + "." + opr + "." + StratusConstants.Status.FAILURE, System.currentTimeMillis() - startTime);
	}

	private static void add(String key, long timeTaken)
	{
		// computeIfAbsent creates one counter per key even when first calls race, and the
		// increment is atomic. The time taken is only logged, never summed.
		COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
		LOGGER.log(Level.FINE, "STRATUS_STATS --> {0} time={1}", new Object[]{key, timeTaken});
	}
}
