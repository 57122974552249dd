package com.zoho.wms.wcp.common.util;

import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hook around each request an API's pools send: start when it goes out, complete when its
 * response (or time-out) comes. An API registers its implementation class by name; one instance
 * is made per request.
 */
public abstract class WCPInstrumentation
{
	private static final Logger LOGGER = Logger.getLogger(WCPInstrumentation.class.getName());
	private static final ConcurrentHashMap<String, Class<? extends WCPInstrumentation>> impls = new ConcurrentHashMap<String, Class<? extends WCPInstrumentation>>();

	public static void registerImpl(String apiName, Class<? extends WCPInstrumentation> impl)
	{
		impls.put(apiName, impl);
	}

	/**
	 * A new instance of the class registered for the API, or null when none is.
	 */
	public static WCPInstrumentation getInstance(String apiName)
	{
		Class<? extends WCPInstrumentation> impl = apiName == null ? null : impls.get(apiName);
		if (impl == null)
		{
			return null;
		}
		try
		{
			return impl.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to create WCPInstrumentation for " + apiName, e);
			return null;
		}
	}

	public abstract void start(String reqId, String reqUri, WCPRequest req);

	public abstract void complete(WCPRequest req, WCPResponse res);
}
