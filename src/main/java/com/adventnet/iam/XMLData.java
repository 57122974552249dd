package com.adventnet.iam;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base of the data that travels between this client and the identity server. It records where a
 * result came from and converts bytes to and from the text form used on the wire (Base64).
 */
public class XMLData implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public enum DataSource
	{
		THREADLOCAL, JVM_CACHE, CACHE, SERVER
	}

	private transient DataSource dataSource = null;

	public DataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Tags an XMLData result with its source and hands back the same object; other results, and a
	 * null source, are returned untouched.
	 */
	public static Object setDataSource(Object result, DataSource source)
	{
		if (result instanceof XMLData && source != null)
		{
			((XMLData) result).dataSource = source;
		}
		return result;
	}

	public static byte[] S2B(String str)
	{
		return str == null ? null : Base64.getDecoder().decode(str.getBytes(StandardCharsets.US_ASCII));
	}

	public static String B2S(byte[] bytes)
	{
		return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
	}
}
