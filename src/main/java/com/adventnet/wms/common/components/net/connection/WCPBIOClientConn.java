/*
 * The constructor opens the WebSocket at once and throws if that fails, so a constructed object
 * has connected. On success it starts a writer thread and a reader. The writer prefers the
 * response queue and waits up to one second on the shared data queue. It also tags request reqids
 * with this connection and puts back packets whose write failed. Incoming messages arrive in
 * onMessage, which dispatches each packet by type and acks it through sendToServer. onClose
 * reports to stats and removes the connection from its pool.
 */
package com.adventnet.wms.common.components.net.connection;

import com.adventnet.wms.common.components.net.WCPClientConnPool;
import com.adventnet.wms.common.components.net.WCPConfManager;
import com.adventnet.wms.common.components.net.WCPSessionManager;
import com.adventnet.wms.common.components.net.stats.WCPStats;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An API pool's connection to one server. Its writer sends this ip's acks and callback responses
 * first, then data and requests from the queue the pool's connections share; its reader hands
 * responses, notify and meta packets to the pool and callback requests to the session manager.
 * Status: 0 connecting, 1 connected, -1 closed, -2 refused.
 */
public class WCPBIOClientConn extends WCPConnection {

    private static final Logger LOGGER = Logger.getLogger(WCPBIOClientConn.class.getName());
    private final WCPClientConnPool clientPool;
    private final ArrayBlockingQueue<WCPPacket> dataQueue;
    private final LinkedBlockingQueue<WCPPacket> respQueue;
    private final int connNum;
    /**
     * Volatile so that a value set in connect or onClose on one thread is seen by
     * getConnectionStatus callers on others.
     */
    private volatile int connectionStatus = 0;
    /**
     * Set only by close; the writer checks it on each loop, so it stops after the current packet.
     */
    private volatile boolean manualClose = false;
    private Thread writer;

    public WCPBIOClientConn(String prd, String apiName, String poolName, String ip, String sid, WCPClientConnPool clientPool, ArrayBlockingQueue<WCPPacket> dataQueue, LinkedBlockingQueue<WCPPacket> respQueue, int connNum) throws Exception {
        // The base class gets only the ip and sid. prd, apiName, poolName and clientType are set
        // afterwards but before connect, which reads them for the URL and the stats.
        super(null, ip, 0, sid, null);
        this.prd = prd;
        this.apiName = apiName;
        this.poolName = poolName;
        this.clientType = WCPConstants.ClientType.API;
        this.clientPool = clientPool;
        this.dataQueue = dataQueue;
        this.respQueue = respQueue;
        this.connNum = connNum;
        connect();
    }

    private static String encode(String value) {
        // A null becomes an empty parameter value instead of an exception.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Opens ws(s)://ip:port<uri>?prd=..&apiname=..&source=<api>-<prd>-default&sid=..&poolname=..
     * with the API's access token in the x-wcp-access-token header.
     */
    private void connect() throws Exception {
        long start = System.currentTimeMillis();
        try {
            String protocol = WCPConfManager.isSSLEnabled() ? "wss://" : "ws://";
            // Port and URI come from the pool; only the scheme comes from WCPConfManager.
            StringBuilder url = new StringBuilder(protocol).append(remoteIp).append(':').append(clientPool.getPort()).append(clientPool.getURI());
            url.append("?prd=").append(encode(prd)).append("&apiname=").append(encode(apiName));
            url.append("&source=").append(encode(apiName + "-" + prd + "-default"));
            // When the server IP could not be resolved, pool "p1" gives reqsource "p1-null",
            // because string concatenation prints null that way.
            url.append("&reqsource=").append(encode(poolName + "-" + WCPConfManager.getServerIp()));
            url.append("&sid=").append(encode(sid)).append("&poolname=").append(encode(poolName));
            // The context parameter is added only when the pool has a context.
            if (clientPool.getContext() != null) {
                url.append("&context=").append(encode(clientPool.getContext()));
            }
            Hashtable<String, String> headers = new Hashtable<String, String>();
            String token = WCPConfManager.getAccessToken(apiName);
            // Without a token the header is left out and the connection is still attempted.
            if (token != null) {
                headers.put("x-wcp-access-token", token);
            }
            socket = WCPWebSocketV13.connect(url.toString(), headers, 3000);
            connectionTime = System.currentTimeMillis();
            // Status and connection time are set before the writer and reader start; onClose later
            // uses connectionTime to compute the connection's life.
            connectionStatus = 1;
            WCPStats.addWCPClientConn(prd, apiName, poolName, remoteIp, "success", null, connectionTime - start, 1, 0, 0);
            LOGGER.info("[WCP][New API Connection Established][" + poolName + "][" + remoteIp + "][" + sid + "]");
            startWriter();
            startReader("WCP/" + poolName + "-" + remoteIp + "-reader-" + connNum);
        } catch (Exception e) {
            // A failure whose message contains " 403" counts as refused: status becomes -2 and the
            // pool records the IP. Every other failure sets -1. The exception is rethrown in both
            // cases, so the constructor fails.
            if (e.getMessage() != null && e.getMessage().contains(" 403")) {
                connectionStatus = -2;
                clientPool.addConnRefusedIP(remoteIp);
            } else {
                connectionStatus = -1;
            }
            LOGGER.log(Level.INFO, "[WCP][API Connection failed][" + poolName + "][" + remoteIp + "][" + sid + "] " + e.getMessage());
            WCPStats.addWCPClientConn(prd, apiName, poolName, remoteIp, "failure", e.getMessage(), System.currentTimeMillis() - start, 0, 0, 0);
            throw e;
        }
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    private void startWriter() {
        writer = new Thread(() -> {
            // Runs until close sets manualClose or the inherited isAlive check fails.
            while (!manualClose && isAlive()) {
                WCPPacket packet = null;
                boolean fromRespQueue = false;
                try {
                    // The response queue is polled without waiting, so acks and callback responses
                    // go ahead of any queued data.
                    packet = respQueue.poll();
                    fromRespQueue = packet != null;
                    if (packet == null) {
                        // sendToServer interrupts this wait, so a new ack need not sit for the
                        // full second. The InterruptedException is caught below, and the loop then
                        // polls the response queue again.
                        packet = dataQueue.poll(1000, TimeUnit.MILLISECONDS);
                    }
                    if (packet == null) {
                        continue;
                    }
                    if (packet.getPacketType() == WCPPacketTypes.REQUEST) {
                        // The rewrite lets the response handler find the future from the reply:
                        // pool p1, ip h, sid s and reqid 42 give "p1@h@s@42". A packet put back
                        // after a failed write is rewritten again on retry, but its last segment
                        // is still 42.
                        String reqid = packet.getHeader("reqid");
                        packet.addHeader("reqid", poolName + "@" + remoteIp + "@" + sid + "@" + reqid);
                    }
                    writeData(packet);
                    WCPStats.addWCPClientData(prd, apiName, poolName, remoteIp, WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()), "sent");
                } catch (InterruptedException e) {
                    // woken to look at the response queue first
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "[WCP][Write failed][" + poolName + "][" + remoteIp + "][" + sid + "]", e);
                    // Failed acks are dropped, not retried. Callback responses go back at the end
                    // of the response queue. Data and requests go back on the shared queue for any
                    // of the pool's connections, or are dropped with a warning if that queue is
                    // full.
                    if (packet != null && packet.getPacketType() != WCPPacketTypes.ACK) {
                        if (fromRespQueue) {
                            respQueue.add(packet);
                        } else if (!dataQueue.offer(packet)) {
                            LOGGER.log(Level.WARNING, "[WCP][Packet dropped, data queue full][" + poolName + "][" + remoteIp + "][" + sid + "]");
                        }
                    }
                }
            }
        }, "WCP/" + poolName + "-" + remoteIp + "-writer-" + connNum);
        writer.setDaemon(true);
        writer.start();
    }

