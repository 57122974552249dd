package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.sun.net.httpserver.HttpServer;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import stubs.admin.AdminServer;
import stubs.sqm.IPLocationServer;
import stubs.sqm.SQMServer;

/**
 * The components that ride on a node's WCP, on a node started as README says (WCP on 127.0.20.1:7070, where the API
 * side's pools connect; the inventory's Redis on 127.0.0.1:6379): service callbacks to an app server's listener,
 * which registers through ServiceCBManager (its admin, naming the node as its seed, is a loopback HTTP stand-in);
 * the session recorder's records to the SQM stand-in (a node of cluster sqmserver-main on 127.0.20.2:7070); the
 * usage recorder's daily active users in Redis; locations from the IP-location stand-in. ComponentJobs is the node's
 * server-type code.
 */
class NodeComponentsTest
{
	/**
	 * Supplies both the API name and the category string used for callbacks, for the "-servicecb"
	 * pool name and for the drain commands.
	 */
	static final WMSServiceCBConstants.Category CATEGORY = WMSServiceCBConstants.Category.CDA_ANALYTICS_API;
	/**
	 * Unique for each run, so the Redis keys, the InfluxDB database named DCID_sqm and both
	 * dc.conf files do not meet data left by earlier runs.
	 */
	static final String DCID = "scn" + System.currentTimeMillis();
	/**
	 * The only IP the location server knows (see the locations entry below).
	 * sessionsReachTheSQMServerAsRecordsThenAsLocatedCounts turns its latitude and longitude into
	 * a geohash cell.
	 */
	static final String LOCATED_IP = "203.0.113.7";
	static WmsServerTest.Node node;
	static WmsServerTest.Node sqm;
	static HttpServer apiAdmin;
	static IPLocationServer ipLocation;

