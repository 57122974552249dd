/*
 * Runs WmsEvent objects on a pool of Worker threads that take them from a bounded BufferedQueue
 * and hand each one to the TaskEngine named by the event. add starts core workers until
 * corePoolSize is reached, and starts non-core workers once the queue holds maximumPoolSize
 * events. Otherwise it blocks the caller on bufferedQueueFull until a worker takes an event. Core
 * workers poll without a timeout, while non-core workers poll with keepAliveTime and leave when
 * idle, returning their index to freeWorkerIds. mainLock guards the worker sets and freeWorkerIds,
 * and atomic counters track pool size, busy workers and per-engine usage. initialize must run
 * before add so that non-core indices exist; shutdown or drain stop the pool.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSThreadPoolManager
{
	private Logger logger = Logger.getLogger(WMSThreadPoolManager.class.getName());

	private final String tmName;
	/**
	 * Used only as part of each worker thread's name.
	 */
	private String tesVersion = "";
	/**
	 * Its length is at least MIN_QUEUE_SIZE, but add makes producers wait once maximumPoolSize
	 * events are queued.
	 */
	private BufferedQueue workQueue;
	// Guards the buffered queue; producers wait on bufferedQueueFull while the queue is full
	private ReentrantLock bufferedQueueLock = new ReentrantLock();
    private Condition bufferedQueueFull = bufferedQueueLock.newCondition();
	       
	/**
	 * Guards coreWorkers, nonCoreWorkers and freeWorkerIds.
	 */
	private final ReentrantLock mainLock = new ReentrantLock();
	/**
	 * Insertion order is kept, so setCorePoolSize promotes or demotes the oldest workers first.
	 */
	private final HashSet<Worker> coreWorkers = new LinkedHashSet<Worker>();
	private final HashSet<Worker> nonCoreWorkers = new LinkedHashSet<Worker>();
    /**
     * Indices corePoolSize+1..maximumPoolSize that a new non-core worker may take; the TreeSet
     * hands out the smallest first, e.g. core 2 and max 5 give {3, 4, 5}.
     */
    private final SortedSet<Integer> freeWorkerIds = new TreeSet<Integer>();
    
    /**
     * High-water marks, reset by resetLargestPoolSize and resetLargestActivePoolSize;
     * maximumActivePoolSize is reset separately by resetMaxStats.
     */
    private int largestPoolSize = 0;
    private int largestActivePoolSize = 0;
    private long maximumActivePoolSize = 0;
    /**
     * Live workers: incremented in addWorker and decremented when a worker's run ends.
     */
    private AtomicInteger currentPoolSize = new AtomicInteger();
    /**
     * Workers currently processing an event, not idle ones.
     */
    private AtomicInteger activePoolSize = new AtomicInteger();
	private AtomicInteger newThreadsStarted = new AtomicInteger();
    private AtomicLong completedTaskCount = new AtomicLong();
    
    /**
     * Held in milliseconds; workers read this field on every timed poll.
     */
    private volatile long keepAliveTime;
    private TimeUnit unit;
    
    private volatile int corePoolSize;
    private volatile int maximumPoolSize;
    
    /**
     * Read only by toString; holds Running, Draining, Shutting down, Terminated or Terminated due
     * to Error.
     */
    private String state ="Running";
    
    /**
     * Per-engine count of workers now processing an event of that engine.
     */
    private ConcurrentHashMap<String, AtomicLong> currentThreadAllocationMap = new ConcurrentHashMap<>();
    /**
     * Per-engine peak of the counts above; replaced by resetMaxStats.
     */
    private ConcurrentHashMap<String, Long> maxThreadAllocationMap          = new ConcurrentHashMap<>();

    /**
     * Workers keep the map they were built with, so it must be set before any worker starts.
     */
    private HashMap<String, TaskEngine> taskEngineMap;
    
    private static final int MIN_QUEUE_SIZE = 100;
    
    /**
     * Queue length is max(maximumPoolSize, MIN_QUEUE_SIZE): a maximum of 20 gives 100, a maximum
     * of 250 gives 250.
     */
    public WMSThreadPoolManager(String tmName, String tesVersion, 
									int corePoolSize, int maximumPoolSize,
									long keepAliveTime, TimeUnit unit)
    {
        if (corePoolSize < 0 ||
            maximumPoolSize <= 0 ||
            maximumPoolSize < corePoolSize ||
            keepAliveTime < 0)
        {
            throw new IllegalArgumentException();
        }
        
        int queueLength = maximumPoolSize;
        if(queueLength < MIN_QUEUE_SIZE)
        {
        	queueLength = MIN_QUEUE_SIZE;
        }
        
        this.tmName = tmName;
        this.tesVersion = tesVersion;
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.workQueue = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"tes"+File.separator+"wmstpm"+File.separator+tmName+"_tmp",
                tmName, queueLength, false,"TES", "WMSTPM");
        this.unit = unit;
        // The unit itself is kept only for the log line in initialize.
        this.keepAliveTime = unit.toMillis(keepAliveTime);
    }
    
    /**
     * Refills the non-core index pool and clears the shutdown flag, so a stopped pool can accept
     * events again; core 2 and max 5 give {3, 4, 5}.
     */
    public void initialize()
    {
    	freeWorkerIds.clear();
    	for(int index = corePoolSize+1; index <= maximumPoolSize; index++)
    	{
    		freeWorkerIds.add(index);
    	}
		isShutDown = false;
    	logger.info("VS -->  WMSThreadPoolManager initializedName = "+ tmName + " CorePoolSize = " + corePoolSize + " MaxPoolSize = " + maximumPoolSize + " KeepAliveTime = " + keepAliveTime + " TimeUnit = " + unit);
    }
    
    /**
     * Every path that reaches the add call queues the event, whichever worker decision is taken
     * first.
     */
    public void add(WmsEvent event)
    {
        if (event == null)
        { 
            throw new NullPointerException();
        }
		if(isShutDown)
		{
			return;
		}
        try 
		{
        	bufferedQueueLock.lock();

			// Core workers are started until the core pool size is reached
			
			if (currentPoolSize.get() < corePoolSize)
			{
				addWorker(true);
			}
			
			else if(workQueue.size() >= maximumPoolSize && currentPoolSize.get() < maximumPoolSize)
			{
				addWorker(false);
			}
			
			else
			{
	    		// With maximumPoolSize 10, the caller waits while 10 or more events are queued;
	    		// await releases bufferedQueueLock so a worker can signal.
	    		while(workQueue.size() > maximumPoolSize-1)
	    		{
					// wait while the queue is full
	    			try 
	    			{
						bufferedQueueFull.await();
					}
	    			catch(Exception e)
					{
	    				// An interrupt is only logged and the loop checks again, so it does not
	    				// end the wait.
	    				logger.fine("VS_ERR --> Exception while waiting for adding in bufferedqueue in "+tmName);
					}
	    		}		
			}
				workQueue.add(event);
		}
		
		catch(Exception e)
		{
			// Failures are only logged; the caller is not told the event may not be queued.
			logger.log(Level.SEVERE,"VS_ERR --> Exception while adding in bufferedqueue in "+tmName,e);
		}
		
		finally 
	    {
	    	bufferedQueueLock.unlock();
	    }
    }
    
    public int getActivePoolSize()
    {
        return activePoolSize.get();
    }
    
    public int getCurrentPoolSize()
    {
    	return currentPoolSize.get();
    }
    /**
     * Returns the number started since the previous call and resets it to zero.
     */
    public long getNewThreadStartedCount()
    {
    	return newThreadsStarted.getAndSet(0);
    }
    
    public long getCompletedTaskCount()
    {
    	return completedTaskCount.get();
    }
    
    public int getCorePoolSize()
    {
    	return corePoolSize;
    }
    
    public long getKeepAliveTime(TimeUnit unit)
    {
    	return unit.convert(keepAliveTime, TimeUnit.MILLISECONDS);
    }
    
    public int getLargestPoolSize()
    {
    	return largestPoolSize;
    }
    
    public int getLargestActivePoolSize()
    {
    	return largestActivePoolSize;
	}
	
	protected void resetLargestPoolSize()
	{
		largestPoolSize = currentPoolSize.get();
	}
	
	protected void resetLargestActivePoolSize()
	{
		largestActivePoolSize = activePoolSize.get();
	}
	
	public int getMaximumPoolSize()
    {
    	return maximumPoolSize;
	}
	
	/**
	 * Returns the shared live map after writing three summary keys into it, so callers see those
	 * keys beside engine names while workers keep updating it.
	 */
	public ConcurrentHashMap<String, AtomicLong> getCurrentThreadAllotmentDetails()
	{
		ConcurrentHashMap<String, AtomicLong> threadAllocationMap = currentThreadAllocationMap;
		threadAllocationMap.put("currentThreads", new AtomicLong(activePoolSize.get()));
		threadAllocationMap.put("maxActiveThreadsFromBegining", new AtomicLong(largestActivePoolSize));
		threadAllocationMap.put("maxThreadsFromBegining", new AtomicLong(largestPoolSize));
		return threadAllocationMap;
	}
	
	public ConcurrentHashMap<String, Long> getMaxThreadAllotmentDetails()
	{
		ConcurrentHashMap<String, Long> threadAllocationMap = maxThreadAllocationMap;
		threadAllocationMap.put("maxThreads", maximumActivePoolSize);
		
		return threadAllocationMap;
	}
	
	public Hashtable<String, Object> getShutdownStatus()
	{
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		
		table.put("buffered queue size", workQueue.size());
		// Stores the AtomicInteger itself, so the entry follows the live count after the table is
		// returned.
		table.put("remaining threads", currentPoolSize);
		
		return table;
	}
	
	public void resetMaxStats()
	{
		// A new map is installed rather than the old one cleared; maps returned earlier keep their
		// old peaks.
		maxThreadAllocationMap = new ConcurrentHashMap<>();
		maximumActivePoolSize = activePoolSize.get();
	}
    
    /**
     * Starts core workers until currentPoolSize reaches corePoolSize; with core 4 and one running
     * it returns 3.
     */
    public int prestartAllCoreThreads()
    {
        int n = 0;
        while (addWorker(true))
            ++n;
        return n;
    }
    
    @Override
    public String toString() 
    {
        return super.toString() +
            "[" + state + ", pool size = " + currentPoolSize.get() +
            ", active threads = " + activePoolSize.get() +
            ", queued tasks = " + workQueue.size() +
            ", completed tasks = " + completedTaskCount.get() +
            "]";
	}
	
	/**
	 * The order keeps each setter's check valid. Core 10/max 20 changed to 2/5: 5 < 10, so core is
	 * lowered first. Changed to 30/40: max is raised first so core 30 is allowed.
	 */
	public synchronized void setPoolSize(int corePoolSize, int maxPoolSize)
	{	 
        if (corePoolSize < 0 ||
                maxPoolSize <= 0 ||
                maxPoolSize < corePoolSize ||
                keepAliveTime < 0)
            {
                throw new IllegalArgumentException();
            } 
        
        if(maxPoolSize < this.corePoolSize)
        {
        	setCorePoolSize(corePoolSize);
        	setMaximumPoolSize(maxPoolSize); 	
        }
        else
        {
        	setMaximumPoolSize(maxPoolSize);
        	setCorePoolSize(corePoolSize);
        }
	}
	
	/**
	 * Starts no threads: a larger core size lets add start core workers later, since
	 * currentPoolSize is then below corePoolSize.
	 */
	public synchronized void setCorePoolSize(int corePoolSize)
	{
		if(isShutDown)
		{
			return;
		}
		try
		{
			mainLock.lock();
			
            if (corePoolSize > maximumPoolSize || corePoolSize < 0)
                throw new IllegalArgumentException();
            int delta = corePoolSize - this.corePoolSize;
            this.corePoolSize = corePoolSize;
            
            if (delta > 0)
            {
            	// Promotes up to delta existing non-core workers so they stop using the idle
            	// timeout.
            	if(!nonCoreWorkers.isEmpty())
            	{
            		Iterator<Worker> iterator = nonCoreWorkers.iterator();
	            	while (iterator.hasNext())
	            	{
	            		Worker tmp = iterator.next();
	                    tmp.setasCore();
	                    coreWorkers.add(tmp);
	            		iterator.remove();
	            		if (--delta == 0)
	            		{
	            			break;
	            		}
	            	}
            	}
            }
            else if (delta < 0)
            {
            	// Demotes |delta| core workers; the interrupt disturbs a blocked untimed poll, and
            	// their next poll is timed so they can leave when idle.
            	Iterator<Worker> iterator = coreWorkers.iterator();
                while (iterator.hasNext())
                {
                	Worker tmp = iterator.next();
                	tmp.removeAsCore();
            		tmp.interrupt(); 
            		iterator.remove();
            		nonCoreWorkers.add(tmp);
            		if (++delta == 0)
            			break;
                }
            }
        }
        finally
        {
        	mainLock.unlock();
        }
	}
	
   /**
    * Runs under the same monitor as addWorker, so the calls to it after unlocking can run here.
    */
   public synchronized void setMaximumPoolSize(int maximumPoolSize)
   {
	   if(isShutDown)
	   {
			return;
	   }
	   int delta = 0;
       try
        {
        	mainLock.lock();
        	
            if (corePoolSize > maximumPoolSize || maximumPoolSize < 1)
                throw new IllegalArgumentException();
            delta = maximumPoolSize - this.maximumPoolSize;
            if (delta < 0)
            { 
            	
            	// With 8 workers and a new maximum of 5, three non-core workers are told to stop;
            	// their exit path lowers currentPoolSize.
            	if(currentPoolSize.get() > maximumPoolSize)
            	{
            		int excess = currentPoolSize.get() - maximumPoolSize;
	                for (Worker tmp : nonCoreWorkers)
	                {
	                	tmp.shutdown();
	            		tmp.interrupt();
	            		if (--excess == 0)
	            			break;
	                }
            	}
            }
            else if (delta != 0)
            {
    			// Growing from 5 to 8 frees indices 6, 7 and 8.
    			for (int i = 1; i <= delta; i++)
    			{	
    				freeWorkerIds.add(i+this.maximumPoolSize);
    			}
            }
            this.maximumPoolSize = maximumPoolSize;
        }
        finally
        {
        	mainLock.unlock();
        }
        // Additional workers
        for (int i = 0; i < delta; i++)
        {
            // Starts one non-core worker per added slot; each call returns false once
            // currentPoolSize reaches the maximum.
            addWorker(false);;
        }
        
   }
	
	public void setKeepAliveTime(long time, TimeUnit unit)
	{
		if(isShutDown)
		{
			return;
		}
        this.keepAliveTime = unit.toMillis(time);	
	}
	
	 /**
	  * Only workers created after this call see the new map.
	  */
	 public void setTaskEngineMap(HashMap<String, TaskEngine> taskEngineMap)
	 {
		 this.taskEngineMap = taskEngineMap;
	 }
	 
	/**
	 * Makes add and the setters return at once; set by shutdown, drain and a worker's Error path,
	 * and cleared by initialize.
	 */
	private boolean isShutDown = false;
	 
	 /**
	  * Returns false if already stopped. The flag is set first so add rejects new events while
	  * queued ones finish.
	  */
	 public boolean shutdown()
	 {
		 if(isShutDown)
		 {
			 return false;
		 }
		 isShutDown = true;
		 
		 try
		 {
			long count = 0;
			long limit = 200;
		 	// Waits up to 200 ticks of 10 ms for the queue to empty.
		 	while ((count++ < limit) && !workQueue.isEmpty())
		    {
		 		if(count%100 == 0)
		 		{
		 			logger.info("VS --> WMSThreadPoolManager - "+tmName+" buffered queue size = "+workQueue.size());
		 		}
		 		try
		 		{
		 			Thread.sleep(10);
		 		}
		 		catch(InterruptedException e)
				{
		 			logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
				}
		    }
		 	
		 	// Shutdown in progress
		 	TaskExecutorService.updateShutdownStatus(tmName, 25);
		 	
		 	// Held until the end, so workers that reach their exit path wait on it before leaving
		 	// the sets.
		 	mainLock.lock();
    		state = "Shutting down";
			// Core worker loop
			for (Worker w : coreWorkers)
			{
				w.shutdown();
				w.interrupt();
			}
			// Non core worker loop
			for (Worker w : nonCoreWorkers)
			{
				w.shutdown();
				w.interrupt();
			}
			// Gives the worker wait the unused part of the first budget plus 400 ticks: if the
			// queue emptied after 50 ticks, count is 51 and limit becomes 549.
			limit = limit - count + 400;
	 		count = 0;
			while(count++ < limit)
			{
				try
		 		{
		 			Thread.sleep(10);
		 		}
		 		catch(InterruptedException e)
				{
		 			logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
				}
				// activePoolSize must read zero twice, 10 ms apart, so a worker that has just
				// taken an event is not missed.
				if(activePoolSize.get() == 0)
				{
					try
			 		{
			 			Thread.sleep(10);
			 		}
			 		catch(InterruptedException e)
					{
			 			logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
					}
					if(activePoolSize.get() == 0)
					{
						break;
					}
				}
				if(count%100 == 0)
				{
					logger.info("VS --> WMSThreadPoolManager - "+tmName+" pending threads = "+activePoolSize.get());
				}
			}
			
			state="Terminated";
		 }
		 finally
		 {
			 mainLock.unlock();
		 }
		 
		 return true;
	 }
	 
	 
	 /**
	  * Unlike shutdown, it has no time limit, and add still accepts events until the end because
	  * isShutDown is only set after the workers stop.
	  */
	 public boolean drain()
	 {
		 if(isShutDown)
		 {
			 return false;
		 }
		 state = "Draining";
		 while(!workQueue.isEmpty())
		 {
			 try 
			 {
				Thread.sleep(100);
			} 
			 catch (InterruptedException e) 
			 {
				logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
			} 
		 }
		 
		 try
		 {
	 		mainLock.lock();
			// Core worker loop
			for (Worker w : coreWorkers)
			{
				w.shutdown();
				w.interrupt();
			}
			// Non core worker loop
			for (Worker w : nonCoreWorkers)
			{
				w.shutdown();
				w.interrupt();
			}
			
			// Waits without a limit until activePoolSize reads zero on two checks 100 ms apart.
			while(true)
			{
				try
		 		{
		 			Thread.sleep(100);
		 		}
		 		catch(InterruptedException e)
				{
		 			logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
				}
				if(activePoolSize.get() == 0)
				{
					try
			 		{
			 			Thread.sleep(100);
			 		}
			 		catch(InterruptedException e)
					{
			 			logger.fine("VS_ERR --> InterruptedException while ShuttingDown "+tmName);
					}
					if(activePoolSize.get() == 0)
					{
						break;
					}
				}
			}
			
			state="Terminated";
			isShutDown = true;
		 }
		 finally
		 {
			 mainLock.unlock();
		 }
		 
		 return true;
	 }
	
    /**
     * Refuses once currentPoolSize reaches the limit for its kind, or for a non-core worker when
     * no index is free.
     */
    private synchronized boolean addWorker(boolean core) 
    {
    	if(currentPoolSize.get() >= (core?corePoolSize:maximumPoolSize) || (!core && freeWorkerIds.isEmpty()))
    	{
    		return false;
    	}
        
        int cpsize = 0;
        try
        {
        	mainLock.lock();
	             
    		// A core worker's index is the new pool size, e.g. the third core worker gets 3.
    		cpsize = currentPoolSize.incrementAndGet();
            
    		// Non core workers take their index from the free worker ids
    		if(!core)
        	{
        		// A non-core worker takes the smallest free index instead, e.g. 4 with core 3 and
        		// max 6.
        		cpsize = freeWorkerIds.iterator().next(); 
        	}
        	// The thread name is TES/<tesVersion>-<tmName>-<index>.
        	Worker w = new Worker(core, keepAliveTime, workQueue, taskEngineMap,"TES/" + tesVersion + "-" + tmName + "-" +cpsize, cpsize);
        	w.start();            
        	if(core)
        	{
        		coreWorkers.add(w);
        	}
        	else
        	{
        		nonCoreWorkers.add(w);                
        	}
        	newThreadsStarted.incrementAndGet();
        	
        	freeWorkerIds.remove(cpsize);
        }
        finally
        {
        	mainLock.unlock();
        }
        
        if(currentPoolSize.get() > largestPoolSize)
		{
        	largestPoolSize = currentPoolSize.get();
		}
        return true;
    }


	/**
	 * Loops taking events until isThreadAlive is cleared, either by shutdown() or when a non-core
	 * worker times out idle.
	 */
	class Worker extends Thread 
	{
		private int threadIndex;
		private boolean isCore;
		private BufferedQueue workQueue;
		private boolean isThreadAlive = true;
		private String opr = "";		
		HashMap<String, TaskEngine> taskEngineMap;
		
		public Worker(boolean isCore,long keepAliveTime,BufferedQueue workQueue,HashMap<String, TaskEngine> taskEngineMap,String threadName, int index)
		{
			this.isCore = isCore;
			this.workQueue = workQueue;
			this.setName(threadName);           
            this.threadIndex = index;
            this.taskEngineMap = taskEngineMap;
		}
		
		@Override
		public void run()
		{
			// Registers this thread; the exit path removes it again.
			ThreadsManager.add("TaskEngine",tmName,"Worker");
			WmsEvent event; 
			while(isThreadAlive)
			{
				try
				{
					event = null;
					if(isCore)
					{
						// A null from either poll leads to the else branch, where only non-core
						// workers leave; a core worker just polls again.
						event  = (WmsEvent)workQueue.poll();
					}
					else
					{
						// Reads the outer keepAliveTime each time, so setKeepAliveTime applies to
						// running workers too.
						event  = (WmsEvent)workQueue.poll(keepAliveTime);
					}
                   	if (event != null)
					{
						// Wake up a producer waiting for space in the queue
						try
						{
							bufferedQueueLock.lock();
							// Taking an event frees a queue slot, so one producer waiting in add
							// is woken.
							bufferedQueueFull.signal();
						}
						finally
						{
							bufferedQueueLock.unlock();
						}
                   		// Updates both peaks: largestActivePoolSize is reset by
                   		// resetLargestActivePoolSize, maximumActivePoolSize by resetMaxStats.
                   		if(activePoolSize.incrementAndGet() > largestActivePoolSize)
                   		{
                   			largestActivePoolSize = activePoolSize.get();
                   		}
                   		if(activePoolSize.get() > maximumActivePoolSize)
                   		{
                   			maximumActivePoolSize = activePoolSize.get();
                   		}
                   		opr = event.getOpr(); 
                   		String engineName = event.getTaskEngine();
                   		incrementThreadCount(engineName);
                   		try
                   		{
                   			// An Exception here, including a missing engine, reaches the outer
                   			// catch and the worker goes on; an Error ends the worker below.
                   			taskEngineMap.get(engineName).process(event);
                   		}
						catch(Error e)
						{
				   			StatsDB.recordError(ComponentConstants.TES.getModuleCode(),ComponentConstants.TES.TE_HANDLE_ERR.getErrorCode(), 1L);
							logger.log(Level.SEVERE,"VS_ERR --> TE_HANDLE_ERR Error while processing in WMSThreadPoolManager in "+tmName+ " for event opr "+event.getOpr(),e);
                            try 
                            {
	                            mainLock.lock(); 
                                // A core worker's index is not returned; a non-core index is
                                // returned only when it lies between corePoolSize and
                                // maximumPoolSize.
                                if(isCore)
	                            {
                                    coreWorkers.remove(this);
                                }
	                            else if(nonCoreWorkers.remove(this) && threadIndex <= maximumPoolSize && threadIndex >= corePoolSize)
	                            {
	                            	freeWorkerIds.add(threadIndex);
	                            }
                            }
                            finally 
                            {
	                            mainLock.unlock(); 
                            }
                            
							// currentPoolSize is read before this worker's decrement, when no
							// worker is left in either set.
							if (coreWorkers.isEmpty() && nonCoreWorkers.isEmpty() && currentPoolSize.get() == maximumPoolSize)
							{
								state = "Terminated due to Error";
								isShutDown = true;
							}
							// The throw skips the exit path below, so the worker gives up its place
							// here and add can start another.
							currentPoolSize.decrementAndGet();
							ThreadsManager.remove();
							throw e;
						}
						finally
						{
							// Runs whether the event finished, threw an Exception or threw an
							// Error.
							decrementThreadCount(engineName);
							activePoolSize.decrementAndGet();
						}
					}
					else
					{
						// Idle non core worker timed out: stop it and release its index
						try 
						{
					        mainLock.lock();
					        
					        // A core worker given null skips this and polls again.
					        if(!isCore)
					        {
					        	isThreadAlive = false;
					        	nonCoreWorkers.remove(this);
					        	// An index above a lowered maximum, e.g. 7 after shrinking 8 to 5,
					        	// is dropped here; setMaximumPoolSize frees it again when growing.
					        	if(threadIndex <= maximumPoolSize && threadIndex >= corePoolSize)
					        	{
					        		freeWorkerIds.add(threadIndex); 
					        	}
							}
				        } 
						finally 
				        {
				        	mainLock.unlock();
				        }
					}
				}
				catch(Exception e)
				{
					// Any Exception is logged and the loop continues while the worker is alive.
					logger.log(Level.SEVERE,"VS_ERR --> Exception in worker threads in WMSThreadPoolManager",e);
				}
			}
			
			try 
			{
	            mainLock.lock();
		        if(isCore)
		        {
		        	coreWorkers.remove(this);
				}
	            else
	            {
	            	// A worker that timed out has already left nonCoreWorkers, so remove returns
	            	// false and its index is not added twice.
	            	if(nonCoreWorkers.remove(this) && threadIndex <= maximumPoolSize && threadIndex >= corePoolSize)
	            	{
	            		freeWorkerIds.add(threadIndex);
	            	}
	            }
	            currentPoolSize.decrementAndGet();
	            ThreadsManager.remove();
	            
	        } 
	        finally 
	        {
	        	mainLock.unlock();
	        }
		}
		
		private void incrementThreadCount(String engineName) {
			try {
				
				// computeIfAbsent creates the counter on first use; a second concurrent worker on
				// an engine gives 2 and raises its peak to 2.
				long counter = currentThreadAllocationMap.computeIfAbsent(engineName, k -> new AtomicLong()).incrementAndGet();
				if (maxThreadAllocationMap.containsKey(engineName)) {
					if (counter > maxThreadAllocationMap.get(engineName)) {
						maxThreadAllocationMap.put(engineName, counter);
					}
				} else {
					maxThreadAllocationMap.put(engineName, counter);
				}
				
			}catch(Exception e) {
				logger.log(Level.FINE,"VS_ERR --> Exception while incrementing thread count in queueThreadCountMap",e);
			}
		}
		
		private void decrementThreadCount(String engineName) {
			
			try {
				
				// Never goes below zero; a missing entry throws, and that is logged at FINE.
				if (currentThreadAllocationMap.get(engineName).get() > 0L) {
					currentThreadAllocationMap.get(engineName).decrementAndGet();
				}

			}catch(Exception e) {
				logger.log(Level.FINE,"VS_ERR --> Exception while decrementing thread count in queueThreadCountMap",e);
			}
		}
		
		/**
		 * The worker stops after its current poll or event; callers also interrupt it to disturb a
		 * blocked poll.
		 */
		void shutdown()
		{
			isThreadAlive = false;
		}
		
		void setasCore()
		{
			isCore = true;
		}
		
		void removeAsCore()
		{
			isCore=false;
		}
	}
	
	
}
