/*
 * Moves selector readiness events onto worker pools and does the connect completion, TLS/SSL
 * handshake and read work there. process runs on the selector thread: it checks the key, marks a
 * dead channel with readyops -1, and queues an Event on the normal or high-priority pool according
 * to the assembler. CBListener measures how long the Event waited and calls handleEvent.
 * handleEvent holds the assembler's lock for the whole event, so events for one connection never
 * overlap. It maps failures to dispatcher event 5 with -1 or -2, records timing stats, and gives a
 * key whose interest is still 0 back its OP_READ. initialize must run before process, and it only
 * takes effect once.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOSSLCertificateException;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.wmsstats.tcp.NioTcpAbstractStatsHandler;
import com.zoho.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.zoho.wms.servercommon.components.executor.WmsTask;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetDataProcessor {

    private static Logger logger = Logger.getLogger(NetDataProcessor.class.getName());
    private static String threadName;
    private static String hpThreadName;
    private static boolean initialized = false;

    private static CBListener cbobj;

    /**
     * Passing -1 for both high-priority bounds means no high-priority pool is created.
     */
    public static void initialize(int MIN, int MAX) throws Exception {
        NetDataProcessor.initialize(MIN, MAX, -1, -1);
    }

    public static void initialize(int MIN, int MAX, int HPMIN, int HPMAX) throws Exception {
        if(! initialized) {
            cbobj = new CBListener();
            threadName = "NIO/TCPNetDataProcessor";
            hpThreadName = "NIO/TCPNetDataProcessor_hp";

            // Each pool gets an unbounded LinkedBlockingQueue and the same CBListener, so both
            // pools run tasks through handleEvent.
            WMSTPExecutorFactory.createNewExecutor(threadName, MIN, NIOCommonUtil.getMaxCount(MIN, MAX), NioTcpConfManager.getTpeKeepaliveTime(), cbobj, 1, new LinkedBlockingQueue());
            if ((HPMIN != -1) && (HPMAX != -1)) {
                WMSTPExecutorFactory.createNewExecutor(hpThreadName, HPMIN, NIOCommonUtil.getMaxCount(HPMIN, HPMAX), NioTcpConfManager.getTpeKeepaliveTime(), cbobj, 1, new LinkedBlockingQueue());
            }
            initialized = true;
        }
    }

    /**
     * Called from NioSelector.handleKey after it has set the key's interest ops to 0, so the key
     * stays silent until a worker restores them.
     */
    public static void process(SelectionKey key, int readyops) throws Exception {
        PacketAssembler pasm = (PacketAssembler) key.attachment();
        if ((pasm != null) && (pasm.isValid())) {
            // Readyops -1 does not match the check in handleEvent, so a key whose channel has
            // already died is routed to close(pasm) instead of being read.
            if (!(key.isValid() && ((SocketChannel) key.channel()).isOpen())) {
                NIOCommonUtil.safeClose(key);
                readyops = -1;
            }
            if (pasm.isHighPriority()) {
                WMSTPExecutorFactory.execute(hpThreadName, new Event(key, readyops));
            } else {
                WMSTPExecutorFactory.execute(threadName, new Event(key, readyops));
            }

        } else {
           // With no assembler, or an invalid one, there is nothing to hand off, so the key is
           // closed without queuing an Event.
           NIOCommonUtil.safeClose(key);
        }
    }

    public static List<List<Runnable>> shutdown() {
        try {
            WMSTPExecutorFactory.shutdown(threadName);
            WMSTPExecutorFactory.shutdown(hpThreadName);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in NIO netdata processor shutdown ", e);
        }
        return null;
    }

    private static void handleEvent(SelectionKey key, int readyops, long queuetime) {
        // The read and connect timers start at 0 with counts of 0, so the branch that does not run
        // adds zero time and zero count to the stats.
        long readtime = 0, connTime = 0, inTime = 0, processTime = 0, starTime;
        int readcount = 0,connCount = 0;
        inTime = System.currentTimeMillis();
        if (key == null) {
            return;
        }
        final PacketAssembler pasm = (PacketAssembler) key.attachment();
        if ((pasm != null) && (pasm.isValid())) {
            // Both the connect and the read handling for one connection take this lock, so a
            // second Event for the same key waits until the first finishes.
            synchronized (pasm.getLockObject()) {
            try {
                if ((readyops != -1) && (key.isValid()) && ((SocketChannel) key.channel()).isOpen()) {
                    // This is an else-if, so when both the READ and CONNECT bits are set, only the
                    // read branch runs for this Event.
                    if ((readyops & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
                        starTime = System.currentTimeMillis();
                        try {
                            // if client is secure client and the application uses PacketAssembler read.
                            if ((pasm.isSSL() || (pasm.isTLS() && pasm.isHSStarted()))) {
                                if (!pasm.isHSDone()) {
                                    boolean status = pasm.doHandshake(key);
                                    if (status) {
                                        pasm.setHSDone();
                                        // Reads are re-armed only once the handshake completes.
                                        // Until then interest stays 0, and the block after the try
                                        // restores OP_READ.
                                        key.interestOps(SelectionKey.OP_READ);
                                        TCPHandShakeTimeOutListener.TRACKER.remove(pasm.getReqId(), pasm.getHandShakeExpireTime(), (PacketAssembler) pasm);
                                        TCPEventDispatcher.process(pasm, 6);
                                        // if there are more data to be read
                                        pasm.readData(key);
                                    }
                                } else {
                                    pasm.readData(key);
                                    // Interest was cleared before dispatch, so OP_READ has to be
                                    // set again after each read or the selector never reports this
                                    // channel again.
                                    key.interestOps(SelectionKey.OP_READ);
                                }
                            } else {
                                pasm.readData(key);
                                key.interestOps(SelectionKey.OP_READ);
                            }
                        } finally {
                            readtime = System.currentTimeMillis() - starTime;
                            readcount = 1;
                        }
                    } else if ((readyops & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT) {
                        starTime = System.currentTimeMillis();
                        try {
                            // False means the connect is still pending. The key is re-armed for
                            // OP_CONNECT until the retry limit is exceeded, and then the connect
                            // is abandoned exactly like a timeout.
                            if(!pasm.getSocketChannel().finishConnect()) {
                                if(pasm.isConnectRetryLimitExceeded()) {
                                    pasm.addOnConnectStats(false);
                                    // Removing the entry keeps ConnectTimeOutListener from also
                                    // expiring a key that is being closed here.
                                    ConnectTimeOutListener.TRACKER.remove(pasm.getConnectExpireTime(), key);
                                    TCPEventDispatcher.process(pasm, 4,System.currentTimeMillis()-pasm.getInitConnectTime());
                                    NIOCommonUtil.safeClose(key);
                                    key.attach(null);
                                }else{
                                    key.interestOps(SelectionKey.OP_CONNECT);
                                    pasm.incrementConnectRetry();
                                    // A return inside the try still runs the finally below, so
                                    // connect time and stats are recorded even for a pending
                                    // connect.
                                    return;
                                }
                                return;
                            }
                            // The connect timer stops here. For SSL, the handshake timer starts,
                            // so a stalled handshake is caught separately from a stalled connect.
                            pasm.addOnConnectStats(true);
                            ConnectTimeOutListener.TRACKER.remove(pasm.getConnectExpireTime(), key);
                            if(pasm.isSSL() && !pasm.isHSDone()) { //Sslclient
                                TCPHandShakeTimeOutListener.TRACKER.touch(pasm.getReqId(), pasm.setAndGetHandShakeExpTime(), (PacketAssembler) pasm);
                            }
                        } catch (Exception ex) {
                            // A connect failure undoes both timers before closing. Errors during
                            // the final dispatch and close are swallowed, because the connection
                            // is already being discarded.
                            pasm.addOnConnectStats(false);
                            ConnectTimeOutListener.TRACKER.remove(pasm.getConnectExpireTime(), key);
                            if(pasm.isSSL() && !pasm.isHSDone()) {
                                TCPHandShakeTimeOutListener.TRACKER.remove(pasm.getReqId(), pasm.getHandShakeExpireTime(), (PacketAssembler) pasm);
                            }
                            close(pasm);
                            try {
                                TCPEventDispatcher.process(pasm, 4,System.currentTimeMillis()-pasm.getInitConnectTime());
                                NIOCommonUtil.safeClose(key);
                                key.attach(null);
                            } catch (Exception e) {

                            }
                            return;
                        } finally {
                            connTime = System.currentTimeMillis() - starTime;
                            connCount = 1;
                        }

                        // Only the SSL flag starts a handshake straight after the connect. Any
                        // other connection, TLS included, is announced with event 3 and switched
                        // to reads.
                        if (pasm.isSSL()) { // SSL Client
                            if (!pasm.isHSDone()) {
                                boolean status = pasm.doHandshake(key);
                                if (status == true) {
                                    pasm.setHSDone();
                                    key.interestOps(SelectionKey.OP_READ);
                                    TCPHandShakeTimeOutListener.TRACKER.remove(pasm.getReqId(), pasm.getHandShakeExpireTime(), (PacketAssembler) pasm);
                                    TCPEventDispatcher.process(pasm, 6);
                                }
                            } else {
                                key.interestOps(SelectionKey.OP_READ);
                                TCPEventDispatcher.process(pasm, 3);
                            }
                        } else { // Non SSL Client
                            key.interestOps(SelectionKey.OP_READ);
                            TCPEventDispatcher.process(pasm, 3);
                        }
                    }
                } else {
                    close(pasm);
                    return;
                }
            } catch (java.net.ConnectException ce) {
                logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? java.util.logging.Level.INFO: java.util.logging.Level.FINE, "[NIOCLIENT][NET DATA PROCESSOR EXCEPTION]", ce);
                close(pasm);
                if ((ce.getMessage() != null) && (ce.getMessage().contains("Connection refused"))) {
                    TCPEventDispatcher.process(pasm, 5, -2);
                } else {
                    TCPEventDispatcher.process(pasm, 5, -1);
                }
                return;
            } catch (NIOSSLCertificateException excep) {
                logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? Level.INFO: Level.FINE, "[NIOCLIENT][NET DATA PROCESSOR EXCEPTION]", excep);
                close(pasm);
                key.attach(null);
                TCPEventDispatcher.process(pasm, 5, -1);
                return;
            } catch (java.io.IOException ce) {
                logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? java.util.logging.Level.INFO: java.util.logging.Level.FINE, "[NIOCLIENT][NET DATA PROCESSOR EXCEPTION]", ce);
                close(pasm);
                key.attach(null);
                if ((ce.getMessage() != null) && (ce.getMessage().contains("Connection timed out"))) {
                    TCPEventDispatcher.process(pasm, 5, -2);
                } else {
                    TCPEventDispatcher.process(pasm, 5, -1);
                }
                return;
            } catch (Exception e) {
                logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? java.util.logging.Level.INFO: java.util.logging.Level.FINE, "[NIOCLIENT][NET DATA PROCESSOR EXCEPTION]", e);
                // Unlike the other handlers, this one dispatches event 5 before closing the
                // assembler.
                TCPEventDispatcher.process(pasm, 5, -1);
                close(pasm);
                key.attach(null);
                return;
            } finally {
                // The total adds the time spent waiting in the queue: 5 ms queued plus 12 ms
                // processing records 17 ms.
                processTime = System.currentTimeMillis() - inTime;
                addQOSStats(pasm.getStatsObj(), pasm.getLocalPort(), (processTime + queuetime), processTime, queuetime, readtime,readcount,connTime,connCount);
            }
            //Never Remove In finally block
            if (key.isValid()) {
                if (key.interestOps() == 0) { // for temporarily blocked case
                    try {
                        key.interestOps(SelectionKey.OP_READ);
                    } catch (Exception e) {
                    }
                }
            }
          }
        } else {
            NIOCommonUtil.safeClose(key);
        }
    }

    /**
     * Each metric is keyed by the connection's local port. The read and connect samples carry
     * their count, which is 0 when that branch did not run, and nothing is recorded when the
     * assembler has no stats handler.
     */
    private static void addQOSStats(NioTcpAbstractStatsHandler obj,Integer port,Long totalExTime,Long processingTime,Long queuetime,Long readtime, Integer readCount,Long connTime,Integer connCount) {
        if (obj != null) {
            obj.addNetDataProcessorStats(port,"nio_netdataprocessor_total", totalExTime, 1);
            obj.addNetDataProcessorStats(port,"nio_netdataprocessor_processing", processingTime, 1);
            obj.addNetDataProcessorStats(port,"nio_netdataprocessor_taskqueue", queuetime, 1);
            obj.addNetDataProcessorStats(port,"nio_netdataprocessor_read", readtime, readCount);
            obj.addNetDataProcessorStats(port,"nio_netdataprocessor_connect", connTime, connCount);
        }
    }

    private static void close(PacketAssembler pAssemblerObj) {
        pAssemblerObj.close();
    }

    public static boolean isWmsTpeInitialized() {
        return initialized;
    }


    /**
     * Holds a key and its ready ops while they wait on a pool. The creation time is taken in
     * process and used later to measure how long the Event was queued.
     */
    static class Event implements Serializable {

        private SelectionKey key;
        private int readyops;
        private long intime = 0;

        private Event(SelectionKey key, int readyops) {
            this.key = key;
            this.readyops = readyops;
            intime = System.currentTimeMillis();
        }

        private SelectionKey getKey() {
            return key;
        }

        private int getReadyOps() {
            return readyops;
        }

        private long getInTime() {
            return intime;
        }

    }

    /**
     * The same task callback serves both pools. It turns a queued Event back into a handleEvent
     * call.
     */
    private static class CBListener implements WmsTask {

        @Override
        public void handle(Object obj) {
            Event event = (Event) obj;
            // Queue wait is pickup time minus creation time: an Event created at 1000 ms and
            // handled at 1040 ms waited 40 ms.
            long queuetime = System.currentTimeMillis() - event.getInTime();
            handleEvent(event.getKey(), event.getReadyOps(), queuetime);
        }

    }

}
