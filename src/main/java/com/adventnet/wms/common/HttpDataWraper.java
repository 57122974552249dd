package com.adventnet.wms.common;

import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data format that both ends of the program exchange: a tree of Hashtables (any Map),
 * ArrayLists (any Collection or array), Strings, numbers, booleans, WmsEvents and WMSServiceCBEvents
 * is written as text and read back.
 * <ul>
 * <li>A String is sent as it is, and a number or boolean as its toString, so plain request
 * parameters stay readable by the receiver.</li>
 * <li>A map is written as {"key":value,...} and a list as [value,...]. Inside them strings are
 * quoted with the usual escapes, numbers and booleans are bare, and an event is its wrap().</li>
 * </ul>
 * getObject reads the map and list form back into Hashtable and ArrayList (bare whole numbers as
 * Integer, or Long when too large, other numbers as Double); any other text it returns as it is, and
 * "null" or empty text as null.
 */
@SuppressWarnings("unchecked")
public class HttpDataWraper
{
	private static final Logger logger = Logger.getLogger(HttpDataWraper.class.getName());

	public static String getString(Object data)
	{
		if(data == null)
		{
			return null;
		}
		if(data instanceof String)
		{
			return (String) data;
		}
		if(data instanceof Number || data instanceof Boolean || data instanceof Character)
		{
			return data.toString();
		}
		StringBuilder sb = new StringBuilder();
		write(sb, data);
		return sb.toString();
	}

	/**
	 * @param data the text (a String, or UTF-8 bytes)
	 * @return a Hashtable or ArrayList; other text as it is, null for "null", empty or broken map or list text
	 */
	public static Object getObject(Object data)
	{
		if(data == null)
		{
			return null;
		}
		if(!(data instanceof String) && !(data instanceof byte[]))
		{
			return data instanceof Map || data instanceof Collection ? data : null;
		}
		String str = data instanceof byte[] ? new String((byte[]) data, StandardCharsets.UTF_8) : (String) data;
		String text = str;
		str = str.trim();
		if(str.length() < 2 || !((str.charAt(0) == '{' && str.endsWith("}")) || (str.charAt(0) == '[' && str.endsWith("]"))))
		{
			return str.isEmpty() || str.equals("null") ? null : text;
		}
		try
		{
			Reader reader = new Reader(str);
			Object obj = reader.read();
			reader.skipSpace();
			return reader.pos == str.length() ? obj : null;
		}
		catch(RuntimeException exp)
		{
			logger.log(Level.FINE, "Unable to read data", exp);
			return null;
		}
	}

	/**
	 * Reads the text of a wrapped WmsEvent (see WmsEvent.wrap()); null when it is not one.
	 */
	public static WmsEvent getEvent(Object data)
	{
		if(data instanceof WmsEvent)
		{
			return (WmsEvent) data;
		}
		Object obj = getObject(data);
		if(!(obj instanceof Hashtable) || !((Hashtable) obj).containsKey("header"))
		{
			return null;
		}
		Hashtable event = (Hashtable) obj;
		if(!event.containsKey("data"))
		{
			event.put("data", new Hashtable());
		}
		return new WmsEvent(event);
	}

	/**
	 * Reads the text of a wrapped WMSServiceCBEvent; null when it is not one.
	 */
	public static WMSServiceCBEvent getWMSServiceCBEvent(Object data)
	{
		if(data instanceof WMSServiceCBEvent)
		{
			return (WMSServiceCBEvent) data;
		}
		Object obj = getObject(data);
		if(!(obj instanceof Hashtable) || !((Hashtable) obj).containsKey("header"))
		{
			return null;
		}
		Hashtable event = (Hashtable) obj;
		if(!event.containsKey("data"))
		{
			event.put("data", new Hashtable());
		}
		return new WMSServiceCBEvent(event);
	}

