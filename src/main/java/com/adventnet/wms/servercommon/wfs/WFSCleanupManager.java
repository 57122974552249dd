/*
 * Runs one background thread per configured storage and folder to empty the attic. Each thread
 * repeatedly fetches records older than its interval through WFSAtticCF.getData, deletes each
 * usable record's file with DFS on a pool of workers, and removes the attic record once the file
 * delete succeeds. initialize stops the running threads by closing, reloads the cleanup
 * configuration, and creates a new instance whose constructor starts fresh threads. The static
 * isShutDown flag and the cleanupHandler map are the shared state each thread checks to decide
 * whether to keep running.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.dc.DC;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class WFSCleanupManager {

    private static Logger logger = Logger.getLogger(WFSCleanupManager.class.getName());
    private static WFSCleanupManager instance = null;
    private static volatile boolean isShutDown = false;
    /**
     * Maps storage_folderName to a cleanup interval in milliseconds; initialize replaces it with
     * the configured map only when one is set.
     */
    private static Hashtable<String, Long> atticCleanup = new Hashtable<>();
    /**
     * The thread now responsible for each key; a thread exits once this no longer maps its key to
     * itself.
     */
    private static Hashtable<String, WFSCleanup> cleanupHandler = new Hashtable<>();

    private WFSCleanupManager() {
        Enumeration enu = atticCleanup.keys();
        while (enu.hasMoreElements()) {
            String key = "" + enu.nextElement();
            // keys are of the form <storage>_<folderName>
            String data[] = key.split("_");
            // Keys that do not split into exactly two parts get no thread; for example,
            // "s_my_folder" splits into three.
            if (data.length == 2 && cleanupHandler.get(key) == null) {
                WFSCleanup cleanup = new WFSCleanup(data[0], data[1], atticCleanup.get(key));
                cleanupHandler.put(key, cleanup);
                cleanup.start();
            }
        }
    }

    /**
     * Threads are not interrupted. Each sees the flag or the cleared map at its next loop check,
     * which can come after a 60 second sleep or a batch wait of up to 10 minutes.
     */
    public static void close() {
        isShutDown = true;
        instance = null;
        cleanupHandler.clear();
    }

    /**
     * close runs first, so the existing threads lose their map entries. getInstance then clears
     * isShutDown, and the constructor puts new threads in the map, so an old thread that wakes
     * later finds its key mapped to another object and stops.
     */
    public static boolean initialize() {
        close();
        if (WFSConfManager.getAtticCleanupConf() != null) {
            atticCleanup = WFSConfManager.getAtticCleanupConf();
        }
        WFSCleanupManager cleanup = getInstance();
        if (cleanup != null) {
            logger.log(Level.INFO, "WFS--> WFSCleanup initialized");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing isShutDown here is what lets the threads started by the constructor run.
     */
    private static WFSCleanupManager getInstance() {
        isShutDown = false;
        if (instance == null) {
            instance = new WFSCleanupManager();
        }
        return instance;
    }

    private class WFSCleanup extends Thread {

        private String storage;
        private String folderName;
        private long cleanupInterval;

        WFSCleanup(String storage, String folderName, long cleanupInterval) {
            this.storage = storage;
            this.folderName = folderName;
            this.cleanupInterval = cleanupInterval;
        }

        @Override
        public void run() {
            UUID start = null;
            while (!isShutDown && cleanupHandler.get(storage + "_" + folderName) == this) {
                // Only records at least cleanupInterval old are fetched; for example, an interval
                // of 3600000 puts the end bound one hour before now.
                long dTime = System.currentTimeMillis() - cleanupInterval;
                UUID end = WFSUtil.getTimeUUID(dTime);
                int atticCassandraLimit = WFSConfManager.getAtticCassandraLimit();
                ArrayList<Hashtable> result;
                try {
                    result = WFSAtticCF.getData(storage, folderName, start, end, null, null, atticCassandraLimit);
                } catch (Exception e1) {
                    logger.log(Level.WARNING, "WFS-->[WFS][EXCEPTION] WFSCleanup attic fetch failed", e1);
                    result = null;
                }
                // A failed fetch is treated like an empty one: wait a minute, then try again from
                // the first record.
                if (result == null || result.size() == 0) {
                    start = null;
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }
                // A new pool is made for each batch and shut down after it, sized from the
                // configuration at that moment.
                ExecutorService worker_threadPool = Executors.newFixedThreadPool(WFSConfManager.getAtticThreadCount());
                for (int i = 0; i < result.size(); i++) {
                    Hashtable<String, String> value = result.get(i);
                    // The next fetch starts after the latest record of this one, so records left
                    // in the attic are not fetched again until a fetch comes back empty.
                    UUID dtime = UUID.fromString(value.get("dtime"));
                    if (start == null || dtime.timestamp() > start.timestamp()) {
                        start = dtime;
                    }
                    WFD wfd = new WFD(value.get("data"));
                    // Entries missing these fields are skipped and stay in the attic, so they
                    // return once the fetches start again from the first record.
                    if (wfd.getScopeID() == null || wfd.getEntityID() == null || value.get("date") == null || value.get("dtime") == null) {
                        continue;
                    }
                    Runnable worker = new AtticClean(wfd, value.get("date"), value.get("dtime"));
                    worker_threadPool.submit(worker);
                }
                try {
                    worker_threadPool.shutdown();
                    // The thread waits up to 10 minutes for the batch before fetching again, then
                    // interrupts any work still running.
                    if (!worker_threadPool.awaitTermination(10, TimeUnit.MINUTES)) {
                        worker_threadPool.shutdownNow();
                    }
                } catch (InterruptedException ex) {
                    worker_threadPool.shutdownNow();
                }
            }
        }
    }

    /**
     * Deletes one file through DFS. Only when that delete returns true is the attic record removed
     * by day, dtime, entity and source path; otherwise the record stays for a later pass.
     */
    class AtticClean extends Thread {

        WFD wfd = null;
        String date = null;
        String dtime = null;

        AtticClean(WFD wfd, String date, String dtime) {
            this.wfd = wfd;
            this.date = date;
            this.dtime = dtime;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            try {
                if (DFS.deleteFile(wfd)) {
                    WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "DFS", "DELETE", System.currentTimeMillis() - startTime);
                    WFSAtticCF.delete(wfd.getStorage(), wfd.getFolderName(), date, UUID.fromString(dtime), wfd.getEntityID(), wfd.getSourcePath());
                }
            } catch (Exception e) {
                // An exception ends only this record's work and is logged at info level.
                logger.info("WFS-->[WFS][EXCEPTION] WFSCleanup.. EX:: " + e);
            }
        }
    }
}