	@BeforeAll
	static void start() throws Exception
	{
		// Served by the AdminServer to both nodes, which find it through the adminurl in their
		// dc.conf. serverkeys lists the serverid of each node.
		Properties grid = new Properties();
		grid.setProperty("cluster.rserver-main", "127.0.20.1");
		grid.setProperty("cluster.sqmserver-main", "127.0.20.2");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-c,key-s");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		// server tokens name the node's address, 127.0.20.1, but its connections leave from 127.0.0.1
		grid.setProperty("conf.wcpprops", "{\"iswcpsecurity-enabled-forapi\":\"false\",\"iswcpsecurity-disabled-forsrv\":\"true\"}");
		Hashtable<String, String> redis = new Hashtable<String, String>();
		redis.put("r1", "127.0.0.1");
		redis.put("r1.info", "{\"cip\":\"127.0.0.1\",\"subscribers\":\"SCN,SQM\"}");
		Properties locations = new Properties();
		locations.setProperty(LOCATED_IP, "COUNTRY_CODE=IN;COUNTRY_NAME=India;REGION=TamilNadu;ISP_NAME=TestNet;LATITUDE=13.08;LONGITUDE=80.27");
		// Port 0 picks a free port, which goes into the inventory's primaryurl.
		ipLocation = new IPLocationServer(0, locations);
		Hashtable<String, Object> inventory = new Hashtable<String, Object>();
		inventory.put("redis", redis);
		inventory.put("influx", new Hashtable<String, Object>(java.util.Map.of("qos", new Hashtable<String, String>(java.util.Map.of("ips", "127.0.0.1:8086", "version", "v1")))));
		inventory.put("iplocation", new Hashtable<String, String>(java.util.Map.of("primaryurl", "http://127.0.0.1:" + ipLocation.getPort())));
		// The whole inventory travels as a single grid property, serialized by HttpDataWraper.
		grid.setProperty("conf._inventoryinfo", HttpDataWraper.getString(inventory));
		WmsServerTest.admin = new AdminServer(0, grid);

		node = WmsServerTest.home("c");
		WmsServerTest.write(node, "conf/dc.conf", "dcid=" + DCID + "\ncluster=rserver-main\nserverid=key-c\nadminurl=127.0.0.1:" + WmsServerTest.admin.getPort());
		WmsServerTest.write(node, "conf/wcp.properties", "wcpport=7070\nserverip=127.0.20.1");
		// The leading newline keeps the appended entry on a line of its own, even if the file
		// lacks a trailing newline.
		Files.writeString(node.home.resolve("conf/runtime.properties"), "\ncomponents=" + ComponentJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		start(node, "127.0.20.1", WmsServer.class.getName());
		sqm = WmsServerTest.home("s");
		WmsServerTest.write(sqm, "conf/dc.conf", "dcid=" + DCID + "\ncluster=sqmserver-main\nserverid=key-s\nadminurl=127.0.0.1:" + WmsServerTest.admin.getPort());
		WmsServerTest.write(sqm, "conf/wcp.properties", "wcpport=7070\nserverip=127.0.20.2");
		// The SQM process gets its own main class and the extra argument "rserver".
		start(sqm, "127.0.20.2", SQMServer.class.getName(), "rserver");
		// The node must be listening before the pushes below. A missing READY line fails setup,
		// with the SQM log as the message.
		WmsServerTest.waitUntilListening(node);
		assertNotNull(sqmRecord("READY", 30), () -> WmsServerTest.read(sqm));
		// the admin's pushes: the grid access key, then the cluster's distribution (its one server)
		assertEquals("true", grid(new Hashtable<String, String>(), "x-gackey", "gac-test"));
		// Built from the inside out: ring, then cluster (type wch, with the ring as cur), then cd,
		// whose cddetails holds the serialized cluster under rserver-main. The whole cd is
		// serialized once more as event-value.
		Hashtable<String, Object> ring = new Hashtable<String, Object>();
		ring.put("crange", 100);
		ring.put("rcv", "1");
		ring.put("ips", new Hashtable<String, Integer>(java.util.Map.of("127.0.20.1", 50)));
		Hashtable<String, Object> cluster = new Hashtable<String, Object>();
		cluster.put("type", "wch");
		cluster.put("cur", ring);
		Hashtable<String, Object> cd = new Hashtable<String, Object>();
		cd.put("dcid", DCID);
		cd.put("cdname", "idbcd");
		cd.put("servingmode", new Hashtable<String, String>());
		cd.put("cddetails", new Hashtable<String, String>(java.util.Map.of("rserver-main", HttpDataWraper.getString(cluster))));
		// opr 1 is set here, so grid() keeps it instead of its default of 12.
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("opr", "1");
		header.put("x-gackey", "gac-test");
		assertEquals("true", grid(header, "event-type", "1", "event-value", HttpDataWraper.getString(cd)));

		// Answers getserverips.do with a JSON array naming the node, and any other path with {}.
		apiAdmin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		apiAdmin.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getPath().endsWith("/getserverips.do") ? "[\"127.0.20.1\"]" : "{}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		apiAdmin.start();
		// Points this JVM's service-callback side at the admin above. This is set before any test
		// registers a listener.
		System.setProperty("scbn.adminurl", "127.0.0.1:" + apiAdmin.getAddress().getPort());
	}

	/**
	 * Launches a separate JVM with this JVM's java binary, java.base patched from the server's
	 * lib/java-base, and the server jars plus the test classes on the classpath, so that
	 * ComponentJobs and the stub servers load. Output and errors both go to node.log, which
	 * sqmRecord and WmsServerTest.read scan.
	 */
	static void start(WmsServerTest.Node node, String ip, String... mainAndArgs) throws Exception
	{
		String testClasses = new File(NodeComponentsTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.List.of(System.getProperty("java.home") + "/bin/java",
				"--patch-module", "java.base=" + WmsServerTest.serverHome + "/lib/java-base", "-Dserver.home=" + node.home,
				"-Dserver.ip=" + ip, "-cp", WmsServerTest.serverHome + "/lib/*" + File.pathSeparator + testClasses));
		command.addAll(java.util.List.of(mainAndArgs));
		node.process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(node.home.resolve("node.log").toFile()).start();
	}

	/** The first line of the SQM stand-in's output that starts with prefix and holds the rest, waiting up to seconds. */
	static String sqmRecord(String prefix, int seconds, String... holds) throws Exception
	{
		// For seconds = 30 the deadline is 30,000 ms ahead. The do-while always scans at least
		// once, even for 0 seconds.
		long end = System.currentTimeMillis() + seconds * 1000L;
		do
		{
			// The whole log is reread on each pass, so earlier lines match again. Callers pass
			// distinct holds, such as a session id, to pick out their own record.
			for(String line : Files.readAllLines(sqm.home.resolve("node.log")))
			{
				// With no holds, allMatch is true and only the prefix counts, as for READY.
				if(line.startsWith(prefix) && java.util.Arrays.stream(holds).allMatch(line::contains))
				{
					return line;
				}
			}
			Thread.sleep(500);
		}
		while(System.currentTimeMillis() < end);
		// Callers assert this is non-null and show the log on failure.
		return null;
	}

	/**
	 * Posts to the node's /grid with the node's server key. params must come in name/value pairs;
	 * an odd count throws ArrayIndexOutOfBoundsException. The header map is written to, so callers
	 * pass a mutable Hashtable, never a bare Map.of.
	 */
	static String grid(Hashtable<String, String> header, String... params) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		header.putIfAbsent("opr", "12");
		header.put("x-serverseckey", "key-c");
		header.forEach(con::addHeader);
		for(int i = 0; i < params.length; i += 2)
		{
			con.addParameter(params[i], params[i + 1]);
		}
		// doPost's result is compared as text, usually against "true".
		return String.valueOf(con.doPost());
	}

