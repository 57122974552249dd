/*
 * Drives WCPAPIDispatcher connection pools against StreamPeer, a loopback WebSocket server that
 * queues every non-ACK packet the client sends and can write packets back. The first test creates
 * a pool and sets its seed list to the peer, after which the peer sees the connection. It then
 * checks request and response pairing by reqid, typed data sends, notify delivery to a
 * WCPCBListener, and a 408 for an unanswered request. The second test registers a service callback
 * listener through ServiceCBManager and answers its registration. It then sends callback requests
 * and checks the replies for a known listener, an unknown one and an unmapped URI. Each test calls
 * WCPAPIDispatcher.initialize before creating its pool.
 */
package com.adventnet.wms.common.components.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.util.HttpDataWraper;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An API client's pool against the far end of its stream on loopback. The far end here is a
 * WebSocket peer that plays the server's side of the stream (the server's session manager is not
 * in the build yet): it answers requests, takes data, pushes a notify, and sends a service
 * callback request.
 */
class WCPAPIClientTest {

    /** The server end of one API stream. */
    static class StreamPeer implements AutoCloseable {
        /**
         * Port 0 gives a free port and the backlog is 5; the pool under test is handed this port.
         */
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        /**
         * Filled by the reader thread and drained by next() on the test thread.
         */
        final BlockingQueue<WCPPacket> received = new ArrayBlockingQueue<WCPPacket>(50);
        /**
         * Request lines of accepted handshakes; a test reads the first one to check the path and
         * query the pool connects with.
         */
        final BlockingQueue<String> paths = new ArrayBlockingQueue<String>(5);
        /**
         * Written by the reader thread after the handshake and read by the test thread in send and
         * close, hence volatile. It stays null until a client connects.
         */
        volatile WCPWebSocketV13 ws;

