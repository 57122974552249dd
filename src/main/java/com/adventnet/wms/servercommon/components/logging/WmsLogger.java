/*
 * Collects product log entries and dispatches them asynchronously to a Cassandra keyspace, to the
 * LogAPI log client, or to both, and reads them back for an admin view. handleConfChanges reads a
 * serialized configuration, opens the Cassandra session, builds the buffered queue and thread pool
 * executor, and sets the static flags that the other methods share. The public log and severeLog
 * overloads all go through printLog. printLog checks and trims the fields into a WmsLog and hands
 * it to the executor, whose WMSLogHandler writes it to each enabled sink. handleAdminOperation and
 * fetchLogs query Cassandra across the tables LoggingUtil lists for a time range, while fetchZLogs
 * and fetchLogsFromZLogs query the log service over HTTP. Nothing is queued until
 * handleConfChanges has enabled at least one sink.
 */
package com.adventnet.wms.servercommon.components.logging;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.logging.util.LoggingUtil;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.util.WMSUtil;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.utils.UUIDs;
import com.zoho.logs.logclient.v2.LogAPI;
import com.zoho.logs.logclient.v2.json.ZLMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * 	The WMS Logger class has APIs to log or severe log regarding a product's functionality. It is used as a common class across
 * application servers to temporarily dump logs, which is to be viewed from WMS admin interface. This also has option to push logs in ZLogs.
 */
public class WmsLogger
{
    /**
     * Queue capacity and pool sizes start from these defaults and are overwritten from the bqsize,
     * maxpoolsize and corepoolsize keys on each enabling configuration change. They are read only
     * when the queue or executor is built, so a new value reaches them only the next time they are
     * created.
     */
    private static int bqSize = 1000;
    private static int maxPoolSize = 5;
    private static int corePoolSize = 1;
    /**
     * Shared queue and executor, created together while at least one sink is enabled. Both are
     * closed and set to null when both sinks are disabled or when Cassandra initialisation fails.
     */
    private static BufferedQueue bq = null;
    /**
     * Gate read by printLog. It becomes true only in the branch that has just ensured the queue
     * and executor exist.
     */
    private static boolean dispatchLogs = false;
    /**
     * Session obtained from WMSLogDatastaxManager and shared by the handler's inserts and
     * fetchLogs' selects. It is not cleared when Cassandra logging is switched off.
     */
    private static DatastaxSession session = null;
    private static WMSThreadPoolExecutor wmsTPE = null;
    /**
     * Records whether a non-null session was obtained. A false value makes the next configuration
     * that enables Cassandra call initialiseDatastax again.
     */
    private static boolean isCassandraInitialised = false;
    /**
     * Per-sink switches read by WMSLogHandler at handling time, so changing them also affects
     * entries already waiting in the queue.
     */
    private static boolean dispatchZlogs = false;
    private static boolean dispatchCassandra = false;
    /**
     * Last configuration received, replaced as a whole on each handleConfChanges call and printed
     * when Cassandra initialisation fails.
     */
    private static Hashtable<String, String> conf = new Hashtable<String, String>();
// String constant for Cassandra CF names and keys	
    private static final String PRD         = "prd";
    private static final String TIME        = "time";
    private static final String REQ_ID      = "reqid";
    private static final String STATUS      = "status";
    private static final String MESSAGE     = "message";
    private static final String SERVICE     = "service";
    private static final String ENTITYID    = "entityid";
    private static final String CATEGORY    = "category";
    private static final String MILESTONE   = "milestone";
    private static final String TIME_UUID   = "time_uuid";
    private static final String ADDL_INFO_1 = "addlinfo1";
    private static final String ADDL_INFO_2 = "addlinfo2";
    private static final String ADDL_INFO_3 = "addlinfo3";
    private static final String SUBCATEGORY = "subcategory";
    /**
     * Stored as the entry's status. printLog labels 1 as success and any other value as failure
     * when recording usage stats.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;
    
    /**
     * Field names used in the ZLog record where they differ from the Cassandra column names, such
     * as milestone stored as stage and entityid as entity_id. fetchLogsFromZLogs reads the same
     * keys back, partly as literal strings, so a rename has to be made in both places.
     */
    private static class ZLOG_CONSTANTS 
    {
    	private static final String STAGE 			= "stage";
    	private static final String ENTITY_ID 		= "entity_id";
    	private static final String TIMESTAMP 		= "_zl_timestamp";
    	private static final String REQUEST_ID 		= "request_id";
    	private static final String ADDITIONAL_INFO1 = "additional_info1";
    	private static final String ADDITIONAL_INFO2 = "additional_info2";
    	private static final String ADDITIONAL_INFO3 = "additional_info3";
    }

