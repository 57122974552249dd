/*
 * Carries one outgoing HTTP request: host, port, method, https flag, URL and the header and
 * parameter maps given at construction. It also holds the HttpRequest, request URI, response and
 * redirect URL set while the request is processed, and getRequest throws until setRequest has been
 * called. toString prints the maps with sensitive values replaced by "*****": parameters named in
 * NioConfManager's restricted list and headers absent from its access list. The masking is done on
 * copies, so the stored maps stay unchanged.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HttpRequestWrapper {
	private boolean https;
	private String url;
	private HashMap<String, String> headerMap;
	private HashMap paramMap;
	private HttpRequest req;
	private HttpResponse response;
	private String host;
	private int port;
	private String uri;
	private String reqType;
	private String redirectedURL;

	public HttpRequestWrapper(String host, int port, String rMethod, boolean https, String url, HashMap headerMap, HashMap paramMap)
	{
		this.host = host;
		this.port = port;
		this.https = https;
		this.url = url;
		this.headerMap = headerMap;
		this.paramMap = paramMap;
		this.reqType = rMethod;
	}

	public HttpRequest getRequest() throws IOException
	{
		if(this.req == null)
		{
			throw new IOException("Connection not registered for stream write. So couldn't retrieve the request.");
		}
		return this.req;
	}
	public String getHost() 
	{
		return this.host;
	}

	public String getCompleteHost()
	{
		if(this.port  == 80)
		{
			return "http://"+this.host;
		}
		else if(this.port == 443 )
		{
			return "https://"+this.host;
		}
		else
		{
			return this.host;
		}
	}
	public int getPort() 
	{
		return this.port;
	}

	public boolean isHttps() 
	{
		return this.https;
	}

	public String getURL()
	{
		return this.url;
	}

	public HashMap getHeaderMap() 
	{
		return this.headerMap;
	}

	public HashMap getParamMap() 
	{
		return this.paramMap;
	}

	public String getRequestMethod() 
	{
		return this.reqType;
	}

	public void setResponse(HttpResponse resp)
	{
		this.response = resp;
	}
	public void setRequest(HttpRequest req)
	{
		this.req = req;
	}
	public void setURI(String requri)
	{
		this.uri = requri;
	}
	public HttpResponse getResponse()
	{
		return this.response;
	}

	public String getRequestURI()
	{
		return uri;
	}

	@Override
	public String toString()
	{
		return "[HOST]:"+this.host+",[PORT]:"+this.port+",[ISHTTPS]:"+this.https+",[URL]:"+this.url+",[URI]"+this.uri+",[HEADERS]:"+getAccessHeaders()+",[PARAMS]:"+getAccessParams();
	}
	public void setRedirectedURL(String url)
	{
		this.redirectedURL = url;
	}

	public String getRedirectedURL()
	{
		return this.redirectedURL;
	}

	/**
	 * Deny-list: names are lowercased before lookup, so only lowercase list entries can match.
	 * With an empty list the stored map itself is returned, without copying.
	 */
	private HashMap getAccessParams()
	{
		ArrayList<String> restrictedParams = NioConfManager.getRestrictParamsList();
		if(restrictedParams.isEmpty())
		{
			return this.paramMap;
		}
		HashMap params = (HashMap) this.paramMap.clone();
		Iterator itr = params.keySet().iterator();
		while(itr.hasNext())
		{
			String key = (String) itr.next();
			if(restrictedParams.contains(key.toLowerCase()))
			{
				params.put(key, "*****");
			}
		}
		return params;
	}

	/**
	 * Allow-list, the reverse of getAccessParams: every header whose lowercased name is not in the
	 * list is masked, so an empty list masks all headers.
	 */
	private HashMap getAccessHeaders()
	{
		ArrayList accessHeaders = NioConfManager.getAccessHeadersList();
		HashMap headers = (HashMap) this.headerMap.clone();
		Iterator itr = headers.keySet().iterator();
		while(itr.hasNext())
		{
			String key = (String) itr.next();
			if(!accessHeaders.contains(key.toLowerCase()))
			{
				headers.put(key, "*****");
			}
		}
		return headers;
	}
}
