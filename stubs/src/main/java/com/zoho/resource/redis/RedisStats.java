// Stand-in for the REST-resource framework's RedisStats: whether Redis statistics are being taken.
package com.zoho.resource.redis;

public class RedisStats
{
	private static volatile boolean running = false;

	public static void startRedisStats()
	{
		running = true;
	}

	public static void stopRedisStats()
	{
		running = false;
	}

	public static boolean isRunning()
	{
		return running;
	}
}
