package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Two server nodes started the way README does (java -Dserver.home=HOME -cp 'target/home/lib/*' WmsServer), each on
 * a copy of target/home/conf with its own loopback port; node 1 is the management server of node 2.
 */
class WmsServerTest
{
	static String serverHome = System.getProperty("server.home");
	static Node node1;
	static Node node2;

	static class Node
	{
		Process process;
		Path home;
		String wnet;
	}

	@BeforeAll
	static void startNodes() throws Exception
	{
		int port1 = freePort();
		node1 = startNode(port1, "127.0.0.1:" + port1);
		node2 = startNode(freePort(), node1.wnet);
		waitUntilListening(node1);
		waitUntilListening(node2);
	}

	@AfterAll
	static void stopNodes()
	{
		for(Node node : new Node[]{node1, node2})
		{
			if(node != null)
			{
				node.process.destroyForcibly();
			}
		}
	}

	@Test
	void runtimeEntryAnswersEachRuntimeAndEmptyForAWrongName() throws Exception
	{
		HttpConnection con = new HttpConnection("http://" + node1.wnet + "/runtime");
		con.addParameter("opr", "getinfo");
		Hashtable details = new Hashtable();
		details.put("blog", new Hashtable());
		details.put("nosuchruntime", new Hashtable());
		con.addParameter("details", details);
		Hashtable reply = (Hashtable) con.doGet();
		assertEquals("not_found", ((Hashtable) reply.get("blog")).get("ServerCommon"));
		assertEquals(new Hashtable(), reply.get("nosuchruntime"));
	}

	@Test
	void collectInfoGathersFromBothNodes()
	{
		Hashtable servers = new Hashtable();
		servers.put(node1.wnet, "");
		servers.put(node2.wnet, "");
		Hashtable rkeys = new Hashtable();
		rkeys.put("blog", new Hashtable());
		Hashtable all = RuntimeAdmin.collectInfo(servers, rkeys);
		assertEquals(2, all.size());
		for(Object node : all.values())
		{
			assertTrue(((Hashtable) ((Hashtable) node).get("blog")).containsKey("NIOClient"));
		}
	}

	@Test
	void auditReachesTheManagementNodesLog() throws Exception
	{
		RuntimeAdmin.initialize(node1.wnet);
		RuntimeAdmin.audit("pool resized by test");
		assertTrue(Files.readString(node1.home.resolve("node.log")).contains("pool resized by test"));
	}

	static Node startNode(int port, String adminurl) throws Exception
	{
		Node node = new Node();
		node.home = Files.createTempDirectory(Path.of(serverHome).getParent(), "node");
		node.wnet = "127.0.0.1:" + port;
		Path conf = Path.of(serverHome, "conf");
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
		Files.writeString(node.home.resolve("conf/awsadapterconf.properties"), "webserver.host=127.0.0.1\nwebserver.port=" + port + "\n");
		Files.writeString(node.home.resolve("conf/dc.conf"), "adminurl=" + adminurl + "\n");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dserver.home=" + node.home,
				"-cp", serverHome + File.separator + "lib" + File.separator + "*", WmsServer.class.getName());
		pb.redirectErrorStream(true);
		pb.redirectOutput(node.home.resolve("node.log").toFile());
		node.process = pb.start();
		return node;
	}

	static void waitUntilListening(Node node) throws Exception
	{
		int port = Integer.parseInt(node.wnet.split(":")[1]);
		long end = System.currentTimeMillis() + 30000;
		while(true)
		{
			try(Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
			{
				return;
			}
			catch(Exception e)
			{
				assertTrue(node.process.isAlive(), () -> "node exited: " + read(node));
				assertTrue(System.currentTimeMillis() < end, () -> "node not listening: " + read(node));
				Thread.sleep(100);
			}
		}
	}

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

	static int freePort() throws Exception
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
