/*
 * Keeps, for one remote cluster, a seed map from ip to position, one outbound writer per position,
 * the connection ids per ip and the futures of requests still waiting for a reply. Sending picks
 * an ip, either given or taken in turn from ipList, and maps it to a position. It may ask the
 * subclass for a connection, then appends the packet to that position's writer. Each request takes
 * an id from one shared counter and is registered in wcpRequestMap or wcpRequestMapV2 before its
 * packet goes out; it is removed again if sending fails. Responses pass through receiveResponse to
 * a handler or to completeResponse, which ends the future named by the reqid header; a time-out
 * ends it with 408 instead. manageConnections swaps in new seeds and closes connections to ips
 * that have left.
 */
package com.zoho.wms.wcp.common;

import com.zoho.wms.wcp.common.callback.WCPCBHandler;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataReader;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;
import com.zoho.wms.wcp.common.servlet.WCPBroadcastFuture;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.BIDirectionalMap;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;
import com.zoho.wms.wcp.common.wcputil.AuthHandler;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wds.servlet.WCPFutureV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client connection pool to one remote cluster: the seeds (ip to position), one outbound queue per
 * position, the connections per ip, and the requests waiting for their responses. A side (server or
 * API client) subclasses it to make its connections and handlers.
 */
public abstract class WCPConnPool
{
	protected static Logger logger = Logger.getLogger(WCPConnPool.class.getName());

	protected WCPConnPoolConfig connPoolConfig;
	protected String poolName;
	protected String serverType;
	protected String remoteServerType;
	protected String clusterName;
	protected String context;
	protected String uri;
	protected int port;
	/**
	 * Default context name; no constructor path sets it from the config.
	 */
	protected String nioContext = "NIO-CONTEXT";
	protected String lbTechnique;
	protected int maxConnPerIp;
	protected int minConnPerIp;
	protected int ipQueueSize;
	protected boolean onDemand;
	protected boolean isNIOClient;
	protected boolean selfConnEnabled;
	protected boolean sslEnabled;
	protected boolean forceCloseConn = false;
	protected boolean arEnabled;
	protected boolean cvDependent = false;
	protected boolean wdsEnabled;

	/**
	 * Maps ip to position; every lookup from an ip to its outbound writer goes through here,
	 * because positionQueueMap is keyed by position and not by ip.
	 */
	protected BIDirectionalMap<String, String> seedsMap;
	/**
	 * A snapshot of the seed ips that is replaced whole, never edited in place, so a reader
	 * holding the old reference still sees a consistent list.
	 */
	protected ArrayList<String> ipList = new ArrayList<String>();
	/**
	 * Maps each ip to its connection ids, and sidConnMap maps each id to its connection;
	 * removeConnFromPool and manageConnections remove from both so the two stay in step.
	 */
	protected Hashtable<String, ArrayList<String>> ipSidMap = new Hashtable<String, ArrayList<String>>();
	protected Hashtable<String, WCPConnection> sidConnMap = new Hashtable<String, WCPConnection>();
	/**
	 * Maps each position to its outbound writer; sendPacket returns false when its position has no
	 * writer here.
	 */
	protected Hashtable<String, WCPNetDataWriter> positionQueueMap = new Hashtable<String, WCPNetDataWriter>();
	protected Hashtable<String, WCPNIOQueue> ipNIOQueueMap = new Hashtable<String, WCPNIOQueue>();
	protected AtomicInteger connectionCount = new AtomicInteger();
	protected LockMap connectionLock = new LockMap();
	/**
	 * Ips whose notify, meta and IDB packets are dropped by isBlocked; blockedIPCount counts each
	 * dropped packet per ip.
	 */
	protected Set<String> blockedIP = ConcurrentHashMap.newKeySet();
	protected ConcurrentHashMap<String, AtomicLong> blockedIPCount = new ConcurrentHashMap<String, AtomicLong>();
	protected long lb_ll_lastValCalTime = 0;
	protected WCPCommonStats wcpStats = new WCPCommonStats();
	protected VariableTimeOutListener reqTimeOutListener = null;

	protected WCPCBHandler metaHandler;
	protected WCPCBHandler callbackHandler;
	protected WCPCBHandler responseHandler;
	protected WCPCBHandler idbCallBackHandler;

