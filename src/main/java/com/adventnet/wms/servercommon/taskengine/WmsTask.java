package com.adventnet.wms.servercommon.taskengine;

import com.adventnet.wms.common.WmsEvent;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * WmsTask interface represents the custom handlers which can be enqueued to TaskEngine and
 * process the events based on the implementations
 */
public interface WmsTask extends Serializable
{
    /* Per-thread holder for the handler's isolation info */
    static final ThreadLocal<Boolean> ISOLATION_INFO = new ThreadLocal<>();

    /**
     * This method is the core operation that has to implemented as part of the task
     * @param event the WmsEvent on which the task has to perform operation
     */
    public void handle(WmsEvent event);

    /**
     * This method is to gracefully handle exceptions while processing event
     * @param bounceData the exception with which operation has failed
     * @param event the WmsEvent on which the task has failed to perform
     */
    public void handleBounce(Hashtable bounceData, WmsEvent event );

    /**
     * This method is to gracefully handle events which are dropped while draining
     * @param event the WmsEvent on which the task has failed to perform
     */
    public void handleDrain(WmsEvent event );

    /**
     * This method helps you to support in grouped operation.
     *
     * @param list List of events needs to passed as arraylist not as linked list.
     */

    public void handle( List<WmsEvent> list );

    /*
    You could override this method to change the alert time of the task
    */
default int getAlertTime() {
    return 5; // Default is 5
}

    /**
     * This method gets the default filter for events.
     * The default filters would be applied on enqueue.
     * @param event
     * @return
     */
    @Deprecated
    default boolean filter(WmsEvent event) {
        return true;
    }

    /**
     * This method is to implement custom filter requirements for enqueue
     * @param event
     * @return
     */
    default boolean enQueueFilter(WmsEvent event) {
        // Delegates to the deprecated filter, so an implementation that only overrides filter
        // still has it applied on enqueue.
        return filter(event);
    }

    /**
     * This method is to implement custom filter requirements for dequeue
     * @param event
     * @return
     */
    default boolean deQueueFilter(WmsEvent event) {
        // By default every event is accepted at dequeue.
        return true;
    }

/**
 * The default ignores the custom data; override to read it.
 */
default void setCustomData(NodeList customData) {
    //no-op
}

    /**
     * Sets whether the task needs to be in thread isolation
     * @param isIsolated
     */
    static void setAsIsolatedTask(Boolean isIsolated) {
        // The value is held per thread, so it only affects the thread that calls this.
        ISOLATION_INFO.set(isIsolated);
    }

    /**
     * clears the thread local information
     */
    static void clear() {
        // Removing the value keeps a reused thread from carrying one task's isolation flag into
        // the next task.
        ISOLATION_INFO.remove();
    }

    /**
     * Information on whether the current handler task is operating in isolation
     * @return
     */
    static boolean isIsolated() {
        // With no value set on this thread, get() returns null and the task is treated as not
        // isolated.
        return Boolean.TRUE.equals(ISOLATION_INFO.get());
    }
}
