/*
 * Collects AjaxMessageObjects in insertion order and renders them as a bracketed, comma-separated
 * list of their toString output. An empty response renders as "[  ]".
 */
package com.zoho.acs.api.webclient.util.communication;

import java.util.ArrayList;
import java.util.Iterator;

public class AjaxResponse
{
	private ArrayList msgList;

	public AjaxResponse()
	{
		msgList = new ArrayList();
	}

	public void add(AjaxMessageObject amo)
	{
		msgList.add(amo);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[ ");
		Iterator e = msgList.iterator();
		if (e.hasNext())
		{
			sb.append(e.next().toString());
		}
		while (e.hasNext())
		{
			sb.append(" , ");
			sb.append(e.next().toString());
		}
		sb.append(" ]");
		return sb.toString();
	}
}
