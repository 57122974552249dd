/*
 * Routes events for one named engine to task objects that are loaded at startup. start builds
 * taskMap from a properties file or from XML nodes and registers the queue group with the
 * scheduler. handle screens each event and enqueues it, and process runs a dequeued event through
 * its task and records timing, memory and tamper stats. handle, chain and process all screen
 * through isBlocked, which drops events by blocked opr, rkey or prd, or by expiry. The block, drop
 * and isolate methods edit the maps that isBlocked and the isolation manager read, and start must
 * run before the per-task rkey and prd calls, which rely on the inner maps it creates.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.common.exception.WMSTaskNotFoundException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskEngine
{

    private static Logger logger = Logger.getLogger(TaskEngine.class.getName());
    
    /**
     * Static, so every engine shares this directory, and it holds whatever the last
     * properties-based start set.
     */
    private static String taskConfDir;
    
    /**
     * Prefixes each task name as name.task in the block, drop, rkey and prd maps, and events' opr
     * must match that shape for those entries to apply.
     */
    private final String name;

    /**
     * Used in stats and logs and, in the properties-based start, to choose the configuration
     * subdirectory.
     */
    private final String tmName;
    
    /**
     * Root of the conf/taskmanager tree that the properties-based start reads.
     */
    private final String serverHome;

    /**
     * Only handed on to the queue group.
     */
    private final String dataHome;
    
    private final int inMemBufSize;

    // global drain flag
    private boolean drain;

    // global stop flag
    private boolean stopEngine = false;

    // engine block flag
    private boolean isBlocked = false;

    // engine isolation flag
    private boolean isIsolated = false;
    
    /**
     * Gates only the isolation check in handle; the isolate and deisolate methods still update the
     * isolation manager while it is false.
     */
    private boolean enableIsolation = true;

    /**
     * Toggles whether handle diverts isolated events to the isolation executor, without changing
     * what the isolation manager records.
     */
    protected void enableIsolation()
    {
        this.enableIsolation = true;
    }
    
    protected void disableIsolation()
    {
        this.enableIsolation = false;
    }

    // Shared queue
    private TaskQueueGroup queueGroup;

    // Tree Node
    private DMTreeNode tmNode;

    /**
     * Holds only the most recent task node created by start; per-task lookups go through
     * taskNodeMap.
     */
    private DMTreeNode taskNode;

    /**
     * Task name to its tree node, filled alongside taskMap; process increments the node's count
     * after each event it handles on the normal path.
     */
    private HashMap<String, DMTreeNode> taskNodeMap = new HashMap<String, DMTreeNode>();
    
    //Task class loader
    private ClassLoader classLoader;
    
    //Scheduler
    WMSQueueScheduler wmsQueueScheduler; 
    
    //Isolation ThreadPool
    WMSThreadPoolExecutor isolationExecutor;

    /**
     * Decides per event whether it is isolated, using the threshold and limit given at
     * construction; process calls decrement after each event it runs.
     */
    private TaskEngineIsolationManager isolationManager;

    // tasks handled by this task engine thread
    private HashMap<String, WmsTask> taskMap = new HashMap<String, WmsTask>();

    // blocked tasks
    private ConcurrentHashMap<String, AtomicLong> blockedTaskMap = new ConcurrentHashMap<String, AtomicLong>();

    // dropped tasks
    private ConcurrentHashMap<String, AtomicLong> droppedTaskMap = new ConcurrentHashMap<String, AtomicLong>();

    // blocked rkeys
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedRKeyMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();

    // blocked prds
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> blockedPrdMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
    
    /* ** Constructors ** */
    public TaskEngine(String serverHome, String dataHome, String name, String tmName, String tesVersion, int bufSize, int highprioritythreads, int mediumprioritythreads, int lowprioritythreads, int isolationThreshold, int maxIsolationLimit, WMSQueueScheduler wmsQueueScheduler, WMSThreadPoolExecutor isolationExecutor, boolean isAREnabled, DMTreeNode tmNode)
    {
        // Delegates with a null class loader, so start resolves task classes through
        // Class.forName's default loader.
        this(serverHome, dataHome, name, tmName, tesVersion, bufSize, highprioritythreads, mediumprioritythreads, lowprioritythreads, isolationThreshold, maxIsolationLimit, wmsQueueScheduler, isolationExecutor, isAREnabled, null, tmNode);
    }
    
    /**
     * Stores collaborators and builds the queue group without loading any tasks, which start does.
     * The priority thread counts reach TaskQueueGroup in medium, high, low order, unlike this
     * constructor's high, medium, low parameters.
     */
    public TaskEngine(String serverHome, String dataHome, String name, String tmName, String tesVersion, int bufSize, int highprioritythreads, int mediumprioritythreads, int lowprioritythreads, int isolationThreshold, int maxIsolationLimit, WMSQueueScheduler wmsQueueScheduler, WMSThreadPoolExecutor isolationExecutor, boolean isAREnabled, ClassLoader classLoader, DMTreeNode tmNode)
    {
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
        this.queueGroup = new TaskQueueGroup(dataHome, tmName, name, tesVersion, mediumprioritythreads, highprioritythreads, lowprioritythreads, inMemBufSize, isAREnabled);
    }

    /* ** Engine and Queue management ** */

    /**
     * <code>start</code> method starts processing the queued events from queue
     * if any and loads the tasks to be handled by the task engine starts the
     * internal queue pool
     */
    public boolean start()
    {

        // Each property maps a task name to a class name. A class that fails to load or
        // instantiate is logged, counted as TASK_NOT_FOUND and skipped, so the engine still starts
        // with the rest. An exception outside that inner try returns false.
        try
        {
        	
        	// Uses the second hyphen-separated part as the configuration subdirectory: "x-mail"
        	// gives "mail", "a-b-c" gives "b", and a name without a hyphen is used whole.
        	String []bundle=tmName.split("-");
        	String tmname=tmName;
        	if(bundle.length>1){
        		tmname=bundle[1];
        	}
        	
        	// The resulting path is serverHome/conf/taskmanager/<tmname>/, and <name>.properties
        	// is read from it.
        	TaskEngine.taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmname + File.separator;
            Properties classMap = ServerUtil.getProperties(TaskEngine.taskConfDir + name + ".properties");
            // The engine node hangs under the task manager node, and each loaded task gets a child
            // node beneath it.
            DMTreeNode teNode = new DMTreeNode(name, null, tmNode);
            Enumeration e = classMap.propertyNames();
            while (e.hasMoreElements())
            {
                String taskName = (String) e.nextElement();
                String taskClass = (String) classMap.get(taskName);
                try
                {
                    if (classLoader==null)
                    {
                        // Task classes need a public no-arg constructor, and a class that is not a
                        // WmsTask fails the cast and is skipped like a missing one.
                        taskMap.put(taskName, (WmsTask) Class.forName(taskClass).getDeclaredConstructor().newInstance());
                    }
                    else
                    {
                        taskMap.put(taskName, (WmsTask) Class.forName(taskClass, true, classLoader).getDeclaredConstructor().newInstance());
                    }
                    taskNode = new DMTreeNode(taskName, null, teNode, true, true);
                    taskNodeMap.put(taskName, taskNode);
                }
                catch (Exception exp)
                {
                    logger.log(Level.SEVERE, "TES_ERR --> TASK_NOT_FOUND"+" Unable to load task " + taskName + " engine = " + this.name + " tmname = " + tmName, exp);
                    StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TASK_NOT_FOUND.getErrorCode(), 1);
                }
            }
            
            // If the queue group already holds events at this point, the scheduler is prepared
            // with it first; the group is added to the scheduler at the end either way.
            if(!queueGroup.isEmpty())
            {
                wmsQueueScheduler.prepare( queueGroup );
            }

            // Creates one empty rkey map and one empty prd map per loaded task, keyed name.task.
            // Because these keys match taskMap, the task overloads of blockRkey, blockPrd and
            // their unblock methods can check taskMap and then look these maps up directly.
            for (String task : taskMap.keySet())
            {
                blockedRKeyMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            for (String task : taskMap.keySet())
            {
                blockedPrdMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            wmsQueueScheduler.add(queueGroup);
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "TES_ERR--> TE_INITIALIZATION_FAILED" + " " + this.name, e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_INITIALIZATION_FAILED.getErrorCode(), 1);
            return false;
        }
    }
    
    /**
     * Overloaded <code>start</code> method that loads the tasks from the given task nodes
     */
    public boolean start(NodeList tNode)
    {
        // Follows the same flow as the properties-based start, but reads the name and classname
        // attributes from each element node and ignores text and other node types. It does not set
        // the shared configuration directory. An element with children hands them to the task
        // through setCustomData before the task is registered.
        try
        {
            String []bundle=tmName.split("-");
            String tmname=tmName;
            if(bundle.length>1){
                tmname=bundle[1];
            }
            DMTreeNode teNode = new DMTreeNode(name, null, tmNode);
            for (int i = 0; i < tNode.getLength(); i++)
            {
                Node node = tNode.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element element = (Element) node;
                    String taskName = element.getAttribute("name");
                    String taskClass = element.getAttribute("classname");
                    try
                    {
                        WmsTask instance = null;
                        if (classLoader==null)
                        {
                            instance = (WmsTask) Class.forName(taskClass).getDeclaredConstructor().newInstance();
                        }
                        else
                        {
                            instance = (WmsTask) Class.forName(taskClass, true, classLoader).getDeclaredConstructor().newInstance();
                        }
                        if(element.hasChildNodes())
                        {
                        	instance.setCustomData(element.getChildNodes());
                        }
                        taskMap.put(taskName, instance);
                        taskNode = new DMTreeNode(taskName, null, teNode, true, true);
                        taskNodeMap.put(taskName, taskNode);
                    }
                    catch (Exception exp)
                    {
                        logger.log(Level.SEVERE, "TES_ERR --> TASK_NOT_FOUND"+" Unable to load task " + taskName + " engine = " + this.name + " tmname = " + tmName, exp);
                        StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TASK_NOT_FOUND.getErrorCode(), 1);
                    }
                }
            }
            
            if(!queueGroup.isEmpty())
            {
                wmsQueueScheduler.prepare( queueGroup );
            }

            for (String task : taskMap.keySet())
            {
                blockedRKeyMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            for (String task : taskMap.keySet())
            {
                blockedPrdMap.put(name + "." + task, new ConcurrentHashMap<String, AtomicLong>());
            }
            wmsQueueScheduler.add(queueGroup);
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "TES_ERR--> TE_INITIALIZATION_FAILED" + " " + this.name, e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_INITIALIZATION_FAILED.getErrorCode(), 1);
            return false;
        }
    }
    
    /**
     * <code>restart</code> method is to start the Task engine Queues after
     * Draining Operation.
     */
    public void restart()
    {
        // Clears the stop flag before reopening the queues, so handle and chain accept events
        // again; only stop sets the flag.
        this.stopEngine = false;
        queueGroup.open();
    }

    /**
     * <code>setDrain</code> is used to set drain for the task engine to drain
     * the queues
     */
    public void setDrain(boolean isdrain)
    {
        // While true, process sends every dequeued event to the task's handleDrain instead of the
        // bounce, deferred or normal paths.
        this.drain = isdrain;
    }

    /**
     * <code>stop</code> is used to set stop for the task engine queue
     */
    public void stop()
    {
        // While set, handle and chain reject new events; process does not read this flag.
        this.stopEngine = true;
        queueGroup.close();
    }

    /**
     * <code>handle</code> method receives an event object containing a WMSQueue
     * name and based on its availablity adds the event into a queue.
     */
    public long handle(WmsEvent event)
    {
        // Screens in this order: stopped engine, isBlocked, isolation, unknown task, then the
        // task's enqueue filter, and every early rejection returns 0. Past those checks it returns
        // the filter's run time in milliseconds whether or not the filter accepted the event, so a
        // filter taking 3 ms returns 3.
        String opr = event.getOpr();

        if (stopEngine)
        {
            StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_STOPPED.getErrorCode(), 1);
            return 0;
        }

        if (isBlocked(event))
        {
            return 0;
        }
        
        // Isolated events skip the task lookup and the enqueue filter and go straight to the
        // isolation executor.
        if(enableIsolation && isolationManager.isIsolated(event))
        {
            isolationExecutor.execute(event);
            return 0;
        }
        
        WmsTask task = taskMap.get(event.getTaskName());
        if (task == null)
        {
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
            logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
            return 0;
        }
        
        long filterStartTime = System.currentTimeMillis();
        boolean enQueueFilterSuccess = task.enQueueFilter(event);
        long enQueueFilterExeTime = System.currentTimeMillis()-filterStartTime;
        if(enQueueFilterSuccess)
        {
            queueGroup.add(event);
            // Adds the event to the group, then tells the scheduler that the group has work.
            wmsQueueScheduler.addQueue(queueGroup);
        }
        else
        {
        	// Filter-rejected events are counted as enqueue filter drops and never reach a queue.
        	StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), "enqueue", tmName, name, opr, 1);
        	ServerUtil.logExternal(event, "delegate", "event_enqueuefilter_end");
        }
        
        return enQueueFilterExeTime;
    }
    
    /**
     * <code>chain</code> method receives an event object  and chain the existing operation to another operation
     */
    public boolean chain(WmsEvent event)
    {
        // Runs the task synchronously on the caller's thread, bypassing the queue, isolation and
        // the enqueue filter. Returns true only when task.handle returns normally; a stopped
        // engine, a blocked or bounced event, or any exception gives false.
        String opr = event.getOpr();

        if (stopEngine)
        {
            StatsDB.addData("stopengine", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_CHAIN_STOPPED.getErrorCode(), 1);
            return false;
        }
        String rkey=event.getRKey();
        if(rkey==null){
        	rkey="null";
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
            	StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
            	logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
                throw new WMSTaskNotFoundException("Task "+opr+" not found");
            }
            // Bounced events are not chained; the bounce path exists only in process.
            if(event.isBounced())
            {
                return false;
            }
            // Stamps the current time so that the queuing time in process and the TTL drop log in
            // isBlocked have a start point.
            event.putData("inqueuetime", ""+System.currentTimeMillis());
            task.handle(event);
            return true;
        }
        catch (Exception exp)
        {
            logger.log(Level.INFO, "TES_ERR --> Unable to chain task : "+ exp.getMessage() + " : " + opr, exp);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1);
            return false;
        }
    }
    
    /**
     * <code>drainQueue</code> drains the task engine queues based on priority
     * if a drain count is assigned then only the number of drain given
     * inputs(low, medium, high, all and default) are drained from queue. this
     * method returns the result of draining the TaskEngine's Queues
     */
    public String drainQueue(String queueID, int drainCount)
    {
        // The size is sampled before and after so the stats record how many events were removed:
        // 120 before and 20 after records 100. The returned string is whatever the queue group's
        // drain reports.
        int previousSize = queueGroup.size();
        logger.info("TES --> drain initiated taskmanager - "+tmName +" taskengine - "+ name + " queueID - "+queueID+" drainCount - "+drainCount+" queue size - "+ previousSize);
        String result =  queueGroup.drain(queueID, drainCount);
        logger.info("TES --> drain completed taskmanager - "+tmName +" taskengine - "+ name + " queueID - "+queueID+" drainCount - "+drainCount+" queue size - "+queueGroup.size());
        StatsDB.addDataInstant(System.currentTimeMillis(), "drainstats", DC.getServertype(), DC.getCluster(), tmName, name, queueID, previousSize - queueGroup.size());
        return result;
    }

    /*
     * *************************************************************************
     * * Block *
     * *************************************************************************
     */

    /**
     * <code>blockEngine</code> method is used to block the task engine by
     * dropping its events while processing.
     */
    public String blockEngine()
    {
        // Gives every task loaded at start an entry in blockedTaskMap, which isBlocked matches
        // against the event's opr; entries already added by blockTask keep their counters.
        if (isBlocked)
        {
            return "TaskEngine - " + name + " is already blocked";
        }
        for (String task : taskMap.keySet())
        {
            if (!blockedTaskMap.containsKey(name + "." + task))
            {
                blockedTaskMap.put(name + "." + task, new AtomicLong());
            }
        }
        // This flag makes blockTask, unblockTask and dropTask refuse until unblockEngine runs.
        isBlocked = true;
        return "Blocked TaskEngine - " + name;
    }

    /**
     * <code>blockTask</code> refers to a task block
     */
    public String blockTask(String task)
    {
        if (isBlocked)
        {
            return "TaskEngine - " + name + " is blocked";
        }
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        // The counter starts at 0 and counts each event isBlocked drops for this task, and
        // getBlockedStatus exposes it.
        if (!blockedTaskMap.containsKey(name + "." + task))
        {
            blockedTaskMap.put(name + "." + task, new AtomicLong());
            return "Blocked Task - " + name + "." + task;
        }
        else
        {
            return "Task - " + name + "." + task + " is alredy blocked";
        }
    }

    /**
     * <code>dropTask</code> refers to dropping a task from processing by the number of events specified
     */
    public String dropTask(String task, int count)
    {
        // Overwrites any earlier count for the task. process decrements the count per matching
        // event and removes it at zero, so a count of 3 skips the next 3 events: 3 to 2, 2 to 1,
        // then 1 to 0, after which the entry is removed.
        if (count <= 0)
        {
            return "Invalid count - " + count;
        }
        if (isBlocked)
        {
            return "TaskEngine - " + name + " is blocked";
        }
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        droppedTaskMap.put(name + "." + task, new AtomicLong(count));
        return "Dropped Task - " + name + "." + task;
    }

    /**
     * <code>blockRkey</code> refers to an RKey block
     */
    public String blockRkey(String rkey)
    {
        // Applies to every task that got an rkey map in start. Repeating the call resets that
        // rkey's counter to 0, because the counter object is replaced.
        for (String opr : blockedRKeyMap.keySet())
        {
            blockedRKeyMap.get(opr).put(rkey, new AtomicLong());
        }
        return "Blocked Rkey - " + rkey;
    }
    
    /**
     * <code>blockRkey</code> refers to an RKey block
     */
    public String blockRkey(String rkey, String task)
    {
        // Checking taskMap first ensures the lookup below finds the map that start created for
        // this task.
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        blockedRKeyMap.get(name + "." + task).put(rkey, new AtomicLong());
        return "RKey - " + rkey + " is blocked";
    }

    /**
     * <code>blockPrd</code> refers to a producer block
     */
    public String blockPrd(String prd)
    {
        // Covers every task that got a prd map in start, and a repeat call replaces the counter
        // with a fresh zero.
        for (String opr : blockedPrdMap.keySet())
        {
            blockedPrdMap.get(opr).put(prd, new AtomicLong());
        }
        return "Blocked prd - " + prd;
    }
    
    /**
     * <code>blockPrd</code> refers to a producer block
     */
    public String blockPrd(String prd, String task)
    {
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        blockedPrdMap.get(name + "." + task).put(prd, new AtomicLong());
        return "Prd - " + prd + " is blocked";
    }
    
    /* ***************************************************************************
     * *                                 ISOLATION                               *
     * ***************************************************************************/
    /**
     * <code>isolatedEngine</code> isolates current engine from normal processing by
     * sending to a separate thread to execute the task.
     */
    public String isolatedEngine()
    {
        // Isolates each loaded task through the isolation manager. The flag then makes the
        // per-task, prd and rkey isolate and deisolate methods refuse until deIsolateEngine runs.
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is already isolated";
        }
        for (String task : taskMap.keySet())
        {
            isolationManager.isolateTask(task);
        }
        isIsolated = true;
        return "Isolated TaskEngine - " + name;
    }
    
    /**
     * <code>isolateTask</code> isolates a task from current task engine by sending
     * to a separate thread to handle the task execution.
     */
    public String isolateTask(String task)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        // Returns the isolation manager's own message for this task.
        return isolationManager.isolateTask(task);
    }
    
    /**
     * <code>isolatePrd</code> isolates a producer to handle the task execution in a separate thread.
     */
    public String isolatePrd(String prd)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        return isolationManager.isolatePrd(prd);
    }
    
    /**
     * <code>isolateRkey</code> isolates a rkey to handle the task execution in a separate thread.
     */
    public String isolateRkey(String rkey)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        return isolationManager.isolateRkey(rkey);
    }
    
    /* ***************************************************************************
     * *                                 UnBlock                                 *
     * ***************************************************************************/

    /**
     * <code>unblockEngine</code> UnBlocks task engine
     */
    public String unblockEngine()
    {
        // Replaces blockedTaskMap with an empty map, so per-task blocks made before blockEngine,
        // and their counters, are cleared as well; rkey and prd blocks are left in place.
        if (!isBlocked)
        {
            return "TaskEngine - " + name + " is already unblocked";
        }
        blockedTaskMap = new ConcurrentHashMap<String, AtomicLong>();
        isBlocked = false;
        return "Unblocked TaskEngine - " + name;
    }

    /**
     * <code>unblockTask</code> refers to a task UnBlock
     */
    public String unblockTask(String task)
    {
        if (isBlocked)
        {
            return "TaskEngine - " + name + " is blocked";
        }
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        // Removing this entry lets isBlocked pass events for the task again, and its drop counter
        // is lost.
        if (blockedTaskMap.containsKey(name + "." + task))
        {
            blockedTaskMap.remove(name + "." + task);
            return "Unblocked Task - " + name + "." + task;
        }
        else
        {
            return "Task - " + name + "." + task + " is not blocked";
        }
    }

    /**
     * <code>unblockRkey</code> refers to an RKey UnBlock
     */
    public String unblockRkey(String rkey)
    {
        // Removes the rkey from every task's map. An rkey that was never blocked causes no change
        // and is still reported as unblocked.
        for (String opr : blockedRKeyMap.keySet())
        {
            blockedRKeyMap.get(opr).remove(rkey);
        }
        return "UnBlocked Rkey - " + rkey;
    }
    
    /**
     * <code>unblockRkey</code> refers to an RKey UnBlock 
     */
    public String unblockRkey(String rkey, String task)
    {
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        blockedRKeyMap.get(name + "." + task).remove(rkey);
        return "RKey - " + rkey + " is unblocked";
    }

    /**
     * <code>unblockPrd</code> refers to a producer UnBlock
     */
    public String unblockPrd(String prd)
    {
        // Removes the prd from every task's map, and the message is the same whether or not it was
        // blocked.
        for (String opr : blockedPrdMap.keySet())
        {
            blockedPrdMap.get(opr).remove(prd);
        }
        return "UnBlocked prd - " + prd;
    }
    
    /**
     * <code>unblockPrd</code> refers to a producer UnBlock
     */
    public String unblockPrd(String prd, String task)
    {
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        blockedPrdMap.get(name + "." + task).remove(prd);
        return "Prd - " + prd + " is unblocked";
    }
    
    
    /* ***************************************************************************
     * *                                 Deisolating                             *
     * ***************************************************************************/
    /**
     * <code>deIsolateEngine</code> removes the isolation of the current engine so that
     * its tasks are executed in the engine threads again.
     */
    public String deIsolateEngine()
    {
        // Clears the engine flag first, then returns the isolation manager's result of deisolating
        // the engine.
        if (!isIsolated)
        {
            return "TaskEngine - " + name + " is already deisolated";
        }
        isIsolated = false;
        return isolationManager.deIsolateEngine();
    }

    /**
     * <code>deIsolateTask</code> removes isolation of a task from current task engine
     */
    public String deIsolateTask(String task)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        if (!taskMap.containsKey(task))
        {
            return "invalid task";
        }
        return isolationManager.deIsolateTask(task);
    }

    /**
     * <code>deIsolatePrd</code> removes isolation of a producer to handle the task execution in a engine thread.
     */
    public String deIsolatePrd(String prd)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        return isolationManager.deIsolatePrd(prd);
    }

    /**
     * <code>deIsolateRkey</code> removes isolation of a rkey to handle the task execution in a engine thread.
     */
    public String deIsolateRkey(String rkey)
    {
        if (isIsolated)
        {
            return "TaskEngine - " + name + " is isolated";
        }
        return isolationManager.deIsolateRkey(rkey);
    }
    

    /*
     * *************************************************************************
     * * Others *
     * *************************************************************************
     */
    
    /**
     * <code>getBlockedStatus</code> returns the blocked status
     */
    public ConcurrentHashMap<String, Object> getBlockedStatus()
    {
        // Returns up to three keys, task, rkey and prd, each present only when it holds at least
        // one block. The task value is the live blockedTaskMap itself, and the rkey and prd copies
        // hold the live inner maps, so the counters keep changing after return.
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        
        if (!blockedTaskMap.isEmpty())
        {
            map.put("task", blockedTaskMap);
        }
        
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> rkeyMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
        rkeyMap.putAll(blockedRKeyMap);
        
        // Removing entries while iterating is allowed on a ConcurrentHashMap. Tasks with no
        // blocked rkeys are dropped only from the copy, so blockedRKeyMap keeps the maps that
        // later block calls need.
        for(Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : rkeyMap.entrySet())
        {
            if(entry.getValue().isEmpty())
            {
                rkeyMap.remove(entry.getKey());
            }
        }
        
        if(!rkeyMap.isEmpty())
        {
            map.put("rkey", rkeyMap);
        }
        
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> prdMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
        prdMap.putAll(blockedPrdMap);
        // Trims tasks without blocked prds from the copy only, for the same reason as the rkey
        // copy above.
        for(Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : prdMap.entrySet())
        {
            if(entry.getValue().isEmpty())
            {
                prdMap.remove(entry.getKey());
            }
        }
        if(!prdMap.isEmpty())
        {
            map.put("prd", prdMap);
        }
        return map;
    }
    
    /**
     * <code>getIsolationStatus</code> returns the isolation status
     */
    public HashMap<String, ConcurrentHashMap<String, AtomicLong>> getIsolationStatus()
    {
        return isolationManager.getIsolationStatus();
    }

    public Hashtable<String, String> getStats()
    {
        // return feedbacks from all the queues
        return queueGroup.getStats();
    }
    
    public ArrayList<Hashtable<String, String>> getWmsQStats()
    {
        // return feedbacks from all the queues
        return queueGroup.getWmsQStats();
    }

    public void clearStats()
    {
        queueGroup.clearStats();
    }
    
    public int getQueueSize()
    {
        return queueGroup.size();
    }
    
    /**
     * <code>process</code> executes the task for a dequeued event and records its stats
     */
    public void process(WmsEvent event)
    {
        // Runs one dequeued event: screen it with isBlocked, honour a pending drop count, look up
        // the task, apply its dequeue filter, dispatch it, then record tamper, timing and memory
        // stats. Exceptions from the task are caught inside, so the stats still run. Other
        // failures land in the outer catch, and the request id set below is removed in the outer
        // finally.
        String opr = event.getOpr();
        try
        {
            if (isBlocked(event))
            {
                return;
            }
            ZohoLogsUtil.setEventReqId(event);
            if(event.isTampered())
            {
            	StatsDB.addData("testampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, 1);
            }
            // The drop map is keyed name.task, so it is matched against the event's opr. The catch
            // covers the entry being removed by another thread between containsKey and get.
            if (droppedTaskMap.containsKey(opr))
            {
                try
                {
                    long count = droppedTaskMap.get(opr).decrementAndGet();
                    if (count <= 0)
                    {
                        droppedTaskMap.remove(opr);
                    }
                    return;
                }
              catch (NullPointerException e)
                {
                  logger.fine("NullPointerException --> " + e.getMessage());
                  return;
                }
            }
            long inqtime = -1;
            String iqtime = (String) event.getData("inqueuetime");
            if (iqtime != null)
            {
              inqtime = Long.parseLong(iqtime);
            }
            WmsTask task = taskMap.get(event.getTaskName());
            if (task == null)
            {
              StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.INVALID_TASK.getErrorCode(), 1);
              logger.log(Level.SEVERE, "TES_ERR --> INVALID_TASK Task {0} not found task manager - {1}", new Object[] { opr, tmName });
              return;
            }
            
            long filterStartTime = System.currentTimeMillis();
            // A rejected event returns before any timer or stats below run, and only the dequeue
            // filter counter is recorded.
            if(!task.deQueueFilter(event))
            {
            	StatsDB.addData("tesfilterstats", DC.getServertype(), DC.getCluster(), "dequeue", tmName, name, opr, 1);

	            ServerUtil.logExternal(event, "delegate", "event_dequeuefilter_end");
				return ;
			}
            long deQueueFilterExeTime = System.currentTimeMillis()-filterStartTime;
            
            // Marks this run as non-isolated through WmsTask before the task runs, and
            // WmsTask.clear is called in the finally block whether or not the task throws.
            WmsTask.setAsIsolatedTask(false);
            long stime = System.currentTimeMillis();
            String handleType = "";
            // rkey, opr and prd are captured before handling so that the checks afterwards can
            // detect the task changing them.
            String rkey = event.getRKey();
            String prd = event.getHeader("prd");
            // Baseline for the per-thread allocation measured after handling.
            long preThreadAllocatedBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes();
            try
            {
                // Paired with clearTaskTimer in the finally block, which runs even when the task
                // throws.
                ThreadsManager.startTaskTimer(task.getAlertTime(),event.getManager(),event.getOpr(),prd,rkey);
                // Drain takes precedence over bounce, and bounce over deferred. A deferred event
                // passes its desdata list to the list overload of handle, and only the normal path
                // increments the task's tree node count.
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
                else if (Boolean.parseBoolean(event.getHeader("isdeferredevent")))
                {
                	handleType = "defer";
                    task.handle((List)event.getData("desdata"));
                }
                else
                {
                	handleType = "handle";
                    // taskMap and taskNodeMap are filled together in start, so a task found above
                    // also has a node here.
                    DMTreeNode node = taskNodeMap.get(event.getTaskName());
                    task.handle(event);
                    node.incrementCount();
                }
            }
            catch (Exception e)
            {
                StringBuilder buffer = new StringBuilder();
              buffer.append("TES_ERR --> TE_HANDLE_EXP Exception in task evt: opr = ").append(opr).append(" || tmname = ").append(this.tmName).append(" || reqid = ").append(event.getHeader("reqid")).append(" || rkey = ").append(event.getRKey()).append(" || isBounced = ").append(event.isBounced()).append(" || drain = ").append(this.drain);
                logger.log(Level.SEVERE, buffer.toString(), e);
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_HANDLE_EXP.getErrorCode(), 1);
            }
            finally
            {
                ThreadsManager.clearTaskTimer();
                WmsTask.clear();
            }
            
            // The else-if chain records at most one tamper kind per event, checking rkey, then
            // opr, then prd; a value that was null before handling is not checked.
            if(rkey != null && !rkey.equals(event.getRKey()) )
            {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, null, null, "rkey_tampered", 1);
            }

            else if(opr != null && !opr.equals(event.getOpr()) )
            {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, opr, event.getOpr(), "opr_tampered", 1);
            }
            
            else if( prd != null && !prd.equals(event.getHeader("prd")) )
            {
                StatsDB.addData("eventtampered", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, event.getHeader("prd"), "prd_tampered", 1);
            }

            // Runs for every event that reaches this point, including those whose task threw
            // inside the inner try.
            isolationManager.decrement(event);
            if(prd == null)
            {
                prd = "unknown";
            }
            long currenttime = System.currentTimeMillis() ;
            long executiontime = currenttime -stime ;
            // Time spent waiting before execution. With inqueuetime 1000, a 5 ms dequeue filter,
            // 30 ms of execution and the clock at 1100, it comes to 1100 - 1000 - 5 - 30 = 65 ms.
            long queuingTime = currenttime - inqtime - deQueueFilterExeTime - executiontime;
            // Bytes this thread allocated during the run, measured from the baseline taken before
            // handling.
            long usedMemoryBytes = ThreadsMonitor.getCurrentThreadAllocatedBytes() - preThreadAllocatedBytes;
            StatsDB.addData("taskenginetime", tmName, name, opr, 1, queuingTime, executiontime);
            StatsDB.addData("tesoutstats", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, handleType, 1, queuingTime, executiontime, deQueueFilterExeTime);
            StatsDB.addData("tesmemusage", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, handleType, 1, usedMemoryBytes);
            StatsDB.addData("tesexecutiontime", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, handleType, "parallel", executiontime);
            StatsDB.addData("tesmemdispersion", DC.getServertype(), DC.getCluster(), tmName, name, opr, prd, handleType, "parallel", usedMemoryBytes);
            ServerUtil.logExternal(event, queuingTime, executiontime, "event_end", usedMemoryBytes);
        }
        catch (Exception exp)
        {
	        StringBuilder buffer = new StringBuilder();
	        buffer.append("TES_ERR --> TE_PROCESS_EXP Exception in task evt: opr = ").append(opr).append(" || tmname = ").append(this.tmName).append(" || reqid = ").append(event.getHeader("reqid")).append(" || rkey = ").append(event.getRKey());
	        logger.log(Level.SEVERE, buffer.toString(), exp);
	        ServerUtil.logExternal(event, "delegate", "event_error:" +exp.getMessage());
	        StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TE_PROCESS_EXP.getErrorCode(), 1);
		}
		finally
		{
			ZohoLogsUtil.removeEventReqId();
		}
    }
    
	/**
	 * Returns true when the event has to be dropped: no operation, blocked task,
	 * rkey or producer, or an expired event.
	 */
	private boolean isBlocked(WmsEvent event)
    {
        // Checks in order and stops at the first hit: missing opr, task block, rkey block, prd
        // block, expiry. Block counters are incremented for each dropped event, and the
        // NullPointerException catches cover an entry being removed by a concurrent unblock
        // between containsKey and get.
        String opr = event.getOpr();
        if (opr == null)
        {
          ServerUtil.logExternal(event, "delegate", "event_opr_not_present");
          return true;
        }
        // Keys are name.task, so a task block only matches events whose opr equals that string;
        // engine mail with task send matches opr mail.send.
        if (this.blockedTaskMap.containsKey(opr))
        {
            try
            {
                this.blockedTaskMap.get(opr).incrementAndGet();
            }
            catch (NullPointerException e)
            {
              logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_opr_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), this.tmName, this.name, opr, 1);
            return true;
        }
          // The rkey maps are keyed name.task as well, and an event without an rkey skips this
          // check.
          if ((event.getRKey() != null) && this.blockedRKeyMap.containsKey(opr) && (this.blockedRKeyMap.get(opr).containsKey(event.getRKey())))
        {
            try
            {
            	this.blockedRKeyMap.get(opr).get(event.getRKey()).incrementAndGet();
            }
            catch (NullPointerException e)
            {
                logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_rkey_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), this.tmName, this.name, opr, 1);
            return true;
        }
        // An event without a prd header skips this check.
        if ((event.getHeader("prd") != null) && this.blockedPrdMap.containsKey(opr) && (this.blockedPrdMap.get(opr).containsKey(event.getHeader("prd"))))
        {
            try
            {
                this.blockedPrdMap.get(opr).get(event.getHeader("prd")).incrementAndGet();
            }
            catch (NullPointerException e)
            {
              logger.fine("NullPointerException --> " + e.getMessage());
            }
            ServerUtil.logExternal(event, "delegate", "event_dropped_prd_blocked");
            StatsDB.addData("blockedevents", DC.getServertype(), DC.getCluster(), this.tmName, this.name, opr, 1);
            return true;
        }
        // An expiry of 0 or less means the event never expires. Otherwise the event is dropped
        // once the clock passes that time, and the log carries how long it has waited since
        // inqueuetime when that stamp exists.
        long expirytime = event.getExpiryTime();
        if ((expirytime > 0L) && (expirytime < System.currentTimeMillis()))
        {
            String inqtime = (String)event.getData("inqueuetime");
            if (inqtime != null)
            {
              ServerUtil.logExternal(event, "delegate", System.currentTimeMillis() - Long.parseLong(inqtime), 0L, "event_dropped_ttl");
            }
            else
            {
              ServerUtil.logExternal(event, "delegate", 0L, 0L, "event_dropped_ttl");
            }
            StatsDB.addData("droppedevents", DC.getServertype(), DC.getCluster(), this.tmName, this.name, opr, 1);
            return true;
        }
        return false;
    }
	
	public String getName()
	{
	    return this.name ;
	}
}
