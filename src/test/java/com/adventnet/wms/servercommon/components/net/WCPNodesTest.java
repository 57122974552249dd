/*
 * Starts two node JVMs against a local admin server and an inter-DC gateway, then checks what the
 * client node printed. startNodes builds the grid properties the admin serves and gives each node
 * a fresh copy of the conf. It launches node b as server and waits for READY in its log, then
 * launches node a as client and waits for it to exit. Each tagged output line of node a lands in
 * the shared client map, so most tests only compare map entries; a few read node b's log or drive
 * an API pool from this JVM. stopNodes kills the server process and stops the admin and gateway.
 */
package com.adventnet.wms.servercommon.components.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import stubs.admin.AdminServer;
import stubs.idb.IDBServer;

/**
 * Two server nodes, each its own JVM on its own copy of the home, on loopback: node b (cluster
 * wmsb-main) serves WCP on its port with the servlets of its conf/wcp.xml; node a (wmsa-main)
 * gets its seeds and conf from the admin stand-in, makes a pool to wmsb-main and runs the jobs
 * (WCPTestNode), one output line each.
 */
public class WCPNodesTest
{
	/** The API client's servlet for the server's callback requests. */
	public static class CallbackAnswer implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			// The "cb:" prefix marks this JVM's answer; node b's CallbackServlet then prepends the
			// response code, giving "200 cb:hello".
			res.setResponseData("cb:" + req.getData());
			res.sendResponse();
		}
	}

	/**
	 * Built with port 0 so it listens on a free port; home() reads that port back through getPort,
	 * so admin must exist before any home is made.
	 */
	static AdminServer admin;
	static IDBServer gateway;
	/**
	 * Node b's process runs across all tests and is ended only in stopNodes.
	 */
	static Process server;
	static Path serverLog;
	/**
	 * Maps a tag to the rest of its line from node a's output; it is filled once in startNodes,
	 * and putIfAbsent keeps the first line for a repeated tag.
	 */
	static Map<String, String> client = new HashMap<String, String>();
	/**
	 * Node b's WCP port, used by node a's pools and by apiPool in this JVM.
	 */
	static int serverPort;

	static int freePort() throws Exception
	{
		// Port 0 lets the OS pick an unused port; the socket is closed on return so the node can
		// bind the same number.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Gives a node its own conf: copies server.home's conf tree into a new temp directory beside
	 * server.home, then overwrites dc.conf and wcp.properties. For node "a" and port 5000:
	 * dcid=dca, cluster=wmsa-main, serverid=key-a, wcpport=5000; drdcid is dcb for both nodes.
	 */
	static Path home(String node, int wcpPort) throws Exception
	{
		Path serverHome = Path.of(System.getProperty("server.home"));
		Path home = Files.createTempDirectory(serverHome.getParent(), "wcpnode" + node);
		Path conf = serverHome.resolve("conf");
		// Files.walk yields a directory before its contents, so each directory is created before
		// files are copied into it; conf itself relativizes to an empty path and maps to
		// home/conf.
		try (Stream<Path> files = Files.walk(conf))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Path to = home.resolve("conf").resolve(conf.relativize(file).toString());
				if (Files.isDirectory(file))
				{
					Files.createDirectories(to);
				}
				else
				{
					Files.copy(file, to);
				}
			}
		}
		// The serverid key-a or key-b is one of the admin's serverkeys entries, and main sends it
		// as x-serverseckey.
		Files.writeString(home.resolve("conf/dc.conf"), "dcid=dc" + node + "\ndrdcid=dcb\ncluster=wms" + node + "-main\nserverid=key-" + node + "\nadminurl=127.0.0.1:" + admin.getPort() + "\n");
		Files.writeString(home.resolve("conf/wcp.properties"), "wcpport=" + wcpPort + "\nserverip=127.0.0.1\n");
		return home;
	}

	static ProcessBuilder node(Path home, String... args)
	{
		// The test classes' code-source location goes on the child's classpath after the server's
		// lib jars, so WCPTestNode and its servlets load in the child.
		String testClasses = new File(WCPNodesTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		String lib = System.getProperty("server.home") + File.separator + "lib" + File.separator + "*";
		// Uses this JVM's own java binary; server.home points the child at its copied home, not
		// the shared one.
		List<String> command = new java.util.ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Dserver.home=" + home, "-cp", lib + File.pathSeparator + testClasses, WCPTestNode.class.getName()));
		command.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(command);
		// Merges stderr into stdout so one log file holds the node's whole output.
		pb.redirectErrorStream(true);
		return pb;
	}

	@BeforeAll
	static void startNodes() throws Exception
	{
		// Grid properties the admin serves to both nodes: cluster addresses, the grid access key,
		// the accepted server keys and the conf entries loaded by DC.loadConf.
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsa-main", "127.0.0.1");
		grid.setProperty("cluster.wmsb-main", "127.0.0.1");
		grid.setProperty("cluster.idbserver-main", "127.0.14.1");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a,key-b");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf.wcpprops", "{\"iswcpsecurity-enabled-forapi\":\"true\"}");
		// Names cluster wmsb-main for the API g55api, the API that apiPool's pools and the
		// callback test use.
		grid.setProperty("api.g55api", "wmsb-main");
		// the key ownership's store (both nodes': the one Redis)
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"r1\":\"127.0.0.1\",\"r1.info\":\"{\\\"cip\\\":\\\"127.0.0.1\\\",\\\"subscribers\\\":\\\"RS_C1\\\",\\\"username\\\":\\\"default\\\",\\\"password\\\":\\\"none\\\"}\",\"newflow.info\":\"1=127.0.0.1$$default$$none\"}}");
		grid.setProperty("conf.mdckms", "{\"clusterIP\":\"127.0.0.1\",\"port\":\"6379\",\"timeout\":\"2000\"}");
		admin = new AdminServer(0, grid);

		serverPort = freePort();
		Path b = home("b", serverPort);
		// Maps each URI to a WCPTestNode servlet class; a URI not listed here, such as /nosuchuri,
		// gets 404.
		Files.writeString(b.resolve("conf/wcp.xml"), "<wcp><servlets>\n"
				+ "<servlet name=\"/echo\" path=\"" + WCPTestNode.EchoServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/push\" path=\"" + WCPTestNode.PushServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/silent\" path=\"" + WCPTestNode.SilentServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/fail\" path=\"" + WCPTestNode.FailServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/callback\" path=\"" + WCPTestNode.CallbackServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/control\" path=\"" + WCPTestNode.ControlServlet.class.getName() + "\"/>\n"
				+ "<servlet name=\"/redirect\" path=\"" + WCPTestNode.RedirectServlet.class.getName() + "\"/>\n"
				+ "</servlets></wcp>\n");
		serverLog = b.resolve("node.log");
		// The last argument is the grid access key, the same value as the grid's gackey.
		server = node(b, "server", "gac-test").redirectOutput(serverLog.toFile()).start();
		// Polls the log every 100 ms for at most 30 s; if READY never appears, the loop ends and
		// setup goes on.
		long end = System.currentTimeMillis() + 30000;
		while (!Files.readString(serverLog).contains("READY") && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}

		// the inter-DC gateway, where node a's pool to idbserver-main reaches it (a's own WCP port), hands
		// what a sends DC dcb to node b
		int clientPort = freePort();
		// These entries are added after node b has started and before the gateway, which is built
		// from the same grid.
		grid.setProperty("dc.dcb.wmsb-main", "127.0.0.1:" + serverPort);
		// node b also stands for wmsa-main in dcb, a's DR DC
		grid.setProperty("dc.dcb.wmsa-main", "127.0.0.1:" + serverPort);
		gateway = new IDBServer(InetAddress.getByName("127.0.14.1"), clientPort, grid);
		Path a = home("a", clientPort);
		Path clientLog = a.resolve("node.log");
		// Node a takes "client", node b's port and the access key; it runs every job and exits
		// itself.
		Process process = node(a, "client", String.valueOf(serverPort), "gac-test").redirectOutput(clientLog.toFile()).start();
		// Gives all jobs 90 s together; past that, setup fails and no test runs.
		assertTrue(process.waitFor(90, TimeUnit.SECONDS), "client node finished");
		for (String line : Files.readAllLines(clientLog))
		{
			// A line counts only when its first word is all capitals: "ECHO 200 echo:hello:v"
			// stores ECHO → "200 echo:hello:v", while a bare "null" from a timed-out poll has no
			// space and is skipped.
			int space = line.indexOf(' ');
			if (space > 0 && line.substring(0, space).matches("[A-Z]+"))
			{
				client.putIfAbsent(line.substring(0, space), line.substring(space + 1));
			}
		}
	}

	@AfterAll
	static void stopNodes()
	{
		// Each field is null-checked because startNodes may fail before assigning it; the server
		// must be destroyed since it sleeps forever.
		if (server != null)
		{
			server.destroyForcibly();
		}
		if (admin != null)
		{
			admin.stop();
		}
		if (gateway != null)
		{
			gateway.stop();
		}
	}

	@Test
	void requestFromAPoolReachesTheMappedServletAndItsResponseReturns()
	{
		// "1" is what conf.create() returned for testpool.
		assertEquals("1", client.get("POOL"));
		assertEquals("200 echo:hello:v", client.get("ECHO"));
	}

	@Test
	void requestToTheDrClusterIsAnsweredByANodeThere()
	{
		assertEquals("200 echo:dr:d", client.get("DR"));
	}

	@Test
	void aKeyRegisteredWithTheDrDcIsAnsweredAsItsStoreKeepsIt()
	{
		assertEquals("null", client.get("MDCNONE"));
		// Owner dca, sequence 3 and follower dcb are the values node a stored before looking the
		// key up again.
		assertEquals("dca OWNED 3 [dcb]", client.get("MDCKEY"));
	}

	@Test
	void unknownUriAndTimeoutGiveTheirErrors()
	{
		assertEquals("404 ServletNotFound", client.get("UNKNOWN"));
		assertEquals("408 request_timeout", client.get("TIMEOUT"));
	}

	@Test
	void aServletThatThrowsIsAnswered500()
	{
		assertEquals("500 ServletException", client.get("FAIL"));
	}

	@Test
	void wcpErrorCode54NamesTheArListenersWriteAfterClose()
	{
		// Reads a constant table in this JVM; no node is involved.
		assertEquals("WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_AR", ComponentConstants.getErrorCodeMap().get(ComponentConstants.CID_WCP).get(54));
	}

	@Test
	void aRedirectThatCannotBeSentCompletesWithThe307()
	{
		assertEquals("307", client.get("REDIRECT"));
	}

	@Test
	void theRequestTrackerKeepsAPendingRequestAndDropsAnExpiredOne()
	{
		// The tracker does not report the entry invalid while the request is pending, and does
		// report it once the 408 has come back.
		assertEquals("false true", client.get("TRACKED"));
	}

	@Test
	void pushedDataReachesTheContextListener() throws Exception
	{
		// DataListener prints on node b, so pushed data shows only in node b's log: type 5, source
		// 127.0.0.1.
		assertTrue(Files.readString(serverLog).contains("DATA 5 127.0.0.1 data-1"));
	}

	@Test
	void forwardedDataReachesTheListenersHandleForward() throws Exception
	{
		assertTrue(Files.readString(serverLog).contains("FORWARD 127.0.0.1 {k=v}"));
		assertTrue(Files.readString(serverLog).contains("DATA 6 127.0.0.1 fwd-1"));
	}

	@Test
	void notifyAndMetaPacketsReachTheirListeners()
	{
		assertEquals("200 1", client.get("PUSH"));
		assertEquals("notify:p1", client.get("NOTIFY"));
		assertEquals("7 meta:p1", client.get("META"));
	}

	@Test
	void metaDataForAnIpOfAPoolReachesThatPoolOnly()
	{
		assertEquals("200 1", client.get("PUSHIP"));
	}

	@Test
	void adminRuntimeBlocksAndUnblocksAnIp()
	{
		assertEquals("{testpool=added in block list}", client.get("CLIBLOCK"));
		assertEquals("200 null", client.get("BLOCKED"));
		assertEquals("{127.0.0.1=Unblocked successfully, and 2 packet(s) has been ignored by this IP}", client.get("CLIUNBLOCK"));
	}

	@Test
	void adminRuntimeBlocksAWholePoolAfterOneOfItsIps()
	{
		assertEquals("{wmsx-main=[uri=srv source=wmsx-main pools={xpool=[]} ips=[]]}", client.get("BLOCKPOOL"));
	}

	/** An API pool whose seeds and access token (WCP security is on for APIs) come from the admin. */
	static void apiPool(String pool) throws Exception
	{
		// Each of the two tests that call this initializes the API dispatcher before creating its
		// pool against the admin and node b's port.
		WCPAPIDispatcher.initialize();
		WCPAPIDispatcher.createWCPConnPool(pool, "g55-context", "g55prd", "g55api", "127.0.0.1:" + admin.getPort(), "test", 100, 30, "/wcpapi", serverPort, 300, 3);
	}

	@Test
	void callbackRequestFromTheServerReachesTheApiClient() throws Exception
	{
		apiPool("g55-pool");
		// Registered before the trigger is sent, because node b's callback request for g55/cb
		// arrives while the trigger is still open.
		WCPServletMapper.addServlet("g55/cb", CallbackAnswer.class.getName());
		WCPRequest trigger = new WCPRequest("/callback");
		trigger.addParam("api", "g55api");
		trigger.addParam("prd", "g55prd");
		trigger.addParam("uri", "g55/cb");
		trigger.setData("hello");
		WCPResponse res = WCPAPIDispatcher.sendRequest("g55-pool", trigger, null).get(20, TimeUnit.SECONDS);
		assertEquals("200", res.getResponseCode());
		assertEquals("200 cb:hello", res.getResponseData());
	}

	@Test
	void controlDataByTheThreeArgumentFormReachesTheApiClient() throws Exception
	{
		LinkedBlockingQueue<String> control = new LinkedBlockingQueue<String>();
		apiPool("g14-control");
		WCPAPIDispatcher.registerMetaListener("g55api", (context, poolName, metaType, data) -> control.add(poolName + " " + metaType + " " + data));
		WCPRequest req = new WCPRequest("/control");
		req.setData("c1");
		assertEquals("sent", WCPAPIDispatcher.sendRequest("g14-control", req, null).get(20, TimeUnit.SECONDS).getResponseData());
		// Type 2 is the control type ControlServlet passes; endsWith skips the pool name at the
		// start of the line.
		assertTrue(control.poll(10, TimeUnit.SECONDS).endsWith(" 2 control-data"));
	}

	@Test
	void accessTokensVerifyAndWrongOnesAreRefused()
	{
		// The three results are for a token checked from its own ip, from another ip and for a
		// garbage token.
		assertEquals("0 1 -1", client.get("SERVERTOKEN"));
		assertEquals("0 1 -1", client.get("APITOKEN"));
		assertEquals("WebSocket upgrade refused: HTTP/1.1 403 Forbidden", client.get("BADTOKEN"));
	}
}
