package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;

/**
 * Base of the WDS values: each knows its type code and writes itself through WDSUtil. A custom
 * structure has a type code of its own and a fixed count of slots, each holding a value or empty,
 * laid out over one buffer (see WDSUtil).
 */
public abstract class AbsCustomDataStructure implements BBDataStructure
{
	private int type;
	private BBDataStructure[] slots;
	private WMSMemPool pool;

	protected AbsCustomDataStructure()
	{
	}

	public AbsCustomDataStructure(int count, int type, WMSMemPool pool)
	{
		this.type = type;
		this.slots = new BBDataStructure[count];
		this.pool = pool;
	}

	/**
	 * Reads the slots from a structure's buffer form; a buffer slot is a slice that shares bb's
	 * bytes, the others are read into values of their own.
	 */
	public AbsCustomDataStructure(int count, int type, WByteBuffer bb, WMSMemPool pool)
	{
		this(count, type, pool);
		int start = bb.getByteBuffer().position();
		for (int i = 0; i < count; i++)
		{
			int offset = start + bb.getInt(start + 4 + 4 * i);
			int header = bb.getInt(offset);
			if (header == -1)
			{
				continue;
			}
			if (WDSUtil.isBuffer(header))
			{
				slots[i] = bb.retainedSlice(offset + 4, WDSUtil.getLength(header));
				continue;
			}
			WByteBuffer value = bb.retainedSlice(offset, WDSUtil.getLength(header) + 4);
			slots[i] = (BBDataStructure) WDSUtil.getObject(value, pool);
			value.release();
		}
	}

	public int getType()
	{
		return type;
	}

	public void addDataStructure(int index, BBDataStructure value)
	{
		slots[index] = value;
	}

	public BBDataStructure getDataStructure(int index)
	{
		return slots[index];
	}

	BBDataStructure[] getSlots()
	{
		return slots;
	}

	@Override
	public WByteBuffer getByteBuff(WMSMemPool pool)
	{
		return pool.allocate(WDSUtil.encode(this));
	}

	@Override
	public WByteBuffer getByteBuff()
	{
		return getByteBuff(pool != null ? pool : MemPoolAllocator.getDefaultPool());
	}

	/**
	 * Releases the values of the slots; values of their own live on the heap once read, so a
	 * plain value has nothing to hand back.
	 */
	@Override
	public void release()
	{
		if (slots != null)
		{
			for (BBDataStructure slot : slots)
			{
				if (slot != null)
				{
					slot.release();
				}
			}
		}
	}
}
