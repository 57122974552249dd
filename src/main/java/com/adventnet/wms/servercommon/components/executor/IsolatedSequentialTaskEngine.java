/*
 * Routes events of isolated seqids into disk-backed queues and runs them one at a time, so each
 * seqid's events keep their arrival order. A seqid is hashed to one of isolationThreads queues,
 * and each queue is served by its own TaskDispatcher thread that runs the matching WmsTask.
 * start() must run first: it blocks until the VersionControler thread has built the current queue
 * map and the memory-mapped counter file, then reloads the saved isolated seqids. isolationMap
 * holds a pending-event count per seqid, shared by the adders and the dispatchers, and a count
 * reaching zero deisolates the seqid. Isolation changes go as "seqid=value" lines to
 * isolationQueue, which the IsolationManager thread appends to a properties file and then
 * compacts.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.logging.util.ZohoLogsUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.WmsTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides Sequential processing capability for isolated seqids.
 * Events are processed in FIFO manner.
 * Events having seqids are hashed and sent to a queue,
 * one queue may hold multiple isolated seqids.
 * Once the seqid is isolated, further events of the same seqid
 * will be put in that isolated queue.
 */
public class IsolatedSequentialTaskEngine {

	/**
	 * Logger to capture Log of this class.
	 */
	private static Logger logger = Logger.getLogger(IsolatedSequentialTaskEngine.class.getName());
	/**
	 * module name of this TaskEngine.
	 */
	private String teName;
	/**
	 * TaskManager name of this TaskEngine.
	 */
	private String tmName;
	/**
	 * Version of this TaskEngine, used in the thread names.
	 */
	private String tesVersion = "";
	/**
	 * path of the directory which holds the data
	 */
	private String dataHome;
	/**
	 * AR flag passed to the BufferedQueues.
	 */
	private boolean isAREnabled;
	/**
	 * Size of the InMemory Buffer of the SequentialTaskQueue.
	 */
	private final int inMemBufSize;
	/**
	 * Number of isolation queues and the Threads which handle them.
	 */
	private int isolationThreads = 0;
	/**
	 * Maximum number of isolated seqids allowed by add().
	 */
	private int maxIsolationLimit;
	/**
	 * Holds the Sequential Queues of every version.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<Integer, SequentialTaskQueue>> queuesMap = new ConcurrentHashMap <String, ConcurrentHashMap<Integer, SequentialTaskQueue>> ();
	/**
	 * The latest queues map.
	 */
	private ConcurrentHashMap<Integer, SequentialTaskQueue> currentQueueMap = new ConcurrentHashMap<Integer, SequentialTaskQueue> ();
	/**
	 * Holds the Threads which handle the Sequential Events.
	 */
	private Hashtable<Integer, TaskDispatcher> threadsMap = new Hashtable<Integer, TaskDispatcher> ();
	/**
	 * Lock Object for threadsMap.
	 */
	private ReentrantLock threadsMapLock = new ReentrantLock();

	/**
	 * Together with versionCondition, this lets start() wait until VersionControler has set
	 * currentQueueMap and mappedBB. VersionControler signals under this lock on every path that
	 * builds the current queues, including its exception path.
	 */
	private ReentrantLock versionLock = new ReentrantLock();
	
	private Condition versionCondition = versionLock.newCondition();
	/**
	 * Flag which denotes the Engine state of shutdown.
	 */
	private boolean stopEngine;
	/**
	 * Isolated SeqId property File Dir which saves the isolated seqids.
	 */
	private String isoPropDir;
	/**
	 * Worker thread which manages the isolation stuffs.
	 */
	private IsolationManager isolationManager;
	/**
	 * Map Which contains the isolated seq ids.
	 * Key is the seqid, Value is its count.
	 */
	private ConcurrentHashMap<String, AtomicLong> isolationMap = new ConcurrentHashMap<String, AtomicLong> ();
	
	/**
	 * Seqids isolated by isolate(). Each holds one extra count in isolationMap, so the seqid stays
	 * isolated after its queued events are processed, until deisolate() takes that count back.
	 * Only the keys of this map are read here.
	 */
	private ConcurrentHashMap<String, AtomicLong> manualIsolationMap = new ConcurrentHashMap<String, AtomicLong> ();
	
	/**
	 * Pending persistence lines of the form "seqid=value\r\n". The value is a queue index for
	 * automatic isolation, "-2" for manual isolation and "-1" for deisolation. IsolationManager
	 * drains this queue into tempIsoSeqIdFile.properties.
	 */
	private LinkedBlockingQueue<String> isolationQueue = new LinkedBlockingQueue<String> ();
	/**
	 * Denotes the Number of Active Threads.
	 */
	private AtomicInteger activeThreadCount = new AtomicInteger();
	/**
	 * Denotes the Number of total threads.
	 */
	private AtomicInteger threadCount = new AtomicInteger();
	/**
	 * Denotes the Number of threads started since the last read.
	 */
	private AtomicLong newThreadsStarted = new AtomicLong(0);
	/**
	 * Holds the Maximum Number of Active Threads in recent Interval.
	 */
	private Integer maxThreadCount = 0;
	/**
	 * Holds the Maximum Number of Isolated Seqids in recent Interval.
	 */
	private Integer maxIsolatedSeqIDCount = 0;
	/**
	 * Flag denoting that whether drain operation is initiated.
	 */
	private boolean drain;
	/**
	 * Holds the tasks of the TaskManager.
	 * Key is the task name, value is the event task.
	 */
	private HashMap<String, WmsTask> taskMap;
	/** Deferred Task Map containing deferred tasks */
	private HashMap<String,String> deferredMap;
	
	/**
	 * Receives shutdownCompleted() once IsolationManager has flushed its entries and no dispatcher
	 * is handling an event.
	 */
	private SequentialTaskManager manager;
	
	/**
	 * Memory-mapped file of isolationThreads*2 longs holding persistent in and out counters per
	 * queue. For example, with 4 threads the file is 64 bytes. It is set by VersionControler and
	 * must exist before any increment or reset call.
	 */
	private MappedByteBuffer mappedBB;
	
	/**
	 * Byte offset of each queue's in counter in mappedBB, i*16. For example, queue 3 is at offset
	 * 48.
	 */
	private Map<Integer, Integer> inQueuePosition = new HashMap<Integer, Integer>();
	
	/**
	 * Byte offset of each queue's out counter in mappedBB, 8 bytes after its in counter. For
	 * example, queue 3 is at offset 56.
	 */
	private Map<Integer, Integer> outQueuePosition = new HashMap<Integer, Integer>();
	
	/**
	 * Per-queue count of in minus out, read from the counter file at startup and floored at 0. A
	 * TaskDispatcher built with isOldDataAvailable uses it as the number of events to process
	 * before it starts decrementing seqid counts.
	 */
	private Map<Integer, Long> initialCountInQueue = new HashMap<Integer, Long>();
	
	/**
	 * Holds the Blocked operations of the TaskEngine.
	 * Key is the operation, value is the number of blocked events.
	 */
	private ConcurrentHashMap<String, AtomicLong> blockedTaskMap;
	/**
	 * Operation to rkey to dropped-event counter, checked and incremented by isBlocked.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedRKeyMap; 
	/**
	 * Operation to "prd" header value to dropped-event counter, checked and incremented by
	 * isBlocked.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedPrdMap;

	/**
	 * Number of bytes used to represent a long.
	 */
	private static final int LONG_BYTES = 8;
	
	/**
	 * Only stores the settings and the references to the caller's blocked and deferred maps, so
	 * later changes the caller makes to those maps are seen by isBlocked and addIfIsolated. No
	 * thread, file or queue exists until start().
	 */
	IsolatedSequentialTaskEngine (String dataHome, String tmName, String teName, String tesVersion, int inMemBufSize, boolean isAREnabled, int isolationThreads, int maxIsolationLimit, HashMap<String,WmsTask> taskMap, 
			SequentialTaskManager manager,ConcurrentHashMap<String,AtomicLong> blockedTaskMap, 
			ConcurrentHashMap<String,ConcurrentHashMap<String,AtomicLong>> blockedRKeyMap, 
			ConcurrentHashMap<String,ConcurrentHashMap<String,AtomicLong>> blockedPrdMap, 
			HashMap<String, String> deferredMap) {
		
		this.teName = teName;
		this.tmName = tmName;
		this.tesVersion = tesVersion;
		this.isolationThreads = isolationThreads;
		this.taskMap = taskMap;
		this.inMemBufSize = inMemBufSize;
		this.isAREnabled = isAREnabled;
		this.maxIsolationLimit = maxIsolationLimit;
		this.manager = manager;
		this.deferredMap = deferredMap;
		this.blockedTaskMap=blockedTaskMap;
		this.blockedRKeyMap=blockedRKeyMap;
		this.blockedPrdMap=blockedPrdMap;
		this.dataHome = dataHome;
	}
	
