package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.args.BitOP;
import redis.clients.jedis.args.ClusterResetType;
import redis.clients.jedis.args.GeoUnit;
import redis.clients.jedis.args.ListPosition;
import redis.clients.jedis.commands.ProtocolCommand;
import redis.clients.jedis.params.BitPosParams;
import redis.clients.jedis.params.GeoRadiusParam;
import redis.clients.jedis.params.MigrateParams;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.params.SortingParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.params.ZIncrByParams;
import redis.clients.jedis.params.ZParams;
import redis.clients.jedis.resps.GeoRadiusResponse;
import redis.clients.jedis.resps.ScanResult;
import redis.clients.jedis.resps.Slowlog;
import redis.clients.jedis.resps.StreamEntry;
import redis.clients.jedis.resps.StreamPendingEntry;
import redis.clients.jedis.resps.Tuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps one Jedis connection so that every command is timed and reported. Each wrapped call writes
 * one "redis_usage" record tagged with hostIP, the method name and DC.getServertype(). A call that
 * fails also writes one "redis_error" record carrying the exception message, and the same
 * exception object is then rethrown to the caller. No command is retried or translated here, so
 * callers see exactly what Jedis threw.
 */
public class WMSJedis
{

	/**
	 * The one connection every method delegates to. It is final, so a wrapper always talks to the
	 * same connection. Connection-scoped server state such as WATCH, READONLY or the client name
	 * stays attached to every later call made through this wrapper.
	 */
	private final Jedis jedis;
	/**
	 * These counters are static, so every WMSJedis instance in the process shares them. The counts
	 * are totals across all hosts, not per hostIP. REDIS_NODE is created once at class load under
	 * DMTree.getTPComponentNode(), and the six command nodes hang off it.
	 */
	private static final DMTreeNode REDIS_NODE  = new DMTreeNode("redis", DMTree.getTPComponentNode());
	/**
	 * Only hgetAll, hmset, pipelined, the map form of hset, hdel and hget increment one of these
	 * nodes. Every other command shows up only through the StatsDB records. Counting another
	 * command means adding a node here and an incrementCount() call in that method's finally
	 * block.
	 */
	private static final DMTreeNode HGETALL_NODE = new DMTreeNode("hgetall",null, REDIS_NODE, true);
	private static final DMTreeNode HMSET_NODE = new DMTreeNode("hmset",null, REDIS_NODE, true);
	private static final DMTreeNode PIPELINED_NODE = new DMTreeNode("pipelined",null, REDIS_NODE, true);
	private static final DMTreeNode HSET_NODE = new DMTreeNode("hset",null, REDIS_NODE, true);
	private static final DMTreeNode HDEL_NODE = new DMTreeNode("hdel",null, REDIS_NODE, true);
	private static final DMTreeNode HGET_NODE = new DMTreeNode("hget",null, REDIS_NODE, true);
	/**
	 * Tag written into every usage and error record. It is not final and is package-private, so
	 * code in this package can reassign it, and records written after the change carry the new
	 * value. It is not used to open the connection.
	 */
	String hostIP ;

	 /**
	  * Neither argument is checked. With a null jedis, the first command throws
	  * NullPointerException inside its try block, which is reported as a "redis_error" for that
	  * method and rethrown. close() throws the same exception with no record.
	  */
	 public WMSJedis(Jedis jedis, String hostIP) {
	        this.jedis = jedis;
	        this.hostIP=hostIP;

	    }

	/**
	 * Test the connection with redis server by sending ping command
	 * @return PONG if the connection was successful
	 */
	public String ping()
	{
		// The start time is taken before the try so the finally block can always compute an
		// elapsed time. On failure the order is fixed: recordJedisError runs first, then the
		// finally block runs recordJedisUsage. A failed call therefore yields one error record and
		// one usage record, and that usage duration covers the time until the failure.
		long startTime = System.currentTimeMillis();
		try {
	        return jedis.ping();
	    } catch (Exception ex) {
	        recordJedisError("ping", ex.getMessage());
	        // Rethrowing the caught Exception compiles without a throws clause because the try
	        // block can only throw unchecked exceptions (precise rethrow). If a delegated call
	        // ever declares a checked exception, the wrapping method will have to declare it as
	        // well. recordJedisError runs before this throw, so anything it throws would propagate
	        // in place of ex.
	        throw ex;
	    }
	    finally {
			 // Runs after both success and failure. Because it runs last, an exception thrown from
			 // here would replace the return value or the exception already in flight.
			 recordJedisUsage("ping", startTime);
		}
		
	}

