package com.zoho.wms.wcp.common.connection;

import com.zoho.wms.wcp.common.WCPConfManager;
import com.zoho.wms.wcp.common.WCPConnPool;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client side of a WCP link over a WebSocket. A writer thread takes packets from the position's
 * WCPNetDataWriter and writes them; received packets go to the WCPNetDataReader. The connection
 * reconnects after a close until the retry window ends, then leaves the pool.
 */
public class WCPBIOClientConn extends WCPConnection
{
	private Logger logger = Logger.getLogger(WCPBIOClientConn.class.getName());

	protected WCPNetDataWriter netDataWriter;

	protected WCPNetDataReader netDataReader;

	protected int connNum;

	/**
	 * Set only by close(). The writer thread then stops, and onClose() removes the connection
	 * from the pool instead of reconnecting.
	 */
	protected volatile boolean manualClose = false;

	/**
	 * -1 means no retry window is open. The first onClose() after a successful connect starts the
	 * window.
	 */
	private long retryTime;
	
	private long recentPacketSentTime;
	
	private WCPPacket failedPacket=null;
	
	private int retryFailedPacketCount=0;
	
	public WCPBIOClientConn(String serverType, String remoteServerType, String poolName, String clusterName, String remoteIp, String sid, WCPConnPool connPool, WCPNetDataWriter netDataWriter, int connNum, WCPNetDataReader netDataReader) throws Exception
	{
		super(clusterName,remoteIp, 0, sid, connPool);
		this.serverType = serverType;
		this.remoteServerType = remoteServerType;
		this.poolName = poolName;
		this.netDataWriter = netDataWriter;
		this.netDataReader = netDataReader;
		this.connNum = connNum;
		this.retryTime = -1;
		recentPacketSentTime = System.currentTimeMillis();
		if (netDataReader != null)
		{
			netDataReader.setConnection(this);
		}

		connect();
		startWriter();
	}

