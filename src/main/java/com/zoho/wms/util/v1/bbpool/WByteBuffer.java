package com.zoho.wms.util.v1.bbpool;

import com.zoho.wms.util.v1.wds.BBDataStructure;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted byte buffer handed out by a WMSMemPool. The readable bytes run from the
 * reader index (the position) to the writer index (the limit); writes go at the writer index, up
 * to the capacity. Release at count zero hands the buffer back to its pool; a slice shares its
 * parent's bytes and holds the parent until it is released.
 */
public class WByteBuffer implements BBDataStructure
{
	private final ByteBuffer buffer;
	private final WMSMemPool pool;
	private final AtomicInteger refCount = new AtomicInteger(1);
	private WByteBuffer parent;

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

	public int writerIndex()
	{
		return buffer.limit();
	}

	public WByteBuffer writerIndex(int index)
	{
		buffer.limit(index);
		return this;
	}

	public WByteBuffer readerIndex(int index)
	{
		buffer.position(index);
		return this;
	}

	/**
	 * The int at an index of the whole buffer; no index moves.
	 */
	public int getInt(int index)
	{
		return whole().getInt(index);
	}

	/**
	 * Copies the readable bytes of src to an index of this buffer; no index moves.
	 */
	public WByteBuffer setBytes(int index, WByteBuffer src)
	{
		whole().put(index, src.buffer, src.buffer.position(), src.readableBytes());
		return this;
	}

	/**
	 * Appends the readable bytes of src at the writer index; src's reader index moves past them.
	 */
	public WByteBuffer writeBytes(WByteBuffer src)
	{
		int length = src.readableBytes();
		int index = buffer.limit();
		buffer.limit(index + length);
		setBytes(index, src);
		src.buffer.position(src.buffer.position() + length);
		return this;
	}

	/**
	 * Fills the buffer from the stream, from the writer index up to the capacity.
	 */
	public void read(InputStream in) throws IOException
	{
		byte[] bytes = new byte[buffer.capacity() - buffer.limit()];
		new DataInputStream(in).readFully(bytes);
		int index = buffer.limit();
		buffer.limit(buffer.capacity());
		whole().put(index, bytes);
	}

	/**
	 * Writes the readable bytes to the stream; the reader index moves past them.
	 */
	public void write(OutputStream out) throws IOException
	{
		out.write(getBytes());
		buffer.position(buffer.limit());
	}

	/**
	 * length bytes from index, sharing this buffer's bytes, all readable; it holds this buffer
	 * until it is released.
	 */
	public WByteBuffer retainedSlice(int index, int length)
	{
		ByteBuffer bytes = whole();
		bytes.position(index).limit(index + length);
		WByteBuffer slice = new WByteBuffer(bytes.slice(), null);
		slice.parent = retain();
		return slice;
	}

	private ByteBuffer whole()
	{
		ByteBuffer bytes = buffer.duplicate();
		bytes.clear();
		return bytes;
	}

	/**
	 * A buffer is its own buffer form.
	 */
	@Override
	public WByteBuffer getByteBuff(WMSMemPool pool)
	{
		return retain();
	}

	@Override
	public WByteBuffer getByteBuff()
	{
		return retain();
	}

	@Override
	public WByteBuffer retain()
	{
		refCount.incrementAndGet();
		return this;
	}

	@Override
	public void release()
	{
		if (refCount.decrementAndGet() == 0)
		{
			if (parent != null)
			{
				parent.release();
			}
			else if (pool != null)
			{
				pool.free(this);
			}
		}
	}

	@Override
	public void returnToPool()
	{
		release();
	}

	public int refCnt()
	{
		return refCount.get();
	}
}
