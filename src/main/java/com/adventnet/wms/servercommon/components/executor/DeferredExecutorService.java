/*
 * Runs a set of named deferred engines that share one dispatcher, configured from an XML file when
 * one exists or otherwise from a properties file. Initialisation builds every engine into a shared
 * static map, starts the dispatcher, then attaches the dispatcher to each engine and starts it.
 * Callers then add events by engine name, change timings, or start further engines at runtime.
 * Shutdown takes one of three forms: a drain that polls queue sizes until everything is empty, a
 * stop that waits on a condition signalled as engines report completion, or an immediate shutdown.
 * The isInitialized flag gates both initialisation and stop.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeferredExecutorService {

    private static Logger logger = Logger.getLogger(DeferredExecutorService.class.getName());
    /**
     * Set to the current time in milliseconds at the start of each initialisation attempt, and
     * used only in log lines.
     */
    private static String version = "";
    private static DeferredDispatcher dispatcher;
    private static boolean isInitialized = false;
    /**
     * Number of engines still expected to report that they have stopped. stop() adds the map size,
     * and stopCompleted() decrements it and signals shutDownCompleted once it reaches zero or
     * below.
     */
    private static AtomicLong engineForShutdown = new AtomicLong();
    /**
     * Engines keyed by name. The map is filled by initialisation and startEngine, and an entry is
     * removed when stopCompleted reports that engine.
     */
    private static ConcurrentHashMap<String, DeferredEngine> deferredEngineMap =  new ConcurrentHashMap<String, DeferredEngine>();
    /**
     * The path ends with a separator, so config file names are appended to it directly.
     */
    private static String desConfDir = ServerUtil.serverHome+File.separator+"conf"+File.separator+"des"+File.separator;
    /**
     * drain() divides this by 100 to get its 100 ms polling pause.
     */
    protected static final long MAX_AR_PREPARE_TIME = 10000;
    /**
     * stop() waits up to ten times this, 10000 ms, for all engines to report completion.
     */
    protected static final long MAX_AR_PERFORM_TIME = 1000;
    /**
     * Guards the shutDownCompleted condition that stop() waits on and stopCompleted() signals.
     */
    private static ReentrantLock shutDownLock = new ReentrantLock();
    private static Condition shutDownCompleted = shutDownLock.newCondition();
    protected static final String DES_THREAD_PREFIX = "DES/";
    private static DMTreeNode desNode;

    static {
        // Runs once at class load: one node for this service is created under the WMS component
        // node and passed to every engine as its parent.
        DMTreeNode wmsNode = DMTree.getWMSComponentNode();
        desNode = new DMTreeNode("DeferredExecutorService", null, wmsNode);
    }

    /**
     * Initialize DeferredExecutorService based on property file
     */
    public static boolean initialise() {
        // A second call returns false without changing anything; initialising again needs stop()
        // or shutDown() to clear the flag first.
        if ( isInitialized ) {
            logger.info("DeferredExecutorService is already initialized version : " + version);
            return false;
        }
        // The XML config takes precedence, and the properties file is read only when the XML file
        // is absent.
        File file = new File(desConfDir+"deferredexecutorservice.xml");
        if(file.exists())
        {
            return initFromXML();
        }
        try {
            version = Long.toString(System.currentTimeMillis());
            dispatcher = new DeferredDispatcher();
            Properties tconf = ServerUtil.getProperties(desConfDir+"deferredengine.conf");
            // Each property name is an engine name, and its value is a comma list: deferred time,
            // interval, max limit, tmName, opr, then an optional buffer size, AR flag and
            // singleton flag. A value with exactly five fields gets buffer 100, AR enabled and
            // singleton off. If any of the first five fields is missing or malformed, the parse
            // throws and aborts the whole initialisation.
            for(String deName : tconf.stringPropertyNames()) {
                String value = tconf.getProperty(deName);
                // Initialize the DeferredEngines
                long deferredTime = 0;
                deferredTime = Long.parseLong(value.split(",")[0]);
                long interval = 0;
                interval = Long.parseLong(value.split(",")[1]);
                int maxLimit = 0;
                maxLimit = Integer.parseInt(value.split(",")[2]);
                String tmName = value.split(",")[3];
                String opr = value.split(",")[4];
                int inMemBufSize = 0;
                try {
                    // A missing sixth field or a non-integer one falls back to 100.
                    inMemBufSize = Integer.parseInt(value.split(",")[5]);
                } catch (Exception e) {
                    //ignore and assign default value
                    inMemBufSize = 100;
                }
                boolean isAREnabled;
                try {
                    // Boolean.parseBoolean never throws, so the default applies only when the
                    // field is missing; any text other than true, ignoring case, gives false.
                    isAREnabled = Boolean.parseBoolean(value.split(",")[6]);
                } catch (Exception e) {
                    //ignore and assign default value
                    isAREnabled = true;
                }
                boolean actAsSingleton;
                try {
                	actAsSingleton = Boolean.parseBoolean(value.split(",")[7]);
                } catch (Exception e) {
                    //ignore and assign default value
                	actAsSingleton = false;
                }
                // A name already in the map, for example one added earlier by startEngine, throws
                // here. The catch below logs it, and initialisation returns false before the
                // dispatcher or any engine is started.
                if ( deferredEngineMap.containsKey(deName) ) {
                    throw new Exception("Deffered Engine Name already exists");
                }
                DeferredEngine engine = new DeferredEngine (deName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled, actAsSingleton, desNode);
                deferredEngineMap.put(deName,engine);
            }
            // The dispatcher starts first, and each engine is given it before its own start, so
            // every engine already holds the dispatcher when it begins running.
            dispatcher.start();
            for(String deName : deferredEngineMap.keySet() ) {
                deferredEngineMap.get(deName).setDispatcher(dispatcher);
                deferredEngineMap.get(deName).start();
            }
            logger.info("DeferredExecutorService is initialized using properties version : " + version);
            // The flag is set only after everything has started. Any exception leaves it false, so
            // initialisation can be attempted again.
            isInitialized = true;
            return true;
        } catch ( Exception e ) {
            logger.log(Level.SEVERE,"VS--> Error while initialising DeferredExecutorService. ", e);
        }
        return false;
    }
    
    /**
     * 
     * Initialize DeferredExecutorService based on xml file
     */
    public static boolean initFromXML() {
        // This method can also be called directly, so it repeats the already-initialized check.
        if ( isInitialized ) {
            logger.info("DeferredExecutorService is already initialized version : " + version);
            return false;
        }
        try {
            // Follows the same sequence as the properties path: build all engines, start the
            // dispatcher, then attach it to each engine and start that engine.
            version = Long.toString(System.currentTimeMillis());
            dispatcher = new DeferredDispatcher();
            
            File xmlFile = new File(desConfDir+"deferredexecutorservice.xml");
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out of the parse
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbfactory.setXIncludeAware(false);
            dbfactory.setExpandEntityReferences(false);
            DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
            Document xmlDoc = dbuilder.parse(xmlFile);
            Element rootElement = xmlDoc.getDocumentElement();
            // Only the first deferredengines element is read. If there is none, item(0) is null
            // and the call on it throws, which fails initialisation.
            NodeList dexNode = rootElement.getElementsByTagName("deferredengines");
            NodeList deNode = ((Element)dexNode.item(0)).getElementsByTagName("engine");
            List<HashMap<String,String>> deList = XmlUtils.getXmlData(deNode);
            for(HashMap<String,String> deMap : deList) {
                String deName = deMap.get("name");
                // expiry-time, waiting-time and max-limit are required. A missing key yields null,
                // the parse throws, and initialisation aborts.
                long deferredTime = Long.parseLong(deMap.get("expiry-time"));
                long interval = Long.parseLong(deMap.get("waiting-time"));
                int maxLimit = Integer.parseInt(deMap.get("max-limit"));
                String tmName = deMap.get("taskmanager-name");
                String opr = deMap.get("opr");
                // Optional keys fall back to buffer 100, AR enabled and singleton off, matching
                // the defaults of the properties path.
                int inMemBufSize = Integer.parseInt(deMap.getOrDefault("bufferedqueuesize", "100"));
                boolean isAREnabled = Boolean.parseBoolean(deMap.getOrDefault("ar-needed", "true"));
                boolean actAsSingleton = Boolean.parseBoolean(deMap.getOrDefault("singleton-mode", "false"));
                if ( deferredEngineMap.containsKey(deName) ) {
                    throw new Exception("Deffered Engine Name already exists");
                }
                DeferredEngine engine = new DeferredEngine (deName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled, actAsSingleton, desNode);
                deferredEngineMap.put(deName,engine);
            }
            dispatcher.start();
            for(String deName : deferredEngineMap.keySet() ) {
                deferredEngineMap.get(deName).setDispatcher(dispatcher);
                deferredEngineMap.get(deName).start();
            }
            logger.info("DeferredExecutorService is initialized using XML version : " + version);
            isInitialized = true;
            return true;
        } catch ( Exception e ) {
            logger.log(Level.SEVERE,"VS--> Error while initialising DeferredExecutorService. ", e);
        }
        return false;
    }
    
    /**
     * Start the specific Engine on demand
     */
    public static boolean startEngine(String deName, long deferredTime, long interval, int maxLimit, String tmName, String opr, int inMemBufSize, boolean isAREnabled) {
        // Refuses a name that already exists and returns false. The engine is always created with
        // the singleton flag false.
        if ( deferredEngineMap.containsKey(deName) ) {
            logger.info("DeferredExecutorService is already initialized version : " + version);
            return false;
        }
        try {
            DeferredEngine engine = new DeferredEngine (deName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled, false, desNode);
            // Here the engine is started before the dispatcher is attached, and it enters the map
            // only after both calls return without throwing.
            engine.start();
            engine.setDispatcher(dispatcher);
            deferredEngineMap.put(deName,engine);
            logger.info("DeferredExecutorService new engine started deName : " + deName + " version : " + version);
            return true;
        } catch ( Exception e ) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("VS--> Error while initialising DeferredExecutorService. ");
            buffer.append("deName : ").append(deName);
            buffer.append(" version : ").append(version);
            logger.log(Level.SEVERE,buffer.toString(), e);
        }
        return false;
    }

    /**
     * Add event into DeferredEngine
     * @param event
     * @throws Exception
     */
    public static void add(String deName, WmsEvent event, boolean needsDuplication) throws Exception {
        // An unknown name throws rather than silently dropping the event. needsDuplication is
        // passed to the engine unchanged.
        if ( deferredEngineMap.containsKey(deName) ) {
            deferredEngineMap.get(deName).add(event, needsDuplication);
        } else {
            throw new Exception ("Invalid Deferred Engine Name");
        }
    }

    /**
     * Change the deferred time for specific Engine
     */
    protected static String setDeferredTime(String deName, long time) {
        // Zero or negative times are rejected before the name is checked, so a bad time for an
        // unknown engine reports "invalid time".
        if ( time <= 0 ) {
            return "invalid time";
        }
        if ( deferredEngineMap.containsKey(deName) ) {
            deferredEngineMap.get(deName).setDeferredTime(time);
            return "Deferred Time is changed";
        }
        return "invalid engine name";
    }

    /**
     * change the interval time of the specific engine
     */
    public static String setIntervalTime(String deName, long time) {
        // Same checks and order as setDeferredTime, but this applies the value as the engine's
        // interval.
        if ( time <= 0 ) {
            return "invalid time";
        }
        if ( deferredEngineMap.containsKey(deName) ) {
            deferredEngineMap.get(deName).setInterval(time);
            return "Interval Time is changed";
        }
        return "invalid engine name";
    }

    /**
     * Puts every engine into drain mode, then polls every 100 ms until all engine queues and the
     * dispatcher queue are empty, giving up after about 10 minutes. Engines leave drain mode
     * either way, and the return value says whether the queues emptied in time.
     */
    public static boolean drain(){
        logger.info("DES_SD --> DeferredExecutorService Drain Started");
        Iterator<String> engine = deferredEngineMap.keySet().iterator();
        while( engine.hasNext() ) {
            deferredEngineMap.get(engine.next()).startDrain();
        }
        long counter = 0;
        boolean success = true;
        // counter is tested and then incremented. A break in the last allowed round leaves it at
        // 6001, which still counts as success; running out of rounds leaves it at 6002, which the
        // check below treats as failure.
        while( counter++ <= 6000 ) { // 6000 rounds of 100 ms = 10 mins
            int totalSize = 0;
            engine = deferredEngineMap.keySet().iterator();
            while( engine.hasNext() ) {
                String engineName = engine.next();
                int size = deferredEngineMap.get(engineName).getQueueSize();
                if ( size > 0 ) {
                    // Logs per-engine pending counts only every 50th round, which is about every 5
                    // seconds.
                    if ( (counter % 50) == 0 ) { //only print when required instead of filling the logs
                        logger.info("DES_SD --> Drain Manager name = "+engineName+" pending count = "+size);
                    }
                    totalSize += size;
                }
            }

            // The dispatcher's queue also counts, since events handed to it are not yet finished.
            totalSize += dispatcher.getQueueSize();
            if ( totalSize <= 0 ) {
                try {
                    Thread.sleep(50);	//The recently taken event may be processing AR.
                } catch (InterruptedException ie) {
                    //ignore
                    logger.fine("DES_SD --> InterruptedException in drain");
                }
                // A second count taken after the pause must also be zero before the loop ends;
                // otherwise polling continues.
                totalSize = 0;
                engine = deferredEngineMap.keySet().iterator();
                while( engine.hasNext() ) {
                    String engineName = engine.next();
                    int size = deferredEngineMap.get(engineName).getQueueSize();
                    if ( size > 0 ) {
                        logger.info("DES_SD --> Drain Manager name = "+engineName+" pending count = "+size);
                        totalSize += size;
                    }
                }
                totalSize += dispatcher.getQueueSize();
                if ( totalSize == 0 ) {
                    break;
                }
            }
            logger.info("DES_SD --> Drain Total pending count = "+totalSize+" dispatcher size = "+dispatcher.getQueueSize());
            try {
                Thread.sleep(MAX_AR_PREPARE_TIME/100); // 10 sec/100 -> 100ms
            } catch (InterruptedException ie) {
                //ignore
                logger.fine("DES_SD --> InterruptedException in drain");
            }
        }
        // Drain mode is cleared on every engine whether or not the drain succeeded.
        engine = deferredEngineMap.keySet().iterator();
        while( engine.hasNext() ) {
            deferredEngineMap.get(engine.next()).stopDrain();
        }

        if (counter > 6001) {
            success = false;
            logger.info("DES_SD --> DeferredExecutorService Drain failed");
        } else {
            logger.info("DES_SD --> DeferredExecutorService Drain Completed");
        }
        return success;
    }

    /**
     * Stop all the engines,
     */
    public static boolean stop(){
        // Stops every engine, then waits up to 10000 ms for all of them to report through
        // stopCompleted, and stops the dispatcher only if that wait succeeded. It returns false on
        // a timeout, a dispatcher stop failure or an exception, yet isInitialized is cleared in
        // every initialized case.
        boolean result = false;
        if ( isInitialized ) {
            try {
                // The lock is held while engines are stopped, so stopCompleted cannot signal
                // before await begins. await releases the lock, which lets stopCompleted acquire
                // it and signal.
                shutDownLock.lock();
                int count = deferredEngineMap.size();
                // The count is added before any engine is stopped, so the counter cannot reach
                // zero early. With 3 engines it becomes 3, and the third stopCompleted call brings
                // it to 0.
                engineForShutdown.addAndGet(count);
                Iterator<String> engine = deferredEngineMap.keySet().iterator();
                while( engine.hasNext() ) {
                    deferredEngineMap.get(engine.next()).stop();
                }
                // An empty map skips the wait entirely. Otherwise await returns false if no signal
                // arrives within 10000 ms.
                result = count == 0 || shutDownCompleted.await((MAX_AR_PERFORM_TIME*10), TimeUnit.MILLISECONDS); // the time in wait could be breaked in 10 partitions and verify whether all has been stopped or not.
                if(result)
                {
                    result = dispatcher.stop();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"VS_ERR --> DES Exception while shutdown",e);
            } finally {
                shutDownLock.unlock();
            }
            isInitialized = false;
        }
        else
        {
            logger.info("VS --> DES is not initialized");
        }
        return result;
    }

    public static void shutDown() {
        // Calls shutdown on each engine without waiting for completion or stopping the dispatcher,
        // then clears isInitialized.
        if (isInitialized) {
            Iterator<String> engine = deferredEngineMap.keySet().iterator();
            while (engine.hasNext()) {
                deferredEngineMap.get(engine.next()).shutdown();
            }
            isInitialized = false;
            logger.info("VS --> DES shutdown completed");
        } else {
            logger.info("MG --> DES not initialized");
        }
    }

    /**
     * Removes the reporting engine from the map and decrements the pending count. When the count
     * reaches zero or below, it signals the waiting stop() while holding the shared lock.
     */
    protected static void stopCompleted(String engineName){
        deferredEngineMap.remove(engineName);
        if (engineForShutdown.decrementAndGet() <= 0) {
            try {
                shutDownLock.lock();
                shutDownCompleted.signal();
            } catch (Exception e) {
                logger.log(Level.SEVERE,"VS_ERR --> Exception while DES shutdown",e);
            } finally {
                shutDownLock.unlock();
            }
            logger.info("VS --> DES stopAllEngines completed");
        }
    }

}
//EOF
