/*
 * Holds this process's third-party inventory (IAM and IP-location URLs, Cassandra, Redis and
 * Influx clusters, EAR and DFS service properties, WFS and MI settings) in static fields of nested
 * classes, and serves it to callers through their getters. handleInventoryConf deserializes a map
 * keyed by conf type and passes each entry to the matching nested class's handleInventoryChange.
 * For dynamic changes it then reinitialises the dependent WFS subsystem parts and calls the hooks
 * of the registered TPInventoryHandler. The static initializer makes sure
 * conf/configuration.properties exists under the app home. EAR and DFS merge the subscribed
 * service's properties into that file through saveConfigAndNotify, which writes under a per-path
 * lock and then calls Configuration.onModify.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.LockManager;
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
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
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
	 * Default handler, used until registerTPInventoryHandler replaces it; the dispatcher calls its
	 * hooks only when isDynamicChange is true.
	 */
	private static TPInventoryHandler tpInvHandler = new TPInventoryHandler(); 
	/**
	 * Starts true and is never set false in this class, so in practice only isDynamicChange gates
	 * the handler hook calls.
	 */
	private static boolean isRegistered = true;
	/**
	 * Hands out one lock object per file path for saveAsFile; each lock taken there is released in
	 * its finally block.
	 */
	private static final LockManager FILE_LOCK = new LockManager();

	static {
		
		String confServerHome = Configuration.getString("app.home");
		String confAppContext = Configuration.getString("app.context");
		
		// With no configured app home, the home and context are worked out from where the
		// Configuration class was loaded, which is expected to be lib/conf.jar under the home.
		if(CommonUtil.isEmpty(confServerHome)) {
			
			// Derive the server home and context from the location of conf.jar
			try {
				
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				// The load.resource system property can name a different class resource to locate;
				// by default the Configuration class itself is used.
				URL ceMainClassJarURL = classLoader.getResource(System.getProperty("load.resource", "com/zoho/conf/Configuration.class"));
				URI ceMainClassJarURI = ceMainClassJarURL.toURI();
				// For a jar resource the URL is jar:file:...!/entry; its scheme-specific part is
				// the inner file URI, and that URI's raw path still carries the
				// "!/com/zoho/conf/Configuration.class" suffix matched below.
				String ceMainClassFileString = ceMainClassJarURI.getRawSchemeSpecificPart();
				URI ceMainClassFileURI = URI.create(ceMainClassFileString);
				String confClassPath = ceMainClassFileURI.getRawPath();
				
				// If the path does not end in the expected jar suffix, lastIndexOf returns -1,
				// substring throws, and the catch below logs it; confServerHome then keeps the
				// empty value read from Configuration.
				int libIndex = confClassPath.lastIndexOf("/lib/conf.jar!/com/zoho/conf/Configuration.class");
				
				// Example: "/srv/app/ROOT/WEB-INF/lib/conf.jar!/com/zoho/conf/Configuration.class"
				// gives the home "/srv/app/ROOT/WEB-INF"; its parent "/srv/app/ROOT" ends in
				// "ROOT", so the context is "".
				String serverHome = confClassPath.substring(0, libIndex);
				// The raw path is still percent-encoded, and URLDecoder would turn a literal plus
				// sign into a space, so "+" is escaped as %2B first and decodes back to "+".
				String decodedServerHome = URLDecoder.decode(serverHome.replace("+", "%2B"), "UTF-8");
		
				File serverHomeFile = new File(decodedServerHome);
				// The canonical path resolves relative segments and symbolic links, so the stored
				// home is an absolute, normalised path.
				confServerHome = serverHomeFile.getCanonicalPath();
				String contextPath = serverHomeFile.getParent();
				// Takes the last segment of the home's parent directory, i.e. the web context
				// folder name.
				String contextDir = contextPath.substring(contextPath.lastIndexOf(File.separator) + 1, contextPath.length());
				
				// The ROOT folder maps to an empty context; any other name, e.g. "myctx", becomes
				// File.separator + "myctx".
				confAppContext =  "ROOT".equals(contextDir) ? "" : File.separator+contextDir;
				
				LOGGER.info("TPINV --> conf.jar file path, new serverhome : "+confServerHome+" context : "+confAppContext);
				
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "TPINV --> Error occured while finding configuration.properties file, check once file is present in the mentioned path from conf.jar -> ../conf/", e);
			}

		}
			
		File confFile = new File(confServerHome+File.separator+"conf"+File.separator+"configuration.properties");

		// The file is created only when it is absent; an existing configuration.properties is left
		// untouched here.
		if(!confFile.exists()) {

			Properties confProps = new Properties();
			confProps.put("app.home", confServerHome);

			// app.context is written only when it is non-empty, so the ROOT case stores app.home
			// alone.
			if(!CommonUtil.isEmpty(confAppContext)) {
				confProps.put("app.context", confAppContext);
			}
			
			try {
				// Runs during class initialisation, so the file exists before any nested class
				// reads or merges into it.
				saveConfigAndNotify(confFile.getCanonicalPath(), confProps, "File created by TPInventory");
			} 
			catch(Exception creationExp) {
				LOGGER.log(Level.SEVERE, "TPINV --> Error while creating configuration.properties file, app.home:"+confServerHome+" app.context:"+confAppContext, creationExp);
			}
		}
	}

	/**
	 * Replaces the handler whose hooks the dispatcher calls on dynamic changes; a null argument is
	 * logged and ignored, keeping the previous handler.
	 */
	public static void registerTPInventoryHandler(TPInventoryHandler tpInvHandlerObj) 
	{
		try
		{
			if(tpInvHandlerObj == null)
			{
				LOGGER.info("TP Inventory handler Object is null .");
				return;
			}
			tpInvHandler = tpInvHandlerObj;
			
			LOGGER.info("TP Inventory handler initialized with class : "+tpInvHandlerObj.getClass().getSimpleName());
			isRegistered = true;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "NS--> Error while registering TP Inventory handler. \n",e);
		}

	}
	
	
	/**
	 * Deserializes props into a map from conf type to that type's data and updates each matching
	 * cache. Every type runs in its own try, so one bad entry is logged and the rest still apply;
	 * unknown types are only logged. When isDynamicChange is false, only the caches are filled,
	 * apart from the Influx stats calls that run every time. When it is true, dependent WFS parts
	 * are reinitialised and handler hooks run after the cache update, so both read the new values.
	 * The method always returns true.
	 */
	public static boolean handleInventoryConf(String props, boolean isDynamicChange)
	{ 
		// A props value that does not deserialize to a map throws here, outside the per-type try,
		// and reaches the caller.
		Map<String, Object> conf = (Map<String, Object>) HttpDataWraper.getObject(props);
		
		for(String confType : conf.keySet()) {

			try {
				
				switch(confType) {
				
				case "iam" :
					// Passing the raw map means IAM only changes the URLs whose keys are present.
					IAM.handleInventoryChange((Map<String, String>) conf.get(confType));
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleIAMInventoryChange();
					}
					break;
					
				case "cassandra" : 
					Cassandra.handleInventoryChange((Map<String, Map<String, String>>) conf.get(confType));

					if(isDynamicChange) {
						// This is the WFS subsystem class, not the nested WFS below; it runs after
						// Cassandra's caches are replaced so it sees the new clusters.
						com.adventnet.wms.servercommon.wfs.WFS.reInitWFSCassandraManager();
					}
					
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleCassandraInventoryChange();
					}
					break;
					
				case "iplocation" :
					IPLocation.handleInventoryChange((Map<String, String>)conf.get(confType));
					
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleIPLocationInventoryChange();
					}
					break;
					
				case "redis" :
					Redis.handleInventoryChange((Map<String, String>)conf.get(confType));
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleRedisInventoryChange();
					}
				break;
				
				case "influx" : 
					Influx.handleInventoryChange((Map<String, Map<String, String>>)conf.get(confType));
					// Every Influx cluster held, not just the ones in this update, is pushed to
					// StatsConf again; a failing cluster is logged and the loop moves on.
					for(String cluster : Influx.getClusters()) 
					{
						try 
						{
							StatsConf.initialiseInfluxInventory(Influx.getCluster(cluster));
						}
						catch (Exception e)
						{
							LOGGER.log(Level.SEVERE, "Error while updating Influx IP Change for cluster="+cluster, e);							
						}						
					}
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleInfluxInventoryChange();
					}
					// Runs on every Influx update, dynamic or not, after the handler hook.
					StatsDB.resetConfiguration();
				break;
				
				case "ear" : 
					// EAR.handleInventoryChange also writes the subscribed service's properties to
					// configuration.properties before the WFS EAR reinit runs.
					EAR.handleInventoryChange((Map<String, Map<String, String>>)conf.get(confType));
					if(isDynamicChange) {
						com.adventnet.wms.servercommon.wfs.WFS.reInitEARForWFS();
					}
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleEARInventoryChange();
					}
				break;
				
				case "dfs" : 
					// DFS.handleInventoryChange writes dfs.properties and configuration.properties
					// before WFS.reInitDFS runs, so the reinit reads the new files.
					DFS.handleInventoryChange((Map<String, Map<String, String>>)conf.get(confType));
					if(isDynamicChange) {
						com.adventnet.wms.servercommon.wfs.WFS.reInitDFS();
					}
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleDFSInventoryChange();
					}
				break;
				
				case "wfs" : 
					// Updates the nested WFS cache; the subsystem's conf manager is reinitialised
					// only for dynamic changes.
					WFS.handleInventoryChange((Map<String, String>)conf.get(confType));
					if(isDynamicChange) {
						com.adventnet.wms.servercommon.wfs.WFS.reInitWFSConfManager();
					}
					if(isDynamicChange && isRegistered) {
						tpInvHandler.handleWFSInventoryChange();
					}
					break;

				case "mi" : 
					MI.handleInventoryChange((Map<String, String>)conf.get(confType));
					if(isDynamicChange & isRegistered) {
						tpInvHandler.handleMIInventoryChange();
					}
		        break;
		        
				default : 
					LOGGER.severe("Invalid conf type : "+confType);
				}
		
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Error while setting inventory conf, [conftype : "+confType+"]", e);
			}
			
		}

		return true;
		
	}
	
	/**
	 * Caches four IAM URLs in static fields; each stays null until an inventory update supplies
	 * its key.
	 */
	public static class IAM {
		
		private static String rwurl, rourl;
		private static String internalrwurl, internalrourl;
		
		/**
		 * A key that is absent keeps its old URL; a key that is present, even with a null value,
		 * overwrites it.
		 */
		private static void handleInventoryChange(Map<String, String> props) {
			if(props.containsKey("rwurl") 	) {
				rwurl = props.get("rwurl");
			}
			
			if(props.containsKey("rourl") ) {
				rourl = props.get("rourl");
			}
			
			if(props.containsKey("internalrwurl")) {
				internalrwurl = props.get("internalrwurl");
			}
			
			if(props.containsKey("internalrourl")) {
				internalrourl = props.get("internalrourl");
			}

			LOGGER.info("IAM URL changed [new conf : "+props+" ]");
		}
		
		public static String getURL() {
			return rwurl;
		}
		
		public static String getROURL() {
			return rourl;
		}

		public static String getInternalURL() {
			return internalrwurl;
		}
		
		public static String getInternalROURL() {
			return internalrourl;
		}
		
	}
	
	/**
	 * Caches a primary URL and a secondary one, the latter returned by getDRURL; both follow the
	 * same present-key-overwrites rule as IAM.
	 */
	public static class IPLocation {
		
		private static String primaryURL, secondaryURL;
		
		private static void handleInventoryChange(Map<String, String> url) {
			if(url.containsKey("primaryurl")) {
				primaryURL = url.get("primaryurl");
			}
			
			if(url.containsKey("secondaryurl")) {
				secondaryURL = url.get("secondaryurl");
			}
			LOGGER.info("IPLocation URL changed [new conf : "+url+" ]");
		}
		
		public static String getURL() {
			return primaryURL; 
		}
		
		public static String getDRURL() {
			return secondaryURL;
		}
		
	}

	/**
	 * cassandraData maps a cluster name to its CassCluster; serviceMap maps a service name to the
	 * cluster that first claimed it, and getCluster resolves services through it.
	 */
	public static class Cassandra {

		private static Map<String, String> serviceMap = new HashMap<>();
		private static Map<String, CassCluster> cassandraData = new HashMap<String, CassCluster>();
		
		/**
		 * Clusters named in the update are rebuilt from scratch; clusters not named keep their
		 * earlier entries, since nothing here removes them.
		 */
		private static void handleInventoryChange(Map<String, Map<String, String>> cassData) {

			CassCluster cass = null;
			List<String> serviceList = null;
			Map<String, String> clusterData = null;
			
			for(String cluster : cassData.keySet()) {
				
				cass = cassandraData.remove(cluster);
				if(cass != null) {
					cass = null;
				}
				
				clusterData = cassData.get(cluster);
				// The services value is turned into a list by CommonUtil.getList and kept on the
				// cluster as well as indexed in serviceMap.
				serviceList = CommonUtil.getList(clusterData.get("services"));
				cass = CassCluster.builder()
					.setClusterName(cluster)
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
				
				LOGGER.info("Cassandra cluster : "+cass);
				
				// A service keeps its first cluster for good: if cluster A lists "svc" and a later
				// update lists it under B, getCluster("svc") still returns A's current entry.
				for(String service : serviceList) {
					if(serviceMap.containsKey(service) == false) {
						serviceMap.put(service, cluster);
					}
				}

			}
			
			LOGGER.info("TPINV -> Cassandra confs changed");
		}
		
		/**
		 * Each per-cluster getter throws a checked Exception for an unknown cluster name instead
		 * of returning null.
		 */
		public static List<String> getPrimarySeeds(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			
			return cassandraData.get(cluster).getPrimarySeeds();
		}
		
		public static String getPrimaryDCName(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			
			return cassandraData.get(cluster).getPrimaryDCName();
		}
		
		public static String getUserName(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			return cassandraData.get(cluster).getUsername();
		}
		
		public static String getPassword(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			return cassandraData.get(cluster).getPassword();
		}
		
		public static List<String> getSecondarySeeds(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			return cassandraData.get(cluster).getSecondarySeeds();
		}
		
		public static String getSecondaryDCName(String cluster) throws Exception {
			if(!cassandraData.containsKey(cluster)) {
				throw new Exception("Invalid cluster name : "+cluster);
			}
			return cassandraData.get(cluster).getSecondaryDCName();
		}
			
		/**
		 * Returns the live key view of the backing map, so later inventory changes show through
		 * and callers should not modify it.
		 */
		public static Set<String> getClusters() {
			return cassandraData.keySet();
		}
		
		/**
		 * Takes a service name, not a cluster name, and maps it to a cluster through serviceMap.
		 */
		public static CassCluster getCluster(String serviceName) throws Exception {
			if(serviceMap.containsKey(serviceName) == false) {
				throw new Exception("Invalid service name : "+serviceName);
			}
			
			String cluster = serviceMap.get(serviceName);
			
			return cassandraData.get(cluster);
		}
		
	}
	
	/**
	 * redisData maps a group name to its RedisCluster; subscribersInfo maps a subscriber name to
	 * the set of cluster names that list it.
	 */
	public static class Redis {
		
		private static Map<String, RedisCluster> redisData = new HashMap<String, RedisCluster>();

		private static Map<String, Set<String>> subscribersInfo = new HashMap<String, Set<String>>();
		
		
		/**
		 * Keys come in two forms: "<group>" holding a cluster IP, and "<group>.info" holding a
		 * serialized map with cip, subscribers, username and password. When both exist the info
		 * map is used and the plain value is ignored, e.g. {"g1":ip,"g1.info":...} builds g1 from
		 * the info. An info key without its base key is read only when it is newflow.info, below.
		 */
		private static void handleInventoryChange(Map<String, String> props) {
			
			RedisCluster redisCluster = null;
			for(String cluster : props.keySet()) {
				// Any key containing ".info" anywhere is skipped here; info entries are read
				// through their base group name.
				if(cluster.contains(".info"))
					continue;
				redisCluster = redisData.remove(cluster);
				if(redisCluster != null) {
					redisCluster = null;
				}
				if(props.containsKey(cluster+".info")) 
				{	Map<String, String> redisClusterInfo = (Hashtable<String, String>) HttpDataWraper.getObject(props.get(cluster+".info"));				
					redisCluster = RedisCluster.builder().setClusterName(cluster).setClusterIP(redisClusterInfo.get("cip")).setSubscribers(redisClusterInfo.get("subscribers")).setUsername(redisClusterInfo.get("username")).setPassword(redisClusterInfo.get("password")).build();
					// Subscriber sets only grow: a cluster is added to each subscriber it lists,
					// and nothing removes names added by earlier updates.
					for(String subscriberName : redisCluster.getSubscribersList()) 
					{
						if(subscribersInfo.containsKey(subscriberName) == false) 
						{
							Set<String> clusterList = new HashSet<String>();
							clusterList.add(redisCluster.getClusterName());
							subscribersInfo.put(subscriberName, clusterList);
						}
						else 
						{
							subscribersInfo.get(subscriberName).add(redisCluster.getClusterName());
						}
											
					}
				}
				else 
				{	redisCluster = RedisCluster.builder().setClusterName(cluster).setClusterIP(props.get(cluster)).build();					
				}		
				redisData.put(cluster, redisCluster);
			}
			
			
			LOGGER.info("NSDEBUG--> Props Flow "+props.containsKey("newflow.info")+" Props Flow value "+props.get("newflow.info"));
			// newflow.info builds the "newflow" group from a cluster-info string instead of an IP,
			// replacing any "newflow" entry built in the loop above.
			if(props.containsKey("newflow.info")) {
				// Format : clusterinfo$$username$$password
				String clusterInfos = props.get("newflow.info");
				// The regex escapes "$" so the split is on the literal "$$"; "h1,h2$$user$$pw"
				// gives the info "h1,h2", user "user" and password "pw", and fewer than three
				// parts throws on the index reads.
				String[] clusterInfoArray = clusterInfos.split("\\$\\$");
				LOGGER.info("NSDEBUG--> "+clusterInfoArray[0]+" "+clusterInfoArray.length);
				String cgClusterInfo = clusterInfoArray[0];
				String username = clusterInfoArray[1];
				String passwd = clusterInfoArray[2];
				
				redisCluster = redisData.remove("newflow");
				if(redisCluster != null) {
					redisCluster = null;
				}
				redisCluster = RedisCluster.builder().setClusterName("newflow").setClusterInfo(cgClusterInfo).setUsername(username).setPassword(passwd).build();
				
				
				redisData.put("newflow", redisCluster);				
				LOGGER.info("TPINV -> New flow redis cluster init done with "+redisCluster.getClusterInfo()+" "+redisCluster.getClusterName());
			}
							
			LOGGER.info("TPINV -> Redis conf changed");
			
		}
		public static String getClusterName(String groupName) throws Exception {
			if(!redisData.containsKey(groupName)) {
				throw new Exception("Invalid group name : "+groupName);
			}
			
			return redisData.get(groupName).getClusterName();
		}
		
		public static String getClusterIP(String groupName) throws Exception {
			if(!redisData.containsKey(groupName)) {
				throw new Exception("Invalid group name : "+groupName);
			}
			
			return redisData.get(groupName).getClusterIP();
		}
		
		/**
		 * Null for a group the inventory does not name, as the pools' "newflow" fall-back expects.
		 */
		public static RedisCluster getRedisCluster(String groupName) throws Exception{
			return redisData.get(groupName);
		}
		
		/**
		 * Builds a new list of the subscriber's clusters, in the iteration order of a HashSet; an
		 * unknown subscriber throws.
		 */
		public static List<RedisCluster> getClusters(String subscriberName) throws Exception 
		{
			if(!subscribersInfo.containsKey(subscriberName)) 
			{
				throw new Exception("Invalid subscriberName name : "+subscriberName);
			}
			List<RedisCluster> clusterIPs = new ArrayList<>();
			for(String clusterName : subscribersInfo.get(subscriberName)) 
			{
				clusterIPs.add(redisData.get(clusterName));
			}
			return clusterIPs;			
		}
		
		/**
		 * Live key view of redisData, including "newflow" once it has been set.
		 */
		public static Set<String> getClusters()
		{
			return redisData.keySet();
		}
		
	}
	
	/**
	 * Caches Influx clusters by name; each update inserts or replaces the clusters it names and
	 * never removes others.
	 */
	public static class Influx {
		
		private static Map<String, InfluxCluster> influxData = new HashMap<String, InfluxCluster>();

		private static void handleInventoryChange(Map<String, Map<String, String>> conf) {
			
			for(String cluster : conf.keySet()) {
				
				Map<String, String> clusterData = conf.get(cluster);
				
				// All fields, including maxwritesize, are passed to the builder as raw strings.
				InfluxCluster influxcluster = InfluxCluster.builder()
						.setClusterName(cluster)
						.setClusterIP(clusterData.get("ips"))
						.setUserName(clusterData.get("username"))
						.setPassword(clusterData.get("password"))
						.setVersion(clusterData.get("version"))
						.setAuthToken(clusterData.get("auth_token"))
						.setOrgId(clusterData.get("orgid"))
						.setMaxWriteSize(clusterData.get("maxwritesize"))
						.build();
				
				influxData.put(cluster, influxcluster);
				LOGGER.info("Influx conf change : [Cluster : "+cluster+"] --> "+influxcluster.toString());
			}
			
		}
		
		public static String getClusterName(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+cluster);
			}
			
			return influxData.get(cluster).getClusterName();
		}
		
		public static String getClusterIP(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+cluster);
			}
			
			return influxData.get(cluster).getClusterIP();
		}
		
		public static String getUsername(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+cluster);
			}
			
			return influxData.get(cluster).getUsername();
		}

		public static String getPassword(String cluster) throws Exception {
			if(!influxData.containsKey(cluster)) {
				throw new Exception("Invalid Cluster : "+cluster);
			}
			
			return influxData.get(cluster).getPassword();
		}
		
		public static Set<String> getClusters(){
			return influxData.keySet();
		}
		
		/**
		 * The dispatcher calls this only with names taken from getClusters, so the throw branch is
		 * not hit on that path.
		 */
		public static InfluxCluster getCluster(String clusterName) throws Exception{
			if(!influxData.containsKey(clusterName)) {
				throw new Exception("Invalid Cluster : "+clusterName);
			}
			
			return influxData.get(clusterName);
		}

		
	}
	
	/**
	 * Caches EAR properties per service; only the service chosen with subscribeTo is written to
	 * configuration.properties.
	 */
	public static class EAR {
		
		private static String subscribedService = null;
		
		public static class Keys {
			public static final String KMS_CLIENT_ID 			 	= "kms.client.id";
			public static final String KMS_REDIS_PORT 				= "kms.redis.port";
			public static final String KMS_DB_REDIS_IP 		 	= "kms.db.redis.ip";
			public static final String KMS_CLIENT_SECRET 			= "kms.client.secret";
			public static final String KMS_FILE_REDIS_IP 			= "kms.file.redis.ip";
			public static final String KMS_COMMON_REFRESH_TOKEN 	= "kms.common.refreshtoken";
			public static final String EAR_INTERNAL_DOMAIN			= "encryption.internal.domain";
			public static final String ACCOUNTS_INTERNAL_DOMAIN 	= "accounts.internal.domain";
		}
		
		private static Map<String, EARServiceConf> earConf = new HashMap<String, EARServiceConf>();
		
		/**
		 * Replaces the entry of each named service, then persists. If subscribeTo has not been
		 * called yet, saveToFile only logs a warning, and a later subscribeTo does not write by
		 * itself.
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
		 * Only records the name; the file is written by the next saveToFile call, direct or
		 * through an inventory update.
		 */
		public static void subscribeTo(String service) {
			subscribedService = service;
			LOGGER.info("NSEAR--> Subscribed to service "+service);
		}
	
		public static void saveToFile() throws FileNotFoundException, IOException {

			// Nothing is written when no service is subscribed or the inventory has no entry for
			// it.
			if(CommonUtil.isEmpty(subscribedService) || !earConf.containsKey(subscribedService)) {
				LOGGER.warning("NSEARWARN--> No configuration property present for subscribed service="+subscribedService+". Contact Admin Team");
				return;
			}

			String pathFile = Configuration.getString("app.home") + File.separator + "conf" + File.separator + "configuration.properties";

			Properties earconfs = earConf.get(subscribedService).getProperties();
			// app.home and app.context are put back from the current Configuration so the
			// rewritten file keeps them next to the EAR keys.
			earconfs.put("app.home", Configuration.getString("app.home"));
			earconfs.put("app.context", Configuration.getString("app.context"));

			// Merges into the existing file: keys given here overwrite, and other keys already in
			// the file remain.
			saveConfigAndNotify(pathFile, earconfs, "Storing properties of "+subscribedService+" ear service. Updated at "+new Date());
			LOGGER.info("NSEAR--> EAR Conf for Subscribed service "+subscribedService+" successfully written to file");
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

	/**
	 * Caches DFS properties per service; as with EAR, only the subscribed service is persisted.
	 */
	public static class DFS {

		private static String subscribedService = null; 

		private static Map<String, DFSServiceConf> dfsConf = new HashMap<String, DFSServiceConf>();

		/**
		 * Replaces each named service's entry and then persists through saveToFile, which does
		 * nothing without a matching subscription.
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
			LOGGER.info("TPINV DFS --> Subscribed to DFS Service : "+service);
		}

		public static Set<String> getServices() {
			return dfsConf.keySet();
		}

		/**
		 * Writes two files in order: dfs.properties, which points to configuration.properties,
		 * through saveAsFile without a reload notice, then the service properties merged into
		 * configuration.properties with a notice.
		 */
		public static void saveToFile() throws FileNotFoundException, IOException {

			if(CommonUtil.isEmpty(subscribedService) || !dfsConf.containsKey(subscribedService)) {
				LOGGER.warning("TPINV DFS --> No configuration property present for subscribed service="+subscribedService+". Contact Admin Team");
				return;
			}

			String dfsFilePath = Configuration.getString("app.home") + File.separator + "conf" + File.separator + "dfs.properties";
			String confFilePath = Configuration.getString("app.home") + File.separator + "conf" + File.separator + "configuration.properties";
			
			Properties dfsProps = new Properties();
			// Stored as the string "true", since Properties values are written as text.
			dfsProps.put("IS_NON_SAS", String.valueOf(true));
			dfsProps.put("COMPONENT_PROPERTIES_PATH", confFilePath);
			
			saveAsFile(dfsFilePath, dfsProps, "Storing properties of "+subscribedService+" dfs service. Updated at "+new Date());

			Properties confProps = dfsConf.get(subscribedService).getProperties();
			confProps.put("app.home", Configuration.getString("app.home"));
			confProps.put("app.context", Configuration.getString("app.context"));
			saveConfigAndNotify(confFilePath, confProps, "Storing properties of "+subscribedService+" dfs service. Updated at "+new Date());

			LOGGER.info("TPINV--> DFS Conf for Subscribed service "+subscribedService+" successfully written to file");

		}

		public static Properties getProperties(String service) throws Exception {
			if(!dfsConf.containsKey(service)) {
				throw new Exception("Invalid service");
			}

			return dfsConf.get(service).getProperties();
		}

	}

	/**
	 * Holds the WFS settings for this DC's cluster as two maps, "conf" and "attic"; it stays null
	 * when the cluster is not subscribed, and getConfs then throws.
	 */
	public static class WFS {

		private static Map<String, Map<String, String>> clusterWFSConfs = null; 

		private static void handleInventoryChange(Map<String, String> conf) {

			// A rejected update returns early and keeps whatever settings the previous update
			// produced.
			if(CommonUtil.isEmpty(conf) || !conf.containsKey("subscribers")) {
				LOGGER.severe("TPINV --> WFS Conf is empty or subscribers is not found");
				return;
			}

			LOGGER.info("TPINV --> WFS Conf change received from wmsadmin");

			// Each accepted update rebuilds the maps from scratch, so nothing carries over from
			// earlier updates.
			clusterWFSConfs = new HashMap<String, Map<String,String>>();
			clusterWFSConfs.put("conf", new HashMap<String, String>());
			clusterWFSConfs.put("attic", new HashMap<String, String>());

			// remove takes "subscribers" out of the incoming map, so the key loops below never see
			// it.
			List<String> subscribers = CommonUtil.getList(conf.remove("subscribers"));

			// Shared keys apply to every subscriber: "conf.x" goes into conf as "x", and "attic.y"
			// goes into attic as "y".
			for(String key : conf.keySet()) {
				if(key.startsWith("conf.")) {
					String confKey = key.replace("conf.", "");
					clusterWFSConfs.get("conf").put(confKey, conf.get(key));
				}
				else if(key.startsWith("attic.")) {
					String confKey = key.replace("attic.", "");
					clusterWFSConfs.get("attic").put(confKey, conf.get(key));
				}
			}
			
			String subscriberName = null;
			// The first subscriber whose "<name>.clusters" list has this DC's cluster name as a
			// whole entry wins.
			for(String subscriber : subscribers) {
				if(conf.containsKey(subscriber+".clusters") && CommonUtil.getList(conf.get(subscriber+".clusters")).contains(DC.getCluster())) {
					subscriberName = subscriber;
					break;
				}
			}
			
			// With no matching subscriber, the settings are cleared, so getConfs throws for this
			// cluster.
			if(CommonUtil.isEmpty(subscriberName)) {
				clusterWFSConfs = null;
				return;
			}
			
			// Subscriber-specific keys are applied after the shared ones and override them: with
			// "conf.port"=1 and "s1.conf.port"=2, choosing s1 gives port 2.
			for(String key : conf.keySet()) {
				if(key.startsWith(subscriberName+".conf.")) {
					String confKey = key.replace(subscriberName+".conf.", "");
					clusterWFSConfs.get("conf").put(confKey, conf.get(key));
				}
				else if(key.startsWith(subscriberName+".attic.")) {
					String confKey = key.replace(subscriberName+".attic.", "");
					clusterWFSConfs.get("attic").put(confKey, conf.get(key));
				}
			}

		}
		
		/**
		 * Throws when the settings are null or empty; otherwise returns the live map.
		 */
		public static Map<String, Map<String, String>> getConfs() throws Exception {
			if(CommonUtil.isEmpty(clusterWFSConfs)) {
				throw new Exception("WFS not allowed to initiate in cluster : "+DC.getCluster()+", Contact Admin");
			}
			return clusterWFSConfs;
		}
		
	}
	
	/**
	 * MI settings are replaced as a whole on each update, keeping the caller's map reference
	 * rather than merging.
	 */
	public static class MI {

		private static Map<String, String> miConf = new HashMap<String, String>(); 
		
		private static void handleInventoryChange(Map<String, String> conf) {
			
			LOGGER.info("TPINV --> MI Conf change, [new conf : "+conf+"]");
			miConf = conf;
			
		}
		
		/**
		 * Returns null when the current MI map has no midomain key.
		 */
		public static String getDomain() {
			return miConf.get("midomain");
		}
		
	}
	
	/**
	 * Merges confProps into the properties file at filePath while holding the lock object for that
	 * path: an existing file is loaded, the new keys are laid over it, and the whole set is stored
	 * back. A missing file is first created empty. Properties.store writes the comments line and a
	 * timestamp line before the entries, and drops any comments the file had before.
	 */
	private static void saveAsFile(String filePath, Properties confProps, String comments) throws FileNotFoundException, IOException {
		
		try {
			
			// Writers of the same path are serialised on the object LockManager returns; different
			// paths do not block each other here.
			synchronized(FILE_LOCK.lock(filePath)) {
				Properties props = new Properties();
				File file = new File(filePath);
				
				if(!file.exists()) {
					boolean status = file.createNewFile();
					LOGGER.info("TPINV --> File creation [filepath : "+filePath+"] [status : "+status+"]");
				}
				else if(file.exists() && file.isFile()) {
					try (FileInputStream in = new FileInputStream(file)) {
						props.load(in);
					}
				}
				
				props.putAll(confProps);
				try (FileOutputStream out = new FileOutputStream(filePath)) {
					props.store(out, comments);
				}
			}
			
		}
		finally {	
			// Runs even when loading or storing throws, so the path's lock is always released.
			FILE_LOCK.release(filePath);
		}
		
	}
	
	/**
	 * Synchronized on the class, so all saves through here run one at a time. onModify is called
	 * on a new Configuration instance only after saveAsFile has returned, so the file is fully
	 * written and closed by then.
	 */
	private static synchronized void saveConfigAndNotify(String canonicalPath, Properties confProps, String comments) throws IOException {
		
		saveAsFile(canonicalPath, confProps, comments);
		
		Configuration confManager  = new Configuration();
		confManager.onModify();
		
	}
	
}
