/*
 * Receives a backup acknowledgement and hands it to the file system's notify listener. The
 * bkpresult parameter is a serialized table. A "status" of "200" goes to handleSuccess, and any
 * other status goes to handleFailure. Each call gets the entity id, the remote path and the full
 * table.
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

public class BackupAck implements WCPServlet
{
    private static final Logger LOGGER = Logger.getLogger(BackupAck.class.getName());

    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception
    {
        try{
            FSNotifyListener notify = FileSystem.getNotifyListener();
            String bkpIP = req.getParam("bkpip");  
            String cluster = req.getParam("cluster");
            String bkpResultStr = req.getParam("bkpresult");
            LOGGER.info("SM-->[ACK] bkpIP:"+bkpIP + "::cluster :"+cluster +":: bkpresult:"+bkpResultStr);

            Hashtable<String,String> bkpResult = (Hashtable) HttpDataWraper.getObject(bkpResultStr);

            // If the table can't be decoded or no listener is set, nothing is notified, but the
            // response is still sent.
            if(bkpResult!=null && notify!=null) {
                String bkpStatus = bkpResult.get("status");
                if(bkpStatus.equals("200")) {
                    notify.handleSuccess(bkpResult.get("entityid"), bkpResult.get("remotepath"), bkpResult);    
                }else{
                    notify.handleFailure(bkpResult.get("entityid"), bkpResult.get("remotepath"), bkpResult);  
                }
            }

        } catch(Exception ex){
            LOGGER.log(Level.SEVERE,"SM-->[FS][EXCEPTION] exception in ack", ex);
        } finally{
            // Because the response is sent in finally, the caller gets a reply even when decoding
            // or the listener throws.
            res.sendResponse();
        }
    }
}
