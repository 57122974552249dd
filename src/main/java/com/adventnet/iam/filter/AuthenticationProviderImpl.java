package com.adventnet.iam.filter;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.Authenticator;

/**
 * The identity agent's authentication provider for a security filter instance: it carries the
 * agent settings of that filter (IAMFilterConfigurations).
 */
public class AuthenticationProviderImpl implements Authenticator
{
	private final IAMFilterConfigurations iamFilterConfig;

	public AuthenticationProviderImpl(IAMFilterConfigurations iamFilterConfig)
	{
		this.iamFilterConfig = iamFilterConfig;
	}

	public IAMFilterConfigurations getIAMFilterConfig()
	{
		return iamFilterConfig;
	}

	/** Drops the cached app (org type, client portal) settings; they are read again on use. */
	public static void redisMessageClearAppConfig()
	{
		IAMUtil.reinitClientPortalConfigurationCache();
	}
}
