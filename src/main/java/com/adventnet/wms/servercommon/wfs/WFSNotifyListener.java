/*
 * Callbacks for reporting whether an operation on a WFD succeeded or failed.
 */
package com.adventnet.wms.servercommon.wfs;

public interface WFSNotifyListener {
    public void handleSuccess(WFD wfd);
    public void handleFailure(WFD wfd, String failureReason);
}
