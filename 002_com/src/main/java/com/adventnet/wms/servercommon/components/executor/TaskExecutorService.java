package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.logging.util.ZohoLogsUtil;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exposes all operations on WmsEvent through static methods
 */
public class TaskExecutorService {

   private static Logger logger = Logger.getLogger(TaskExecutorService.class.getName());

   /**
    * This path is resolved once, at class load, from ServerUtil.serverHome. initialise reads
    * taskmanager.conf from this directory.
    */
   private static String tmConfDir = ServerUtil.serverHome + File.separator + "conf" + File.separator
         + "taskmanager" + File.separator;

   /**
    * These values are captured at class load and used by the deprecated startManager overload.
    */
   protected static String serverHome = ServerUtil.serverHome;
   protected static String dataHome = ServerUtil.dataHome;

   /**
    * This map holds every manager by name. parallelTaskManager and seqTaskManager hold the same
    * instances, split by type, for managers created by initialise. Operations that need a
    * particular type look only in those two maps.
    */
   private static HashMap<String,AbsTaskManager> taskManager = new HashMap<String,AbsTaskManager>();

   private static HashMap<String,TaskManager> parallelTaskManager = new HashMap<String,TaskManager>();

   private static HashMap<String,SequentialTaskManager> seqTaskManager = new HashMap<String,SequentialTaskManager>();

   /**
    * A new counter is created by each initialise. It tracks how many managers are still expected
    * to call shutdownCompleted.
    */
   private static AtomicLong managerCountForShutdown ;

   /**
    * This flag applies to every manager created after it changes. enablePrdStats() and
    * disablePrdStats() also push it to existing managers.
    */
   private static boolean prdstatsenabled = true;

   protected static boolean isInitialized = false;

   private static String version = "";
   /**
    * This is the upper bound, in ms (120 s), that shutdown() waits for all counted managers to
    * report completion.
    */
   protected static final long MAX_AR_PREPARE_TIME = 120000;
   protected static final long MAX_AR_PERFORM_TIME = 3000;

   protected static boolean isShutDownInProgress = false;
   protected static boolean isARInProgress = false;

   private static ReentrantLock shutDownLock = new ReentrantLock();
   private static Condition shutDownCompleted = shutDownLock.newCondition();
   
   /**
    * This holds the last percentage each manager reported through updateShutdownStatus.
    * getShutdownProgress averages these values.
    */
   private static Hashtable<String,Integer> shutdownStatus = new Hashtable<String,Integer>();

   protected static final String TES_THREAD_PREFIX  = "TES/";

   private static DMTreeNode tesNode;
   static{
       DMTreeNode wmsNode = DMTree.getWMSComponentNode();
       tesNode = new DMTreeNode("TaskExecutorService", null, wmsNode);
   }

   /**
    * initailise TaskExecutorService and starts configured TaskManagers and
    * returns true on success and false otherwise
    * initialise with interal state started
    */

   public static boolean initialise() {

    // By default, managers start running as part of initialisation.
    return initialise(true);

   }

   /**
    * initialise with optional state for internal engines
    * initialise of TES happens only when shutdown is completed successfully
    * @param isStartNeeded true for starting engines initialised and false otherwise
    */

   public static boolean initialise(boolean isStartNeeded) {

      if(!isInitialized) {
        try {

        // Each initialise gets a fresh version stamp. It is passed to every manager and checked in
        // shutdownCompleted, so callbacks from managers of an earlier cycle are ignored.
        version = Long.toString(System.currentTimeMillis());

           Properties tconf = ServerUtil.getProperties(tmConfDir+"taskmanager.conf");

           // Each cycle gets a new counter. shutdown() adds one for each manager told to stop, and
           // shutdownCompleted removes one for each callback with the current version.
           managerCountForShutdown = new AtomicLong();
           String tmName="";
           String value="";

           // Each key is a manager name. Its value is a comma-separated list: time limit,
           // sequential flag, core pool size, max pool size, keep-alive time, AR flag. Missing
           // fields fall back to defaults. For example, "5000,true" gives a sequential manager
           // with time limit 5000 and AR enabled. "5000,false,4,16" gives a parallel manager with
           // 4 core threads, 16 max threads, keep-alive 60000 and AR enabled.
           for(String key : tconf.stringPropertyNames()) {

           tmName=key;

              value=tconf.getProperty(key);

              String[] valueList = value.split(",");
              long timelimit=-1;

              String timeLimit= valueList[0];

              // An empty first field or one that is not a number leaves the time limit at -1.
              if(!CommonUtil.isEmpty(timeLimit)) {

                 try {

                    timelimit= Long.parseLong(timeLimit);
                 }
                 catch(Exception e) {

                    timelimit=-1;
                 }
              }

              boolean isSequential;
              // A missing second field throws ArrayIndexOutOfBoundsException and falls back to
              // false. Any text other than true, ignoring case, also reads as false. In both cases
              // the manager is parallel.
              try {
                  String s = valueList[1];
                  isSequential = Boolean.parseBoolean(s);

              } catch (Exception e) {
                  isSequential = false;
              }

              boolean isAREnabled;
              // This defaults to true when the sixth field is absent, so managers take part in AR
              // shutdown unless configured otherwise. A present value other than true turns it
              // off.
              try {
                  String s = valueList[5];
                  isAREnabled = Boolean.parseBoolean(s);

              } catch (Exception e) {
                  isAREnabled = true;
              }

              if(isSequential){

                 SequentialTaskManager tm = new SequentialTaskManager();
                 // Sequential managers receive isStartNeeded and start themselves. Parallel
                 // managers below are started here, after they are registered.
                 if(!tm.initialize(tmName, version, timelimit, isAREnabled, isStartNeeded, tesNode)) {
       
                    logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized " );
                    // One failing manager ends initialisation with false, and isInitialized is not
                    // set.
                    return false;
                 }
                 
                 // The service-wide flag decides whether a newly created manager starts with
                 // production stats on.
                 if(prdstatsenabled)
                    tm.enablePrdStats();
                 
                 taskManager.put(tmName, tm);
                 // The manager goes into both the general map and the sequential map.
                 // Sequential-only operations such as isolate(seqID), startThreads and
                 // getThreadStatus look only in seqTaskManager.
                 seqTaskManager.put(tmName, tm);

          }
          else{

             // Core and max pool size default to 0, and keep-alive to 60000, when their field is
             // absent or not an integer.
             int corePoolSize;
             try {

                 corePoolSize = Integer.parseInt(valueList[2]);
             }
             catch(Exception e) {

                 corePoolSize = 0;

             }

             int maxPoolSize;
             try {

                 maxPoolSize = Integer.parseInt(valueList[3]);
             }
             catch(Exception e) {

                 maxPoolSize = 0;

             }

             int keepAliveTime = 0;
             try {

                 keepAliveTime = Integer.parseInt(valueList[4]);
             }
             catch(Exception e) {

                 keepAliveTime = 60000;

             }

              TaskManager tm = new TaskManager();
              if(!tm.initialize(tmName, version, timelimit, corePoolSize, maxPoolSize,
                                 keepAliveTime, isAREnabled, tesNode)) {

                 logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized " );
                 return false;
              }
              
              if(prdstatsenabled)
                 tm.enablePrdStats();
              
              AbsTaskManager replaced = taskManager.put(tmName, tm);
              parallelTaskManager.put(tmName, tm);
              if(replaced != null)
                 replaced.shutdown();
              // With isStartNeeded false the manager is registered but idle until start() or
              // start(tm) is called.
              if(isStartNeeded)
              {
                  tm.start();
              }
          }
        }

       logger.info("TES --> TaskExecutorService is initialized version : "+version);

       StatusCollector.register(new TESStatusCollector());

       // This is set only after every configured manager has initialised. A second call then
       // returns false until the last shutdownCompleted callback clears it.
       isInitialized = true;
       isShutDownInProgress = false;
       isARInProgress = false;
       RuntimeAdmin.registerRuntime("tes", new TESRuntime());
       return true;

        } catch (Exception e) {
            // Any exception during loading or registration is logged, counted in StatsDB under the
            // TES module and error code, and reported as false.
            logger.log(Level.SEVERE, "TES_ERR --> TES_INITIALIZATION_FAILED ", e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(),
                    ComponentConstants.TES.TES_INITIALIZATION_FAILED.getErrorCode(), 1);
            return false;
        }
      }

      else {

       // This is reached while a cycle is still initialised. initialise only succeeds again after
       // shutdownCompleted has cleared isInitialized.
       logger.info("TES_ERR --> TaskExecutorService is already initialized version : "+version);
       return false;
      }

   }