	 /**
     * Test the connection with redis server by sending ping command
     * @param message 
     * @return the message under normal conditions
     */
	public String ping(String message)
	{
		long startTime = System.currentTimeMillis();
		try {
	        // Shares the "ping" name with ping(), so usage records cannot tell the two overloads
	        // apart.
	        return jedis.ping(message);
	    } catch (Exception ex) {
	        recordJedisError("ping", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("ping", startTime);
		}
		
	}
    
    // Strings Commands
    
    /**
     * Set the string value as value of the key.
     * 
     * @param key
     * @param value
     * @return a string status reply (always OK).
     */
    
    public String set(String key, String value)
    {
		long startTime = System.currentTimeMillis();
    	try {
	        // A successful SET discards any time-to-live the key had. A key that used to expire no
	        // longer does after being written here.
	        return jedis.set(key, value);
	    } catch (Exception ex) {
	        recordJedisError("set", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("set", startTime);
		}
		
    }

     /**
     * The command is extended with a set of options that modify its behavior.
     * 
     * @param key
     * @param value
     * @param params
     *            NX|XX, NX -- Only set the key if it does not already exist. XX
     *            -- Only set the key if it already exist. EX|PX, expire time
     *            units: EX = seconds; PX = milliseconds
     * @return a string status reply: OK or null reply.
     */
    
    public String set(String key, String value, SetParams params)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		// With NX or XX the reply is null when the condition blocks the write. A null return means
		// "not set", not a failure, and no error record is written in that case.
		return jedis.set(key, value, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("set", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("set", startTime);
		}
		
    }

     /**
     * Get the value of key. If the key does not exist the special value nil is
     * returned. An error is returned if the value stored at key is not a
     * string, because GET only handles string values.
     * 
     * @param key
     * @return Bulk reply
     */
    
    public String get(String key)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		// A missing key comes back as null and is recorded only as usage. A key holding another
		// type makes the server reply with an error, which is recorded under "get" and rethrown.
		return jedis.get(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("get", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("get", startTime);
		}
		
    }

     /**
     * Get the value of key. If the key does not exist the special value nil is
     * returned. An error is returned if the value stored at key is not a
     * string, because GET only handles string values.
     * <p>
     * Binary version
     * 
     * @param key
     * @return Bulk reply
     */
    
    public byte[] get(byte[] key)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.get(key);
		
    	 } catch (Exception ex) {
	        // The binary overload reports under its own name "get(byte)", keeping its timings
	        // separate from the String form.
	        recordJedisError("get(byte)", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("get(byte)", startTime);
		}
		
    }
  
    /**
     * Test if the specified keys exist. The command returns the number of keys
     * exist.
     * 
     * @param keys
     * @return Integer reply, specifically: an integer greater than 0 if one or
     *         more keys exist.
     */
    
    public Long exists(String... keys)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		// A key named more than once is counted each time: exists("a", "a") returns 2 when "a"
		// exists. The reply is the number of matches, not the number of distinct keys.
		return jedis.exists(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("exists", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("exists", startTime);
		}
		
    }

     /**
     * Test if the specified key exists. The command returns true if the key
     * exists, otherwise false is returned. Note that even keys set with an
     * empty string as value will return true.
     * 
     * @param key
     * @return Boolean reply, true if the key exists, otherwise false
     */
    
    public Boolean exists(String key)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		// Java chooses this non-varargs overload whenever exactly one String is passed.
		// exists("a") therefore returns a Boolean, not the Long count from exists(String...). To
		// get the count form for one key, pass a String[].
		return jedis.exists(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("exists", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("exists", startTime);
		}
		
    }
    
    /**
     * Remove the specified keys. If a given key does not exist no operation is
     * performed for this key. The command returns the number of keys removed.
     * 
     * @param keys
     * @return Integer reply, specifically: an integer greater than 0 if one or
     *         more keys were removed 0 if none of the specified key existed
     */
    
    public Long del(String... keys)
    {
    	long startTime = System.currentTimeMillis();
    	try {	
		// The keys are removed in one server command, and the reply counts only the keys that
		// existed. del("a", "b", "c") with only "b" present returns 1.
		return jedis.del(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("del", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("del", startTime);
		}
		
    }

     /**
     * Remove the specified keys. If a given key does not exist no operation is
     * performed for this key. The command returns the number of keys removed.
     * 
     * @param key
     * @return Integer reply, specifically: an integer greater than 0 if one or
     *         more keys were removed 0 if none of the specified key existed
     */
    
    public Long del(String key)
    {
    	long startTime = System.currentTimeMillis();
    	try {
		// A single String argument resolves here rather than to the varargs overload. Both
		// overloads report as "del".
		return jedis.del(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("del", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("del", startTime);
		}
		
    }
   
    /**
     * Same reply as del(String...), but the server reclaims the memory of large values in the
     * background, so this returns without waiting for that work. Both unlink overloads record
     * under "unlink".
     */
    public Long unlink(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
	return jedis.unlink(keys);
	
    	 } catch (Exception ex) {
	        recordJedisError("unlink", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("unlink", startTime);
		}
		
    }

    /**
     * Chosen for a single key argument, as with del(String).
     */
    public Long unlink(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.unlink(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("unlink", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("unlink", startTime);
		}
		
    }

     /**
     * Return the type of the value stored at key in form of a string. The type
     * can be one of "none", "string", "list", "set".
     * 
     * @param key
     * @return Status code reply, specifically: "none" if the key does not exist
     *         "string" if the key contains a String value "list" if the key
     *         contains a List value "set" if the key contains a Set value
     *         "zset" if the key contains a Sorted Set value "hash" if the key
     *         contains a Hash value
     */
    
    public String type(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.type(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("type", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("type", startTime);
		}
		
    }

    /**
     * Return a randomly selected key from the currently selected DB.
     * 
     * @return Single line reply, specifically the randomly selected key or an
     *         empty string is the database is empty
     */
    
    public String randomKey()
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.randomKey();
		
    	 } catch (Exception ex) {
	        recordJedisError("randomKey", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("randomKey", startTime);
		}
		
    }

    /**
     * Atomically renames the key oldkey to newkey. If the source and
     * destination name are the same an error is returned. If newkey already
     * exists it is overwritten.
     * 
     * @param oldkey
     * @param newkey
     * @return Status code repy
     */
    
    public String rename(String oldkey, String newkey)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing oldkey makes the server reply with an error, which is reported under "rename"
		// and rethrown. Any value already at newkey is replaced, and the renamed key keeps the
		// time-to-live of oldkey.
		return jedis.rename(oldkey, newkey);
		
    	 } catch (Exception ex) {
	        recordJedisError("rename", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("rename", startTime);
		}
		
    }

    /**
     * Rename oldkey into newkey but fails if the destination key newkey already
     * exists.
     * 
     * @param oldkey
     * @param newkey
     * @return Integer reply, specifically: 1 if the key was renamed 0 if the
     *         target key already exist
     */
    
    public Long renamenx(String oldkey, String newkey)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing oldkey is also a server error here. A reply of 0 therefore means only that
		// newkey already existed.
		return jedis.renamenx(oldkey, newkey);
		
    	 } catch (Exception ex) {
	        recordJedisError("renamenx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("renamenx", startTime);
		}
		
    }

    /**
     * Set a timeout on the specified key. After the timeout the key will be
     * automatically deleted by the server. A key with an associated timeout is
     * said to be volatile in Redis terminology.
     * <p>
     * Voltile keys are stored on disk like the other keys, the timeout is
     * persistent too like all the other aspects of the dataset. Saving a
     * dataset containing expires and stopping the server does not stop the flow
     * of time as Redis stores on disk the time when the key will no longer be
     * available as Unix time, and not the remaining seconds.
     * <p>
     * It is possible to undo the expire at
     * all turning the key into a normal key using the {@link #persist(String)
     * PERSIST} command.
     * <p>
     * Time complexity: O(1)
     * 
     * @param key
     * @param seconds
     * @return Integer reply, specifically: 1: the timeout was set. 0: the
     *         timeout was not set, for instance because the key does not
     *         exist.
     */
   
    public Long expire(String key, int seconds)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A zero or negative seconds value deletes the key at once instead of setting a timeout.
		// seconds is an int, so a longer timeout needs pexpire or expireAt.
		return jedis.expire(key, seconds);
		
    	 } catch (Exception ex) {
	        recordJedisError("expire", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("expire", startTime);
		}
		
    }

    /**
     * EXPIREAT works exactly like {@link #expire(String, int) EXPIRE} but
     * instead to get the number of seconds representing the Time To Live of the
     * key as a second argument (that is a relative way of specifying the TTL),
     * it takes an absolute one in the form of a UNIX timestamp (Number of
     * seconds elapsed since 1 Gen 1970).
     * <p>
     * It is possible to undo the expire at
     * all turning the key into a normal key using the {@link #persist(String)
     * PERSIST} command.
     * <p>
     * Time complexity: O(1)
     * 
     * @param key
     * @param unixTime
     * @return Integer reply, specifically: 1: the timeout was set. 0: the
     *         timeout was not set, for instance because the key does not
     *         exist.
     */
    
    public Long expireAt(String key, long unixTime)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The unit is seconds since the epoch, and a timestamp already in the past deletes the key
		// immediately. For example, System.currentTimeMillis() / 1000 + 60 expires the key in one
		// minute. Passing raw milliseconds here would set an expiry far in the future; pexpireAt
		// takes milliseconds.
		return jedis.expireAt(key, unixTime);
		
    	 } catch (Exception ex) {
	        recordJedisError("expireAt", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("expireAt", startTime);
		}
		
    }

     /**
     * The TTL command returns the remaining time to live in seconds of a key that has an
     * {@link  #expire(String, int) EXPIRE} set. This introspection capability allows a Redis client
     * to check how many seconds a given key will continue to be part of the dataset.
     * 
     * @param key
     * @return Integer reply, returns the remaining time to live in seconds of a key that has an
     *         {@link #expire(String, int) EXPIRE}. If the Key does not exists or does not have an
     *         associated expire, -1 is returned.
     */
    
    public Long ttl(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.ttl(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("ttl", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("ttl", startTime);
		}
		
    }

     /**
     * Alters the last access time of a key(s). A key is ignored if it does not
     * exist.
     * 
     * @param keys
     * @return Integer reply, specifically: The number of keys that were touched.
     */
    
    public Long touch(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A single String argument binds to touch(String). Both overloads report under "touch".
		return jedis.touch(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("touch", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("touch", startTime);
		}
		
    }

    /**
     * Alters the last access time of a key(s). A key is ignored if it does not
     * exist.
     * 
     * @param key
     * @return Integer reply, specifically: The number of keys that were touched.
     */
    
    public Long touch(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.touch(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("touch", ex.getMessage());
	        throw ex;
	    }
	    finally {	 
			 recordJedisUsage("touch", startTime);
		}
		
    }

    /**
     * Move the specified key from the currently selected DB to the specified
     * destination DB. Note that this command returns 1 only if the key was
     * successfully moved, and 0 if the target key was already there or if the
     * source key was not found at all, so it is possible to use MOVE as a
     * locking primitive.
     * 
     * @param key
     * @param dbIndex
     * @return Integer reply, specifically: 1 if the key was moved 0 if the key
     *         was not moved because already present on the target DB or was not
     *         found in the current DB.
     */
    
    public Long move(String key, int dbIndex)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// dbIndex must be a database number the server accepts. Moving to the database the
		// connection already uses is rejected with an error.
		return jedis.move(key, dbIndex);
		
    	 } catch (Exception ex) {
	        recordJedisError("move", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("move", startTime);
		}
		
    }

    /**
     * GETSET is an atomic set this value and return the old value command. Set
     * key to the string value and return the old value stored at key. The
     * string can't be longer than 1073741824 bytes (1 GB).
     * 
     * @param key
     * @param value
     * @return Bulk reply
     */
    
    public String getSet(String key, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The old value is returned and the new one stored in one server step, so no other client
		// sees a state between the two. A missing key returns null.
		return jedis.getSet(key, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("getSet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("getSet", startTime);
		}
		
    }

    /**
     * Get the values of all the specified keys. If one or more keys don't exist
     * or is not of type String, a 'nil' value is returned instead of the value
     * of the specified key, but the operation never fails.
     * 
     * @param keys
     * @return Multi bulk reply
     */
    
    public List<String> mget(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The list has one entry per requested key, in request order, with null where a key is
		// missing or not a string. Duplicate keys yield duplicate entries: mget("a", "x", "a")
		// with only "a" set returns the value of "a", then null, then the value again.
		return jedis.mget(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("mget", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("mget", startTime);
		}
		
    }

    /**
     * SETNX works exactly like {@link #set(String, String) SET} with the only
     * difference that if the key already exists no operation is performed.
     * SETNX actually means "SET if Not eXists".
     * 
     * @param key
     * @param value
     * @return Integer reply, specifically: 1 if the key was set 0 if the key
     *         was not set
     */
   
    public Long setnx(String key, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Unlike set with SetParams and NX, this cannot attach an expiry in the same command. A
		// separate expire call leaves a window in which the key exists without a timeout.
		return jedis.setnx(key, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("setnx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("setnx", startTime);
		}
		
    }

    /**
     * The command is exactly equivalent to the following group of commands: SET
     * + EXPIRE. The operation is atomic.
     * <p>
     * Time complexity: O(1)
     * 
     * @param key
     * @param seconds
     * @param value
     * @return Status code reply
     */
    
    public String setex(String key, int seconds, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// seconds must be positive. Zero or a negative value makes the server reject the command,
		// which is reported and rethrown.
		return jedis.setex(key, seconds, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("setex", ex.getMessage());
	        throw ex;
	    }
	    finally {	
			 recordJedisUsage("setex", startTime);
		}
		
    }

    /**
     * Set the the respective keys to the respective values. MSET will replace
     * old values with new values, while {@link #msetnx(String...) MSETNX} will
     * not perform any operation at all even if just a single key already
     * exists.
     * <p>
     * Because of this semantic MSETNX can be used in order to set different
     * keys representing different fields of an unique logic object in a way
     * that ensures that either all the fields or none at all are set.
     * <p>
     * Both MSET and MSETNX are atomic operations. This means that for instance
     * if the keys A and B are modified, another client talking to Redis can
     * either see the changes to both A and B at once, or no modification at
     * all.
     * 
     * @param keysvalues
     * @see #msetnx(String...)
     * @return Status code reply
     */
   
    public String mset(String... keysvalues)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Arguments alternate key and value: mset("a", "1", "b", "2") sets a to "1" and b to "2".
		// An odd number of arguments is rejected by the server with a wrong-arguments error.
		return jedis.mset(keysvalues);
		
    	 } catch (Exception ex) {
	        recordJedisError("mset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("mset", startTime);
		}
		
    }

    /**
     * Set the the respective keys to the respective values.
     * {@link #mset(String...) MSET} will replace old values with new values,
     * while MSETNX will not perform any operation at all even if just a single
     * key already exists.
     * <p>
     * Because of this semantic MSETNX can be used in order to set different
     * keys representing different fields of an unique logic object in a way
     * that ensures that either all the fields or none at all are set.
     * <p>
     * Both MSET and MSETNX are atomic operations. This means that for instance
     * if the keys A and B are modified, another client talking to Redis can
     * either see the changes to both A and B at once, or no modification at
     * all.
     * 
     * @see #mset(String...)
     * 
     * @param keysvalues
     * @return Integer reply, specifically: 1 if the all the keys were set 0 if
     *         no key was set (at least one key already existed)
     */
    
    public Long msetnx(String... keysvalues)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Nothing is written unless none of the keys exist. With "b" already present, msetnx("a",
		// "1", "b", "2") returns 0 and leaves "a" unset too.
		return jedis.msetnx(keysvalues);
		
    	 } catch (Exception ex) {
	        recordJedisError("msetnx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("msetnx", startTime);
		}
		
    }

    /**
     * DECRBY work just like {@link #decr(String) DECR} but instead to decrement
     * by 1 the decrement is integer.
     * <p>
     * INCR commands are limited to 64 bit signed integers.
     * <p>
     * Note: this is actually a string operation, that is, in Redis there are
     * not "integer" types. Simply the string stored at the key is parsed as a
     * base 10 64 bit signed integer, incremented, and then converted back as a
     * string.
     * <p>
     * Time complexity: O(1)
     * 
     * @see #incr(String)
     * @see #decr(String)
     * @see #incrBy(String, long)
     * 
     * @param key
     * @param decrement
     * @return Integer reply, this commands will reply with the new value of key
     *         after the increment.
     */

    public Long decrBy(String key, long decrement)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A negative decrement increases the value: decrBy("n", -5) on "10" stores "15". A value
		// that does not parse as a 64-bit integer, or a result that overflows, is a server error.
		return jedis.decrBy(key, decrement);
		
    	 } catch (Exception ex) {
	        recordJedisError("decrBy", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("decrBy", startTime);
		}
		
    }

    /**
     * Decrement the number stored at key by one. If the key does not exist or
     * contains a value of a wrong type, set the key to the value of "0" before
     * to perform the decrement operation.
     * <p>
     * INCR commands are limited to 64 bit signed integers.
     * <p>
     * Note: this is actually a string operation, that is, in Redis there are
     * not "integer" types. Simply the string stored at the key is parsed as a
     * base 10 64 bit signed integer, incremented, and then converted back as a
     * string.
     * 
     * @see #incr(String)
     * @see #incrBy(String, long)
     * @see #decrBy(String, long)
     * 
     * @param key
     * @return Integer reply, this commands will reply with the new value of key
     *         after the increment.
     */
    
    public Long decr(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key counts as 0, so the first decr on a new key returns -1.
		return jedis.decr(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("decr", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("decr", startTime);
		}
		
    }

     /**
     * INCRBY work just like {@link #incr(String) INCR} but instead to increment
     * by 1 the increment is integer.
     * <p>
     * INCR commands are limited to 64 bit signed integers.
     * <p>
     * Note: this is actually a string operation, that is, in Redis there are
     * not "integer" types. Simply the string stored at the key is parsed as a
     * base 10 64 bit signed integer, incremented, and then converted back as a
     * string.
     * <p>
     * Time complexity: O(1)
     * 
     * @see #incr(String)
     * @see #decr(String)
     * @see #decrBy(String, long)
     * 
     * @param key
     * @param increment
     * @return Integer reply, this commands will reply with the new value of key
     *         after the increment.
     */
    
    public Long incrBy(String key, long increment)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// incrBy("n", 5) on a key holding "10" stores "15" and returns 15. The stored value stays
		// a decimal string.
		return jedis.incrBy(key, increment);
		
    	 } catch (Exception ex) {
	        recordJedisError("incrBy", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("incrBy", startTime);
		}
		
    }

    /**
     * INCRBYFLOAT work just like {@link #incrBy(String, long) INCRBY} but
     * increment by floats instead of integers.
     * <p>
     * INCRBYFLOAT commands are limited to double precision floating point
     * values.
     * <p>
     * Note: this is actually a string operation, that is, in Redis there are
     * not "double" types. Simply the string stored at the key is parsed as a
     * base double precision floating point value, incremented, and then
     * converted back as a string. There is no DECRYBYFLOAT but providing a
     * negative value will work as expected.
     * 
     * @param key
     * @param increment
     * @return Double reply, this commands will reply with the new value of key
     *         after the increment.
     */
    
    public Double incrByFloat(String key, double increment)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Example: a key holding "10.5" incremented by 0.1 stores "10.6" and returns 10.6. A
		// result that would be NaN or infinite is rejected by the server.
		return jedis.incrByFloat(key, increment);
		
    	 } catch (Exception ex) {
	        recordJedisError("incrByFloat", ex.getMessage());
	        throw ex;
	    }
	    finally {	
			 recordJedisUsage("incrByFloat", startTime);
		}
		
    }

     /**
     * Increment the number stored at key by one.
     * @param key
     * @return Integer reply, the new value of key after the increment.
     */
    
    public Long incr(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key starts at 0, so the first incr returns 1. Incrementing past Long.MAX_VALUE
		// is a server error, not a wrap-around.
		return jedis.incr(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("incr", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("incr", startTime);
		}
		
    }

    /**
     * If the key already exists and is a string, this command appends the
     * provided value at the end of the string. If the key does not exist it is
     * created and set as an empty string, so APPEND will be similar to SET in
     * this special case.
     * 
     * @param key
     * @param value
     * @return Integer reply, specifically the total length of the string after
     *         the append operation.
     */
    
    public Long append(String key, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The reply is the length in bytes after appending: "Hello" followed by " World" returns
		// 11. Multi-byte characters add more than one each.
		return jedis.append(key, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("append", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("append", startTime);
		}
		
    }

     /**
     * Return a subset of the string from offset start to offset end (both
     * offsets are inclusive). Negative offsets can be used in order to provide
     * an offset starting from the end of the string. So -1 means the last char,
     * -2 the penultimate and so forth.
     * <p>
     * The function handles out of range requests without raising an error, but
     * just limiting the resulting range to the actual length of the string.
     * 
     * @param key
     * @param start
     * @param end
     * @return Bulk reply
     */
    
    public String substr(String key, int start, int end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Offsets are byte positions and both ends are inclusive: substr on "Hello" with 1 and 3
		// returns "ell".
		return jedis.substr(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("substr", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("substr", startTime);
		}
		
    }

     // Hash Commands

    /**
     * Set the specified hash field to the specified value. If key does not
     * exist, a new key holding a hash is created.
     * 
     * @param key
     * @param field
     * @param value
     * @return If the field already exists, and the HSET just produced an update
     *         of the value, 0 is returned, otherwise if a new field is created
     *         1 is returned.
     */
    
    public Long hset(String key, String field, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// This overload records under "hset" but does not increment HSET_NODE. The node therefore
		// reflects only calls to the map form.
		return jedis.hset(key, field, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("hset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hset", startTime);
		}
		
    }

     /**
     * Set the specified hash field to the specified value. if key does not
     * exist, a new key holding a hash is created.
     * 
     * @param key
     * @param hash
     *            Map<String, String>
     * @return If the field already exists, and the HSET just produced an update
     *         of the value, 0 is returned, otherwise if a new field is created
     *         1 is returned.
     */
    
    public Long hset(String key, Map<String, String> hash)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// With several fields the reply is the number of fields newly created. A map of three
		// entries where one field already existed returns 2. An empty map leaves HSET with no
		// field-value pairs, which the server rejects with a wrong-arguments error.
		return jedis.hset(key, hash);
		
    	 } catch (Exception ex) {
	        recordJedisError("hset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hset", startTime);
			 // Incremented in finally, after the usage record, so failed calls are counted too.
			 HSET_NODE.incrementCount();
		}
		
    }


    /**
     * Retrieve the value of the specified field of the hash found at the
     * specified key.
     * 
     * @param key
     * @param field
     * @return the value of the field of the hash or null
     */
    
    public String hget(String key, String field)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key or field returns null, not an exception.
		return jedis.hget(key, field);
		
    	 } catch (Exception ex) {
	        recordJedisError("hget", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hget", startTime);
			 // Counts every hget, whether or not it succeeded.
			 HGET_NODE.incrementCount();
		}
		
    }
    
    /**
     * Set the specified hash field to the specified value if the field not
     * exists.
     * <b>Time complexity:</b> O(1)
     * @param key
     * @param field
     * @param value
     * @return If the field already exists, 0 is returned, otherwise if a new
     *         field is created 1 is returned.
     */
    public Long hsetnx(String key, String field, String value) {
    	long startTime = System.currentTimeMillis();
    	try {
		// An existing field is left unchanged and 0 is returned. A missing key is created.
		return jedis.hsetnx(key, field, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("hsetnx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hsetnx", startTime);
		}
		
	}

     /**
     * Set the respective fields to the respective values. HMSET replaces old
     * values with new values.
     * <p>
     * Time complexity: O(N) (with N being the number of fields)
     * 
     * @param key
     * @param hash
     * @return Return OK or Exception if hash is empty
     */
    
    public String hmset(String key, Map<String, String> hash)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// All fields go to the server in one command, so other clients never see only part of the
		// map applied.
		return jedis.hmset(key, hash);
		
    	 } catch (Exception ex) {
	        recordJedisError("hmset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hmset", startTime);
			 // Counted even when the call throws, including the empty-map failure noted above.
			 HMSET_NODE.incrementCount();
		}
		
    }

     /**
     * Retrieve the values associated to the specified fields.
     * <p>
     * If some of the specified fields do not exist, nil values are returned.
     * Non existing keys are considered like empty hashes.
     * <p>
     * <b>Time complexity:</b> O(N) (with N being the number of fields)
     * 
     * @param key
     * @param fields
     * @return Multi Bulk Reply specifically a list of all the values associated
     *         with the specified fields, in the same order of the request.
     */
    
    public List<String> hmget(String key, String... fields)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The result always has one entry per requested field, in request order, with null for
		// each absent field.
		return jedis.hmget(key, fields);
		
    	 } catch (Exception ex) {
	        recordJedisError("hmget", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hmget", startTime);
		}
		
    }

    /**
     * Increment the number stored at field in the hash at key by value. If key
     * does not exist, a new key holding a hash is created. If field does not
     * exist or holds a string, the value is set to 0 before applying the
     * operation. Since the value argument is signed you can use this command to
     * perform both increments and decrements.
     * <p>
     * The range of values supported by HINCRBY is limited to 64 bit signed
     * integers.
     * <p>
     * <b>Time complexity:</b> O(1)
     * 
     * @param key
     * @param field
     * @param value
     * @return Integer reply The new value at field after the increment
     *         operation.
     */
    
