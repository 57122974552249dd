package com.adventnet.wms.common.websocket;

/**
 * Events of a client WebSocket (WebSocketFactory.createSocket): opened, a text message, closed
 * with its status code.
 */
public interface WebSocketHandler
{
	public void onOpen();

	public void onMessage(String data);

	public void onClose(int code);
}
