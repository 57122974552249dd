/*
 * Connects this API's metrics to the StatsDB store and gates every write on whether that setup
 * succeeded. initialize loads the metric definitions into StatsConf, registers the API pool's
 * seeds as stats targets and starts StatsDB. Its result is kept in a shared static flag that
 * addData, addDataInstant and isStatsDBInitialized all read. getStatsDefs builds a fixed table of
 * metric definitions keyed by metric name. initialize must run before data is recorded, because
 * writes made while the flag is false are dropped without error.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class StatsManager
{   
    private static Logger logger = Logger.getLogger(StatsManager.class.getName());
    /**
     * Set only by initialize. It stays false when the key definitions fail to load or when
     * StatsDB.initialize returns false, and then both add methods become no-ops.
     */
    private static boolean statsdbinitialized = false;
    /**
     * Replaced with a fresh table on each getStatsDefs call; initialize works on its own parameter
     * of the same name, not on this field.
     */
    private static Hashtable<String, String> statsdefs = null;
    
    public static void initialize(Hashtable<String, String> statsdefs)
    {            
        // Seeds are registered and StatsDB is started only when the definitions load; otherwise
        // the flag keeps its previous value.
        if(StatsConf.loadStatsKeyDef(statsdefs))
        {
            // The stats go to the API pool's seeds on port 7070, so "host1" becomes "host1:7070".
            List<String> seeds = WCPAPIDispatcher.getSeedsList(ConfManager.getWmsApiWCPAsyncPoolName());
            // With no seed list for the pool, no seeds are set for this API, but
            // StatsDB.initialize still runs.
            if(seeds != null)
            {
                List<String> seedsList = new ArrayList<String>();
                for(String seed : seeds)
                    seedsList.add(seed + ":7070");
                StatsConf.setSeedList(ConfManager.getAPIName(), seedsList);
            }
            // The product id names the StatsDB instance, and the returned boolean becomes the gate
            // for all later writes.
            statsdbinitialized = StatsDB.initialize(ConfManager.getWmsProductId());
        }
        // Logged in both outcomes, so the flag value in the message is the place to check whether
        // stats are live.
        logger.info("WMSAPI--> StatsManager initialised successfully. statsdbinitialized="+statsdbinitialized);
    }
    
    /**
     * The values go to StatsDB in the order of the metric's definition. For example,
     * ("throttling", productId, servletName, localIP, 1) matches the throttling entry: the name,
     * then prd and uri, then remoteip, then count.
     */
    public static void addData(Object... values)
    {
        if(statsdbinitialized)
        {
            StatsDB.addData(values);
        }
    }
    
    /**
     * Same gate as addData, but it passes the current wall-clock time in milliseconds as an
     * explicit timestamp ahead of the values.
     */
    public static void addDataInstant(Object... values)
    {
        if(statsdbinitialized)
        {
            StatsDB.addDataInstant(System.currentTimeMillis(), values);
        }
    }
    
    public static boolean isStatsDBInitialized()
    {
        return statsdbinitialized;
    }
    
    /**
     * Each call allocates a new table, so callers never share a mutable instance with an earlier
     * caller.
     */
    public static Hashtable<String, String> getStatsDefs()
    {
        statsdefs = new Hashtable<>();
    
        // Each value is an array of four arrays: a header holding "qos", "wmsapi", an empty
        // string, the metric name and flags, then three name lists. A caller passes values in the
        // order of those lists. Keys and names in the header can differ, as with "apifailure" and
        // "failures".
        statsdefs.put("sync_calls", "[[\"qos\",\"wmsapi\",\"\",\"sync_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[\"remoteip\"],[\"timetaken\",\"count\"]]");       
        statsdefs.put("sync_calls_dispersion", "[[\"qos\",\"wmsapi\",\"\",\"sync_calls_dispersion\",false,true,3,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[],[\"timetaken\"]]");
        statsdefs.put("apifailure", "[[\"qos\",\"wmsapi\",\"\",\"failures\",false,,,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[\"remoteip\",\"exception\"],[\"count\"]]");
        statsdefs.put("queuefailure", "[[\"qos\",\"wmsapi\",\"\",\"rejected_executions\",false,,,,,true],[\"prd\",\"operation\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("async_calls", "[[\"qos\",\"wmsapi\",\"\",\"async_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[\"remoteip\"],[\"count\"]]");       
        statsdefs.put("wcpfailure", "[[\"qos\",\"wmsapi\",\"\",\"wcpfailure\",false,,,,,true],[\"prd\"],[\"remoteip\",\"exception\"],[\"count\"]]");
        statsdefs.put("conffailure", "[[\"qos\",\"wmsapi\",\"\",\"conffailure\",false,,,,,true],[\"prd\",\"confname\"],[\"remoteip\",\"exception\"],[\"count\"]]");
        statsdefs.put("sync_response_failures", "[[\"qos\",\"wmsapi\",\"\",\"sync_response_failures\",false,,,,,true],[\"prd\",\"operation\"],[\"remoteip\",\"exception\"],[\"count\"]]");
        statsdefs.put("chatlets", "[[\"qos\",\"wmsapi\",\"\",\"chatlets\",false,,,,,true],[\"prd\",\"operation\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("response_status", "[[\"qos\",\"wmsapi\",\"\",\"response_status\",false,,,,,true],[\"statuscode\",\"operation\",\"dispatchertype\",\"prd\"],[\"remoteip\",\"errormsg\"],[\"timetaken\",\"count\"]]");
        statsdefs.put("getapiseeds", "[[\"qos\",\"wmsapi\",\"\",\"getapiseeds\",false,,,,,true],[\"prd\",\"poolname\"],[\"remoteip\"],[\"success_count\",\"failure_count\",\"refresh_rcd\"]]");
        statsdefs.put("feed_api", "[[\"qos\",\"wmsapi\",\"\",\"feed_api\",false,,,,,true],[\"prd\",\"api\",\"recipients\",\"orgids\",\"groupids\",\"category\",\"skipstorage\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("wmslistener_cb", "[[\"qos\",\"wmsapi\",\"\",\"wmslistener_cb\",false,,,,,true],[\"prd\",\"processed\",\"cch\",\"ech\",\"operation\",\"event_handled\"],[\"remoteip\",\"exception\"],[\"count\"]]");
        statsdefs.put("user_type", "[[\"qos\",\"wmsapi\",\"\",\"user_type\",false,,,,,true],[\"prd\",\"type\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("user_type_in_iam_calls", "[[\"qos\",\"wmsapi\",\"\",\"user_type_in_iam_calls\",false,,,,,true],[\"prd\",\"type\",\"api\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("iam_calls", "[[\"qos\",\"wmsapi\",\"\",\"iam_calls\",false,,,,,true],[\"prd\",\"api\",\"method\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("custom_msg_size", "[[\"qos\",\"wmsapi\",\"\",\"custom_msg_size\",false,true,3,,,true],[\"prd\",\"mtype\",\"msg_type\",\"remoteip\"],[],[\"size\"]]");
        statsdefs.put("redis_calls", "[[\"qos\",\"wmsapi\",\"\",\"redis_calls\",false,,,,,true],[\"prd\",\"opr\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");
        statsdefs.put("redis_pipeline", "[[\"qos\",\"wmsapi\",\"\",\"redis_pipeline\",false,,,,,true],[\"prd\",\"type\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");
        // The dms entries have shorter headers than the rest, ending after the first flag.
        statsdefs.put("dms_cluster_stats", "[[\"qos\",\"wmsapi\",\"\",\"dms_cluster_stats\",false],[\"opr\",\"prd\"],[\"cluster\"],[\"success_count\",\"failurecount\",\"Totalcount\"]]");
        statsdefs.put("dms_processing_stats", "[[\"qos\",\"wmsapi\",\"\",\"dms_processing_stats\",false],[\"opr\",\"prd\"],[],[\"timems\",\"http\",\"ws\",\"scn\",\"Totalcount\"]]");
        statsdefs.put("dms_connection_stats", "[[\"qos\",\"wmsapi\",\"\",\"dms_connection_stats\",false],[\"prd\"],[],[\"scn\",\"self\",\"Totalcount\"]]");
        // The key here differs from the metric name in the header, which drops the "wmsapi_"
        // prefix.
        statsdefs.put("wmsapi_transcript_usage", "[[\"qos\",\"wmsapi\",\"\",\"transcript_usage\",false,,,,,true],[\"serverPrd\",\"clientPrd\",\"method_name\",\"requesttype\"],[\"remoteip\"],[\"count\"]]");   
        statsdefs.put("agent_cache_usage","[[\"qos\",\"wmsapi\",\"\",\"agent_cache_usage\",false,,,,,true],[\"prd\",\"operation\",\"status\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("blocking_stats", "[[\"qos\",\"wmsapi\",\"\",\"blocking_stats\",false,,,,,true],[\"prd\",\"category\",\"subcategory\"],[\"remoteip\"],[\"count\"]]");      
        statsdefs.put("throttling","[[\"qos\",\"wmsapi\",\"\",\"throttling\",false,,,,,true],[\"prd\",\"uri\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("duplicate_msgs", "[[\"qos\",\"wmsapi\",\"\",\"duplicate_msgs\",false,,,,,true],[\"prd\",\"type\"],[\"remoteip\"],[\"msgCount\", \"totalCount\"]]");
        statsdefs.put("wcp_als_hits", "[[\"qos\",\"wmsapi\",\"\",\"wcp_als_hits\",false,,,,,true],[\"prd\",\"apiname\",\"poolname\",\"type\",\"opr\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put("api_usage","[[\"qos\",\"wmsapi\",\"\",\"api_usage\",false,,,,,true],[\"prd\",\"class\",\"method\",\"signature\"],[\"remoteip\"],[\"count\"]]");
       
        return statsdefs;
    }
}
