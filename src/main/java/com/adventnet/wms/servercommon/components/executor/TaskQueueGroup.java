/*
 * Puts up to three priority queues for one engine behind a single event slot. add places an event
 * in the high, medium or low queue by its task priority and marks that queue in queueMap. A
 * QueueEventAllocater thread, started by the constructor, then moves events one at a time into
 * nextEvent, taking up to a set number per queue each cycle in high, medium, low order. Consumers
 * take the slot with getEvent. queueLock guards queueMap and nextEvent, queueEmpty wakes the
 * allocater when work arrives, and nextEventPresent wakes it when the slot is freed.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskQueueGroup {
    private Logger logger = Logger.getLogger(TaskQueueGroup.class.getName());
    private String name;
    /**
     * Each ratio is the most events its queue may pass per allocater cycle; a ratio of 0 means the
     * queue is never read.
     */
    int mediumpriorityratio = 0;
    int highpriorityratio = 0;
    int lowpriorityratio = 0;
    
    /**
     * A key marks a queue that may still hold events, and every value is 0; a queue leaves the map
     * only when the allocater finds it empty.
     */
    private Map<TaskQueue,Integer> queueMap = new HashMap<TaskQueue,Integer>();
    private TaskQueue mpqueue;
    private TaskQueue hpqueue;
    private TaskQueue lpqueue;
    private ReentrantLock queueLock = new ReentrantLock();
    private Condition queueEmpty = queueLock.newCondition();
    private Condition nextEventPresent = queueLock.newCondition();
    private WmsEvent nextEvent = null;
        
    public TaskQueueGroup(String name,int mediumprioritythreads, int highprioritythreads, int lowprioritythreads, int bufSize) {
        this(null, null, name, null, mediumprioritythreads, highprioritythreads, lowprioritythreads, bufSize, false);
    }

    /**
     * With a dataHome the queues are those of engine name in task manager tmName (see TaskQueue);
     * without one they are named by the engine alone.
     */
    public TaskQueueGroup(String dataHome, String tmName, String name, String tesVersion, int mediumprioritythreads, int highprioritythreads, int lowprioritythreads, int bufSize, boolean isAREnabled) {
    	// For example, 2 high, 3 medium and 1 low give a total of 6 and ratios of 3, 2 and 6.
    	int totalThreads = mediumprioritythreads + highprioritythreads + lowprioritythreads;
        this.name = name;
        if(mediumprioritythreads > 0){
        mediumpriorityratio = (int) Math.ceil(totalThreads/mediumprioritythreads);
        } else {
        // The medium queue always exists and takes unrouted events, so it gets at least one per cycle.
        mediumpriorityratio = 1;
        }
        if(highprioritythreads > 0){
        highpriorityratio =  (int) Math.ceil(totalThreads/highprioritythreads);
        }
       if(lowprioritythreads > 0){
        lowpriorityratio =  (int) Math.ceil(totalThreads/lowprioritythreads);
        }
        // Queues that already hold events are marked at once, so the allocater drains them without
        // waiting for an add.
        mpqueue = newQueue(dataHome, tmName, name+"-mpqueue", bufSize, isAREnabled);
        if ( ! mpqueue.isEmpty() )
        {
            queueMap.put(mpqueue,0);
        }
        // Without high or low threads that queue stays null, and add sends such events to the
        // medium queue.
        if(highprioritythreads != 0){
        hpqueue = newQueue(dataHome, tmName, name+"-hpqueue", bufSize, isAREnabled);
            if ( ! hpqueue.isEmpty() )
            {
                queueMap.put( hpqueue,0 );
            }
        }
        if(lowprioritythreads != 0){
        lpqueue = newQueue(dataHome, tmName, name+"-lpqueue", bufSize, isAREnabled);
            if ( ! lpqueue.isEmpty() )
            {
                queueMap.put ( lpqueue,0 );
            }
        }
        // The allocater is started last, once all queues and ratios are set.
        new QueueEventAllocater().start();
    }
    
    private static TaskQueue newQueue(String dataHome, String tmName, String queueName, int bufSize, boolean isAREnabled) {
        if (dataHome == null) {
            return new TaskQueue(queueName, bufSize);
        }
        return new TaskQueue(dataHome, tmName, queueName, bufSize, isAREnabled);
    }

    public int size() {
        int size = mpqueue.size();
        if (hpqueue != null) {
            size += hpqueue.size();
        }
        if (lpqueue != null) {
            size += lpqueue.size();
        }
        return size;
    }

    /**
     * Drops drainCount events (all of them for -1) from the queue named queueID, one of the names
     * that getWmsQStats reports as bqname, or from every queue for "all".
     */
    public String drain(String queueID, int drainCount) {
        String result = "invalid queueid";
        // Checks every existing queue, so "all" drops from each of them; result keeps the message
        // of the last match.
        for (TaskQueue queue : new TaskQueue[] { hpqueue, mpqueue, lpqueue }) {
            if (queue != null && (queueID.equals("all") || queue.getname().equals(queueID))) {
                queue.drop(drainCount);
                result = "Drain completed for " + queueID;
            }
        }
        return result;
    }

    public void add(WmsEvent event) {
    	TaskQueue queue;
		// A priority of 1 means high and -1 means low; any other value, or a missing queue, falls
		// back to medium.
		if(event.getTaskPriority() == 1 && hpqueue != null){
			hpqueue.add (  event  );
			queue = hpqueue;	
		}   
		else if(event.getTaskPriority() == -1 && lpqueue != null){
			lpqueue.add (  event  );
			queue = lpqueue;
		}
		else{
			mpqueue.add (  event  );
			queue = mpqueue;
		}
        // The event is stored before the lock is taken, so the allocater only ever sees a marked
        // queue after its event is in it.
        try {
            queueLock.lock ();
            queueMap.put(queue,0);
            queueEmpty.signal ();
        } finally {
            queueLock.unlock ();
        }
    }
    
    /**
     * Returns null when the allocater has not filled the slot yet; emptying it wakes the allocater
     * if it is waiting in handleQueue.
     */
    public WmsEvent getEvent () {
        WmsEvent event;
        try {
            queueLock.lock ();
            event = nextEvent;
            nextEvent = null;
            nextEventPresent.signal ();
        } finally {
            queueLock.unlock ();
        }

        return event;
    }
    
    /**
     * This reflects queueMap rather than queue sizes, so a drained queue counts as non-empty until
     * the allocater next checks it.
     */
    public boolean isEmpty () {
        boolean isEmpty;
        try {
            queueLock.lock ();
            if(queueMap.isEmpty())
            {
                isEmpty = true;
            }
            else
            {
                isEmpty = false;
            }
        } finally {
            queueLock.unlock ();
        }
        return isEmpty;
    }

    public void close () {
    	if(lpqueue != null){
    		lpqueue.close ();
    	}
    	
    	if(mpqueue != null){
    		mpqueue.close();
    	}
    	if(hpqueue != null){
    		hpqueue.close ();
    	}
    }
    
    public void open () {
    	if(lpqueue != null){
    		lpqueue.open ();
    	}
    	if(mpqueue != null){
    		mpqueue.open ();
    	}
    	if(hpqueue != null){
    		hpqueue.open ();
    	}
    }

    public Hashtable getStats() {
        // Adds up the in, out and size counters of each queue, which must be integer strings.
        Hashtable stats = mpqueue.getStats();
        int in=Integer.parseInt((String)stats.get("in"));
        int out=Integer.parseInt((String)stats.get("out"));
        int size=Integer.parseInt((String)stats.get("size"));
        
        if(hpqueue != null){
        stats = hpqueue.getStats();
        in=in+Integer.parseInt((String)stats.get("in"));
        out=out+Integer.parseInt((String)stats.get("out"));
        size=size+Integer.parseInt((String)stats.get("size"));
        }
        
        if(lpqueue != null){
        stats = lpqueue.getStats();
        in=in+Integer.parseInt((String)stats.get("in"));
        out=out+Integer.parseInt((String)stats.get("out"));
        size=size+Integer.parseInt((String)stats.get("size"));
        }


        Hashtable returnhash = new Hashtable();
        returnhash.put("in",""+in);
        returnhash.put("out",""+out);
        returnhash.put("size",""+size);
        return returnhash;
    }
    
    public void clearStats() {
    	if(lpqueue != null){
    		lpqueue.clearStats();
    		}
    	if(mpqueue != null){
    		mpqueue.clearStats();
    		}
    	if(hpqueue != null){
    		hpqueue.clearStats();
    		}
    }
    
    public ArrayList<Hashtable<String,String>> getWmsQStats() {
		ArrayList<Hashtable<String,String>> qstats = new ArrayList<Hashtable<String,String>>();
		if(mpqueue != null)
			qstats.add(mpqueue.getWmsQStats());
		if(hpqueue != null)
			qstats.add(hpqueue.getWmsQStats());
		if(lpqueue != null)
			qstats.add(lpqueue.getWmsQStats());
		
		return qstats;
    }
    
    /**
     * Called only from the allocater while it holds queueLock, which await needs; a null or
     * unmarked queue is skipped.
     */
    public void handleQueue(TaskQueue queue, int count){
    	if(queueMap.containsKey(queue)){
            for ( int i=0; i< count; i++ ){
                if (nextEvent != null)
                {
                    try {
                        // Waiting releases the lock until getEvent empties the slot.
                        nextEventPresent.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (queue.isEmpty())
                {
                    // Unmarking an empty queue lets the allocater sleep on queueEmpty once every
                    // queue is unmarked.
                    queueMap.remove(queue);
    		return;
    	}
                // Only one event is moved per step, so a ratio of 2 hands over at most 2 events in
                // a cycle, each after the last one was taken.
                nextEvent = queue.remove();
            }
        }
    }
    
    class QueueEventAllocater extends Thread
    {
        public QueueEventAllocater()
        {
            setName(name+"_eventAllocater");
        }

        public void run ()
        {
            // The loop never ends; an exception in a cycle is logged, the lock is released in
            // finally and the next cycle begins.
            while(true){
                    try
                    {
                        queueLock.lock();
                        if ( queueMap.isEmpty() )
                        {
                            try {
                                // add signals this condition after marking a queue, and the cycle
                                // below then runs.
                                queueEmpty.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        handleQueue(hpqueue, highpriorityratio);
            handleQueue(mpqueue, mediumpriorityratio);
            handleQueue(lpqueue, lowpriorityratio);

                    }
                    catch ( Exception e) {
                        logger.log(Level.SEVERE,"VS_QEA_ERR --> Exception in QueueEventAllocater for "+name,e);
                    }
                    finally
                    {
                        queueLock.unlock ();
                    }

                }
            

           }
     }
}
