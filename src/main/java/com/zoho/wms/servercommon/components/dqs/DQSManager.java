/*
 * Boots the DQS stack in a fixed order: memory pool, configured paths, on-disk directories, the
 * shared store, then pages.
 */
package com.zoho.wms.servercommon.components.dqs;

import com.zoho.wms.servercommon.components.dqs.queue.PageManager;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;

import java.nio.file.Files;
import java.nio.file.Paths;

public class DQSManager {

    public static void initialise(String dataHome,String serverHome) throws Exception {
        MemPoolAllocator.initialize();
        DQSConfManager.setDataHomePath(dataHome);
        DQSConfManager.setServerHomePath(serverHome);
        // Paths must be set first, since the directory names are appended to the data home;
        // "/data" yields "/data/DQSpages" and "/data/DQSqid".
        Files.createDirectories(Paths.get(DQSConfManager.getDataHomePath() + "pages"));
        Files.createDirectories(Paths.get(DQSConfManager.getDataHomePath() + "qid"));
        DQSSharedDB.initialiseSharedDB();
        PageManager.initialisePages();
    }
}