        StreamPeer() throws Exception {
            // Accepts a single connection: it reads the request line, completes the WebSocket
            // handshake from the remaining headers, then reads messages until read returns null or
            // throws.
            Thread t = new Thread(() -> {
                try {
                    Socket socket = server.accept();
                    InputStream in = new BufferedInputStream(socket.getInputStream());
                    paths.add(WCPWebSocketV13.readLine(in));
                    ws = WCPWebSocketV13.accept(socket, in, WCPWebSocketV13.readHeaders(in));
                    byte[] data;
                    while ((data = ws.read()) != null) {
                        WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
                        // ACKs are dropped so that next() returns only the packets a test asserts
                        // on.
                        if (packet.getPacketType() != WCPPacketTypes.ACK) {
                            received.add(packet);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread, so a blocked accept or read cannot keep the JVM running.
            t.setDaemon(true);
            t.start();
        }

        WCPPacket next() throws Exception {
            // Waits up to 10 seconds, and the assertion turns a timeout into a failure with a
            // message instead of returning null.
            WCPPacket packet = received.poll(10, TimeUnit.SECONDS);
            assertTrue(packet != null, "no packet from the client");
            return packet;
        }

        void send(WCPPacket packet) throws Exception {
            // Needs a connected client, since ws is null before the handshake; tests call it only
            // after receiving a packet from the client.
            ws.send(packet.getCompletePacketData());
        }

        public void close() throws Exception {
            // Closing the server socket first ends a pending accept; the WebSocket is closed only
            // if a client connected.
            server.close();
            if (ws != null) {
                ws.close();
            }
        }
    }

    /**
     * The payload of a request packet is an HttpDataWraper-encoded table, and WCPRequest is
     * rebuilt from it.
     */
    private static WCPRequest requestOf(WCPPacket packet) {
        return new WCPRequest((Hashtable) HttpDataWraper.getObject(new String(packet.getPayLoadData(), StandardCharsets.UTF_8)));
    }

    /**
     * Builds a RESPONSE packet that copies the request's reqid into its header, so the client can
     * pair it with the request it sent.
     */
    private static WCPPacket responseTo(WCPPacket request, String code, String data) {
        Hashtable<String, String> header = new Hashtable<String, String>();
        header.put("reqid", request.getHeader("reqid"));
        WCPResponse res = new WCPResponse(request.getHeader("reqid"), null);
        res.setResponseCode(code);
        res.setResponseData(data);
        return WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.RESPONSE, 0L, header, 0, res.getResAsData());
    }

    @Test
    void poolSendsRequestsAndDataAndGetsResponsesNotifyAndTimeout() throws Exception {
        try (StreamPeer peer = new StreamPeer()) {
            WCPAPIDispatcher.initialize();
            // The peer's port and the /wcpapi path decide where the pool connects. The request
            // line checked below shows prd=g54prd and apiname=g54api, taken from the third and
            // fourth arguments.
            WCPAPIDispatcher.createWCPConnPool("g54-pool", "g54-context", "g54prd", "g54api", null, "b", 100, 30, "/wcpapi", peer.server.getLocalPort(), 300, 3);
            BlockingQueue<String> notified = new ArrayBlockingQueue<String>(5);
            // The listener is registered under the context name, not the pool name.
            WCPAPIDispatcher.registerCBListener("g54-context", new WCPCBListener() {
                public void onError(String cluster, int dReason, String data, String reason) {
                }
                public void onNotify(String source, String ip, String msg) {
                    notified.add(msg);
                }
            });
            WCPAPIDispatcher.setSeedList("g54-pool", Arrays.asList("127.0.0.1"));
            assertTrue(peer.paths.poll(10, TimeUnit.SECONDS).startsWith("GET /wcpapi?prd=g54prd&apiname=g54api"));

            WCPRequest req = new WCPRequest("g54/echo");
            req.addParam("msg", "hi");
            // sendRequest returns a future at once; it completes only after the peer reads the
            // packet and answers.
            com.zoho.wms.wcp.common.servlet.WCPFuture future = WCPAPIDispatcher.sendRequest("g54-pool", req, null);
            WCPPacket request = peer.next();
            assertEquals(WCPPacketTypes.REQUEST, request.getPacketType());
            assertTrue(request.getHeader("reqid").startsWith("g54-pool@127.0.0.1@"));
            assertEquals("g54/echo", requestOf(request).getURI());
            // Echoing the msg parameter shows that request parameters arrive decoded at the far
            // end.
            peer.send(responseTo(request, "200", "echo:" + requestOf(request).getParam("msg")));
            WCPResponse res = future.get();
            assertEquals("200", res.getResponseCode());
            assertEquals("echo:hi", res.getResponseData());

            // Data sent without a server name carries payload type 3 and is checked by its type
            // and text.
            WCPAPIDispatcher.sendData("g54-pool", 3, "hello");
            WCPPacket data = peer.next();
            assertEquals(WCPPacketTypes.DATA, data.getPacketType());
            assertEquals(3, data.getPayLoadType());
            assertEquals("hello", new String(data.getPayLoadData(), StandardCharsets.UTF_8));

            // data for a named server goes out on that server's connection
            WCPAPIDispatcher.sendData("g54-pool", "127.0.0.1", 4, "to-ip");
            data = peer.next();
            assertEquals(WCPPacketTypes.DATA, data.getPacketType());
            assertEquals(4, data.getPayLoadType());
            assertEquals("to-ip", new String(data.getPayLoadData(), StandardCharsets.UTF_8));

            // A NOTIFY packet built from just its type and message.
            peer.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.NOTIFY, "pushed"));
            // The notify's text reaches onNotify as msg.
            assertEquals("pushed", notified.poll(10, TimeUnit.SECONDS));

            WCPRequest slow = new WCPRequest("g54/slow");
            // The peer never answers this request, so after 300 ms the future completes with code
            // 408 and the text request_timeout.
            slow.setTimeOutInMillis(300);
            WCPResponse timedOut = WCPAPIDispatcher.sendRequest("g54-pool", slow, null).get();
            assertEquals("408", timedOut.getResponseCode());
            assertEquals("request_timeout", timedOut.getResponseStr());
        }
    }

    @Test
    void serviceCallbackReachesItsRegisteredListener() throws Exception {
        try (StreamPeer peer = new StreamPeer()) {
            WCPAPIDispatcher.initialize();
            // The API name comes from the PUBSUB category, so the pool and context names below
            // follow from it.
            String api = WMSServiceCBConstants.Category.PUBSUB.getAPIName();
            // the pool ServiceCBManager makes for the API, here pointed at the peer
            WCPAPIDispatcher.createWCPConnPool(api + "-servicecb", api + "-servicecbengine", "g58prd", api, null, "b", 100, 30, "/wcpapi", peer.server.getLocalPort(), 300, 3);
            WCPAPIDispatcher.setSeedList(api + "-servicecb", Arrays.asList("127.0.0.1"));
            BlockingQueue<WMSServiceCBEvent> handled = new ArrayBlockingQueue<WMSServiceCBEvent>(5);
            AbsServiceCBListener listener = new AbsServiceCBListener("g58prd", WMSServiceCBConstants.Category.PUBSUB, "g58listener", 2) {
                public void handle(WMSServiceCBEvent event, ServiceCBResponse response) {
                    handled.add(event);
                    response.setResponseCode("200");
                    response.setResponseData("handled");
                }
            };
            // registerListener runs on its own thread, which keeps the test thread free to read
            // and answer the registration request.
            Thread register = new Thread(() -> {
                try {
                    ServiceCBManager.registerListener(listener.getCategory(), listener, "b", false);
                } catch (Exception e) {
                    // A Runnable cannot throw checked exceptions, so any failure is rethrown
                    // unchecked and ends only this thread.
                    throw new RuntimeException(e);
                }
            });
            register.start();
            WCPPacket registration = peer.next();
            assertEquals("scn/registerservicecb", requestOf(registration).getURI());
            assertEquals("register", requestOf(registration).getParam("opr"));
            peer.send(responseTo(registration, "200", "registered"));
            // Waits at most 10 seconds for registration to finish after the reply is sent.
            register.join(10000);

            WMSServiceCBEvent event = new WMSServiceCBEvent("g58prd", listener.getCategory(), "g58listener");
            WCPRequest cb = new WCPRequest("scn/sendservicecb");
            // Encoded with the common HttpDataWraper, not the imported class that shares its
            // simple name.
            cb.setData(com.adventnet.wms.common.HttpDataWraper.getString(event));
            Hashtable<String, String> header = new Hashtable<String, String>();
            // The sender chooses this reqid, and the callback response must carry it back
            // unchanged.
            header.put("reqid", "g58source@42@7");
            peer.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.CB_REQUEST, 0L, header, 0, cb.getReqAsData()));

            // The listener's handle method receives the event for g58listener on a client thread.
            WMSServiceCBEvent got = handled.poll(10, TimeUnit.SECONDS);
            assertEquals("g58listener", got.getListener());
            WCPPacket cbResponse = peer.next();
            assertEquals(WCPPacketTypes.CB_RESPONSE, cbResponse.getPacketType());
            assertEquals("g58source@42@7", cbResponse.getHeader("reqid"));
            // The CB_RESPONSE payload is decoded into a WCPResponse, which carries the 200 set by
            // the listener.
            WCPResponse res = new WCPResponse((Hashtable) HttpDataWraper.getObject(new String(cbResponse.getPayLoadData(), StandardCharsets.UTF_8)), null);
            assertEquals("200", res.getResponseCode());

            // a callback for a listener not registered here is answered 501
            cb.setData(com.adventnet.wms.common.HttpDataWraper.getString(new WMSServiceCBEvent("g58prd", listener.getCategory(), "nobody")));
            header.put("reqid", "g58source@42@8");
            peer.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.CB_REQUEST, 0L, header, 0, cb.getReqAsData()));
            WCPPacket refused = peer.next();
            assertEquals("g58source@42@8", refused.getHeader("reqid"));
            // A listener name not registered here is answered with code 501 under the same reqid.
            assertEquals("501", new WCPResponse((Hashtable) HttpDataWraper.getObject(new String(refused.getPayLoadData(), StandardCharsets.UTF_8)), null).getResponseCode());

            // a callback request for a uri no servlet is mapped to is answered 404 ServletNotFound
            header.put("reqid", "g58source@42@9");
            // A request for an unmapped URI, sent with no data.
            peer.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.CB_REQUEST, 0L, header, 0, new WCPRequest("scn/nosuchservlet").getReqAsData()));
            WCPResponse notFound = new WCPResponse((Hashtable) HttpDataWraper.getObject(new String(peer.next().getPayLoadData(), StandardCharsets.UTF_8)), null);
            assertEquals("404", notFound.getResponseCode());
            // The 404 reply names ServletNotFound in its response string.
            assertEquals("ServletNotFound", notFound.getResponseStr());
        }
    }
}
