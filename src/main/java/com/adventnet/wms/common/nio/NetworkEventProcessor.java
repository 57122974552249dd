/*
 * Runs connection events for requests on a fixed-size pool, where -5 closes the connection and
 * event 1 writes pending data. Both paths report the outcome through EventDispatcher.
 */
package com.adventnet.wms.common.nio;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkEventProcessor {
   private static LinkedBlockingQueue queue = new LinkedBlockingQueue();
   private static ThreadPoolExecutor executor = null;
   private static volatile boolean initialized =  false;

	/**
	 * Synchronized together with the volatile flag, so lazy initialization from concurrent process
	 * calls creates the pool once.
	 */
	public synchronized static void initialize(int threadCount) {
		if(initialized) {
			return;
		}
		executor = new ThreadPoolExecutor(threadCount, threadCount, 100, TimeUnit.MILLISECONDS, queue);
		initialized = true;
	}

	public static void process(HttpRequest request, int eventcode) {
		if(!initialized) {
			// Without an earlier initialize call, the first event creates a two-thread pool.
			initialize(2);
		}
		executor.execute(new RequestNetworkEventProcessor(request, eventcode));
	}

	static class RequestNetworkEventProcessor implements Runnable {
		private HttpRequest request;
		private int eventcode;
		public RequestNetworkEventProcessor(HttpRequest request, int eventcode) {
			this.request = request;
			this.eventcode = eventcode;
		}
		public void run() {
			try {				
				switch(eventcode) {
				case -5:
					// Closing happens once: the -5 event is dispatched only if the request was
					// still open.
					if(!request.isClosed()) {
						try {
							request.close();
						} catch (Exception ex){
						}
						EventDispatcher.process(request, -5);
					}
					break;
				case 1:
					// A successful write dispatches 2. A failed write closes the still-open
					// request and dispatches -3 instead.
					try {
						request.writeData();
						EventDispatcher.process(request, 2);
					} catch(Exception ex) {
						ex.printStackTrace();
						if(!request.isClosed()) {
							try {
								request.close();
							} catch (Exception ex1){
							}
							EventDispatcher.process(request, -3);
						}
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
