package com.adventnet.wms.servercommon.components.fs;

public class FSConstants
{
    public static final String BKP_SENDBACKUP_SERVLET_NAME = "sendbackupfile";
    public static final String BKP_ACK_SERVLET_NAME = "backupack";
    /**
     * Fully qualified class names that go with the two servlet names above; moving or renaming
     * those classes means changing these strings too.
     */
    public static final String BKP_SENDBACKUP = "com.adventnet.wms.servercommon.components.backup.servlet.SendBackupFile";
    public static final String BKP_ACK = "com.adventnet.wms.servercommon.components.backup.servlet.BackupAck";
    public static final String DEFAULT_WAL_CONNPOOL = "walconnpool"; // NO I18N
    public static final String BKP_CONNPOOL = "bkpfsconnpool"; // NO I18N
    /* Context */
    public static final String DEFAULT_WAL_CONTEXT = "wal"; //NO I18N
    public static final String BKPFS_CONTEXT = "bkpfs"; //NO I18N
    /* Cluster */
    public static final String BKPCLUSTER = "bkpserver-main";//NO I18N
    public static final String BKPSERVERTYPE = "bkpserver";//NO I18N
    /* Storage */
    public static final int DEFAULT_WAL_TYPE = 1;
    public static final String DEFAULT_WFS_STORAGE = "FS";
    public static final String DEFAULT_WFS_FOLDER = "WFS";
    public static final String DEFAULT_WFS_BKPFOLDER = "BKP";
    /* Status */
    public static final String FAIL = "Fail";
    public static final String SUCESS = "Sucess";

    /**
     * Read timeout of 5000 ms is 5 s; connect timeout below is 3000 ms, 3 s.
     */
    public static final int RESTORE_READ_TIMEOUT = 5000; //in ms
    public static final int RESTORE_CONNECT_TIMEOUT = 3000;//in ms
    public static final String EAR_TOKEN = "earToken";//NO I18N

    /**
     * Shares some names with StorageType but is a separate enum; values do not convert between
     * them.
     */
    public static enum WFDTYPE
    {
        WFS,
        DFS,
        WMSSTRATUS,
        STRATUS;
    }

    /* Returns null for an unknown type. */
    public static WFDTYPE getWFDType(String type)
    {
        // valueOf matches the exact, case-sensitive constant name: "DFS" gives DFS, "dfs" gives
        // null.
        try
        {
            return WFDTYPE.valueOf(type);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    public static enum StreamType{
		IN,OUT
	}
    
    public static enum StorageType
    {
    STRATUS,DFS,LOCAL;

    }

    /**
     * Operation codes; each value must stay distinct.
     */
    class WAL
    {

        public final static int APPEND = 1;
        public final static int CHECKPOINT = 2;
        public final static int DELETE = 3;
    }

    public class WFSOpr{
        public final static int RENAMEFOLDER = 1;
        public final static int RENAMEFILE = 2;
    }
    
    /**
     * These stats classes and the ones below have package-private fields, so only this package can
     * read them.
     */
    public class WalStats{
     static final String TYPE ="WAL"; //NO I18N
    static final String PUT ="append"; //NO I18N
    static final String DEL ="delete"; //NO I18N
    static final String GET ="restore"; //NO I18N
    static final String GETPROG ="restore_prog"; //NO I18N
    static final String CHECK ="checkpoint"; //NO I18N

    }

    public class WFSStats{
    static final String TYPE ="WFS"; //NO I18N
    static final String PUT ="save"; //NO I18N
    static final String DEL ="delete"; //NO I18N
    static final String GET ="load"; //NO I18N
    static final String UPDATE ="update"; //NO I18N
    
    }
    
    public class StratusStats{
    static final String TYPE ="STRATUS"; //NO I18N
    static final String PUT ="save"; //NO I18N
    static final String DEL ="delete"; //NO I18N
    static final String GET ="load"; //NO I18N
    static final String ISEXIST ="isExist"; //NO I18N
    
    }
    
    public class BackupStats{
    static final String TYPE ="BACKUP"; //NO I18N
    static final String PUT ="take"; //NO I18N
    static final String DEL ="delete"; //NO I18N
    static final String GET ="restore"; //NO I18N
    static final String GETFILES ="getfiles"; //NO I18N
    
    }
    
    public class FTSStats{
        static final String TYPE ="FTS"; /*NO I18N*/
        static final String SHIFT_TO ="trans_to"; /*NO I18N*/
        static final String SHIFT_FROM ="trans_from"; /*NO I18N*/
    }
    
    public static class Stratus {

        public static enum AuthenticationType {
            ISC_SIGNATURE, OAUTH
        }
        
    }
    
    /**
     * Parameter and servlet names for backup requests; both sides of a request must use the same
     * strings.
     */
    public static class BKP{
        public static final String SERVLET_NAME ="fsbackup"; //NO I18N
        public static final String GET_FILES_SERVLET ="getfiles"; //NO I18N
        public static final String BKP_CLUSTER ="bkpserver-main"; //NO I18N
        public static final String CLUSTER ="cluster"; //NO I18N
        public static final String ENTITYID ="entityid"; //NO I18N
        public static final String REMOTE_FILE_PATH ="remotefilepath"; //NO I18N
        public static final String SERVER_TYPE ="servertype"; //NO I18N
        public static final String STORAGE_TYPE ="storage"; //NO I18N
        public static final String LMTIME ="lmtime"; //NO I18N
        public static final String ADDLINFO ="addlinfo"; //NO I18N
        public static final String VERSION ="version"; //NO I18N
        public static final String LM_TIME ="lastmodifiedtime"; //NO I18N
        public static final String BACKUP_TIME ="backuptime"; //NO I18N
    }
}
