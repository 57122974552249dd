/*
 * Pools idle HTTP keep-alive connections so a later request to the same endpoint can reuse an open
 * channel. Direct connections sit in a FIFO queue per "host:port" key. Proxied connections are
 * grouped under one HttpProxyKeepaliveConnection per proxy "host:port", which carries that proxy's
 * credentials. updateConnectionInfo stores a connection with an expiry of now plus
 * keepaliveTimeout, and getAvailableConnection takes one back out. For direct connections, storing
 * registers the entry with KeepaliveTimeOutListener.TRACKER and taking removes it, so the timer
 * only sees idle entries. isExpired and handleExpired close and unregister entries whose channel
 * is closed or whose time has passed.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;

public class ConnectionManager
{

    private static Logger logger = Logger.getLogger(ConnectionManager.class.getName());
    /**
     * Maps "host:port" to the idle direct connections for that endpoint; the head of a queue is
     * the entry stored earliest.
     */
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<HttpKeepaliveConnection>> connection = new ConcurrentHashMap<String, ConcurrentLinkedQueue<HttpKeepaliveConnection>>();
    private static ConcurrentHashMap<String, HttpProxyKeepaliveConnection> proxyConnection = new ConcurrentHashMap<String, HttpProxyKeepaliveConnection>();
    /**
     * Matched against the bare host without its port; an empty set excludes nothing.
     */
    private static HashSet<String> excludedomains = new HashSet<String>();

    /**
     * Stays -1 until init runs; it caps how many idle connections a host queue may hold.
     */
    private static int keepaliveThreshold = -1;
    private static long keepaliveTimeout = -1;
    private static boolean keepalive = false;
    private static boolean initialized = false;

    /**
     * Only the first call takes effect; later calls keep the first threshold and timeout.
     */
    public static void init(int threshold, long timeout)
    {
        if (!initialized)
        {
            initialized = true;
            keepaliveThreshold = threshold;
            keepaliveTimeout = timeout;
            keepalive = true;
            logger.log(Level.INFO, "Connection Manager Initialized !!!");
        }
    }

    public static void setExcludeKeepaliveDomains(String domains)
    {
        // Ignored before init or for an empty string; a non-empty list replaces the whole previous
        // set.
        if (initialized && domains.length() > 0)
        {
            excludedomains = getHashSet(domains);
        }
    }

    public static synchronized boolean updateConnectionInfo(String reqid, String host, int port, SocketChannel sc, SelectionKey key, SSLEngine engine)
    {
        try
        {
            if (excludedomains != null && !excludedomains.isEmpty() && excludedomains.contains(host))
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }

        if (!isChannelOpen(sc))
        {
            return false;
        }

        try
        {
            //Regular Connection
            if (connection.containsKey(getHost(host, port)))
            {
                ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = connection.get(getHost(host, port));
                // With threshold 2, a queue already holding 2 connections fails this test, so the
                // method returns false and the connection is not pooled.
                if ((queue.size()) < keepaliveThreshold)
                {
                    return update(reqid, sc, key, engine, getHost(host, port), queue);
                }
            }
            else
            {
                ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = new ConcurrentLinkedQueue<HttpKeepaliveConnection>();
                // A host with no queue yet gets its first entry without a threshold check; update
                // also puts the new queue into the map.
                return update(reqid, sc, key, engine, getHost(host, port), queue);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in Update Connection Info : ", e);
        }
        return false;
    }

    public static synchronized boolean updateConnectionInfo(String reqid, String proxyhost, int proxyport, String host, int port, String proxyUsername, String proxyPassword, SocketChannel sc, SelectionKey key, SSLEngine engine)
    {
        try
        {
            if (excludedomains != null && !excludedomains.isEmpty() && excludedomains.contains(host))
            {
                return false;
            }
        }
        catch (Exception e)
        {
        }

        if (!isChannelOpen(sc))
        {
            logger.log(Level.INFO, "Channel is closed before update channel information");
            return false;
        }

        try
        {
            if (proxyConnection.containsKey(getHost(proxyhost, proxyport)))
            {
                long connectionExpireTime = System.currentTimeMillis() + keepaliveTimeout;
                HttpProxyKeepaliveConnection obj = proxyConnection.get(getHost(proxyhost, proxyport));
                // A known proxy whose stored credentials differ from these is not pooled; the
                // method falls through to return false.
                if (obj.getProxyUsername().equals(proxyUsername) && obj.getProxyPassword().equals(proxyPassword))
                {
                    return obj.addConnection(reqid, getHost(host, port), sc, key, engine, connectionExpireTime);
                }
            }
            else
            {
                long connectionExpireTime = System.currentTimeMillis() + keepaliveTimeout;
                // The proxy entry is registered in the map before its first connection is added.
                HttpProxyKeepaliveConnection obj = new HttpProxyKeepaliveConnection(getHost(proxyhost, proxyport), proxyUsername, proxyPassword, keepaliveThreshold);
                proxyConnection.put(getHost(proxyhost, proxyport), obj);
                return obj.addConnection(reqid, getHost(host, port), sc, key, engine, connectionExpireTime);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in update Connection Info : ", e);
        }
        return false;
    }

    public static synchronized HttpKeepaliveConnection getAvailableConnection(String domain, int port)
    {
        try
        {
            String host = getHost(domain, port);
            if (!connection.containsKey(host))
            {
                return null;
            }

            ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = connection.get(host);

            if (queue.isEmpty())
            {
                return null;
            }

            // poll returns the oldest idle connection, FIFO, and leaves the queue key in place
            // even when this empties it.
            HttpKeepaliveConnection obj = queue.poll();
            // Leaving the timer means a connection handed back for reuse cannot be expired while a
            // request is using it.
            KeepaliveTimeOutListener.TRACKER.remove(obj.getObjid(), obj.getConnectionExpireTime(), obj);
            return obj;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in getConnection : ", e);
            return null;
        }
    }

    public static synchronized HttpKeepaliveConnection getAvailableConnection(String proxyHost, int proxyPort, String domain, int port, String proxyUsername, String proxyPassword)
    {
        try
        {
            if (!proxyConnection.containsKey(getHost(proxyHost, proxyPort)))
            {
                return null;
            }
            HttpProxyKeepaliveConnection obj = proxyConnection.get(getHost(proxyHost, proxyPort));
            // Reuse requires the same proxy credentials the proxy entry was created with, and then
            // a connection to this exact target "host:port".
            if (proxyUsername.equals(obj.getProxyUsername()) && proxyPassword.equals(obj.getProxyPassword()))
            {
                if (obj.isConnectedHost(getHost(domain, port), proxyUsername, proxyPassword))
                {
                    return obj.getConnection(getHost(domain, port), proxyUsername, proxyPassword);
                }
            }
            return null;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in getConnection : ", e);
            return null;
        }
    }

    public static boolean isExpired(HttpKeepaliveConnection obj)
    {
        try
        {
            // Expired means the channel is closed or the current time is past the stored expiry;
            // any exception, such as a null argument, also counts as expired.
            if (!isChannelOpen(obj.getSocketChannel()) || (System.currentTimeMillis() > obj.getConnectionExpireTime()))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /**
     * Proxied entries arrive as a Hashtable holding the connection under "connectioninfo" and its
     * proxy under "proxyinfo".
     */
    public static boolean isExpired(Hashtable<String, Object> ht)
    {
        try
        {
            return isExpired((HttpKeepaliveConnection) ht.get("connectioninfo"));
        }
        catch (Exception e)
        {
            return true;
        }
    }

    public static void handleExpired(HttpKeepaliveConnection obj)
    {
        try
        {
            String host = obj.getHost();
            if (connection.containsKey(host))
            {
                ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = connection.get(host);

                if (queue.contains(obj))
                {
                    queue.remove(obj);
                }
                // isQueueEmpty already drops the host key when its queue is empty, so the second
                // containsKey check usually finds it gone.
                if (isQueueEmpty(host))
                {
                    if (connection.containsKey(host))
                    {
                        removeHost(host);
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in removeFromQueue : ", e);
        }
        finally
        {
            // The key is closed in finally, so the channel is released even if the map cleanup
            // throws.
            NIOCommonUtil.safeClose(obj.getSelectionKey());
        }
    }

    public static void handleExpired(Hashtable<String, Object> ht)
    {
        try
        {
            HttpProxyKeepaliveConnection proxy = (HttpProxyKeepaliveConnection) ht.get("proxyinfo");
            HttpKeepaliveConnection keepaliveconnection = (HttpKeepaliveConnection) ht.get("connectioninfo");
            proxy.handleExpired(keepaliveconnection);
            // A proxy entry with no connections left is removed from the map; any exception here
            // is swallowed.
            if (proxy.isEmpty())
            {
                proxyConnection.remove(proxy.getProxyHostName());
            }
        }
        catch (Exception e)
        {
        }
    }

    public static boolean isKeepaliveEnabled()
    {
        return keepalive;
    }

    private static boolean update(String reqid, SocketChannel sc, SelectionKey key, SSLEngine engine, String host, ConcurrentLinkedQueue<HttpKeepaliveConnection> queue)
    {
        try
        {
            if (!isChannelOpen(sc))
            {
                return false;
            }
            // With keepaliveTimeout 30000 and a current time of 1000, the entry expires at 31000.
            long connectionExpireTime = System.currentTimeMillis() + keepaliveTimeout;
            HttpKeepaliveConnection keepalive = new HttpKeepaliveConnection(reqid, host, sc, key, engine, connectionExpireTime);
            queue.add(keepalive);
            // The put is what registers a newly created queue; for an existing queue it puts back
            // the same object.
            connection.put(host, queue);
            // The tracker is keyed by reqid with the same expiry time, so it can expire this idle
            // entry.
            KeepaliveTimeOutListener.TRACKER.touch(reqid, connectionExpireTime, keepalive);
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in updation : ", e);
            return false;
        }
    }

    private static void removeHost(String host)
    {
        try
        {
            if (connection.containsKey(host))
            {
                connection.remove(host);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception in remove host : ", e);
        }
    }

    /**
     * A missing host counts as empty, and an empty queue has its host removed as a side effect.
     */
    private static boolean isQueueEmpty(String host)
    {
        try
        {
            if (!connection.containsKey(host))
            {
                return true;
            }
            if (!connection.get(host).isEmpty())
            {
                return false;
            }
            removeHost(host);
            return true;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    private static boolean isChannelOpen(SocketChannel sc)
    {
        try
        {
            // A null channel throws here and is reported as closed.
            return sc.isOpen();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * "a.com, b.com" gives {"a.com", "b.com"}; each token is trimmed, and an empty input yields
     * null.
     */
    private static HashSet<String> getHashSet(String domains)
    {
        try
        {
            if (domains.length() == 0)
            {
                return null;
            }
            HashSet<String> set = new HashSet<String>();
            StringTokenizer st = new StringTokenizer(domains, ",");
            while (st.hasMoreTokens())
            {
                set.add(st.nextToken().trim());
            }
            return set;
        }
        catch (Exception e)
        {
            return new HashSet<String>();
        }
    }

    /**
     * ("example.com", 443) gives "example.com:443", the key format used by both maps.
     */
    private static String getHost(String host, int port)
    {
        return host + ":" + port;
    }
}
