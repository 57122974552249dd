/*
 * Starts one RUM agent inside this JVM through StartServer.main, pointed at a loopback
 * MonitoringServer, then drives it over HTTP and by running its DataProcessor, LogRotator and
 * RUMMETrackdataPusher tasks directly. The numbered tests share static state and depend on running
 * in order: the agent, its copied home and port, and apm, which test 6 replaces with a new server
 * on the same port. Test 2 drains the data queue, test 3 deletes KEY1 on the server and test 6
 * registers it again. The test without @Order runs after them and starts a second, keyless agent
 * as a child JVM with a local geolocation server, then checks what that agent leaves on disk once
 * it is stopped.
 */
package com.calvodex.appmanager.rum.server.startup;

import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.appmanager.rum.metrack.RUMMETrackdataPusher;
import com.calvodex.appmanager.rum.server.cache.RUMDataCache;
import com.calvodex.appmanager.rum.server.datahandler.DataProcessor;
import com.calvodex.appmanager.rum.server.servlets.RUMDataServlet;
import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.LogRotator;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.apm.MonitoringServer;

/**
 * The RUM agent as StartServer joins it, on a copy of target/rum-home, reporting to the loopback
 * monitoring server. One agent runs in this JVM for the whole class (its state is static).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartServerTest {

	/**
	 * Monitor keys; test 3 expects the unmanaged and maintenance caches to map them to "1001" and
	 * "1002", the same as their last four characters.
	 */
	static final String KEY1 = "0123456789abcdef0123456789abcdef1001";
	static final String KEY2 = "0123456789abcdef0123456789abcdef1002";

	/**
	 * Parent of the build's server.home, fixed at class load, so the later swap of server.home in
	 * startAgent does not move it; rum-home, rum-test and apm-stub are all resolved under it.
	 */
	static File target = new File(System.getProperty("server.home")).getAbsoluteFile().getParentFile();
	/**
	 * Serves as MonitoringServer's key store and, through startAgent, as this JVM's trust store,
	 * so HTTPS to apm and to the child agent's SSL port is accepted.
	 */
	static String keyStore = new File(target, "apm-stub/apm-stub.p12").getPath();
	static MonitoringServer apm;
	static Path home;
	/**
	 * Plain HTTP port that copyHome wrote into the agent's awsadapterconf.properties; http() sends
	 * every request to it.
	 */
	static int agentPort;

	/**
	 * Order matters: apm must exist before copyHome so its real port goes into
	 * AppServer.properties (copyHome writes 1 otherwise), and KEY1 is registered first so the
	 * agent's first push can load it.
	 */
	@BeforeAll
	static void startAgent() throws Exception {
		apm = new MonitoringServer(0, keyStore, "changeit");
		apm.addOrUpdateMonitor(KEY1, new JSONObject().put("name", "shop"));
		home = copyHome("agent", "token=" + apm.issueToken(), "apm.rum.poll.interval=60");
		agentPort = Integer.parseInt(props(home.resolve("conf/awsadapterconf.properties")).getProperty("webserver.port"));
		// The trust store is set before main so the agent's HTTPS calls to apm, made in this JVM,
		// accept the key store's certificate.
		System.setProperty("javax.net.ssl.trustStore", keyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		String serverHome = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		try {
			StartServer.main(new String[0]);
		} finally {
			System.setProperty("server.home", serverHome);
		}
		// the first push runs at once on the agent's pool
		waitFor(() -> apm.getPushes().size() >= 1);
	}

	@AfterAll
	static void stopApm() {
		// If test 6 ran, apm is by now its replacement server; the original was stopped there.
		apm.stop();
	}

	/**
	 * The token from startAgent must be gone from the file, and the stored key is marked
	 * encrypted, so the file's value differs from the plain key the agent uses and apm knows.
	 */
	@Test
	@Order(1)
	void startExchangesTokenForKeyAndLoadsMonitors() throws Exception {
		Properties props = props(home.resolve("conf/AppServer.properties"));
		assertNull(props.getProperty("token"));
		assertEquals("true", props.getProperty("apm.apikey.encrypted"));
		assertTrue(apm.getApiKeys().contains(Constants.getApmApikey()));
		assertNotEquals(Constants.getApmApikey(), props.getProperty("apm.apikey"));
		assertEquals("1", Constants.getRumAgentId());
		assertTrue(RUMDataCache.getMonitorConfigs().containsKey(KEY1));
		assertEquals("1", apm.getPushes().get(0).get("agentId"));

		// http returns {status, body}; the root path serves the agent's status console.
		String[] console = http("GET", "", null, null);
		assertTrue(console[1].contains("Data collection: running"), console[1]);
		String[] script = http("GET", "RUMScript.js", null, null);
		assertTrue(script[1].contains("var sessionTimeout = 7200000;"));
	}

	/**
	 * Beacons posted here stay in the servlet's static queues until something drains them, and
	 * this test drains the data queue itself.
	 */
	@Test
	@Order(2)
	void beaconsAreQueuedWithCountry() throws Exception {
		String[] reply = http("POST", "rum/data", beacon(KEY1), "10.1.2.3, 203.0.113.9");
		assertEquals("200", reply[0]);
		http("POST", "rum/trace", beacon(KEY1), null);
		http("POST", "rum/data", beacon(KEY1), "198.51.100.7");

		// poll removes the entry; the test then expects nothing left in the data queue and one
		// entry in the trace queue after all three posts.
		JsonObject first = RUMDataServlet.getDatametricsQueue().poll();
		JsonObject session = first.getAsJsonObject("sessionInfo");
		assertEquals("Private network", session.get("country").getAsString());
		assertEquals("ZZ", session.get("countryCode").getAsString());
		assertEquals("", session.get("isp").getAsString());
		assertEquals(1, RUMDataServlet.getTracemetricsQueue().size());
		assertTrue(RUMDataServlet.getDatametricsQueue().isEmpty());
	}

	/**
	 * Changes on the server side are made first so that one synchronous DataProcessor run both
	 * sends the queued beacons and picks up the new monitor states in its reply.
	 */
	@Test
	@Order(3)
	void pushSendsDataAndAppliesMonitorChanges() throws Exception {
		http("POST", "rum/data", beacon(KEY1), "198.51.100.7");
		http("POST", "rum/trace", beacon(KEY1), null);
		apm.unmanage(KEY1);
		apm.startMaintenance(KEY2);
		apm.addOrUpdateMonitor(KEY2, new JSONObject().put("name", "blog"));
		new DataProcessor().run();

		Map<String, String> push = last();
		JSONObject data = new JSONObject(push.get("DataMetrics"));
		assertEquals("Others", data.getJSONArray(KEY1).getJSONObject(0).getJSONObject("sessionInfo").getString("country"));
		assertEquals(1, new JSONObject(push.get("TraceMetrics")).getJSONArray(KEY1).length());
		assertEquals("1001", RUMDataCache.getUnManagedMonitors().get(KEY1));
		assertEquals("1002", RUMDataCache.getUnderMaintenanceMonitors().get(KEY2));
		assertTrue(RUMDataCache.getMonitorConfigs().containsKey(KEY2));
		// After a push that succeeds, the agent's on-disk data file is expected to be absent.
		assertFalse(new File(Constants.DATA_FILE).exists());

		// The second round reverses both states and deletes KEY1. The push is expected to report
		// the keys the agent held as unmanaged or under maintenance, and the caches to be empty
		// afterwards.
		apm.manage(KEY1);
		apm.endMaintenance(KEY2);
		apm.deleteMonitor(KEY1);
		new DataProcessor().run();
		// last() is read after each run because the newest push is always at the end of apm's
		// list.
		assertTrue(last().get("UNMANAGED_MONITORS").contains(KEY1));
		assertTrue(last().get("UNDER_MAINTENANCE").contains(KEY2));
		assertTrue(RUMDataCache.getUnManagedMonitors().isEmpty());
		assertTrue(RUMDataCache.getUnderMaintenanceMonitors().isEmpty());
		assertFalse(RUMDataCache.getMonitorConfigs().containsKey(KEY1));
	}

	/**
	 * One LogRotator run is expected to move rumagent0.txt's contents to rumagent1.txt and start a
	 * new rumagent0.txt that logs the rotation.
	 */
	@Test
	@Order(4)
	void logRotatorStartsNewFiles() throws Exception {
		Path logs = home.resolve("logs");
		String before = Files.readString(logs.resolve("rumagent0.txt"));
		new LogRotator().run();
		assertEquals(before, Files.readString(logs.resolve("rumagent1.txt")));
		assertTrue(Files.readString(logs.resolve("rumagent0.txt")).contains("Logs rotated"));
	}

	/**
	 * With tracking off, a pusher run sends nothing. After the flag is turned on, a push runs
	 * before the second pusher run, so the agent can learn the flag from apm's reply.
	 */
	@Test
	@Order(5)
	void trackingDataIsPushedWhenTheServerAsks() throws Exception {
		new RUMMETrackdataPusher().run();
		assertTrue(apm.getTrackingData().isEmpty());
		apm.setCollectTracking(true);
		new DataProcessor().run();
		new RUMMETrackdataPusher().run();
		JSONObject tracked = new JSONObject(apm.getTrackingData().get(0));
		assertTrue(tracked.getLong("rumFirstStartupTime") > 0);
		assertTrue(tracked.has("apmFirstConnectivityTime"));
		assertEquals("3.10", tracked.getString("rumVersion"));
	}

	/**
	 * The port is kept so the replacement server listens where the agent's configuration still
	 * points.
	 */
	@Test
	@Order(6)
	void afterAnOutageThePushAsksForEveryMonitor() throws Exception {
		int port = apm.getPort();
		MonitoringServer down = apm;
		down.stop();
		new DataProcessor().run();
		// A push to a stopped server records the "not reachable" error, and the console shows data
		// collection stopped for that reason.
		assertEquals(Constants.APPMANGER_NOT_REACHABLE, Constants.getErrorMessage());
		assertTrue(http("GET", "", null, null)[1].contains("stopped :: APPMANAGER NOT REACHABLE"));

		apm = new MonitoringServer(port, keyStore, "changeit");
		// The agent still uses the key it got in test 1, which the new server does not know until
		// the old server's keys are copied over.
		apm.getApiKeys().addAll(down.getApiKeys());
		// KEY1 was deleted in test 3, so it has to be registered again before the agent can reload
		// it.
		apm.addOrUpdateMonitor(KEY1, new JSONObject().put("name", "shop"));
		new DataProcessor().run();
		// The first push after the outage asks for every monitor (fetchall), which also restarts
		// data collection.
		assertEquals("true", last().get("fetchall"));
		assertFalse(Constants.isRum_stop_datacollection());
		assertTrue(RUMDataCache.getMonitorConfigs().containsKey(KEY1));
	}

	/**
	 * Runs as a separate process because the agent's state is static and one agent already runs in
	 * this JVM. It checks that a home with no token still serves the console and accepts beacons.
	 */
	@Test
	void withoutApiKeyTheServerStillRuns() throws Exception {
		HttpServer geoApi = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		geoApi.createContext("/json/", exchange -> {
			byte[] reply = ("{\"country\":\"Testland\",\"countryCode\":\"TL\",\"isp\":\"ISP of " + exchange.getRequestURI().getPath().substring(6) + "\"}").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		geoApi.start();
		// No token is appended here, so the agent starts without an API key.
		Path noKeyHome = copyHome("nokey", "geo.api.type=1");
		// Resource id 1, the value given as geo.api.type above; {query} in the URL is replaced by
		// the looked-up address, as the ISP asserted at the end shows.
		Files.writeString(noKeyHome.resolve("conf/GeolocationAPIResources.xml"), "<GEO-API-RESOURCES><GEO-API-DETAILS resource=\"1\" url=\"http://127.0.0.1:"
				+ geoApi.getAddress().getPort() + "/json/{query}\" method=\"uri\" countryKey=\"country\" countryCodeKey=\"countryCode\" ispKey=\"isp\" ipKey=\"ip\"/></GEO-API-RESOURCES>");
		int port = Integer.parseInt(props(noKeyHome.resolve("conf/awsadapterconf.properties")).getProperty("webserver.port"));
		int sslPort;
		// The socket is closed at once and only its port number is kept, for the agent to bind
		// later.
		try (ServerSocket free = new ServerSocket(0)) {
			sslPort = free.getLocalPort();
		}
		// Appended rather than overwritten, so the host and port that copyHome wrote stay in the
		// file.
		Files.writeString(noKeyHome.resolve("conf/awsadapterconf.properties"), "ssl.keystore=" + keyStore + "\nssl.keystore.password=changeit\n", java.nio.file.StandardOpenOption.APPEND);
		// Registers the agent's HTTPS console on sslPort.
		Files.writeString(noKeyHome.resolve("conf/sslservers.properties"), "rumagent=" + sslPort + ",localhost,0\n");
		// The child gets its own server.home, but its classpath comes from the build's home. Its
		// combined output goes to out.txt.
		Process agent = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dserver.home=" + noKeyHome,
				"-cp", System.getProperty("server.home") + "/lib/*", StartServer.class.getName())
				.directory(noKeyHome.toFile()).redirectErrorStream(true).redirectOutput(noKeyHome.resolve("out.txt").toFile()).start();
		try {
			Path log = noKeyHome.resolve("logs/rumagent0.txt");
			// read returns "" until the log exists, so this polls until the keyless start has
			// logged its rejection.
			waitFor(() -> log.toFile().exists() && read(log).contains("RUM API Key is invalid"));
			assertTrue(read(noKeyHome.resolve("logs/config0.txt")).contains("RUM Agent version = 3.10"));
			// Wait until the HTTPS port accepts a TCP connection before calling it.
			waitFor(() -> {
				try (java.net.Socket listening = new java.net.Socket("127.0.0.1", sslPort)) {
					return true;
				} catch (java.io.IOException e) {
					return false;
				}
			});
			// Trusted through the trust store that startAgent set for this JVM.
			String console = call("https://127.0.0.1:" + sslPort + "/", "GET", null, null)[1];
			assertTrue(console.contains("stopped :: INVALID KEY"), console);
			// The plain port still returns 200 for a beacon without a valid key.
			assertEquals("200", call("http://127.0.0.1:" + port + "/rum/data", "POST", beacon(KEY1), null)[0]);
			// rum.lck is present while the agent runs.
			assertTrue(noKeyHome.resolve("rum.lck").toFile().exists());
			assertTrue(agent.isAlive());
		} finally {
			// destroy asks the process to terminate normally, so its shutdown hooks run; waitFor
			// makes the file checks below see what they wrote.
			agent.destroy();
			agent.waitFor();
			geoApi.stop(0);
		}
		// the shutdown hook saves the queue and removes the lock
		assertFalse(noKeyHome.resolve("rum.lck").toFile().exists());
		// The saved queue is keyed by appKey, and its geo fields come from the local API above.
		JSONObject session = new JSONObject(read(noKeyHome.resolve("Metrics/DataMetrics.txt"))).getJSONArray(KEY1).getJSONObject(0).getJSONObject("sessionInfo");
		assertEquals("Testland", session.getString("country"));
		assertEquals("TL", session.getString("countryCode"));
		assertEquals("ISP of 127.0.0.1", session.getString("isp"));
	}

	/**
	 * Newest push recorded by apm; throws IndexOutOfBoundsException if none has arrived yet.
	 */
	static Map<String, String> last() {
		return apm.getPushes().get(apm.getPushes().size() - 1);
	}

	/**
	 * Smallest beacon the tests use: only an appKey and a fixed session id.
	 */
	static String beacon(String appKey) {
		return new JSONObject().put("configInfo", new JSONObject().put("appKey", appKey))
				.put("sessionInfo", new JSONObject().put("sessionId", "s1")).toString();
	}

	/** A copy of target/rum-home on a free port, with the monitoring server at apm's port. */
	static Path copyHome(String name, String... settings) throws Exception {
		// Clears an earlier copy deepest path first, so files are deleted before the directories
		// that hold them.
		Path copy = target.toPath().resolve("rum-test/" + name);
		if (copy.toFile().exists()) {
			Files.walk(copy).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// Only the parent is created, because the walk visits the source root first and Files.copy
		// creates the copy's root and each directory before their contents.
		Files.createDirectories(copy.getParent());
		Path source = target.toPath().resolve("rum-home");
		for (Path p : (Iterable<Path>) Files.walk(source)::iterator) {
			Files.copy(p, copy.resolve(source.relativize(p).toString()));
		}
		// Starts with a newline in case the file lacks a trailing one. When apm is null the port
		// is 1, and the extra settings follow, one per line.
		String props = "\napm.https.port=" + (apm == null ? 1 : apm.getPort()) + "\n" + String.join("\n", settings) + "\n";
		Files.writeString(copy.resolve("conf/AppServer.properties"), props, java.nio.file.StandardOpenOption.APPEND);
		// Overwrites awsadapterconf.properties with the loopback host and a port that was free
		// when checked.
		try (ServerSocket free = new ServerSocket(0)) {
			Files.writeString(copy.resolve("conf/awsadapterconf.properties"), "webserver.host=127.0.0.1\nwebserver.port=" + free.getLocalPort() + "\n");
		}
		return copy;
	}

	static String[] http(String method, String path, String body, String forwardedFor) throws Exception {
		return call("http://127.0.0.1:" + agentPort + "/" + path, method, body, forwardedFor);
	}

	/**
	 * The status is read before the body. getInputStream throws for 4xx and 5xx replies, so only
	 * successful calls return {status, body}.
	 */
	static String[] call(String url, String method, String body, String forwardedFor) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		if (forwardedFor != null) {
			con.setRequestProperty("X-Forwarded-For", forwardedFor);
		}
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream os = con.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = con.getResponseCode();
		try (InputStream in = con.getInputStream()) {
			return new String[] {String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
		}
	}

	static Properties props(Path file) throws Exception {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Any read failure gives "" so waitFor conditions can poll files that may not exist yet.
	 */
	static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Polls every 50 ms and fails the test after 20 seconds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
