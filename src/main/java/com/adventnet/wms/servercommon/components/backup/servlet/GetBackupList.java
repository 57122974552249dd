/*
 * Answers a request for pending backup entries with a serialized table mapping each file path to
 * its entry's string form. The list is fetched from BackupClient using the requested count. The
 * client is initialized on demand first.
 */
package com.adventnet.wms.servercommon.components.backup.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.backup.BackupClient;
import com.adventnet.wms.servercommon.components.backup.BackupConfManager;
import com.adventnet.wms.servercommon.components.backup.wdb.BackupObject;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetBackupList implements WCPServlet {
    private static final Logger LOGGER = Logger.getLogger(GetBackupList.class.getName());

    @Override
    public void wcpService(WCPRequest request, WCPResponse response) throws Exception
    {
        int count = 0; 
        Hashtable<String,String> result = new Hashtable<>();
        try{
            // A missing or non-numeric count throws and is logged; the empty table is still
            // returned, as it is for a count of zero or less or when backup is disabled.
            count = Integer.parseInt(request.getParam("count"));
            if(count > 0) {
                if(BackupConfManager.isBackupEnabled()) {
                    // The client is initialized lazily here, so the list can be served even if
                    // nothing earlier started it.
                    if(!BackupClient.isInitialized()){
                        BackupClient.initialize();
                    }
                    Hashtable<String,BackupObject> data = BackupClient.getBackupList(count);
                    String filePath ;
                    for(Iterator i = data.keySet().iterator() ; i.hasNext();) {
                        filePath = (String)i.next();
                        result.put(filePath, data.get(filePath).getBkpStringData());
                    }
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "SM-->[BKP][BKPEXCEPTION] Error while taking backup List in wcpservlet." + " Exception :{0}", new Object[]{e});
        }

        response.setResponseData(HttpDataWraper.getString(result));
        response.sendResponse();
    }
}
