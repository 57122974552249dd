/*
 * Wraps DFS client calls to write, read, check and delete a file described by a WFD. Each
 * operation first rejects a WFD that lacks required fields, using predicateWRITE or predicateDFS.
 * It then counts itself in RateLimiterPerMinute, borrows a client from DFSClientPool, returns that
 * client in a finally block and records timing stats under the DFS storage type. write stores the
 * block ID and resource ID it gets back into the WFD, and read and deleteFile need that block ID
 * to find the file. Failures are logged, counted in StatsDB and WFSStats, then rethrown.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.adventnet.dfs.FileResourceInfo;
import com.adventnet.dfs.WriteResponse;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

class DFS {

    private static Logger logger = Logger.getLogger(DFS.class.getName());

    /**
     * Returns true when the WFD cannot be written: it is null, or it lacks a scope ID, entity ID,
     * DFS file path or the serviceName property. A block ID is not required because write obtains
     * one.
     */
    static Predicate<WFD> predicateWRITE = (wfd) -> {
        return wfd == null
                || wfd.getScopeID() == null
                || wfd.getEntityID() == null
                || wfd.getDfsFilePath() == null
                || wfd.getAddlProp("serviceName") == null;
    };
    /**
     * Adds the block ID to the write checks, since read, delete and existence checks find the file
     * by path plus block.
     */
    static Predicate<WFD> predicateDFS = (wfd) -> {
        return predicateWRITE.test(wfd) || wfd.getBlockID() == null;
    };

    /**
     * Subscribes the DFS inventory to "wms" and then saves it to file; synchronized so concurrent
     * callers run this pair one at a time. On failure it returns false instead of throwing, after
     * logging and recording an initialization error.
     */
    public synchronized static boolean initialize() {
        try {
            TPInventoryManager.DFS.subscribeTo("wms");
            TPInventoryManager.DFS.saveToFile();
            logger.log(Level.INFO, "WFS--> DFS initialized");
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Exception during initialization of DFS", ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),
                    ComponentConstants.WFS_ENUM.WFS_DFS_NOTINITIALIZE.getErrorCode(), 1L);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_NOT_INITIALIZE);
            return false;
        }
    }

    /**
     * Streams fis into DFS at the WFD's path, with overwrite and DR write always on. Returns the
     * same WFD updated with the block ID, the resource ID from the write response and, when
     * different, the actual byte count. try-with-resources closes fis on every path. A non-null
     * encrptionToken sends the bytes through an encrypting stream and marks the WFD as encrypted.
     */
    public static WFD write(WFD wfd, InputStream fis, String encrptionToken) throws Exception {
        long size = 0L;
        if (predicateWRITE.test(wfd)) {
            throw new Exception("Insufficent data, unable to write to DFS, wfd= " + wfd);
        }

        RateLimiterPerMinute.incrementCounter();
        long startTime = System.currentTimeMillis();
        String serviceName = wfd.getAddlProp("serviceName");
        String blockID = null;
        // The buffer size comes from configuration, and one buffer is reused for the whole copy.
        byte buffer[] = new byte[WFSConfManager.getWriteBufferSize()];
        int bytesRead = -1;
        DFSClient dfsClient = null;
        try {
            // With an existing block ID the client is tied to that block's grid, taken as the text
            // before the first colon, so "g1:b7" selects grid "g1"; otherwise the pool picks a
            // writable client.
            if (wfd.getBlockID() != null) {
                dfsClient = DFSClientPool.getWriteDFSClientForGrid(wfd.getScopeID(), serviceName, wfd.getBlockID().split(":")[0]);
            } else {
                dfsClient = DFSClientPool.getDFSClientForWrite(wfd.getScopeID(), serviceName, null);
            }
            JSONObject inputJson = new JSONObject();
            inputJson.put("filePath", wfd.getDfsFilePath());
            inputJson.put("overwrite", true);
            inputJson.put("gzipWrite", wfd.isCompress());
            inputJson.put("drWrite", true);
            // When the WFD has both a resource ID and a block ID, the request carries both and
            // sets updateResource, so DFS writes to that existing resource.
            if (wfd.getAddlProp("resourceID") != null && wfd.getBlockID() != null) {
                inputJson.put("resourceId", wfd.getAddlProp("resourceID"));
                inputJson.put("blockId", wfd.getBlockID());
                inputJson.put("updateResource", true);
            }

            if (encrptionToken != null) {
                wfd.setEncrypt(true);
                try (InputStream is = fis) {
                    // The encrypting stream wraps the DFS output stream, so size counts plaintext
                    // bytes, not the encrypted bytes that are stored.
                    try (OutputStream dfsout1 = FileEncryptAgent.getInstance().getEncryptOutputStream(wfd.getScopeID(), dfsClient.writeAsResource(inputJson), false, encrptionToken);) {
                        while ((bytesRead = is.read(buffer)) != -1) {
                            dfsout1.write(buffer, 0, bytesRead);
                            size += bytesRead;
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at write Encrypted DFS :: keyFilePath:" + wfd.getDfsFilePath() + "::scopeID:" + wfd.getScopeID(), ex);
                    throw ex;
                }
            } else {
                try (InputStream is = fis) {
                    try (OutputStream dfsout1 = dfsClient.writeAsResource(inputJson)) {
                        while ((bytesRead = is.read(buffer)) != -1) {
                            dfsout1.write(buffer, 0, bytesRead);
                            size += bytesRead;
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at write DFS :: keyFilePath:" + wfd.getDfsFilePath() + "::scopeID:" + wfd.getScopeID(), ex);
                    throw ex;
                }
            }
            // A nonzero streamed count that differs from the recorded size replaces it: recorded
            // 100 and streamed 120 logs a diff of 20 and sets the size to 120. A count of zero
            // leaves the recorded size as it was.
            if ((size != wfd.getSize() && size != 0)) {
                logger.info("WFS-->[ALERT][DFS][WRITE] mismatch in size,"
                        + "storage " + wfd.getStorage() + " entityid " + wfd.getEntityID()
                        + " fileID " + wfd.getSourcePath() + " size diff " + Math.abs(size - wfd.getSize()));
                wfd.setSize(size);
            }
            // Read only after the try-with-resources blocks have closed both streams. With no
            // write response the block ID comes from the client itself and the resourceID property
            // stays unchanged.
            WriteResponse writeResponse = dfsClient.getWriteResponse();
            if (writeResponse != null) {
                blockID = writeResponse.getBlockId();
                wfd.putAddlProp("resourceID", writeResponse.getResourceId());
            } else {
                blockID = dfsClient.getBlockId();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at write DFS :: wfd:" + wfd, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),
                    ComponentConstants.WFS_ENUM.DFS_WRITE_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_WRITE_FAILED);
            throw e;
        } finally {
            // Runs on success and on failure. The block ID is copied to the WFD only when one was
            // obtained, the client goes back to the pool, and the write timing stat is recorded
            // even when no client was acquired.
            if (dfsClient != null) {
                if (blockID != null) {
                    wfd.setBlockID(blockID);
                } else {
                    logger.log(Level.INFO, "WFS-->[WFS][DFS] Failed to write DFS :: wfd:{0}", new Object[]{wfd});
                }
                DFSClientPool.returnDFSClient(dfsClient);
                dfsClient = null;
            }
            WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), WFSConstants.StorageType.DFS.name(), WFSConstants.Opr.WRITE.name(), System.currentTimeMillis() - startTime);
        }
        return wfd;
    }

    /**
     * Confirms the file exists, then opens a stream over it: a resource-based request when the WFD
     * has a resourceID, the path-and-block form otherwise. With an encryptionToken the returned
     * stream decrypts. The caller owns the returned stream.
     */
    public static InputStream read(WFD wfd, String encryptionToken) throws Exception {
        long startTime = System.currentTimeMillis();
        if (predicateDFS.test(wfd)) {
            throw new Exception("Insufficent data, unable to read from DFS, wfd= " + wfd);
        }

        RateLimiterPerMinute.incrementCounter();
        String serviceName = wfd.getAddlProp("serviceName");
        try {
            DFSClient dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);
            try {
                // Passes the borrowed client so isFileExists does not borrow a second one; that
                // check also increments the rate limiter, so each read counts twice.
                if (!isFileExists(wfd, dfsClient)) {
                    throw new Exception("FileNotExist, unable to read from DFS, wfd= " + wfd);
                }

                InputStream in;
                if (wfd.getAddlProp("resourceID") != null) {
                    JSONObject inputJson = new JSONObject().put("filePath", wfd.getDfsFilePath()).put("blockId", wfd.getBlockID()).put("resourceId", wfd.getAddlProp("resourceID")).put("gzipWrite", wfd.isCompress());
                    in = dfsClient.read(inputJson);
                } else {
                    in = dfsClient.read(wfd.getDfsFilePath(), wfd.getBlockID(), true, wfd.isCompress());
                }

                if (encryptionToken != null) {
                    InputStream earInStream = FileEncryptAgent.getInstance().getDecryptInputStream(wfd.getScopeID(), in, false, encryptionToken);
                    return earInStream;
                }

                return in;
            } catch (Exception ex) {
                throw ex;
            } finally {
                if (dfsClient != null) {
                    DFSClientPool.returnDFSClient(dfsClient);
                    dfsClient = null;
                }
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), WFSConstants.StorageType.DFS.name(), WFSConstants.Opr.READ.name(), System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            // Also reached from the inner try, including the FileNotExist case, so a missing file
            // is recorded as a read failure.
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at read DFS :: wfd:" + wfd, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),
                    ComponentConstants.WFS_ENUM.DFS_READ_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_READ_FAILED);
            throw e;
        }
    }

    /**
     * Deletes by resource when a resourceID is present and by path otherwise, both scoped to the
     * WFD's block. Returns true whenever no exception occurs, including when the file was already
     * absent. A partial failure reported by DFS is only logged.
     */
    public static boolean deleteFile(WFD wfd) throws Exception {
        DFSClient dfsClient = null;
        if (predicateDFS.test(wfd)) {
            throw new Exception("Insufficent data, unable to delete from DFS, wfd= " + wfd);
        }
        RateLimiterPerMinute.incrementCounter();
        String serviceName = wfd.getAddlProp("serviceName");
        try {
            long startTime = System.currentTimeMillis();
            dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);
            // The existence check reuses this client; a missing file skips the delete and is
            // logged at INFO, not treated as an error.
            if (isFileExists(wfd, dfsClient)) {
                FailedDeletionInfo failedInfo = null;
                String resourceID = wfd.getAddlProp("resourceID");
                if (resourceID != null) {
                    List<FileResourceInfo> al = new ArrayList<FileResourceInfo>();
                    al.add(new FileResourceInfo(wfd.getDfsFilePath(), resourceID));
                    failedInfo = dfsClient.deleteFileResources(al, wfd.getBlockID(), true);
                } else {
                    List<String> al = Arrays.asList(new String[]{wfd.getDfsFilePath()});
                    failedInfo = dfsClient.deleteFiles(al, wfd.getBlockID(), true);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("storage:").append(wfd.getStorage()).append(":: entityID:").append(wfd.getEntityID())
                        .append(":: folderName:").append(wfd.getFolderName()).append(":: filePath:").append(wfd.getSourcePath()).append(":: dfsfilepath:").append(wfd.getDfsFilePath())
                        .append(":: tuuid:").append(wfd.getTuuid());
                // failedInfo is null when the client reports nothing; the second branch logs that
                // without dereferencing it.
                if (failedInfo != null) {
                    logger.log(Level.INFO, "WFS->[DFS][DELETE] Delete files, {0}, result:{1},failedfileNames:{2} ", new Object[]{sb.toString(), failedInfo.getResult(), failedInfo.getFilenames()});
                } else {
                    logger.log(Level.INFO, "WFS->[DFS][DELETE] Delete files, {0}, failedInfo:{1} ", new Object[]{sb.toString(), failedInfo});
                }
            } else {
                logger.log(Level.INFO, "WFS-->[DFS][FILE_NOT_EXIST] Error at delete DFS, File not exist in DFS :: dfsFilePath:{0}::scopeID:{1}::blockID:{2}::serviceName:{3}", new Object[]{wfd.getDfsFilePath(), wfd.getScopeID(), wfd.getBlockID(), serviceName});
            }
            // Timing is recorded only on the path with no exception; failures are counted in the
            // catch instead.
            WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), WFSConstants.StorageType.DFS.name(), WFSConstants.Opr.DELETE.name(), System.currentTimeMillis() - startTime);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at delete DFS :: wfd:" + wfd, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),
                    ComponentConstants.WFS_ENUM.DFS_DELETE_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_DELETE_FAILED);
            throw e;
        } finally {
            if (dfsClient != null) {
                DFSClientPool.returnDFSClient(dfsClient);
                dfsClient = null;
            }
        }
    }

    /**
     * Checks existence by resource when the WFD has a resourceID, else by path and block. A null
     * dfsClient makes the method borrow its own client and return it at the end; a client passed
     * in is left for the caller to return. A client error is logged, counted and rethrown, not
     * reported as false.
     */
    public static boolean isFileExists(WFD wfd, DFSClient dfsClient) throws Exception {
        boolean isReturnDFSClient = false;
        if (predicateDFS.test(wfd)) {
            throw new Exception("Insufficent data, unable to check exist from DFS, wfd= " + wfd);
        }
        RateLimiterPerMinute.incrementCounter();
        String serviceName = wfd.getAddlProp("serviceName");
        try {
            long startTime = System.currentTimeMillis();
            if (dfsClient == null) {
                dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);
                isReturnDFSClient = true;
            }

            boolean isExist = false;
            try {
                if (wfd.getAddlProp("resourceID") != null) {
                    String resourceID = wfd.getAddlProp("resourceID");
                    isExist = dfsClient.exists(new FileResourceInfo(wfd.getDfsFilePath(), resourceID), wfd.getBlockID());
                } else {
                    isExist = dfsClient.exists(wfd.getDfsFilePath(), wfd.getBlockID());
                }
            } catch (Exception ex) {
                isExist = false;
                throw ex;
            }

            if (!isExist) {
                logger.log(Level.INFO, "WFS->[DFS][FILE NOT EXIST] DFSFilePath, {0}, blockID:{1},entityID:{2}, soucePath:{3} ", new Object[]{wfd.getDfsFilePath(), wfd.getBlockID(), wfd.getEntityID(), wfd.getSourcePath()});
            }
            WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), WFSConstants.StorageType.DFS.name(), WFSConstants.Opr.ISFILEEXIST.name(), System.currentTimeMillis() - startTime);
            return isExist;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][DFS] Error at isFileExist DFS :: wfd:" + wfd, e);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_FILE_EXIST_FAILED);
            throw e;
        } finally {
            if (dfsClient != null && isReturnDFSClient) {
                DFSClientPool.returnDFSClient(dfsClient);
                dfsClient = null;
            }
        }
    }
}
