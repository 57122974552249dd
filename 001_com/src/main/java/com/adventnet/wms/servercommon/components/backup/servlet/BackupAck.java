/*
 * Handles a backup acknowledgement request by decoding the bkpresult parameter into a string table
 * and reporting success or failure to the file system's notify listener, keyed by the table's
 * entityid and remotefilepath. A response is sent in every case, even when decoding or notifying
 * throws.
 */
package com.adventnet.wms.servercommon.components.backup.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.fs.FSNotifyListener;
import com.adventnet.wms.servercommon.components.fs.FileSystem;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackupAck
        implements WCPServlet
{

    private static final Logger LOGGER = Logger.getLogger(BackupAck.class.getName());

    public void wcpService(WCPRequest req, WCPResponse res)
            throws Exception
    {
        try {
            FSNotifyListener notify = FileSystem.getNotifyListener();

            String bkpResultStr = req.getParam("bkpresult");
            LOGGER.info("SM-->[ACK] :: bkpresult:" + bkpResultStr);
            Hashtable<String, String> bkpReault = (Hashtable) HttpDataWraper.getObject(bkpResultStr);
            // Success needs both times present and backuptime strictly later. For example,
            // backuptime 2000 against lastmodifiedtime 1500 succeeds, while equal values or a
            // missing field fail. Non-numeric times throw, so neither handler runs and the
            // exception is only logged.
            if ((bkpReault.get("lastmodifiedtime") != null) && (bkpReault.get("backuptime") != null) &&
                    (Long.parseLong((String)bkpReault.get("backuptime")) > Long.parseLong((String)bkpReault.get("lastmodifiedtime")))) {
                notify.handleSuccess(bkpReault.get("entityid"), bkpReault.get("remotefilepath"), bkpReault);
            } else {
                notify.handleFailure(bkpReault.get("entityid"), bkpReault.get("remotefilepath"), bkpReault);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "SM-->[FS][EXCEPTION] exception in ack", ex);
        } finally {
            res.sendResponse();
        }
    }
}
