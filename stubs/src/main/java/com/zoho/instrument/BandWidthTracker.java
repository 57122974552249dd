/*
 * Stand-in for the APM agent's BandWidthTracker (the agent cannot be had): the bytes read and written
 * per "ip:port" since the last reset, from the totals that java.net.MIIOAnalytics keeps. The first
 * form (ip:port -> totalread/totalwrite) and the second (access -> schema -> component -> ip:port ->
 * totalread/totalwrite, access and schema from the port's ZohoWmsStatsAdapter registration) count on
 * their own: each flag resets one of them.
 */
package com.zoho.instrument;

import java.net.MIIOAnalytics;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BandWidthTracker {

    private static final Map<String, Long> BASE_V1 = new HashMap<>();
    private static final Map<String, Long> BASE_V2 = new HashMap<>();

    public static synchronized ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> resetAndGetStats(boolean resetV1, boolean resetV2) {
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> stats = since(BASE_V1, resetV1);
        since(BASE_V2, resetV2);
        return stats;
    }

    public static synchronized ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>>> resetAndGetStatsV2(boolean resetV1, boolean resetV2) {
        since(BASE_V1, resetV1);
        ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>>> stats = new ConcurrentHashMap<>();
        for (Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> entry : since(BASE_V2, resetV2).entrySet()) {
            String ipPort = entry.getKey();
            String[] registration = ZohoWmsStatsAdapter.getRegistration(Integer.parseInt(ipPort.substring(ipPort.lastIndexOf(':') + 1))).split("/");
            stats.computeIfAbsent(registration[0], k -> new ConcurrentHashMap<>()).computeIfAbsent(registration[1].toLowerCase(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent("unknown", k -> new ConcurrentHashMap<>()).put(ipPort, entry.getValue());
        }
        return stats;
    }

    /** The counts since the base; when reset, the base moves to now. */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> since(Map<String, Long> base, boolean reset) {
        ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> stats = new ConcurrentHashMap<>();
        add(stats, base, reset, MIIOAnalytics.getRX(), "totalread", "rx:");
        add(stats, base, reset, MIIOAnalytics.getTX(), "totalwrite", "tx:");
        return stats;
    }

    private static void add(ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> stats, Map<String, Long> base, boolean reset, Map<String, AtomicLong> totals, String name, String prefix) {
        for (Map.Entry<String, AtomicLong> total : totals.entrySet()) {
            long now = total.getValue().get();
            long bytes = now - base.getOrDefault(prefix + total.getKey(), 0L);
            if (reset) {
                base.put(prefix + total.getKey(), now);
            }
            if (bytes > 0) {
                ConcurrentHashMap<String, AtomicLong> counts = stats.computeIfAbsent(total.getKey(), k -> new ConcurrentHashMap<>());
                counts.put("totalread", counts.getOrDefault("totalread", new AtomicLong()));
                counts.put("totalwrite", counts.getOrDefault("totalwrite", new AtomicLong()));
                counts.get(name).set(bytes);
            }
        }
    }
}
