package com.zoho.accounts;

import com.adventnet.iam.IAMException;

/**
 * This is used to perform Signature verification, Claims(payload and header) validation
 */
public interface JWTVerifier{
	
	/**
	 * For the created JWT (JSON Web Tokens) instance, to perform Signature verification, Claims(payload and header) validation
	 * @param DecodedJWT jwt 
	 * @param Algorithm alg 
	 * @return boolean
	 * @throws IAMException
	 */
	public boolean verify(DecodedJWT jwt,Algorithm alg) throws IAMException;
	
	/**
	 * For the created JWT (JSON Web Tokens) instance, it performs validation of payloadClaims.
	 * @param payload 
	 * @throws IAMException
	 */
	public void validatePayloadClaims(PayLoad payload) throws IAMException;
	
	/**
	 * For the created JWT (JSON Web Tokens) header, it performs validation of headerClaims.
	 * @param header 
	 * @throws IAMException
	 */
	public void validateHeaderClaims(JOSEHeader header) throws IAMException;
	
	
}
