/*
 * Exercises the asynchronous HttpRequest client against one loopback JDK HttpServer started for
 * the class. Its echo handler returns the method, URI, client port, content type and body it
 * received. Events and StreamEvents turn listener callbacks into queues that the test thread waits
 * on; echo and Events are public and static so the other client tests reuse them. Paths and
 * headers steer echo: /missing gives 404, /ka adds keep-alive, X-Chunked splits the body into two
 * timed writes, and a multipart request comes back as its own body. Some tests add their own
 * contexts or raw sockets for redirects, delimited streams and a CONNECT proxy.
 */
package com.adventnet.wms.nioclient.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.nioclient.NioConfManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Asynchronous HTTP requests against a loopback JDK HttpServer that echoes what it got.
 */
public class HttpRequestTest {

    /**
     * Shared by all tests. Contexts that a test adds stay for the rest of the class.
     */
    static HttpServer server;
    static String base;

    /** Records each callback as "event" and the wrapper that came with it. */
    public static class Events implements HttpRequestEventListener {
        /**
         * Filled from the client's threads and read by await on the test thread. Each entry is the
         * event name followed by its wrapper.
         */
        public final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        void add(String event, HttpRequestWrapper req) {
            queue.add(new Object[] {event, req});
        }

        /** Events taken from the queue that no await has asked for yet. */
        private final java.util.List<Object[]> skipped = new java.util.ArrayList<Object[]>();

        /**
         * Waits for the named event, keeping others for a later await: the dispatcher's threads may
         * deliver a response before its submit.
         */
        public HttpRequestWrapper await(String event) throws InterruptedException {
            return await(event, 10000);
        }

        /**
         * Searches skipped first, so an event that arrived while another was awaited is not lost.
         * Each poll waits only for the time left, and entries with other names go to skipped. For
         * example, if await("submit") pulls response first, response is parked, and a later
         * await("response") returns it at once.
         */
        public HttpRequestWrapper await(String event, long timeout) throws InterruptedException {
            long end = System.currentTimeMillis() + timeout;
            for (Object[] e : skipped) {
                if (e[0].equals(event)) {
                    // Removing inside the for-each is followed at once by return, so the iteration
                    // never continues after the change.
                    skipped.remove(e);
                    return (HttpRequestWrapper) e[1];
                }
            }
            while (System.currentTimeMillis() < end) {
                Object[] e = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (e != null && e[0].equals(event)) {
                    return (HttpRequestWrapper) e[1];
                }
                if (e != null) {
                    skipped.add(e);
                }
            }
            // An AssertionError, so a missing event fails the test and names the event.
            throw new AssertionError("no " + event);
        }

        public void onConnect(HttpRequestWrapper req) { add("connect", req); }
        public void onConnectError(HttpRequestWrapper req) { add("connecterror", req); }
        public void onReadTimeout(HttpRequestWrapper req) { add("readtimeout", req); }
        public void onSubmit(HttpRequestWrapper req) { add("submit", req); }
        public void onSubmitError(HttpRequestWrapper req) { add("submiterror", req); }
        public void onResponse(HttpRequestWrapper req) { add("response", req); }
        public void onResponseError(HttpRequestWrapper req) { add("responseerror", req); }
        public void onWriteRefill(HttpRequestWrapper req) { add("writerefill", req); }
        /**
         * The error code becomes part of the event name, so await must ask for "disconnect:" plus
         * the code.
         */
        public void onDisconnect(HttpRequestWrapper req, int errorcode) { add("disconnect:" + errorcode, req); }
        public void onWSUpgrade(HttpRequestWrapper req) { add("upgrade", req); }
        public void onPingSent(HttpRequestWrapper req) { add("ping", req); }
        public void onPongReceived(HttpRequestWrapper req, byte[] data) { add("pong", req); }
    }

