package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.WCPAccessLogger;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSessionManager
{
	/**
	 * All maps stay null until initialized is set, which is why the send methods check initialized
	 * before touching them.
	 */
	private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());
	private static boolean initialized = false;
	private static Hashtable<String, NewWCPServerSessionMap> newUriMap = null;
	private static Hashtable<String, WCPConnection> sidConnMap = null;
	private static Hashtable<String, String> requestIdMap = null;

    /**
     * The source key is built as module-product-setup, and remoteIp is null, so every IP and pool
     * of that source is reached.
     */
    public static int sendMetaPacketToApi(int metaDataType, String metaData, String module, String product, String setup) throws Exception {
        StringBuilder source = new StringBuilder();
        source.append(module).append("-").append(product).append("-").append(setup);
        return sendMetaPacket("api", metaDataType, metaData, source.toString(),null);
    }

    public static int sendMetaPacketToApi(int metaDataType, String metaData) throws Exception {
        // Reaches every source registered under the "api" uri.
        return sendMetaPacketToAll(metaDataType, metaData, "api");
    }

	public static int sendMetaData(String connPoolName, String clusterName, int metaDataType, String metaData) throws Exception {
		// Targets the "srv" uri, with clusterName used as the source key.
		return sendMetaPacket("srv", metaDataType, metaData, clusterName, null, connPoolName);
	}
	
	public static int sendMetaData(String connPoolName, String clusterName, String remoteIp,int metaDataType, String metaData) throws Exception {
		return sendMetaPacket("srv", metaDataType, metaData, clusterName, remoteIp, connPoolName);
	}
	
	protected static int sendMetaPacket(String uri, int metaDataType, String metaData, String source, String remoteIp) throws Exception {
		return sendMetaPacket("api", metaDataType, metaData, source, remoteIp, null);
	}

	public static int sendMetaPacket(int metaDataType, String metaData, String source, String remoteIp, String connPoolName) throws Exception {
		return sendMetaPacket("api", metaDataType, metaData, source, remoteIp, connPoolName);
	}
	
	/**
	 * Sends one meta packet per pool under the given uri and source, walking overAllMap as source,
	 * then remote IP, then pool name, then sid. A null remoteIp covers every IP and a null
	 * connPoolName covers every pool. Returns the number of packets sent. Throws if the manager is
	 * not initialized or if the uri or source has no entry.
	 */
	protected static synchronized int sendMetaPacket(String uri, int metaDataType, String metaData, String source, String remoteIp, String connPoolName) throws Exception {
		if(!initialized) throw new Exception("WCP not Initialized");
		if(newUriMap.containsKey(uri)) {
			int count=0;
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			if(srvSessionMap.overAllMap.containsKey(source)){
				// The loop visits every source but acts only on the one equal to source, which
				// containsKey has already confirmed.
				for(String sour:srvSessionMap.overAllMap.keySet()){
					if(sour.equals(source)){
						for(String rIp:srvSessionMap.overAllMap.get(sour).keySet()){
							if(remoteIp==null){
								for(String poolName:srvSessionMap.overAllMap.get(sour).get(rIp).keySet()){
									if(connPoolName==null){
										for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
											if(sidConnMap.containsKey(sidq)){
												sendMetaData(sidq, metaDataType, metaData);
												logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
												count++;
												// Stop at the first sid that still has a connection,
												// so each pool gets exactly one copy. For example,
												// two IPs with two pools each give at most 4 sends.
												break;
											}
										}
									}else{
										if(poolName.equals(connPoolName)){
											for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
												if(sidConnMap.containsKey(sidq)){
													sendMetaData(sidq, metaDataType, metaData);
													logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
													count++;
													break;
												}
											}
										}
									}
								}
							}else{
								// Once a remoteIp is given, every pool under it is used and
								// connPoolName is not consulted.
								if(rIp.equals(remoteIp)){
									for(String poolName:srvSessionMap.overAllMap.get(sour).get(rIp).keySet()){
										for(String sidq:srvSessionMap.overAllMap.get(sour).get(rIp).get(poolName).keySet()){
											if(sidConnMap.containsKey(sidq)){
												sendMetaData(sidq, metaDataType, metaData);
												logger.info("HB--> sending meta packet.. source="+sour+" ip="+rIp+" poolName="+poolName+" sid="+sidq);	
												count++;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				logger.info("HB--> meta data sent to uri="+uri+". source="+source+" remoteIp="+remoteIp+" totalSessions="+count);
				return count;
			} else {
				throw new Exception("Session not found for source=" + source);
			}
		} else {
			throw new Exception("No Session found for uri=" + uri + ". source=" + source+ " remoteIp=" + remoteIp);
		}
	}

	/**
	 * Sends one meta packet per pool for every source under uri. Returns -1 when not initialized
	 * or when the uri is absent, and 0 when no live session exists. A failure in one pool is
	 * logged and the remaining pools are still tried.
	 */
	protected static synchronized int sendMetaPacketToAll(int metaDataType, String metaData, String uri) throws Exception {
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return -1;
		}
		int count=0;
		if(newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			for(String source:srvSessionMap.overAllMap.keySet()){
				for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
					for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
						try{
							for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
								if(sidConnMap.containsKey(sids)){
									sendMetaData(sids, metaDataType, metaData);
									logger.info("HB--> sending meta packet.. uri="+uri+" source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);
									count++;
									break;
								}		
							}
						}catch(Exception e){
							logger.log(Level.INFO, "WCP-Exception while Sending MetaPacket to poolName={0} exception={1}", new Object[] {poolName,e});
						}
					}
				}
			}
			if(count==0){
				logger.info("HB--> No sessions found [Meta]");
			}
			logger.info("HB--> meta data sent to all APi totalSessions=" + count);
			return count;
		} else {
			logger.info("WCPERR--> uri not found. uri="+uri+" newUriMap="+newUriMap);
			return -1;
		}
	}

    /**
     * Selects sources whose text before the first '-' equals module, ignoring case. Sources are
     * built as module-product-setup, so "mod-p-s" matches "MOD".
     */
    public static synchronized int sendMetaPacketToApi(int metaDataType, String metaData, String module) throws Exception {
        if(!initialized) {
            StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
            return -1;
        }
        int count=0;
        if(newUriMap.containsKey("api")) {
            NewWCPServerSessionMap srvSessionMap = newUriMap.get("api");
            for(String source:srvSessionMap.overAllMap.keySet()){
                if(module.equalsIgnoreCase(source.split("-")[0])){
                    for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
                        for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
                            for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
                                if(sidConnMap.containsKey(sids)){
                                    sendMetaData(sids, metaDataType, metaData);
                                    logger.info("HB--> sending meta packet to API..  source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if(count==0){
                logger.info("HB--> No sessions found [Meta]");
            }
            logger.info("HB--> meta data sent to all APi totalSessions=" + count);
            return count;
        } else {
            logger.info("WCPERR--> uri not found. uri=api newUriMap="+newUriMap);
            return -1;
        }
    }
    
    public static void sendControlDataToApi(String remoteIp, int controlDataType, Hashtable<String, String> controlData) throws Exception{
        sendControlDataToApi(null, remoteIp, controlDataType, controlData);
    }
    
	public static void sendControlDataToApi(String source, String remoteIp, int controlDataType, Hashtable<String, String> controlData) throws Exception{
	    sendControlDataToApi(source, remoteIp, null, controlDataType, controlData);
    }
	
	/**
	 * remoteIp must be non-empty, or an exception is thrown. An empty source means every source
	 * that has remoteIp. Sends one control packet per selected pool.
	 */
	public static synchronized void sendControlDataToApi(String source, String remoteIp, String connPoolName, int controlDataType, Hashtable<String, String> controlData) throws Exception{
		if(CommonUtil.isEmpty(remoteIp)) throw new Exception("remoteip is null or empty");
		if(newUriMap.containsKey("api")) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get("api");
			if(CommonUtil.isEmpty(source)){
				for(String sour:srvSessionMap.overAllMap.keySet()){
					if(srvSessionMap.overAllMap.get(sour).containsKey(remoteIp)){
						if(CommonUtil.isEmpty(srvSessionMap.overAllMap.get(sour).get(remoteIp).get(connPoolName))){
							for(String poolName:srvSessionMap.overAllMap.get(sour).get(remoteIp).keySet()){
								for(String sid:srvSessionMap.overAllMap.get(sour).get(remoteIp).get(poolName).keySet()){
									if(sidConnMap.containsKey(sid)){
										sendControlPacket(sid, controlDataType, controlData);
										logger.info("HB--> case1 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
										break;		
									}
								}
							}
						}else{
							for(String sid:srvSessionMap.overAllMap.get(sour).get(remoteIp).get(connPoolName).keySet()){
								if(sidConnMap.containsKey(sid)){
									sendControlPacket(sid, controlDataType, controlData);
									logger.info("HB--> case2 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
									break;		
								}
							}
						}
					}
				}
			}else{
				if(!CommonUtil.isEmpty(connPoolName)){
					for(String sid:srvSessionMap.overAllMap.get(source).get(remoteIp).get(connPoolName).keySet()){
						if(sidConnMap.containsKey(sid)){
							sendControlPacket(sid, controlDataType, controlData);
							logger.info("HB--> case4 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
							break;		
						}
					}
				}else{
					for(String poolName:srvSessionMap.overAllMap.get(source).get(remoteIp).keySet()){
						for(String sid:srvSessionMap.overAllMap.get(source).get(remoteIp).get(poolName).keySet()){
							if(sidConnMap.containsKey(sid)){
								sendControlPacket(sid, controlDataType, controlData);
								logger.info("HB--> case3 sending control packet to api source=" + source+" ip="+remoteIp+" poolName="+connPoolName+" sid="+sid);
								break;		
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends one control packet per pool, for every source, wherever the IP equals remoteIp. When
	 * not initialized it only records an error and returns. A missing uri is only logged.
	 */
	public static synchronized void sendControlData(String clusterName, String remoteIp, int controlDataType, Hashtable<String, String> controlData, String uri) throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return;
		}
		if(newUriMap.containsKey(uri)) {
			NewWCPServerSessionMap srvSessionMap = newUriMap.get(uri);
			for(String source:srvSessionMap.overAllMap.keySet()){
				for(String rIp:srvSessionMap.overAllMap.get(source).keySet()){
					if(rIp.equals(remoteIp)){
						for(String poolName:srvSessionMap.overAllMap.get(source).get(rIp).keySet()){
							for(String sids:srvSessionMap.overAllMap.get(source).get(rIp).get(poolName).keySet()){
								if(sidConnMap.containsKey(sids)){
									sendControlPacket(sids, controlDataType, controlData);
									logger.info("HB--> sending control packet.. uri="+uri+" source="+source+" ip="+rIp+" poolName="+poolName+" sid="+sids);	
									break;
								}
							}
						}
					}
				}
			}
		} else {
			logger.info("WCPERR--> uri not found. uri="+uri+" newUriMap="+newUriMap);
			return;
		}
	}

	/**
	 * WDS connections get a WCPPacketV2 whose payload buffer comes from the WCP memory pool, and
	 * other connections get a WCPPacket. Both are type 3. Write failures are recorded and
	 * swallowed. A null sid or one with no connection throws.
	 */
	private static void sendMetaData(String sid, int metaType, String data) throws Exception {
		if(sid!=null) {
			if(sidConnMap.containsKey(sid)) {
				try {
					if(sidConnMap.get(sid).isWDSConnection()){
						WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1L, 3, new WMap(), metaType, new WString(data).getByteBuff(MemPoolAllocator.getWCPPool()));
						sidConnMap.get(sid).writeData(packet);
					}else{
						WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 3, 0L, new Hashtable(), metaType, data);
						sidConnMap.get(sid).writeData(packet);
					}
					logger.info("HB--> metaPacket successfully sent. sid="+sid);
				} catch(Exception e) {
					StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_META_PACKET_FAILED.getErrorCode(),1L);
					logger.log(Level.SEVERE, "WCPERR--> Error in connection while sending metaPacket. sid="+ sid, e);
				}
			} else {
				StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.NO_VALID_SESSION_FOUND_ON_META.getErrorCode(),1L);
				WCPStats.addWCPErrorStats("NO_VALID_SESSION_FOUND_ON_META","[sid : "+sid+"]");
				logger.info("WCPERR--> sid="+ sid+" sidConnMap="+sidConnMap);
				throw new Exception("No Valid Session Present");
			}
		} else {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SESSION_ID_NULL.getErrorCode(),1L);
			WCPStats.addWCPErrorStats("SESSION_ID_NULL","[method : sendMetaData]");
			throw new Exception("Sid is null");
		}
	}


	public static boolean sendResponsePacket(String resId, String reqId,String data, String source, String rtcpSessionId) throws Exception {
		return sendResponsePacket(resId, reqId, data, source, rtcpSessionId, null);
	}

	/**
	 * resId is either "sid&requestSource" or a string whose part after the first '@' is the sid.
	 * For example, "s1&api|x" gives sid "s1", requestSource "api|x" and uri "api", while "n@s1"
	 * gives sid "s1". A resId with neither '&' nor '@' throws ArrayIndexOutOfBoundsException at
	 * sidArray[1].
	 */
	public static boolean sendResponsePacket(String resId, String reqId,String data, String source, String rtcpSessionId, Hashtable<String, String> resHeaders) throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return false;
		}
		// A null resHeaders is replaced by an empty table, so the servlet-name lookup and the
		// later puts always have a table to use.
		if(resHeaders == null) {
			resHeaders = new Hashtable<String, String>();
		}
		boolean writeStatus = false;
		// The request id is dropped before the write, so it is gone even when the write fails.
		requestIdMap.remove(reqId);
		
		String requestSource = null;
		String sid = null;
		String uri = null;
		// resId is either "sid&requestSource" or a form whose part after '@' is the sid
		String[] splt = resId.split("&");
		if(splt.length>1) {
			sid = splt[0];
			requestSource = splt[1];
			uri = requestSource.split("\\|")[0];
		} else {
			String[] sidArray = resId.split("@");
			sid = sidArray[1];
		}
		
		Hashtable<String,String> ht = new Hashtable<String, String>();
		ht.put("reqid",reqId);
		WCPPacket packet = WCPPacketizer.getPacketFromData(-1L,8,0L,ht,-1,data);
		if(!CommonUtil.isEmpty(source)){
			packet.addHeader("x-req-source-ip", source);
		}
		// With an rtcp session id the packet is rebuilt as type 13, and the original type 8 is
		// kept in x-rtcp-cb-packet-type.
		if(!CommonUtil.isEmpty(rtcpSessionId)) {
			ht.put("x-rtcp-idb-sid",rtcpSessionId);
			packet = WCPPacketizer.getPacketFromData(-1L,13,0L,ht,-1,data);
			packet.addHeader("x-rtcp-idb-sid",rtcpSessionId);
			packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(8));
		}
		// The size is taken before the timing and servlet headers are added, so it does not
		// include them.
		resHeaders.put("x-wcp-req-data-size", "" + (packet.getPayloadDataLength() + packet.getHeaderLength() )) ;
		long writeStartTime = System.currentTimeMillis();
		packet.addHeader("x-wcp-res-out-time", "" + writeStartTime);
		packet.addHeader("x-wcp-servlet-name", resHeaders.get("x-wcp-servlet-name"));	
		// A local connection for sid takes priority over routing by requestSource.
		if(sidConnMap.containsKey(sid)){
			try{
				writeStatus=sidConnMap.get(sid).writeData(packet);
			}catch(IOException e){
				logger.log(Level.SEVERE,"error in connection while sending response packet. sid="+sid + " res = "+resHeaders ,e);
			}

			// The remote service is taken from the connection itself, rather than from
			// requestSource.
			resHeaders.put("x-remote-service",  sidConnMap.get(sid).getRemoteServerType());
		} else{
			// No local connection for sid, so the packet goes through writePacket with the uri and
			// requestSource parsed from resId. Both are null when resId used the '@' form.
			writeStatus=writePacket(uri,requestSource,packet);

			resHeaders.put("x-remote-service",  requestSource);
		}
		// writeStartTime now holds the elapsed write time in milliseconds.
		writeStartTime = System.currentTimeMillis() - writeStartTime;
		resHeaders.put("x-wcp-res-write-status", writeStatus + "");
		resHeaders.put("x-wcp-aws-write-time-taken", writeStartTime + "");
		WCPAccessLogger.logResponse(resHeaders);
		return writeStatus;
	}

	/**
	 * Buffer-based variant. It returns no status, writes no access log, and an IOException from
	 * the write is only logged.
	 */
	public static void sendResponsePacket(String resId, String reqId,WByteBuffer data, String source, String rtcpSessionId)throws Exception{
		if(!initialized) {
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(),ComponentConstants.WCP_ENUM.SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED.getErrorCode(),1L);
			return ;
		}
		requestIdMap.remove(reqId);

		String requestSource = null;
		String sid = null;
		String uri = null;
		String[] splt = resId.split("&");

		if(splt.length>1) {
			sid = splt[0];
			requestSource = splt[1];
			uri = requestSource.split("\\|")[0];
		} else {
			String[] sidArray = resId.split("@");
			sid = sidArray[1];
		}
		
		WMap ht = new WMap();
		ht.put("reqid",reqId);

		WCPPacketV2 packet = WCPPacketizer.getPacketFromData(-1L,8,ht,-1,data);
		if(!CommonUtil.isEmpty(source)){
			packet.addHeader("x-req-source-ip", source);
		}

		if(!CommonUtil.isEmpty(rtcpSessionId)) {
			// The first packet is released before its type-13 replacement is built from the same
			// data.
			packet.release();
			ht.put("x-rtcp-idb-sid",rtcpSessionId);
			packet = WCPPacketizer.getPacketFromData(-1L,13,ht,-1,data);
			packet.addHeader("x-rtcp-idb-sid",rtcpSessionId);
			packet.addHeader("x-rtcp-cb-packet-type",Integer.toString(8));
		}
		if(sidConnMap.containsKey(sid)){
			try{
				sidConnMap.get(sid).writeData(packet);
			}catch(IOException e){
				logger.log(Level.SEVERE,"error in connection while sending response packet. sid="+sid,e);
			}
		}else{
				writePacket(uri,requestSource,packet);
		}
	}
}
