/*
 * Keeps a process-wide registry of named DeferredEngine instances that share one
 * DeferredDispatcher, all held in static state. initialise builds the engines from a configuration
 * file and starts them, then starts the dispatcher and hands it to each engine; startEngine adds
 * engines later. Callers route events to an engine by name through add, and can retune an engine's
 * deferred time and interval. drain puts every engine in drain mode and polls until engines and
 * dispatcher report nothing pending. stop asks the engines to stop and waits on a condition that
 * stopCompleted signals once the last engine reports back, and only then stops the dispatcher.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeferredExecutorService
{

    private static Logger logger = Logger.getLogger(DeferredExecutorService.class.getName());
    /**
     * Set to the millisecond clock value by each initialise attempt that passes the
     * already-initialized check, and used only in log lines.
     */
    private static String version = "";
    private static DeferredDispatcher dispatcher;
    /**
     * Guards initialise against a second run and gates stop and shutDown; both of those clear it
     * again.
     */
    private static boolean isInitialized = false;
    /**
     * Number of engines that stop has asked to stop and that have not yet called stopCompleted; a
     * decrement to zero or below signals shutDownCompleted.
     */
    private static AtomicLong engineForShutdown = new AtomicLong();
    /**
     * Maps engine name to engine; entries are added by initialise and startEngine, and removed by
     * stopCompleted or by the rollback in initialise.
     */
    private static HashMap<String, DeferredEngine> deferredEngineMap = new HashMap<String, DeferredEngine>();
    /**
     * Directory under the server home that holds deferredengine.conf.
     */
    private static String desConfDir = ServerUtil.serverHome + File.separator + "conf" + File.separator + "des" + File.separator;
    protected static final long MAX_AR_PREPARE_TIME = 10000;
    protected static final long MAX_AR_PERFORM_TIME = 1000;
    /**
     * stop holds this lock while it counts and stops the engines and awaits shutDownCompleted, and
     * stopCompleted takes it to signal, so the signal is raised under the same lock the waiter
     * uses.
     */
    private static ReentrantLock shutDownLock = new ReentrantLock();
    private static Condition shutDownCompleted = shutDownLock.newCondition();
    protected final static String DES_THREAD_PREFIX ="DES/";
    private static DMTreeNode desNode;

    static {
    	DMTreeNode wmsNode = DMTree.getWMSComponentNode();
    	desNode = new DMTreeNode("DeferredExecutorService",null,wmsNode);
    }
    
    /**
     * This method is used to initialise the DeferredExecutorService
     *
     * @return boolean
     */

    public static boolean initialise()
    {
        // Returns false without touching existing engines, so the configuration is read only once
        // until stop or shutDown clears the flag.
        if (isInitialized) {
            logger.info("DeferredExecutorService is already initialized version : " + version);
            return false;
        }

        // Records only the engines this call creates, so a failure rolls back just these and
        // leaves engines added earlier by startEngine in place.
        HashMap<String, DeferredEngine> startedEngines = new HashMap<String, DeferredEngine>();
        try {
            version = Long.toString(System.currentTimeMillis());
            dispatcher = new DeferredDispatcher();
            // Each property is one engine: the key is its name and the value is a comma-separated
            // list of deferredTime, interval, maxLimit, tmName and opr, followed by the optional
            // inMemBufSize, isAREnabled and actAsSingleton.
            Properties tconf = ServerUtil.getProperties(desConfDir + "deferredengine.conf");
            for (String deName : tconf.stringPropertyNames()) {

                String value = tconf.getProperty(deName);
                long deferredTime = 0;
                // Fewer than five fields, or a non-numeric value among the first three, throws
                // here; that aborts the whole initialise and undoes the engines already started.
                deferredTime = Long.parseLong(value.split(",")[0]);
                long interval = 0;
                interval = Long.parseLong(value.split(",")[1]);
                int maxLimit = 0;
                maxLimit = Integer.parseInt(value.split(",")[2]);
                String tmName = value.split(",")[3];
                String opr = value.split(",")[4];
                int inMemBufSize = 0;
                // A missing sixth field raises ArrayIndexOutOfBoundsException and a non-numeric
                // one raises NumberFormatException, and both fall back to 100; for example
                // "5000,1000,50,tm,op" gets a buffer of 100.
                try {
                	inMemBufSize = Integer.parseInt(value.split(",")[5]);
                } catch(Exception e) {
                	inMemBufSize = 100;
                }
                boolean isAREnabled;
                try {
                	// Only a missing field reaches the catch and gives true; a field that is
                	// present but is not "true" in any letter case parses to false without error.
                	isAREnabled = Boolean.parseBoolean(value.split(",")[6]);
                } catch(Exception e) {
                	isAREnabled = true;
                }
                boolean actAsSingleton;
                try {
                	actAsSingleton = Boolean.parseBoolean(value.split(",")[7]);
                } catch(Exception e) {
                	actAsSingleton = false;
                }
                // A name that is already registered, whether from this file or from an earlier
                // startEngine, aborts the whole call.
                if (deferredEngineMap.containsKey(deName)) {
                    throw new Exception("Differed Engine Name already exists");
                }
                DeferredEngine engine = new DeferredEngine(deName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled,actAsSingleton,desNode);
                engine.start();
                startedEngines.put(deName, engine);
                deferredEngineMap.put(deName, engine);
            }
            // The dispatcher starts only after all engines have started, and is then set on every
            // registered engine, including any added before this call.
            dispatcher.start();
            for (String deName : deferredEngineMap.keySet()) {
                deferredEngineMap.get(deName).setDispatcher(dispatcher);
            }
            logger.info("DeferredExecutorService is initialized version : " + version);
            isInitialized = true;
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "VS-->" + " Error while initialising DeferredExecutorService. ", e);
            for (String deName : startedEngines.keySet()) {
                startedEngines.get(deName).shutdown();
                deferredEngineMap.remove(deName);
            }
        }
        return false;
    }

    /**
     * This method is used for starting a new engine in the DeferredExecutorService
     *
     * @param deName        - String
     * @param deferredTime  - long
     * @param interval      - long
     * @param maxLimit      - int
     * @param tmName        - String
     * @param opr           - String
     * @param inMemBufSize  - int
     * @param isAREnabled   - boolean
     * @return boolean
     */

    public static boolean startEngine(String deName, long deferredTime, long interval, int maxLimit, String tmName, String opr, int inMemBufSize, boolean isAREnabled)
    {
        // A name already in the map is refused and the running engine is left untouched.
        if (deferredEngineMap.containsKey(deName)) {
            logger.info("DeferredExecutorService is already initialized version : " + version);
            return false;
        }
        try {
            // Engines started this way never act as singletons, and they receive whatever
            // dispatcher initialise last created.
            DeferredEngine engine = new DeferredEngine(deName, deferredTime, interval, maxLimit, tmName, opr, inMemBufSize, isAREnabled,false,desNode);
            engine.start();
            engine.setDispatcher(dispatcher);
            // The engine is registered only after it has started and received the dispatcher; if
            // either step throws, the name stays free.
            deferredEngineMap.put(deName, engine);
            logger.info("DeferredExecutorService new engine started" + " deName : " + deName + " version : " + version);
            return true;
        } catch (Exception e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("VS-->");
            buffer.append(" Error while initialising DeferredExecutorService.");
            buffer.append(" deName : ");
            buffer.append(deName);
            buffer.append(" version : ");
            buffer.append(version);
            logger.log(Level.SEVERE, buffer.toString(), e);
        }
        return false;
    }

     /**
     * This method is used to add an event to the DeferredExecutorService
     *
     * @param deName           - String
     * @param event            - WmsEvent
     * @param needsDuplication - boolean
     * @return void
     * @throws Exception
     */
    public static void add(String deName, WmsEvent event, boolean needsDuplication) throws Exception {
        // An unknown name raises an exception rather than dropping the event.
        if (deferredEngineMap.containsKey(deName)) {
            deferredEngineMap.get(deName).add(event, needsDuplication);
        }
        else {
            throw new Exception("Invalid Deferred Engine Name");
        }
    }



    /**
     * This method is used to change the deferred time of the DeferredExecutorService
     *
     * @param deName - String
     * @param time   - long
     * @return String
     */
    protected static String setDeferredTime(String deName,long time) {
        // Zero or negative values are refused before the engine lookup, so a bad time with a bad
        // name reports "invalid time".
        if(time<=0) {
            return "invalid time";
        }
        if (deferredEngineMap.containsKey(deName)) {
           deferredEngineMap.get(deName).setDeferredTime(time);
            return "Deferred Time is changed";
        }
        else {
            return "invalid engine name";
        }
    }
    /**
     * This method is used to change the interval time of the DeferredExecutorService
     *
     * @param deName - String
     * @param time   - long
     * @return String
     */
    public static String setIntervalTime(String deName,long time) {
        // Same checks and result strings as setDeferredTime, applied to the engine's interval.
        if(time<=0) {
            return "invalid time";
        }
        if (deferredEngineMap.containsKey(deName)) {
            deferredEngineMap.get(deName).setInterval(time);
            return "Interval Time is changed";
        }
        else {
            return "invalid engine name";
        }
    }
    /**
     * This method is used to drain the pending events of all engines and the dispatcher
     *
     * @return boolean
     */

    public static boolean drain()
    {
        logger.info("DES_SD --> DeferredExecutorService Drain Started");
        // Every engine enters drain mode first; stopDrain is called on all of them after the loop,
        // whether or not draining succeeded.
        for (String deName : deferredEngineMap.keySet()) {
            deferredEngineMap.get(deName).startDrain();
        }
        long counter = 0;
        // The post-increment runs the body for counter values 0 through 6000, which is 6001 passes
        // of at least 100 ms each, roughly ten minutes; on timeout the last failed test leaves
        // counter at 6002.
        while (counter++ <= 60 * 100) {
            int totalSize = 0;
            for (String deName : deferredEngineMap.keySet()) {
                int size = deferredEngineMap.get(deName).getQueueSize();
                if (size > 0) {
                    // Per-engine counts are logged only on every 50th pass, about every five
                    // seconds.
                    if (counter % 50 == 0) {
                        logger.info("DES_SD --> Drain Manager name = " + deName + " pending count = " + size);
                    }
                    totalSize += size;
                }
            }
            totalSize += dispatcher.getQueueSize();
            // An empty reading is confirmed by a second count 50 ms later, and only two zero
            // totals in a row end the wait.
            if (totalSize <= 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    logger.fine("DES_SD --> InterruptedException in drain");
                }
                totalSize = 0;
                for (String engine : deferredEngineMap.keySet()) {
                    int size = deferredEngineMap.get(engine).getQueueSize();
                    if (size > 0) {
                        logger.info("DES_SD --> Drain Manager name = " + engine + " pending count = " + size);
                        totalSize += size;
                    }
                }
                totalSize += dispatcher.getQueueSize();
                if (totalSize == 0) {
                    break;
                }
            }
            logger.info("DES_SD --> Drain Total pending count = " + totalSize + " dispatcher size = " + dispatcher.getQueueSize());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.fine("DES_SD --> InterruptedException in drain");
            }
        }
        for (String deName : deferredEngineMap.keySet()) {
            deferredEngineMap.get(deName).stopDrain();
        }
        // A break on the last pass leaves counter at 6001, which still counts as success; only an
        // exhausted loop goes past 6001.
        if (counter > 60 * 100 + 1) {
            logger.info("DES_SD --> DeferredExecutorService Drain failed");
            return false;
        }
        logger.info("DES_SD --> DeferredExecutorService Drain Completed");
        return true;
    }
    /**
     * This method is used for stopping DeferredExecutorService
     *
     * @return boolean
     */

    public static boolean stop()
    {
        boolean result = false;
        if (isInitialized) {
            try {
                shutDownLock.lock();
                // Copies the engines first because stopCompleted removes entries from the map
                // while the engines stop.
                List<DeferredEngine> engines = new ArrayList<DeferredEngine>(deferredEngineMap.values());
                // The counter is raised by the full count before any engine is told to stop, so an
                // early stopCompleted cannot bring it to zero while other engines are still
                // pending.
                engineForShutdown.addAndGet(engines.size());
                for (DeferredEngine engine : engines) {
                    engine.stop();
                }
                // With no engines nothing would signal, so the wait is skipped. Otherwise it waits
                // at most 10 seconds, and await releases the lock so that stopCompleted can take
                // it and signal. On a timeout result stays false and dispatcher.stop is not
                // called.
                result = engines.isEmpty() || shutDownCompleted.await(10000, TimeUnit.MILLISECONDS);
                if (result) {
                    result = dispatcher.stop();
                }
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "VS_ERR --> DES Exception while shutdown", e);
            }
            finally {
                shutDownLock.unlock();
            }
            // The flag is cleared even when the wait timed out or threw, so a later initialise can
            // run.
            isInitialized = false;
            return result;
        }
        else {
            logger.info("VS --> DES is not initialized");
        }
        return result;
    }

    /**
     *This method is used for shutting down the Deferred Executor Service
     *@return void
     **/
    public static void shutDown() {
        // Calls shutdown on each engine without counting or waiting, and leaves the entries in the
        // map; the dispatcher is not touched here.
        if(isInitialized) {
            for (String deName : deferredEngineMap.keySet()) {
                deferredEngineMap.get(deName).shutdown();
            }
            isInitialized = false;
            logger.info("VS --> DES shutdown completed");
        }
        else {
            logger.info("MG --> DES not initialized");
        }
    }
    /**
     *This method is called by each engine once it has stopped
     *The engine's entry is removed from the Map and the count of engines being stopped is decremented
     *When no engine is left to stop, the waiting stop operation is signalled
     *@param engineName
     *@return void
     **/
    protected static void stopCompleted(String engineName) {
        deferredEngineMap.remove(engineName);
        // The test is <= 0 rather than == 0, so reports that arrive after the count reaches zero
        // still signal.
        if (engineForShutdown.decrementAndGet() <= 0) {
            try{
                shutDownLock.lock();
                shutDownCompleted.signal();
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "VS_ERR --> Exception while DES shutdown", e);
            }
            finally {
                shutDownLock.unlock();
            }
            logger.info("VS --> DES stopAllEngines completed");
        }
    }

}
