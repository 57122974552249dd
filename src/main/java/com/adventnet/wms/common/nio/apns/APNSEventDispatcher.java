/*
 * Runs request.notifyListener(eventcode) on a shared fixed-size pool, so listener callbacks run
 * off the calling thread. initialize builds the pool only once. If nobody called it, process
 * builds it with two threads. Any exception from a listener is printed and swallowed.
 */
package com.adventnet.wms.common.nio.apns;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class APNSEventDispatcher {
	
	private static LinkedBlockingQueue queue =  new LinkedBlockingQueue();
	private static ThreadPoolExecutor executor = null;
	private static volatile boolean initialized = false;
	
	public static synchronized void initialize(int threadCount){
		if(initialized)
			return;
		// Core and maximum size are equal, so the pool stays at threadCount threads and extra
		// tasks wait in the unbounded queue.
		executor = new ThreadPoolExecutor(threadCount, threadCount, 100, TimeUnit.MILLISECONDS, queue);
		initialized = true;
	}
	
	public static void process(APNSRequest request, int eventcode) {
		if(!initialized){//when initialize() called upon demand
			APNSEventDispatcher.initialize(2);
		}
		executor.execute(new APNSDispatcher(request,eventcode));		
	}
	
	static class APNSDispatcher implements Runnable {
			private APNSRequest request=null;
			private int eventcode = -1;
			
			public APNSDispatcher(APNSRequest request,
					int eventcode) {
				this.request = request;				
				this.eventcode = eventcode;				
			}
				
			public void run() {
				
				try {
					request.notifyListener(eventcode);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			
		}

}
