/*
 * Reads each value from the wrapped task JSON when a getter is called, so nothing is cached and
 * later edits to that object show through. getZRCredential flattens ZR_CREDENTIAL into a text map,
 * and getJSONObject returns the same object the constructor was given, which AbstractFileTask
 * stores in its task message.
 */
package com.zoho.agent.datasource.file;

import com.zoho.agent.datasource.credential.ZRCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A local-file source as the task message carries it: CONNECTIONID, ZR_CREDENTIAL and the file
 * modules (FILEMODULES).
 */
public class FileDataSource {

	private final JSONObject fileSourceObject;

	public FileDataSource(JSONObject fileSourceObject) {
		this.fileSourceObject = fileSourceObject;
	}

	public List<FileModule> getFileModules() {
		List<FileModule> fileModules = new ArrayList<>();
		JSONArray modules = fileSourceObject.getJSONArray("FILEMODULES");
		for (int i = 0; i < modules.length(); i++) {
			fileModules.add(new FileModule(modules.getJSONObject(i)));
		}
		return fileModules;
	}

	public ZRCredential getZRCredential() {
		JSONObject cred = fileSourceObject.getJSONObject("ZR_CREDENTIAL");
		Map<String, String> credMap = new HashMap<>();
		// String.valueOf turns every value into text: 5 becomes "5", and a JSON null becomes
		// "null", which getImportParams still keeps because it drops only Java nulls.
		cred.keySet().forEach(key -> credMap.put(key, String.valueOf(cred.get(key))));
		return new ZRCredential(credMap);
	}

	public Long getConnectionId() {
		return fileSourceObject.getLong("CONNECTIONID");
	}

	public JSONObject getJSONObject() {
		return fileSourceObject;
	}
}
