/*
 * Tests the blocking HttpConnection client against a JDK HttpServer bound to a loopback address on
 * a system-chosen port. Three contexts are registered. One decodes each parameter with
 * HttpDataWraper and echoes them back, encoded the same way, together with the request method. One
 * returns undecodable plain text with status 202, and one returns 404 with no body. The server is
 * started once for all tests and stopped after them, and every test builds its URL from base.
 */
package com.adventnet.wms.common;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.exception.WMSCommunicationException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The blocking HTTP client against a loopback server that decodes the parameters
 * with HttpDataWraper and answers in the same format.
 */
class HttpConnectionTest
{
	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 selects the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// echoes the form or query parameters back as a table, with the method
		server.createContext("/testsv1", ex -> {
			// GET carries the form-encoded pairs in the raw query; other methods carry them in the
			// body.
			String query = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Hashtable<String, Object> reply = new Hashtable<>();
			// A GET without a query yields a reply that holds only the method entry.
			for(String pair : query == null ? new String[0] : query.split("&"))
			{
				// A limit of 2 keeps any further '=' characters inside the value.
				String[] kv = pair.split("=", 2);
				String value = URLDecoder.decode(kv[1], "UTF-8");
				// A value that HttpDataWraper can decode is echoed as the decoded object,
				// otherwise as the raw string. This lets a nested table sent by the client come
				// back as the same tree.
				Object obj = HttpDataWraper.getObject(value);
				reply.put(URLDecoder.decode(kv[0], "UTF-8"), obj != null ? obj : value);
			}
			// Put last, so it overwrites any parameter that is itself named method.
			reply.put("method", ex.getRequestMethod());
			byte[] body = HttpDataWraper.getString(reply).getBytes(StandardCharsets.UTF_8);
			// The length must be the UTF-8 byte count, not the character count, or the client
			// would read a truncated or hanging body.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/plain", ex -> {
			byte[] body = "plain text".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(202, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			// A length of -1 sends the 404 with no response body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		// The port is taken from the bound address, because 0 was requested.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	@Test
	void mainPostsItsTwoParametersAndPrintsTheDecodedReply() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints its result to System.out, so output is captured in an autoflushing stream,
		// and the finally block always restores the real stream.
		System.setOut(new PrintStream(printed, true));
		try
		{
			HttpConnection.main(new String[]{base + "/testsv1"});
		}
		finally
		{
			System.setOut(out);
		}
		String line = printed.toString().trim();
		// The printed reply is a Hashtable, whose entry order is not fixed, so each key=value pair
		// is checked separately rather than comparing the whole line.
		assertTrue(line.contains("p1=v1") && line.contains("p2=v2") && line.contains("method=POST"), line);
	}

	@Test
	void parametersTravelInTheDataFormatAndRepliesAreDecoded() throws Exception
	{
		HttpConnection con = new HttpConnection(base + "/testsv1");
		Hashtable<String, Object> details = new Hashtable<>();
		// A nested table that holds a list checks that non-string parameters are encoded on the
		// way out and decoded intact on the way back.
		details.put("ids", new ArrayList<>(Arrays.asList("a", "b")));
		con.addParameter("details", details);
		con.addParameter("opr", "getinfo");
		// getRequest sends a GET, as the echoed method entry confirms.
		WmsResponse response = con.getRequest();
		assertEquals(200, response.getStatusCode());
		Hashtable reply = (Hashtable) response.getData();
		assertEquals("GET", reply.get("method"));
		assertEquals("getinfo", reply.get("opr"));
		// Hashtable equality compares entries, so this proves the nested table and its list
		// survived both encodings with equal values.
		assertEquals(details, reply.get("details"));
	}

	@Test
	void undecodableReplyIsRawTextAndErrorStatusFails() throws Exception
	{
		HttpConnection plain = new HttpConnection(base + "/plain");
		// A body that cannot be decoded comes back as the raw string, and a non-200 success code
		// such as 202 still returns normally.
		assertEquals("plain text", plain.doPost("a=b", null));
		assertEquals(202, plain.getStatusCode());
		assertEquals("plain text", plain.doDelete());

		HttpConnection missing = new HttpConnection(base + "/missing");
		// A 404 raises WMSCommunicationException, yet getStatusCode still reports the code
		// afterwards.
		assertThrows(WMSCommunicationException.class, missing::doGet);
		assertEquals(404, missing.getStatusCode());
	}
}
