/*
 * Records NIO client stats in StatsDB, labelled with a product name and an API name given at
 * construction. The constructor checks both labels, registers six stat key definitions with
 * StatsConf and initializes StatsDB for the product. The add methods write only after that loading
 * succeeds. Each add method builds a row of key name, prd, apiName and then its values, in the
 * order of the matching definition, and logs failures instead of throwing them.
 */
package com.adventnet.wms.nioclient.wmsstats.http;

import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.nioclient.exception.NIOException;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NioApiStatsHandler extends NioAbstractStatsHandler {
    private static Logger logger = Logger.getLogger(NioApiStatsHandler.class.getName());
    /**
     * Static, so one successful construction turns on writes for every instance of this class.
     */
    private static boolean initialized = false;

    public NioApiStatsHandler(String prd, String apiName)
    {
        try {
            // Null or empty labels are rejected; the exception is caught below, so the constructor
            // still returns an object with its labels unset.
            if(prd == null || apiName == null || prd.equals("") || apiName.equals("")) {
                logger.log(Level.INFO, "NIO STATS :: Invalid prd/apiName :: prd:{0}, apiName:{1}", new Object[]{prd, apiName});
                throw new NIOException("Invalid prd or apiName");
            }
            this.prd = prd;
            this.apiName = apiName;

            Hashtable<String, String> statsDefs = new Hashtable<String, String>();

            // The second bracket lists the labels and the last bracket the values, in the order
            // addWSReadWriteStats passes them after the key: prd, apiname, type, niocontext, uri,
            // then timetaken and a count of 1.
            statsDefs.put("nio_ws_read_write_stats", "[[qos,qos_nioclient_api,,nio_ws_read_write_stats,false],[prd,apiname,type,niocontext,uri],[],[timetaken,count]]");
            statsDefs.put("nio_listener_stats","[[qos,qos_nioclient_api,,nio_listener_stats,false],[prd,apiname,type,niocontext,uri,category],[],[timetaken,count]]");
            // updateWSCompressionStats writes rows for these two keys; its statsName names one of
            // them, and its two sizes, time and 1 fill the four values by position.
            statsDefs.put("nio_inflate", "[[qos,qos_nioclient_api,,nio_inflate,false],[prd,apiname],[],[compsize,inflatedsize,timetaken,count]]");
            statsDefs.put("nio_deflate", "[[qos,qos_nioclient_api,,nio_deflate,false],[prd,apiname],[],[orgsize,deflatedsize,timetaken,count]]");
            // These two keys carry a single value and no count, so each call adds one size or one
            // time.
            statsDefs.put("nio_ws_write_data_size", "[[qos,qos_nioclient_api,,nio_ws_write_data_size,,true,1024,,,,false,3],[prd,apiname,context,remoteip,uri],[],[size]]");
            statsDefs.put("nio_ws_write_time", "[[qos,qos_nioclient_api,,nio_ws_write_time,,true,0,,,,false,2],[prd,apiname,context,remoteip,uri],[],[timetaken]]");

            // StatsDB is initialized only when the definitions load; if loadStatsKeyDef returns
            // false, initialized keeps its previous value and nothing is logged.
            if (StatsConf.loadStatsKeyDef(statsDefs)) {
                logger.log(Level.INFO, "NIO Client - COMM StatsKeyDef Loaded successfully :: prd:{0}, apiName:{1}", new Object[]{prd, apiName});
                StatsDB.initialize(prd);
                logger.log(Level.INFO, "NIO Client - COMM StatsDB Init successfully :: prd:{0}, apiName:{1}", new Object[]{prd, apiName});
                initialized = true;
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in COMM NIO Client stats def init :: prd:" + prd + ", apiName:" + apiName, ex);
        }
    }

    @Override
    public void addWSReadWriteStats(String type, String context, String uri, long timeTaken)
    {
        try {
            if(initialized) {
                // The trailing 1 fills the count value, one per call.
                StatsDB.addData(new Object[] {"nio_ws_read_write_stats", prd, apiName, type, context, uri, timeTaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addConnectionStats : prd:" + prd + ", apiName:" + apiName, ex);
        }
    }

    @Override
    public void addCallBackListenerStats(String type, String context, String uri, String category, long timeTaken)
    {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_listener_stats", prd, apiName, type, context, uri, category, timeTaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addConnectionStats : prd:" + prd + ", apiName:" + apiName, ex);
        }
    }

    @Override
    public void addDataSizeDispersionStat(String context, String remoteIp, String uri, Integer dataSize)
    {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_ws_write_data_size", prd, apiName, context, remoteIp, uri, dataSize});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addDataSizeDispersionStat : prd:" + prd + ", apiName:" + apiName, ex);
        }
    }

    @Override
    public void addDataSizeTimeDispersionStat(String context, String remoteIp, String uri, Long timeTaken)
    {
        try {
            if(initialized) {
                StatsDB.addData(new Object[] {"nio_ws_write_time", prd, apiName, context, remoteIp, uri, timeTaken});
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addDataSizeTimeDispersionStat : prd:" + prd + ", apiName:" + apiName, ex);
        }
    }

    @Override
    public void updateWSCompressionStats(String statsName, int datalength, int outputlength, long timetaken)
    {
        try {
            if(initialized) {
                // By position, the values are compsize and inflatedsize (or orgsize and
                // deflatedsize), then timetaken and count.
                StatsDB.addData(new Object[] {statsName, prd, apiName, datalength, outputlength, timetaken, 1});
            }
        } catch(Exception ex) {
            logger.log(Level.INFO, "Exception in updateWSCompressionStats : ", ex);
        }
    }
}
