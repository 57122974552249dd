/*
 * Cache metric for one measurement's counter cache: entries are weighed by their first counter,
 * and evictions and load failures become loss log lines. The removalCause field deduplicates
 * logging, so a cause is logged only when it differs from the previous one.
 */
package com.zoho.waf.util.stats;

import com.github.benmanes.caffeine.cache.RemovalCause;
import com.zoho.waf.util.WAFCommonUtil;
import com.zoho.waf.util.cache.CacheMetric;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatAccumulatorMetric extends CacheMetric<StatsKeyBase, IntWrapper[]> {
	private static final Logger LOGGER = Logger.getLogger(StatAccumulatorMetric.class.getName());
	private Level logLevel = Level.INFO;
	private final String measurementName;
	// stores the last loss cause so repeated causes are not logged again
	private String removalCause = "DEFAULT"; 
	
	public StatAccumulatorMetric(String measurementName, Level logLevel) {
		this.setLogLevel(logLevel);
		this.measurementName = measurementName;
	}
	
	@Override
	public int weigh(StatsKeyBase key, IntWrapper[] value) {
		// The value array must hold at least one counter; an entry weighs as much as its first
		// count.
		return value[0].get();
	}
	
	@Override
	public void onRemoval(StatsKeyBase key, IntWrapper[] value, RemovalCause cause) {
		super.onRemoval(key, value, cause);
		// Only evictions count as loss; explicit removals and replacements are not logged.
		if (cause.wasEvicted()) {
			generateStatsLossLog(cause.name());
		}
	}
	
	@Override
	public void recordLoadFailure(long loadTime) {
		super.recordLoadFailure(loadTime);
		generateStatsLossLog("LOAD_FAILURE");
	}
	
	public void setLogLevel(Level stasLogLevel) {
		logLevel = stasLogLevel != null ? stasLogLevel : Level.INFO;
	}
	
	public void generateStatsLossLog(String cause) {
		// For example, SIZE, SIZE, LOAD_FAILURE, SIZE logs three times, because the second SIZE
		// repeats the last cause.
		if (WAFCommonUtil.isValid(cause) && !cause.equals(removalCause)) {
			removalCause = cause;
			// DEFAULT resets the remembered cause without logging, so a following repeat logs
			// again.
			if(!cause.equals("DEFAULT")) {
				LOGGER.log(logLevel,"Agent Stats Accumlator Loss Metric :: Measurement Name: {0},Loss factor : {1}", new Object[]{this.measurementName, cause});
			}
		}
	}
}
