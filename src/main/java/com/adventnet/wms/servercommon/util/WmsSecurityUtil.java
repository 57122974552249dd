/*
 * Turns text into an opaque token and back, with encrypt and decrypt sharing one key fixed when
 * the class loads. Each encrypt call draws a fresh 12-byte IV and emits the IV followed by the
 * ciphertext and its 128-bit GCM tag, and decrypt reads exactly that layout back, so the 12-byte
 * split must stay the same in both.
 */
package com.adventnet.wms.servercommon.util;

import com.adventnet.wms.common.exception.WMSException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the server's tokens (AES-GCM, URL-safe Base64 text). The key is the
 * SHA-256 of the system property wms.security.key; without it a random key is made, so tokens are
 * then readable only by this process.
 */
public class WmsSecurityUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * RANDOM is declared first so it is already set when key() runs; in the other order the
	 * random-key branch would fail and the class would not load.
	 */
	private static final SecretKey KEY = key();

	private static SecretKey key()
	{
		try
		{
			String secret = System.getProperty("wms.security.key");
			byte[] bytes = new byte[32];
			if(secret == null)
			{
				RANDOM.nextBytes(bytes);
			}
			else
			{
				// A SHA-256 digest is 32 bytes, the same AES-256 key length as the random branch.
				bytes = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
			}
			return new SecretKeySpec(bytes, "AES");
		}
		catch(Exception exp)
		{
			throw new IllegalStateException(exp);
		}
	}

	public static String encrypt(String text) throws WMSException
	{
		try
		{
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		}
		catch(Exception exp)
		{
			throw new WMSException("Unable to encrypt : " + exp.getMessage());
		}
	}

	public static String decrypt(String token) throws WMSException
	{
		try
		{
			byte[] bytes = Base64.getUrlDecoder().decode(token);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 bytes are the IV; a shorter, altered or differently keyed token makes
			// doFinal throw.
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, bytes, 0, 12));
			return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
		}
		catch(Exception exp)
		{
			// Every failure, including bad Base64, gives this same message with no cause attached.
			throw new WMSException("Invalid token");
		}
	}
}
