/*
 * Holds the statistics settings as process-wide static state: a key/value configuration map and a
 * table of stat definitions keyed by stat name. The init and initialize entry points fill the
 * configuration map first, then rebuild the built-in definitions from flags in that map, then
 * overlay definitions from influxstats.properties. Because the flags are read from the
 * configuration map during that rebuild, the configuration must be loaded before definitions are
 * rebuilt. The getters read the map on each call and apply built-in defaults when a key is absent.
 */
package com.adventnet.wms.servercommon.stats.influx.conf;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.taskengine.TaskManager;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class StatsConf {
    /**
     * Logger that the load steps and the parse failures of the timeout getters report to.
     */
    private static final Logger LOGGER = Logger.getLogger("statslog");
    /**
     * Local host address, set by readyInfluxKeys or setServerIP; stays null until one of them
     * succeeds.
     */
    private static String serverip = null;
    /**
     * Stat definitions keyed by stat name. readyInfluxKeys swaps in a new table, so earlier
     * references and merged entries are left behind.
     */
    private static Hashtable<String, String> statsDefs=new Hashtable<>();
    /**
     * Configuration values merged from influx.conf or caller maps; later merges overwrite keys of
     * the same name.
     */
    private static Map<String, String> statsConfMap = new HashMap<>();

    public static boolean init() {
        return init(null);
    }

    /**
     * Resolves both file paths under serverhome, or under ServerUtil.serverHome when it is null. A
     * failure reading either file is only printed, so the method can still return true with
     * partial settings.
     */
    public static boolean init(String serverhome) {
        try {
            String dbconf = null, keyfile = null;
            try {
                if (serverhome == null) {
                    dbconf = ServerUtil.serverHome + File.separator + "conf" + File.separator + "influx.conf";
                    keyfile = ServerUtil.serverHome + File.separator + "conf" + File.separator + "influxstats.properties";
                } else {
                    dbconf = serverhome + File.separator + "conf" + File.separator + "influx.conf";
                    keyfile = serverhome + File.separator + "conf" + File.separator + "influxstats.properties";
                }
                final Properties dbprops = ServerUtil.getProperties(dbconf);
                LOGGER.info("RK--> StatsConf: loaded influxconf " + dbprops);
                for (final Object key : dbprops.keySet()) {
                    // Keys and values are turned into strings by concatenation, so the map holds
                    // only string values.
                    statsConfMap.put("" + key, "" + dbprops.get(key));
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Runs after influx.conf is merged so that the session, WDB and task-engine flags it
            // reads are already set.
            readyInfluxKeys();
            try {
                final Properties statprops = ServerUtil.getProperties(keyfile);
                LOGGER.info("RK--> StatsConf: loaded statskeys " + statprops);
                for (final Object key : statprops.keySet()) {
                    final String keyDef = statprops.getProperty("" + key);
                    // Entries from the properties file replace built-in definitions that share a
                    // key.
                    statsDefs.put("" + key, keyDef);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            LOGGER.info("RK--> StatsConf loaded successfully");
            return true;
        } catch (final Exception e) {
            LOGGER.severe("RK-> StatsConf Cannot be initialized" + e.toString());
            return false;
        }
    }

    public static boolean initialize(Hashtable<String, String> conf) {
        return initialize(conf, null);
    }

    /**
     * Merges the given map instead of reading influx.conf. The properties path uses the
     * "serverhome" entry of conf first, then the serverHome argument, then ServerUtil.serverHome.
     */
    public static boolean initialize(Hashtable<String, String> conf, String serverHome) {
        try {
            // Runs before readyInfluxKeys so that flags in conf decide which optional definitions
            // are built.
            statsConfMap.putAll(conf);
            try {
                String keyfile = ServerUtil.serverHome + File.separator + "conf" + File.separator + "influxstats.properties";
                final String serverhome = conf.get("serverhome");
                if (serverhome != null) {
                    keyfile = serverhome + File.separator + "conf" + File.separator + "influxstats.properties";
                } else if (serverHome != null) {
                    keyfile = serverHome + File.separator + "conf" + File.separator + "influxstats.properties";
                }
                readyInfluxKeys();
                final Properties statprops = ServerUtil.getProperties(keyfile);
                for (final Object key : statprops.keySet()) {
                    final String keyDef = statprops.getProperty("" + key);
                    statsDefs.put("" + key, keyDef);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Reinitializing StatsDB configuration.
            StatsDB.resetConfiguration();

            // Read again here because conf may have set the flag in this call.
            if(isTaskEngineStatsEnabled()){
                TaskManager.enablePrdStats();
                TaskExecutorService.enablePrdStats();
            }

            LOGGER.info("RK--> StatsConf loaded StatsDefs " + statsDefs);
            LOGGER.info("RK--> StatsConf loaded serverip :" + serverip);
            LOGGER.info("RK--> StatsConf loaded successfully");
            return true;
        } catch (final Exception e) {
            LOGGER.severe("RK-> StatsConf Cannot be initialized" + e.toString());
            return false;
        }
    }

    /**
     * Replaces statsDefs with a new table holding the four base definitions, plus optional ones
     * when their flags are on. Each definition is a string of four nested arrays; the first array
     * carries "qos", a group name, an empty string, the stat name and true. If getLocalHost
     * throws, the definitions already put remain and serverip keeps its old value.
     */
    private static void readyInfluxKeys() {
        try {
            // A new table instead of clear(), so anything merged earlier through loadStatsKeyDef
            // is dropped.
            statsDefs = new Hashtable<>();
            statsDefs.put("bandwidth", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"bandwidth\",true]," +
                    "[\"servertype\",\"access\",\"schema\"],[]," +
                    "[\"writebytes\",\"readbytes\"]]");
            statsDefs.put("meminfo", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"meminfo\",true]," +
                    "[\"servertype\"],[]," +
                    "[\"total\",\"used\"]]");
            statsDefs.put("httphits", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"httphits\",true]," +
                    "[\"servertype\",\"domain\",\"access\",\"schema\"],[]," +
                    "[\"count\"]]");
            statsDefs.put("gc", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"gc\",true]," +
                    "[\"servertype\",\"gcname\"],[]," +
                    "[\"gctime\",\"gccount\"]]");

            if(isSessionStatsEnabled()){
                statsDefs.put("wmssessions", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"wmssessions\",true]," +
                        "[\"servertype\",\"prd\",\"ctype\",\"sessiontype\",\"access\",\"domain\",\"port\"],[]," +
                        "[\"count\"]]");
            }

            if(isWDBStatsEnabled()){
                statsDefs.put("wdbhits", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"wdbhits\",true]," +
                        "[\"servertype\",\"dbname\",\"opr\"],[]," +
                        "[\"hcount\",\"hduration\"]]");
                statsDefs.put("wdbstats", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"wdbstats\",true]," +
                        "[\"servertype\",\"dbname\"],[\"errormsg\"]," +
                        "[\"sizebytes\",\"records\"]]");
            }
            if(isTaskEngineStatsEnabled()) {
                statsDefs.put("tethreadallocation", "[[\"qos\",\"qos_gridandsysteminfo\",\"\",\"tethreadallocation\",true]," +
                        "[\"tmname\",\"engine\"],[]," +
                        "[\"count\",\"poolsize\"]]");
            }

            serverip = InetAddress.getLocalHost().getHostAddress();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds caller definitions on top of the current table. A null key or value makes the Hashtable
     * throw, which is logged and gives false. A later init or initialize discards these entries.
     */
    public static boolean loadStatsKeyDef(Hashtable<String, String> defs) {
        try {
            statsDefs.putAll(defs);
            LOGGER.info("RK--> StatsKeys loaded successfully");
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            LOGGER.severe("RK--> Error while loading stats Keys. Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Merges settings without rebuilding definitions, so flag changes here take effect on
     * statsDefs only at the next init or initialize.
     */
    public static boolean loadInfluxConf(final Map<String, String> statsConf) {
        try {
            statsConfMap.putAll(statsConf);
            LOGGER.info("RK--> StatsConf loaded successfully");
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            LOGGER.severe("RK--> Error while loading StatsConf. Exception: " + e.getMessage());
            return false;
        }
    }

    public static void setServerIP() {
        try {
            serverip = InetAddress.getLocalHost().getHostAddress();
        } catch (final Exception e) {
            LOGGER.severe("RK--> Error while setting server ip. Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the live table, not a copy; changes by callers affect every reader.
     */
    public static Hashtable<String, String> getStatDefs() {
        return statsDefs;
    }

    public static String getServerIp() {
        return serverip;
    }

    /**
     * Only checks that the stat type appears as a configuration key; the value is not inspected.
     */
    public static boolean isIpPresentForStatType(final String statType) {
        if (statType != null) {
            return statsConfMap.containsKey(statType);
        }
        return false;
    }

    public static String getDefaultWnet() {
        // Uses "qos", the first element of each built-in definition header.
        return getWnet("qos");
    }

    /**
     * Returns null when the stat type has no entry.
     */
    public static String getWnet(final String stype) {
        return statsConfMap.get(stype);
    }

    public static String getDirectory() {
        // Falls back to ServerUtil.dataHome when no "directory" key is set.
        if (statsConfMap.containsKey("directory")) {
            return statsConfMap.get("directory");
        }
        return ServerUtil.dataHome;
    }

    public static int getDispatchQueueSize(){
        if (statsConfMap.containsKey("qsize")){
            // A non-numeric value throws NumberFormatException to the caller; the same holds for
            // the batch, profiler, network-checker and dispatcher getters.
            return Integer.parseInt(statsConfMap.get("qsize"));
        }
        return 5000;
    }

    public static int getBatchSize() {
        if (statsConfMap.containsKey("batchsize")) {
            return Integer.parseInt(statsConfMap.get("batchsize"));
        }
        // -1 marks that no batch size is configured; getBatchTime uses the same marker.
        return -1;
    }

    public static int getBatchTime() {
        if (statsConfMap.containsKey("batchtime")) {
            return Integer.parseInt(statsConfMap.get("batchtime"));
        }
        return -1;
    }

    public static int getProfilerInterval() {
        if (statsConfMap.containsKey("profilerinterval")) {
            return Integer.parseInt(statsConfMap.get("profilerinterval"));
        }
        return 60000;
    }

    public static boolean isSessionStatsEnabled() {
        if (statsConfMap.containsKey("recordsessions")) {
            // Concatenation turns a null value into "null". parseBoolean accepts only "true" in
            // any letter case, so any other text gives false.
            return Boolean.parseBoolean(""+statsConfMap.get("recordsessions"));
        }
        return false;
    }

    public static boolean isWDBStatsEnabled() {
        if (statsConfMap.containsKey("wdbstatsenabled")) {
            return Boolean.parseBoolean(""+statsConfMap.get("wdbstatsenabled"));
        }
        return false;
    }

    public static boolean isTaskEngineStatsEnabled() {
        if (statsConfMap.containsKey("taskenginestatsenabled")) {
            return Boolean.parseBoolean(""+statsConfMap.get("taskenginestatsenabled"));
        }
        return false;
    }

    /**
     * With task-engine stats on and no "taskenginebklgenabled" key the result is true. When the
     * key is present its value decides, for example "false" gives false even with task-engine
     * stats on. Otherwise the result is false.
     */
    public static boolean isTaskEngineBbklgEnabled() {
        if(isTaskEngineStatsEnabled() && !statsConfMap.containsKey("taskenginebklgenabled")) {
            return true;
        } else if (statsConfMap.containsKey("taskenginebklgenabled")) {
            return Boolean.parseBoolean(""+statsConfMap.get("taskenginebklgenabled"));
        }
        return false;
    }

    public static boolean isStatsEnabled() {
        if (statsConfMap.containsKey("statsenabled")) {
            return Boolean.parseBoolean(""+statsConfMap.get("statsenabled"));
        }
        // Stats are treated as enabled unless "statsenabled" is set to something other than
        // "true".
        return true;
    }

    public static boolean isDataDebugEnabled() {
        if (statsConfMap.containsKey("datadebug")) {
            return Boolean.parseBoolean(""+statsConfMap.get("datadebug"));
        }
        return false;
    }

    public static String getDB() {
        // Looks up the "defaultdb" key itself; it returns null when that key is missing.
        return getDB("defaultdb");
    }

    public static String getDB(String dbname) {
        return statsConfMap.get(dbname);
    }

    /**
     * Unlike the other numeric getters, a bad value is logged and replaced by the 3000 default
     * instead of being thrown.
     */
    public static int getHttpConnectTimeout(){
        try {
            if (!statsConfMap.containsKey("connecttimeout")) {
                return 3000;
            }
            return Integer.parseInt(statsConfMap.get("connecttimeout"));
        }catch (Exception e){
            LOGGER.severe("NS--> Error while getting HttpConnectTimeout from StatsConf"+e.getMessage());
            return 3000;
        }
    }

    /**
     * Same pattern as the connect timeout, with 20000 as both the missing-key and bad-value
     * default.
     */
    public static int getHttpReadTimeout(){
        try {
            if (!statsConfMap.containsKey("readtimeout")) {
                return 20000;
            }
            return Integer.parseInt(statsConfMap.get("readtimeout"));
        }catch (Exception e){
            LOGGER.severe("NS--> Error while getting HttpReadTimeout from StatsConf"+e.getMessage());
            return 20000;
        }
    }

    public static int getNetworkCheckerInterval(){
        if (statsConfMap.containsKey("networkcheckerinterval")) {
            return Integer.parseInt(statsConfMap.get("networkcheckerinterval"));
        }
        // Default interval of 180000 when "networkcheckerinterval" is absent.
        return 180000;
    }

    public static int getDispatchersCount(){
        if (statsConfMap.containsKey("dispatchercount")) {
            return Integer.parseInt(statsConfMap.get("dispatchercount"));
        }
        // One dispatcher unless "dispatchercount" is configured.
        return 1;
    }
}
