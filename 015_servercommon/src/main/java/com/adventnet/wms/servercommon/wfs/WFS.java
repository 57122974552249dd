package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.wfs.cassandra.WFSAtticCF;
import com.adventnet.wms.servercommon.wfs.cassandra.WFSCassandraManager;
import com.adventnet.wms.servercommon.wfs.cassandra.WFSFileMappingCF;
import com.adventnet.wms.servercommon.wfs.cassandra.WFSUtil;
import com.adventnet.wms.servercommon.wfs.dfs.DFS;
import com.adventnet.wms.servercommon.wfs.stats.WFSStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WFS provides methods to store and retrieve files in DFS at different scopes.
 */
public class WFS
{

    private static Logger logger = Logger.getLogger(WFS.class.getName());


    /**
     * Offset between the version-1 UUID epoch and the Unix epoch, counted in 100-nanosecond units
     * as the constant's name says. Subtracting it rebases uuid.timestamp() so that it counts from
     * the Unix epoch.
     */
    private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;

    /**
     * Initializes WFS service loads necessary configurations and components.
     */
    public static boolean initialize()
    {
        // Each component is started only after the previous one succeeds. The first failure
        // returns false, and later components are left uninitialized.
        try
        {
            //initialize Stats
            initInfluxStatsConf();

            //initialize WFS configurations
            if(!WFSConfManager.initialize())
            {
                logger.log(Level.SEVERE, "WFSERR--> WFS confManager not initialized");
                return false;
            }

            //initialize Cassandra Manager
            if(!WFSCassandraManager.initialize())
            {
                logger.log(Level.SEVERE, "WFSERR--> WFS cassandra manager not initialized");
                return false;
            }

            //initialize DFS
            if(!DFS.initialize())
            {
                logger.log(Level.SEVERE, "WFSERR--> DFS not initialized");
                return false;
            }

            //initialize Cleanup Manager
            if(!WFSCleanupManager.initialize())
            {
                logger.log(Level.SEVERE, "WFSERR--> WFSCleanup not initialized");
                return false;
            }

            logger.log(Level.INFO, "WFS--> WFS initialized Successfully");
            return true;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "WFSERR--> WFS not initialized Ex:{0}", ex);
            return false;
        }
        catch(Error er)
        {
            logger.log(Level.SEVERE, "WFSERR--> WFS not initialized Ex:{0}", er);
            throw er;
        }
    }

    /**
     * Returns date string
     * @param ms timestamp to format date string
     * @return date string
     */
    public static String getDateFormat(long ms)
    {
        // A new SimpleDateFormat is built on every call because instances of that class are not
        // thread-safe. The result is the four-digit year, month and day joined by underscores, in
        // the JVM's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return new SimpleDateFormat("yyyy_MM_dd").format(c.getTime());
    }

    public static long getTimeFromUUID(UUID uuid)
    {
       // Subtracting the epoch offset and dividing by 10000 turns 100 ns ticks into Unix
       // milliseconds. For example, a timestamp equal to the offset plus 15,000,000 gives 1500 ms.
       // uuid.timestamp() throws UnsupportedOperationException unless the UUID is time-based
       // (version 1).
       return (uuid.timestamp()-NUM_100NS_INTERVALS_SINCE_UUID_EPOCH)/10000;
    }

    private static void initInfluxStatsConf()
    {
        try
        {
            Hashtable<String, String> statsDefs = new Hashtable<String, String>();
            // The three keys name the measurements fed by addWFSOverallStat, addErrorStats and
            // addWFSFileSizeStat.
            statsDefs.put("wfs_overall_data", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_overall_data\",false],[\"servertype\",\"storage\",\"foldername\",\"opr\",\"type\"],[],[\"count\",\"timetaken\"]]");
            statsDefs.put("wfs_monitoring_error", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_monitoring_error\",false],[\"error_type\",\"servertype\",\"cluster\"],[],[\"count\"]]");
            statsDefs.put("wfsfilesize", "[[\"qos\",\"qos_wfs\",\"\",\"qos_wfs_sizemetric\",false,true,\"1024\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"objsize\"]]");
            // StatsDB is initialized only when the key definitions load. Stats collection is
            // enabled whether or not they load.
            if(StatsConf.loadStatsKeyDef(statsDefs))
            {
                StatsDB.initialize();
                logger.log(Level.INFO, "WFS--> Influx Stats Initialized!!");
            }
            WFSStats.enableStats();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "WFS--> Error initializing Influx ", e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_INFLUXSTATS_NOTINITIALIZE.getErrorCode(), 1);
        }
    }

    /* Save APIs */
    /**
     * Saves the give file using WFS with default scopes.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param localFilePath local file to store
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, null, localFilePath);
    }

    /**
     * Saves the give file using WFS with required scope.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param localFilePath local file to store
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, gridID, localFilePath, -1);
    }

    /**
     * Saves the give file using WFS with default scopes.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param localFilePath local file to store
     * @param versionCount versionCount to override config settings for overall WFS, configured versioncount will be used if this value is <=0
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, int versionCount) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, null, localFilePath, versionCount);
    }

    /**
     * Saves the give file using WFS with required scope.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param localFilePath local file to store
     * @param versionCount versionCount to override config settings for overall WFS, configured versioncount will be used if this value is <=0
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount) throws FileNotFoundException
    {
        if(localFilePath != null)
        {
            return save(storage, folderName, entityID, sourcePath, gridID, new File(localFilePath), versionCount);
        }
        // A null local path returns null without touching DFS or the mapping table.
        return null;
    }

    /**
     * Saves the give file using WFS with default scopes.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param file local file to store
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, null, file);
    }

    /**
     * Saves the give file using WFS with required scope.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param file local file to store
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, gridID, file, -1);
    }

    /**
     * Saves the give file using WFS with default scopes.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param file local file to store
     * @param versionCount versionCount to override config settings for overall WFS, configured versioncount will be used if this value is <=0
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file, int versionCount) throws FileNotFoundException
    {
        return save(storage, folderName, entityID, sourcePath, null, file, versionCount);
    }

    /**
     * Saves the give file using WFS with required scope.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param file local file to store
     * @param versionCount versionCount to override config settings for overall WFS, configured versioncount will be used if this value is <=0
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     * @throws FileNotFoundException
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file, int versionCount) throws FileNotFoundException
    {
        // Opening the FileInputStream throws FileNotFoundException before any DFS or mapping work
        // starts. The size comes from file.length() at call time.
        return save(storage, folderName, entityID, sourcePath, gridID, new FileInputStream(file), file.length(), versionCount);
    }

    /**
     * Saves the given data using WFS with default scopes
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param fis local file inputstream to store
     * @param size size of the stream
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size)
    {
        return save(storage, folderName, entityID, sourcePath, null, fis, size, -1);
    }

    /**
     * Saves the given data using WFS with required scope
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param fis local file inputstream to store
     * @param size size of the stream
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size)
    {
        return save(storage, folderName, entityID, sourcePath, gridID, fis, size, -1);
    }

    /**
     * Saves the given data using WFS with required scope
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param sourcePath source path of the file, generally filename will be used
     * @param gridID gridID to store the file, DC datasouces will be used if grid is not available.
     * @param fis local file inputstream to store
     * @param size size of the stream
     * @param versionCount versionCount to override config settings for overall WFS, configured versioncount will be used if this value is <=0
     * @return WFD returns WFD object which is the information about the file stored in DFS, can be used for loading and future operations.
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size, int versionCount)
    {
        String blockID = null;
        WFD fd = null;
        int versionLimit = 0;
        Random rand = new Random();
        // nextInt(n) returns 0..n-1, so the +1 puts the scope ID in 1..n. With a configured range
        // of 4 it is one of "1" to "4". A range of zero or less makes nextInt throw
        // IllegalArgumentException.
        String scopeID = ""+((rand.nextInt( WFSConfManager.getScopeIDRange()) + 1));
        UUID tuuid = WFSUtil.Cassandra.getTimeUUID();
        // The path is storage, entityID, folderName and the time UUID, in that order, which is not
        // the parameter order. For example, "mail", "42", "att" becomes "mail_42_att_<uuid>". The
        // time UUID makes every save of the same source path land on a distinct DFS path.
        String dfsFilePath = storage + "_" + entityID + "_" + folderName + "_" + tuuid;
        // The WFS size stat is recorded before the write, so it is counted even when the DFS write
        // fails.
        WFSStats.addWFSFileSizeStat(storage, folderName, "WFS", "SAVE", size);
        long startTime = System.currentTimeMillis();

        //save to DFS
        blockID = DFS.write(scopeID, entityID, dfsFilePath, fis, gridID);
        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "DFS", "WRITE", (System.currentTimeMillis()-startTime));

        //on success update Cassandra
        if(blockID != null)
        {
            WFSStats.addWFSFileSizeStat(storage, folderName, "DFS", "SAVE", size);

            fd = new WFD(storage, entityID, sourcePath, folderName, dfsFilePath, blockID, size, ""+tuuid, scopeID, WFSConfManager.isFileEncryptionEnabled());
            WFSFileMappingCF.insertData(storage, entityID, folderName, sourcePath, tuuid, fd.toString());

            // startTime now holds the elapsed time from just before the DFS write through the
            // mapping insert. This single figure is reported as either UPDATE or CREATE below.
            startTime = System.currentTimeMillis() - startTime;

            // A versionCount of zero or less falls back to the configured count. A positive value
            // overrides it for this call only.
            versionLimit = (versionCount <= 0) ? WFSConfManager.getVersionCount() : versionCount;

            // This fetches one more entry than the version limit. More than one entry means
            // earlier versions of the same source path exist, so the save counts as UPDATE. An
            // entry beyond the limit triggers cleanup.
            List result = WFSFileMappingCF.getList(storage, entityID, folderName, sourcePath, versionLimit + 1, tuuid, null);
            if(result.size() > 1)
            {
                WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "UPDATE", startTime);
            }
            else
            {
                WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "CREATE", startTime);
            }

            // With a limit of 3, up to 4 entries are fetched. If all 4 come back, the ctime of the
            // 4th entry is where cleanup starts. Cleanup never runs while it is disabled in
            // configuration, however many versions exist.
            if(WFSConfManager.isCleanupEnabled() && result.size() > versionLimit)
            {
                Hashtable dbData = (Hashtable)result.get(result.size() - 1);
                cleanup(storage, entityID, folderName, sourcePath, UUID.fromString((String)(dbData.get("ctime"))));
            }

        }
        else
        {
            logger.log(Level.INFO, "WFS--> save failed!! null blockID storage:{0}::entityID:{1}::filePath:{2}", new Object[]
            {
                storage, entityID, sourcePath
            });
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_BLOCKID_NULL.getErrorCode(), 1);
            WFSStats.addErrorStats("WFS_BLOCKID_NULL");
        }
        // Returns null when DFS gives no block ID. In that case nothing was written to the mapping
        // table.
        return fd;
    }

    /* Load APIs */
    /**
     * Loads the given file information and loads the file to dest path.
     * @param wfd WFD object of the file to be retrieved from DFS.
     * @param destPath destination path of the file to store.
     * @return status - true or false
     * @throws FileNotFoundException
     */
    public static boolean load(WFD wfd, String destPath) throws FileNotFoundException
    {
        if(wfd != null && destPath != null)
        {
            // UUID.fromString throws IllegalArgumentException if the WFD's tuuid is not a
            // well-formed UUID string.
            return load(wfd.getStorage(), wfd.getFolderName(), wfd.getEntityID(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()), destPath);
        }
        return false;
    }

    /**
     * Loads the given file information and loads the file to dest path.
     * @param wfd WFD object of the file to be retrieved from DFS.
     * @param file destination file of the file.
     * @return status - true or false
     * @throws FileNotFoundException
     */
    public static boolean load(WFD wfd, File file) throws FileNotFoundException
    {
        if(wfd != null && file != null)
        {
            return load(wfd.getStorage(), wfd.getFolderName(), wfd.getEntityID(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()), file);
        }
        return false;
    }

    /**
     * Loads the given file information and loads the file to dest path.
     * @param wfd WFD object of the file to be retrieved from DFS.
     * @param fos destination outputstream of the file.
     * @return status - true or false
     * @throws FileNotFoundException
     */
    public static boolean load(WFD wfd, FileOutputStream fos) throws FileNotFoundException
    {
        if(wfd != null)
        {
            // Only the WFD is null-checked here. The stream is passed through unchanged.
            return load(wfd.getStorage(), wfd.getFolderName(), wfd.getEntityID(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()), fos);
        }
        return false;
    }

    /**
     * Retrieves the file from DFS and loads the file to dest path.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param filePath source path of the file, generally filename will be used
     * @param destPath destination path of the file to store.
     * @return status - true or false
     * @throws FileNotFoundException
     */
    public static boolean load(String storage, String folderName, String entityID, String filePath, String destPath) throws FileNotFoundException
    {
        return load(storage, folderName, entityID, filePath, null, destPath);
    }

    public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, String destPath) throws FileNotFoundException
    {
        return load(storage, folderName, entityID, filePath, tuuid, new File(destPath));
    }

    /**
     * Retrieves the file from DFS and loads the file to dest path.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param filePath source path of the file, generally filename will be used
     * @param file destination file of the file.
     * @return status - true or false
     * @throws FileNotFoundException
     */
    public static boolean load(String storage, String folderName, String entityID, String filePath, File file) throws FileNotFoundException
    {
        return load(storage, folderName, entityID, filePath, null, file);
    }

    public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, File file) throws FileNotFoundException
    {
        // The FileOutputStream is opened before the mapping lookup. The destination file is
        // therefore created or truncated even when no mapping is found and false is returned.
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            return load(storage, folderName, entityID, filePath, tuuid, fos);
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch(IOException ex)
            {
                logger.log(Level.SEVERE, "WFSERR--> load output close failed!! filePath:" + filePath, ex);
            }
        }
    }

    /**
     * Retrieves the file from DFS and loads the file to dest path.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param filePath source path of the file, generally filename will be used
     * @param fos outputstream of the file to store..
     * @return status - true or false
     */
    public static boolean load(String storage, String folderName, String entityID, String filePath, FileOutputStream fos)
    {
        return load(storage, folderName, entityID, filePath, null, fos);
    }

    /**
     * A null tuuid is handed to the mapping lookup as is. A missing mapping returns false without
     * logging or recording an error; only a failed DFS load is recorded as WFS_LOAD_FAILURE.
     */
    public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, FileOutputStream fos)
    {
        long startTime = System.currentTimeMillis(), dfsTime = 0;
        Hashtable<String, String> dbData = WFSFileMappingCF.getData(storage, entityID, folderName, filePath, tuuid);
        boolean status = false;
        WFD wfd = null;

        if(dbData != null && dbData.get("data") != null)
        {
            wfd = new WFD(dbData.get("data"));

            //load data from DFS
            dfsTime = System.currentTimeMillis();
            status = DFS.load(wfd.getScopeID(), wfd.getEntityID(), wfd.getBlockID(), wfd.getDfsFilePath(), wfd.isEncrypt(), fos);
            if(status)
            {
                WFSStats.addWFSFileSizeStat(storage, folderName, "DFS", "LOAD", wfd.getSize());
                WFSStats.addWFSFileSizeStat(storage, folderName, "WFS", "LOAD", wfd.getSize());

                WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "DFS", "LOAD", (System.currentTimeMillis() - dfsTime));
                WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "LOAD", (System.currentTimeMillis() - startTime));

                return status;
            }
            else
            {
                logger.log(Level.INFO, "WFS--> load failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                {
                    storage, entityID, filePath
                });
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_LOAD_FAILURE.getErrorCode(), 1);
                WFSStats.addErrorStats("WFS_LOAD_FAILURE");
            }
        }
        return false;
    }

    /**
     * Deletes the files based on files settings i.e. forceDelete or moving to Attic
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @return status - true or false
     */
    public static boolean delete(String storage, String entityID)
    {
        return delete(storage, entityID, null, null);
    }

    /**
     * Deletes the files based on files settings i.e. forceDelete or moving to Attic
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @return status - true or false
     */
    public static boolean delete(String storage, String entityID, String folderName)
    {
        return delete(storage, entityID, folderName, null, null);
    }

    /**
     * Deletes the files based on files settings i.e. forceDelete or moving to Attic
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath source path of the file
     * @return status - true or false
     */
    public static boolean delete(String storage, String entityID, String folderName, String filePath)
    {
        return delete(storage, entityID, folderName, filePath, null);
    }

    /**
     * Deletes the files based on files settings i.e. forceDelete or moving to Attic
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath source path of the file
     * @param tuuid tuuid of the file to be deleted
     * @return status - true or false
     */
    public static boolean delete(String storage, String entityID, String folderName, String filePath, UUID tuuid)
    {
        // storage and entityID are required. A null folderName, filePath or tuuid is passed to the
        // lookup as is, which widens the set of rows it can match.
        if(storage == null || entityID == null)
        {
            return false;
        }

        WFD wfd = null;
        long startTime;
        // Rows are read in pages of 10. When a specific tuuid is given, only that single row is
        // requested.
        int limit = 10;
        if(tuuid != null)
        {
            limit = 1;
        }

        //get all the files from the start
        List<Hashtable> returnList = WFSFileMappingCF.getData(storage, entityID, folderName, filePath, limit, tuuid, tuuid);

        while(returnList.size() > 0)
        {
            for(Hashtable dbData : returnList)
            {
                if(dbData != null && dbData.get("data") != null)
                {
                    wfd = new WFD((String)dbData.get("data"));
                }
                else
                {
                    continue;
                }

                if(wfd.getScopeID() != null && wfd.getEntityID() != null && wfd.getStorage() != null && wfd.getFolderName() != null)
                {
                    startTime = System.currentTimeMillis();
                    //check if forceDelete is on
                    if(WFSConfManager.isForceDelete(wfd.getStorage(), wfd.getFolderName()))
                    {
                        //delete from DFS
                        if(!DFS.deleteFile(wfd.getScopeID(), wfd.getBlockID(), wfd.getDfsFilePath()))
                        {
                            logger.log(Level.INFO, "WFS-->force delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                            {
                                storage, entityID, filePath
                            });
                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1);
                            WFSStats.addErrorStats("WFS_FORCE_DELETE_FAILURE");
                            continue;
                        }
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "DFS", "FORCE_DELETE", (System.currentTimeMillis() - startTime));
                        tuuid = UUID.fromString(wfd.getTuuid());
                        WFSFileMappingCF.deleteData(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), tuuid);

                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "FORCE_DELETE", (System.currentTimeMillis() - startTime));
                        // Returns after the first entry it deletes, so one call removes at most
                        // one mapping row even when several match.
                        return true;
                    }
                    else
                    {
                        //copy to Attic based on configurations.
                        if(!WFSAtticCF.insert(wfd))
                        {
                            logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                            {
                                storage, entityID, filePath
                            });
                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1);
                            WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                            continue;
                        }
                        WFSFileMappingCF.deleteData(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()));
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "DELETE", (System.currentTimeMillis() - startTime));
                        return true;
                    }

                }
                else
                {
                    logger.log(Level.INFO, "WFS-->delete failed!! scope id/entityID null. ScopeID:{0} storage:{1}::entityID:{2}::filePath:{3}", new Object[]
                    {
                        wfd.getScopeID(), storage, entityID, filePath
                    });
                    StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_SCOPEID_NULL.getErrorCode(), 1);
                    WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                }
            }

            // The same query is run again, starting from the same tuuid, after each page. Rows
            // already removed no longer match it. A page identical to the previous one ends the loop.
            List<Hashtable> previousList = returnList;
            returnList = WFSFileMappingCF.getData(storage, entityID, folderName, filePath, limit, tuuid, tuuid);
            if(returnList.equals(previousList))
            {
                break;
            }
        }
        // Reaching here means no row was deleted: nothing matched, or every candidate row lacked
        // data or required fields.
        return false;
    }

    /**
     * Processes matching rows from tuuid onward in pages of 10 until a fetch comes back empty. The
     * first page that throws, or a fetch that repeats the previous page, stops the run and returns false.
     */
    private static boolean cleanup(String storage, String entityID, String folderName, String filePath, UUID tuuid)
    {
        List result = WFSFileMappingCF.getList(storage, entityID, folderName, filePath, 10, tuuid, null);
        while(result.size() > 0)
        {
            if(!cleanup(storage, entityID, folderName, filePath, tuuid, result))
            {
                return false;
            }
            List previousResult = result;
            result = WFSFileMappingCF.getList(storage, entityID, folderName, filePath, 10, tuuid, null);
            if(result.equals(previousResult))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike delete, this goes through the whole page instead of stopping at the first removal. It
     * applies the same force-delete or attic rule to each row.
     */
    private static boolean cleanup(String storage, String entityID, String folderName, String filePath, UUID tuuid, List result)
    {
        try
        {
            Hashtable dbData = null;
            long startTime;
            WFD wfd = null;
            for(Object object : result)
            {
                dbData = (Hashtable) object;
                if(dbData != null && dbData.get("data") != null)
                {
                    wfd = new WFD((String) dbData.get("data"));
                }
                else
                {
                    continue;
                }

                // Rows missing scope, entity, storage or folder are skipped without logging here.
                // In delete, the same case is logged and recorded as an error.
                if(wfd.getScopeID() != null && wfd.getEntityID() != null && wfd.getStorage() != null && wfd.getFolderName() != null)
                {
                    startTime = System.currentTimeMillis();
                    //check if forceDelete is on
                    if(WFSConfManager.isForceDelete(wfd.getStorage(), wfd.getFolderName()))
                    {
                        //delete from DFS
                        if(!DFS.deleteFile(wfd.getScopeID(), wfd.getBlockID(), wfd.getDfsFilePath()))
                        {
                            logger.log(Level.INFO, "WFS-->force delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                            {
                                storage, entityID, filePath
                            });
                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1);
                            WFSStats.addErrorStats("WFS_FORCE_DELETE_FAILURE");
                            continue;
                        }
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "DFS", "FORCE_DELETE", (System.currentTimeMillis() - startTime));
                        // Reassigning tuuid here only changes what the catch block logs. The
                        // paging tuuid in the calling method is a separate variable.
                        tuuid = UUID.fromString(wfd.getTuuid());
                        WFSFileMappingCF.deleteData(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()));
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "FORCE_DELETE", (System.currentTimeMillis() - startTime));

                    }
                    else
                    {
                        //copy to Attic based on configurations.
                        if(!WFSAtticCF.insert(wfd))
                        {
                            logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                            {
                                storage, entityID, filePath
                            });
                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1);
                            WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                            continue;
                        }
                        WFSFileMappingCF.deleteData(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()));
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "DELETE", (System.currentTimeMillis() - startTime));
                    }

                }
            }
            return true;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Cleanup Exception!! storage:" + storage + "::entityID:" + entityID + "::filePath:" + filePath + "::tuuid:" + tuuid, ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CLEANUP_FAILED.getErrorCode(), 1);
            WFSStats.addErrorStats("WFS_CLEANUP_FAILED");
            return false;
        }
    }

    /* Read APIs */
    /**
     * Returns an InputStream of the file to read it directly.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath  source path of the file, generally filename
     * @return InputStream of the file
     */
    public static InputStream getInputStream(String storage, String entityID, String folderName, String filePath)
    {
        return getInputStream(storage, entityID, folderName, filePath, null);
    }

    /**
     * A missing mapping is logged and recorded as an error by getWFD before this returns null.
     */
    public static InputStream getInputStream(String storage, String entityID, String folderName, String filePath, UUID tuuid)
    {
        WFD wfd;

        wfd = getWFD(storage, entityID, folderName, filePath, tuuid);
        return getInputStream(wfd);
    }

    /**
     * Returns an InputStream of the file to read it directly.
     * @param wfd WFD object of the file to be retrieved from DFS.
     * @return InputStream of the file
     */
    public static InputStream getInputStream(WFD wfd)
    {
        if(wfd != null)
        {
            long dfsTime = System.currentTimeMillis();
            // The caller receives the open stream and is responsible for closing it.
            InputStream stream = DFS.read(wfd.getScopeID(), wfd.getEntityID(), wfd.getBlockID(), wfd.getDfsFilePath(), wfd.isEncrypt());
            if(stream != null)
            {
                WFSStats.addWFSFileSizeStat(wfd.getStorage(), wfd.getFolderName(), "DFS", "READ", wfd.getSize());
                WFSStats.addWFSFileSizeStat(wfd.getStorage(), wfd.getFolderName(), "WFS", "READ", wfd.getSize());
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "DFS", "READ", (System.currentTimeMillis() - dfsTime));
                // The WFS READ time is measured from the same start as the DFS READ time, so both
                // report the same interval.
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS", "READ", (System.currentTimeMillis() - dfsTime));
                return stream;
            }
            else
            {
                logger.log(Level.INFO, "WFS--> read failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]
                {
                    wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()
                });
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_READ_FAILURE.getErrorCode(), 1);
                WFSStats.addErrorStats("WFS_READ_FAILURE");
            }
        }
        // Returns null for a null WFD or a failed DFS read. A null from getWFD, for example a
        // missing mapping, also ends up here.
        return null;
    }

    /* UTIL APIs */
    /**
     * Checks whether file exists of not.
     * @param wfd WFD object of the file to check
     * @return if file exists boolean value
     */
    public static boolean isFileExists(WFD wfd)
    {
        if(wfd != null)
        {
            return isFileExists(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()));
        }
        return false;
    }

    /**
     * Checks whether file exists of not.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath  source path of the file, generally filename
     * @return if file exists boolean value
     */
    public static boolean isFileExists(String storage, String entityID, String folderName, String filePath)
    {
        return isFileExists(storage, entityID, folderName, filePath, null);
    }

    /**
     * Checks whether file exists of not.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath  source path of the file, generally filename
     * @param tuuid tuuid of the file to check for existence.
     * @return if file exists boolean value
     */
    public static boolean isFileExists(String storage, String entityID, String folderName, String filePath, UUID tuuid)
    {
        // Unlike getWFD, a missing row here is not logged or recorded as an error.
        Hashtable dbData = WFSFileMappingCF.getData(storage, entityID, folderName, filePath, tuuid);
        WFD wfd = null;
        if(dbData != null && dbData.get("data") != null)
        {
            wfd = new WFD((String) dbData.get("data"));
        }
        // Existence is decided only from the mapping row having data and a DFS path. The DFS file
        // itself is not checked.
        return (wfd != null && wfd.getDfsFilePath() != null);
    }

    /**
     * Returns WFD object of the filePath to be used to load the file or by DFS for loading.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath  source path of the file, generally filename
     * @param tuuid tuuid of the file to look up.
     * @return WFD
     */
    public static WFD getWFD(String storage, String entityID, String folderName, String filePath, UUID tuuid)
    {
        // A null tuuid is passed to the lookup unchanged. A missing row or missing data is logged
        // and recorded as WFS_GETWFD_FAILURE, and null is returned.
        Hashtable dbData = WFSFileMappingCF.getData(storage, entityID, folderName, filePath, tuuid);
        WFD wfd = null;
        if(dbData != null && dbData.get("data") != null)
        {
            wfd = new WFD((String) dbData.get("data"));
        }
        else
        {
            logger.log(Level.INFO, "WFS--> getWFD failed!! wfdData null, storage:{0}::entityID:{1}::filePath:{2}", new Object[]
            {
                storage, entityID, filePath
            });
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_GETWFD_FAILURE.getErrorCode(), 1);
            WFSStats.addErrorStats("WFS_GETWFD_FAILURE");
        }
        return wfd;
    }

    /**
     * Returns the file size of the file.
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param filePath  source path of the file, generally filename
     * @return long value of the size of the file
     */
    public static long getFileSize(String storage, String entityID, String folderName, String filePath)
    {
        // The lookup uses a null tuuid. A missing file goes through getWFD's error recording.
        WFD wfd = getWFD(storage, entityID, folderName, filePath, null);
        if(wfd != null)
        {
            return wfd.getSize();
        }
        // A missing file and an empty file both return 0.
        return 0L;
    }

    /**
     * Returns list of file information i.e. list of WFD object based on inputs
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param count count of files to be retrieved
     * @param wfd WFD object needed to paginate the results, pass null to retrieve the first count entries.
     * @return list of WFD objects
     */
    public static List<WFD> getFileList(String storage, String entityID, String folderName, int count, WFD wfd)
    {
        // Copying the LinkedHashSet into an ArrayList keeps the order in which the entries were
        // first seen.
        Set<WFD> data = Collections.synchronizedSet(getFileSet(storage, entityID, folderName, count, wfd));
        return new ArrayList<WFD>(data);
    }

    /**
     * Returns unique entries of list of file information i.e. Set of WFD object based on inputs
     * @param storage user defined storage string, files will be stored as folders with this name inside DFS
     * @param entityID user defined entityID string, files will be stored as folders with this name inside folderName folder
     * @param folderName user defined folderName string, files will be stored as folders with this name inside storage folder
     * @param count count of unique files to be retrieved
     * @param wfd WFD object needed to paginate the results, pass null to retrieve the first count unique entries.
     * @return Set of WFD objects
     */
    private static LinkedHashSet<WFD> getFileSet(String storage, String entityID, String folderName, int count, WFD wfd)
    {
        // The map keeps one WFD per source path, so its values are unique by path, in insertion
        // order.
        Map<String, WFD> resultMap = Collections.synchronizedMap(getFileMap(storage, entityID, folderName, count, wfd));
        return new LinkedHashSet<WFD>(resultMap.values());
    }

    /**
     * Builds a map from source path to WFD with up to count entries. The first row seen for each
     * path is kept; later rows for the same path are ignored.
     */
    private static LinkedHashMap<String, WFD> getFileMap(String storage, String entityID, String folderName, int count, WFD wfd)
    {
        List<Hashtable> list = new ArrayList();
        LinkedHashMap<String, WFD> resultMap = new LinkedHashMap(), iterateMap = null;
        LinkedHashSet<WFD> resultSet = new LinkedHashSet();

        list = WFSFileMappingCF.getData(storage, entityID, folderName, count, wfd);
        iterateMap = new LinkedHashMap();
        WFD latestwfd = null;
        for(Hashtable<String, String> data : list)
        {
            // Rows without a filepath or ctime are skipped, and they do not advance the pagination
            // cursor.
            if(data.get("filepath") == null || data.get("ctime") == null)
            {
                continue;
            }

            latestwfd = new WFD(data.get("data"));
            resultSet.add(latestwfd);
            if(!resultMap.containsKey(latestwfd.getSourcePath()))
            {
                resultMap.put(latestwfd.getSourcePath(), latestwfd);
            }
        }

        //fetch further pages, starting after the last entry, until count unique files are found
        if(resultMap.size() < count && latestwfd != null)
        {
            // Asks only for the shortfall, starting after the last valid row. For example, with
            // count 5, a page covering paths a, a, b, c, c yields 3 paths, so 2 more are
            // requested. Recursion ends when a page has no valid rows, leaving latestwfd null. It
            // also ends once enough paths are found.
            iterateMap = getFileMap(storage, entityID, folderName, (count - resultMap.size()), latestwfd);
            for(String filepath : iterateMap.keySet())
            {
                latestwfd = iterateMap.get(filepath);
                // Paths already found in earlier pages keep their earlier WFD. The result can
                // still hold fewer than count entries when the later page repeats known paths.
                if(!resultMap.containsKey(filepath))
                {
                    resultMap.put(filepath, latestwfd);
                }
            }
        }
        return resultMap;
    }
}
