/*
 * Singleton tracker, checked every 10 seconds, for WebSocketRequest entries past their heartbeat
 * expiry time. Each one is closed and reported through ContextManager with codes -5 and 107.
 * Unlike the pong tracker, isInvalidEntry returns true for every entry.
 */
package com.adventnet.wms.nioclient.websocket;

import com.adventnet.wms.nioclient.VariableTimeOutListener;
import com.adventnet.wms.nioclient.http.ContextManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSHeartBeatTimeOutListener extends VariableTimeOutListener {

	private static Logger logger = Logger.getLogger(WSHeartBeatTimeOutListener.class.getName());
	public static final WSHeartBeatTimeOutListener TRACKER = new WSHeartBeatTimeOutListener();

	private WSHeartBeatTimeOutListener() {
		super("WSHeartBeatTimeOutListener", 10 * 1000);
	}

	@Override
	public boolean isExpired(final Object obj) {
		return System.currentTimeMillis() >= ((WebSocketRequest) obj).getWSHeartBeatExpireTime();
	}

	@Override
	public boolean isInvalidEntry(final Object obj, final long currentTime) {
		return true;
	}

	@Override
	public void handleExpired(ArrayList list) {
		logger.log(Level.INFO, "WSHeartBeatTimeOutListener Expired Request List size : {0}", new Object[] { list.size() });

		final Iterator itr = list.iterator();
		while(itr.hasNext()) {
			// Declared outside the try so the catch block can name the request in its log; it is
			// still null there if next() or the cast failed.
			WebSocketRequest ws = null;   
			try {
				ws = (WebSocketRequest) itr.next();
				ws.close();
				ContextManager.processEventDispatcher(ws.getContext(), ws, -5, 107);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "WSHeartBeatTimeOutListener Exception while closing expired websocket connection :: req:" + ws, e);
			}
		}
	}
}
