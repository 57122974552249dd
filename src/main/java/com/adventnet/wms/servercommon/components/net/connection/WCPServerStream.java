package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.net.WCPARModule;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server side of one inbound WCP stream, from another server's pool ("srv"), an API client
 * ("api") or the inter-DC gateway ("idb"). It is registered with WCPSessionManager while open, hands
 * each received packet to it by type (data, forward, request, callback response, another DC's
 * packet) and acknowledges it, and writes the packets the session manager sends back on it.
 */
public class WCPServerStream extends WCPConnection
{
	private static final Logger LOGGER = Logger.getLogger(WCPServerStream.class.getName());

	private final String uri;
	private final String source;
	private final String reqSource;
	private final String context;

	/**
	 * params are the upgrade request's query parameters: source, sid, poolname, context,
	 * servertype (a server pool) or prd and apiname (an API client), and reqsource.
	 */
	public WCPServerStream(WCPWebSocketV13 socket, String uri, Hashtable<String, String> params, String remoteIp)
	{
		super(null, remoteIp, 0, params.get("sid"), null);
		this.socket = socket;
		this.uri = uri;
		this.source = params.get("source");
		this.poolName = params.get("poolname");
		this.context = params.get("context");
		this.clientType = WCPConstants.ClientType.getClientType(uri);
		if (clientType == WCPConstants.ClientType.API)
		{
			this.prd = params.get("prd");
			this.apiName = params.get("apiname");
			this.remoteServerType = prd;
		}
		else
		{
			this.remoteServerType = params.get("servertype");
		}
		this.clusterName = source;
		String reqsource = params.get("reqsource");
		// an API client's is the key WCPSessionManager writes its callbacks to: api|api-prd-setup|ip|pool
		this.reqSource = clientType == WCPConstants.ClientType.API ? uri + "|" + source + "|" + remoteIp + "|" + poolName
				: WCPUtil.isNull(reqsource) ? source + "-" + remoteIp : reqsource;
	}

	/**
	 * Registers the stream and starts reading it.
	 */
	public void open() throws Exception
	{
		WCPSessionManager.registerStream(reqSource, uri, source, remoteIp, poolName, context, sid, this);
		startReader("WCP/" + uri + "-" + source + "-" + remoteIp + "-" + sid);
	}

	/**
	 * The source a context's listener is told of data: a server's address (RocksDBListener answers
	 * to it), an API client's apiname-prd-setup (the callbacks go back through its pool).
	 */
	private String dataSource()
	{
		return clientType == WCPConstants.ClientType.API ? source : remoteIp;
	}

	@Override
	public void onMessage(byte[] data)
	{
		super.onMessage(data);
		WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
		if (packet == null)
		{
			return;
		}
		countReceive(packet);
		try
		{
			Hashtable<String, String> headers = packet.getHeaderAsTable();
			switch (packet.getPacketType())
			{
				case WCPPacketTypes.ACK:
					incrementAckCount();
					if (packet.getPayLoadType() == WCPPacketTypes.CONTROL)
					{
						WCPARModule.removeControlAck(sid);
					}
					return;
				case WCPPacketTypes.DATA:
					sendAck(packet.getPacketId(), WCPPacketTypes.DATA);
					WCPSessionManager.processDataPackets(context, dataSource(), packet.getPayLoadType(), packet.getPayLoadData(), headers);
					return;
				case WCPPacketTypes.FORWARD:
					sendAck(packet.getPacketId(), WCPPacketTypes.FORWARD);
					WCPSessionManager.handleForward(context, dataSource(), packet.getPayLoadType(), headers, packet.getPayLoadData());
					return;
				case WCPPacketTypes.REQUEST:
					sendAck(packet.getPacketId(), WCPPacketTypes.REQUEST);
					WCPSessionManager.handleWCPRequest(uri, reqSource, remoteServerType, remoteIp, headers, sid, packet.getPayLoadData());
					return;
				case WCPPacketTypes.IDB:
					sendAck(packet.getPacketId(), WCPPacketTypes.IDB);
					handleIDB(headers, WCPPacketizer.getDataFromPacket(packet.getPayLoadData()));
					return;
				case WCPPacketTypes.CB_RESPONSE:
					sendAck(packet.getPacketId(), WCPPacketTypes.CB_RESPONSE);
					WCPSessionManager.receiveCBResponse(headers.get("reqid"), packet);
					return;
				case WCPPacketTypes.DUMMY:
					sendAck(packet.getPacketId(), WCPPacketTypes.DUMMY);
					return;
				default:
					LOGGER.log(Level.INFO, "WCPERR--> Invalid packet on stream. type={0} source={1} ip={2} sid={3}", new Object[]{packet.getPacketType(), source, remoteIp, sid});
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "WCPERR--> Error handling packet. source=" + source + " ip=" + remoteIp + " sid=" + sid, e);
		}
	}

	/**
	 * A packet from another data centre's node, handed on by the inter-DC gateway (/idb): data goes
	 * to the context and comes from the cluster that the gateway headers name; a request is served
	 * and its response goes back on this stream.
	 */
	private void handleIDB(Hashtable<String, String> idbHeaders, WCPPacket packet) throws Exception
	{
		String sourceCluster = idbHeaders.get("x-req-source-cluster");
		if (packet.getPacketType() == WCPPacketTypes.DATA)
		{
			WCPSessionManager.processDataPackets(idbHeaders.get("x-req-dest-context"), sourceCluster, packet.getPayLoadType(), packet.getPayLoadData(), packet.getHeaderAsTable());
		}
		else if (packet.getPacketType() == WCPPacketTypes.REQUEST)
		{
			WCPSessionManager.handleWCPRequest(uri, reqSource, WCPUtil.getServerType(sourceCluster), remoteIp, packet.getHeaderAsTable(), sid, packet.getPayLoadData());
		}
		else
		{
			LOGGER.log(Level.INFO, "WCPERR--> Invalid packet from another DC. type={0} source={1}", new Object[]{packet.getPacketType(), sourceCluster});
		}
	}

	@Override
	public void onClose()
	{
		try
		{
			WCPSessionManager.unRegisterStream(reqSource, uri, source, remoteIp, poolName, context, sid);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "WCPERR--> unRegisterStream failed. source=" + source + " ip=" + remoteIp + " sid=" + sid + " " + e.getMessage());
		}
	}

	public String getURI()
	{
		return uri;
	}

	public String getSource()
	{
		return source;
	}

	public String getReqSource()
	{
		return reqSource;
	}
}
