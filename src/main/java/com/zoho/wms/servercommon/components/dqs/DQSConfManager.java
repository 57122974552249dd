/*
 * Holds the process-wide DQS settings as static fields: the chunk geometry, plus the data and
 * server home paths, which are set during initialisation.
 */
package com.zoho.wms.servercommon.components.dqs;

public class DQSConfManager {

    private static int chunksPerPage = 100;
    private static int chunkSize = 1024 * 1024 * 2;   // 2 MB
    /**
     * Computed once at class load from the default chunk size, 2097152 - 113 = 2097039; a later
     * setChunkSize does not change it.
     */
    private static final int MAX_DATA_Q_SIZE = chunkSize - 113 ;
    private static String dataHome = null;
    private static String serverHome = null;

    public static int getChunksPerPage() {
        return chunksPerPage;
    }

    public static void setChunksPerPage(int chunksPerPage) {
        DQSConfManager.chunksPerPage = chunksPerPage;
    }

    public static int getChunkSize() {
        return chunkSize;
    }

    public static void setChunkSize(int chunkSize) {
        DQSConfManager.chunkSize = chunkSize;
    }

    public static String getDataHomePath() {
        return dataHome;
    }

    public static void setDataHomePath(String filePath) {
        // The suffix is added without a trailing slash, so callers append names directly; for
        // example, "/data" becomes "/data/DQS".
        DQSConfManager.dataHome = filePath + "/DQS";
    }
    public static String getServerHomePath(){
        return serverHome;
    }

    public static int getMaxDataQSize() {
        return MAX_DATA_Q_SIZE;
    }

    public static void setServerHomePath(String serverHome){
        DQSConfManager.serverHome = serverHome;
    }
}
