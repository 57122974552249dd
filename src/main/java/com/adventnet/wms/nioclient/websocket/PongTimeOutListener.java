/*
 * Singleton tracker for WebSocketRequest entries whose pong expiry time has passed. Each expired
 * socket is closed, and then an event with codes -5 and 106 is dispatched for its context through
 * ContextManager. isInvalidEntry returns false for every entry.
 */
package com.adventnet.wms.nioclient.websocket;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.VariableTimeOutListener;
import com.adventnet.wms.nioclient.http.ContextManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PongTimeOutListener extends VariableTimeOutListener {

	private static Logger logger = Logger.getLogger(PongTimeOutListener.class.getName());
    public static final PongTimeOutListener TRACKER = new PongTimeOutListener ();

	private PongTimeOutListener () {
        super("NIO/PongTimeOutListener", NioConfManager.getPongTimeOutTrackerInterval());    
    }

    @Override
    public boolean isExpired (final Object obj) {
        return System.currentTimeMillis() >= ((WebSocketRequest) obj).getPongExpireTime();
    }

    @Override
    public boolean isInvalidEntry(final Object obj, final long k) {
        // Returns false whatever time is passed in.
        return false;
    }

	@Override
    public void handleExpired(ArrayList list) {
		logger.log(Level.INFO, "NIO : Expired Pong List : {0}", new Object[] { list.size() });

		final Iterator itr = list.iterator();
		while(itr.hasNext()) {
			// Each entry gets its own try, so one failure is logged and the rest of the list is
			// still handled.
			try {
				final WebSocketRequest ws = (WebSocketRequest) itr.next();
				// The socket is closed before the event is dispatched.
				ws.close();
				ContextManager.processEventDispatcher(ws.getContext(), ws, -5, 106);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while handling expired objects in PongTimeOutListener", e);
			}
		}
	}
}
