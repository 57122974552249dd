package com.adventnet.wms.common;

import java.util.Hashtable;

/**
 * A push notification sent to each member of a group: the message, as the push servers take it
 * (the group form of the push API's UnsPush).
 */
public class GroupUnsPush
{
	private final Hashtable hash = new Hashtable();

	public GroupUnsPush(String msg)
	{
		hash.put("msg", msg);
	}

	public Hashtable getHash()
	{
		return hash;
	}
}
