/*
 * Splits a compact JWT into its three dot-separated segments when it is built. The header and
 * payload segments are Base64-decoded as UTF-8 JSON and wrapped as JOSEHeader and PayLoad, and the
 * signature is kept in its encoded form. Claim and algorithm accessors delegate to those wrappers.
 * getAlgorithmFromJWT builds an RS256 verifier from a public key looked up by issuer and key id.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.zoho.resource.CodecUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class DecodedJWT {

	String token;

	String[] parts;

	private JOSEHeader header;

	private PayLoad payload;

	String signature;

	public DecodedJWT(String token) throws IAMException {
		this.token = token;
		init();
	}

	/**
	 * A blank token skips parsing and leaves parts, header, payload and signature null.
	 */
	public void init() throws IAMException {
		if (IAMUtil.isValid(token)) {
			parts = JWTUtil.splitJWT(token);
			header = new JOSEHeader(new JSONObject(new String((CodecUtil.BASE64_DECODE(parts[0])), StandardCharsets.UTF_8)));
			payload = new PayLoad(new JSONObject(new String((CodecUtil.BASE64_DECODE(parts[1])), StandardCharsets.UTF_8)));
			signature = parts[2];
		}
	}

	public JOSEHeader getHeader() {
		return header;
	}

	public PayLoad getPayload() {
		return payload;
	}

	public JWTConstants.JWTAlgs getAlgorithm() {
		return header.getAlgorithm();
	}

	/**
	 * Rejoins the original encoded segments rather than re-encoding them, so the bytes match what
	 * was signed.
	 */
	public String getPayloadWithHeader() {
		return parts[0] + "." + parts[1];
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return token;
	}

	public <T> T getClaim(String key, T defaultValue) {
		return payload.getClaim(key, defaultValue);
	}

	public Long getClaimAsLong(String key) {
		return payload.getClaimAsLong(key);
	}

	public String getHash() throws Exception {
		return CodecUtil.sha512Hex(new String[] { token });
	}

	/**
	 * Only RS256 is supported, and both a key id and an issuer are needed for the lookup. Any
	 * other algorithm, a missing value or an unknown key ends in JWT106.
	 */
	public Algorithm getAlgorithmFromJWT() throws IAMException {
		if (getHeader().getAlgorithm() == JWTConstants.JWTAlgs.RS256) {
			String keyId = getHeader().getKeyId();
			String issuer = getPayload().getIssuer();
			if (IAMUtil.isValid(keyId) && IAMUtil.isValid(issuer)) {
				JWPublicKey key = IAMProxy._getIAMInstance()
						.getOAuthAPI(IAMUtil.getCurrentClientPortal()).getPublicKey(issuer, keyId);
				if (key != null) {
					return new RSAlgorithm(key.getPublicKey());
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.JWT106);
	}
}
