/*
 * Holds the fixed claim names for JWT payloads and headers, the key-pair kinds used for signing
 * with their validity and algorithm, and the supported signature algorithms, with lookups from
 * stored integers and from header alg strings.
 */
package com.zoho.accounts;

public class JWTConstants
{

	public static enum PayloadClaims
	{
		ISSUER("iss"),
		SUBJECT("sub"),
		AUDIENCE("aud"),
		EXPIRY("exp"),
		NOT_BEFORE("nbf"),
		ISSUED_AT("iat"),
		NONCE("nonce"),
		JWT_ID("jti"),
		AUTORIZED_PARTY("azp"),
		EMAIL("email"),
		EMAIL_VERIFIED("email_verified"),
		PHONE_NUMBER("phone_number"),
		PHONE_NUMBER_VERIFIED("phone_number_verified"),
		COUNTRY_CODE("country_code");
	     
		String key;
		private PayloadClaims(String key) 
		{
			this.key = key;
		}
		public String getKey() 
		{
			return key;
		}

	}

	public static enum HeaderClaims
	{
		ALGORITHM("alg"),
		CONTENT_TYPE("cty"),
		TYPE("typ"),
		KEY_ID("kid");
		
		String key;
		HeaderClaims(String key) 
		{
			this.key = key;
		}

		public String getKey() 
		{
			return key;
		}
	}

	public static enum OAuthKeyType
	{
		/**
		 * OAuth keys are type 0 with an empty key ID and 30 days of validity; AgentKeyPair keys
		 * are type 1 with key ID iamagent_kp and 7 days; both use RSA.
		 */
		OAuth(0,"",30,"RSA"),
		AgentKeyPair(1,"iamagent_kp",7,"RSA");
		private int keyType = 0; 
		private int validityInDays = -1; 
		private String keyID;
        private String algm;
		
		private OAuthKeyType(int keyType,String keyId,int validityInDays,String algm) 
		{
			this.keyType = keyType;
			this.keyID = keyId;
			this.validityInDays = validityInDays;
			this.algm = algm;
		}
		
		public int getKeyType() {
			return keyType;
		}
		public String getKeyID()
		{
			return keyID;
		}
		public String getAlgorithm()
		{
			return algm;
		}
		public int getValidityInDays() {
			return validityInDays;
		}
		/**
		 * Linear match on keyType; an unknown value such as 5 returns null.
		 */
		public static OAuthKeyType getKeyPairType(int keyType)
		{
			for(OAuthKeyType type : OAuthKeyType.values()) {
				if(type.keyType == keyType) {
					return type;
				}
			}
			return null;
		}
		
	}
	public static enum JWTAlgs
	{
			/**
			 * HS256 and NONE use the one-argument constructor, so they are not asymmetric and have
			 * a null signature instance name.
			 */
			HS256(0),
			RS256(1, true, "SHA256withRSA"),
			RS384(2, true, "SHA384withRSA"),
			NONE(-1),
			;
			
		    boolean assymetricAlgo = false;
		    String signInst  =null;
		    int value;
			JWTAlgs(int value) 
			{
				this.value = value;
			}
			JWTAlgs(int value, boolean assymetricAlgo, String signInst) 
			{
				this.value = value;
				this.assymetricAlgo = assymetricAlgo;
				this.signInst = signInst;
			}
			
			public int getValue()
			{
				return value;
			}
			
			/**
			 * Maps a stored integer back to its algorithm, e.g. 2 gives RS384; any unmatched
			 * value, such as 7, gives NONE.
			 */
			public static JWTAlgs valueOfInt(int value)
			{
				for (JWTAlgs alg : JWTAlgs.values()) 
				{
					if(alg.getValue() == value)
					{
						return alg;
					}
				}
				return NONE;
			}

			/**
			 * Case-insensitive name match, so rs256 gives RS256; null, empty or unknown names give
			 * NONE.
			 */
			public static JWTAlgs getJWTAlgorithmUsed(String alg)
			{
				for (JWTAlgs a : JWTAlgs.values())
				{
					if(a.name().equalsIgnoreCase(alg))
					{
						return a;
					}
				}
				return JWTAlgs.NONE;
			}
			
			/**
			 * Standard Java Signature algorithm name for RS256 and RS384, and null for HS256 and
			 * NONE.
			 */
			public String getSignatureInstance() 
			{
				return signInst;
			}
			
	}
}
