/*
 * Serializes messages for the web client into a brace-and-bracket text form built by hand. Each
 * message holds a JSObject with module, objType and objString. The constructors choose objType
 * from the payload (table, collection, string or other) and wrap tables and collections in
 * JSObject or JSArray. Their toString methods recurse through getString. Escaping depends on a
 * class-wide flag, so toString copies the instance's own msgEscape into that flag under the class
 * lock before serializing.
 */
package com.zoho.acs.api.webclient.util.communication;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AjaxMessageObject
{
	/**
	 * This flag is static: every constructor and toString overwrites it, and getString reads
	 * whatever value was set last.
	 */
	private static boolean escape = false;
	private boolean msgEscape;
	private JSObject msgObj;

	private AjaxMessageObject()
	{
	}

	public AjaxMessageObject(String module, Object mobj)
	{
		this(module, mobj, false);
	}

	/**
	 * A non-null type overwrites the objType chosen from the payload, so a table passed with
	 * "error" is labelled "error", not "object".
	 */
	public AjaxMessageObject(String module, String type, Object mobj)
	{
		this(module, mobj, false);
		if (type != null)
		{
			msgObj.put("objType", type);
		}
	}

	public AjaxMessageObject(String module, Object mobj, boolean escape)
	{
		synchronized (AjaxMessageObject.class)
		{
			// Writing through this still sets the class-wide static flag shared by every instance.
			this.escape = escape;
		}
		this.msgEscape = escape;
		msgObj = new JSObject();
		msgObj.put("module", module);
		if (mobj != null)
		{
			constructObjString(mobj);
		}
		else
		{
			// A null payload is sent as objType "null" with an empty string.
			msgObj.put("objType", "null");
			msgObj.put("objString", "");
		}
	}

	private void constructObjString(Object mobj)
	{
		if (mobj instanceof Hashtable)
		{
			msgObj.put("objType", "object");
			msgObj.put("objString", new JSObject((Hashtable) mobj));
		}
		else if (mobj instanceof Collection)
		{
			msgObj.put("objType", "array");
			msgObj.put("objString", new JSArray((Collection) mobj));
		}
		else if (mobj instanceof String)
		{
			msgObj.put("objType", "string");
			msgObj.put("objString", mobj.toString());
		}
		else
		{
			msgObj.put("objType", "unknown");
			msgObj.put("objString", mobj.toString());
		}
	}

	/**
	 * Wraps a value the same way as constructObjString but without a type label. A null argument
	 * throws NullPointerException from toString.
	 */
	public static Object getJSString(Object mobj)
	{
		if (mobj instanceof Hashtable)
		{
			return new JSObject((Hashtable) mobj);
		}
		else if (mobj instanceof Collection)
		{
			return new JSArray((Collection) mobj);
		}
		return mobj.toString();
	}

	/**
	 * Holds the given table by reference, so put on a JSObject built from a caller's table adds
	 * the entry to that table.
	 */
	static class JSObject
	{
		private Hashtable objHash;

		public JSObject()
		{
			objHash = new Hashtable();
		}

		public JSObject(Hashtable ht)
		{
			objHash = ht;
		}

		public void put(String name, Object obj)
		{
			objHash.put(name, obj);
		}

		/**
		 * Keys come out in Hashtable enumeration order, which is not fixed, and are quoted without
		 * escaping. A non-String key throws ClassCastException.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("{ ");
			String key = "";
			Enumeration e = objHash.keys();
			if (e.hasMoreElements())
			{
				key = (String) e.nextElement();
				sb.append("\"" + key + "\"");
				sb.append(" : ");
				sb.append(getString(objHash.get(key)));
			}
			while (e.hasMoreElements())
			{
				key = (String) e.nextElement();
				sb.append(" , ");
				sb.append("\"" + key + "\"");
				sb.append(" : ");
				sb.append(getString(objHash.get(key)));
			}
			sb.append(" }");
			return sb.toString();
		}
	}

	static class JSArray
	{
		private Collection objList;

		public JSArray()
		{
			objList = new ArrayList();
		}

		/**
		 * Keeps the caller's collection itself, so add changes that collection.
		 */
		public JSArray(Collection list)
		{
			objList = list;
		}

		public void add(Object obj)
		{
			objList.add(obj);
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("[ ");
			Iterator e = objList.iterator();
			if (e.hasNext())
			{
				sb.append(getString(e.next()));
			}
			while (e.hasNext())
			{
				sb.append(" , ");
				sb.append(getString(e.next()));
			}
			sb.append(" ]");
			return sb.toString();
		}
	}

	private static String getString(Object obj)
	{
		// Anything that is not a JSObject or JSArray, including numbers, booleans and nested
		// tables inside a table, is written as its toString text in quotes.
		if (!(obj instanceof JSObject) && !(obj instanceof JSArray))
		{
			return "\"" + (escape ? escape(obj.toString()) : obj.toString()) + "\"";
		}
		return obj.toString();
	}

	/**
	 * Only newline, carriage return, double quote and backslash are escaped; every other character
	 * is copied as is.
	 */
	private static String escape(String str)
	{
		StringBuffer result = new StringBuffer();
		StringCharacterIterator iterator = new StringCharacterIterator(str);
		char character = iterator.current();
		while (character != CharacterIterator.DONE)
		{
			if (character == '\n')
				result.append("\\n");
			else if (character == '\r')
				result.append("\\r");
			else if (character == '\"')
				result.append("\\\"");
			else if (character == '\\')
				result.append("\\\\");
			else
				result.append(character);
			character = iterator.next();
		}
		return result.toString();
	}

	public String toString()
	{
		// Holding the class lock while setting the flag and serializing keeps another message's
		// toString from changing escape partway through.
		synchronized (AjaxMessageObject.class)
		{
			escape = msgEscape;
			return msgObj.toString();
		}
	}
}
