package com.zoho.accounts.cache;

import com.adventnet.iam.OAuthToken;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects the validations of OAuth tokens (API keys) that this agent answered from its cache, so
 * they can be reported to the identity server's audit.
 */
public class AgentAuditUpdater
{
	static final ConcurrentLinkedQueue<Object[]> PENDING = new ConcurrentLinkedQueue<Object[]>();

	public static void enqOAuthTokenValidate(OAuthToken token, String serviceName, String remoteIp, String userAgent, boolean isOAuth)
	{
		PENDING.add(new Object[] { token, serviceName, remoteIp, userAgent, isOAuth, System.currentTimeMillis() });
	}
}
