/*
 * A serializable log entry whose creation time is fixed at construction, while the operation and
 * column values are filled in afterwards.
 */
package com.adventnet.wms.servercommon.components.logging;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One service-log entry queued by WmsLogger: its operation ("addlog"), its creation time and
 * its column values.
 */
public class WmsLog implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final long createdTime;
	private String opr;
	/**
	 * Every value must itself be serializable for the entry to serialize, since the HashMap writes
	 * each one.
	 */
	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public WmsLog(long createdTime)
	{
		this.createdTime = createdTime;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public String getOpr()
	{
		return opr;
	}

	public void setOpr(String opr)
	{
		this.opr = opr;
	}

	public void putData(String key, Object value)
	{
		data.put(key, value);
	}

	public Object getData(String key)
	{
		return data.get(key);
	}

	/**
	 * Returns null for an absent key or a null value, otherwise String.valueOf, so an Integer 42
	 * gives "42".
	 */
	public String getDataAsString(String key)
	{
		Object value = data.get(key);
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public String toString()
	{
		return "{opr=" + opr + ", time=" + createdTime + ", data=" + data + "}";
	}
}
