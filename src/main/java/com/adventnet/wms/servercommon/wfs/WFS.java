package com.adventnet.wms.servercommon.wfs;

import com.adventnet.dfs.DFSClient;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.fs.FSConstants;
import com.adventnet.wms.servercommon.components.fs.FSInputStream;
import com.adventnet.wms.servercommon.components.fs.FSTaskExecutor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.wfs.WFSConstants.ErrorType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Static entry points that keep file records in WFSDB and file content in DFS.
 */
public class WFS {

  private WFS(){

  }

  private static java.util.logging.Logger logger = Logger.getLogger(WFS.class.getName());
  private static boolean initWFS = false;
  /**
   * Each check returns true when data is missing. folderCheck adds folderName to wfdCheck, and
   * filePathCheck adds sourcePath to folderCheck.
   */
  private static Predicate<WFD> wfdCheck = (wfd) -> (wfd == null) || (wfd.getStorage() == null) || (wfd.getEntityID() == null); // No I18N
  private static Predicate<WFD> folderCheck = (wfd) -> wfdCheck.test(wfd) || (wfd.getFolderName() == null);   // No I18N
  private static Predicate<WFD> filePathCheck = (wfd) -> folderCheck.test(wfd) || (wfd.getSourcePath() == null);   // No I18N
  /**
   * True when any path field is missing or scopeID, dfsFilePath or blockID is null; false only for
   * a record with every DFS field set.
   */
  static Predicate<WFD> dfsCheck = (wfd) -> filePathCheck.test(wfd) || (wfd.getScopeID() == null) || (wfd.getDfsFilePath() == null) || (wfd.getBlockID() ==null); // No I18N
  /**
   * Gives a random value in [min, max); min 100 and max 200 give 100..199. Random.nextInt throws
   * IllegalArgumentException when max is not greater than min.
   */
  private static Supplier<String> generateScopeID = () -> "" + (new Random().nextInt(WFSConfManager.getMaxScopeRange() -  WFSConfManager.getMinScopeRange()) + WFSConfManager.getMinScopeRange());  // No I18N
  /**
   * For example, storage "docs" with "WRITE" gives "docs_WRITE".
   */
  private static final BiFunction<String, String, String> GET_OPR = (storage, streamType) -> new StringBuilder().append(storage).append("_").append(streamType).toString();   // No I18N
  private static int version = 2;
  private static String defaultService = "wms";   // No I18N
  /**
   * Used with matches(), so the whole string must be letters, digits, '_' or '-'. An empty string
   * matches.
   */
  private static java.util.regex.Pattern pattern = Pattern.compile("[A-Za-z0-9_-]*$");   // No I18N
  private static WFSNotifyListener notifyListener = null;

  /**
   *
   * @return isWFSInitlized
   */
  public static boolean isWFSInitlized(){
    return initWFS;
  }

  /**
   * Only one listener is kept; a new registration replaces the old one, and null clears it.
   */
  public static void registerWFSListener(WFSNotifyListener notify){
    notifyListener = notify;
  }

  public static WFSNotifyListener getWFSNotifyListener(){
    return notifyListener;
  }

