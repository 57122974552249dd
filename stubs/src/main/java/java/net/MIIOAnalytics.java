/*
 * Stand-in for java.net.MIIOAnalytics, a class that a monitoring agent puts into the JDK at run
 * time to count network bytes per remote address and port. Compiled into java.base with
 * --patch-module (see pom.xml); the NIO client calls it only while MI stats are on. It keeps the
 * byte totals per "ip:port", which the agent's bandwidth tracker reads.
 */
package java.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MIIOAnalytics {

    private static final ConcurrentHashMap<String, AtomicLong> RX = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, AtomicLong> TX = new ConcurrentHashMap<>();

    public static void addRX(InetAddress address, int bytes, int port) {
        RX.computeIfAbsent(address.getHostAddress() + ":" + port, p -> new AtomicLong()).addAndGet(bytes);
    }

    public static void addTX(InetAddress address, int bytes, int port) {
        TX.computeIfAbsent(address.getHostAddress() + ":" + port, p -> new AtomicLong()).addAndGet(bytes);
    }

    /** The bytes read so far per "ip:port". */
    public static Map<String, AtomicLong> getRX() {
        return RX;
    }

    /** The bytes written so far per "ip:port". */
    public static Map<String, AtomicLong> getTX() {
        return TX;
    }
}
