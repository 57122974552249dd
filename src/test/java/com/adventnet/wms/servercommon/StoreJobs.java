package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.cassandra.CassandraStats;
import com.adventnet.wms.servercommon.components.logging.WmsLogger;
import com.adventnet.wms.servercommon.components.mdckms.MDCKeyJobs;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.redis.WMSJedis;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.redis.WMSRedisConnectionPoolHandler;
import com.adventnet.wms.servercommon.rocksdb.RocksDBJobs;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.wdb.engine.TextBinding;
import com.adventnet.wms.servercommon.wdb.engine.WDBManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a server type's own code does with the stores inside a node of ServerStoresTest, reached through the node's
 * /runtime as the runtime "stores": opr=redis makes the pool "storespool" of the inventory's subscriber "wmsstores"
 * and the sharded pool "storesshards" of its cluster "newflow" (once), sets key/value through the first and reads it
 * back through both; opr=wdb puts key/value (when given) into the WDB store
 * "storesdb" and answers its records; opr=queue adds items to a disk-spilling queue and
 * closes it, or takes all it holds; opr=rocksdb runs RocksDBJobs; opr=mdckms runs MDCKeyJobs; opr=wmslog writes a service log entry per message and
 * answers the Cassandra stats.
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
				WMSRedisCluster category = WMSRedisConnectionPoolHandler.getWMSRedisClusterObj("storesshards");
				if(category == null)
				{
					category = new WMSRedisCluster("newflow", "storesshards", true).setDbName(9);
					WMSRedisConnectionPoolHandler.create(category);
				}
				WMSJedis shard = WMSRedisConnectionPoolHandler.getRedisConnection(category, WMSRedisConnectionPoolHandler.getMaxShard(category));
				info.put("shard", shard.get((String) params.get("key")));
				WMSRedisConnectionPoolHandler.returnRedis(category, shard);
				try
				{
					WMSRedisConnectionPoolHandler.getRedisConnection(cluster, 1);
				}
				catch(Exception e)
				{
					info.put("noshards", e.getMessage());
				}
			}
			else if("wdb".equals(opr))
			{
				if(params.containsKey("key"))
				{
					WDBManager.put("storesdb", (String) params.get("key"), params.get("value"));
					Thread.sleep(1500);
				}
				info.put("records", String.join(",", TextBinding.records("storesdb")));
			}
			else if("mdckms".equals(opr))
			{
				info.putAll(MDCKeyJobs.run(params));
			}
			else if("queue".equals(opr))
			{
				BufferedQueue queue = new BufferedQueue(ServerUtil.dataHome + "storesqueue", "storesq", 2, false, "TES", "stores");
				if(params.containsKey("items"))
				{
					for(String item : ((String) params.get("items")).split(","))
					{
						queue.add(item);
					}
					queue.close();
				}
				List<Object> items = new ArrayList<Object>();
				while(!params.containsKey("items") && !queue.isEmpty())
				{
					items.add(queue.get(5));
				}
				info.put("items", items.toString());
			}
			else if("rocksdb".equals(opr))
			{
				info.putAll(RocksDBJobs.run(params));
			}
			else if("wmslog".equals(opr))
			{
				for(String message : ((String) params.get("message")).split(","))
				{
					WmsLogger.log("chat", "wms", (String) params.get("entityid"), "message", "sent", null, message, "delivered", null, null, null);
				}
				info.put("stats", CassandraStats.getStats().toString());
			}
		}
		catch(Exception e)
		{
			info.put("error", e.toString());
		}
		return info;
	}
}
