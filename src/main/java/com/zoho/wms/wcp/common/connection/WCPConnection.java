package com.zoho.wms.wcp.common.connection;

import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for WCP connections, holding the connection state and the socket callbacks. A
 * connection runs on a WCPWebSocketV13 stream: writeData sends a packet, a reader thread hands
 * each message to onMessage, and onClose follows the end of the stream.
 */

public class WCPConnection
{
	private static Logger logger = Logger.getLogger(WCPConnection.class.getName());

	// CLuster of the connection
	protected String clusterName;
	
	// Ip of the remote Server
	protected String remoteIp;

	/**
	 * Id for the next outgoing packet. Subclasses increment it as they send.
	 */
	protected long msgId;
	
	protected WCPConnPool connPool;
	
	protected String sid;
	
	protected long connectionTime;
	
	/**
	 * Send time in ms, keyed by packet id, both stored as strings. Entries are added on send and
	 * removed on ack. Hashtable synchronizes each call.
	 */
	protected Hashtable<String,String> rttMap;

	protected String reason=null;

	protected String poolName = null;

	protected String serverType = null;

	protected String remoteServerType = null;

	/**
	 * Set on an inbound API stream: the client's product and API name.
	 */
	protected String prd = null;

	protected String apiName = null;

	protected WCPConstants.ClientType clientType = null;

	protected WCPWebSocketV13 socket = null;

	protected final AtomicLong sentCount = new AtomicLong();

	protected final AtomicLong ackCount = new AtomicLong();

	/**
	 * Set while the far end has paused this stream (control PAUSE until RESUME): the connection
	 * writes only acks meanwhile.
	 */
	protected volatile boolean paused = false;

	protected final AtomicLong receivedCount = new AtomicLong();

	protected long totalReceiveTime = 0;

	private final ReentrantLock dummyPacketLock = new ReentrantLock();

	private final Condition dummyReceived = dummyPacketLock.newCondition();

