/*
 * Holds a secret key record built from a field map: the raw key bytes, an optional previous key,
 * an algorithm name, a key length and a validity counted in days from creation. Both constructors
 * go through initialize. It accepts each key either as bytes or as a string converted with S2B,
 * and it fills in defaults for missing numbers. Expiry comes from a stored expiry time when that
 * is positive; otherwise it is the creation time plus the validity in days.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * @exclude
 */
public class IAMSecretKey extends VO {
	private String keyLabel = null;
	private byte[] secretKey = null;
	private byte[] previousSecretKey = null;
	private int validityPeriod = Integer.MAX_VALUE;
	private String keyAlgorithm = "AES";
	private int keyLength = 128;
	private long createdTime = -1;
	private long expiryTime = -1;
	/**
	 * Milliseconds in one day (86,400,000), the unit that validity periods are counted in.
	 */
	static final long ONEDAY =  60 * 60 * 24 * 1000;
	public IAMSecretKey(){
		
	}
	/**
	 * Packs the arguments into a map and reuses initialize. The creation time is stamped now and
	 * no expiry time is set, so expiry falls back to creation plus validity.
	 */
	public IAMSecretKey(String keyLabel,byte[] secretKey,String previousSecretKey,int validityPeriod,String algorithm,int keyLength){		
		Map<String, Object> map = new HashMap();
		map.put("KEY_LABEL", keyLabel);
		map.put("SECRET_KEY", B2S(secretKey));
		map.put("PREVIOUS_SECRET_KEY", S2B(previousSecretKey));
		map.put("VALIDITY_PERIOD", validityPeriod);
		map.put("KEY_ALGORITHM", algorithm);
		map.put("KEY_LENGTH", keyLength);
		map.put("CREATED_TIME", System.currentTimeMillis());
		initialize(map);
	}
	public IAMSecretKey(Map<String, Object> map) {
		super(map);
		initialize(map);
	}
	@Override
	public void initialize(Map<String, Object> map) {
		keyLabel = (String) map.get("KEY_LABEL");
		Object sk = map.get("SECRET_KEY");
		secretKey = (sk instanceof byte[]) ? (byte[])sk : S2B((String) sk);
		sk = map.get("PREVIOUS_SECRET_KEY");
		// A missing previous key stays null instead of going through S2B.
		previousSecretKey =sk !=null ? (sk instanceof byte[]) ? (byte[])sk : S2B((String) sk):null;
		validityPeriod = getInteger(map, "VALIDITY_PERIOD", Integer.MAX_VALUE);
		expiryTime = getLong(map, "EXPIRY_TIME", -1L);
		keyAlgorithm = (String) map.get("KEY_ALGORITHM");
		keyLength = getInteger(map, "KEY_LENGTH", 128);
		// When no creation time is stored, the time of loading is used.
		createdTime = getLong(map, "CREATED_TIME", System.currentTimeMillis());
		super.initialize(map);
	}
	public byte[] getSecretKey() {
		return secretKey;
	}
	
	public byte[] getPreviousSecretKey() {
		return previousSecretKey;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public int getValidityPeriod() {
		return validityPeriod;
	}
	
	public long getExpiryTime() {
		// The product is computed as a long because ONEDAY is a long. Example: createdTime 0 and
		// validity 30 give 30 * 86,400,000 = 2,592,000,000 ms.
		return expiryTime > 0 ? expiryTime : createdTime + (getValidityPeriod() * ONEDAY);
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public long getCreatedTime() {
		return createdTime;
	}
	

	public boolean isExpired() {		
		// Without a stored expiry, elapsed whole days come from integer division. With a validity
		// of 30, a key 30.9 days old gives 30, which is not greater than 30, so the key is not yet
		// expired.
		return expiryTime > 0 ? System.currentTimeMillis() > expiryTime : ((System.currentTimeMillis()  - createdTime) / ONEDAY > validityPeriod);
	}
}
