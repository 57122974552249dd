/*
 * Keeps a pool of outgoing WCP client connections from this server to the seed servers of a remote
 * cluster. The constructor registers a server access-token provider and then opens connections.
 * createConnection, holding a per-IP lock, records a new sid for the IP and adds dependency-tree
 * nodes. It then reuses or creates the writer and BufferedQueue for the IP's seed position and
 * builds an NIO or BIO connection whose reader shares that queue. Most other methods walk
 * sidConnMap, ipSidMap or positionQueueMap to close, refresh, probe or report on connections, or
 * to drain queued data.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBMetaHandler;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBNotifyHandler;
import com.adventnet.wms.servercommon.components.net.callback.WCPIDBCBNotifyHandler;
import com.adventnet.wms.servercommon.components.net.callback.WCPResponseHandler;
import com.adventnet.wms.servercommon.components.net.connection.WCPServerNetDataReader;
import com.adventnet.wms.servercommon.components.net.connection.WCPServerNetDataWriter;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.net.security.ServerAccessTokenProviderImpl;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.WCPNIOLoadBalancer;
import com.zoho.wms.wcp.common.WCPNIOQueue;
import com.zoho.wms.wcp.common.connection.WCPBIOClientConn;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.WCPNIOClientConn;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPSessionIDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills in the connection-building hooks of WCPConnPool. It relies on inherited maps: seedsMap (IP
 * to position), ipSidMap (IP to a list of sids), sidConnMap (sid to connection), positionQueueMap
 * (position to writer) and ipNIOQueueMap (IP to NIO queue).
 */
public class WCPServerConnPool extends WCPConnPool {

    private static Logger logger = Logger.getLogger(WCPServerConnPool.class.getName());
    /**
     * Created lazily by the first createConnection under WCPDispatcher.wcp_dm_tree, with one child
     * per remote IP and one grandchild per sid; it stays null until then.
     */
    private DMTreeNode connPool_dm_tree = null;

    /**
     * The timeout tracker, the back-link on the config and the token provider are all set before
     * createConnections, so they are already in place when the first connections are opened.
     */
    public WCPServerConnPool(WCPConnPoolConfig info) throws Exception {
        super(info);
        this.reqTimeOutListener = WCPReqTimeOutListener.TRACKER;
        info.setConnPool(this);
        // Connections to other servers present the server-to-server access token.
        registerAccessTokenProvider(new ServerAccessTokenProviderImpl(poolName, serverType, remoteServerType, DC.getCluster(), clusterName));
        createConnections();

        logger.info("[WCP - New WCPServerConnPool Created][" + poolName + "] ClusterName=" + clusterName + " OnDemand=" + onDemand);
    }

    @Override
    public void initHandlers() {

        metaHandler = new WCPCBMetaHandler(this);
        /* Thread to handle wcp create and close call back. */
        Thread metaHandlerThread = new Thread((Runnable) metaHandler);
        metaHandlerThread.setName("WCP/" + getPoolName() + "-CBMetaHandler");
        metaHandlerThread.start();

        callbackHandler = new WCPCBNotifyHandler(this, WCPConfManager.getWCPHome() + "callback" + File.separator + getPoolName(), getPoolName(), getIpQueueSize());

        /* start the call back handler */
        callbackHandler.start();

        responseHandler = new WCPResponseHandler(this, WCPConfManager.getWCPHome() + "response" + File.separator + getPoolName(), getPoolName(), getIpQueueSize());
        responseHandler.start();

        idbCallBackHandler = new WCPIDBCBNotifyHandler(this, WCPConfManager.getWCPHome() + "idbcallback" + File.separator + getPoolName(), getPoolName(), getIpQueueSize());
        idbCallBackHandler.start();

    }

    @Override
    protected void returnErrorMsg(String context, String poolName, int dataType, String data, String errorMessage) {
        /* we have to return error to the other side */
        WCPSessionManager.returnErrorMsg(context, poolName, dataType, data, errorMessage);
    }

