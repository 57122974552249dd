package com.adventnet.wms.servercommon.components.backup;

import com.adventnet.wms.servercommon.components.backup.wdb.BackupObject;

import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * The backup client's side of its queue that the backup server acts on (RemoveBackupList).
 */
public class BackupClientDB
{
	/**
	 * Takes a backed-up file off the queue: the answer tells its entity and path, and whether it was queued.
	 */
	public static Hashtable remove(String remotePath, BackupObject obj)
	{
		String fileName = Paths.get(remotePath).getFileName().toString();
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("entityid", obj.getEntityID());
		result.put("remotefilepath", remotePath);
		result.put("removed", String.valueOf(BackupDB.TimeFileMapper.remove(remotePath)));
		BackupDB.KeyFileBinding.remove(fileName);
		BackupDB.FileRecordBinding.remove(fileName);
		return result;
	}
}
