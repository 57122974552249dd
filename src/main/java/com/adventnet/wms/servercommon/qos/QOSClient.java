/*
 * Keeps one WebSocket connection to a QOS endpoint and feeds it from a bounded queue. send() only
 * enqueues, and a single QOSDispatcher thread drains the queue, sending a keep-alive map whenever
 * nothing arrives for 4 seconds. When the socket closes, WSHandler starts a ReConnector thread
 * that rebuilds the socket with backoff until onOpen clears isReConnecting. While that flag is
 * set, the dispatcher sleeps instead of writing. init must run first so that ws, sockurl and the
 * handler exist before dispatching or reconnecting. When DC.isExternal() is true, init and send do
 * nothing.
 */
package com.adventnet.wms.servercommon.qos;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.websocket.WebSocket;
import com.adventnet.wms.common.websocket.WebSocketFactory;
import com.adventnet.wms.common.websocket.WebSocketHandler;
import com.adventnet.wms.servercommon.blog.ComponentsBlogRuntime;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QOSClient {
    private static final Logger LOGGER = Logger.getLogger(QOSClient.class.getName());
    /**
     * Loop condition of the dispatcher thread; clearing it ends the thread after its current poll
     * (up to 4 seconds).
     */
    private static volatile boolean dispatchMsg = false;
    private static volatile boolean isInitialised = false;
    /**
     * Shared by three threads: set by onClose, cleared by onOpen, read by the dispatcher and the
     * ReConnector loop.
     */
    private static volatile boolean isReConnecting = false;
    private static String sockurl; 
    private static HashMap<String, String> headers;
    private static WebSocket ws;
    private static WSHandler wsHandler = new WSHandler();
    private static QOSDispatcher qosDispatcher = new QOSDispatcher();
    /**
     * Capacity 50; put() in send blocks the caller while the queue is full rather than dropping
     * the message.
     */
    private static BlockingQueue<String> blockingQueue = new ArrayBlockingQueue<>(50);
    private static DC.QOSMessageHandler qosMsghandler = null;

    public static void init(String url, boolean reInitialize,DC.QOSMessageHandler handler) throws WMSCommunicationException {
        init(url, null, reInitialize, handler);
    }
    /**
     * An existing connection is left as it is unless reInitialize is true. A null or bad url is
     * logged rather than thrown, and it leaves isInitialised false; a failed connect reaches the
     * handler as a close, which starts reconnection. Headers are stored
     * only when they are non-empty, and reconnect() reuses them.
     */
    public static void init(String url, HashMap<String, String> headers, boolean reInitialize,DC.QOSMessageHandler handler) throws WMSCommunicationException {
        if (DC.isExternal()) {
            return;
        }
        try {
            if (isInitialised && !reInitialize) {
                LOGGER.info("NS--> QOSClient is already initialised. ");
            } else {
                if(url == null) {
                    throw new Exception("NS--> QOS Connecting url is null. Unable to establish connection.");
                }
                // The handler and socket are replaced before connect, so a reInitialize swaps them
                // even if the new connect then fails.
                qosMsghandler = handler;
                ws = WebSocketFactory.createSocket(url);
                sockurl = url;
                if(headers != null && !headers.isEmpty()) {
                    QOSClient.headers = headers;
                    ws.addHeaders(headers);
                }
                ws.setHandler(wsHandler);
                ws.connect();
                isInitialised = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Exception while initializing QOSClient.", e);
            isInitialised = false;
        }
    }

    /**
     * Reuses the url and headers saved by init; with init never run, sockurl is null and socket
     * creation receives null.
     */
    private static void reconnect() throws WMSCommunicationException {
        ws = WebSocketFactory.createSocket(sockurl);
        if(headers != null && !headers.isEmpty()) {
            ws.addHeaders(headers);
        }
        ws.setHandler(wsHandler);
        ws.connect();
    }

    private static void sendMessage(String msg) throws WMSCommunicationException {
        ws.write(msg);
    }

    public static void send(String msg) {
        if (DC.isExternal()) {
            return;
        }
        try {
            // Blocks until space is free, so a stalled dispatcher or a long reconnect can stall
            // callers once 50 messages wait.
            blockingQueue.put(msg);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Discarding message " + msg + " due to error while sending it. ", e);
        }
    }

    public static void startQOSDispatcher() {
        ComponentsBlogRuntime.generateBlogInfo();
        try {
            // Both conditions must hold to skip; a live thread that was told to stop is revived
            // below just by setting dispatchMsg again.
            if (qosDispatcher.isAlive() && dispatchMsg) {
                LOGGER.severe("NS--> QOSDispatcher is alive.");
            } else {
                dispatchMsg = true;
                // A Thread starts once: a dispatcher that has ended is replaced; one still alive goes on.
                if (!qosDispatcher.isAlive()) {
                    qosDispatcher = new QOSDispatcher();
                    qosDispatcher.start();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Exception while starting QOSDispatcher.. ", e);
        }
    }
   
    public static void stopQOSDispatcher() {
        dispatchMsg = false;
    }

    static class QOSDispatcher extends Thread {
        public QOSDispatcher() {
            super("QOS/QOSDispatcher");
        }
        @Override
        public void run() {
            // Starting at 0 makes the first pass send the blog info at once, then at most once per
            // 5 minutes.
            long lastSendBlogTime = 0L;
            while (dispatchMsg) {
                try {
                    // While reconnecting nothing is polled, so queued messages wait instead of
                    // being written to a dead socket.
                    if(!isReConnecting) {
                        String msg = blockingQueue.poll(4, TimeUnit.SECONDS);
                        if(msg != null) {
                            sendMessage(msg);
                        } else {
                            // An empty 4-second poll sends a small keep-alive map, so the
                            // connection carries traffic at least every few seconds.
                            Map<String, Object> data = new HashMap<>();
                            data.put("ping", "sastrue");
                            sendMessage(HttpDataWraper.getString(data));
                        }
                        if (System.currentTimeMillis() - lastSendBlogTime > 5 * 60 * 1000) {
                            lastSendBlogTime = System.currentTimeMillis();
                            sendMessage(ComponentsBlogRuntime.getComponentsBlogInfo());
                        }
                    } else {
                        Thread.sleep(1 * 1000);
                    }
                } catch (Exception e) {
                    // A failed write is logged and the loop goes on; the message already taken
                    // from the queue is not put back.
                    LOGGER.log(Level.SEVERE, "Error inside QOSDispatcher. Unable to dispatch QOS message. ", e);
                }
            }
        }
    }
  
    private static  class WSHandler implements WebSocketHandler {
        
        @Override
        public void onOpen() {
            isReConnecting = false;
            LOGGER.info("NS--> QOS Connection opened.");
        }

        @Override
        public void onMessage(String data) {
            try {
                // Any non-map payload causes a ClassCastException that is caught and logged below,
                // as a parse failure is.
                Map message = (Map)HttpDataWraper.getObject(data);
                if(message == null) {
                    LOGGER.severe("DK--> WSHandler Message is null");
                    return;
                }
                if (qosMsghandler != null) {
                    qosMsghandler.handleMessage(message);
                }
                
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DK--> Error while WSHandler message : " + data, e);
            }
        }

        @Override
        public synchronized void onClose(int code) {
            LOGGER.info("NS--> QOS Connection closed. Status Code: " + code);
            if(!isReConnecting) {
                isReConnecting = true;
                new ReConnector().start();
            }
        }
    }

    private static class ReConnector extends Thread {
        /**
         * Wait in seconds after each attempt: 1, 2, 5, 10, 30, then 60 for every later attempt.
         */
        private int[] reconnectiontime = new int[] {1,2,5,10,30,60};
        public ReConnector() {
            super("QOSReconnector/ReConnector");
        }
        @Override
        public void run() {
            try {
                int i = 0;
                LOGGER.info("NS--> QOS ReConnector Thread started.");
                while(isReConnecting) {
                    // Each pass builds a fresh socket and calls connect; the loop stops only when
                    // onOpen clears isReConnecting, checked after the wait.
                    reconnect();
                    if(i < reconnectiontime.length - 1) {
                        Thread.sleep(reconnectiontime[i]*1000);
                        i++;
                    } else {
                        // Index stays at the last slot, so attempts continue every 60 seconds
                        // without limit.
                        Thread.sleep(reconnectiontime[i]*1000);
                    }
                }       
                LOGGER.info("NS--> QOS ReConnector Thread closed.");
            } catch(Exception e) { 
                LOGGER.log(Level.SEVERE, "NS--> Error whhile re-connecting websocket connection. ", e);
            }
        }
    }

    public static class GridLogger {
        public static class ActiveReplacement {
            public static void send(Hashtable<String, Object> message) {
                // Adds an "__activerep" key with an empty value, then sends the message through
                // the shared queue.
                message.put("__activerep", "");
                QOSClient.send(HttpDataWraper.getString(message));
            }
        }
    }
}
