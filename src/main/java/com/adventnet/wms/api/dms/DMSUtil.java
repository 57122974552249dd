/*
 * Defines shared string constants and control packet codes, plus static helpers that record DMS
 * statistics through StatsManager. Each helper turns a type string into a set of counter values
 * and catches every exception, logging it, so a stats failure never reaches the caller.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.StatsManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSUtil {
       
    private static final Logger LOGGER = Logger.getLogger(DMSUtil.class.getName());
    public static final String SERVICECB = "servicecb";
    public static final String PUSHMSG = "pushmsg";
    public static final String PUSHMSGENGINE = "pushmsgengine";
    public static final String CONNECTION_STRING = "-";
    public static final String US_STRING = "_";
    public static final String CAP = "^";
    public static final String SELF = "self";
    public static final String SCN = "scn";

    /**
     * Nine consecutive codes from 1001 to 1009; any new code must not reuse an existing value.
     */
    public static class ControlPacket{
        public static final int ENABLE_STAT = 1001;
        public static final int DISABLE_STAT = 1002;
        public static final int STOCK_GET_DOMAIN = 1003;
        public static final int REVISED_GET_DOMAIN = 1004;
        public static final int NOTIFY_DOMAIN_CHANGE = 1005;
        public static final int DISABLE_DIRECTMSG = 1006;
        public static final int ENABLE_DIRECTMSG = 1007;
        public static final int DISABLE_PUSHMSG = 1008;
        public static final int ENABLE_PUSHMSG = 1009;
    }

    /**
     * Passes the list straight to DMSApi without checking it.
     */
    public static void updateDMSAPIDomainDetails(ArrayList domainDetails){
        LOGGER.log(Level.INFO,"Updating DMS Domain using MetaData");
        DMSApi.updateDomainUsingMetaData(domainDetails);
    }

    /**
     * Exactly one of the three middle counters is set to mark the channel, followed by a total of
     * 1. For example, "ws" with 35 ms adds 35, 0, 1, 0, 1. An unrecognized type adds nothing, and
     * a null type throws inside the try and is only logged.
     */
    public static void addDMSProcessingStat(String opr,String prd, String type, long timems) {
    
        try{
           
            switch (type){
                case "http":
                    StatsManager.addData("dms_processing_stats",opr,prd,timems,1,0,0,1);
                    break;
                case "ws":
                    StatsManager.addData("dms_processing_stats",opr,prd,timems,0,1,0,1);
                    break;
                case "scn":
                    StatsManager.addData("dms_processing_stats",opr,prd,timems,0,0,1,1);
                    break;

            }
        }catch (Exception ex) {

            LOGGER.log(Level.SEVERE,"Unable to add DMS Processing Stats",ex);            
        }
    }

    public static void addDMSClusterStat(String opr,String prd, String cluster, String type) {

        try{
            // A null opr is counted under "default" so the stat still has a key.
            if(opr==null) opr = "default";
            switch (type){
                
                case "success" :
                    StatsManager.addData("dms_cluster_stats",opr,prd, cluster,1,0,1);
                    break;
                case "failure" :
                    StatsManager.addData("dms_cluster_stats",opr,prd, cluster,0,1,1);
                    break;
                // Any other type writes a row of zeros for the product to the connection stats
                // table, not the cluster table.
                default:
                    StatsManager.addData("dms_connection_stats",prd,0,0,0);
            }
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Unable to add DMS Cluster stats",ex);
        }
    }

    /**
     * "scn" adds 1, 0, 1 and "self" adds 0, 1, 1. The "null" case matches the four-letter string,
     * not a null reference; a null reference throws and is logged.
     */
    public static void addDMSConnectionStat(String prd, String type) {

        try{
            switch (type) {
                case "scn" :
                    StatsManager.addData("dms_connection_stats",prd,1,0,1);
                    break;
                case "self" :
                    StatsManager.addData("dms_connection_stats",prd,0,1,1);
                    break;
                case "null":
                    break;

            }
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Unable to add DMS Connection Stats",ex);
        }
    }
}
