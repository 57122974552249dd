/*
 * Runs a single consumer thread that takes Stats entries from a static blocking queue, which add
 * fills, and calls dispatch on each. It loops while stats are enabled. In drain mode it reports
 * completion to StatsDB and exits once the queue is empty. It registers itself with ThreadsManager
 * on start and removes itself on exit.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A queue consumer that keeps waiting, pops out the Stats entries in its queue
 * and dispatches them.
 */
class StatsByteArrayUploader extends Thread {

    private static final Logger LOGGER = Logger.getLogger(StatsByteArrayUploader.class.getName());
    /**
     * The queue is static, so every producer and any uploader instance share this one queue.
     */
    private static LinkedBlockingQueue<Stats> stats = new LinkedBlockingQueue<Stats>();

    public StatsByteArrayUploader() {
        setName("Stats/StatsByteArrayUploader");
    }

    public static void add(Stats stat) {
        stats.add(stat);
    }

    @Override
    public void run() {
        setName("StatsByteArrayUploader");
        ThreadsManager.add("StatsDB","StatsByteArrayUploader","dispatch_from_bq");
        while(StatsConf.isStatsEnabled()) {
            // This check runs only between takes, so a thread blocked on an empty queue leaves the
            // loop only after an interrupt or a new entry.
            if (StatsDB.isDrainMode() && stats.size() == 0) {
                StatsDB.notifyComplete("StatsByteArrayUploader"); 
                break;
            }
            try {
                // take blocks while the queue is empty. An interrupt here is caught below, and the
                // loop re-checks drain mode.
                Stats stat = stats.take();
                stat.dispatch();
            }catch(InterruptedException exp) {
            	if(StatsDB.isDrainMode()) {
            		LOGGER.info("PS --> StatsDB is in Drain mode, triggered interrupt exception in StatsByteArrayUploader");
            	} else {
            		LOGGER.log(Level.INFO, "PS --> StatsByteArrayUploader thrown exception...", exp);
            	}
            }catch(Exception e) {
                // A failed dispatch is logged and dropped, and the loop continues with the next
                // entry.
                LOGGER.log(Level.INFO, "PS --> StatsByteArrayUploader Unable to dispatch data ",e);
            }
        }
        ThreadsManager.remove();  
    }
}
