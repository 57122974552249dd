/*
 * Registers the session recorder's stat keys with StatsConf and offers static helpers that add
 * data points to StatsDB for init time, usage and IP location errors. A static initializer runs
 * registerStats when the class is first used, caching the process id and server type that later
 * calls tag their points with.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.stats;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Hashtable;

public class GSRStats {

    private static String pid;
    private static String serverType;


    static {
        registerStats();
    }

    public static void registerStats() {
        RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
        // RuntimeMXBean names usually take the form pid@host, so the part before '@' is kept as
        // the process id.
        pid = bean.getName().split("@")[0];
        serverType = DC.getServertype();

        Hashtable<String, String> statsDefs = new Hashtable<>();

        // Values passed to StatsDB.addData for a key follow the order of the names in its
        // definition, e.g. gsr_init takes cluster, pid and module, then timetaken.
        statsDefs.put("gsr_init", "[[metric,sqm,,gsr_init,true],[cluster,pid,module],[],[timetaken]]");
        statsDefs.put("gsr_uninit", "[[metric,sqm,,gsr_uninit,false],[servertype,version],[],[count]]");
        statsDefs.put("gsr_recording_err", "[[metric,sqm,,gsr_recording_err,false],[servertype,type,version],[],[count]]");
        statsDefs.put("iploc_error", "[[metric,sqm,,gsr_iploc_error,false],[cluster,type],[remoteip],[count]]");
        statsDefs.put("gsr_usage", "[[qos,sqm,one_day,gsr_usage,false],[servertype,prd,countrycode,cc_state,geohash_segment,zoho],[],[count]]");
        statsDefs.put("iploc_time", "[[metric,sqm,,iploc_time,false],[servertype,module,status],[],[timetaken,count]]");


        StatsConf.loadStatsKeyDef(statsDefs);

        StatsDB.initialize();
    }

    public static void recordGsrInitStats(String module, long timeTaken) {
        StatsDB.addData("gsr_init", DC.getCluster(), pid, module, timeTaken);
    }

    /**
     * The org flag becomes tag value 1 or 0, and the cc_state tag joins country and state, e.g.
     * "IN" and "KA" give "IN_KA".
     */
    public static void recordGsrUsageStats(boolean zohoOrg, String prd, String countryCode, String state, long geoHashSegment, long counter) {
        String countryCodeState = countryCode + "_" + state;
        if(zohoOrg) {
            StatsDB.addData("gsr_usage", serverType, prd, countryCode, countryCodeState, geoHashSegment, 1, counter);
        } else {
            StatsDB.addData("gsr_usage", serverType, prd, countryCode, countryCodeState, geoHashSegment, 0, counter);
        }

    }

    public static void recordGLocErrorStats(String type, String remoteIp) {
        StatsDB.addData("iploc_error", DC.getCluster(), type, remoteIp, 1);
    }
}
