/*
 * Decodes inbound WCP packets for one connection and routes each one by packet type to the owning
 * connection pool, to WCPDispatcher or to the connection itself. There are two entry points. One
 * takes a raw byte array and parses it with WCPPacketizer. The other takes a pooled WByteBuffer
 * parsed as WCPPacketV2; it handles fewer packet types and must release the packet and buffer when
 * done. Acks update counters and round-trip stats and can wake a thread waiting for a dummy
 * packet, while data packets are counted, handed on, then acked with their id and type. The reader
 * also owns a separate BufferedQueue that callers fill and drain directly.
 */
package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BQInventory;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPServerNetDataReader implements WCPNetDataReader{

    private static final Logger LOGGER = Logger.getLogger(WCPServerNetDataReader.class.getName());	

    /**
     * Set only through setConnection and null until then; every parsed packet, and both catch
     * blocks, dereference it, so it must be set before the first message arrives.
     */
    WCPConnection conn = null;
    /**
     * Assigned once in the constructor; supplies the stats sink, pool name, context and the
     * handlers each packet type is passed to.
     */
    WCPServerConnPool connPool = null;
    /**
     * Never touched by either onMessage; only addDataTOReadQ, pollDataFromReadQueue and
     * unRegisterBQ use it.
     */
    private BufferedQueue readQueue;

    public WCPServerNetDataReader(WCPServerConnPool connPool, BufferedQueue bq,String sid) {
        this.connPool = connPool;
	// Mirrors bq's capacity, path and file name, adding a -readqueue suffix plus the trimmed sid,
	// so readers sharing bq get distinct files; e.g. file name q with sid " 7 " gives
	// q-readqueue-7. A null sid fails here on trim.
	readQueue = new BufferedQueue(bq.getFilePath()+"-readqueue", bq.getFileName()+"-readqueue-"+sid.trim(), bq.qSize(),false,"WCP","Readqueue-"+connPool.getPoolName());
    }
    
	/**
	 * Parses once, then runs a chain of packet-type checks that each end in return, so at most one
	 * branch runs. Null input or a packet that does not parse is dropped with no ack and no stats.
	 */
	public void onMessage(byte[] data) {
		
		try {
			if (data == null) {
				return;
			}

			WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
			
			if(packet == null) return;
			
			// Type 2 is an acknowledgement from the peer; its payload type names the kind of
			// packet being acknowledged, and nothing is acked back for it.
			if (packet.getPacketType() == 2) {
				int payLoadType = packet.getPayLoadType();

				// Counted before the payload-type switch, so acks with an invalid payload type
				// still raise the count.
				conn.incrementAckCount();
				
				// Status 201 on a cluster-version-dependent pool makes DistributionManager refresh
				// that cluster's version; the ack is then processed as usual.
				if(connPool.isCVDependent() && packet.getStatusCode() == 201){
					LOGGER.log(Level.INFO, "WCP-> Cluster Version Mismatch so refreshing CD details for cluster={0}",connPool.getClusterName());
					DistributionManager.refreshClusterVersion(connPool.getClusterName());
				}

				switch (payLoadType) {
				case 1:
				case 6:
				case 7:
				case 9:
				case 10:
				case 13:
			    
					connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType),
							"ack_received", data.length);
					
					// RTT is recorded only when the ack carries a timestamp, with -1 meaning none;
					// it is the current clock minus that stamp, e.g. a stamp of 940 read at 1000
					// records 60.
					if(packet.getNetInTime()!=-1)
						connPool.getStats().addWCPClientRTT(connPool.getPoolName(), conn.getRemoteIP(), 
								WCPConstants.PacketType.getPacketTypeString(payLoadType), System.currentTimeMillis()-packet.getNetInTime());
					return;

				case 16:
				    LOGGER.log(Level.INFO, "WCP DEBUG-->DUMMY PACKET ACK RECEIVED sid={0} poolName={1} context={2} remoteServerType={3} remoteClusterName={4} remoteIP={5} time={6}",
					    new Object[]{conn.getSID(), connPool.getPoolName(), connPool.getContext(), connPool.getRemoteServerType(), connPool.getClusterName(), conn.getRemoteIP(), System.currentTimeMillis()});
					connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType),
                            "ack_received", data.length);
					// Condition.signal needs the lock held; it wakes one thread waiting on the
					// dummy-received condition, and the unlock in finally runs even when
					// signalling throws.
					try{
					    conn.getDummyPacketLock().lock();
					    conn.getDummyReceivedConditon().signal();
					}catch(Exception e){
					    LOGGER.log(Level.INFO, "Exception while receiving DummyPacket", e);
					}finally{
					    conn.getDummyPacketLock().unlock();
					}
					return;

				// Any other payload type counts as an invalid ack; the log prints its name only
				// when WCPPacketTypes recognises it, otherwise the raw number.
				default:
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(),
							1L);
					connPool.getStats().addErrorStats(
							"INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT",
							"[packetType : " + packet.getPacketType() + "][payloadType : " + payLoadType + "]");
					LOGGER.info("WCPERR--> Invalid ack_packetType received. ack_packetType=" +
							(WCPPacketTypes.isValidPacketType(payLoadType) ? WCPConstants.PacketType.getPacketTypeString(payLoadType) : payLoadType));

					return;
				}
			}
			
			// With an x-req-source-ip header a notify goes down both IDB paths, as the parsed
			// packet and as its complete bytes tagged with this pool's name; without the header it
			// goes to the plain notify handler.
			if(packet.getPacketType() == 4){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "notify", "msg_received", data.length);

				if(packet.getHeader("x-req-source-ip") != null){
					LOGGER.info("HELLO THERE-> NOTIFY IDB REDIRECTION");
					connPool.processWCPIDBNotifyData(conn.getRemoteIP(), packet);
					connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), connPool.getPoolName(), packet.getCompletePacketData());
				}
				else{
					connPool.processWCPNotifyData(conn.getRemoteIP(), packet);
				}
				
				WCPUtil.printDebugLogs("[Notify Received]["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"]["+packet.getPacketId()+"]");

				// Acks are sent only after the handler returns, so a handler exception skips the
				// ack and ends in the catch block.
				conn.sendAck(packet.getPacketId(), 4);

				return;
			}
			
			if(packet.getPacketType() == 3){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "meta", "msg_received", data.length);
				connPool.processWCPMetaData(conn.getRemoteIP(), packet);
				conn.sendAck(packet.getPacketId(), 3);				
				return;
			}
			
			if(packet.getPacketType() == 8){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "response", "msg_received", data.length);
				
				// Unlike the notify branch, the third argument here is the header's source IP
				// rather than the pool name, and only the complete bytes are forwarded.
				if(packet.getHeader("x-req-source-ip") != null){
					connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), packet.getHeader("x-req-source-ip"), 
							packet.getCompletePacketData());
				}
				else{
					// The response is matched to its request by the reqid header; if the header is
					// absent, null is passed to receiveResponse.
					String id = packet.getHeaderAsTable().get("reqid");
					connPool.receiveResponse(id, packet);
				}
				
				conn.sendAck(packet.getPacketId(), 8);
				return;
			}
			
			if(packet.getPacketType() == 5){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "control", "msg_received", data.length);
				
				// For control packets the payload type carries the control type; -1 is rejected
				// with an error stat and, unlike the other branches, is not acked.
				int controlType = packet.getPayLoadType();
				if(controlType == -1){
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_CONTROL_TYPE_RECEIVED.getErrorCode(), 1L);
					LOGGER.info("HB--> Wrong ControlType Came. controlType="+controlType);
					return;
				}
				
				LOGGER.info("HB--> Control Packet Received. clusterName="+DC.getCluster()+" remoteServerType="+connPool.getRemoteServerType()+" poolName="+connPool.getPoolName()+
						" remoteIp="+conn.getRemoteIP()+"sid="+conn.getSID()+" controlType="+WCPConstants.CONTROL.getName(controlType));
				
				// The connection acts on the control type before the ack goes out.
				conn.processControlPacket(controlType);
				conn.sendAck(packet.getPacketId(), 5);
				return;
			}
			
			// The payload is itself a packet. Routing uses the pool name and remote IP taken from
			// headers rather than this connection's, through static WCPDispatcher calls.
			if(packet.getPacketType() == 10){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "idb-cb-data", "msg_received", data.length);
				
				String poolName = packet.getHeader("x-req-source-pn");
				String remoteIp = packet.getHeader("x-req-remote-ip");
				
				WCPPacket cbPacket = WCPPacketizer.getDataFromPacket(packet.getPayLoadData());
				// An embedded packet that does not parse is still acked, after the error is
				// recorded, as are the unknown types in the default case below.
				if(cbPacket == null){
					LOGGER.info("Invalid IDB-CB Packet received. Embedded packet could not be parsed.");
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_IDB_CB_PACKET_TYPE_RECEIVED.getErrorCode(), 1L);
					conn.sendAck(packet.getPacketId(), 10);
					return;
				}
				
				switch (cbPacket.getPacketType()) {
				
				case 8:
					String id = cbPacket.getHeaderAsTable().get("reqid");
					WCPDispatcher.receiveResponse(poolName, id, cbPacket);
					WCPUtil.printDebugLogs("[IDB-CB Response Received]["+poolName+"]["+remoteIp+"]["+conn.getSID()+"]["+id+"]");
					break;

				case 13:
					// Embedded notify payloads are decoded as UTF-8 text before dispatch.
					WCPDispatcher.processNotifyPackets(poolName, remoteIp,new String(cbPacket.getPayLoadData(), "UTF-8"));
					break;

				default:
					LOGGER.info("Invalid IDB-CB Packet received. packetType="+WCPConstants.PacketType.getPacketTypeString(cbPacket.getPacketType()));
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_IDB_CB_PACKET_TYPE_RECEIVED.getErrorCode(), 1L);
					break;
					
				}
				
				conn.sendAck(packet.getPacketId(), 10);
				return;
			}
			
			// Goes to the same IDB notify handler used by redirected notifies, without the
			// complete-bytes forward.
			if(packet.getPacketType() == 13){
				connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "idb-cb-notify", "msg_received", data.length);
				connPool.processWCPIDBNotifyData(conn.getRemoteIP(), packet);
				WCPUtil.printDebugLogs("[IDBCBNotify Received]["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"]["+packet.getPacketId()+"]");
				conn.sendAck(packet.getPacketId(), 13);
				return;
			}
			
			//Invalid Packet Received
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(), 1L);
			connPool.getStats().addErrorStats(
					"INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT",
					"[packetType : " + packet.getPacketType() + "]");
			LOGGER.info("WCPERR--> Invalid packetType received. packetType="+(WCPPacketTypes.isValidPacketType(packet.getPacketType()) ?  
			WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()) : packet.getPacketType())+
			" poolName=["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"][rst="+conn.getRemoteServerType()+"]");
			return;

		} catch (Exception e) {
			// Exceptions from parsing or any handler are logged here rather than rethrown.
			LOGGER.log(Level.SEVERE, "[Exception - onMessage]["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"]", e);
		}		
	}
        
        /**
         * Pooled-buffer counterpart of the byte-array handler. It has the same ack, notify, meta,
         * response and control branches, but does no cluster-version check on acks and has no
         * branches for types 10 and 13. The packet and buffer are released in finally, so anything
         * a handler keeps must be copied or retained first.
         */
        @Override
	public void onMessage(WByteBuffer data) {

	    WCPPacketV2 packet = null;
	    try {
		    if (data == null) {
			    return;
		    }
		    // Built inside try, so a constructor exception leaves packet null and is caught below.
		    packet = new WCPPacketV2(data);

		    if(packet == null) return;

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

				    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType),
						    "ack_received", data.readableBytes());

				    if(packet.getNetInTime()!=-1) {
					    connPool.getStats().addWCPClientRTT(connPool.getPoolName(), conn.getRemoteIP(), 
							    WCPConstants.PacketType.getPacketTypeString(payLoadType), System.currentTimeMillis()-packet.getNetInTime());
				    }	
				    return;

			    case 16:
				    LOGGER.log(Level.INFO, "WCP DEBUG-->DUMMY PACKET ACK RECEIVED sid={0} poolName={1} context={2} remoteServerType={3} remoteClusterName={4} remoteIP={5} time={6}",
							    new Object[]{conn.getSID(), connPool.getPoolName(), connPool.getContext(), connPool.getRemoteServerType(), connPool.getClusterName(), conn.getRemoteIP(), System.currentTimeMillis()});
				    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), WCPConstants.PacketType.getPacketTypeString(payLoadType),
						    "ack_received", data.readableBytes());
				    try{
					    conn.getDummyPacketLock().lock();
					    conn.getDummyReceivedConditon().signal();
				    }catch(Exception e){
					    LOGGER.log(Level.INFO, "Exception while receiving DummyPacket", e);
				    }finally{
					    conn.getDummyPacketLock().unlock();
				    }
				    return;

			    default:
				    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(),
						    1L);
				    connPool.getStats().addErrorStats(
						    "INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT",
						    "[packetType : " + packet.getPacketType() + "][payloadType : " + payLoadType + "]");
				    LOGGER.info("WCPERR--> Invalid ack_packetType received. ack_packetType=" +
						    (WCPPacketTypes.isValidPacketType(payLoadType) ? WCPConstants.PacketType.getPacketTypeString(payLoadType) : payLoadType));
				    return;
			    }
		    }

		    if(packet.getPacketType() == 4){
			    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "notify", "msg_received", data.readableBytes());

			    if(packet.getHeader("x-req-source-ip") != null){
				    LOGGER.info("HELLO THERE-> NOTIFY IDB REDIRECTION");
				    // handled as in the byte-array variant; both take copies of the packet
				    connPool.processWCPIDBNotifyData(conn.getRemoteIP(), packet.toWCPPacket());
				    connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), connPool.getPoolName(), packet.getCompletePacketData());
			    }
			    else{
				    // retain() gives the notify handler its own reference, because the finally
				    // block releases this method's reference to the packet.
				    connPool.processWCPNotifyData(conn.getRemoteIP(), packet.retain());
			    }

			    WCPUtil.printDebugLogs("[Notify Received]["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"]["+packet.getPacketId()+"]");

			    conn.sendAck(packet.getPacketId(), 4);

			    return;
		    }

		    if(packet.getPacketType() == 3){
			    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "meta", "msg_received", data.readableBytes());
			    // Retained for the same reason as notify data, since the meta handler receives the
			    // packet object itself.
			    connPool.processWCPMetaData(conn.getRemoteIP(), packet.retain());
			    conn.sendAck(packet.getPacketId(), 3);				
			    return;
		    }

		    if(packet.getPacketType() == 8){
			    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "response", "msg_received", data.readableBytes());

			    if(packet.getHeader("x-req-source-ip") != null){
				    // Forwards the packet's byte buffer itself rather than a byte-array copy.
				    connPool.processIDBNotifyPackets(connPool.getContext(), conn.getRemoteIP(), packet.getHeader("x-req-source-ip"), 
						    packet.getByteBuff());
			    }
			    else{
				    // This header table needs a cast to String, unlike WCPPacket's; the packet is
				    // retained before it goes to the response waiter.
				    String id = (String) packet.getHeaderAsTable().get("reqid");
				    connPool.receiveResponse(id, packet.retain());
			    }

			    conn.sendAck(packet.getPacketId(), 8);
			    return;
		    }

		    if(packet.getPacketType() == 5){
			    connPool.getStats().addWCPClientData(connPool.getPoolName(), conn.getRemoteIP(), "control", "msg_received", data.readableBytes());

			    int controlType = packet.getPayLoadType();
			    if(controlType == -1){
				    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_CONTROL_TYPE_RECEIVED.getErrorCode(), 1L);
				    LOGGER.info("HB--> Wrong ControlType Came. controlType="+controlType);
				    return;
			    }

			    LOGGER.info("HB--> Control Packet Received. clusterName="+DC.getCluster()+" remoteServerType="+connPool.getRemoteServerType()+" poolName="+connPool.getPoolName()+
					    " remoteIp="+conn.getRemoteIP()+"sid="+conn.getSID()+" controlType="+WCPConstants.CONTROL.getName(controlType));

			    conn.processControlPacket(controlType);
			    conn.sendAck(packet.getPacketId(), 5);
			    return;
		    }

		    //Invalid Packet Received
		    StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT.getErrorCode(), 1L);
		    // Types 10 and 13, which the byte-array overload handles, also end up here and are
		    // counted as invalid without an ack.
		    connPool.getStats().addErrorStats(
				    "INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT",
				    "[packetType : " + packet.getPacketType() + "]");
		    LOGGER.info("WCPERR--> Invalid packetType received. packetType="+(WCPPacketTypes.isValidPacketType(packet.getPacketType()) ?  
				    WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()) : packet.getPacketType())+
				    " poolName=["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"][rst="+conn.getRemoteServerType()+"]");

	    } catch (Exception e) {
		    LOGGER.log(Level.SEVERE, "[Exception - onMessage]["+connPool.getPoolName()+"]["+conn.getRemoteIP()+"]["+conn.getSID()+"]", e);
	    } finally {
		    // packet stays null if the constructor throws, and only a constructed packet is
		    // released. The buffer is handed back to the pool once the reads above are done.
		    if(packet != null) { 
			    packet.release();
		    }
		    if(data != null) {
			    data.returnToPool();
		    }
	    }	
    }
    
    /**
     * Accepts any object; within this class only pollDataFromReadQueue takes items back out.
     */
    public void addDataTOReadQ(Object data){
	    readQueue.add(data);    
    }
    
    /**
     * Returns whatever BufferedQueue.poll yields, including its result for an empty queue.
     */
    public Object pollDataFromReadQueue(){
	return readQueue.poll();
    }

    /**
     * Must be called before the first onMessage; a later call simply overwrites the field.
     */
    public void setConnection(WCPConnection conn) {
        this.conn = conn;
    }

    /**
     * Removes the read queue from BQInventory; the field still points at the queue, so add and
     * poll keep reaching it afterwards.
     */
    public void unRegisterBQ(){
    	BQInventory.unRegister(readQueue);
    }
}
