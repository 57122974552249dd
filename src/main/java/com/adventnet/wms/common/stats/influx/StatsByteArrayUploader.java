/*
 * Producers call add to put stat data on one static queue, and run drains it on its own thread.
 * Each entry is passed to its record's dispatchDataAccumulated with the time converted from
 * milliseconds to nanoseconds.
 */
package com.adventnet.wms.common.stats.influx;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started by StatsDB.initialize: takes the data StatsCollector queued and turns each record's data
 * into lines for StatsDispatchManager (StatRecord.dispatchDataAccumulated), stamped in
 * nanoseconds.
 */
class StatsByteArrayUploader implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(StatsByteArrayUploader.class.getName());
    /**
     * Unbounded queue shared by all callers. Each entry is [record, data, time in ms].
     */
    private static LinkedBlockingQueue<Object[]> stats = new LinkedBlockingQueue<Object[]>();

    protected static void add(StatRecord record, ConcurrentHashMap data, long timems) {
        // Empty maps are skipped, so an idle record queues nothing.
        if (!data.isEmpty()) {
            stats.add(new Object[]{record, data, timems});
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("Stats/StatsByteArrayUploader");
        while (true) {
            try {
                // take blocks until an entry arrives. For example, 120000 ms becomes 120000000000
                // ns.
                Object[] stat = stats.take();
                ((StatRecord) stat[0]).dispatchDataAccumulated(0, (ConcurrentHashMap) stat[1], (Long) stat[2] * 1000000);
            } catch (InterruptedException e) {
                // An interrupt ends the thread. Any other exception is logged and the loop goes
                // on.
                return;
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PS --> StatsByteArrayUploader Unable to dispatch data ", e);
            }
        }
    }
}
