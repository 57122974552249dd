/*
 * Stand-in for com.zoho.instrument.ZohoWmsStatsAdapter, the APM agent's hook that is told which
 * ports the program talks on (type "internal"/"external", scope such as "HTTP"). No agent runs
 * here: it keeps the registered ports, which its BandWidthTracker reads.
 */
package com.zoho.instrument;

import java.util.concurrent.ConcurrentHashMap;

public class ZohoWmsStatsAdapter {

    private static final ConcurrentHashMap<Integer, String> PORTS = new ConcurrentHashMap<>();

    public static void registerPort(int port, String type, String scope) {
        PORTS.put(port, type + "/" + scope);
    }

    /** "type/scope" of a port; "external/tcp" for one not registered. */
    static String getRegistration(int port) {
        return PORTS.getOrDefault(port, "external/tcp");
    }
}
