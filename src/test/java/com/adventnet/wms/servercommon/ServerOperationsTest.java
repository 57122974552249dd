/*
 * Starts one node against an admin server built from a Properties grid, then checks its runtimes
 * through ask, which posts via WmsServerTest.getInfo, and the admin's grid operations through
 * grid, which posts to the node's /grid path. Stats checks query the InfluxDB at INFLUX over HTTP,
 * and found, written and waitFor poll until points stamped after started appear. startNode sets
 * node, started and firstCollection once before any test, and every test shares them. gridFile is
 * kept so that a test can rebuild the admin from the same grid.
 */
package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.WmsServerTest.Node;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * The server operations of a node started as README says (WmsServerTest's start), with the admin stand-in: its
 * runtimes over /runtime, the admin's conf and grid operations over /grid, the QOS channel and the grid log.
 */
class ServerOperationsTest
{
	/**
	 * The InfluxDB host:port, written into the inventory conf as the qos target and used by influx
	 * for every query.
	 */
	static final String INFLUX = "127.0.0.1:8086";
	static Node node;
	/** When the node started: the stats of this run are stamped after it. */
	static long started;
	/**
	 * StatsDB starts with the thread monitor's runtime, before the admin's stats conf comes, so its collector first
	 * sleeps to the start of the next minute (StatsCollector without periodiccollector); the conf's
	 * profilerinterval holds after that.
	 */
	static long firstCollection;
	/**
	 * Handed to AdminServer in startNode and kept as a field, so the restart in the thread monitor
	 * test can build a new admin from the same entries.
	 */
	static final Properties gridFile = new Properties();

	@BeforeAll
	static void startNode() throws Exception
	{
		Properties grid = gridFile;
		grid.setProperty("cluster.wmsa-main", "127.0.0.1");
		// These two addresses are what the admin test expects as the servers and positions of
		// wmsc-main, and the distribution refresh test expects a 127.0.18. address.
		grid.setProperty("cluster.wmsc-main", "127.0.18.6,127.0.18.7");
		grid.setProperty("cdname.wmsc-main", "jobscd");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		// cache1 is what the tpinfo check reads back, and the influx qos entry points the node's
		// stats at INFLUX.
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"cache1\":\"127.0.0.1:6379\"},\"influx\":{\"qos\":{\"ips\":\"" + INFLUX + "\",\"version\":\"v1\"}}}");
		grid.setProperty("conf.stats", "{\"periodiccollector\":\"false\",\"profilerinterval\":\"1000\"}");
		grid.setProperty("conf.jobsconf", "{\"greeting\":\"hello\"}");
		// The admin test expects the output "0 hello node 1" from this command.
		grid.setProperty("command.greet", "echo hello $name");
		// Port 0 lets the admin take a free port, which getPort and getQosPort read back later.
		WmsServerTest.admin = new AdminServer(0, grid);
		// Both databases are created before the node starts, so that they exist for its first
		// writes and for the queries.
		influx("CREATE DATABASE local_configurations");
		influx("CREATE DATABASE local_qos_gridandsysteminfo");
		// the points of a run less than a minute ago bear times after this start (a collection stamps the next minute)
		influx("local_qos_gridandsysteminfo", "DELETE FROM \"bandwidth\"");
		node = WmsServerTest.home("a");
		Files.createDirectories(node.home.resolve("blog"));
		Files.copy(Path.of(WmsServerTest.serverHome, "blog/version.txt"), node.home.resolve("blog/version.txt"));
		// Appends the admin's QOS port to the node's dc.conf, so the node's QOS channel connects
		// to this admin.
		Files.writeString(node.home.resolve("conf/dc.conf"), "qosport=" + WmsServerTest.admin.getQosPort() + "\n", StandardOpenOption.APPEND);
		// Registers NodeJobs as the runtime jobs, which most tests reach through ask("jobs", ...).
		Files.writeString(node.home.resolve("conf/runtime.properties"), "\njobs=" + NodeJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		// Read before the node starts, so the time filter in since() covers every point the node
		// writes.
		started = System.currentTimeMillis();
		WmsServerTest.start(node);
		WmsServerTest.waitUntilListening(node);
		// Rounds now up to the next whole minute; for example 125000 ms gives 125000 / 60000 = 2,
		// plus 1, times 60000 = 180000.
		firstCollection = (System.currentTimeMillis() / 60000 + 1) * 60000;
		// Opr 12 with server key key-a, where grid sends gac-test as a parameter; the node must
		// answer "true" before any test runs.
		assertEquals("true", grid("12", "x-serverseckey", "key-a", "x-gackey", "gac-test"));
	}

	@AfterAll
	static void stopNode()
	{
		WmsServerTest.stop(node);
	}

	/**
	 * Builds the request with WmsServerTest.details, posts it through getInfo and returns the part
	 * of the answer keyed by rkey; a non-Hashtable answer fails the cast.
	 */
	static Hashtable ask(String rkey, String... params) throws Exception
	{
		return (Hashtable) WmsServerTest.getInfo(node, WmsServerTest.details(rkey, params)).get(rkey);
	}

	/** A grid operation of the admin server: opr, then header x-… (x-gackey a parameter of opr 12 and 7) and parameters in pairs. */
	static String grid(String opr, String... pairs) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		con.addHeader("opr", opr);
		for(int i = 0; i < pairs.length; i += 2)
		{
			// x-serverseckey always goes as a header, and x-gackey goes as a header except for opr
			// 12 and 7, where it is a parameter; every other pair is a parameter. For example
			// grid("2", "x-gackey", "gac-test", "conf-type", "all") sends one header and one
			// parameter. An odd count of pairs runs past the array.
			if(pairs[i].equals("x-serverseckey") || (pairs[i].equals("x-gackey") && !opr.equals("12") && !opr.equals("7")))
			{
				con.addHeader(pairs[i], pairs[i + 1]);
			}
			else
			{
				con.addParameter(pairs[i], pairs[i + 1]);
			}
		}
		// String.valueOf turns a null answer into "null", so callers compare plain strings such as
		// "true" and "false".
		return String.valueOf(con.doPost());
	}

	static String influx(String query) throws Exception
	{
		return influx("local_configurations", query);
	}

	static String influx(String db, String query) throws Exception
	{
		// Only the query is URL-encoded; the database name goes into the URL as given.
		URL url = new URL("http://" + INFLUX + "/query?db=" + db + "&q=" + URLEncoder.encode(query, "UTF-8"));
		try(InputStream in = url.openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The answer of an InfluxDB query that found points, else null. */
	static String found(String db, String query)
	{
		try
		{
			String rows = influx(db, query);
			// InfluxDB's JSON answer has a "values" member only when a series matched, so an
			// answer without one counts as not found.
			return rows.contains("\"values\"") ? rows : null;
		}
		catch(Exception e)
		{
			// Any failure also counts as not found, so pollers keep trying instead of failing
			// early.
			return null;
		}
	}

	/** The points of this run. */
	static String since()
	{
		// An InfluxQL time literal in milliseconds; for example started = 5000 gives "time >=
		// 5000ms".
		return "time >= " + started + "ms";
	}

	static <T> T waitFor(Supplier<T> value, String what) throws Exception
	{
		return waitFor(value, what, 0);
	}

	/** Waits up to 20 s past the later of now and after. */
	static <T> T waitFor(Supplier<T> value, String what, long after) throws Exception
	{
		// For example, after = firstCollection 40 s ahead gives a deadline 60 s from now, while
		// after = 0 gives now plus 20 s.
		long end = Math.max(System.currentTimeMillis(), after) + 20000;
		T found;
		// A null from the supplier means not yet, and the first non-null value ends the wait and
		// is returned.
		while((found = value.get()) == null)
		{
			// The message supplier reads the node's output through WmsServerTest.read only when
			// the assertion fails.
			assertTrue(System.currentTimeMillis() < end, () -> what + ": " + WmsServerTest.read(node));
			Thread.sleep(200);
		}
		return found;
	}

	@Test
	void serverConfFromTheAdminAndItsPushedChangeReachTheListenersAndAWrongGridKeyIsRefused() throws Exception
	{
		// The first value comes from the admin's conf.jobsconf, set in startNode.
		assertEquals("{greeting=hello}", ask("configurations", "label", "jobsconf").get("jobsconf").toString());
		assertEquals("hello", ask("jobs", "opr", "heard", "key", "greeting").get("value"));
		// The conf-value is JSON whose serverconf-list names the confs it carries, and each conf
		// is itself a JSON string escaped inside it.
		String change = "{\"serverconf-list\":\"jobsconf\",\"jobsconf\":\"{\\\"greeting\\\":\\\"bonjour\\\",\\\"farewell\\\":\\\"bye\\\"}\"}";
		// The wrong key must be refused, and the next check shows that the listener still holds
		// the old value.
		assertEquals("false", grid("2", "x-gackey", "wrong", "conf-type", "all", "conf-value", change));
		assertEquals("hello", ask("jobs", "opr", "heard", "key", "greeting").get("value"));
		assertEquals("true", grid("2", "x-gackey", "gac-test", "conf-type", "all", "conf-value", change));
		Hashtable heard = ask("jobs", "opr", "heard", "key", "greeting");
		// The listener reports the changed keys prefixed with the conf label, so both the changed
		// key and the added key arrive.
		assertEquals("bonjour", heard.get("jobsconf.greeting"), heard.toString());
		assertEquals("bye", heard.get("jobsconf.farewell"));
		assertEquals("bonjour", heard.get("value"));
		// the lookups are counted in InfluxDB (sc_config_usage, written by the stats collector)
		waitFor(() -> found("local_configurations", "SELECT \"count\" FROM \"usage\" WHERE \"label\"='jobsconf' AND " + since()), "no usage stats in InfluxDB", firstCollection);
		// and the system stats of each collection (StatsCollector's SystemStats)
		waitFor(() -> found("local_qos_gridandsysteminfo", "SELECT \"used\" FROM \"meminfo\" WHERE " + since()), "no system stats in InfluxDB", firstCollection);
	}

	@Test
	void eachStatsCollectionWritesTheBytesTheNodesNioClientWroteSinceTheLast() throws Exception
	{
		// SystemStats asks the runtime bw to reset_and_getstats; WCP turned MI stats on
		String url = "http://127.0.0.1:" + WmsServerTest.admin.getPort() + "/gridlog";
		// The jobs runtime sends a request padded by 1000 bytes through the node's nio client to
		// the admin's /gridlog, which must answer 200.
		assertEquals("200", ask("jobs", "opr", "nio", "url", url, "pad", "1000").get("response"));
		// At least 1000 bytes are required, because the pad alone is that size; the value found
		// includes the request's other bytes.
		long first = waitFor(() -> written(1000), "no bandwidth stats in InfluxDB", firstCollection);
		assertEquals("200", ask("jobs", "opr", "nio", "url", url, "pad", "3000").get("response"));
		// The second pad is 2000 bytes larger, so with the same other bytes the largest collection
		// must be exactly first plus 2000; for example first = 1234 expects 3234. written(first +
		// 1) keeps polling until a larger maximum appears.
		assertEquals(first + 2000, (long) waitFor(() -> written(first + 1), "no bandwidth of the second request"));
	}

	@Test
	void statsDisabledAndEnabledAgainReachInfluxAgain() throws Exception
	{
		// Confirms that the collector has written before it is turned off, so the later wait
		// proves that it resumed.
		waitFor(() -> found("local_qos_gridandsysteminfo", "SELECT \"used\" FROM \"meminfo\" WHERE " + since()), "no system stats in InfluxDB", firstCollection);
		// the collector and the uploader end their loops while stats are disabled
		assertEquals("true", grid("2", "x-gackey", "gac-test", "conf-type", "stats", "conf-value", "{\"stats\":{\"statsenabled\":\"false\"}}"));
		// The sleep is longer than the profilerinterval of 1000, which gives the loops time to end
		// before the points are deleted.
		Thread.sleep(3000);
		// Clears the earlier points, so that the final wait can only pass on points written after
		// stats are enabled again.
		influx("local_qos_gridandsysteminfo", "DELETE FROM \"meminfo\"");
		assertEquals("true", grid("2", "x-gackey", "gac-test", "conf-type", "stats", "conf-value", "{\"stats\":{\"statsenabled\":\"true\"}}"));
		waitFor(() -> found("local_qos_gridandsysteminfo", "SELECT \"used\" FROM \"meminfo\" WHERE " + since()), "no system stats once enabled again");
	}

	/** The most bytes written in one collection of this run (measurement bandwidth), when at least least. */
	static Long written(long least)
	{
		// Reads the number after the first time value in the max() answer; for example
		// "values":[["t",2048]] gives 2048. A null from found becomes "null", which does not
		// match.
		Matcher max = Pattern.compile("\"values\":\\[\\[\"[^\"]+\",(\\d+)").matcher(String.valueOf(found("local_qos_gridandsysteminfo",
				"SELECT max(\"writebytes\") FROM \"bandwidth\" WHERE " + since())));
		// Returns null when there is no match or the maximum is below least, so that waitFor keeps
		// polling.
		return max.find() && Long.parseLong(max.group(1)) >= least ? Long.valueOf(max.group(1)) : null;
	}

	@Test
	void statsRuntimeAnswersStatusKeysAndDataAndNothingForAnUnknownKey() throws Exception
	{
		assertTrue(ask("stats", "opr", "status").containsKey("Network Status"));
		assertTrue(ask("stats", "opr", "statkeys").get("StatKeys").toString().contains("gridoperation"));
		assertNotNull(ask("stats", "opr", "data", "statkey", "gridoperation").get("statkey"));
		// An unknown stat key answers an empty table, not an error.
		assertEquals(new Hashtable(), ask("stats", "opr", "data", "statkey", "nosuchkey"));
	}

	@Test
	void gridEventsVersioningAndInventoryComeFromTheAdmin() throws Exception
	{
		// Event type 2 carries a notification, which the jobs runtime reports under
		// "notification".
		assertEquals("true", grid("1", "x-gackey", "gac-test", "event-type", "2", "event-value", "maintenance at 10"));
		assertEquals("maintenance at 10", ask("jobs", "opr", "heard").get("notification"));
		// The refused event must leave the earlier notification in place.
		assertEquals("false", grid("1", "x-gackey", "wrong", "event-type", "2", "event-value", "refused"));
		assertEquals("maintenance at 10", ask("jobs", "opr", "heard").get("notification"));

		// The redis cluster cache1 comes from the inventory conf given to the admin in startNode.
		Hashtable redis = ask("tpinfo", "category", "redis", "cluster", "cache1");
		assertTrue(redis.get("cache1").toString().contains("127.0.0.1:6379"), redis.toString());
		assertEquals("Invalid Cluster Name", ask("tpinfo", "category", "redis", "cluster", "nosuch").get("Status"));
	}

	@Test
	void threadMonitorAnswersAndItsAlertGoesToTheAdminOverQos() throws Exception
	{
		assertTrue(ask("threads").containsKey("Time Taken"));
		assertEquals("Invalid Opr", ask("threads", "opr", "nosuch").get("Status"));
		// A message containing "blog" is expected to have reached the admin over QOS already by
		// this point.
		assertTrue(WmsServerTest.admin.getQosMessages().stream().anyMatch(m -> m.contains("blog")));
		// After the count of -1 is accepted, the reset on the next line is expected to lead to a
		// High Thread Usage alert.
		assertEquals("Updated Successfully", ask("threads", "opr", "update", "count", "-1").get("Status"));
		assertTrue(ask("threads", "reset", "true").containsKey("currentPeakThreadCount"));
		waitFor(() -> WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("High Thread Usage")).findFirst().orElse(null), "no thread alert over QOS");
		// Asks the jobs runtime for a failing thread, whose name must appear in the uncaught
		// exception alert.
		ask("jobs", "opr", "fail");
		waitFor(() -> WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("Uncaught Exception occurred in thread - jobs-failing")).findFirst().orElse(null), "no uncaught exception alert over QOS");
		ask("jobs", "opr", "deadlock");
		// A reset follows the deadlock request before the deadlock alert is awaited.
		ask("threads", "reset", "true");
		waitFor(() -> WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("DeadLock Occurred")).findFirst().orElse(null), "no deadlock alert over QOS");
		// the admin restarts: its first reconnect refused, the node's QOS channel comes back once it is up again
		gridFile.setProperty("qosport", String.valueOf(WmsServerTest.admin.getQosPort()));
		int port = WmsServerTest.admin.getPort();
		WmsServerTest.admin.stop();
		// Gives the node's reconnector time to find the admin gone before the new one starts.
		Thread.sleep(500);
		WmsServerTest.admin = new AdminServer(port, gridFile);
		waitFor(() -> WmsServerTest.read(node).contains("QOS ReConnector Thread closed") ? "" : null, "the node did not reconnect");
		// A new failure, so that the awaited message has to come over the channel to the new admin
		// instance.
		ask("jobs", "opr", "fail");
		waitFor(() -> WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("jobs-failing")).findFirst().orElse(null), "no QOS after the admin restarted");
	}

	/** The admin dissociates the node (opr 6), its dispatcher ends; the re-association (opr 7) starts another. */
	@Test
	void qosReachesTheAdminAgainAfterTheNodeIsDissociatedAndReAssociated() throws Exception
	{
		// Opr 6 dissociates the node; here x-gackey goes as a header.
		assertEquals("true", grid("6", "x-gackey", "gac-test"));
		// the dispatcher ends after its current poll (up to 4 s)
		Thread.sleep(5000);
		// The count of blog messages before re-association; the wait below needs at least one
		// more.
		long blogs = WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("\"blog\"")).count();
		// Opr 7 needs the server key header, and grid sends its gac key as a parameter.
		assertEquals("true", grid("7", "x-serverseckey", "key-a", "x-gackey", "gac-test"));
		waitFor(() -> WmsServerTest.admin.getQosMessages().stream().filter(m -> m.contains("\"blog\"")).count() > blogs ? "" : null, "no QOS after the re-association");
	}

	@Test
	void aClusterDistributionRefreshAskedOverQosIsFetchedFromTheAdmin() throws Exception
	{
		// Before the refresh the node has no distribution for wmsc-main, so the answer is "null".
		assertEquals("null", ask("jobs", "opr", "server", "cluster", "wmsc-main", "rkey", "user7", "country", "in").get("forkey"));
		// Asks the node over QOS to refresh the distribution of wmsc-main, which it must then
		// fetch from the admin; the admin's grid names jobscd for it with the two 127.0.18.
		// addresses.
		WmsServerTest.admin.sendQos("{\"refreshCD\":{\"cluster\":\"wmsc-main\"}}");
		waitFor(() -> {
			try
			{
				String server = (String) ask("jobs", "opr", "server", "cluster", "wmsc-main", "rkey", "user7", "country", "in").get("forkey");
				return server.startsWith("127.0.18.") ? server : null;
			}
			catch(Exception e)
			{
				// Failures while the node is still refreshing count as not yet, the same as an
				// answer without a 127.0.18. address.
				return null;
			}
		}, "no distribution for wmsc-main");
	}

	@Test
	void cliRoutesACommandToItsRuntimeAndRefusesUnknownOrForbiddenOnes() throws Exception
	{
		// an option value is read after one space or after two
		for(String command : new String[] {"stats -opr statkeys", "stats -opr  statkeys"})
		{
			Hashtable out = ask("cli", "command", command, "_role", "admin");
			assertEquals("success", out.get("cmdStatus"), out.toString());
			assertTrue(out.get("data").toString().contains("StatKeys"));
		}
		// An unknown command and an unknown option of a known command get the same answer.
		assertEquals("Invalid command/command params", ask("cli", "command", "nosuch -x 1", "_role", "admin").get("data"));
		assertEquals("Invalid command/command params", ask("cli", "command", "stats -nosuch 1", "_role", "admin").get("data"));
		// The dev role is refused for the threads command.
		assertEquals("You are not allowed to execute this command.", ask("cli", "command", "threads", "_role", "dev").get("data"));
		// the Redis runtime behind its command answers its view (no pool is configured on this node)
		Hashtable redis = ask("cli", "command", "redis -view", "_role", "admin");
		assertEquals("success", redis.get("cmdStatus"), redis.toString());
		assertEquals("ordered_json", ((Hashtable) redis.get("data")).get("_ADD_CLI_RENDER_TYPE"), redis.toString());
		assertEquals("   No Pools found   ", ((Hashtable) redis.get("data")).get("   Error   "), redis.toString());
	}

	@Test
	void aDebugPatchClassIsLoadedAndRun() throws Exception
	{
		// A pid-suffixed server name keeps the jar of this run apart from others under the same
		// root.
		String server = "wmstest" + ProcessHandle.current().pid();
		Path patch = Path.of("/home/sas/AdventNet", server, "resources/debugpatch/WMSDebugPatch.jar");
		Files.createDirectories(patch.getParent());
		// The jar is packed from the Greeter class on the test classpath under its package path.
		try(JarOutputStream jar = new JarOutputStream(Files.newOutputStream(patch));
			InputStream cls = getClass().getResourceAsStream("/com/zoho/server/debugpatch/Greeter.class"))
		{
			jar.putNextEntry(new JarEntry("com/zoho/server/debugpatch/Greeter.class"));
			jar.write(cls.readAllBytes());
		}
		try
		{
			// Loading for a server name with no jar fails.
			assertEquals("failed", ask("debugpatch", "opr", "load", "servername", "nosuchserver").get("status"));
			assertEquals("success", ask("debugpatch", "opr", "load", "servername", server).get("status"));
			assertEquals("[com.zoho.server.debugpatch.Greeter]", ask("debugpatch", "opr", "getclasses").get("classes").toString());
			// The param is a list serialized by HttpDataWraper, and the method's result comes back
			// as the status.
			assertEquals("hello a,b", ask("debugpatch", "opr", "execute", "file", "com.zoho.server.debugpatch.Greeter", "method", "greet",
					"param", HttpDataWraper.getString(Arrays.asList("a", "b"))).get("status"));
		}
		finally
		{
			Files.delete(patch);
			// Sorting paths in descending order deletes children before their parents, so each
			// directory is empty when it is deleted.
			Files.walk(Path.of("/home/sas/AdventNet", server)).sorted((x, y) -> y.compareTo(x)).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	void aDebugPatchClassReachesItsNestedClass() throws Exception
	{
		String server = "wmstest" + ProcessHandle.current().pid() + "nested";
		Path patch = Path.of("/home/sas/AdventNet", server, "resources/debugpatch/WMSDebugPatch.jar");
		Files.createDirectories(patch.getParent());
		try(JarOutputStream jar = new JarOutputStream(Files.newOutputStream(patch)))
		{
			// The nested class Parting$Line goes into the jar as well, because Parting's method
			// needs it at run time.
			for(String name : new String[] {"Parting", "Parting$Line"})
			{
				jar.putNextEntry(new JarEntry("com/zoho/server/debugpatch/" + name + ".class"));
				jar.write(getClass().getResourceAsStream("/com/zoho/server/debugpatch/" + name + ".class").readAllBytes());
			}
		}
		try
		{
			assertEquals("success", ask("debugpatch", "opr", "load", "servername", server).get("status"));
			assertEquals("bye a,b", ask("debugpatch", "opr", "execute", "file", "com.zoho.server.debugpatch.Parting", "method", "part",
					"param", HttpDataWraper.getString(Arrays.asList("a", "b"))).get("status"));
		}
		finally
		{
			Files.walk(Path.of("/home/sas/AdventNet", server)).sorted((x, y) -> y.compareTo(x)).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	void dependencyMatrixVersioningAndInstrumentationRuntimes() throws Exception
	{
		assertTrue(ask("dm", "operation", "get", "live", "true").containsKey("ip"));
		// the thread counts of a reset reach the matrix, and a live view leaves them to the minute's snapshot
		while(System.currentTimeMillis() % 60000 > 55000 || System.currentTimeMillis() % 60000 < 2000)
		{
			Thread.sleep(500);
		}
		ask("threads", "reset", "true");
		long daemons = dmCount("Daemon Threads");
		assertTrue(daemons > 0);
		// A second live read must give the same count, because a live view does not count threads
		// again.
		assertEquals(daemons, dmCount("Daemon Threads"));
		Hashtable<String, Object> version = new Hashtable<String, Object>();
		version.put("versionname", 3);
		version.put("label", "wcp");
		version.put("lockedtime", "1");
		version.put("ports", "7070");
		version.put("iplist", "{\"wmsa-main\":{\"IN\":{\"south\":{\"1\":\"127.0.0.1\"}}}}");
		// versiondata is a serialized list holding one serialized Hashtable, and versionname 3
		// comes back below as "V3".
		assertEquals("true", grid("16", "x-gackey", "gac-test", "label", "wcp", "versiondata", HttpDataWraper.getString(Arrays.asList(HttpDataWraper.getString(version)))));
		assertEquals("V3", ((Hashtable) ask("versioning", "label", "wcp").get("wcp")).get("Version Name"));
		// Disabling answers with the name BCI, and an unknown operation answers invalid input.
		assertEquals("BCI", ask("bci", "operation", "disable").get("disabled"));
		assertEquals("input", ask("bci", "operation", "nosuch").get("invalid"));
	}

	/** The count of a leaf of the live dependency matrix. */
	static long dmCount(String leaf) throws Exception
	{
		// Finds the innermost brace group of the answer's toString that holds nodeName=leaf
		// followed by a comma or a closing brace; for example it matches "{count=12,
		// nodeName=Daemon Threads}".
		Matcher node = Pattern.compile("\\{[^{}]*nodeName=" + leaf + "[,}][^{}]*").matcher(ask("dm", "operation", "get", "live", "true").toString());
		assertTrue(node.find(), leaf);
		// \b keeps a key such as peakcount= from matching, since there is no word boundary before
		// its count.
		Matcher count = Pattern.compile("\\bcount=(\\d+)").matcher(node.group());
		assertTrue(count.find(), node.group());
		return Long.parseLong(count.group(1));
	}

	@Test
	void interDcAccessKeysAreIssuedAndCheckedByTheAdmin() throws Exception
	{
		Hashtable idc = ask("jobs", "opr", "idc");
		// The jobs runtime joins the results of its token checks and cluster calls with commas,
		// and these are the expected results.
		assertEquals("true,false,false", idc.get("token"), idc.toString());
		assertEquals("200,202,202,201", idc.get("cluster"));
	}

	@Test
	void theServerForAKeyAndForACountryComeFromTheClusterDistributionTheAdminPushes() throws Exception
	{
		Hashtable<String, Object> wch = new Hashtable<String, Object>();
		wch.put("type", "wch");
		// A range of 1000 split between two addresses with weights 300 and 700.
		wch.put("cur", HttpDataWraper.getObject("{\"crange\":1000,\"rcv\":1,\"ips\":{\"127.0.18.1:7070\":300,\"127.0.18.2:7070\":700}}"));
		Hashtable<String, Object> geo = new Hashtable<String, Object>();
		geo.put("type", "geo");
		geo.put("version", "1");
		// The geo map of IN has a south region with two addresses and a north region with one.
		geo.put("ipmap", HttpDataWraper.getObject("{\"IN\":{\"south\":{\"127.0.18.3\":{},\"127.0.18.4\":{}},\"north\":{\"127.0.18.5\":{}}}}"));
		Hashtable<String, String> details = new Hashtable<String, String>();
		details.put("wmsa-main", HttpDataWraper.getString(wch));
		details.put("wmsgeo", HttpDataWraper.getString(geo));
		Hashtable<String, Object> cd = new Hashtable<String, Object>();
		cd.put("dcid", "local");
		cd.put("cdname", "jobscd");
		cd.put("cddetails", details);
		// Event type 1 pushes this cluster distribution; its cdname jobscd is the one named in the
		// grid.
		assertEquals("true", grid("1", "x-gackey", "gac-test", "event-type", "1", "event-value", HttpDataWraper.getString(cd)));

		Hashtable server = ask("jobs", "opr", "server", "cluster", "wmsa-main", "rkey", "user42", "country", "in", "region", "north");
		// The key's server comes from the wch addresses, and the same key must map to the same
		// server without the region.
		assertTrue(server.get("forkey").toString().matches("127\\.0\\.18\\.[12]:7070"), server.toString());
		assertEquals(server.get("forkey"), ask("jobs", "opr", "server", "cluster", "wmsa-main", "rkey", "user42", "country", "in").get("forkey"));
		// The servers for the country come from both of its regions, and the north region alone
		// gives 127.0.18.5.
		assertTrue(server.get("forcountry").toString().matches("127\\.0\\.18\\.[345],127\\.0\\.18\\.[345]"), server.toString());
		assertEquals("[127.0.18.5]", server.get("inregion"));
		// A cluster missing from the distribution answers "null".
		assertEquals("null", ask("jobs", "opr", "server", "cluster", "nosuch", "rkey", "user42", "country", "in").get("forkey"));
	}

	@Test
	void mitigationRulesFromTheAdminBlockMatchingRequests() throws Exception
	{
		assertEquals("true", ask("jobs", "opr", "mitigate", "path", "/blocked/a").get("allowed"));
		String rules = "[{\"applicableservers\":\".*\",\"ruleid\":\"r1\",\"rulekey\":\"api\",\"rule\":\"{\\\"path\\\":\\\"/blocked.*\\\"}\"}]";
		// A wrong key must be refused and leave requests allowed.
		assertEquals("false", grid("8", "x-gackey", "wrong", "mitigationconf", rules));
		assertEquals("true", ask("jobs", "opr", "mitigate", "path", "/blocked/a").get("allowed"));
		// Read before the push; the count is awaited from 60 s after it, since the rule's count is
		// written per minute.
		long pushed = System.currentTimeMillis();
		assertEquals("true", grid("8", "x-gackey", "gac-test", "mitigationconf", rules));
		assertEquals("false", ask("jobs", "opr", "mitigate", "path", "/blocked/a").get("allowed"));
		assertEquals("true", ask("jobs", "opr", "mitigate", "path", "/open").get("allowed"));
		// the minute's count of the rule (MitigationEngine's MELogger) reaches InfluxDB
		waitFor(() -> found("local_qos_gridandsysteminfo", "SELECT \"count\" FROM \"mitigate\" WHERE \"ruleid\"='r1' AND " + since()), "no mitigation count in InfluxDB", pushed + 60000);
	}

	@Test
	void gridLogLinesReachTheAdmin() throws Exception
	{
		ask("jobs", "opr", "gridlog", "msg", "node a up");
		// Each grid log line the admin receives has the form log|ip|message.
		assertTrue(WmsServerTest.admin.getGridLog().stream().anyMatch(l -> l.startsWith("log|127.0.0.1|node a up")), WmsServerTest.admin.getGridLog().toString());
	}

	/** The node's calls to the admin server change and read its grid view, run commands and audit. */
	@Test
	void theNodesCallsToTheAdminAreAnsweredFromItsGridView() throws Exception
	{
		Hashtable out = ask("jobs", "opr", "admin", "msg", "report of the day");
		// The servers and positions of wmsc-main come from the admin's grid entry.
		assertEquals(HttpDataWraper.getObject("{\"wmsc-main\":[\"127.0.18.6\",\"127.0.18.7\"]}"), out.get("servers"), out.toString());
		assertEquals(HttpDataWraper.getObject("{\"wmsc-main\":{\"1\":\"127.0.18.6\",\"2\":\"127.0.18.7\"}}"), out.get("positions"));
		assertEquals("true []", out.get("detach"));
		assertEquals("true [127.0.0.1]", out.get("attach"));
		assertEquals("true true", out.get("replace"));
		assertEquals(HttpDataWraper.getObject("{\"activenodecount\":\"1\",\"freenodecount\":\"1\",\"vulnerabilitypercent\":\"0\",\"isvulnerable\":\"false\"}"), out.get("vulnerability"));
		assertEquals("[127.0.18.6, 127.0.18.7] null", out.get("allowed"));
		// The output of the greet command in the admin's grid, with name filled in as "node".
		assertEquals("0 hello node 1", out.get("command"));
		String version = (String) out.get("operation");
		// The audits hold a start and a stop for the returned operation, plus the audit message
		// sent with the node's address.
		assertTrue(WmsServerTest.admin.getAudits().containsAll(Arrays.asList("start " + version + "|wmsa-main|tester|restart", "stop " + version + "|wmsa-main|tester|restart",
				"audit|127.0.0.1||report of the day")), WmsServerTest.admin.getAudits().toString());
	}
}
