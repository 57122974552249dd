/*
 * Describes a SAML application for which this side acts as identity provider, adding SAML settings
 * on top of ServiceProviderApp. initialize reads its own keys first and then passes the same map
 * to the superclass. getData starts from the superclass map and adds only strings that
 * IAMUtil.isValid accepts and numbers that are not -1. Int flags use -1 for unset and 1 or 0 for
 * booleans. The nested SAMLResponseFormat enum encodes which parts of a response are signed or
 * encrypted, and SAMLNameID maps name-ID keywords to numbers.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.Map;

public class SAMLServiceProvider extends ServiceProviderApp {

	private String idpIssuer = null;
	private String idpPrivateKey = null;
	private String idpPublicKey = null;
	private String defaultRelayState = null;
	private String signInURL = null;
	private String logoutURL = null;
	private String spIssuer = null;
	private String customNameIDRegex = null;
	private String algorithm = null;

	private int nameIDFormat = -1;
	private int idpInitiated = -1;
	private int logoutEnabled = -1;
	private int samlResponseFormat = -1;
	private long certificateExpiryTime = -1;
	private long createdTime = -1;
	private long modifiedTime = -1;

	public SAMLServiceProvider() {

	}
	
	/**
	 * Sets the app type to SAML through the superclass. It also sets idpInitiated to 1 directly,
	 * so a provider built this way starts with isIDPInitiated true.
	 */
	public SAMLServiceProvider(String appName, String displayName, String algorithm, String issuer, String signinURL, String logoutURL, boolean logoutEnabled) {
		super(appName, displayName, AccountsConstants.IDPAppType.SAML);
		setAlgorithm(algorithm);
		setSPIssuer(issuer);
		setSignInURL(signinURL);
		setLogoutURL(logoutURL);
		setLogoutEnabled(logoutEnabled);
		this.idpInitiated = 1;
	}

	public SAMLServiceProvider(Map<String, Object> data) {
		super(data);
		initialize(data);
	}

	@Override
	public void initialize(Map<String, Object> data) {
		// With a null map, the SAML fields keep their defaults, but the superclass is still called
		// with the null map.
		if (data != null) {
			algorithm = getString(data.get("ALGORITHM"));
			idpIssuer = getString(data.get("IDP_ISSUER"));
			idpPrivateKey = getString(data.get("IDP_PRIVATE_KEY"));
			idpPublicKey = getString(data.get("IDP_PUBLIC_KEY"));
			certificateExpiryTime = getLongValue(data, "CERTIFICATE_EXPIRY_TIME", certificateExpiryTime);
			defaultRelayState = getString(data.get("DEFAULT_RELAY_STATE"));
			idpInitiated = getInteger(data, "IDP_INITIATED", idpInitiated);
			signInURL = getString(data.get("SIGN_IN_URL"));
			logoutEnabled = getInteger(data, "ENABLE_LOGOUT", logoutEnabled);
			logoutURL = getString(data.get("LOGOUT_URL"));
			spIssuer = getString(data.get("SP_ISSUER"));
			nameIDFormat = getInteger(data, "NAMEID_FORMAT", nameIDFormat);
			customNameIDRegex = getString(data.get("NAMEID_VALUE"));
			samlResponseFormat = getInteger(data, "SAML_RESPONSE_FORMAT", samlResponseFormat);
			createdTime = getLongValue(data, "CREATED_TIME", createdTime);
			modifiedTime = getLongValue(data, "MODIFIED_TIME", modifiedTime);
		}
		super.initialize(data);
	}

	public void setIDPIssuer(String idpIssuer) {
		this.idpIssuer = idpIssuer;
	}

	public String getIDPIssuer() {
		return idpIssuer;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * After this call getData leaves IDP_PRIVATE_KEY out, because a null value does not pass the
	 * validity check.
	 */
	public void setIDPPrivateKeyAsNull() {
		this.idpPrivateKey = null;
	}

	public String getIDPPrivateKey() {
		return idpPrivateKey;
	}

	public String getIDPPublicKey() {
		return idpPublicKey;
	}

	public long getCertificateExpiryTime() {
		return certificateExpiryTime;
	}

	public void setDefaultRelayState(String defaultRelayState) {
		this.defaultRelayState = defaultRelayState;
	}

	public String getDefaultRelayState() {
		return defaultRelayState;
	}

	public void setIDPInitiated(boolean idpInitiated) {
		this.idpInitiated = idpInitiated ? 1 : 0;
	}

	public int getIDPInitiated() {
		return idpInitiated;
	}

	public boolean isIDPInitiated() {
		return idpInitiated == 1;
	}

	public void setSignInURL(String signInURL) {
		this.signInURL = signInURL;
	}

	public String getSignInURL() {
		return signInURL;
	}

	public void setLogoutEnabled(boolean logoutEnabled) {
		this.logoutEnabled = logoutEnabled ? 1 : 0;
	}

	public int getLogoutEnabled() {
		return logoutEnabled;
	}

	public boolean isLogoutEnabled() {
		return logoutEnabled == 1;
	}

	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	public void setSPIssuer(String spIssuer) {
		this.spIssuer = spIssuer;
	}

	public String getSPIssuer() {
		return spIssuer;
	}

	public int getNameIDFormat() {
		return nameIDFormat;
	}

	public void setCustomNameIDRegex(String customeNameIdRegex) {
		this.customNameIDRegex = customeNameIdRegex;
	}

	public String getCustomNameIDRegex() {
		return customNameIDRegex;
	}

	public void setSamlResponseFormat(SAMLResponseFormat samlResponseFormat) {
		// A null argument falls back to UNSIGNED_RESPONSE_SIGNED_ASSERTION, so the field becomes
		// 1.
		this.samlResponseFormat = samlResponseFormat != null ? samlResponseFormat.getValue() :SAMLResponseFormat.UNSIGNED_RESPONSE_SIGNED_ASSERTION.getValue();
	}

	public SAMLResponseFormat getSamlResponseFormat() {
		// -1 gives null. Any other value always yields a format: for example, 9 has no match and
		// getSAMLFormat turns it into UNSIGNED_RESPONSE_SIGNED_ASSERTION.
		return this.samlResponseFormat != -1 ? SAMLResponseFormat.getSAMLFormat(this.samlResponseFormat) : null;
	}

	@Override
	public long getCreatedTime() {
		return createdTime;
	}

	@Override
	public long getModifiedTime() {
		return modifiedTime;
	}
	
	public String getSPAppURL() {
		ServiceProviderAppURL spAppURL = getDefaultServiceProviderAppURL();
		// Null when there is no default URL entry; otherwise that entry's redirect URL.
		return spAppURL != null ? spAppURL.getRedirectURL() : null;
	}

	@Override
	public Map<String, Object> getData() {
		Map<String, Object> data = super.getData();
		if (IAMUtil.isValid(algorithm)) {
			data.put("ALGORITHM", algorithm);
		}
		if (IAMUtil.isValid(idpIssuer)) {
			data.put("IDP_ISSUER", idpIssuer);
		}
		if (IAMUtil.isValid(idpPrivateKey)) {
			data.put("IDP_PRIVATE_KEY", idpPrivateKey);
		}
		if (IAMUtil.isValid(idpPublicKey)) {
			data.put("IDP_PUBLIC_KEY", idpPublicKey);
		}
		if (this.certificateExpiryTime != -1) {
			data.put("CERTIFICATE_EXPIRY_TIME", this.certificateExpiryTime);
		}
		if (IAMUtil.isValid(defaultRelayState)) {
			data.put("DEFAULT_RELAY_STATE", this.defaultRelayState);
		}
		if (idpInitiated != -1) {
			data.put("IDP_INITIATED", idpInitiated);
		}
		if (IAMUtil.isValid(signInURL)) {
			data.put("SIGN_IN_URL", signInURL);
		}
		if (logoutEnabled != -1) {
			data.put("ENABLE_LOGOUT", logoutEnabled);
		}
		if (IAMUtil.isValid(logoutURL)) {
			data.put("LOGOUT_URL", logoutURL);
		}
		if (IAMUtil.isValid(spIssuer)) {
			data.put("SP_ISSUER", spIssuer);
		}
		/* always the email name ID format, regardless of nameIDFormat */
		data.put("NAMEID_FORMAT", SAMLNameID.EMAIL_ID.getNameID());
		if (IAMUtil.isValid(customNameIDRegex)) {
			data.put("NAMEID_VALUE", customNameIDRegex);
		}
		if (samlResponseFormat != -1) {
			data.put("SAML_RESPONSE_FORMAT", samlResponseFormat);
		}
		// A null list is left out; an empty one is still written under SP_APP_URLS.
		if (this.getAllServiceProviderAppURLs() != null) {
			data.put("SP_APP_URLS", this.getAllServiceProviderAppURLs());
		}
		if (this.createdTime != -1) {
			data.put("CREATED_TIME", this.createdTime);
		}
		if (this.modifiedTime != -1) {
			data.put("MODIFIED_TIME", this.modifiedTime);
		}
		return data;
	}
	
	/**
	 * Each value is the sum of its flags: 2 for a signed response, 1 for a signed assertion and 4
	 * for an encrypted assertion. For example, 6 = 2 + 4 means a signed response with an
	 * encrypted, unsigned assertion, and 7 sets all three.
	 */
	public enum SAMLResponseFormat {
		UNSIGNED_RESPONSE_SIGNED_ASSERTION(1,false,true,false),           
		SIGNED_RESPONSE_UNSIGNED_ASSERTION(2,true,false,false),
		SIGNED_RESPONSE_SIGNED_ASSERTION(3,true,true,false),
		UNSIGNED_RESPONSE_ENCRYPTED_ASSERTION(4,false,false,true),
		UNSIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(5,false,true,true),
		SIGNED_RESPONSE_ENCRYPTED_ASSERTION(6,true,false,true),
		SIGNED_RESPONSE_ENCRYPTED_SIGNED_ASSERTION(7,true,true,true);
		
		private int value;
		private boolean signResponse;
		private boolean signAssertion;
		private boolean encyptAssertion;
		
		SAMLResponseFormat(int value,boolean signResponse, boolean signAssertion, boolean encyptAssertion) {
			this.value = value;
			this.signResponse = signResponse;
			this.signAssertion = signAssertion;
			this.encyptAssertion = encyptAssertion;
		}
		
		public boolean isSignResponse() {
			return signResponse;
		}
		public boolean isSignAssertion() {
			return signAssertion;
		}
		public boolean isEncyptAssertion() {
			return encyptAssertion;
		}
		
		public int getValue() {
			return value;
		}
		
		public static SAMLResponseFormat getSAMLFormat(int value) {
			for(SAMLResponseFormat format : values()) {
				if(format.getValue() == value) {
					return format;
				}
			}
			// Unmatched values fall back to the first constant, so this lookup never returns null.
			return SAMLResponseFormat.UNSIGNED_RESPONSE_SIGNED_ASSERTION;
		}
	}
	
	public enum SAMLNameID {
		EMAIL_ID(1), FIRST_NAME(2), LAST_NAME(3), FULL_NAME(4), USER_NAME(5);

		private int nameID = -1;
		/**
		 * Every constant keeps the default true, so the support checks in the lookups below pass
		 * for all five.
		 */
		private boolean isNameIDSupported = true;

		SAMLNameID(int nameID) {
			this.nameID = nameID;
		}

		public int getNameID() {
			return nameID;
		}

		public boolean isNameIDSupported() {
			return isNameIDSupported;
		}

		/**
		 * Case-insensitive match on the constant's name: "email_id" gives 1. Null, an invalid name
		 * or an unknown name gives -1.
		 */
		public static int getNameID(String name) {
			if (IAMUtil.isValid(name)) {
				for (SAMLNameID nameID : values()) {
					if (nameID.isNameIDSupported() && nameID.name().equalsIgnoreCase(name)) {
						return nameID.getNameID();
					}
				}
			}
			return -1;
		}

		public static SAMLNameID getSAMLNameID(int nameID) {
			// Zero or a negative id returns null without scanning; for example, 3 gives LAST_NAME.
			if (nameID > 0) {
				for (SAMLNameID format : values()) {
					if (format.isNameIDSupported() && format.getNameID() == nameID) {
						return format;
					}
				}
			}
			return null;
		}
	}
	
}
