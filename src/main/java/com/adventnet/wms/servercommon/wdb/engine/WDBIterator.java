package com.adventnet.wms.servercommon.wdb.engine;

/**
 * Walks the records of one WDBManager store (WDBManager.iterateDB): handleInitialized first,
 * handleRecord for each record, then handleClose with the count, or handleFailure with the
 * store's record count and the count read so far.
 */
public interface WDBIterator
{
	public String getDBName();

	public AbstractDB getDB();

	public WDBRecordBinding getDBBinding();

	public void handleInitialized();

	public void handleRecord(String key, Object value);

	public void handleClose(long count);

	public void handleFailure(long rnum, long count);
}
