/*
 * Signs and verifies compact JWTs with HS256 using a shared key string. verify recomputes the MAC
 * over the token's first two segments and compares it with the token's signature. sign computes
 * the same MAC over the encoded header and payload. Any exception while computing the MAC is
 * logged and rethrown as JWT101.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * HMAC-SHA256 keyed with the bytes of the shared key string, using the platform default charset.
 */
public class HSAlgorithm implements Algorithm {

    public static final Logger LOGGER = Logger.getLogger(HSAlgorithm.class.getName());

    String key;

    public HSAlgorithm(String key) {
        this.key = key;
    }

    @Override
    public JWTConstants.JWTAlgs getAlgorithm() {
        return JWTConstants.JWTAlgs.HS256;
    }

    @Override
    public boolean verify(DecodedJWT decodedJWT) throws IAMException {
        try {
            // verify does not check the key first, so a null key (NullPointerException) or an
            // empty key (rejected by SecretKeySpec) is caught below and reported as JWT101.
            SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            // The signing input is turned into bytes with the platform default charset, as in
            // sign, so both sides hash the same bytes.
            byte[] digest = mac.doFinal(decodedJWT.getPayloadWithHeader().getBytes());
            // URL-safe Base64 without padding is the segment form used in compact tokens; a
            // 32-byte digest becomes 43 characters.
            String sig = Base64.encodeBase64URLSafeString(digest);
            // isEqual takes the same time wherever the bytes differ, and trim drops only
            // surrounding whitespace from the received signature; a null signature throws and
            // becomes JWT101.
            if (!MessageDigest.isEqual(sig.getBytes(StandardCharsets.UTF_8), decodedJWT.getSignature().trim().getBytes(StandardCharsets.UTF_8))) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while verifying jwt", ex);
            throw new IAMException(IAMException.IAMErrorCode.JWT101);
        }
    }

    @Override
    public String sign(JOSEHeader header, PayLoad payload) throws IAMException {
        // Requires header alg HS256 (JWT102) and a non-blank key (JWT106). Returns only the
        // signature segment, not the whole token.
        if (header.getAlgorithm() != getAlgorithm()) {
            LOGGER.log(Level.SEVERE, "JOSE Header does not support the algorithm");
            throw new IAMException(IAMException.IAMErrorCode.JWT102);
        } else {
            if (!IAMUtil.isValid(key)) {
                LOGGER.log(Level.INFO, "pre shared key is must to sign ");
                throw new IAMException(IAMException.IAMErrorCode.JWT106);
            } else {
                // The MAC covers these encoded strings, so the token must carry them unchanged for
                // verify to rebuild the same input.
                String signPayLoad = header.getEncodedString() + "." + payload.getEncodedString();
                try {
                    SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(macKey);
                    byte[] digest = mac.doFinal(signPayLoad.getBytes());
                    String sig = Base64.encodeBase64URLSafeString(digest);
                    return sig;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while signing jwt", e);
                    throw new IAMException(IAMException.IAMErrorCode.JWT101);
                }
            }
        }
    }

    @Override
    public String encrypt(String plainText) throws IAMException {
        return null;
    }

    @Override
    public String decrypt(String cipherText) throws IAMException {
        return null;
    }

}
