// Stand-in for the REST-resource framework's RESTUtil: class loading, quiet closing, https URLs
// and the read-only mode flag (system property accounts.readonly.mode).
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

	public static boolean isReadOnlyMode()
	{
		return Boolean.getBoolean("accounts.readonly.mode");
	}
}
