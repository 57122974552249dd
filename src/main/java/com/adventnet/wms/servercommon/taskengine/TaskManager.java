/*
 * Routes WmsEvents to named TaskEngine instances and counts them. initialize reads
 * taskengine.conf, where each key names an engine and its value gives its buffer size and thread
 * counts and, optionally, a FIFO flag; each engine is started and stored by name. delegate and
 * chain drop events matched by the ignore table set through setIgnoreTasks, then pick the engine
 * by the part of the event's opr before the first dot. delegate hands the engine a copy and counts
 * each operation, and keeps per-product counts only after enablePrdStats. The other methods pass a
 * lifecycle or stats call to every engine, so initialize must run first.
 */
package com.adventnet.wms.servercommon.taskengine;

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

    private static Logger logger = Logger.getLogger(TaskManager.class.getName());
    private static Logger msgtracelogger = Logger.getLogger("msgtracelogger");
    private static String taskConfDir = ServerUtil.serverHome + File.separator + "conf" + File.separator + "taskengine" + File.separator;
    /**
     * Engine name to engine, filled only by initialize and read by every other method.
     */
    private static HashMap<String, TaskEngine> taskEngine = new HashMap<String, TaskEngine>();

    /**
     * Per-opr totals from delegate; computeIfAbsent plus AtomicLong lets concurrent calls count
     * without an explicit lock.
     */
    private static ConcurrentHashMap<String, AtomicLong> taskcounter = new ConcurrentHashMap<String, AtomicLong>(100,0.75f,16);

    /**
     * Null until enablePrdStats; maps product to (opr to count).
     */
    private static ConcurrentHashMap<String, Hashtable<String, AtomicLong>> prdtaskcounter = null;

    /**
     * -1 turns off the slow-delegate log in delegate; otherwise milliseconds.
     */
    private static long timeout = -1;
    /**
     * Keys are engine prefixes or full opr names; each value is a table of product names, and a
     * null or empty table disables the task for every product.
     */
    private static Hashtable ignoretasks = new Hashtable();
    private static boolean prdstatsenabled = false;

    public static boolean initialize() {
        return initialize(-1);
    }

    public static boolean initialize(long timelimit) {
        Properties tconf = ServerUtil.getProperties(taskConfDir + "taskengine.conf");
        for (Enumeration e = tconf.propertyNames(); e.hasMoreElements();) {
            String teName = (String) e.nextElement();
            String teParam = (String) tconf.get(teName);
            String[] teParams = teParam.split(",");
            boolean fifo = false;
            // "100,4" gives buffer 100, 4 medium threads, 0 high, 0 low, fifo false;
            // "100,4,2,1,true" sets all five. Fewer than two parts, or a part with spaces or
            // letters, throws out of initialize, leaving engines already started in the map.
            int bufSize = new Integer(teParams[0]);
            int mediumprioritythreads = new Integer(teParams[1]);//NO I18N
            int highprioritythreads=0;
            int lowprioritythreads=0;
			if(teParams.length>2)
			{
                highprioritythreads = new Integer(teParams[2]); //NO I18N
				if(teParams.length>3)
				{
                    lowprioritythreads = new Integer(teParams[3]); //NO I18N
					if(teParams.length>4){
						fifo = Boolean.parseBoolean(teParams[4]);
					}
				}
			}
            TaskEngine engine = new TaskEngine(teName, bufSize, mediumprioritythreads,highprioritythreads, lowprioritythreads,fifo);
            // Started before being registered, so a name only appears in the map once its engine
            // runs.
            engine.start();
            taskEngine.put(teName, engine);
        }
        timeout = timelimit;
        logger.info("Task Manager intialized "+taskEngine); //NO I18N
        return true;
    }

    public static void delegate(WmsEvent event) {
        try {
            if (event == null) {
                return;
            }
            if (isDisabledEvent(event)) {
                logger.fine("disabled event="+event);//No I18N
                return;
            }
            long starttime=System.currentTimeMillis();
            printTrace(event, "delegate");
            if(("route.sendchatmsg".equals(event.getOpr()))||("chat.sendmessage".equals(event.getOpr()))){ //NO I18N
            logger.info("delegate event opr = " + event.getOpr() + "  event = " + event.getData("reqid")); // No I18N
            }else{
            logger.fine("delegate event opr = "+event.getOpr()+"  event = "+event.getData("reqid")); // No I18N
            }
            // Stamped on the caller's event before duplicate(), marking when delegate began.
            event.putData("inqueuetime",""+starttime); //No I18N
            // From here on the copy is tracked, counted and queued; the caller's event keeps only
            // the stamp and any trace flag.
            event = event.duplicate();
            event.trackOpr("d");
            long duplicationtime=System.currentTimeMillis();
            hit(event.getOpr());
            ServerUtil.logExternal(event,"delegate","event_start");
            // Opr "chat.sendmessage" picks engine "chat". If no engine has that prefix, get
            // returns null and the resulting exception is caught and logged below.
            taskEngine.get(event.getOpr().split("\\.")[0]).handle(event);
            long totaltime=System.currentTimeMillis();
            // With timeout 500, start 0, copy done at 20, end 530: 530 - 0 >= 500, so it logs
            // totaltime 530 and duplicationtime 20.
            if(timeout!=-1 && ((totaltime-starttime>=timeout ) || (totaltime-duplicationtime>=timeout))){
                logger.info("Timeout in taskmanager totaltime: "+(totaltime-starttime)+" duplicationtime: "+(duplicationtime-starttime));
            }
            // Runs only after handle returns, so an event whose hand-off threw is not counted per
            // product.
            hit(event);
        } catch (Exception e) {
            logger.log(Level.INFO, "Unable to delegate task event : " + event,e);
        }
    }

    /**
     * Unlike delegate, passes the event itself with no copy or counting, and returns the engine's
     * answer; it returns false for a null or disabled event or any exception.
     */
    public static boolean chain(WmsEvent event) {
        try {
            if (event == null) {
                return false;
            }
            if(isDisabledEvent(event)){
                return false;
            }
            printTrace(event, "chain");
            event.trackOpr("c");
            ServerUtil.logExternal(event,"chain","event_start");
            logger.fine("chain event opr = "+event.getOpr()+"  event = "+event); // No I18N
            return taskEngine.get(event.getOpr().split("\\.")[0]).chain(event);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("Unable to chain task " + e.getMessage()+" event="+event);
        }
        return false;
    }

    public static void printTrace(WmsEvent event, String method) {
        // Only for opr and routing-key pairs with debug on; enableTrace marks the event so later
        // stages can trace it.
        if(TraceLogConfManager.isDebugEnabled(event.getOpr(), event.getRKey())) {
            msgtracelogger.info("TaskManager ["+method+"] ["+event.getOpr()+"] ["+event.getRKey()+"]");
            event.enableTrace();
        }
    }

    public static void shutdown() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.shutdown();
        }
    }

    public static void restart() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.restart();
        }
    }

    /**
     * Returns the live map, so callers see later counts and resetStats clears what they hold.
     */
    public static ConcurrentHashMap getStats(){
        return taskcounter;
    }

    public static void resetStats(){
        taskcounter.clear();
    }

    private static void hit(String taskName) {
        try {
            if (taskName == null) {
                return;
            }
            taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet();
        } catch (Exception exp) {
            logger.log(Level.INFO, "Error in adding stats. taskName :" + taskName, exp);
        }
    }

    /**
     * Calling it again replaces the map and drops all per-product counts.
     */
    public static void enablePrdStats() {
        prdstatsenabled = true;
        prdtaskcounter = new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }    
    public static ConcurrentHashMap<String, Hashtable<String, AtomicLong>> getPrdStats() {
        return prdtaskcounter;
    }
    /**
     * Creates the map even when stats are off; hit(WmsEvent) still checks the flag before using
     * it.
     */
    public static void resetPrdStats() {
        prdtaskcounter = new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    private static void hit(WmsEvent event) {
        if (!prdstatsenabled) {
            return;
        }
        
        String taskname = event.getOpr();

        if (taskname == null) {
            return;
        }

        // Each event is counted under its own product and again under "wms"; a null prd skips only
        // the first.
        String prd = event.getDataAsString("prd");
        addPrdTask(prd, taskname);
        addPrdTask("wms", taskname);
    }

    private static void addPrdTask(String prd, String taskname){
        if(prd==null){
            return;
        }
        // When StatsConf enables task-engine stats, counts go to StatsDB, with the engine prefix
        // as an extra field, and the in-memory map is left untouched.
        if(StatsConf.isTaskEngineStatsEnabled()){
            StatsDB.addData("tasks", "old", prd, taskname, taskname.split("\\.")[0] , 1); // No I18N
            return;
        }
        // prdtaskcounter is non-null here because hit(WmsEvent) returns early until enablePrdStats
        // has run.
        Hashtable<String,AtomicLong> tcount = prdtaskcounter.computeIfAbsent(prd, k -> new Hashtable<String,AtomicLong>());
        tcount.computeIfAbsent(taskname, k -> new AtomicLong()).incrementAndGet();
    }
    
    public static Hashtable getQueStats() {
        Hashtable details = new Hashtable();
        for (TaskEngine engine : taskEngine.values()) {
            details.put(engine.getName(), engine.getStats());
        }
        return details;
    }
    
    public static Hashtable<String,ArrayList<Hashtable<String, String>>> getWmsQStats(){
        Hashtable<String,ArrayList<Hashtable<String, String>>> details = new Hashtable<String,ArrayList<Hashtable<String, String>>>();
        for (TaskEngine engine : taskEngine.values()) {
            details.put(engine.getName(), engine.getWmsQStats());
        }
        return details;
    }

    public static void clearQueStats() {
        for (TaskEngine engine : taskEngine.values()) {
            engine.clearStats();
        }
    }

    /**
     * With ignoretasks {"chat": {}} every chat.* event is dropped; with {"chat": {"p1": x}} only
     * chat events whose prd is p1 are. The prefix key wins; the full opr key is checked only when
     * the prefix is absent.
     */
    public static boolean isDisabledEvent(WmsEvent event){
        if(ignoretasks == null || ignoretasks.size() == 0 ){
            return false;
        }
        Hashtable disabledprds = null;
            if(ignoretasks.containsKey(event.getOpr().split("\\.")[0]) ){
                disabledprds = (Hashtable) ignoretasks.get(event.getOpr().split("\\.")[0]);
                if(disabledprds == null || disabledprds.size() == 0 ){
                    return true;
                }
            }
            else if(ignoretasks.containsKey(event.getOpr())){
                disabledprds = (Hashtable) ignoretasks.get(event.getOpr());
                if(disabledprds == null || disabledprds.size() == 0 ){
                    return true;
                }
            }
        // Reached when a matching entry lists products; the event's prd must be one of that
        // table's keys.
        if(event.getData("prd") != null && disabledprds != null && disabledprds.containsKey(event.getData("prd"))){
            return true;
        }
        return false;
    }

    /**
     * Replaces the reference, not a copy; passing null or an empty table turns filtering off.
     */
    public static void setIgnoreTasks(Hashtable properties){
        ignoretasks = properties;
    }

    /**
     * Sets the drain flag on each engine before restarting it.
     */
    public static void initiateDrain() {
        for(TaskEngine engine :taskEngine.values()) {
            engine.setDrain(true);
            engine.restart();
        }
    }

    /**
     * An unknown engine name is ignored.
     */
    public static void stopEngine(String engineName) {
        TaskEngine engine = taskEngine.get(engineName);
        if(engine != null) {
            engine.stop();
        }
    }

    public static void stopAllEngines() {
        for(TaskEngine engine :taskEngine.values()) {
            engine.stop();
        }
    }

    /**
     * Only clears the flag; unlike initiateDrain, no engine is restarted.
     */
    public static void stopDrain(){
        for (TaskEngine engine : taskEngine.values()) {
            engine.setDrain(false);
        }
    }
}
