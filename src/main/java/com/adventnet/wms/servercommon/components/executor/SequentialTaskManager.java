/*
 * Builds a set of named sequential task engines from a per-manager configuration folder, either a
 * properties file or an XML file, and then routes each incoming event to the engine the event
 * names. The engine map filled during initialization is the shared state that every later call
 * reads, so one of the initialize methods must succeed before delegate, chain or any admin call
 * has an engine to act on. Delegate and chain filter out disabled events and count tasks before
 * handing them to the engine. Block, isolate, drain, thread and statistics requests are passed on
 * to one named engine or to all of them, and the per-engine results are gathered into maps keyed
 * by engine name. Shutdown completion is counted down per engine and reported upward once the last
 * engine finishes.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.TraceLogConfManager;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SequentialTaskManager extends AbsTaskManager
{
    private Logger logger = Logger.getLogger(SequentialTaskManager.class.getName());
    private Logger msgtracelogger = Logger.getLogger("msgtracelogger");

    /**
     * Full manager name as given to initialize, used in messages and stats; only the config folder
     * path uses the shortened form taken after the first hyphen.
     */
    private String tmName = null;
    private String tesVersion = "";
    private boolean isAREnabled = false;
    /**
     * Set by blockAllEngines and cleared by unblockAllEngines. While it is set, the engine-level
     * and task-level block, unblock and drop calls are refused, but the rkey and prd calls still
     * reach the engines.
     */
    private boolean isBlocked = false;
    private String taskConfDir = null;
    /**
     * Engines keyed by the name from the config. A repeated name replaces the earlier engine in
     * the map, but engineCount is still incremented for both.
     */
    private HashMap<String, SequentialTaskEngine> taskEngine = new HashMap<String, SequentialTaskEngine>();
    /**
     * Per-operation counts of delegated events only, read by getStats and cleared by resetStats;
     * sized for 100 entries, load factor 0.75, concurrency level 16.
     */
    private ConcurrentHashMap<String, AtomicLong> taskcounter =  new ConcurrentHashMap<String, AtomicLong>(100, (float) 0.75, 16);

    /**
     * Stays null until enablePrdStats runs; maps a product header value to per-task counters, and
     * is used only while prdstatsenabled is true.
     */
    private ConcurrentHashMap<String, Hashtable<String, AtomicLong>> prdtaskcounter = null;
    /**
     * Counts events per operation from both delegate and chain; nothing here clears it, and
     * getDetailedStatus exposes this live map.
     */
    private ConcurrentHashMap<String, AtomicLong> tasksCountMap = new ConcurrentHashMap<String, AtomicLong>();

    /**
     * Number of engines that initialized successfully; shutdownCompleted counts it down and
     * reports the manager shut down when it reaches zero.
     */
    private AtomicInteger engineCount = new AtomicInteger();
    /**
     * Timeout limit in milliseconds for delegate; it stays -1, meaning no check, until
     * initialization succeeds.
     */
    private long timeout = -1;
    /**
     * Set at the end of a successful initialization and used by the status methods to compute how
     * long the manager has run.
     */
    private long startupTime = 0;

    /**
     * Maps an engine name or an operation name to a table whose keys are disabled product values;
     * an empty inner table disables every product for that key.
     */
    private Hashtable ignoretasks = new Hashtable();

    private boolean prdstatsenabled = false;

    /**
     * Shorter overloads fill in defaults before reaching the full initialize: engines start at
     * once, server and data homes come from TaskExecutorService, and no class loader is given.
     */
    public boolean initialize(String tmName, String tesVersion,long timelimit,boolean isAREnabled, DMTreeNode tesNode)
    {
        return initialize(tmName,tesVersion,timelimit,isAREnabled,true,tesNode);
    }
    public boolean initialize(String tmName, String tesVersion,long timelimit,boolean isAREnabled, boolean isStartNeeded, DMTreeNode tesNode)
    {
        return initialize(TaskExecutorService.serverHome, TaskExecutorService.dataHome,tmName,tesVersion,timelimit,isAREnabled,isStartNeeded, tesNode);
    }
    public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion,long timelimit,boolean isAREnabled, boolean isStartNeeded, DMTreeNode tesNode)
    {
        return initialize(serverHome, dataHome, tmName, tesVersion,timelimit,isAREnabled,isStartNeeded,null, tesNode);
    }
    /**
     * Reads taskengine.conf from the manager's config folder, then creates, initializes and
     * optionally starts one SequentialTaskEngine per property, each linked to this manager and to
     * a new dependency tree node for it. Returns false if any engine fails to initialize or if
     * anything throws.
     */
    public boolean initialize(String serverHome, String dataHome, String tmName, String tesVersion,long timelimit,boolean isAREnabled, boolean isStartNeeded,ClassLoader classLoader, DMTreeNode tesNode)
    {
        try
        {
            this.tmName       = tmName;
            this.tesVersion   = tesVersion;
            this.isAREnabled  = isAREnabled;

            // Only the second hyphen-separated part names the folder, e.g. "tes-chat" reads
            // conf/taskmanager/chat/ and "a-b-c" reads .../b/; a name without a hyphen is used
            // whole.
            String tmname = tmName;
            String[] bundle = tmName.split("-");
            if(bundle.length > 1)
            {
                tmname = bundle[1];
            }
            taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator +tmname + File.separator;
            Properties tconf 	= ServerUtil.getProperties(taskConfDir + "taskengine.conf");
            DMTreeNode tmNode = new DMTreeNode(tmName, "Sequential", tesNode);

            String 		teName 		= "";
            String 		teParam 	= "";
            // Each property key is an engine name, and its value is a comma list: queue size,
            // worker threads, isolation threads, then the optional tracked-id limit, isolation
            // threshold and isolation limit.
            Enumeration e 			= tconf.propertyNames();
            while(e.hasMoreElements())
            {
                teName 			= (String) e.nextElement();
                teParam			= (String) tconf.get(teName);
                String[] teParams = teParam.split(",");

                // The first three fields are mandatory; if one is missing or not numeric, the
                // exception reaches the outer catch and the whole manager fails.
                int 			bufSize 	= new Integer(teParams[0]).intValue();
                int 			workerThreads 	= new Integer(teParams[1]).intValue();
                int 			isolationThreads 	= new Integer(teParams[2]).intValue();

                int maxEntriesforMap;
                // A missing fourth field throws ArrayIndexOutOfBoundsException, and this catch
                // turns it into the default, just as it does for bad text or a value of zero or
                // less; e.g. "500,10,2" gives 1000.
                try
                {
                    maxEntriesforMap = Integer.parseInt(teParams[3]);
                    if(maxEntriesforMap <= 0)
                        throw new Exception("maxEntriesforMap cannot be zero or negative");
                }
                catch (Exception exp)
                {
                    maxEntriesforMap = 1000;
                }

                int isoThreshold;
                // Same fallback as above: a missing, unparseable or non-positive fifth field
                // becomes 100.
                try
                {
                    isoThreshold = Integer.parseInt(teParams[4]);
                    if(isoThreshold <= 0)
                        throw new Exception("isoThreshold cannot be zero or negative");
                }
                catch (Exception exp)
                {
                    isoThreshold = 100;
                }

                int maxIsolationLimit;
                // Zero means unlimited and is mapped to Integer.MAX_VALUE; a negative, missing or
                // unparseable value becomes 1000. For example, "500,10,2,1000,100,0" gives no
                // isolation limit.
                try
                {
                    maxIsolationLimit = Integer.parseInt(teParams[5]);
                    if(maxIsolationLimit == 0) {
                        maxIsolationLimit = Integer.MAX_VALUE;
                    } else if(maxIsolationLimit < 0){
                        throw new Exception("maxIsolationLimit cannot be negative");
                    }
                }
                catch (Exception exp)
                {
                    maxIsolationLimit = 1000;
                }

                SequentialTaskEngine engine = new SequentialTaskEngine(serverHome ,dataHome ,tmName , teName, tesVersion ,bufSize, workerThreads, isolationThreads,isAREnabled, maxEntriesforMap, isoThreshold, maxIsolationLimit, this, classLoader, tmNode);
                // Returns at the first engine that fails; engines created earlier stay in the map,
                // and if isStartNeeded was true they are already running.
                if(!engine.initialize())
                {
                    return false;
                }
                // Counted only after initialize succeeds, so engineCount matches the engines that
                // can later report shutdown.
                engineCount.incrementAndGet();
                taskEngine.put(teName, engine);
                if(isStartNeeded)
                {
                    engine.start();
                }
            }
            // The start time and timeout are set only after every engine has been built; on
            // failure the timeout keeps its -1 value.
            startupTime = System.currentTimeMillis();
            timeout = timelimit;
            logger.info("Task Manager intialized " + taskEngine);
            return true;
        }
        catch (Exception e)
        {
            // Any exception, such as a missing file, bad mandatory numbers or an engine
            // constructor failure, is logged and recorded as a TES error, and the method returns
            // false.
            logger.log(Level.SEVERE, "TES_ERR --> TM_INITIALIZATION_FAILED " + tmName, e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_INITIALIZATION_FAILED.getErrorCode(), 1);
            return false;
        }
    }

    /**
     * The XML overloads supply the same defaults as the properties overloads before reaching the
     * full initializeXML.
     */
    public boolean initializeXML(String tmName, String tesVersion,long timelimit,boolean isAREnabled,boolean isStartNeeded, DMTreeNode tesNode)
    {
        return initializeXML(TaskExecutorService.serverHome,TaskExecutorService.dataHome,tmName,tesVersion,timelimit,isAREnabled, isStartNeeded, tesNode);
    }
    public boolean initializeXML(String serverHome,String dataHome, String tmName, String tesVersion,long timelimit,boolean isAREnabled,boolean isStartNeeded, DMTreeNode tesNode)
    {
        return initializeXML(serverHome,dataHome,tmName,tesVersion,timelimit,isAREnabled, isStartNeeded, null, tesNode);
    }
    /**
     * XML variant of initialize: reads taskengines.xml from the same folder, and each taskengine
     * element's attributes give the numbers that the properties path reads from a comma list.
     */
    public boolean initializeXML(String serverHome,String dataHome, String tmName, String tesVersion,long timelimit,boolean isAREnabled,boolean isStartNeeded,ClassLoader classLoader, DMTreeNode tesNode)
    {
        try
        {
            this.tmName       = tmName;
            this.tesVersion   = tesVersion;
            this.isAREnabled  = isAREnabled;

            String tmname = tmName;
            String[] bundle = tmName.split("-");
            if(bundle.length>1)
            {
                tmname = bundle[1];
            }
            DMTreeNode tmNode = new DMTreeNode(tmName, "Sequential", tesNode);
            taskConfDir = serverHome + File.separator + "conf" + File.separator + "taskmanager" + File.separator +tmname + File.separator;

            File teXmlFile = new File(taskConfDir + "taskengines.xml");
            DocumentBuilderFactory teFactory = DocumentBuilderFactory.newInstance();
            // external entities are not resolved while reading the config
            teFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            teFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            teFactory.setExpandEntityReferences(false);
            DocumentBuilder teBuilder = teFactory.newDocumentBuilder();
            Document teXmlDoc = teBuilder.parse(teXmlFile);
            Element teRootElement = teXmlDoc.getDocumentElement();

            // each <taskengine> element describes one engine through its attributes
            NodeList engineNode = teRootElement.getElementsByTagName("taskengine");
            for(int i = 0; i < engineNode.getLength(); i++ )
            {
                Element element = (Element)engineNode.item(i);

                // The name, queuesize, threadcount and isolatedthreadcount attributes are required
                // numbers; text that does not parse throws to the outer catch and fails the
                // manager.
                String teName = element.getAttribute("name");
                int bufSize = Integer.parseInt(element.getAttribute("queuesize"));
                int workerThreads = Integer.parseInt(element.getAttribute("threadcount"));
                int isolationThreads = Integer.parseInt(element.getAttribute("isolatedthreadcount"));
                // Unlike the properties path, a value that parses but is out of range is corrected
                // here, while text that is not a number throws NumberFormatException and fails the
                // whole manager instead of falling back.
                int maxEntriesforMap = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "totaltrackedseqids", "1000"));
                if(maxEntriesforMap <= 0) {
                    logger.info("maxEntriesforMap cannot be zero or negative");
                    maxEntriesforMap = 1000;
                }

                int isoThreshold = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "isolationthreshold", "100"));
                if(isoThreshold <= 0) {
                    logger.info("isoThreshold cannot be zero or negative");
                    isoThreshold = 100;
                }

                // Zero means unlimited, e.g. maxisolationlimit="0" gives Integer.MAX_VALUE; a
                // negative value is logged and replaced with 1000.
                int maxIsolationLimit = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "maxisolationlimit", "1000"));
                if(maxIsolationLimit == 0) {
                    maxIsolationLimit = Integer.MAX_VALUE;
                } else if(maxIsolationLimit < 0){
                    logger.info("maxIsolationLimit cannot be negative");
                    maxIsolationLimit = 1000;
                }

                SequentialTaskEngine engine = new SequentialTaskEngine(serverHome ,dataHome ,tmName , teName, tesVersion ,bufSize, workerThreads, isolationThreads,isAREnabled, maxEntriesforMap, isoThreshold, maxIsolationLimit, this, classLoader, tmNode);

                // The engine reads its own further settings from the element's child nodes; a
                // false result stops the loop, and engines created earlier stay registered.
                if(!engine.initializeXML(element.getChildNodes()))
                {
                    return false;
                }
                engineCount.incrementAndGet();
                taskEngine.put(teName, engine);
                if(isStartNeeded)
                {
                    engine.start();
                }
            }
            startupTime = System.currentTimeMillis();
            timeout = timelimit;
            logger.info("Task Manager intialized " + taskEngine);
            return true;
        }
        catch (Exception e)
        {
           logger.log(Level.SEVERE, "TES_ERR --> TM_INITIALIZATION_FAILED " + tmName, e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_INITIALIZATION_FAILED.getErrorCode(), 1);
            return false;
        }
    }
    /**
     * Starts every registered engine; needed after an initialize call made with isStartNeeded set
     * to false.
     */
    public void start()
    {
        java.util.Iterator engine = taskEngine.keySet().iterator();
        while(engine.hasNext())
        {
            taskEngine.get(engine.next()).start();
        }
    }
    /**
     * Hands an event to the engine named by the event. Along the way it filters disabled events,
     * stamps the enqueue time, optionally duplicates the event, counts the task, and afterwards
     * records per-product stats using the time the engine's handle call returns.
     */
    public void delegate(WmsEvent event, boolean needsDuplication) 									//No I18N
    {
        try
        {
            // A null event or a disabled one returns quietly, without being counted.
            if(event == null)
                return;

            if(isDisabledEvent(event))
            {
                logger.fine("disabled event=" + event);
                return;
            }
            long starttime = System.currentTimeMillis();
            printTrace(event,"delegate");
            // Counted in tasksCountMap before duplication; an event with a null operation makes
            // ConcurrentHashMap throw, which lands in the catch below.
            incrementTaskCount(event);
            // The enqueue time is stored in milliseconds as a string on the event as received,
            // before any duplicate is taken.
            event.putData("inqueuetime",""+starttime);

            if (needsDuplication)
            {
                event = event.duplicate();
            }

            // Marks the event's path with "d" for delegate; chain marks "c".
            event.trackOpr("d");   //No I18N
            long duplicationtime = System.currentTimeMillis();

            String opr = event.getOpr();
            hit(opr);
            ServerUtil.logExternal(event, "delegate", "event_start");

            // If the event names an engine that is not in the map, get returns null and the
            // resulting exception is logged below as a delegate failure.
            long enQueueFilterExeTime = (taskEngine.get(event.getTaskEngine())).handle(event);

            long totaltime = System.currentTimeMillis();
            // Only logs; the event has already been handed to the engine. With timeout 200, a
            // handle call taking 250 ms after duplication logs the message.
            if(timeout != -1)
            {
                if( (( totaltime - starttime ) >= timeout) || ( ( totaltime - duplicationtime ) >= timeout) )
                {
                    logger.info("Timeout in taskmanager totaltime: " + (totaltime - starttime ) + " duplicationtime: " + (duplicationtime - starttime ) );
                }
            }

            // Per-product stats are recorded only after the engine has accepted the event, so a
            // failed handle call leaves them unchanged.
            hit(event,enQueueFilterExeTime);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "TES_ERR --> TM_DELEGATE_FAILED Unable to delegate task event : " + event.getOpr(), e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_DELEGATE_FAILED.getErrorCode(), 1);
        }
    }

    /**
     * Passes an event to its engine's chain method and returns that result. Unlike delegate there
     * is no duplication, timing or product stats, and the event counts only in tasksCountMap;
     * null, disabled or failing events return false.
     */
    public boolean chain(WmsEvent event)										//No I18N
    {
        try
        {
            if(event == null)
                return false;

            if(isDisabledEvent(event))
            {
                return false;
            }
            printTrace(event,"chain");
            event.trackOpr("c");
            incrementTaskCount(event);
            ServerUtil.logExternal(event, "chain", "event_start");
            logger.fine("chain event opr = " + event.getOpr() + "  event = " +event);

            return (taskEngine.get(event.getTaskEngine())).chain(event);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "TES_ERR --> TM_CHAIN_FAILED Unable to chain task event : " + event.getOpr(), e);
            StatsDB.recordError(ComponentConstants.TES.getModuleCode(), ComponentConstants.TES.TM_CHAIN_FAILED.getErrorCode(), 1);
            return false;
        }
    }
    /**
     * When tracing is enabled for the event's operation and rkey, writes a trace line and switches
     * the event's own tracing on, so later stages can follow it.
     */
    public void printTrace(WmsEvent event,String method)
    {
        if(TraceLogConfManager.isDebugEnabled(event.getOpr(),event.getRKey()))
        {
            msgtracelogger.info("TaskManager [" + method + "] [" + event.getOpr() + "] [" + event.getRKey() + "]");
            event.enableTrace();
        }
    }
    public boolean isAREnabled()
    {
        return isAREnabled;
    }
    /**
     * Restarts every engine in turn.
     */
    public void restart()
    {
        for(SequentialTaskEngine engine : taskEngine.values()) {
            engine.restart();
        }
    }

    /**
     * Returns the live counter map, not a copy, so later delegates keep changing what the caller
     * holds.
     */
    public ConcurrentHashMap<String, AtomicLong> getStats()
    {
        return taskcounter;
    }

    public void resetStats()
    {
        taskcounter.clear();
    }

    /**
     * Adds one to the delegate count for this operation; null names are skipped and counter errors
     * are only logged.
     */
    private void hit(String taskName)
    {
        try{
            if(taskName == null)
                return;

            taskcounter.computeIfAbsent(taskName, k -> new AtomicLong()).incrementAndGet();
        }catch (Exception exp)
        {
            logger.log(Level.INFO, "Error in adding stats. taskName :" + taskName, exp);
        }
    }

    /**
     * Turns product stats on with a fresh empty map; before this call prdtaskcounter is null.
     */
    public void enablePrdStats()
    {
        prdstatsenabled = true;
        prdtaskcounter =  new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    public ConcurrentHashMap<String, Hashtable<String, AtomicLong>> getPrdStats()
    {
        return prdtaskcounter;
    }
    /**
     * Replaces the map instead of clearing it, so a map previously returned by getPrdStats keeps
     * its old counts.
     */
    public void resetPrdStats()
    {
        prdtaskcounter =  new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    /**
     * Records each delegated task twice: once under the event's prd header and once under "wms";
     * when the header is missing, only the "wms" entry is written.
     */
    private void hit(WmsEvent event,long enQueueFilterExeTime)
    {
        if(!prdstatsenabled)
            return;

        String taskname = event.getOpr();
        if(taskname == null)
            return;
        String prd = event.getHeader("prd");
        addPrdTask(prd, taskname, enQueueFilterExeTime);
        addPrdTask("wms", taskname, enQueueFilterExeTime);
    }

    /**
     * When StatsConf enables task engine stats, the counts go to StatsDB and the in-memory map is
     * skipped. For task "chat.send" the group is "chat", the text before the first dot, and the
     * enqueue/filter time is sent only to the tesinstats record.
     */
    private void addPrdTask(String prd,String taskname,long enQueueFilterExeTime)
    {
        if(prd == null)
            return;

        if(StatsConf.isTaskEngineStatsEnabled())
        {
            StatsDB.addData("tasks",tmName,prd,taskname,taskname.split("\\.")[0],1); //taskmanstats             //No I18N
            StatsDB.addData("tesinstats",DC.getServertype(),DC.getCluster(),prd,tmName,taskname.split("\\.")[0],taskname,1,enQueueFilterExeTime); //tesinstats   //No I18N
            return;
        }

        // Product tables and task counters are created on first use; the inner Hashtable is
        // synchronized and each counter is atomic.
        Hashtable<String, AtomicLong> tcount = prdtaskcounter.computeIfAbsent(prd, k -> new Hashtable<String, AtomicLong>());
        tcount.computeIfAbsent(taskname, k -> new AtomicLong()).incrementAndGet();
    }

    public void clearQueStats()
    {
        for(SequentialTaskEngine engine : taskEngine.values()) {
            engine.clearStats();
        }
    }

    /**
     * Decides whether an event is dropped. A key matching the event's engine name takes priority
     * over its operation name. A matched key with an empty table disables the event for all
     * products; otherwise only events whose prd header is in that table are disabled.
     */
    public boolean isDisabledEvent(WmsEvent event)
    {
        if(ignoretasks == null || ignoretasks.size() == 0)
            return false;

        String opr = event.getOpr();
        Hashtable disabledprds = null;
        // When the engine name matches, the operation name is never checked, so an operation entry
        // cannot widen or narrow an engine-level rule.
        if(ignoretasks.containsKey(event.getTaskEngine()))
        {
            disabledprds = (Hashtable)ignoretasks.get(event.getTaskEngine());
            if(disabledprds == null || disabledprds.size() == 0)
                return true;
        }
        else
        {
            if(ignoretasks.containsKey(opr))
            {
                disabledprds = (Hashtable)ignoretasks.get(opr);
                if(disabledprds == null || disabledprds.size() == 0)
                    return true;
            }
            else
                return false;
        }

        // Example: a rule "chat.send" with a table holding "crm" disables chat.send events whose
        // prd is "crm", but not those whose prd is "desk" or whose prd header is missing.
        if(event.getHeader("prd")!=null&&disabledprds != null&&disabledprds.containsKey(event.getHeader("prd")))
            return true;
        else
            return false;
    }

    /**
     * Stores the given table itself as the rule set; null or empty disables nothing.
     */
    public void setIgnoreTasks(Hashtable properties)
    {
        this.ignoretasks = properties;
    }

    /**
     * Sets drain mode on each engine, then restarts it, so each engine comes back up in drain
     * mode.
     */
    public void initiateDrain()
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.setDrain(true);
            engine.restart();
        }
    }

    /**
     * Only clears the drain flag; unlike initiateDrain, it does not restart the engines.
     */
    public void stopDrain()
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.setDrain(false);
        }
    }

    /**
     * Isolates a sequence id in one engine; returns false for an unknown engine name, otherwise
     * the engine's answer.
     */
    public boolean isolate(String teName, String seqID)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).isolate(seqID);
        }
        return false;
    }

    /**
     * Isolates the sequence id in every engine and ignores their individual results.
     */
    public void isolate(String seqID)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.isolate(seqID);
        }
    }

    public boolean deisolate(String teName, String seqID)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).deisolate(seqID);
        }
        return false;
    }

    public void deisolate(String seqID)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.deisolate(seqID);
        }
    }

    /**
     * Collects each engine's isolated sequence ids under that engine's name.
     */
    public HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>> getIsolatedSeqIDs()
    {
        HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>> map = new HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            map.put(engine.getName(),engine.getIsolatedSeqIDs());
        }
        return map;
    }

    /**
     * Forwards a drain request to the named engine; an unknown name returns an error text rather
     * than throwing.
     */
    public String drainQueue(String teName, String queueID, int drainCount, boolean isIsolation)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).drainQueue(queueID,drainCount,isIsolation);
        }
        return "invalid taskenginename";
    }

    /**
     * Blocks every engine and sets the manager-wide flag; a second call returns a message and does
     * nothing.
     */
    public String blockAllEngines()
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is already blocked";
        }
        for(SequentialTaskEngine engine : taskEngine.values()) {
            engine.blockEngine();
        }
        isBlocked = true;
        return "blocked TaskManager - "+tmName;
    }

    /**
     * Refused while the whole manager is blocked; otherwise the named engine's own result text is
     * returned.
     */
    public String blockEngine(String teName)
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is blocked";
        }
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockEngine();
        }
        return "invalid taskenginename";
    }

    public String blockTask(String teName, String task)
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is blocked";
        }
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockTask(task);
        }
        return "invalid taskenginename";
    }

    public String dropTask(String teName, String task, int count)
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is blocked";
        }
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).dropTask(task, count);
        }
        return "invalid taskenginename";
    }

    /**
     * The engine's blockRkey takes the rkey before the task, the reverse of this method's order.
     * These rkey and prd calls ignore the manager-wide block flag.
     */
    public String blockRkey(String teName, String task, String rkey)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockRkey(rkey, task);
        }
        return "invalid taskenginename";
    }
    public String blockRkey(String teName, String rkey)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockRkey(rkey);
        }
        return "invalid taskenginename";
    }
    /**
     * Applies the rkey block to all engines, discards their results and always returns a
     * confirmation text.
     */
    public String blockRkey(String rkey)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.blockRkey(rkey);
        }
        return "Blocked Rkey - "+rkey;
    }

    /**
     * Same pattern for products: prd comes before task in the engine call, and the variant without
     * an engine name covers all engines.
     */
    public String blockPrd(String teName, String task, String prd)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockPrd(prd, task);
        }
        return "invalid taskenginename";
    }
    public String blockPrd(String teName, String prd)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).blockPrd(prd);
        }
        return "invalid taskenginename";
    }
    public String blockPrd(String prd)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.blockPrd(prd);
        }
        return "Blocked Prd - "+prd;
    }

    /**
     * Unblocks every engine and clears the flag; if the manager is not blocked, it returns a
     * message without touching the engines.
     */
    public String unblockAllEngines()
    {
        if(!isBlocked)
        {
            return "TaskManager - "+tmName+" is already unblocked";
        }
        for(SequentialTaskEngine engine : taskEngine.values()) {
            engine.unblockEngine();
        }
        isBlocked = false;
        return "unblocked TaskManager - "+tmName;
    }

    /**
     * Refused while the manager-wide block is on, so engines cannot be unblocked one by one until
     * unblockAllEngines runs.
     */
    public String unblockEngine(String teName)
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is blocked";
        }
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockEngine();
        }
        return "invalid taskenginename";
    }

    public String unblockTask(String teName, String task)
    {
        if(isBlocked)
        {
            return "TaskManager - "+tmName+" is blocked";
        }
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockTask(task);
        }
        return "invalid taskenginename";
    }

    /**
     * Mirror of blockRkey and blockPrd: rkey or prd is passed before task, and the all-engine
     * forms always report success.
     */
    public String unblockRkey(String teName, String task, String rkey)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockRkey(rkey, task);
        }
        return "invalid taskenginename";
    }
    public String unblockRkey(String teName, String rkey)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockRkey(rkey);
        }
        return "invalid taskenginename";
    }
    public String unblockRkey(String rkey)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.unblockRkey(rkey);
        }
        return "UnBlocked Rkey - "+rkey;
    }

    public String unblockPrd(String teName, String task, String prd)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockPrd(prd, task);
        }
        return "invalid taskenginename";
    }
    public String unblockPrd(String teName, String prd)
    {
        if(taskEngine.containsKey(teName))
        {
            return taskEngine.get(teName).unblockPrd(prd);
        }
        return "invalid taskenginename";
    }
    public String unblockPrd(String prd)
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.unblockPrd(prd);
        }
        return "UnBlocked Prd - "+prd;
    }

    /**
     * Returns false only when no engines are registered; otherwise it enables isolation on each
     * engine and returns true.
     */
    public boolean enableIsolation()
    {
        if(taskEngine.size() == 0)
            return false;

        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.enableIsolation();
        }
        return true;
    }

    /**
     * Returns true whenever the name is registered, regardless of engine state.
     */
    public boolean enableIsolation(String teName)
    {
        if(taskEngine.containsKey(teName))
        {
            taskEngine.get(teName).enableIsolation();
            return true;
        }
        return false;
    }

    public boolean disableIsolation()
    {
        if(taskEngine.size() == 0)
            return false;

        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.disableIsolation();
        }
        return true;
    }

    public boolean disableIsolation(String teName)
    {
        if(taskEngine.containsKey(teName))
        {
            taskEngine.get(teName).disableIsolation();
            return true;
        }
        return false;
    }

    /**
     * Includes only engines that report something blocked; an empty result means nothing is
     * blocked anywhere.
     */
    public HashMap<String, ConcurrentHashMap<String, Object>> getBlockedStatus()
    {
        HashMap<String, ConcurrentHashMap<String, Object>> result = new HashMap<String, ConcurrentHashMap<String, Object>>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            ConcurrentHashMap<String, Object> map = engine.getBlockedStatus();
            if(!map.isEmpty())
                result.put(engine.getName(), map);
        }
        return result;
    }

    public Hashtable<String, Hashtable<String, Hashtable<String,String>>> getIsolationQueueStats()
    {
        Hashtable<String, Hashtable<String, Hashtable<String,String>>> returnHash = new Hashtable<String, Hashtable<String, Hashtable<String,String>>>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            returnHash.put(engine.getName(), engine.getIsolationQueueStats());
        }
        return returnHash;
    }

    /**
     * Asks each engine to shut down; the manager is reported as shut down later, through
     * shutdownCompleted.
     */
    public void shutdown()
    {
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            engine.shutdown();
        }
    }

    public void stopAllEngines()
    {
        for(SequentialTaskEngine engine : taskEngine.values()) {
            engine.stop();
        }
    }

    /**
     * Each decrement stands for one engine finishing. When the count reaches zero,
     * TaskExecutorService is told that this manager, under its version, has shut down.
     */
    public void shutdownCompleted()
    {
        if(engineCount.decrementAndGet()==0)
        {
            logger.info("VS --> TES_SD SeqTaskManager - "+tmName+" is shutdown");
            TaskExecutorService.shutdownCompleted(tesVersion, tmName);
        }
    }

    /**
     * Turns product stats off and swaps in an empty map, so earlier counts are dropped.
     */
    public void disablePrdStats()
    {
        prdstatsenabled = false;
        prdtaskcounter =  new ConcurrentHashMap<String, Hashtable<String, AtomicLong>>();
    }

    /**
     * Gathers each engine's queue statistics table under the engine's name.
     */
    public Hashtable<String,Hashtable<String,String>> getQueStats()
    {
        Hashtable<String,Hashtable<String,String>> details = new Hashtable<String,Hashtable<String,String>>();
        for(SequentialTaskEngine engine : taskEngine.values()) {
            details.put(engine.getName(),engine.getStats());
        }
        return details;
    }

    public Hashtable<String,ArrayList<Hashtable<String,String>>> getWmsQStats()
    {
        Hashtable<String,ArrayList<Hashtable<String,String>>> details =  new Hashtable<String,ArrayList<Hashtable<String,String>>>();
        for(SequentialTaskEngine engine : taskEngine.values()) {
            details.put(engine.getName(),engine.getWmsQStats());
        }
        return details;
    }

    /**
     * The thread, pool and queue totals below each sum one engine getter across all registered
     * engines; with no engines they return 0.
     */
    public int getCurrentThreadCount()
    {
        int count = 0;
        for(SequentialTaskEngine engine : taskEngine.values()) {
            count += engine.getCurrentThreadCount();
        }
        return count;
    }
    public long getNewThreadStartedCount()
    {
        int count = 0;

        for(SequentialTaskEngine engine : taskEngine.values())
        {
            count += engine.getNewThreadStartedCount();
        }
        return count;
    }

    public int getActiveThreadCount()
    {
        int count = 0;
        for(SequentialTaskEngine engine : taskEngine.values()) {
            count+= engine.getActiveThreadCount();
        }
        return count;
    }

    public int getPoolSize()
    {
        int count = 0;
        for(SequentialTaskEngine engine : taskEngine.values()) {
            count += engine.getPoolSize();
        }
        return count;
    }
    public int getTotalQueueSize()
    {
        int size = 0;

        for(SequentialTaskEngine engine : taskEngine.values()) {
            size += engine.getQueueSize();
        }
        return size;
    }

    /**
     * A null engine name starts threads on every engine; an unknown name gets an "invalid
     * taskenginename" entry instead of an exception.
     */
    public Hashtable<String, String> startThreads(String teName, String threadID)
    {
        Hashtable<String, String> table = new Hashtable<String, String>();

        if(teName == null)
        {
            for(SequentialTaskEngine engine : taskEngine.values()) {
                table.put(engine.getName(),engine.startThreads(threadID));
            }
        }
        else
        {
            if(taskEngine.containsKey(teName))
            {
                table.put(teName, taskEngine.get(teName).startThreads(threadID));
            }
            else
            {
                table.put(teName, "invalid taskenginename");
            }
        }
        return table;
    }

    /**
     * Same selection rule as startThreads: null means every engine, and an unknown name is
     * reported in the result table.
     */
    public Hashtable<String, String> getThreadStatus(String teName)
    {
        Hashtable<String, String> table = new Hashtable<String, String>();

        if(teName == null)
        {
            for(SequentialTaskEngine engine : taskEngine.values()) {
                table.put(engine.getName(), engine.getThreadStatus());
            }
        }
        else
        {
            if(taskEngine.containsKey(teName))
            {
                table.put(teName, taskEngine.get(teName).getThreadStatus());
            }
            else
            {
                table.put(teName, "invalid taskenginename");
            }
        }
        return table;
    }
    public String getName() {
        return tmName;
    }
    /**
     * Reports the threads still alive across all engines, which a caller can poll while shutdown
     * is under way.
     */
    public Hashtable<String, Object> getShutdownStatus() {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        table.put("remaining threads", getCurrentThreadCount());
        return table;
    }
    /**
     * Merges the AR transfer files from every engine into one new list.
     */
    protected ArrayList<File> getArTransferFiles()
    {
        ArrayList<File> list = new ArrayList<File>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            list.addAll(engine.getARTransferFiles());
        }
        return list;
    }   

    /**
     * Counts one event per operation; a null operation is rejected by ConcurrentHashMap with an
     * exception.
     */
    private void incrementTaskCount(WmsEvent event)
    {
        tasksCountMap.computeIfAbsent(event.getOpr(), k -> new AtomicLong()).incrementAndGet();
    }
    /**
     * Summary status: the total of current threads across engines and the time since startupTime;
     * if initialization never succeeded, startupTime is 0 and the duration spans the whole epoch.
     */
    public LinkedHashMap<String, Object> getStatus() {
        LinkedHashMap<String, Object> taskDetails=new LinkedHashMap<String, Object>();
        long duration=System.currentTimeMillis()-startupTime;
        int threadCount = 0;
        for(SequentialTaskEngine engine : taskEngine.values()) {
            threadCount += engine.getCurrentThreadCount();
        }
        taskDetails.put("Thread Count", threadCount);
        taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration, true));
        return taskDetails;
    }
    /**
     * Detailed status: normal and isolation thread counts per engine, the engine count, uptime,
     * and the live tasksCountMap reference.
     */
    public LinkedHashMap<String, Object> getDetailedStatus() {
        LinkedHashMap<String, Object> taskDetails=new LinkedHashMap<String, Object>();
        long duration=System.currentTimeMillis()-startupTime;

        Hashtable<String,Integer> threadDetails=new Hashtable<String,Integer>();
        Hashtable<String,Integer> isoThreadDetails=new Hashtable<String,Integer>();
        for(SequentialTaskEngine engine : taskEngine.values()) {
            threadDetails.put(engine.getName(), engine.getNormalThreadCount());
        }
        for(SequentialTaskEngine engine : taskEngine.values()) {
            isoThreadDetails.put(engine.getName(), engine.getIsolationThreadsCount());
        }
        taskDetails.put("Normal Thread Details", threadDetails);
        taskDetails.put("isolated Thread Details", isoThreadDetails);
        taskDetails.put("Basic threads ", engineCount.get());
        taskDetails.put("Total Execution Time", WMSUtil.HumanReadable.getDuration(duration, false));
        taskDetails.put("Task Details", tasksCountMap);
        return taskDetails;
    }
    /**
     * Each engine's current thread count is read twice, once for its own entry and once for the
     * "currentThreads" total, so under load the two may differ slightly.
     */
    public ConcurrentHashMap<String, AtomicLong> getCurrentThreadStats()
    {
        ConcurrentHashMap<String, AtomicLong> threadStats = new ConcurrentHashMap<String, AtomicLong>();
        long currentThreads = 0;
        for(SequentialTaskEngine engine : taskEngine.values()) {
            threadStats.put(engine.getName(), new AtomicLong(engine.getCurrentThreadCount()));
            currentThreads += engine.getCurrentThreadCount();
        }
        threadStats.put("currentThreads", new AtomicLong(currentThreads));
        return threadStats;
    }

    /**
     * Lists each engine's maximum thread count and puts the sum under "maxThreads".
     */
    public ConcurrentHashMap<String, Long> getMaxThreadStats()
    {
        ConcurrentHashMap<String, Long> threadStats = new ConcurrentHashMap<String, Long>();
        long maxthreads = 0;
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            threadStats.put(engine.getName(), (long)engine.getMaximumThreadCount());
            maxthreads += engine.getMaximumThreadCount();
        }
        threadStats.put("maxThreads", maxthreads);
        return threadStats;
    }

    /**
     * For each engine, lists the maximum isolation thread count, the isolated pool size and the
     * maximum number of isolated sequence ids.
     */
    public HashMap<String, HashMap<String, Long>> getIsolationThreadStats()
    {
        HashMap<String, HashMap<String,Long>> threadStats = new HashMap<String, HashMap<String,Long>>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            HashMap<String,Long> stats = new HashMap<String,Long>();
            stats.put("isothreadcount", (long)engine.getMaximumIsolationThreadCount());
            stats.put("poolsize", (long)engine.getIsolatedPoolSize());
            stats.put("seqidcount", (long)engine.getMaxIsolatedSeqIDs());
            threadStats.put(engine.getName(),stats);
        }
        return threadStats;
    }

    /**
     * Backlog view: only engines whose stats report a positive "size" are listed, and the stored
     * table comes from a second getStats call made after the check.
     */
    public Hashtable<String,Hashtable<String,String>> getBklgQueStats()
    {
        Hashtable<String,Hashtable<String,String>> details = new Hashtable<String,Hashtable<String,String>>();
        for(SequentialTaskEngine engine : taskEngine.values())
        {
            if(Integer.parseInt(engine.getStats().get("size")) > 0)
            {
                details.put(engine.getName(),engine.getStats());
            }
        }
        return details;
    }
}
