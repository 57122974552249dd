/*
 * Reports executor metrics for this server to StatsDB, tagged with the server type and cluster.
 * The single instance is created under a synchronized getInstance. Its constructor registers five
 * measurement definitions, initializes StatsDB if they load, and starts a background collector.
 * Every 60 seconds the collector reads thread-pool and blocking-queue snapshots from the executor
 * inventory and writes them under a minute-aligned time key. In, out and blocked events are
 * written directly by the overrides. An uncaught Error is posted as a message with its first five
 * stack frames and counted as an error.
 */
package com.zoho.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TextBuilder;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutorInventory;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadMessageBuilder;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

public class TpeServerCommonStatsHandler extends AbsTPEStatHandler {

    /**
     * Set by the collector thread at the start of each cycle, before any row of that cycle is
     * written.
     */
    private long timekey;
    private static TpeServerCommonStatsHandler statsHandler;
    private static Logger logger = Logger.getLogger(TpeServerCommonStatsHandler.class.getName());

    private TpeServerCommonStatsHandler() {
        this.initInfluxStatsConf();
    }

    private void initInfluxStatsConf() {
        Hashtable<String, String> statsDefs = new Hashtable<>();
        statsDefs.put("tpeinstats", "[[qos,qos_executor,,tpeinstats,false],[servertype,cluster,executor,queuetype],[],[eventcount]]");
        statsDefs.put("tpeoutstats", "[[qos,qos_executor,,tpeoutstats,false],[servertype,cluster,executor,queuetype],[],[eventcount,executiontime]]");
        statsDefs.put("tpethreadstats", "[[qos,qos_executor,,tpethreadstats,true],[servertype,cluster,executor,queuetype],[],[corepoolsize,maxpoolsize,largestpoolsize,activepoolsize,newthreadstarted]]");
        statsDefs.put("tpebqstats","[[qos,qos_executor,,tpebqstats,true],[servertype,cluster,executor,queuetype],[],[size]]");
        statsDefs.put("tpeblockedstats", "[[qos,qos_executor,,tpeblockedstats,false],[servertype,cluster,executor,queuetype,reason],[],[eventcount]]");
        // StatsDB is initialized only when the definitions load. The collector below is started
        // either way.
        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
        }
        // Started from the constructor, so getInstance's single construction starts one collector
        // thread.
        TpeStatsCollector tpestats = new TpeStatsCollector();
        tpestats.start();
        logger.info("MG --> TPEStatsHandler Initialised");
    }

    // Start of the current minute for periodic collection, otherwise start of the next minute
    long getTimeKey(boolean isPeriodicCollector) {
        Calendar cal = Calendar.getInstance();
        if (!isPeriodicCollector) {
            // A lenient Calendar rolls minute 60 into the next hour, e.g. 10:59:30 gives
            // 11:00:00.000.
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 1);
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Override
    protected void addTPEInStats(String name, String queueType) {
        StatsDB.addData("tpeinstats", DC.getServertype(), DC.getCluster(), name, queueType, 1);
    }

    @Override
    protected void addTPEOutStats(String name, String queueType, long executiontime) {
        StatsDB.addData("tpeoutstats", DC.getServertype(), DC.getCluster(), name, queueType, 1, executiontime);
    }

    @Override
    protected void addTPEBlockedStats(String name, String queueType, String reason) {
        // The reason follows queueType, matching the tag order of the tpeblockedstats definition.
        StatsDB.addData("tpeblockedstats", DC.getServertype(), DC.getCluster(), name, queueType, reason, 1);
    }

    public static synchronized TpeServerCommonStatsHandler getInstance() {
        if (statsHandler == null) {
            statsHandler = new TpeServerCommonStatsHandler();
        }
        return statsHandler;
    }

    /**
     * Loops until interrupted. Only InterruptedException is caught, and it ends the thread by
     * returning.
     */
    class TpeStatsCollector extends Thread {

        TpeStatsCollector() {
            super("WMSTPE/-statscollector");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // One key per cycle, so every row of a cycle shares the same timestamp.
                    timekey = getTimeKey(StatsConf.collectAtStartofMin());
                    Hashtable<String, Hashtable<String, String>> threadStats = WMSThreadPoolExecutorInventory.getThreadStats();

                    Hashtable<String, String> bqStats = WMSThreadPoolExecutorInventory.getBQStats();

                    for (Map.Entry<String, Hashtable<String, String>> entry : threadStats.entrySet()) {
                        String executor = entry.getKey();
                        Hashtable<String, String> stats = entry.getValue();
                        long largestPoolSize = Long.parseLong(stats.get("LargestPoolSize"));
                        // An executor whose largest pool size is 0 gets no thread row, but its
                        // queue row is still written if present.
                        if (largestPoolSize > 0) {
                            // The five values after queueType match the tpethreadstats fields:
                            // core, max, largest, largest active and new threads started.
                            StatsDB.addDataInstant(timekey, "tpethreadstats", DC.getServertype(), DC.getCluster(), executor, stats.get("queueType"), stats.get("CorePoolSize"), stats.get("MaxPoolSize"), stats.get("LargestPoolSize"), stats.get("LargestActivePoolSize"), stats.get("newThreadsStarted"));
                        }
                        if (bqStats.containsKey(executor)) {
                           // The queue size is looked up by executor name. Its queueType tag comes
                           // from the thread stats of the same executor.
                           StatsDB.addDataInstant(timekey, "tpebqstats", DC.getServertype(), DC.getCluster(), executor, stats.get("queueType"), bqStats.get(executor));
                        }
                    }
                    // The sleep follows the collection work, so cycles drift by the work time. The
                    // minute-aligned key keeps each row on a minute boundary.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    protected void TPEErrorHandler(String name, String queueType, Error e) {
        // Builds a message whose first entry is the error's toString and whose second entry is its
        // top five stack frames.
        MessageBuilder mb = ThreadMessageBuilder.getMessageBuilder();
        TextBuilder tb = new TextBuilder();
        tb.setText(e.toString());
        mb.add("Error occurred in Wmstpe - "  + name + " Thread name : "+Thread.currentThread().getName(), tb);
        tb.setText(getStackTraceAsString(e.getStackTrace(), 5));
        mb.add("__StackTrace__", tb);
        // After posting, the error is counted under the thread monitor's module and uncaught-error
        // codes.
        ThreadMessageBuilder.postException(mb);
        StatsDB.recordError(ComponentConstants.ThreadMonitor.getModuleCode(), ComponentConstants.ThreadMonitor.UNCAUGHT_ERROR.getErrorCode(), 1L);
    }
     public static String getStackTraceAsString(StackTraceElement[] stackTrace, int line) {
        StringBuilder sb = new StringBuilder();
        int c = 1;
        for (StackTraceElement element : stackTrace) {
            if (c > line) {
                sb.append(" ......");
                break;
            }
            sb.append(element.toString()).append("\n");
            c++;
        }
        return sb.toString();
    }
}
