/*
 * Base contract for passphrase-and-salt string encryption, listing the supported algorithms and
 * defaulting decryption to the first, non-forced path.
 */
package com.adventnet.wms.servercommon.components.security;

public abstract class CryptoAlgorithm {

	public enum ALGORITHM{
		AES
	}

	public abstract String encrypt (String passPhrase, String salt, String data) throws Exception;

	
	/**
	 * Passes false, so implementations try their first decryption path before any fallback.
	 */
	public String decrypt (String passPhrase, String salt, String encryptedData) throws Exception{
		return decrypt(passPhrase, salt, encryptedData, false);
	};
	
	public abstract String decrypt (String passPhrase, String salt, String encryptedData, boolean isNewDecryptionEnabled) throws Exception;

	/**
	 * Returns true only for AES, the sole enum constant.
	 */
	public static boolean isValidAlgorithm(ALGORITHM algorithmType) {
		switch(algorithmType) {
		case AES:
			return true;
		default:
			return false;
		}
	}
}
