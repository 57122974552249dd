/*
 * Holds process-wide WCP settings in static fields, mostly fixed defaults read through getters
 * with a few setters, and caches an access token per API. The static block runs initialize on
 * first use of the class to record the local host address. getAccessToken returns the cached token
 * unless forced; a missing or forced token is refreshed through WCPAdminUtil.updateAccessToken
 * under a per-API lock, reusing the cached value when the last successful refresh was under 10
 * seconds ago. Under the CUSTOM security type the token comes from WCPSessionManager.getISCSign
 * instead.
 */
package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.components.net.util.WCPAdminUtil;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPConfManager
{
	private static final Logger LOGGER = Logger.getLogger(WCPConfManager.class.getName());

	/**
	 * Stays null if the local host lookup fails, since initialize ignores that exception.
	 */
	private static String serverIp = null;

	private static int wcpPort = 7070;
	private static boolean sslEnabled = false;
	private static String wcpURI = "/wcpapi";
	private static int wcpIPQueueSize = 1000;
	private static int wcpMaxDataPerConn = 300;
	private static int wcpMaxDataAddRetryCount = 3;
	private static long wcpMaxRetryTime= 60000L;//1 min
	private static long wcpMaxConnIdelTime = 3 * 60 * 1000;//3 mins
	private static long wcpMaxAckRetryTime = 30000L;//30 secs
	private static int newConnectionThreshold = 30;

	private static long requestTimeOutInMillis = 10 * 1000L;//10 secs

	private static String wcpLBTechnique = "rr";
	
	private static boolean isDebugLogsEnabled = false;
	/**
	 * 10485760 equals 10 × 1024 × 1024.
	 */
	private static long wcpMaxAcceptableDataSize = 10485760L;

	/**
	 * API name to token; the refresh path reads its result from here.
	 */
	private static Hashtable<String, String> accessTokenMap = new Hashtable<>();
	/**
	 * API name to the time in milliseconds of the last successful refresh.
	 */
	private static Hashtable<String,Long> lastUpdatedAccesskeyTime = new Hashtable<>();

	static
	{
		initialize();
	}

	/**
	 * Always returns true, even when the address lookup failed.
	 */
	public static boolean initialize()
	{
		try
		{
			serverIp = InetAddress.getLocalHost().getHostAddress();
		}
		catch(Exception ex)
		{
			ex = null;
		}

		LOGGER.info("[WCP] WCP Conf Manager initialised successfully. ");
		return true;
	}

	public static int getWCPPort()
	{
		return wcpPort;
	}

	public static boolean isSSLEnabled()
	{
		return sslEnabled;
	}

	public static String getWCPURI()
	{
		return wcpURI;
	}

	public static int getWCPIPQueueSize()
	{
		return wcpIPQueueSize;
	}

	public static int getWCPMaxDataPerConn()
	{
		return wcpMaxDataPerConn;
	}

	public static int getWCPMaxDataAddRetryCount()
	{
		return wcpMaxDataAddRetryCount;
	}

	public static String getWCPLBTechnique()
	{
		return wcpLBTechnique;
	}

	public static String getServerIp()
	{
		return serverIp;
	}

	public static long getWCPMaxRetryTime()
	{
		return wcpMaxRetryTime;
	}

	public static int getNewConnectionThreshold()
	{
		return newConnectionThreshold;
	}

	public static long getWCPMaxConnIdelTime()
	{
		return wcpMaxConnIdelTime;
	}

	public static long getWCPMaxAckRetryTime()
	{
		return wcpMaxAckRetryTime;
	}

	public static boolean isDebugLogsEnabled()
	{
		return isDebugLogsEnabled;
	}

	public static void setDebugLogStatus(boolean status)
	{
		isDebugLogsEnabled = status;
	}
	
	public static long getWcpMaxAcceptableDataSize()
	{
		return wcpMaxAcceptableDataSize;
	}

	public static void setWcpMaxAcceptableDataSize(long size)
	{
		wcpMaxAcceptableDataSize = size;
	}
	
	public static void setWCPRequestTimeOut(long timeOutInMillis)
	{
		LOGGER.info("HB--> setWCPRequestTimeOut="+timeOutInMillis+"ms");
		requestTimeOutInMillis = timeOutInMillis;
	}

	public static long getWCPRequestTimeOut()
	{
		return requestTimeOutInMillis;
	}

	public static void setAccessToken(String apiName, String accessToken)
	{
		accessTokenMap.put(apiName, accessToken);
	}

	public static void updateAccessToken(String apiName)
	{
		// Forces a refresh that bypasses the cached token, though the 10-second window still
		// applies.
		getAccessToken(apiName, true);
	}
	
	public static String getAccessToken(String apiName)
	{
		return getAccessToken(apiName, false);
	}
	
	private static String getAccessToken(String apiName, boolean forceUpdate)
	{
		if(WCPAPIDispatcher.getSecurityType() == WCPConstants.SecurityType.CUSTOM) {
			return WCPSessionManager.getISCSign(apiName);
		}

		// The normal path: a cached token is returned without taking any lock.
		if(!forceUpdate && accessTokenMap.containsKey(apiName)) {
			return accessTokenMap.get(apiName);
		}

		try {
			// Skip the refresh if the token was updated within the last 10 seconds
			if(lastUpdatedAccesskeyTime.containsKey(apiName)) {
				// Quick check before locking: a refresh at time t and a call at t+4000 ms returns
				// the cached token.
				long time = lastUpdatedAccesskeyTime.get(apiName);

				if(System.currentTimeMillis() - time < 10*1000L) {
					return accessTokenMap.get(apiName);
				}
			}
		
			synchronized(WCPUtil.getObjLock(apiName)) {
				// Checked again inside the lock because another thread may have refreshed while
				// this one waited.
				if(lastUpdatedAccesskeyTime.containsKey(apiName)) {
					long time = lastUpdatedAccesskeyTime.get(apiName);

					if(System.currentTimeMillis() - time < 10*1000L) {
						return accessTokenMap.get(apiName);
					}
				}
				// On false nothing is stamped, so the method returns null and the next call tries
				// again.
				if(WCPAdminUtil.updateAccessToken(apiName)) {
					LOGGER.log(Level.INFO, "WCPAPI--> AccessToken updated successfully. apiName={0}", new Object[]{apiName});
					lastUpdatedAccesskeyTime.put(apiName, System.currentTimeMillis());
					return accessTokenMap.get(apiName);
				}
			}
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "WCPAPI--> Exception while getting accessToken. apiName="+apiName,ex);
		} finally {
			// Runs on every exit from the try, including the early returns above.
			WCPUtil.releaseObjLock(apiName);
		}
		return null;
	}
}
