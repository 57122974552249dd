// Stand-in for the REST-resource framework's RESTProperties: the server URL of each REST app.
package com.zoho.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RESTProperties
{
	private static final Map<String, String> SERVERS = new ConcurrentHashMap<String, String>();

	public static void init(String appName, String serverUrl)
	{
		SERVERS.put(appName, serverUrl);
	}

	public static String getServerURL(String appName)
	{
		return SERVERS.get(appName);
	}
}
