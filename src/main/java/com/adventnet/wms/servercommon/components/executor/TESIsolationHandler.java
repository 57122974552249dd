/*
 * Callbacks to isolate or de-isolate something by id and key, with a reason.
 */
package com.adventnet.wms.servercommon.components.executor;

public interface TESIsolationHandler {

    public void handleIsolation(String id, String key, String reason);
    
    public void handleDeisolation(String id, String key, String reason);
}
