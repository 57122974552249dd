/*
 * Checks the rules of the WCP library without a running server. Packets turned into wire bytes and
 * read back keep their id, type, headers, payload and ack status. WDS values keep their shape in
 * buffer form, and a V2 packet's bytes can be read by the V1 reader and read back as V2. WCPFuture
 * and WCPFutureV2 answer 408 on timeout or interrupt. WCPServletMapper builds servlets from an xml
 * under server.home. WCPWebSocketV13 fails on a bad frame length and on a certificate issued for
 * another host. The servlet mapper, the cluster locks and the default SSLContext, which one test
 * replaces, are static, so their state outlives each test.
 */
package com.zoho.wms.wcp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;
import com.zoho.wms.wcp.common.wds.servlet.WCPFutureV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * Rules the WCP jobs rest on: packets keep their headers and payload across the wire form, a
 * request's future gives 408 when no response comes in time (and leaves an interrupted waiter
 * interrupted), and servlets are found by uri from the conf xml.
 */
class WCPLibraryTest {

    /**
     * Public and static with the implicit no-argument constructor, so that it can be created from
     * the class name given in the conf xml. It answers "echo:" plus the msg parameter.
     */
    public static class EchoServlet implements WCPServlet {
        public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
            res.setResponseData("echo:" + req.getParam("msg"));
            res.sendResponse();
        }
    }

    @Test
    void packetsKeepHeadersPayloadAndAckStatus() throws Exception {
        // The whole header table must come back equal after the read, not just single keys.
        Hashtable<String, String> header = new Hashtable<String, String>();
        header.put("reqid", "c@h@s@9");
        header.put("uri", "wcp/echo");
        WCPRequest req = new WCPRequest("wcp/echo");
        // A non-ASCII parameter checks that the payload survives the UTF-8 decoding done further
        // down.
        req.addParam("msg", "héllo");
        WCPPacket packet = WCPPacketizer.getPacketFromData(12L, WCPPacketTypes.REQUEST, 0L, header, 0, req.getReqAsData());
        // The packet is rebuilt only from its complete wire bytes, so everything asserted below
        // must be carried in those bytes.
        WCPPacket read = WCPPacketizer.getDataFromPacket(packet.getCompletePacketData());
        assertEquals(12L, read.getPacketId());
        assertEquals(WCPPacketTypes.REQUEST, read.getPacketType());
        assertEquals(header, read.getHeaderAsTable());
        // The payload is the string form of a Hashtable. HttpDataWraper turns it back into a
        // table, and a new WCPRequest is built from it.
        WCPRequest readReq = new WCPRequest((Hashtable) com.zoho.wms.wcp.common.util.HttpDataWraper.getObject(new String(read.getPayLoadData(), StandardCharsets.UTF_8)));
        assertEquals("wcp/echo", readReq.getURI());
        assertEquals("héllo", readReq.getParam("msg"));
        // The net-in time is stamped when the packet is read, so it is positive even though the
        // sender never set it.
        assertTrue(read.getNetInTime() > 0);

        // The ack names REQUEST as its payload type, which tells the reader what kind of packet it
        // acknowledges. The status is set after the packet is built and must still survive the
        // round trip.
        WCPPacket ack = WCPPacketizer.getPacketFromData(12L, WCPPacketTypes.ACK, WCPPacketTypes.REQUEST);
        ack.setStatusCode(201);
        WCPPacket readAck = WCPPacketizer.getDataFromPacket(ack.getCompletePacketData());
        assertEquals(WCPPacketTypes.ACK, readAck.getPacketType());
        assertEquals(WCPPacketTypes.REQUEST, readAck.getPayLoadType());
        assertEquals(201, readAck.getStatusCode());
    }

    @Test
    void futureGives408WithoutResponseAndTheResponseOtherwise() {
        WCPRequest req = new WCPRequest("wcp/slow");
        // Nothing ever sets a response on this first future, so get waits about 100 ms and then
        // returns 408 with "request_timeout".
        req.setTimeOutInMillis(100);
        WCPResponse timedOut = new WCPFuture(req, null, null, "pool").get();
        assertEquals("408", timedOut.getResponseCode());
        assertEquals("request_timeout", timedOut.getResponseStr());

        // A new future for the same request; another thread sets the response, and get, bounded at
        // 5 seconds, must return that response instead of a timeout.
        WCPFuture future = new WCPFuture(req, null, null, "pool");
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("code", "200");
        data.put("res_str", "OK");
        // The table keys code, res_str, header and data are the fields WCPResponse reads; the
        // header here is the string "null".
        data.put("header", "null");
        data.put("data", "done");
        new Thread(() -> future.setResponse(new WCPResponse(data, null))).start();
        WCPResponse res = future.get(5, TimeUnit.SECONDS);
        assertEquals("200", res.getResponseCode());
        assertEquals("done", res.getResponseData());
    }

    @Test
    void anInterruptedWaiterGets408AndKeepsItsInterrupt() {
        WCPRequest req = new WCPRequest("wcp/slow");
        req.setTimeOutInMillis(5000);
        // The interrupt is set before get, so the 5-second wait is cut short at once. get must
        // still answer 408 and leave the flag set.
        Thread.currentThread().interrupt();
        WCPResponse res = new WCPFuture(req, null, null, "pool").get();
        // Thread.interrupted reads and clears the flag before any assert, so a failing assert
        // leaves no interrupt behind for later tests.
        boolean kept = Thread.interrupted();
        assertEquals("408", res.getResponseCode());
        assertTrue(kept);

        // The same rule for the V2 future, whose response code is a WDS string.
        WCPRequestV2 reqV2 = new WCPRequestV2("wcp/slow");
        reqV2.setTimeOutInMillis(5000);
        Thread.currentThread().interrupt();
        WCPResponseV2 resV2 = new WCPFutureV2(reqV2, null, "pool").get();
        kept = Thread.interrupted();
        assertEquals("408", resV2.getResponseCode().getString());
        assertTrue(kept);
    }

    @Test
    void servletsAreMappedByUriFromTheConfXml() throws Exception {
        // The xml goes in the conf folder under server.home and is found by file name. It is
        // deleted in a finally block once read, whatever initialize does.
        File xml = new File(System.getProperty("server.home"), "conf" + File.separator + "wcplibtest.xml");
        xml.getParentFile().mkdirs();
        // One servlet entry: the name is the uri, path is the class to create, and module,
        // allowed-prd and api are read as its attributes.
        Files.write(xml.toPath(), ("<wcp><servlets><servlet name=\"wcplibtest/echo\" path=\"" + EchoServlet.class.getName()
            + "\" module=\"test\" allowed-prd=\"p1\" api=\"true\"/></servlets></wcp>").getBytes(StandardCharsets.UTF_8));
        try {
            WCPServletMapper.initialize("wcplibtest.xml");
        } finally {
            xml.delete();
        }
        WCPServlet servlet = WCPServletMapper.getServlet("wcplibtest/echo");
        assertTrue(servlet instanceof EchoServlet);
        assertEquals("test", WCPServletMapper.getModule("wcplibtest/echo"));
        assertTrue(WCPServletMapper.isApiServlet("wcplibtest/echo"));
        assertTrue(WCPServletMapper.isAllowedPrd("wcplibtest/echo", "p1"));
        // Only p1 is listed in allowed-prd, so any other product is refused.
        assertTrue(!WCPServletMapper.isAllowedPrd("wcplibtest/echo", "p2"));
        assertNull(WCPServletMapper.getServlet("wcplibtest/none"));
        // Adding a second servlet under a uri already mapped throws, and the first instance stays
        // mapped to it.
        assertThrows(Exception.class, () -> WCPServletMapper.addServlet("wcplibtest/echo", EchoServlet.class.getName()));
        assertSame(servlet, WCPServletMapper.getServlet("wcplibtest/echo"));
    }

    @Test
    void bufferFormKeepsWDSValuesAndPacketsReadAcrossForms() throws Exception {
        // A map with an accented string, a boolean and a nested list of a string and a long. It is
        // written to a buffer from the WCP pool and rebuilt through the WMap(buffer) constructor.
        com.zoho.wms.util.v1.wds.WList users = new com.zoho.wms.util.v1.wds.WList();
        users.add(new com.zoho.wms.util.v1.wds.WString("u1"));
        users.add(new com.zoho.wms.util.v1.wds.WLong(5L));
        com.zoho.wms.util.v1.wds.WMap map = new com.zoho.wms.util.v1.wds.WMap();
        map.put("name", new com.zoho.wms.util.v1.wds.WString("b\u00e9"));
        map.put("active", new com.zoho.wms.util.v1.wds.WBoolean(true));
        map.put("users", users);
        com.zoho.wms.util.v1.wds.WMap read = new com.zoho.wms.util.v1.wds.WMap(map.getByteBuff(com.zoho.wms.util.v1.bbpool.MemPoolAllocator.getWCPPool()));
        assertEquals("b\u00e9", ((com.zoho.wms.util.v1.wds.WString) read.get("name")).getString());
        assertTrue(((com.zoho.wms.util.v1.wds.WBoolean) read.get("active")).getBool());
        com.zoho.wms.util.v1.wds.WList readUsers = (com.zoho.wms.util.v1.wds.WList) read.get("users");
        assertEquals(2, readUsers.size());
        assertEquals(5L, ((com.zoho.wms.util.v1.wds.WLong) readUsers.get(1)).getLong());

        // A V2 packet with the rebuilt map as its header and payload type 7. The V1 reader must
        // read its bytes, and wrapping those same bytes again must give back the V2 payload and
        // type.
        com.zoho.wms.wcp.common.wcputil.WCPPacketV2 v2 = WCPPacketizer.getPacketFromData(3L, WCPPacketTypes.DATA, read, 7, new com.zoho.wms.util.v1.wds.WString("payload").getByteBuff());
        WCPPacket v1 = WCPPacketizer.getDataFromPacket(v2.getCompletePacketData());
        assertEquals(7, v1.getPayLoadType());
        com.zoho.wms.wcp.common.wcputil.WCPPacketV2 back = new com.zoho.wms.wcp.common.wcputil.WCPPacketV2(com.zoho.wms.util.v1.bbpool.WByteBuffer.wrap(v1.getCompletePacketData()));
        assertEquals("payload", new com.zoho.wms.util.v1.wds.WString(back.getPayLoadData()).getString());
        assertEquals(WCPPacketTypes.DATA, back.getPacketType());
    }

    @Test
    void aFrameLengthThatFitsNoArrayEndsTheStreamWithAnIOException() throws Exception {
        // A loopback server with a backlog of 1, a client connected to it, and the accepted socket
        // on which the WebSocket is set up.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("sec-websocket-key", "dGhlIHNhbXBsZSBub25jZQ==");
            WCPWebSocketV13 ws = WCPWebSocketV13.accept(accepted, accepted.getInputStream(), headers);
            // a binary frame whose 64-bit length is -1
            client.getOutputStream().write(new byte[] {(byte) 0x82, 127, -1, -1, -1, -1, -1, -1, -1, -1});
            // read must fail with an IOException instead of trying to size a buffer from the
            // negative length or failing with another kind of exception.
            assertThrows(IOException.class, ws::read);
        }
    }

    @Test
    void aSecureConnectByHostNameRefusesACertificateOfAnotherName() throws Exception {
        // The keystore sits beside the server.home folder and is deleted first, because keytool
        // will not add the same alias to an existing store.
        File store = new File(System.getProperty("server.home"), "../wcplibtest.p12");
        store.delete();
        // The running JDK's keytool writes an RSA key pair with a self-signed certificate whose
        // name and SAN are other.test; waitFor blocks until the file exists.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
            "-storepass", "changeit", "-alias", "wcp", "-keyalg", "RSA", "-dname", "CN=other.test", "-ext", "SAN=dns:other.test").inheritIO().start().waitFor();
        // The same store serves as both key store and trust store, so the server presents this
        // certificate and the client trusts it. setDefault makes this context the JVM default for
        // the rest of the run.
        KeyStore keys = KeyStore.getInstance(store, "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0)) {
            // Accepts each connection, reads its request line and headers, and completes the
            // upgrade. IOExceptions from a failed handshake are swallowed so the loop keeps
            // serving until the server socket closes.
            Thread upgrades = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        InputStream in = new BufferedInputStream(socket.getInputStream());
                        WCPWebSocketV13.readLine(in);
                        WCPWebSocketV13.accept(socket, in, WCPWebSocketV13.readHeaders(in));
                    } catch (IOException e) {
                    }
                }
            });
            // A daemon thread, so a blocked accept cannot keep the JVM alive after the tests.
            upgrades.setDaemon(true);
            upgrades.start();
            // trusted, and by IP no name is checked
            WCPWebSocketV13.connect("wss://127.0.0.1:" + server.getLocalPort() + "/wcpsrv", null, 5000).close();
            // By host name the certificate's name is checked, and localhost does not match
            // other.test, so the handshake fails.
            assertThrows(SSLHandshakeException.class, () -> WCPWebSocketV13.connect("wss://localhost:" + server.getLocalPort() + "/wcpsrv", null, 5000));
        }
    }

    @Test
    void aClusterLockReleasedWhileAnotherThreadWaitsOnItIsTheOneALaterCallerGets() {
        // Two calls with no release between them stand for a holder and a thread waiting to enter.
        // After one release the name must still map to the object the waiter is blocked on, so a
        // later caller locks the same monitor and not a new one.
        WCPUtil.getLockForCluster("wmsa-main"); // the holder's
        Object waitedOn = WCPUtil.getLockForCluster("wmsa-main"); // a second thread's, waiting to enter
        WCPUtil.releaseClusterLock("wmsa-main"); // the holder leaves
        assertSame(waitedOn, WCPUtil.getLockForCluster("wmsa-main"));
    }
}
