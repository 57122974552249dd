package com.adventnet.wms.servercommon.components.backup.wdb;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * One queued file as the backup server takes it (GetBackupList) and hands it back (RemoveBackupList): the entity it
 * belongs to, its path and its additional info; getBkpStringData is its string form.
 */
public class BackupObject
{
	private final String entityID;
	private final String remoteFilepath;
	private final Hashtable<String, String> addlInfo;

	public BackupObject(String entityID, String remoteFilepath, Hashtable<String, String> addlInfo)
	{
		this.entityID = entityID;
		this.remoteFilepath = remoteFilepath;
		this.addlInfo = addlInfo;
	}

	public BackupObject(String data)
	{
		Hashtable ht = (Hashtable) HttpDataWraper.getObject(data);
		this.entityID = (String) ht.get("entityid");
		this.remoteFilepath = (String) ht.get("remotefilepath");
		this.addlInfo = ht.get("addlinfo") instanceof Hashtable ? (Hashtable<String, String>) ht.get("addlinfo") : new Hashtable<String, String>();
	}

	public String getEntityID()
	{
		return entityID;
	}

	public String getRemoteFilepath()
	{
		return remoteFilepath;
	}

	public String getAddlInfo(String key)
	{
		return addlInfo.get(key);
	}

	public String getBkpStringData()
	{
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		ht.put("entityid", entityID);
		ht.put("remotefilepath", remoteFilepath);
		ht.put("addlinfo", addlInfo);
		return HttpDataWraper.getString(ht);
	}
}
