// Stand-in for the app-security library's ActionRule: the rule the security filter matched for a
// request URL (request attribute "urlrule"), with its authentication and OAuth-scope settings.
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionRule
{
	private final Map<String, String> customAttributes = new HashMap<String, String>();
	private Object accountsAttribute;
	private List<String> authTypeList;
	private List<String> oauthScopeList;
	private List<String> orgOAuthScopeList;
	private String operationType;
	private boolean api;
	private boolean authenticationRequired = true;

	public String getCustomAttribute(String name)
	{
		return customAttributes.get(name);
	}

	public void setCustomAttribute(String name, String value)
	{
		customAttributes.put(name, value);
	}

	public Object getAccountsAttribute()
	{
		return accountsAttribute;
	}

	public void setAccountsAttribute(Object accountsAttribute)
	{
		this.accountsAttribute = accountsAttribute;
	}

	public List<String> getAuthTypeList()
	{
		return authTypeList;
	}

	public void setAuthTypeList(List<String> authTypeList)
	{
		this.authTypeList = authTypeList;
	}

	public List<String> getOAuthScopeList()
	{
		return oauthScopeList;
	}

	public void setOAuthScopeList(List<String> oauthScopeList)
	{
		this.oauthScopeList = oauthScopeList;
	}

	public List<String> getOrgOAuthScopeList()
	{
		return orgOAuthScopeList;
	}

	public void setOrgOAuthScopeList(List<String> orgOAuthScopeList)
	{
		this.orgOAuthScopeList = orgOAuthScopeList;
	}

	public String getOperationType()
	{
		return operationType;
	}

	public void setOperationType(String operationType)
	{
		this.operationType = operationType;
	}

	public boolean isAPI()
	{
		return api;
	}

	public void setAPI(boolean api)
	{
		this.api = api;
	}

	public boolean isAuthenticationRequired()
	{
		return authenticationRequired;
	}

	public void setAuthenticationRequired(boolean authenticationRequired)
	{
		this.authenticationRequired = authenticationRequired;
	}
}
