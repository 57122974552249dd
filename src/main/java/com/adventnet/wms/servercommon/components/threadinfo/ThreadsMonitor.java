/*
 * Samples the JVM's thread MXBean to report thread counts, deadlocks, stack-trace clusters and the
 * top CPU or memory threads, and posts alerts for threads blocked or busy too long. Class loading
 * runs intialize, which turns on contention and allocation tracking, finds the thread limit and
 * registers two stats keys. resetPeakThreadCount and getThreadDetails share the static counters
 * and both call getBlockedThreadCount. That method uses ThreadsManager's per-thread details and
 * three maps keyed by thread id to track blocking streaks, throttle alerts through postAlert, and
 * write per-thread wait and block deltas to StatsDB.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TableBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TextBuilder;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.exception.UncaughtExceptionHandler;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.sun.management.ThreadMXBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadsMonitor {
    private static Logger logger = Logger.getLogger(ThreadsMonitor.class.getName());
    /**
     * Total-started count seen at the last resetPeakThreadCount; starting at 0 makes the first
     * reset report every thread started since the JVM began.
     */
    private static long threadsStarted = 0L;
    /**
     * Percent of maxAllowedThreadCount above which getActiveThreadPercentage logs a warning;
     * setMaxThreshold keeps it within 1 to 100.
     */
    private static int maxThreshold = 80;
    private static long newThreadsStarted;
    /**
     * Highest peak seen across all samples, kept even after the bean's own peak is reset each
     * interval.
     */
    private static long maxPeakThreadsCount;
    private static long maxAllowedThreadCount;
    private static long currentPeakThreadCount;
    private static boolean isLoggingEnabled = true;
    /**
     * Parent node for the thread metrics, placed under the operations node; the public nodes below
     * hang from it.
     */
    private static DMTreeNode threadsCountMonitorNode = new DMTreeNode("JVM Threads", DMTree.getOperationsNode());
    public static DMTreeNode newThreadsStartedNode = new DMTreeNode("New Thread Creation (in last min)", null, threadsCountMonitorNode, true);
    public static DMTreeNode blockedThreadCountNode = new DMTreeNode("Blocked Threads", null, threadsCountMonitorNode, true);
    public static DMTreeNode daemonCountNode = new DMTreeNode("Daemon Threads", null, threadsCountMonitorNode, true);
    public static DMTreeNode maxAllowedThreadCountNode = new DMTreeNode("Maximum Allowed Threads", null, threadsCountMonitorNode, true);
    public static DMTreeNode currentPeakThreadCountNode = new DMTreeNode("Peak Thread Usage (in last min)", null, threadsCountMonitorNode, true);
    /**
     * When false, postAlert returns before building or posting anything and records no
     * notification.
     */
    private static boolean isComponentAlertEnabled = true;
    /**
     * Thread id to the time in milliseconds when its current unbroken blocking streak was first
     * seen.
     */
    private static ConcurrentHashMap<Long, Long> blockStreakByThread = new ConcurrentHashMap();
    /**
     * Thread id to its cumulative blocked count at the previous sample; an unchanged count means
     * it is still in the same blocking episode.
     */
    private static ConcurrentHashMap<Long, Integer> blockedCountByThread = new ConcurrentHashMap();
    /**
     * Thread id to the blocked count recorded when an alert was last posted (0 after a processing
     * alert), used to avoid repeat alerts.
     */
    private static ConcurrentHashMap<Long, Integer> threadNotificationCounts = new ConcurrentHashMap();
    /**
     * Static fields initialise in textual order, so this must stay above the static block that
     * calls intialize.
     */
    static ThreadMXBean bean = (ThreadMXBean) ManagementFactory.getThreadMXBean();

    /**
     * Only installs the uncaught exception handler; the MXBean setup happens separately in the
     * static block.
     */
    public static void initialise() {
        UncaughtExceptionHandler.initialize();
    }

    static {
        // Runs once at class load; any failure inside is caught there and leaves the limit at its
        // fallback.
        intialize();
    }

    protected static void enableComponentAlerts() {
        isComponentAlertEnabled = true;
    }

    protected static void disableComponentAlerts() {
        isComponentAlertEnabled = false;
    }

    private static void intialize() {
        try {
            // Without contention monitoring the bean reports -1 for waited and blocked times,
            // which would spoil the deltas computed in getBlockedThreadCount.
            bean.setThreadContentionMonitoringEnabled(true);
            bean.setThreadAllocatedMemoryEnabled(true);
            currentPeakThreadCount = bean.getPeakThreadCount();
            if (currentPeakThreadCount > maxPeakThreadsCount) {
                maxPeakThreadsCount = currentPeakThreadCount;
            }

            // Tries sh first, then bash; a result of 0 from either means the shell call failed or
            // could not be parsed.
            maxAllowedThreadCount = getMaxThreadLimit("sh");
            if (maxAllowedThreadCount == 0L) {
                maxAllowedThreadCount = getMaxThreadLimit("bash");
                if (maxAllowedThreadCount == 0L) {
                    maxAllowedThreadCount = 3047L;
                }
            }

            StringBuilder sb1 = new StringBuilder();
            sb1.append("Thread Monitor --> Maximum Thread Count =").append(maxAllowedThreadCount);
            logger.info(sb1.toString());
            // Caps the limit so the percentage computed in getActiveThreadPercentage stays
            // relative to at most 5000 threads.
            if (maxAllowedThreadCount > 5000L) {
                maxAllowedThreadCount = 5000L;
                sb1.setLength(0);
                sb1.append("Thread Monitor --> Exceeds the desired value so set it back to default value as Maximum Thread Count =").append(maxAllowedThreadCount);
                logger.info(sb1.toString());
            }

            Hashtable<String, String> statsDefs = new Hashtable();
            statsDefs.put("threadstats", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"threads_info\",true],[\"cluster\"],[],[\"peak_threads\",\"new_thread_started\",\"max_allowed\",\"blocked_count\",\"daemon_count\",\"timetaken\",\"count\"]]");
            statsDefs.put("threadblockingstats", "[[\"qos\",\"qos_executor\",\"\",\"threadblockingstats\",true],[\"server\",\"cluster\",\"type\",\"component_name\"],[\"subcomponent_name\"],[\"waited_time\",\"waited_count\",\"blocked_time\",\"blocked_count\"]]");
            // StatsDB is initialised only when both key definitions load; otherwise later
            // addDataInstant calls run without this setup.
            if (StatsConf.loadStatsKeyDef(statsDefs)) {
                StatsDB.initialize();
                logger.log(Level.INFO, "[ThreadsCountMonitor - Influx Stats Initialized!!]");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured in ThreadCountMonitor intialization ", e);
            maxAllowedThreadCount = 3047L;
        }
    }

    /**
     * Runs ulimit -u in the given shell and returns the number it prints, or 0 when anything goes
     * wrong.
     */
    private static long getMaxThreadLimit(String cmd) {
        Process p = null;
        BufferedReader errorReader = null;

        long result;
        try {
            ProcessBuilder process = new ProcessBuilder(new String[]{cmd, "-c", "ulimit -u"});
            p = process.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // Any line on stderr counts as failure; when stderr is empty the first stdout line is
            // parsed.
            String error = errorReader.readLine();
            if (error == null) {
                // A non-numeric reply such as unlimited makes parseLong throw, so the catch below
                // returns 0.
                return Long.parseLong(br.readLine());
            } else {
                logger.info("Thread Monitor --> ProcessBuilder failed " + error);
                result = 0L;
                return result;
            }
        } catch (Exception e) {
            logger.info("Thread Monitor --> ProcessBuilder failed " + e);
            result = 0L;
        } finally {
            if (p != null) {
                p.destroy();
            }

        }

        return result;
    }

    /**
     * Called once per sampling interval: reports the interval's figures and then resets the JVM
     * peak, so each call covers only the time since the previous one.
     */
    public static synchronized Hashtable<String, Long> resetPeakThreadCount() {
        Hashtable<String, Long> table = new Hashtable();
        long totalStartedThreadCount = bean.getTotalStartedThreadCount();
        // If the counter ever went backwards the previous delta is kept; otherwise e.g. 1200 now
        // minus 1150 last time gives 50 new threads.
        if (totalStartedThreadCount >= threadsStarted) {
            newThreadsStarted = totalStartedThreadCount - threadsStarted;
        }

        threadsStarted = totalStartedThreadCount;
        currentPeakThreadCount = bean.getPeakThreadCount();
        if (currentPeakThreadCount > maxPeakThreadsCount) {
            maxPeakThreadsCount = currentPeakThreadCount;
        }
        long daemonCount = bean.getDaemonThreadCount();
        table.put("currentPeakThreadCount", currentPeakThreadCount);
        table.put("newThreadsStarted", newThreadsStarted);
        table.put("maxAllowedThreadCount", maxAllowedThreadCount);
        // Besides counting, this call posts due alerts, updates ThreadsManager baselines and
        // writes blocking stats.
        table.put("blockedThreadCount", getBlockedThreadCount());
        table.put("daemoncount", daemonCount);
        // Must come after the peak is read above, or the interval's peak would be lost.
        bean.resetPeakThreadCount();
        return table;
    }

    /**
     * Walks every live thread once, counting BLOCKED ones while driving blocking and processing
     * alerts and stats, then purges tracking entries for threads that died or stopped blocking.
     */
    private static long getBlockedThreadCount() {
        ConcurrentHashMap<Long, ConcurrentHashMap> threadstats = ThreadsManager.getThreadDetails();
        Set<Long> activeThreadIds = new HashSet();
        long activeBlockedThreadCount = 0L;
        Set<Long> activeBlockedThreadIds = new HashSet();
        long[] threadIds = bean.getAllThreadIds();
        int threadCount = threadIds.length;

        int i;
        long id;
        ThreadInfo threadInfo;
        for(i = 0; i < threadCount; ++i) {
            id = threadIds[i];
            // Depth 0 fetches no stack frames; a null result means the thread ended between
            // listing and lookup.
            threadInfo = bean.getThreadInfo(id, 0);
            if (threadInfo != null) {
                activeThreadIds.add(id);
                if (threadInfo.getThreadState().toString().equals("BLOCKED")) {
                    ++activeBlockedThreadCount;
                    if (isLoggingEnabled) {
                        // Re-fetches with up to 50 frames for the log line; later code in this
                        // iteration then uses this deeper info.
                        threadInfo = bean.getThreadInfo(id, 50);
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("Thread Monitor --> Blocked --> Thread ID = ").append(threadInfo.getThreadId()).append(" || Thread Name = ").append(threadInfo.getThreadName()).append(" || Total Waited Time = ").append(threadInfo.getWaitedTime()).append(" || Total Waited Count = ").append(threadInfo.getWaitedCount()).append(" || Average Waited Time = ").append((double)threadInfo.getWaitedTime() / threadInfo.getWaitedCount()).append(" || Total Blocked Time = ").append(threadInfo.getBlockedTime()).append(" || Total Blocked Count = ").append(threadInfo.getBlockedCount()).append(" || Average Blocked Time = ").append((double)threadInfo.getBlockedTime() / threadInfo.getBlockedCount()).append(" || ").append(threadInfo.toString());
                        logger.info(buffer.toString());
                    }

                    // getBlockedCount is cumulative, so it rises each time the thread enters a new
                    // BLOCKED episode.
                    int currentBlockedCount = (int)threadInfo.getBlockedCount();
                    int alertBlockedCount = threadNotificationCounts.getOrDefault(id, 0);
                    // Equal to the count stored at the last alert means this episode was already
                    // reported, so no further tracking is done for it.
                    if (alertBlockedCount != currentBlockedCount) {
                        // A missing entry defaults to the current count, so the first sighting
                        // already counts as an unchanged episode and starts a streak.
                        int previousBlockedCount = blockedCountByThread.getOrDefault(id, currentBlockedCount);
                        blockedCountByThread.put(id, currentBlockedCount);
                        // Example: counts 7, 7, 7 over three samples keep one streak; a rise to 8
                        // skips this branch, leaves the id out of activeBlockedThreadIds, and the
                        // cleanup below drops its streak and stored count.
                        if (currentBlockedCount == previousBlockedCount) {
                            int alertIntervalMinutes = 5;
                            activeBlockedThreadIds.add(id);
                            HashMap threadDetails = new HashMap();
                            // Threads unknown to ThreadsManager are reported as
                            // NonComponentThreads with a 5 minute interval.
                            ConcurrentHashMap<String, Object> stats = threadstats.get(id);
                            if (stats != null) {
                                threadDetails.putAll(stats);
                                alertIntervalMinutes = (Integer)threadDetails.get("alerttime");
                            } else {
                                threadDetails.put("componentname", "NonComponentThreads");
                                threadDetails.put("alerttime", 5);
                            }

                            int alertIntervalMillis = alertIntervalMinutes * 60000;
                            Long startTime = blockStreakByThread.get(id);
                            if (startTime == null) {
                                startTime = System.currentTimeMillis();
                                blockStreakByThread.put(id, startTime);
                            }

                            long blockingDuration = System.currentTimeMillis() - startTime;
                            // Example: alerttime 5 gives 300000 ms; a streak started 310000 ms ago
                            // posts the alert and clears the streak so it must build up again.
                            if (blockingDuration > alertIntervalMillis) {
                                postAlert(threadInfo, "Blocking", threadDetails);
                                blockStreakByThread.remove(id);
                                blockedCountByThread.remove(id);
                            }
                        }
                    }
                }

                // Runs for every registered thread, blocked or not, to compute wait and block
                // figures since the stored baselines.
                ConcurrentHashMap<String, Object> stats = threadstats.get(id);
                if (stats != null) {
                    HashMap<String, Object> threadDetails = new HashMap();

                    try {
                        threadDetails.putAll(stats);
                        long waitedTime = threadInfo.getWaitedTime();
                        long waitedCount = threadInfo.getWaitedCount();
                        long blockedTime = threadInfo.getBlockedTime();
                        long blockedCount = threadInfo.getBlockedCount();
                        long threadCpuTime = 0L;
                        // Cumulative value minus the baseline ThreadsManager stored at the
                        // previous sample gives the change since then.
                        long lastOneMinWaitedTime = waitedTime - (Long)threadDetails.get("waittime");
                        long lastOneMinWaitedCount = waitedCount - (Long)threadDetails.get("waitcount");
                        long lastOneMinBlockedTime = blockedTime - (Long)threadDetails.get("blocktime");
                        long lastOneMinBlockedCount = blockedCount - (Long)threadDetails.get("blockcount");
                        int alertIntervalMinutes = (Integer)threadDetails.get("alerttime");
                        long alertIntervalMills = 60000 * alertIntervalMinutes;
                        // A processing alert fires at most once per thread id, since any
                        // notification entry blocks it until the id is purged when the thread
                        // dies.
                        if (!threadNotificationCounts.containsKey(id) && ("ThreadPoolExecutor".equals(threadDetails.get("componentname")) || "TaskEngine".equals(threadDetails.get("componentname")))) {
                            Object taskStartedTime = threadDetails.get("taskstartedtime");
                            if (taskStartedTime != null) {
                                long taskProcessingTime = System.currentTimeMillis() - (Long)taskStartedTime;
                                if (taskProcessingTime > alertIntervalMills) {
                                    threadInfo = bean.getThreadInfo(id, 50);
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Thread Monitor --> Processing - " + threadInfo.getThreadName());
                                    sb.append("\n").append(threadInfo.toString());
                                    logger.info(sb.toString());
                                    postAlert(threadInfo, "Processing", threadDetails);
                                }
                            }
                        }

                        // Stores the new cumulative values as the next baselines; CPU time is
                        // always passed as 0 here.
                        ThreadsManager.update(id, waitedTime, waitedCount, blockedTime, blockedCount, threadCpuTime);
                        StatsDB.addDataInstant(System.currentTimeMillis(), "threadblockingstats", DC.getServertype(), DC.getCluster(), threadDetails.get("type"), threadDetails.get("componentname"), threadDetails.get("subcomponentname"), lastOneMinWaitedTime, lastOneMinWaitedCount, lastOneMinBlockedTime, lastOneMinBlockedCount);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "MG --> Error while posting ThreadBlockOrProcess alerts" + threadDetails, e);
                    }
                }
            }
        }

        // Ids known to ThreadsManager or to the notification map but absent from the live set
        // belong to ended threads and are dropped from every tracking map.
        Set<Long> allIds = new HashSet();
        allIds.addAll(threadstats.keySet());
        allIds.addAll(threadNotificationCounts.keySet());
        Iterator<Long> allIdsIterator = allIds.iterator();

        while(allIdsIterator.hasNext()) {
            id = allIdsIterator.next();
            if (!activeThreadIds.contains(id)) {
                blockedCountByThread.remove(id);
                blockStreakByThread.remove(id);
                threadstats.remove(id);
                threadNotificationCounts.remove(id);
            }
        }

        // Streak and count entries survive only for threads confirmed still blocked in the same
        // episode during this pass, so a streak must be unbroken across consecutive calls.
        Set<Long> blockedThreadIds = new HashSet();
        blockedThreadIds.addAll(blockStreakByThread.keySet());
        blockedThreadIds.addAll(blockedCountByThread.keySet());
        Iterator<Long> blockedIdsIterator = blockedThreadIds.iterator();

        while(blockedIdsIterator.hasNext()) {
            id = blockedIdsIterator.next();
            if (!activeBlockedThreadIds.contains(id)) {
                blockStreakByThread.remove(id);
                blockedCountByThread.remove(id);
            }
        }

        return activeBlockedThreadCount;
    }

    /**
     * Builds a table of the thread's name and component fields plus the first 5 lines of its
     * ThreadInfo text, posts it through ThreadMessageBuilder and records the blocked count to
     * throttle repeats.
     */
    private static void postAlert(ThreadInfo t, String state, HashMap threadDetails) {
        if (!isComponentAlertEnabled) {
            return;
        }

        List<String> Buildheaders = null;
        Hashtable dataMap = new Hashtable();
        String componentName = (String)threadDetails.get("componentname");
        int alertIntervalMinutes = (Integer)threadDetails.get("alerttime");
        dataMap.put("Thread Name", t.getThreadName());

        String taskManager;
        String executorName;
        // The headers double as dataMap keys so each table cell lands under its column; unmatched
        // components get only the thread name.
        switch(componentName) {
            case "TaskEngine":
                Buildheaders = Arrays.asList("Thread Name", "Task Manager", "opr", "prd", "rkey");
                taskManager = (String)threadDetails.get("subcomponentname");
                dataMap.put(Buildheaders.get(1), taskManager);
                dataMap.put(Buildheaders.get(2), String.valueOf(threadDetails.get("opr")));
                dataMap.put(Buildheaders.get(3), String.valueOf(threadDetails.get("prd")));
                dataMap.put(Buildheaders.get(4), String.valueOf(threadDetails.get("rkey")));
                break;
            case "ThreadPoolExecutor":
                Buildheaders = Arrays.asList("Thread Name", "Executor Name");
                executorName = (String)threadDetails.get("subcomponentname");
                dataMap.put(Buildheaders.get(1), executorName);
                break;
            default:
                Buildheaders = Arrays.asList("Thread Name");
        }

        MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
        TableBuilder tb = new TableBuilder(Buildheaders);
        tb.addRow(dataMap);
        mb.add("__" + state + " for over " + alertIntervalMinutes + " minutes__", tb);
        TextBuilder textBuilder = new TextBuilder();
        textBuilder.setText(getStackTraceAsString(t.toString(), 5));
        mb.add("__StackTrace__", textBuilder);
        ThreadMessageBuilder.postAlert(mb);
        // Blocking alerts store the blocked count so the same episode is not reported again;
        // processing alerts store 0, which only needs the key to exist.
        threadNotificationCounts.put(t.getThreadId(), "Processing".equals(state) ? 0 : (int)t.getBlockedCount());
    }

    public static void enableLogging() {
        isLoggingEnabled = true;
    }

    public static void disableLogging() {
        isLoggingEnabled = false;
    }

    /**
     * Builds a current and an all-time summary without resetting the peak or the started-thread
     * baseline, so newThreadsStarted stays relative to the last resetPeakThreadCount.
     */
    public static synchronized Hashtable<String, Object> getThreadDetails(boolean isDetailed) {
        Hashtable<String, Object> table = new Hashtable();
        long liveThreadCount = bean.getThreadCount();
        long deamonCount = bean.getDaemonThreadCount();
        currentPeakThreadCount = bean.getPeakThreadCount();
        if (currentPeakThreadCount > maxPeakThreadsCount) {
            maxPeakThreadsCount = currentPeakThreadCount;
        }

        long totalStartedThreadCount = bean.getTotalStartedThreadCount();
        if (totalStartedThreadCount >= threadsStarted) {
            newThreadsStarted = totalStartedThreadCount - threadsStarted;
        }

        Hashtable<String, Object> currentThreadStat = new Hashtable();
        currentThreadStat.put("Peak Threads Count in Last One Minute", currentPeakThreadCount);
        currentThreadStat.put("Active Threads Percentage", getActiveThreadPercentage() + "%");
        currentThreadStat.put("Threads Started in Last Minute", newThreadsStarted);
        currentThreadStat.put("Daemon Threads Count", deamonCount);
        currentThreadStat.put("Active Threads Count", liveThreadCount);
        // Has the same side effects as in resetPeakThreadCount: alerts, ThreadsManager updates and
        // stats writes.
        currentThreadStat.put("Blocked Count", getBlockedThreadCount());
        // The deadlock count is added only when findDeadlockedThreads found some threads.
        Hashtable deadLockTable = getDeadLock();
        if (deadLockTable.containsKey("DeadLockThreadCount")) {
            currentThreadStat.put("DeadLock Count", deadLockTable.get("DeadLockThreadCount"));
        }

        table.put("Current Thread Stat", currentThreadStat);
        Hashtable<String, Object> maximumThreadStat = new Hashtable();
        maximumThreadStat.put("Maximum Thread Limit", maxAllowedThreadCount);
        maximumThreadStat.put("Total Threads Started (since the process began)", totalStartedThreadCount);
        maximumThreadStat.put("Peak Threads Count", maxPeakThreadsCount);
        table.put("Maximum Thread Stat", maximumThreadStat);
        return table;
    }

    /**
     * Maps each deadlocked thread id to its ThreadInfo text, logs them split into lock holders and
     * waiters, and counts one deadlock error per call that finds any.
     */
    public static Hashtable<Long, String> getDeadLock() {
        // Raw table: besides thread entries it also holds the "DeadLockThreadCount" entry
        Hashtable table = new Hashtable();
        long[] lockedId = bean.findDeadlockedThreads();
        // findDeadlockedThreads returns null when no threads are deadlocked, leaving the table
        // empty.
        if (lockedId != null) {
            StringBuilder blockedThreads = new StringBuilder();
            StringBuilder lockedThreads = new StringBuilder();
            ThreadInfo[] threadInfos = bean.getThreadInfo(lockedId, true, true);
            int threadCount = threadInfos.length;

            for(int i = 0; i < threadCount; ++i) {
                ThreadInfo threadInfo = threadInfos[i];
                StringBuilder dbuffer = new StringBuilder();
                long id = threadInfo.getThreadId();
                String str = threadInfo.toString();
                table.put(id, str);
                dbuffer.append("DeadLock Occured --> ThreadId = ").append(id).append(" || ThreadInfo = ").append(str);
                logger.log(Level.SEVERE, dbuffer.toString());
                // Sorts by the ThreadInfo text: BLOCKED threads that also show held locks go to
                // lockedThreads, other BLOCKED ones to blockedThreads, and non-blocked threads
                // showing locks to lockedThreads.
                if (threadInfo.toString().contains("BLOCKED")) {
                    if (threadInfo.toString().contains(" locked")) {
                        lockedThreads.append(threadInfo.toString() + "\n");
                    } else {
                        blockedThreads.append(threadInfo.toString() + "\n");
                    }
                } else if (threadInfo.toString().contains("locks")) {
                    lockedThreads.append(threadInfo.toString() + "\n");
                }
            }

            StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.DEADLOCK.getErrorCode(), 1L);
            logger.info("Thread Monitor --> DeadLock Occured --> Locked Threads\n " + lockedThreads);
            logger.info("Thread Monitor --> DeadLock Occured --> Blocked Threads\n " + blockedThreads);
            // Holds an int under a String key, unlike the Long to String thread entries.
            table.put("DeadLockThreadCount", lockedId.length);
        }

        return table;
    }

    static int getMaxThreshold() {
        return maxThreshold;
    }

    /**
     * Values outside 1 to 100 are logged and ignored, keeping the previous threshold.
     */
    static void setMaxThreshold(int val) {
        try {
            if (val >= 1 && val <= 100) {
                maxThreshold = val;
            } else {
                throw new Exception("INVALID INPUT --> Give Threshold value between 1 to 100");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString());
        }

    }

    /**
     * Returns the current peak as a percentage of the thread limit and logs when it passes
     * maxThreshold.
     */
    protected static double getActiveThreadPercentage() {
        if (currentPeakThreadCount > maxPeakThreadsCount) {
            maxPeakThreadsCount = currentPeakThreadCount;
        }

        // Integer division happens before widening: peak 150 with limit 3047 gives 15000 / 3047 =
        // 4, returned as 4.0.
        double percent = currentPeakThreadCount * 100L / maxAllowedThreadCount;
        if (percent > maxThreshold) {
            StringBuilder sb = new StringBuilder();
            sb.append("Thread Monitor --> Threads used percentage is high max limit = ").append(maxAllowedThreadCount).append(" current threads = ").append(currentPeakThreadCount).append(" percentage = ").append(percent);
            logger.info(sb.toString());
        }

        return percent;
    }

    /**
     * Groups all live threads by their full stack-trace text and returns only the traces shared by
     * more than 50 threads, with their counts.
     */
    public static Hashtable<String, Integer> getStackTraceMap() {
        // Lock details are not requested, so the dump holds only stacks and names.
        ThreadInfo[] threadInfos = ThreadsMonitor.bean.dumpAllThreads(false, false);
        int threadCount = threadInfos.length;
        Hashtable<String, ThreadInfoElements> stackTraceMap = new Hashtable();
        Hashtable<String, Integer> resultMap = new Hashtable();

        String stackTraceString;
        ThreadInfoElements ti;
        for(int i = 0; i < threadCount; ++i) {
            ThreadInfo threadInfo = threadInfos[i];
            StackTraceElement[] stackTrace = threadInfo.getStackTrace();
            if (stackTrace != null) {
                stackTraceString = getStackTraceAsString(stackTrace, stackTrace.length);
                ti = new ThreadInfoElements();
                // The first thread seen with a trace supplies the sample name; later matches only
                // raise the count.
                if (stackTraceMap.containsKey(stackTraceString)) {
                    ti = stackTraceMap.get(stackTraceString);
                    int c = ti.getCount();
                    ++c;
                    ti.setCount(c);
                } else {
                    ti.setCount(1);
                    ti.setThreadname(threadInfo.getThreadName());
                }

                stackTraceMap.put(stackTraceString, ti);
            }
        }

        Iterator<Map.Entry<String, ThreadInfoElements>> entryIterator = stackTraceMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<String, ThreadInfoElements> entry = entryIterator.next();
            ti = entry.getValue();
            int count = ti.getCount();
            if (count > 50) {
                stackTraceString = entry.getKey();
                String thread = ti.getThreadname();
                logger.info("Thread Monitor --> Instance count " + count + " Sample thread name " + thread + " Stack Trace: " + stackTraceString);
                resultMap.put(stackTraceString, count);
            }
        }

        return resultMap;
    }

    public static String getStackTraceAsString(StackTraceElement[] stackTrace, int line) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < stackTrace.length && i < line; ++i) {
            sb.append(stackTrace[i].toString()).append("\n");
        }

        if (line < stackTrace.length) {
            sb.append("......");
        }

        return sb.toString();
    }

    /**
     * Same truncation as the array form, applied to the lines of already-formatted text.
     */
    public static String getStackTraceAsString(String trace, int line) {
        // Splits on both LF and CRLF endings.
        String[] stackTrace = trace.split("\\r?\\n");
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < stackTrace.length && i < line; ++i) {
            sb.append(stackTrace[i]).append("\n");
        }

        if (line < stackTrace.length) {
            sb.append("......");
        }

        return sb.toString();
    }

    /**
     * Bytes allocated by the calling thread so far; meaningful because allocation tracking is
     * enabled in intialize.
     */
    public static long getCurrentThreadAllocatedBytes() {
        return bean.getThreadAllocatedBytes(Thread.currentThread().getId());
    }

    /**
     * Returns up to count threads with the highest allocated bytes or CPU milliseconds, each as id
     * to a single name-to-metric map; the HashMap keeps no order.
     */
    public static HashMap<Long, Map<String, Long>> getTopThreads(int count, boolean isMemoryUsage) {
        HashMap<Long, Map<String, Long>> data = new HashMap();
        long[] ids = bean.getAllThreadIds();
        // The comparator orders by the single metric value, making this a min-heap whose head is
        // the smallest kept entry; count must be at least 1, or PriorityQueue throws.
        PriorityQueue<Map.Entry<Long, Map<String, Long>>> maxHeap = new PriorityQueue<>(count, Comparator.comparing((Map.Entry<Long, Map<String, Long>> entry) -> {
            return entry.getValue().values().iterator().next();
        }));
        long[] threadIds = ids;
        int threadCount = ids.length;

        for(int i = 0; i < threadCount; ++i) {
            long id = threadIds[i];
            if (id >= 0L) {
                // CPU time arrives in nanoseconds and is converted to milliseconds; unsupported or
                // ended threads yield -1, which the check below filters out.
                long metric = isMemoryUsage ? bean.getThreadAllocatedBytes(id) : bean.getThreadCpuTime(id) / 1000000L;
                ThreadInfo threadInfo = bean.getThreadInfo(id);
                if (metric > 0L && threadInfo != null) {
                    maxHeap.offer(new AbstractMap.SimpleEntry<>(id, Collections.singletonMap(threadInfo.getThreadName(), metric)));
                    // Evicting the smallest keeps the largest count entries; e.g. count 2 with
                    // metrics 30, 10, 50 keeps 30 and 50.
                    if (maxHeap.size() > count) {
                        maxHeap.poll();
                    }
                }
            }
        }

        while(!maxHeap.isEmpty()) {
            Map.Entry<Long, Map<String, Long>> entry = maxHeap.poll();
            data.put(entry.getKey(), entry.getValue());
        }

        return data;
    }

    /**
     * Top count threads by allocated bytes since each thread started.
     */
    public static HashMap<Long, Map<String, Long>> getThreadsAllocatedMemory(int count) {
        return getTopThreads(count, true);
    }

    /**
     * Top count threads by total CPU time in milliseconds.
     */
    public static HashMap<Long, Map<String, Long>> getCpuUsageForThreads(int count) {
        return getTopThreads(count, false);
    }

    /**
     * Per-trace tally used by getStackTraceMap: how many threads share the trace and one sample
     * thread name.
     */
    static class ThreadInfoElements {
        String threadname;
        int count;

        ThreadInfoElements() {
        }

        public String getThreadname() {
            return this.threadname;
        }

        public void setThreadname(String threadname) {
            this.threadname = threadname;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
