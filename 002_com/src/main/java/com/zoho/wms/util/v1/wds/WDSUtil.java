package com.zoho.wms.util.v1.wds;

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
 * The WDS buffer form: one type byte (WMap 1, WList 2, WString 3, WInteger 4, WLong 5, WBoolean 6,
 * null 0) followed by the value: a map as an entry count and key/value pairs, a list as a count and
 * values, a string as its UTF-8 length and bytes. Plain Strings, Integers, Longs, Booleans, Maps
 * and Lists are written as their W types.
 */
public class WDSUtil
{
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
			out.writeByte(0);
		}
		else if (value instanceof WMap || value instanceof Map)
		{
			Map<?, ?> map = value instanceof WMap ? ((WMap) value).getEntries() : (Map<?, ?>) value;
			out.writeByte(WMap.TYPE);
			out.writeInt(map.size());
			for (Map.Entry<?, ?> entry : map.entrySet())
			{
				writeString(out, String.valueOf(entry.getKey()));
				write(out, entry.getValue());
			}
		}
		else if (value instanceof WList || value instanceof List)
		{
			List<?> list = value instanceof WList ? ((WList) value).getValues() : (List<?>) value;
			out.writeByte(WList.TYPE);
			out.writeInt(list.size());
			for (Object item : list)
			{
				write(out, item);
			}
		}
		else if (value instanceof WInteger || value instanceof Integer)
		{
			out.writeByte(WInteger.TYPE);
			out.writeInt(value instanceof WInteger ? ((WInteger) value).getInt() : (Integer) value);
		}
		else if (value instanceof WLong || value instanceof Long)
		{
			out.writeByte(WLong.TYPE);
			out.writeLong(value instanceof WLong ? ((WLong) value).getLong() : (Long) value);
		}
		else if (value instanceof WBoolean || value instanceof Boolean)
		{
			out.writeByte(WBoolean.TYPE);
			out.writeBoolean(value instanceof WBoolean ? ((WBoolean) value).getBool() : (Boolean) value);
		}
		else
		{
			out.writeByte(WString.TYPE);
			writeString(out, value instanceof WString ? ((WString) value).getString() : value.toString());
		}
	}

	private static void writeString(DataOutputStream out, String value) throws IOException
	{
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/**
	 * Reads one value from the buffer's readable bytes; the buffer's position does not move.
	 */
	public static Object getObject(WByteBuffer bb)
	{
		return read(bb.getByteBuffer().duplicate());
	}

	public static Object getObject(byte[] data)
	{
		return read(ByteBuffer.wrap(data));
	}

	private static Object read(ByteBuffer bb)
	{
		int type = bb.get();
		switch (type)
		{
			case 0:
				return null;
			case WMap.TYPE:
			{
				WMap map = new WMap();
				int size = bb.getInt();
				for (int i = 0; i < size; i++)
				{
					map.put(readString(bb), read(bb));
				}
				return map;
			}
			case WList.TYPE:
			{
				WList list = new WList();
				int size = bb.getInt();
				for (int i = 0; i < size; i++)
				{
					list.add(read(bb));
				}
				return list;
			}
			case WString.TYPE:
				return new WString(readString(bb));
			case WInteger.TYPE:
				return new WInteger(bb.getInt());
			case WLong.TYPE:
				return new WLong(bb.getLong());
			case WBoolean.TYPE:
				return new WBoolean(bb.get() != 0);
			default:
				throw new IllegalArgumentException("Unknown WDS type " + type);
		}
	}

	private static String readString(ByteBuffer bb)
	{
		byte[] bytes = new byte[bb.getInt()];
		bb.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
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
