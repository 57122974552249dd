package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TextBuilder;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadMessageBuilder;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.servercommon.components.executor.AbsTPEStatHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread pool combined with a work queue.
 * <p/>
 * Submitted events are added to the queue and the pool threads take them from the queue and pass them to the configured WmsTask.
 */

public class WMSThreadPoolExecutor {

    private Logger logger = Logger.getLogger(WMSThreadPoolExecutor.class.getName());

    private final String name;
    private String queueType;

    private final Boolean isBlockingQueue;
    private final BufferedQueue workQueue;
    private final BlockingQueue workBlockingQueue;
    private final ReentrantLock mainLock = new ReentrantLock();
    /**
     * Both sets are guarded by mainLock. Insertion order makes core-size changes promote or demote
     * the oldest workers first.
     */
    private final HashSet<Worker> coreWorkers = new LinkedHashSet<Worker>();
    private final HashSet<Worker> nonCoreWorkers = new LinkedHashSet<Worker>();
    /**
     * Free ids for naming non-core threads; the smallest one is taken first.
     */
    private final SortedSet<Integer> freeWorkerIds = new TreeSet<Integer>();

    private int largestPoolSize = 0;
    private int largestActivePoolSize = 0;
    private AtomicInteger currentPoolSize = new AtomicInteger();
    private AtomicInteger activePoolSize = new AtomicInteger();
    private AtomicLong blockedCount = new AtomicLong();
    private AtomicLong completedTaskCount = new AtomicLong();
    /**
     * Held in milliseconds.
     */
    private volatile long keepAliveTime;
    private boolean isShutDown = false;
    private volatile int corePoolSize;
    private volatile int maximumPoolSize;
    private int threadCreationLimit;
    private int maxQueueLimit;
    private WmsTask wmstask;
    private String state = "Running";
    private boolean isPaused = false;
    private boolean isBlocked = false;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition pauseCondition = pauseLock.newCondition();
    private AtomicLong newThreadsStarted = new AtomicLong(0L);
    /**
     * Once set, the in, out and blocked counts and the task errors of every pool go to this
     * handler instead of the server's own stats.
     */
    private static volatile AbsTPEStatHandler tpeStatsHandler = null;

    public static void setTPEStatsHandler(AbsTPEStatHandler handler) {
        tpeStatsHandler = handler;
    }

