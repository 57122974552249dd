package com.adventnet.wms.common.websocket;

import java.net.URI;

/**
 * Creates client WebSockets to a ws:// or wss:// url.
 */
public class WebSocketFactory
{
	public static WebSocket createSocket(String url) throws Exception
	{
		URI uri = new URI(url);
		String scheme = uri.getScheme();
		if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme))
		{
			throw new IllegalArgumentException("Not a WebSocket url: " + url);
		}
		return new WebSocket(uri);
	}
}
