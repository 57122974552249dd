/*
 * Registers a fixed set of stat definitions and this API's seeds list with the stats
 * configuration, and only then lets callers record stats. initialize must succeed before addData
 * or addDataInstant do anything; until then both drop their values without error. The static flag
 * statsdbinitialized is the state they share, and only initialize sets it. Errors while recording
 * are logged, not thrown, so callers never see them.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.stats.influx.StatsDB;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.zoho.pns.common.util.PnsSecurityUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsManager {
    
    private static Logger logger = Logger.getLogger(StatsManager.class.getName());
    /**
     * Becomes true only when the definitions load and a non-empty seeds list is stored; nothing
     * shown resets it to false.
     */
    private static boolean statsdbinitialized = false;
    /**
     * Maps each stat key to its definition string; filled by the static block before any method
     * can run.
     */
    private static Hashtable<String,String> statsdefs = new Hashtable<String,String>();
    
    static
    {
        statsdefs.put( "addinfo_faliure","[[\"qos\",\"pnsapi\",\"\",\"addinfo_failure\",false,,,,,true],[\"prd\"],[],[\"addinfo_length\",\"count\"]]");
        statsdefs.put( "pnsapi_failure","[[\"qos\",\"pnsapi\",\"\",\"pnsapi_failure\",false,,,,,true],[\"prd\",\"operation\",\"status\"],[\"remoteip\",\"response\"],[\"count\"]]");
        statsdefs.put( "pnsapi_async_calls","[[\"qos\",\"pnsapi\",\"\",\"async_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchtype\",\"status\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put( "pnsapi_sync_calls","[[\"qos\",\"pnsapi\",\"\",\"sync_calls\",false,,,,,true],[\"prd\",\"operation\",\"dispatchtype\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");
        statsdefs.put( "pnsapi_credentials_calls","[[\"qos\",\"pnsapi\",\"\",\"credentials_calls\",false,,,,,true],[\"prd\",\"operation\",\"pnskey\",\"status\"],[\"remoteip\"],[\"count\"]]");
        statsdefs.put( "pnsapi_sync_calls_dispersion","[[\"qos\",\"pnsapi\",\"\",\"sync_calls_dispersion\",false,true,3,,,true],[\"prd\",\"operation\",\"dispatchertype\"],[],[\"timetaken\"]]");        
        statsdefs.put( "api_ear_stats","[[\"qos\",\"pnsapi\",\"\",\"api_ear_stats\",false,,,,,true],[\"prd\",\"operation\",\"algorithm\",\"status\"],[\"remoteip\"],[\"count\",\"timetaken\"]]");        
        statsdefs.put( "insid_decrypt_error","[[\"qos\",\"pnsapi\",\"\",\"insid_decrypt_error\",false,,,,,true],[\"prd\",\"reqtype\"],[\"remoteip\"],[\"count\"]]");        

    }

    public static void initialize()
    {
    	// The && short-circuits, so if the definitions fail to load, no seeds lookup is attempted
    	// and the flag stays false.
    	if(StatsConf.loadStatsKeyDef(statsdefs) && setSeedsList()) {
    		statsdbinitialized = true;
    		// Always receives true, since this branch is reached only after both steps succeed.
    		PnsSecurityUtil.punchApiStats(statsdbinitialized);
    		logger.info("[PNSAPI] VNR --> StatsManager initialised successfully.");
    	}else {
    		logger.info("[PNSAPI] VNR --> StatsManager not initialized as seedsMap is null/empty or unable to load statsKeyDef");
    	}
    }
    
    public static boolean setSeedsList() {
    	return setSeedsList(ConfManager.getWcpPoolName());
    }
    
    /**
     * Looks up the seeds by the API name from ConfManager; returns true only when the list is
     * non-empty and stored, and any exception is logged and returns false.
     */
    public static boolean setSeedsList(String poolName) {		
    	try {
    		List<String> seedsList = WCPAPIDispatcher.getSeedsListForApi(ConfManager.getApiName());
    		if(!CommonUtil.isEmpty(seedsList)) {
    			StatsConf.setSeedList(ConfManager.getApiName(), seedsList);
        		logger.info("[PNSAPI] VNR --> seedsList set successfully for StatsManager. seedsList="+seedsList);
        		return true;
    		} else {
    			logger.info("[PNSAPI] VNR --> seedsList is empty, hence not setting inside StatsManager.");
    		}
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "[PNSAPI] VNR --> error setting seedsList in statsmanager",e);
    	}
    	return false;
    }
	
    /**
     * The error log treats the first value as the stat record.
     */
    public static void addData(Object... values){
        if(statsdbinitialized){
            try{
                StatsDB.addData(values);
            }catch(Exception e){
                logger.log(Level.SEVERE,"[PNSAPI] VNR --> error punching stats [addData] for statRecord="+values[0],e);
            }
        }
    }

    /**
     * Unlike addData, stamps the record with the current wall-clock time taken at the moment of
     * the call.
     */
    public static void addDataInstant(Object... values){
        if(statsdbinitialized){
            try{
                StatsDB.addDataInstant(System.currentTimeMillis(),values);
            }catch(Exception e){
                logger.log(Level.SEVERE,"[PNSAPI] VNR --> error punching instant stats for statRecord="+values[0],e);
            }
        }
    }
}