    private static final Logger LOGGER = Logger.getLogger(WmsLogger.class.getName());

    public static class User 
    {
        public static final String WMSADMIN       		= "3";
        public static final String PRODUCT_ADMIN  		= "2";
        public static final String PRODUCT_DEV    		= "1";
    }
    
    /**
     * Applies a serialized configuration: props is turned back into a Hashtable by HttpDataWraper,
     * and the isenabled and iszlogsenabled keys choose the sinks, with a missing key parsing as
     * false. If any step throws, the error is recorded and the dispatch flags keep their previous
     * values, because they are assigned only at the end.
     */
    public static void handleConfChanges(String props)
    {
        try
        {
            conf = (Hashtable<String, String>) HttpDataWraper.getObject(props);
            boolean isCassandraEnabled = Boolean.parseBoolean(conf.get("isenabled"));
            boolean isZLogsEnabled = Boolean.parseBoolean(conf.get("iszlogsenabled"));
            // Initialise or re-initialise the datastax only when required (i.e when log to cassandra is enabled)
            if(isCassandraEnabled && !isCassandraInitialised)
            {
                // This runs before the queue is built below. If it fails and closes the queue and
                // executor, the else branch recreates them in this same call, since Cassandra is
                // enabled here.
                initialiseDatastax();
            }
            else if(!isCassandraEnabled && isCassandraInitialised)
            {
                // Only the flag is cleared and the session stays open. If Cassandra is enabled
                // again, initialiseDatastax skips the manager initialisation because session is
                // still non-null.
                isCassandraInitialised = false;
            }
            // Both sinks off: dispatchLogs is cleared first so printLog returns early, then the
            // executor and queue are shut down and nulled so the next enabling change builds fresh
            // ones.
            if (!(isCassandraEnabled || isZLogsEnabled))
            {
                dispatchLogs = false;
                if (wmsTPE != null)
                {
                    wmsTPE.shutdown();
                    wmsTPE = null;
                }
                if (bq != null)
                {
                    bq.close();
                    bq = null;
                }
            }
            else
            {
                bqSize = WMSUtil.getInteger(conf.get("bqsize"), bqSize);
                maxPoolSize = WMSUtil.getInteger(conf.get("maxpoolsize"), maxPoolSize);
                corePoolSize = WMSUtil.getInteger(conf.get("corepoolsize"), corePoolSize);
                if (bq == null)
                {
                    // The queue lives under ServerUtil.dataHome plus wmslogger. It is created
                    // before the executor because it is passed to the executor's constructor.
                    bq = new BufferedQueue(ServerUtil.dataHome + "wmslogger", "WMSLogger", bqSize, false, "WMSLogger", "WMSLogger");
                }
                if (wmsTPE == null)
                {
                    wmsTPE = new WMSThreadPoolExecutor("WMSLogger/WMSLogger", corePoolSize, maxPoolSize, 5L, TimeUnit.SECONDS, bq, new WMSLogHandler());
                }
                dispatchLogs = true;
            }
            // The sink flags are set last, after the queue and executor exist. The handler applies
            // the new choice to every entry it processes from here on, including entries already
            // queued.
            dispatchZlogs = isZLogsEnabled;
            dispatchCassandra = isCassandraEnabled;
        }
        catch (Exception e)
        {
            StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.WMSLOGGER_NOT_INITIALIZED.getErrorCode(), 1L);
            LOGGER.log(Level.SEVERE, "WMSLOG --> Failed to initialize wmslogger, props:" + props, e);
        }
    }

    /**
     * Initialises the cassandra session used for the logs.
     * On failure the executor and queue are shut down.
     */
    private static void initialiseDatastax()
    {
        try
        {
            if(session == null)
            {
                WMSLogDatastaxManager.initialise();
            }
            session = WMSLogDatastaxManager.getDefaultSession();
            // A null session leaves isCassandraInitialised false, so a later configuration change
            // tries again.
            if (session != null)
            {
                isCassandraInitialised = true;
            }
        }
        catch (Exception e)
        {
            StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.WMSLOGGER_NOT_INITIALIZED.getErrorCode(), 1L);
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while initialising conf :" + conf, e);
            if (wmsTPE != null)
            {
                wmsTPE.shutdown();
                wmsTPE = null;
            }
            if (bq != null)
            {
                bq.close();
                bq = null;
            }
        }
    }
    /**
     * This handler it a class used by WMS thread pool Executor
     * to process the log entries temporarily stored in queue
     * 
     * Here, the entries are dispatched to cassandra and/or zlogs
     */
    static class WMSLogHandler implements WmsTask
    {
        /**
         * Handle method of dispatcher will be invoked for every queued log entry.
         */
        @Override
        public void handle(Object obj)
        {		
            // The executor hands over a plain Object, so the entry is cast back to WmsLog. An
            // entry whose operation is not addlog is dropped without any message.
            WmsLog log = (WmsLog) obj;
            if(log != null)
            {
                String opr = log.getOpr();
                if (opr.equals("addlog"))
                {
                    try
                    {
                        // The Cassandra and log-service writes sit in separate try blocks, so a
                        // failed insert still lets the same entry reach the other sink.
                        if(dispatchCassandra)
                        {
                            // The insert is built fresh for each entry, so its table follows that
                            // entry's own created time.
                            Statement statement = getInsertStatement(log);
                            QueryExecutor.execute(session, statement);
                        }
                    }
                    catch (Exception exp)
                    {
                        LoggingUtil.recordException(exp);
                        LOGGER.log(Level.SEVERE, "WMSLOG --> Error while adding data in cassandra" + log, exp);
                    }
	                try
	                {
	                	// getZLogMap can return a partly filled map, or null, after a failure, and
	                	// that value is passed to LogAPI.log unchanged.
	                	if (dispatchZlogs)
                        {
	                		LogAPI.log("wmslogger", getZLogMap(log));
                        }
	                }
	                catch(Exception logExp)
	                {
	                	LOGGER.log(Level.SEVERE, "WMSLOG --> Error while adding data in zlogs : " + log, logExp);
	                }	            
                }
            }
        }
    }

    /**
     * Prepares ZLog map data from the log entry
     * @param log WmsLog entry
     * @return zlogMap
     */
    private static ZLMap getZLogMap(WmsLog log)
    {
        // Copies each field into the record under the log-service key names. The created time
        // becomes _zl_timestamp as a Long, and status stays numeric. If a put throws, for example
        // because status is not an Integer, the error is logged and the map filled so far is
        // returned.
        ZLMap logRecord = null;
		try
		{
			logRecord = new ZLMap();
	    	logRecord.put(SERVICE                       , log.getDataAsString(SERVICE));
	    	logRecord.put(PRD                           , log.getDataAsString(PRD));
	    	logRecord.put(CATEGORY                      , log.getDataAsString(CATEGORY));
	    	logRecord.put(ZLOG_CONSTANTS.ENTITY_ID 	    , log.getDataAsString(ENTITYID));
	    	logRecord.put(ZLOG_CONSTANTS.TIMESTAMP      , Long.valueOf(log.getCreatedTime()));
	    	logRecord.put(SUBCATEGORY                   , log.getDataAsString(SUBCATEGORY));
	    	logRecord.put(MESSAGE                       , log.getDataAsString(MESSAGE));
	    	logRecord.put(ZLOG_CONSTANTS.STAGE          , log.getDataAsString(MILESTONE));
	    	logRecord.put(ZLOG_CONSTANTS.REQUEST_ID     , log.getDataAsString(REQ_ID));
	    	// printLog stores status as an Integer, so the cast holds for entries it builds.
	    	// Unboxing and reboxing keeps a number here rather than the text form the other fields
	    	// use.
	    	logRecord.put(STATUS                        , Integer.valueOf(((Integer) log.getData(STATUS)).intValue()));
	    	logRecord.put(ZLOG_CONSTANTS.ADDITIONAL_INFO1 , log.getDataAsString(ADDL_INFO_1));
	    	logRecord.put(ZLOG_CONSTANTS.ADDITIONAL_INFO2 , log.getDataAsString(ADDL_INFO_2));
	    	logRecord.put(ZLOG_CONSTANTS.ADDITIONAL_INFO3 , log.getDataAsString(ADDL_INFO_3));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "WMSLOG --> Error while forming ZLog map : " + log.toString(), e);
		}
		return logRecord;    	
    }
    /**
     * Prepares Cassandra Insert statement
     * @param log WmsLog entry
     * @return statement
     */
    private static Statement getInsertStatement(WmsLog log)
    {
    	// The keyspace and table names are quoted so Cassandra keeps their case. The table is
    	// chosen by LoggingUtil.getCFName from the entry's created time, the same value that feeds
    	// time_uuid below.
    	Insert insStmt = QueryBuilder.insertInto(QueryBuilder.quote("WMSLOG"),
    	                                         QueryBuilder.quote(LoggingUtil.getCFName(log.getCreatedTime())));
    	
    	// Every column is set. printLog fills empty optional fields with a dash, so only time_uuid
    	// and status carry non-string values.
    	insStmt.value(ENTITYID, log.getDataAsString(ENTITYID))
    	       .value(SERVICE, log.getDataAsString(SERVICE))
               .value(PRD, log.getDataAsString(PRD))
               .value(CATEGORY, log.getDataAsString(CATEGORY))
               .value(TIME_UUID, LoggingUtil.getTimeUUID(log.getCreatedTime()))
               .value(SUBCATEGORY, log.getDataAsString(SUBCATEGORY))
               .value(MESSAGE, log.getDataAsString(MESSAGE))
               .value(MILESTONE, log.getDataAsString(MILESTONE))
               .value(REQ_ID, log.getDataAsString(REQ_ID))
               .value(STATUS, ((Integer) log.getData(STATUS)).intValue())
               .value(ADDL_INFO_1, log.getDataAsString(ADDL_INFO_1))
               .value(ADDL_INFO_2, log.getDataAsString(ADDL_INFO_2))
               .value(ADDL_INFO_3, log.getDataAsString(ADDL_INFO_3));
    	return insStmt;
    }

    /**
     * Public entry points: log records status 1 and severeLog records status 0. The
     * eleven-argument forms pass -1, so printLog takes its timestamp from LoggingUtil, while the
     * twelve-argument forms use the given time when it is positive.
     */
    public static void log(String service, String prd, String entityID, String category, String subCategory, String reqId, String message, String stage, String addlInfo1, String addlInfo2, String addlInfo3)
    {
        printLog(service, prd, entityID, category, subCategory, reqId, message, stage, SUCCESS, addlInfo1, addlInfo2, addlInfo3, -1L);
    }

    public static void severeLog(String service, String prd, String entityID, String category, String subCategory, String reqId, String message, String stage, String addlInfo1, String addlInfo2, String addlInfo3)
    {
        printLog(service, prd, entityID, category, subCategory, reqId, message, stage, FAILURE, addlInfo1, addlInfo2, addlInfo3, -1L);
    }

    /**
     * A time of 0 or less behaves like the eleven-argument log, and a time of 5000 is stored as
     * is.
     */
    public static void log(String service, String prd, String entityID, String category, String subCategory, String reqId, String message, String stage, String addlInfo1, String addlInfo2, String addlInfo3, long time)
    {
        printLog(service, prd, entityID, category, subCategory, reqId, message, stage, SUCCESS, addlInfo1, addlInfo2, addlInfo3, time);
    }

    public static void severeLog(String service, String prd, String entityID, String category, String subCategory, String reqId, String message, String stage, String addlInfo1, String addlInfo2, String addlInfo3, long time)
    {
        printLog(service, prd, entityID, category, subCategory, reqId, message, stage, FAILURE, addlInfo1, addlInfo2, addlInfo3, time);
    }

    private static void printLog(String service, String prd, String entityID, String category, String subCategory, String reqId, String message, String stage, int status, String addlInfo1, String addlInfo2, String addlInfo3, long time)
    {
        // Returns silently until handleConfChanges has enabled a sink, so calls made before
        // configuration, or while both sinks are off, are dropped without an error record.
        if(!dispatchLogs)
        {
            return;
        }
        // service, prd, entityID and category are the fields every fetch filters on by equality.
        // If any one is empty, a MISSING_PARAM error is counted and the entry is dropped. These
        // four are stored untrimmed.
        if(CommonUtil.isEmpty(service) || CommonUtil.isEmpty(prd) || CommonUtil.isEmpty(entityID) || CommonUtil.isEmpty(category) )
        {
            StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.MISSING_PARAM.getErrorCode(), 1L);
            LOGGER.info("WMSLOG --> Error adding logs, null value for service=" + service + " product=" + prd + " entityID=" + entityID + " category=" + category +
                        " subcat=" + subCategory + " reqid=" + reqId + " msg=" + message + " stage=" + stage);
            return;
        }
        if(CommonUtil.isEmpty(reqId))
        {
            // A missing request id is replaced with a generated one, so every queued entry carries
            // a reqid.
            reqId = LoggingUtil.getUUID();
        }
        try
        {
            WmsLog log = null;
            if(time <= 0L)
            {
                log = new WmsLog(LoggingUtil.getTimeStamp(entityID));
            }
            else
            {
                log = new WmsLog(time);
            }            
            log.setOpr("addlog");
            log.putData(SERVICE, service);
            log.putData(PRD, prd);
            log.putData(ENTITYID, entityID);
            log.putData(CATEGORY, category);
            log.putData(REQ_ID, reqId);
            // int status is boxed to an Integer here, which getZLogMap and getInsertStatement cast
            // back.
            log.putData(STATUS, status);
// All param fields need to be trimmed to 30 char max
            if (!CommonUtil.isEmpty(subCategory))
            {
                // Each optional field is either trimmed by stringMasker or replaced by a dash, so
                // no stored optional value is empty. For instance, a message of "  hello  " is
                // stored as hello, and a null stage becomes a dash.
                log.putData(SUBCATEGORY, stringMasker(subCategory));
            }
            else
            {
                log.putData(SUBCATEGORY, "-");
            }
            if(!CommonUtil.isEmpty(stage))
            {
                log.putData(MILESTONE, stringMasker(stage));
            }
            else
            {
                log.putData(MILESTONE, "-");
            }
            if(!CommonUtil.isEmpty(message))
            {
                log.putData(MESSAGE, stringMasker(message));
            }
            else
            {
                log.putData(MESSAGE, "-");
            }
            if(!CommonUtil.isEmpty(addlInfo1))
            {
                log.putData(ADDL_INFO_1, stringMasker(addlInfo1));
            }
            else
            {
                log.putData(ADDL_INFO_1, "-");
            }
            if(!CommonUtil.isEmpty(addlInfo2))
            {
                log.putData(ADDL_INFO_2, stringMasker(addlInfo2));
            }
            else
            {
                log.putData(ADDL_INFO_2, "-");
            }
            if(!CommonUtil.isEmpty(addlInfo3))
            {
                log.putData(ADDL_INFO_3, stringMasker(addlInfo3));
            }
            else
            {
                log.putData(ADDL_INFO_3, "-");
            }
			// The entry is queued only after every field has been set, because the handler may
			// process it as soon as it is queued.
			wmsTPE.execute(log);
            if(StatsConf.isWmsLoggerStatsEnabled())
            {
                // Usage stats are counted when the entry is queued, not when a sink accepts it, so
                // a later insert failure is still counted here.
                StatsDB.addData("sst_server_side_usage", service, prd, category, (status == 1 ? "success" : "failure"), 1);
            }
        }
        catch(Exception e)
        {
            LoggingUtil.recordException(e);
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while adding log in queue, prd=" + prd + " service=" + service + " entityId=" + entityID + " category=" + category, e);
        }
    }
	
    /**
     * Trims the string to at most 30 characters
     * @param message
     * @return trimmedstring, or an empty string on failure
     */
    private static String stringMasker(String message)
    {
        // A null input throws at trim, and the catch below turns that into an empty string.
        // printLog calls this only with non-empty values.
        try
        {
            String trimmedString = message.trim();
            // Example: a 45-character input keeps its first 30 characters. Padding is removed
            // before the length check, so 32 characters with three leading spaces keep all 29
            // remaining.
            return trimmedString.length() <= 30 ? trimmedString : trimmedString.substring(0, 30);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Unable to trim string = " + message, e);
            return "";
        }
    }
	
    /**
     * This API is used for admin UI operations
     * @param header verb and oprs
     * @param params datas
     * @return Map responseMap
     */
    public static Map<String, Object> handleAdminOperation(Map<String, String> header, Map<String, String> params)
    {
        // Only the fetch operation is served: params data holds the serialized filter map, and the
        // result list goes back serialized under result with status 200. Any other opr, including
        // a missing one, gets 500 with Invalid Opr, and a thrown exception gets 500 with a
        // different message.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        try
        {
            LOGGER.info("WMSLOG--> Header : " + header + " param : " + params);	            
            String opr = header.get("opr");
            if("fetch".equals(opr))
            {
                // data must deserialize to a map of string values, because fetchLogs casts each
                // filter value to String.
                Map<String, Object> columnData = (Map<String, Object>) HttpDataWraper.getObject(params.get("data"));
                responseMap.put("status", 200);
                responseMap.put("result", HttpDataWraper.getString(fetchLogs(columnData)));
            }
            else
            {
                LOGGER.info("WMSLOG --> opr : " + opr);
                responseMap.put("status", 500);
                responseMap.put("result", "Invalid Opr");
            }
        }
        catch(Exception e)
        {
            StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), ComponentConstants.WMSLOGGER_ENUM.ERROR_WHILE_FETCHING_LOGS.getErrorCode(), 1L);
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while handling wms logger operations", e);
            responseMap.put("status", 500);
            responseMap.put("result", "Error inside handle opr");
        }
        return responseMap;
    }

    /**
     * This method is used to fetch the logs from cassandra and return the data in necessary format
     * @param columnData
     * @return List resultset
     */
    private static List<Map<String, Object>> fetchLogs(Map<String, Object> columnData)
    {
        // Walks the tables that LoggingUtil.getCFList returns for the range, in order, and stops
        // once 100 rows are gathered. Each query asks only for the rows still missing: if the
        // first table yields 60 rows, the second is limited to 40. A failing table is logged and
        // skipped. A missing or unparsable stime or etime lands in the outer catch and yields an
        // empty list.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try
        {
            Long stime = Long.parseLong((String) columnData.get("stime"));
            Long etime = Long.parseLong((String) columnData.get("etime"));
            // Times below 1 return no rows without querying Cassandra.
            if (stime < 1L || etime < 1L)
            {
                return result;
            }
            ArrayList<String> cfList = LoggingUtil.getCFList(stime, etime);
            for (String cfName : cfList)
            {
                try
                {
                    if (result.size() >= 100)
                    {
                        break;
                    }
                    int limit = 100 - result.size();
                    Statement statement = getSelectStatement(
                            cfName,
                            (String) columnData.get("service"),
                            (String) columnData.get("prd"),
                            (String) columnData.get("entityid"),
                            (String) columnData.get("category"),
                            (String) columnData.get("subcategory"),
                            (String) columnData.get("reqid"),
                            (String) columnData.get("addlinfo1"),
                            (String) columnData.get("addlinfo2"),
                            (String) columnData.get("addlinfo3"), stime,
                            etime, limit);
                    ResultSet resultset = QueryExecutor.execute(session, statement);
                    for (Row row : resultset)
                    {
                        Map<String, Object> rowDetails = new LinkedHashMap<String, Object>();
                        rowDetails.put("entityid", row.getString("entityid"));
                        rowDetails.put("service", row.getString("service"));
                        rowDetails.put("prd", row.getString("prd"));
                        rowDetails.put("category", row.getString("category"));
                        rowDetails.put("subcategory", row.getString("subcategory"));
                        rowDetails.put("message", row.getString("message"));
                        rowDetails.put("milestone", row.getString("milestone"));
                        // The time value is rebuilt from the row's time_uuid, since no separate
                        // time column is written by getInsertStatement.
                        rowDetails.put("time", LoggingUtil.getTimeStamp(row.getUUID("time_uuid")));
                        rowDetails.put("reqid", row.getString("reqid"));
                        rowDetails.put("status", row.getShort("status"));
                        rowDetails.put("addlinfo1", row.getString("addlinfo1"));
                        rowDetails.put("addlinfo2", row.getString("addlinfo2"));
                        rowDetails.put("addlinfo3", row.getString("addlinfo3"));
                        result.add(rowDetails);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "WMSLOG --> Error while processing data from cf :" + cfName, e);
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "WMSLOG--> Error while getting logs for column datas : " + columnData, e);
        }

        return result;
    }
	
    /**
     * This method is used to fetch the logs from zlogs and return the data in necessary format
     * @param columnData
     * @param zlogsInfo
     * @param startRange
     * @param endRange
     * @return List result
     * @throws Exception
     */
    public static List<Map<String, Object>> fetchLogsFromZLogs(Map<String, Object> columnData, Map<String, String> zlogsInfo, long startRange, long endRange) throws Exception
    {
        // Unlike fetchLogs, this logs and rethrows errors, so callers must handle failures. Rows
        // are renamed back to the keys fetchLogs returns, so both sources give maps with the same
        // keys in the same order.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try
        {
            Map<String, Object> response = fetchZLogs(columnData, zlogsInfo, startRange, endRange);
            List<Map<String, Object>> resultSet = (List<Map<String, Object>>) response.get("docs");
            // No docs when zlogs is not configured
            if (resultSet == null)
            {
                return result;
            }
            for (Map<String, Object> row : resultSet)
            {
                Map<String, Object> rowDetails = new LinkedHashMap<String, Object>();
                rowDetails.put("entityid", row.get(ZLOG_CONSTANTS.ENTITY_ID));
                rowDetails.put("service", row.get(SERVICE));
                rowDetails.put("prd", row.get(PRD));
                rowDetails.put("category", row.get(CATEGORY));
                rowDetails.put("subcategory", row.get(SUBCATEGORY));
                rowDetails.put("message", row.get(MESSAGE));
                rowDetails.put("milestone", row.get("stage"));
                rowDetails.put("time", row.get("_zl_timestamp"));
                rowDetails.put("reqid", row.get("request_id"));
                rowDetails.put("status",row.get("status"));
                rowDetails.put("addlinfo1", row.get("additional_info1"));
                rowDetails.put("addlinfo2", row.get("additional_info2"));
                rowDetails.put("addlinfo3", row.get("additional_info3"));
                result.add(rowDetails);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "WMSLOG--> Error while getting logs for column datas : " + columnData, e);
            throw e;
        }
        return result;
    }
	
    /**
     * This method is used to fetch the logs from zlogs
     * @param columnData
     * @param zlogsInfo
     * @param startRange
     * @param endRange
     * @return Map result
     * @throws Exception
     */
    public static Map<String, Object> fetchZLogs(Map<String, Object> columnData, Map<String, String> zlogsInfo, long startRange, long endRange) throws Exception
    {
        // Returns an empty map when no url is configured, and fetchLogsFromZLogs turns that into
        // an empty list through its null docs check. Otherwise the search is a single HTTP GET to
        // the url plus /wmsMultiServiceSearchISC, carrying a signature from SecurityUtil.sign.
        // Connection and response errors are logged and rethrown.
        String url = zlogsInfo.get("url");
        Map<String, Object> result = new HashMap<String, Object>();
        if (CommonUtil.isEmpty(url))
        {
            LOGGER.warning("WMSLOG --> ZLogs url not configured");
            return result;
        }
        // Equal bounds are allowed. Only an end below the start is rejected, and the check happens
        // before any request is made.
        if (endRange < startRange)
        {
            throw new Exception("Invalid range");
        }
        try
        {
            HttpConnection connection = new HttpConnection(url + "/wmsMultiServiceSearchISC", 10 * 1000, 30 * 1000);
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("appid", zlogsInfo.get("appid"));
            params.put("services", zlogsInfo.get("services"));
            // The date window comes from the filter's stime and etime strings. startRange and
            // endRange travel separately as the range parameter, so 0 and 49 are sent as 0-49.
            params.put("fromDateTime", LoggingUtil.getDate((String) columnData.get("stime")));
            params.put("toDateTime", LoggingUtil.getDate((String) columnData.get("etime")));
            params.put("query", getZLogSelectStatement(
                                    (String) columnData.get("service"),
                                    (String) columnData.get("prd"),
                                    (String) columnData.get("entityid"),
                                    (String) columnData.get("category"),
                                    (String) columnData.get("subcategory"),
                                    (String) columnData.get("reqid"),
                                    (String) columnData.get("addlinfo1"),
                                    (String) columnData.get("addlinfo2"),
                                    (String) columnData.get("addlinfo3")));
            params.put("range", startRange + "-" + endRange);
            params.put("iscsignature", SecurityUtil.sign());
            connection.setProxy(null);
            result = (Map<String, Object>) connection.doGet(params, null);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "WMSLOG--> Error while getting logs for column datas : " + columnData, e);
            throw e;
        }
        return result;
    }
	
    /**
     * Forms ZLogs query string
     * @param service
     * @param prd
     * @param entityID
     * @param category
     * @param subCategory
     * @param reqid
     * @param addlInfo1
     * @param addlInfo2
     * @param addlInfo3
     * @return String zlogQuery
     */
    private static String getZLogSelectStatement(String service, String prd, String entityID, String category, String subCategory, String reqid, String addlInfo1, String addlInfo2, String addlInfo3)
    {
        // Builds an and-joined query of quoted values. It always filters on logtype wmslogger plus
        // the four mandatory fields and adds each optional field only when it is non-empty.
        // Example: service s1, prd p1, entityid e1, category c1 and reqid r1 give
        // logtype="wmslogger" and service="s1" and prd="p1" and entity_id="e1" and category="c1"
        // and request_id="r1". A null mandatory value is appended as the text null.
        StringBuilder zlogQuery = new StringBuilder("logtype=\"wmslogger\"");
        zlogQuery.append(" and ").append(SERVICE).append("=\"").append(escapeZLogValue(service)).append("\"");
        zlogQuery.append(" and ").append(PRD).append("=\"").append(escapeZLogValue(prd)).append("\"");
        zlogQuery.append(" and ").append(ZLOG_CONSTANTS.ENTITY_ID).append("=\"").append(escapeZLogValue(entityID)).append("\"");
        zlogQuery.append(" and ").append(CATEGORY).append("=\"").append(escapeZLogValue(category)).append("\"");
        if(!CommonUtil.isEmpty(reqid))
        {
            zlogQuery.append(" and ").append(ZLOG_CONSTANTS.REQUEST_ID).append("=\"").append(escapeZLogValue(reqid)).append("\"");
        }
        if(!CommonUtil.isEmpty(subCategory))
        {
            zlogQuery.append(" and ").append(SUBCATEGORY).append("=\"").append(escapeZLogValue(subCategory)).append("\"");
        }
        if(!CommonUtil.isEmpty(addlInfo1))
        {
            zlogQuery.append(" and ").append(ZLOG_CONSTANTS.ADDITIONAL_INFO1).append("=\"").append(escapeZLogValue(addlInfo1)).append("\"");
        }
        if(!CommonUtil.isEmpty(addlInfo2))
        {
            zlogQuery.append(" and ").append(ZLOG_CONSTANTS.ADDITIONAL_INFO2).append("=\"").append(escapeZLogValue(addlInfo2)).append("\"");
        }
        if(!CommonUtil.isEmpty(addlInfo3))
        {
            zlogQuery.append(" and ").append(ZLOG_CONSTANTS.ADDITIONAL_INFO3).append("=\"").append(escapeZLogValue(addlInfo3)).append("\"");
        }
        return zlogQuery.toString();
    }

    private static String escapeZLogValue(String value)
    {
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added in front of each quote would itself be doubled. Example: a"b\ becomes a"b\\ and
        // then a\"b\\.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    /**
     * Forms cassandra query statement
     * @param cfName
     * @param service
     * @param prd
     * @param entityID
     * @param category
     * @param subCategory
     * @param reqid
     * @param addlInfo1
     * @param addlInfo2
     * @param addlInfo3
     * @param stime
     * @param etime
     * @param limit
     * @return statement
     */
    public static Statement getSelectStatement(String cfName, String service, String prd, String entityID, String category, String subCategory, String reqid, String addlInfo1, String addlInfo2, String addlInfo3, long stime, long etime, int limit)
    {
    	// Builds one select on a single table, with equality on service, entityid, prd and
    	// category, which fetchLogs always passes from the filter map. The quoted keyspace and
    	// table names match those written by getInsertStatement.
    	Select.Selection select = QueryBuilder.select();
    	Select.Builder sql = select.all();
    	Select resultset = sql.from(QueryBuilder.quote("WMSLOG"),QueryBuilder.quote(cfName));
    	Select.Where statement = resultset.where(QueryBuilder.eq(SERVICE,service));
    	statement = statement.and(QueryBuilder.eq(ENTITYID,entityID));
        statement = statement.and(QueryBuilder.eq(PRD,prd));
        statement = statement.and(QueryBuilder.eq(CATEGORY,category));
        // Both time bounds are inclusive: from the start of stime's millisecond to the end of
        // etime's, so rows logged exactly at stime or etime are included.
        statement = statement.and(QueryBuilder.gte(TIME_UUID, UUIDs.startOf(stime)));
        statement = statement.and(QueryBuilder.lte(TIME_UUID, UUIDs.endOf(etime)));
            // Optional columns are added only when non-empty, matching the rule in
            // getZLogSelectStatement.
            if(!CommonUtil.isEmpty(subCategory))
            {
            	statement = statement.and(QueryBuilder.eq(SUBCATEGORY, subCategory));
            }
            if(!CommonUtil.isEmpty(reqid))
            {
            	statement = statement.and(QueryBuilder.eq(REQ_ID, reqid));
            }
            if(!CommonUtil.isEmpty(addlInfo1))
            {
            	statement = statement.and(QueryBuilder.eq(ADDL_INFO_1, addlInfo1));
            }
            if(!CommonUtil.isEmpty(addlInfo2))
            {
            	statement = statement.and(QueryBuilder.eq(ADDL_INFO_2, addlInfo2));
            }
            if(!CommonUtil.isEmpty(addlInfo3))
            {
            	statement = statement.and(QueryBuilder.eq(ADDL_INFO_3, addlInfo3));
            }
        // The limit is capped at 100 even if a caller passes more. fetchLogs already passes only
        // the number of rows it still needs.
        statement.limit(Math.min(limit, 100));
        // ALLOW FILTERING is added only when some optional column is filtered. A reqid filter adds
        // it, while a query on the mandatory columns and time range alone runs without it.
        if(!(CommonUtil.isEmpty(subCategory) && CommonUtil.isEmpty(reqid) && CommonUtil.isEmpty(addlInfo1) && CommonUtil.isEmpty(addlInfo2) && CommonUtil.isEmpty(addlInfo3)))
        {
            statement.allowFiltering();
        }
        return statement; 
    }
}
