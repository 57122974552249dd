// Stand-in for the identity agent's in-JVM answers of CacheAPIAgentCache (which declares none).
package com.zoho.accounts.cache.jvm.api;

import com.adventnet.iam.CacheAPIAgentCache;

public class CacheAPIAgentCacheImpl implements CacheAPIAgentCache
{
}