   /**
    * starts all task managers
    */

   public static void start() {

      // This starts every registered manager, sequential and parallel, including those added by
      // startManager.
      for(String tm:taskManager.keySet()) {

         taskManager.get(tm).start();
      }
   }

   /**
    * starts a taskmanager
    */

   public static void start(String tm) {

         // tm must be registered. HashMap.get returns null for an unknown name, and the call then
         // throws NullPointerException.
         taskManager.get(tm).start();

   }

   /**
    * start a specified taskmanager after intialising
    * @param tmName name of the task manager
    * @param isSequential specifies if sequential taskmanager
    * @param corePoolSize specifies corePoolSize of the thread pool
    * @param maxPoolSize specifies maxSize of the thread pool
    * @param keepAliveTime specifies the timelimit for spawning new threads
    */

   @Deprecated
   public static boolean startManager(String tmName, boolean isSequential,int corePoolSize,int maxPoolSize,int keepAliveTime, boolean isAREnabled){

      // This uses serverHome and dataHome as captured at class load, with no class loader.
      return startManager(serverHome, dataHome,  tmName, isSequential, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null);

   }

   /**
    * start a specified taskmanager after intialising
    * @param serverHome specifies the working directory
    * @param tmName name of the task manager
    * @param isSequential specifies if sequential taskmanager
    * @param corePoolSize specifies corePoolSize of the thread pool
    * @param maxPoolSize specifies maxSize of the thread pool
    * @param keepAliveTime specifies the timelimit for spawning new threads
    */

   public static boolean startManager(String serverHome, String dataHome, String tmName,
         boolean isSequential,int corePoolSize,int maxPoolSize,int keepAliveTime, boolean isAREnabled, ClassLoader classLoader){

      boolean status = false;

      // A name that is already registered, from the config or an earlier call, is refused with
      // false, and the existing manager is left untouched.
      if(taskManager.containsKey(tmName)) {

         logger.info("TES_ERR --> TaskManager is already initialized "+tmName);
         return status;
      }

      if(isSequential){

      // This manager is started by passing true to initialize. The parallel branch starts its
      // manager explicitly.
      SequentialTaskManager tm = new SequentialTaskManager();

      status = tm.initialize(serverHome, dataHome, tmName, ""+System.currentTimeMillis(),-1, isAREnabled, true, classLoader, tesNode);

      if(prdstatsenabled)
         tm.enablePrdStats();
      
      // The manager is put only into taskManager, not into the typed maps. Pool-size, isolation
      // and thread methods that look in parallelTaskManager or seqTaskManager do not see managers
      // added here.
      if(status)
         taskManager.put(tmName, tm);
      }
      else{

      TaskManager tm = new TaskManager();

      status = tm.initialize(serverHome, dataHome, tmName, ""+System.currentTimeMillis(),-1,
                             corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, classLoader, tesNode);

      if(prdstatsenabled)
         tm.enablePrdStats();
      
      // The manager is started and registered only when initialize succeeded.
      if(status) {
         tm.start();
         taskManager.put(tmName, tm);
      }
      }

      return status;
   }

   /**
    * non graceful stop of taskmanager
    * @param tmName the name of the taskmanager
    */

   public static boolean stopManager(String tmName){

      boolean status=true;

      if(taskManager.containsKey(tmName)){

         // Phase one polls every 100 ms until the queues are empty, giving up after about 2400
         // polls, roughly 240 s. A timeout sets status false, but the manager is still stopped.
         int size = taskManager.get(tmName).getTotalQueueSize();
         int counter = 0;
         while(size > 0) {
            try {

               Thread.sleep(100);
            } catch (InterruptedException e) {

               // An interrupt only cuts the current sleep short. Polling continues.
               logger.fine("TES_ERR --> InterruptedException");
            }

            size = taskManager.get(tmName).getTotalQueueSize();

            if(counter++ == 2400){

               logger.info("TES_ERR --> TaskManager Timeout in clearing queue");
               status = false;
               break;
            }
         }

         // Shutdown waits until the queues are empty or the wait has timed out, so queued events
         // get a chance to run first.
         taskManager.get(tmName).shutdown();

         counter=0;

         // Phase two waits up to about 600 polls of 100 ms, roughly 60 s, for active threads to
         // finish.
         int threads= taskManager.get(tmName).getActiveThreadCount();
         while(threads > 0) {
            try {

               Thread.sleep(100);
            } catch (InterruptedException e) {

               logger.fine("TES_ERR --> InterruptedException");
            }

            threads = taskManager.get(tmName).getActiveThreadCount();

            if(counter++ == 600){

               logger.info("TES_ERR --> TaskManager Timeout in stopping threads");
               status = false;
               break;
            }
         }
         
         taskManager.get(tmName).stopAllEngines();
            
         // The manager is removed from taskManager, parallelTaskManager and seqTaskManager.
         taskManager.remove(tmName);
         parallelTaskManager.remove(tmName);
         seqTaskManager.remove(tmName);
      }

      return status;

   }

   /**
    * primary method for delegating tasks to taskmanager after sign
    * @param event the event
    */

    public static void execute(WmsEvent event){

    	execute(event, true);
    }

    /**
     * primary method for delegating tasks to taskmanager after sign
     * needsDuplication needs to be specified since classloader cloning will be performed only
     * if needed to reduce the amount of stress on the cloning method 
     * @param event the event
     * @param needsDuplication needs to be set to true for tasks which need classloader cloning
     */

    public static void execute(WmsEvent event, boolean needsDuplication){

    	// The event is signed before dispatch on either path.
    	event.sign();
        // An event with a manager name goes to that registered manager. The name must exist, or
        // get returns null and the call throws NullPointerException. An event with no manager name
        // goes to the taskengine TaskManager.
        if(!CommonUtil.isEmpty(event.getManager())) {

           taskManager.get(event.getManager()).delegate(event, needsDuplication);
        }
		else{

           com.adventnet.wms.servercommon.taskengine.TaskManager.delegate(event);
        }
    }

  /**
   * used for delegating task to a specified taskmanager
   * @param event the event
   */

    public static boolean chain(WmsEvent event){

        // The event's request id is attached for the duration of the chain call and removed
        // afterwards.
        ZohoLogsUtil.setEventReqIdForChainedTask(event);
        
        boolean status = false;

        // Routing here uses the tmname header, not getManager(). An unknown name throws
        // NullPointerException, as in execute.
        if(!CommonUtil.isEmpty(event.getHeader("tmname"))) {

           status = taskManager.get(event.getHeader("tmname")).chain(event);
        }else{
			status = com.adventnet.wms.servercommon.taskengine.TaskManager.chain(event);
		}

        ZohoLogsUtil.removeEventReqIdFromChainedTask();
        return status;
    }

    /**
    * method to get taskmanager instance
    * @return AbsTaskManager instance
    */
	
    @Deprecated
    public static AbsTaskManager get(String taskManagerName) {
    	
    	return taskManager.get(taskManagerName);
    }
	
   /**
    * method to get taskmanager instance
    * @return List<AbsTaskManager> instances
    */
	
    public static List<AbsTaskManager> getAll() {
    	
    	// This is a new list. Adding to it or removing from it does not change the registry.
    	List<AbsTaskManager> taskManagersList = new ArrayList<AbsTaskManager>();
    	
    	for(String taskManagerName : taskManager.keySet()){
    		
    		taskManagersList.add(taskManager.get(taskManagerName));
    	}
    	return taskManagersList;
    }
    /**
    * printTrace for a task in aparticular taskmanager
    * @param event the event
    */

    @Deprecated
    public static void printTrace(String tmName,WmsEvent event, String method){

       if(taskManager.containsKey(tmName))
         taskManager.get(tmName).printTrace(event,method);
    }

   /**
    * gets stats of queue
    * @return status in the form of HashTable
    */

   public static Hashtable<String,Hashtable<String,ArrayList<Hashtable<String,String>>>> getWmsQStats() {

      Hashtable<String,Hashtable<String,ArrayList<Hashtable<String,String>>>> wmsQStats = new Hashtable<String,Hashtable<String,ArrayList<Hashtable<String,String>>>>();

      for(String tmName:taskManager.keySet()) {

         wmsQStats.put(tmName, taskManager.get(tmName).getWmsQStats());

      }
     return wmsQStats;
   }

