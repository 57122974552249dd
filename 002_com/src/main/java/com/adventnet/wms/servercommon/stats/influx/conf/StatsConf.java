/*
 * Holds the process-wide statistics configuration as static state: flat settings copied from a
 * key/value table, the Influx host, credential fragment, token and version for each stat type, and
 * a map from stat key to a bracketed definition string. Class loading seeds the definition map
 * with error and module entries and looks up the local address. initialize then merges caller
 * settings, loads definitions from influxstats.properties and influxstats.xml in a conf directory,
 * adds built-in system definitions and marks the class ready. The inventory methods fill the
 * endpoint maps separately, and the getters read these maps, falling back to fixed defaults when a
 * setting is absent. Every definition string has the shape [[meta values],[tags],[string
 * fields],[nonstring fields]], with meta values in META_NAME_LIST order.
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

/**
 * Every member is static, so all callers in the process share one configuration and there is no
 * instance state.
 */
public class StatsConf {
    private static final Logger LOGGER = Logger.getLogger(StatsConf.class.getName());
    /**
     * Set to true by initialize, even when file loading inside it failed, and by loadInfluxConf;
     * nothing in this class sets it back to false.
     */
    private static boolean initialized = false;
    /**
     * Filled once by the static block; stays null when the local host name cannot be resolved.
     */
    private static String serverIP;
    /**
     * Flat settings read by the getters below, filled by initialize and loadInfluxConf; a later
     * put for the same key replaces the earlier value.
     */
    private static Map<String, String> statsConfMap = new HashMap<String, String>();
    /**
     * Stat type to host string: the part before "==" from the map overload, or the cluster IP from
     * the InfluxCluster overload.
     */
    private static Map<String, String> influxInventoryMap = new HashMap<String, String>();
    /**
     * Stat type to a query fragment of the form "u=<user>&p=<password>", present only when both
     * parts were found.
     */
    private static Map<String, String> influxAuthMap = new HashMap<String, String>();
    private static Map<String, String> influxVersionMap = new HashMap<String, String>();
    private static Map<String, String> influxTokenMap = new HashMap<String, String>();
    /**
     * Stat key to definition string; declared before the static block, so it already exists when
     * that block seeds it, and getStatDefs hands out this same live map.
     */
    private static ConcurrentHashMap<String, String> statsDefs = new ConcurrentHashMap<String, String>();
    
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
     * A value's position in the meta list of a definition is its index here, so reordering this
     * list changes how every existing string is read. Example:
     * "[qos,qos_cassandra,,read_usage_range,false,true,10,,,,false]" gives stat type qos, database
     * qos_cassandra, empty rp, measurement read_usage_range, instant false, range true, range
     * minimum 10, then empty max, sample time and exclude entries, and high precision false at
     * index 10.
     */
    public static final List<String> META_NAME_LIST = Arrays.asList(STAT_TYPE, DATABASE, RETENTION_POLICY, MEASUREMENTS, IS_INSTANT, IS_RANGE, RANGE_MIN, RANGE_MAX,
            SAMPLE_TIME, EXCLUDE_SERVERIP, HIGH_PRECISION_RANGE, RANGE_DATA_TYPE, DYNAMIC_DB, EXPORT_DATA);
    
    static{
        // Seeds the error and module definitions at class load, before any initialize call, so
        // these keys can be looked up from the start.
        errorInstrumentation();
        moduleInstrumentation();
        try
        {
            // On failure the exception is logged and serverIP remains null, which later log lines
            // print as "null".
            serverIP = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            LOGGER.log(Level.SEVERE, "PS --> Error for serverIP in StatsConf.", e);
        }
    }
    
    /**
     * Reads values of the form "host==user:password". Example: key "qos" with value "h==a:b"
     * stores "h" as the host and "u=a&p=b" as the auth fragment; value "h" alone stores only the
     * host. Returns false if any entry throws, but entries handled before the failure stay in the
     * maps.
     */
    public static boolean initialiseInfluxInventory(Map<String, String> influxInventory){
        try
        {
            // A null value throws a NullPointerException at split, which lands in the catch below.
            for (String key : influxInventory.keySet()) {
                String[] wnetWithAuth = influxInventory.get(key).split("==");
                // The host is stored even when no "==" is present, in which case it is the whole
                // value.
                influxInventoryMap.put(key, wnetWithAuth[0]);
                // Exactly two parts are required, so a value with a second "==" stores its first
                // part as host and no auth fragment.
                if (wnetWithAuth.length == 2) {
                    String[] authDetails = wnetWithAuth[1].split(":");
                    // A password containing ":" yields three parts, so no fragment is stored and
                    // any fragment already held for that key is kept.
                    if (authDetails.length == 2) {
                        String auth = "u=" + authDetails[0] + "&p=" + authDetails[1];
                        influxAuthMap.put(key, auth);
                    }
                }
            }
            LOGGER.info("Stats Inventory updated successfully");
            return true;
        }
        catch (Exception e)
        {
            // Only the input's keys are logged, while the existing inventory map, which holds
            // hosts only, is logged in full.
            LOGGER.log(Level.SEVERE, "Error inside initialiseInfluxInventory. influxInventory="+(influxInventory != null ? influxInventory.keySet() : null)+" existing map ="+influxInventoryMap, e);
            return false;
        }
    }
    
