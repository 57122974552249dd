package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The WDS buffer form: each value is an int header, its type code in the high byte and the length
 * of its body in the low three bytes, followed by the body; null is the header -1. Type codes:
 * WMap 1, WList 2, WString 3, WInteger 4, WLong 5, WBoolean 6, a buffer 7, and plain String 8,
 * Integer 9, Long 10, Boolean 11, which read back as the kind that was written (plain Maps and
 * Lists as WMap and WList). A map's body is its keys and values, a list's its values, each framed
 * the same way; a string's is its UTF-8 bytes; a buffer's its bytes from the reader index to the
 * capacity, so that a fixed area keeps its size. A custom structure (AbsCustomDataStructure with
 * slots) takes its own type code; its body is a table of one int per slot, the slot's offset from
 * the header, followed by the slots' values. It reads back as a structure of that type code and
 * those slots.
 */
public class WDSUtil
{
	private static final int BUFFER = 7;
	private static final int STRING = 8;
	private static final int INTEGER = 9;
	private static final int LONG = 10;
	private static final int BOOLEAN = 11;

	public static byte[] encode(Object value)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes), value);
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void write(DataOutputStream out, Object value) throws IOException
	{
		if (value == null)
		{
			out.writeInt(-1);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int type = writeBody(new DataOutputStream(body), value);
		if (body.size() > 0xFFFFFF)
		{
			throw new IllegalArgumentException("WDS value of " + body.size() + " bytes is too long");
		}
		out.writeInt(type << 24 | body.size());
		body.writeTo(out);
	}

	private static int writeBody(DataOutputStream out, Object value) throws IOException
	{
		if (value instanceof WMap || value instanceof Map)
		{
			Map<?, ?> map = value instanceof WMap ? ((WMap) value).getEntries() : (Map<?, ?>) value;
			for (Map.Entry<?, ?> entry : map.entrySet())
			{
				write(out, String.valueOf(entry.getKey()));
				write(out, entry.getValue());
			}
			return WMap.TYPE;
		}
		if (value instanceof WList || value instanceof List)
		{
			List<?> list = value instanceof WList ? ((WList) value).getValues() : (List<?>) value;
			for (Object item : list)
			{
				write(out, item);
			}
			return WList.TYPE;
		}
		if (value instanceof WInteger || value instanceof Integer)
		{
			out.writeInt(value instanceof WInteger ? ((WInteger) value).getInt() : (Integer) value);
			return value instanceof WInteger ? WInteger.TYPE : INTEGER;
		}
		if (value instanceof WLong || value instanceof Long)
		{
			out.writeLong(value instanceof WLong ? ((WLong) value).getLong() : (Long) value);
			return value instanceof WLong ? WLong.TYPE : LONG;
		}
		if (value instanceof WBoolean || value instanceof Boolean)
		{
			out.writeBoolean(value instanceof WBoolean ? ((WBoolean) value).getBool() : (Boolean) value);
			return value instanceof WBoolean ? WBoolean.TYPE : BOOLEAN;
		}
		if (value instanceof WByteBuffer)
		{
			ByteBuffer bytes = ((WByteBuffer) value).getByteBuffer().duplicate();
			bytes.limit(bytes.capacity());
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			out.write(data);
			return BUFFER;
		}
		if (value instanceof AbsCustomDataStructure && ((AbsCustomDataStructure) value).getSlots() != null)
		{
			BBDataStructure[] slots = ((AbsCustomDataStructure) value).getSlots();
			ByteArrayOutputStream values = new ByteArrayOutputStream();
			DataOutputStream valuesOut = new DataOutputStream(values);
			for (BBDataStructure slot : slots)
			{
				out.writeInt(4 + 4 * slots.length + values.size());
				write(valuesOut, slot);
			}
			values.writeTo(out);
			return ((AbsCustomDataStructure) value).getType();
		}
		out.write((value instanceof WString ? ((WString) value).getString() : value.toString()).getBytes(StandardCharsets.UTF_8));
		return value instanceof WString ? WString.TYPE : STRING;
	}

	/**
	 * Reads one value from the buffer's readable bytes; the buffer's position does not move.
	 */
	public static Object getObject(WByteBuffer bb)
	{
		return getObject(bb, MemPoolAllocator.getDefaultPool());
	}

	/**
	 * The same, with the buffers the value holds copied into the given pool.
	 */
	public static Object getObject(WByteBuffer bb, WMSMemPool pool)
	{
		return read(bb.getByteBuffer().duplicate(), pool);
	}

	public static Object getObject(byte[] data)
	{
		return read(ByteBuffer.wrap(data), MemPoolAllocator.getDefaultPool());
	}

	private static Object read(ByteBuffer bb, WMSMemPool pool)
	{
		int header = bb.getInt();
		if (header == -1)
		{
			return null;
		}
		ByteBuffer body = bb.slice();
		body.limit(getLength(header));
		bb.position(bb.position() + body.limit());
		switch (getType(header))
		{
			case WMap.TYPE:
			{
				WMap map = new WMap();
				while (body.hasRemaining())
				{
					map.put((String) read(body, pool), read(body, pool));
				}
				return map;
			}
			case WList.TYPE:
			{
				WList list = new WList();
				while (body.hasRemaining())
				{
					list.add(read(body, pool));
				}
				return list;
			}
			case WString.TYPE:
				return new WString(StandardCharsets.UTF_8.decode(body).toString());
			case STRING:
				return StandardCharsets.UTF_8.decode(body).toString();
			case WInteger.TYPE:
				return new WInteger(body.getInt());
			case INTEGER:
				return body.getInt();
			case WLong.TYPE:
				return new WLong(body.getLong());
			case LONG:
				return body.getLong();
			case WBoolean.TYPE:
				return new WBoolean(body.get() != 0);
			case BOOLEAN:
				return body.get() != 0;
			case BUFFER:
			{
				byte[] bytes = new byte[body.remaining()];
				body.get(bytes);
				return pool.allocate(bytes);
			}
			default:
			{
				if (getType(header) > BOOLEAN)
				{
					// a custom structure, over a copy of its header and body in the pool; its first
					// offset, 4 + 4 * count, tells the count of its slots
					int count = body.hasRemaining() ? (body.getInt(0) - 4) / 4 : 0;
					WByteBuffer value = pool.allocate(4 + body.remaining());
					value.getByteBuffer().putInt(header).put(body).flip();
					AbsCustomDataStructure custom = new AbsCustomDataStructure(count, getType(header), value, pool) {};
					value.release();
					return custom;
				}
				throw new IllegalArgumentException("Unknown WDS type " + getType(header));
			}
		}
	}

	/**
	 * Type code of a value's header int.
	 */
	public static int getType(int header)
	{
		return header >>> 24;
	}

	/**
	 * Body length of a value's header int.
	 */
	public static int getLength(int header)
	{
		return header & 0xFFFFFF;
	}

	/**
	 * Whether a header names a buffer value.
	 */
	static boolean isBuffer(int header)
	{
		return getType(header) == BUFFER;
	}

	/**
	 * Type code of the value at the buffer's position.
	 */
	public static int getType(WByteBuffer bb)
	{
		return bb.getByteBuffer().get(bb.getByteBuffer().position());
	}

	public static int getLength(WByteBuffer bb)
	{
		return bb == null ? 0 : bb.readableBytes();
	}

	/**
	 * Copy of the readable bytes in a buffer of the default pool.
	 */
	public static WByteBuffer clone(WByteBuffer bb)
	{
		return clone(MemPoolAllocator.getDefaultPool(), bb);
	}

	/**
	 * Copy of the readable bytes in a buffer of the given pool.
	 */
	public static WByteBuffer clone(WMSMemPool pool, WByteBuffer bb)
	{
		return pool.allocate(bb.getBytes());
	}

	public static void mark(WByteBuffer bb)
	{
		bb.getByteBuffer().mark();
	}

	public static void resetToMarker(WByteBuffer bb)
	{
		bb.getByteBuffer().reset();
	}

	static Object toPlain(Object value)
	{
		if (value instanceof WMap)
		{
			return ((WMap) value).getHashtable();
		}
		if (value instanceof WList)
		{
			return ((WList) value).getArrayList();
		}
		if (value instanceof WString)
		{
			return ((WString) value).getString();
		}
		if (value instanceof WInteger)
		{
			return ((WInteger) value).getInt();
		}
		if (value instanceof WLong)
		{
			return ((WLong) value).getLong();
		}
		if (value instanceof WBoolean)
		{
			return ((WBoolean) value).getBool();
		}
		return value;
	}
}
