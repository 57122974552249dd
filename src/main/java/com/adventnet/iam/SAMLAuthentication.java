/*
 * Holds one SAML sign-in configuration as a value object: a login and logout URL with their
 * bindings, the identity provider's public key, issuer and signing certificate, a name-ID format
 * and several on/off flags. initialize copies a row-style map into the fields, and getData builds
 * a new map from them under the same keys. Integer settings use -1 for "unset" and are left out of
 * getData while unset, and booleans are stored as 1 or 0. Bindings and name-ID formats are kept as
 * ints and turned into the nested enums on read. Request parameters and JIT attributes are fetched
 * on first request through IAMProxy's routing policy API and then cached on the instance.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAMLAuthentication extends VO {

	private String zaid, samlId;
	private String displayName;
	private String loginURL;
	/**
	 * Stays -1 until set or loaded. While -1, getLoginBinding returns null and getData leaves
	 * LOGIN_BINDING out. The same holds for logoutBinding and nameId.
	 */
	private int loginBinding = -1;
	private String artifactURL;
	private String logoutURL;
	private int logoutBinding = -1;
	private String publicKey;
	private int nameId = -1;
	/**
	 * Each flag is 1 for on, 0 for off or -1 for unset. isEnabled and isSignEnabled are true only
	 * for 1, so an unset flag reads as false.
	 */
	private int enabled = -1, signEnabled = -1, encEnabled = -1;
	private String issuer;
	private String signCertificate;
	private String spPrivateKey;
	private String service;
	private int newSAMLConfig = -1;
	/**
	 * As a plain long this starts at 0, not -1, and getData writes it even if it was never loaded.
	 */
	private long certExpiry;
	/**
	 * Null until getSAMLAttribute fetches it; params works the same way for getRequestParameters.
	 */
	private List<SAMLJITAttribute> attributes;
	private List<RequestParameter> params;
	private int doaminlessEnabled = -1;

	public SAMLAuthentication() {

	}

	public SAMLAuthentication(String name, String loginurl, String logoutURL, String publicKey) {

		this.displayName = name;
		this.loginURL = loginurl;
		this.logoutURL = logoutURL;
		this.publicKey = publicKey;

	}

	public SAMLAuthentication(Map<String, Object> data) {
		super();
		initialize(data);

	}

	@Override
	public void initialize(Map<String, Object> data) {
		// The current field values go in as the third argument of getInteger and getLongValue, so
		// a fresh object passes -1 for the int settings and 0 for certExpiry.
		super.initialize(data);
		zaid = getString(data.get("ZAID"));
		samlId = getString(data.get("SAML_ID"));
		displayName = getString(data.get("DISPLAY_NAME"));
		loginURL = getString(data.get("LOGIN_URL"));
		loginBinding = getInteger(data, "LOGIN_BINDING", loginBinding);
		logoutURL = getString(data.get("LOGOUT_URL"));
		logoutBinding = getInteger(data, "LOGOUT_BINDING", logoutBinding);
		artifactURL = getString(data.get("ARTIFACT_URL"));
		publicKey = getString(data.get("PUBLIC_KEY"));
		nameId = getInteger(data, "NAME_ID", nameId);
		enabled = getInteger(data, "ENABLED", enabled);
		signEnabled = getInteger(data, "SIGN_ENABLED", signEnabled);
		encEnabled = getInteger(data, "ENC_ENABLED", encEnabled);
		issuer = getString(data.get("ISSUER"));
		signCertificate = getString(data.get("SIGN_CERTIFICATE"));
		certExpiry = getLongValue(data, "CERTIFICATE_EXPIRY", certExpiry);
		spPrivateKey = getString(data.get("SP_PRIVATE_KEY"));
		service = getString(data.get("SERVICE"));
		newSAMLConfig = getInteger(data, "NEW_SAML_CONFIG", newSAMLConfig);
		doaminlessEnabled = getInteger(data, "DOMAINLESS_ENABLED", doaminlessEnabled);
	}

	public String getSamlId() {
		return samlId;
	}

	/**
	 * Takes a numeric id and stores its decimal text, so 42 becomes "42", which is the form the
	 * fetch methods pass on.
	 */
	public void setSamlId(long samlId) {
		this.samlId = String.valueOf(samlId);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		// With no binding given, HTTP_REDIRECT (value 0) is recorded alongside the URL.
		this.setLoginURL(loginURL, SAMLBinding.HTTP_REDIRECT);
	}

	public void setLoginURL(String loginURL, SAMLBinding myBinding) {
		this.loginURL = loginURL;
		// myBinding must not be null, because getValue is called on it.
		this.loginBinding = myBinding.getValue();
	}

	public SAMLBinding getLoginBinding() {
		// Gives null for -1 or any stored value other than 0 or 1.
		return SAMLBinding.getValueof(loginBinding);
	}

	public String getArtifactURL() {
		return artifactURL;
	}

	public void setArtifactURL(String artifactURL) {
		this.artifactURL = artifactURL;
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	public void setLogoutURL(String logoutURL) {
		this.setLogoutURL(logoutURL, SAMLBinding.HTTP_REDIRECT);
	}

	public void setLogoutURL(String logoutURL, SAMLBinding myBinding) {
		this.logoutURL = logoutURL;
		this.logoutBinding = myBinding.getValue();
	}

	public SAMLBinding getLogoutBinding() {
		return SAMLBinding.getValueof(logoutBinding);
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPublicKey() {
		return this.publicKey;
	}

	public SAMLNameIdFormat getNameIdFormat() {
		return SAMLNameIdFormat.getValueof(nameId);
	}

	public void setNameIdFormat(SAMLNameIdFormat nameId) {
		// nameId must not be null; its int value is what getData writes as NAME_ID.
		this.nameId = nameId.getValue();
	}

	public boolean isEnabled() {
		return this.enabled == 1;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled ? 1 : 0;
	}

	public boolean isSignEnabled() {
		return this.signEnabled == 1;
	}

	public int getSignEnabled() {
		return signEnabled;
	}

	public void setSignEnabled(boolean signEnabled) {
		this.signEnabled = signEnabled ? 1 : 0;
	}

	public String getZaid() {
		return zaid;
	}

	public void setEncryptEnabled(boolean encEnabled) {
		this.encEnabled = encEnabled ? 1 : 0;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSignatureCertificate() {
		return signCertificate;
	}

	public long getCertificateExprity() {
		return certExpiry;
	}

	public void setNullSpPrivateKey() {
		// After this call getData writes SP_PRIVATE_KEY with a null value rather than the loaded
		// key.
		this.spPrivateKey = null;
	}

	public String getSpPrivateKey() {
		return spPrivateKey;
	}

	public int getNewSAMLConfig() {
		return newSAMLConfig;
	}

	public int getDomainLessEnabled() {
		return doaminlessEnabled;
	}

	public String getService() {
		return service;
	}

	public enum SAMLBinding {
		HTTP_REDIRECT(0),
		HTTP_POST(1);

		private int value;

		SAMLBinding(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan over the constants; an unmatched value such as 2 returns null.
		 */
		public static SAMLBinding getValueof(int value) {
				for (SAMLBinding binding : values()) {
					if (binding.getValue() == value) {
						return binding;
					}
				}
			return null;
		}
	}

	public enum SAMLNameIdFormat {
		UNSPECIFIED(0),
		EMAIL_ADDRESS(1),
		WINDOWS_DOMAIN_QUALIFIED_NAME(3);

		private int value;

		SAMLNameIdFormat(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * No constant has value 2, so getValueof(2) returns null, as does -1.
		 */
		public static SAMLNameIdFormat getValueof(int value) {
			for (SAMLNameIdFormat nameFomart : values()) {
				if (nameFomart.getValue() == value) {
					return nameFomart;
				}
			}
			return null;
		}
	}

	/**
	 * The result is fetched only when nothing is cached and both zaid and samlId are set.
	 * Otherwise null is returned and the next call tries again. A null result from the API is also
	 * tried again on the next call.
	 */
	public List<RequestParameter> getRequestParameters() throws IAMException {
		if (params != null)
		 {
			return params;
		}
		if(zaid != null && samlId != null) {
		params = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllRequestParameter(zaid,
				AccountsConstants.SignInPrimaryModes.SAML, samlId);
		}
		return params;
	}
	
	/**
	 * Same caching as getRequestParameters, with a fetch keyed only by zaid and samlId.
	 */
	public List<SAMLJITAttribute> getSAMLAttribute() throws IAMException {
		if(attributes != null) {
			return attributes;
		}
		if(zaid != null && samlId != null) {
			attributes = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllSAMLJITAttribute(zaid, samlId);
		}
		
		return attributes;
	}

	@Override
	public Map<String, Object> getData() {
		// String fields are always written, possibly as null. Int settings are written only when
		// they are not -1. The cached lists are never included.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("SAML_ID", samlId);
		data.put("DISPLAY_NAME", displayName);
		data.put("LOGIN_URL", loginURL);
		data.put("LOGOUT_URL", logoutURL);
		data.put("ARTIFACT_URL", artifactURL);
		data.put("PUBLIC_KEY", publicKey);
		data.put("ISSUER", issuer);
		if (enabled != -1) {
			data.put("ENABLED", enabled);
		}
		if (signEnabled != -1) {
			data.put("SIGN_ENABLED", signEnabled);
		}
		if (encEnabled != -1) {
			data.put("ENC_ENABLED", encEnabled);
		}
		if (loginBinding != -1) {
			data.put("LOGIN_BINDING", loginBinding);
		}
		if (logoutBinding != -1) {
			data.put("LOGOUT_BINDING", logoutBinding);
		}
		if (nameId != -1) {
			data.put("NAME_ID", nameId);
		}
		data.put("SP_PRIVATE_KEY", spPrivateKey);
		data.put("SIGN_CERTIFICATE", signCertificate);
		data.put("CERTIFICATE_EXPIRY", certExpiry);
		if(newSAMLConfig != -1)
		{
			data.put("NEW_SAML_CONFIG", newSAMLConfig);
		}
		if(doaminlessEnabled != -1) {
			data.put("DOMAINLESS_ENABLED", doaminlessEnabled);
		}
		data.put("SERVICE", service);
		data.put("ZAID", zaid);
		return data;
	}

}
