// Stand-in for the identity agent's in-JVM cache of ServiceAPIAgentCache answers (services, roles,
// launcher entries): the first call of each method and arguments is sent to the identity server
// (IAMPDU, as IAMProxy sends it) and its answer is kept in this JVM until the clear calls drop it.
package com.zoho.accounts.cache.jvm.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPIAgentCache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceAPIAgentCacheImpl implements ServiceAPIAgentCache
{
	private static final Object NULL = new Object();
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

	public static void clearServiceCache()
	{
		CACHE.clear();
	}

	/** Drops the cached launcher entries (the notice's content is not needed). */
	public static void clearLauncherInfoCache(Object message)
	{
		CACHE.keySet().removeIf(key -> key.contains("LauncherInfo"));
	}

	private static Object fetch(String name, Class<?>[] types, Object... args) throws IAMException
	{
		Method method;
		try
		{
			method = ServiceAPIAgentCache.class.getMethod(name, types);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalStateException(e);
		}
		String key = IAMPDU.getNewUniqueId(method) + Arrays.toString(args);
		Object cached = CACHE.get(key);
		if (cached == null)
		{
			String response = IAMPDU.executeRemoteMethod(method, IAMPDU.getNewRequestData(method, args, IAMProxy.XML_FORMAT), IAMProxy._internalServerURL(), "systemcall=true", null, IAMProxy.XML_FORMAT, false, null);
			if (response.startsWith("IAMError:"))
			{
				String[] info = response.split(":");
				throw info.length == 4 ? new IAMException(info[1], info[2], info[3]) : new IAMException(info[1], info.length > 2 ? info[2] : null);
			}
			cached = "null".equals(response) ? NULL : IAMPDU.getReturnValue(method.getReturnType().getName(), response, IAMProxy.XML_FORMAT);
			CACHE.put(key, cached);
		}
		return cached == NULL ? null : cached;
	}

	/** For the methods that declare no IAMException: a failure is reported unchecked, and IAMProxy then asks the server itself. */
	private static Object fetchUnchecked(String name, Class<?>[] types, Object... args)
	{
		try
		{
			return fetch(name, types, args);
		}
		catch (IAMException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Service> getAllServices()
	{
		return (Collection<Service>) fetchUnchecked("getAllServices", new Class<?>[0]);
	}

	@Override
	public Service getService(String serviceName)
	{
		return (Service) fetchUnchecked("getService", new Class<?>[] { String.class }, serviceName);
	}

	@Override
	public Service getService(int serviceId)
	{
		return (Service) fetchUnchecked("getService", new Class<?>[] { int.class }, serviceId);
	}

	@Override
	public String getRoleNames(String serviceName)
	{
		return (String) fetchUnchecked("getRoleNames", new Class<?>[] { String.class }, serviceName);
	}

	@Override
	public Role getRole(int roleId)
	{
		return (Role) fetchUnchecked("getRole", new Class<?>[] { int.class }, roleId);
	}

	@Override
	public boolean isTrustedIP(String zaid) throws IAMException
	{
		return Boolean.TRUE.equals(fetch("isTrustedIP", new Class<?>[] { String.class }, zaid));
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, LauncherInfo> getAllLauncherInfo() throws IAMException
	{
		return (Map<String, LauncherInfo>) fetch("getAllLauncherInfo", new Class<?>[0]);
	}

	@Override
	public LauncherInfo getLauncherInfo(String appName) throws IAMException
	{
		return (LauncherInfo) fetch("getLauncherInfo", new Class<?>[] { String.class }, appName);
	}
}
