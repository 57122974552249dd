/*
 * Holds the WFS server-side settings in static fields that start at the defaults below and are
 * overwritten by initialize(), which reads the "conf" and "attic" maps from
 * TPInventoryManager.WFS. The attic map is loaded before the main map, and in both a missing key
 * keeps the current value while a present but unparsable number throws up to initialize(), which
 * logs it and records a configuration error. When file encryption is enabled, initializeWMSEAR()
 * fetches the "wms" EAR properties and hands a changed refresh token to FileEncryptAgent; the
 * static getters then expose the loaded values.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This is manager class for all WFS server side configuration 
 * Fields keep their default value until the configuration is loaded.
 *
 */
class WFSConfManager {

    private static Logger logger = Logger.getLogger(WFSConfManager.class.getName());
    /**
     * Whether cleanup(attic) operation is enabled
     */
    private static boolean isCleanup		= true;
    private static int atticThreadCount = 5;
    private static long cleanupInterval = 1L;
    private static int atticCassandraLimit = 100;

    /**
     * Buffer size for write operation in bytes
     */
    private static int  writeBufferSize = 1024;
    private static boolean isFileEncryptionEnabled = false;
    private static boolean isAsyncDeleteEnabled = true;

    /**
     * Text form is either "max" or "min-max"; setScopeRange() splits it into minScopeRange and
     * maxScopeRange.
     */
    private static String scopeIDRange = "100";
    /**
     * The number of version needed to maintain
     */
    private static int versionCount = 1;
    /**
     * Buffer size for read operation in bytes
     */
    private static int  readBufferSize  = 1024;
    private static int  minScopeRange   = 0;
    private static int  maxScopeRange   = 100;
    /**
     * Ratio "a:b" that setDFSThreshold() turns into asyncDFSThreshold as a share of
     * dfsDefaultThreshold.
     */
    private static String defaultDFSThresholdRatio = "1:1";
    private static int asyncDFSThreshold  = 100;
    private static int dfsDefaultThreshold = 600;
    private static String serverType="SASBUILD";

    private static String earRefreshToken;
    
    /**
     * Keyed by storage and folder joined with "_", holding the cleanup interval that
     * isForceDelete() and getAtticCleanupInternval() look up.
     */
    private static Map<String,Long> atticCleanup = new HashMap<String,Long>();

    private static boolean loadAtticConfiguration(Map<String, String> atticConfs) {
        boolean status = false;

        if(atticConfs != null) {
        		// Each value falls back to the string of the current field, so an absent key
        		// leaves the field unchanged; Boolean.parseBoolean turns anything other than
        		// "true" (any case) into false.
        		isCleanup = Boolean.parseBoolean(atticConfs.get("iscleanup") != null ? atticConfs.get("iscleanup") : "" + isCleanup);
        		atticThreadCount = Integer.parseInt(atticConfs.get("atticthreadcount") != null ? atticConfs.get("atticthreadcount") : "" + atticThreadCount);
        		cleanupInterval = Long.parseLong(atticConfs.get("cleanupinterval") != null ? atticConfs.get("cleanupinterval") : "" + cleanupInterval);
        		atticCassandraLimit = Integer.parseInt(atticConfs.get("atticcassandralimit") != null ? atticConfs.get("atticcassandralimit") : "" + atticCassandraLimit);
        	
        		if(atticConfs.get("cleanupfolderstorage") != null){
        			try
        			{
        			// Example "s1_f1=5,s2_f2" gives {s1_f1=5, s2_f2=1}: a pair without "=" gets 1,
        			// and a repeated key keeps the later value through the merge function.
        			String[] keyset = atticConfs.get("cleanupfolderstorage").split(",");
        			atticCleanup = Stream.of(keyset).collect(Collectors.toMap(pair -> pair.split("=")[0], 
  											pair -> pair.split("=").length > 1 ? Long.parseLong(pair.split("=")[1]) : 1L,(o1,o2) -> o2 ));
        			}
        			catch(Exception e)
        			{
        				// On a parse failure the previous atticCleanup map is kept, and the other
        				// attic fields set above stay loaded.
        				logger.log(Level.INFO, "WFS--> [WFSEXCEPTION][WFS_CONF] ATTIC CleanupInit fail, AtticConfs={0}", new Object[] {atticConfs});
        			}
        		}
        		
            // True for any non-null map, even when the folder list failed to parse; initialize()
            // ignores this result anyway.
            status = true;
        }

        logger.log(Level.INFO, "WFS--> ATTIC initialized, AtticConfs={0}", new Object[] {atticConfs});
        return status;
    }

