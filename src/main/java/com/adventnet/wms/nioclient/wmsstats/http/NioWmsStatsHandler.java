/*
 * Records the same NIO client stats as the API handler, but labels each row with the server type
 * and cluster from DC instead of fixed product and API names. The constructor stops early when DC
 * has no server type; otherwise it registers six key definitions and initializes StatsDB. The add
 * methods write only after that succeeds, and they log any failure instead of throwing it.
 */
package com.adventnet.wms.nioclient.wmsstats.http;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The inherited prd and apiName fields are never set here, so getPrd and getApiName return null.
 */
public class NioWmsStatsHandler extends NioAbstractStatsHandler {
    private static Logger logger = Logger.getLogger(NioWmsStatsHandler.class.getName());
    /**
     * Static and shared by all instances, so an instance built while the server type is null still
     * writes once an earlier instance succeeded.
     */
    private static boolean initialized = false;

    public NioWmsStatsHandler() {
        try {
            // Returning here leaves initialized untouched, so the add methods stay no-ops unless
            // an earlier instance succeeded.
            if (DC.getServertype() == null) {
                logger.log(Level.INFO, "SERVER TYPE IS NULL!");
                return;
            }

            Hashtable<String, String> statsDefs = new Hashtable<String, String>();
            // servertype and cluster take the place of prd and apiname; the positions still match
            // the rows built below: servertype, cluster, type, context, uri, then timetaken and 1.
            statsDefs.put("nio_ws_read_write_stats", "[[qos,qos_nioclient,,nio_ws_read_write_stats,false],[servertype,cluster,type,context,uri],[],[timetaken,count]]");
            statsDefs.put("nio_listener_stats","[[qos,qos_nioclient,,nio_listener_stats,false],[servertype,cluster,type,context,uri,category],[],[timetaken,count]]");
            statsDefs.put("nio_inflate", "[[qos,qos_nioclient,,nio_inflate,false],[servertype,cluster],[],[compsize,inflatedsize,timetaken,count]]");
            statsDefs.put("nio_deflate", "[[qos,qos_nioclient,,nio_deflate,false],[servertype,cluster],[],[orgsize,deflatedsize,timetaken,count]]");
            // The write size and write time keys take one value per call and no count.
            statsDefs.put("nio_ws_write_data_size", "[[qos,qos_nioclient,,nio_ws_write_data_size,,true,1024,,,,false,3],[servertype,cluster,context,remoteip,uri],[],[size]]");
            statsDefs.put("nio_ws_write_time", "[[qos,qos_nioclient,,nio_ws_write_time,,true,0,,,,false,2],[servertype,cluster,context,remoteip,uri],[],[timetaken]]");
            if (StatsConf.loadStatsKeyDef(statsDefs))
            {
                logger.log(Level.INFO, "NIO Client - StatsKeyDef Loaded successfully.");
                // Unlike the API handler, this initializes StatsDB with no product argument.
                StatsDB.initialize();
                logger.log(Level.INFO, "NIO Client - StatsDB Init successfully.");
                initialized = true;
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in NIO Client stats def init : ", ex);
        }
    }

    @Override
    public void addWSReadWriteStats(String type, String context, String uri, long timeTaken) {
        try {
            if(initialized) {
                // Server type and cluster are read on each write, so a change in DC shows up in
                // later rows.
                StatsDB.addData(new Object[] {"nio_ws_read_write_stats", DC.getServertype(), DC.getCluster(), type, context, uri, timeTaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addConnectionStats : ", ex);
        }
    }

    @Override
    public void addCallBackListenerStats(String type, String context, String uri, String category, long timeTaken) {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_listener_stats", DC.getServertype(), DC.getCluster(), type, context, uri, category, timeTaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addConnectionStats : ", ex);
        }
    }

    @Override
    public void addDataSizeDispersionStat(String context, String remoteIp, String uri, Integer dataSize) {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_ws_write_data_size", DC.getServertype(), DC.getCluster(), context, remoteIp, uri, dataSize});
            }
        } catch(Exception ex) {
            logger.log(Level.INFO, "Exception in addDataSizeDispersionStat : ", ex);
        }
    }

    @Override
    public void addDataSizeTimeDispersionStat(String context, String remoteIp, String uri, Long timeTaken) {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_ws_write_time", DC.getServertype(), DC.getCluster(), context, remoteIp, uri, timeTaken});
            }
        } catch(Exception ex) {
            logger.log(Level.INFO, "Exception in addDataSizeDispersionStat : ", ex);
        }
    }

    @Override
    public void updateWSCompressionStats(String statsName, int datalength, int outputlength, long timetaken)
    {
        try {
            if(initialized) {
                // statsName picks nio_inflate or nio_deflate, and the two lengths fill that key's
                // size values by position.
                StatsDB.addData(new Object[] {statsName, DC.getServertype(), DC.getCluster(), datalength, outputlength, timetaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.INFO, "Exception in updateWSCompressionStats : ", ex);
        }
    }
}
