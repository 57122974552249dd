// Stand-in for the Redis connection-pool library's cache privilege (the library cannot be had).
package com.zoho.zcp.cache.cp.v100.auth;

public enum CachePrivilege
{
	AGENT_READ_WRITE
}
