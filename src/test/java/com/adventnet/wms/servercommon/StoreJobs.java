package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;

/**
 * What a server type's own code does with the stores inside a node of ServerStoresTest, reached through the node's
 * /runtime as the runtime "stores": opr=redis makes the pool "storespool" of the inventory's subscriber "wmsstores"
 * (once) and sets and reads back key/value through it.
 */
public class StoreJobs extends WmsRuntime
{
	public Hashtable getInfo(Hashtable params)
	{
		Hashtable info = new Hashtable();
		try
		{
			Object opr = params.get("opr");
			if("redis".equals(opr))
			{
				WMSRedisCluster cluster = WMSRedisConnectionPoolHandler.getWMSRedisClusterObj("storespool");
				if(cluster == null)
				{
					cluster = new WMSRedisCluster("wmsstores", "storespool").setDbName(9);
					WMSRedisConnectionPoolHandler.create(cluster);
				}
				WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(cluster);
				try
				{
					jedis.set((String) params.get("key"), (String) params.get("value"));
					info.put("value", jedis.get((String) params.get("key")));
				}
				finally
				{
					WMSRedisConnectionPoolHandler.returnRedis(cluster, jedis);
				}
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