    @Override
    public void interruptWriteThread() {
        Thread thread = writer;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onMessage(byte[] data) {
        // The base handling runs before the packet is parsed; a message that does not parse yields
        // null and is ignored.
        super.onMessage(data);
        WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
        if (packet == null) {
            return;
        }
        countReceive(packet);
        try {
            switch (packet.getPacketType()) {
                // Acks only bump the counter and are never acked themselves.
                case WCPPacketTypes.ACK:
                    incrementAckCount();
                    return;
                case WCPPacketTypes.RESPONSE:
                    // The full pool@ip@sid@reqid header is passed to the pool, not the bare reqid.
                    clientPool.receiveResponse(packet.getHeader("reqid"), packet);
                    break;
                case WCPPacketTypes.NOTIFY:
                    clientPool.processWCPNotifyData(remoteIp, packet);
                    break;
                case WCPPacketTypes.META:
                case WCPPacketTypes.CONTROL:
                    clientPool.processWCPMetaData(remoteIp, packet);
                    break;
                case WCPPacketTypes.CB_REQUEST:
                    WCPSessionManager.handleCBRequest(this, packet);
                    break;
                // Unknown types are logged at debug level and, by returning here, are not acked.
                default:
                    WCPUtil.printDebugLogs("[WCP][Invalid packet][" + poolName + "][" + remoteIp + "][" + packet.getPacketType() + "]");
                    return;
            }
            // Reached only for the dispatched types, and only when the dispatch did not throw. An
            // exception skips the ack and is logged below.
            sendAck(packet.getPacketId(), packet.getPacketType());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[WCP][Exception - onMessage][" + poolName + "][" + remoteIp + "][" + sid + "]", e);
        }
    }

    /**
     * Queues a packet (an ack or a callback response) for this connection's writer.
     */
    public void sendToServer(WCPPacket packet) {
        // The packet is queued, not written here, so this class writes to the socket only on the
        // writer thread. The interrupt wakes the writer if it is waiting on the data queue.
        respQueue.add(packet);
        interruptWriteThread();
    }

    @Override
    public void sendAck(long packetId, int packetType) throws Exception {
        sendToServer(WCPPacketizer.getPacketFromData(packetId, WCPPacketTypes.ACK, packetType));
    }

    @Override
    public void onClose() {
        // Status goes to -1 before the pool drops the connection by ip and sid. The inherited
        // reason is recorded with the connection's life in milliseconds.
        connectionStatus = -1;
        WCPStats.addWCPClientConn(prd, apiName, poolName, remoteIp, "closed", reason, 0, 0, 1, System.currentTimeMillis() - connectionTime);
        clientPool.removeConnFromPool(remoteIp, sid);
    }

    @Override
    public void close() throws Exception {
        // Set before the base close, so the writer's loop condition fails on its next check.
        manualClose = true;
        super.close();
    }
}
