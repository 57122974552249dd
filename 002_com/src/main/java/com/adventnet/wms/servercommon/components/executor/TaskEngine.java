/*
 * Runs one named task engine. It loads the task classes listed in a per-engine properties file,
 * then takes events either through handle, which queues them, or through chain, which runs them at
 * once on the caller's thread. process runs queued events and records timing and error statistics.
 * handle, chain and process all pass the shared isBlocked gate, which drops an event when its opr
 * is missing, when its task, rkey or prd is blocked, or when its expiry has passed. handle also
 * sends events that the isolation manager flags to a separate executor. start must run before
 * events arrive, because it fills the task table and the per-task block maps and registers the
 * queue group with the scheduler.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.common.exception.WMSTaskNotFoundException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.logging.util.ZohoLogsUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.WmsTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskEngine {

    private static Logger logger = Logger.getLogger(TaskEngine.class.getName());

    /**
     * Static, so one value is shared by every engine in the process, and each start call
     * overwrites it with its own task manager's conf directory.
     */
    private static String taskConfDir;
    private final String name;
    private final String tmName;
    private final String serverHome;
    private final String dataHome;
    /**
     * Buffer size handed to the TaskQueueGroup at construction; the engine itself does not read it
     * again.
     */
    private final int inMemBufSize;
    /**
     * When true, process sends every dequeued event to the task's handleDrain. This check comes
     * before the bounce and deferred checks.
     */
    private boolean drain;
    /**
     * Set by stop and cleared by restart. While it is set, handle and chain reject events and
     * record stopengine stats.
     */
    private boolean stopEngine = false;
    /**
     * Engine-wide block flag. While it is set, blockTask, dropTask and unblockTask refuse to act,
     * and only unblockEngine clears it.
     */
    private boolean isBlocked = false;
    /**
     * Set by isolatedEngine and cleared by deIsolateEngine. While it is set, the per-task, per-prd
     * and per-rkey isolate and deisolate calls refuse to act.
     */
    private boolean isIsolated = false;
    /**
     * Controls only the isolation check in handle. When false, events the isolation manager would
     * divert go to the normal queue instead.
     */
    private boolean enableIsolation = true;
    private TaskQueueGroup queueGroup;
    private DMTreeNode tmNode;
    private DMTreeNode taskNode;
    private ClassLoader classLoader;
    /**
     * Receives the queue group in start, and handle calls its addQueue each time it enqueues an
     * event.
     */
    WMSQueueScheduler wmsQueueScheduler;
    /**
     * Runs the events that handle finds isolated, outside the engine's own queue group.
     */
    WMSThreadPoolExecutor isolationExecutor;
    private TaskEngineIsolationManager isolationManager;
    protected void enableIsolation()
    {
        enableIsolation = true;
    }
    protected void disableIsolation()
    {
        enableIsolation = false;
    }
    /**
     * Task name to task instance, filled only by start from the properties file. Every task-scoped
     * admin method checks membership here, so before start they all answer invalid task.
     */
    private HashMap<String, WmsTask> taskMap = new HashMap<>();
    /**
     * Task name to its dependency-matrix node; process increments that node's count after each
     * normal handle.
     */
    private HashMap<String, DMTreeNode> taskNodeMap = new HashMap<>();
    /**
     * Blocked tasks keyed as engine name, a dot and task name, each with a counter of rejected
     * events. isBlocked looks the key up by the event's opr, so a block only matches events whose
     * opr has exactly that form: engine mail and task send give the key mail.send.
     */
    private ConcurrentHashMap<String, AtomicLong> blockedTaskMap = new ConcurrentHashMap<>();
    /**
     * Number of events still to discard for each engine.task key. process decrements it once per
     * matching event and removes the entry when it reaches zero.
     */
    private ConcurrentHashMap<String, AtomicLong> droppedTaskMap = new ConcurrentHashMap<>();
    /**
     * The outer key is engine.task, created by start for each loaded task. The inner map holds the
     * blocked rkeys, each with a counter of rejected events.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedRKeyMap = new ConcurrentHashMap<>();
    /**
     * Same layout as blockedRKeyMap, but the inner keys are values of the event's prd header.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedPrdMap = new ConcurrentHashMap<>();
    /**
     * Delegates with a null class loader, so start loads task classes through Class.forName's
     * default loader.
     */
    public TaskEngine(String serverHome, String dataHome, String name, String tmName, String tesVersion, int bufSize, int highprioritythreads, int mediumprioritythreads, int lowprioritythreads, int isolationThreshold, int maxIsolationLimit, WMSQueueScheduler wmsQueueScheduler, WMSThreadPoolExecutor isolationExecutor, boolean isAREnabled, DMTreeNode tmNode) {
        this(serverHome, dataHome, name, tmName, tesVersion, bufSize, highprioritythreads, mediumprioritythreads, lowprioritythreads, isolationThreshold, maxIsolationLimit, wmsQueueScheduler, isolationExecutor, isAREnabled,null,tmNode);
    }

    public TaskEngine(String serverHome, String dataHome, String name, String tmName, String tesVersion, int bufSize, int highprioritythreads, int mediumprioritythreads, int lowprioritythreads, int isolationThreshold, int maxIsolationLimit, WMSQueueScheduler wmsQueueScheduler, WMSThreadPoolExecutor isolationExecutor, boolean isAREnabled, ClassLoader classLoader, DMTreeNode tmNode) {
        this.name = name;
        this.tmName = tmName;
        this.inMemBufSize = bufSize;
        this.wmsQueueScheduler = wmsQueueScheduler;
        this.isolationExecutor = isolationExecutor;
        this.isolationManager = new TaskEngineIsolationManager(name, isolationThreshold, maxIsolationLimit);
        this.tmNode = tmNode;
        this.serverHome = serverHome;
        this.dataHome = dataHome;
        this.classLoader = classLoader;
        this.tmNode = tmNode;
        // The thread counts reach TaskQueueGroup in the order medium, high, low, which differs
        // from the order of this constructor's parameters.
        queueGroup = new TaskQueueGroup(dataHome, tmName, name, tesVersion, mediumprioritythreads, highprioritythreads, lowprioritythreads, inMemBufSize, isAREnabled);
    }

    /**
     * Returns false only when something outside the per-task loop throws, for example reading the
     * properties file. A single task that fails to load does not fail the start.
     */
    public boolean start() {
        try {
            // The conf folder is named after the part of tmName that follows the first hyphen. For
            // example, bundle-mail gives mail and a-b-c gives b; a tmName without a hyphen is used
            // whole.
            String[] bundle = tmName.split("-");
            String tmname = tmName;
            if (bundle.length > 1) {
                tmname = bundle[1];
            }
            taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmname + File.separator;
            // Each property maps a task name to the fully qualified class of its WmsTask, which is
            // instantiated through its no-argument constructor.
            Properties classMap = ServerUtil.getProperties(taskConfDir + name + ".properties");
            DMTreeNode teNode = new DMTreeNode(name, null, tmNode);
            Enumeration e = classMap.propertyNames();
            while (e.hasMoreElements()) {
                String taskName = (String) e.nextElement();
                String taskClass = (String) classMap.get(taskName);
                // A task that fails to load is logged and counted, then skipped, so the engine
                // starts with the tasks that did load.
                try {
                    if (classLoader == null) {
                        taskMap.put(taskName, (WmsTask) Class.forName(taskClass).newInstance());
                    } else {
                        taskMap.put(taskName, (WmsTask) Class.forName(taskClass, true, classLoader).newInstance());
                    }
                    // Reassigned on every loop pass, so it ends up holding the node of the last
                    // task that loaded; process looks up each task's own node in taskNodeMap.
                    taskNode = new DMTreeNode(taskName, null, teNode, true, true);
                    taskNodeMap.put(taskName, taskNode);
                } catch (Exception exp) {
                    logger.log(Level.SEVERE, "TES_ERR --> " + "TASK_NOT_FOUND Unable to load task " + taskName + " engine = " + name + " tmname = " + tmName, exp);
                    StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TASK_NOT_FOUND.getErrorCode(), 1L);
                }
            }
            // prepare runs only when the group already holds entries; the registration below
            // happens either way.
            if (!queueGroup.isEmpty()) {
                wmsQueueScheduler.prepare(queueGroup);
            }
            // start creates an empty inner map here for every loaded task. This lets the per-task
            // blockRkey and blockPrd call get without a null check, and lets the engine-wide
            // versions reach every task.
            for (String task : taskMap.keySet()) {
            	blockedRKeyMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            for (String task : taskMap.keySet()) {
            	blockedPrdMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            wmsQueueScheduler.add(queueGroup);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "TES_ERR--> " + "TE_INITIALIZATION_FAILED " + name, e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_INITIALIZATION_FAILED.getErrorCode(), 1L);
            return false;
        }

    }

    /**
     * Reopens the queue group and clears the stopped flag set by stop.
     */
    public void restart() {
        stopEngine = false;
        queueGroup.open();
    }

    /**
     * Sets the drain mode that process reads for every event it dequeues after this call.
     */
    public void setDrain(boolean isdrain) {
        this.drain = isdrain;
    }

    /**
     * Rejects new events through handle and chain and closes the queue group; restart undoes both.
     */
    public void stop() {
        stopEngine = true;
        queueGroup.close();
    }

    /**
     * The checks run in a fixed order: stopped, then the block and expiry gate, then isolation,
     * then task lookup, then the task's filter. Only an event that passes all of them is added to
     * the queue group.
     */
    public void handle(WmsEvent event) {
        String opr = event.getOpr();
        if (stopEngine) {
            StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_STOPPED.getErrorCode(), 1L);
            return;
        }
        String prd = event.getHeader("prd");
        if (prd == null) {
            prd = "null";
        }
        String rkey = event.getRKey();
        if (rkey == null) {
            rkey = "null";
        }
        // A blocked or expired event is dropped here, before the isolation check, so a block takes
        // precedence over isolation.
        if (isBlocked(event)) {
            return;
        }
        // Isolated events skip the filter and the queue group entirely and run on
        // isolationExecutor instead.
        if (enableIsolation && isolationManager.isIsolated(event)) {
            isolationExecutor.execute(event);
            return;
        }
        WmsTask task = taskMap.get(event.getTaskName());
        if (task == null) {
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1L);
            logger.log(Level.SEVERE, "TES_ERR --> " + "INVALID_TASK Task {0} not found task manager - {1}", new Object[]{opr, tmName});
            return;
        }
        // When filter returns false the caller gets no signal; only a filter stat and an external
        // log line record the event.
        if (task.filter(event)) {
            queueGroup.add(event);
            // Tells the scheduler that this group has work after every add.
            wmsQueueScheduler.addQueue(queueGroup);
        } else {
            StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            ServerUtil.logExternal(event, "delegate", "event_filter_end");
        }
    }

    /**
     * Runs the event's task synchronously on the caller's thread, bypassing the queue, the filter
     * and isolation. Returns true only when task.handle returns without throwing.
     */
    public boolean chain(WmsEvent event) {
        String opr = event.getOpr();
        if (stopEngine) {
            StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_CHAIN_STOPPED.getErrorCode(), 1L);
            return false;
        }
        String rkey = event.getRKey();
        if (rkey == null) {
            rkey = "null";
        }
        if (isBlocked(event)) {
            return false;
        }
        try {
            if (opr == null) {
                throw new WMSEventException("Operation Not Defined");
            }
            WmsTask task = taskMap.get(event.getTaskName());
            if (task == null) {
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "TES_ERR --> " + "INVALID_TASK Task {0} not found task manager - {1}", new Object[]{opr, tmName});
                throw new WMSTaskNotFoundException("Task " + opr + " not found");
            }
            // Bounced events are refused here; only process routes bounced events to handleBounce.
            if (event.isBounced()) {
                return false;
            }
            // process reads this same inqueuetime key when it computes queuing time.
            event.putData("inqueuetime", "" + System.currentTimeMillis());
            task.handle(event);
            return true;
        } catch (Exception exp) {
            logger.log(Level.INFO, "TES_ERR --> " + "Unable to chain task : " + exp.getMessage() + " : " + opr, exp);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1L);
            return false;
        }
    }

    /**
     * Records the number of entries removed as the size before minus the size after: 100 before
     * and 40 after gives 60. Adds that happen between the two reads change that figure.
     */
    public String drainQueue(String queueID, int drainCount) {
        int previousSize = queueGroup.size();
        logger.info("TES --> drain initiated taskmanager - " + tmName + " taskengine - " + name + " queueID - " + queueID + " drainCount - " + drainCount + " queue size - " + previousSize);
        String result = queueGroup.drain(queueID, drainCount);
        logger.info("TES --> drain completed taskmanager - " + tmName + " taskengine - " + name + " queueID - " + queueID + " drainCount - " + drainCount + " queue size - " + queueGroup.size());
        StatsDB.addDataInstant(System.currentTimeMillis(), "drainstats", DC.getServertype(), DC.getCluster(), tmName, name, queueID, previousSize - queueGroup.size());
        return result;
    }

    /**
     * Adds a block entry for every loaded task, keeping the counters of tasks that were already
     * blocked, then sets isBlocked.
     */
    public String blockEngine() {
        if (isBlocked)
            return "TaskEngine - " + name + " is already blocked";
        for (String task : taskMap.keySet()) {
            if (!blockedTaskMap.containsKey(name + "." + task)) {
                blockedTaskMap.put(name + "." + task, new AtomicLong());
            }
        }
        isBlocked = true;
        return "Blocked TaskEngine - " + name;
    }

    /**
     * Every outcome returns a message string. The block applies to the next event whose opr is
     * engine.task.
     */
    public String blockTask(String task) {
        if (isBlocked)
            return "TaskEngine - " + name + " is blocked";
        if (!taskMap.containsKey(task))
            return "invalid task";
        if (!blockedTaskMap.containsKey(name + "." + task)) {
            blockedTaskMap.put(name + "." + task, new AtomicLong());
            return "Blocked Task - " + name + "." + task;
        }
        return "Task - " + name + "." + task + " is alredy blocked";
    }

    /**
     * The next count events of this task that reach process are discarded unhandled: count 2 drops
     * two events and the third runs. A repeat call replaces the remaining count instead of adding
     * to it. handle still queues these events.
     */
    public String dropTask(String task, int count) {
        if (count <= 0)
            return "Invalid count - " + count;
        if (isBlocked)
            return "TaskEngine - " + name + " is blocked";
        if (!taskMap.containsKey(task))
            return "invalid task";
        droppedTaskMap.put(name + "." + task, new AtomicLong(count));
        return "Dropped Task - " + name + "." + task;
    }

    /**
     * Blocks the rkey for every task known at start. An rkey that is already blocked gets a new
     * counter, which resets its count to zero.
     */
    public String blockRkey(String rkey) {
        for (String opr : blockedRKeyMap.keySet()) {
            blockedRKeyMap.get(opr).put(rkey, new AtomicLong());
        }
        return "Blocked Rkey - " + rkey;
    }

    /**
     * The inner map exists for every task in taskMap, because start created one per loaded task.
     */
    public String blockRkey(String rkey, String task) {
        if (!taskMap.containsKey(task))
            return "invalid task";
        blockedRKeyMap.get(name + "." + task).put(rkey, new AtomicLong());
        return "RKey - " + rkey + " is blocked";
    }

    /**
     * Works like the engine-wide blockRkey but on the prd maps, and re-blocking likewise resets
     * the counter.
     */
    public String blockPrd(String prd) {
        for (String opr : blockedPrdMap.keySet()) {
            blockedPrdMap.get(opr).put(prd, new AtomicLong());
        }
        return "Blocked prd - " + prd;
    }

    public String blockPrd(String prd, String task) {
        if (!taskMap.containsKey(task))
            return "invalid task";
        blockedPrdMap.get(name + "." + task).put(prd, new AtomicLong());
        return "Prd - " + prd + " is blocked";
    }

    /**
     * Isolates every loaded task through the isolation manager, then sets isIsolated. The finer
     * isolate and deisolate calls are refused until deIsolateEngine runs.
     */
    public String isolatedEngine() {
        if(isIsolated)
            return "TaskEngine - " + name + " is already isolated";
        for (String task : taskMap.keySet()) {
            isolationManager.isolateTask(task);
        }
        this.isIsolated = true;
        return "Isolated TaskEngine - " + name;
    }

    public String isolateTask(String task) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        if (!taskMap.containsKey(task))
            return "invalid task";
        return isolationManager.isolateTask(task);
    }

    /**
     * The prd is not checked against any table here; it goes straight to the isolation manager,
     * and isolateRkey below does the same with its rkey.
     */
    public String isolatePrd(String prd) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        return isolationManager.isolatedPrd(prd);
    }

    public String isolateRkey(String rkey) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        return isolationManager.isolatedRkey(rkey);
    }

    /**
     * Replaces the task block map with an empty one. This also lifts tasks blocked one by one
     * before the engine block and discards their counters. Rkey and prd blocks stay in place.
     */
    public String unblockEngine() {
        if (!isBlocked)
            return "TaskEngine - " + name + " is already unblocked";
        blockedTaskMap = new ConcurrentHashMap<>();
        isBlocked = false;
        return "Unblocked TaskEngine - " + name;
    }

    /**
     * Refused while the engine-wide block is on; only unblockEngine lifts that block.
     */
    public String unblockTask(String task) {
        if (isBlocked)
            return "TaskEngine - " + name + " is blocked";
        if (!taskMap.containsKey(task))
            return "invalid task";
        if (blockedTaskMap.containsKey(name + "." + task)) {
            blockedTaskMap.remove(name + "." + task);
            return "Unblocked Task - " + name + "." + task;
        }
        return "Task - " + name + "." + task + " is not blocked";
    }

    /**
     * Removes the rkey from every task's map; maps that never held it are unchanged.
     */
    public String unblockRkey(String rkey) {
        for (String opr : blockedRKeyMap.keySet()) {
            blockedRKeyMap.get(opr).remove(rkey);
        }
        return "UnBlocked Rkey - " + rkey;
    }

    public String unblockRkey(String rkey, String task) {
        if (!taskMap.containsKey(task))
            return "invalid task";
        blockedRKeyMap.get(name + "." + task).remove(rkey);
        return "RKey - " + rkey + " is unblocked";
    }

    public String unblockPrd(String prd) {
        for (String opr : blockedPrdMap.keySet()) {
            blockedPrdMap.get(opr).remove(prd);
        }
        return "UnBlocked prd - " + prd;
    }

    public String unblockPrd(String prd, String task) {
        if (!taskMap.containsKey(task))
            return "invalid task";
        blockedPrdMap.get(name + "." + task).remove(prd);
        return "Prd - " + prd + " is unblocked";
    }

    /**
     * The flag is cleared first, and the reply text comes from the isolation manager.
     */
    public String deIsolateEngine() {
        if(!isIsolated)
            return "TaskEngine - " + name + " is already deisolated";
        this.isIsolated = false;
        return isolationManager.deIsolateEngine();
    }

    public String deIsolateTask(String task) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        if (!taskMap.containsKey(task))
            return "invalid task";
        return isolationManager.deIsolateTask(task);
    }

    public String deIsolatePrd(String prd) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        return isolationManager.deIsolatePrd(prd);
    }

    public String deIsolateRkey(String rkey) {
        if(isIsolated)
            return "TaskEngine - " + name + " is isolated";
        return isolationManager.deIsolateRkey(rkey);
    }

    /**
     * Returns a map with the keys task, rkey and prd, each present only when something is blocked
     * under it. The outer rkey and prd maps are copies, but the inner maps and the task map are
     * the live ones, so their counters keep changing after return.
     */
    public ConcurrentHashMap<String, Object> getBlockedStatus() {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        if (!blockedTaskMap.isEmpty()) {
            map.put("task", blockedTaskMap);
        }
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> rkeyMap = new ConcurrentHashMap<>();
        rkeyMap.putAll(blockedRKeyMap);
        // Removing entries during this loop is allowed because ConcurrentHashMap iterators are
        // weakly consistent and do not throw ConcurrentModificationException. Only the copy is
        // trimmed; blockedRKeyMap keeps its empty inner maps.
        for (Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : rkeyMap.entrySet()) {
            if (entry.getValue().isEmpty()) {
                rkeyMap.remove(entry.getKey());
            }
        }
        if (!rkeyMap.isEmpty()) {
            map.put("rkey", rkeyMap);
        }
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> prdMap = new ConcurrentHashMap<>();
        prdMap.putAll(blockedPrdMap);
        for (Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : prdMap.entrySet()) {
            if (entry.getValue().isEmpty()) {
                prdMap.remove(entry.getKey());
            }
        }
        if (!prdMap.isEmpty()) {
            map.put("prd", prdMap);
        }
        return map;
    }

    public HashMap<String, ConcurrentHashMap<String, AtomicLong>> getIsolationStatus() {
        return isolationManager.getIsolationStatus();
    }

    /**
     * The queue group keeps these statistics; the engine only passes them through.
     */
    public Hashtable<String, String> getStats() 
    {
        return queueGroup.getStats();
    }
    
    public ArrayList<Hashtable<String,String>> getWmsQStats()
    {
        return queueGroup.getWmsQStats();
    }
    public void clearStats()
    {
        queueGroup.clearStats();
    }

    public int getQueueSize() {
        return queueGroup.size();
    }

    /**
     * The gate runs again here so that blocks set, or expiries passed, while the event waited in
     * the queue still apply. Then pending drops take effect, a handler is chosen, changes to the
     * event are checked and timings are recorded.
     */
    public void process(WmsEvent event) {
        String opr = event.getOpr();
        try {
            if (isBlocked(event)) {
                return;
            }
            // Tags the log context with the event's request id; the outer finally removes it on
            // every exit path.
            ZohoLogsUtil.setEventReqId(event);
            if (event.isTampered()) {
                StatsDB.addData("testampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            }
            // Matches on opr, so only events whose opr is engine.task use up the counter that
            // dropTask set.
            if (droppedTaskMap.containsKey(opr)) {
                try {
                    long count = droppedTaskMap.get(opr).decrementAndGet();
                    if (count <= 0) {
                        droppedTaskMap.remove(opr);
                    }
                    return;
                } catch (NullPointerException e) {
                    logger.fine("NullPointerException --> " + e.getMessage());
                    return;
                }
            }
            long inqtime = -1;
            String iqtime = (String) event.getData("inqueuetime");
            if (iqtime != null) {
                inqtime = Long.parseLong(iqtime);
            }
            WmsTask task = taskMap.get(event.getTaskName());
            if (task == null) {
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1L);
                logger.log(Level.SEVERE, "TES_ERR --> " + "INVALID_TASK Task {0} not found task manager - {1}", new Object[]{opr, tmName});
                return;
            }
            // The flag set here is reset by WmsTask.clear in the finally below, whether or not the
            // task throws.
            WmsTask.setAsIsolatedTask(false);
            long stime = System.currentTimeMillis();
            String handleType = "";
            // Captured before handling so that the check after the task returns can tell whether
            // the task changed the event's rkey, opr or prd.
            String rkey = event.getRKey();
            String prd = event.getHeader("prd");
            try {
                // The precedence is drain mode, then bounced, then the isdeferredevent header,
                // then the normal handler. Only the normal path increments the task's
                // dependency-matrix count.
                if (drain) {
                    handleType = "drain";
                    task.handleDrain(event);
                } else if (event.isBounced()) {
                    handleType = "bounce";
                    task.handleBounce(event.getBounceDetails(), event);
                } else if (Boolean.parseBoolean(event.getHeader("isdeferredevent"))) {
                    handleType = "defer";
                    // A deferred event carries its batch as a List under the desdata key.
                    task.handle((List) event.getData("desdata"));
                } else {
                    handleType = "handle";
                    DMTreeNode node = taskNodeMap.get(event.getTaskName());
                    task.handle(event);
                    node.incrementCount();
                }
            } catch (Exception e) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("TES_ERR --> " + "TE_HANDLE_EXP Exception in task evt: ").append("opr = ").append(opr).append(" || ").append("tmname = ").append(tmName).append(" || ").append("reqid = ").append(event.getHeader("reqid")).append(" || ").append("rkey = ").append(event.getRKey()).append(" || ").append("isBounced = ").append(event.isBounced()).append(" || ").append("drain = ").append(drain);
                logger.log(Level.SEVERE, buffer.toString(), e);
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1L);
            } finally {
                WmsTask.clear();
            }
            // Only the first change found is recorded, checking rkey, then opr, then prd. A value
            // that was null before handling skips its check.
            if (rkey != null && !rkey.equals(event.getRKey())) {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, null, null, "rkey_tampered", 1);
            } else if (opr != null && !opr.equals(event.getOpr())) {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, opr, event.getOpr(), "opr_tampered", 1);
            } else if (prd != null && !prd.equals(event.getHeader("prd"))) {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, event.getHeader("prd"), "prd_tampered", 1);
            }
            // Runs after every event that reached its task, whether the handler succeeded or
            // threw.
            isolationManager.decrement(event);
            if (prd == null) {
                prd = "unknown";
            }
            long currenttime = System.currentTimeMillis();
            // Queuing time is now minus inqueuetime minus execution time, which is the wait from
            // enqueue until handling began. For example, inqueuetime 1000, start 1300 and end 1350
            // give an execution time of 50 and a queuing time of 300.
            long executiontime = currenttime - stime;
            long queuingTime = currenttime - inqtime - executiontime;
            StatsDB.addData("taskenginetime", tmName, name, opr, 1, currenttime - inqtime - executiontime, executiontime);
            StatsDB.addData("tesoutstats", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, handleType, 1, currenttime - inqtime - executiontime, executiontime);
            ServerUtil.logExternal(event, "delegate", queuingTime, executiontime, "event_end");
        } catch (Exception exp) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("TES_ERR --> " + "TE_PROCESS_EXP Exception in task evt: ").append("opr = ").append(opr).append(" || ").append("tmname = ").append(tmName).append(" || ").append("reqid = ").append(event.getHeader("reqid")).append(" || ").append("rkey = ").append(event.getRKey());
            logger.log(Level.SEVERE, buffer.toString(), exp);
            ServerUtil.logExternal(event, "delegate", "event_error:" + exp.getMessage());
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_PROCESS_EXP.getErrorCode(), 1L);
            return;
        } finally {
            ZohoLogsUtil.removeEventReqId();
        }
    }

    /**
     * Returns true to drop the event. As side effects, it increments the matching block counter
     * and writes a stat and an external log line. The checks run in this order: missing opr,
     * blocked task, blocked rkey, blocked prd, expiry.
     */
    private boolean isBlocked(WmsEvent event) {
        String opr = event.getOpr();
        if (opr == null) {
            ServerUtil.logExternal(event, "delegate", "event_opr_not_present");
            return true;
        }
        // An unblock between containsKey and get leaves get returning null; the catch absorbs
        // that, and the event is still dropped.
        if (blockedTaskMap.containsKey(opr)) {
            try {
                blockedTaskMap.get(opr).incrementAndGet();
            } catch (NullPointerException e) {
                logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_opr_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            return true;
        } else if (event.getRKey() != null && blockedRKeyMap.containsKey(opr) && blockedRKeyMap.get(opr).containsKey(event.getRKey())) {
            try {
                blockedRKeyMap.get(opr).get(event.getRKey()).incrementAndGet();
            } catch (NullPointerException e) {
                logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_rkey_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            return true;
        } else if (event.getHeader("prd") != null && blockedPrdMap.containsKey(opr) && blockedPrdMap.get(opr).containsKey(event.getHeader("prd"))) {
            try {
                blockedPrdMap.get(opr).get(event.getHeader("prd")).incrementAndGet();
            } catch (NullPointerException e) {
                logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_prd_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            return true;
        }
        // An expiry of zero or less means the event never expires. A positive value is a
        // millisecond deadline compared against System.currentTimeMillis.
        long expirytime = event.getExpiryTime();
        if (expirytime > 0 && expirytime < System.currentTimeMillis()) {
            String inqtime = (String) event.getData("inqueuetime");
            // Logs how long the event waited since inqueuetime when that stamp exists, and zero
            // otherwise.
            if (inqtime != null) {
                ServerUtil.logExternal(event, "delegate", System.currentTimeMillis() - Long.parseLong(inqtime), 0L, "event_dropped_ttl");
            } else {
                ServerUtil.logExternal(event, "delegate", 0L, 0L, "event_dropped_ttl");
            }
            StatsDB.addData("droppedevents", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            return true;
        }
        return false;
    }
    
    public String getName() {
        return name;
    }

}
