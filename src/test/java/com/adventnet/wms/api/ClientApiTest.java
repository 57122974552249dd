package com.adventnet.wms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IdentityStandIn;

import com.adventnet.wms.api.chat.WmsEventLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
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
 * 127.0.21.1: WCP on 7070, HTTP on 7071) and the admin stand-in on 127.0.21.2:7070.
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
		grid.setProperty("api.wmsapi", "wmsa-main:7071");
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

	/** G4-6: custom, one-to-one and comment chats are made on the node, and recreated under their id. */
	@Test
	void chatsAreCreatedAndRecreated() throws Exception
	{
		String chid = CustomChat.create("1001", "1002", "Plans", null, null);
		assertEquals(Set.of("1001", "1002"), CollaborationApi.getSessions(chid).keySet());
		assertEquals(chid, CustomChat.reCreate("1001", "1002", "Plans", null, null, chid));
		Hashtable oneToOne = WMSChatApi.createOneToOneChat("1001", "1002", "t121", null, false, "team", null);
		assertEquals("1001,1002", ((String) oneToOne.get("recipants")));
		// unknown users are refused by the identity client before anything is sent
		assertThrows(Exception.class, () -> CustomChat.create("nobody@acme.test", "1002", "Plans", null, null));
	}

	/** G4-7, G4-9, G4-10: a message sent to a chat is in its transcript, which renders as HTML. */
	@Test
	void sentMessagesArePulledAndRendered() throws Exception
	{
		String chid = CustomChat.create("1001", "1002", "Plans", null, null);
		Hashtable msg = new Hashtable();
		msg.put("chid", chid);
		msg.put("sender", "1001");
		msg.put("msg", "hello bob");
		WMSChatApi.sendChatMessage(msg);
		List<String> lines = new ArrayList<String>();
		await(() -> transcript(chid, "1002", lines).contains("<div class='msgtxt'>hello bob</div>"));
		TranscriptReader reader = new TranscriptReader(new BufferedReader(new StringReader(String.join("\n", lines))), new Hashtable());
		StringBuilder html = new StringBuilder();
		for (String line; (line = reader.readLine()) != null; )
		{
			html.append(line);
		}
		assertTrue(html.toString().contains("hello bob"));
		Hashtable empty = new Hashtable();
		empty.put("chid", " ");
		empty.put("sender", "1001");
		empty.put("msg", "lost");
		assertThrows(Exception.class, () -> WMSChatApi.sendChatMessage(empty));
	}

	/** G4-8: messages of a comment chat are edited and deleted by their uid. */
	@Test
	void commentChatMessagesAreEditedAndDeleted() throws Exception
	{
		String chid = (String) WMSChatApi.CommentChat.create("1001", "Review", null, null).get("chid");
		String first = (String) WMSChatApi.CommentChat.sendMessage(chid, "1001", "alice", "draft").get("msguid");
		String second = (String) WMSChatApi.CommentChat.sendMessage(chid, "1001", "alice", "spam").get("msguid");
		assertTrue(WMSChatApi.CommentChat.editMessage(chid, "1001", "alice", first, "final"));
		assertTrue(WMSChatApi.CommentChat.deleteMessage(chid, "1001", "alice", second));
		String text = transcript(chid, null, new ArrayList<String>());
		assertTrue(text.contains(">final<") && !text.contains("spam"), text);
	}

	/** G4-21: an event-log chat keeps the events added to it. */
	@Test
	void eventLogKeepsItsEvents() throws Exception
	{
		String chid = (String) WmsEventLog.createLog("1001", "log1").get("chid");
		WmsEventLog.addEvent(chid, "1001", "deployed");
		try (InputStream log = WmsEventLog.getLog(chid))
		{
			assertTrue(new String(log.readAllBytes(), StandardCharsets.UTF_8).contains("deployed"));
		}
	}

	static String transcript(String chid, String user, List<String> lines)
	{
		try
		{
			URLConnection connection = user == null ? WMSChatApi.CommentChat.pullTranscriptForStorage(chid, "0", null, false, 0)
					: WMSChatApi.CommentChat.pullTranscript(chid, user, "0", null, false, 0);
			lines.clear();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
			{
				in.lines().forEach(lines::add);
			}
			return String.join("\n", lines);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
