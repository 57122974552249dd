/*
 * Runs the client API's web app in Jetty inside this JVM, together with its admin server, a
 * messaging node in its own JVM, an identity server, a media server and a DMS server; start()
 * brings these up in order and stop() takes them down. Tests post encoded events to the app's
 * listener paths, or call the API classes directly, and the handlers they install append lines to
 * the shared CALLS list that await polls. Service callbacks are driven through scn: it asks the
 * node's /runtime to run SCNJobs, which sends the callback from the node back into this JVM's
 * handlers. CALLS is never cleared, so tests look for their own entries with contains rather than
 * by position.
 */
package com.adventnet.wms.webclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IdentityStandIn;
import com.adventnet.wms.api.ApiStandInNode;
import com.adventnet.wms.api.Conference;
import com.adventnet.wms.api.CustomChat;
import com.adventnet.wms.api.CustomChatHandler;
import com.adventnet.wms.api.DMSApi;
import com.adventnet.wms.api.DMSHandler;
import com.adventnet.wms.api.NRSApi;
import com.adventnet.wms.api.NRSConferenceHandler;
import com.adventnet.wms.api.PubSubApi;
import com.adventnet.wms.api.PubSubHandler;
import com.adventnet.wms.api.WSSApi;
import com.adventnet.wms.api.WSSHandler;
import com.adventnet.wms.api.WMSChatApi;
import com.adventnet.wms.api.WmsApi;
import com.adventnet.wms.api.WmsApiWCPCBHandler;
import com.adventnet.wms.api.ZTIApi;
import com.adventnet.wms.api.ZTIHandler;
import com.adventnet.wms.api.ZVPRTMPApi;
import com.adventnet.wms.api.ZVPRTMPHandler;
import com.adventnet.wms.api.callback.handlers.WmsChatHandler;
import com.adventnet.wms.api.callback.wrappers.ChatMeta;
import com.adventnet.wms.api.dms.DMSApiPush;
import com.adventnet.wms.api.scn.zvpturn.ZVPTurnAbsServiceCBListener;
import com.adventnet.wms.api.wss.WSSVODManager;
import com.adventnet.wms.api.zvp.mediaprocessing.ZVPMediaProcessingHandler;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.api.wcp.VoIPCBListener;
import com.adventnet.wms.api.zvp.calls.TurnUserDetails;
import com.adventnet.wms.api.zvp.calls.ZVPTurnAPI;
import com.adventnet.wms.api.zvp.conference.ZVPConferenceAPI;
import com.adventnet.wms.api.zvp.httptunnelling.ZHTApi;
import com.adventnet.wms.api.zvp.httptunnelling.ZHTEventHandler;
import com.adventnet.wms.api.zvp.mediaprocessing.ZVPMediaProcessingAPI;
import com.adventnet.wms.api.zvp.recording.ZVPRecordingAPI;
import com.adventnet.wms.api.zvp.voip.VoIPAPI;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.ZVPException;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;
import com.adventnet.wms.api.filter.ProductIdentificationFilter;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;

import jakarta.servlet.DispatcherType;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import stubs.admin.AdminServer;
import stubs.dms.DMSServer;
import stubs.identity.IdentityServer;
import stubs.zvp.MediaServer;

/**
 * The client API's web app as its README runs it (conf/jetty-wmsapi.xml, webapps/wmsapi/WEB-INF/web.xml of
 * target/home) on 127.0.22.1:8080, with the identity stand-in, against a node running the stand-in messaging
 * server (as ClientApiTest starts it) and the media stand-in; each listener gets the events its server sends.
 * A filter of the test plays the host's sign-in filter (header x-zuid).
 */
class WebClientTest
{
	/**
	 * Directory given to IdentityStandIn.start: two services and two active users of organisation
	 * 10, with ZUIDs 1001 and 1002. Across the tests, 1001 is the user the handlers accept and
	 * 1002 is the second member who is refused or joins.
	 */
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"},"
			+ "\"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}],"
			+ "\"users\": [{\"ZUID\": \"1001\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Alice\", \"DISPLAY_NAME\": \"alice\", \"USER_STATUS\": \"1\", \"emails\": [\"alice@acme.test\"]},"
			+ "{\"ZUID\": \"1002\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Bob\", \"DISPLAY_NAME\": \"bob\", \"USER_STATUS\": \"1\", \"emails\": [\"bob@acme.test\"]}]}";

