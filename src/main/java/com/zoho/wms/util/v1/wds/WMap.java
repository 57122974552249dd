/*
 * String-keyed map of WDS values, type code 1, kept in insertion order. Its WDS body is each key,
 * as a plain string, followed by its value, so reading it back restores that order. Every method
 * locks the instance, and keySet, entrySet and values return copies, so changing them leaves the
 * map as it was.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * String-keyed map of WDS values (or plain strings and numbers), written into one buffer by
 * getByteBuff and read back by the WByteBuffer constructor.
 */
public class WMap extends AbsCustomDataStructure
{
	public static final int TYPE = 1;

	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public WMap()
	{
	}

	public WMap(WByteBuffer bb)
	{
		if (bb != null && bb.readableBytes() > 0)
		{
			// Keys come back as plain Strings because writeBody frames each key as String.valueOf
			// of the key.
			map.putAll(((WMap) WDSUtil.getObject(bb)).map);
		}
	}

	public WMap(Map<String, ?> table)
	{
		if (table != null)
		{
			map.putAll(table);
		}
	}

	public synchronized Object put(String key, Object value)
	{
		return map.put(key, value);
	}

	public synchronized Object get(String key)
	{
		return map.get(key);
	}

	public synchronized boolean containsKey(String key)
	{
		return map.containsKey(key);
	}

	public synchronized Object remove(String key)
	{
		return map.remove(key);
	}

	public synchronized int size()
	{
		return map.size();
	}

	public synchronized boolean isEmpty()
	{
		return map.isEmpty();
	}

	public synchronized Set<String> keySet()
	{
		return new java.util.LinkedHashSet<String>(map.keySet());
	}

	public synchronized Set<Map.Entry<String, Object>> entrySet()
	{
		// Copying into a new LinkedHashMap keeps the order, and setValue on an entry changes only
		// the copy.
		return new LinkedHashMap<String, Object>(map).entrySet();
	}

	public synchronized Collection<Object> values()
	{
		return new java.util.ArrayList<Object>(map.values());
	}

	/**
	 * Plain copy: WString, WInteger, WLong and WBoolean become their Java values, nested maps and
	 * lists become Hashtables and ArrayLists.
	 */
	public synchronized Hashtable getHashtable()
	{
		Hashtable table = new Hashtable();
		for (Map.Entry<String, Object> entry : map.entrySet())
		{
			// Null values are skipped because Hashtable rejects null, so a key mapped to null is
			// absent from the copy.
			if (entry.getValue() != null)
			{
				table.put(entry.getKey(), WDSUtil.toPlain(entry.getValue()));
			}
		}
		return table;
	}

	synchronized Map<String, Object> getEntries()
	{
		return new LinkedHashMap<String, Object>(map);
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public WMap retain()
	{
		return this;
	}

	@Override
	public String toString()
	{
		return map.toString();
	}
}
