package com.zoho.agent.system;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.utils.AgentConstants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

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
			JSONObject module = new JSONObject().put("URL", AgentTestHome.webUrl + "/sample.csv").put("FILETYPE", "CSV").put("REPORTSTABLENAME", "Sample");
			JSONObject source = new JSONObject().put("CONNECTIONID", 5).put("ZR_CREDENTIAL", new JSONObject()).put("WEBMODULES", new JSONArray().put(module));
			JSONObject task = new JSONObject().put("I", "start-1").put("T", "GetSampleWebFileTask").put("WEBDATASOURCE", source);
			AgentTestHome.dms.send(new JSONObject().put("RequestList", new JSONArray().put(new JSONObject().put("REQUEST_TYPE", "ZRAGENTTASK").put("MSG", task.toString()))).toString());

			JSONObject response = new JSONObject(AgentTestHome.dms.takeResponse(30));
			assertEquals("start-1", response.getString("I"));
			assertEquals("SU", response.getString("S"));
			assertEquals("id,name\n1,a\n2,b\n", response.getJSONObject("R").getJSONArray("PREVIEW").getJSONObject(0).getString("FILESTRING"));
		} finally {
			AgentStart.stop();
		}
		assertFalse(new File(AgentConstants.AGENT_LOCK_FILE).exists());
	}
}