    /**
     * Registers one cluster under its cluster name and always returns true. Version "v1" with a
     * non-empty username and password adds an auth fragment, and "v2" adds the token. Any other
     * version string registers only the host and version. The version comparisons are exact and
     * case-sensitive.
     */
    public static boolean initialiseInfluxInventory(InfluxCluster influxCluster){
            influxInventoryMap.put(influxCluster.getClusterName(), influxCluster.getClusterIP()); // stattype and wnet host details
            influxVersionMap.put(influxCluster.getClusterName(), influxCluster.getVersion()); // stattype and influx version
            if ("v1".equals(influxCluster.getVersion()) && !CommonUtil.isEmpty(influxCluster.getUsername()) && !CommonUtil.isEmpty(influxCluster.getPassword())) {
                influxAuthMap.put(influxCluster.getClusterName(), "u=" + influxCluster.getUsername() + "&p=" + influxCluster.getPassword());
            }
            if ("v2".equals(influxCluster.getVersion())) {
                if (!CommonUtil.isEmpty(influxCluster.getAuthToken())) {
                    influxTokenMap.put(influxCluster.getClusterName(), influxCluster.getAuthToken());
                } else {
                    LOGGER.severe("INFLUX_ERR --> [stattype : " + influxCluster.getClusterName() + "][version : " + influxCluster.getVersion() + "][AUTH-TOKEN NOT FOUND]");
                }
            }
            // Only the keys of the auth and token maps are logged, while the host and version maps
            // are printed whole.
            LOGGER.info("[(NEW) Stats Inventory updated successfully][cluster : " + influxCluster.getClusterName() + "][influxInventoryMap : " + influxInventoryMap +"][influxAuthKeys : " + influxAuthMap.keySet() + "][influxVersionMap : " + influxVersionMap + "][influxTokenKeys : " + influxTokenMap.keySet() + "]");
        return true;
    }
    
    /**
     * Passing null leaves the directory choice to the "serverhome" setting in conf, or else to
     * ServerUtil.serverHome.
     */
    public static boolean initialize(Hashtable<String, String> conf)
    {
        return initialize(conf, null);
    }

