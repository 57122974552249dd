/*
 * Creates the WMSLOG keyspace in Cassandra, then starts node s against an admin whose grid names a
 * Redis pool, a Cassandra host, the service log conf and the key ownership conf. StoreJobs runs as
 * the runtime stores, and TextBinding backs a wdb store and a RocksDB column family. The tests
 * drive it through ask, grid, wmsloggerConf and adminFetch. start is called again after the node
 * is killed, so stored state is checked across a restart. admin and node are shared by all tests.
 */
package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.WmsServerTest.Node;
import com.adventnet.wms.servercommon.wdb.engine.TextBinding;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.utils.UUIDs;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * The server stores on a node started as README says (WmsServerTest's start, cluster wmss-main): the Redis that
 * .ci/run starts and the Cassandra host, named in the third-party inventory that the admin stand-in hands the node
 * with the service log's and the key ownership's conf; the node's StoreJobs runtime stands in for a server type's own
 * code, the admin commands answer over /runtime and /wmslogger.
 */
class ServerStoresTest
{
	static AdminServer admin;
	static Node node;

	@BeforeAll
	static void startNode() throws Exception
	{
		// The keyspace must exist before the node starts, because the inventory lists WMSLOG as
		// the service of wmscass; IF NOT EXISTS lets reruns pass.
		try(Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build(); Session session = cluster.connect())
		{
			session.execute("CREATE KEYSPACE IF NOT EXISTS \"WMSLOG\" WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
		}
		Properties grid = new Properties();
		grid.setProperty("cluster.wmss-main", "127.0.0.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-s");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		// The inventory names the Redis r1 with its info and newflow.info, and the Cassandra
		// cluster wmscass with its primary data center and seeds.
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"r1\":\"127.0.0.1\",\"r1.info\":\"{\\\"cip\\\":\\\"127.0.0.1\\\",\\\"subscribers\\\":\\\"wmsstores,RS_C1\\\",\\\"username\\\":\\\"default\\\",\\\"password\\\":\\\"none\\\"}\","
				+ "\"newflow.info\":\"1=127.0.0.1$$default$$none\"},"
				+ "\"cassandra\":{\"wmscass\":{\"primarydc\":\"datacenter1\",\"primaryseeds\":\"127.0.0.1\",\"services\":\"WMSLOG\"}}}");
		grid.setProperty("conf.wmslogger", "{\"isenabled\":\"true\",\"iszlogsenabled\":\"true\"}");
		// Key ownership is kept in the local Redis on port 6379, with a timeout of 2000.
		grid.setProperty("conf.mdckms", "{\"clusterIP\":\"127.0.0.1\",\"port\":\"6379\",\"timeout\":\"2000\"}");
		admin = new AdminServer(0, grid);
		// The admin is shared with WmsServerTest as well as kept in this class's own field.
		WmsServerTest.admin = admin;
		node = WmsServerTest.home("s");
		Files.writeString(node.home.resolve("conf/runtime.properties"), "\nstores=" + StoreJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		// The wdb store storesdb is bound to TextBinding.
		WmsServerTest.write(node, "conf/wmsdb.conf", "storesdb=" + TextBinding.class.getName());
		WmsServerTest.write(node, "conf/rocksdb/wmsdb.conf", "storesrdb=");
		// The RocksDB store storesrdb has one column family, items, also bound to TextBinding.
		WmsServerTest.write(node, "conf/rocksdb/storesrdb/storesrdb.cf", "items=" + TextBinding.class.getName());
		start();
	}

	/**
	 * Used by startNode and by the restart test; the node must accept opr 12 before it is used.
	 */
	static void start() throws Exception
	{
		WmsServerTest.start(node);
		WmsServerTest.waitUntilListening(node);
		assertEquals("true", grid("12", "gac-test"));
	}

	/** A grid operation of the admin server (the grid access key as a parameter for opr 12, else as a header). */
	static Object grid(String opr, String gacKey) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		con.addHeader("opr", opr);
		con.addHeader("x-serverseckey", "key-s");
		con.addHeader("x-gackey", gacKey);
		// The key is sent both as a header and as a parameter, so this one call serves opr 12 as
		// well as the others.
		con.addParameter("x-gackey", gacKey);
		return con.doPost();
	}

	@AfterAll
	static void stopNode()
	{
		WmsServerTest.stop(node);
	}

	static Hashtable ask(String rkey, String... params) throws Exception
	{
		return (Hashtable) WmsServerTest.getInfo(node, WmsServerTest.details(rkey, params)).get(rkey);
	}

	@Test
	void poolsOfTheInventorysRedisSetAndGet() throws Exception
	{
		Hashtable jobs = ask("stores", "opr", "redis", "key", "stores:k1", "value", "v1");
		assertEquals("v1", jobs.get("value"), jobs.toString());
		// The sharded pool gives back the same value.
		assertEquals("v1", jobs.get("shard"));
		// The pool without category mode refuses sharding with this message.
		assertEquals("Sharding concept not supported for WMSRedisCluster in non-category mode storespool", jobs.get("noshards"));
	}

	@Test
	void theRedisAdminViewsAndUpdatesAPoolAndRunsOnlyReadCommands() throws Exception
	{
		assertEquals("v2", ask("stores", "opr", "redis", "key", "stores:k2", "value", "v2").get("value"));
		// An empty value marks an option that takes no argument.
		Hashtable pool = (Hashtable) ask("redis", "view", "", "poolName", "storespool").get("storespool");
		assertEquals("127.0.0.1", pool.get("ip"));
		Hashtable updated = ask("redis", "update", "", "poolName", "storespool", "key", "no_of_connections", "value", "7");
		// The updated connection count comes back as an Integer.
		assertEquals(7, ((Hashtable) updated.get("storespool")).get("no_of_connections"));
		assertEquals("v2", ask("redis", "query", "", "poolName", "storespool", "method", "get", "class", "string", "key", "stores:k2").get("get(stores:k2)"));
		// A write command such as set is refused, since only read commands run.
		assertTrue(ask("redis", "query", "", "poolName", "storespool", "method", "set", "class", "string,string", "key", "stores:k2,x").containsKey("   Not Supported   "));
		assertTrue(((String) ask("redis", "info", "server", "poolName", "storespool").get("html")).contains("redis_version"));
		assertTrue(ask("redis", "info", "nosuchsection", "poolName", "storespool").containsKey("Unsupported params"));
		assertEquals("table", ask("redis", "slowlogs", "5", "poolName", "storespool").get("_ADD_CLI_RENDER_TYPE"));
		assertEquals(" UP ", ((Hashtable) ask("redis", "poolName", "storespool").get("storespool")).get(" Health "));
		// Both the plain pool and the sharded pool report UP.
		assertEquals(" UP ", ((Hashtable) ask("redis", "poolName", "storesshards").get("storesshards")).get(" Health "));
		// the instrumented command is counted in the dependency matrix
		assertEquals("null", ask("redis", "query", "", "poolName", "storespool", "method", "hget", "class", "string,string", "key", "stores:h,f").get("hget(stores:h,f)"));
		// (in this minute's counters, or the last minute's when the minute turned in between)
		Object hgets = count(ask("dm", "operation", "get", "live", "true"), "redis", "hget");
		// A live count of 0 means the minute turned after the hget, so the last minute's snapshot
		// (without live) must hold the 1; otherwise the live count must be 1.
		assertEquals(1, Integer.valueOf(0).equals(hgets) ? count(ask("dm", "operation", "get"), "redis", "hget") : hgets);
		// the error paths the runtime checks
		assertEquals("   PoolName is empty. Provide '-pool'   ", ask("redis", "update", "", "key", "port", "value", "1").get("   Error   "));
		assertEquals("   Unsupported key : nosuchkey   ", ask("redis", "update", "", "poolName", "storespool", "key", "nosuchkey", "value", "1").get("   Error   "));
		assertEquals("   Pool does not exists   ", ask("redis", "reinit", "", "poolName", "nopool").get("   Error   "));
		assertEquals("   Pool does not exists   ", ask("redis", "view", "", "poolName", "nopool").get("nopool"));
		// Execution at level all is refused with an Error entry.
		assertTrue(ask("redis", "info", "", "poolName", "storespool", "_execlevel", "all").containsKey("Error"));
	}

	@Test
	void keyOwnershipIsKeptInTheRedisThatTheConfNames() throws Exception
	{
		// A random key starts unowned on every run, so the first lookup finds it free.
		Hashtable jobs = ask("stores", "opr", "mdckms", "key", "mdc:" + UUID.randomUUID());
		assertEquals("dc1 OWNED 7 42 2", jobs.get("found"), jobs.toString());
		assertEquals("null", jobs.get("removed"));
	}

	@Test
	void aWdbStoreAndASpillingQueueKeepTheirRecordsAcrossARestart() throws Exception
	{
		assertEquals("k1=v1", ask("stores", "opr", "wdb", "key", "k1", "value", "v1").get("records"));
		ask("stores", "opr", "queue", "items", "e1,e2,e3,e4,e5");
		// Kills the node without a shutdown and waits for its exit before starting it again.
		node.process.destroyForcibly().waitFor();
		start();
		// The wdb record must survive the kill and restart.
		assertEquals("k1=v1", ask("stores", "opr", "wdb").get("records"));
		// The queued items must come back in their order.
		assertEquals("[e1, e2, e3, e4, e5]", ask("stores", "opr", "queue").get("items"));
	}

	@Test
	void theRocksDBStorePutsGetsIteratesAndBacksUp() throws Exception
	{
		Hashtable jobs = ask("stores", "opr", "rocksdb", "records", "a=1,b=2,c=3", "delete", "b", "get", "c");
		assertEquals(true, jobs.get("initialized"), jobs.toString());
		assertEquals("3", jobs.get("get"));
		assertEquals("a=1,c=3", jobs.get("records"));
		// Three puts and one delete make four updates.
		assertEquals(4, jobs.get("updates"));
		assertTrue((Integer) jobs.get("backups") >= 1, jobs.toString());
	}

	@Test
	void serviceLogsGoToTheDaysTableAndComeBackThroughTheAdminCommand() throws Exception
	{
		// The day number; for example 172800000 ms / 86400000 = 2 names the table wmslog_day2.
		long day = System.currentTimeMillis() / 86400000L;
		assertEquals("Table created for 1 Day(s)", ask("wmslogger", "_role", "admin", "opr", "create", "days", "1").get("Status"));
		assertTrue(((List) ask("wmslogger", "_role", "admin", "opr", "gettables", "days", "30").get("Available Tables")).contains("wmslog_day" + day));
		// a time-based entity id: its entries all take the id's millisecond, each a row of its own
		UUID entity = UUIDs.timeBased();
		// The message holds ten comma-separated parts, which come back below as ten rows.
		String stats = (String) ask("stores", "opr", "wmslog", "entityid", entity.toString(), "message", "hello log,2,3,4,5,6,7,8,9,10").get("stats");
		assertTrue(stats.contains("execute="), stats);

		Hashtable<String, String> query = logQuery(entity);
		List rows = List.of();
		// Polls every 200 ms for up to 10 s until ten rows come back.
		for(long end = System.currentTimeMillis() + 10000; rows.size() < 10 && System.currentTimeMillis() < end; Thread.sleep(200))
		{
			Hashtable answer = (Hashtable) adminFetch("fetch", query);
			assertEquals(200, answer.get("status"), answer.toString());
			rows = (List) HttpDataWraper.getObject(answer.get("result"));
		}
		assertEquals(10, rows.size(), rows.toString());
		assertTrue(rows.stream().anyMatch(row -> "hello log".equals(((Hashtable) row).get("message"))), rows.toString());
		// The same message is also written to the node's own log file.
		assertTrue(Files.readString(node.home.resolve("node.log")).contains("hello log"));

		// the error paths the admin commands check
		assertEquals("Invalid Opr", ((Hashtable) adminFetch("nosuchopr", query)).get("result"));
		assertEquals("You are not authorised to do this operation", ask("wmslogger", "_role", "dev", "opr", "gettables").get("Status"));
		assertEquals("Invalid Days", ask("wmslogger", "_role", "admin", "opr", "create", "days", "x").get("Status"));
		assertEquals("Enter valid cfname, should start with wmslog_day", ask("wmslogger", "_role", "admin", "opr", "delete", "cfname", "users").get("Status"));
		// Deleting a table 400 days ahead, which was never created, is still reported as done.
		assertEquals("Table wmslog_day" + (day + 400) + " deleted successfully", ask("wmslogger", "_role", "admin", "opr", "delete", "cfname", "wmslog_day" + (day + 400)).get("Status"));

		// the admin's daily cleanup (grid operation 15) makes the next days' tables; a wrong grid key is refused
		assertEquals("false", grid("15", "wrong-key"));
		assertEquals("true", grid("15", "gac-test"));
		// After the cleanup, the table five days ahead must exist.
		assertTrue(((List) ask("wmslogger", "_role", "admin", "opr", "gettables", "days", "30").get("Available Tables")).contains("wmslog_day" + (day + 5)));
	}

	private static Hashtable<String, String> logQuery(UUID entity)
	{
		Hashtable<String, String> query = new Hashtable<String, String>();
		// Start and end are the same millisecond, the one taken from the time-based id.
		query.put("stime", String.valueOf(UUIDs.unixTimestamp(entity)));
		query.put("etime", String.valueOf(UUIDs.unixTimestamp(entity)));
		query.put("service", "chat");
		query.put("prd", "wms");
		query.put("entityid", entity.toString());
		query.put("category", "message");
		return query;
	}

	@Test
	void serviceLogsAreWrittenAgainOnceTheAdminTurnsTheLogOffAndOn() throws Exception
	{
		ask("wmslogger", "_role", "admin", "opr", "create", "days", "1");
		// The log conf is turned off and on again, and the write afterwards must still land.
		assertEquals("true", wmsloggerConf("false"));
		assertEquals("true", wmsloggerConf("true"));
		UUID entity = UUIDs.timeBased();
		ask("stores", "opr", "wmslog", "entityid", entity.toString(), "message", "back on");

		Hashtable<String, String> query = logQuery(entity);
		List rows = List.of();
		for(long end = System.currentTimeMillis() + 10000; rows.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200))
		{
			rows = (List) HttpDataWraper.getObject(((Hashtable) adminFetch("fetch", query)).get("result"));
		}
		// One message must give exactly one row; on failure the node's log is shown.
		assertEquals(1, rows.size(), () -> WmsServerTest.read(node));
	}

	/** The admin's push of the service log's conf (grid operation 2), both sinks on or both off. */
	static Object wmsloggerConf(String enabled) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		con.addHeader("opr", "2");
		con.addHeader("x-serverseckey", "key-s");
		con.addHeader("x-gackey", "gac-test");
		con.addParameter("conf-type", "all");
		con.addParameter("conf-value", "{\"serverconf-list\":\"wmslogger\",\"wmslogger\":\"{\\\"isenabled\\\":\\\"" + enabled + "\\\",\\\"iszlogsenabled\\\":\\\"" + enabled + "\\\"}\"}");
		return con.doPost();
	}

	/** The count of the dependency-matrix node named path (from any depth) in the tree dm. */
	static Object count(Object dm, String... path)
	{
		// A node without children counts as having none, and the search goes depth first.
		for(Object child : (List) ((Hashtable) dm).getOrDefault("children", List.of()))
		{
			if(path[0].equals(((Hashtable) child).get("nodeName")))
			{
				// With more names left, the search goes on below the matched node; for example
				// path redis, hget finds redis at any depth and then hget at any depth under it.
				return path.length == 1 ? ((Hashtable) child).get("count") : count(child, java.util.Arrays.copyOfRange(path, 1, path.length));
			}
			// A node with another name is searched with the whole path, so the first match in
			// depth-first order wins, and null means no match.
			Object found = count(child, path);
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	static Object adminFetch(String opr, Hashtable query) throws Exception
	{
		// Posts to the node's /wmslogger path, with the query serialized by HttpDataWraper as
		// data.
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/wmslogger");
		con.addHeader("opr", opr);
		con.addParameter("data", HttpDataWraper.getString(query));
		return con.doPost();
	}
}