    private static boolean initializeWFSConfiguration(Map<String, String> wfsConfs) throws Exception {
        boolean status = false;
        try {
            /**
             * initialized writeBufferSize
             */
            writeBufferSize = Integer.parseInt(wfsConfs.get("writebuffersize") != null ? wfsConfs.get("writebuffersize") : "" + writeBufferSize);
            isFileEncryptionEnabled = Boolean.parseBoolean(wfsConfs.get("isfileencryptionenabled") != null ? wfsConfs.get("isfileencryptionenabled") : "" + isFileEncryptionEnabled);
            isAsyncDeleteEnabled = Boolean.parseBoolean(wfsConfs.get("asyncdeleteenabled") != null ? wfsConfs.get("asyncdeleteenabled") : "" + isAsyncDeleteEnabled);

            // The assignment inside the call stores the raw string first, so a value that then
            // fails to parse is still kept in scopeIDRange.
            setScopeRange(scopeIDRange = (wfsConfs.get("scopeidrange") != null ? wfsConfs.get("scopeidrange") : scopeIDRange));
            /**
             * initialized versionCount
             */
            versionCount = Integer.parseInt(wfsConfs.get("versioncount") != null ? wfsConfs.get("versioncount") : "" + versionCount);

            /**
             * initialized readBufferSize
             */
            readBufferSize = Integer.parseInt(wfsConfs.get("readbuffersize") != null ? wfsConfs.get("readbuffersize") : "" + readBufferSize);
            setDFSThreshold(defaultDFSThresholdRatio = (wfsConfs.get("defaultDFSThresholdRatio") != null ? wfsConfs.get("defaultDFSThresholdRatio") : defaultDFSThresholdRatio));
            try {
                // An explicit "servertype" wins; otherwise DC.getServertype() is used, and a null
                // or an exception from it falls back to "SASBUILD".
                serverType = (wfsConfs.get("servertype") != null ? wfsConfs.get("servertype") : DC.getServertype());
                if(serverType == null){
                    serverType = "SASBUILD";
                }
            }catch (Exception ex){
                serverType = "SASBUILD";
            }
            status = true;

            if (isFileEncryptionEnabled) {
                // The status becomes false when no EAR token is held; an exception from
                // initializeWMSEAR() propagates to initialize().
                status &= initializeWMSEAR();
            }
            return status;
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on failure, so the received map is always logged.
            logger.log(Level.INFO, "WFS--> WFSconf initialized. WfsConfs={0}", new Object[] {wfsConfs});
        }
    }

    private static void setDFSThreshold(String thresholdRatio) {
        List<Integer> ratioList = Arrays.stream(thresholdRatio.split(":")).mapToInt(Integer :: parseInt).boxed().collect(Collectors.toList());
        // Example "1:1" gives 1*600/2 = 300 and "1:3" gives 1*600/4 = 150; integer division
        // truncates, and a value without ":" throws on get(1).
        asyncDFSThreshold = (ratioList.get(0) * dfsDefaultThreshold) / (ratioList.get(0) + ratioList.get(1));
    }

    private static void setScopeRange(String scopeIDRange) {
        String[] range = scopeIDRange.split("-");
        // With no "-", only the maximum is set and the minimum keeps its prior value; "10-50" sets
        // min 10 and max 50.
        maxScopeRange = Integer.parseInt(range[0]);
        if(range.length == 2) {
            minScopeRange = Integer.parseInt(range[0]);
            maxScopeRange = Integer.parseInt(range[1]);
        }
    }

