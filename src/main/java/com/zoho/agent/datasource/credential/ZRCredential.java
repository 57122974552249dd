package com.zoho.agent.datasource.credential;

import com.zoho.agent.datasource.sql.DBConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics side of a task: the owner of the workspace, the workspace name, and any ZOHO_
 * import parameters that the server fixed for every table of the source.
 */
public class ZRCredential {

	private final Map<String, String> credMap;

	public ZRCredential(Map<String, String> credMap) {
		this.credMap = credMap;
	}

	public Map<String, String> getMap() {
		return credMap;
	}

	public Map<String, String> getImportParams() {
		Map<String, String> params = new HashMap<>();
		credMap.forEach((key, value) -> {
			if (key.startsWith("ZOHO_") && value != null) {
				params.put(key, value);
			}
		});
		return params;
	}

	public String getDbOwnerEmailId() {
		return credMap.get(DBConstants.DB_OWNER_EMAIL_ID);
	}

	public String getDataBaseName() {
		return credMap.get(DBConstants.DB_NAME);
	}
}
