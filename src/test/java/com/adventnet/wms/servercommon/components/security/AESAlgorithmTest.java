package com.adventnet.wms.servercommon.components.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The AES helper's cipher text (IV, data, masked IV length) decrypts with the same pass phrase and salt, by
 * the new decryption and by the old one's fall-back; a bad IV length is refused and a wrong pass phrase never gives the text back.
 */
class AESAlgorithmTest
{
	@Test
	void cipherTextDecryptsBackAndBadInputIsRefused() throws Exception
	{
		AESAlgorithm aes = new AESAlgorithm();
		String cipher = aes.encrypt("secret", "k1@k2", "hello wms");
		assertNotEquals(cipher, aes.encrypt("secret", "k1@k2", "hello wms"));
		assertEquals("hello wms", aes.decrypt("secret", "k1@k2", cipher, true));
		assertEquals("hello wms", aes.decrypt("secret", "k1@k2", cipher, false));
		// a wrong pass phrase mostly fails the padding check; about one time in 256 the padding passes and it reads garbage
		String wrong;
		try { wrong = aes.decrypt("other", "k1@k2", cipher, true); } catch (Exception e) { wrong = null; }
		assertNotEquals("hello wms", wrong);

		byte[] raw = Base64.getDecoder().decode(cipher);
		ByteBuffer.wrap(raw).putInt(raw.length - 8, 17 ^ ByteBuffer.wrap(raw).getInt(raw.length - 4));
		String badIv = Base64.getEncoder().encodeToString(raw);
		assertThrows(IvLengthException.class, () -> aes.decrypt("secret", "k1@k2", badIv, false));
	}

	@Test
	void legacyTextWithAccentedLettersDecryptsWithTheOldKey() throws Exception
	{
		// cipher text of the old 128-bit key (65536 rounds), laid out as the helper reads it
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec("secret".toCharArray(), "k1@k2".getBytes(), 65536, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] iv = cipher.getIV();
		byte[] data = cipher.doFinal("café crème".getBytes(StandardCharsets.UTF_8));
		ByteBuffer legacy = ByteBuffer.allocate(iv.length + data.length + 8).put(iv).put(data).putInt(iv.length ^ 7).putInt(7);
		assertEquals("café crème", new AESAlgorithm().decrypt("secret", "k1@k2", Base64.getEncoder().encodeToString(legacy.array()), false));
	}
}
