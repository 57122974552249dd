package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.WmsServerTest.Node;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * The server stores on a node started as README says (WmsServerTest's start, cluster wmss-main): the Redis that
 * .ci/run starts, named in the third-party inventory that the admin stand-in hands the node; the node's StoreJobs
 * runtime stands in for a server type's own code, the admin commands answer over /runtime.
 */
class ServerStoresTest
{
	static AdminServer admin;
	static Node node;

	@BeforeAll
	static void startNode() throws Exception
	{
		Properties grid = new Properties();
		grid.setProperty("cluster.wmss-main", "127.0.0.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-s");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"r1\":\"127.0.0.1\",\"r1.info\":\"{\\\"cip\\\":\\\"127.0.0.1\\\",\\\"subscribers\\\":\\\"wmsstores\\\",\\\"username\\\":\\\"default\\\",\\\"password\\\":\\\"none\\\"}\","
				+ "\"newflow.info\":\"1=127.0.0.1$$default$$none\"}}");
		admin = new AdminServer(0, grid);
		WmsServerTest.admin = admin;
		node = WmsServerTest.home("s");
		Files.writeString(node.home.resolve("conf/runtime.properties"), "\nstores=" + StoreJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		WmsServerTest.start(node);
		WmsServerTest.waitUntilListening(node);
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		con.addHeader("opr", "12");
		con.addHeader("x-serverseckey", "key-s");
		con.addParameter("x-gackey", "gac-test");
		assertEquals("true", con.doPost());
	}

	@AfterAll
	static void stopNode()
	{
		if(node != null && node.process != null)
		{
			node.process.destroyForcibly();
		}
		if(admin != null)
		{
			admin.stop();
		}
	}

	static Hashtable ask(String rkey, String... params) throws Exception
	{
		return (Hashtable) WmsServerTest.getInfo(node, WmsServerTest.details(rkey, params)).get(rkey);
	}

	@Test
	void aPoolOfTheInventorysRedisSetsAndGets() throws Exception
	{
		assertEquals("v1", ask("stores", "opr", "redis", "key", "stores:k1", "value", "v1").get("value"));
	}

	@Test
	void theRedisAdminViewsAndUpdatesAPoolAndRunsOnlyReadCommands() throws Exception
	{
		assertEquals("v2", ask("stores", "opr", "redis", "key", "stores:k2", "value", "v2").get("value"));
		Hashtable pool = (Hashtable) ask("redis", "view", "", "poolName", "storespool").get("storespool");
		assertEquals("127.0.0.1", pool.get("ip"));
		Hashtable updated = ask("redis", "update", "", "poolName", "storespool", "key", "no_of_connections", "value", "7");
		assertEquals(7, ((Hashtable) updated.get("storespool")).get("no_of_connections"));
		assertEquals("v2", ask("redis", "query", "", "poolName", "storespool", "method", "get", "class", "string", "key", "stores:k2").get("get(stores:k2)"));
		assertTrue(ask("redis", "query", "", "poolName", "storespool", "method", "set", "class", "string,string", "key", "stores:k2,x").containsKey("   Not Supported   "));
		assertTrue(((String) ask("redis", "info", "server", "poolName", "storespool").get("html")).contains("redis_version"));
		assertTrue(ask("redis", "info", "nosuchsection", "poolName", "storespool").containsKey("Unsupported params"));
		assertEquals("table", ask("redis", "slowlogs", "5", "poolName", "storespool").get("_ADD_CLI_RENDER_TYPE"));
		assertEquals(" UP ", ((Hashtable) ask("redis", "poolName", "storespool").get("storespool")).get(" Health "));
		// the error paths the runtime checks
		assertEquals("   PoolName is empty. Provide '-pool'   ", ask("redis", "update", "", "key", "port", "value", "1").get("   Error   "));
		assertEquals("   Pool does not exists   ", ask("redis", "reinit", "", "poolName", "nopool").get("   Error   "));
		assertEquals("   Pool does not exists   ", ask("redis", "view", "", "poolName", "nopool").get("nopool"));
		assertTrue(ask("redis", "info", "", "poolName", "storespool", "_execlevel", "all").containsKey("Error"));
	}
}
