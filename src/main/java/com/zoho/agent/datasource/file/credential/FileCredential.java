package com.zoho.agent.datasource.file.credential;

import java.util.Map;

/**
 * The settings of a file or web source as a plain map.
 */
public class FileCredential {

	private final Map<String, String> credMap;

	public FileCredential(Map<String, String> credMap) {
		this.credMap = credMap;
	}

	public Map<String, String> getMap() {
		return credMap;
	}
}
