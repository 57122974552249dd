package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * One record of a write-ahead log: its unique id (a time), the operation (1 append, 2 checkpoint, 3 delete), a flag,
 * its data, the time it was made and the record version. toString is the form sent to the backup server.
 */
public class WALMsg
{
	private final String uniqueID;
	private final int opr;
	private final int flag;
	private final String data;
	private final long ctime = System.currentTimeMillis();
	private final int version = 1;

	public WALMsg(String uniqueID, int opr, int flag, String data)
	{
		this.uniqueID = uniqueID;
		this.opr = opr;
		this.flag = flag;
		this.data = data;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public int getOpr()
	{
		return opr;
	}

	public int getFlag()
	{
		return flag;
	}

	public String getData()
	{
		return data;
	}

	public long getCtime()
	{
		return ctime;
	}

	public int getVersion()
	{
		return version;
	}

	@Override
	public String toString()
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("uniqueid", uniqueID);
		ht.put("opr", String.valueOf(opr));
		ht.put("flag", String.valueOf(flag));
		ht.put("data", data);
		ht.put("ctime", String.valueOf(ctime));
		ht.put("version", String.valueOf(version));
		return HttpDataWraper.getString(ht);
	}
}
