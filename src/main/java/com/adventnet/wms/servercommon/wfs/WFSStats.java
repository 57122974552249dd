/*
 * Records storage metrics and error counts into StatsDB, with a static on/off flag. The flag gates
 * only the overall, file-size and time-taken recorders, and those catch and log any exception from
 * StatsDB. Error counts and expiry-time hits are written whatever the flag says. A caller turns
 * the flag on or off and learns from the return value whether anything changed.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Logger;

class WFSStats {

    private static Logger logger = Logger.getLogger(WFSStats.class.getName());

    /**
     * Starts false, so the three gated recorders write nothing until enableStats is called.
     */
    private static boolean wfsStats = false;

    /**
     * Returns true only when the call changed the state, so a second disable in a row returns
     * false.
     */
    public static boolean disableStats() {

        if (wfsStats) {
            wfsStats = false;
            return true;
        }

        return false;
    }

    public static boolean enableStats() {
        if (!wfsStats) {
            wfsStats = true;
            return true;
        }

        return false;
    }

    /**
     * Written regardless of the flag, tagged with this server's type and cluster and a count of 1.
     * There is no try block, so a StatsDB failure reaches the caller.
     */
    public static void addErrorStats(String errorType) {
        StatsDB.addData("wfs_monitoring_error", errorType, DC.getServertype(), DC.getCluster(), 1);
    }

    /**
     * The enum constant's name becomes the error-type tag.
     */
    public static void addErrorStats(WFSConstants.ErrorType errorType) {
        addErrorStats(errorType.name());
    }

    public static void addWFSOverallStat(String serverType, String storage, String folderName, String type, String opr, long timetaken) {
        if (wfsStats) {
            try {
                StatsDB.addData("wfs_overall_data", serverType, storage, folderName, opr, type, 1, timetaken);
            } catch (Exception e) {
                logger.info("[Exception][WFSStats - addWFSStat][wfs][" + e.getMessage() + "]");
            }

        }
    }

    public static void addWFSFileSizeStat(String storage, String folderName, String type, String opr, long fileSize) {
        if (wfsStats) {
            try {
                StatsDB.addData("wfsfilesize", storage, folderName, type, opr, fileSize);
            } catch (Exception e) {
                logger.info("[Exception][WFSStats - addWFSStat][wfs][" + e.getMessage() + "]");
            }

        }
    }

    public static void addWFSTimeTakenStat(String storage, String folderName, String type, String opr, long timeTaken) {
        if (wfsStats) {
            try {
                StatsDB.addData("wfstimetaken", storage, folderName, type, opr, timeTaken);
            } catch (Exception e) {
                logger.info("[Exception][WFSStats - addWFSStattimetakes][wfs][" + e.getMessage() + "]");
            }
        }
    }

    /**
     * The time argument is a start timestamp in milliseconds and is turned into elapsed time, e.g.
     * a start of 1000 read at 4500 records 3500.
     */
    public static void wfsValidityTimeHit(String storage, String folderName, long time, String methodName) {
        try {
            time = System.currentTimeMillis() - time;
            // Folds every folder name containing "recording" into one tag, e.g. "recording_42" is
            // recorded as "recording".
            if (folderName.contains("recording")) {
                folderName = "recording";
            }
            StatsDB.addData("wfsfileexpirytime", storage, folderName, methodName, time);
        } catch (Exception e) {
            logger.info("[Exception][WFSStats - wfsValidityTimeHit][wfs][" + e.getMessage() + "]");
        }
    }
}
