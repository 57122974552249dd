/*
 * Routes incoming WmsEvents to TaskEngine instances built from a per-manager config directory,
 * either a properties file (initialize) or an XML file (initializeXML). All engines share one
 * WMSQueueScheduler for their worker threads and one isolation executor fed by a BufferedQueue, so
 * a manager must be initialized before start, shutdown or any query, since those fields stay null
 * until then. delegate and chain first drop events matched by the ignore table, count the event,
 * then hand it to the engine named by event.getTaskEngine(). Admin calls for block, isolate and
 * drain either forward to one engine by name or loop over all of them, and the stats methods merge
 * engine, scheduler and isolation-executor numbers.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.TraceLogConfManager;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Class TaskManager.
 *
 * @see AbsTaskManager
 */
public class TaskManager extends AbsTaskManager {

	/** The logger. */
	private static Logger logger = Logger.getLogger(TaskManager.class.getName());

	/** The msgtracelogger. */
	private Logger msgtracelogger = Logger.getLogger("msgtracelogger");

	/** The task manager name. */
	private String tmName;

	/** The tes version. */
	private String tesVersion = "";

	/** The isBlocked. */
	private boolean isBlocked = false;

	/** The Actions required enabled. */
	private boolean isAREnabled;

	/** The task config directory */
	private String taskConfDir;

	/** The task engine. */
	private HashMap<String, TaskEngine> taskEngine = new HashMap<>();

	/**
	 * Stores the number of tasks processed by a task manager since the start of
	 * the server
	 */
	private ConcurrentHashMap<String, AtomicLong> taskcounter = new ConcurrentHashMap<>(100, 0.75f, 16);

	/**
	 * Stores the number of tasks processed by a task manager for each product
	 * since the start of the server
	 */
	private ConcurrentHashMap<String, Hashtable<String, AtomicLong>> prdtaskcounter = null;

	/** The timeout. */
	private long timeout = -1;

	/** The ignored task engines and tasks, mapped to their disabled products. */
	private Hashtable ignoretasks = new Hashtable();

	/** The prdstatsenabled. */
	private boolean prdstatsenabled = false;

	/**
	 * Created in each initialize variant before any engine, because every TaskEngine is given this
	 * same scheduler; start, shutdown, the pool-size setters and the thread counts all go through
	 * it.
	 */
	private WMSQueueScheduler wmsQueueScheduler = null;

	/**
	 * Set from the initialize arguments, or, when an argument is zero or less, from the sum of all
	 * engine priority ratios; setPoolSize and setCorePoolSize change it later.
	 */
	private int corePoolSize = 0;

	private int maxPoolSize = 0;

	/**
	 * Upper bound on isolation threads: a third of maxPoolSize in the properties path, the given
	 * count in the XML path, and at least 1 whenever that works out to 0.
	 */
	private int isoPoolSize = 0;

	/**
	 * Overwritten after each engine starts, so it ends up holding the time the last engine
	 * started; getStatus and getDetailedStatus measure their durations from it.
	 */
	private long startupTime = 0L;

	/**
	 * Backlog for the isolation executor. It is closed and reopened together with the engines and
	 * counted in getTotalQueueSize and getWmsQStats.
	 */
	private BufferedQueue isolationQueue;

	/**
	 * Has 0 core threads, so its threads are only created while isolated work is queued, and idle
	 * ones end after 30 seconds. It runs EventHandler on each queued event.
	 */
	private WMSThreadPoolExecutor isolationExecutor;

	/**
	 * Per-opr counts written by both delegate and chain. resetStats does not clear it, and
	 * getDetailedStatus hands it out directly.
	 */
	private ConcurrentHashMap<String, AtomicLong> tasksCountMap = new ConcurrentHashMap<>();

	/**
	 * Uses the service-wide serverHome and dataHome and no custom class loader.
	 */
	public boolean initialize(String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled,DMTreeNode tesNode) {
		return initialize(TaskExecutorService.serverHome, TaskExecutorService.dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null,tesNode);
	}

