/*
 * Starts an identity server whose USER pool maps to a two-node cluster on local Redis, writes
 * values straight into Redis with Jedis, and checks that MemCacheUtil reads them back through that
 * pool. Every pool name and key carries the RUN suffix, so teardown can delete exactly this run's
 * keys by pattern. The hash test skips the pool and scans a single IAMRedisClusterNode directly.
 */
package com.zoho.accounts.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.zoho.accounts.cache.impl.IAMRedisClusterNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import stubs.identity.IdentityServer;

/**
 * The memcache layer on Redis: the pool named by the identity server, its cluster of two
 * nodes (both on the loopback Redis that .ci/run starts, database 1), read through MemCacheUtil
 * the way the agent caches read what the identity server wrote.
 */
class MemCacheTest
{
	/**
	 * Hex of System.nanoTime(), appended to the pool name and every key so that keys from separate
	 * runs do not collide.
	 */
	static final String RUN = Long.toHexString(System.nanoTime());
	static IdentityServer server;
	static Jedis redis;

	@BeforeAll
	static void start() throws Exception
	{
		server = IdentityStandIn.start(new JSONObject("{"
			+ "'configuration': {'iam.server.url': 'http://accounts.test'},"
			+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': 'chat', 'SERVICE_ID': '2'}],"
			+ "'pool_names': {'USER': 'users" + RUN + "'},"
			+ "'cache_clusters': {'users" + RUN + "': ['127.0.0.1:6379', '127.0.0.1:6379']}"
			+ "}"));
		// Runs after the server is up, so the USER pool name is looked up afresh; the first test
		// expects "users" + RUN from this server's pool_names.
		MemCacheConstants.clearPoolNames();
		redis = new Jedis("127.0.0.1", 6379);
		// Direct writes have to land in the same database that the pool reads, or every read below
		// would miss.
		redis.select(1);
	}

	@AfterAll
	static void stop()
	{
		// The wildcard sits on both sides because getKey() may wrap the name; only keys containing
		// this run's suffix are removed.
		for (String key : redis.keys("*" + RUN + "*"))
		{
			redis.del(key);
		}
		redis.close();
		MemCacheConstants.clearPoolNames();
		IdentityStandIn.stop(server);
	}

	@Test
	void valuesWrittenByTheServerAreReadFromThePoolsNodes() throws Exception
	{
		assertEquals("users" + RUN, MemCacheConstants.USER.getPoolName());
		MemCacheKey userKey = MemCacheConstants.getUserZUIDKey("1001" + RUN);
		Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("ZUID", "1001");
		columns.put("FIRST_NAME", "Alice");
		// The User is stored with IAMPDU.encodeValue, the encoding that getVO is expected to
		// decode into a VO.
		redis.set(userKey.getKey(), IAMPDU.encodeValue(new User(columns)));
		MemCacheKey emails = new MemCacheKey("emails" + RUN);
		redis.sadd(emails.getKey(), "alice@acme.test");
		MemCacheKey props = new MemCacheKey("props" + RUN);
		redis.hset(props.getKey(), "theme", "dark");

		VO user = MemCacheUtil.getVO(MemCacheConstants.USER, userKey);
		// ZUID was put in as the string "1001" but comes back from getZUID() as the long 1001.
		assertEquals(1001L, ((User) user).getZUID());
		assertTrue(MemCacheUtil.isInSet(MemCacheConstants.USER, emails, "alice@acme.test"));
		assertFalse(MemCacheUtil.isInSet(MemCacheConstants.USER, emails, "bob@acme.test"));
		assertEquals("dark", MemCacheUtil.getStringFromMap(MemCacheConstants.USER, props, "theme"));
		assertEquals("dark", MemCacheUtil.getMap(MemCacheConstants.USER, props).get("theme"));
	}

	@Test
	void knownAbsentMarkerDiffersFromAMiss()
	{
		MemCacheKey absent = new MemCacheKey("absent" + RUN);
		// Storing the NULL marker makes getVO return the shared NULL_VO instance (hence
		// assertSame), while a key never written gives null from both getVO and get.
		redis.set(absent.getKey(), MemCacheUtil.NULL);
		assertSame(MemCacheUtil.NULL_VO, MemCacheUtil.getVO(MemCacheConstants.USER, absent));
		assertNull(MemCacheUtil.getVO(MemCacheConstants.USER, new MemCacheKey("missing" + RUN)));
		assertNull(MemCacheUtil.get(MemCacheConstants.USER, new MemCacheKey("missing" + RUN)));
	}

	@Test
	void aHashIsPagedToItsEndFromTheScansCursor() throws Exception
	{
		MemCacheKey big = new MemCacheKey("big" + RUN);
		Map<String, String> entries = new HashMap<String, String>();
		for (int i = 0; i < 600; i++)
		{
			entries.put("f" + i, "v" + i);
		}
		// more entries than Redis keeps in a listpack, so a scan returns them in pages
		redis.hset(big.getKey(), entries);
		Set<String> fields = new HashSet<String>();
		// The node is built by hand, with empty Properties, so the scan runs against one
		// connection instead of through the pool.
		IAMRedisClusterNode node = new IAMRedisClusterNode("c", "n", "127.0.0.1", 6379, new Properties());
		// 50 is passed as the page size; the iterator has to follow the scan cursor across pages
		// until the cursor ends.
		for (Iterator<Map.Entry<String, String>> it = node.getMultiFromHashMap(big, 50, null); it.hasNext();)
		{
			fields.add(it.next().getKey());
		}
		// Frees the node's connection before asserting, so a failed assertion does not leak it.
		node.destroy();
		// The fields are collected in a set, so a field returned twice by the scan cannot make the
		// count reach 600; 600 distinct fields means every page was read.
		assertEquals(600, fields.size());
	}
}
