/*
 * An HttpServer on a free loopback port receives the form posts at /gridlog, decodes the "event"
 * field with HttpDataWraper.getEvent and queues each WmsEvent, which the test reads back in the
 * order the log and audit calls were made.
 */
package com.adventnet.wms.servercommon.logging;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Grid log and audit lines posted to the cluster server's /gridlog as a WmsEvent.
 */
class WmsLoggerTest
{
	@Test
	void logAndAuditLinesReachTheClusterServer() throws Exception
	{
		LinkedBlockingQueue<WmsEvent> received = new LinkedBlockingQueue<>();
		HttpServer cluster = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cluster.createContext("/gridlog", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for(String pair : form.split("&"))
			{
				// Limit 2 keeps any '=' inside the encoded value.
				String[] kv = pair.split("=", 2);
				if("event".equals(kv[0]))
				{
					received.add(HttpDataWraper.getEvent(URLDecoder.decode(kv[1], "UTF-8")));
				}
			}
			// A length of -1 sends the 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		cluster.start();
		try
		{
			WmsLogger.initialize("127.0.0.1:" + cluster.getAddress().getPort());
			WmsLogger.log("server up");
			WmsLogger.Audit.severe("disk full");

			WmsEvent log = received.poll(5, TimeUnit.SECONDS);
			assertEquals("gridlog.log", log.getOpr());
			assertEquals("server up", log.getData("msg"));
			assertEquals("log", log.getData("type"));
			assertNotNull(log.getData("ip"));
			WmsEvent audit = received.poll(5, TimeUnit.SECONDS);
			// The audit line carries its level and text joined by "|".
			assertEquals(WmsLogLevel.SEVERE + "|disk full", audit.getData("msg"));
			assertEquals("audit", audit.getData("type"));
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			cluster.stop(0);
		}
	}
}