	/**
	 * Pending request futures, keyed by the reqid string; V1 and V2 requests draw from the same
	 * wcpRequestId counter, so an id is in at most one of the two maps.
	 */
	protected Hashtable<String, WCPFuture> wcpRequestMap = new Hashtable<String, WCPFuture>();
	protected Hashtable<String, WCPFutureV2> wcpRequestMapV2 = new Hashtable<String, WCPFutureV2>();
	protected AtomicLong wcpRequestId = new AtomicLong(0);
	protected AuthHandler accessTokenProvider = null;
	protected ConcurrentHashMap<String, Long> avgRatePerConn = new ConcurrentHashMap<String, Long>();
	/**
	 * Counts packets queued per ip; getBqRatePerMin reads the count and resets it to zero.
	 */
	protected ConcurrentHashMap<String, AtomicLong> bqRate = new ConcurrentHashMap<String, AtomicLong>();
	/**
	 * Round-robin counter for nextIp; it only grows and is reduced modulo the list size when it is
	 * read.
	 */
	private final AtomicInteger rrIndex = new AtomicInteger();

	/**
	 * Named locks, one object per key while in use.
	 */
	public static class LockMap
	{
		private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

		public Object lock(String key)
		{
			// computeIfAbsent hands every thread the same Object for a key, so callers that
			// synchronize on the result share one monitor.
			return locks.computeIfAbsent(key, k -> new Object());
		}

		public void release(String key)
		{
		}
	}

	public WCPConnPool(WCPConnPoolConfig info) throws Exception
	{
		this.connPoolConfig = info;
		this.poolName = info.getPoolName();
		this.serverType = info.getServerType();
		this.remoteServerType = info.getRemoteServerType();
		this.clusterName = info.getClusterName();
		this.context = info.getContext();
		this.uri = info.getURI();
		this.port = info.getPort();
		this.onDemand = info.isOnDemand();
		this.isNIOClient = info.isNIOClient();
		this.selfConnEnabled = info.isSelfConnEnabled();
		this.wdsEnabled = info.isWDSEnabled();
		this.arEnabled = info.isAREnabled();
		this.sslEnabled = WCPConfManager.isSSLEnabled();
		this.lbTechnique = WCPConfManager.getWCPLBTechnique();
		// A value of zero or less falls back to 1; for example a configured 0 gives maxConnPerIp
		// 1.
		this.maxConnPerIp = info.getMaxConnPerIp() > 0 ? info.getMaxConnPerIp() : 1;
		this.minConnPerIp = info.getMinConnPerIp() > 0 ? info.getMinConnPerIp() : 1;
		this.ipQueueSize = WCPConfManager.getWCPIPQueueSize();
		// A null seed map becomes an empty one, so ipList is empty and nextIp returns null until
		// manageConnections supplies seeds.
		this.seedsMap = info.getSeedsMap() == null ? new BIDirectionalMap<String, String>() : info.getSeedsMap();
		this.ipList = new ArrayList<String>(seedsMap.keySet());
		// Runs inside this constructor, so field initializers of the subclass have not yet run
		// when its initHandlers is called.
		initHandlers();
	}

	// ---- made by the side that uses the pool ----

	public abstract void initHandlers();

	/**
	 * Hooks the subclass implements; createConnections is called by manageConnections, and
	 * createConnection by sendPacket when an ip has no connection ids.
	 */
	protected abstract void returnErrorMsg(String context, String poolName, int dataType, String data, String errorMessage);

	protected abstract void createConnections() throws Exception;

	public abstract boolean createConnection(String ip) throws Exception;

	protected abstract WCPNetDataReader getNetDataReader(WCPNetDataWriter netDataWriter, String sid);

	public abstract String getParamString();

	public abstract Hashtable getURLHeaders();

	public abstract boolean sendApiPacket(WCPPacket packet) throws Exception;

	protected abstract void closeAllConnection() throws Exception;

	protected abstract int refreshWebSocket() throws Exception;

	protected abstract LinkedHashMap<String, Object> getWSStats(boolean humanReadable, String param, String sid);

	protected abstract LinkedHashMap<String, Object> writeDummyPacket(String sid, long timeOut);

	/**
	 * Sends a packet to another data centre; a side that routes between data centres overrides it.
	 */
	public boolean sendPacketToIDB(String dcName, WCPPacket packet, String poolName, String rkey, String cluster) throws Exception
	{
		// The base pool always throws here, so a request sent with a dcName fails and
		// sendRequestPacket drops its future.
		throw new Exception("Inter-DC routing is not available on pool " + poolName);
	}

	// ---- sending ----

	/**
	 * Picks a seed in turn and queues the packet for it. Returns false when the pool has no seed.
	 */
	public boolean sendPacket(WCPPacket packet) throws Exception
	{
		String ip = nextIp();
		if (ip == null)
		{
			// nextIp gives null only when there are no seeds.
			return false;
		}
		return sendPacket(packet, ip);
	}

	public boolean sendPacket(WCPPacket packet, String ip) throws Exception
	{
		// Connect defaults to true, so a seed with no connections yet gets one made before
		// queuing.
		return sendPacket(packet, ip, true);
	}