    public Long hincrBy(String key, String field, long value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Example: hincrBy("h", "f", -3) on a field holding "5" stores "2" and returns 2.
		return jedis.hincrBy(key, field, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("hincrBy", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hincrBy", startTime);
		}
		
    }

    /**
     * Increment the specified field of an hash stored at key, and representing
     * a floating point number, by the specified increment. If the increment
     * value is negative, the result is to have the hash field value decremented
     * instead of incremented. If the field does not exist, it is set to 0 before
     * performing the operation.
     * <p>
     * The precision of the output is fixed at 17 digits after the decimal point
     * regardless of the actual internal precision of the computation.
     * <p>
     * <b>Time complexity:</b> O(1)
     * 
     * @param key
     * @param field
     * @param value
     * @return Double precision floating point reply The new value at field after
     *         the increment operation.
     */
    
    public Double hincrByFloat(String key, String field, double value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.hincrByFloat(key, field, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("hincrByFloat", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hincrByFloat", startTime);
		}
		
    }

     /**
     * Test for existence of a specified field in a hash. Cost O(1)
     * 
     * @param key
     * @param field
     * @return Return 1 if the hash stored at key contains the specified field.
     *         Return 0 if the key is not found or the field is not present.
     */
   
    public Boolean hexists(String key, String field)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.hexists(key, field);
		
    	 } catch (Exception ex) {
	        recordJedisError("hexists", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hexists", startTime);
		}
		
    }

     /**
     * Remove the specified field from an hash stored at key.
     * <p>
     * <b>Time complexity:</b> O(1)
     * 
     * @param key
     * @param fields
     * @return If the field was present in the hash it is deleted and 1 is
     *         returned, otherwise 0 is returned and no operation is performed.
     */
    
    public Long hdel(String key, String... fields)
    {
	long startTime = System.currentTimeMillis();
	try {
		// With several fields the reply counts only those that existed: hdel("h", "a", "b") with
		// only "a" present returns 1. Removing the last field deletes the key itself.
		return jedis.hdel(key, fields);
		
    	 } catch (Exception ex) {
	        recordJedisError("hdel", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hdel", startTime);
			 // Counted after the usage record, on both success and failure.
			 HDEL_NODE.incrementCount();
		}
	
    }

    /**
     * Return the number of items in a hash.
     * <p>
     * <b>Time complexity:</b> O(1)
     * 
     * @param key
     * @return The number of entries (fields) contained in the hash stored at
     *         key. If the specified key does not exist, 0 is returned assuming
     *         an empty hash.
     */
    
    public Long hlen(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.hlen(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("hlen", ex.getMessage());
	        throw ex;
	    }
	    finally {	
			 recordJedisUsage("hlen", startTime);
		}
		
    }

     /**
     * Return all the fields in a hash.
     * <p>
     * <b>Time complexity:</b> O(N), where N is the total number of entries
     * 
     * @param key
     * @return All the fields names contained into a hash.
     */
    
    public Set<String> hkeys(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key gives an empty set. The whole hash comes back in one reply, so a large
		// hash occupies the server for one long call; hscan walks it in steps instead.
		return jedis.hkeys(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("hkeys", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hkeys", startTime);
		}
		
    }

     /**
     * Return all the values in a hash.
     * <p>
     * <b>Time complexity:</b> O(N), where N is the total number of entries
     * 
     * @param key
     * @return All the fields values contained into a hash.
     */
    
    public List<String> hvals(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Same single-reply cost as hkeys. The order of values matches no particular field order.
		return jedis.hvals(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("hvals", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hvals", startTime);
		}
		
    }

  
     /**
     * Return all the fields and associated values in a hash.
     * <p>
     * <b>Time complexity:</b> O(N), where N is the total number of entries
     * 
     * @param key
     * @return All the fields and values contained into a hash.
     */
    
    public Map<String, String> hgetAll(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key yields an empty map rather than null. The full hash is sent in one reply.
		return jedis.hgetAll(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("hgetAll", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hgetAll", startTime);
			 // Counted in finally, so the node total includes failed calls.
			 HGETALL_NODE.incrementCount();
		}
		
    }


     // List Commands

     /**
     * Add the string value to the head (LPUSH) or tail (RPUSH) of the list
     * stored at key. If the key does not exist an empty list is created just
     * before the append operation. If the key exists but is not a List an error
     * is returned.
     * 
     * @param key
     * @param strings
     * @return Integer reply, specifically, the number of elements inside the
     *         list after the push operation.
     */
    
    public Long rpush(String key, String... strings)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The strings are appended in argument order: rpush("l", "a", "b") on an empty list gives
		// [a, b] and returns 2.
		return jedis.rpush(key, strings);
		
    	 } catch (Exception ex) {
	        recordJedisError("rpush", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("rpush", startTime);
		}
		
    }

    /**
     * Add the string value to the head (LPUSH) or tail (RPUSH) of the list
     * stored at key. If the key does not exist an empty list is created just
     * before the append operation. If the key exists but is not a List an error
     * is returned.
     * 
     * @param key
     * @param strings
     * @return Integer reply, specifically, the number of elements inside the
     *         list after the push operation.
     */
    
    public Long lpush(String key, String... strings)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Each string is pushed to the head in turn, so the order ends up reversed: lpush("l",
		// "a", "b") on an empty list gives [b, a].
		return jedis.lpush(key, strings);
		
    	 } catch (Exception ex) {
	        recordJedisError("lpush", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("lpush", startTime);
		}
		
    }

     /**
     * Return the length of the list stored at the specified key. If the key
     * does not exist zero is returned (the same behaviour as for empty lists).
     * If the value stored at key is not a list an error is returned.
     * 
     * @param key
     * @return The length of the list.
     */
    
    public Long llen(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.llen(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("llen", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("llen", startTime);
		}
		
    }

     /**
     * Return the specified elements of the list stored at the specified key.
     * Start and end are zero-based indexes. 0 is the first element of the list
     * (the list head), 1 the next element and so on.
     * <p>
     * For example LRANGE foobar 0 2 will return the first three elements of the
     * list.
     * <p>
     * start and end can also be negative numbers indicating offsets from the
     * end of the list. For example -1 is the last element of the list, -2 the
     * penultimate element and so on.
     * <p>
     * Indexes out of range will not produce an error: if start is over the end
     * of the list, or start > end, an empty list is returned. If end is over
     * the end of the list Redis will threat it just like the last element of
     * the list.
     * 
     * @param key
     * @param start
     * @param end
     * @return Multi bulk reply, specifically a list of elements in the
     *         specified range.
     */
    
    public List<String> lrange(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Both ends are inclusive. lrange(key, 0, -1) returns the whole list, and lrange(key, 0,
		// 0) returns only the first element.
		return jedis.lrange(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("lrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("lrange", startTime);
		}
		
    }

     /**
     * Trim an existing list so that it will contain only the specified range of
     * elements specified. Start and end are zero-based indexes. 0 is the first
     * element of the list (the list head), 1 the next element and so on.
     * <p>
     * For example LTRIM foobar 0 2 will modify the list stored at foobar key so
     * that only the first three elements of the list will remain.
     * <p>
     * start and end can also be negative numbers indicating offsets from the
     * end of the list. For example -1 is the last element of the list, -2 the
     * penultimate element and so on.
     * <p>
     * Indexes out of range will not produce an error: if start is over the end
     * of the list, or start > end, an empty list is left as value. If end
     * over the end of the list Redis will threat it just like the last element
     * of the list.
     * <p>
     * Hint: the obvious use of LTRIM is together with LPUSH/RPUSH. For example:
     * 
     * <pre>
     * lpush(&quot;mylist&quot;, &quot;someelement&quot;);
     * ltrim(&quot;mylist&quot;, 0, 99);
     * </pre>
     * 
     * The above two commands will push elements in the list taking care that
     * the list will not grow without limits. This is very useful when using
     * Redis to store logs for example. It is important to note that when used
     * in this way LTRIM is an O(1) operation because in the average case just
     * one element is removed from the tail of the list.
     * 
     * @param key
     * @param start
     * @param end
     * @return Status code reply
     */
    
    public String ltrim(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.ltrim(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("ltrim", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("ltrim", startTime);
		}
		
    }

    /**
     * Return the specified element of the list stored at the specified key. 0
     * is the first element, 1 the second and so on. Negative indexes are
     * supported, for example -1 is the last element, -2 the penultimate and so
     * on.
     * <p>
     * If the value stored at key is not of list type an error is returned. If
     * the index is out of range a 'nil' reply is returned.
     * <p>
     * Note that even if the average time complexity is O(n) asking for the
     * first or the last element of the list is O(1).
     * 
     * @param key
     * @param index
     * @return Bulk reply, specifically the requested element
     */
  
    public String lindex(String key, long index)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.lindex(key, index);
		
    	 } catch (Exception ex) {
	        recordJedisError("lindex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("lindex", startTime);
		}
		
    }

     /**
     * Set a new value as the element at index position of the List at key.
     * 
     * @param key
     * @param index
     * @param value
     * @return
     */
    
    public String lset(String key, long index, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// An index outside the list, or a missing key, makes the server reply with an error, which
		// is reported under "lset" and rethrown.
		return jedis.lset(key, index, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("lset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("lset", startTime);
		}
		
    }

     /**
     * Remove the first count occurrences of the value element from the list. If
     * count is zero all the elements are removed. If count is negative elements
     * are removed from tail to head, instead to go from head to tail that is
     * the normal behaviour. So for example LREM with count -2 and hello as
     * value to remove against the list (a,b,c,hello,x,hello,hello) will lave
     * the list (a,b,c,hello,x). The number of removed elements is returned as
     * an integer, see below for more information about the returned value. Note
     * that non existing keys are considered like empty lists by LREM, so LREM
     * against non existing keys will always return 0.
     * 
     * @param key
     * @param count
     * @param value
     * @return Integer Reply, specifically: The number of removed elements if
     *         the operation succeeded
     */
    
    public Long lrem(String key, long count, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.lrem(key, count, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("lrem", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("lrem", startTime);
		}
		
    }

     /**
     * Atomically return and remove the first (LPOP) or last (RPOP) element of
     * the list. For example if the list contains the elements "a","b","c" LPOP
     * will return "a" and the list will become "b","c".
     * <p>
     * If the key does not exist or the list is already empty the special value
     * 'nil' is returned.
     * 
     * @see #rpop(String)
     * 
     * @param key
     * @return Bulk reply
     */
   
    public String lpop(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.lpop(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("lpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("lpop", startTime);
		}
		
    }

     /**
     * Atomically return and remove the first (LPOP) or last (RPOP) element of
     * the list. For example if the list contains the elements "a","b","c" RPOP
     * will return "c" and the list will become "a","b".
     * <p>
     * If the key does not exist or the list is already empty the special value
     * 'nil' is returned.
     * 
     * @see #lpop(String)
     * 
     * @param key
     * @return Bulk reply
     */
    
    public String rpop(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.rpop(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("rpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("rpop", startTime);
		}
		
    }

    /**
     * Atomically return and remove the last (tail) element of the srckey list,
     * and push the element as the first (head) element of the dstkey list. For
     * example if the source list contains the elements "a","b","c" and the
     * destination list contains the elements "foo","bar" after an RPOPLPUSH
     * command the content of the two lists will be "a","b" and "c","foo","bar".
     * <p>
     * If the key does not exist or the list is already empty the special value
     * 'nil' is returned. If the srckey and dstkey are the same the operation is
     * equivalent to removing the last element from the list and pushing it as
     * first element of the list, so it's a "list rotation" command.
     * 
     * @param srckey
     * @param dstkey
     * @return Bulk reply
     */
  
    public String rpoplpush(String srckey, String dstkey)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.rpoplpush(srckey, dstkey);
		
    	 } catch (Exception ex) {
	        recordJedisError("rpoplpush", ex.getMessage());
	        throw ex;
	    }
	    finally {  	
			 recordJedisUsage("rpoplpush", startTime);
		}
		
    }

     // Set commands

     /**
     * Add the specified member to the set value stored at key. If member is
     * already a member of the set no operation is performed. If key does not
     * exist a new set with the specified member as sole member is created. If
     * the key exists but does not hold a set value an error is returned.
     * 
     * @param key
     * @param members
     * @return Integer reply, specifically: 1 if the new element was added 0 if
     *         the element was already a member of the set
     */
    
    public Long sadd(String key, String... members)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Members already in the set are not counted: sadd("s", "a", "b", "a") on an empty set
		// returns 2.
		return jedis.sadd(key, members);
		
    	 } catch (Exception ex) {
	        recordJedisError("sadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sadd", startTime);
		}
		
    }

     /**
     * Return all the members (elements) of the set value stored at key. This is
     * just syntax glue for {@link #sinter(String...)} SINTER.
     * 
     * @param key
     * @return Multi bulk reply
     */
    
    public Set<String> smembers(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Returns the whole set in one reply. For large sets, sscan spreads the work over several
		// calls.
		return jedis.smembers(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("smembers", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("smembers", startTime);
		}
		
    }

     /**
     * Remove the specified member from the set value stored at key. If member
     * was not a member of the set no operation is performed. If key does not
     * hold a set value an error is returned.
     * 
     * @param key
     * @param members
     * @return Integer reply, specifically: 1 if the new element was removed 0
     *         if the new element was not a member of the set
     */
    
    public Long srem(String key, String... members)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// With several members the reply counts only those that were present. Removing the last
		// member deletes the key.
		return jedis.srem(key, members);
		
    	 } catch (Exception ex) {
	        recordJedisError("srem", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("srem", startTime);
		}
		
    }

     /**
     * Remove a random element from a Set returning it as return value. If the
     * Set is empty or the key does not exist, a nil object is returned.
     * <p>
     * The {@link #srandmember(String)} command does a similar work but the
     * returned element is not removed from the Set.
     * 
     * @param key
     * @return Bulk reply
     */
    
    public String spop(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.spop(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("spop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("spop", startTime);
		}
		
    }

     /**
     * @see #spop(String)
     * @param key
     * @param count
     * @return
     */
   
    public Set<String> spop(String key, long count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Removes up to count members. If the set holds fewer, all of them are returned and the
		// key is deleted.
		return jedis.spop(key, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("spop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("spop", startTime);
		}
		
    }

     /**
     * Move the specified member from the set at srckey to the set at dstkey.
     * This operation is atomic, in every given moment the element will appear
     * to be in the source or destination set for accessing clients.
     * <p>
     * If the source set does not exist or does not contain the specified
     * element no operation is performed and zero is returned, otherwise the
     * element is removed from the source set and added to the destination set.
     * On success one is returned, even if the element was already present in
     * the destination set.
     * <p>
     * An error is raised if the source or destination keys contain a non Set
     * value.
     * 
     * @param srckey
     * @param dstkey
     * @param member
     * @return Integer reply, specifically: 1 if the element was moved 0 if the
     *         element was not found on the first set and no operation was
     *         performed
     */
   
    public Long smove(String srckey, String dstkey, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.smove(srckey, dstkey, member);
		
    	 } catch (Exception ex) {
	        recordJedisError("smove", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("smove", startTime);
		}
		
    }

     /**
     * Return the set cardinality (number of elements). If the key does not
     * exist 0 is returned, like for empty sets.
     * 
     * @param key
     * @return Integer reply, specifically: the cardinality (number of elements)
     *         of the set as an integer.
     */
    
    public Long scard(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.scard(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("scard", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("scard", startTime);
		}
		
    }

     /**
     * Return true if member is a member of the set stored at key, otherwise
     * false is returned.
     * 
     * @param key
     * @param member
     * @return Boolean reply, specifically: true if the element is a member of
     *         the set false if the element is not a member of the set OR if the
     *         key does not exist
     */
 
    public Boolean sismember(String key, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sismember(key, member);
		
    	 } catch (Exception ex) {
	        recordJedisError("sismember", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sismember", startTime);
		}
		
    }

     /**
     * Return the members of a set resulting from the intersection of all the
     * sets hold at the specified keys. Like in {@link #lrange(String, long, long)} LRANGE the
     * result is sent to the client as a multi-bulk reply (see the protocol
     * specification for more information). If just a single key is specified,
     * then this command produces the same result as
     * {@link #smembers(String) SMEMBERS}. Actually SMEMBERS is just syntax
     * sugar for SINTER.
     * <p>
     * Non existing keys are considered like empty sets, so if one of the keys
     * is missing an empty set is returned (since the intersection with an empty
     * set always is an empty set).
     * 
     * @param keys
     * @return Multi bulk reply, specifically the list of common elements.
     */
    
    public Set<String> sinter(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sinter(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sinter", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sinter", startTime);
		}
		
    }

     /**
     * This commnad works exactly like {@link #sinter(String...) SINTER} but
     * instead of being returned the resulting set is sotred as dstkey.
     * 
     * @param dstkey
     * @param keys
     * @return Status code reply
     */
    
    public Long sinterstore(String dstkey, String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// The reply is the size of the stored result. dstkey is overwritten whatever it held
		// before, and an empty result leaves dstkey deleted.
		return jedis.sinterstore(dstkey, keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sinterstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sinterstore", startTime);
		}
		
    }

     /**
     * Return the members of a set resulting from the union of all the sets hold
     * at the specified keys. Like in {@link #lrange(String, long, long)} LRANGE the result
     * is sent to the client as a multi-bulk reply (see the protocol
     * specification for more information). If just a single key is specified,
     * then this command produces the same result as
     * {@link #smembers(String) SMEMBERS}.
     * <p>
     * Non existing keys are considered like empty sets.
     * 
     * @param keys
     * @return Multi bulk reply, specifically the list of common elements.
     */
    
    public Set<String> sunion(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sunion(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sunion", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sunion", startTime);
		}
		
    }

     /**
     * This command works exactly like {@link #sunion(String...) SUNION} but
     * instead of being returned the resulting set is stored as dstkey. Any
     * existing value in dstkey will be over-written.
     * 
     * @param dstkey
     * @param keys
     * @return Status code reply
     */
    
    public Long sunionstore(String dstkey, String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Returns the number of members stored. dstkey may also be one of the source keys, since
		// the result is computed before it is written.
		return jedis.sunionstore(dstkey, keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sunionstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sunionstore", startTime);
		}
		
    }

     /**
     * Return the difference between the Set stored at key1 and all the Sets key2, ..., keyN
     * <p>
     * <b>Example:</b>
     * 
     * <pre>
     * key1 = [x, a, b, c]
     * key2 = [c]
     * key3 = [a, d]
     * SDIFF key1,key2,key3 => [x, b]
     * </pre>
     * 
     * Non existing keys are considered like empty sets.
     * <p>
     * <b>Time complexity:</b>
     * <p>
     * O(N) with N being the total number of elements of all the sets
     * 
     * @param keys
     * @return Return the members of a set resulting from the difference between
     *         the first set provided and all the successive sets.
     */
   
    public Set<String> sdiff(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Only the first key is the base. The order of the later keys does not matter, but
		// changing which key comes first changes the result.
		return jedis.sdiff(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sdiff", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sdiff", startTime);
		}
		
    }

     /**
     * This command works exactly like {@link #sdiff(String...) SDIFF} but
     * instead of being returned the resulting set is stored in dstkey.
     * 
     * @param dstkey
     * @param keys
     * @return Status code reply
     */
  
    public Long sdiffstore(String dstkey, String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Returns the size of the stored difference. An empty result leaves dstkey deleted.
		return jedis.sdiffstore(dstkey, keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("sdiffstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sdiffstore", startTime);
		}
		
    }

     /**
     * Return a random element from a Set, without removing the element. If the
     * Set is empty or the key does not exist, a nil object is returned.
     * <p>
     * The SPOP command does a similar work but the returned element is popped
     * (removed) from the Set.
     * 
     * @param key
     * @return Bulk reply
     */
    public String srandmember(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.srandmember(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("srandmember", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("srandmember", startTime);
		}
		
    }

     /**
     * The same as {@link #srandmember(String)} but return a list of elements.
     * @param key
     * @param count if positive number, return an array of distinct elements.<br>
     *        if negative number, the behavior change and the command is allowed to return 
     *        the same element multiple times.
     * @return
     */
    
    public List<String> srandmember(String key, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.srandmember(key, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("srandmember", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("srandmember", startTime);
		}
		
    }

     // Sorted Set commands

     /**
     * Add the specified member having the specifeid score to the sorted set
     * stored at key. If member is already a member of the sorted set the score
     * is updated, and the element reinserted in the right position to ensure
     * sorting. If key does not exist a new sorted set with the specified member
     * as sole member is crated. If the key exists but does not hold a sorted
     * set value an error is returned.
     * <p>
     * The score value can be the string representation of a double precision
     * floating point number.
     * <p>
     * For an introduction to sorted sets check the Introduction to Redis data
     * types page.
     * 
     * @param key
     * @param score
     * @param member
     * @return Integer reply, specifically: 1 if the new element was added 0 if
     *         the element was already a member of the sorted set and the score
     *         was updated
     */
    
    public Long zadd(String key, double score, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A member already present only has its score changed, and the reply is 0 in that case.
		return jedis.zadd(key, score, member);
		
    	 } catch (Exception ex) {
	        recordJedisError("zadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zadd", startTime);
		}
		
    }

    /**
     * add method
     * ZADD key [NX|XX] [CH] [INCR] score member [score member ...]
     * 
     * @param key
     * @param score
     * @param member
     * @param params
     * @return
     */
   
    public Long zadd(String key, double score, String member, ZAddParams params)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// With CH the reply also counts members whose score changed, not only new ones. With NX an
		// existing member keeps its old score and adds nothing to the reply.
		return jedis.zadd(key, score, member, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("zadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zadd", startTime);
		}
		
    }

     /**
     * @see #zadd(String, double, String)
     * @param key
     * @param scoreMembers
     * @return
     */
     
    public Long zadd(String key, Map<String, Double> scoreMembers)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Map keys are the members and map values their scores, so {"a"=1.0, "b"=2.0} adds two
		// members. The reply counts only new members.
		return jedis.zadd(key, scoreMembers);
		
    	 } catch (Exception ex) {
			recordJedisError("zadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zadd", startTime);
		}
		
    }

     /**
     * zadd method with ZAddParams
     * @see #zadd(String, double, String, ZAddParams)
     * @param key
     * @param scoreMembers
     * @param params
     * @return
     */
    
    public Long zadd(String key, Map<String, Double> scoreMembers, ZAddParams params)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zadd(key, scoreMembers, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("zadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zadd", startTime);
		}
		
    }

     /**
     * Return the specified elements of the sorted set at the specified key.
     * Start and end are zero-based indexes. 0 is the first element of the
     * sorted set (the one with the lowest score), 1 the next element by score
     * and so on.
     * <p>
     * start and end can also be negative numbers indicating offsets from the
     * end of the sorted set, with -1 being the last element of the sorted set,
     * -2 the penultimate element and so on.
     * <p>
     * Indexes out of range will not produce an error. If start is larger than
     * the largest index in the sorted set, or start > end, an empty list is
     * returned. If end is larger than the end of the sorted set Redis will
     * treat it like the last element of the sorted set.
     * <p>
     * It's possible to pass the WITHSCORES option to the command to return the
     * elements togheter with their scores. So the return type of this command
     * changes from Multi Bulk Reply to Mutli Bulk Reply with scores (actually
     * a list of two-elements lists, being the first the element and the second
     * its score represented as a string). So for instance a normal reply
     * with two elements and their scores is a four elements list. 4) "a" 5)
     * "1" 6) "b" 7) "2" In the off chance you are using a very advanced
     * {@link Client} library, it's possible that it's able to return a more
     * semantic data structure, like an hash. In this case the two elements list
     * will be transformed in an hash with the scores as double precision
     * floating point number values (in the earlier example the hash value would
     * be "a"=>1, "b"=>2 this is the only case where the WITHSCORES option will
     * alter the reply structure.
     * 
     * @param key
     * @param start
     * @param end
     * @return Multi bulk reply specifically a list of elements in the specified
     *         range (optionally with their scores, in case the WITHSCOPES
     *         option is given).
     */
    
    public List<String> zrange(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Indexes are ranks, lowest score first, with both ends inclusive. zrange(key, 0, -1)
		// returns every member.
		return jedis.zrange(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrange", startTime);
		}
		
    }

    /**
     * Remove the specified member from the sorted set value stored at key. If
     * member was not a member of the set no operation is performed. If key does
     * not not hold a set value an error is returned.
     * 
     * @param key
     * @param members
     * @return Integer reply, specifically: 1 if the new element was removed 0
     *         if the new element was not a member of the set
     */
  
    public Long zrem(String key, String... members)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Counts only members that were present. Removing the last member deletes the key.
		return jedis.zrem(key, members);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrem", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrem", startTime);
		}
		
    }

     /**
     * If member already exists in the sorted set adds the increment to its
     * score and updates the position of the element in the sorted set
     * accordingly. If member does not already exist in the sorted set it is
     * added with increment as score (that is, like if the previous score was
     * virtually zero). If key does not exist a new sorted set with the
     * specified member as sole member is crated. If the key exists but does not
     * hold a sorted set value an error is returned.
     * <p>
     * The score value can be the string representation of a double precision
     * floating point number. It's possible to provide a negative value to
     * perform a decrement.
     * <p>
     * For an introduction to sorted sets check the Introduction to Redis data
     * types page.
     * 
     * @see #incr(String)
     * 
     * @param key
     * @param increment
     * @param member
     * @return The new score
     */
    
    public Double zincrby(String key, double increment, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// An absent member starts from 0: zincrby(key, 2.5, "m") on an empty set returns 2.5.
		return jedis.zincrby(key, increment, member);
		
    	 } catch (Exception ex) {
	        recordJedisError("zincrby", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zincrby", startTime);
		}
		
    }

     /**
     * @see #zincrby(String, double, String)
     * @param key
     * @param increment
     * @param member
     * @param params
     * @return
     */

   
    public Double zincrby(String key, double increment, String member, ZIncrByParams params)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// With XX a missing member is not created, and with NX an existing member is left alone.
		// In both cases the server replies with nil instead of a score.
		return jedis.zincrby(key, increment, member, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("zincrby", ex.getMessage());
	        throw ex;
	    }
	    finally {	
			 recordJedisUsage("zincrby", startTime);
		}
		
    }

