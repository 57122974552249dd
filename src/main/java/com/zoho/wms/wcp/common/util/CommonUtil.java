/*
 * Null-tolerant emptiness checks and conversions between comma-separated strings and collections.
 */
package com.zoho.wms.wcp.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class CommonUtil
{
	public static boolean isEmpty(String str)
	{
		// Whitespace-only text counts as empty, e.g. "  " is empty.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isEmpty(Map map)
	{
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Collection collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(com.zoho.wms.util.v1.wds.WMap map)
	{
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}

	/**
	 * Keys of the comma separated string, each mapped to "". Empty tokens are skipped; null gives
	 * an empty table.
	 */
	public static Hashtable<String, String> getHash(String delimStr)
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		if (delimStr == null)
		{
			return ht;
		}
		// Tokens are not trimmed: "a, b,,c" gives the keys "a", " b" and "c".
		StringTokenizer st = new StringTokenizer(delimStr, ",");
		while (st.hasMoreTokens())
		{
			ht.put(st.nextToken(), "");
		}
		return ht;
	}

	public static ArrayList<String> getList(String list)
	{
		return getList(list, ",");
	}

	/**
	 * Trimmed entries of the separated string; null gives an empty list.
	 */
	public static ArrayList<String> getList(String list, String separator)
	{
		ArrayList<String> sList = new ArrayList<String>();
		if (list == null)
		{
			return sList;
		}
		// Line breaks become spaces before splitting, and each character of separator acts as a
		// delimiter, e.g. "a, b,, c" gives [a, b, c].
		StringTokenizer st = new StringTokenizer(list.replace('\r', ' ').replace('\n', ' '), separator);
		while (st.hasMoreTokens())
		{
			String token = st.nextToken().trim();
			if (!token.isEmpty())
			{
				sList.add(token);
			}
		}
		return sList;
	}

	public static String getString(Collection collection)
	{
		if (collection == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object obj : collection)
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			// Each element is written in its string form, with a null element written as "null"; a
			// null collection gives "", just like an empty one.
			sb.append(obj);
		}
		return sb.toString();
	}
}