	/**
	 * Queues the packet on the ip's position; returns false when the ip is not a seed. When connect
	 * is set and the ip has no connection yet, one is made first.
	 */
	public boolean sendPacket(WCPPacket packet, String ip, boolean connect) throws Exception
	{
		// An ip that is not in seedsMap returns false at once, with no connection attempt.
		String position = seedsMap.get(ip);
		if (position == null)
		{
			return false;
		}
		// A connection is attempted only when connect is set or the position has no writer, and
		// then only if the ip has no connection ids at all.
		if (connect || positionQueueMap.get(position) == null)
		{
			ArrayList<String> sids = ipSidMap.get(ip);
			if (sids == null || sids.isEmpty())
			{
				// A failure in createConnection is logged at INFO and swallowed, so the method
				// still goes on to queue the packet if a writer exists.
				try
				{
					createConnection(ip);
				}
				catch (Exception e)
				{
					// The packet still waits in the position's queue for the next connection.
					logger.log(Level.INFO, "[WCP] connection to " + ip + " failed, packet queued. poolName=" + poolName + " error=" + e.getMessage());
				}
			}
		}
		// The writer is read again after createConnection, so one registered while connecting is
		// used.
		WCPNetDataWriter writer = positionQueueMap.get(position);
		if (writer == null)
		{
			return false;
		}
		// The queue-in time is stamped just before the packet enters the writer.
		packet.setQueueInTime(System.currentTimeMillis());
		writer.add(packet);
		// Only packets that were actually queued are counted for the ip.
		bqRate.computeIfAbsent(ip, k -> new AtomicLong()).incrementAndGet();
		return true;
	}

	/**
	 * A complete packet in its wire bytes, queued for the ip.
	 */
	public boolean sendPacket(byte[] packet, String ip, boolean connect) throws Exception
	{
		// The wire bytes are parsed back into a packet, which then takes the same path as any
		// other packet.
		return sendPacket(WCPPacketizer.getDataFromPacket(packet), ip, connect);
	}

	public boolean sendPacket(WCPPacketV2 packet) throws Exception
	{
		return sendPacket(packet.toWCPPacket());
	}

	public boolean sendPacket(WCPPacketV2 packet, String ip) throws Exception
	{
		return sendPacket(packet.toWCPPacket(), ip);
	}

	protected String nextIp()
	{
		// Reads ipList once into a local, because manageConnections may swap the field while this
		// runs.
		List<String> ips = ipList;
		if (ips.isEmpty())
		{
			return null;
		}
		// floorMod keeps the index non-negative after the int counter wraps to negative values;
		// for example, a counter of -1 with 3 ips gives index 2.
		return ips.get(Math.floorMod(rrIndex.getAndIncrement(), ips.size()));
	}

	public WCPFuture sendRequest(WCPRequest req, WCPResponseCBListener listener, boolean isFrwdRequest, String dcName, String rkey, String cluster) throws Exception
	{
		return sendRequest(req, listener, null, isFrwdRequest, dcName, rkey, cluster);
	}

