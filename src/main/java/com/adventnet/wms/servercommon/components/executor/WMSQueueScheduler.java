/*
 * Feeds events from many TaskQueueGroup queues into one WMSThreadPoolManager in round-robin order,
 * one event per group per turn. QueueOrganiser keeps the rotation under listLock. The
 * FairPolicyAllocater thread repeatedly asks it for the next group, pulls one event and passes it
 * to the pool's add, which can block while the pool queue is full. Groups can enter through
 * prepare, only before initialization and only when empty, or through add/addQueue at any time.
 * intialize(core, max) builds the pool and the allocator, and the allocator is started separately.
 * Most pass-through methods dereference wmsThreadPoolManager, so they need initialization first.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSQueueScheduler {

	private Logger logger = Logger.getLogger(WMSQueueScheduler.class.getName());
	private String name;
	private int corePoolSize;
	private int maxPoolSize;
	private boolean isInitialized = false;
	private WMSThreadPoolManager wmsThreadPoolManager;
	private FairPolicyAllocater fairPolicyAllocater;
	private QueueOrganiser queueOrganiser = new QueueOrganiser();
	private String tesVersion;
	private int keepAliveTime;
	private TimeUnit unit;

	public WMSQueueScheduler(String name, int corePoolSize, int maxNoOfQueues) {
		this.name = name;
		this.corePoolSize = corePoolSize;
		// With this constructor the maximum equals the core size and the keep-alive stays 0.
		this.maxPoolSize = corePoolSize;
		this.tesVersion = "";
		this.unit = TimeUnit.MILLISECONDS;
	}

	public WMSQueueScheduler(String name, int corePoolSize, int maxPoolSize, int keepAliveTime, TimeUnit unit,
			int maxNoOfQueues) {
		this.name = name;
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.tesVersion = "";
		this.keepAliveTime = keepAliveTime;
		this.unit = unit;
	}

	/**
	 * The scheduler of a task manager: its pool is made by intialize(corePoolSize, maxPoolSize),
	 * once the engines are known, and its allocator starts with startFairPolicyAllocator.
	 */
	public WMSQueueScheduler(String name, String tesVersion, int keepAliveTime, TimeUnit unit) {
		this.name = name;
		this.tesVersion = tesVersion;
		this.keepAliveTime = keepAliveTime;
		this.unit = unit;
	}

	public void intialize(int corePoolSize, int maxPoolSize) {
		if (!isInitialized) {
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			// Built with the sizes given to this call, which also replace the stored ones.
			wmsThreadPoolManager = new WMSThreadPoolManager(name, tesVersion, corePoolSize, maxPoolSize, keepAliveTime, unit);
			wmsThreadPoolManager.initialize();
			// The allocator is created here but not started; startFairPolicyAllocator starts it.
			fairPolicyAllocater = new FairPolicyAllocater(queueOrganiser, wmsThreadPoolManager);
			isInitialized = true;
			logger.info("VS --> Name = " + name + " new WMSQueueScheduler is initialized maxPoolSize = " + maxPoolSize);
		} else {
			logger.info("VS --> WMSQueueScheduler is already initialized");
		}
	}

	public void startFairPolicyAllocator() {
		// Before intialize the allocator is null; a second call fails, because a Thread can be
		// started only once.
		fairPolicyAllocater.start();
	}

	public void add(TaskQueueGroup queueGroup) {
		queueOrganiser.addQueue(queueGroup);
	}

	/**
	 * Stops the pool and the allocator thread, then reports the task manager shut down to
	 * TaskExecutorService.
	 */
	public boolean shutdown() {
		boolean result = wmsThreadPoolManager.shutdown();
		// The interrupt makes getqueueGroup return null, or add return early, and the allocator
		// loop then sees isInterrupted and exits.
		fairPolicyAllocater.interrupt();
		TaskExecutorService.shutdownCompleted(tesVersion, name);
		return result;
	}

	public void setPoolSize(int corePoolSize, int maxPoolSize) {
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		wmsThreadPoolManager.setPoolSize(corePoolSize, maxPoolSize);
	}

	public long getNewThreadStartedCount() {
		return wmsThreadPoolManager.getNewThreadStartedCount();
	}

	public int getActiveThreadCount() {
		return wmsThreadPoolManager.getActivePoolSize();
	}

	public Hashtable<String, Object> getShutdownStatus() {
		return wmsThreadPoolManager.getShutdownStatus();
	}

	/**
	 * The pool is made with the sizes given so far, and the allocator thread starts last, once the
	 * pool exists. Later calls only log.
	 */
	public void intialize() {
		if (!isInitialized) {
			intialize(corePoolSize, maxPoolSize);
			startFairPolicyAllocator();
		} else {
			logger.info("VS --> WMSQueueScheduler is already initialized");
		}
	}

	public boolean prepare(TaskQueueGroup queueGroup) {
		boolean isAdded = false;
		if (!isInitialized) {
			// After initialization this does nothing and returns false.
			isAdded = queueOrganiser.prepare(queueGroup);
		}
		return isAdded;
	}

	public void addQueue(TaskQueueGroup queueGroup) {
		queueOrganiser.addQueue(queueGroup);
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
		if (isInitialized) {
			wmsThreadPoolManager.setCorePoolSize(corePoolSize);
		}
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
		if (isInitialized) {
			wmsThreadPoolManager.setMaximumPoolSize(maxPoolSize);
		}
	}

	public void setTaskEngineMap(HashMap<String, TaskEngine> taskEngineMap) {
		wmsThreadPoolManager.setTaskEngineMap(taskEngineMap);
	}

	/**
	 * The old map is returned after a fresh one is swapped in, so it holds the peaks for the
	 * period just ended and workers no longer update it.
	 */
	public ConcurrentHashMap<String, Long> resetAndGetMaxThreadAllotmentDetails() {
		ConcurrentHashMap<String, Long> map = wmsThreadPoolManager.getMaxThreadAllotmentDetails();
		wmsThreadPoolManager.resetMaxStats();
		return map;
	}

	public ConcurrentHashMap<String, Long> getMaxThreadAllotmentDetails() {
		return wmsThreadPoolManager.getMaxThreadAllotmentDetails();
	}

	public ConcurrentHashMap<String, AtomicLong> getCurrentThreadAllotmentDetails() {
		return wmsThreadPoolManager.getCurrentThreadAllotmentDetails();
	}

	public int getCurrentThreadCount() {
		return wmsThreadPoolManager.getCurrentPoolSize();
	}

	class QueueOrganiser {

		/**
		 * Rotation order; tail indexes the next group to serve.
		 */
		private List<TaskQueueGroup> currentProcessingList = new ArrayList<TaskQueueGroup>();
		/**
		 * Used for membership checks; the values stored here are always 0.
		 */
		private Map<TaskQueueGroup, Integer> currentProcessingMap = new LinkedHashMap<TaskQueueGroup, Integer>();
		private ReentrantLock listLock = new ReentrantLock();
		private Condition listEmpty = listLock.newCondition();
		private int tail = 0;
		/**
		 * Kept equal to the list size so that the wrap test can compare against it.
		 */
		private int currentSize = 0;

		public boolean prepare(TaskQueueGroup queueGroup) {
			boolean isAdded = false;
			if (!isInitialized) {
				// Only empty groups are accepted here.
				if (queueGroup.isEmpty()) {
					try {
						listLock.lock();
						currentProcessingList.add(queueGroup);
						currentProcessingMap.put(queueGroup, 0);
						currentSize++;
					} finally {
						listLock.unlock();
					}
					isAdded = true;
				}
			}
			return isAdded;
		}

		public void addQueue(TaskQueueGroup queueGroup) {
			try {
				listLock.lock();
				// A group already present is ignored, but the signal is still sent.
				if (!currentProcessingMap.containsKey(queueGroup)) {
					currentProcessingList.add(queueGroup);
					currentProcessingMap.put(queueGroup, 0);
					currentSize++;
				}
				listEmpty.signal();
			} finally {
				listLock.unlock();
			}
		}

		// Round-robin over the queue groups; a drained group is dropped from the rotation.
		public TaskQueueGroup getqueueGroup() {
			TaskQueueGroup queueGroup = null;
			try {
				listLock.lock();
				// Blocks until addQueue signals. An interrupt, as shutdown sends, is logged and
				// returns null with the thread's interrupt status kept.
				while (currentProcessingList.isEmpty()) {
					try {
						listEmpty.await();
					} catch (InterruptedException e) {
						logger.log(Level.SEVERE,
								"VS_ERR -->  Exception while waiting when list is empty for " + name, e);
						Thread.currentThread().interrupt();
						return null;
					}
				}
				// With [A,B,C] and tail 1, B is read and tail becomes 2. If B is empty it is
				// removed and tail goes back to 1, which is where C now sits.
				queueGroup = currentProcessingList.get(tail++);
				if (queueGroup.isEmpty()) {
					currentProcessingList.remove(queueGroup);
					currentProcessingMap.remove(queueGroup);
					currentSize--;
					tail--;
				}
				// With [A,B,C] and C read at tail 2, tail becomes 3, which equals the size, so it
				// wraps to 0. If C was removed, the size is 2 and tail 2 also wraps.
				if (tail == currentSize) {
					tail = 0;
				}
			} catch (Exception e) {
				logger.info("VS --> Exception currentsize = " + currentSize + " tail = " + tail + "list size = "
						+ currentProcessingList.size() + e.getMessage());
				e.printStackTrace();
			} finally {
				listLock.unlock();
			}
			return queueGroup;
		}
	}

	class FairPolicyAllocater extends Thread {
		private QueueOrganiser queueOrganiser;
		WMSThreadPoolManager wmsThreadPoolManager;

		public FairPolicyAllocater(QueueOrganiser queueOrganiser, WMSThreadPoolManager wmsThreadPoolManager) {
			this.queueOrganiser = queueOrganiser;
			this.wmsThreadPoolManager = wmsThreadPoolManager;
			setName(name + "FairPolicyAllocater");
		}

		public void run() {
			logger.info("VS --> FairPolicyAllocater started for " + name);
			while (!isInterrupted()) {
				try {
					TaskQueueGroup queueGroup = queueOrganiser.getqueueGroup();
					// Null comes from an interrupt; continue goes back to the isInterrupted check,
					// which ends the thread.
					if (queueGroup == null) {
						continue;
					}
					WmsEvent event = queueGroup.getEvent();
					// A group may have no event this turn, and then it is simply skipped.
					if (event != null) {
						wmsThreadPoolManager.add(event);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "VS_FPA_ERR -->Exception in FairPolicyAllocater for " + name, e);
				}
			}
		}
	}

}
