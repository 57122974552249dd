package com.zoho.conf;

/**
 * Decrypts value for specified encrypted String
 */
public interface Decrypter {
    /**
     * Decrypts the value for the specified encrypted String
     *
     * @param encryptedText the encrypted String object
     * @return a String object containing the decrypted value
     */
    public String decrypt(String encryptedText);
}
