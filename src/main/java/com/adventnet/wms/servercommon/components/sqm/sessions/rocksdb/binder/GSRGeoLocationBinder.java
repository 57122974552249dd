package com.adventnet.wms.servercommon.components.sqm.sessions.rocksdb.binder;

import com.adventnet.wms.servercommon.wdb.engine.WDBRecordBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The GSR store's records of the GeoLocator of an IP (column family geolocation): the key's UTF-8 bytes, the value serialized.
 */
public class GSRGeoLocationBinder implements WDBRecordBinding
{
	@Override
	public byte[] getKey(String key) throws Exception
	{
		return key.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public byte[] serialize(Object value) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(value);
		}
		return bytes.toByteArray();
	}

	@Override
	public Object deserialize(byte[] data) throws Exception
	{
		try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)))
		{
			return in.readObject();
		}
	}
}
