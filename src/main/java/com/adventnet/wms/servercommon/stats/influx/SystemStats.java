/*
 * Collects one round of server-wide metrics and writes each as a data point through
 * StatsDB.addDataInstant, all stamped with the same time key. dispatch first takes every raw
 * snapshot: hits, bandwidth and sessions from RuntimeAdmin, plus GC beans, WDB counters and two
 * sets of task-queue stats. It then hands each snapshot to a private record method, with task
 * backlog, thread allotment, session and WDB output gated by StatsConf flags. GC totals and the
 * last memory reading are kept in static fields, so per-run deltas carry across instances. Most
 * recorders catch their own exceptions, so one failing source does not stop the others.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.taskengine.TaskManager;
import com.adventnet.wms.servercommon.wdb.engine.WDBManager;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class SystemStats extends Stats{
	private static final Logger LOGGER = Logger.getLogger("statslog");
    /**
     * Holds the last cumulative collection time for each collector name; because it is static, the
     * baseline survives from one SystemStats instance to the next, and Hashtable's refusal of null
     * keys is why unnamed collectors are skipped below.
     */
    private static Hashtable<String, Long> gctimeDetails = new Hashtable<String, Long>();
    private static Hashtable<String, Long> gccountDetails = new Hashtable<String, Long>();
    /**
     * Last positive used-memory figure, shared by all instances and reused whenever a fresh
     * computation comes out zero or negative.
     */
    private static long usedmem = 0l;

    /**
     * The key is stored in the inherited timeKey field, and dispatch stamps every data point of
     * this run with it.
     */
    protected SystemStats(long timekey) {
        timeKey = timekey;
    }

    @Override
    protected void dispatch() {
        try {
            // One params table is passed to the hits, bandwidth and session queries, so all three
            // receive the reset_and_getstats flag; hits and bandwidth are queried before
            // getSessions adds its own key to the same table.
            Hashtable params = new Hashtable();
            params.put("reset_and_getstats", true);
            Hashtable<String, Hashtable> hits = getHits(params);
            Hashtable<String, Hashtable> bandwidth = getBandwidthStats(params);
            // getSessions is called even when session stats are off; in that case it returns an
            // empty table, and nothing is recorded because of the check further down.
            Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, AtomicLong>>>>>> connectionsStatsMap = getSessions(params);
            List<GarbageCollectorMXBean> gcbeans = ManagementFactory.getGarbageCollectorMXBeans();
            // The WDB snapshot is taken on every run, but it is recorded only when WDB stats are
            // enabled.
            ConcurrentHashMap<String, HashMap<String, AtomicLong>> wdbstats = WDBManager.getStats(true);
            Hashtable<String, ArrayList<Hashtable<String, String>>> tqstats = TaskManager.getWmsQStats();
            Hashtable<String, Hashtable<String, ArrayList<Hashtable<String, String>>>> newTQStats = TaskExecutorService.getWmsQStats();
            // Hits, memory, bandwidth and GC are recorded on every run; the sections below depend
            // on StatsConf flags.
            recordHitsInfo(timeKey, hits);
            recordMemInfo(timeKey);
            recordBandWidth(timeKey, bandwidth);
            recordGCStats(timeKey, gcbeans);
            if (StatsConf.isTaskEngineBbklgEnabled()) {
                recordTaskQBklgData(timeKey, tqstats);
                // Each executor-service task manager's queues are recorded under that manager's
                // own name, while the TaskManager snapshot above goes under the label "old".
                for (String tmName : newTQStats.keySet()) {
                    recordTaskQBklgData(timeKey, newTQStats.get(tmName), tmName);
                }
            }
            if (StatsConf.isTaskEngineStatsEnabled()) {
                // The outer map is keyed by task manager name; each inner entry is written
                // together with the pool size looked up under the same manager name.
                HashMap<String, ConcurrentHashMap<String, Long>> map = TaskExecutorService.resetAndGetMaxThreadAllotmentDetails();
                HashMap<String, Integer> poolSizeMap = TaskExecutorService.getPoolSizeMap();
                if (map != null) {
                    for (Map.Entry<String, ConcurrentHashMap<String, Long>> entry : map.entrySet()) {
                        String tmname=entry.getKey();
                        ConcurrentHashMap<String, Long> threadAllocationMap = entry.getValue();
                        for (Map.Entry<String, Long> threadAllocationMapEntry : threadAllocationMap.entrySet()) {
                            StatsDB.addDataInstant(timeKey, "tethreadallocation", tmname, threadAllocationMapEntry.getKey(), threadAllocationMapEntry.getValue(), poolSizeMap.get(entry.getKey()));
                        }
                    }
                }
            }
            if (StatsConf.isSessionStatsEnabled()) {
                recordSessions(timeKey, connectionsStatsMap);
            }
            if (StatsConf.isWDBStatsEnabled()) {
                recordWDBHits(timeKey, wdbstats);
                WDBManager.recordDBInfo(timeKey);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "RK->Cant collect grid and system stats due to :", e);
        }
    }

    private void recordTaskQBklgData(long timems, Hashtable<String, ArrayList<Hashtable<String, String>>> tqstats) {
        recordTaskQBklgData(timems, tqstats, "old");
    }
    /**
     * Walks task name to a list of queue stat tables; empty tables are skipped, and so are queues
     * whose size is exactly "0", while a missing size is still recorded.
     */
    private void recordTaskQBklgData(long timems, Hashtable<String, ArrayList<Hashtable<String, String>>> tqstats, String tmName) {
        try {
            Enumeration<String> qenum = tqstats.keys();
            while (qenum.hasMoreElements()) {
                String taskname = qenum.nextElement();
                ArrayList<Hashtable<String, String>> qstatsarray = tqstats.get(taskname);
                for (int i = 0; i < qstatsarray.size(); i++) {
                    Hashtable<String, String> qstats = qstatsarray.get(i);
                    String qSize = qstats.get("size");
                    if (!qstats.isEmpty() && (qSize == null || !qSize.equals("0"))) {
                        // The taskqueue write and the bq parsing sit in separate try blocks, so a
                        // failed queue-size write does not prevent the file counters from being
                        // recorded.
                        try {
                            StatsDB.addDataInstant(timems, "taskqueue", tmName, qstats.get("bqname"), qstats.get("in"), qstats.get("out"), qSize);
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "RK->CANT UPLOAD TASKQSIZE STATS DATA", e);
                        }
                        try {
                            // Concatenating with "" turns a missing value into the text "null",
                            // which parseLong rejects; the catch below then skips the bq point for
                            // that queue only.
                            long createdfiles = Long.parseLong("" + qstats.get("createdfiles"));
                            long proccesdfiles = Long.parseLong("" + qstats.get("proccesdfiles"));
                            long savetofiletime = Long.parseLong("" + qstats.get("savetofiletime"));
                            long loadfromfiletime = Long.parseLong("" + qstats.get("loadfromfiletime"));
                            long remainingfiles = Long.parseLong("" + qstats.get("remainingfiles"));
                            // A bq point is written only if at least one counter is positive; its
                            // series is tmName and bqname joined by an underscore, so manager
                            // "old" and queue "mail" give "old_mail".
                            if (createdfiles > 0 || proccesdfiles > 0 || savetofiletime > 0 || loadfromfiletime > 0 || remainingfiles > 0) {
                                StatsDB.addDataInstant(timems, "bq", "taskengine", tmName+"_"+qstats.get("bqname"), createdfiles, proccesdfiles, savetofiletime, loadfromfiletime, remainingfiles);
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "RK->CANT UPLOAD TASKBQ STATS DATA", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warning("RK->CANT UPLOAD STATS DATA" + e.toString());
        }
    }

    /**
     * Walks domain, then access, then schema, reading the "total" string of each leaf. Only
     * NumberFormatException is caught here, which parseLong also throws for a null total. Other
     * exceptions reach dispatch's handler, and a parse failure stops the whole remaining walk.
     */
    private void recordHitsInfo(long timems, Hashtable<String, Hashtable> hits) {
        try {
            Enumeration<String> domainEnum = hits.keys();
            while (domainEnum.hasMoreElements()) {
                String domain = domainEnum.nextElement();
                Hashtable<String, Hashtable> accessTable = hits.get(domain);
                Enumeration<String> accessEnum = accessTable.keys();
                while (accessEnum.hasMoreElements()) {
                    String access = accessEnum.nextElement();
                    Hashtable<String, Hashtable> schematable = accessTable.get(access);
                    Enumeration<String> schemaenum = schematable.keys();
                    while (schemaenum.hasMoreElements()) {
                        String schema = schemaenum.nextElement();
                        Hashtable<String, String> readandwrite = schematable.get(schema);
                        long totalhit = Long.parseLong(readandwrite.get("total"));
                        // Schemas with no hits in this interval produce no point.
                        if (totalhit == 0)
                            continue;
                    StatsDB.addDataInstant(timems, "httphits", DC.getServertype(), domain, access, schema, totalhit);
                }
            }
        }
        }catch(NumberFormatException e){
            LOGGER.log(Level.INFO, "RK->Cant upload httphits data", e);
        }
    }

    private void recordMemInfo(long timems) {
        try {
            // totalmem is read on every run, so the used figure is computed against the
            // current total. For example, 512 MB total and 200 MB free gives 312 MB used.
            long totalmem = Runtime.getRuntime().totalMemory();
            long temp = totalmem - Runtime.getRuntime().freeMemory();
            // keep the last known value when the computed usage is not positive
            usedmem = (temp > 0) ? temp : usedmem;
            // The point carries this run's total even when usedmem is a value carried over from an
            // earlier run.
            StatsDB.addDataInstant(timems, "meminfo", DC.getServertype(), totalmem, usedmem);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "RK->Cant meminfo httphits data", e);
        }
    }

    /**
     * Walks access, then schema, with string counters; an entry is skipped only when both are
     * zero, so 0 written and 10 read is still recorded.
     */
    private void recordBandWidth(long timems, Hashtable<String, Hashtable> bandwidth) {
        try {
            Enumeration<String> accessEnum = bandwidth.keys();
            while (accessEnum.hasMoreElements()) {
                String access = accessEnum.nextElement();
                Hashtable<String, Hashtable> schematable = bandwidth.get(access);
                Enumeration<String> schemaenum = schematable.keys();
                while (schemaenum.hasMoreElements()) {
                    String schema = schemaenum.nextElement();
                    Hashtable<String, String> readandwrite = schematable.get(schema);
                    long totalwrite = Long.parseLong(readandwrite.get("totalwrite"));
                    long totalread = Long.parseLong(readandwrite.get("totalread"));
                    if (totalwrite == 0 && totalread == 0) {
                        continue;
                    }
                    StatsDB.addDataInstant(timems, "bandwidth", DC.getServertype(), access, schema, totalwrite, totalread);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "RK->Cant bandwidth httphits data", e);
        }
    }

    /**
     * For each collector, time and count are reported relative to the stored baseline. For
     * example, a stored 120 ms over 8 collections and a current 150 ms over 10 give 30 ms and 2.
     */
    private void recordGCStats(long timems, List<GarbageCollectorMXBean> gcbeans) {
        try {
            for (GarbageCollectorMXBean gcbean : gcbeans) {
                long ccount = gcbean.getCollectionCount();
                long ctime = gcbean.getCollectionTime();
                // These default to the cumulative totals, so a collector seen for the first time
                // reports everything since JVM start.
                long inttime = ctime;
                long intcnt = ccount;
                String gcname = gcbean.getName();
                if (gcname == null) {
                    continue;
                }
                // report only the change since the previous run
                if (gctimeDetails.get(gcname) != null) {
                    inttime = ctime - gctimeDetails.get(gcname);
                }
                if (gccountDetails.get(gcname) != null) {
                    intcnt = ccount - gccountDetails.get(gcname);
                }
                // The baseline is replaced before the zero check, so it advances on every run
                // whether or not a point is written.
                gctimeDetails.put(gcname, ctime);
                gccountDetails.put(gcname, ccount);
                if (inttime == 0 && intcnt == 0) {
                    continue;
                }
                StatsDB.addDataInstant(timems, "gc", DC.getServertype(), gcname, inttime, intcnt);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "RK->Cant gc httphits data", e);
        }
    }

    /**
     * The six levels are product, connection type, session type, access, domain and port, ending
     * in an AtomicLong, and every leaf is written, zero counts included.
     */
    private void recordSessions(long timems, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, AtomicLong>>>>>> connectionsStatsMap) {
        try {
            if (connectionsStatsMap != null) {
                Enumeration<String> cenu = connectionsStatsMap.keys();
                while (cenu.hasMoreElements()) {
                    String prd = cenu.nextElement();
                    Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, AtomicLong>>>>> connection = connectionsStatsMap.get(prd);
                    // Failures are contained per product, so a broken subtree skips only the rest
                    // of that product's entries.
                    try {
                        Enumeration<String> ctypeenum = connection.keys();
                        while (ctypeenum.hasMoreElements()) {
                            String ctype = ctypeenum.nextElement();
                            Hashtable<String, Hashtable<String, Hashtable<String, Hashtable<String, AtomicLong>>>> sessiontypemap = connection.get(ctype);
                            Enumeration<String> sessiontypemapenum = sessiontypemap.keys();
                            while (sessiontypemapenum.hasMoreElements()) {
                                String sessiontype = sessiontypemapenum.nextElement();
                                Hashtable<String, Hashtable<String, Hashtable<String, AtomicLong>>> accesssmap = sessiontypemap.get(sessiontype);
                                Enumeration<String> accesssmapenum = accesssmap.keys();
                                while (accesssmapenum.hasMoreElements()) {
                                    String access = accesssmapenum.nextElement();
                                    Hashtable<String, Hashtable<String, AtomicLong>> domainmap = accesssmap.get(access);
                                    Enumeration<String> domainmapenum = domainmap.keys();
                                    while (domainmapenum.hasMoreElements()) {
                                        String domain = domainmapenum.nextElement();
                                        Hashtable<String, AtomicLong> portmap = domainmap.get(domain);
                                        Enumeration<String> portmapenum = portmap.keys();
                                        while (portmapenum.hasMoreElements()) {
                                            String port = portmapenum.nextElement();
                                            AtomicLong al = portmap.get(port);
                                            // The counter is only read here; this method never
                                            // resets it.
                                            StatsDB.addDataInstant(timems, "wmssessions", DC.getServertype(), prd, ctype, sessiontype, access, domain, port, al.longValue());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "RK->Cant wmssessions httphits data", e);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "RK->Cant session httphits data", e);
        }
    }

    /**
     * Keys have the form wdb:operation, so "users:read" splits into "users" and "read"; a key
     * without a colon, or a missing hits or totalduration entry, throws into the catch below.
     */
    private void recordWDBHits(long timems, ConcurrentHashMap<String, HashMap<String, AtomicLong>> wdbstats) {
        if (StatsConf.isWDBStatsEnabled()) {
            try {
                Enumeration wdbenum = wdbstats.keys();
                while (wdbenum.hasMoreElements()) {
                    String wdbandopr = (String) wdbenum.nextElement();
                    long count = wdbstats.get(wdbandopr).get("hits").longValue();
                    long totalduration = wdbstats.get(wdbandopr).get("totalduration").longValue();
                    String[] wdboprs = wdbandopr.split(":");
                    StatsDB.addDataInstant(timems, "wdbhits", DC.getServertype(), wdboprs[0], wdboprs[1], count, totalduration);
                }
                // The reset runs only after every entry has been written, so a failure partway
                // leaves the counters unreset for the next run.
                WDBManager.resetStats(true);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "RK->Cant wdbhits httphits data", e);
            }
        }
    }

    /**
     * On failure this returns an empty table, so recordBandWidth loops zero times instead of
     * failing.
     */
    private Hashtable getBandwidthStats(Hashtable params) {
        try {
            return RuntimeAdmin.execute("bw", params);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "RK->Error while getting stats info from runtime for bandwidth due to", ex);
            return new Hashtable();
        }
    }

    /**
     * On failure this returns an empty table, so recordHitsInfo records nothing for this run.
     */
    private Hashtable getHits(Hashtable params) {
        try {
            return RuntimeAdmin.execute("hits", params);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "RK->Error while getting stats info from runtime for hits due to", ex);
            return new Hashtable();
        }
    }

    /**
     * Adds getsessionsstats to the shared params before querying, and returns an empty table when
     * session stats are disabled or the query throws.
     */
    private Hashtable getSessions(Hashtable params) {
        if (StatsConf.isSessionStatsEnabled()) {
            try {
                params.put("getsessionsstats", true);
                return RuntimeAdmin.execute("session", params);
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "RK->Error while getting stats info from runtime for sessions due to", ex);
            }
        }
        return new Hashtable();
    }
}
