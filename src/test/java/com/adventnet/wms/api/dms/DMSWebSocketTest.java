/*
 * Runs the client API against a local identity server and a device messaging server, and checks
 * that device operations posted to the messaging server reach the DMSHandler registered through
 * DMSApi. The one-time setup builds a second server home beside the configured one, copies two
 * files into it, and appends an awsserver entry naming the messaging server's address. It then
 * points wms.server.home at that home before the test touches ConfManager or DMSApi. The test
 * registers a handler, waits for two sockets on the server, posts device operations over HTTP, and
 * polls the shared CALLS list that the handler appends to.
 */
package com.adventnet.wms.api.dms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IdentityStandIn;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.dms.DMSServer;
import stubs.identity.IdentityServer;

/**
 * The client API started with a DMS server (awsserver in its wmsapi.properties: a copy of the home with it set)
 * keeps WebSockets to the DMS stand-in on 127.0.22.3, which pushes what its devices send to the registered DMSHandler.
 */
class DMSWebSocketTest
{
	static IdentityServer identity;
	static DMSServer dms;
	/**
	 * The handler may append from threads other than the test's, so a copy-on-write list is used.
	 * Its contents also serve as the failure message in await.
	 */
	static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception
	{
		Path home = Path.of(System.getProperty("server.home"));
		// The copy sits next to the configured home, so the properties file in that home is never
		// modified.
		Path dmsHome = home.resolveSibling("dms-test-home");
		for (String file : new String[] { "blog/wmsapi.txt", "conf/wmsapi.properties" })
		{
			Files.createDirectories(dmsHome.resolve(file).getParent());
			// REPLACE_EXISTING lets a rerun overwrite a copy left by an earlier run; without it
			// Files.copy throws FileAlreadyExistsException, and the append below then adds exactly
			// one entry to a fresh copy.
			Files.copy(home.resolve(file), dmsHome.resolve(file), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// The leading newline keeps the entry on its own line even if the copied file does not end
		// with one.
		Files.writeString(dmsHome.resolve("conf/wmsapi.properties"), "\nawsserver=127.0.22.3:8082\n", StandardOpenOption.APPEND);
		System.setProperty("wms.server.home", dmsHome.toString());
		System.setProperty("iam.isc.key", "dms-test-key");
		identity = IdentityStandIn.start(new JSONObject("{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"}, \"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}]}"));
		// Binds to the same address and port that the appended awsserver entry names, so the API's
		// connections reach this server.
		dms = new DMSServer("127.0.22.3", 8082);
	}

	@AfterAll
	static void stop() throws Exception
	{
		dms.stop();
		IdentityStandIn.stop(identity);
	}

	/**
	 * Polls every 50 ms for up to 20 seconds. The final assertion evaluates the condition once
	 * more, so a success right at the deadline still passes, and a failure shows every handler
	 * call recorded so far.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), CALLS.toString());
	}

	static String device(String form) throws Exception
	{
		// Posts the form body to the server's /device endpoint the way a device would, and returns
		// the reply body as text.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.22.3:8082/device")).POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void devicesEventsArePushedOverTheApisWebSockets() throws Exception
	{
		assertEquals("CT", ConfManager.getWmsProductId());
		DMSApi.setHandler(new DMSHandler() {
			public void handleDeviceData(String deviceid, Object data)
			{
				CALLS.add("data " + deviceid + " " + data);
			}

			public void handleReconnect(String deviceid)
			{
				CALLS.add("reconnect " + deviceid);
			}
		});
		// Connections are opened asynchronously after the handler is set, so the test waits until
		// the server holds two sockets.
		await(() -> dms.sockets.size() == 2);
		assertEquals("CT-1-Default_CT", dms.wsinfo.get(0));
		// The server replies "1" to a data operation for device d1. The handler call is awaited
		// separately, because it arrives over the WebSocket after the HTTP reply.
		assertEquals("1", device("wmsid=d1&opr=handledevicedata&data=%7B%22t%22%3A%221%22%7D"));
		await(() -> CALLS.stream().anyMatch(c -> c.startsWith("data d1 ")));
		// The reply is ignored here; only the handler's reconnect call is checked.
		device("wmsid=d1&opr=handledevicereconnect");
		await(() -> CALLS.contains("reconnect d1"));
		// Exactly one data call shows that the reconnect was not also delivered as data and that
		// the earlier push was not repeated.
		assertEquals(1, CALLS.stream().filter(c -> c.startsWith("data d1 ")).count());
	}
}
