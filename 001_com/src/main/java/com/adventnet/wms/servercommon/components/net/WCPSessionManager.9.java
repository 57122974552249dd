package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBResponseHandler;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPCBReqTimeOutListener;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.CommonUtil;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPSessionManager {

	private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());

	private static boolean initialized = false;

	private static Hashtable<String,NewWCPServerSessionMap> newUriMap = null;
	private static ConcurrentHashMap<String,List<String>> prdRemoteipMap = null;
	//Request-ID Map
	private static Hashtable<String,WCPFuture> wcpCBRequestMap ; 
 	private static Hashtable<String, ArrayList<String>> prdReqSourceMap;
	//WCP CB response Handler
	private static WCPCBResponseHandler cbResponseHandler = new WCPCBResponseHandler(WCPConfManager.getWCPHome()+ "cbresponse"+File.separator,"cbresponse",1000);
	private static WCPBundleValidator bundleValidator = null;

	private static boolean isBlocked = false;

	public static SecureRandom random = new SecureRandom();
	
	private static WCPStats wcpStats = null;
	
	
	public static boolean sendCBNotifyDataToAPI(String apiName, String prd,String setup, String ip, String poolName ,String data, int dataType) throws Exception {

		if(!WCPDispatcher.isInitialized()) {
			throw new Exception("WCP not Initialized-sendCBRequest");
		}
		boolean result = false;
		try {
			String reqSource = null;
			WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 4,  0L, null,  dataType, data);
			
			StringBuilder sourceName = new StringBuilder();
			sourceName.append(apiName);
			sourceName.append("-");
			sourceName.append(prd);
			sourceName.append("-");
			// An empty setup becomes "default", e.g. apiName "push", prd "crm" gives
			// "push-crm-default".
			sourceName.append(CommonUtil.isEmpty(setup) ? "default" : setup);
			String source = sourceName.toString();

			try {
				// Routing depends on which of ip and poolName are given. With both, the route is
				// explicit. With poolName only, the product's first remote ip is used. With
				// neither, a registered source is picked at random. An ip without a poolName is
				// rejected.
				if(ip != null && poolName != null) {
					//custom route handler for specific domain,remoteip
					reqSource = getRequestSource("api", apiName, prd, setup, ip, poolName);
				}
				else if(ip == null && poolName != null) {
					// getRemoteIp returns null for an unknown product, and that null is written
					// into the source as the text "null".
					reqSource = getRequestSource("api", apiName, prd, setup, getRemoteIp(prd), poolName);
				}
				else if(ip == null && poolName == null) {
					//default request handler
					reqSource = getRandomReqSource(source);
				}
				else {
					throw new Exception("Invalid sendCBNotifyData params. apiName="+apiName+" prd="+prd+" setup="+setup+" remoteIp="+ip+" poolName="+poolName);
				}
			} catch(Exception e) {
				logger.log(Level.SEVERE, "Error while constructing reqSource. apiName="+apiName+" prd="+prd+" setup="+setup+" ip="+ip+" poolName="+poolName, e);
				throw e;
			}
			result = writePacket("api", reqSource, packet);
		} catch(Exception ex) {
			logger.info("Exception - WCPSessionManager sendCBNotifyData" +" apiName="+apiName+" prd="+prd+" setup="+setup+" ip="+ip+" poolName="+poolName+" errMsg="+ex.getMessage());

			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.SEND_CB_NOTIFY_FAILED.getErrorCode(), 1L);
			// A failure is logged, counted once in StatsDB, then rethrown to the caller.
			throw ex;
		}
		return result;
	}

	private static String getRequestSource(String wcpApiUri, String apiName, String prd, String setup, String remoteIp, String poolName) {
		StringBuilder reqSource = new StringBuilder();
		reqSource.append(wcpApiUri);
		reqSource.append("|");
		reqSource.append(apiName);
		reqSource.append("-");
		reqSource.append(prd);
		reqSource.append("-");
		reqSource.append(CommonUtil.isEmpty(setup) ? "default" : setup);
		reqSource.append("|");
		reqSource.append(remoteIp);
		reqSource.append("|");
		reqSource.append(poolName);
		return reqSource.toString();
	}

	private static String getRandomReqSource(String source) throws Exception {
		// The lookup is done in lower case, so keys in prdReqSourceMap must be stored in lower
		// case to match.
		ArrayList<String> reqSourceList = prdReqSourceMap.get(source.toLowerCase());

		if(CommonUtil.isEmpty(reqSourceList)) {
			throw new Exception("No valid reqSource found. reqSourceList is empty. source="+source);
		}
		
		int minValue = 0;
		int	randomIndex = 0;
		int maxValue = reqSourceList.size();
		// With a single entry, index 0 is used without drawing a random number. Otherwise nextInt
		// gives an index from 0 to size-1.
		if(maxValue > 1) {
			randomIndex = minValue + random.nextInt(maxValue - minValue);
		}
		return reqSourceList.get(randomIndex);
	}

	protected static String getRemoteIp(String prd) {
		// Keys in prdRemoteipMap are matched in upper case. Only the first ip in the list is ever
		// returned.
		prd = prd.toUpperCase();
		if(prdRemoteipMap.containsKey(prd)) {
			return prdRemoteipMap.get(prd).get(0);
		}
		return null;
	}

	public static boolean invalidateWCPCBRequest(ArrayList<Object> list) {
		try {
			Iterator<Object> itr = list.iterator();
			while(itr.hasNext()) {
				String id = (String)itr.next();
				String[] splt = id.split("@");
				// Ids here are split on "@" as x@reqid@expiry, with the request id at index 1 and
				// the expiry in epoch millis at index 2. A malformed id throws and ends the loop
				// for the rest of the list.
				long expTime = Long.parseLong(splt[2]);
				if(System.currentTimeMillis() > expTime) {
					WCPFuture future = removeWCPFutureObj(splt[1]);
					if(future != null) {
						WCPRequest request = future.getRequest();
						// Expired requests are answered with a 408 "request_timeout" response so
						// anything waiting on the future gets a result instead of waiting for a
						// reply that will not come.
						WCPResponse response = new WCPResponse(request.getReqId(),null,null);
						response.setResponseCode("408");
						response.setResponseStr("request_timeout");
						future.setResponse(response);
						logger.info("WCPCBRequest Canceled due to timeout. reqid="+splt[1]+" source="+future.getPoolName()+" ip="+request.getDestinationIp()+" uri="+request.getURI());
						
						//Add WCP CB Request TimeOut stats
						wcpStats.addWCPRequestTimeout(future.getPoolName(), request.getDestinationIp(), request.getURI(), String.valueOf(future.isFutureofFrwdReq()),"TimeOut");
					}
					// The tracker entry is dropped even when no future was found, so an expired id
					// is never tracked again.
					WCPCBReqTimeOutListener.TRACKER.remove(expTime, id);
				} else {
					// Ids that have not yet expired are touched, which keeps them in the tracker
					// for a later pass.
					WCPCBReqTimeOutListener.TRACKER.touch(expTime, id);
				}
			}
		} catch(Exception ex) {
			logger.log(Level.SEVERE,"NSERR--> Error while invalidating WCPCBRequest. "+list,ex);
		}
		// Always true, even when the loop above stopped on an exception.
		return true;
	}

	public static WCPFuture removeWCPFutureObj(String reqid) {
		return wcpCBRequestMap.remove(reqid);
	}

	public static WCPFuture getWCPFutureObj(String reqid) {
		return wcpCBRequestMap.get(reqid);
	}

	public static boolean isWCPCBReqExpired(String id) {
		try {
			String []splt  = id.split("@");
			long expTime = Long.parseLong(splt[2]);
			if(System.currentTimeMillis() > expTime) {
				return true;
			}
			return false;
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception while checking isWCPCBReqExpired",e);
		}
		// If the id cannot be parsed, it is treated as expired.
		return true;
	}

	public static boolean isValidCBRequest(String id) {
		try {
			String []splt  = id.split("@");
			long expTime = Long.parseLong(splt[2]);
			if(System.currentTimeMillis() > expTime) {
				return false;
			}
			return wcpCBRequestMap.containsKey(splt[1]);
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception in isValidRequest",e);
		}
		// If the id cannot be parsed, it is treated as invalid.
		return false;
	}
	
	public static void receiveCBResponse(String id, WCPPacket packet) {
		// In this method the id is read as reqSource@sid@reqid, and the future is looked up by the
		// third part.
		String[] data = id.split("@");
		String reqSource = data[0];
		String sid = data[1];
		String reqid = data[2];
		if(wcpCBRequestMap.get(reqid) != null) {
			try {
				if(packet != null) {
					// Only packets of type 15 are queued to the response handler. Other types, and
					// a null packet, are dropped without a log.
					if(packet.getPacketType() == 15) {
						cbResponseHandler.putData(reqSource,packet);
					}
				}
			} catch(Exception ex) {
				logger.log(Level.SEVERE, "[Exception - processWCPCBRequestData]["+reqSource+"]["+ex.getMessage()+"]",ex);
			}
		}
		else {
			logger.info("[WCP][No WCPFutureObject WCPCBRequest]["+reqSource+"]["+sid+"]["+reqid+"]");
		}
	}

	public static boolean isInitialised() {
		return initialized;
	}

	public static long getCBResponseHandlerQueueSize() {
		return cbResponseHandler.getQueueSize();
	}

	public static boolean hasAPIConnections() {
		// This check keeps newUriMap from being read before init, when it is still null.
		if(initialized) {
			return  newUriMap.containsKey("api");
		}
		return false;
	}

	public static void setBlockStatus(boolean connectionBlocked) {
		isBlocked = connectionBlocked;
	}

	public static int getIDBSessionCount()
    {
        int sessions = 0;
        try
        {
            NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb");
            if (!serverSessionMap.overAllMap.containsKey("idbserver-main"))
            {
                logger.log(Level.INFO, "HB--> getIDBSessionCount. No IDB Sessions found");
                return 0;
            }
            for (String domain : serverSessionMap.overAllMap.get("idbserver-main").keySet())
            {
                for (String poolName : serverSessionMap.overAllMap.get("idbserver-main").get(domain).keySet())
                {
                    sessions += serverSessionMap.overAllMap.get("idbserver-main").get(domain).get(poolName).size();
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getting getIDBSessionCount", e);
            // Returns -1 on any error, for example when there is no "idb" entry. This keeps it
            // apart from a real count of 0.
            return -1;
        }
        return sessions;
    }

	protected static ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String,Long>>> getIDBSessionsMap() {
		try {
			NewWCPServerSessionMap serverSessionMap = newUriMap.get("idb");
			if (!serverSessionMap.overAllMap.containsKey("idbserver-main")) {
				logger.log(Level.INFO, "HB--> getIDBSessionsMap. No IDB Sessions found");
				return null;
			}
			// Returns the map that is held here, so changes made to it by callers are seen here
			// too.
			return serverSessionMap.overAllMap.get("idbserver-main");
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while getting getIDBSessionsMap", e);
		}
		return null;
	}

	public static boolean registerBundleValidator(WCPBundleValidator bundlevalidator) {
		if(bundlevalidator == null) {
			logger.info("WCPERR--> bundleValidator is null");
			return false;
		}
		// Only the first non-null validator is kept. Later calls return false.
		if(bundleValidator == null) {
			bundleValidator = bundlevalidator;
			logger.info("HB--> bundleValidator registered successfully");
			return true;
		} else {
			logger.info("WCPERR--> registering bundleValidator failed, Already Registered.");
			return false;
		}
	}
	public static WCPStats getWCPStats() {
		return wcpStats;
	}
}
