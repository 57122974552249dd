/*
 * Records WCP traffic and connection events as StatsDB data points, with one static method per
 * kind of event and no state besides the logger. Most methods write each point twice, once under
 * the fixed key "wcp" and once under the caller's cluster, so one event counts both in the "wcp"
 * series and in that cluster's series. The listener, reconnect, data-size and queue-size methods
 * write only once. Every method catches any Exception from StatsDB and logs only its message at
 * info level, so a failed write never reaches the caller and leaves no stack trace.
 */
package com.adventnet.wms.servercommon.components.net.stats;

import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Logger;

public class WCPStats {
    
    private static Logger logger = Logger.getLogger(WCPStats.class.getName());
    
    /**
     * Uses tname to choose which count slot and which time slot get filled. "conn_onconnect"
     * writes counts 1,0 with millis in the first time slot, and "conn_onclose" writes 0,1 with
     * millis in the second; connstatus and reason pass through as tags. Any other tname writes
     * nothing. A null tname makes the string switch throw NullPointerException, which the catch
     * only logs.
     */
    public static void addWCPConnection(String cluster,String remoteip,String tname,String connstatus,long millis, String reason){
        try {
            switch(tname) {
                case "conn_onconnect" :
                    // Both writes sit in one try, so if the "wcp" write throws, the cluster write
                    // is skipped.
                    StatsDB.addData("wcp_conn", "wcp",remoteip,connstatus,reason,1,0, millis, 0);
                    StatsDB.addData("wcp_conn", cluster,remoteip,connstatus,reason,1,0,millis, 0);
                    break;
                case "conn_onclose" : 
                    StatsDB.addData("wcp_conn", "wcp",remoteip,connstatus,reason,0,1, 0, millis);
                    StatsDB.addData("wcp_conn", cluster,remoteip,connstatus,reason,0,1, 0, millis);
                    break;
            }
        }catch(Exception e){
            // Only the message is logged, so an exception without one shows as the text null.
            logger.info("[Exception][WCPStats - addWCPConnection]["+e.getMessage()+"]");
        }
    }
    
    /**
     * Writes a snapshot of a pool's current figures exactly as passed, with no switch on an event
     * name, under both "wcp" and the cluster.
     */
    public static void updateLiveStats(String cluster,String remoteip,String poolName,
                                        long liveConnCount,long bqRatePerMin,long optimalConnCount,long liveBqSize) {
        try {
                StatsDB.addData("wcp_livestats", "wcp",remoteip,poolName, liveConnCount, bqRatePerMin, optimalConnCount, liveBqSize);
                StatsDB.addData("wcp_livestats", cluster,remoteip,poolName, liveConnCount, bqRatePerMin, optimalConnCount, liveBqSize);
        }catch(Exception e) {
            logger.info("[Exception][WCPStats - updateLiveStats]["+e.getMessage()+"]");
        }
    }
    
