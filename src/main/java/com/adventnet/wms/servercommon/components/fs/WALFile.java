/*
 * Keeps a write-ahead log for one entity's file, either locally as size-limited part files indexed
 * by a meta record, on a backup server, or both. append, checkPoint and delete each end in
 * sendWal, which first applies the message locally (appendWal for records and checkpoints, file
 * removal for delete) and then, if backup is on, dispatches it over the shared walconnpool
 * connection pool. iterate replays the local parts from the last checkpoint when a meta file
 * exists and otherwise asks the backup server over HTTP, while restoreProgressive always uses the
 * backup server. The pool-registration flag, the cached backup address and the walCache of meta
 * objects are static, so all instances share them. setWalHome has to come before any operation,
 * because the local path is derived from the home.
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

import java.io.File;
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

    private static final Logger LOGGER = Logger.getLogger(WALFile.class.getName());
    /**
     * Filled lazily by getBkpIP from the first address of the bkpserver-main cluster and then
     * reused by every instance.
     */
    private static String bkpIP = null;
    /**
     * Shared by all instances, so the pool is created at most once per class unless register
     * throws, in which case the flag stays false and the next call tries again.
     */
    private static boolean isWALInitialized = false;
    /**
     * Meta objects of local logs, keyed as server type + "$" + log path; appendWal reads it before
     * falling back to MetaWal, and a delete or failed write removes the entry.
     */
    private static Map<String, FSWALObject> walCache = Collections.synchronizedMap(new FixedHashMap<String, FSWALObject>(5000, 1.1f, true));
    private String entityID;
    private String walFileName;
    private boolean isLocal;
    private boolean isBackupWAL;
    private String walFilePath;
    /**
     * The caller's file name without the ".wal" suffix; this is the name the backup server files
     * the log under.
     */
    private String fsRemoteFilePath;
    /**
     * Defaults to dataHome/<server type>/WAL; walFilePath is built from it, so changing it later
     * moves where local parts and meta are looked for.
     */
    private String walHome = Paths.get(ServerUtil.dataHome, DC.getServertype(), "WAL").toString();

    /**
     * At least one of local or backup must be on. For example, fileName "a/b" gives walFileName
     * "a/b.wal" and a local path of <walHome>/a/b.wal, to which part names are appended.
     */
    public WALFile(String entityID, String fileName, boolean isLocal, boolean isBackupWAL) throws Exception {
        if(!isLocal && !isBackupWAL) {
            throw new Exception("Both local and backup is disabled for walFile");
        }
        this.entityID = entityID;
        this.fsRemoteFilePath = fileName;
        this.walFileName = fileName + ".wal";
        this.isLocal = isLocal;
        this.isBackupWAL = isBackupWAL; 
        this.walFilePath = getWalFilePath(walFileName);
    }
    
    private String getWalFilePath(String walFileName) {    
        return Paths.get(walHome, walFileName).toString();
    }
    
    /**
     * Recomputes walFilePath too, so later reads and writes use the new home; logs already written
     * under the old home are not moved.
     */
    public void setWalHome(String walHome) {
        this.walHome = walHome;
        this.walFilePath = getWalFilePath(walFileName);
    }

    public WALFile append(String data) throws Exception {
        // The current time in milliseconds becomes the unique ID, which checkpoints later compare
        // against; the second argument matches the operation code 1 that sendWal receives.
        WALMsg msg = new WALMsg(Long.toString(System.currentTimeMillis()), 1, 0, data);
        return append(msg, 1);
    }

    /**
     * Registers the backup pool on the first call that needs it, then records success or failure
     * stats around sendWal and rethrows any failure.
     */
    public WALFile append(WALMsg walmsg, int walType) throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            sendWal(walmsg, walType, 1);
            FSStats.addStats("WAL", "append", "Sucess", startTime);
            return this;
        } catch (Exception e) {
            FSStats.addStats("WAL", "append", "Fail", startTime);
            throw e;
        }

    }

    /**
     * Checkpoints at the current time, so every record with an earlier unique ID is skipped on the
     * next local replay.
     */
    public void checkPoint() throws Exception {
        checkPoint(1, System.currentTimeMillis());
    }

    public void checkPoint(long checkPointTime) throws Exception {
        checkPoint(1, checkPointTime);
    }

    /**
     * Writes a checkpoint record with empty data whose unique ID is checkPointTime; appendWal
     * moves the stored checkpoint only when this time is later than the previous one.
     */
    public void checkPoint(int walType, long checkPointTime) throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            WALMsg walmsg = new WALMsg(Long.toString(checkPointTime), 2, 0, "");
            sendWal(walmsg, walType, 2);
            FSStats.addStats("WAL", "checkpoint", "Sucess", startTime);

        } catch (Exception e) {
            FSStats.addStats("WAL", "checkpoint", "Fail", startTime);
            throw e;
        }
    }

    public void delete() throws Exception {
        delete(1);
    }

    /**
     * Operation code 3 makes sendWal remove the local part files and meta and, if backup is on,
     * forward the delete.
     */
    public void delete(int walType) throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            WALMsg walmsg = new WALMsg(Long.toString(System.currentTimeMillis()), 3, 0, "");
            sendWal(walmsg, walType, 3);
            FSStats.addStats("WAL", "delete", "Sucess", startTime);
        } catch (Exception e) {
            FSStats.addStats("WAL", "delete", "Fail", startTime);
            throw e;
        }
    }

    /**
     * Prefers the local log whenever its meta file exists, otherwise asks the backup server; a
     * null or missing answer becomes a NullPointerException that is logged, counted as failed and
     * rethrown.
     */
    public List<Hashtable> iterate() throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        List<Hashtable> result = null;
        try {
            // The local branch returns before the success stat is recorded, so the restore stats
            // count only backup restores.
            if (isLocal && Files.exists(Paths.get(walFilePath + ".meta"))) {
                return restoreWAL();
            }
            if (isBackupWAL) {
                // The backup server is reached at its first cluster address on port 6060, and its
                // reply is cast to a list of record tables.
                HttpConnection connection = new HttpConnection("http://" + getBkpIP() + ":6060/restorewal");
                connection.addParameter("servertype", DC.getServertype());
                connection.addParameter("entityid", entityID);
                if (walFilePath != null) {
                    connection.addParameter("remotefilepath", fsRemoteFilePath);
                }
                Object data = connection.doGet();
                if (data != null) {
                    result = (List) data;
                }
            }
            if (result == null) {
                throw new NullPointerException();
            }
            FSStats.addStats("WAL", "restore", "Sucess", startTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in restoreWAL for entityID:" + entityID + "::FilePath:" + walFilePath, ex);
            FSStats.addStats("WAL", "restore", "Fail", startTime);
            throw ex;
        }
        return result;
    }

    /**
     * Reads every record from the last checkpoint part and position to the end of the last part,
     * skipping checkpoint records, and returns each header's table with its text under "data". Any
     * failure is logged and the records gathered so far are returned; with no meta the list is
     * empty.
     */
    private List<Hashtable> restoreWAL() {
        List<Hashtable> result = null;
        try {
            result = new ArrayList();
            FSWALObject oldWalObj = MetaWal.getMeta(DC.getServertype(), walFilePath);
            if (oldWalObj != null) {
                List<String> partNameList = oldWalObj.getWalPartList();
                // Parts before the checkpoint part are never read; the checkpoint position applies
                // only to this first part.
                int i = partNameList.indexOf(oldWalObj.getLastCheckPointPart());
                long pos = oldWalObj.getLastCheckPointPos();
                while (i < partNameList.size()) {
                    String filePath = oldWalObj.getWalFilePath() + partNameList.get(i);
                    File walFile = new File(filePath);
                    try (RandomAccessFile raf = new RandomAccessFile(walFile, "rw")) {
                        WalHeader walHeader = null;
                        while (pos < raf.length()) {
                            if (walHeader != null) {
                                walHeader.clear();
                            } else {
                                walHeader = new WalHeader();
                            }
                            // The header is read at an absolute offset, then its data of getLength
                            // bytes is read right after the fixed-size header.
                            raf.getChannel().read(walHeader.getRawBuffer(), pos);
                            walHeader.setSeekPosition(pos);

                            ByteBuffer buff = ByteBuffer.allocate(walHeader.getLength());
                            raf.getChannel().read(buff, pos + WalHeader.length);
                            buff.flip();
                            String data = StandardCharsets.UTF_8.decode(buff).toString();
                            // Moves to the next record, e.g. a record at 0 with 12 data bytes puts
                            // the next header at WalHeader.length + 12.
                            pos += WalHeader.length + walHeader.getLength();

                            // checkpoint entries carry no data
                            if (walHeader.getOpr() == 2) {
                                continue;
                            }
                            Hashtable ht = walHeader.getWalMsg();
                            ht.put("data", data);
                            result.add(ht);
                        }
                        // Later parts are read from their start.
                        pos = 0;
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + walFilePath + "::filePath:" + filePath, ex);
                        throw ex;
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + walFilePath, ex);
        }
        return result;
    }

    /**
     * Returns null when backup is off; otherwise it opens a stream from the backup server's
     * restore endpoint with isprogressive set, so records can be read as they arrive instead of as
     * one list.
     */
    public ProgressiveJSONInputStream restoreProgressive() throws Exception {
        if (!isWALInitialized && isBackupWAL) {
            register();
            isWALInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            if(!isBackupWAL) {
                return null;
            }
            HttpConnection connection = new HttpConnection("http://" + getBkpIP() + ":6060/restorewal");
            connection.addParameter("servertype", DC.getServertype());
            connection.addParameter("entityid", entityID);
            connection.addParameter("isprogressive", true);
            if (walFilePath != null) {
                // the backup server keeps the log under the name sendWal gives it, as iterate asks
                connection.addParameter("remotefilepath", fsRemoteFilePath);
            }
            ProgressiveJSONInputStream prog = null;
            prog = new ProgressiveJSONInputStream(connection.getStream());
            if (prog == null) {
                throw new NullPointerException();
            }
            FSStats.addStats("WAL", "restore_prog", "Sucess", startTime);
            return prog;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in restoreProgressive for entityID:" + entityID + "::FilePath:" + walFilePath, ex);
            FSStats.addStats("WAL", "restore_prog", "Fail", startTime);
            throw ex;
        }
    }

    /**
     * Creates the walconnpool pool towards the bkpserver cluster in the "wal" context; a failure
     * is logged and rethrown so the caller does not mark the pool as ready.
     */
    private static boolean register() throws Exception {
        try {
            WCPConnPoolConfig walConnPool = new WCPConnPoolConfig("walconnpool", DC.getServertype(), "bkpserver", "bkpserver-main");
            walConnPool.setContext("wal");
            walConnPool.enableAR(true);
            walConnPool.setClientAsNIO();
            walConnPool.create();
            LOGGER.log(Level.INFO, "SM-->[FS] WAL initialized succesfully");
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in WAL initialization", ex);
            throw ex;
        }
    }

    /**
     * opr 1 is an append, 2 a checkpoint, and any other value deletes the log locally. The backup
     * copy is sent only after the local step, so a local failure keeps the backup from seeing the
     * message.
     */
    private void sendWal(WALMsg msg, int walType, int opr) throws Exception {
        if (isLocal) {
            switch (opr) {
                case 2:
                case 1: {
                    if (!this.updateLocal(msg, walType)) {
                        throw new Exception("Local WAL write failed for walFilePath:" + walFilePath);
                    }
                    break;
                }

                default: {
                    // The cache entry is dropped first, so a later append rebuilds its state from
                    // MetaWal instead of the deleted parts.
                    walCache.remove(DC.getServertype() + "$" + walFilePath);
                    FSWALObject walObj = MetaWal.getMeta(DC.getServertype(), walFilePath);
                    if (walObj != null) {
                        // Each part file is the log path plus the part name, and the meta file is
                        // removed last; without stored meta nothing is deleted locally.
                        for (String walPart : walObj.getWalPartList()) {
                            Files.deleteIfExists(Paths.get(walFilePath + walPart));
                        }
                        Files.deleteIfExists(Paths.get(walFilePath + ".meta"));
                    }
                }
            }
        }

        // This runs once the local step has succeeded or is off. A failed local append or
        // checkpoint throws before reaching here.
        if (isBackupWAL) {
            // Keys the message by entity, server type and remote file path, so the backup server
            // can find it again when iterate or restoreProgressive send the same values.
            Hashtable<String, String> walData = new Hashtable();
            walData.put("entityid", entityID);
            walData.put("servertype", DC.getServertype());
            walData.put("remotefilepath", fsRemoteFilePath);
            walData.put("type", Integer.toString(walType));
            walData.put("walmsg", msg.toString());

            // Sends over the pool created by register, which is why every public operation calls
            // register first when backup is on.
            WCPDispatcher.sendData("walconnpool", 1, HttpDataWraper.getString(walData));
        }
    }

    /**
     * Builds a fresh meta object and a header whose length is the UTF-8 byte count of the data, so
     * multi-byte characters are counted in bytes. The unique ID must parse as a long or a
     * NumberFormatException is thrown.
     */
    private boolean updateLocal(WALMsg msg, int walType) {
        try {
            FSWALObject walObj = new FSWALObject(DC.getServertype(), entityID, walFilePath, walType);
            walObj.setVersion(1);
            WalHeader header = new WalHeader(msg.getVersion(), Long.parseLong(msg.getUniqueID()), msg.getCtime(), msg.getFlag(), msg.getOpr(), msg.getData().getBytes(StandardCharsets.UTF_8).length, 0);
            return appendWal(walObj, header, msg.getData());
        } catch (Exception e) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at updateLocal for walFilePath:" + walFilePath + " .Ex:" + e);
            throw e;
        }
    }

    /**
     * Looks up the cluster on each call until an address is found; if the cluster has no addresses
     * the result stays null.
     */
    private static String getBkpIP() {
        if (bkpIP == null) {
            if (DC.getIpsOfACluster("bkpserver-main") != null) {
                List<String> ips = DC.getIpsOfACluster("bkpserver-main").get("ips");
                if (ips != null && ips.size() > 0) {
                    setBkpIP(ips.get(0));
                }
            }
        }
        return bkpIP;
    }

    private static void setBkpIP(String ip) {
        bkpIP = ip;
    }

    /**
     * The instance lock alone does not stop other instances, so the interned path string also
     * serves as a lock that every instance with an equal path shares.
     */
    private synchronized boolean appendWal(FSWALObject walObj, WalHeader walHeader, String data) {
        try {
            // Size limit of one part, 10 * 1024 * 1024 = 10,485,760 bytes.
            long walFileSize = 10 * 1024 * 1024L;
            synchronized (walObj.getRemoteFilePath().intern()) {
                String partName = null;
                // The cache avoids reading stored meta on every append; a miss falls back to
                // MetaWal.
                FSWALObject oldWalObj = walCache.get(walObj.getServerType() + "$" + walObj.getRemoteFilePath());
                if (oldWalObj == null) {
                    oldWalObj = MetaWal.getMeta(walObj.getServerType(), walObj.getRemoteFilePath());
                }
                // First write of this log: a new part is created and the checkpoint starts at its
                // offset 0, with the part name parsed as the checkpoint time.
                if (oldWalObj == null) {
                    partName = walObj.addPart();
                    walObj.setLastCheckPointPart(partName);
                    walObj.setLastCheckPointPos(0);
                    walObj.setLastCheckPointTime(Long.parseLong(partName));
                } else {
                    partName = oldWalObj.getLastPart();
                    // The limit is checked before writing, so a part can grow past it by one
                    // record. For example, a part of 10,485,700 bytes takes another 1 KB record,
                    // and only the next append opens a new part.
                    String walFilePath = oldWalObj.getWalFilePath() + partName;
                    // roll over to a new part once the current one exceeds the size limit
                    if (Files.exists(Paths.get(walFilePath)) && Files.size(Paths.get(walFilePath)) > walFileSize) {
                        partName = oldWalObj.addPart();
                        walFilePath = oldWalObj.getWalFilePath() + partName;
                    }
                    // For a checkpoint the new checkpoint position is computed from the records
                    // already written, before the checkpoint record itself is appended.
                    if (walHeader.getOpr() == 2) {
                        String[] checkPointDetail = getCheckPointDetail(oldWalObj, walHeader.getUniqueID());
                        walObj.setLastCheckPointPart(checkPointDetail[1]);
                        walObj.setLastCheckPointPos(Long.parseLong(checkPointDetail[0]));
                        walObj.setLastCheckPointTime(walHeader.getUniqueID());
                    } else {
                        // An ordinary append keeps the previous checkpoint unchanged.
                        walObj.setLastCheckPointPart(oldWalObj.getLastCheckPointPart());
                        walObj.setLastCheckPointPos(oldWalObj.getLastCheckPointPos());
                        walObj.setLastCheckPointTime(oldWalObj.getLastCheckPointTime());
                    }
                    walObj.setLastPartPos(oldWalObj.getLastPartPos());
                    walObj.setVersion(oldWalObj.getVersion());
                    // The part list is taken from oldWalObj after any addPart call, and the last
                    // part is set to the part this record goes into.
                    walObj.setWalPartList(oldWalObj.getWalPartList());
                    walObj.setLastPart(partName);
                }
                // The meta object is cached and stored only after the write succeeds.
                long pos = appendWALFile(walObj, walHeader, data);
                // A positive position means the record reached disk. Otherwise only the cache entry
                // is dropped, so the next append reads the stored meta again, with the parts and
                // checkpoint of the records already logged.
                if (pos > 0) {
                    walObj.setLastPartPos(pos);
                    walCache.put(walObj.getServerType() + "$" + walObj.getRemoteFilePath(), walObj);
                    MetaWal.putMeta(walObj.getServerType(), walObj.getRemoteFilePath(), walObj);
                } else {
                    walCache.remove(walObj.getServerType() + "$" + walObj.getRemoteFilePath());
                    return false;
                }
            }

        } catch (Exception ex) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at appendWal  for walFilePath:" + walFilePath + " .Ex:" + ex);
            return false;
        }
        return true;
    }

    /**
     * If uniqueID is later than the stored checkpoint time, it scans headers forward from the
     * stored checkpoint. The checkpoint moves past each record whose ID is below uniqueID.
     * Otherwise the stored part and position are returned. Result is [position as text, part
     * name].
     */
    private String[] getCheckPointDetail(FSWALObject oldWalObj, long uniqueID) throws Exception {
        String lastCheckPointPart = oldWalObj.getLastCheckPointPart();
        long lastCheckPointPos = oldWalObj.getLastCheckPointPos();
        long lastCheckPointTime = uniqueID;
        if (lastCheckPointTime > oldWalObj.getLastCheckPointTime()) {
            List<String> partNameList = oldWalObj.getWalPartList();
            // The scan starts where the previous checkpoint left off, because records before it
            // were already passed by earlier checkpoints.
            int i = partNameList.indexOf(oldWalObj.getLastCheckPointPart());
            long pos = oldWalObj.getLastCheckPointPos();
            while (i < partNameList.size()) {
                String filePath = oldWalObj.getWalFilePath() + partNameList.get(i);
                File walFile = new File(filePath);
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
                        pos += WalHeader.length + walHeader.getLength();
                        // For example, records with IDs 100, 200, 300 and 10 data bytes each,
                        // checkpointing at 250: the position becomes WalHeader.length + 10 after
                        // the first and 2 × (WalHeader.length + 10) after the second, then 300
                        // stops the scan. The checkpoint points at the start of record 300.
                        if (walHeader.getUniqueID() >= lastCheckPointTime) {
                            break;
                        }
                        lastCheckPointPart = partNameList.get(i);
                        lastCheckPointPos = pos;
                    }
                    // The inner loop stops only its own part; the next part is then scanned from
                    // offset 0.
                    pos = 0;
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "SM-->[BKPEXCEPTION] Exception at walhandlerFile." + walFilePath + "::filePath:" + filePath, ex);
                    throw ex;
                }
                i++;
            }
        }
        String[] result = new String[2];
        result[0] = "" + lastCheckPointPos;
        result[1] = lastCheckPointPart;
        return result;
    }

    /**
     * Appends one header and its data to the last part, creating the directory and file when
     * needed. It returns the offset just past the new record, or -1 when any step fails.
     */
    private long appendWALFile(FSWALObject walObj, WalHeader walHeader, String data) {
        long pos = -1;
        String walFilePath = walObj.getWalFilePath() + walObj.getLastPart();
        ByteBuffer walHeaderBuffer = walHeader.getWriteBuffer();
        // 1 KB covers most records; a larger payload gets a buffer of its exact size.
        ByteBuffer dataBuffer = ByteBuffer.allocate(1024);
        try {
            File directory = new File(Paths.get(walFilePath).getParent().toString());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (!Files.exists(Paths.get(walFilePath))) {
                Files.createFile(Paths.get(walFilePath));
            }
            byte[] dataByte = data.getBytes(StandardCharsets.UTF_8);
            if (dataByte.length > dataBuffer.capacity()) {
                dataBuffer = ByteBuffer.allocate(dataByte.length);
            }
            dataBuffer.put(dataByte);
            long walChannelPosition = 0;
            try (SeekableByteChannel walChannel = Files.newByteChannel(Paths.get(walFilePath), StandardOpenOption.APPEND)) {
                // In append mode the channel position is the current file size. For example, a
                // 500-byte part with a 20-byte record gives pos = 500 + WalHeader.length + 20.
                walChannelPosition = walChannel.position();
                dataBuffer.flip();
                walChannel.write(walHeaderBuffer);
                walChannel.write(dataBuffer);
                pos = walChannelPosition + WalHeader.length + walHeader.getLength();
            } catch (Exception e) {
                LOGGER.info("Exception at walFile:" + walFilePath + " .Ex:" + e);
                return pos;
            }
        } catch (Exception ex) {
            LOGGER.info("SM-->[BKPEXCEPTION] Exception at walhandlerFile." + walFilePath + " .Ex:" + ex);
            return pos;
        } finally {
            // Both buffers are cleared whether the write succeeded or failed.
            walHeaderBuffer.clear();
            dataBuffer.clear();
        }
        return pos;
    }
}
