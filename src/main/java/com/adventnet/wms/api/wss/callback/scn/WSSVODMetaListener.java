/*
 * Logs each meta notification it receives and supplies the ISC signature taken from CommonIamUtil;
 * neither method keeps any state between calls.
 */
package com.adventnet.wms.api.wss.callback.scn;

import com.adventnet.wms.api.util.CommonIamUtil;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WSSVODMetaListener implements WCPMetaListener {
    private static final Logger LOGGER = Logger.getLogger(WSSVODMetaListener.class.getName());

    public void onNotification(String context, String poolName, int metaType, String data) {
        LOGGER.log(Level.INFO, "{0} WSSVODMetaListener onNotification : context: {1}, poolName: {2}, metaType: {3}, data: {4}.", new Object[]{"WSS_VOD :", context, poolName, metaType, data});
    }

    public String getISCSecuritySign() {
        try {
            return CommonIamUtil.getISCSignature();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WSS_VOD : Error while getting ISCSignature in WSSMetaListener", e);
        }
        // Reached only when fetching the signature throws; the error is logged and the caller gets
        // null instead of an exception.
        return null;
    }
}
