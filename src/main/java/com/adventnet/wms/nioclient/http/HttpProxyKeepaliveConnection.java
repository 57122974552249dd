/*
 * Pools idle keep-alive connections reached through one proxy, in a queue per target host capped
 * at keepaliveThreshold. Each pooled connection is registered with
 * KeepaliveTimeOutListener.TRACKER as a Hashtable holding this pool under "proxyinfo" and the
 * connection under "connectioninfo". getConnection and isConnectedHost answer only callers whose
 * username and password equal the ones given at construction. getConnection passes the polled
 * connection to TRACKER.remove, while handleExpired drops an expired one from its queue and closes
 * its selection key.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;

public class HttpProxyKeepaliveConnection {

    private String proxyhost;
    private String proxyUsername;
    private String proxyPassword;
    private int keepaliveThreshold;

    /**
     * Host name to its queue of idle connections, shared by every method; getConnection,
     * handleExpired and isConnectedHost remove a host's entry when they find its queue empty.
     */
    private Hashtable<String, ConcurrentLinkedQueue<HttpKeepaliveConnection>> connection;

    private Logger logger = Logger.getLogger(HttpProxyKeepaliveConnection.class.getName());

    public HttpProxyKeepaliveConnection(String proxyhost, String proxyUsername, String proxyPassword, int threashold) {
        connection = new Hashtable<String, ConcurrentLinkedQueue<HttpKeepaliveConnection>>();
        this.proxyhost = proxyhost;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.keepaliveThreshold = threashold;
    }

    /**
     * Returns true when the connection was pooled. With keepaliveThreshold 3, a queue of 2 grows
     * to 3 and gives true, while a queue of 3 gives false and the caller keeps the connection. An
     * absent or empty queue goes to addNewConnection, so one connection is pooled even with a
     * threshold of 0. Any exception is logged and gives false.
     */
    @SuppressWarnings("unchecked")
    public boolean addConnection(String reqid, String host, SocketChannel sc, SelectionKey key, SSLEngine engine, long connectionExpireTime) {
        try {
            if (this.connection.containsKey(host)) {

                ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = this.connection.get(host);
                if (!queue.isEmpty()) {
                    if (queue.size() < keepaliveThreshold) {
                        HttpKeepaliveConnection obj = new HttpKeepaliveConnection(reqid, host, sc, key, engine, connectionExpireTime);
                        queue.add(obj);

                        this.connection.put(host, queue);
                        // The tracker entry pairs this pool with the connection, and getConnection
                        // later builds the same pair to remove it.
                        Hashtable ht = new Hashtable();
                        ht.put("proxyinfo", this);
                        ht.put("connectioninfo", obj);
                        KeepaliveTimeOutListener.TRACKER.touch(reqid, connectionExpireTime, ht);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return this.addNewConnection(reqid, host, sc, key, engine, connectionExpireTime);
                }
            } else {
                return this.addNewConnection(reqid, host, sc, key, engine, connectionExpireTime);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in add Proxy Connection : ", e);
        }
        return false;
    }

    /**
     * Puts a fresh one-element queue under host, replacing the empty queue if one existed, and
     * registers with TRACKER the same way as addConnection.
     */
    @SuppressWarnings("unchecked")
    private boolean addNewConnection(String reqid, String host, SocketChannel sc, SelectionKey key, SSLEngine engine, long connectionExpireTime) {
        try {
            HttpKeepaliveConnection obj = new HttpKeepaliveConnection(reqid, host, sc, key, engine, connectionExpireTime);

            ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = new ConcurrentLinkedQueue<HttpKeepaliveConnection>();
            queue.add(obj);
            this.connection.put(host, queue);

            Hashtable ht = new Hashtable();
            ht.put("proxyinfo", this);
            ht.put("connectioninfo", obj);
            KeepaliveTimeOutListener.TRACKER.touch(reqid, connectionExpireTime, ht);
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in add New Proxy Connection : ", e);
        }
        return false;
    }

    /**
     * Hands out the oldest pooled connection for host. It returns null when the credentials
     * differ, when no queue exists or the queue is empty, or when any step throws.
     */
    @SuppressWarnings("unchecked")
    public HttpKeepaliveConnection getConnection(String host, String username, String password) {
        try {
            if (!isValidCredentials(username, password)) {
                return null;
            }

            if (!this.connection.containsKey(host)) {
                return null;
            }

            ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = this.connection.get(host);
            if (queue.isEmpty()) {
                this.connection.remove(host);
                return null;
            }

            HttpKeepaliveConnection obj = queue.poll();
            Hashtable ht = new Hashtable();
            ht.put("proxyinfo", this);
            ht.put("connectioninfo", obj);
            // Removal uses the connection's own id and expiry time and the same two-key Hashtable
            // as when it was added.
            KeepaliveTimeOutListener.TRACKER.remove(obj.getObjid(), obj.getConnectionExpireTime(), ht);

            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes an expired connection from its host's queue if it is still there, then drops the
     * host entry once the queue is empty.
     */
    @SuppressWarnings("unchecked")
    public void handleExpired(HttpKeepaliveConnection obj) {
        try {
            String host = obj.getHost();
            if (this.connection.containsKey(host)) {
                ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = this.connection.get(host);
                if (queue.contains(obj)) {
                    queue.remove(obj);
                }

                if (queue.isEmpty() || queue.size() == 0) {
                    this.connection.remove(host);
                }
            }
        } catch (Exception e) {
        } finally {
            // The key is closed in finally, so it is closed even when the connection was already
            // out of the queue or the lookup threw.
            NIOCommonUtil.safeClose(obj.getSelectionKey());
        }
    }

    /**
     * True only for matching credentials and a non-empty queue. An empty queue is removed, and a
     * host with no queue makes get return null, whose use throws and ends in false.
     */
    public boolean isConnectedHost(String host, String username, String password) {
        try {
            if (!isValidCredentials(username, password)) {
                return false;
            }

            ConcurrentLinkedQueue<HttpKeepaliveConnection> queue = this.connection.get(host);
            if (!queue.isEmpty()) {
                return true;
            }

            this.connection.remove(host);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEmpty() {
        try {
            if (!this.connection.isEmpty() || this.connection.size() > 0) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public String getProxyHostName() {
        return this.proxyhost;
    }

    public String getProxyUsername() {
        return this.proxyUsername;
    }

    public String getProxyPassword() {
        return this.proxyPassword;
    }

    /**
     * equals is called on the stored values, so a null argument gives false, and a null stored
     * value throws and is caught as false.
     */
    private boolean isValidCredentials(String username, String password) {
        try {
            if (!this.proxyUsername.equals(username) || !this.proxyPassword.equals(password)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
