/*
 * Holds one OIDC identity-provider setup for a zaid: client credentials, endpoint URLs, scopes,
 * token auth method, enabled flag and timestamps. initialize reads these from a column-keyed map,
 * and getData builds a fresh map holding only the values that are set. Scopes live both as a
 * space-separated string and as a list. setOIDCScopes clears the string so that
 * getOIDCScopesAsString rebuilds it from the list. Custom attributes are fetched on first request
 * through IAMProxy's routing policy API and then kept.
 */
package com.adventnet.iam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the OIDC authentication for a zaid.
 */

public class OIDCAuthentication extends VO {

	private String zaid = null;
	private String oidcId = null;
	private String displayName = null;
	private String clientId = null;
	private String clientSecret = null;
	private String authorizationURL = null;
	private String tokenURL = null;
	private String userinfoURL = null;
	private String logoutURL = null;
	private String oidcScopes = null;
	/**
	 * -1 marks unset, 1 enabled and 0 disabled; getData leaves the key out while it is -1.
	 */
	private int enabled = -1;
	private TokenAuthMethod tokenAuthMethod = null;
	private List<String> oidcScopesList = null;
	private List<OIDCCustomAttribute> oidcAttributesList = null;
	/**
	 * Set after the first attribute lookup, so a lookup that returned null is not repeated on
	 * later calls.
	 */
	private boolean oidcAttrInit = false;// not to be initialized for every call

	/**
	 * -1 marks an unset timestamp, which getData omits.
	 */
	private long createdTime = -1;
	private long modifiedTime = -1;

	public OIDCAuthentication() {

	}

	/**
	 * Defaults tokenAuthMethod to CLIENT_SECRET_POST and enabled to 1. The scope string stays
	 * null, so getOIDCScopesAsString builds it from the given list.
	 */
	public OIDCAuthentication(String displayName, String clientId, String clientSecret, String authorizationURL, String tokenURL,
			List<String> oidcScopesList) {
		super();
		this.displayName = displayName;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.oidcScopesList = oidcScopesList;
		this.authorizationURL = authorizationURL;
		this.tokenURL = tokenURL;
		this.tokenAuthMethod = TokenAuthMethod.CLIENT_SECRET_POST;
		this.enabled = 1;
	}

	public OIDCAuthentication(Map<String, Object> data) {
		initialize(data);
	}

	/**
	 * A null map skips every field read but is still handed to super.initialize. enabled and the
	 * two timestamps fall back to their current values when their keys are absent.
	 */
	public void initialize(Map<String, Object> data) {
		if (data != null) {
			this.zaid = getString(data.get("ZAID"));
			this.oidcId = getString(data.get("OIDC_ID"));
			this.displayName = getString(data.get("DISPLAY_NAME"));
			this.clientId = getString(data.get("CLIENT_ID"));
			this.clientSecret = getString(data.get("CLIENT_SECRET"));

			this.oidcScopes = getString(data.get("SCOPES"));
			// Splits on single whitespace characters, for example "openid email" becomes [openid,
			// email]. Arrays.asList returns a fixed-size list, so adding to it throws.
			this.oidcScopesList = (IAMUtil.isValid(this.oidcScopes)) ? Arrays.asList(this.oidcScopes.split("\\s")) : null;

			this.authorizationURL = getString(data.get("AUTHORIZATION_URL"));
			this.tokenURL = getString(data.get("TOKEN_URL"));
			// A missing code reads as -1, and getAuthMethod turns -1 into null, which getData then
			// omits.
			this.tokenAuthMethod = TokenAuthMethod.getAuthMethod(getInteger(data, "TOKEN_AUTH_METHOD", -1));
			this.userinfoURL = getString(data.get("USERINFO_URL"));
			this.logoutURL = getString(data.get("LOGOUT_URL"));
			this.enabled = getInteger(data, "ENABLED", this.enabled);

			this.createdTime = getLongValue(data, "CREATED_TIME", this.createdTime);
			this.modifiedTime = getLongValue(data, "MODIFIED_TIME", this.modifiedTime);
		}
		super.initialize(data);
	}

	public String getZaid() {
		return this.zaid;
	}

	public void setOIDCId(String oidcId) {
		this.oidcId = oidcId;
	}

