/*
 * Routes file storage requests to Stratus, DFS or WFS according to a WFD descriptor's own type. It
 * also offers backup-server operations over WCP and HTTP, peer-to-peer file transfer through FTS,
 * and write-ahead-log file handles. Each backend is set up lazily: the first call that needs WFS,
 * Stratus, backup or FTS runs the matching private register method, then sets a static flag so
 * later calls skip it. Most operations time themselves with System.currentTimeMillis and report a
 * Sucess or Fail entry to FSStats under a backend and operation label before returning or
 * rethrowing. The flags, the notify listener and the cached backup IP are static, so every
 * instance that getFS hands out shares them.
 */
package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.backup.BackupAPI;
import com.adventnet.wms.servercommon.components.fts.FTGetListener;
import com.adventnet.wms.servercommon.components.fts.FTPutListener;
import com.adventnet.wms.servercommon.components.fts.FTRequest;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.adventnet.wms.servercommon.stratus.Stratus;
import com.adventnet.wms.servercommon.wfs.WFD;
import com.adventnet.wms.servercommon.wfs.WFS;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances carry no fields of their own; every method reads and writes only static state, so any
 * instance behaves the same as any other.
 */
public class FileSystem {

    private static final Logger LOGGER = Logger.getLogger(FileSystem.class.getName());

    /**
     * Returns a new instance on each call rather than a shared one, which costs only an allocation
     * because the class has no instance state.
     */
    public static FileSystem getFS() {
        return new FileSystem();
    }
    
    /**
     * Wraps the path in this package's File type; transferTo and deleteAll check and delete local
     * files through this factory.
     */
    public static File getFile(String localFilePath) {
        return new File(localFilePath);
    }

    /**
     * Same as the single-argument form but also hands the entity ID to the File constructor.
     */
    public static File getFile(String entityID, String localFilePath) {
        return new File(entityID, localFilePath);
    }
    
    /**
     * Dispatches on the descriptor's own WFD type. STRATUS and WMSSTRATUS go to Stratus with no
     * token. DFS goes to DFS with the earToken additional property and the descriptor's DFS
     * service name. Every other type falls to WFS with the same two values. This method does not
     * close the caller's stream.
     */
    public WFD storeInDefaultStorage(WFD wfd,InputStream fis) throws Exception{
        String earToken = null;
        switch(wfd.getWFDType()){
            case STRATUS:
            case WMSSTRATUS:
                return storeInStratus(wfd, fis);
            case DFS:
                earToken = wfd.getAddlProp("earToken");
                return storeInDFS(wfd, fis, earToken, wfd.getDFSServiceName());
            default:
                earToken = wfd.getAddlProp("earToken");
                return storeInWFS(wfd, fis, earToken, wfd.getDFSServiceName());
        }
    }
    
    /**
     * Read counterpart of storeInDefaultStorage with identical routing, so a descriptor must carry
     * the type it was stored under to reach the same backend; the caller owns and must close the
     * returned stream.
     */
    public InputStream restoreFromDefaultStorage(WFD wfd) throws Exception{
        String earToken = null;
        switch(wfd.getWFDType()){
            case STRATUS:
            case WMSSTRATUS:
                return restoreFromStratus(wfd);
            case DFS:
                earToken = wfd.getAddlProp("earToken");
                return restoreFromDFS(wfd,earToken,wfd.getDFSServiceName());
            default:
                earToken = wfd.getAddlProp("earToken");
                return restoreFromWFS(wfd,earToken,wfd.getDFSServiceName());
        }
    }
    
    /**
     * Uses the same routing for deletes; the DFS branch passes the service name but no token, and
     * the WFS branch passes only the descriptor.
     */
    public boolean deleteFromDefaultStorage(WFD wfd) throws Exception{
        switch(wfd.getWFDType()){
            case STRATUS:
            case WMSSTRATUS:
                return deleteFromStratus(wfd);
            case DFS:
                return deleteFromDFS(wfd,wfd.getDFSServiceName());
            default:
                return deleteFromWFS(wfd);
        }
    }
    
    /**
     * Same routing for existence checks; only the Stratus branch records FSStats, the DFS and WFS
     * branches return the backend answer directly.
     */
    public boolean isFileExistsInDefaultStorage(WFD wfd) throws Exception{
        switch(wfd.getWFDType()){
            case STRATUS:
            case WMSSTRATUS:
                return isStratusFileExists(wfd);
            case DFS:
                return isDFSFileExists(wfd);
            default:
                return isWFSFileExists(wfd);
        }
    }

    /*----------------------WFS related method section----------------------*/
    private static boolean isWFSInitialized = false;

    /**
     * Validation chain in which each predicate returns true when the descriptor is not usable;
     * this first level fails on a null descriptor, storage or entity ID.
     */
    private static Predicate<WFD> wfdCheck = wfd -> wfd == null || wfd.getStorage() == null || wfd.getEntityID() == null;

    /**
     * Builds on wfdCheck by also failing when the folder name is null.
     */
    private static Predicate<WFD> folderCheck = wfd -> wfdCheck.test(wfd) || wfd.getFolderName() == null;

