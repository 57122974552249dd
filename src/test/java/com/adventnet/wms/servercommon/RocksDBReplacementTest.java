package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.WmsServerTest.Node;
import com.adventnet.wms.servercommon.dc.DCConstants;
import com.adventnet.wms.servercommon.grid.ProvisionHandler.PROVISION_TYPES;
import com.adventnet.wms.servercommon.wdb.engine.TextBinding;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * The RocksDB store "rocksdbfiles" moved in an active replacement between two nodes of cluster wmsr-main started as
 * README says (WmsServerTest's start): node a (127.0.0.1) is replaced by node b (127.0.19.1, FTS's HTTPS on its
 * IP:7070, provisioned from its conf as the node that takes over); the admin's deprovision of a (grid operation 4)
 * starts it. Their ReplacementJobs runtime stands in for the server type's code.
 */
class RocksDBReplacementTest
{
	static AdminServer admin;
	static Node a;
	static Node b;

	@BeforeAll
	static void startNodes() throws Exception
	{
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsr-main", "127.0.0.1,127.0.19.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-r");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		admin = new AdminServer(0, grid);
		WmsServerTest.admin = admin;
		a = WmsServerTest.home("r");
		b = WmsServerTest.home("r");
		b.wnet = "127.0.19.1:" + b.wnet.split(":")[1];
		WmsServerTest.write(b, "conf/awsadapterconf.properties", "webserver.host=127.0.19.1\nwebserver.port=" + b.wnet.split(":")[1]
				+ "\nssl.keystore=" + Path.of(WmsServerTest.serverHome).getParent().resolve("apm-stub/apm-stub.p12") + "\nssl.keystore.password=changeit");
		WmsServerTest.write(b, "conf/sslservers.properties", "fts=7070,localhost,true");
		WmsServerTest.write(b, "conf/wcp.properties", "wcpport=" + a.wcpPort);
		Files.writeString(b.home.resolve("conf/dc.conf"), "pid=19\n", StandardOpenOption.APPEND);
		WmsServerTest.write(b, "conf/19.properties", "status=true\nprovtype=3\nprovmap={}");
		for(Node node : new Node[]{a, b})
		{
			Files.writeString(node.home.resolve("conf/runtime.properties"), "\nreplacement=" + ReplacementJobs.class.getName() + "\n", StandardOpenOption.APPEND);
			WmsServerTest.write(node, "conf/rocksdb/wmsdb.conf", "rocksdbfiles=");
			WmsServerTest.write(node, "conf/rocksdb/rocksdbfiles/rocksdbfiles.cf", "items=" + TextBinding.class.getName());
			// one after the other: WCP's session ids of nodes with one host address differ by the time WCP started
			WmsServerTest.start(node);
			WmsServerTest.waitUntilListening(node);
			assertEquals("true", grid(node, "12"));
		}
	}

	@AfterAll
	static void stopNodes()
	{
		WmsServerTest.stop(a, b);
	}

	/** A grid operation of the admin server (the grid access key as a header and, for opr 12, a parameter). */
	static Object grid(Node node, String opr, String... params) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
		con.addHeader("opr", opr);
		con.addHeader("x-serverseckey", "key-r");
		con.addHeader("x-gackey", "gac-test");
		con.addParameter("x-gackey", "gac-test");
		for(int i = 0; i < params.length; i += 2)
		{
			con.addParameter(params[i], params[i + 1]);
		}
		return con.doPost();
	}

	static Hashtable jobs(Node node, String... params) throws Exception
	{
		return (Hashtable) WmsServerTest.getInfo(node, WmsServerTest.details("replacement", params)).get("replacement");
	}

	/** The admin's deprovision of a, replaced by b; answers what a's ARHandler is told of it (its start and end). */
	static String replace() throws Exception
	{
		int before = ((List) jobs(a).get("events")).size();
		assertEquals("true", grid(a, "4", "deprov-type", "2", "deprov-map", "{\"arip\":\"127.0.19.1\"}"));
		for(long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200))
		{
			List events = (List) jobs(a).get("events");
			if(events.size() >= before + 2 || System.currentTimeMillis() > end)
			{
				return events.subList(before, events.size()).toString();
			}
		}
	}

	@Test
	void theReplacedNodesStoreIsRestoredOnTheNodeThatTakesOver() throws Exception
	{
		// the store is not open on a: the module fails to prepare
		assertEquals("[start 1, failure 104 101]", replace());
		assertEquals("a=1,b=2,c=3", jobs(a, "opr", "put", "records", "a=1,b=2,c=3", "keys", "a,b,c").get("records"));
		// b does not take over yet: it refuses to unpack the backup
		assertEquals("[start 1, failure 104 101]", replace());
		assertEquals(true, jobs(b, "opr", "provision").get("provisioned"));
		assertEquals("[start 1, complete]", replace());
		assertEquals(0, jobs(a).get("mode"));
		assertEquals("a=1,b=2,c=3", jobs(b, "keys", "a,b,c").get("records"));

		// the WAL stream mode: b restores the backup on RocksDBListener's message, the updates after it are streamed
		// and the verification record checked on b
		jobs(b, "opr", "close");
		jobs(a, "opr", "put", "records", "d=4");
		jobs(a, "opr", "wal");
		assertEquals("[start 1, complete]", replace());
		assertEquals("a=1,d=4", jobs(b, "keys", "a,d").get("records"));
	}

	@Test
	void provisionTypesAreNamedByTheirCodes()
	{
		// b's provtype 3 replaces an active node; 4, which the DC writes once attached, is a warm start
		assertEquals("ReplaceForActive", PROVISION_TYPES.getType(DCConstants.PROV_REPLACE_ACTIVE).getProvisionTypeName());
		assertEquals("Warm", PROVISION_TYPES.getType(DCConstants.PROV_WARM).getProvisionTypeName());
	}
}
