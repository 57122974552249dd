/*
 * Keeps a process-wide registry of per-context thread pools: a network event processor, a network
 * data processor, and normal and high-priority event dispatchers. Each pool is held in a static
 * Hashtable under the context name, and high-priority entries use the name plus the _hp suffix.
 * initialize builds the pools for a named context and records the name in contextList. The
 * dispatch and processEventDispatcher methods route work to the matching pool, creating a
 * default-sized one on first use if the context was never initialized. The shutDown, update and
 * queue-size methods use the same keys, and a per-context stats handler map is kept alongside.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.wmsstats.http.NioAbstractStatsHandler;
import com.adventnet.wms.nioclient.wmsstats.http.NioApiStatsHandler;
import com.adventnet.wms.nioclient.wmsstats.http.NioWmsStatsHandler;
import com.zoho.wms.servercommon.components.executor.TpeCommonStatsHandler;
import com.zoho.wms.servercommon.components.executor.TpeServerCommonStatsHandler;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used for the thread manipulation of a particular context.
 */
public class ContextManager {

    private static Logger logger = Logger.getLogger(ContextManager.class.getName());
    /**
     * Prefix for executor names built by the processors, e.g. EventDispatcher names its pool
     * NIO/EventDispatcher-<key>.
     */
    public static final String NIO_PREFIX = "NIO/";
    /**
     * Suffix added to a context name to key its high-priority pool; context chat becomes key
     * chat_hp.
     */
    public static final String NIO_HP = "_hp";
    /**
     * Keyed by the plain context name only; no method here stores a high-priority net event
     * processor.
     */
    private static Hashtable<String, NetworkEventProcessor> netEventMap = new Hashtable<String, NetworkEventProcessor>();
    /**
     * Keyed by context or context plus _hp; initialize fills only the plain key, and the _hp key
     * is created only by initNetDataInstance with isHighPriority true.
     */
    private static Hashtable<String, NIONetDataProcessor> netDataMap = new Hashtable<String, NIONetDataProcessor>();
    /**
     * Holds both the normal and the _hp dispatcher of each context.
     */
    private static Hashtable<String, EventDispatcher> eventDispatcherMap = new Hashtable<String, EventDispatcher>();
    /**
     * Stats handler per context name; inside the long initialize this field is shadowed by a
     * parameter of the same name, which is handed to addInfluxStatsInfo.
     */
    private static Hashtable<String, NioAbstractStatsHandler> statsInfo = new Hashtable<String, NioAbstractStatsHandler>();
    /**
     * Names of contexts set up through initialize; pools created on demand by the dispatch methods
     * do not add their name here.
     */
    private static ArrayList<String> contextList = new ArrayList<String>();

    /**
     * Initializing context with given parameters.
     */
    public static void initialize(String contextName, int netEventMinThreadCount, int netEventMaxThreadCount, int netDataMinThreadCount, int netDataMaxThreadCount, int cbMinThreadCount, int cbMaxThreadCount,int hpCBMinThreadCount, int hpCBMaxThreadCount) throws Exception
    {
        // Passes -1 for every thread creation limit and takes queue sizes and keepalive from
        // NioConfManager. The high-priority dispatcher reuses the event dispatcher queue size, and
        // no stats handler is registered.
        initialize(contextName, netEventMinThreadCount, netEventMaxThreadCount, -1, NioConfManager.getNetworkEventProcessorQueueSize(),
                netDataMinThreadCount, netDataMaxThreadCount, -1, NioConfManager.getNetdataProcessorQueueSize(),
                cbMinThreadCount, cbMaxThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(),
                hpCBMinThreadCount, hpCBMaxThreadCount, -1, NioConfManager.getEventDispatcherQueueSize(),
                NioConfManager.getTpeKeepaliveTime(), null);
    }

