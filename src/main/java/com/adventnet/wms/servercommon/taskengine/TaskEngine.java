/*
 * Loads a name-to-task map from the engine's properties file and dispatches events to those tasks.
 * Events run either through a thread pool fed by a buffered queue or directly on the caller's
 * thread. start must run before handle, because the executor is created there. The executor hands
 * each event to EventHandler, which calls process; process and chain find the task from the second
 * dotted part of the event's operation. The drain and stop flags are plain fields set by setDrain
 * and stop and read on these paths.
 */
package com.adventnet.wms.servercommon.taskengine;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSEventException;
import com.adventnet.wms.common.exception.WMSTaskNotFoundException;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One engine of the legacy TaskManager. Its tasks are listed in conf/taskengine/<name>.properties
 * (task name = WmsTask class); an event "name.task" runs the task's handle on one of the engine's
 * threads. Its medium, high and low thread counts give the size of its pool; a FIFO engine runs on
 * one thread, so its events run in the order they came.
 */
public class TaskEngine {

    private static Logger logger = Logger.getLogger(TaskEngine.class.getName());
    private final String name;
    private final int threads;
    private boolean drain = false;
    private boolean stopEngine = false;
    private final BufferedQueue queue;
    private WMSThreadPoolExecutor executor;
    private HashMap<String, WmsTask> taskMap = new HashMap<String, WmsTask>();

    public TaskEngine(String name, int bufSize, int mediumprioritythreads, int highprioritythreads, int lowprioritythreads, boolean fifo) {
        this.name = name;
        int count = mediumprioritythreads + highprioritythreads + lowprioritythreads;
        // For example, 2, 3 and 1 threads give a pool of 6; FIFO mode, or a total of zero or less,
        // gives 1.
        this.threads = (fifo || count <= 0) ? 1 : count;
        // The queue lives under ServerUtil.dataHome in a directory named after the engine with a
        // _tmp suffix, and becomes the executor's work queue in start.
        this.queue = new BufferedQueue(ServerUtil.dataHome + "newbqueue" + File.separator + "taskengine" + File.separator + name + "_tmp", name, bufSize, false, "TaskEngine", name);
    }

    public boolean start() {
        Properties classMap = ServerUtil.getProperties(ServerUtil.serverHome + File.separator + "conf" + File.separator + "taskengine" + File.separator + name + ".properties");
        Enumeration e = classMap.propertyNames();
        while (e.hasMoreElements()) {
            String taskName = (String) e.nextElement();
            String taskClass = (String) classMap.get(taskName);
            try {
                // A class that fails to load or instantiate, or is not a WmsTask, is logged and
                // skipped. The engine still starts, and events for that task then fail with
                // task-not-found.
                taskMap.put(taskName, (WmsTask) Class.forName(taskClass).getDeclaredConstructor().newInstance());
            } catch (Exception exp) {
                logger.log(Level.INFO, "Unable to load task " + taskName + " engine=" + name, exp);
            }
        }
        // threads is passed as both the core and the maximum count.
        executor = new WMSThreadPoolExecutor("TaskEngine/-" + name, threads, threads, 0, TimeUnit.MILLISECONDS, queue, new EventHandler());
        return true;
    }

    public void handle(WmsEvent event) {
        // Only new events are refused; events already queued still reach process, which does not
        // check this flag.
        if (stopEngine) {
            logger.info("TaskEngine has been stopped; Dropping event " + event.getOpr());
            return;
        }
        executor.execute(event);
    }

    /**
     * Runs the task at once on the caller's thread. Returns false when the engine is stopped, the
     * event is bounced, or the task fails.
     */
    public boolean chain(WmsEvent event) {
        if (stopEngine) {
            logger.info("TaskEngine has been stopped; Dropping event inside chain; " + event.getOpr());
            return false;
        }
        try {
            WmsTask task = getTask(event);
            // Unlike process, which passes bounced events to handleBounce, this path returns false
            // without handling them.
            if (event.isBounced()) {
                return false;
            }
            event.putData("inqueuetime", "" + System.currentTimeMillis());
            task.handle(event);
            return true;
        } catch (Exception exp) {
            logger.log(Level.INFO, "Unable to chain task : " + exp.getMessage() + " : " + event, exp);
        }
        return false;
    }

    private WmsTask getTask(WmsEvent event) throws Exception {
        if (event.getOpr() == null) {
            throw new WMSEventException("Operation Not Defined");
        }
        // For example, "mail.send" looks up send and "a.b.c" looks up b; "mail", with no dot,
        // finds no task and throws.
        String[] opr = event.getOpr().split("\\.");
        WmsTask task = opr.length > 1 ? taskMap.get(opr[1]) : null;
        if (task == null) {
            throw new WMSTaskNotFoundException("Task " + event.getOpr() + " not found");
        }
        return task;
    }

    /**
     * Queued events: drain mode hands them to handleDrain, bounced ones go to handleBounce.
     */
    public void process(WmsEvent event) {
        try {
            WmsTask task = getTask(event);
            // Drain takes priority, so a bounced event in drain mode also goes to handleDrain.
            if (drain) {
                task.handleDrain(event);
            } else if (event.isBounced()) {
                task.handleBounce(event.getBounceDetails(), event);
            } else {
                task.handle(event);
            }
            // Reached only when the task returns normally; a thrown exception is logged as
            // event_error with its message instead.
            ServerUtil.logExternal(event, "delegate", "event_end");
        } catch (Exception exp) {
            logger.log(Level.INFO, "Error in task evt: " + event, exp);
            ServerUtil.logExternal(event, "delegate", "event_error:" + exp.getMessage());
        }
    }

    public void shutdown() {
        // The executor is shut down before the queue closes; restart reverses the order, reopening
        // the queue before the executor.
        executor.shutdown();
        queue.close();
    }

    public void restart() {
        queue.open();
        executor.restart();
    }

    public void setDrain(boolean isdrain) {
        drain = isdrain;
    }

    public void stop() {
        // Nothing here clears this flag, so restart does not make handle or chain accept events
        // again.
        this.stopEngine = true;
    }

    public Hashtable getStats() {
        return queue.getStats();
    }

    public ArrayList<Hashtable<String, String>> getWmsQStats() {
        ArrayList<Hashtable<String, String>> stats = new ArrayList<Hashtable<String, String>>();
        // The engine has one queue, so the list holds one entry.
        stats.add(queue.getWmsQStats());
        return stats;
    }

    public void clearStats() {
        queue.clearStats();
    }

    public String getName() {
        return name;
    }

    private class EventHandler implements com.adventnet.wms.servercommon.components.executor.WmsTask {
        @Override
        public void handle(Object obj) {
            // The cast relies on handle submitting only WmsEvent objects to the executor.
            process((WmsEvent) obj);
        }
    }
}
