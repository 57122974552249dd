/*
 * Names one persistent BufferedQueue and passes each operation on to it. One constructor keeps it
 * under dataHome/newbqueue/<queueName>_tmp, and the other puts it under a per-task-manager "tes"
 * folder.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;

public class TaskQueue {
    private Logger logger = Logger.getLogger(TaskQueue.class.getName());
    private BufferedQueue bq;
    private String queueName ;

    public TaskQueue(String queueName, int inMemBufSize) {
        this.queueName = queueName;
        bq = new BufferedQueue(ServerUtil.dataHome + "newbqueue" + File.separator + queueName + "_tmp", queueName, inMemBufSize);
    }

    /**
     * The queue of a task manager's engine, kept under dataHome/newbqueue/tes/<task manager>.
     */
    public TaskQueue(String dataHome, String tmName, String queueName, int inMemBufSize, boolean isAREnabled) {
        this.queueName = queueName;
        bq = new BufferedQueue(dataHome + "newbqueue" + File.separator + "tes" + File.separator + tmName + File.separator + queueName + "_tmp", queueName, inMemBufSize, isAREnabled, "TES", tmName);
    }

    public boolean drop(int count) {
        // A count of -1 drops every stored event; any other count goes to bq.drop as is.
        return count == -1 ? bq.dropAll() : bq.drop(count);
    }

    public void add(WmsEvent event) {
        bq.add(event);
    }

    public WmsEvent remove() {
        // The result of bq.get is cast to WmsEvent, so the queue must only hold events.
        return (WmsEvent) bq.get(5);
    }

    public int size() {
        return bq.size();
    }

    public boolean isEmpty() {
        return bq.isEmpty ();
    }

    public Hashtable<String,String> getStats() {
        return bq.getStats();
    }
    
    public Hashtable<String,String> getWmsQStats() {
        return bq.getWmsQStats();
    }
    
    
    public void clearStats() {
        bq.clearStats();
    }

    public void open() {
        bq.open();
    }
    
    public void close() {
        bq.close();
    }
     /**
      * This name is what TaskQueueGroup.drain matches a queue id against.
      */
     public String getname()
    {
    	return queueName;
    }
    
}
