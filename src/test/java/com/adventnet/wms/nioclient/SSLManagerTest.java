/*
 * Makes a self-signed localhost key store with keytool, serves the shared echo handler over HTTPS
 * from it, and checks the client's per-domain TLS contexts under both provider settings of
 * SSLManager. selfSigned writes and loads each key store. The static keystore path is shared:
 * start builds the server context from it, and both tests hand the same file to the client side. A
 * second key store without subject alternative names is checked directly through SSLTrustManager.
 */
package com.adventnet.wms.nioclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.nioclient.http.HttpRequest;
import com.adventnet.wms.nioclient.http.HttpRequestTest;
import com.adventnet.wms.nioclient.http.HttpRequestTest.Events;
import com.adventnet.wms.nioclient.http.NioTestSupport;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Client TLS contexts per domain, against a loopback HTTPS server whose self-signed
 * certificate names "localhost".
 */
public class SSLManagerTest {

    static HttpsServer server;
    /**
     * Path of the PKCS12 file made in start, reused by both tests and as the folder for the second
     * store.
     */
    static String keystore;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        NioTestSupport.initPools();
        // A fresh temporary directory per run holds both key stores.
        File dir = Files.createTempDirectory("nio-tls").toFile();
        keystore = new File(dir, "server.p12").getPath();
        KeyStore ks = selfSigned(keystore, "-ext", "SAN=dns:localhost");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "secret".toCharArray());
        // The server side is pinned to TLS 1.2. No trust managers are given, since the server does
        // not ask for client certificates.
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        port = server.getAddress().getPort();
    }

    /** A PKCS12 key store at path holding a self-signed CN=localhost key "server", made by keytool with the extra options. */
    static KeyStore selfSigned(String path, String... extra) throws Exception {
        // Runs the JDK's own keytool with a two-day validity and store password "secret", the same
        // password used to load the store below.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", path, "-storepass", "secret"));
        // Caller options go last, after the fixed ones.
        command.addAll(List.of(extra));
        // A non-zero keytool exit fails the test before the file is read.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        // Turns the provider flag back off so later tests in the same JVM start from the default.
        SSLManager.setConscrypt(false);
    }

    @Test
    public void domainContextsTrustTheirServerOnly() throws Exception {
        // The same checks run twice, once with each provider setting.
        for (boolean conscrypt : new boolean[] {false, true}) {
            SSLManager.setConscrypt(conscrypt);
            // "localhost" trusts the keystore's certificate; "default" checks names against
            // the valid domain list, which lacks it
            SSLManager.initializeClientManager("localhost", keystore, "secret");
            SSLManager.initializeClientManager("default", keystore, "secret");

            Events ok = new Events();
            // localhost matches the certificate's SAN, so the request reaches echo and the reply
            // starts with the method and path.
            new HttpRequest("https://localhost:" + port + "/echo/tls", -1, "GET", ok).connect();
            String text = ok.await("response").getResponse().getResponseString();
            assertTrue(text.startsWith("GET /echo/tls "), text);

            Events refused = new Events();
            // The same server reached by address fails the name check, so only a connect error
            // comes back.
            new HttpRequest("https://127.0.0.1:" + port + "/echo/tls", -1, "GET", refused).connect();
            refused.await("connecterror");
        }
    }

    @Test
    public void certificateNamingTheHostInItsCNOnlyIsTrusted() throws Exception {
        // no subject alternative names: the host is named by the CN alone
        String cnOnly = new File(new File(keystore).getParentFile(), "cn-only.p12").getPath();
        X509Certificate cert = (X509Certificate) selfSigned(cnOnly).getCertificate("server");
        // checkServerTrusted throws on rejection, so the test passes when no exception comes out.
        new SSLTrustManager("localhost", cnOnly, "secret", "PKCS12").checkServerTrusted(new X509Certificate[] {cert}, "RSA");
    }
}
