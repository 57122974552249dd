// Stand-in for the encryption-at-rest (EAR) agent's common-key encryption (the EAR service cannot be had): text is
// encrypted with AES/CBC under a key derived from the key token and its owner service (SHA-256), with a random IV
// ahead of the data, and written as hex.
package com.zoho.ear.encryptagent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAgent
{
	private static final EncryptAgent INSTANCE = new EncryptAgent();

	public static EncryptAgent getInstance()
	{
		return INSTANCE;
	}

	private static SecretKeySpec key(String keyToken, String ownerService) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((ownerService + ":" + keyToken).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	public String encryptWithCommonKey(String keyToken, String ownerService, String text, boolean useCache) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(keyToken, ownerService), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return HexFormat.of().formatHex(out.toByteArray());
	}

	public String decryptWithCommonKey(String keyToken, String ownerService, String text, boolean useCache) throws Exception
	{
		byte[] data = HexFormat.of().parseHex(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(keyToken, ownerService), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}
}
