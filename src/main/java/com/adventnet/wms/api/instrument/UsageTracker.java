/*
 * Records API usage once per outermost call. A per-thread depth counter lets nested tracked calls
 * skip logging, and log adds one api_usage stat.
 */
package com.adventnet.wms.api.instrument;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.StatsManager;

public class UsageTracker {

    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * Returns true only on the step from 0 to 1. If A calls B, the depths are 1 (A logs) and then
     * 2 (B stays silent).
     */
    public static boolean enter() {
        int newDepth = DEPTH.get() + 1;
        DEPTH.set(newDepth);
        return newDepth == 1;
    }

    public static void exit() {
        int currentDepth = DEPTH.get();
        if (currentDepth > 0) {
            int newDepth = currentDepth - 1;
            DEPTH.set(newDepth);
            if (newDepth == 0) {
                // Removing the entry at zero leaves nothing behind on pooled threads.
                DEPTH.remove();
            }
        }
    }

    public static void log(String className, String methodName, String signature) {
        StatsManager.addData("api_usage", ConfManager.getWmsProductId(), className, methodName, signature, ConfManager.getLocalIP(), 1);
    }
}