	/**
	 * Instantiate Queues and Threads , and Read the isolated seqids 
	 * from file to memory.
	 */
	protected void start() {

		// When the task manager name has a dash, only its second part names the directory. For
		// example, "pre-core" gives "core" and "a-b-c" gives "b".
		String[] bundle = tmName.split("-");
		String tmname = tmName;

		if(bundle.length > 1) {

			tmname = bundle[1];
		}

		// The path ends with a separator, so the file names below are appended directly.
		isoPropDir = dataHome + File.separator+"tes"+File.separator+tmname+File.separator+teName+File.separator;
		new File(isoPropDir).mkdirs();
		File isolatedseqidsFile = new File (isoPropDir+"isolatedSeqidFile.properties");
		File tempIsoSeqIdFile = new File (isoPropDir+"tempIsoSeqIdFile.properties");
		try{
			// The lock is taken before VersionControler starts, so its signal cannot come before
			// the await. await() releases the lock, and the controller can only signal once it
			// holds that lock.
			versionLock.lock();
			VersionControler versionController = new VersionControler(this);
			versionController.start();
			try{
				// An interrupt ends the wait early, and startup then continues with whatever queue
				// map exists.
				versionCondition.await();
			}
			catch(InterruptedException e){
				logger.fine("InterruptedException");
			}
		}finally{
			versionLock.unlock();
		}
		try {
			// The main file is used only if it loaded and is newer than the temp file, which
			// IsolationManager appends to first. Otherwise the temp file is read.
			// File.lastModified() returns 0 for a missing file.
			Boolean isPropertiesAvailable = false;
			Properties isoDetails = ServerUtil.getProperties(isoPropDir+"isolatedSeqidFile.properties");
			
			if(isoDetails != null && (isolatedseqidsFile.lastModified() > tempIsoSeqIdFile.lastModified())) {	
			
				isPropertiesAvailable = true;
			}
			if(!isPropertiesAvailable){

				isoDetails	= ServerUtil.getProperties(isoPropDir+"tempIsoSeqIdFile.properties");
			}
			if(isoDetails != null){

				Enumeration<?> e = isoDetails.propertyNames();
				while (e.hasMoreElements()) {

					String seqID=(String)e.nextElement();

					// A "-1" entry is a deisolation and is removed from the loaded set. A "-2"
					// entry restores a manual isolation with its count of 1 in isolationMap,
					// without registering it on a queue. Any other value restores an automatic
					// isolation with count 0 and registers it on its hashed queue.
					if(!isoDetails.get(seqID).equals("-1")){

						if(isoDetails.get(seqID).equals("-2")) {
						
							isolationMap.put(seqID, new AtomicLong(1));
							manualIsolationMap.put(seqID,new AtomicLong());
						}
						else {
						
							isolationMap.put(seqID, new AtomicLong());
							// hashCode() % n lies between -(n-1) and n-1, and abs maps it to a
							// queue index from 0 to n-1. For example, -7 % 4 is -3, which gives
							// queue 3. add(), addIfIsolated() and deisolate() use the same
							// formula, so a seqid always maps to the same queue.
							int code = Math.abs(seqID.hashCode()%isolationThreads);
							SequentialTaskQueue queue = currentQueueMap.get(code);
							queue.isolate(seqID);
						}
					}
					else {

						isoDetails.remove(seqID);
					}
				}

				// Both files are rewritten with the compacted set so they agree. Writing the temp
				// file first keeps the main file from being newer than it at the next start.
				try {
					storeProperties(isoDetails, isoPropDir+"tempIsoSeqIdFile.properties");
					storeProperties(isoDetails, isoPropDir+"isolatedSeqidFile.properties");
				} catch (FileNotFoundException e1) {
					
					logger.log(Level.SEVERE,"VS_ERR --> FileNotFoundException",e1);
				}
				catch (IOException e1) {
					
					logger.log(Level.SEVERE,"VS_ERR --> IOException",e1);
				} 
			}
		} catch(Exception e){
			
			logger.log(Level.SEVERE,"VS_ERR --> Exception while getting isolated seqids",e);
		}
		logger.info("NSINFO--> taskmanager - "+tmName+" taskengine - " +teName + " initialCountInQueue "+initialCountInQueue+" for taskmanager - "+tmName+" taskengine - "+teName);
		// The manager shares this engine's isolationQueue instance, so lines added by any method
		// reach it.
		isolationManager = new IsolationManager (isolationQueue);
		isolationManager.start();
		stopEngine = false;
		logger.info("VS --> Sequential TaskEngine started tmname - "+ tmName + " tename - " + teName + " bufSize - " 
				+ inMemBufSize + " workerThreads - " + isolationThreads+ " maxIsolationLimit - "+maxIsolationLimit + " isAREnabled - " + isAREnabled + " deferredMap = "+deferredMap);
		logger.info("VS --> Sequential TaskEngine started tmname - "+ tmName + " tename - " + teName + " bufSize - " 
				+ inMemBufSize + " workerThreads - " + isolationThreads+ " maxIsolationLimit - "+maxIsolationLimit + " isAREnabled - " + isAREnabled);
	}

