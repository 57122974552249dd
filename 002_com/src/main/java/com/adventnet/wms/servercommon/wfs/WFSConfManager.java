/*
 * Loads WFS and attic settings from the inventory's WFS configuration into static fields and
 * exposes them through static getters. initialize must run before the getters are relied on. It
 * requires the "conf" map, applies the optional "attic" map, and then parses the WFS values. Only
 * when the parsed encryption flag is true does it subscribe to the EAR service and pass the
 * refresh token to FileEncryptAgent. Any key that is absent keeps the field's initial value, so
 * getters return those defaults until initialize sets them. The attic cleanup table maps
 * storage_folder keys to a cleanup interval, and isForceDelete reads it.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class WFSConfManager {

    private static Logger logger = Logger.getLogger(WFSConfManager.class.getName());
    private static String serverHome = null;
    private static int writeBufferSize = 1 * 1024, readBufferSize = 1 * 1024;
    private static int versionCount = 1;
    private static String scopeIDRange = "100";
    private static int minScopeRange = 0;
    private static int maxScopeRange = 100;
    private static int atticCassandraLimit = 100;
    private static int atticThreadCount = 5;
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000, which fits in an int before it is widened to long.
     */
    private static long cleanupInterval = 8 * 60 * 60 * 1000; // 8 hours
    private static boolean isCleanup = true;
    private static boolean isFileEncryptionEnabled = false;
    private static String earServiceName = "wms";
    private static HashMap<String, String> wfsConfs = null;
    private static HashMap<String, String> atticConfs = null;
    private static Properties earProps = null;
    private static String earRefreshToken = null;
    /**
     * Keys are the comma-separated entries of "cleanupfolderstorage". Each is mapped to the
     * cleanupInterval in effect when the attic map was loaded, and a repeated entry overwrites the
     * earlier one.
     */
    private static Hashtable<String, Long> atticCleanup = new Hashtable<>();

    static {
        serverHome = System.getProperty("server.home");
    }

    public static boolean initialize() {
        try {
            // The cast is unchecked. A value of another type throws ClassCastException, which the
            // catch below counts as WFS_CONF_NOTINITIALIZE.
            wfsConfs = (HashMap<String, String>) TPInventoryManager.WFS.getConfs().get("conf");
            if (wfsConfs == null) {
                return false;
            }
            atticConfs = (HashMap<String, String>) TPInventoryManager.WFS.getConfs().get("attic");
            // The attic map is optional. loadAtticConfiguration has no handler of its own, so a
            // non-numeric value there throws into this method's catch.
            if (atticConfs != null) {
                loadAtticConfiguration();
            }

            if (!initializeWFSConfiguration()) {
                return false;
            }
            // The flag is set only inside initializeWFSConfiguration, so this check must follow
            // that call.
            if(isFileEncryptionEnabled){
                if(!initializeWMSEAR()){
                    return false;
                }
            }

            logger.log(Level.INFO, "WFS--> WFS confManager initialized");
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Exception at WFSconf initialization.", e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CONF_NOTINITIALIZE.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CONF_NOTINITIALIZE");
            return false;
        }
    }

    private static boolean initializeWFSConfiguration() {
        try {
            // When a key is missing, the current value is turned back into a string and reparsed,
            // so "2048" gives 2048 and no key keeps 1024. A non-numeric value throws and returns
            // false with WFS_CONF_ERROR, and the fields parsed before it keep their new values.
            writeBufferSize = Integer.parseInt((wfsConfs.get("writebuffersize") != null) ? wfsConfs.get("writebuffersize") : "" + writeBufferSize);
            readBufferSize = Integer.parseInt((wfsConfs.get("readbuffersize") != null) ? wfsConfs.get("readbuffersize") : "" + readBufferSize);
            versionCount = Integer.parseInt((wfsConfs.get("versioncount") != null) ? wfsConfs.get("versioncount") : "" + versionCount); //default is 1
            scopeIDRange = (wfsConfs.get("scopeidrange") != null) ? wfsConfs.get("scopeidrange") : scopeIDRange;
            // The range is parsed from whichever string is now in effect: the configured value, or
            // the "100" default.
            setScopeRange(scopeIDRange);
            // parseBoolean never throws: any text other than "true" (in any case) gives false.
            isFileEncryptionEnabled = Boolean.parseBoolean((wfsConfs.get("isfileencryptionenabled") != null) ? wfsConfs.get("isfileencryptionenabled") : "" + isFileEncryptionEnabled);

            logger.log(Level.INFO, "WFS--> WFSconf initialized. WfsConfs={0}", new Object[]{wfsConfs});
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFSERR--> WFSconf not initialized, Exception:", e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CONF_ERROR.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CONF_ERROR");
            return false;
        }
    }

    private static boolean loadAtticConfiguration() {

        atticCassandraLimit = Integer.parseInt((atticConfs.get("atticcassandralimit") != null) ? atticConfs.get("atticcassandralimit") : "" + atticCassandraLimit); //default is 100
        atticThreadCount = Integer.parseInt((atticConfs.get("atticthreadcount") != null) ? atticConfs.get("atticthreadcount") : "" + atticThreadCount); //default is 5
        isCleanup = Boolean.parseBoolean((atticConfs.get("iscleanup") != null) ? atticConfs.get("iscleanup") : "" + isCleanup);
        // The interval is parsed before the loop below, so each listed folder gets the configured
        // interval rather than the default.
        cleanupInterval = Long.parseLong((atticConfs.get("cleanupinterval") != null) ? atticConfs.get("cleanupinterval") : "" + cleanupInterval);
        if (atticConfs.get("cleanupfolderstorage") != null) {
            // For example, "s1_f1,s2_f2" with no cleanupinterval key maps both keys to 28,800,000.
            // The split does not trim, so spaces stay part of a key.
            for (String key : Arrays.asList(atticConfs.get("cleanupfolderstorage").split(","))) {
                atticCleanup.put(key, cleanupInterval);
            }
        }
        logger.log(Level.INFO, "WFS--> ATTIC initialized, AtticConfs={0}", new Object[]{atticConfs});
        return true;
    }
    
    public static boolean initializeWMSEAR() {
        try {
            // The order matters: subscribe, save, then read the properties, because
            // setEarRefreshToken reads earProps.
            TPInventoryManager.EAR.subscribeTo(earServiceName);
            TPInventoryManager.EAR.saveToFile();
            earProps = TPInventoryManager.EAR.getProperties(earServiceName);
            setEarRefreshToken();
            FileEncryptAgent.setAuthToken(getWMSEARRefreshToken());
            logger.log(Level.INFO, "WFS--> EAR initialized");
            return true;
        } catch (Exception e) {
            // Any failure in the sequence, including a missing properties object, ends here and
            // returns false without recording error stats.
            logger.log(Level.SEVERE, "WFSERR--> [EXCEPTION WHILE INITIALIZING WMS EARTOKEN]", e);
            return false;
        }
    }

    private static void setScopeRange(String scopeIDRange) {
        // "10-50" gives min 10 and max 50. "100" sets only max to 100 and leaves min as it was (0
        // by default). With three or more parts, max is taken from the first part and min is not
        // touched.
        String[] range = scopeIDRange.split("-");
        maxScopeRange = Integer.parseInt(range[0]);
        if (range.length == 2) {
            minScopeRange = Integer.parseInt(range[0]);
            maxScopeRange = Integer.parseInt(range[1]);
        }
    }

    private static void setEarRefreshToken() {
        // A missing key leaves the token null, and that null is what FileEncryptAgent receives.
        earRefreshToken = (String) earProps.get("kms.common.refreshtoken");
    }

    public static String getWMSEARRefreshToken() {
        return earRefreshToken;
    }
    
    public static HashMap getWFSConfs() {
        return wfsConfs;
    }

    public static int getWriteBufferSize() {
        return writeBufferSize;
    }

    public static int getReadBufferSize() {
        return readBufferSize;
    }

    public static int getVersionCount() {
        return versionCount;
    }

    public static String getScopeIDRange() {
        return scopeIDRange;
    }

    public static int getMinScopeRange() {
        return minScopeRange;
    }

    public static int getMaxScopeRange() {
        return maxScopeRange;
    }

    public static boolean isCleanupEnabled() {
        return isCleanup;
    }

    public static boolean isFileEncryptionEnabled() {
        return isFileEncryptionEnabled;
    }

    public static int getAtticCassandraLimit() {
        return atticCassandraLimit;
    }

    public static int getAtticThreadCount() {
        return atticThreadCount;
    }

    public static boolean isForceDelete(String storage, String folder) {
        // The lookup key is storage + "_" + folder, so storage "s1" and folder "f1" look up
        // "s1_f1". Only a listed key with a positive interval blocks force deletion; an unlisted
        // key, or an interval of zero or less, returns true.
        if (atticCleanup.get(storage + "_" + folder) != null && atticCleanup.get(storage + "_" + folder) > 0) {
            return false;
        }
        return true;
    }

    public static Hashtable<String, Long> getAtticCleanupConf() {
        return atticCleanup;
    }
}
