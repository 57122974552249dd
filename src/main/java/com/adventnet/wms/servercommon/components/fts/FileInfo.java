/*
 * Holds a transfer's local file metadata and converts it to and from a Hashtable with the keys
 * path, size, lmtime and chsum, with HttpDataWraper giving the string form.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * The local file of a transfer: its path, size, last-modified time and MD5 sum (-1 / null while
 * not known).
 */
public class FileInfo
{
	private String filePath;
	private long size;
	private long lastModifiedTime;
	private String chSum;

	public FileInfo(String filePath, long size, long lastModifiedTime, String chSum)
	{
		this.filePath = filePath;
		this.size = size;
		this.lastModifiedTime = lastModifiedTime;
		this.chSum = chSum;
	}

	public FileInfo(Hashtable<String, String> ht)
	{
		this(ht.get("path"), parseLong(ht.get("size")), parseLong(ht.get("lmtime")), ht.get("chsum"));
	}

	/**
	 * A missing or non-numeric value, such as null or "abc", makes Long.parseLong throw, and the
	 * catch turns it into -1, the unknown marker.
	 */
	private static long parseLong(String value)
	{
		try
		{
			return Long.parseLong(value);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public String getFilePath()
	{
		return filePath;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public long getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getChSum()
	{
		return chSum;
	}

	public void setChSum(String chSum)
	{
		this.chSum = chSum;
	}

	@Override
	public String toString()
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Hashtable refuses null values, so path and chsum are left out when unknown. Size and
		// lmtime are always written, -1 included, and the Hashtable constructor reads them back as
		// the same numbers.
		if (filePath != null)
		{
			ht.put("path", filePath);
		}
		ht.put("size", String.valueOf(size));
		ht.put("lmtime", String.valueOf(lastModifiedTime));
		if (chSum != null)
		{
			ht.put("chsum", chSum);
		}
		return HttpDataWraper.getString(ht);
	}
}
