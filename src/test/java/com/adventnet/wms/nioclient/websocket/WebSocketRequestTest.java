/*
 * Tests the NIO WebSocketRequest client against a Jetty server that the class starts once on a
 * free loopback port, with /ws mapped to an echoing endpoint and /frag to one that answers in
 * fragments. Each endpoint's open handler pushes the negotiated extensions and the client's
 * handshake key into two static queues. Every test therefore takes one item from each queue after
 * "upgrade", so that the next test never reads a value left over from an earlier link. Client
 * events are gathered by HttpRequestTest's Events listener and awaited by name.
 */
package com.adventnet.wms.nioclient.websocket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.nioclient.EventConstants;
import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.http.HttpRequestTest.Events;
import com.adventnet.wms.nioclient.http.HttpRequestWrapper;
import com.adventnet.wms.nioclient.http.NioTestSupport;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * WebSocket links to a loopback Jetty server whose endpoint echoes every message.
 */
public class WebSocketRequestTest {

    static Server server;
    static int port;
    /**
     * Filled on a Jetty thread in onWebSocketOpen and drained by the test thread with take(),
     * which blocks until the handshake has reached the endpoint.
     */
    static final LinkedBlockingQueue<String> extensions = new LinkedBlockingQueue<String>();
    static final LinkedBlockingQueue<String> keys = new LinkedBlockingQueue<String>();

    /** Echoes text and binary messages back on the same session. */
    public static class Echo implements Session.Listener.AutoDemanding {
        /**
         * Set on open and used by the message handlers, including those of Fragments, to reply on
         * the same link.
         */
        Session session;

        public void onWebSocketOpen(Session session) {
            this.session = session;
            // The extension list's toString is "[]" when nothing was negotiated, which
            // largeMessagesWithoutDeflate compares against.
            extensions.add(session.getUpgradeResponse().getExtensions().toString());
            keys.add(session.getUpgradeRequest().getHeader("Sec-WebSocket-Key"));
        }

        public void onWebSocketText(String message) {
            session.sendText(message, Callback.NOOP);
        }

        public void onWebSocketBinary(ByteBuffer payload, Callback callback) {
            // The copy is taken before callback.succeed() hands the payload back to Jetty, so the
            // echo never reads a buffer that may be reused. For a 6-byte payload: allocate(6), put
            // moves the position to 6, and flip sets the limit to 6 and the position to 0.
            ByteBuffer copy = ByteBuffer.allocate(payload.remaining()).put(payload).flip();
            callback.succeed();
            session.sendBinary(copy, Callback.NOOP);
        }
    }

