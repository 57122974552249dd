/*
 * Each public method maps its arguments to one positional record under a fixed key. The record
 * also carries this machine's IP and, for counters, a count of 1. addData puts the key first and
 * hands the array to StatsDB. Failures are logged at FINE and never reach the caller.
 */
package com.adventnet.wms.common.components.net.stats;

import com.adventnet.wms.common.components.net.WCPConfManager;
import com.adventnet.wms.common.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stats of the API-side WCP client, recorded under the definitions WCPAPIDispatcher loads
 * (wcp_error, wcp_req_timeout, wcp_clientconn, wcp_clientdata ...), each with its field ip, this machine's IP.
 */
public class WCPStats {

    private static final Logger LOGGER = Logger.getLogger(WCPStats.class.getName());

    public static void addWCPErrorStats(String errorType, String apiName, String prd, String poolName, String reason) {
        // String.valueOf turns a null reason into "null", so the record carries no null there.
        addData("wcp_error", errorType, apiName, prd, poolName, String.valueOf(reason), WCPConfManager.getServerIp(), 1);
    }

    public static void addWCPRequestTimeout(String poolName, String prd, String apiName, String remoteIp, String servlet) {
        // This order starts with poolName, unlike the other methods. Values are positional, so the
        // order must match the wcp_req_timeout definition.
        addData("wcp_req_timeout", poolName, prd, apiName, String.valueOf(remoteIp), servlet, WCPConfManager.getServerIp(), 1);
    }

    public static void addWCPClientConn(String prd, String apiName, String poolName, String remoteIp, String connStatus, String reason, long connectTime, long onConnect, long onClose, long connLife) {
        // connectTime is the time taken to connect in milliseconds, onConnect and onClose are
        // counts of 0 or 1, and connLife is non-zero only for the close record.
        addData("wcp_clientconn", prd, apiName, poolName, remoteIp, connStatus, String.valueOf(reason), WCPConfManager.getServerIp(), connectTime, onConnect, onClose, connLife);
    }

    public static void addWCPClientData(String prd, String apiName, String poolName, String remoteIp, String packetType, String communication) {
        addData("wcp_clientdata", prd, apiName, poolName, remoteIp, packetType, communication, WCPConfManager.getServerIp(), 1);
    }

    public static void addWCPRequestTime(String apiName, String prd, String poolName, String servlet, String responseCode, long time) {
        addData("wcp_request_time", apiName, prd, poolName, servlet, responseCode, WCPConfManager.getServerIp(), time, 1);
    }

    private static void addData(String key, Object... values) {
        try {
            // For example, addWCPClientData("crm", "chat", "p1", "h", "type", "sent") becomes
            // ["wcp_clientdata", "crm", "chat", "p1", "h", "type", "sent", serverIp, 1].
            Object[] record = new Object[values.length + 1];
            record[0] = key;
            System.arraycopy(values, 0, record, 1, values.length);
            StatsDB.addData(record);
        } catch (Exception ex) {
            // Logged only at FINE, so a stats outage neither floods the log nor breaks the sending
            // path.
            LOGGER.log(Level.FINE, "WCP stats not recorded. key=" + key, ex);
        }
    }
}
