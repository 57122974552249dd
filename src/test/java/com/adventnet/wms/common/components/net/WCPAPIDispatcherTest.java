package com.adventnet.wms.common.components.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.wms.common.HttpDataWraper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * API pools take their seeds from the admin server (a loopback stand-in here): at creation, and
 * again when the session monitor finds a pool with no live connection.
 */
class WCPAPIDispatcherTest {

    @Test
    void poolSeedsComeFromAdminAndAreRefreshed() throws Exception {
        List<List<String>> answers = new ArrayList<List<String>>();
        answers.add(Arrays.asList("127.0.0.2"));
        answers.add(Arrays.asList("127.0.0.3", "127.0.0.4"));
        HttpServer admin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        admin.createContext("/getserverips.do", exchange -> {
            byte[] body = HttpDataWraper.getString(new ArrayList<String>(answers.size() > 1 ? answers.remove(0) : answers.get(0))).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        admin.start();
        try {
            WCPAPIDispatcher.initialize();
            new WCPClientConnPoolConfig("seedtest-pool", "seedtest-context", "seedprd", "seedapi")
                .setAdminURL("127.0.0.1:" + admin.getAddress().getPort()).create();
            assertEquals(Arrays.asList("127.0.0.2"), WCPAPIDispatcher.getSeedsList("seedtest-pool"));
            assertFalse(WCPAPIDispatcher.getConnPoolMap().get("seedtest-pool").hasConnections());

            // the session monitor, on short intervals, finds the pool without sessions and refreshes it
            SessionMonitor monitor = new SessionMonitor();
            monitor.initialInterval = 0;
            monitor.monitorInterval = 50;
            monitor.retryLimit = 2;
            monitor.setDaemon(true);
            monitor.start();
            try {
                long end = System.currentTimeMillis() + 10000;
                while (!Arrays.asList("127.0.0.3", "127.0.0.4").equals(WCPAPIDispatcher.getSeedsList("seedtest-pool")) && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
            } finally {
                monitor.interrupt();
            }
            assertEquals(Arrays.asList("127.0.0.3", "127.0.0.4"), WCPAPIDispatcher.getSeedsList("seedtest-pool"));
        } finally {
            admin.stop(0);
        }
    }
}
