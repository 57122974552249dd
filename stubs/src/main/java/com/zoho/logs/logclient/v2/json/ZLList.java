package com.zoho.logs.logclient.v2.json;

import java.util.ArrayList;

/**
 * Stand-in for the log service client's list field (the library cannot be had), typed by its
 * element class.
 */
public class ZLList extends ArrayList<Object>
{
	private final Class<?> elementType;

	public ZLList(Class<?> elementType)
	{
		this.elementType = elementType;
	}

	public Class<?> getElementType()
	{
		return elementType;
	}
}
