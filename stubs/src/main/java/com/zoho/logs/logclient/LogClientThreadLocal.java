package com.zoho.logs.logclient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the log service client's per-thread custom fields (the log client library cannot
 * be had): fields added here go with the records this thread logs through LogAPI.
 */
public class LogClientThreadLocal
{
	private static final ThreadLocal<Map<String, Map<String, String>>> FIELDS = ThreadLocal.withInitial(HashMap::new);

	public static void addCustomField(String logType, String name, String value)
	{
		FIELDS.get().computeIfAbsent(logType, k -> new HashMap<String, String>()).put(name, value);
	}

	public static void removeCustomField(String logType, String name)
	{
		Map<String, String> fields = FIELDS.get().get(logType);
		if (fields != null)
		{
			fields.remove(name);
		}
	}

	public static Map<String, String> getCustomFields(String logType)
	{
		Map<String, String> fields = FIELDS.get().get(logType);
		return fields == null ? new HashMap<String, String>() : new HashMap<String, String>(fields);
	}
}
