package com.zoho.accounts.cache.impl;

import com.zoho.accounts.cache.IAMClusterHash;

import redis.clients.jedis.util.JedisClusterCRC16;

/**
 * The hash of a cache key: its CRC16 slot (0 to 16383), as Redis Cluster computes it; the nodes'
 * ranges cover the slots.
 */
public class IAMClusterHashImpl implements IAMClusterHash
{
	@Override
	public long getHash(String key)
	{
		return JedisClusterCRC16.getSlot(key);
	}
}
