package com.zoho.wms.util.v1.bbpool;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Allocator of WByteBuffers, counting what is out. A pooled allocator takes direct buffers.
 */
public class WMSMemPool
{
	private final String name;
	private final boolean pooled;
	private final AtomicLong allocated = new AtomicLong();

	public WMSMemPool(String name, boolean pooled)
	{
		this.name = name;
		this.pooled = pooled;
	}

	public WByteBuffer allocate(int size)
	{
		allocated.addAndGet(size);
		return new WByteBuffer(pooled ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size), this);
	}

	/**
	 * An empty buffer of this pool to write into, of the given capacity.
	 */
	public WByteBuffer get(int size)
	{
		return allocate(size).writerIndex(0);
	}

	/**
	 * Copy of the bytes in a buffer of this pool.
	 */
	public WByteBuffer allocate(byte[] data)
	{
		WByteBuffer bb = allocate(data.length);
		bb.getByteBuffer().put(data).flip();
		return bb;
	}

	void free(WByteBuffer bb)
	{
		allocated.addAndGet(-bb.capacity());
	}

	public long getAllocatedBytes()
	{
		return allocated.get();
	}

	public String getName()
	{
		return name;
	}
}