	@AfterAll
	static void stop()
	{
		WmsServerTest.stop(node, sqm);
		ipLocation.stop();
		// apiAdmin is null-checked because setup can fail before it is created.
		if(apiAdmin != null)
		{
			apiAdmin.stop(0);
		}
		try(Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			// Database 2 holds the service-callback keys named with DCID; database 13 holds the
			// daily-user keys of category g20cat.
			jedis.select(2);
			for(String key : jedis.keys("SCB_*" + DCID + "*"))
			{
				jedis.del(key);
			}
			jedis.select(13);
			for(String key : jedis.keys("SQM_DAU:*g20cat*"))
			{
				jedis.del(key);
			}
		}
	}

	/**
	 * Returns the Hashtable that the runtime's getInfo stored under its own name. For "components"
	 * this holds "response", "recorded" or "error".
	 */
	static Hashtable run(String runtime, String... params) throws Exception
	{
		return (Hashtable) WmsServerTest.getInfo(node, WmsServerTest.details(runtime, params)).get(runtime);
	}

	/**
	 * Returns "code data", for example "200 echo:hi".
	 */
	static String callback(String listener, String q) throws Exception
	{
		Hashtable jobs = run("components", "opr", "scn", "api", CATEGORY.getAPIName(), "category", CATEGORY.getCategory(), "listener", listener, "q", q);
		return (String) jobs.get("response");
	}

	@Test
	void aRegisteredListenerGetsTheNodesCallbacksAndTheirResponsesComeBack() throws Exception
	{
		AbsServiceCBListener listener = new AbsServiceCBListener(WmsService.CHAT, CATEGORY, "g20listener", 2)
		{
			@Override
			public void handle(WMSServiceCBEvent event, ServiceCBResponse response)
			{
				// A thrown exception makes the node answer the callback with 500.
				if("fail".equals(event.getData("q")))
				{
					throw new IllegalStateException("listener failure");
				}
				response.setResponseData("echo:" + event.getData("q"));
			}
		};
		assertTrue(ServiceCBManager.registerListener(listener.getCategory(), listener, "build1"));

		assertEquals("200 echo:hi", callback("g20listener", "hi"));
		// kept with the time the node registered it, so the end of the day keeps it
		try(Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.select(2);
			// Reads the first field of the node's subscriber hash. Its JSON value must carry a
			// registered_at from less than 60 s ago.
			String stored = jedis.hgetAll("SCB_SUBINFO_" + DCID + "_rserver-main_0").values().iterator().next();
			long registeredAt = Long.parseLong((String) ((java.util.Map) HttpDataWraper.getObject(stored)).get("registered_at"));
			assertTrue(System.currentTimeMillis() - registeredAt < 60000, stored);
		}
		assertTrue(callback("g20listener", "fail").startsWith("500"));
		// no app server registered this listener: answered at once
		assertTrue(callback("nolistener", "x").startsWith("501"));
		// the app server leaves (read-only mode unregisters its listener): its callbacks get 501
		ServiceCBManager.registerListener(listener.getCategory(), listener, "build1", true);
		assertTrue(callback("g20listener", "gone").startsWith("501"));

		// the admin command: the app server's connection held by this node, kept in redis
		String pool = CATEGORY.getAPIName() + "-servicecb";
		// view needs prd, ip and poolname; without the last two, the answer is "Invalid command".
		// Its redis data is keyed by the node's IP.
		Hashtable view = run("scn", "opr", "view", "prd", "CT", "ip", "127.0.0.1", "poolname", pool);
		assertTrue(((Hashtable) view.get("redis data")).containsKey("127.0.20.1"), view.toString());
		assertEquals("Invalid command", run("scn", "opr", "view", "prd", "CT").get("Status"));
		assertEquals("Drained Successfully", run("scn", "opr", "drain", "prd", "CT", "category", CATEGORY.getCategory(), "listener", "g20listener").get("Status"));
		// Draining a listener that no app server registered yields "Invalid data".
		assertEquals("Invalid data", run("scn", "opr", "drain", "prd", "CT", "category", CATEGORY.getCategory(), "listener", "nolistener").get("Status"));
	}

