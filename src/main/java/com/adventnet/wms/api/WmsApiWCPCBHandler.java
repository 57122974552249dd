package com.adventnet.wms.api;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class provides a way for the sdk clients to register their listeners to handle the callbacks coming from post operations.
 */
public class WmsApiWCPCBHandler {
	private static Hashtable<String, WmsApiCBListener > listenerMap = new Hashtable<String, WmsApiCBListener >();
	private static Hashtable<String, ThreadPoolExecutor> executorMap = new Hashtable<String, ThreadPoolExecutor>();

	/**
	 * Register the WCP listener
	 * @param category
	 * @param listener
	 */
	public static void register(String category, WmsApiCBListener listener) {
		// Defaults to a pool of 5 core and 5 maximum threads.
		register(category, listener, 5, 5);
	}
	
	/**
	 * Register the WCP listener with configurable threadpool
	 * @param category
	 * @param listener
	 * @param corePoolSize
	 * @param maximumPoolSize
	 */
	public static void register(String category, WmsApiCBListener listener, int corePoolSize, int maximumPoolSize) {
		// Only the first registration per category takes effect. Later listeners and pool sizes
		// are ignored.
		if(!listenerMap.containsKey(category)) {
			listenerMap.put(category, listener);
			// Threads above core start only when the 100-slot queue is full, and each ends after
			// 30 s idle. With both full, execute throws RejectedExecutionException.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));		
			executorMap.put(category, executor);
		}
	}

	/**
	 * handle the callback using Threadpool.
	 * @param table
	 */
	public static void handle(Hashtable table) {
		String category = (String)table.get("category");
		Hashtable data = (Hashtable)table.get("data");
		// Callbacks for unregistered categories are dropped without notice.
		if(listenerMap.containsKey(category)) {
			(executorMap.get(category)).execute(new CBHandler(category, data));
		}
	}

	/**
	 * The class implements Runnable interface and runs its handle method.
	 *
	 */
	private static class CBHandler implements Runnable {
		String category;
		Hashtable data;

		public CBHandler(String category, Hashtable data) {
			this.category = category;
			this.data = data;
		}

		@Override
		public void run() {
			listenerMap.get(category).handle(data);
		}
	}
}
