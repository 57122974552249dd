package com.zoho.wms.util.v1.bbpool;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted byte buffer handed out by a WMSMemPool. The readable bytes run from the
 * position to the limit; release at count zero hands the buffer back to its pool.
 */
public class WByteBuffer
{
	private final ByteBuffer buffer;
	private final WMSMemPool pool;
	private final AtomicInteger refCount = new AtomicInteger(1);

	WByteBuffer(ByteBuffer buffer, WMSMemPool pool)
	{
		this.buffer = buffer;
		this.pool = pool;
	}

	public static WByteBuffer wrap(byte[] data)
	{
		return new WByteBuffer(ByteBuffer.wrap(data), null);
	}

	public ByteBuffer getByteBuffer()
	{
		return buffer;
	}

	public int readableBytes()
	{
		return buffer.remaining();
	}

	public int capacity()
	{
		return buffer.capacity();
	}

	/**
	 * Copy of the readable bytes; the position does not move.
	 */
	public byte[] getBytes()
	{
		byte[] bytes = new byte[buffer.remaining()];
		buffer.duplicate().get(bytes);
		return bytes;
	}

	public WByteBuffer retain()
	{
		refCount.incrementAndGet();
		return this;
	}

	public boolean release()
	{
		if (refCount.decrementAndGet() == 0)
		{
			if (pool != null)
			{
				pool.free(this);
			}
			return true;
		}
		return false;
	}

	public void returnToPool()
	{
		release();
	}

	public int refCnt()
	{
		return refCount.get();
	}
}
