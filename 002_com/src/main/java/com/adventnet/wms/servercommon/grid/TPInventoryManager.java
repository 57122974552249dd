/*
 * Holds the process-wide inventory of third-party endpoints, credentials and service settings,
 * grouped into nested classes by kind: IAM, IP location, Cassandra, Redis, Influx, EAR, DFS, WFS
 * and MI. handleInventoryConf decodes a serialized payload into a map keyed by conf type and
 * passes each section to the private handleInventoryChange of the matching nested class, which
 * updates that class's static state. The public getters of each nested class then read that state.
 * When a change is dynamic, handleInventoryConf also re-initialises dependent WFS managers and
 * calls the registered TPInventoryHandler. EAR and DFS also persist the subscribed service's
 * properties into files under the server.home conf directory through saveAsFile, which merges the
 * new values with what the file already holds.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.tpinventory.CassCluster;
import com.adventnet.wms.servercommon.grid.tpinventory.DFSServiceConf;
import com.adventnet.wms.servercommon.grid.tpinventory.EARServiceConf;
import com.adventnet.wms.servercommon.grid.tpinventory.InfluxCluster;
import com.adventnet.wms.servercommon.grid.tpinventory.RedisCluster;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TPInventoryManager {

	private static final Logger LOGGER = Logger.getLogger(TPInventoryManager.class.getName());
	/**
	 * Default handler used until registerTPInventoryHandler replaces it; because isRegistered
	 * starts true, this default instance already receives the dynamic-change callbacks.
	 */
	private static TPInventoryHandler tpInvHandler = new TPInventoryHandler();
	private static boolean isRegistered = true;

	/**
	 * Swaps the handler that handleInventoryConf notifies; a null argument is logged and ignored,
	 * so the previously installed handler stays in place.
	 */
	public static void registerTPInventoryHandler(TPInventoryHandler tpInvHandlerObj) {
		try {
			if (tpInvHandlerObj == null) {
				LOGGER.info("TP Inventory handler Object is null ."); 
				return;
			}
			tpInvHandler = tpInvHandlerObj;
			LOGGER.info("TP Inventory handler initialized with class : " + tpInvHandlerObj.getClass().getSimpleName());
			isRegistered = true;
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error while registering TP Inventory handler. \n", e);
		}
	}

	/**
	 * Each conf type is processed inside its own try, so a section that throws is logged and the
	 * remaining sections are still applied; the method returns true in every case. With
	 * isDynamicChange false, only the static state is updated: no WFS re-initialisation and no
	 * handler callbacks happen. Sections run in the key order of the decoded map.
	 */
	public static boolean handleInventoryConf(String props, boolean isDynamicChange) {
		Map<String, Object> conf = (Map<String,Object>) HttpDataWraper.getObject(props);
		for(String confType : conf.keySet()) {
			try {
				switch(confType) {
					case "iam" :
						IAM.handleInventoryChange((Map<String, String>) conf.get(confType));
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleIAMInventoryChange();
						}
						break;
					case "cassandra" :
						// Cassandra state is updated before the WFS Cassandra manager is
						// re-initialised, so the re-init reads the new clusters.
						Cassandra.handleInventoryChange((Map<String, Map<String,String>>) conf.get(confType));
						if(isDynamicChange) {
							com.adventnet.wms.servercommon.wfs.WFS.reInitWFSCassandraManager();
						}
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleCassandraInventoryChange();
						}

						break;
					case "iplocation" :
						IPLocation.handleInventoryChange((Map<String, String>) conf.get(confType));
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleIPLocationInventoryChange();
						}
						break;
					case "redis" :
						Redis.handleInventoryChange((Map<String, String>) conf.get(confType));
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleRedisInventoryChange();
						}
						break;
					case "influx" : 
						Influx.handleInventoryChange((Map<String, Map<String,String>>) conf.get(confType));
						// StatsConf is re-initialised for every cluster now known, not only the
						// ones in this update, and this happens whether or not the change is
						// dynamic; a failure for one cluster is logged and the loop moves on.
						for(String cluster : Influx.getClusters()) {
							try {
								StatsConf.initialiseInfluxInventory(Influx.getCluster(cluster));
							} catch (Exception e) {
								LOGGER.log(Level.SEVERE, "Error while updating Influx IP Change for cluster="+cluster, e);
							}
						}
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleInfluxInventoryChange();
						}
						StatsDB.resetConfiguration();
						break;
					case "ear" : 
						// This call also writes the subscribed service's file, so an IOException
						// there skips the WFS re-init and the handler callback for this section.
						EAR.handleInventoryChange((Map<String, Map<String, String>>) conf.get(confType));
						if(isDynamicChange) {
							com.adventnet.wms.servercommon.wfs.WFS.reInitEARForWFS();
						}
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleEARInventoryChange();
						}
						break;
					case "dfs" : 
						DFS.handleInventoryChange((Map<String, Map<String, String>>) conf.get(confType));
						if(isDynamicChange) {
							com.adventnet.wms.servercommon.wfs.WFS.reInitDFS();
						}
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleDFSInventoryChange();
						}
						break;
					case "wfs" :
						WFS.handleInventoryChange((Map<String, String>) conf.get(confType));
						if(isDynamicChange) {
							com.adventnet.wms.servercommon.wfs.WFS.reInitWFSConfManager();
						}
						if(isDynamicChange && isRegistered) {
							tpInvHandler.handleWFSInventoryChange();
						} 
						break;
					case "mi" :
						MI.handleInventoryChange((Map<String, String>) conf.get(confType));
						if(isDynamicChange & isRegistered) {
							tpInvHandler.handleMIInventoryChange();
						}
						break;
					default :
						LOGGER.severe("Invalid conf type : " + confType);
				}
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Error while setting inventory conf, " +
										 "[conftype : " + confType + "]", e);
			}
		}
		return true;
	}

	/**
	 * Each URL is overwritten only when its key is present in the update, so absent keys keep
	 * their earlier values; getters return null until a value has been set.
	 */
	public static class IAM {
		private static String rwurl, rourl, internalrwurl, internalrourl;
		private static void handleInventoryChange(Map<String, String> props) {
			if(props.containsKey("rwurl")) {
				rwurl = props.get("rwurl");
			}
			if(props.containsKey("rourl")) {
				rourl = props.get("rourl");
			}
			if(props.containsKey("internalrwurl")) {
				internalrwurl = props.get("internalrwurl");
			}
			if(props.containsKey("internalrourl")) {
				internalrourl = props.get("internalrourl");
			}
			LOGGER.info("IAM URL changed [new conf : " + props + " ]");
		}

		public static String getURL () {
			return rwurl;
		}
		public static String getROURL () {
			return rourl;
		}
		public static String getInternalURL () {
			return internalrwurl;
		}
		public static String getInternalROURL () {
			return internalrourl;
		}
	}

	public static class IPLocation {
		private static String primaryURL, secondaryURL;
		
		/**
		 * Same partial-update rule as IAM: missing keys leave the stored URL unchanged.
		 */
		private static void handleInventoryChange(Map<String, String> url) {
			if(url.containsKey("primaryurl")) {
				primaryURL = url.get("primaryurl");
			}
			if(url.containsKey("secondaryurl")) {
				secondaryURL = url.get("secondaryurl");
			}
			LOGGER.info("IPLocation URL changed [new conf : " + url + " ]");
		}

		public static String getURL () {
			return primaryURL;
		}
		public static String getDRURL () {
			return secondaryURL;
		}
	}

	/**
	 * cassandraData maps a cluster name to its built CassCluster; serviceMap maps a service name
	 * to the cluster that first listed it.
	 */
	public static class Cassandra {
		private static Map<String,String> serviceMap = new HashMap<String,String>();
		private static Map<String,CassCluster> cassandraData = new HashMap<>();
		
		/**
		 * Clusters named in the update are rebuilt from scratch; clusters not mentioned keep their
		 * existing entries.
		 */
		private static void handleInventoryChange(Map<String, Map<String,String>> cassData) {
			CassCluster cass = null;
			List<String> serviceList = null;
			Map<String, String> clusterData = null;
			for(String cluster : cassData.keySet()) {

				cass = cassandraData.remove(cluster);
				if(cass != null) {
					cass = null;
				}

				clusterData = cassData.get(cluster);
				// The services value is a delimited string that CommonUtil.getList turns into a
				// list, which both feeds the builder and drives the service mapping below.
				serviceList = CommonUtil.getList(clusterData.get("services"));

				cass = CassCluster.builder().setClusterName(cluster)
											.setPrimaryDC(clusterData.get("primarydc"))
											.setPrimarySeeds(clusterData.get("primaryseeds"))
										  	.setSecondaryDC(clusterData.get("secondarydc"))
										  	.setSecondarySeeds(clusterData.get("secondaryseeds"))
										  	.setUsername(clusterData.get("username"))
										  	.setPassword(clusterData.get("password"))
										  	.setServiceList(serviceList)
										  	.setProtocolVersion(clusterData.get("protocolversion"))
										  	.build();
				cassandraData.put(cluster, cass);
				LOGGER.info("Cassandra cluster : " + cass);

				// Mapping is first-come: a service already mapped keeps its earlier cluster. For
				// example, if "svc" was listed under cluster A and a later update lists it under
				// B, getCluster("svc") still resolves to A's current entry.
				for(String service : serviceList) {
					if(!serviceMap.containsKey(service)) {
						serviceMap.put(service, cluster);
					}
				}
			}
			LOGGER.info("TPINV -> Cassandra confs changed");
		}

		/**
		 * All per-cluster getters throw for an unknown cluster name instead of returning null.
		 */
		public static List<String> getPrimarySeeds (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getPrimarySeeds();
		}
		public static String getPrimaryDCName (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getPrimaryDCName();
		}
		public static String getUserName (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getUsername();
		}
		public static String getPassword (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getPassword();
		}
		public static List<String> getSecondarySeeds (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getSecondarySeeds();
		}
		public static String getSecondaryDCName (String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+ cluster);
			}
			return cassandraData.get(cluster).getSecondaryDCName();
		}

		/**
		 * Returns the map's live key set, so it reflects later updates.
		 */
		public static Set<String> getClusters() {
			return cassandraData.keySet();
		}

		/**
		 * Looks up by service name through serviceMap, not by cluster name, and throws for a
		 * service no cluster has listed.
		 */
		public static CassCluster getCluster(String serviceName) throws Exception {
			if(!serviceMap.containsKey(serviceName)) {
				throw new Exception("Invalid service name : " + serviceName);
			}

			String cluster = serviceMap.get(serviceName);
			return cassandraData.get(cluster);
		}
	}

	/**
	 * redisData maps a cluster name to its RedisCluster; subscribersInfo maps a subscriber name to
	 * the set of cluster names it appears in.
	 */
	public static class Redis {
		private static Map<String,RedisCluster> redisData = new HashMap<>();
		private static Map<String, Set<String>> subscribersInfo = new HashMap<>();

		private static void handleInventoryChange(Map<String, String> props) {
			RedisCluster redisCluster = null;
			for(String cluster : props.keySet()) {
				// Keys containing ".info" hold the details for another key and are not clusters
				// themselves. With {"r1": ip, "r1.info": data}, r1 is built from the decoded info,
				// where its IP comes from "cip", and "r1.info" is skipped.
				if(cluster.contains(".info")) {
					continue;
				}

				redisCluster = redisData.remove(cluster);
				if(redisCluster != null) {
					redisCluster = null;
				}

				if(props.containsKey(cluster+".info")) {	
					
					// The info value is itself a serialized object, decoded the same way as the
					// top-level payload.
					Map<String,String> redisClusterInfo = (Hashtable<String,String>)HttpDataWraper.getObject(props.get(cluster+".info"));
					redisCluster = RedisCluster.builder().setClusterName(cluster)
														 .setClusterIP(redisClusterInfo.get("cip"))
														 .setSubscribers(redisClusterInfo.get("subscribers"))
														 .setUsername(redisClusterInfo.get("username"))
														 .setPassword(redisClusterInfo.get("password"))
														 .build();

					// Subscriber sets only grow: a cluster is added under each listed subscriber
					// and never removed on later updates.
					for(String subscriberName : redisCluster.getSubscribersList()) {
						if(!subscribersInfo.containsKey(subscriberName)) {
							Set<String> clusterList = new HashSet<>();
								  		clusterList.add(redisCluster.getClusterName());

							subscribersInfo.put(subscriberName, clusterList);
						} else {
							subscribersInfo.get(subscriberName).add(redisCluster.getClusterName());
						}
					}

				} else {
					// Without an info entry, only the name and the plain IP value are set, and no
					// subscribers are recorded.
					redisCluster = RedisCluster.builder().setClusterName(cluster)
												     .setClusterIP(props.get(cluster))
													 .build();
				}
				redisData.put(cluster, redisCluster);
			}
			LOGGER.info("TPINV -> Redis conf changed");
		}

		public static String getClusterName(String groupName) throws Exception {
			if(!redisData.containsKey(groupName)) {
				throw new Exception("Invalid group name : "+ groupName);
			}
			return redisData.get(groupName).getClusterName();
		}
		public static String getClusterIP(String groupName) throws Exception {
			if(!redisData.containsKey(groupName)) {
				throw new Exception("Invalid group name : "+ groupName);
			}
			return redisData.get(groupName).getClusterIP();
		}
		/**
		 * Builds a new list by resolving each cluster name recorded for the subscriber against the
		 * current redisData entries.
		 */
		public static List<RedisCluster> getClusters (String subscriberName) throws Exception {
			if(!subscribersInfo.containsKey(subscriberName)) {
				throw new Exception("Invalid subscriberName name : "+ subscriberName);
			}
			List<RedisCluster> clusterIPs = new ArrayList<>();
			for(String clusterName : subscribersInfo.get(subscriberName)) {
				clusterIPs.add(redisData.get(clusterName));
			}
			return clusterIPs;
		}

		public static Set<String> getClusters() {
			return redisData.keySet();
		}
	}

	public static class Influx {
		private static Map<String,InfluxCluster> influxData = new HashMap<String,InfluxCluster>();

		/**
		 * Each listed cluster replaces any same-named entry; clusters absent from the update stay.
		 */
		private static void handleInventoryChange(Map<String, Map<String,String>> conf) {

			for(String cluster : conf.keySet()) {
				Map<String,String> clusterData = conf.get(cluster);
				InfluxCluster influxcluster =  InfluxCluster.builder().setClusterName(cluster)
																	  .setClusterIP(clusterData.get("ips"))
																	  .setUserName(clusterData.get("username"))
																	  .setPassword(clusterData.get("password"))
																	  .setVersion(clusterData.get("version"))
																	  .setAuthToken(clusterData.get("auth_token"))
																	  .setOrgId(clusterData.get("orgid"))
																	  .build();

				influxData.put(cluster, influxcluster);
				LOGGER.info("Influx conf change : [Cluster : "+ cluster + "] --> " + influxcluster.toString());
			}
		}

		public static String getClusterName(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+ cluster);
			}
			return influxData.get(cluster).getClusterName();
		}
		public static String getClusterIP(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+ cluster);
			}
			return influxData.get(cluster).getClusterIP();
		}
		public static String getUsername(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+ cluster);
			}
			return influxData.get(cluster).getUsername();
		}
		public static String getPassword(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+ cluster);
			}
			return influxData.get(cluster).getPassword();
		}

		public static Set<String> getClusters() {
			return influxData.keySet();
		}

		/**
		 * Unlike Cassandra.getCluster, this takes a cluster name directly.
		 */
		public static InfluxCluster getCluster(String clusterName) throws Exception {
			if(!influxData.containsKey(clusterName)) {
				throw new Exception("Invalid Cluster : "+ clusterName);
			}
			return influxData.get(clusterName);
		}
	}

	public static class EAR {
		public static class Keys {
			public static final String KMS_CLIENT_ID = "kms.client.id";
			public static final String KMS_REDIS_PORT = "kms.redis.port";
			public static final String KMS_DB_REDIS_IP = "kms.db.redis.ip";
			public static final String KMS_CLIENT_SECRET = "kms.client.secret";
			public static final String KMS_FILE_REDIS_IP = "kms.file.redis.ip";
			public static final String KMS_COMMON_REFRESH_TOKEN = "kms.common.refreshtoken";
			public static final String EAR_INTERNAL_DOMAIN = "encryption.internal.domain";
			public static final String ACCOUNTS_INTERNAL_DOMAIN = "accounts.internal.domain";
		}

		/**
		 * Set by subscribeTo; only this service's properties are written to disk.
		 */
		private static String subscribedService = null;
		private static Map<String,EARServiceConf> earConf = new HashMap<>();

		/**
		 * Replaces each service's conf and then calls saveToFile, which writes nothing unless the
		 * subscribed service is among the stored confs.
		 */
		private static void handleInventoryChange(Map<String, Map<String, String>> conf) throws FileNotFoundException, IOException {
			
			LOGGER.info("NSEAR--> New conf change received from admin");
			EARServiceConf earServiceConf = null;
			for(String service : conf.keySet()) {
				earServiceConf = earConf.remove(service);
				if(earServiceConf != null) {
					earServiceConf = null;
				}

				earServiceConf = new EARServiceConf(service, conf.get(service));
				earConf.put(service, earServiceConf);
			}

			saveToFile();
		}

		/**
		 * Subscribing does not write anything by itself; the file is written on the next inventory
		 * change or by an explicit saveToFile call.
		 */
		public static void subscribeTo(String service) {
			subscribedService = service;
			LOGGER.info("NSEAR--> Subscribed to service " + service);
		}

		public static void saveToFile() throws FileNotFoundException, IOException {
			if(CommonUtil.isEmpty(subscribedService) || !earConf.containsKey(subscribedService)) {
				LOGGER.warning("NSEARWARN--> No configuration property present for subscribed service="+subscribedService+". Contact Admin Team");
				return;
			}
			// The target is conf/configuration.properties under the directory in the server.home
			// system property; values are merged into it, not written over it.
			String pathFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "configuration.properties";
			saveAsFile(pathFile, earConf.get(subscribedService).getProperties(), "Storing properties of "+subscribedService+" ear service. Updated at "+new Date());
			LOGGER.info("NSEAR--> EAR Conf for Subscribed service " + subscribedService +" successfully written to file");
		}

		public static Set<String> getServices() {
			return earConf.keySet();
		}

		public static Properties getProperties(String service) throws Exception {
			if(!earConf.containsKey(service)) {
				throw new Exception("Invalid service");
			}

			return earConf.get(service).getProperties();
		}
	}

	public static class DFS {
		private static String subscribedService = null;
		private static Map<String,DFSServiceConf> dfsConf = new HashMap<>();

		/**
		 * Same flow as EAR: replace each listed service conf, then persist the subscribed one.
		 */
		private static void handleInventoryChange(Map<String, Map<String, String>> conf) throws FileNotFoundException, IOException {
			LOGGER.info("TPINV --> DFS Conf change received from admin");
			DFSServiceConf dfsServiceConf = null;
			for(String service : conf.keySet()) {
				dfsServiceConf = dfsConf.remove(service);
				if(dfsServiceConf != null) {
					dfsServiceConf = null;
				}

				dfsServiceConf = new DFSServiceConf(service, conf.get(service));
				dfsConf.put(service, dfsServiceConf);
			}

			saveToFile();
		}

		public static void subscribeTo(String service) {
			subscribedService = service;
			LOGGER.info("TPINV DFS --> Subscribed to DFS Service : " + service);
		}

		public static Set<String> getServices() {
			return dfsConf.keySet();
		}

		/**
		 * Writes dfs.properties with two fixed entries pointing at configuration.properties, then
		 * merges the service's properties into configuration.properties. Configuration.onModify is
		 * called only after both files are written. EAR writes the same configuration.properties,
		 * so keys from both persist, and on a shared key the later writer's value wins.
		 */
		public static void saveToFile() throws FileNotFoundException, IOException {
			if(CommonUtil.isEmpty(subscribedService) || !dfsConf.containsKey(subscribedService)) {
				LOGGER.warning("TPINV DFS --> No configuration property present for subscribed service="+subscribedService+". Contact Admin Team");
				return;
			}
			String dfsFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dfs.properties";
			String confFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "configuration.properties";
			Properties dfsProps = new Properties();
			dfsProps.put("IS_NON_SAS", String.valueOf(true));
			dfsProps.put("COMPONENT_PROPERTIES_PATH", confFilePath);

			saveAsFile(dfsFilePath, dfsProps, "Storing properties of "+subscribedService+" dfs service. Updated at "+new Date());
			saveAsFile(confFilePath, dfsConf.get(subscribedService).getProperties(), "Storing properties of "+subscribedService+" dfs service. Updated at "+new Date());
			Configuration confManager = new Configuration();
			confManager.onModify();

			LOGGER.info("TPINV--> DFS Conf for Subscribed service " + subscribedService +" successfully written to file");
		}

		public static Properties getProperties(String service) throws Exception {
			if(!dfsConf.containsKey(service)) {
				throw new Exception("Invalid service");
			}

			return dfsConf.get(service).getProperties();
		}
	}

	public static class WFS {
		/**
		 * Holds two sub-maps, "conf" and "attic". It is set to null when no subscriber matches
		 * this DC's cluster, and getConfs then throws.
		 */
		private static Map<String,Map<String,String>> clusterWFSConfs = new HashMap<>();

		private static void handleInventoryChange(Map<String, String> conf) {

			// An empty conf or one without "subscribers" is rejected before any state changes, so
			// the previous WFS confs remain.
			if(CommonUtil.isEmpty(conf) || !conf.containsKey("subscribers")) {
				LOGGER.severe("TPINV --> WFS Conf is empty or subscribers is not found");
				return ;
			}

			LOGGER.info("TPINV --> WFS Conf change received from wmsadmin");

			// a previous change without a matching subscriber leaves the map null
			if(clusterWFSConfs == null) {
				clusterWFSConfs = new HashMap<>();
			}
			// Both sub-maps are replaced on every accepted change, so keys from an earlier change
			// do not carry over.
			clusterWFSConfs.put("conf", new HashMap<>());
			clusterWFSConfs.put("attic", new HashMap<>());

			String confKey, subscriberName;

			// Removes "subscribers" from the caller's map so the key loops below never see it.
			List<String> subscribers = CommonUtil.getList(conf.remove("subscribers"));

			for(String key : conf.keySet()) {
				if(key.startsWith("conf.")) {
					// Global keys are stripped of their prefix: "conf.x"=1 becomes conf["x"]=1,
					// and "attic.y" is handled the same way into the attic map.
					confKey = key.replace("conf.", "");
					clusterWFSConfs.get("conf").put(confKey, conf.get(key));
				} else if(key.startsWith("attic.")) {
					confKey = key.replace("attic.", "");
					clusterWFSConfs.get("attic").put(confKey, conf.get(key));
				}
			}

			subscriberName = null;
			for(String subscriber : subscribers) {
				// Picks the first subscriber whose "<name>.clusters" list has this DC's
				// cluster name as a whole entry. For example, with subscribers
				// "a,b", "a.clusters"="x,y" and DC cluster "y", "a" is chosen and "b" is never
				// checked.
				if(!conf.containsKey(subscriber+".clusters") || !CommonUtil.getList(conf.get(subscriber+".clusters")).contains(DC.getCluster())) {
					continue;
				}
				subscriberName = subscriber;
				break;
			}

			// Subscriber-specific keys are applied after the global ones, so they override. With
			// "conf.timeout"=10, "a.conf.timeout"=20 and subscriber a chosen, conf["timeout"] ends
			// as 20. If no subscriber matched, the whole map is dropped.
			if(CommonUtil.isEmpty(subscriberName)) {
				clusterWFSConfs = null;
			} else {
				for(String key : conf.keySet()) {
					if(key.startsWith(subscriberName+".conf.")) {
						confKey = key.replace(subscriberName+".conf.", "");
						clusterWFSConfs.get("conf").put(confKey, conf.get(key));
					} else if(key.startsWith(subscriberName+".attic.")) {
						confKey = key.replace(subscriberName+".attic.", "");
						clusterWFSConfs.get("attic").put(confKey, conf.get(key));
					}
				}
			}
		}

		/**
		 * Throws instead of returning when the last accepted change found no matching subscriber;
		 * otherwise it returns the live map.
		 */
		public static Map<String,Map<String,String>> getConfs() throws Exception {
			if(CommonUtil.isEmpty(clusterWFSConfs)) {
				throw new Exception("WFS not allowed to initiate. Contact Admin");
			}
			return clusterWFSConfs;
		}
	}

	public static class MI {
		private static Map<String,String> miConf = new HashMap<String,String>();

		/**
		 * The stored map is replaced wholesale by the incoming one, not merged, so keys absent
		 * from the latest change are gone.
		 */
		private static void handleInventoryChange(Map<String, String> conf) {
			LOGGER.info("TPINV --> MI Conf change, [new conf : "+conf+"]");
			miConf = conf;
		}

		/**
		 * Reads the "midomain" entry of the most recent MI conf; it is null if that key was not
		 * sent.
		 */
		public static String getDomain () {
			return miConf.get("midomain");
		}
	}

	/**
	 * Loads whatever properties the file already holds, overlays confProps so new values win on
	 * duplicate keys, and writes the full set back with the given header comment. Keys present
	 * only in the file are kept. A missing file is created empty first, so the load step is
	 * skipped and only confProps are written.
	 */
	private static void saveAsFile(String filePath, Properties confProps, String comments) throws FileNotFoundException, IOException{
		Properties props = new Properties();
		File file = new File(filePath);
		if(!file.exists()) {
			boolean status = file.createNewFile();
			LOGGER.info("TPINV --> File creation [filepath : " + filePath + "] " +
							  "[status : " + status + "]" );
		} else if(file.exists() && file.isFile()){
			try(FileInputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}

		props.putAll(confProps);
		try(FileOutputStream out = new FileOutputStream(filePath)) {
			props.store(out, comments);
		}
	}
}
