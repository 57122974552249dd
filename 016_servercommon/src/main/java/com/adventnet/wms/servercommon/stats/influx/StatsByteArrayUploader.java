/*
 * Runs one consumer loop over a static queue that any thread fills through add, calling dispatch
 * on each Stats in arrival order. A failed dispatch is logged and skipped, and an interrupt ends
 * the thread.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

class StatsByteArrayUploader extends Thread {
	

	private static final Logger LOGGER = Logger.getLogger("statslog");

	private static LinkedBlockingQueue<Stats> stats = new LinkedBlockingQueue<>();

	public static void add(Stats stat) {
		stats.add(stat);
	}

	@Override
	public void run() {
		
		this.setName("StatsByteArrayUploader");
		
		while (StatsConf.isStatsEnabled()) {

			try {
				// take blocks while the queue is empty, so the enabled flag is rechecked only
				// after an item arrives.
				Stats stat = stats.take();
				stat.dispatch();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "StatsByteArrayUploader Unable to dispatch data", e);
			}

		}

	}

}
