/*
 * Keeps one TaskManager per name listed in conf/taskmanager/taskmanager.conf, and routes events
 * and admin commands to them. initialise reads each entry's value as "timeLimit,queueLimit" and
 * stores an initialized TaskManager in the static map. execute and chain send an event to the
 * manager named by its "tmname" header, or to the taskengine TaskManager when that header is
 * empty. The other static methods fan a command or stats query out to one named manager or to all
 * of them. The map is filled only by initialise, so a lookup before it finds no managers.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskExecutorService {
	private static Logger logger = Logger.getLogger(TaskExecutorService.class.getName());
	private static String tmConfDir = ServerUtil.serverHome+File.separator+"conf"+File.separator + "taskmanager"+File.separator;
	/**
	 * Keyed by manager name; a plain HashMap written only during initialise.
	 */
	private static HashMap<String, TaskManager> taskManager = new HashMap<String, TaskManager>();
	/**
	 * Set by enablePrdStats() and never cleared in this class.
	 */
	public static boolean prdstatsenabled = false;


	public static boolean initialise() {
		// Initialising Task Manager
		try {
			Properties tconf = ServerUtil.getProperties(tmConfDir + "taskmanager.conf");
			String value, tmName;
			for (Object key : tconf.stringPropertyNames()){
				tmName = (String) key;
				value = (String) tconf.getProperty(tmName);
				String timeLimit;
				long timelimit = -1l;
				// An empty or non-numeric first field leaves timelimit at -1. "3000,100" gives
				// 3000 and 100, ",20" gives -1 and 20, and "3000" has no second field, so the
				// catch below sets the queue limit to 50.
				timeLimit = value.split(",")[0];
				if(!CommonUtil.isEmpty(timeLimit)){
					try{
						timelimit = Long.parseLong(timeLimit);
					}
					catch(Exception e){
						timelimit = -1L;
					}
				}
				String queueLimit;
				int maxQueueLimit;
				try{
					queueLimit = value.split(",")[1];
					maxQueueLimit = Integer.parseInt(queueLimit);
				}
				catch (Exception e) {
					maxQueueLimit = 50;
				}
				// A manager whose initialize throws is logged and left out of the map, and
				// initialise still returns true.
				try
				{
					TaskManager tm = new TaskManager();
					tm.initialize(tmName,timelimit,maxQueueLimit);
					taskManager.put(tmName, tm);
				}
				catch(Exception exp) {
					logger.info("Unable to load task " + tmName);
				}
			}
			return true;
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "NS--> Error while initialising TaskExecutorService. ", e);
			return false;
		}
	}
	public static void execute(WmsEvent event) {
		if(!CommonUtil.isEmpty(event.getHeader("tmname"))){
			// A tmname with no registered manager makes get return null, and the call then throws
			// NullPointerException to the caller.
			taskManager.get(event.getHeader("tmname")).delegate(event);
		}
		else {
			com.adventnet.wms.servercommon.taskengine.TaskManager.delegate(event);
		}

	}

	/**
	 * An instance method, unlike the rest, but it reads only the static map and routes exactly as
	 * execute does.
	 */
	public boolean chain(WmsEvent event) {
		if(!CommonUtil.isEmpty(event.getHeader("tmname"))){
			return taskManager.get(event.getHeader("tmname")).chain(event);
		}else {
			return com.adventnet.wms.servercommon.taskengine.TaskManager.chain(event);
		}
	}

	public static TaskManager get(String taskManagerName) {
		return taskManager.get(taskManagerName);
	}

	/**
	 * Builds a new list on each call, in the map's unspecified iteration order.
	 */
	public static List<TaskManager> getAll(){
		List<TaskManager> taskManagersList = new ArrayList<>();
		for(String taskManagerName : taskManager.keySet()){
			taskManagersList.add(taskManager.get(taskManagerName));
		}
		return taskManagersList;
	}


	public static Hashtable<String, Hashtable<String, ArrayList<Hashtable<String,String>>>> getWmsQStats(){
		Hashtable<String, Hashtable<String, ArrayList<Hashtable<String,String>>>> wmsQStats = new Hashtable<String, Hashtable<String, ArrayList<Hashtable<String,String>>>>();
		for(String tmName : taskManager.keySet()) {
			wmsQStats.put(tmName, taskManager.get(tmName).getWmsQStats());
		}
		return wmsQStats;
	}
	public static void shutDown() {
		for(String tmName : taskManager.keySet()) {
			taskManager.get(tmName).shutdown();
		}
	}

	/**
	 * The named variants below ignore an unknown manager name instead of failing.
	 */
	public static void shutDown(String taskManagerName){
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).shutdown();
		}
	}

	public static void restart(){
		for(String tmName : taskManager.keySet()) {
			taskManager.get(tmName).restart();
		}
	}
	public static void restart(String taskManagerName){
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).restart();
		}
	}
	public static void initiateDrain() {
		for(String tmName : taskManager.keySet()) {
			taskManager.get(tmName).initiateDrain();
		}
	}

	public static void initiateDrain(String taskManagerName){
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).initiateDrain();
		}
	}

	public static void stopDrain() {
		for(String tmName : taskManager.keySet()) {
			taskManager.get(tmName).stopDrain();
		}
	}

	public static void stopDrain(String taskManagerName){
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).stopDrain();
		}
	}

	public static void stopEngine(String taskManagerName, String taskEngine) {
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).stopEngine(taskEngine);
		}
	}

	public static void stopAllEngines(String taskManagerName) {
		if(taskManager.containsKey(taskManagerName)) {
			taskManager.get(taskManagerName).stopAllEngines();
		}
	}

	public static void stopAllTaskManagers(){
		for(String tmName : taskManager.keySet()) {
			taskManager.get(tmName).stopAllEngines();
		}
	}

	public static void enablePrdStats() {
		prdstatsenabled  = true;
	}

	/**
	 * Unlike the other named variants this has no containsKey check, so an unknown tmName throws
	 * NullPointerException.
	 */
	public static void enablePrdStats(String tmName,boolean status) {
		if(status) {
			taskManager.get(tmName).enablePrdStats();
		}
		else {
			taskManager.get(tmName).disablePrdStats();
		}
	}

	/**
	 * Each manager resets its own maximum while reporting it, so two calls in a row may return
	 * different figures.
	 */
	public static HashMap<String,  ConcurrentHashMap<String,Long>> resetAndGetMaxThreadAllotmentDetails() {
		HashMap<String,  ConcurrentHashMap<String,Long>> maxThreadAllotmentDetails = new HashMap<String,  ConcurrentHashMap<String,Long>>();
		for(String tmName:  taskManager.keySet())
			maxThreadAllotmentDetails.put(tmName, taskManager.get(tmName).resetAndGetMaxThreadAllotmentDetails());
		return maxThreadAllotmentDetails;
	}

	public static HashMap<String, ConcurrentHashMap<String,Long>> getMaxThreadAllotmentDetails() {
		HashMap<String,  ConcurrentHashMap<String,Long>> maxThreadAllotmentDetails = new HashMap<String,  ConcurrentHashMap<String,Long>>();
		for(String tmName:  taskManager.keySet())
			maxThreadAllotmentDetails.put(tmName, taskManager.get(tmName).getMaxThreadAllotmentDetails());
		return maxThreadAllotmentDetails;
	}

	public static HashMap<String, ConcurrentHashMap<String,AtomicLong>> getCurrentThreadAllotmentDetails() {
		HashMap<String,  ConcurrentHashMap<String,AtomicLong>> currentThreadAllotmentDetails = new HashMap<String, ConcurrentHashMap<String,AtomicLong>>();
		for(String tmName:  taskManager.keySet())
			currentThreadAllotmentDetails.put(tmName, taskManager.get(tmName).getCurrentThreadAllotmentDetails());
		return currentThreadAllotmentDetails;
	}

	public static HashMap<String,Integer> getCurrentThreadCount() {
		HashMap<String,Integer> currentThreadDetails = new HashMap<String,Integer>();
		for(String tmName:  taskManager.keySet())
			currentThreadDetails.put(tmName, taskManager.get(tmName).getCurrentThreadCount());
		return currentThreadDetails;
	}

	public static HashMap<String,Integer> getPoolSizeMap() {
		HashMap<String,Integer> poolSizeMap = new HashMap<String,Integer>();
		for(String tmName:  taskManager.keySet())
			poolSizeMap.put(tmName, taskManager.get(tmName).getPoolSize());
		return poolSizeMap;
	}

}