    /**
     * Builds the four pools in order, then records the context and its stats handler; being static
     * synchronized, two initialize calls cannot both pass the duplicate check for the same name.
     */
    public synchronized static void initialize(String contextName, int netEventMinThreadCount, int netEventMaxThreadCount,int netEventMaxThreadCreationLimit, int netEventQueueSize, int netDataMinThreadCount, int netDataMaxThreadCount, int netDataMaxThreadCreationLimit, int netDataQueueSize, int cbMinThreadCount, int cbMaxThreadCount, int cbMaxThreadCreationLimit, int cbQueueSize, int hpCBMinThreadCount,int hpCBMaxThreadCount, int hpCBMaxThreadCreationLimit, int hpCBQueueSize, int keepAliveInSeconds, NioAbstractStatsHandler statsInfo) throws Exception {
        // A name already in contextList is rejected with NIOException before any pool is touched;
        // this throw sits outside the try, so it reaches the caller.
        if (contextList.contains(contextName)) {
            throw new NIOException("Context already initialized : " + contextName);
        }
        // A failure while creating a pool is logged and not rethrown, and the name is then not
        // added to contextList. Pools built before the failure stay in their maps, and a later
        // call keeps them, because each init method only creates a missing key.
        try {
            initNetEventInstance(contextName, netEventMinThreadCount, netEventMaxThreadCount, keepAliveInSeconds, netEventMaxThreadCreationLimit, netEventQueueSize);
            initNetDataInstance(contextName, netDataMinThreadCount, netDataMaxThreadCount, keepAliveInSeconds, netDataMaxThreadCreationLimit, netDataQueueSize, false);
            initEventDispatcherInstance(contextName, cbMinThreadCount, cbMaxThreadCount, keepAliveInSeconds, cbMaxThreadCreationLimit, cbQueueSize, false);
            // Same context name with isHighPriority true, so this dispatcher is stored under
            // contextName_hp.
            initEventDispatcherInstance(contextName, hpCBMinThreadCount, hpCBMaxThreadCount, keepAliveInSeconds, hpCBMaxThreadCreationLimit, hpCBQueueSize, true);
            // Reached only after all four pools exist, so contextList holds only contexts whose
            // initialize got this far.
            contextList.add(contextName);
            // A null handler is only logged by addInfluxStatsInfo, not stored.
            addInfluxStatsInfo(contextName, statsInfo);
            logger.log(Level.INFO, "Context initialized successfully :: contextName:{0}, isStatsEnabled:{1}", new Object[]{contextName, (statsInfo != null) ? "true" : "false"});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in initialize context manager : " + contextName + ", contextList : " + contextList, ex);
        }
    }

    /**
     * Not synchronized. For the name, it shuts down each pool that exists, normal ones before _hp
     * ones, and removes each from its map.
     */
    public static boolean shutDown(String contextName) {
        logger.log(Level.INFO, "Shutting down the context :: contextName:{0}", new Object[]{contextName});
        try {
            if (netEventMap.containsKey(contextName)) {
                netEventMap.get(contextName).shutDown();
                netEventMap.remove(contextName);
            }
            if (netDataMap.containsKey(contextName)) {
                netDataMap.get(contextName).shutDown();
                netDataMap.remove(contextName);
            }
            if (eventDispatcherMap.containsKey(contextName)) {
                eventDispatcherMap.get(contextName).shutDown();
                eventDispatcherMap.remove(contextName);
            }
            // High-priority dispatcher, stored under contextName_hp by initialize.
            if (eventDispatcherMap.containsKey(contextName+NIO_HP)) {
                eventDispatcherMap.get(contextName+NIO_HP).shutDown();
                eventDispatcherMap.remove(contextName+NIO_HP);
            }
            // High-priority net data processor, present only if one was registered under
            // contextName_hp.
            if (netDataMap.containsKey(contextName+NIO_HP)) {
                netDataMap.get(contextName+NIO_HP).shutDown();
                netDataMap.remove(contextName+NIO_HP);
            }
            logger.log(Level.INFO, "{0} context shutdown successfully !", new Object[]{contextName});
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while shutting down the context : " + contextName, e);
            return false;
        } finally {
            // Runs on success and failure alike, so the name always leaves contextList and
            // initialize can be called for it again.
            contextList.remove(contextName);
            logger.log(Level.INFO, "{0} context removed successfully !", new Object[]{contextName});
        }
    }

