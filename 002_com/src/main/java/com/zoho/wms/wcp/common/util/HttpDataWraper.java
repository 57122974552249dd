package com.zoho.wms.wcp.common.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Text form of the values that travel in WCP headers and data: a Map is written as a JSON object,
 * a List as a JSON array, anything else as its string. getObject reads a JSON object back as a
 * Hashtable and an array as an ArrayList (nested alike); other text is returned as it is, and
 * null or "null" as null.
 */
public class HttpDataWraper
{
	public static String getString(Object obj)
	{
		if (obj == null)
		{
			return "null";
		}
		if (obj instanceof Map || obj instanceof List)
		{
			return toJSON(obj).toString();
		}
		return obj.toString();
	}

	public static Object getObject(String data)
	{
		if (data == null || data.equals("null"))
		{
			return null;
		}
		String text = data.trim();
		if (!(text.startsWith("{") || text.startsWith("[")))
		{
			return data;
		}
		try
		{
			return fromJSON(new JSONTokener(text).nextValue());
		}
		catch (Exception e)
		{
			return data;
		}
	}

	private static Object toJSON(Object obj)
	{
		if (obj instanceof Map)
		{
			JSONObject json = new JSONObject();
			for (Object entry : ((Map) obj).entrySet())
			{
				Map.Entry e = (Map.Entry) entry;
				json.put(String.valueOf(e.getKey()), e.getValue() == null ? JSONObject.NULL : toJSON(e.getValue()));
			}
			return json;
		}
		if (obj instanceof List)
		{
			JSONArray array = new JSONArray();
			for (Object item : (List) obj)
			{
				array.put(item == null ? JSONObject.NULL : toJSON(item));
			}
			return array;
		}
		if (obj instanceof Number || obj instanceof Boolean)
		{
			return obj;
		}
		return obj.toString();
	}

	private static Object fromJSON(Object json)
	{
		if (json instanceof JSONObject)
		{
			Hashtable table = new Hashtable();
			JSONObject object = (JSONObject) json;
			Iterator<String> keys = object.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				Object value = object.get(key);
				if (value != JSONObject.NULL)
				{
					table.put(key, fromJSON(value));
				}
			}
			return table;
		}
		if (json instanceof JSONArray)
		{
			ArrayList list = new ArrayList();
			for (Object item : (JSONArray) json)
			{
				list.add(item == JSONObject.NULL ? null : fromJSON(item));
			}
			return list;
		}
		return json;
	}
}
