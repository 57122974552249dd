/*
 * Wraps a JOSE header JSON object and extracts the algorithm, type, key ID and content type when
 * constructed; getClaim reads any other key, and the existing comment's base64url form comes from
 * the same JSON.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMUtil;
import com.zoho.resource.CodecUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JOSEHeader {

	/**
	 * Package-visible and read directly by getClaim and toString; edits made after construction
	 * reach the four extracted fields only when init runs again.
	 */
	JSONObject header;	
	private JWTConstants.JWTAlgs algorithm;
	private String type;
	private String keyId;
	private String contentType;
	
	public JOSEHeader(JSONObject header) 
	{
		this.header = header;
		init();
	}
	
	public void init() 
	{
		// An invalid header leaves all four fields null.
		if(IAMUtil.isValid(header)) 
		{
			// An absent or unrecognised alg value yields NONE, since optString returns an empty
			// string that matches no name.
			algorithm = JWTConstants.JWTAlgs.getJWTAlgorithmUsed(header.optString(JWTConstants.HeaderClaims.ALGORITHM.getKey()));
			type = header.optString(JWTConstants.HeaderClaims.TYPE.getKey());
			keyId = header.optString(JWTConstants.HeaderClaims.KEY_ID.getKey());
			contentType = header.optString(JWTConstants.HeaderClaims.CONTENT_TYPE.getKey());
		}
	}

	public JWTConstants.JWTAlgs getAlgorithm() {
		return algorithm;
	}

	public String getType() {
		return type;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getContentType() {
		return contentType;
	}

	public <T> T getClaim(String key,T defaultValue) 
	{
		return JWTUtil.getCliam(header.opt(key), defaultValue);
	}

	public String toString() 
	{
		return header.toString();
	}

	public String getEncodedString() 
	{
		// Base64url of the header's JSON text, encoded as UTF-8.
		return CodecUtil.BASE64_URL_ENCODE(toString().getBytes(StandardCharsets.UTF_8));
	}


}