    /**
     * Creates the pool only when the key is absent, so repeated calls keep the first pool and its
     * sizes.
     */
    synchronized static void initNetEventInstance(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds,int maxThreadCreationLimit, int queueSize) throws Exception {
        if (!netEventMap.containsKey(context)) {
            netEventMap.put(context, new NetworkEventProcessor(context, minThreadCount, maxThreadCount, keepAliveInSeconds, maxThreadCreationLimit, queueSize));
        }
    }

    synchronized static void initNetDataInstance(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, int queueSize,boolean isHighPriority) throws Exception {
        // Rewrites the key, so context chat with isHighPriority true is both stored and named as
        // chat_hp.
        context = (isHighPriority) ? context+NIO_HP : context;
        if (!netDataMap.containsKey(context)) {
            netDataMap.put(context, new NIONetDataProcessor(context, minThreadCount, maxThreadCount, keepAliveInSeconds, maxThreadCreationLimit, queueSize));
        }
    }

    /**
     * Like initNetDataInstance: the _hp key when high priority, and no change when the key already
     * exists.
     */
    synchronized static void initEventDispatcherInstance(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, int queueSize,boolean isHighPriority) throws Exception {
        context = (isHighPriority) ? context+NIO_HP : context;
        if (!eventDispatcherMap.containsKey(context)) {
            eventDispatcherMap.put(context, new EventDispatcher(context, minThreadCount, maxThreadCount, keepAliveInSeconds,maxThreadCreationLimit, queueSize));
        }
    }

    /**
     * A context with no net event pool gets one with NioConfManager's default thread count as both
     * min and max, and no creation limit (-1).
     */
    static void dispatchNetEventProcess(String context, HttpRequest request, int eventCode) {
        try {
            if (!netEventMap.containsKey(context)) {
                logger.log(Level.INFO, "Creating netEventInstance for the context {0}", new Object[]{context});
                initNetEventInstance(context, NioConfManager.getDefaultThreadCount(), NioConfManager.getDefaultThreadCount(), NioConfManager.getTpeKeepaliveTime(), -1, NioConfManager.getNetworkEventProcessorQueueSize());
            }
            netEventMap.get(context).process(request, eventCode);
        } catch (Exception ex) {
            // Errors from creating the pool or from process are logged at INFO and not passed on
            // to the caller.
            logger.log(Level.INFO, "Exception in dispatchNetEventProcess : " + context, ex);
        }
    }

    /**
     * A high-priority call goes to the _hp processor when one exists; otherwise it falls through
     * to the context's normal processor.
     */
    static void dispatchNetDataProcess(String context, SelectionKey key, int readyOps, boolean isHighPriority) {
        try {
            if (isHighPriority && netDataMap.containsKey(context+NIO_HP)) {
                netDataMap.get(context+NIO_HP).process(key, readyOps);
                return;
            }
            if (!netDataMap.containsKey(context)) {
                logger.log(Level.INFO, "Creating netDataInstance for the context {0}", new Object[]{context});
                // The on-demand pool is always the normal one (false), never the _hp one.
                initNetDataInstance(context, NioConfManager.getDefaultThreadCount(), NioConfManager.getDefaultThreadCount(), NioConfManager.getTpeKeepaliveTime(), -1, NioConfManager.getNetdataProcessorQueueSize(),false);
            }
            netDataMap.get(context).process(key, readyOps);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in dispatchNetDataProcess : " + context, ex);
        }
    }

    /**
     * These overloads fill in defaults: data null, errorCode -1 and normal priority.
     */
    public static void processEventDispatcher(String context, HttpRequest request, int eventCode) {
        processEventDispatcher(context, request, eventCode, null, -1, false);
    }

    public static void processEventDispatcher(String context, HttpRequest request, int eventCode, byte[] data) {
        processEventDispatcher(context, request, eventCode, data, -1, false);
    }

