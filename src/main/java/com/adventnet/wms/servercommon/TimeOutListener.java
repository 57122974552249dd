/*
 * Expires objects after a period without activity, using two threads. Callers of touch and remove
 * only queue requests. The listener's own thread takes those requests one at a time and applies
 * them to an access-ordered map. A Tracker thread walks that map from its least recently touched
 * end, removing entries for which isExpired returns true. It then passes each batch to
 * handleExpired. The map, used as the lock, is the only state the two threads share.
 */
package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation class for TimeOut.
 * 
 */
public abstract class TimeOutListener extends Thread {

	private static Logger logger = Logger.getLogger(TimeOutListener.class.getName());
	/**
	 * PUT and REMOVE are separate Integer instances, and run compares the operation against PUT by
	 * identity, so only requests built by touch count as puts.
	 */
	private final Integer PUT = new Integer(1);
	private final Integer REMOVE = new Integer(2);
	private LinkedBlockingQueue<HashMap<String, Object>> queue = new LinkedBlockingQueue<HashMap<String, Object>>();
	/**
	 * Access order (third argument true) moves an object to the tail when it is put again, so the
	 * head holds the object touched longest ago. Each object is both key and value.
	 */
	private LinkedHashMap lru = new LinkedHashMap(100, 0.75F, true);

	private String threadName;

	private Tracker tracker;

	protected TimeOutListener(String thdName, long interval, long startdelay) {
		super("TimeOutListener/" + thdName + "-queue");
		this.threadName = thdName;
		this.start();
		// Intervals below 100 ms are raised to 100; for example 50 becomes 100. The requested
		// value is sent to StatsDB first.
		if (interval < 100) {
			logger.info("MG --> TimeOutListener thread - " + thdName + " interval reset " + interval + "ms to 100ms");
			StatsDB.addData("timeoutlistenerinterval", DC.getCluster(), thdName, interval);
			interval = 100;
		}
		tracker = new Tracker(thdName + "-tracker", interval, startdelay);
		tracker.start();
	}

	protected TimeOutListener(String thdName, long interval) {
		this(thdName, interval, interval);
	}

	public abstract boolean isExpired(Object obj);

	public abstract void handleExpired(ArrayList<Object> expList);

	public void touch(Object obj) {
		try {
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("obj", obj);
			entry.put("opr", PUT);
			queue.put(entry);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error queueing in TimeOutListener - touch;; ThreadName=" + this.threadName, e);
		}
	}

	public void remove(Object obj) {
		try {
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("obj", obj);
			entry.put("opr", REMOVE);
			queue.put(entry);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error queueing in TimeOutListener - remove;; ThreadName=" + this.threadName, e);
		}
	}

	public void run() {
		while (true) {
			try {
				HashMap entry = queue.take();
				synchronized (lru) {
					if ((Integer) entry.get("opr") == PUT)
						lru.put(entry.get("obj"), entry.get("obj"));
					else
						lru.remove(entry.get("obj"));
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error inside run thread of in TimeOutListener;; ThreadName=" + this.threadName, e);
			}
		}
	}

	class Tracker extends Thread {

		private String thdName;
		private long interval = 0L;
		private long startdelay = 0L;

		public Tracker(String thdName, long interval, long startdelay) {
			super(thdName);
			this.thdName = thdName;
			this.interval = interval;
			this.startdelay = startdelay;
		}

		public void run() {

			try {
				// An interrupt during the start delay is ignored, and scanning simply begins
				// early.
				Thread.sleep(this.startdelay);
			} catch (InterruptedException ie) {
			}

			while (true) {
				try {
					ArrayList<Object> expList = new ArrayList();
					synchronized (lru) {
						// entries are kept in access order, so scanning stops at the first one still alive
						Iterator<Object> it = lru.values().iterator();
						while (it.hasNext()) {
							Object obj = it.next();
							try {
								// If isExpired throws, the error is logged, the entry stays in the
								// map, and the scan moves on to the next entry.
								if (isExpired(obj)) {
									expList.add(obj);
									it.remove();
								} else {
									break;
								}
							} catch (Exception e) {
								logger.log(Level.SEVERE, "Error inside Tracker for loop of listener =" + this.thdName, e);
							}
						}
					}
					// handleExpired runs outside the lock so that slow handling does not hold up
					// the queue thread. The sleep comes afterwards, so each cycle lasts the
					// interval plus the scan and handling time.
					if (expList.size() > 0)
						handleExpired(expList);
					Thread.sleep(interval);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error inside Tracker of listener =" + this.thdName, e);
				}
			}
		}
	}
}
