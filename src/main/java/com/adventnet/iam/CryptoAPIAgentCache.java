package com.adventnet.iam;

/**
 * Read and use operations on secret keys. CryptoAPI extends this interface, so any implementation
 * of CryptoAPI also provides these. encrypt and decrypt are marked to skip the access check, while
 * the two key getters carry the thread-local store marker.
 */
public interface CryptoAPIAgentCache {

    /**
     * To get a particular secret Key. It is a generic method can be used to
     * get any secret Key.
     *
     * @param keyName unique key for the secret
     * @return IAMSecretKey the secret key is set into the IAMSecretKey and other
     * information also present based on the algorithm and key length
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    IAMSecretKey getSecretKey(String keyName) throws IAMException;

    /**
     * To encrypt the plainText with the secret Key
     *
     * @param keyName   unique key for the secret
     * @param plainText text to be encoded
     * @return cipherText after encryption
     * @throws IAMException
     */
    @AccessControlMetaData.skipaccesscheck
    String encrypt(String keyName, String plainText) throws IAMException;

    /**
     * To decrypt the cipherText after encryption using the secret key.
     *
     * @param keyName    unique key name
     * @param cipherText text after encoding
     * @return text to be decoded using the given the keyName
     * @throws IAMException
     */
    @AccessControlMetaData.skipaccesscheck
    String decrypt(String keyName, String cipherText) throws IAMException;

    /**
     * To get a Key from the generated Key pair for agent.
     *
     * @param keyType type of the key to fetch
     * @return IAMSecretKey which has the information of the key.
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    IAMSecretKey getAgentKeyPair(String agentName, int keyType) throws IAMException;
}