	/**
	 * Same as the main properties-based initialize, with a null class loader passed to every
	 * TaskEngine.
	 */
	public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled,DMTreeNode tesNode) {
		return initialize(serverHome, dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null,tesNode);
	}

	/**
	 * Builds the shared scheduler and isolation pieces, then one TaskEngine per entry in
	 * taskengine.conf, and finally sizes the scheduler from the collected ratios. It returns false
	 * when an engine fails to start or when any exception is thrown along the way.
	 */
	public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled, ClassLoader classLoader,DMTreeNode tesNode) {
		try {
			this.tmName = tmName;
			this.tesVersion = tesVersion;
			this.isAREnabled = isAREnabled;
			wmsQueueScheduler = new WMSQueueScheduler(tmName, tesVersion, keepAliveTime, TimeUnit.MILLISECONDS);
			
			// Only the second dash-separated part of the name picks the directories: "tes-mail"
			// uses "mail", "a-b-c" uses "b", and a name without a dash is used whole.
			String bundle[] = tmName.split("-");
			String tmname = tmName;
			if (bundle.length > 1) {
				 tmname = bundle[1];
			}
			taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmname + File.separator;
			// dataHome is joined to "newbqueue" with no separator, so the value passed in is
			// expected to end with one.
			isolationQueue = new BufferedQueue(dataHome + "newbqueue" + File.separator + "tes" + File.separator + tmname + File.separator + "isolation_tmp", tmname + "-isolation", 500, isAREnabled,"TES", tmName);
			DMTreeNode tmNode = new DMTreeNode(tmName, "Parallel", tesNode);
			// Uses the maxPoolSize argument before the zero-or-less default below is applied. For
			// example, 10 gives 3, while 2 gives 0 and is raised to 1.
			isoPoolSize = maxPoolSize / 3;
			if (isoPoolSize == 0) {
				isoPoolSize = 1;
			}
			// EventHandler holds the same taskEngine map that the loop below fills, so engines
			// added later are still found when isolated events run.
			isolationExecutor = new WMSThreadPoolExecutor("TES" + "/-" + tmName + "-isolation", 0, isoPoolSize, 30L, TimeUnit.SECONDS, isolationQueue, new EventHandler(taskEngine));
			Properties tconf = ServerUtil.getProperties(taskConfDir + "taskengine.conf");

			int poolSize = 0;
			// Each key is an engine name and each value is a comma list: queue size, medium, high
			// and low priority ratio, isolation threshold, and max isolation limit. Note that
			// medium comes before high here. "1000,2,3,1" gives queue 1000, medium 2, high 3, low
			// 1, threshold 200, limit 500, and adds 6 to poolSize.
			Enumeration e = tconf.propertyNames();
			while (e.hasMoreElements()) {
				String teName = (String) e.nextElement();
				String teParam = (String) tconf.get(teName);

				String[] teParams = teParam.split(",");
				// The queue size is the only required field. A missing or non-numeric value throws
				// here and fails the whole initialize through the catch below.
				int bufSize = new Integer(teParams[0]);

				int mediumpriorityratio;
				try {
					mediumpriorityratio = new Integer(teParams[1]);
				} catch (Exception exp) {
					mediumpriorityratio = 0;
				}
				int highpriorityratio;
				try {
					highpriorityratio = new Integer(teParams[2]);
				} catch (Exception exp) {
					highpriorityratio = 0;
				}
				int lowpriorityratio;
				try {
					lowpriorityratio = new Integer(teParams[3]);
				} catch (Exception exp) {
					lowpriorityratio = 0;
				}
				// The sum of the ratios over all engines becomes the default pool size. Two
				// engines "500,1,1,1" and "500,2,0,0" give 3 + 2 = 5.
				poolSize += (mediumpriorityratio + highpriorityratio + lowpriorityratio);
				int isolationThreshold = 200;
				int maxIsolationLimit = 500;

				try {
					isolationThreshold = Integer.parseInt(teParams[4]);
				} catch (Exception ex) {
					isolationThreshold = 200;
				}

				try {
					maxIsolationLimit = Integer.parseInt(teParams[5]);
				} catch (Exception ex) {
					maxIsolationLimit = 500;
				}

				TaskEngine engine = new TaskEngine(serverHome, dataHome, teName, tmName, tesVersion, bufSize, highpriorityratio, mediumpriorityratio, lowpriorityratio, isolationThreshold, maxIsolationLimit, wmsQueueScheduler, isolationExecutor, isAREnabled, classLoader,tmNode);
				// Returns at once, and engines created before this one stay in the map.
				if (!engine.start()) {
					return false;
				}
				taskEngine.put(teName, engine);
				startupTime = System.currentTimeMillis();
			}

			// For example, core 0 and max 0 with ratios summing to 5 make both sizes 5, while core
			// 4 and max 0 keep 4 and take 5 for max.
			if (corePoolSize <= 0) {
				corePoolSize = poolSize;
			}
			if (maxPoolSize <= 0) {
				maxPoolSize = poolSize;
			}

			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			timeout = timelimit;
			// Sizing happens only after every engine exists, because the defaults depend on their
			// ratios.
			wmsQueueScheduler.intialize(corePoolSize, maxPoolSize);
			wmsQueueScheduler.setTaskEngineMap(taskEngine);
			logger.info("TES --> Task Manager::" + tmName + " intialized " + taskEngine);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "TES_ERR--> TM_INITIALIZATION_FAILED " + tmName, e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_INITIALIZATION_FAILED.getErrorCode(), 1L);
			return false;
		}
		return true;
	}

	/**
	 * Uses the service-wide serverHome and dataHome and no custom class loader.
	 */
	public boolean initializeXML(String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, int isolationThreadCount,boolean isAREnabled,DMTreeNode tesNode) {
		return initializeXML(TaskExecutorService.serverHome, TaskExecutorService.dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isolationThreadCount,isAREnabled, null,tesNode);
	}

	/**
	 * Same as the main XML initialize, with a null class loader passed to every TaskEngine.
	 */
	public boolean initializeXML(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, int isolationThreadCount,boolean isAREnabled,DMTreeNode tesNode) {
		return initializeXML(serverHome, dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isolationThreadCount,isAREnabled, null,tesNode);
	}

	/**
	 * XML counterpart of the properties initialize. Engines come from taskengines.xml with named
	 * attributes, the isolation thread count is given directly, and each engine also receives its
	 * element's child nodes.
	 */
	public boolean initializeXML(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, int isolationThreadCount,boolean isAREnabled,ClassLoader classLoader,DMTreeNode tesNode) {
		try {
			this.tmName = tmName;
			this.tesVersion = tesVersion;
			this.isAREnabled = isAREnabled;
			wmsQueueScheduler = new WMSQueueScheduler(tmName, tesVersion, keepAliveTime, TimeUnit.MILLISECONDS);
			
			String bundle[] = tmName.split("-");
			String tmname = tmName;
			if (bundle.length > 1) {
				 tmname = bundle[1];
			}
			isolationQueue = new BufferedQueue(dataHome + "newbqueue" + File.separator + "tes" + File.separator + tmname + File.separator + "isolation_tmp", tmname + "-isolation", 500, isAREnabled,"TES", tmName);
			DMTreeNode tmNode = new DMTreeNode(tmName, "Parallel", tesNode);
			// Taken directly from the argument. Only 0 is raised to 1.
			isoPoolSize = isolationThreadCount;
			if (isoPoolSize == 0) {
				isoPoolSize = 1;
			}
			isolationExecutor = new WMSThreadPoolExecutor("TES" + "/-" + tmName + "-isolation", 0, isoPoolSize, 30L, TimeUnit.SECONDS, isolationQueue, new EventHandler(taskEngine));
			int poolSize = 0;
			taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmname + File.separator;
			File teXmlFile = new File(taskConfDir + "taskengines.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The engine configuration needs no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Document teXmlDoc = factory.newDocumentBuilder().parse(teXmlFile);
			Element teRootElement = teXmlDoc.getDocumentElement();
			// getElementsByTagName returns every descendant "taskengine" element in document
			// order, so nested ones are picked up too.
			NodeList engineNode = teRootElement.getElementsByTagName("taskengine");

			for (int i = 0; i < engineNode.getLength(); i++) {
				Element element = (Element) engineNode.item(i);
				String teName = element.getAttribute("name");
				// getAttribute yields an empty string when "queuesize" is absent, so a missing
				// queue size throws NumberFormatException and initializeXML returns false.
				int bufSize = Integer.parseInt(element.getAttribute("queuesize"));
				int highpriorityratio = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "highpriorityratio", "0"));
				int mediumpriorityratio = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "mediumpriorityratio", "0"));
				int lowpriorityratio = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "lowpriorityratio", "0"));
				poolSize += (mediumpriorityratio + highpriorityratio + lowpriorityratio);
				// Threshold defaults to 200 and limit to 500, the same defaults as the properties
				// path.
				int isolationThreshold = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "isolationthreshold", "200"));
				int maxIsolationLimit = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "maxisolationlimit", "500"));
				TaskEngine engine = new TaskEngine(serverHome, dataHome, teName, tmName, tesVersion, bufSize, highpriorityratio, mediumpriorityratio, lowpriorityratio, isolationThreshold, maxIsolationLimit, wmsQueueScheduler, isolationExecutor, isAREnabled, classLoader,tmNode);
				// The engine reads the rest of its configuration from the child nodes of its own
				// element.
				if (!engine.start(element.getChildNodes())) {
					return false;
				}
				taskEngine.put(teName, engine);
				startupTime = System.currentTimeMillis();
			}
			if (corePoolSize <= 0) {
				corePoolSize = poolSize;
			}
			if (maxPoolSize <= 0) {
				maxPoolSize = poolSize;
			}
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			timeout = timelimit;
			wmsQueueScheduler.intialize(corePoolSize, maxPoolSize);
			wmsQueueScheduler.setTaskEngineMap(taskEngine);
			logger.info("TES --> Task Manager::" + tmName + " intialized " + taskEngine);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "TES_ERR--> TM_INITIALIZATION_FAILED " + tmName, e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_INITIALIZATION_FAILED.getErrorCode(), 1L);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#start()
	 */
	@Override
	public void start() {
		// Needs the scheduler created by initialize; calling this first throws
		// NullPointerException.
		wmsQueueScheduler.startFairPolicyAllocator();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * delegate(com.adventnet.wms.common.WmsEvent, boolean)
	 */
	@Override
	public void delegate(WmsEvent event, boolean needsDuplication) {
		// Disabled events are dropped silently. Otherwise the event is counted, stamped with its
		// enqueue time, optionally duplicated, handed to its engine, timed, and then recorded in
		// the per-product stats.
		try {
			if (event == null) {
				return;
			}

			if (isDisabledEvent(event)) {
				logger.fine("TES --> disabled event=" + event);
				return;
			}

			long starttime = System.currentTimeMillis();
			printTrace(event, "delegate");
			incrementTaskCount(event);
			// The time is written as a string of epoch milliseconds, and it is written before the
			// optional duplication below.
			event.putData("inqueuetime", "" + starttime);
			if(needsDuplication){
				event = event.duplicate();
			}
			event.trackOpr("d");
			// Marks the end of duplication, so the timeout check below can test both the whole
			// call and the engine hand-off on its own.
			long duplicationtime = System.currentTimeMillis();

			String opr = event.getOpr();

			String teName = event.getTaskEngine();
			// Counts the opr in taskcounter, the map that getStats returns.
			hit(opr);
			ServerUtil.logExternal(event, "delegate", "event_in");
			// An engine name that is not in the map gives null here, and the resulting
			// NullPointerException ends in the catch as TM_DELEGATE_FAILED.
			long enQueueFilterExeTime = taskEngine.get(teName).handle(event);
			long totaltime = System.currentTimeMillis();
			// -1 turns the check off. With a timeout of 100, duplication done at 30 ms and the
			// engine done at 120 ms, 120 >= 100 logs the call. The logged "duplicationtime" is
			// duplication end minus start, so 30.
			if (timeout != -1) {
				if (((totaltime - starttime) >= timeout) || ((totaltime - duplicationtime) >= timeout)) {
					logger.info("TES --> Timeout in taskmanager totaltime: " + (totaltime - starttime) + " duplicationtime: " + (duplicationtime - starttime));
				}
			}
			// Uses the time returned by the engine's handle call; it does nothing unless product
			// stats are enabled.
			hit(event, enQueueFilterExeTime); // for per prd stats
		} catch (Exception e) {
			// event is non-null here because the null case already returned.
			logger.log(Level.SEVERE, "TES_ERR --> TM_DELEGATE_FAILED Unable to delegate task event : " + (event.getOpr()), e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_DELEGATE_FAILED.getErrorCode(), 1L);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.adventnet.wms.servercommon.components.executor.AbsTaskManager#chain(com
	 * .adventnet.wms.common.WmsEvent)
	 */
	@Override
	public boolean chain(WmsEvent event) {
		// Like delegate, but with no duplication, timing, taskcounter hit or product stats. It
		// returns the engine's own result, and false for a null event, a disabled event or any
		// exception.
		try {
			if (event == null) {
				return false;
			}

			if (isDisabledEvent(event)) {
				return false;
			}

			printTrace(event, "chain");
			// Tracked as "c", where delegate tracks "d".
			event.trackOpr("c");
			incrementTaskCount(event);
			String teName = event.getTaskEngine();
			ServerUtil.logExternal(event, "chain", "event_start");
			boolean res = taskEngine.get(teName).chain(event);
			return res;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "TES_ERR --> TM_CHAIN_FAILED Unable to chain task event : " + (event.getOpr()), e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_CHAIN_FAILED.getErrorCode(), 1L);

		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.adventnet.wms.servercommon.components.executor.AbsTaskManager#printTrace
	 * (com.adventnet.wms.common.WmsEvent, java.lang.String)
	 */
	@Override
	public void printTrace(WmsEvent event, String method) {
		// Tracing is decided per opr and routing key; when it is on, the event is also marked so
		// it can be traced further along.
		if (TraceLogConfManager.isDebugEnabled(event.getOpr(), event.getRKey())) {
			msgtracelogger.info("TaskManager [" + method + "] [" + event.getOpr() + "] [" + event.getRKey() + "]");
			event.enableTrace();
		}
	}

	/**
	 * Gets the whether Actions Required enabled of a task manager.
	 *
	 * @return The whether Actions Required enabled
	 */
	@Override
	public boolean isAREnabled() {
		return isAREnabled;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * shutdown()
	 */
	@Override
	public void shutdown() {
		// The scheduler is always shut down, but the isolation executor is shut down only when its
		// queue still holds events.
		wmsQueueScheduler.shutdown();
		if (!isolationQueue.isEmpty()) {
			logger.info("Isolation queue is not empty hence shutting it down for TaskManager: " + tmName);
			isolationExecutor.shutdown();
		}
	}

	@Override
	public void stopAllEngines() {
		// Engines are stopped before the isolation queue is closed, and restart below reopens it
		// after the engines restart.
		for (TaskEngine engine : taskEngine.values()) {
			engine.stop();
		}
		isolationQueue.close();
	}

	@Override
	public void restart() {
		for (TaskEngine engine : taskEngine.values()) {
			engine.restart();
		}
		isolationQueue.open();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * getStats()
	 */
	@Override
	public ConcurrentHashMap<String, AtomicLong> getStats() {
		return taskcounter;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * resetStats()
	 */
	@Override
	public void resetStats() {
		// Clears only taskcounter. tasksCountMap and the product counters keep their values.
		taskcounter.clear();
	}

	/**
	 * Stores the number of times a task is processed by a task manager.
	 *
	 * @param taskName
	 *            The event name
	 */
	private void hit(String taskName) {
		if (taskName == null) {
			return;
		}
		try {
			// computeIfAbsent on a ConcurrentHashMap creates each counter once per key, so
			// concurrent calls for the same task each add exactly one.
			taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet();
		} catch (Exception exp) {
			logger.log(Level.INFO, "TES_ERR --> Error in adding stats. taskName :" + taskName, exp);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * enablePrdStats()
	 */
	@Override
	public void enablePrdStats() {
		// Starts a new empty map each time, so enabling again drops earlier product counts. Until
		// the first enable the map is null and getPrdStats returns null.
		prdstatsenabled = true;
		prdtaskcounter = new ConcurrentHashMap<>();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * disablePrdStats()
	 */
	@Override
	public void disablePrdStats() {
		prdstatsenabled = false;
		// Also swaps in an empty map, so getPrdStats returns an empty map, not null, after
		// disabling.
		prdtaskcounter = new ConcurrentHashMap<>();
	}

	/**
	 *
	 * @param corePoolSize
	 *            The core pool size.
	 * @param maximumPoolSize
	 *            The maximum pool size.
	 */
	public void setPoolSize(int corePoolSize,int maximumPoolSize){
		// Applied to the scheduler first, then recorded; getPoolSize reports the recorded maximum.
		wmsQueueScheduler.setPoolSize(corePoolSize, maximumPoolSize);
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maximumPoolSize;
	}

	/**
	 *
	 * @param corePoolSize
	 *            The core pool size.
	 */
	public void setCorePoolSize(int corePoolSize){
		wmsQueueScheduler.setCorePoolSize(corePoolSize);
		this.corePoolSize = corePoolSize;
	}

	/**
	 *
	 * @param maximumPoolSize
	 *            The maximum pool size.
	 */
	public void setMaxPoolSize(int maximumPoolSize){
		wmsQueueScheduler.setMaxPoolSize( maximumPoolSize);
		this.maxPoolSize = maximumPoolSize;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * getPrdStats()
	 */
	@Override
	public ConcurrentHashMap<String, Hashtable<String, AtomicLong>> getPrdStats() {
		return prdtaskcounter;
	}

	@Override
	public String drainQueue(String teName, String queueID, int drainCount, boolean isIsolation) {
		// A drainCount of -1 drops the whole isolation queue. The method returns early only when
		// the drop succeeds; otherwise it falls through and drains the named engine's queue as
		// well.
		if (isIsolation) {
			if (drainCount == -1) {
				if (isolationQueue.dropAll()) {
					return "Drain completed for " + isolationQueue.getFileName();
				}
			} else {
				if (isolationQueue.drop(drainCount)) {
					return "Drain completed for " + isolationQueue.getFileName();
				}
			}
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).drainQueue(queueID, drainCount);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockAllEngines() {
		// The manager-wide flag makes repeated calls harmless. While it is set, per-engine block,
		// unblock, task block and drop calls are refused, but rkey and product calls still go
		// through.
		if (isBlocked) {
			return "TaskManager - " + tmName + " is already blocked";
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockEngine();
		}
		isBlocked = true;
		return "blocked TaskManager - " + tmName;
	}

	@Override
	public String blockEngine(String teName) {
		// Refused while the whole manager is blocked, even though the engine is already blocked
		// then.
		if (isBlocked) {
			return "TaskManager - " + tmName + " is blocked";
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockTask(String teName, String task) {
		if (isBlocked) {
			return "TaskManager - " + tmName + " is blocked";
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String dropTask(String teName, String task, int count) {
		if (isBlocked) {
			return "TaskManager - " + tmName + " is blocked";
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).dropTask(task, count);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String teName, String task, String rkey) {
		if (taskEngine.containsKey(teName)) {
			// The engine method takes the rkey first and the task second, the reverse of this
			// method's order.
			return taskEngine.get(teName).blockRkey(rkey, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String teName, String rkey) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String rkey) {
		// Per-engine results are ignored, so the message is returned even when there are no
		// engines.
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockRkey(rkey);
		}
		return "Blocked Rkey - " + rkey;
	}

	@Override
	public String blockPrd(String teName, String task, String prd) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockPrd(prd, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockPrd(String teName, String prd) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockPrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockPrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockPrd(prd);
		}
		return "Blocked Prd - " + prd;
	}

	@Override
	public String unblockAllEngines() {
		// Unblocks every engine, including ones that were blocked one by one before the
		// manager-wide block.
		if (!isBlocked) {
			return "TaskManager - " + tmName + " is already unblocked";
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockEngine();
		}
		isBlocked = false;
		return "unblocked TaskManager - " + tmName;
	}

	@Override
	public String unblockEngine(String teName) {
		// An engine cannot be unblocked by itself while the manager-wide block is on;
		// unblockAllEngines must be called first.
		if (isBlocked) {
			return "TaskManager - " + tmName + " is blocked";
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockTask(String teName, String task) {
		if (isBlocked) {
			return "TaskManager - " + tmName + " is blocked";
		}
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String teName, String task, String rkey) {
		// The engine receives rkey before task, the reverse of this method's order.
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockRkey(rkey, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String teName, String rkey) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String rkey) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockRkey(rkey);
		}
		return "UnBlocked Rkey - " + rkey;
	}

	@Override
	public String unblockPrd(String teName, String task, String prd) {
		// The engine receives prd before task, the reverse of this method's order.
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockPrd(prd, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockPrd(String teName, String prd) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockPrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockPrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockPrd(prd);
		}
		return "UnBlocked Prd - " + prd;
	}

	public String isolateEngine(String teName) {
		if (taskEngine.containsKey(teName)) {
			// Returns whatever message the engine's isolatedEngine call produces.
			return taskEngine.get(teName).isolatedEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	public String isolateTask(String teName, String task) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolateTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	/**
	 * Engine results are ignored, and the same message comes back even with no engines.
	 */
	public String isolatePrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.isolatePrd(prd);
		}
		return "Isolated Prd - " + prd;
	}

	public String isolateRkey(String rkey) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.isolateRkey(rkey);
		}
		return "Isolated Rkey - " + rkey;
	}

	public String isolatePrd(String teName, String prd) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolatePrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	public String isolateRkey(String teName, String rkey) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolateRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateEngine(String teName) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateTask(String teName, String task) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolatePrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.deIsolatePrd(prd);
		}
		return "DeIsolated Prd - " + prd;
	}

	/**
	 * Engine results are ignored, and the same message comes back even with no engines.
	 */
	public String deIsolateRkey(String rkey) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.deIsolateRkey(rkey);
		}
		return "DeIsolated Rkey - " + rkey;
	}

	public String deIsolatePrd(String teName, String prd) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolatePrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateRkey(String teName, String rkey) {
		if (taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public boolean enableIsolation() {
		// Returns false only when there are no engines, and true otherwise whatever each engine
		// does.
		if (taskEngine.size() == 0) {
			return false;
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.enableIsolation();
		}
		return true;
	}

	@Override
	public boolean enableIsolation(String teName) {
		if (taskEngine.containsKey(teName)) {
			taskEngine.get(teName).enableIsolation();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean disableIsolation() {
		// Returns false only when there are no engines, and true otherwise.
		if (taskEngine.size() == 0) {
			return false;
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.disableIsolation();
		}
		return true;
	}

	@Override
	public boolean disableIsolation(String teName) {
		if (taskEngine.containsKey(teName)) {
			taskEngine.get(teName).disableIsolation();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the number of threads for isolation handling.
	 *
	 * @param count
	 *            The number of threads.
	 */
	public void setIsolationThreadsCount(int count) {
		// Changes only the maximum; the core size stays 0, so threads are still created only on
		// demand.
		isolationExecutor.setMaximumPoolSize(count);
		isoPoolSize = count;
	}

	@Override
	public HashMap<String, ConcurrentHashMap<String, Object>> getBlockedStatus() {
		// Engines with an empty status are left out, so an empty result means nothing is blocked
		// in any engine.
		HashMap<String, ConcurrentHashMap<String, Object>> result = new HashMap<>();
		for (TaskEngine engine : taskEngine.values()) {
			ConcurrentHashMap<String, Object> map = engine.getBlockedStatus();
			if (!map.isEmpty()) {
				result.put(engine.getName(), map);
			}
		}
		return result;
	}

	public HashMap<String, HashMap<String, ConcurrentHashMap<String, AtomicLong>>> getIsolationStatus() {
		// Only engines reporting some isolation appear, keyed by engine name.
		HashMap<String, HashMap<String, ConcurrentHashMap<String, AtomicLong>>> result = new HashMap<>();
		for (TaskEngine engine : taskEngine.values()) {
			HashMap<String, ConcurrentHashMap<String, AtomicLong>> map = engine.getIsolationStatus();
			if (!map.isEmpty()) {
				result.put(engine.getName(), map);
			}
		}
		return result;
	}

	@Override
	public void resetPrdStats() {

		// Replaces the map even when product stats are disabled, which also turns a never-enabled
		// null map into an empty one.
		prdtaskcounter = new ConcurrentHashMap<>();
	}

	/**
	 * Records the task for the event's product and for "wms".
	 *
	 * @param event
	 * @param enQueueFilterExeTime
	 */
	private void hit(WmsEvent event, long enQueueFilterExeTime) {
		// Each task is counted twice: under the event's "prd" header and under the aggregate key
		// "wms". With opr "mail.send" and prd "p1" the counts go to p1 and to wms. A missing prd
		// header skips only the first.
		if (!prdstatsenabled) {
			return;
		}

		String taskname = event.getOpr();
		if (taskname == null) {
			return;
		}

		String prd = event.getHeader("prd");
		addPrdTask(prd, taskname, enQueueFilterExeTime);
		addPrdTask("wms", taskname, enQueueFilterExeTime);

	}

	/**
	 * @param prd
	 * @param taskname
	 * @param enQueueFilterExeTime
	 */
	private void addPrdTask(String prd, String taskname, long enQueueFilterExeTime) {
		if (prd == null) {
			return;
		}
		// When task-engine stats are on, counts go only to StatsDB and the local map is left
		// untouched. The second key is the opr up to its first dot: "mail.send" gives "mail", and
		// "send" stays "send".
		if (StatsConf.isTaskEngineStatsEnabled()) {
			StatsDB.addData("tasks", this.tmName, prd, taskname, taskname.split("\\.")[0], 1);
			StatsDB.addData("tesinstats", DC.getServertype(), DC.getCluster(), prd, this.tmName, taskname.split("\\.")[0], taskname, 1, enQueueFilterExeTime);
			return;
		}
		// The outer ConcurrentHashMap and the inner Hashtable each run computeIfAbsent atomically,
		// so concurrent hits are not lost.
		Hashtable<String, AtomicLong> tcount = prdtaskcounter.computeIfAbsent(prd, k -> new Hashtable<>());
		tcount.computeIfAbsent(taskname, k -> new AtomicLong()).incrementAndGet();
	}

	@Override
	public Hashtable<String, Hashtable<String, String>> getBklgQueStats() {
		Hashtable<String, Hashtable<String, String>> details = new Hashtable<>();
		for (TaskEngine engine : taskEngine.values()) {
			// Only engines whose "size" stat is above zero are listed; that stat must parse as an
			// int, or the call throws.
			if(Integer.parseInt(engine.getStats().get("size")) > 0) 
				details.put(engine.getName(), engine.getStats());
		}
		return details;
	}

	@Override
	public Hashtable<String, Hashtable<String, String>> getQueStats() {
		Hashtable<String, Hashtable<String, String>> details = new Hashtable<>();
		for (TaskEngine engine : taskEngine.values()) {
			details.put(engine.getName(), engine.getStats());
		}
		return details;
	}

	@Override
	public Hashtable<String, ArrayList<Hashtable<String, String>>> getWmsQStats() {
		Hashtable<String, ArrayList<Hashtable<String, String>>> details = new Hashtable<>();
		for (TaskEngine engine : taskEngine.values()) {
			details.put(engine.getName(), engine.getWmsQStats());
		}
		ArrayList<Hashtable<String, String>> isoDetails = new ArrayList<>();
		isoDetails.add(isolationQueue.getWmsQStats());
		details.put("isolation", isoDetails);
		return details;
	}

	@Override
	public void clearQueStats() {
		for (TaskEngine engine : taskEngine.values()) {
			engine.clearStats();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.adventnet.wms.servercommon.components.executor.AbsTaskManager#isDisabledEvent
	 * (com.adventnet.wms.common.WmsEvent)
	 */
	@Override
	public boolean isDisabledEvent(WmsEvent event) {
		// Keys in ignoretasks are engine names or opr names, and each value is a table of
		// products. A key with an empty table disables every event it matches; otherwise only
		// events whose "prd" header is in the table are disabled.
		if (ignoretasks == null || ignoretasks.size() == 0) {
			return false;
		}

		Hashtable disabledprds = null;
		String opr = event.getOpr();

		// An engine-name match wins; when it hits, the opr entry is never consulted.
		// {"mailengine": {}} blocks all of that engine, while {"mail.send": {p1}} blocks only p1's
		// mail.send events.
		if (ignoretasks.containsKey(event.getTaskEngine())) {
			disabledprds = (Hashtable) ignoretasks.get(event.getTaskEngine());
			if (disabledprds == null || disabledprds.size() == 0) {
				return true;
			}
		} else if (ignoretasks.containsKey(opr)) {
			disabledprds = (Hashtable) ignoretasks.get(opr);
			if (disabledprds == null || disabledprds.size() == 0) {
				return true;
			}
		}

		if (event.getHeader("prd") != null && disabledprds != null && disabledprds.containsKey(event.getHeader("prd"))) {

			return true;
		}

		return false;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.adventnet.wms.servercommon.components.executor.AbsTaskManager#
	 * setIgnoreTasks(java.util.Hashtable)
	 */
	@Override
	public void setIgnoreTasks(Hashtable properties) {
		// Replaces the whole table by reference. A null table is accepted and means nothing is
		// disabled.
		ignoretasks = properties;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.adventnet.wms.servercommon.components.executor.AbsTaskManager#initiateDrain
	 * ()
	 */
	@Override
	public void initiateDrain() {
		// Each engine is put in drain mode and then restarted. stopDrain only clears the flag and
		// restarts nothing.
		for (TaskEngine engine : taskEngine.values()) {
			engine.setDrain(true);
			engine.restart();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.adventnet.wms.servercommon.components.executor.AbsTaskManager#stopDrain()
	 */
	@Override
	public void stopDrain() {
		for (TaskEngine engine : taskEngine.values()) {
			engine.setDrain(false);
		}
	}

	@Override
	public int getTotalQueueSize() {
		int size = 0;
		for (TaskEngine engine : taskEngine.values()) {
			size += engine.getQueueSize();
		}
		// Includes isolated events waiting in the isolation queue, not only the engine queues.
		size += isolationQueue.size();
		return size;
	}

	/**
	 * Adds the isolation executor's peak thread count to the scheduler's figures, then resets that
	 * peak so the next call measures a new period. The scheduler map must hold a "maxThreads"
	 * entry, or the unboxing in the addition throws.
	 */
	public ConcurrentHashMap<String, Long> resetAndGetMaxThreadAllotmentDetails(){

		ConcurrentHashMap<String, Long> map = wmsQueueScheduler.resetAndGetMaxThreadAllotmentDetails();
		if(isolationExecutor.getLargestPoolSize() != 0){	
			map.put("isolation", (long) isolationExecutor.getLargestPoolSize());
			// For example, scheduler maxThreads 8 and an isolation peak of 2 give isolation 2 and
			// maxThreads 10.
			map.put("maxThreads", map.get("maxThreads") + isolationExecutor.getLargestPoolSize());
		}
		isolationExecutor.resetLargestPoolSize();
		return map;
	}

	public ConcurrentHashMap<String, Long> getMaxThreadAllotmentDetails(){

		// Same as resetAndGetMaxThreadAllotmentDetails, but the isolation peak is left as it is.
		ConcurrentHashMap<String, Long> map = wmsQueueScheduler.getMaxThreadAllotmentDetails();
		if(isolationExecutor.getLargestPoolSize() != 0){	
			map.put("isolation", (long) isolationExecutor.getLargestPoolSize());
			map.put("maxThreads", map.get("maxThreads") + isolationExecutor.getLargestPoolSize());
		}
		return map;
	}

	public ConcurrentHashMap<String, AtomicLong> getCurrentThreadAllotmentDetails(){
		ConcurrentHashMap<String, AtomicLong> map = wmsQueueScheduler.getCurrentThreadAllotmentDetails();
		// Enters only when isolation threads exist, but reports the active count. The
		// "currentThreads" counter in the scheduler's map is updated in place.
		if(isolationExecutor.getCurrentPoolSize() != 0){	
			map.put("isolation", new AtomicLong(isolationExecutor.getActivePoolSize()));
			map.get("currentThreads").addAndGet(isolationExecutor.getActivePoolSize());
		}
		return map;
	}

	@Override
	public int getCurrentThreadCount(){
		// Counts scheduler threads plus the live isolation pool threads.
		return wmsQueueScheduler.getCurrentThreadCount() + isolationExecutor.getCurrentPoolSize();
	}

	public long getNewThreadStartedCount() {
		return wmsQueueScheduler.getNewThreadStartedCount()+ isolationExecutor.getNewThreadStartedCount();
	}

	@Override
	public int getActiveThreadCount() {
		return wmsQueueScheduler.getActiveThreadCount() + isolationExecutor.getActivePoolSize();
	}

	@Override
	public int getPoolSize(){
		// Returns the scheduler maximum only; isolation threads are not included.
		return maxPoolSize;
	}

	@Override
	public Hashtable<String, Object> getShutdownStatus() {
		return wmsQueueScheduler.getShutdownStatus();
	}

	/**
	 * The task the isolation executor runs for each queued event: it finds the engine by the
	 * event's engine name and calls process on it. Errors are counted, logged and rethrown;
	 * "isolationcount" is recorded only when process returns normally.
	 */
	private class EventHandler implements WmsTask {

		HashMap<String, TaskEngine> taskEngineMap;

		public EventHandler(HashMap<String, TaskEngine> taskEngineMap) {
			this.taskEngineMap = taskEngineMap;
		}

		@Override
		public void handle(Object obj) {
			WmsEvent event = (WmsEvent) obj;
			String opr = event.getOpr();
			String engineName = event.getTaskEngine();
			try {
				taskEngineMap.get(engineName).process(event);
			} catch (Error e) {
				StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_ERR.getErrorCode(), 1L);
				logger.log(Level.SEVERE, "TES_ERR --> TE_HANDLE_ERR Error while processing in WMSThreadPoolManager in " + tmName + " for event opr " + event.getOpr(), e);
				throw e;
			}
			StatsDB.addData("isolationcount", DC.getServertype(), DC.getCluster(), tmName, engineName, opr, 1);

		}
	}

	@Override
	public String getName() {
		return tmName;
	}

	private void incrementTaskCount(WmsEvent event) {
		// ConcurrentHashMap rejects a null key, so an event without an opr throws here; in
		// delegate and chain that lands in their catch blocks.
		tasksCountMap.computeIfAbsent(event.getOpr(), k -> new AtomicLong()).incrementAndGet();
	}

	@Override
	public LinkedHashMap<String, Object> getStatus(){
		LinkedHashMap<String, Object> taskDetails = new LinkedHashMap<String, Object>();
		long duration = System.currentTimeMillis() - startupTime;
		// Adds one per engine plus one to the pool threads; 3 engines with 5 current threads
		// report 9.
		taskDetails.put("Thread Count", getCurrentThreadCount() + (taskEngine.size() + 1));
		taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration,true));
		ArrayList<String> taskDetailsOrder = new ArrayList<String>(taskDetails.keySet());
		// The key list is taken before "_order" is added, so it lists only the real entries, in
		// insertion order.
		taskDetails.put("_order",taskDetailsOrder);
		return taskDetails;
	}

	@Override
	public LinkedHashMap<String, Object> getDetailedStatus() {
		LinkedHashMap<String, Object> taskDetails = new LinkedHashMap<String, Object>();
		long duration = System.currentTimeMillis() - startupTime;
		LinkedHashMap<String, Object> taskThreadDetails = new LinkedHashMap<String, Object>();
		taskThreadDetails.put("Max Thread Count", getPoolSize());
		taskThreadDetails.put("Created Thread Count", getCurrentThreadCount());
		// Takes the "currentThreads" entry, which already includes the active isolation threads
		// when any exist.
		taskThreadDetails.put("Active Thread Count", getCurrentThreadAllotmentDetails().remove("currentThreads"));
		taskThreadDetails.put("Basic Thread Count", taskEngine.size() + 1);
		ArrayList<String> taskThreadDetailsOrder = new ArrayList<String>(taskThreadDetails.keySet());
		taskThreadDetails.put("_order",taskThreadDetailsOrder);
		taskDetails.put("Thread Details", taskThreadDetails);
		taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration,false));
		// Passes the live counter map, so the caller sees counts that keep changing.
		taskDetails.put("Task Details", tasksCountMap);
		ArrayList<String> taskDetailsOrder = new ArrayList<String>(taskDetails.keySet());
		taskDetails.put("_order",taskDetailsOrder);;
		return taskDetails;
	}

}
