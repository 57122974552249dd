// Stand-in for the encryption-at-rest (EAR) agent (the EAR service cannot be had): streams are
// encrypted with AES/CTR under a key derived from the scope and the encryption token (SHA-256),
// with a random IV written ahead of the data.
package com.zoho.ear.fileencryptagent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptAgent
{
	private static final FileEncryptAgent INSTANCE = new FileEncryptAgent();
	private static volatile String authToken;

	public static FileEncryptAgent getInstance()
	{
		return INSTANCE;
	}

	public static void setAuthToken(String token)
	{
		authToken = token;
	}

	private static SecretKeySpec key(String scopeId, String token) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((scopeId + ":" + token).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	public OutputStream getEncryptOutputStream(String scopeId, OutputStream out, boolean compress, String token) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(scopeId, token), new IvParameterSpec(iv));
		out.write(iv);
		return new CipherOutputStream(out, cipher);
	}

	public InputStream getDecryptInputStream(String scopeId, InputStream in, boolean compress, String token) throws Exception
	{
		byte[] iv = new byte[16];
		new DataInputStream(in).readFully(iv);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(scopeId, token), new IvParameterSpec(iv));
		return new CipherInputStream(in, cipher);
	}
}
