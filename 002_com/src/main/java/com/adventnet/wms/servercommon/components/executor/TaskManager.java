/*
 * Routes WmsEvent objects to named TaskEngine instances that it builds from a per-manager
 * taskengine.conf, and exposes admin controls over them. Events enter through delegate or chain,
 * are dropped if the ignore table disables them, are counted, and are then handed to the engine
 * named by the event. All engines share one WMSQueueScheduler for their thread pool, plus one
 * isolation executor fed by a BufferedQueue; the inner EventHandler runs isolated events by
 * looking the engine up again in the same map. initialize must succeed before start or any other
 * method is called, because the scheduler, the isolation queue and the executor are only created
 * there. Blocking, isolation, drain and stats methods fan out to one engine or to all of them and
 * return status strings.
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

public class TaskManager extends AbsTaskManager
{
	private static Logger logger = Logger.getLogger(TaskManager.class.getName()) ;
	private Logger msgtracelogger = Logger.getLogger("msgtracelogger");
	private String tmName;
	private String tesVersion = "";
	private boolean isBlocked = false;
	private boolean isAREnabled;
	private String taskConfDir;
	/**
	 * Keyed by the engine name from taskengine.conf and filled only inside initialize; the same
	 * map instance is handed to EventHandler and to the scheduler, so they see every engine added
	 * here.
	 */
	private HashMap<String, TaskEngine> taskEngine = new HashMap<String, TaskEngine>();
	/**
	 * Per-opr count of delegated events, built up by hit(String) and emptied by resetStats.
	 */
	private ConcurrentHashMap<String,AtomicLong> taskcounter = new ConcurrentHashMap<String,AtomicLong>(100, 0.75f, 16);
	/**
	 * Stays null until enablePrdStats, disablePrdStats or resetPrdStats runs; hit(WmsEvent)
	 * returns before touching it while prdstatsenabled is false.
	 */
	private ConcurrentHashMap<String,Hashtable<String,AtomicLong>> prdtaskcounter=null;
	/**
	 * The default of -1 turns off the slow-delegate log in delegate; initialize replaces it with
	 * timelimit.
	 */
	private long timeout = -1;
	/**
	 * Keys are engine names or oprs; each value is a table of prds, and an empty or null table
	 * disables the whole key (see isDisabledEvent).
	 */
	private Hashtable ignoretasks = new Hashtable();
	private boolean prdstatsenabled = false;
	private WMSQueueScheduler wmsQueueScheduler = null;
	private int corePoolSize = 0;
	private int maxPoolSize = 0;
	private int isoPoolSize = 0;
	private long startupTime = 0L;

	private BufferedQueue isolationQueue;
	private WMSThreadPoolExecutor isolationExecutor;
	/**
	 * Counts every event that passes the filter in delegate and in chain, per opr; nothing here
	 * clears it, and getDetailedStatus reports the live map.
	 */
	private ConcurrentHashMap<String,AtomicLong> tasksCountMap = new ConcurrentHashMap();

	/**
	 * Takes its paths from TaskExecutorService and passes no class loader.
	 */
	public boolean initialize(String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled, DMTreeNode tesNode) {
		return initialize(TaskExecutorService.serverHome, TaskExecutorService.dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null,tesNode );
	}

	public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled, DMTreeNode tesNode)
	{
		return initialize(serverHome, dataHome, tmName, tesVersion, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null, tesNode);
	}

	/**
	 * Builds the scheduler, the isolation queue and executor, then one TaskEngine per conf entry,
	 * and only then sizes and starts the scheduler's pool; returns false if an engine fails to
	 * start or any step throws.
	 */
	public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion, long timelimit, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled, ClassLoader classLoader, DMTreeNode tesNode) {
		try {
			this.tmName = tmName;
			this.tesVersion = tesVersion;
			this.isAREnabled = isAREnabled;
			wmsQueueScheduler = new WMSQueueScheduler(tmName, tesVersion, keepAliveTime, TimeUnit.MILLISECONDS);
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(tmName);
			String tmname = tmName;
			// for names of the form "<prefix>-<name>", the part after '-' names the conf and queue directories
			String[] bundle = tmName.split("-");
			if(bundle.length > 1) {
				tmname = bundle[1];
			}
			// With tmName "x-mail" and serverHome "/s", tmname becomes "mail" and the conf dir
			// "/s/conf/taskmanager/mail/"; for "a-b-c" only "b" is used.
			taskConfDir = serverHome + File.separator + "conf" +File.separator + "taskmanager" + File.separator + tmname + File.separator;

			// dataHome is joined with no separator added, so the queue path is only well formed
			// when dataHome ends with one.
			isolationQueue = new BufferedQueue(dataHome + "newbqueue" + File.separator + "tes" + File.separator + tmname + File.separator + "isolation_tmp", tmname+"-isolation", 500, isAREnabled, "TES", strBuffer.toString());
			DMTreeNode tmNode = new DMTreeNode(tmName,"Parallel",tesNode);
			int bufSize, mediumpriorityratio ,highpriorityratio ,lowpriorityratio;
			// Uses the maxPoolSize argument as passed, before the fallback further down: 10 gives
			// 3, while 2 or 0 gives 0, which is raised to 1.
			isoPoolSize = maxPoolSize/3;
			if(isoPoolSize == 0){
				isoPoolSize = 1;
			}
			// Core size 0 and 30-second keep-alive; the EventHandler holds the taskEngine map,
			// which the loop below fills, so engines started later are still found.
			isolationExecutor = new WMSThreadPoolExecutor("TES/-"+tmName+"-isolation", 0, isoPoolSize, 30, TimeUnit.SECONDS, isolationQueue, new EventHandler(taskEngine));
			Properties tconf = ServerUtil.getProperties(taskConfDir+"taskengine.conf");

			int poolSize = 0;
			// Each entry reads
			// "engine=bufSize,medium,high,low,isolationThreshold,maxIsolationLimit". bufSize is
			// required, so a missing or non-numeric value throws and initialize returns false; a
			// missing ratio becomes 0, and a missing threshold or limit becomes 200 or 500.
			for (Enumeration<?> e = tconf.propertyNames();e.hasMoreElements();) {
				String teName = (String) e.nextElement();
				String teParam = (String) tconf.get(teName);
				String[] teParams = teParam.split(",");
				bufSize = new Integer(teParams[0]);
				try {
					mediumpriorityratio = new Integer(teParams[1]);
				}
				catch(Exception exp){
					mediumpriorityratio = 0;
				}
				try {
					highpriorityratio = new Integer(teParams[2]);
				}
				catch(Exception exp){
					highpriorityratio = 0;
				}
				try {
					lowpriorityratio = new Integer(teParams[3]);
				}
				catch(Exception exp) {
					lowpriorityratio = 0;
				}
				// Sums every ratio over all engines: entries "100,2,3,1" and "50,4" give 6 + 4 =
				// 10, the fallback pool size.
				poolSize += mediumpriorityratio + highpriorityratio + lowpriorityratio;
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

				// The conf order is medium, high, low, but the constructor receives them as high,
				// medium, low.
				TaskEngine engine = new TaskEngine(serverHome, dataHome, teName, tmName, tesVersion, bufSize, highpriorityratio, mediumpriorityratio, lowpriorityratio, isolationThreshold, maxIsolationLimit, wmsQueueScheduler, isolationExecutor, isAREnabled, classLoader, tmNode);
				// A failing engine aborts at once: engines already started stay in the map, and
				// the scheduler is never sized or given the map.
				if (!engine.start()) {
					return false;
				} else {
					taskEngine.put(teName, engine);
					// Overwritten after every engine that starts, so it ends up marking the last
					// one; getStatus and getDetailedStatus measure uptime from it.
					startupTime = System.currentTimeMillis();
				}
			}

			// A zero or negative size from the caller falls back to the ratio sum, e.g. 10 in the
			// example above.
			if(corePoolSize <= 0){
				corePoolSize = poolSize;
			}
			if(maxPoolSize <= 0){
				maxPoolSize = poolSize;
			}

			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			timeout = timelimit;

			// The scheduler is sized only after every engine has started, and it receives the
			// engine map after that.
			wmsQueueScheduler.intialize(corePoolSize, maxPoolSize);
			wmsQueueScheduler.setTaskEngineMap(taskEngine);
			logger.info("TES --> Task Manager::"+tmName+" intialized "+taskEngine);

			return true;
		}
		catch(Exception e){
			// Any exception, including a malformed bufSize or an unreadable conf, is logged and
			// recorded as TM_INITIALIZATION_FAILED.
			logger.log(Level.SEVERE, "TES_ERR--> TM_INITIALIZATION_FAILED "+tmName, e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_INITIALIZATION_FAILED.getErrorCode(), 1);
			return false;
		}
	}


