/*
 * Manages a RocksDB instance named gsrdb with two column families, geolocation and geohash, and
 * gives static get and put access to it. initGSRGeoLocationDB starts RocksDB if needed and adds
 * gsrdb on a background thread, then returns at once. The shared initialised flag stays false
 * until that thread succeeds. Until then get returns null and put returns false, each recording a
 * not-initialised error stat instead of touching the database.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.geolocator;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.sqm.sessions.GSRConstants;
import com.adventnet.wms.servercommon.components.sqm.sessions.stats.GSRStats;
import com.adventnet.wms.servercommon.rocksdb.RocksDBManager;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GSRGeoLocatorDB {

    private static final Logger LOGGER = Logger.getLogger(GSRGeoLocatorDB.class.getName());


    private static boolean initialised = false;

    /**
     * Name of the GSRDB instance.
     */
    private static final String GSR_DB_NAME = "gsrdb";

    public static void initGSRGeoLocationDB() {

        // A repeat call after a successful start only records a GSRDB_Init_Already stat and
        // returns.
        if (isInitialised()) {
            LOGGER.info("GSRDB --> [GSRDB Already Initialised]");
            GSRStats.recordGsrInitStats("GSRDB_Init_Already", 0L);
            return;
        }

        // Initialisation runs off the caller's thread, so a caller cannot assume the database is
        // usable when this method returns.
        Thread gsrRocksDBThread = new Thread(() -> {

            boolean rocksDBStatus = RocksDBManager.isInitialized();

            if (!rocksDBStatus) {
                LOGGER.info("GSRDB --> [Initialising RocksDB]");
                long rockDbStartTime = System.currentTimeMillis();
                rocksDBStatus = RocksDBManager.initialize(true);
                recordStatus("Initialised RocksDB", rocksDBStatus, System.currentTimeMillis() - rockDbStartTime);
            } else {
                LOGGER.info("GSRDB --> [Rocksdb Already Initialised]");
                GSRStats.recordGsrInitStats("RocksDB_Init_Already", 0L);
            }

            /* Create new GSRDB */
            if (rocksDBStatus) {
                LOGGER.info("GSRDB --> [Initialising GSRDB]");
                long gsrDbStartTime = System.currentTimeMillis();
                // Maps each column family name to a class name that RocksDBManager receives along
                // with the instance.
                HashMap<String, String> dbConfigMap = new HashMap<>();
                dbConfigMap.put(GSRConstants.GsrDB.GEO_LOCATION, "com.adventnet.wms.servercommon.components.sqm.sessions.rocksdb.binder.GSRGeoLocationBinder");
                dbConfigMap.put(GSRConstants.GsrDB.GEO_HASH, "com.adventnet.wms.servercommon.components.sqm.sessions.rocksdb.binder.GSRGeoHashBinder");
                boolean gsrDBStatus = RocksDBManager.addWDBInstance(GSR_DB_NAME, true, dbConfigMap);
                setInitialised(gsrDBStatus);
                recordStatus("Initialised GSRDB", gsrDBStatus, System.currentTimeMillis() - gsrDbStartTime);
            } else {
                // If RocksDB itself failed to start, gsrdb is never added and the flag is forced
                // false.
                setInitialised(false);
            }

            if (!isInitialised()) {
                LOGGER.severe("GSRDB --> [Error in initialising GSRDB | RocksDB]");
            }
        });
        gsrRocksDBThread.setName("GSR_ROCKSDB_INIT_THREAD");
        gsrRocksDBThread.start();
    }

    public static Object get(String cfName, String key) {

        if (isInitialised()) {
            // Any exception from the read is caught, counted under the key and logged, and the
            // method falls through to return null. Callers therefore get the same null as when the
            // database is not ready.
            try {
                return RocksDBManager.get(GSR_DB_NAME, cfName, key);
            } catch (Exception exception) {
                GSRStats.recordGLocErrorStats("gsrdb_get_exception", key);
                LOGGER.log(Level.WARNING, "GSRDB --> [Exception][GET][cfName : " + cfName + "][key : " + key + "]", exception);
            }
        } else {
            GSRStats.recordGLocErrorStats("gsrdb_not_initialized", "-");
        }
        return null;
    }

    public static boolean put(String cfName, String key, Object value) {

        if (isInitialised()) {
            // Only WMSException is caught here, so any other exception from the write propagates
            // to the caller, unlike in get.
            try {
                RocksDBManager.put(GSR_DB_NAME, cfName, key, value);
                return true;
            } catch (WMSException exception) {
                GSRStats.recordGLocErrorStats("gsrdb_put_exception", key);
                LOGGER.log(Level.WARNING, "GSRDB --> [Exception][PUT][cfName : " + cfName + "][key : " + key + "][value : " + value + "]", exception);
            }
        } else {
            GSRStats.recordGLocErrorStats("gsrdb_not_initialized", "-");
        }
        return false;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    private static void setInitialised(boolean initialised) {
        GSRGeoLocatorDB.initialised = initialised;
    }

    private static void recordStatus(String method, boolean methodStatus, long timetaken) {
        LOGGER.info("GSRDB --> [" + method + "][status : " + (methodStatus ? "Success" : "Failure") + "][timeTaken " + timetaken + "]");
        String status = "invalid";
        // The switch keys on the exact labels passed by initGSRGeoLocationDB, and any other label
        // is recorded as "invalid". For example, ("Initialised GSRDB", false) records
        // GSRDB_Init_Failure.
        switch (method) {
            case "Initialised RocksDB":
                status = methodStatus ? "RocksDB_Init_Success" : "RocksDB_Init_Failure";
                break;
            case "Initialised GSRDB":
                status = methodStatus ? "GSRDB_Init_Success" : "GSRDB_Init_Failure";
                break;
            default:
                //Invalid Status.
        }
        GSRStats.recordGsrInitStats(status, timetaken);
    }
}
