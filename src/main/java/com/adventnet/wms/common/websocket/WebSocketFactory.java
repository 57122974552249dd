package com.adventnet.wms.common.websocket;

import com.adventnet.wms.common.exception.WMSCommunicationException;

import java.net.URI;

/**
 * Creates client WebSockets to a ws:// or wss:// url.
 */
public class WebSocketFactory
{
	/**
	 * A socket for one kind of connection to the servers (2: a query connection); the kind does not
	 * change how it connects.
	 */
	public static WebSocket createSocket(String url, int type) throws WMSCommunicationException
	{
		return createSocket(url);
	}

	public static WebSocket createSocket(String url) throws WMSCommunicationException
	{
		try
		{
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			if ("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))
			{
				return new WebSocket(uri);
			}
		}
		catch (Exception e)
		{
			throw new WMSCommunicationException("Invalid WebSocket url: " + url + " (" + e.getMessage() + ")");
		}
		throw new WMSCommunicationException("Not a WebSocket url: " + url);
	}
}
