/*
 * Singleton tracker, TRACKER, that closes HTTP requests whose read deadline has passed. It is
 * built on VariableTimeOutListenerV2 with the name "NIO/ReadTimeOutListener" and 10 * 1000L.
 * isExpired compares the current time with the request's read expiry time, and handleExpired
 * reports each request that is still open with code -2 and then closes it.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.VariableTimeOutListenerV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class ReadTimeOutListener extends	VariableTimeOutListenerV2
{
	private static final Logger logger = Logger.getLogger(ReadTimeOutListener.class.getName());
	private static final Logger mtlogger = Logger.getLogger("messagetracker");
	public static final ReadTimeOutListener TRACKER = new ReadTimeOutListener();

	private ReadTimeOutListener()
	{
		super("NIO/ReadTimeOutListener", 10 * 1000L);
	}

	public boolean isExpired(Object obj)
	{
		HttpRequest request = (HttpRequest) obj;
		// A request counts as expired once the current time reaches its deadline, exactly equal
		// included.
		return System.currentTimeMillis() >= request.getReadExpireTime();
	}

	public boolean isInvalidEntry(Object obj, long nextSleepTime)
	{
		// Validity depends on the request and the given nextSleepTime.
		return ((HttpRequest) obj).isInvalidReadTimeoutEntry(nextSleepTime);
	}
	public void handleExpired(ArrayList list)
	{
		HttpRequest client = null;
		logger.info("Expired Request List " + list.size());
		Iterator it = list.iterator();
		long readexpired = 0;
		while (it.hasNext())
		{
			client = (HttpRequest) it.next();
			try
			{
				if (!client.isClosed())
				{
					// Failures in the -2 dispatch are swallowed so that close below still runs for
					// every entry in the list.
					ContextManager.processEventDispatcher(client.getContext(),  client, -2, true);
				}
			}
			catch (Exception ex)
			{
			}
			client.close();
		}
		if (readexpired > 0)
		{
			mtlogger.info("Incomplete Read count " + readexpired);
		}
	}

}
