/*
 * Performs one queued DFS delete per event: waits on the rate limiter, rebuilds the WFD from the
 * event, deletes the file, removes the WFD's record and reports success through handleSucess. Any
 * exception, including a WFD with missing fields, is logged, recorded as a delete failure and
 * passed to handleFailure instead of propagating.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an async DFS delete; subclasses handle the delete success and
 * failure.
 */
public abstract class DFSDeleteTask implements WmsTask {

    private static final Logger LOGGER = Logger.getLogger(DFSDeleteTask.class.getName());

    @Override
    public void handle(Object event) {
        long startTime = System.currentTimeMillis();
        try {
            RateLimiterPerMinute.throttleOnThreshold();
            WFD fd = WFSUtil.getWFDFromWMSEvent(event);
            boolean isDelete = DFS.deleteFile(fd);
            WFSStats.addWFSOverallStat(DC.getServertype(), fd.getStorage(), fd.getFolderName(), WFSConstants.StorageType.DFS.name(), WFSConstants.Opr.DELETE_ASYNC.name(), System.currentTimeMillis() - startTime);
            if (isDelete) {
                // The record is removed only after DFS.deleteFile returns true, and before the
                // success callback runs.
                WFSDB.deleteWFS(fd);
                handleSucess(event);
            } else {
                LOGGER.info("WFS-->[WFSTASK][WFS] Async Delete failed! wfd:" + event);
                handleFailure(event, "Async Delete failed");
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WFS-->[WFSTASK][WFS] Async Delete failed! wfd:" + event, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(),
                    ComponentConstants.WFS_ENUM.WFS_DELETE_FAILURE.getErrorCode(), 1L);
            WFSStats.addErrorStats(WFSConstants.ErrorType.DFS_DELETE_FAILURE);
            handleFailure(event, "Async Delete failed,ex: " + e);
        }

    }

    public abstract void handleSucess(Object event);

    public abstract void handleFailure(Object event, String msg);
}
