/*
 * Records WCP connection, traffic, timing and error metrics by turning each call into one row of a
 * named StatsDB series. The local server type and cluster are cached in static fields when the
 * class loads and are shared by all callers. Instance methods describe traffic to one remote peer,
 * whose server type and cluster are stored on the object at construction. Static methods take the
 * peer details as arguments, or read them from WCPThreadLocal. Most methods return at once when
 * the inherited disableStats flag is set, and catch StatsDB exceptions and log them, so a stats
 * failure does not reach the network code that called them.
 */
package com.adventnet.wms.servercommon.components.net.stats;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.WCPCommonStats;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;

import java.util.Hashtable;
import java.util.logging.Logger;

public class WCPStats extends WCPCommonStats {
    /**
     * All catch blocks log through this logger, mostly at fine level, so failures to record stats
     * are invisible at default log levels.
     */
    private static Logger logger = Logger.getLogger(WCPStats.class.getName());
    /**
     * Public and mutable. Instance methods write it as the peer-side server type tag, and a null
     * passed to the constructor is written as given.
     */
    public String remoteServerType = null;
    public String remoteClusterName = null;
    /**
     * Read from DC once when the class is initialised and shared by every instance and static
     * method, so later changes in DC are not picked up. The static addWCPDataSizeStats is the
     * exception: it calls DC.getServertype() on each call.
     */
    public static String serverType = DC.getServertype();
    public static String clusterName = DC.getCluster();

    public WCPStats(String remoteServerType, String remoteClusterName) {
        this.remoteServerType = remoteServerType;
        this.remoteClusterName = remoteClusterName;
    }

    /**
     * Passes straight to StatsDB.recordError with no disableStats check and no catch, so it
     * records even when stats are disabled and any exception reaches the caller.
     */
    public void recordError(int moduleCode, int errorCode, long count) {
        StatsDB.recordError(moduleCode, errorCode, count);
    }

