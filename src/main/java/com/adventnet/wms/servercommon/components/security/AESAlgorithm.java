/*
 * Encrypts and decrypts strings with password-based AES/CBC/PKCS5Padding, using keys derived by
 * PBKDF2WithHmacSHA1 from a passphrase and salt. Output is Base64 of IV || ciphertext || (ivLength
 * XOR r) || r, where r is a random 4-byte int that masks the IV length. decrypt first tries a
 * 128-bit key with ITERATIONS iterations, unless new decryption is requested. It falls back to
 * decrypt256, a 256-bit key with 1000 iterations, when that attempt throws or yields text that
 * fails PATTERN. IV lengths above 16 are counted in stats and thrown as IvLengthException, with no
 * fallback.
 */
package com.adventnet.wms.servercommon.components.security;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import jakarta.xml.bind.DatatypeConverter;

import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Class describes the AES algorithm for encryption and decryption
 *
 */
public class AESAlgorithm extends CryptoAlgorithm {

	private static final Logger LOGGER = Logger.getLogger(AESAlgorithm.class.getName());

	/**
	 * Key length in bits, used only by the first decrypt attempt.
	 */
	private static final int KEYSIZE = 128; 

	/**
	 * PBKDF2 iteration count, used only by the first decrypt attempt.
	 */
	private static final int ITERATIONS = 65536;

	private static final String AES = "AES";

	private static final String CHARSETNAME = "UTF-8";
	
	private static final String SECRETKEY = "PBKDF2WithHmacSHA1";

	private static final String CIPHERKEY = "AES/CBC/PKCS5Padding";
	
	/**
	 * The whole decrypted string must match. Each char is either ASCII or a char outside the
	 * control, unassigned, private-use and surrogate categories and other than U+FFFD. A mismatch
	 * is treated as output from the wrong key.
	 */
	private static final Pattern PATTERN = Pattern.compile("^[\\p{ASCII}[^\\p{Cc}\\p{Cn}\\p{Co}\\p{Cs}\\uFFFD]]*$");


	/**
	 *  this method is used for encrypting the given data using given passPhrase
	 *  the randomly generated iv is fetched from the cipher parameters and added in the encrypted data,
	 *  followed by the iv length masked with a random int and the random int itself
	 */
		@Override
	public String  encrypt(String passPhrase, String salt, String data) throws Exception {

			byte[] saltBytes = salt.getBytes();
			SecretKeyFactory skf = SecretKeyFactory.getInstance(SECRETKEY);
			// Uses 1000 iterations and a 256-bit key, the same as decrypt256, so this output is
			// read back by that path.
			PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(), saltBytes, 1000, 256);
			SecretKey secretKey = skf.generateSecret(spec);
			SecretKeySpec secretSpec = new SecretKeySpec(secretKey.getEncoded(), AES);
			Cipher cipher = Cipher.getInstance(CIPHERKEY);

			// No IV is supplied, so the cipher generates a random one, which is read back from its
			// parameters below.
			cipher.init(Cipher.ENCRYPT_MODE, secretSpec);