    static boolean initializeWMSEAR() throws Exception {
        long ms = System.currentTimeMillis();
        boolean status = false;
        try {
            String earServiceName = "wms";
            // Subscribing and saving come before reading, so getProperties() sees the service's
            // current properties.
            TPInventoryManager.EAR.subscribeTo(earServiceName);
            TPInventoryManager.EAR.saveToFile();
            Properties earProps = TPInventoryManager.EAR.getProperties(earServiceName);
            String newToken = earProps != null ? (String) earProps.get("kms.common.refreshtoken"):null;
            // Only a non-null token that differs from the stored one is passed to
            // FileEncryptAgent, so repeated calls with the same token leave the agent untouched.
            if(newToken != null && !newToken.equals(earRefreshToken)){
                earRefreshToken = newToken;
                FileEncryptAgent.setAuthToken(getWMSEARRefreshToken());
            }
            logger.log(Level.INFO, "WFS--> EAR initialized , isTokenAvailable:{0}",new Object[]{earRefreshToken!=null});
            // True whenever a token is held, including one kept from an earlier call when the new
            // properties had none.
            status= earRefreshToken!=null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][WFS_CONF] [EXCEPTION WHILE INITIALIZING WMS EARTOKEN]", e);
            throw e;
        } finally {
            logger.log(Level.INFO, "WFS--> EAR initialization ,status: {0} TimeTaken:{1}", new Object[] {status, (System.currentTimeMillis() - ms)});
        }
        return status;
    }

    /**
     * WFS Configuration should reside under key "conf" in a map.<br>
     * The WFS configuration is a Map that includes the following fields<br>
     * [writebuffersize] : Buffer size used for writing data to file<br>
     * [readbuffersize] : Buffer size use for reading file content<br>
     * Attic configuration is read from key "attic".
     * @return status
     */
    public static boolean initialize() {
        boolean status = false;
        try {
            // Without a "conf" entry nothing is loaded, not even the attic settings, and
            // initialize() returns false with the defaults in place.
            Map<String, String> wfsConfs = TPInventoryManager.WFS.getConfs().get("conf");
            if (wfsConfs != null) {
                Map<String, String> atticConfs = TPInventoryManager.WFS.getConfs().get("attic");
                loadAtticConfiguration(atticConfs);
                status = initializeWFSConfiguration(wfsConfs);
            }
        } catch (Exception e) {
            // Any failure while loading is recorded both in StatsDB and in WFSStats, and
            // initialize() returns false; fields already assigned before the failure keep their
            // new values.
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION][WFS_CONF] Exception at WFSconf initialization.", e);
            //METRIC -- COUNT: DC_FAILURE_FS -P :METRIC -- ERROR_LEVEL_1: WFS_CONF : VALUE: ERR1
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CONF_NOTINITIALIZE.getErrorCode(), 1L);
            //METRIC -- COUNT: DC_FAILURE_FS_WFS -P :METRIC -- ERROR_LEVEL_1: WFS_CONF_NOTINITIALIZE : VALUE: ERR1
            WFSStats.addErrorStats(WFSConstants.ErrorType.WFS_CONF_NOTINITIALIZE);
        }
        return status;
    }

    static String getWMSEARRefreshToken(){
        return earRefreshToken;
    }

    public static String getServerType(){
        return serverType;
    }

    public static int getAsyncDFSThreshold(){
        return asyncDFSThreshold;
    }

    public static int getWriteBufferSize(){
        return (writeBufferSize);
    }

    public static int getReadBufferSize(){
        return (readBufferSize);
    }

    /**
     * Returns the number of versions to maintain for every file on DFS
     */
    public static int getVersionCount(){
        return (versionCount);
    }

    public static String getScopeIDRange() {
        return scopeIDRange;
    }

    public static int getMinScopeRange(){
        return (minScopeRange);
    }

    public static int getMaxScopeRange(){
        return (maxScopeRange);
    }
    /**
     * Returns true if cleanup(attic) operation is enabled
     */
    public static boolean isCleanupEnabled(){
        return (isCleanup);
    }
    
    public static boolean isFileEncryptionEnabled() {
        return isFileEncryptionEnabled;
    }

    public static boolean isAsyncDeleteEnabled() {
        return isAsyncDeleteEnabled;
    }
    
    public static int getAtticCassandraLimit(){
        return (atticCassandraLimit);
    }
    
    public static int getAtticThreadCount(){
        return (atticThreadCount);
    }
    
    public static boolean isForceDelete(String storage, String folder)
    {
    	// Returns false only when "storage_folder" maps to a positive interval; for "s1" and "f1"
    	// with "s1_f1=5" it returns false, and with no entry or 0 it returns true.
    	if(atticCleanup.get(storage + "_" + folder) != null && atticCleanup.get(storage + "_" + folder) > 0)
    	{
    		return false;
    	}
    	return true;
    }
    
    public static Map<String,Long> getAtticCleanupConf()
    {
    	return atticCleanup;
    }
    
    public static long getAtticCleanupInternval(String storage, String folder)
    {
    	// Falls back to 1 when the storage and folder pair has no entry.
    	return atticCleanup.get(storage + "_" + folder) != null ? atticCleanup.get(storage + "_" + folder) : 1;
    }
}
