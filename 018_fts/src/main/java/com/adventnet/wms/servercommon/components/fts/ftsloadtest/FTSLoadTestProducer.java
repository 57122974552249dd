/*
 * Runs one load-test transfer on its own thread. It resolves the target cluster, DC and file size
 * from the request params with defaults, makes sure a test file of that size exists, and registers
 * a record under the request id in the FTSLoadTest table. It then passes the file to
 * FTS.transferFile for put or FTS.fetchFile for get, stores the returned FTStatus and marks the
 * record ended. Test files of the same size are reused across runs, and their creation is
 * serialized on the class.
 */
package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTSConstants;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.dc.DC;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/* Params:
 * dc_name = target DC (defaults to the DR DC)
 * cluster = target cluster (defaults to the current cluster)
 * operation = put/get
 * file_size = size in MB (defaults to 2)
 */
public class FTSLoadTestProducer extends Thread {

    private static final Logger LOGGER = java.util.logging.Logger.getLogger(FTSLoadTestProducer.class.getName());

    private String reqID;

    private Hashtable params = null;

    /**
     * Taken from FTSLoadTest when the producer is built, so FTSLoadTest must already be
     * initialized or the put in run fails and is only logged.
     */
    private Hashtable<String, FTSLoadTestStatus> loadTestStatus = FTSLoadTest.getMap();

    public FTSLoadTestProducer(Hashtable params, String reqID) {
        this.params = params;
        this.reqID = reqID;
    }

    @Override
    public void run() {

        try {

            String rkey = null;
            String cluster = ((params.get("cluster") == null) ? DC.getCluster() : (String) params.get("cluster"));
            String opr = (String) params.get("operation");
            String DCName = ((params.get("dc_name") == null) ? DC.getDrDCId() : (String) params.get("dc_name"));
            // A non-numeric file_size throws NumberFormatException, caught below before any record
            // is registered.
            int fSizeInMb = Integer.parseInt(((params.get("file_size") == null) ? "2" : (String) params.get("file_size")));

            createFileIfNotExists(fSizeInMb);

            FTSLoadTestStatus ltStats = new FTSLoadTestStatus(DCName, cluster);
            loadTestStatus.put(reqID, ltStats);

            // A target equal to the local DC id becomes null, so only a different DC gets an rkey
            // value.
            DCName = (DCName != null && DCName.equals(DC.getDCId())) ? null : DCName;

            if (DCName != null) {
                rkey = "12345";
            }

            RemoteFile remoteFile = new RemoteFile(DCName, cluster, null, null, rkey, true);

            if ("put".equalsIgnoreCase(opr)) {
                LOGGER.info("SH FTS --> PUT reqId=" + reqID);
                ltStats.setStatus(FTS.transferFile(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + fSizeInMb + "MB.txt", remoteFile, reqID));
            } else if ("get".equalsIgnoreCase(opr)) {
                LOGGER.info("SH FTS --> GET reqId=" + reqID);
                ltStats.setStatus(FTS.fetchFile(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + fSizeInMb + "MB.txt", remoteFile, reqID));
            } else {
                // Removes the record registered above so status listings do not keep showing it as
                // pending.
                loadTestStatus.remove(reqID);
                throw new Exception("Wrong opr. opr=" + opr);
            }

            // Runs only if the FTS call returned without throwing; afterwards the record reports
            // its total time.
            ltStats.requestEnded();
            LOGGER.info("SH FTS --> FTS status msg : " + ltStats.getStatusMsg());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SH FTS --> Exception in fts load test producer.", e);
        }
    }

    private void createFileIfNotExists(int sizeInMb) {
        File file = new File(FTSConstants.LOADTEST_FILE_PATH + "TestFile" + sizeInMb + "MB.txt");
        // Checking existence and writing inside one class lock stops two producers asking for the
        // same size from both seeing a missing file and writing it at once.
        synchronized (FTSLoadTestProducer.class) {
        if (!file.exists()) {
            // Counts lines, not bytes: each line is "Line:" plus its index, 1010 'a' characters
            // and a newline, about 1 KB, so 2 MB gives 2048 lines and a file slightly over 2 MB.
            int fileSize = sizeInMb * 1024;

            int lineLength = 1010;
            StringBuffer line = new StringBuffer();
            for(int i = 0; i < lineLength; i++) {
                line.append("a");
            }
            line.append("\n");
            try {
                try (FileWriter fw = new FileWriter(FTSConstants.LOADTEST_FILE_PATH  + "TestFile" + sizeInMb + "MB.txt")) {
                    for (int i = 0; i < fileSize; i++) {
                        fw.append("Line:" + i);
                        fw.append(line);
                    }
                }
            } catch (Exception e) {
                // A partial file is deleted, so a later run writes it again.
                LOGGER.log(Level.SEVERE, "SH FTS --> Exception While creating file", e);
                file.delete();
                return;
            }

            LOGGER.log(Level.INFO, "SH --> file creation for ftsloadtest. file={0}", file);
        } else {
            LOGGER.log(Level.INFO, "SH --> file already created for ftsloadtest. file={0}", file);
        }
        }
    }
}
