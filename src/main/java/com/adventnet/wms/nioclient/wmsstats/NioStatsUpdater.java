/*
 * Background thread, started once by init, that wakes every influx update interval and pushes TCP
 * connection stats to the handler from NioTcpConfManager. On each cycle it reads new and closed
 * counts for plain, TLS and SSL connections from TCPEventDispatcher and folds them into running
 * totals kept in static fields. It then adds the current connect counts from NioSelectorFactory.
 * Nothing is sent before NioSelectorFactory reports that it is initialized, or while no stats
 * handler is configured.
 */
package com.adventnet.wms.nioclient.wmsstats;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.tcp.NioSelectorFactory;
import com.adventnet.wms.nioclient.tcp.NioTcpConfManager;
import com.adventnet.wms.nioclient.tcp.TCPEventDispatcher;
import com.adventnet.wms.nioclient.wmsstats.tcp.NioTcpAbstractStatsHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NioStatsUpdater extends Thread {

    private static Logger logger = Logger.getLogger(NioStatsUpdater.class.getName());
    /**
     * Holds the single instance; init creates and starts it at most once.
     */
    private static NioStatsUpdater statsUpdater = null;
    /**
     * Running totals that start at 0 when the class loads and change only by each cycle's new
     * minus closed counts.
     */
    private static int totalconnection_plain = 0;
    private static int totalconnection_ssl = 0;
    private static int totalconnection_tls = 0;
    /**
     * Scratch values reused for each connection type within a single cycle.
     */
    private static int newconnection = 0;
    private static int closedconnection = 0;

    public static synchronized void init() {
        if(statsUpdater == null) {
            statsUpdater = new NioStatsUpdater();
            statsUpdater.start();
        }
    }

    private NioStatsUpdater() {
        super("NIO/NioStatsUpdater");
    }

    public void run() {
        try {
            logger.log(Level.INFO, "Nio Stats Updater thread starts running !!!");
            long stime = 0, workTime = 0;
            // The loop runs for the life of the thread; it ends only on an exception raised
            // outside the inner sleep try, which is logged before the stop message.
            while (true) {
                try {
                    // The previous cycle's work time is subtracted so that cycles start about one
                    // interval apart; for example, a 60 s interval with 200 ms of work sleeps
                    // 59,800 ms. An interrupt, or a negative sleep when work took longer than the
                    // interval, is ignored and the next cycle starts at once.
                    Thread.sleep((NioConfManager.getInfluxUpdateInterval() * 1000L) - workTime);
                } catch (Exception e) {}
                stime = System.currentTimeMillis();
                if(NioSelectorFactory.isInitialized()) {
                    updateTCPConnectionStats();
                }
                workTime = System.currentTimeMillis() - stime;
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in NioStatsUpdated thread : ", ex);
        }
        logger.log(Level.INFO, "Nio Stats Updater thread stopped running !!!");
    }

    private void updateTCPConnectionStats() {
        try {
            NioTcpAbstractStatsHandler statsObj = NioTcpConfManager.getInfluxStatsObj();
            if(statsObj != null) {
                newconnection = TCPEventDispatcher.getPlainNewConnection();
                closedconnection = TCPEventDispatcher.getPlainClosedConnection();
                // For example, a total of 100 with 7 new and 3 closed connections becomes 104.
                totalconnection_plain = totalconnection_plain + newconnection - closedconnection;
                statsObj.addConnectionStats("totalconnection_plain", totalconnection_plain);
                statsObj.addConnectionStats("newconnection_plain", newconnection);
                statsObj.addConnectionStats("closedconnection_plain", closedconnection);
                newconnection = TCPEventDispatcher.getTLSNewConnection();
                closedconnection = TCPEventDispatcher.getTLSClosedConnection();
                totalconnection_tls = totalconnection_tls + newconnection - closedconnection;
                statsObj.addConnectionStats("totalconnection_tls", totalconnection_tls);
                statsObj.addConnectionStats("newconnection_tls", newconnection);
                statsObj.addConnectionStats("closedconnection_tls", closedconnection);
                newconnection = TCPEventDispatcher.getSSLNewConnection();
                closedconnection = TCPEventDispatcher.getSSLClosedConnection();
                totalconnection_ssl = totalconnection_ssl + newconnection - closedconnection;
                statsObj.addConnectionStats("totalconnection_ssl", totalconnection_ssl);
                statsObj.addConnectionStats("newconnection_ssl", newconnection);
                statsObj.addConnectionStats("closedconnection_ssl", closedconnection);
                statsObj.addConnectionStats("connectcount_plain", NioSelectorFactory.getPlainConnectCount());
                statsObj.addConnectionStats("connectcount_tls", NioSelectorFactory.getTLSConnectCount());
                statsObj.addConnectionStats("connectcount_ssl", NioSelectorFactory.getSSLConnectCount());
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in updateTCPConnectionStats : ", ex);
        }
    }
}
