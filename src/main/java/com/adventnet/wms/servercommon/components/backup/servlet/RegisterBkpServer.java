/*
 * Stores the caller-supplied serverip as the backup server address and replies with a serialized
 * table saying whether registration succeeded.
 */
package com.adventnet.wms.servercommon.components.backup.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.backup.BackupClient;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegisterBkpServer implements WCPServlet
{
    private static final Logger LOGGER = Logger.getLogger(RegisterBkpServer.class.getName());
    @Override
    public void wcpService(WCPRequest request, WCPResponse response) throws Exception
    {
        Hashtable<String, String> result = new Hashtable<>();
        // The flag starts as "false" so a failure in setBkpServerIP still yields a reply. On
        // success, "isregister" becomes "true" and "mimeenabled" is reported as "false".
        result.put("isregister", "false");
        try {
            String serverip = request.getParam("serverip");
            // Later requests, such as those handled by RemoveBackupList, compare their serverip
            // against this stored value.
            BackupClient.setBkpServerIP(serverip);
            result.put("isregister", "true");
            result.put("mimeenabled", "false");
        } catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"SM-->[BKP][BKPEXCEPTION]  Error while Registering serverip in wcpservlet " +
                    "RegisterBkpServer.\n Exception : " , e);
        }
        response.setResponseData(HttpDataWraper.getString(result));
        response.sendResponse();
    }

}
