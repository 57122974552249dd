/*
 * Keeps a static registry of named WMSThreadPoolExecutor instances and routes events to them by
 * name. Entries come from each property of wmstpexecutor.properties under the server home, or from
 * callers through createNewExecutor. initialize picks a disk-backed BufferedQueue or an in-memory
 * LinkedBlockingQueue per entry and hangs a counting DMTreeNode under the WMS component node.
 * reinitialize and updateExecutor later retune executors already in the map without rebuilding
 * them, and the stats methods copy figures from every executor into string tables.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSTPExecutorFactory 
{
   private static Logger logger = Logger.getLogger(WMSTPExecutorFactory.class.getName());
   /**
    * Resolved once at class load from ServerUtil.serverHome, so initialize and reinitialize reread
    * the same file on every call.
    */
   private static String confFile = ServerUtil.serverHome+File.separator+"conf"+File.separator+"wmstpexecutor.properties";
   /**
    * Keyed by the property name or the name passed to createNewExecutor; a later put under the
    * same name replaces the earlier entry. ConcurrentHashMap lets lookups and the stats loops run
    * while executors are being added.
    */
   private static ConcurrentHashMap<String, WMSThreadPoolExecutor> executorMap = new ConcurrentHashMap<String, WMSThreadPoolExecutor>();
   /**
    * Only initialize adds entries here, so executors built through createNewExecutor have no node
    * and execute counts nothing for them.
    */
   private static ConcurrentHashMap<String, DMTreeNode> tpefNode = new ConcurrentHashMap<String, DMTreeNode>();
   
   /**
    * Builds one executor per property and returns true, or returns false if any step throws.
    * Executors registered before the failing property stay in the map, since nothing is rolled
    * back.
    */
   public static boolean initialize()
   {
	  try
      {
		 logger.info("MG_WTPE --> Initializing WMSTPExecutorFactory");
         Properties wmstpProps = new Properties();
         try(FileInputStream fis = new FileInputStream(confFile)) {
            wmstpProps.load(fis);
         }
         // Properties enumerates its names in no defined order, so the executors are created in no
         // particular sequence.
         Enumeration e = wmstpProps.propertyNames();
         
         DMTreeNode wmsNode  = DMTree.getWMSComponentNode();
         // A new parent node for the factory is made on each call, and every executor node created
         // in the loop is placed under it.
         DMTreeNode tfNode   = new DMTreeNode("WMSTPExecutorFactory",null,wmsNode);
         while(e.hasMoreElements())
         {
        	// value format: core,max,keepAlive,taskClass,queueSize[,isBufferedQueue[,maxQueueLimit]]
        	String name = (String)e.nextElement();
        	// For a value "4,8,60000,pkg.MyTask,100,true,500" this gives core 4, max 8, keep-alive
        	// 60000 ms, a new pkg.MyTask, queue size 100, a buffered queue and a max queue limit
        	// of 500. Fewer than five fields throws ArrayIndexOutOfBoundsException and a
        	// non-numeric field throws NumberFormatException, both ending in the outer catch.
        	String []data = wmstpProps.getProperty(name).split(",");
        	int corePoolSize = Integer.parseInt(data[0]);
        	int maxPoolSize = Integer.parseInt(data[1]);
        	long keepAliveTime = Long.parseLong(data[2]);
        	// The task class is loaded by name and built through its no-argument constructor; if
        	// the class is not a WmsTask, the cast throws.
        	WmsTask wmstask = (WmsTask)Class.forName(data[3]).newInstance();
        	int queueSize = Integer.parseInt(data[4]);
        	boolean isBufferedQueue = false;
        	// Stays false on this path; only the createNewExecutor overloads let a caller pass
        	// true.
        	boolean isAREnabled=false;
        	int maxQueueLimit = 0;
        	if (data.length>5){
        		// Boolean.parseBoolean yields true only for "true" in any letter case, so any
        		// other text selects the in-memory queue.
        		isBufferedQueue = Boolean.parseBoolean(data[5]);
        	}  	
        	WMSThreadPoolExecutor wtpe ;
        	if(isBufferedQueue){
        		// Here queueSize sizes the BufferedQueue, whose files live under dataHome in
        		// newbqueue/wmstpe/<name>_tmp.
        		BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"wmstpe"+File.separator+name+"_tmp", name, queueSize,isAREnabled,"wmstpe","wmstpe");
        		wtpe = new WMSThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, bq, wmstask);
        	} else {
        		// This queue is unbounded; queueSize goes to the executor as a separate argument,
        		// the same slot createNewExecutor fills with threadCreationLimit.
        		BlockingQueue  bq = new LinkedBlockingQueue();
        		wtpe = new WMSThreadPoolExecutor(name, corePoolSize, maxPoolSize, keepAliveTime,TimeUnit.MILLISECONDS,queueSize, bq, wmstask);
        	}
        	
        	// A seventh field that does not parse falls back to 0; with no seventh field,
        	// setMaxQueueLimit is never called.
        	if (data.length>6){
        		try{
        			maxQueueLimit = Integer.parseInt(data[6]);
        		}catch(Exception exp){
        			maxQueueLimit = 0;
        		}
        		wtpe.setMaxQueueLimit(maxQueueLimit);
        	}
        	executorMap.put(name, wtpe);
        	// Created after the executor is in the map; execute increments this node's count for
        	// each event it passes on.
        	DMTreeNode tpeNode = new DMTreeNode(name, null,tfNode,true,true); 
		    tpefNode.put(name,tpeNode);
		    
      	 }
         logger.info("MG_WTPE --> Initialized WMSTPExecutorFactory");
         return true;
      }
	  catch(Exception e)
      {
    	 logger.log(Level.SEVERE, "MG_ERR --> Exception while initializing in WMSTPExecutorFactory ",e.getMessage());
		 return false;
      }
	}

   
   /**
    * Rereads the same file and retunes executors already in executorMap in place, keeping their
    * queues and tasks. The task class and queue-type fields are ignored, so switching to a
    * buffered queue needs a new executor. Names not yet in the map are only logged and skipped.
    */
   public static boolean reinitialize()
   {
      try
      {
   	     logger.info("Reinitializing WMSTPExecutorFactory");
         Properties wmstpProps = new Properties();
    	 try(FileInputStream fis = new FileInputStream(confFile)) {
    		 wmstpProps.load(fis);
    	 }
    	 Enumeration e = wmstpProps.propertyNames();
    	 while(e.hasMoreElements())
    	 {
    		String name = (String)e.nextElement();
    		String []data = wmstpProps.getProperty(name).split(",");
           	int corePoolSize = Integer.parseInt(data[0]);
           	int maxPoolSize = Integer.parseInt(data[1]);
           	long keepAliveTime = Long.parseLong(data[2]);
            	// The fifth field must still exist even though the task class field is never read,
            	// because data[4] is indexed directly.
            	int queueSize = Integer.parseInt(data[4]);
            	int maxQueueLimit = 0;
            	// Unlike initialize, a missing or unparsable seventh field resets the limit to 0
            	// on every reinitialize.
            	if (data.length>6){
            		try{
            			maxQueueLimit = Integer.parseInt(data[6]);
            		}catch(Exception exp){
            			maxQueueLimit = 0;
            		}
            	}
            	if(executorMap.containsKey(name))
           		{
					executorMap.get(name).setPoolSize(corePoolSize,maxPoolSize);
					executorMap.get(name).setKeepAliveTime(keepAliveTime,TimeUnit.MILLISECONDS);
					executorMap.get(name).setMaxQueueLimit(maxQueueLimit);
					// The queue size becomes the thread creation limit only for executors on a
					// blocking queue; buffered ones keep the size they were built with.
					if(executorMap.get(name).isBlockingQueue()){
						executorMap.get(name).setThreadCreationLimit(queueSize);
					}
           		}else{
            		logger.info("MG_WTPE --> skipped Reinitialized WMSTPExecutorFactory because not initialized");
            	}
          }
    	 logger.info("MG_WTPE --> Reinitialized WMSTPExecutorFactory");
    	 return true;
      }catch(Exception e){
    	 logger.log(Level.SEVERE, "MG_ERR --> Exception while reinitializing in WMSTPExecutorFactory ",e.getMessage());
      }
      return false;
    }
   
   
   /**
    * Each overload fills in defaults and delegates down to the ten-argument form: no buffered
    * queue, isAREnabled false, bqsize -1 and no thread prefix.
    */
   public static boolean createNewExecutor(String name, int corePoolSize, int maxPoolSize, int keepAliveTime,WmsTask wmstask,  int threadCreationLimit){
	   return createNewExecutor( name, corePoolSize, maxPoolSize, keepAliveTime,wmstask,  threadCreationLimit,false,false);
   }
   
   public static boolean createNewExecutor(String name, int corePoolSize, int maxPoolSize, int keepAliveTime,WmsTask wmstask,  int threadCreationLimit, boolean isBufferedQueue, boolean isAREnabled){
	   // bqsize -1 leaves the in-memory queue unbounded.
	   return createNewExecutor( name,  corePoolSize,  maxPoolSize,  keepAliveTime, wmstask,  threadCreationLimit, -1,isBufferedQueue, isAREnabled);
	   
   }
   public static boolean createNewExecutor(String name, int corePoolSize, int maxPoolSize, int keepAliveTime,WmsTask wmstask,  int threadCreationLimit, int bqsize)
   {
	   return createNewExecutor(name, corePoolSize, maxPoolSize, keepAliveTime,wmstask,  threadCreationLimit,   bqsize, false,  false);
	   
   }
   public static boolean createNewExecutor(String name, int corePoolSize, int maxPoolSize, int keepAliveTime,WmsTask wmstask,  int threadCreationLimit, int bqsize, boolean isBufferedQueue, boolean isAREnabled){
	   // A null threadPrefix makes the executor's name equal to name alone.
	   return createNewExecutor(name,null, corePoolSize, maxPoolSize, keepAliveTime,wmstask,  threadCreationLimit,   bqsize, isBufferedQueue,  isAREnabled);
   }
   /**
    * Registers a new executor under name and returns true, or returns false if construction
    * throws; an existing entry with the same name is replaced.
    */
   public static boolean createNewExecutor(String name, String threadPrefix, int corePoolSize, int maxPoolSize, int keepAliveTime,WmsTask wmstask,  int threadCreationLimit, int bqsize,boolean isBufferedQueue, boolean isAREnabled)
   {
      try
      {
    	  
    	  // With prefix "io" and name "reader" the executor is named "io/reader", but the map key
    	  // stays "reader", so later lookups use the bare name.
    	  StringBuffer tpeNameBuffer = new StringBuffer();
    	  if(threadPrefix != null)
    		  tpeNameBuffer.append(threadPrefix).append("/");
    	  tpeNameBuffer.append(name);
    	 WMSThreadPoolExecutor wtpe ;
    	 if(isBufferedQueue)
    	 {
    		 // In the buffered case threadCreationLimit sizes the BufferedQueue, and bqsize is not
    		 // used.
    		 BufferedQueue bq = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"wmstpe"+File.separator+name+"_tmp", name, threadCreationLimit,isAREnabled,"wmstpe","wmstpe");
    		 wtpe = new WMSThreadPoolExecutor(tpeNameBuffer.toString(), corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, bq, wmstask);
    	 }
    	 else
    	 {
    		 BlockingQueue  bq;
    		 // LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
    		 // any bqsize other than -1 must be positive or this method returns false.
    		 if(bqsize == -1)
    	   	   bq = new LinkedBlockingQueue();
    		 else
    			 bq = new LinkedBlockingQueue(bqsize);
    		 wtpe = new WMSThreadPoolExecutor(tpeNameBuffer.toString(), corePoolSize, maxPoolSize, keepAliveTime,TimeUnit.MILLISECONDS,threadCreationLimit, bq, wmstask);
    	 }
       	 executorMap.put(name, wtpe);
       	logger.info("MG_WTPE --> Created new executor in WMSTPExecutorFactory");
       	return true;
      }catch(Exception e){
    	logger.log(Level.SEVERE, "MG_ERR --> Exception while creating new executor in WMSTPExecutorFactory ",e.getMessage());
    	return false;
      }
    }
   /**
    * Returns true only when the name is registered. Unlike reinitialize, it leaves the max queue
    * limit unchanged.
    */
   public static boolean updateExecutor(String name, int corePoolSize, int maxPoolSize, int keepAliveTime,int threadCreationLimit)
   {
      try
      {
    	  if(executorMap.containsKey(name))
    	  {
    		  executorMap.get(name).setPoolSize(corePoolSize,maxPoolSize);
    		  executorMap.get(name).setKeepAliveTime(keepAliveTime,TimeUnit.MILLISECONDS);
    		  if(executorMap.get(name).isBlockingQueue()){
    			  executorMap.get(name).setThreadCreationLimit(threadCreationLimit);
    		  }
       		logger.info("MG_WTPE --> updated executor in WMSTPExecutorFactory");
    		return true;
    	  }else
    	  {
    		  logger.info("MG_WTPE --> skipped updating WMSTPExecutorFactory because not initialized");
    	  }
     }catch(Exception e){
    	 logger.log(Level.SEVERE, "MG_ERR --> Exception while updating executor in WMSTPExecutorFactory ",e.getMessage());
      }
     return false;
    }
   
   /**
    * Returns false without queuing anything when no executor has this name. The node count rises
    * only after the executor's execute returns, and only for executors created by initialize.
    */
   public static boolean execute(String name , Object event)
   {
	  if(!name.equals(null) && !event.equals(null))
      {
    	  if(executorMap.containsKey(name))
    	  {
    		  executorMap.get(name).execute(event);
    		  if(tpefNode.containsKey(name))
    		  {
    			  tpefNode.get(name).incrementCount();
    		  }
    		 return true; 
    	  }  
    	  return false;
       }
      throw new NullPointerException();
   }
   
   /**
    * Calls restart on every registered executor and returns false only when none exist.
    */
   public static boolean restart()
   {
	   if(executorMap.size() == 0)
	       return false;
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   entry.getValue().restart();
      }
	   logger.info("MG_WTPE --> WMSTPExecutorFactory restart processs successfully completed");
	   return true;
   }
   /**
    * An unknown name throws a checked Exception instead of returning false as execute does.
    */
   public static boolean restart(String name) throws Exception
   {
	  if(executorMap.containsKey(name))
      {
		executorMap.get(name).restart();
        return true;
      }else{
    	throw new Exception("Invalid Executor Name");
      }
    }
   
   /**
    * Calls shutdown on each executor but leaves them all in executorMap, so stats and name lookups
    * still find them afterwards.
    */
   public static boolean shutdown()
   {
	   logger.info("MG_WTPE --> WMSTPExecutorFactory shutdown processs started");
	      
	   if(executorMap.size() == 0)
	       return false;
	   
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   entry.getValue().shutdown();
      }
	   logger.info("MG_WTPE --> WMSTPExecutorFactory shutdown processs successfully completed");
	   return true;
   }
   /**
    * Protected, so only this package and subclasses can empty a queue; returns false for an
    * unknown name.
    */
   protected static boolean clearQueue(String name)
   {
	   if(executorMap.containsKey(name))
       {
		  executorMap.get(name).clearQueue();
           return true;
       }else{
           return false;
       }
   }
   
   public static boolean shutdown(String name) throws Exception
   {
	   if(executorMap.containsKey(name))
       {
		  executorMap.get(name).shutdown();
           return true;
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }

   /**
    * Builds the same per-executor tables as getStats(), but an empty registry gives an empty table
    * instead of a status entry.
    */
   public static Hashtable<String,Hashtable<String, String>> getDetailedStats()
   {
	   Hashtable<String,Hashtable<String, String>> threadDetails = new Hashtable<String,Hashtable<String, String>>();
	   for (String name : executorMap.keySet()) {
		  threadDetails.put(name,WMSTPExecutorFactory.getStats(name)); 
	   }
	   return threadDetails;
   }
   
   /**
    * Each bulk getter maps every executor name to one figure as a string; an empty registry yields
    * an empty table.
    */
   public static Hashtable<String,String> getCorePoolSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getCorePoolSize()));
      }
	   return ht;
   }
   
   public static Hashtable<String,String> getMaximumPoolSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
			   ht.put(entry.getKey(), Integer.toString(entry.getValue().getMaximumPoolSize()));
      }
	   return ht;
   }
   
   public static Hashtable<String,String> getLargestPoolSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getLargestPoolSize()));
	   }
	   return ht;
   }
   
   public static Hashtable<String,String> getCurrentPoolSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getCurrentPoolSize()));
	   }
	   return ht;
   }
   
   public static Hashtable<String,String> getActivePoolSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getActivePoolSize()));
	   }
	   return ht;
   }
 
   /**
    * The per-name getters throw a checked Exception for unknown names instead of returning a
    * sentinel value.
    */
   public static int getActivePoolSize(String name) throws Exception{
	   if(executorMap.containsKey(name))
       {
		   return executorMap.get(name).getActivePoolSize();
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }
   
   public static int getQueueSize(String name) throws Exception{
	   if(executorMap.containsKey(name))
       {
		   return executorMap.get(name).getQueueSize();
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }
   
   public static int getQueueRemainingCapacity(String name) throws Exception{	   
	   if(executorMap.containsKey(name))
       {
		   return executorMap.get(name).getQueueRemainingCapacity();
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }
  
   public static Hashtable<String,String> getQueueRemainingCapacity() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getQueueRemainingCapacity()));
	   }
	   return ht;
   }
   
   public static Hashtable<String,String> getQueueSize() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Integer.toString(entry.getValue().getQueueSize()));
	   }
	   return ht;
   }
  
   public static Hashtable<String,String> getCompletedTaskCount() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Long.toString(entry.getValue().getCompletedTaskCount()));
	   }
	   return ht;
   }
   
   public static long getCompletedTaskCount(String name) throws Exception{   
	   if(executorMap.containsKey(name))
       {
		   return executorMap.get(name).getCompletedTaskCount();
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }
 
   public static Hashtable<String,String> getTotalTaskCount() throws Exception{
	   Hashtable<String,String> ht = new Hashtable<String,String>();
	   for (Map.Entry<String, WMSThreadPoolExecutor> entry : executorMap.entrySet()) {
		   ht.put(entry.getKey(), Long.toString(entry.getValue().getTotalTaskCount()));
	   }
	   return ht;
   }
   
   public static long getTotalTaskCount(String name) throws Exception{  
	   if(executorMap.containsKey(name))
       {
		   return executorMap.get(name).getTotalTaskCount();
       }else{
           throw new Exception("Invalid Executor Name");
       }
   }
    
   /**
    * With no executors, the single key "result" maps to a status message, so callers always
    * receive a non-empty table.
    */
   public static Hashtable<String,Hashtable<String, String>> getStats()
   {
     Hashtable<String,Hashtable<String, String>> returnHash = new Hashtable<String,Hashtable<String, String>>();
     if(executorMap.size() == 0)
     {
    	 Hashtable<String, String> ht = new Hashtable<String, String>();
    	 ht.put("status", "No data Available");
    	 returnHash.put("result", ht);
      }
      for (String name : executorMap.keySet())
      {
		   returnHash.put(name,WMSTPExecutorFactory.getStats(name));
      }
      return returnHash;
   }
   
   /**
    * An unknown name gives an empty table instead of an exception.
    */
   public static Hashtable<String, String> getStats(String name)
   {
	   Hashtable<String, String> table = new Hashtable<String, String>();
	   WMSThreadPoolExecutor executor = executorMap.get(name);
       if(executor != null)
       {
    	   // Active and current sizes are read once and reused, so WaitingThreadSize matches the
    	   // two reported values: 10 current and 3 active give 7 waiting.
    	   int activePoolSize = executor.getActivePoolSize();
	       int currentPoolSize = executor.getCurrentPoolSize();
	       table.put("CorePoolSize", Integer.toString(executor.getCorePoolSize()));
	       table.put("MaxPoolSize", Integer.toString(executor.getMaximumPoolSize()));
	       table.put("KeepAliveTime",Long.toString(executor.getKeepAliveTime(TimeUnit.MILLISECONDS))+" ms");
	       table.put("CompletedTaskCount", Long.toString(executor.getCompletedTaskCount()));
	       table.put("ActivePoolSize", Integer.toString(activePoolSize));
	       table.put("LargestPoolSize", Integer.toString(executor.getLargestPoolSize()));
	       table.put("LargestActivePoolSize", Integer.toString(executor.getLargestActivePoolSize()));
	       table.put("CurrentPoolSize", Integer.toString(currentPoolSize));
	       table.put("WaitingThreadSize", Integer.toString(currentPoolSize-activePoolSize));
	       // These optional entries appear only when positive, so a missing MaximumQueueLimit or
	       // BlockedCount means the value was zero or below.
	       if(executor.getMaxQueueLimit()>0){
	    	   table.put("MaximumQueueLimit",Integer.toString(executor.getMaxQueueLimit()));
	       }
	       if(executor.getBlockedCount()>0)
	       {
	    	   table.put("BlockedCount",Long.toString(executor.getBlockedCount()));
	       }
	       // Exactly one queue-size key appears: BlockingQueueSize when a blocking queue is
	       // present, otherwise BufferedQueueSize.
	       if(executor.getBlockingQueue() != null)
	    	   table.put("BlockingQueueSize", Integer.toString(executor.getBlockingQueue().size()));
	       else
	    	   table.put("BufferedQueueSize", Integer.toString(executor.getBufferedQueue().size()));
       }
       return table;
   }
}
