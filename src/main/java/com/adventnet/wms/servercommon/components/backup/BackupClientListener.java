/*
 * Takes messages from the backup server on the "backupclient" context and passes them into
 * BackupClient; only onMessage does any work. data must be JSON. REGISTER stores the server's ip.
 * SENDBACKUPLIST asks for a file list once that ip is known. INFO updates file records, and other
 * data types are ignored.
 */
package com.adventnet.wms.servercommon.components.backup;

import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupClientListener implements WCPCBListener, WCPListener {
    private final static Logger LOGGER = Logger.getLogger(BackupClientListener.class.getName());
    /**
     * The same context names this listener at registration and is set on the "bks" pool.
     */
    public static String context="backupclient";
    @Override
    public void onMessage(String source, int dataType, String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            if (dataType == BackupConstants.REGISTER) {
                BackupClient.serverip = (String) jsonData.get("serverip");
                LOGGER.info("Backup server ip is"+BackupClient.serverip);
            }
            else if (dataType == BackupConstants.SENDBACKUPLIST)
            {
                // A list request that arrives before REGISTER is dropped without reply.
                if(BackupClient.serverip!=null) {
                    // time and count must arrive as JSON strings; any other type makes the cast
                    // throw ClassCastException, which the JSONException catch does not handle.
                    long backedupTime = Long.parseLong((String) jsonData.get("time"));
                    int count = Integer.parseInt((String) jsonData.get("count"));
                    BackupClient.sendHeadFiles(backedupTime, count);
                }
            }
            else if(dataType == BackupConstants.INFO)
            {
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String value = (String)jsonData.get(key);
                    // Each value is "column:value", so {"a.txt":"lastmodifiedtime:1000"} calls
                    // updateFileRecord("a.txt", "lastmodifiedtime", "1000"). Text after a second
                    // colon is dropped, and a value with no colon throws
                    // ArrayIndexOutOfBoundsException.
                    String[] valueArray = value.split(":");
                    BackupClient.updateFileRecord(key,valueArray[0],valueArray[1]);
                }
            }
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Error while parsing data "+data, e);
        }
    }

    @Override
    public void onNotify(String source, String ip, String data) {

    }

    @Override
    public void onError(String poolName, int dataType, String data, String reason) {

    }

    @Override
    public Hashtable handleForward(String source, Hashtable frwdinfo) {
        return null;
    }
}
