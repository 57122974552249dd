/*
 * Registers four stats definitions and points the stats library at the WCP pool's seeds, then
 * forwards data points. initialize must succeed before addData or addDataInstant record anything;
 * until then, calls to them are silently ignored. DistributionManager calls initialize after
 * creating its pool.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.zoho.acs.api.util.AcsSecurityUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsManager {
    private static Logger logger = Logger.getLogger(StatsManager.class.getName());
    /**
     * Set only by a successful initialize and never reset to false.
     */
    private static boolean statsdbinitialized = false;

    /**
     * Stat name mapped to its definition string in the layout described below.
     */
    private static Hashtable<String, String> statsdefs = new Hashtable<String, String>();

    /**
     * StatsDef Format:
     *
     * [ [components,namespace,substatsid,statsid,iscumulativestats,isaggregated,statstype,fillempty,maxcapacity,istrapstats]
     * [label attributes] [non-label attributes] [value attributes] ]
     */

    static {
        // Each value holds a header array, then label, non-label and value attribute names; only
        // the dispersion entry has no non-label attributes.
        statsdefs.put("acsapi_async_calls", "[[\"qos\",\"acsapi\",\"\",\"async_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchtype\",\"status\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("acsapi_sync_calls", "[[\"qos\",\"acsapi\",\"\",\"sync_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchtype\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");
        statsdefs.put("api_ear_stats", "[[\"qos\",\"acsapi\",\"\",\"api_ear_stats\",false,,,,,true],[\"prd\",\"operation\",\"algorithm\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");
        statsdefs.put("acsapi_sync_calls_dispersion", "[[\"qos\",\"acsapi\",\"\",\"sync_calls_dispersion\",false,true,3,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[],[\"timetaken\"]]");
    }

    public static void initialize() {
        // && short-circuits, so seeds are not set when the definitions fail to load.
        if (StatsConf.loadStatsKeyDef(statsdefs) && setSeedsList()) {
            statsdbinitialized = true;

            AcsSecurityUtil.punchApiStats(statsdbinitialized);
            logger.info("[ACSAPI] VNR --> StatsManager initialised successfully.");
        } else {
            logger.info("[ACSAPI] VNR --> StatsManager not initialized as seedsMap is null/empty or unable to load statskeyDef");
        }
    }

    public static boolean setSeedsList() {
        return setSeedsList(ConfManager.getWcpPoolName());
    }

    /**
     * Appends ":7070" to each seed, unlike the ":6060" DistributionManager uses; for example, "h1"
     * becomes "h1:7070". Returns false for an empty or null list or on any exception.
     */
    public static boolean setSeedsList(String poolName) {
        try {
            List<String> seedsMapList = WCPAPIDispatcher.getSeedsList(poolName);
            if (!CommonUtil.isEmpty(seedsMapList)) {
                List<String> seedsList = new ArrayList<String>();
                for (int i = 0; i < seedsMapList.size(); i++)
                    seedsList.add(seedsMapList.get(i) + ":7070");

                StatsConf.setSeedList(ConfManager.getApiName(), seedsList);
                logger.info("[ACSAPI] VNR --> seedsList set successfully for StatsManager. seedsList=" + seedsList);
                return true;
            } else {
                logger.info("[ACSAPI] VNR --> seedsList is empty, hence not setting inside StatsManager.");
                return false;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[ACSAPI] VNR --> error setting seedsList in statsmanager", e);
        }
        return false;
    }

    public static void addData(Object... values) {
        if (statsdbinitialized) {
            try {
                // Exceptions are logged and swallowed so stats failures never reach callers.
                StatsDB.addData(values);
            } catch (Exception e) {
                logger.log(Level.INFO, "[ACSAPI] VNR --> error punching stats, error=" + e.getMessage(), e);
            }
        }
    }

    public static void addDataInstant(Object... values) {
        if (statsdbinitialized) {

            try {
                // The timestamp is taken at the moment of the call.
                StatsDB.addDataInstant(System.currentTimeMillis(), values);
            } catch (Exception e) {
                logger.log(Level.INFO, "[ACSAPI] VNR --> error punching instant stats, error=" + e.getMessage(), e);
            }
        }
    }
}
