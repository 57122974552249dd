/*
 * On request, drains the bandwidth tracker's per-endpoint byte counters and writes them to
 * StatsDB, so each call reports only the traffic since the previous reset. getInfo fetches this
 * server's IP once, then walks the nested map from the tracker down to each "ip:port" entry. For
 * each entry it splits out the remote address and port, labels the traffic incoming or outgoing,
 * and relabels known ports with fixed categories. It then records two rows for that entry. The
 * returned table carries no statistics: it is empty for null params and null otherwise.
 */
package com.adventnet.wms.servercommon.bandwidth;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.instrument.BandWidthTracker;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runtime hook that, when asked with reset_and_getstats, pushes per-connection read and write byte
 * counts to StatsDB.
 */
public class BandWidthProfiler extends WmsRuntime
{
    private static final Logger LOGGER = Logger.getLogger(BandWidthProfiler.class.getName());

    @Override
    public Hashtable<String,Object> getInfo(Hashtable params)
    {
        // Fetched before the null check and reused for every endpoint in the pass. The direction
        // test compares strings exactly, so this value must use the same text form as the
        // addresses in the tracker's keys.
        String serverIP = ServerUtil.getServerIP();
        // Null params returns an empty table. Every other path returns null.
        if(params == null)
        {
            return new Hashtable<>();
        }
        // When the key is absent, nothing is logged or collected and the method falls through to
        // return null.
        if(params.get("reset_and_getstats") != null)
        {
            LOGGER.info("BW --> bandWidth Tracker : "+params);
            // Only the text "true" (any case) triggers collection. Any other value, including a
            // missing or malformed one, does nothing.
            boolean resetAndGetStats = Boolean.parseBoolean(String.valueOf(params.get("reset_and_getstats")));
            if(resetAndGetStats)
            {
                try
                {
                    // The result of this call is discarded. Only the V2 map below is recorded.
                    BandWidthTracker.resetAndGetStats(true, false);
                    // Nesting is access, then schema, then component, then "ip:port", then
                    // counters keyed "totalread" and "totalwrite".
                    ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>>> bandwidth = BandWidthTracker.resetAndGetStatsV2(false, true);
                    // The inner try covers the walk and the StatsDB writes, and the outer try
                    // covers the tracker calls. Both log the same message, so the log does not
                    // show which stage failed. An exception on one endpoint abandons all endpoints
                    // left in this pass, because the catch sits outside every loop.
                    try
                    {
                        LOGGER.fine("BW --> BandWidthTracker.resetAndGetStatsV2 : "+HttpDataWraper.getString(bandwidth));
                        for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>>> bandwidthEntrySet : bandwidth.entrySet()) {
                            String access = bandwidthEntrySet.getKey();
                            ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>> accessMap =  bandwidthEntrySet.getValue();
                            for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>> accessEntrySet : accessMap.entrySet()) {
                                String schema = accessEntrySet.getKey();
                                ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>> componentMap =  accessEntrySet.getValue();
                                for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>> componentEntrySet : componentMap.entrySet()) {
                                    String component = componentEntrySet.getKey();
                                    ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> ipMap =  componentEntrySet.getValue();
                                    for(Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> ipEntrySet : ipMap.entrySet() )
                                    {
                                        String ipPort = ipEntrySet.getKey();
                                        // These three variables are reset from the entry keys for
                                        // each endpoint because the port overrides below overwrite
                                        // them. Without the reset, a label such as redis set for
                                        // one endpoint would carry over to the next endpoint under
                                        // the same component.
                                        access = bandwidthEntrySet.getKey();
                                        schema = accessEntrySet.getKey();
                                        component = componentEntrySet.getKey();
                                        ConcurrentHashMap<String, AtomicLong> bandwidthRWMap = ipEntrySet.getValue();
                                        // Either counter is null when its key is missing from the
                                        // endpoint map, and it is passed to StatsDB unchanged.
                                        AtomicLong totalRead = bandwidthRWMap.get("totalread");
                                        AtomicLong totalWrite = bandwidthRWMap.get("totalwrite");
                                        int colon = ipPort.lastIndexOf(':');
                                        String remoteIP = ipPort.substring(0, colon);
                                        String port = ipPort.substring(colon+1);
                                        String type;
                                        // Direction is judged from the remote side: if it equals
                                        // this server's own IP, the traffic is incoming.
                                        if(remoteIP.equals(serverIP)){
                                            type = "incoming";
                                        }
                                        else {
                                            type = "outgoing";
                                        }
                                        // well-known ports override the classification reported by the tracker
                                        switch (port){
                                            // The port is matched as exact text, so "6379" here
                                            // relabels the endpoint as internal, tcp, redis
                                            // whatever the tracker reported. Any port not listed
                                            // keeps the tracker's access, schema and component.
                                            case "6379" : access="internal";
                                                schema="tcp";
                                                component="redis";
                                                break;
                                            case "8080" : access="internal";
                                                schema="tcp";
                                                component="logs";
                                                break;
                                            case "7070" : access="internal";
                                                schema="ws";
                                                component="wcp";
                                                break;
                                            case "8086" : access="internal";
                                                schema="http";
                                                component="influx";
                                                break;
                                            case "3128" : access="external";
                                                schema="http";
                                                component="proxy";
                                                break;
                                            case "80" : access="internal";
                                                schema="http";
                                                component="lb";
                                                break;
                                        }
                                        // Checked after the switch and matches any port beginning
                                        // with 3200, such as 3200 or 32001.
                                        if(port.startsWith("3200")){
                                            // This runs after the switch and so would win over it,
                                            // but no case above starts with 3200, so the two never
                                            // compete.
                                            access="internal";
                                            schema="tcp";
                                            component="mi";
                                        }
                                        // Two series are written. The first is aggregated by
                                        // server type and cluster, the second is per remote IP and
                                        // port. Write is passed before read in both.
                                        StatsDB.addData("bandwidth",access,type,schema,component,DC.getServertype(), DC.getCluster(),totalWrite,totalRead);
                                        StatsDB.addData("bandwidth_metrics",access,type,schema,component,remoteIP, port,totalWrite,totalRead);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        LOGGER.log(Level.INFO,"BW --> Cant record bandwidth data",e);
                    }
                }
                catch (Exception e){
                    LOGGER.log(Level.INFO,"BW --> Cant record bandwidth data",e);
                }
            }
        }
        // This is also reached after a successful collection, so callers get the data only through
        // StatsDB and never in the returned table.
        return null;
    }
}