   /**
    * gets stats of queue for a particular taskmanager name
    * @return status in the form of HashTable
    */

   public static Hashtable<String,ArrayList<Hashtable<String,String>>> getWmsQStats(String tmName) {

      // This returns null for an unknown name, like the other per-manager stats getters.
      if(taskManager.containsKey(tmName))
        return taskManager.get(tmName).getWmsQStats();

      return null;

   }

   /**
    * graceful drain all taskmanagers
    */

   @Deprecated
   public static void initiateDrain(){

      for(String tmName:taskManager.keySet()){

         taskManager.get(tmName).initiateDrain();

      }
   }

   /**
    * graceful drain for a particular taskmanager
    */

   @Deprecated
   public static void initiateDrain(String taskManagerName){

      if(taskManager.containsKey(taskManagerName))
         taskManager.get(taskManagerName).initiateDrain();
   }

   /**
    * stops initiateDrain for all taskmanagers
    */

   @Deprecated
   public static void stopDrain(){

      for(String tmName:taskManager.keySet()){

         taskManager.get(tmName).stopDrain();

      }
   }

   /**
    * stops initiateDrain for a particular taskmanager
    */

   @Deprecated
   public static void stopDrain(String taskManagerName){

      if(taskManager.containsKey(taskManagerName))
         taskManager.get(taskManagerName).stopDrain();
   }

   /**
    * stops internal engines of all taskmanagers
    */
   public static void stopAllEngines() {

      for(String tmName:taskManager.keySet()){

         taskManager.get(tmName).stopAllEngines();

      }
   }

   /**
    * get the stats of all queues
    * @return status as ConcurrentHashmap
    */

   @Deprecated
   public static ConcurrentHashMap<String,ConcurrentHashMap<String,AtomicLong>> getStats() {

      ConcurrentHashMap<String,ConcurrentHashMap<String,AtomicLong>> details = new ConcurrentHashMap<String,ConcurrentHashMap<String,AtomicLong>>();

      for(String tmName:taskManager.keySet())
         details.put(tmName, taskManager.get(tmName).getStats());

      return details;
   }

   /**
    * get the stats of all queues of a particular taskmanager
    * @param tmName the name of the taskmanager
    * @return status as ConcurrentHashmap
    */

   @Deprecated
   public static ConcurrentHashMap<String,AtomicLong> getStats(String tmName) {

      if(taskManager.containsKey(tmName))
        return taskManager.get(tmName).getStats();

      return null;
   }

   /**
    * resets all queue stats
    */

   @Deprecated
   public static void resetStats(){

      for(String tmName:taskManager.keySet())
         taskManager.get(tmName).resetStats();

   }

   /**
    * resets queue stats of a particular taskmanager
    */

   @Deprecated
   public static void resetStats(String tmName){

      if(taskManager.containsKey(tmName))
         taskManager.get(tmName).resetStats();

   }

   /**
    * enables production stats
    */

   public static void enablePrdStats(){
      
      // The flag is set first, so managers created afterwards also start with stats on.
      prdstatsenabled = true;
      
      for(String tmName:taskManager.keySet()) { 

            taskManager.get(tmName).enablePrdStats();
         
      }
   }

   /**
    * enables production stats for a particular engine
    * @param tmName the name of the taskmanager
    */
   
   public static void enablePrdStats(String tmName){

   // This changes only the named manager. The service-wide flag used for new managers is
   // untouched.
   if(taskManager.containsKey(tmName))
         taskManager.get(tmName).enablePrdStats();
   
   }

   /**
    * disables production stats
    */

   public static void disablePrdStats(){

   	// The flag is set first, so managers created afterwards also start with stats off.
   	prdstatsenabled = false;
   	
      for(String tmName:taskManager.keySet()) {

            taskManager.get(tmName).disablePrdStats();

      }
   }

   /**
    * disables production stats for a particular engine
    * @param tmName the name of the taskmanager
    */
   
   public static void disablePrdStats(String tmName){

       if(taskManager.containsKey(tmName))
         taskManager.get(tmName).disablePrdStats();
   
   }

   /**
    * returns production stats for all taskmanagers
    * @return ConcurrentHashMap of stats
    */

   @Deprecated
   public static ConcurrentHashMap<String,ConcurrentHashMap<String,Hashtable<String,AtomicLong>>> getPrdStats() {

      ConcurrentHashMap<String,ConcurrentHashMap<String,Hashtable<String,AtomicLong>>> details =
         new ConcurrentHashMap<String,ConcurrentHashMap<String,Hashtable<String,AtomicLong>>>();

      for(String tmName:taskManager.keySet())
         details.put(tmName, taskManager.get(tmName).getPrdStats());
      
      return details;
   }

   /**
    * returns production stats for a particular taskmanager
    * @return ConcurrentHashMap of stats
    */

   @Deprecated
   public static ConcurrentHashMap<String,Hashtable<String,AtomicLong>> getPrdStats(String tmName) {

      if(taskManager.containsKey(tmName))
        return taskManager.get(tmName).getPrdStats();

      return null;

   }

   /**
    * resets production stats for all taskmanagers
    */

   @Deprecated
   public static void resetPrdStats(){

      for(String tmName:taskManager.keySet())
         taskManager.get(tmName).resetPrdStats();

   }

   /**
    * resets production stats for a taskmanager
    */

   @Deprecated
   public static void resetPrdStats(String tmName){

      if(taskManager.containsKey(tmName))
         taskManager.get(tmName).resetPrdStats();

   }
   
   /**
    * returns queue stats of backlog queue for all taskmanagers as hashtable
    * @return hashtable of backlog queue stats for all taskmanagers
    */
   
   public static Hashtable<String,Hashtable<String,Hashtable<String,String>>> getBklgQueStats() {
      
      Hashtable<String,Hashtable<String,Hashtable<String,String>>> details = new Hashtable<String,Hashtable<String,Hashtable<String,String>>>();
      Hashtable<String,Hashtable<String,String>> stats = null;
      for(String tmName:taskManager.keySet()){
         stats = taskManager.get(tmName).getBklgQueStats();
         // Managers whose backlog stats are empty are left out of the result.
         if(!stats.isEmpty())
            details.put(tmName, stats);
      }
      
      return details;
   }
   
   /**
    * returns queue stats for all taskmanagers as hashtable
    * @return hashtable of queue stats for all taskmanagers
    */
   
   @Deprecated
    public static Hashtable<String,Hashtable<String,Hashtable<String,String>>> getQueStats() {
        
        Hashtable<String,Hashtable<String,Hashtable<String,String>>> details = new Hashtable<String,Hashtable<String,Hashtable<String,String>>>();
        
        for(String tmName:taskManager.keySet())
           details.put(tmName, taskManager.get(tmName).getQueStats());
        
        return details;
     }

     /**
      * returns queue stats for a single taskmanager as hashtable
     * @return hashtable of queue stats for a single taskmanager
     */
     
     @Deprecated
       public static Hashtable<String,Hashtable<String,String>> getQueStats(String tmName) {
           
        
        if(taskManager.containsKey(tmName))
          return taskManager.get(tmName).getQueStats();
          
           return null;
           
        }
       
       /**
         * Stats Queue for all task managers are cleared
         */
       
       @Deprecated
       public static void clearQueStats() {
       	
       	for(String tmName:taskManager.keySet())
                    taskManager.get(tmName).clearQueStats();
                    
       }
       
        /**
         * clears queue stats for a single taskmanager
        */

       @Deprecated
       public static void clearQueStats(String tmName) {
       	
   		  
   		 if(taskManager.containsKey(tmName))
             taskManager.get(tmName).clearQueStats();
       	   
       }
       
       /**
        * checks if the event is disabled by the isolation
        * @param event the event object
      * @return true if event is disabled and false otherwise
      */
      
      @Deprecated
      public static boolean isDisabledEvent(String tmName,WmsEvent event) {
          
         
         if(taskManager.containsKey(tmName))
               return taskManager.get(tmName).isDisabledEvent(event);
          
          return false;
      }

     /**
      * sets the core pool size and max pool size of the threadpool
      * @param corePoolSize the core pool size
     * @param maximumPoolSize the max pool size
     */
     
