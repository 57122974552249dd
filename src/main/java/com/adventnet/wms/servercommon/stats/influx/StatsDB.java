/*
 * Collects application stats into in-memory records, sends them to InfluxDB, and runs InfluxQL and
 * v2 API requests against it over HTTP. initialize builds a StatRecord for each configured stat
 * key in statMap and starts a collector thread and an uploader thread. The add* methods route each
 * call to its record by the key in values[0], while record hands line-protocol bytes straight to
 * StatsDispatchManager. All read helpers funnel into two execute variants: they build the URL,
 * open an HttpURLConnection, decode the reply into the requested ResultFormat, and log timing
 * through a read-usage stat and per-thread counters. Shared static state includes the block list,
 * the drain flag, and a lock and condition that drain uses to wait on the worker threads.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.zoho.instrument.ZohoWmsStatsAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatsDB {

    private static final Logger LOGGER = Logger.getLogger(StatsDB.class.getName());

    /**
     * Stat types select a configuration in StatsConf; record(db, str), record(db, rp, str) and the
     * read helpers that take no stat type all use qos.
     */
    public static final String STATTYPE_QOS    = "qos";
    public static final String STATTYPE_METRIC = "metric";

    /*
     * HTTP Request Methods for InfluxDB
     * ==================================
     * */
    public static final String HTTP_GET    = "GET";
    public static final String HTTP_POST   = "POST";
    /**
     * HttpURLConnection.setRequestMethod does not accept PATCH by default, so the static
     * initializer adds it through allowRequestMethods; getRequestMethodV2 maps the update
     * operation to it.
     */
    public static final String HTTP_PATCH  = "PATCH";
    public static final String HTTP_DELETE = "DELETE";

    /**
     * Set to true only at the end of a successful initialize, after both threads have started;
     * every add* method checks it and drops the call while it is false.
     */
    private static boolean initialized = false;

    /**
     * Maps each stat key to its StatRecord. Plain keys come from initialize and loadInStatsDB;
     * addDataToDB adds keys of the form statKey@database, e.g. api_hits@mydb, so one definition
     * can feed several databases.
     */
    private static ConcurrentHashMap<String, StatRecord> statMap = new ConcurrentHashMap<>();
    /**
     * Holds the stat keys whose data the add paths skip, each mapped to a list of [block time in
     * ms, zuid]. The block methods recreate the map when they find it null; isStatKeyBlocked reads
     * it without that check.
     */
    private static ConcurrentHashMap<String, ArrayList<Object>> statBlockMap = new ConcurrentHashMap<String, ArrayList<Object>>();

    /**
     * Measured in seconds. execute and executeV2 log a query whose whole-second duration exceeds
     * this value, so with 20 a query of 20,999 ms is not logged and one of 21,000 ms is.
     */
    private static int readQueryLogThreshold = 20;

    /**
     * Cached table-name prefix: the id followed by an underscore. getInfluxPrefix fills it lazily
     * and setInfluxPrefix overwrites it.
     */
    private static String influxdbPrefix;

    /*
     * Attribute contains state of influx properties file which is used.
     * ---------------------------------------------------------------------------------------
     * 0 -> Not Reported
     * 1 -> Reported
     * 2 -> InfluxProps Usage Reported Successfully
     * ---------------------------------------------------------------------------------------
     * */
    private static int infPropFileStatus = 0;

    static {
        /*
         * Allowing PATCH HTTP method (Request method PATCH not allowed)
         * */
        allowRequestMethods(HTTP_PATCH);
    }
    /*
     * This method should be called by all methods in stats to know the usage of influx.properties
     * */
    public static void reportInfPropFileUsed() {
        // Only the step from 0 to 1 happens here, so a call made after the usage has been reported
        // (state 2) leaves the state at 2; initialize takes the step from 1 to 2 once it has sent
        // influx_props_usage.
        if (infPropFileStatus == 0) {
            infPropFileStatus = 1;
        }
    }
    /*
     *  QUERY_INSTRUMENTATION[0] - No of times read query has been executed
     *  QUERY_INSTRUMENTATION[1] - Time taken to execute read query
     * */
    private static final ThreadLocal<Long[]> QUERY_INSTRUMENTATION = new ThreadLocal<>();

    /**
     * The display name of each format is written into the influx_read_usage stat that execute
     * records after every read.
     */
    public enum ResultFormat {
        JSON("Json"),
        CSV("CSV"),
        HASHTABLE("Hashtable"),
        STREAM("Stream"),
        CSVSTREAM("CSV_Stream"),
        URLCONNECTION("UrlConnection"),
        STAEMENTRESULTS("StatementResult");

        private final String resultFormatName;

        ResultFormat(String resultFormat) {
            this.resultFormatName = resultFormat;
        }

        public String getResultFormatName() {
            return resultFormatName;
        }
    }

    /**
     * Holds, per stat type, the database names last fetched by getDatabases. isDBPresent fills an
     * entry on first use or when the cached list is empty, and refreshes it after creating a
     * database.
     */
    private static final ConcurrentHashMap<String, ArrayList<String>> DATABASE_LIST = new ConcurrentHashMap<String, ArrayList<String>>();

    /**
     * Safe to call again. A re-run adds only stat keys not yet in statMap and leaves existing
     * records untouched, while the threads and port registration happen once, and again when a
     * thread has ended (their loops end while stats are disabled). If stats are disabled it returns
     * early and initialized stays false.
     */
    public static synchronized void initialize() {
        // Any exception is logged and swallowed. If it happens before the threads start,
        // initialized keeps its earlier value, so a later call can retry.
        try {
            if (!StatsConf.isStatsEnabled()) {
                return;
            }
            ConcurrentHashMap<String, String> statsDefs = StatsConf.getStatDefs();
            String statKey;
            Enumeration<String> enuKey = statsDefs.keys();
            while (enuKey.hasMoreElements()) {
                statKey = enuKey.nextElement();
                // Existing keys are skipped, so records loaded through loadInStatsDB, or records
                // already holding data, are not replaced on a re-run.
                if (!statMap.containsKey(statKey)) {
                    try {
                        String statDef = statsDefs.get(statKey);
                        StatRecord stat = new StatRecord(statKey, statDef);
                        statMap.put(statKey, stat);
                    } catch (Exception e) {
                        // A bad definition does not stop the loop; the key is left out of statMap,
                        // so later addData calls for it report statKey_not_defined. On the first
                        // run initialized is still false here, so this recordError and the addData
                        // below return without recording, and only the log line remains.
                        recordError(ComponentConstants.StatsDB.getModuleCode(),
                                   ComponentConstants.StatsDB.STATRECORD_MALFORMED.getErrorCode(), 1);
                        LOGGER.log(Level.WARNING,
                                   "PS --> :: STATRECORD_MALFORMED :: Cannot Initialize statRecord for statKey -> " +
                                   statKey, e);
                        addData("statsdberror", statKey, "StatsKey_NotInitialized", DC.getCluster(), DC.getServertype(),
                                "stats_error", 1);

                    }
                }
            }
            // This branch covers re-runs: initialize has already succeeded, so addData accepts the
            // usage record before the early return below.
            if (initialized && infPropFileStatus == 1) {
                /*
                 * Reporting Influx.properties usage to statsDB
                 * */
                StatsDB.addData("influx_props_usage", DC.getCluster(), 1);
                infPropFileStatus = 2;
            }
            // Both workers are checked; if either has ended, both threads are recreated and the
            // port is registered again.
            if (initialized && statsCollector.isAlive() && statsByteArrayUploader.isAlive()) {
                return;
            }
            // Register influxdb HTTP port
            ZohoWmsStatsAdapter.registerPort(8086, "internal", "http");
            // New Thread objects are needed because a Thread that has finished cannot be started
            // again.
            statsCollector = new Thread(new StatsCollector());
            statsByteArrayUploader = new Thread(new StatsByteArrayUploader());
            statsCollector.start();
            statsByteArrayUploader.start();
            initialized = true;
            // First-run report: the threads are up and initialized is now true, so addData accepts
            // the record, which it would have dropped earlier in this method.
            if (infPropFileStatus == 1) {
                StatsDB.addData("influx_props_usage", DC.getCluster(), 1);
                infPropFileStatus = 2;
            }
            LOGGER.info("PS --> StatsDB initialized successfully...");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "PS --> StatsDB CANNOT initialized...", e);
        }
    }

    /**
     * Builds a StatRecord from the given definition and puts it under statKey, replacing any
     * record already there, unlike initialize. It does not check initialized, so definitions can
     * be loaded before initialize runs. If the definition fails to parse, any old record stays in
     * place. details receives one message for the caller: under statDB when stats are disabled,
     * otherwise under statKey with the outcome.
     */
    public static boolean loadInStatsDB(String statKey, String statValue, Hashtable<String, String> details) {
        try {
            if (!StatsConf.isStatsEnabled()) {
                LOGGER.log(Level.INFO, "PS --> isStatEnabled key is false in statConf");
                details.put("statDB", "isStatEnabled key is false");
                return false;
            }
            StatRecord stat = new StatRecord(statKey, statValue);
            statMap.put(statKey, stat);
            details.put(statKey, "Updated successfully");
            return true;
        } catch (Exception exp) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.STATRECORD_MALFORMED.getErrorCode(), 1);
            LOGGER.log(Level.SEVERE,
                       "PS --> :: STATRECORD_MALFORMED :: Cannot initialised statRecord for statKey -> " + statKey +
                       " statValue -> " + statValue, exp);
            details.put(statKey,
                        "Exception caught. Check in serverLogs for more info. execption message =" + exp.getMessage());
            return false;
        }

    }

    public static String getInfluxPrefix() {
        // Computed from DC.getDCId() on the first call in which the cached value counts as empty
        // to CommonUtil.isEmpty; for example, an id of eu1 gives eu1_. Once set, the value is
        // returned as is until setInfluxPrefix changes it.
        if (CommonUtil.isEmpty(influxdbPrefix)) {
            if (!CommonUtil.isEmpty(DC.getDCId())) {
                influxdbPrefix = DC.getDCId() + "_";
            } else {
                influxdbPrefix = "";
            }
        }
        return influxdbPrefix;
    }

    public static void setInfluxPrefix(String dcID) {
        // Unlike getInfluxPrefix, this takes the id from the caller and always overwrites the
        // cache, so later getInfluxPrefix calls return this value.
        if (!CommonUtil.isEmpty(dcID)) {
            influxdbPrefix = dcID + "_";
        } else {
            influxdbPrefix = "";
        }
    }

    public static String getInfluxVersion(String statType) {
        // Returns text rather than throwing: the version on success, an HTTP error text, an
        // unreachable message, a missing-wnet message, or Unknown for any other exception.
        String version = "Unknown";
        try {
            String wnet = StatsConf.getWnet(statType);
            if (wnet != null) {
                try {
                    HttpURLConnection ht = (HttpURLConnection) new URL("http://" + wnet + "/ping").openConnection();
                    ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
                    ht.setReadTimeout(StatsConf.getHttpReadTimeout());
                    int responseCode = ht.getResponseCode();
                    // Either 204 or 200 from the ping endpoint counts as reachable, and the
                    // version is then read from the X-Influxdb-Version header.
                    if(responseCode == 204 || responseCode == 200) {
                        version = "InfluxDB ";
                        // The header is normalised to start with v, so a header of x.y and one of
                        // vx.y both yield InfluxDB vx.y.
                        if(ht.getHeaderField("X-Influxdb-Version").charAt(0) == 'v'){
                            version += ht.getHeaderField("X-Influxdb-Version");
                        } else {
                            version += "v" +ht.getHeaderField("X-Influxdb-Version");
                        }
                    } else {
                        version = "Error : HTTP ResponseCode" + responseCode;
                    }

                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE,
                               "PS --> Error while fetching InfluxDB Version... statType = " + statType, e);
                    version = "InfluxDB not reachable.";
                }
            } else {
                version = "No Wnet for " + statType;
                LOGGER.warning("PS --> Wnet not present in conf for stattype = " + statType);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "PS_ERROR --> Error while getting influx version for stattype = " + statType, e);
            version = "Unknown";
        }
        return version;
    }

    /*
     * ============================================================================
     * Public API start
     * *Important*
     * If you have used anyone of the following API, BEFORE USING OTHER APIs,
     * you must call initialize().
     * For otherwise, any dispatches without initiallize() will be dumped
     * ============================================================================
     * */

    /**
     * @param db - db to receive data
     * @param str - msr,tag,field values
     * @return boolean
     */
    public static boolean record(String db, String str) {
        // Passes a null retention policy, and through the next overload the qos stat type.
        return record(db, null, str);
    }

    /**
     * @param db - db to receive data
     * @param rp - retention policy
     * @param str - msr,tag,field values
     * @return boolean
     */
    public static boolean record(String db, String rp, String str) {
        return record(db, rp, STATTYPE_QOS, str);
    }

    /**
     * @param db - db to receive data
     * @param rp - retention policy
     * @param statType - stattype
     * @param str - msr,tag,field values
     * @return boolean
     */
    public static boolean record(String db, String rp, String statType, String str) {
        // Line protocol separates points with newlines, so one is appended. The measurement is the
        // text before the first comma: cpu,host=a value=1 gives msr cpu. A line with no comma
        // yields the whole line, newline included, as msr.
        str += "\n";
        return record(db, rp, statType, str.getBytes(StandardCharsets.UTF_8), str.split(",")[0]);
    }

    /**
     * @param db - db to receive data
     * @param rp - retention policy
     * @param statType - stattype
     * @param str - msr,tag,field values
     * @param msr -  msr
     * @return boolean
     */
    public static boolean record(String db, String rp, String statType, byte[] str, String msr) {
        // Unlike the add* methods, this path checks neither initialized, drain mode nor the block
        // list. It only needs stats to be enabled, then hands the bytes to StatsDispatchManager
        // and returns its result.
        if (!StatsConf.isStatsEnabled()) {
            return false;
        }
        return StatsDispatchManager.dispatch(db, rp, statType, str, msr, "recordData", true);
    }

    /**
     * @param values - msr,tag1,tag2..tagN,field1,field2,...fieldN 
     */
    public static void addData(Object... values) {
        // The checks run in this order, and each one drops the call either silently or with a
        // warning: disabled stats, not initialized, drain mode, blocked key, then a key that has
        // no record.
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        // values[0] must be the stat key as a String; an empty array or a first value that is not
        // a String throws here, before any check on the record.
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        if (isStatKeyBlocked(statKey)) {
            return;
        }
        StatRecord record = statMap.get(statKey);
        // A key with no record is counted through recordError and also reported under the
        // statsdberror key, with the offending key as a tag value.
        if (record == null) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.STATRECORD_NOT_INITIALIZED.getErrorCode(), 1);
            addData("statsdberror", values[0], "statKey_not_defined", DC.getCluster(), DC.getServertype(), "stats_error",
                    1);
            return;
        }
        // The count is raised for every accepted call, whichever of the four branches below
        // handles the values.
        record.incrementDMNodeCount();
        // The record's own flags choose the route: range data first, then instant dispatch at the
        // current time, then sample-time bucketing, and otherwise plain accumulation. A record
        // with more than one flag takes the first match.
        if (record.isRangeData()) {
            record.addRangeData(values);
        } else if (record.isInstantDispatch()) {
            record.dispatchData(System.currentTimeMillis(), values);
        } else if (record.isSampleTimeAvailable()) {
            // Inserts the bucket number now / sampleTime at index 1. With a 60,000 ms sample time
            // and now = 1,200,030,000 ms the bucket is 20,000, so values [k, a, 5] become [k,
            // 20000, a, 5], and calls within the same minute share a bucket.
            values = addPos(values, System.currentTimeMillis() / record.getSampleTimeInMills());
            record.addData(values);
        } else {
            record.addData(values);
        }
    }

    /**
     * @param values - msr,tag1,tag2..tagN,field1,field2,...fieldN
     */
    public static void addBCIData(Object... values) {
        // A lighter path than addData: there is no block check and no node count, and a key with
        // no record is ignored without an error record.
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        StatRecord record = statMap.get(statKey);
        // Every known record takes plain addData here, whatever its type, so range, instant and
        // sample-time handling do not apply on this path.
        if (record != null) {
            record.addData(values);
        }
    }


    /**
     * @param values - msr,tag1,tag2..tagN,field1,field2,...fieldN
     */
    public static void addDataInstant(long timems, Object... values) {
        // Applies the same checks as addData, but raises no node count and sends at the caller's
        // timestamp instead of the current time.
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        if (isStatKeyBlocked(statKey)) {
            return;
        }
        StatRecord record = statMap.get(statKey);
        if (record == null) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.STATRECORD_NOT_INITIALIZED.getErrorCode(), 1);
            addData("statsdberror", values[0], "statKey_not_defined", DC.getCluster(), DC.getServertype(), "stats_error",
                    1);
            return;
        }
        // Only records flagged for instant dispatch accept the values; for any other known key the
        // values are not stored, and the call is reported as statKey_not_instant_dispatch.
        if (record.isInstantDispatch()) {
            record.dispatchData(timems, values);
        } else {
            addData("statsdberror", values[0], "statKey_not_instant_dispatch", DC.getCluster(), DC.getServertype(),
                    "stats_error", 1);
        }
    }

    /**
     * Uses addData's checks, but hands every known record to dispatchUpdatedData at timems. It
     * does not look at the record's range, instant or sample-time flags and raises no node count.
     */
    public static void updateDataInstantly(long timems, Object... values) {
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        if (isStatKeyBlocked(statKey)) {
            return;
        }
        StatRecord record = statMap.get(statKey);
        if (record == null) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.STATRECORD_NOT_INITIALIZED.getErrorCode(), 1);
            addData("statsdberror", values[0], "statKey_not_defined", DC.getCluster(), DC.getServertype(), "stats_error",
                    1);
            return;
        }
        record.dispatchUpdatedData(timems, values);
    }


    /**
     * Like addData, but the record is looked up under statKey@database, so each target database
     * gets its own record built from the key's configured definition.
     */
    public static void addDataToDB(String database, Object... values) {
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        if (isStatKeyBlocked(statKey)) {
            return;
        }
        // The composite key keeps per-database records apart from the plain statKey record that
        // addData uses, e.g. api_hits@mydb versus api_hits.
        StatRecord record = statMap.get(statKey + '@' + database);
        if (record == null) {
            // The record is created on first use from StatsConf's definition and pointed at the
            // database with updateDB. If the definition is missing or malformed, the call is
            // reported as statKey_not_defined and the values are dropped.
            try {
                record = new StatRecord(statKey, StatsConf.getStatDef(statKey));
                record.updateDB(database);
                statMap.put(statKey + '@' + database, record);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "PS --> Issue while creating dynamic DB");
                recordError(ComponentConstants.StatsDB.getModuleCode(),
                    ComponentConstants.StatsDB.STATRECORD_NOT_INITIALIZED.getErrorCode(), 1);
                addData("statsdberror", values[0], "statKey_not_defined", DC.getCluster(), DC.getServertype(),
                    "stats_error", 1);
                return;
            }
        }
        // Routes the same way as addData, but this path raises no node count.
        if (record.isRangeData()) {
            record.addRangeData(values);
        } else if (record.isInstantDispatch()) {
            record.dispatchData(System.currentTimeMillis(), values);
        } else if (record.isSampleTimeAvailable()) {
            values = addPos(values, System.currentTimeMillis() / record.getSampleTimeInMills());
            record.addData(values);
        } else {
            record.addData(values);
        }
    }

    /**
     * @param values - msr,tag1,tag2..tagN,field1,field2,...fieldN 
     */
    public static void exportData(Object... values) {
        // Has the same checks and routing as addData, except that no node count is raised.
        if (!StatsConf.isStatsEnabled()) {
            return;
        }
        String statKey = (String) values[0];
        if (!initialized) {
            LOGGER.warning("PS --> StatsDB NOT initialized statkey=" + statKey);
            return;
        }
        if (drainMode) {
            LOGGER.warning("PS --> Drain Mode is Enabled statkey=" + statKey);
            return;
        }
        if (isStatKeyBlocked(statKey)) {
            return;
        }
        StatRecord record = statMap.get(statKey);
        if (record == null) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.STATRECORD_NOT_INITIALIZED.getErrorCode(), 1);
            addData("statsdberror", values[0], "statKey_not_defined", DC.getCluster(), DC.getServertype(), "stats_error",
                    1);
            return;
        }
        if (record.isRangeData()) {
            record.addRangeData(values);
        } else if (record.isInstantDispatch()) {
            record.dispatchData(System.currentTimeMillis(), values);
        } else if (record.isSampleTimeAvailable()) {
            values = addPos(values, System.currentTimeMillis() / record.getSampleTimeInMills());
            record.addData(values);
        } else {
            record.addData(values);
        }
    }


    /**
     * Writes two stats: modulefailure per server type through recordFailure, then moduleerror with
     * the cluster, module, error code and count. Both go through addData, so they are dropped
     * under the same conditions as any other stat, for example before initialize.
     */
    public static void recordError(int moduleCode, int errorCode, long count) {
        recordFailure(moduleCode, count);
        addData("moduleerror", DC.getCluster(), moduleCode, errorCode, count);
    }

    private static void recordFailure(int moduleCode, long count) {
        // The failure stat is skipped when DC.getServertype() returns null.
        if (DC.getServertype() != null) {
            addData("modulefailure", DC.getServertype(), moduleCode, count);
        }
    }

    /**
     * Returns the same map object that this class writes to, so callers in the package see and can
     * change the records directly.
     */
    protected static ConcurrentHashMap getStatsMap() {
        return statMap;
    }

    /**
     * Returns the loaded record's definition as text, or null when the key is not in statMap.
     */
    protected static String getStatsValue(String statKey) {
        StatRecord statRecord = statMap.get(statKey);
        return statRecord != null ? statRecord.getStatDef().toString() : null;
    }

    public static ArrayList<String> getDatabases(String statType) throws WMSException, IOException {
        // Sends show databases by POST without a db parameter and reads the first statement that
        // has series. When the reply has none, getStatementResults returns null and get(0) throws.
        // The catch turns that, and any HTTP failure, into an HTTP_GET_DB_NULL error record and a
        // null return.
        try {
            @SuppressWarnings("unchecked")
            ArrayList<StatementResult> results = (ArrayList<StatementResult>) execute("show databases", HTTP_POST, ResultFormat.STAEMENTRESULTS, statType, "show DB", false);
            StatementResult result = results.get(0);
            return result.getDatabases();
        } catch (Exception e) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.HTTP_GET_DB_NULL.getErrorCode(), 1);
            LOGGER.log(Level.WARNING,
                       "PS --> :: HTTP_GET_DB_NULL :: Cannot get db for stattype : -> " + statType, e);
            return null;
        }
    }

    public static ArrayList<String> getDatabases(String ip, int port) throws WMSException, IOException {
        // Same as the stat-type overload, but against a host and port given by the caller; the ip
        // text also fills the statType slot of the final execute, so the v2 check and the
        // read-usage stat are keyed by it.
        try {
            @SuppressWarnings("unchecked")
            ArrayList<StatementResult> results = (ArrayList<StatementResult>) execute("show databases", HTTP_POST, ResultFormat.STAEMENTRESULTS, ip, port, "show DB", false);
            StatementResult result = results.get(0);
            return result.getDatabases();
        } catch (Exception e) {
            recordError(ComponentConstants.StatsDB.getModuleCode(),
                       ComponentConstants.StatsDB.HTTP_GET_DB_NULL.getErrorCode(), 1);
            LOGGER.log(Level.WARNING,
                       "PS --> :: HTTP_GET_DB_NULL :: Cannot get db for [ip : "+ip+"][port : "+port+"]", e);
            return null;
        }
    }

    public static ArrayList<String> getCQueries(String statType) throws WMSException, IOException {
        // Unlike getDatabases there is no catch here, so HTTP and parsing failures reach the
        // caller.
        @SuppressWarnings("unchecked")
        ArrayList<StatementResult> results = (ArrayList<StatementResult>) execute("show continuous queries", HTTP_POST, ResultFormat.STAEMENTRESULTS, statType, "show CQ", false);
        StatementResult result = results.get(0);
        return result.getCQueries();
    }

    public static ArrayList<String> getCQueries(String ip, int port) throws WMSException, IOException {
        @SuppressWarnings("unchecked")
        ArrayList<StatementResult> results = (ArrayList<StatementResult>) execute("show continuous queries", HTTP_POST, ResultFormat.STAEMENTRESULTS, ip, port, "show CQ", false);
        StatementResult result = results.get(0);
        return result.getCQueries();
    }

    public static Hashtable doSubmit(String query) throws WMSException, java.net.SocketException, IOException {
        // POSTs a statement for the qos stat type without a db parameter and decodes the first
        // reply line into a Hashtable. Because no db is appended, the doSubmit text only ends up
        // as the db tag of the read-usage stat.
        return (Hashtable) execute(query, HTTP_POST, ResultFormat.HASHTABLE, "qos", "doSubmit", false);
    }

    public static Hashtable doSubmit(String statType, String query) throws WMSException, java.net.SocketException, IOException {
        return (Hashtable) execute(query, HTTP_POST, ResultFormat.HASHTABLE, statType, "doSubmit", false);
    }

    public static Hashtable doSubmit(String statType, String db, String query) throws WMSException, java.net.SocketException, IOException {
        // With a db given, &db= is appended to the URL, so the statement runs against that
        // database.
        return (Hashtable) execute(query, HTTP_POST, ResultFormat.HASHTABLE, statType, db, true);
    }

    public static Hashtable doSubmitV2(String statType, String query, String operation, String subResource) throws WMSException, java.net.SocketException, IOException {
        // Uses the v2 HTTP API. getRequestMethodV2 maps the operation to a method (create to POST,
        // read to GET, update to PATCH, delete to DELETE), the query becomes the request body, and
        // the path is /api/v2/ followed by subResource.
        return (Hashtable) executeV2(query, getRequestMethodV2(operation), ResultFormat.HASHTABLE, statType, subResource, null);
    }

    public static Hashtable doSubmitV2(String statType, String query, String operation, String subResource, String id) throws WMSException, java.net.SocketException, IOException {
        // Same as the previous overload, with /id appended to the path so the request targets one
        // resource.
        return (Hashtable) executeV2(query, getRequestMethodV2(operation), ResultFormat.HASHTABLE, statType, subResource, id);
    }

    public static String doFetchV2AsCSV(String statType, String query, String operation, String subResource) throws WMSException, java.net.SocketException, IOException {
        // Asks for CSV and returns the whole body as text, each row ending in a newline.
        return (String) executeV2(query, getRequestMethodV2(operation), ResultFormat.CSV, statType, subResource, null);
    }

    public static Hashtable doSubmit(String ip, int port, String query) throws WMSException, java.net.SocketException, IOException {
        // Host-and-port variants build the URL without StatsConf, so it carries no auth
        // parameters.
        return (Hashtable) execute(query, HTTP_POST, ResultFormat.HASHTABLE, ip, port, "doSubmit", false);
    }

    public static Hashtable doSubmit(String ip,int port,String db ,String query) throws WMSException, java.net.SocketException, IOException {
        return (Hashtable) execute(query, HTTP_POST, ResultFormat.HASHTABLE, ip, port, db, true);
    }

    public static Hashtable doFetch(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // Reads use GET with the db set; the overloads that take only a db fix the stat type to
        // qos.
        return (Hashtable) execute(query, HTTP_GET, ResultFormat.HASHTABLE, "qos", db, true);
    }

    public static Hashtable doFetch(String statType,String db ,String query) throws WMSException, java.net.SocketException, IOException {
        return (Hashtable) execute(query, HTTP_GET, ResultFormat.HASHTABLE, statType, db, true);
    }

    public static Hashtable doFetch(String ip,int port,String db ,String query) throws WMSException, java.net.SocketException, IOException {
        return (Hashtable) execute(query, HTTP_GET, ResultFormat.HASHTABLE, ip, port, db, true);
    }

    public static String doFetchAsJSON(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // Returns only the first line of the reply body, because execute reads a single line.
        return (String) execute(query, HTTP_GET, ResultFormat.JSON, "qos", db, true);
    }

    public static String doFetchAsJSON(String statType, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (String) execute(query, HTTP_GET, ResultFormat.JSON, statType, db, true);
    }

    public static String doFetchAsJSON(String ip,int port, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (String) execute(query, HTTP_GET, ResultFormat.JSON, ip, port, db, true);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<StatementResult> doFetchAsStatement(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // Returns null rather than an empty list when no statement in the reply has series.
        return (ArrayList<StatementResult>) execute(query, HTTP_GET, ResultFormat.STAEMENTRESULTS, "qos", db, true);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<StatementResult> doFetchAsStatement(String statType, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (ArrayList<StatementResult>) execute(query, HTTP_GET, ResultFormat.STAEMENTRESULTS, statType, db, true);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<StatementResult> doFetchAsStatement(String ip, int port, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (ArrayList<StatementResult>) execute(query, HTTP_GET, ResultFormat.STAEMENTRESULTS, ip, port, db, true);
    }

    public static InputStream doFetchAsStream(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // The caller receives the open response stream and must close it. execute returns as soon
        // as getInputStream does, so the logged duration does not include reading the body.
        return (InputStream) execute(query, HTTP_GET, ResultFormat.STREAM, "qos", db, true);
    }

    public static InputStream doFetchAsCSVStream(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // Same as doFetchAsStream, but with an Accept header asking for CSV.
        return (InputStream) execute(query, HTTP_GET, ResultFormat.CSVSTREAM, "qos", db, true);
    }

    public static InputStream doFetchAsStream(String statType,String db ,String query) throws WMSException, java.net.SocketException, IOException {
        return (InputStream) execute(query, HTTP_GET, ResultFormat.STREAM, statType, db, true);
    }

    public static InputStream doFetchAsCSVStream(String statType, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (InputStream) execute(query, HTTP_GET, ResultFormat.CSVSTREAM, statType, db, true);
    }


    public static InputStream doFetchAsStream(String ip, int port, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (InputStream) execute(query, HTTP_GET, ResultFormat.STREAM, ip, port, db, true);
    }

    public static InputStream doFetchAsCSVStream(String ip, int port, String db, String query) throws WMSException, java.net.SocketException, IOException {
        return (InputStream) execute(query, HTTP_GET, ResultFormat.CSVSTREAM, ip, port, db, true);
    }

    public static HttpURLConnection doFetchAsURLConnections(String db, String query) throws WMSException, java.net.SocketException, IOException {
        // Returns the configured connection before any request is sent; the caller connects, reads
        // and disconnects it. The read-usage stat is still written, with a duration that covers
        // only the setup.
        return (HttpURLConnection) execute(query, HTTP_GET, ResultFormat.URLCONNECTION, "qos", db, true);
    }

    public static HttpURLConnection doFetchAsURLConnections(String statType, String db, String query) throws WMSException,java.net.SocketException, IOException {
        return (HttpURLConnection) execute(query, HTTP_GET, ResultFormat.URLCONNECTION, statType, db, true);
    }

    public static HttpURLConnection doFetchAsURLConnections(String ip, int port, String db, String query) throws WMSException,java.net.SocketException, IOException {
        return (HttpURLConnection) execute(query, HTTP_GET, ResultFormat.URLCONNECTION, ip, port, db, true);
    }

    /*
     * ============================================================================
     * Public API end
     * ============================================================================
     */

    /*
     * ============================================================================
     * Instrumentation for read query usage
     * ============================================================================
     * */

    public static void startInstrumentation() {
        // Starts per-thread counters [query count, total ms], which execute and executeV2 add to
        // after each request on this thread. Without this call, those methods skip the counting.
        QUERY_INSTRUMENTATION.set(new Long[] {0L, 0L});
    }
    
    public static void updateQueryDuration(long duration) {
        // Adds a duration measured elsewhere to the thread's total without raising the count, and
        // does nothing if instrumentation was not started on this thread.
        try {
            Long[] instrumentedValues = QUERY_INSTRUMENTATION.get();
            if (instrumentedValues != null) {
                instrumentedValues[1] += duration;
                QUERY_INSTRUMENTATION.set(instrumentedValues);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while queryDuration instrumentation. \n",e);
        }
    }

    public static Long[] stopInstrumentation() {
        // Returns the thread's [count, total ms], or null if startInstrumentation was not called
        // on this thread. The ThreadLocal is removed in every case, so a pooled thread does not
        // carry the counts into its next task.
        Long[] instrumentedValues = null;
        try {
            instrumentedValues = QUERY_INSTRUMENTATION.get();
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NS--> Error while getting instrumentation. \n",e);
        }
        finally {
            try {
                QUERY_INSTRUMENTATION.remove();
            }
            catch (Exception e) {
            }
        }
        return instrumentedValues;
    }

    private static Object execute(String query,String reqMethod, ResultFormat format, String statType, String db, boolean isDBPresent) throws WMSException, java.net.SocketException, IOException {
        // Builds the base URL from StatsConf for the stat type, appending &db= only when
        // isDBPresent is true, then delegates to the common executor.
        return execute(getQueryBaseUrl(statType,db,isDBPresent), query, reqMethod, format, statType, db);
    }

    private static Object executeV2(String query, String reqMethod, ResultFormat format, String statType, String subResource,  String id) throws WMSException, java.net.SocketException, IOException {
        // Builds /api/v2/<subResource>[/id] on the stat type's wnet and delegates; the query
        // travels in the body, not in the URL.
        return executeV2(getQueryBaseUrlV2(statType,subResource, id), query, reqMethod, format, statType);
    }

    private static Object execute(String query,String reqMethod, ResultFormat format, String ip, int port, String db, boolean isDBPresent) throws WMSException, java.net.SocketException, IOException {
        if(isDBPresent) {
            return execute("http://" + ip + ":" + port + "/query?db="+ db, query, reqMethod, format, ip, db);
        } else {
            return execute("http://" + ip + ":" + port + "/query?", query, reqMethod, format, ip, db);
        }
    }

    /*
     * everything here MUST LoG user friendly error logs too
     * */
    private static Object execute(String url,String query,String reqMethod, ResultFormat format, String statType, String db) throws WMSException, java.net.SocketException, IOException {
        DataInputStream dis = null;
        HttpURLConnection ht = null;
        long startTime = 0;
        try {
            startTime = System.currentTimeMillis();
            // The query is URL-encoded into q, and epoch=ms makes timestamps come back as epoch
            // milliseconds. For stat types whose version is v2, a Token header carries the
            // configured token.
            ht = (HttpURLConnection) new URL(url + "&q=" + URLEncoder.encode(query, "UTF-8") + "&epoch=ms").openConnection();
            ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
            ht.setReadTimeout(StatsConf.getHttpReadTimeout());
            ht.setRequestMethod(reqMethod);
            if ("v2".equals(StatsConf.getVersion(statType))) {
                ht.setRequestProperty("Authorization", "Token " + StatsConf.getToken(statType));
            }
            // The CSV formats ask for CSV through Accept; the other formats send no Accept header.
            if(format.equals(ResultFormat.CSV) || format.equals(ResultFormat.CSVSTREAM)){
                ht.setRequestProperty("Accept", "application/csv");
            }
            ht.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // URLCONNECTION and the stream formats return before the body is read, and the caller
            // then owns the connection or stream. The finally block does not close them, because
            // dis is still null.
            if (format.equals(ResultFormat.URLCONNECTION)) {
                return ht;
            }
            if (format.equals(ResultFormat.STREAM) || format.equals(ResultFormat.CSVSTREAM)) {
                return ht.getInputStream();
            }
            InputStream ins = ht.getInputStream();
            dis = new DataInputStream(ins);
            // Only the first line of the body is read, and the connection is closed before that
            // line is decoded. JSON and CSV return the line as is, HASHTABLE parses it through
            // HttpDataWraper, and STAEMENTRESULTS turns it into StatementResult objects.
            String result = dis.readLine();
            close(ht, dis);
            switch (format) {
                case JSON:
                case CSV:
                    return result;
                case HASHTABLE:
                    return formatResult(result);
                case STAEMENTRESULTS:
                    return getStatementResults(result);
            }
        } catch (Exception e) {
            // On failure the connection is disconnected and the original exception is rethrown, so
            // callers see it unchanged; the finally block still records usage and timing.
            close(ht, dis);
            throw e;
        } finally {
            if(dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            // Runs on success and on failure. An empty db is logged as exploring_schema_data, and
            // the measurement tag comes from findMsrFromQuery. A failure while writing the usage
            // stat is logged and not rethrown, so it cannot replace the query's result or
            // exception.
            long duration = (System.currentTimeMillis() - startTime);
            if(db.isEmpty()){
                db = "exploring_schema_data";
            }
            try{
                addData("influx_read_usage",statType, db, findMsrFromQuery(query), DC.getServertype(), reqMethod, format.getResultFormatName(), 1, duration);
            }catch (Exception e){
                LOGGER.log(Level.SEVERE, "PS --> Error while adding read usage stats.  query="+query+" statType="+statType+" db="+db,e);
            }
            if(duration / 1000 > readQueryLogThreshold) {
                LOGGER.info("PS --> [ReadQueryTimeOutrun][timeTaken : "+(duration/1000)+"][statType : "+statType+"][db : "+db+"][query : "+query+"]");
            }
            // This request is counted on the thread only when startInstrumentation has set the
            // array, and failed requests are counted too.
            try {
                Long[] queryInst = QUERY_INSTRUMENTATION.get();
                if(queryInst != null) {
                    queryInst[0] += 1L;
                    queryInst[1] += duration;
                    QUERY_INSTRUMENTATION.set(queryInst);
                }
            }
            catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "PS --> Error inside finally block. StatsDB.execute function -> ", ex);
            }
        }
        // Every ResultFormat value returns earlier in the try block, so this return is not reached
        // for any of them.
        return null;
    }

    /*
     * everything here MUST LoG user friendly error logs too
     * */
    private static Object executeV2(String url,String query, String reqMethod, ResultFormat format, String statType) throws WMSException, java.net.SocketException, IOException {
        DataInputStream dis = null;
        HttpURLConnection ht = null;
        long startTime = 0;
        try {
            startTime = System.currentTimeMillis();
            // The URL carries no query parameters. setDoOutput(true) lets the query be written as
            // the request body, and the query is written only when it is non-empty. Every v2
            // request carries the Token header.
            ht = (HttpURLConnection) new URL(url).openConnection();
            ht.setDoOutput(true);
            ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
            ht.setReadTimeout(StatsConf.getHttpReadTimeout());
            // PATCH is accepted here only because the static initializer widened
            // HttpURLConnection's list of methods.
            ht.setRequestMethod(reqMethod);
            ht.setRequestProperty("Connection", "Keep-Alive");
            ht.setRequestProperty("Authorization", "Token " + StatsConf.getToken(statType));
            if (format.equals(ResultFormat.CSV)) {
                ht.setRequestProperty("Accept", "application/csv");
            }
            if(!CommonUtil.isEmpty(query)) {
                ht.getOutputStream().write(query.getBytes());
            }
            if (format.equals(ResultFormat.URLCONNECTION)) {
                return ht;
            }
            // Only STREAM returns the raw stream here; CSVSTREAM is read in full, like the text
            // formats.
            if (format.equals(ResultFormat.STREAM)) {
                return ht.getInputStream();
            }
            InputStream ins = ht.getInputStream();
            dis = new DataInputStream(ins);
            String line;
            final StringBuilder stringBuilder = new StringBuilder();
            // Unlike execute, this reads the whole body and ends each line with a newline, so
            // multi-line CSV is kept. A body that CommonUtil.isEmpty reports as empty becomes {},
            // so HASHTABLE parsing has an object to work on.
            while ((line = dis.readLine()) != null){
                stringBuilder.append(line).append("\n");
            }
            String result = stringBuilder.toString();
            close(ht, dis);
            if(CommonUtil.isEmpty(result))
                result = "{}";
            // STAEMENTRESULTS and CSVSTREAM have no case here, so for those formats the method
            // ends with null after the body has been read.
            switch (format) {
                case JSON:
                case CSV:
                    return result;
                case HASHTABLE:
                    return formatResult(result);
            }
        } catch (Exception e) {
            close(ht, dis);
            throw e;
        } finally {
            if(dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            // This path writes no read-usage stat, only the slow-query log and the per-thread
            // counters.
            long duration = (System.currentTimeMillis() - startTime);
            if(duration / 1000 > readQueryLogThreshold) {
                LOGGER.info("PS --> [ReadQueryTimeOutrun][timeTaken : "+(duration/1000)+"][statType : "+statType+"][query : "+query+"]");
            }
            try {
                Long[] queryInst = QUERY_INSTRUMENTATION.get();
                if(queryInst != null) {
                    queryInst[0] += 1L;
                    queryInst[1] += duration;
                    QUERY_INSTRUMENTATION.set(queryInst);
                }
            }
            catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "PS --> Error inside finally block. StatsDB.execute function -> ", ex);
            }
        }
        return null;
    }

    /**
     * Closes the stream before disconnecting and swallows both failures, so repeating a close, as
     * the finally blocks do, raises nothing.
     */
    private static void close(HttpURLConnection ht, DataInputStream dis) {
        try {
            if (dis != null) {
                dis.close();
            }
        } catch (Exception e) {
        }
        try {
            if (ht != null) {
                ht.disconnect();
            }
        } catch (Exception e) {
        }
    }

    private static Hashtable formatResult(String str) {
        // HttpDataWraper.getObject parses the text; a reply whose parsed form is not a Hashtable
        // throws ClassCastException at this cast.
        return (Hashtable) HttpDataWraper.getObject(str);
    }

    private static ArrayList<StatementResult> getStatementResults(String str) {
        // Keeps only statements that carry a series, so a reply of three statements where only the
        // second has data yields a one-element list. It returns null when nothing matches or when
        // parsing fails before any statement is added; a failure part way through keeps the
        // statements added so far.
        ArrayList<StatementResult> list = new ArrayList<StatementResult>();
        try {
            ArrayList<Hashtable> resultList = (ArrayList<Hashtable>) formatResult(str).get("results");
            for (Hashtable result : resultList) {
                if (result.containsKey("series")) {
                    list.add(new StatementResult(result));
                }
            }
        } catch (Exception e) {
            recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.EXCEPTION_IN_STATEMENT_RESULT.getErrorCode(), 1);
            LOGGER.log(Level.SEVERE, "PS --> :: EXCEPTION_IN_STATEMENT_RESULT :: Exception in getStatementResult...", e);
        }
        return list.size() > 0 ? list : null;
    }

    public static void resetConfiguration() {
        // Delegates the reset to StatsDispatchManager.
        StatsDispatchManager.resetDispatcherConfigs();
    }

    /**
     * Inserts num at index 1 of src, shifting the remaining values one place right.
     */
    private static Object[] addPos(Object[] src, long num) {
        // Copies src[0] to temp[0] and src[1..] to temp[2..], so src needs at least one element; a
        // single-element src gives [key, num].
        Object[] temp = new Object[src.length + 1];
        System.arraycopy(src, 0, temp, 0, 1);
        System.arraycopy(src, 1, temp, 2, src.length - 1);
        temp[1] = num;
        return temp;
    }

    static ArrayList<String> getStatKeys() {
        // Returns a snapshot copy of the keys, including the statKey@database entries made by
        // addDataToDB.
        return new ArrayList<String>(statMap.keySet());
    }

    public static ConcurrentHashMap getStats(String statKey) {
        // The key must already be loaded in statMap; the map returned comes from the record
        // itself.
        return statMap.get(statKey).getStats();
    }

    /**
     * Synchronized, so two callers cannot both pass the containsKey check for the same key. Only
     * keys already in statMap can be blocked, and the outcome for the caller goes into details
     * under the key.
     */
    static synchronized void blockStatKey(String statName, String zuid, Hashtable<String, String> details) {
        if(statBlockMap == null) {
            LOGGER.severe("STATS_ERROR --> StatsBlockList is null, Created new one, in blockStatKey method with statKeys : "+statName);
            StatsDB.addData("statsdberror", statName, "blockstatskey_block_null", DC.getCluster(), DC.getServertype(), "stats_error", 1);
            statBlockMap = new ConcurrentHashMap<String, ArrayList<Object>>();
        }
        if (!statBlockMap.containsKey(statName)) {
            if (statMap != null && statMap.containsKey(statName)) {
                ArrayList<Object> userDetails = new ArrayList<Object>();
                userDetails.add(System.currentTimeMillis());    //Time when the key blocked
                userDetails.add(zuid);
                statBlockMap.put(statName,userDetails);
                details.put(statName,"Added to block stats list");
            } else {
                details.put(statName,"StatKey is not defined in statKeyList");
            }
        } else {
            details.put(statName,"StatKey is already blocked");
        }
    }

    /**
     * Returns true only if the key was in the block list. It does not take the lock that
     * blockStatKey holds; the removal itself is atomic in ConcurrentHashMap.
     */
    static boolean unblockStatKey(String statName) {
        if(statBlockMap == null) {
            LOGGER.severe("STATS_ERROR --> StatsBlockList is null, Created new one, in removeBlockStats method with statKeys : "+statName);
            StatsDB.addData("statsdberror", statName, "blockstatskey_unblock_null", DC.getCluster(), DC.getServertype(), "stats_error", 1);
            statBlockMap = new ConcurrentHashMap<String, ArrayList<Object>>();
        }
        return statBlockMap.remove(statName) != null;
    }

    /**
     * Returns the same map object the add paths read, so callers see later changes.
     */
    static ConcurrentHashMap <String,ArrayList<Object>> listBlockStatsKey() {
        if(statBlockMap == null) {
            LOGGER.severe("STATS_ERROR --> StatsBlockList is null, Created new one, in listBlockStats method");
            statBlockMap = new ConcurrentHashMap<String, ArrayList<Object>>(); //NO I18N
        }
        return statBlockMap;
    }

    /**
     * The keys are copied before the clear so the caller gets the names that were unblocked; keys
     * added between the copy and the clear are removed without being listed.
     */
    static Set<String> clearAllBlockStatsKey() {
        if (statBlockMap == null) {
            LOGGER.severe("STATS_ERROR --> StatsBlockList is null, Created new one, in clearAllBlockStats method");
            statBlockMap = new ConcurrentHashMap<>();
        }
        Set<String> statNames = new HashSet<>(statBlockMap.keySet());
        statBlockMap.clear();
        return statNames;
    }

    private static boolean isStatKeyBlocked(String statkey) {
        // Checked on every add path except addBCIData; record does not check it.
        return statBlockMap.containsKey(statkey);
    }

    static void setReadQueryLogThreshold(int time) {
        readQueryLogThreshold = time;
    }

    static int getReadQueryLogThreshold() {
        return readQueryLogThreshold;
    }

    /**
     * Worker threads started by initialize and interrupted by drain; both are replaced when either
     * is no longer alive.
     */
    private static Thread statsCollector;
    private static Thread statsByteArrayUploader;

    /**
     * Volatile, so an add call on any thread sees drain's change at once; nothing in this class
     * sets it back to false.
     */
    private static volatile boolean drainMode = false;

    /**
     * drain waits on MODULE_COMPLETED while holding this lock, and notifyComplete takes the same
     * lock to signal. await releases the lock while it waits, which lets notifyComplete acquire
     * it.
     */
    private static final ReentrantLock MODULE_LOCK = new ReentrantLock();

    private static final Condition MODULE_COMPLETED = MODULE_LOCK.newCondition();

    /**
     * Stops intake, then shuts the workers down one at a time. It sets drain mode so add calls
     * return, interrupts the collector and waits up to 10 s for a signal, does the same for the
     * uploader, then interrupts StatsDispatchManager. A wait that times out gives false, and drain
     * moves on to the next step.
     */
    public static void drain() {
        StatsDispatchManager.initializeSemaphore();
        drainMode = true;
        try {
            MODULE_LOCK.lock();
            statsCollector.interrupt();
            LOGGER.info("PS --> Drain for statsCollector");
            boolean status = MODULE_COMPLETED.await(10, TimeUnit.SECONDS); //waiting for statsCollector to complete.
            LOGGER.info("PS --> Drain StatusCollector status for await : "+status);
            statsByteArrayUploader.interrupt();
            LOGGER.info("PS --> Drain for StatsByteArrayUploader");
            status = MODULE_COMPLETED.await(10, TimeUnit.SECONDS); //waiting for StatsByteArrayUploader to complete.
            LOGGER.info("PS --> Drain StatsByteArrayUploader status for await : "+status);
            LOGGER.info("PS --> Drain for StatsDispatchManager");
            StatsDispatchManager.interrupt();
            LOGGER.info("PS --> Drain StatsDispatchManager status for await from StatsDB : "+status);
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "PS --> Error during drainStats...", exp);
        } finally {
            MODULE_LOCK.unlock();
        }
    }

    public static boolean isDrainMode() {
        return drainMode;
    }

    protected static final String STATS_THREAD_PREFIX = "Stats/";

    /**
     * signal wakes a single waiter, which matches drain's single wait per worker.
     */
    static void notifyComplete(String module) {
        try {
            MODULE_LOCK.lock();
            LOGGER.info("PS --> Signalling for module : "+module);
            MODULE_COMPLETED.signal();
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "PS --> Error during notifyComplete for drain for Module : "+module, exp);
        } finally {
            MODULE_LOCK.unlock();
        }
    }
    private static String findMsrFromQuery(String query) {
        String actualQuery = query;
        try {
            // The search uses from in lower case with a space on each side. A query without it
            // that starts with show maps to exploring_schema_data, and any other query maps to
            // UNKNOWN. A query with no space at all throws in substring and also ends as UNKNOWN.
            if(!query.contains(" from ")){
                if(query.substring(0, query.indexOf(" ")).toLowerCase().contains("show")){
                    return "exploring_schema_data";
                }else{
                    LOGGER.info("PS --> [findMsrFromQuery : "+actualQuery+"]");
                    return "UNKNOWN";
                }
            }
            //Find last occurrence of from if there multiple from clause in query
            query = query.substring(query.indexOf(" from ")+6).trim();
            // After each from, the rest is searched again, so for select max(v) from (select v
            // from cpu where x=1) the recursion goes on until no from remains, and returns cpu
            // from the innermost from.
            if(query.contains(" from ")){
                return findMsrFromQuery(query);
            }
            // Quotes and backslashes are stripped, the text is cut at the first space, and the
            // part after the last dot is kept. For example, "rp"."cpu" where time > now() - 1h
            // becomes rp.cpu and then cpu; without a dot the whole word is returned.
            query = query.replace("\"", "");
            query = query.replace("\\", "");
            int rpMsr = query.indexOf(" ");
            if(rpMsr > 0) {
                query = query.substring(0,rpMsr);
            }
            // query = rp.msr
            int msrIndex = query.lastIndexOf(".");
            return query.substring(msrIndex + 1);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "MK --> Error in findMsrFromQuery.[query : "+actualQuery+"]", e);
        }
        return "UNKNOWN";
    }

    public static ArrayList<String> getMeasurements(String statType, String database) {
        // Reads the first column of each row of the first series returned for show measurements.
        // It returns an empty list when the reply has no series, or the series has no values, and
        // null after any failure, which is also recorded as HTTP_GET_MSR_NULL.
        ArrayList<String> measurement = new ArrayList<String>();
        try {
            ArrayList<StatementResult> srList = doFetchAsStatement(statType, database, "show measurements");
            if (!(srList == null || srList.isEmpty())) {
                StatementResult statementResult = srList.get(0);
                ArrayList<Hashtable> series = statementResult.getSeries();
                if (series.get(0).get("values") != null) {
                    ArrayList list = (ArrayList) series.get(0).get("values");
                    for (Object o : list) {
                        measurement.add((String) ((ArrayList) o).get(0));
                    }
                }
            }
        } catch (Exception e) {
            measurement = null;
            recordError(ComponentConstants.StatsDB.getModuleCode(), ComponentConstants.StatsDB.HTTP_GET_MSR_NULL.getErrorCode(), 1);
            LOGGER.log(Level.WARNING, "PS --> :: HTTP_GET_MSR_NULL :: Cannot get msr for db : -> " + database, e);
        }
        return measurement;
    }

    private static String getQueryBaseUrl(String statType, String db, boolean dbAppender) {
        return getBaseUrl(statType, "query", db, dbAppender);
    }

    private static String getQueryBaseUrlV2(String statType, String subResource, String id) {
        String url = "http://" + StatsConf.getWnet(statType) + "/api/v2/" + subResource;
        if(!CommonUtil.isEmpty(id)) {
            url += ("/" + id);
        }
        return url;
    }
    private static String getRequestMethodV2(String operation) {
        // Operation names are matched exactly and case-sensitively; any other value yields null.
        switch (operation) {
            case "create":
                return HTTP_POST;
            case "read":
                return HTTP_GET;
            case "update":
                return HTTP_PATCH;
            case "delete":
                return HTTP_DELETE;
            default:
                return null; //no i18n
        }
    }

    public static String getWriteBaseUrl(String statType, String db, String rp) {
        if(!CommonUtil.isEmpty(rp)) {
            return  getBaseUrl(statType, "write", db, true) + "&rp=" + rp;
        } else {
            return getBaseUrl(statType, "write", db, true);
        }
    }
    private static String getBaseUrl(String statType, String subResource, String db, boolean dbAppender) {
        // For v2 stat types the URL carries no auth parameters, since execute sends a Token header
        // for them; other versions append StatsConf.getAuth after the ?. The db is appended only
        // when dbAppender is true.
        String version = StatsConf.getVersion(statType);
        String url;
        if("v2".equals(version)) {
            url = "http://" + StatsConf.getWnet(statType) + "/" + subResource + "?";
        }
        else {
            url = "http://" + StatsConf.getWnet(statType) + "/" + subResource + "?" + StatsConf.getAuth(statType);
        }
        if(dbAppender) {
            url += ("&db=" + db);
        }
        return url;
    }

    /*
     * Check existence of db, creating it if missing; returns false on failure
     * */
    public static boolean isDBPresent(String statType, String database) {
        // The per-stat-type cache is used when it is non-empty. If the database is not in it, this
        // issues create database with a 28d duration, replication 1, a 1d shard duration and a
        // retention policy named autogen, records influx_db_created and refreshes the cache. It
        // then returns true without checking the new list; any exception gives false.
        try {
            ArrayList<String> list = DATABASE_LIST.get(statType);
            if(CommonUtil.isEmpty(list)) {
                list = getDatabases(statType);
                DATABASE_LIST.put(statType, list);
            }
            if (list.contains(database)) {
                return true;
            } else {
                doSubmit(statType, "create database "+database+" with duration 28d replication 1 shard duration 1d name \"autogen\"");
                StatsDB.addData("influx_db_created", statType, database, 1);
                list = getDatabases(statType);
                DATABASE_LIST.put(statType, list);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void updateInfluxPrefix() {
        // Delegates the refresh to StatsDispatchManager, then logs the prefix that getInfluxPrefix
        // now returns.
        StatsDispatchManager.updateInfluxPrefix();
        LOGGER.log(Level.INFO, "StatsDB --> [SUCCESS][updated influx prefix : {0}]", StatsDB.getInfluxPrefix());
    }

    public static boolean isInitialized() {
        return initialized;
    }


    /**
     * Mehod to allow enabling of config request methods.
     *
     * @param methods request methods to add to the allowed list
     */
    public static void allowRequestMethods(final String... methods) {        
        // HttpURLConnection checks setRequestMethod against its private static methods array. This
        // code clears that field's FINAL bit through Field.modifiers, then replaces the array with
        // the old methods plus the new ones. Any reflection failure is logged, and the list is
        // left as it was.
        try {
            final Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            
            final Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);
            methodsField.setAccessible(true);
            
            final String[] oldMethods = (String[]) methodsField.get(null);
            // The LinkedHashSet keeps the original order and drops duplicates, so adding PATCH to
            // a list that already has it leaves the content unchanged.
            final Set<String> methodsSet = new LinkedHashSet<String>(Arrays.asList(oldMethods));
            methodsSet.addAll(Arrays.asList(methods));
            final String[] newMethods = methodsSet.toArray(new String[0]);
            methodsField.set(null/*static field*/, newMethods);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error while updating request method",e);
        }
    }
}
