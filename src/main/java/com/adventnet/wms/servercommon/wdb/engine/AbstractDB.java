package com.adventnet.wms.servercommon.wdb.engine;

/**
 * A key-value store of WDBManager and RocksDBManager (MemoryDB, RocksDBAdapter): byte[] records,
 * a key iteration, and the counts and error text of the store.
 */
public abstract class AbstractDB
{
	public abstract boolean open(String path);

	public abstract boolean put(byte[] key, byte[] value);

	public abstract byte[] get(byte[] key);

	public abstract boolean out(byte[] key);

	public abstract boolean iterinit();

	public abstract String nextKeyString();

	public abstract long rnum();

	public abstract long fsiz();

	public abstract int ecode();

	public abstract String errmsg();

	public abstract String errmsg(int ecode);

	public abstract boolean sync();

	public abstract boolean optimize();

	public abstract boolean close();
}
