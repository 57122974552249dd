/*
 * Keeps three per-thread slots: the connection being served, the current request's WCPRequestInfo
 * and a table of RTCP headers. Getters that derive from the connection return null when no
 * connection is set. info() creates request info on first access, so the request getters return
 * defaults (null or false) instead of failing. Values stay on the thread until the matching clear
 * or remove call, so a reused thread otherwise carries them into its next task.
 */
package com.zoho.wms.wcp.common;

import com.zoho.wms.wcp.common.connection.WCPConnection;
import com.zoho.wms.wcp.common.wcputil.WCPConstants;

import java.util.Hashtable;
import java.util.List;

/**
 * Per-thread WCP context. The connection whose packet the thread is handling (set by the
 * connection before it hands the packet on) answers who the remote end is; the WCPRequestInfo set
 * for each request holds what that request carries.
 */
public class WCPThreadLocal
{
	private static final ThreadLocal<WCPConnection> connection = new ThreadLocal<WCPConnection>();
	private static final ThreadLocal<WCPRequestInfo> requestInfo = new ThreadLocal<WCPRequestInfo>();
	/**
	 * Holds a raw Hashtable of headers set by setRTCPCBInfo.
	 */
	private static final ThreadLocal<Hashtable> rtcpInfo = new ThreadLocal<Hashtable>();

	public static void setConnection(WCPConnection conn)
	{
		connection.set(conn);
	}

	public static WCPConnection getConnection()
	{
		return connection.get();
	}

	public static void clearConnection()
	{
		// Uses remove rather than set(null), so no entry is left on the thread.
		connection.remove();
	}

	public static String getPoolName()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getPoolName();
	}

	public static String getRemoteIp()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getRemoteIP();
	}

	/**
	 * Product of the remote API client (its server type); null on a server stream.
	 */
	public static String getPRD()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getPrd();
	}

	public static String getApiName()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getApiName();
	}

	public static WCPConstants.ClientType getClientType()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getClientType();
	}

	public static String getRemoteServerType()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getRemoteServerType();
	}

	public static String getRemoteClusterName()
	{
		WCPConnection conn = connection.get();
		return conn == null ? null : conn.getClusterName();
	}

	public static void setRequestInfo(WCPRequestInfo info)
	{
		requestInfo.set(info);
	}

	public static void clearRequestInfo()
	{
		// After this, the next access creates a fresh info with every field reset.
		requestInfo.remove();
	}

	/**
	 * Even a getter goes through here, so calling getModule() on a clean thread creates and stores
	 * a new WCPRequestInfo and returns null.
	 */
	private static WCPRequestInfo info()
	{
		WCPRequestInfo info = requestInfo.get();
		if (info == null)
		{
			info = new WCPRequestInfo();
			requestInfo.set(info);
		}
		return info;
	}

	public static void setRequestPrd(String prd)
	{
		info().requestPrd = prd;
	}

	public static String getRequestPrd()
	{
		return info().requestPrd;
	}

	public static void setModule(String module)
	{
		info().module = module;
	}

	public static String getModule()
	{
		return info().module;
	}

	public static void setSubModule(String subModule)
	{
		info().subModule = subModule;
	}

	public static String getSubModule()
	{
		return info().subModule;
	}

	public static void setRKey(String rkey)
	{
		info().rkey = rkey;
	}

	public static String getRKey()
	{
		return info().rkey;
	}

	public static void setRKeys(List<String> rkeys)
	{
		info().rkeys = rkeys;
	}

	public static List<String> getRKeys()
	{
		return info().rkeys;
	}

	public static void setAsBroadcastRequest(boolean broadcast)
	{
		info().broadcastRequest = broadcast;
	}

	public static boolean isBroadcastRequest()
	{
		return info().broadcastRequest;
	}

	/**
	 * Marks that the request's routing key passed the filter, so it is not filtered again here.
	 */
	public static void rKeyFilterPassed()
	{
		// One-way: nothing here resets the flag except clearRequestInfo.
		info().rkeyFilterPassed = true;
	}

	public static boolean isRKeyFilterPassed()
	{
		return info().rkeyFilterPassed;
	}

	public static void setRTCPCBInfo(Hashtable headers)
	{
		rtcpInfo.set(headers);
	}

	public static Hashtable getRtcpInfo()
	{
		return rtcpInfo.get();
	}

	public static void removeRTCPCBInfo()
	{
		rtcpInfo.remove();
	}
}
