/*
 * Reports runtime information about third-party infrastructure, read from TPInventoryManager, as
 * maps keyed for display. getInfo reads the category parameter. With no category it returns a
 * summary of IAM, Influx, Cassandra and Redis clusters, EAR services and IP location, with the
 * display order under the _order key. With a category it calls one helper, which may need a
 * cluster or service parameter. The helpers catch lookup failures and report them as a Status
 * entry or a placeholder, and getInfo turns any failure that still escapes into a Status message.
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TPInfoRuntime extends WmsRuntime {
	private static final Logger LOGGER = Logger.getLogger(TPInfoRuntime.class.getName());

	@Override
	public Hashtable getInfo(Hashtable params) {
		Hashtable<String, Object> returnHash = new Hashtable<>();
		String category = (String) params.get("category");
		try {
			if (CommonUtil.isEmpty(category)) {
				// _order carries the display order of the keys because a Hashtable keeps none of
				// its own.
				List<String> order = new ArrayList<String>();
				order.add("IAM");
				order.add("Influx Clusters");
				order.add("Cassandra Clusters");
				order.add("Redis Clusters");
				order.add("EAR Services");
				order.add("IPLocation");
				returnHash.put("_order", order);
				returnHash.put("IAM", getIAMInfo());
				returnHash.put("Influx Clusters", TPInventoryManager.Influx.getClusters());
				returnHash.put("Cassandra Clusters", TPInventoryManager.Cassandra.getClusters());
				returnHash.put("Redis Clusters", TPInventoryManager.Redis.getClusters());
				returnHash.put("EAR Services", TPInventoryManager.EAR.getServices());
				returnHash.put("IPLocation", getIPLocationInfo());
				return returnHash;
			}
			switch (category) {
				case "ear":
					String service = (String) params.get("service");
					// A missing service or cluster leaves only a Status entry and skips the
					// lookup.
					if (CommonUtil.isEmpty(service)) {
						returnHash.put("Status", "Provide Service Name");
						break;
					}
					returnHash.put(service, getEARInfo(service));
					break;
				case "cassandra":
					String cluster = (String) params.get("cluster");
					if (CommonUtil.isEmpty(cluster)) {
						returnHash.put("Status", "Provide Cluster Name");
						break;
					}
					// Cassandra and Redis names are checked against the known clusters first,
					// whereas Influx names go straight to the lookup.
					if (TPInventoryManager.Cassandra.getClusters().contains(cluster)) {
						returnHash.put(cluster, getCassandraInfo(cluster));
					} else {
						returnHash.put("Status", "Invalid cluster name");
					}
					break;
				case "influx":
					cluster = (String) params.get("cluster");
					if (CommonUtil.isEmpty(cluster)) {
						returnHash.put("Status", "Provide Cluster Name");
						break;
					}
					returnHash.put(cluster, getInfluxInfo(cluster));
					break;
				case "redis":
					cluster = (String) params.get("cluster");
					if (CommonUtil.isEmpty(cluster)) {
						returnHash.put("Status", "Provide Cluster Name");
						break;
					}
					if (TPInventoryManager.Redis.getClusters().contains(cluster)) {
						returnHash.put(cluster, getRedisInfo(cluster));
					} else {
						returnHash.put("Status", "Invalid Cluster Name");
					}
					break;
				case "iam":
					returnHash.put("IAM", getIAMInfo());
					break;
				case "iplocation":
					returnHash.put("IPLocation", getIPLocationInfo());
					break;
				// DFS is reachable only through its category and is not part of the summary above.
				case "dfs":
					service = (String) params.get("service");
					if (CommonUtil.isEmpty(service)) {
						returnHash.put("Status", "Provide Service Name");
						break;
					}
					returnHash.put(service, getDFSInfo(service));
					break;
				default:
					returnHash.put("Status", "Invalid Category");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while fetching result for category: " + category, e);
			returnHash.put("Status", "Error while getting tpinfo");
		}
		return returnHash;
	}

	/**
	 * The IAM URLs go into a HashMap, which accepts null, so a missing URL shows as a null value
	 * rather than an error Status.
	 */
	private static Map<String, Object> getIAMInfo() {
		Map<String, Object> iamHash = new HashMap<>();
		try {
			List<String> order = new ArrayList<>();
			order.add("RW URL");
			order.add("RO URL");
			order.add("Internal RW URL");
			order.add("Internal RO URL");
			iamHash.put("_order", order);
			iamHash.put("RW URL", TPInventoryManager.IAM.getURL());
			iamHash.put("RO URL", TPInventoryManager.IAM.getROURL());
			iamHash.put("Internal RW URL", TPInventoryManager.IAM.getInternalURL());
			iamHash.put("Internal RO URL", TPInventoryManager.IAM.getInternalROURL());
		} catch (Exception npe) {
			iamHash.put("Status", "Error while fetching IAM info");
			LOGGER.log(Level.SEVERE, "Error while fetching iam info", npe);
		}
		return iamHash;
	}

	private static Map<String, Object> getIPLocationInfo() {
		Map<String, Object> iplocationHash = new HashMap<>();
		try {
			List<String> order = new ArrayList<>();
			order.add("Primary URL");
			order.add("Secondary URL");
			iplocationHash.put("_order", order);
			iplocationHash.put("Primary URL", TPInventoryManager.IPLocation.getURL());
			iplocationHash.put("Secondary URL", TPInventoryManager.IPLocation.getDRURL());
		} catch (Exception npe) {
			iplocationHash.put("Status", "Error while getting IPLocation info");
			LOGGER.log(Level.SEVERE, "Error while fetching iplocation info", npe);
		}
		return iplocationHash;
	}

	private static Map<String, Object> getCassandraInfo(String cluster) {
		Map<String, Object> cassandraHash = new HashMap<>();
		// Lower-cased only here, after getInfo matched the name as given against the cluster list.
		cluster = cluster.toLowerCase();
		List<String> order = new ArrayList<>();
		order.add("Primary");
		order.add("Secondary");
		cassandraHash.put("_order", order);
		// Primary and secondary sit in separate try blocks so a failure on one side still returns
		// the other. A null DC name makes Hashtable.put throw and null seeds fail on toString,
		// both ending as No Data Available.
		try {
			Hashtable<String, String> primaryDC = new Hashtable<>();
			primaryDC.put("DC", TPInventoryManager.Cassandra.getPrimaryDCName(cluster));
			primaryDC.put("Seeds", TPInventoryManager.Cassandra.getPrimarySeeds(cluster).toString());
			if (CommonUtil.isEmpty(primaryDC)) {
				cassandraHash.put("Primary", "No Data Available");
			} else {
				cassandraHash.put("Primary", primaryDC);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting cassandra info for cluster : " + cluster, e);
			cassandraHash.put("Primary", "No Data Available");
		}
		try {
			Hashtable<String, String> secondaryDC = new Hashtable<>();
			secondaryDC.put("DC", TPInventoryManager.Cassandra.getSecondaryDCName(cluster));
			secondaryDC.put("Seeds", TPInventoryManager.Cassandra.getSecondarySeeds(cluster).toString());
			if (CommonUtil.isEmpty(secondaryDC)) {
				cassandraHash.put("Secondary", "No Data Available");
			} else {
				cassandraHash.put("Secondary", secondaryDC);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting cassandra info for cluster : " + cluster, e);
			cassandraHash.put("Secondary", "No Data Available");
		}
		return cassandraHash;
	}

	/**
	 * Hashtable rejects null values, so a cluster with no name or IP recorded raises
	 * NullPointerException and is reported as no data; a name already stored stays next to that
	 * Status. Any other exception puts its message in Status.
	 */
	private static Hashtable<String, String> getRedisInfo(String cluster) {
		Hashtable<String, String> redisHash = new Hashtable<>();
		try {
			redisHash.put("Cluster Name", TPInventoryManager.Redis.getClusterName(cluster));
			redisHash.put("Cluster IP", TPInventoryManager.Redis.getClusterIP(cluster));
		} catch (NullPointerException e) {
			LOGGER.log(Level.SEVERE, "Error while getting redis info for cluster : " + cluster, e);
			redisHash.put("Status", "No data avaiable");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting redis info for cluster : " + cluster, e);
			redisHash.put("Status", e.getMessage());
		}
		return redisHash;
	}

	/**
	 * Handled as in getRedisInfo, except that the name is stored under ClusterName, without the
	 * space used for Redis.
	 */
	private static Hashtable<String, String> getInfluxInfo(String cluster) {
		Hashtable<String, String> influxHash = new Hashtable<>();
		try {
			influxHash.put("ClusterName", TPInventoryManager.Influx.getClusterName(cluster));
			influxHash.put("Cluster IP", TPInventoryManager.Influx.getClusterIP(cluster));
		} catch (NullPointerException npe) {
			LOGGER.log(Level.SEVERE, "Error while getting influx info for cluster : " + cluster, npe);
			influxHash.put("Status", "No data available");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting influx info for cluster : " + cluster, e);
			influxHash.put("Status", e.getMessage());
		}
		return influxHash;
	}

	private static Map<String, Object> getEARInfo(String service) {
		Map<String, Object> earHash = new HashMap<>();
		try {
			// Only the listed properties are copied, and unset ones appear with null because
			// HashMap keeps null values. The client secret and refresh token show as ****** when
			// set and null otherwise. A null Properties fails on the first get and gives the
			// Status entry.
			Properties prop = TPInventoryManager.EAR.getProperties(service);
			earHash.put("kms.client.id", prop.get("kms.client.id"));
			earHash.put("kms.redis.port", prop.get("kms.redis.port"));
			earHash.put("kms.db.redis.ip", prop.get("kms.db.redis.ip"));
			earHash.put("kms.client.secret", prop.get("kms.client.secret") != null ? "******" : null);
			earHash.put("kms.file.redis.ip", prop.get("kms.file.redis.ip"));
			earHash.put("kms.common.refreshtoken", prop.get("kms.common.refreshtoken") != null ? "******" : null);
			earHash.put("encryption.internal.domain", prop.get("encryption.internal.domain"));
			earHash.put("accounts.internal.domain", prop.get("accounts.internal.domain"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting EAR info for service : " + service, e);
			earHash.put("Status", "Error while fetching details");
		}
		return earHash;
	}

	private static Map<String, Object> getDFSInfo(String service) {
		Map<String, Object> dfsInfo = new HashMap<>();
		try {
			Properties prop = TPInventoryManager.DFS.getProperties(service);
			// stringPropertyNames also lists keys from any default Properties, but get reads only
			// the object's own table, so such a key is stored with a null value.
			for (String key : prop.stringPropertyNames()) {
				dfsInfo.put(key, prop.get(key));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while fetching DFS info for service : " + service, e);
			dfsInfo.put("Status", "Error while fetching details");
		}
		return dfsInfo;
	}

}