    /**
     * Creates WMS ThreadPool Executor
     *
     * @param name          Name of the Thread Pool
     * @param corePoolSize  Number of Core threads in the Pool
     * @param keepAliveTime Halt the excess thread for specified time
     * @param unit          Unit of KeepAliveTime
     * @param workQueue     Queue in which the messages are stored
     * @param wmstask       Class where the handling of message is defined
     * @param maximumPoolSize Maximum no of threads that can be created
     */
    public WMSThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BufferedQueue workQueue, WmsTask wmstask) {
        // threadCreationLimit defaults to maximumPoolSize. With core 4 and max 10, non-core
        // threads are added only once 10 events are queued.
        this(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, maximumPoolSize, workQueue, wmstask);
    }

    /**
     * Creates WMS ThreadPool Executor
     *
     * @param name                Name of the Thread Pool
     * @param corePoolSize        Number of Core threads in the Pool
     * @param keepAliveTime       Halt the excess thread for specified time
     * @param unit                Unit of KeepAliveTime
     * @param workQueue           Queue in which the messages are stored
     * @param wmstask             Class where the handling of message is defined
     * @param threadCreationLimit Queue size at which non-core threads start getting created
     * @param maximumPoolSize Maximum no of threads that can be created
     */
    public WMSThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, int threadCreationLimit, BufferedQueue workQueue, WmsTask wmstask) {
        if (corePoolSize < 0 || maximumPoolSize <= 0 || maximumPoolSize < corePoolSize || keepAliveTime < 0)
            throw new IllegalArgumentException();
        if (workQueue == null || wmstask == null)
            throw new NullPointerException();
        // The limit is kept at or above corePoolSize. With core 4 and limit 2 it becomes 4. A core
        // size of 0 always forces 1, so a single queued event can start a non-core thread.
        if (corePoolSize > threadCreationLimit) threadCreationLimit = corePoolSize;
        if (threadCreationLimit <= 0 || corePoolSize == 0) threadCreationLimit = 1;
        this.workBlockingQueue = null;
        this.name = name;
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.workQueue = workQueue;
        this.isBlockingQueue = false;
        this.keepAliveTime = unit.toMillis(keepAliveTime);
        this.wmstask = wmstask;
        this.threadCreationLimit = threadCreationLimit;
        long minimumKeepAliveTime = WMSThreadPoolExecutorInventory.getMinKeepAliveTime();
        queueType = "BufferedQueue";
        // The requested value is sent to stats before it is raised to the inventory minimum.
        if (this.keepAliveTime < minimumKeepAliveTime) {
            logger.info("MG --> wtpe - " + name + " keepAliveTime reset " + this.keepAliveTime + "ms to " + minimumKeepAliveTime + "millis");
            StatsDB.addData("tpetimestats", DC.getCluster(), name, queueType, this.keepAliveTime);
            this.keepAliveTime = minimumKeepAliveTime;
        }
        // A duplicate name is only logged, and construction continues.
        if (!WMSThreadPoolExecutorInventory.register(name, this)) logger.info("VS -->  Executor Name is duplicated name - " + name);
        // This runs last because it may start workers that read keepAliveTime, wmstask and the
        // queue.
        initialize();
    }

    /**
     * Creates WMS ThreadPool Executor
     *
     * @param name              Name of the Thread Pool
     * @param corePoolSize      Number of Core threads in the Pool
     * @param keepAliveTime     Halt the excess thread for specified time
     * @param unit              Unit of KeepAliveTime
     * @param workBlockingQueue Queue in which the messages are stored
     * @param wmstask           Class where the handling of message is defined
     * @param maximumPoolSize   Maximum no of Threads that can be created in the Pool
     */
    public WMSThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workBlockingQueue, WmsTask wmstask) {
        this(name, corePoolSize, maximumPoolSize, keepAliveTime, unit, maximumPoolSize, workBlockingQueue, wmstask);
    }

    /**
     * Creates WMS ThreadPool Executor
     *
     * @param name                Name of the Thread Pool
     * @param corePoolSize        Number of Core threads in the Pool
     * @param keepAliveTime       Halt the excess thread for specified time
     * @param unit                Unit of KeepAliveTime
     * @param workBlockingQueue   Queue in which the messages are stored
     * @param wmstask             Class where the handling of message is defined
     * @param maximumPoolSize     Maximum no of threads that can be created
     * @param threadCreationLimit Queue size at which non-core threads start getting created
     */
    public WMSThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, int threadCreationLimit, BlockingQueue workBlockingQueue, WmsTask wmstask) {
        if (corePoolSize < 0 || maximumPoolSize <= 0 || maximumPoolSize < corePoolSize || keepAliveTime < 0)
            throw new IllegalArgumentException();
        if (workBlockingQueue == null || wmstask == null)
            throw new NullPointerException();
        if (corePoolSize > threadCreationLimit) threadCreationLimit = corePoolSize;
        if (threadCreationLimit <= 0 || corePoolSize == 0) threadCreationLimit = 1;
        this.workQueue = null;
        this.name = name;
        this.isBlockingQueue = true;
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.workBlockingQueue = workBlockingQueue;
        this.keepAliveTime = unit.toMillis(keepAliveTime);
        this.wmstask = wmstask;
        this.threadCreationLimit = threadCreationLimit;
        long minimumKeepAliveTime = WMSThreadPoolExecutorInventory.getMinKeepAliveTime();
        queueType = "BlockingQueue";
        if (this.keepAliveTime < minimumKeepAliveTime) {
            logger.info("MG --> wtpe - " + name + " keepAliveTime reset " + this.keepAliveTime + "ms to " + minimumKeepAliveTime + "millis");
            StatsDB.addData("tpetimestats", DC.getCluster(), name, queueType, this.keepAliveTime);
            this.keepAliveTime = minimumKeepAliveTime;
        }
        if (!WMSThreadPoolExecutorInventory.register(name, this)) logger.info("VS -->  Executor Name is duplicated name - " + name);
        initialize();
    }

    /**
     * To mark WMSThreadPoolExecutor state as Running after it gets terminated
     */
    public void restart() {
        // This resets the flags and registers the pool with the inventory again, which shutdown
        // and drain leave. It starts no workers.
        state = "Running";
        isShutDown = false;
        WMSThreadPoolExecutorInventory.register(name, this);
    }

    /**
     * Ids corePoolSize+1 to maximumPoolSize are reserved for non-core threads; with core 2 and max
     * 5 this gives {3, 4, 5}. For a BufferedQueue that already holds events, one worker is started
     * per queued event, up to the maximum. With core 2, max 5 and 3 queued, that is 2 core workers
     * and 1 non-core worker. A BlockingQueue gets workers only from execute.
     */
    private void initialize() {
        freeWorkerIds.clear();
        for (int i = corePoolSize + 1; i <= maximumPoolSize; i++) {
            freeWorkerIds.add(i);
        }
        if (!isBlockingQueue && !workQueue.isEmpty()) {
            int queueSize = workQueue.size();
            if (queueSize < corePoolSize) {
                for (int i = 0; i < queueSize; i++) {
                    addWorker(true);
                }
            } else if (queueSize < maximumPoolSize) {
                for (int i = 0; i < corePoolSize; i++) {
                    addWorker(true);
                }
                for (int i = corePoolSize; i < queueSize; i++) {
                    addWorker(false);
                }
            } else {
                for (int i = 0; i < corePoolSize; i++) {
                    addWorker(true);
                }
                for (int i = corePoolSize; i < maximumPoolSize; i++) {
                    addWorker(false);
                }
            }
        }
        isShutDown = false;
        logger.info("NSTPE--> Pool=" + name + " started sucessfully. CurrentPoolSize=" + currentPoolSize.get() + " CorePoolSize=" + corePoolSize + " MaxPoolSize=" + maximumPoolSize);
    }

    /**
     * This method adds the Messages into Queue
     *
     * @param event Task which has to be executed
     */
    public void execute(Object event) {
        if (event == null)
            throw new NullPointerException();
        // A blocked pool drops the event and counts it; events already queued are still processed.
        if (isBlocked) {
            if (tpeStatsHandler != null) tpeStatsHandler.blockedStats(name, queueType, "blocked");
            else StatsDB.addData("tpeblockedstats", DC.getServertype(), DC.getCluster(), name, queueType, "blocked", 1);
            blockedCount.incrementAndGet();
            return;
        }
        if (isBlockingQueue) {
            // The check uses >, so the queue can reach maxQueueLimit + 1. With a limit of 100 and
            // 100 queued, the event is accepted. A limit of 0 disables the check.
            if (maxQueueLimit != 0 && workBlockingQueue.size() > maxQueueLimit) {
                if (tpeStatsHandler != null) tpeStatsHandler.blockedStats(name, queueType, "queuefull");
                else StatsDB.addData("tpeblockedstats", DC.getServertype(), DC.getCluster(), name, queueType, "queuefull", 1);
                blockedCount.incrementAndGet();
                return;
            }
            workBlockingQueue.add(event);
        } else {
            if (maxQueueLimit != 0 && workQueue.size() > maxQueueLimit) {
                if (tpeStatsHandler != null) tpeStatsHandler.blockedStats(name, queueType, "queuefull");
                else StatsDB.addData("tpeblockedstats", DC.getServertype(), DC.getCluster(), name, queueType, "queuefull", 1);
                blockedCount.incrementAndGet();
                return;
            }
            workQueue.add(event);
        }
        if (tpeStatsHandler != null)
            tpeStatsHandler.inStats(name, queueType);
        else if (DC.getServertype() != null)
            StatsDB.addData("tpeinstats", DC.getServertype(), DC.getCluster(), name, queueType, 1);
        // The event is already queued, so after shutdown it stays in the queue but starts no
        // worker.
        if (isShutDown) {
            return;
        }
        if (isBlockingQueue) {
            // At most one worker is added per call. Core threads come first; non-core threads are
            // added only once the queue has reached threadCreationLimit.
            if (currentPoolSize.get() < corePoolSize) {
                addWorker(true);
            } else if (workBlockingQueue.size() >= threadCreationLimit && currentPoolSize.get() < maximumPoolSize) {
                addWorker(false);
            }
        } else {
            if (currentPoolSize.get() < corePoolSize) {
                addWorker(true);
            } else if (workQueue.size() >= threadCreationLimit && currentPoolSize.get() < maximumPoolSize) {
                addWorker(false);
            }
        }
    }

    /**
     * Sets the maximum Limit of the Queue
     * Events submitted while the Queue exceeds the limit are dropped and counted as blocked
     *
     * @param maxlimit Maximum limit of the Queue
     */
    public void setMaxQueueLimit(int maxlimit) {
        maxQueueLimit = maxlimit;
        logger.info("MG --> Wmstpe " + name + " maxQueueLimit updated as " + maxlimit);
    }

    /**
     * @return Maximum Limit of the Queue
     */
    public int getMaxQueueLimit() {
        return maxQueueLimit;
    }

    /**
     * @return TRUE if the Queue used is a Blocking Queue
     */
    public boolean isBlockingQueue() {
        return isBlockingQueue;
    }

    /**
     * @return Number of active Threads in the Pool
     */
    public int getActivePoolSize() {
        return activePoolSize.get();
    }

    /**
     * Sets the creation of new Thread if the limit is exceeded
     *
     * @param threadCreationLimit Limit before creation of new Threads
     */
    public void setThreadCreationLimit(int threadCreationLimit) {
        // Unlike the constructors, a core size of 0 does not force the limit to 1 here.
        if (corePoolSize > threadCreationLimit) threadCreationLimit = corePoolSize;
        if (threadCreationLimit <= 0) threadCreationLimit = 1;
        this.threadCreationLimit = threadCreationLimit;
    }

    /**
     * @return Available MAx capacity of the Queue
     */
    public int getQueueRemainingCapacity() {
        if (isBlockingQueue)
            return workBlockingQueue.remainingCapacity();
        // -1 for a BufferedQueue, because no capacity is read from it.
        return -1;
    }

    /**
     * @return Available size of Queue
     */
    public int getQueueSize() {
        if (isBlockingQueue) {
            return workBlockingQueue.size();
        } else {
            return workQueue.size();
        }
    }

    /**
     * @return Current Thread Creation limit
     */
    public int getThreadCreationLimit() {
        return threadCreationLimit;
    }

    /**
     * @return Current Thread Pool Size
     */
    public int getCurrentPoolSize() {
        return currentPoolSize.get();
    }

    /**
     * @return Total number of tasks that gone through the Queue
     */
    public long getTotalTaskCount() {
        if (isBlockingQueue) {
            // Events currently being handled, or that ended in an exception, are in neither term.
            return (getCompletedTaskCount() + workBlockingQueue.size());
        } else {
            return (getCompletedTaskCount() + workQueue.size());
        }
    }

    /**
     * @return Tasks that have completed execution
     */
    public long getCompletedTaskCount() {
        return completedTaskCount.get();
    }

    /**
     * @return Currently set Core Pool Size
     */
    public int getCorePoolSize() {
        return corePoolSize;
    }

    /**
     * @param unit Unit of KeepAliveTime
     * @return Keep alive time in specified TimeUnit
     */
    public long getKeepAliveTime(TimeUnit unit) {
        return unit.convert(keepAliveTime, TimeUnit.MILLISECONDS);
    }

    /**
     * @return Largest Number of threads that have ever simultaneously been in the pool
     */
    public int getLargestPoolSize() {
        return largestPoolSize;
    }

    /**
     * @return Largest Number of Active threads that have been in the pool
     */
    public int getLargestActivePoolSize() {
        return largestActivePoolSize;
    }

    protected void resetLargestPoolSize() {
        largestPoolSize = currentPoolSize.get();
    }

    protected void resetLargestActivePoolSize() {
        largestActivePoolSize = activePoolSize.get();
    }

    /**
     * @return Currently set Maximum Pool Size
     */
    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    /**
     * @return Number of Tasks that are blocked
     */
    public long getBlockedCount() {
        return blockedCount.get();
    }

    /**
     * @return Buffered Queue
     */
    public BufferedQueue getBufferedQueue() {
        return this.workQueue;
    }

    /**
     * @return Blocking Queue
     */
    public BlockingQueue getBlockingQueue() {
        return this.workBlockingQueue;
    }

    /**
     * Starts all the core threads
     *
     * @return Number of Core Threads Started
     */
    public int prestartAllCoreThreads() {
        int n = 0;
        while (addWorker(true))
            ++n;
        return n;
    }

    /**
     * @return String of Thread Pool Executor in the format of [<state>,<current-pool_size>,<active-threads>,<queued-tasks>,<maximum-queue-limit>,<blocked-count>,<completed-tasks>]
     */
    public String toString() {
        if (isBlockingQueue) {
            return super.toString() +
                    "[" + state + ", pool size = " + currentPoolSize.get() + ", active threads = " + activePoolSize.get() + ", queued tasks = " + workBlockingQueue.size() + ", maximum queue limit = " + maxQueueLimit +
                    ", blockedCount = " + blockedCount.get() + ", completed tasks = " + completedTaskCount.get() + "]";
        } else {
            return super.toString() +
                    "[" + state + ", pool size = " + currentPoolSize.get() + ", active threads = " + activePoolSize.get() + ", queued tasks = " + workQueue.size() + ", maximum queue limit = " + maxQueueLimit +
                    ", blockedCount = " + blockedCount.get() + ", completed tasks = " + completedTaskCount.get() + "]";
        }

    }

    /**
     * Dynamically resets minimum and maximum pool size of the thread pool
     *
     * @param corePoolSize Number of Core Threads
     * @param maxPoolSize  Maximum pool size
     */
    public synchronized void setPoolSize(int corePoolSize, int maxPoolSize) {
        if (corePoolSize < 0 || maxPoolSize <= 0 || maxPoolSize < corePoolSize || keepAliveTime < 0)
            throw new IllegalArgumentException();
        // The order keeps each setter's own check from failing. With core 4 and max 8, calling (1,
        // 2) must lower core before max, or setMaximumPoolSize rejects 2 < 4. Calling (6, 12) must
        // raise max before core, or setCorePoolSize rejects 6 > 8.
        if (maxPoolSize < this.corePoolSize) {
            setCorePoolSize(corePoolSize);
            setMaximumPoolSize(maxPoolSize);
        } else {
            setMaximumPoolSize(maxPoolSize);
            setCorePoolSize(corePoolSize);
        }
    }

    /**
     * Reset minimum pool size of ThreadPool
     *
     * @param corePoolSize
     */
    public synchronized void setCorePoolSize(int corePoolSize) {
        if (isShutDown)
            return;
        try {
            mainLock.lock();
            if (corePoolSize > maximumPoolSize || corePoolSize < 0)
                throw new IllegalArgumentException();
            int delta = corePoolSize - this.corePoolSize;
            this.corePoolSize = corePoolSize;
            // Growing promotes existing non-core workers, oldest first. No new thread is started;
            // execute adds them later.
            if (delta > 0) {
                if (!nonCoreWorkers.isEmpty()) {
                    for (Iterator<Worker> it = nonCoreWorkers.iterator(); it.hasNext(); ) {
                        Worker w = it.next();
                        w.setasCore();
                        coreWorkers.add(w);
                        it.remove();
                        if (--delta == 0)
                            break;
                    }
                }
            } else if (delta < 0) {
                for (Iterator<Worker> it = coreWorkers.iterator(); it.hasNext(); ) {
                    Worker w = it.next();
                    w.removeAsCore();
                    // Demoting also interrupts the worker. If it is waiting on the queue, the wait
                    // ends with no event, and because isCore is now false it exits at once. A busy
                    // worker exits on its next wait, which is cut short by the pending interrupt.
                    w.interrupt();
                    it.remove();
                    nonCoreWorkers.add(w);
                    if (++delta == 0)
                        break;
                }

            }
        } finally {
            mainLock.unlock();
        }
        // This runs outside mainLock and keeps the creation limit at or above the new core size.
        if (corePoolSize > threadCreationLimit) threadCreationLimit = corePoolSize;
        if (corePoolSize == 0) threadCreationLimit = 1;
    }

    /**
     * Reset maximum pool size of ThreadPool
     *
     * @param maximumPoolSize
     */
    public synchronized void setMaximumPoolSize(int maximumPoolSize) {
        if (isShutDown)
            return;
        int delta = 0;
        try {
            mainLock.lock();
            if (corePoolSize > maximumPoolSize || maximumPoolSize < 1)
                throw new IllegalArgumentException();
            delta = maximumPoolSize - this.maximumPoolSize;
            // Shrinking stops non-core workers only. Each one finishes its current event, then
            // leaves the loop once interrupted.
            if (delta < 0) {
                if (currentPoolSize.get() > maximumPoolSize) {
                    int excess = currentPoolSize.get() - maximumPoolSize;
                    for (Iterator it = nonCoreWorkers.iterator(); it.hasNext(); ) {
                        Worker w = (Worker) it.next();
                        w.shutdown();
                        w.interrupt();
                        if (--excess == 0)
                            break;
                    }
                }
            } else if (delta != 0) {  // 0 if same max pool size
                // Ids for the new slots are made free. Raising max from 5 to 8 adds 6, 7 and 8.
                for (int i = 1; i <= delta; i++)
                    freeWorkerIds.add(i + this.maximumPoolSize);
            }
            this.maximumPoolSize = maximumPoolSize;
        } finally {
            mainLock.unlock();
        }
        // delta is never positive after a shrink, so these loops only run when max grew.
        if (workQueue != null) {
            if (!workQueue.isEmpty()) {  //create new non core threads only for the old tasks in queue
                for (int i = 0; i < delta; i++) {
                    addWorker(false);
                }
            }
        } else {
            if (!workBlockingQueue.isEmpty()) {  //create new non core threads only for the old tasks in queue
                for (int i = 0; i < delta; i++) {
                    addWorker(false);
                }
            }
        }

    }

    /**
     * Reset KeepAliveTime of the threal pool
     *
     * @param time
     * @param unit
     */
    public void setKeepAliveTime(long time, TimeUnit unit) {
        if (isShutDown)
            return;
        // Unlike the constructors, a value below the inventory minimum is only logged and
        // recorded, not raised. Because workers read this field on every non-core wait, the new
        // value applies from their next poll.
        this.keepAliveTime = unit.toMillis(time);
        long minimumKeepAliveTime = WMSThreadPoolExecutorInventory.getMinKeepAliveTime();
        if (this.keepAliveTime < minimumKeepAliveTime) {
            logger.info("MG --> wtpe - " + name + " keepAliveTime " + this.keepAliveTime + "ms < " + minimumKeepAliveTime + "ms");
            StatsDB.addData("tpetimestats", DC.getCluster(), name, queueType, this.keepAliveTime);
        }
    }

    /**
     * Block the thread pool for execution of task
     */
    public void block() {
        logger.info("MG --> Wmstpe Blocked " + name);
        this.isBlocked = true;
    }

    /**
     * Unblock the thread pool for execution of Task
     */
    public void unblock() {
        logger.info("MG --> Wmstpe Unblocked " + name);
        this.isBlocked = false;
    }

    /**
     * Shutdown the thread pool executor
     *
     * @return true if the ThreadPool gets Terminated
     */
    public boolean shutdown() {
        if (isShutDown)
            return false;
        try {
            mainLock.lock();
            state = "Shutting down";
            // Interrupting wakes workers blocked on the queue so they can see the cleared flag.
            // Events still queued are left in the queue.
            for (Worker w : coreWorkers) {
                w.shutdown();
                w.interrupt();
            }
            for (Worker w : nonCoreWorkers) {
                w.shutdown();
                w.interrupt();
            }
            // activePoolSize is checked twice, 50 ms apart, so one idle moment between events does
            // not end the wait. Workers do their exit cleanup after mainLock is released here.
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                }
                if (activePoolSize.get() == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                        logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                    }
                    if (activePoolSize.get() == 0) {
                        state = "Terminated";
                        break;
                    }
                }
            }
        } finally {
            mainLock.unlock();
        }
        WMSThreadPoolExecutorInventory.remove(name);
        isShutDown = true;
        return true;
    }

    /**
     * Process all messages available in the Queue and then shutsdown the Thread Pool
     *
     * @return true if Queue is Drained and Threads shutdown
     */
    public boolean drain() {
        if (isShutDown)
            return false;
        state = "Draining";
        // This waits only until the queue is empty, meaning every event has been taken, not
        // finished. The active-count loop below covers the rest.
        if (isBlockingQueue) {
            while (!workBlockingQueue.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                }
            }
        } else {
            while (!workQueue.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                }
            }
        }
        try {
            mainLock.lock();
            for (Worker w : coreWorkers) {
                w.shutdown();
                w.interrupt();
            }
            for (Worker w : nonCoreWorkers) {
                w.shutdown();
                w.interrupt();
            }
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                }
                if (activePoolSize.get() == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        logger.fine("VS_ERR --> InterruptedException while ShuttingDown " + name);
                    }
                    if (activePoolSize.get() == 0) {
                        state = "Terminated";
                        WMSThreadPoolExecutorInventory.remove(name);
                        isShutDown = true;
                        return true;
                    }
                }
            }
        } finally {
            mainLock.unlock();
        }
    }

    /**
     * Pauses the whole Thread Pool and makes it to wait on a Condition until play is called
     */
    public void pauseAsync() {
        state = "Paused";
        isPaused = true;
    }

    /**
     * Pauses the whole Thread Pool and waits until the currently running tasks complete
     */
    public void pauseSync() {
        state = "Paused";
        isPaused = true;
        // Polls every 500 ms until no event is being handled. Workers waiting on the queue do not
        // hold this up.
        while (activePoolSize.get() != 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                logger.fine("VS --> InterruptedException");
            }
        }
    }

    /**
     * Unpauses the whole Thread Pool which allows the Threads to process again
     */
    public void play() {
        if (isPaused) {
            state = "Running";
            try {
                // The flag is cleared before signalAll under pauseLock. A worker that re-checks
                // under the lock then either sees false or is already waiting and gets the signal.
                isPaused = false;
                pauseLock.lock();
                pauseCondition.signalAll();
            } finally {
                pauseLock.unlock();
            }
        }
    }

    /**
     * Core workers take their index from the incremented pool size. Non-core workers take the
     * smallest free id. With core 2 and max 5, the core threads are named name_1 and name_2, and
     * the first non-core thread is name_3.
     */
    private synchronized boolean addWorker(boolean isCore) {
        // check if pool size  is less than base/max and add new worker
        if (currentPoolSize.get() >= (isCore ? corePoolSize : maximumPoolSize))
            return false;
        if (!isCore) {
            if (freeWorkerIds.isEmpty()) {//if empty no worker is available for non core

                return false;
            }
        }

        int count = 0;
        try {
            mainLock.lock();
            count = currentPoolSize.incrementAndGet();
            if (!isCore) {
                count = freeWorkerIds.iterator().next();
            }
            Worker worker = null;
            if (isBlockingQueue) {
                worker = new Worker(isCore, keepAliveTime, workBlockingQueue, wmstask, name + "_" + count, count);
            } else {
                worker = new Worker(isCore, keepAliveTime, workQueue, wmstask, name + "_" + count, count);
            }
            // The worker starts while mainLock is held, so its exit cleanup, which also takes
            // mainLock, cannot run before it has been added to its set.
            worker.start();
            if (isCore)
                coreWorkers.add(worker);
            else
                nonCoreWorkers.add(worker);
            newThreadsStarted.incrementAndGet();
            freeWorkerIds.remove(count);
        } finally {
            mainLock.unlock();
        }
        if (currentPoolSize.get() > largestPoolSize)
            largestPoolSize = currentPoolSize.get();
        return true;
    }

    /**
     * Gets the no of threads newly started in the pool, after you called this function, this value will be reset to 0
     *
     * @return New threads created.
     */
    public long getNewThreadStartedCount() {
        // Reads the counter and then resets it, so each call reports threads started since the
        // last call.
        return newThreadsStarted.getAndSet(0);
    }

    /**
     * @return Type of the Queue attached to the Thread Pool
     */
    public String getQueueType() {
        return queueType;
    }

    /**
     * Dropped events count as neither blocked nor completed.
     */
    protected void clearQueue() {
        if (isBlockingQueue) {
            workBlockingQueue.clear();
        } else {
            workQueue.dropAll();
        }
    }

    class Worker extends Thread {
        private int threadIndex;
        private boolean isCore;
        private WmsTask handler;
        private BufferedQueue workQueue;
        private BlockingQueue workBlockingQueue;
        private boolean isBlockingQueue;
        private boolean isThreadAlive = true;

        /**
         * The keepAliveTime argument is not stored. run reads the executor's field, so
         * setKeepAliveTime also reaches workers that already exist.
         */
        public Worker(boolean isCore, long keepAliveTime, BufferedQueue workQueue, WmsTask handler, String threadName, int index) {
            this.isCore = isCore;
            this.workQueue = workQueue;
            this.handler = handler;
            setName(threadName);
            this.threadIndex = index;
            isBlockingQueue = false;
        }

        public Worker(boolean isCore, long keepAliveTime, BlockingQueue workBlockingQueue, WmsTask handler, String threadName, int index) {
            this.isCore = isCore;
            this.workBlockingQueue = workBlockingQueue;
            this.handler = handler;
            setName(threadName);
            this.threadIndex = index;
            this.isBlockingQueue = true;
        }

        public void run() {
            ThreadsManager.add("ThreadPoolExecutor", name, "Worker");
            while (isThreadAlive) {
                try {
                    Object event = null;
                    // isPaused is checked again under pauseLock so that a play() landing between
                    // the two checks cannot be missed. A worker already waiting on the queue is
                    // not stopped by a pause and may still take one more event.
                    if (isPaused) {
                        try {
                            pauseLock.lock();
                            if (isPaused)
                                pauseCondition.await();
                        } catch (InterruptedException e) {
                            logger.fine("VS --> InterruptedException");
                            if (!isThreadAlive)
                                continue;
                        } finally {
                            pauseLock.unlock();
                        }
                    }
                    try {
                        // Core workers wait without a timeout on a BlockingQueue. Non-core workers
                        // wait at most keepAliveTime, which is what lets idle ones end.
                        if (isBlockingQueue) {
                            if (isCore)
                                event = workBlockingQueue.take();
                            else
                                event = workBlockingQueue.poll(keepAliveTime, TimeUnit.MILLISECONDS);
                        } else {
                            if (isCore)
                                event = workQueue.poll();
                            else
                                event = workQueue.poll(keepAliveTime);
                        }
                    } catch (InterruptedException e) {
                        logger.fine("VS --> InterruptedException");
                    }
                    if (event != null) {
                        if (activePoolSize.incrementAndGet() > largestActivePoolSize) {
                            largestActivePoolSize = activePoolSize.get();
                        }
                        try {
                            long srtTime = System.currentTimeMillis();
                            try {
                                handler.handle(event);
                            } finally {
                                // activePoolSize counts only events in progress, and shutdown,
                                // drain and pauseSync wait on it, so it drops before any error
                                // handling below takes mainLock.
                                activePoolSize.decrementAndGet();
                            }
                            completedTaskCount.incrementAndGet();
                            if (tpeStatsHandler != null)
                                tpeStatsHandler.outStats(name, queueType, System.currentTimeMillis() - srtTime);
                            else if (DC.getServertype() != null)
                                StatsDB.addData("tpeoutstats", DC.getServertype(), DC.getCluster(), name, queueType, 1, System.currentTimeMillis() - srtTime);
                        } catch (Exception re) {
                            logger.log(Level.SEVERE, "VS_ERR --> Exception while processing in WMSThreadPoolExecutor in " + name, re);
                        } catch (Error er) {
                            // An Error also removes this worker from its set and posts an alert
                            // with the first 5 stack frames.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("VS_ERR --> Error while processing in WMSThreadPoolManager in ").append(name).append(" thred id - ").append(threadIndex);
                            logger.log(Level.SEVERE, buffer.toString(), er);
                            isThreadAlive = false;
                            try {
                                mainLock.lock();
                                if (isCore) {
                                    coreWorkers.remove(this);
                                } else {
                                    nonCoreWorkers.remove(this);
                                }
                            } finally {
                                mainLock.unlock();
                            }
                            if (coreWorkers.isEmpty() && nonCoreWorkers.isEmpty() && currentPoolSize.get() == maximumPoolSize) {
                                state = "Terminated due to Error";
                                isShutDown = true;
                            }
                            if (tpeStatsHandler != null) {
                                tpeStatsHandler.error(name, queueType, er);
                            } else {
                                MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
                                TextBuilder tb = new TextBuilder();
                                tb.setText(er.toString());
                                mb.add("Error occurred in WMSTPE - " + name + " Thread name : " + Thread.currentThread().getName(), tb);
                                tb.setText(ThreadsMonitor.getStackTraceAsString(er.getStackTrace(), 5));
                                mb.add("__StackTrace__", tb);
                                ThreadMessageBuilder.postException(mb);
                                StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.UNCAUGHT_ERROR.getErrorCode(), 1L);
                            }
                        }
                    } else {
                        // An empty result means a timeout or an interrupt. A non-core worker then
                        // leaves the loop. A core worker just loops and waits again.
                        try {
                            mainLock.lock();
                            if (!isCore) {
                                isThreadAlive = false;
                                nonCoreWorkers.remove(this);
                                // The id is returned only while it lies in the current
                                // core-to-maximum range, so ids above a reduced maximum do not
                                // come back.
                                if ((threadIndex <= maximumPoolSize) && (threadIndex >= corePoolSize))
                                    freeWorkerIds.add(threadIndex);
                            }
                        } finally {
                            mainLock.unlock();
                        }

                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "VS_ERR --> Exception in worker threads", ex);
                }
            }
            try {
                mainLock.lock();
                if (isCore) {
                    coreWorkers.remove(this);
                } else {
                    nonCoreWorkers.remove(this);
                    if ((threadIndex <= maximumPoolSize) && (threadIndex >= corePoolSize))
                        freeWorkerIds.add(threadIndex);
                }
                ThreadsManager.remove();
                // The pool size drops only here, so it counts a thread until it has actually left
                // run.
                currentPoolSize.decrementAndGet();
            } finally {
                mainLock.unlock();
            }
        }

        void shutdown() {
            isThreadAlive = false;
        }

        void setasCore() {
            isCore = true;
        }

        void removeAsCore() {
            isCore = false;
        }
    }
}
