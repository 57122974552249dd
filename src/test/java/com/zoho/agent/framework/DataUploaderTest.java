/*
 * Checks that DataUploader writes a DuckDB query result to the "Rows" table as CSV in several
 * upload batches under small flush and batch-size settings, then reports the row count and the
 * import type in the response.
 */
package com.zoho.agent.framework;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.agent.AgentTestHome;
import com.zoho.agent.datasource.credential.ZRCredential;
import com.zoho.agent.utils.AgentConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DataUploaderTest {

	/**
	 * Seven rows, flushed every 2 rows with at most 3 rows a batch: two chained batches, committed
	 * once.
	 */
	@Test
	void uploadsResultSetInChainedBatches() throws Exception {
		AgentTestHome.init();
		// These settings go into the shared in-memory agent config, so the finally block reloads
		// it and later tests get the normal values back.
		AgentConstants.getAgentConfig().setProperty("FLUSHROWCOUNT", "2");
		AgentConstants.getAgentConfig().setProperty("MAXROWPERBATCH", "3");
		// range(1, 8) yields 1 to 7, which gives the seven rows.
		try (Connection conn = DriverManager.getConnection("jdbc:duckdb:");
			 ResultSet rs = conn.createStatement().executeQuery("SELECT i AS id, 'n' || i AS name, DATE '2024-01-31' AS day FROM range(1, 8) t(i) ORDER BY i")) {
			Map<String, String> params = new HashMap<>();
			params.put("ZOHO_IMPORT_TYPE", "TRUNCATEADD");
			Map<String, String> cred = new HashMap<>();
			cred.put("DB_OWNER_EMAIL_ID", "owner@example.com");
			cred.put("DB_NAME", "Sales DB");
			// The batch counter accumulates across tests, so only the difference from this
			// baseline is checked.
			int batches = AgentTestHome.analytics.getBatchCount();
			JSONObject response = new JSONObject();
			DataUploader.batchResultSetAndUploadFile(response, rs, new ZRCredential(cred), params, "Rows");

			assertEquals(7, response.getInt("STATUS"));
			assertEquals("TRUNCATEADD", response.getString("IMPORTTYPE"));
			assertEquals(2, AgentTestHome.analytics.getBatchCount() - batches);
			List<String> rows = AgentTestHome.analytics.getTable("Rows");
			// One header line plus seven data rows.
			assertEquals(8, rows.size());
			assertEquals("id,name,day", rows.get(0));
			// The DATE column comes out as day/month/year with a midnight time.
			assertEquals("7,n7,31/01/2024 00:00:00", rows.get(7));
		} finally {
			AgentConstants.initConfig();
		}
	}
}
