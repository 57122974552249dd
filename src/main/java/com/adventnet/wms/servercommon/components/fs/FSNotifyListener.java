/*
 * Callback contract reporting a task's success or failure with a message and a table of task
 * details.
 */
package com.adventnet.wms.servercommon.components.fs;

import java.util.Hashtable;

public interface FSNotifyListener {
    
    void handleSuccess(String taskId, String message, Hashtable taskDetails);
    void handleFailure(String taskId, String message, Hashtable taskDetails);
    
    
    /**
     * Int-id overloads sit beside the string-id ones, so implementers must supply all four
     * methods.
     */
    void handleSuccess(int taskId, String message, Hashtable taskDetails);
    void handleFailure(int taskId, String message, Hashtable taskDetails);
    
    
    
}