	/**
	 * Sends the request and returns its future. The request gets a pool-unique id; the future is
	 * kept, and its time-out tracked, until the response comes or the request expires (408).
	 */
	public WCPFuture sendRequest(WCPRequest req, WCPResponseCBListener listener, String ip, boolean isFrwdRequest, String dcName, String rkey, String cluster) throws Exception
	{
		// incrementAndGet makes the first id "1"; the same string is the key in wcpRequestMap and
		// the reqid header.
		String reqId = String.valueOf(wcpRequestId.incrementAndGet());
		req.setReqId(reqId);
		if (ip != null)
		{
			req.setDestinationIp(ip);
		}
		// -1 marks an unset origin time; a request already stamped, such as one sent again by
		// redirectRequest, keeps its first time.
		if (req.getOriginTime() == -1)
		{
			req.setOriginTime(System.currentTimeMillis());
		}
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("reqid", reqId);
		header.put("uri", req.getURI());
		header.put("x-wcp-req-exp-time", String.valueOf(req.getExpiryTime()));
		header.put("x-wcp-req-origin-time", String.valueOf(req.getOriginTime()));
		// An explicit rkey argument takes precedence over the request's own rkey.
		if (rkey != null)
		{
			header.put("rkey", rkey);
		}
		else if (req.getRKey() != null)
		{
			header.put("rkey", req.getRKey());
		}
		if (isFrwdRequest)
		{
			header.put("x-isforward-request", "true");
		}
		// The thread-local value is sent along only when the calling thread has one set.
		String prd = WCPThreadLocal.getRequestPrd();
		if (prd != null)
		{
			header.put("x-request-prd", prd);
		}
		// The future is registered before the packet is sent, so a fast reply already finds it in
		// wcpRequestMap.
		WCPFuture future = new WCPFuture(req, null, listener, poolName, wcpStats, isFrwdRequest);
		future.setConnPool(this);
		wcpRequestMap.put(reqId, future);
		// Built as poolName@reqId@expiry, for example "p1@7@5000"; removeWCPFutureObj rebuilds the
		// same string, so the two formats must stay identical.
		String trackerId = poolName + "@" + reqId + "@" + req.getExpiryTime();
		if (reqTimeOutListener != null)
		{
			reqTimeOutListener.touch(req.getExpiryTime(), trackerId);
		}
		WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.REQUEST, 0L, header, 0, req.getReqAsData());
		// The callback runs only when the packet was not sent, and undoes both the map entry and
		// the time-out tracking.
		sendRequestPacket(packet, ip, dcName, rkey, cluster, () ->
		{
			wcpRequestMap.remove(reqId);
			if (reqTimeOutListener != null)
			{
				reqTimeOutListener.remove(req.getExpiryTime(), trackerId);
			}
		});
		return future;
	}

	/**
	 * Sends a request packet to the data centre, else to the ip, else to the next seed. When it is
	 * not sent, forget drops the request and an exception is thrown.
	 */
	private void sendRequestPacket(WCPPacket packet, String ip, String dcName, String rkey, String cluster, Runnable forget) throws Exception
	{
		boolean sent = false;
		try
		{
			// A dcName takes precedence: the ip is then ignored and the packet goes through
			// sendPacketToIDB.
			if (dcName != null)
			{
				sent = sendPacketToIDB(dcName, packet, poolName, rkey, cluster);
			}
			else
			{
				sent = ip != null ? sendPacket(packet, ip) : sendPacket(packet);
			}
		}
		finally
		{
			// Running in finally means the request is forgotten both when a send returns false and
			// when it throws; a thrown exception then reaches the caller unchanged.
			if (!sent)
			{
				forget.run();
			}
		}
		if (!sent)
		{
			throw new Exception("No connection available. poolName=" + poolName + " ip=" + ip);
		}
	}

	/**
	 * Buffer form of sendRequest: the request's WMap form is the payload, and the response
	 * completes a WCPFutureV2.
	 */
	public WCPFutureV2 sendRequest(WCPRequestV2 req, WCPResponseCBListener listener, boolean isFrwdRequest, String dcName, String rkey, String cluster) throws Exception
	{
		return sendRequest(req, listener, null, isFrwdRequest, dcName, rkey, cluster);
	}

	public WCPFutureV2 sendRequest(WCPRequestV2 req, WCPResponseCBListener listener, String ip, boolean isFrwdRequest, String dcName, String rkey, String cluster) throws Exception
	{
		// Draws from the same counter as V1 requests, so V1 and V2 ids never clash.
		String reqId = String.valueOf(wcpRequestId.incrementAndGet());
		req.setReqId(reqId);
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("reqid", reqId);
		header.put("uri", req.getURI().getString());
		header.put("x-wcp-req-exp-time", String.valueOf(req.getExpiryTime()));
		// Marks the request as the buffer form. Unlike the V1 path, no origin time is sent and no
		// time-out is registered here, so the future ends only by a response or by
		// invalidateWCPRequestV2.
		header.put("x-wcp-wds", "true");
		if (rkey != null)
		{
			header.put("rkey", rkey);
		}
		if (isFrwdRequest)
		{
			header.put("x-isforward-request", "true");
		}
		WCPFutureV2 future = new WCPFutureV2(req, listener, poolName);
		wcpRequestMapV2.put(reqId, future);
		WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.REQUEST, 0L, header, 0, req.getReqAsData().getBytes());
		// On failure only the V2 map entry is removed, because nothing was registered with the
		// time-out listener.
		sendRequestPacket(packet, ip, dcName, rkey, cluster, () -> wcpRequestMapV2.remove(reqId));
		return future;
	}

	public WCPFutureV2 forwardRequest(WCPPacketV2 packet, String ip, WCPResponseCBListener listener) throws Exception
	{
		WCPRequestV2 req = new WCPRequestV2(packet.getPayLoadData());
		// Every header except reqid is copied, since sendRequest gives the forwarded request a new
		// id of its own.
		for (String key : packet.getHeaders().keySet())
		{
			if (!"reqid".equals(key))
			{
				req.addHeader(key, packet.getHeader(key));
			}
		}
		return sendRequest(req, listener, ip, true, null, null, null);
	}

	/**
	 * Sends the future's request again to the ip a 307 answer named; its response completes the
	 * same future.
	 */
	public void redirectRequest(final WCPFuture future, String ip) throws Exception
	{
		// The new send gets a fresh reqid; both of the listener's methods pass the answer to the
		// original future, so the caller keeps waiting on the same object.
		sendRequest(future.getRequest(), new WCPResponseCBListener()
		{
			public void onResponse(WCPRequest req, WCPResponse res)
			{
				future.setResponse(res);
			}

			public void onError(WCPRequest req, WCPResponse res)
			{
				future.setResponse(res);
			}
		}, ip, future.isFutureofFrwdReq(), null, null, null);
	}

	/**
	 * Sends a request received here on to the ip; the listener gets its response.
	 */
	public WCPFuture forwardRequest(WCPPacket packet, String ip, WCPResponseCBListener listener) throws Exception
	{
		// The payload is read as a UTF-8 string and turned back into the request's table by
		// HttpDataWraper.
		Hashtable<String, String> ht = (Hashtable<String, String>) HttpDataWraper.getObject(new String(packet.getPayLoadData(), "UTF-8"));
		WCPRequest req = new WCPRequest(ht);
		Hashtable headers = packet.getHeaderAsTable();
		if (headers != null)
		{
			for (Object key : headers.keySet())
			{
				if (!"reqid".equals(key))
				{
					// Header values are turned into strings with String.valueOf before they are
					// added.
					req.addHeader((String) key, String.valueOf(headers.get(key)));
				}
			}
		}
		return sendRequest(req, listener, ip, true, null, null, null);
	}

	public WCPBroadcastFuture sendBroadCastRequest(WCPRequest req, com.zoho.wms.wcp.common.callback.WCPBrdCstCBListnr listener, Set<String> ips) throws Exception
	{
		// A null ip set means every current seed, taken from a snapshot of ipList.
		List<String> targets = ips == null ? new ArrayList<String>(ipList) : new ArrayList<String>(ips);
		WCPBroadcastFuture bcFuture = new WCPBroadcastFuture(req, listener);
		// One answer is expected per target; for example, three seeds make an expected count of 3.
		bcFuture.setExpectedCount(targets.size());
		for (String ip : targets)
		{
			// Each target gets its own copy, because sendRequest sets the reqid and the
			// destination on the request object. A send that throws stops the loop, and earlier
			// targets have already been sent.
			sendRequest(copy(req), bcFuture.getListener(ip), ip, false, null, null, null);
		}
		return bcFuture;
	}

	public WCPBroadcastFuture sendBroadCastRequestToDcs(WCPRequest req, com.zoho.wms.wcp.common.callback.WCPBrdCstCBListnr listener, Set<String> dcs) throws Exception
	{
		WCPBroadcastFuture bcFuture = new WCPBroadcastFuture(req, listener);
		bcFuture.setExpectedCount(dcs.size());
		for (String dc : dcs)
		{
			// The data-centre name goes in as dcName with no ip, so each send takes the
			// sendPacketToIDB path.
			sendRequest(copy(req), bcFuture.getListener(dc), null, false, dc, null, null);
		}
		return bcFuture;
	}

	private static WCPRequest copy(WCPRequest req)
	{
		// Headers and parameters are put into new tables, so changes made for one target do not
		// touch the original or the other copies.
		WCPRequest copy = new WCPRequest(req.getURI(), new Hashtable(req.getHeaders()), new Hashtable(req.getParameters()), req.getData());
		copy.setTimeOutInMillis(req.getTimeOutInMillis());
		return copy;
	}

	// ---- receiving ----

	/**
	 * A response packet; its handler completes the waiting future.
	 */
	public void receiveResponse(String id, WCPPacket packet)
	{
		// With a response handler the packet is queued to it; without one the future is completed
		// on the calling thread.
		if (responseHandler != null)
		{
			responseHandler.putData(poolName, id, packet);
		}
		else
		{
			completeResponse(packet);
		}
	}

	public void receiveResponse(String id, WCPPacketV2 packet)
	{
		if (responseHandler != null)
		{
			// The cast picks the Object overload of putData for the V2 packet.
			responseHandler.putData(poolName, id, (Object) packet);
		}
		else
		{
			completeResponse(packet.toWCPPacket());
		}
	}

	/**
	 * Completes the future of a response packet whose reqid header is cluster@ip@sid@reqid.
	 */
	protected void completeResponse(WCPPacket packet)
	{
		try
		{
			String id = packet.getHeader("reqid");
			String reqid = id.substring(id.lastIndexOf('@') + 1);
			// The V2 map is checked first; an id found there returns before the V1 map is looked
			// at.
			WCPFutureV2 futureV2 = removeWCPFutureObjV2(reqid);
			if (futureV2 != null)
			{
				futureV2.setResponse(new WCPResponseV2(com.zoho.wms.util.v1.bbpool.WByteBuffer.wrap(packet.getPayLoadData()), null));
				return;
			}
			WCPFuture future = removeWCPFutureObj(reqid);
			if (future != null)
			{
				Hashtable<String, String> ht = (Hashtable) HttpDataWraper.getObject(new String(packet.getPayLoadData(), "UTF-8"));
				future.setResponse(new WCPResponse(ht, null));
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "WCPERR--> Error while completing response. poolName=" + poolName, e);
		}
	}

	public WCPFuture removeWCPFutureObj(String reqid)
	{
		WCPFuture future = wcpRequestMap.remove(reqid);
		// Removing the future also removes its tracker from the time-out listener, using the same
		// poolName@reqid@expiry key that sendRequest built.
		if (future != null && reqTimeOutListener != null)
		{
			long exp = future.getRequest().getExpiryTime();
			reqTimeOutListener.remove(exp, poolName + "@" + reqid + "@" + exp);
		}
		return future;
	}

	public WCPFutureV2 removeWCPFutureObjV2(String reqid)
	{
		return wcpRequestMapV2.remove(reqid);
	}

	/**
	 * Ends a request that got no response in time: its future gets 408 "request_timeout".
	 */
	public void invalidateWCPRequest(String reqid)
	{
		// The entry is removed before the 408 is set, so a response that arrives later finds no
		// future and is ignored.
		WCPFuture future = wcpRequestMap.remove(reqid);
		if (future != null)
		{
			WCPResponse res = new WCPResponse(reqid, null);
			res.setResponseCode("408");
			res.setResponseStr("request_timeout");
			wcpStats.addWCPRequestTimeout(poolName, future.getRequest().getDestinationIp(), future.getRequest().getURI(), future.isFutureofFrwdReq() ? "forward" : "request", reqid);
			future.setResponse(res);
		}
	}

	public void invalidateWCPRequestV2(String reqid)
	{
		WCPFutureV2 future = wcpRequestMapV2.remove(reqid);
		if (future != null)
		{
			com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2 res = new com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2(reqid, null, null);
			res.setResponseCode("408");
			res.setResponseStr("request_timeout");
			future.setResponse(res);
		}
	}

	public boolean isValidRequest(String reqid)
	{
		// A request counts as pending while its id is in either map.
		return wcpRequestMap.containsKey(reqid) || wcpRequestMapV2.containsKey(reqid);
	}

	public int getPendingResponses()
	{
		return wcpRequestMap.size() + wcpRequestMapV2.size();
	}

	private boolean isBlocked(String ip)
	{
		if (blockedIP.contains(ip))
		{
			// Each packet dropped for a blocked ip adds one to that ip's count.
			blockedIPCount.computeIfAbsent(ip, k -> new AtomicLong()).incrementAndGet();
			return true;
		}
		return false;
	}

	public void processWCPNotifyData(String ip, Object packet)
	{
		if (!isBlocked(ip) && callbackHandler != null)
		{
			callbackHandler.putData(poolName, ip, packet);
		}
	}

	public void processWCPNotifyData(String ip, WCPPacket packet)
	{
		// The cast routes the packet to the Object overload instead of calling this method again.
		processWCPNotifyData(ip, (Object) packet);
	}

	public void processWCPMetaData(String ip, Object packet)
	{
		if (!isBlocked(ip) && metaHandler != null)
		{
			metaHandler.putData(poolName, ip, packet);
		}
	}

	public void processWCPMetaData(String ip, WCPPacket packet)
	{
		processWCPMetaData(ip, (Object) packet);
	}

	public void processWCPIDBNotifyData(String ip, WCPPacket packet)
	{
		if (!isBlocked(ip) && idbCallBackHandler != null)
		{
			idbCallBackHandler.putData(poolName, ip, packet);
		}
	}

	/**
	 * A packet that came back through another data centre: its inner packet is a response or a
	 * notify for this pool.
	 */
	public void processIDBNotifyPackets(String context, String ip, String source, byte[] data)
	{
		try
		{
			// The bytes are parsed into an inner packet; a RESPONSE goes to receiveResponse, a
			// NOTIFY goes to the notify handler, and any other type is ignored.
			WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
			if (packet.getPacketType() == WCPPacketTypes.RESPONSE)
			{
				receiveResponse(packet.getHeader("reqid"), packet);
			}
			else if (packet.getPacketType() == WCPPacketTypes.NOTIFY)
			{
				processWCPNotifyData(ip, packet);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "WCPERR--> Error in IDB packet. poolName=" + poolName + " source=" + source, e);
		}
	}

	public void processIDBNotifyPackets(String context, String ip, String source, com.zoho.wms.util.v1.bbpool.WByteBuffer data)
	{
		processIDBNotifyPackets(context, ip, source, data.getBytes());
	}

	// ---- connections ----

	/**
	 * Takes the new seeds: connections to ips no longer there are closed, and new ips get a
	 * connection unless the pool connects on demand.
	 */
	public synchronized void manageConnections(BIDirectionalMap<String, String> newSeedsMap) throws Exception
	{
		// The keys are copied first, because entries are removed from ipSidMap inside the loop.
		for (String ip : new ArrayList<String>(ipSidMap.keySet()))
		{
			if (!newSeedsMap.containsKey(ip))
			{
				ArrayList<String> sids = ipSidMap.remove(ip);
				if (sids != null)
				{
					for (String sid : sids)
					{
						WCPConnection conn = sidConnMap.remove(sid);
						if (conn != null)
						{
							conn.close();
						}
					}
				}
			}
		}
		// The seeds are replaced only after old connections are closed; the config and ipList are
		// updated to match. Writers in positionQueueMap are left as they are.
		seedsMap = newSeedsMap;
		connPoolConfig.setSeedsMap(newSeedsMap);
		ipList = new ArrayList<String>(newSeedsMap.keySet());
		if (!onDemand)
		{
			// In on-demand mode no connections are made here; sendPacket makes them on first use.
			createConnections();
		}
	}

	public void removeConnFromPool(String ip, String sid)
	{
		// The ip's id list stays in ipSidMap even when it becomes empty, and sendPacket treats an
		// empty list the same as a missing one.
		sidConnMap.remove(sid);
		ArrayList<String> sids = ipSidMap.get(ip);
		if (sids != null)
		{
			sids.remove(sid);
		}
		logger.info("[WCP][Connection removed from pool][" + poolName + "][" + ip + "][" + sid + "]");
	}

	/**
	 * Closes one connection to the ip while it has more than the minimum.
	 */
	public void closeUnnecessaryConn(String ip)
	{
		ArrayList<String> sids = ipSidMap.get(ip);
		// For example, with minConnPerIp 1 and three ids, one call closes the last id in the list
		// and leaves two; each call closes at most one.
		if (sids == null || sids.size() <= minConnPerIp)
		{
			return;
		}
		String sid = sids.get(sids.size() - 1);
		try
		{
			WCPConnection conn = sidConnMap.get(sid);
			if (conn != null)
			{
				conn.close();
			}
			removeConnFromPool(ip, sid);
			wcpStats.addUnnecessaryClose(poolName, ip);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "WCPERR--> [Exception - closeUnnecessaryConn][" + poolName + "][" + ip + "]", e);
		}
	}

	public void shutdown(int timeInSeconds) throws InterruptedException
	{
		try
		{
			// InterruptedException is rethrown, while other failures are only logged, so the
			// writers below are still closed.
			closeAllConnection();
		}
		catch (InterruptedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "WCPERR--> [Exception - shutdown][" + poolName + "]", e);
		}
		for (WCPNetDataWriter writer : positionQueueMap.values())
		{
			writer.close();
		}
	}

	public void openQueue()
	{
		for (WCPNetDataWriter writer : positionQueueMap.values())
		{
			writer.open();
		}
	}

	public void registerAccessTokenProvider(AuthHandler provider)
	{
		this.accessTokenProvider = provider;
	}

	/**
	 * Token the connections present when they connect; null without a provider.
	 */
	public String getAccessToken()
	{
		return accessTokenProvider == null ? null : accessTokenProvider.getAccessToken();
	}

	// ---- state ----

	public String getPoolName()
	{
		return poolName;
	}

	public String getServerType()
	{
		return serverType;
	}

	public String getRemoteServerType()
	{
		return remoteServerType;
	}

	public String getClusterName()
	{
		return clusterName;
	}

	public String getContext()
	{
		return context;
	}

	public String getSource()
	{
		return WCPConfManager.getWCPSource();
	}

	public int getPort()
	{
		// A port of zero or less falls back to the configured WCP port.
		return port > 0 ? port : WCPConfManager.getWCPPort();
	}

	public void setWCPPort(int port)
	{
		this.port = port;
	}

	public String getURI()
	{
		// A null uri falls back to the configured WCP URI.
		return uri != null ? uri : WCPConfManager.getWCPURI();
	}

	public WCPConnPoolConfig getConnPoolConfig()
	{
		return connPoolConfig;
	}

	public WCPCommonStats getStats()
	{
		return wcpStats;
	}

	public int getIpQueueSize()
	{
		return ipQueueSize;
	}

	public Hashtable<String, ArrayList<String>> getIPSidMap()
	{
		return ipSidMap;
	}

	public int getMinConnPerIp()
	{
		return minConnPerIp;
	}

	public int getMaxConnPerIp()
	{
		return maxConnPerIp;
	}

	public void setMaxConnPerIp(int maxConnPerIp)
	{
		// Never below the minimum; for example, with minConnPerIp 2, a request for 1 sets 2.
		this.maxConnPerIp = Math.max(maxConnPerIp, minConnPerIp);
	}

	public void setLBTechnique(String lbTechnique)
	{
		this.lbTechnique = lbTechnique;
	}

	public boolean isOnDemand()
	{
		return onDemand;
	}

	public void setOnDemand(boolean onDemand)
	{
		this.onDemand = onDemand;
	}

	public boolean isAREnabled()
	{
		return arEnabled;
	}

	public boolean isCVDependent()
	{
		return cvDependent;
	}

	public boolean setCVDependency(boolean cvDependent)
	{
		this.cvDependent = cvDependent;
		return true;
	}

	public boolean isSelfConnEnabled()
	{
		return selfConnEnabled;
	}

	public void enableSelfConnection()
	{
		selfConnEnabled = true;
	}

	public void disableSelfConnection()
	{
		selfConnEnabled = false;
	}

	public boolean isSSLEnabled()
	{
		return sslEnabled;
	}

	public void enableSSL()
	{
		sslEnabled = true;
	}

	public void disableSSL()
	{
		sslEnabled = false;
	}

	public boolean isForceCloseConnEnabled()
	{
		return forceCloseConn;
	}

	public void enableForceCloseConn()
	{
		forceCloseConn = true;
	}

	public void disableForceCloseConn()
	{
		forceCloseConn = false;
	}

	public boolean isWDSEnabled()
	{
		return wdsEnabled;
	}

	public long getAvgRatePerConn(String ip)
	{
		Long rate = avgRatePerConn.get(ip);
		return rate == null ? 0 : rate;
	}

	public void setAvgRatePerConn(String ip, long rate)
	{
		avgRatePerConn.put(ip, rate);
	}

	/**
	 * Packets queued for the ip since the last call.
	 */
	public long getBqRatePerMin(String ip)
	{
		AtomicLong rate = bqRate.get(ip);
		// getAndSet(0) reads the count and resets it; for example, 120 queued packets give 120,
		// and the next call gives 0 if nothing new was queued.
		return rate == null ? 0 : rate.getAndSet(0);
	}

	public int getLiveBQSize(String ip)
	{
		String position = seedsMap.get(ip);
		// An unknown ip, or a position with no writer, reports a size of 0.
		WCPNetDataWriter writer = position == null ? null : positionQueueMap.get(position);
		return writer == null ? 0 : writer.size();
	}

	public int getTotalQueueSize()
	{
		int size = 0;
		for (WCPNetDataWriter writer : positionQueueMap.values())
		{
			size += writer.size();
		}
		return size;
	}

	public long getNotifyHandlerQueueSize()
	{
		return callbackHandler == null ? 0 : callbackHandler.getQueueSize();
	}

	public long getResponseHandlerQueueSize()
	{
		return responseHandler == null ? 0 : responseHandler.getQueueSize();
	}

	public long getIDBNotifyHandlerQueueSize()
	{
		return idbCallBackHandler == null ? 0 : idbCallBackHandler.getQueueSize();
	}

	public Hashtable<String, Hashtable<String, String>> getWCPQStats()
	{
		Hashtable<String, Hashtable<String, String>> stats = new Hashtable<String, Hashtable<String, String>>();
		// The keys are copied so the loop does not iterate over seedsMap directly while it may
		// change.
		for (String ip : new ArrayList<String>(seedsMap.keySet()))
		{
			stats.put(ip, getWCPQStats(ip));
		}
		return stats;
	}

	public Hashtable<String, String> getWCPQStats(String ip)
	{
		Hashtable<String, String> stats = new Hashtable<String, String>();
		ArrayList<String> sids = ipSidMap.get(ip);
		stats.put("connections", String.valueOf(sids == null ? 0 : sids.size()));
		stats.put("queuesize", String.valueOf(getLiveBQSize(ip)));
		// An ip that is not a seed is reported with the position "null".
		stats.put("position", String.valueOf(seedsMap.get(ip)));
		return stats;
	}

	public LinkedHashMap<String, Object> getStatus()
	{
		LinkedHashMap<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("cluster", String.valueOf(clusterName));
		status.put("seeds", String.valueOf(seedsMap));
		// Connections are counted from sidConnMap, across all ips.
		status.put("connections", sidConnMap.size());
		status.put("pending", getPendingResponses());
		status.put("queuesize", getTotalQueueSize());
		return status;
	}

	public LinkedHashMap<String, Object> getDetailedStatus()
	{
		LinkedHashMap<String, Object> status = getStatus();
		// A new table holds the ip-to-ids entries, but the id lists inside it are the live ones.
		status.put("ipsid", new Hashtable<String, ArrayList<String>>(ipSidMap));
		status.put("qstats", getWCPQStats());
		status.put("context", String.valueOf(context));
		status.put("remoteservertype", String.valueOf(remoteServerType));
		return status;
	}

	@Override
	public String toString()
	{
		return "WCPConnPool[" + poolName + "][" + clusterName + "]";
	}
}