	public WCPConnection(String clusterName,String ip, long msgId, String sid, WCPConnPool connPool) {
		this.clusterName = clusterName;
		this.remoteIp = ip;
		this.msgId = msgId;
		this.connPool = connPool;
		this.sid = sid;
		this.connectionTime = System.currentTimeMillis();
		rttMap = new Hashtable<>();
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getRemoteIP()
	{
		return remoteIp;
	}

	public String getSID()
	{
		return sid;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public String getRemoteServerType()
	{
		return remoteServerType;
	}

	public String getPrd()
	{
		return prd;
	}

	public String getApiName()
	{
		return apiName;
	}

	public WCPConstants.ClientType getClientType()
	{
		return clientType;
	}

	public boolean isWDSConnection()
	{
		return connPool != null && connPool.isWDSEnabled();
	}

	/**
	 * Average time, in ms, between a packet going on the wire at the far end and its arrival here.
	 */
	public long getAvgMsgRecieveTime()
	{
		long count = receivedCount.get();
		return count == 0 ? 0 : totalReceiveTime / count;
	}

	public void setWCPConnPool(WCPConnPool connPool)
	{
		this.connPool = connPool;
	}

	public boolean isAlive()
	{
		return socket != null && socket.isOpen();
	}

	public void onConnect()
    {
	}

	/**
	 * Wakes the connection's writer when it waits on an empty queue; a connection with its own
	 * writer thread overrides it.
	 */
	public void interruptWriteThread()
	{
	}

	/**
	 * Gives the packet the next id when it has none, and writes it. Returns false when the stream is
	 * not open, or is paused and the packet is not an ack.
	 */
	public boolean writeData(WCPPacket packet) throws Exception
	{
		if (!isAlive() || (paused && packet.getPacketType() != WCPPacketTypes.ACK))
		{
			return false;
		}
		synchronized (this)
		{
			if (packet.getPacketId() == -1 && packet.getPacketType() != WCPPacketTypes.ACK)
			{
				packet.setPacketId(msgId++);
			}
			socket.send(packet.getCompletePacketData());
		}
		if (packet.getPacketType() != WCPPacketTypes.ACK)
		{
			sentCount.incrementAndGet();
		}
		return true;
	}

	public boolean writeData(WCPPacketV2 packet) throws Exception
	{
		return writeData(packet.toWCPPacket());
	}

	/**
	 * Acknowledges a received packet: an ACK with its id, the acked type as payload type.
	 */
	public void sendAck(long packetId, int packetType) throws Exception
	{
		writeData(WCPPacketizer.getPacketFromData(packetId, WCPPacketTypes.ACK, packetType));
	}

	public void incrementAckCount()
	{
		ackCount.incrementAndGet();
	}

	/**
	 * Share of sent packets not acknowledged yet, in percent.
	 */
	public long getAckLossPercentage()
	{
		long sent = sentCount.get();
		return sent == 0 ? 0 : Math.max(0, (sent - ackCount.get()) * 100 / sent);
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Handles a control packet from the far end: PAUSE stops writing on this stream until RESUME;
	 * CLOSE and REFRESH end it (a client connection then connects again).
	 */
	public void processControlPacket(int controlType)
	{
		if (controlType == WCPConstants.CONTROL.PAUSE.getCode() || controlType == WCPConstants.CONTROL.RESUME.getCode())
		{
			paused = controlType == WCPConstants.CONTROL.PAUSE.getCode();
			logger.info("[WCP][stream " + (paused ? "paused" : "resumed") + "][" + poolName + "][" + remoteIp + "][" + sid + "]");
		}
		else if (controlType == WCPConstants.CONTROL.CLOSE.getCode() || controlType == WCPConstants.CONTROL.REFRESH.getCode())
		{
			setCloseReason(WCPConstants.CONTROL.getName(controlType));
			if (socket != null)
			{
				socket.close();
			}
		}
	}

	public ReentrantLock getDummyPacketLock()
	{
		return dummyPacketLock;
	}

	public Condition getDummyReceivedConditon()
	{
		return dummyReceived;
	}

	/**
	 * Sends a DUMMY packet and waits for its ack; returns the round trip in ms, or -1 on time-out.
	 */
	public long writeDummyPacket(long timeOut) throws Exception
	{
		long start = System.currentTimeMillis();
		dummyPacketLock.lock();
		try
		{
			writeData(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.DUMMY, WCPPacketTypes.DUMMY));
			if (!dummyReceived.await(timeOut, java.util.concurrent.TimeUnit.MILLISECONDS))
			{
				return -1;
			}
		}
		finally
		{
			dummyPacketLock.unlock();
		}
		return System.currentTimeMillis() - start;
	}

	/**
	 * Closes the stream; a client connection then opens a new one.
	 */
	public void refresh() throws Exception
	{
		setCloseReason("refresh");
		if (socket != null)
		{
			socket.close();
		}
	}

	public LinkedHashMap<String, Object> getWSStats(boolean humanReadable, String param)
	{
		LinkedHashMap<String, Object> stats = new LinkedHashMap<String, Object>();
		stats.put("remoteip", remoteIp);
		stats.put("alive", isAlive());
		stats.put("sent", sentCount.get());
		stats.put("acked", ackCount.get());
		stats.put("received", receivedCount.get());
		long life = System.currentTimeMillis() - connectionTime;
		stats.put("life", humanReadable ? (life / 1000) + "s" : life);
		return stats;
	}

	/**
	 * Reads messages until the stream ends, then calls onClose. The thread carries this connection
	 * in WCPThreadLocal while it handles each message.
	 */
	protected void startReader(String threadName)
	{
		final WCPWebSocketV13 stream = socket;
		Thread reader = new Thread(() -> {
			WCPThreadLocal.setConnection(this);
			try
			{
				byte[] data;
				while ((data = stream.read()) != null)
				{
					try
					{
						onMessage(data);
					}
					catch (Exception e)
					{
						logger.log(Level.INFO, "[WCP][Exception in onMessage][" + poolName + "][" + remoteIp + "][" + sid + "]", e);
					}
				}
			}
			catch (IOException e)
			{
				setCloseReason(e.getMessage());
			}
			finally
			{
				stream.close();
				WCPThreadLocal.clearConnection();
			}
			onClose();
		}, threadName);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Counts the message and its time on the wire; subclasses handle the packet.
	 */
	public void onMessage(byte[] data)
	{
		receivedCount.incrementAndGet();
	}

	protected void countReceive(WCPPacket packet)
	{
		if (packet != null && packet.getNetInTime() > 0)
		{
			totalReceiveTime += Math.max(0, System.currentTimeMillis() - packet.getNetInTime());
		}
	}

	public void onClose()
    {
		
    }

	public void close() throws Exception
	{
		if (socket != null)
		{
			socket.close();
		}
	}

	public long getMsgID() {
		return msgId;
	}
	
	
	/**
	 * A close less than 10000 ms after connectionTime counts as "failure", and a later one as
	 * "lifetime". For example, a close at 4000 ms is a failure. Other statuses record nothing.
	 */
	protected void addConnStats(String status,String reason)
	{
		if (connPool == null)
		{
			return;
		}
		long connLife =System.currentTimeMillis()-connectionTime;
		switch(status)
		{
			case "conn_onconnect":
			{
				connPool.getStats().addWCPConnection(poolName,remoteIp, status, "success",null,connLife);
				break;
			}
			case "conn_onclose":
			{
				if(connLife<10000)
				{
					connPool.getStats().addWCPConnection(poolName,remoteIp, status, "failure",reason,connLife);
				}else{
					connPool.getStats().addWCPConnection(poolName,remoteIp, status, "lifetime",reason,connLife);
				}
				break;
			}
		}
	}

	/**
	 * Keeps the first reason. Later calls are ignored until reason is cleared again.
	 */
	public void setCloseReason(String closeReason)
	{
		if(reason==null)
		{
			reason = closeReason;
		}
	}
}
