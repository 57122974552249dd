package com.adventnet.iam;

import com.adventnet.iam.security.ActionRule;

/**
 * Validates an OAuth token on behalf of another service, whose signed custom header names the
 * scopes of its source. Enabled by the system configuration "custom.oauth.service.enabled".
 */
public class CustomOAuthTokenManager extends DefaultOAuthTokenManager
{
	/** The rule attribute naming the source service's scope header. */
	public static final String SOURCE_SCOPE_ATTRIBUTE = "source-oauthscope-header";

	protected final String customToken;

	public CustomOAuthTokenManager(String token, String customToken)
	{
		super(token);
		this.customToken = customToken;
	}

	public static boolean getIsCustomOAuthService()
	{
		return "true".equalsIgnoreCase(IAMProxy.getProperty("custom.oauth.service.enabled", "false"));
	}

	public static String getSourceOAuthScopeHeader(ActionRule rule)
	{
		return rule == null ? null : rule.getCustomAttribute(SOURCE_SCOPE_ATTRIBUTE);
	}
}
