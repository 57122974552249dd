/*
 * Runs WmsEvent objects on its own worker threads, fed by one bounded queue. The queue is created
 * by initialize(), so that call must come before add. add() runs under blockingQueueLock and
 * decides from the live worker count and the queue length whether to start a worker or to wait on
 * blockingQueueFull. Each worker takes an event, signals that condition, and hands the event to
 * the TaskEngine named by the text of getOpr() before its first dot. While an event is processed,
 * workers count current and peak use per engine in two maps. setTaskEngineMap must run before the
 * first worker starts, because each worker keeps the map reference it was given.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSThreadPoolManager {
	private Logger logger = Logger.getLogger(WMSThreadPoolManager.class.getName());
	String name;
	int corePoolSize;
	int maxPoolSize;
	/**
	 * Set through TimeUnit.toSeconds, which truncates: 500 ms gives 0, so extra workers then block
	 * on take() like core workers.
	 */
	long keepAliveTimeinSec;
	/**
	 * Counts workers that have started and not yet left run(): it is raised in addWorker and
	 * lowered in the worker's finally.
	 */
	AtomicInteger workingThreads = new AtomicInteger();
	private boolean isInitialized = false;
	/**
	 * Null until initialize(); its capacity is maxPoolSize at that moment and does not follow
	 * later setMaxPoolSize calls.
	 */
	private BlockingQueue<WmsEvent> blockingQueue;
	private ReentrantLock blockingQueueLock = new ReentrantLock();
	/**
	 * Producers wait here while the queue is full; a worker signals once after each event it
	 * removes.
	 */
	private Condition blockingQueueFull = blockingQueueLock.newCondition();
	private HashMap<String, TaskEngine> taskEngineMap;
	private ConcurrentHashMap<String, AtomicLong> currentThreadAllocationMap = new ConcurrentHashMap<String, AtomicLong>();
	/**
	 * Highest concurrent count seen per engine since the last resetMaxStats.
	 */
	private ConcurrentHashMap<String, Long> maxThreadAllocationMap = new ConcurrentHashMap<String, Long>();

	public WMSThreadPoolManager(String name, int corePoolSize) {
		// A keep-alive of 0 makes every worker block on take() instead of timing out.
		this(name, corePoolSize, corePoolSize, 0, TimeUnit.MILLISECONDS);
	}

	public WMSThreadPoolManager(String name, int corePoolSize, int maxPoolSize, int keepAliveTime, TimeUnit unit) {
		this.name = name;
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.keepAliveTimeinSec = unit.toSeconds(keepAliveTime);
		logger.info("VS -->  WMSThreadPoolManager createdName = " + name + " CorePoolSize = " + corePoolSize
				+ " MaxPoolSize = " + maxPoolSize + " KeepAliveTime = " + keepAliveTime + " TimeUnit = " + unit);
	}

	public void initialize() {
		if (!isInitialized) {
			blockingQueue = new LinkedBlockingQueue<WmsEvent>(maxPoolSize);
			logger.info("VS --> WMSThreadPoolManager initialized for " + name + "  maxPoolSize = " + maxPoolSize);
			isInitialized = true;
		} else {
			logger.info("VS --> WMSThreadPoolManager is already initialized");
		}
	}

	public ConcurrentHashMap<String, AtomicLong> getCurrentThreadAllotmentDetails() {
		return currentThreadAllocationMap;
	}

	public ConcurrentHashMap<String, Long> getMaxThreadAllotmentDetails() {
		return maxThreadAllocationMap;
	}

	public void resetMaxStats() {
		// Replaces the map instead of clearing it, so a caller holding the old map keeps the old
		// peaks and workers write to the new one.
		maxThreadAllocationMap = new ConcurrentHashMap<String, Long>();
	}

	public int getWorkingThreadCount() {
		return workingThreads.get();
	}

	public void setTaskEngineMap(HashMap<String, TaskEngine> taskEngineMap) {
		this.taskEngineMap = taskEngineMap;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	// Starts a core worker, an extra keep-alive worker when the queue is nearly full,
	// or waits until the queue has room.
	public void add(WmsEvent event) {
		try {
			blockingQueueLock.lock();
			if (workingThreads.get() < corePoolSize) {
				addWorker(0);
				blockingQueue.add(event);
			} else {
				// An extra worker starts only when exactly maxPoolSize-1 events are queued; with
				// maxPoolSize 4, that is when 3 are waiting.
				if (workingThreads.get() < maxPoolSize && blockingQueue.size() == (maxPoolSize - 1)) {
					addWorker(keepAliveTimeinSec);
					blockingQueue.add(event);
				} else {
					// Waits while the queue is at capacity; with maxPoolSize 4, it waits while
					// size is 4.
					while (blockingQueue.size() > (maxPoolSize - 1)) {
						try {
							blockingQueueFull.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// The interrupt status is kept and the event is dropped.
							Thread.currentThread().interrupt();
							return;
						}
					}
					blockingQueue.add(event);
				}
			}
		} finally {
			blockingQueueLock.unlock();
		}
	}

	private class WorkerThread extends Thread {
		BlockingQueue<WmsEvent> blockingQueue;
		long keepAliveTime;
		boolean isThreadAlive = true;
		HashMap<String, TaskEngine> taskEngineMap;

		public WorkerThread(long keepAliveTime, BlockingQueue<WmsEvent> blockingQueue,
				HashMap<String, TaskEngine> taskEngineMap, String threadName) {
			this.keepAliveTime = keepAliveTime;
			this.blockingQueue = blockingQueue;
			this.taskEngineMap = taskEngineMap;
			setName(threadName);
		}

		public void run() {
			try {
				while (isThreadAlive) {
					WmsEvent event = null;
					// A non-zero keep-alive lets poll return null after the timeout, which ends
					// the worker.
					if (keepAliveTime != 0) {
						try {
							event = blockingQueue.poll(keepAliveTime, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							// After an interrupt the event stays null, so the worker leaves the
							// loop.
							logger.log(Level.SEVERE,
									"VS_BQErr --> Exception while getting element from blocking Queue ", e);
						}
					} else {
						try {
							event = blockingQueue.take();
						} catch (InterruptedException e) {
							logger.log(Level.SEVERE,
									"VS_BQErr --> Exception while getting element from blocking Queue ", e);
						}
					}

					if (event != null) {
						try {
							blockingQueueLock.lock();
							// One slot was freed, so one waiting producer in add() is woken.
							blockingQueueFull.signal();
						} finally {
							blockingQueueLock.unlock();
						}

						// For example, an operation "chat.send" goes to engine "chat"; if no
						// engine is mapped, the NullPointerException reaches the outer catch and
						// ends this worker.
						String engineName = (event.getOpr().split("\\."))[0];
						incrementThreadCount(engineName);
						try {
							taskEngineMap.get(engineName).process(event);
						} finally {
							decrementThreadCount(engineName);
						}
					} else {
						isThreadAlive = false;
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "VS--> Exception in worker threads", e);
			} finally {
				// In finally, so the count drops however the loop ends.
				workingThreads.decrementAndGet();
			}

		}

		private void incrementThreadCount(String engineName) {
			try {
				// computeIfAbsent creates the counter on first use; the peak is raised only when
				// the new count is higher than the one stored.
				long counter = currentThreadAllocationMap.computeIfAbsent(engineName, k -> new AtomicLong()).incrementAndGet();
				if (maxThreadAllocationMap.containsKey(engineName)) {
					if (counter > maxThreadAllocationMap.get(engineName))
						maxThreadAllocationMap.put(engineName, counter);
				} else
					maxThreadAllocationMap.put(engineName, counter);
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"VS_PTPM_INC --> Exception while incrementing thread count in queueThreadCountMap", e);
			}
		}

		private void decrementThreadCount(String engineName) {
			try {
				currentThreadAllocationMap.get(engineName).decrementAndGet();
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"VS_PTPM_DEC --> Exception while decrementing thread count in queueThreadCountMap", e);
			}
		}

	}

	private void addWorker(long keepAliveTime) {
		// The name uses the count before it is increased: a pool named "pool" with 2 workers names
		// the new one "pool_2".
		new WorkerThread(keepAliveTime, blockingQueue, taskEngineMap, name + "_" + workingThreads).start();
		workingThreads.incrementAndGet();
	}
}
