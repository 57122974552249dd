package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.Hashtable;

/**
 * The far end of a file transfer: the DC and cluster of the peer, the file's path there, and
 * the peer named by ip or by the rkey that picks it; overridden marks a path given by the caller.
 * The DC and cluster that made it (the source of the transfer) travel with it.
 */
public class RemoteFile
{
	private String dcName;
	private String cluster;
	private String filePath;
	private String rkey;
	private String ip;
	private boolean overriden;
	private String sourceDC = DC.getDCId();
	private String sourceCluster = DC.getCluster();

	public RemoteFile(String dcName, String cluster, String filePath, String ip, String rkey, boolean overriden)
	{
		this.dcName = dcName;
		this.cluster = cluster;
		this.filePath = filePath;
		this.rkey = rkey;
		this.ip = ip;
		this.overriden = overriden;
	}

	public RemoteFile(Hashtable<String, String> ht)
	{
		this(ht.get("dc"), ht.get("cluster"), ht.get("path"), ht.get("ip"), ht.get("rkey"), Boolean.parseBoolean(ht.get("overriden")));
		this.sourceDC = ht.get("sourcedc");
		this.sourceCluster = ht.get("sourcecluster");
	}

	public String getSourceDC()
	{
		return sourceDC;
	}

	public String getSourceCluster()
	{
		return sourceCluster;
	}

	public String getDcName()
	{
		return dcName;
	}

	public void setDcName(String dcName)
	{
		this.dcName = dcName;
	}

	public String getCluster()
	{
		return cluster;
	}

	public void setCluster(String cluster)
	{
		this.cluster = cluster;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getRkey()
	{
		return rkey;
	}

	public String getIp()
	{
		return ip;
	}

	public boolean isOverriden()
	{
		return overriden;
	}

	@Override
	public String toString()
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		put(ht, "dc", dcName);
		put(ht, "cluster", cluster);
		put(ht, "path", filePath);
		put(ht, "rkey", rkey);
		put(ht, "ip", ip);
		put(ht, "sourcedc", sourceDC);
		put(ht, "sourcecluster", sourceCluster);
		ht.put("overriden", String.valueOf(overriden));
		return HttpDataWraper.getString(ht);
	}

	private static void put(Hashtable<String, String> ht, String key, String value)
	{
		if (value != null)
		{
			ht.put(key, value);
		}
	}
}