	/** The node polls the runtime scn, whose end of the day drops the subscribers registered over 7 days ago. */
	@Test
	void theEndOfTheDayDropsTheSubscribersOfAWeekAgo() throws Exception
	{
		String key = "SCB_SUBINFO_" + DCID + "_rserver-main_0";
		String old = "api$CT$category$g34old$127.0.0.1";
		String fresh = "api$CT$category$g34fresh$127.0.0.1";
		try(Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.select(2);
			// 8 * 24 * 3600 * 1000 = 691,200,000 ms, one day past the 7-day limit. The fresh field
			// registered now must survive.
			jedis.hset(key, old, HttpDataWraper.getString(new java.util.HashMap<String, String>(java.util.Map.of("maxcount", "2", "registered_at", "" + (System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)))));
			jedis.hset(key, fresh, HttpDataWraper.getString(new java.util.HashMap<String, String>(java.util.Map.of("maxcount", "2", "registered_at", "" + System.currentTimeMillis()))));
			// Makes the scn runtime's stored day yesterday, so the node's next poll sees a day
			// change. The loop waits up to 160 × 500 ms = 80 s.
			run("components", "opr", "dayended", "runtime", "scn");
			for(int i = 0; i < 160 && jedis.hexists(key, old); i++)
			{
				Thread.sleep(500);
			}
			assertFalse(jedis.hexists(key, old), () -> WmsServerTest.read(node));
			assertTrue(jedis.hexists(key, fresh));
			jedis.hdel(key, fresh);
		}
	}

	@Test
	void sessionsReachTheSQMServerAsRecordsThenAsLocatedCounts() throws Exception
	{
		run("components", "opr", "gsr", "sid", "g20s1", "ip", LOCATED_IP);
		// The v1 record must carry the session id. The wait allows 40 s.
		assertNotNull(sqmRecord("RECORD rserver_sqm_gsr 3", 40, "g20s1"), () -> WmsServerTest.read(sqm));

		// The form body reads "CREATE DATABASE <DCID>_sqm WITH NAME one_day", with + for spaces.
		// The database has to exist before v2 writes its gsr_usage rows.
		influx("query", "q=CREATE+DATABASE+" + DCID + "_sqm+WITH+NAME+one_day");
		Hashtable gsr = run("globalsessionrecorder", "opr", "enablev2");
		assertEquals("Enabled GSR", gsr.get("Status"));
		// Only enablev2 and disablev2 appear here; an unknown opr such as enablev3 gives "Invalid
		// opr".
		assertEquals("Invalid opr", run("globalsessionrecorder", "opr", "enablev3").get("Status"));
		run("components", "opr", "gsr", "sid", "g20s2", "ip", LOCATED_IP);
		// the minute's count of the IP's geohash cell
		String cell = ch.hsr.geohash.GeoHash.withCharacterPrecision(13.08, 80.27, 5).toBase32();
		assertNotNull(sqmRecord("RECORD rserver_sqm_gsr_v2 1", 75, cell), () -> WmsServerTest.read(sqm));
		// and that minute's count by product and location, with the next minute's stats
		String usage = null;
		// Tries up to 80 times, one second apart.
		for(int i = 0; i < 80 && (usage = ServerOperationsTest.found(DCID + "_sqm", "SELECT * FROM gsr_usage WHERE prd='CT'")) == null; i++)
		{
			Thread.sleep(1000);
		}
		assertNotNull(usage, () -> WmsServerTest.read(node));
		run("globalsessionrecorder", "opr", "disablev2");
	}

