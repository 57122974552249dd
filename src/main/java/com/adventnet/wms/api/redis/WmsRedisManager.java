/*
 * Tracks where Redis lives and keeps the connection pool pointed there. On class load it asks the
 * WMS API for the current Redis address and builds the pool, and later refreshes rebuild it.
 * Refreshes run synchronously on the caller's thread, guarded by an in-progress flag and a
 * 10-second throttle. A failed fetch sets isfailed. After that, every isInitialized call reports
 * false and asks for another refresh until one succeeds.
 */
package com.adventnet.wms.api.redis;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.WmsApiDispatcher;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsRedisManager
{

    public static final Logger LOGGER = Logger.getLogger(WmsRedisManager.class.getName());
    /**
     * A Thread wrapper around the updater. Only its run method is called, so no separate thread is
     * started.
     */
    private static Thread redisclusterupdater = null;
    private static boolean isinitialized = false;
    /**
     * Set before a refresh. It is cleared by updateRedisCluster on success or by the updater's
     * catch block on failure.
     */
    private static boolean isrefreshing = false;
    private static boolean isfailed = false;
    private static String redisip = null;
    private static int redisdb = 0;
    /**
     * Starts at -1 so the first refresh is never throttled.
     */
    private static long lastRefreshTime = -1;

    private static final long REDIS_REFRESH_INTERVAL = 10000; //10sec
    static
    {
        try
        {
            redisclusterupdater = new Thread(new RedisClusterUpdater(), "redisclusterupdater");
            // Loading this class performs the first network fetch, so the first use of any member
            // waits for it.
            refreshRedisCluster();
        }
        catch (Exception exp)
        {
            LOGGER.log(Level.SEVERE, "WMS -  Unable to initialize Redis Cluster. IP: " + getRedisIP(), exp);
        }
    }

    public static synchronized void refreshRedisCluster()
    {
        if (isrefreshing)
        {
            LOGGER.log(Level.INFO, "WMS - Redis Cluster refreshing. Returning.");
            return;
        }
        long timeDiff = System.currentTimeMillis() - lastRefreshTime;
        // Attempts less than 10000 ms apart are dropped, whether the previous one succeeded or
        // not.
        if(timeDiff < REDIS_REFRESH_INTERVAL)
        {
            LOGGER.log(Level.INFO, "WMS - Skipping redis cluster refresh");
            return;
        }
        isrefreshing = true;
        // run, not start: the fetch and the pool rebuild finish before this method returns and
        // releases the lock.
        redisclusterupdater.run();
        // Stamped after success or failure alike, so a failed attempt also delays the next try by
        // 10 seconds.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Fields absent from rc keep their old values here, but the whole map still goes to the pool.
     */
    public static void updateRedisCluster(Hashtable rc)
    {
        if (rc.get("ip") != null)
        {
            redisip = (String) rc.get("ip");
        }
        if (rc.get("db") != null)
        {
            redisdb = Integer.parseInt("" + rc.get("db"));
        }
        // The first successful update builds the pool; later ones destroy and rebuild it.
        if (isinitialized)
        {
            WmsRedisConnectionPool.reInitialize(rc);
        }
        else
        {
            WmsRedisConnectionPool.initialize(rc);
        }
        isfailed = false;
        isrefreshing = false;
        isinitialized = true;
    }

    public static boolean isInitialized()
    {
        // While the last refresh has failed, this returns false even if an older pool still
        // exists. The call itself may also run a blocking refresh.
        if (isfailed)
        {
            refreshRedisCluster();
            return false;
        }
        return isinitialized;
    }

    public static String getRedisIP()
    {
        return redisip;
    }

    public static int getRedisDB()
    {
        return redisdb;
    }

    static class RedisClusterUpdater implements Runnable
    {

        public void run()
        {
            Hashtable rediscluster = null;
            try
            {
                LOGGER.log(Level.INFO, "WMS - Updating Redis Cluster");
                // The request identifies this server by blog and route path. The reply is cast to
                // a Hashtable carrying ip, port, db and the credentials the pool reads.
                Hashtable<String, String> server = new Hashtable<String, String>();
                server.put("blog", ConfManager.getBlog());
                server.put("apikey", DistributionManager.getRoutePath());
                server.put("auth", "true");

                Hashtable<String, Hashtable<String, String>> params = new Hashtable<String, Hashtable<String, String>>();
                params.put("server", server);

                rediscluster = (Hashtable) WmsApiDispatcher.dispatchNow(params, "getapiredis");
                LOGGER.log(Level.INFO, "WMS - Received latest Redis Cluster. IP: {0} Port: {1} DB: {2}", new Object[]
                {
                    rediscluster.get("ip"), rediscluster.get("port"), rediscluster.get("db")
                });
                updateRedisCluster(rediscluster);
                LOGGER.log(Level.INFO, "WMS - Updated Redis Cluster. IP: {0} Port: {1} DB: {2}", new Object[]
                {
                    rediscluster.get("ip"), rediscluster.get("port"), rediscluster.get("db")
                });
            }
            catch (Exception exp)
            {
                LOGGER.log(Level.SEVERE, "WMS - Unable to update Redis Cluster. IP: " + (rediscluster != null && rediscluster.get("ip") != null ? rediscluster.get("ip") : rediscluster), exp);
                // isinitialized is left as it was; isfailed is what makes isInitialized return
                // false.
                isfailed = true;
                isrefreshing = false;
            }
        }
    }
}
