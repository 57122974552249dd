// Stand-in for the REST-resource framework's ThreadLocalObjects: named values of the current thread.
package com.zoho.resource.util;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalObjects
{
	private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static void addToThreadLocal(String key, Object value)
	{
		if (value == null)
		{
			VALUES.get().remove(key);
		}
		else
		{
			VALUES.get().put(key, value);
		}
	}

	public static Object getThreadLocal(String key)
	{
		return VALUES.get().get(key);
	}

	public static void clear()
	{
		VALUES.remove();
	}
}
