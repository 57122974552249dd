/*
 * Holds process-wide statistics configuration in static state: settings copied from a
 * configuration table, a registry of stat-key definitions, and per-stat-type cluster address,
 * auth, token, version and write-size lookups. Static initialisation seeds the error and module
 * definitions and resolves the local host address. initialize copies the settings, then fills
 * definitions from influxstats.properties, then influxstats.xml, then the built-in keys, so a
 * later source overwrites an earlier one for the same key; it ends by resetting StatsDB. The two
 * initialiseInfluxInventory overloads fill the cluster maps read by getWnet, getAuth, getToken,
 * getVersion and getMaxWriteSize, and the remaining getters read statsConfMap with fixed
 * fallbacks.
 */
package com.adventnet.wms.servercommon.stats.influx.conf;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.event.WmsEventMetricListenerImpl;
import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.tpinventory.InfluxCluster;
import com.adventnet.wms.servercommon.rocksdb.RocksDBManager;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.TaskManager;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatsConf {
	private static final Logger LOGGER = Logger.getLogger(StatsConf.class.getName());
	/**
	 * Set to true by initialize once its outer block completes, even if loading the definition
	 * files failed, and also by loadInfluxConf, which loads no definitions.
	 */
	private static boolean initialized = false;
	/**
	 * Local host address resolved once at class load; stays null if the lookup throws
	 * UnknownHostException.
	 */
	private static String serverIP;
	/**
	 * Settings keyed by lower-case names such as qsize, batchsize or recordsessions; every feature
	 * flag and tuning getter below reads this map, so it must be filled before systemStatKeys
	 * runs.
	 */
	private static Map<String, String> statsConfMap = new HashMap<>();

	/**
	 * Stat type to cluster address; the Map overload stores the part of each value before "==",
	 * the InfluxCluster overload stores getClusterIP().
	 */
	private static final Map<String,String> INVENTORY_MAP = new HashMap<>();
	/**
	 * Stat type to a ready-made "u=<user>&p=<password>" query fragment; getAuth returns "" for
	 * types without an entry.
	 */
	private static final Map<String,String> AUTH_MAP = new HashMap<>();
	private static final Map<String,String> VERSION_MAP = new HashMap<>();
	/**
	 * Stat type to auth token, filled only for clusters whose version is "v2" and whose token is
	 * non-empty.
	 */
	private static final Map<String,String> TOKEN_MAP = new HashMap<>();
	/**
	 * Filled only by the InfluxCluster overload; getMaxWriteSize unboxes from here, so lookups for
	 * other types fail.
	 */
	private static final Map<String,Long> MAX_WRITE_SIZE_MAP = new HashMap<>();

	/**
	 * Stat key to its definition string, shaped "[[meta values],[tags],[string fields],[non-string
	 * fields]]"; meta values are positional in META_NAME_LIST order, and getStatDefs hands this
	 * live map to callers.
	 */
	private static ConcurrentHashMap<String, String> statsDefs = new ConcurrentHashMap<String, String>();

	/**
	 * Runs at class load, so the error and module definitions exist before initialize is ever
	 * called and errors raised during initialize can still be recorded.
	 */
	static
	{
		errorInstrumentation();
		moduleInstrumentation();
		try
		{
			serverIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException ex)
		{
			LOGGER.log(Level.SEVERE,"PS --> Error for serverIP in StatsConf.", ex);
		}
	}

	/**
	 * Parses values of the form "address==user:password". For example "addr==u1:pw" stores "addr"
	 * in INVENTORY_MAP and "u=u1&p=pw" in AUTH_MAP; "addr" alone stores only the address. A null
	 * value throws, is logged, and returns false, leaving entries already put in place.
	 */
	public static boolean initialiseInfluxInventory(Map<String, String> influxInventory)
	{
		try {
			for (String key : influxInventory.keySet())
			{
				String wawithauth = influxInventory.get(key);
				// split on "==" yields one element when no separator is present, so index 0 is
				// always safe to read here.
				String[] wnetWithAuth=wawithauth.split("==");
				INVENTORY_MAP.put(key,wnetWithAuth[0]);
				if(wnetWithAuth.length==2)
				{
					// Auth is stored only when the split yields exactly two parts; a password
					// containing ':' gives three parts and no auth entry.
					String[] authDetails=wnetWithAuth[1].split(":");
					if(authDetails.length==2) {
						String auth="u="+authDetails[0]+"&p="+authDetails[1];
						AUTH_MAP.put(key,auth);
					}
				}
			}
			LOGGER.info("Stats Inventory updated successfully");
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error inside initialiseInfluxInventory. influxInventory="+influxInventory.keySet()+" existing map ="+INVENTORY_MAP,e);
			return false;
		}
	}

	/**
	 * Registers one cluster under its name, overwriting any earlier entry for that name. Version
	 * "v1" needs both username and password to get an auth entry; "v2" needs a token and only logs
	 * when it is missing, so the cluster stays usable without credentials. Always returns true.
	 */
	public static boolean initialiseInfluxInventory(InfluxCluster influxCluster)
	{
		INVENTORY_MAP.put(influxCluster.getClusterName(), influxCluster.getClusterIP());
		VERSION_MAP.put(influxCluster.getClusterName(), influxCluster.getVersion());
		MAX_WRITE_SIZE_MAP.put(influxCluster.getClusterName(),influxCluster.getMaxWriteSize());
		// A "v1" cluster with an empty username or password gets no AUTH_MAP entry, and getAuth
		// then returns "" for it.
		if("v1".equals(influxCluster.getVersion()) && !CommonUtil.isEmpty(influxCluster.getUsername()) && !CommonUtil.isEmpty(influxCluster.getPassword()))
		{
			AUTH_MAP.put(influxCluster.getClusterName(), "u="+influxCluster.getUsername()+"&p="+influxCluster.getPassword());
		}
		if("v2".equals(influxCluster.getVersion()))
		{
			if(!CommonUtil.isEmpty(influxCluster.getAuthToken())) {
				TOKEN_MAP.put(influxCluster.getClusterName(), influxCluster.getAuthToken());
			}
			else {
				LOGGER.severe("INFLUX_ERR --> [stattype : "+influxCluster.getClusterName()+"][version : "+influxCluster.getVersion()+"][AUTH-TOKEN NOT FOUND]");
			}
		}
		// Only key sets of the auth and token maps are logged, so the credential values themselves
		// stay out of the log.
		LOGGER.info("[(NEW) Stats Inventory updated successfully][cluster : "+influxCluster.getClusterName()+"][influxInventoryMap : "+INVENTORY_MAP+"][influxAuthKeys : "+AUTH_MAP.keySet()+"][influxVersionMap : "+VERSION_MAP+"][influxTokenKeys : "+TOKEN_MAP.keySet()+"]");
		return true;
	}

	/**
	 * Delegates with no server home, so the conf directory comes from the table's serverhome entry
	 * or ServerUtil.serverHome.
	 */
	public static boolean initialize(Hashtable<String, String> conf)
	{
		return initialize(conf,null);
	}
	/**
	 * Returns false only when the outer block throws; failures while reading the definition files
	 * are recorded as STATSCONF_NOT_INITIALIZED but still end with initialized set to true and a
	 * true result.
	 */
	public static boolean initialize(Hashtable<String, String> conf, String serverHome) {
		try {
			String serverhome = null;
			if(conf != null) {
				// Settings are merged, not replaced, so keys from earlier calls survive; a null
				// table keeps the existing settings and only the definition loading runs.
				statsConfMap.putAll(conf);
				serverhome = conf.get("serverhome");
			}
			try {
				// Directory precedence: the table's serverhome entry, then the serverHome
				// argument, then ServerUtil.serverHome, each followed by "conf".
				String keyfileDir = ServerUtil.serverHome + File.separator + "conf" + File.separator;
				if(serverhome != null) {
					keyfileDir = serverhome + File.separator + "conf" + File.separator;
				} else if(serverHome !=null) {
					keyfileDir = serverHome + File.separator + "conf" + File.separator;
				}
				String keyfile = keyfileDir + "influxstats.properties";
				Properties statprops = ServerUtil.getProperties(keyfile);
				if(statprops != null && !statprops.isEmpty()) {
					// Reported only when the properties file yields at least one entry, so an
					// empty or absent file is not counted as used.
					StatsDB.reportInfPropFileUsed();
					for (Object key : statprops.keySet()) {
						// Keys are turned into strings with "" + key, so non-string property keys
						// still become String map keys.
						String keyDef = statprops.getProperty("" + key);
						statsDefs.put("" + key, keyDef);
					}
				}
				//Load from XML File At Last
				keyfile = keyfileDir + "influxstats.xml";
				File file = new File(keyfile);
				if(file.exists()) {
					loadInfluxStatsXML(file);
				}
				// Runs after both files, so a built-in key defined in either file is replaced by
				// the built-in definition.
				systemStatKeys();
			}
			catch(Exception ex) {
				StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATSCONF_NOT_INITIALIZED.getErrorCode(),1L);
				LOGGER.log(Level.SEVERE,"PS --> :: STATSCONF_NOT_INITIALIZED :: Exception in initialize for StatsConf...", ex);
			}
			// Called whether or not the file loading above failed, so StatsDB picks up whatever
			// definitions and settings are present now.
			StatsDB.resetConfiguration();

			// Uses the freshly merged settings; the flag defaults to true when
			// taskenginestatsenabled is absent.
			if(isTaskEngineStatsEnabled()) {
				TaskManager.enablePrdStats();
				TaskExecutorService.enablePrdStats();
			}

			LOGGER.info("PS --> StatsConf loaded StatsDefs "+statsDefs);
			LOGGER.info("PS --> StatsConf loaded ServerIP :"+serverIP);
			LOGGER.info("PS --> StatsConf loaded successfully");

			initialized = true;
			return true;
		}
		catch(Exception ex) {
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATSCONF_NOT_INITIALIZED.getErrorCode(),1L);
			LOGGER.log(Level.SEVERE,"PS --> :: STATSCONF_NOT_INITIALIZED :: StatsConf Cannot be initialized",ex);
			return false;
		}
	}
	/**
	 * Parses the stats definition XML and registers one definition per stats element under its key
	 * attribute. A malformed entry is skipped inside formStatsDefFromXML, which returns null; a
	 * parse failure of the whole file is logged as a warning and keeps all definitions loaded so
	 * far.
	 */
	private static void loadInfluxStatsXML(File file) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the stats definition file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();
			// getElementsByTagName searches all descendants, so nested stats elements are picked
			// up as well as top-level ones.
			NodeList statsNodeList = doc.getElementsByTagName(STATS);
			for (int i = 0; i < statsNodeList.getLength(); i++) {
				Node statsNode = statsNodeList.item(i);
				String statDef = formStatsDefFromXML(statsNode);
				if (statDef != null) {
					Element eElementMain = (Element) statsNode;
					// getAttribute returns an empty string when the key attribute is missing, and
					// the definition is then stored under that empty key.
					String statKey = eElementMain.getAttribute(STAT_KEY);
					statsDefs.put(statKey, statDef);
				}
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_XML_ERROR",ex);
		}
	}


	
	/**
	 * Element and attribute names used to read the definition XML.
	 */
	public static final String STATS = "stats";
	public static final String STAT_KEY = "key";
	public static final String META = "meta";
	public static final String STAT_TYPE = "stattype";
	public static final String DATABASE = "database";
	public static final String RETENTION_POLICY = "rp";
	public static final String MEASUREMENTS = "measurement";
	public static final String IS_INSTANT = "is_instant_data";
	public static final String IS_RANGE = "is_range_data";
	public static final String RANGE_MIN = "range_min_data";
	public static final String RANGE_MAX = "range_max_data";
	public static final String SAMPLE_TIME = "sample_time";
	public static final String EXCLUDE_SERVERIP = "exclude_serverip";
	public static final String HIGH_PRECISION_RANGE = "high_precision_time";
	public static final String RANGE_DATA_TYPE = "range_datatype";
	public static final String DYNAMIC_DB = "is_dynamic_db";
	public static final String EXPORT_DATA = "is_export_data";
	


	/**
	 * The order of this list fixes the position of each meta value in a definition string; index 0
	 * is stattype, 3 is measurement, 9 is exclude_serverip and 13 is is_export_data.
	 */
	public static final List<String> META_NAME_LIST = Arrays.asList( STAT_TYPE , DATABASE , RETENTION_POLICY, MEASUREMENTS, IS_INSTANT , IS_RANGE , RANGE_MIN , RANGE_MAX , 
			SAMPLE_TIME, EXCLUDE_SERVERIP, HIGH_PRECISION_RANGE, RANGE_DATA_TYPE, DYNAMIC_DB, EXPORT_DATA );
	/**
	 * Builds a definition string from one stats element. Meta values are read in META_NAME_LIST
	 * order and trailing empty values are dropped, while empty values between filled ones keep
	 * their comma slots. Example: stattype=qos, database=db1, measurement=m, is_instant_data=false
	 * gives values qos, db1, "", m, false, then empties, so lastIndex is 4 and the meta part is
	 * "[qos,db1,,m,false]". Returns null for non-element nodes and when anything throws.
	 */
	public static String formStatsDefFromXML(Node statsNode) {
		String statKey   = null;
		StringBuilder statValueBuilder = new StringBuilder("[");
		try {
			ArrayList <String> metaValueList = new ArrayList<>();
			if (statsNode.getNodeType() != Node.ELEMENT_NODE) {
				return null;
			}
			Element eElementMain = (Element) statsNode;
			statKey = eElementMain.getAttribute(STAT_KEY);
			Node metaNode;
			// Only the first meta element is used; without one, metaNode is null, the next line
			// throws, and the catch block records the entry as malformed.
			NodeList metaNodeList = ((Element) statsNode).getElementsByTagName(META);
			metaNode = metaNodeList.item(0);
			// Tracks the highest index with a non-empty value; it stays 0 when all are empty, so
			// the meta part is then just the first value.
			int lastIndex = 0;
			if (metaNode.getNodeType() == Node.ELEMENT_NODE) {
				for (int index =0; index < META_NAME_LIST.size() ; index++ ) {
					String metaName = META_NAME_LIST.get(index);
					String value = getNode(metaName, metaNode);
					metaValueList.add(value);
					if(!CommonUtil.isEmpty(value)) {
						lastIndex =  index;
					}
				}
			}
			// Index 0 is appended even when empty, so the meta part always has at least one slot.
			statValueBuilder.append("[").append(metaValueList.get(0));
			for (int j =1 ; j<=lastIndex; j++) {
				statValueBuilder.append(",").append(metaValueList.get(j));
			}
			statValueBuilder.append("]");
			
			// tags, stringfields, nonstringfields
			String tags = getNode("tags", statsNode);
			String stringFields = getNode("string_fields", statsNode);
			String nonStringFields = getNode("nonstring_fields", statsNode);
			
			statValueBuilder.append(",[").append(tags).append("],[").append(stringFields).append("],[").
			append(nonStringFields).append("]]");
			
			return statValueBuilder.toString();
			
 		}
		catch(Exception ex) {
			// A malformed entry is counted in three places: the module error counter, the warning
			// log, and a statsdberror data point carrying the stat key, which may be null if
			// reading the key attribute failed.
			StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATRECORD_XML_MALFORMED.getErrorCode(),1L);
			LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_XML_MALFORMED :: Cannot Initialize statRecord for statKey -> " + statKey, ex);
			StatsDB.addData("statsdberror",statKey,"STATRECORD_XML_MALFORMED", DC.getCluster(), DC.getServertype(),"stats_error",1);
			return null;
		}
	}
	/**
	 * Returns the text content of the first descendant element named str, or "" when none exists;
	 * the node must be an Element or the cast throws.
	 */
	private static String getNode(String str, Node nodes) {
		Element eElementSub = (Element) nodes;
		if (eElementSub.getElementsByTagName(str).item(0) != null) {
			return eElementSub.getElementsByTagName(str).item(0).getTextContent();
		}
		return "";
	}
	
	/**
	 * Registers the built-in definitions, overwriting any same-named key loaded from the files.
	 * Some keys embed DC.getServertype() in their measurement, evaluated at call time, and several
	 * groups depend on settings flags, so statsConfMap must be loaded first. Each call also
	 * registers a new WmsEventMetricListenerImpl.
	 */
	public static void systemStatKeys() {
		try
		{
			if (statsDefs == null)
			{
				statsDefs = new ConcurrentHashMap<String, String>();
			}
			statsDefs.put("bandwidth", "[[qos,qos_gridandsysteminfo,,bandwidth,false],[access,type,schema,component,servertype,cluster],[],[writebytes,readbytes]]");
			// The measurement name is the current server type, so each server type writes to its
			// own measurement.
			statsDefs.put("bandwidth_metrics", "[[metric,bandwidth,,"+DC.getServertype()+",false],[access,type,schema,component,remoteip,port],[],[writebytes,readbytes]]");
			statsDefs.put("meminfo", "[[qos,qos_gridandsysteminfo,,meminfo,true],[servertype],[],[total,used]]");
			statsDefs.put("httphits", "[[qos,qos_gridandsysteminfo,,httphits,false],[servertype,domain,access,schema],[],[count]]");
			statsDefs.put("gc", "[[qos,qos_gridandsysteminfo,,gc,true],[servertype,gcname],[],[gctime,gccount]]");
			statsDefs.put("diskusage", "[[qos,qos_gridandsysteminfo,,diskusage,true],[servertype],[],[totalspace,usedspace,freespace,usedpercentage,freepercentage]]");

			statsDefs.put("aws_to_sc_stats","[[qos,qos_statsdb_api,,AWS_to_SC,false],[stat_type,db,servertype],[],[count]]");
			statsDefs.put("influx_write_usage","[[qos,qos_statsdb,,influx_write_usage,false],[stat_type,db,rp,msr,stat_datatype,servertype],[],[count]]");
			statsDefs.put("influx_read_usage","[[qos,qos_statsdb,,influx_read_usage,false],[stat_type,db,msr,servertype,http_req_method,result_format],[],[count,duration]]");
			statsDefs.put("influx_encode_data","[[metric,statsdb,,encode_data,false],[statkey,db,msr,servertype,keyname,keytype,encodetype],[],[count]]");
			statsDefs.put("influx_db_created","[[qos,qos_statsdb,,influx_db_created,false],[stat_type,db],[],[count]]");
			// The trailing true sits at meta index 9, which META_NAME_LIST maps to
			// exclude_serverip.
			statsDefs.put("influx_props_usage","[[qos,qos_statsdb,,influx_prop_usage,false,,,,,true],[cluster],[],[count]]");
			statsDefs.put("cpu_info","[[qos,qos_gridandsysteminfo,,cpu_info,true],[servertype],[],[load_avg,load_percentage,system_cpu_percentage,process_cpu_percentage,cpu_time,thread_count,no_of_cpus,no_of_cores,count]]");
			statsDefs.put("pidstats","[[qos,qos_gridandsysteminfo,,pidstats,true],[servertype,prov_type],[pid],[]]");
			statsDefs.put("gridoperation", "[[metric,admin,,gridoperation,false],[opr,cluster],[],[count,exectime]]");

			//cassandra stats
			statsDefs.put("cassandra_usage", "[[qos,qos_cassandra,,usage,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip,opr],[],[exec_time,count]]");
			// Meta indices 5 and 6 are is_range_data=true and range_min_data=10, and index 10,
			// high_precision_time, is false.
			statsDefs.put("cassandra_read_range", "[[qos,qos_cassandra,,read_usage_range,false,true,10,,,,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip],[],[count]]");
			statsDefs.put("cassandra_query_time_range", "[[qos,qos_cassandra,,query_time_range,false,true,10,,,,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip,opr],[],[duration]]");
			statsDefs.put("cassandra_connection_init", "[[qos,qos_cassandra,,connection_init,true],[servertype,cluster,cass_cluster,protocol_version,consistency_level,compression,auth_provider,retry_policy,reconnection_policy,init_status],[contact_points],[count,time_taken]]");

			statsDefs.put("issue_actv_monitor", "[[metric,activity_monitor,,errors,false],[servertype,module,errortype],[],[count]]");
			statsDefs.put("error_db_actv_monitor", "[[metric,activity_monitor,,error_cluster_mismatch,false],[cluster,mismatch_cluster,module],[],[count]]");

			//redis stats
			statsDefs.put("redis_usage", "[[qos,qos_redis,,usage,false],[redisip,method,servertype],[],[exec_time,count]]");
			statsDefs.put("redis_error", "[[qos,qos_redis,,error,false],[redisip,method,servertype],[exception],[count]]");
			statsDefs.put("redis_monitor", "[[qos,qos_redis,,monitor,true],[redisip,servertype],[],[maxIdle,minIdle,numActive,numIdle,numWaiters,maxBorrowWaitTime,meanBorrowWaitTime,dbName,count]]");

			// User Usage Stats
			statsDefs.put("wms_usage_analytics","[[qos,qos_wmsdata,,usage_analytics,false],[cluster,zservice,prd,module],[],[count]]");

			//BCI DATA
			statsDefs.put("bci_component_hits","[[qos,bytecode_processor,,components_in_server,false],[cluster,repo,blog,component,class_name,method_name],[line_number],[hits,duration,count]]");
			statsDefs.put("bci_server_hits","[[qos,bytecode_processor,,"+DC.getServertype()+",false],[cluster,blog,component,class_name,method_name],[line_number],[hits,duration,count]]");
			statsDefs.put("bci_disabled","[[qos,bytecode_processor,,disabled_bci,false],[cluster,is_wms_inst_enabled],[],[count]]");

			//SC I/O
			statsDefs.put("sc_config_usage","[[qos,configurations,,usage,false],[cluster,label,keyname],[],[count]]");
			statsDefs.put("sc_config_stale","[[qos,configurations,,stale_config,false],[cluster,label,keyname],[],[count]]");			

			//wmssessions
			if(isSessionStatsEnabled())
			{
				statsDefs.put("wmssessions", "[[qos,qos_gridandsysteminfo,,wmssessions,true],[servertype,prd,ctype,sessiontype,access,domain,port],[],[count]]");
			}

			//wdbstats
				statsDefs.put("wdbhits", "[[qos,qos_gridandsysteminfo,,wdbhits,false],[servertype,clustername,wdbtype,dbname,cfname,opr],[],[hcount,hduration,objsize]]");
				statsDefs.put("wdbstats", "[[qos,qos_gridandsysteminfo,,wdbstats,true],[servertype,dbname],[errormsg],[sizebytes,records]]");
				statsDefs.put("wdbsizemetric", "[[qos,qos_gridandsysteminfo,,wdbsizemetric,false,true,1,,,,false],[servertype,cluster,dbname,cfname],[],[objsize]]");

				statsDefs.put("new_wdbhits", "[[qos,qos_wdb,,wdbhits,false],[servertype,cluster,wdbtype,dbname,cfname,opr],[],[hcount,hduration,objsize]]");
				statsDefs.put("new_wdbsizemetric", "[[qos,qos_wdb,,wdbsizemetric,false,true,1,,,,false],[servertype,cluster,dbname,cfname],[],[objsize]]");

			//taskenginestats
			if(isTaskEngineStatsEnabled())
			{
				statsDefs.put("tesinstats","[[qos,qos_executor,,tesinstats,false],[servertype,cluster,prd,tmname,engine,task],[],[count,enqueuefilterexetime]]");
				
				statsDefs.put("blockedevents","[[qos,qos_executor,,blockedevents,false],[servertype,cluster,tmname,engine,task],[],[count]]");
				statsDefs.put("droppedevents","[[qos,qos_executor,,droppedevents,false],[servertype,cluster,tmname,engine,task],[],[count]]");
				statsDefs.put("tesoutstats","[[qos,qos_executor,,tesoutstats,false],[servertype,cluster,tmname,engine,task,prd,handletype],[],[count,tenginetime,exectime, dequeuefilterexetime]]");

				statsDefs.put("tesmemusage","[[qos,qos_executor,,tesmemusage,false],[servertype,cluster,tmname,tename,task,prd,handletype],[],[count,memoryusage]]");
				
				// By META_NAME_LIST position: range data with minimum 100, high_precision_time
				// true and range_datatype 2.
				statsDefs.put("tesexecutiontime","[[qos,qos_executor,,tesexecutiontime,false,true,100,,,,true,2],[servertype,cluster,tmname,tename,task,prd,handletype,type],[],[exectime]]");
				
				// Range data with no minimum value, high_precision_time false and range_datatype
				// 3.
				statsDefs.put("tesmemdispersion","[[qos,qos_executor,,tesmemdispersion,false,true,,,,,false,3],[servertype,cluster,tmname,tename,task,prd,handletype,type],[],[memoryusage]]");			
				
				statsDefs.put("testampered","[[metric,metric_executor,,testampered,false],[servertype,cluster,tmname,engine,task],[],[count]]");
				statsDefs.put("eventtampered","[[metric,metric_executor,,eventtampered,false],[servertype,cluster,tmname,engine,opr,oldvalue,newevalue,errortype],[],[count]]");
				statsDefs.put("tesfilterstats","[[qos,qos_executor,,tesfilterstats,false],[servertype,cluster,filter,tmname,engine,task],[],[count]]");
	 
				statsDefs.put("seqstats","[[qos,qos_executor,,seqstats,false],[servertype,cluster,tmname,engine,task,queueID],[],[count,tenginetime,exectime]]");
				statsDefs.put("tesbklg","[[qos,qos_executor,,tesbklg,true],[servertype,cluster,tmname,queue],[],[inq,outq,qsize]]");
				statsDefs.put("tethreadallocation","[[qos,qos_executor,,tethreadallocation,true],[servertype,cluster,tmname,engine],[],[count]]");
				statsDefs.put("tefpstats","[[qos,qos_executor,,tefpstats,true],[servertype,cluster,tmname],[],[maxactivethreads,totalthreads,maxpoolsize,newthreadstarted]]");
				statsDefs.put("isolationstats","[[qos,qos_executor,,isostats,true],[servertype,cluster,tmname,engine],[],[isolatedseqids,isolationthreads,maxpoolsize]]");
				statsDefs.put("isolationcount","[[qos,qos_executor,,isolationcount,false],[servertype,cluster,tmname,engine,task],[],[count]]");
				statsDefs.put("drainstats", "[[qos,qos_executor,,drainstats,true],[servertype,cluster,tmname,engine,queueid],[],[count]]");
				statsDefs.put("stopengine", "[[qos,qos_executor,,stopengine,false],[servertype,cluster,tmname,engine,taskname],[],[count]]");

			}
			
			//desstats
			if(isDESStatsEnabled())
			{
				statsDefs.put("desinstats","[[qos,qos_executor,,desinstats,false],[servertype,cluster,engine],[],[eventcount]]");
				statsDefs.put("desoutstats","[[qos,qos_executor,,desoutstats,false],[servertype,cluster,engine],[],[eventcount,count]]");
			}

			//wmstpestats
			if(isWMSTPEStatsEnabled())
			{
				statsDefs.put("tpeinstats","[[qos,qos_executor,,tpeinstats,false],[servertype,cluster,executor,queuetype],[],[eventcount]]");
				statsDefs.put("tpeoutstats","[[qos,qos_executor,,tpeoutstats,false],[servertype,cluster,executor,queuetype],[],[eventcount,executiontime]]");
				statsDefs.put("tpethreadstats","[[qos,qos_executor,,tpethreadstats,true],[servertype,cluster,executor,queuetype],[],[corepoolsize,maxpoolsize,largestpoolsize,activepoolsize,newthreadstarted]]");
				statsDefs.put("tpebqstats","[[qos,qos_executor,,tpebqstats,true],[servertype,cluster,executor,queuetype],[],[size]]");
				
				statsDefs.put("tpeblockedstats","[[qos,qos_executor,,tpeblockedstats,false],[servertype,cluster,executor,queuetype,reason],[],[eventcount]]");
				statsDefs.put("tpetimestats","[[metric,metric_executor,,tpetimestats,false],[cluster,executor,queuetype],[keepalivetime],[]]");
			}

			// Default true unless wmsloggerstatsenabled is set to a non-true value.
			if(isWmsLoggerStatsEnabled())
			{
				statsDefs.put("sst_server_side_usage","[[qos,qos_wmslogger,,sst_server_side_usage,false],[service,prd,category,status],[],[count]]");
			}

			//wms events collection
			statsDefs.put("wms_events_usage", "[[qos,qos_gridandsysteminfo,,wms_events_usage,false],[cluster,operation_name,type,task_manager,task_engine,task_name],[],[count]]");
			statsDefs.put("bqstat", "[[qos,qos_gridandsysteminfo,,bq,false],[cluster,category],[],[in,out,qsize,files_created,files_processed,filecount,savetofiletime,loadfromfiletime,createdfilesize]]");
			statsDefs.put("bq_servertype", "[[metric,metric_bq,,"+DC.getServertype()+",false],[cluster,category,sub_category],[],[in,out,qsize,files_created,files_processed,filecount,savetofiletime,loadfromfiletime,createdfilesize]]");
			//Byte Buffer Pool Stats
			statsDefs.put("bbpoolstats","[[metric,metric_bbpool,,bbpoolstats,false],[],[],[fatalallocerrors,deallocerrors,allocsize,alloccount,deallocsize,dealloccount,unpooledbuffersize,avgalloctime,allocpercentage]]");

			//IAMperms
			statsDefs.put("iam_stats","[[qos,tp_component_stats,,iam_hits,false],[cluster,servertype,api,method_name],[],[time_taken,count]]");
			//EAR Metrics
			statsDefs.put("ear_stats","[[qos,tp_component_stats,,ear_hits,false],[cluster,servertype,opr,status],[],[time_taken,count]]");
			//dependencyMatrix 
			statsDefs.put("overall_dependencymatrix","[[qos,dependency_matrix,,overall,false],[cluster,servertype,component,sub_component],[dependency_data],[count,exec_time]]");
			statsDefs.put("mitigate","[[qos,qos_gridandsysteminfo,,mitigate,true],[cluster,ruleid],[],[count]]");
			statsDefs.put("timeoutlistenerinterval","[[metric,metric_executor,,timeoutlistenerinterval,false],[cluster,thread],[interval],[]]");
			//WMSEvent Component Stats
			WmsEvent.registerEventListner(new WmsEventMetricListenerImpl());
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE,"PS --> Exception in systemStatKeys", ex);
		}
	}

	/**
	 * Registers the definitions used to record stats and Cassandra errors; called from the static
	 * block so they exist before any initialisation.
	 */
	private static void errorInstrumentation() {
		if (statsDefs == null)
		{
			statsDefs = new ConcurrentHashMap<>();
		}
		statsDefs.put("statsdberror", "[[metric,statsdb,,error,false],[statskey,responsecode,cluster,servertype,errortype],[],[count]]");
		statsDefs.put("cassandradberror", "[[metric,cassandra,,error,false],[cass_cluster,keyspace,cf,cassandra_ip,servertype,opr],[error_msg],[count]]");
	}
	/**
	 * The moduleerror measurement embeds DC.getServertype() as read at class load; modulefailure
	 * uses a fixed overall measurement.
	 */
	private static void moduleInstrumentation() {
		if (statsDefs == null)
		{
			statsDefs = new ConcurrentHashMap<>();
		}
		statsDefs.put("moduleerror", "[[metric,errorinfo,,"+DC.getServertype()+"_error,false],[cluster,modulecode,errorcode],[],[count]]");
		statsDefs.put("modulefailure", "[[metric,errorinfo,,overall,false],[servertype,modulecode],[],[count]]");
	}

	/**
	 * Merges caller-supplied definitions over existing ones; a null table throws, is logged, and
	 * returns false.
	 */
	public static boolean loadStatsKeyDef(Hashtable<String, String> defs) {
		try {
			if (statsDefs == null)
			{
				statsDefs = new ConcurrentHashMap<String, String>();
			}
			statsDefs.putAll(defs);
			LOGGER.info("PS --> StatsKeys loaded successfully");
			return true;
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"PS --> Error while loading stats Keys. Exception...",ex);
			return false;
		}
	}
	
	/**
	 * Adds or replaces one definition; a null key or value makes ConcurrentHashMap.put throw,
	 * which is logged and returns false.
	 */
	public static boolean addStatsKeyDef(String statkey,String defs) {
		try {
			if (statsDefs == null)
			{
				statsDefs = new ConcurrentHashMap<String, String>();
			}
			statsDefs.put(statkey, defs);
			LOGGER.info("PS --> Added statKey to StatsConf --> "+ statkey);
			return true;
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"PS --> Error while loading stats Keys. Exception...",ex);
			return false;
		}
	}

	/**
	 * Merges settings and marks the class initialized without loading definition files, running
	 * systemStatKeys or resetting StatsDB.
	 */
	public static boolean loadInfluxConf(Map<String, String> statsConf) {
		try {
			if (statsConfMap == null)
			{
				// A replacement Hashtable, like the ConcurrentHashMap above, rejects null keys and
				// values during putAll.
				statsConfMap = new Hashtable<String,String>();
			}
			statsConfMap.putAll(statsConf);
			LOGGER.info("PS --> StatsConf loaded successfully");
			initialized = true;
			return true;
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"PS --> Error while loading InfluxConf. Exception...",ex);
			return false;
		}
	}

	/**
	 * Returns the shared map itself, so changes by callers are visible to every reader.
	 */
	public static ConcurrentHashMap<String, String> getStatDefs()
	{
		return statsDefs;
	}

	public static String getStatDef(String statKey)
	{
		return statsDefs.get(statKey);
	}
	public static String getServerIp() {
		return serverIP;
	}
	
	/**
	 * Checks the settings map, not INVENTORY_MAP, so a type registered only through
	 * initialiseInfluxInventory reports false here.
	 */
	public static boolean isIpPresentForStatType(String statType)
	{
		if(statType != null)
		{
			return statsConfMap.containsKey(statType);
		}
		return false;
	}

	/**
	 * The default stat type is "qos"; returns null if no qos cluster is registered.
	 */
	public static String getDefaultWnet() {
		return getWnet("qos");
	}
	public static String getDefaultAuth() {
		return getAuth("qos");
	}
	public static String getWnet(String stype) {
		return INVENTORY_MAP.get(stype);
	}
	public static String getAuth(String stype) {
		// Returns "" rather than null so callers can append the value to a query without a null
		// check.
		return AUTH_MAP.getOrDefault(stype,"");
	}
	public static String getToken(String stype) {
		return TOKEN_MAP.getOrDefault(stype,"");
	}
	public static String getVersion(String stype) {
		return VERSION_MAP.get(stype);
	}
	/**
	 * Unboxing throws NullPointerException when stype was never registered through the
	 * InfluxCluster overload.
	 */
	public static long getMaxWriteSize(String stype) {
		return MAX_WRITE_SIZE_MAP.get(stype);
	}
	public static String getDirectory()
	{
		if(statsConfMap.containsKey("directory"))
		{
			return statsConfMap.get("directory");
		}
		//If directory is not present in conf file, ServerUtil.dataHome is used.
		return ServerUtil.dataHome;
	}
	
	/**
	 * parseInt throws NumberFormatException for a non-numeric qsize; only an absent key falls back
	 * to 5000.
	 */
	public static int getDispatchQueueSize()
	{
		if(statsConfMap.containsKey("qsize"))
		{
			return Integer.parseInt(statsConfMap.get("qsize"));
		}
		return 5000;
	}
	
	/**
	 * -1 signals that no batch size is configured; a non-numeric value throws.
	 */
	public static int getBatchSize() {
		if (statsConfMap.containsKey("batchsize")) {
			return Integer.parseInt(statsConfMap.get("batchsize"));
		}
		return -1;
	}
	
	/**
	 * -1 signals that no batch time is configured; a non-numeric value throws.
	 */
	public static int getBatchTime() {
		if (statsConfMap.containsKey("batchtime")) {
			return Integer.parseInt(statsConfMap.get("batchtime"));
		}
		return -1;
	}

	/**
	 * Falls back to 60000 when profilerinterval is absent; a non-numeric value throws.
	 */
	public static int getProfilerInterval()
	{
		if (statsConfMap.containsKey("profilerinterval"))
		{
			return Integer.parseInt(statsConfMap.get("profilerinterval"));
		}
		return 60000;
	}

	/**
	 * "" + value turns a null into "null", which parses as false, as does any text other than true
	 * in any case.
	 */
	public static boolean isSessionStatsEnabled()
	{
		if (statsConfMap.containsKey("recordsessions"))
		{
			return Boolean.parseBoolean("" + statsConfMap.get("recordsessions"));
		}
		return false;
	}
	
	/**
	 * 
	 * @return if <b>wdbstatsenabled</b> is present in Conf file read the same.<br>
	 * else return the WDB status
	 */
	public static boolean isWDBStatsEnabled()
	{
		// When the key is absent the result follows whether RocksDBManager has been initialized at
		// the moment of the call.
		if (statsConfMap.containsKey("wdbstatsenabled"))
		{
			return Boolean.parseBoolean(statsConfMap.get("wdbstatsenabled"));
		}
		return RocksDBManager.isInitialized();
	}
	
	public static boolean isTaskEngineStatsEnabled()
	{
		if (statsConfMap.containsKey("taskenginestatsenabled"))
		{
			return Boolean.parseBoolean("" + statsConfMap.get("taskenginestatsenabled"));
		}
		return true;
	}
	/**
	 * Reads desstatsenabled; absent means true, and any value other than true disables it.
	 */
	public static boolean isDESStatsEnabled()
	{
		if (statsConfMap.containsKey("desstatsenabled"))
		{
			return Boolean.parseBoolean("" + statsConfMap.get("desstatsenabled"));
		}
		return true;
	}
	
	/**
	 * Reads wmstpestatsenabled; absent means true, and any value other than true disables it.
	 */
	public static boolean isWMSTPEStatsEnabled()
	{
		if (statsConfMap.containsKey("wmstpestatsenabled"))
		{
			return Boolean.parseBoolean("" + statsConfMap.get("wmstpestatsenabled"));
		}
		return true;
	}
	
	/**
	 * Reads dependencymatrixstatsenabled; absent means true.
	 */
	public static boolean isDependencyMatrixStatsEnabled()
	{
		if (statsConfMap.containsKey("dependencymatrixstatsenabled"))
		{
			return Boolean.parseBoolean(statsConfMap.get("dependencymatrixstatsenabled"));
		}
		return true;
	}
	/**
	 * With taskenginebklgenabled absent the result equals isTaskEngineStatsEnabled(); when present
	 * its parsed value wins regardless of the task-engine flag.
	 */
	public static boolean isTaskEngineBbklgEnabled()
	{
		if (isTaskEngineStatsEnabled() && !statsConfMap.containsKey("taskenginebklgenabled"))
		{
			return true;
		}
		
		if (statsConfMap.containsKey("taskenginebklgenabled"))
		{
			return Boolean.parseBoolean("" + statsConfMap.get("taskenginebklgenabled"));
		}
		
		return false;
	}

	/**
	 * Reads statsenabled; absent means true, and any value other than true disables stats.
	 */
	public static boolean isStatsEnabled() {
		if (statsConfMap.containsKey("statsenabled")) {
			return Boolean.parseBoolean("" + statsConfMap.get("statsenabled"));
		}
		return true;
	}

	/**
	 * Reads datadebug; absent means false.
	 */
	public static boolean isDataDebugEnabled() {
		if (statsConfMap.containsKey("datadebug")) {
			return Boolean.parseBoolean("" + statsConfMap.get("datadebug"));
		}

		return false;
	}

	/**
	 * Looks up the defaultdb setting; null when not configured.
	 */
	public static String getDB()
	{
		return getDB("defaultdb");
	}

	/**
	 * The name is used directly as a settings key, so any setting can be read this way; null when
	 * absent.
	 */
	public static String getDB(String dbname)
	{
		return statsConfMap.get(dbname);
	}

	/**
	 * Unlike the getters above, a non-numeric connecttimeout is caught, logged, and falls back to
	 * 3000.
	 */
	public static int getHttpConnectTimeout() {
		try {
			if (statsConfMap.containsKey("connecttimeout")) {
				return Integer.parseInt(statsConfMap.get("connecttimeout"));
			}
			return 3000;
		} catch (Exception e) {
			LOGGER.severe("NS--> Error while getting HttpConnectTimeout from StatsConf" + e.getMessage());
		}
		return 3000;
	}

	/**
	 * A non-numeric readtimeout is caught, logged, and falls back to 20000.
	 */
	public static int getHttpReadTimeout() {
		try {
			if (statsConfMap.containsKey("readtimeout")) {
				return Integer.parseInt(statsConfMap.get("readtimeout"));
			}
			return 20000;
		} catch (Exception e) {
			LOGGER.severe("NS--> Error while getting HttpReadTimeout from StatsConf" + e.getMessage());
		}
		return 20000;
	}
	
	/**
	 * Falls back to 180000 when networkcheckerinterval is absent; a non-numeric value throws.
	 */
	public static int getNetworkCheckerInterval() {
		if (statsConfMap.containsKey("networkcheckerinterval")) {
			return Integer.parseInt(statsConfMap.get("networkcheckerinterval"));
		}
		return 180000;
	}

	/**
	 * One dispatcher unless dispatchercount is set; a non-numeric value throws.
	 */
	public static int getDispatchersCount()
	{
		if (statsConfMap.containsKey("dispatchercount"))
		{
			return Integer.parseInt(statsConfMap.get("dispatchercount"));
		}
		return 1;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Reads periodiccollector; absent means true, so collection aligns to the start of each minute
	 * by default.
	 */
	public static boolean collectAtStartofMin() {
		if (statsConfMap.containsKey("periodiccollector"))
		{
			return Boolean.parseBoolean(statsConfMap.get("periodiccollector"));
		}
		return true;
	}

	public static boolean isWmsLoggerStatsEnabled() {
		if (statsConfMap.containsKey("wmsloggerstatsenabled"))
		{
			return Boolean.parseBoolean(statsConfMap.get("wmsloggerstatsenabled"));
		}

		return true;
	}

	/**
	 * Reads wmseventstatsenabled; absent means true.
	 */
	public static boolean isWmsEventStatsEnabled() {
		if (statsConfMap.containsKey("wmseventstatsenabled"))
		{
			return Boolean.parseBoolean(statsConfMap.get("wmseventstatsenabled"));
		}

		return true;
	}
}
