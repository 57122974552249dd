package com.zoho.agent.utils;

public class AgentTaskUtil {

	/**
	 * Rejects a null or blank key before it is looked up.
	 */
	public static void stringValidate(String value) {
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException("Empty value : " + value);
		}
	}
}
