/*
 * Parses the admin server's proxy conf string into static fields that the getters read, and each
 * later call to initialise overwrites them.
 */
package com.adventnet.wms.servercommon.proxy;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The outbound HTTP proxy of this server, from the admin server's "_proxyconf" server conf
 * (keys host, port, username, password).
 */
public class ProxyConfManager
{
	private static final Logger LOGGER = Logger.getLogger(ProxyConfManager.class.getName());

	private static volatile String host;
	private static volatile int port = -1;
	private static volatile String userName;
	private static volatile String password;

	/**
	 * The fields are written one at a time, so a concurrent reader can see a mix of old and new
	 * values. A missing port gives -1. On a bad port, host is already replaced while the user name
	 * and password keep their old values; any failure is only logged.
	 */
	public static void initialise(String props)
	{
		try
		{
			Hashtable<String, String> conf = (Hashtable<String, String>) HttpDataWraper.getObject(props);
			host = conf.get("host");
			String portValue = conf.get("port");
			port = portValue == null ? -1 : Integer.parseInt(portValue.trim());
			userName = conf.get("username");
			password = conf.get("password");
			LOGGER.info("NS--> proxy conf loaded. host=" + host + " port=" + port + " username=" + userName);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "NS--> Error while loading proxy conf.", e);
		}
	}

	public static String getHost()
	{
		return host;
	}

	public static int getPort()
	{
		return port;
	}

	public static String getUserName()
	{
		return userName;
	}

	public static String getPassword()
	{
		return password;
	}
}