  /**
   * 
   * @return isWFSInitlized/false
   */
  public static synchronized boolean initialize() {
    long ms = System.currentTimeMillis();
    try {
      if (!isWFSInitlized()) {
        initInfluxStatsConf();
        boolean wfsConfStatus = WFSConfManager.initialize();
        boolean cassandraStatus = WFSCassandraManager.initialize();
        boolean dfsStatus = DFS.initialize();
        if (wfsConfStatus && cassandraStatus && dfsStatus) {
          initWFS = true;
          logger.log(Level.INFO, "WFS--> [WFS] WFS initialized Successfully. wfsConfStatus:{0} :: cassandraStatus:{1} :: dfsStatus:{2}", new Object[]{wfsConfStatus, cassandraStatus, dfsStatus});    // No I18N
        } else {
          logger.log(Level.SEVERE, "WFSERR--> [WFS_FAIL] WFS not initialized. wfsConfStatus:{0} :: cassandraStatus:{1} :: dfsStatus:{2}", new Object[]{wfsConfStatus, cassandraStatus, dfsStatus});    // No I18N
          return false;
        }
      }
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "WFSERR--> [WFS_FAIL] WFS not initialized Ex:{0}", ex);   // No I18N
      throw ex;
    } catch (Error er) {
      logger.log(Level.SEVERE, "WFSERR--> [WFS_FAIL] WFS not initialized Ex:{0}", er);   // No I18N
      throw er;
    }finally{
        logger.log(Level.INFO, "WFS--> [WFS] WFS Initialization status:{0} timeTaken:{1}", new Object[]{initWFS,(System.currentTimeMillis() - ms)});   // No I18N
    }
    return initWFS;
  }

  /**
   * Stats setup failures are logged and recorded but never stop initialization. StatsDB is started
   * only when the key definitions load, while enableStats runs in either case unless something
   * threw before it.
   */
  private static void initInfluxStatsConf() {
    try {
      Hashtable<String, String> statsDefs = new Hashtable<>();
      statsDefs.put("wfs_overall_data", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_overall_data\",false],[\"servertype\",\"storage\",\"foldername\",\"opr\",\"type\"],[],[\"count\",\"timetaken\"]]");
      statsDefs.put("wfs_monitoring_error", "[[\"qos\",\"qos_wfs\",\"\",\"wfs_monitoring_error\",false],[\"error_type\",\"servertype\",\"cluster\"],[],[\"count\"]]");
      statsDefs.put("wfsfilesize","[[\"qos\",\"qos_wfs\",\"\",\"qos_wfs_sizemetric\",false,true,\"1024\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"objsize\"]]");
      statsDefs.put("wfstimetaken","[[\"qos\",\"qos_wfs\",\"\",\"qos_wfs_timemetric\",false,true,\"1\"],[\"storage\",\"foldername\",\"type\",\"opr\"],[],[\"timerange\"]]");
      statsDefs.put("wfsfileexpirytime","[[\"qos\",\"qos_wfs\",\"\",\"wfs_propagation_timerange\",false,true,\"3600000\"],[\"storage\",\"foldername\",\"methodname\"],[],[\"timerange\"]]");
      statsDefs.put("filethroughput", "[[\"qos\",\"qos_wfs\",\"\",\"filethroughput\",false],[\"servertype\",\"storageType\",\"streamType\",\"opr\"],[],[\"count\",\"timediff\",\"size\"]]");
      statsDefs.put("filethroughputsize", "[[\"qos\",\"qos_wfs\",\"\",\"filethroughputsize\",false,true,\"1024\"],[\"servertype\",\"storageType\",\"streamType\",\"opr\"],[],[\"objsize\"]]");
      statsDefs.put("filethroughputtime", "[[\"qos\",\"qos_wfs\",\"\",\"filethroughputtime\",false,true,\"10\"],[\"servertype\",\"storageType\",\"streamType\",\"opr\"],[],[\"timerange\"]]");
      statsDefs.put("throughput","[[\"qos\",\"qos_wfs\",\"\",\"throughput_count\",false],[\"type\",\"source\"],[],[\"count\",\"timediff\",\"size\"]]");
      statsDefs.put("hitscounter","[[\"qos\",\"qos_wfs\",\"\",\"hits_counter\",false],[\"type\",\"source\"],[],[\"count\",\"timediff\"]]");
      if (StatsConf.loadStatsKeyDef(statsDefs)) {
        StatsDB.initialize();
        logger.log(Level.INFO, "WFS--> Influx Stats Initialized!!");
      }
      WFSStats.enableStats();
    } catch (Exception e) {
      logger.log(Level.SEVERE, "WFS--> Error initializing Influx ", e); // No I18N
      StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_INFLUXSTATS_NOTINITIALIZE.getErrorCode(),1L);
    }
  }

  /**
   * 
   * @return true if WFS is successfully initilized
   */
  public static boolean reInitWFS(){
    // Clearing the flag makes initialize() run every step again, including the stats setup. Until
    // it finishes, isWFSInitlized() reports false.
    initWFS = false;
    return initialize();
  }

  /**
   *
   * @return true if WFS cassandra Manager is successfully initlized
   */
  public static boolean reInitWFSCassandraManager(){
    if(!WFSCassandraManager.initialize()){
      logger.log(Level.SEVERE,"WFSERR--> [WFS_FAIL] WFS cassandra manager not initialized while reinit");   // No I18N 
      return false;
    }
    return true;
  }

  /**
   *
   * @return true if wfs config manager is successfully initlized
   */
  public static boolean reInitWFSConfManager(){
    if(!WFSConfManager.initialize()){
      logger.log(Level.SEVERE,"WFSERR--> [WFS_FAIL] WFS confManager not initialized while reinit");   // No I18N
      return false;
    }
    return true;
  }

  /**
   *
   * @return true if DFS is successfully re-initilized
   */
  public static boolean reInitDFS(){
    if(!DFS.initialize()){
      logger.log(Level.SEVERE,"WFSERR--> [WFS_FAIL] DFS not initialized while reninit");   // No I18N
      return false;
    }
    return true;
  }

  /**
   *
   * @return true if wfs EAR manager is successfully initlized
   */
  public static boolean reInitEARForWFS() throws Exception{
    if(!WFSConfManager.initializeWMSEAR()){
      logger.log(Level.SEVERE,"WFSERR--> [WFS_FAIL] WFS EARManager not initialized while reinit");   // No I18N
      return false;
    }
    return true;
  }

  /**
   * Returns the WFS records whose folder name starts with the folder name of the given WFD.
   *
   * @return Hashtable - The returned hashtable contains
   * // "data" -List<WDF>,
   * // "next" - WFD
   * @throws Exception
   */
  public static Hashtable<String,Object> getFolderWithPrefix( WFD wfd, int count) throws Exception {
    // Needs storage, entityID and folderName. getFileWithPrefix runs the same query but also needs
    // sourcePath.
    if(folderCheck.test(wfd)){
      throw new Exception("WFD Null/storage/entityid/foldername missing");// No I18N
    }
    return WFSDB.getAllPrefix(wfd, count);
  }

  /**
   * Returns the WFS records whose file path starts with the file path of the given WFD.
   *
   * @return The returned hashtable contains
   * "data" -List<WDF>,
   * "next" - WFD
   *
   * @throws Exception
   */
  public static Hashtable<String,Object> getFileWithPrefix( WFD wfd, int count) throws Exception {
    if(filePathCheck.test(wfd)){
      throw new Exception("WFD Null/storage/entityid/foldername/filepath missing");     // No I18N
    }
    return WFSDB.getAllPrefix(wfd, count);
  }

  /**
   * getWFD for input storage, filePath,entityID and FolderName
   *
   * @return WFD
   * @throws Exception
   */
  public static WFD getWFD(String storage, String entityID, String folderName, String filePath, UUID tuuid) throws Exception {
    WFD wfd = new WFD(storage, entityID);
    wfd.setFolderName(folderName);
    wfd.setSourcePath(filePath);
    if(tuuid != null) {
      wfd.setTuuid(String.valueOf(tuuid));
    }
    // The key fields are replaced by the stored record. A stored record without a path throws, and
    // no match returns null after recording a GETWFD error.
    Hashtable dbData = WFSDB.getWFS(wfd, 1);
    if(dbData!=null && dbData.get("data") != null){
      wfd = (WFD) ((List)dbData.get("data")).get(0);
      if(filePathCheck.test(wfd)){
        throw new Exception("Insufficent WFD data, unable to getWFD, WFD= "+ wfd);      // No I18N
      }
    }
    else{
      logger.log(Level.INFO,"WFS--> [WFS_FAIL] getWFD failed!! wfdData null, storage:{0}::entityID:{1}::filePath:{2}",new Object[]{storage,entityID,filePath});    // No I18N
      StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_GETWFD_FAILURE.getErrorCode(),1L);
      WFSStats.addErrorStats(ErrorType.WFS_GETWFD_FAILURE);
      wfd = null;
    }
    return wfd;
  }

  /**
   * getFileSize for input storage, filePath,entityID and FolderName
   *
   * @return size of the file, 0 if there is no matching WFD
   * @throws Exception
   */
  public static long getFileSize(String storage, String entityID, String folderName, String filePath) throws Exception{
    WFD wfd = getWFD(storage,entityID,folderName,filePath,null);
    // 0 is returned both for a missing record and for an empty file.
    return (wfd!=null)? wfd.getSize() : 0 ;
  }

  /**
   * return hashtable
   *  "data" -List<WDF> ,
      "next" - WFD,
   * @param wfd
   * @param limit
   * @return Hashtable<String, Object>
   * @throws Exception
   */
  public static Hashtable<String, Object> getAll(WFD wfd, int limit) throws Exception {
    // Only storage and entityID are required; the other fields narrow the match.
    if(wfdCheck.test(wfd)){
      throw new Exception("WFD Null,storage and entityid mandatory");   // No I18N
    }
      return WFSDB.getWFS(wfd, limit);

  }

  /**
   * Used for renaming folder or  file name in WFS
   * throws exception if renameType is invalid
   * @return boolean - true on completion
   * @throws Exception
   */
  public static boolean renameWFS(WFD wfd, int renameType, String renameValue) throws Exception {
    // Only 1 (rename folder) and 2 (rename file) are accepted.
    if( renameType > 2 || renameType <= 0) {
      throw new Exception("Invalid renameType, set 1:RENAMEFOLDER / 2:RENAMEFILE");       // No I18N
    }
    int count = 1;
    do{
      // count starts at 1, so the 1 s pause comes before the 10th, 20th, ... page of 100.
      if(count % 10 == 0){
        Thread.sleep(1000);
      }
      Hashtable<String, Object> result = WFSDB.getAll(wfd, 100);
      List<WFD> resultList = (List<WFD>) result.get("data");	// No I18N
      if(resultList.size()==0){
        logger.log(Level.INFO,"WFS--> [WFS_FAIL] getAll failed!! wfdDataList null,renameWFS storage:{0}::entityID:{1}::filePath:{2}",new Object[]{wfd.getStorage(),wfd.getEntityID(),wfd.getDfsFilePath()});    // No I18N
      }
      // store the renamed record and remove the old one
      for(WFD fd : resultList){
        // The old record is copied through its toString form before the fields change, so
        // deleteWFS targets the old key and not the renamed one.
        WFD oldfd = new WFD(fd.toString()); // No I18N
        if(renameType == 1) {   //renaming Folder
          fd.setFolderName(renameValue);
        }else if(renameType == 2) {   //renaming file
          fd.setSourcePath(renameValue);
        }
        // The new record is put before the old one is deleted, so a failure between the two leaves
        // both records rather than neither.
        WFSDB.putWFS(fd);
        WFSDB.deleteWFS(oldfd);
      }
      wfd = (WFD) result.get("next");
      count++;
    }while(wfd!=null);
    return true;
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param localFilePath
   * @param versionCount
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, int versionCount) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, localFilePath, versionCount, null, version ,false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param localFilePath  absolute path/src being uri
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath) throws Exception {
    return save(storage, folderName, entityID, sourcePath, gridID, localFilePath, 1, null, version, false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param localFilePath
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, localFilePath, 1, null, version , false);
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param localFilePath
   * @param versionCount
   * @throws Exception
   * @return WFD that has been written
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridID, localFilePath, versionCount, null,version, false);
  }


  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param localFilePath
   * @param versionCount
   * @param isCompress
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount, boolean isCompress) throws Exception {
    return save(storage, folderName, entityID, sourcePath, gridID, localFilePath, versionCount, null, version, isCompress);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param localFilePath
   * @param versionCount
   * @param isCompress
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, int versionCount, boolean isCompress) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, localFilePath, versionCount, null, version, isCompress);
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param localFilePath
   * @param isCompress
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, boolean isCompress) throws Exception {
    return save(storage, folderName, entityID, sourcePath, gridID, localFilePath, 1, null, version, isCompress);
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param localFilePath
   * @param isCompress
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String localFilePath, boolean isCompress) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, localFilePath, 1, null, version, isCompress);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param localFilePath
   * @param versionCount
   * @param dfsFilePath
   * @param version
   * @param isCompress
   * @return WFD that has been written
   * @throws Exception
   */
  @Deprecated
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, String localFilePath, int versionCount, String dfsFilePath, int version, boolean isCompress) throws Exception{
    // File.length() is 0 for a missing file; the FileInputStream opened later then throws
    // FileNotFoundException.
    File file = new File(localFilePath);
    return save(storage, folderName, entityID, sourcePath, gridID, file, file.length(), versionCount, null, version, false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param file
   * @param versionCount
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file, int versionCount) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, file,file.length(), versionCount, null, version , false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param file
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, File file) throws Exception {
    return save(storage, folderName, entityID, sourcePath, null, file,file.length(), 1, null, version , false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param file
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file) throws Exception {
    return save(storage, folderName, entityID, sourcePath, gridID, file,file.length(), 1, null, version , false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param file
   * @param versionCount
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file, int versionCount) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridID, file,file.length(), versionCount, null , version, false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridID
   * @param file
   * @param size
   * @param versionCount
   * @param dfsFilePath
   * @param version
   * @param isCompress
   * @throws Exception
   * @return WFD that has been written
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridID, File file, long size, int versionCount, String dfsFilePath, int version,boolean isCompress) throws Exception{
    // The stream is opened and closed here, and the size passed on is file.length() at the moment
    // of the call.
    try (FileInputStream fis = new FileInputStream(file)){
      return save(storage, folderName, entityID, sourcePath, gridID, fis, file.length(), versionCount, null, version, false);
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
   * @param fis
   * @param size
   * @param dfsFilePath
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size, String dfsFilePath) throws Exception{
    return save(storage, folderName, entityID, sourcePath, null, fis, size, 1, null, version ,false);
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridId, fis, size, 1, null, version , false);
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param versionCount
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, int versionCount) throws Exception{
    return save(storage, folderName, entityID, sourcePath,gridId, fis, size, versionCount, null, version,false);
  }


  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param versionCount
   * @param dfsFilePath
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, int versionCount, String dfsFilePath) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridId, fis, size, versionCount,dfsFilePath, version,false);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param fis
   * @param size
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size) throws Exception{
    return save(storage, folderName, entityID, sourcePath, null, fis, size, 1, null, version, false );
  }

  /**
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param versionCount
   * @param dfsFilePath
   * @param isCompress
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, int versionCount, String dfsFilePath,boolean isCompress) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridId, fis, size, versionCount,dfsFilePath, version,isCompress);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param versionCount
   * @param isCompress
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, int versionCount, boolean isCompress) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridId, fis, size, versionCount, null, version, isCompress);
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
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis,  long size, String dfsFilePath, boolean isCompress)throws Exception{
    return save(storage, folderName, entityID, sourcePath, null, fis, size, 1, dfsFilePath, version, isCompress);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param isCompress
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, boolean isCompress) throws Exception{
    return save(storage, folderName, entityID, sourcePath, gridId, fis, size, 1, null, version, isCompress);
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
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, InputStream fis, long size, boolean isCompress) throws Exception{
    return save(storage, folderName, entityID, sourcePath, null, fis, size, 1, null, version, isCompress);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param sourcePath
   * @param gridId
   * @param fis
   * @param size
   * @param versionCount
   * @param dfsFilePath
   * @param version
   * @param isCompress
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(String storage, String folderName, String entityID, String sourcePath, String gridId, InputStream fis, long size, int versionCount, String dfsFilePath, int version,boolean isCompress) throws Exception{
    // Delegates with null earToken and serviceName, so the token is fetched only for encrypted
    // files and the service defaults to "wms".
    WFD wfd = new WFD(storage,entityID);
    wfd.setFolderName(folderName).setSourcePath(sourcePath).setDFSFilePath(dfsFilePath).setBlockID(gridId).setSize(size).setVersion(2);
    return save(wfd, fis, versionCount, null, null);
  }

  /**
   *
   * @param wfd
   * @param fis
   * @return WFD that has been written
   * @throws Exception
   */
  public static WFD save(WFD wfd, InputStream fis) throws Exception{
    // versionCount comes from the "versionCount" property when present, and Integer.parseInt
    // throws on a non-numeric value. Otherwise it is 1.
    return save(wfd, fis, (wfd.getAddlProp("versionCount") != null) ? Integer.parseInt(wfd.getAddlProp("versionCount")) : 1, null, null);
  }

  /**
   *
   * @param wfd
   * @throws Exception
   * @return WFD that has been written
   */
  public static WFD save(WFD wfd) throws Exception{
    return save(wfd, 1);
  }

  /**
   *
   * @param wfd
   * @param versionCount
   * @throws Exception
   * @return WFD that has been written
   */
  public static WFD save(WFD wfd, int versionCount) throws Exception{
    // With no stream, only the record is saved and no DFS write takes place.
    return save(wfd ,null ,versionCount,null,null);
  }

  /**
   *
   * @param wfd
   * @param destPath
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(WFD wfd, String destPath) throws Exception {
    return load(wfd, new File(destPath));
  }

  /**
   *
   * @param wfd
   * @param file
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(WFD wfd, File file) throws Exception{
    // FileOutputStream creates or truncates the file before the lookup, so a failed load leaves an
    // empty or partly written file.
    try (OutputStream fos = new FileOutputStream(file)){
      return load(wfd, fos, null, null);
    }catch(Exception ex){
      throw ex;
    }
  }

  /**
   *
   * @param wfd
   * @param fos
   * @return boolean - true if successfull execution else false
   * @throws FileNotFoundException
   * @throws Exception
   */
  public static boolean load(WFD wfd, OutputStream fos) throws FileNotFoundException , Exception {
    return load(wfd, fos, null, null);
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param filePath
   * @param destPath
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, String destPath) throws Exception {
    // The stream opened here is closed by the delegate.
    return load(storage, folderName, entityID, filePath, null, new FileOutputStream(destPath));
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param filePath
   * @param tuuid
   * @param destPath
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, String destPath) throws Exception {
    return load(storage, folderName, entityID, filePath, tuuid, new FileOutputStream(destPath));
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param filePath
   * @param file
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, File file) throws Exception {
    return load(storage, folderName, entityID, filePath, null, new FileOutputStream(file));
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param filePath
   * @param tuuid
   * @param file
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, File file) throws Exception {
    return load(storage, folderName, entityID, filePath, tuuid, new FileOutputStream(file));
  }

  /**
   *
   * @param storage
   * @param folderName
   * @param entityID
   * @param filePath
   * @param fos
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, OutputStream fos) throws Exception {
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
   * @return boolean - true if successfull execution else false
   * @throws Exception
   */
  public static boolean load(String storage, String folderName, String entityID, String filePath, UUID tuuid, OutputStream fos) throws Exception {
    WFD wfd = new WFD(storage, entityID);
    wfd.setFolderName(folderName);
    wfd.setSourcePath(filePath);
    if(tuuid != null) {
      wfd.setTuuid(String.valueOf(tuuid));
    }
    // The caller's stream is closed in every outcome, so it cannot be reused after this call.
    try (OutputStream out = fos){
      return load(wfd, fos, null, null);
    }catch(Exception ex){
      throw ex;
    } finally{
      fos.close();
    }
  }

  /**
   * Copies the file pointed by wfd to the given stream.
   *
   * @param wfd
   * @param fos
   * @param earToken
   * @param serviceName
   * @return boolean - true if successfull execution, throws otherwise
   * @throws Exception
   */
  public static boolean load(WFD wfd, OutputStream fos, String earToken, String serviceName) throws Exception {
    // Copies the whole file into fos and leaves closing fos to the caller. The result is true or
    // an exception, never false. In either case, stats are recorded under "LOAD" or "LOADFAIL".
    long startTime = System.currentTimeMillis();
    boolean status = false;
    try(InputStream input = getInputStream(wfd, earToken, serviceName)){
      byte[] buffer = new byte[WFSConfManager.getWriteBufferSize()];
      int bytesRead = -1;
      while ((bytesRead = input.read(buffer)) != -1) {
        fos.write(buffer, 0, bytesRead);
      }
      status = true;
    }
    catch(Exception e){
      logger.log(Level.SEVERE,"WFS--> [WFSEXCEPTION][WFS] load failed!! status null storage "+wfd.getStorage()+" entityID "+wfd.getEntityID()+" filepath "+wfd.getSourcePath(),e);
      StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_LOAD_FAILURE.getErrorCode(),1L);
      WFSStats.addErrorStats(ErrorType.WFS_LOAD_FAILURE);
      throw e;
    }finally{
      String opr = "LOAD";
      if(!status){
        opr = opr.concat("FAIL");
      }
      WFSStats.addWFSFileSizeStat(wfd.getStorage(), wfd.getFolderName(), "WFS",opr, wfd.getSize());
      WFSStats.addWFSTimeTakenStat(wfd.getStorage(), wfd.getFolderName(), "WFS",opr, (System.currentTimeMillis() - startTime));
      WFSStats.addWFSOverallStat(DC.getServertype(),wfd.getStorage(),wfd.getFolderName(),"WFS", opr,(System.currentTimeMillis() - startTime));
    }
    return status;
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   * @return InputStream
   * @throws Exception
   */
  public static InputStream getInputStream(String storage, String entityID, String folderName, String filePath) throws Exception {
    return getInputStream(storage, entityID, folderName, filePath, null);
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   * @param tuuid
   * @return InputStream
   * @throws Exception
   */
  public static InputStream getInputStream(String storage, String entityID, String folderName, String filePath, UUID tuuid) throws Exception {
    WFD wfd = new WFD(storage, entityID);
    wfd.setFolderName(folderName);
    wfd.setSourcePath(filePath);
    if(tuuid != null) {
      wfd.setTuuid(String.valueOf(tuuid));
    }
    return getInputStream(wfd);
  }



  /**
   * return inputStream
   * @param wfd
   * @return InputStream
   * @throws Exception
   */
  public static InputStream getInputStream(WFD wfd) throws Exception {
    return getInputStream(wfd, null, null);
  }

  /**
   *
   * @param storage
   * @param entityID
   */
  public static boolean delete(String storage, String entityID) throws Exception {
    return delete(storage, entityID, null, null, null);
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   */
  public static boolean delete(String storage, String entityID, String folderName) throws Exception {
    return delete(storage, entityID, folderName, null, null);
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   */
  public static boolean delete(String storage, String entityID, String folderName, String filePath) throws Exception {
    return delete(storage, entityID, folderName, filePath, null);
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   * @param tuuid
   */
  public static boolean delete(String storage, String entityID, String folderName, String filePath, UUID tuuid) throws Exception {
    WFD wfd = new WFD(storage, entityID);
    wfd.setFolderName(folderName).setSourcePath(filePath);
    if(tuuid != null) {
      wfd.setTuuid(String.valueOf(tuuid));
    }
    return delete(wfd);
  }

  /**
   * Null fields are shown as " ALL " because they widen the delete.
   */
  private static BiFunction<WFD,Integer,String> deleteLog = (wfd,limit) -> new StringBuilder().append("WFS-->[WFS] delete triggered for the files in, ")
          .append("storage=").append(wfd.getStorage())
          .append(" :: entityID=").append(wfd.getEntityID())
          .append(" :: folderName=").append( (wfd.getFolderName() != null) ? wfd.getFolderName() : " ALL ")
          .append(" :: filePath=").append((wfd.getSourcePath() != null)? wfd.getSourcePath() : " ALL " )
          .append(" :: tuuid=").append( (wfd.getTuuid() != null)? wfd.getTuuid() : " ALL " )
          .append(" :: limit=").append(limit)
          .toString();

  /**
   * Pages through matching records 100 at a time and pauses 1 s before every 10th page (pages 10,
   * 20, ...) to limit the load on the DB.
   */
  private static boolean cleanup(WFD wfd) throws Exception{
    boolean status = true;
    int count = 1;
    do{
      if(count % 10 == 0){
        Thread.sleep(1000);
      }
      Hashtable<String, Object> result = WFSDB.getAll(wfd, 100);
      List<WFD> resultList = (List<WFD>) result.get("data");	// No I18N
      if(resultList.size()==0){
        logger.log(Level.INFO,"WFS--> [WFS_FAIL] getAll failed!! wfdDataList null, cleanup storage:{0}::entityID:{1}::filePath:{2}",new Object[]{wfd.getStorage(),wfd.getEntityID(),wfd.getDfsFilePath()});    // No I18N
      }
      // cleanup(List) either returns true or throws, so status can only end false if that changes.
      status &=  cleanup(resultList);
      wfd = (WFD) result.get("next");
      count++;
    }while(wfd!=null);
    return status;
  }

  /**
   * Throws at the first record without a full path, and the records after it are skipped. A record
   * is removed only when force delete is configured for its storage and folder and dfsCheck is false
   * (scope, DFS path and block ID all set); any other record is left as it is.
   */
  private static boolean cleanup(List<WFD> result) throws Exception{
    try {
      for (WFD wfd : result) {
        long startTime = System.currentTimeMillis();
        if (filePathCheck.test(wfd)) {
          throw new Exception("Insufficent data in WFD,WFD= " + wfd);   // No I18N
        }else {
          boolean isForceDelete = WFSConfManager.isForceDelete(wfd.getStorage(),wfd.getFolderName());
          boolean status = false;
          if (isForceDelete && !dfsCheck.test(wfd)) {
            // The async branch only queues the DFS delete; the DB row is not removed here.
            if(WFSConfManager.isAsyncDeleteEnabled()) {
              Internal.deleteAsyncDFS(wfd, wfd.getAddlProp("serviceName"));
            }else {
              // The DB row is deleted only after the DFS delete succeeds, so a failed file delete
              // leaves the row in place for a later pass.
              status = forceDFSDelete(wfd, wfd.getAddlProp("serviceName"));
              if (status) {
                WFSStats.addWFSOverallStat(DC.getServertype(),wfd.getStorage(),wfd.getFolderName(),wfd.getType(),"FORCE_DELETE",(System.currentTimeMillis() - startTime));
                if (WFSDB.deleteWFS(wfd)) {
                  WFSStats.addWFSOverallStat(DC.getServertype(),wfd.getStorage(),wfd.getFolderName(),"WFS","VERSION_DELETE",(System.currentTimeMillis() - startTime));
                } else {
                  logger.log(Level.INFO, "WFS--> [WFSEXCEPTION][WFS] Delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});    // No I18N
                  StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
                }
              } else {
                logger.log(Level.INFO, "WFS--> [WFS_FAIL][CLEANUP] Force delete failed!! storage:{0}::entityID:{1}::filePath:{2}", new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getSourcePath()});    // No I18N
                StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
              }
            }
          }
        }
      }
      return true;
    }catch(Exception ex){
      logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Cleanup Exception!! resultlist:"+result,ex);   // No I18N
      StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_CLEANUP_FAILED.getErrorCode(),1L);
      WFSStats.addErrorStats(ErrorType.WFS_CLEANUP_FAILED);
      throw ex;
    }
  }

  /**
   * Fills in "serviceName" the same way save does before the DFS delete.
   */
  protected static boolean forceDFSDelete(WFD wfd, String serviceName) throws Exception {
    if (serviceName == null) {
      serviceName = defaultService;
    }
    if (wfd.getAddlProp("serviceName") == null) {
      wfd.putAddlProp("serviceName", serviceName);
    }
    return Internal.deleteDFS(wfd);
  }

  /**
   * removes the expired files for the storage and entityID returned by WFSDB.cleanup
   * @param storage
   * @param entityID
   * @param count
   * @return Array of Strings
   * > new String[2];
   * > [0] = storage
   * > [1] = entityID
   * @throws Exception
   */
  public static String[] cleanup(String storage, String entityID, int count) throws Exception{
    // WFSDB.cleanup picks the storage/entity pair to process, which is also returned. That pair is
    // what gets scanned, not necessarily the arguments.
    long diff = 0, startTime = 0;
    String[] refetchWFSFileMap = new String[2];
    try {
      {
        refetchWFSFileMap = WFSDB.cleanup(storage, entityID);
        WFD fd = new WFD(refetchWFSFileMap[0], refetchWFSFileMap[1]);
        startTime = System.currentTimeMillis();
        try {
          do {
            Hashtable<String, Object> result = WFSDB.getAll(fd, 1000);
            List<WFD> resultList = (List<WFD>) result.get("data");	// No I18N
            if (resultList.size() == 0) {
              logger.log(Level.INFO, "WFS--> [WFS_FAIL] getAll failed!! wfdDataList null,cleanup storage:{0}::entityID:{1}", new Object[]{storage,entityID});    // No I18N
            }
            for (WFD wfd : resultList) {
              if (filePathCheck.test(wfd)) {
                logger.info("[WFS][WFD_FAILURE] Insufficent data in WFD,WFD= " + wfd);
              } else {
                // Expired records are removed through delete() with their tuuid, which narrows it
                // to that one version. If that throws or returns false, only the DB row is
                // removed.
                if (WFSUtil.isExpiredWFSTime(wfd)) {
                  boolean status = false;
                  try {
                    status = delete(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), UUID.fromString(wfd.getTuuid()));
                  } catch (Exception e) {
                    logger.log(Level.INFO, "SM-->[WFS][CLEAN] Forcedelete in DFS " + wfd + " EX:: " + e, e);
                  }
                  if (!status) {
                    WFSDB.deleteWFS(wfd);
                    logger.log(Level.INFO, "SM-->[WFS][CLEAN] Forcedelete from DB: status:{0} :: wfd :{1}", new Object[]{status, wfd});
                  }
                  WFSStats.wfsValidityTimeHit(storage,wfd.getFolderName(),WFSUtil.getTimeFromUUID(UUID.fromString(wfd.getTuuid())),"wfsCleanup");
                }
              }
            }
            fd = (WFD) result.get("next");
          } while (fd != null);
          // A pass that takes more than 30000 ms, or any failure in the pass, is followed by a
          // 60000 ms pause. The failure is logged and not rethrown, and the pair is still
          // returned.
          if ((diff = System.currentTimeMillis() - startTime) > 30000) {
            logger.log(Level.INFO, "SM-->[WFS][CLEAN][ALERT][TIME_TAKEN] wfsCleanup timetaken :: storage :{0} :: entityID:{1} :: timetaken{2}", new Object[]{refetchWFSFileMap[0],refetchWFSFileMap[1],diff});
            Thread.sleep(60000);
          }
        } catch (Exception e) {
          Thread.sleep(60000);
          logger.log(Level.INFO, "SM-->[WFS][CLEAN][ALERT][EXCEPTION] wfsCleanup Exception :: storage :{0} :: entityID:{1} :: timetaken{2} :: EX{3}", new Object[]{refetchWFSFileMap[0],refetchWFSFileMap[1],diff,e});
        }
        return refetchWFSFileMap;
      }
    }catch(Exception e){
      logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Exception in wfsCleanupFn:",e);
      throw e;
    }
  }

  /**
   *
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   * @return true if the given file is Exist in DB and DFS else false
   * @throws Exception
   */
  public static boolean isFileExists(String storage, String entityID, String folderName, String filePath) throws Exception{
    return isFileExists(storage, entityID, folderName, filePath, null); // No I18N
  }

  /**
   * 
   * @param storage
   * @param entityID
   * @param folderName
   * @param filePath
   * @param tuuid
   * @return true if the given file is Exist in DB and DFS else false
   * @throws Exception
   */
  public static boolean isFileExists(String storage, String entityID, String folderName, String filePath, UUID tuuid) throws Exception 	 {
    WFD wfd = new WFD(storage, entityID);
    wfd.setFolderName(folderName).setSourcePath(filePath);
    if(tuuid != null) {
      wfd.setTuuid(String.valueOf(tuuid));
    }
    return isFileExists(wfd); // No I18N
  }


  /**
   * 
   * @param wfd
   * @return true if the given file is Exist in DB and DFS else false
   * @throws Exception
   */
  public static boolean isFileExists(WFD wfd) throws Exception{
    // True only when the record exists in the DB and its file exists in DFS.
    if(wfd != null ){
      try {
        Hashtable result = WFSDB.getWFS(wfd, 1);
        List<WFD> dataList = (List<WFD>) result.get("data");
        if(dataList == null || dataList.isEmpty()){
          return false;
        }else{
          return (wfd != null) ? Internal.isDFSFileExists(dataList.get(0),null): false;
        }
      }catch( Exception ex){
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] isFileExists failed! wfd:"+wfd,ex);
        throw ex;
      }
    }else{
      return false;
    }
  }

  /**
   * This method writes the file to DFS and copies the WFD data to WFSDB corresponding to the input storage and entityID
   * mandatory fields
   *   - storage
   *   - entityID
   *   - sourcePath (or dfsFilePath)
   * folderName defaults to the server type
   * throws exception if inputs are insufficient
   * returns the WFD post write
   * @return WFD stored
   * @throws Exception
   */
  public static WFD save(WFD wfd, InputStream fis, int versionCount, String earToken, String serviceName) throws Exception {
    // Order matters here. sourcePath is filled in and folderName defaults to the server type
    // before filePathCheck runs, so a caller may give just dfsFilePath and no folder.
    if(wfd.getDfsFilePath() != null && wfd.getSourcePath() == null) {
      wfd.setSourcePath(wfd.getDfsFilePath());
    }
    if(wfd.getFolderName() == null) {
      wfd.setFolderName(DC.getServertype());
    }
    if(filePathCheck.test(wfd)) {
      throw new Exception("Insufficent WFD data, unable to write from WFS, WFD= " + wfd);     // No I18N
    }
    if (serviceName == null) {
      serviceName = defaultService;
    }
    // An existing "serviceName" property wins over the argument; the argument, or "wms", is only
    // used when the property is absent.
    if (wfd.getAddlProp("serviceName") == null) {
      wfd.putAddlProp("serviceName", serviceName);    // No I18N
    }
    WFD fd = null;
    int versionLimit = 0;
    try {
      long startTime = System.currentTimeMillis();
      if(fis!=null) {
        wfd.setTuuid(""+WFSUtil.getTimeUUID());
        if(wfd.getScopeID() == null) {
          wfd.setScopeID(generateScopeID.get());
        }
        if(wfd.getDfsFilePath() == null) {
          // Every write gets a fresh time UUID, so each save adds a new version instead of
          // overwriting one. When no dfsFilePath is given, it is built from scope, entity, folder
          // and tuuid; for example scopeID "42", entityID "e1" and folder "docs" give
          // "42_e1_docs_<tuuid>".
          wfd.setDFSFilePath(wfd.getScopeID() + "_" + wfd.getEntityID() + "_" + wfd.getFolderName() + "_" + wfd.getTuuid());
        }else{
          if(!pattern.matcher(wfd.getFolderName()).matches()){
            StringBuilder sb = new StringBuilder();
            sb.append("WFSERR--> [WFS_FAIL] folderName contains splCharacters, EntityID=");      // No I18N
            sb.append(wfd.getEntityID());
            sb.append(" folderName=");        // No I18N
            sb.append(wfd.getFolderName());
            logger.log(Level.SEVERE,sb.toString());
            throw new Exception(sb.toString());
          }
          // A caller-supplied dfsFilePath is prefixed with the folder, so "docs" and "report"
          // become "docs/report". sourcePath was copied from dfsFilePath above, before this
          // prefix, so it keeps the unprefixed "report".
          wfd.setDFSFilePath(wfd.getFolderName() + "/" + wfd.getDfsFilePath());
        }
        // matches() needs the whole path to be letters, digits, '_' or '-', so a path joined with
        // "/" above does not match. This check and the length check below only log; the write
        // still goes ahead.
        if(!pattern.matcher(wfd.getDfsFilePath()).matches()){
          StringBuilder sb = new StringBuilder();
          sb.append("WFSERR--> [WFS_FAIL] dfsFilePath contains splCharacters, EntityID=");      // No I18N
          sb.append(wfd.getEntityID());
          sb.append(" dfsFilePath=");        // No I18N
          sb.append(wfd.getDfsFilePath());
          logger.log(Level.SEVERE,sb.toString());
        }
        if(wfd.getDfsFilePath().length() > 255 ) {
          StringBuilder sb = new StringBuilder();
          sb.append("WFS--> [WFS_FAIL] dfsFilePath length greater than 255, EntityID=");      // No I18N
          sb.append(wfd.getEntityID());
          sb.append(" dfsFilePath=");        // No I18N
          sb.append(wfd.getDfsFilePath());
          logger.log(Level.SEVERE,sb.toString());
        }
        // A token is fetched only for encrypted files when the caller did not pass one.
        if(wfd.isEncrypt() && earToken == null){
          earToken = WFSConfManager.getWMSEARRefreshToken();
        }
        // The record written to the DB is the one returned by the DFS write, which must carry a
        // block ID.
        fd = Internal.writeDFS(wfd, fis,earToken);
        WFSStats.addWFSTimeTakenStat(fd.getStorage(), fd.getFolderName(),"DFS","SAVE", (System.currentTimeMillis() - startTime));
        WFSStats.addWFSFileSizeStat(fd.getStorage(), fd.getFolderName(),"DFS", "SAVE",fd.getSize());
      }else{
        if(wfd.getTuuid() == null) {
          wfd.setTuuid(""+WFSUtil.getTimeUUID());
        }
        fd = wfd;
      }
      startTime = System.currentTimeMillis();
      if(filePathCheck.test(wfd)) {
        throw new Exception("Insufficent WFD data, unable to write from WFSDB, WFD= " + fd);   // No I18N
      }
      // The TTL is raised to at least 3600000 ms (one hour); a TTL of 0 becomes 3600000.
      if(fd.getTTL()<3600000L){
        fd.setTTL(3600000L);
      }
      WFSDB.putWFS(fd);
      WFSStats.addWFSFileSizeStat(wfd.getStorage(), wfd.getFolderName(),"WFS", "SAVE", wfd.getSize());
      startTime = System.currentTimeMillis();
      // A versionCount of zero or less falls back to the configured count. getAll returns the
      // first versionLimit records, and a non-null "next" means more exist. For example, with
      // versionCount 3 and five stored records, "next" points at the fourth, and cleanup is run
      // from there on.
      versionLimit = (versionCount <= 0) ? WFSConfManager.getVersionCount() : versionCount;
      Hashtable result = WFSDB.getAll(wfd,versionLimit);
      if(WFSConfManager.isCleanupEnabled() && result.get("next") != null){
        cleanup((WFD)result.get("next"));
      }
      WFSStats.addWFSTimeTakenStat(fd.getStorage(), fd.getFolderName(),"WFS","SAVE", (System.currentTimeMillis() - startTime));
      return fd;
    }catch(Exception e){
      logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] save failed! wfd:"+wfd,e);
      WFSStats.addErrorStats(ErrorType.WFS_WRITE_FAILURE);
      throw e;
    }
  }

  /**
   *
   * @param wfd
   * @param earToken
   * @param serviceName
   * @return InputStream
   * @throws Exception
   */
  public static InputStream getInputStream( WFD wfd, String earToken, String serviceName) throws Exception{
    if(filePathCheck.test(wfd)) {
      throw new Exception("Insufficent WFD data, unable to read from WFS to getInputStream, WFD= " + wfd);     // No I18N
    }
    if (serviceName == null) {
      serviceName = defaultService;
    }
    if (wfd.getAddlProp("serviceName") == null) {
      wfd.putAddlProp("serviceName", serviceName);    // No I18N
    }
    // The DB lookup is outside the try, so its failures skip the read-failure stats, and startTime
    // excludes the lookup time.
    Hashtable<String,Object> result = WFSDB.getWFS(wfd, 1);
    long startTime = System.currentTimeMillis();
    try {
      long dfsTime = System.currentTimeMillis();
      // read using the stored WFD from the DB result
      wfd = ((List<WFD>) result.get("data")).get(0);  // No I18N
      if (wfd != null) {
        if (filePathCheck.test(wfd)) {
          throw new Exception("Insufficent WFD data, unable to read from WFSDB, WFD= " + wfd);   // No I18N
        } else  {
          if (wfd.isEncrypt() && earToken == null) {
            earToken = WFSConfManager.getWMSEARRefreshToken();
          }
          // The returned stream is wrapped for throughput stats and must be closed by the caller.
          InputStream stream = Internal.readDFS(wfd, earToken);
          WFSStats.addWFSFileSizeStat(wfd.getStorage(), wfd.getFolderName(),"WFS","READ",wfd.getSize());
          WFSStats.addWFSTimeTakenStat(wfd.getStorage(), wfd.getFolderName(),"WFS","READ", (System.currentTimeMillis() - startTime));
          WFSStats.addWFSOverallStat(DC.getServertype(),wfd.getStorage(),wfd.getFolderName(),"WFS", "READ",(System.currentTimeMillis() - dfsTime));
          return stream;
        }
      } else {
        throw new Exception("DBdata/data in DBdata is null,dbData:"+result);    // No I18N
      }
    } catch(Exception e) {
      logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] read failed! wfd:"+wfd,e);
      WFSStats.addErrorStats(ErrorType.WFS_READ_FAILURE);
      throw e;
    }
  }

  /**
   *
   * @param wfd
   * @return true if operation is successfull else false
   * @throws Exception
   */
  public static boolean delete(WFD wfd) throws Exception{
    int limit = 1000;
    if(wfdCheck.test(wfd)) {
      throw new Exception("entityID/storage is null");    // No I18N
    }
    // With a full path and a tuuid the match is a single version, so one row is fetched; otherwise
    // rows are fetched in pages of 1000.
    if(!filePathCheck.test(wfd) && wfd.getTuuid() != null) {
      limit = 1;
    } 
    logger.log(Level.INFO,deleteLog.apply(wfd,limit));
    boolean status = true;
    try{
      do{
        Hashtable<String, Object> result = WFSDB.getAll(wfd, limit);
        List<WFD> resultList = (List<WFD>) result.get("data");	// No I18N
        if(resultList.size()==0){
          logger.log(Level.INFO,"WFS--> [WFS_FAIL] getAll failed!! wfdDataList null,Delete storage:{0}::entityID:{1}::filePath:{2}",new Object[]{wfd.getStorage(),wfd.getEntityID(),wfd.getDfsFilePath()});    // No I18N
        }
        for (WFD fd : resultList) {
          // Returns false at the first incomplete record, and the rest of this page and all later
          // pages are not processed.
          if (filePathCheck.test(fd)) {          // No I18N
            logger.log(Level.INFO,"WFS--> [WFS_FAIL] Delete failed!! scope id/entityID null. ScopeID:{0} storage:{1}::entityID:{2}::filePath:{3}",new Object[]{fd.getScopeID(), fd.getStorage(),fd.getEntityID(),fd.getSourcePath()});    // No I18N
            return false;
          }else
          {
            long startTime = System.currentTimeMillis();
            // dfsCheck is true when scopeID, dfsFilePath or blockID is missing. Such a record is not
            // deleted; the call waits 1 s and returns false.
            if(dfsCheck.test(fd)){
              Thread.sleep(1000);
              logger.log(Level.INFO,"WFS--> [WFS_FAIL] Force delete failed!! storage:{0}::entityID:{1}::fd :{2}",new Object[]{fd.getStorage(),fd.getEntityID(),fd});    // No I18N
              return false;
            } 
            else{
              // The async path queues the file delete and leaves both the DB row and status
              // unchanged.
              if(WFSConfManager.isAsyncDeleteEnabled()) {
                Internal.deleteAsyncDFS(fd,fd.getDFSServiceName());
              }else{
                boolean dfsStatus = forceDFSDelete(fd, fd.getAddlProp("serviceName"));
                if (dfsStatus) {
                  // status turns false only when a DB row delete reports failure. A failed DFS
                  // delete keeps the row and does not change status.
                  status &= WFSDB.deleteWFS(fd);
                  WFSStats.addWFSOverallStat(DC.getServertype(), fd.getStorage(), fd.getFolderName(), "WFS", "FORCE_DELETE", (System.currentTimeMillis() - startTime));
                }
              }
            }
          }
        }
        wfd = (WFD) result.get("next");
      }while(wfd!=null);
      return status;
    } catch (Exception e) {
      logger.log(Level.SEVERE,"WFS--> [WFSEXCEPTION][WFS] Delete failed!! status null storage, WFD: "+wfd,e);// No I18N
      StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(),1L);
      WFSStats.addErrorStats(ErrorType.WFS_DELETE_FAILURE);
      throw e;
    }
  }


  /**
   * Direct DFS operations. Each one records error stats and rethrows, and none touches the WFS DB.
   */
  public static class Internal {

    /**
     *
     * @param wfd
     * @param fis
     * @param earToken
     * @return WFD
     * @throws Exception
     */
    public static WFD writeDFS(WFD wfd, InputStream fis, String earToken) throws Exception {
      fis.available();  //to throw the NullPointerException for the fis is null
      try (InputStream is = new FSInputStream(DC.getServertype(),FSConstants.StorageType.DFS,GET_OPR.apply(wfd.getStorage(), WFSConstants.Opr.WRITE.name()),fis)) {
        WFD resultwfd = DFS.write(wfd, is, earToken);
        // A write without a block ID is treated as failed, because the record would otherwise be
        // saved with no file location.
        if (resultwfd.getBlockID() == null) {
          throw new Exception("WFS WriteFailed, blockID null"); //No I18N
        }
        return resultwfd;
      } catch(Exception e) {
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Internal save failed! wfd:"+wfd+"::isEAR Available:"+(earToken != null),e); //No I18N
        StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_SAVE_EXCEPTION.getErrorCode(),1L);
        WFSStats.addErrorStats(ErrorType.DFS_WRITE_FAILURE);
        throw e;
      }
    }

    /**
     *
     * @param wfd
     * @return true if the given WFD is availbale in DFS
     * @throws Exception
     */
    public static boolean isDFSFileExists(WFD wfd, DFSClient client) throws Exception{
      try {
        boolean isFileExist = DFS.isFileExists(wfd,client);
        if(!isFileExist){
          logger.log(Level.INFO,"WFS-->[WFS] File not Exists wfd:{0} ::client Available:{1}",new Object[]{wfd,(client!= null)});
        }
        return isFileExist;
      }catch (Exception e){
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Internal isFileExist failed! wfd:"+wfd+"::DFSClient available:"+(client != null) ,e); //No I18N
        WFSStats.addErrorStats(ErrorType.DFS_FILE_EXIST_FAILURE);
        throw e;
      }
    }

    /**
     * throws if the file can't be read from DFS
     *
     * @param wfd
     * @param earToken
     * @return InputStream
     * @throws Exception
     */
    public static InputStream readDFS(final WFD wfd, String earToken) throws Exception
    {
      try  {
        InputStream is = DFS.read(wfd, earToken);
        // A null stream from DFS is turned into an exception so callers always get a stream or a
        // throw.
        if( is == null) {
          throw new Exception ("WFS ReadFailed, stream null");//No I18N
        }
        return new FSInputStream(DC.getServertype(),FSConstants.StorageType.DFS,GET_OPR.apply(wfd.getStorage(), WFSConstants.Opr.READ.name()),is);
      }catch(Exception e){
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Internal read failed! wfd:"+wfd+"::isEAR Available:"+(earToken != null),e); //No I18N
        StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_READ_FAILURE.getErrorCode(),1L);
        WFSStats.addErrorStats(ErrorType.DFS_READ_FAILURE);
        throw e;
      }
    }

    /**
     * delete the file's conrespding to the wfd
     *
     * @param wfd
     * @return true if operation is successfull else false
     * @throws Exception
     */
    public static boolean deleteDFS(WFD wfd) throws Exception{
      try {
        // A false result is only logged; error stats are recorded only when an exception is
        // thrown.
        boolean isDelete = DFS.deleteFile(wfd);
        if (!isDelete) {
          logger.log(Level.INFO, "WFS-->[WFS] unable to delete file, wfd:{0}", new Object[]{wfd});    // No I18N
        }
        return isDelete;
      }catch (Exception e){
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Internal Delete failed! wfd:",e); //No I18N
        StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(),1L);
        WFSStats.addErrorStats(ErrorType.DFS_DELETE_FAILURE);
        throw e;
      }
    }

    /**
     * The event carries the WFD's toString form, the same form the WFD(String) constructor reads
     * in renameWFS.
     */
    private static final Function<WFD,WmsEvent> EVENTFUNCTION = (wfd) -> {
      WmsEvent event = new WmsEvent();
      event.putData("wfd",wfd.toString());
      return event;
    };

    /**
     * queues the DFS delete of the file corresponding to the wfd
     *
     * @param wfd
     * @param serviceName
     * @return true once the delete is queued
     * @throws Exception
     */
    public static boolean deleteAsyncDFS(WFD wfd, String serviceName) throws Exception{
      try {
        if (serviceName == null) {
          serviceName = defaultService;
        }
        // serviceName is set before queueing so that it is part of the serialized WFD.
        if (wfd.getAddlProp("serviceName") == null) {
          wfd.putAddlProp("serviceName", serviceName);
        }
        FSTaskExecutor.deleteDFS(EVENTFUNCTION.apply(wfd));
        // Each queued delete pauses 100 ms, so a page of 1000 records takes at least 100 s.
        Thread.sleep(100);
        // true means only that the delete was queued, not that the file was removed.
        return true; // return true as the delete performed asynchronously
      }catch (Exception e){
        logger.log(Level.SEVERE,"WFS-->[WFSEXCEPTION][WFS] Internal Delete failed! wfd:",e); //No I18N
        StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(),1L);
        WFSStats.addErrorStats(ErrorType.DFS_DELETE_FAILURE);
        throw e;
      }
    }
  }

}
