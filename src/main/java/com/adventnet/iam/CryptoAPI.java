package com.adventnet.iam;

/**
 * This interface would have the methods to perform the Crypto operations.
 *
 */
@AccessControlMetaData.iamadmin1
public interface CryptoAPI extends CryptoAPIAgentCache {
    /**
     * To create a new secret key with a keyName, validityPeriod, keyAlgo and keyLength
     *
     * @param validityPeriod used for validating secret and no of days to expire
     * @param keyName        name of the secret key
     * @param keyAlgo        algorithm used for creating keys
     * @param keyLength      length of the algorithm
     * @return true/false whether Secret Key created successfully or not.
     * @throws IAMException
     */
    boolean createSecretKey(String keyName, int validityPeriod, String keyAlgo, int keyLength) throws IAMException;


    /**
     * To change validityPeriod of the secret key.
     *
     * @param keyName        name of the secret key
     * @param validityPeriod validityPeriod
     * @return true/false whether Secret Key changed successfully or Not
     * @throws IAMException
     */
    boolean changeValidityPeriod(String keyName, int validityPeriod) throws IAMException;


    /**
     * To change keyLength of the secret key.
     *
     * @param keyName   name of the secret key
     * @param keyLength keyLength
     * @return true/false whether Secret Key changed successfully or Not
     * @throws IAMException
     */
    boolean changeKeyLength(String keyName, int keyLength) throws IAMException;


    /**
     * To change Algorithm of the secret key.
     *
     * @param keyName  name of the secret key
     * @param keyAlgo algorithm
     * @return true/false whether Secret Key changed successfully or Not
     * @throws IAMException
     */
    boolean changeKeyAlgorithm(String keyName, String keyAlgo) throws IAMException;


    /**
     * To delete the secretKey with keyName provided.
     *
     * @param keyName name of the secret key
     * @return true/false whether the key is deleted or not
     * @throws IAMException
     */
    boolean deleteSecretKey(String keyName) throws IAMException;
}
