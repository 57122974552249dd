// Stand-in for the REST-resource framework's CodecUtil: Base64 and SHA-512 helpers, handing on to
// the JDK.
package com.zoho.resource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Wraps JDK Base64 and SHA-512; hashing feeds each value's UTF-8 bytes in order, so a null value
 * hashes as the text "null".
 */
public class CodecUtil
{
	public static String BASE64_ENCODE(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** Accepts the standard and the URL-safe alphabets, with or without padding. */
	public static byte[] BASE64_DECODE(String text)
	{
		String t = text.trim().replace('-', '+').replace('_', '/');
		return Base64.getMimeDecoder().decode(t);
	}

	public static String BASE64_URL_ENCODE(byte[] bytes)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static byte[] sha512(String... values)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			for (String value : values)
			{
				digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
			}
			return digest.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String sha512Hex(String... values)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : sha512(values))
		{
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String sha512UsingBase64(String[] values)
	{
		return BASE64_ENCODE(sha512(values));
	}
}
