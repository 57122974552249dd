/*
 * Spreads one cache pool over the nodes of a cluster. The constructor builds a node for each
 * cluster node in list order and keeps the hash implementation. Every operation then hashes the
 * key text, picks the first node whose range holds that hash, and forwards the call unchanged.
 * Batched reads are split into one call per node and their results merged, while batched writes go
 * key by key.
 */
package com.zoho.accounts.cache;

import com.zoho.accounts.AppResourceProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache pool of one cache cluster: one node (IAMCacheClusterNode.NodeImpls, a Redis server) for
 * each node of the cluster, each serving the key hashes of its ranges.
 */
public class IAMCacheCluster implements IAMCache
{
	private final String poolName;
	private final AppResourceProto.CacheCluster cluster;
	private final List<IAMCacheClusterNode> nodes = new ArrayList<IAMCacheClusterNode>();
	private final IAMClusterHash hash;

	public IAMCacheCluster(String poolName, AppResourceProto.CacheCluster cluster) throws IAMCacheException
	{
		this.poolName = poolName;
		this.cluster = cluster;
		// The hash implementation is taken from REDIS_CLUSTER_NODE for every cluster and may be
		// null, which the check after the loop rejects.
		this.hash = IAMCacheClusterNode.NodeImpls.REDIS_CLUSTER_NODE.getHashImpl();
		for (AppResourceProto.CacheCluster.ClusterNode node : cluster.getClusterNodeList())
		{
			IAMCacheClusterNode n = IAMCacheClusterNode.createInstance(cluster.getClusterName(), cluster, node);
			// A node that cannot be created aborts the whole pool, so the half-built pool releases
			// the nodes made so far before throwing.
			if (n == null)
			{
				destroy();
				throw new IAMCacheException("Cache node " + node.getNodeName() + " of " + poolName + " could not be created");
			}
			nodes.add(n);
		}
		if (hash == null || nodes.isEmpty())
		{
			throw new IAMCacheException("No cache nodes for " + poolName);
		}
	}

	public String getPoolName()
	{
		return poolName;
	}

	public AppResourceProto.CacheCluster getCacheCluster()
	{
		return cluster;
	}

	/** The node whose ranges hold the key's hash. */
	IAMCacheClusterNode nodeOf(MemCacheKey key) throws IAMCacheException
	{
		// Nodes are tried in cluster-list order, so if ranges overlapped the earlier node would
		// win. A hash that no range covers throws rather than falling back to some node.
		long h = hash.getHash(key.getKey());
		for (IAMCacheClusterNode node : nodes)
		{
			if (node.isInRange(h))
			{
				return node;
			}
		}
		throw new IAMCacheException("No node of " + poolName + " serves hash " + h);
	}

	/** The keys grouped by the node that serves them. */
	private Map<IAMCacheClusterNode, List<MemCacheKey>> byNode(MemCacheKey[] keys) throws IAMCacheException
	{
		// LinkedHashMap keeps nodes in first-seen order. For keys a, b, c where a and c hash to
		// node 1 and b to node 2, this gives node 1 -> [a, c] and node 2 -> [b], so each node gets
		// one batched call.
		Map<IAMCacheClusterNode, List<MemCacheKey>> map = new LinkedHashMap<IAMCacheClusterNode, List<MemCacheKey>>();
		for (MemCacheKey key : keys)
		{
			map.computeIfAbsent(nodeOf(key), n -> new ArrayList<MemCacheKey>()).add(key);
		}
		return map;
	}

	@Override
	public Object get(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).get(key);
	}

	@Override
	public byte[] getBytes(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getBytes(key);
	}

	@Override
	public Map<String, Object> getMulti(MemCacheKey[] keys) throws IAMCacheException
	{
		// Each node's results are merged into one map. An exception from any node ends the call,
		// and the results already gathered are dropped.
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<IAMCacheClusterNode, List<MemCacheKey>> e : byNode(keys).entrySet())
		{
			map.putAll(e.getKey().getMulti(e.getValue().toArray(new MemCacheKey[0])));
		}
		return map;
	}

	@Override
	public Map<String, byte[]> getMultiBytes(MemCacheKey[] keys) throws IAMCacheException
	{
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		for (Map.Entry<IAMCacheClusterNode, List<MemCacheKey>> e : byNode(keys).entrySet())
		{
			map.putAll(e.getKey().getMultiBytes(e.getValue().toArray(new MemCacheKey[0])));
		}
		return map;
	}

	@Override
	public void put(MemCacheKey key, String value) throws IAMCacheException
	{
		nodeOf(key).put(key, value);
	}

	@Override
	public void put(MemCacheKey key, byte[] value) throws IAMCacheException
	{
		nodeOf(key).put(key, value);
	}

	@Override
	public void putMulti(Map<MemCacheKey, String> values) throws IAMCacheException
	{
		// Each entry is routed and written on its own, so a failure part way leaves the earlier
		// entries written.
		for (Map.Entry<MemCacheKey, String> e : values.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public boolean isInSet(MemCacheKey key, String entry) throws IAMCacheException
	{
		return nodeOf(key).isInSet(key, entry);
	}

	@Override
	public Iterator<String> getSet(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getSet(key);
	}

	@Override
	public long getCountInSet(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getCountInSet(key);
	}

	@Override
	public Object getFromHashMap(MemCacheKey key, String entryKey) throws IAMCacheException
	{
		return nodeOf(key).getFromHashMap(key, entryKey);
	}

	@Override
	public Map<String, String> getMultiFromMap(MemCacheKey key, String... entryKeys) throws IAMCacheException
	{
		return nodeOf(key).getMultiFromHashMap(key, entryKeys);
	}

	@Override
	public Map<String, String> getMap(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getMap(key);
	}

	@Override
	public Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getHashMap(key);
	}

	@Override
	public long getMapSize(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getMapSize(key);
	}

	@Override
	public List<String> getList(MemCacheKey key) throws IAMCacheException
	{
		return nodeOf(key).getList(key);
	}

	@Override
	public List<String> getList(MemCacheKey key, int start, int limit) throws IAMCacheException
	{
		// The node call takes an end index: start 10 and limit 5 give 10 to 14. A limit of 0 gives
		// end 9, one below start.
		return nodeOf(key).getList(key, start, start + limit - 1);
	}

	@Override
	public Map<String, Long> getFromSortedSet(MemCacheKey key, List<String> members) throws IAMCacheException
	{
		return nodeOf(key).getMultiWithRankFromSortedSet(key, members);
	}

	@Override
	public void destroy()
	{
		for (IAMCacheClusterNode node : nodes)
		{
			node.destroy();
		}
	}
}