	private static void write(StringBuilder sb, Object data)
	{
		if(data instanceof WmsEvent)
		{
			data = ((WmsEvent) data).wrap();
		}
		else if(data instanceof WMSServiceCBEvent)
		{
			data = ((WMSServiceCBEvent) data).wrap();
		}
		if(data instanceof Map)
		{
			sb.append('{');
			boolean first = true;
			for(Map.Entry entry : ((Map<Object, Object>) data).entrySet())
			{
				if(entry.getValue() == null)
				{
					continue;
				}
				if(!first)
				{
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		}
		else if(data instanceof Collection || data instanceof Object[])
		{
			Iterator it = data instanceof Collection ? ((Collection) data).iterator() : java.util.Arrays.asList((Object[]) data).iterator();
			sb.append('[');
			boolean first = true;
			while(it.hasNext())
			{
				if(!first)
				{
					sb.append(',');
				}
				first = false;
				write(sb, it.next());
			}
			sb.append(']');
		}
		else if(data == null)
		{
			sb.append("null");
		}
		else if(data instanceof Number || data instanceof Boolean)
		{
			sb.append(data);
		}
		else if(data instanceof byte[])
		{
			quote(sb, new String((byte[]) data, StandardCharsets.UTF_8));
		}
		else
		{
			quote(sb, data.toString());
		}
	}

	private static void quote(StringBuilder sb, String str)
	{
		sb.append('"');
		for(int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch(c)
			{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if(c < 0x20)
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}

	private static class Reader
	{
		private final String str;
		private int pos = 0;

		Reader(String str)
		{
			this.str = str;
		}

		void skipSpace()
		{
			while(pos < str.length() && Character.isWhitespace(str.charAt(pos)))
			{
				pos++;
			}
		}

		char next()
		{
			skipSpace();
			if(pos >= str.length())
			{
				throw new IllegalArgumentException("Unexpected end of data");
			}
			return str.charAt(pos);
		}

		void expect(char c)
		{
			if(next() != c)
			{
				throw new IllegalArgumentException("Expected " + c + " at " + pos);
			}
			pos++;
		}

		Object read()
		{
			char c = next();
			if(c == '{')
			{
				pos++;
				Hashtable ht = new Hashtable();
				if(next() == '}')
				{
					pos++;
					return ht;
				}
				while(true)
				{
					String key = readString();
					expect(':');
					Object value = read();
					if(value != null)
					{
						ht.put(key, value);
					}
					if(next() == ',')
					{
						pos++;
						continue;
					}
					expect('}');
					return ht;
				}
			}
			if(c == '[')
			{
				pos++;
				ArrayList list = new ArrayList();
				if(next() == ']')
				{
					pos++;
					return list;
				}
				while(true)
				{
					list.add(read());
					if(next() == ',')
					{
						pos++;
						continue;
					}
					expect(']');
					return list;
				}
			}
			if(c == '"')
			{
				return readString();
			}
			int start = pos;
			while(pos < str.length() && ",:}] \t\r\n".indexOf(str.charAt(pos)) < 0)
			{
				pos++;
			}
			String token = str.substring(start, pos);
			switch(token)
			{
				case "true": return Boolean.TRUE;
				case "false": return Boolean.FALSE;
				case "null": return null;
				default:
			}
			if(token.indexOf('.') >= 0 || token.indexOf('e') >= 0 || token.indexOf('E') >= 0)
			{
				return Double.valueOf(token);
			}
			long value = Long.parseLong(token);
			return value == (int) value ? (Object) Integer.valueOf((int) value) : (Object) Long.valueOf(value);
		}

		String readString()
		{
			expect('"');
			StringBuilder sb = new StringBuilder();
			while(true)
			{
				char c = str.charAt(pos++);
				if(c == '"')
				{
					return sb.toString();
				}
				if(c != '\\')
				{
					sb.append(c);
					continue;
				}
				c = str.charAt(pos++);
				switch(c)
				{
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(str.substring(pos, pos + 4), 16)); pos += 4; break;
					default: sb.append(c);
				}
			}
		}
	}
}
