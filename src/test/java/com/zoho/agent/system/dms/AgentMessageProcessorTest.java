/*
 * Feeds AgentMessageProcessor a hashtable whose "content" is a RequestList JSON, one request type
 * per call, and checks the effect on the server config file, on the in-memory config, or on the
 * answer taken from AgentTestHome.dms. Before each test the bytes of the server config file are
 * saved, and after it they are written back and the config is reloaded, so property edits do not
 * reach other tests. The assertions directly after each call depend on handleMessage having
 * applied the change by the time it returns.
 */
package com.zoho.agent.system.dms;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AgentMessageProcessorTest {

	/**
	 * The server config file as it was before the current test.
	 */
	private byte[] serverConfig;

	@BeforeEach
	void keepConfig() throws Exception {
		AgentTestHome.init();
		serverConfig = Files.readAllBytes(new File(AgentConstants.AGENT_SERVER_CONF_FILE).toPath());
	}

	@AfterEach
	void restoreConfig() throws Exception {
		Files.write(new File(AgentConstants.AGENT_SERVER_CONF_FILE).toPath(), serverConfig);
		// The file alone is not enough; the in-memory config must be reloaded to match it.
		AgentConstants.initConfig();
	}

	private static void handle(String requestType, JSONObject fields) {
		Hashtable<String, Object> message = new Hashtable<>();
		message.put("content", new JSONObject().put("RequestList", new JSONArray().put(fields.put("REQUEST_TYPE", requestType))).toString());
		new AgentMessageProcessor(message).handleMessage();
	}

	private static JSONObject reply() throws Exception {
		// Waits up to ten seconds for an answer and returns only its "R" part.
		return new JSONObject(AgentTestHome.dms.takeResponse(10)).getJSONObject("R");
	}

	@Test
	void adminCommandsEditConfigAndAnswerServer() throws Exception {
		handle("TESTWMS", new JSONObject().put("MSG", "{\"I\":\"c1\",\"T\":\"TESTWMS\"}"));
		assertEquals("SUCCESS", reply().getString("TESTWMS"));

		handle("ADD_UPDATE_PROPERTY", new JSONObject().put("MSG", new JSONObject().put("PROPERTYKEY", "BATCHSIZE").put("PROPERTYVALUE", "100").toString()));
		assertEquals("100", AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE).getProperty("BATCHSIZE"));
		assertEquals("100", AgentConstants.getAgentConfig().getProperty("BATCHSIZE"));

		handle("GET_AGENT_PROPERTIES", new JSONObject().put("MSG", "{\"I\":\"c2\"}"));
		JSONObject properties = reply();
		assertEquals("100", properties.getString("BATCHSIZE"));
		// The property listing must leave out the credential and host keys.
		assertFalse(properties.has("CUSTOMERID") || properties.has("ACCOUNTKEY") || properties.has("HOST"));

		handle("DELETE_AGENT_PROPERTY", new JSONObject().put("MSG", new JSONObject().put("DELETE_AGENT_PROPERTY", "BATCHSIZE").toString()));
		// With the key removed, the value falls back to the one the config gives without it, 25000
		// here.
		assertEquals("25000", AgentConstants.getAgentConfig().getProperty("BATCHSIZE"));

		handle("MODIFY_THREADPOOL", new JSONObject().put("THREAD_SIZE", "12"));
		assertEquals("12", AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE).getProperty("agent.threadpoolsize"));

		handle("MODIFY_STATUS_UPDATE_TIME", new JSONObject().put("STATUS_TIME", "45000"));
		assertEquals("45000", AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE).getProperty("STATUSUPDATETIME"));

		handle("CHECK_ACTIVE_TASKS", new JSONObject().put("MSG", "{\"I\":\"c3\",\"ID\":\"never-run\"}"));
		// An id of a task that never ran is reported NOT_FOUND.
		assertEquals("NOT_FOUND", reply().getString("TASK_STATUS"));
	}

	@Test
	void logsAndUpgradeGoThroughServer() throws Exception {
		File log = new File(AgentConstants.AGENT_LOGS, "agentlog0.txt");
		log.getParentFile().mkdirs();
		// A single seeded log file, so the LATEST fetch should produce a zip whose first entry is
		// this file.
		Files.writeString(log.toPath(), "started\n");
		handle("DOWNLOAD_LOGS", new JSONObject().put("MSG", "{\"LOGFETCHTYPE\":\"LATEST\"}"));
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AgentTestHome.dms.takeLogs(10)))) {
			assertEquals("agentlog0.txt", zip.getNextEntry().getName());
			assertEquals("started\n", new String(zip.readAllBytes()));
		}

		// The update bytes offered to the agent; the upgrade writes them to AGENT_UPDATE_FILE_PATH
		// and sets the mandatoryprobeupdate flag.
		AgentTestHome.dms.setUpdate("new agent".getBytes());
		try {
			handle("INITIATE_MANDATORY_AGENT_UPGRADE", new JSONObject());
			assertEquals("new agent", Files.readString(new File(AgentConstants.AGENT_UPDATE_FILE_PATH).toPath()));
			assertEquals("true", AgentConstants.getAgentConfig().getProperty("mandatoryprobeupdate"));
		} finally {
			// Cleared and the file deleted, so later tests see no pending update.
			AgentTestHome.dms.setUpdate(null);
			new File(AgentConstants.AGENT_UPDATE_FILE_PATH).delete();
		}
	}
}
