// Stand-in for the REST-resource framework's URI: path helpers, the current app's name, and a
// resource URL that can be deleted over HTTP.
package com.zoho.resource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class URI
{
	private final String url;

	public URI(String url)
	{
		this.url = url;
	}

	public String getURL()
	{
		return url;
	}

	/** Sends DELETE to the resource; true on a 2xx answer. */
	public boolean DELETE() throws ResourceException
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
			c.setRequestMethod("DELETE");
			c.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + HTTPTransfererImpl.getISCSignature());
			int code = c.getResponseCode();
			c.disconnect();
			return code >= 200 && code < 300;
		}
		catch (Exception e)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}

	/** The app this JVM runs as: system property app.name. */
	public static String getCurrentAppName()
	{
		return System.getProperty("app.name");
	}

	/** The parts of the text between separators; an empty text gives no parts. */
	public static List<String> split(String text, String separator)
	{
		List<String> parts = new ArrayList<String>();
		if (text == null || text.isEmpty())
		{
			return parts;
		}
		int from = 0;
		int idx;
		while ((idx = text.indexOf(separator, from)) != -1)
		{
			parts.add(text.substring(from, idx));
			from = idx + separator.length();
		}
		parts.add(text.substring(from));
		return parts;
	}

	/** The path without leading and trailing slashes. */
	public static String trim_slash(String path)
	{
		int start = 0;
		int end = path.length();
		while (start < end && path.charAt(start) == '/')
		{
			start++;
		}
		while (end > start && path.charAt(end - 1) == '/')
		{
			end--;
		}
		return path.substring(start, end);
	}
}
