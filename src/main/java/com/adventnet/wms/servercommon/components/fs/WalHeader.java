package com.adventnet.wms.servercommon.components.fs;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * The fixed-length header before each record of a WAL part file: version, unique id, creation time, flag, operation,
 * the data's length in bytes and a reserved int (length bytes in all). A header read from a file fills the raw
 * buffer; getWriteBuffer gives a new header ready to be written.
 */
public class WalHeader
{
	public static final int length = 4 + 8 + 8 + 4 + 4 + 4 + 4;

	private final ByteBuffer raw = ByteBuffer.allocate(length);
	private long seekPosition;

	public WalHeader()
	{
	}

	public WalHeader(int version, long uniqueID, long ctime, int flag, int opr, int dataLength, int reserved)
	{
		raw.putInt(version).putLong(uniqueID).putLong(ctime).putInt(flag).putInt(opr).putInt(dataLength).putInt(reserved);
		raw.flip();
	}

	public ByteBuffer getRawBuffer()
	{
		return raw;
	}

	public ByteBuffer getWriteBuffer()
	{
		return raw;
	}

	public void clear()
	{
		raw.clear();
	}

	public void setSeekPosition(long seekPosition)
	{
		this.seekPosition = seekPosition;
	}

	public long getSeekPosition()
	{
		return seekPosition;
	}

	public int getVersion()
	{
		return raw.getInt(0);
	}

	public long getUniqueID()
	{
		return raw.getLong(4);
	}

	public long getCtime()
	{
		return raw.getLong(12);
	}

	public int getFlag()
	{
		return raw.getInt(20);
	}

	public int getOpr()
	{
		return raw.getInt(24);
	}

	public int getLength()
	{
		return raw.getInt(28);
	}

	/**
	 * The header's fields as a record of iterate (the caller adds its "data").
	 */
	public Hashtable getWalMsg()
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("uniqueid", String.valueOf(getUniqueID()));
		ht.put("opr", String.valueOf(getOpr()));
		ht.put("flag", String.valueOf(getFlag()));
		ht.put("ctime", String.valueOf(getCtime()));
		ht.put("version", String.valueOf(getVersion()));
		return ht;
	}
}
