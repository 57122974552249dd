/*
 * Decodes each raw network message on one WCP connection into a WCPPacket and dispatches it by
 * packet type to the connection pool, recording per-pool, per-remote-IP stats on the way. Acks
 * update counters and round-trip times. Notify, meta, response, control and IDB callback packets
 * are handed to the pool or the connection and then acknowledged with their own packet type, and
 * any other type is recorded as an error. setConnection must be called before onMessage, because
 * the dispatch paths and the catch block all dereference conn. The constructor builds a separate
 * per-connection read queue, which the add, poll and unregister methods expose.
 */
package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BQInventory;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPServerNetDataReader implements WCPNetDataReader {
    private static final Logger LOGGER = Logger.getLogger(WCPServerNetDataReader.class.getName());
    
    /**
     * Connection whose packets this reader handles; it stays null until setConnection is called.
     */
    WCPConnection conn = null;
    WCPServerConnPool connPool = null;
    private BufferedQueue readQueue;

    /**
     * Builds the read queue beside the given queue's storage and reuses its capacity. Both path
     * and file name get a -readqueue suffix, and the file name also gets the trimmed sid, so file
     * name q with sid " s1 " gives q-readqueue-s1. The bq argument is not kept.
     */
    public WCPServerNetDataReader(WCPServerConnPool connPool, BufferedQueue bq, String sid) {
        this.connPool = connPool;
        readQueue = new BufferedQueue(bq.getFilePath() + "-" + "readqueue", bq.getFileName() + "-" + "readqueue" + "-" + sid.trim(), bq.qSize(), false, "WCP", "Readqueue" + "-" + connPool.getPoolName());
     }

    /**
     * @precondition Packets may be corrupted as it is data from network
     * @param data
     * @postcondition The packet is processed according to its type and acknowledged where applicable.
     */
    public void onMessage(byte[] data) {
        try {
            // Null input, and bytes the packetizer cannot parse, are dropped with no ack and no
            // stats.
            if (data == null) {
                return;
            }
            WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
            if (packet == null) {
                return;
            }
            // Ack packets are counted on the connection and then classified by payload type. No
            // ack is sent back for an ack, and the branch returns without trying the other types.
            if (packet.getPacketType() == 2) {
                int payLoadType = packet.getPayLoadType();
                conn.incrementAckCount();
                switch (payLoadType) {
                    case 1:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 13:
                        connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType), "ack_received");
                        // RTT is recorded only when the ack carries an input time other than -1,
                        // as the current millis minus that time; an input time of 1000 read at
                        // 1250 records 250.
                        if (packet.getNetInTime() != -1) {
                            connPool.getStats().addWCPClientRTT(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType), System.currentTimeMillis() - packet.getNetInTime());
                        }
                        break;
                    // Payload type 16 is the dummy packet ack. Besides the stats, it signals the
                    // connection's dummy-received condition while holding the dummy packet lock,
                    // and the finally block releases the lock even if signalling throws.
                    case 16:
                        LOGGER.log(Level.INFO, "WCP DEBUG-->DUMMY PACKET ACK RECEIVED sid={0} poolName={1} context={2} remoteServerType={3} remoteClusterName={4} remoteIP={5} time={6}", new Object[]{conn.getSID(), connPool.getPoolName(), connPool.getContext(), 
                            connPool.getRemoteServerType(), connPool.getClusterName(), conn.getRemoteIP(), System.currentTimeMillis()});
                        connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType), "ack_received");
                        try {
                            conn.getDummyPacketLock().lock();
                            conn.getDummyReceivedConditon().signal();
                        }
                        catch (Exception e) {
                            LOGGER.log(Level.INFO, "Exception while receiving DummyPacket", e);
                        }
                        finally {
                            conn.getDummyPacketLock().unlock();
                        }
                        break;                        
                    // Any other ack payload type is counted as an error in both StatsDB and the
                    // pool stats. The log prints the type's name only when WCPPacketTypes accepts
                    // it as valid, and the raw number otherwise.
                    default:
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(), 1);
                        connPool.getStats().addErrorStats("INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT", "[packetType : " + packet.getPacketType() + "][payloadType : " + payLoadType + "]");
                        LOGGER.info("WCPERR--> Invalid ack_packetType received. ack_packetType=" + ((WCPPacketTypes.isValidPacketType(payLoadType)) ? WCPConstants.PacketType.getPacketTypeString(payLoadType) : payLoadType));
                }
                return;
            }
            // Notify packets with an x-req-source-ip header go through both IDB notify paths,
            // keyed by this pool's name; all others go to the plain notify handler. The ack is
            // sent only after processing, so an exception there skips it.
            if (packet.getPacketType() == 4) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "notify", "msg_received");
                 if (packet.getHeader("x-req-source-ip") != null) {
                    LOGGER.info("HELLO THERE-> NOTIFY IDB REDIRECTION");
                    connPool.processWCPIDBNotifyData(conn.getRemoteIP(), packet);
                    connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), connPool.getPoolName(), packet.getCompletePacketData());
                }
                 else {
                    connPool.processWCPNotifyData(conn.getRemoteIP(), packet);
                }
                WCPUtil.printDebugLogs("[Notify Received][" + connPool.getPoolName() + "][" + conn.getRemoteIP() + "][" + conn.getSID() + "][" + packet.getPacketId() + "]");
                conn.sendAck(packet.getPacketId(), 4);
                return;
            }
            // Meta packets are processed by the pool and then acked with type 3.
            if (packet.getPacketType() == 3) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "meta", "msg_received");
                connPool.processWCPMetaData(conn.getRemoteIP(), packet);
                conn.sendAck(packet.getPacketId(), 3);
                return;
            }
            if (packet.getPacketType() == 8) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "response", "msg_received");

                // Responses carrying a source IP header are redirected IDB packets; others resolve a pending request by reqid.
                if (packet.getHeader("x-req-source-ip") != null) {
                    connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), packet.getHeader("x-req-source-ip"), packet.getCompletePacketData());
                }
                else {
                    // An exception here, such as from the cast, skips the ack below.
                    String id = (String) packet.getHeaderAsTable().get("reqid");
                    connPool.receiveResponse(id, packet);
                }
                conn.sendAck(packet.getPacketId(), 8);
                return;
            }
            // A control payload type of -1 is recorded as an error and returns without an ack. Any
            // other value is logged by name, processed by the connection and then acked.
            if (packet.getPacketType() == 5) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "control", "msg_received");
                int controlType = packet.getPayLoadType();
                if (controlType != -1) {
                    LOGGER.info("HB--> Control Packet Received. clusterName=" + DC.getCluster() + " remoteServerType=" + connPool.getRemoteServerType() + " poolName=" + connPool.getPoolName() + " remoteIp=" + conn.getRemoteIP() + "sid=" + conn.getSID() + " controlType=" + WCPConstants.CONTROL.getName(controlType));
                    conn.processControlPacket(controlType);
                    conn.sendAck(packet.getPacketId(), 5);
                }
                else {
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_CONTROL_TYPE_RECEIVED.getErrorCode(), 1);
                    LOGGER.info("HB--> Wrong ControlType Came. controlType=" + controlType);
                }
                return;
            }
            // The payload of an IDB callback data packet is itself a complete serialized packet
            // and is parsed again. The x-req-source-pn and x-req-remote-ip headers name the pool
            // and the remote IP it belongs to.
            if (packet.getPacketType() == 10) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "idb-cb-data", "msg_received");
                String poolName = packet.getHeader("x-req-source-pn");
                String remoteIp = packet.getHeader("x-req-remote-ip");
                WCPPacket cbPacket = WCPPacketizer.getDataFromPacket(packet.getPayLoadData());
                // An embedded packet that cannot be parsed is recorded as an error, but the outer
                // packet is still acked.
                if (cbPacket == null) {
                    LOGGER.info("Invalid IDB-CB Packet received. Embedded packet could not be parsed.");
                    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_IDB_CB_PACKET_TYPE_RECEIVED.getErrorCode(), 1);
                    conn.sendAck(packet.getPacketId(), 10);
                    return;
                }
                // Two embedded types are accepted. Type 8 is resolved by reqid through
                // WCPDispatcher for the named pool, and type 13 has its payload decoded as UTF-8
                // and passed on as notify data. Other types are recorded as errors, and every
                // outcome is acked below.
                switch (cbPacket.getPacketType()) {
                    case 8:
                        String id = (String) cbPacket.getHeaderAsTable().get("reqid");
                        WCPDispatcher.receiveResponse(poolName, id, cbPacket);
                        WCPUtil.printDebugLogs("[IDB-CB Response Received][" + poolName + "][" + remoteIp + "][" + conn.getSID() + "][" + id + "]");
                        break;
                    case 13:
                        WCPDispatcher.processNotifyPackets(poolName, remoteIp, new String(cbPacket.getPayLoadData(), "UTF-8"));
                        break;
                    default:
                        LOGGER.info("Invalid IDB-CB Packet received. packetType=" + WCPConstants.PacketType.getPacketTypeString(cbPacket.getPacketType()));
                        StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_IDB_CB_PACKET_TYPE_RECEIVED.getErrorCode(), 1);
                }
                conn.sendAck(packet.getPacketId(), 10);
                return;
            }
            // Unlike notify packets that carry a source IP header, these go only to the pool's IDB
            // notify handler.
            if (packet.getPacketType() == 13) {
                connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "idb-cb-notify", "msg_received");
                connPool.processWCPIDBNotifyData(conn.getRemoteIP(), packet);
                WCPUtil.printDebugLogs("[IDBCBNotify Received][" + connPool.getPoolName() + "][" + conn.getRemoteIP() + "][" + conn.getSID() + "][" + packet.getPacketId() + "]");
                conn.sendAck(packet.getPacketId(), 13);
                return;
            }
            // Any packet type not matched above ends here: it is recorded as an error, logged with
            // connection details and left unacked.
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(), 1);
            connPool.getStats().addErrorStats("INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT", "[packetType : " + packet.getPacketType() + "]");
            LOGGER.info("WCPERR--> Invalid packetType received. packetType=" + ((WCPPacketTypes.isValidPacketType(packet.getPacketType())) ? WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()) : packet.getPacketType()) + " poolName=[" + connPool.getPoolName() + "][" + conn.getRemoteIP() + "][" + conn.getSID() + "][rst=" + conn.getRemoteServerType() + "]");
        }
        catch (Exception e) {
            // Exceptions from parsing or dispatch are logged here and swallowed rather than
            // rethrown, and any ack not yet sent is skipped.
            LOGGER.log(Level.SEVERE, "[Exception - onMessage][" + connPool.getPoolName() + "][" + conn.getRemoteIP() + "][" + conn.getSID() + "]", e);
        }
    }

    /** 
     *
     * @precondition none
     * @param data
     * @postcondition adds data to read queue
     */
    public void addDataTOReadQ(byte[] data) {
        // Appends raw bytes to the per-connection read queue for a consumer using
        // pollDataFromReadQueue.
        readQueue.add(data);
    }

    /**
     * The cast assumes only byte arrays were queued, which holds while addDataTOReadQ is the only
     * producer.
     */
    public byte[] pollDataFromReadQueue() {
        return (byte[]) readQueue.poll();
    }

    public void setConnection(WCPConnection conn) {
        this.conn = conn;
    }

    /**
     * @precondition none
     * @postcondition unregisters the buffered queue
     */
    public void unRegisterBQ() {
        BQInventory.unRegister(readQueue);
    }
}