	/**
	 * Adds the event to the isolation queue , if the seqid is already 
	 * isolated.
	 * @param WmsEvent event.
	 * @param String seqID.
	 * @return boolean if the seqid is isolated then returns true else false.
	 */
	protected boolean addIfIsolated(WmsEvent event, String seqID) {

		boolean isIsolated = false;

		// A seqid that is not isolated returns false at once, without locking, and the caller
		// keeps the event.
		AtomicLong count =  isolationMap.get(seqID);
		if(count != null) { 

			int code = Math.abs(seqID.hashCode()%isolationThreads);
			// The check is repeated under the counter's monitor, which the dispatcher also holds
			// when it removes a seqid whose count reached zero. If the seqid was removed in
			// between, nothing is queued and false is returned.
			synchronized(count) {
			    if(isolationMap.containsKey(seqID)) {
				isIsolated = true;
				String opr = event.getOpr();
				String deferredName = deferredMap.get(opr);

				// An operation listed in deferredMap, on an event not already marked as deferred,
				// is tagged with its seqid in "desgroupid" and handed to DeferredExecutorService
				// instead of the queue. If that hand-off throws, the event falls through and is
				// queued normally.
				if(deferredName != null && !Boolean.parseBoolean(event.getHeader("isdeferredevent"))) {

					try {

						event.putHeader("desgroupid",seqID);
						DeferredExecutorService.add(deferredName ,event,false);
						return true;
					}
					catch(Exception e) {

						StringBuilder buffer = new StringBuilder();
						buffer.append("VS--> Exception in Adding to DES opr = ");
						buffer.append(opr);
						buffer.append(" deferredName = ");
						buffer.append(deferredName);
						
						logger.log(Level.SEVERE,buffer.toString(), e);
					}
				}
				// Each queued event adds one to the seqid's count. The dispatcher decrements it
				// after processing, and a count of zero deisolates the seqid.
				count.incrementAndGet();
				currentQueueMap.get(code).add(event);
			      }
			  }
			  // Ensures a dispatcher serves this queue. The check is repeated under threadsMapLock
			  // because an idle dispatcher removes its own entry under the same lock. Since the
			  // event is queued before the lock is taken, either that dispatcher sees the event
			  // and keeps running, or this code finds its entry gone and starts a new one.
			  if(!threadsMap.containsKey(code)){
				  try{
					  threadsMapLock.lock();
					  if(!threadsMap.containsKey(code)){
						  TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,currentQueueMap.get(code),code,false,true);
						  taskDispatcher.start();
						  threadsMap.put(code, taskDispatcher);
					  }
				  }finally{
					  threadsMapLock.unlock();
				  }
			  }
		}
		return isIsolated;
	}

	/**
	 * Isolates the seqid and adds the event to its isolation queue,
	 * if the isolation limit is not exceeded.
	 * @param WmsEvent event.
	 * @param String seqID.
	 * @return boolean true if the seqid is isolated, else false.
	 */
	protected boolean add(WmsEvent event, String seqID) {

		boolean status = false;
		// Returns false without isolating once isolationMap holds more seqids than
		// maxIsolationLimit, and the caller then keeps the event.
		if(isolationMap.size() <= maxIsolationLimit) {

			// The count starts at 1 for the event queued just below.
			isolationMap.put(seqID, new AtomicLong(1));
			int code = Math.abs(seqID.hashCode()%isolationThreads);
			SequentialTaskQueue queue = currentQueueMap.get(code);
			// The event is queued before the seqid is registered on the queue.
			queue.add(event);
			queue.isolate(seqID);
			// Records the seqid with its queue index, so start() can register it on the same queue
			// after a restart.
			isolationQueue.add(seqID+"="+code+"\r\n");
			logger.info("VS --> seqid = "+seqID+" is isolated in taskmanager - "+tmName+ " taskengine - "+teName);
	            // Reports the new isolation to TaskExecutorService before the dispatcher is
	            // ensured.
	            TaskExecutorService.handleIsolation(tmName,teName,seqID);
			try{
				threadsMapLock.lock();
				if(!threadsMap.containsKey(code)){
					TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,currentQueueMap.get(code),code,false,true);
					taskDispatcher.start();
					threadsMap.put(code, taskDispatcher);
				}
			}finally{
				threadsMapLock.unlock();
			}
			status = true;
			// This is a high-water mark that getMaxIsolatedSeqIDs() reads and resets.
			if(isolationMap.size() > maxIsolatedSeqIDCount) {

				maxIsolatedSeqIDCount = isolationMap.size();
			}
		}
		return status;
	}
	
	/**
	 * Manually isolates a seqid by adding one count to isolationMap, so the seqid stays isolated
	 * after its queued events drain. The isolation is persisted as "-2". No queue or dispatcher is
	 * touched; later events reach the queue through addIfIsolated(). It returns true even when the
	 * seqid is already manually isolated, in which case nothing changes.
	 */
	public boolean isolate(String seqID) {
		
		if(!manualIsolationMap.containsKey(seqID)) {
		
			// For an already isolated seqid the count is raised under its monitor. If the
			// dispatcher removed it between the get and the lock, a new count of 1 is put instead.
			AtomicLong count=  isolationMap.get(seqID);
			if(count != null) {
				synchronized(count) {
					if(isolationMap.containsKey(seqID)) {
						count.incrementAndGet();
					}
					else {
						isolationMap.put(seqID, new AtomicLong(1));
					}
				}
			}
			else {
				isolationMap.put(seqID, new AtomicLong(1));
			}
			isolationQueue.add(seqID+"="+"-2"+"\r\n");
			manualIsolationMap.put(seqID,new AtomicLong());
			logger.info("VS --> seqid = "+seqID+" is isolated manually in taskmanager - "+tmName+ " taskengine - "+teName);
		}
		return true;
	}
	
	/**
	 * Removes the count that isolate() added. When the count then reaches zero, the seqid is fully
	 * deisolated: it is removed from isolationMap and from its queue, persisted as "-1", and
	 * reported to TaskExecutorService. If events are still pending, the dispatcher deisolates the
	 * seqid after the last one. The method returns false for a seqid that was not manually
	 * isolated.
	 */
	public boolean deisolate(String seqID) {
		
		if(manualIsolationMap.containsKey(seqID)) {

			AtomicLong count=  isolationMap.get(seqID);
			if(count != null) {
				synchronized(count) {
					logger.info("VS --> seqid = "+seqID+" is deisolated manually in taskmanager - "+tmName+ " taskengine - "+teName);
					if(count.decrementAndGet() == 0) {
						isolationMap.remove(seqID);
						currentQueueMap.get(Math.abs(seqID.hashCode()%isolationThreads)).deisolate(seqID);
						isolationQueue.add(seqID+"="+"-1"+"\r\n");
						logger.info("VS --> seqid = "+seqID+" is deisolated in taskmanager - "+tmName+ " taskengine - "+teName);
						TaskExecutorService.handleDeisolation(tmName,teName,seqID);
					}
				}
			} 
			// The manual mark is dropped whether or not the seqid stays automatically isolated.
			manualIsolationMap.remove(seqID);
			return true;
		}
		return false;
	}

	/**
	 * Method to return the isolated Sequence Ids.
	 * @return map with the keys "auto" and "manual" which holds the isolated Sequence Ids
	 * along with their counts.
	 */
	public HashMap<String, ConcurrentHashMap<String,AtomicLong>> getIsolatedSeqIDs() {

		// The engine's own maps are returned, so callers see later changes and the caller's
		// changes reach the engine.
		HashMap<String, ConcurrentHashMap<String,AtomicLong>> map = new HashMap<String, ConcurrentHashMap<String,AtomicLong>> ();
		map.put("auto",isolationMap);
		map.put("manual",manualIsolationMap);
		return map;
	}

	/**
	 * queueID is the queue index as text, or "all" for every queue. drainCount -1 drops everything,
	 * a value below -1 is rejected, and otherwise that many events are dropped.
	 */
	public String drainQueue(String queueID, int drainCount) {

		// "all" drains every current queue by recursion and joins the results with spaces.
		if("all".equals(queueID)) {
			String result = "";
			for(Integer queue : currentQueueMap.keySet()) {
				result += drainQueue(String.valueOf(queue), drainCount) + " ";
			}
			return result.trim();
		}
		int queueid;

		try {

			queueid = Integer.parseInt(queueID);
		} catch (NumberFormatException e) {
			return "invalid queue id";
		}
		// An index with no current queue gives the same reply as an unparsable one.
		if(currentQueueMap.containsKey(queueid)) {

			SequentialTaskQueue queue = currentQueueMap.get(queueid);
			int previousSize = queue.size();
			logger.info("VS --> drain initiated taskmanager - "+tmName+ " taskengine - "+teName+ " queueID - "+queueID+" drainCount - "+drainCount + " queue size - "+previousSize);
			String result = queue.drop(drainCount);
			logger.info("VS --> drain completed taskmanager - "+tmName+ " taskengine - "+teName+ " queueID - "+queueID+" drainCount - "+drainCount+ " queue size - "+queue.size());
			// The number recorded is the size before minus the size after. For example, a queue of
			// 50 that drops 20 leaves 30 and records 20.
			StatsDB.addDataInstant(System.currentTimeMillis(), "drainstats",DC.getServertype(), DC.getCluster(), tmName, teName, queueID, (previousSize - queue.size()));
			return result;
		}

		return "invalid queue id";
	}

	/**
	 * Shuts down the threads.
	 */
	public void shutdown() {

		// Each dispatcher gets its loop flag cleared and is interrupted to end any wait for an
		// event. The flag also makes VersionControler leave its draining loop.
		stopEngine = true;
		try{
			threadsMapLock.lock();
			for(Integer count : threadsMap.keySet()) {

				threadsMap.get(count).shutdown();
				threadsMap.get(count).interrupt();
			}
		}
		finally{
			threadsMapLock.unlock();
		}
	}
	
	/**
	 * Ends IsolationManager's loop. It then writes out the pending entries, waits for active
	 * handlers to finish and calls manager.shutdownCompleted().
	 */
	public void shutdownIsolationManager() {
		
		isolationManager.shutdown();
		isolationManager.interrupt();
	}

	/**
	 * Reopens only the current version's queues. Dispatchers are started again later by add() or
	 * addIfIsolated().
	 */
	public void restart() {

		stopEngine = false;
		for(SequentialTaskQueue que : currentQueueMap.values()) {

			if(que != null) {

				que.open();
			}
		}
	}

	/**
	 * Closes the sequential queues.
	 */
	protected void stop() {
		
		// Closes the queues of every version, old and current. IsolationManager is interrupted,
		// but its loop flag is not cleared here.
		stopEngine = true;
		for (Map.Entry<String, ConcurrentHashMap <Integer, SequentialTaskQueue>> entry : queuesMap.entrySet()){
			ConcurrentHashMap <Integer, SequentialTaskQueue> versionQueueMap = entry.getValue();
			for (Map.Entry<Integer, SequentialTaskQueue> versionMapEntry : versionQueueMap.entrySet()) {
				versionMapEntry.getValue().close();
			}
		}
		isolationManager.interrupt();
	}
	/**
	 * Returns the current queue size of SequentialTaskQueues.
	 * @return queue size as integer.
	 */
	public int getQueueSize() {

		int size = 0;

		for(SequentialTaskQueue que : currentQueueMap.values()) {

			size += que.size();
		}
		return size;
	}
	/**
	 * Returns the ThreadCount.
	 */
	public int getCurrentThreadCount() {

		return threadCount.get();
	}

	/**
	 * Returns the number of threads currently handling an event.
	 * @return ActiveThreadCount 
	 */
	public int getActiveThreadCount() {

		return activeThreadCount.get();
	}

	/**
	 * returns the maximum number of active threads in recent interval.
	 * @return maxThreadCount
	 */
	public int getMaxThreadCount(boolean reset) {

		// The value is read before any reset, so the caller gets the peak of the interval just
		// ended. When reset is true, the next interval starts from 0.
		int count = maxThreadCount;

		if(reset) {

			synchronized (maxThreadCount) {

				maxThreadCount = 0;
			}
		}
		return count;
	}

	/**
	 * returns the maximum number of isolated seqids in recent interval.
	 * @return maxIsolatedSeqIDCount
	 */
	public int getMaxIsolatedSeqIDs() {

		// The mark is reset to the current map size rather than 0, so the next interval starts
		// from the live count. For example, with a peak of 40 and 25 seqids now isolated, it
		// returns 40 and the next interval starts at 25.
		int count = maxIsolatedSeqIDCount; 

		synchronized (maxIsolatedSeqIDCount) {

			maxIsolatedSeqIDCount = isolationMap.size();
		}
		return count;
	}

	/**
	 * Sets the drain flag, so that servicing threads drain the tasks.
	 * @param isdrain
	 */
	public void setDrain(boolean isdrain) {

		// Dispatchers read this flag for each event; while it is true, events go to handleDrain
		// instead of handle.
		drain = isdrain;
	}

	/**
	 * Only non-empty current queues are reported, keyed by queue name.
	 */
	public Hashtable<String,Hashtable<String,String>> getIsolationQueueStats() {

		Hashtable<String, Hashtable<String,String>> returnhash = new Hashtable<String, Hashtable<String,String>>();

		for(SequentialTaskQueue que : currentQueueMap.values()) {

			if(!que.isEmpty()) {

				returnhash.put(que.getname(), que.getStats());
			}
		}
		return returnhash;
	}

	/**
	 * Sums the in, out and size stats of the current queues. overflow is true when the total size
	 * exceeds active threads times inMemBufSize. For example, 2 active threads with a buffer of
	 * 1000 and a size of 2500 gives true. "waitingthreads" is reported as 0, and "totalthreads"
	 * holds the active count.
	 */
	public Hashtable<String,String> getStats() {

		int in = 0;
		int out = 0;
		int size = 0;
		int waiting = 0;

		for(SequentialTaskQueue que : currentQueueMap.values()) {

			if(que != null) {

				Hashtable<String,String> stats = que.getStats();
				in += Integer.parseInt(stats.get("in"));
				out += Integer.parseInt(stats.get("out"));
				size += Integer.parseInt(stats.get("size"));
								
			}
		}
		boolean overflow = (size > ((activeThreadCount.get())*inMemBufSize));
		Hashtable<String,String> returnhash = new Hashtable<String, String>();
		returnhash.put("in", ""+in);
		returnhash.put("out", ""+out);
		returnhash.put("size", ""+size);
		returnhash.put("overflow", ""+overflow);
		returnhash.put("waitingthreads", ""+waiting);
		returnhash.put("totalthreads", ""+activeThreadCount.get());
		return returnhash;
	}
	
	public void clearStats() {
		
		for(SequentialTaskQueue que : currentQueueMap.values()) {

			if(que != null) {

				que.clearStats();
			}
		}
	}
	
	/**
	 * Sums the BufferedQueue stats of the current queues as longs and labels the result "iso-seq-"
	 * plus teName. overflow uses the same rule as getStats().
	 */
	public Hashtable<String,String> getWmsQStats() {

		long in = 0;
		long out = 0;
		long size = 0;
		long createdfiles = 0;
		long proccesdfiles = 0;
		long savetofiletime = 0;
		long loadfromfiletime = 0;
		long remainingfiles = 0;


		for(SequentialTaskQueue que : currentQueueMap.values()) {

			if(que != null) {

				Hashtable<String,String> stats = que.getWmsQStats();
				in += Long.parseLong(""+stats.get("in"));
				out += Long.parseLong(""+stats.get("out"));
				size += Long.parseLong(""+stats.get("size"));
				createdfiles += Long.parseLong(""+stats.get("createdfiles"));
				proccesdfiles += Long.parseLong(""+stats.get("proccesdfiles"));
				savetofiletime += Long.parseLong(""+stats.get("savetofiletime"));
				loadfromfiletime += Long.parseLong(""+stats.get("loadfromfiletime"));
				remainingfiles += Long.parseLong(""+stats.get("remainingfiles"));

			}
		}
		boolean overflow = (size > ((activeThreadCount.get())*inMemBufSize));
		Hashtable<String,String> returnhash = new Hashtable<String, String>();
		returnhash.put("in", ""+in);
		returnhash.put("out", ""+out);
		returnhash.put("size", ""+size);
		returnhash.put("bqname", "iso-seq-"+teName);
		returnhash.put("overflow", ""+overflow);
		returnhash.put("createdfiles", ""+createdfiles);
		returnhash.put("proccesdfiles", ""+proccesdfiles);
		returnhash.put("savetofiletime", ""+savetofiletime);
		returnhash.put("loadfromfiletime", ""+loadfromfiletime);
		returnhash.put("remainingfiles", ""+remainingfiles);

		return returnhash;
	}
	
	/**
	 * Read-modify-write on the mapped file, so the count survives a restart. Both position maps
	 * and mappedBB must already be set by VersionControler.
	 */
	public void incrementInQueue(int queueId) {
		
			long count = mappedBB.getLong(inQueuePosition.get(queueId));
			mappedBB.putLong(inQueuePosition.get(queueId),++count);
	}
	
	/**
	 * Same as incrementInQueue, for the out counter at the queue's second offset.
	 */
	public void incrementOutQueue(int queueId) {
			
			long count = mappedBB.getLong(outQueuePosition.get(queueId));
			mappedBB.putLong(outQueuePosition.get(queueId),++count);
	}
	
	private long getInQueue(int queueId) {
			
			return  mappedBB.getLong(inQueuePosition.get(queueId));
	}

	private long getOutQueue(int queueId) {
			
			return mappedBB.getLong(outQueuePosition.get(queueId));
	}
	
	/**
	 * Both counters are zeroed when a current dispatcher exits on an empty queue, so the next
	 * start reads 0 pending events for that queue.
	 */
	private void resetInQueue(int queueId) {
			
			mappedBB.putLong(inQueuePosition.get(queueId),0);
	}
	private void resetOutQueue(int queueId) {
			
			mappedBB.putLong(outQueuePosition.get(queueId),0);
	}

	/**
	 * Checks whether the event is blocked or expired
	 * @param WMSEvent
	 * @return boolean if blocked true, else false
	 */
	private boolean isBlocked(WmsEvent event){
		
		// The checks run in this order: the whole operation, then the rkey under that operation,
		// then the "prd" header under that operation, then the expiry time. The first match counts
		// the drop, logs it and returns true. The NullPointerException catch covers an entry
		// removed between containsKey and get.
		String opr = event.getOpr();
		//Checking if the operation is blocked
		if(blockedTaskMap.containsKey(opr)){
			try {
				blockedTaskMap.get(opr).incrementAndGet();
			} catch (NullPointerException e) {
				logger.fine("NullPointerException --> " + e.getMessage());
			}
			ServerUtil.logExternal(event, "delegate","event_dropped_opr_blocked");
			StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(),tmName,teName,opr, 1);
			return true;
		}
		// checking if the RKey is blocked
		else if(event.getRKey()!=null){
			if(blockedRKeyMap.containsKey(opr) && blockedRKeyMap.get(opr).containsKey(event.getRKey())){
				try {
					blockedRKeyMap.get(opr).get(event.getRKey()).incrementAndGet();
				} catch (NullPointerException e) {
					logger.fine("NullPointerException --> " + e.getMessage());
				}
				ServerUtil.logExternal(event, "delegate", "event_dropped_rkey_blocked");
				StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(),tmName,teName,opr, 1);
				return true;
			}
		}
		// checking if the PRD is blocked
		if(event.getHeader("prd") != null){
			if(blockedPrdMap.containsKey(opr) && blockedPrdMap.get(opr).containsKey(event.getHeader("prd"))){
				try {
					blockedPrdMap.get(opr).get(event.getHeader("prd")).incrementAndGet();
				} catch (NullPointerException e) {
					logger.fine("NullPointerException --> " + e.getMessage());
				}
				ServerUtil.logExternal(event, "delegate", "event_dropped_prd_blocked");
				StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(),tmName,teName,opr, 1);
				return true;
			}
		}
		// An expiry time of 0 or less means the event never expires. For an expired event,
		// "inqueuetime" is in milliseconds and gives the time it spent in the queue.
		long expirytime = event.getExpiryTime(); 
		if(expirytime > 0L &&expirytime < System.currentTimeMillis()) {
			String inqtime = (String) event.getData("inqueuetime");

			if(inqtime != null) {

				ServerUtil.logExternal(event, "delegate", (System.currentTimeMillis()-Long.parseLong(inqtime)), 0L, "event_dropped_ttl");
			}
			else {

				ServerUtil.logExternal(event, "delegate", 0L, 0L, "event_dropped_ttl");
			}

			StatsDB.addData("droppedevents", DC.getServertype(), DC.getCluster(),tmName,teName,opr, 1);
			return true;
		}
		return false;
	}
	
	/** Class which holds events for processing them Sequentially,
	 *  This class manages BufferedQueue and provides Queue functionality
	 */
	class SequentialTaskQueue {

		/** BufferedQueue instance. */
		private BufferedQueue bq;
		/** Name of the SequentialTaskQueue */
		private String queueName;

		/**
		 * Only current-version queues get a queue listener, and only they clear isolation state in
		 * removeAllIsolatedSeqids().
		 */
		private boolean isCurrentVersion;
		/** Map which holds the isolated seqids which are 
		 * added to this queue for isolation handling
		 */
		private ConcurrentHashMap<String,Integer> isolationSeqidMap = new ConcurrentHashMap<String,Integer>();
		
		/**
		 * The directory is dataHome followed by
		 * "newbqueue/tes/tm/te/isolated/version/queueName_tmp". VersionControler deletes a drained
		 * version using the same prefix, so both paths must stay in step. For example, queueName
		 * "mail-2" is stored under the file name "iso-mail-2".
		 */
		public SequentialTaskQueue(String tmName,String queueName,String version,int inMemBufSize, boolean isAREnabled, int queueId, boolean isCurrentVersion, IsolatedSequentialTaskEngine isoTE) {

			this.queueName = queueName;
			this.isCurrentVersion = isCurrentVersion;
			String filePath = dataHome + "newbqueue" + File.separator+ "tes"+File.separator + tmName + File.separator + teName + File.separator + "isolated" + File.separator + version + File.separator +queueName+"_tmp";
			String fileName = "iso-"+queueName;
			// A current-version queue gets a SequentialIsoQueueListener that holds its queue index
			// and this engine. setSubCategory then replaces the "-iso" subcategory passed to the
			// constructor with tmName-teName.
			if(isCurrentVersion){
				StringBuilder subcategory = new StringBuilder();
				subcategory.append(tmName).append("-").append(teName).append("-iso");
				bq = new BufferedQueue(filePath, fileName,
								inMemBufSize, isAREnabled,
								new SequentialIsoQueueListener(filePath, fileName, queueId, isoTE),"TES",subcategory.toString());
				StringBuilder strBuffer = new StringBuilder();
				strBuffer.append(tmName).append("-").append(teName);
				bq.setCategory("TES");
				bq.setSubCategory(strBuffer.toString());
			}
			else{
				StringBuilder strBuffer = new StringBuilder();
				strBuffer.append(tmName).append("-").append(teName);
				bq = new BufferedQueue(filePath, fileName,
						inMemBufSize, isAREnabled,"TES",strBuffer.toString());
			}
		}

		public void add(WmsEvent event){

			bq.add(event);
		}

		@SuppressWarnings("unchecked")
		public WmsEvent remove() {

			WmsEvent event = null;
			event = ((WmsEvent)bq.poll(30000L));
			return event;
		}

		public int size() {
			
			return bq.size();
		}

		public boolean isEmpty() {
			
			return bq.isEmpty();
		}

		/**
		 * -1 drops everything, a value of 0 or more drops that many events, and a value below -1
		 * is rejected before the queue is touched.
		 */
		public String drop(int drainCount){


			if(drainCount < -1) {

				return "invalid count";
			}
			if(drainCount ==  -1){

				if(bq.dropAll()) {

					return "Drain completed for "+queueName;}

			}
			else{

				if(bq.drop(drainCount)){

					return "Drain completed for "+queueName;
				}
			}
			return "Drain failed for "+queueName;
		}

		public Hashtable<String,String> getStats(){

			return (bq.getStats());
		}

		public Hashtable<String,String> getWmsQStats(){

			return (bq.getWmsQStats());
		}
		
		public void clearStats() {
			
			bq.clearStats();
		}

		public void open() {
			bq.open();
		}

		public void close() {
			bq.close();
		}

		public String getname() {
			return queueName;
		}

		public void isolate(String seqID) {

			isolationSeqidMap.put(seqID, 1);
		}
		public void deisolate(String seqID) {

			isolationSeqidMap.remove(seqID);
		}

		/**
		 * Run by an idle current-version dispatcher. Every seqid registered on this queue is
		 * removed from isolationMap and persisted as "-1". Taking the counter's monitor keeps this
		 * from interleaving with addIfIsolated's check-and-enqueue for the same seqid. Removing
		 * entries while iterating is allowed on a ConcurrentHashMap.
		 */
		public void removeAllIsolatedSeqids() {

			if(isCurrentVersion) {

				for (Map.Entry<String,Integer> entry : isolationSeqidMap.entrySet()) {

					String seqID = entry.getKey();
					AtomicLong count = isolationMap.get(seqID); 
					if(count != null){
						synchronized(count){
							isolationMap.remove(seqID);
							isolationQueue.add(seqID+"="+"-1"+"\r\n");
							isolationSeqidMap.remove(seqID);
						}
					}
					else {
						
						isolationQueue.add(seqID+"="+"-1"+"\r\n");
						isolationSeqidMap.remove(seqID);
					}
				}
			}
		}
	}

	/**
	 * Class which is responsible for execution of tasks.
	 * The objects are created when there is a event to execute.
	 */
	class TaskDispatcher extends Thread {

		private SequentialTaskQueue queue;
		private int queueId;

		private String teName;
		private String tmName;
		/**
		 * Number of events processed before seqid counts start being decremented. It stays 0
		 * unless the dispatcher is built with isOldDataAvailable.
		 */
		private long initialSize = 0;

		private AtomicInteger processedCount;
		/**
		 * Loop flag, cleared by shutdown() or when the dispatcher exits on an empty queue.
		 */
		boolean dispatchTask = true;
		private boolean isDraininitiated = false;
		private int drainCount = 0;
		private boolean isCurrentVersion;

		/**
		 * Thread name pattern: "TES/<version>-<tm>-<te>-iso-<queueId>". newThreadsStarted counts
		 * dispatchers when they are constructed, not when they run. Every call in this class
		 * passes false for isOldDataAvailable.
		 */
		public TaskDispatcher(String tmName, String teName, SequentialTaskQueue queue, int queueId, boolean isOldDataAvailable, boolean isCurrentVersion) {

			super("TES/"+tesVersion+"-"+tmName+"-"+teName+"-iso-"+queueId);
			this.tmName = tmName;
			this.queue = queue;
			this.queueId = queueId;
			this.teName = teName;
			this.isCurrentVersion = isCurrentVersion;
			this.processedCount=new AtomicInteger();
			if(isOldDataAvailable){
				initialSize = initialCountInQueue.get(queueId);
			}
			newThreadsStarted.incrementAndGet();
		}

		/**
		 * Takes one event at a time from its queue, drops blocked, expired or filtered events,
		 * runs the task and records timing and memory stats. For current-version queues it also
		 * decrements the seqid's count and deisolates the seqid at zero. The thread exits when the
		 * queue stays empty through a 30-second poll.
		 */
		public void run() {

			ThreadsManager.add("TaskEngine",tmName,"IsolationSequentialWorker");
			threadCount.incrementAndGet();
			while (dispatchTask) {

				WmsEvent event=null;
				try {

					event =queue.remove();
					// The exit runs under threadsMapLock, and the queue is checked again so that
					// an event added during the poll keeps the thread running. Removing the
					// thread's own entry lets the next add() start a new dispatcher for this
					// queue.
					if (event == null) {
						

						try{ 
							threadsMapLock.lock();
							if(queue.isEmpty()){
								dispatchTask = false;
								threadsMap.remove(queueId);
								if(isCurrentVersion){
									queue.removeAllIsolatedSeqids();
									resetInQueue(queueId);
									resetOutQueue(queueId);
								}
							}
						} finally {
							threadsMapLock.unlock();
						}
						continue;
					}
					String opr = event.getOpr();
					
					// Blocked or expired events are skipped before the active-thread count is
					// raised.
					if(isBlocked(event)){
						continue;
					}
					ZohoLogsUtil.setEventReqId(event);

					if(event.isTampered()){

						StatsDB.addData("testampered", DC.getServertype(), DC.getCluster(), tmName, teName, opr, 1);
					}
					// Updates the peak number of active handlers for getMaxThreadCount().
					if(activeThreadCount.incrementAndGet() > maxThreadCount){

						maxThreadCount = activeThreadCount.get();
					}

					processedCount.incrementAndGet();
					long inqtime = -1l;
					String inqTime =(String)event.getData("inqueuetime");
					

					if(inqTime!=null) {
						inqtime = Long.parseLong(inqTime);
					}
					
					// A missing operation is thrown to the outer catch, which logs it as
					// TE_PROCESS_EXP.
					if(opr == null){
						throw new WMSEventException("Operation Not Defined");
					}
					// The task is looked up by the event's task name. If none is found, the event
					// is logged as INVALID_TASK, the active count is released and the event is
					// skipped.
					WmsTask task = taskMap.get(event.getTaskName());
					if(task == null) {

						StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1L);
						logger.log(Level.SEVERE,"TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}",new Object[]{opr,tmName});
						activeThreadCount.decrementAndGet();
						continue;
					}
					long filterStartTime = System.currentTimeMillis();
					// When deQueueFilter returns false, the event is dropped after its filter
					// stats are recorded. The filter's time is taken out of the queuing time
					// below.
					if(!task.deQueueFilter(event)) {

						StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), "dequeue", tmName, teName, opr, 1);
						ServerUtil.logExternal(event, "delegate", "event_dequeuefilter_end");
						activeThreadCount.decrementAndGet();
						continue;
					}
					long deQueueFilterExeTime = System.currentTimeMillis() - filterStartTime;
					// Paired with WmsTask.clear() in the finally block after the handler runs.
					WmsTask.setAsIsolatedTask(true);
					long stime = System.currentTimeMillis();
					String handleType="";
						String rkey = event.getRKey();
						long preThreadAllocatedBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes();
						try {
							ThreadsManager.startTaskTimer(task.getAlertTime(),event.getManager(),event.getOpr(),event.getHeader("prd"),rkey);
							// Priority order: the engine-wide drain flag, then a bounced event,
							// then a deferred batch whose event list is in "desdata", then a
							// normal handle. handleType labels the stats below.
							if(drain){
								handleType="drain";
								task.handleDrain(event);
							}
							else if(event.isBounced()){
								handleType="bounce";
								task.handleBounce(event.getBounceDetails(),event);
							}
							else if(Boolean.parseBoolean(event.getHeader("isdeferredevent"))) {
								
								handleType="defer";
								List list = (List)event.getData("desdata");
								task.handle(list);
								String seqID = event.getSeqID();
								// The deferred branch decrements the seqid's count here as well as
								// in the common step after the stats.
								AtomicLong count=  isolationMap.get(seqID);
								if(count != null) {
									count.decrementAndGet();
								}
							}
							else {
								handleType="handle";
								task.handle(event);
							}
						}
						catch(Exception e) {
							
							StringBuilder buffer = new StringBuilder();
							buffer.append("TES_ERR --> TE_HANDLE_EXP Exception in isolated sequential task evt: opr = ").append(opr)
							.append(" || tmname = ").append(tmName).append(" || reqid = ").append(event.getHeader("reqid"))
							.append(" || rkey = ").append(rkey).append(" || isBounced = ").append(event.isBounced()).append(" || drain = ").append(drain);
							logger.log(Level.SEVERE,buffer.toString(),e);
							StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1L);
						}
						catch(Error e) {
							StringBuilder buffer = new StringBuilder();
							buffer.append("VS_ERR --> TE_HANDLE_ERR Error while processing in isolated sequential TaskEngine in ").append(opr)
							.append(" || tmname = ").append(tmName).append(" || reqid = ").append(event.getHeader("reqid"))
							.append(" || rkey = ").append(rkey).append(" ||  thred id = ").append(Thread.currentThread().getName());
							logger.log(Level.SEVERE,buffer.toString(),e);
							activeThreadCount.decrementAndGet();
							threadCount.decrementAndGet();
							try{
							threadsMapLock.lock();
							threadsMap.remove(queueId);
							}finally{
								threadsMapLock.unlock();
							}
							throw e;
						}
						finally {
							ThreadsManager.clearTaskTimer();
							WmsTask.clear();
						}

					long currenttime = System.currentTimeMillis();
					long executiontime = (currenttime-stime);
					// Time since enqueue minus filter time minus execution time. For example, with
					// inqtime 1000, a current time of 1600, 20 ms of filtering and 300 ms of
					// execution, the queuing time is 280.
					long queuingTime = currenttime - inqtime - deQueueFilterExeTime - executiontime;
					// Bytes allocated by this thread while the event was handled, taken as the
					// difference of two snapshots.
					long usedMemoryBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes() - preThreadAllocatedBytes;
					StatsDB.addData("taskenginetime", tmName, teName, opr, 1, ((currenttime-inqtime)-executiontime),executiontime);
					String prd = event.getHeader("prd");
						
					if(prd == null) {
						
						prd = "unknown";
					}
						StatsDB.addData("tesoutstats", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, 1, queuingTime, executiontime, deQueueFilterExeTime);
						StatsDB.addData("tesmemusage", DC.getServertype(), DC.getCluster(), tmName, teName, opr, prd, handleType, 1, usedMemoryBytes);
					StatsDB.addData("tesexecutiontime",DC.getServertype(),DC.getCluster(),tmName,teName,opr,prd,handleType,"isosequential",executiontime);
					StatsDB.addData("tesmemdispersion",DC.getServertype(),DC.getCluster(),tmName,teName,opr,prd,handleType,"isosequential",usedMemoryBytes);
					StatsDB.addData("seqstats",DC.getServertype(),DC.getCluster(),tmName,teName,opr,"iso-"+queueId,1,queuingTime,executiontime);
					ServerUtil.logExternal(event, queuingTime, executiontime, "event_end", usedMemoryBytes);
					activeThreadCount.decrementAndGet();
					// Only current-version dispatchers change seqid counts, and only after
					// initialSize events. At zero, under the counter's monitor, the seqid is
					// removed, persisted as "-1" and unregistered from the queue. A seqid already
					// gone from isolationMap yields a null counter, and the resulting exception is
					// swallowed.
					if(isCurrentVersion && processedCount.get() > initialSize) {
					
					String seqID = event.getSeqID();
					try {
						AtomicLong count=  isolationMap.get(seqID);
						synchronized(count) {
						if(count.decrementAndGet() <= 0) {
							isolationMap.remove(seqID);
							isolationQueue.add(seqID+"="+"-1"+"\r\n");
							queue.deisolate(seqID);
							logger.info("VS --> seqid = "+seqID+" is deisolated in taskmanager - "+tmName+ " taskengine - "+teName);
						}
					}
					}
					catch(Exception e){}
					}
			} catch (Exception exp) {
				// Any exception from the steps before the handler, such as a missing operation,
				// lands here and is logged with the event's details.
				StringBuilder msg = new StringBuilder();
				msg.append("TES_ERR --> TE_PROCESS_EXP Exception in isolated sequential task evt: opr = ").append(event.getOpr())
						.append(" || tmname = ").append(tmName).append(" || reqid = ").append(event.getHeader("reqid"))
						.append(" || rkey = ").append(event.getRKey()).append(" || isBounced = ").append(event.isBounced()).append(" || drain = ").append(drain);
				logger.log(Level.SEVERE, msg.toString(), exp);
				StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_PROCESS_EXP.getErrorCode(), 1L);
				ServerUtil.logExternal(event, "delegate","event_error:"+exp.getMessage());
			}finally {
				// Clears the request id that setEventReqId attached for this event, whether the
				// event finished or failed.
				ZohoLogsUtil.removeEventReqId();
			}
		}
		// Runs only after a normal loop exit; the Error path leaves by rethrowing.
		ThreadsManager.remove();
		threadCount.decrementAndGet();
	}
		/**
		 * The loop stops after the current event or once the current poll returns.
		 */
		protected void shutdown() {

		dispatchTask = false;
	}
}
	/**
	 * Class which is responsible for handling of Versioning.
	 * This is responsible for instantiating the queues and threads 
	 * for handling the isolated seqids.
	 */
	class VersionControler extends Thread {

		private IsolatedSequentialTaskEngine isoEngine;

		public VersionControler (IsolatedSequentialTaskEngine isoEngine) {

			setName("TES/"+tesVersion+"-"+tmName+"-"+teName+"-iso-versioncontroler");
			this.isoEngine = isoEngine;
		}

		/**
		 * Loads "<te>_iso.meta", which holds "versions" as a list and the queue count for each
		 * version, and builds the queue maps. Each version before the last is old and is drained
		 * by its own dispatchers. The last version stays current only if its queue count equals
		 * isolationThreads; otherwise a new version is created. The wait in start() is then
		 * released, the old versions are drained, and dispatchers are started for the current
		 * queues.
		 */
		public void run() {

			try{
				ThreadsManager.add("TaskEngine",tmName,"VersionControler");
				Properties versionDetails = ServerUtil.getProperties(isoPropDir+teName+"_iso.meta");
				logger.info("VS --> isolation versionDetails = "+versionDetails +" for taskmanager - "+tmName+ " taskengine - "+teName);
				if(versionDetails != null) {

					String versions = versionDetails.get("versions").toString();
					ArrayList<String> versionList = CommonUtil.getList(versions);
					// Every version except the last is built without listeners, and only if its
					// queue count is recorded.
					for(int i=0; i<(versionList.size()-1); i++) {

						ConcurrentHashMap<Integer,SequentialTaskQueue> map = null;
						String version = versionList.get(i);
						if(versionDetails.containsKey(version)) {

							int queueSize = Integer.parseInt((String) versionDetails.get(version));
							map = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
							for(int j=0;j<queueSize;j++) {

								SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+j,version,inMemBufSize, isAREnabled,j,false, isoEngine);
								map.put(j, que);
							}
							queuesMap.put(version,map);
						}

					}
					String version = versionList.get(versionList.size()-1);
					int lastQueueSize = Integer.parseInt((String) versionDetails.get(version));
					// With the same worker count, the last version stays current and the counter
					// file is reopened as it is. In minus out for each queue then gives
					// initialCountInQueue.
					if(lastQueueSize == isolationThreads) {

						RandomAccessFile raf = null;
						try {
							raf = new RandomAccessFile(isoPropDir+teName+".mmap","rw");
							// The map covers isolationThreads*2 longs, for example 64 bytes for 4
							// threads. A MappedByteBuffer stays valid after its file is closed, so
							// closing raf in finally is fine.
							mappedBB = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, isolationThreads*2*LONG_BYTES);
							}catch (FileNotFoundException e) {
								
								logger.log(Level.SEVERE,"VS_ERR --> FileNotFoundException ",e);
							}catch (IOException io) {
								
								logger.log(Level.SEVERE,"VS_ERR --> IOException ",io);
							}
							finally {
								if(raf != null) {
									
									try {
										raf.close();
									} catch (IOException e) {
										logger.log(Level.FINE,"VS_ERR --> IOException ",e);
									}
								}
							}
						
						ConcurrentHashMap<Integer,SequentialTaskQueue> map = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
						for(int i=0;i<lastQueueSize;i++) {

							inQueuePosition.put(i, (i*2*LONG_BYTES));
							outQueuePosition.put(i, (i*2*LONG_BYTES+8));
							long size = getInQueue(i)-getOutQueue(i);
							initialCountInQueue.put(i, (size > 0) ? size : 0);
							SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+i,version,inMemBufSize, isAREnabled,i,true, isoEngine);
							map.put(i, que);
						}
						queuesMap.put(version, map);
						currentQueueMap = map;
						logger.info("VS --> Current versionID = "+version+" workers count = "+isolationThreads +" in taskmanager - "+tmName+ " taskengine - "+teName);
					}
					else {

						ConcurrentHashMap<Integer,SequentialTaskQueue> map = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
						for(int i=0;i<lastQueueSize;i++) {

							SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+i,version,inMemBufSize, isAREnabled,i,false, isoEngine);
							map.put(i, que);
						}
						queuesMap.put(version, map);
						// The counter file is deleted so counters from the old queue layout are
						// not read back.
						new File(isoPropDir+teName+".mmap").delete();
						map = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
						version = Long.toString(System.currentTimeMillis());
						
						RandomAccessFile raf = null;
						raf =null;
						try {
							raf = new RandomAccessFile(isoPropDir+teName+".mmap","rw");
							mappedBB = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, isolationThreads*2*LONG_BYTES);
							}catch (FileNotFoundException e) {
								
								logger.log(Level.SEVERE,"VS_ERR --> FileNotFoundException ",e);
							}catch (IOException io) {
								
								logger.log(Level.SEVERE,"VS_ERR --> IOException ",io);
							}
							finally {
								if(raf != null) {
									
									try {
										raf.close();
									} catch (IOException e) {
										logger.log(Level.FINE,"VS_ERR --> IOException ",e);
									}
								}
							}

						for(int i=0;i<isolationThreads;i++) {

							inQueuePosition.put(i, (i*2*LONG_BYTES));
							outQueuePosition.put(i, (i*2*LONG_BYTES+8));
							long size = getInQueue(i)-getOutQueue(i);
							initialCountInQueue.put(i, (size > 0) ? size : 0);
							SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+i,version,inMemBufSize, isAREnabled,i,true, isoEngine);
							map.put(i, que);
						}
						versions = versions+","+version;
						versionList.add(version);
						versionDetails.setProperty("versions", versions);
						versionDetails.setProperty(version, Long.toString(isolationThreads));
						currentQueueMap = map;
						queuesMap.put(version,currentQueueMap);
						try {
							storeProperties(versionDetails, isoPropDir+teName+"_iso.meta");
						} catch (IOException e) {

							logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e);
						}
						logger.info("VS --> New Version created versionID = "+version+" workers count = "+isolationThreads +" in taskmanager - "+tmName+ " taskengine - "+teName);

					}
				
					logger.info("VS --> Isolated Seq queuesMap = "+queuesMap +" for taskmanager - "+tmName+ " taskengine - "+teName);

					try {
						
						versionLock.lock();
						// Wakes start() only after currentQueueMap holds the current queues, so
						// reloading the isolated seqids can find them.
						versionCondition.signal();
						} finally {
						versionLock.unlock();
					}
					// drain the old versions one after another
					versionLoop:
					for(int i=0 ; i<(versionList.size()-1) ; i++) {

						version = versionList.get(i);
						if(versionDetails.containsKey(version)) {

							long time = System.currentTimeMillis();
							ArrayList<TaskDispatcher> oldDispatchers = new ArrayList<TaskDispatcher>();

							logger.info("VS --> taskmanager - "+tmName+ " taskengine - "+teName+ " draining version id - "+version+ " in isolation");
							int queueSize = Integer.parseInt((String) versionDetails.get(version));

							ConcurrentHashMap<Integer, SequentialTaskQueue> versionQueuemap = queuesMap.get(version);
							
							for(int j=0;j<queueSize;j++) {

								TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,versionQueuemap.get(j),j,false,false);
								taskDispatcher.start();
								threadsMap.put(j, taskDispatcher);
								oldDispatchers.add(taskDispatcher);
								
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								logger.fine("InterruptedException int VersionControler");
							}
							while(true) {

								// A version counts as drained when its dispatchers have exited on
								// empty queues and no dispatcher of any version is handling an
								// event. Its meta entry and on-disk queue directory are then removed.
								if(activeThreadCount.get() == 0 && isVersionDrained(versionQueuemap, oldDispatchers)) {

									logger.info("VS --> taskmanager - "+tmName+ " taskengine - "+teName+ "version id = "+version+ " is drained in "+ (System.currentTimeMillis() - time) + " ms in isolation");
									
									versionDetails.remove(version);
									ArrayList<String> list = CommonUtil.getList(versions);
									list.remove(version);
									versionDetails.setProperty("versions", CommonUtil.getString(list));
									try {
										storeProperties(versionDetails, isoPropDir+teName+"_iso.meta");
									} catch (IOException e) {

										logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e);
									}
									queuesMap.remove(version);
									// Same path prefix that the SequentialTaskQueue constructor
									// builds for this version.
									deleteRecursive(new File(dataHome+"newbqueue" + File.separator+ "tes" + File.separator+tmName+File.separator+teName+File.separator+"isolated"+File.separator+version + File.separator));

									continue versionLoop;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									logger.fine("InterruptedException int VersionControler");
								}
								if(stopEngine) {

									break;
								}
							}
						}
						else {
							continue;
						}
						if(stopEngine) {

							break;
						}
					}
					// After the old versions are drained, the current version's dispatchers start
					// and the meta file keeps only the current version.
					if(!stopEngine) {

						version = versionList.get(versionList.size()-1);
						int queueSize = Integer.parseInt((String) versionDetails.get(version));
						ConcurrentHashMap<Integer, SequentialTaskQueue> versionQueuemap = queuesMap.get(version);
						for(int j=0;j<queueSize;j++) {

							TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,versionQueuemap.get(j),j,false,true);
							taskDispatcher.start();
							threadsMap.put(j, taskDispatcher);
						}
						versionDetails.setProperty("versions", version);
						try {
							storeProperties(versionDetails, isoPropDir+teName+"_iso.meta");
						} catch (IOException e) {

							logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e);
						}
					}
				}

				else {

					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(isoPropDir+teName+".mmap","rw");
						mappedBB = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, isolationThreads*2*LONG_BYTES);
						}catch (FileNotFoundException e) {
							
							logger.log(Level.SEVERE,"VS_ERR --> FileNotFoundException ",e);
						}catch (IOException io) {
							
							logger.log(Level.SEVERE,"VS_ERR --> IOException ",io);
						}
						finally {
							if(raf != null) {
								
								try {
									raf.close();
								} catch (IOException e) {
									logger.log(Level.FINE,"VS_ERR --> IOException ",e);
								}
							}
						}
					currentQueueMap = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
					String version = Long.toString(System.currentTimeMillis());
					for(int i=0;i<isolationThreads;i++) {

						inQueuePosition.put(i, (i*2*LONG_BYTES));
						outQueuePosition.put(i, (i*2*LONG_BYTES+8));
						long size = getInQueue(i)-getOutQueue(i);
						initialCountInQueue.put(i, (size > 0) ? size : 0);
						SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+i,version,inMemBufSize, isAREnabled,i,true,isoEngine);
						currentQueueMap.put(i, que);
						TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,que,i,false,true);
						taskDispatcher.start();
						threadsMap.put(i, taskDispatcher);
					}
					queuesMap.put(version, currentQueueMap);
					versionDetails = new Properties();
					versionDetails.setProperty("versions", version);
					versionDetails.setProperty(version, Long.toString(isolationThreads));
					try {
						storeProperties(versionDetails, isoPropDir+teName+"_iso.meta");
					} catch (IOException e) {

						logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e);
					}
					logger.info("VS --> New Version created versionID = "+version+" workers count = "+isolationThreads +" in taskmanager - "+tmName+ " taskengine - "+teName);

					try {
						versionLock.lock();
						versionCondition.signal();
						} finally {
						versionLock.unlock();
					}
				}
			} catch(Exception e) {
				
				logger.log(Level.SEVERE,"VS_ERR --> Exception in VersionController for IsolationSequentialTaskEngine ",e);
				new File(isoPropDir+teName+".mmap").delete();
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(isoPropDir+teName+".mmap","rw");
					mappedBB = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, isolationThreads*2*LONG_BYTES);
					}catch (FileNotFoundException exp) {
						
						logger.log(Level.SEVERE,"VS_ERR --> FileNotFoundException ",exp);
					}catch (IOException io) {
						
						logger.log(Level.SEVERE,"VS_ERR --> IOException ",io);
					}
					finally {
						if(raf != null) {
							
							try {
								raf.close();
							} catch (IOException exp) {
								logger.log(Level.FINE,"VS_ERR --> IOException ",exp);
							}
						}
					}
				currentQueueMap = new ConcurrentHashMap<Integer,SequentialTaskQueue>();
				String version = Long.toString(System.currentTimeMillis());
				for(int i=0;i<isolationThreads;i++) {

					inQueuePosition.put(i, (i*2*LONG_BYTES));
					outQueuePosition.put(i, (i*2*LONG_BYTES+8));
					long size = getInQueue(i)-getOutQueue(i);
					initialCountInQueue.put(i, (size > 0) ? size : 0);
					SequentialTaskQueue que = new SequentialTaskQueue(tmName,teName+"-"+i,version,inMemBufSize, isAREnabled,i,true,isoEngine);
					currentQueueMap.put(i, que);
					TaskDispatcher taskDispatcher = new TaskDispatcher(tmName,teName,que,i,false,true);
					taskDispatcher.start();
					threadsMap.put(i, taskDispatcher);
				}
				queuesMap.put(version, currentQueueMap);
				Properties versionDetails = new Properties();
				versionDetails.setProperty("versions", version);
				versionDetails.setProperty(version, Long.toString(isolationThreads));
				try {
					storeProperties(versionDetails, isoPropDir+teName+"_iso.meta");
				} catch (IOException exp) {

					logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",exp);
				}
				logger.info("VS --> New Version created versionID = "+version+" workers count = "+isolationThreads +" in taskmanager - "+tmName+ " taskengine - "+teName);

				try {
					versionLock.lock();
					versionCondition.signal();
					} finally {
					versionLock.unlock();
				}
			}
			ThreadsManager.remove();
		}
		}

	class IsolationManager extends Thread {

		/**
		 * Loop flag, cleared by shutdown().
		 */
		private boolean isthreadAlive = true;
		private LinkedBlockingQueue<String> isolationQueue = new LinkedBlockingQueue<String> ();
		
		IsolationManager(LinkedBlockingQueue<String> isolationQueue) {

			super("TES/"+tesVersion+"-"+tmName+"-"+teName+"-isolation manager");
			this.isolationQueue = isolationQueue; 
		}

		/**
		 * Appends up to 100 entries to the temp file per open, then compacts it. The temp file is
		 * reloaded, where a later line for a key overrides an earlier one, entries now set to "-1"
		 * are dropped, and both files are rewritten. For example, "s1=2" followed by "s1=-1"
		 * leaves s1 out.
		 */
		public void run() {

			ThreadsManager.add("TaskEngine",tmName,"IsolationManager");
						while(isthreadAlive) {
				FileOutputStream conf = null;
				try {
					try {

						File isolatedseqids = new File (isoPropDir+"tempIsoSeqIdFile.properties");
						isolatedseqids.createNewFile();
						conf = new FileOutputStream(isolatedseqids, true);
					} catch (Exception e) {

						logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while initializing",e);
					}
					for (int count = 0; count < 100 && isthreadAlive; count++) {

						String confEntry=null;
						try {

							// Blocks until an entry arrives. An interrupt from stop() or
							// shutdownIsolationManager() ends the batch early, so compaction still
							// runs.
							confEntry=isolationQueue.take();
						} catch (InterruptedException e) {

							logger.log(Level.FINE,"VS_ERR --> InterruptedException",e);
							break;
						}
						try {

							conf.write(confEntry.getBytes());
						} catch (IOException e) {

							logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while writing",e);
						}
					}
				} finally {
					
					try {
						
						conf.close();
					} catch (IOException e) {
						
						logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while closing",e);
					}
				}
				Properties oldProp = ServerUtil.getProperties(isoPropDir+"tempIsoSeqIdFile.properties");
				Properties newProp = new Properties();
				Enumeration<?> e = oldProp.propertyNames();
				while (e.hasMoreElements()) {

					String seqID=(String)e.nextElement();
					String value = (String) oldProp.get(seqID);
					if(!"-1".equals(value)) {
						newProp.setProperty(seqID, value);
					}
				}
				try {
					storeProperties(newProp, isoPropDir+"tempIsoSeqIdFile.properties");
					storeProperties(newProp, isoPropDir+"isolatedSeqidFile.properties");
				} catch (IOException e1) {
					
					logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e1);
				}
			}
			// After the loop, the remaining entries are written with non-blocking polls and
			// compacted once more. The thread then waits, polling every 100 ms, until no
			// dispatcher is handling an event, and reports completion to the manager.
			ThreadsManager.remove();

				// write out the entries still pending at shutdown
				FileOutputStream conf = null;
				try {
					try {

						File isolatedseqids = new File (isoPropDir+"tempIsoSeqIdFile.properties");
						isolatedseqids.createNewFile();
						conf = new FileOutputStream(isolatedseqids, true);
					} catch (Exception e) {

						logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while initializing",e);
					}

					while(!isolationQueue.isEmpty()) {

						String confEntry=null;
						confEntry = isolationQueue.poll();
						if(confEntry != null) {
							try {
								conf.write(confEntry.getBytes());
							} catch (IOException e) {

								logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while writing",e);
							}
						}

					}
				}
				finally {

					try {

						conf.close();
					} catch (IOException e) {

						logger.log(Level.SEVERE,"VS_ERR --> Exception in FileOutputStream while closing",e);
					}
				}
				Properties oldProp = ServerUtil.getProperties(isoPropDir+"tempIsoSeqIdFile.properties");
				Properties newProp = new Properties();
				Enumeration<?> e = oldProp.propertyNames();
				while (e.hasMoreElements()) {

					String seqID=(String)e.nextElement();
					String value = (String) oldProp.get(seqID);
					if(!"-1".equals(value)) {
						newProp.setProperty(seqID, value);
					}
				}
				try {
					storeProperties(newProp, isoPropDir+"tempIsoSeqIdFile.properties");
					storeProperties(newProp, isoPropDir+"isolatedSeqidFile.properties");
				} catch (IOException e1) {
					
					logger.log(Level.SEVERE,"VS_ERR --> Exception in writing properties",e1);
				}
					while(activeThreadCount.get() != 0) {
					
					try {

						Thread.sleep(100);
					} catch (InterruptedException e1) {

						logger.fine("VS_ERR --> Exception while ShuttingDown "+tmName);
					} 
				}
				logger.info("VS --> TES_SD IsoSeqTaskManager - "+tmName+ " SeqTaskEngine - "+teName + " is shutdown");
				manager.shutdownCompleted();
 		}

		protected void shutdown() {

			isthreadAlive = false;
		}
	}
	
	// Writes a meta or seqid properties file and closes it; SequentialTaskEngine writes its meta
	// file through it too.
	static void storeProperties(Properties props, String path) throws IOException {
		// FileOutputStream truncates the file, so the properties replace its contents rather than
		// being appended.
		FileOutputStream out = new FileOutputStream(path);
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * A version counts as drained only when every given dispatcher has exited and every queue is
	 * empty. With no dispatchers, only the queues decide.
	 */
	private boolean isVersionDrained(Map<Integer, SequentialTaskQueue> queues, List<TaskDispatcher> dispatchers) {
		for(TaskDispatcher dispatcher : dispatchers) {
			if(dispatcher.isAlive()) {
				return false;
			}
		}
		for(SequentialTaskQueue que : queues.values()) {
			if(!que.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Children are deleted before their directory, because File.delete() fails on a directory that
	 * is not empty.
	 */
	private static void deleteRecursive(File file){
	    if(file.isDirectory()){
	        for(File subfiles : file.listFiles())
	            deleteRecursive(subfiles);
	    }

	    file.delete();
	}
	
	/**
	 * Returns the number of dispatchers constructed since the previous call and resets the count
	 * to 0.
	 */
	public long getNewThreadStartedCount(){
		return newThreadsStarted.getAndSet(0L);
	}
}
