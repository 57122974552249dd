package com.adventnet.wms.servercommon.components.fts;

import java.io.RandomAccessFile;

/**
 * How far a transfer has read or written its local file: the open file and the current and end
 * positions of the part being streamed.
 */
public class FileRWStatus
{
	private final String filePath;
	private final RandomAccessFile raf;
	private long currPosition;
	private long endPosition;

	public FileRWStatus(String filePath, RandomAccessFile raf, long currPosition, long endPosition)
	{
		this.filePath = filePath;
		this.raf = raf;
		this.currPosition = currPosition;
		this.endPosition = endPosition;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public RandomAccessFile getRaf()
	{
		return raf;
	}

	public long getCurrPosition()
	{
		return currPosition;
	}

	public void setCurrPosition(long currPosition)
	{
		this.currPosition = currPosition;
	}

	public long getEndPosition()
	{
		return endPosition;
	}

	public void setEndPosition(long endPosition)
	{
		this.endPosition = endPosition;
	}
}
