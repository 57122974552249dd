/*
 * Builds a notification as a Hashtable that getHash returns directly. The feed constructor stores
 * type "Feed", the info's hash and an optional owner. Time is kept as a decimal string, and extra
 * properties go under keys prefixed "ap_".
 */
package com.zoho.acs.api;

import java.util.Hashtable;

/**
 * Object representing the Notification. It has the basic
 * {time, info, actionowner}. Remaining values can be put as additional
 * properties.
 * 
 */

public class UnsNotification
{
	private Hashtable data = new Hashtable();

	public UnsNotification(String actionOwner, I18NString info)
	{
		data.put("type", "Feed");
		data.put("info", info.getHash());
		if (actionOwner != null)
		{
			data.put("aowner", actionOwner);
		}
	}

	public UnsNotification(String type)
	{
		data.put("type", type);
	}

	public void setTime(long time)
	{
		data.put("time", "" + time);
	}

	public long getTime()
	{
		long time = 0L;
		try
		{
			// A missing or unparsable time yields 0.
			time = Long.parseLong((String) data.get("time"));
		} catch (Exception e)
		{
		}
		return time;
	}

	public void setInfo(I18NString info)
	{
		data.put("info", info.getHash());
	}

	/**
	 * set the action owner
	 */
	public void setActionOwner(String user)
	{
		data.put("aowner", user);
	}

	public String getActionOwner()
	{
		return (String) data.get("aowner");
	}

	public void putAdditionalProperty(String key, String value)
	{
		// A null value throws NullPointerException, as Hashtable rejects nulls.
		data.put("ap_" + key, value
		);
	}

	public Object getAdditionalProperty(String key)
	{
		return data.get("ap_" + key);
	}

	public Hashtable getHash()
	{
		return data;
	}

}
