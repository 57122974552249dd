/*
 * Records an entity's write-ahead log on local disk, on a backup server, or both, and reads it
 * back from the last checkpoint. Append, checkpoint and delete each build a WALMsg and pass it to
 * sendWal, which applies it locally first and then dispatches it to the backup connection pool; a
 * failed local write throws before anything is sent to backup. Local records are a fixed-length
 * WalHeader followed by UTF-8 data, spread over part files that roll over past 10 MB. Per-path
 * meta (part list, last part, checkpoint part and offset) is stored through MetaWal and mirrored
 * in the shared walCache. When backup is enabled, each public operation first registers the backup
 * pool once for all instances, and every outcome is timed into FSStats.
 */
package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.pex.io.ProgressiveJSONInputStream;
import com.adventnet.wms.servercommon.FixedHashMap;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WALFile {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(WALFile.class.getName());
    /**
     * Resolved on first use by getBkpIP and then kept for every instance; it is not re-resolved
     * afterwards.
     */
    private static String bkpIP = null;
    /**
     * Static, so the first backup-enabled call on any instance creates the pool. It is set only
     * after register returns, so a failed registration is retried on the next call.
     */
    private static boolean isWALInitialized = false;
    /**
     * Shared meta cache keyed "servertype$remotepath", the same key appendWal and sendWal use; a
     * miss falls back to MetaWal.getMeta.
     */
    private static Map<String, FSWALObject> walCache = Collections.synchronizedMap(new FixedHashMap<>(5000, 1.1f, true));
    private String entityID;
    private String walFileName;
    private boolean isLocal;
    private boolean isBackupWAL;
    private String walFilePath;
    private String walHome;

    /**
     * The log lives under dataHome/servertype/WAL as fileName plus ".wal". A WALFile with neither
     * local nor backup storage enabled is rejected.
     */
    public WALFile(String entityID, String fileName, boolean isLocal, boolean isBackupWAL) throws Exception {
        walHome = Paths.get(com.adventnet.wms.servercommon.ServerUtil.dataHome, com.adventnet.wms.servercommon.dc.DC.getServertype(), "WAL").toString();
        if (!isLocal && !isBackupWAL) {
            throw new Exception("Both local and backup is disabled for walFile");
        }
        this.entityID = entityID;
        this.walFileName = fileName + ".wal";
        this.isLocal = isLocal;
        this.isBackupWAL = isBackupWAL;
        this.walFilePath = getWalFilePath(walFileName);
    }

    private String getWalFilePath(String walFileName) {
        return Paths.get(walHome, walFileName).toString();
    }

    /**
     * walFilePath is rebuilt here because it is the key for walCache, MetaWal and the backup
     * requests, so a WALFile should not be used before this call and moved afterwards.
     */
    public void setWalHome(String walHome) {
        this.walHome = walHome;
        this.walFilePath = getWalFilePath(walFileName);
    }

    /**
     * Uses the current time in milliseconds as the record's unique ID and appends it with WAL type
     * 1.
     */
    public WALFile append(String data) throws Exception {
        WALMsg msg = new WALMsg(Long.toString(System.currentTimeMillis()), 1,0 , data);
        return append(msg, 1);
    }

    /**
     * The third sendWal argument (1) selects the write path; sendWal treats 1 and 2 as local
     * writes and any other value as a delete.
     */
    public WALFile append(WALMsg walmsg, int walType) throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            sendWal(walmsg, walType, 1);
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "append", "Sucess", startTime);
            return this;
        } catch (Exception e) {
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "append", "Fail", startTime);
            throw e;
        }
    }

    public void checkPoint() throws Exception {
        checkPoint(1, System.currentTimeMillis());
    }

    public void checkPoint(long checkPointTime) throws Exception {
        checkPoint(1, checkPointTime);
    }

    /**
     * A checkpoint is logged as an empty record whose unique ID is checkPointTime. appendWal uses
     * that ID to move the restore start past older records, and restoreWAL skips such records when
     * reading back.
     */
    public void checkPoint(int walType, long checkPointTime) throws Exception{
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            WALMsg walmsg = new WALMsg(Long.toString(checkPointTime), 2,0, "");
            sendWal(walmsg, walType, 2);
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "checkpoint", "Sucess", startTime);
        } catch (Exception e) {
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "checkpoint", "Fail", startTime);
            throw e;
        }
    }

    public void delete() throws Exception {
        delete(1);
    }

    /**
     * Locally this drops the cached meta and deletes the part files and the .meta file. With
     * backup enabled, a delete message is also sent to the backup pool.
     */
    public void delete(int walType) throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            WALMsg walmsg = new WALMsg(Long.toString(System.currentTimeMillis()), 3, 0 ,"");
            sendWal(walmsg, walType,3);
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "delete", "Sucess", startTime);
        } catch (Exception e) {
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "delete", "Fail", startTime);
            throw e;
        }
    }

    /**
     * Prefers the local log when a .meta file exists beside walFilePath. Otherwise it asks the
     * backup server over HTTP on port 6060. The local branch returns directly, so only backup
     * restores record a success stat.
     */
    public List<Hashtable> iterate() throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        List<Hashtable> result = null;
        try {
            if (isLocal && (Files.exists(Paths.get(walFilePath + ".meta")))) {
                return restoreWAL();
            }
            if (isBackupWAL) {
                com.adventnet.wms.common.HttpConnection connection = new com.adventnet.wms.common.HttpConnection("http://" + getBkpIP() + ":6060/restorewal");
                connection.addParameter("servertype", com.adventnet.wms.servercommon.dc.DC.getServertype());
                connection.addParameter("entityid", this.entityID);
                if (walFilePath != null) {
                    connection.addParameter("remotefilepath", walFilePath);
                }
                Object data = connection.doGet();
                if (data != null) {
                    result = (List) data;
                }
            }
            // A missing result, from a null backup reply or from having no local meta and no
            // backup, is turned into an exception so that it is logged and counted as a failure
            // like any other error.
            if (result == null) {
                throw new NullPointerException();
            }
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "restore", "Sucess", startTime);
            return result;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in restoreWAL for entityID:" + this.entityID + "::FilePath:" + this.walFilePath, ex);
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "restore", "Fail", startTime);
            throw ex;
        }
    }

    /**
     * Replays records from the last checkpoint to the end of the log. Reading starts in the
     * checkpoint part at the checkpoint offset, and every later part is read from offset 0. An
     * error is logged and swallowed, so the caller gets the records read so far, or an empty list
     * when there is no meta.
     */
    private List<Hashtable> restoreWAL() {
        List<Hashtable> result = null;
        try {
            result = new ArrayList();
            FSWALObject oldWalObj = MetaWal.getMeta(com.adventnet.wms.servercommon.dc.DC.getServertype(), this.walFilePath);
            if (oldWalObj != null) {
                List<String> partNameList = oldWalObj.getWalPartList();
                int i = partNameList.indexOf(oldWalObj.getLastCheckPointPart());
                long pos = oldWalObj.getLastCheckPointPos();
                for (; i < partNameList.size(); i++) {
                    String filePath = oldWalObj.getWalFilePath() + partNameList.get(i);
                    java.io.File walFile = new java.io.File(filePath);
                    try (RandomAccessFile raf = new RandomAccessFile(walFile, "rw")) {
                        WalHeader walHeader = null;
                        while (pos < raf.length()) {
                            if (walHeader != null) {
                                walHeader.clear();
                            } else {
                                walHeader = new WalHeader();
                            }
                            // The header is read at pos, the payload of getLength bytes directly
                            // after it, and pos then moves to the next record. Example: a 20-byte
                            // payload at pos 0 moves pos to WalHeader.length + 20.
                            raf.getChannel().read(walHeader.getRawBuffer(), pos);
                            walHeader.setSeekPosition(pos);
                            ByteBuffer buff = ByteBuffer.allocate(walHeader.getLength());
                            raf.getChannel().read(buff, pos + WalHeader.length);
                            buff.flip();
                            String data = StandardCharsets.UTF_8.decode(buff).toString();
                            pos = pos + WalHeader.length + walHeader.getLength();
                            // Checkpoint records carry no data, so they are skipped rather than
                            // returned to the caller.
                            if(walHeader.getOpr() == 2)
                                continue;
                            // Each result entry is the header's fields as a Hashtable, with the
                            // decoded payload added under "data".
                            Hashtable ht = walHeader.getWalMsg();
                            ht.put("data", data);
                            result.add(ht);
                        }
                        // Only the first part visited starts at the checkpoint offset; every
                        // following part is read from its beginning.
                        pos = 0;
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + this.walFilePath + "::filePath:" + filePath, ex);
                        throw ex;
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + this.walFilePath, ex);

        }
        return result;
    }

    /**
     * Streams the restore from the backup server instead of loading a list. Without backup it
     * returns null, and no stat is recorded.
     */
    public ProgressiveJSONInputStream restoreProgressive() throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            if (!isBackupWAL) {
                return null;
            }
            HttpConnection connection = new HttpConnection("http://" + getBkpIP() + ":6060/restorewal");
            connection.addParameter("servertype", com.adventnet.wms.servercommon.dc.DC.getServertype());
            connection.addParameter("entityid", entityID);
            connection.addParameter("isprogressive", true);
            if (walFilePath != null) {
                connection.addParameter("remotefilepath", walFilePath);
            }
            ProgressiveJSONInputStream prog = null;
            prog = new ProgressiveJSONInputStream(connection.getStream());
            if (prog == null) {
                throw new NullPointerException();
            }
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "restore_prog", "Sucess", startTime);
            return prog;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in restoreProgressive for entityID:" + this.entityID + "::FilePath:" + this.walFilePath, ex);
            com.adventnet.wms.servercommon.components.fs.FSStats.addStats("WAL", "restore_prog", "Fail", startTime);
            throw ex;
        }
    }

    /**
     * Creates the "walconnpool" pool towards the bkpserver and bkpserver-main clusters with
     * context "wal". sendWal dispatches by that same name, so the name must stay in step with it.
     */
    private static boolean register() throws Exception {
        try {
            com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig walConnPool = new  com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig("walconnpool", com.adventnet.wms.servercommon.dc.DC.getServertype(), "bkpserver", "bkpserver-main");
            walConnPool.setContext("wal");
            walConnPool.enableAR(true);
            walConnPool.create();
            LOGGER.log(Level.INFO, "SM-->[FS] WAL initialized succesfully");
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in WAL initialization", ex);
            throw ex;
        }
    }

    /**
     * The local step runs before the backup send, so the backup only receives messages that were
     * applied locally. The backup payload carries entity, server type, path, WAL type and the
     * serialised message.
     */
    private void sendWal(WALMsg msg, int walType, int opr) throws Exception {
        if (isLocal) {
            switch (opr) {
                case 1:
                case 2:
                    if (!updateLocal(msg, walType)) {
                        throw new Exception("Local WAL write failed for walFilePath:" + this.walFilePath);
                    }
                    break;
                default:
                    // The cache entry is removed first so that a later append reloads meta through
                    // MetaWal instead of reusing the deleted part list.
                    walCache.remove(com.adventnet.wms.servercommon.dc.DC.getServertype() + "$" + this.walFilePath);
                    FSWALObject walObj = MetaWal.getMeta(com.adventnet.wms.servercommon.dc.DC.getServertype(), this.walFilePath);
                    if (walObj != null) {
                        for (String walPart : walObj.getWalPartList()) {
                            Files.deleteIfExists(Paths.get(this.walFilePath + walPart));
                        }
                        Files.deleteIfExists(Paths.get(this.walFilePath + ".meta"));
                    }
                    break;
            }
        }
        if (isBackupWAL) {
            Hashtable<String, String> walData = new Hashtable<>();
            walData.put("entityid", this.entityID);
            walData.put("servertype", com.adventnet.wms.servercommon.dc.DC.getServertype());
            walData.put("remotefilepath", this.walFilePath);
            walData.put("type", Integer.toString(walType));
            walData.put("walmsg", msg.toString());
            com.adventnet.wms.servercommon.components.net.WCPDispatcher.sendData("walconnpool", 1, com.adventnet.wms.common.HttpDataWraper.getString(walData));
        }
    }

    /**
     * Each call builds a fresh FSWALObject for this path at version 1; appendWal then copies the
     * part list and checkpoint state from any existing meta. The header's length field is the data
     * string's length().
     */
    private boolean updateLocal(WALMsg msg, int walType) {
        try {
            FSWALObject walObj = new FSWALObject(com.adventnet.wms.servercommon.dc.DC.getServertype(), this.entityID, this.walFilePath, walType);
            walObj.setVersion(1);
            WalHeader header = new WalHeader(msg.getVersion(), Long.parseLong(msg.getUniqueID()), msg.getCtime(), msg.getFlag(), msg.getOpr(), msg.getData().length(),0);
            return appendWal(walObj, header, msg.getData());
        } catch (Exception e) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at updateLocal for walFilePath:" + this.walFilePath + " .Ex:" + e);
            throw e;
        }
    }

    /**
     * Takes the first IP listed under "ips" for the bkpserver-main cluster. It stays null while
     * that cluster is unknown or lists no IPs.
     */
    private static String getBkpIP() {
        if (bkpIP == null && com.adventnet.wms.servercommon.dc.DC.getIpsOfACluster("bkpserver-main") != null) {
            List<String> ips = (List) com.adventnet.wms.servercommon.dc.DC.getIpsOfACluster("bkpserver-main").get("ips");
            if (ips != null && ips.size() > 0) {
                setBkpIP(ips.get(0));
            }
        }
        return bkpIP;
    }

    private static void setBkpIP(String ip) {
        bkpIP = ip;
    }


    /**
     * Merges the new record into the existing meta, writes it, and then stores the updated meta in
     * both walCache and MetaWal. Returns false if the write fails or throws.
     */
    private synchronized boolean appendWal(FSWALObject walObj, WalHeader walHeader, String data) {
        String walFilePath = null;
        try {
            // roll over to a new part once the current one exceeds 10 MB
            long walFileSize = 10485760L;
            // Locking on the interned path string serialises appends from different WALFile
            // instances that share a path, which the method-level lock alone would not do.
            synchronized(walObj.getRemoteFilePath().intern()){
            String partName = null;
            FSWALObject oldWalObj = walCache.get(walObj.getServerType() + "$" + walObj.getRemoteFilePath());
            if (oldWalObj == null) {
                oldWalObj = MetaWal.getMeta(walObj.getServerType(), walObj.getRemoteFilePath());
            }
            // First record for this path: a new part is opened, and the checkpoint starts at its
            // offset 0 with the part name parsed as its time.
            if (oldWalObj == null) {
                partName = walObj.addPart();
                walObj.setLastCheckPointPart(partName);
                walObj.setLastCheckPointPos(0);
                walObj.setLastCheckPointTime(Long.parseLong(partName));
            } else {
                partName = oldWalObj.getLastPart();
                walFilePath = oldWalObj.getWalFilePath() + partName;
                if (Files.exists(Paths.get(walFilePath))) {
                    // The size is checked before writing and only strictly above the limit.
                    // Example: a part of 10,485,700 bytes still takes the next record and grows
                    // past 10 MB; the append after that opens a new part.
                    if (Files.size(Paths.get(walFilePath)) > walFileSize) {
                        // addPart changes oldWalObj's part list, which is copied into walObj
                        // below, so the new part is included in the stored meta.
                        partName = oldWalObj.addPart();
                        walFilePath = oldWalObj.getWalFilePath() + partName;
                    }
                }
                // A checkpoint record moves the restore start. Any other record carries the
                // previous checkpoint forward unchanged.
                if(walHeader.getOpr() == 2){
                    String [] checkPointDetail = getCheckPointDetail(oldWalObj, walHeader.getUniqueID());
                    walObj.setLastCheckPointPart(checkPointDetail[1]);
                    walObj.setLastCheckPointPos(Long.parseLong(checkPointDetail[0]));
                    walObj.setLastCheckPointTime(walHeader.getUniqueID());
                }
                else{
                    walObj.setLastCheckPointPart(oldWalObj.getLastCheckPointPart());
                    walObj.setLastCheckPointPos(oldWalObj.getLastCheckPointPos());
                    walObj.setLastCheckPointTime(oldWalObj.getLastCheckPointTime());
                }
                walObj.setLastPartPos(oldWalObj.getLastPartPos());
                walObj.setVersion(oldWalObj.getVersion());
                walObj.setWalPartList(oldWalObj.getWalPartList());
                walObj.setLastPart(partName);
            }
            long pos = appendWALFile(walObj, walHeader, data);
            // appendWALFile returns the end offset of the new record, or -1 on failure. On failure
            // only the cached meta is dropped; the stored meta keeps the records already logged.
            if (pos > 0) {
                walObj.setLastPartPos(pos);
                walCache.put(walObj.getServerType() + "$" + walObj.getRemoteFilePath(), walObj);
                MetaWal.putMeta(walObj.getServerType(), walObj.getRemoteFilePath(), walObj);
            } else {
                walCache.remove(walObj.getServerType() + "$" + walObj.getRemoteFilePath());
                return false;
            }
            }
            return true;
        } catch (Exception ex) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at appendWal  for walFilePath:" + this.walFilePath + " .Ex:" + ex);
        }
        return false;
    }

    /**
     * Scans from the current checkpoint and returns {offset, part} just past the last record whose
     * ID is below uniqueID. Example: records with IDs 100, 200 and 300, each 50 bytes with its
     * header, from offset 0, and uniqueID 250: the scan stops at 300 and returns offset 100. A
     * uniqueID that is not newer than the stored checkpoint time keeps the old checkpoint.
     */
    private String [] getCheckPointDetail(FSWALObject oldWalObj, long uniqueID) throws Exception{
        String lastCheckPointPart = oldWalObj.getLastCheckPointPart();
        long lastCheckPointPos = oldWalObj.getLastCheckPointPos();
        long lastCheckPointTime = uniqueID;
        if(lastCheckPointTime > oldWalObj.getLastCheckPointTime()) {
            List<String> partNameList = oldWalObj.getWalPartList();
            int i = partNameList.indexOf(oldWalObj.getLastCheckPointPart());
            long pos = oldWalObj.getLastCheckPointPos();
            for (; i < partNameList.size(); i++) {
                String filePath = oldWalObj.getWalFilePath() + partNameList.get(i);
                java.io.File walFile = new java.io.File(filePath);
                try (RandomAccessFile raf = new RandomAccessFile(walFile, "rw")) {
                    WalHeader walHeader = null;
                    while (pos < raf.length()) {
                        if (walHeader != null) {
                            walHeader.clear();
                        } else {
                            walHeader = new WalHeader();
                        }
                        raf.getChannel().read(walHeader.getRawBuffer(), pos);
                        walHeader.setSeekPosition(pos);
                        pos = pos + WalHeader.length + walHeader.getLength();
                        // The scan of this part stops at the first record at or after the
                        // checkpoint time, and that record is where the next restore begins.
                        if(walHeader.getUniqueID() >= lastCheckPointTime) {
                            break;
                        }
                        lastCheckPointPart = partNameList.get(i);
                        lastCheckPointPos = pos;
                    }
                    // Later parts are scanned from offset 0. Their records below the checkpoint
                    // time still move the result forward.
                    pos = 0;
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + this.walFilePath + "::filePath:" + filePath, ex);
                    throw ex;
                }
            }
        }
        String [] result = new String[2];
        result[0] = lastCheckPointPos + "";
        result[1] = lastCheckPointPart;
        return result;
    }

    /**
     * Appends the header and then the UTF-8 data to the meta's last part, creating folders and the
     * file when needed. Returns the file offset just past the new record, or -1 if anything fails.
     */
    private long appendWALFile(FSWALObject walObj, WalHeader walHeader, String data) {
        long pos = -1;
        String walFilePath = walObj.getWalFilePath() + walObj.getLastPart();
        ByteBuffer walHeaderBuffer = walHeader.getWriteBuffer();
        ByteBuffer dataBuffer = ByteBuffer.allocate(1024);
        try {
            java.io.File directory = new java.io.File(Paths.get(walFilePath).getParent().toString());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (!Files.exists(Paths.get(walFilePath))) {
                Files.createFile(Paths.get(walFilePath));
            }
            byte[] dataByte = data.getBytes(StandardCharsets.UTF_8);
            // The 1024-byte buffer is replaced with an exact-size one for larger payloads.
            if (dataByte.length > dataBuffer.capacity()) {
                dataBuffer = ByteBuffer.allocate(dataByte.length);
            }
            dataBuffer.put(dataByte);
            long walChannelPosition = 0;
            try (SeekableByteChannel walChannel = Files.newByteChannel(Paths.get(walFilePath), StandardOpenOption.APPEND)) {
                walChannelPosition = walChannel.position();
                dataBuffer.flip();
                walChannel.write(walHeaderBuffer);
                walChannel.write(dataBuffer);
                // The end offset is worked out from the channel's position before the writes.
                // appendWal stores it as the last part position.
                pos = walChannelPosition + WalHeader.length + walHeader.getLength();
            } catch (Exception e) {
                LOGGER.info("Exception at walFile:" + walFilePath + " .Ex:" + e);
            }
        } catch (Exception ex) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at walhandlerFile." + walFilePath + " .Ex:" + ex);
        } finally {
            // The header buffer comes from the WalHeader, so it is cleared on every path,
            // including failures.
            walHeaderBuffer.clear();
            dataBuffer.clear();
        }
        return pos;
    }

}
