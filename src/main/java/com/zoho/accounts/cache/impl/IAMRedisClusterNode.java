/*
 * Runs cache commands against a single Redis server through a pool of Jedis connections, for one
 * node of a cache cluster. Nearly every operation hands a lambda to run, which borrows a
 * connection for that lambda alone and turns any runtime failure into IAMCacheException. Several
 * members declared without that exception go through quiet instead, which logs the failure and
 * returns a fallback such as an empty list or null. Steps such as write-then-expire share one
 * borrowed connection but are sent as separate commands, not as a transaction. The pool is built
 * once in the constructor and is shared by all calls until destroy closes it.
 */
package com.zoho.accounts.cache.impl;

import com.zoho.accounts.cache.IAMCacheClusterNode;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.jedis.v390.Tuple;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * One Redis server of a cache cluster (the agent's node, named by IAMCacheClusterNode.NodeImpls):
 * a Jedis pool on the node's address with its pool properties (timeout, maxactive, database,
 * maxwaitmillis, readtimeout, minidle, auth "user:@:password").
 */
public class IAMRedisClusterNode extends IAMCacheClusterNode
{
	private static final Logger LOGGER = Logger.getLogger(IAMRedisClusterNode.class.getName());

	/**
	 * Shared by every call; each command borrows its own connection, so calls from several threads
	 * do not share a Jedis instance.
	 */
	private final JedisPool pool;

