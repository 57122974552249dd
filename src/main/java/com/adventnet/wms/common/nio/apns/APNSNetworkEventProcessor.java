/*
 * Handles connection events off the caller's thread, on its own fixed-size pool that is built
 * once. A disconnect (-5) on an open request is sent to the listener through the event dispatcher,
 * and then the request is closed. A finished handshake (1) is passed to the dispatcher as code 2.
 * Other codes do nothing.
 */
package com.adventnet.wms.common.nio.apns;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class APNSNetworkEventProcessor {
	
	private static LinkedBlockingQueue queue =  new LinkedBlockingQueue();
	private static ThreadPoolExecutor executor = null;
	private static volatile boolean initialized = false;
	
	public static synchronized void initialize(int threadCount){
		if(initialized)
			return;
		executor = new ThreadPoolExecutor(threadCount, threadCount, 100, TimeUnit.MILLISECONDS, queue);
		initialized = true;
	}
	
	public static void process(APNSRequest request, int eventcode) {
		if(!initialized){//when initialize() called upon demand
			APNSNetworkEventProcessor.initialize(2);
		}
		executor.execute(new APNSNetEventProcessor(request, eventcode));
	}
	
	static class APNSNetEventProcessor implements Runnable {
		private APNSRequest request=null;
		private int eventcode = -1;
		

		public APNSNetEventProcessor(APNSRequest request, int eventcode) {
			this.request = request;
			this.eventcode = eventcode;
		}
		
		@Override
		public void run() {

			try {
				switch(eventcode) {
				
					case -5: //disconnect
						
						// The isClosed check stops a closed request from being reported or closed
						// a second time.
						if(!request.isClosed()) {
							APNSEventDispatcher.process(request,-5);
							try { request.close(); } catch(Exception ex) {}
						}
						
						break;
											
					
					
					case 1: //handshake done
														
						try {							
							APNSEventDispatcher.process(request,2);
						}
						catch(Exception ex) {
							ex.printStackTrace();
							
							// If queueing fails, an open request is reported with code -3 and
							// closed.
							if(!request.isClosed()) {
								APNSEventDispatcher.process(request,-3);
								try { request.close(); } catch(Exception ex1) {}
							}
						}
						
						break;
					
					
				}
				
				
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		
	}

}
