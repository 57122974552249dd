/*
 * Checks a decoded JWT's signature with SHA256withRSA against the stored public key text. verify
 * rebuilds the key on every call and turns any failure into IAMException JWT101, so false only
 * ever means the signature did not match. sign, encrypt and decrypt always throw.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RS256 verification of a JWT with the issuer's public key (Base64 X.509 form). This side only
 * verifies: signing and encryption need the private key, which stays with the identity server.
 */
public class RSAlgorithm implements Algorithm {

    public static final Logger LOGGER = Logger.getLogger(RSAlgorithm.class.getName());

    private final String publicKey;

    public RSAlgorithm(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public JWTConstants.JWTAlgs getAlgorithm() {
        return JWTConstants.JWTAlgs.RS256;
    }

    private PublicKey toKey() throws Exception {
        // Drops PEM armor lines such as -----BEGIN PUBLIC KEY----- and all whitespace, leaving the
        // Base64 body that X509EncodedKeySpec needs as DER. Bare Base64 input passes through
        // unchanged.
        String pem = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    @Override
    public boolean verify(DecodedJWT decodedJWT) throws IAMException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(toKey());
            signature.update(decodedJWT.getPayloadWithHeader().getBytes());
            // JWT signatures use URL-safe Base64, so the URL decoder is needed here. trim first
            // removes any stray whitespace around the signature.
            return signature.verify(Base64.getUrlDecoder().decode(decodedJWT.getSignature().trim()));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while verifying jwt", ex);
            throw new IAMException(IAMException.IAMErrorCode.JWT101);
        }
    }

    @Override
    public String sign(JOSEHeader joseHeader, PayLoad payLoad) throws IAMException {
        // Always fails with JWT102, whatever the header and payload.
        throw new IAMException(IAMException.IAMErrorCode.JWT102);
    }

    @Override
    public String encrypt(String plainText) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.JWT116);
    }

    @Override
    public String decrypt(String cipherText) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.JWT116);
    }
}