    /**
     * tagName selects the column layout of the wcp_clientconn row. With a lifetime of 5000,
     * "conn_onconnect" writes 5000,1,0,0 and "conn_onclose" writes 0,0,1,5000, so connects and
     * closes are counted in separate columns.
     */
    public void addWCPConnection(String poolName, String remoteIp, String tagName, String connectionStatus, String connReason, long lifetime) {
        if (!disableStats) {
            try {
                // Any other tagName records nothing. A null tagName makes the string switch throw
                // NullPointerException, which the catch below logs.
                switch (tagName) {
                    case "conn_onconnect":
                        StatsDB.addData("wcp_clientconn", serverType, remoteServerType, poolName,
                                remoteIp, connectionStatus, connReason, lifetime, 1, 0, 0);
                        break;
                    case "conn_onclose":
                        StatsDB.addData("wcp_clientconn", serverType, remoteServerType, poolName,
                                remoteIp, connectionStatus, connReason, 0, 0, 1, lifetime);
                        break;
                }
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPConnection][wcp_clientconn][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Counts one reconnect per call, tagged by pool and remote IP together with the local and
     * remote server types.
     */
    public void addWCPConnReconnect(String poolName, String remoteIp, String sid) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_reconnect", serverType, remoteServerType, poolName, remoteIp,1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPConnReconnect][wcp_reconnect][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * The ten gauges are passed in the same order as the parameters. Reordering either this call
     * or the parameter list would shift values into the wrong fields of wcp_clientlivestats.
     */
    @Override
    public void updateLiveStats(String poolName, String remoteIp, long liveconncount, long optimalconncount, long bqrateperminute, long livebqsize, long notifyqsize, long resphandlerqsize, long idbnotifyqsize, long cbresponsehandlerqsize, long metaqsize, long pendingResponses) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_clientlivestats", serverType, remoteServerType, poolName, remoteIp, liveconncount,
                        optimalconncount, bqrateperminute, livebqsize, notifyqsize, resphandlerqsize, idbnotifyqsize, cbresponsehandlerqsize, metaqsize, pendingResponses);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - updateLiveStats][wcp_clientlivestats][" + e.getMessage() + "]");
            }
        }
    }


    @Override
    public void addWCPClientData(String poolName, String remoteIp, String packetType, String communication) {
        if (!disableStats) {
            try {
                // Counts one packet per call, keyed by packet type and the communication label.
                StatsDB.addData("wcp_clientdata", serverType, remoteServerType, poolName, remoteIp, packetType, communication, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_clientdata][" + e.getMessage() + "]");
            }
        }
    }

    @Override
    public void addWCPClientRTT(String poolName, String remoteIp, String packetType, long rtt) {
        if (!disableStats) {
            try {
                // One measurement feeds two series. The first pairs the rtt with a count of 1; the
                // second holds only the rtt. Both calls share one try, so if the first throws, the
                // second row is skipped.
                StatsDB.addData("wcp_clientrtt", serverType, remoteServerType, poolName, remoteIp, packetType, rtt, 1);
                StatsDB.addData("wcp_clientrtt_range", serverType, remoteServerType, poolName, remoteIp, packetType, rtt);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_clientrtt_range][" + e.getMessage() + "]");
            }

        }
    }

    /**
     * Supplies this object's remote server type and delegates to the static overload.
     */
    public void addWCPDataSizeStats(String poolName, String remoteIp, String communication, long size) {
        addWCPDataSizeStats(poolName, this.remoteServerType, remoteIp, communication, size);
    }

    /**
     * Static, so callers with no WCPStats instance can record a size by passing the remote server
     * type. Unlike the other methods it reads the local server type from DC on each call instead
     * of using the cached field.
     */
    public static void addWCPDataSizeStats(String poolName,String remoteServerType, String remoteIp, String communication, long size) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_clientdatasize_range", DC.getServertype(), remoteServerType, poolName, remoteIp, communication, size);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPDataSizeStats][wcp_clientdatasize_range][" + e.getMessage() + "]");
            }
        }
    }

    public void addWCPListenerStats(String stat, String remoteIp, long processTime) {
        if (!disableStats) {
            try {
                // stat comes first, ahead of the local server type and cluster. No remote server
                // fields are included in this row.
                StatsDB.addData("wcp_listnr_process_time", stat, serverType, clusterName, remoteIp, processTime, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPListenerStats][wcp_listnr_process_time][" + e.getMessage() + "]");
            }
        }

    }

    public void addWCPRequestTimeout(String stat, String destinationIp, String uri) {
    }

    /**
     * Records both sides of the timed-out request: the local server type and cluster from the
     * static fields, and the remote ones from this instance.
     */
    public void addWCPRequestTimeout(String poolName, String destionationIp, String servlet, String httpuri, String exceptionName)
    {
        if(disableStats) {
            return;
        }
        try
        {
            StatsDB.addData("wcp_req_timeout",serverType,remoteServerType,poolName, clusterName, remoteClusterName, destionationIp,servlet,httpuri,exceptionName,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPRequestTimeout][wcp_req_timeout][" + e.getMessage() + "]");
        }
    }


    /**
     * The serverType parameter shadows the static field, so the row carries the caller's value,
     * not this server's cached type.
     */
    public void servletNotFound(String serverType, String poolName, String uri, String localSockIp)
    {
        if(disableStats)
        {
            return;
        }
        try
        {
            StatsDB.addData("wcp_servlet_notfound",serverType,uri,localSockIp, poolName, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - servletNotFound][" + e.getMessage() + "]");
        }
    }

    public void addWCPRequestTakenTime(String poolName, String destinationIp, String servlet, String resCode, long timeTaken)
    {
        if(disableStats)
        {
            return;
        }
        try
        {
            // timeTaken is followed by a count of 1, so both total and number of requests are
            // available per servlet and response code.
            StatsDB.addData("wcp_request_time",serverType,clusterName,poolName,destinationIp, servlet,resCode,timeTaken,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPRequestTakenTime][" + e.getMessage() + "]");
        }
    }

    @Override
    public void addErrorStats(String errorType, String errorMsg) {
        // No disableStats check and no catch. The row is written even when stats are disabled, and
        // a StatsDB exception reaches the caller. The static addWCPErrorStats writes the same
        // series with the same layout.
        StatsDB.addData("wcp_error_monitoring", errorType, serverType, clusterName, errorMsg, 1);
    }
    public void addWCPHandlerProcessingTime(String handlerName, long processingTime)
    {
        // Passes the local serverType as the poolName argument and fixes context to
        // "cbresponsehandler", so these rows differ from pool-based calls by that context value.
        addWCPHandlerProcessingTime(serverType,"cbresponsehandler", handlerName, processingTime);
    }

    @Override
    public void addWCPHandlerProcessingTime(String poolName, String context, String handlerName, long processingTime) {
        if(disableStats)
        {
            return;
        }
        try
        {
            // Tags both directions: local server type and cluster from the static fields, remote
            // ones from this instance, followed by pool, context and handler.
            StatsDB.addData("wcp_handler_processtime",serverType,this.remoteServerType,clusterName,remoteClusterName,poolName,context,handlerName,processingTime,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPHandlerProcessingTime][wcp_handler_processtime][" + e.getMessage() + "]");
        }
    }

    public void addWCPClientDataSize(String uri, String poolName, String destinationIp, String packetType, long size)
    {
        if(disableStats)
        {
            return;
        }

        try
        {
            // uri leads the row, and size is written without a count column, so the series holds
            // sizes only.
            StatsDB.addData("wcp_clientdata_size",uri,serverType,remoteServerType,clusterName,remoteClusterName,poolName,destinationIp,packetType,size);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPClientDataSize][wcp_clientdata_size][" + e.getMessage() + "]");
        }
    }

    public void addNIOWriteProcessingTime(String poolName, String status,String remoteServerName,String remoteIp, long processingTime)
    {
        if(disableStats)
        {
            return;
        }

        try {
            // Like most recorders, writes the local server type and cluster first, then this
            // instance's remote ones, then the remote server name the caller passes. Failures are
            // logged at info level, not fine.
            StatsDB.addData("nio_write_processing_time", serverType,clusterName,this.remoteServerType,this.remoteClusterName,poolName, status,remoteServerName, remoteIp, processingTime, 1);
        }
        catch (Exception e)
        {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }

    public void addNIOWriteDebug(String poolName, String status,String remoteServerName,String remoteIp,String tagName, long processingTime,long timeDiff, int state)
    {
        if(disableStats)
        {
            return;
        }

        try
        {
            // Extends the processing-time row with tagName, timeDiff and the integer state,
            // written in that order after processingTime.
            StatsDB.addData("nio_write_debug", serverType,clusterName,this.remoteServerType,this.remoteClusterName,poolName, status,remoteServerName, remoteIp, tagName, processingTime,timeDiff, state);
        }
        catch (Exception e)
        {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }

    public void addWSCloseStats(String errorLevel, String errorFrom, String exceptionName, String exceptionMsg, String isLocal, long lifeTime)
    {
    }

    public void addWCPErrorStats(String tagName, String errorType, String errorMsg)
    {
    }

    @Override
    public void addUnnecessaryClose(String poolName, String remoteIp) {
        if(!disableStats)
        {
            try {
                // Counts one forced close per call for the pool and remote IP.
                StatsDB.addData("wcp_force_close",serverType, remoteServerType, poolName, remoteIp,1);
            }
            catch (Exception e)
            {
                logger.fine("[Exception][WCPStats - addUnnecessaryClose][wcp_force_close][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Static and with no disableStats check, so a hit is counted even when stats are disabled. The
     * constant tag values place WCP traffic under fixed labels in the shared httphits series.
     */
    public static void addWCPHits() {
        try {
            StatsDB.addData("httphits", serverType, "default", "internal", "wcp", 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPHits][httphits][" + e.getMessage() + "]");
        }
    }

    @Override
    public void addBQSize(String poolName, String remoteIp, int size) {
        if (!disableStats) {
            try {
                // The int size is written as given, with no count column.
                StatsDB.addData("wcp_bqsize", serverType, remoteServerType, poolName, remoteIp, size);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addBQSize][wcp_bqsize][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Static, with the local server type and cluster from the cached fields. clientServer is
     * written as a boolean value ahead of the count.
     */
    public static void addWCPSecurityStats(String wcpSecurityEnable, String apiSecurityEnable, boolean clientServer)
    {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_security_status", serverType, clusterName, wcpSecurityEnable, apiSecurityEnable,
                        clientServer, 1);
            } catch (Exception e) {
                logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
            }
        }
    }

    @Override
    public void addAckLossStats(String poolName, String destinationIp, String sid, long percentage)
    {
        if(disableStats)
        {
            return;
        }

        try {
            // Writes the ack loss percentage together with the session id, both clusters and both
            // server types, with a count of 1.
            StatsDB.addData("wcp_ack_loss", serverType,this.remoteServerType,clusterName,this.remoteClusterName,poolName, destinationIp,sid, percentage, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addAckLossStats][wcp_ack_loss][" + e.getMessage() + "]");
        }
    }


    public static void addMultipleResponseStats(String clientip, String uri, String prevReq, String currentReq) {
        if (disableStats) {
            return;
        }
        try {
            // Records both request identifiers passed in when a response is sent more than once,
            // tagged by the client IP and uri.
            StatsDB.addData("wcp_multiple_sendresponse", serverType,clusterName, clientip, uri, prevReq, currentReq, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addMultipleResponseStats][wcp_multiple_sendresponse][" + e.getMessage() + "]");
        }
    }

    @Deprecated
    public void addWCPClientRttSize(String poolName, String uri, String remoteIp, int packetType, int size, int status) {
        if (disableStats) {
            return;
        }
        try {
            if (status == 1) {
                StatsDB.addData("wcp_clientrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 1, 0);
            } else {
                StatsDB.addData("wcp_clientrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 0, 1);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientRttSize][wcp_clientrtt_size][" + e.getMessage() + "]");
        }
    }

    @Deprecated
    public void addWCPServerRttSize(String poolName, String uri, String remoteIp, int packetType, int size, int status) {
        if (disableStats) {
            return;
        }
        try {
            if (status == 1) {
                StatsDB.addData("wcp_serverrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 1, 0);
            } else {
                StatsDB.addData("wcp_serverrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 0, 1);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPServerRttSize][wcp_serverrtt_size][" + e.getMessage() + "]");
        }
    }

    public void addWCPServerRTT(String poolName, String remoteIp, String packetType, long rtt) {
        if (!disableStats) {
            try {
                // Writes only the range row. addWCPClientRTT also writes a counted row for the
                // client side.
                StatsDB.addData("wcp_serverrtt_range", serverType, this.remoteServerType, poolName, remoteIp, packetType, rtt);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverrtt_range][" + e.getMessage() + "]");
            }

        }
    }

    /**
     * Delegates with null liveParams, so the row carries zero for all three timing values.
     */
    public static void addWCPServerData(String uri, String serverType, String remoteServerType, String clusterName, String remoteClusterName, String poolName, String remoteIp, String packetType, String communication) {
        if (disableStats) {
            return;
        }
        addWCPServerData(uri, serverType, remoteServerType, clusterName, remoteClusterName, poolName, remoteIp, packetType, communication, null);
    }

    /**
     * Uses the fixed uri "srv" and null liveParams. The other callers pass their own uri.
     */
    public static void addWCPServerData(String serverType, String remoteServerType, String clusterName, String remoteClusterName, String poolName, String remoteIp, String packetType, String communication)
    {
        if (disableStats) {
            return;
        }
        addWCPServerData("srv", serverType, remoteServerType, clusterName, remoteClusterName, poolName, remoteIp, packetType, communication, null);
    }

    /**
     * All server and cluster values come from the arguments, not the cached static fields, so
     * callers can record on behalf of either side.
     */
    public static void addWCPServerData(String uri, String serverType, String remoteServerType, String clusterName, String remoteClusterName, String poolName, String remoteIp, String packetType, String communication, Hashtable<String, String> liveParams) {
        if (disableStats) {
            return;
        }
        try {
            if(liveParams != null) {
                // Timing values are parsed from the request's live parameters, and any missing or
                // non-numeric value becomes 0. Example: x-bq-intime "40", time "1000" and
                // x-servlet-intime "1025" give network 25 and total 65.
                long bq_tlocal = getLong(liveParams.get("x-bq-intime"));
                long cw_tlocal = getLong(liveParams.get("time"));
                long servlet_tlocal = getLong(liveParams.get("x-servlet-intime"));
                // network time is the gap between leaving the queue and reaching the servlet, never negative
                long network_tlocal = servlet_tlocal - cw_tlocal;
                // If x-servlet-intime is "990" with time "1000", the difference of -10 is clamped
                // to 0 and the total becomes just the queue time.
                network_tlocal = network_tlocal < 0 ? 0 : network_tlocal;
                // Column order after the count is queue time, network time, and their sum.
                StatsDB.addData("wcp_serverdata", uri, serverType, remoteServerType, clusterName, remoteClusterName, poolName, remoteIp, packetType, communication, 1, bq_tlocal, network_tlocal, bq_tlocal + network_tlocal);
            } else {
                StatsDB.addData("wcp_serverdata", uri, serverType, remoteServerType, clusterName, remoteClusterName, poolName, remoteIp, packetType, communication, 1, 0, 0, 0);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverdata][" + e.getMessage() + "]");
        }

    }

    /**
     * Returns 0 for null (Long.parseLong throws NumberFormatException), empty or non-numeric text,
     * so a missing header never stops the row from being written. The boxed result is unboxed at
     * each call site.
     */
    private static Long getLong(String val) {
        try {
            return Long.parseLong(val);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Delegates with null liveParams, giving zero timing values.
     */
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String prd, String packetType, String communication, String remoteIp) {
        if(!disableStats) {
            addWCPServerAPIData(serverType, remoteServerType, clusterName, apiName, prd, packetType, communication, remoteIp, null);
        }
    }

    /**
     * Same timing derivation as addWCPServerData: the network gap is clamped at zero, and the
     * total is the queue time plus the network gap. The row is keyed by API name and prd instead
     * of by pool and remote cluster.
     */
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String prd, String packetType, String communication, String remoteIp, Hashtable<String, String> liveParams) {
        if(!disableStats){
            try {
                if(liveParams != null) {
                    long bq_tlocal = getLong(liveParams.get("x-bq-intime"));
                    long cw_tlocal = getLong(liveParams.get("time"));
                    long servlet_tlocal = getLong(liveParams.get("x-servlet-intime"));
                    long network_tlocal = servlet_tlocal - cw_tlocal;
                    network_tlocal = network_tlocal < 0 ? 0 : network_tlocal;
                    StatsDB.addData("wcp_server_api_data", serverType, remoteServerType, clusterName, apiName, prd, packetType, communication, remoteIp, 1, bq_tlocal, network_tlocal, bq_tlocal + network_tlocal);
                } else {
                    StatsDB.addData("wcp_server_api_data", serverType, remoteServerType, clusterName, apiName, prd, packetType, communication, remoteIp, 1, 0, 0, 0);
                }
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPServerAPIData][wcp_server_api_data][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Writes all isolation values in parameter order. The start and stop flags are ints, paired
     * with their times and with the request counts in and out.
     */
    public static void addWCPIsolationStats(String reqSource, String poolName, String cacheId, String reason, int isIsolationStarted, long requestTimeIn, int isIsolationStopped, long isoEndTime, long duration, int isoReqIn, int isoReqOut) {
        if(!disableStats)
        {
            try {
                StatsDB.addData("wcp_req_proc_isolation",reqSource, poolName, cacheId, reason, isIsolationStarted, requestTimeIn, isIsolationStopped, isoEndTime, duration, isoReqIn, isoReqOut);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPIsolationStats][wcp_req_proc_isolation][" + e.getMessage() + "]");
            }
        }
    }

    public static void addWCPForwardMisuse(String remoteIp) {
        if(!disableStats)
        {
            try {
                // Keyed only by remote IP, with a count of 1.
                StatsDB.addData("wcp_frwd_missuse", remoteIp, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPForwardMisuse][wcp_frwd_misuse][" + e.getMessage() + "]");
            }
        }
    }

    public static void addWCPAPIHits(String serverType, String prd, String remoteIp, String servletName, String module, String subModule, String status, long time)
    {
        if (!disableStats) {
            try {
                // time follows a count of 1. The order differs from the parameter list: remoteIp
                // is written after status.
                StatsDB.addData("wcp_api_hits", serverType, prd, servletName, module, subModule, status, remoteIp, 1, time);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPAPIHits][wcp_api_hits][" + e.getMessage() + "]");
            }
        }
    }
    public static void addWCPSrvHits(String serverType, String remoteServerType, String remoteIp, String servletName, String module, String subModule, String status, long time)
    {
        if (!disableStats) {
            try {
                // Same layout idea as addWCPAPIHits, but keyed by remote server type instead of
                // prd.
                StatsDB.addData("wcp_srv_hits", serverType, remoteServerType, remoteIp, servletName, module, subModule, status, 1, time);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPSrvHits][wcp_srv_hits][" + e.getMessage() + "]");
            }
        }
    }

    public static void addWCPCVMismatch(String module, String requestCV, String responseCV) {
        if (disableStats) {
            return;
        }
        try {
            // Counts one mismatch between the request and response values passed in for the
            // module.
            StatsDB.addData("wcp_cv_mismatch", module, requestCV, responseCV, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPCVMismatch][wcp_cv_mismatch][" + e.getMessage() + "]");
        }
    }

    public static void sendRandomSidCount(String context,String currentCV,String userSelectedcv) {
        if (disableStats) {
            return;
        }
        try {
            // Counts one occurrence, tagged by context and the two values passed in.
            StatsDB.addData("wcp_randomsid_res", context, currentCV,userSelectedcv, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPCVMismatch][" + e.getMessage() + "]");
        }
    }
    public static void wcpFilterFailed(String context,String filterType,String filterFrom,String filterName) {
        if (disableStats) {
            return;
        }
        try {
            // Counts one filter failure, tagged by context, filter type, origin and name.
            StatsDB.addData("wcp_filter_fail",context, filterType,filterFrom,filterName, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - wcpFilterFailed][" + e.getMessage() + "]");
        }
    }

    /**
     * The clusterName parameter shadows the static field, so the row records the caller's cluster.
     */
    public void addWCPAccessLoggerStats(String clusterName,String servlet,String remoteIp,String uri, long length, long timeTaken) {
        if (disableStats) {
            return;
        }
        try {
            StatsDB.addData("wcp_accesslogger",clusterName,servlet, uri, remoteIp, length, timeTaken,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPAccessLoggerStats][" + e.getMessage() + "]");
        }
    }

    public static void addIDBLoadTestStats(String data_type,String dc,String sourceDC,String batch_id,long forwardingTime,long rtt,long payload_size) {
        // No disableStats check and no catch, so rows are written even when stats are disabled and
        // StatsDB exceptions propagate. The local cluster is inserted after sourceDC.
        StatsDB.addData("idbloadtest",data_type,dc, sourceDC, clusterName, batch_id, forwardingTime,rtt,payload_size,1);
    }

    /**
     * Parameters shadow the instance-named fields. The write order differs from the parameter
     * order: error_reason is placed after remoteClusterName.
     */
    public static void addServerSessionStats(String action, String error_reason, String fullURI, String remoteServerType, String serverIP, String poolName, String remoteClusterName, String uri, long time_taken) {
        if (disableStats) {
            return;
        }
        try {
            StatsDB.addData("wcp_serversession_stats", serverType, clusterName, action, fullURI, remoteServerType, serverIP, poolName, remoteClusterName, error_reason, uri, time_taken, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPRequestTakenTime][" + e.getMessage() + "]");
        }
    }

    public void addWCPForwardRequests(String poolName, String remoteIp,String destinationIp,String uri,String reqType,String communication)
    {
        if(disableStats)
        {
            return;
        }
        try
        {
            // Tags both directions with this instance's remote fields, then the source and
            // destination IPs, uri, request type and communication label.
            StatsDB.addData("wcp_frwd_requests",serverType,this.remoteServerType,clusterName,this.remoteClusterName,poolName,remoteIp,destinationIp,uri,reqType,communication,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPForwardRequests][wcp_frwd_requests][" + e.getMessage() + "]");
        }
    }


    /**
     * context takes the position that poolName holds in addWCPClientDataSize. Size is written
     * without a count.
     */
    public static void addWCPServerDataSize(String uri, String serverType, String remoteServerType, String clusterName, String remoteClusterName, String context, String remoteIp, String packetType, long size)
    {
        if(disableStats)
        {
            return;
        }

        try
        {
            StatsDB.addData("wcp_serverdata_size",uri,serverType,remoteServerType,clusterName,remoteClusterName,context,remoteIp,packetType,size);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPServerDataSize][wcp_serverdata_size][" + e.getMessage() + "]");
        }
    }

    public static void addWCPSecurityFailure(String client_ip, String module, String missingParams, String apiName, String prd, String url) {
        if (disableStats) {
            return;
        }
        try {
            // Includes the local cluster from the static field, alongside the caller-supplied
            // client IP and missing parameters.
            StatsDB.addData("wcp_security_failure", client_ip,module,clusterName,missingParams,apiName,prd,url,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addWCPSecurityFailure][wcp_security_failure][" + e.getMessage() + "]");
        }
    }

    public static void addConnPoolTime(String remoteServerType, String remoteClusterName, String poolName,String context,long time) {
        if (disableStats) {
            return;
        }
        try {
            // Measures time spent in the connection pool. The remote side comes from the
            // arguments, the local side from the cached fields.
            StatsDB.addData("wcp_connpool_time",serverType,remoteServerType,clusterName,remoteClusterName,poolName,context,time,1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addConnPoolTime][wcp_connpool_time][" + e.getMessage() + "]");
        }
    }

    public static void addBlockInfo(String reason) {
        if(disableStats)
        {
            return;
        }
        try {
            // All tags come from WCPThreadLocal, so this must run on the thread handling the
            // request, after that thread's values have been set. API clients go to the
            // wcp_block_info_api series and every other client type to wcp_block_info_srv.
            if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
                StatsDB.addData("wcp_block_info_api",WCPThreadLocal.getClientType().getURI(),serverType,clusterName,WCPThreadLocal.getApiName(),WCPThreadLocal.getPRD(),WCPThreadLocal.getPoolName(),WCPThreadLocal.getRemoteIp(),reason,1);
            } else {
                StatsDB.addData("wcp_block_info_srv",WCPThreadLocal.getClientType().getURI(),serverType,clusterName,WCPThreadLocal.getRemoteServerType(),WCPThreadLocal.getRemoteClusterName(),WCPThreadLocal.getPoolName(),WCPThreadLocal.getRemoteIp(),reason,1);
            }

        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addBlockInfo][wcp_block_info][" + e.getMessage() + "]");
        }
    }

    public static void addDroppedExpiredReq(String reqSource, String remoteIp, String orgId, String servlet, String reason, long originTime, long expiryTime, long executionTime) {
        if(disableStats)
        {
            return;
        }
        try {
            // Records the request's origin, expiry and execution times, letting dropped requests
            // be checked against their expiry.
            StatsDB.addData("wcp_dropped_req", serverType,clusterName, reqSource, remoteIp, orgId, servlet, reason, originTime, expiryTime, executionTime, 1);
        }
        catch (Exception e)
        {
            logger.fine("[Exception][WCPStats - addDroppedExpiredReq][wcp_dropped_req][" + e.getMessage() + "]");
        }
    }

    public static void addDeprecationStats(String api, String orgId, String reason, String message) {
        if(disableStats)
        {
            return;
        }
        try {
            // Logged at info level on failure, unlike most recorders here, which use fine.
            StatsDB.addData("deprecation_status", serverType, clusterName, api, orgId, reason, message, 1);
        }
        catch (Exception e)
        {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }
    /**
     * Static counterpart of addErrorStats with the same series and layout. It also has no
     * disableStats check and no catch.
     */
    public static void addWCPErrorStats(String errorType, String errorMsg)
    {
        StatsDB.addData("wcp_error_monitoring", errorType, serverType, clusterName, errorMsg,1);
    }
}