    public static void processEventDispatcher(String context, HttpRequest request, int eventCode,int errorCode) {
        processEventDispatcher(context, request, eventCode, null, errorCode, false);
    }

    public static void processEventDispatcher(String context, HttpRequest request, int eventCode, boolean isHighPriority) {
        processEventDispatcher(context, request, eventCode, null, -1, isHighPriority);
    }

    /**
     * Routes like dispatchNetDataProcess. It uses the _hp dispatcher when asked for and present;
     * otherwise it uses the normal dispatcher, created with default sizes if missing.
     */
    private static void processEventDispatcher(String context, HttpRequest request, int eventCode, byte[] data, int errorCode, boolean isHighPriority) {
        try {
            if (isHighPriority && eventDispatcherMap.containsKey(context+NIO_HP)) {
                eventDispatcherMap.get(context+NIO_HP).process(request, eventCode, data, errorCode);
                return;
            }
            if (!eventDispatcherMap.containsKey(context)) {
                logger.log(Level.INFO, "Creating EventDispatcherInstance for the context {0}", new Object[]{context});
                initEventDispatcherInstance(context, NioConfManager.getDefaultThreadCount(), NioConfManager.getDefaultThreadCount(), NioConfManager.getTpeKeepaliveTime(), -1, NioConfManager.getEventDispatcherQueueSize(), false);
            }
            eventDispatcherMap.get(context).process(request, eventCode, data, errorCode);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in processEventDispatcher" + context, ex);
        }
    }

    /**
     * The pool is removed from the map before shutDown runs, so it leaves the map even when
     * shutDown returns false; a null or unknown name gives false.
     */
    public static boolean shutDownNetEventProcessor(String context) {
        if (context != null && netEventMap.containsKey(context)) {
            return netEventMap.remove(context).shutDown();
        }
        return false;
    }

    /**
     * Same pattern for net data pools, with the key becoming context_hp when isHighPriority is
     * true.
     */
    public static boolean shutDownNetDataProcessor(String context, boolean isHighPriority) {
        if (context != null) {
            context = (isHighPriority) ? context+NIO_HP : context;
            if (netDataMap.containsKey(context)) {
                return netDataMap.remove(context).shutDown();
            }
        }
        return false;
    }

    public static boolean shutDownEventDispatcher(String context, boolean isHighPriority) {
        if (context != null){
            context = (isHighPriority) ? context+NIO_HP : context;
            if (eventDispatcherMap.containsKey(context)) {
                return eventDispatcherMap.remove(context).shutDown();
            }
        }
        return false;
    }

    /**
     * Resizes only an existing processor, and creates none; a null or unknown name gives false.
     */
    public static boolean updateNetEventThreadPool(String context, int minThreadCont, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit) throws Exception {
        if (context != null && netEventMap.containsKey(context)) {
            return netEventMap.get(context).updateThreadPool(minThreadCont, maxThreadCount, keepAliveInSeconds, maxThreadCreationLimit);
        }
        return false;
    }

    /**
     * Same as updateNetEventThreadPool, but looks up context_hp when isHighPriority is true.
     */
    public static boolean updateNioNetDataThreadPool(String context, int minThreadCont, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, boolean isHighPriority) throws Exception {
        if (context != null){
            context = (isHighPriority) ? context+NIO_HP : context;
            if (netDataMap.containsKey(context)) {
                return netDataMap.get(context).updateThreadPool(minThreadCont, maxThreadCount, keepAliveInSeconds, maxThreadCreationLimit);
            }
        }
        return false;
    }

    /**
     * Same as the net data variant, for dispatchers.
     */
    public static boolean updateEventDispatcherThreadPool(String context, int minThreadCont, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, boolean isHighPriority) throws Exception {
        if (context != null){
            context = (isHighPriority) ? context+NIO_HP : context;
            if (eventDispatcherMap.containsKey(context)) {
                return eventDispatcherMap.get(context).updateThreadPool(minThreadCont, maxThreadCount, keepAliveInSeconds, maxThreadCreationLimit);
            }
        }
        return false;
    }

