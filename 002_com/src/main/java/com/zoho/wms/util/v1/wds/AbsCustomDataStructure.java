package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;

/**
 * Base of the WDS values: each knows its type code and writes itself through WDSUtil.
 */
public abstract class AbsCustomDataStructure implements BBDataStructure
{
	public abstract int getType();

	@Override
	public WByteBuffer getByteBuff(WMSMemPool pool)
	{
		return pool.allocate(WDSUtil.encode(this));
	}

	@Override
	public WByteBuffer getByteBuff()
	{
		return getByteBuff(MemPoolAllocator.getDefaultPool());
	}

	/**
	 * Values live on the heap once read, so there is nothing to hand back.
	 */
	@Override
	public void release()
	{
	}
}
