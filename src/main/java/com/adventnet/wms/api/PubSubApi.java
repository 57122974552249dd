package com.adventnet.wms.api;

import com.adventnet.wms.common.WmsEvent;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's PubSubHandler (pub-sub events): the class named by "pubsubhandler" in wmsapi.properties, or the one
 * set by setHandler.
 */
public class PubSubApi {

	private static final Logger LOGGER = Logger.getLogger(PubSubApi.class.getName());

	private static PubSubHandler handler = null;
	private static ThreadPoolExecutor retrypool = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	static {
		String handlerClass = ConfManager.getPubSubHandler();
		if (handlerClass != null) {
			try {
				setHandler((PubSubHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to set PubSubHandler " + handlerClass, e);
			}
		}
	}

	public static void setHandler(PubSubHandler h) {
		handler = h;
	}

	public static PubSubHandler getHandler() {
		return handler;
	}

	/**
	 * Sends a pub-sub request that failed once more, marked "psbretry". A request that fails on its
	 * retry too is reported to the handler as a publish failure.
	 */
	public static void retryPubSubReq(String ip, String url, HashMap<String, String> headers, WmsEvent event) {
		if (event.getHeader("psbretry") != null) {
			LOGGER.log(Level.SEVERE, "PubSub request failed on retry : {0} {1}", new Object[]{ip, url});
			handler.handlePublishFailure(event.getDataAsString("zsoid"), new HashMap(event.wrap()), null, "unable to reach " + ip);
			return;
		}
		event.putHeader("psbretry", "1");
		Dispatcher.dispatch(retrypool, ip, url, headers, event);
	}
}
