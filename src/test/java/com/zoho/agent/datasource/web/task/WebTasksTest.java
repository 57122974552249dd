/*
 * Runs the web data-source tasks through AgentTaskFactory against the loopback web server, whose
 * responses are set through AgentTestHome.web. The tests cover upload to an analytics table, a
 * failed download, following page links, previews of several modules, and an OAuth token refresh
 * limited by domain.
 */
package com.zoho.agent.datasource.web.task;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.framework.factory.AgentTaskFactory;
import com.zoho.agent.framework.task.AgentTaskMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebTasksTest {

	@BeforeAll
	static void home() throws Exception {
		AgentTestHome.init();
	}

	/**
	 * Runs the task of type taskType on the web modules and returns the message sent back.
	 */
	private static JSONObject run(String taskType, JSONObject... modules) {
		// All modules go into one web data source for connection 7; the task id is taskType +
		// "-1", so repeated calls of one type reuse the same id.
		JSONObject source = new JSONObject().put("CONNECTIONID", 7).put("WEBMODULES", new JSONArray(List.of(modules)))
				.put("ZR_CREDENTIAL", new JSONObject().put("DB_OWNER_EMAIL_ID", "owner@example.com").put("DB_NAME", "Web Data"));
		JSONObject message = new JSONObject().put("I", taskType + "-1").put("T", taskType).put("WEBDATASOURCE", source);
		return AgentTaskFactory.getAgentTask(AgentTaskMessage.deserializeTaskMessage(message.toString())).executeTask().toJSON();
	}

	@Test
	void uploadsWebSourceIntoTable() {
		// The second name contains a comma, so the CSV output has to quote it, as the final
		// assertion shows.
		AgentTestHome.web.put("/sales.json", "{\"data\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b,c\"}]}");
		JSONObject module = new JSONObject().put("URL", AgentTestHome.webUrl + "/sales.json").put("FILETYPE", "JSON").put("DATAPATH", "data")
				.put("ALLOWEDNODES", new JSONArray().put("id").put("name")).put("REPORTSTABLENAME", "WebSales").put("OBJID", 11).put("ZOHO_IMPORT_TYPE", "TRUNCATEADD");
		JSONObject result = run("UploadWebFileTask", module).getJSONObject("R");
		assertEquals(7, result.getJSONArray("RESULT").getJSONObject(0).getJSONObject("FILESTATUS").getInt("STATUS"));
		// The connection id given in the source comes back in the result.
		assertEquals(7, result.getLong("CONNECTIONID"));
		assertEquals(List.of("id,name", "1,a", "2,\"b,c\""), AgentTestHome.analytics.getTable("WebSales"));
	}

	@Test
	void failedDownloadIsReportedPerModule() {
		// No body is registered for this path, so the web server answers 404; that status is
		// reported in VALS as "[404]", alongside error code 8001 and the module's OBJID.
		JSONObject module = new JSONObject().put("URL", AgentTestHome.webUrl + "/missing.csv").put("FILETYPE", "CSV").put("REPORTSTABLENAME", "Missing").put("OBJID", 12);
		JSONObject status = run("UploadWebFileTask", module).getJSONObject("R").getJSONArray("RESULT").getJSONObject(0).getJSONObject("FILESTATUS");
		assertEquals(2, status.getInt("STATUS"));
		assertEquals(12, status.getLong("OBJID"));
		assertEquals(8001, status.getInt("ERRORCODE"));
		assertEquals("[404]", status.getString("VALS"));
	}

	@Test
	void uploadsEveryPageOfPaginatedSource() {
		// The first page links to /page2 through the field named by NEXTPAGEPATH; the second page
		// has no "next" field, so paging stops after it.
		AgentTestHome.web.put("/page1", "{\"rows\":[{\"id\":1},{\"id\":2}],\"next\":\"/page2\"}");
		AgentTestHome.web.put("/page2", "{\"rows\":[{\"id\":3}]}");
		JSONObject module = new JSONObject().put("URL", AgentTestHome.webUrl + "/page1").put("URLMETHOD", "GET").put("FILETYPE", "JSON").put("DATAPATH", "rows")
				.put("NEXTPAGEPATH", "next").put("REPORTSTABLENAME", "Pages").put("OBJID", 13).put("ZOHO_IMPORT_TYPE", "APPEND");
		JSONObject status = run("UploadWebFilePaginationTask", module).getJSONObject("R").getJSONArray("RESULT").getJSONObject(0).getJSONObject("FILESTATUS");
		assertEquals(7, status.getInt("STATUS"));
		// The rows of both pages arrive in page order under a single header.
		assertEquals(List.of("id", "1", "2", "3"), AgentTestHome.analytics.getTable("Pages"));
	}

	@Test
	void previewKeepsEachModuleOfASourceWithAConnectorModule() {
		AgentTestHome.web.put("/first.csv", "id\n1\n");
		AgentTestHome.web.put("/second.csv", "id\n2\n");
		// The first module names a connector and the second does not; the preview must still hold
		// one entry for each, in order.
		JSONObject connector = new JSONObject().put("URL", AgentTestHome.webUrl + "/first.csv").put("FILETYPE", "CSV").put("DATASOURCE", new JSONObject().put("OPCONNECTORNAME", "sheets"));
		JSONObject plain = new JSONObject().put("URL", AgentTestHome.webUrl + "/second.csv").put("FILETYPE", "CSV");
		JSONArray preview = run("GetSampleWebFileTask", connector, plain).getJSONObject("R").getJSONArray("PREVIEW");
		assertEquals(2, preview.length());
		assertEquals("id\n1\n", preview.getJSONObject(0).getString("FINALSTRING"));
		assertEquals("id\n2\n", preview.getJSONObject(1).getString("FILESTRING"));
	}

	@Test
	void refreshesOAuthTokenOnlyAtAllowedDomain() {
		AgentTestHome.web.put("/token", "{\"access_token\":\"at-2\",\"expires_in\":3600}");
		JSONObject module = new JSONObject().put("CLIENTID", "c").put("CLIENTSECRET", "s").put("SCOPE", "read").put("REFRESHTOKEN", "rt")
				.put("REFRESHTOKENURL", AgentTestHome.webUrl + "/token").put("CLIENTAUTHTYPE", "BASIC").put("OAUTHDOMAINS", "example.com,127.0.0.1");
		JSONObject response = run("RefreshTokenForWebOAuthTask", module);
		assertEquals("SU", response.getString("S"));
		assertEquals("at-2", response.getJSONObject("R").getJSONArray("PREVIEW").getJSONObject(0).getJSONObject("REFRESHTOKEN").getString("access_token"));

		// put changes the same module object and returns it; with only example.com allowed, the
		// refresh is refused with error code 8004.
		JSONObject refused = run("RefreshTokenForWebOAuthTask", module.put("OAUTHDOMAINS", "example.com"));
		assertEquals("FA", refused.getString("S"));
		assertEquals(8004, refused.getJSONObject("R").getJSONObject("error").getInt("errCode"));
	}
}
