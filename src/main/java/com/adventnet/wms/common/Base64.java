package com.adventnet.wms.common;

/**
 * Base64 text of bytes (the standard alphabet, with padding).
 */
public class Base64
{
	public static String encodeByte(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
