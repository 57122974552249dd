/*
 * Sends file content to a distributed file store and back, recording per-storage usage and error
 * stats along the way. Each call borrows a client from DFSClientPool and returns it in a finally
 * block. write and read can wrap the stream in FileEncryptAgent encryption when a token is given.
 * write stores the service name, block ID and final size in the WFD, and read and deleteFile later
 * reuse them. Call counts and byte/time totals build up in two static tables that a background
 * thread pushes to StatsDB and clears each minute. initialize must succeed before use, because it
 * sets up the pool and starts that thread.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class DFS{

    private static Logger logger = Logger.getLogger(DFS.class.getName()); 
    /**
     * Fallback service name, used when neither the argument nor the WFD's serviceName property
     * supplies one.
     */
    private static String defaultServiceName = "wms";
    private static boolean useGZIP = true;
    /**
     * Operation count per key of the form storage + "_WRITE" or "_READ", counted since the last
     * flush.
     */
    private static Hashtable<String, Long> dfscounter = new Hashtable<String, Long>(); 
    /**
     * Per key, a two-element list: index 0 is the summed byte size and index 1 is the summed
     * elapsed milliseconds.
     */
    private static Hashtable<String, ArrayList<Long>> dfssizecounter = new Hashtable<String, ArrayList<Long>>(); 
    

    // Lazily started thread that pushes the collected DFS stats once a minute

    private static class DFSStatsIterator extends Thread {

        /**
         * The single running instance; initialize creates it only while it is null, so repeated
         * calls do not start further threads.
         */
        private static DFSStatsIterator obj = null;

        private static void initialize() {
            if (obj == null) {
                obj = new DFSStatsIterator();
            }
        }

        private DFSStatsIterator() {
            // The constructor starts the thread itself, so constructing the object is what starts
            // the flush loop.
            start();
        }

        public void run() {
            while (true) {
                try {   
                    // The sleep comes first, so the first push happens one minute after start.
                    Thread.sleep( 1 * 60 * 1000 );
                    for (String storage: dfssizecounter.keySet()){
                        ArrayList<Long> data = dfssizecounter.get(storage);
                        // Passes index 1 (elapsed ms) before index 0 (bytes) to StatsDB.
                        StatsDB.addData("throughput", "DFS", storage, 1, data.get(1), data.get(0));
                    }
                
                    for (String storage: dfscounter.keySet()){
                        StatsDB.addData("hitscounter", "DFS", storage, 1, dfscounter.get(storage));
                    }
                    
                    // Resetting the stats for each iteration
                    dfssizecounter.clear();
                    // Clearing after each push makes every push report only what built up since
                    // the previous one.
                    dfscounter.clear();
                } 
                catch (Exception e) {
                    logger.severe("AK-->[DFS][EXCEPTION Error while taking DFSStats ::Exception:" + e);
                }
            }
        }
    
    }
    
    /**
     * Steps run in order: subscribe to the service, save to file, initialize the client pool,
     * start the stats thread; any failure stops the later steps and returns false instead of
     * throwing.
     */
    public static boolean initialize()
    {
        try
        {
            TPInventoryManager.DFS.subscribeTo(defaultServiceName);
            TPInventoryManager.DFS.saveToFile();
            DFSClientPool.initialize();   
            DFSStatsIterator.initialize();
            logger.log(Level.INFO, "WFS--> DFS initialized");

        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "WFSERR--> Exception during initialization of DFS", ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_DFS_NOTINITIALIZE.getErrorCode(),1L);
            WFSStats.addErrorStats("WFS_DFS_NOTINITIALIZE");
            return false;
        }
        return true;
    }

    /**
     * Synchronized on the class, sharing the lock with addCounterStats. Example: writes of 500
     * bytes in 20 ms and then 300 bytes in 10 ms under "s1_WRITE" leave [800, 30].
     */
    private static synchronized void addthroughputStats(String storage,long count,long time) { 
        ArrayList<Long> throughput=null;
        if(dfssizecounter.get(storage)!= null)
        {
            throughput=dfssizecounter.get(storage);
            throughput.set(0,throughput.get(0)+count);
            throughput.set(1,throughput.get(1)+time);
            dfssizecounter.put(storage, throughput);
        }
        else
        {
            throughput=new ArrayList<Long>();
            throughput.add(0,count);
            throughput.add(1,time);
            dfssizecounter.put(storage, throughput);
        }
    }
    
    private static synchronized void addCounterStats(String storage) { 
        if(dfscounter.get(storage)!=null) {
            dfscounter.put(storage, dfscounter.get(storage)+1); 
        }
        else {
            // The first call for a key seeds the count at 1.
            dfscounter.put(storage, 1L); 
        }
    }
    
    /**
     * The token is fetched only when the WFD is already flagged encrypted; a null serviceName
     * property falls back to the default in the four-argument write.
     */
    public static WFD write(WFD wfd, InputStream fis) throws Exception {

        if (wfd == null) {
            throw new Exception("WFD is Null");
        }
        String encrptionToken = null;
        if(wfd.isEncrypt()){
            encrptionToken = WFSConfManager.getWMSEARRefreshToken();
        }
        return write(wfd, fis, encrptionToken, wfd.getAddlProp("serviceName"));
    }

    public static WFD write(WFD wfd, InputStream fis, String encrptionToken, String serviceName) throws Exception {

        if (wfd == null) {
            throw new Exception("WFD is Null");
        }

        if(serviceName == null) {
            serviceName = defaultServiceName;
        }
        // Records the service name only if none is present, so read(wfd) and deleteFile(wfd) later
        // reach the same service; an existing value is never overwritten, even by a different
        // argument.
        if (wfd.getAddlProp("serviceName") == null) {
            wfd.putAddlProp("serviceName", serviceName);
        }
        long startTime = System.currentTimeMillis();
        String blockID = null;
        byte[] buffer = new byte[WFSConfManager.getWriteBufferSize()];
        int bytesRead = -1;
        DFSClient dfsClient = null;
        try{
            // A WFD that already has a block ID gets a write client for the grid named by the text
            // before the first colon of that ID, e.g. "g7:abc" selects "g7"; a new file gets a
            // general client.
            if (wfd.getBlockID() != null) {
                dfsClient = DFSClientPool.getWriteDFSClientForGrid(wfd.getScopeID(), serviceName, wfd.getBlockID().split(":")[0]);
            } else {
                dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);
            }

            try{

                long size = 0l;
                if(encrptionToken != null) {
                    // A supplied token forces the encrypt flag, so a later read(wfd) fetches a
                    // token and decrypts.
                    wfd.setEncrypt(true);
                	// The encrypting stream wraps the DFS output stream; size counts plaintext
                	// bytes taken from fis, not the bytes stored.
                	try(OutputStream earOutStream = FileEncryptAgent.getInstance().getEncryptOutputStream(wfd.getEntityID(),dfsClient.write(wfd.getDfsFilePath(), true, (short) 3, wfd.isCompress(), true),false,encrptionToken)){
                		// Copies until end of stream; fis is not closed here, so the caller keeps
                		// ownership of it.
                		while ((bytesRead = fis.read(buffer)) != -1) {
	                        earOutStream.write(buffer, 0, bytesRead);
	                        size = size + bytesRead;
	                    }
                    }catch(Exception ex){
                		throw ex;
                    }
                } else {
                	try(OutputStream out = dfsClient.write(wfd.getDfsFilePath(), true, (short) 3, wfd.isCompress(), true);){
                       while ((bytesRead = fis.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                            size = size + bytesRead;
                        }
                    }catch(Exception ex){
                        logger.log(Level.SEVERE, "WFS-->[DFSEXCEPTION] Error at write DFS :: keyFilePath:"+wfd.getDfsFilePath()+"::scopeID:"+wfd.getScopeID(),ex);
                        throw ex;
                    }
                }


                // A zero count keeps the declared size. Example: declared 100, written 120 logs a
                // difference of 20 and sets size to 120.
                if (size != wfd.getSize() && size != 0l) {
                   logger.info("WFS-->[ALERT][DFS][WRITE] mismatch in size,storage "+wfd.getStorage()+" entityid "+wfd.getEntityID()+" fileID "+wfd.getSourcePath()+" size diff "+Math.abs(size - wfd.getSize()));
                   wfd.setSize(size);
                }

                // Stats are recorded only after the stream has closed without error.
                addCounterStats(wfd.getStorage()+"_WRITE");
                addthroughputStats(wfd.getStorage()+"_WRITE",size,System.currentTimeMillis()-startTime);
            }catch(Exception ex){
                logger.log(Level.SEVERE, "WFS-->[DFSEXCEPTION] Error at write DFS :: keyFilePath:"+wfd.getDfsFilePath()+"::scopeID:"+wfd.getScopeID(),ex);
                throw ex;
            }
            finally {
                // Runs on success and on failure: the client's block ID is copied into the WFD,
                // then the client goes back to the pool once.
                if (dfsClient != null) {
                    blockID = dfsClient.getBlockId();
                    wfd.setBlockID(blockID);
                    DFSClientPool.returnDFSClient(dfsClient);
                    dfsClient = null;
                }
            }

            return wfd;
        }catch(Exception ex){
            // An error inside a stream is logged by each enclosing catch in turn before this one
            // counts DFS_WRITE_FAILED and rethrows it.
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at write DFS :: keyFilePath:"+wfd.getDfsFilePath()+"::scopeID:"+wfd.getScopeID(),ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.DFS_WRITE_FAILED.getErrorCode(),1L);
            WFSStats.addErrorStats("DFS_WRITE_FAILED");
            throw ex;
        }
    }

    public static InputStream read(WFD wfd) throws Exception {
        if (wfd == null) {
            throw new Exception("WFD is Null");
        }
        String encrptionToken = null;
        if(wfd.isEncrypt()){
            encrptionToken = WFSConfManager.getWMSEARRefreshToken();
        }
        // A token is passed only when the WFD is flagged encrypted, which write sets whenever it
        // encrypted.
        return read(wfd, encrptionToken, wfd.getAddlProp("serviceName")); 
    }
    
    public static InputStream read(WFD wfd, String encryptionToken, String serviceName) throws Exception {
        if (wfd == null) {
            throw new Exception("WFD is Null");
        }
        if (serviceName == null) {
            // The service name is chosen from the argument first, then the serviceName property,
            // then the default.
            serviceName = wfd.getAddlProp("serviceName") != null ? wfd.getAddlProp("serviceName") : DFS.defaultServiceName;
        }
        long startTime = System.currentTimeMillis();
        byte[] buffer = new byte[WFSConfManager.getReadBufferSize()];

        try {
        DFSClient dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);

            try {
            int bytesRead=-1;
            // Opens with the stored block ID and compression flag, so both must match what write
            // used.
            InputStream in=dfsClient.read(wfd.getDfsFilePath(), wfd.getBlockID(), true, wfd.isCompress());
            addCounterStats(wfd.getStorage()+"_READ");
            // Throughput uses the stored size and the time taken to open the stream, not the bytes
            // the caller later consumes.
            addthroughputStats(wfd.getStorage()+"_READ",wfd.getSize(),System.currentTimeMillis()-startTime);
            if(encryptionToken != null) {
                InputStream earInStream = FileEncryptAgent.getInstance().getDecryptInputStream(wfd.getEntityID(),in,false,encryptionToken);
                return earInStream;
            } else {
                return in;
            }
        } finally {
            // Returns the client to the pool whether or not opening the stream succeeded.
            if (dfsClient != null) {
                DFSClientPool.returnDFSClient(dfsClient);
                dfsClient = null;
            }
        }
        } catch(Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at read DFS :: dfsFilePath:"+wfd.getDfsFilePath()+"::scopeID:"+wfd.getScopeID()+"::blockID:"+wfd.getBlockID(),e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.DFS_READ_FAILED.getErrorCode(),1L);
            WFSStats.addErrorStats("DFS_READ_FAILED");
            throw e;
        }
    }
    
    public static boolean deleteFile(WFD wfd) throws Exception
    {
        // The service name comes from the stored property or the default, matching the
        // two-argument read.
        return deleteFile(wfd, wfd.getAddlProp("serviceName") != null ? wfd.getAddlProp("serviceName") : DFS.defaultServiceName); 
    }
    
    public static boolean deleteFile(WFD wfd, String serviceName) throws Exception
    {
        DFSClient dfsClient = null;
        try {
            dfsClient = DFSClientPool.getDFSClient(wfd.getScopeID(), serviceName);
            boolean isExist = false;
            try {
                // A failing existence check counts as absent rather than as an error.
                isExist = dfsClient.exists(wfd.getDfsFilePath(), wfd.getBlockID());
            }
            catch(Exception ex) {
                isExist = false;
            }
            if (isExist) {
                List<String> al = new ArrayList<String>();
                al.add(wfd.getDfsFilePath());
                dfsClient.delete(al, wfd.getBlockID(), true);
            } else {
                // A missing file is only logged and the method still returns true, so true means
                // no error was raised, not that a file was removed.
                logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at delete DFS, File not exist in DFS :: dfsFilePath:{0}::scopeID:{1}::blockID:{2}", new Object[]{wfd.getDfsFilePath(), wfd.getScopeID(), wfd.getBlockID()});
            }
            return true;
        } catch (Exception e) {
            // Failures in getting the client or deleting are counted as DFS_DELETE_FAILED and
            // rethrown.
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at delete DFS :: dfsFilePath:"+wfd.getDfsFilePath()+"::scopeID:"+wfd.getScopeID()+"::blockID:"+wfd.getBlockID(), e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.DFS_DELETE_FAILED.getErrorCode(),1L);
            WFSStats.addErrorStats("DFS_DELETE_FAILED");
            throw e;
        } finally {
            if (dfsClient != null) {
                DFSClientPool.returnDFSClient(dfsClient);
                dfsClient = null;
            }
        }
    }
}
