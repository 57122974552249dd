/*
 * Starts the whole agent and drives it through messages shaped like server requests, whose answers
 * are read back through AgentTestHome.dms. The first test runs a web-file preview task between
 * start and stop, and checks that the lock file exists only while the agent runs. The second
 * captures the agent's start log records, so it can see the restart that a status-time change
 * causes and check that no message is lost around it. The third loads AgentConstants in a fresh
 * class loader against a temporary home, so its static set-up reads only the old config file.
 */
package com.zoho.agent.system;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentStartTest {

	/**
	 * A ZRAGENTTASK message from the server runs its task (a preview of a web source) and the task
	 * response goes back to the server.
	 */
	@Test
	void serverMessageRunsTaskAndResponseGoesBack() throws Exception {
		AgentTestHome.init();
		AgentTestHome.web.put("/sample.csv", "id,name\n1,a\n2,b\n");
		AgentStart.start();
		try {
			assertTrue(new File(AgentConstants.AGENT_LOCK_FILE).exists());
			// The task carries one web module; its URL points at the CSV registered above, so the
			// preview should return that file's text unchanged.
			JSONObject module = new JSONObject().put("URL", AgentTestHome.webUrl + "/sample.csv").put("FILETYPE", "CSV").put("REPORTSTABLENAME", "Sample");
			JSONObject source = new JSONObject().put("CONNECTIONID", 5).put("ZR_CREDENTIAL", new JSONObject()).put("WEBMODULES", new JSONArray().put(module));
			JSONObject task = new JSONObject().put("I", "start-1").put("T", "GetSampleWebFileTask").put("WEBDATASOURCE", source);
			// MSG holds the task as a JSON string, not as a nested object, inside a RequestList
			// entry typed ZRAGENTTASK.
			AgentTestHome.dms.send(new JSONObject().put("RequestList", new JSONArray().put(new JSONObject().put("REQUEST_TYPE", "ZRAGENTTASK").put("MSG", task.toString()))).toString());

			JSONObject response = new JSONObject(AgentTestHome.dms.takeResponse(30));
			assertEquals("start-1", response.getString("I"));
			assertEquals("SU", response.getString("S"));
			assertEquals("id,name\n1,a\n2,b\n", response.getJSONObject("R").getJSONArray("PREVIEW").getJSONObject(0).getString("FILESTRING"));
		} finally {
			AgentStart.stop();
		}
		// Checked after stop has returned, because stopping is what removes the lock file.
		assertFalse(new File(AgentConstants.AGENT_LOCK_FILE).exists());
	}

	/**
	 * MODIFY_STATUS_UPDATE_TIME restarts the agent in its JVM with the time it sets; the next
	 * messages are answered, also the one the old poll thread takes as its long poll ends.
	 */
	@Test
	void messagesAfterARestartAreAnsweredAndTheNewStatusUpdateTimeIsUsed() throws Exception {
		AgentTestHome.init();
		// The status time is written to the server config file and reloaded before start, so the
		// first start already uses 5000.
		AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, AgentConstants.STATUS_UPDATE_TIME, "5000", "ADD_PROPERTY");
		AgentConstants.initConfig();
		List<Object> waits = new CopyOnWriteArrayList<>();
		Handler starts = new Handler() {
			public void publish(LogRecord record) {
				// getMessage returns the unformatted pattern, so the prefix match works on the raw
				// "{0}" text; parameter index 3 holds the wait value.
				if (record.getMessage().startsWith("Agent {0} started")) {
					waits.add(record.getParameters()[3]);
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler is attached before start so that the first start record is also captured.
		Logger.getLogger(AgentStart.class.getName()).addHandler(starts);
		AgentStart.start();
		try {
			AgentTestHome.dms.send(request("MODIFY_STATUS_UPDATE_TIME", new JSONObject().put("STATUS_TIME", "2000")));
			// Polls for at most 100 × 100 ms (ten seconds) until both start records have arrived.
			for (int i = 0; i < 100 && waits.size() < 2; i++) {
				Thread.sleep(100);
			}
			// Each logged wait is the set time divided by 1000, so 5000 gives 5 and 2000 gives 2;
			// the Integer elements must equal the logged parameters.
			assertEquals(List.of(5, 2), waits);
			AgentTestHome.dms.send(request("TESTWMS", new JSONObject().put("MSG", "{\"I\":\"r1\",\"T\":\"TESTWMS\"}")));
			AgentTestHome.dms.send(request("TESTWMS", new JSONObject().put("MSG", "{\"I\":\"r2\",\"T\":\"TESTWMS\"}")));
			String first = AgentTestHome.dms.takeResponse(10);
			String second = AgentTestHome.dms.takeResponse(10);
			// Checked before parsing, so a timeout is reported as a lost message and not as a JSON
			// error.
			assertNotNull(second, "one message lost after the restart");
			// The two answers may come back in either order, so their ids are compared as a set.
			assertEquals(Set.of("r1", "r2"), Set.of(new JSONObject(first).getString("I"), new JSONObject(second).getString("I")));
		} finally {
			AgentStart.stop();
			Logger.getLogger(AgentStart.class.getName()).removeHandler(starts);
		}
	}

	/**
	 * An upgraded install holding only the old agentproperties.config: AgentConstants (loaded
	 * afresh for that home) moves it to serveragent.config and takes its pool size.
	 */
	@Test
	void anUpgradedInstallWithOnlyTheOldConfigLoadsItsPoolSize(@TempDir File home) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdirs();
		Files.writeString(new File(conf, "agentversion.properties").toPath(), "agent.version=10.0.0\n");
		Files.writeString(new File(conf, "agentproperties.config").toPath(), "agent.threadpoolsize=7\n");
		// Every class-path entry becomes a URL, so the new loader can define the agent classes
		// itself.
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++) {
			urls[i] = new File(path[i]).toURI().toURL();
		}
		String agentHome = System.getProperty("agent.home");
		System.setProperty("agent.home", home.getPath());
		// With the platform loader as parent, AgentConstants is not taken from the application
		// loader, where it is already initialised for the test home, and its static set-up runs
		// again under the temporary agent.home.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Field poolSize = Class.forName(AgentConstants.class.getName(), true, loader).getDeclaredField("MAXPOOLSIZE");
			poolSize.setAccessible(true);
			assertEquals(7, poolSize.getInt(null));
		} finally {
			// System.setProperty rejects a null value, so a property that was unset before is
			// cleared instead.
			if (agentHome == null) {
				System.clearProperty("agent.home");
			} else {
				System.setProperty("agent.home", agentHome);
			}
		}
	}

	private static String request(String requestType, JSONObject fields) {
		// fields is changed in place by put, and the same object is wrapped as the single entry of
		// RequestList.
		return new JSONObject().put("RequestList", new JSONArray().put(fields.put("REQUEST_TYPE", requestType))).toString();
	}
}