    /** Answers any text with one message sent in three fragments, the last one empty, then "next". */
    public static class Fragments extends Echo {
        public void onWebSocketText(String message) {
            // Each compose starts its send only after the previous one completes. The client thus
            // receives "hel", "lo" and then an empty final fragment, followed by a separate "next"
            // message.
            Callback.Completable.with(c -> session.sendPartialText("hel", false, c))
                .compose(c -> session.sendPartialText("lo", false, c))
                .compose(c -> session.sendPartialText("", true, c))
                .compose(c -> session.sendText("next", c));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Shortens the interval of the client's ping-timeout tracker before any client is created.
        NioConfManager.setPingTimeOutTrackerInterval(100);
        NioTestSupport.initPools();
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so the connector binds a free one, read back once the server has
        // started.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(WebSocketUpgradeHandler.from(server, container -> {
            // 1 << 20 is 1,048,576, well above the 200,000-byte and 70,000-char messages sent
            // below, so Jetty's size limits do not close these links.
            container.setMaxTextMessageSize(1 << 20);
            container.setMaxBinaryMessageSize(1 << 20);
            // A new endpoint is created for each upgrade, so each connection has its own session
            // field.
            container.addMapping("/ws", (req, resp, cb) -> new Echo());
            container.addMapping("/frag", (req, resp, cb) -> new Fragments());
        }));
        server.start();
        port = connector.getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String text(HttpRequestWrapper w) {
        return w.getResponse().getResponseString();
    }

    @Test
    public void textAndBinaryMessagesWithDeflate() throws Exception {
        Events l = new Events();
        // The boolean asks for permessage-deflate; the assertion on the extension list confirms
        // that the server agreed to it.
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/ws", -1, l, true);
        ws.connect();
        l.await("upgrade");
        assertTrue(extensions.take().contains("permessage-deflate"));
        // RFC 6455 4.1: the key is the base64 form of 16 random bytes
        assertEquals(16, Base64.getDecoder().decode(keys.take()).length);
        ws.write("hello");
        assertEquals("hello", text(l.await("response")));

        // For i = 7 the value is 7*31 + 1 = 218, which is -38 as a byte. The data is non-uniform,
        // and its 200,000 bytes exceed 65,535, so the frame needs the 8-byte extended length.
        byte[] big = new byte[200000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31 + i / 7);
        }
        ws.write(big);
        assertArrayEquals(big, l.await("response").getResponse().getRawResponseData());
        ws.close();
    }

    @Test
    public void largeMessagesWithoutDeflate() throws Exception {
        Events l = new Events();
        // Without deflate, the server reports no extensions.
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/ws", port, l, false);
        ws.connect();
        l.await("upgrade");
        assertEquals("[]", extensions.take());
        keys.take();
        // 70,000 chars exceed 65,535, so the text frame also uses the 8-byte length rather than
        // the 16-bit one.
        char[] chars = new char[70000];
        Arrays.fill(chars, 'x');
        String msg = new String(chars);
        ws.write(msg);
        assertEquals(msg, text(l.await("response")));
        ws.close();
    }

    @Test
    public void pingsAreAnswered() throws Exception {
        Events l = new Events();
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/ws", port, l);
        // The ping settings are made before connect(). The test passes once a "ping" event and
        // then a "pong" event arrive.
        ws.setPingInterval(1);
        ws.invokePingFrame(true);
        ws.setPingMessage("are you there");
        ws.connect();
        l.await("upgrade");
        extensions.take();
        keys.take();
        l.await("ping");
        l.await("pong");
        ws.close();
    }

    @Test
    public void idleLinkEndsWhenItsHeartbeatExpires() throws Exception {
        Events l = new Events();
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/ws", port, l);
        ws.setHeartBeatInterval(300);
        ws.connect();
        l.await("upgrade");
        extensions.take();
        keys.take();
        // One exchange, then no further writes, so the link stays idle until the heartbeat runs
        // out.
        ws.write("once");
        l.await("response");
        // the heartbeat tracker looks every 10 s
        l.await("disconnect:" + EventConstants.WS_HEARTBEAT_EXPIRED, 25000);
        assertTrue(ws.isClosed());
    }

    @Test
    public void binaryWriteLeavesTheCallersArrayAlone() throws Exception {
        Events l = new Events();
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/ws", port, l, false);
        ws.connect();
        l.await("upgrade");
        extensions.take();
        keys.take();
        byte[] data = "abcdef".getBytes(StandardCharsets.UTF_8);
        // Client frames are masked by XOR with a 4-byte key. If that masking were applied to the
        // caller's array, data would no longer read "abcdef".
        ws.write(data);
        assertEquals("abcdef", new String(data, StandardCharsets.UTF_8));
        assertEquals("abcdef", text(l.await("response")));
        ws.close();
    }

    @Test
    public void messageEndingInAnEmptyFragmentIsDelivered() throws Exception {
        Events l = new Events();
        WebSocketRequest ws = new WebSocketRequest("ws://127.0.0.1:" + port + "/frag", port, l, false);
        ws.connect();
        l.await("upgrade");
        extensions.take();
        keys.take();
        // Any text triggers the fragmented reply. Two separate "response" events must arrive: the
        // assembled "hello", then "next".
        ws.write("go");
        assertEquals("hello", text(l.await("response")));
        assertEquals("next", text(l.await("response")));
        ws.close();
    }
}
