/*
 * Starts five WmsServer JVMs, each with a temporary home copied from the server home's conf, plus
 * the gateway JVM, all reading the grid that the AdminServer stub serves. The tests then drive the
 * nodes over HTTP: run() wraps name/value pairs into a details table keyed by a runtime's name,
 * and returns that runtime's answer. The static arrays share one index per node, and the setup
 * order matters: the admin and the WFS keyspace come first, then the grid file and the gateway,
 * then the homes and the nodes. Every node must be listening and must have answered its /grid post
 * before any test runs. All tests share these nodes, so state left by one test is visible to the
 * others, and the cleanup tests depend on files written during setup.
 */
package com.adventnet.wms.servercommon.components.fts;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.WmsServer;
import com.adventnet.wms.servercommon.components.fs.FSJobs;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;
import stubs.backup.BackupServer;

/**
 * Two server nodes started as README says, a on 127.0.0.1 (wmsa-main) and b on 127.0.17.2 (wmsb-main), each with
 * FTS's HTTPS listener on its IP:7070 (the build's test key store) and the admin's wcpprops turning the FTS cleanup
 * on; a backup server on 127.0.17.3 and node d on 127.0.17.4 (wmsd-main) with its web server's plain HTTP on its
 * IP:7070 (the default port), where FTNIOConnection fetches from. Node a runs the jobs of FTSJobs, FSJobs and the
 * load-test runtime over /runtime; its object store is a folder of its home. Node e on 127.0.17.5 (wmse-main) is of
 * another DC (us3), reached through the inter-DC gateway (stubs.idb.IDBServer, a JVM of its own with the test key store)
 * on 127.0.14.1, the nodes' idburl.
 */
class FileNodesTest
{
	/**
	 * The shipped home: its conf is copied into each node's home and its lib is the classpath;
	 * server.home must be set.
	 */
	static Path serverHome = Path.of(System.getProperty("server.home"));
	static AdminServer admin;
	/**
	 * Parallel arrays: index i gives one node's cluster and IP. Index 2 is the backup server, 3 is
	 * d and 4 is e of DC us3.
	 */
	static String[] clusters = {"wmsa-main", "wmsb-main", "bkpserver-main", "wmsd-main", "wmse-main"}, ips = {"127.0.0.1", "127.0.17.2", "127.0.17.3", "127.0.17.4", "127.0.17.5"};
	static Path[] homes = new Path[5];
	/**
	 * Host and port of each node's web server, filled in during setup and used by run() and the
	 * readiness probe.
	 */
	static String[] webs = new String[5];
	/**
	 * Slots 0 to 4 hold the nodes and slot 5 the gateway, so stopNodes kills all six.
	 */
	static Process[] nodes = new Process[6];

