/*
 * Feeds events to TaskExecutorService on one background thread. dispatch puts an event on an
 * unbounded queue, and the Dispatcher thread takes events one at a time and runs each with
 * execute(event, false). start must be called before queued events are processed. stop waits a
 * bounded time for the queue to empty, then ends the thread and reports whether the queue emptied
 * in time.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeferredDispatcher{
	private static Logger logger =Logger.getLogger(DeferredDispatcher.class.getName());
	
	/**
	 * Unbounded LinkedBlockingQueue, so add never blocks or fails for lack of capacity.
	 */
	private BlockingQueue<WmsEvent> dispatchQueue = new LinkedBlockingQueue<>();
	
	private Dispatcher dispatcher = new Dispatcher();


	public void start() {
		dispatcher.start();
	}
	
	public void dispatch(WmsEvent data) {
		dispatchQueue.add(data);
	}
	
	public int getQueueSize() {
		return dispatchQueue.size();  
	}
	
	public boolean stop() {
		boolean result = false;
		int count=0;
		long maxLimit = 333;
		// Polls at most 333 times with a 10 ms sleep, so the wait is about 3.3 s at most. An
		// interrupt during the sleep is logged and polling goes on.
		while(count++ < maxLimit){
			if(!dispatchQueue.isEmpty()){
				try{
					Thread.sleep(10); //Waiting for dispatcher to drain the dispatchQueue
				}catch(InterruptedException ie)
				{
					logger.fine("VS_ERR --> InterruptedException");
				}
				continue;
			}else{
				result = true;
				break;
			}
		}
		
		// The flag is cleared before the interrupt, so a thread woken out of take() sees it and
		// leaves the loop. Events still queued at that point stay unprocessed.
		dispatcher.shutDown();
		dispatcher.interrupt();
		return result;
	}
	
	class Dispatcher extends Thread {
		private volatile boolean isthreadAlive = true;

		public Dispatcher() {
			super("DES/Dispatcher");
		}

		public void run() {
			logger.info("VS --> DES Dispatcher started");
			// Registers this thread with ThreadsManager for the lifetime of the loop; it is
			// removed once the loop ends.
			ThreadsManager.add("TaskEngine", "DeferredDispatcher", "Dispatcher");
			while (isthreadAlive) {
				try {
					WmsEvent event = dispatchQueue.take();
					TaskExecutorService.execute(event, false);
				} catch (InterruptedException e) {
					logger.fine("InterruptedException");
				} catch (Exception e) {
					logger.log(Level.SEVERE, "VS_ERR --> Exception in DeferredDispatcher", e);
				}
			}
			ThreadsManager.remove();
			logger.info("VS --> DES Dispatcher stopped");
		}

		public void shutDown() {
			isthreadAlive = false;
		}
	}
}
