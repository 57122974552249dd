package com.adventnet.wms.common.stats.influx;

import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one StatRecord per configured stat key. All state is static, so the whole process shares
 * one StatsDB.
 */
public class StatsDB {

	private static final Logger LOGGER = Logger.getLogger(StatsDB.class.getName());
	private static boolean initialized = false;
	private static Hashtable<String, StatRecord> statMap = new Hashtable<String, StatRecord>();
	private static String prd;

	/**
	 * initializing the StatsDB for the given product
	 *
	 * @return True- if successfully initialized False - if failed
	 */
	public static boolean initialize(String prd) {
		StatsDB.prd = prd;
		return initialize();
	}

	public static String getPrd() {
		return prd;
	}

	/**
	 * initializing the StatsDB
	 *
	 * @return True- if successfully initialized False - if failed
	 */
	public static boolean initialize() {

		try {

			Hashtable<String, String> statsDefs = StatsConf.getStatDefs();
			Enumeration<String> enuKey = statsDefs.keys();
			// Each definition is built on its own, so a bad definition is logged and skipped while
			// the other keys still load.
			while (enuKey.hasMoreElements()) {
				String statKey = enuKey.nextElement();
				try {
					String statDef = statsDefs.get(statKey);
					StatRecord stat = new StatRecord(statKey, statDef);
					statMap.put(statKey, stat);
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "PS --> CANNOT INITIALIZE STAT RECORD for statKey = " + statKey, e);
				}

			}

			// The seed list must be an ArrayList. Any other List type fails this cast and lands in
			// the outer catch, which returns the current flag. Records are already built by this
			// point, so a missing seed list still leaves statMap filled but returns false.
			ArrayList<String> seedList = (ArrayList<String>) StatsConf.getSeedList();
			if(seedList == null || seedList.isEmpty())
			{
			    LOGGER.severe("PS-> Seed List is not initialised");
			    initialized = false;
			    return false;
			}
			// A repeated call rebuilds the records but starts the collector and uploader threads
			// only once.
			if (initialized) {
				return true;
			}
			new Thread(new StatsCollector()).start();

			new Thread(new StatsByteArrayUploader()).start();
			LOGGER.info("PS --> STATSDB INITIALIZED SUCCESSFULLY");
			initialized = true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "PS --> CANNOT INITIALIZE STATSDB", e);
		}

		return initialized;
	}

	/**
	 * @param values
	 *            Signature statKey, data...(can be varied in length)
	 *
	 */
	public static void addData(Object... values) {
		// Data sent before a successful initialize is dropped and only logged.
		if (!initialized) {
			LOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
			return;
		}

		// values[0] is always the stat key. A null key becomes "null", and an empty array throws
		// ArrayIndexOutOfBoundsException.
		String statKey = "" + values[0];
		StatRecord record = statMap.get(statKey);
		if (record == null) {
			LOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: " + statKey);
			return;
		}
		if (record.isRangeData()) {
			record.addRangeData(values);
		} else if (record.isInstantDispatch()) {
			record.dispatchData(System.currentTimeMillis(), values);
		} else { // Fixed Time Interval based Statistics - to calculate
					// sampleTime and Indexing according to History
					// Parameters
			if (record.isSampleTimeAvailable()) {
				// Inserts the sample slot right after the key. For example, with a 60000 ms sample
				// time at 125000 ms, [key, a] becomes [key, 2, a].
				values = addPos(values, 1, System.currentTimeMillis() / record.getSampleTimeInMills());
				record.addData(values);
			} else {
				record.addData(values);
			}
		}
	}

	/**
	 * @param values
	 *            Signature statKey, timems, data...(can be varied in length)
	 *
	 */
	public static void addDataInstant(long timems, Object... values) {
		if (!initialized) {
			LOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
			return;
		}

		String statKey = "" + values[0];
		StatRecord record = statMap.get(statKey);

		if (record == null) {
			LOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: " + statKey);
			return;
		}
		// Only instant-dispatch stats are accepted here. Others are discarded.
		if (record.isInstantDispatch()) {
			record.dispatchData(timems, values);
		} else {
			LOGGER.info("StatsDB : Data Discarded Statkey in not defined as an instant dispatch stat " + statKey);
		}
	}

	/**
	 * @param values
	 *            Signature statKey, timems, data...(can be varied in length)
	 *
	 */
	public static void updateDataInstantly(long timems, Object... values) {
		if (!initialized) {
			LOGGER.info("RK -- > StatsDB : StatsDB Not Initialized");
			return;
		}

		String statKey = "" + values[0];
		StatRecord record = statMap.get(statKey);
		if (record == null) {
			LOGGER.info("StatsDB : StatsKey not defined in StatsConf or problem in creating statrecord: " + statKey);
			return;
		}
		// Unlike the other entry points, the record type is not checked here.
		record.dispatchUpdatedData(timems, values);

	}

	/**
	 * Insert element at index position and change the orientation of array
	 * accordingly
	 *
	 * @param src
	 *            src array
	 * @param index
	 * @param num
	 * @return
	 */
	public static Object[] addPos(Object[] src, int index, long num) {
		// Index must lie in 0..src.length. For example, [k, a, b] with index 1 and num 5 gives [k,
		// 5, a, b].
		Object[] temp = new Object[src.length + 1];

		System.arraycopy(src, 0, temp, 0, index);
		System.arraycopy(src, index, temp, index + 1, src.length - index);
		temp[index] = num;
		return temp;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	protected static Hashtable getStatsMap() {
		return statMap;
	}

	/**
	 * Getting the list of StatKeys
	 *
	 * @return List of keys
	 */
	public static ArrayList<String> getStatKeys() {
		// Returns a snapshot of the keys, so later changes to the map are not reflected.
		return new ArrayList<String>(statMap.keySet());
	}

	public static ConcurrentHashMap getStats(String statkey) {
		// An unknown key throws NullPointerException.
		return statMap.get(statkey).getStats();
	}

	public static boolean isInitialized() {
		return initialized;
	}

}