	public IAMRedisClusterNode(String clusterName, String nodeName, String ip, int port, Properties props)
	{
		super(clusterName, nodeName, ip, port, props);
		JedisPoolConfig config = new JedisPoolConfig();
		// Each setting falls back to its PoolProperties default when the property is absent; a
		// non-numeric value makes Integer.parseInt or Long.parseLong throw here, so the node is
		// never built.
		config.setMaxTotal(Integer.parseInt(props.getProperty(PoolProperties.MAX_ACTIVE.getPropName(), PoolProperties.MAX_ACTIVE.getPropValue())));
		config.setMinIdle(Integer.parseInt(props.getProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue())));
		config.setMaxWait(java.time.Duration.ofMillis(Long.parseLong(props.getProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue()))));
		// The credential property holds user and password joined by ":@:"; auth[0] is passed as
		// the user and auth[1] as the password.
		String[] auth = PoolProperties.AUTH_CRED.compareSplit(props.getProperty(PoolProperties.AUTH_CRED.getPropName(), PoolProperties.AUTH_CRED.getPropValue()), ":@:");
		int timeout = Integer.parseInt(props.getProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue()));
		int readTimeout = Integer.parseInt(props.getProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue()));
		int db = Integer.parseInt(props.getProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue()));
		pool = new JedisPool(config, ip, port, timeout, readTimeout, auth[0], auth[1], db, null);
	}

	/**
	 * Borrowing happens inside the try, so a failure to get a connection is wrapped too. Closing
	 * the Jedis returns it to the pool even when the command throws. Only RuntimeException is
	 * caught, which covers Jedis' connection and server-reply errors.
	 */
	private <T> T run(Function<Jedis, T> command) throws IAMCacheException
	{
		try (Jedis jedis = pool.getResource())
		{
			return command.apply(jedis);
		}
		catch (RuntimeException e)
		{
			throw new IAMCacheException(e);
		}
	}

	/** For the members that declare no IAMCacheException: a failure is logged and gives the fallback. */
	private <T> T quiet(Function<Jedis, T> command, T fallback)
	{
		try
		{
			return run(command);
		}
		catch (IAMCacheException e)
		{
			// The stack trace is logged at WARNING, and the caller only sees the fallback value.
			LOGGER.log(Level.WARNING, "cache command failed on " + getClusterNodeName(), e);
			return fallback;
		}
	}

	private static byte[] bytes(MemCacheKey key)
	{
		return key.getKey().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void retry(MemCacheKey key)
	{
		// Unlink failures are swallowed; the 0L fallback only gives quiet a value of the lambda's
		// Long type.
		quiet(j -> j.unlink(key.getKey()), 0L);
	}

	@Override
	public void retry(MemCacheConstants.Operation operation, Object requestData)
	{
		// Only an UNLINK whose data is a MemCacheKey is retried; any other operation or data type
		// is just logged.
		if (operation == MemCacheConstants.Operation.UNLINK && requestData instanceof MemCacheKey)
		{
			retry((MemCacheKey) requestData);
		}
		else
		{
			LOGGER.log(Level.WARNING, "No retry for {0} on {1}", new Object[] { operation, getClusterNodeName() });
		}
	}

	@Override
	public void remove(MemCacheKey key) throws IAMCacheException
	{
		// DEL frees the value before replying, while UNLINK lets Redis reclaim the memory in the
		// background; the key chooses which one through useDeleteCommand.
		run(j -> key.useDeleteCommand() ? j.del(key.getKey()) : j.unlink(key.getKey()));
	}

	@Override
	public void remove(List<MemCacheKey> keys) throws IAMCacheException
	{
		// Each key is a separate command on a freshly borrowed connection; the first failure ends
		// the loop, and keys already removed stay removed.
		for (MemCacheKey key : keys)
		{
			remove(key);
		}
	}

	@Override
	public void put(MemCacheKey key, String value) throws IAMCacheException
	{
		run(j -> j.set(key.getKey(), value));
	}

	@Override
	public void put(MemCacheKey key, String value, long expiry) throws IAMCacheException
	{
		// SET with EX takes the expiry in seconds.
		run(j -> j.set(key.getKey(), value, new SetParams().ex(expiry)));
	}

	@Override
	public byte[] getBytes(MemCacheKey key) throws IAMCacheException
	{
		// The key is sent as its UTF-8 bytes, so the value comes back as raw bytes rather than a
		// decoded String.
		return run(j -> j.get(bytes(key)));
	}

	@Override
	public Object get(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.get(key.getKey()));
	}

	@Override
	public void put(MemCacheKey key, byte[] value) throws IAMCacheException
	{
		run(j -> j.set(bytes(key), value));
	}

	@Override
	public void put(MemCacheKey key, byte[] value, int ttl) throws IAMCacheException
	{
		// SETEX takes the ttl in seconds and writes value and expiry in one command.
		run(j -> j.setex(bytes(key), ttl, value));
	}

	@Override
	public void putMulti(HashMap<MemCacheKey, String> entries)
	{
		// One SET per entry with no expiry; a failed entry is logged and skipped, and the loop
		// continues with the rest.
		for (Map.Entry<MemCacheKey, String> e : entries.entrySet())
		{
			quiet(j -> j.set(e.getKey().getKey(), e.getValue()), null);
		}
	}

	@Override
	public Map<String, Object> getMulti(MemCacheKey[] keys)
	{
		Map<String, Object> result = new HashMap<String, Object>();
		String[] names = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			names[i] = keys[i].getKey();
		}
		// No MGET is sent for an empty array. On failure the empty fallback yields an empty map,
		// which looks the same as all keys missing.
		List<String> values = keys.length == 0 ? new ArrayList<String>() : quiet(j -> j.mget(names), new ArrayList<String>());
		// MGET returns values in key order with null for missing keys, so values.get(i) belongs to
		// names[i]. For keys a, b, c with only b set, the map is {b=value}.
		for (int i = 0; i < values.size(); i++)
		{
			if (values.get(i) != null)
			{
				result.put(names[i], values.get(i));
			}
		}
		return result;
	}

	@Override
	public Map<String, byte[]> getMultiBytes(MemCacheKey[] keys)
	{
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		byte[][] names = new byte[keys.length][];
		for (int i = 0; i < keys.length; i++)
		{
			names[i] = bytes(keys[i]);
		}
		List<byte[]> values = keys.length == 0 ? new ArrayList<byte[]>() : quiet(j -> j.mget(names), new ArrayList<byte[]>());
		for (int i = 0; i < values.size(); i++)
		{
			if (values.get(i) != null)
			{
				// Results are keyed by the String form of the key, although the lookup used its
				// bytes.
				result.put(keys[i].getKey(), values.get(i));
			}
		}
		return result;
	}

	@Override
	public Object getFromHashMap(MemCacheKey key, String field) throws IAMCacheException
	{
		return run(j -> j.hget(key.getKey(), field));
	}

	@Override
	public Map<String, String> getMultiFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException
	{
		// HMGET answers in field order with null for absent fields, so fields[i] pairs with
		// values.get(i); absent fields are left out of the map.
		List<String> values = run(j -> j.hmget(key.getKey(), fields));
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++)
		{
			if (values.get(i) != null)
			{
				result.put(fields[i], values.get(i));
			}
		}
		return result;
	}

	@Override
	public Map<String, String> getMap(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.hgetAll(key.getKey()));
	}

	@Override
	public Iterator<Map.Entry<String, String>> getMultiFromHashMap(MemCacheKey key, int count, String cursor) throws IAMCacheException
	{
		// A null cursor starts a new scan. The first page is read here, so a failure on it
		// surfaces as IAMCacheException rather than from the iterator.
		ScanResult<Map.Entry<String, String>> first = run(j -> j.hscan(key.getKey(), cursor == null ? ScanParams.SCAN_POINTER_START : cursor, new ScanParams().count(count)));
		// The iterator keeps the scan's next cursor and reads the next page of count once a page is used up
		return new Iterator<Map.Entry<String, String>>()
		{
			private ScanResult<Map.Entry<String, String>> page = first;
			private Iterator<Map.Entry<String, String>> entries = first.getResult().iterator();

			@Override
			public boolean hasNext()
			{
				// COUNT is only a hint to Redis, and a page may be empty while the scan is
				// unfinished; the loop keeps reading pages until it finds an entry or the cursor
				// reports the iteration complete.
				while (!entries.hasNext() && !page.isCompleteIteration())
				{
					try
					{
						page = run(j -> j.hscan(key.getKey(), page.getCursor(), new ScanParams().count(count)));
					}
					catch (IAMCacheException e)
					{
						// Iterator methods cannot throw the checked exception, so a failed page
						// read escapes as IllegalStateException.
						throw new IllegalStateException(e);
					}
					entries = page.getResult().iterator();
				}
				return entries.hasNext();
			}

			@Override
			public Map.Entry<String, String> next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException();
				}
				return entries.next();
			}
		};
	}

	@Override
	public Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException
	{
		// HGETALL loads the whole hash in one reply; the iterator then walks that copy in memory.
		return getMap(key).entrySet().iterator();
	}

	@Override
	public byte[] getBytesFromHashMap(MemCacheKey key, String field) throws IAMCacheException
	{
		return run(j -> j.hget(bytes(key), field.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public void putInHashMap(MemCacheKey key, String field, byte[] value) throws IAMCacheException
	{
		run(j -> j.hset(bytes(key), field.getBytes(StandardCharsets.UTF_8), value));
	}

	@Override
	public void putInHashMap(MemCacheKey key, String field, String value) throws IAMCacheException
	{
		run(j -> j.hset(key.getKey(), field, value));
	}

	@Override
	public void putInHashMap(MemCacheKey key, String field, String value, int ttl) throws IAMCacheException
	{
		// The ttl in seconds applies to the whole hash key, not to the field, and each call resets
		// it. The sum only gives run a return value.
		run(j -> j.hset(key.getKey(), field, value) + j.expire(key.getKey(), ttl));
	}

	@Override
	public void removeFromHashMap(MemCacheKey key, String field) throws IAMCacheException
	{
		run(j -> j.hdel(key.getKey(), field));
	}

	@Override
	public long getMapSize(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.hlen(key.getKey()));
	}

	@Override
	public long addToSet(MemCacheKey key, String... members) throws IAMCacheException
	{
		return run(j -> j.sadd(key.getKey(), members));
	}

	@Override
	public long addToSet(MemCacheKey key, int ttl, String... members) throws IAMCacheException
	{
		return run(j -> {
			// Returns how many members were new; members already present are not counted, but the
			// expiry is reset all the same.
			long added = j.sadd(key.getKey(), members);
			j.expire(key.getKey(), ttl);
			return added;
		});
	}

	@Override
	public Set<String> fetchAndRemoveFromSet(MemCacheKey key, int count) throws IAMCacheException
	{
		// SPOP with a count removes and returns up to count random members, fewer if the set is
		// smaller.
		return run(j -> j.spop(key.getKey(), count));
	}

	@Override
	public long getCountInSet(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.scard(key.getKey()));
	}

	@Override
	public boolean removeFromSet(MemCacheKey key, String... members) throws IAMCacheException
	{
		// True when at least one of the members was present and removed.
		return run(j -> j.srem(key.getKey(), members)) > 0;
	}

	@Override
	public Iterator<String> getSet(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.smembers(key.getKey())).iterator();
	}

	@Override
	public boolean isInSet(MemCacheKey key, String member) throws IAMCacheException
	{
		return run(j -> j.sismember(key.getKey(), member));
	}

	@Override
	public Set<String> getFromSortedSet(MemCacheKey key, long min, long max, boolean reverse)
	{
		// Both score bounds are inclusive. The reverse branch passes max before min, as
		// ZREVRANGEBYSCORE expects. The LinkedHashSet keeps the order of the reply, and a failure
		// gives an empty set.
		return new LinkedHashSet<String>(quiet(j -> reverse ? j.zrevrangeByScore(key.getKey(), max, min) : j.zrangeByScore(key.getKey(), min, max), new ArrayList<String>()));
	}

	@Override
	public Set<Tuple> getSortedSetWithScore(MemCacheKey key, long min, long max, boolean reverse)
	{
		Set<Tuple> result = new LinkedHashSet<Tuple>();
		for (redis.clients.jedis.resps.Tuple t : quiet(j -> reverse ? j.zrevrangeByScoreWithScores(key.getKey(), max, min) : j.zrangeByScoreWithScores(key.getKey(), min, max), new ArrayList<redis.clients.jedis.resps.Tuple>()))
		{
			// Each Jedis tuple is rebuilt as the imported Tuple type from its element bytes and
			// score.
			result.add(new Tuple(t.getBinaryElement(), t.getScore()));
		}
		return result;
	}

	@Override
	public Double getScore(MemCacheKey key, String value)
	{
		// Null means either that the member is absent or that the command failed.
		return quiet(j -> j.zscore(key.getKey(), value), null);
	}

	@Override
	public long putIntoSortedSet(MemCacheKey key, Map<String, Double> scoreMembers) throws IAMCacheException
	{
		// ZADD returns only the number of members newly added; existing members get their score
		// updated without being counted.
		return run(j -> j.zadd(key.getKey(), scoreMembers));
	}

	@Override
	public void putIntoSortedSet(MemCacheKey key, String value, Double score) throws IAMCacheException
	{
		run(j -> j.zadd(key.getKey(), score, value));
	}

	@Override
	public Double incrSortedSet(MemCacheKey key, String member, Double increment) throws IAMCacheException
	{
		// A member that is absent is created with the increment as its score.
		return run(j -> j.zincrby(key.getKey(), increment, member));
	}

	@Override
	public boolean exists(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.exists(key.getKey()));
	}

	@Override
	public long getCountinSortedSet(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.zcard(key.getKey()));
	}

	@Override
	public long increment(MemCacheKey key) throws IAMCacheException
	{
		// A missing key counts as 0, so the first call returns 1. A value that is not an integer
		// makes Redis reply with an error, which surfaces as IAMCacheException.
		return run(j -> j.incr(key.getKey()));
	}

	@Override
	public long increment(MemCacheKey key, int by) throws IAMCacheException
	{
		return run(j -> j.incrBy(key.getKey(), by));
	}

	@Override
	public long decrement(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.decr(key.getKey()));
	}

	@Override
	public void putHashMap(MemCacheKey key, HashMap<String, String> fieldValues) throws IAMCacheException
	{
		run(j -> j.hset(key.getKey(), fieldValues));
	}

	@Override
	public void putHashMap(MemCacheKey key, HashMap<String, String> fieldValues, int ttl) throws IAMCacheException
	{
		run(j -> j.hset(key.getKey(), fieldValues) + j.expire(key.getKey(), ttl));
	}

	@Override
	public void addToList(MemCacheKey key, List<String> values) throws IAMCacheException
	{
		run(j -> j.rpush(key.getKey(), values.toArray(new String[0])));
	}

	@Override
	public void addToList(MemCacheKey key, int ttl, List<String> values) throws IAMCacheException
	{
		// RPUSH appends at the tail, so values keep their list order after any existing items.
		run(j -> j.rpush(key.getKey(), values.toArray(new String[0])) + j.expire(key.getKey(), ttl));
	}

	@Override
	public List<String> getList(MemCacheKey key) throws IAMCacheException
	{
		return run(j -> j.lrange(key.getKey(), 0, -1));
	}

	@Override
	public List<String> getList(MemCacheKey key, int from, int to) throws IAMCacheException
	{
		// Both indexes are inclusive, and negative ones count back from the end, so 0 and -1
		// return the whole list.
		return run(j -> j.lrange(key.getKey(), from, to));
	}

	@Override
	public Map<String, Long> getMultiWithRankFromSortedSet(MemCacheKey key, List<String> values) throws IAMCacheException
	{
		Map<String, Long> ranks = new HashMap<String, Long>();
		for (String value : values)
		{
			// One ZRANK per value, each on its own borrowed connection; ranks are 0-based in
			// ascending score order, and values that are not members are omitted.
			Long rank = run(j -> j.zrank(key.getKey(), value));
			if (rank != null)
			{
				ranks.put(value, rank);
			}
		}
		return ranks;
	}

	@Override
	public void setList(MemCacheKey key, List<String> values) throws IAMCacheException
	{
		// DEL then RPUSH replaces the list contents with values, sent as two commands on one
		// connection.
		run(j -> j.del(key.getKey()) + j.rpush(key.getKey(), values.toArray(new String[0])));
	}

	@Override
	public void setList(MemCacheKey key, int ttl, List<String> values) throws IAMCacheException
	{
		run(j -> j.del(key.getKey()) + j.rpush(key.getKey(), values.toArray(new String[0])) + j.expire(key.getKey(), ttl));
	}

	@Override
	public Long zcount(MemCacheKey key, String min, String max) throws IAMCacheException
	{
		// The bounds are strings so Redis score syntax can be used, such as "-inf", "+inf" or "(5"
		// for an exclusive 5.
		return run(j -> j.zcount(key.getKey(), min, max));
	}

	@Override
	public void putIntoSortedSetWithExpiry(MemCacheKey key, String value, Double score, long expiry) throws IAMCacheException
	{
		// ZADD then EXPIRE; the expiry in seconds covers the whole sorted set, and each call
		// resets it.
		run(j -> j.zadd(key.getKey(), score, value) + j.expire(key.getKey(), expiry));
	}

	@Override
	public void destroy()
	{
		// After this, borrowing from the pool fails, so later calls raise IAMCacheException or
		// return the quiet fallback.
		pool.close();
	}
}
