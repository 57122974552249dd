// Stand-in for the REST-resource framework's URI: the address of a resource (or of a collection)
// on a REST app's server, with the auth header, headers, sub-resources and query of the call, and
// GET/GETS/POST/DELETE that send it through the app's transferer; also path helpers and the
// current app's name. Typed URIs name themselves (U) and the message of their resource (M).
package com.zoho.resource;

import com.zoho.protobuf.Message;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class URI<U extends URI<U, M>, M extends Message> implements Cloneable
{
	private String url;
	private String appName;
	private M prototype;
	private HTTPTransfererImpl transferer = new HTTPTransfererImpl();
	private AuthHeader authHeader;
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private List<String> subResources = new ArrayList<String>();
	private List<String> params = new ArrayList<String>();
	private boolean invoked;

	public URI(String url)
	{
		this.url = url;
	}

	/** A resource of the app's server whose answers are read as messages like the prototype. */
	protected URI(String appName, String url, M prototype, HTTPTransfererImpl transferer)
	{
		this.appName = appName;
		this.url = url;
		this.prototype = prototype;
		this.transferer = transferer;
	}

	public String getURL()
	{
		return url;
	}

	public AuthHeader getAuthHeader()
	{
		return authHeader;
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}

	/** The URL with the query: the sub-resources to include, then the custom parameters. */
	public String getRequestURL()
	{
		StringBuilder query = new StringBuilder();
		if (!subResources.isEmpty())
		{
			query.append("include=").append(String.join(",", subResources));
		}
		for (String p : params)
		{
			query.append(query.length() > 0 ? "&" : "").append(p);
		}
		return query.length() == 0 ? url : url + "?" + query;
	}

	private U self()
	{
		return (U) this;
	}

	public U setAuthHeader(AuthHeader authHeader)
	{
		this.authHeader = authHeader;
		return self();
	}

	public U addHeader(String name, String value)
	{
		headers.put(name, value);
		return self();
	}

	/** Includes the sub-resource (table) in the answer. */
	public U addSubResource(String table)
	{
		subResources.add(table.toLowerCase());
		return self();
	}

	/** Adds encoded parameters ("a=1&b=2") to the query. */
	public U addCustomParam(String encodedParams)
	{
		if (encodedParams != null && !encodedParams.isEmpty())
		{
			params.add(encodedParams);
		}
		return self();
	}

	public QueryString<U> getQueryString()
	{
		return new QueryString<U>(self());
	}

	/** True once a call was sent with this URI. */
	public boolean isInvoked()
	{
		return invoked;
	}

	/** True when the URI points elsewhere than its app's configured server. */
	public boolean hasSwitchedRemoteContext()
	{
		String server = appName == null ? null : RESTProperties.getServerURL(appName);
		return server != null && !url.startsWith(server);
	}

	private RESTRepresentation send(Transferer.Method method, Message body) throws ResourceException
	{
		RESTRepresentation answer = transferer.transfer(this, method, body);
		invoked = true;
		return answer;
	}

	private ResourceException failure(RESTRepresentation answer)
	{
		return new ResourceException(appName, ResourceException.ResourceErrorCode.Z101, "HTTP " + answer.getStatusCode() + " " + answer.getBody());
	}

	/** The resource, or null when the server has none (404). */
	public M GET() throws ResourceException
	{
		RESTRepresentation answer = send(Transferer.Method.GET, null);
		if (answer.getStatusCode() == 404)
		{
			return null;
		}
		if (answer.getStatusCode() >= 300)
		{
			throw failure(answer);
		}
		return (M) answer.getMessage(prototype);
	}

	/** The resources of the collection. */
	public M[] GETS() throws ResourceException
	{
		RESTRepresentation answer = send(Transferer.Method.GET, null);
		if (answer.getStatusCode() >= 300)
		{
			throw failure(answer);
		}
		List<Message> list = answer.getMessages(prototype);
		return list.toArray((M[]) Array.newInstance(prototype.getClass(), list.size()));
	}

	/** Adds (to a collection) or updates the resource; answers the URI of the stored resource. */
	public U POST(M message) throws ResourceException
	{
		RESTRepresentation answer = send(Transferer.Method.POST, message);
		if (answer.getStatusCode() >= 300)
		{
			throw failure(answer);
		}
		try
		{
			URI<U, M> created = (URI<U, M>) clone();
			created.url = answer.getLocation() != null ? answer.getLocation() : url;
			created.headers = new LinkedHashMap<String, String>();
			created.subResources = new ArrayList<String>();
			created.params = new ArrayList<String>();
			created.invoked = false;
			return created.self();
		}
		catch (CloneNotSupportedException e)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}

	/** Sends DELETE to the resource; true on a 2xx answer. */
	public boolean DELETE() throws ResourceException
	{
		int code = send(Transferer.Method.DELETE, null).getStatusCode();
		return code >= 200 && code < 300;
	}

	/** The query of a URI: paging of a collection. */
	public static class QueryString<U extends URI<U, ?>>
	{
		private final U uri;
		private final List<String> query = new ArrayList<String>();

		QueryString(U uri)
		{
			this.uri = uri;
		}

		/** From the start index (0 is the first), at most limit resources. */
		public QueryString<U> setLimit(int startIndex, int limit)
		{
			query.add("start=" + startIndex + "&limit=" + limit);
			return this;
		}

		public U build()
		{
			for (String q : query)
			{
				uri.addCustomParam(q);
			}
			return uri;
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
