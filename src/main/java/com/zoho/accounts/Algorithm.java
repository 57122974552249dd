package com.zoho.accounts;

import com.adventnet.iam.IAMException;

/**
 * One JWT algorithm: signs, verifies, encrypts and decrypts using the keys of the algorithm it
 * reports.
 */
public interface Algorithm {

    /**
     *
     * @return Returns the JWT signing algorithm
     * @see {@link com.zoho.accounts.JWTConstants.JWTAlgs}
     */
    public JWTConstants.JWTAlgs getAlgorithm();

    /**
     *
     * @param decodedJWT Decoded JWT
     * @return Returns True if JWT is valid otherwise False
     */
    public boolean verify(DecodedJWT decodedJWT) throws IAMException;

    /**
     *
     * @param joseHeader JWT header
     * @param payLoad JWT payload
     * @return Returns signed JWT
     */
    public String sign(JOSEHeader joseHeader, PayLoad payLoad) throws IAMException;

    public String encrypt(String plainText) throws IAMException;

    public String decrypt(String cipherText) throws IAMException;

}
