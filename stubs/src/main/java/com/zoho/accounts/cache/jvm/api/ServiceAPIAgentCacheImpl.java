// Stand-in for the identity agent's in-JVM cache of ServiceAPIAgentCache answers. It holds no
// answers: every method reports a miss (IllegalStateException), which IAMProxy takes as "ask the
// identity server". The clear calls therefore have nothing to drop.
package com.zoho.accounts.cache.jvm.api;

import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPIAgentCache;

import java.util.Collection;
import java.util.Map;

public class ServiceAPIAgentCacheImpl implements ServiceAPIAgentCache
{
	private static IllegalStateException miss()
	{
		return new IllegalStateException("not in the JVM cache");
	}

	public static void clearServiceCache()
	{
	}

	public static void clearLauncherInfoCache(Object message)
	{
	}

	@Override
	public Collection<Service> getAllServices()
	{
		throw miss();
	}

	@Override
	public Service getService(String serviceName)
	{
		throw miss();
	}

	@Override
	public Service getService(int serviceId)
	{
		throw miss();
	}

	@Override
	public String getRoleNames(String serviceName)
	{
		throw miss();
	}

	@Override
	public Role getRole(int roleId)
	{
		throw miss();
	}

	@Override
	public boolean isTrustedIP(String zaid)
	{
		throw miss();
	}

	@Override
	public Map<String, LauncherInfo> getAllLauncherInfo()
	{
		throw miss();
	}

	@Override
	public LauncherInfo getLauncherInfo(String appName)
	{
		throw miss();
	}
}
