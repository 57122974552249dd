/*
 * Counts events per key for one measurement in a cache from CacheManager, mapping each key to one
 * counter per measurement field. The loader creates counters only while a key's time window is
 * still open, accumulate adds to them, and getAsMap exposes the counts for reading.
 */
package com.zoho.waf.util.stats;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.zoho.waf.util.cache.CacheManager;

import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsAccumulator {
	public static final Logger LOGGER = Logger.getLogger(StatsAccumulator.class.getName());
	private final Measurement measurement;
	private final LoadingCache<StatsKeyBase, IntWrapper[]> statsCache;
	private StatAccumulatorMetric statsMetric;
	StatsAccumulator(Measurement measurement, boolean atomic, Level statsLogLevel) {
		this.measurement = measurement;
		statsMetric = new StatAccumulatorMetric(this.measurement.getName(), statsLogLevel);
		statsCache = CacheManager.createCacheWithSoftvalues("stats-accumulator", statsMetric, key -> {
			StatsKeyBase statsKey = (StatsKeyBase) key;
			// only keys whose window has not yet expired get counters
			if (statsKey.startTimestamp + statsKey.getMeasurement().getWindowDuration().toMillis() > System.currentTimeMillis()) {
				IntWrapper[] intWrappers = IntWrapper.getWrapper(atomic, measurement.getFields().size());
				return intWrappers;
			}
			return null;
		}, "measurement", this.measurement.getName());
	}

	public void accumulate(StatsKeyBase key) {
		// Keys of another measurement instance are ignored (identity comparison).
		if (key.getMeasurement() == measurement) {
			IntWrapper[] ints = statsCache.get(key);
			// Null means the key's window had expired at load time, so the event is dropped.
			if(ints != null) {
				for(IntWrapper intwarp : ints) {
					intwarp.add(1);
				}
			}
		}
	}

	public void accumulate(StatsKeyBase key, int... count) {
		if (key.getMeasurement() == measurement) {
			IntWrapper[] intWrappers = (IntWrapper[]) statsCache.get(key);
			if(intWrappers != null) {
				for(int idx = 0; idx < intWrappers.length; idx++) {
					// count needs at least one value per counter, in field order.
					intWrappers[idx].add(count[idx]);					
				}
			}
		}
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	public ConcurrentMap<StatsKeyBase, IntWrapper[]> getAsMap() {
		return statsCache.asMap();
	}

	public StatAccumulatorMetric getStatsMetric() {
		return statsMetric;
	}
	
}