    /**
     * Turns tname into a row of thirteen counters in which exactly one position is 1 and the rest
     * are 0, so summing rows gives a total per event. For example, "req_sent" sets the tenth
     * position and "res_ack_sent" the thirteenth. Unknown names write nothing, and a null name
     * throws inside the switch and is only logged.
     */
    public static void addWCPClientData(String cluster,String remoteip,String tname, long millis){
        try {
            switch(tname) {
                case "data_sent" : 
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,1,0,0,0,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,1,0,0,0,0,0,0,0,0,0,0,0,0);
                    break;
                case "ack_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,1,0,0,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,1,0,0,0,0,0,0,0,0,0,0,0);
                    // An acknowledgement also reports millis as a round-trip sample. Only this
                    // case and "frwd_ack_received" write to "wcp_rtt"; every other event ignores
                    // millis.
                    StatsDB.addData("wcp_rtt", "wcp",remoteip,millis);
                    StatsDB.addData("wcp_rtt", cluster,remoteip,millis);
                    break;
                case "nyt_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,1,0,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,1,0,0,0,0,0,0,0,0,0,0);
                    break;
                case "nyt_ack_sent" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,1,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,1,0,0,0,0,0,0,0,0,0);
                    break;
                case "meta_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,1,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,1,0,0,0,0,0,0,0,0);
                    break;
                case "ctrl_received" : 
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,1,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,1,0,0,0,0,0,0,0);
                    break;
                case "frwd_data_sent" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,1,0,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,1,0,0,0,0,0,0);
                    break;
                case "frwd_ack_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,1,0,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,1,0,0,0,0,0);
                    // Records the same round-trip sample as a plain ack does, here for the
                    // forwarded-data acknowledgement.
                    StatsDB.addData("wcp_rtt", "wcp",remoteip,millis);
                    StatsDB.addData("wcp_rtt", cluster,remoteip,millis);
                    break;
                case "packet_resend" : 
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,0,1,0,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,0,1,0,0,0,0);
                    break;
                case "req_sent" : 
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,1,0,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,0,0,1,0,0,0);
                    break;
                case "req_ack_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,0,1,0,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,0,0,0,1,0,0);
                    break;
                case "res_received" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,0,0,1,0);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,0,0,0,0,1,0);
                    break;
                case "res_ack_sent" :
                    StatsDB.addData("wcp_clidata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,0,0,0,1);
                    StatsDB.addData("wcp_clidata", cluster,remoteip,0,0,0,0,0,0,0,0,0,0,0,0,1);
                    break;
            }
        
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPClientData]["+e.getMessage()+"]");
        }
    }

    /**
     * Works like addWCPClientData for the server side, with eleven counters per row:
     * "data_received" sets the first position and "res_ack_received" the eleventh. Only
     * "nyt_ack_received" also writes millis to "wcp_rtt", and unknown names write nothing.
     */
    public static void addWCPServerData(String cluster,String remoteip,String tname,long millis){
        try {
            switch(tname) {
                case "data_received" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,1,0,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,1,0,0,0,0,0,0,0,0,0,0);
                    break;
                case "ack_sent" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,1,0,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,1,0,0,0,0,0,0,0,0,0);
                    break;
                case "nyt_sent" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,1,0,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,1,0,0,0,0,0,0,0,0);
                    break;
                case "nyt_ack_received" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,1,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,1,0,0,0,0,0,0,0);
                    StatsDB.addData("wcp_rtt", "wcp",remoteip,millis);
                    StatsDB.addData("wcp_rtt", cluster,remoteip,millis);
                    break;
                case "meta_sent" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,1,0,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,1,0,0,0,0,0,0);
                    break;
                case "ctrl_sent" :
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,1,0,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,1,0,0,0,0,0);
                    break;
                case "frwd_data_received" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,0,1,0,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,0,1,0,0,0,0);
                    break;
                case "frwd_ack_sent" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,0,0,1,0,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,0,0,1,0,0,0);
                    break;
                case "req_received" :
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,0,0,0,1,0,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,0,0,0,1,0,0);
                    break;
                case "req_ack_sent" :
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,1,0);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,0,0,0,0,1,0);
                    break;
                case "res_ack_received" : 
                    StatsDB.addData("wcp_srvdata", "wcp",remoteip,0,0,0,0,0,0,0,0,0,0,1);
                    StatsDB.addData("wcp_srvdata", cluster,remoteip,0,0,0,0,0,0,0,0,0,0,1);
                    break;
            }
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPServerData]["+e.getMessage()+"]");
        }
    }
    
    public static void addWCPForwardMisuse(String cluster) {
        try {
            // Counts one event per call under both "wcp" and the cluster, with no ip or other tag.
            StatsDB.addData("wcp_frwd_missuse", "wcp",1);
            StatsDB.addData("wcp_frwd_missuse", cluster,1);
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPForwardMisuse]["+e.getMessage()+"]");
        }
    }
    
    public static void addWCPListenerStats(String tname,String source,long millis) {
        try {
            // Keyed by tname and source instead of a cluster and written once, so these timings
            // have no "wcp" copy.
            StatsDB.addData("wcp_listnr_time", tname,source,millis);
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPListenerStats]["+e.getMessage()+"]");
        }
    }
    
    public static void addWCPConnReconnect(String clusterName,String remoteIp,String sid) {
        try {
            // Counts one reconnect per call, tagged with cluster, ip and sid, and written once
            // with no "wcp" copy.
            StatsDB.addData("wcp_reconnect", clusterName,remoteIp,sid,1);
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPConnReconnect]["+e.getMessage()+"]");
        }
    }
    
    public static void addWCPDataSizeStats(String clusterName,String remoteIp,String sid,long size,String status) {
        try {
            // Writes size as a single point tagged by cluster, ip and status.
            StatsDB.addData("wcp_datasize", clusterName,remoteIp,status,size);
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addWCPDataSizeStats]["+e.getMessage()+"]");
        }
    }
    
    public static void addBQSize(String clusterName,String remoteIp,int size) {
        try {
            // Records the int size exactly as given, under the cluster and ip, once per call.
            StatsDB.addData("wcp_bqszie", clusterName,remoteIp,size);
        }catch(Exception e){
            logger.info("[Exception][WCPStats - addBQSize]["+e.getMessage()+"]");
        }
    }
}
