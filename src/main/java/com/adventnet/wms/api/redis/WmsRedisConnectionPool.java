/*
 * Holds the single static Jedis pool that WmsRedisCache borrows from. WmsRedisManager builds it
 * with initialize the first time the Redis address arrives and swaps it through reInitialize on
 * later updates. getRedisConnection refuses to lend until the manager reports itself initialized.
 * Connections go back through returnRedis, which closes them.
 */
package com.adventnet.wms.api.redis;

import com.adventnet.wms.api.ConfManager;

import java.time.Duration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class WmsRedisConnectionPool
{

    public final static Logger LOGGER = Logger.getLogger(WmsRedisConnectionPool.class.getName());
    /**
     * Null until the first initialize; on each re-initialization it is replaced by a new pool
     * rather than reset.
     */
    private static JedisPool jedisPool = null;
    private static int defaultMaxActiveConn = 8;
    private static int defaultReadTimeOut = 2000;

    protected static void initialize(Hashtable config)
    {
        JedisPoolConfig jpc = new JedisPoolConfig();
        // Values below 1 fall back to 8 connections and a 2000 ms timeout. The same timeout bounds
        // both the wait for a free connection and socket reads.
        int maxtotal = ConfManager.getRedisMaxConnection(), readtimeout = ConfManager.getRedisReadTimeOut();
        if (maxtotal < 1)
        {
            maxtotal = defaultMaxActiveConn;
        }
        jpc.setMaxTotal(maxtotal);
        if (readtimeout < 1)
        {
            readtimeout = defaultReadTimeOut;
        }
        jpc.setMaxWait(Duration.ofMillis(readtimeout));

        // The config map supplies ip, port, username, password and db. Port and db go through
        // string concatenation, so either a String or a number parses.
        jedisPool = new JedisPool(jpc, (String) config.get("ip"), Integer.parseInt("" + config.get("port")), readtimeout, (String) config.get("username"), (String) config.get("password"), Integer.parseInt("" + config.get("db")));
        LOGGER.info("WMS -> Initializing RedisConnection. max total : " + maxtotal + " | readtimeout : " + readtimeout);
    }

    protected static void reInitialize(Hashtable config)
    {
        // The old pool's connections are closed before the new pool is built from the fresh
        // config.
        jedisPool.destroy();
        initialize(config);
    }

    public static Jedis getRedisConnection() throws Exception
    {
        // This check can itself trigger a throttled cluster refresh when the last one failed. Null
        // tells the caller Redis is not ready.
        if (!WmsRedisManager.isInitialized())
        {
            return null;
        }
        Jedis jedis = null;
        try
        {
            jedis = jedisPool.getResource();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return jedis;
    }

    private static void returnBrokenRedis(Jedis jedis)
    {
        try
        {
            if (jedis != null)
            {
				jedis.close();
                LOGGER.log(Level.FINE, "WMS -> Successfully returned the broken resource");
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "WMS -> Exception returning redis broken connection", ex);
        }
    }

    public static void returnRedis(Jedis jedis)
    {
        try
        {
            if (jedis != null)
            {
				// For a pooled Jedis, close hands the connection back to its pool rather than
				// ending it.
				jedis.close();
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "WMS -> Exception returning redis connection", ex);
        }

    }
}
