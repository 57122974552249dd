package com.adventnet.wms.servercommon.components.backup;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls on the backup server (the first node of cluster bkpserver-main) that have no WCP servlet: deleting a file's
 * backup, over its HTTP port 6060 as the restores go (/deletefile, the same parameters as /restorefile).
 */
public class BackupAPI
{
	private static final Logger LOGGER = Logger.getLogger(BackupAPI.class.getName());

	public static boolean deleteFromBackup(String servertype, String entityID, String remoteFilePath) throws Exception
	{
		List<String> ips = DC.getIpsOfACluster("bkpserver-main") == null ? null : DC.getIpsOfACluster("bkpserver-main").get("ips");
		if(ips == null || ips.isEmpty())
		{
			throw new Exception("No backup server in bkpserver-main");
		}
		HttpConnection con = new HttpConnection("http://" + ips.get(0) + ":6060/deletefile", 5000, 3000);
		con.addParameter("entityid", entityID);
		con.addParameter("servertype", servertype);
		con.addParameter("remotefilepath", remoteFilePath);
		Object result = con.doGet();
		LOGGER.log(Level.INFO, "SM-->[BKP] delete entityID:{0} remoteFilePath:{1} result:{2}", new Object[]{entityID, remoteFilePath, result});
		return "true".equals(String.valueOf(result));
	}
}
