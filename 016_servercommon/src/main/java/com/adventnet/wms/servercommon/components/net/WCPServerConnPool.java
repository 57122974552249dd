/*
 * Keeps client connections to a set of seed IPs and queues outgoing packets for them. Each IP maps
 * to a position string, and one BufferedQueue per position is shared by every connection to that
 * IP. sendRequest registers a WCPFuture under a sequential id, builds a packet and calls
 * sendPacket, which picks an IP by the "df", "rr" or "ll" mode and adds the packet to that IP's
 * queue, opening more connections when the queue outgrows connections × maxDataPerConn. Incoming
 * packets of chosen types go to the meta or notify handler threads. manageConnections reconciles
 * the pool with a new seed map, draining the queues of dropped IPs through a remaining IP.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.net.callback.WCPCBMetaHandler;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBNotifyHandler;
import com.adventnet.wms.servercommon.components.net.callback.WCPResponseCBListener;
import com.adventnet.wms.servercommon.components.net.connection.WCPBIOClientConn;
import com.adventnet.wms.servercommon.components.net.connection.WCPConnection;
import com.adventnet.wms.servercommon.components.net.servlet.WCPFuture;
import com.adventnet.wms.servercommon.components.net.servlet.WCPRequest;
import com.adventnet.wms.servercommon.components.net.servlet.WCPResponse;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;
import com.adventnet.wms.servercommon.components.net.util.WCPPacketizer;
import com.adventnet.wms.servercommon.components.net.util.WCPSessionIDGenerator;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPServerConnPool {

    /**
     * Records go under WCPDispatcher's logger name, not this class's.
     */
    private static Logger logger = Logger.getLogger(WCPDispatcher.class.getName());
    private Hashtable<String, String> seedList; // HT<IP,CurrentPosition> ex-> <Ip1,0>,<Ip2,1>
    /**
     * IP to the session ids of its live connections; an IP is removed once its list becomes empty.
     */
    private Hashtable<String, ArrayList<String>> ipSidMap;
    private Hashtable<String, WCPConnection> sidConnMap;
    /**
     * Drain connections and their queues, both keyed by session id and filled only by drainQueue.
     */
    private Hashtable<String, WCPConnection> drainConnMap;
    private Hashtable<String, BufferedQueue> drainQueueMap;
    /**
     * Position string to queue, so IPs that share a position in seedList also share one queue.
     */
    private Hashtable<String, BufferedQueue> positionQueueMap;
    /**
     * Per-IP count of packets added since the last getBqStats read.
     */
    private Hashtable<String, AtomicLong> bqStats;
    /**
     * Per-IP maximum rate stored as a decimal string and parsed on read.
     */
    private Hashtable<String, String> ratePerConn;
    private WCPCBMetaHandler metaHandler = null;
    private WCPCBNotifyHandler notifyHandler = null;

    //Server Details
    private int seedListSize = 0;
    /**
     * Incremented for every pool and drain connection and passed to its constructor.
     */
    private int connCount = 0;
    private String poolName = null;
    private String clusterName = null;
    private String context = null;
    private String uri = null;
    private int port = 0;
    //Conn Details
    private String lb_tech = null;
    private int ipQueueSize = 0;
    private int ackQueueSize = 0;
    private int maxConnPerIp = 0;
    private int maxDataPerConn = 0;
    private int maxDataAddRetryCount = 0;

    private ArrayList<String> ipList = null;
    /**
     * Round-robin cursor into ipList, advanced before each use.
     */
    private int lb_rr_index = 0;
    /**
     * Time of the last least-loaded scan; zero forces a rescan on the next "ll" send.
     */
    private long lb_ll_lastValCalTime = 0;
    private String lb_ll_ip = null;
    /**
     * Pending requests keyed by the decimal string of their id from wcpRequestId.
     */
    private Hashtable<String, WCPFuture> wcpRequestMap = null;
    private long wcpRequestId = 0;

    /**
     * Both handler threads are created and started before createConnections runs, so the handler
     * fields are already set when the first connection receives this pool.
     */
    public WCPServerConnPool(String poolName, String clusterName, Hashtable seedList, String context, String uri, int port, String lb_tech, int ipQueueSize, int ackQueueSize,
            int maxConnPerIp, int maxDataPerConn, int maxDataAddRetryCount) throws Exception {

        this.poolName = poolName;
        this.clusterName = clusterName;
        this.seedList = seedList;
        this.context = context;
        this.uri = uri;
        this.port = port;
        this.lb_tech = lb_tech;
        this.ipQueueSize = ipQueueSize;
        this.ackQueueSize = ackQueueSize;
        this.maxConnPerIp = maxConnPerIp;
        this.maxDataPerConn = maxDataPerConn;
        this.maxDataAddRetryCount = maxDataAddRetryCount;

        seedListSize = seedList.size();
        ipList = new ArrayList<>();
        bqStats = new Hashtable<>();
        ipSidMap = new Hashtable<>();
        sidConnMap = new Hashtable<>();
        drainConnMap = new Hashtable<>();
        ratePerConn = new Hashtable<>();
        drainQueueMap = new Hashtable<>();
        positionQueueMap = new Hashtable<>();
        wcpRequestMap = new Hashtable<>();
        metaHandler = new WCPCBMetaHandler(this);
        metaHandler.start();
        // Notify handler state lives in a "callback" directory under the WCP home.
        notifyHandler = new WCPCBNotifyHandler(this, WCPConfManager.getWCPHome() + "callback" + File.separator, poolName, ipQueueSize);
        notifyHandler.start();
        createConnections(seedList);

        logger.info("[WCP - New WCPConnPool Created][" + poolName + "]");
    }

    // For Create Connections
    public void createConnections(final Hashtable map) throws Exception {
        // Replaces the seed map, resets the least-loaded cache and rebuilds ipList for
        // round-robin, so later sends use the new IPs.
        seedList = map;
        seedListSize = map.size();
        lb_ll_lastValCalTime = 0;
        ipList = new ArrayList<>(); //For LB
        ipList.addAll(seedList.keySet());

        Enumeration en = seedList.keys();
        while (en.hasMoreElements()) {
            try {
                final String ip = (String) en.nextElement();
                // Only IPs with no live connections get one here; a failure on one IP is swallowed
                // so the remaining IPs are still tried.
                if (ipSidMap.get(ip) == null) {

                    createConnection(ip);
                }
            } catch (Exception ex) {
            }
        }
    }

    // For Connection Syncing 
    public void manageConnections(final Hashtable map) throws Exception {

        {
            // Unapproved IPs are those with connections but absent from the new map. They are
            // handled before createConnections because drainQueue reads each IP's position from
            // the old seedList, which createConnections then replaces.
            Iterator<String> itr = getUnapprovedConnList(map, ipSidMap).iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                closeUnapprovedConns(ipSidMap.get(key));
                drainQueue(key, map);
            }
        }
        createConnections(map);
    }

    private void createConnection(String ip) throws Exception {

        // Returns quietly for an IP not in seedList or one already at maxConnPerIp, so callers can
        // call this freely to add capacity.
        if (seedList.get(ip) == null || ((ipSidMap.get(ip) != null) && (ipSidMap.get(ip).size() >= maxConnPerIp))) {
            return;
        }
        WCPConnection conn = null;
        // The sid is registered in ipSidMap before the connection is built; the catch block below
        // undoes that if construction fails.
        String sid = "" + WCPSessionIDGenerator.getUniqueId();
        ArrayList<String> list = null;

        if (ipSidMap.get(ip) == null) {
            list = new ArrayList<>(maxConnPerIp);
            ipSidMap.put(ip, list);
        }
        list = ipSidMap.get(ip);
        if (!list.contains(sid)) {
            list.add(sid);
        }
        ipSidMap.put(ip, list);

        try {
            // The queue is created on first use for a position, stored under the WCP home in a
            // directory named after the pool.
            if (positionQueueMap.get(seedList.get(ip)) == null) {
                BufferedQueue bq = new BufferedQueue(WCPConfManager.getWCPHome() + poolName + File.separator, seedList.get(ip), ipQueueSize, ackQueueSize);
                positionQueueMap.put(seedList.get(ip), bq);
            }
            WCPStats.addBQSize(clusterName, ip, positionQueueMap.get(seedList.get(ip)).size());
            conn = new WCPBIOClientConn(poolName, clusterName, ip, sid, this, positionQueueMap.get(seedList.get(ip)), connCount++);

        } catch (Exception ex) {
            // Rolls back the sid and drops the IP entry if it was the only one, keeping ipSidMap
            // in step with sidConnMap.
            ipSidMap.get(ip).remove(sid);
            if (ipSidMap.get(ip).isEmpty()) {
                ipSidMap.remove(ip);
            }
            ex.printStackTrace();
            throw ex;
        }
        sidConnMap.put(sid, conn);
        // Each new connection resets the IP's recorded rate to zero.
        ratePerConn.put(ip, "0");
        logger.info("[WCP][New Connection added To ConnectionPool][" + poolName + "][" + clusterName + "][" + ip + "][" + sid + "]");
    }

    // For Connection Close
    public void removeConnFromPool(String ip, String sid) {

        // A sid is either a pool connection or a drain connection; the two cases release different
        // state.
        if (sidConnMap.get(sid) != null) {
            ArrayList<String> list = ipSidMap.get(ip);
            if (list != null) {
                list.remove(sid);
            }
            sidConnMap.remove(sid);

            if (list != null && list.size() == 0) {
                // When the IP's last connection goes, its queue is closed only if empty; a
                // non-empty queue stays in positionQueueMap and is reused by the next connection
                // to that position.
                if (positionQueueMap.get(seedList.get(ip)) != null) {
                    BufferedQueue bq = positionQueueMap.get(seedList.get(ip));
                    if (bq.isEmpty()) {
                        bq.close();
                        positionQueueMap.remove(seedList.get(ip));
                    }
                }
                ipSidMap.remove(ip);
            }
            logger.info("[WCP][Closed Connection Removed From ConnectionPool][" + poolName + "][" + clusterName + "][" + ip + "][" + sid + "]");
        } else if (drainConnMap.get(sid) != null) {
            drainConnMap.remove(sid);
            // A drain connection owns its queue, so the queue is closed with it.
            drainQueueMap.remove(sid).close();
            logger.info("[WCP][Drain Connection Closed][" + poolName + "][" + clusterName + "][" + ip + "][" + sid + "]");
        }

    }

    // Computing the UnapprovedConnList
    private Set getUnapprovedConnList(Hashtable seedList, Hashtable ipSidMap) {
        // Copies the key set because removeAll on the live keySet view would delete entries from
        // ipSidMap itself.
        Set<String> keySet = new HashSet<>(ipSidMap.keySet());
        keySet.removeAll(seedList.keySet());
        return keySet;
    }

    private void closeUnapprovedConns(ArrayList<String> sidList) {
        if (sidList != null) {
            int sz = sidList.size();
            for (int j = 0; j < sz; j++) {
                try {
                    // Each close is tried independently; an exception on one connection does not
                    // stop the rest.
                    closeConn(sidConnMap.get(sidList.get(j)), "UnapprovedConn");
                } catch (Exception ex) {
                }
            }
        }
    }

    // Closing Connection 
    private void closeConn(WCPConnection conn, String reason) throws Exception {
        if (conn == null) {
            return;
        }
        conn.setCloseReason(reason);
        conn.close();
    }

    public void receiveResponse(String id, WCPPacket packet) {

        // The id holds '@'-separated fields, of which the second to fourth are IP, session id and
        // request id; for "p@h@s@r", ip is "h", sid "s" and reqid "r".
        String[] data = id.split("@");
        String ip = data[1];
        String sid = data[2];
        String reqid = data[3];

        // Only packets of type 8 for a still-registered request go to the notify handler; the
        // future stays in the map here.
        if (wcpRequestMap.get(reqid) != null) {
            try {
                if (packet != null && packet.getPacketType() == 8) {
                    notifyHandler.putData(poolName, ip, packet);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                logger.info("[Exception - processWCPData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]");
            }
        } else {
            logger.info("[WCP][No WCPFutureObject][" + poolName + "][" + clusterName + "][" + ip + "][" + sid + "][" + reqid + "]");
        }
    }

    public WCPFuture sendRequest(final WCPRequest req, final WCPResponseCBListener listener) throws Exception {
        return sendRequest(req, listener, null);
    }

    public WCPFuture sendRequest(final WCPRequest req, final WCPResponseCBListener listener, String ip) throws Exception {
        final String id;
        // Guards the counter because ++ on a long field is not atomic across threads.
        synchronized (this) {
            id = ("" + wcpRequestId++);
        }
        Hashtable ht = new Hashtable();
        ht.put("reqid", ("" + id));

        WCPFuture future = new WCPFuture(req, null, listener);
        wcpRequestMap.put("" + id, future);
        // The timeout tracker is keyed by "poolName@id@expiry", so the request id can be recovered
        // from it.
        WCPReqTimeOutListener.TRACKER.touch(req.getExpiryTime(), poolName + "@" + id + "@" + req.getExpiryTime());

        // The request id travels in the packet header map under "reqid".
        WCPPacket packet = WCPPacketizer.getPacketFromData(-1, 7, 0, ht, -1, req.getReqAsData());
        boolean result = false;
        if (ip == null) {
            result = sendPacket(packet);
        } else {
            result = sendPacket(packet, ip);
        }

        // If no queue accepted the packet, the future is unregistered and cancelled, and null is
        // returned to the caller.
        if (!result) {
            future = wcpRequestMap.remove("" + id);
            future.cancel(true);
            future = null;
        }
        return future;
    }

    public boolean sendPacket(final WCPPacket packet) throws Exception {
        // Rebuilds connections when the pool has none left but seeds remain.
        if ((sidConnMap.size() == 0) && (seedList.size() > 0)) {
            createConnections(seedList);
        }

        switch (lb_tech) {
            // Tries seed IPs in the map's iteration order with capacity checks on, stopping at the
            // first that accepts. If none accepts, the last exception is rethrown, or false is
            // returned when none was thrown.
            case "df": {
                Set<String> keys = seedList.keySet();
                Exception last = null;
                for (String key : keys) {
                    try {
                        final boolean bln = sendPacket(packet, key, true);
                        if (bln) {
                            return true;
                        }
                    } catch (Exception ex) {
                        last = ex;
                    }
                }
                if (last != null) {
                    throw last;
                }
                break;
            }
            case "rr": {
                try {
                    // The index is advanced before use, so with three IPs the picks run 1, 2, 0,
                    // 1. A zero size throws ArithmeticException, which resets the index to zero.
                    lb_rr_index++;
                    lb_rr_index %= seedListSize;
                } catch (Exception ex) {
                    lb_rr_index = 0;
                }

                return sendPacket(packet, ipList.get(lb_rr_index));
            }
            case "ll": {
                // Recompute the least loaded ip at most once a minute
                if (System.currentTimeMillis() - lb_ll_lastValCalTime > 60000) {
                    // Picks the IP whose position queue is smallest, counting a missing queue as
                    // zero; on a tie the first IP found is kept.
                    int size = -1;
                    Set<String> keys = seedList.keySet();
                    for (String key : keys) {
                        BufferedQueue q = positionQueueMap.get(seedList.get(key));
                        int sz = (q == null) ? 0 : q.size();
                        if (size == -1 || sz < size) {
                            size = sz;
                            lb_ll_ip = key;
                        }
                    }
                    lb_ll_lastValCalTime = System.currentTimeMillis();
                }
                return sendPacket(packet, lb_ll_ip);
            }
            default:
                break;
        }
        return false;
    }

    public boolean sendPacket(final WCPPacket packet, final String ip) throws Exception {

        return sendPacket(packet, ip, false);
    }

    public boolean sendPacket(final WCPPacket packet, final String ip, final boolean deflt) throws Exception {
        String ipPosition = seedList.get(ip);

        // Tries to open a connection when the IP has no queue or no live connections; an IP not in
        // seedList is left alone and ends with false.
        if (positionQueueMap.get(ipPosition) == null || ipSidMap.get(ip) == null) {
            createConnection(ip);
        }
        if (positionQueueMap.get(ipPosition) != null) {
            BufferedQueue bq = positionQueueMap.get(ipPosition);
            if (deflt) {
                int limit;
                // Makes maxDataAddRetryCount + 1 attempts. Example: 2 connections and
                // maxDataPerConn 100 give a limit of 200; with 200 queued, one more connection
                // raises it to 300 on the next attempt. At maxConnPerIp the limit cannot grow, so
                // the loop ends in the exception.
                for (int count = 0; count <= maxDataAddRetryCount; count++) {
                    limit = ipSidMap.get(ip).size() * maxDataPerConn;
                    if (bq.size() < limit) {
                        bq.add(packet);
                        setBqStats(ip);
                        return true;
                    } else {
                        createConnection(ip);
                    }
                }
                // The "df" loop in sendPacket(packet) catches this exception and tries the
                // remaining seed IPs.
                throw new Exception("Max Data Limit Reached");
            }
            // Without capacity checks the packet is always queued, and a connection is added
            // afterwards if the queue now exceeds connections × maxDataPerConn.
            bq.add(packet);
            setBqStats(ip);
            if (bq.size() > ipSidMap.get(ip).size() * maxDataPerConn)
            {
                createConnection(ip);
            }
            return true;
        }
        return false;
    }

    private void drainQueue(String ip, Hashtable newSeedList) throws Exception {
        // Removing the queue from positionQueueMap keeps removeConnFromPool from closing it when
        // the dropped IP's connections close.
        String ipPosition = seedList.get(ip);
        WCPConnection conn = null;
        BufferedQueue bq = positionQueueMap.remove(ipPosition);

        if (bq == null || newSeedList.size() == 0) {
            return;
        }

        // The drain target is whichever key the new map's enumeration yields first; the drain
        // connection consumes the old queue toward that IP.
        String drainIp = (String) newSeedList.keys().nextElement();
        String sid = "" + WCPSessionIDGenerator.getUniqueId();
        conn = new WCPBIOClientConn(poolName, clusterName, drainIp, sid, this, bq, connCount++);
        drainConnMap.put(sid, conn);
        drainQueueMap.put(sid, bq);
        logger.info("[WCP][New Drain Connection added][" + poolName + "][" + clusterName + "][" + drainIp + "][" + sid + "]");
    }

    public void processWCPMetaData(String ip, WCPPacket packet) {

        try {
            // Every packet type except 1 goes to the meta handler.
            if (packet != null && packet.getPacketType() != 1) {
                metaHandler.putData(poolName, ip, packet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.info("[Exception - processWCPData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]");
        }
    }

    public void processWCPNotifyData(String ip, WCPPacket packet) {
        try {
            // Only packets of type 4 go to the notify handler.
            if (packet != null && packet.getPacketType() == 4) {
                notifyHandler.putData(poolName, ip, packet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.info("[Exception - processWCPData][" + poolName + "][" + ip + "][" + ex.getMessage() + "]");
        }
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getPoolName() {
        return poolName;
    }

    public String getContext() {
        return context;
    }

    public String getURI() {
        return uri;
    }

    public int getPort() {
        return port;
    }

    private void setBqStats(String ip) {
        if (ip != null) {
            if (bqStats.get(ip) == null) {
                bqStats.put(ip, new AtomicLong(0));
            }
            bqStats.get(ip).incrementAndGet();
        }
    }

    /**
     * Read-and-reset: returns the count since the previous call and zeroes it. An entry at zero is
     * removed, and a missing entry ends in a caught exception that returns 0.
     */
    private long getBqStats(String ip) {
        if (bqStats != null && ip != null) {
            try {
                if (bqStats.get(ip).get() == 0) {
                    bqStats.remove(ip);
                    return 0;
                } else {
                    return bqStats.get(ip).getAndSet(0);
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public long getBqRatePerMin(String ip) {
        return getBqStats(ip);
    }

    public long getLiveBQSize(String ip) {
        if (ip != null) {
            // The IP must map to an existing queue, or the size call throws.
            String ipPosition = seedList.get(ip);
            return positionQueueMap.get(ipPosition).size();
        }
        return 0;
    }

    public Hashtable<String, ArrayList<String>> getIPSidMap() {
        return ipSidMap;
    }

    public void setIpQueueSize(int ipQueueSize) {
        this.ipQueueSize = ipQueueSize;
    }

    public void setAckQueueSize(int ackQueueSize) {
        this.ackQueueSize = ackQueueSize;
    }

    public void setMaxConnPerIp(int maxConnPerIp) {
        this.maxConnPerIp = maxConnPerIp;
    }

    public void setMaxDataPerConn(int maxDataPerConn) {
        this.maxDataPerConn = maxDataPerConn;
    }

    /**
     * Every branch stores the value as given, so any string is accepted; sendPacket returns false
     * for values other than "df", "rr" and "ll".
     */
    public void setLBTechnique(String lb_tech) {
        switch (lb_tech) {
            case "ll":
                this.lb_tech = lb_tech;
                break;
            case "rr":
                this.lb_tech = lb_tech;
                break;
            default:
                this.lb_tech = lb_tech;
                break;
        }
    }

    public void setMaxDataAddRetryCount(int maxDataAddRetryCount) {
        this.maxDataAddRetryCount = maxDataAddRetryCount;
    }

    public Hashtable getWCPQStats() {
        // Maps each seed IP to its queue stats; an IP whose lookup fails is logged and left out.
        Hashtable<String, Hashtable> ht = new Hashtable<>();
        Iterator<String> itr = seedList.keySet().iterator();
        while (itr.hasNext()) {
            String ip = itr.next();
            try {
                ht.put(ip, getWCPQStats(ip));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error while getting WCPQStats for poolName=" + poolName + " ip=" + ip, e);
            }
        }
        return ht;
    }

    public Hashtable getWCPQStats(final String ip) {
        String ipPosition = seedList.get(ip);
        return positionQueueMap.get(ipPosition).getWmsQStats();
    }
    
    public void setMaxRatePerConn(String ip, long maxData) {
        // Keeps the largest value seen per IP; a smaller value leaves the entry as it is.
        if(ip != null && ratePerConn.get(ip) == null) {
            ratePerConn.put(ip, ("" + maxData));
        } else if(ip!= null && Long.parseLong(ratePerConn.get(ip)) < maxData) {
            ratePerConn.put(ip, ("" + maxData));
        }
    }
    public long getMaxRatePerConn(String ip) {
        if(ip != null) { 
            return Long.parseLong(ratePerConn.get(ip));
        }
        return 0;
    }

    public void closeUnnecessaryConn(String ip) {
        try {
            // Closes the connection of the first session id listed for the IP.
            closeConn(sidConnMap.get(ipSidMap.get(ip).get(0)), "Unnecessary Connection");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public WCPFuture removeWCPFutureObj(String reqid){
        return wcpRequestMap.remove(reqid);
    }
    /**
     * Completes a still-pending future with a 408 "request_timeout" response; if the request was
     * already removed, nothing happens.
     */
    public void invalidateWCPRequest(String reqid){
        WCPFuture future = removeWCPFutureObj(reqid);
        if (future != null) {
            WCPResponse response = new WCPResponse(null, null);
            response.setResponseCode("408");
            response.setResponseStr("request_timeout");
            future.setResponse(response);
            logger.info("[WCP][ WCPrequest Canceled ][" + poolName + "][" + clusterName + "][" + reqid + "]");
        }
    }

    public boolean isValidRequest(String reqid) {
        return wcpRequestMap.containsKey(reqid);
    }
}