     /**
     * Return the rank (or index) or member in the sorted set at key, with
     * scores being ordered from low to high.
     * <p>
     * When the given member does not exist in the sorted set, the special value
     * 'nil' is returned. The returned rank (or index) of the member is 0-based
     * for both commands.
     * <p>
     * <b>Time complexity:</b>
     * <p>
     * O(log(N))
     * 
     * @see #zrevrank(String, String)
     * 
     * @param key
     * @param member
     * @return Integer reply or a nil bulk reply, specifically: the rank of the
     *         element as an integer reply if the element exists. A nil bulk
     *         reply if there is no such element.
     */
   
    public Long zrank(String key, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
	    // Rank 0 is the lowest score. A missing member gives null.
	    return jedis.zrank(key, member);
	    
    	 } catch (Exception ex) {
	        recordJedisError("zrank", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrank", startTime);
		}
		
    }

     /**
     * 
     * @see #zrank(String, String)
     * @param key
     * @param member
     * @return
     */
    
    public Long zrevrank(String key, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
	    // Rank 0 is the highest score. For any member present, zrank + zrevrank equals zcard - 1;
	    // in a set of 5, a member with zrank 1 has zrevrank 3.
	    return jedis.zrevrank(key, member);
	    
    	 } catch (Exception ex) {
	        recordJedisError("zrevrank", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrank", startTime);
		}
		
    }

     /**
     * Return the specified elements of the sorted set at the specified key. Start and end are
     * zero-based indexes. 0 is the first element of the sorted set (the one with the lowest
     * score), 1 the next element by score and so on.
     * <p>
     * start and end can also be negative numbers indicating offsets from the end of the sorted
     * set, with -1 being the last element of the sorted set, -2 the penultimate element and so
     * on.
     * <p>
     * Indexes out of range will not produce an error. If start is larger than the largest index
     * in the sorted set, or start > end, an empty list is returned. If end is larger than the
     * end of the sorted set Redis will treat it like the last element of the sorted set.
     * <p>
     * It's possible to pass the WITHSCORES option to the command to return the elements togheter
     * with their scores. So the return type of this command changes from Multi Bulk Reply to
     * Mutli Bulk Reply with scores (actually a list of two-elements lists, being the first the
     * element and the second its score represented as a string). So for instance a normal reply
     * with two elements and their scores is a four elements list.
     * 4) "a"
     * 5) "1"
     * 6) "b"
     * 7) "2"
     * In the off chance you are using a very advanced {@link Client} library, it's possible that
     * it's able to return a more semantic data structure, like an hash. In this case the two
     * elements list will be transformed in an hash with the scores as double precision floating
     * point number values (in the earlier example the hash value would be "a"=>1, "b"=>2 this is
     * the only case where the WITHSCORES option will alter the reply structure.
     * 
     * @param key
     * @param start
     * @param end
     * @return Multi bulk reply specifically a list of elements in the specified range
     *         (optionally with their scores, in case the WITHSCOPES option is given).
     */
    
    public List<String> zrevrange(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// zrevrange(key, 0, 2) returns the three highest-scored members, highest first.
		return jedis.zrevrange(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrange", startTime);
		}
		
    }

     /**
     * @see #zrange(String, long, long)
     * @param key
     * @param start
     * @param end
     * @return
     */
    
    public List<Tuple> zrangeWithScores(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Each Tuple carries the member and its score, so no separate zscore lookups are needed.
		return jedis.zrangeWithScores(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeWithScores", startTime);
		}
		
    }

    /**
     * @see #zrevrange(String, long, long)
     * @param key
     * @param start
     * @param end
     * @return
     */
    
    public List<Tuple> zrevrangeWithScores(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeWithScores(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeWithScores", startTime);
		}
		
    }

     /**
     * Return the sorted set cardinality (number of elements). If the key does not exist 0 is
     * returned, like for empty sorted sets.
     * 
     * @param key
     * @return the cardinality (number of elements) of the set as an integer.
     */
    
