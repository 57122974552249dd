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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as a bridge to the {@link TaskManager} objects and offers an interface to initialise and control the TaskManager
 *
 * @see TaskManager
 */

public class TaskExecutorService {

    private static Logger logger = Logger.getLogger(TaskExecutorService.class.getName());                      //No I18N

    /**
     * Resolved once at class load. It ends with a separator so file names are appended directly.
     */
    private static String tmConfDir = ServerUtil.serverHome + File.separator+"conf" + File.separator + "taskmanager" + File.separator; //No I18N

    /**
     * Captured at class load and used by the deprecated startManager.
     */
    protected static String serverHome = ServerUtil.serverHome;
    protected static String dataHome = ServerUtil.dataHome;
    
    /**
     * taskManager holds every manager by name. The two maps below hold only the managers built
     * during initialisation, split by kind, and are the ones the kind-specific calls consult.
     */
    private static HashMap<String, AbsTaskManager> taskManager = new HashMap<String, AbsTaskManager>();
    private static HashMap<String, TaskManager> parallelTaskManager = new HashMap<String, TaskManager>();
    private static HashMap<String,SequentialTaskManager> seqTaskManager = new HashMap<String,SequentialTaskManager>();

    /**
     * Created afresh by each initialisation. shutdown counts up the managers it waits for and
     * shutdownCompleted counts them down. It is null until the first initialisation runs.
     */
    private static AtomicLong managerCountForShutdown;
    /**
     * Starts true, so managers get processing time stats unless disablePrdStats was called first.
     */
    private static boolean prdstatsenabled = true;
    /**
     * States if TaskExecutorService (and all the TaskManager instances under it) have been initialised or not:
     * <ul>
     *      <li><code>true</code> - Initialised</li>
     *      <li><code>false</code> - Not initialised</li>
     * </ul>
     *
     * <b>Note:</b> Only once initialised, tasks can be executed by TaskExecutorService. Otherwise, rest can be made, but tasks cannot be executed.
     *
     * @see TaskManager#initialize
     */
    protected static boolean isInitialized = false;
    /**
     * This version is used to check, whether next initialize method is for same properties file or not 
     *
     */
    private static String version = "";
    /**
     * TES will give this much time to perform AR
     */
    protected static final long MAX_AR_PREPARE_TIME = 2 * 60 * 1000L;
    /**
     * TES will give this much time to perform AR
     */
    protected static final long MAX_AR_PERFORM_TIME = 3 * 1000L;
    /**
     * States if TES and all TaskManager instances are in the process of being shut down:
     * <ul>
     *      <li><code>true</code> - shutdown in progress</li>
     *      <li><code>false</code> - shutdown not in progress</li>
     * </ul>
     *
     * <b>Note:</b> Once in progress, tasks cannot be executed and tasks cannot be set using {@link TaskExecutorService#initialise}.
     *
     * @see TaskManager#shutdown()
     */
    protected static boolean isShutDownInProgress = false;

    /**
     * States if TES and running in offline state and preparing for AR:
     * <ul>
     *      <li><code>true</code> - AR in progress</li>
     *      <li><code>false</code> - AR not in progress</li>
     * </ul>
     * @see #shutdown(boolean) 
     */
    protected static boolean isARInProgress = false;
    
    /**
     * shutDownLock guards shutDownCompleted: shutdown waits on the condition and shutdownCompleted
     * signals it.
     */
    private static ReentrantLock shutDownLock = new ReentrantLock();

    private static Condition shutDownCompleted = shutDownLock.newCondition();
    
    /**
     * Ongoing shutdown status, task manager name with percentage
     */
    private static Hashtable<String, Integer> shutdownStatus = new Hashtable<String, Integer>();
        
    protected static final String TES_THREAD_PREFIX = "TES/";        //No I18N

    private static DMTreeNode tesNode;
    static {
        DMTreeNode wmsNode = DMTree.getWMSComponentNode();
        tesNode = new DMTreeNode("TaskExecutorService", null, wmsNode); //No I18N
    }
    
    /**
     * Only one handler serves the whole service. While it is null, isolation and deisolation
     * notices are dropped.
     */
    private static TESIsolationHandler isolationHandler = null; 
    
    /**
     * Initialises the TaskExecutorService with properties present in {@link TaskManager#taskManagerConf taskmanager.conf}. Runs a default admin interface.
     *
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    public static boolean initialise() {
        // Managers are started by default.
        return initialise(true);
    }    

    /**
     * Initialise the TaskExecutorService with properties present in {@link TaskManager#taskManagerConf taskmanager.conf}<br>
     * Read Properties and initialise TaskManager instances
     *
     * @param isStartNeeded States if this results in starting the TaskManagers. <code>true</code> if the TaskManagers need to be started, <code>false</code> otherwise.
     *
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    public static boolean initialise(boolean isStartNeeded) {   
        // When taskmanagers.xml exists the XML path is used exclusively and taskmanager.conf is
        // not read, even if initialisation from XML fails.
        File file = new File(tmConfDir + "taskmanagers.xml");
        if(file.exists())
        {
            return initFromXML(isStartNeeded);
        }

        if (!isInitialized) {
            try{
                // This is the timestamp of this initialisation and is passed to every manager
                // created below. shutdownCompleted ignores reports whose version differs from it.
                version = Long.toString(System.currentTimeMillis());
                Properties tconf = ServerUtil.getProperties(tmConfDir+"taskmanager.conf");  //No I18N
                // A fresh counter per initialisation keeps counts from an earlier shutdown out of
                // the next one.
                managerCountForShutdown = new AtomicLong();
                // Each property is one manager. The key is its name and the value is a comma list
                // read by position: timelimit, sequential, corePoolSize, maxPoolSize,
                // keepAliveTime, AR flag. For example, "30000,false,5,20,60000,true" gives a
                // parallel manager with a 30000 limit, 5 core and 20 max threads, a 60000
                // keep-alive and AR enabled. Sequential managers read only positions 0, 1 and 5.
                // Property order is not defined, so managers are built and started in no fixed
                // order.
                for (String tmName : tconf.stringPropertyNames()) {
                    String value = tconf.getProperty(tmName);
                    String[] valueList = value.split(",");
                    // An empty or non-numeric timelimit falls back to -1. split always yields at
                    // least one element, so position 0 never throws.
                    long timelimit = -1;
                    String timeLimit = valueList[0];
                    if (!CommonUtil.isEmpty(timeLimit)){
                        try {
                            timelimit = Long.parseLong(timeLimit);
                        } catch (Exception e) {
                            timelimit = -1;
                        }
                    }
                    boolean isSequential;
                    // A missing second field throws ArrayIndexOutOfBoundsException and falls back
                    // to parallel. parseBoolean yields true only for "true" in any case, so any
                    // other text also means parallel.
                    try {
                        String s = valueList[1];
                        isSequential = Boolean.parseBoolean(s);
                    } catch (Exception e) {
                        isSequential = false;
                    }
                    boolean isAREnabled;
                    // Only an absent sixth field keeps AR enabled. A present field that is not
                    // "true" disables it.
                    try {
                        String s = valueList[5];
                        isAREnabled = Boolean.parseBoolean(s);
                    } catch (Exception e) {
                        isAREnabled = true;//By default maintain old behaviour
                    }
                    if(isSequential){
                        SequentialTaskManager tm = new SequentialTaskManager();
                        // Sequential managers get isStartNeeded in initialize and are not started
                        // here, unlike the parallel ones below.
                        if (!tm.initialize(tmName, version, timelimit, isAREnabled, isStartNeeded, tesNode)) {
                            logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized "); //No I18N
                            // A failing manager stops the whole initialisation. Managers built
                            // before it remain in the maps, isInitialized stays false, and nothing
                            // is registered with StatusCollector or RuntimeAdmin.
                            return false;
                        }
                        if(prdstatsenabled){
                            tm.enablePrdStats();
                        }
                        taskManager.put(tmName, tm);
                        seqTaskManager.put(tmName, tm);
                    }else{
                        int corePoolSize;
                        try {
                            // Missing or non-numeric pool sizes fall back to 0.
                            corePoolSize = Integer.parseInt(valueList[2]);
                        } catch (Exception e) {
                            corePoolSize = 0;
                        }
                        int maxPoolSize;
                        try {
                            maxPoolSize = Integer.parseInt(valueList[3]);
                        } catch (Exception e) {
                            maxPoolSize = 0;
                        }
                        // The 0 here is always replaced: a parsed value is used, and a missing or
                        // non-numeric keep-alive becomes 60000.
                        int keepAliveTime = 0;
                        try {
                            keepAliveTime = Integer.parseInt(valueList[4]);
                        } catch (Exception e) {
                            keepAliveTime = 60000; // One Min
                        }
                        TaskManager tm = new TaskManager();
                        if( !tm.initialize(tmName, version, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, tesNode) ){
                            logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized "); //No I18N
                            return false;
                        }
                        if(prdstatsenabled){
                            tm.enablePrdStats();
                        }
                        AbsTaskManager replaced = taskManager.put(tmName, tm);
                        parallelTaskManager.put(tmName, tm);
                        if (replaced != null) {
                            replaced.shutdown();
                        }
                        // Without isStartNeeded the parallel manager is built but stays idle until
                        // start() or start(String) is called.
                        if(isStartNeeded){
                            tm.start();
                        }
                    }
                }
                logger.info("TES --> TaskExecutorService is initialized using properties version : "+ version); //No I18N
                // These registrations and the flag changes happen only after every manager has
                // been built, so a partial failure leaves none of them in place.
                StatusCollector.register(new TESStatusCollector());
                isInitialized = true;
                // Clearing the shutdown flags here is what lets the service be initialised again
                // after a completed shutdown.
                isShutDownInProgress = false;
                isARInProgress = false;
                RuntimeAdmin.registerRuntime("tes", new TESRuntime());
                return true;
            } catch(Exception e) {
			// Any exception outside the per-field fallbacks ends here, such as failing to read the
			// conf file. It is logged, one error is recorded in StatsDB, and false is returned
			// with isInitialized unchanged.
			logger.log(Level.SEVERE, "TES_ERR --> TES_INITIALIZATION_FAILED ",e); //No I18N
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(),  ComponentConstants.TES.TES_INITIALIZATION_FAILED.getErrorCode(), 1);
            }
        } else {
		logger.info("TES_ERR --> TaskExecutorService is already initialized version : "+ version); //No I18N
        }
        return false;
    }

    /**
     * Start threads in {@link TaskManager} instance for given tmName
     *
     * @param tm [String] Name of the {@link TaskManager} instance
     */
    public static void start(String tm) {
        // An unknown name yields null from the map and a NullPointerException.
        taskManager.get(tm).start();
    }




