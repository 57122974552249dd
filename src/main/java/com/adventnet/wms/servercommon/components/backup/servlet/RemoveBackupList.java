/*
 * Removes one backup entry from the local backup database when asked by the registered backup
 * server. A request whose serverip differs from the registered one, or that arrives before any
 * registration, gets only "serveripmismatch" set to "true". Otherwise the data parameter is parsed
 * into a BackupObject and removed by its remote file path. The returned table then gets a removal
 * timestamp.
 */
package com.adventnet.wms.servercommon.components.backup.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.backup.BackupClient;
import com.adventnet.wms.servercommon.components.backup.BackupClientDB;
import com.adventnet.wms.servercommon.components.backup.wdb.BackupObject;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveBackupList implements WCPServlet
{
    private static final Logger LOGGER = Logger.getLogger(RemoveBackupList.class.getName());
    @Override
    public void wcpService(WCPRequest request, WCPResponse response) throws Exception
    {
        Hashtable result = null;
        try {
            // A request with no serverip throws here and ends in the catch, so it is answered with
            // a null result instead of the mismatch flag.
            if(BackupClient.getBkpServerIP() == null || !request.getParam("serverip").equals(BackupClient.getBkpServerIP())) {
                result = new Hashtable<String, String>();
                result.put("serveripmismatch", "true");
                response.setResponseData(HttpDataWraper.getString(result));
                response.sendResponse();
                return;
            }
            String data = request.getParam("data");
            // Without data, or without an entity id, result stays null and that null is serialized
            // as the reply.
            if ( data != null ) {
                BackupObject obj = new BackupObject(data);
                if(obj!=null && obj.getEntityID() != null) {
                    
                    result = BackupClientDB.remove(obj.getRemoteFilepath(),obj);
                    result.put("removedtime",System.currentTimeMillis());
                    obj.getAddlInfo("backuptime");
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"SM-->[BKP][BKPEXCEPTION]  Error while taking backup List in wcpservlet " +
                    "RemoveBackupList. Exception :{0}", new Object[]{e});
        }


        response.setResponseData(HttpDataWraper.getString(result));
        response.sendResponse();
    }
}