    /**
     * Returns the list held by this class itself, so a caller's changes alter what the registry
     * treats as initialized.
     */
    public static ArrayList<String> getContextList() {
        return contextList;
    }

    /**
     * Returns -1 for a null or unknown context or on any exception; otherwise it returns the
     * dispatcher's own value, which is also -1 when its lookup fails.
     */
    public static int getEventDispatcherQueueSize(String context, boolean isHighPriority) {
        try {
            if (context == null) {
                return -1;
            }
            context = (isHighPriority) ? context + NIO_HP : context;
            if (!eventDispatcherMap.containsKey(context)) {
                return -1;
            }
            return eventDispatcherMap.get(context).getTPEQueueSize();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same contract as getEventDispatcherQueueSize, for net data pools.
     */
    public static int getNetDataQueueSize(String context, boolean isHighPriority) {
        try {
            if (context == null) {
                return -1;
            }
            context = (isHighPriority) ? context + NIO_HP : context;
            if (!netDataMap.containsKey(context)) {
                return -1;
            }
            return netDataMap.get(context).getTPEQueueSize();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Net event pools have no _hp variant, so only the plain key is checked.
     */
    public static int getNetEventQueueSize(String context) {
        try {
            if (context == null || !netEventMap.containsKey(context)) {
                return -1;
            }
            return netEventMap.get(context).getTPEQueueSize();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores a stats handler for the context and starts the stats updater matching its type.
     */
    public static void addInfluxStatsInfo(String contextName, NioAbstractStatsHandler nioStatsInfo) {
        if (contextName != null && nioStatsInfo != null) {
            // A stored NioWmsStatsHandler is kept when the new handler is of another type. A
            // NioWmsStatsHandler replaces any handler, and any other type replaces a handler that
            // is not a NioWmsStatsHandler.
            if (statsInfo.get(contextName) != null && statsInfo.get(contextName) instanceof NioWmsStatsHandler && !(nioStatsInfo instanceof NioWmsStatsHandler)) {
                logger.log(Level.INFO, "NIOSTATS :: WMS servercommon Stats is already initialized for this context {0}", new Object[]{contextName});
                return;
            }
            statsInfo.put(contextName, nioStatsInfo);
            logger.log(Level.INFO, "NIOSTATS :: Influx stats obj added for the context : {0}", new Object[]{contextName});
            // A Wms handler turns on the MI stats flag once and starts the updater with the
            // server-common TPE handler. An API handler starts it with a TpeCommonStatsHandler for
            // its API name and prd, and other types are only stored.
            if (nioStatsInfo instanceof NioWmsStatsHandler) {
                if (!NioConfManager.isMIStatsEnabled()) {
                    NioConfManager.setMIStatsEnabled(true);
                    logger.log(Level.INFO, "NIOSTATS :: mistats is enabled");
                }
                NIOCommonUtil.initWmsTpeStatsUpdater(TpeServerCommonStatsHandler.getInstance());
            } else if (nioStatsInfo instanceof NioApiStatsHandler) {
                NIOCommonUtil.initWmsTpeStatsUpdater(TpeCommonStatsHandler.getInstance(nioStatsInfo.getApiName(), nioStatsInfo.getPrd()));
            }
        } else {
            logger.log(Level.INFO, "NIOSTATS :: Invalid contextName/nioStatsInfo :: {0}/{1}", new Object[]{contextName, nioStatsInfo});
        }
    }

    /**
     * Only deletes the map entry; a null name is ignored without logging.
     */
    public static void removeInfluxStatsInfo(String contextName) {
        if (contextName != null) {
            statsInfo.remove(contextName);
            logger.log(Level.INFO, "NIOSTATS :: Influx stats removed for the context : {0}", new Object[]{contextName});
        }
    }

    /**
     * Null when no handler is registered; a null contextName makes Hashtable.get throw
     * NullPointerException.
     */
    public static NioAbstractStatsHandler getInfluxStatsObj(String contextName) {
        return statsInfo.get(contextName);
    }
    
}