     public static void setPoolSize(String tmName, int corePoolSize,int maximumPoolSize) {
         
         // Only parallel managers created from taskmanager.conf are in this map. Other names are
         // ignored, and nothing is returned to signal it.
         if(parallelTaskManager.containsKey(tmName))
               parallelTaskManager.get(tmName).setPoolSize(corePoolSize, maximumPoolSize);
         
     }
     
     /**
    * sets the core pool size of the threadpool
    * @param corePoolSize the core pool size
    */
    
    public static void setCorePoolSize(String tmName, int corePoolSize) {
        
        if(parallelTaskManager.containsKey(tmName))
              parallelTaskManager.get(tmName).setCorePoolSize(corePoolSize);
        
    }
    
    /**
         * sets the max pool size of the threadpool
         * @param maximumPoolSize the max pool size
        */
        
       public static void setMaxPoolSize(String tmName,int maximumPoolSize) {
           
           if(parallelTaskManager.containsKey(tmName))
                 parallelTaskManager.get(tmName).setMaxPoolSize(maximumPoolSize);
           
       }
       
    
    /**
     * drains a drainCount number of events for a given queue
     * @param tmName the name of the taskmanager
    * @param teName the name of the taskengine
    * @param queueID the queue to be drained
   * @param drainCount the number of events to be drained
  * @param isIsolation set to true if drain should considered an isolation or false otherwise
  */
  
  public static String drainQueue(String tmName, String teName, String queueID, int drainCount,boolean isIsolation)
  { 
     
      
      if(taskManager.containsKey(tmName))
          return taskManager.get(tmName).drainQueue(teName, queueID,drainCount,isIsolation);
      
      return "invalid taskmanager name";
      
      
  }
       
  
  /**
   * Blocks all tasks in master engine and taskengines and prevent any new spawning of threads
  * @param tmName the name of the taskmanager
 */
 
 public static String blockManager(String tmName){

    if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).blockAllEngines();

      return "invalid taskmanager name";

   }
       
 /**
  * Blocks all tasks in a particular taskengine and prevents the spawning of any new threads
 * @param tmName the name of the taskmanager
* @param teName the name of the taskengine
*/

public static String blockEngine(String tmName,String teName){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).blockEngine(teName);

      return "invalid taskmanager name";

   }

/**
 * Blocks a particular task in a particular taskengine and prevents the spawning of any new threads
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
* @param task the name of the task
*/

public static String blockTask(String tmName,String teName,String task){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).blockTask(teName, task);

      return "invalid taskmanager name";

   }

/**
 * enables isolation of tasks from spawning threads in master engine
*/

public static boolean enableIsolation(){

   // This returns false only when no manager is registered. Otherwise it returns true, whatever
   // each manager returned.
   if(taskManager.size() == 0)
      return false;

   for(String tmName:taskManager.keySet())
      taskManager.get(tmName).enableIsolation();

      return true;

   }

/**
 * enables isolation of tasks from spawning threads
* @param tmName the name of the taskmanager
*/

public static boolean enableIsolation(String tmName){

   if(taskManager.containsKey(tmName))
   return taskManager.get(tmName).enableIsolation();

   return false;

   }

/**
 * enables isolation of tasks from spawning threads
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
*/

public static boolean enableIsolation(String tmName,String teName){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).enableIsolation(teName);

      return false;

   }

public static boolean disableIsolation(){

   // This returns false only when no manager is registered. Otherwise it returns true, whatever
   // each manager returned.
   if(taskManager.size() == 0)
      return false;

   for(String tmName:taskManager.keySet())
      taskManager.get(tmName).disableIsolation();

      return true;

}

/**
 * disables isolation of tasks from spawning threads
* @param tmName the name of the taskmanager
*/

public static boolean disableIsolation(String tmName){

   if(taskManager.containsKey(tmName))
   return taskManager.get(tmName).disableIsolation();

   return false;

}

/**
 * disables isolation of tasks from spawning threads
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
*/

public static boolean disableIsolation(String tmName, String teName){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).disableIsolation(teName);

      return false;

}

/**
 * Drops a specified task from a queue in a taskengine
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
* @param task the name of the task
*/

public static String dropTask(String tmName,String teName,String task,int count){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).dropTask(teName,task,count);

      return "invalid taskmanager name";

   }

/**
 * Blocks tasks with a particular rkey
* @param tmName the name of the taskmanager
*/

public static String blockRkey(String tmName,String teName, String task,String rkey){

   // A null tmName applies the rkey block to every registered manager. Otherwise a null teName
   // blocks it across the whole manager, a null task blocks it across the engine, and all three
   // given narrow it to one task.
   if(tmName==null)
   {
      for(String name: taskManager.keySet())
      {
        taskManager.get(name).blockRkey(rkey);
      }
      return " blocked rkey - "+rkey;
   }
   if(taskManager.containsKey(tmName))
   {
      if(teName==null)
      {
        return taskManager.get(tmName).blockRkey(rkey);

      }
      else if(task==null)
      {
         return taskManager.get(tmName).blockRkey(teName,rkey);

      }
      else
      {
         return taskManager.get(tmName).blockRkey(teName, task, rkey);
      }
   }


   return "invalid taskmanager name";

}


/**
 * Blocks tasks with a particular product code
* @param tmName the name of the taskmanager
*/

public static String blockPrd(String tmName,String teName, String task,String prd){
   // The scoping matches blockRkey: a null tmName reaches every manager, a null teName covers the
   // whole manager, and a null task covers the whole engine.
   if(tmName==null)
   {
      for(String name: taskManager.keySet())
      {
        taskManager.get(name).blockPrd(prd);
      }
   }
   else {
   if(taskManager.containsKey(tmName))
   {
      if(teName==null)
      {
        return taskManager.get(tmName).blockPrd(prd);

      }
      else if(task==null)
      {
         return taskManager.get(tmName).blockPrd(teName,prd);

      }
      else
      {
         return taskManager.get(tmName).blockPrd(teName, task, prd);
      }
   }

   }

   return "invalid taskmanager name";

}


/**
 * Unblocks all engines of a taskmanager
* @param tmName the name of the taskmanager
*/

public static String unblockManager(String tmName){

   if(taskManager.containsKey(tmName))
      return taskManager.get(tmName).unblockAllEngines();

      return "invalid taskmanager name";

   }

   /**
    * Starts a taskengine if blocked/stopped
   * @param tmName the name of the taskmanager
  * @param teName the name of the taskengine
  */

  public static String unblockEngine(String tmName,String teName){

     if(taskManager.containsKey(tmName))
        return taskManager.get(tmName).unblockEngine(teName);

        return "invalid taskmanager name";

     }

  /**
   * unblocks a blocked task in a particular taskengine
  * @param tmName the name of the taskmanager
 * @param teName the name of the taskengine
 */

 public static String unblockTask(String tmName,String teName,String task){

    if(taskManager.containsKey(tmName))
       return taskManager.get(tmName).unblockTask(teName, task);

       return "invalid taskmanager name";

    }


    /**
    * Unblocks tasks with a particular rkey
   * @param tmName the name of the taskmanager
   */

   public static String unblockRkey(String tmName,String teName,String task,String rkey){

    // The scoping mirrors blockRkey: a null tmName reaches every manager, and each further null
    // widens the scope.
    if(tmName==null)
    {
       for(String name: taskManager.keySet())
       {
         taskManager.get(name).unblockRkey(rkey);
       }
    }
    else if(taskManager.containsKey(tmName))
    {
       if(teName==null)
       {
         return taskManager.get(tmName).unblockRkey(rkey);

       }
       else if(task==null)
       {
          return taskManager.get(tmName).unblockRkey(teName,rkey);

       }
       else
       {
          return taskManager.get(tmName).unblockRkey(teName, task, rkey);
       }
    }


    return "invalid taskmanager name";

 }

 /**
  * Unblocks tasks with a particular product code
 * @param tmName the name of the taskmanager
 */

 public static String unblockPrd(String tmName,String teName,String task,String prd){

    // The scoping mirrors blockPrd: a null tmName reaches every manager, and each further null
    // widens the scope.
    if(tmName==null)
    {
       for(String name: taskManager.keySet())
       {
         taskManager.get(name).unblockPrd(prd);
       }
    }
    else if(taskManager.containsKey(tmName))
    {
       if(teName==null)
       {
         return taskManager.get(tmName).unblockPrd(prd);

       }
       else if(task==null)
       {
          return taskManager.get(tmName).unblockPrd(teName,prd);

       }
       else
       {
          return taskManager.get(tmName).unblockPrd(teName, task, prd);
       }
    }


    return "invalid taskmanager name";

 }

 /**
 * Isolates a particular taskengine in a specified parallel taskmanager
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
*/

