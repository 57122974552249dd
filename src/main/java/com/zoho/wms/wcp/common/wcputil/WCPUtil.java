package com.zoho.wms.wcp.common.wcputil;

import com.zoho.wms.wcp.common.WCPConfManager;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCPUtil
{
	private static Logger logger = Logger.getLogger(WCPUtil.class.getName());

	/**
	 * One lock object per name. A lock stays after its release call: a thread may still wait on it,
	 * and a new object would let a later caller in beside that thread. The names are the clusters,
	 * pools and APIs, which the callers keep in maps of their own.
	 */
	private static ConcurrentHashMap<String, Object> clusterLocks = new ConcurrentHashMap<String, Object>();
	private static ConcurrentHashMap<String, Object> createConnLocks = new ConcurrentHashMap<String, Object>();
	private static ConcurrentHashMap<String, Object> registerLocks = new ConcurrentHashMap<String, Object>();
	private static ConcurrentHashMap<String, Object> objLocks = new ConcurrentHashMap<String, Object>();

	/**
	 * True for null, blank, or the text "null" after trimming, so " null " also counts as null.
	 */
	public static boolean isNull(String data)
	{
		if (data == null || data.trim().equals("") || data.trim().equals("null"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Logs at INFO, but only while WCPConfManager has debug logs enabled.
	 */
	public static void printDebugLogs(String LogStr)
	{
		if (WCPConfManager.isDebugLogsEnabled())
		{
			logger.info(LogStr);
		}
	}

	public static void printDebugLogs(String LogStr, Exception e)
	{
		if (WCPConfManager.isDebugLogsEnabled())
		{
			logger.log(Level.INFO, LogStr, e);
		}
	}

	public static int parseInt(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue)
	{
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static long getLong(String value, long defaultValue)
	{
		return parseLong(value, defaultValue);
	}

	public static Object getLockForCluster(String cluster)
	{
		return clusterLocks.computeIfAbsent(cluster, k -> new Object());
	}

	public static void releaseClusterLock(String cluster)
	{
	}

	public static Object getCreateConnLock(String poolName)
	{
		return createConnLocks.computeIfAbsent(poolName, k -> new Object());
	}

	public static void releaseCreateConnLock(String poolName)
	{
	}

	public static Object getObjLockForRegister(String ip)
	{
		return registerLocks.computeIfAbsent(ip, k -> new Object());
	}

	public static void releaseObjForRegister(String ip)
	{
		// The lock stays while the ip has sessions being registered elsewhere; dropping it only
		// costs a new object on the next call.
	}

	public static Object getObjLock(String name)
	{
		return objLocks.computeIfAbsent(name, k -> new Object());
	}

	public static void releaseObjLock(String name)
	{
	}

	/**
	 * Server type of a cluster: the cluster name up to its first "-" (for example "wms-c1" gives
	 * "wms"); a name with no "-" is its own type.
	 */
	public static String getServerType(String cluster)
	{
		if (cluster == null)
		{
			return null;
		}
		int index = cluster.indexOf('-');
		return index > 0 ? cluster.substring(0, index) : cluster;
	}

	/**
	 * Bundle of an API pool: the pool name up to its first "-" (pools are named "<bundle>-<use>").
	 */
	public static String getBundleName(String poolName)
	{
		return getServerType(poolName);
	}

	public static boolean isValidIPAddress(String ip)
	{
		if (isNull(ip))
		{
			return false;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length == 4)
		{
			for (String part : parts)
			{
				int value = parseInt(part, -1);
				if (value < 0 || value > 255)
				{
					return false;
				}
			}
			return true;
		}
		if (ip.indexOf(':') >= 0)
		{
			try
			{
				InetAddress.getByName(ip.trim());
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * A response packet that carries the rtcp idb session header is a callback for the rtcp path.
	 */
	public static boolean isRTCPCBPacket(WCPPacket packet)
	{
		if (packet == null || packet.getHeaderAsTable() == null)
		{
			return false;
		}
		return packet.getPacketType() == WCPPacketTypes.RESPONSE && packet.getHeaderAsTable().containsKey("x-rtcp-idb-sid");
	}

	public static boolean isRTCPCBPacket(WCPPacketV2 packet)
	{
		if (packet == null)
		{
			return false;
		}
		return packet.getPacketType() == WCPPacketTypes.RESPONSE && packet.getHeader("x-rtcp-idb-sid") != null;
	}

	/**
	 * "df" (direct), "rr" (round robin) and "ll" (least loaded) are the serving modes.
	 */
	public static boolean isValidServingMode(String servingMode)
	{
		return WCPConstants.WCP_DEFAULT_LB_TECHNIQUE.equals(servingMode) || WCPConstants.WCP_ROUND_ROBIN_LB_TECHNIQUE.equals(servingMode)
			|| WCPConstants.WCP_LEAST_LOADED_LB_TECHNIQUE.equals(servingMode);
	}

	public static Hashtable<String, String> copy(Hashtable<String, String> table)
	{
		return table == null ? new Hashtable<String, String>() : new Hashtable<String, String>(table);
	}
}
