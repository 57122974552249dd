/*
 * List of WDS values, type code 2. Its WDS body is each value framed in turn and is read back in
 * the same order. Every method locks the instance, and the views it hands out are copies, so
 * iteration runs over a snapshot.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of WDS values (or plain strings and numbers).
 */
public class WList extends AbsCustomDataStructure implements Iterable<Object>
{
	public static final int TYPE = 2;

	private final ArrayList<Object> list = new ArrayList<Object>();

	public WList()
	{
	}

	public WList(WByteBuffer bb)
	{
		// A null or empty buffer gives an empty list instead of a read.
		if (bb != null && bb.readableBytes() > 0)
		{
			list.addAll(((WList) WDSUtil.getObject(bb)).list);
		}
	}

	public WList(List<?> values)
	{
		if (values != null)
		{
			list.addAll(values);
		}
	}

	public synchronized boolean add(Object value)
	{
		return list.add(value);
	}

	public synchronized void put(Object value)
	{
		list.add(value);
	}

	public synchronized Object get(int index)
	{
		return list.get(index);
	}

	public synchronized Object delete(int index)
	{
		return list.remove(index);
	}

	public synchronized boolean remove(Object value)
	{
		// Because value is typed Object, an Integer passed here is matched by equality and is not
		// used as an index as in delete.
		return list.remove(value);
	}

	public synchronized boolean contains(Object value)
	{
		return list.contains(value);
	}

	public synchronized int size()
	{
		return list.size();
	}

	public synchronized ArrayList getArrayList()
	{
		ArrayList plain = new ArrayList();
		for (Object value : list)
		{
			plain.add(WDSUtil.toPlain(value));
		}
		return plain;
	}

	synchronized List<Object> getValues()
	{
		return new ArrayList<Object>(list);
	}

	@Override
	public synchronized Iterator<Object> iterator()
	{
		return new ArrayList<Object>(list).iterator();
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public String toString()
	{
		return list.toString();
	}
}