	@BeforeAll
	static void startNodes() throws Exception
	{
		// Properties served by the AdminServer stub; each cluster.<name> entry maps a cluster to
		// its node's IP.
		Properties grid = new Properties();
		for(int i = 0; i < 5; i++)
		{
			grid.setProperty("cluster." + clusters[i], ips[i]);
		}
		grid.setProperty("cluster.idbserver-main", "127.0.14.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-0,key-1,key-2,key-3,key-4");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf.wcpprops", "{\"isdelete-file-scheduler-enabled\":\"true\"}");
		grid.setProperty("conf._inventoryinfo", "{\"cassandra\":{\"wfscluster\":{\"services\":\"WFS\",\"primarydc\":\"datacenter1\",\"primaryseeds\":\"127.0.0.1\"}},"
				+ "\"wfs\":{\"subscribers\":\"wmsa\",\"wmsa.clusters\":\"wmsa-main\",\"conf.versioncount\":\"3\",\"conf.asyncdeleteenabled\":\"false\"}}");
		// With port 0 the stub gets a port of its own, which is read back with getPort for each
		// node's adminurl.
		admin = new AdminServer(0, grid);
		// WFS's keyspace (conf/cassandra/wfs.cql) on the Cassandra host
		try(Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build(); Session session = cluster.connect())
		{
			// In multiline mode the regex blanks each line that starts with --, then the text is
			// split on ';'. A script ending in ';' leaves a whitespace-only last piece, which the
			// isBlank check skips.
			for(String statement : Files.readString(serverHome.resolve("conf/cassandra/wfs.cql")).replaceAll("(?m)^--.*$", "").split(";"))
			{
				if(!statement.isBlank())
				{
					session.execute(statement);
				}
			}
		}
		// One WCP port serves every node and the gateway, since each listens on its own IP.
		int wcpPort = freePort();
		grid.setProperty("dc.us3.wmse-main", ips[4] + ":" + wcpPort);
		// node a, the fetcher, named by its IP as rkey after another member of its cluster
		grid.setProperty("dc.local.wmsa-main", ips[1] + ":" + wcpPort + "," + ips[0] + ":" + wcpPort);
		// Placed beside the server home so the gateway JVM can read it; the gateway's output goes
		// to a .log file next to it.
		Path gridFile = Files.createTempFile(serverHome.getParent(), "grid", ".properties");
		try(java.io.OutputStream out = Files.newOutputStream(gridFile))
		{
			grid.store(out, null);
		}
		nodes[5] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djavax.net.ssl.keyStore=" + serverHome.getParent().resolve("apm-stub/apm-stub.p12"), "-Djavax.net.ssl.keyStorePassword=changeit",
				"-cp", serverHome.resolve("lib") + File.separator + "*", "stubs.idb.IDBServer", "127.0.14.1", String.valueOf(wcpPort), gridFile.toString()).redirectErrorStream(true).redirectOutput(gridFile.resolveSibling(gridFile.getFileName() + ".log").toFile()).start();
		for(int i = 0; i < 5; i++)
		{
			String ip = ips[i];
			homes[i] = Files.createTempDirectory(serverHome.getParent(), "filenode" + i);
			Path conf = serverHome.resolve("conf");
			// Files.walk visits conf itself first and parents before their children. Relativizing
			// conf to itself gives an empty path, so homes[i]/conf is created before anything is
			// copied into it.
			try(Stream<Path> files = Files.walk(conf))
			{
				for(Path file : (Iterable<Path>) files::iterator)
				{
					Files.copy(file, homes[i].resolve("conf").resolve(conf.relativize(file).toString()));
				}
			}
			// the backup server's files are on its web server's port 6060
			webs[i] = ip + ":" + (i == 2 ? 6060 : i == 3 ? 7070 : freePort());
			write(homes[i], "conf/awsadapterconf.properties", "webserver.host=" + ip + "\nwebserver.port=" + webs[i].split(":")[1]
					+ "\nssl.keystore=" + serverHome.getParent().resolve("apm-stub/apm-stub.p12") + "\nssl.keystore.password=changeit");
			// d's file holds only a newline, so d gets no FTS listener; every other node gets
			// fts=7070.
			write(homes[i], "conf/sslservers.properties", i == 3 ? "" : "fts=7070,localhost,true");
			// Only e is in DC us3. serverid key-i matches the serverkeys grid entry and the
			// x-serverseckey header sent after startup.
			write(homes[i], "conf/dc.conf", "dcid=" + (i == 4 ? "us3" : "local") + "\nidburl=127.0.14.1\ncluster=" + clusters[i] + "\nserverid=key-" + i + "\nadminurl=127.0.0.1:" + admin.getPort());
			write(homes[i], "conf/wcp.properties", "wcpport=" + wcpPort);
			// Appended to the copied file. The leading newline makes the entries start on a fresh
			// line even when the file has no trailing newline.
			Files.writeString(homes[i].resolve("conf/runtime.properties"), "\nftsjobs=" + FTSJobs.class.getName() + "\nfsjobs=" + FSJobs.class.getName() + "\n", StandardOpenOption.APPEND);
			// an old and a new temp file for the cleanup
			write(homes[i], "data/fts/tempfiles/old.txt", "old");
			// Backdated by 6 × 3600 × 1000 = 21,600,000 ms, so the old file is six hours old and
			// new.txt is fresh.
			Files.setLastModifiedTime(homes[i].resolve("data/fts/tempfiles/old.txt"), FileTime.fromMillis(System.currentTimeMillis() - 6 * 3600 * 1000L));
			write(homes[i], "data/fts/tempfiles/new.txt", "new");
		}
		// Only the backup server gets these WCP servlets from the BackupServer stub.
		write(homes[2], "conf/wcp.xml", "<wcp><servlets><servlet name=\"fsbackup\" path=\"" + BackupServer.FsBackup.class.getName() + "\"/><servlet name=\"getfiles\" path=\""
				+ BackupServer.GetFiles.class.getName() + "\"/></servlets></wcp>");
		// The same Files6060 class serves all three servlet names on the backup server's web port.
		Files.writeString(homes[2].resolve("conf/awsservlets.properties"), "\nrestorefile=" + BackupServer.Files6060.class.getName() + "\ndeletefile=" + BackupServer.Files6060.class.getName()
				+ "\nrestorewal=" + BackupServer.Files6060.class.getName() + "\n", StandardOpenOption.APPEND);
		// All nodes are launched before any wait, so they boot in parallel.
		for(int i = 0; i < 5; i++)
		{
			start(i);
		}
		for(int i = 0; i < 5; i++)
		{
			// Each node gets its own 60 s deadline from the moment its wait begins.
			long end = System.currentTimeMillis() + 60000;
			while(true)
			{
				// A successful connect to the web port counts as ready; the try closes the socket
				// at once.
				try(Socket socket = new Socket(webs[i].split(":")[0], Integer.parseInt(webs[i].split(":")[1])))
				{
					break;
				}
				catch(Exception e)
				{
					// A copy of i, because the message lambda needs an effectively final variable.
					int n = i;
					// Fails with the node's log once the process has died or the deadline has
					// passed; the message is only built on failure.
					assertTrue(nodes[i].isAlive() && System.currentTimeMillis() < end, () -> "node not up: " + read(homes[n].resolve("node.log")));
					Thread.sleep(100);
				}
			}
			// Each node must answer "true" to this grid post, made with its own server key and the
			// grid's gackey, before the tests start.
			HttpConnection con = new HttpConnection("http://" + webs[i] + "/grid");
			con.addHeader("opr", "12");
			con.addHeader("x-serverseckey", "key-" + i);
			con.addParameter("x-gackey", "gac-test");
			assertEquals("true", con.doPost());
		}
	}

	static void start(int i) throws Exception
	{
		// The test classes go on each node's classpath, so the node can load FTSJobs and FSJobs,
		// which are named in runtime.properties.
		String testClasses = new File(FileNodesTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		// The @ argument makes the launcher read options from the node's copied jvm.options file;
		// java.base is patched from lib/java-base.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@" + homes[i].resolve("conf/jvm.options"), "--patch-module", "java.base=" + serverHome.resolve("lib/java-base"),
				"-Dserver.home=" + homes[i], "-Dserver.ip=" + ips[i], "-cp", serverHome.resolve("lib") + File.separator + "*" + File.pathSeparator + testClasses, WmsServer.class.getName());
		pb.redirectErrorStream(true);
		// The node's output goes to node.log, which failing assertions read and include in their
		// messages.
		pb.redirectOutput(homes[i].resolve("node.log").toFile());
		nodes[i] = pb.start();
	}

	@AfterAll
	static void stopNodes()
	{
		for(Process node : nodes)
		{
			// Slots stay null when setup failed before a process was started.
			if(node != null)
			{
				node.destroyForcibly();
			}
		}
		if(admin != null)
		{
			admin.stop();
		}
	}

	static Hashtable run(String runtime, String... params) throws Exception
	{
		return run(0, runtime, params);
	}

	/**
	 * params are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. For
	 * example, ("opr","put","path",p) becomes {opr=put, path=p}, sent as details
	 * {runtime={opr=put, path=p}}.
	 */
	static Hashtable run(int node, String runtime, String... params) throws Exception
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(int i = 0; i < params.length; i += 2)
		{
			table.put(params[i], params[i + 1]);
		}
		Hashtable<String, Hashtable> details = new Hashtable<String, Hashtable>();
		details.put(runtime, table);
		HttpConnection con = new HttpConnection("http://" + webs[node] + "/runtime");
		con.addParameter("opr", "getinfo");
		con.addParameter("details", details);
		return (Hashtable) ((Hashtable) con.doGet()).get(runtime);
	}

	@Test
	void aFileGoesToThePeerAndComesBackAndTheErrorsAreAnswered() throws Exception
	{
		byte[] data = new byte[70000];
		// A fixed seed gives the same 70,000 bytes on every run.
		new Random(17).nextBytes(data);
		Path source = homes[0].resolve("data/source.bin"), onB = homes[1].resolve("data/in/copy.bin"), back = homes[0].resolve("data/back.bin");
		Files.write(source, data);
		Hashtable put = run("ftsjobs", "opr", "put", "path", source.toString(), "dest", onB.toString(), "cluster", "wmsb-main", "ip", "127.0.17.2");
		assertEquals("200", put.get("code"), put + read(homes[1].resolve("node.log")));
		assertArrayEquals(data, Files.readAllBytes(onB));

		// a fetch is the peer's get listener's: b answers it with its put listener set aside
		run(1, "ftsjobs", "opr", "putlistener", "allow", "false");
		Hashtable get = run("ftsjobs", "opr", "get", "path", back.toString(), "dest", onB.toString(), "cluster", "wmsb-main", "ip", "127.0.17.2");
		// The listener is put back before any assertion, so a failed get does not leave b without
		// it for later tests.
		run(1, "ftsjobs", "opr", "putlistener", "allow", "true");
		assertEquals("200", get.get("code"), get.toString());
		assertArrayEquals(data, Files.readAllBytes(back));

		// No file named copy.bin.none exists on b.
		Hashtable unknown = run("ftsjobs", "opr", "get", "path", back.toString(), "dest", onB + ".none", "cluster", "wmsb-main", "ip", "127.0.17.2");
		assertEquals("404", unknown.get("code"), unknown.toString());

		// the peer's temp file never got the data, so its MD5 is not the file's
		Hashtable noData = run("ftsjobs", "opr", "nodata", "path", source.toString(), "dest", homes[1].resolve("data/in/nodata.bin").toString(), "cluster", "wmsb-main", "ip", "127.0.17.2");
		assertEquals("111", noData.get("code"), noData.toString());
		assertFalse(Files.exists(homes[1].resolve("data/in/nodata.bin")));
	}

	@Test
	void theOldFormOfTheMD5TellsFilesThatDifferInTheirFirstByte() throws Exception
	{
		// 600 KB of zeros; the second file differs only in byte 0.
		byte[] data = new byte[600 * 1024];
		Path first = homes[0].resolve("data/old1.bin"), second = homes[0].resolve("data/old2.bin");
		Files.write(first, data);
		data[0] = 1;
		Files.write(second, data);
		assertNotEquals(FTSUtil.getOldMD5Sum(first.toString()), FTSUtil.getOldMD5Sum(second.toString()));
	}

	@Test
	void aFileIsFetchedOverTheNIOStreamAndAPeerThatRefusesReadsIsAnswered() throws Exception
	{
		byte[] data = new byte[70000];
		new Random(4).nextBytes(data);
		Path onD = homes[3].resolve("data/nio.bin"), here = homes[0].resolve("data/nio.bin");
		Files.write(onD, data);
		Hashtable nio = run("ftsjobs", "opr", "nio", "path", here.toString(), "dest", onD.toString(), "cluster", "wmsd-main", "ip", "127.0.17.4");
		assertEquals("200", nio.get("code"), nio + read(homes[3].resolve("node.log")));
		assertArrayEquals(data, Files.readAllBytes(here));
		// The fetch's temp file is named after the stream id with .txt and must be gone once the
		// fetch ends.
		assertFalse(Files.exists(homes[0].resolve("data/fts/tempfiles/" + nio.get("streamid") + ".txt")));
		// the on_complete reached the peer
		assertEquals("On Complete", run(3, "ftsjobs", "opr", "status", "streamid", (String) nio.get("streamid")).get("status"));
		// a request for that stream without the fetcher's access token gets no file
		HttpURLConnection stranger = (HttpURLConnection) new java.net.URL("http://127.0.17.4:7070/ftsget").openConnection();
		stranger.setRequestProperty("streamid", (String) nio.get("streamid"));
		assertEquals(403, stranger.getResponseCode());

		// a peer that refuses reads sends no file and answers the on_complete with 101: on_error, no move
		run(3, "ftsjobs", "opr", "read", "allow", "false");
		Path refused = homes[0].resolve("data/refused.bin");
		Hashtable denied = run("ftsjobs", "opr", "nio", "path", refused.toString(), "dest", onD.toString(), "cluster", "wmsd-main", "ip", "127.0.17.4");
		// Reads are allowed again before asserting, so a failure here does not leave d refusing
		// reads for later tests.
		run(3, "ftsjobs", "opr", "read", "allow", "true");
		assertEquals("101", denied.get("code"), denied.toString());
		assertFalse(Files.exists(refused));
		assertFalse(Files.exists(homes[0].resolve("data/fts/tempfiles/" + denied.get("streamid") + ".txt")));
	}

	@Test
	void theLoadTestRuntimeMakesItsFileAndTellsTheStatusOfItsRequest() throws Exception
	{
		Hashtable status = loadTestPut("local", "wmsa-main");
		// the load test names no peer IP, which a transfer inside one DC needs
		assertTrue(String.valueOf(status.get("Exception in FTS")).contains("provide ip"), status.toString());
		assertTrue(String.valueOf(run("ftsloadtest", "operation", "verify", "file_size", "2").get("LastLine")).contains("Line:2047"));
		Hashtable unknown = run("ftsloadtest", "operation", "status", "reqid", "nosuchid");
		// Hashtable.contains looks at values, not keys, so "_Req ID" is expected as a value of the
		// answer.
		assertTrue(unknown.contains("_Req ID"), unknown.toString());
	}

	/** The status of a load-test put of 2 MB to cluster of DC dc, once it has ended. */
	static Hashtable loadTestPut(String dc, String cluster) throws Exception
	{
		Hashtable started = run("ftsloadtest", "operation", "put", "dc_name", dc, "cluster", cluster, "file_size", "2");
		// The request id comes back as the value stored under that sentence as key.
		String reqId = (String) started.get("Request has been started. Check with request id : ");
		assertNotNull(reqId, started.toString());
		Hashtable status;
		long end = System.currentTimeMillis() + 30000;
		// Polls every 200 ms for up to 30 s while the answer still has the "Request is " key.
		// After the deadline, the last status is returned even if the request is still running.
		do
		{
			Thread.sleep(200);
			status = (Hashtable) run("ftsloadtest", "operation", "status", "reqid", reqId).get(reqId);
		}
		while(status.containsKey("Request is ") && System.currentTimeMillis() < end);
		return status;
	}

	@Test
	void aFileAndALoadTestPutGoToANodeOfAnotherDCThroughTheGatewayAndTheFileComesBack() throws Exception
	{
		byte[] data = new byte[70000];
		new Random(27).nextBytes(data);
		Path source = homes[0].resolve("data/todc.bin"), onE = homes[4].resolve("data/in/fromdc.bin");
		Files.write(source, data);
		// No ip is given for e; it is reached by dc and rkey through the gateway.
		Hashtable put = run("ftsjobs", "opr", "put", "path", source.toString(), "dest", onE.toString(), "cluster", "wmse-main", "dc", "us3", "rkey", "r1");
		assertEquals("200", put.get("code"), put + read(homes[4].resolve("node.log")));
		assertArrayEquals(data, Files.readAllBytes(onE));
		// e streams the fetched file back through the gateway, to the member that the fetcher's rkey names
		Path back = homes[0].resolve("data/fromdc.bin");
		Hashtable get = run("ftsjobs", "opr", "get", "path", back.toString(), "dest", onE.toString(), "cluster", "wmse-main", "dc", "us3", "rkey", "r1");
		assertEquals("200", get.get("code"), get + read(homes[4].resolve("node.log")));
		assertArrayEquals(data, Files.readAllBytes(back));
		Hashtable status = loadTestPut("us3", "wmse-main");
		// Unlike the local load test, which lacks a peer IP, this put to us3 ends with 200.
		assertEquals("200", status.get("Status Code"), status.toString());
	}

	@Test
	void anObjectIsStoredReadListedAndDeletedInTheObjectStore() throws Exception
	{
		Hashtable stratus = run("fsjobs", "opr", "stratus", "bucket", "media", "path", "docs/a.txt", "data", "hello object");
		assertEquals("200", stratus.get("status"), stratus.toString());
		assertEquals("true", stratus.get("exists"));
		assertEquals("hello object", stratus.get("read"));
		assertEquals("1", stratus.get("listed"));
		assertEquals("true", stratus.get("deleted"));
		assertEquals("false", stratus.get("existsafter"));
		// FSJobs reads the object again after deleting it, so this error is the expected end of
		// the job.
		assertTrue(String.valueOf(stratus.get("error")).contains("no such object"), stratus.toString());
		// The object lived under the node's own stratus folder, in LOCAL/<bucket>/<path>.
		assertFalse(Files.exists(homes[0].resolve("stratus/LOCAL/media/docs/a.txt")));
	}

	@Test
	void aRegionWhoseClientFailsLeavesTheObjectStoreOnItsRegion() throws Exception
	{
		Hashtable region = run("fsjobs", "opr", "region");
		assertTrue(String.valueOf(region.get("failed")).contains("region is required"), region.toString());
		assertEquals("true", region.get("exists"), region.toString());
	}

	@Test
	void aNewVersionInWFSReplacesTheOldOneAndIsReadListedAndDeleted() throws Exception
	{
		Path file = homes[0].resolve("data/versioned.txt");
		Files.writeString(file, "first");
		// an entity of its own in the Cassandra host, which outlives the test
		Hashtable wfs = run("fsjobs", "opr", "wfs", "path", file.toString(), "entity", homes[0].getFileName().toString());
		assertEquals("second", wfs.get("read"), wfs.toString());
		// the file system keeps one version: the first one is gone
		assertTrue(wfs.containsKey("firstgone"), wfs.toString());
		assertEquals("1", wfs.get("versions"));
		// looked up by path and by prefix
		assertEquals("true", wfs.get("exists"), wfs.toString());
		assertEquals("1", wfs.get("byprefix"));
		assertEquals("1", wfs.get("folderprefix"));
		assertEquals("true", wfs.get("deleted"));
		// FSJobs reads the deleted second version at the end, so an error is expected.
		assertTrue(wfs.containsKey("error"), wfs.toString());
		assertEquals("secret text", wfs.get("decrypted"));
		try(Stream<Path> dfs = Files.walk(homes[0].resolve("dfs")))
		{
			// read returns the file text or an exception's text; no file under dfs may contain the
			// plain word.
			assertTrue(dfs.filter(Files::isRegularFile).noneMatch(f -> read(f).contains("secret")));
		}
	}

	@Test
	void theBackupServerTakesTheQueueOfTheBackupClientAndAnotherServerIsRefused() throws Exception
	{
		Path file = homes[0].resolve("data/queued.txt");
		Files.writeString(file, "queued");
		// Queueing answers an empty table: no error and no keys.
		assertEquals(new Hashtable(), run("fsjobs", "opr", "queue", "path", file.toString()));
		// Node 2, the backup server, pulls node a's queue.
		Hashtable pull = run(2, "fsjobs", "opr", "pull");
		assertEquals("true", pull.get("register"), pull.toString());
		assertEquals("[" + file + "]", pull.get("list"));
		assertEquals("[" + file + "]", pull.get("asked"));
		assertEquals("{serveripmismatch=true}", pull.get("refused"));
		assertEquals("true", pull.get("removed"));
		assertEquals("[]", pull.get("listafter"));
	}

	@Test
	void aFileIsKeptInWFSAndTheObjectStoreThroughItsOwnOperations() throws Exception
	{
		Path path = homes[0].resolve("data/report.txt");
		Files.writeString(path, "stored");
		Hashtable file = run("fsjobs", "opr", "file", "path", path.toString(), "entity", homes[0].getFileName() + "f");
		assertEquals("stored", file.get("storage"), file.toString());
		assertEquals("in the store", file.get("stratus"));
		assertEquals("true", file.get("stratusexists"));
		assertEquals("true", file.get("stratusdeleted"));
		assertEquals("true", file.get("storagedeleted"));
		assertTrue(file.containsKey("error"), file.toString());
	}

	@Test
	void theWriteAheadLogReplaysFromItsCheckpointAndIsGoneOnceDeleted() throws Exception
	{
		Hashtable wal = run("fsjobs", "opr", "wal", "name", "chat/e1.log");
		// The checkpoint was taken after "one" and "two", so only "three" is replayed.
		assertEquals("three", wal.get("replay"), wal.toString());
		// FSJobs iterates the log after deleting it, and this test expects that to leave an error.
		assertTrue(wal.containsKey("error"), wal.toString());
		// The local log lives under data/wmsa/WAL; deleting it also removed its .meta file.
		assertFalse(Files.exists(homes[0].resolve("data/wmsa/WAL/chat/e1.log.wal.meta")));
		// the remote copy on the backup server
		Hashtable remote = run("fsjobs", "opr", "wal", "name", "chat/e2.log", "remote", "true");
		assertEquals("three", remote.get("replay"), remote + read(homes[2].resolve("node.log")));
		// The progressive restore starts from the checkpoint: "three" is there, "two" is not.
		assertTrue(String.valueOf(remote.get("progressive")).contains("three") && !String.valueOf(remote.get("progressive")).contains("two"), remote.toString());
		assertEquals("[]", remote.get("afterdelete"));
	}

	@Test
	void aWriteAheadLogKeepsItsRecordsWhenAnAppendFails() throws Exception
	{
		Hashtable wal = run("fsjobs", "opr", "wal", "name", "chat/e4.log", "fail", "true");
		assertTrue(wal.containsKey("failed"), wal.toString());
		// The append that failed ("lost") is absent, and the append after it succeeds.
		assertEquals("three four", wal.get("replay"), wal.toString());
	}

	@Test
	void aWriteAheadLogWrittenAgainOnceDeletedReplaysOnlyTheNewRecord() throws Exception
	{
		Hashtable wal = run("fsjobs", "opr", "wal", "name", "chat/e3.log", "again", "four");
		assertEquals("three", wal.get("replay"), wal.toString());
		assertEquals("four", wal.get("again"), wal.toString());
	}

	@Test
	void aFileIsBackedUpToTheBackupServerListedRestoredAndDeleted() throws Exception
	{
		Path file = homes[0].resolve("data/keep.txt");
		Files.writeString(file, "backed up");
		Hashtable backup = run("fsjobs", "opr", "backup", "path", file.toString());
		// FSJobs acknowledges the canonical path, so the expected text uses toRealPath to match.
		assertEquals("200 " + file.toRealPath(), backup.get("ack"), backup + read(homes[2].resolve("node.log")));
		// 9 equals the byte length of "backed up", written with no newline.
		assertEquals("{" + file.toRealPath() + "=9}", backup.get("files"));
		// FSJobs trims what it restores.
		assertEquals("backed up", backup.get("restored"));
		assertEquals("true", backup.get("deleted"));
		assertEquals("{}", backup.get("filesafter"));
		assertTrue(String.valueOf(backup.get("error")).contains("FileNotFound"), backup.toString());
	}

	@Test
	void theCleanupRemovesOnlyOldTempFiles() throws Exception
	{
		// Relies on the cleanup having run on node a since setup; the old file was backdated six
		// hours, the new one was not.
		assertFalse(Files.exists(homes[0].resolve("data/fts/tempfiles/old.txt")));
		assertTrue(Files.exists(homes[0].resolve("data/fts/tempfiles/new.txt")));
	}

	@Test
	void theCleanupRunsAgainWhenTurnedOffAndOnAgain() throws Exception
	{
		Path older = homes[0].resolve("data/fts/tempfiles/older.txt");
		write(homes[0], "data/fts/tempfiles/older.txt", "old");
		Files.setLastModifiedTime(older, FileTime.fromMillis(System.currentTimeMillis() - 6 * 3600 * 1000L));
		// the admin pushes wcpprops with the cleanup off, then on
		for(String enabled : new String[]{"false", "true"})
		{
			HttpConnection con = new HttpConnection("http://" + webs[0] + "/grid");
			con.addHeader("opr", "2");
			con.addHeader("x-gackey", "gac-test");
			con.addParameter("conf-type", "all");
			// conf-value is JSON whose wcpprops entry is itself a JSON string, hence the doubly
			// escaped quotes.
			con.addParameter("conf-value", "{\"serverconf-list\":\"wcpprops\",\"wcpprops\":\"{\\\"isdelete-file-scheduler-enabled\\\":\\\"" + enabled + "\\\"}\"}");
			assertEquals("true", con.doPost());
		}
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s, checking every 200 ms, for the cleanup to remove the backdated file.
		while(Files.exists(older) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertFalse(Files.exists(older), () -> read(homes[0].resolve("node.log")));
	}

	static void write(Path home, String path, String text) throws Exception
	{
		Path file = home.resolve(path);
		Files.createDirectories(file.getParent());
		// Parent folders are created first, and a trailing newline is added to the text.
		Files.writeString(file, text + "\n");
	}

	/**
	 * Returns the exception's text instead of throwing, so it can be used inside assertion
	 * messages and lambdas.
	 */
	static String read(Path file)
	{
		try
		{
			return Files.readString(file);
		}
		catch(Exception e)
		{
			return e.toString();
		}
	}

	static int freePort() throws Exception
	{
		// Port 0 makes the OS pick a free port; the socket is closed before the number is used.
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
