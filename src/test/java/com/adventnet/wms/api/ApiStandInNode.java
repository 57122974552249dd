package com.adventnet.wms.api;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.wms.common.HttpConnection;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

import stubs.admin.AdminServer;
import stubs.identity.IdentityServer;

/**
 * The hosts of the client API tests, as an application server has them: the identity stand-in (the directory given),
 * the admin stand-in on 127.0.21.2:7070 that gives the API pools (WMSAPI, ACSAPI, PNSAPI) their servers, and a server
 * node on the stand-in home of the client APIs (target/wms-stub-home, 127.0.21.1: WCP on 7070, HTTP on 6060) that runs
 * the messaging, ACS and PNS stand-ins, and sends their service callbacks (its subscribers in the Redis on 127.0.0.1:6379,
 * its DC "local"). The ACS and PNS APIs read their home from the folder above the first class
 * path folder (the tests' classes, so target): the API conf shipped in target/home is laid out there as a web app's
 * WEB-INF would hold it.
 */
public class ApiStandInNode
{
	public static AdminServer admin;
	static Process node;
	static IdentityServer identity;

	public static void start(String directory) throws Exception
	{
		Path home = Path.of(System.getProperty("server.home"));
		Path apiHome = home.getParent();
		for (String file : new String[] { "conf/wmsapi.properties", "conf/acsapi.properties", "conf/pnsapi.properties", "conf/acsactivity.properties", "blog/wmsapi.txt" })
		{
			Files.createDirectories(apiHome.resolve(file).getParent());
			Files.copy(home.resolve(file), apiHome.resolve(file), StandardCopyOption.REPLACE_EXISTING);
		}
		// this host has no LAN address: the application server is on loopback
		for (String conf : new String[] { "conf/acsapi.properties", "conf/pnsapi.properties" })
		{
			Files.writeString(apiHome.resolve(conf), "\nwnet=127.0.0.1\n", StandardOpenOption.APPEND);
		}
		Properties grid = new Properties();
		grid.setProperty("cluster.wmsa-main", "127.0.21.1");
		grid.setProperty("api.wmsapi", "wmsa-main:6060");
		grid.setProperty("api.ACSAPI", "wmsa-main:6060");
		grid.setProperty("api.PNSAPI", "wmsa-main:6060");
		grid.setProperty("gackey", "gac-test");
		grid.setProperty("serverkeys", "key-a");
		grid.setProperty("conf._wmssecurityconf", "{\"server2server\":\"s2s-secret\",\"api2server\":\"a2s-secret\"}");
		grid.setProperty("conf._inventoryinfo", "{\"redis\":{\"r1\":\"127.0.0.1\",\"r1.info\":\"{\\\"cip\\\":\\\"127.0.0.1\\\",\\\"subscribers\\\":\\\"SCN\\\"}\"}}");
		try (Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.select(2);
			for (String key : jedis.keys("SCB_*local*"))
			{
				jedis.del(key); // the subscribers of an earlier run
			}
		}
		admin = new AdminServer(InetAddress.getByName("127.0.21.2"), 7070, grid);
		Path stubHome = home.resolveSibling("wms-stub-home");
		Path log = stubHome.resolve("node.log");
		node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--patch-module", "java.base=" + home + "/lib/java-base",
				"-Dserver.home=" + stubHome, "-Dserver.ip=127.0.21.1", "-cp", home + File.separator + "lib" + File.separator + "*",
				"com.adventnet.wms.servercommon.WmsServer").redirectErrorStream(true).redirectOutput(log.toFile()).start();
		Runtime.getRuntime().addShutdownHook(new Thread(node::destroyForcibly)); // also when a test class stops half-way
		long end = System.currentTimeMillis() + 60000;
		while (!Files.readString(log).contains("Server node 127.0.21.1") && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		// the admin's pushes: the grid access key, then the cluster's ring (its one node), which the callbacks route by
		grid("12", "x-gackey", "gac-test");
		String ring = "{\"type\":\"wch\",\"cur\":{\"crange\":100,\"rcv\":\"1\",\"ips\":{\"127.0.21.1\":50}}}";
		grid("1", "event-type", "1", "event-value", "{\"dcid\":\"local\",\"cdname\":\"idbcd\",\"servingmode\":{},\"cddetails\":{\"wmsa-main\":" + JSONObject.quote(ring) + "}}");
		// the application server's identity service, which the messaging API starts from
		System.setProperty("iam.isc.key", "api-test-key");
		identity = IdentityStandIn.start(new JSONObject(directory));
	}

	static void grid(String opr, String... params) throws Exception
	{
		HttpConnection con = new HttpConnection("http://127.0.21.1:6060/grid");
		con.addHeader("opr", opr);
		con.addHeader("x-gackey", "gac-test");
		con.addHeader("x-serverseckey", "key-a");
		for (int i = 0; i < params.length; i += 2)
		{
			con.addParameter(params[i], params[i + 1]);
		}
		con.doPost();
	}

	/** The host's sign-in filter: the user of header x-zuid is the request's current user. */
	public static class SignedInUser implements Filter
	{
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		{
			try
			{
				String zuid = ((HttpServletRequest) request).getHeader("x-zuid");
				IAMUtil.setCurrentUser(zuid == null ? null : IAMProxy.getInstance().getUserAPI().getUserFromZUID(zuid));
				chain.doFilter(request, response);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				IAMUtil.clearCurrentThread();
			}
		}
	}

	/**
	 * The client API's web app as README runs it (conf/jetty-wmsapi.xml of target/home) on host:8080, behind the
	 * host's sign-in filter.
	 */
	public static Server startWebApp(String host) throws Exception
	{
		String home = System.getProperty("server.home");
		XmlConfiguration xml = new XmlConfiguration(ResourceFactory.root().newResource(Path.of(home, "conf", "jetty-wmsapi.xml")));
		xml.getProperties().putAll(Map.of("wmsapi.home", home, "wmsapi.host", host, "wmsapi.port", "8080"));
		Server jetty = (Server) xml.configure();
		((WebAppContext) jetty.getHandler()).addFilter(SignedInUser.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		jetty.start();
		return jetty;
	}

	public static void stop()
	{
		node.destroyForcibly();
		admin.stop();
		IdentityStandIn.stop(identity);
	}
}
