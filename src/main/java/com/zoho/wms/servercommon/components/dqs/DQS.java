/*
 * Static entry point for the disk queue service: a service wrapper initialises the stack from the
 * server's data and server homes, and each queue operation delegates to QManager by queue id.
 * Single-item reads take a pooled byte buffer from QManager, decode it into a BBDataStructure with
 * the default memory pool, and then release the buffer.
 */
package com.zoho.wms.servercommon.components.dqs;

import com.adventnet.wms.servercommon.ServerUtil;
import com.zoho.wms.servercommon.components.dqs.queue.QManager;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WList;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DQS {
    private static final Logger LOGGER = Logger.getLogger(DQS.class.getName());
    /**
     * Failures are logged and reported as false rather than thrown, so the caller must check the
     * result.
     */
    public boolean initializeService(Map<String, String> startupProps) throws Exception {
        try {
            DQS.initialise(ServerUtil.dataHome, ServerUtil.serverHome);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SH DQS --> Error while initializing DQS.", e);
            return false;
        }
    }

    /**
     * Nothing is released here; it only reports success.
     */
    public boolean shutdownService() throws Exception {
        return true;
    }

    private static void initialise(String dataHome, String serverHome) throws Exception {
        DQSManager.initialise(dataHome,serverHome);
    }

    public static String createQ(String prd, QMetaConfig qMetaConfig) {
        return QManager.createQ(prd, qMetaConfig);
    }

    public static boolean put(String qid, BBDataStructure payload) {
        return QManager.put(qid, payload);
    }

    public static BBDataStructure poll(String qid) {
        WByteBuffer buff = QManager.poll(qid);
        // A null buffer means QManager had nothing to return, and null is passed straight through
        // to the caller.
        if (buff == null) {
            return null;
        }
        BBDataStructure wds = (BBDataStructure) WDSUtil.getObject(buff, MemPoolAllocator.getDefaultPool());
        // Released here because the caller receives only the decoded structure and never sees this
        // buffer.
        buff.release();
        return wds;
    }

    public static BBDataStructure sequentialPeek(String qid) {
        WByteBuffer buff = QManager.sequentialPeek(qid);
        if (buff == null) {
            return null;
        }
        BBDataStructure wds = (BBDataStructure) WDSUtil.getObject(buff, MemPoolAllocator.getDefaultPool());
        buff.release();
        return wds;
    }

    public static BBDataStructure peek(String qid) {
        WByteBuffer buff = QManager.peek(qid);
        if (buff == null) {
            return null;
        }
        BBDataStructure wds = (BBDataStructure) WDSUtil.getObject(buff, MemPoolAllocator.getDefaultPool());
        buff.release();
        return wds;
    }

    /**
     * Unlike the single-item reads, the list from QManager is returned as is, with no decoding or
     * release here.
     */
    public static WList peek(String qid, int count) {
        return QManager.peek(qid, count);
    }

    /**
     * Delete the queue with specified id
     * @param qid
     * @return whether the queue is successfully deleted or not
     */
    public static boolean deleteQ(String qid) {
         return QManager.deleteQ(qid);
    }

    /**
     * Remove the values of the queue up to the given time stamp
     * @param qid
     * @param timeStamp
     * @return the status code returned by the queue manager
     */
    public static int remove(String qid, long timeStamp) {
        return QManager.remove(qid, timeStamp);
    }

    public static int size(String qid) {
        return QManager.size(qid);
    }
}
