package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.components.backup.BackupAPI;
import com.adventnet.wms.servercommon.components.fts.FTGetListener;
import com.adventnet.wms.servercommon.components.fts.FTPutListener;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stratus.Stratus;
import com.adventnet.wms.servercommon.wfs.WFD;
import com.adventnet.wms.servercommon.wfs.WFS;
import com.eaio.uuid.UUIDGen;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A java.io.File for a local path. It also carries an entity ID used to back up, store, transfer
 * and Stratus-store the same file. Each remote service is registered lazily once per JVM through
 * the static flags. Every operation records its outcome and elapsed milliseconds in FSStats.
 */
public final class File extends java.io.File {

    private static final Logger LOGGER = Logger.getLogger(File.class.getName());

    private String entityID;
    private String localFilePath;
    /**
     * Shared by all instances. It is filled by getBkpIP on first successful lookup.
     */
    private static String bkpIP;

    private static boolean isBKPInitialized = false;
    private static boolean isWFSInitialized = false;
    private static boolean isFTSInitialized = false;
    private static boolean isStratusInitialized = false;

    /**
     * Represents a path in the local File system
     * @param localFilePath
     */
    public File(String localFilePath) {
        super(localFilePath);
        this.localFilePath = localFilePath;
    }

    /**
     * Should be used only in case of back up or WFS with type local
     * @param entityID
     * @param localFilePath
     */
    public File(String entityID,String localFilePath) {
        this(localFilePath);
        this.entityID = entityID;
    }