public static String isolateEngine(String tmName,String teName){

   // Isolation by engine, task, prd or rkey is offered only for parallel managers from initialise.
   // Sequential managers isolate by sequence ID through isolate().
   if(parallelTaskManager.containsKey(tmName))
      return parallelTaskManager.get(tmName).isolateEngine(teName);

      return "invalid taskmanager name";

 }

 /**
 * Isolates a particular task in a specified parallel taskmanager
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
* @param task the name of the task
*/

 public static String isolateTask(String tmName,String teName, String task){

     if(parallelTaskManager.containsKey(tmName))
            return parallelTaskManager.get(tmName).isolateTask(teName, task);

     return "invalid taskmanager name";

 }

 /**
 * Isolate a taskengine in a parallel taskmanager which are set with a particular productcode
* @param tmName the name of the taskmanager
* @param prd the product code
*/

 public static String isolatePrd(String tmName, String prd){

    if(parallelTaskManager.containsKey(tmName))
           return parallelTaskManager.get(tmName).isolatePrd(prd);

    return "invalid taskmanager name";

 }

 /**
   * Isolate a particular taskengine in a parallel taskmanager with a particular productcode
  * @param tmName the name of the taskmanager
  * @param prd the product code
  */

public static String isolatePrd(String tmName, String teName, String prd){

      if(parallelTaskManager.containsKey(tmName))
             return parallelTaskManager.get(tmName).isolatePrd(teName, prd);

      return "invalid taskmanager name";

}

 /**
 * Isolate a taskengine in a parallel taskmanager which are set with a particular rkey
* @param tmName the name of the taskmanager
* @param rkey the rkey which needs to be isolated
*/

 public static String isolateRkey(String tmName, String rkey){

    if(parallelTaskManager.containsKey(tmName))
           return parallelTaskManager.get(tmName).isolateRkey(rkey);

    return "invalid taskmanager name";

}

