package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of string keys to values of type T that travels to and from the identity server like any
 * other value object.
 */
public class VOMap<T> extends HashMap<String, T>
{
	private static final long serialVersionUID = 1L;

	public VOMap()
	{
		super();
	}

	public VOMap(Map<String, ? extends T> map)
	{
		super(map);
	}

	public Map<String, T> getData()
	{
		return this;
	}
}
