/*
 * Keeps a pool of client connections to a list of seed server IPs and routes packets through them.
 * sendPacket queues data packets on one bounded queue that every connection is built with, and
 * opens another connection when that queue grows past maxDataPerConn; ack and response packets go
 * to a per-IP queue and wake that IP's writer instead. sendRequest registers a WCPFuture under its
 * request id before sending, and receiveResponse, invalidateWCPRequest and removeWCPFutureObj look
 * it up or take it out. ipSidMap and sidConnMap link IP to session id to connection;
 * createConnection fills them and removeConnFromPool empties them. manageConnections replaces the
 * seed list, closing connections to dropped IPs, and IPs passed to addConnRefusedIP are skipped
 * for five minutes.
 */
package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.components.net.callback.WCPCBMetaHandler;
import com.adventnet.wms.common.components.net.callback.WCPCBNotifyHandler;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.adventnet.wms.common.components.net.callback.WCPResponseHandler;
import com.adventnet.wms.common.components.net.connection.WCPBIOClientConn;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.adventnet.wms.common.components.net.stats.WCPStats;
import com.adventnet.wms.common.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.common.components.net.util.WCPAdminUtil;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPSessionIDGenerator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPClientConnPool
{
	private static Logger logger = Logger.getLogger(WCPClientConnPool.class.getName());

	private List<String> seedsList;  /** List of Server Ips*/
	private Hashtable<String,String> ipSidMap;  /** Hashtable of Server Ip and Session Id*/
	private Hashtable<String,WCPConnection> sidConnMap; /** Hashtable of Session Id and WCPConnection*/
	/**
	 * Starts at -1, and setMaxRatePerConn only ever raises it, so it holds the largest value
	 * passed in so far.
	 */
	private long maxRatePerConn = -1;

	private WCPCBMetaHandler metaHandler;
	private WCPCBNotifyHandler notifyHandler;
	private WCPResponseHandler responseHandler;
	/**
	 * One queue of ack/response packets per IP; the same instance is given to the connection for
	 * that IP and filled by sendPacket(packet, ip), and putIfAbsent keeps it across reconnects.
	 */
	private Hashtable<String,LinkedBlockingQueue<WCPPacket>> cbResposeQueue;

	/**
	 * Bumped on every connection attempt and passed to the new connection; nothing here lowers it.
	 */
	private int connCount = 0;

	private String poolName = null;
	private String prd = null;
	private String apiName = null;
	private String context = null;
	private String uri= null;
	private int port = 0;
	
	private int maxDataPerConn = 0;
	
	/**
	 * Pending requests by request id; a response or timeout only takes effect while its id is
	 * here.
	 */
	private Hashtable<String,WCPFuture> wcpRequestMap ;

	/**
	 * Shared by all connections of the pool and bounded by ipQueueSize; ArrayBlockingQueue.add
	 * throws IllegalStateException once it is full.
	 */
	private ArrayBlockingQueue<WCPPacket> dataQueue;
	/**
	 * Counts data packets queued since getBqRatePerMin last read and reset it.
	 */
	private AtomicLong bqRate; 
	
	private Map<String,Long> connRefusedIPS = new Hashtable<String, Long>();//ip and unblock time
	
	public WCPClientConnPool( String poolName, List<String> seedsList, String context, String prd, 
		String apiName, int ipQueueSize, int newConnThreshold, String uri, int port,
		int maxDataPerConn,int maxDataAddRetryCount) throws Exception
	{
		this.prd = prd;
		this.uri = uri;
		this.context = context;
		this.apiName = apiName;
		this.poolName = poolName;
		this.seedsList = seedsList;
		this.port = port;
		// The threshold is a percentage of queue capacity and replaces the maxDataPerConn
		// argument: newConnThreshold 30 and ipQueueSize 1000 give (30*1000)/100 = 300; integer
		// division truncates, so 33 and 10 give 3.
		maxDataPerConn = (newConnThreshold*ipQueueSize)/100;
		this.maxDataPerConn = maxDataPerConn;
		
		this.bqRate = new AtomicLong();

		this.dataQueue = new ArrayBlockingQueue<WCPPacket>(ipQueueSize);

		this.ipSidMap = new Hashtable<String,String>();
		this.sidConnMap = new Hashtable<String,WCPConnection>();


		wcpRequestMap = new Hashtable<String,WCPFuture>();
		cbResposeQueue = new Hashtable<String,LinkedBlockingQueue<WCPPacket>>();

		this.metaHandler = new WCPCBMetaHandler(this);
		// Only the meta handler is started here; the notify and response handlers are just
		// constructed.
		this.metaHandler.start();
		
		this.notifyHandler = new WCPCBNotifyHandler(this, ipQueueSize);
		this.responseHandler = new WCPResponseHandler(this, ipQueueSize);

		logger.info("[WCP - New WCPConnPool Created] poolname="+this.poolName+" seedsMap="+this.seedsList+" context="+context+" api="+this.apiName+" prd="+this.prd+" port="+this.port);
	}

	public synchronized void setResponseHandlerPoolSize(int corePoolSize, int maximumPoolSize)
	{
		responseHandler.setPoolSize(corePoolSize, maximumPoolSize);
	}
	
	public synchronized void setNotifyHandlerPoolSize(int corePoolSize, int maximumPoolSize)
	{
		notifyHandler.setPoolSize(corePoolSize, maximumPoolSize);
	}

	public long getResponseHandlerQueueSize()
	{
		return responseHandler.getQueueSize();
	}

	/**
	 * Closes connections to IPs missing from newSeeds before the seed list is swapped, then tries
	 * to open one connection to a seed that has none.
	 */
	public void manageConnections(List<String> newSeeds) throws Exception 
	{
		logger.info("HB--> receivedSeeds. newSeeds="+newSeeds);

		// IPs that hold a session but are not in newSeeds; connected {A, B} with new seeds [B, C]
		// gives [A].
		List<String> removedIps = getRemovedIpsList(newSeeds,ipSidMap);

		for(String removedIp : removedIps) {
		    logger.info("HB--> closing unapprovedConnection. ip="+removedIp+" sid="+ipSidMap.get(removedIp));

		    closeUnapprovedConns(ipSidMap.get(removedIp));
		}

		seedsList = newSeeds;

		int size=newSeeds.size();

		createConnections();

		logger.info("HB--> updatedSeeds. seedsList="+seedsList);
	}

	private List<String> getRemovedIpsList(List<String> newSeeds, Hashtable<String,String> ipSidMap)
	{
		List<String> removedIpsList = new ArrayList<String>(ipSidMap.keySet());
		removedIpsList.removeAll(newSeeds);

		return removedIpsList;
	}

	/**
	 * Walks the seeds in order, skipping IPs that already have a session, and stops at the first
	 * IP whose connection reports ready; exceptions are swallowed so one failing seed does not
	 * stop the rest.
	 */
	private synchronized void createConnections() throws Exception
	{
		for(String ip : seedsList) {
			try {
			    logger.fine("HB--> trying to createConnection. poolName="+poolName+" ip="+ip);
				if(ipSidMap.get(ip) == null && createConnection(ip)) {
					break;
				}
			} catch (Exception ex) {
				continue;
			}
		}
	}	

	/**
	 * Refuses IPs outside the seed list, IPs that already have a session and IPs still inside
	 * their refusal block; otherwise opens a connection and reports whether it became ready.
	 */
	public synchronized boolean createConnection(String ip) throws Exception
	{
	    if(!seedsList.contains(ip)) {
			logger.info("[WCP][createConnection] failed. Ip not available in seedsList. Ip="+ip+" seedsList"+seedsList);
			return false; 
		}
		
		if(ipSidMap.get(ip) != null) {
			logger.info("[WCP][createConnection] failed. Connection already present. Ip="+ip);
			return false; 
		}
		//Connection refusal handling
		if(connRefusedIPS.containsKey(ip)) {
			// An expired block is dropped here, so a later addConnRefusedIP can start a fresh one.
			long blockedUntil = connRefusedIPS.get(ip);
			if(System.currentTimeMillis() < blockedUntil) {
				logger.info("[WCP][createConnection] Trying to connect blocked poolName="+poolName+" ip="+ip+". remainingTime="+(blockedUntil-System.currentTimeMillis())+"ms");
				return false;
			} else {
				logger.info("[WCP][createConnection] unblocked poolName="+poolName+" ip="+ip);
				connRefusedIPS.remove(ip);
			}
		}

		boolean isConnectionMade = false;

		try {
		    String sid = (Long.toString(WCPSessionIDGenerator.getUniqueId()));

		    // putIfAbsent keeps any existing queue, so acks already waiting for this IP are handed
		    // to the new connection.
		    cbResposeQueue.putIfAbsent(ip,new LinkedBlockingQueue<WCPPacket>());

		    // Post-increment: the first connection made by the pool gets 0.
		    WCPConnection conn = new WCPBIOClientConn(prd, apiName, poolName, ip, sid, this, dataQueue, cbResposeQueue.get(ip), connCount++);

		    // Polls up to 30 times with 100 ms sleeps, about 3 seconds, for status 1 or 2.
		    for(int i=0;i<30;i++) {
				int connStatus = ((WCPBIOClientConn)conn).getConnectionStatus();
				if(connStatus == 1 || connStatus == 2){
					isConnectionMade = true;
					break;
				}
				Thread.sleep(100);
		    }
		    // The session is recorded even when the status never reached 1 or 2, so the IP counts
		    // as connected and is skipped until removeConnFromPool removes it; the return value
		    // only says whether it became ready in time.
		    ipSidMap.put(ip,sid);
		    sidConnMap.put(sid,conn);
		} catch(Exception ex) {
			WCPStats.addWCPErrorStats("WCPBIOClientConn.creation",WCPAPIDispatcher.getApiName(poolName),WCPAPIDispatcher.getPrd(poolName),poolName,ex.getMessage());
			logger.log(Level.SEVERE, "WCPERR--> Error while creating connection ip="+ip+" poolanme="+poolName, ex);
			// Rethrown after the stats entry; createConnections catches it and moves to the next
			// seed.
			throw ex;
		}
		return isConnectionMade;
	}
	
	/**
	 * Acts only when the sid is still registered; the IP entry is removed whatever sid it maps to.
	 */
	public void removeConnFromPool(String ip, String sid)
	{
	    if(sidConnMap.containsKey(sid))
	    {
    	    	ipSidMap.remove(ip);
    	    	sidConnMap.remove(sid);
    		logger.info("[WCP][Closed Connection Removed From ConnectionPool]["+poolName+"]["+poolName+"]["+ip+"]["+sid+"]["+ipSidMap+"]["+sidConnMap+"]");
	    }
	}
	

	/**
	 * A null sid means the IP had no session; close errors are ignored, and the map entries are
	 * not removed here.
	 */
	private void closeUnapprovedConns(String sid) 
	{
		if(sid != null) {
			try {
				closeConn(sidConnMap.get(sid), "UnapprovedConn"); //NO I18N
			} catch (Exception ex) {}
		}
	}
	
	private void closeConn(WCPConnection conn, String reason) throws Exception
	{
		if(conn == null) {
			return;
		}
		
		conn.setCloseReason(reason);
		conn.close();
	}
	
	public void addConnRefusedIP(String ip)
	{
		if(!connRefusedIPS.containsKey(ip)) {
			logger.info("[WCP][addConnRefusedIP] ip="+ip);
			// Only the first refusal sets the time: 5*60*1000 = 300000 ms from now, and repeat
			// calls while blocked do not extend it.
			connRefusedIPS.put(ip,System.currentTimeMillis()+(5*60*1000));
		}
	}

	public void receiveResponse(String id, WCPPacket packet) 
	{
		String[] data = id.split("@");
		String ip = data[1];
		String sid = data[2];
		String reqid = data[3];
		
		// The future is only checked here, not removed; packets other than RESPONSE are dropped
		// without a log.
		if(wcpRequestMap.get(reqid) != null)
		{
			try
			{
				if(packet != null && packet.getPacketType() == WCPPacketTypes.RESPONSE)
				{
					responseHandler.putData(poolName, ip, packet);
				}
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE, "WCPWARN--> NotifyHandler PutData reqId="+reqid+" poolName="+poolName, ex); 
				WCPStats.addWCPErrorStats("NotifyHandler.putData",WCPAPIDispatcher.getApiName(poolName),WCPAPIDispatcher.getPrd(poolName),poolName,ex.getMessage());
			}
		}
		else
		{
			logger.warning("[WCP][No WCPFutureObject]["+poolName+"]["+ip+"]["+sid+"]["+reqid+"]");
		}
	}

	public WCPFuture sendRequest(WCPRequest req, WCPResponseCBListener listener) throws Exception
	{
		// A request keeps the id it was made with, which its data may already carry.
		String reqId = req.getReqId() != null ? req.getReqId() : WCPRequest.nextReqId();
		// Packet headers carry only the request id.
		Hashtable<String,String> ht = new Hashtable<String,String>();
		ht.put("reqid",reqId);

		WCPFuture future = new WCPFuture(req, null, listener, poolName);
		req.addHeader("x-wcp-reqid",reqId);
		req.setReqId(reqId);
		// Registered before sending so that a fast response finds its future.
		wcpRequestMap.put(reqId,future);
		
		// The tracker key is poolName@reqId@expiryTime.
		WCPReqTimeOutListener.TRACKER.touch(req.getExpiryTime(),poolName+"@"+reqId+"@"+req.getExpiryTime());

		WCPPacket packet = WCPPacketizer.getPacketFromData(-1, WCPPacketTypes.REQUEST,
										0L,ht,-1,req.getReqAsData());

		boolean result = sendPacket(packet);
		
		// With a null IP, sendPacket returns false only when the seed list stays empty; the future
		// is then removed, cancelled and null is returned.
		if(!result)
		{
			future = wcpRequestMap.remove(reqId);
			future.cancel(true);
			future = null;
		}
		return future;
	}
	
	//for MetaData 
	public boolean sendPacket(WCPPacket packet) throws Exception
	{
		return sendPacket(packet, null);
	}
	
	public boolean sendPacket(WCPPacket packet, String ip) throws Exception
	{
		//Seeds Empty 
		if(CommonUtil.isEmpty(seedsList))
		{
			// Only the DEFAULT security type refreshes the seeds; any other type fails at once.
			if (WCPAPIDispatcher.getSecurityType() != WCPConstants.SecurityType.DEFAULT)
			{
				throw new Exception("Seeds Empty");
			}

			WCPAdminUtil.refreshWCPDispatcherSeedsList(poolName, apiName, context);
			// The list is read again after the refresh; if still empty, the send is recorded as
			// failed and false returned.
			if (CommonUtil.isEmpty(seedsList))
			{
				WCPStats.addWCPErrorStats("SendPacket-Failed", apiName, prd, poolName, "SeedsEmpty");
				return false;
			}
		}
		
		//Connection creation if connection not available
		if(sidConnMap.size() == 0)
		{
		    // Runs only when no session is registered at all.
		    logger.info("HB--> first connection creation. poolName="+poolName);
		    createConnections();
		}
		
		//For Ack & Response
		if(ip != null)
		{
			// Ack/response path: the packet waits on the IP's queue and the writer thread is
			// interrupted to pick it up; true is returned even when the IP has no connection yet.
			cbResposeQueue.putIfAbsent(ip,new LinkedBlockingQueue<WCPPacket>());
			cbResposeQueue.get(ip).add(packet);
			
			String sid = ipSidMap.get(ip);
			WCPConnection conn = (sid == null) ? null : sidConnMap.get(sid);
			if(conn != null)
			{
				conn.interruptWriteThread();
			}
			return true;
		}
		
		//Data Packet
		packet.setQueueInTime(System.currentTimeMillis());
		// Throws IllegalStateException when ipQueueSize packets are already waiting; the exception
		// reaches the caller.
		dataQueue.add(packet);
		setBqStats();
		
		// With a threshold of 300 the 301st waiting packet triggers another attempt;
		// createConnections only tries seeds without a session, so once every seed has one nothing
		// more opens.
		if(dataQueue.size()>maxDataPerConn)
		{
		    logger.info("HB--> creating additional connection. queueSize reached maxDataPerConn. queueSize="+dataQueue.size()+" poolName="+poolName+"  ipSidMap="+ipSidMap+" sidConnMapSize= "+sidConnMap);

		    createConnections();
		}
		return true;
	}
	
	public void processWCPMetaData(String ip, WCPPacket packet) 
	{
	    try {
		// Every packet type except DATA goes to the meta handler; failures are only recorded and
		// logged.
		if(packet != null && packet.getPacketType() != WCPPacketTypes.DATA)
		{
			metaHandler.putData(poolName, ip, packet);
		}
	    } catch(Exception ex) {
		WCPStats.addWCPErrorStats("processWCPMetaData",WCPAPIDispatcher.getApiName(poolName),WCPAPIDispatcher.getPrd(poolName),poolName,ex.getMessage());
		logger.log(Level.WARNING, "WCPWARN--> processWCPMetaData poolName="+poolName+" ip="+ip, ex);
	    }
	}

	public void processWCPNotifyData(String ip, WCPPacket packet) 
	{
		try
		{
			// Only NOTIFY packets are handed on.
			if(packet != null && packet.getPacketType() == WCPPacketTypes.NOTIFY)
			{
				notifyHandler.putData(poolName, ip, packet);
			}
		}
		catch (Exception ex)
		{
			WCPStats.addWCPErrorStats("processWCPNotifyData",WCPAPIDispatcher.getApiName(poolName),WCPAPIDispatcher.getPrd(poolName),poolName,ex.getMessage());
			logger.log(Level.WARNING, "WCPWARN--> processWCPNotifyData poolName="+poolName+" ip="+ip, ex);
		}
	}
	
	public String getPoolName()
	{
		return this.poolName;
	}

	public String getContext()
	{
		return this.context;
	}

	public String getPrd()
	{
		return this.prd;
	}

	public String getApiName()
	{
		return this.apiName;
	}

	public String getURI()
	{
		return this.uri;
	}

	public int getPort()
	{
		return this.port;
	}

	public List<String> getSeedList()
	{
		return this.seedsList;
	}

	private void setBqStats()
	{

		try
		{
			bqRate.incrementAndGet();
		}
		catch(Exception e)
		{
			logger.log(Level.FINE, "setBqStats", e );
		}
	}

	private long getBqStats()
	{
		try
		{
			// Returns the count and resets it to 0, so getBqRatePerMin gives packets queued since
			// its previous call.
			return bqRate.getAndSet(0);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public long getBqRatePerMin()
	{
		return getBqStats();
	}

	public long getLiveBQSize()
	{
		if(dataQueue!=null) {
			return dataQueue.size();
		}

		return 0;
	}
	
	public Hashtable<String,Integer> getResponseQueueSize()
	{
		// Snapshot of waiting packets per IP; empty when no queue has been made.
		Hashtable<String,Integer> ht = new Hashtable<String,Integer>();
		
		if(cbResposeQueue != null)
		{
			for(String ip : cbResposeQueue.keySet())
			{
				ht.put(ip, cbResposeQueue.get(ip).size());
			}
			
			return ht;
		}
		
		return ht;
	}

	public long getLiveConnCount()
	{
		// Counts registered sessions, live or not; getAliveConnCount checks isAlive.
		return sidConnMap.size();
	}
	
	public void setMaxDataPerConn(int maxDataPerConn)
	{
		this.maxDataPerConn = maxDataPerConn;
	}
	
	public void setMaxDataAddRetryCount(int maxDataAddRetryCount)
	{
	}
	
	public void setMaxRatePerConn(long maxData)
	{
		// Never lowers the value: with 500 stored, passing 200 keeps 500.
		this.maxRatePerConn = Math.max(maxData, maxRatePerConn);
	}
	
	public long getMaxRatePerConn()
	{
		return this.maxRatePerConn;
	}
	
	public void closeUnnecessaryConn(String ip)
	{
		try
		{
			// If the IP has no session, closeConn receives null and does nothing.
			closeConn(sidConnMap.get(ipSidMap.get(ip)),"Unnecessary Connection");
		} catch(Exception e) {
			logger.log(Level.SEVERE, "WCPERR--> closeUnnecessaryConn poolName="+poolName+" ip="+ip, e);			
		}
	}
	
	public WCPFuture removeWCPFutureObj(String reqid)
	{
		return wcpRequestMap.remove(reqid);
	}
	
	public void invalidateWCPRequest(String reqid)
	{
		// Completes a still-pending request with a 408 "request_timeout" response; a request
		// already removed is left alone.
		WCPFuture future = removeWCPFutureObj(reqid);
		if(future != null)
		{
			WCPResponse response = new WCPResponse((String) null, null);
			response.setResponseCode("408");
			response.setResponseStr("request_timeout");
			future.setResponse(response);
			logger.info("[WCP][WCPRequest Cancelled]["+poolName+"]["+future.getRequest().getURI()+"]["+future.getRequest().getRemoteIp()+"]["+reqid+"]");
			WCPStats.addWCPRequestTimeout(poolName, prd, apiName, future.getRequest().getRemoteIp(), future.getRequest().getURI());
		}
	}
	
	public boolean isValidRequest(String reqid)
	{
		return wcpRequestMap.containsKey(reqid);
	}
	
	public void setRemoteip(String reqId, String remoteIp)
	{
		try {
			if(wcpRequestMap.containsKey(reqId))
			{
				wcpRequestMap.get(reqId).getRequest().setRemoteIp(remoteIp);
			}
		}catch(Exception e) { }
	}
	
	public int getConnectionCount()
	{
		// Counts IPs with a recorded session, whether or not the connection is alive.
		return ipSidMap.size();
	}
	
	public boolean hasConnections()
	{
		boolean hasConnections = false;
		
		if(!CommonUtil.isEmpty(sidConnMap))
		{
			// Iterates a copy of the values so concurrent map changes cannot disturb the loop.
			for (WCPConnection conn : new ArrayList<WCPConnection>(sidConnMap.values()))
			{
				if(conn.isAlive()) {
					hasConnections = true;
					break;
				}
			}
		}
		return hasConnections;
	}
	
	public boolean isLastConnection()
	{
		synchronized(sidConnMap) {
			return (sidConnMap.size() == 1);
		}
	}
	
	public int getAliveConnCount()
	{
		int aliveConn =0;
		if(!CommonUtil.isEmpty(sidConnMap))
		{
			for (WCPConnection conn : new ArrayList<WCPConnection>(sidConnMap.values()))
			{
				if(conn.isAlive()) {
				    aliveConn++;
				}
			}
		}
		return aliveConn;
	}

	public boolean isAlive(String remoteIp)
	{
		boolean isAlive = false;
		String sid = ipSidMap.get(remoteIp);
		// False when the IP has no session or the session has no connection.
		WCPConnection conn = (sid == null) ? null : sidConnMap.get(sid);
		if(conn != null) isAlive = conn.isAlive();

		return isAlive;
	}
}
