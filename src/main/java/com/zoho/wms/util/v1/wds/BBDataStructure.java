package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;

/**
 * A value that can be written into a byte buffer (the WDS form) and read back by WDSUtil.
 */
public interface BBDataStructure
{
	public WByteBuffer getByteBuff(WMSMemPool pool);

	public WByteBuffer getByteBuff();

	public void release();

	public default BBDataStructure retain()
	{
		return this;
	}

	/**
	 * Hands the value's buffers back to their pool.
	 */
	public default void returnToPool()
	{
		release();
	}
}
