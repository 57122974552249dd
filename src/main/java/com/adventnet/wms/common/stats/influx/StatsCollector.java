package com.adventnet.wms.common.stats.influx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started by StatsDB.initialize: every interval (60 s, or the system property
 * wms.stats.collector.interval in milliseconds) it takes the data each accumulating StatRecord
 * holds and queues it for StatsByteArrayUploader. Records with a sample time are queued per sample
 * slot, stamped with the slot's start; the others are stamped with the collection time.
 */
class StatsCollector implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(StatsCollector.class.getName());
    private static final long INTERVAL = Long.getLong("wms.stats.collector.interval", 60000L);

    @Override
    public void run() {
        Thread.currentThread().setName("Stats/StatsCollector");
        while (true) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            collect();
        }
    }

    private static void collect() {
        long now = System.currentTimeMillis();
        Hashtable<String, StatRecord> statMap = StatsDB.getStatsMap();
        for (Enumeration<StatRecord> enu = statMap.elements(); enu.hasMoreElements();) {
            StatRecord stat = enu.nextElement();
            try {
                // Instant-dispatch records are sent as they are added.
                if (stat.isInstantDispatch()) {
                    continue;
                }
                ConcurrentHashMap stats = stat.getStatsData();
                if (stat.isSampleTimeAvailable()) {
                    // The first level of a sampled record is its sample slot.
                    for (Enumeration slots = stats.keys(); slots.hasMoreElements();) {
                        Object slot = slots.nextElement();
                        long time = Long.parseLong(slot + "") * stat.getSampleTimeInMills();
                        StatsByteArrayUploader.add(stat, (ConcurrentHashMap) stats.get(slot), time);
                    }
                } else {
                    StatsByteArrayUploader.add(stat, stats, now);
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PS --> StatsCollector Unable to collect data", e);
            }
        }
    }
}