			AlgorithmParameters params = cipher.getParameters();
			byte[] ivBytes = params.getParameterSpec(IvParameterSpec.class).getIV();
			int ivLength = ivBytes.length;
			byte[] encryptedTextBytes = cipher.doFinal(String.valueOf(data).getBytes(CHARSETNAME));
			// Sized exactly for the IV, the ciphertext and two 4-byte ints. For example, a 16-byte
			// IV and 32 bytes of ciphertext give 56 bytes.
			ByteBuffer bb = ByteBuffer.allocate(ivBytes.length + encryptedTextBytes.length + 8);
			bb.put(ivBytes); 
			bb.put(encryptedTextBytes);
			int rnd = getRandom();
			// Stores the IV length XORed with rnd, then rnd itself. The reader XORs the two ints
			// to get the length back, e.g. 16 ^ r ^ r = 16.
			bb.putInt(ivLength ^ rnd);
			bb.putInt(rnd); 
			bb.flip();
			// array() returns the whole backing array, which the puts above fill completely.
			return DatatypeConverter.printBase64Binary(bb.array());
	}

	
	/**
	 * This method is used to decrypt the given encryptedData with the passPhrase,
	 * from the ByteBuffer bb will get the iv and this iv will be used to decrypt the data
	 */
	@Override
	public String decrypt(String passPhrase, String salt, String encryptedData, boolean isNewDecryptionEnabled) throws Exception{
		
		byte[] decryptedTextBytes = null;
		
		// The flag skips the first attempt and goes straight to decrypt256.
		if(isNewDecryptionEnabled) {
			return decrypt256(passPhrase, salt, encryptedData);
		}
		
		try {
			byte[] saltBytes = salt.getBytes();
			SecretKeyFactory skf = SecretKeyFactory.getInstance(SECRETKEY);
			PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(), saltBytes, ITERATIONS, KEYSIZE);
			SecretKey secretKey = skf.generateSecret(spec);

			long time = System.currentTimeMillis();
			// Base64 decoding runs on the input after a UTF-8 round-trip.
			byte[] rawdata = DatatypeConverter.parseBase64Binary(new String(encryptedData.getBytes(CHARSETNAME), CHARSETNAME));
			ByteBuffer bb = ByteBuffer.wrap(rawdata);

			bb.position(rawdata.length - 8);

			// The two reads come in write order, masked length then mask, and their XOR is the IV
			// length. rewind moves back to offset 0 so the IV is read first.
			int ivLength = bb.getInt() ^ bb.getInt();
			bb.rewind();
			
		    // Before throwing, the bad length is recorded in stats with the elapsed milliseconds.
		    // The IvLengthException catch rethrows it instead of falling back.
		    if (ivLength > 16) {
			    StatsDB.addData("aes_security_error", DC.getCluster(), DC.getServertype(), "AES", "decrypt-128", ivLength, 1, System.currentTimeMillis() - time);
				throw new IvLengthException("IV length must equal 16, IvLength = " + ivLength);
			}
			
			byte[] ivBytes = new byte[ivLength];
			bb.get(ivBytes);
			
			// The ciphertext length is the total minus a 16-byte IV and the 8-byte trailer. For
			// example, 56 bytes of input leave 32.
			byte[] encryptedTextBytes = new byte[rawdata.length - 24];
			bb.get(encryptedTextBytes);
			SecretKeySpec secretSpec = new SecretKeySpec(secretKey.getEncoded(), AES);

			// For decryption Cipher with AES,"CBC" and "PKCS5Padding"
			Cipher cipher = Cipher.getInstance(CIPHERKEY);
			cipher.init(Cipher.DECRYPT_MODE, secretSpec, new IvParameterSpec(ivBytes));
			decryptedTextBytes = cipher.doFinal(encryptedTextBytes);
		} catch (IvLengthException iv) {
			LOGGER.log(Level.SEVERE,
					"IvLengthException: IV length must be 16; decryption process cannot continue because the provided IV length exceeds 16", iv);

			throw iv;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"The decryption process encountered a Exception, so we will make another attempt at new decryption process.");
			return decrypt256(passPhrase, salt, encryptedData);
		}

		String decryptedText = new String(decryptedTextBytes, CHARSETNAME);
		Matcher matcher = PATTERN.matcher(decryptedText);
		
		// A wrong key can still unpad cleanly and produce garbage characters. Text that fails
		// PATTERN is therefore retried with the 256-bit key.
		if(!matcher.find()) {
			LOGGER.log(Level.WARNING,
					"The decrypted garbage value was found, so we will make another attempt at the AES-256 decryption process.");
			
			return decrypt256(passPhrase, salt, encryptedData);
		}
		return decryptedText;
	}
	
	/**
	 * Reads the same layout as the first attempt, but with a 256-bit key and 1000 iterations. It
	 * has no PATTERN check and no further fallback, so every error is logged and rethrown.
	 */
	private String decrypt256(String passPhrase, String salt, String encryptedData) throws Exception {
	    try {
	        byte[] saltBytes = salt.getBytes();
	        SecretKeyFactory skf = SecretKeyFactory.getInstance(SECRETKEY);
	        PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(), saltBytes, 1000, 256);
	        SecretKey secretKey = skf.generateSecret(spec);

	        long time = System.currentTimeMillis();

	        byte[] rawdata = DatatypeConverter.parseBase64Binary(new String(encryptedData.getBytes(CHARSETNAME), CHARSETNAME));

	        ByteBuffer bb = ByteBuffer.wrap(rawdata);

	        bb.position(rawdata.length - 8);

	        int ivLength = bb.getInt() ^ bb.getInt();

	        bb.rewind();

	        if (ivLength > 16) {
	            StatsDB.addData("aes_security_error", DC.getCluster(), DC.getServertype(), "AES", "decrypt-256", ivLength, 1, System.currentTimeMillis() - time);
	            throw new IvLengthException("IV length must equal 16, IvLength = " + ivLength);
	        }

	        byte[] ivBytes = new byte[ivLength];

	        bb.get(ivBytes);

	        byte[] encryptedTextBytes = new byte[rawdata.length - 24];

	        bb.get(encryptedTextBytes);

	        SecretKeySpec secretSpec = new SecretKeySpec(secretKey.getEncoded(), AES);

	        // For decryption Cipher with AES, "CBC", and "PKCS5Padding"
	        Cipher cipher = Cipher.getInstance(CIPHERKEY);
	        cipher.init(Cipher.DECRYPT_MODE, secretSpec, new IvParameterSpec(ivBytes));
	        byte[] decryptedTextBytes = cipher.doFinal(encryptedTextBytes);
	        return new String(decryptedTextBytes, CHARSETNAME);

	    } catch (IvLengthException iv) {
	        LOGGER.log(Level.SEVERE, "IvLengthException: IV length must be 16; decryption process cannot continue because the provided IV length exceeds 16", iv);
	        throw iv;
	    } catch (Exception e) {
	        LOGGER.log(Level.SEVERE, "The decryption process encountered a Exception, so we will throw Exception.", e);
	        throw e;
	    }
	}
	
    /**
     * Creates a new SHA1PRNG instance on each call. The value only masks the stored IV length.
     */
    private static int getRandom() throws Exception {

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        return sr.nextInt();
    }
}
