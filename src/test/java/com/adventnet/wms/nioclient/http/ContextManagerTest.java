/*
 * Starts a loopback JDK HttpServer with the shared echo handler and sends requests through named
 * ContextManager contexts. The first test walks one context through its life: created once,
 * refused a second time, used, its dispatcher pool resized, then shut down, after which queries
 * answer as they do for an unknown name. The second test holds the only callback thread inside a
 * listener with latches, so that a second response fills the one-slot queue, and then checks that
 * a third response still arrives.
 */
package com.adventnet.wms.nioclient.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.http.HttpRequestTest.Events;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * A named context's pools are made, used, resized and shut down.
 */
public class ContextManagerTest {

    @Test
    public void contextPoolsServeRequestsUntilShutDown() throws Exception {
        NioTestSupport.initPools();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        try {
            // The name "chat" must be new here; a second initialize of it throws NIOException, as
            // asserted next.
            ContextManager.initialize("chat", 1, 2, 1, 2, 1, 2, 1, 1);
            assertTrue(ContextManager.getContextList().contains("chat"));
            assertThrows(NIOException.class, () -> ContextManager.initialize("chat", 1, 1, 1, 1, 1, 1, 1, 1));

            Events l = new Events();
            // The last argument names the context whose pools carry this request.
            new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/echo/c", -1, "GET", l, "chat").connect();
            assertEquals(200, l.await("response").getResponse().getResponseCode());
            // Zero once the response has been handled, so nothing is left waiting in the queue.
            assertEquals(0, ContextManager.getEventDispatcherQueueSize("chat", false));
            assertTrue(ContextManager.updateEventDispatcherThreadPool("chat", 2, 4, 5, -1, false));
            // Resizing answers true for a known context and false for a name that has none.
            assertFalse(ContextManager.updateEventDispatcherThreadPool("nosuch", 2, 4, 5, -1, false));

            assertTrue(ContextManager.shutDown("chat"));
            assertFalse(ContextManager.getContextList().contains("chat"));
            // -1 marks a context that no longer exists.
            assertEquals(-1, ContextManager.getEventDispatcherQueueSize("chat", false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFullCallbackQueueStillDeliversTheResponse() throws Exception {
        NioTestSupport.initPools();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo/q";
        // one callback thread and room for one queued event
        ContextManager.initialize("tight", 1, 2, -1, 0, 1, 2, -1, 0, 1, 1, -1, 1, 1, 2, -1, 0, 60, null);
        // busy tells the test that the first response now holds the callback thread; release lets
        // that thread go.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        try {
            Events first = new Events() {
                public void onResponse(HttpRequestWrapper req) {
                    busy.countDown();
                    // Blocks the only callback thread until release, so later events can only
                    // queue.
                    try { release.await(); } catch (InterruptedException e) { }
                }
            };
            new HttpRequest(url, -1, "GET", first, "tight").connect();
            busy.await();
            Events second = new Events();
            new HttpRequest(url, -1, "GET", second, "tight").connect();
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for the second response to sit in the queue.
            while (ContextManager.getEventDispatcherQueueSize("tight", false) < 1 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, ContextManager.getEventDispatcherQueueSize("tight", false), "the queue is full now");
            Events third = new Events();
            new HttpRequest(url, -1, "GET", third, "tight").connect();
            // Asserted while the first listener still blocks and the queue already holds the
            // second response.
            assertEquals(200, third.await("response").getResponse().getResponseCode());
            release.countDown();
            assertEquals(200, second.await("response").getResponse().getResponseCode());
        } finally {
            // Counted down again in finally so a failed assertion does not leave the callback
            // thread blocked through shutDown.
            release.countDown();
            ContextManager.shutDown("tight");
            server.stop(0);
        }
    }
}