    /**
     * Initialize the TaskExecutorService from XML file present in {@value TaskManager#taskManagerconf taskmanagers.xml} <br>
     * Read the XML and initialize TaskManager instances
     *
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    public static boolean initFromXML() {
        return initFromXML(true);
    }

    /**
     * Initialize the TaskExecutorService from XML file present in {@value TaskManager#taskManagerconf taskmanagers.xml} <br>
     * Read the XML and initialize TaskManager instances
     *
     * @param isStartNeeded States if this results in starting the TaskManagers. <code>true</code> if the TaskManagers need to be started, <code>false</code> otherwise.
     *
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    public static boolean initFromXML(boolean isStartNeeded){
        if (!isInitialized) {
            try{
                version = Long.toString(System.currentTimeMillis());
                managerCountForShutdown = new AtomicLong();
                File xmlFile = new File(tmConfDir + "taskmanagers.xml");  //No I18N
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Keep external entities out of the configuration parse
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //No I18N
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //No I18N
                factory.setExpandEntityReferences(false);
                Document xmlDoc = factory.newDocumentBuilder().parse(xmlFile);
                Element rootElement = xmlDoc.getDocumentElement();
                // getElementsByTagName matches taskmanager elements at any depth below the root,
                // in document order, so managers are built in file order.
                NodeList managernode = rootElement.getElementsByTagName("taskmanager");  //No I18N

                for(int i=0; i<managernode.getLength(); i++)
                {
                    Element element = (Element)managernode.item(i);
                    // DOM returns an empty string for a missing name attribute, so such a manager
                    // is registered under "". A repeated name replaces the earlier entry in
                    // taskManager.
                    String tmName = element.getAttribute("name"); //No I18N
                    // Unlike the conf path, a non-numeric timelimit or pool attribute here throws
                    // NumberFormatException and fails the whole initialisation through the catch
                    // below.
                    long timelimit = Long.parseLong(XmlUtils.getAttributeOrDefault(element, "timelimit", "-1")); //No I18N
                    // Matching is case-sensitive. Anything other than "sequential" or "parallel"
                    // aborts initialisation.
                    String execType = XmlUtils.getAttributeOrDefault(element, "execution-type", "parallel");  //No I18N
                    boolean isAREnabled = Boolean.parseBoolean(XmlUtils.getAttributeOrDefault(element, "ar-needed", "true")); //No I18N

                    if("sequential". equals(execType)){
                        SequentialTaskManager tm = new SequentialTaskManager();
                        if (!tm.initializeXML(tmName, version, timelimit, isAREnabled, isStartNeeded, tesNode)) {
                            logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized "); //No I18N
                            return false;
                        }
                        if(prdstatsenabled){
                            tm.enablePrdStats();
                        }
                        taskManager.put(tmName, tm);
                        seqTaskManager.put(tmName, tm);
                    }
                    else if("parallel".equals(execType))
                    {
                        int corePoolSize = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "corepoolsize", "0")); //No I18N
                        int maxPoolSize = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "maxpoolsize", "0")); //No I18N
                        int keepAliveTime = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "keepalivetime", "60000")); //No I18N
                        // The default isolation thread count is a third of maxPoolSize with
                        // integer division: maxpoolsize 20 gives 6, 2 gives 0, and a missing
                        // maxpoolsize gives 0.
                        int isolationThreadCount = Integer.parseInt(XmlUtils.getAttributeOrDefault(element, "isolationthreadcount", String.valueOf(maxPoolSize/3))); //No I18N
			
                        TaskManager tm = new TaskManager();
                        if(!tm.initializeXML(tmName, version, timelimit, corePoolSize, maxPoolSize, keepAliveTime, isolationThreadCount, isAREnabled, tesNode) ){
                            logger.log(Level.SEVERE, "TES_ERR --> TaskExecutorService is not initialized "); //No I18N
                            return false;
                        }
                        if(prdstatsenabled){
                            tm.enablePrdStats();
                        }
                        taskManager.put(tmName, tm);
                        parallelTaskManager.put(tmName, tm);
                        if(isStartNeeded){
                            tm.start();
                        }
                    }
                    else
                    {
                        logger.log(Level.SEVERE, "TES_ERR --> Invalid execution-type "); //No I18N
                        // Managers built before the bad element stay in the maps, as with an
                        // initialize failure.
                        return false;
                    }

			
                }
                logger.info("TES --> TaskExecutorService is initialized using XML version : "+version); //No I18N
                StatusCollector.register(new TESStatusCollector());
                isInitialized = true;
                isShutDownInProgress = false;
                isARInProgress = false;
                RuntimeAdmin.registerRuntime("tes", new TESRuntime());
                return true;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "TES_ERR --> TES_INITIALIZATION_FAILED ",e); //No I18N
                StatsDB.recordError(ComponentConstants.TES.getModuleCode(),  ComponentConstants.TES.TES_INITIALIZATION_FAILED.getErrorCode(), 1);
            }
        } else {
            logger.info("TES_ERR --> TaskExecutorService is already initialized version : "+ version); //No I18N
        }
        return false;
    }
    /**
     * Start threads in {@link TaskManager} instances
     */
    public static void start() {
        // Starts every registered manager, including sequential ones and those from startManager.
        // There is no check of whether a manager has already started.
        for (String tm : taskManager.keySet()) {
            taskManager.get(tm).start();
        }
    }
 
    /**
     * Initialise a {@link TaskManager} instance
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @param isSequential [boolean] <code>true</code> if sequential, <code>false</code> otherwise
     * @param corePoolSize [int] The number of threads to start initially
     * @param maxPoolSize [int] The maximum number of threads to be increased dynamically
     * @param keepAliveTime [int] Time to wait before terminating threads
     * @param isAREnabled
     * 
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    @Deprecated
    public static boolean startManager(String tmName, boolean isSequential, int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled) {
        // Uses the home directories captured when the class loaded, with no class loader.
        return startManager(serverHome, dataHome, tmName, isSequential, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, null);
    }

    /**
     * 
     * @param isolationhandler [TESIsolationHandler] to be executed on isolation
     * @see TESIsolationHandler
     */
    public static void registerIsolationhandler(TESIsolationHandler isolationhandler) {
        if (isolationhandler == null) {
            logger.warning("TES --> TESIsolationHandler registration failed: handler is null");
            return;
        }
        // Only one handler is kept, so a new registration replaces the previous one. A null
        // argument leaves the current handler in place.
        isolationHandler = isolationhandler;
        logger.info("TES --> Registered TESIsolationHandler: " + isolationHandler.getClass().getName());
    }
    
    protected static void handleIsolation(String manager, String engine, String isolatedkey) {
        if (isolationHandler != null) {
            isolationHandler.handleIsolation(manager, engine, isolatedkey);
        }
    }
    
    protected static void handleDeisolation(String manager, String engine, String isolatedkey) {
        if (isolationHandler != null) {
            isolationHandler.handleDeisolation(manager, engine, isolatedkey);
        }
    }
    
    
    /**
     * Initialise a {@link TaskManager} instance
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @param isSequential [boolean] <code>true</code> if sequential, <code>false</code> otherwise
     * @param corePoolSize [int] The number of threads to start initially
     * @param maxPoolSize [int] The maximum number of threads to be increased dynamically
     * @param keepAliveTime [int] Time to wait before terminating threads
     * @param isAREnabled
     * @param classLoader [ClassLoader] the classLoader that is to be used for loading the engine classes 
     * 
     * @return The status for initialization:
     * <ul>
     *      <li><code>true</code> - Initialization successful</li>
     *      <li><code>false</code> - Initialization exception or already initialised</li>
     * </ul>
     * Returns silently with <code>false</code> if exception occurs.
     *
     */
    public static boolean startManager(String serverHome, String dataHome, String tmName, boolean isSequential,
			int corePoolSize, int maxPoolSize, int keepAliveTime, boolean isAREnabled, ClassLoader classLoader) {
        boolean status = false;
        // An existing name is left untouched and false is returned, whether it came from
        // initialisation or an earlier call.
        if (taskManager.containsKey(tmName)) {
		logger.info("TES_ERR --> TaskManager is already initialized " + tmName); //No I18N
            return status;
        }
        if (isSequential) {
            SequentialTaskManager tm = new SequentialTaskManager();
            // Managers added here get their own timestamp as version instead of the shared version
            // field, along with a timelimit of -1 and a start flag of true.
            status = tm.initialize(serverHome, dataHome, tmName, ""+System.currentTimeMillis(), -1, isAREnabled, true, classLoader, tesNode);
            if(prdstatsenabled){
                tm.enablePrdStats();
            }
			// The manager is registered only when initialize succeeded. Only taskManager
			// receives it, so calls that look only in parallelTaskManager or seqTaskManager treat
			// this name as unknown, such as setPoolSize, the isolate methods or startThreads.
			if (status) {
				taskManager.put(tmName, tm);
			}
        } else {
            TaskManager tm = new TaskManager();
            status = tm.initialize(serverHome, dataHome, tmName, ""+System.currentTimeMillis(), -1, corePoolSize, maxPoolSize, keepAliveTime, isAREnabled, classLoader, tesNode);
            if(prdstatsenabled){
                tm.enablePrdStats();
            }
			// Started and registered only when initialize succeeded.
			if (status) {
				tm.start();
				taskManager.put(tmName, tm);
			}
        }
        return status;
    }

