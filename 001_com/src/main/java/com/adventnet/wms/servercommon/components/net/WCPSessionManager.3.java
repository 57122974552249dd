package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPUtil;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wcp.common.WCPThreadLocal;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSessionManager {

	private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
	
	private static boolean initialized = false;
	private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;
	private static Hashtable<String, WCPConnection> sidConnMap = null;
	private static Hashtable<String, WCPCBListener> cbListenerMap = new Hashtable<String, WCPCBListener>();
	private static Hashtable<String, WCPMetaListener> metaListnerMap = new Hashtable<String, WCPMetaListener>();
	/**
	 * Keyed by client URI, then by source (see getSource). The inner BlockInfo says which pools
	 * and IPs of that source are blocked.
	 */
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, BlockInfo>> blockInfo = new ConcurrentHashMap<String, ConcurrentHashMap<String, BlockInfo>>();
	private static WCPStats wcpStats = null;

	/**
	 * Returns true, and counts the packet type as blocked, when the current thread's client URI
	 * and source have a block entry that matches. A URI with no entry is logged and never blocked.
	 */
	private static boolean doBlock(String packetType)
	{
		if(blockInfo.containsKey(WCPThreadLocal.getClientType().getURI())){
			if(blockInfo.get(WCPThreadLocal.getClientType().getURI()).containsKey(getSource())){
				BlockInfo info=blockInfo.get(WCPThreadLocal.getClientType().getURI()).get(getSource());
				// A source entry with no detail blocks every pool and IP of that source.
				if(info == null || info.isEmpty()){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
				if(info.containsPoolNameAndIp(WCPThreadLocal.getPoolName(),WCPThreadLocal.getRemoteIp())){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
				// A pool listed with an empty IP set blocks the whole pool. A non-empty set blocks
				// only the listed IPs, which the check above handles. A listed IP is blocked
				// whatever the pool.
				if((info.containsPoolName(WCPThreadLocal.getPoolName())&& ((HashSet) info.getPoolNameList().get(WCPThreadLocal.getPoolName())).isEmpty()) || info.contansIp(WCPThreadLocal.getRemoteIp())){
					WCPStats.addBlockInfo(packetType);//No I18N
					return true;
				}
			}
		}
		else{
			logger.log(Level.INFO,"HBERR--> URI Not available");
		}
		return false;
	}

	/**
	 * Lowercased, so blockInfo keys must be stored in lower case to match. For API clients the key
	 * is apiName-prd, for example "Chat" and "X" give "chat-x".
	 */
	private static String getSource()
	{
		if(WCPThreadLocal.getClientType() == WCPConstants.ClientType.API){
			return (WCPThreadLocal.getApiName()+"-"+WCPThreadLocal.getPRD()).toLowerCase();//No I18N
		}
		else{
			return WCPThreadLocal.getRemoteClusterName().toLowerCase();
		}
	}

	/**
	 * Unlike processMetaPackets, an exception from the listener propagates here and the timing
	 * stat is not recorded.
	 */
	public static void processNotifyPackets(String context, String source, String ip,String data)
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		if(WCPUtil.isNull(context) || cbListenerMap.get(context) == null) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CB_LISTENER_NOT_FOUND.getErrorCode(), 1) ;
			logger.log(Level.WARNING, "WCPERR--> CB Listener Not Found for the Context={0}", new Object[]{context});
			return;
		}
		long currTime = System.currentTimeMillis();
		cbListenerMap.get(context).onNotify(source, ip, data);
		wcpStats.addWCPListenerStats("on_notify", source, context, System.currentTimeMillis()-currTime);//No I18N
	}
	
	public static void processNotifyPackets(String context, String source, String ip,WByteBuffer data)
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		if(WCPUtil.isNull(context) || cbListenerMap.get(context) == null) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CB_LISTENER_NOT_FOUND.getErrorCode(), 1) ;
			logger.log(Level.WARNING, "WCPERR--> CB Listener Not Found for the Context={0}", new Object[]{context});
			return;
		}
		long currTime = System.currentTimeMillis();
		cbListenerMap.get(context).onNotify(source, ip, data);
		wcpStats.addWCPListenerStats("on_notify", source, context, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * The destination needs at least one colon. Otherwise split[1] throws
	 * ArrayIndexOutOfBoundsException. An empty rtcpSid throws before the session is looked up.
	 * This form always sends packet type 13 with the RTCP headers.
	 */
	public static void sendCBNotifyData(String destination,int dataType, String data, String rtcpSid) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}

		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		if(sid != null) {
			WCPPacket packet = null;
			Hashtable<String, String> headers = null;
			if (!CommonUtil.isEmpty(rtcpSid)) {
				headers = new Hashtable<>();
				packet = WCPPacketizer.getPacketFromData(-1, 13, 0, headers, dataType, data);
				packet.addHeader("x-rtcp-idb-sid",rtcpSid);//NO I18N
				packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(4));
			} else {
				throw new Exception("RTCP Session ID is NULL: "+destination);
			}
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}

	}

	public static void sendCBNotifyData(String destination,int dataType, String data) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		String sourceIp = null;
		try{
			sourceIp = split[2];
		}catch(ArrayIndexOutOfBoundsException e){
		}
		if(sid != null) {
			int packetType = 4;
			Hashtable<String, String> headers = new Hashtable<String, String>();
			if(sourceIp != null){
				packetType = 13;
				headers.put("x-req-source-ip", sourceIp);
			}
			WCPPacket packet = WCPPacketizer.getPacketFromData(-1, packetType, 0, headers, dataType, data);
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
		
	}
	
	/**
	 * Same destination rules as the String form, but it builds a WMap header and a WCPPacketV2
	 * from a buffer taken from the WCP pool.
	 */
	public static void sendCBNotifyData(String destination,int dataType, BBDataStructure data) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String[] split = destination.split(":", 3);//NO I18N
		String sid = split[1];
		String sourceIp = null;
		try{
			sourceIp = split[2];
		}catch(ArrayIndexOutOfBoundsException e){
		}
		if(sid != null) {
			int packetType = 4;
			WMap headers = new WMap();
			if(sourceIp != null){
				packetType = 13;
				headers.put("x-req-source-ip", sourceIp);
			}
			WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, packetType, headers, dataType, data.getByteBuff(MemPoolAllocator.getWCPPool()));
			if(sidConnMap.get(sid) != null) {
				(sidConnMap.get(sid)).writeData(packet);
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present ip:sid="+destination);//No I18N
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[destination : "+destination+"]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
		
	}
	
	public static void sendIDBCBPacket(WCPPacket idbCBPacket)throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		String sourceIp = idbCBPacket.getHeader("x-req-source-ip");//NO I18N
		sourceIp = sourceIp.split(":")[0];//NO I18N
		String sourceCluster = idbCBPacket.getHeader("x-req-source-cluster");//NO I18N
		StringBuilder reqSource = new StringBuilder();
		reqSource.append("idb");										//NO I18N
		reqSource.append("|");											//NO I18N
		reqSource.append(sourceCluster);
		reqSource.append("|");											//NO I18N
		reqSource.append(sourceIp);
		reqSource.append("|");											//NO I18N
		reqSource.append("idbconnpool");								//NO I18N
		StringBuilder clusterContextIp = new StringBuilder();
		clusterContextIp.append("idbserver-main");						//NO I18N
		clusterContextIp.append("_");									//NO I18N
		clusterContextIp.append("intra_dc");							//NO I18N
		clusterContextIp.append("_");									//NO I18N
		clusterContextIp.append(sourceIp);
		String sid = null;
		if(newUriMap.containsKey("idb")){								//NO I18N
			NewWCPServerSessionMap sessionMap = newUriMap.get("idb");	//NO I18N
			TreeMap<String, Long> map = sessionMap.reqSourceMap.get(reqSource.toString());
			if(map == null || map.isEmpty()){
				throw new Exception("No Valid Session Present. sid="+sid+" sidMap="+map+" sessionMap.reqSourceMap="+sessionMap.reqSourceMap+" reqSource="+reqSource.toString());
			}
			// TreeMap order, so the lexicographically smallest sid for this source is always
			// chosen.
			sid = map.firstKey();
			if(sidConnMap.containsKey(sid)){
				sidConnMap.get(sid).writeData(idbCBPacket);
			}
			else{
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_NOTIFY.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_NOTIFY", "[sid : "+sid+"]");//NO I18N
				throw new Exception("No Valid Session Present. sid="+sid+" sidMap="+map);//No I18N
			}
		}
		
	}

	/**
	 * A missing listener is skipped without any error stat. A listener exception is logged, and
	 * the timing is still recorded.
	 */
	public static void processMetaPackets(String poolName, String source,int dataType, String data) {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		
		if(WCPUtil.isNull(poolName) || !metaListnerMap.containsKey(poolName)  ) {
			return;
		}
		
		long currTime = System.currentTimeMillis();
		try {
			metaListnerMap.get(poolName).onNotification(poolName, source, dataType, data);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "WCPERR--> Error in processMetaPackets. poolName="+poolName+ " source="+source, e);//NO I18N
		}
		wcpStats.addWCPListenerStats("meta", source, poolName, System.currentTimeMillis()-currTime);//No I18N
	}
	
	public static void processMetaPackets(String poolName, String source, int dataType, WByteBuffer data) {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return;
		}
		
		if(WCPUtil.isNull(poolName) || !metaListnerMap.containsKey(poolName)  ) {
			return;
		}
		
		long currTime = System.currentTimeMillis();
		try {
			metaListnerMap.get(poolName).onNotification(poolName, source, dataType, data);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "WCPERR--> Error in processMetaPackets. poolName="+poolName+ " source="+source, e);//NO I18N
		}
		wcpStats.addWCPListenerStats("meta", source, poolName, System.currentTimeMillis()-currTime);//No I18N
	}
	
	/**
	 * Synchronized, so only one broadcast runs at a time. Returns -1 before initialization and 0
	 * when nothing was sent. Walks source, then IP, then pool, then sid.
	 */
	public static synchronized int sendControlPacketToAll(int controlPacketType, String uri, Hashtable<String, String> headers) throws Exception
	{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(), 1) ;
			return -1;
		}
		int totalSessions = 0;
		if (newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap serverSessionMap = newUriMap.get(uri);
			for(String source : serverSessionMap.overAllMap.keySet()) {
				int clusterWiseSidCount = 0;
				for(String ip : serverSessionMap.overAllMap.get(source).keySet()) {
					// Sessions on this server's own IP are skipped.
					if(ip.equals(WCPConfManager.getServerIp())){
						continue;
					}
					for(String poolName : serverSessionMap.overAllMap.get(source).get(ip).keySet()) {
						for (String sid : serverSessionMap.overAllMap.get(source).get(ip).get(poolName).keySet()) {
							// Only sids that still have a connection are counted. A count is still
							// added when sendControlPacket drops the packet for a dead connection
							// or a failed write, because neither throws.
							if (sidConnMap.containsKey(sid)) {
								sendControlPacket(sid, controlPacketType, headers);
								logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+ip+" poolName="+poolName+" sid="+sid+" controlType="+WCPConstants.CONTROL.getName(controlPacketType));
								totalSessions++;
								clusterWiseSidCount++;
							}
						}
					}
				}
				logger.info("HB--> control packets count for cluster="+source+" count="+clusterWiseSidCount+" controlType="+ WCPConstants.CONTROL.getName(controlPacketType)+" totalSessionSent="+totalSessions);
			}
		}
		if(totalSessions == 0) {
			logger.info("HB--> No sessions found. [Control] uri="+uri+" Control PacketType="+WCPConstants.CONTROL.getName(controlPacketType));
		}
		return totalSessions;
	}

	public static void sendControlPacket(String sid, int controlPacketType) throws Exception {
		sendControlPacket(sid, controlPacketType, null);
	}
	
	/**
	 * A null or unknown sid throws. A dead connection and write failures are only logged and
	 * counted, so callers can't tell them from a successful send.
	 */
	public static void sendControlPacket(String sid, int controlPacketType, Hashtable<String, String> headers) throws Exception {
		if(sid != null) {
			if(sidConnMap.get(sid) != null) {
				if(! (sidConnMap.get(sid)).isAlive()) {
					logger.log(Level.INFO,"WCPERR--> Error while sending controlPacket Connection isn't Alive. controlPacketType={0} packet. sid={1}",new Object[]{WCPConstants.CONTROL.getName(controlPacketType),sid});
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.CONNECTION_IS_NOT_ALIVE.getErrorCode(), 1) ;
					return;
				}
				else {
					try {
						// WDS connections take a WMap header and a V2 packet built from a pooled
						// buffer. Other connections take the Hashtable headers directly. Both use
						// packet type 5.
						if ((sidConnMap.get(sid)).isWDSConnection()) {
							WMap wHeader = new WMap();
							if (!CommonUtil.isEmpty(headers)) {
								for (String key : headers.keySet()) {
									wHeader.put(key, headers.get(key));
								}
							}
							WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1, 5, wHeader, controlPacketType, (new WString("control-data")).getByteBuff(MemPoolAllocator.getWCPPool()));//No I18N
							(sidConnMap.get(sid)).writeData(packet);
						} else {
							WCPPacket packet = WCPPacketizer.getPacketFromData(-1, 5, 0, headers, controlPacketType, "control-data");    //No I18N
							(sidConnMap.get(sid)).writeData(packet);
						}
						// Reached only after writeData returned, so an ack is expected only for
						// packets actually written.
						if (controlPacketType == 1 || controlPacketType == 5) {
							// control packets sent on behalf of the arbiter are not tracked for acks
							if(CommonUtil.isEmpty(headers) || !headers.containsKey("x-wcp-isarb-control-packet")){
								WCPARModule.addControlAck(sid);
							}
						}
					}catch (Exception e) {
						StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CONTROL_PACKET_FAILED.getErrorCode(), 1) ;
						logger.log(Level.SEVERE,"WCPERR--> Error in connection while sending controlPacket. controlPacketType="+ WCPConstants.CONTROL.getName(controlPacketType)+ " packet. sid="+sid,e);//NO I18N
					}
				}							
			}
			else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_CONTROL.getErrorCode(), 1) ;
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_CONTROL", "[sid : "+sid+"]");	//NO I18N
				throw new Exception("No Valid Session Present. sid=" + sid + " controlType="+controlPacketType);				
			}

		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(), 1) ;
			WCPStats.addWCPErrorStats("SESSION_ID_NULL", "[method : sendControlPacket]");		//NO I18N
			throw new Exception("sid is null");		//NO I18N
		}
	}

	/**
	 * Meta type 1 carries seed changes to every "api" session.
	 */
	protected static int notifySeedsChangeToAPI(String data) throws Exception {
		return sendMetaPacketToAll(1, data, "api");//No I18N
	}
	
	/**
	 * Sends to one source. A null remoteIp is passed on unchanged.
	 */
	protected static int notifySeedsChangeToAPI(String data, String source) throws Exception {
		return  sendMetaPacket("api", 1, data, source, null) ;//No I18N
	}
	
	protected static int notifySeedsChangeToAPI(String data, String source, String remoteIp) throws Exception {
		return  sendMetaPacket("api", 1, data, source, remoteIp) ;//No I18N
	}
	
	/**
	 * Uses the "default" pool.
	 */
	public static int sendMetaPacketToApi(int metaType, String metaData, String apiName, String prd) throws Exception {
		return sendMetaPacketToApi(metaType, metaData, apiName, prd, "default");//No I18N
	}
	
}
