/*
 * Holds a URL and its type both as fields and in the inherited column map. Every constructor that
 * takes data fills both, so the getters and getData agree.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * A web address of a contact and its kind.
 */
public class WebURL extends VO
{
	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * Stays -1 when URL_TYPE is missing or not a number.
	 */
	private int type = -1;

	public WebURL()
	{
		super();
	}

	public WebURL(Map<String, Object> map)
	{
		super(map);
		// The map is re-read here because the super constructor only stores it and does not set
		// the fields.
		initialize(map);
	}

	public WebURL(String url, int type)
	{
		super(toMap(url, type));
		this.url = url;
		this.type = type;
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		// The type may arrive as 3 or as "3"; either gives 3.
		this.url = (String) map.get("URL");
		this.type = getInteger(map.get("URL_TYPE"));
	}

	private static Map<String, Object> toMap(String url, int type)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("URL", url);
		map.put("URL_TYPE", type);
		return map;
	}

	public String getURL()
	{
		return url;
	}

	public int getType()
	{
		return type;
	}
}
