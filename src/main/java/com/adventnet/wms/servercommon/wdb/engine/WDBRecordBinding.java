package com.adventnet.wms.servercommon.wdb.engine;

/**
 * Maps one store's records to bytes: the key of a record name and the record's value. Named by
 * class in the store's conf and created by WDBManager / RocksDBInstance.
 */
public interface WDBRecordBinding
{
	public byte[] getKey(String key) throws Exception;

	public byte[] serialize(Object value) throws Exception;

	public Object deserialize(byte[] data) throws Exception;
}
