// Stand-in for the Redis connection-pool library's credential provider holder (the library cannot
// be had): the provider is asked for the credentials each time a pool is made.
package com.zoho.zcp.cache.cp.v100.auth;

import java.util.Map;
import java.util.concurrent.Callable;

public class CacheCredential
{
	private final Callable<Map<CachePrivilege, Credential>> provider;

	private CacheCredential(Callable<Map<CachePrivilege, Credential>> provider)
	{
		this.provider = provider;
	}

	public Credential getCredential(CachePrivilege privilege) throws Exception
	{
		Map<CachePrivilege, Credential> credentials = provider == null ? null : provider.call();
		return credentials == null ? null : credentials.get(privilege);
	}

	public static class Builder
	{
		private Callable<Map<CachePrivilege, Credential>> provider;

		public Builder setCredentialProvider(Callable<Map<CachePrivilege, Credential>> provider)
		{
			this.provider = provider;
			return this;
		}

		public CacheCredential build()
		{
			return new CacheCredential(provider);
		}
	}
}
