package com.adventnet.wms.servercommon.components.mdckms;

import java.util.Hashtable;
import java.util.Set;

/**
 * What a server type does with a key's ownership (after the admin's conf "mdckms" has made the store), for
 * StoreJobs: adds the owner and followers of key, looks it up, then removes it when asked.
 */
public class MDCKeyJobs
{
	public static Hashtable run(Hashtable params) throws Exception
	{
		String key = (String) params.get("key");
		Hashtable info = new Hashtable();
		WCPManager.add(key, new OwnershipObject(7, 1000, 42, OwnershipObject.OwnershipState.OWNED, "dc1", Set.of("dc2", "dc3")));
		OwnershipObject found = RedisManager.lookup(key);
		info.put("found", found.getOwnerDC() + " " + found.getState() + " " + found.getSequenceID() + " " + found.getAppUUID() + " " + found.getFollowerDC().size());
		RedisManager.remove(key);
		info.put("removed", String.valueOf(RedisManager.lookup(key)));
		return info;
	}
}