/**
  * Isolate a particular taskengine in a parallel taskmanager with a particular rkey
 * @param tmName the name of the taskmanager
 * @param rkey the rkey which needs to be be isolated
 */

 public static String isolateRkey(String tmName, String teName, String rkey){

       if(parallelTaskManager.containsKey(tmName))
              return parallelTaskManager.get(tmName).isolateRkey(teName, rkey);

       return "invalid taskmanager name";

 }

 /**
 * De-Isolate a particular taskengine in a parallel taskmanager
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
*/

 public static String deIsolateEngine(String tmName,String teName){

    if(parallelTaskManager.containsKey(tmName))
       return parallelTaskManager.get(tmName).deIsolateEngine(teName);

       return "invalid taskmanager name";

 }

 /**
 * De-Isolate a particular task in a parallel taskmanager
* @param tmName the name of the taskmanager
* @param teName the name of the taskengine
* @param task the name of the task
*/

  public static String deIsolateTask(String tmName,String teName, String task){

      if(parallelTaskManager.containsKey(tmName))
             return parallelTaskManager.get(tmName).deIsolateTask(teName, task);

      return "invalid taskmanager name";

  }

  /**
  * De-Isolate a particular taskengine in a parallel taskmanager which has a particular product code
 * The product code needs to match the one used while isolated
 * @param tmName the name of the taskmanager
 * @param prd the product code
 */

  public static String deIsolatePrd(String tmName, String prd){

     if(parallelTaskManager.containsKey(tmName))
            return parallelTaskManager.get(tmName).deIsolatePrd(prd);

     return "invalid taskmanager name";

  }

  /**
* De-Isolate a taskengine from a parallel taskmanager and it task with a particular product code.
* The product code needs to match the one used while isolated
 * @param tmName the name of the taskmanager
* @param prd the product code
*/

  public static String deIsolatePrd(String tmName, String teName, String prd){

       if(parallelTaskManager.containsKey(tmName))
              return parallelTaskManager.get(tmName).deIsolatePrd(teName, prd);

       return "invalid taskmanager name";

  }

  /**
  * De-Isolate a taskengine from a parallel taskmanager which has a particular rkey
 * The rkey needs to match the one used while isolating a taskengine
 * @param tmName the name of the taskmanager
 * @param rkey the rkey which needs to be stopped from isoalting
 */

  public static String deIsolateRkey(String tmName, String rkey){

     if(parallelTaskManager.containsKey(tmName))
            return parallelTaskManager.get(tmName).deIsolateRkey(rkey);

     return "invalid taskmanager name";

  }

  /**
* De-Isolate a taskengine from a parallel taskmanager and its task
* The rkey needs to match the one used while isolating a taskengine
 * @param tmName the name of the taskmanager
* @param rkey the rkey which needs to be stopped from isoalting
*/

  public static String deIsolateRkey(String tmName, String teName, String rkey){

       if(parallelTaskManager.containsKey(tmName))
              return parallelTaskManager.get(tmName).deIsolateRkey(teName, rkey);

       return "invalid taskmanager name";

  }

  /**
 * Number of threads in isolation pool can be set during run time using this api
* @param tmName the name of the taskmanager
*/

  public static String setIsolationThreadsCount(String tmName, int count){

     if(parallelTaskManager.containsKey(tmName))
     {
            parallelTaskManager.get(tmName).setIsolationThreadsCount(count);
             // The message repeats the requested count. It does not read back the value the
             // manager applied.
             return "Isolation Thread Count for "+tmName+" = "+count;
     }
     return "invalid taskmanager name";

  }

  /**
 * returns the status of the task and modules that are blocked
*/

  public static HashMap<String,HashMap<String,ConcurrentHashMap<String,Object>>> getBlockedStatus(){

     HashMap<String,HashMap<String,ConcurrentHashMap<String,Object>>> result = new HashMap<String,HashMap<String,ConcurrentHashMap<String,Object>>>();
     HashMap<String,ConcurrentHashMap<String,Object>> map = null;
     for(String tmName:taskManager.keySet()){
        map = taskManager.get(tmName).getBlockedStatus();
        // Managers with nothing blocked are left out of the result.
        if(!map.isEmpty())
           result.put(tmName, map);
     }

     return result;
  }

   /**
    * gets the isolation status of the parallel taskmanagers
    */

   public static HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>>  getParallelIsolationStatus(){

      HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> result = new HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>>();
      HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>> map = null;
      for(String tmName:parallelTaskManager.keySet()){
         map = parallelTaskManager.get(tmName).getIsolationStatus();
         if(!map.isEmpty())
            result.put(tmName, map);
      }

      return result;
   }
   
   /**
    * gets the stats of all sequential queue and its stats separately
    * @return hashtable of stats
    */
   
   public static Hashtable<String,Hashtable<String,Hashtable<String,Hashtable<String,String>>>> getSequentialIsolationQueueStats() {
      
      Hashtable<String,Hashtable<String,Hashtable<String,Hashtable<String,String>>>> returnHash = new Hashtable<String,Hashtable<String,Hashtable<String,Hashtable<String,String>>>>();
      for(String tmName:seqTaskManager.keySet()){
         returnHash.put(tmName, seqTaskManager.get(tmName).getIsolationQueueStats());
      }
      
      return returnHash;
   }

	public static void setIgnoreTasks(String tmName, Hashtable properties) {
		 
		// Unknown names are ignored.
		if(taskManager.containsKey(tmName))
		taskManager.get(tmName).setIgnoreTasks(properties);
		
	}
	
	/**
	 * For Isolating the SequenceID's in a Sequential Task manager
	 * @param tmName TaskManagerName
	 * @param teName TaskExecutorName
	 * @param seqID  SequenceID to isolate
	 */
	public static boolean isolate(String tmName, String teName, String seqID) {
	
        if(seqTaskManager.containsKey(tmName))
        return seqTaskManager.get(tmName).isolate(teName,seqID);
           
                return false;
	}
	/**
         * For Isolating the SequenceID's in a Sequential Task manager
         * @param tmName TaskManagerName
         * @param seqID  SequenceID to isolate
         */
	public static boolean isolate(String tmName, String seqID) {
	
		
		// This returns true for any registered sequential manager without using a result from the
		// manager.
		if(seqTaskManager.containsKey(tmName)) {
		     seqTaskManager.get(tmName).isolate(seqID);
		     return true;
		     
		        }
		        return false;
	}
	/**
         * For Isolating the SequenceID's in a Sequential Task manager
         * @param seqID  SequenceID to isolate
         */
	public static boolean isolate(String seqID) {
		
		// This applies to every sequential manager and returns true even when none exists.
		for(SequentialTaskManager manager : seqTaskManager.values()){
       		manager.isolate(seqID);
       	}   
       	return true;
    }
	
	/**
         * Method to de-isolate the Isolated Sequences in Sequential TaskManager
         * @param tmName TaskManagerName
         * @param teName TaskExecutorName
         * @param seqID  SequenceID to de-isolate
         */
	public static boolean deisolate(String tmName, String teName, String seqID) {
	
        if(seqTaskManager.containsKey(tmName))
           return seqTaskManager.get(tmName).deisolate(teName,seqID);
           
        return false;
	}
	/**
         * Method to de-isolate the Isolated Sequences in Sequential TaskManager
         * @param tmName TaskManagerName
         * @param seqID  SequenceID to de-isolate
         */
	public static boolean deisolate(String tmName, String seqID) {
	
		
		// This returns true for any registered sequential manager without using a result from the
		// manager.
		if(seqTaskManager.containsKey(tmName)) {
		     seqTaskManager.get(tmName).deisolate(seqID);
		     return true;
		     
		        }
		        return false;
	}
	/**
         * Method to de-isolate the Isolated Sequences in Sequential TaskManager
         * @param seqID  SequenceID to de-isolate
         */
	public static boolean deisolate(String seqID) {
	
		// This applies to every sequential manager and returns true even when none exists.
		for(SequentialTaskManager manager : seqTaskManager.values()){
       		manager.deisolate(seqID);
       	}
		return true;
	}
	
	/**
	 * For getting the SequenceID's which are Isoalted in Sequential task manager.
	 *@return HashMap with key as TaskManagerName and value as the isolated SequenceID's of that manager
	 */
	public static HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> getIsolatedSeqIDs() {
		HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> map = new HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>>();

		for(SequentialTaskManager manager : seqTaskManager.values()){
	       		// Results are keyed by the manager's own getName().
	       		map.put(manager.getName(),manager.getIsolatedSeqIDs());
	       }
		
		return map;
	}

   /**
    * initiates shutdown of all taskmanagers, it denies acceptance of tasks and denies spawning of
    * threads and clears the queues for all taskmanagers. on successful completion of clearing the queue
    * it executes callback onspawn of shutdown else it times out
    * @return true on success and false otherwise
    */

    public static boolean shutdown() {

       // This shuts down every manager, not only the AR-enabled ones.
       return shutdown(false);
    }

    /**
    * initiates shutdown of all taskmanagers, it denies acceptance of tasks and denies spawning of
    * threads and clears the queues for all taskmanagers. on successful completion of clearing the queue
    * it executes callback onspawn of shutdown else it times out
    * @param isAR true for shutting down only the managers with AR enabled else false
    * @return true on success and false otherwise
    */

    public static boolean shutdown(boolean isAR) {

       // While a drain or shutdown is in progress, this call is refused. drain() reads this flag
       // but does not set it; only shutdown() does.
       if(isShutDownInProgress) {

         logger.info("TES_ERR --> shutdown or drain already in progress");
         return false;
       }

       if(isInitialized){
          boolean result = true;
          try{

             // The lock is held from before the first manager is told to stop until await releases
             // it. A completion callback on another thread therefore cannot signal before this
             // thread waits.
             shutDownLock.lock();

             logger.info("TES_SD --> Shutdown TES started");
             // This is set before any manager is asked to stop and stays set until the last
             // shutdownCompleted callback clears it. While it is set, drain() and a second
             // shutdown() refuse.
             isShutDownInProgress = true;

             if(isAR){

                 // This makes the progress and status reports count only AR-enabled managers, the
                 // same ones stopped below.
                 isARInProgress = true;

                 for(String tmName:taskManager.keySet()) {

                    long currentTime = System.currentTimeMillis();

                    if(taskManager.get(tmName).isAREnabled()) {

                       // The manager is counted before shutdown() is called on it. A completion
                       // callback arriving during that call then decrements a count that already
                       // includes this manager.
                       managerCountForShutdown.incrementAndGet();
                       taskManager.get(tmName).shutdown();
                    }

                    logger.info("TES_INFO --> Time taken to shutdown" + taskManager.get(tmName) + " --- " +(System.currentTimeMillis()-currentTime) +
                                    " ms");

                 }
             }
             else {

                managerCountForShutdown.addAndGet(taskManager.size());
                for(String tmName:taskManager.keySet()) {

                   taskManager.get(tmName).shutdown();
                 }
              }

             // When no manager was counted, for example with isAR and no AR-enabled manager,
             // nothing is awaited and result stays true.
             if(managerCountForShutdown.get()>0){

                // This waits at most MAX_AR_PREPARE_TIME, 120000 ms (2 minutes), for the last
                // shutdownCompleted callback. A false result means time ran out with managers
                // still outstanding.
                result = shutDownCompleted.await(MAX_AR_PREPARE_TIME, TimeUnit.MILLISECONDS);
             }

             // On timeout, managers that still report active threads are logged. The flags stay as
             // they are until shutdownCompleted clears them.
             if(!result) {

                for(String tmName:taskManager.keySet()) {
                   int threads= taskManager.get(tmName).getActiveThreadCount();
                   if(threads != 0) {
                      logger.info("TES_SD --> TaskManager - "+tmName+" pending count "+threads);
                   }
                }
                logger.info("TES_SD --> ShutDown failed ");
             }
         }
         catch(Exception e) {

            logger.log(Level.SEVERE, "TES_SD --> Exception while TES shutdown", e);
         }
         finally {

           shutDownLock.unlock();
         }
         return result;
       }
       else {

          logger.info("TES_SD --> is not initialized");
          return false;
       }

    }

    /**
     * callback method for executing on successful completion of shutting down
     * @param tmName the name of the taskmanager
     */

    protected static void shutdownCompleted(String tesVersion, String tmName){

       // The version is stamped by initialise and handed to every manager it creates. A callback
       // carrying another version belongs to a manager from an earlier cycle, so it is logged and
       // must not change the current count.
       if(version.equals(tesVersion)) {

             // Only the callback that brings the count to zero resets the flags and wakes
             // shutdown(). The flags are cleared before the signal, so when the waiting thread
             // returns, initialise() can already run again.
             if(managerCountForShutdown.decrementAndGet() == 0) {

                isInitialized = false;
                isShutDownInProgress = false;
                isARInProgress = false;
                logger.info("TES_SD --> Shutdown completed successfully");

                try{

                   // When called from another thread, this blocks until shutdown() releases the
                   // lock inside await. That way the signal cannot be sent before shutdown() is
                   // waiting for it.
                   shutDownLock.lock();
                   shutDownCompleted.signal();
                }
                catch(Exception e) {

                   logger.log(Level.SEVERE, "TES_SD --> Exception while TES shutdown", e);
                }
                finally {

                   shutDownLock.unlock();
                }
             }
             logger.info("TES_SD --> TaskManager - "+tmName+ " is shutdown remaing managers count : "+managerCountForShutdown.get());
          }
          else {

               logger.info("TES_SD --> shutdownCompleted invalid versionid - "+ tesVersion + " current version -" + version);
          }
    }


   /**
    * drains all tasks from all task managers and completes the active ones
    * @return true if success
    */

   public static boolean drain() {

	      // This uses the same guard as shutdown(), but drain never sets isShutDownInProgress
	      // itself.
	      if(isShutDownInProgress) {
	         logger.info("TES_SD --> shutdown or drain already in progress");
	         return false;
	      }
	      if(isInitialized){
	         int totalSize;
	         int totalThreads;
	         long counter = 0;
	         // The loop runs at most 1200 rounds. Each busy round sleeps 100 ms, so the wait is
	         // bounded at about 120 s plus the time spent polling managers.
	         long maxLimit = 1200;
	         while(counter++ < maxLimit) {

	            totalSize = 0;
	            totalThreads = 0;
	            for(String tmName:taskManager.keySet()) {
	               int size=taskManager.get(tmName).getTotalQueueSize();
	               int threads=taskManager.get(tmName).getActiveThreadCount();
	               if(size > 0 || threads > 0) {
	                  // Per-manager detail is logged every 50 rounds, about every 5 s. The total
	                  // is logged on every busy round.
	                  if(counter % 50 == 0)
	                     logger.info("TES_SD --> Drain Manager name = "+tmName+ " pending count = " + size + " active thread count = "+threads);
	                  totalSize = totalSize + size;
	                  totalThreads = totalThreads + threads;
	               }
	            }
	            if( totalSize > 0 || totalThreads > 0 ) {
	               logger.info("TES_SD --> Drain Total pending count = " + totalSize + " active thread count = "+totalThreads);
	               try {
	                  Thread.sleep(100);
	               } catch (InterruptedException e) {
	                  logger.fine("TES_SD --> InterruptedException in drain");
	               }
	               continue;
	            }
	            //Inorder to make sure hanging in between 2 steps get captured again
	            try {
	               Thread.sleep(50);
	            } catch (InterruptedException e) {
	               logger.fine("TES_SD --> InterruptedException in drain");
	            }
	            totalSize = 0;
	            totalThreads = 0;
	            for(String tmName:taskManager.keySet()) {
	               int size=taskManager.get(tmName).getTotalQueueSize();
	               int threads=taskManager.get(tmName).getActiveThreadCount();
	               if(size > 0 || threads > 0) {
	                  logger.info("TES_SD --> Drain Manager name = "+tmName+ " pending count = " + size + " active thread count = "+threads);
	                  totalSize = totalSize + size;
	                  totalThreads = totalThreads + threads;
	               }
	            }
	            // Only two idle passes in a row, 50 ms apart, end the drain. A busy second pass
	            // sends the loop back to polling.
	            if(totalSize != 0 || totalThreads != 0) {
	               logger.info("TES_SD --> Drain Total pending count = " + totalSize + " active thread count = "+totalThreads);
	               try {
	                  Thread.sleep(100);
	               } catch (InterruptedException e) {
	                  logger.fine("TES_SD --> InterruptedException in drain");
	               }
	               continue;
	            }
	            else{
	               break;
	            }
            
	         }
	         // Reaching the round limit is logged rather than returned. Once initialised, the
	         // method returns true either way.
	         if(counter >= maxLimit) {

	            logger.info("TES_SD --> Drain failed");
	         }
	         else {

	            logger.info("TES_SD --> Drain completed successfully");
	         }
	         return true;
	      }
	      else{

	         logger.info("TES_SD --> is not initialized");
	         return false;
	      }
	   }

    /**
     * @param tmname the task manager name
     * @param percentage the percentage completed
     */

     protected static void updateShutdownStatus(String tmname, int percentage) {

        // Entries are never removed in this class, so a manager's last value stays until it
        // reports again.
        shutdownStatus.put(tmname, percentage);
     }

    /**
     * @return arraylist of files of AR for all sequential taskmanagers
     */

     protected static ArrayList<File> getArTransferFiles() {

         ArrayList<File> list = new ArrayList<File>();

         for(String tmName:seqTaskManager.keySet()) {

            list.addAll(seqTaskManager.get(tmName).getArTransferFiles());

         }

         return list;
     }
     
    public static HashMap<String,ConcurrentHashMap<String,Long>> resetAndGetMaxThreadAllotmentDetails(){

	 	HashMap<String,ConcurrentHashMap<String,Long>> maxThreadAllotmentDetails = new HashMap<String,ConcurrentHashMap<String,Long>>();

		for(String tmName:parallelTaskManager.keySet()) { 

			maxThreadAllotmentDetails.put(tmName, parallelTaskManager.get(tmName).resetAndGetMaxThreadAllotmentDetails());
		}
		
		// For sequential managers the max thread stats are only read, not reset. Only parallel
		// managers are reset here.
		for(String tmName:seqTaskManager.keySet()) {
			
			maxThreadAllotmentDetails.put(tmName, seqTaskManager.get(tmName).getMaxThreadStats());
		}
		
		return maxThreadAllotmentDetails;
    }
	
    public static HashMap<String,ConcurrentHashMap<String,Long>> getMaxThreadAllotmentDetails() {
		
	 	HashMap<String,ConcurrentHashMap<String,Long>> maxThreadAllotmentDetails = new HashMap<String,ConcurrentHashMap<String,Long>>();

		for(String tmName:parallelTaskManager.keySet()) {

			maxThreadAllotmentDetails.put(tmName, parallelTaskManager.get(tmName).getMaxThreadAllotmentDetails());
		}
		
		for(String tmName:seqTaskManager.keySet()) {
			
			maxThreadAllotmentDetails.put(tmName, seqTaskManager.get(tmName).getMaxThreadStats());
		}
		
		return maxThreadAllotmentDetails;
	}
	
    public static HashMap<String,ConcurrentHashMap<String,AtomicLong>> getCurrentThreadAllotmentDetails() {

	 	HashMap<String,ConcurrentHashMap<String,AtomicLong>> currentThreadAllotmentDetails = new HashMap<String,ConcurrentHashMap<String,AtomicLong>>();

		for(String tmName:parallelTaskManager.keySet()) { 

			currentThreadAllotmentDetails.put(tmName, parallelTaskManager.get(tmName).getCurrentThreadAllotmentDetails());
		}
		
		for(String tmName:seqTaskManager.keySet()) {
			
			currentThreadAllotmentDetails.put(tmName, seqTaskManager.get(tmName).getCurrentThreadStats());
		}
		
		return currentThreadAllotmentDetails;
	}
	
    public static HashMap<String,HashMap<String,HashMap<String,Long>>> getIsolationDetails() {

	 	HashMap<String,HashMap<String,HashMap<String,Long>>> maxThreadAllotmentDetails = new HashMap<String,HashMap<String,HashMap<String,Long>>>();
		
		for(String tmName:seqTaskManager.keySet()) {
			
			maxThreadAllotmentDetails.put(tmName, seqTaskManager.get(tmName).getIsolationThreadStats());
		}
		
		return maxThreadAllotmentDetails;
	}
	
    public static HashMap<String,Integer> getCurrentThreadCount() {
 
 	 	HashMap<String,Integer> currentThreadDetails = new HashMap<String,Integer>();

 		for(String tmName:parallelTaskManager.keySet()) { 

 			currentThreadDetails.put(tmName, parallelTaskManager.get(tmName).getCurrentThreadCount());
 		}
 		
 		for(String tmName:seqTaskManager.keySet()) {
 			
 			currentThreadDetails.put(tmName, seqTaskManager.get(tmName).getCurrentThreadCount());
 		}
         
 		return currentThreadDetails;
 	}
	
    public static HashMap<String,Long> getNewThreadStartedCount() {
 
 	 	HashMap<String,Long> startedThreadDetails = new HashMap<String,Long>();

 		for(String tmName:parallelTaskManager.keySet()) { 

 			startedThreadDetails.put(tmName, parallelTaskManager.get(tmName).getNewThreadStartedCount());
 		}
 		
 		for(String tmName:seqTaskManager.keySet()) {
 			
 			startedThreadDetails.put(tmName, seqTaskManager.get(tmName).getNewThreadStartedCount());
 		}
         
 		return startedThreadDetails;
 	}

   public static HashMap<String,Integer> getPoolSize() {
 
         HashMap<String,Integer> poolSizeMap = new HashMap<String, Integer>();
 
         for(String tmName:taskManager.keySet()) { 
 
 			poolSizeMap.put(tmName, taskManager.get(tmName).getPoolSize());
 		}
         
         return poolSizeMap;
   }
   
   public static int getTotalPoolSize() {
         
         int totalPoolSize = 0;
        
         for(String tmName:taskManager.keySet()) { 

 			// This is the sum of getPoolSize over every registered manager.
 			totalPoolSize = totalPoolSize + taskManager.get(tmName).getPoolSize();
 		}
         return totalPoolSize;
   }
   
   public static int getPoolSize(String tmName) {

        // tmName must be registered. An unknown name throws NullPointerException.
        return taskManager.get(tmName).getPoolSize();

   }

   /**
    * starts threads for SequentialTaskManagers
    * @param tmName taskmanager name
    * @param teName taskexecutor name
    * @return status
    */

   public static Hashtable<String,Object> startThreads(String tmName, String teName, String threadID) {

      Hashtable<String,Object> table = new Hashtable<String,Object>();

      // A given name is looked up only among sequential managers. A null name means every
      // sequential manager. If there are none, the table holds a single TaskManager entry with an
      // explanatory text.
      if(tmName!=null) {

         if(seqTaskManager.containsKey(tmName))
            table.put(tmName, seqTaskManager.get(tmName).startThreads(teName, threadID));
         else
            table.put(tmName, "invalid taskmanagername");
      }

      else {

         if(seqTaskManager.size()==0)
            table.put("TaskManager", "No sequential task managers");
         else {
            for(String tm:seqTaskManager.keySet())
               table.put(tm, seqTaskManager.get(tm).startThreads(teName, threadID));
         }
      }
      return table;

   }

   public static Hashtable<String,Object> getThreadStatus(String tmName, String teName) {

      Hashtable<String,Object> table = new Hashtable<String,Object>();

      // A given name is looked up only among sequential managers, and a null name means all of
      // them, as in startThreads.
      if(tmName!=null) {

         if(seqTaskManager.containsKey(tmName))
            table.put(tmName, seqTaskManager.get(tmName).getThreadStatus(teName));
         else
            table.put(tmName, "invalid taskmanagername");
         }

         else {

            if(seqTaskManager.size()==0)
               table.put("TaskManager", "No sequential task managers");
            else{

               for(String tm:seqTaskManager.keySet())
                  table.put(tm, seqTaskManager.get(tm).getThreadStatus(teName));
            }
         }
         return table;
   }

  /**
   * Returns the status of TES
  * @return LinkedHashMap with status of taskmanagers
  */

  public static LinkedHashMap<String, Object> getStatus(){

     LinkedHashMap<String, Object> taskManagerStatus = new LinkedHashMap<String, Object>();

     // Before initialise, or after a completed shutdown, the count is 0 even if startManager has
     // registered managers.
     if(isInitialized) {

        taskManagerStatus.put("Number of Task Managers Running", taskManager.size());

        for (Map.Entry<String, AbsTaskManager> entry : taskManager.entrySet()) {

           taskManagerStatus.put(entry.getKey(), entry.getValue().getStatus());
       }
     }
     else {

       taskManagerStatus.put("Number of Task Managers Running", 0);
     }
     return taskManagerStatus;

  }

  /**
   * Returns the status of TES
  * @return LinkedHashMap with detailed status of taskmanagers
  */

  public static LinkedHashMap<String, Object> getDetailedStatus(){

     LinkedHashMap<String, Object> taskManagerStatus = new LinkedHashMap<String, Object>();

     if(isInitialized) {

        for (Map.Entry<String, AbsTaskManager> entry : taskManager.entrySet()) {

           taskManagerStatus.put(entry.getKey(), entry.getValue().getDetailedStatus());
       }
     }
     else {

       taskManagerStatus.put("Number of Task Managers Running", 0);
     }
     return taskManagerStatus;

  }

  /**
  * Returns the detailed status of TES
 * @return LinkedHashMap with detailedstatus of taskmanagers
 */

 public static LinkedHashMap<String, Object> getDetailedStatus(String tmName){

    LinkedHashMap<String, Object> errorStatus = new LinkedHashMap<String, Object>();
    // An unknown name yields a map with a single Error entry rather than null.
    if(!taskManager.containsKey(tmName)) {

       errorStatus.put("Error", "Invalid Task Manager Name");
       return errorStatus;
    }

    return taskManager.get(tmName).getDetailedStatus();
 }

 protected static Map<String, String> getShutdownProgress(boolean isDrain) {

    Map<String, String> progress = new HashMap<String, String>();

    if(isShutDownInProgress) {

       if(isDrain) {

          int count = 0;
          int queueSize = 0;
          int threads = 0;

          for(String tmName:taskManager.keySet()) {

             queueSize += taskManager.get(tmName).getTotalQueueSize();

             threads += taskManager.get(tmName).getActiveThreadCount();

             if(taskManager.get(tmName).getTotalQueueSize()==0 && taskManager.get(tmName).getActiveThreadCount()==0)
                count++;
           }

          try {

             // This is the share of managers with empty queues and no active threads. For example,
             // 3 of 4 idle gives 75. With no managers, the division by zero throws
             // ArithmeticException and the catch reports 100.
             progress.put("Progress", Integer.toString(count * 100 / taskManager.size()));
             progress.put("Title", "TES Drain in progress pending events - " + (threads+queueSize));
          }
          catch(Exception e) {

                progress.put("Progress", "100");
                progress.put("Title", "TES Drain in progress ");
            }
       }

       else {

          int total = 0;

          for(Map.Entry<String, Integer> entry: shutdownStatus.entrySet()) {

             total += entry.getValue();
          }

          int totalPoolSize =0;
          int currentPoolSize =0;

          // During AR only AR-enabled managers count towards the thread figures, matching the
          // managers that shutdown(true) stopped.
          if(isARInProgress) {

             for(String tmName:taskManager.keySet()) {

                if(taskManager.get(tmName).isAREnabled()) {

                   totalPoolSize += taskManager.get(tmName).getPoolSize();
                   currentPoolSize += taskManager.get(tmName).getCurrentThreadCount();
                 }
             }

          }

          else {

             for(String tmName:taskManager.keySet()) {

                totalPoolSize += taskManager.get(tmName).getPoolSize();
                currentPoolSize += taskManager.get(tmName).getCurrentThreadCount();
             }
          }

          try {  
      
              // This is the average of the percentages reported through updateShutdownStatus plus
              // up to 75 for threads already stopped, all in integer arithmetic. For example,
              // reports of 20 and 10 average 15, and a pool of 40 with 10 threads left adds
              // 75*30/40 = 56, giving 71. An empty report table or a zero pool size throws
              // ArithmeticException, and the catch reports 0.
              progress.put("Progress", Integer.toString((total / shutdownStatus.size()) + (75 * (totalPoolSize-currentPoolSize)/totalPoolSize)));
              progress.put("Title", (totalPoolSize-currentPoolSize)+"/"+totalPoolSize+" threads Shutdown ");
          }
          catch(Exception e) {

                progress.put("Progress", "0");
                progress.put("Title", "TES Shutdown in progress");
            }
       }
    }

    return progress;

 }

 protected static Hashtable<String,Object> getShutdownStatus(boolean isDrain) {

    Hashtable<String,Object> status = new Hashtable<String,Object>();
    Hashtable<String,Integer> shutDownStatus = new Hashtable<String, Integer>();
    for(String tmName:taskManager.keySet()) {

       int totalPoolSize =taskManager.get(tmName).getPoolSize();
       int currentPoolSize=taskManager.get(tmName).getCurrentThreadCount();

       if(totalPoolSize > 0)
          shutDownStatus.put(tmName,  ((totalPoolSize-currentPoolSize)/totalPoolSize));

    }
    if(isShutDownInProgress) {

      if(isDrain){

         // In drain mode this reports each manager's pending queue size. Otherwise it reports the
         // table of percentages from updateShutdownStatus.
         for(String tmName:taskManager.keySet()) {

            status.put(tmName, taskManager.get(tmName).getTotalQueueSize());
          }
       }
      else {

            status.put("TaskManagers", shutdownStatus);
       }
       logger.info("TES_SD --> ShutdownStatus "+ shutdownStatus);
    }
    return status;

 }

 protected static Hashtable<String,Object> getDetailedShutdownStatus(boolean isDrain) {

     Hashtable<String,Object> status = new Hashtable<String,Object>();

     if(isShutDownInProgress) {

        Hashtable<String,Object> table = new Hashtable<String,Object>();

        if(isDrain){

           for(String tmName:taskManager.keySet()) {

              Hashtable<String,Object> tmdetails = new Hashtable<String, Object>();
              tmdetails.put("queue size", taskManager.get(tmName).getTotalQueueSize());
              tmdetails.put("active threads", taskManager.get(tmName).getActiveThreadCount());

              table.put(tmName, tmdetails);
            }
         }
        else {

           // During AR only AR-enabled managers are listed.
           if(isARInProgress) {

              for(String tmName:taskManager.keySet()) {

                 if(taskManager.get(tmName).isAREnabled()) {

                    table.put(tmName,  taskManager.get(tmName).getShutdownStatus());
                 }
              }
           }

           else {

                 for(String tmName:taskManager.keySet()) {

                    table.put(tmName,  taskManager.get(tmName).getShutdownStatus());
                 }
           }
         }
        status.put("TaskManagers", table);
        logger.info("TES_SD --> ShutdownStatus "+ shutdownStatus);
     }
     return status;

  }


}
