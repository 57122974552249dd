/*
 * Sleeps for the configured interval, then queues work for StatsByteArrayUploader: one SystemStats
 * stamped with the next whole minute, then AppStats for each record in StatsDB's map. Records
 * marked for instant dispatch are skipped here. Records with a sample time are split into one
 * AppStats per time bucket, and the others send all their data under the minute key. The loop ends
 * when stats are disabled or the thread is interrupted.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 *
 * Wakes up within sleep interval and pushes the stats details to the queue
 */
public class StatsCollector extends Thread {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("statslog");

	public StatsCollector() {
		this.setName("StatsCollector");
	}

	/**
	 * Rounds the clock up to the start of the next minute, e.g. 10:15:42.500 becomes 10:16:00.000;
	 * at minute 59 the lenient Calendar carries into the next hour.
	 */
	public static long getTimeKey() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void run() {

		while (StatsConf.isStatsEnabled()) {

			try {
				// An interrupt stops the collector.
				Thread.sleep(StatsConf.getProfilerInterval());
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}

			try {
					long timems = getTimeKey();
					
					SystemStats systemstats = new SystemStats(timems);
					StatsByteArrayUploader.add(systemstats);
					
					Hashtable statMap = StatsDB.getStatsMap();
					java.util.Enumeration<StatRecord> enu = statMap.elements();

					while (enu.hasMoreElements()) {
						// A per-record try keeps one bad record from stopping the rest of the
						// sweep.
						try {
							StatRecord stat = enu.nextElement();
							
							if(stat.isInstantDispatch()){
								continue;
							}
							if (stat.isSampleTimeAvailable()){
								ConcurrentHashMap<String,ConcurrentHashMap> statmapwithtime = stat.getStatsData();
								Enumeration<String> timekeyenum = statmapwithtime.keys();
								
								while(timekeyenum.hasMoreElements()){
									String timeStrKey = timekeyenum.nextElement();
									long time=Long.parseLong(timeStrKey);
									// Each key is a bucket number and multiplying it by the sample
									// time gives the timestamp, e.g. key 5 with sample time 60000
									// gives 300000.
									AppStats appstats = new AppStats(time*stat.getSampleTime(), stat,statmapwithtime.get(timeStrKey));
									StatsByteArrayUploader.add(appstats);
								}
							}
							else{
								AppStats appstats = new AppStats(timems, stat,stat.getStatsData());
								StatsByteArrayUploader.add(appstats);
							}

						} catch (Exception e) {
							LOGGER.log(Level.INFO, "StatsCollector Unable to collect data", e);
						}

					}
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "StatsCollector Unable to collect data", e);
			}

		}

	}

}