	/**
	 * The URL has the form ws(s)://<ip>:<port><uri>?source=..&sid=..&poolname=..&servertype=..,
	 * with "&context=.." when the pool has a context and the pool's own parameters after them.
	 */
	public void connect() throws Exception 
	{
		this.connectionTime = System.currentTimeMillis();

		String protocol = connPool.isSSLEnabled() ? "wss://" : "ws://";
		StringBuilder url = new StringBuilder(protocol).append(remoteIp).append(':').append(connPool.getPort()).append(connPool.getURI());
		url.append("?source=").append(encode(connPool.getSource()));
		url.append("&sid=").append(encode(sid.trim()));
		url.append("&poolname=").append(encode(poolName));
		url.append("&servertype=").append(encode(serverType));
		if(connPool.getContext()!=null)
		{
			url.append("&context=").append(encode(connPool.getContext()));
		}
		String params = connPool.getParamString();
		if (params != null && !params.isEmpty())
		{
			url.append('&').append(params);
		}
		Hashtable<String, String> headers = new Hashtable<String, String>();
		if (connPool.getURLHeaders() != null)
		{
			headers.putAll(connPool.getURLHeaders());
		}
		String token = connPool.getAccessToken();
		if (token != null)
		{
			headers.put("x-wcp-access-token", token);
		}

		// Cleared so that setCloseReason() can record the reason for this attempt's close, because
		// it keeps only the first reason set.
		reason=null;
		socket = WCPWebSocketV13.connect(url.toString(), headers, 10000);
		onConnect();
		startReader("WCP/" + poolName + "-" + remoteIp + "-reader-" + connNum);
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	@Override
	public void onConnect()
	{
		// Reset so that a later close starts a new retry window.
		retryTime = -1;
		recentPacketSentTime = System.currentTimeMillis();
		addConnStats("conn_onconnect","client-onconnect");
		logger.info("[WCP][New Client Connection Established]["+poolName+"]["+remoteIp+"]["+sid+"]");
	}

	@Override
	public void onMessage(byte[] data) {
		super.onMessage(data);
		if (netDataReader != null)
		{
			netDataReader.onMessage(data);
		}
	}

	private void startWriter()
	{
		Thread writer = new Thread(() -> {
			while (!manualClose)
			{
				if (!isAlive() || isPaused())
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						return;
					}
					continue;
				}
				poll(1000);
			}
		}, "WCP/" + poolName + "-" + remoteIp + "-writer-" + connNum);
		writer.setDaemon(true);
		writer.start();
	}

	/**
	 * Takes the next packet (a failed one first) and writes it. A request's reqid header is made
	 * unique across connections: cluster "c", ip "h", sid "s" and reqid "9" give "c@h@s@9", which
	 * is how its response finds its way back.
	 */
	public void poll(long time)
	{
		WCPPacket packet = null;
		try
		{
			if (failedPacket != null)
			{
				packet = failedPacket;
				failedPacket = null;
				logger.info("[WCPBIOClientConn - Retrying FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]");
			}
			else
			{
				Object obj = netDataWriter.poll(time);
				if (obj instanceof WCPPacketV2)
				{
					packet = ((WCPPacketV2) obj).toWCPPacket();
				}
				else if (obj instanceof WCPPacket)
				{
					packet = (WCPPacket) obj;
				}
				if (packet != null && (packet.getPacketType() == WCPPacketTypes.REQUEST || packet.getPacketType() == WCPPacketTypes.IDB))
				{
					String reqid = packet.getHeader("reqid");
					if (reqid != null && reqid.indexOf('@') < 0)
					{
						packet.addHeader("reqid", this.clusterName+"@"+remoteIp+"@"+sid+"@"+reqid);
					}
				}
			}
			if (packet == null)
			{
				// Only data refreshes recentPacketSentTime; an idle connection is closed.
				if (System.currentTimeMillis()-recentPacketSentTime > WCPConfManager.getWCPMaxConnIdelTime()) {
					setCloseReason("ConnIdel");
					logger.info("[WCPBIOClientConn - connIdel Close]["+poolName+"]["+remoteIp+"]["+sid+"]");
					this.close();
				}
				return;
			}
			recentPacketSentTime = System.currentTimeMillis();
			if (!writeData(packet))
			{
				storeFailedPacket(packet, null);
				return;
			}
			retryFailedPacketCount = 0;
			connPool.getStats().addWCPClientData(poolName, remoteIp, com.zoho.wms.wcp.common.wcputil.WCPConstants.PacketType.getPacketTypeString(packet.getPacketType()), "msg_sent", packet.getPayloadDataLength());
			WCPUtil.printDebugLogs("[Sent Packets]["+poolName+"]["+remoteIp+"]["+sid+"]["+packet.getPacketId()+"]["+packet.getPacketType()+"]");
		} catch (Exception ex)
		{
			if (packet != null)
			{
				storeFailedPacket(packet, ex);
			}
			logger.log(Level.INFO, "[Exception - WCPBIOCLientConn.Poll]["+poolName+"]["+remoteIp+"]["+sid+"]["+ex.getMessage()+"]");
		}
	}

	@Override
	public void onClose()
	{
		try 
		{
			// The window is measured from the first close since the last successful connect, not
			// from each attempt.
			if(retryTime == -1)
				retryTime = System.currentTimeMillis();
			addConnStats("conn_onclose",reason);
			// Retrying the connection until WCPMaxRetryTime has elapsed
			while (!manualClose && System.currentTimeMillis() - retryTime < WCPConfManager.getWCPMaxRetryTime()) {
				try {
					Thread.sleep(2000);
					if (manualClose) {
						break;
					}
					logger.info("[WCPBIOClientConn - Reconnecting]["+poolName+"]["+remoteIp+"]["+sid+"]");
					connect(); // Reconnecting
					return;
				}catch (Exception e){
					WCPUtil.printDebugLogs("[Exception][WCPBIOClientConn - Reconnecting]["+poolName+"]["+remoteIp+"]["+sid+"]["+e.getMessage()+"]",e);
				}
			}
			// Removing the connection from the WCP connections
			manualClose = true;
			connPool.removeConnFromPool(remoteIp,sid);
		}catch (Exception ex){
			logger.log(Level.INFO, "[Exception][WCPBIOClientConn - onClose]["+poolName+"]["+remoteIp+"]["+sid+"]", ex);
		}
	}

	@Override
	public void close() throws Exception
	{
		this.manualClose =true;
		super.close();
	}

	public String getPoolName()
	{
		return this.poolName;
	}
	
	/**
	 * Keeps the packet to write again on the next poll. After three stored failures without a
	 * clean write in between, the packet is dropped.
	 */
	public void storeFailedPacket(WCPPacket packet, Exception ex)
	{
		if(retryFailedPacketCount >= 3)
		{
			logger.info("[WCPBIOClientConn][Dropping FailedPacket]["+poolName+"]["+remoteIp+"]["+sid+"]["+(ex == null ? null : ex.getMessage())+"]");
			connPool.getStats().addErrorStats("DROPPED_PACKET", "[poolName : " + poolName + "][remoteIP : " + remoteIp + "]");
			failedPacket = null;
			retryFailedPacketCount=0;
			return;
		}
		failedPacket = packet;
		retryFailedPacketCount++;
	}
}
