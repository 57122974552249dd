/*
 * Sends a local file to a backup server through the file-transfer component and reports the
 * outcome. It first checks that bkpip is given and that the file exists. It then builds a
 * RemoteFile target from the data centre id, cluster, remote path, backup address and override
 * flag, and calls transferTo with "bkpfile". On success the reply carries "code" "200" with the
 * transfer status fields; otherwise it carries "500" with the exception message.
 */
package com.adventnet.wms.servercommon.components.backup.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.fs.FileSystem;
import com.adventnet.wms.servercommon.components.fts.FTStatus;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendBackupFile implements WCPServlet {
    private static final Logger LOGGER = Logger.getLogger(SendBackupFile.class.getName());

    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        String bkpIP = null; 
        String cluster = null; 
        String localFilePath = null; 
        // This is the local default; a dc request parameter replaces it before the transfer.
        String dc = DC.getDCId();
        Hashtable<String, String> result = new Hashtable<String, String>();
        try{
            bkpIP = req.getParam("bkpip");
            if( bkpIP == null ) {   
                throw new Exception("bkpIP null");                
            }
           
            cluster = req.getParam("cluster");
            localFilePath = req.getParam("localfilepath");
            // The file length is put in the reply before the transfer, so it is still there if the
            // transfer later fails.
            File file = new File(localFilePath);
            if( !file.exists()) {
                throw new Exception("file not exists");
            }
            result.put("length", file.length()+"" );
            
            String remoteFilePath = req.getParam("remotefilepath");
            boolean override = false;
            if(req.getParam("override")!= null) {
                // The override parameter is parsed only when present; any value other than "true",
                // ignoring case, means false.
                override = Boolean.parseBoolean(req.getParam("override"));
            }
            
            dc = req.getParam("dc") !=null ? req.getParam("dc") : DC.getDCId();

            RemoteFile remoteFile = new RemoteFile(dc, cluster, remoteFilePath, bkpIP, null, override);

            FTStatus status = FileSystem.getFile("fts", localFilePath).transferTo("bkpfile", remoteFile);
            // A null status from transferTo is turned into an exception, so it is reported as code
            // 500 like the other failures.
            if(status == null) {
                throw new Exception("unable to transfer file");
            }
            LOGGER.log(Level.INFO,"SM--> sendFile, bkpIP:{0}, cluster:{1}, localFilePath:{2} , statusCode:{3}",
                    new Object[]{bkpIP, cluster, localFilePath, status.getStatusCode()});

            result.put("ftstatuscode", status.getStatusCode()+"");
            result.put("status", status.getStatus());
            result.put("code", "200");
        } catch(Exception e) {
            LOGGER.log(Level.INFO,"SM-->[EXCEPTION] sendFile, bkpIP:{0}, cluster:{1}, localFilePath:{2}",
                    new Object[]{bkpIP, cluster, localFilePath});
             result.put("code", "500");
             result.put("status", e.getMessage());
        } finally{
            res.setResponseData(HttpDataWraper.getString(result));
            res.sendResponse();
        }
        
    }
}
