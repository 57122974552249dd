// Stand-in for the REST-resource framework's RESTUtil: class loading, quiet closing, https URLs,
// names as Java variable names and the read-only mode flag (system property accounts.readonly.mode).
package com.zoho.resource.util;

import java.io.Closeable;

public class RESTUtil
{
	public static Class<?> getClass(String className) throws ClassNotFoundException
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, loader != null ? loader : RESTUtil.class.getClassLoader());
	}

	public static void safeClose(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception e)
			{
				// nothing to do
			}
		}
	}

	public static String toHTTPS(String url)
	{
		return url != null && url.startsWith("http://") ? "https://" + url.substring("http://".length()) : url;
	}

	/** "get_widget_data" or "get-widget-data" as a Java name: getWidgetData (GetWidgetData when capitalized). */
	public static String toVariableName(String name, boolean capitalizeFirst)
	{
		StringBuilder sb = new StringBuilder();
		boolean upper = capitalizeFirst;
		for (char c : name.toCharArray())
		{
			if (c == '_' || c == '-' || c == ' ')
			{
				upper = sb.length() > 0 || capitalizeFirst;
				continue;
			}
			sb.append(upper ? Character.toUpperCase(c) : (sb.length() == 0 ? Character.toLowerCase(c) : c));
			upper = false;
		}
		return sb.toString();
	}

	public static boolean isReadOnlyMode()
	{
		return Boolean.getBoolean("accounts.readonly.mode");
	}
}
