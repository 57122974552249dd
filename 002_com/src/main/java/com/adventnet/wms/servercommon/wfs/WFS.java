package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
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
import java.util.regex.Pattern;

/**
 * This class loads and initializes all dependent classes like configuration db other components required by WFS. 
 * To use WFS always use this class and methods.
 *
 */
public class WFS {
    /**
     * All state is static; the class is used through its static methods.
     */
    private static Logger logger = Logger.getLogger(WFS.class.getName());

    /**
     * Used with matches(), so the whole string must consist of these characters.
     */
    private static Pattern pattern = Pattern.compile("[A-Za-z0-9_-]*$") ;

    /**
     * Version stamped on every save that doesn't take one.
     */
    private static int version = 2;
    
    private static boolean isCompress = false;

    /**
     * -1 selects the configured version count in save.
     */
    private static int versionCount = -1;
    
    /**
     * Nothing in this class assigns this, so overloads without gridID pass null.
     */
    private static String gridID = null;
    
    /**
     * Nothing in this class assigns this, so the null default makes save build the DFS path.
     */
    private static String dfsFilePath = null;

    /**
     * Fallback service name for DFS writes. getInputStream uses the literal "wms" instead.
     */
    private static String defaultService = "wms";

    /**
     * True only after a complete initialize(). The reinit methods check it.
     */
    private static boolean initWFS = false;

    /**
     * WFS Initialize, To use WFS Component call this function.
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean initialize() {
        try {
            // Stats come first. Failures there are logged and swallowed inside
            // initInfluxStatsConf, so they never stop initialization.
            initInfluxStatsConf();
        
            // Order matters: configuration, then Cassandra, DFS and cleanup. The first failure
            // returns false without initializing the rest.
            if(!WFSConfManager.initialize()){
                logger.log(Level.SEVERE, "WFSERR--> WFS confManager not initialized");
                return false;
            }
            if(!WFSCassandraManager.initialize()){
                logger.log(Level.SEVERE, "WFSERR--> WFS cassandra manager not initialized");
                return false;
            }
            if(!DFS.initialize()){
                logger.log(Level.SEVERE, "WFSERR--> DFS not initialized");
                return false;
            }

            if(!WFSCleanupManager.initialize()){
                logger.log(Level.SEVERE, "WFSERR--> WFSCleanup not initialized");
                return false;
            }

            // Set only after every component succeeded. Nothing sets it back to false, so a later
            // failed initialize() leaves it true.
            initWFS = true;

            logger.log(Level.INFO, "WFS--> WFS initialized Successfully"); 
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WFSERR--> WFS not initialized Ex:{0}", ex);
            return false;
        }catch(Error er){
            logger.log(Level.SEVERE, "WFSERR--> WFS not initialized Ex:{0}", er);
            throw er;
        }
    }

    public static boolean isWFSInitlized(){
        return initWFS;
    }

    /**
     * WFS Re-Init, To use WFS Component re initalize
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean reInitWFS(){
        
        // Runs the full chain again, stats definitions included.
        return initialize();
    }

    /**
     * WFS Re-Init, To use WFS cassandra component re initalize
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean reInitWFSCassandraManager(){

        // Before the first successful initialize(), these reinit methods do nothing and return
        // true.
        if(isWFSInitlized() && !WFSCassandraManager.initialize()){
            logger.log(Level.SEVERE, "WFSERR--> WFS cassandra manager not initialized while reinit");
            return false;
        }
        return true;
    }

    /**
     * WFS Re-Init, To use WFS confManager component re initalize
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean reInitWFSConfManager(){

        if(isWFSInitlized() && !WFSConfManager.initialize()){
            logger.log(Level.SEVERE, "WFSERR--> WFS confManager not initialized while reinit");
            return false;
        }

        // The cleanup manager is reinitialized after configuration, the same order as in
        // initialize().
        if(isWFSInitlized() && !WFSCleanupManager.initialize()){
            logger.log(Level.SEVERE, "WFSERR--> WFSCleanup not initialized while reinit");
            return false;
        }

        return true;
    }

    /**
     * WFS Re-Init, To use DFS component re initalize
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean reInitDFS(){
        
        if(isWFSInitlized() && !DFS.initialize()){
            logger.log(Level.SEVERE, "WFSERR--> DFS not initialized while reninit");
            return false;
        }
        return true;
    }
    
    /**
     * WFS Re-Init, To use EARManager component re initalize
     * @return True:  1. All dependent component are initialized.
     * @return False: 1. Throws an exception. (Check Stats to find error details.)
     */
    public static boolean reInitEARForWFS(){
        
        if(isWFSInitlized() && !WFSConfManager.initializeWMSEAR()){
            logger.log(Level.SEVERE, "WFSERR--> WFS EARManager not initialized while reinit");
            return false;
        }
        return true;
    } 
    
