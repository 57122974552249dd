/*
 * Accepts events through handle and spreads them over one buffered queue per worker. The queue is
 * chosen from the hash of the event's seqID, so events that share a seqID run in order on a single
 * TaskDispatcher thread. initialize or initializeXML loads the task classes, starts the isolated
 * engine and a VersionControler thread, then blocks until that thread has built the current
 * queues. start() then lets the controller drain queues left by an older worker count before the
 * current dispatchers run. Block, drop and seqID-count maps are checked on both enqueue and
 * dequeue, and seqIDs with a large backlog may be moved to the isolated engine.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.common.exception.WMSTaskNotFoundException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.logging.util.ZohoLogsUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.WmsTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SequentialTaskEngine
{

	private static Logger logger = Logger.getLogger(SequentialTaskEngine.class.getName());
	/**
	 * Static, so every engine shares it, and each initialize or initializeXML call overwrites it
	 * with its own task manager's conf directory.
	 */
	private static String taskConfDir;

	private final String teName, tmName, serverHome, dataHome;
	/**
	 * Used here only to build the names of dispatcher and version-controller threads.
	 */
	private String tesVersion = "";
	/**
	 * Passed to each BufferedQueue and to the isolated engine; multiplied by workerThreads, it
	 * also sets the overflow limit in getStats and getWmsQStats.
	 */
	private final int inMemBufSize;
	private SequentialTaskManager manager;
	private DMTreeNode tmNode, taskNode;
	private IsolatedSequentialTaskEngine isoEngine;
	private boolean isAREnabled;
	/**
	 * workerThreads fixes the number of current-version queues and the modulus used in handle.
	 * isoThreshold is the count of pending events per seqID above which a dispatcher offers an
	 * event to the isolated engine. maxEntriesforMap bounds seqIDTracker.
	 */
	private final int workerThreads, isolationThreads, maxEntriesforMap, isoThreshold;
	private int maxIsolationLimit;
	private String seqDir;
	/**
	 * drain makes dispatchers call task.handleDrain; stopEngine makes handle and chain reject
	 * events and ends the VersionControler's drain loop.
	 */
	private boolean drain, stopEngine;
	/**
	 * Set by blockEngine; while it is true, blockTask, dropTask and unblockTask refuse to act.
	 */
	private boolean isBlocked = false;
	/**
	 * Read by every dispatcher before it consults the isolated engine; when false, no event is
	 * moved to isolation.
	 */
	private boolean enableIsolation = true;

	protected void enableIsolation()
	{
		enableIsolation = true;
	}

	protected void disableIsolation()
	{
		enableIsolation = false;
	}

	/**
	 * Handshake flag for start(); it lets the VersionControler skip its wait when start() has
	 * already run.
	 */
	private boolean isThreadStarted = false;
	private ClassLoader classLoader;
	/**
	 * threadCount counts live dispatcher threads of any version; activeThreadCount counts those
	 * that are between taking an event and finishing it.
	 */
	private AtomicInteger threadCount = new AtomicInteger();
	private AtomicInteger activeThreadCount = new AtomicInteger();
	/**
	 * Counts dispatchers constructed since the last getNewThreadStartedCount call, which resets
	 * it.
	 */
	private AtomicLong newThreadsStarted = new AtomicLong(0);
	private static final int REQUEST_TYPE = 121;
	/**
	 * Maps a version id to a map from queue index to queue, for every version not yet drained. The
	 * id is a millisecond timestamp string taken when the version is created.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<Integer, SequentialTaskQueue>> queuesMap = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, SequentialTaskQueue>>();
	/**
	 * Queues of the version that handle enqueues into. The VersionControler sets it before it
	 * signals initialize, and in every branch it holds exactly workerThreads queues keyed 0 to
	 * workerThreads - 1.
	 */
	private ConcurrentHashMap<Integer, SequentialTaskQueue> currentQueueMap;
	/**
	 * Registry of running dispatchers; the value is always 0 here, and only the keys are used.
	 * threadsIndexMap maps a queue index to its dispatcher, so startThreads and getThreadStatus
	 * can find indexes that have no live thread.
	 */
	private ConcurrentHashMap<TaskDispatcher, Integer> threadsMap = new ConcurrentHashMap<TaskDispatcher, Integer>();
	private ConcurrentHashMap<Integer, TaskDispatcher> threadsIndexMap = new ConcurrentHashMap<Integer, TaskDispatcher>();

	/**
	 * Pending events per seqID, incremented in handle and decremented by the dispatcher.
	 * initialize creates it as a synchronized LRU map, so old seqIDs are evicted once
	 * maxEntriesforMap is exceeded.
	 */
	Map<String, AtomicLong> seqIDTracker;
	/**
	 * versionThreadLock and its condition carry the start() signal to the VersionControler;
	 * versionQueueLock and its condition carry the controller's "queues ready" signal back to
	 * initialize.
	 */
	private ReentrantLock versionThreadLock = new ReentrantLock();
	private ReentrantLock versionQueueLock = new ReentrantLock();
	private Condition versionThreadCondition = versionThreadLock.newCondition();
	private Condition versionQueueCondition = versionQueueLock.newCondition();

	/**
	 * Keyed by task name and filled only during initialization; in this class it is only read
	 * afterwards.
	 */
	private HashMap<String, WmsTask> taskMap = new HashMap<String, WmsTask>();
	private HashMap<String, DMTreeNode> taskNodeMap = new HashMap<String, DMTreeNode>();

	/**
	 * Maps an opr ("teName.task") to the number of dequeued events still to be skipped; dropTask
	 * sets it.
	 */
	private ConcurrentHashMap<String, AtomicLong> droppedTaskMap = new ConcurrentHashMap<String, AtomicLong>();
	/**
	 * Maps an opr to a counter of events rejected by its block; the same map instance is passed to
	 * the isolated engine.
	 */
	private ConcurrentHashMap<String, AtomicLong> blockedTaskMap = new ConcurrentHashMap<String, AtomicLong>();
	/**
	 * Per-opr maps from a blocked rkey or prd header value to a counter of events rejected for it.
	 * Each task gets its inner map during initialization.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedRKeyMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
	private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedPrdMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();

	/**
	 * Sequential Task Engine
	 */
	public SequentialTaskEngine(String serverHome, String dataHome, String tmName, String teName, String tesVersion, int bufSize, int workerThreads, int isolationThreads, boolean isAREnabled, int maxEntriesforMap, int isoThreshold, int maxIsolationLimit, SequentialTaskManager manager, DMTreeNode tmNode)
	{
		// Delegates with a null class loader, so task classes are loaded by Class.forName's
		// default loader.
		this(serverHome, dataHome, tmName, teName, tesVersion, bufSize, workerThreads, isolationThreads, isAREnabled, maxEntriesforMap, isoThreshold, maxIsolationLimit, manager, null, tmNode);
	}

	public SequentialTaskEngine(String serverHome, String dataHome, String tmName, String teName, String tesVersion, int bufSize, int workerThreads, int isolationThreads, boolean isAREnabled, int maxEntriesforMap, int isoThreshold, int maxIsolationLimit, SequentialTaskManager manager, ClassLoader classLoader, DMTreeNode tmNode)
	{
		this.tmName = tmName;
		this.teName = teName;
		this.tesVersion = tesVersion;
		this.inMemBufSize = bufSize;
		this.workerThreads = workerThreads;
		this.isolationThreads = isolationThreads;
		this.maxEntriesforMap = maxEntriesforMap;
		this.isoThreshold = isoThreshold;
		this.maxIsolationLimit = maxIsolationLimit;
		this.isAREnabled = isAREnabled;
		this.manager = manager;
		this.tmNode = tmNode;
		this.serverHome = serverHome;
		this.dataHome = dataHome;
		this.classLoader = classLoader;
		this.tmNode = tmNode;
	}

	public String getName()
	{
		return teName;
	}

	/**
	 * Initialize the engine
	 * 
	 * @return boolean
	 */
	public boolean initialize()
	{

		try
		{
			// When tmName contains a '-', the part after the first '-' is used as the directory
			// name ("a-mail-x" gives "mail"); otherwise the whole name is used.
			String[] bundle = tmName.split("-");
			String tmname = tmName;
			if (bundle.length > 1)
			{
				tmname = bundle[1];
			}
			// seqDir holds the .meta version file and the isolation seqID files listed by
			// getARTransferFiles.
			seqDir = dataHome + File.separator + "tes" + File.separator + tmname + File.separator + teName + File.separator;
			new File(seqDir).mkdirs();

			DMTreeNode teNode = new DMTreeNode(teName, null, tmNode);

			taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmname + File.separator;
			// Each property maps a task name to either "className" or
			// "className,deferredTime,interval,maxLimit".
			Properties classMap = ServerUtil.getProperties(taskConfDir + teName + ".properties");
			HashMap<String, String> deferredMap = new HashMap<String, String>();
			for (Enumeration e = classMap.propertyNames(); e.hasMoreElements();)
			{
				String taskName = (String) e.nextElement();
				String value = (String) classMap.get(taskName);
				String[] valueSplit = value.split(",");
				String taskClass = valueSplit[0];
				// A value with a comma must carry all three numbers. A missing or non-numeric one
				// throws outside the per-task try, and that fails the whole initialization.
				if (valueSplit.length > 1)
				{
					// deferred task
					long deferredTime = Long.parseLong(valueSplit[1]);
					long interval = Long.parseLong(valueSplit[2]);
					int maxLimit = Integer.parseInt(valueSplit[3]);
					String opr = teName + "." + taskName;
					String deferredName = "TES-" + tmName + "-" + teName + "-" + taskName;
					// deferredMap is handed to the isolated engine below, keyed by "teName.task".
					deferredMap.put(opr, deferredName);
					DeferredExecutorService.startEngine(deferredName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled);
				}
				try
				{
					// A task whose class cannot be loaded or instantiated is logged and left out
					// of taskMap, so its events are later rejected as INVALID_TASK. Initialization
					// still succeeds.
					if (classLoader == null)
					{
						taskMap.put(taskName, (WmsTask) Class.forName(taskClass).newInstance());
					}
					else
					{
						taskMap.put(taskName, (WmsTask) Class.forName(taskClass, true, classLoader).newInstance());
					}
					// taskNode ends up holding the last task's node; per-task lookups go through
					// taskNodeMap, which the dispatcher uses to count handled events.
					taskNode = new DMTreeNode(taskName, null, teNode, true, true);
					taskNodeMap.put(taskName, taskNode);
				}
				catch (Exception exp)
				{
					logger.log(Level.SEVERE, "TES_ERR --> TASK_NOT_FOUND Unable to load task "
							+ taskName + " engine = " + teName + " tmname = " + tmName, exp);
					StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
							ComponentConstants.TES.TASK_NOT_FOUND.getErrorCode(), 1);
				}
			}

			// The isolated engine receives taskMap and the three block maps by reference, so
			// blocks set through this engine land in the same map instances.
			isoEngine = new IsolatedSequentialTaskEngine(dataHome, tmName, teName, tesVersion, inMemBufSize, isAREnabled, isolationThreads, maxIsolationLimit, taskMap, manager, blockedTaskMap, blockedRKeyMap, blockedPrdMap, deferredMap);
			isoEngine.start();
			try
			{
				// The lock is taken before the controller thread starts, so its signal cannot be
				// sent until await has released the lock. await returns once currentQueueMap has
				// been built.
				versionQueueLock.lock();
				VersionControler versionController = new VersionControler();
				versionController.start();
				versionQueueCondition.await();
			}
			finally
			{
				versionQueueLock.unlock();
			}
			// Wrapped in a synchronized map because, in an access-ordered map, even get reorders
			// entries.
			seqIDTracker = Collections.synchronizedMap(new LruCacheMap<String, AtomicLong>(maxEntriesforMap));
			stopEngine = false;
			// Creates an empty rkey map and an empty prd map per task, so the task-specific block
			// and unblock methods can call get without a null check. The one-argument variants act
			// on every map created here.
			for (String task : taskMap.keySet())
			{
				blockedRKeyMap.put(teName + "." + task, new ConcurrentHashMap<String, AtomicLong>());
			}
			for (String task : taskMap.keySet())
			{
				blockedPrdMap.put(teName + "." + task, new ConcurrentHashMap<String, AtomicLong>());
			}
			logger.info("VS --> Sequential TaskEngine started tmname - " + tmName + " tename - " + teName + " bufSize - " + inMemBufSize 
					+ " workerThreads - " + workerThreads + " maxEntriesforMap - " + maxEntriesforMap + " isoThreshold - " + isoThreshold 
					+ " maxIsolationLimit - " + maxIsolationLimit + " isAREnabled - " + isAREnabled);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "TES_ERR--> TE_INITIALIZATION_FAILED " + teName, e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.TE_INITIALIZATION_FAILED.getErrorCode(), 1);
			return false;
		}
		return true;
	}

	/**
	 * Initialize xml by xml
	 */

	public boolean initializeXML(NodeList tNode)
	{

		try
		{
			String[] bundle = tmName.split("-");
			String tmname = tmName;
			if (bundle.length > 1)
			{
				tmname = bundle[1];
			}
			seqDir = dataHome + File.separator + "tes" + File.separator + tmname + File.separator + teName + File.separator;
			new File(seqDir).mkdirs();

			DMTreeNode teNode = new DMTreeNode(teName, null, tmNode);
			HashMap<String, String> deferredMap = new HashMap<String, String>();

			// Only element children are read; each one names a task through its name and classname
			// attributes.
			for (int i = 0; i < tNode.getLength(); i++)
			{
				Node node = tNode.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element = (Element) node;
					String taskName = element.getAttribute("name");
					String taskClass = element.getAttribute("classname");

					// A deferred task needs deferredtime, interval and maxlimit. If only
					// deferredtime is present, getAttribute returns an empty string for the
					// others, parsing it throws, and initialization aborts.
					if (element.hasAttribute("deferredtime"))
					{
						// deferred task
						long deferredTime = Long.parseLong(element.getAttribute("deferredtime"));
						long interval = Long.parseLong(element.getAttribute("interval"));
						int maxLimit = Integer.parseInt(element.getAttribute("maxlimit"));
						String opr = teName + "." + taskName;
						String deferredName = "TES-" + tmName + "-" + teName + "-" + taskName;
						deferredMap.put(opr, deferredName);
						DeferredExecutorService.startEngine(deferredName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled);
					}
					try
					{
						WmsTask instance = null;
						if (classLoader == null)
						{
							instance = ((WmsTask) Class.forName(taskClass).getDeclaredConstructor().newInstance());
						}
						else
						{
							instance = ((WmsTask) Class.forName(taskClass, true, classLoader).getDeclaredConstructor().newInstance());
						}
						// The element's child nodes, text nodes included, are handed to the task
						// as its custom configuration.
						if (element.hasChildNodes())
						{
							instance.setCustomData(element.getChildNodes());
						}

						taskMap.put(taskName, instance);
						taskNode = new DMTreeNode(taskName, null, teNode, true, true);
						taskNodeMap.put(taskName, taskNode);
					}
					catch (Exception exp)
					{
						logger.log(Level.SEVERE, "TES_ERR --> TASK_NOT_FOUND Unable to load task "
								+ taskName + " engine = " + teName + " tmname = " + tmName, exp);
						StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
								ComponentConstants.TES.TASK_NOT_FOUND.getErrorCode(), 1);

					}
				}
			}
			// From here the steps match initialize: isolated engine, version-controller handshake,
			// LRU tracker and per-task block maps.
			isoEngine = new IsolatedSequentialTaskEngine(dataHome, tmName, teName, tesVersion, inMemBufSize, isAREnabled, isolationThreads, maxIsolationLimit, taskMap, manager, blockedTaskMap, blockedRKeyMap, blockedPrdMap, deferredMap);
			isoEngine.start();

			// Version controller
			try
			{
				versionQueueLock.lock();
				VersionControler versionController = new VersionControler();
				versionController.start();
				versionQueueCondition.await();
			}
			finally
			{
				versionQueueLock.unlock();
			}

			seqIDTracker = Collections.synchronizedMap(new LruCacheMap<String, AtomicLong>(maxEntriesforMap));
			stopEngine = false;
			for (String task : taskMap.keySet())
			{
				blockedRKeyMap.put(teName + "." + task, new ConcurrentHashMap<String, AtomicLong>());
			}
			for (String task : taskMap.keySet())
			{
				blockedPrdMap.put(teName + "." + task, new ConcurrentHashMap<String, AtomicLong>());
			}
			logger.info("VS --> Sequential TaskEngine started tmname - " + tmName + " tename - " + teName + " bufSize - " + inMemBufSize
					+ " workerThreads - " + workerThreads + " maxEntriesforMap - " + maxEntriesforMap + " isoThreshold - " + isoThreshold
					+ " maxIsolationLimit - " + maxIsolationLimit + " isAREnabled - " + isAREnabled);
		}

		catch (Exception e)
		{
			logger.log(Level.SEVERE, "TES_ERR--> TE_INITIALIZATION_FAILED " + teName, e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.TE_INITIALIZATION_FAILED.getErrorCode(), 1);
			return false;
		}
		return true;
	}

	/** Shuts down the dispatcher threads */
	public void shutdown()
	{
		// Clears each dispatcher's loop flag, then interrupts it so a thread waiting on its queue
		// notices the flag. Each thread removes itself from both registries when it exits.
		for (TaskDispatcher dispatcher : threadsMap.keySet())
		{
			dispatcher.shutdown();
			dispatcher.interrupt();
		}
		isoEngine.shutdown();
	}

	public void restart()
	{
		stopEngine = false;
		// Reopens only the current version's queues; queues of older versions stay closed after
		// stop.
		for (SequentialTaskQueue que : currentQueueMap.values())
		{
			if (que != null)
			{
				que.open();
			}
		}
		isoEngine.restart();
	}

	/**
	 * add all the files to List
	 */
	protected ArrayList<File> getARTransferFiles()
	{
		// Files under seqDir that describe version and isolation state; the queue contents live in
		// the BufferedQueue directories built by SequentialTaskQueue.
		ArrayList<File> list = new ArrayList<>();
		list.add(new File(seqDir + "isolatedSeqidFile.properties"));
		list.add(new File(seqDir + "tempIsoSeqIdFile.properties"));
		list.add(new File(seqDir + teName + ".meta"));
		list.add(new File(seqDir + teName + "_iso.meta"));
		return list;

	}

	/**
	 * getCurrentThreadCount
	 * 
	 * @return int
	 */
	public int getCurrentThreadCount()
	{
		// Live normal dispatchers of any version, plus the isolated engine's count.
		return threadCount.get() + isoEngine.getCurrentThreadCount();
	}

	public int getActiveThreadCount()
	{
		return activeThreadCount.get() + isoEngine.getActiveThreadCount();
	}

	public int getNormalThreadCount()
	{
		return threadCount.get();
	}

	public int getIsolationThreadsCount()
	{
		return isoEngine.getActiveThreadCount();
	}

	/**
	 * getMaximumThreadCount
	 * 
	 * @return int
	 */
	public int getMaximumThreadCount()
	{
		// Adds the live normal count to the isolated engine's maximum, which
		// getMaxThreadCount(false) supplies.
		return threadCount.get() + isoEngine.getMaxThreadCount(false);
	}

	public int getMaximumIsolationThreadCount()
	{
		return isoEngine.getMaxThreadCount(true);
	}

	/**
	 * Returns Pool size
	 * 
	 * @return int
	 */
	public int getPoolSize()
	{
		// Configured pool sizes, not live thread counts.
		return workerThreads + isolationThreads;
	}

	public int getNormalPoolSize()
	{
		return this.workerThreads;
	}

	public int getIsolatedPoolSize()
	{
		return this.isolationThreads;
	}

	/**
	 * Sets whether engine has to be drained or not
	 * 
	 * @param isdrain
	 *            boolean
	 */
	public void setDrain(boolean isdrain)
	{
		// While set, dispatchers call handleDrain for each event instead of the normal handler;
		// the same flag is passed to the isolated engine.
		this.drain = isdrain;
		isoEngine.setDrain(isdrain);
	}

	public int getMaxIsolatedSeqIDs()
	{
		return isoEngine.getMaxIsolatedSeqIDs();
	}

	/**
	 * Starts dispatchers for current-version queue indexes that have no live thread, for example
	 * after one died on an Error. With "all" and indexes 1 and 3 idle, it returns "started 1,3
	 * threads". A single id must lie in 0 to workerThreads - 1, and the result is an empty string
	 * when that index is already running.
	 */
	public String startThreads(String threadID)
	{
		StringBuilder buffer = new StringBuilder();
		TaskDispatcher taskDispatcher = null;
		int count = 0;
		if (threadID.equalsIgnoreCase("all"))
		{
			for (int i = 0; i < workerThreads; i++)
			{
				if (!threadsIndexMap.containsKey(i))
				{
					taskDispatcher = new TaskDispatcher(tmName, teName, currentQueueMap.get(i), i, true);
					taskDispatcher.start();
					threadsMap.put(taskDispatcher, 0);
					threadsIndexMap.put(i, taskDispatcher);
					// The "started " prefix is written only before the first index; the trailing
					// comma is cut below.
					if (count++ == 0)
					{
						buffer.append("started ");
					}
					buffer.append(i).append(",");
				}
			}
			if (count == 0)
			{
				buffer.append("All Threads are available");
			}
			else
			{
				buffer.deleteCharAt(buffer.length() - 1);
				buffer.append(" threads");
				buffer.toString();
			}
		}
		else
		{
			try
			{
				int i = Integer.parseInt(threadID);
				if (i < workerThreads && i >= 0)
				{
					if (!threadsIndexMap.containsKey(i))
					{
						taskDispatcher = new TaskDispatcher(tmName, teName, currentQueueMap.get(i), i, true);
						taskDispatcher.start();
						threadsMap.put(taskDispatcher, 0);
						threadsIndexMap.put(i, taskDispatcher);
						buffer.append("started ").append(i).append(" thread");
					}
				}
				else
				{
					buffer.append("Invalid thread id");
				}
			}
			catch (NumberFormatException e)
			{
				buffer.append("Invalid thread id");
			}
		}
		return buffer.toString();

	}

	/**
	 * Lists current-version indexes without a live dispatcher, for example "1,3", or a fixed
	 * message when every index has one.
	 */
	public String getThreadStatus()
	{
		StringBuilder buffer = new StringBuilder();
		String str = "";
		int count = 0;
		for (int i = 0; i < workerThreads; i++)
		{
			if (!threadsIndexMap.containsKey(i))
			{
				buffer.append(i).append(",");
				count++;
			}
		}
		if (count == 0)
		{
			str = "All Threads are available";
		}
		else
		{
			buffer.deleteCharAt(buffer.length() - 1);
			str = buffer.toString();
		}
		return str;
	}

	/** Stops the Engine. */
	public void stop()
	{
		// Setting stopEngine first makes handle and chain reject new events and ends the
		// VersionControler's drain loop; then every queue of every version is closed.
		stopEngine = true;
		for (Entry<String, ConcurrentHashMap<Integer, SequentialTaskQueue>> entry : queuesMap.entrySet())
		{
			ConcurrentHashMap<Integer, SequentialTaskQueue> versionQueueMap = entry.getValue();
			for (Entry<Integer, SequentialTaskQueue> versionMapEntry : versionQueueMap.entrySet())
			{
				versionMapEntry.getValue().close();
			}
		}
		isoEngine.stop();
	}
	
	public boolean isolate(String seqID)
	{
		return isoEngine.isolate(seqID);
	}

	public boolean deisolate(String seqID)
	{
		return isoEngine.deisolate(seqID);
	}

	public HashMap<String, ConcurrentHashMap<String, AtomicLong>> getIsolatedSeqIDs()
	{
		return isoEngine.getIsolatedSeqIDs();
	}
	
	/**
	 * Discards queued events without running them. queueID is a current-version index or "all". A
	 * drainCount of -1 empties the queue, and SequentialTaskQueue.drop refuses counts below -1.
	 * With isIsolation set, the call goes to the isolated engine instead.
	 */
	public String drainQueue(String queueID, int drainCount, boolean isIsolation)
	{

		if (isIsolation)
		{
			return isoEngine.drainQueue(queueID, drainCount);
		}
		if ("all".equals(queueID))
		{
			String result = "";
			for (Integer queue : currentQueueMap.keySet())
			{
				// Recurses once per index and joins the results with spaces; two queues give
				// "Drain completed for x-0 Drain completed for x-1".
				result += drainQueue(String.valueOf(queue), drainCount, false) + " ";
			}
			return result.trim();
		}

		int queueid;
		try
		{
			queueid = Integer.parseInt(queueID);
		}
		catch (NumberFormatException e)
		{
			return "invalid queue id";
		}

		if (currentQueueMap.containsKey(queueid))
		{
			SequentialTaskQueue queue = currentQueueMap.get(queueid);
			int previousSize = queue.size();
			logger.info("VS --> drain initiated taskmanager - " + tmName + " taskengine - " + teName
					+ " queueID - " + queueID + " drainCount - " + drainCount + " queue size - " + previousSize);
			String result = queue.drop(drainCount);
			logger.info("VS --> drain completed taskmanager - " + tmName + " taskengine - " + teName
					+ " queueID - " + queueID + " drainCount - " + drainCount + " queue size - " + queue.size());
			// Records how many events actually left the queue, which can be fewer than drainCount
			// if the queue held fewer.
			StatsDB.addDataInstant(System.currentTimeMillis(), "drainstats", DC.getServertype(),
					DC.getCluster(), tmName, teName, queueID, (previousSize - queue.size()));
			return result;
		}
		return "invalid queue id";
	}

	/**
	 * Marks every known task of this engine blocked by giving it a counter in blockedTaskMap.
	 * Tasks that are already blocked keep their existing counters.
	 */
	public String blockEngine()
	{
		if (isBlocked)
		{
			return "TaskEngine - " + teName + " is already blocked";
		}
		for (String task : taskMap.keySet())
		{
			if (!blockedTaskMap.containsKey(teName + "." + task))
			{
				blockedTaskMap.put(teName + "." + task, new AtomicLong());
			}
		}
		isBlocked = true;
		return "Blocked TaskEngine - " + teName;
	}

	/**
	 * Refused while the whole engine is blocked. A task blocked here is also lifted by
	 * unblockEngine, which empties the whole map.
	 */
	public String blockTask(String task)
	{
		if (isBlocked)
		{
			return "TaskEngine - " + teName + " is blocked";
		}

		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}

		if (!blockedTaskMap.containsKey(teName + "." + task))
		{
			blockedTaskMap.put(teName + "." + task, new AtomicLong());
			return "Blocked Task - " + teName + "." + task;
		}
		else
		{
			return "Task - " + teName + "." + task + " is alredy blocked";
		}
	}

	/**
	 * Makes dispatchers discard the next count dequeued events of this task without running them.
	 * With count 3, three events pass isBlocked and are then skipped, after which the entry is
	 * removed. A new call replaces any remaining count instead of adding to it.
	 */
	public String dropTask(String task, int count)
	{
		if (count <= 0)
		{
			return "Invalid count - " + count;
		}

		if (isBlocked)
		{
			return "TaskEngine - " + teName + " is blocked";
		}

		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}

		droppedTaskMap.put(teName + "." + task, new AtomicLong(count));
		return "Dropped Task - " + teName + "." + task;
	}

	/**
	 * Adds the rkey to every per-task map, which blocks it for all tasks of this engine. Calling
	 * it again resets that rkey's counters to zero.
	 */
	public String blockRkey(String rkey)
	{

		for (String opr : blockedRKeyMap.keySet())
		{
			blockedRKeyMap.get(opr).put(rkey, new AtomicLong());
		}
		return "Blocked Rkey - " + rkey;
	}

	/**
	 * Blocks the rkey for one task only, using the per-task map created during initialization.
	 */
	public String blockRkey(String rkey, String task)
	{
		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}
		blockedRKeyMap.get(teName + "." + task).put(rkey, new AtomicLong());
		return "RKey - " + rkey + " is blocked";
	}

	/**
	 * Works like blockRkey, but is matched against the event's "prd" header.
	 */
	public String blockPrd(String prd)
	{
		for (String opr : blockedPrdMap.keySet())
		{
			blockedPrdMap.get(opr).put(prd, new AtomicLong());
		}
		return "Blocked prd - " + prd;
	}

	public String blockPrd(String prd, String task)
	{
		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}
		blockedPrdMap.get(teName + "." + task).put(prd, new AtomicLong());
		return "Prd - " + prd + " is blocked";
	}

	/**
	 * Empties the whole blockedTaskMap, so blocks set on individual tasks are lifted too.
	 */
	public String unblockEngine()
	{
		if (!isBlocked)
		{
			return "TaskEngine - " + teName + " is already unblocked";
		}

		blockedTaskMap.clear();
		isBlocked = false;
		return "Unblocked TaskEngine - " + teName;
	}

	public String unblockTask(String task)
	{
		if (isBlocked)
		{
			return "TaskEngine - " + teName + " is blocked";
		}

		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}

		if (blockedTaskMap.containsKey(teName + "." + task))
		{
			blockedTaskMap.remove(teName + "." + task);
			return "Unblocked Task - " + teName + "." + task;
		}
		else
		{
			return "Task - " + teName + "." + task + " is not blocked";
		}
	}

	/**
	 * Removing an rkey that is not blocked has no effect, and the message is the same either way.
	 */
	public String unblockRkey(String rkey)
	{
		for (String opr : blockedRKeyMap.keySet())
		{
			blockedRKeyMap.get(opr).remove(rkey);
		}
		return "UnBlocked Rkey - " + rkey;
	}

	public String unblockRkey(String rkey, String task)
	{
		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}
		blockedRKeyMap.get(teName + "." + task).remove(rkey);
		return "RKey - " + rkey + " is unblocked";
	}

	public String unblockPrd(String prd)
	{
		for (String opr : blockedPrdMap.keySet())
		{
			blockedPrdMap.get(opr).remove(prd);
		}
		return "UnBlocked prd - " + prd;
	}

	public String unblockPrd(String prd, String task)
	{
		if (!taskMap.containsKey(task))
		{
			return "invalid task";
		}
		blockedPrdMap.get(teName + "." + task).remove(prd);
		return "Prd - " + prd + " is unblocked";
	}

	/**
	 * Reads and resets the normal counter, so each call reports dispatchers created since the
	 * previous call, plus the isolated engine's figure.
	 */
	public long getNewThreadStartedCount()
	{
		long count = newThreadsStarted.getAndSet(0);
		count += isoEngine.getNewThreadStartedCount();
		return count;
	}

	/**
	 * Reports active blocks. "task" holds the live blockedTaskMap, while "rkey" and "prd" hold
	 * copies of the outer maps without the tasks that block nothing; the inner maps in those
	 * copies are still the live ones.
	 */
	public ConcurrentHashMap<String, Object> getBlockedStatus()
	{
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		if (!blockedTaskMap.isEmpty())
		{
			map.put("task", blockedTaskMap);
		}

		ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> rkeyMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
		// Empty entries are removed from the copy, not from blockedRKeyMap, so the per-task maps
		// that the task-specific block methods call get on are kept.
		rkeyMap.putAll(blockedRKeyMap);
		for (Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : rkeyMap.entrySet())
		{
			if (entry.getValue().isEmpty())
			{
				rkeyMap.remove(entry.getKey());
			}
		}
		if (!rkeyMap.isEmpty())
		{
			map.put("rkey", rkeyMap);
		}

		ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> prdMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
		prdMap.putAll(blockedPrdMap);
		for (Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : prdMap.entrySet())
		{
			if (entry.getValue().isEmpty())
			{
				prdMap.remove(entry.getKey());
			}
		}
		if (!prdMap.isEmpty())
		{
			map.put("prd", prdMap);
		}

		return map;
	}

	/**
	 * Returns the isoatiionQueue' stats
	 * 
	 * @return Hashtable<String, Hashtable<String, String>>
	 */
	public Hashtable<String, Hashtable<String, String>> getIsolationQueueStats()
	{
		return isoEngine.getIsolationQueueStats();
	}

	/**
	 * Gets the Queue size
	 * 
	 * @return int
	 */
	public int getQueueSize()
	{

		// Counts only current-version queues and the isolated engine; events still waiting in
		// older-version queues are not included.
		int size = 0;
		for (SequentialTaskQueue que : currentQueueMap.values())
		{
			size += que.size();
		}
		size += isoEngine.getQueueSize();
		return size;
	}

	/**
	 * Send the request to Queue
	 * 
	 * @return long
	 */
	public long handle(WmsEvent event)
	{
		String opr = event.getOpr();
		// Returns 0 for a stopped engine, a blocked or expired event, or an unknown task.
		// Otherwise it returns the enqueue filter's run time in milliseconds, whether or not the
		// filter let the event through.
		if (stopEngine)
		{
			StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.TE_HANDLE_STOPPED.getErrorCode(), 1);
			return 0;
		}

		if (isBlocked(event))
		{
			return 0;
		}

		String seqID = event.getSeqID();
		// Every event without a seqID gets the string "null", so all such events share one queue
		// and run strictly one after another.
		if (seqID == null)
		{
			seqID = "null";
			event.putHeader("seqID", seqID);
		}

		WmsTask task = taskMap.get(event.getTaskName());
		if (task == null)
		{
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
			logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
			return 0;
		}
		long filterStartTime = System.currentTimeMillis();
		// The task's enQueueFilter can veto the event before it is queued.
		boolean enQueueFilterSuccess = task.enQueueFilter(event);
		long enQueueFilterExeTime = System.currentTimeMillis() - filterStartTime;
		if (enQueueFilterSuccess)
		{
			// Taking the remainder before Math.abs keeps the index in 0..workerThreads-1 for every
			// hash, Integer.MIN_VALUE included. For hash -7 with 4 workers, -7 % 4 is -3 and abs
			// gives queue 3. A given seqID always maps to the same queue, which is what keeps its
			// events in order.
			currentQueueMap.get(Math.abs(seqID.hashCode() % workerThreads)).add(event);
		}
		else
		{
			StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), "enqueue", tmName, teName, opr, 1);
			ServerUtil.logExternal(event, "delegate", "event_enqueuefilter_end");
			return enQueueFilterExeTime;
		}
		// Counts queued events per seqID so dispatchers can detect a backlog; any exception from
		// the map is swallowed, so counting never stops the enqueue.
		try
		{
			if (seqIDTracker.containsKey(seqID))
			{
				seqIDTracker.get(seqID).incrementAndGet();
			}
			else
			{
				seqIDTracker.put(seqID, new AtomicLong(1));
			}
		}
		catch (Exception e)
		{

		}
		return enQueueFilterExeTime;
	}

	/**
	 * Runs the event's task at once in the calling thread, with no queue, ordering or isolation.
	 * It returns true only when task.handle completes, and bounced events are refused.
	 */
	public boolean chain(WmsEvent event)
	{
		String opr = event.getOpr();
		if (stopEngine)
		{
			StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.TE_CHAIN_STOPPED.getErrorCode(), 1);
			return false;
		}

		if (isBlocked(event))
		{
			return false;
		}

		try
		{
			if (opr == null)
			{
				throw new WMSEventException("Operation Not Defined");
			}

			WmsTask task = taskMap.get(event.getTaskName());
			if (task == null)
			{
				StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
						ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
				logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
				throw new WMSTaskNotFoundException("Task " + opr + " not found");
			}
			else if (event.isBounced())
			{
				return false;
			}
			// Stamps the current time in milliseconds as a string; isBlocked and the dispatcher
			// read "inqueuetime" to compute waiting time.
			event.putData("inqueuetime", "" + System.currentTimeMillis());
			task.handle(event);
			return true;
		}
		catch (Exception exp)
		{
			logger.log(Level.SEVERE, " TE_HANDLE_EXP Unable to chain task : " + exp.getMessage() + " : " + opr, exp);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
					ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1);
		}
		return false;
	}

	/**
	 * Return the stats for the Queue
	 * 
	 * @return Hashtable
	 */
	public Hashtable<String, String> getStats()
	{
		// Sums in, out and size over current-version queues and the isolated engine. overflow
		// means the total exceeds what all normal in-memory buffers hold: 4 workers with buffers
		// of 1000 report overflow above 4000 events. "waitingthreads" is reported as 0.
		int in = 0;
		int out = 0;
		int size = 0;
		int waiting = 0;

		for (SequentialTaskQueue que : currentQueueMap.values())
		{
			if (que != null)
			{
				Hashtable<String, String> stats = que.getStats();
				in += Integer.parseInt(stats.get("in"));
				out += Integer.parseInt(stats.get("out"));
				size += Integer.parseInt(stats.get("size"));
			}
		}

		Hashtable<String, String> isolationStats = isoEngine.getStats();
		in += Integer.parseInt("" + isolationStats.get("in"));
		out += Integer.parseInt("" + isolationStats.get("out"));
		size += Integer.parseInt("" + isolationStats.get("size"));

		boolean overflow = size > (workerThreads * inMemBufSize);

		Hashtable<String, String> returnhash = new Hashtable<String, String>();
		returnhash.put("in", in + "");
		returnhash.put("out", out + "");
		returnhash.put("size", size + "");
		returnhash.put("overflow", overflow + "");
		returnhash.put("waitingthreads", waiting + "");
		// Normal dispatchers alive, plus isolated threads busy at this moment.
		returnhash.put("totalthreads", (threadCount.get() + isoEngine.getActiveThreadCount()) + "");
		return returnhash;
	}

	/**
	 * Clears the Stats for the Queue
	 */
	public void clearStats()
	{
		for (SequentialTaskQueue que : currentQueueMap.values())
		{
			if (que != null)
			{
				que.clearStats();
			}
		}
		isoEngine.clearStats();
	}

	/**
	 * Returns the Queue stat
	 * 
	 * @return ArrayList<Hashtable<String,String>>
	 */
	public ArrayList<Hashtable<String, String>> getWmsQStats()
	{

		// Returns two entries: first the normal queues summed under bqname "seq-" + teName, then
		// the isolated engine's own stats without merging. Here overflow looks only at the normal
		// queues' size.
		ArrayList<Hashtable<String, String>> qstats = new ArrayList<Hashtable<String, String>>();

		long in = 0;
		long out = 0;
		long size = 0;

		long createdfiles = 0;
		long proccesdfiles = 0;
		long savetofiletime = 0;
		long loadfromfiletime = 0;
		long remainingfiles = 0;

		for (SequentialTaskQueue que : currentQueueMap.values())
		{
			if (que != null)
			{
				Hashtable<String, String> stats = que.getWmsQStats();
				in += Long.parseLong("" + stats.get("in"));
				out += Long.parseLong("" + stats.get("out"));
				size += Long.parseLong("" + stats.get("size"));
				createdfiles += Long.parseLong("" + stats.get("createdfiles"));
				proccesdfiles += Long.parseLong("" + stats.get("proccesdfiles"));
				savetofiletime += Long.parseLong("" + stats.get("savetofiletime"));
				loadfromfiletime += Long.parseLong("" + stats.get("loadfromfiletime"));
				remainingfiles += Long.parseLong("" + stats.get("remainingfiles"));
			}
		}

		Hashtable<String, String> isolationStats = isoEngine.getWmsQStats();

		boolean overflow = size > (workerThreads * inMemBufSize);

		Hashtable<String, String> returnhash = new Hashtable<String, String>();

		returnhash.put("in", in + "");
		returnhash.put("out", out + "");
		returnhash.put("size", size + "");
		returnhash.put("bqname", "seq-" + teName);
		returnhash.put("overflow", overflow + "");
		returnhash.put("createdfiles", createdfiles + "");
		returnhash.put("proccesdfiles", proccesdfiles + "");
		returnhash.put("savetofiletime", savetofiletime + "");
		returnhash.put("loadfromfiletime", loadfromfiletime + "");
		returnhash.put("remainingfiles", remainingfiles + "");

		qstats.add(returnhash);
		qstats.add(isolationStats);
		return qstats;
	}

	private boolean isBlocked(WmsEvent event)
	{
		// Checks in order: missing opr, task block, rkey block, prd block, then expiry, and the
		// first hit ends the check. Each block hit increments that block's counter, which
		// getBlockedStatus exposes. Both enqueue and the dispatcher call this, so blocks added
		// while an event waited still apply.
		String opr = event.getOpr();
		if (opr == null)
		{
			ServerUtil.logExternal(event, "delegate", "event_opr_not_present");
			return true;
		}
		if (blockedTaskMap.containsKey(opr))
		{
			// The NullPointerException catch covers a block removed between containsKey and get;
			// the event is still treated as blocked.
			try
			{
				blockedTaskMap.get(opr).incrementAndGet();
			}
			catch (NullPointerException e)
			{
				logger.fine("NullPointerException --> " + e.getMessage());
			}
			ServerUtil.logExternal(event, "delegate", "event_dropped_opr_blocked");
			StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
			return true;
		}
		else if (event.getRKey() != null && blockedRKeyMap.containsKey(opr) && blockedRKeyMap.get(event.getOpr()).containsKey(event.getRKey()))
		{
			try
			{
				blockedRKeyMap.get(opr).get(event.getRKey()).incrementAndGet();
			}
			catch (NullPointerException e)
			{
				logger.fine("NullPointerException --> " + e.getMessage());
			}
			ServerUtil.logExternal(event, "delegate", "event_dropped_rkey_blocked");
			StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
			return true;
		}
		else if (event.getHeader("prd") != null && blockedPrdMap.containsKey(opr)
				&& blockedPrdMap.get(opr).containsKey(event.getHeader("prd")))
		{
			try
			{
				blockedPrdMap.get(opr).get(event.getHeader("prd")).incrementAndGet();
			}
			catch (NullPointerException e)
			{
				logger.fine("NullPointerException --> " + e.getMessage());
			}
			ServerUtil.logExternal(event, "delegate", "event_dropped_prd_blocked");
			StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
			return true;
		}
		else
		{
			// An expiry of 0 or less means no TTL. Once the expiry has passed, the event is
			// dropped, and when "inqueuetime" is present the log records how long it waited.
			long expirytime = event.getExpiryTime();
			if (expirytime > 0 && expirytime < System.currentTimeMillis())
			{
				String inqtime = (String) event.getData("inqueuetime");
				if (inqtime != null)
				{
					ServerUtil.logExternal(event, "delegate", System.currentTimeMillis()
							- Long.parseLong(inqtime), 0L, "event_dropped_ttl");
				}
				else
				{
					ServerUtil.logExternal(event, "delegate", 0L, 0L, "event_dropped_ttl");
				}
				StatsDB.addData("droppedevents", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * dispatches tasks
	 */
	class TaskDispatcher extends Thread
	{

		/**
		 * Each dispatcher serves one queue; isCurrentVersion decides whether it keeps waiting for
		 * events or exits once an older-version queue is empty.
		 */
		private int index;
		private String teName, tmName;
		private boolean isCurrentVersion;
		private SequentialTaskQueue queue;
		/**
		 * Cleared by shutdown() or when an older-version queue runs dry; the loop ends after the
		 * current event.
		 */
		private boolean dispatchTask = true;
		private AtomicInteger processedCount;

		public TaskDispatcher(String tmName, String teName, SequentialTaskQueue queue, int index, boolean isCurrentVersion)
		{
			// The thread name ends with the queue index, for example "-2" for queue 2.
			super("TES/" + tesVersion + "-" + tmName + "-" + teName + "-" + index);
			this.tmName = tmName;
			this.queue = queue;
			this.index = index;
			this.teName = teName;
			this.isCurrentVersion = isCurrentVersion;
			processedCount = new AtomicInteger();
			// Counted at construction, even if start() is never called.
			newThreadsStarted.incrementAndGet();
		}

		public void run()
		{
			ThreadsManager.add("TaskEngine", tmName, "SequentialWorker");
			// The VersionControler waits for threadCount to reach 0 while draining an old version.
			threadCount.incrementAndGet();
			while (dispatchTask)
			{
				WmsEvent event = null;
				try
				{
					// Old-version queues are polled with a 500 ms timeout. The thread ends once a
					// poll returns nothing and the queue is empty; a null with a non-empty queue
					// just retries.
					if (!isCurrentVersion)
					{
						event = queue.poll();
						if (event == null)
						{
							if (queue.isEmpty())
							{
								dispatchTask = false;
								continue;
							}
						}
					}
					else
					{
						// Current-version dispatchers call bq.poll() without a timeout and skip
						// any null result.
						event = queue.remove();
					}
					
					if(event == null)
					{	
						continue;
					}
					
					// Blocks and expiry are checked again at dequeue time, because they may have
					// changed while the event waited.
					if(isBlocked(event))
					{
						continue;
					}
					
					ZohoLogsUtil.setEventReqId(event);
					String opr = event.getOpr();
					// Dropped events are skipped before they count as active, so no decrement is
					// needed for them.
					if (droppedTaskMap.containsKey(opr))
					{
						try
						{
							long count = droppedTaskMap.get(opr).decrementAndGet();
							if (count <= 0)
							{
								droppedTaskMap.remove(opr);
							}
						}
						catch (NullPointerException e)
						{
							logger.fine("NullPointerException --> " + e.getMessage());
						}
						continue;
					}
					
					// From here on, every path that ends the iteration with continue decrements
					// activeThreadCount itself, because continue jumps past the decrement at the
					// loop's end.
					processedCount.incrementAndGet();
					activeThreadCount.incrementAndGet();
					if (event.isTampered())
					{
						StatsDB.addData("testampered", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
					}
					
					String seqID = event.getSeqID();
					// After the decrement, count is the number of events for this seqID still
					// pending. A seqID absent from the tracker, for example one evicted by the
					// LRU, gets a fresh counter of 1, drops to 0 and is removed again.
					AtomicLong count = seqIDTracker.get(seqID);
					if (count == null)
					{
						count = new AtomicLong(1);
					}
					if (count.decrementAndGet() == 0)
					{
						seqIDTracker.remove(seqID);
					}

					if (enableIsolation)
					{
						// A seqID that is already isolated always goes to the isolated engine.
						// Otherwise, with isoThreshold 100 and 150 events of this seqID still
						// queued, the event is offered to the isolated engine; if add refuses it,
						// the event runs here.
						if (isoEngine.addIfIsolated(event, seqID))
						{
							activeThreadCount.decrementAndGet();
							continue;
						}
						else if (count != null && count.get() > isoThreshold)
						{
							if (isoEngine.add(event, seqID))
							{
								activeThreadCount.decrementAndGet();
								continue;
							}
						}
					}

					// inqtime stays -1 when the event carries no "inqueuetime".
					long inqtime = -1;
					if (event.getData("inqueuetime") != null)
					{
						inqtime = Long.parseLong((String) event.getData("inqueuetime"));
					}
					WmsTask task = taskMap.get(event.getTaskName());
					if (task == null)
					{
						StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
								ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
						logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
						activeThreadCount.decrementAndGet();
						continue;
					}

					long filterStartTime = System.currentTimeMillis();
					// A veto from the dequeue filter discards the event; the filter's time is
					// measured only when it passes.
					boolean deQueueFilterSuccess = task.deQueueFilter(event);
					if (!deQueueFilterSuccess)
					{
						StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), "dequeue", tmName, teName, opr, 1);
						ServerUtil.logExternal(event, "delegate", "event_dequeuefilter_end");
						activeThreadCount.decrementAndGet();
						continue;
					}
					long deQueueFilterExeTime = System.currentTimeMillis() - filterStartTime;
					WmsTask.setAsIsolatedTask(false);// IsolatedTaskEngine
														// handles this logic
					long stime = System.currentTimeMillis();
					String handleType = "";
					String rkey = event.getRKey();
					String prd = event.getHeader("prd");
					// Allocated-bytes reading for this thread before the task runs; the difference
					// afterwards is reported as the event's memory use.
					long preThreadAllocatedBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes();
					try
					{
						// Started before the handler and cleared in finally, so the timer is
						// stopped whatever the outcome.
						ThreadsManager.startTaskTimer(task.getAlertTime(), event.getManager(),
								event.getOpr(), prd, rkey);
						// Drain mode takes priority over bounce, and bounce over deferred; only
						// plain events increment the task node's count.
						if (drain)
						{
							handleType = "drain";
							task.handleDrain(event);
						}
						else if (event.isBounced())
						{
							handleType = "bounce";
							task.handleBounce(event.getBounceDetails(), event);
						}
						else
						{
							if (Boolean.parseBoolean(event.getHeader("isdeferredevent")))
							{
								handleType = "defer";
								// Deferred events carry their batch under "desdata" and go to the
								// task's list handler.
								task.handle((List) event.getData("desdata"));
							}
							else
							{
								handleType = "handle";
								DMTreeNode node = taskNodeMap.get(event.getTaskName());
								task.handle(event);
								node.incrementCount();
							}
						}
					}
					catch (Exception e)
					{
						StringBuilder buffer = new StringBuilder();
						buffer.append("TES_ERR --> TE_HANDLE_EXP Exception in sequential task evt: opr = ").append(opr).append(" || tmname = ")
						      .append(tmName).append(" || reqid = ").append(event.getHeader("reqid"))
						      .append(" || rkey = ").append(event.getRKey()).append(" || isBounced = ")
						      .append(event.isBounced()).append(" || drain = ").append(drain);
						logger.log(Level.SEVERE, buffer.toString(), e);
						StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
								ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1);
					}
					catch (Error e)
					{
						// An Error ends this dispatcher. It undoes its own thread counts and
						// registry entries here, because the rethrow skips the cleanup after the
						// loop. If it was the last live dispatcher, the isolation manager is shut
						// down, and startThreads can later start a dispatcher for that index
						// again.
						if (threadCount.decrementAndGet() == 0)
						{
							isoEngine.shutdownIsolationManager();
						}
						activeThreadCount.decrementAndGet();
						StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
								ComponentConstants.TES.TE_HANDLE_ERR.getErrorCode(), 1);
						threadsMap.remove(this);
						threadsIndexMap.remove(index);
						StringBuilder buffer = new StringBuilder();
						buffer.append("VS_ERR --> TE_HANDLE_ERR Error while processing in sequential TaskEngine in ")
						      .append(opr).append(" || tmname = ").append(tmName).append(" || reqid = ")
						      .append(event.getHeader("reqid")).append(" || rkey = ").append(event.getRKey())
						      .append(" ||  thred id = ").append(Thread.currentThread().getName());
						logger.log(Level.SEVERE, buffer.toString(), e);
						throw e;
					}
					finally
					{
						// Clears per-thread task state even when the handler fails, since the same
						// thread takes the next event.
						ThreadsManager.clearTaskTimer();
						WmsTask.clear();
					}

					// Compares the rkey, opr and prd captured before the handler with the event
					// afterwards; only the first change found is recorded.
					if (rkey != null && !rkey.equals(event.getRKey()))
					{
						StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, teName, opr, null, null, "rkey_tampered", 1);
					}
					else if (opr != null && !opr.equals(event.getOpr()))
					{
						StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, teName, opr, opr, event.getOpr(), "opr_tampered", 1);
					}
					else if (prd != null && !prd.equals(event.getHeader("prd")))
					{
						StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, event.getHeader("prd"), "prd_tampered", 1);
					}

					if (prd == null)
					{
						prd = "unknown";
					}

					long currenttime = System.currentTimeMillis();
					long executiontime = currenttime - stime;
					// Queuing time excludes filter and handler time. An event enqueued at 1000,
					// with a 5 ms filter and a 200 ms handler, finishing at 1300, gives 1300 -
					// 1000 - 5 - 200 = 95 ms.
					long queuingTime = currenttime - inqtime - deQueueFilterExeTime - executiontime;
					long usedMemoryBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes() - preThreadAllocatedBytes;
					/** TaskEngineTime, TESOutStats, TESExecutionTime, TESExecutionDispersion & SEQStats **/
					StatsDB.addData("taskenginetime", tmName, teName, opr, 1, queuingTime, executiontime);
					StatsDB.addData("tesoutstats", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, 1, queuingTime, executiontime, deQueueFilterExeTime);
					StatsDB.addData("tesmemusage", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, 1, usedMemoryBytes);
					StatsDB.addData("tesexecutiontime", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, "sequential", executiontime);
					StatsDB.addData("tesmemdispersion", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, "sequential", usedMemoryBytes);
					StatsDB.addData("seqstats", DC.getServertype(), DC.getCluster(), tmName, teName, opr, index, 1, queuingTime, executiontime);
					ServerUtil.logExternal(event, queuingTime, executiontime, "event_end", usedMemoryBytes);
				}
				catch (Exception exp)
				{
					// Failures outside the handler itself, such as in filters or stats, are
					// logged, and the loop moves on to the next event.
					StringBuilder buffer = new StringBuilder();
					buffer.append("TES_ERR --> TE_PROCESS_EXP Exception in sequential task evt: opr = ").append(event.getOpr()).append(" || tmname = ")
					      .append(tmName).append(" || reqid = ").append(event.getHeader("reqid"))
					      .append(" || rkey = ").append(event.getRKey()).append(" || isBounced = ")
					      .append(event.isBounced()).append(" || drain = ").append(drain);
					logger.log(Level.SEVERE, buffer.toString(), exp);
					StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
							ComponentConstants.TES.TE_PROCESS_EXP.getErrorCode(), 1);
					ServerUtil.logExternal(event, "delegate", "event_error:" + exp.getMessage());
				}
				finally
				{
					ZohoLogsUtil.removeEventReqId();
				}
				// Reached on normal completion and after the outer catch; continue paths skip it.
				activeThreadCount.decrementAndGet();
			}
			ThreadsManager.remove();
			// Only the last current-version dispatcher to exit shuts down the isolation manager;
			// old-version dispatchers finishing a drain never do.
			if (threadCount.decrementAndGet() == 0 && isCurrentVersion)
			{
				logger.info("VS --> TES_SD SeqTaskManager - " + tmName + " SeqTaskEngine - " + teName + " is shutdown");
				isoEngine.shutdownIsolationManager();
			}
			threadsMap.remove(this);
			threadsIndexMap.remove(index);
		}

		/**
		 * Stops the Dispatcher
		 */
		protected void shutdown()
		{
			// Takes effect only when the loop next checks the flag; the engine's shutdown() also
			// interrupts the thread so the check is reached.
			this.dispatchTask = false;
		}
	}

	/**
	 * It is a queue
	 */
	class SequentialTaskQueue
	{

		/**
		 * Thin wrapper over a BufferedQueue; it adds only the drop-count rules and the queue name.
		 */
		private BufferedQueue bq;
		private String queueName;
		private long debugEnabledTime;
		private long debugDuration;

		/**
		 * Sequential Task Queue
		 */
		public SequentialTaskQueue(String tmName, String queueName, int inMemBufSize, boolean isAREnabled, String version)
		{
			this.queueName = queueName;
			StringBuilder strBuffer = new StringBuilder();
			// The backing directory is keyed by tmName, teName, "normal", the version and the
			// queue name with "_tmp". Each version therefore keeps separate files, which the
			// VersionControler deletes once that version is drained.
			strBuffer.append(tmName).append("-").append(teName);
			bq = new BufferedQueue(dataHome + "newbqueue" + File.separator 
					+ "tes" + File.separator + tmName + File.separator + teName + File.separator + "normal" + File.separator + version + File.separator + queueName + "_tmp", queueName, inMemBufSize, isAREnabled, "TES", strBuffer.toString());
		}

		public void add(WmsEvent event)
		{
			bq.add(event);
		}

		public WmsEvent remove()
		{
			WmsEvent event = null;
			event = (WmsEvent) bq.poll();
			return event;
		}

		public WmsEvent poll()
		{
			WmsEvent event = null;
			// Waits up to 500 ms; in this class only old-version dispatchers use it.
			event = (WmsEvent) bq.poll(500);
			return event;
		}

		public String drop(int drainCount)
		{
			// -1 drops everything, 0 or more drops that many, and anything below -1 is rejected.
			// The message reports whether the BufferedQueue call succeeded.
			if (drainCount < -1)
			{
				return "invalid count";
			}
			if (drainCount == -1)
			{
				if (bq.dropAll())
				{
					return "Drain completed for " + queueName;
				}
			}
			else
			{
				if (bq.drop(drainCount))
				{
					return "Drain completed for " + queueName;
				}
			}
			return "Drain failed for " + queueName;
		}

		public int size()
		{
			return bq.size();
		}

		public boolean isEmpty()
		{
			return bq.isEmpty();
		}

		public Hashtable<String, String> getStats()
		{
			return bq.getStats();
		}

		public Hashtable<String, String> getWmsQStats()
		{
			return bq.getWmsQStats();
		}

		public void clearStats()
		{
			bq.clearStats();
		}

		public void open()
		{
			bq.open();
		}

		public void close()
		{
			bq.close();
		}

		public String getname()
		{
			return queueName;
		}

	}

	/**
	 * It controls the versions
	 */
	class VersionControler extends Thread
	{

		public VersionControler()
		{
			setName("TES/" + tesVersion + "-" + tmName + "-" + teName + "-" + "versioncontroler");
		}

		/**
		 * Builds the queues of every version listed in the .meta file and picks or creates the
		 * current version. It then signals initialize, waits for start(), drains older versions
		 * one at a time and finally starts the current dispatchers. The file stores "versions" as
		 * a comma list and, under each version id, that version's queue count.
		 */
		public void run()
		{
			ThreadsManager.add("TaskEngine", tmName, "VersionControler");
			try
			{
				SequentialTaskQueue que;
				Properties versionDetails = ServerUtil.getProperties(seqDir + teName + ".meta");
				logger.info("VS --> versionDetails = " + versionDetails + " for taskmanager - " + tmName + " taskengine - " + teName);
				// A null result means there is no meta file yet; the branch at the bottom then
				// creates the first version and starts its dispatchers without waiting for
				// start().
				if (versionDetails != null)
				{
					// A meta file without "versions" throws here and lands in the catch block,
					// which starts a fresh version.
					String versions = versionDetails.get("versions").toString(); // No I18N
					ArrayList<String> versionList = CommonUtil.getList(versions);
					ConcurrentHashMap<Integer, SequentialTaskQueue> map = null;
					for (String version : versionList)
					{
						if (versionDetails.containsKey(version))
						{
							int queueSize = Integer.parseInt((String) versionDetails.get(version));
							map = new ConcurrentHashMap<Integer, SequentialTaskQueue>();
							for (int i = 0; i < queueSize; i++)
							{
								que = new SequentialTaskQueue(tmName, teName + "-" + i, inMemBufSize, isAREnabled, version);
								map.put(i, que);
							}
							queuesMap.put(version, map);
						}
					}
					// map holds the last listed version's queues and is reused as current only
					// when its queue count equals workerThreads. With meta "versions=v1, v1=4" and
					// 8 workers, a version v2 of 8 queues is created, "versions=v1,v2" is stored,
					// and v1 is drained first.
					if (map == null)
					{
						map = new ConcurrentHashMap<Integer, SequentialTaskQueue>();
					}
					if (map.size() == workerThreads)
					{
						currentQueueMap = map;
					}
					else
					{
						map = new ConcurrentHashMap<Integer, SequentialTaskQueue>();
						String version = Long.toString(System.currentTimeMillis());
						for (int i = 0; i < workerThreads; i++)
						{
							que = new SequentialTaskQueue(tmName, teName + "-" + i, inMemBufSize, isAREnabled, version);
							map.put(i, que);
						}
						queuesMap.put(version, map);
						versions = versions + "," + version; // No I18N
						versionList.add(version);
						versionDetails.setProperty("versions", versions); // No I18N
						versionDetails.setProperty(version, Long.toString(workerThreads));
						currentQueueMap = map;
						try
						{
							IsolatedSequentialTaskEngine.storeProperties(versionDetails, seqDir + teName + ".meta");
						}
						catch (IOException e)
						{
							logger.log(Level.SEVERE, "VS_ERR --> Exception in writing properties", e);
						}
						logger.info("VS --> New Version created versionID = " + version + " workers count = " + workerThreads);
					}
					logger.info("VS --> Seq queuesMap = " + queuesMap + " for taskmanager - " + tmName + " taskengine - " + teName);
					// Lets initialize return now that currentQueueMap is set, so handle can
					// enqueue while older versions are still draining.
					try
					{
						versionQueueLock.lock();
						versionQueueCondition.signal();
					}
					finally
					{
						versionQueueLock.unlock();
					}
					try
					{
						versionThreadLock.lock();
						// Skips the wait when start() has already run; holding the lock makes the
						// check and the await atomic with respect to start()'s signal.
						if (!isThreadStarted)
						{
							versionThreadCondition.await();
						}
					}
					finally
					{
						versionThreadLock.unlock();
					}
					// drain the queues of older versions one by one before the current version starts
					versionLoop:
					for (int i = 0; i < (versionList.size() - 1); i++)
					{
						// Every version except the last is drained in list order, each with one
						// non-current dispatcher per queue.
						String version = versionList.get(i);
						if (versionDetails.containsKey(version))
						{
							long time = System.currentTimeMillis();
							logger.info("VS --> taskmanager - " + tmName + " taskengine - " + teName + " draining version id - " + version);
							int queueSize = Integer.parseInt((String) versionDetails.get(version));
							ConcurrentHashMap<Integer, SequentialTaskQueue> versionQueuemap = queuesMap.get(version);
							TaskDispatcher taskDispatcher;
							for (int j = 0; j < queueSize; j++)
							{
								taskDispatcher = new TaskDispatcher(tmName, teName, versionQueuemap.get(j), j, false);
								taskDispatcher.start();
								threadsMap.put(taskDispatcher, 0);
								threadsIndexMap.put(j, taskDispatcher);
							}
							try
							{
								// The pause gives the new dispatchers time to start and raise
								// threadCount before it is first read as 0.
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
								logger.fine("InterruptedException int VersionControler");
							}
							while (true)
							{
								// threadCount covers all live dispatchers, so the version counts
								// as drained only after each one has found its queue empty and
								// exited.
								if (threadCount.get() == 0)
								{
									logger.info("VS --> taskmanager - " + tmName + " taskengine - " + teName + "version id = " + version + " is drained in " + (System.currentTimeMillis() - time) + " ms ");
									// Removes the version from the meta file, saves the file,
									// drops its queues and deletes its queue directory.
									versionDetails.remove(version);
									ArrayList<String> list = CommonUtil.getList(versions);
									list.remove(version);
									versionDetails.setProperty("versions", CommonUtil.getString(list)); // No I18N
									try
									{
										IsolatedSequentialTaskEngine.storeProperties(versionDetails, seqDir + teName + ".meta");
									}
									catch (IOException e)
									{
										logger.log(Level.SEVERE, "VS_ERR --> Exception in writing properties", e);
									}
									queuesMap.remove(version);
									deleteRecursive(new File(dataHome + "newbqueue" + File.separator + "tes"
											+ File.separator + tmName + File.separator + teName + File.separator + "normal" + File.separator + version + File.separator));
									break;
								}
								else
								{
									try
									{
										Thread.sleep(1000);
									}
									catch (InterruptedException e)
									{
										logger.fine("InterruptedException int VersionControler");
									}
								}
								// On stop, draining is abandoned and the current version's
								// dispatchers are not started.
								if (stopEngine)
								{
									break versionLoop;
								}
							}
						}
					}
					if (!stopEngine)
					{

						// The last listed version is current, and its dispatchers start only now,
						// after the older events have been handled. This keeps per-seqID order
						// across versions.
						String version = versionList.get(versionList.size() - 1);
						int queueSize = Integer.parseInt((String) versionDetails.get(version));
						ConcurrentHashMap<Integer, SequentialTaskQueue> versionQueuemap = queuesMap.get(version);
						TaskDispatcher taskDispatcher;
						for (int j = 0; j < queueSize; j++)
						{
							taskDispatcher = new TaskDispatcher(tmName, teName, versionQueuemap.get(j), j, true);
							taskDispatcher.start();
							threadsMap.put(taskDispatcher, 0);
							threadsIndexMap.put(j, taskDispatcher);
						}
						// With all older versions drained, the meta file lists only the current
						// one.
						versionDetails.setProperty("versions", version);
						try
						{
							IsolatedSequentialTaskEngine.storeProperties(versionDetails, seqDir + teName + ".meta");
						}
						catch (IOException e)
						{
							logger.log(Level.SEVERE, "VS_ERR --> Exception in writing properties", e);
						}
					}
				}
				else
				{
					// First run: the current version is created and started at once and recorded
					// in a new meta file.
					currentQueueMap = new ConcurrentHashMap<Integer, SequentialTaskQueue>();
					String version = Long.toString(System.currentTimeMillis());
					for (int i = 0; i < workerThreads; i++)
					{
						que = new SequentialTaskQueue(tmName, teName + "-" + i, inMemBufSize, isAREnabled, version);
						currentQueueMap.put(i, que);
						TaskDispatcher taskDispatcher = new TaskDispatcher(tmName, teName, que, i, true);
						taskDispatcher.start();
						threadsMap.put(taskDispatcher, 0);
						threadsIndexMap.put(i, taskDispatcher);
					}
					versionDetails = new Properties();
					versionDetails.setProperty("versions", version);
					versionDetails.setProperty(version, Long.toString(workerThreads));
					queuesMap.put(version, currentQueueMap);
					try
					{
						IsolatedSequentialTaskEngine.storeProperties(versionDetails, seqDir + teName + ".meta");
					}
					catch (IOException e)
					{
						logger.log(Level.SEVERE, "VS_ERR --> Exception in writing properties", e);
					}
					logger.info("VS --> New Version created versionID = " + version + " workers count = " + workerThreads);
					try
					{
						versionQueueLock.lock();
						versionQueueCondition.signal();
					}
					finally
					{
						versionQueueLock.unlock();
					}
				}
			}
			catch (Exception e)
			{
				// Any failure falls back to a brand-new version with empty queues and running
				// dispatchers, and initialize is still signalled so it stops waiting. The meta
				// file is overwritten to list only that version.
				logger.log(Level.SEVERE, "VS_ERR --> Exception in VersionController for SequentialTaskEngine ", e);
				currentQueueMap = new ConcurrentHashMap<Integer, SequentialTaskQueue>();
				String version = Long.toString(System.currentTimeMillis());
				SequentialTaskQueue que;
				for (int i = 0; i < workerThreads; i++)
				{
					que = new SequentialTaskQueue(tmName, teName + "-" + i, inMemBufSize, isAREnabled, version);
					currentQueueMap.put(i, que);
					TaskDispatcher taskDispatcher = new TaskDispatcher(tmName, teName, que, i, true);
					taskDispatcher.start();
					threadsMap.put(taskDispatcher, 0);
					threadsIndexMap.put(i, taskDispatcher);
				}
				Properties versionDetails = new Properties();
				versionDetails.setProperty("versions", version);
				versionDetails.setProperty(version, Long.toString(workerThreads));
				queuesMap.put(version, currentQueueMap);
				try
				{
					IsolatedSequentialTaskEngine.storeProperties(versionDetails, seqDir + teName + ".meta");
				}
				catch (IOException exp)
				{
					logger.log(Level.SEVERE, "VS_ERR --> Exception in writing properties", exp);
				}
				logger.info("VS --> New Version created versionID = " + version + " workers count = " + workerThreads);
				try
				{
					versionQueueLock.lock();
					versionQueueCondition.signal();
				}
				finally
				{
					versionQueueLock.unlock();
				}
			}
			ThreadsManager.remove();
		}
	}

	/**
	 * Releases the VersionControler from its wait. It is needed whenever a meta file existed,
	 * since in that case no dispatcher runs until this call.
	 */
	public void start()
	{
		try
		{
			versionThreadLock.lock();
			isThreadStarted = true;
			versionThreadCondition.signal();
		}
		finally
		{
			versionThreadLock.unlock();
		}
	}

	/**
	 * Access-ordered LinkedHashMap that evicts the least recently read or written entry once it
	 * holds more than maxEntries. With maxEntries 2 and two entries, inserting a third removes
	 * whichever was used longest ago.
	 */
	private static class LruCacheMap<K, V> extends LinkedHashMap<K, V>
	{
		private final int maxEntries;

		public LruCacheMap(int maxEntries)
		{
			// Capacity maxEntries + 1 with load factor 1.0 means the table never has to grow
			// before eviction trims it; true selects access order.
			super(maxEntries + 1, 1.0f, true);
			this.maxEntries = maxEntries;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			return super.size() > maxEntries;
		}

	}

	/**
	 * Deletes children before their directory, because File.delete does not remove a non-empty
	 * directory.
	 */
	private static void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			for (File subfiles : file.listFiles())
			{
				deleteRecursive(subfiles);
			}
		}
		file.delete();
	}

	public String toString()
	{
		return "Task Engine : " + teName + " - " + inMemBufSize + " - " + workerThreads;
	}

}
