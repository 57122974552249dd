package com.adventnet.wms.servercommon.components.backup;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;

/**
 * The backup client's settings, conf/backup.properties of the node's home: enabled=true lets the backup server take
 * the queued files (GetBackupList); without it the list is empty.
 */
public class BackupConfManager
{
	public static boolean isBackupEnabled()
	{
		return Boolean.parseBoolean(ServerUtil.getProperties(ServerUtil.serverHome + File.separator + "conf" + File.separator + "backup.properties").getProperty("enabled"));
	}
}
