/*
 * Static helpers for a server agent: a blank-string test, local port probing by trial binding,
 * properties file loading and saving, and encryption of secrets stored in properties.
 * readEncryptedKey relies on crypt, which creates the AES key file on first use and reads it again
 * on every call. When readEncryptedKey reports rewrite as "true", the caller must call
 * writeProperties, or the encrypted value is lost.
 */
package com.calvodex.appmanager.rum.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	/**
	 * The AES key that encrypts the secrets of AppServer.properties; made on first use.
	 */
	private static final String SECRET_KEY_FILE = Constants.AGENT_HOME + File.separator + "conf" + File.separator + "rum.key";

	public static boolean isEmpty(String value) {
		return value == null || "".equals(value.trim());
	}

	public static boolean isPortOccupied(int port) {
		// A successful bind means the port is free. Any exception counts as occupied, including a
		// port in use, denied access or a port out of range.
		try (ServerSocket socket = new ServerSocket(port)) {
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * @return The first free port above the given one
	 */
	public static int getAvailablePort(int port) {
		int next = port + 1;
		// With port 8080, 8081 busy and 8082 free, this returns 8082.
		while (next < 65535 && isPortOccupied(next)) {
			next++;
		}
		return next;
	}

	public static Properties readProperties(String file) throws Exception {
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(file)) {
			props.load(fis);
		}
		return props;
	}

	public static void writeProperties(Properties props, String file) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			props.store(fos, null);
		}
	}

	/**
	 * Reads a secret of the properties. A plain value is encrypted in place and flagKey set to true,
	 * so the caller has to store the properties again.
	 *
	 * @return "value": the plain secret; "rewrite": "true" when the properties were changed
	 */
	public static Properties readEncryptedKey(Properties props, String key, String flagKey) {
		Properties result = new Properties();
		result.setProperty("value", "");
		result.setProperty("rewrite", "false");
		String value = props.getProperty(key, "").trim();
		if ("".equals(value)) {
			return result;
		}
		try {
			// A true flag means the stored value is already ciphertext. Otherwise it is plain text
			// and gets encrypted in place.
			if (Boolean.parseBoolean(props.getProperty(flagKey, "false"))) {
				result.setProperty("value", crypt(Cipher.DECRYPT_MODE, value));
			} else {
				result.setProperty("value", value);
				props.setProperty(key, crypt(Cipher.ENCRYPT_MODE, value));
				props.setProperty(flagKey, "true");
				result.setProperty("rewrite", "true");
			}
		} catch (Exception e) {
			// If decryption fails, value stays "". If encryption fails, the plain value is
			// returned, but props are unchanged and rewrite stays "false".
			RUMLog.log("AGENTLOG", " Util :: readEncryptedKey() :: Unable to read " + key + " :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
		return result;
	}

	private static String crypt(int mode, String value) throws Exception {
		File keyFile = new File(SECRET_KEY_FILE);
		// A 16-byte random key gives AES-128. Deleting the file later makes the stored ciphertexts
		// unreadable.
		if (!keyFile.exists()) {
			byte[] newKey = new byte[16];
			new SecureRandom().nextBytes(newKey);
			Files.write(keyFile.toPath(), newKey);
		}
		SecretKeySpec secret = new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		if (mode == Cipher.ENCRYPT_MODE) {
			byte[] iv = new byte[12];
			// A fresh 12-byte IV on each call makes the same secret encrypt differently every
			// time.
			new SecureRandom().nextBytes(iv);
			cipher.init(mode, secret, new GCMParameterSpec(128, iv));
			byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// The output is Base64 of IV + ciphertext + a 16-byte tag. A 5-byte secret gives 33
			// bytes, which is 44 characters.
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
		}
		byte[] data = Base64.getDecoder().decode(value);
		// The first 12 bytes are the IV. Altered data fails the tag check, and doFinal throws.
		cipher.init(mode, secret, new GCMParameterSpec(128, data, 0, 12));
		return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
	}
}
