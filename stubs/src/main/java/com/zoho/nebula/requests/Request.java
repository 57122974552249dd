package com.zoho.nebula.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** An HTTP request to the store as a signer sees it: the raw query parameters it adds. */
public class Request
{
	private final Map<String, String> queryParameters = new LinkedHashMap<String, String>();

	public void putRawQueryParameter(String name, String value)
	{
		queryParameters.put(name, value);
	}
}