    private static void initInfluxStatsConf() {
        try {
            Hashtable<String, String> statsDefs = new Hashtable<String, String>();
            statsDefs.put("wfs_overall_data", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_overall_data\",false],[\"servertype\",\"storage\",\"foldername\",\"opr\",\"type\"],[],[\"count\",\"timetaken\"]]");
            statsDefs.put("wfs_monitoring_error", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_monitoring_error\",false],[\"error_type\",\"servertype\",\"cluster\"],[],[\"count\"]]");
            statsDefs.put("wfsfilesize", "[[\"qos\",\"qos_wfs\",\"\",\"qos_wfs_sizemetric\",false,true,\"1024\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"objsize\"]]");
            statsDefs.put("wfstimetaken", "[[\"qos\",\"qos_wfs\",\"\",\"qos_wfs_timemetric\",false,true,\"1\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"timerange\"]]");
            statsDefs.put("wfsfileexpirytime", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_propagation_timerange\",false,true,\"3600000\"],[\"storage\",\"foldername\",\"methodname\"],[],[\"timerange\"]]");
            statsDefs.put("throughput", "[[\"qos\",\"qos_wfs\",\"\",\"throughput_count\",false],[\"type\",\"source\"],[],[\"count\",\"timediff\",\"size\"]]");
            statsDefs.put("hitscounter", "[[\"qos\",\"qos_wfs\",\"\",\"hits_counter\",false],[\"type\",\"source\"],[],[\"count\",\"timediff\"]]");

            // StatsDB starts only if the key definitions load. WFSStats.enableStats runs either
            // way.
            if (StatsConf.loadStatsKeyDef(statsDefs)) {
                StatsDB.initialize();                
                logger.log(Level.INFO, "WFS--> Influx Stats Initialized!!");
            }

            WFSStats.enableStats();

        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS--> Error initializing Influx ", e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_INFLUXSTATS_NOTINITIALIZE.getErrorCode(), 1L);
        }
    }
    
    
    /**
     *
     * @param storage
     * @param folderName
     * @param entityID Use scope id for folder level access when mapping to properties
     * @param sourcePath File name of the location
     * @param gridID
     * @param fis
     * @param size
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param dfsFilePath
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID,  String sourcePath, String gridID, InputStream fis, long size, int versionCount,   String dfsFilePath) throws Exception{
        // Fills in version 2 and the compression default.
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
    
    /**
     *
     * @param storage
     * @param folderName
     * @param entityID Use scope id for folder level access when mapping to properties
     * @param sourcePath File name of the location
     * @param gridID
     * @param fis
     * @param size
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID,  String sourcePath, String gridID, InputStream fis, long size, int versionCount) throws Exception{
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
     
    /**
     *
     * @param storage
     * @param folderName
     * @param entityID Use scope id for folder level access when mapping to properties
     * @param sourcePath File name of the location
     * @param fis
     * @param size
     * @param dfsFilePath
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size,   String dfsFilePath) throws Exception{
        // gridID comes from the static default, which is null because nothing in this class
        // assigns it. versionCount -1 selects the configured limit.
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
    
    /**
     *
     * @param storage
     * @param folderName
     * @param entityID Use scope id for folder level access when mapping to properties
     * @param sourcePath File name of the location
     * @param gridID
     * @param fis
     * @param size
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size) throws Exception{
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
    
    /**
     *
     * @param storage
     * @param folderName
     * @param entityID Use scope id for folder level access when mapping to properties
     * @param sourcePath File name of the location
     * @param fis
     * @param size
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size) throws Exception{
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
    
    /**
     * Saves the file with the given string path and is stored with the parameter given(if any)
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param localFilePath  String file path
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount) throws Exception{
        
        File file= null;
        // A null localFilePath leaves file null, and the FileInputStream constructor then throws
        // NullPointerException before anything is saved.
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            // Size is the file length at open time. The stream is closed after the save returns.
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Saves the file with the given string path and is stored with the parameter given(if any)
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param localFilePath   String file path
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, int versionCount) throws Exception{
        File file= null;
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
        
    }
    
    /**
     * Save the file to WFS with given string path and is stored with parameters given (if any)
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param localFilePath String file path
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath) throws Exception{
        File file=null;
        
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
        
    }
    
    /**
     * Save the file to WFS with given string path and is stored with parameters given (if any)
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param localFilePath String file path
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath) throws Exception{
        File file=null;
        
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * Saves the file with the given file and is stored with parameters given (if any).
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param file 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file ) throws Exception{
        // As with the path variants, size comes from file.length() and the stream is closed after
        // the save.
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Saves the file with the given file and is stored with parameters given (if any).
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param file 
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file, int versionCount  ) throws Exception{
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Save the file with the given file and is stored with parameters given (if any).
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param file
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file ) throws Exception{
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Save the file with the given file and is stored with parameters given (if any).
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param file
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws java.lang.Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file,  int versionCount ) throws Exception{
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param fis
     * @param size
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param dfsFilePath
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size, int versionCount, String dfsFilePath, boolean isCompress ) throws Exception{
        return save(  storage, folderName,   entityID,   sourcePath,  gridID,  fis,  size,  versionCount,   dfsFilePath, version,  isCompress);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param fis
     * @param size
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size, int versionCount, boolean isCompress ) throws Exception{
        return save( storage,  folderName,  entityID,  sourcePath,  gridID,  fis,  size, versionCount,  dfsFilePath, version,  isCompress);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param fis
     * @param size
     * @param dfsFilePath
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size, String dfsFilePath, boolean isCompress ) throws Exception{
        return save( storage,  folderName,  entityID,  sourcePath,  gridID,  fis,  size, versionCount,  dfsFilePath, version,  isCompress);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param fis
     * @param size
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, InputStream fis, long size, boolean isCompress ) throws Exception{
        return save( storage,  folderName,  entityID,  sourcePath,  gridID,  fis,  size, versionCount,  dfsFilePath, version,  isCompress);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param fis
     * @param size
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size, boolean isCompress ) throws Exception{
        return save( storage,  folderName,  entityID,  sourcePath,  gridID,  fis,  size, versionCount,  dfsFilePath, version,  isCompress);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param localFilePath
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount, boolean isCompress) throws Exception{
        File file= null;
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param localFilePath
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, int versionCount, boolean isCompress) throws Exception{
        File file= null;
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param localFilePath
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, boolean isCompress) throws Exception{
        File file=null;
        
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param localFilePath
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, boolean isCompress) throws Exception{
        File file=null;
        
        if(localFilePath!=null){
            file = new File(localFilePath);
        }
        
        try(InputStream fis = new FileInputStream(file)){
            return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, dfsFilePath, version, isCompress);
        }catch(Exception e){
            throw e;
        }
    }

    private static String generateScopeID(){
        // Uniform in [min, max): min 100 and max 200 give 100 to 199. A new Random is made per
        // call. max must exceed min, or Random.nextInt throws IllegalArgumentException.
        return ((new Random().nextInt(WFSConfManager.getMaxScopeRange() - WFSConfManager.getMinScopeRange()) + WFSConfManager.getMinScopeRange()))+"";
    }

    /**
     * 
     * @param wfd
     * @return
     * @throws Exception
     */
    public static WFD save(WFD wfd) throws Exception{
        // Stores only the descriptor row, with no stream. versionCount 1 keeps a single version
        // when cleanup is enabled.
        return save(wfd, 1);
    }

    /**
     * 
     * @param wfd
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @return
     * @throws Exception
     */
    public static WFD save(WFD wfd, int versionCount) throws Exception{
        // With no stream there is no DFS write; only the descriptor row is stored.
        return save(wfd, null, versionCount, null,null);
    }
    
    /**
     * 
     * @param wfd
     * @param fis
     * @return
     * @throws Exception
     */
    public static WFD save(WFD wfd, InputStream fis) throws Exception{
        // versionCount comes from the descriptor's property when set, and it must parse as an
        // integer. The EAR token is fetched only for encrypted descriptors. serviceName falls back
        // to defaultService.
        return save(wfd, fis, (wfd.getAddlProp("versionCount")!= null?Integer.parseInt(wfd.getAddlProp("versionCount")):versionCount), wfd.isEncrypt()?WFSConfManager.getWMSEARRefreshToken():null, (wfd.getAddlProp("serviceName")!= null?wfd.getAddlProp("serviceName"): defaultService) );
    }

    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param sourcePath
     * @param gridID
     * @param fis
     * @param size
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param dfsFilePath
     * @param version
     * @param isCompress
     * @return
     * @throws Exception
     */
    public static WFD save(String storage, String folderName, String entityID,  String sourcePath, String gridID, InputStream fis, long size, int versionCount,   String dfsFilePath, int version, boolean isCompress) throws Exception{
        // The descriptor is assembled from the arguments. A null dfsFilePath lets save generate
        // one.
        WFD wfd= new WFD(storage,entityID);
        wfd.setFolderName(folderName).setSourcePath(sourcePath).setDFSFilePath(dfsFilePath).setBlockID(gridID).setSize(size).setVersion(version);
        return save(wfd, fis, versionCount,null, null);
    }

