/*
 * Reports executor in, out and blocked counts for one api and product pair to StatsDB. A single
 * lazily created instance serves all callers. Its constructor resolves the local host address and
 * registers three measurement definitions, and StatsDB is initialized only if the definitions
 * load. Each add method sends the measurement name, then api and prd, then per-call values, in the
 * order of the definition's lists.
 */
package com.zoho.wms.servercommon.components.executor;

import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TpeCommonStatsHandler extends AbsTPEStatHandler {

    private String api;
    private String prd;
    /**
     * Stays empty if the host lookup fails.
     */
    private String serverIP = "";
    private static TpeCommonStatsHandler statsHandler;

    private static Logger logger = Logger.getLogger(TpeCommonStatsHandler.class.getName());

    /**
     * initInfluxStatsConf sits inside the same try as the host lookup. If getLocalHost throws, no
     * definitions are loaded and StatsDB is not initialized by this class.
     */
    private TpeCommonStatsHandler(String api, String prd) {
        this.api = api;
        this.prd = prd;
        try {
            this.serverIP = InetAddress.getLocalHost().getHostAddress();
            initInfluxStatsConf();
        } catch (UnknownHostException e) {
            logger.log(Level.SEVERE, "TPEStatsHandler failed ", e);
        }
    }

    private void initInfluxStatsConf() {

        Hashtable<String, String> statsDefs = new Hashtable<>();
        // The second list of each definition holds api and prd, and the third holds name,
        // appserverip and queuetype. The addData arrays below follow that order, with the count of
        // 1 last.
        statsDefs.put("wmstpe_api_in_stats", "[[\"qos\",\"qos_wmstpe\",\"\",\"wmstpe_api_in_stats\",false,,,,,true],[\"api\",\"prd\"],[\"name\",\"appserverip\",\"queuetype\"],[\"count\"]]");
        statsDefs.put("wmstpe_api_out_stats", "[[\"qos\",\"qos_wmstpe\",\"\",\"wmstpe_api_out_stats\",false,,,,,true],[\"api\",\"prd\"],[\"name\",\"appserverip\",\"queuetype\"],[\"count\",\"execution_time\"]]");
        statsDefs.put("wmstpe_api_blocked_stats", "[[\"qos\",\"qos_wmstpe\",\"\",\"wmstpe_api_blocked_stats\",false,,,,,true],[\"api\",\"prd\"],[\"name\",\"reason\",\"appserverip\",\"queuetype\"],[\"count\"]]");

        // StatsDB is initialized only when the definitions load successfully.
        if (StatsConf.loadStatsKeyDef(statsDefs)) {
            StatsDB.initialize();
        }
        logger.info("MG --> TPEStatsHandler Initialised");
    }

    @Override
    protected void addTPEInStats(String name, String queueType) {
        StatsDB.addData(new Object[]{"wmstpe_api_in_stats", api, prd, name, serverIP, queueType, 1});
    }

    @Override
    protected void addTPEOutStats(String name, String queueType, long executiontime) {
        // The execution time follows the count of 1, matching the out definition's last list of
        // count then execution_time.
        StatsDB.addData(new Object[]{"wmstpe_api_out_stats", api, prd, name, serverIP, queueType, 1, executiontime});
    }

    @Override
    protected void addTPEBlockedStats(String name, String queueType, String reason) {
        // The reason sits between name and serverIP, matching the blocked definition's third list.
        StatsDB.addData(new Object[]{"wmstpe_api_blocked_stats", api, prd, name, reason, serverIP, queueType, 1});
    }

    @Override
    protected void TPEErrorHandler(String name, String queueType, Error e) {
    }

    /**
     * The first call's api and prd fix the instance. Arguments on later calls are ignored.
     */
    public static TpeCommonStatsHandler getInstance(String api, String prd) {
        if (statsHandler == null) {
            statsHandler = new TpeCommonStatsHandler(api, prd);
        }
        return statsHandler;
    }
}