    /**
     * backup file to backup location. methods in this class accepts and infers the server type
     * from custom or main configuration.
     * @throw for invalid entity ID or file path 
     */
    public void takeBackup() throws Exception { //No I18N
        long startTime = System.currentTimeMillis();

        // Registration runs at most once per JVM after it succeeds. If registerBackup throws, the
        // flag stays false and the next call tries again.
        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        try {
            if(!Files.exists(Paths.get(localFilePath))){
                throw new Exception("File Not exists"); //No I18N
            }

            length();

            String servletName = "fsbackup";
            String connPool = "bkpfsconnpool";//No I18N
            // Hashtable rejects null values. A null cluster, entity ID, path or server type
            // therefore throws NullPointerException here, before any request is sent, and the
            // failure is counted below.
            Hashtable<String,String> param = new Hashtable<>();
            param.put("cluster",DC.getCluster());//No I18N
            param.put("entityid",entityID);//No I18N
            param.put("remotefilepath",localFilePath);//No I18N
            param.put("servertype",DC.getServertype());//No I18N
            // lmtime is the time the request is built, not the file's modification time.
            param.put("lmtime",""+System.currentTimeMillis());//No I18N
            WCPRequest req = new WCPRequest(servletName);
            req.setTimeOut(30);// Timeout will be in secs
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()){
                String key = it.next();
                req.addParam(key, param.get(key));
            }
            WCPFuture futureObj = WCPDispatcher.sendRequest(connPool, req, null);
            // Blocks until the backup server answers or the 30 second request timeout applies.
            // Success is recorded only after a reply.
            futureObj.get();
            FSStats.addStats("BACKUP","take", "Sucess", System.currentTimeMillis()-startTime); //No I18N 
        } catch (Exception ex) {
            String msg = "SM-->[FS][EXCEPTION] Exception in takeBackup,file not exists" //No I18N
                    + ",entityID:" + entityID + "::filepath:" + localFilePath; //No I18N
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in takeBackup", ex);
            FSStats.addStats("BACKUP", "take", "Fail", System.currentTimeMillis()-startTime); //No I18N 
            throw ex;
        }
    }

    /**
     * restore file from the backup location. methods in this class accepts and infers the server type
     * from custom or main configuration.
     * @throw for invalid entity ID or file path
     */
    public InputStream restoreFromBackup() throws Exception { //No I18N

        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            HttpURLConnection uc;
            // The backup host is the first IP of cluster "bkpserver-main", resolved once and then
            // cached for the JVM.
            HttpConnection con = new HttpConnection("http://" + getBkpIP() + ":6060/restorefile",5000,3000);
            con.addParameter("entityid",entityID);//No I18n
            con.addParameter("servertype",DC.getServertype());//No I18n
            con.addParameter("remotefilepath",localFilePath);//No I18n
            uc = (HttpURLConnection) con.getConnection(true);
            FSStats.addStats("BACKUP", "restore", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            // Success is recorded once the connection is made. The response body is the caller's
            // to read and close.
            return uc.getInputStream();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in BKPRestore " //No I18N
                    + ", entityID:"+entityID + "::remoteFilePath:" + localFilePath, ex);
            FSStats.addStats("BACKUP", "restore", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw ex;
        }
    }

    /**
     * delete copy of the file from backup location. methods in this class accepts and infers the server type
     * from custom or main configuration.
     * @throw for invalid entity ID or file path
     */
    public void deleteFromBackup() throws Exception { //No I18N

        if(!isBKPInitialized) {
            registerBackup();
            isBKPInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            boolean isDeleted = BackupAPI.deleteFromBackup(DC.getServertype(), entityID, localFilePath);
            // A false result from BackupAPI neither throws nor records a stat, so deleteAll
            // carries on to the storage and local deletes.
            if(isDeleted){
                FSStats.addStats("BACKUP", "delete", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            }
        }
        catch (Exception ex){
            FSStats.addStats("BACKUP", "delete", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw ex;
        }
    }

    /**
     * Returns true if file does exist in WFS, otherwise false.
     * @param wfd
     * @return result;
     * @throws Exception
     */

    public boolean isWFSFileExists(WFD wfd) throws Exception{
        return WFS.isFileExists(wfd);
    }

    /**
     * save file data to storage location.<br>
     * default values :<br>
     * type = "FS"<br>
     * storageLevel = servertype(live/qa)<br>
     * relative file path = ${local file path}<br>
     * @return WFD
     */
    public WFD saveToStorage() throws Exception { //No I18N
        // The defaults store under storage "FS", with the current server type as folder and the
        // local path as the file ID. loadFromStorage and deleteFromStorage use the same triple, so
        // all three address the same entry.
        return saveToStorage("FS",DC.getServertype(),localFilePath);//No I18N
    }

    public WFD saveToStorage(String storage, String folderName, String fileID) throws Exception { //No I18N
        return saveToStorage(storage, folderName, fileID, null, null);
    }

    /**
     * Saves file data to storage location. <br>
     * Min Parameters to be set are Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param storage
     * @param folderName allowed values are servertypes like {@link #DC.getServertype()}
     * @param fileID relative file path
     * @param earToken mandatory in case of cluster secure setup 
     * @param serviceName mandatory in case of cluster secure setup
     * @return WFD
     */
    public WFD saveToStorage(String storage, String folderName, String fileID, String earToken, String serviceName) throws Exception {//No I18N

        if(!isWFSInitialized){
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        WFD wfd = new WFD(storage, entityID);
        wfd.setFolderName(folderName);
        wfd.setSourcePath(fileID);
        // The local file must exist. The stream is opened on localFilePath, while fileID only
        // names the stored copy.
        if (this.exists()) {
            try(FileInputStream fis = new FileInputStream(localFilePath)) {
                // try-with-resources closes the local stream whether or not the save succeeds. A
                // null WFD is turned into an exception so the catch counts it as a failure.
                wfd = WFS.save(wfd, fis, 1, earToken, serviceName);
                if (wfd==null) {
                    throw new Exception("File Data Not exists"); //No I18N
                }
                FSStats.addStats("WFS", "save", "Sucess", System.currentTimeMillis()-startTime); //No I18N
                return wfd;
            }
            catch (Exception e){
                FSStats.addStats("WFS", "save", "Fail", System.currentTimeMillis()-startTime); //No I18N
                throw e;
            }
        }
        else{
            FSStats.addStats("WFS", "save", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw new Exception("File Not exists"); //No I18N
        }

    }

    /**
     * Saves InputStream data to storage location. <br>
     * Min Parameters to be set are Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param wfd
     * @param fis InputStream
     * @return WFD
     */
    public WFD saveToStorage(WFD wfd, InputStream fis, String earToken, String serviceName) throws Exception {//No I18N

        if(!isWFSInitialized){
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            // The caller owns fis: it is read here but not closed.
            wfd = WFS.save(wfd, fis, 1, earToken, serviceName);
            if (wfd==null) {
                throw new Exception("Data Not exists"); //No I18N
            }
            FSStats.addStats("WFS", "save", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return wfd;
        }
        catch (Exception e){
            FSStats.addStats("WFS", "save", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }

    }

    /**
     * loads file data from storage location.<br>
     * default values :<br>
     * type = "FS"<br>
     * storageLevel = servertype(live/qa)<br>
     * relative file path = ${local file path}<br>
     * @return InputStream
     */
    public InputStream loadFromStorage() throws Exception { //No I18N
        return loadFromStorage("FS", DC.getServertype(), localFilePath);//No I18N
    }

    public InputStream loadFromStorage(String storage, String folderName, String fileID) throws Exception {//No I18N
        return loadFromStorage(storage, folderName, fileID, null, null);
    }
    /**
     * Loads file data from storage location. <br>
     * Min Parameters to be set are Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param storage
     * @param folderName allowed values are servertypes like {@link #DC.getServertype()}
     * @param fileID relative file path
     * @param earToken mandatory in case of cluster secure setup
     * @param serviceName mandatory in case of cluster secure setup
     * @return InputStream
     */
    public InputStream loadFromStorage(String storage, String folderName, String fileID, String earToken, String serviceName) throws Exception {//No I18N

        if(!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        InputStream stream = null;
        WFD wfd = new WFD(storage, entityID);
        wfd.setFolderName(folderName);
        wfd.setSourcePath(fileID);
        try {
            // A null stream is turned into an exception so callers never receive null. The
            // returned stream is the caller's to close.
            stream = WFS.getInputStream(wfd,earToken,serviceName);
            if(stream==null){
                throw new Exception("unable to load");
            }
            FSStats.addStats("WFS", "load", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return stream;
        }
        catch (Exception e){
            FSStats.addStats("WFS", "load", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;

        }
    }

    /**
     * Loads InputStream data from storage location. <br>
     * Min Parameters to be set are Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param wfd
     * @return InputStream
     */
    public InputStream loadFromStorage(WFD wfd, String earToken, String serviceName) throws Exception {//No I18N

        if(!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();

        InputStream stream = null;
        try {
            stream = WFS.getInputStream(wfd,earToken,serviceName);
            if(stream==null){
                throw new Exception("unable to load");
            }
            FSStats.addStats("WFS", "load", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return stream;
        }
        catch (Exception e){
            FSStats.addStats("WFS", "load", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }
    }

    /**
     * delete file from storage location. default values :<br>
     * type = "FS"<br>
     * storageLevel = servertype(live/qa)<br>
     * relative file path = ${local file path}<br>
     * @return true for success, else false
     */
    public boolean deleteFromStorage() throws Exception { //No I18N
        return deleteFromStorage("FS", DC.getServertype(), localFilePath);    
    }

    /**
     * *delete file from storage location. <br>
     * Min Parameter should have key details like Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param storage
     * @param folderName allowed values are servertypes like {@link #DC.getServertype()}
     * @param fileID relative file path
     * @return true for success, else false
     */
    public boolean deleteFromStorage(String storage, String folderName, String fileID) throws Exception {//No I18N

        WFD wfd = new WFD(storage, entityID);
        // The setters are chained, so setFolderName returns the WFD itself.
        wfd.setFolderName(folderName).setSourcePath(fileID);
        return deleteFromStorage(wfd);
    }


    /**
     * *delete file from storage location. <br>
     * Min Parameter should have key details like Storage ({@link WFD#STORAGE_FS}) and EntityID
     * @param wfd
     * @return true for success, else false
     */
    public boolean deleteFromStorage(WFD wfd) throws Exception { 

        if(!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            // Never returns false: a false delete is raised as an exception and counted as a
            // failure.
            boolean isDeleted = WFS.delete(wfd);
            if(isDeleted){
                FSStats.addStats("WFS", "delete", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            }
            else{
                throw new Exception("Unable to deleteFromStorage"); //No I18N
            }
            return true;
        }
        catch (Exception e){
            FSStats.addStats("WFS", "delete", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }
    }


    /**
     *Fetches the file list details from WFS
     */
    public static Hashtable<String, Object> getAllList(WFD wfd, int count) throws Exception{

        if(!isWFSInitialized) {
            registerWFS();
            isWFSInitialized = true;
        }
        // No stats are recorded for listing. count is passed to WFS unchanged.
        Hashtable<String, Object> result = WFS.getAll(wfd, count);

        return result;

    }


    /**
     *Fetches All MetaData values specified by the prefix
     */

    public static Hashtable<String, Object> getAllWithPrefixList(WFD wfd, String prefix, int count) throws Exception{

        if(!isWFSInitialized){
            registerWFS();
            isWFSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        Hashtable<String, Object> result;
        wfd.setSourcePath(prefix);
        result = WFS.getFileWithPrefix(wfd, count);

        return result;

    }


    /**
     * Register File Transfer Service to help services to interact and talk file transfer between multiple servers and across datacenters
     * @param allowRead
     * @param allowWrite
     * @param getListener
     * @param putListener
     * @return true if initialized
     * @throws Exception
     */
    public static boolean registerFTS(boolean allowRead, boolean allowWrite, FTGetListener getListener, FTPutListener putListener) throws Exception {
        try {
            FTS.initialize(allowRead, allowWrite, getListener, putListener);
            LOGGER.log(Level.INFO, "SM-->[FS] FTS initialized succesfully"); //No I18N
            // Set only after FTS.initialize returns. If it throws, the flag is left as it was.
            isFTSInitialized = true;
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in FTS initialization", ex); //No I18N
            throw ex;
        }
    }


    /**
     * transfers the local file to destinationFilePath on a server in the destination datacenter and cluster
     * @param destinationDC destination datacenter
     * @param destinationCluster destination cluster
     * @param destinationIP destination IP
     * @param destinationFilePath destination file path
     * @return  Status of the transfer
     */
    public FTStatus transferTo(String destinationDC, String destinationCluster, String destinationIP, String destinationFilePath) throws Exception {

        String processChannel = "fs";
        // The final true is passed to RemoteFile as given. The "fs" channel is used for every
        // transfer made through this overload.
        RemoteFile remoteFile = new RemoteFile(destinationDC,destinationCluster,destinationFilePath,destinationIP,entityID,true);

        return transferTo(processChannel, remoteFile);
    }

    /**
     * transfers the local file to the given remote file
     * @param remoteFile remote file reference 
     * @return  Status of the transfer
     */
    public FTStatus transferTo(String processChannel,RemoteFile remoteFile) throws Exception {

        if (!isFTSInitialized){
            registerFTS();
            isFTSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        FTStatus ftStatus=null;
        try {
            // The local file must exist before a push. transferFrom has no such check because the
            // local path is the target there.
            if(!this.exists()) {
                throw new Exception("File not exist");
            }

            this.length();
            ftStatus = FTS.transferFile(this.localFilePath,remoteFile,processChannel );

            int statusCode = ftStatus.getStatusCode();
            // A non-200 status is counted as a failure but returned rather than thrown, so callers
            // must check the status code themselves.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                FSStats.addStats("FTS", "trans_to", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            } else {
                FSStats.addStats("FTS", "trans_to", "Fail", System.currentTimeMillis()-startTime); //No I18N
            }
            return ftStatus;
        }
        catch (Exception e){
            FSStats.addStats("FTS", "trans_to", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }

    }

    /**
     * fetches sourceFilePath from a server in the source datacenter and cluster to the local file
     * @param sourceDC source datacenter
     * @param sourceCluster source cluster
     * @param sourceIP source IP
     * @param sourceFilePath source file path
     * @return  Status of the transfer
     */
    public FTStatus transferFrom(String sourceDC, String sourceCluster, String sourceIP, String sourceFilePath)  throws Exception {

        String processChannel = "fs";
        RemoteFile remoteFile = new RemoteFile(sourceDC, sourceCluster, sourceFilePath, sourceIP, entityID,true);

        return transferFrom(processChannel, remoteFile);
    }

    /**
     * fetches the given remote file to the local file
     * @param remoteFile remote file reference
     * @return  Status of the transfer
     */
    public FTStatus transferFrom(String processChannel,RemoteFile remoteFile)  throws Exception {

        if(!isFTSInitialized){
            registerFTS();
            isFTSInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        FTStatus ftStatus=null;
        try {
            ftStatus = FTS.fetchFile(this.localFilePath, remoteFile, processChannel);
            int statusCode = ftStatus.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                FSStats.addStats("FTS", "trans_from", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            } else {
                FSStats.addStats("FTS", "trans_from", "Fail", System.currentTimeMillis()-startTime); //No I18N
            }
            return ftStatus;
        }
        catch (Exception e){
            FSStats.addStats("FTS", "trans_from", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }
    }

    /**
     * Deletes all its occurrence from backup, WFS, FS and entity. if deleted from entity
     * but unable to delete from other locations then exception will be thrown
     * @return true if deleted
     * @throws Exception if could not delete from some of the occurrence
     */
    public boolean deleteAll() throws  Exception {

        long startTime = System.currentTimeMillis();
        try{
            deleteFromBackup();
            deleteFromStorage();
            this.delete();

            FSStats.addStats("FILE", "delete", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return true;
        }
        catch (Exception e){
            FSStats.addStats("FILE", "delete", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }

    }


    /**
     * save stream data to stratus location with type as stratus.<br>
     * @param wfd
     * @return WFD
     */
    public WFD saveToStratus(WFD wfd, InputStream is) throws Exception {//No I18N
        WFD resultWFD = null;
        if(!isStratusInitialized){
            registerStratus();
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();

        try{
            // The tuuid comes from the current time and is set on the WFD before upload, so the
            // object and its metadata record carry the same value.
            String tuuid = getTimeUUID(System.currentTimeMillis());
            wfd.setTuuid(tuuid);
            PutObjectResponse response = Stratus.putObjectStream(wfd,is);
            if(response!=null) {
                // The type is set to STRATUS only after the object store returns a response, so
                // the metadata saved next is never marked STRATUS for a failed upload. The load,
                // exists and delete methods depend on that marker.
                wfd.setType("STRATUS");
                resultWFD = WFS.save(wfd,1);
            }
            else{
                throw new Exception("unable to save to stratus, wfd= "+wfd); //No I18N
            }
            FSStats.addStats("STRATUS", "save", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return resultWFD;
        }
        catch (Exception e){
            FSStats.addStats("STRATUS", "save", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }
    }

    /**
     * Prefixes the file ID with the tuuid. For example, tuuid "t1" and fileID "a.txt" give
     * "t1_a.txt".
     */
    private String getFilePath(String fileID, String tuuid) {// No i18n
        return tuuid + "_" + fileID;
    }

    private UUID getTimeUUID() {
        return new UUID(UUIDGen.newTime(), UUIDGen.getClockSeqAndNode());
    }

    /**
     * Builds a version 1 time-based UUID string from a wall-clock millisecond value and this
     * node's clock sequence. The milliseconds are scaled to 100 ns ticks and shifted by a fixed
     * epoch offset. For timeMillis = 0, _time is 0x01B21DD213814000 and the string begins
     * "13814000-dd21-11b2-".
     */
    private static String getTimeUUID(long timeMillis) {
        long _time = timeMillis * 10000 + 0x01B21DD213814000L;
        // The low 32 bits of the tick count become the top 32 bits (time_low).
        long time = _time << 32;
        // Bits 32..47 of the tick count (time_mid) move down to bits 16..31. In the zero example
        // this gives 0xDD21.
        time |= (_time & 0xFFFF00000000L) >> 16;
        // The version nibble 1 goes into bits 12..15 and ticks 48..59 (time_hi) into the low 12
        // bits. In the zero example 0x1B2 becomes 0x11B2.
        time |= 0x1000 | ((_time >> 48) & 0x0FFF); // version 1
        return new UUID(time, UUIDGen.getClockSeqAndNode()).toString();
    }

    /**
     * Returns a decimal string from "1" to "100" inclusive, from a new Random each call.
     */
    private static String getDefaultScope(){
        Random rand = new Random();
        return ""+(rand.nextInt(100) + 1);
    }

    /**
     * loads stratus file data for the given WFD. <br>
     * @return InputStream
     */
    public InputStream loadFromStratus(WFD wfd)
            throws Exception {//No I18N

        if(!isStratusInitialized) {
            registerStratus();
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        InputStream stream = null;
        try {
            // Re-reads the stored WFD using only storage, entity ID, folder and source path.
            // Callers can therefore pass a partly filled WFD, but the stored record must be of
            // type STRATUS.
            wfd = WFS.getWFD(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), null);
            if(wfd != null && wfd.getType().equals("STRATUS")) {
                stream = Stratus.getObjectStream(wfd);
            }
            else{
                throw  new Exception("unable to get WFD for file ");
            }
            if(stream==null){
                throw new Exception("unable to load stratus for file"+wfd.getDfsFilePath());//No I18N
            }
            FSStats.addStats("STRATUS", "load", "Sucess", System.currentTimeMillis()-startTime); //No I18N
            return stream;

        }catch (Exception e){
            FSStats.addStats("STRATUS", "load", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;

        }

    }


    /**
     * Check whether stratus file exists based on entityid <br>
     * @param wfd
     * @return boolean
     */
    public boolean isStratusFileExist(WFD wfd)
            throws Exception {//No I18N

        if(!isStratusInitialized){
            registerStratus();
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try {
            wfd = WFS.getWFD(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), null);

            // Success is recorded under "STRATUS" once Stratus's own existence check, whose
            // boolean is returned, has answered.
            if (wfd != null && wfd.getType().equals("STRATUS")) {
                boolean exists = Stratus.isFileExists(wfd);
                FSStats.addStats("STRATUS", "isExist", "Sucess", System.currentTimeMillis() - startTime); //No I18N
                return exists;
            }
            else{
                throw  new Exception("unable to get WFD  ");
            }
        }catch (Exception e){
            FSStats.addStats("STRATUS", "isExist", "Fail", System.currentTimeMillis() - startTime); //No I18N
            throw e;
        }
    }

    /**
     * Deletes all its occurrence from  WFS and stratus
     * @return true if deleted, false if stratus delete failed
     * @throws Exception if the WFD could not be found
     */
    public boolean deleteFromStratus(WFD wfd)
            throws Exception {

        if(!isStratusInitialized){
            registerStratus();
            isStratusInitialized = true;
        }
        long startTime = System.currentTimeMillis();
        try{
            wfd = WFS.getWFD(wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), null);
            // A missing record is an exception, not false. Only a failed Stratus delete yields
            // false.
            if(wfd == null){
                throw  new Exception("unable to delete stratus ");
            }
            // The object is removed before its metadata. If the Stratus delete fails, the WFS
            // record stays, false is returned, and a later call can still find and retry it.
            if(Stratus.deleteObject(wfd)){
                WFS.delete(wfd);
                FSStats.addStats("WFS", "delete", "Sucess", System.currentTimeMillis()-startTime); //No I18N
                return true;
            }
            FSStats.addStats("WFS", "delete", "Fail", System.currentTimeMillis()-startTime); //No I18N
            return false;
        }
        catch (Exception e){
            FSStats.addStats("WFS", "delete", "Fail", System.currentTimeMillis()-startTime); //No I18N
            throw e;
        }

    }


    /**
     * Initializes the backup connection pool and registers the backup servlets.
     */
    private static boolean registerBackup() throws Exception {
        try {
            // The pool targets cluster "bkpserver-main" for the current server type. The same
            // cluster is used by getBkpIP for HTTP restores.
            WCPConnPoolConfig walConnPool = new WCPConnPoolConfig("bkpfsconnpool", DC.getServertype(), "bkpserver", "bkpserver-main");//No I18N
            walConnPool.setContext("bkpfs");//No I18N
            walConnPool.enableAR(true);
            walConnPool.create();
            // Each servlet is added only if it is not already mapped, so a repeated registration
            // leaves existing mappings untouched.
            if(WCPServletMapper.getServlet("sendbackupfile") == null) {
                WCPServletMapper.addServlet("sendbackupfile", "com.adventnet.wms.servercommon.components.backup.servlet.SendBackupFile");//No I18N
            }
            if(WCPServletMapper.getServlet("backupack") == null) {
                WCPServletMapper.addServlet("backupack", "com.adventnet.wms.servercommon.components.backup.servlet.BackupAck");//No I18N
            }
            LOGGER.log(Level.INFO, "SM-->[FS] BKP initialized succesfully"); //No I18N
            return true;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in BKP initialization", ex); //No I18N
            throw ex;
        }
    }
    /**
     *  Initializes WFS.
     */

    private static boolean registerWFS() throws Exception {
        try {
            // System.setProperty throws NullPointerException for a null value, so initialization
            // fails when "server.home" is not set.
            System.setProperty("server.dir", System.getProperty("server.home"));//No I18N
            if(!WFS.initialize()) {
                throw new Exception("WFS failed to start"); //No I18N
            }
            LOGGER.log(Level.INFO, "SM-->[FS] WFS initialized succesfully"); //No I18N
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in WFS initialization", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Initializes Stratus.
     */
    private static boolean registerStratus() throws Exception {
        try {
            // Same rule as for WFS: "server.home" must be set, or setProperty throws before
            // Stratus starts.
            System.setProperty("server.dir", System.getProperty("server.home"));//No I18N
            if(!Stratus.initialize()) {
                throw new Exception("Stratus failed to start");//No I18N
            }
            LOGGER.log(Level.INFO, "SM-->[FS] Stratus initialized succesfully"); //No I18N
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] Exception in Stratus initialization", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Registers File Transfer Service with read and write allowed and the default listeners.
     */
    private static boolean registerFTS() throws Exception {
        // Both reads and writes are permitted, with the default get and put listeners.
        boolean gPermitted = true;
        boolean pPermitted = true;
        FTGetListener getListener = new FTSGetListener();
        FTPutListener putListener = new FTSPutListener();
        return registerFTS(gPermitted, pPermitted, getListener, putListener);
    }

    private static String getBkpIP() {
        // The lookup repeats on each call until a non-empty IP list is found. After that the first
        // IP is reused and the cluster is not queried again.
        if(bkpIP == null && DC.getIpsOfACluster("bkpserver-main") != null) {
            // The "ips" entry is cast unchecked. A value of any other type fails at runtime here
            // or when the element is read.
            List<String> ips = (List<String>) DC.getIpsOfACluster("bkpserver-main").get("ips");
            if(ips != null && ips.size() > 0) {
                setBkpIP(ips.get(0));
            }
        }
        return bkpIP;
    }

    private static void setBkpIP(String ip) {
        bkpIP = ip;
    }
}
