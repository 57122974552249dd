/*
 * Builds a queue backup record from a queue id, operation code, timestamp and optional payload,
 * stamped with this server's IP and the default memory pool.
 */
package com.zoho.wms.servercommon.components.dqs.backup;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.wcp.common.WCPConfManager;

public class BackupManager {
        /**
         * Delegates with a null payload.
         */
        public static void backup(String qid, int opr, long timeStamp) {
                backup(qid, opr, timeStamp, null);
        }

        public static void backup(String qid, int opr, long timeStamp, BBDataStructure payload) {
                new QBackupOperation(qid, WCPConfManager.getServerIp(), opr, timeStamp, payload,
                                MemPoolAllocator.getDefaultPool());
        }
}