    @Override
    protected void createConnections() throws Exception {

        lb_ll_lastValCalTime = 0;
        ipList = new ArrayList(seedsMap.keySet());
        for (String ip : seedsMap.keySet()) {
            try {
                if (ipSidMap.get(ip) == null) {
                    createConnection(ip);
                }
            } catch (Exception ex) {
                StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CREATE_CONNECTIONS.getErrorCode(), 1L);
                /* error stats */
                wcpStats.addErrorStats("EXCEPTION_IN_CREATE_CONNECTIONS", "[remoteIP : " + ip + "]");
            }
        }
        this.setMaxConnPerIp(maxConnPerIp);
    }

    /**
     * Returns false without connecting when the IP is not a seed or already has maxConnPerIp sids;
     * for example, with a limit of 2 and two sids listed, it refuses. It returns true once the
     * connection is stored. Errors while building the connection are rethrown after the sid is
     * withdrawn.
     */
    public boolean createConnection(String ip) throws Exception {
        try {
            synchronized (connectionLock.lock(ip)) {
                if (seedsMap.get(ip) == null) {
                    logger.info("[WCP][createConnection] failed. Ip not present in the seedsMap. poolName=" + poolName + " Ip=" + ip + " seedsMap=" + seedsMap);
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CREATE_CONNECTION_FAILED.getErrorCode(), 1L);
                    /* error stats */
                    wcpStats.addErrorStats("CREATE_CONNECTION_FAILED", "[remoteIP : " + ip + "]");
                    return false;
                }

                /* Check Max limit per IP */
                if (ipSidMap.get(ip) != null && ((ArrayList) ipSidMap.get(ip)).size() >= maxConnPerIp) {
                    logger.info("[WCP][createConnection] failed. max connection limit reached. poolName=" + poolName + " Ip=" + ip + " connections=" + ((ArrayList) ipSidMap.get(ip)).size());
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CREATE_CONNECTION_FAILED_MAX_LIMIT_REACHED.getErrorCode(), 1L);
                    /* error stats */
                    wcpStats.addErrorStats("CREATE_CONNECTION_FAILED_MAX_LIMIT_REACHED", "[remoteIP : " + ip + "]");
                    return false;
                }

                ArrayList<String> sidList = null;

                // The first connection to an IP creates its sid list, sized to the per-IP limit.
                if (ipSidMap.get(ip) == null) {
                    sidList = new ArrayList<>(maxConnPerIp);
                    ipSidMap.put(ip, sidList);
                }
                sidList = (ArrayList) ipSidMap.get(ip);

                // Each connection gets a fresh session id, which is the key into sidConnMap and
                // the leaf name in the dependency tree.
                String sid = WCPSessionIDGenerator.getSid();

                if (!sidList.contains(sid)) {
                    sidList.add(sid);
                }
                ipSidMap.put(ip, sidList);

                /* Add the node for this sid in the DM Tree */
                WCPConnection conn = null;

                // Tree bookkeeping is kept apart from connection setup: an exception here is
                // logged, and the connection is still created.
                try {
                    if (connPool_dm_tree == null) {
                        connPool_dm_tree = new DMTreeNode(poolName, "ConnPool", WCPDispatcher.wcp_dm_tree);
                    }
                    logger.info("WCPDMSTAT-->Node Created SID=" + sid + " poolName=" + poolName + " ip=" + ip + " dm=" + connPool_dm_tree + " this=" + this);

                    if (!connPool_dm_tree.hasChild(ip)) {
                        new DMTreeNode(ip, null, connPool_dm_tree);
                    }
                    if (!connPool_dm_tree.getChild(ip).hasChild(sid)) {
                        // The sid node is created with the extra true flag and its count
                        // incremented once. It is only made if the IP node has no child with this
                        // sid yet.
                        new DMTreeNode(sid, null, connPool_dm_tree.getChild(ip), true).incrementCount();
                    }
                } catch (Exception e) {
                    logger.info("WCPDMSTAT-->EXCEPTION WCP Node Created SID=" + sid + " Exp=" + e);
                }

                try {
                    /* positionQueueMap are per server based queues. */
                    String ipPosition = seedsMap.get(ip);
                    if (ipPosition == null) {
                        logger.warning("WCPUNKNOWN--> Error inside createConnection. poolName=" + poolName);
                    }

                    // A writer and its queue are made only for the first connection to a position.
                    // Later connections to the same position reuse them, and an NIO queue is
                    // registered for the IP only at that moment.
                    if (positionQueueMap.get(ipPosition) == null) {
                        /* NetDataWriter and Queue will be only one per server */
                        WCPServerNetDataWriter netDataWriter = new WCPServerNetDataWriter(poolName, ipPosition, ipQueueSize, ip, this);
                        positionQueueMap.put(ipPosition, netDataWriter);

                        if (isNIOClient) {
                            WCPNIOQueue nioQueue = new WCPNIOQueue(WCPNIOLoadBalancer.getNIOLoadBalancer(nioContext), this, netDataWriter, ip);
                            ipNIOQueueMap.put(ip, nioQueue);
                            logger.log(Level.INFO, "WCP NIO-->NIOQueue Added, ip={0} position={1} poolName={2} sid={3}", new Object[]{ip, ipPosition, poolName, sid});
                        }
                    }

                    /* Creating logs for fetching packets bufferedQueue size information */
                    wcpStats.addBQSize(poolName, ip, this.positionQueueMap.get(ipPosition).size());

                    // This same queue is handed to the new connection's reader as well as
                    // belonging to the writer.
                    BufferedQueue bq = (BufferedQueue) this.positionQueueMap.get(ipPosition).getQueue();
                    if (isNIOClient) {
                        // Each NIO connection waits 20 ms before and 20 ms after it is
                        // constructed, so creating one takes at least 40 ms.
                        Thread.sleep(20);
                        // connectionCount is incremented for every attempt, including one whose
                        // construction then throws.
                        conn = new WCPNIOClientConn(serverType, remoteServerType, poolName, clusterName, ip, sid, this, this.positionQueueMap.get(ipPosition), this.connectionCount.incrementAndGet(), new WCPServerNetDataReader(this, bq, sid));
                        Thread.sleep(20);
                    } else {
                        conn = new WCPBIOClientConn(serverType, remoteServerType, poolName, clusterName, ip, sid, this, this.positionQueueMap.get(ipPosition), this.connectionCount.incrementAndGet(), new WCPServerNetDataReader(this, bq, sid));
                    }
                } catch (Exception ex) {
                    ( (ArrayList) ipSidMap.get(ip) ).remove(sid);
                    // Withdraws the sid added above. If it was the IP's only sid, the IP entry is
                    // removed, so a later createConnections treats the IP as unconnected and tries
                    // it again.
                    if (( (ArrayList) ipSidMap.get(ip) ).isEmpty()) {
                        ipSidMap.remove(ip);
                    }
                    logger.log(Level.SEVERE, "WCPERR--> Error while creating WCP Connection ip=" + ip + " poolname=" + poolName + " isNIOConn=" + isNIOClient, ex);
                    // Rethrown to the caller. createConnections catches it and records
                    // EXCEPTION_IN_CREATE_CONNECTIONS.
                    throw ex;
                }
                // The sid is mapped to its connection only after construction succeeded.
                this.sidConnMap.put(sid, conn);
                logger.info("[WCP][New Connection added To ConnectionPool][" + poolName + "][" + clusterName + "][" + ip + "][" + sid + "][" + ((ArrayList) ipSidMap.get(ip)).size() + "][" + maxConnPerIp + "][" + isNIOClient + "]");
            }
        } finally {
            // Runs on every exit, including the early false returns and the rethrow, so the per-IP
            // lock taken above is always released.
            connectionLock.release(ip);
        }
        return true;
    }

    @Override
    protected WCPNetDataReader getNetDataReader(WCPNetDataWriter netDataWriter, String sid) {
        return new WCPServerNetDataReader(this, (BufferedQueue) netDataWriter.getQueue(), sid);
    }

    @Override
    public String getParamString() {
        return null;
    }

    @Override
    public Hashtable getURLHeaders() {
        return null;
    }

    /**
     * Sends nothing and always reports false.
     */
    @Override
    public boolean sendApiPacket(WCPPacket packet) throws Exception {
        return false;
    }

    @Override
    protected void closeAllConnection() throws Exception {
        int i = 0;
        for (WCPConnection wcpConnection : this.sidConnMap.values()) {
            wcpConnection.close();
            i++;
        }
        logger.info("[WCP][WCPServerConnPool Closed All connection of][PoolName=" + poolName + "][Count=" + i + "]");
    }

    @Override
    protected int refreshWebSocket() throws Exception {
        logger.info("[WCP][WCPServerConnPool Refresh Started][" + poolName + "]");
        int count = 0;
        if (isNIOClient) {
            synchronized (sidConnMap) {
                for (WCPConnection wcpConnection : this.sidConnMap.values()) {
                    wcpConnection.refresh();
                    count++;
                }
            }
        }
        logger.info("[WCP][WCPServerConnPool Refresh Ended][" + poolName + "]");
        return count;
    }

    @Override
    protected LinkedHashMap<String, Object> getWSStats(boolean humanReadable, String param, String sid) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        int i = 0;
        logger.info("[WCP][WCPServerConnPool getWSStats Started][" + poolName + "]");
        if (param.equals("conncount")) {
            for (String key : ipSidMap.keySet()) {
                result.put(key, ((ArrayList) ipSidMap.get(key)).size());
            }
        } else {
            synchronized (sidConnMap) {
                if (CommonUtil.isEmpty(sid)) {
                    for (WCPConnection wcpConnection : this.sidConnMap.values()) {
                        i++;
                        try {
                            result.put(i + ": " + wcpConnection.getSID(), wcpConnection.getWSStats(humanReadable, param));
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    if (sidConnMap.containsKey(sid)) {
                        result.put(sid, sidConnMap.get(sid).getWSStats(humanReadable, param));
                    } else {
                        // An unknown sid is reported under the fixed key with the sid as its
                        // value, rather than failing.
                        result.put("sid is not available", sid);
                    }
                }
            }
        }
        logger.info("[WCP][WCPServerConnPool getWSStats Ended][" + poolName + "]=" + result);
        return result;
    }

    public String getNioContext() {
        return this.nioContext;
    }

    /**
     * Uses the poolName passed in, not this pool's own name, and returns whatever WCPDispatcher
     * reports.
     */
    public boolean sendPacketToIDB(String dcName, WCPPacket packet, String poolName, String rkey, String cluster) throws Exception {
        return WCPDispatcher.sendPacketToIDB(dcName, packet, poolName, rkey, cluster);
    }


    /**
     * Null until the first createConnection has run.
     */
    public DMTreeNode getConnPoolDMTreeNode() {
        return connPool_dm_tree;
    }

    @Override
    protected LinkedHashMap<String, Object> writeDummyPacket(String sid, long timeOut) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        int i = 0;
        logger.info("[WCP][WCPServerConnPool SendDummy Started][" + poolName + "]");
        synchronized (sidConnMap) {
            if (CommonUtil.isEmpty(sid)) {
                for (WCPConnection wcpConnection : this.sidConnMap.values()) {
                    i++;
                    try {
                        long timeTaken = wcpConnection.writeDummyPacket(timeOut);
                        result.put(i + ": " + wcpConnection.getSID(), timeTaken);
                    } catch (Exception ex) {
                        result.put(i + ": " + wcpConnection.getSID(), "false" + " Exception=" + ex);
                    }
                }
            } else {
                if (sidConnMap.containsKey(sid)) {
                    try {
                        long timeTaken = sidConnMap.get(sid).writeDummyPacket(timeOut);
                        result.put(sid, timeTaken);
                    } catch (Exception ex) {
                        result.put(sid, "false" + " Exception=" + ex);
                    }
                } else {
                    result.put("sid is not available", sid);
                }
            }
        }
        logger.info("[WCP][WCPServerConnPool SendDummy Ended][" + poolName + "]=" + result);
        return result;
    }

    /**
     * Each NIO queue's size is read before prepare is called on it, and the sizes are summed. A
     * BIO pool has no NIO queues, so it returns 0.
     */
    public int prepareNIOQueue() {
        int size = 0;
        for (WCPNIOQueue queue : ipNIOQueueMap.values()) {
            size += queue.size();
            queue.prepare();
        }
        return size;
    }

    /**
     * Records only connections whose ack loss is at least percent; with percent 10, a connection
     * at 12 is recorded and one at 9 is not. A connection that throws is skipped.
     */
    public void punchAckLossStats(long percent) {
        synchronized (sidConnMap) {
            for (WCPConnection wcpConnection : this.sidConnMap.values()) {
                try {
                    long lossPercentage = wcpConnection.getAckLossPercentage();
                    if (lossPercentage >= percent) {
                        wcpStats.addAckLossStats(poolName, wcpConnection.getRemoteIP(), wcpConnection.getSID(), lossPercentage);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    boolean blockIP(String ip) {
        return blockedIP.add(ip);
    }

    /**
     * Also drops the IP's ignored-packet counter, so blocking the IP again starts counting from
     * zero. The message reports how many packets were ignored while it was blocked.
     */
    String unblockIP(String ip) {
        if (blockedIP.remove(ip)) {
            AtomicLong atomicLong = blockedIPCount.remove(ip);
            if (atomicLong != null) {
                return("Unblocked successfully, and " + atomicLong.get() + " packet(s) has been ignored by this IP");
            }
            return("Unblocked successfully, and no packets has been ignored by this IP");
        } else {
            return("IP does not contains in blocked list");
        }
    }

    /**
     * Each blocked IP maps to its ignored-packet count as a long, or to the string "0" when
     * nothing has been counted.
     */
    public Hashtable<String, Object> getBlockedIPs() {
        Hashtable<String, Object> ignoredPacketsMap = new Hashtable<>();
        for (String Ip : blockedIP) {
            if(blockedIP.contains(Ip)) {
                AtomicLong atomicLong = blockedIPCount.get(Ip);
                if (atomicLong != null) {
                    ignoredPacketsMap.put(Ip, atomicLong.get());
                }
                else {
                    ignoredPacketsMap.put(Ip, "0");
                }
            }
            else {
                ignoredPacketsMap.put(Ip, "IP does not contains in blocked list");
            }
        }
        return ignoredPacketsMap;
    }

    /**
     * A drainLimit of 0 drains each queue fully. ccFlag true closes, clears and reopens every
     * position's queue instead. These overloads always return 0.
     */
    public int clearBQData() { return clearBQData(0, false); }
    public int clearBQData(int drainLimit) { return clearBQData(drainLimit, false); }
    public int clearBQData(int drainLimit, boolean ccFlag) {
        for (String position : positionQueueMap.keySet()) {
            if(!ccFlag) {
                clearBQData((BufferedQueue) positionQueueMap.get(position).getQueue(), drainLimit);
            }
            else {
                closeAndClearBQ((BufferedQueue) positionQueueMap.get(position).getQueue());
            }
        }
        logger.log(Level.INFO, "BufferedQueue Drained SuccessFully. poolName={0} drainLimit={1}", new Object[]{poolName, drainLimit});
        return 0;
    }

    protected int clearBQData(String ip) { return clearBQData(ip, 0); }
    protected int clearBQData(String ip, int drainLimit) { return clearBQData(ip, drainLimit, false); }
    /**
     * Returns 0 once the IP's queue is handled, 2 when the IP's position has no queue, and 3 when
     * the IP is not a seed.
     */
    protected int clearBQData(String ip, int drainLimit, boolean ccFlag) {
        String position = null;
        if (seedsMap.containsKey(ip)) {
            position = seedsMap.get(ip);
            if(positionQueueMap.containsKey(position)) {
                if(!ccFlag) {
                    clearBQData((BufferedQueue) positionQueueMap.get(position).getQueue(), drainLimit);
                }
                else {
                    closeAndClearBQ((BufferedQueue) positionQueueMap.get(position).getQueue());
                }
                return 0;
            }
            else {
                logger.log(Level.INFO, "BufferedQueue Drain FAILED. BQ not found. ip={0} position={1} drainLimit={2}", new Object[]{ip, position, drainLimit});
                return 2;
            }
        }
        else {
            logger.log(Level.INFO, "BufferedQueue Drain FAILED. IP not found in seedsMap. ip={0} seedsMap={1} drainLimit={2}", new Object[]{ip, seedsMap, drainLimit});
            return 3;
        }
    }

    protected void clearBQData(BufferedQueue bq) {
        clearBQData(bq, 0);
    }

    /**
     * The limit is capped at the queue size, and 0 or less means the whole queue: with 50 queued
     * items, a limit of 0 or 80 drains 50 and a limit of 10 drains 10. Items are discarded by
     * calling get repeatedly. The size is read once, before the loop starts.
     */
    protected void clearBQData(BufferedQueue bq, int limit) {
        int drainLimit = limit > 0 ? limit : bq.size();
        drainLimit = drainLimit > bq.size() ? bq.size() : drainLimit;
        long time = System.currentTimeMillis();
        logger.log(Level.INFO, "BufferedQueue Drain Started. queue={0} limit={1}", new Object[]{bq.getFilePath(), drainLimit});
        for (int i = 0; i < drainLimit; i++) {
            bq.get();
        }
        logger.log(Level.INFO, "BufferedQueue Drained SuccessFully. queue={0} limit={1} DrainTime={2}ms", new Object[]{bq.getFilePath(), drainLimit, (System.currentTimeMillis() - time)});
    }

    /**
     * The queue is reopened right after being cleared, so its writer and readers can keep using
     * the same object.
     */
    private void closeAndClearBQ(BufferedQueue bq) {
        long time = System.currentTimeMillis();
        logger.log(Level.INFO, "BufferedQueue CloseAndClear Started. queue={0}", new Object[]{bq.getFilePath()});
        bq.closeAndClear();
        bq.open();
        logger.log(Level.INFO, "BufferedQueue Drained SuccessFully. queue={0} DrainTime={1}ms", new Object[]{bq.getFilePath(), (System.currentTimeMillis() - time)});
    }

    /**
     * Comes from DC, not from this pool's clusterName field.
     */
    public String getCluster() {
        return DC.getCluster();
    }

    public String getClusterVersion(String clusterName)
    {
        return DistributionManager.getClusterVersion(clusterName);
    }

}
