package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPCBReqTimeOutListener;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.ListOrderedMap;

/**
 * Tracks WCP sessions and connections per uri and request source, and sends callback requests and
 * packets over them. All state is static and shared by every caller.
 */
public class WCPSessionManager {

	private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName()); //NO OUTPUTLINE

	private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;

	// Hashtable which maintained the connection added on server. key = sessionId, value = WCPConnection Object
	private static Hashtable<String, WCPConnection> sidConnMap = null;

	/**
	 * Maps a csid to its ssid. Hashtable rejects null keys and values, which is why
	 * setServerSessionId skips a null csid.
	 */
	private static Hashtable<String, String> serverSidMap = new Hashtable<String, String>();

	/**
	 * Per-thread flag. Only presence matters: getCVMismatch tests for null, so any set value reads
	 * as true until clearCVMismatch runs on the same thread.
	 */
	private static ThreadLocal<Boolean> cvMismatchStatus = new ThreadLocal<Boolean>();

	private static ConcurrentHashMap<String, List<String>> prdRemoteipMap = null;

	private static ListOrderedMap<String, APIRemoteIPSessionInfo> remoteIPSessions = null;

	// variable containing the reqId value
	private static AtomicLong wcpCBRequestId = new AtomicLong(0);
	// variable holding the WCPCBRequest objects. Key = reqId, value = WCPCBRequest object
	private static Hashtable<String, WCPFuture> wcpCBRequestMap;

	private static WCPStats wcpStats = null;

	/**
	 * Writes through the session whose sid sorts first in the reqSource's TreeMap, so repeated
	 * calls use the same session while it exists. Returns false on null uri or reqSource, or when
	 * the write fails with IOException. Throws when no session is mapped, or when the chosen sid
	 * has no connection.
	 */
	protected static boolean writePacket(String uri, String reqSource, WCPPacket packet) throws Exception {

		if (uri == null || reqSource == null) {
			logger.info("Invalid uri/reqSource. uri=" + uri + " reqSouce=" + reqSource);
			return false;
		}

		NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
		TreeMap<String, Long> map = serverSessionMap.reqSourceMap.get(reqSource);

		if (map == null || map.isEmpty()) {
			throw new Exception("No Valid Session Present, reqSourceMap is empty or null. uri=" + uri + " reqSouce=" + reqSource + " packetType=" + WCPConstants.PacketType.getPacketTypeString(packet.getPacketType())); //NO OUTPUTLINE
		}

		// firstKey is the smallest sid in String order. It is not random, and not the newest or
		// oldest session.
		String sid = map.firstKey();

		if (sidConnMap.containsKey(sid)) {
			try {
				// callback request packets carry the request source and sid in their reqid header
				if (packet.getPacketType() == 14) {
					String reqid = packet.getHeader("reqid"); //NO OUTPUTLINE
					reqid = reqSource + "@" + sid + "@" + reqid;
					packet.addHeader("reqid", reqid); //NO OUTPUTLINE
				}
				sidConnMap.get(sid).writeData(packet);
				// Counted only after writeData returns without throwing.
				WCPStats.sendRandomSidCount(uri, reqSource, sid);
				return true;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e); //NO OUTPUTLINE
				return false;
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_RESPONSE.getErrorCode(), 1L); //NO OUTPUTLINE
			WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_RESPONSE", "[" + "sid : " + sid + "]"); //NO OUTPUTLINE
			throw new Exception("No Valid Session Present - writePacket. uri=" + uri + " reqSouce=" + reqSource); //NO OUTPUTLINE
		}

	}

	/**
	 * Same rules as the WCPPacket overload; only the packet class differs.
	 */
	protected static boolean writePacket(String uri, String reqSource, WCPPacketV2 packet) throws Exception {

		if (uri == null || reqSource == null) {
			logger.info("Invalid uri/reqSource. uri=" + uri + " reqSouce=" + reqSource);
			return false;
		}

		NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
		TreeMap<String, Long> map = serverSessionMap.reqSourceMap.get(reqSource);

		if (map == null || map.isEmpty()) {
			throw new Exception("No Valid Session Present, reqSourceMap is empty or null. uri=" + uri + " reqSouce=" + reqSource + " packetType=" + WCPConstants.PacketType.getPacketTypeString(packet.getPacketType())); //NO OUTPUTLINE
		}

		String sid = map.firstKey();

		if (sidConnMap.containsKey(sid)) {
			try {
				// callback request packets carry the request source and sid in their reqid header
				if (packet.getPacketType() == 14) {
					String reqid = packet.getHeader("reqid"); //NO OUTPUTLINE
					reqid = reqSource + "@" + sid + "@" + reqid;
					packet.addHeader("reqid", reqid); //NO OUTPUTLINE
				}
				sidConnMap.get(sid).writeData(packet);
				WCPStats.sendRandomSidCount(uri, reqSource, sid);
				return true;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "error in connection while sending response packet. sid=" + sid, e); //NO OUTPUTLINE
				return false;
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_RESPONSE.getErrorCode(), 1L); //NO OUTPUTLINE
			WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_RESPONSE", "[" + "sid : " + sid + "]"); //NO OUTPUTLINE
			throw new Exception("No Valid Session Present - writePacket. uri=" + uri + " reqSouce=" + reqSource); //NO OUTPUTLINE
		}

	}

	/**
	 * False before sidConnMap is set up, or for a null or empty sid, so callers need no checks of
	 * their own.
	 */
	public static boolean hasConnection(String sid) {
		if (sidConnMap == null || CommonUtil.isEmpty(sid)) {
			return false;
		}
		return sidConnMap.containsKey(sid);
	}

	public static WCPConnection getConnection(String sid) {
		return sidConnMap.get(sid);
	}

	public static String getServerSessionId(String csid) {
		if (csid != null) {
			return serverSidMap.get(csid); //NO OUTPUTLINE
		}

		return null;
	}

	public static void setServerSessionId(String csid, String ssid) {
		if (csid != null) {
			serverSidMap.put(csid, ssid);
		}
	}

	public static void setCVMismatch() {
		cvMismatchStatus.set(true);
	}

	public static boolean getCVMismatch() {
		// True if any value was set on this thread, not only true.
		return cvMismatchStatus.get() != null;
	}

	public static void clearCVMismatch() {
		cvMismatchStatus.remove();
	}

	public static ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> getStatus() {
		NewWCPServerSessionMap serverSessionMap = null;
		ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ArrayList<String>>>();
		// Snapshot of uri -> source -> list of ip keys from overAllMap. Later changes to the
		// session maps do not alter the returned lists.
		for (String uri : newUriMap.keySet()) {
			status.put(uri, new ConcurrentHashMap<String, ArrayList<String>>());
			serverSessionMap = newUriMap.get(uri);

			for (String source : serverSessionMap.overAllMap.keySet()) {
				status.get(uri).put(source, new ArrayList<String>(serverSessionMap.overAllMap.get(source).keySet()));
			}
		}

		return status;
	}

	public static ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> getDetailedStatus() {
		NewWCPServerSessionMap serverSessionMap = null;
		ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>> status = new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>>();
		for (String uri : newUriMap.keySet()) {
			status.put(uri, new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>>());
			serverSessionMap = newUriMap.get(uri);

			for (String source : serverSessionMap.overAllMap.keySet()) {
				status.get(uri).put(source, new ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>());
				ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>> ipMap = serverSessionMap.overAllMap.get(source);
				for (String ip : ipMap.keySet()) {
					status.get(uri).get(source).put(ip, new ConcurrentHashMap<String, Integer>());
					ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> poolNameMap = serverSessionMap.overAllMap.get(source).get(ip);
					for (String poolName : poolNameMap.keySet()) {
						// The leaf value is the number of entries under that pool for this uri,
						// source and ip.
						status.get(uri).get(source).get(ip).put(poolName, poolNameMap.get(poolName).size());
					}
				}
			}
		}

		return status;
	}

	/**
	 * ListOrderedMap.get(int) returns the key at that insertion index, here a remote ip. An index
	 * out of range, or any other failure, gives null instead of an exception.
	 */
	protected static String getRemoteip(int sessionOrder) {
		try {
			return remoteIPSessions.get(sessionOrder);
		} catch (Exception e) {
			return null;
		}
	}

	protected static boolean isValidRemoteIp(String remoteIp) {
		return remoteIPSessions.containsKey(remoteIp);
	}

	/**
	 * Keys of prdRemoteipMap are matched in upper case, so "crm" and "CRM" resolve alike. A null
	 * prd throws.
	 */
	protected static boolean isValidPrd(String prd) {
		return prdRemoteipMap.containsKey(prd.toUpperCase());
	}

	protected static String getPrd(String remoteIp) {
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getPrd();
		}

		return null;
	}

	protected static String getApiName(String remoteIp) {
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getApiName();
		}

		return null;
	}

	protected static String getPoolName(String remoteIp) {
		if (remoteIPSessions.containsKey(remoteIp)) {
			return remoteIPSessions.get(remoteIp).getPoolName();
		}

		return null;
	}

	protected static int getSessionsCount(String remoteip) {
		if (remoteIPSessions.containsKey(remoteip)) {
			return remoteIPSessions.get(remoteip).getSessionsCount();
		} else {
			return 0;
		}
	}

	protected static boolean isSessionAvailable(String remoteip) {
		return remoteIPSessions.containsKey(remoteip);
	}

	/**
	 * Builds prd -> { setup -> {ip -> sessions}, "_order", "Total IPs for <prd>", "Total Sessions
	 * for <prd>" }. The totals are rewritten on every entry, so the last write for a prd holds the
	 * final sums. Example: two ips of prd P with 3 and 5 sessions give 2 IPs and 8 sessions. The
	 * IP total is the AtomicInteger itself, not a copy of its value.
	 */
	protected static LinkedHashMap<String, Map<String, Object>> getAPISessionCount() {
		LinkedHashMap<String, Map<String, Object>> sessionCountIpWise = new LinkedHashMap<String, Map<String, Object>>();
		Hashtable<String, AtomicInteger> prdIPCountMap = new Hashtable<String, AtomicInteger>();
		Hashtable<String, Integer> prdSessionMap = new Hashtable<String, Integer>();

		for (Map.Entry<String, APIRemoteIPSessionInfo> entry : remoteIPSessions.entrySet()) {
			String prd = entry.getValue().getPrd();
			String setup = entry.getValue().getSetup();

			if (!sessionCountIpWise.containsKey(prd)) {
				Map<String, Object> setupWiseCount = new HashMap<String, Object>();
				sessionCountIpWise.put(prd, setupWiseCount);
			}
			if (!sessionCountIpWise.get(prd).containsKey(setup)) {
				sessionCountIpWise.get(prd).put(setup, new Hashtable<String, Integer>());
			}

			if (!prdIPCountMap.containsKey(prd)) {
				prdIPCountMap.put(prd, new AtomicInteger());
			}

			if (!prdSessionMap.containsKey(prd)) {
				prdSessionMap.put(prd, 0);
			}

			prdSessionMap.put(prd, prdSessionMap.get(prd) + entry.getValue().getSessionsCount());
			prdIPCountMap.get(prd).incrementAndGet();

			((Map) sessionCountIpWise.get(prd).get(setup)).put(entry.getKey(), entry.getValue().getSessionsCount());
			sessionCountIpWise.get(prd).put("_order", "[\"Total IPs for " + prd + "\",\"Total Sessions for " + prd + "\"]"); //NO OUTPUTLINE
			sessionCountIpWise.get(prd).put("Total IPs for " + prd, prdIPCountMap.get(prd)); //NO OUTPUTLINE
			sessionCountIpWise.get(prd).put("Total Sessions for " + prd, prdSessionMap.get(prd)); //NO OUTPUTLINE
		}

		return sessionCountIpWise;
	}

	/**
	 * prd must be non-null. The "totalsessions" entry is always added, with counts of 0 when no ip
	 * matches prd. Matching is case-sensitive, unlike isValidPrd.
	 */
	protected static Hashtable<String, Hashtable<String, Integer>> getAPISessionCount(String prd) {
		Hashtable<String, Hashtable<String, Integer>> sessionCountIpWise = new Hashtable<String, Hashtable<String, Integer>>();
		int totalSessionsCount = 0;
		int ipCount = 0;
		for (Map.Entry<String, APIRemoteIPSessionInfo> entry : remoteIPSessions.entrySet()) {
			String entryPrd = entry.getValue().getPrd();
			String setup = null;
			if (prd.equals(entryPrd)) {
				ipCount++;
				setup = entry.getValue().getSetup();
				totalSessionsCount += entry.getValue().getSessionsCount();
				if (!sessionCountIpWise.containsKey(setup)) {
					sessionCountIpWise.put(setup, new Hashtable<String, Integer>());
				}
				sessionCountIpWise.get(setup).put(entry.getKey(), entry.getValue().getSessionsCount());
			}
		}

		sessionCountIpWise.put("totalsessions", new Hashtable<String, Integer>()); //NO OUTPUTLINE
		sessionCountIpWise.get("totalsessions").put("Session Count", totalSessionsCount); //NO OUTPUTLINE
		sessionCountIpWise.get("totalsessions").put("IP Count", ipCount); //NO OUTPUTLINE
		return sessionCountIpWise;
	}

	// new method which should be used for sending CB Request
	protected static WCPFuture sendCBRequest(String apiName, String prd, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception { //NO OUTPUTLINE
		if (!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest"); //NO OUTPUTLINE
		}
		if (wcpCBRequest == null) {
			throw new Exception("Invalid WCPCBRequest"); //NO OUTPUTLINE
		}

		WCPFuture future = null;
		// Ids start at 0 and grow by one per call in this JVM. They are shared with the deprecated
		// overload, so ids never repeat between the two.
		String reqId = Long.toString(wcpCBRequestId.getAndIncrement());

		StringBuilder sourceName = new StringBuilder();
		sourceName.append(apiName);
		sourceName.append("-");
		sourceName.append(prd);
		sourceName.append("-");
		// Example: apiName "x", prd "y" and an empty setup give source "x-y-default".
		sourceName.append(CommonUtil.isEmpty(setup) ? "default" : setup); //NO OUTPUTLINE
		String source = sourceName.toString(); // No I18N

		try {
			Hashtable<String, String> header = new Hashtable<String, String>();
			header.put("reqid", reqId); //NO OUTPUTLINE

			future = new WCPFuture(wcpCBRequest, null, listener, source, wcpStats);
			if (ip != null) {
				wcpCBRequest.setDestinationIp(ip);
			}
			wcpCBRequest.setReqId(reqId);
			wcpCBRequest.setOriginTime(System.currentTimeMillis());
			boolean result = false;
			try {
				// The future and the timeout entry are registered before the packet is written. A
				// reply arriving right after writeData can then find its future, and an unanswered
				// one still expires.
				wcpCBRequestMap.put(reqId, future);
				// The key source@reqId@expiry must be built the same way in the finally block, or
				// the timeout entry is never removed.
				WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());

				WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());

				String reqSource = null;
				// Routing rules: with no ip and no pool, a random source for this name is used.
				// With a pool only, the remote ip is looked up by upper-cased prd. With both, both
				// are used as given. An ip without a pool is rejected.
				if (ip == null && poolName == null) {
					reqSource = getRandomReqSource(source);
				} else if (ip == null && poolName != null) {
					reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd.toUpperCase()), poolName);
				} else if (ip != null && poolName != null) {
					reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
				} else {
					throw new Exception("Invalid CBRequest params. prd=" + source + " remoteIp=" + ip + " poolName=" + poolName + " servlet=" + wcpCBRequest.getURI()); //NO OUTPUTLINE
				}

				result = writePacket("api", reqSource, packet);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e); //NO OUTPUTLINE
				throw e;
			} finally {
				// Runs both on a false result and on any exception, including the rejected-params
				// case. The timeout entry is dropped and the future cancelled. A false result from
				// writePacket makes this method return null rather than throw.
				if (!result) {
					WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());
					future = wcpCBRequestMap.remove(reqId);
					if (future != null) {
						future.cancel(true);
						future = null;
					}
				}
			}
			return future;
		} catch (Exception ex) {
			logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage()); //NO OUTPUTLINE
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
			throw ex;
		}
	}

	// method to preserve backward compatibility
	@Deprecated
	protected static WCPFuture sendCBRequest(String source, String setup, String ip, String poolName, WCPRequest wcpCBRequest, WCPResponseCBListener listener) throws Exception {
		if (!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest"); //NO OUTPUTLINE
		}
		if (wcpCBRequest == null) {
			throw new Exception("Invalid WCPCBRequest"); //NO OUTPUTLINE
		}

		WCPFuture future = null;
		String reqId = Long.toString(wcpCBRequestId.getAndIncrement());
		if (CommonUtil.isEmpty(setup)) {
			setup = "default";
		}
		// source is expected as "<api>-<prd>". Example: "x-y" with no setup becomes "x-y-default",
		// and split("-")[1] below yields "y" as the prd.
		source = source + "-" + setup;
		try {
			Hashtable<String, String> header = new Hashtable<String, String>();
			header.put("reqid", reqId); //NO OUTPUTLINE

			future = new WCPFuture(wcpCBRequest, null, listener, source, wcpStats);
			if (ip != null) {
				wcpCBRequest.setDestinationIp(ip);
			}
			wcpCBRequest.setReqId(reqId);
			wcpCBRequest.setOriginTime(System.currentTimeMillis());
			boolean result = false;
			try {
				wcpCBRequestMap.put(reqId, future);
				WCPCBReqTimeOutListener.TRACKER.touch(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());

				WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 14, 0L, header, -1, wcpCBRequest.getReqAsData());

				String reqSource = null;
				if (ip == null && poolName == null) {
					reqSource = getRandomReqSource(source);
				} else if (ip == null && poolName != null) {
					// Builds "api|<source>|<ip>|<pool>", the same layout as the explicit-ip
					// branch, with the ip found by prd.
					reqSource = "api" + "|" + source + "|" + getRemoteIp(source.split("-")[1].toUpperCase()) + "|" + poolName; //NO OUTPUTLINE
				} else if (ip != null && poolName != null) {
					reqSource = "api" + "|" + source + "|" + ip + "|" + poolName;
				} else {
					throw new Exception("Invalid CBRequest params. prd=" + source + " remoteIp=" + ip + " poolName=" + poolName + " servlet=" + wcpCBRequest.getURI()); //NO OUTPUTLINE
				}

				result = writePacket("api", reqSource, packet);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while sending WCPCBRequest. prd=" + source, e); //NO OUTPUTLINE
				throw e;
			} finally {
				if (!result) {
					WCPCBReqTimeOutListener.TRACKER.remove(wcpCBRequest.getExpiryTime(), source + "@" + reqId + "@" + wcpCBRequest.getExpiryTime());
					future = wcpCBRequestMap.remove(reqId);
					if (future != null) {
						future.cancel(true);
						future = null;
					}
				}
			}

			return future;
		} catch (Exception ex) {
			logger.info("Exception - WCPDispatcher sendCBRequest prd=" + source + " ip=" + ip + " reqId=" + reqId + " errMsg=" + ex.getMessage()); //NO OUTPUTLINE
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_REQUEST_FAILED.getErrorCode(), 1L);
			throw ex;
		}
	}

	/**
	 * Method to send CB notifications to a particular API service.
	 *
	 * @param apiName - name of MCA/resource (like AUTHZ etc) or can also be the API name
	 * @param prd - Product name where the notification has to be send to
	 * @param data - message to be send in either String or Int type
	 * @param dataType - message type
	 * @return true - if notification request has been sent successfully, false - if notification cannot be sent
	 * @throws Exception
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType) throws Exception {
		// Leaves setup, ip and poolName null, so the send goes through a random session of the
		// source.
		return sendCBNotifyDataToAPI(apiName, prd, null, null, null, data, dataType);
	}

	/**
	 * Differs from the poolName overload only by where the int sits. Here the last argument is
	 * setup, not a pool.
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String data, int dataType, String setup) throws Exception {
		return sendCBNotifyDataToAPI(apiName, prd, setup, null, null, data, dataType);
	}

	/**
	 * Method to send CB notifications to a particular API service through a particular pool
	 *
	 * @param apiName - name of MCA/resource (like AUTHZ etc) or can also be the API name
	 * @param prd - Product name where the notification has to be send to
	 * @param poolName - name of the pool the notification has to be sent through
	 * @param data - message to be send in either String or Int type
	 * @param dataType - message type
	 * @return true - if notification request has been sent successfully, false - if notification cannot be sent
	 * @throws Exception
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String poolName, String data, int dataType) throws Exception {
		// Sends through the named pool, with the remote ip chosen by prd.
		return sendCBNotifyDataToAPI(apiName, prd, null, null, poolName, data, dataType);
	}

	/**
	 * Passing an ip without a poolName is rejected by the CB request routing.
	 */
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd, String ip, String poolName, String data, int dataType) throws Exception {
		return sendCBNotifyDataToAPI(apiName, prd, null, ip, poolName, data, dataType);
	}

}
