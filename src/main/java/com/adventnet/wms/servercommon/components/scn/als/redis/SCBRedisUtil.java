/*
 * A static front for SCBRedisHandler: initialize stores the handler that every later call uses.
 * Each method forwards to that handler, then logs and swallows any exception, so callers never
 * receive one.
 */
package com.adventnet.wms.servercommon.components.scn.als.redis;

import com.adventnet.wms.servercommon.components.scn.als.SCBRedisHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service callbacks' redis commands, on the handler given at initialize. A failing command is
 * logged: a read then answers null (an empty map for hgetALL).
 */
public class SCBRedisUtil
{
	private static Logger logger = Logger.getLogger(SCBRedisUtil.class.getName());

	/**
	 * Null until initialize runs; a call before then throws NullPointerException inside the try,
	 * which is logged like a redis failure.
	 */
	private static SCBRedisHandler redisHandler;

	public static void initialize(SCBRedisHandler handler)
	{
		redisHandler = handler;
	}

	public static String get(String key)
	{
		try
		{
			return redisHandler.get(key);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "SCN --> redis get failed key = " + key, e);
			// A caller cannot tell this null from a null the handler itself returns.
			return null;
		}
	}

	public static void set(String key, String value)
	{
		try
		{
			redisHandler.set(key, value);
		}
		catch (Exception e)
		{
			// The caller is not told that the write failed; only the log records it.
			logger.log(Level.SEVERE, "SCN --> redis set failed key = " + key, e);
		}
	}

	public static void delete(String key)
	{
		try
		{
			redisHandler.delete(key);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "SCN --> redis delete failed key = " + key, e);
		}
	}

	public static void hset(String key, String field, String value)
	{
		try
		{
			redisHandler.hset(key, field, value);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "SCN --> redis hset failed key = " + key + " field = " + field, e);
		}
	}

	public static void hdel(String key, String field)
	{
		try
		{
			redisHandler.hdel(key, field);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "SCN --> redis hdel failed key = " + key + " field = " + field, e);
		}
	}

	public static Map<String, String> hgetALL(String key)
	{
		try
		{
			return redisHandler.hgetALL(key);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "SCN --> redis hgetALL failed key = " + key, e);
			// A failure returns an empty map instead of null, so callers can iterate without a
			// null check, but it looks the same as an empty hash.
			return new HashMap<String, String>();
		}
	}
}
