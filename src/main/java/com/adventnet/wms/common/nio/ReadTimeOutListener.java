/*
 * A single shared tracker, built on VariableTimeOutListener, that closes HTTP requests whose read
 * deadline has passed. Before closing, it sends a -2 event for any request still open.
 */
package com.adventnet.wms.common.nio;

import com.adventnet.wms.common.VariableTimeOutListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class ReadTimeOutListener extends VariableTimeOutListener {
	private static final Logger logger = Logger.getLogger(ReadTimeOutListener.class.getName());
	private static final Logger mtlogger = Logger.getLogger("messagetracker");
	/**
	 * The only instance, because the constructor is private.
	 */
	public static final ReadTimeOutListener TRACKER = new ReadTimeOutListener();

	private ReadTimeOutListener() {
		super("ReadTimeOutListener", 10000);
	}
	public boolean isExpired(Object obj) {
		// A request is expired from the moment its read expiry time is reached, inclusive.
		return System.currentTimeMillis() >= ((HttpRequest)obj).getReadExpireTime();
	}
	public boolean isInvalidEntry(Object obj, long time) {
		return ((HttpRequest)obj).isInvalidReadTimeoutEntry(time);
	}
	/**
	 * Each request is closed whether or not it was already closed. Exceptions are swallowed per
	 * entry so one failure does not stop the rest.
	 */
	public void handleExpired(ArrayList list) {
		Iterator it = list.iterator();
		long readexpired = 0L;
		while(it.hasNext()) {
			HttpRequest client = (HttpRequest)it.next();
			try {
				if(!client.isClosed()) {
					EventDispatcher.process(client, -2);
				}
			} catch(Exception ex) {
			}
			try {
				client.close();
			}catch(Exception ex) {
			}
		}
		if(readexpired > 0L) {
			mtlogger.info("Incomplete Read count "+readexpired);
		}
	}

}
