/*
 * Holds one lazily created Datastax session for the WFS keyspace, which WFSAtticCF uses for every
 * statement.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxManager;
import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

class WFSCassandraManager {

    private static Logger logger = Logger.getLogger(WFSCassandraManager.class.getName());
    /**
     * The escaped quotes make the name a quoted, case-sensitive CQL identifier.
     */
    private static String cassandrakeyspace = "\"WFS\"";
    private static DatastaxSession session;

    /**
     * If DatastaxManager.initialize throws, logs and records the error and returns false; session
     * then keeps its previous value.
     */
    public static boolean initialize() {
        try {
            session = DatastaxManager.initialize("WFS", cassandrakeyspace, false);
            logger.log(Level.INFO, "WFS--> Initializing cassandra cluster:{0}", new Object[]{session});
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error initializing CassandraManager EX::  " + e, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_NOTINITIALIZE.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_NOTINITIALIZE");
            return false;
        }
    }

    public static DatastaxSession getSession() {
        // A null session triggers initialize on each call until it succeeds, so after a failed
        // start this returns null.
        if (session == null) {
            initialize();
        }
        return session;
    }
}
