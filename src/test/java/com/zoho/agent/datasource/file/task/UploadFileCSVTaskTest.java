/*
 * Runs UploadFileCSVTask end to end through AgentTaskFactory against the shared agent home and
 * checks the rows that reach the analytics server. One test converts a local JSON file to CSV and
 * shows that a second run of the same task id uploads nothing. The other test shows how a missing
 * file is reported in the module's status.
 */
package com.zoho.agent.datasource.file.task;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.framework.factory.AgentTaskFactory;
import com.zoho.agent.framework.task.AgentTaskMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UploadFileCSVTaskTest {

	@BeforeAll
	static void home() throws Exception {
		AgentTestHome.init();
	}

	/**
	 * Wraps the single module in a file data source for connection 9, deserializes the message as
	 * the agent would receive it, runs the task and returns the response as JSON.
	 */
	private static JSONObject run(String taskId, JSONObject module) {
		JSONObject source = new JSONObject().put("CONNECTIONID", 9).put("FILEMODULES", new JSONArray().put(module))
				.put("ZR_CREDENTIAL", new JSONObject().put("DB_OWNER_EMAIL_ID", "owner@example.com").put("DB_NAME", "Files"));
		JSONObject message = new JSONObject().put("I", taskId).put("T", "UploadFileCSVTask").put("FILEDATASOURCE", source);
		return AgentTaskFactory.getAgentTask(AgentTaskMessage.deserializeTaskMessage(message.toString())).executeTask().toJSON();
	}

	@Test
	void convertsLocalFileAndUploadsItOncePerTask() throws Exception {
		File json = new File(AgentTestHome.home, "cities.json");
		// The file is written inside the agent home, which init recreates for each JVM.
		Files.writeString(json.toPath(), "[{\"id\":1,\"city\":\"Oslo\"},{\"id\":2,\"city\":\"Pune\"}]");
		JSONObject module = new JSONObject().put("FILEPATH", json.getPath()).put("FILETYPE", "JSON").put("OBJID", 21).put("REPORTSTABLENAME", "Cities")
				.put("ALLOWEDNODES", new JSONArray().put("id").put("city")).put("ZOHO_IMPORT_TYPE", "APPEND").put("RETAIN_COLNAMES", true);

		JSONObject result = run("file-1", module).getJSONObject("R");
		JSONObject entry = result.getJSONArray("RESULT").getJSONObject(0);
		assertEquals("Cities", entry.getString("REPORTSTABLENAME"));
		assertEquals(7, entry.getJSONObject("FILESTATUS").getInt("STATUS"));
		// The header row follows the ALLOWEDNODES order, and each JSON object becomes one CSV row.
		assertEquals(List.of("id,city", "1,Oslo", "2,Pune"), AgentTestHome.analytics.getTable("Cities"));

		// The same task again: the table is already recorded as started, so it is skipped.
		assertTrue(run("file-1", module).getJSONObject("R").getJSONArray("RESULT").isEmpty());
		// Still three lines, which shows that the second run appended nothing.
		assertEquals(3, AgentTestHome.analytics.getTable("Cities").size());
	}

	@Test
	void missingSourceFileFailsWithItsErrorCode() {
		JSONObject module = new JSONObject().put("FILEPATH", new File(AgentTestHome.home, "absent.csv").getPath()).put("FILETYPE", "CSV").put("OBJID", 22).put("REPORTSTABLENAME", "Absent");
		// The whole response carries "S" = "FA", while the details sit in that module's
		// FILESTATUS.
		JSONObject response = run("file-2", module);
		assertEquals("FA", response.getString("S"));
		JSONObject status = response.getJSONObject("R").getJSONArray("RESULT").getJSONObject(0).getJSONObject("FILESTATUS");
		assertEquals(7001, status.getInt("ERRORCODE"));
		assertEquals("zrpt.agent.sourcefile.notfound", status.getString("REASON"));
		assertEquals(2, status.getInt("STATUS"));
	}
}