	public String getOIDCId() {
		return this.oidcId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return this.clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getClientSecret() {
		return this.clientSecret;
	}

	public void setAuthorizationURL(String authorizationURL) {
		this.authorizationURL = authorizationURL;
	}

	public String getAuthorizationURL() {
		return this.authorizationURL;
	}

	public void setTokenURL(String tokenURL) {
		this.tokenURL = tokenURL;
	}

	public String getTokenURL() {
		return this.tokenURL;
	}

	public void setUserinfoURL(String userinfoURL) {
		this.userinfoURL = userinfoURL;
	}

	public String getUserinfoURL() {
		return this.userinfoURL;
	}

	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

	public String getLogoutURL() {
		return this.logoutURL;
	}

	public void setEnabled(boolean isEnabled) {
		this.enabled = (isEnabled) ? 1 : 0;
	}

	public int getEnabled() {
		return this.enabled;
	}

	/**
	 * Only an exact 1 counts as enabled, so the unset -1 reads as false.
	 */
	public boolean isEnabled() {
		return (this.enabled == 1);
	}

	public void setTokenAuthMethod(TokenAuthMethod tokenAuthMethod) {
		this.tokenAuthMethod = tokenAuthMethod;
	}

	public TokenAuthMethod getTokenAuthMethod() {
		return this.tokenAuthMethod;
	}

	public void setOIDCScopes(List<String> oidcScopes) {
		this.oidcScopesList = oidcScopes;
		this.oidcScopes = null;//ensures that scopes is set always from scope list
	}

	public List<String> getOIDCScopesList() {
		return this.oidcScopesList;
	}

	//makes scope string if scope list exists
	public String getOIDCScopesAsString() {
		// The string is rebuilt only when it is not valid and the list has entries; otherwise the
		// stored string is returned as it is, possibly null. Example: [openid, email] becomes
		// "openid email" once the trailing space is dropped.
		if (!IAMUtil.isValid(this.oidcScopes) && oidcScopesList != null && !oidcScopesList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String scope : this.oidcScopesList) {
				sb.append(scope).append(" ");
			}

			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() -1); //to remove trailing space
			}
			this.oidcScopes = sb.toString();
		}

		return oidcScopes;
	}

	public List<OIDCCustomAttribute> getOIDCAttributeList() throws IAMException {
		// Fetches only when both zaid and oidcId are valid and no earlier fetch ran. If either id
		// is invalid, it returns the current list (null unless already fetched) and does not mark
		// the lookup done.
		if(IAMUtil.isValid(this.zaid) && IAMUtil.isValid(this.oidcId) && !oidcAttrInit && oidcAttributesList == null)
		{
			oidcAttributesList = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllOIDCJITAttribute(zaid, oidcId);
			oidcAttrInit = true;
		}
		return oidcAttributesList;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public long getModifiedTime() {
		return this.modifiedTime;
	}

	public Map<String, Object> getData() {
		Map<String, Object> data = new HashMap<>();

		if(IAMUtil.isValid(this.zaid)) {
			data.put("ZAID", this.zaid);
		}
		if(IAMUtil.isValid(this.oidcId)) {
			data.put("OIDC_ID", this.oidcId);
		}
		if(IAMUtil.isValid(this.displayName)) {
			data.put("DISPLAY_NAME", this.displayName);
		}
		if(IAMUtil.isValid(this.clientId)) {
			data.put("CLIENT_ID", this.clientId);
		}
		if(IAMUtil.isValid(this.clientSecret)) {
			data.put("CLIENT_SECRET", this.clientSecret);
		}
		// The getter call comes first so that oidcScopes is rebuilt from the list before the field
		// itself is stored.
		if (IAMUtil.isValid(this.getOIDCScopesAsString())) {
			data.put("SCOPES", this.oidcScopes);
		}
		if(IAMUtil.isValid(this.authorizationURL)) {
			data.put("AUTHORIZATION_URL", this.authorizationURL);
		}
		if(IAMUtil.isValid(this.tokenURL)) {
			data.put("TOKEN_URL", this.tokenURL);
		}
		if(tokenAuthMethod != null) {
			data.put("TOKEN_AUTH_METHOD", this.tokenAuthMethod.getType());
		}
		if(IAMUtil.isValid(this.userinfoURL)) {
			data.put("USERINFO_URL", this.userinfoURL);
		}
		if(IAMUtil.isValid(this.logoutURL)) {
			data.put("LOGOUT_URL", this.logoutURL);
		}

		if(this.enabled != -1) {
			data.put("ENABLED", this.enabled);
		}

		if(this.createdTime != -1) {
			data.put("CREATED_TIME", this.createdTime);
		}
		if(this.modifiedTime != -1) {
			data.put("MODIFIED_TIME", this.modifiedTime);
		}
		return data;
	}

	public enum TokenAuthMethod
	{
		CLIENT_SECRET_POST(0),
		CLIENT_SECRET_BASIC(1);
		private int type = -1;

		TokenAuthMethod(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return this.type;
		}

		/**
		 * Maps 0 to CLIENT_SECRET_POST and 1 to CLIENT_SECRET_BASIC; a negative or unmatched code
		 * returns null.
		 */
		public static TokenAuthMethod getAuthMethod(int type)
		{
			if(type > -1)
			{
				for(TokenAuthMethod authMethod : TokenAuthMethod.values())
				{
					if(authMethod.getType() == type)
					{
						return authMethod;
					}
				}
			}
			return null;
		}
	}

}
