package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the agent cache settings in step with the identity server: the cache pool names and the
 * accounts configuration are read again after the server asks for it.
 */
public class AgentCacheReloader
{
	private static final Logger LOGGER = Logger.getLogger(AgentCacheReloader.class.getName());
	private static volatile boolean constantsInited = false;

	public static void checkAndInitAgentCacheConstants()
	{
		if (!constantsInited)
		{
			initAgentCacheConstants();
		}
	}

	/** The pool names are loaded again on their next use. */
	public static synchronized void initAgentCacheConstants()
	{
		MemCacheConstants.clearPoolNames();
		constantsInited = true;
	}

	public static void initAgentAccountsConfigurations()
	{
		try
		{
			AccountsConfiguration.initConfiguration(IAMProxy._getIAMInstance().getServiceAPI().getAccountsConfigurations());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to reload the accounts configuration", e);
		}
	}
}
