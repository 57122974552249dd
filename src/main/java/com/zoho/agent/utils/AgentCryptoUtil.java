/*
 * encrypt and decrypt share one AES key, loaded on first use from conf/agent.key under the
 * agent.home system property, or under the working directory when it is unset. The first use on a
 * new home writes a fresh 256-bit key. Each ciphertext is Base64 of a random 12-byte IV followed
 * by the GCM output with its 128-bit tag, and decrypt splits that layout apart again. Both methods
 * turn any failure into IllegalStateException.
 */
package com.zoho.agent.utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials kept in the agent's conf files (AES-GCM, Base64 text). The key is made
 * once per agent home and kept in conf/agent.key.
 */
public class AgentCryptoUtil {

	private static final int IV_LENGTH = 12;
	private static SecretKey key;

	/**
	 * synchronized so that two first callers cannot each write a different key file.
	 */
	private static synchronized SecretKey getKey() throws Exception {
		if (key == null) {
			String home = System.getProperty("agent.home") != null ? System.getProperty("agent.home") : ".";
			File keyFile = new File(home + File.separator + "conf" + File.separator + "agent.key");
			if (!keyFile.exists()) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				keyFile.getParentFile().mkdirs();
				// The key is stored as Base64 text and read back by the same path below, so a new
				// key and an existing one load the same way.
				Files.write(keyFile.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
			}
			key = new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(keyFile.toPath())), "AES");
		}
		return key;
	}

	/**
	 * An empty or null value stays as it is.
	 */
	public static String encrypt(String plainText) {
		if (plainText == null || plainText.isEmpty()) {
			return plainText;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on each call means the same text encrypts to a different string
			// every time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (Exception ex) {
			throw new IllegalStateException("Encryption failed", ex);
		}
	}

	public static String decrypt(String encryptedText) {
		if (encryptedText == null || encryptedText.isEmpty()) {
			return encryptedText;
		}
		try {
			byte[] data = Base64.getDecoder().decode(encryptedText);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The IV is the first IV_LENGTH bytes and the rest is ciphertext plus tag; a different
			// key or altered text fails the tag check and throws.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new IllegalStateException("Decryption failed", ex);
		}
	}
}
