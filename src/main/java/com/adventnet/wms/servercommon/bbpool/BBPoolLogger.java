/*
 * Runs one background thread that, every loginterval seconds, logs, pushes and resets the stats of
 * each registered WMSBBPool. Pools register and unregister through static methods that lock the
 * same list the thread walks.
 */
package com.adventnet.wms.servercommon.bbpool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is <code>BBPoolLogger</code> class. It is a single instance started once and used across an application.
 * It makes sure stats for all BBPools created during runtime is taken at every provided interval and displayed
 */
public class BBPoolLogger extends Thread {

	private static Logger logger = Logger.getLogger(BBPoolLogger.class.getName());

	private static volatile BBPoolLogger bbpoolloggerinstance = null;
	private static ArrayList bbpoolinstances = new ArrayList();

	private BBPoolLogger() {

	}

	public static BBPoolLogger getInstance() {
		// Double-checked creation on the volatile field ensures that only one logger thread is
		// created and started.
		if (bbpoolloggerinstance == null) {
			synchronized (BBPoolLogger.class) {
				if (bbpoolloggerinstance == null) {
					bbpoolloggerinstance = new BBPoolLogger();
					bbpoolloggerinstance.start();
				}
			}
		}
		return bbpoolloggerinstance;
	}

	public static void addBBPoolInstance(WMSBBPool poolinstance) {
		synchronized (bbpoolinstances) {
			// contains uses equals, so adding the same pool twice leaves a single entry.
			if (!bbpoolinstances.contains(poolinstance)) {
				bbpoolinstances.add(poolinstance);
			}
		}
		logger.info("[BBPoolLogger][ Adding pool instance][ Current SIZE ][ " + bbpoolinstances.size() + " ]");
	}

	public static void removeBBPoolInstance(WMSBBPool poolinstance) {
		synchronized (bbpoolinstances) {
			bbpoolinstances.remove(poolinstance);
		}
		logger.info("[BBPoolLogger][ Removing pool instance ][ Current SIZE ][ " + bbpoolinstances.size() + " ]");
	}

	public void run() {
		logger.info("[ STARTING BBPOOLLOGGER ][ isDisabled ][ " + BBPoolConfManager.isLoggerDisabled() + " ][ Interval ][ " + BBPoolConfManager.getLogInterval() + " ]");
		while (true) {
			try {
				// The interval is read again each round, so a changed setting takes effect after
				// the current sleep.
				Thread.sleep(1000 * BBPoolConfManager.getLogInterval());
				if (BBPoolConfManager.isLoggerDisabled()) { continue; }
				Output: {
					// Time is measured from the start of the round, so the limit covers all pools
					// together. With a 3000 ms limit, if the second of three pools finishes at
					// 3200 ms, the third is not logged.
					long starttime = System.currentTimeMillis();
					synchronized (bbpoolinstances) {
						Iterator poolIterator = bbpoolinstances.iterator();
						while (poolIterator.hasNext()) {
							WMSBBPool bbpoolinstance = (WMSBBPool) poolIterator.next();
							String statsStr = bbpoolinstance.getStatAsString();
							logger.info(statsStr);
							bbpoolinstance.pushStat();
							bbpoolinstance.resetStatCounter();
							long proctime = (System.currentTimeMillis() - starttime);
							if (proctime > BBPoolConfManager.getBBPoolMaxLogProcessingTime()) {
								logger.info("[ BBPOOL LOGGER] [ ALERT ][ REACHED MAX PROCESSING TIME ][ " + proctime + " (ms) ][ SIZE ][ " + bbpoolinstances.size() + " ][ DISABLING LOGGER ]");
								// Clearing drops every registration, so pools must call
								// addBBPoolInstance again to be logged once the logger is
								// re-enabled.
								bbpoolinstances.clear();
								BBPoolConfManager.disableLogger();
								break Output;
							}
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error inside BBPoolLogger Thread.", e);
			}
		}
	}
}
