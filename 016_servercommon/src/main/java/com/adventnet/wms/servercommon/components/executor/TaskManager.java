/*
 * Routes events to named task engines and keeps per-operation hit counters. initialize reads the
 * engine list from this manager's conf directory, starts each engine and sizes one shared
 * WMSQueueScheduler to the total thread count. delegate and chain pick an engine by the part of
 * the event's opr before the first dot, after dropping events that ignoretasks disables. Every
 * delegated event is counted in taskcounter, and per-product counts go to prdtaskcounter or to
 * StatsDB. The remaining methods apply stats, drain, stop and restart calls to every engine in the
 * map, or pass them on to the scheduler.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.TraceLogConfManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskManager {
    private Logger logger = Logger.getLogger(TaskManager.class.getName());
    private Logger msgtracelogger = Logger.getLogger("msgtracelogger");
    private String tmName;
    private String taskConfDir;
    private HashMap<String,TaskEngine> taskEngine =new HashMap<String,TaskEngine>();
    /**
     * Live per-opr hit counts, filled by hit(String) on every delegate; getStats hands out this
     * same map and resetStats clears it in place.
     */
    private ConcurrentHashMap<String, AtomicLong> taskcounter = new ConcurrentHashMap<String, AtomicLong>(100, 0.75f, 16);
    /**
     * Stays null until enablePrdStats, disablePrdStats or resetPrdStats replaces it with a new
     * map.
     */
    private ConcurrentHashMap<String, Hashtable<String, AtomicLong>> prdtaskcounter = null;
    
    /**
     * A value of -1 turns off the slow-delegate log in delegate.
     */
    private long timeout = -1;
    /**
     * Keys are an engine prefix such as "chat" or a full opr, and values are tables of disabled
     * prd values; see isDisabledEvent.
     */
    private Hashtable ignoretasks = new Hashtable();
    private boolean prdstatsenabled = false;
    private WMSQueueScheduler wmsQueueScheduler = null;
    /**
     * Sum of all engine threads read in initialize, used as both the core and the max size of the
     * scheduler.
     */
    private int poolSize = 0;

    public boolean initialize(String tmName) {
        return initialize(tmName, -1);
    }

    public boolean initialize(String tmName, long timelimit) {
        return initialize(tmName,timelimit,50);
    }
    
    public boolean initialize(String tmName, long timelimit, int maxQueueLimit) {
        this.tmName = tmName;
        wmsQueueScheduler = new WMSQueueScheduler(tmName, -1, maxQueueLimit);
        // Resolves to serverHome/conf/taskmanager/<tmName>/, and engines are read from
        // taskengine.conf in it.
        taskConfDir = ServerUtil.serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator + tmName + File.separator;
        Properties tconf = ServerUtil.getProperties(taskConfDir + "taskengine.conf");
        Enumeration<?> e = tconf.propertyNames();
        try {
        while (e.hasMoreElements()) {
            String teName = (String) e.nextElement();
            String teParam = (String) tconf.get(teName);
            // Each value is bufSize,medium[,high[,low]]; for example "chat=1000,4,2" gives buffer
            // 1000, 4 medium, 2 high, 0 low and adds 6 to poolSize.
            String[] teParams = teParam.split(",");
            int bufSize = new Integer(teParams[0]);
            int mediumprioritythreads = new Integer(teParams[1]);
            int highprioritythreads = 0;
            int lowprioritythreads = 0;
            if(teParams.length > 2){
            	highprioritythreads = new Integer(teParams[2]);
            		if(teParams.length > 3){
            			lowprioritythreads = new Integer(teParams[3]);
            		}
            }
            poolSize += mediumprioritythreads + highprioritythreads + lowprioritythreads;
            TaskEngine engine = new TaskEngine(teName,tmName,bufSize,highprioritythreads,mediumprioritythreads,lowprioritythreads,wmsQueueScheduler);
            // Engines start as soon as they are read, so a bad later line leaves earlier ones
            // running until the catch below.
            engine.start();
            taskEngine.put(teName,engine);
        }
        } catch (RuntimeException ex) {
            // A non-numeric field or a value with fewer than two fields throws here; the engines
            // started so far are shut down and the error is rethrown to the caller.
            shutdown();
            throw ex;
        }
        timeout = timelimit;
        // The scheduler is only sized and given the engine map once every engine is known, and
        // intialize comes last.
        wmsQueueScheduler.setCorePoolSize(poolSize);
        wmsQueueScheduler.setMaxPoolSize(poolSize);
        wmsQueueScheduler.setTaskEngineMap(taskEngine);
        wmsQueueScheduler.intialize();
        logger.info("Task Manager::"+tmName+" intialized "+taskEngine);
        return true;
    }

    public void delegate(WmsEvent event) {
        try {
            if (event == null) {
                return;
            }
            // A disabled event returns before any tracing, counting or routing.
            if(isDisabledEvent(event))
            {
                logger.fine("disabled event="+event);
                return;
            }
            long starttime = System.currentTimeMillis();
            printTrace(event, "delegate");
            if("route.sendchatmsg".equals(event.getOpr()) || "chat.sendmessage".equals(event.getOpr()))
            {
            logger.info("delegate event opr = "+event.getOpr()+"  event = "+event.getData("reqid"));
            }
            else
            {
            logger.fine("delegate event opr = "+event.getOpr()+"  event = "+event.getData("reqid"));
            }
            // The enqueue time is stored before duplicate() is called, and from then on only the
            // copy is tracked, counted and handled.
            event.putData("inqueuetime", ""+starttime);
            event = event.duplicate();
            event.trackOpr("d");
            long duplicationtime = System.currentTimeMillis();
            hit(event.getOpr());
			ServerUtil.logExternal(event, "delegate", "event_start");
            // The engine key is the opr prefix, so "chat.sendmessage" goes to engine "chat"; a
            // prefix with no engine throws and falls through to the catch, which logs it.
            taskEngine.get(event.getOpr().split("\\.")[0]).handle(event);
            long totaltime = System.currentTimeMillis();
            // Fires when handing to the engine, or the whole delegate, took at least timeout ms;
            // for example with timeout 100, start 0, duplication done at 30 and end at 130, the
            // first test is true.
            if(timeout != -1 && ((totaltime-starttime) >= timeout || (totaltime-duplicationtime) >= timeout))
            {
                logger.info("Timeout in taskmanager totaltime: "+(totaltime-starttime) +" duplicationtime: "+ ((duplicationtime-starttime)) );
            }
            // Per-product counting comes after the engine call, so it is skipped if handle throws.
            hit(event);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, "Unable to delegate task event : " + event, e);
        }
    }

    /**
     * Unlike delegate, chain works on the given event itself and does not bump taskcounter; it
     * returns the engine's answer, or false for a null, disabled or failing event.
     */
    public boolean chain(WmsEvent event) {
        try {
            if (event == null) {
                return false;
            }
            if(isDisabledEvent(event))
            {
                return false;
            }
            printTrace(event, "chain");
            event.trackOpr("c");
			ServerUtil.logExternal(event, "chain", "event_start");
            logger.fine("chain event opr = "+event.getOpr()+"  event = "+event);
            return taskEngine.get(event.getOpr().split("\\.")[0]).chain(event);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("Unable to chain task " + e.getMessage() +" event="+event);
            return false;
        }
    }

    public void printTrace(WmsEvent event, String method) {
        if (TraceLogConfManager.isDebugEnabled(event.getOpr(), event.getRKey())) {
            msgtracelogger.info("TaskManager ["+method+"] ["+event.getOpr()+"] ["+event.getRKey()+"] [Event] "+event.toString());
            // Only events that match the trace config are marked for tracing, so later stages can
            // follow them.
            event.enableTrace();
        }
    }

    public void shutdown() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.shutdown();
        }
    }

    public void restart() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.restart();
        }
    }

    /**
     * The returned map is the live counter map, not a snapshot.
     */
    public ConcurrentHashMap getStats() {
        return taskcounter;
    }

    public void resetStats() {
        taskcounter.clear();
    }

    private void hit(String taskName) {
        if (taskName == null)
            return;
        try {
            // computeIfAbsent lets concurrent callers share one counter, so no increments are
            // lost.
            taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet();
        } catch (Exception exp) {
            logger.log(Level.INFO, "Error in adding stats. taskName :" + taskName, exp);
        }
    }
    
    /**
     * Both enablePrdStats and disablePrdStats start from an empty map, so any counts gathered
     * earlier are dropped.
     */
    public void enablePrdStats() {
        prdstatsenabled = true;
        prdtaskcounter = new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    public void disablePrdStats() {
        prdstatsenabled = false;
        prdtaskcounter = new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    public ConcurrentHashMap<String,Hashtable<String,AtomicLong>> getPrdStats() {
        return prdtaskcounter;
    }
    
    public void resetPrdStats() {
        prdtaskcounter = new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    private void hit(WmsEvent event) {
        if(!TaskExecutorService.prdstatsenabled) {
            return;
        }
        String taskname = event.getOpr();
        if (taskname == null)
            return;
        // The count is recorded under the event's own prd and again under "wms"; when the event
        // has no prd only "wms" is counted.
        String prd = event.getDataAsString("prd");
        addPrdTask(prd, taskname);
        addPrdTask("wms",taskname);
    }

    private void addPrdTask(String prd,String taskname) {
        if(prd == null)
            return;
        // When engine stats go to StatsDB, the in-memory table is not updated at all.
        if(StatsConf.isTaskEngineStatsEnabled()) {
            StatsDB.addData("tasks",tmName,prd,taskname,taskname.split("\\.")[0],1);
            return;
        }
        // computeIfAbsent on both levels means concurrent first hits share one table and one
        // counter.
        Hashtable<String, AtomicLong> tcount = prdtaskcounter.computeIfAbsent(prd, k -> new Hashtable<String, AtomicLong>());
        tcount.computeIfAbsent(taskname, k -> new AtomicLong()).incrementAndGet();
    }

    public Hashtable getQueStats() {
        Hashtable details = new Hashtable();
        for (TaskEngine engine : taskEngine.values()) {
            details.put(engine.getName(), engine.getStats());
        }
        return details;
    }

    public Hashtable<String,ArrayList<Hashtable<String,String>>> getWmsQStats() {
    	Hashtable<String, ArrayList<Hashtable<String,String>>> details = new Hashtable<String, ArrayList<Hashtable<String,String>>>();
    	for (TaskEngine engine : taskEngine.values()) {
    		details.put(engine.getName(), engine.getWmsQStats());
    	}
    	return details;
    }
    
    public void clearQueStats() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.clearStats();
        }
    }
 public boolean isDisabledEvent(WmsEvent event)
 {
     // With no ignore table set, every event passes.
     if(ignoretasks == null || ignoretasks.size() == 0)
         return false;
     Hashtable disabledprds = null;
     // The engine prefix is tried before the full opr; if the prefix matches with a non-empty prd
     // table, the full-opr entry is never consulted.
     if(ignoretasks.containsKey(event.getOpr().split("\\.")[0]))
     {
         disabledprds = (Hashtable) ignoretasks.get(event.getOpr().split("\\.")[0]);
         // A null or empty prd table disables every event under that key, whatever its prd.
         if(disabledprds == null || disabledprds.size() == 0)
             return true;
     }
     else if(ignoretasks.containsKey(event.getOpr()))
     {
         disabledprds = (Hashtable) ignoretasks.get(event.getOpr());
         if(disabledprds == null || disabledprds.size() == 0)
             return true;
     }
     // Otherwise the event is dropped only if its prd is listed; for example with {"chat":
     // {"p1":..}}, a "chat.x" event with prd p1 is disabled and one with prd p2 is not.
     if(event.getData("prd") != null && disabledprds != null && disabledprds.containsKey(event.getData("prd")))
     {
         return true;
     }
     return false;
    }

          public void setIgnoreTasks(Hashtable properties) {
              // The given table is used as is, so later changes to it take effect on the next
              // event.
              ignoretasks = properties;
          }
 

          public void initiateDrain() {
        
                  for (TaskEngine engine :taskEngine.values()) {
                  // The drain flag is set before each engine restarts.
                  engine.setDrain(true);
                  engine.restart();
              }
          }

          public void stopDrain() {
        
                  for (TaskEngine engine : taskEngine.values()) {
                  engine.setDrain(false);
              }
    	
          }

          public void stopEngine(String engineName) {
              TaskEngine engine = taskEngine.get(engineName);
              // An unknown engine name is ignored.
              if(engine != null)
                  engine.stop();
          }

          public void stopAllEngines() {
              for (TaskEngine engine: taskEngine.values()) {
              engine.stop();
              }
          }
    
          public ConcurrentHashMap<String,Long> resetAndGetMaxThreadAllotmentDetails() {
              return wmsQueueScheduler.resetAndGetMaxThreadAllotmentDetails();
          }
    
          public ConcurrentHashMap<String,Long> getMaxThreadAllotmentDetails() {
              return wmsQueueScheduler.getMaxThreadAllotmentDetails();
          }
    
          public ConcurrentHashMap<String,AtomicLong> getCurrentThreadAllotmentDetails() {
              return wmsQueueScheduler.getCurrentThreadAllotmentDetails();
          }

          public int getCurrentThreadCount() {
              return wmsQueueScheduler.getCurrentThreadCount();
          }
 
          public int getPoolSize() {
              return poolSize;
          }
          
          public String getName() {
              return tmName;
          }
}
