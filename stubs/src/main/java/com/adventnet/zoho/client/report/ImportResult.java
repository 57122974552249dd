/*
 * Stand-in for the import result of the outside reporting-API client
 * (com.adventnet.zoho.client.report).
 */
package com.adventnet.zoho.client.report;

import org.json.JSONObject;

public class ImportResult {

	private final JSONObject result;

	public ImportResult(JSONObject result) {
		this.result = result;
	}

	/**
	 * The id that chains the next batch of the same import to this one.
	 */
	public String getImpIdStr() {
		return result.optString("ZOHO_IMPIDSTR", null);
	}

	public JSONObject getImportSummary() {
		return result.optJSONObject("importSummary");
	}
}
