/*
 * Forwards each call, with colName, to the matching iter method of the adapter, so this object
 * keeps no position of its own.
 */
package com.adventnet.wms.servercommon.rocksdb;

/**
 * An iteration over one column family of a RocksDBAdapter, from its first key.
 */
public class RocksDBIteratorAdapter
{
	private final RocksDBAdapter adapter;
	private final String colName;

	public RocksDBIteratorAdapter(RocksDBAdapter adapter, String colName)
	{
		this.adapter = adapter;
		this.colName = colName;
		// Runs once, at construction, so every later call on this object follows iterinit for
		// colName.
		adapter.iterinit(colName);
	}

	public boolean isValid()
	{
		return adapter.isIterValid(colName);
	}

	public void next()
	{
		adapter.iterNext(colName);
	}

	public String getKey()
	{
		return adapter.getIterKey(colName);
	}

	public byte[] getValue()
	{
		return adapter.getIterValue(colName);
	}

	public void seek(String target)
	{
		adapter.iterSeek(colName, target);
	}

	public void close()
	{
		adapter.iterClose(colName);
	}
}