    /**
     * Adds a null source path to the failing cases.
     */
    private static Predicate<WFD> filePathCheck = wfd -> folderCheck.test(wfd) || wfd.getSourcePath() == null;

    /**
     * Strictest level, which also requires a tuuid; updateMetaTTLInWFS applies it both to the
     * caller's descriptor and to the record fetched back from WFS.
     */
    private static Predicate<WFD> versionCheck = wfd -> filePathCheck.test(wfd) || wfd.getTuuid() == null;
    
    /**
     * Shortcut that stores under storage FS with the local server type as folder name, the same
     * layout restoreFromWFS(entityID, path) and deleteFromWFS(entityID, path) read and delete.
     */
    public WFD storeInWFS(String entityID, String localFilePath) throws Exception {
        return storeInWFS("FS", entityID, DC.getServertype(), localFilePath);
    }

    /**
     * Stores with no ear token and no DFS service name.
     */
    public WFD storeInWFS(String storage, String entityID, String folderName, String localFilePath) throws Exception {
        return storeInWFS(storage, entityID, folderName, localFilePath, null, null);
    }

    /**
     * Inserts file into WFS
     * @param storage will holds the type of data type.
     * For eg: AlertAttachment, ApplicationLogo, etc.
     * @param entityID will holds the mapping Id for the data.
     * For eg: AccountId, AlertId, etc.
     * @param folderName will holds the sub folder name.
     * For eg:UserFolderName, ApplicationFolderName, etc.
     * @param localFilePath will holds the data which you want to insert into WFS.
     * @param earToken will holds the ear token value
     * @param dfsServiceName will holds the dfsServiceName value
     * @return  will returns WFD class -> {@link WFD}
     * @throws Exception
     */
    public WFD storeInWFS(String storage, String entityID, String folderName, String localFilePath, String earToken, String dfsServiceName) throws Exception {
        // The start time is taken before the file is opened, so a path that cannot be opened is
        // also timed and counted as a WFS save failure.
        long startTime = System.currentTimeMillis();
        WFD wfd = new WFD(storage, entityID);
        wfd.setFolderName(folderName);
        wfd.setSourcePath(localFilePath);
        // try-with-resources closes the FileInputStream once the inner store returns or throws, so
        // the save must finish reading the stream before it returns.
        try (FileInputStream fis = new FileInputStream(localFilePath)) {
            wfd = storeInWFS(wfd, fis, earToken, dfsServiceName);
            return wfd;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "save", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * This method is to be used only if user want to control the WFD explicitly.
     * otherwise use the storeInWFS(String storage, String entityID, String folderName, String localFilePath)
     * @param wfd
     * @param fis
     * @return 
     * @throws java.lang.Exception 
     */
    public WFD storeInWFS(WFD wfd, InputStream fis, String earToken, String dfsServiceName) throws Exception {
        // Lazy one-time setup; registerWFS throws on failure before the flag is set, so the flag
        // stays false and the next call tries initialization again.
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            // Forces the descriptor type to WFS before saving, so a descriptor reaching here
            // through storeInDefaultStorage's default branch is saved as WFS whatever type it
            // carried.
            wfd.setType(String.valueOf(FSConstants.WFDTYPE.WFS));
            WFD resultWFD = WFS.save(wfd, fis, 1,earToken,dfsServiceName);
            // A null result from WFS.save becomes an exception, so callers get either a stored
            // descriptor or a throw, never null.
            if (resultWFD == null) {
                throw new Exception("Save Failed for Entity:" + wfd.getEntityID());
            }
            FSStats.addStats("WFS", "save", "Sucess", (System.currentTimeMillis() - startTime));
            return resultWFD;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "save", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * This method stores only the meta info in WFS; does not stores any of the data in WFS.
     * The caller should take care of routing the data to their own storage.
     * @param wfd
     * @return
     * @throws Exception 
     */
    public WFD storeMetaInWFS(WFD wfd) throws Exception{
        // Initializes WFS on first use like the other WFS entry points; unlike storeInWFS it
        // neither reads a stream nor forces the descriptor type.
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            // The single-argument save sends only the descriptor, so only metadata is written.
            WFD resultWFD = WFS.save(wfd);
            if (resultWFD == null) {
                throw new Exception("Data Not saved, result is null,for wfd:" + wfd);
            }
            FSStats.addStats("WFS", "save", "Sucess", (System.currentTimeMillis() - startTime));
            return resultWFD;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "save", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * This method updates TTL for WFS meta data
     * 
     * @param wfd
     *           pass fully qualified WFD or else exception will be thrown.
     *           otherwise use the storeInWFS(String storage, String entityID, String folderName, 
     *           String localFilePath)
     * @param ttl
     *           Expected TTL to be updated
     * @return
     * @throws Exception 
     */
    public WFD updateMetaTTLInWFS(WFD wfd, long ttl) throws Exception {
        long startTime = System.currentTimeMillis();
        try{
            // Rejects a descriptor lacking storage, entity ID, folder, source path or tuuid before
            // any lookup, and counts it as an update failure.
            if (versionCheck.test(wfd)) {
                throw new Exception("Provide fully qualified WFD, unable to update TTL:" + wfd);
            }
            // Asks WFS for at most one matching record; the returned table carries the record list
            // under the key data.
            Hashtable wfdData = getAllWFSList(wfd, 1);
            List<WFD> wfdList = (List<WFD>)wfdData.get("data");
            if (CommonUtil.isEmpty(wfdList)) {
                throw new Exception("Data Not Available in WFS, unable to update TTL:" + wfd);
            }
            // Replaces the caller's descriptor with the record WFS returned, so the TTL is written
            // onto the stored record rather than the caller's copy.
            wfd = wfdList.get(0);
            // If the stored record lacks any required field, the method returns null without
            // writing and without recording stats.
            if (versionCheck.test(wfd)) {
                return null;
            }
            // setTTL returns the descriptor itself, so the updated record goes straight back as
            // metadata; storeMetaInWFS records its own save stats in addition to the update stats
            // below.
            storeMetaInWFS(wfd.setTTL(ttl));
            FSStats.addStats("WFS", "update", "Sucess", (System.currentTimeMillis() - startTime));
        }
        catch(Exception e){
            FSStats.addStats("WFS", "update", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
        // Returns the fetched record carrying the new TTL, not the object the caller passed in.
        return wfd;
    }

    /**
     * Initializes WFS on first use, then returns the WFS answer directly with no timing or stats.
     */
    public boolean isWFSFileExists(WFD wfd) throws Exception {
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        return WFS.isFileExists(wfd);
    }
    
    /**
     * Delegates to the internal DFS check with a null second argument; this method runs no
     * initialization and records no stats.
     */
    public boolean isDFSFileExists(WFD wfd) throws Exception {
        return WFS.Internal.isDFSFileExists(wfd, null);
    }
    
    /**
     * Initializes Stratus without an ISC signature on first use, then times the existence query
     * under STRATUS isExist.
     */
    public boolean isStratusFileExists(WFD wfd) throws Exception {
        if (!isStratusInitialized) {
            registerStratus(null);
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            boolean exists = Stratus.isFileExists(wfd);
            FSStats.addStats("STRATUS", "isExist", "Sucess", (System.currentTimeMillis() - startTime));
            return exists;
        }
        catch(Exception e){
            FSStats.addStats("STRATUS", "isExist", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }


    /**
     * Uploads the stream with Stratus.putObjectStream and returns the same descriptor it was
     * given, enriched with the HTTP status when the SDK exposes one.
     */
    public WFD storeInStratus(WFD wfd, InputStream fis) throws Exception {
        if (!isStratusInitialized) {
            registerStratus(null);
            isStratusInitialized = true;
        }
        PutObjectResponse response = null;
        long startTime = System.currentTimeMillis();
        try{
            response = Stratus.putObjectStream(wfd, fis);
            // response() can be null, in which case no stratusStatusCode property is added and the
            // save still counts as a success.
            if (response.response() != null) {
                wfd.putAddlProp("stratusStatusCode", String.valueOf(response.response().statusCode()));
            }
            FSStats.addStats("STRATUS", "save", "Sucess", (System.currentTimeMillis() - startTime));
            return wfd;
        }
        catch(Exception e){
            FSStats.addStats("STRATUS", "save", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Initializes Stratus on first use and returns the object stream; a null stream becomes an
     * exception naming the Stratus file path and counts as a load failure.
     */
    public InputStream restoreFromStratus(WFD wfd) throws Exception {
        if (!isStratusInitialized) {
            registerStratus(null);
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            InputStream stream = Stratus.getObjectStream(wfd);
            if (stream == null) {
                throw new Exception("unable to load stratus for file" + wfd.getStratusFilePath());
            }
            FSStats.addStats("STRATUS", "load", "Sucess", (System.currentTimeMillis() - startTime));
            return stream;
        }
        catch(Exception e){
            FSStats.addStats("STRATUS", "load", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * This method is to initialize WFS.
     * You dont need to call this method,
     * it will be done by API itself.
     * @return
     * @throws Exception 
     */
    private static boolean registerWFS() throws Exception {
        try {
            System.setProperty("server.dir", System.getProperty("server.home"));
            // A false return is converted into an exception so callers see a single failure path,
            // logged at SEVERE and rethrown.
            if (!WFS.initialize()) {
                throw new Exception("WFS failed to start");
            }
            LOGGER.log(Level.INFO, "SM-->[FS] WFS initialized succesfully");
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in WFS initialization", ex);
            throw ex;
        }
    }

    /**
     * This method is to initialize STRATUS.
     * @return
     * @throws Exception 
     */
    private static boolean registerStratus(String iscSign) throws Exception {
        // Picks the Stratus initializer by whether an ISC signature is given; every caller in this
        // class passes null, so the no-argument initializer is the one that runs.
        try {
            boolean isInit = false;
            System.setProperty("server.dir", System.getProperty("server.home"));
            if(iscSign != null) {
            	isInit = Stratus.initialize(iscSign);
            }
            else {
            	isInit = Stratus.initialize();
            }
            if (!isInit) {
                throw new Exception("Stratus failed to start");
            }
            LOGGER.log(Level.INFO, "SM-->[FS] Stratus initialized succesfully");
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in Stratus initialization", ex);
            throw ex;
        }
    }

    /*-----------------------FS related method section----------------------*/
    private static boolean isBKPInitialized = false;
    /**
     * Set both by the lazy callers and by the public registerFTS, so an application that registers
     * its own FTS listeners before the first transfer keeps them instead of the defaults.
     */
    private static boolean isFTSInitialized = false;
    /**
     * Shared by every Stratus entry point and set only after registerStratus succeeds.
     */
    private static boolean isStratusInitialized = false;

    /**
     * Process-wide listener; each registerNotifyListener call replaces the previous one, and it
     * stays null until one is registered.
     */
    private static FSNotifyListener notifyListener = null;
    
    /**
     * This will give a <b>WALFile</b> object for wal operation
     * @see WALFile
     * @param entityID will holds the mapping id for the wal file.
     * For eg: AccountId, ApplicationID, etc.
     * @param fileName will holds the local wal file path.
     * @return WALFile class {@link WALFile}
     * @throws Exception
     */
    public WALFile getWalFile(String entityID, String fileName) throws Exception{
        // Defaults both the local flag and the backup flag to true.
        return getWalFile(entityID, fileName, true, true);
    }
    
    /**
     * This will give a <b>WALFile</b> object with explicit local and backup flags.
     * @see WALFile
     * @param entityID will holds the mapping Id for the wal file.
     * For eg: AccountId, ApplicationID, etc.
     * @param fileName will holds the local wal file path.
     * @param isLocal
     * @param isBackupWAL
     * @return WALFile class {@link WALFile}
     * @throws Exception
     */
    public WALFile getWalFile(String entityID, String fileName, boolean isLocal, boolean isBackupWAL) throws Exception{
        // Creates a new WALFile on every call; this class keeps no reference to it.
        return new WALFile(entityID,fileName,isLocal,isBackupWAL);
    }
    
    public static void registerNotifyListener(FSNotifyListener notify){
        notifyListener = notify;
    }
    
    /**
     * Returns null if no listener has been registered.
     */
    public static FSNotifyListener getNotifyListener(){
        return notifyListener;
    }
    
    private boolean checkStorage(String storageType){
        // Accepts only 1 to 20 ASCII letters or digits: Logs and app01 pass, my-logs fails on the
        // hyphen, and a 21-character name fails on length; null is rejected before the regex runs.
        if(storageType != null && storageType.matches("^[A-Za-z0-9]{1,20}$")){
            return true;
        }
        return false;
    }

    /**
     * Backs up one file under the local server type with no additional info.
     */
    public void storeInBackup(String entityID, String localFilePath) throws Exception {
        storeInBackup(entityID, localFilePath, null);
    }
    
    public void storeInBackup(String entityID, String localFilePath, Hashtable addlInfo) throws Exception {
        storeInBackup(null,  entityID, localFilePath, addlInfo);
    }

    /**
     * The first argument is the storage type handed to the list form, where null means the local
     * server type.
     */
    public void storeInBackup(String serverType, String entityID, String localFilePath, Hashtable addlInfo) throws Exception {
        storeInBackup(serverType,  entityID, Arrays.asList(localFilePath), addlInfo);
    }

    /**
     * Sends one fsbackup WCP request describing the files to the backup pool and blocks until it
     * completes. The request carries their canonical paths, the entity, cluster, storage, server
     * type and a timestamp.
     */
    public void storeInBackup(String storageType, String entityID, List<String> localFilePaths,Hashtable addlInfo) throws Exception {
        long startTime = System.currentTimeMillis();
        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        try{
            // A null storage type defaults to the local server type, which must itself pass
            // checkStorage.
            if(storageType == null){
                storageType = DC.getServertype();
            }
            
            if(!checkStorage(storageType)){
                throw new Exception("storageType contains invalid charcters,size less 20,spl char allowed storage"+storageType);
            }
            // Accepts between one and nine paths; a null, empty or ten-or-longer list throws
            // before any request is built.
            if(localFilePaths == null || localFilePaths.size() == 0 || localFilePaths.size() >= 10){
                throw new Exception("localfilepath cannot be null/max size 10");
            }
            // Paths become keys with empty values, so a path listed twice is sent once. Missing
            // files are logged and skipped rather than failing the call. If none exist, the map is
            // empty and the request is still sent.
            Hashtable<String, String> locafilepathMap = new Hashtable<>();
            for (String localfile : localFilePaths) {
                File localFile = getFile(localfile);
                if(localFile.exists()){
                    locafilepathMap.put(localFile.getCanonicalPath(), "");
                }else{
                    LOGGER.info("FS --> [FS] localfile does not exist"+localfile);
                }
            }
            Hashtable<String, String> param = new Hashtable<>();
            param.put("cluster", DC.getCluster());
            param.put("entityid", entityID);
            param.put("remotefilepath", HttpDataWraper.getString(locafilepathMap));
            param.put("storage", storageType);
            param.put("servertype", DC.getServertype());
            // lmtime is the send time in milliseconds, not the files' modification times.
            param.put("lmtime", "" + System.currentTimeMillis());
            param.put("version", "2");
            // Additional info is serialized with HttpDataWraper and attached only if the string is
            // under 5000 characters. For example, a 6000-character serialization is logged as a
            // warning and dropped, while the backup request still goes out.
            if(!CommonUtil.isEmpty(addlInfo)){
            	String data = HttpDataWraper.getString(addlInfo);
				if (data.length() < 5000) {
					param.put("addlinfo", HttpDataWraper.getString(addlInfo));
				} else {
					String msg = new StringBuilder().append("FS --> Additional Data Exceeds the limit. size=")
							.append(data.length()).toString();
					LOGGER.log(Level.WARNING, msg);
				}
            }
            WCPRequest req = new WCPRequest("fsbackup");
            req.setTimeOut(30);
            for (String key : param.keySet()) {
                req.addParam(key, param.get(key));
            }
            // Sent on the bkpfsconnpool pool that registerBackup creates, with no explicit target
            // server. get() blocks for the response, whose code is not inspected here, so only an
            // exception marks the call as failed.
            WCPFuture futureObj = WCPDispatcher.sendRequest("bkpfsconnpool", req, null);
            futureObj.get();
            FSStats.addStats("BACKUP", "take", "Sucess", (System.currentTimeMillis() - startTime));
        }
        catch(Exception ex){
            // Logs the entity and the serialized path list, records failure stats and rethrows the
            // original exception.
            String msg = new StringBuilder().append("SM-->[FS][EXCEPTION] Exception in takeBackup,entityID:").
                    append(entityID).append("::filepath:").append(HttpDataWraper.getString(localFilePaths)).toString();
            LOGGER.log(Level.SEVERE, msg, ex);
            FSStats.addStats("BACKUP", "take", "Fail", (System.currentTimeMillis() - startTime));
            throw ex;
        }
    }

    public InputStream restoreFromBackup(String entityID, String localFilePath) throws Exception {
        return restoreFromBackup(null, entityID, localFilePath);
    }

    /**
     * Streams a backed-up file over HTTP from the restorefile endpoint on port 6060 of the backup
     * server; the caller reads and closes the returned stream.
     */
    public InputStream restoreFromBackup(String servertype,String entityID, String localFilePath) throws Exception {
        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            if(servertype == null){
                servertype = DC.getServertype();
            }
            // The host comes from getBkpIP, which caches the first IP of the bkpserver-main
            // cluster for the life of the process.
            HttpConnection con = new HttpConnection("http://" + getBkpIP() + ":6060/restorefile", 5000, 3000);
            con.addParameter("entityid", entityID);
            con.addParameter("servertype", servertype);
            con.addParameter("remotefilepath", localFilePath);
            HttpURLConnection uc = (HttpURLConnection) con.getConnection(true);
            FSStats.addStats("BACKUP", "restore", "Sucess", (System.currentTimeMillis() - startTime));
            return uc.getInputStream();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in BKPRestore , entityID:" + entityID + "::remoteFilePath:" + localFilePath, ex);
            FSStats.addStats("BACKUP", "restore", "Fail", (System.currentTimeMillis() - startTime));
            throw ex;
        }
    }

    public boolean deleteFromBackup(String entityID, String localFilePath) throws Exception {
        return deleteFromBackup(null, entityID, localFilePath);
    }
    
    /**
     * A false result from BackupAPI is counted as a failure but returned, unlike deleteFromWFS,
     * which throws on a false delete.
     */
    public boolean deleteFromBackup(String servertype,String entityID, String localFilePath) throws Exception {
        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            if(servertype == null){
                servertype = DC.getServertype();
            }
            if (BackupAPI.deleteFromBackup(servertype, entityID, localFilePath)) {
                FSStats.addStats("BACKUP", "delete", "Sucess", (System.currentTimeMillis() - startTime));
                return true;
            } else {
                FSStats.addStats("BACKUP", "delete", "Fail", (System.currentTimeMillis() - startTime));
                return false;
            }
        }
        catch(Exception e){
            FSStats.addStats("BACKUP", "delete", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Unlike storeInBackup, this sends the getfiles request to the specific backup server that
     * owns the entity and deserializes the response body into a Hashtable.
     */
    public Hashtable getFileListFromBackup(String entityID, String remoteFilepath, String servertype) throws Exception {
        long startTime = System.currentTimeMillis();
        if (!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        try {
            Hashtable<String, String> param = new Hashtable<>();
            param.put("entityid", entityID);
            // remotefilepath is optional; when it is null the backup server receives only the
            // entity and server type.
            if(remoteFilepath != null) param.put("remotefilepath",remoteFilepath);
            if(servertype == null){
                servertype = DC.getServertype();
            }
            param.put("servertype", servertype);
            String clientip = null;
            if(clientip == null) {
                // The owning server is looked up in the bkpserver-main group through
                // DistributionManager on every call.
                clientip = DistributionManager.getServer("bkpserver-main", entityID);
            }
            WCPRequest req = new WCPRequest("getfiles");
            req.setTimeOut(30);
            for (String key : param.keySet()) {
                req.addParam(key, param.get(key));
            }
            WCPFuture futureObj = WCPDispatcher.sendRequest("bkpfsconnpool", clientip, req, null);
            WCPResponse res = futureObj.get();
            // Any response code other than the string 200 becomes an exception carrying the
            // future's description.
            if (!res.getResponseCode().equals("200")) {
                throw new Exception("BKS -->[GETFILES] Unable to getFiles from BKPServer " + futureObj.toString());
            }
            Hashtable obj = (Hashtable) HttpDataWraper.getObject(res.getResponseData());
            FSStats.addStats("BACKUP", "getfiles", "Sucess", (System.currentTimeMillis() - startTime));
            return obj;
        } catch (Exception ex) {
            String msg = new StringBuilder().append("SM-->[FS][EXCEPTION] Exception in getBkpfile from Bkpserver,entityID:").
                    append(entityID).append("::servertype:").append(DC.getServertype()).toString();
            LOGGER.log(Level.SEVERE, msg, ex);
            FSStats.addStats("BACKUP", "getfiles", "Fail", (System.currentTimeMillis() - startTime));
            throw ex;
        }
    }

    /**
     * Writes through the internal DFS path without running WFS initialization, recording stats
     * under the WFS save label.
     */
    public WFD storeInDFS(WFD wfd, InputStream fis,String earToken,String dfsServiceName) throws Exception{
        long startTime = System.currentTimeMillis();
        try{
            // When a service name is given it is stored as the serviceName property, so it travels
            // with the descriptor into writeDFS.
            if(dfsServiceName != null) {
                wfd.putAddlProp("serviceName",dfsServiceName);
            }
            // writeDFS returns the stored descriptor, which replaces the argument; null is
            // reported as an exception.
            wfd = WFS.Internal.writeDFS(wfd, fis, earToken);
            if(wfd == null)
                throw new Exception("Data Not exists");
            FSStats.addStats("WFS", "save", "Sucess", (System.currentTimeMillis() - startTime));
            return wfd;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "save", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * Reads from storage FS with the local server type as folder, matching what
     * storeInWFS(entityID, path) writes.
     */
    public InputStream restoreFromWFS(String entityID, String localFilePath) throws Exception {
        return restoreFromWFS("FS", entityID, DC.getServertype(), localFilePath);
    }

    public InputStream restoreFromWFS(String storage, String entityID, String folderName, String remoteFilePath) throws Exception {
        return restoreFromWFS(storage, entityID, folderName, remoteFilePath, null, null);
    }

    /**
     * Restore file from WFS
     *
     * @param storage will holds the type of data type.
     * For eg: AlertAttachment, ApplicationLogo, etc.
     * @param entityID will holds the mapping Id for the data.
     * For eg: AccountId, AlertId, etc.
     * @param folderName will holds the sub folder name.
     * For eg:UserFolderName, ApplicationFolderName, etc.
     * @param remoteFilePath will holds the fileName which will be retrieved from
     * WFS.
     * @param earToken will holds the ear token value
     * @param dfsServiceName will holds the dfsServiceName value
     * @return will returns InputStream for the retrieved file.
     * @throws Exception
     */
    public InputStream restoreFromWFS(String storage, String entityID, String folderName, String remoteFilePath, String earToken, String dfsServiceName) throws Exception {
        // Builds the same descriptor shape the store path builds, so storage, entity, folder and
        // path must equal the values used when storing.
        WFD wfd = new WFD(storage, entityID);
        wfd.setFolderName(folderName);
        wfd.setSourcePath(remoteFilePath);
        return restoreFromWFS(wfd, earToken, dfsServiceName);
    }

    /**
     * This method is to be used only if user want to control the WFD explicitly.
     * otherwise use the restoreFromWFS(String storage, String entityID, String folderName, String remoteFilePath)
     * @param wfd
     * @param earToken
     * @param dfsServiceName
     * @return
     * @throws Exception 
     */
    public InputStream restoreFromWFS(WFD wfd,String earToken,String dfsServiceName) throws Exception {
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        InputStream stream = null;
        try{
            // The token and service name go straight to WFS.getInputStream; a null stream becomes
            // an exception and counts as a load failure.
            stream = WFS.getInputStream(wfd, earToken, dfsServiceName);
            if (stream == null) {
                throw new Exception("unable to restore, wfd:" + wfd);
            }
            FSStats.addStats("WFS", "load", "Sucess", (System.currentTimeMillis() - startTime));
            return stream;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "load", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * Read counterpart of storeInDFS: sets serviceName when given, reads through readDFS, and
     * turns a null stream into an exception.
     */
    public InputStream restoreFromDFS(WFD wfd,String earToken,String dfsServiceName) throws Exception{
        long startTime = System.currentTimeMillis();
        InputStream stream = null;
        try{
            if(dfsServiceName != null) {
                wfd.putAddlProp("serviceName",dfsServiceName);
            }
            stream = WFS.Internal.readDFS(wfd, earToken);
            if (stream == null) {
                throw new Exception("unable to load");
            }
            FSStats.addStats("WFS", "load", "Sucess", (System.currentTimeMillis() - startTime));
            return stream;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "load", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    public boolean deleteFromWFS(String entityID, String remoteFilePath) throws Exception {
        return deleteFromWFS("FS", entityID, DC.getServertype(), remoteFilePath);
    }

    public boolean deleteFromWFS(String storage, String entityID, String folderName, String remoteFilePath) throws Exception {
        WFD wfd = new WFD(storage, entityID);
        // setFolderName returns the descriptor, which allows the chained setSourcePath.
        wfd.setFolderName(folderName)
                .setSourcePath(remoteFilePath);
        return deleteFromWFS(wfd);
    }

    /**
     * This method is to be used only if user want to control the WFD explicitly.
     * otherwise use the deleteFromWFS(String storage, String entityID, String folderName, String remoteFilePath)
     * @param wfd
     * @return
     * @throws Exception 
     */
    public boolean deleteFromWFS(WFD wfd) throws Exception {
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            // A false delete is thrown as an exception, so this method returns true or throws and
            // never returns false.
            if (!WFS.delete(wfd)) {
                throw new Exception("Unable to deleteFromWFS,wfd:" + wfd);
            }
            FSStats.addStats("WFS", "delete", "Sucess", (System.currentTimeMillis() - startTime));
            return true;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "delete", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * Same pattern as deleteFromWFS through the internal DFS delete: a false result throws, and
     * the service name is attached when given.
     */
    public boolean deleteFromDFS(WFD wfd,String dfsServiceName) throws Exception{
        long startTime = System.currentTimeMillis();
        try{
            if(dfsServiceName != null) {
                wfd.putAddlProp("serviceName",dfsServiceName);
            }
            if (!WFS.Internal.deleteDFS(wfd)) {
                throw new Exception("Unable to deleteFromStorage");
            }
            FSStats.addStats("WFS", "delete", "Sucess", (System.currentTimeMillis() - startTime));
            return true;
        }
        catch(Exception e){
            FSStats.addStats("WFS", "delete", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * To take the list of WFS records for all files of an Entity, for the given Folder Logical name.
     * Retrieves the WFD data from WFS, using the folder name and storage name. Count can be mentioned for the number of records to fetch.
     * 
     * @param wfd with storage name and entity id.
     * @param count the number of records to be fetched.
     * @return list of WFDs.
     * @throws Exception 
     */
    public Hashtable<String, Object> getAllWFSList(WFD wfd, int count) throws Exception {
        // count caps how many records WFS returns; updateMetaTTLInWFS passes 1 to fetch the single
        // current record.
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        return WFS.getAll(wfd, count);
    }
    
    /**
     * To take the list of WFS records for all files of an Entity, for the given Folder Logical name and file prefix.
     * Retrieves the WFD data from WFS, using the folder name,file prefix and storage name. Count can be mentioned for the number of records to fetch.
     * 
     * @param wfd with storage name and entity id.
     * @param filePrefix to be used for get all records.
     * @param count the number of records to be fetched.
     * @return list of WFDs.
     * @throws Exception 
     */
    public Hashtable<String, Object> getAllWFSFilePrefixList(WFD wfd, String filePrefix, int count) throws Exception {
        if (!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        Hashtable<String,Object> result = null;
        // Overwrites the caller's descriptor source path with the prefix, so the object passed in
        // is changed after the call.
        wfd.setSourcePath(filePrefix);
        result = WFS.getFileWithPrefix(wfd, count);
        return result;
    }

    /**
     * Public entry for custom FTS listeners and read/write permissions. Setting the flag here
     * stops transferTo and fetchFrom from re-registering with the defaults. A failure leaves the
     * flag unchanged.
     */
    public static boolean registerFTS(boolean allowRead,boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception{
        try {
            FTS.initialize(allowRead, allowWrite, getListener, putListener);
            LOGGER.log(Level.INFO, "SM-->[FS] FTS initialized succesfully");
            isFTSInitialized = true;
            return true;
        }catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in FTS initialization", ex);
            throw ex;
        }
    }

    /**
     * Describes the destination as a RemoteFile and sends on the fs process channel.
     */
    public FTStatus transferTo(String entityID, String sourceFilePath, String destinationDC, String destinationCluster, String destinationIP, String destinationFilePath) throws Exception {
        String processChannel = "fs";
        RemoteFile remoteFile = new RemoteFile(destinationDC, destinationCluster, destinationFilePath, destinationIP, entityID, true);
        return transferTo(processChannel, sourceFilePath, remoteFile);
    }
    
    
    public FTStatus transferTo(String processChannel, String sourceFilePath, RemoteFile remoteFile) throws Exception{
        if (!isFTSInitialized) {
            registerFTS();
            isFTSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        FTStatus status = null;
        try{
            // The local source must exist before FTS is asked; a missing file throws and counts as
            // a failed transfer.
            if(!FileSystem.getFile(sourceFilePath).exists()) throw new Exception("File not exist");
            status = FTS.transferFile(new FTRequest()
                .setLocalFilePath(sourceFilePath)
                .setRemoteFile(remoteFile)
                .setProcccessChannel(processChannel));
            // FTS reports failure through the status code. Anything but 200 is recorded as Fail
            // but still returned rather than thrown, so callers must check getStatusCode
            // themselves.
            if(status.getStatusCode() == 200) FSStats.addStats("FTS", "trans_to", "Sucess", (System.currentTimeMillis() - startTime));
            else FSStats.addStats("FTS", "trans_to", "Fail", (System.currentTimeMillis() - startTime));
            return status;
        }catch(Exception e) {
            FSStats.addStats("FTS", "trans_to", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    public FTStatus fetchFrom(String entityID, String remoteDC, String remoteCluster, String remoteIP, String remoteFilePath, String localFilePath) throws Exception {
        String processChannel = "fs";
        RemoteFile remoteFile = new RemoteFile(remoteDC, remoteCluster, remoteFilePath, remoteIP, entityID, true);
        return fetchFrom(processChannel, localFilePath, remoteFile);
    }

    /**
     * No local existence check here because the local path is the destination; the same 200 rule
     * decides the recorded outcome, and a non-200 status is returned, not thrown.
     */
    public FTStatus fetchFrom(String processChannel, String localFilePath, RemoteFile remoteFile) throws Exception {
        if (!isFTSInitialized) {
            registerFTS();
            isFTSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        FTStatus status = null;
        try {
            status = FTS.fetchFile(new FTRequest()
                    .setLocalFilePath(localFilePath)
                    .setRemoteFile(remoteFile)
                    .setProcccessChannel(processChannel));
            if(status.getStatusCode() == 200) FSStats.addStats("FTS", "trans_from", "Sucess", (System.currentTimeMillis() - startTime));
            else FSStats.addStats("FTS", "trans_from", "Fail", (System.currentTimeMillis() - startTime));
            return status;
        }catch (Exception e) {
            FSStats.addStats("FTS", "trans_from", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }
    
    /**
     * Deletes in order from backup, then WFS under storage FS, then the local file, all keyed by
     * the same path. The first step that throws stops the rest. A false from deleteFromBackup and
     * the local delete's result do not stop the sequence.
     */
    public boolean deleteAll(String entityID,String localFilePath) throws Exception{
        long startTime = System.currentTimeMillis();
        try{
            deleteFromBackup(entityID, localFilePath);
            deleteFromWFS(entityID, localFilePath);
            FileSystem.getFile(localFilePath).delete();
            FSStats.addStats("FILE", "delete", "Sucess", (System.currentTimeMillis() - startTime));
            return true;
        }
        catch(Exception e){
            FSStats.addStats("FILE", "delete", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Initializes Stratus on first use; a false from deleteObject is counted as a failure and
     * returned, while an exception is counted and rethrown.
     */
    public boolean deleteFromStratus(WFD wfd) throws Exception {
        if (!isStratusInitialized) {
            registerStratus(null);
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            if (Stratus.deleteObject(wfd)) {
                FSStats.addStats("WFS", "delete", "Sucess", (System.currentTimeMillis() - startTime));
                return true;
            } else {
                FSStats.addStats("WFS", "delete", "Fail", (System.currentTimeMillis() - startTime));
                return false;
            }
        }catch(Exception e){
            FSStats.addStats("WFS", "delete", "Fail", (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * This function is used to Register Backup server if you are storing
     * files into us, if not you do not have do anything here.
     *
     * @throws Exception
     */
    private static boolean registerBackup() throws Exception {
        try {
            WCPConnPoolConfig walConnPool = new WCPConnPoolConfig("bkpfsconnpool", DC.getServertype(), "bkpserver", "bkpserver-main");
            walConnPool.setContext("bkpfs");
            walConnPool.enableAR(true);
            walConnPool.create();
            if (WCPServletMapper.getServlet("sendbackupfile") == null) {
                WCPServletMapper.addServlet("sendbackupfile", "com.adventnet.wms.servercommon.components.backup.servlet.SendBackupFile");
            }
            if (WCPServletMapper.getServlet("backupack") == null) {
                WCPServletMapper.addServlet("backupack", "com.adventnet.wms.servercommon.components.backup.servlet.BackupAck");
            }
            LOGGER.log(Level.INFO, "SM-->[FS] BKP initialized succesfully");
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in BKP initialization", ex);
            throw ex;
        }
    }

    /**
     * Default FTS setup with reads and writes allowed and this package's FTSGetListener and
     * FTSPutListener.
     */
    private static boolean registerFTS() throws Exception {
        boolean allowRead = true;
        boolean allowWrite = true;
        FTGetListener getListener = new FTSGetListener();
        FTPutListener putListener = new FTSPutListener();
        return registerFTS(allowRead, allowWrite, getListener, putListener);
    }
    
    /**
     * Cached once found; nothing in this class clears it, so later changes to the backup cluster's
     * IPs are not picked up.
     */
    private static String bkpIP = null;
    private static String getBkpIP(){
        // The cluster lookup runs once to test for null and again to read the ips list; an absent
        // or empty list leaves the cache null, so the next call looks again.
        if(bkpIP == null && DC.getIpsOfACluster("bkpserver-main") != null){
            List<String> ips = DC.getIpsOfACluster("bkpserver-main").get("ips");
            if(ips != null && ips.size() > 0){
                setBkpIP(ips.get(0));
            }
        }
        return bkpIP;
    }
    private static void setBkpIP(String ip){
        bkpIP = ip;
    }
}
