/*
 * Receives WCP callback notifications. onNotify logs the sender, decodes the payload through
 * HttpDataWraper into a Hashtable, and passes it to WmsApiWCPCBHandler when its "opr" entry is
 * "callback". onError only logs the failed delivery.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.callback.WCPCBListener;

import java.util.Hashtable;
import java.util.logging.Logger;

class WmsApiWCPCallbackListener implements WCPCBListener{
    private static final Logger LOGGER = Logger.getLogger(WmsApiWCPCallbackListener.class.getName());
	
    public void onNotify(String source, String ip, String data){
        LOGGER.info("onNotify - Source: "+ source +" IP: "+ ip);
        Hashtable table = (Hashtable) HttpDataWraper.getObject(data);
        String opr = (String) table.get("opr");

        // Any other opr value is dropped without a log line.
        if (opr.equals("callback")) {
            WmsApiWCPCBHandler.handle(table);
        }
    }

    public void onError(String poolName, int dataType, String data, String reason){
        LOGGER.info("onError - Poolname: "+ poolName +" DataType: "+ dataType +" Reason: "+ reason);
    }
	
}
