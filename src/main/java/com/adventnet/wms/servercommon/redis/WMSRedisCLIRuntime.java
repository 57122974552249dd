/*
 * Serves the admin CLI commands that inspect and adjust the application's Redis connection pools.
 * getInfo picks one handler from the flag keys present in the request parameters: view, update,
 * reinit, info, slowlogs, query, or a default status report. Handlers look up the named pool
 * through WMSRedisConnectionPoolHandler, borrow a WMSJedis connection where they need one, and
 * close it in a finally block. Each reply is a Hashtable whose "_ADD_CLI_RENDER_TYPE" entry tells
 * the CLI how to draw the other entries: ordered_json, json, html or table. Validation failures
 * are built by returnErrorResult from two numeric codes.
 */
package com.adventnet.wms.servercommon.redis;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.tpinventory.RedisCluster;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.adventnet.wms.servercommon.util.WMSUtil;
import redis.clients.jedis.resps.Slowlog;
import com.zoho.zcp.cache.cp.v100.ConnectionPoolFactory;
import com.zoho.zcp.cache.cp.v100.JedisPoolInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSRedisCLIRuntime extends WmsRuntime {
	
	private static final Logger LOGGER = Logger.getLogger(WMSRedisCLIRuntime.class.getName());
	
	/**
	 * Whitelist of WMSJedis method names that the query command may call by reflection. The check
	 * uses List.contains, so it is case-sensitive: "hgetAll" matches but "hgetall" does not.
	 */
	private static final ArrayList<String> SUPPORTED_METHODS = CommonUtil.split("get,hget,mget,hmget,hgetAll,getSet,getrange");
	/**
	 * INFO sections accepted by redisInfo, which lowercases the requested section before checking
	 * it against this list.
	 */
	private static final ArrayList<String> SUPPORTED_INFO_PARAMS = CommonUtil.split("server,clients,memory,persistence,stats,replication,cpu,commandstats,latencystats,cluster,keyspace,modules,errorstats,all,everything");
	
	/**
	 * Codes passed to returnErrorResult. A code other than these two produces a reply that holds
	 * only the render type.
	 */
	private static final int POOLNAME_EMPTY = 1;
	private static final int POOL_NOT_FOUND = 2;
	
	/**
	 * Without a pool name, merges the config of every registered pool into one reply. With a pool
	 * name, it returns that single pool's view directly, so the empty check further down never
	 * runs for that case.
	 */
	private static Hashtable<String, Object> viewRedisClusterConf(Hashtable params) {
		
		String poolName = (String) params.get("poolName");
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "ordered_json");
		if (!CommonUtil.isEmpty(poolName)) {
			return viewRedisClusterConfig(poolName);
		}
		else {
			for(String pName: WMSRedisConnectionPoolHandler.getWMSRedisClusterMap().keySet()) {
				Hashtable<String, Object> resultObj = viewRedisClusterConfig(pName);
				// Each partial view carries its own render-type entry. Removing it before putAll
				// keeps that entry from being overwritten, so the merged reply has just the one
				// set above.
				resultObj.remove("_ADD_CLI_RENDER_TYPE");
				result.putAll(resultObj);
			}
		}
		// A size of 1 means only the render-type key is present, which happens when the pool map
		// has no entries.
		if (result.size() == 1) {
			result.put("   Error   ", "   No Pools found   ");
			return result;
		}
		return result;
		
	}
	
	
	/**
	 * Keys the reply by pool name. The value is the pool's getHash() map, or a "does not exist"
	 * message when the lookup returns null.
	 */
	private static Hashtable<String, Object> viewRedisClusterConfig(String poolName) {
		
		WMSRedisCluster redisCluster = WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "ordered_json");
		if (redisCluster != null) {
			result.put(poolName, redisCluster.getHash());
		}
		else {
			result.put(poolName, "   Pool does not exists   ");
		}
		return result;
	}
	
	/**
	 * Changes one setting of a registered pool. The "key" parameter selects the setter and "value"
	 * is parsed to the setter's numeric type. A value that does not parse throws
	 * NumberFormatException, which the catch below reports under the pool name as "Exception
	 * Occurred".
	 */
	private Hashtable updateRedisConf(Hashtable params) {
		
		String poolName = (String) params.get("poolName");
		String key = (String) params.get("key");
		String value = (String) params.get("value");
		
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "ordered_json");
		
		if (CommonUtil.isEmpty(poolName)) {
			return returnErrorResult(POOLNAME_EMPTY);
		}
		else if (CommonUtil.isEmpty(key) || CommonUtil.isEmpty(value)) {
			result.put("   Error   ", "   Key/Value is empty. Provide -k | -v   ");
			return result;
		}
		
		Map<String, WMSRedisCluster> poolVsRedisCluster =  WMSRedisConnectionPoolHandler.getWMSRedisClusterMap();
		
		if(poolVsRedisCluster.containsKey(poolName)) {
		WMSRedisCluster wmsRedisCluster = poolVsRedisCluster.get(poolName);
		try {
			switch (key) {
				case "port":
					wmsRedisCluster.setPort(Integer.parseInt(value));
					break;
	
				case "no_of_connections":
					wmsRedisCluster.setNoOfConnections(Integer.parseInt(value));
					break;
	
				case "max_wait_millis":
					wmsRedisCluster.setMaxWaitMillis(Integer.parseInt(value));
					break;
	
				case "min_idle_connection":
					wmsRedisCluster.setMinIdleConn(Integer.parseInt(value));				
					break;
	
				case "max_idle_connection":
					wmsRedisCluster.setMaxIdleConn(Integer.parseInt(value));
					break;
	
				case "time_bet_evict_runs":
					// The two eviction timings are parsed as long and every other setting as int.
					// For example, "time_bet_evict_runs" with value "30000" calls
					// setTimeBetweenEvictionRunsMillis(30000L).
					wmsRedisCluster.setTimeBetweenEvictionRunsMillis(Long.parseLong(value));
					break;
	
				case "min_evict_idle_time":
					wmsRedisCluster.setMinEvictableIdleTimeMillis(Long.parseLong(value));
					break;
	
				case "db_name":
					wmsRedisCluster.setDbName(Integer.parseInt(value));				
					break;
				// An unknown key returns before any setter runs, so the pool is left unchanged.
				default:
					result.put("   Error   ", "   Unsupported key : " + key + "   ");
					return result;
			}
			// Replaces the reply with a fresh read of the pool's config, so the caller sees the
			// value just set next to the success marker.
			result = viewRedisClusterConfig(poolName);			
			result.put("   Result   ", "   Updated Successfully   ");
			}
			
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "RedisRuntime --> [Exception][updateRedisConf][param : " + params + "]", e);			
				result.put(poolName, "   Exception Occurred   ");
			}
		}
		else {
			return returnErrorResult(POOL_NOT_FOUND);
		}
		return result;	
	}
	
	/**
	 * Refreshes the cluster info that the "Wmsadmin" connection pool factory holds for the
	 * "newflow" cluster, then reinitializes the named pool. The refresh runs after the empty-name
	 * check but before the pool is looked up, so it also happens for unknown pool names.
	 */
	@SuppressWarnings("rawtypes")
	private Hashtable<String, Object> reInitRedis(Hashtable params) {
		
		String poolName = (String) params.get("poolName");
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "ordered_json");
		if (CommonUtil.isEmpty(poolName)) {
			return returnErrorResult(POOLNAME_EMPTY);
		}

		try {
			// A failure during this refresh is only logged. The pool-level reinit below still
			// runs.
			RedisCluster cluster = TPInventoryManager.Redis.getRedisCluster("newflow");

			if (cluster != null) {
				ConnectionPoolFactory.getInstance("Wmsadmin").initRedisClusterInfo(cluster.getClusterInfo());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error inside reInitRedis params=" + params, e);
		}
		
		WMSRedisCluster redisCluster = WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
		
		if (redisCluster != null) {
			
			try {
				WMSRedisConnectionPoolHandler.reInitialize(redisCluster);
				result.put(redisCluster.getPoolName(), redisCluster.getHash());
				result.put("Result   ", "   " + "ReInit Successfully" + "   ");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "RedisRuntime --> [Exception][reInit][param : " + params + "]", e);			
				result.put("   Error   ", "   Exception occurred   ");
			}
		}
		else {
			return returnErrorResult(POOL_NOT_FOUND);
		}
		return result;
	}
	
	/**
	 * Calls one whitelisted WMSJedis read method by reflection. The "method" parameter names it,
	 * "class" lists the parameter types and "key" lists the arguments. The class and key lists are
	 * split the same way and must have the same length.
	 */
	private static Hashtable<String, Object> queryFromRedis(Hashtable params) {
		
		String poolName = (String) params.get("poolName");
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "json");		
		
		if (!CommonUtil.isEmpty(poolName)) {
			
			if (!params.containsKey("method")) {
				result.put("   Error   ", "   methodName is empty. Provide '-m'   ");
				return result;
			}
			if (!params.containsKey("class")) {
				result.put("   Error   ", "   paramClass is empty. Provide '-c'   ");
				return result;
			}
			if (!params.containsKey("key")) {
				result.put("   Error   ", "   paramKey is empty. Provide '-k'   ");
				return result;
			}
			
			// convertToClass drops unrecognised type names, so a bad name shortens this list and
			// trips the count check below. For example, class "str,long" with key "h,f" gives one
			// class against two keys, which is reported as a mismatch.
			ArrayList<Class> paramClass = convertToClass(CommonUtil.split("" + params.get("class")));
			ArrayList<String> paramKey = CommonUtil.split(""+params.get("key"));
			
			if(paramClass.size() != paramKey.size()) {
				result.put("   Param mismatch   ", "   class/key count mismatch   ");
				return result;
			}
			
			String methodName = String.valueOf(params.get("method"));
			
			if (SUPPORTED_METHODS.contains(methodName)) {
				
				WMSJedis jedisInstance = null;
				
				try {
					jedisInstance = WMSRedisConnectionPoolHandler.getRedisConnection(
							WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName));

					// getMethod needs the exact parameter types. For example, method "hget", class
					// "str,str" and key "myhash,field" resolve hget(String,String), which is then
					// invoked with the two keys. The arguments are always Strings, so a type
					// listed as int or float makes invoke throw, and the catch below reports it.
					Method method = WMSJedis.class.getMethod(methodName, paramClass.toArray(new Class[0]));
					Object value = method.invoke(jedisInstance, paramKey.toArray(new Object[0]));
					// The result is stored as a string under a label such as "hget(myhash,field)",
					// and a null result shows as "null".
					result.put(methodName + "(" + String.join(",", paramKey) + ")", "" + value);

				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "RedisRuntime --> [Exception][queryFromRedis][param : " + params + "]", e);
					result.put("   Error   ", "   Exception Occurred   ");
				} finally {
					// Closing in finally releases the connection on both the success and the
					// failure path.
					if (jedisInstance != null) {
						jedisInstance.close();
					}
				}
			} else {
				result.put("   Not Supported   ", SUPPORTED_METHODS + " are supported methods");
			}
		}
		else {
			return returnErrorResult(POOLNAME_EMPTY);
		}
		return result;
	}
	
	/**
	 * Maps the accepted spellings of string, integer and float to their wrapper classes. There is
	 * no default branch, so any other name adds nothing and the returned list can be shorter than
	 * the input.
	 */
	private static ArrayList<Class> convertToClass(ArrayList<String> paramClassStrList) {
		
		ArrayList<Class> paramClassList = new ArrayList<Class>();
		String paramClassStr = null;
		
		for(int paramClassIndex = 0; paramClassIndex < paramClassStrList.size(); paramClassIndex++) {
			paramClassStr = paramClassStrList.get(paramClassIndex);
			switch(paramClassStr) {
			case "string": case "String": case "str":
				paramClassList.add(String.class);
				break;
			
			case "integer": case "Integer": case "int":
				paramClassList.add(Integer.class);
				break;
				
			case "float": case "Float":
				paramClassList.add(Float.class);
				break;
			}
		}
		return paramClassList;
	}
	
	public static Hashtable<String, Object> redisInfo(Hashtable params) {
		
		// An "_execlevel" of "all" means the command was sent to every server. INFO is refused
		// then because it must run against a single node.
		boolean fromServerType = "all".equals(params.get("_execlevel"));
		if (fromServerType) {
			Hashtable<String, Object> resultMap = new Hashtable();
			resultMap.put("_ADD_CLI_RENDER_TYPE", "json");
			resultMap.put("Error", "Cannot execute this command in this path | Command can be executed inside an IP only.");
			return resultMap;
		}
		
		String poolName = (String) params.get("poolName");
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "html");
		
		if (!CommonUtil.isEmpty(poolName)) {
			
			WMSRedisCluster wmsRedisCluster =  WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
			if(wmsRedisCluster == null) {
				return returnErrorResult(POOL_NOT_FOUND);
			}
			WMSJedis jedis = null;
			try {
				jedis = WMSRedisConnectionPoolHandler.getRedisConnection(wmsRedisCluster);
				// When reached through getInfo, the "info" key is present and a Hashtable cannot
				// hold a null value, so this value is non-null. An empty section requests the
				// default INFO output.
				String info = ((String)params.get("info")).toLowerCase();
				
				if (CommonUtil.isEmpty(info)) {
					result.put("html", constructRedisInfoHTML(jedis.info()));
					return result;
				}  else if(SUPPORTED_INFO_PARAMS.contains(info)) {
					result.put("html", constructRedisInfoHTML(jedis.info(info)));
					return result;
				}
				else {
					// Replaces the reply so the html render type set earlier is dropped. The
					// caller gets json holding the rejected section and the list of valid
					// sections.
					result = new Hashtable<String, Object>();
					result.put("_ADD_CLI_RENDER_TYPE", "json");
					result.put("Unsupported params", info + " is unsupported params");
					Hashtable<String, String> supportedCmds = new Hashtable<String, String>();
					supportedCmds.put("server", " General information about the Redis server");
					supportedCmds.put("clients", " Client connections section");
					supportedCmds.put("memory", " Memory consumption related information");
					supportedCmds.put("persistence", " RDB and AOF related information");
					supportedCmds.put("stats", " General statistics");
					supportedCmds.put("replication", " Master/replica replication information");
					supportedCmds.put("cpu", " CPU consumption statistics");
					supportedCmds.put("commandstats", " Redis command statistics");
					supportedCmds.put("latencystats", " Redis command latency percentile distribution statistics");
					supportedCmds.put("cluster", " Redis Cluster section");
					supportedCmds.put("keyspace", " Database related statistics");
					supportedCmds.put("modules", " Module related sections");
					supportedCmds.put("errorstats", " Redis error statistics");
					supportedCmds.put("all", " Return all sections (excluding module generated ones)");
					supportedCmds.put("everything", " Includes all and modules");
					result.put("Supported params", supportedCmds);
					return result;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error inside reInitRedis params=" + params, e);
				result.put("_ADD_CLI_RENDER_TYPE", "json");
				result.put("   Error   ", "   Exception Occurred   ");
			} finally {
				if (jedis != null) {
					jedis.close();
				}
			}
		}
		else {
			return returnErrorResult(POOLNAME_EMPTY);
		}
		return result;
	}
	
	/**
	 * Builds an HTML table from INFO text with one column per section. Any line containing '#'
	 * counts as a section header: the text after its first two characters becomes a th cell and a
	 * new td is opened. Every other line, blank ones included, becomes a p inside the current td.
	 * The newBody flag skips closing a td before the first header, and the appends after the loop
	 * close the last one. For example, "# Server", "a:1", "# Clients", "b:2" gives the headers
	 * Server and Clients, with one paragraph in each cell.
	 */
	private static String constructRedisInfoHTML(String data) {
		
		StringBuilder tHeader = new StringBuilder("<thead>\n<tr>");
	    StringBuilder tBody = new StringBuilder("<tbody>\n<tr>");
	    StringBuilder table = new StringBuilder("<body>\n<table border=\"1\" cellpadding=\"1\" cellspacing=\"1\" style=\"width:500px;vertical-align: top;\">\n");
	    
	    Scanner scanner = new Scanner(data);
	    boolean newBody = true;
	    
	    while (scanner.hasNextLine()) {
	        String line = scanner.nextLine();
	        if(line.contains("#")) {
	        	  if(!newBody)
	                  tBody.append("</td>\n");
	        	  else
	        		  newBody = false;   
	        	  tHeader.append("<th scope=\"col\" style=\"text-align: center;padding: 6px 0px;\">\n")
	        	  .append(line.substring(2))
	        	  .append("</th>\n");
	        	  tBody.append("<td style=\"padding: 14px;vertical-align: top;\">\n");
	        }
	        else {
	            tBody.append("<p>").append(line).append("</p>\n");
	          }
	      }
	    
	      tHeader.append("	</tr>\n</thead>\n");
	      tBody.append("</td>\n</tr>\n</tbody>\n");
	      table.append(tBody).append(tHeader).append("</table>\n</body>\n");
	      return table.toString();
	}
	
	/**
	 * Lists Redis slowlog entries as a table. The value of the "slowlogs" parameter is the entry
	 * count, which defaults to 10 and is clamped to 1..100. For example, "500" becomes 100, "0"
	 * becomes 1, and "abc" keeps 10 because the parse failure is ignored.
	 */
	public static Hashtable<String, Object> redisSlowLogs(Hashtable params) {
		
		boolean fromServerType = "all".equals(params.get("_execlevel"));
		if (fromServerType) {
			Hashtable<String, Object> resultMap = new Hashtable();
			resultMap.put("_ADD_CLI_RENDER_TYPE", "json");
			resultMap.put("Error", "Cannot execute this command in this path | Command can be executed inside an IP only.");
			return resultMap;
		}
		
		String poolName = (String) params.get("poolName");
		String countStr = (String) params.get("slowlogs");
		int slowLogsCount = 10;
		
		if(!CommonUtil.isEmpty(countStr)) {
			try {
				slowLogsCount = Integer.parseInt(countStr);
				if(slowLogsCount < 1) {
					slowLogsCount = 1;
				}
				else if(slowLogsCount > 100) {
					slowLogsCount = 100;
				}
			}
			catch(Exception e) {
				// invalid count keeps the default
			}
		}
		
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		
		if (!CommonUtil.isEmpty(poolName)) {
			
			WMSRedisCluster wmsRedisCluster =  WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
			if(wmsRedisCluster == null) {
				return returnErrorResult(POOL_NOT_FOUND);
			}
			WMSJedis jedis = null;
			try {
				jedis = WMSRedisConnectionPoolHandler.getRedisConnection(wmsRedisCluster);
				
				List<Slowlog> slowLogs;
				
				// This label is used both as a column name and as the key in each row, so the two
				// must be built from the same string. It includes the current time formatted with
				// pattern "z".
				String time = "time (" + WMSUtil.HumanReadable.getDate(System.currentTimeMillis(), "z") + ")";
				
				List<Hashtable<String, String>> rowList;
				
				// With "sort", the whole slowlog is fetched and ordered by execution time with the
				// longest first, then cut to the count. The map is keyed by execution time, so
				// entries that tie keep only the last one read.
				if(params.containsKey("sort")) {
					slowLogs = jedis.slowlogGet(jedis.slowlogLen());
					
					Map<Long, Hashtable<String, String>> execTimeMap = new TreeMap<Long, Hashtable<String, String>>(Collections.reverseOrder());
					
					for(Slowlog slowlog :  slowLogs) {
						Hashtable<String, String> row = new Hashtable<String, String>();
						row.put("id", String.valueOf(slowlog.getId()));
						// Slowlog timestamps are in seconds and are multiplied by 1000 for the
						// millisecond-based date formatter.
						row.put(time, WMSUtil.HumanReadable.getDate(slowlog.getTimeStamp() * 1000L, "dd-MMM-yy HH:mm:ss"));
						row.put("exec_time", String.valueOf(slowlog.getExecutionTime()));
						row.put("args", HttpDataWraper.getString(slowlog.getArgs()));
						execTimeMap.put(slowlog.getExecutionTime(), row);
					}
					rowList = execTimeMap.entrySet()
						     .stream()
						     .limit(slowLogsCount)
						     .collect(ArrayList::new, (m, e) -> m.add(e.getValue()), ArrayList::addAll);	
				}
				else {
					rowList = new ArrayList<Hashtable<String, String>>();
					// Without "sort", Redis returns at most the requested count of entries, newest
					// first, and they are kept in that order.
					slowLogs = jedis.slowlogGet(slowLogsCount);
					
					for(Slowlog slowlog :  slowLogs) {
						Hashtable<String, String> row = new Hashtable<String, String>();
						row.put("id", String.valueOf(slowlog.getId()));
						row.put(time, WMSUtil.HumanReadable.getDate(slowlog.getTimeStamp() * 1000L, "dd-MMM-yy HH:mm:ss"));
						row.put("exec_time", String.valueOf(slowlog.getExecutionTime()));
						row.put("args", HttpDataWraper.getString(slowlog.getArgs()));
						rowList.add(row);
					}
				}
			
				// The column order must match the row keys filled above.
				result.put("colNames", Arrays.asList("id", time, "exec_time", "args"));
				result.put("rowValues", rowList);
				result.put("_ADD_CLI_RENDER_TYPE", "table");
			
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error inside reInitRedis params=" + params, e);
				result.put("_ADD_CLI_RENDER_TYPE", "json");
				result.put("   Error   ", "   Exception Occurred   ");
			} finally {
				if (jedis != null) {
					jedis.close();
				}
			}
		}
		else {
			return returnErrorResult(POOLNAME_EMPTY);
		}
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	private static Hashtable<String, Object> redisStatus(Hashtable params) {
		
		String poolName = (String) params.get("poolName");
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "json");		
		if (!CommonUtil.isEmpty(poolName)) {
			result.put(poolName, redisStatus(poolName));
		}
		else {
			for(String pName: WMSRedisConnectionPoolHandler.getWMSRedisClusterMap().keySet()) {
				result.put(pName, redisStatus(pName));
			}
		}
		return result;
	}
	
	/**
	 * Builds one pool's status. Health comes from a PING that must answer "PONG". A failing health
	 * check is caught on its own, so idle limits, pool counters and the db name are still
	 * reported. An unknown pool returns only an error entry.
	 */
	private static Hashtable<String, Object> redisStatus(String poolName) {
		
		WMSRedisCluster wmsRedisCluster =  WMSRedisConnectionPoolHandler.getWMSRedisClusterObj(poolName);
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		
		if(wmsRedisCluster == null) {
			result.put("   Error   ", "   PoolName ( "+ poolName +" ) not found   ");
			return result;
		}
		
		try {
			
			try {
				// The inner finally closes the connection even when ping throws. The exception
				// then reaches the catch below, which reports DOWN (Exception).
				WMSJedis jedis = WMSRedisConnectionPoolHandler.getRedisConnection(wmsRedisCluster);
				try {
					if("PONG".equals(jedis.ping())) {
						result.put(" Health ", " UP ");
					}
					else {
						result.put(" Health ", " DOWN ");
					}
				}
				finally {
					jedis.close();
				}
			}
			catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "RedisRuntime --> [HealthCheckException][redisStatus][poolName : " + poolName + "]", ex);			
				result.put(" Health ", " DOWN (Exception) ");
			}
			
			result.put(" maxIdle ", wmsRedisCluster.getMaxIdleConn());
			result.put(" minIdle ", wmsRedisCluster.getMinIdleConn());
			
			// In category mode, each shard from 1 to the factory's max shard for the cluster is
			// queried, and counters are keyed per host so that several primaries appear side by
			// side.
			if(wmsRedisCluster.isCategoryMode()) {
				int maxShard = ConnectionPoolFactory.getInstance(
						"Wmsadmin").getMaxShard(wmsRedisCluster.getClusterName());
				for(int shard = 1; shard <= maxShard; shard++) {
					
					Map<String, JedisPoolInfo> poolInfoList  = ConnectionPoolFactory.getInstance("Wmsadmin").getPoolInfo(poolName, Integer.valueOf(shard));

					for(Map.Entry<String,JedisPoolInfo> entry : poolInfoList.entrySet()) {
						// Pool-info keys have the form host-role. For example, "host1-Primary"
						// gives host "host1" and role "Primary", and only Primary entries are
						// reported.
						String hostIP = entry.getKey().split("-")[0];
						String role = entry.getKey().split("-")[1];
						if(role.equals("Primary")) {
							JedisPoolInfo jpInfo = entry.getValue();
							result.put(hostIP+" - numActive ", jpInfo.getNumActive());
							result.put(hostIP+" - numIdle ", jpInfo.getNumIdle());
							result.put(hostIP+" - numWaiters ", jpInfo.getNumWaiters());
						}
					}
				}
			}
			else {
				Map<String, JedisPoolInfo> poolInfoList  = ConnectionPoolFactory.getInstance("Wmsadmin").getPoolInfo(poolName);
				for(Map.Entry<String,JedisPoolInfo> entry : poolInfoList.entrySet()) {
					String hostIP = entry.getKey().split("-")[0];
					String role = entry.getKey().split("-")[1];
					if(role.equals("Primary")) {
						JedisPoolInfo jpInfo = entry.getValue();
						// Outside category mode the keys are fixed, so if more than one Primary
						// entry exists, the last one read overwrites the earlier ones.
						result.put(" hostIP ", hostIP);
						result.put(" numActive ", jpInfo.getNumActive());
						result.put(" numIdle ", jpInfo.getNumIdle());
						result.put(" numWaiters ", jpInfo.getNumWaiters());
					}
				}
			}
			result.put(" dbName ", wmsRedisCluster.getDbName());
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "RedisRuntime --> [Exception][redisStatus][poolName : " + poolName + "]", e);			
			result.put(" Error ", " Exception Occurred ");
		}
		return result;
	}
	
	/**
	 * Every error reply built here uses json rendering and carries the same padded "Error" key
	 * that the handlers use.
	 */
	private static Hashtable<String, Object> returnErrorResult(int type) {
		
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("_ADD_CLI_RENDER_TYPE", "json");
		
		if(type == POOLNAME_EMPTY) {
			result.put("   Error   ", "   PoolName is empty. Provide '-pool'   ");
		}
		else if(type == POOL_NOT_FOUND) {
			result.put("   Error   ", "   Pool does not exists   ");
		}
		return result;
	}
	
	@Override
	public Hashtable getInfo(Hashtable params) {

		if (params.containsKey("view"))
			return viewRedisClusterConf(params);
		else if (params.containsKey("update"))
			return updateRedisConf(params);
		else if (params.containsKey("reinit"))
			return reInitRedis(params);
		else if (params.containsKey("info"))
			return redisInfo(params);
		else if (params.containsKey("slowlogs"))
			return redisSlowLogs(params);
		else if (params.containsKey("query"))
			return queryFromRedis(params);
		else
			return redisStatus(params);
	}	
}
