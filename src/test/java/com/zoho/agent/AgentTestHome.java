/*
 * Sets up, once per JVM, a fresh copy of the built agent home, the DMS and analytics servers on
 * free loopback ports, and a small web server that answers from the web map. It writes
 * serveragent.config pointing the agent at those ports, then loads it into AgentConstants. Test
 * classes call init from @BeforeAll and then share these static fields.
 */
package com.zoho.agent;

import com.sun.net.httpserver.HttpServer;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentCryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import stubs.agent.AnalyticsServer;
import stubs.agent.DMSServer;

/**
 * One agent home for the test JVM (a copy of the built target/agent-home, since AgentConstants
 * reads agent.home once), the DMS and analytics stand-ins, and a web source serving the bodies
 * put into web (all on loopback).
 */
public final class AgentTestHome {

	public static File home;
	public static DMSServer dms;
	public static AnalyticsServer analytics;
	/**
	 * Maps a request path to its response body; it is concurrent because server threads read it
	 * while tests add entries.
	 */
	public static final Map<String, String> web = new ConcurrentHashMap<>();
	public static String webUrl;

	/**
	 * Synchronized, with the null check on home, so a second caller returns at once and the
	 * servers are started only once.
	 */
	public static synchronized void init() throws Exception {
		if (home != null) {
			return;
		}
		// target is the parent directory of server.home; both homes are resolved under it.
		File target = new File(System.getProperty("server.home")).getAbsoluteFile().getParentFile();
		home = new File(target, "agent-test-home");
		if (home.exists()) {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				// Reverse order deletes children before their directories, because File.delete
				// does not remove a non-empty directory.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		try (Stream<Path> files = Files.walk(new File(target, "agent-home").toPath())) {
			for (Path from : (Iterable<Path>) files::iterator) {
				// Each source path is made relative to the source root and resolved under the new
				// home, which mirrors the tree.
				Path to = home.toPath().resolve(new File(target, "agent-home").toPath().relativize(from));
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Has to be set before initConfig, because AgentConstants reads agent.home only once.
		System.setProperty("agent.home", home.getPath());
		// Port 0 takes any free port; getPort reports the one chosen.
		dms = new DMSServer(0);
		analytics = new AnalyticsServer(0);
		HttpServer webServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		webServer.createContext("/", exchange -> {
			// The request body is read fully before a response is sent.
			exchange.getRequestBody().readAllBytes();
			String body = web.get(exchange.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// An unknown path gets 404 with no body; a length of -1 tells HttpServer that no body
			// follows, which also covers a stored empty string.
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				exchange.getResponseBody().write(bytes);
			}
			exchange.close();
		});
		webServer.start();
		webUrl = "http://127.0.0.1:" + webServer.getAddress().getPort();

		Properties config = new Properties();
		config.setProperty("WMSSERVER", "127.0.0.1:" + dms.getPort());
		config.setProperty("PROTOCOL", "http");
		config.setProperty("HOST", "127.0.0.1");
		config.setProperty("PORT", String.valueOf(analytics.getPort()));
		config.setProperty("ACCOUNTS_HOSTNAME", "127.0.0.1:" + analytics.getPort());
		config.setProperty("ACCOUNTKEY", AgentCryptoUtil.encrypt("client-1"));
		config.setProperty("ACCOUNTID", AgentCryptoUtil.encrypt("secret-1"));
		config.setProperty("CUSTOMERID", AgentCryptoUtil.encrypt("refresh-1"));
		config.setProperty("AGENTUID", "TESTAGENT");
		config.setProperty("PROBE_STATUS_UPDATE_TIME", "1");
		config.setProperty("CONNECTIONTIMEOUT", "5000");
		config.setProperty("agent.threadpoolsize", "4");
		try (OutputStream out = new FileOutputStream(new File(home, "conf/serveragent.config"))) {
			config.store(out, null);
		}
		// Loads the file written just above; the DMS address is then set again directly.
		AgentConstants.initConfig();
		AgentConstants.setWmsSERVER("127.0.0.1:" + dms.getPort());
	}
}
