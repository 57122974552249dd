// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): a
// database of column families whose rows hold WDS structures (com.zoho.wms.util.v1), kept encoded in
// this JVM's memory, so that what is read is a copy of what was written.
package com.zohocorp.zoho.shareddb.bundle.api;

import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;
import com.zohocorp.zoho.shareddb.bundle.common.schema.internal.UpdateOpr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedDB
{
	private final List<ColumnFamily> cfs;
	private final Map<String, Map<String, byte[]>> rows = new ConcurrentHashMap<String, Map<String, byte[]>>();

	SharedDB(List<ColumnFamily> cfs)
	{
		this.cfs = cfs;
	}

	public ColumnFamily getColumnFamily(int index)
	{
		return cfs.get(index);
	}

	private Map<String, byte[]> cf(String cfName)
	{
		return rows.computeIfAbsent(cfName, k -> new ConcurrentHashMap<String, byte[]>());
	}

	public void put(String cfName, String key, BBDataStructure data)
	{
		cf(cfName).put(key, WDSUtil.encode(data));
	}

	public Object get(String cfName, String key)
	{
		byte[] data = cf(cfName).get(key);
		return data == null ? null : WDSUtil.getObject(data);
	}

	public void putSDSStructure(String cfName, String key, WMap data)
	{
		put(cfName, key, data);
	}

	public WMap getSDSStructure(String cfName, String key)
	{
		return (WMap) get(cfName, key);
	}

	public void delete(String cfName, String key)
	{
		cf(cfName).remove(key);
	}

	/** Adds the list's items to the stored list (PUT, once each), or removes them (DELETE). */
	public synchronized void updateWCollection(String cfName, String key, UpdateOpr opr, BBDataStructure data)
	{
		WList stored = get(cfName, key) == null ? new WList() : (WList) get(cfName, key);
		for (Object item : (WList) data)
		{
			if (opr == UpdateOpr.DELETE)
			{
				stored.remove(item);
			}
			else if (!stored.contains(item))
			{
				stored.add(item);
			}
		}
		put(cfName, key, stored);
	}

	/**
	 * Changes the given fields of the structure: a list field takes the given items in (PUT) or
	 * loses them (DELETE); another field is set (PUT) or removed (DELETE).
	 */
	public synchronized void updateSDSStructure(String cfName, String key, UpdateOpr opr, WMap data)
	{
		WMap stored = getSDSStructure(cfName, key) == null ? new WMap() : getSDSStructure(cfName, key);
		for (String field : data.keySet())
		{
			Object value = data.get(field);
			if (value instanceof WList && stored.get(field) instanceof WList)
			{
				WList list = (WList) stored.get(field);
				for (Object item : (WList) value)
				{
					if (opr == UpdateOpr.DELETE)
					{
						list.remove(item);
					}
					else if (!list.contains(item))
					{
						list.add(item);
					}
				}
				stored.put(field, list);
			}
			else if (opr == UpdateOpr.DELETE)
			{
				stored.remove(field);
			}
			else
			{
				stored.put(field, value);
			}
		}
		putSDSStructure(cfName, key, stored);
	}
}
