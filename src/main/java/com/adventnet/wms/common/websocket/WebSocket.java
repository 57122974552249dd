package com.adventnet.wms.common.websocket;

import com.adventnet.wms.common.exception.WMSCommunicationException;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A client WebSocket on the JDK's HTTP client: headers sent with the upgrade, text messages in
 * and out, and the handler told of open, message and close (code 1006 when the link fails). A connect
 * that fails throws, or with a handler is told to it as a close (1006).
 */
public class WebSocket
{
	private static final Logger LOGGER = Logger.getLogger(WebSocket.class.getName());

	private final URI uri;
	private final Map<String, String> headers = new HashMap<String, String>();
	private WebSocketHandler handler;
	private java.net.http.WebSocket socket;

	WebSocket(URI uri)
	{
		this.uri = uri;
	}

	public void addHeaders(Map<String, String> headers)
	{
		this.headers.putAll(headers);
	}

	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	/**
	 * The JDK's client sizes its own send buffers: the size asked for is only logged.
	 */
	public void setSendBufferSize(int size)
	{
		LOGGER.log(Level.FINE, "WebSocket send buffer size asked: {0} url={1}", new Object[]{size, uri});
	}

	public void setHandler(WebSocketHandler handler)
	{
		this.handler = handler;
	}

	public void connect() throws WMSCommunicationException
	{
		java.net.http.WebSocket.Builder builder = HttpClient.newHttpClient().newWebSocketBuilder();
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			builder.header(header.getKey(), header.getValue());
		}
		try
		{
			socket = builder.buildAsync(uri, new Listener()).get();
		}
		catch (Exception e)
		{
			if (handler == null)
			{
				throw new WMSCommunicationException("WebSocket connect failed: " + uri + " (" + e.getMessage() + ")");
			}
			LOGGER.log(Level.WARNING, "WebSocket connect failed. url=" + uri, e);
			handler.onClose(1006);
		}
	}

	public void write(String msg) throws WMSCommunicationException
	{
		if (socket == null)
		{
			throw new WMSCommunicationException("WebSocket not connected: " + uri);
		}
		try
		{
			socket.sendText(msg, true).get();
		}
		catch (Exception e)
		{
			throw new WMSCommunicationException("WebSocket write failed: " + uri + " (" + e.getMessage() + ")");
		}
	}

	private class Listener implements java.net.http.WebSocket.Listener
	{
		private final StringBuilder text = new StringBuilder();

		@Override
		public void onOpen(java.net.http.WebSocket webSocket)
		{
			webSocket.request(1);
			if (handler != null)
			{
				handler.onOpen();
			}
		}

		@Override
		public CompletionStage<?> onText(java.net.http.WebSocket webSocket, CharSequence data, boolean last)
		{
			text.append(data);
			if (last)
			{
				String message = text.toString();
				text.setLength(0);
				if (handler != null)
				{
					handler.onMessage(message);
				}
			}
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(java.net.http.WebSocket webSocket, int statusCode, String reason)
		{
			if (handler != null)
			{
				handler.onClose(statusCode);
			}
			return null;
		}

		@Override
		public void onError(java.net.http.WebSocket webSocket, Throwable error)
		{
			LOGGER.log(Level.WARNING, "WebSocket error. url=" + uri, error);
			if (handler != null)
			{
				handler.onClose(1006);
			}
		}
	}
}