@Override
public void start()
{
	// Call only after initialize has returned true, since wmsQueueScheduler is null before that.
	wmsQueueScheduler.startFairPolicyAllocator();
}
	@Override
	public void delegate(WmsEvent event, boolean needsDuplication) {
		try {
			if(event == null) {
				return;
			}
			if (isDisabledEvent(event)) {
				logger.fine("TES --> disabled event="+event);
				return;
			}
			long starttime = System.currentTimeMillis();
			printTrace(event, "delegate");
			incrementTaskCount(event);

			event.putData("inqueuetime",""+starttime);

			if(needsDuplication) {
				event = event.duplicate();
			}
			event.trackOpr("d"); // NO I18N
			long duplicationtime = System.currentTimeMillis();
			String opr = event.getOpr();

			// Feeds the plain per-opr counter; hit(event) below feeds the per-prd stats.
			hit(opr);

			ServerUtil.logExternal(event, "delegate", "event_in"); // NO I18N
			taskEngine.get(event.getTaskEngine()).handle(event);

			long totaltime = System.currentTimeMillis();
			// Logs when either the whole call or the part after duplication reaches timeout: with
			// timeout 50, start 1000, duplication 1010 and end 1060, the total of 60 triggers the
			// log.
			if(timeout != -1 && (totaltime - starttime >= timeout || totaltime - duplicationtime >= timeout)) {
				logger.info("TES --> Timeout in taskmanager totaltime: "+(totaltime-starttime)+" duplicationtime: "+(duplicationtime-starttime));
			}
			hit(event);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "TES_ERR --> TM_DELEGATE_FAILED Unable to delegate task event : "+event.getOpr(), e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_DELEGATE_FAILED.getErrorCode(), 1);
		}
	}

	@Override
	public boolean chain(WmsEvent event) {
		try {
			if(event == null) {
				return false;
			}
			if (isDisabledEvent(event)) {
				return false;
			}
			printTrace(event, "chain");
			event.trackOpr("c");
			incrementTaskCount(event);
			ServerUtil.logExternal(event, "chain", "event_start"); // NO I18N
			return taskEngine.get(event.getTaskEngine()).chain(event);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "TES_ERR --> TM_CHAIN_FAILED Unable to chain task event : "+event.getOpr(), e);
			StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_CHAIN_FAILED.getErrorCode(), 1);
		}

		return false;
	}

	@Override
	public void printTrace(WmsEvent event, String method){
		// When debugging is configured for this opr and rkey, the event is logged and trace is
		// switched on for it, so later stages can follow it.
		if (TraceLogConfManager.isDebugEnabled(event.getOpr(), event.getRKey())) {
			msgtracelogger.info("TaskManager ["+method+"] ["+event.getOpr()+"] ["+event.getRKey()+"]");
			event.enableTrace();
		}
	}

	@Override
	public boolean isAREnabled()
	{
		return isAREnabled;
	}
	@Override
	public void shutdown() {
		wmsQueueScheduler.shutdown();
		if (!isolationQueue.isEmpty()) {
		logger.info("Isolation queue is not empty hence shutting it down for TaskManager: " + tmName);
		isolationExecutor.shutdown();
		}
	}
	@Override
	public void stopAllEngines() {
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
	@Override
	public ConcurrentHashMap<String,AtomicLong> getStats()
	{
		return (taskcounter);
	}
	@Override
	public void resetStats()
	{
		taskcounter.clear();
	}
	/**
	 * Null oprs are ignored; computeIfAbsent on the ConcurrentHashMap creates one counter per opr
	 * even when first hits race.
	 */
	private void hit(String taskName) {
		if(taskName == null)
			return;
		try {
			taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet();
		}catch(Exception exp)
		{
			logger.log(Level.INFO, "TES_ERR --> Error in adding stats. taskName :"+taskName, exp);
		}

	}
	@Override
	public void enablePrdStats()
	{
		prdstatsenabled = true;
		prdtaskcounter= new ConcurrentHashMap<String,Hashtable<String,AtomicLong>>();
	}
	@Override
	public void disablePrdStats()
	{
		prdstatsenabled = false;
		prdtaskcounter= new ConcurrentHashMap<String,Hashtable<String,AtomicLong>>();
	}
	/**
	 * Only the shared scheduler pool is resized; the isolation executor keeps its own size (see
	 * setIsolationThreadsCount).
	 */
	public void setPoolSize(int corePoolSize, int maximumPoolSize){
		wmsQueueScheduler.setPoolSize(corePoolSize, maximumPoolSize);
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maximumPoolSize;
	}

public void setCorePoolSize(int corePoolSize)
{
	wmsQueueScheduler.setCorePoolSize(corePoolSize);
	this.corePoolSize = corePoolSize;
}

public void setMaxPoolSize(int maximumPoolSize)
{
	wmsQueueScheduler.setMaxPoolSize(maximumPoolSize);
	this.maxPoolSize = maximumPoolSize;
}

	@Override
	public ConcurrentHashMap<String,Hashtable<String,AtomicLong>> getPrdStats()
	{
		return (prdtaskcounter);
	}

	@Override
	public String drainQueue(String teName, String queueID, int drainCount, boolean isIsolation){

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
		}

		return "invalid taskenginename";
	}

	@Override
	public String blockAllEngines(){
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is already blocked";
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockEngine();
		}
		isBlocked = true;
		return "blocked TaskManager - "+tmName;
	}

	@Override
	public String blockEngine(String teName)
	{
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is blocked";
		}
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockTask(String teName, String task)
	{
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is blocked";
		}
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String dropTask(String teName, String task, int count)
	{
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is blocked";
		}
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).dropTask(task, count);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String teName, String task, String rkey)
	{
		// The engine method takes rkey before task, the reverse of this method's parameters.
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockRkey(rkey, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String teName, String rkey)
	{
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockRkey(String rkey){
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockRkey(rkey);
		}
		return "Blocked Rkey - "+rkey;
	}

	@Override
	public String blockPrd(String teName, String task, String prd){
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockPrd(prd, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockPrd(String teName, String prd){
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).blockPrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String blockPrd(String prd){
		for (TaskEngine engine : taskEngine.values()) {
			engine.blockPrd(prd);
		}
		return "Blocked Prd - "+prd;
	}

	@Override
	public String unblockAllEngines(){
		if(!isBlocked) {
			return "TaskManager - "+tmName+ " is already unblocked";
		}
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockEngine();
		}
		isBlocked = false;
		return "unblocked TaskManager - "+tmName;
	}

	@Override
	public String unblockEngine(String teName) {
		// Refused while the whole manager is blocked, so a single engine cannot be reopened ahead
		// of unblockAllEngines.
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is blocked";
		}
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockTask(String teName, String task)
	{
		if(isBlocked) {
			return "TaskManager - "+tmName+ " is blocked";
		}
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String teName, String task, String rkey)
	{
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockRkey(rkey, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String teName, String rkey)
	{
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockRkey(String rkey){
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockRkey(rkey);
		}
		return "Blocked Rkey - "+rkey;
	}

	@Override
	public String unblockPrd(String teName, String task, String prd){
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockPrd(prd, task);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockPrd(String teName, String prd){
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).unblockPrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public String unblockPrd(String prd){
		for (TaskEngine engine : taskEngine.values()) {
			engine.unblockPrd(prd);
		}
		return "UnBlocked Prd - "+prd;
	}

	/**
	 * Delegates to the engine's isolatedEngine method and passes its reply through.
	 */
	public String isolateEngine(String teName) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolatedEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	public String isolateTask(String teName, String task) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolateTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	/**
	 * Isolates the prd in every engine, without checking their replies.
	 */
	public String isolatePrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.isolatePrd(prd);
		}
		return "Isolated Prd - "+prd;
	}

	public String isolateRkey(String rkey) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.isolateRkey(rkey);
		}
		return "Isolated Rkey - "+rkey;
	}

	public String isolatePrd(String teName, String prd) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolatePrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	public String isolateRkey(String teName, String rkey) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).isolateRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateEngine(String teName) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateEngine();
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateTask(String teName, String task) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateTask(task);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolatePrd(String prd) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.deIsolatePrd(prd);
		}
		return "DeIsolated Prd - "+prd;
	}

	public String deIsolateRkey(String rkey) {
		for (TaskEngine engine : taskEngine.values()) {
			engine.deIsolateRkey(rkey);
		}
		return "DeIsolated Rkey - "+rkey;
	}

	public String deIsolatePrd(String teName, String prd) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolatePrd(prd);
		} else {
			return "invalid taskenginename";
		}
	}

	public String deIsolateRkey(String teName, String rkey) {
		if(taskEngine.containsKey(teName)) {
			return taskEngine.get(teName).deIsolateRkey(rkey);
		} else {
			return "invalid taskenginename";
		}
	}

	@Override
	public boolean enableIsolation() {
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
		}
		return false;
	 }

	@Override
	 public boolean disableIsolation() {
		if (taskEngine.size() == 0) {
			return false;
	    	}
		for(TaskEngine engine : taskEngine.values()) {
			engine.disableIsolation();
		}
		return true;
	}

	@Override
	 public boolean disableIsolation(String teName) {
		if(taskEngine.containsKey(teName)) {
			taskEngine.get(teName).disableIsolation();
			return true;
		}
		return false;
	}
	/**
	 * Only the maximum changes; the core size stays 0 as set in initialize.
	 */
	public void setIsolationThreadsCount(int count){//No I18N
		isolationExecutor.setMaximumPoolSize(count);
		this.isoPoolSize = count;
	}
	@Override
	public HashMap<String, ConcurrentHashMap<String,Object>> getBlockedStatus(){
		HashMap<String, ConcurrentHashMap<String,Object>> result = new HashMap();
		for (TaskEngine engine : taskEngine.values()) {
			ConcurrentHashMap<String,Object> map = engine.getBlockedStatus();
			if(map.isEmpty()) continue;
			result.put(engine.getName(), map);
		}
		return result;
	}

	public HashMap<String,  HashMap<String, ConcurrentHashMap<String,AtomicLong>>> getIsolationStatus() {
		HashMap<String, HashMap<String, ConcurrentHashMap<String,AtomicLong>>> result = new HashMap();
		for (TaskEngine engine : taskEngine.values()) {
			HashMap<String, ConcurrentHashMap<String,AtomicLong>> map = engine.getIsolationStatus();
			if(map.isEmpty()) continue;
			result.put(engine.getName(), map);
		}
		return result;
	}
	@Override
	public void resetPrdStats()
	{
		prdtaskcounter= new ConcurrentHashMap<String,Hashtable<String,AtomicLong>>();
	}
	/**
	 * Each event is counted twice, under its own prd and under "wms"; when the event has no prd,
	 * addPrdTask returns at once for it, so only "wms" is counted.
	 */
	private void hit(WmsEvent event){
		if(!prdstatsenabled)
			return;
		String taskname = event.getOpr();
		if(taskname == null)
			return;
		String prd = event.getDataAsString("prd");

		addPrdTask(prd,taskname);
		addPrdTask("wms",taskname);
	}
	private void addPrdTask(String prd,String taskname)
	{
		if(prd ==null)
			return;
		// When StatsConf enables engine stats, the counts go to StatsDB with the opr's prefix
		// before the first dot ("mail.send" gives "mail"), and the in-memory table is not touched.
		if(StatsConf.isTaskEngineStatsEnabled())
		{
			StatsDB.addData("tasks",tmName,prd,taskname,taskname.split("\\.")[0],1);
			StatsDB.addData("tesinstats",DC.getServertype(),DC.getCluster(),prd,tmName,taskname.split("\\.")[0],taskname,1);
			return;
		}
			// The outer map creates one table per prd atomically, and the synchronized Hashtable
			// does the same for each opr's counter.
			Hashtable<String,AtomicLong> tcount = prdtaskcounter.computeIfAbsent(prd, k -> new Hashtable<String,AtomicLong>());
			tcount.computeIfAbsent(taskname, k -> new AtomicLong()).incrementAndGet();
	}
	@Override
	public Hashtable<String,Hashtable<String,String>> getBklgQueStats(){
		// Includes only engines whose "size" stat parses as a number above zero, i.e. those with a
		// backlog.
		Hashtable<String,Hashtable<String,String>> details = new Hashtable<String,Hashtable<String,String>>();
		for (TaskEngine engine : taskEngine.values()) {
			if(Integer.parseInt(engine.getStats().get("size"))>0)
			details.put(engine.getName(),engine.getStats() );
			}
		return details;
	}
	@Override
	public Hashtable<String,Hashtable<String,String>> getQueStats(){
		Hashtable<String,Hashtable<String,String>> details = new Hashtable<String,Hashtable<String,String>>();
		for (TaskEngine engine : taskEngine.values()) {
				details.put(engine.getName(),engine.getStats() );
			}
		return details;
	}

	@Override
	public Hashtable<String,ArrayList<Hashtable<String,String>>> getWmsQStats() {
		Hashtable<String,ArrayList<Hashtable<String,String>>> details = new Hashtable<String,ArrayList<Hashtable<String,String>>>();
			for (TaskEngine engine : taskEngine.values()) {
				details.put(engine.getName(),engine.getWmsQStats() );
			}
			ArrayList<Hashtable<String,String>> isoDetails = new ArrayList<Hashtable<String,String>>();
			isoDetails.add(isolationQueue.getWmsQStats());
			details.put("isolation", isoDetails);
		return details;
	}
	@Override
	public void clearQueStats(){
		for (TaskEngine engine : taskEngine.values()) {
			engine.clearStats();
		}
	}
	@Override
	public boolean isDisabledEvent(WmsEvent event){
		if(ignoretasks == null || ignoretasks.size() == 0){
			return false;
		}
		Hashtable disabledprds = null;
		String opr = event.getOpr();
		if(ignoretasks.containsKey(event.getTaskEngine())){
			disabledprds = (Hashtable)ignoretasks.get(event.getTaskEngine());
			if(disabledprds == null || disabledprds.size() == 0){
				return true;
			}
		}else if(ignoretasks.containsKey(opr)){
			disabledprds = (Hashtable)ignoretasks.get(opr);
			if(disabledprds == null || disabledprds.size() == 0){
				return true;
			}
		}
		if(event.getData("prd") != null){
			if(disabledprds != null && disabledprds.containsKey(event.getData("prd"))){
				return true;
			}
		}
		return false;
	}

	@Override
	public void setIgnoreTasks(Hashtable properties){
		this.ignoretasks = properties;
	}

	@Override
	public void initiateDrain() {
		for (TaskEngine engine : taskEngine.values()) {
			engine.setDrain(true);
			engine.restart();
		}
	}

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
			size = size + engine.getQueueSize();
		}
		size = size + isolationQueue.size();
		return size;
	}

	/**
	 * The isolation executor's largest pool size is added under "isolation" and into "maxThreads"
	 * (8 plus 2 gives 10); the peak is reset after being read, while getMaxThreadAllotmentDetails
	 * leaves it alone.
	 */
	public ConcurrentHashMap<String, Long> resetAndGetMaxThreadAllotmentDetails()
	{
		ConcurrentHashMap<String, Long> map=wmsQueueScheduler.resetAndGetMaxThreadAllotmentDetails();
		if(isolationExecutor.getLargestPoolSize()!=0)
		{
			map.put("isolation", (long)isolationExecutor.getLargestPoolSize());
			map.put("maxThreads",map.get("maxThreads")+isolationExecutor.getLargestPoolSize());
		}
		isolationExecutor.resetLargestPoolSize();
		return map;
	}

	public ConcurrentHashMap<String,Long> getMaxThreadAllotmentDetails()
	{
		ConcurrentHashMap<String, Long> map=wmsQueueScheduler.getMaxThreadAllotmentDetails();
		if(isolationExecutor.getLargestPoolSize()!=0)
		{
			map.put("isolation", (long)isolationExecutor.getLargestPoolSize());
			map.put("maxThreads",map.get("maxThreads")+isolationExecutor.getLargestPoolSize());
		}
		return map;
	}

	/**
	 * The check uses the current pool size, but the value added is the active count: with 3
	 * threads of which 1 is busy, "isolation" gets 1 and "currentThreads" rises by 1.
	 */
	public ConcurrentHashMap<String, AtomicLong> getCurrentThreadAllotmentDetails()
	{
		ConcurrentHashMap<String, AtomicLong> map=wmsQueueScheduler.getCurrentThreadAllotmentDetails();
		if(isolationExecutor.getCurrentPoolSize()!=0)
		{
			map.put("isolation", new AtomicLong(isolationExecutor.getActivePoolSize()));
			map.get("currentThreads").addAndGet(isolationExecutor.getActivePoolSize());
		}
		return map;
	}

	@Override
	public int getCurrentThreadCount() {
		// Threads created in the shared scheduler pool plus those in the isolation pool.
		return wmsQueueScheduler.getCurrentThreadCount()+isolationExecutor.getCurrentPoolSize();
	}

	public long getNewThreadStartedCount()
	{
		return (wmsQueueScheduler.getNewThreadStartedCount() + isolationExecutor.getNewThreadStartedCount());
	}

	@Override
	public int getActiveThreadCount()
	{
		return (wmsQueueScheduler.getActiveThreadCount()+isolationExecutor.getActivePoolSize());
	}

	@Override
	public int getPoolSize() {
		// Reports the maximum pool size set by initialize or the setters, not the current thread
		// count.
		return (maxPoolSize);
	}
	@Override
	public Hashtable<String, Object> getShutdownStatus()
	{
		return wmsQueueScheduler.getShutdownStatus();
	}

	/**
	 * The task the isolation executor is built with. It finds the event's engine and calls process
	 * on it; an Error is recorded and rethrown, and the isolationcount metric is added only after
	 * processing returns normally.
	 */
	private class EventHandler implements WmsTask {

		HashMap<String, TaskEngine> taskEngineMap;

		public EventHandler(HashMap<String, TaskEngine> taskEngineMap){
			this.taskEngineMap = taskEngineMap;
		}

		@Override
		public void handle(Object obj) {
			WmsEvent event = (WmsEvent)obj;
			String opr = event.getOpr();
			String engineName = event.getTaskEngine();
			try {
				taskEngineMap.get(engineName).process(event);
			} catch (Error e) {
				StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_ERR.getErrorCode(), 1);
				logger.log(Level.SEVERE, "TES_ERR --> TE_HANDLE_ERR Error while processing in WMSThreadPoolManager in "+tmName+" for event opr "+event.getOpr(), e);
				throw e;
			}
			StatsDB.addData("isolationcount",DC.getServertype(), DC.getCluster(), tmName, engineName, opr, 1);
		}

	}

	@Override
	public String getName() {
		return tmName;
	}

	private void incrementTaskCount(WmsEvent event) {
		// Unlike taskcounter, this is fed by both delegate and chain, and nothing in this class
		// resets it.
		tasksCountMap.computeIfAbsent(event.getOpr(), k -> new AtomicLong()).incrementAndGet();
	}
	@Override
    public LinkedHashMap<String, Object> getStatus() {
        LinkedHashMap<String, Object> taskDetails = new LinkedHashMap();
        long duration = System.currentTimeMillis() - startupTime;
		taskDetails.put("Thread Count", (getCurrentThreadCount() + taskEngine.size() + 1));
        taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration, true));
        ArrayList<String> taskDetailsOrder = new ArrayList(taskDetails.keySet());
        taskDetails.put("_order", taskDetailsOrder);
        return taskDetails;
    }
	 @Override
    public LinkedHashMap<String, Object> getDetailedStatus() {
        LinkedHashMap<String, Object> taskDetails = new LinkedHashMap();
        long duration = System.currentTimeMillis() - startupTime;

        LinkedHashMap<String, Object> taskThreadDetails = new LinkedHashMap();
        taskThreadDetails.put("Max Thread Count", getPoolSize());
        taskThreadDetails.put("Created Thread Count", getCurrentThreadCount());
        // Takes the "currentThreads" value, which includes active isolation threads, out of a map
        // built fresh by this call.
        taskThreadDetails.put("Active Thread Count", getCurrentThreadAllotmentDetails().remove("currentThreads"));
        taskThreadDetails.put("Basic Thread Count", taskEngine.size() + 1);
        ArrayList<String> taskThreadDetailsOrder = new ArrayList(taskThreadDetails.keySet());
        taskThreadDetails.put("_order", taskThreadDetailsOrder);
        taskDetails.put("Thread Details", taskThreadDetails);
        taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration, false));
        taskDetails.put("Task Details", tasksCountMap);
        ArrayList<String> taskDetailsOrder = new ArrayList(taskDetails.keySet());
        taskDetails.put("_order", taskDetailsOrder);
        return taskDetails;
    }
}
