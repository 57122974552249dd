/*
 * Keeps serialized records in a static concurrent map keyed by the key followed by the
 * column-family name, so "q1" in "qmeta" is stored under "q1qmeta". Replacement and deletion
 * release the old buffer, and reads decode a clone. The map exists only after initialiseSharedDB
 * has run.
 */
package com.zoho.wms.servercommon.components.dqs;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zohocorp.zoho.shareddb.bundle.api.SharedDB;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class DQSSharedDB {

    private static Logger logger = Logger.getLogger(DQSSharedDB.class.getName());
    private static int version = 1;
    private static SharedDB sharedDB;
    private static String owner = "dqs";
    private static String dbName = "dqs_db";
    private static ConcurrentHashMap<String, BBDataStructure> concMap = null;

    public static void initialiseSharedDB() throws Exception {
        concMap = new ConcurrentHashMap<String, BBDataStructure>();
        logger.info("SH --> DQSSharedDB initialised");
    }

    public static void put(String cfName, String key, BBDataStructure value) throws Exception {
        // Stores the value's byte buffer rather than the structure itself.
        concMap.put(key+cfName, value.getByteBuff());
    }

    public static void update(String cfName, String key, BBDataStructure value) throws Exception {
        // Requires an existing entry; its buffer is released before the new one replaces it.
        concMap.get(key+cfName).release();
        concMap.put(key+cfName, value.getByteBuff());
    }

    public static BBDataStructure get(String cfName, String key) throws Exception {
        // Decoding works on a clone, so the stored buffer is neither consumed nor released; the
        // clone is released once it has been decoded.
        WByteBuffer clonedBuffer = WDSUtil.clone((WByteBuffer) concMap.get(key+cfName));
        BBDataStructure value = (BBDataStructure) WDSUtil.getObject(clonedBuffer, MemPoolAllocator.getDefaultPool());
        clonedBuffer.release();
        return value;
    }

    public static boolean isAvailable(String cfName, String key) throws Exception {
        // Returns true only when the store is initialised and an entry exists for the key.
        if (concMap != null) {
            BBDataStructure value = concMap.get(key+cfName);
            if (value != null) {
                return true;
            }
        }
        return false;
    }

    public static void delete(String cfName, String key) throws Exception {
        // Requires an existing entry; the buffer is released before the mapping is dropped.
        concMap.get(key+cfName).release();
        concMap.remove(key+cfName);
    }

}
