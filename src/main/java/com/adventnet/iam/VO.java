/*
 * Keeps one map of column values that the constructors, initialize(Map) and initializeJSON all
 * fill by replacing the whole map. The static readers turn a raw value that may be a Number, a
 * Boolean or text into a typed result, and fall back to a default for null or unparseable input.
 * initializeJSON turns every value into text and passes the map through initialize(Map), so a
 * subclass override runs for JSON input too. clone gives the copy a map of its own.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Value object of the identity client: a map of column names to values, as the identity server
 * sends it, with typed readers that subclasses use to fill their fields in initialize. A missing or
 * unreadable number reads as -1 unless a default is given.
 */
public class VO extends XMLData implements Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null only when a null map is passed in; getProperty, toJSONString and clone all check for
	 * that.
	 */
	protected Map<String, Object> data = null;

	public VO()
	{
		this.data = new HashMap<String, Object>();
	}

	public VO(Map<String, Object> data)
	{
		// The caller's map is kept as is, not copied, so later changes to it show through this
		// object.
		this.data = data;
	}

	public void initialize(Map<String, Object> map)
	{
		this.data = map;
	}

	/**
	 * Reads the value from its text form; subclasses with a compact form of their own override
	 * it. This one reads the JSON form that toJSONString writes.
	 */
	public void initialize(String value)
	{
		initializeJSON(value);
	}

	public Map<String, Object> getData()
	{
		return data;
	}

	public String getProperty(String key)
	{
		return getProperty(key, null);
	}

	public String getProperty(String key, String defaultValue)
	{
		Object value = data == null ? null : data.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public String toJSONString()
	{
		return data == null ? null : new JSONObject(data).toString();
	}

	public void initializeJSON(String json)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject obj = new JSONObject(json);
		for (String key : obj.keySet())
		{
			Object value = obj.get(key);
			// Values that are not strings become their text form: the number 42 is stored as "42",
			// a nested object as its JSON text, and JSON null as null. The typed readers parse the
			// text back.
			map.put(key, value == JSONObject.NULL ? null : (value instanceof String ? value : String.valueOf(value)));
		}
		// Runs through initialize(Map), so a subclass override such as WebURL's also fills its
		// fields from the parsed map.
		initialize(map);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		VO copy = (VO) super.clone();
		if (data != null)
		{
			// The copy gets its own map, so puts on one do not reach the other, but the values
			// themselves are shared.
			copy.data = new HashMap<String, Object>(data);
		}
		return copy;
	}

	public static String getString(Object value)
	{
		return value == null ? null : String.valueOf(value);
	}

	public static String getString(Map<String, Object> map, String key, String defaultValue)
	{
		Object value = map == null ? null : map.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public static int getInteger(Object value)
	{
		return getInteger(value, -1);
	}

	private static int getInteger(Object value, int defaultValue)
	{
		// Number values are narrowed with intValue, so a Long of 4294967297 gives 1.
		if (value instanceof Number)
		{
			return ((Number) value).intValue();
		}
		try
		{
			// The text is trimmed first, so " 12 " gives 12, while "12.5" or "" gives the default.
			return value == null ? defaultValue : Integer.parseInt(String.valueOf(value).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static int getInteger(Map<String, Object> map, String key, int defaultValue)
	{
		return map == null ? defaultValue : getInteger(map.get(key), defaultValue);
	}

	public static int getIntValue(Object value)
	{
		return getInteger(value);
	}

	public static int getIntValue(Map<String, Object> map, String key, int defaultValue)
	{
		return getInteger(map, key, defaultValue);
	}

	public static long getLong(Object value)
	{
		return getLong(value, -1L);
	}

	private static long getLong(Object value, long defaultValue)
	{
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		try
		{
			return value == null ? defaultValue : Long.parseLong(String.valueOf(value).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static long getLong(Map<String, Object> map, String key, long defaultValue)
	{
		return map == null ? defaultValue : getLong(map.get(key), defaultValue);
	}

	public static long getLongValue(Object value)
	{
		return getLong(value);
	}

	public static long getLongValue(Map<String, Object> map, String key, long defaultValue)
	{
		return getLong(map, key, defaultValue);
	}

	public static boolean getBoolean(Object value)
	{
		return getBoolean(value, false);
	}

	private static boolean getBoolean(Object value, boolean defaultValue)
	{
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value == null)
		{
			return defaultValue;
		}
		String str = String.valueOf(value).trim();
		// Only "true" in any case, or "1", gives true; "yes" or "0" gives false. The default
		// applies only to null.
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue)
	{
		return map == null ? defaultValue : getBoolean(map.get(key), defaultValue);
	}

	public static boolean getBooleanValue(Object value)
	{
		return getBoolean(value);
	}

	public static boolean getBooleanValue(Map<String, Object> map, String key, boolean defaultValue)
	{
		return getBoolean(map, key, defaultValue);
	}

	/**
	 * Joins the values with the delimiter; a null value is written as an empty string.
	 */
	public static String concat(String delim, Object... params)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; params != null && i < params.length; i++)
		{
			if (i > 0)
			{
				sb.append(delim);
			}
			// For example, concat(",", "a", null, 3) gives "a,,3".
			sb.append(params[i] == null ? "" : params[i]);
		}
		return sb.toString();
	}

	public static String concatList(String delim, List<?> list)
	{
		// A null list gives an empty string.
		return list == null ? "" : concat(delim, list.toArray());
	}

}
