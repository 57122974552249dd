/*
 * Turns WCP connection, traffic, timing, security and error events into metrics: each method calls
 * StatsDB.addData with a measurement name, then tag values, then numeric fields, most often ending
 * with a count of 1. The static serverType and clusterName fields name the local server and are
 * read from DC once, when the class is initialized. Each instance also holds the remote server
 * type and cluster of one peer, so its instance methods can tag both ends of a link. Most methods
 * first check the inherited disableStats flag, then catch and log any exception so that a failed
 * recording does not reach the caller. Overloads of addWCPServerData and addWCPServerAPIData all
 * lead to full versions that work out queue, network and total times from request headers.
 */
package com.adventnet.wms.servercommon.components.net.stats;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.wcp.common.WCPCommonStats;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Extends WCPCommonStats and overrides several of its recording hooks. The static methods need
 * only the local identity. The instance methods also add the remote server type and cluster given
 * to the constructor.
 */
@SuppressWarnings("rawtypes")
public class WCPStats extends WCPCommonStats {

    private static Logger logger = Logger.getLogger(WCPStats.class.getName());

    /**
     * Both static fields are read from DC once, when the class is initialized, and are not final.
     * Every method that tags with serverType or clusterName uses the values stored here, except
     * the static addWCPDataSizeStats, which calls DC.getServertype() afresh each time.
     */
    public static String serverType = DC.getServertype();
    public static String clusterName = DC.getCluster();
    /**
     * Set only by the constructor, then added as tags by the instance methods. A null here is
     * passed on to StatsDB as it is.
     */
    public String remoteServerType = null;
    public String remoteClusterName = null;

    /**
     * One instance describes the link to one kind of remote peer. Both values are stored without
     * checks, so null or empty strings are recorded as given.
     */
    public WCPStats(String remoteServerType, String remoteClusterName) {
        this.remoteServerType = remoteServerType;
        this.remoteClusterName = remoteClusterName;
    }

    /**
     * Passes the call straight to StatsDB.recordError. There is no disableStats check and no try
     * block, so errors are recorded even when stats are disabled, and anything thrown reaches the
     * caller.
     */
    public void recordError(int module, int status, long incrementValue) {
        StatsDB.recordError(module, status, incrementValue);
    }