    /**
     * Stop a {@link TaskManager} instance
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @return <code>true</code> if stop successful, <code>false</code> if clearing the queue or stopping the threads timed out
     */
    public static boolean stopManager(String tmName) {
        boolean status = true;
        // An unknown name does nothing and reports success.
        if (taskManager.containsKey(tmName)) {
            int size = taskManager.get(tmName).getTotalQueueSize();
            int counter = 0;
            // Waits for the queues to empty, polling every 100 ms for up to 2400 polls, about 240
            // seconds. An interrupt is logged and the wait continues.
            while (size > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.fine("TES_ERR --> InterruptedException"); //No I18N
                }
                size = taskManager.get(tmName).getTotalQueueSize();
                if (counter++ == 2400) {
                    logger.info("TES_ERR --> TaskManager Timeout in clearing queue"); //No I18N
                    status = false;
                    break;
                }
            }
            // Shutdown is called whether or not the queue emptied in time.
            taskManager.get(tmName).shutdown();
            counter = 0;
            int threads = taskManager.get(tmName).getActiveThreadCount();
            while (threads > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.fine("TES_ERR --> InterruptedException"); //No I18N
                }
                threads = taskManager.get(tmName).getActiveThreadCount();
                // (1000 * 60) / 100 = 600 polls of 100 ms, about one minute, for active threads to
                // finish.
                if (counter++ == (1000 * 60)/100) {
                    logger.info("TES_ERR --> TaskManager Timeout in stopping threads"); //No I18N
                    status = false;
                    break;
                }
            }
            // Engines are stopped and the name is removed even after a timeout; the false return
            // is the only sign of it. Removal also clears the name from parallelTaskManager and
            // seqTaskManager.
            taskManager.get(tmName).stopAllEngines();
            taskManager.remove(tmName);
            parallelTaskManager.remove(tmName);
            seqTaskManager.remove(tmName);
        }
        return status;
    }

    /**
     * Execute the {@link WmsEvent} in the respective TaskManager
     *
     * @param event [WmsEvent] The task to be executed
     */
    public static void execute(WmsEvent event) {
        // Events are duplicated by default.
        execute(event, true);
    }

    /**
     * Execute a {@link WmsEvent} in the respective {@link TaskManager}
     *
     * @param event [WmsEvent] The task to be executed
     * @param needsDuplication If the task must be duplicated or not:
     * <ul>
     *      <li><code>true</code> - Duplicate</li>
     *      <li><code>false</code> - Dont duplicate</li>
     * </ul>
     */
    public static void execute(WmsEvent event, boolean needsDuplication) {
        // The event is signed before routing, whichever manager ends up handling it.
        event.sign();
        String prd = event.getHeader("prd");
        // prd is copied from the event data into the header only when the header is absent, so an
        // existing header value wins.
        if(prd == null){
            if(event.getData("prd") != null){
                event.putHeader("prd", (Object) event.getData("prd"));
            }
        }
        // A non-empty manager name that is not registered gives a NullPointerException. An empty
        // one goes to the taskengine TaskManager, which takes no duplication flag.
        if (!CommonUtil.isEmpty(event.getManager())) {
            taskManager.get(event.getManager()).delegate(event, needsDuplication);
        } else {
            com.adventnet.wms.servercommon.taskengine.TaskManager.delegate(event);
        }
    }
    
    /**
     * chains the event
     *
     * @param event [WmsEvent]
     */
    public static boolean chain(WmsEvent event) {
        // The request id is set for the chain call and removed after it.
        ZohoLogsUtil.setEventReqIdForChainedTask(event);
		boolean status = false;
        // Routing here uses the tmname header, not getManager as in execute. An unregistered
        // non-empty name gives a NullPointerException.
        if (!CommonUtil.isEmpty(event.getHeader("tmname"))) {
			status = taskManager.get(event.getHeader("tmname")).chain(event);
        } else {
			status = com.adventnet.wms.servercommon.taskengine.TaskManager.chain(event);
        }
        ZohoLogsUtil.removeEventReqIdFromChainedTask();
		return status;
    }

    /**
     * Get the {@link TaskManager} instance from the <code>taskManager</code> HashMap using the <code>taskManagerName</code>
     *
     * @param taskManagerName [String] Name of the {@link TaskManager} instance to retrieve
     * @return [TaskManager] Corresponding {@link TaskManager} instance
     *
     * @see #taskManager
     */
    @Deprecated
    public static AbsTaskManager get(String taskManagerName) {
        return taskManager.get(taskManagerName);
    }

    /**
     * Returns all the TaskManager instances in a ArrayList
     * @return [List] Returns the list of all the {@link TaskManager} instances.
     */
    public static List<AbsTaskManager> getAll() {
        // Returns a new list on each call, so adding to or removing from it does not change the
        // registered managers.
        List<AbsTaskManager> taskManagersList = new ArrayList<AbsTaskManager>();
        for (String taskManagerName : taskManager.keySet()) {
            taskManagersList.add(taskManager.get(taskManagerName));
        }
        return taskManagersList;
    }

    /**
     * Prints the details of the event in the error log
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @param event [WmsEvent] Event to be printed in the errorlog
     * @param method Name of the method
     */
    @Deprecated
    public static void printTrace(String tmName, WmsEvent event, String method) {
        if (taskManager.containsKey(tmName)) {
            taskManager.get(tmName).printTrace(event, method);
        }
    }

    /**
     * Returns list of QStats
     * Eg., {tm={tm={tasks=[{count=0, task=com.adventnet.wms.dbmanager.DBRecord, max-count=0, percent=0, status=0}], ...}, total_size=0, total_active_threads=0, unprocessed_events=0, total_threads=25}, udp={tm={tasks=[{count=0, task=com.adventnet.wms.dbmanager.DBRecord, max-count=0, percent=0, status=0}], ...}, total_size=0, total_active_threads=0, unprocessed_events=0, total_threads=35}}
     *
     * @return A {@link Hashtable} that contains the qstats.
     */
    public static Hashtable<String, Hashtable<String, ArrayList<Hashtable<String, String>>>> getWmsQStats() {
        Hashtable<String, Hashtable<String, ArrayList<Hashtable<String, String>>>> wmsQStats = new Hashtable<String, Hashtable<String, ArrayList<Hashtable<String, String>>>>();
        for(String tmName: taskManager.keySet()) {
            wmsQStats.put(tmName, taskManager.get(tmName).getWmsQStats());
        }
        return wmsQStats;
    }

    /**
     * Fetch all the details from all the queues under the specified TaskManager
     *
     * @param tmName Name of the TaskManager instance
     * @return ArrayList containing the details as a HashTable
     * <p>
     * Example:
     * <pre>
     * [[tasks=[{count=0, task=com.adventnet.wms.dbmanager.TestTask}]},
     * queueIDs=[{count=0, name=com.adventnet.wms.dbmanager.DBQueue}]},
     * engineProperties={total_active_threads=0, isactive=1, threadcount=35},
     * engine_name=com.adventnet.wms.dbmanager.eng.OorEngine}]
     * </pre>
     */
    public static Hashtable<String, ArrayList<Hashtable<String, String>>> getWmsQStats(String tmName) {
        // An unknown name returns null rather than an empty table.
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).getWmsQStats();
        }
        return null;
    }

    /**
     * Initiate Drain on all running TaskManager's Task Engines
     * 
     * @deprecated  "No Need to Initiate Drain on Running TaskManager."
     */
    @Deprecated
    public static void initiateDrain() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).initiateDrain();
        }
    }

    
    /**
     * Initiate drain on all Task Engines under a TaskManager
     *
     * @param taskManagerName Name of the TaskManager instance
     * @deprecated  "No Need to initiate drain on a TaskEngine" 
     */
    @Deprecated
    public static void initiateDrain(String taskManagerName) {
        if (taskManager.containsKey(taskManagerName)) {
            taskManager.get(taskManagerName).initiateDrain();
        }
    }

    /**
     * Stop Drain on all Task Engines under running TaskManagers
     * @deprecated Use {@link #drain() drain} instead.
     */
    @Deprecated
    public static void stopDrain() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).stopDrain();
        }
    }

    /**
     * Stops drain on all Task Engines under a TaskManager
     *
     * @param taskManagerName Name of the TaskManager instance
     * @deprecated Use {@link #drain() drain} on a TaskEngine instead
     */
    @Deprecated
    public static void stopDrain(String taskManagerName) {
        if (taskManager.containsKey(taskManagerName)) {
            taskManager.get(taskManagerName).stopDrain();
        }
    }

    /**
     * Stops all Task Engines under running TaskManagers
     */
    public static void stopAllEngines() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).stopAllEngines();
        }
    }

    /**
     * Returns the Task level stats for each {@link TaskManager} instance
     *
     * @return [ConcurrentHashMap] The stats in the format:
     * <br> TaskManagerName --> Task --> Count
     * @deprecated  "No Need to fetch the stats of a TaskManager"
     */
    @Deprecated
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> getStats() {
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> details = new ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>();
        for (String tmName : taskManager.keySet()) {
            details.put(tmName, taskManager.get(tmName).getStats());
        }
        return details;
    }

    /**
     * Fetch stats on all the tasks for the given {@link TaskManager} instance
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @return [ConcurrentHashMap] Tasks with counts for the given TaskManager instance
     * @deprecated  "No Need to fetch the stats of a TaskEngine on a TaskManager"
     */
    @Deprecated
    public static ConcurrentHashMap<String, AtomicLong> getStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).getStats();
        }
        return null;
    }

    /**
     * Resets the <code>stats</code> HashTable in all the {@link TaskManager} instances
     *
     * @see TaskManager#stats
     * @see TaskManager#resetStats
     * @deprecated "No Need to reset a TaskManager's Stats"
     */
    @Deprecated
    public static void resetStats() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).resetStats();
        }
    }

    /**
     * Resets the <code>stats</code> HashTable in the {@link TaskManager} instance
     *
     * @param tmName [String] The TaskManager instance for which to reset stats
     * @see TaskManager#stats
     * @deprecated  "No Need to reset a TaskEngine's Stats"
     */
    @Deprecated
    public static void resetStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).resetStats();
        }
    }

    /**
     * Enables Processing Time stats to be collected for all the {@link TaskManager} instances
     *
     * @see TaskManager#prdstatsenabled
     * @see TaskManager#enablePrdStats
     */
    public static void enablePrdStats() {
        // Setting the flag first means managers created later through initialise or startManager
        // also get processing time stats.
        prdstatsenabled = true;
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).enablePrdStats();
        }
    }

    /**
     * Enable Processing Time stats to be collected for the {@link TaskManager} instance
     *
     * @param tmName [String] The {@link TaskManager} instance to enable Processing Time stats for
     * @see TaskManager#prdstatsenabled
     * @see TaskManager#enablePrdStats
     */
    public static void enablePrdStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).enablePrdStats();
        }
    }

    /**
     * Disable Processing Time stats to be collected for all the {@link TaskManager} instances
     *
     * @see TaskManager#prdstatsenabled
     * @see TaskManager#disablePrdStats
     */
    public static void disablePrdStats() {
        // Managers created after this call are not given processing time stats.
        prdstatsenabled = false;
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).disablePrdStats();
        }
    }

    /**
     * Disable Processing Time stats for the given {@link TaskManager} instance
     * 
     * @param tmName [String] TaskMAnager instance for which processing time stats must be disabled.
     * @see TaskManager#prdstatsenabled
     * @see TaskManager#disablePrdStats
     */
    public static void disablePrdStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).disablePrdStats();
        }
    }

    /**
     * Fetch Processing Time details for all the {@link TaskManager} instances
     *
     * @return ConcurrentHashMap containing the prdstat details
     * Example <br>
     * <pre>
     * {tm={
     * com.adventnet.wms.clientcommon.events.ResponseEvent={total_prd=424, count=4},
     * com.adventnet.wms.accountsmanager.events.ScriptEvent={total_prd=33, count=1},
     * com.adventnet.wms.common.NullEvent={total_prd=2932551, count=26446},
     * com.adventnet.wms.cmdrunner.client.CmdRespEvent={total_prd=37128, count=40},
     * com.adventnet.wms.dbmanager.events.RespEvent={total_prd=9, count=1},
     * com.adventnet.wms.common.OOREvent={total_prd=240, count=5}}}
     * </pre>
     * @deprecated  "No Need to fetch the Processing Time Stats of the TaskManager"
     */
    @Deprecated
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Hashtable<String, AtomicLong>>> getPrdStats() {
        ConcurrentHashMap<String, ConcurrentHashMap<String, Hashtable<String, AtomicLong>>> details = new ConcurrentHashMap<String, ConcurrentHashMap<String, Hashtable<String, AtomicLong>>>();
        for (String tmName : taskManager.keySet()) {
            details.put(tmName, taskManager.get(tmName).getPrdStats());
        }
        return details;
    }

    /**
     * Get all the stats of a {@link TaskManager} instance
     * 
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @return [ConcurrentHashMap] Returns a HashMap containing the stats, with tasks as keys and the count as values.
     * @deprecated  "No Need to fetch the Processing Time Stats of the TaskEngine on a TaskManager"
     */
    @Deprecated
    public static ConcurrentHashMap<String, Hashtable<String, AtomicLong>> getPrdStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).getPrdStats();
        }
        return null;
    }

    /**
     * Reset the prdstats for all the {@link TaskManager} instances
     * @deprecated "No Need to reset the ProcessingTime Stats a TaskManager"
     */
    @Deprecated
    public static void resetPrdStats() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).resetPrdStats();
        }
    }

    /**
     * Resets the prdstats for all the Tasks for the given {@link TaskManager} instance
     *
     * @param tmName [String] {@link TaskManager} instance for which prdstats must be reset
     * @deprecated  "No Need to reset the Processing Time Stats of a TaskEngine on a TaskManager"
     */
    @Deprecated
    public static void resetPrdStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).resetPrdStats();
        }
    }

    /**
     * Returns stats from all the backlog queues (enabled & disabled) from all the TaskManagerInstances
     *
     * @return HashTable containing the stats in the format:
     * <pre>
     * {tm={eng = {tasks=[{count=0, task=com.adventnet.wms.dbmanager.TestTask}]},
     * queueIDs=[{count=0, name=com.adventnet.wms.dbmanager.DBQueue}]},
     * engineProperties={total_active_threads=0, isactive=1, threadcount=35},
     * engine_name=com.adventnet.wms.dbmanager.eng.OorEngine},
     * exec={tasks=[], queueIDs=[{count=0, name=com.adventnet.wms.exec.ExecQueue}]},
     * engineProperties={total_active_threads=0, isactive=1, threadcount=25},
     * engine_name=com.adventnet.wms.commandrunnerconnector.CmdRunnerEngine}}, tm2={...
     * <pre>
     */
    public static Hashtable<String, Hashtable<String, Hashtable<String, String>>> getBklgQueStats() {
        Hashtable<String, Hashtable<String, Hashtable<String, String>>> details = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
        for (String tmName : taskManager.keySet()) {
            Hashtable<String, Hashtable<String, String>> stats = taskManager.get(tmName).getBklgQueStats();
            // Managers with no backlog stats are left out of the result.
            if(stats.isEmpty() == false)
                details.put(tmName, stats);
        }
        return details;
    }

    /**
     * Returns all the pending event details from all the queues
     *
     * @return a Hashtable containing the details in the format:
     * <b>queueIdName --> eventName --> {totalCount, taskDetail --> count}</b>
     * @deprecated "No Need to get the QueueTask Stats of TaskEngines on a TaskManager"
     */
    @Deprecated
    public static Hashtable<String, Hashtable<String, Hashtable<String, String>>> getQueStats() {
        Hashtable<String, Hashtable<String, Hashtable<String, String>>> details = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
        for (String tmName : taskManager.keySet()) {
            details.put(tmName, taskManager.get(tmName).getQueStats());
        }
        return details;
    }

    /**
     * Fetches all the pending event details from a {@link TaskManager} instance
     *
     * @param tmName [String] {@link TaskManager} instance for which details must be fetched
     * @return a HashTable containing the details in the format:
     * <b>queueIdName --> eventName --> count</b>
     * @deprecated "No Need to get the QueueTask Stats of TaskEngines on a TaskManager"
     */
    @Deprecated
    public static Hashtable<String, Hashtable<String, String>> getQueStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).getQueStats();
        }
        return null;
    }

    /**
     * Clears the entries in all the queues under all the {@link TaskManager} instances
     * @deprecated "No Need to clear the queueTask Stats of TaskEngine on a TaskManager"
     */
    @Deprecated
    public static void clearQueStats() {
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).clearQueStats();
        }
    }

    /**
     * Clears the entries in all the queues in the given {@link TaskManager} instance
     *
     * @param tmName [String] {@link TaskManager} instance for which queue entries must be cleared
     * @deprecated "No Need to clear the queueTask Stats of TaskEngine on a TaskManager"
     */
    @Deprecated
    public static void clearQueStats(String tmName) {
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).clearQueStats();
        }
    }

    /**
     * Returns true if the given event is disabled.
     *
     * @param tmName [String] {@link TaskManager} instance for which event disable must be checked
     * @param event [WmsEvent] Event to check for
     * @return <code>true</code> or <code>false</code>
     * @deprecated "No Need to check the event is disabled or not"
     */
    @Deprecated
    public static boolean isDisabledEvent(String tmName, WmsEvent event) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).isDisabledEvent(event);
        }
        return false;
    }

	/**
	 * Set the pool size of a TaskManager
	 * @param tmName [String] Name of the TaskManger
	 * @param corePoolSize [int] the number of threads to keep in the pool, even
	 *            if they are idle
	 * @param maximumPoolSize [int] the maximum number of threads to allow in the
	 *            pool
	 */
	public static void setPoolSize(String tmName, int corePoolSize, int maximumPoolSize) {
        if(parallelTaskManager.containsKey(tmName)){
            parallelTaskManager.get(tmName).setPoolSize(corePoolSize, maximumPoolSize);
        }
    }

	/**
	 * Set the number of threads to keep in the pool, even if they are idle
	 * @param tmName [String] Name of the TaskManger
	 * @param corePoolSize [int] the number of threads to keep in the pool, even
	 *            if they are idle
	 * @throws IllegalArgumentException [IllegalArgumentException] if
	 *             <tt>corePoolSize</tt> less than zero
	 * @see java.util.concurrent.ThreadPoolExecutor#setCorePoolSize(int)
	 */
	public static void setCorePoolSize(String tmName, int corePoolSize) {
		if (parallelTaskManager.containsKey(tmName)) {
			parallelTaskManager.get(tmName).setCorePoolSize(corePoolSize);
		}
	}
    
	/**
	 * Set the maximum allowed number of threads
	 * @param tmName [String] Name of the TaskManger
	 * @param maximumPoolSize [int] the maximum number of threads to allow in the
	 *            pool
	 * @throws IllegalArgumentException [IllegalArgumentException] if
	 *             maximumPoolSize is less than zero or the core pool size
	 * @see java.util.concurrent.ThreadPoolExecutor#setMaximumPoolSize(int)
	 */
	public static void setMaxPoolSize(String tmName, int maximumPoolSize) {
		if (parallelTaskManager.containsKey(tmName)) {
			parallelTaskManager.get(tmName).setMaxPoolSize(maximumPoolSize);
		}
	}

    /**
     * Drains the specified queue under the given TaskEngine in the TaskManager
     *
     * @param tmName [String] Name of the TaskManager instance
     * @param teName [String] Name of the TaskEngine instance
     * @param queueID [String] Name of the queue to be drained
     * @param drainCount [int] number of events to drain the queue by, <code>-1</code> for full drain
     * @param isIsolation 
     * <br> <b>Note:</b> drainCount is deducted from queue count if its more than 0
     */
    public static String drainQueue(String tmName, String teName, String queueID, int drainCount, boolean isIsolation) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).drainQueue(teName, queueID, drainCount, isIsolation);
        }
        // Unknown names get this text rather than an exception. The block, unblock and isolate
        // methods below reply the same way.
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Blocks TaskManager
     *
     * @param tmName Name of the TaskManager which must be blocked
     */
    public static String blockManager(String tmName){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).blockAllEngines();
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Blocks the given TaskEngine in the TaskManager
     *
     * @param tmName [String] Name of the TaskManager instance
     * @param teName [String] Name of the TaskEngine instance
     * @return [String] status message
     */
    public static String blockEngine(String tmName, String teName){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).blockEngine(teName);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Blocks threads running the specified Task
     *
     * @param tmName [String] Name of the TaskManager instance to block the task under
     * @param teName [String] Name of the TaskEngine instance to block the task under
     * @param task Name of the Task to be blocked
     */
    public static String blockTask(String tmName, String teName, String task){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).blockTask(teName, task);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Enables isolation of rkey (if not rkey, then entire event) and running.
     *
     * @return <code>true</code> if isolation was enabled on all TaskManager instances, <code>false</code> if there are none
     * @see #deIsolateRkey
     * @see #deIsolateTask
     * @see #deIsolateEngine
     * @see #isolateRkey
     * @see #isolateTask
     */
    public static boolean enableIsolation() {
        // Returns false only when no manager exists. Per-manager results are ignored, so true does
        // not mean every manager changed state.
        if (taskManager.size() == 0) {
            return false;
        }
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).enableIsolation();
        }

        return true;
    }

    /**
     * Enables isolation of rkey (if not rkey, then entire event) and enables isolation mode
     * if already enabled/invalid TaskManager name, returns false
     *
     * @param tmName Name of the TaskManager instance
     * @return 
     * <ul>
     *      <li><code>true</code> - Isolation enabled successfully</li>
     *      <li><code>flase</code> - Isolation not enabled</li>
     * </ul>
     */
    public static boolean enableIsolation(String tmName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).enableIsolation();
        }
        return false;
    }

    /**
     * Enables isolation of running Events
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine instance
     * @return 
     * <ul>
     *      <li><code>true</code> - Isolation enabled</li>
     *      <li><code>false</code> - Isolation not enabled</li>
     * </ul>
     */
    public static boolean enableIsolation(String tmName, String teName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).enableIsolation(teName);
        }
        return false;
    }

    /**
     * Disables isolation of rkey (if rkey) or whole event
     *
     * @return
     * <ul>
     *      <li><code>true</code> - Isolation disabled successfully</li>
     *      <li><code>false</code> - Isolation not disabled</li>
     * </ul>
     */
    public static boolean disableIsolation() {
        // As with enableIsolation, true only means at least one manager exists.
        if (taskManager.size() == 0) {
            return false;
        }
        for (String tmName : taskManager.keySet()) {
            taskManager.get(tmName).disableIsolation();
        }

        return true;
    }

    /**
     * Disable isolation of rkey (if not rkey, then entire event)
     *
     * @param tmName Name of the TaskManager instance
     * @return
     * <ul>
     *      <li><code>true</code> - Isolation disabled successfully</li>
     *      <li><code>false</code> - Isolation not disabled</li>
     * </ul>
     */
    public static boolean disableIsolation(String tmName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).disableIsolation();
        }

        return false;
    }

    /**
     * Disables isolation of Engine instance
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine instance
     * @return 
     * <ul>
     *      <li><code>true</code> - Engine's isolation disabled</li>
     *      <li><code>false</code> - Engine's isolation not disabled</li>
     * </ul>
     */
    public static boolean disableIsolation(String tmName, String teName) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).disableIsolation(teName);
        }
        return false;
    }

    /**
     * Drop all tasks with given name
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine instance
     * @param task Name of the Task to be dropped
     * @param count Number of events of given task to be dropped
     * @return <code>String</code> containing status
     */
    public static String dropTask(String tmName, String teName, String task, int count) {
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).dropTask(teName, task, count);
        }
        return "invalid taskmanager name";  //No I18N
    }

    /**
     * Blocks events with the specified Rkey
     *
     * @param tmName [String] Name of the TaskManager instance, <code>null</code> for blocking rkey in all TaskManager instances
     * @param teName [String] Name of the TaskEngine instance, <code>null</code> for blocking rkey in all TaskManager instances
     * @param task [String] Name of the task / event name, <code>null</code> for blocking rkey in all TaskManager instances
     * @param rkey [String] The Rkey value which must be blocked
     * @return [String]
     * <ul>
     *      <li><code>blockedRkey - <rkey></code> - Rkey successfully blocked</li>
     *      <li><code>invalid taskmanagername</code> - Invalid TaskManager instance name</li>
     * </ul>
     */
    public static String blockRkey(String tmName, String teName, String task, String rkey){
        // A null tmName applies the block to every manager and discards their replies; a non-null
        // tmName must be registered. A null teName blocks across the whole manager. With teName
        // set, a null task blocks across that engine.
        if( tmName == null ) {
            for(String name : taskManager.keySet()) {
                taskManager.get(name).blockRkey(rkey);
            }
            return " blocked rkey - "+rkey; //No I18N
        }
        if(taskManager.containsKey(tmName)){
            if(teName == null) {
                return taskManager.get(tmName).blockRkey(rkey);
            } else {
                if(task == null) {
                    return taskManager.get(tmName).blockRkey(teName, rkey);
                }
                return taskManager.get(tmName).blockRkey(teName, task, rkey);
            }
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Blocks events with the specified prd
     *
     * @param tmName [String] Name of the TaskManager instance, <code>null</code> for blocking prd in all TaskManager instances
     * @param teName [String] Name of the TaskEngine instance, <code>null</code> for blocking prd in all TaskManager instances
     * @param task [String] Name of the task / event name, <code>null</code> for blocking prd in all TaskManager instances
     * @param prd [String] The Prd value which must be blocked
     * @return [String]
     * <ul>
     *      <li><code>blocked prd - <prd></code> - Prd successfully blocked</li>
     *      <li><code>invalid taskmanagername</code> - Invalid TaskManager instance name</li>
     * </ul>
     */
    public static String blockPrd(String tmName, String teName, String task, String prd){
        // Same dispatch rules as blockRkey.
        if(tmName == null) {
            for(String name : taskManager.keySet()) {
                taskManager.get(name).blockPrd(prd);
            }
            return  "Blocked prd - "+prd; //No I18N
        }
        if(taskManager.containsKey(tmName)){
            if(teName == null) {
                return taskManager.get(tmName).blockPrd(prd);
            } else {
                if(task == null) {
                    return taskManager.get(tmName).blockPrd(teName, prd);
                }
                return taskManager.get(tmName).blockPrd(teName, task, prd);
            }
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * UnBlocks TaskManager
     *
     * @param tmName Name of the TaskManager which must be blocked
     */
    public static String unblockManager(String tmName){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).unblockAllEngines();
        }
        return "invalid taskmanager name"; //No I18N
    }
    
    /**
     * UnBlocks the given TaskEngine in the TaskManager
     *
     * @param tmName [String] Name of the TaskManager instance
     * @param teName [String] Name of the TaskEngine instance
     * @return [String] status message
     */
    public static String unblockEngine(String tmName, String teName){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).unblockEngine(teName);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     *
     * UnBlocks threads running the specified Task
     *
     * @param tmName [String] Name of the TaskManager instance to unblock the task under
     * @param teName [String] Name of the TaskEngine instance to unblock the task under
     * @param task Name of the Task to be unblocked
     */
    public static String unblockTask(String tmName, String teName, String task){
        if(taskManager.containsKey(tmName)){
            return taskManager.get(tmName).unblockTask(teName, task);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * UnBlocks events with the specified Rkey
     *
     * @param tmName [String] Name of the TaskManager instance, <code>null</code> for blocking rkey in all TaskManager instances
     * @param teName [String] Name of the TaskEngine instance, <code>null</code> for blocking rkey in all TaskManager instances
     * @param task [String] Name of the task / event name, <code>null</code> for blocking rkey in all TaskManager instances
     * @param rkey [String] The Rkey value which must be unblocked
     * @return [String]
     * <ul>
     *      <li><code>UnBlocked Rkey - <rkey></code> - Rkey successfully unblocked</li>
     *      <li><code>invalid taskmanagername</code> - Invalid TaskManager instance name</li>
     * </ul>
     */
    public static String unblockRkey(String tmName, String teName, String task, String rkey){
        // Same dispatch rules as blockRkey, for unblocking.
        if(tmName == null) {
            for (String name : taskManager.keySet()) {
                taskManager.get(name).unblockRkey(rkey);
            }
            return "UnBlocked Rkey - " + rkey; //No I18N
        }
        if(taskManager.containsKey(tmName)){
            if(teName == null) {
                return taskManager.get(tmName).unblockRkey(rkey);
            } else {
                if(task == null) {
                    return taskManager.get(tmName).unblockRkey(teName, rkey);
                }
                return taskManager.get(tmName).unblockRkey(teName, task, rkey);
            }
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * UnBlocks events with the specified prd
     *
     * @param tmName [String] Name of the TaskManager instance, <code>null</code> for blocking prd in all TaskManager instances
     * @param teName [String] Name of the TaskEngine instance, <code>null</code> for blocking prd in all TaskManager instances
     * @param task [String] Name of the task / event name, <code>null</code> for blocking prd in all TaskManager instances
     * @param prd [String] The Prd value which must be unblocked
     * @return [String]
     * <ul>
     *      <li><code>UnBlocked Prd - <prd></code> - Prd successfully unblocked</li>
     *      <li><code>invalid taskmanagername</code> - Invalid TaskManager instance name</li>
     * </ul>
     */
    public static String unblockPrd(String tmName, String teName, String task, String prd){
        // Same dispatch rules as blockRkey, for unblocking a prd.
        if(tmName == null) {
            for (String name : taskManager.keySet()) {
                taskManager.get(name).unblockPrd(prd);
            }
            return "UnBlocked Prd - " + prd; //No I18N
        }
        if(taskManager.containsKey(tmName)){
            if(teName == null) {
                return taskManager.get(tmName).unblockPrd(prd);
            } else {
                if(task == null) {
                    return taskManager.get(tmName).unblockPrd(teName, prd);
                }
                return taskManager.get(tmName).unblockPrd(teName, task, prd);
            }
        }
        return "invalid taskmanager name"; //No I18N
    }



    /**
     * Isolates the specified TaskEngine. once isolated, all other tasks will be executed except the isolated one.
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine that must be isolated
     * @return <code>String</code> containing status
     */
    public static String isolateEngine(String tmName, String teName){
        // Isolation calls reach only parallel managers built during initialisation. A sequential
        // manager's name gets the invalid-name reply.
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolateEngine(teName);
        }
        return "invalid taskmanager name"; //No I18N
    }



    /**
     * Isolates a task. once isolated, all other tasks will be executed except the isolated one.
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine under which the specified task is present
     * @param task Name of the Task to be isolated
     * @return <code>String</code> containing status
     */
    public static String isolateTask(String tmName, String teName, String task){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolateTask(teName, task);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Isolates a prd. once isolated, all other events with other prd will be executed except the isolated one.
     *
     * @param tmName Name of the TaskManager instance
     * @param prd Prd value to be isolated
     * @return Status Message
     */
    public static String isolatePrd(String tmName, String prd){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolatePrd(prd);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Isolates a prd in a given TE. once isolated, all other events in that TE, with other prd will be executed except the isolated one.
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine under which the prd belongs to
     * @param prd Prd value under the task instance to be isolated
     * @return Status Message
     */
    public static String isolatePrd(String tmName, String teName, String prd){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolatePrd(teName, prd);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Isolates rkey (if not rkey, then entire event)
     *
     * @param tmName Name of the TaskManager instance
     * @param rkey Rkey to be isolated
     * @return String containing status
     */
    public static String isolateRkey(String tmName, String rkey) {
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolateRkey(rkey);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Isolates rkey (if not rkey, then entire event)
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine under which the specified rkey is present
     * @param rkey Rkey to be isolated
     * @return String containing status
     */
    public static String isolateRkey(String tmName, String teName, String rkey) {
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).isolateRkey(teName, rkey);
        }
        return "invalid taskmanager name"; // No I18N
    }

    /**
     * DeIsolate the TaskEngine instance
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine instance
     * @return <code>String</code> containing status
     */
    public static String deIsolateEngine(String tmName, String teName){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolateEngine(teName);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * DeIsolate the task
     * @param tmName Name of TaskManager instance
     * @param teName Name of TaskEngine on which the task is run on
     * @param task Name of the task to be deIsolated
     * @return <code>String</code> containing status
     */
    public static String deIsolateTask(String tmName, String teName, String task){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolateTask(teName, task);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Removes the given prd's entry from isolatedPrds
     *
     * @param tmName Name of the TaskManager instance
     * @param prd Prd value to be deIsolated
     * @return status message
     */
    public static String deIsolatePrd(String tmName, String prd){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolatePrd(prd);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Removes the given prd's entry from isolatedPrds in the given TE
     *
     * @param tmName Name of the TaskManager instance
     * @param teName Name of the TaskEngine under which the specified prd is present
     * @param prd Prd value to be deIsolated
     * @return status message
     */
    public static String deIsolatePrd(String tmName, String teName, String prd){
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolatePrd(teName, prd);
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * DeIsolate the given Rkey
     *
     * @param tmName Name of TaskManager instance
     * @param rkey Rkey to be deIsolated
     * @return <code>String</code> containing status
     */
    public static String deIsolateRkey(String tmName, String rkey) {
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolateRkey(rkey);
        }
        return "invalid taskmanager name"; // No I18N
    }

    /**
     * DeIsolate the given Rkey under a TaskName instance
     *
     * @param tmName Name of TaskManager instance
     * @param teName Name of the TaskEngine instance under which the specified Rkey is present
     * @param rkey Rkey to be deIsolated
     * @return <code>String</code> containing status
     */
    public static String deIsolateRkey(String tmName, String teName, String rkey) {
        if(parallelTaskManager.containsKey(tmName)){
            return parallelTaskManager.get(tmName).deIsolateRkey(teName, rkey);
        }
        return "invalid taskmanager name"; // No I18N
    }

    /**
     * Set's the number of threads to be reserved for isolation
     *
     * @param tmName Name of the TaskManager instance
     * @param count number of threads to be reserved for isolation; <code>-1</code> for no count
     * @return <code>String</code> containing status
     */
    public static String setIsolationThreadsCount(String tmName, int count){
        // The reply echoes the requested count and does not reflect what the manager did with it.
        if(parallelTaskManager.containsKey(tmName)){
            parallelTaskManager.get(tmName).setIsolationThreadsCount(count);
            return "Isolation Thread Count for "+tmName+" = "+count; //No I18N
        }
        return "invalid taskmanager name"; //No I18N
    }

    /**
     * Returns isolated Rkeys and Tasks or entire TaskEngine instance for each TaskManager instance
     * 
     * <code>{tm1 = {eng1 = {ioex= {threadCount , {rkey1 = count1, rkey2 = count2}}}}}</code>
     * 
     * @return [HashMap] Returns the information of the isolated tasks in the format: <br>
     * {@code TaskManager --> TaskEngine --> IsolatedKey ("engine" | "prd" | "task" | "rkey"} --> {@code [Value / threadCount] --> {Isolated value --> count}}}}
     */
    public static HashMap<String, HashMap<String, ConcurrentHashMap<String, Object>>> getBlockedStatus() {
        HashMap<String, HashMap<String, ConcurrentHashMap<String, Object>>> result = new HashMap<String,
                HashMap<String, ConcurrentHashMap<String, Object>>>();
        for (String tmName : taskManager.keySet()) {
            HashMap<String,ConcurrentHashMap<String, Object>> map = taskManager.get(tmName).getBlockedStatus();
            // Managers with nothing blocked are omitted.
            if(map.isEmpty()) {
                continue;
            }
            result.put(tmName, map);
        }
        return result;
    }

    /**
     * Returns the detailed isolation status
     *
     * @return returns the detailed isolation status in the format:
     * {tm1 --> te1 --> task/engine --> isolationKey --> {threadCount, isolatedVal --> hitcount}}
     */
    public static HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> getParallelIsolationStatus(){
        HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> result = new HashMap<String, HashMap<String, HashMap<String, ConcurrentHashMap<String, AtomicLong>>>>();
        for( String tmName : parallelTaskManager.keySet()) {
            HashMap<String,HashMap<String, ConcurrentHashMap<String, AtomicLong>>> map = parallelTaskManager.get(tmName).getIsolationStatus();
            if(map.isEmpty()) {
                continue;
            }
            result.put(tmName, map);
        }
        return result;
    }

    /**
     * Only sequential managers are included.
     */
    public static Hashtable<String, Hashtable<String ,Hashtable<String ,Hashtable<String ,String>>>> getSequentialIsolationQueueStats(){
        Hashtable<String, Hashtable<String ,Hashtable<String ,Hashtable<String ,String>>>> returnHash = new Hashtable<String, Hashtable<String ,Hashtable<String ,Hashtable<String ,String>>>>();
        for(String tmName : seqTaskManager.keySet()){
            returnHash.put(tmName,seqTaskManager.get(tmName).getIsolationQueueStats());
        }
        return returnHash;
    }

    /**
     * Sets additional info to ignore the specified tasks while executing
     * <p>
     * Format <i>Engine --> TaskNames</i>
     *
     * @param tmName [String] Name of the {@link TaskManager} instance
     * @param properties [Hashtable] Details of the engine and tasks
     */
    public static void setIgnoreTasks(String tmName, Hashtable properties){
        if(taskManager.containsKey(tmName)){
            taskManager.get(tmName).setIgnoreTasks(properties);
        }
    }

    /**
     * Isolate the stream in specified TM, TE combo
     *
     * @param tmName name of the TaskManager
     * @param teName Name of the Task Engine
     * @param seqID Stream ID that has to be isolated
     * @return true if isolation is successful, false otherwise
     */
    public static boolean isolate(String tmName,String teName,String seqID){
        if(seqTaskManager.containsKey(tmName)){
            return seqTaskManager.get(tmName).isolate(teName, seqID);
        }
        return false;
    }

    /**
     * isolate the stream
     *
     * @param tmName Name of the Task Manager
     * @param seqID Stream ID that has to be isolated
     * @return true if isolation is successful, false otherwise
     */
    public static boolean isolate(String tmName,String seqID){
        if(seqTaskManager.containsKey(tmName)){
            // The manager's result is not returned; true only means the name belongs to a
            // sequential manager.
            seqTaskManager.get(tmName).isolate(seqID);
            return true;
        }
        return false;
    }

    /**
     * Applies to every sequential manager and returns true even when there are none.
     */
    public static boolean isolate(String seqID){
        for(SequentialTaskManager manager: seqTaskManager.values() ){
            manager.isolate(seqID);
        }
        return true;
    }

    /**
     * Deisolate the stream in specified TM, TE combo
     *
     * @param tmName name of the TaskManager
     * @param teName Name of the Task Engine
     * @param seqID Stream ID that has to be deisolated
     * @return true if deisolation is successful, false otherwise
     */
    public static boolean deisolate(String tmName,String teName,String seqID){
        if(seqTaskManager.containsKey(tmName)){
            return seqTaskManager.get(tmName).deisolate(teName, seqID);
        }
        return false;
    }

    /**
     * deisolate the stream
     *
     * @param tmName Name of the Task Manager
     * @param seqID Stream ID that has to be deisolated
     * @return true if deisolation is successful, false otherwise
     */
    public static boolean deisolate(String tmName,String seqID){
        if(seqTaskManager.containsKey(tmName)){
            seqTaskManager.get(tmName).deisolate(seqID);
            return true;
        }
        return false;
    }

    /**
     * Applies to every sequential manager and returns true even when there are none.
     */
    public static boolean deisolate(String seqID){
        for(SequentialTaskManager manager: seqTaskManager.values() ){
            manager.deisolate(seqID);
        }
        return true;
    }

    /**
     * Get the Isolated Stream IDs in all the isolated TEs
     *
     * @return HashMap containing the isolated Task Engines and the streamIDs along with the number of events with that streamID have passed isolation.
     * {tmName=  {  engine_name=  {isolation_type=seq,
     *                             streams=  { 
     *                                         ID1= {met_isolation=100},
     *                                         ID2= {met_isolation=2}}}}}
     */
    public static HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> getIsolatedSeqIDs(){
        HashMap<String,HashMap<String,HashMap<String,ConcurrentHashMap<String,AtomicLong>>>> map = new HashMap<String, HashMap<String, HashMap<String, ConcurrentHashMap<String, AtomicLong>>>>();
        for(SequentialTaskManager manager: seqTaskManager.values() ){
            // Entries are keyed by the manager's own getName, not by the map key.
            map.put(manager.getName(),manager.getIsolatedSeqIDs());
        }
        return map;
    }

    /**
     * Shutdown threads gracefully, does not process pending tasks.
     *
     */
    public static boolean shutdown() {
        return shutdown(false);
    }

    /**
     * Shutdown threads gracefully
     * 
     * @param isAR <code>true</code> if the shutdown should be performed in AR mode - offline state, <code>false</code> otherwise. 
     */
    public static boolean shutdown(boolean isAR) {
        // A second call while a shutdown is pending returns false at once. The flag is cleared
        // only when shutdownCompleted brings the count to zero, or by a later initialisation.
        if (isShutDownInProgress) {
            logger.info("TES_ERR --> shutdown or drain already in progress"); //No I18N
            return false;
        }
        // Before initialisation, or after a completed shutdown, nothing is shut down and false is
        // returned.
        if (isInitialized) {
            boolean result = true;
            try{
                // The lock is held from before the first manager is told to shut down until the
                // await below releases it. A completion report from another thread that brings the
                // count to zero therefore blocks on this lock in shutdownCompleted, and can only
                // signal once this thread is waiting.
                shutDownLock.lock();
                logger.info("TES_SD --> Shutdown TES started"); //No I18N
                isShutDownInProgress = true;
                if(isAR){
                    isARInProgress = true;
                    for(String tmName: taskManager.keySet()) {
                        // The time logged for each manager covers only its shutdown call, not the
                        // completion it later reports. Skipped managers are logged too.
                        long currentTime = System.currentTimeMillis();
                        if(taskManager.get(tmName).isAREnabled()) {
                            // In AR mode the count is raised before the manager's shutdown is
                            // called, so a completion reported during that call finds the manager
                            // already counted. Managers with AR disabled are neither shut down nor
                            // counted, and they keep running.
                            managerCountForShutdown.incrementAndGet();
                            taskManager.get(tmName).shutdown();
                        }
                        logger.info("TES_INFO --> Time taken to shutdown" + taskManager.get(tmName) +" --- " + (System.currentTimeMillis() - currentTime) +" ms"); //No I18N
                    }
                }else{
                    // Without AR every registered manager is counted first and then shut down.
                    managerCountForShutdown.addAndGet(taskManager.size());
                    for(String tmName: taskManager.keySet()){
                        taskManager.get(tmName).shutdown();
                    }
                }
                // When the count is already zero the wait is skipped and result stays true. That
                // happens when no manager was counted, or when every counted one has already
                // reported.
                if(managerCountForShutdown.get() > 0 ){
                    // await releases shutDownLock while it waits, which lets shutdownCompleted
                    // take the same lock and signal. It returns false once MAX_AR_PREPARE_TIME (2
                    // * 60 * 1000 = 120000 ms) passes without a signal.
                    result = shutDownCompleted.await(MAX_AR_PREPARE_TIME, TimeUnit.MILLISECONDS);
                }
                // On timeout the pending thread counts are only logged. The flags stay set, and
                // managers that report later still lower the count and clear them.
                if(!result) {
                    for (String tmName : taskManager.keySet()) {
                        int threads = taskManager.get(tmName).getActiveThreadCount();
                        if (threads != 0) {
                            logger.info("TES_SD --> TaskManager - " + tmName + " pending count " + threads); //No I18N
                        }
                    }
                    logger.info("TES_SD --> ShutDown failed "); //No I18N
                }
            } catch (Exception e){
                logger.log(Level.SEVERE,"TES_SD --> Exception while TES shutdown",e); //No I18N
            } finally {
                shutDownLock.unlock();
            }
            return result;
        } else {
            logger.info("TES_SD --> is not initialized"); //No I18N
        }
        return false;
    }

    /**
     * Update the shutdown completion status
     *
     * @param tesVersion Version of TES
     */
    protected static void shutdownCompleted(String tesVersion,String tmName) {
        // version is replaced with a new timestamp at the start of every initialisation. A report
        // carrying an older version is only logged and never lowers the current count.
        if(version.equals(tesVersion)) {
            // Only the report that brings the count to zero clears the flags and wakes the waiter.
            // The flags are cleared before signalling, so the thread in shutdown sees
            // isInitialized false when it resumes, and a later initialise is accepted.
            if(managerCountForShutdown.decrementAndGet() == 0) {
                isInitialized = false;
                isShutDownInProgress = false;
                isARInProgress = false;
                logger.info("TES_SD --> Shutdown completed successfully"); //No I18N
                try {
                    shutDownLock.lock();
                    // Condition.signal requires the caller to hold the lock the condition was
                    // created from, hence the lock around it.
                    shutDownCompleted.signal();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "TES_SD --> Exception while TES shutdown", e); //No I18N
                } finally {
                    shutDownLock.unlock();
                }
            }
            logger.info("TES_SD --> TaskManager - " + tmName + " is shutdown remaing managers count : "+managerCountForShutdown.get()); //No I18N
        } else {
            logger.info("TES_SD --> shutdownCompleted invalid versionid - " + tesVersion + " current version -" + version); //No I18N
        }
    }

    /**
     * Drains the {@link TaskManager} instances
     */
    public static boolean drain() {
        // drain refuses to run during a shutdown, but it does not set isShutDownInProgress itself.
        if (isShutDownInProgress) {
            logger.info("TES_SD --> shutdown or drain already in progress"); //No I18N
            return false;
        }
        if (isInitialized) {
            long counter = 0;
            // (1000 * 60 * 2) / 100 = 1200 rounds, each with at least a 100 ms sleep, so the drain
            // gives up after roughly two minutes.
            long maxLimit = (1000 * 60 * 2) / 100;
            while (true && counter++ < maxLimit) {
                int totalSize = 0;
                int totalThreads = 0;
                for (String tmName : taskManager.keySet()) {
                    int size = taskManager.get(tmName).getTotalQueueSize();
                    int threads = taskManager.get(tmName).getActiveThreadCount();
                    if (size > 0 || threads > 0) {
                        // Busy managers are logged every 50th round, about every five seconds.
                        if (counter % 50 == 0) {
                            logger.info("TES_SD --> Drain Manager name = " + tmName + " pending count = " + size + " active thread count = " + threads); //No I18N
                        }
                        totalSize += size;
                        totalThreads += threads;
                    }
                }
                // An idle reading is confirmed by a second pass 50 ms later. Only two idle
                // readings in a row end the drain.
                if (totalSize <= 0 && totalThreads <= 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        logger.fine("TES_SD --> InterruptedException in drain"); //No I18N
                    }
                    totalSize = 0;
                    totalThreads = 0;
                    for (String tmName : taskManager.keySet()) {
                        int size = taskManager.get(tmName).getTotalQueueSize();
                        int threads = taskManager.get(tmName).getActiveThreadCount();
                        if (size > 0 || threads > 0) {
                            logger.info("TES_SD --> Drain Manager name = " + tmName + " pending count = " + size + " active thread count = " + threads); //No I18N
                            totalSize += size;
                            totalThreads += threads;
                        }
                    }
                    if (totalSize == 0 && totalThreads == 0) {
                        break;
                    }
                }
                logger.info("TES_SD --> Drain Total pending count = " + totalSize + " active thread count = " + totalThreads); //No I18N
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.fine("TES_SD --> InterruptedException in drain"); //No I18N
                }
            }
            // The method returns true whenever the service was initialised, including when the
            // time ran out. The outcome shows only in the log.
            if (counter >= maxLimit) {
                logger.info("TES_SD --> Drain failed"); //No I18N
            } else {
                logger.info("TES_SD --> Drain completed successfully"); //No I18N
            }
        } else {
            logger.info("TES_SD --> is not initialized"); //No I18N
            return false;
        }
        return true;
    }

    /**
     * Update the current shutdown status
     *
     * @param tmname TaskManager name
     * @param percentage shutdown percentage
     */
    protected static void updateShutdownStatus(String tmname, int percentage) {
        // Hashtable rejects null keys and values, so a null name or percentage throws. No method
        // in this class removes entries, so percentages from earlier reports stay in the average
        // used by getShutdownProgress.
        shutdownStatus.put(tmname,percentage);
    }

    protected static ArrayList<File> getArTransferFiles() {
        ArrayList<File> list = new ArrayList<File>();
        // Only sequential managers supply AR transfer files.
        for(String tmName : seqTaskManager.keySet()) {
            list.addAll(seqTaskManager.get(tmName).getArTransferFiles());
        }
        return list;
    }

    public static HashMap<String, ConcurrentHashMap<String, Long>> resetAndGetMaxThreadAllotmentDetails() {
        HashMap<String, ConcurrentHashMap<String, Long>> maxThreadAllotmentDetails = new HashMap<String, ConcurrentHashMap<String, Long>>();
        // Parallel managers have their maxima reset by this call, while sequential ones are only
        // read. A name present in both maps keeps the sequential value, since that loop runs
        // second.
        for(String tmName : parallelTaskManager.keySet()) {
            maxThreadAllotmentDetails.put(tmName,parallelTaskManager.get(tmName).resetAndGetMaxThreadAllotmentDetails());
        }
        for(String tmName : seqTaskManager.keySet()) {
             maxThreadAllotmentDetails.put(tmName,seqTaskManager.get(tmName).getMaxThreadStats());
        }
        return maxThreadAllotmentDetails;
    }

    public static HashMap<String,Integer> getPoolSizeMap() {
        HashMap<String,Integer> poolSizeMap = new HashMap<String,Integer>();
        for(String tmName : parallelTaskManager.keySet()) {
            poolSizeMap.put(tmName, parallelTaskManager.get(tmName).getPoolSize());
        }
        return poolSizeMap;
    }

    public static HashMap<String, ConcurrentHashMap<String, Long>> getMaxThreadAllotmentDetails() {
        HashMap<String, ConcurrentHashMap<String, Long>> maxThreadAllotmentDetails = new HashMap<String, ConcurrentHashMap<String, Long>>();
        for(String tmName : parallelTaskManager.keySet()) {
            maxThreadAllotmentDetails.put(tmName,parallelTaskManager.get(tmName).getMaxThreadAllotmentDetails());
        }
        // A name present in both maps keeps the sequential value, since this loop runs second.
        for(String tmName : seqTaskManager.keySet()) {
             maxThreadAllotmentDetails.put(tmName,seqTaskManager.get(tmName).getMaxThreadStats());
        }
        return maxThreadAllotmentDetails;
    }

    public static HashMap<String,ConcurrentHashMap<String, AtomicLong>> getCurrentThreadAllotmentDetails() {
        HashMap<String, ConcurrentHashMap<String, AtomicLong>> currentThreadAllotmentDetails = new HashMap<String, ConcurrentHashMap<String, AtomicLong>>();
        for(String tmName : parallelTaskManager.keySet()) {
            currentThreadAllotmentDetails.put(tmName,parallelTaskManager.get(tmName).getCurrentThreadAllotmentDetails());
        }
        for(String tmName : seqTaskManager.keySet()) {
	    currentThreadAllotmentDetails.put(tmName,seqTaskManager.get(tmName).getCurrentThreadStats());
        }
        return currentThreadAllotmentDetails;
    }

    public static HashMap<String,HashMap<String,HashMap<String,Long>>> getIsolationDetails(){
        HashMap<String,HashMap<String,HashMap<String,Long>>> maxThreadAllotmentDetails = new HashMap<String, HashMap<String, HashMap<String, Long>>>();		
        for(String tmName : seqTaskManager.keySet()) {
            maxThreadAllotmentDetails.put(tmName,seqTaskManager.get(tmName).getIsolationThreadStats());
        }
        return maxThreadAllotmentDetails;
    }

    public static HashMap<String, Integer> getCurrentThreadCount() {
        HashMap<String,Integer> currentThreadDetails = new HashMap<String, Integer>();
        for(String tmName : parallelTaskManager.keySet()) {
            currentThreadDetails.put(tmName,parallelTaskManager.get(tmName).getCurrentThreadCount());
        }
        for(String tmName: seqTaskManager.keySet()){
            currentThreadDetails.put(tmName,seqTaskManager.get(tmName).getCurrentThreadCount());
        }
        return currentThreadDetails;
    }

    public static HashMap<String, Long> getNewThreadStartedCount() {
        HashMap<String,Long> startedThreadDetails = new HashMap<String, Long>();
        for(String tmName : parallelTaskManager.keySet()) {
            startedThreadDetails.put(tmName,parallelTaskManager.get(tmName).getNewThreadStartedCount());
        }
        for(String tmName: seqTaskManager.keySet()){
            startedThreadDetails.put(tmName,seqTaskManager.get(tmName).getNewThreadStartedCount());
        }
        return startedThreadDetails;
    }

    public static HashMap<String, Integer> getPoolSize() {
        HashMap<String,Integer> poolSizeMap = new HashMap<String, Integer>();
        for( String tmName : taskManager.keySet()) {
            poolSizeMap.put(tmName, taskManager.get(tmName).getPoolSize());
        }
        return poolSizeMap;
    }
	
	public static int getTotalPoolSize(){
		int totalPoolSize = 0;
		for(String tmName : taskManager.keySet()){
            totalPoolSize += taskManager.get(tmName).getPoolSize();
        }
		return totalPoolSize;
	}

    public static int getPoolSize(String tmName) {
        // An unknown name gives a NullPointerException.
        return taskManager.get(tmName).getPoolSize();
    }

    public static Hashtable<String, Object> startThreads(String tmName,String teName, String threadID) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // Only sequential managers are consulted. A null tmName covers all of them, and with none
        // registered the reply holds a single TaskManager entry saying so.
        if (tmName != null){
            if( seqTaskManager.containsKey(tmName)) {
                table.put(tmName, seqTaskManager.get(tmName).startThreads(teName,threadID));
            } else {
                table.put(tmName,"invalid taskmanagername");
            }
        } else {
            if(seqTaskManager.size() == 0 ){
                table.put("TaskManager", "No sequential task managers");
            } else {
                for(String tm : seqTaskManager.keySet()) {
                    table.put(tm, seqTaskManager.get(tm).startThreads(teName,threadID));
                }
            }
        }
        return table;
    }

    public static Hashtable<String,  Object> getThreadStatus(String tmName,String teName) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // Same lookup and reply shape as startThreads.
        if (tmName != null){
            if( seqTaskManager.containsKey(tmName)) {
                table.put(tmName, seqTaskManager.get(tmName).getThreadStatus(teName));
            } else {
                table.put(tmName,"invalid taskmanagername");
            }
        } else {
            if(seqTaskManager.size() == 0 ){
                table.put("TaskManager", "No sequential task managers");
            } else {
                for(String tm : seqTaskManager.keySet()) {
                    table.put(tm, seqTaskManager.get(tm).getThreadStatus(teName));
                }
            }
        }
        return table;
    }

    public static LinkedHashMap<String, Object> getStatus(){
        LinkedHashMap<String, Object> taskManagerStatus = new LinkedHashMap<String, Object>();
        // Before initialisation the count reads 0, even if managers were added with startManager.
        if(isInitialized) {
            taskManagerStatus.put("Number of Task Managers Running", taskManager.size());
            for (Map.Entry<String, AbsTaskManager> entry : taskManager.entrySet()) {
                taskManagerStatus.put(entry.getKey(), entry.getValue().getStatus());
            }
        } else {
            taskManagerStatus.put("Number of Task Managers Running", 0);
        }
        return taskManagerStatus;
    }

    public static LinkedHashMap<String, Object> getDetailedStatus(){
        LinkedHashMap<String,Object> taskManagerStatus = new LinkedHashMap<String, Object>();
        if(isInitialized) {
            for (Map.Entry<String, AbsTaskManager> entry : taskManager.entrySet()) {
                taskManagerStatus.put(entry.getKey(), entry.getValue().getDetailedStatus());
            }
        } else {
            taskManagerStatus.put("Number of Task Managers Running", 0);
        }
        return taskManagerStatus;
    }

    public static LinkedHashMap<String, Object> getDetailedStatus( String tmName ) {
        // Unlike getDetailedStatus(), this answers regardless of isInitialized.
        if(!taskManager.containsKey(tmName)) {
            LinkedHashMap<String, Object> errorStatus = new LinkedHashMap<String, Object>();
            errorStatus.put("Error", "Invalid Task Manager Name");
            return errorStatus;
        }
        return taskManager.get(tmName).getDetailedStatus();
    }

    /**
     * Fetch the current shutdown progress as percentage
     * 
     * @param isDrain states shutdown progress is drain or not
     * @return map with percentage and details
     */
   protected static Map<String,String> getShutdownProgress(boolean isDrain) {
        Map<String,String> progress = new HashMap<String, String>();
        // Outside a shutdown the returned map is empty.
        if(isShutDownInProgress) {
            if (isDrain) {
                int count = 0;
                int queueSize = 0;
                int threads = 0;
                for (String tmName : taskManager.keySet()) {
                    queueSize += taskManager.get(tmName).getTotalQueueSize();
                    threads += taskManager.get(tmName).getActiveThreadCount();
                    // A manager counts as done when both its queue size and its active threads are
                    // zero. Progress is the share of such managers; for example, 3 done out of 4
                    // gives 75.
                    if (taskManager.get(tmName).getTotalQueueSize() == 0 && taskManager.get(tmName).getActiveThreadCount() == 0) {
                        count++;
                    }
                }
                // With no managers the division by zero throws ArithmeticException, and progress
                // is reported as 100.
                try {
                    progress.put("Progress", Integer.toString(count * 100 / taskManager.size())); //No I18N
                    progress.put("Title", "TES Drain in progress pending events - " + (threads + queueSize)); //No I18N
                } catch (Exception e) {
                    progress.put("Progress", Integer.toString(100)); //No I18N
                    progress.put("Title", "TES Drain in progress "); //No I18N
                }
            } else {
                int total = 0;
                for (Map.Entry<String, Integer> entry : shutdownStatus.entrySet()) {
                    total += entry.getValue();
                }
                int totalPoolSize = 0;
                int currentPoolSize = 0;
                // In AR mode only AR-enabled managers are counted, matching the ones shutdown
                // stopped.
                if (isARInProgress){
                    for(String tmName : taskManager.keySet()){
                        if(taskManager.get(tmName).isAREnabled()){
                            totalPoolSize += taskManager.get(tmName).getPoolSize();
                            currentPoolSize += taskManager.get(tmName).getCurrentThreadCount();
                        }
                    }
                }else{
                    for(String tmName : taskManager.keySet()){
                        totalPoolSize += taskManager.get(tmName).getPoolSize();
                        currentPoolSize += taskManager.get(tmName).getCurrentThreadCount();
                    }
                }
                try {
                    // Progress is the average reported percentage plus 75 times the share of
                    // threads already gone, in integer arithmetic. For example, reports of 20 and
                    // 30 average 25; with a pool of 40 and 10 threads left, 75 * 30 / 40 = 56,
                    // giving 81. An empty status table or a zero pool size throws, and the reply
                    // falls back to 0.
                    progress.put("Progress", Integer.toString(total / shutdownStatus.size() + 75 * ( totalPoolSize - currentPoolSize) / totalPoolSize )); //No i18N
                    progress.put("Title", (totalPoolSize - currentPoolSize) +"/" + totalPoolSize +" threads Shutdown "); //No i18N
                } catch (Exception e) {
                    progress.put("Progress", Integer.toString(0)); //No I18N
                    progress.put("Title", "TES Shutdown in progress"); //No I18N
                }
            }
        }
        return progress;
    }


    protected static Hashtable<String, Object> getShutdownStatus(boolean isDrain){
        Hashtable<String,Object> status = new Hashtable<String, Object>();
        Hashtable<String,Integer> shutDownStatus = new Hashtable<String, Integer>();
        for(String tmName : taskManager.keySet()) {
            int totalPoolSize = taskManager.get(tmName).getPoolSize();
            int currentPoolSize = taskManager.get(tmName).getCurrentThreadCount();
            if (totalPoolSize > 0) {
                shutDownStatus.put(tmName,(totalPoolSize - currentPoolSize) / totalPoolSize);
            }
        }
        // Outside a shutdown the result is empty. In drain mode it holds the queue size of each
        // manager. Otherwise it holds the shared shutdownStatus table itself, so later updates
        // show through it.
        if(isShutDownInProgress) {
            if(isDrain){
                for (String tmName : taskManager.keySet()) {
                    status.put(tmName, taskManager.get(tmName).getTotalQueueSize());
                }
            }else{
                status.put("TaskManagers",shutdownStatus);
            }
            logger.info("TES_SD --> ShutdownStatus "+shutdownStatus);
        }
        return status;
    }


    protected static Hashtable<String,Object> getDetailedShutdownStatus(boolean isDrain){
        Hashtable<String,Object> status = new Hashtable<String, Object>();
        if(isShutDownInProgress) {
            Hashtable<String,Object> table = new Hashtable<String, Object>();
            if(isDrain){
                for (String tmName : taskManager.keySet()) {
                    Hashtable<String,Object> tmdetails = new Hashtable<String, Object>();
                    tmdetails.put("queue size",taskManager.get(tmName).getTotalQueueSize());
                    tmdetails.put("active threads",taskManager.get(tmName).getActiveThreadCount());
                    table.put(tmName, tmdetails);
                }
            }else{
                // In AR mode only AR-enabled managers are listed, since only they were shut down.
                if(isARInProgress){
                    for(String tmName : taskManager.keySet()){
                        if(taskManager.get(tmName).isAREnabled()){
                            table.put(tmName,taskManager.get(tmName).getShutdownStatus());
                        }
                    }
                }else{
                    for(String tmName : taskManager.keySet()){
                        table.put(tmName,taskManager.get(tmName).getShutdownStatus());
                    }
                }
            }
            status.put("TaskManagers",table);
            logger.info("TES_SD --> ShutdownStatus "+shutdownStatus);
        }
        return status;
    }

}
