/*
 * Passes the result of an async DFS delete to the registered WFS notify listener, turning the
 * event back into a WFD. Both callbacks log the event first, skip notification when no listener is
 * set, and catch any exception so it does not reach the delete task.
 */
package com.adventnet.wms.servercommon.wfs;

import java.util.logging.Logger;

public class DFSDeleteImpl extends DFSDeleteTask {

    private static final Logger LOGGER = Logger.getLogger(DFSDeleteImpl.class.getName());

    @Override
    public void handleSucess(Object event) {
        try {
            LOGGER.info("DFS--> [DFS][SUCESS] " + event);
            if (WFS.getWFSNotifyListener() != null) {
                WFS.getWFSNotifyListener().handleSuccess(WFSUtil.getWFDFromWMSEvent(event));
            }
        } catch (Exception e) {
            LOGGER.info("DFS-->[EXCEPTION] unable to Notify success callback");
        }
    }

    @Override
    public void handleFailure(Object event, String msg) {
        try {
            LOGGER.info("DFS--> [DFS][FAIL] " + event + "  Error msg:: " + msg);
            if (WFS.getWFSNotifyListener() != null) {
                WFS.getWFSNotifyListener().handleFailure(WFSUtil.getWFDFromWMSEvent(event), msg);
            }
        } catch (Exception e) {
            LOGGER.info("DFS-->[EXCEPTION] unable to Notify failure callback");
        }
    }

}
