package com.zoho.accounts;

import com.adventnet.iam.IAMException;

/**
 * Entry point of JWT checks: a token is verified by the given verifier with the given algorithm
 * (null lets the verifier pick the one the token's header names).
 */
public class JWT {

    public static boolean verify(JWTVerifier verifier, DecodedJWT jwt, Algorithm algorithm) throws IAMException {
        return verifier.verify(jwt, algorithm);
    }
}
