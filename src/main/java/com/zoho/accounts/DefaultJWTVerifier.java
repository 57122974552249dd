/*
 * Checks a decoded JWT's header claims, time claims and signature, each through its own method.
 * verify either uses the Algorithm it is given or derives an RS256 one from the issuer's published
 * key.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultJWTVerifier implements JWTVerifier {

	public static final Logger LOGGER = Logger.getLogger(DefaultJWTVerifier.class.getName());

	public DefaultJWTVerifier() {
	}

	@Override
	public void validateHeaderClaims(JOSEHeader header) throws IAMException {
		String type = header.getType();
		if (IAMUtil.isValid(type) && !type.equalsIgnoreCase("JWT")) {
			LOGGER.log(Level.INFO, "JWT ");
			throw new IAMException(IAMException.IAMErrorCode.JWT102);
		}

		String contentType = header.getContentType();
		// The match is case-sensitive, so a content type must contain uppercase "JSON". An absent
		// type or content type passes.
		if (IAMUtil.isValid(contentType) && !contentType.contains("JSON")) {
			throw new IAMException(IAMException.IAMErrorCode.JWT102);
		}
	}

	@Override
	public void validatePayloadClaims(PayLoad payload) throws IAMException {
		// Times are compared in epoch seconds. An exp of 0 is rejected outright. The checks then
		// run in order: issued-at in the future gives JWT103, expired gives JWT105, and
		// not-yet-valid gives JWT113. With the current time at 1000, exp 999 fails, while exp 1000
		// passes.
		long iat = payload.getIssuedAt();
		long exp = payload.getExpiresAt();
		long nbf = payload.getNotBefore();
		if (exp == 0L) {
			throw new IAMException(IAMException.IAMErrorCode.JWT104);
		} else {
			long currentTime = System.currentTimeMillis() / 1000L;
			if (iat > currentTime) {
				throw new IAMException(IAMException.IAMErrorCode.JWT103);
			} else if (exp < currentTime) {
				throw new IAMException(IAMException.IAMErrorCode.JWT105);
			} else if (nbf > currentTime) {
				throw new IAMException(IAMException.IAMErrorCode.JWT113);
			}
		}
	}

	@Override
	public boolean verify(DecodedJWT decodedJWT, Algorithm algorithm) throws IAMException {
		// Without a supplied algorithm, the RS256 key lookup runs as in DecodedJWT, but failure
		// raises JWT108 instead.
		if (algorithm == null) {
			if (decodedJWT.getHeader().getAlgorithm() == JWTConstants.JWTAlgs.RS256) {
				String keyId = decodedJWT.getHeader().getKeyId();
				String issuer = decodedJWT.getPayload().getIssuer();
				if (IAMUtil.isValid(keyId) && IAMUtil.isValid(issuer)) {
					JWPublicKey key = IAMProxy._getIAMInstance()
							.getOAuthAPI(IAMUtil.getCurrentClientPortal()).getPublicKey(issuer, keyId);
					if (key != null) {
						algorithm = new RSAlgorithm(key.getPublicKey());
					}
				}
			}

			if (algorithm == null) {
				throw new IAMException(IAMException.IAMErrorCode.JWT108);
			}
		}

		// The algorithm declared in the header must equal the verifier's own before the signature
		// is checked, and otherwise the result is false.
		return algorithm.getAlgorithm() == decodedJWT.getAlgorithm() && algorithm.verify(decodedJWT);
	}

}
