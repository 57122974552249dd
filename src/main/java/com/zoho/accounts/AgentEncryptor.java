/*
 * Builds a one-direction cipher from an IAMSecretKey and keeps built instances in a process-wide
 * cache. The one-argument constructor makes an encryptor from a public key, and the two-argument
 * constructor makes a decryptor from a private key. Encryptors are fetched or rebuilt through
 * getPublicKeyPairEncryptor. Decryptors are only looked up; callers build and register them.
 * Whether a cached instance is expired depends on the key it was built from.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.IAMUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

public class AgentEncryptor {

    /**
     * Shared by both directions: encryptors are stored under a key-type ID and decryptors under a
     * key label. It is read and written only through the synchronized helpers below.
     */
    private static final HashMap<String, AgentEncryptor> IN_MEMORY_ENCRYPTOR = new HashMap<>();
    IAMSecretKey iamSecretKey;
    /**
     * Each instance sets only one of ecipher and dcipher, depending on which constructor built it.
     */
    Cipher ecipher;
    Cipher dcipher;

    /**
     * The key bytes must be X.509-encoded. The key's algorithm name feeds both KeyFactory and the
     * cipher transformation, so "RSA" becomes "RSA/ECB/PKCS1Padding".
     */
    public AgentEncryptor(IAMSecretKey sk) throws Exception {
        String algorithm = sk.getKeyAlgorithm();
        byte[] pubByte = sk.getSecretKey();
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        X509EncodedKeySpec KeySpec = new X509EncodedKeySpec(pubByte);
        PublicKey pubKey = keyFactory.generatePublic(KeySpec);

        ecipher = Cipher.getInstance(algorithm + "/ECB/PKCS1Padding");
        ecipher.init(Cipher.ENCRYPT_MODE, pubKey);
        iamSecretKey = sk;
    }

    /**
     * The isDecryptor value is never read. Choosing this overload is what selects PKCS#8
     * private-key decoding.
     */
    public AgentEncryptor(IAMSecretKey sk, boolean isDecryptor) throws Exception {

        String algorithm = sk.getKeyAlgorithm();
        byte[] priByte = sk.getSecretKey();
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PKCS8EncodedKeySpec KeySpec = new PKCS8EncodedKeySpec(priByte);
        PrivateKey priKey = keyFactory.generatePrivate(KeySpec);
        dcipher = Cipher.getInstance(algorithm + "/ECB/PKCS1Padding");
        dcipher.init(Cipher.DECRYPT_MODE, priKey);
        iamSecretKey = sk;

    }

    public boolean isCacheExpired() {

        return iamSecretKey.isExpired();

    }

    public String getKeyPairLabel() {

        return iamSecretKey.getKeyLabel();

    }

    /**
     * On a cache miss, or when the cached key has expired, it fetches the key pair for the app
     * group from the IAM crypto API and replaces the cached entry. The cache key is the key-type
     * ID alone, so oauthAppGroupID is used only when a fetch happens.
     */
    public static AgentEncryptor getPublicKeyPairEncryptor(String oauthAppGroupID, JWTConstants.OAuthKeyType keyPairType) throws Exception {
        AgentEncryptor et = getEncryptorFromMemory(keyPairType.getKeyID());
        if (et == null || et.isCacheExpired()) {
            IAMSecretKey sk = IAMProxy._getIAMInstance().getCryptoAPI().getAgentKeyPair(oauthAppGroupID, keyPairType.getKeyType());
            if (sk == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, keyPairType.getKeyID() + " is not registered in IAM");
            }
            et = new AgentEncryptor(sk);
            setEncryptorIntoMemory(keyPairType.getKeyID(), et);
        }
        return et;
    }

    /**
     * Never loads a key. It returns null on a miss or on expiry, and the caller must then build a
     * decryptor and store it with setPrivateKeyPairEncryptor.
     */
    public static AgentEncryptor getPrivateKeyPairEncryptor(String keyLabel) throws Exception {

        AgentEncryptor et = getEncryptorFromMemory(keyLabel);
        if (et != null && !et.isCacheExpired()) {
            return et;
        }
        return null;
    }

    public static void setPrivateKeyPairEncryptor(String keyLabel, AgentEncryptor en) throws Exception {
        setEncryptorIntoMemory(keyLabel, en);
    }

    private static synchronized AgentEncryptor getEncryptorFromMemory(String keyLabel) {

        return IN_MEMORY_ENCRYPTOR.get(keyLabel);

    }

    private static synchronized void setEncryptorIntoMemory(String keyLabel, AgentEncryptor agentEncryptor) {

        IN_MEMORY_ENCRYPTOR.put(keyLabel, agentEncryptor);

    }

    /**
     * Synchronized because one cached Cipher is shared by all threads. doFinal resets it for the
     * next call.
     */
    public synchronized String encryptUsingPublicKeyPair(String plainText) throws Exception {

        byte[] encryptedHash = ecipher.doFinal(plainText.getBytes(AccountsConstants.CharacterEncoding.UTF_8.getValue()));
        return IAMUtil.BASE64_ENCODE(encryptedHash, false);

    }

    public synchronized String decryptUsingPrivateKeyPair(String cipherText) throws Exception {

        byte[] decryptedStr = dcipher.doFinal(IAMUtil.BASE64_DECODE(cipherText));
        return new String(decryptedStr, AccountsConstants.CharacterEncoding.UTF_8.getValue());

    }
}
