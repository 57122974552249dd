package com.adventnet.wms.nioclient.wmsstats.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.http.ContextManager;
import com.adventnet.wms.nioclient.http.HttpRequest;
import com.adventnet.wms.nioclient.http.HttpRequestTest;
import com.adventnet.wms.nioclient.http.HttpRequestTest.Events;
import com.adventnet.wms.nioclient.http.NioTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.stats.StatsUploadServer;

/**
 * A context's callback times go to InfluxDB as nio_listener_stats of the API's product,
 * through the StatsDB of the API client and the seed's stats upload front end.
 */
public class NioApiStatsHandlerTest {

    private static final String INFLUX = System.getProperty("influx.url", "http://127.0.0.1:8086");

    @Test
    public void listenerTimesOfAContextReachInflux() throws Exception {
        System.setProperty("wms.stats.collector.interval", "300");
        NioTestSupport.initPools();
        StatsUploadServer seed = new StatsUploadServer(0, INFLUX);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", HttpRequestTest::echo);
        server.start();
        String prd = "nio" + System.currentTimeMillis();
        try {
            StatsConf.setSeedList("nioapi", Arrays.asList("127.0.0.1:" + seed.getPort()));
            ContextManager.initialize("statsctx", 1, 1, -1, -1, 1, 1, -1, -1, 1, 1, -1, -1, 1, 1, -1, -1,
                    NioConfManager.getTpeKeepaliveTime(), new NioApiStatsHandler(prd, "nioapi"));
            long start = System.currentTimeMillis();
            String query = "SELECT \"count\",\"niocontext\",\"uri\" FROM \"nio_listener_stats\" WHERE \"prd\"='" + prd + "' AND \"type\"='ON_RESPONSE' AND \"category\"='cbtime'";
            JSONArray row = null;
            long end = System.currentTimeMillis() + 15000;
            // one request a round: an upload may still go to the seed that was chosen before
            while (row == null && System.currentTimeMillis() < end) {
                Events l = new Events();
                new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/echo/stats?x=1", -1, "GET", l, "statsctx").connect();
                l.await("response");
                Thread.sleep(500);
                row = query("qos_nioclient_api", query);
            }
            assertTrue(row != null, "no data for " + query);
            assertTrue(row.getInt(1) >= 1);
            assertEquals("statsctx", row.getString(2));
            assertEquals("/echo/stats", row.getString(3));

            // the context's pools report to the executor stats of the API as well
            String tpe = "SELECT \"count\",\"execution_time\" FROM \"wmstpe_api_out_stats\" WHERE \"name\"='NIO/EventDispatcher-statsctx' AND time >= " + start + "ms";
            JSONArray out = null;
            while (out == null && System.currentTimeMillis() < end) {
                Thread.sleep(300);
                out = query("qos_wmstpe", tpe);
            }
            assertTrue(out != null && out.getInt(1) >= 1, "no data for " + tpe);
        } finally {
            ContextManager.shutDown("statsctx");
            server.stop(0);
            // the seed stays up: the StatsDB of this JVM may already have picked it for its next
            // upload, whoever's data that is
        }
    }

    /** The first row of the query's answer from the database, or null. */
    private static JSONArray query(String db, String query) throws Exception {
        try (InputStream in = new URL(INFLUX + "/query?db=" + db + "&q=" + URLEncoder.encode(query, "UTF-8")).openStream()) {
            JSONObject result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results").getJSONObject(0);
            return result.has("series") ? result.getJSONArray("series").getJSONObject(0).getJSONArray("values").getJSONArray(0) : null;
        }
    }
}
