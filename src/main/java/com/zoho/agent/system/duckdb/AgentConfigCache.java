/*
 * Looks up the settings of the file-based tasks in the agent configuration: getConfigProperty(key)
 * falls back to the built-in default table below, and the two-argument form falls back to the
 * caller's default.
 */
package com.zoho.agent.system.duckdb;

import com.zoho.agent.utils.AgentConstants;

import java.util.Properties;

/**
 * The settings of the local-file tasks: serveragent.config's value, else the default below.
 */
public class AgentConfigCache {

	private static final Properties DEFAULTS = new Properties();

	static {
		DEFAULTS.setProperty("EXCEL_BYTE_ARRAY_MAX_OVERRIDE", "500000000");
		DEFAULTS.setProperty("EXCEL_ZIP_INFLATE_RATIO", "0.001");
		DEFAULTS.setProperty("EXCEL_DATE_FORMAT", "dd/MM/yyyy HH:mm:ss");
		DEFAULTS.setProperty("EXCEL_FILE_MAXSIZE", "104857600");
		DEFAULTS.setProperty("STATISTICAL_FILE_MAXSIZE", "104857600");
		DEFAULTS.setProperty("STATISTICAL_DATE_FORMAT", "dd/MM/yyyy");
		DEFAULTS.setProperty("STATISTICAL_TIME_FORMAT", "HH:mm:ss");
		DEFAULTS.setProperty("STATISTICAL_DATETIME_FORMAT", "dd/MM/yyyy HH:mm:ss");
		DEFAULTS.setProperty("JSON_FILE_MAXSIZE", "104857600");
		DEFAULTS.setProperty("XML_FILE_MAXSIZE", "104857600");
		DEFAULTS.setProperty("PARQUET_FILE_MAXSIZE", "104857600");
		DEFAULTS.setProperty("AVRO_FILE_MAXSIZE", "104857600");
	}

	public static String getConfigProperty(String key) {
		// A key that is neither configured nor in the defaults yields null.
		return getConfigProperty(key, DEFAULTS.getProperty(key));
	}

	public static String getConfigProperty(String key, String defaultValue) {
		// The configuration may not be loaded yet; then the default is returned.
		Properties config = AgentConstants.getAgentConfig();
		String value = config != null ? config.getProperty(key) : null;
		// A blank value counts as absent, so EXCEL_DATE_FORMAT set to spaces yields "dd/MM/yyyy
		// HH:mm:ss"; a set value comes back trimmed.
		return value != null && !value.trim().isEmpty() ? value.trim() : defaultValue;
	}
}
