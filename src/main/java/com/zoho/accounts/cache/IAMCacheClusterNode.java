/*
 * Defines the base for one node of a hashed cache cluster, holding its cluster and node names,
 * host, port, pool properties and a list of hash ranges, while subclasses supply every cache
 * operation on strings, bytes, hashes, sets, sorted sets, lists and counters. createInstance is
 * the entry point. It parses the node's host and port, merges the node's comma-separated
 * properties with pool defaults, and picks a concrete class by reflection through NodeImpls. It
 * then loads the node's ranges, which also set its weight. Callers can route a hashed key to the
 * node with isInRange, and getHashImpl supplies the hash implementation.
 */
package com.zoho.accounts.cache;

import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.jedis.v390.Tuple;
import com.zoho.resource.util.RESTUtil;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IAMCacheClusterNode
{
	
	
	/**
	 * Names the agent node class, the failure-handling node class and the hash class as strings,
	 * resolved through RESTUtil.getClass at runtime; the single constant is the one createInstance
	 * uses.
	 */
	protected enum NodeImpls
	{
		REDIS_CLUSTER_NODE("com.zoho.accounts.cache.impl.IAMRedisClusterNode" , "com.zoho.accounts.cache.internal.IAMCacheFailoverNode" , "com.zoho.accounts.cache.impl.IAMClusterHashImpl");
		String agentClassName="";
		String serverClassName="";
		String hashClassName="";
		
		NodeImpls(String agentClassName , String serverClassName , String hashClassName)
		{
			this.agentClassName=agentClassName;
			this.serverClassName=serverClassName;
			this.hashClassName=hashClassName;
		}
		
	
		
		/**
		 * Creates a fresh hash implementation through its no-argument constructor on each call;
		 * any failure to load or create it is logged and null is returned, so callers must check
		 * the result.
		 */
		IAMClusterHash getHashImpl()
		{
			IAMClusterHash hashImpl = null;
			try
			{
				hashImpl = (IAMClusterHash) RESTUtil.getClass(this.hashClassName).newInstance();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "exception during cluster hash impl resolution" , e);
			}
			
			return hashImpl;
		}
		
		/**
		 * Both candidate classes must declare a constructor taking (String, String, String, int,
		 * Properties) in that order, which receives cluster name, node name, ip, port and props.
		 */
		IAMCacheClusterNode getImpl(String clusterName , String nodeName , String ip , int port , Properties props)
		{
			
			IAMCacheClusterNode nodeImpl = null;
			Constructor cons = null;
			// Prefer the failure-handling node when enabled, falling back to the plain agent node
			if(MemCacheUtil.isCacheFailureHandlingEnabled())
			{
				try
				{
					cons = RESTUtil.getClass(this.serverClassName).getDeclaredConstructor(new Class[] {String.class,String.class , String.class , int.class,java.util.Properties.class});
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING , "Exception during resolving Failure handling node impl" ,e);
				}
			}
			// Reached with cons still null when failure handling is off or the failover
			// constructor could not be resolved; unlike that lookup, any failure here is rethrown
			// unchecked.
			try
			{
				if(cons == null)
				{
					cons = RESTUtil.getClass(this.agentClassName).getDeclaredConstructor(new Class[] {String.class,String.class , String.class , int.class,java.util.Properties.class});
				}
				nodeImpl = (IAMCacheClusterNode) cons.newInstance(clusterName , nodeName , ip , port , props);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception during resolving node impl", e);
				throw new RuntimeException(e);
			}
			return nodeImpl;
		}
	}
	
	protected String nodeName = null;
	protected String clusterName = null;
	protected String ip = null;
	protected int port = 6379;
	/**
	 * Sum of the widths of this node's ranges, filled by populateWeight; it stays 0 until
	 * setRanges runs.
	 */
	protected long weight = 0;
	protected Properties props = null;
	
	public IAMCacheClusterNode(String clusterName, String nodeName , String ip , int port , Properties props)
	{
		this.clusterName = clusterName;
		this.nodeName  = nodeName;
		this.ip = ip;
		this.port=port;
		this.props = props;
	}

	public abstract void retry(MemCacheKey key);

	public abstract void retry(MemCacheConstants.Operation operation, Object requestData);


	public abstract void remove(MemCacheKey key) throws IAMCacheException;

	public abstract void remove(List<MemCacheKey> keys) throws IAMCacheException;
	
	public abstract void put(MemCacheKey key, String value) throws IAMCacheException;

	public abstract void put(MemCacheKey key, String value, long expiry) throws IAMCacheException;

	public abstract byte[] getBytes(MemCacheKey key) throws IAMCacheException;

	public abstract Object get(MemCacheKey key) throws IAMCacheException;
	
	public abstract void put(MemCacheKey key, byte[] value) throws IAMCacheException;

	public abstract void put(MemCacheKey key, byte[] value, int ttl) throws IAMCacheException;

	public abstract void putMulti(HashMap<MemCacheKey, String> entries);

	public abstract Map<String, Object> getMulti(MemCacheKey[] keys);

	public abstract Map<String, byte[]> getMultiBytes(MemCacheKey[] keys);
	
	public abstract Object getFromHashMap(MemCacheKey key, String field) throws IAMCacheException;

	public abstract Map<String, String> getMultiFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException;

	public abstract Map<String, String> getMap(MemCacheKey key) throws IAMCacheException;

	public abstract Iterator<Map.Entry<String, String>> getMultiFromHashMap(MemCacheKey key, int count, String cursor) throws IAMCacheException;
	
	public abstract Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException;
	
	public abstract byte[] getBytesFromHashMap(MemCacheKey key, String field) throws IAMCacheException;

	public abstract void putInHashMap(MemCacheKey key, String field, byte[] value)  throws IAMCacheException;

	public abstract void putInHashMap(MemCacheKey key, String field, String value) throws IAMCacheException;
	
	public abstract void putInHashMap(MemCacheKey key, String field, String value, int ttl) throws IAMCacheException;

	public abstract void removeFromHashMap(MemCacheKey key, String field) throws IAMCacheException;

	public abstract long getMapSize(MemCacheKey key) throws IAMCacheException;
	
	public abstract long addToSet(MemCacheKey key, String... members) throws IAMCacheException;

	public abstract long addToSet(MemCacheKey key, int ttl, String... members) throws IAMCacheException;

	public abstract Set<String> fetchAndRemoveFromSet(MemCacheKey key, int count) throws IAMCacheException;
	
	public abstract long getCountInSet(MemCacheKey key) throws IAMCacheException;
	
	public abstract boolean removeFromSet(MemCacheKey key, String... members) throws IAMCacheException;

	public abstract Iterator<String> getSet(MemCacheKey key) throws IAMCacheException;

	public abstract boolean isInSet(MemCacheKey key, String member) throws IAMCacheException;


	public abstract Set<String> getFromSortedSet(MemCacheKey key, long min, long max, boolean reverse);

	public abstract Set<Tuple> getSortedSetWithScore(MemCacheKey key, long min, long max, boolean reverse);

	public abstract Double getScore(MemCacheKey key, String value);

	public abstract long putIntoSortedSet(MemCacheKey key, Map<String, Double> scoreMembers) throws IAMCacheException;

	public abstract void putIntoSortedSet(MemCacheKey key, String value, Double score) throws IAMCacheException;
	
	public abstract Double incrSortedSet(MemCacheKey key, String member, Double increment) throws IAMCacheException;
	
	public abstract boolean exists(MemCacheKey key) throws IAMCacheException;
	
	public abstract long getCountinSortedSet(MemCacheKey key)  throws IAMCacheException;
	
	public abstract long increment(MemCacheKey key) throws IAMCacheException;
	
	public abstract long increment(MemCacheKey key, int by) throws IAMCacheException;

	public abstract long decrement(MemCacheKey key) throws IAMCacheException;
	
	public abstract void putHashMap(MemCacheKey key, HashMap<String, String> fieldValues) throws IAMCacheException;

	public abstract void putHashMap(MemCacheKey key, HashMap<String, String> fieldValues, int ttl) throws IAMCacheException;
	
	public abstract void addToList(MemCacheKey key, List<String> values) throws IAMCacheException;

	public abstract void addToList(MemCacheKey key, int ttl, List<String> values) throws IAMCacheException;
	
	public abstract List<String> getList(MemCacheKey key) throws IAMCacheException;
	
	public abstract List<String> getList(MemCacheKey key,int from,int to) throws IAMCacheException;
	
	public abstract Map<String, Long> getMultiWithRankFromSortedSet(MemCacheKey key,List<String> values) throws IAMCacheException;
	
	public abstract void setList(MemCacheKey key , List<String> values) throws IAMCacheException;
	
	public abstract void setList(MemCacheKey key , int ttl , List<String> values) throws IAMCacheException;
	
	public abstract Long zcount(MemCacheKey key,String min,String max) throws IAMCacheException;
	
	public abstract void putIntoSortedSetWithExpiry(MemCacheKey key, String value, Double score,long expiry) throws IAMCacheException;


	/**
	 * Hash ranges owned by this node; null until setRanges is called, so setRanges must run before
	 * isInRange is used.
	 */
	protected ArrayList<Range> ranges = null;
	/**
	 * Replaces the range list from JSON objects with start and end keys; a bad entry (not an
	 * object, a missing key, an unparsable number) stops the loop and keeps the ranges read so
	 * far, and the weight is then computed from those.
	 */
	private void setRanges(JSONArray rangeArray)
	{
		ranges = new ArrayList<Range>();
		try
		{
			for(int i=0;i<rangeArray.length();i++)
			{
				JSONObject range = rangeArray.optJSONObject(i);
				ranges.add(new Range(AccountsUtil.getLong(range.get("start")) , AccountsUtil.getLong(range.get("end"))));
			}

		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Malformed Configuration:::::::"+rangeArray, e);
		}
		populateWeight(ranges);
	}
	
	/**
	 * Adds end minus start of each range to the current weight without resetting it first; for
	 * ranges 0–100 and 200–250 the weight grows by 100 + 50 = 150.
	 */
	private void populateWeight(ArrayList<Range> ranges)
	{
		try
		{
			for(Range r : ranges)
			{
				this.weight=weight+(r.end - r.start);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error in cluster configuration::::"+ranges, e);
		}
	}

	/**
	 * Checks the ranges in list order with Range.isInRange and stops at the first match; an empty
	 * list gives false.
	 */
	public boolean isInRange(long hash)
	{
		for(Range r : ranges)
		{
			if(r.isInRange(hash))
			{
				return true;
			}
		}
		return false;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public String getClusterName()
	{
		return clusterName;
	}

	public String getIp()
	{
		return ip;
	}	
	
	/**
	 * Joins cluster and node names with an underscore, so cluster c1 and node n1 give c1_n1.
	 */
	public String getClusterNodeName()
	{
		return this.clusterName+"_"+this.nodeName;
	}
	public int getPort()
	{
		return this.port;
	}

	/**
	 * The ip is masked through redactIP rather than printed as is.
	 */
	@Override
	public String toString()
	{
		return "Cluster Name : " + this.clusterName +
		" Node Name : " + this.nodeName +
		" Ranges : " + this.ranges +
		" Properties : " + this.props.toString() +
		" IP : " + redactIP(this.ip) +
		" PORT : " + this.port;
	}

	/**
	 * Keeps only the first and last parts of a four-part dotted address and replaces the middle
	 * two with xx; a null, a hostname or any value that does not split into exactly four parts
	 * gives an empty string.
	 */
	private String redactIP(String ip)
	{
		String redactedIP = "";
		if(ip != null)
		{
			String[] s = ip.split("\\.");
			if(s.length == 4)
			{
				redactedIP = s[0] + ".xx.xx." + s[3];
			}
		}
		return redactedIP;
	}

	static final Logger LOGGER = Logger.getLogger(IAMCacheClusterNode.class.getName());

	/**
	 * Any exception in parsing, property setup, class resolution or range loading is logged and
	 * null is returned, so a caller must check the result.
	 */
	public static IAMCacheClusterNode createInstance(String clusterName, AppResourceProto.CacheCluster cluster, AppResourceProto.CacheCluster.ClusterNode node)
	{
		IAMCacheClusterNode clusterNode = null;
		try
		{

			// Expects host:port; without a port, getPort throws, and the node is not created.
			HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
			
			Properties props = toProps(node.getCacheProperties());
			// A node with no usable properties gets every default, including the auth value;
			// otherwise only the six pool settings below are filled in where absent, and auth is
			// left as given.
			if(props.isEmpty())
			{
				props = PoolProperties.getDefaultProps();
			}
			else
			{
				// Each check keeps a value the node supplied and adds the default only when the
				// key is missing.
				if(!props.containsKey(PoolProperties.TIMEOUT.getPropName()))
				{
					props.setProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue());
				}
				if(!props.containsKey(PoolProperties.MAX_ACTIVE.getPropName()))
				{
					props.setProperty(PoolProperties.MAX_ACTIVE.getPropName(), PoolProperties.MAX_ACTIVE.getPropValue());
				}
				if(!props.containsKey(PoolProperties.DB.getPropName()))
				{
					props.setProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue());
				}
				if(!props.containsKey(PoolProperties.MAX_WAIT_MILLIS.getPropName()))
				{
					props.setProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue());
				}
				if(!props.containsKey(PoolProperties.READ_TIMEOUT.getPropName()))
				{
					props.setProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue());
				}
				if(!props.containsKey(PoolProperties.MIN_IDLE.getPropName()))
				{
					props.setProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue());
				}
			}
			
			// When sync for gets is on, the sync cluster's name replaces whatever auth value was
			// set above.
			if(cluster.getIsSyncEnabledForGet())
			{
				props.setProperty(PoolProperties.AUTH_CRED.getPropName(), cluster.getSyncClusterName());
			}

			clusterNode = NodeImpls.REDIS_CLUSTER_NODE.getImpl(clusterName , node.getNodeName() , hostPort.getHost(), hostPort.getPort(), props);
			
			// Ranges are applied after construction, going from proto to JSON and back into Range
			// objects through setRanges.
			clusterNode.setRanges(getNodeRanges(node));
		
			LOGGER.log(Level.INFO, "Cluster successfully configured for " + clusterName +" props::::"+node);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Cache config failed for ::"+clusterName, e);
		}
		return clusterNode;
	}
	
    public abstract void destroy();

	
	/**
	 * Builds one JSON object with start and end for each proto range, in list order; on error, the
	 * objects built so far are returned.
	 */
	private static  JSONArray getNodeRanges(AppResourceProto.CacheCluster.ClusterNode node)
	{
		JSONArray arr = new JSONArray();
		try
		{
			for(AppResourceProto.CacheCluster.ClusterNode.NodeRange range : node.getNodeRangeList())
			{
				JSONObject obj = new JSONObject();
				obj.put("start", range.getStart());
				obj.put("end", range.getEnd());
				arr.put(obj);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Range config failed for ::::"+node.getNodeName(), e);
		}
		return arr;
	}
	
	/**
	 * Parses comma-separated key=value pairs, so timeout=500,minidle=2 gives two properties; a
	 * part with no '=', an empty value or more than one '=' is dropped, and a null string is
	 * logged and gives empty Properties.
	 */
	public static Properties toProps(String propStr)
	{
		Properties p = new Properties();
		try
		{
			for(String props : propStr.split(","))
			{
				String[] components = props.split("=");
				if(components.length == 2)
				{
					p.setProperty(components[0], components[1]);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"error in initing properties for cluster node", e);
		}
		
		return p;
	}
	
	/**
	 * Pool setting names paired with their default values as strings; getDefaultProps copies every
	 * one, AUTH_CRED included.
	 */
	protected enum PoolProperties
	{
		TIMEOUT("timeout","1000"),
		MAX_ACTIVE("maxactive", "20"),
		DB("database", "1"),
		MAX_WAIT_MILLIS("maxwaitmillis", "1000"),
		READ_TIMEOUT("readtimeout", "1000"),
		MIN_IDLE("minidle", "0"),
		AUTH_CRED("auth","default:@:null");

		private String propName =null ;
		private String propValue;

		
		PoolProperties(String propName, String propValue)
		{
			this.propName = propName;
			this.propValue = propValue;
		}

		public String getPropName()
		{
			return this.propName;
		}

		public String getPropValue()
		{
			return this.propValue;
		}

		/**
		 * Builds a new Properties on each call, so a caller can change the result without
		 * affecting other nodes.
		 */
		public static Properties getDefaultProps()
		{
			Properties props = new Properties();
			for(PoolProperties prop : values())
			{
				props.setProperty(prop.getPropName(), prop.getPropValue());
			}
			return props;
		}
		/**
		 * Returns {null, null} when value equals this setting's default, ignoring case; otherwise
		 * it returns the first two parts of value split on delim, which String.split treats as a
		 * regex. A null value or one with fewer than two parts is logged, and both parts stay
		 * null.
		 */
		public String [] compareSplit(String value,String delim)
		{
			String[]  response=new String []{null,null};
			if(!this.propValue.equalsIgnoreCase(value))
			{
				try
				{
					String [] data= value.split(delim);
					response[0]=data[0];
					response[1]=data[1]; 
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while splitting auth", e);
					response[0]=null;
					response[1]=null;
				}
			}
			return response;		
		}

	}


}
