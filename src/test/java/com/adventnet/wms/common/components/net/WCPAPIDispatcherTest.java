package com.adventnet.wms.common.components.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * API pools take their seeds from the admin server (the admin stand-in here, answering the API's
 * form of /getserverips.do): at creation, and again when the session monitor finds a pool with no
 * live connection, as one whose only seed is dead.
 */
class WCPAPIDispatcherTest {

    @Test
    void poolSeedsComeFromAdminAndAreRefreshedAfterADeadSeed() throws Exception {
        Properties grid = new Properties();
        grid.setProperty("cluster.seed-main", "127.0.0.3,127.0.0.4");
        grid.setProperty("api.seedapi", "seed-main");
        AdminServer admin = new AdminServer(0, grid);
        try {
            WCPAPIDispatcher.initialize();
            new WCPClientConnPoolConfig("seedtest-pool", "seedtest-context", "seedprd", "seedapi")
                .setAdminURL("127.0.0.1:" + admin.getPort()).create();
            assertEquals(Arrays.asList("127.0.0.3", "127.0.0.4"), WCPAPIDispatcher.getSeedsList("seedtest-pool"));
            WCPAPIDispatcher.setSeedList("seedtest-pool", Arrays.asList("127.0.14.9"));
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
            admin.stop();
        }
    }
}
