/*
 * Holds a kept-alive connection's id, host, socket channel, selection key, SSL engine and expiry
 * time, set only in the constructor and read through getters.
 */
package com.adventnet.wms.nioclient.http;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

public class HttpKeepaliveConnection {
    
    private String objid;
    private String host;
    private SocketChannel sc;
    private SelectionKey key;
    private SSLEngine engine;
    /**
     * Expiry time as given by the caller; this class applies no unit conversion or check.
     */
    private long connectionExpireTime;
    
    /**
     * Stores each argument as passed, with no null checks.
     */
    public HttpKeepaliveConnection(String objid, String host, SocketChannel sc, SelectionKey key, SSLEngine engine, long connectionExpireTime) {
        this.objid = objid;
        this.host = host;
        this.sc = sc;
        this.key = key;
        this.engine = engine;
        this.connectionExpireTime = connectionExpireTime;
    }
    
    public String getObjid(){
        return objid;
    }
    
    public SocketChannel getSocketChannel() {
        return sc;
    }
    
    public SelectionKey getSelectionKey() {
        return key;
    }
    
    public SSLEngine getSSLEngine() {
        return engine;
    }
    
    public String getHost() {
        return host;
    }
    
    public long getConnectionExpireTime() {
        return connectionExpireTime;
    }
    
}
