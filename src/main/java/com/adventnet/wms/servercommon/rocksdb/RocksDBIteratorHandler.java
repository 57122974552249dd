package com.adventnet.wms.servercommon.rocksdb;

/**
 * Walks the records of one column family (RocksDBManager.iterateDB): handleInitialized first,
 * handleRecord for each record until it returns false, handleFailure on an error, handleClose last.
 */
public interface RocksDBIteratorHandler
{
	public void handleInitialized(RocksDBManager.RocksDBSeekHandle seekHandle);

	public boolean handleRecord(String key, Object value, RocksDBManager.RocksDBSeekHandle seekHandle);

	public void handleFailure();

	public void handleClose();
}
