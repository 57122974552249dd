/*
 * Wraps one named WMSTPExecutorFactory executor that delivers HTTP request events to each
 * request's listener on pool threads. ContextManager builds one instance per context key. process
 * wraps an event in an Event, which the Processor task unpacks and passes to handleEvent, and
 * handleEvent calls request.notifyListener. The public static methods act on the context named
 * default through ContextManager, so they need no instance.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.adventnet.wms.servercommon.components.executor.WmsTask;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventDispatcher {
    
    private static Logger logger = Logger.getLogger(EventDispatcher.class.getName());
    
    /**
     * Executor name, such as NIO/EventDispatcher-default or NIO/EventDispatcher-default_hp; every
     * instance method finds its pool by it.
     */
    private String threadName;

    EventDispatcher(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, int queueSize) throws Exception {
        threadName = ContextManager.NIO_PREFIX + "EventDispatcher-" + context;
        // Keepalive is given in seconds and passed in milliseconds, so 60 becomes 60000. A
        // queueSize of 0 or less gives an unbounded queue, and a positive one a queue of that
        // capacity. NIOCommonUtil resolves the max count and creation limit from the given values.
        WMSTPExecutorFactory.createNewExecutor(threadName, minThreadCount, NIOCommonUtil.getMaxCount(minThreadCount, maxThreadCount), keepAliveInSeconds * 1000, new Processor(), NIOCommonUtil.getMaxThreadCreationLimit(maxThreadCreationLimit, maxThreadCount), queueSize > 0 ? new LinkedBlockingQueue<Runnable>(queueSize) : new LinkedBlockingQueue<Runnable>());
    }
    
    /**
     * One value serves as both min and max thread count.
     */
    public static void initialize(int threadCount) throws Exception {
        initialize(threadCount, threadCount);
    }
    
    public static void initialize(int minThreadCount, int maxThreadCount) throws Exception {
        initialize(minThreadCount, maxThreadCount, false);
    }
    
    /**
     * Creates the default context's dispatcher only if absent, with no creation limit and with
     * keepalive and queue size from NioConfManager.
     */
    public static void initialize(int minThreadCount, int maxThreadCount,boolean isHighPriority) throws Exception {
        ContextManager.initEventDispatcherInstance("default", minThreadCount, maxThreadCount, NioConfManager.getTpeKeepaliveTime(), -1, NioConfManager.getEventDispatcherQueueSize(), isHighPriority);
    }

    /**
     * Runs on the caller's thread; for the four codes tested below, the tracker entry is removed
     * before the event is queued.
     */
    void process(HttpRequest request, int eventCode,byte[] data,int errorCode) throws Exception {
        // Terminal events: the request no longer needs connect-timeout tracking
        if (eventCode == 2 || eventCode == -3 || eventCode == -1 || eventCode == -5) {
            ConnectTimeOutListener.TRACKER.remove(request.getReqid(), request.getConnectExpireTime(), request.getSelectionKey()); //No I18N
        }
        try {
             WMSTPExecutorFactory.execute(threadName, new Event(request, eventCode, data, errorCode));
        } catch (Exception e){
            logger.log(Level.SEVERE,"Exception in EventDispatcher :: contextName:" + threadName,e);
            // Not queued (e.g. the queue is full): deliver on this thread rather than lose it.
            handleEvent(request, eventCode, data, errorCode);
        }
    }
    
    public static boolean shutdown() {
        return shutdown(false);
    }
    
    /**
     * Removes and stops the default dispatcher, or the _hp one when isHighPriority is true; false
     * if it was not registered.
     */
    public static boolean shutdown(boolean isHighPriority) {
        return ContextManager.shutDownEventDispatcher("default", isHighPriority);
    }

    /**
     * Called by ContextManager; returns false when the factory throws.
     */
    boolean shutDown() {
        try {
            return WMSTPExecutorFactory.shutdown(threadName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while closing the WMSTPEExecutor :: " + threadName, e);//No I18N
        }
        return false;
    }
    
    public static void updateThreadPoolSize(int newCorePoolSize,int newMaxPoolSize) throws Exception{
        updateThreadPoolSize(newCorePoolSize, newMaxPoolSize, false);
    }
    
    /**
     * Acts on the default context with keepalive from NioConfManager and creation limit -1;
     * nothing changes if that dispatcher does not exist.
     */
    public static void updateThreadPoolSize(int newCorePoolSize, int newMaxPoolSize, boolean isHighPriority) throws Exception {
        ContextManager.updateEventDispatcherThreadPool("default", newCorePoolSize, newMaxPoolSize, NioConfManager.getTpeKeepaliveTime(), -1, isHighPriority);
    }

    /**
     * Keepalive is converted from seconds to milliseconds, as in the constructor.
     */
    boolean updateThreadPool(int newCorePoolSize, int newMaxPoolSize, int keepAliveInSeconds, int maxThreadCreationLimit) throws Exception {
        return WMSTPExecutorFactory.updateExecutor(threadName, newCorePoolSize, newMaxPoolSize, keepAliveInSeconds * 1000, maxThreadCreationLimit);
    }
    
    public static int getQueueSize() {
        return getQueueSize(false);
    }
    
    public static int getQueueSize(boolean isHighPriority) {
        return ContextManager.getEventDispatcherQueueSize("default", isHighPriority);
    }
    
    /**
     * Returns -1 when the factory lookup throws.
     */
    int getTPEQueueSize() {
        try {
            return WMSTPExecutorFactory.getQueueSize(threadName);
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception while getting queueSize from WMSTPExecutorFactory :: threadName : " + threadName, e);//No I18N
        }
        return -1;
    }
    
    /**
     * Exceptions from the listener are logged at INFO, so they do not propagate out of handle or
     * out of process's fallback call.
     */
    private static void handleEvent(HttpRequest request,int eventCode,byte[] data,int errorCode) {
        try {
            request.notifyListener(eventCode, data, errorCode);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in EventDispatcher : ", ex);
        }

    }
    
    /**
     * Carries one event's arguments from process to the pool thread; data null and errorCode -1
     * are the defaults the ContextManager overloads pass.
     */
    private static class Event implements Serializable {
        private HttpRequest request;
        private int eventCode;
        private byte[] data = null;
        private int errorCode = -1;

        private Event(HttpRequest request, int eventCode, byte[] data, int errorCode) {
            this.request = request;
            this.eventCode = eventCode;
            this.data = data;
            this.errorCode = errorCode;
        }

        private HttpRequest getRequest(){
            return request;
        }

        private int getEventCode(){
            return eventCode;
        }
        
        private byte[] getData() {
            return data;
        }
        
        private int getErrorCode() {
            return errorCode;
        }
    }
    
    /**
     * The task given to the executor when it is created; handle casts each object it receives to
     * Event.
     */
    static class Processor implements WmsTask {
        
        @Override
        public void handle(Object obj) {
            Event event = (Event)obj;
            handleEvent(event.getRequest(), event.getEventCode(), event.getData(), event.getErrorCode());
        }
    }
}