    /**
     * Records a connection's open or close in wcp_clientconn. The last four numbers form two
     * pairs: the first pair gets connLife and a count of 1 on connect, and the second pair gets a
     * count of 1 and connLife on close.
     */
    public void addWCPConnection(String poolName, String remoteIp, String tagName, String connStatus, String reason, long connLife) {
        if (!disableStats) {
            try {
                // A switch on a String throws NullPointerException when tagName is null; the catch
                // below logs it. Any tag other than the two cases below matches nothing, so
                // nothing is recorded.
                switch (tagName) {
                    case "conn_onconnect":
                        // On connect, the first pair is (connLife, 1) and the second pair is (0,
                        // 0).
                        StatsDB.addData("wcp_clientconn", serverType, remoteServerType, poolName, remoteIp, connStatus, reason, connLife, 1, 0, 0);
                        break;
                    case "conn_onclose":
                        // On close, the first pair is (0, 0) and the second pair is (1, connLife),
                        // so opens and closes are counted in separate fields of the same
                        // measurement.
                        StatsDB.addData("wcp_clientconn", serverType, remoteServerType, poolName, remoteIp, connStatus, reason, 0, 0, 1, connLife);
                        break;
                }
            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - addWCPConnection][wcp_clientconn][" + ex.getMessage() + "]");
            }
        }
    }

    /**
     * Counts one reconnect for this pool and remote address. The sid argument is accepted but is
     * not recorded.
     */
    public void addWCPConnReconnect(String poolName, String remoteIp, String sid) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_reconnect", serverType, remoteServerType, poolName, remoteIp, 1);
            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - addWCPConnReconnect][wcp_reconnect][" + ex.getMessage() + "]");
            }
        }
    }

    /**
     * Stores a snapshot of pool health: live and optimal connection counts, the bq rate, and the
     * sizes of each internal queue, plus pendingResponses. The values are passed in the order of
     * the parameters, so adding a field needs the same change on the StatsDB side.
     */
    @Override
    public void updateLiveStats(String poolName, String remoteIp, long liveConn, long optimalConn, long bqRate, long bqsize, long nqsize, long resHandlerQsize, long idbNotiferQsize, long cbResHandlerQsize, long metaQueueSize,long pendingResponses) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_clientlivestats", serverType, remoteServerType, poolName, remoteIp, liveConn, optimalConn, bqRate, bqsize, nqsize, resHandlerQsize, idbNotiferQsize, cbResHandlerQsize, metaQueueSize,pendingResponses);
            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - updateLiveStats][wcp_clientlivestats][" + ex.getMessage() + "]");
            }
        }
    }

    /**
     * Counts one packet of the given type and direction, along with its size, so the sums in
     * StatsDB give both the packet count and the total bytes.
     */
    @Override
    public void addWCPClientData(String poolName, String remoteIp, String packetType, String direction, long size) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_clientdata", serverType, remoteServerType, poolName, remoteIp, packetType, direction, 1, size);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_clientdata][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Writes two measurements for every round trip. wcp_clientrtt gets the time and a count of 1,
     * for sums and averages. wcp_clientrtt_range gets the raw time only, on its own.
     */
    @Override
    public void addWCPClientRTT(String poolName, String remoteIp, String packetType, long time) {
        if (!disableStats) {
            try {
                // If this first call throws, the range measurement on the next line is skipped for
                // that sample, because both calls share one try block.
                StatsDB.addData("wcp_clientrtt", serverType, remoteServerType, poolName, remoteIp, packetType, time, 1);
                StatsDB.addData("wcp_clientrtt_range", serverType, remoteServerType, poolName, remoteIp, packetType, time);

            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_clientrtt_range][" + ex.getMessage() + "]");
            }
        }
    }

    /**
     * Instance shortcut that supplies this link's remoteServerType and calls the static version.
     */
    public void addWCPDataSizeStats(String poolName, String remoteIp, String status, long dataSize) {
        addWCPDataSizeStats(poolName, remoteServerType, remoteIp, status, dataSize);
    }

    /**
     * Static, so callers without an instance can pass the remote server type directly. The local
     * server type comes from DC.getServertype() on each call, not from the cached serverType
     * field.
     */
    public static void addWCPDataSizeStats(String poolName, String remoteServerType, String remoteIp, String status, long dataSize) {
        if (!disableStats) {
            try {
                // The size is recorded as a single value with no count field, as in the other
                // *_range measurements.
                StatsDB.addData("wcp_clientdatasize_range", DC.getServertype(), remoteServerType, poolName, remoteIp, status, dataSize);

            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - addWCPDataSizeStats][wcp_clientdatasize_range][" + ex.getMessage() + "]");
            }
        }
    }

    /**
     * Tags with producerName, the local server type and the local cluster. The remote server type
     * is not used, unlike most of the instance methods.
     */
    public void addWCPListenerStats(String producerName, String remoteIp, String packetType, long time) {
        if (!disableStats) {
            try {
                // Records the listener's processing time with a count of 1, so dividing the time
                // sum by the count gives the mean time per packet type.
                StatsDB.addData("wcp_listnr_process_time", producerName, serverType, clusterName, remoteIp, packetType, time, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPListenerStats][wcp_listnr_process_time][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * This three-argument overload has an empty body and records nothing. The five-argument
     * overload below is the one that writes wcp_req_timeout.
     */
    public void addWCPRequestTimeout(String context, String remoteIp, String packetType) {
    }

    /**
     * Tags a timed-out request with the cluster and server type of both ends, the pool, the URI,
     * the request type and the id, then counts one.
     */
    public void addWCPRequestTimeout(String poolName, String remoteIp, String requestUri, String requestType, String id) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_req_timeout", serverType, remoteServerType, poolName, clusterName, remoteClusterName, remoteIp, requestUri, requestType, id, 1);
        } catch (Exception ex) {
            logger.fine("[Exception][WCPStats - addWCPRequestTimeout][wcp_req_timeout][" + ex.getMessage() + "]");
        }
    }

    /**
     * Counts one lookup of a servlet that could not be found, keyed by pool, prd, uri and remote
     * address. No local server tags are added.
     */
    public void servletNotFound(String poolName, String remoteIp, String prd, String uri) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_servlet_notfound", poolName, prd, uri, remoteIp, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - servletNotFound][" + e.getMessage() + "]");
        }
    }

    /**
     * Records the time taken by one request from requestFrom, tagged with the local server type
     * and cluster, plus a count for averaging.
     */
    public void addWCPRequestTakenTime(String requestFrom, String requestUri, String requestType, String packetType, long time) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_request_time", serverType, clusterName, requestFrom, requestUri, requestType, packetType, time, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPRequestTakenTime][" + e.getMessage() + "]");
        }
    }

    /**
     * Unlike most methods here, this one has no disableStats check and no try block. It always
     * calls StatsDB, and any exception reaches the caller.
     */
    @Override
    public void addErrorStats(String requestFrom, String errorType) {
    	StatsDB.addData("wcp_error_monitoring", requestFrom, serverType, clusterName, errorType, 1);
    }

    /**
     * Shortcut that passes the local serverType as the pool name and the fixed context
     * "cbresponsehandler" to the four-argument overload.
     */
    public void addWCPHandlerProcessingTime(String handlerName, long time) {
        addWCPHandlerProcessingTime(serverType, "cbresponsehandler", handlerName, time);
    }

    /**
     * Records how long a handler took, tagged with the server type and cluster of both ends and
     * with pool, context and handler, and counts one call.
     */
    @Override
    public void addWCPHandlerProcessingTime(String poolName, String context, String handlerName, long time) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_handler_processtime", serverType, remoteServerType, clusterName, remoteClusterName, poolName, context, handlerName, time, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPHandlerProcessingTime][wcp_handler_processtime][" + e.getMessage() + "]");
        }
    }

    /**
     * Records the payload size for one uri and packet type sent to destinationIp. There is no
     * count field, so the number of samples is not stored next to the size.
     */
    public void addWCPClientDataSize(String uri, String poolName, String destinationIp, String packetType, long dataSize) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_clientdata_size", uri, serverType, remoteServerType, clusterName, remoteClusterName, poolName, destinationIp, packetType, dataSize);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientDataSize][wcp_clientdata_size][" + e.getMessage() + "]");
        }
    }

    /**
     * Records NIO write time for the connection, tagged with the local and remote identity, the
     * NIO and WCP contexts, and the pool. A failure is logged at info level here, not at fine
     * level.
     */
    public void addNIOWriteProcessingTime(String nioContext, String poolName, String wcpContext, String remoteIp, long time) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("nio_write_processing_time", serverType, clusterName, remoteServerType, remoteClusterName, nioContext, poolName, wcpContext, remoteIp, time, 1);
        } catch (Exception e) {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }

    /**
     * Debug version of the write measurement: it stores the named process step's time, the byte
     * size and the count given by the caller, in place of a fixed count of 1.
     */
    public void addNIOWriteDebug(String nioContext, String poolName, String wcpContext, String remoteIp, String process, long processingTime, long size, int count) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("nio_write_debug", serverType, clusterName, remoteServerType, remoteClusterName, nioContext, poolName, wcpContext, remoteIp, process, processingTime, size, count);
        } catch (Exception e) {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }

    /**
     * Empty body: close details passed here are not recorded.
     */
    public void addWSCloseStats(String producerName, String context, String errorReason, String remoteIPDetails, String movDetails, long moveTime) {
    }

    /**
     * Empty body. The static two-argument addWCPErrorStats further down is the one that writes
     * wcp_error_monitoring.
     */
    public void addWCPErrorStats(String cause, String sid, String source) {
    }

    /**
     * Counts one connection that was closed by force for this pool and remote address, in
     * wcp_force_close.
     */
    @Override
    public void addUnnecessaryClose(String poolName, String remoteIp) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_force_close", serverType, remoteServerType, poolName, remoteIp, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addUnnecessaryClose][wcp_force_close][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Static, with no disableStats check, so a hit is counted even when stats are disabled. The
     * tags after serverType are the fixed strings "default", "internal" and "wcp".
     */
    public static void addWCPHits() {
        try {
            StatsDB.addData("httphits", serverType, "default", "internal", "wcp", 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPHits][httphits][" + e.getMessage() + "]");
        }
    }

    /**
     * Records the bq size reported for a context and remote address. The int size is passed on as
     * a single value, not as a count.
     */
    @Override
    public void addBQSize(String context, String remoteIp, int size) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_bqsize", serverType, remoteServerType, context, remoteIp, size);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addBQSize][wcp_bqsize][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Static status report of the WCP security settings. The two flags arrive as strings and
     * isAPIFacingServer as a boolean, and all three are stored as tags with a count of 1.
     */
    public static void addWCPSecurityStats(String isWCPSecurityEnabled, String isWCPSecurityEnabledForApi, boolean isAPIFacingServer) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_security_status", serverType, clusterName, isWCPSecurityEnabled, isWCPSecurityEnabledForApi, isAPIFacingServer, 1);
            } catch (Exception e) {
                logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Records the given ack-loss percentage for a session, with a count of 1 so that the mean
     * percentage can be worked out from the sums.
     */
    @Override
    public void addAckLossStats(String poolName, String destinationIp, String sid, long percentage) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_ack_loss", serverType, remoteServerType, clusterName, remoteClusterName, poolName, destinationIp, sid, percentage, 1);
        } catch (Exception ex) {
            logger.fine("[Exception][WCPStats - addAckLossStats][wcp_ack_loss][" + ex.getMessage() + "]");
        }
    }

    /**
     * Counts one case of a request id that received more than one response, keyed by servlet and
     * by the request and response ids.
     */
    public static void addMultipleResponseStats(String remoteIP, String servlet, String reqId, String resId){
        if(disableStats){ return; }
        try {
            StatsDB.addData("wcp_multiple_sendresponse", serverType, clusterName, remoteIP, servlet, reqId, resId, 1);
        }catch (Exception ex){
            logger.fine("[Exception][WCPStats - addMultipleResponseStats][wcp_multiple_sendresponse][" + ex.getMessage() + "]");
        }
    }

    /**
     * The status decides which of the two trailing counters gets the 1. For example, status 1 with
     * size 512 stores (512, 1, 0), and any other status stores (512, 0, 1).
     */
    @Deprecated
    public void addWCPClientRttSize(String poolName, String uri, String remoteIp, int packetType, int size, int status) {
        if (disableStats) { return; }
        try {
            // Only a status of exactly 1 counts as the first outcome. Zero, negative and other
            // values all go to the second counter.
            if (status == 1){
                StatsDB.addData("wcp_clientrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 1, Integer.valueOf(0));
            } else {
                StatsDB.addData("wcp_clientrtt_size", poolName, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, Integer.valueOf(0), 1);
            }
        } catch (Exception ex) {
            logger.fine("[Exception][WCPStats - addWCPClientRttSize][wcp_clientrtt_size][" + ex.getMessage() + "]");
        }
    }
    
    /**
     * Same counter split as addWCPClientRttSize, but for the server side. It is keyed by context,
     * not by pool name, and written to wcp_serverrtt_size.
     */
    @Deprecated
    public void addWCPServerRttSize(String context, String uri, String remoteIp, int packetType, int size, int status) {
        if (disableStats) { return; }
        try {
            if (status == 1){
                StatsDB.addData("wcp_serverrtt_size", context, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, 1, Integer.valueOf(0));
            } else {
                StatsDB.addData("wcp_serverrtt_size", context, uri, serverType, remoteServerType, remoteClusterName, remoteIp, packetType, size, Integer.valueOf(0), 1);
            }
        } catch (Exception ex) {
            logger.fine("[Exception][WCPStats - addWCPServerRttSize][wcp_serverrtt_size][" + ex.getMessage() + "]");
        }
    }
    
    /**
     * Server-side form of wcp_clientrtt_range. It stores the raw time only, with no count and no
     * companion count measurement.
     */
    public void addWCPServerRTT(String context, String remoteIp, String packetType, long time) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_serverrtt_range", serverType, remoteServerType, context, remoteIp, packetType, time);
            } catch (Exception ex) {
                logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverrtt_range][" + ex.getMessage() + "]");
            }
        }
    }

    //ServerRTT
    @Deprecated
    public static void addWCPServerData(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction) {
        // Deprecated overload without a header map: it passes null for the headers and 0 for the
        // size, so all three derived times are recorded as 0.
        addWCPServerData(producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, (Hashtable) null, 0);
    }

    /**
     * Same as above, but with the producer name fixed to "srv".
     */
    @Deprecated
    public static void addWCPServerData(String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction) {
        addWCPServerData("srv", client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, (Hashtable) null, 0);
    }

    /**
     * Passes the header map through with a size of 0, so the timings are derived but no bytes are
     * counted.
     */
    @Deprecated
    public static void addWCPServerData(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, Hashtable<String, String> wcpSendHeaderMap) {
        addWCPServerData(producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, wcpSendHeaderMap, 0);
    }

    /**
     * Checks disableStats before delegating, and the full overload checks it again. With null
     * headers, the three derived times are stored as 0.
     */
    public static void addWCPServerData(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, long size) {
        if (disableStats) { return; }
        addWCPServerData(producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, (Hashtable) null, size);
    }

    /**
     * Forms of the sized overload that fix the producer name to "srv".
     */
    public static void addWCPServerData(String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, long size) {
        if (disableStats) { return; }
        addWCPServerData("srv", client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, (Hashtable) null, size);
    }

    /**
     * Full Hashtable version. With headers, it derives the queue time, the network time and their
     * sum; without headers, it stores zeros. A count of 1 and the size are stored in both cases.
     */
    public static void addWCPServerData(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, Hashtable<String, String> wcpSendHeaderMap, long size) {
        if (disableStats) { return; }
        try {
            // A missing or non-numeric header value becomes 0 through getLong, so a partial header
            // map still produces a data point and does not fail.
            if (wcpSendHeaderMap != null) {
                long bqtime = getLong(wcpSendHeaderMap.get("x-bq-intime"));
                long sendTime = getLong(wcpSendHeaderMap.get("time"));
                long recievedAt = getLong(wcpSendHeaderMap.get("x-servlet-intime"));

                // The network time is the servlet receipt time minus the send time, limited below
                // at 0. For example, time=1000 and x-servlet-intime=1030 give 30, and with
                // x-bq-intime=5 the total stored is 35. If x-servlet-intime is missing, 0-1000
                // would be negative, so 0 is stored.
                long networkTime = recievedAt - sendTime;
                if (networkTime < 0) {
                    networkTime = 0l;
                }
                // Field order: count, bq time, network time, their sum, then size. The other
                // overloads write the same measurement in this same order.
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, 1, bqtime, networkTime, bqtime + networkTime, size);
            } else {
                // Without headers, the timing fields are zero, so averages over time give less
                // weight to these samples than to those with headers.
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, 1, 0, 0, 0, size);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverdata][" + e.getMessage() + "]");
        }
    }

    /**
     * WMap version of the full overload, with the same logic. The values are cast to String before
     * parsing, so a value that is not a String throws ClassCastException. That exception is caught
     * below and the sample is lost, while a null value becomes 0.
     */
    public static void addWCPServerData(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String context, String remoteIp, String packetType, String direction, WMap wcpSendHeaderMap, long size) {
        if (disableStats) { return; }
        try {
            if (wcpSendHeaderMap != null) {
                long bqtime = getLong((String) wcpSendHeaderMap.get("x-bq-intime"));
                long sendTime = getLong((String) wcpSendHeaderMap.get("time"));
                long recievedAt = getLong((String) wcpSendHeaderMap.get("x-servlet-intime"));

                long networkTime = recievedAt - sendTime;
                if (networkTime < 0) {
                    networkTime = 0l;
                }
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, context, remoteIp, packetType, direction, 1, bqtime, networkTime, bqtime + networkTime, size);
            } else {
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, context, remoteIp, packetType, direction, 1, 0, 0, 0, size);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverdata][" + e.getMessage() + "]");
        }
    }
    
    /**
     * Forms a WMap call with a size of 0.
     */
    public static void addWCPServerDataWDS(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, WMap wcpSendHeaderMap) {
        addWCPServerDataWDS(producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, wcpSendHeaderMap, 0);
    }

    /**
     * Same work as the WMap overload of addWCPServerData: it derives the timings from the headers
     * and writes to the same wcp_serverdata measurement.
     */
    public static void addWCPServerDataWDS(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, String direction, WMap wcpSendHeaderMap, long size) {
        if (disableStats) { return; }
        try {
            if (wcpSendHeaderMap != null) {
                long bqtime = getLong((String) wcpSendHeaderMap.get("x-bq-intime"));
                long sendTime = getLong((String) wcpSendHeaderMap.get("time"));
                long recievedAt = getLong((String) wcpSendHeaderMap.get("x-servlet-intime"));

                long networkTime = recievedAt - sendTime;
                if (networkTime < 0) {
                    networkTime = 0l;
                }
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, 1, bqtime, networkTime, bqtime + networkTime, size);
            } else {
                StatsDB.addData("wcp_serverdata", producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, direction, 1, 0, 0, 0, size);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPClientData][wcp_serverdata][" + e.getMessage() + "]");
        }
    }

    /**
     * Returns the parsed value, or 0 when the string is null, empty or not a valid long.
     * Long.parseLong throws NumberFormatException in each of those cases, and the catch below
     * absorbs it.
     */
    private static Long getLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            ;
        }
        return 0l;
    }

    //APIRTT
    @Deprecated
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String context, String packetType, String communication, String remoteIp) {
        // Records API data without headers or size, so the derived times and the size are all 0.
        if (!disableStats) {
            addWCPServerAPIData(serverType, remoteServerType, clusterName, apiName, context, packetType, communication, remoteIp, null, 0);
        }
    }

    /**
     * Checks disableStats and delegates with null headers, so only the count and the size carry
     * values.
     */
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String context, String packetType, String communication, String remoteIp, long size) {
        if (!disableStats) {
            addWCPServerAPIData(serverType, remoteServerType, clusterName, apiName, context, packetType, communication, remoteIp, null, size);
        }
    }

    /**
     * Passes the header map through with a size of 0.
     */
    @Deprecated
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String context, String packetType, String communication, String remoteIp, Hashtable<String, String> wcpSendHeaderMap) {
        addWCPServerAPIData(serverType, remoteServerType, clusterName, apiName, context, packetType, communication, remoteIp, wcpSendHeaderMap,0);
    }

    /**
     * The serverType and clusterName parameters shadow the static fields, so the values given by
     * the caller are recorded, not the local identity. The time derivation is the same as in
     * addWCPServerData, including the limit at 0.
     */
    public static void addWCPServerAPIData(String serverType, String remoteServerType, String clusterName, String apiName, String context, String packetType, String communication, String remoteIp, Hashtable<String, String> wcpSendHeaderMap, long size) {
        if (!disableStats) {
            try {
                if (wcpSendHeaderMap != null) {
                    long bqtime = getLong(wcpSendHeaderMap.get("x-bq-intime"));
                    long sendTime = getLong(wcpSendHeaderMap.get("time"));
                    long recievedAt = getLong(wcpSendHeaderMap.get("x-servlet-intime"));

                    long networkTime = recievedAt - sendTime;
                    if (networkTime < 0) {
                        networkTime = 0l;
                    }
                    StatsDB.addData("wcp_server_api_data", serverType, remoteServerType, clusterName, apiName, context, packetType, communication, remoteIp, 1, bqtime, networkTime, bqtime + networkTime, size);
                } else {
                    StatsDB.addData("wcp_server_api_data", serverType, remoteServerType, clusterName, apiName, context, packetType, communication, remoteIp, 1, 0, 0, 0, size);
                }
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPServerAPIData][wcp_server_api_data][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Stores one isolation record as given, with start and end flags and times, the duration, and
     * the requests in and out. The serverType parameter shadows the static field.
     */
    public static void addWCPIsolationStats(String serverType, String remoteServerType, String remoteIp, String uri, int isoStarted, long startTime, int isolationEnded, long isoEndTime, long isoDuration, int isoReqIn, int isoReqOut) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_req_proc_isolation", serverType, remoteServerType, remoteIp, uri, isoStarted, startTime, isolationEnded, isoEndTime, isoDuration, isoReqIn, isoReqOut);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPIsolationStats][wcp_req_proc_isolation][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Counts one misuse of forwarding for a prd. The measurement name differs in spelling from the
     * tag used in the log message.
     */
    public static void addWCPForwardMisuse(String prd) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_frwd_missuse", prd, 1);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPForwardMisuse][wcp_frwd_misuse][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Records one API hit with its time. The remoteIp is placed after the status in the call,
     * which is not the order of the parameters, so the column order follows this call.
     */
    public static void addWCPAPIHits(String serverType, String prd, String remoteIp, String servletName, String module, String subModule, String status, long time) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_api_hits", serverType, prd, servletName, module, subModule, status, remoteIp, 1, time);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPAPIHits][wcp_api_hits][" + e.getMessage() + "]");
            }
        }
    }
    
    /**
     * Server-to-server form of addWCPAPIHits. It is keyed by remote server type, not prd, and
     * remoteIp comes before the servlet name here.
     */
    public static void addWCPSrvHits(String serverType, String remoteServerType, String remoteIp, String servletName, String module, String subModule, String status, long time) {
        if (!disableStats) {
            try {
                StatsDB.addData("wcp_srv_hits", serverType, remoteServerType, remoteIp, servletName, module, subModule, status, 1, time);
            } catch (Exception e) {
                logger.fine("[Exception][WCPStats - addWCPSrvHits][wcp_srv_hits][" + e.getMessage() + "]");
            }
        }
    }
    
    /**
     * Counts one case where the version fetched for a session differed from the one held before.
     */
    public static void addWCPCVMismatch(String sid, String oldversion, String fetchedVersion) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_cv_mismatch", sid, oldversion, fetchedVersion, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPCVMismatch][wcp_cv_mismatch][" + e.getMessage() + "]");
        }
    }
    
    /**
     * Counts one random-sid response for the pair of remote and server addresses.
     */
    public static void sendRandomSidCount(String remoteIP, String serverIp, String randomSid) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_randomsid_res", remoteIP, serverIp, randomSid, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPCVMismatch][" + e.getMessage() + "]");
        }
    }

    /**
     * Counts one filter rejection, keyed by filter name, filter type, API and remote address.
     */
    public static void wcpFilterFailed(String filtername,String filterType, String apiName, String remoteIp) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_filter_fail", filtername, filterType, apiName, remoteIp, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - wcpFilterFailed][" + e.getMessage() + "]");
        }
    }


    /**
     * The clusterName parameter shadows the static field, so the caller's cluster is the one
     * recorded. The fields stored are the size, the time and a count of 1.
     */
    public void addWCPAccessLoggerStats(String clusterName, String servlet, String remoteIp, String uri, long size, long time) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_accesslogger", clusterName, servlet, uri, remoteIp, size, time, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPAccessLoggerStats][" + e.getMessage() + "]");
        }
    }

    /**
     * No disableStats check and no try block: it always records, and any exception reaches the
     * caller. The local clusterName is placed after zserver_dc_location.
     */
    public static void addIDBLoadTestStats(String data_type, String source, String zserver_dc_location, String dest, long forward_time, long total_time, long payload_size) {
        StatsDB.addData("idbloadtest", data_type, source, zserver_dc_location, clusterName, dest, forward_time, total_time, payload_size , 1);
    }

        // this function is for adding sever and  session   Stats
    public static void addServerSessionStats ( String operation, String set, String prd, String sentBy, String remoteIP,String poolName, String componentName, String identifier, long dbTakenTime) {
        // Records one session-store operation with the time it took, tagged with the local
        // identity, the caller's origin and the component.
        if (disableStats) { return; }
        try{
            StatsDB.addData("wcp_serversession_stats",serverType,clusterName,operation,prd,sentBy,remoteIP, poolName, componentName, set, identifier,dbTakenTime,1);
        }catch (Exception ex){
            logger.fine("[Exception][WCPStats - addWCPRequestTakenTime][" + ex.getMessage() + "]");
        }
    }
    
    /**
     * Counts one forwarded request, tagged with the identity of both ends, the pool, the
     * destination, the servlet, the forward chain given in frwdIps, and the request id.
     */
    public void addWCPForwardRequests(String poolName, String remoteIp, String destinationIp, String servlet, String frwdIps, String reqid) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_frwd_requests", serverType, remoteServerType, clusterName, remoteClusterName, poolName, remoteIp, destinationIp, servlet, frwdIps, reqid, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPForwardRequests][wcp_frwd_requests][" + e.getMessage() + "]");
        }
    }

    /**
     * Records the server-side payload size per handler and packet type, with no count field.
     */
    public static void addWCPServerDataSize(String producerName, String client, String clientCluster, String remoteClient, String remoteClientCluster, String handlerName, String remoteIp, String packetType, long size) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_serverdata_size", producerName, client, clientCluster, remoteClient, remoteClientCluster, handlerName, remoteIp, packetType, size);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPServerDataSize][wcp_serverdata_size][" + e.getMessage() + "]");
        }
    }

    /**
     * Counts one failed security check, adding the local clusterName to the context given by the
     * caller.
     */
    public static void addWCPSecurityFailure(String packetType, String context, String prd, String handlerName, String remoteIp, String reason) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_security_failure", packetType, context, clusterName, prd, handlerName, remoteIp, reason, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addWCPSecurityFailure][wcp_security_failure][" + e.getMessage() + "]");
        }
    }

    /**
     * Static, so the remote identity comes from the parameters, which shadow the instance fields
     * of the same names. The local serverType and clusterName come from the static fields.
     */
    public static void addConnPoolTime(String remoteServerType, String remoteClusterName, String sid, String remoteIp, long time) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_connpool_time", serverType, remoteServerType, clusterName, remoteClusterName, sid, remoteIp, time, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addConnPoolTime][wcp_connpool_time][" + e.getMessage() + "]");
        }
    }
    /**
     * Reads the request context from WCPThreadLocal on the calling thread, so all the values
     * recorded belong to the request running there.
     */
    public static void addBlockInfo(String reason) {
        if (disableStats) { return; }
        try {
            // API clients go to wcp_block_info_api, with the API name and prd. Every other client
            // type goes to wcp_block_info_srv, with the remote server type and cluster.
            if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API) {
                StatsDB.addData("wcp_block_info_api", WCPThreadLocal.getClientType().getURI(), serverType, clusterName, WCPThreadLocal.getApiName(), WCPThreadLocal.getPRD(), WCPThreadLocal.getPoolName(), WCPThreadLocal.getRemoteIp(), reason,  1);
            } else {
                StatsDB.addData("wcp_block_info_srv", WCPThreadLocal.getClientType().getURI(), serverType, clusterName, WCPThreadLocal.getRemoteServerType(), WCPThreadLocal.getRemoteClusterName(), WCPThreadLocal.getPoolName(), WCPThreadLocal.getRemoteIp(), reason,  1);
            }
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addBlockInfo][wcp_block_info][" + e.getMessage() + "]");
        }
    }

    /**
     * Instance shortcut that passes this link's remoteServerType as the client.
     */
    public void addDroppedReq(String remoteIP, String handlerName, String packetType, String mov, long startTime, long sentTime, long diff) {
        addDroppedExpiredReq(remoteServerType, remoteIP, handlerName, packetType, mov, startTime, sentTime, diff);
    }
    /**
     * Records when a request was dropped, with its start time, its sent time and the difference
     * between them, all as given, plus a count of 1.
     */
    public static void addDroppedExpiredReq(String client, String remoteIP, String handlerName, String packetType, String mov, long startTime, long sentTime, long diff) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("wcp_dropped_req", serverType, clusterName, client, remoteIP, handlerName, packetType, mov, startTime, sentTime, diff, 1);
        } catch (Exception e) {
            logger.fine("[Exception][WCPStats - addDroppedExpiredReq][wcp_dropped_req][" + e.getMessage() + "]");
        }
    }

    /**
     * Counts one use of a deprecated handler and packet type by a client. A failure is logged at
     * info level, not at fine level.
     */
    public static void addDeprecationStats(String client, String handler, String packetType, String mov) {
        if (disableStats) { return; }
        try {
            StatsDB.addData("deprecation_status", serverType, clusterName, client, handler, packetType, mov, 1);
        } catch (Exception e) {
            logger.info("[Exception][WCPStats - addDeprecationStats][deprecation_status][" + e.getMessage() + "]");
        }
    }

    /**
     * Static, with no disableStats check and no try block, so it always records and anything
     * thrown reaches the caller.
     */
    public static void addWCPErrorStats(String errorType, String message) {
        StatsDB.addData("wcp_error_monitoring", errorType, serverType, clusterName, message, 1);
    }

    /**
     * Counts one NIO isolation state change for an address. Like addWCPErrorStats, it ignores
     * disableStats and has no try block.
     */
    public void addWCPNIOIsolationStat(String nioContext, String state, String ip) {
        StatsDB.addData("nio_isolation", serverType, nioContext, state, ip, 1);
    }
}
