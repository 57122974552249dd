package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.WmsEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's home and data folders, its IP, its conf files and its external event log.
 * <ul>
 * <li>serverHome is the system property server.home (the working folder when unset), without a
 * trailing separator.</li>
 * <li>dataHome is serverHome/data/, with the trailing separator.</li>
 * </ul>
 */
public class ServerUtil
{
	private static final Logger logger = Logger.getLogger(ServerUtil.class.getName());
	/**
	 * One line per task-engine stage of an event: opr, rkey, prd, stage, times and status.
	 */
	private static final Logger externalLogger = Logger.getLogger("wms.external");

	public static String serverHome = new File(System.getProperty("server.home", ".")).getAbsolutePath();
	public static String dataHome = serverHome + File.separator + "data" + File.separator;

	private static String serverIP;

	/**
	 * Loads a properties file; null when it cannot be read.
	 */
	public static Properties getProperties(String file)
	{
		try(InputStream in = new FileInputStream(file))
		{
			Properties props = new Properties();
			props.load(in);
			return props;
		}
		catch(Exception exp)
		{
			logger.log(Level.INFO, "Unable to load properties " + file + " : " + exp.getMessage());
			return null;
		}
	}

	/**
	 * The IP this server is known by: the system property server.ip, else the local host address.
	 */
	public static synchronized String getServerIP()
	{
		if(serverIP == null)
		{
			serverIP = System.getProperty("server.ip");
			if(serverIP == null)
			{
				try
				{
					serverIP = InetAddress.getLocalHost().getHostAddress();
				}
				catch(Exception exp)
				{
					serverIP = InetAddress.getLoopbackAddress().getHostAddress();
				}
			}
		}
		return serverIP;
	}

	/**
	 * Monitoring instrumentation is on only when the system property wms.mi.enabled is true.
	 */
	public static boolean isMiDisabled()
	{
		return !Boolean.getBoolean("wms.mi.enabled");
	}

	public static void logExternal(WmsEvent event, String method, String status)
	{
		logExternal(event, method, 0L, 0L, status);
	}

	public static void logExternal(WmsEvent event, long queuingTime, long executionTime, String status, long usedMemory)
	{
		if(externalLogger.isLoggable(Level.FINE))
		{
			externalLogger.fine(line(event, "execute", queuingTime, executionTime, status) + " [" + usedMemory + "]");
		}
	}

	public static void logExternal(WmsEvent event, String method, long queuingTime, long executionTime, String status)
	{
		if(externalLogger.isLoggable(Level.FINE))
		{
			externalLogger.fine(line(event, method, queuingTime, executionTime, status));
		}
	}

	private static String line(WmsEvent event, String method, long queuingTime, long executionTime, String status)
	{
		return "[" + method + "] [" + event.getOpr() + "] [" + event.getRKey() + "] [" + event.getHeader("prd") + "] [" + queuingTime + "] [" + executionTime + "] [" + status + "]";
	}
}
