/*
 * CountRuntime is registered under "count" in RuntimeAdmin, asked directly through execute and
 * then through collectInfo, which reaches a local HttpServer whose /runtime handler serializes the
 * answer of RuntimeAdmin.getInfo; the second test calls run directly to drive the collector.
 */
package com.adventnet.wms.servercommon.runtime;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpDataWraper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

/**
 * A runtime registered by its component answers the admin commands, locally and
 * through a peer's /runtime, and its collector runs on each poll.
 */
class RuntimeAdminTest
{
	static class CountRuntime extends WmsRuntime
	{
		final AtomicLong polls = new AtomicLong();
		String endedDay;

		@Override
		public Hashtable getInfo(Hashtable params)
		{
			Hashtable info = new Hashtable();
			info.put("polls", polls.toString());
			// Null params give "", otherwise the value under "q" as text.
			info.put("asked", params == null ? "" : String.valueOf(params.get("q")));
			return info;
		}

		@Override
		protected void periodicCollector(long timeElapsed)
		{
			polls.incrementAndGet();
		}

		@Override
		protected void endOfDay(String day)
		{
			endedDay = day;
		}
	}

	@Test
	void registeredRuntimeAnswersLocallyAndThroughAPeer() throws Exception
	{
		CountRuntime runtime = new CountRuntime();
		RuntimeAdmin.registerRuntime("count", runtime);
		Hashtable params = new Hashtable();
		params.put("q", "x");
		assertEquals("x", RuntimeAdmin.execute("count", params).get("asked"));
		// A key with no registered runtime answers an empty table, not null.
		assertTrue(RuntimeAdmin.execute("unknown", params).isEmpty());

		// the peer's /runtime hands opr=getinfo to RuntimeAdmin.getInfo
		HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		peer.createContext("/runtime", ex -> {
			Hashtable<String, String> query = new Hashtable<>();
			// Each query value is URL-decoded, then "details" is deserialized into the Hashtable
			// handed to getInfo.
			for(String pair : ex.getRequestURI().getRawQuery().split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body = HttpDataWraper.getString(RuntimeAdmin.getInfo((Hashtable) HttpDataWraper.getObject(query.get("details")))).getBytes(StandardCharsets.UTF_8);
			// Only opr=getinfo gets 200; any other opr gets 400 with the same body.
			ex.sendResponseHeaders("getinfo".equals(query.get("opr")) ? 200 : 400, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		peer.start();
		try
		{
			String wnet = "127.0.0.1:" + peer.getAddress().getPort();
			Hashtable servers = new Hashtable();
			servers.put(wnet, "");
			Hashtable rkeys = new Hashtable();
			rkeys.put("count", params);
			rkeys.put("unknown", new Hashtable());
			// The result is keyed by each server's wnet, then by runtime key, as the casts below
			// read it.
			Hashtable all = RuntimeAdmin.collectInfo(servers, rkeys);
			Hashtable server = (Hashtable) all.get(wnet);
			assertEquals("x", ((Hashtable) server.get("count")).get("asked"));
			// The unknown key still comes back through the peer, as an empty table.
			assertEquals(new Hashtable(), server.get("unknown"));
		}
		finally
		{
			peer.stop(0);
		}
	}

	@Test
	void eachPollRunsTheCollectorAndTheDayHookOnlyAfterTheDayChanges()
	{
		CountRuntime runtime = new CountRuntime();
		// Each run calls periodicCollector once, giving 2; two runs in a row are expected to stay
		// within one day, so endOfDay is not called.
		runtime.run();
		runtime.run();
		assertEquals(2, runtime.polls.get());
		assertNull(runtime.endedDay);
	}
}
