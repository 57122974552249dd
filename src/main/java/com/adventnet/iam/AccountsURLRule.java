/*
 * Wraps the custom attributes of an ActionRule: custom API-key header and parameter names, allowed
 * custom OAuth scopes and services, custom OAuth type, reauth settings and the unauth-space
 * switch. Blank attributes are stored as null. The service list and the map from service to scope
 * to operation BitSet are parsed lazily, once, behind a volatile flag with synchronized
 * double-checking. getAccountsURLRule gives out a rule only after at least one instance has been
 * built.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.ActionRule;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsURLRule {

	/**
	 * Static; the first constructor call sets it to true. Until then, getAccountsURLRule returns
	 * null for every rule.
	 */
	private static boolean isNewSecurityMilestone = false;
	private static final String APIKEY_HEADER_NAME = "customapi-header";
	private static final String APIKEY_PARAM_NAME = "customapi-param";
	private static final String ALLOWED_CUSTOM_OAUTHSCOPES = "custom-oauthscopes";
	private static final String ALLOWED_CUSTOM_OAUTHSERVICES = "custom-oauthservices";
	private static final String CUSTOM_OAUTH_TYPE = "oauth-type";
	private static final String REAUTH_RESPONSE = "reauth-response";
	private static final String REAUTH_TIME = "reauth-time";
	private static final String UNAUTH_SPACE_SWITCH = "unauth-space";

	private String apiKeyCustomHeaderName = null;
	private String apiKeyCustomParamName = null;
	private String allowedCustomOAuthscopes = null;
	private String allowedCustomOAuthServices = null;
	private String customOAuthType = null;
	private String reauthResponse = null;
	private String reauthTime = null;

	private List<String> allowedCustomOAuthServicesList = null;
	private Map<String, Map<String, BitSet>> allowedCustomOAuthScopesMap = null;
	private volatile boolean isScopeMapInited = false;
	private boolean isUnauthSpaceSwitch = false;
	
	public AccountsURLRule(ActionRule rule) {
		this.apiKeyCustomHeaderName = getAttributeValue(rule, APIKEY_HEADER_NAME);
		this.apiKeyCustomParamName = getAttributeValue(rule, APIKEY_PARAM_NAME);
		this.allowedCustomOAuthscopes = getAttributeValue(rule, ALLOWED_CUSTOM_OAUTHSCOPES);
		this.allowedCustomOAuthServices = getAttributeValue(rule, ALLOWED_CUSTOM_OAUTHSERVICES);
		this.customOAuthType = getAttributeValue(rule, CUSTOM_OAUTH_TYPE);
		this.reauthResponse = getAttributeValue(rule, REAUTH_RESPONSE);
		this.reauthTime = getAttributeValue(rule, REAUTH_TIME);
		isNewSecurityMilestone = true;
		isUnauthSpaceSwitch = "true".equals(getAttributeValue(rule, UNAUTH_SPACE_SWITCH));
	}
	
	/**
	 * Values that fail IAMUtil.isValid become null, so every getter here returns either a valid
	 * string or null.
	 */
	private static String getAttributeValue(ActionRule rule, String attrName) {
		String attr = rule.getCustomAttribute(attrName);
		if (IAMUtil.isValid(attr)) {
			return attr;
		}
		return null;
	}

	public boolean isUnauthSpaceSwitch() {
		return isUnauthSpaceSwitch;
	}
	
	public String getReauthResponse() {
		return reauthResponse;
	}

	public String getReauthTime() {
		return reauthTime;
	}

	public String getApiKeyCustomHeaderName() {
		return apiKeyCustomHeaderName;
	}

	public String getApiKeyCustomParamName() {
		return apiKeyCustomParamName;
	}

	public String getallowedCustomOAuthScopes() {
		return allowedCustomOAuthscopes;
	}

	public String getallowedCustomOAuthServices() {
		return allowedCustomOAuthServices;
	}

	public List<String> getAllowedCustomOAuthServicesList() {
		if (!isScopeMapInited) {
			initAllowedCustomChanges();
		}
		return allowedCustomOAuthServicesList;
	}

	public Map<String, Map<String, BitSet>> getAllowedCustomOAuthScopesMap() {
		if (!isScopeMapInited) {
			initAllowedCustomChanges();
		}
		return allowedCustomOAuthScopesMap;
	}

	/**
	 * Parses entries of the form service.scope.operation. Example: "Crm.Users.READ" gives service
	 * "crm", scope "Users" and operation "read". The service is lowercased but the scope keeps its
	 * case, and a middle such as "a.b" in "x.a.b.read" stays whole. Each entry needs at least two
	 * dots, or substring throws. Entries for the same service and scope are merged with OR into
	 * one BitSet. Scopes are parsed only when services are set; otherwise both results stay null
	 * and the flag is still set.
	 */
	private synchronized void initAllowedCustomChanges() {
		if (isScopeMapInited) {
			return;
		}

		if (allowedCustomOAuthServices != null) {
			allowedCustomOAuthServicesList = Arrays.asList(allowedCustomOAuthServices.split(","));
			if (allowedCustomOAuthscopes != null) {
				Map<String, Map<String, BitSet>> allowedCustomOAuthScopesMap = new HashMap<String, Map<String, BitSet>>();
				String scopesList[] = allowedCustomOAuthscopes.split(",");
				for (String sc : scopesList) {
					String scopeArr[] = sc.toLowerCase().split("\\.");
					String serviceName = scopeArr[0];
					String scopeName = sc.substring(sc.indexOf(".") + 1, sc.lastIndexOf("."));
					OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length - 1]);

					Map<String, BitSet> scopeVsOps = null;
					if (allowedCustomOAuthScopesMap.containsKey(serviceName)) {
						scopeVsOps = allowedCustomOAuthScopesMap.get(serviceName);
					} else {
						scopeVsOps = new HashMap<String, BitSet>();
					}

					BitSet thisOpsBitSet = getBitSet(ops);
					BitSet oldOpsBitSet;
					if (scopeVsOps.containsKey(scopeName)) {
						oldOpsBitSet = scopeVsOps.get(scopeName);
					} else {
						oldOpsBitSet = new BitSet();
					}
					thisOpsBitSet.or(oldOpsBitSet);
					scopeVsOps.put(scopeName, thisOpsBitSet);
					allowedCustomOAuthScopesMap.put(serviceName, scopeVsOps);
				}
				this.allowedCustomOAuthScopesMap = allowedCustomOAuthScopesMap;
			}
			isScopeMapInited = true;
		} else {
			isScopeMapInited = true;
		}
	}

	/**
	 * ALL sets the bit of every value flagged as an operation, WRITE sets every write operation,
	 * and any other value sets only its own bit.
	 */
	private static BitSet getBitSet(OAuthTokenManager.OAuthScopeOperation ops) {
		BitSet bs = new BitSet();
		if (OAuthTokenManager.OAuthScopeOperation.ALL == ops) {
			for (OAuthTokenManager.OAuthScopeOperation oaps : OAuthTokenManager.OAuthScopeOperation.values()) {
				if (oaps.getIsOpeartion()) {
					bs.set(oaps.getValue());
				}
			}
		} else if (OAuthTokenManager.OAuthScopeOperation.WRITE == ops) {
			for (OAuthTokenManager.OAuthScopeOperation oaps : OAuthTokenManager.OAuthScopeOperation.values()) {
				if (oaps.getIsWriteOpeartion()) {
					bs.set(oaps.getValue());
				}
			}
		} else {
			bs.set(ops.getValue());
		}
		return bs;
	}

	/**
	 * The lookup receives null when the rule had no valid oauth-type attribute.
	 */
	public DefaultOAuthTokenManager.CustomOAuthAPIType getCustomOAuthType() {
		return DefaultOAuthTokenManager.CustomOAuthAPIType.getCustomOAuthAPIType(customOAuthType);
	}

	/**
	 * Returns the rule's accounts attribute only when it is an AccountsURLRule; anything else
	 * gives null.
	 */
	public static AccountsURLRule getAccountsURLRule(ActionRule rule) {
		if (!isNewSecurityMilestone) {
			return null;
		}
		Object actrule = rule.getAccountsAttribute();
		if (actrule != null && actrule instanceof AccountsURLRule) {
			return (AccountsURLRule) actrule;
		}
		return null;
	}
}
