/*
 * Records files for backup in BackupDB and answers the backup server's requests for lists of them
 * over WCP. The static block runs initialize once when the class loads. initialize registers
 * BackupClientListener and creates the "bks" connection pool. takeBackup writes three entries per
 * file: time to path, key to file name, and the file's lastmodifiedtime. getBackupList and
 * sendHeadFiles read these entries back. serverip comes from the listener's REGISTER message and
 * is where sendHeadFiles sends its list.
 */
package com.adventnet.wms.servercommon.components.backup;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.backup.wdb.BackupObject;
import com.adventnet.wms.servercommon.components.fs.FSConstants;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BackupClient {
    private final static Logger LOGGER = Logger.getLogger(BackupClient.class.getName());
    /**
     * Written by setBkpServerIP and directly by BackupClientListener; null until one of them runs.
     */
    public static String serverip = null;
    private static final String BACKUP_CONNPOOL = "bks";
    /**
     * Starts true and is cleared only when initialize (the listener, the pool) throws in the static
     * block, after which takeBackup rejects every call.
     */
    private static boolean initialized = true;
    static{
        try {
            initialize();
        }
        catch (Exception e) {
            initialized = false;
            LOGGER.log(Level.SEVERE, "Error while initializing WCP Conn Pool", e);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Registers the listener of the backup server's messages and makes the pool of the answers to it (again, after
     * the first try failed).
     */
    public static void initialize() throws Exception {
        WCPDispatcher.registerListener(BackupClientListener.context, new BackupClientListener());
        new WCPConnPoolConfig(BACKUP_CONNPOOL, DC.getServertype(), FSConstants.BKPSERVERTYPE, FSConstants.BKPCLUSTER).setContext(BackupClientListener.context).create();
        initialized = true;
    }

    public static void setBkpServerIP(String ip) {
        serverip = ip;
    }

    public static String getBkpServerIP() {
        return serverip;
    }

    /**
     * The first count files of the queue, each path with its BackupObject.
     */
    public static Hashtable<String, BackupObject> getBackupList(int count) {
        Hashtable<String, BackupObject> list = new Hashtable<>();
        for (String path : BackupDB.TimeFileMapper.getFilesToBeBackedup(0, count).keySet()) {
            // Records are keyed by file name alone, so two paths with the same file name share
            // their KeyFileBinding and FileRecordBinding entries.
            String fileName = Paths.get(path).getFileName().toString();
            list.put(path, new BackupObject(BackupDB.KeyFileBinding.get(fileName), path, BackupDB.FileRecordBinding.get(fileName)));
        }
        return list;
    }

    public static void takeBackup(String key, Path path) throws WMSException {
        if(initialized)
        {
            // Reads the clock separately from the lastmodifiedtime entry below, so the two values
            // may differ slightly.
            BackupDB.TimeFileMapper.put(System.currentTimeMillis(),path);
            BackupDB.KeyFileBinding.put(key,path.getFileName().toString());
            BackupDB.FileRecordBinding.put(path.getFileName().toString(),"lastmodifiedtime",""+System.currentTimeMillis());
        }
        else{
            throw new WMSException("Backup Client Connection not initialized");
        }
    }

    /**
     * time and count come from the server's SENDBACKUPLIST message, and the list goes back under
     * the same data type. Failures are logged, not thrown, so the server gets no reply.
     */
    protected static void sendHeadFiles(long time,int count)
    {
        try {
            Hashtable chidList = BackupDB.TimeFileMapper.getFilesToBeBackedup(time,count);
            WCPDispatcher.sendData(BACKUP_CONNPOOL, serverip, BackupConstants.SENDBACKUPLIST, HttpDataWraper.getString(chidList));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while sending files for Backup for "+time, e);
        }
    }

    /**
     * Called once for each entry of an INFO message; a failed write is logged and the remaining
     * entries still run.
     */
    protected static void updateFileRecord(String fileName,String columnName,String columnValue)
    {
        try {
            BackupDB.FileRecordBinding.put(fileName,columnName,columnValue);
        } catch (WMSException wmse) {
            LOGGER.log(Level.SEVERE, "Error while updating fileRecord "+fileName, wmse);
        }
    }
}
