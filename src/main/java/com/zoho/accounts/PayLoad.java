package com.zoho.accounts;

import com.adventnet.iam.IAMUtil;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This PayLoad(Claims) is being used to define claims which contain information about resource, authenticated user etc., These Claims are defined in JSON format.
 *  For more information, please refer the Link : <a href="https://tools.ietf.org/html/rfc7519#section-4">RFC 7519 : JSON Web Token (JWT) </a> 
 *
 */

public class PayLoad {
	
	private String issuer;
	private String subject;
	private List<String> audience;
	private long expiresAt;
	private long notBefore;
	private long issuedAt;
	private String jwtId;
	private String authorizedParty;
	private JSONObject payLoadJson;
	
	/**
	 * This constructor used to initialize the payLoadJson and initialize the payload object.
	 * @param payLoadJson
	 */
	public PayLoad(JSONObject payLoadJson){
		// Claims are read once here; later changes to payLoadJson are not reflected in the fields
		// unless init runs again.
		this.payLoadJson = payLoadJson;
		init();
	}
	
	/**
	 * This method is used to dissolve the payload claims. 
	 */
	@SuppressWarnings("unchecked")
	public void init(){
		// When the JSON fails IAMUtil.isValid, every field keeps its default: null strings and
		// audience, 0 for times.
		if(IAMUtil.isValid(payLoadJson)) {
			// optString gives "" for a missing key, so absent iss, sub, jti and azp are empty
			// strings, not null; optLong gives 0 for missing times.
			issuer = payLoadJson.optString(JWTConstants.PayloadClaims.ISSUER.getKey());   //Identifies principal that issued the JWT
			subject = payLoadJson.optString(JWTConstants.PayloadClaims.SUBJECT.getKey());
			// aud may be a string or an array; both become a list, and an absent aud gives an
			// empty list.
			audience = JWTUtil.getCliam(payLoadJson.opt(JWTConstants.PayloadClaims.AUDIENCE.getKey()), new ArrayList<String>());
			expiresAt = payLoadJson.optLong(JWTConstants.PayloadClaims.EXPIRY.getKey());
			issuedAt = payLoadJson.optLong(JWTConstants.PayloadClaims.ISSUED_AT.getKey());
			notBefore = payLoadJson.optLong(JWTConstants.PayloadClaims.NOT_BEFORE.getKey());
			jwtId = payLoadJson.optString(JWTConstants.PayloadClaims.JWT_ID.getKey());
			authorizedParty = payLoadJson.optString(JWTConstants.PayloadClaims.AUTORIZED_PARTY.getKey());
		}
	}
	
	/**
	 * This getter method is used to get the issuer from the payload class.
	 * @return String
	 */
	public String getIssuer(){
		return issuer;
	}
	
	/**
	 * This getter method is used to get subject from the payload by using key.
	 * @return String
	 */
	public String getSubject(){
		return subject;
	}
	
	/**
	 * This getter method is used to get audience from the payload by using key.
	 * @return List
	 */
	public List<String> getAudience(){
		return audience;
	}
	
	/**
	 * This getter method is used to get notBefore from the payload by using key.
	 * @return long
	 */
	public long getNotBefore(){
		return notBefore;
	}
	
	/**
	 * This getter method is used to issuedAt from the payload by using key.
	 * @return long 
	 */
	public long getIssuedAt(){
		return issuedAt;
	}
	
	/**
	 * This getter method is used to getExpiresAt from the payload by using key.
	 * @return long
	 */
	public long getExpiresAt(){
		return expiresAt;
	}
	
	/**
	 * This getter method is used to getJWTID from the payload by using key.
	 * @return String
	 */	
	public String getJWTID(){
		return jwtId;
	}
	
	/**
	 * This method use to get values from jwt the given key
	 * @param <T>
	 * @param key 
	 * @param defaultValue 
	 * @return T
	 */
	public<T> T getClaim(String key,T defaultValue) {
		return JWTUtil.<T>getCliam(payLoadJson.opt(key), defaultValue);
	}
	
	/**
	 * This methos is to get value of key as long from jwt
	 * @param key 
	 * @return Long
	 */
	public Long getClaimAsLong(String key) {
		// Integer values are widened to Long; a missing key gives 0L.
		return JWTUtil.<Long>getCliam(payLoadJson.opt(key),0L);
	}
	
	/**
	 * This getter method is used to get the payloadJSON as string data. 
	 * @return String
	 */
	public String toString(){
		return payLoadJson.toString();
	}
	
	/**
	 * This method is used to get encoded string for the given String and it is used for signing the JWT.
	 * @return String
	 */
	public String getEncodedString(){
		// The segment is re-serialized from the JSON object, not copied from any earlier token
		// text; JWTCreator.sign places this in the token.
		return CodecUtil.BASE64_URL_ENCODE(toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * This getter method is used to get issuedTo or AuthorizedParty 
	 * @return String
	 */
	public String getAuthorizedParty() {
		return authorizedParty;
	}

}