    public Long zcard(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zcard(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("zcard", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zcard", startTime);
		}
		
    }

     /**
     * Return the score of the specified element of the sorted set at key. If the specified element
     * does not exist in the sorted set, or the key does not exist at all, a special 'nil' value is
     * returned.
     * <p>
     * <b>Time complexity:</b> O(1)
     * 
     * @param key
     * @param member
     * @return the score
     */
    
    public Double zscore(String key, String member)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zscore(key, member);
		
    	 } catch (Exception ex) {
	        recordJedisError("zscore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zscore", startTime);
		}
		
    }

    /**
     * Removes and returns up to count members with the highest scores in the sorted set stored at key.
     *
     * Case 1: The number of members in the sorted set is not enough to pop count members.
     *         If the number of members left in the set after popping are non-zero,
     *         then it returns a partial list of popped members.
     *         If zero members are there in the set then an empty list is returned.
     * Case 2: Not passing count defaults to 1.
     *
     * @param key
     * @return Top scoring member(s) or empty the list if the set is empty
     */
        
    public Tuple zpopmax(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zpopmax(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("zpopmax", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zpopmax", startTime);
		}
		
    }

    /**
     * Removes and returns up to count members with the highest scores in the sorted set stored at key.
     *
     * Case 1: The number of members in the sorted set is not enough to pop count members.
     *         If the number of members left in the set after popping are non-zero,
     *         then it returns a partial list of popped members.
     *         If zero members are there in the set then an empty list is returned.
     * Case 2: Not passing count defaults to 1.
     *
     * @param key
     * @param count specifies the number of members to pop.
     * @return Top scoring member(s) or empty the list if the set is empty
     */
      
    public List<Tuple> zpopmax(String key, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zpopmax(key, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zpopmax", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zpopmax", startTime);
		}
		
    }

    /**
     * Removes and returns up to count members with the lowest scores in the sorted set stored at key.
     *
     * Case 1: The number of members in the sorted set is not enough to pop count members.
     *         If the number of members left in the set after popping are non-zero,
     *         then it returns a partial list of popped members.
     *         If zero members are there in the set then an empty list is returned.
     * Case 2: Not passing count defaults to 1.
     *
     * @param key the key of sorted set.
     * @return Low scoring member(s) or empty the list if the set is empty
     */
      
    public Tuple zpopmin(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zpopmin(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("zpopmin", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zpopmin", startTime);
		}
		
    }

    /**
     * Removes and returns up to count members with the lowest scores in the sorted set stored at key.
     *
     * Case 1: The number of members in the sorted set is not enough to pop count members.
     *         If the number of members left in the set after popping are non-zero,
     *         then it returns a partial list of popped members.
     *         If zero members are there in the set then an empty list is returned.
     * Case 2: Not passing count defaults to 1.
     *
     * @param key the key of sorted set.
     * @param count specifies the number of members to pop.
     * @return Low scoring member(s) or empty the list if the set is empty
     */
      
    public List<Tuple> zpopmin(String key, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zpopmin(key, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zpopmin", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zpopmin", startTime);
		}
		
    }

     /**
     * Watch the given keys to determine execution of the MULTI/EXEC block
     * 
     * @param keys
     * @return Status code reply
     */
    
    public String watch(String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// WATCH is tied to this wrapper's single connection, so the later multi() and exec must
		// run through the same WMSJedis. If a watched key changes before exec, the server discards
		// the transaction. Only the watch itself is timed here.
		return jedis.watch(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("watch", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("watch", startTime);
		}
		
    }

   
    /**
     * Sorts numerically by default. A list or set holding non-numeric elements makes the server
     * reply with an error unless the SortingParams overload asks for alphabetic ordering.
     */
    public List<String> sort(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sort(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("sort", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sort", startTime);
		}
		
    }

   
    /**
     * All four sort overloads record under "sort", so their timings are merged.
     */
    public List<String> sort(String key, SortingParams sortingParameters)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sort(key, sortingParameters);
		
    	 } catch (Exception ex) {
	        recordJedisError("sort", ex.getMessage());
	        throw ex;
	    }
	    finally {	
			 recordJedisUsage("sort", startTime);
		}
		
    }

     /**
     * BLPOP (and BRPOP) is a blocking list pop primitive. You can see this commands as blocking
     * versions of LPOP and RPOP able to block if the specified keys don't exist or contain empty
     * lists.
     * <p>
     * The following is a description of the exact semantic. We describe BLPOP but the two
     * commands are identical, the only difference is that BLPOP pops the element from the left
     * (head) of the list, and BRPOP pops from the right (tail).
     * <p>
     * <b>Non blocking behavior</b>
     * <p>
     * When BLPOP is called, if at least one of the specified keys contain a non empty list, an
     * element is popped from the head of the list and returned to the caller together with the
     * name of the key (BLPOP returns a two elements array, the first element is the key, the
     * second the popped value).
     * <p>
     * Keys are scanned from left to right, so for instance if you issue BLPOP list1 list2 list3 0
     * against a dataset where list1 does not exist but list2 and list3 contain non empty lists,
     * BLPOP guarantees to return an element from the list stored at list2 (since it is the first
     * non empty list starting from the left).
     * <p>
     * <b>Blocking behavior</b>
     * <p>
     * If none of the specified keys exist, BLPOP blocks the connection until another client
     * performs a LPUSH or RPUSH operation against one of the keys.
     * <p>
     * Once new data is present on one of the lists, the client finally returns with the name of
     * the key unblocking it and the popped value.
     * <p>
     * When blocking, if a non-zero timeout is specified, the client will unblock returning a nil
     * special value if the specified amount of seconds passed without a push operation against at
     * least one of the specified keys.
     * <p>
     * The timeout argument is interpreted as an integer value. A timeout of zero means instead to
     * block forever.
     * <p>
     * <b>Multiple clients blocking for the same keys</b>
     * <p>
     * Multiple clients can block for the same key. They are put into a queue, so the first to be
     * served will be the one that started to wait earlier, in a first-blpop first-served fashion.
     * <p>
     * <b>blocking POP inside a MULTI/EXEC transaction</b>
     * <p>
     * BLPOP and BRPOP can be used with pipelining (sending multiple commands and reading the
     * replies in batch), but it does not make sense to use BLPOP or BRPOP inside a MULTI/EXEC
     * block (a Redis transaction).
     * <p>
     * The behavior of BLPOP inside MULTI/EXEC when the list is empty is to return a multi-bulk
     * nil reply, exactly what happens when the timeout is reached. If you like science fiction,
     * think at it like if inside MULTI/EXEC the time will flow at infinite speed :)
     * <p>
     * <b>Starvation</b>
     * <p>
     * Please note that list elements are served in FIFO style, since the
     * semantics of blocking operations is that blocked clients form a queue. However note that
     * this can slightly reorder all the blocked clients BLPOP/BRPOP in a multi threaded
     * environment (like a Java app where you have multiple threads issuing BLPOP).
     * <p>
     * As a side effect of this change a client blocking in a list pop operation in a failing
     * prolonged way (where this fact can be detected via the Redis slow log) is now more
     * vulnerable to starvation. It is simply not able to get a piece of the action because of the
     * high number of clients waiting for an element with BRPOP/BLPOP. The simplest course of
     * action here is to split this clients into multiple clients and accept the fact that this use
     * case was negatively affected.
     * <p>
     * Please make sure to understand the implications of this phenomenon if you are doing
     * something weird with your blocking list operations, like logging into redis or other
     * scenario where you monitor your redis instances using blocking list operations.
     * 
     * @param timeout
     *            in seconds
     * @param keys
     * @return BLPOP returns a two-elements array via a multi bulk reply in order to return both
     *         the unblocking key and the popped value.
     *         <p>
     *         When a non-zero timeout is specified, and the BLPOP operation timed out, the return
     *         value is a nil multi bulk reply. Most client values will return false or nil
     *         accordingly to the programming language used.
     */
    
        public List<String> blpop(int timeout, String... keys)
        {
    	// The recorded duration includes the time spent blocked, up to timeout seconds, so "blpop"
    	// samples measure waiting as well as server work. A timeout of 0 waits until data arrives
    	// and keeps this connection occupied for that whole time.
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.blpop(timeout, keys);
	
    	} catch (Exception ex) {
	        recordJedisError("blpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			     recordJedisUsage("blpop", startTime);
		}
    }

    /**
     * Sort a Set or a List accordingly to the specified parameters and store
     * the result at dstkey.
     * 
     * @param key
     * @param sortingParameters
     * @param dstkey
     * @return The number of elements of the list at dstkey.
     */
    
    public Long sort(String key, SortingParams sortingParameters, String dstkey)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Stores the sorted result as a list at dstkey, replacing any value there, and returns its
		// length.
		return jedis.sort(key, sortingParameters, dstkey);
		
    	 } catch (Exception ex) {
	        recordJedisError("sort", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sort", startTime);
		}
		
    }

     /**
     * Sort a Set or a List accordingly to the specified parameters and store
     * the result at dstkey.
     * 
     * @param key
     * @param dstkey
     * @return The number of elements of the list at dstkey.
     */
    
    public Long sort(String key, String dstkey)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Same as the SortingParams form with default numeric ordering. dstkey is overwritten.
		return jedis.sort(key, dstkey);
		
    	 } catch (Exception ex) {
	        recordJedisError("sort", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("sort", startTime);
		}
		
    }

     /**
     * BRPOP is a blocking list pop primitive. You can see this commands as
     * blocking versions of LPOP and RPOP able to block if the specified keys
     * don't exist or contain empty lists.
     * <p>
     * See {@link #blpop(int, String...) BLPOP}
     * 
     * @param timeout
     * @param keys
     * @return List<String> It is a two-elements array via a multi bulk reply in order to return
     *         both the unblocking key and the popped value.
     *         <p>
     *         When a non-zero timeout is specified, and the BLPOP operation timed out, the return
     *         value is a nil multi bulk reply. Most client values will return false or nil
     *         accordingly to the programming language used.
     */
     
    public List<String> brpop(int timeout, String... keys)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Like blpop, the "brpop" sample includes the time spent blocked, and a timeout of 0 waits
		// without limit.
		return jedis.brpop(timeout, keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("brpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("brpop", startTime);
		}
		
    }

     /**
     * @see #zcount(String, String, String)
     * @param key
     * @param min
     * @param max
     * @return
     */
   
    public Long zcount(String key, double min, double max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Both bounds are inclusive here. Exclusive bounds or infinities need the String overload.
		return jedis.zcount(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zcount", startTime);
		}
		
    }

     /**
     * Return the number of elements with score between min and max.
     * <p>
     * The min and max arguments have the same semantic as described for
     * ZRANGEBYSCORE.
     * 
     * @see {@link #zrangeByScore(String, double, double)}
     * 
     * @param key
     * @param min
     * @param max
     * @return Integer reply, specifically the number of elements in the sorted
     *         set at key with a score between min and max.
     */
    
    public Long zcount(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Bounds accept "-inf", "+inf" and a leading "(" for an exclusive end. zcount(key, "(1",
		// "3") counts scores greater than 1 and at most 3.
		return jedis.zcount(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zcount", startTime);
		}
		
    }


     /**
     * @see #zrangeByScore(String, double, double, int, int)
     * @param key
     * @param min
     * @param max
     * @return
     */

    public List<String> zrangeByScore(String key, double min, double max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScore(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScore", startTime);
		}
		
    }

    /**
     * @see #zrangeByScore(String, double, double)
     * @param key
     * @param min
     * @param max
     * @return
     */
   
    public List<String> zrangeByScore(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScore(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScore", startTime);
		}
		
    }

     /**
     * Return the all the elements in the sorted set at key with a score between min and max
     * (including elements with score equal to min or max).
     * <p>
     * The elements having the same score are returned sorted lexicographically as ASCII strings
     * (this follows from a property of Redis sorted sets and does not involve further
     * computation).
     * <p>
     * Using the optional {@link #zrangeByScore(String, double, double, int, int) LIMIT} it's
     * possible to get only a range of the matching elements in an SQL-alike way. Note that if
     * offset is large the commands needs to traverse the list for offset elements and this adds
     * up to the O(M) figure.
     * <p>
     * The {@link #zcount(String, double, double) ZCOUNT} command is similar to zrangeByScore(key,
     * min, max, false) but instead of returning the actual elements in the specified interval, it
     * just returns the number of matching elements.
     * <p>
     * <b>Exclusive intervals and infinity</b>
     * <p>
     * min and max can be -inf and +inf, so that you are not required to know what's the greatest
     * or smallest element in order to take, for instance, elements "up to a given value".
     * <p>
     * Also while the interval is for default closed (inclusive) it's possible to specify open
     * intervals prefixing the score with a "(" character, so for instance:

     * < pre > 
     * {@code ZRANGEBYSCORE zset (1.3 5} < /pre >
     * 
     * Will return all the values with score > 1.3 and <= 5, while for instance:
     * 
     * < pre > 
     * {@code ZRANGEBYSCORE zset (5 (10} < /pre >
     * <p>
     * Will return all the values with score > 5 and < 10 (5 and 10 excluded).
     * <p>
     * <b>Time complexity:</b>
     * <p>
     * O(log(N))+O(M) with N being the number of elements in the sorted set and M the number of
     * elements returned by the command, so if M is constant (for instance you always ask for the
     * first ten elements with LIMIT) you can consider it O(log(N))
     * 
     * @see #zrangeByScore(String, double, double)
     * @see #zrangeByScore(String, double, double, int, int)
     * @see #zrangeByScoreWithScores(String, double, double)
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @see #zcount(String, double, double)
     * 
     * @param key
     * @param min
     * @param max
     * @param offset
     * @param count
     * @return Multi bulk reply specifically a list of elements in the specified score range.
     */
    
    public List<String> zrangeByScore(String key, double min, double max, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// offset skips matches and count caps the result: offset 10 with count 5 returns the 11th
		// to 15th matches. A negative count returns every match after offset.
		return jedis.zrangeByScore(key, min, max, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrangeByScore(String, double, double, int, int)
     * @param key
     * @param min
     * @param max
     * @param offset
     * @param count
     * @return
     */
   
    public List<String> zrangeByScore(String key, String min, String max, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScore(key, min, max, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param min
     * @param max
     * @return
     */
   
    public List<Tuple> zrangeByScoreWithScores(String key, double min, double max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScoreWithScores(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param min
     * @param max
     * @return
     */
   
    public List<Tuple> zrangeByScoreWithScores(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScoreWithScores(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrangeByScoreWithScores(String, double, double)
     * @param key
     * @param min
     * @param max
     * @param offset
     * @param count
     * @return
     */
    
    public List<Tuple> zrangeByScoreWithScores(String key, double min, double max, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScoreWithScores(key, min, max, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScoreWithScores", startTime);
		}
		
    }

    /**
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param min
     * @param max
     * @param offset
     * @param count
     * @return
     */
   
    public List<Tuple> zrangeByScoreWithScores(String key, String min, String max, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByScoreWithScores(key, min, max, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByScore(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @return
     */
    
    public List<String> zrevrangeByScore(String key, double max, double min)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// In this family max comes before min. Passing them in ascending order returns an empty
		// list, not an error.
		return jedis.zrevrangeByScore(key, max, min);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByScore(String, double, double)
     * @param key
     * @param max
     * @param min
     * @return
     */

    
    public List<String> zrevrangeByScore(String key, String max, String min)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScore(key, max, min);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrangeByScore(String, double, double, int, int)
     * @see #zrevrangeByScore(String, double, double)
     * @see #zrevrangeByScoreWithScores(String, double, double)
     * @see #zrevrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @param offset
     * @param count
     * @return
     */
   
    public List<String> zrevrangeByScore(String key, double max, double min, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Same offset and count rules as zrangeByScore, applied after ordering from high score to
		// low.
		return jedis.zrevrangeByScore(key, max, min, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrangeByScoreWithScores(String, double, double)
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @see #zrevrangeByScore(String, double, double)
     * @see #zrevrangeByScore(String, double, double, int, int)
     * @see #zrevrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @return
     */

   
    public List<Tuple> zrevrangeByScoreWithScores(String key, double max, double min)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScoreWithScores(key, max, min);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrangeByScoreWithScores(String, double, double)
     * @see #zrangeByScoreWithScores(String, double, double, int, int)
     * @see #zrevrangeByScoreWithScores(String, double, double)
     * @param key
     * @param max
     * @param min
     * @param offset
     * @param count
     * @return
     */
    
    public List<Tuple> zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScoreWithScores(key, max, min, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @param offset
     * @param count
     * @return
     */
   
    public List<Tuple> zrevrangeByScoreWithScores(String key, String max, String min, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScoreWithScores(key, max, min, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByScore(String, double, double)
     * @see #zrevrangeByScore(String, double, double, int, int)
     * @see #zrevrangeByScoreWithScores(String, double, double)
     * @see #zrevrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @param offset
     * @param count
     * @return
     */
    
    public List<String> zrevrangeByScore(String key, String max, String min, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScore(key, max, min, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScore", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByScoreWithScores(String, double, double)
     * @see #zrevrangeByScoreWithScores(String, double, double, int, int)
     * @param key
     * @param max
     * @param min
     * @return
     */
  
    public List<Tuple> zrevrangeByScoreWithScores(String key, String max, String min)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByScoreWithScores(key, max, min);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByScoreWithScores", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByScoreWithScores", startTime);
		}
		
    }

     /**
     * Remove all elements in the sorted set at key with rank between start and end. Start and end
     * are 0-based with rank 0 being the element with the lowest score. Both start and end can be
     * negative numbers, where they indicate offsets starting at the element with the highest rank.
     * For example: -1 is the element with the highest score, -2 the element with the second
     * highest score and so forth.
     * <p>
     * <b>Time complexity:</b> O(log(N))+O(M) with N being the number of elements in the sorted set and
     * M the number of elements removed by the operation
     * 
     * @param key
     * @param start
     * @param end
     * @return Integer reply, specifically the number of elements removed.
     */
   
    public Long zremrangeByRank(String key, long start, long end)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// zremrangeByRank(key, 0, 1) removes the two lowest-scored members. zremrangeByRank(key,
		// 0, -1) removes all members, which deletes the key.
		return jedis.zremrangeByRank(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("zremrangeByRank", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("zremrangeByRank", startTime);
		}
		
    }

     /**
     * Remove all the elements in the sorted set at key with a score between min and max
     * (including elements with score equal to min or max).
     * 
     * @param key the key referes to sorted set
     * @param min specifies lower bound of score
     * @param max specifies upper bound of score
     * @return the number of elements removed.
     */
   
    public Long zremrangeByScore(String key, double min, double max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Both bounds are inclusive. The String overload is needed for exclusive bounds.
		return jedis.zremrangeByScore(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zremrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zremrangeByScore", startTime);
		}
		
    }

     /**
     * Remove all the elements in the sorted set at key with a score between min and max
     * (including elements with score equal to min or max).
     * 
     * @param key the key referes to sorted set
     * @param min specifies lower bound of score
     * @param max specifies upper bound of score
     * @return the number of elements removed.
     */
   
    public Long zremrangeByScore(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Accepts "(" for exclusive bounds and "-inf" or "+inf". zremrangeByScore(key, "-inf",
		// "(5") removes every score below 5.
		return jedis.zremrangeByScore(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zremrangeByScore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zremrangeByScore", startTime);
		}
		
    }

     /**
     * Creates a union or intersection of N sorted sets given by keys k1 through kN, and stores it
     * at dstkey. It is mandatory to provide the number of input keys N, before passing the
     * input keys and the other (optional) arguments.
     * <p>
     * As the terms imply, the {@link #zinterstore(String, String...) ZINTERSTORE} command
     * requires an element to be present in each of the given inputs to be inserted in the result.
     * The {@link #zunionstore(String, String...) ZUNIONSTORE} command inserts all elements
     * across all inputs.
     * <p>
     * Using the WEIGHTS option, it is possible to add weight to each input sorted set.
     * This means that the score of each element in the sorted set is first multiplied
     * by this weight before being passed to the aggregation. When this option is not given,
     * all weights default to 1.
     * <p>
     * With the AGGREGATE option, it's possible to specify how the results of the union or
     * intersection are aggregated. This option defaults to SUM, where the score of an element
     * is summed across the inputs where it exists. When this option is set to be either MIN or
     * MAX, the resulting set will contain the minimum or maximum score of an element across the
     * inputs where it exists.
     * <p>
     * <b>Time complexity:</b> O(N) + O(M log(M)) with N being the sum of the sizes of the
     * input sorted sets, and M being the number of elements in the resulting sorted set
     * 
     * @param dstkey
     * @param sets
     * @return Integer reply, specifically the number of elements in the sorted set at dstkey
     */
    
    public Long zunionstore(String dstkey, String... sets)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Weights default to 1 and scores are summed: a member scored 3 in one set and 4 in
		// another ends with 7 in dstkey. dstkey is overwritten.
		return jedis.zunionstore(dstkey, sets);
		
    	 } catch (Exception ex) {
	        recordJedisError("zunionstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("zunionstore", startTime);
		}
		
    }

   
    /**
     * When ZParams carries weights, there must be one per set. With weights 2 and 1 and SUM, a
     * member scored 3 and 4 gets 2*3 + 1*4 = 10. With MAX the same member would get 6.
     */
    public Long zunionstore(String dstkey, ZParams params, String... sets)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zunionstore(dstkey, params, sets);
		
    	 } catch (Exception ex) {
	        recordJedisError("zunionstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("zunionstore", startTime);
		}
		 	
    }

     /**
     * Creates a union or intersection of N sorted sets given by keys k1 through kN, and stores it
     * at dstkey. It is mandatory to provide the number of input keys N, before passing the
     * input keys and the other (optional) arguments.
     * <p>
     * As the terms imply, the {@link #zinterstore(String, String...) ZINTERSTORE} command
     * requires an element to be present in each of the given inputs to be inserted in the result.
     * The {@link #zunionstore(String, String...) ZUNIONSTORE} command inserts all elements
     * across all inputs.
     * <p>
     * Using the WEIGHTS option, it is possible to add weight to each input sorted set.
     * This means that the score of each element in the sorted set is first multiplied
     * by this weight before being passed to the aggregation. When this option is not given,
     * all weights default to 1.
     * <p>
     * With the AGGREGATE option, it's possible to specify how the results of the union or
     * intersection are aggregated. This option defaults to SUM, where the score of an element
     * is summed across the inputs where it exists. When this option is set to be either MIN or
     * MAX, the resulting set will contain the minimum or maximum score of an element across the
     * inputs where it exists.
     * <p>
     * <b>Time complexity:</b> O(N) + O(M log(M)) with N being the sum of the sizes of the
     * input sorted sets, and M being the number of elements in the resulting sorted set
     * 
     * @see #zunionstore(String, String...)
     * 
     * @param dstkey
     * @param sets
     * @return Integer reply, specifically the number of elements in the sorted set at dstkey
     */
    
    public Long zinterstore(String dstkey, String... sets)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// Only members present in every set survive, and a member missing from any one set is
		// dropped. With the default SUM, a member scored 3 and 4 gets 7.
		return jedis.zinterstore(dstkey, sets);
		
    	 } catch (Exception ex) {
	        recordJedisError("zinterstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("zinterstore", startTime);
		}
		
    }

     /**
     * @see #zinterstore(String, String...)
     * @param dstkey
     * @param params
     * @param sets
     * @return
     */
    
    public Long zinterstore(String dstkey, ZParams params, String... sets)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// With MIN aggregation and no weights, the member scored 3 and 4 would end with 3.
		return jedis.zinterstore(dstkey, params, sets);
		
    	 } catch (Exception ex) {
	        recordJedisError("zinterstore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zinterstore", startTime);
		}
		
    }

    
    /**
     * Lex ranges are meaningful only when all members share one score. Each bound must start with
     * "[" (inclusive) or "(" (exclusive), or be "-" or "+" for the open ends. zlexcount(key, "-",
     * "+") counts every member.
     */
    public Long zlexcount(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zlexcount(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zlexcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zlexcount", startTime);
		}
		
    }

    
    /**
     * zrangeByLex(key, "[a", "(c") returns members from "a" up to but not including "c", compared
     * byte by byte.
     */
    public List<String> zrangeByLex(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByLex(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByLex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrangeByLex", startTime);
		}
		
    }

    
    /**
     * offset and count work as in zrangeByScore, applied after the lex range is matched.
     */
    public List<String> zrangeByLex(String key, String min, String max, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrangeByLex(key, min, max, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrangeByLex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("zrangeByLex", startTime);
		}
		
    }

    
    /**
     * max is given before min, as in zrevrangeByScore.
     */
    public List<String> zrevrangeByLex(String key, String max, String min)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByLex(key, max, min);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByLex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByLex", startTime);
		}
		
    }

     /**
     * @see #zrevrangeByLex(String, String, String)
     * @param key
     * @param max
     * @param min
     * @param offset
     * @param count
     * @return
     */
   
    public List<String> zrevrangeByLex(String key, String max, String min, int offset, int count)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zrevrangeByLex(key, max, min, offset, count);
		
    	 } catch (Exception ex) {
	        recordJedisError("zrevrangeByLex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zrevrangeByLex", startTime);
		}
		
    }

    
    /**
     * Uses the same bound syntax as zlexcount and returns the number of members removed.
     */
    public Long zremrangeByLex(String key, String min, String max)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.zremrangeByLex(key, min, max);
		
    	 } catch (Exception ex) {
	        recordJedisError("zremrangeByLex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zremrangeByLex", startTime);
		}
		
    }

     /**
     * Return the length of the value stored in the key. If the key does not exist
     * an empty string is returned. The command returns an error if the key doesn't
     * store a string value.
     * 
     * @param key the key referes to string
     * @return Integer reply, specifically length of value stored with the key
     *         of string type, or 0 if key does not exist
     */
    
    public Long strlen(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.strlen(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("strlen", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("strlen", startTime);
		}
		
    }

    /**
     * Inserts specified values at the head of the list stored at key, only if key already
     * exists and holds a list. In contrary to {@link #lpush(String, String...) LPUSH} command,
     * LPUSHX can be used with only one value to append to the list.
     * 
     * @param key the key referes to the list
     * @param string Contains the one value to append to the list
     * @return Integer reply, specifically the length of the list after the push operation
     */
    
    public Long lpushx(String key, String... string)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// If the key does not exist, nothing is created and 0 is returned.
		return jedis.lpushx(key, string);
		
    	 } catch (Exception ex) {
	        recordJedisError("lpushx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("lpushx", startTime);
		}
		
    }

     /**
     * Undo a {@link #expire(String, int)} expire at turning the expire key into a normal key.
     * <p>
     * Time complexity: O(1)
     * @param key the key will persist
     * @return Integer reply, specifically: 1: the key is now persist. 0: the key is not persist
     *         (only happens when key not set).
     */
    
    public Long persist(String key)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.persist(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("persist", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("persist", startTime);
		}
		
    }

     /**
     * Inserts specified values at the tail of the list stored at key, only if key already
     * exists and holds a list. In contrary to {@link #rpush(String, String...) RPUSH} command,
     * RPUSHX can be used with only one value to append to the list.
     * 
     * @param key the key referes to the list
     * @param string Contains the one value to append to the list
     * @return Integer reply, specifically the length of the list after the push operation
     */
    
    public Long rpushx(String key, String... string)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// As with lpushx, a missing key is not created and the reply is 0.
		return jedis.rpushx(key, string);
		
    	 } catch (Exception ex) {
	        recordJedisError("rpushx", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("rpushx", startTime);
		}
    }

     /**
     * Echos the specified string.
     * <p>
     * Time complexity: O(1)
     * @param string the string to echo
     * @return String reply, copy of input string
     */
    
    public String echo(String string)
    {
	long startTime = System.currentTimeMillis();
    	try {
		return jedis.echo(string);
		
    	 } catch (Exception ex) {
	        recordJedisError("echo", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("echo", startTime);
		}
		
    }

     /**
     * Inserts values relative to a pivot value before or after the value stored at key.
     * If the pivot value is not present the operation is aborted.
     * <p>
     * Time complexity: O(n) (with n being the length of the list)
     * @param key the key referes to the list
     * @param where the placement of record, before and after the pivot.
     * @param pivot Contains the value of reference.
     * @param value Contains the value to insert.
     * @return Integer reply, specifically the length of the list after the insert operation,
     *         or -1 if the pivot value not found.
     */
    
    public Long linsert(String key, ListPosition where, String pivot, String value)
    {
	long startTime = System.currentTimeMillis();
    	try {
		// A missing key returns 0 and creates nothing, unlike the -1 returned when the list exists
		// but lacks the pivot. Only the first occurrence of pivot, counted from the head, is used.
		return jedis.linsert(key, where, pivot, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("linsert", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("linsert", startTime);
		}
		
    }

     /**
    * BRPOPLPUSH is the blocking variant of RPOPLPUSH. When source contains elements, this command
    * behaves exactly like RPOPLPUSH. When source is empty, the server blocks the connection until another
    * client pushes to it or until timeout is reached.
    * <p>
    * A nil-reply is returned when the operation timeouts.
    *
    * @param source
    * @param destination
    * @param timeout
    * @return Bulk reply
    */
    public String brpoplpush(String source, String destination, int timeout) {
    	long startTime = System.currentTimeMillis();
    	try {
		// The usage time includes the blocking wait. A timeout of 0 waits without limit on this
		// connection.
		return jedis.brpoplpush(source, destination, timeout);
		
    	 } catch (Exception ex) {
	        recordJedisError("brpoplpush", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("brpoplpush", startTime);
		}
		
    }

    /**
     * Sets or clears the bit at offset in the string value stored at key
     * <p>
     * The bit is either set or cleared depending on value, which can be either
     * 0 or 1. When key does not exist, a new string value is created. The
     * string is grown to make sure it can hold a bit at offset. The offset
     * argument is required to be greater than or equal to 0, and smaller than
     * 2^32 (this limits bitmaps to 512MB). When the string at key is grown, added
     * bits are set to 0.
     * <p>
     * <b>NOTE:</b> Setting the last (outermost) bit of a slowly growing string
     * ({@link #setbit(String, long, boolean)} or using {@link #setrange(String, long, String)})
     * may take time for memory allocation, since the server doesn't use the over-allocation
     * algorithm in this case, so keep this in mind when setting the last bit of a
     * large string.
     * @param key
     * @param offset
     * @param value
     * @return The original bit value stored at offset.
     */
    public Boolean setbit(String key, long offset, boolean value) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.setbit(key, offset, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("setbit", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("setbit", startTime);
		}
		
    }

    /**
     * @see #setbit(String, long, boolean)
     */
   
    public Boolean setbit(byte [] key, long offset, boolean value) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Shares the "setbit" record name with the String form, unlike get(byte[]), which records
		// under its own name.
		return jedis.setbit(key, offset, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("setbit", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("setbit", startTime);
		}
		
    }

   
    /**
     * Offsets past the end of the string, and missing keys, read as false.
     */
    public Boolean getbit(String key, long offset) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.getbit(key, offset);
		
    	 } catch (Exception ex) {
	        recordJedisError("getbit", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("getbit", startTime);
		}
		
    }

     /**
     * Overwrites part of the string stored at key, starting at the specified
     * offset, for the entire length of value. If the offset is larger than the
     * current length of the string at key, the string is padded with zero-bytes
     * to make offset fit. Non-existing keys are considered as empty strings, so
     * this command will make sure it holds a string large enough to be able to
     * set value at offset.
     * 
     * @param key
     * @param offset
     * @param value
     * @return The length of the string after it was modified by the command.
     */
   
    public Long setrange(String key, long offset, String value) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.setrange(key, offset, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("setrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("setrange", startTime);
		}
		
    }

     /**
     * Returns the substring of the string value stored at key, determined by
     * the offsets start and end (both are inclusive). Negative offsets can be
     * used in order to provide an offset starting from the end of the string.
     * So -1 means the last character, -2 the penultimate and so forth.
     * <p>
     * The function handles out of range requests without raising an error, but
     * just limiting the resulting range to the actual length of the string.
     * @param key
     * @param startOffset
     * @param endOffset
     * @return
     */
   
    public String getrange(String key, long startOffset, long endOffset) {
	long startTime = System.currentTimeMillis();
    	try {
		// Offsets are in bytes. getrange on "Hello" with 0 and -1 returns "Hello", and with -3 and
		// -1 returns "llo".
		return jedis.getrange(key, startOffset, endOffset);
		
    	 } catch (Exception ex) {
	        recordJedisError("getrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("getrange", startTime);
		}
		
    }
    
     /**
     * Return the position of the first bit set to 1 or 0 in a string.
     * <p>
     * The position is returned thinking at the string as an array of bits from left to right
     * where the first byte most significant bit is at position 0, the second byte most
     * significant bit is at position 8 and so forth.
     *
     * @param key
     * @param value
     * @return The command returns the position of the first bit set to 1 or 0 according to the request.
     */
    public Long bitpos(final String key, final boolean value) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Searching for true in a string with no set bits returns -1. Searching for false with no
		// range may return the position just past the end of the string.
		return jedis.bitpos(key, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("bitpos", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("bitpos", startTime);
		}
		
    }

     /**
     * Return the position of the first bit set to 1 or 0 in a string.
     * <p>
     * The position is returned thinking at the string as an array of bits from left to right
     * where the first byte most significant bit is at position 0, the second byte most
     * significant bit is at position 8 and so forth.
     * <p>
     * The range is interpreted as a range of bytes and not a range of bits, so start=0 and
     * end=2 means to look at the first three bytes.
     *
     * @param key
     * @param value
     * @param params
     * @return The command returns the position of the first bit set to 1 or 0 according to the request.
     */
    public Long bitpos(final String key, final boolean value, final BitPosParams params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// With an explicit range, a search for false that finds no clear bit in that range returns
		// -1.
		return jedis.bitpos(key, value, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("bitpos", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("bitpos", startTime);
		}
		
    }

   
    /**
     * The pattern is a glob. The reply lists name and value alternately, as [name1, value1, name2,
     * value2], and an unmatched pattern gives an empty list.
     */
    public List<String> configGet(String pattern) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.configGet(pattern);
		
    	 } catch (Exception ex) {
	        recordJedisError("configGet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("configGet", startTime);
		}
		
    }

   
    /**
     * The change applies to the running server for all clients, not only to this connection.
     */
    public String configSet(String parameter, String value) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.configSet(parameter, value);
		
    	 } catch (Exception ex) {
	        recordJedisError("configSet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("configSet", startTime);
		}
		
    }

    
    /**
     * Jedis subscribe blocks the calling thread until the JedisPubSub unsubscribes. The recorded
     * usage time is therefore the whole life of the subscription, and the connection cannot run
     * other commands meanwhile.
     */
    public void subscribe(final JedisPubSub jedisPubSub, final String... channels) {
    	long startTime = System.currentTimeMillis();
    	try {
		jedis.subscribe(jedisPubSub, channels);
		
    	 } catch (Exception ex) {
	        recordJedisError("subscribe", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("subscribe", startTime);
		}
		
    }

    
    /**
     * Returns how many clients on this server received the message. A reply of 0 is not an error;
     * it only means no one was subscribed.
     */
    public Long publish(final String channel, final String message) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.publish(channel, message);
		
    	 } catch (Exception ex) {
	        recordJedisError("publish", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("publish", startTime);
		}
		
    }

    
    /**
     * Blocks like subscribe, so the "psubscribe" sample measures how long the pattern subscription
     * stayed open, not server latency.
     */
    public void psubscribe(final JedisPubSub jedisPubSub, final String... patterns) {
    	long startTime = System.currentTimeMillis();
    	try {
		jedis.psubscribe(jedisPubSub, patterns);
		
    	 } catch (Exception ex) {
	        recordJedisError("psubscribe", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("psubscribe", startTime);
		}
		
    }

     /**
     * Eval
     *
     * @param script
     * @param keyCount
     *            number of keys and first arguments in keysvalues array That
     *            arguments will be accessible by script through KEYS and ARGV
     *            global arrays. First keyCount values of keysvalues
     *            will be passed as keys names, and others passed as arguments
     * @param params
     * @return
     */
    
    public Object eval(String script, int keyCount, String... params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Example: eval(script, 2, "k1", "k2", "v1") gives the script KEYS = {k1, k2} and ARGV =
		// {v1}. A keyCount larger than params.length is rejected by the server.
		return jedis.eval(script, keyCount, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("eval", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("eval", startTime);
		}
		
    }

    
    public Object eval(final String script, final List<String> keys, final List<String> args) {
    	long startTime = System.currentTimeMillis();
    	try {
		// keys become KEYS and args become ARGV, so no count is needed. All three eval overloads
		// record under "eval".
		return jedis.eval(script, keys, args);
		
    	 } catch (Exception ex) {
	        recordJedisError("eval", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("eval", startTime);
		}
		
    }

 
    public Object eval(String script) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Runs the script with empty KEYS and ARGV.
		return jedis.eval(script);
		
    	 } catch (Exception ex) {
	        recordJedisError("eval", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("eval", startTime);
		}
		
    }

    
    public Object evalsha(String sha1) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Fails with a NOSCRIPT error if the script is not cached on this server. That error is
		// recorded and rethrown, and scriptLoad is needed before trying again.
		return jedis.evalsha(sha1);
		
    	 } catch (Exception ex) {
	        recordJedisError("evalsha", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("evalsha", startTime);
		}
		
    }

    
    public Object evalsha(String sha1, List<String> keys, List<String> args) {
    	long startTime = System.currentTimeMillis();
    	try {
		// All three evalsha overloads record under "evalsha", so their timings cannot be told
		// apart.
		return jedis.evalsha(sha1, keys, args);
		
    	 } catch (Exception ex) {
	        recordJedisError("evalsha", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("evalsha", startTime);
		}
		
    }

    
    public Object evalsha(String sha1, int keyCount, String... params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// keyCount splits params as in eval(String, int, String...).
		return jedis.evalsha(sha1, keyCount, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("evalsha", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("evalsha", startTime);
		}
		
    }

    
    public Boolean scriptExists(String sha1) {
    	long startTime = System.currentTimeMillis();
    	try {
		// A single String argument binds here and returns one Boolean. The varargs form returns
		// one entry per hash, in request order.
		return jedis.scriptExists(sha1);
		
    	 } catch (Exception ex) {
	        recordJedisError("scriptExists", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("scriptExists", startTime);
		}
		
    }

    
    public List<Boolean> scriptExists(String... sha1) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.scriptExists(sha1);
		
    	 } catch (Exception ex) {
	        recordJedisError("scriptExists", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("scriptExists", startTime);
		}
		
    }

    
    public String scriptLoad(String script) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Returns the SHA1 hex digest that evalsha expects. The script is cached only on the
		// server this connection talks to.
		return jedis.scriptLoad(script);
		
    	 } catch (Exception ex) {
	        recordJedisError("scriptLoad", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("scriptLoad", startTime);
		}
		
    }

    
    
    public List<Slowlog> slowlogGet() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.slowlogGet();
		
    	 } catch (Exception ex) {
	        recordJedisError("slowlogGet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("slowlogGet", startTime);
		}
		
    }

    
    

    /**
     * Return the number of entries in the slow log.
     *
     * @return The number of entries in the slow log.
     */

    public long slowlogLen() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.slowlogLen();
		
    	 } catch (Exception ex) {
	        recordJedisError("slowlogLen", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("slowlogLen", startTime);
		}
		
    }

    /**
     * Returns the Redis slow queries log.
     *
     * @param entries the amount of entries to return. If there are less entries in the slow log, it
     *              will return the amount of entries available.
     * @return The specified amount of slow log entries
     */   
    public List<Slowlog> slowlogGet(final long entries) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.slowlogGet(entries);
		
    	 } catch (Exception ex) {
	        recordJedisError("slowlogGet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("slowlogGet", startTime);
		}
		
    }

    
    public Long objectRefcount(String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.objectRefcount(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("objectRefcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("objectRefcount", startTime);
		}
		
    }

    
    public String objectEncoding(String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.objectEncoding(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("objectEncoding", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("objectEncoding", startTime);
		}
		
    }

    
    public Long objectIdletime(String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		// The idle time is reported in seconds.
		return jedis.objectIdletime(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("objectIdletime", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("objectIdletime", startTime);
		}
		
    }

     /**
     * Count the number of set bits (population counting) in a string.
     * <p>
     * By default all the bytes contained in the string are examined. It is possible to specify
     * the counting operation only in an interval passing the additional arguments start and end.
     * <p>
     * Like for the {@link #getrange(String, long, long)} GETRANGE command start and end can contain
     * negative values in order to index bytes starting from the end of the string, where -1 is the
     * last byte, -2 is the penultimate, and so forth.
     * <p>
     * Non-existent keys are treated as empty strings, so the command will return zero.
     *
     * @param key
     * @return The number of bits set to 1.
     */
    public Long bitcount(final String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.bitcount(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("bitcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("bitcount", startTime);
		}
		
    }

     /**
     * Count the number of set bits (population counting) in a string.
     * <p>
     * By default all the bytes contained in the string are examined. It is possible to specify
     * the counting operation only in an interval passing the additional arguments start and end.
     * <p>
     * Like for the {@link #getrange(String, long, long)} GETRANGE command start and end can contain
     * negative values in order to index bytes starting from the end of the string, where -1 is the
     * last byte, -2 is the penultimate, and so forth.
     * <p>
     * Non-existent keys are treated as empty strings, so the command will return zero.
     *
     * @param key
     * @param start
     * @param end
     * @return The number of bits set to 1.
     */
    public Long bitcount(final String key, long start, long end) {
    	long startTime = System.currentTimeMillis();
    	try {
		// start and end index bytes, not bits: bitcount(key, 0, 0) counts the set bits in the
		// first byte only.
		return jedis.bitcount(key, start, end);
		
    	 } catch (Exception ex) {
	        recordJedisError("bitcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("bitcount", startTime);
		}
		
    }

     /**
     * Perform a bitwise operation between multiple keys (containing string values) and store the result in the destination key.
     * <p>
     * The {@code BITOP} command supports four bitwise operations: AND, OR, XOR and NOT, thus
     * the valid forms to call the command are:
     *
     * <ul>
     * <li>{@code BITOP AND dest src1 src2 ... srcN} (NOT is omitted)</li>
     * <li>{@code BITOP OR dest src1 src2 ... srcN}</li>
     * <li>{@code BITOP XOR dest src1 src2 ... srcN}</li>
     * <li>{@code BITOP NOT dest src}</li>
     * </ul>
     *
     * <ul>
     * <li>As you can see NOT is special as it only takes an input key, because it performs inversion of
     * bits so it only makes sense as an unary operator.</li>
     * </ul>
     *
     * <p>
     * <p>
     * The result of the bitwise operation is stored in the destination key.
     * <p>
     * Handling of strings with different lengths
     * <p>
     * When an operation is performed between strings having different lengths, all the strings
     * shorter than the longest string in the set are treated as if they were zero-padded up to the
     * length of the longest string.
     * <p>
     * The same holds true for non-existent keys, that are considered as a stream of zero bytes up
     * to the length of the longest string.
     *
     * @param op
     * @param destKey
     * @param srcKeys
     * @return The size of the string stored in the destination key, that is equal to the size of the longest input string.
     */
    public Long bitop(final BitOP op, final String destKey, final String... srcKeys) {
    	long startTime = System.currentTimeMillis();
    	try {
		// The reply is the length of the longest source. NOT must be given exactly one source key.
		return jedis.bitop(op, destKey, srcKeys);
		
    	 } catch (Exception ex) {
	        recordJedisError("bitop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("bitop", startTime);
		}
		
    }


    /**
     * The sentinel commands only work when this connection points at a Sentinel process. Against a
     * plain Redis server they fail and are recorded as errors.
     */
    public List<Map<String, String>> sentinelMasters() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelMasters();
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelMasters", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelMasters", startTime);
		}
		
    }

   
    /**
     * The reply holds the host and port of the current master. For an unknown name the server
     * replies with nil.
     */
    public List<String> sentinelGetMasterAddrByName(String masterName) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelGetMasterAddrByName(masterName);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelGetMasterAddrByName", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelGetMasterAddrByName", startTime);
		}
		
    }

   
    public Long sentinelReset(String pattern) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelReset(pattern);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelReset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelReset", startTime);
		}
		
    }

    
    public List<Map<String, String>> sentinelSlaves(String masterName) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelSlaves(masterName);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelSlaves", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelSlaves", startTime);
		}
		
    }
    
    public String sentinelFailover(String masterName) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelFailover(masterName);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelFailover", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelFailover", startTime);
		}
		
    }
    
    /**
     * quorum is the number of Sentinels that must agree the master is down before a failover can
     * start.
     */
    public String sentinelMonitor(String masterName, String ip, int port, int quorum) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelMonitor(masterName, ip, port, quorum);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelMonitor", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("sentinelMonitor", startTime);
		}
		
    }
    
    public String sentinelRemove(String masterName) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelRemove(masterName);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelRemove", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelRemove", startTime);
		}
		
    }
    
    public String sentinelSet(String masterName, Map<String, String> parameterMap) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sentinelSet(masterName, parameterMap);
		
    	 } catch (Exception ex) {
	        recordJedisError("sentinelSet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sentinelSet", startTime);
		}
		
    }

     /**
     * DUMP key
     * 
     * Serialize the value stored at key in a Redis-specific format and return it to the user.
     * The returned value can be synthesized back into a Redis key using the RESTORE command.
     * 
     * The serialization format is opaque and non-standard, however it has a few semantic
     * characteristics:
     * It contains a 64-bit checksum that is used to make sure errors will be detected. The RESTORE
     * command makes sure to check the checksum before synthesizing a key using the serialized
     * value.
     * 
     * Values are encoded in the same format used by RDB.
     * An RDB version is encoded inside the serialized value, so that different Redis versions with
     * incompatible RDB formats will refuse to process the serialized value.
     * 
     * The serialized value does NOT contain expire information. In order to capture the time to
     * live of the current value the PTTL command should be used.
     * 
     * If key does not exist a nil bulk reply is returned.
     */
    
    public byte[] dump(final String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.dump(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("dump", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("dump", startTime);
		}
		
    }

     /**
     * RESTORE key ttl serialized-value
     * 
     * Create a key associated with a value that is obtained by deserializing the provided
     * serialized value (obtained via {@link #dump(String)}).
     * <p>
     * If ttl is 0 the key is created without any expire, otherwise the specified expire time
     * (in milliseconds) is set.
     * <p>
     * If the key already exists and the REPLACE modifier was not used (see below) a busy key
     * error is returned.
     * 
     * @return Status code reply
     */
    
    public String restore(final String key, final int ttl, final byte[] serializedValue) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.restore(key, ttl, serializedValue);
		
    	 } catch (Exception ex) {
	        recordJedisError("restore", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("restore", startTime);
		}
		
    }

     /**
     * PEXPIRE works exactly like {@link #expire(String, int)} but the time to live of the key is
     * specified in milliseconds instead of seconds.
     * 
     * @param key
     * @param milliseconds
     * @return Integer reply, specifically: 1 if the timeout was set. 0 if key does not exist or the
     *         timeout could not be set.
     */
    
    public Long pexpire(final String key, final long milliseconds) {
    	long startTime = System.currentTimeMillis();
    	try {
		// A zero or negative value deletes the key immediately instead of setting a timeout.
		return jedis.pexpire(key, milliseconds);
		
    	 } catch (Exception ex) {
	        recordJedisError("pexpire", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pexpire", startTime);
		}
		
    }

    
    public Long pexpireAt(final String key, final long millisecondsTimestamp) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Takes milliseconds since the epoch: System.currentTimeMillis() + 5000 expires the key in
		// five seconds.
		return jedis.pexpireAt(key, millisecondsTimestamp);
		
    	 } catch (Exception ex) {
	        recordJedisError("pexpireAt", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pexpireAt", startTime);
		}
		
    }

     /**
     * PTTL works exactly like {@link #ttl(String)} but the time to live of the key is
     * specified in milliseconds instead of seconds.
     * 
     * @param key
     * @return Integer reply, TTL in milliseconds, or a negative value in order to signal an
     * error (see the description above)
     */
    
    public Long pttl(final String key) {
    	long startTime = System.currentTimeMillis();
    	try {
	return jedis.pttl(key);
	
    	 } catch (Exception ex) {
	        recordJedisError("pttl", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pttl", startTime);
		}
		
    }

     /**
     * PSETEX works exactly like {@link #setex(String, int, String)} but the time to live of the key is
     * specified in milliseconds instead of seconds.
     * 
     * @param key
     * @param milliseconds
     * @param value
     * @return Status code reply
     */
    public String psetex(final String key, final long milliseconds, final String value) {
    	long startTime = System.currentTimeMillis();
    	try {
	// milliseconds must be positive, or the server rejects the command.
	return jedis.psetex(key, milliseconds, value);
	
    	 } catch (Exception ex) {
	        recordJedisError("psetex", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("psetex", startTime);
		}
		
    }

    
    public String clientKill(String ipPort) {
    	long startTime = System.currentTimeMillis();
    	try {
		// ipPort takes the "ip:port" form shown by clientList(). Killing this wrapper's own
		// connection makes its later commands fail.
		return jedis.clientKill(ipPort);
		
    	 } catch (Exception ex) {
	        recordJedisError("clientKill", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clientKill", startTime);
		}
		
    }

    
    public String clientGetname() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.clientGetname();
		
    	 } catch (Exception ex) {
	        recordJedisError("clientGetname", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clientGetname", startTime);
		}
		
    }

    
    public String clientList() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.clientList();
		
    	 } catch (Exception ex) {
	        recordJedisError("clientList", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clientList", startTime);
		}
		
    }

    
    /**
     * The name must not contain spaces. It labels this connection in clientList output.
     */
    public String clientSetname(String name) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.clientSetname(name);
		
    	 } catch (Exception ex) {
	        recordJedisError("clientSetname", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clientSetname", startTime);
		}
		
    }

    
    public String migrate(final String host, final int port, final String key, final int destinationDb, final int timeout) {
    	long startTime = System.currentTimeMillis();
    	
    	try {
		// timeout is in milliseconds. The key is removed here once the target confirms it, and a
		// missing key gives the reply "NOKEY" rather than an error.
		return jedis.migrate(host, port, key, destinationDb,timeout);
		
    	 } catch (Exception ex) {
	        recordJedisError("migrate", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("migrate", startTime);
		}
    }



       public String migrate(final String host, final int port, final int destinationDB, final int timeout,
                          final MigrateParams params, final String... keys) {
		long startTime = System.currentTimeMillis();
		try {
           // COPY in MigrateParams keeps the source keys, and REPLACE overwrites keys on the
           // target. Both migrate overloads record under "migrate".
           return jedis.migrate(host, port, destinationDB, timeout, params, keys);
			}
		catch (Exception ex) {
			recordJedisError("migrate", ex.getMessage());
			throw ex;
				}
		finally {
                   recordJedisUsage("migrate", startTime);
           		}
       }

    public ScanResult<String> scan(final String cursor, final ScanParams params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Start with cursor "0" and call again with the returned cursor until it is "0" again. A
		// key may be returned more than once, and the count in ScanParams is only a hint. Each
		// step is recorded as a separate "scan" sample.
		return jedis.scan(cursor, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("scan", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("scan", startTime);
		}
		
    }

    public ScanResult<Map.Entry<String, String>> hscan(final String key, final String cursor, final ScanParams params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Same cursor rules as scan. Each entry is a field paired with its value.
		return jedis.hscan(key, cursor, params);
	 } catch (Exception ex) {
	        recordJedisError("hscan", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("hscan", startTime);
		}
    	
    }

    public ScanResult<String> sscan(final String key, final String cursor, final ScanParams params) {
    	long startTime = System.currentTimeMillis();
    try {
		// Same cursor rules as scan. A member may appear in more than one step.
		return jedis.sscan(key, cursor, params);
	
	 } catch (Exception ex) {
	        recordJedisError("sscan", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("sscan", startTime);
		}
		
    }

    public ScanResult<Tuple> zscan(final String key, final String cursor, final ScanParams params) {
    	long startTime = System.currentTimeMillis();
    	try {
		// Same cursor rules as scan. Each Tuple holds a member and its score.
		return jedis.zscan(key, cursor, params);
		
    	 } catch (Exception ex) {
	        recordJedisError("zscan", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("zscan", startTime);
		}
		
    }

    
    public String clusterNodes() {
	long startTime = System.currentTimeMillis();
    	try { 
		return jedis.clusterNodes();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterNodes", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterNodes", startTime);
		}
		
    }

    
    public String readonly() {
    	long startTime = System.currentTimeMillis();
	try {	
		// Lets this connection read from a cluster replica. It stays in effect for the connection
		// until READWRITE is sent.
		return jedis.readonly();
		
    	 } catch (Exception ex) {
	        recordJedisError("readonly", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("readonly", startTime);
		}
		
    }

    
    public String clusterMeet(String ip, int port) {
    	long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterMeet(ip, port);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterMeet", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterMeet", startTime);
		}
		
    }

    
    public String clusterReset(ClusterResetType resetType) {
    	long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterReset(resetType);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterReset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterReset", startTime);
		}
    	}

    
    public String clusterAddSlots(int... slots) {
     long startTime = System.currentTimeMillis();
	try {	
		// Slots are numbered 0 to 16383. If any slot is already assigned, the whole command fails.
		return jedis.clusterAddSlots(slots);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterAddSlots", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterAddSlots", startTime);
		}
	
    }

    
    public String clusterDelSlots(int... slots) {
    	 long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterDelSlots(slots);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterDelSlots", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterDelSlots", startTime);
		}
	
    }

    
    public String clusterInfo() {
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterInfo();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterInfo", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterInfo", startTime);
		}
	    
    }

    
    public List<String> clusterGetKeysInSlot(int slot, int count) {
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterGetKeysInSlot(slot,count);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterGetKeysInSlot", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterGetKeysInSlot", startTime);
		}
	    
    }

    
    public String clusterSetSlotNode(int slot, String nodeId) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		// Final step of a slot move. It assigns the slot to nodeId and clears the migrating or
		// importing state on the node that receives it.
		return jedis.clusterSetSlotNode(slot, nodeId);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSetSlotNode", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSetSlotNode", startTime);
		}
	    	
    }

    
    public String clusterSetSlotMigrating(int slot, String nodeId) {
    
    long startTime = System.currentTimeMillis();
	try {	
		// When moving a slot, first mark it importing on the target, then migrating on the source,
		// then move the keys, and finish with clusterSetSlotNode on both nodes.
		return jedis.clusterSetSlotMigrating(slot, nodeId);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSetSlotMigrating", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSetSlotMigrating", startTime);
		}
	    	
    }

    
    public String clusterSetSlotImporting(int slot, String nodeId) {
    
    long startTime = System.currentTimeMillis();
	try {	
			// Sent to the target node before the source is marked migrating, so redirected clients
			// are accepted there.
			return jedis.clusterSetSlotImporting(slot, nodeId);
	
    	 } catch (Exception ex) {
	        recordJedisError("clusterSetSlotImporting", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("clusterSetSlotImporting", startTime);
		}
	    	
    }

    
    public String clusterSetSlotStable(int slot) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		// Clears importing or migrating state for the slot without changing its owner.
		return jedis.clusterSetSlotStable(slot);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSetSlotStable", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSetSlotStable", startTime);
		}
	    	
    }

    
    public String clusterForget(String nodeId) {
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterForget(nodeId);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterForget", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterForget", startTime);
		}
	    	
    }

    
    public String clusterFlushSlots() {
    
    long startTime = System.currentTimeMillis();
	try {	
		// The server accepts this only when the node's database is empty.
		return jedis.clusterFlushSlots();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterFlushSlots", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterFlushSlots", startTime);
		}
	   
    }

    
    public Long clusterKeySlot(String key) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		// Hash tags count: keys "{user1}.a" and "{user1}.b" map to the same slot because only the
		// text inside the braces is hashed.
		return jedis.clusterKeySlot(key);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterKeySlot", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterKeySlot", startTime);
		}
	    
    }

    
    public Long clusterCountKeysInSlot(int slot) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		// Counts only the keys held by this node for that slot.
		return jedis.clusterCountKeysInSlot(slot);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterCountKeysInSlot", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterCountKeysInSlot", startTime);
		}
	    
    }

    
    public String clusterSaveConfig() {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterSaveConfig();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSaveConfig", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSaveConfig", startTime);
		}
	    
    }

    
    public String clusterReplicate(String nodeId) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterReplicate(nodeId);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterReplicate", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterReplicate", startTime);
		}
	    
    }

    
    public List<String> clusterSlaves(String nodeId) {
    
    
    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterSlaves(nodeId);
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSlaves", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSlaves", startTime);
		}
	    
    }

    
    public String clusterFailover() {

    long startTime = System.currentTimeMillis();
	try {	
		// Must be sent to a replica, which then takes over its master's slots.
		return jedis.clusterFailover();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterFailover", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterFailover", startTime);
		}
	
    }

    
    public List<Object> clusterSlots() {
	

    long startTime = System.currentTimeMillis();
	try {	
		return jedis.clusterSlots();
		
    	 } catch (Exception ex) {
	        recordJedisError("clusterSlots", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("clusterSlots", startTime);
		}
	
		
    }

     /**

     * @return OK
     *
     * <b>Time complexity:</b> O(1)

     */
    
    public String asking() {
    

    	long startTime = System.currentTimeMillis();
    	try {
		// ASKING affects only the next command on this connection, which must be the redirected
		// one. Any other command sent in between uses up the effect.
		return jedis.asking();
		
    	 } catch (Exception ex) {
	        recordJedisError("asking", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("asking", startTime);
		}
		
    }

    
    public List<String> pubsubChannels(String pattern) {
    
    	long startTime = System.currentTimeMillis();
    	try {
	return jedis.pubsubChannels(pattern);
	
    	 } catch (Exception ex) {
	        recordJedisError("pubsubChannels", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pubsubChannels", startTime);
		}
	 
    }

    
    public Long pubsubNumPat() {
    	
    	long startTime = System.currentTimeMillis();
    	try {
    		return jedis.pubsubNumPat();
		
    	 } catch (Exception ex) {
	        recordJedisError("pubsubNumPat", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pubsubNumPat", startTime);
		}
       }

    
    public Map<String, Long> pubsubNumSub(String... channels) {
    	

    	long startTime = System.currentTimeMillis();
    	try {
		// Channels with no subscribers still appear, with a count of 0. Pattern subscribers are
		// not included.
		return jedis.pubsubNumSub(channels);
		
    	 } catch (Exception ex) {
	        recordJedisError("pubsubNumSub", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("pubsubNumSub", startTime);
		}
		
    }

    
    /**
     * close is neither timed nor recorded, so an exception from it reaches the caller without a
     * "redis_error" record. The wrapper keeps its reference afterwards, and nothing here stops
     * further calls on the closed connection.
     */
    public void close() {
	jedis.close();
    }

    /**
     * Returns 1 when the estimate changed and 0 otherwise; it does not count the elements added.
     */
    public Long pfadd(final String key, final String... elements) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.pfadd(key, elements);
		
    	 } catch (Exception ex) {
	        recordJedisError("pfadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("pfadd", startTime);
		}
		
    }

    /**
     * The count is an estimate, not an exact cardinality. A single String argument binds here
     * rather than to the varargs form.
     */
    public long pfcount(final String key) {
    	long startTime = System.currentTimeMillis();
    	try {
	return jedis.pfcount(key);
	
    	 } catch (Exception ex) {
	        recordJedisError("pfcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("pfcount", startTime);
		}
		
    }

    
    /**
     * Several keys are merged on the fly for the count without changing any of them.
     */
    public long pfcount(final String... keys) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.pfcount(keys);
		
    	 } catch (Exception ex) {
	        recordJedisError("pfcount", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("pfcount", startTime);
		}
		
    }

    
    /**
     * destkey is itself part of the union when it already exists.
     */
    public String pfmerge(final String destkey, final String... sourcekeys) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.pfmerge(destkey, sourcekeys);
		
    	 } catch (Exception ex) {
    		 recordJedisError("pfmerge", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("pfmerge", startTime);
		}
		
    }

     /**
     * BLPOP (and BRPOP) is a blocking list pop primitive. You can see this commands as blocking
     * versions of LPOP and RPOP able to block if the specified keys don't exist or contain empty
     * lists.
     *
     * @param timeout in seconds
     * @param key
     * @return
     */
    
    public List<String> blpop(final int timeout, final String key) {
    	// A single key binds here rather than to blpop(int, String...). Both record under "blpop"
    	// and include the blocked time.
    	long startTime = System.currentTimeMillis();
    	try {
	return jedis.blpop(timeout, key);
	
    	 } catch (Exception ex) {
    		 recordJedisError("blpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("blpop", startTime);
		}
		
    }

     /**
     * BRPOP is a blocking list pop primitive. You can see this commands as blocking versions of LPOP and RPOP able to block if the specified keys don't exist or contain empty lists.
     *
     * @param timeout in seconds
     * @param key
     * @return
     */
    public List<String> brpop(final int timeout, final String key) {
    	// A single key binds here rather than to the varargs brpop. The recorded time includes the
    	// wait.
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.brpop(timeout, key);
		
    	 } catch (Exception ex) {
    		 recordJedisError("brpop", ex.getMessage());
	        throw ex;
	    }
	    finally {
			 recordJedisUsage("brpop", startTime);
		}
		
    }

    
    /**
     * Longitude comes before latitude. Swapping them stores a different point, or is rejected when
     * the value falls outside the latitude band of about ±85.05 degrees that the server accepts.
     */
    public Long geoadd(final String key, final double longitude, final double latitude, final String member) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geoadd(key, longitude, latitude, member);
		
    	 } catch (Exception ex) {
    		recordJedisError("geoadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geoadd", startTime);
		}
		
    }

    
    /**
     * Each map value supplies both coordinates for its member. The reply counts only members newly
     * added.
     */
    public Long geoadd(final String key, final Map<String, GeoCoordinate> memberCoordinateMap) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geoadd(key, memberCoordinateMap);
		
    	 } catch (Exception ex) {
    		recordJedisError("geoadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geoadd", startTime);
		}
		
    }

    
    /**
     * The distance is in meters by default. The server replies with nil when either member is
     * missing.
     */
    public Double geodist(final String key, final String member1, final String member2) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geodist(key, member1, member2);
		
    	 } catch (Exception ex) {
    		 recordJedisError("geodist", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geodist", startTime);
		}
    }

    
    public Double geodist(final String key, final String member1, final String member2, final GeoUnit unit) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geodist(key, member1, member2, unit);
		
    	 } catch (Exception ex) {
    		 recordJedisError("geodist", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geodist", startTime);
		}
		
    }

    
    public List<String> geohash(final String key, final String... members) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geohash(key, members);
		
    	 } catch (Exception ex) {
            recordJedisError("geohash", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geohash", startTime);
		}
		
    }

    
    public List<GeoCoordinate> geopos(final String key, final String... members) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.geopos(key, members);
		
    	 } catch (Exception ex) {
    		 recordJedisError("geopos", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("geopos", startTime);
		}
		
    }

    
    /**
     * The center is given as longitude then latitude, and radius is in the given unit.
     */
    public List<GeoRadiusResponse> georadius(final String key, final double longitude, final double latitude,
			      final double radius, final GeoUnit unit) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadius(key, longitude, latitude, radius, unit);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadius", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadius", startTime);
		}
		
    }

    
    /**
     * The read-only variant takes no STORE option, so it can be sent to replicas.
     */
    public List<GeoRadiusResponse> georadiusReadonly(final String key, final double longitude, final double latitude,
                                                 final double radius, final GeoUnit unit) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusReadonly(key, longitude, latitude, radius, unit);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusReadonly", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusReadonly", startTime);
		}
		
    }

    
    public List<GeoRadiusResponse> georadius(final String key, final double longitude, final double latitude,
                                             final double radius, final GeoUnit unit, final GeoRadiusParam param) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadius(key, longitude, latitude, radius, unit, param);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadius", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadius", startTime);
		}
		
    }

    
    public List<GeoRadiusResponse> georadiusReadonly(final String key, final double longitude, final double latitude,
                                                 final double radius, final GeoUnit unit, final GeoRadiusParam param) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusReadonly(key, longitude, latitude, radius, unit, param);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusReadonly", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusReadonly", startTime);
		}
		
    }

    
    /**
     * The center is the stored position of member. A missing member is a server error.
     */
    public List<GeoRadiusResponse> georadiusByMember(final String key, final String member, final double radius, final GeoUnit unit) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusByMember(key, member, radius, unit);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusByMember", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusByMember", startTime);
		}
		
    }

    
    public List<GeoRadiusResponse> georadiusByMemberReadonly(final String key, final String member, final double radius, final GeoUnit unit) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusByMemberReadonly(key, member, radius, unit);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusByMemberReadonly", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusByMemberReadonly", startTime);
		}
		
    }

    
    public List<GeoRadiusResponse> georadiusByMember(final String key, final String member, final double radius,
                                                     final GeoUnit unit, final GeoRadiusParam param) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusByMember(key, member, radius, unit, param);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusByMember", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusByMember", startTime);
		}
		
    }

    
    public List<GeoRadiusResponse> georadiusByMemberReadonly(final String key, final String member, final double radius,
                                                             final GeoUnit unit, final GeoRadiusParam param) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.georadiusByMemberReadonly(key, member, radius, unit, param);
		
    	 } catch (Exception ex) {
    		 recordJedisError("georadiusByMemberReadonly", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("georadiusByMemberReadonly", startTime);
		}
		
    }

    
    /**
     * path is resolved on the server host, not on this client.
     */
    public String moduleLoad(final String path) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.moduleLoad(path);
		
    	 } catch (Exception ex) {
    		 recordJedisError("moduleLoad", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("moduleLoad", startTime);
		}
		
    }

    
    public String moduleUnload(final String name) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.moduleUnload(name);
		
    	 } catch (Exception ex) {
    		 recordJedisError("moduleUnload", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("moduleUnload", startTime);
		}
		
    }

    
    public List<redis.clients.jedis.Module> moduleList() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.moduleList();
		
    	 } catch (Exception ex) {
    		 recordJedisError("moduleList", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("moduleList", startTime);
		}
		
    }

    
    /**
     * Arguments are the raw sub-commands: bitfield(key, "INCRBY", "u8", "0", "1") returns one Long
     * per sub-command. Overflow follows the OVERFLOW sub-command and wraps by default.
     */
    public List<Long> bitfield(final String key, final String... arguments) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.bitfield(key, arguments);
		
    	 } catch (Exception ex) {
    		 recordJedisError("bitfield", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("bitfield", startTime);
		}
		
    }

    
    /**
     * Returns 0 for a missing key or field.
     */
    public Long hstrlen(final String key, final String field) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.hstrlen(key, field);
		
    	 } catch (Exception ex) {
    		 recordJedisError("hstrlen", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("hstrlen", startTime);
		}
		
    }

    public String memoryDoctor() {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.memoryDoctor();
		
    	 } catch (Exception ex) {
    		 recordJedisError("memoryDoctor", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("memoryDoctor", startTime);
		}
		
	}

     /**
     * XADD key ID field string [field string ...]
     * <p>
     * Time complexity: O(1) when adding a new entry, O(N) when trimming where N being the number of
     * entries evicted.
     *
     * @param key
     * @param id
     * @param hash
     * @return
     */
    public StreamEntryID xadd(final String key, final StreamEntryID id, final Map<String, String> hash) {
    	// An explicit id must be greater than the last id in the stream, or the server rejects it.
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xadd(key, id, hash);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xadd", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xadd", startTime);
		}
		
    }

    public Long xlen(final String key) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xlen(key);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xlen", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xlen", startTime);
		}
		
    }

    /**
     * Both ends are inclusive, and count caps the number of entries returned.
     */
    public List<StreamEntry> xrange(final String key, final StreamEntryID start, final StreamEntryID end,
                                    final int count) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xrange(key, start, end, count);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xrange", startTime);
		}
		
    }

    /**
     * end comes before start, mirroring the reversed sorted-set calls.
     */
    public List<StreamEntry> xrevrange(final String key, final StreamEntryID end, final StreamEntryID start,
                                       final int count) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xrevrange(key, end, start, count);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xrevrange", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xrevrange", startTime);
		}
		
    }

    /**
     * Returns how many of the ids were pending and are now acknowledged. Ids that were not pending
     * are not counted.
     */
    public long xack(final String key, final String group, final StreamEntryID... ids) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xack(key, group, ids);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xack", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xack", startTime);
		}
		
    }

    /**
     * Without makeStream, a missing key is a server error. A group name that already exists is
     * also an error.
     */
    public String xgroupCreate(final String key, final String groupname, final StreamEntryID id,
                               final boolean makeStream) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xgroupCreate(key, groupname, id, makeStream);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xgroupCreate", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xgroupCreate", startTime);
		}
		
    }

    public String xgroupSetID(final String key, final String groupname, final StreamEntryID id) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xgroupSetID(key, groupname, id);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xgroupSetID", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xgroupSetID", startTime);
		}
		  
    }

    public long xgroupDestroy(final String key, final String groupname) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xgroupDestroy(key, groupname);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xgroupDestroy", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xgroupDestroy", startTime);
		}
		
    }

    public long xdel(final String key, final StreamEntryID... ids) {
    	long startTime = System.currentTimeMillis();
    	try {
    		return jedis.xdel(key, ids);
    	}
    	catch (Exception ex) {
    		 recordJedisError("xdel", ex.getMessage());
	        throw ex;
    	}
    	finally {
			recordJedisUsage("xdel", startTime);
		}
    		
    }

    /**
     * With approximateLength the server may keep more than maxLen entries, trimming only whole
     * internal nodes, which is cheaper.
     */
    public long xtrim(final String key, final long maxLen, final boolean approximateLength) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xtrim(key, maxLen, approximateLength);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xtrim", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xtrim", startTime);
		}
		
    }

    /**
     * consumername limits the reply to that consumer's pending entries.
     */
    public List<StreamPendingEntry> xpending(final String key, final String groupname, final StreamEntryID start,
                                             final StreamEntryID end, final int count, final String consumername) {
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.xpending(key, groupname, start, end, count, consumername);
		
    	 } catch (Exception ex) {
    		 recordJedisError("xpending", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("xpending", startTime);
		}
		  
    }

     /**
     * Sends a raw protocol command with the given arguments.
     *
     * @param cmd
     * @param args
     * @return
     */
    public Object sendCommand(final ProtocolCommand cmd, final String... args) {
    	// All raw commands record under the single name "sendCommand", so the stats cannot show
    	// which command was sent.
    	long startTime = System.currentTimeMillis();
    	try {
		return jedis.sendCommand(cmd, args);
		
    	 } catch (Exception ex) {
    		 recordJedisError("sendCommand", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("sendCommand", startTime);
		}
		
    }

	/**
	 * Both info overloads record under "info".
	 */
	public String info() {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.info();
		
    	 } catch (Exception ex) {
    		 recordJedisError("info", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("info", startTime);
		}
		  
	}

	  
	public String info(String section) {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.info(section);
		
    	 } catch (Exception ex) {
    		 recordJedisError("info", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("info", startTime);
		}
	}

	 
	public String slowlogReset() {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.slowlogReset();
		
    	 } catch (Exception ex) {
    		 recordJedisError("slowlogReset", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("slowlogReset", startTime);
		}
		
	}

	 
	/**
	 * Removes every key in the database this connection currently uses, for all clients of that
	 * database.
	 */
	public String flushDB() {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.flushDB();
		
    	 } catch (Exception ex) {
    		 recordJedisError("flushDB", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("flushDB", startTime);
		}
		
	}
	 
	 
	/**
	 * Only the creation of the Pipeline is timed. Commands queued on it, and its sync, run
	 * directly on Jedis and are not recorded here. PIPELINED_NODE therefore counts pipelines
	 * created, not commands sent.
	 */
	public Pipeline pipelined() {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.pipelined();
		
    	 } catch (Exception ex) {
    		 recordJedisError("pipelined", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("pipelined", startTime);
			PIPELINED_NODE.incrementCount();
		}
		
	}
	 
	 
	/**
	 * As with pipelined, only the creation of the Transaction is timed. The commands queued on it
	 * and its exec are not recorded by this class.
	 */
	public Transaction multi() {
		long startTime = System.currentTimeMillis();
    	try {
		return jedis.multi();
		
    	 } catch (Exception ex) {
    		 recordJedisError("multi", ex.getMessage());
	        throw ex;
	    }
	    finally {
			recordJedisUsage("multi", startTime);
		}
	
	}
	 
	 
	/**
	 * Records a usage sample under "getJedis" whose duration is only the time needed to return a
	 * field. There is no catch block because returning a field cannot fail. Commands sent through
	 * the returned Jedis bypass all timing, error records and node counters of this class.
	 */
	public Jedis getJedis() {
		long startTime = System.currentTimeMillis();
		try {
			 return jedis;
		}
		finally {
			 StatsDB.addData("redis_usage", hostIP, "getJedis", DC.getServertype(),System.currentTimeMillis()-startTime , 1);
		}
	}
	
	/**
	 * Returns the same connection as getJedis() but writes no usage record. Subclasses or
	 * same-package code can use it without adding "getJedis" samples.
	 */
	protected Jedis getJResource() {
		return jedis;
	}
	/**
	 * Each sample carries a count of 1 and the elapsed wall-clock milliseconds.
	 * System.currentTimeMillis moves in millisecond steps, so fast commands often record 0. A
	 * clock change between start and end can also produce a negative or inflated value.
	 */
	private void recordJedisUsage(String methodName, long startTime) {
            
	    StatsDB.addData("redis_usage", hostIP, methodName, DC.getServertype(), System.currentTimeMillis()-startTime, 1);
	}

	 /**
	  * The exception message takes the position where usage records put the elapsed time, and the
	  * count is again 1. Errors land in their own "redis_error" series, separate from
	  * "redis_usage".
	  */
	 private void recordJedisError(String methodName , String exceptionMessage) {
	 	StatsDB.addData("redis_error", hostIP, methodName, DC.getServertype(), exceptionMessage, 1);
	 }
}