    @BeforeAll
    static void start() throws Exception {
        // Client pools are set up before any request is made.
        NioTestSupport.initPools();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Reply text: first line is the method, the URI with its query as received, and the client's
     * port; second line is the Content-Type or "null"; then the body. The port lets tests tell
     * connections apart.
     */
    public static void echo(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRemoteAddress().getPort() + "\n"
                + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            // a multipart request comes back as the same multipart body
            ex.getResponseHeaders().add("Content-Type", type);
            // Only the body is sent back, so the client parses the reply as multipart with the
            // request's own boundary.
            text = new String(body, StandardCharsets.UTF_8);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        // Any path ending in /missing answers 404 with the same echo text.
        int code = ex.getRequestURI().getPath().endsWith("/missing") ? 404 : 200;
        boolean chunked = ex.getRequestHeaders().containsKey("X-Chunked");
        if (ex.getRequestURI().getPath().endsWith("/ka")) {
            // the client pools only connections the server names keep-alive
            ex.getResponseHeaders().add("Connection", "keep-alive");
        }
        // A length of 0 makes the JDK server send a chunked body; otherwise the exact length is
        // sent.
        ex.sendResponseHeaders(code, chunked ? 0 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (chunked) {
                // two chunks, apart in time
                os.write(out, 0, 4);
                os.flush();
                try { Thread.sleep(50); } catch (InterruptedException e) { }
                os.write(out, 4, out.length - 4);
            } else {
                os.write(out);
            }
        }
    }

    @Test
    public void getSendsPathAndParams() throws Exception {
        // a path holding "www" followed by more is sent whole
        Events l = new Events();
        HttpRequest req = new HttpRequest(base + "/echo/awwwxb", -1, "GET", l);
        req.addParam("q", "a b");
        req.connect();
        // submit is awaited first; if response came earlier, Events keeps it for the next await.
        l.await("submit");
        HttpResponse resp = l.await("response").getResponse();
        assertEquals(200, resp.getResponseCode());
        // The space in the parameter goes out form-encoded as +.
        assertTrue(resp.getResponseString().startsWith("GET /echo/awwwxb?q=a+b "), resp.getResponseString());
    }

    @Test
    public void requestsGoOnWithMIStatsOn() throws Exception {
        // a server's NioWmsStatsHandler turns MI stats on: every read and write then reports to
        // the monitoring agent's java.net.MIIOAnalytics
        NioConfManager.setMIStatsEnabled(true);
        try {
            Events l = new Events();
            new HttpRequest(base + "/echo/mi", -1, "GET", l).connect();
            assertEquals(200, l.await("response").getResponse().getResponseCode());
        } finally {
            // Reset in finally so the global flag does not leak into other tests.
            NioConfManager.setMIStatsEnabled(false);
        }
    }

    @Test
    public void putAndDeleteGoOutUnderTheirMethods() throws Exception {
        Events l = new Events();
        HttpRequest put = new HttpRequest(base + "/echo/doc", -1, "PUT", l);
        put.setBody("hello");
        // Content-Length is set by hand to 5, the byte length of "hello".
        put.addHeader("Content-Length", "5");
        put.connect();
        String text = l.await("response").getResponse().getResponseString();
        // echo puts the body after the second newline, so the text ends with a newline and then
        // hello.
        assertTrue(text.startsWith("PUT /echo/doc ") && text.endsWith("\nhello"), text);

        Events d = new Events();
        HttpRequest del = new HttpRequest(base + "/echo/doc", -1, "DELETE", d);
        del.addParam("id", "7");
        del.connect();
        text = d.await("response").getResponse().getResponseString();
        // DELETE carries its parameter in the query string, as the echoed URI shows.
        assertTrue(text.startsWith("DELETE /echo/doc?id=7 "), text);
    }

    @Test
    public void multipartPostAndMultipartResponse() throws Exception {
        Events l = new Events();
        HttpRequest req = new HttpRequest(base + "/echo/upload", -1, "POST", l);
        // Boundary XyZ. Each part is given raw: header lines, a blank line, then the content.
        Multipart mp = new Multipart("multipart/form-data", "XyZ", "UTF-8");
        mp.addPart(new Part("Content-Disposition: form-data; name=\"a\"\r\n\r\nfirst", "UTF-8"));
        mp.addPart(new Part("Content-Disposition: form-data; name=\"b\"\r\nContent-Type: text/plain\r\n\r\nsecond line", "UTF-8"));
        req.setBody(mp);
        req.connect();
        HttpResponse resp = l.await("response").getResponse();
        // echo returned the request's multipart Content-Type, so the response is parsed into
        // parts. Header lookup is checked with both a lowercase and a mixed-case name.
        assertTrue(resp.isMultipart());
        Multipart back = resp.getMultipartData();
        assertNotNull(back);
        assertEquals(2, back.getParts().size());
        assertEquals("form-data; name=\"a\"", back.getParts().get(0).getHeader("content-disposition"));
        assertEquals("first", back.getParts().get(0).getContent());
        assertEquals("text/plain", back.getParts().get(1).getHeader("Content-Type"));
        assertEquals("second line", back.getParts().get(1).getContent());
    }

    /** Records stream callbacks and the data pieces read in onData. */
    static class StreamEvents implements HttpStreamRequestEventListener {
        /**
         * Holds event names only; body bytes go into data.
         */
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * pieces counts the non-empty reads made in onData, and refills counts onWriteRefill
         * calls.
         */
        int pieces = 0;
        int refills = 0;

        public void onSubmit(HttpRequestWrapper req) { queue.add("submit"); }
        public void onSubmitError(HttpRequestWrapper req) { queue.add("submiterror"); }
        public void onConnectError(HttpRequestWrapper req) { queue.add("connecterror"); }
        public void onData(HttpRequestWrapper req) {
            byte[] piece;
            // Drains every piece available now, stopping on a null or empty piece.
            while ((piece = req.getResponse().getRawResponseData()) != null && piece.length > 0) {
                data.write(piece, 0, piece.length);
                pieces++;
            }
        }
        public void onComplete(HttpRequestWrapper req) { queue.add("complete"); }
        public void onWriteRefill(HttpRequestWrapper req) {
            // the first refill (after the headers) sends a piece; the next one waits for the test
            if (refills++ == 0) {
                try {
                    req.getRequest().writeToStream("part one, ", false);
                } catch (Exception e) {
                    queue.add("refillerror");
                }
            }
            // "refill" is queued after the write, so the test sees it only once part one has been
            // handed over.
            queue.add("refill");
        }
        public void onReadTimeout(HttpRequestWrapper req) { queue.add("readtimeout"); }
        public void onResponseError(HttpRequestWrapper req) { queue.add("responseerror"); }
        public void onDisconnect(HttpRequestWrapper req) { queue.add("disconnect"); }
    }

    @Test
    public void chunkedUploadInStreamMode() throws Exception {
        StreamEvents l = new StreamEvents();
        HttpRequest req = new HttpRequest(base + "/echo/stream", -1, "POST", l);
        // Chunked transfer leaves the body length open; X-Chunked makes echo answer in two chunks
        // as well.
        req.addHeader("Transfer-Encoding", "chunked");
        req.addHeader("X-Chunked", "yes");
        // Stream write mode: the client asks for body data through onWriteRefill instead of taking
        // a fixed body.
        req.registerStreamWrite();
        req.connect();
        // Two refills: the first one wrote part one, and the second is answered below with the
        // last piece, where true marks the end of the body.
        assertEquals("refill", l.queue.poll(10, TimeUnit.SECONDS));
        assertEquals("refill", l.queue.poll(10, TimeUnit.SECONDS));
        req.writeToStream("part two", true);
        String event;
        // Skips events until complete arrives or 10 s pass with none.
        while ((event = l.queue.poll(10, TimeUnit.SECONDS)) != null && !event.equals("complete")) {
        }
        assertEquals("complete", event);
        String text = new String(l.data.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("POST /echo/stream ") && text.endsWith("\npart one, part two"), text);
        // At least two pieces, since echo sends its reply in two chunks 50 ms apart.
        assertTrue(l.pieces >= 2, "pieces " + l.pieces);
    }

    @Test
    public void delimitedMessagesGoOnPastABlankLine() throws Exception {
        // length-delimited messages in a chunked reply; a blank line is not a length and is skipped
        server.createContext("/delim", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                // The leading CRLF is the blank line that gets skipped, followed by 5 CRLF hello
                // and 3 CRLF abc. The second write adds 3 CRLF xyz, so the pieces join into
                // helloabcxyz.
                os.write("\r\n5\r\nhello3\r\nabc".getBytes(StandardCharsets.UTF_8));
                os.flush();
                try { Thread.sleep(50); } catch (InterruptedException e) { }
                os.write("3\r\nxyz".getBytes(StandardCharsets.UTF_8));
            }
        });
        StreamEvents l = new StreamEvents();
        HttpRequest req = new HttpRequest(base + "/delim", -1, "GET", l);
        // Delimited mode: each message is a length line followed by that many bytes, and the bytes
        // are passed to onData.
        req.setDelimited();
        req.connect();
        long end = System.currentTimeMillis() + 10000;
        // Polls the collected bytes for up to 10 s, because no completion event is awaited for
        // this reply.
        while (!"helloabcxyz".equals(l.data.toString("UTF-8")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("helloabcxyz", l.data.toString("UTF-8"));
    }

    @Test
    public void keepaliveReusesTheConnection() throws Exception {
        // The connection pool is set up before both requests so the first connection can be kept.
        ConnectionManager.init(2, 30000);
        String[] ports = new String[2];
        for (int i = 0; i < 2; i++) {
            Events l = new Events();
            HttpRequest req = new HttpRequest(base + "/echo/ka", -1, "GET", l);
            req.connect();
            // Splitting on spaces and newlines puts the client port at index 2. The ports match
            // only if one connection served both requests.
            ports[i] = l.await("response").getResponse().getResponseString().split("[ \n]")[2];
            // The request hands its connection back when it closes, just after the response has
            // reached the listener.
            Thread.sleep(200);
        }
        assertEquals(ports[0], ports[1]);
    }

    /** A CONNECT proxy for one tunnel: answers 200, then copies bytes both ways. */
    static String tunnel(java.net.ServerSocket proxy) throws Exception {
        java.net.Socket in = proxy.accept();
        java.io.InputStream is = in.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) is.read());
        }
        String[] target = head.toString().split(" ")[1].split(":");
        java.net.Socket out = new java.net.Socket(target[0], Integer.parseInt(target[1]));
        in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        new Thread(() -> { try { is.transferTo(out.getOutputStream()); } catch (Exception e) { } }).start();
        new Thread(() -> { try { out.getInputStream().transferTo(in.getOutputStream()); } catch (Exception e) { } }).start();
        return head.toString().split("\r\n")[0];
    }

    @Test
    public void requestThroughAProxyTunnel() throws Exception {
        try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The proxy runs on a common-pool thread because accept blocks until the client
            // connects. An exception is returned as text so that the assertion below shows it.
            java.util.concurrent.CompletableFuture<String> connect = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                try { return tunnel(proxy); } catch (Exception e) { return e.toString(); }
            });
            Events l = new Events();
            HttpRequest req = new HttpRequest(base + "/echo/proxied", -1, "GET", l);
            // A user and password are given, but this proxy never checks them.
            req.setProxy("127.0.0.1", proxy.getLocalPort(), "user", "pass");
            req.connect();
            String text = l.await("response").getResponse().getResponseString();
            assertTrue(text.startsWith("GET /echo/proxied "), text);
            // The client must ask for a tunnel to the server's own address and port.
            assertEquals("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.1", connect.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void errorsReachTheirCallbacks() throws Exception {
        Events l = new Events();
        new HttpRequest(base + "/echo/missing", -1, "GET", l).connect();
        // A 404 goes to onResponseError rather than onResponse, but it still carries the response
        // code.
        assertEquals(404, l.await("responseerror").getResponse().getResponseCode());

        int closedPort;
        // Binds and closes at once, leaving a port with nothing listening.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Events e = new Events();
        new HttpRequest("http://127.0.0.1:" + closedPort + "/x", -1, "GET", e).connect();
        e.await("connecterror");
    }

    @Test
    public void internalRedirectKeepsOneQueryString() throws Exception {
        server.createContext("/moved", ex -> {
            // The redirect target already carries a=1 while the request also adds a=1, which is
            // the case where the query could appear twice.
            ex.getResponseHeaders().add("Location", base + "/echo/new?a=1");
            // -1 means the response has no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        Events l = new Events();
        HttpRequest req = new HttpRequest(base + "/moved", -1, "GET", l);
        req.addParam("a", "1");
        req.setInternalRedirection(true);
        req.connect();
        String text = l.await("response").getResponse().getResponseString();
        assertTrue(text.startsWith("GET /echo/new?a=1 "), text);
    }

    @Test
    public void circularRedirectStillAnswers() throws Exception {
        server.createContext("/loop", ex -> {
            // Redirects to itself forever; the client stops following and hands the last 302 to
            // onResponse.
            ex.getResponseHeaders().add("Location", base + "/loop");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        Events l = new Events();
        HttpRequest req = new HttpRequest(base + "/loop", -1, "GET", l);
        req.setInternalRedirection(true);
        req.connect();
        assertEquals(302, l.await("response").getResponse().getResponseCode());
    }

    @Test
    public void readTimeoutAfterAProxyTunnel() throws Exception {
        // silent never calls accept, but its backlog completes the TCP connect, so the tunnel
        // opens and no reply ever comes.
        try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
             java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            java.util.concurrent.CompletableFuture.runAsync(() -> {
                try { tunnel(proxy); } catch (Exception e) { }
            });
            Events l = new Events();
            HttpRequest req = new HttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/x", -1, "GET", l);
            // A 500 ms limit; the 25 s await below leaves room for two tracker passes after it
            // expires.
            req.setReadTimeout(500);
            req.setProxy("127.0.0.1", proxy.getLocalPort());
            req.connect();
            // the read time-out tracker looks every 10 s
            l.await("readtimeout", 25000);
        }
    }
}
