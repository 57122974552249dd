/*
 * Keeps one WebSocket to a QOS endpoint and feeds it from a bounded queue on a single dispatcher
 * thread. send only enqueues; the dispatcher polls the queue and writes each message, or a ping
 * map when four seconds pass with nothing queued. When the socket reports a close, the handler
 * sets isReConnecting, which pauses the dispatcher and starts a ReConnector. The ReConnector keeps
 * opening new sockets with growing delays until onOpen clears the flag. init must have set ws
 * before the dispatcher sends, since sendMessage writes to it.
 */
package com.adventnet.wms.servercommon.qos;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.adventnet.wms.common.websocket.WebSocket;
import com.adventnet.wms.common.websocket.WebSocketFactory;
import com.adventnet.wms.common.websocket.WebSocketHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class QOSClient 
{
    private static QOSDispatcher qosDispatcher = new QOSDispatcher();
    private static WebSocket ws;
    private static WSHandler wsHandler = new WSHandler();
    private static String sockurl;
    private static HashMap<String, String> headers;
    /**
     * Set only after connect returns without an exception; init skips building a socket while it
     * is true unless reInitialize is passed.
     */
    private static volatile boolean isInitialised = false;
    /**
     * Shared by the dispatcher, the handler and the ReConnector: true pauses sending and keeps the
     * ReConnector looping, and only onOpen sets it back to false.
     */
    private static volatile boolean isReConnecting = false;
    /**
     * Loop flag for QOSDispatcher; clearing it ends the run loop after the current poll or send
     * finishes.
     */
    private static volatile boolean dispatchMsg = false;
    /**
     * Holds at most 50 pending messages; the put in send blocks the caller while the queue is
     * full.
     */
    private static BlockingQueue<String> blockingQueue = new ArrayBlockingQueue<String>(50);
    private static final Logger LOGGER = Logger.getLogger(QOSClient.class.getName());
    
    public static void init(String url, boolean reInitialize) throws WMSCommunicationException
    {
        init(url, null, reInitialize);
    }
    
    public static void init(String url, HashMap<String, String> headers, boolean reInitialize) throws WMSCommunicationException
    {
        try
        {
            if(isInitialised && !reInitialize)
            {
                LOGGER.info("NS--> QOSClient is already initialised. ");
            }
            else
            {
                if(url == null)
                {
                    throw new Exception("NS--> QOS Connecting url is null. Unable to establish connection.");
                }
                
                ws = WebSocketFactory.createSocket(url);
                sockurl = url;
                // Headers are stored only when non-empty, and reconnect reapplies the stored ones
                // to every new socket.
                if(headers != null && !headers.isEmpty())
                {
                    QOSClient.headers = headers;
                    ws.addHeaders(headers);
                }
                ws.setHandler(wsHandler);
                ws.connect();
                isInitialised = true;
            }
        }
        catch(Exception e)
        {
            LOGGER.severe("NS--> Exception while initializing QOSClient. Exception: " + e.getMessage());
            isInitialised = false;
        }
    }
            
    /**
     * Rebuilds the socket from the stored url and headers and attaches the same handler, so a
     * successful connect leads back to onOpen; this method never changes isReConnecting itself.
     */
    private static void reconnect() throws WMSCommunicationException
    {
        ws = WebSocketFactory.createSocket(sockurl);
        if(headers != null && !headers.isEmpty())
        {
            ws.addHeaders(headers);
        }
        ws.setHandler(wsHandler);
        ws.connect();
    }
    
    private static void sendMessage(String msg) throws WMSCommunicationException
    {
        ws.write(msg);
    }
    
    public static void send(String msg)
    {
        try
        {
            blockingQueue.put(msg);
        }
        catch(Exception e)
        {
            LOGGER.severe("NS--> Discarding message "+msg+" due to error while sending it. Exception: "+e.getMessage());
        }
    }
    
    public static void startQOSDispatcher()
    {
        try
        {
            if(!qosDispatcher.isAlive() || !dispatchMsg)
            {
                dispatchMsg = true;
                qosDispatcher.start();
            }
            else
            {
                LOGGER.severe("NS--> QOSDispatcher is alive.");
            }
        }
        catch(Exception e)
        {
            LOGGER.info("NS--> Exception while starting QOSDispatcher.. Exception: "+e.getMessage());
        }
    }
    
    public static void stopQOSDispatcher()
    {
        // Only clears the loop flag; the thread exits once its current poll, which waits up to
        // four seconds, returns.
        dispatchMsg = false;
    }
    
    static class QOSDispatcher extends Thread
    {
        public QOSDispatcher()
        {
            super("QOSDispatcher");
        }
        
        @Override
        public void run()
        {
            while(dispatchMsg)
            {
                try
                {
                    if(!isReConnecting)
                    {
                        // A null result means the queue stayed empty for the whole four seconds,
                        // which sends the ping instead.
                        String msg = blockingQueue.poll(4, TimeUnit.SECONDS);
                        if(msg != null)
                        {
                            sendMessage(msg);
                        }
                        else
                        {
                            // nothing queued: send a keep-alive ping
                            Map<String, Object> data = new HashMap<>();
                            data.put("ping", "sastrue");
                            sendMessage(HttpDataWraper.getString(data));
                        }
                    }
                    else
                    {
                        // Messages stay queued during reconnection; checking once a second keeps
                        // this thread from writing to a socket that is being replaced.
                        Thread.sleep(1000);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.severe("Error inside QOSDispatcher. Unable to dispatch QOS message. "+" Exception: "+e);
                }
            }
        }
    }
    
    private static class WSHandler implements WebSocketHandler
    {
        public WSHandler()
        {
            
        }

        @Override
        public void onOpen()
        {
            isReConnecting=false;
            LOGGER.info("NS--> QOS Connection opened.");
        }

        @Override
        public void onMessage(String data)
        {
            
        }

        @Override
        public synchronized void onClose(int code)
        {
            LOGGER.info("NS--> QOS Connection closed. Status Code: "+code);
            if(!isReConnecting)
            {
                isReConnecting = true;
                new ReConnector().start();
            }
        }
    }
    
    private static class ReConnector extends Thread
    {
        /**
         * Seconds to wait after each attempt: 1, 2, 5, 10 and 30, then 60 for every later attempt.
         */
        private int[] reconnectiontime = new int[]{1,2,5,10,30,60};
        
        public ReConnector()
        {
            super("ReConnector");
        }
        
        @Override
        public void run()
        {
            int i = 0;
            try
            {
                LOGGER.info("NS--> QOS ReConnector Thread started.");
                while(isReConnecting)
                {
                    // Each pass opens a new socket until onOpen clears the flag. A failed attempt is
                    // logged and retried after the delay; an exception from sleep ends this thread.
                    try
                    {
                        reconnect();
                    }
                    catch(Exception e)
                    {
                        LOGGER.severe("NS--> Re-connect attempt failed. Exception: "+e.getMessage());
                    }
                    // i stops advancing at the last index, which keeps reconnectiontime[i] in
                    // range however many attempts fail.
                    if(i < reconnectiontime.length - 1)
                    {
                        Thread.sleep(reconnectiontime[i]*1000);
                        i++;
                    }
                    else
                    {
                        Thread.sleep(reconnectiontime[i]*1000);
                    }   
                }
                LOGGER.info("NS--> QOS ReConnector Thread closed.");
            }
            catch(Exception e)
            {
                LOGGER.severe("NS--> Error whhile re-connecting websocket connection. Exception: "+e.getMessage());
            }
        }
    }
}
