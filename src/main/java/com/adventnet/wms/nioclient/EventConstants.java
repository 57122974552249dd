/*
 * Defines the integer codes for NIO client events, errors and limit conditions, plus ECODES, a
 * lookup map from each code back to its constant name. Negative values cover connect, timeout,
 * submit, response, disconnect and notify failures. Small positive values cover lifecycle events,
 * and 101 to 107 cover limit and state conditions.
 */
package com.adventnet.wms.nioclient;

import java.util.concurrent.ConcurrentHashMap;

public class EventConstants 
{

    public static final int CONNECT_ERROR   = -1;
    public static final int READ_TIMEOUT    = -2;
    public static final int ON_CONNECT      = 1;
    public static final int ON_SUBMIT       = 2;
    public static final int ON_SUBMIT_ERROR = -3;
    public static final int ON_RESPONSE     = 3;
    public static final int ON_RESPONSE_ERROR = -4;
    public static final int ON_DISCONNECT       = -5;
    public static final int ON_NOTIFY_FAILURE   = -6;
    public static final int ON_DATA             = 4;
    public static final int ON_COMPLETE         = 5;
    public static final int ON_WRITE_REFILL     = 6;
    public static final int ON_REQUEST          = 7;
    public static final int ON_PING_SENT        = 8;
    public static final int ON_PONG_RECEIVED    = 9;
    public static final int WS_UPGRADE          = 10;
    public static final int ERROR_CODE_SOCKET_DISCONNECT = -11;
    public static final int ERROR_CODE_WRITE_LIMIT_EXCEEDED = 101;
    public static final int ERROR_CODE_READ_LIMIT_EXCEEDED = 102;
    public static final int ERROR_CODE_PER_DATA_READ_LIMIT_EXCEEDED = 103;
    public static final int FINAL_CHUNK_NOTIFIED = 104;
    public static final int SOCKET_BUSY          = 105;
    public static final int ON_PONG_TIMEOUT      = 106;
    public static final int WS_HEARTBEAT_EXPIRED   = 107;
    
    /**
     * Filled once by an instance initializer in an anonymous subclass. Its keys are typed by hand
     * to mirror the constants above, so a new constant needs a matching put here. Without one,
     * ECODES.get returns null for that code. For example, get(-3) yields "ON_SUBMIT_ERROR".
     * get(null) throws NullPointerException because ConcurrentHashMap rejects null keys.
     */
    public static final ConcurrentHashMap<Integer, String> ECODES = new ConcurrentHashMap<Integer, String>() 
{
    {
        put(-1, "CONNECT_ERROR");
        put(-2, "READ_TIMEOUT");
        put(1, "ON_CONNECT");
        put(2, "ON_SUBMIT");
        put(-3, "ON_SUBMIT_ERROR");
        put(3, "ON_RESPONSE");
        put(-4, "ON_RESPONSE_ERROR");
        put(-5, "ON_DISCONNECT");
        put(-6, "ON_NOTIFY_FAILURE");
        put(4, "ON_DATA");
        put(5, "ON_COMPLETE");
        put(6, "ON_WRITE_REFILL");
        put(7, "ON_REQUEST");
        put(8, "ON_PING_SENT");
        put(9, "ON_PONG_RECEIVED");
        put(10, "WS_UPGRADE");
        put(-11, "ERROR_CODE_SOCKET_DISCONNECT");
        put(101, "ERROR_CODE_WRITE_LIMIT_EXCEEDED");
        put(102, "ERROR_CODE_READ_LIMIT_EXCEEDED");
        put(103, "ERROR_CODE_PER_DATA_READ_LIMIT_EXCEEDED");
        put(104, "FINAL_CHUNK_NOTIFIED");
        put(105, "SOCKET_BUSY");
        put(106, "ON_PONG_TIMEOUT");
        put(107, "WS_HEARTBEAT_EXPIRED");
        
    }
};
}
