/*
 * Runs two server JVMs as child processes, each in its own temporary home whose conf is copied
 * from the server home and given free loopback ports. An AdminServer serves both nodes the grid
 * properties. startNodes builds the homes, writes the extra conf, launches both processes, waits
 * until each accepts connections and then posts the grid access key to each. The tests share the
 * static nodes a and b and drive them over HTTP through their /runtime endpoint. stopNodes
 * destroys both processes and then stops the admin.
 */
package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.admin.AdminServer;

/**
 * Two server nodes started the way README does (java @HOME/conf/jvm.options -Dserver.home=HOME -cp 'target/home/lib/*' WmsServer), each on
 * a copy of target/home/conf with its own loopback ports, with the admin stand-in: node a (cluster wmsa-main) runs
 * the jobs of NodeJobs (its test classes stand in for a server type's own code), node b (wmsb-main) serves /echo.
 */
class WmsServerTest
{
	/**
	 * Must be set for the test run: node homes are created beside it in its parent directory, its
	 * conf is copied into each home, and start() takes the lib jars from it.
	 */
	static String serverHome = System.getProperty("server.home");
	/**
	 * Created first in startNodes, because home() writes its port into every node's dc.conf.
	 */
	static AdminServer admin;
	static Node a;
	static Node b;

	static class Node
	{
		Process process;
		Path home;
		String wnet;
		int wcpPort;
	}

	@BeforeAll
	static void startNodes() throws Exception
	{
		// The server keys must match the serverid that home() writes into each dc.conf, key-a and
		// key-b, for the later grid posts to be accepted.
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsa-main", "127.0.0.1");
		grid.setProperty("cluster.wmsb-main", "127.0.0.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a,key-b");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		// Port 0 lets the admin bind any free port, which home() later reads back through getPort.
		admin = new AdminServer(0, grid);

		a = home("a");
		// Two managers: jobs, and seqjobs, which the drain test treats as the sequential engine.
		write(a, "conf/taskmanager/taskmanager.conf", "jobs=,false,2,4,60000,false\nseqjobs=,true");
		write(a, "conf/taskmanager/jobs/taskengine.conf", "demo=1,1,1,1");
		// Maps task record of engine demo to NodeJobs.RecordTask, so an event whose opr is
		// demo.record runs it, as jobsdes below does.
		write(a, "conf/taskmanager/jobs/demo.properties", "record=" + NodeJobs.RecordTask.class.getName());
		// a sequential engine with a deferred task (its deferred engine comes before jobsdes in DES's map)
		write(a, "conf/taskmanager/seqjobs/taskengine.conf", "seq=10,1,1");
		write(a, "conf/taskmanager/seqjobs/seq.properties", "record=" + NodeJobs.RecordTask.class.getName() + ",100,100,1");
		write(a, "conf/des/deferredengine.conf", "jobsdes=100,100,1,jobs,demo.record");
		// The leading newline keeps the entry on its own line even when the copied file does not
		// end in one. It registers the runtime key "jobs", which the tests reach through getInfo.
		Files.writeString(a.home.resolve("conf/runtime.properties"), "\njobs=" + NodeJobs.class.getName() + "\n", StandardOpenOption.APPEND);
		b = home("b");
		// Files.writeString truncates the copied wcp.xml, so b serves only this /echo servlet.
		write(b, "conf/wcp.xml", "<wcp><servlets><servlet name=\"/echo\" path=\"" + NodeJobs.EchoServlet.class.getName() + "\"/></servlets></wcp>");
		// Both processes are started before either is awaited, so they boot side by side.
		for(Node node : new Node[]{a, b})
		{
			start(node);
		}
		for(Node node : new Node[]{a, b})
		{
			waitUntilListening(node);
			// the admin's push of the grid access key to the node's grid endpoint
			HttpConnection con = new HttpConnection("http://" + node.wnet + "/grid");
			// Each node must see the key that matches its serverid, and it must answer "true"
			// before any test runs.
			con.addHeader("opr", "12");
			con.addHeader("x-serverseckey", node == a ? "key-a" : "key-b");
			con.addParameter("x-gackey", "gac-test");
			assertEquals("true", con.doPost());
		}
	}

	@AfterAll
	static void stopNodes()
	{
		// stop skips null nodes and processes, so this still stops the admin when startNodes
		// failed part way.
		stop(a, b);
	}

	/** Stops the nodes that started, then the admin stand-in. */
	static void stop(Node... nodes)
	{
		for(Node node : nodes)
		{
			if(node != null && node.process != null)
			{
				// The process is killed without a graceful shutdown; the node home and its
				// node.log stay on disk.
				node.process.destroyForcibly();
			}
		}
		if(admin != null)
		{
			admin.stop();
		}
	}

