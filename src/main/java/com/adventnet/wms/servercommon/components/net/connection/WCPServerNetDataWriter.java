/*
 * Wraps the BufferedQueue that serves as the WCPNetDataWriter queue for one remote IP of a
 * connection pool. Every method delegates either to that queue or to BQInventory.
 */
package com.adventnet.wms.servercommon.components.net.connection;

import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.queue.BQInventory;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.zoho.wms.wcp.common.connection.listeners.WCPNetDataWriter;

import java.io.File;
import java.util.Hashtable;

public class WCPServerNetDataWriter implements WCPNetDataWriter{
    
    protected BufferedQueue bq = null;
    WCPServerConnPool connPool = null;

    /**
     * The directory joins the WCP home, the pool name and ipPosition with a separator only before
     * ipPosition, so home /w/, pool p and position 0 give /w/p/0 on Unix. The file is named after
     * ipPosition, so each position of a pool gets its own storage.
     */
    public WCPServerNetDataWriter(String poolName, String ipPosition, int ipQueueSize, String ip, WCPServerConnPool connPool) {
        bq = new BufferedQueue(WCPConfManager.getWCPHome() + poolName + File.separator + ipPosition, ipPosition, ipQueueSize, false, "WCP", poolName + "-" + ip);
        this.connPool = connPool;
    }

    /**
     * @precondition none
     * @param timeout
     * @return Object from the buffered queue
     * @postcondition Object is removed from the buffered queue
     */
    public Object poll(long timeout) {
        return bq.poll(timeout);
    }

    /** 
     * @precondition none
     * @param data
     * @postcondition added to buffered queue
     */
    public void add(Object data) {
        bq.add(data);
    }

    @Override
    public int size() {
        return bq.size();
    }

    public boolean isEmpty() {
        return bq.isEmpty();
    }

    public void interruptIfEmpty() {
        bq.interruptIfEmpty();
    }

    /**
     * @precondition none
     * @postcondition closes the buffered queue
     */
    public void close() {
        bq.close();
    }

    public void open() {
        bq.open();
    }

    public void unRegisterBQ() {
        BQInventory.unRegister(bq);
    }

    public Hashtable getStats() {
        return bq.getStats();
    }

    @Override
    public BufferedQueue getQueue() {
        return bq;
    }
           
}
