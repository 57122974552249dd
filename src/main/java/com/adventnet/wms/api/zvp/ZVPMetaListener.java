/*
 * Implements the metadata callback for a connection pool. Notifications are logged only when the
 * meta type is 1. The signature hook delegates to CommonIamUtil and turns any failure into a
 * logged null.
 */
package com.adventnet.wms.api.zvp;

import com.adventnet.wms.api.util.CommonIamUtil;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZVPMetaListener implements WCPMetaListener{
    private static final Logger LOGGER = Logger.getLogger(ZVPMetaListener.class.getName());
    public void onNotification(String context, String poolName, int metaType, String data){
        if(metaType== 1){
            LOGGER.log(Level.INFO, "ZVPMetaListener onNotification");
        }
    }

    public String getISCSecuritySign(){
        try{
            return CommonIamUtil.getISCSignature();
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Error while getting ISCSignature", e);
            // Callers get null rather than an exception when the signature cannot be produced.
            return null;
        }
    }
}