	@Test
	void aNodeWhoseAdminCannotBeReachedReportsItsConfNotLoaded() throws Exception
	{
		Node c = home("c");
		// freePort closes its socket before returning, so nothing listens on the admin URL written
		// here.
		write(c, "conf/dc.conf", "dcid=local\ncluster=wmsc-main\nserverid=key-c\nadminurl=127.0.0.1:" + freePort());
		try
		{
			start(c);
			// (the node goes no further: WCP needs the security conf that the admin sends)
			String log;
			long end = System.currentTimeMillis() + 30000;
			// The loop ends on either message or after 30 seconds, but only the first message
			// passes; the log is the failure text.
			while(!(log = read(c)).contains("Unable to load the conf") && !log.contains("GetServerConf response is null") && System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			assertTrue(log.contains("Unable to load the conf of the admin server"), log);
		}
		finally
		{
			// c is killed here because stopNodes only knows a and b.
			if(c.process != null)
			{
				c.process.destroyForcibly();
			}
		}
	}

	/**
	 * The reply is a Hashtable keyed by runtime name, each value holding that runtime's answer to
	 * its own parameters.
	 */
	static Hashtable getInfo(Node node, Hashtable details) throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node.wnet + "/runtime");
		con.addParameter("opr", "getinfo");
		con.addParameter("details", details);
		return (Hashtable) con.doGet();
	}

	/**
	 * Takes params as name, value pairs, so an odd count throws. For example, details("tes",
	 * "opr", "bklg") gives {tes={opr=bklg}}; with no params it gives an empty table.
	 */
	static Hashtable<String, Hashtable> details(String rkey, String... params)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(int i = 0; i < params.length; i += 2)
		{
			table.put(params[i], params[i + 1]);
		}
		Hashtable<String, Hashtable> details = new Hashtable<String, Hashtable>();
		details.put(rkey, table);
		return details;
	}

	@Test
	void runtimeCommandsAnswerOverHttpAndAWrongNameGetsAnEmptyAnswer() throws Exception
	{
		Hashtable details = details("tes", "opr", "bklg");
		details.putAll(details("wmstpe", "opr", "ts"));
		details.putAll(details("wcp", "operation", "tcount"));
		details.putAll(details("tpinfo", "category", "redis"));
		// An unknown runtime name sent alongside the real ones in one request.
		details.putAll(details("nosuchruntime"));
		Hashtable reply = getInfo(b, details);
		assertEquals("No pending queues found", ((Hashtable) reply.get("tes")).get("Status"));
		assertTrue(((Hashtable) reply.get("wmstpe")).containsKey("ExecutorCount"), reply.toString());
		assertTrue(((Hashtable) reply.get("wcp")).containsKey("WCP - Total Thread Count"), reply.toString());
		assertEquals("Provide Cluster Name", ((Hashtable) reply.get("tpinfo")).get("Status"));
		// The unknown name still gets an entry, an empty Hashtable, rather than being left out of
		// the reply.
		assertEquals(new Hashtable(), reply.get("nosuchruntime"));
	}

	@Test
	void anEventPostedToTheTaskExecutorRunsItsTask() throws Exception
	{
		Hashtable jobs = (Hashtable) getInfo(a, details("jobs", "opr", "post", "id", "e1")).get("jobs");
		assertEquals("e1", jobs.get("id"), jobs.toString());
		assertTrue(((String) jobs.get("handledby")).startsWith("TES/"), jobs.toString());
	}

	@Test
	void aQueueThatSpillsToDiskRunsAllItsEvents() throws Exception
	{
		Hashtable jobs = (Hashtable) getInfo(a, details("jobs", "opr", "post", "id", "s", "count", "40")).get("jobs");
		assertEquals("40", jobs.get("handled"), jobs.toString());
	}

	@Test
	void aDeferredEngineOfConfRunsBesideTheDeferredTaskOfASequentialEngine() throws Exception
	{
		Hashtable jobs = (Hashtable) getInfo(a, details("jobs", "opr", "post", "id", "d1", "des", "jobsdes")).get("jobs");
		assertEquals("d1", jobs.get("id"), jobs.toString());
	}

	@Test
	void drainWithNoQueueIdDrainsEveryQueue() throws Exception
	{
		// a parallel engine, a sequential one and its isolation queues (the third parameter's presence)
		for(String[] engine : new String[][]{{"jobs", "demo", "-"}, {"seqjobs", "seq", "-"}, {"seqjobs", "seq", "isolation"}})
		{
			// Each row names a manager, an engine and a parameter that is sent with an empty
			// value, so only its name matters.
			Hashtable tes = (Hashtable) getInfo(a, details("tes", "opr", "drain", "taskmanager", engine[0], "taskengine", engine[1], "drainCount", "-1", engine[2], "")).get("tes");
			assertTrue(((String) tes.get("Status")).startsWith("Drain completed"), tes.toString());
		}
	}

	@Test
	void aWcpRequestFromTheSecondNodeReachesTheServletAndAnswers() throws Exception
	{
		// Node a reaches b through b's WCP port, and the jobs runtime reports what b's EchoServlet
		// answered.
		Hashtable jobs = (Hashtable) getInfo(a, details("jobs", "opr", "request", "port", String.valueOf(b.wcpPort), "data", "hello")).get("jobs");
		assertEquals("200 echo:hello", jobs.get("response"), jobs.toString());
	}

	@Test
	void collectInfoGathersFromBothNodes()
	{
		Hashtable servers = new Hashtable();
		servers.put(a.wnet, "");
		servers.put(b.wnet, "");
		// Runs in the test JVM and keys its reply by server address, so two servers give two
		// entries.
		Hashtable all = RuntimeAdmin.collectInfo(servers, details("wmstpe", "opr", "ts"));
		assertEquals(2, all.size());
		for(Object node : all.values())
		{
			assertTrue(((Hashtable) ((Hashtable) node).get("wmstpe")).containsKey("ExecutorCount"), all.toString());
		}
	}

	@Test
	void auditReachesTheManagementNodesLog() throws Exception
	{
		// Makes b the management node of the test JVM, so the audit text should appear in b's
		// captured output.
		RuntimeAdmin.initialize(b.wnet);
		RuntimeAdmin.audit("pool resized by test");
		assertTrue(Files.readString(b.home.resolve("node.log")).contains("pool resized by test"));
	}

	static Node home(String name) throws Exception
	{
		Node node = new Node();
		// The prefix "node" plus the name, under the server home's parent.
		node.home = Files.createTempDirectory(Path.of(serverHome).getParent(), "node" + name);
		// One free port for the HTTP address, which becomes webserver.port below, and another for
		// WCP.
		int port = freePort();
		node.wnet = "127.0.0.1:" + port;
		node.wcpPort = freePort();
		Path conf = Path.of(serverHome, "conf");
		// Files.walk visits a directory before its files. The first path is conf itself, whose
		// empty relative path maps to the node's conf directory, so each target directory exists
		// before its files are copied.
		try(Stream<Path> files = Files.walk(conf))
		{
			for(Path file : (Iterable<Path>) files::iterator)
			{
				Path to = node.home.resolve("conf").resolve(conf.relativize(file).toString());
				if(Files.isDirectory(file))
				{
					Files.createDirectories(to);
				}
				else
				{
					Files.copy(file, to);
				}
			}
		}
		// The three writes replace the copied files with this node's ports, cluster, serverid and
		// admin address.
		write(node, "conf/awsadapterconf.properties", "webserver.host=127.0.0.1\nwebserver.port=" + port);
		write(node, "conf/dc.conf", "dcid=local\ncluster=wms" + name + "-main\nserverid=key-" + name + "\nadminurl=127.0.0.1:" + admin.getPort());
		write(node, "conf/wcp.properties", "wcpport=" + node.wcpPort);
		return node;
	}

	static void write(Node node, String path, String text) throws Exception
	{
		Path file = node.home.resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text + "\n");
	}

	static void start(Node node) throws Exception
	{
		// The test classes are put on the node's classpath so that it can load NodeJobs and its
		// servlet.
		String testClasses = new File(WmsServerTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@" + node.home.resolve("conf/jvm.options"), "--patch-module", "java.base=" + serverHome + "/lib/java-base", "-Dserver.home=" + node.home, "-Dserver.ip=" + node.wnet.split(":")[0],
				"-cp", serverHome + File.separator + "lib" + File.separator + "*" + File.pathSeparator + testClasses, WmsServer.class.getName());
		// stdout and stderr go together into node.log, which read() and the tests search.
		pb.redirectErrorStream(true);
		pb.redirectOutput(node.home.resolve("node.log").toFile());
		node.process = pb.start();
	}

	static void waitUntilListening(Node node) throws Exception
	{
		int port = Integer.parseInt(node.wnet.split(":")[1]);
		long end = System.currentTimeMillis() + 60000;
		while(true)
		{
			// A successful connect means the node is listening; try-with-resources closes the
			// probe socket.
			try(Socket socket = new Socket(node.wnet.split(":")[0], port))
			{
				return;
			}
			catch(Exception e)
			{
				// The messages are lambdas, so the log is read only when an assertion fails.
				assertTrue(node.process.isAlive(), () -> "node exited: " + read(node));
				assertTrue(System.currentTimeMillis() < end, () -> "node not listening: " + read(node));
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Returns the exception text instead of throwing, so it can serve as an assertion message.
	 */
	static String read(Node node)
	{
		try
		{
			return Files.readString(node.home.resolve("node.log"));
		}
		catch(Exception e)
		{
			return e.toString();
		}
	}

	/**
	 * Port 0 makes the OS choose a free port, which is released when the socket closes.
	 */
	static int freePort() throws Exception
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
