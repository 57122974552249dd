/*
 * Opens and holds one Datastax session for the WMSLOG keyspace, which other code reads through
 * getDefaultSession. initialise sets the session and then the flag, so a call after a success
 * returns false without reconnecting. A failed attempt records an error stat and leaves the flag
 * unset, so a later call can try again.
 */
package com.adventnet.wms.servercommon.components.logging;

import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxManager;
import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSLogDatastaxManager {

    private static Logger logger = Logger.getLogger(WMSLogDatastaxManager.class.getName());
    private static boolean isInitialised = false;

    private static DatastaxSession defaultSession = null;

    public static boolean initialise() {
        try {
            if (isInitialised) {
                logger.info("YG --> WMS Logger already initialised");
                return false;
            }
            // The keyspace is passed both raw and quoted; in CQL a quoted identifier keeps its
            // upper case.
            defaultSession = DatastaxManager.initialize("WMSLOG", QueryBuilder.quote("WMSLOG"), false);

            if(defaultSession == null) {
                StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.SESSION_INITIALISATION_FAILED.getErrorCode(), 1L);
                logger.info("YG --> DefaultSession is null.");
                return false;
            }

            isInitialised = true;
            logger.info("YG --> WMSLogDatastaxManager initialised successfully");
            return true;
        }
        catch (Exception e) {
            StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.WMSLOGGER_NOT_INITIALIZED.getErrorCode(), 1L);
            logger.log(Level.SEVERE, "YG --> Error initialising WMSLogDatastaxManager", e);
            return false;
        }
    }

    /**
     * Returns null until initialise succeeds; CassandraUtil.cleanup checks for that before doing
     * anything.
     */
    public static DatastaxSession getDefaultSession() {
        return defaultSession;
    }
}
