/*
 * Carries the details a SAML identity provider publishes: its login URL, issuer, public key,
 * logout URL and fingerprint. Both constructors load the fields through initialize from a map, and
 * the class offers only getters.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class SamlIssuerDetails extends VO {

	private String samlIdpLoginURL = null;
	private String issuer = null;
	private String publicKey = null;
	private String logoutUrl = null;
	private String fingerPrint = null;

	public SamlIssuerDetails() {

	}

	public SamlIssuerDetails(String samlIdpLoginURL, String issuer, String publicKey, String logoutUrl,
			String fingerPrint) {
		// Packs the arguments under the same keys initialize reads, so both construction routes
		// share a single loading path.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("SAML_IDP_LOGIN_URL", samlIdpLoginURL);
		data.put("ISSUER", issuer);
		data.put("PUBLIC_KEY", publicKey);
		data.put("LOGOUT_URL", logoutUrl);
		data.put("FINGER_PRINT", fingerPrint);

		initialize(data);
	}

	public SamlIssuerDetails(Map<String, Object> data) {
		super(data);
		initialize(data);
	}

	@Override
	public void initialize(Map<String, Object> data) {
		super.initialize(data);
		// Plain casts, so a missing key leaves the field null and a non-String value throws
		// ClassCastException.
		samlIdpLoginURL = (String) data.get("SAML_IDP_LOGIN_URL");
		issuer = (String) data.get("ISSUER");
		publicKey = (String) data.get("PUBLIC_KEY");
		logoutUrl = (String) data.get("LOGOUT_URL");
		fingerPrint = (String) data.get("FINGER_PRINT");
	}

	public String getSamlIdpLoginURL() {
		return samlIdpLoginURL;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

}
