package com.adventnet.wms.servercommon.components.scn;

import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *  NotificationTimeOutListener holds all the events which timeout 
 *  until it gets response code
 */
public class NotificationTimeOutListener {
	
	private static BlockingQueue<WMSServiceCBEvent>  queue;
	/**
	 * 3 * 60 * 1000 = 180000 ms, three minutes measured from dispatch.
	 */
	private static final long TIMEOUT = 3*60*1000;
	private static TimeOutListener listener;
	
	//To queue , which is used to hold the events under timeout
	static{
		queue = new  LinkedBlockingQueue<WMSServiceCBEvent>();
	}

	/**
	 * Instantiate TimeOutListener Thread and start it
	 */
        public static void initialize() {
            listener = new TimeOutListener();
            listener.start();
    
        }
               
    /**
    * Adds the event to queue
    * @param event
    */
    	public static void add(WMSServiceCBEvent event){
    		// The dispatch time is set before queueing, and the timeout is measured from it.
    		event.setDispatchTime(System.currentTimeMillis());
    		queue.add(event);
    	}

	/**
	 * Closes the thread
	 */
        public static void close() {
            listener.close();
        }
        
        /**
         * Events leave the queue in the order they were added, so the wait for the oldest event's
         * deadline delays the check of those behind it. For example, an event taken 30 s after
         * dispatch makes the thread sleep 150 s.
         */
        private static class TimeOutListener extends Thread {
            
            public TimeOutListener() {
                super("SCB/NFE_TimeOutListener");
            }
            
            private volatile boolean isThreadAlive = true;

            public void run() {
                ThreadsManager.add("SCN", "NotificationTimeOutListener",
                        "TimeOutListener");
                while (isThreadAlive) 
                {                       
                    try 
                    {	
                    	// takes the next event from queue and waits until its timeout has elapsed
                    	WMSServiceCBEvent event = (WMSServiceCBEvent)queue.take();
                    	long timeTaken = System.currentTimeMillis()-event.getDispatchTime();
                    	if(timeTaken < TIMEOUT){
                            Thread.sleep(TIMEOUT-timeTaken);	                    		
                    	}
                    	// An event still pending after the wait is marked "408" and passed to
                    	// NotificationExecutorService.updateResponse as a timeout.
                    	if(NotificationExecutorService.isPendingResponse(event.getNfid())){
                    		// updates response code to executor
                    		event.setResponseCode("408");
                    		NotificationExecutorService.updateResponse(event);                    		
                    	}                       
                    } catch (InterruptedException e) {                         
                    }
                }
                ThreadsManager.remove();
            }
            
            /**
             * The flag is read only between events, so the thread stops only after its current
             * take and wait return.
             */
            public void close() {
                isThreadAlive = false;
            }
        }
}
