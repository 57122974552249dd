package com.adventnet.wms.servercommon.components.fs;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta of one write-ahead log (MetaWal keeps it beside the log): its part files, named by the time each was
 * started, the last part and the end of its data, the checkpoint's part, position and time, and the log's version.
 * The log's path is its key; each part is that path followed by the part name.
 */
public class FSWALObject
{
	private String serverType;
	private String entityID;
	private String walFilePath;
	private int walType;
	private int version;
	private List<String> walPartList = new ArrayList<String>();
	private String lastPart;
	private long lastPartPos;
	private String lastCheckPointPart;
	private long lastCheckPointPos;
	private long lastCheckPointTime;

	public FSWALObject(String serverType, String entityID, String walFilePath, int walType)
	{
		this.serverType = serverType;
		this.entityID = entityID;
		this.walFilePath = walFilePath;
		this.walType = walType;
	}

	/**
	 * Starts a new part, named by the current time (later than the last part's), and makes it the last part.
	 */
	public String addPart()
	{
		long name = System.currentTimeMillis();
		if(lastPart != null && name <= Long.parseLong(lastPart))
		{
			name = Long.parseLong(lastPart) + 1;
		}
		lastPart = String.valueOf(name);
		walPartList.add(lastPart);
		lastPartPos = 0;
		return lastPart;
	}

	public String getServerType()
	{
		return serverType;
	}

	public String getEntityID()
	{
		return entityID;
	}

	public String getWalFilePath()
	{
		return walFilePath;
	}

	public String getRemoteFilePath()
	{
		return walFilePath;
	}

	public int getWalType()
	{
		return walType;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public List<String> getWalPartList()
	{
		return walPartList;
	}

	public void setWalPartList(List<String> walPartList)
	{
		this.walPartList = walPartList;
	}

	public String getLastPart()
	{
		return lastPart;
	}

	public void setLastPart(String lastPart)
	{
		this.lastPart = lastPart;
	}

	public long getLastPartPos()
	{
		return lastPartPos;
	}

	public void setLastPartPos(long lastPartPos)
	{
		this.lastPartPos = lastPartPos;
	}

	public String getLastCheckPointPart()
	{
		return lastCheckPointPart;
	}

	public void setLastCheckPointPart(String lastCheckPointPart)
	{
		this.lastCheckPointPart = lastCheckPointPart;
	}

	public long getLastCheckPointPos()
	{
		return lastCheckPointPos;
	}

	public void setLastCheckPointPos(long lastCheckPointPos)
	{
		this.lastCheckPointPos = lastCheckPointPos;
	}

	public long getLastCheckPointTime()
	{
		return lastCheckPointTime;
	}

	public void setLastCheckPointTime(long lastCheckPointTime)
	{
		this.lastCheckPointTime = lastCheckPointTime;
	}
}
