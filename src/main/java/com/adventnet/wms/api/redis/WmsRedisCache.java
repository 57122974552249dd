/*
 * Reads Redis hashes for callers through connections borrowed from WmsRedisConnectionPool, and
 * returns null instead of throwing when Redis is disabled or a read fails. Each public method
 * borrows a connection per request or per batch and hands it back in a finally block, so a failing
 * command still releases it. The pipeline reader splits a user list into batches. It sends large
 * batches as one pipelined round trip, reads small ones key by key, and records timings through
 * StatsManager.
 */
package com.adventnet.wms.api.redis;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.StatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class WmsRedisCache {

	public static final Logger LOGGER = Logger.getLogger(WmsRedisCache.class.getName());

	/**
	 * Returns every field and value of the hash at key. Null means Redis is disabled or the read
	 * threw, so callers must not treat null as an empty hash.
	 */
	public static Map<String, String> getMap(String key)
	{
		if (!ConfManager.isRedisEnabled())
		{
			return null;
		}

		Jedis jedis = getJedis();
		try
		{
			return jedis.hgetAll(key);
		}
		catch (Exception exp)
		{
			LOGGER.log(Level.WARNING, "[WMS] Unable to get data from Redis. KEY :" + key, exp);
			return null;
		}
		finally
		{
			returnJedis(jedis);
		}
	}

	/**
	 * Fetches only the named fields. The returned list follows the order of fields, with null
	 * entries for fields the hash lacks.
	 */
	public static List<String> getMap(String key, String... fields)
	{
		if (!ConfManager.isRedisEnabled())
		{
			return null;
		}

		Jedis jedis = getJedis();
		try
		{
			return jedis.hmget(key, fields);
		}
		catch (Exception exp)
		{
			LOGGER.log(Level.WARNING, "[WMS] Unable to get data from Redis. KEY :" + key + " FIELDS: " + Arrays.toString(fields), exp);
			return null;
		}
		finally
		{
			returnJedis(jedis);
		}
	}

	/**
	 * Any pool exception is logged and turned into null. The pool itself also returns null while
	 * the Redis manager is not initialized.
	 */
	private static Jedis getJedis()
	{
		try
		{
			return WmsRedisConnectionPool.getRedisConnection();
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "[WMS] Unable to get Jedis Object from Jedis Pool", ex);
		}
		return null;
	}

	private static void returnJedis(Jedis jedis)
	{
		WmsRedisConnectionPool.returnRedis(jedis);
	}

	/**
	 * Result keys are the user keys that were read. A batch that throws is logged and skipped, so
	 * its users are simply absent from the map.
	 */
	public static Map<String, Map<String, String>> getDataUsingPipeline(ArrayList<String> users)
	{
		int maxBatchCount = 50;
		int minBatchCount = 10;

		Hashtable<String, Response<Map<String, String>>> pipelineResponse = new Hashtable<String, Response<Map<String, String>>>();
		Map<String, Map<String, String>> userStatus = new HashMap<String, Map<String, String>>();

		long startTime = System.currentTimeMillis();
		Jedis jedis = null;
		Pipeline pipeline = null;

		// Batches hold up to 50 users. With 120 users the ranges are 0-49, 50-99 and 100-119, and
		// all are pipelined since each holds more than 10. With 105 users the last batch of 5 is
		// read key by key.
		for (int index = 0; index < users.size(); index += maxBatchCount)
		{
			List<String> subList = users.subList(index, index + Math.min(maxBatchCount, users.size() - index));

			try
			{
				jedis = getJedis();

				if (subList.size() > minBatchCount)
				{
					pipeline = jedis.pipelined();
					Hashtable<String, Response<Map<String, String>>> batchResponse = new Hashtable<String, Response<Map<String, String>>>();
					for (String user : subList)
					{
						Response<Map<String, String>> response = pipeline.hgetAll(user);
						batchResponse.put(user, response);
					}
					// sync sends the queued commands and fills the Response objects. The batch is
					// merged only after sync succeeds, so a failed batch leaves no responses
					// behind for the final loop.
					pipeline.sync();
					pipelineResponse.putAll(batchResponse);
					// startTime is set once before the loop and reset only in the key-by-key
					// branch, so this figure is the time elapsed since then, not this batch alone.
					StatsManager.addData("redis_pipeline", ConfManager.getProductId(), "Pipeline", "success", ConfManager.getLocalIP(), 1, System.currentTimeMillis() - startTime);
				}
				else
				{
					for (String user : subList)
					{
						startTime = System.currentTimeMillis();
						Map<String, String> response = jedis.hgetAll(user);
						StatsManager.addData("redis_pipeline", ConfManager.getProductId(), "Default", response != null ? "success" : "failed", ConfManager.getLocalIP(), 1, System.currentTimeMillis() - startTime);

						if (response != null)
						{
							userStatus.put(user, response);
						}
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "[WMS] Exception in WmsRedisCache - getDataUsingPipeline. users : " + users, e);
			}
			finally
			{
				returnJedis(jedis);
			}
		}

		// Response.get is valid here because only batches whose sync completed were added.
		for (String user : pipelineResponse.keySet())
		{
			userStatus.put(user, pipelineResponse.get(user).get());
		}

		return userStatus;
	}
}
