// Stand-in for the Redis connection-pool library's pool settings (the library cannot be had).
package com.zoho.zcp.cache.cp.v100;

import com.zoho.zcp.cache.cp.v100.auth.CachePrivilege;

public class RedisPoolConfig
{
	int dbName;
	int maxActiveConn = 8;
	long maxWaitMillis = -1;
	int maxIdleConn = 8;
	CachePrivilege cachePrivilege;

	public static class Builder
	{
		private final RedisPoolConfig config = new RedisPoolConfig();

		public Builder setDbName(int dbName)
		{
			config.dbName = dbName;
			return this;
		}

		public Builder setMaxActiveConn(int maxActiveConn)
		{
			config.maxActiveConn = maxActiveConn;
			return this;
		}

		public Builder setMaxWaitMillis(long maxWaitMillis)
		{
			config.maxWaitMillis = maxWaitMillis;
			return this;
		}

		public Builder setMaxIdleConn(int maxIdleConn)
		{
			config.maxIdleConn = maxIdleConn;
			return this;
		}

		public Builder setCachePrivilege(CachePrivilege cachePrivilege)
		{
			config.cachePrivilege = cachePrivilege;
			return this;
		}

		public RedisPoolConfig build()
		{
			return config;
		}
	}
}