	@Test
	void usesAreCountedAsDailyActiveUsersAndVisits() throws Exception
	{
		// Day, month and two-digit year, the form used inside the Redis key names.
		String date = new java.text.SimpleDateFormat("dd-MM-yy").format(new java.util.Date());
		String users = "SQM_DAU:" + date + ":g20cat:chat:CT:zuids:v2";
		String visits = "SQM_DAU:VISITS:" + date + ":g20cat:chat:CT";
		try(Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.select(13);
			// "chat,call" records u1 under both functionalities, so both user sets and the visits
			// hash must show u1.
			run("components", "opr", "gfur", "category", "g20cat", "functionality", "chat,call", "zuid", "u1", "ip", LOCATED_IP);
			assertTrue(waitFor(() -> jedis.sismember(users, "u1")));
			assertTrue(jedis.sismember(users.replace(":chat:", ":call:"), "u1"));
			assertEquals("1", jedis.hget(visits, "u1"));

			// users no longer counted, visits still are
			Hashtable dau = run("dau", "opr", "disabledau");
			// Only the user sets are switched off; visits stay enabled.
			assertEquals("Disabled", dau.get("DAU"));
			assertEquals("Enabled", dau.get("VISITS"));
			run("components", "opr", "gfur", "category", "g20cat", "functionality", "chat", "zuid", "u2", "ip", LOCATED_IP);
			// Waiting for u2's visit first ensures the use was processed before its absence from
			// the user set is checked.
			assertTrue(waitFor(() -> jedis.hget(visits, "u2") != null));
			assertFalse(jedis.sismember(users, "u2"));
			run("dau", "opr", "enabledau");
		}
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception
	{
		// Up to 40 checks 500 ms apart, about 20 s. A final check supplies the result, so a
		// condition that turns true on the last wait still passes.
		for(int i = 0; i < 40 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(500);
		}
		return condition.getAsBoolean();
	}

	@Test
	void theActivityReportCountsTheClustersModulesFromInflux() throws Exception
	{
		// a day's counts of the rserver-main monitor (cluster code 1): module 1, its sub-modules 1 and 2
		long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
		influx("query", "q=CREATE+DATABASE+activity_monitor");
		// Two points one millisecond apart under different sub-module tags. The query window
		// below, yesterday ± 1000 ms, covers both.
		influx("write?db=activity_monitor&precision=ms", "activity_monitor,cluster_code=1,module_code=1,sub_module_code=1 count=2 " + yesterday
				+ "\nactivity_monitor,cluster_code=1,module_code=1,sub_module_code=2 count=3 " + (yesterday + 1));

		WCPAPIDispatcher.initialize();
		// An API-side WCP pool aimed at the node's port 7070, with the node as its only seed.
		WCPAPIDispatcher.createWCPConnPool("g20-pool", "g20-context", "g20prd", "g20api", 100, 30, "/wcpapi", 7070, 300, 3);
		WCPAPIDispatcher.setSeedList("g20-pool", java.util.Arrays.asList("127.0.20.1"));
		WCPRequest req = new WCPRequest("sqm/activitymonitor");
		req.addParam("start_time", String.valueOf(yesterday - 1000));
		req.addParam("end_time", String.valueOf(yesterday + 1000));
		String detailed = WCPAPIDispatcher.sendRequest("g20-pool", req, null).get(20, java.util.concurrent.TimeUnit.SECONDS).getResponseData();
		// The detailed answer lists the sub-module counts 2 and 3 by name. similar() ignores key
		// order. Without detail, the answer is their sum, 2 + 3 = 5.
		assertTrue(new org.json.JSONObject(detailed).similar(new org.json.JSONObject("{\"MultiDCChatOperations\":{\"Messages Sent in MultiDC Chats\":3,\"MultiDC Chats Created\":2}}")), detailed);
		req.addParam("detailed_summary", "false");
		assertEquals("{\"MultiDCChatOperations\":5}", WCPAPIDispatcher.sendRequest("g20-pool", req, null).get(20, java.util.concurrent.TimeUnit.SECONDS).getResponseData());

		// the admin's trigger: the previous day's status of this data centre
		assertEquals("true", grid(new Hashtable<String, String>(java.util.Map.of("opr", "17", "x-gackey", "gac-test"))));
		// The daily status line is written to the node's log some time after the opr 17 push.
		assertTrue(waitFor(() -> WmsServerTest.read(node).contains("ACT_MONITOR --> Activity monitor daily status of rserver-main")), () -> WmsServerTest.read(node));
		assertTrue(WmsServerTest.read(node).contains("Messages Sent in MultiDC Chats"));
	}

	static void influx(String path, String body) throws Exception
	{
		// For a POST with output, HttpURLConnection sends the body as form data by default, which
		// the query endpoint reads as q=…. Any status of 300 or above fails the calling test.
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8086/" + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertTrue(con.getResponseCode() < 300, path);
	}
}