    /**
     * 
     * @param wfd
     * @param fis
     * @param versionCount Keep how many versions use "-1" for default version limit 
     * @param earToken
     * @param serviceName
     * @return
     * @throws Exception
     */
    public static WFD save(WFD wfd, InputStream fis, int versionCount, String earToken, String serviceName) throws Exception {
        WFD fd = null;

        int versionLimit = 0;
        // Every call stamps a fresh time UUID and replaces any tuuid the caller set. It names this
        // version in the mapping row and in the default DFS path built below.
        wfd.setTuuid(WFSUtil.getTimeUUID()+"");
        if(serviceName == null) {
            serviceName = wfd.getAddlProp("serviceName");
        }
        
        try {
            
            //Actual Size of the file from the client
            WFSStats.addWFSFileSizeStat(wfd.getStorage(),wfd.getFolderName(), "WFS", "SAVE", wfd.getSize());

            long startTime = System.currentTimeMillis();
            // A null stream saves only the mapping row. No scope id is generated, nothing is
            // written to DFS, and the descriptor is stored as given, including any dfsFilePath it
            // already carries.
            if (fis != null) {
                // The scope id is drawn before the path is built because the generated path starts
                // with it.
                wfd.setScopeID(generateScopeID());
                // The default DFS path is scopeID_entityID_folderName_tuuid. For example, scope
                // 150, entity e1 and folder docs give 150_e1_docs_ followed by the tuuid. A path
                // supplied by the caller is kept as is.
                if(wfd.getDfsFilePath() == null){
                    wfd.setDFSFilePath(wfd.getScopeID()+"_"+ wfd.getEntityID()+"_"+wfd.getFolderName()+"_"+wfd.getTuuid());
                }
                
                // Whole-string match against letters, digits, underscore and hyphen. A default
                // path passes only if entityID and folderName use those characters; the hyphens in
                // the tuuid are allowed. A mismatch is only logged, and the write still goes
                // ahead.
                if (!pattern.matcher(wfd.getDfsFilePath()).matches()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("WFSERR--> dfsFilePath contains splCharacters, EntityID=").append(wfd.getEntityID()).append(" dfsFilePath=").append(wfd.getDfsFilePath());
                    logger.log(Level.SEVERE, sb.toString());
                }

                // A length over 255 characters is logged, not rejected.
                if (wfd.getDfsFilePath().length() > 255) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("WFS--> dfsFilePath length greater than 255, EntityID=").append(wfd.getEntityID()).append(" dfsFilePath=").append(wfd.getDfsFilePath());
                    logger.log(Level.SEVERE, sb.toString());
                }
                
                // Encrypted descriptors need an EAR token. When the caller passed none, the
                // configured refresh token is fetched here.
                if(wfd.isEncrypt() && earToken == null ){
                    earToken =WFSConfManager.getWMSEARRefreshToken();
                }

                // From here on, fd, the descriptor returned by DFS, is what gets stored and
                // measured.
                fd = DFS.write(wfd, fis, earToken, (serviceName!= null?serviceName: defaultService));

                WFSStats.addWFSTimeTakenStat(fd.getStorage(),fd.getFolderName(), "DFS", "SAVE", System.currentTimeMillis()-startTime);
                WFSStats.addWFSOverallStat(DC.getServertype(), fd.getStorage(), fd.getFolderName(), "DFS", "WRITE", System.currentTimeMillis() - startTime);
                
                WFSStats.addWFSFileSizeStat(fd.getStorage(),fd.getFolderName(), "DFS", "SAVE", fd.getSize());
            }else{
                fd =wfd;
            }

            // The clock is reset, so the DFS timings above cover only the write.
            startTime = System.currentTimeMillis();
            // The row is keyed by storage, entity, folder, source path and tuuid, and holds the
            // serialised descriptor, which reads rebuild with new WFD(String).
            WFSFileMappingCF.insertData(fd.getStorage(), fd.getEntityID(),fd.getFolderName(), fd.getSourcePath(), UUID.fromString(fd.getTuuid()), fd.toString());

            // The WFS SAVE time measures from here. It covers the version lookup and any cleanup,
            // but not the mapping insert or the DFS write.
            startTime = System.currentTimeMillis();
            
            // Zero or negative means the configured version count, so the -1 default falls through
            // to it. A versionCount of 3 keeps 3 whatever the configuration says.
            versionLimit =( versionCount <=0 ) ? WFSConfManager.getVersionCount() : versionCount ;
            
            // One extra row is fetched to detect going over the limit. With versionLimit 3, a
            // fourth row means at least one version beyond the limit.
            List result = WFSFileMappingCF.getData(new WFD(fd.getStorage(), fd.getEntityID(), fd.getSourcePath(), fd.getFolderName(), null), (versionLimit+1), null, null);
            // The row just inserted is counted too. A single row means this was the first version
            // (CREATE); more means an existing file got a new version (UPDATE).
            if(result.size()>1){
                WFSStats.addWFSOverallStat(DC.getServertype(),fd.getStorage(), fd.getFolderName(), "WFS", "UPDATE", System.currentTimeMillis() - startTime);
            }else{
                WFSStats.addWFSOverallStat(DC.getServertype(),fd.getStorage(), fd.getFolderName(), "WFS", "CREATE", System.currentTimeMillis() - startTime);
            }
            
            // Versions beyond the limit are removed only when cleanup is enabled.
            if(WFSConfManager.isCleanupEnabled() && result.size()>versionLimit){
                // The ctime of the last fetched row becomes the starting tuuid for cleanup, which
                // deletes from that version on, in the mapping's order.
                Hashtable dbData = (Hashtable) result.get(result.size() -1);
                cleanup(fd.getStorage(), fd.getEntityID(),fd.getFolderName(), fd.getSourcePath(), UUID.fromString((String)dbData.get("ctime")));
            }
            WFSStats.addWFSTimeTakenStat(fd.getStorage(),fd.getFolderName(), "WFS", "SAVE", System.currentTimeMillis() - startTime);

            return fd;
        } catch (Exception e) {
            // Every save failure is counted under WFS_BLOCKID_NULL, whatever its cause, and the
            // exception is rethrown.
            logger.log(Level.INFO, "WFS-->[EXCEPTION] save failed! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_BLOCKID_NULL.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_BLOCKID_NULL");
            throw e;
        }
    }
 
    /**
     * 
     * @param wfd
     * @param destPath
     * @return
     * @throws Exception
     */
    public static boolean load(WFD wfd, String destPath) throws Exception {
        // A null descriptor or path returns false without creating a file.
        if (wfd != null && destPath != null ) {
           return  load(wfd, new File(destPath));
        }
        return false;
    }
    
    /**
     * 
     * @param wfd
     * @param file
     * @return
     * @throws Exception
     */
    public static boolean load(WFD wfd, File file) throws Exception{
        if (wfd != null && file != null ) {
            // Opening the stream creates or truncates the destination before the record is looked
            // up, so a missing record still leaves an empty file. The stream is closed here.
            try (FileOutputStream fos = new FileOutputStream(file)){
                return  load(wfd,fos, null, null);
            } catch (Exception ex) {
                throw ex;
            }
        }
        return false;        
    }
    
    /**
     * 
     * @param wfd
     * @param fos
     * @return
     * @throws FileNotFoundException
     * @throws Exception
     */
    public static boolean load(WFD wfd, FileOutputStream fos) throws FileNotFoundException, Exception{
        // The caller owns fos. It is written to but not closed here.
        if (wfd != null ) {
            return  load(wfd,fos, null, null);
        }
        return false;
    }
    
    /** 
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param destPath
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, String destPath) throws Exception {
        // The argument order here is storage, folderName, entityID. getInputStream and delete take
        // entityID before folderName.
        return load( storage,  folderName,  entityID,  filePath, null, destPath); 
    }
    
    /** 
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param tuuid
     * @param destPath
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, UUID tuuid, String destPath) throws Exception {
        // A null destPath makes new File throw NullPointerException.
        return load( storage,  folderName,  entityID,  filePath, tuuid, new File(destPath));
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param file
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, File file ) throws Exception{
       return  load(storage, folderName, entityID, filePath, null,  file);
    }

    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param tuuid
     * @param file
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, UUID tuuid, File file ) throws Exception{
        try (FileOutputStream fos = new FileOutputStream(file)){
            return  load(storage, folderName, entityID, filePath, tuuid, fos);
        } catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param fos
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, FileOutputStream fos ) throws Exception{
        return load(storage, folderName, entityID, filePath, null, fos);
    }
    
    /**
     * 
     * @param storage
     * @param folderName
     * @param entityID
     * @param filePath
     * @param tuuid
     * @param fos
     * @return
     * @throws Exception
     */
    public static boolean load( String storage, String folderName, String entityID, String filePath, UUID tuuid, FileOutputStream fos ) throws Exception{
        // WFD's five-argument constructor takes the source path before the folder name.
        WFD wfd =new WFD(storage, entityID, filePath, folderName, null);
        if(tuuid!= null){
            wfd.setTuuid(String.valueOf(tuuid));
        }
        return load(wfd,fos, null, null);
    }
    
    /**
     * 
     * @param wfd
     * @param fos
     * @param earToken
     * @param serviceName
     * @return
     * @throws Exception
     */
    public static boolean load(WFD wfd, FileOutputStream fos, String earToken, String serviceName) throws Exception {
        // Timing starts before the mapping lookup, so the LOAD times include it, unlike the READ
        // times inside getInputStream.
        long startTime = System.currentTimeMillis();
        // The input stream is closed when this block ends. fos is left open for the caller.
        try (InputStream input = getInputStream(wfd, earToken, serviceName)) {
            if (input == null) {
                logger.log(Level.INFO, "WFS--> load failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_LOAD_FAILURE.getErrorCode(), 1L);
                WFSStats.addErrorStats("WFS_LOAD_FAILURE");
                return false;
            } else {
                // The buffer size comes from configuration. Copying runs until read returns -1.
                byte[] buffer = new byte[WFSConfManager.getWriteBufferSize()];
                int bytesRead = -1;
                while ((bytesRead = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                // Sizes come from the caller's descriptor, not the stored record, because
                // getInputStream works on its own copy.
                WFSStats.addWFSFileSizeStat(wfd.getStorage(),wfd.getFolderName(), "WFS", "LOAD", wfd.getSize());
                WFSStats.addWFSFileSizeStat(wfd.getStorage(),wfd.getFolderName(), "DFS", "LOAD", wfd.getSize());
                
                WFSStats.addWFSTimeTakenStat(wfd.getStorage(),wfd.getFolderName(), "DFS", "LOAD", System.currentTimeMillis()-startTime);
                WFSStats.addWFSTimeTakenStat(wfd.getStorage(),wfd.getFolderName(), "WFS", "LOAD", System.currentTimeMillis()-startTime);
                
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(),wfd.getFolderName(), "DFS", "LOAD", System.currentTimeMillis()-startTime);
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(),wfd.getFolderName(), "WFS", "LOAD", System.currentTimeMillis()-startTime);
                return true;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "WFS--> load failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_LOAD_FAILURE.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_LOAD_FAILURE");
            throw e;
        }
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @return
     * @throws Exception
     */
    public static InputStream getInputStream( String storage,  String entityID, String folderName, String filePath) throws Exception{
        return getInputStream( storage, entityID, folderName, filePath, null);
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @return
     * @throws Exception
     */
    public static InputStream getInputStream( String storage,  String entityID, String folderName, String filePath, UUID tuuid) throws Exception{
        // A missing record makes getWFD return null, which getInputStream turns into a null
        // stream.
        WFD wfd =getWFD(storage, entityID, folderName, filePath, tuuid);
        return getInputStream(wfd);
    }
    
    /**
     * 
     * @param wfd
     * @return
     * @throws Exception
     */
    public static InputStream getInputStream( WFD wfd) throws Exception{
        return getInputStream(wfd, null, null);
    }
    
    /**
     * 
     * @param wfd
     * @param earToken
     * @param serviceName
     * @return
     * @throws Exception
     */
    public static InputStream getInputStream(WFD wfd, String earToken, String serviceName) throws Exception{
        if (wfd != null) {
            
            // The lookup happens before the clock starts, so READ times exclude the mapping query.
            Hashtable<String, String> dbData = WFSFileMappingCF.getData(wfd);
            long startTime = System.currentTimeMillis();
            try {
                long dfsTime = System.currentTimeMillis();
                // The stored descriptor replaces the lookup key only locally; the caller's object
                // is unchanged.
                if (dbData != null && dbData.get("data") != null) { 
                    wfd = new WFD(dbData.get("data"));                    
                }else{
                    return null;
                }

                if(serviceName == null) {
                    serviceName = wfd.getAddlProp("serviceName");
                }

                if(wfd.isEncrypt() && earToken == null ){
                    earToken =WFSConfManager.getWMSEARRefreshToken();
                }

                // The token goes to DFS only for encrypted files. The literal "wms" matches
                // defaultService, so keep the two in step.
                InputStream stream = DFS.read(wfd, (wfd.isEncrypt()? earToken: null), (serviceName!= null?serviceName: "wms"));

                if (stream == null) {                    
                    logger.log(Level.INFO, "WFS--> read failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
                    StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_READ_FAILURE.getErrorCode(), 1L);
                    WFSStats.addErrorStats("WFS_READ_FAILURE");
                    return null;
                } else {
                    WFSStats.addWFSFileSizeStat(wfd.getStorage(),wfd.getFolderName(), "DFS", "READ", wfd.getSize());
                    WFSStats.addWFSFileSizeStat(wfd.getStorage(),wfd.getFolderName(), "WFS", "READ", wfd.getSize());
                    
                    WFSStats.addWFSTimeTakenStat(wfd.getStorage(),wfd.getFolderName(), "DFS", "READ", (System.currentTimeMillis()-startTime));
                    WFSStats.addWFSTimeTakenStat(wfd.getStorage(),wfd.getFolderName(), "WFS", "READ", (System.currentTimeMillis()-startTime));

                    WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(),wfd.getFolderName(), "DFS", "READ", System.currentTimeMillis()-dfsTime);
                    WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(),wfd.getFolderName(), "WFS", "READ", System.currentTimeMillis()-dfsTime);
                    // The caller owns the returned stream and must close it.
                    return stream;
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "WFS--> read failed!! status null storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_READ_FAILURE.getErrorCode(), 1L);
                WFSStats.addErrorStats("WFS_READ_FAILURE");
                throw e;
            }
        }
        // A null descriptor yields null, and no error is recorded.
        return null;
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @return
     * @throws Exception
     */
    public static boolean delete( String storage,  String entityID) throws Exception{
        // Deletes every folder, file and version of the entity.
        return delete(  storage,   entityID,  null);
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @return
     * @throws Exception
     */
    public static boolean delete( String storage,  String entityID, String folderName) throws Exception{
      return  delete(  storage,   entityID,  folderName, null);
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @return
     * @throws Exception
     */
    public static boolean delete( String storage,  String entityID, String folderName, String filePath) throws Exception{
        return  delete(  storage,   entityID,  folderName, filePath, null);
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @return
     * @throws Exception
     */
    public static boolean delete( String storage,  String entityID, String folderName, String filePath, UUID tuuid) throws Exception{
        // Both storage and entityID are required at every delete entry point. A null folder, path
        // or tuuid means all of that level.
        if (storage != null && entityID != null) {
            WFD wfd = new WFD(storage, entityID);
            wfd.setFolderName(folderName).setSourcePath(filePath);
            if(tuuid!= null){
                wfd.setTuuid(String.valueOf(tuuid));
            }
            return delete(wfd);
        } else {
            throw new Exception("entityID/storage is null");
        }
    }
    
    /**
     * 
     * @param wfd
     * @return
     * @throws Exception
     */
    public static boolean delete(WFD wfd) throws Exception {  
        // Page size for the version scan. It narrows to 1 when storage, entity, folder, path and
        // tuuid together name one exact version.
        int limit=1000;
        // Scope narrows with each field given: entity, then folder, then path, then one version. A
        // path without a folder, or a tuuid without a path, is rejected instead of being widened.
        if (wfd.getStorage() != null && wfd.getEntityID() != null) {
            if(wfd.getFolderName()!= null){
                if(wfd.getSourcePath()!= null){
                    if(wfd.getTuuid()!= null){
                        limit =1;
                    }
                }else if(wfd.getTuuid()!= null){
                    throw new Exception("tuuid version not found without filePath");
                }
                StringBuilder sb = new StringBuilder();
                sb.append("WFS-->[WFS] delete the files in, storage=").append(wfd.getStorage())
                        .append(" entityID=").append(wfd.getEntityID())
                        .append(" folderName= ").append(wfd.getFolderName() != null ? wfd.getFolderName() : " ALL ")
                        .append(" filePath= ").append(wfd.getSourcePath() != null ?  wfd.getSourcePath() : " ALL ")
                        .append("tuuid= ").append(wfd.getTuuid() != null ?  wfd.getTuuid() : " ALL");
                logger.log(Level.INFO, sb.toString());
            }else if(wfd.getSourcePath()!= null){
                throw new Exception("filePath not found without folderName");
            }

            boolean refetch = false;

            try {
                // Each pass re-runs the same query from the same start, so progress depends on the
                // rows handled in the previous pass having been removed from the mapping.
                do {
                    // With a tuuid, both start and end are that version, which bounds the range to
                    // it. Without one, the whole scope is scanned.
                    LinkedHashMap<String, WFD> returnList = getAllFileMap(wfd , limit, wfd.getTuuid()!= null ?UUID.fromString(wfd.getTuuid()) : null, wfd.getTuuid()!= null ?UUID.fromString(wfd.getTuuid()) : null);
                    // The key 'next' holds the lookahead row past the page, not a file. Its
                    // presence means more rows remain, and it must be dropped before the loop
                    // below. All other keys are tuuids.
                    if (returnList.get("next") != null) {
                        refetch = true;
                        returnList.remove("next");
                    } else {
                        refetch = false;
                    }
                    
                    if (returnList.size() > 0) {
                        for(String filePath: returnList.keySet()) {
                            if(filePath != null && returnList.get(filePath)!= null) {
                                WFD fd = returnList.get(filePath);
                                // A row missing any of these stops the whole delete with false.
                                // Rows already handled in this call stay deleted.
                                if (fd.getScopeID() != null && fd.getEntityID() != null && fd.getStorage() != null && fd.getFolderName() != null) {
                                    long startTime = System.currentTimeMillis();
                                    // Without force delete the DFS file is kept. The descriptor is
                                    // copied to the attic and only then removed from the mapping,
                                    // so a failed attic insert leaves the mapping row in place.
                                    if (!WFSConfManager.isForceDelete(fd.getStorage(),fd.getFolderName())) {
                                        if (!WFSAtticCF.insert(fd)) {
                                            logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{fd.getStorage(), fd.getEntityID(), fd.getSourcePath()});
                                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                                            WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                                            return false;
                                        } else {
                                            WFSFileMappingCF.deleteData(fd);
                                            WFSStats.addWFSOverallStat(DC.getServertype(),fd.getStorage(),fd.getFolderName(), "WFS", "DELETE", System.currentTimeMillis() - startTime);
                                        }
                                    }else {
                                        // Force delete removes the DFS file first and the mapping
                                        // row only after that succeeds, so a failed DFS delete
                                        // leaves the row for a later attempt.
                                        if(DFS.deleteFile(fd)) {
                                            WFSStats.addWFSOverallStat(DC.getServertype(),fd.getStorage(),fd.getFolderName(), "DFS", "FORCE_DELETE", System.currentTimeMillis() - startTime);
                                            WFSFileMappingCF.deleteData(fd);
                                            WFSStats.addWFSOverallStat(DC.getServertype(),fd.getStorage(),fd.getFolderName(), "WFS", "FORCE_DELETE", System.currentTimeMillis() - startTime);
                                        }else {
                                            try {
                                                // One-second pause before the failure is reported.
                                                // False is returned either way.
                                                Thread.sleep(1000);
                                            } catch (InterruptedException ex) {
                                            }
                                            logger.log(Level.INFO, "WFS-->force delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{fd.getStorage(), fd.getEntityID(), fd.getSourcePath()});
                                            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                                            WFSStats.addErrorStats("WFS_FORCE_DELETE_FAILURE");
                                            return false;
                                        }
                                    }
                                } else {
                                    logger.log(Level.INFO, "WFS-->delete failed!! scope id/entityID null. ScopeID:{0} storage:{1}::entityID:{2}::filePath:{3}", new Object[]{fd.getScopeID(), fd.getStorage(), fd.getEntityID(), fd.getSourcePath()});
                                    StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_SCOPEID_NULL.getErrorCode(), 1L);
                                    WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                                    return false;
                                }                                            
                            }
                        }
                    }   
                } while (refetch);
                return true;
            } catch (Exception e) {
                logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                WFSStats.addErrorStats("WFS_FORCE_DELETE_FAILURE");
                throw e;
            }
        } else {
            throw new Exception("entityID/storage is null");
        }
    }

    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @return
     * @throws Exception
     */
    private static boolean cleanup( String storage,  String entityID, String folderName, String filePath, UUID tuuid ) throws Exception{
        // Works in pages of 10 starting at tuuid. The loop ends when the range comes back
        // empty or a version cannot be removed, so each pass must remove the rows it was given.
        List result = WFSFileMappingCF.getData(new WFD(storage, entityID, filePath,folderName,null), 10, tuuid, null);
        while (result.size() > 0) {
            // The inner cleanup returns false when a version cannot be removed; otherwise this
            // loop ends on an empty page or an exception.
            if (cleanup(storage, entityID, folderName, filePath, tuuid, result)) {
                result = WFSFileMappingCF.getData(new WFD(storage, entityID,filePath,folderName, null), 10, tuuid, null);
            } else {
                return false;
            } 
        }
        return true;
    }

    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @param result
     * @return
     * @throws Exception
     */
    private static boolean cleanup( String storage,  String entityID, String folderName, String filePath, UUID tuuid, List result) throws Exception{
        try {
            
            WFD wfd = null;
            boolean isForceDelete = false;
            for (Object object :result) {
                Hashtable dbData = (Hashtable) object;
                if (dbData != null && dbData.get("data") != null) {
                    wfd = new WFD((String)dbData.get("data"));
                    long startTime = System.currentTimeMillis();
                    if (wfd.getEntityID() != null && wfd.getStorage() != null && wfd.getFolderName() != null) {
                        isForceDelete = WFSConfManager.isForceDelete(wfd.getStorage(),wfd.getFolderName());
                        // Force mode removes the DFS file before the mapping row. The other mode
                        // copies the descriptor to the attic and keeps the DFS file.
                        if (isForceDelete) {
                            // STRATUS entries have no DFS file to delete
                            boolean status= false;
                            // Without both a block id and a DFS path, status stays false and a
                            // failed force delete is reported.
                            if(wfd.getBlockID()!= null && wfd.getDfsFilePath()!= null) {
                                // getType() must be non-null here, because equals is called on it.
                                if(!wfd.getType().equals("STRATUS")) {
                                    status= DFS.deleteFile(wfd);
                                }else {
                                    status= true;
                                }
                            }
                            
                            if (status) {
                                WFSStats.addWFSOverallStat(DC.getServertype(), storage,folderName,wfd.getType(), "FORCE_DELETE", System.currentTimeMillis() - startTime);
                                // tuuid is updated so the exception log below names the last
                                // version reached.
                                tuuid =UUID.fromString(wfd.getTuuid());
                                WFSFileMappingCF.deleteData(wfd);
                                WFSStats.addWFSOverallStat(DC.getServertype(), storage,folderName, "WFS", "FORCE_DELETE", System.currentTimeMillis() - startTime);
                            } else {
                                logger.log(Level.INFO, "WFS-->force delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{storage, entityID, filePath});
                                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                                WFSStats.addErrorStats("WFS_FORCE_DELETE_FAILURE");
                                return false;
                            }
                        } else {
                            if (!WFSAtticCF.insert(wfd)) {
                                logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{storage, entityID, filePath});
                                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                                WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                                return false;
                            }
                        }
                    }

                    if (WFSFileMappingCF.deleteData(wfd)) {
                        WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS", "VERSION_DELETE", System.currentTimeMillis() - startTime);
                    } else {
                        logger.log(Level.INFO, "WFS-->delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{storage, entityID, filePath});
                        StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),  ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                        WFSStats.addErrorStats("WFS_DELETE_FAILURE");
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Cleanup Exception!! storage:" + storage + "::entityID:" + entityID + "::filePath:" + filePath+"::tuuid:"+tuuid, ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CLEANUP_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CLEANUP_FAILED");
            throw ex;
        }
    }
  
    /**
     * 
     * @param storage
     * @param entityID
     * @param limit
     * @return
     */
    public static String[] cleanup(String storage, String entityID, int limit) {
        Hashtable result;
        try {
            // getCleanupData supplies a batch of versions along with a storage and entityID, and
            // that pair is what this method returns.
            result = WFSFileMappingCF.getCleanupData(storage, entityID, limit);
            ArrayList<WFD> resultList =(ArrayList<WFD>) result.get("result");
            storage = (String)result.get("storage") ;
            entityID =(String)result.get("entityID") ;
            for (WFD wfd : resultList ) {               
                // Each version is deleted exactly, by its own tuuid. An exception from one aborts
                // the rest of the batch and the method returns null.
                boolean status= delete(wfd.getStorage(),wfd.getEntityID(),wfd.getFolderName(),wfd.getSourcePath(),UUID.fromString(wfd.getTuuid()));
                logger.log(Level.INFO, "SM-->[WFS][CLEAN] wfsCleanup: status:{0} :: wfd :{1}", new Object[]{status, wfd});
            }
            // Null means the returned table was empty. Null also comes back on any exception.
            if(result.size()<=0){
                return null;
            }
            String[] res = new String[2];
            res[0] = storage;
            res[1] = entityID;
            return res ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "SM-->[EXCEPTION] Exception in wfsCleanupFn:", e);
            return null;
        }
    }
     
    /**
     * 
     * @param wfd
     * @return
     * @throws Exception
     */
    public static boolean isFileExists(WFD wfd) throws Exception {
        if (wfd != null) {
            Hashtable dbData = WFSFileMappingCF.getData(wfd);
            if (dbData != null && dbData.get("data") != null) {
                wfd = new WFD((String) dbData.get("data"));     
            } else {
                return false;
            }
            return (wfd != null && wfd.getDfsFilePath() != null) ? true : false;
        }
        return false;
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @return
     * @throws Exception
     */
    public static boolean isFileExists( String storage,  String entityID, String folderName,String filePath) throws Exception{
        return isFileExists(  storage,   entityID,  folderName,  filePath, null);
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @return
     * @throws Exception
     */
    public static boolean isFileExists( String storage,  String entityID,String folderName, String filePath, UUID tuuid) throws Exception{
        
        WFD wfd= new WFD(storage, entityID, filePath, folderName, null);
        if(tuuid!= null){
            wfd.setTuuid(String.valueOf(tuuid));
        }
        return isFileExists(wfd);
    }
  
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @param tuuid
     * @return
     * @throws Exception
     */
    public static WFD getWFD(String storage, String entityID, String folderName, String filePath, UUID tuuid) throws Exception{
        WFD wfd = new WFD(storage, entityID, filePath,folderName,null);
        if(tuuid!= null){
            wfd.setTuuid(String.valueOf(tuuid));
        }
        Hashtable dbData = WFSFileMappingCF.getData(wfd);
        if(dbData != null && dbData.get("data")!= null){
            wfd = new WFD((String) dbData.get("data"));            
        }else{
            logger.log(Level.INFO, "WFS--> getWFD failed!! wfdData null, storage:{0}::entityID:{1}::filePath:{2}", new Object[]{storage,entityID,filePath});
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_GETWFD_FAILURE.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_GETWFD_FAILURE");
            wfd =null;
        }
        return wfd;
    }

    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param filePath
     * @return
     * @throws Exception
     */
    public static long getFileSize(String storage, String entityID, String folderName, String filePath) throws Exception {
        WFD wfd =getWFD( storage,  entityID,  folderName,  filePath, null);
        if(wfd != null){
            return wfd.getSize();
        }
        // A missing file reports 0, the same as an empty one.
        return 0;
    }
    
    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param count
     * @param wfd
     * @return
     * @throws Exception
     */
    public static List<WFD> getFileList(String storage, String entityID, String folderName, int count, WFD wfd) throws Exception {
        // Order follows the mapping query. The set keeps that order and the list copies it.
        Set<WFD> data = Collections.synchronizedSet(getFileSet(storage, entityID, folderName, count, wfd));
        return new ArrayList<>(data);
    }

    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param count
     * @param wfd
     * @return
     * @throws Exception
     */
    private static LinkedHashSet<WFD> getFileSet(String storage, String entityID, String folderName, int count, WFD wfd) throws Exception {
        Map<String, WFD> resultMap = Collections.synchronizedMap(getFileMap(storage, entityID, folderName, count, wfd));
        resultMap.remove("next");
        return new LinkedHashSet<>(resultMap.values());
    }

    /**
     * 
     * @param storage
     * @param entityID
     * @param folderName
     * @param count
     * @param wfd
     * @return
     * @throws Exception
     */
    private static LinkedHashMap<String, WFD> getFileMap(String storage, String entityID, String folderName, int count, WFD wfd) throws Exception {
        if(wfd ==null){
            wfd = new WFD(storage, entityID, null, folderName, null);
        }
        return getFileMap(wfd, count, null, null);
    }

    /**
     * 
     * @param wfd
     * @param count
     * @param start
     * @param end
     * @return
     * @throws Exception
     */
    private static LinkedHashMap<String, WFD> getFileMap(WFD wfd, int count, UUID start, UUID end) throws Exception{
        // Count is capped at 1000, and one extra row is fetched to detect a further page. Count 50
        // fetches 51; if 51 arrive, the 51st is stored under "next" and 50 remain.
        int limit = 1000;
        List<Hashtable> list = new ArrayList<>();
        LinkedHashMap<String, WFD> resultMap = new LinkedHashMap<>();
        WFD latestwfd = null;
        if (count <= limit) {
            limit = count;
        }
        list = WFSFileMappingCF.getData(wfd, limit + 1, start, end);
        if (list.size() > limit) {
            // The lookahead row goes in first, under the key "next", so it leads the iteration
            // order.
            resultMap.put("next", new WFD((String)list.remove(list.size() - 1).get("data")));
        }
        for (Hashtable<String, String> data : list) {
            latestwfd = new WFD((String)data.get("data"));
            // One entry per source path. The first row seen for a path wins, and later versions of
            // it are skipped.
            if (!resultMap.containsKey(latestwfd.getSourcePath())) {
                resultMap.put(latestwfd.getSourcePath(), latestwfd);
            }
        }
        return resultMap;
    }
    
    /**
     * Like getFileMap, but keyed by tuuid, so every version is kept. "next" again marks the
     * lookahead row.
     */
    public static LinkedHashMap<String, WFD> getAllFileMap(WFD wfd, int count, UUID start, UUID end) throws Exception{
        int limit = 1000;
        List<Hashtable> list = new ArrayList<>();
        LinkedHashMap<String, WFD> resultMap = new LinkedHashMap<>();
        WFD latestwfd = null;
        if (count <= limit) {
            limit = count;
        }
        list = WFSFileMappingCF.getData(wfd, limit + 1, start, end);
        if (list.size() > limit) {
            resultMap.put("next", new WFD((String)list.remove(list.size() - 1).get("data")));
        }
        for (Hashtable<String, String> data : list) {
            latestwfd = new WFD((String)data.get("data"));
            resultMap.put(latestwfd.getTuuid(), latestwfd);
        }
        return resultMap;
    }

    /**
     * 
     * @param wfd
     * @param prefix
     * @param count
     * @return
     * @throws Exception
     */
    private static Hashtable<String, Object> getFolderWithPrefix(WFD wfd,  String prefix, int count) throws Exception{
        // Gathers up to count matches, capped at 1000, by paging through getAll and filtering. The
        // prefix is a substring test on the folder name, not a starts-with test.
        int limit = 1000;
        if(count > limit){
            count = limit;
        }
        Hashtable<String, Object> resultData = new Hashtable<String, Object>();
        resultData.put("data", new ArrayList<WFD>());
        WFD nextFD = null;
        boolean refetch = false;
        do {
            refetch = false;
            Hashtable<String, Object> getData = getAll(wfd, count);
            if (getData != null ) {
                // Every lookahead is followed, since folders holding the prefix need not be
                // next to each other.
                if(prefix!= null && getData.get("next")== null){
                    nextFD= null;
                }else{
                    nextFD= (WFD)getData.remove("next");
                }
                
                ArrayList<WFD> matchList =new ArrayList<>();
                
                for(WFD fd: (ArrayList<WFD>) getData.get("data")) {
                    if(prefix != null && !fd.getFolderName().contains(prefix)) {
                        continue;
                    }
                    matchList.add(fd);
                }

                ((List<WFD>)resultData.get("data")).addAll(matchList);
                
                if (nextFD != null) {
                    // For example, count 100 with 40 matches on this page asks for 60 more,
                    // starting at the lookahead row.
                    if(matchList.size()< count){
                        refetch = true;
                        count-= matchList.size();
                        wfd= nextFD;                    
                    }else{
                        // A full page returns the lookahead to the caller as "next".
                        resultData.put("next", nextFD);
                    }
                } else {
                    refetch = false;
                }
            }
        } while (refetch);
        
        return resultData;
    }
    
    /**
     * 
     * @param wfd
     * @param prefix
     * @param count
     * @return
     * @throws Exception
     */
    public static Hashtable<String, Object> getFileWithPrefix(WFD wfd,  String prefix, int count) throws Exception{
        int limit = 1000;
        if(count > limit){
            count = limit;
        }
        // The folder is mandatory: a match needs the same folder and a source path containing the
        // prefix.
        if(wfd.getFolderName() == null) {
            throw new Exception("Folder Name is manadatory");
        }
        Hashtable<String, Object> resultData = new Hashtable<String, Object>();
        resultData.put("data", new ArrayList<WFD>());
        WFD nextFD = null;
        boolean refetch = false;
        do {
            refetch = false;
            Hashtable<String, Object> getData = getAll(wfd, count);
            if (getData != null ) {
                // Stops as soon as the lookahead leaves the folder.
                if(prefix!= null && (getData.get("next")== null || !((WFD) getData.get("next")).getFolderName().equals(wfd.getFolderName()))){
                    nextFD= null;
                }else{
                    nextFD= (WFD)getData.remove("next");
                }
                
                ArrayList<WFD> matchList =new ArrayList<>();
                
                for(WFD fd: (ArrayList<WFD>) getData.get("data")) {
                    if(prefix != null && ( !fd.getFolderName().equals(wfd.getFolderName()) || !fd.getSourcePath().contains(prefix))) {
                        continue;
                    }
                    matchList.add(fd);
                }

                ((List<WFD>)resultData.get("data")).addAll(matchList);
                
                if (nextFD != null) {
                    if(matchList.size()< count){
                        refetch = true;
                        count-= matchList.size();
                        wfd= nextFD;                    
                    }else{
                        resultData.put("next", nextFD);
                    }
                }
            }
        } while (refetch);
        
        return resultData;
    }
    
    /**
     * 
     * @param wfd
     * @param limit
     * @return
     * @throws Exception
     */
    public static Hashtable<String, Object> getAll(WFD wfd, int limit) throws Exception{
        int count = 1000;
        if (wfd == null) {
            throw new Exception("WFD Null,storage and entityid mandatory");
        }
        // The limit is capped at 1000, then one extra row is requested. Limit 10 fetches 11, and
        // an 11th row becomes "next".
        if (count <= limit) {
            limit = count;
        }
        limit = limit +1;
      
        List<WFD> wfdList = new ArrayList<>();
        Hashtable<String, Object> result =new Hashtable<String, Object>();
        WFD next =null;
        // An explicit type property wins. Otherwise the type is ALL without a folder and FOLDER
        // with one.
        String type = (String) wfd.getAddlProp("type");
        if(type == null){
            type="ALL";
            if(wfd.getFolderName()!=null) {
                type= "FOLDER";
            }
        }
        
        wfdList = WFSFileMappingCF.getAllData(wfd, limit, type);
        
        if(wfdList.size()== limit){
             next= wfdList.remove(wfdList.size() -1);
             // The type is stamped on the lookahead, so passing it back in resumes the same kind
             // of scan.
             next.putAddlProp("type", type);
        }
        
        result.put("data", wfdList);
        
        if(next!= null){
            result.put("next", next);
        }
        return result;
    }

    /**
     * Renames every version of the given file; renameType 1 changes the folder name, 2 changes the source path.
     * @param wfd
     * @param renameType
     * @param renameValue
     * @return
     * @throws Exception
     */
    public static LinkedHashMap<String, WFD> renameWFS(WFD wfd, int renameType, String renameValue) throws Exception{
        // The descriptor's tuuid must be set, since UUID.fromString throws on null. Versions are
        // read from that tuuid on, in pages of 1000.
        LinkedHashMap<String, WFD> allFileMap = new LinkedHashMap<>();
        UUID start = UUID.fromString(wfd.getTuuid());
        WFD nextFD = null;
        do {
            LinkedHashMap<String, WFD> pageMap = getAllFileMap(wfd, 1000, start, null);
            nextFD = pageMap.remove("next");
            for (String tuuid : pageMap.keySet()) {
                WFD fd = pageMap.get(tuuid);
                // A copy made through the serialised form keeps the old keys, because fd is changed in
                // place below.
                WFD oldfd = new WFD(fd.toString());
                if (renameType == 1) {
                    fd.setFolderName(renameValue);
                } else if (renameType == 2) {
                    fd.setSourcePath(renameValue);
                }
                // The new row is written first and the old one removed after, so a failure between the
                // two leaves both rows instead of neither.
                WFSFileMappingCF.insertData(fd.getStorage(), fd.getEntityID(), fd.getFolderName(), fd.getSourcePath(), UUID.fromString(fd.getTuuid()), fd.toString());
                WFSFileMappingCF.deleteData(oldfd);
            }
            allFileMap.putAll(pageMap);
            if (nextFD != null) {
                start = UUID.fromString(nextFD.getTuuid());
            }
        } while (nextFD != null);
        return allFileMap;
    }

}
