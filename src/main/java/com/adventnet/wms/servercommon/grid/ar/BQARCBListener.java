/*
 * Receives WCP callbacks and only logs them at INFO: onNotify records the source, IP and data of
 * each notification, and onError records the pool name, data type, data and reason.
 */
package com.adventnet.wms.servercommon.grid.ar;

import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.logging.Logger;

public class BQARCBListener implements WCPCBListener {

    private static final Logger LOGGER = Logger.getLogger(BQARCBListener.class.getName());
    @Override
    public void onNotify(String source, String ip, String data) {
        LOGGER.info("onNotify--> source="+source+" ip="+ip+" data="+data);
    }

    public void onError(String poolName, int dataType, String data, String reason) {
        LOGGER.info("HB_ERR--> poolName=" + poolName+" dataType="+dataType+" data=" + data+" reason="+reason);
    }
}