    /**
     * Steps run in a fixed order: copy settings, load the properties file, load the XML file, add
     * built-in definitions, reset StatsDB, then enable task engine stats. A failure while loading
     * files is recorded and logged but does not stop the later steps, so the method still returns
     * true. Only an exception outside that inner block returns false.
     */
    public static boolean initialize(Hashtable<String, String> conf, String serverHome)
    {
        try
        {
            String serverhome = null;
            if(conf != null) {
            	// Copied first because systemStatKeys and isTaskEngineStatsEnabled below read
            	// their flags from statsConfMap.
            	statsConfMap.putAll(conf);
            	serverhome = conf.get("serverhome");
            }
            try
            {
                // Precedence for the conf directory: a "serverhome" entry in conf, then the
                // serverHome argument, then ServerUtil.serverHome. For example, conf holding
                // serverhome=/x with argument /y reads /x/conf/influxstats.properties.
                String keyfileDir = ServerUtil.serverHome + File.separator + "conf" + File.separator;
                if (serverhome != null)
                {
                    keyfileDir = serverhome + File.separator + "conf" + File.separator;
                }
                else if (serverHome != null)
                {
                    keyfileDir = serverHome + File.separator + "conf" + File.separator;
                }
                String keyfile = keyfileDir + "influxstats.properties";
                // Each property name becomes a stat key, and its value is stored verbatim as the
                // definition string.
                Properties statprops = ServerUtil.getProperties(keyfile);
                if((statprops != null) && (!statprops.isEmpty())){
                    // Reported only when the properties file yielded at least one entry.
                    StatsDB.reportInfPropFileUsed();
                    for (Object key : statprops.keySet())
                    {
                        String keyDef = statprops.getProperty(key+"");
                        statsDefs.put(key+"", keyDef);
                    }
                }
                
                // Loaded after the properties file, so an XML definition replaces a properties
                // definition with the same key, and systemStatKeys then replaces both for its own
                // keys.
                keyfile = keyfileDir + "influxstats.xml";
                File file = new File(keyfile);
                if (file.exists())
                {
                    // A missing XML file is skipped silently, and a failed parse is handled inside
                    // loadInfluxStatsXML, so neither reaches the catch below.
                    loadInfluxStatsXML(file);
                }
                
                //systemstats
                systemStatKeys();
            }
            catch (Exception e)
            {
                // Definitions loaded before the exception are kept, and execution continues to
                // resetConfiguration below.
                StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATSCONF_NOT_INITIALIZED.getErrorCode(), 1L);
                LOGGER.log(Level.SEVERE, "PS --> :: STATSCONF_NOT_INITIALIZED :: Exception in initialize for StatsConf...", e);
            }
            // Runs after the settings and definitions are in place, whether or not file loading
            // succeeded.
            StatsDB.resetConfiguration();
            //Initialize Task Engine Stats
            if(isTaskEngineStatsEnabled()) {
                // Runs only when "taskenginestatsenabled" is absent or true, matching the
                // condition under which systemStatKeys adds the task engine definitions.
                TaskManager.enablePrdStats();
                TaskExecutorService.enablePrdStats();
            }
            LOGGER.info("PS --> StatsConf loaded StatsDefs "+ statsDefs);
            LOGGER.info("PS --> StatsConf loaded ServerIP :" + serverIP);
            LOGGER.info("PS --> StatsConf loaded successfully");
            // Set last, so it becomes true only when no exception escaped the steps above.
            initialized = true;
            return true;
        }
        catch (Exception e)
        {
            // Reached only when an exception escapes the inner handling; initialized keeps its
            // previous value and false is returned.
            StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATSCONF_NOT_INITIALIZED.getErrorCode(), 1L);
            LOGGER.log(Level.SEVERE, "PS --> :: STATSCONF_NOT_INITIALIZED :: StatsConf Cannot be initialized", e);
            return false;
        }
    }
    
    /**
     * Parses the XML file with external general and parameter entities turned off and entity
     * references left unexpanded. It turns each stats element into a definition string stored
     * under the element's key attribute.
     */
    private static void loadInfluxStatsXML(File file)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();
            // getElementsByTagName matches at any depth, in document order, so a later element
            // with the same key overwrites an earlier one.
            NodeList statsNodeList = doc.getElementsByTagName(STATS);

            for (int i = 0; i < statsNodeList.getLength(); i++)
            {
                Node statsNodes = statsNodeList.item(i);
                // Null marks a non-element or malformed entry; that entry is skipped and the loop
                // continues with the rest.
                String statDef = formStatsDefFromXML(statsNodes);
                if(statDef != null){
                    Element eElementMain = (Element) statsNodes;
                    // DOM getAttribute returns "" when the attribute is missing, so an element
                    // without a key is stored under the empty key.
                    String statKey = eElementMain.getAttribute(STAT_KEY);
                    statsDefs.put(statKey, statDef);
                }
            }
        }
        catch (Exception e)
        {
            // A parse failure is only logged as a warning, with no error count recorded;
            // definitions from the properties file remain and initialize carries on.
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_XML_ERROR", e);
        }
    }

    /**
     * Builds one definition string from a stats element, and returns null for a non-element or on
     * any failure. Example: a meta with stattype qos, database d1, measurement m and nothing else,
     * tags "a,b", no string_fields and nonstring_fields "count" yields
     * "[[qos,d1,,m],[a,b],[],[count]]".
     */
    public static String formStatsDefFromXML(Node statsNode)
    {
        String statKey = null;
        StringBuilder statValueBuilder = new StringBuilder("[");
        try
        {
            ArrayList<String> metaValueList = new ArrayList<String>();
            if (statsNode.getNodeType() != Node.ELEMENT_NODE)
            {
                // Non-element nodes return null without recording an error, unlike malformed
                // elements.
                return null;
            }
            // Stats key
            Element eElementMain = (Element) statsNode;
            statKey = eElementMain.getAttribute(STAT_KEY);

            // Meta part
            NodeList metaNodeList = ((Element)statsNode).getElementsByTagName(META);
            // With no meta descendant, item(0) is null and the next line throws, so the catch
            // records the error and returns null.
            Node metaNode = metaNodeList.item(0);
            // Starting at 0 means index 0 (stattype) is always written even when empty. Trailing
            // empty values are dropped, while empty values before the last non-empty one stay as
            // empty slots between commas.
            int lastIndex = 0;  // last index with a non-empty value
            if (metaNode.getNodeType() == Node.ELEMENT_NODE)
            {
                for(int index=0; index<META_NAME_LIST.size(); index++) {
                    String metaName = META_NAME_LIST.get(index);
                    String value = getNode(metaName, metaNode);
                    metaValueList.add(value);
                    if(!CommonUtil.isEmpty(value)) {
                        lastIndex = index;
                    }
                }

            }
            // For the example meta above the values are [qos, d1, "", m, "", ...] and lastIndex is
            // 3, so this writes "[qos,d1,,m]".
            statValueBuilder.append("[").append(metaValueList.get(0));
            for(int j=1; j<=lastIndex; j++) {
                statValueBuilder.append(",").append(metaValueList.get(j));
            }
            statValueBuilder.append("]");
            
            // A missing child gives "", which produces an empty "[]" group.
            String tags = getNode("tags", statsNode);
            String stringFields = getNode("string_fields", statsNode);
            String nonStringFields = getNode("nonstring_fields", statsNode);

            // Text is inserted verbatim, so commas inside an element's text become separators in
            // the group; for example, <tags>a,b</tags> gives "[a,b]".
            statValueBuilder.append(",[").append(tags).append("],[").append(stringFields).append("],[").append(nonStringFields).append("]]");
            return statValueBuilder.toString();
        }
        catch (Exception e)
        {
            StatsDB.recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.STATRECORD_XML_MALFORMED.getErrorCode(), 1L);
            LOGGER.log(Level.WARNING, "PS --> :: STATRECORD_XML_MALFORMED :: Cannot Initialize statRecord for statKey -> " + statKey, e);
            // statKey is still null here when the failure happened before the key attribute was
            // read.
            StatsDB.addData("statsdberror", statKey, "STATRECORD_XML_MALFORMED", DC.getCluster(), DC.getServertype(), "stats_error", 1);
            return null;
        }
    }
    
    /**
     * Returns the full text content, including nested text, of the first descendant element with
     * the given tag at any depth, or "" when there is none. The node is cast to Element, so
     * callers must pass element nodes.
     */
    private static String getNode(String str, Node nodes){
        Element eElementSub = (Element) nodes;
        if (eElementSub.getElementsByTagName(str).item(0) != null)
        {
            return eElementSub.getElementsByTagName(str).item(0).getTextContent();
        }
        else
        {
            return "";
        }
    }

    /**
     * Adds the built-in definitions, replacing any same-key entries loaded from files. Several
     * groups depend on flags read from statsConfMap at call time, so the settings must be loaded
     * first. A later call with a flag turned off does not remove keys added by an earlier call.
     */
    public static void systemStatKeys()
    {
        try
        {
            if (statsDefs == null)
            {
                statsDefs = new ConcurrentHashMap<String, String>();
            }
            //system stats
            statsDefs.put("bandwidth", "[[qos,qos_gridandsysteminfo,,bandwidth,false],[access,type,schema,component,servertype,cluster],[],[writebytes,readbytes]]");
            // The measurement is the server type returned by DC at the moment of this call, so the
            // same key can name different measurements on different server types.
            statsDefs.put("bandwidth_metrics", "[[metric,bandwidth,,"+DC.getServertype()+",false],[access,type,schema,component,remoteip,port],[],[writebytes,readbytes]]");
            statsDefs.put("meminfo", "[[qos,qos_gridandsysteminfo,,meminfo,true],[servertype],[],[total,used]]");
            statsDefs.put("httphits", "[[qos,qos_gridandsysteminfo,,httphits,false],[servertype,domain,access,schema],[],[count]]");
            statsDefs.put("gc", "[[qos,qos_gridandsysteminfo,,gc,true],[servertype,gcname],[],[gctime,gccount]]");
            statsDefs.put("diskusage", "[[qos,qos_gridandsysteminfo,,diskusage,true],[servertype],[],[totalspace,usedspace,freespace,usedpercentage,freepercentage]]");
            statsDefs.put("aws_to_sc_stats", "[[qos,qos_statsdb_api,,AWS_to_SC,false],[stat_type,db,servertype],[],[count]]");
            statsDefs.put("influx_write_usage", "[[qos,qos_statsdb,,influx_write_usage,false],[stat_type,db,rp,msr,stat_datatype,servertype],[],[count]]");
            statsDefs.put("influx_read_usage", "[[qos,qos_statsdb,,influx_read_usage,false],[stat_type,db,msr,servertype,http_req_method,result_format],[],[count,duration]]");
            statsDefs.put("influx_encode_data", "[[metric,statsdb,,encode_data,false],[statkey,db,msr,servertype,keyname,keytype,encodetype],[],[count]]");
            statsDefs.put("influx_db_created", "[[qos,qos_statsdb,,influx_db_created,false],[stat_type,db],[],[count]]");
            // The meta list has ten values, so the final true falls at index 9, the
            // exclude_serverip position.
            statsDefs.put("influx_props_usage", "[[qos,qos_statsdb,,influx_prop_usage,false,,,,,true],[cluster],[],[count]]");
            statsDefs.put("cpu_info", "[[qos,qos_gridandsysteminfo,,cpu_info,true],[servertype],[],[load_avg,load_percentage,system_cpu_percentage,process_cpu_percentage,cpu_time,thread_count,no_of_cpus,no_of_cores,count]]");
            statsDefs.put("pidstats", "[[qos,qos_gridandsysteminfo,,pidstats,true],[servertype,prov_type],[pid],[]]");
            statsDefs.put("gridoperation", "[[metric,admin,,gridoperation,false],[opr,cluster],[],[count,exectime]]");
            
            //Cassandra Stats Def
            statsDefs.put("cassandra_usage", "[[qos,qos_cassandra,,usage,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip,opr],[],[exec_time,count]]");
            // Index 5 true marks range data and index 6 sets the range minimum to 10; indexes 7 to
            // 9 are empty and index 10 sets high precision to false.
            statsDefs.put("cassandra_read_range", "[[qos,qos_cassandra,,read_usage_range,false,true,10,,,,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip],[],[count]]");
            statsDefs.put("cassandra_query_time_range", "[[qos,qos_cassandra,,query_time_range,false,true,10,,,,false],[servertype,cass_cluster,keyspace,cf,cassandra_ip,opr],[],[duration]]");
            statsDefs.put("cassandra_connection_init","[[qos,qos_cassandra,,connection_init,true],[servertype,cluster,cass_cluster,protocol_version,consistency_level,compression,auth_provider,retry_policy,reconnection_policy,init_status],[contact_points],[count,time_taken]]");
            statsDefs.put("issue_actv_monitor", "[[metric,activity_monitor,,errors,false],[servertype,module,errortype],[],[count]]");
            statsDefs.put("error_db_actv_monitor", "[[metric,activity_monitor,,error_cluster_mismatch,false],[cluster,mismatch_cluster,module],[],[count]]");
            //Redis-Metrics
            statsDefs.put("redis_usage", "[[qos,qos_redis,,usage,false],[redisip,method,servertype],[],[exec_time,count]]");
            statsDefs.put("redis_error", "[[qos,qos_redis,,error,false],[redisip,method,servertype],[exception],[count]]");
            statsDefs.put("redis_monitor","[[qos,qos_redis,,monitor,true],[redisip,servertype],[],[maxIdle,minIdle,numActive,numIdle,numWaiters,maxBorrowWaitTime,meanBorrowWaitTime,dbName,count]]");
            statsDefs.put("bci_component_hits", "[[qos,bytecode_processor,,components_in_server,false],[cluster,repo,blog,component,class_name,method_name],[line_number],[hits,duration,count]]");
            statsDefs.put("bci_server_hits", "[[qos,bytecode_processor,,"+DC.getServertype()+",false],[cluster,blog,component,class_name,method_name],[line_number],[hits,duration,count]]");
            statsDefs.put("bci_disabled", "[[qos,bytecode_processor,,disabled_bci,false],[cluster,is_wms_inst_enabled],[],[count]]");
            if (isSessionStatsEnabled())
            {
                // Added only when "recordsessions" is true; absent means false, unlike the flags
                // below, which default to true.
                statsDefs.put("wmssessions", "[[qos,qos_gridandsysteminfo,,wmssessions,true],[servertype,prd,ctype,sessiontype,access,domain,port],[],[count]]");
            }
            //WDB Stats
            statsDefs.put("wdbhits", "[[qos,qos_gridandsysteminfo,,wdbhits,false],[servertype,clustername,wdbtype,dbname,cfname,opr],[],[hcount,hduration,objsize]]");
            statsDefs.put("wdbstats", "[[qos,qos_gridandsysteminfo,,wdbstats,true],[servertype,dbname],[errormsg],[sizebytes,records]]");
            statsDefs.put("wdbsizemetric", "[[qos,qos_gridandsysteminfo,,wdbsizemetric,false,true,1,,,,false],[servertype,cluster,dbname,cfname],[],[objsize]]");
            statsDefs.put("new_wdbhits", "[[qos,qos_wdb,,wdbhits,false],[servertype,cluster,wdbtype,dbname,cfname,opr],[],[hcount,hduration,objsize]]");
            statsDefs.put("new_wdbsizemetric", "[[qos,qos_wdb,,wdbsizemetric,false,true,1,,,,false],[servertype,cluster,dbname,cfname],[],[objsize]]");

            //Task Engine Stats
            if(isTaskEngineStatsEnabled()) {
               // The task engine group is added only when "taskenginestatsenabled" is absent or
               // true.
               statsDefs.put("tesinstats","[[qos,qos_executor,,tesinstats,false],[servertype,cluster,prd,tmname,engine,task],[],[count]]");
               statsDefs.put("blockedevents", "[[qos,qos_executor,,blockedevents,false],[servertype,cluster,tmname,engine,task],[],[count]]");
               statsDefs.put("droppedevents", "[[qos,qos_executor,,droppedevents,false],[servertype,cluster,tmname,engine,task],[],[count]]");
               statsDefs.put("tesoutstats","[[qos,qos_executor,,tesoutstats,false],[servertype,cluster,tmname,engine,task,prd,handletype],[],[count,tenginetime,exectime]]");
               statsDefs.put("testampered", "[[metric,metric_executor,,testampered,false],[servertype,cluster,tmname,engine,task],[],[count]]");  //Metric KEY
               statsDefs.put("eventtampered", "[[metric,metric_executor,,eventtampered,false],[servertype,cluster,tmname,engine,opr,oldvalue,newevalue,errortype],[],[count]]");
               statsDefs.put("tesfilterstats","[[qos,qos_executor,,tesfilterstats,false],[servertype,cluster,tmname,engine,task],[],[count]]");
               statsDefs.put("seqstats","[[qos,qos_executor,,seqstats,false],[servertype,cluster,tmname,engine,task,queueID],[],[count,tenginetime,exectime]]");
               statsDefs.put("tesbklg", "[[qos,qos_executor,,tesbklg,true],[servertype,cluster,tmname,queue],[],[inq,outq,qsize]]");
               statsDefs.put("tethreadallocation", "[[qos,qos_executor,,tethreadallocation,true],[servertype,cluster,tmname,engine],[],[count]]");
               statsDefs.put("tefpstats","[[qos,qos_executor,,tefpstats,true],[servertype,cluster,tmname],[],[maxactivethreads,totalthreads,maxpoolsize,newthreadstarted]]");
               statsDefs.put("isolationstats","[[qos,qos_executor,,isostats,true],[servertype,cluster,tmname,engine],[],[isolatedseqids,isolationthreads,maxpoolsize]]");
               statsDefs.put("isolationcount","[[qos,qos_executor,,isolationcount,false],[servertype,cluster,tmname,engine,task],[],[count]]");
               statsDefs.put("drainstats", "[[qos,qos_executor,,drainstats,true],[servertype,cluster,tmname,engine,queueid],[],[count]]");
               statsDefs.put("stopengine","[[qos,qos_executor,,stopengine,false],[servertype,cluster,tmname,engine,taskname],[],[count]]");
            }
            
            if(isDESStatsEnabled()) {
                
                // Added when "desstatsenabled" is absent or true.
                statsDefs.put("desinstats","[[qos,qos_executor,,desinstats,false],[servertype,cluster,engine],[],[eventcount]]");
                statsDefs.put("desoutstats","[[qos,qos_executor,,desoutstats,false],[servertype,cluster,engine],[],[eventcount,count]]");
            }
            if(isWMSTPEStatsEnabled()) {
                // Added when "wmstpestatsenabled" is absent or true.
                statsDefs.put("tpeinstats", "[[qos,qos_executor,,tpeinstats,false],[servertype,cluster,executor,queuetype],[],[eventcount]]");
                statsDefs.put("tpeoutstats", "[[qos,qos_executor,,tpeoutstats,false],[servertype,cluster,executor,queuetype],[],[eventcount,executiontime]]");
                statsDefs.put("tpethreadstats", "[[qos,qos_executor,,tpethreadstats,true],[servertype,cluster,executor,queuetype],[],[corepoolsize,maxpoolsize,largestpoolsize,activepoolsize,newthreadstarted]]");
                statsDefs.put("tpebqstats", "[[qos,qos_executor,,tpebqstats,true],[servertype,cluster,executor,queuetype],[],[size]]");
                statsDefs.put("tpeblockedstats", "[[qos,qos_executor,,tpeblockedstats,false],[servertype,cluster,executor,queuetype,reason],[],[eventcount]]");
                statsDefs.put("tpetimestats", "[[metric,metric_executor,,tpetimestats,false],[cluster,executor,queuetype],[keepalivetime],[]]");
            }

            if(isWmsLoggerStatsEnabled()) {
                // Added when "wmsloggerstatsenabled" is absent or true.
                statsDefs.put("sst_server_side_usage","[[qos,qos_wmslogger,,sst_server_side_usage,false],[service,prd,category,status],[],[count]]");
            }
            statsDefs.put("wms_events_usage","[[qos,qos_gridandsysteminfo,,wms_events_usage,false],[cluster,operation_name,type,task_manager,task_engine,task_name],[],[count]]");
            statsDefs.put("bqstat","[[qos,qos_gridandsysteminfo,,bq,false],[cluster,category],[],[in,out,qsize]]");
            // Like bandwidth_metrics, this measurement is the server type returned by DC during
            // this call.
            statsDefs.put("bq_servertype","[[metric,metric_bq,,"+DC.getServertype()+",false],[cluster,category,sub_category],[],[in,out,qsize]]");
            statsDefs.put("bbpoolstats","[[metric,metric_bbpool,,bbpoolstats,false],[],[],[fatalallocerrors,allocsize,alloccount,deallocsize,dealloccount,unpooledbuffersize,avgalloctime,allocpercentage]]");
            statsDefs.put("iam_stats", "[[qos,tp_component_stats,,iam_hits,false],[cluster,servertype,api,method_name],[],[time_taken,count]]");
            statsDefs.put("ear_stats", "[[qos,tp_component_stats,,ear_hits,false],[cluster,servertype,opr,status],[],[time_taken,count]]");
            statsDefs.put("overall_dependencymatrix", "[[qos,dependency_matrix,,overall,false],[cluster,servertype,component,sub_component],[dependency_data],[count,exec_time]]");
            statsDefs.put("timeoutlistenerinterval", "[[metric,metric_executor,,timeoutlistenerinterval,false],[cluster,thread],[interval],[]]");
            // Each call registers a new listener instance. It is reached only when every put above
            // succeeded, since an exception jumps straight to the catch.
            WmsEvent.registerEventListner(new WmsEventMetricListenerImpl());
        }
        catch (Exception e)
        {
            // Only logged: definitions put before the failure stay, and the listener is not
            // registered.
            LOGGER.log(Level.SEVERE, "PS --> Exception in systemStatKeys", e);
        }
    }

    /**
     * Seeds the two error definitions; called from the static block before any settings exist, so
     * it depends on no flag.
     */
    private static void errorInstrumentation()
    {
        if (statsDefs == null)
        {
            statsDefs = new ConcurrentHashMap<String, String>();
        }
        statsDefs.put("statsdberror", "[[metric,statsdb,,error,false],[statskey,responsecode,cluster,servertype,errortype],[],[count]]");
        statsDefs.put("cassandradberror", "[[metric,cassandra,,error,false],[cass_cluster,keyspace,cf,cassandra_ip,servertype,opr],[error_msg],[count]]");
    }
    
    private static void moduleInstrumentation()
    {
        if (statsDefs == null)
        {
            statsDefs = new ConcurrentHashMap<String, String>();
        }
        // The measurement "<servertype>_error" is computed while the class loads, so DC must
        // already report the server type at that time.
        statsDefs.put("moduleerror", "[[metric,errorinfo,,"+DC.getServertype()+"_error,false],[cluster,modulecode,errorcode],[],[count]]");
        statsDefs.put("modulefailure", "[[metric,errorinfo,,overall,false],[servertype,modulecode],[],[count]]");
    }

    /**
     * Merges caller definitions, replacing existing keys, including built-in ones. A null table
     * throws inside putAll and returns false.
     */
    public static boolean loadStatsKeyDef(Hashtable<String, String> defs)
    {
        try
        {            
            if (statsDefs == null)
            {
                statsDefs = new ConcurrentHashMap<String, String>();
            }
            statsDefs.putAll(defs);
            LOGGER.info("PS --> StatsKeys loaded successfully");
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "PS --> Error while loading stats Keys. Exception...", e);
            return false;
        }
    }
    
    /**
     * ConcurrentHashMap rejects a null key or value with a NullPointerException, which is caught
     * here and makes this return false.
     */
    public static boolean addStatsKeyDef(String statkey, String defs){
        try
        {
            if (statsDefs == null)
            {
                statsDefs = new ConcurrentHashMap<String, String>();
            }
            statsDefs.put(statkey, defs);
            LOGGER.info("PS --> Added statKey to StatsConf --> "+statkey);
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "PS --> Error while loading stats Keys. Exception...", e);
            return false;
        }
    }

    /**
     * Merges settings and marks the class ready without loading definition files, adding system
     * definitions or resetting StatsDB, unlike initialize. A null map returns false.
     */
    public static boolean loadInfluxConf(Map<String, String> statsConf){
        try
        {
            if (statsConfMap == null)
            {
                statsConfMap = new Hashtable<String, String>();
            }
            statsConfMap.putAll(statsConf);
            LOGGER.info("PS --> StatsConf loaded successfully");
            initialized = true;
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "PS --> Error while loading InfluxConf. Exception...", e);
            return false;
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are seen by every other user.
     */
    public static ConcurrentHashMap<String, String> getStatDefs()
    {
        return statsDefs;
    }

    /**
     * Returns null for an unknown key; a null key throws, because ConcurrentHashMap does not
     * accept null lookups.
     */
    public static String getStatDef(String statKey)
    {
        return statsDefs.get(statKey);
    }
    
    public static String getServerIp(){
        return serverIP;
    }
    
    public static boolean isIpPresentForStatType(String statType){
        if(statType != null){
            // Looks in the flat settings map, not in influxInventoryMap, so only stat types given
            // as settings count.
            return statsConfMap.containsKey(statType);
        }else{
            return false;
        }
    }

    public static String getDefaultWnet()
    {
        // "qos" is the stat type used by most built-in definitions above.
        return getWnet("qos");
    }
    
    public static String getDefaultAuth()
    {
        return getAuth("qos");
    }
    
    public static String getWnet(String stype)
    {
        return influxInventoryMap.get(stype);
    }
    
    public static String getAuth(String stype)
    {
        // Missing entries give "" here and in getToken, while getWnet and getVersion give null.
        return influxAuthMap.getOrDefault(stype, "");
    }
    
    public static String getToken(String stype)
    {
        return influxTokenMap.getOrDefault(stype, "");
    }
    
    public static String getVersion(String stype)
    {
        // Null for stat types registered only through the map overload, which stores no version.
        return influxVersionMap.get(stype);
    }

    public static String getDirectory(){
        if(statsConfMap.containsKey("directory")){
            return statsConfMap.get("directory");
        }else{
            // Falls back to ServerUtil.dataHome when no "directory" setting exists.
            return ServerUtil.dataHome;
        }
    }

    public static int getDispatchQueueSize(){
        if(statsConfMap.containsKey("qsize")){
            // A non-numeric value throws NumberFormatException to the caller here and in the other
            // integer getters that have no catch; the default is 5000 when the key is absent.
            return Integer.parseInt(statsConfMap.get("qsize"));
        }else{
            return 5000;
        }
    }

    public static int getBatchSize(){
        if(statsConfMap.containsKey("batchsize")){
            return Integer.parseInt(statsConfMap.get("batchsize"));
        }else{
            // -1 is returned when the setting is absent; the batch time getter below does the
            // same.
            return -1;
        }
    }

    public static int getBatchTime(){
        if(statsConfMap.containsKey("batchtime")){
            return Integer.parseInt(statsConfMap.get("batchtime"));
        }else{
            return -1;
        }
    }

    public static int getProfilerInterval(){
        if(statsConfMap.containsKey("profilerinterval")){
            return Integer.parseInt(statsConfMap.get("profilerinterval"));
        }else{
            // Defaults to 60000 when unset.
            return 60000;
        }
    }

    public static boolean isSessionStatsEnabled(){
        if(statsConfMap.containsKey("recordsessions")){
            return Boolean.parseBoolean(""+statsConfMap.get("recordsessions"));
        }else{
            return false;
        }
    }
    
    public static boolean isWDBStatsEnabled(){
        if(statsConfMap.containsKey("wdbstatsenabled")){
            return Boolean.parseBoolean(statsConfMap.get("wdbstatsenabled"));
        }else{
            // When unset, WDB stats follow whether RocksDBManager has been initialized.
            return RocksDBManager.isInitialized();
        }
    }
    
    public static boolean isTaskEngineStatsEnabled(){
        if(statsConfMap.containsKey("taskenginestatsenabled")){
            return Boolean.parseBoolean(""+statsConfMap.get("taskenginestatsenabled"));
        }else{
            return true;
        }
    }
    
    public static boolean isDESStatsEnabled(){
        if(statsConfMap.containsKey("desstatsenabled")){
            return Boolean.parseBoolean(""+statsConfMap.get("desstatsenabled"));
        }else{
            return true;
        }
    }
    public static boolean isWMSTPEStatsEnabled(){
        if(statsConfMap.containsKey("wmstpestatsenabled")){
            return Boolean.parseBoolean(""+statsConfMap.get("wmstpestatsenabled"));
        }else{
            return true;
        }
    }
    
    public static boolean isTaskEngineBbklgEnabled(){
        // The explicit key decides when present. When it is absent, the result follows
        // isTaskEngineStatsEnabled: for example, no keys at all gives true, and
        // taskenginestatsenabled=false alone gives false.
        if(isTaskEngineStatsEnabled() && !statsConfMap.containsKey("taskenginebklgenabled")){
            return true;
        }else if(statsConfMap.containsKey("taskenginebklgenabled")){
            return Boolean.parseBoolean(""+statsConfMap.get("taskenginebklgenabled"));
        }else{
            return false;
        }
    }
    
    public static boolean isStatsEnabled(){
        // Defaults to true, so stats stay on unless "statsenabled" parses to false.
        if(statsConfMap.containsKey("statsenabled")){
            return Boolean.parseBoolean(""+statsConfMap.get("statsenabled"));
        }else{
            return true;
        }
    }
    
    public static boolean isDataDebugEnabled(){
        if(statsConfMap.containsKey("datadebug")){
            return Boolean.parseBoolean(""+statsConfMap.get("datadebug"));
        }else{
            return false;
        }
    }

    public static String getDB(){
        return getDB("defaultdb");
    }
    
    public static String getDB(String dbname){
        return statsConfMap.get(dbname);
    }

    public static int getHttpConnectTimeout()
    {
        try
        {
            if(!statsConfMap.containsKey("connecttimeout"))
            {
                // 3000 is used when unset, and also, through the catch, when the value is not a
                // number.
                return 3000;
            }
            else
            {
                return Integer.parseInt(statsConfMap.get("connecttimeout"));
            }
        }
        catch (Exception e)
        {
            LOGGER.severe("NS--> Error while getting HttpConnectTimeout from StatsConf" + e.getMessage());
            return 3000;
        }
    }

    public static int getHttpReadTimeout()
    {
        try
        {
            if(!statsConfMap.containsKey("readtimeout"))
            {
                // 20000 is used when unset or when the value is not a number.
                return 20000;
            }
            else
            {
                return Integer.parseInt(statsConfMap.get("readtimeout"));
            }
        }
        catch (Exception e)
        {
            LOGGER.severe("NS--> Error while getting HttpReadTimeout from StatsConf" + e.getMessage());
            return 20000;
        }
    }
    
    public static int getNetworkCheckerInterval(){
        if(statsConfMap.containsKey("networkcheckerinterval")){
            return Integer.parseInt(statsConfMap.get("networkcheckerinterval"));
        }else{
            // Defaults to 180000 when unset.
            return 180000;
        }
    }
    
    public static int getDispatchersCount()
    {
        if(statsConfMap.containsKey("dispatchercount")){
            return Integer.parseInt(statsConfMap.get("dispatchercount"));
        }else{
            // Defaults to one dispatcher when unset.
            return 1;
        }
    }
    
    public static boolean isInitialized()
    {
        return initialized;
    }

    public static boolean collectAtStartofMin()
    {
        // Read from the "periodiccollector" key; defaults to true.
        if(statsConfMap.containsKey("periodiccollector")){
            return Boolean.parseBoolean(statsConfMap.get("periodiccollector"));
        }else{
            return true;
        }
    }
    
    public static boolean isWmsLoggerStatsEnabled()
    {
        if(statsConfMap.containsKey("wmsloggerstatsenabled")){
            return Boolean.parseBoolean(statsConfMap.get("wmsloggerstatsenabled"));
        }else{
            return true;
        }
    }
    
    public static boolean isWmsEventStatsEnabled()
    {
        if(statsConfMap.containsKey("wmseventstatsenabled")){
            return Boolean.parseBoolean(statsConfMap.get("wmseventstatsenabled"));
        }else{
            // Defaults to true when "wmseventstatsenabled" is unset.
            return true;
        }
    }
}
