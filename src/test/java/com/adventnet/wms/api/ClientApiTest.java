package com.adventnet.wms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IdentityStandIn;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;
import stubs.identity.IdentityServer;

/**
 * The client API as an application server runs it (its home target/home, the identity stand-in),
 * against a started server node that runs the stand-in messaging server (target/wms-stub-home,
 * 127.0.21.1: WCP on 7070, HTTP on 6060) and the admin stand-in on 127.0.21.2:7070.
 */
class ClientApiTest
{
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"},"
			+ "\"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}],"
			+ "\"users\": [{\"ZUID\": \"1001\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Alice\", \"DISPLAY_NAME\": \"alice\", \"USER_STATUS\": \"1\", \"emails\": [\"alice@acme.test\"]},"
			+ "{\"ZUID\": \"1002\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Bob\", \"DISPLAY_NAME\": \"bob\", \"USER_STATUS\": \"1\", \"emails\": [\"bob@acme.test\"]}]}";

	static AdminServer admin;
	static IdentityServer identity;
	static Process node;
	static Path nodeLog;

	@BeforeAll
	static void start() throws Exception
	{
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsa-main", "127.0.21.1");
		grid.setProperty("api.wmsapi", "127.0.21.1:6060");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf.wcpprops", "{\"iswcpsecurity-enabled-forapi\":\"false\"}");
		admin = new AdminServer(InetAddress.getByName("127.0.21.2"), 7070, grid);

		String home = System.getProperty("server.home");
		Path stubHome = Path.of(home).resolveSibling("wms-stub-home");
		nodeLog = stubHome.resolve("node.log");
		node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--patch-module", "java.base=" + home + "/lib/java-base",
				"-Dserver.home=" + stubHome, "-Dserver.ip=127.0.21.1", "-cp", home + File.separator + "lib" + File.separator + "*",
				"com.adventnet.wms.servercommon.WmsServer").redirectErrorStream(true).redirectOutput(nodeLog.toFile()).start();
		long end = System.currentTimeMillis() + 60000;
		while (!Files.readString(nodeLog).contains("Server node 127.0.21.1") && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		System.setProperty("iam.isc.key", "api-test-key");
		identity = IdentityStandIn.start(new JSONObject(DIRECTORY));
	}

	@AfterAll
	static void stop()
	{
		node.destroyForcibly();
		admin.stop();
		IdentityStandIn.stop(identity);
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** G4-4: ConfManager starts on first use, from its home and the client props the node gives. */
	@Test
	void bootstrapReadsTheHomeAndTheNodesClientProps() throws Exception
	{
		assertEquals("CT", ConfManager.getWmsProductId());
		assertEquals("WMSAPI_1_0", ConfManager.getBlog());
		assertEquals("127.0.21.2:7070", ConfManager.getWmsAdminServer());
		assertTrue(WmsApiDispatcher.getWCPDispatcherStatus());
		await(() -> ConfManager.getWCV() == 1L);
		assertEquals("static.example/wms/js/", ConfManager.getClientJSURL("10"));
	}
}
