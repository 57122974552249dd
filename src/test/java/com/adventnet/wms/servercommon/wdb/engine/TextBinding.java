/*
 * Converts store keys and values to and from UTF-8 text, and collects a store's records as
 * "key=value" strings. records hands WDBManager.iterateDB a callback object that names the store
 * and looks up its database and binding through WDBManager. That object appends each record it is
 * handed and releases a latch when the walk closes or fails. The caller waits on that latch for up
 * to ten seconds.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The record binding that a server type names for its stores in conf/wmsdb.conf and conf/rocksdb: keys and values
 * as UTF-8 text. records(db) walks a WDBManager store with WDBManager.iterateDB.
 */
public class TextBinding implements WDBRecordBinding
{
	public byte[] getKey(String key)
	{
		return key.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] serialize(Object value)
	{
		// String.valueOf stores a null value as the text "null" instead of failing.
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}

	public Object deserialize(byte[] data)
	{
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static List<String> records(String db) throws Exception
	{
		List<String> records = new ArrayList<String>();
		CountDownLatch done = new CountDownLatch(1);
		WDBManager.iterateDB(new WDBIterator()
		{
			public String getDBName()
			{
				return db;
			}

			public AbstractDB getDB()
			{
				return WDBManager.getDB(db);
			}

			public WDBRecordBinding getDBBinding()
			{
				return WDBManager.getBindingObject(db);
			}

			public void handleInitialized()
			{
			}

			public void handleRecord(String key, Object value)
			{
				records.add(key + "=" + value);
			}

			public void handleClose(long count)
			{
				done.countDown();
			}

			public void handleFailure(long rnum, long count)
			{
				done.countDown();
			}
		});
		// The result of await is not checked, so after ten seconds the list is returned with
		// whatever records had arrived by then.
		done.await(10, TimeUnit.SECONDS);
		return records;
	}
}
