package com.adventnet.wms.api;

/**
 * This provides ThreadLocal-based variables associated with this api. Users can
 * use this file to retrieve the request_id and action_id associated with
 * every event. Need to use clear method of this file to clear the current
 * thread. Without that, there will be a memory leak.
 */
public class NRSThreadLocal {
    /**
     * Each thread sees only its own value; get returns null on a thread that has not set one.
     */
    private static ThreadLocal<String> requestId = new ThreadLocal<>();
    private static ThreadLocal<String> actionId = new ThreadLocal<>();

    public static void setRequestId(String reqId) {
        requestId.set(reqId);
    }

    public static String getRequestId() {
        return requestId.get();
    }

    public static void removeRequestId() {
        requestId.remove();
    }

    public static void setActionId(String reqId) {
        actionId.set(reqId);
    }

    public static String getActionId() {
        return actionId.get();
    }

    public static void removeActionId() {
        actionId.remove();
    }

    /**
     * Removes both values; a pooled thread keeps the previous event's ids until this runs.
     */
    public static void clear() {
        removeRequestId();
        removeActionId();
    }

}
