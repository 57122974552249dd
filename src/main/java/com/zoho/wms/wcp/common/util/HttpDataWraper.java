package com.zoho.wms.wcp.common.util;

import java.util.List;
import java.util.Map;

/**
 * Text form of the values that travel in WCP headers and data: a Map or a List is written in the
 * form of com.adventnet.wms.common.HttpDataWraper, anything else as its string. getObject reads that
 * form back as a Hashtable or an ArrayList; other text is returned as it is, and null or "null" as
 * null.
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
			return com.adventnet.wms.common.HttpDataWraper.getString(obj);
		}
		return obj.toString();
	}

	public static Object getObject(String data)
	{
		if (data == null || data.equals("null"))
		{
			return null;
		}
		Object obj = com.adventnet.wms.common.HttpDataWraper.getObject(data);
		return obj == null ? data : obj;
	}
}