	/**
	 * Address of the messaging node. copy rewrites the node address in the copied configuration to
	 * this value, and grid, scn and the device-message URL all build their URLs from it.
	 */
	static final String NODE = "127.0.22.10";
	/**
	 * Address of the AdminServer, which listens on port 7070; copy rewrites the admin address in
	 * the copied configuration to this value.
	 */
	static final String ADMIN = "127.0.22.11";
	static IdentityServer identity;
	static AdminServer admin;
	/**
	 * The node's JVM, started in start and ended with destroyForcibly in stop.
	 */
	static Process node;
	static MediaServer media;
	static DMSServer dms;
	static Server jetty;
	/**
	 * One JDK HttpClient, shared by post and by the device-message checks.
	 */
	static final HttpClient CLIENT = HttpClient.newHttpClient();
	/** What the handlers were called with, in order. */
	static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	/**
	 * Later steps depend on earlier ones: the admin server must exist before the node starts, and
	 * the node must be running before grid can push to it. The API home and its system properties
	 * are in place before Jetty configures the web app.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		// Properties the AdminServer serves to the node. Cluster wmsa-main is the single address
		// NODE, and every API name set below is routed to wmsa-main:6060.
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsa-main", NODE);
		for (String api : new String[] { "zvpturnapi", "zvpmediaapi", "psbapi", "dmsapi", "wssvodapi" })
		{
			grid.setProperty("api." + api, "wmsa-main:6060");
		}
		// wmsapi is set apart from the loop but gets the same wmsa-main:6060 route.
		grid.setProperty("api.wmsapi", "wmsa-main:6060");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf.wcpprops", "{\"iswcpsecurity-enabled-forapi\":\"false\"}");
		// the node's service callbacks keep their subscribers in the Redis that .ci/run starts
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"r1\":\"127.0.0.1\",\"r1.info\":\"{\\\"cip\\\":\\\"127.0.0.1\\\",\\\"subscribers\\\":\\\"SCN\\\"}\"}}");
		// clearSubscribers also runs in stop, so each run starts with no keys of the webclient DC
		// left in Redis.
		clearSubscribers();
		admin = new AdminServer(InetAddress.getByName(ADMIN), 7070, grid);
		// The built server home; the copied homes made below sit beside it as siblings.
		String home = System.getProperty("server.home");
		// the stand-in messaging node's home, on addresses of its own (a DC of its own for the callbacks' subscribers)
		Path stubHome = Path.of(home).resolveSibling("webclient-node-home");
		// copy moves the two source addresses to NODE and ADMIN and turns dcid=local into
		// dcid=webclient in every .properties and .conf file.
		copy(Path.of(home).resolveSibling("wms-stub-home"), stubHome);
		// The leading newline keeps the appended entry on its own line even when the file does not
		// end with one.
		Files.writeString(stubHome.resolve("conf/wcp.properties"), "\nserverip=" + NODE + "\n", StandardOpenOption.APPEND);
		// Registers SCNJobs under the runtime name "scnjobs", which scn names in its /runtime
		// request.
		Files.writeString(stubHome.resolve("conf/runtime.properties"), "\nscnjobs=" + SCNJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		Path nodeLog = stubHome.resolve("node.log");
		// The node's classpath is every jar in lib plus this test's code location, which is what
		// lets the node load SCNJobs; java.base is patched from lib/java-base. Standard error is
		// merged into standard output and both go to node.log.
		node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--patch-module", "java.base=" + home + "/lib/java-base",
				"-Dserver.home=" + stubHome, "-Dserver.ip=" + NODE, "-cp", home + File.separator + "lib" + File.separator + "*" + File.pathSeparator
						+ Path.of(WebClientTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				"com.adventnet.wms.servercommon.WmsServer").redirectErrorStream(true).redirectOutput(nodeLog.toFile()).start();
		// Polls node.log every 200 ms for the "Server node" line with this address, giving up
		// after 60 seconds; the loop has no assertion, so a node that never logs the line still
		// lets start continue.
		long end = System.currentTimeMillis() + 60000;
		while (!Files.readString(nodeLog).contains("Server node " + NODE) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		// the admin's pushes: the grid access key, then the cluster's ring (its one node), which the callbacks route by
		Properties web = new Properties();
		// The node's HTTP port is read as webserver.port from its copied
		// awsadapterconf.properties.
		web.load(Files.newBufferedReader(stubHome.resolve("conf/awsadapterconf.properties")));
		// With no opr in the headers map, grid sends opr 12; this push carries the grid access
		// key.
		grid(web, Map.of(), "x-gackey", "gac-test");
		// The ring lists NODE as the only entry of ips.
		String ring = "{\"type\":\"wch\",\"cur\":{\"crange\":100,\"rcv\":\"1\",\"ips\":{\"" + NODE + "\":50}}}";
		// The cluster-details table names DC webclient and maps wmsa-main to the ring text; it is
		// sent with opr 1 as event-type 1.
		Hashtable cd = table("dcid", "webclient", "cdname", "idbcd", "servingmode", new Hashtable(), "cddetails", table("wmsa-main", ring));
		grid(web, Map.of("opr", "1"), "event-type", "1", "event-value", HttpDataWraper.getString(cd));
		// the API's home, with the service callbacks of wmsservicecb.properties
		Path apiHome = Path.of(home).resolveSibling("webclient-test-home");
		copy(Path.of(home, "blog"), apiHome.resolve("blog"));
		copy(Path.of(home, "conf"), apiHome.resolve("conf"));
		Files.writeString(apiHome.resolve("conf/wmsservicecb.properties"), "chat=" + ChatCallbacks.class.getName() + "\n");
		Files.writeString(apiHome.resolve("conf/wmsapi.properties"), "\npubsubhandler=" + PubSubCallbacks.class.getName() + "\nispubsubservicecbenabled=true\nawsserver=127.0.22.3:8082\nenablewssvodwcpapi=true\n", StandardOpenOption.APPEND);
		// These system properties are set before the web app is configured and started below.
		System.setProperty("wms.server.home", apiHome.toString());
		System.setProperty("iam.isc.key", "webclient-test-key");
		identity = IdentityStandIn.start(new JSONObject(DIRECTORY));
		media = new MediaServer("127.0.22.2", 8081);
		dms = new DMSServer("127.0.22.3", 8082);
		XmlConfiguration xml = new XmlConfiguration(ResourceFactory.root().newResource(Path.of(home, "conf", "jetty-wmsapi.xml")));
		xml.getProperties().putAll(Map.of("wmsapi.home", home, "wmsapi.host", "127.0.22.1", "wmsapi.port", "8080"));
		jetty = (Server) xml.configure();
		((WebAppContext) jetty.getHandler()).addFilter(ApiStandInNode.SignedInUser.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		jetty.start();
	}

	/**
	 * Shuts down in roughly the reverse order of start. The node gets no graceful stop, and Redis
	 * is cleared again so a later run does not find this run's subscriber keys.
	 */
	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
		media.stop();
		dms.stop();
		node.destroyForcibly();
		admin.stop();
		clearSubscribers();
		IdentityStandIn.stop(identity);
	}

	/** Copies a home's files, moving the stand-in node and admin to this test's addresses. */
	static void copy(Path from, Path to) throws Exception
	{
		try (java.util.stream.Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// relativize gives the path inside from, and resolving its text under to mirrors
				// the same tree; for example conf/wcp.properties lands at to/conf/wcp.properties.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
				{
					Files.createDirectories(target);
				}
				else if (file.toString().endsWith(".properties") || file.toString().endsWith(".conf"))
				{
					// Text replacement applies only to .properties and .conf files; every other
					// file is copied byte for byte.
					Files.writeString(target, Files.readString(file).replace("127.0.21.1", NODE).replace("127.0.21.2", ADMIN).replace("dcid=local", "dcid=webclient"));
				}
				else
				{
					Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** The node's service-callback subscribers of its DC (webclient) in Redis. */
	static void clearSubscribers()
	{
		try (Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.select(2);
			for (String key : jedis.keys("SCB_*webclient*"))
			{
				jedis.del(key);
			}
		}
	}

	/**
	 * POSTs to the node's /grid. The opr header is taken from headers, or 12 when it is absent,
	 * and the gac and server key headers are always added. params alternate name and value, so
	 * grid(web, Map.of("opr", "1"), "event-type", "1", "event-value", x) sends opr 1 with two
	 * parameters; an odd count fails on params[i + 1]. The node must answer "true".
	 */
	static void grid(Properties web, Map<String, String> headers, String... params) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + NODE + ":" + web.getProperty("webserver.port") + "/grid");
		con.addHeader("opr", headers.getOrDefault("opr", "12"));
		con.addHeader("x-gackey", "gac-test");
		con.addHeader("x-serverseckey", "key-a");
		for (int i = 0; i < params.length; i += 2)
		{
			con.addParameter(params[i], params[i + 1]);
		}
		assertEquals("true", String.valueOf(con.doPost()));
	}

	/** A service callback sent by the node (the runtime SCNJobs); its response code and data. */
	static String scn(String api, String category, String listener, String opr, Hashtable data) throws Exception
	{
		Properties web = new Properties();
		web.load(Files.newBufferedReader(Path.of(System.getProperty("server.home")).resolveSibling("webclient-node-home").resolve("conf/awsadapterconf.properties")));
		HttpConnection con = new HttpConnection("http://" + NODE + ":" + web.getProperty("webserver.port") + "/runtime");
		con.addParameter("opr", "getinfo");
		con.addParameter("details", table("scnjobs", table("api", api, "category", category, "listener", listener, "opr", opr, "data", HttpDataWraper.getString(data))));
		Hashtable info = (Hashtable) ((Hashtable) con.doGet()).get("scnjobs");
		// When SCNJobs filled in neither key, String.valueOf returns "null".
		return String.valueOf(info.get("response") != null ? info.get("response") : info.get("error"));
	}

	/** The pubsub server's callbacks (pubsubhandler of wmsapi.properties): a user with a key is let in. */
	public static class PubSubCallbacks extends PubSubHandler
	{
		/**
		 * Returning null refuses the user. pubSubCallbacksAreAnsweredByTheHandler's second check
		 * sends no authid and expects auth false.
		 */
		public Hashtable verifyUser(String wmsid, String pskey, String authid, Hashtable ticket)
		{
			return authid == null ? null : table("auth", "true", "wmsid", wmsid);
		}

		public Hashtable getConfigurations(String pskey) { return null; }

		public void handleUserIn(String pskey, String wmsid, String sid) {}

		public void handleUserOut(String pskey, String wmsid, String sid, Hashtable details) {}

		public void handlePublishFailure(String pskey, java.util.HashMap msg, Hashtable details, String msgid) {}
	}

	/** The chat callbacks of the messaging servers (wmsservicecb.properties: chat). */
	public static class ChatCallbacks extends WmsChatHandler
	{
		/**
		 * chatCallbacksReachTheHandlerOfWmsservicecb waits for this "scn newchat <chid>" line.
		 */
		public void handleNewChat(ChatMeta chat)
		{
			CALLS.add("scn newchat " + chat.get("chid"));
		}
	}

	/**
	 * The body is event=<URL-encoded event>, or empty when event is null; x-zuid is sent only when
	 * zuid is given. The response is returned whatever its status, so tests check statusCode or
	 * body themselves.
	 */
	static HttpResponse<String> post(String path, String event, String zuid) throws Exception
	{
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.22.1:8080/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(event == null ? "" : "event=" + URLEncoder.encode(event, StandardCharsets.UTF_8)));
		if (zuid != null)
		{
			req.header("x-zuid", zuid);
		}
		return CLIENT.send(req.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Rechecks every 50 ms for up to 20 seconds, then asserts the condition one last time. CALLS
	 * is the failure message even when the condition does not look at CALLS.
	 */
	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), CALLS.toString());
	}

	/**
	 * data alternates keys and values; each key must be a String or the cast fails. For example,
	 * event("getfd", "callid", "c2") gives an event with opr getfd and one data entry.
	 */
	static String event(String opr, Object... data)
	{
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		for (int i = 0; i < data.length; i += 2)
		{
			event.putData((String) data[i], data[i + 1]);
		}
		return HttpDataWraper.getString(event);
	}

	/**
	 * Alternating keys and values go into a new Hashtable. Hashtable rejects null keys and null
	 * values with NullPointerException, so every pair given here must be non-null.
	 */
	static Hashtable table(Object... pairs)
	{
		Hashtable table = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2)
		{
			table.put(pairs[i], pairs[i + 1]);
		}
		return table;
	}

	/** Conference callbacks reach the conference handler; verifycreator is answered; an unknown type is dropped. */
	@Test
	void nrsListenerHandsConferenceEventsToTheHandler() throws Exception
	{
		// The handler accepts only user 1001 as a creator, which is why the 1002 check below is
		// answered "false".
		NRSApi.setConferenceHandler(new NRSConferenceHandler() {
			public void handleNewConference(String callid, String entityid, String creator, Hashtable details)
			{
				CALLS.add("new " + callid + " " + entityid + " " + creator);
			}

			public boolean handleVerifyCreator(String entityid, String userid, Hashtable details)
			{
				return "1001".equals(userid);
			}
		});
		// The encoded multicast table carries callid c1 and entityid e1; together with userid 1001
		// the handler records "new c1 e1 1001".
		String multicast = HttpDataWraper.getString(table("datamode", 1, "task", 1, "multicast", "m1", "callid", "c1", "entityid", "e1"));
		post("nrslistener", event("conference.createmulticast", "userid", "1001", "data", multicast), null);
		assertTrue(CALLS.contains("new c1 e1 1001"), CALLS.toString());
		String verify = HttpDataWraper.getString(table("callid", "c1"));
		assertEquals("true", post("nrslistener", event("conference.verifycreator", "userid", "1001", "entityid", "e1", "data", verify), null).body());
		assertEquals("false", post("nrslistener", event("conference.verifycreator", "userid", "1002", "entityid", "e1", "data", verify), null).body());
		// A media_api_sync_request opr the listener does not know is answered "failed". An opr
		// with the prefix "other" gets an empty body even though its suffix is verifycreator.
		assertEquals("failed", post("nrslistener", event("media_api_sync_request.unknown", "entity_id", "e1", "data", verify), null).body());
		assertEquals("", post("nrslistener", event("other.verifycreator", "userid", "1001", "data", verify), null).body());
	}

	/** Custom-chat callbacks; validatewmsid is answered; an unknown opr is only logged. */
	@Test
	void wmsListenerHandsChatEventsToTheCustomChatHandler() throws Exception
	{
		WmsApi.setCustomChatHandler(new CustomChatHandler() {
			public void handleCreateChat(Hashtable details)
			{
				CALLS.add("chat " + details.get("chid"));
			}

			public boolean validateWmsId(String wmsid)
			{
				return "1001".equals(wmsid);
			}
		});
		// The details table goes under "dat" and reaches handleCreateChat, which records "chat
		// ch1".
		post("wmslistener", HttpDataWraper.getString(table("opr", "new20chat", "dat", table("chid", "ch1"))), null);
		assertTrue(CALLS.contains("chat ch1"));
		assertEquals("true", post("wmslistener", HttpDataWraper.getString(table("opr", "validatewmsid", "dat", table("wmsid", "1001"))), null).body());
		// An unknown opr is still answered with status 200.
		assertEquals(200, post("wmslistener", HttpDataWraper.getString(table("opr", "nosuchopr", "dat", table())), null).statusCode());
		// an event with its queue time but without details is taken too
		assertEquals(200, post("wmslistener", HttpDataWraper.getString(table("opr", "nosuchopr", "inqtime", "5")), null).statusCode());
	}

	/** Device callbacks, run inside the product filter; a device the handler does not know is refused. */
	@Test
	void dmsListenerVerifiesDevicesUnderTheRequestsProduct() throws Exception
	{
		DMSApi.setHandler(new DMSHandler() {
			public Hashtable verifyDevice(String deviceid, Hashtable info)
			{
				// The product comes from ProductIdentificationFilter's thread-local value, and the
				// test expects "CT" while the handler runs.
				CALLS.add("device " + deviceid + " " + ProductIdentificationFilter.getPrdFromThreadLocal());
				// Unknown devices get null, which the listener turns into an answer whose auth is
				// "false".
				return "d1".equals(deviceid) ? table("auth", "true", "zuid", "1001") : null;
			}
		});
		Hashtable known = (Hashtable) HttpDataWraper.getObject(post("dmslistener", event("verifydevice", "wmsid", "d1", "info", table()), null).body());
		assertEquals("1001", known.get("zuid"));
		assertTrue(CALLS.contains("device d1 CT"));
		Hashtable unknown = (Hashtable) HttpDataWraper.getObject(post("dmslistener", event("verifydevice", "wmsid", "d2", "info", table()), null).body());
		assertEquals("false", unknown.get("auth"));
		// a failure of the handling is answered with an error status
		assertEquals(500, post("dmslistener", event("handlestats", "count", "many"), null).statusCode());
	}

	/** Pubsub callbacks; an event without opr is refused before the handler. */
	@Test
	void pubSubListenerVerifiesUsers() throws Exception
	{
		PubSubApi.setHandler(new PubSubHandler() {
			public Hashtable verifyUser(String wmsid, String pskey, String authid, Hashtable ticket)
			{
				if ("1003".equals(wmsid))
				{
					throw new IllegalStateException("directory unavailable");
				}
				return table("auth", "true", "pskey", pskey);
			}

			public Hashtable getConfigurations(String pskey) { return null; }

			public void handleUserIn(String pskey, String wmsid, String sid) {}

			public void handleUserOut(String pskey, String wmsid, String sid, Hashtable details) {}

			public void handlePublishFailure(String pskey, java.util.HashMap msg, Hashtable details, String msgid) {}
		});
		// The handler echoes pskey, so reading k1 back shows that the decoded answer is the
		// handler's own table.
		Hashtable auth = (Hashtable) HttpDataWraper.getObject(post("pubsublistener", event("verifyuser", "wmsid", "1001", "pskey", "k1", "authid", "a"), null).body());
		assertEquals("k1", auth.get("pskey"));
		// An event with an empty opr gets an empty body.
		assertEquals("", post("pubsublistener", event("", "wmsid", "1001"), null).body());
		// a check that fails is answered with an error status, not an empty success
		assertEquals(500, post("pubsublistener", event("verifyuser", "wmsid", "1003", "pskey", "k1", "authid", "a"), null).statusCode());
	}

	/** Streaming-server callbacks; user in is handed on, verifyuser with no auth answers auth false, getfd with no descriptor empty details. */
	@Test
	void wssListenerHandsUsersToTheHandler() throws Exception
	{
		WSSApi.setHandler(new WSSHandler() {
			public void handleUserIn(String callid, String wmsid, String sid, Hashtable details)
			{
				CALLS.add("wss in " + callid + " " + wmsid);
			}

			public Hashtable verifyUser(String callid, String wmsid, String sid, Hashtable details)
			{
				// Every user except 1003 gets null, which the listener turns into auth "false";
				// 1003 throws, and the listener answers that with status 500.
				if ("1003".equals(wmsid))
				{
					throw new IllegalStateException("directory unavailable");
				}
				return null;
			}
		});
		String data = HttpDataWraper.getString(table("k", "v"));
		post("wsslistener", event("userin", "callid", "c2", "wmsid", "1001", "sid", "s", "data", data), null);
		assertTrue(CALLS.contains("wss in c2 1001"));
		Hashtable auth = (Hashtable) HttpDataWraper.getObject(post("wsslistener", event("verifyuser", "callid", "c2", "wmsid", "1001", "sid", "s", "data", data), null).body());
		assertEquals("false", auth.get("auth"));
		// a check that fails is answered with an error status, not an empty success
		assertEquals(500, post("wsslistener", event("verifyuser", "callid", "c2", "wmsid", "1003", "sid", "s", "data", data), null).statusCode());
		// The handler leaves getfd alone, so the answer is the text of an empty table.
		assertEquals("{}", post("wsslistener", event("getfd", "callid", "c2", "wmsid", "1001", "data", data), null).body());
	}

	/** Telephony callbacks for the signed-in agent; with nobody signed in the event is dropped. */
	@Test
	void ztiListenerAnswersForTheSignedInAgent() throws Exception
	{
		ZTIApi.setZTIHandler(new ZTIHandler() {
			public boolean verifyLicense(String zuid, Hashtable config)
			{
				return "1001".equals(zuid);
			}
		});
		// The ZTI listener takes a raw table with opr, data and attachments rather than a
		// WmsEvent.
		String verify = HttpDataWraper.getString(table("opr", "verifylicense", "data", table(), "attachments", table()));
		// With x-zuid 1001 the handler's answer "true" comes back; with no x-zuid the body is
		// empty.
		assertEquals("true", post("ztilistener", verify, "1001").body());
		assertEquals("", post("ztilistener", verify, null).body());
	}

	/** RTMP callbacks; a user the handler refuses gets success false with error code -2. */
	@Test
	void zvpRtmpListenerVerifiesStreamUsers() throws Exception
	{
		ZVPRTMPApi.setHandler(new ZVPRTMPHandler() {
			public Hashtable verifyUser(String url, String key, Hashtable config)
			{
				return "good".equals(key) ? table("success", true) : null;
			}
		});
		String data = HttpDataWraper.getString(table("k", "v"));
		// The event is decoded back so its rkey can be set to "good", which reaches the handler as
		// key. The second request has no rkey, so the handler returns null and the answer carries
		// errorcode -2.
		WmsEvent good = HttpDataWraper.getEvent(event("verifyuser", "url", "rtmp://s", "data", data));
		good.setRKey("good");
		assertEquals(Boolean.TRUE, ((Hashtable) HttpDataWraper.getObject(post("zvprtmplistener", HttpDataWraper.getString(good), null).body())).get("success"));
		Hashtable refused = (Hashtable) HttpDataWraper.getObject(post("zvprtmplistener", event("verifyuser", "url", "rtmp://s", "data", data), null).body());
		assertEquals(-2, refused.get("errorcode"));
	}

	/** The signed-in user's ZUID, and the access-log line each request leaves. */
	@Test
	void getZuidAnswersTheSignedInUserAndEachRequestIsLogged() throws Exception
	{
		List<String> lines = new CopyOnWriteArrayList<String>();
		Handler capture = new Handler() {
			public void publish(LogRecord record)
			{
				lines.add(record.getMessage());
			}

			public void flush() {}

			public void close() {}
		};
		// The capture handler stays attached to the AccessLogFilter logger after the test ends.
		Logger.getLogger("com.adventnet.wms.api.filter.AccessLogFilter").addHandler(capture);
		assertEquals("1001", post("getzuid", null, "1001").body());
		assertEquals("", post("getzuid", null, null).body());
		// The expected line starts with the path, an empty quoted field and a quoted "-", and
		// includes the method and status as ", POST, 200, ".
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("/getzuid, \"\", \"-\", [") && l.contains(", POST, 200, ")), lines.toString());
	}

	/** A conference started and joined on the media server, which calls the app back; its info, a callback to it, its data deleted (an empty deletion is not sent). */
	@Test
	void conferenceStartsAndJoinsOnTheMediaServer() throws Exception
	{
		NRSApi.setConferenceHandler(new NRSConferenceHandler() {
			public void handleNewConference(String callid, String entityid, String creator, Hashtable details)
			{
				CALLS.add("conference " + entityid + " " + callid);
			}

			public void handleAnswerCallback(String callid, String userid, String creator, Hashtable details)
			{
				CALLS.add("joined " + callid + " " + userid);
			}
		});
		// Entity team, created by 1001. The callid is assigned elsewhere, so the test learns it
		// from the "conference team <callid>" line the handler records.
		Conference meeting = new Conference("team", "1001");
		meeting.setConferenceDetails(1, "Plans", 0, "s1");
		meeting.setClientIP("127.0.0.1");
		meeting.start();
		await(() -> CALLS.stream().anyMatch(c -> c.startsWith("conference team ")));
		String callid = CALLS.stream().filter(c -> c.startsWith("conference team ")).findFirst().get().substring("conference team ".length());
		// Second member 1002 joins with the callid taken from CALLS and the same s1 value given to
		// setConferenceDetails.
		Conference joining = new Conference("1002", callid, "s1");
		joining.setClientIP("127.0.0.1");
		joining.join();
		await(() -> CALLS.contains("joined " + callid + " 1002"));
		// members lists the creator first, then the user who joined.
		assertEquals(List.of("1001", "1002"), ZVPConferenceAPI.getWebSocketConferenceInfo(callid).get("members"));
		assertEquals("true", ZVPConferenceAPI.dispatchConferenceCallback(callid, table("k", "v")));
		assertEquals("false", ZVPConferenceAPI.dispatchConferenceCallback("nosuchcall", table("k", "v")));
		// An empty deletion map comes first; the final count of one datadeletion request shows it
		// was not sent.
		ZVPConferenceAPI.startDataDeletion(new java.util.HashMap());
		// Nested as del1 -> calls -> list of {callid}, using mutable HashMap and ArrayList copies
		// of the immutable Map.of and List.of values.
		java.util.HashMap deletion = new java.util.HashMap(Map.of("del1", new java.util.HashMap(Map.of("calls", new java.util.ArrayList(List.of(new java.util.HashMap(Map.of("callid", callid))))))));
		ZVPConferenceAPI.startDataDeletion(deletion);
		// Deletion has finished once the media server no longer holds the call.
		await(() -> !media.calls.containsKey(callid));
		assertEquals(1, media.received.stream().filter(r -> r.endsWith("conference.datadeletion")).count());
	}

	/** Recording start and stop change the call's recording; a recording without a user is refused. */
	@Test
	void recordingIsControlledOnTheMediaServer() throws Exception
	{
		Conference call = new Conference("rec", "1001");
		call.setConferenceDetails(1, "Review", 0, "s2");
		call.setClientIP("127.0.0.1");
		call.start();
		await(() -> media.calls.values().stream().anyMatch(c -> "rec".equals(c.get("entityid"))));
		// The callid is read from the media server's call record whose entityid is rec.
		String callid = (String) media.calls.values().stream().filter(c -> "rec".equals(c.get("entityid"))).findFirst().get().get("callid");
		ZVPRecording recording = new ZVPRecording("r1", callid);
		recording.setUserId("1001");
		ZVPRecordingAPI.startRecording(recording);
		// The media server stores the last recording action under "recording", first "start" and
		// then "stop".
		await(() -> "start".equals(media.calls.get(callid).get("recording")));
		ZVPRecordingAPI.stopRecording(recording);
		await(() -> "stop".equals(media.calls.get(callid).get("recording")));
		// A recording with no user set is refused with ZVPException.
		assertThrows(ZVPException.class, () -> ZVPRecordingAPI.startRecording(new ZVPRecording("r2", callid)));
	}

	/** Media-processing polling and status, and TURN domains for both ends of a call. */
	@Test
	void mediaProcessingAndTurnDomainsAreAnswered() throws Exception
	{
		assertTrue(ZVPMediaProcessingAPI.startMediaProcessorPolling(table("jobtype", "hls")));
		assertEquals("mp1", ZVPMediaProcessingAPI.getMediaProcessingStatus("mp1").get("mediaprocessingid"));
		Hashtable domains = ZVPTurnAPI.requestTurnDomain("c9", new TurnUserDetails("1001", "127.0.0.1", null, null, null), new TurnUserDetails("1002", "127.0.0.1", null, null, null));
		assertEquals("127.0.22.2:8081", ((Hashtable) domains.get("1002")).get("turn"));
	}

	/** Tunnelling and dial-in events of the NRS listener reach the ZHT and VoIP handlers. */
	@Test
	void tunnellingAndDialInEventsReachTheirHandlers() throws Exception
	{
		NRSApi.setConferenceHandler(new NRSConferenceHandler());
		ZHTApi.setCBHandler(new ZHTEventHandler() {
			public void handleWalkieTalkieJoinEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo)
			{
				CALLS.add("walkie " + userId + " " + deviceId);
			}
		});
		VoIPAPI.setCBHandler(new VoIPCBListener() {
			public void handleDialInUserBridgeStatusEvent(String callid, String userid, String primaryUserid, ZVPConstants.DialInEventConstants eventType,
					ZVPConstants.BridgeDialInUserEventConstants event, Hashtable eventInfo)
			{
				CALLS.add("dialin " + callid + " " + userid + " " + event);
			}
		});
		// The WalkieTalkieEvent data carries user_id, device_id, and the enum name as both event
		// and eventType; the handler records "walkie 1001 d1".
		String join = ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_JOIN_EVENT.name();
		post("nrslistener", event("httptunnelling.WalkieTalkieEvent", "data", HttpDataWraper.getString(table("user_id", "1001", "device_id", "d1", "event", join, "eventType", join, "eventInfo", table()))), null);
		assertTrue(CALLS.contains("walkie 1001 d1"));
		String bridge = ZVPConstants.DialInEventConstants.BRIDGE_DIALIN_USER_EVENT.name();
		// The opr is "conference." plus the event class name of BRIDGE_DIALIN_USER_EVENT, and
		// event USER_API_SUCCESS arrives as the enum the handler records.
		post("nrslistener", event("conference." + ZVPConstants.DialInEventConstants.BRIDGE_DIALIN_USER_EVENT.getEventClassName(), "data", HttpDataWraper.getString(table("callid", "c3", "userid", "1001",
				"primary_userid", "1001", "eventType", bridge, "event", ZVPConstants.BridgeDialInUserEventConstants.USER_API_SUCCESS.name(), "eventInfo", table()))), null);
		assertTrue(CALLS.contains("dialin c3 1001 USER_API_SUCCESS"), CALLS.toString());
	}

	/** The messaging server's callback for a message posted reaches the listener registered for its category. */
	@Test
	void postCallbacksReachTheRegisteredListener() throws Exception
	{
		// The listener registered for category chat records each posted message's chid and text.
		WmsApiWCPCBHandler.register("chat", data -> CALLS.add("posted " + data.get("chid") + " " + data.get("msg")));
		// Nothing is sent until ConfManager.getWCV() returns 1.
		await(() -> com.adventnet.wms.api.ConfManager.getWCV() == 1L);
		String chid = CustomChat.create("1001", "1002", "Plans", null, null);
		Hashtable msg = table("chid", chid, "sender", "1001", "msg", "hello bob");
		WMSChatApi.sendChatMessage(msg);
		await(() -> CALLS.contains("posted " + chid + " hello bob"));
	}

	/** A message pushed to devices through the DMS servers' callback connection reaches each device. */
	@Test
	void messagesPushedToDevicesReachThem() throws Exception
	{
		await(() -> com.adventnet.wms.api.ConfManager.getWCV() == 1L);
		// The device list is comma-separated. Only d8 is then read from the node's
		// /devicemessages, whose wmsid parameter %5ECT_d8 decodes to ^CT_d8.
		DMSApiPush.sendMessage("d7,d8", "notify", table("text", "hi"));
		Properties web = new Properties();
		web.load(Files.newBufferedReader(Path.of(System.getProperty("server.home")).resolveSibling("webclient-node-home").resolve("conf/awsadapterconf.properties")));
		URI d8 = URI.create("http://" + NODE + ":" + web.getProperty("webserver.port") + "/devicemessages?wmsid=%5ECT_d8");
		// A failed request counts as not yet delivered, and the poll goes on until await's 20
		// seconds run out.
		await(() -> {
			try
			{
				return CLIENT.send(HttpRequest.newBuilder(d8).build(), HttpResponse.BodyHandlers.ofString()).body().contains("hi");
			}
			catch (Exception e)
			{
				return false;
			}
		});
		// The body is decoded into a list of message tables, and the first one's opr must be the
		// "notify" given to sendMessage.
		List messages = (List) HttpDataWraper.getObject(CLIENT.send(HttpRequest.newBuilder(d8).build(), HttpResponse.BodyHandlers.ofString()).body());
		assertEquals("notify", ((Hashtable) messages.get(0)).get("opr"));
	}

	/** A chat made on the messaging servers reaches the chat handler of wmsservicecb.properties through the node's service callbacks. */
	@Test
	void chatCallbacksReachTheHandlerOfWmsservicecb() throws Exception
	{
		await(() -> com.adventnet.wms.api.ConfManager.getWCV() == 1L);
		// the listeners register once the client props are in
		Thread.sleep(2000);
		String chid = CustomChat.create("1001", "1002", "Callbacks", null, null);
		await(() -> CALLS.contains("scn newchat " + chid));
	}

	/** The media server's processing callbacks reach the media-processing handler through the node's service callbacks. */
	@Test
	void mediaProcessingCallbacksReachTheirHandler() throws Exception
	{
		ZVPMediaProcessingAPI.setMediaProcessingHandler(new ZVPMediaProcessingHandler() {
			public void onMediaProcessorPollerStart(Hashtable data)
			{
				CALLS.add("poller started " + data.get("jobtype"));
			}

			public Hashtable handlePollJobsRequest(Hashtable data) { return data; }
		});
		// The media listener is registered before scn sends the callback to it.
		MediaServiceCBListener.register(new MediaServiceCBListener(2));
		WmsEvent started = new WmsEvent();
		started.setOpr("mediaprocessing.mediaprocessingstarted");
		started.putData("data", HttpDataWraper.getString(table("jobtype", "hls")));
		// The media-processing event is encoded and sent as the "event" entry of the callback
		// data; the handler records the jobtype hls taken from its own encoded data.
		assertEquals("200 :::Callback Received:::", scn("zvpmediaapi", "ZVPMEDIA", "zvpmediascncallbacklistener", "callback", table("event", HttpDataWraper.getString(started))));
		assertTrue(CALLS.contains("poller started hls"));
	}

	/** The TURN server's direct-call summary reaches the app's listener; an unreadable summary is answered 500. */
	@Test
	void directCallSummariesReachTheAppsListener() throws Exception
	{
		ZVPTurnAbsServiceCBListener.register(new ZVPTurnAbsServiceCBListener(2) {
			public void directCallSummary(String callid, String opr, Hashtable summary)
			{
				CALLS.add("summary " + callid + " " + summary.get("duration"));
			}
		});
		// callsummary holds an encoded table, from which the listener reads duration 30. The
		// second callback has no callsummary and must be answered 500.
		Hashtable summary = table("opr", "directcallsummary", "callid", "c5", "callsummary", HttpDataWraper.getString(table("duration", "30")));
		assertTrue(scn("zvpturnapi", "ZVPTURN", "directcallsummary", "directcallsummary", summary).startsWith("200"));
		assertTrue(CALLS.contains("summary c5 30"));
		assertTrue(scn("zvpturnapi", "ZVPTURN", "directcallsummary", "directcallsummary", table("callid", "c6")).startsWith("500"));
	}

	/** The pubsub server's user check reaches the pubsub handler through the node's service callbacks, and its answer goes back. */
	@Test
	void pubSubCallbacksAreAnsweredByTheHandler() throws Exception
	{
		// The ticket details are an encoded empty table.
		String verify = event("verifyuser", "wmsid", "1001", "pskey", "k1", "authid", "a1", "ticketdetails", HttpDataWraper.getString(table()));
		String answer = scn("psbapi", "PUBSUB", "pubsubscnlistener", "verifyuser", table("event", verify));
		assertTrue(answer.startsWith("200 "), answer);
		// substring(4) drops the "200 " prefix that scn puts before the response data, leaving the
		// encoded event whose authdetails the handler filled.
		assertEquals("true", ((Hashtable) HttpDataWraper.getEvent(answer.substring(4)).getData("authdetails")).get("auth"));
		// With no authid, PubSubCallbacks.verifyUser returns null and authdetails comes back with
		// auth "false".
		String refused = scn("psbapi", "PUBSUB", "pubsubscnlistener", "verifyuser", table("event", event("verifyuser", "wmsid", "1002", "pskey", "k1")));
		assertEquals("false", ((Hashtable) HttpDataWraper.getEvent(refused.substring(4)).getData("authdetails")).get("auth"));
	}

	/** The DMS servers' device events reach the DMS handler through the node's service callbacks. */
	@Test
	void deviceCallbacksReachTheDmsHandler() throws Exception
	{
		DMSApi.setHandler(new DMSHandler() {
			public void handleReconnect(String deviceid)
			{
				CALLS.add("dms reconnect " + deviceid);
			}
		});
		// The wmsid d9 reaches handleReconnect as the device id, recorded as "dms reconnect d9".
		assertTrue(scn("dmsapi", "DMS", "Default_CT", "handledevicereconnect", table("wmsid", "d9")).startsWith("200"));
		assertTrue(CALLS.contains("dms reconnect d9"));
	}

	/** The streaming server's VOD user check reaches the WSS handler through the node's service callbacks, and its answer goes back;
	 * the VOD stand-in answers the domain lookup and deletes a call's media files, which the handler is told. */
	@Test
	void vodCallbacksAreAnsweredByTheWssHandler() throws Exception
	{
		WSSApi.setHandler(new WSSHandler() {
			public Hashtable verifyUser(String callid, String wmsid, String sid, Hashtable details)
			{
				return "1001".equals(wmsid) ? table("auth", "true", "callid", callid) : null;
			}

			public void onDeleteVodMediaFileSuccess(Hashtable response)
			{
				CALLS.add("vod deleted " + response.get("callid"));
			}
		});
		// Class.forName initialises WSSVODManager, running its static initialisation before any
		// callback is sent.
		Class.forName("com.adventnet.wms.api.wss.WSSVODManager");
		String verify = event("verifyuser", "callid", "v1", "wmsid", "1001", "sid", "s", "data", HttpDataWraper.getString(table()));
		String answer = scn("wssvodapi", "WSSVOD", "wssvodscnlistener", "verifyuser", table("event", verify));
		assertTrue(answer.startsWith("200 "), answer);
		assertEquals("v1", ((Hashtable) HttpDataWraper.getEvent(answer.substring(4)).getData("authdetails")).get("callid"));
		String fd = scn("wssvodapi", "WSSVOD", "wssvodscnlistener", "getfd", table("event", event("getfd", "callid", "v1", "wmsid", "1001", "data", HttpDataWraper.getString(table()))));
		// The handler does not override getfd, so fddetails must equal an empty Hashtable; fd is
		// the failure message.
		assertEquals(new Hashtable(), HttpDataWraper.getEvent(fd.substring(4)).getData("fddetails"), fd);
		WSSVODManager.getVODDomain("127.0.0.1"); // asked over WCP; the answer comes to the API's listener
		// vodDomains repeats the lookup until the "vod" entry holds the expected domain.
		await(() -> "vod.acme.test".equals(vodDomains().get("vod")));
		// A call directory with one media file is made under the node's copied home at vod/CT/v1.
		// Once the handler records the deletion, the directory must be gone.
		Path call = Path.of(System.getProperty("server.home")).resolveSibling("webclient-node-home").resolve("vod/CT/v1");
		Files.createDirectories(call);
		Files.writeString(call.resolve("r1.mp4"), "media");
		WSSVODManager.deleteVodMediaFiles(new Hashtable<String, String>(Map.of("callid", "v1")));
		await(() -> CALLS.contains("vod deleted v1"));
		assertFalse(Files.exists(call));
	}

	/**
	 * Wraps the lookup's checked exception in an unchecked one so the call can sit inside await's
	 * BooleanSupplier lambda.
	 */
	static Hashtable vodDomains()
	{
		try
		{
			return WSSVODManager.getVODDomain("127.0.0.1");
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
