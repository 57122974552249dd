/*
 * Defines numbered error catalogues for nineteen server modules and builds lookup tables from
 * them. Each nested enum holds a module code and a module name in static fields, and each of its
 * constants carries an error code and a message that are unique to that module. When this class is
 * initialised, its static block walks every enum's values() and fills three tables: module code to
 * module name, module code to (error code to constant name), and module code to (error code to
 * message). Callers read the tables through the three static getters at the end, so a pair of
 * module code and error code can be turned back into a constant name and readable text.
 */
package com.adventnet.wms.servercommon.components.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static: nested enums are implicitly static, and the three tables are filled once
 * when this class is initialised, so nothing here needs an instance. The first read of a table or
 * getter runs that initialisation, which in turn loads all nineteen enums through the static
 * block.
 */
public class ComponentConstants{

    /**
     * Holds the same number as WCP_ENUM's module code, 103, but as a separate literal, so changing
     * one does not change the other; the tables use the enum's value. Being a static final int set
     * from a constant, it is inlined into callers at compile time, so reading it neither runs this
     * class's static block nor picks up an edited value until those callers are recompiled.
     */
    public static final int CID_WCP = 103;

    /**
     * Error catalogue registered under module code 100 with name StatsDB. Codes come in three
     * blocks, 1 to 6, 21 to 30 and 41 to 47, and are not declared in numeric order: 29 and 30 come
     * before 26 to 28, and 46 and 47 before 45. That does not matter, because the tables are keyed
     * by number, not by position in values().
     */
    public enum StatsDB 
    {
        INF_PROP_FILE_NOT_FOUND(1, "influxstats properties file not found"),
        STATSCONF_NOT_INITIALIZED(2,"StatsConf not initialized"),
        STATRECORD_MALFORMED(3, "StatRecord is malformed"),
        STATRECORD_NOT_INITIALIZED(4, "StatRecord is not initialized"),
        STATRECORD_COL_HEADER_MALFORMED(5, "Error in addKeyBytes"),
        STATRECORD_XML_MALFORMED(6, "StatRecord xml malformed"),
        /**
         * The codes jump from 6 to 21 here. The tables hold only numbers that some constant
         * declares, so a lookup of 7 to 20 under module 100 returns null.
         */
        STATRECORD_ERR_IN_ADD_DATA(21, "Error in addData"),
        STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADD_DATA(22, "OutOfBoundsException, either array is not defined, or extra value"),
        STATRECORD_DISPTACH_UNKNOWN_ERR(23, "Unknown error in sendData to Dispatcher method"),
        STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR(24,"String to byte conversion error"),
        STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR(25,"Error in sendData to Dispatcher"),
        /**
         * Has the same message text as code 22, so the message table alone cannot tell the two
         * apart; the name table, which stores constant names, can.
         */
        STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION(29, "OutOfBoundsException, either array is not defined, or extra value"),
        ENCODE_VALUE_EXCEPTION(30, "Encode value exception"),
        EXCEPTION_IN_STATEMENT_RESULT(26,"Error while get statementResult"),
        EXCEPTION_IN_SYSTEM_STATS(27, "Error while monitoring SystemStats"),
        EXCEPTION_IN_DISK_USAGE(28,"Error while getting size for /home folder in recordDiskUsage method"),
        /**
         * The number at the end of each of these four names is not the stored code: the tables key
         * them as 41, 42, 43 and 44, so a lookup of 400 or 404 under module 100 finds nothing.
         */
        HTTP_FIELD_TYPE_CAST_ERR_400(41,"Unacceptable request. Writing values to a field that previously accepted different value type"),
        HTTP_INFLUX_UNAUTHORIZED_ERR_401(42, "Invalid authentication credentials"),
        HTTP_DB_DOES_NOT_EXISTS_ERR_404(43, "DB not found"),
        HTTP_WRITE_IN_RP_DOES_NOT_EXISTS_ERR_500(44, "RP does not exists, or Internal Error"),
        HTTP_GET_DB_NULL(46,"Get database null"),
        HTTP_GET_MSR_NULL(47,"Get measurement null"),
        /**
         * Its message is an empty string, so the message table still holds an entry under 45; a
         * caller that only tests for null treats it as found and gets empty text, while the name
         * table gives the constant name.
         */
        STAT_DISPATCH_MANAGER_EXCEPTION_ERROR(45, ""),
        /**
         * Java allows the trailing comma before this semicolon, so a new constant can go on its
         * own line without editing the previous one.
         */
        ;

        /**
         * Read by the static block through getModuleCode as the outer key of all three tables.
         * Java forbids an enum constructor from reading a non-constant static field such as this
         * one, and the field is assigned only after every constant has been built, so the code
         * cannot be used from the constructor or stored per constant.
         */
        private static int moduleCode=100;
        /**
         * Stored as the value for 100 in the module table. It is its own string, not taken from
         * the enum's class name, so editing it changes what module lookups return.
         */
        private static String moduleName = "StatsDB";
        /**
         * Must be unique within this enum: the static block puts each constant into a HashMap
         * keyed by this number, in values() order, so a second constant with the same code would
         * replace the first one's name and message without any error.
         */
        private final int errorCode;
        private final String errorMessage;
        
        /**
         * Enum constructors are implicitly private; only the constant declarations above call it,
         * and it stores both arguments unchanged in the final fields.
         */
        StatsDB(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Returns a number that is unique only inside this enum: code 1 exists in every catalogue
         * here, so it identifies an error only together with getModuleCode.
         */
        public int getErrorCode()
        {
            return this.errorCode;
        }

        /**
         * Returns the text given at declaration, which may be empty; the static block stores this
         * value in the message table under getErrorCode.
         */
        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        /**
         * Static, so it answers for the enum type, not for a constant; every StatsDB constant
         * shares this one name.
         */
        public static String getModuleName(){
            return moduleName;
        }
        /**
         * Static like getModuleName. The static block calls it to get the outer key of the module
         * table and of both error tables.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 101 with name BufferedQueue, in blocks 1 to 3,
     * 21 to 30 and 41 to 42. Thirteen of its fifteen constants have an empty message, so for those
     * the name table, which holds constant names, gives the only readable result of a lookup.
     */
    public enum BufferedQueue 
    {
        DISK_SIZE_EXCEEDED(1,""), 
        DISKCONTROLLER_INIT_FAILED(2,""), 
        FST_JAR_MISSING(3,""),
        FST_WRITE(21,""),
        FST_CLOSE_ON_WRITE(22,""),
        DISK_SIZE_EXDEED_ONNWRITE(23,""),
        LOCK_DATA_AVAILABLE(24,""), 
        INTERRUPTED_ON_LAST_FILE(25,""), 
        INTERRUPT_IF_EMPTY(26,""), 
        SAVE_TO_FILE_FAIELD(27,""), 
        FILE_DROPPED_FAILED_TO_SAVE(28,""), 
        /**
         * One of the two entries here with non-empty text; lookups of 29 and 30 under module 101
         * return these messages, and the other codes return empty strings.
         */
        RUNTIME_EXCEPTION_MESSAGE_NULL(29,"RuntimeException message is null"), 
        ERROR_IN_RUNTIME_EXCEPTION(30,"Error in RuntimeException"), 
        FST_READ(41,""), 
        FST_CLOSE_ON_READ(42,""),
        ;
        /**
         * Outer key for this enum in all three tables. Another enum must not reuse 101, or the
         * later put in the static block would replace these entries.
         */
        private static int moduleCode=101;
        private static String moduleName = "BufferedQueue";
        private final int errorCode;
        private final String errorMessage;
        
        /**
         * Stores the code as given; uniqueness is not checked here, so a repeated code would show
         * up only as an overwritten entry in the static block's maps.
         */
        BufferedQueue(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 102 with name TES, in blocks 1 to 4, 21 to 24
     * and 41 to 48.
     */
    public enum TES 
    {
        TES_INITIALIZATION_FAILED(1,"TaskExecutorService Initialization failed"),
        TM_INITIALIZATION_FAILED(2,"TaskManager Initialization failed"),
        TE_INITIALIZATION_FAILED(3,"TaskEngine Initialization failed"),
        TASK_NOT_FOUND(4, "WMSTask Class not found"),
        TM_DELEGATE_FAILED(21,"Failed to delegate the event"),
        TM_CHAIN_FAILED(22,"Failed to chain the event"),
        TE_HANDLE_STOPPED(23,"TaskEngine is stopped from taking new event"),
        TE_CHAIN_STOPPED(24,"TaskEngine is stopped for chaining new event"),  
        TASKQUEUEGROUP_EXCEPTION(41,"Exception While Processing in TES"),
        WMS_QUEUE_SCHEDULER_EXCEPTION(42,"Exception While Processing in WMS Queue Scheduler"),        
        TE_HANDLE_ERR(43,"Thread killed because of Error while processing"),
        /**
         * Has the same text as code 45 on the next line; only the code or the name table tells the
         * two apart.
         */
        TE_HANDLE_EXP(44,"Exception occured while processing"),
        TE_PROCESS_EXP(45,"Exception occured while processing"),
        INVALID_TASK(46,"Event opr is invaild"),
        WMS_QUEUE_SCHEDULER_ERROR(47,"Error While Processing in WMS Queue Scheduler"),
        /**
         * The last constant has no trailing comma and the semicolon is on the next line, so a
         * constant appended after it needs a comma added here first or the enum will not compile.
         */
        INVALID_VERSION(48,"Event version is invaild")
        ;
        /**
         * Outer key 102 for TES in the module table and in both error tables.
         */
        private static int moduleCode=102;
        private static String moduleName = "TES";
        private final int errorCode;
        private final String errorMessage;
        
        TES(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 103, the same number as CID_WCP. Its module
     * name is WCP rather than the type name, so the module table returns WCP for 103. Codes run 1
     * to 13, 21 to 58 and 61 to 66.
     */
    public enum WCP_ENUM
    {
    	WCP_NOT_INITIALIZED(1, "WCP is not initialised"),
 	   	SESSION_MANAGER_NOT_INITIALIZED(2, "WCP SessionManager is not initialised"),
 	   	CONNECTION_POOL_NOT_INITIALIZED(3, "WCPConnPool Not Initialized"),
 	   	SEEDS_EMPTY(4, "Seeds map is empty"),
 	   	GETTING_SEEDS_MAP(5, "Exception occurs while getting seeds from admin"),
 	   	UPDATE_CONNECTIONS(6, "Exception occurs while refersh seeds"),
 	   	CREATE_CONNECTIONS(7, "Exception occurs when creating startup connections"),
 	   	CREATE_CONNECTION_FAILED(8, "Create connection failed due to Ip not present in the seeds map"),
 	   	CREATE_CONNECTION_FAILED_MAX_LIMIT_REACHED(9, "Create new connection failed due to max connections limit exceeds"),
 	   	EXCEPTION_IN_GET_ACCESS_TOKEN(10, "Exception occurs while getting access token"),
 	   	EXCEPTION_IN_VERIFY_ACCESS_TOKEN(11, "Exception occurs while verifying access token"),
 	   	WCP_SECURITY_FAILED(12, "WCP Security check failed while creating connection"),
 	   	EXCEPTION_IN_VERIFY_ACCESS_TOKEN_FOR_API(13,  "Exception occurs while verifying access token for API"),
 	   	
        /**
         * The entries 21 to 24 differ only in the packet kind named in their text, so the code
         * alone is what separates them in the tables.
         */
        NO_VALID_SESSION_FOUND_ON_NOTIFY(21, "No valid session found to send notify packet"),
        NO_VALID_SESSION_FOUND_ON_META(22, "No valid session found to send meta packet"),
        NO_VALID_SESSION_FOUND_ON_CONTROL(23, "No valid session found to send control packet"),
        NO_VALID_SESSION_FOUND_ON_RESPONSE(24, "No valid session found to send response packet"),
 	   	SEND_DATA_WCP_NOT_INITIALIZED(25, "SendData failed due to WCP not initialised"),
 	   	SEND_DATA_SESSION_MANAGER_NOT_INITIALIZED(26, "Session Manager not initialised"),
 	   	SEND_DATA_FAILED(27, "Exception occurs while sending data"), 	   	
 	   	SEND_REQUEST_FAILED(28, "Exception occurs while sending request"),
 	    SEND_BROADCAST_REQUEST_FAILED(29, "Exception occurs while sending broadcast request"),
 	    SESSION_ID_NULL(30, "Session id is null while sending data"),
 	    
 	   	INVALID_PACKET_TYPE_SENT_FROM_CLIENT(31, "Invalid packet type sent from the client"),
 	   	INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT(32, "Receieved invalid packet type in client"),
 	   	INVALID_PACKET_TYPE_SENT_FROM_SERVER(33, "Invalid packet type sent from the server"),
 	   	INVALID_PACKET_TYPE_RECEIVED_IN_SERVER(34, "Invalid packet type received in the server"),
 	   	INVALID_ACK_PACKET_TYPE_SENT_FROM_CLIENT(35, "Invalid ack packet type received sent from the client"),
 	   	INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT(36, "Invalid ack packet type received in the client"),
 	   	INVALID_ACK_PACKET_TYPE_RECEIVED_IN_SERVER(37, "Invalid ack packet type received in the server"),
 	   	SEND_CB_REQUEST_FAILED(38, "Exception occurs while sending CBRequest"),
 	   	SEND_CONTROL_PACKET_FAILED(39, "Exception occurs while sending control packet"),
 	   	/**
 	   	 * The same name and the same code, 40, also appear in FTS; only the module code, 103 here
 	   	 * and 107 there, keeps the two entries apart in the tables.
 	   	 */
 	   	SEND_DATA_TO_DC_FAILED_ONDEMAND(40, "SendDataToDc failed. Trying to send via on demand connection pool"),
 	   	CLOSE_UN_APPROVED_CONNECTION(41, "Exception occurs while closing un approved connection"),
 	   	ON_CLOSE_FAILED(42, "Exception occurs while OnClose connection"),
 	   	RECONNECTION_FAILED(43, "Exception occurs while reconnecting"),
 	   	IP_NOT_PRESENT_IN_SEEDS_MAP(44, "Ip is not present in the seeds map - sendData failed"),
 	   	QUEUE_NOT_PRESENT_FOR_IP(45, "BufferedQueue is not available for Ip"),
 	   	EXCEPTION_IN_DATA_FILTER(46,"Exception occurs in doFilterForData"),
 	   	EXCEPTION_IN_REQUEST_FILTER(47, "Exception occurs in doFilterForRequest"),
 	   	EXCEPTION_IN_DATA_LISTENER(48, "Exception occurs in onMessage - wcp listener"),
 	   	EXCEPTION_IN_REQUEST_SERVLET(49, "Exception occurs in wcpService - wcp servlet"),
 	   	CB_LISTENER_NOT_FOUND(50, "Call back listener not found for the given context"),
 	   	LISTENER_NOT_FOUND(51, "listener not found for the given context"),
 	   	WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_API(52, "Write invoked after response stream closed - WCPAPIListener"),
 	   	WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_SRV(53, "Write invoked after response stream closed - WCPSrvListener"),
 	   	WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_AR(54, "Write invoked after response stream closed - WCPARListener"),
 	   	/**
 	   	 * Declared as 58 before 55 to 57; the order has no effect, since the maps key on the
 	   	 * number.
 	   	 */
 	   	NIO_RECONNECTION_FAILED(58, "Exception occurs while reconnecting"),
 	   	EXCEPION_IN_NIO_POLL(55, "Exception occurs while reconnecting"),
		INVALID_CONTROL_TYPE_RECEIVED(56, "Invalid control type received"),
 	   	INVALID_IDB_CB_PACKET_TYPE_RECEIVED(57, "Invalid IDB-CB packet type received"),
 	   	
 	   	SEND_META_PACKET_FAILED(61, "Exception occurs while sending meta packet"),
 	   	SEND_CB_NOTIFY_TO_API_FAILED(62, "Exception occurs while sending notify data to api"),
 	   	SEND_CB_NOTIFY_FAILED(63, "Exception occurs while sending CB Notify"),
 	   	
 	   	CONNECTION_IS_NOT_ALIVE(64, "WCP Connection is not aLive on client end"),
 	   	MISSING_PARAMS_IN_DATA_FILTER(65, "IP or PoolName is missing in filterResponse of doFilterForData"),
        /**
         * Last of the 61 to 66 block; the trailing comma and the semicolon on the next line let
         * new constants be appended after it.
         */
        INVALID_DESTINATION_DC(66, "Given DestinationDC is Invalid or Current DC"),
 	   	;
 	   	
        /**
         * Equal to CID_WCP, but a separate literal; the static block uses this field, not that
         * constant, as the table key.
         */
        private static int moduleCode=103;
        private static String moduleName = "WCP";
        private final int errorCode;
        private final String errorMessage;
        
        /**
         * Like the other enums' constructors, it only stores the two values; per-module data stays
         * in the static fields.
         */
        WCP_ENUM(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        /**
         * Returns WCP, which the static block stores for 103 in the module table.
         */
        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 104 with name WFS. Every constant here has an
     * empty message, so each of its 24 codes maps to an empty string in the message table, and the
     * name table is the only source of readable text. Codes come in blocks 1 to 6, 11 to 18, 21 to
     * 23 and 31 to 37.
     */
    public enum WFS_ENUM 
    {
        WFS_NOT_INITIALIZED(1, ""), 
        WFS_CONF_NOTINITIALIZE(2, ""), 
        WFS_CASSANDRA_NOTINITIALIZE(3, ""),
        WFS_DFS_NOTINITIALIZE(4, ""), 
        WFS_INFLUXSTATS_NOTINITIALIZE(5, ""),
        WFS_CONF_ERROR(6, ""),
        
        WFS_CLEANUP_FAILED(11,""),
        WFS_BLOCKID_NULL(12,""),
        WFS_LOAD_FAILURE(13,""),
        WFS_DELETE_FAILURE(14,""),
        WFS_DELETE_SCOPEID_NULL(15,""),
        WFS_SAVE_EXCEPTION(16,""),
        WFS_READ_FAILURE(17,""),
        WFS_GETWFD_FAILURE(18,""),
        DFS_READ_FAILED(21,""), 
        DFS_WRITE_FAILED(22,""), 
        DFS_DELETE_FAILED(23,""), 
        WFS_CASSANDRA_GETLIST_FAILED(31,""), 
        WFS_CASSANDRA_INSERT_FAILED(32,""), 
        WFS_CASSANDRA_DELETE_FAILED(33,""), 
        
        WFS_CASSANDRA_ATTIC_INSERT_FAILED(34,""), 
        WFS_CASSANDRA_ATTIC_DELETE_FAILED(35,""), 
        WFS_CASSANDRA_GETFILELIST_FAILED(36,""), 
        WFS_CASSANDRA_GETATTICLIST_FAILED(37,""), 
        ;
        /**
         * Outer key 104 that the static block uses for this enum.
         */
        private static int moduleCode=104;
        private static String moduleName = "WFS";
        private final int errorCode;
        private final String errorMessage;
        
        WFS_ENUM(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }
                
        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 105 with name WMSLOGGER, in blocks 1 to 4, 11
     * to 13, 21 to 23, 31 to 33 and the single code 41.
     */
    public enum WMSLOGGER_ENUM 
    {
        WMSLOGGER_NOT_INITIALIZED(1, "WmsLogger Not Initialised"), 
        FAILED_TO_LOAD_CONF(2, "Unable to find wmslogger.conf file"), 
        /**
         * CASSANDRADB declares a constant with the same name, code 3 and message; only the module
         * code, 105 here and 106 there, tells them apart, so a name or code on its own is
         * ambiguous.
         */
        SESSION_INITIALISATION_FAILED(3,"Error creating a session"),
        ERROR_VALIDATE_GACKEY(4,"Error validating GAC key"),
        
        UNAVAILABLE_EXCEPTION(11, "cassandra ip reached down state"), 
        NO_HOST_AVAILABLE_EXCEPTION(12, "No cassandra ips available"), 
        AUTHENTICATION_EXCEPTION(13, "Authentication Error, scheduled retry"), 

        MISSING_PARAM(21, "Logs with null values"),
        INVALID_QUERY_EXCEPTION(22, "Invalid Query"), 
        WRITE_TIMEOUT_EXCEPTION(23, "Write timeout"), 
        
        READ_TIMEOUT_EXCEPTION(31, "Read Timeout"), 
        QUERY_EXECUTION_EXCEPTION(32, "Error while executing query"), 
        ERROR_WHILE_FETCHING_LOGS(33, "Error while fetching logs"), 
        
        UNHANDLED_EXCEPTION(41, "Unhandled Exception"), 
        ;
        /**
         * Outer key 105; module codes here rise by one per enum from 100 to 107.
         */
        private static int moduleCode=105;
        private static String moduleName = "WMSLOGGER";
        private final int errorCode;
        private final String errorMessage;
        
        WMSLOGGER_ENUM(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 106 with module name CassandraDB, which differs
     * in case from the type name; codes come in blocks 1 to 4, 21 to 27, 41 to 42 and the single
     * code 61.
     */
    public enum CASSANDRADB 
    {
        COMPRESSION_JAR_NOT_PRESENT(1, "JAR required for compression option not present"), 
        AUTHENTICATION_FAILURE(2, "Authentication failed when connecting to cluster"), 
        SESSION_INITIALISATION_FAILED(3, "Error creating a session"), 
        INIT_WITHOUT_TPINV(4, "Connection to cluster was initialised/attempted without the use of TPInventory manager"),

        /**
         * The space before the opening parenthesis in these constants is only whitespace and
         * changes nothing about the stored code or message.
         */
        QUERY_VALIDATION_EXCEPTION (21, "Error occurred during validation of query passed"), 
        INVALID_QUERY_EXCEPTION (22, "Invalid Query"),
        WRITE_TIMEOUT (23, "Write timeout"),
        READ_TIMEOUT (24, "Read Timeout"),
        UNSUPPORTED_FEATURE_IN_PROTOCOL_VERSION (25, "Unsupported feature in the protocol version used"),
        QUERY_EXECUTION_EXCEPTION (26, "Error while executing query"),
        /**
         * Same text as code 12 in WMSLOGGER_ENUM, but stored here as 27 under module 106, so the
         * same message has different codes in the two modules.
         */
        NO_HOST_AVAILABLE_EXCEPTION(27, "No cassandra ips available"), 
        
        FAILED_SESSION_CLOSE (41, "Failed to close the connection to the session"), 
        FAILED_CLUSTER_CONNECTION_CLOSE (42, "Failed to close connection to the cluster"),
        
        UNHANDLED_EXCEPTION(61, "Unhandled Exception"),
        ;
        /**
         * Outer key 106; the module table maps it to CassandraDB.
         */
        private static int moduleCode=106;
        private static String moduleName = "CassandraDB";
        private final int errorCode;
        private final String errorMessage;
        
        CASSANDRADB(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 107 with name FTS, in blocks 1 to 11, 21 to 44
     * and 61 to 69.
     */
    public enum FTS 
    {
        FTS_NOT_INITIALIZED(1, "FTS is not initialised"),
        /**
         * WCP_ENUM has a constant of the same name with code 1 and different text; here it is 2,
         * so the text a caller gets depends on the module code it supplies.
         */
        WCP_NOT_INITIALIZED(2, "WCP is not initialised"),
        LOCAL_FILEPATH_IS_EMPYTY(3, "Given LocalFilePath is Empty"),
        LOCAL_FILE_NOT_EXIST(4, "Given file is not exist"),
        EXCEPION_IN_CREATE_CONNECTION_POOL(5, "Exception while creating WCP Connection Pool"),
        EXCEPION_IN_SEND_WCP_REQUEST(6, "Exception occurs while sending wcp request"),
        FTS_INIT_FAILED_WCP_NOT_INITIALISED(7, "FTS Initialisation failed due to wcp is not initialised"),
        FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET(8, "Exception while registerFTSWCPservlet"),
        FTS_INIT_FAILED_EXCEPTION_IN_NIO_INIT(9, "Exception while Init NIO"),
        EXCEPTION_IN_CREATE_TEMP_FILE(10, "Exception while createTempFile"),
        FTS_FILE_COPY_EXCEPTION (11, "An exception occurred while attempting to copy the file"),

        FTS_RESPONSE_FAILED(21, "FTResponse for wcp request failed"),
        EXCEPTION_IN_STREAMING(22, "Exception occurs while streaming"),
        IOEXCEPTION_IN_CLOSING_RAF(23, "IOException while closeing RAF"),
        EXCEPTION_IN_CLOSING_URL_CONNECTION(24, "Exception while closing FTUrlConnection"),
        WMSEXCEPTION_IN_FTURL_CONNECTION(25, "WMSException in FTUrlConnection"),
        IOEXCEPTION_IN_FTURL_CONNECTION(26, "IOException in FTUrlConnection"),
        EXCEPTION_IN_FTURL_CONNECTION_ON_CONNECT(27, "Exception in FTUrlConnection-OnConnect"),
        FTS_STREAMING_FAILED(28, "FTS Streaming Failed"),
        FTS_NOT_INITIALIZED_AT_SERVER(29, "FTS not initialised at Server Side"),
        EXCEPTION_IN_FTS_WCP_SERVLET(30, "Exception while converting FTRequest"),
        FTS_GET_LISTENER_NOT_FOUND(31, "FTS GetListener is not found"),
        NO_READ_PERMISSION(32, "Denied Read - No Read Permission"),
        EXCEPTION_IN_FTS_GET_LISTENER(33, "Exception in FTSGetListener"),
        FTS_PUT_LISTENER_NOT_FOUND(34, "FTS PutListener is not found"),
        NO_WRITE_PERMISSION(35, "Denied Write - No Write Permission"),
        EXCEPTION_IN_FTS_PUT_LISTENER(36, "Exception in FTSPutListener"),
        INVALID_STREAM_MODE(37, "Invalid stream mode"),
        DISK_IS_FULL(38, "Disk is Full, unable to write tempFile"),
        INVALID_WCP_REQUEST_TYPE(39, "Invalid WCP Request Type received"),
        SEND_DATA_TO_DC_FAILED_ONDEMAND(40, "SendDataToDc failed. Trying to send via on demand connection pool"),
        WCP_REQUEST_TYPE_IS_NULL(41, "WCP Request Type is null or empty"),
        FTS_RESPONSE_NULL(42,"FTResponse is null from wcp request"),
        FILE_NOT_EXIST_GET(43, "File Not Exist - GET"),
        WCP_RESPONSE_IS_NULL(44, "WCP Response is null for internal request"),
        
        EXCEPTION_IN_MOVING_FILE(61, "Exception while moving file"),
        EXCEPTION_IN_IDB_FTS_PUT_SERVLET_ON_DATA(62, "Exception in IDB FTStreamPutServlet onData"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_DATA(63, "Exception in IDB FTStreamPutServlet onData"),
        FAILED_TO_MOVE_THE_FILE(64, "Failed to move the file"),
        EXCEPTION_IN_REGISTER_SERVLET_INFO(65, "Exception in registerServletInfo"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_SAME_DC_FTURL_CONNECTION(66, "Exception while making Same-Dc FTUrlConnection"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_INER_DC_FTURL_CONNECTION(67, "Exception while making Inter-Dc FTUrlConnection"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_HEADER_COMPLETION(68, "Exception in IDB FTStreamGetServlet OnHeaderCompletion"),
        
        /**
         * Follows a blank line but is just the next code, 69, in the block that starts at 61.
         */
        VERIFY_CHECKSUM_FAILED(69, "Verify md5sum failed"),
        ;
        /**
         * Outer key 107, the last of the consecutive codes from 100; the enums below jump to 112
         * and then 1000.
         */
        private static int moduleCode=107;
        private static String moduleName = "FTS";
        private final int errorCode;
        private final String errorMessage;
        
        FTS(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 112 with name ZVPDATA; codes are 1 to 3, 51 to
     * 55 and 101. The static block needs only that no two enums share a module code, not that the
     * codes be consecutive.
     */
    public enum ZVPDATA
    {
    	CLOSING_QUEUE_FLOODED_SESSION(1,"Closing inactive sessions"),
    	ZVPDATA_PRECHECK_IPS_FAILURE(2, "ZVPDATA PreCheck IP Port Connection Failure"),
        ZVPDATA_PRECHECK_STATUS_ERROR(3, "ZVPDATA PreCheck Status Exception"),
        
    	UNABLE_TO_REGENERATE_DATACHUNK(51, "Unable to regenerate data chunks"),
    	REMOVE_SCTPPACKET_EXCEPTION(52, "Exception in removeSCTPPacket"),
    	PROCESS_SCTPPACKET_EXCEPTION(53, "Exception in processSCTPPacket"),
    	SEND_MEXPACKETTOCLIENT_EXCEPTION(54, "Exception in sendMEXPacketToClient"),
		ISC_MEXPACKET_DROPPING(55, "InterServer Notification Drop"),
		/**
		 * The only entry in the 101 block; any code from 56 to 100 under 112 returns null.
		 */
		UNKNOWN_SCTPPACKET(101, "Unknown SCTP Packet"),
    	;
        private static int moduleCode=112;
        private static String moduleName = "ZVPDATA";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPDATA(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 1000 with name ZVPINTERCOMM, in blocks 1 to 15
     * and 101 to 102.
     */
    public enum ZVPINTERCOMM
    {	
    	INTC_NO_FILE_DATA(1, "InterComm No File Data"),
    	INTC_CONNECT_ERROR(2, "InterComm Connect Error"),
    	INTC_CONN_INTERUPT(3, "InterComm Connect Interupt"),
    	INTC_SSL_EXCEPTION(4, "InterComm SSL Exception"),
    	INTC_CONN_WRITE_ERROR(5, "InterComm Connection Write Error"),
    	INTC_ACK_TIMEOUT(6, "InterComm Ack Timeout"),
    	INTC_CLEAR_TASK(7, "InterComm Clear Task"),
    	INTC_CONNPOOLIDLE(8, "InterComm Connect Pool Idle"),
    	/**
    	 * Codes 9 and 10 differ only by queue priority in name and text; the code is what the
    	 * tables key on.
    	 */
    	INTC_HPQUEUELIMITREACHED(9, "High Priority Queue Overflow"),
    	INTC_LPQUEUELIMITREACHED(10, "Low Priority Queue Overflow"),
    	INTC_CONNECTION_ACTIVE(11, "InterComm Connection Active"),
    	INTC_CONNECTION_NOT_ACTIVE(12, "InterComm Connection Not Active"),
    	INTC_RESPONSE_SEND_FAILURE(13, "InterComm Respond send Failure"),
    	INTC_REQUEST_SEND_FAILURE(14 , "InterComm Request send Failure"),
    	INTC_REQUEST_EXPIRY(15 , "InterComm Request Expiry"),
    	
    	INTC_FCOPY_FAILURE(101, "InterComm FCopy Failure"),
    	INTC_FSYNC_FAILURE(102, "InterComm FSync Failure"),
    	;
    	/**
    	 * Outer key 1000; being static on the enum type, it is shared by every constant here.
    	 */
    	private static int moduleCode=1000;
        private static String moduleName = "ZVPINTERCOMM";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPINTERCOMM(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 1001 with name ZVPCONFERENCE, the largest here.
     * Codes run 1 to 44 and 100 to 149, then 201, 300 to 303, 401, 451 and 501 to 502. Its inner
     * maps are built like the others and return null for numbers in the gaps, such as 45 or 150.
     */
    public enum ZVPCONFERENCE
    {
    	MEDIA_INITIATE_ERROR(1, "Media Initiate Exception"),
		MEDIA_REDIS_ERROR(2, "Media Redis Exception"),
		MEDIA_GETAMS_ERROR(3, "Media Get Ams IP Exception"),
		MEDIA_JOIN_ERROR(4, "Join Message Not Sent To Ams"),
		MEDIA_INITIATE_AMS_ERROR(5, "Media Init To Ams Ext Failed"),
		AMS_JOIN_UNNOTIFIED_ERROR(6, "Ams Join Unnotified Error"),
		MEDIA_IPLOCATION_ERROR(7, "Media IP Localtion Url Failed"),
		AMS_INITIATE_FAILURE(8, "Ams Initiate Failure"),
        AMS_GETAMSIP_ERROR(9, "Ams GetamsIp Error"),
        AMS_JOIN_FAILURE(10, "Ams Join Failure"),
        MEDIA_IP_ALLOCATE_ERROR(11, "Media External IP Allocation Failure"),
		MEDIA_GRID_PAGE_DETAIL_ERROR(12, "Media Update Grid Page Details Error"),
		MEDIA_OFFER_ERROR(13, "Media Offer Error"),
		MEDIA_HANDLE_ANSWER_ERROR(14, "Media Handle Answer Error"),
		MEDIA_GENERATE_OFFER_ERROR(15, "Media Generate Offer Error"),
		MEDIA_HANDLE_CLOSE_SESSION_ERROR(16, "Media Error On Handle Close Session"),
		MEDIA_CLOSE_SESSION_ERROR(17, "Media Close Session Error"),
		MEDIA_HANDLE_END_SCREENSHARE_ERROR(18, "Media End Screenshare Exception"),
		MEDIA_INITIATE_SCREENSHARE_ERROR(19, "Media Init Screenshare Exception"),
        MEDIA_PRECHECK_STATUS_ERROR(20, "Media Precheck Status Exception"),
		MEDIA_PRECHECK_IPS_FAILURE(21, "Media Ip Port Connection Failed"),
		DATA_SERVER_IP_ALLOCATION_FAILED(22, "Data Server Ip Allocation Failed"),
		AMS_PRECHECK_STATUS_ERROR(23, "Ams Precheck Status Error"),
		AMS_PRECHECK_PORT_FAILED(24, "Ams Precheck Port Failed"),
        AMS_TRANSFER_CONTENT_FAILURE(25, "Ams Transfer Content Failed"),
		AMS_NOTIFY_TRANSFER_FAILURE(26, "Ams Notify Transfer Failed"),
		AMS_ADD_STREAM_FAILURE(27, "Ams Add Stream Failure"),
		MEDIA_INVALID_USERID_IN_API(28, "Media Invalid userid in api"),
		MEDIA_GET_TURN_CREDENTIALS_ERROR(29, "Media Get Turn Credentials Error"),
		AMS_MEDIA_STREAM_ERROR(30, "Ams Media Stream Error"),
		MEDIASERVER_ENDUSER_DISTANCE_LIMIT_EXCEED(31, "media server and enduser distance limit exceed"),
		AMS_MEDIA_STREAM_EXPIRED(32, "Ams Media Stream Expired"),
		MEDIA_INVALID_AUTH_TOKEN_ERROR(33, "Media invalid auth token error"),
		MAX_TIME_EXCEEDED_FOR_OBTAINING_IP_LOCATION(34, "max time exceeded for obtaining ip location"),
		AMSEXT_BMS_START_MONITOR_FAILED(35, "Ams Ext Bms Start Monitor Failed"),
		AMSEXT_BMS_END_MONITOR_FAILED(36, "Ams Ext Bms End Monitor Failed"),
		AMSEXT_BMS_RESTORE_SESSIONS_FAILED(37, "Ams Ext Bms Restore Sessions Failed"),
		AMSEXT_BMS_UNMONITORED_CALLIDS(38, "Ams Ext Bms Unmonitored Callids"),
		AMSEXT_BMS_MONITOR_ERROR(39, "Ams Ext Bms Monitor Error"),
		AMSEXT_BMS_START_MONITOR_FAILED_GRACEFUL_UPGRADE(40, "Ams Ext Bms Start Monitor Failed During Graceful Upgrade"),
		AMSEXT_BMS_END_MONITOR_FAILED_GRACEFUL_UPGRADE(41, "Ams Ext Bms End Monitor Failed During Graceful Upgrade"),
		MEDIA_INITIATE_REQ_EXPIRY(42, "Media initiate to external expired"),
		MEDIA_GEOFENCING_IP_ALLOCATION_FAILURE(43, "Media Geofencing IP Allocation Failure"),
		MEDIA_AMSIPDETAILS_UNAVAILABLE(44, "Media AMS IP Details Unavailable in Redis"),
		
		/**
		 * Starts the 100 block; 45 to 99 are unused under module 1001.
		 */
		MEDIA_RTPDECRYPT_ERROR(100, "Media RTP Packet Decryption Error"),
		MEDIA_SESSION_EXPIRED(101, "Media Active Session Expired"),
		MEDIA_RTPPACKETS_STOPPED(102,"Receiving Rtcp Packet But Rtp Packets Stopped"),
		AMS_SESSION_EXPIRED(103, "Ams Session Expired"),
		AMS_REDIS_ERROR(104, "Ams Redis Error"),
		AMS_DECODING_ERROR(105, "Ams Decoding Error"),
		AMS_VOLUME_DETECTION_ERROR(106, "Ams Volume Detection Error"),
		AMS_AUDIO_MIXING_ERROR(107, "Ams Audio Mixing Error"),
		AMS_ENCODING_ERROR(108, "Ams Encoding Error"),
		AMS_RTP_PACKETIZER_ERROR(109, "Ams Rtp Packetizer Error"),
		AMS_MEDIA_DISPATCHER_ERROR(110, "Ams Media Dispatcher Error"),
		AMS_DC_DISPATCHER_ERROR(111, "Ams DC Dispatcher Error"),
		AMS_DOWNSTREAM_EXPIRY_ERROR(112, "Ams Downstream Expiry Error"),
		AMS_INTERCOMM_PROMISE_FAILURE(113, "Ams Intercomm Promise Failure"),
		INTERCOMM_ONREQUEST_FAILURE(114, "Intercomm OnApprequest Failure"),
		INTERCOMM_ONRESPONSE_FAILURE(115, "Intercomm OnAppresponse Failure"),
		EXCEPTION_IN_INTERCOMM_REQUEST_RESPONSE(116, "Exception In Intercomm Request Response"),
		MEDIA_AUDIO_PACKET_RECEIVED_IN_MUTED_STATE(117, "Audio Packet Received In Muted State"),
		AMS_RESTORATION_LIMIT_REACHED(118, "AMS Restoration Limit Reached"),
		AMS_FAILED_IP_RETURNED_FOR_RESTORE(119, "AMS Returned Excluded or Failed IP For Restoration"),
		PRIVATE_IP_FOUND_ERROR(120, "Private IPAddress from Client"),
		INVALID_COUNTRYCODE_ERROR(121, "Invalid Countrycode from IPLocation service"),
		MEDIA_INVALID_AVSTATUS(122, "Media Invalid AV Status"),
		DC_DISPATCHER_FAILURE(123, "DC Dispatcher Failure"),
		DC_DISPATCHER_RETRY_FAILURE(124, "DC Dispatcher Retry Failure"),
		MEDIA_AMS_RESTORE_SESSIONS_ERROR(125, "Media Ams Restore Sessions Error"),
		MEDIA_INTERCOMM_DECRYPT_ERROR(126, "Media Intercomm Decrypt Error"),
		MEDIA_INTERCOMM_DECRYPT_DELAY(127, "Media Intercomm Decrypt Delay"),
		MEDIA_HANDSHAKE_SUCCESS_RECEIVED_FOR_INVALID_SESSION(128, "Media handshake success received for invalid session"),
		MEDIA_INVALID_SESSION_PACKETS_RECEIVED(129, "Media invalid session packets received exceeded maximum"),
		MEDIA_DUPLICATE_SESSION_IP_ERROR(130, "Media duplicate session ips for different users"),
		MEDIA_INVALID_ACTION_IN_OFFER(131, "Media receiving invalid action in offer"),
		MEDIA_INVALID_SOURCE_IN_OFFER(132, "Media receiving invalid source in offer"),
		MEDIA_SOURCE_ADDED_WITH_ICE_RESTART_OFFER(133, "Media source added with ice_restart offer"),
		MEDIA_RENEGOTIATE_TRIGGERED_WITH_SAME_SOURCE(134, "Media renegotiate stream offer triggered with same source"),
		TRANSFER_MEDIA_STATUS_FAILED(135, "Transfer Media Status Request Failed"),
		INVALID_HIGHER_PORT_SENT(136, "Invalid higher port sent"),
		BATCH_BACKUP_RESEND(137, "Batch Backup Resend"),
		MEDIA_CONFERENCE_OBJECT_NOT_PRESENT(138, "Media Conference object not present"),
		MEDIA_REQUEST_PROCESSING_DELAY(139, "Media Request Processing Delay"),
		MEDIA_CONFERENCE_DETAILS_NOT_SENT(140, "Media Conference details not sent to client"),
		MEDIA_UNSUPPORTED_BROWSER(141, "Media Unsupported Browser Offer"),
		MEDIA_NEW_UNKNOWN_BROWSER(142, "Media New Unknown Browser"),
		AMSEXT_INVALID_ZUID_PATTERN(143, "Ams Ext Invalid Zuid Pattern"),
		AMSEXT_START_ARCHIVING_FAILED(144, "Ams Ext Start Archiving Failed"),
		AMSEXT_STOP_ARCHIVING_FAILED(145, "Ams Ext Stop Archiving Failed"),
		AMS_DC_DISPATCH_PAUSED(146, "Ams Dc Dispatch Paused"),
		AMS_DC_DISPATCH_RESUMED(147, "Ams Dc Dispatch Resumed"),
		BATCH_ACK_EXPIRED(148, "Batch Ack Expired"),
		/**
		 * Same text as code 103 above, so a message lookup for 103 or 149 returns the same string
		 * while the name table returns different names.
		 */
		AMSRTP_SESSION_EXPIRED(149, "Ams Session Expired"),
		
		/**
		 * AMS_END_FAILURE is also 201, with the same text, in ZVPSTREAMING and ZVPARCHIVING; the
		 * module code, 1001, 1002 or 1003, chooses which entry a lookup reads.
		 */
		AMS_END_FAILURE(201, "Ams End Failure"),
		
		MEDIA_END_ERROR(300, "Media End Callback Sent Due To Time Out"),
		MEDIA_OFFER_CALLBACK_FAILED(301, "Media Offer Callback Not Sent"),
		MEDIA_CALLBACK_ERROR(302, "Media Error On Sending Callback"),
		CALL_EXPIRY_AFTER_TTL(303, "Call End Due To TTL Expiry"),
		
		INVALID_FINGERPRINT_ERROR(401, "Fingerprint Mismatch Session Closed"),
		
		AMS_TASK_REJECTED_ERROR(451, "AMS Task Rejected By Scheduled ThreadPool Error"),
		EXCEPTION_IN_SWITCHDC(501, "Exception while initiating confs after DC switch"),
		EXCEPTION_IN_INITIALISING_HIGHER_PORT(502, "Exception in initialising higher port"),
    	;
    	/**
    	 * Outer key 1001; the module table maps it to ZVPCONFERENCE.
    	 */
    	private static int moduleCode=1001;
        private static String moduleName = "ZVPCONFERENCE";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPCONFERENCE(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 1002 with name ZVPSTREAMING, in blocks 1 to 4,
     * 101 to 106 and the single code 201.
     */
    public enum ZVPSTREAMING
    {
    	MEDIA_INITIATE_STREAMING_ERROR(1, "Media Streaming Initiate Error"),
		AMS_JOIN_UNNOTIFIED_ERROR(2, "Ams Join Unnotified Error"),
		AMS_INITIATE_FAILURE(3, "Ams Initiate Failure"),
		/**
		 * Names repeat across modules with different codes: AMS_JOIN_FAILURE is 4 here, 10 in
		 * ZVPCONFERENCE and 7 in ZVPARCHIVING, so turning a name into a code needs the enum type,
		 * not just the name.
		 */
		AMS_JOIN_FAILURE(4, "Ams Join Failure"),
		AMS_INTERCOMM_DATAFAILURE(101, "Ams Intercomm Data Failure"),
		AMS_INTERCOMM_METADATAFAILURE(102, "Ams Intercomm Meta Data Failure"),
		AMS_SESSION_EXPIRED(103, "Ams Session Expired"),
		AMS_WSS_SYNC_FAILURE(104, "Ams Wss Sync Failure"),
		AMS_CHUNK_GENERATION_STOPPED(105, "Ams Chunk Generation Stopped"),
		AMS_UPSTREAM_EXPIRY(106, "Ams Upstream Expiry"),
		AMS_END_FAILURE(201, "Ams End Failure"),
    	;
        /**
         * Outer key 1002 for this enum in all three tables.
         */
        private static int moduleCode=1002;
        private static String moduleName = "ZVPSTREAMING";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPSTREAMING(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 1003 with name ZVPARCHIVING, in blocks 1 to 8,
     * 101 to 152, 201 to 202 and 301 to 303.
     */
    public enum ZVPARCHIVING
    {
    	MEDIA_INITIATE_ARCHIVING_ERROR(1, "Media Archiving Initiate Error"),
		AMS_JOIN_UNNOTIFIED_ERROR(2, "Ams Join Unnotified Error"),
		AMS_INITIATE_POSTPROCESSING_FAILED(3, "Ams Initiate Postprocessing Failed"),
		AMS_INITIATE_FAILURE(4, "Ams Initiate Failure"),
		AMS_TRANSFER_MEDIA_FAILURE(5, "Ams Transfer Media Failure"),
		AMS_FILE_CONVERSION_FAILURE(6, "Ams File Conversion Failure"),
		AMS_JOIN_FAILURE(7, "Ams Join Failure"),
		AMS_REGENERATE_ARCHIVING_FAILURE(8, "Ams Regenerate Archiving Failure"),
		AMS_INTERCOMM_DATAFAILURE(101, "Ams Intercomm Data Failure"),
		AMS_INTERCOMM_METADATAFAILURE(102, "Ams Intercomm Meta Data Failure"),
		AMS_SESSION_EXPIRED(103, "Ams Session Expired"),
		AMS_POSTPROCESSING_EXPIRED(104, "Ams Preprocessing Expired"),
		AMS_STORE_WRITE_FAILURE(105, "Ams Store Write Failure"),
		AMS_STORE_READ_FAILURE(106, "Ams Store Read Failure"),
		AMS_WFS_WRITE_FAILURE(107, "Ams Wfs Write  Failue"),
		AMS_WFS_DELETE_FAILURE(108, "Ams Wfs Delete Failure"),
		AMS_WFS_READ_FAILURE(109, "Ams Wfs Read Failure"),
		AMS_GENERATE_FILEFORMAT_FAILURE(110, "Ams Generate Fileformat Failure"),
		AMS_DFS_WRITE_FAILURE(111, "Ams Dfs Write Failure"),
		AMS_DFS_DELETE_FAILURE(112, "Ams Dfs Write Failure"),
		AMS_ARCHIVE_DELETE_FAILURE(113, "Ams Archive Delete Failure"),
		AMS_ENCRYPTION_FAILURE(114, "Ams Encryption Failure"),
		AMS_POSTPROCESSING_FAILURE(115, "Ams Post Processing Failure"),
		AMS_NODATA_ARCHIVING_SESSION(116, "Ams No Data Archiving Session"),
		AMS_NODATA_POSTPROCESSING_SESSION(117, "Ams No Data Post Processing Session"),
		/**
		 * Many entries from here on use the constant's own name as message text, as 118 and 119
		 * do, so for those both tables return the same string.
		 */
		AMS_ARCHIVING_FAILURE(118, "AMS_ARCHIVING_FAILURE"),
		AMS_UPSTREAM_EXPIRY(119, "AMS_UPSTREAM_EXPIRY"),	
		AMS_NODATA_AVAILABLE_IN_DC_POSTPROCESSING_SESSION(120, "Ams No Data Available In DC Postprocessing Session"),
		AMS_NODATA_SENT_FROM_EXT_POSTPROCESSING_SESSION(121, "Ams No Data Sent From Ext Postprocessing Session"),
		AMS_TRANSCRIPTION_FAILURE(122, "Ams Transcription Failure"),
		AMS_STRATUS_DELETE_FAILURE(123, "Ams Stratus Delete Failure"),
		AMS_POSTPROCESSING_DATA_LOSS(124, "Ams PostProcessing Data Loss"),
		AMS_DATA_NOT_SUFFICIENT_POSTPROCESSING_SESSION(125,"Ams Data Not Sufficient PostProcessing Session"),
		AMS_FETCHING_STATIC_LAYOUT_FAILED(126, "Ams Fetching static layout failed"),
		AMS_STORE_ONDISCONNECT(127, "AMS_STORE_ONDISCONNECT"),
		AMS_STORE_DISPATCHER_FAILURE(128, "AMS_STORE_DISPATCHER_FAILURE"),
		AMS_TRANSCODING_ERROR(129, "AMS_TRANSCODING_ERROR"),
		AMS_MUXING_ERROR(130, "AMS_MUXING_ERROR"),
		AMS_STORAGE_ERROR(131, "STORAGE_ERROR"),
		AMS_DISPATCH_ERROR(132, "AMS_DISPATCH_ERROR"),
		AMS_INITIATE_POSTPROCESSING_FAILED_EAR_TOKEN_MISSING(133, "AMS_INITIATE_POSTPROCESSING_FAILED_EAR_TOKEN_MISSING"),
		AMS_SAVE_BACKUP_LAYOUT_FAILED(134, "AMS_SAVE_BACKUP_LAYOUT_FAILED"),
		AMS_FETCH_BACKUP_LAYOUT_FAILED(135, "AMS_FETCH_BACKUP_LAYOUT_FAILED"),
		AMS_SCHEDULER_RESTORE_FAILED(136, "AMS_SCHEDULER_RESTORE_FAILED"),
		AMS_SESSION_RESTORE_FAILED(137, "AMS_SESSION_RESTORE_FAILED"),
		AMS_SHORT_DURATION_CALL(138, "AMS_SHORT_DURATION_CALL"),
		AMS_PACKET_LOSS_DETECTED(139, "AMS_PACKET_LOSS_DETECTED"),
		AMSRTP_SESSION_EXPIRED(140, "AMSRTP_SESSION_EXPIRED"),
		AMS_PACKET_OUT_OF_ORDER(141, "AMS_PACKET_OUT_OF_ORDER"),
		AMS_WFS_RETRY_FAILURE(142, "AMS_WFS_RETRY_FAILURE"),
		AMS_WFS_METAFILE_WRITE_FAILURE(143, "AMS_WFS_METAFILE_WRITE_FAILURE"),
		STOP_DISPATCHING_FAILED(144, "STOP_DISPATCHING_FAILED"),
		AMS_STREAM_EXPIRY(145, "AMS_STREAM_EXPIRY"),
		AMS_SESSION_EXPIRY(146, "AMS_SESSION_EXPIRY"),
		AMS_SEND_REQUEST_FAILED(147, "AMS_SEND_REQUEST_FAILED"),
		AMS_HANDLE_CONTROL_PKT_FAILED(148, "AMS_HANDLE_CONTROL_PKT_FAILED"),
		AMS_FRAME_PROCESSOR_FAILED(149, "AMS_FRAMEPROCESSOR_FAILED"),
		AMS_RTP_PROCESSOR_FAILED(150, "AMS_RTPPROCESSOR_FAILED"),
		AMS_TRANSCRIPTION_DATA_EMPTY(151, "Ams Transcription Data Empty"),
		AMS_TRANSCRIPTION_EXPIRY(152, "Ams Transcription Expiry"),
		
		/**
		 * 201 and 202 form their own block; codes 153 to 200 return null under module 1003.
		 */
		AMS_END_FAILURE(201, "Ams End Failure"),
		AMS_TIMEOUT_ON_END_CONTROLPACKET(202, "Ams Timeout On End Control Packet"),
		
		/**
		 * Last block, 301 to 303.
		 */
		AMS_ARCHIVE_CALLBACK_FAILURE(301, "Ams Archive Callback Failure"),
		AMS_ACTIVESPEAKERSLOG_CALLBACK_FAILURE(302, "Ams ActiveSpeakersLog Callback Failure"),
		AMS_HANDLEEVENT_CALLBACK_FAILURE(303, "Ams Handle Event Callback Failure"),
    	;
        /**
         * Outer key 1003; the module table maps it to ZVPARCHIVING.
         */
        private static int moduleCode=1003;
        private static String moduleName = "ZVPARCHIVING";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPARCHIVING(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 1004 with name ZVPNETWORK; its five codes run 1
     * to 5 with no gaps.
     */
    public enum ZVPNETWORK
    {
    	PRECHECK_PORT_FAILED(1,"Ams precheck port failure"),
    	VIP_PORT_CHECK_FAILED(2,"VIP port check failure"),
		WMS_ADMIN_NOT_REACHABLE(3,"WMS Admin not reachable - null response received"),
		DOMAIN_REACHABILITY_CHECK_FAILED(4,"Domain reachability check failure"),
		LOCAL_PORT_CHECK_FAILED(5,"Local port check failure"),
        ;
    	
        private static int moduleCode=1004;
        private static String moduleName = "ZVPNETWORK";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPNETWORK(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 1005 with name STRATUS. Each message equals its
     * constant's name, so for code 3 both the name table and the message table return PUT_FAILED.
     */
    public enum STRATUS
    {
    	INITIALIZE_FAILED(1, "INITIALIZE_FAILED"),
		CLOSE_FAILED(2, "CLOSE_FAILED"),
		PUT_FAILED(3, "PUT_FAILED"),
		GET_FAILED(4, "GET_FAILED"),
		DELETE_FAILED(5, "DELETE_FAILED"),
		FILE_EXIST_FAILED(6, "FILE_EXIST_FAILED"),
    ;
    	
        private static int moduleCode=1005;
        private static String moduleName = "STRATUS";
        private final int errorCode;
        private final String errorMessage;
        
        STRATUS(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 2001 with name ZVPTURN; codes run 1 to 22 with
     * no gaps.
     */
    public enum ZVPTURN
    {
    	TURN_PORT_ALLOCATION_FAILED(1,"ZVPTurn Port Allocation Failure"),
		TURN_PRECHECK_IPS_FAILURE(2,"ZVPTurn Precheck IPs Failure"),
		TURN_PRECHECK_STATUS_ERROR(3,"ZVPTurn Precheck Status Error"),
		TURN_UDP_PORT_ALLOCATION_FAILED(4,"ZVPTurn UDP Port Allocation Failed"),
		TURN_TCP_PORT_ALLOCATION_FAILED(5,"ZVPTurn TCP Port Allocation Failed"),
		TURN_USER_CLUSTER_IP_ALLOCATION_FAILED(6,"ZVPTurn user cluster server ip allocation failed"),
		TURN_DEFAULT_CLUSTER_IP_ALLOCATION_FAILED(7,"ZVPTurn default cluster server ip allocation failed"),
		TURN_NULL_COUNTRYCODE(8,"ZVPTurn country code allocation failure"),
		TURN_DC_IP_ALLOCATION_FOR_SECONDARY_TURNDOMAIN_FAILED(9,"ZVPTurn dc ip allocation for secondary turn domain failed"),
		TURN_GEOFENCING_SERVER_IP_ALLOCATION_FAILED(10,"ZVPTurn Geofencing Server IP Allocation Failed"),
		TURN_INVALID_CLUSTER_NAME(11,"ZVPTurn Invalid Cluster Name"),
		TURN_ALLOCATE_TURN_IPS_EXCEPTION(12,"ZVPTurn Exception In Allocating Turn IPs"),
		TURN_ALLOCATE_DOMAINS_EMPTY_RESPONSE(13,"ZVPTurn Empty Response For Turn Domain API"),
		REGIONAL_TURN_SERVER_UNAVAILABLE(14, "ZVPTurn External Server Unavailable For Given Region And Cluster"),
		TURN_REQUEST_PROCESSING_DELAY(15, "ZVPTurn Request Processing Delay"),
		TURN_IPLOCATION_FAILURE(16,"ZVPTurn IPLocation Error"),
		TURN_VERSION_IP_ALLOCATION_FAILURE(17,"ZVPTurn Version IP Allocation Failure"),
		TURN_VERSION_INITIALIZATION_FAILURE(18,"ZVPTurn Version Initialization Failure"),
		TURN_UNSUPPORTED_VERSION(19,"ZVPTurn Unsupported Version"),
		TURN_MAX_USER_PORT_ALLOCATION_LIMIT(20,"ZVPTurn Maximum Port Allocated Reached for a User"),
		TURN_MIN_SERVER_FREE_PORT_LIMIT_REACHED(21,"ZVPTurn Minimum Free Port Limit Reached For Server"),
		TURN_REDIS_ERROR(22,"ZVPTurn Jedis Connection Exception"),
        ;
    	
        /**
         * Outer key 2001; the enums from here on use codes from 2001 up.
         */
        private static int moduleCode=2001;
        private static String moduleName = "ZVPTURN";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPTURN(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 2002 with name ZVPTURNC; it has three codes, 1
     * to 3.
     */
    public enum ZVPTURNC
    {
    	TURNC_MEMORY_INCREASE_ALERT(1,"ZVPTurn-C RAM Increased Alert") ,
		TURNC_ANOMALY_PEERIPNOTFOUND_ALERT(2,"ZVPTurn-C Peer IP Not Found Alert") ,
		/**
		 * The semicolon that ends the constants is on this line after the last entry, so a new
		 * constant must go before it, with a comma added here.
		 */
		TURNC_ANOMALY_INVALIDPACKETS_ALERT(3,"ZVPTurn-C Invalid Packets Alert") ;

        private static int moduleCode=2002;
        private static String moduleName = "ZVPTURNC";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPTURNC(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    /**
     * Error catalogue registered under module code 2003 with name ZVPNETWORKC; codes 1 to 7.
     */
    public enum ZVPNETWORKC
    {
    	NETWORKC_UDP_PROCESSINGDELAY_ALERT(1,"ZVPNetworkc maximum UDP processing time Alert"),
		NETWORKC_TCP_PROCESSINGDELAY_ALERT(2,"ZVPNetworkc maximum TCP processing time Alert"),
		NETWORKC_TLS_PROCESSINGDELAY_ALERT(3,"ZVPNetworkc maximum TLS processing time Alert"),
		NETWORKC_MAX_UDP_RECVQ_ALERT(4,"ZVPNetworkc maximum UDP recvq Alert"),
		NETWORKC_MAX_TCP_RECVQ_ALERT(5,"ZVPNetworkc maximum TCP recvq Alert"),
		NETWORKC_MAX_TLS_RECVQ_ALERT(6,"ZVPNetworkc maximum TLS recvq Alert"),
        /**
         * Last constant, with no trailing comma; the semicolon on the next line ends the list.
         */
        NETWORKC_DDOS_ALERT(7,"ZVPNetworkc DDOS Alert")
        ;
        
        private static int moduleCode=2003;
        private static String moduleName = "ZVPNETWORKC";
        private final int errorCode;
        private final String errorMessage;
        
        ZVPNETWORKC(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Error catalogue registered under module code 501 with name ThreadMonitor, codes 1 to 5. It
     * is declared last although its code is lower than most; the tables are HashMaps, so iterating
     * them keeps neither declaration order nor code order.
     */
    public enum ThreadMonitor
    {
        UNCAUGHT_ERROR(1, "Uncaught Error occured"),
        UNCAUGHT_EXCEPTION(2, "Uncaught Exception occured"),
        DEADLOCK(3, "Deadlock occured"),
        HIGH_THREAD_COUNT(4,"Threadlimit reached"),
        BLOCKED_THREAD_COUNT(5,"Blocked threads"),

        ;
        /**
         * Outer key 501; it sits between the 100s and the 1000s used by the other enums and does
         * not clash with any of them.
         */
        private static int moduleCode=501;
        private static String moduleName = "ThreadMonitor";
        private final int errorCode;
        private final String errorMessage;
        
        ThreadMonitor(int errorCode, String errorMessage)
        {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode()
        {
            return this.errorCode;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }
        public static int getModuleCode(){
            return moduleCode;
        }
    }
  
    /**
     * Module code to module name, for example 103 to WCP and 106 to CassandraDB. Java requires a
     * static final field with no initializer to be assigned exactly once, which the static block
     * below does, and the wrapper it stores stops callers from adding or removing entries.
     */
    public static final Map<Integer, String> MODULE_MAP;

    /**
     * Module code to an inner map of error code to constant name. Error codes are unique only
     * inside a module, so the outer key comes first: under 103, code 27 gives SEND_DATA_FAILED;
     * under 1005, code 3 gives PUT_FAILED.
     */
    public static final Map<Integer, HashMap<Integer, String>> ERROR_CODE_MAP;

    /**
     * Same shape as ERROR_CODE_MAP, but the inner values are message texts: under 103, code 27
     * gives Exception occurs while sending data. For a module code that is not registered, such as
     * 108, the outer get returns null, so a caller must check it before the inner lookup or get a
     * NullPointerException.
     */
    public static final Map<Integer, HashMap<Integer, String>> ERROR_MESSAGE_MAP;

    /**
     * Runs once, when this class is initialised, and builds all three tables. The first call to
     * each enum's getModuleCode loads that enum, which builds all its constants before the getter
     * returns. Because the work is done during class initialisation, the JVM makes the finished
     * maps visible to every thread that reads them later. A new enum shows up in the tables only
     * if it is also registered here twice: in the module map and with its own pair of error maps.
     */
    static 
    {
        // Built as a plain HashMap first, because the final field can take the wrapped map only
        // after every put is done.
        HashMap<Integer, String> moduleMap = new HashMap<Integer, String>();
        // The order of these puts does not change the result unless two enums share a module code,
        // in which case the later put wins; the nineteen codes registered here are all distinct.
        moduleMap.put(StatsDB.getModuleCode(),StatsDB.getModuleName());
        moduleMap.put(BufferedQueue.getModuleCode(), BufferedQueue.getModuleName());
        moduleMap.put(TES.getModuleCode(),TES.getModuleName());
        moduleMap.put(WCP_ENUM.getModuleCode(),WCP_ENUM.getModuleName());
        moduleMap.put(WFS_ENUM.getModuleCode(),WFS_ENUM.getModuleName());
        moduleMap.put(WMSLOGGER_ENUM.getModuleCode(),WMSLOGGER_ENUM.getModuleName());
        moduleMap.put(CASSANDRADB.getModuleCode(),CASSANDRADB.getModuleName());
        moduleMap.put(FTS.getModuleCode(),FTS.getModuleName());
        moduleMap.put(ZVPDATA.getModuleCode(), ZVPDATA.getModuleName());
        moduleMap.put(ZVPINTERCOMM.getModuleCode(), ZVPINTERCOMM.getModuleName());
        moduleMap.put(ZVPCONFERENCE.getModuleCode(), ZVPCONFERENCE.getModuleName());
        moduleMap.put(ZVPSTREAMING.getModuleCode(), ZVPSTREAMING.getModuleName());
        moduleMap.put(ZVPARCHIVING.getModuleCode(), ZVPARCHIVING.getModuleName());
        moduleMap.put(ZVPNETWORK.getModuleCode(), ZVPNETWORK.getModuleName());
        moduleMap.put(STRATUS.getModuleCode(), STRATUS.getModuleName());
        moduleMap.put(ZVPTURN.getModuleCode(), ZVPTURN.getModuleName());
        moduleMap.put(ZVPTURNC.getModuleCode(), ZVPTURNC.getModuleName());
        moduleMap.put(ZVPNETWORKC.getModuleCode(), ZVPNETWORKC.getModuleName());
        moduleMap.put(ThreadMonitor.getModuleCode(), ThreadMonitor.getModuleName());
        // unmodifiableMap returns a read-only view over moduleMap; since moduleMap is a local that
        // goes out of scope after this block, the view is the only way to reach its entries.
        MODULE_MAP = Collections.unmodifiableMap(moduleMap);
        
        // Outer maps for the two error tables, filled one module at a time below and wrapped at
        // the end of the block.
        HashMap<Integer, HashMap<Integer, String>> errorCodeMap = new HashMap<Integer,HashMap<Integer, String>>();
        HashMap<Integer, HashMap<Integer, String>> errorMessageMap = new HashMap<Integer,HashMap<Integer, String>>();

        // Each module gets its own pair of locals because the lambda below can capture only
        // effectively final variables, and each module needs separate inner maps.
        HashMap<Integer, String> statsDBErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> statsDBErrorMessageMap = new HashMap<>();
        // values() returns a new array in declaration order, and forEach visits each constant
        // once. StatsDB's 23 constants have distinct codes, so each inner map ends up with 23
        // entries.
        Arrays.stream(StatsDB.values()).forEach(statsDB -> {
        	// toString on an enum that does not override it returns the declared constant name:
        	// here code 3 maps to STATRECORD_MALFORMED, and on the next line to StatRecord is
        	// malformed.
        	statsDBErrorCodeMap.put(statsDB.getErrorCode(), statsDB.toString());
        	statsDBErrorMessageMap.put(statsDB.getErrorCode(), statsDB.getErrorMessage());
        });
        // Both inner maps go in under the same outer key, 100, and were filled from the same loop,
        // so a code found in one table is always found in the other.
        errorCodeMap.put(StatsDB.getModuleCode(), statsDBErrorCodeMap);
        errorMessageMap.put(StatsDB.getModuleCode(), statsDBErrorMessageMap);

        HashMap<Integer, String> bqErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> bqErrorMessageMap = new HashMap<>();
        // Same pattern for module 101; since most of its messages are empty, the message inner map
        // holds empty strings for 13 of its 15 codes.
        Arrays.stream(BufferedQueue.values()).forEach(bq -> {
        	bqErrorCodeMap.put(bq.getErrorCode(), bq.toString());
        	bqErrorMessageMap.put(bq.getErrorCode(), bq.getErrorMessage());
        });
        errorCodeMap.put(BufferedQueue.getModuleCode(), bqErrorCodeMap);
        errorMessageMap.put(BufferedQueue.getModuleCode(), bqErrorMessageMap);

        HashMap<Integer, String> tesErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> tesErrorMessageMap = new HashMap<>();
        // TES, module 102: 16 constants, so 16 entries in each inner map.
        Arrays.stream(TES.values()).forEach(tes -> {
        	tesErrorCodeMap.put(tes.getErrorCode(), tes.toString());
        	tesErrorMessageMap.put(tes.getErrorCode(), tes.getErrorMessage());
        });
        errorCodeMap.put(TES.getModuleCode(), tesErrorCodeMap);
        errorMessageMap.put(TES.getModuleCode(), tesErrorMessageMap);

        HashMap<Integer, String> wcpErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wcpErrorMessageMap = new HashMap<>();
        // WCP_ENUM, module 103. Codes 55 to 58 land in the maps even though they were declared out
        // of order, since a HashMap keys by value.
        Arrays.stream(WCP_ENUM.values()).forEach(wcp -> {
        	wcpErrorCodeMap.put(wcp.getErrorCode(), wcp.toString());
        	wcpErrorMessageMap.put(wcp.getErrorCode(), wcp.getErrorMessage());
        });
        errorCodeMap.put(WCP_ENUM.getModuleCode(), wcpErrorCodeMap);
        errorMessageMap.put(WCP_ENUM.getModuleCode(), wcpErrorMessageMap);
        
        HashMap<Integer, String> wfsErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wfsErrorMessageMap = new HashMap<>();
        // WFS_ENUM, module 104; every message is empty, so each of its 24 codes maps to an empty
        // string in the message table.
        Arrays.stream(WFS_ENUM.values()).forEach(wfs -> {
        	wfsErrorCodeMap.put(wfs.getErrorCode(), wfs.toString());
        	wfsErrorMessageMap.put(wfs.getErrorCode(), wfs.getErrorMessage());
        });
        errorCodeMap.put(WFS_ENUM.getModuleCode(), wfsErrorCodeMap);
        errorMessageMap.put(WFS_ENUM.getModuleCode(), wfsErrorMessageMap);
        
        HashMap<Integer, String> wmsLoggerErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wmsLoggerErrorMessageMap = new HashMap<>();
        // WMSLOGGER_ENUM, module 105; its code 3 lands under 105 and CASSANDRADB's code 3 under
        // 106, so the two do not collide.
        Arrays.stream(WMSLOGGER_ENUM.values()).forEach(wmsLogger -> {
        	wmsLoggerErrorCodeMap.put(wmsLogger.getErrorCode(), wmsLogger.toString());
        	wmsLoggerErrorMessageMap.put(wmsLogger.getErrorCode(), wmsLogger.getErrorMessage());
        });
        errorCodeMap.put(WMSLOGGER_ENUM.getModuleCode(), wmsLoggerErrorCodeMap);
        errorMessageMap.put(WMSLOGGER_ENUM.getModuleCode(), wmsLoggerErrorMessageMap);
        
        HashMap<Integer, String> cassandraDBErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> cassandraDBErrorMessageMap = new HashMap<>();
        // CASSANDRADB, module 106, with codes 1 to 4, 21 to 27, 41, 42 and 61.
        Arrays.stream(CASSANDRADB.values()).forEach(cassandraDB -> {
        	cassandraDBErrorCodeMap.put(cassandraDB.getErrorCode(), cassandraDB.toString());
        	cassandraDBErrorMessageMap.put(cassandraDB.getErrorCode(), cassandraDB.getErrorMessage());
        });
        errorCodeMap.put(CASSANDRADB.getModuleCode(), cassandraDBErrorCodeMap);
        errorMessageMap.put(CASSANDRADB.getModuleCode(), cassandraDBErrorMessageMap);
        
        HashMap<Integer, String> ftsErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> ftsErrorMessageMap = new HashMap<>();
        // FTS, module 107; its code 40 and WCP_ENUM's code 40 sit in different inner maps, so the
        // shared name and number never overwrite each other.
        Arrays.stream(FTS.values()).forEach(fts -> {
        	ftsErrorCodeMap.put(fts.getErrorCode(), fts.toString());
        	ftsErrorMessageMap.put(fts.getErrorCode(), fts.getErrorMessage());
        });
        errorCodeMap.put(FTS.getModuleCode(), ftsErrorCodeMap);
        errorMessageMap.put(FTS.getModuleCode(), ftsErrorMessageMap);

        HashMap<Integer, String> zvpDataErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpDataErrorMessageMap = new HashMap<>();
        // ZVPDATA, module 112, with codes 1 to 3, 51 to 55 and 101.
        Arrays.stream(ZVPDATA.values()).forEach(zvpdata -> {
        	zvpDataErrorCodeMap.put(zvpdata.getErrorCode(), zvpdata.toString());
        	zvpDataErrorMessageMap.put(zvpdata.getErrorCode(), zvpdata.getErrorMessage());
        });
        errorCodeMap.put(ZVPDATA.getModuleCode(), zvpDataErrorCodeMap);
        errorMessageMap.put(ZVPDATA.getModuleCode(), zvpDataErrorMessageMap);
        
        HashMap<Integer, String> zvpInterCommErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpInterCommErrorMessageMap = new HashMap<>();
        // ZVPINTERCOMM, module 1000, with codes 1 to 15, 101 and 102.
        Arrays.stream(ZVPINTERCOMM.values()).forEach(zvpInterComm -> {
        	zvpInterCommErrorCodeMap.put(zvpInterComm.getErrorCode(), zvpInterComm.toString());
        	zvpInterCommErrorMessageMap.put(zvpInterComm.getErrorCode(), zvpInterComm.getErrorMessage());
        });
        errorCodeMap.put(ZVPINTERCOMM.getModuleCode(), zvpInterCommErrorCodeMap);
        errorMessageMap.put(ZVPINTERCOMM.getModuleCode(), zvpInterCommErrorMessageMap);
        
        HashMap<Integer, String> zvpConferenceErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpConferenceErrorMessageMap = new HashMap<>();
        // ZVPCONFERENCE, module 1001; this loop fills the largest inner maps in the class.
        Arrays.stream(ZVPCONFERENCE.values()).forEach(zvpConference -> {
        	zvpConferenceErrorCodeMap.put(zvpConference.getErrorCode(), zvpConference.toString());
        	zvpConferenceErrorMessageMap.put(zvpConference.getErrorCode(), zvpConference.getErrorMessage());
        });
        errorCodeMap.put(ZVPCONFERENCE.getModuleCode(), zvpConferenceErrorCodeMap);
        errorMessageMap.put(ZVPCONFERENCE.getModuleCode(), zvpConferenceErrorMessageMap);
        
        HashMap<Integer, String> zvpStreamingErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpStreamingErrorMessageMap = new HashMap<>();
        // ZVPSTREAMING, module 1002; its codes overlap ZVPCONFERENCE's numbers but go into
        // separate inner maps.
        Arrays.stream(ZVPSTREAMING.values()).forEach(zvpStreaming -> {
        	zvpStreamingErrorCodeMap.put(zvpStreaming.getErrorCode(), zvpStreaming.toString());
        	zvpStreamingErrorMessageMap.put(zvpStreaming.getErrorCode(), zvpStreaming.getErrorMessage());
        });
        errorCodeMap.put(ZVPSTREAMING.getModuleCode(), zvpStreamingErrorCodeMap);
        errorMessageMap.put(ZVPSTREAMING.getModuleCode(), zvpStreamingErrorMessageMap);

        HashMap<Integer, String> zvpArchivingErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpArchivingErrorMessageMap = new HashMap<>();
        // ZVPARCHIVING, module 1003, with blocks 1 to 8, 101 to 152, 201 to 202 and 301 to 303.
        Arrays.stream(ZVPARCHIVING.values()).forEach(zvpArchiving -> {
        	zvpArchivingErrorCodeMap.put(zvpArchiving.getErrorCode(), zvpArchiving.toString());
        	zvpArchivingErrorMessageMap.put(zvpArchiving.getErrorCode(), zvpArchiving.getErrorMessage());
        });
        errorCodeMap.put(ZVPARCHIVING.getModuleCode(), zvpArchivingErrorCodeMap);
        errorMessageMap.put(ZVPARCHIVING.getModuleCode(), zvpArchivingErrorMessageMap);
              
        HashMap<Integer, String> zvpNetworkErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpNetworkErrorMessageMap = new HashMap<>();
        // ZVPNETWORK, module 1004, five entries.
        Arrays.stream(ZVPNETWORK.values()).forEach(zvpNetwork -> {
        	zvpNetworkErrorCodeMap.put(zvpNetwork.getErrorCode(), zvpNetwork.toString());
        	zvpNetworkErrorMessageMap.put(zvpNetwork.getErrorCode(), zvpNetwork.getErrorMessage());
        });
        errorCodeMap.put(ZVPNETWORK.getModuleCode(), zvpNetworkErrorCodeMap);
        errorMessageMap.put(ZVPNETWORK.getModuleCode(), zvpNetworkErrorMessageMap);
        
        HashMap<Integer, String> stratusErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> stratusErrorMessageMap = new HashMap<>();
        // STRATUS, module 1005; the two inner maps end up with identical values, since each
        // message equals its constant name.
        Arrays.stream(STRATUS.values()).forEach(stratus -> {
        	stratusErrorCodeMap.put(stratus.getErrorCode(), stratus.toString());
        	stratusErrorMessageMap.put(stratus.getErrorCode(), stratus.getErrorMessage());
        });
        errorCodeMap.put(STRATUS.getModuleCode(), stratusErrorCodeMap);
        errorMessageMap.put(STRATUS.getModuleCode(), stratusErrorMessageMap);
        
        HashMap<Integer, String> zvpTurnErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpTurnErrorMessageMap = new HashMap<>();
        // ZVPTURN, module 2001, 22 entries.
        Arrays.stream(ZVPTURN.values()).forEach(zvpTurn -> {
        	zvpTurnErrorCodeMap.put(zvpTurn.getErrorCode(), zvpTurn.toString());
        	zvpTurnErrorMessageMap.put(zvpTurn.getErrorCode(), zvpTurn.getErrorMessage());
        });
        errorCodeMap.put(ZVPTURN.getModuleCode(), zvpTurnErrorCodeMap);
        errorMessageMap.put(ZVPTURN.getModuleCode(), zvpTurnErrorMessageMap);
        
        HashMap<Integer, String> zvpTurnCErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpTurnCErrorMessageMap = new HashMap<>();
        // ZVPTURNC, module 2002, three entries.
        Arrays.stream(ZVPTURNC.values()).forEach(zvpTurnC -> {
        	zvpTurnCErrorCodeMap.put(zvpTurnC.getErrorCode(), zvpTurnC.toString());
        	zvpTurnCErrorMessageMap.put(zvpTurnC.getErrorCode(), zvpTurnC.getErrorMessage());
        });
        errorCodeMap.put(ZVPTURNC.getModuleCode(), zvpTurnCErrorCodeMap);
        errorMessageMap.put(ZVPTURNC.getModuleCode(), zvpTurnCErrorMessageMap);
        
        HashMap<Integer, String> zvpNetworkCErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpNetworkCErrorMessageMap = new HashMap<>();
        // ZVPNETWORKC, module 2003, seven entries.
        Arrays.stream(ZVPNETWORKC.values()).forEach(zvpNetworkC -> {
        	zvpNetworkCErrorCodeMap.put(zvpNetworkC.getErrorCode(), zvpNetworkC.toString());
        	zvpNetworkCErrorMessageMap.put(zvpNetworkC.getErrorCode(), zvpNetworkC.getErrorMessage());
        });
        errorCodeMap.put(ZVPNETWORKC.getModuleCode(), zvpNetworkCErrorCodeMap);
        errorMessageMap.put(ZVPNETWORKC.getModuleCode(), zvpNetworkCErrorMessageMap);

        HashMap<Integer, String> ThreadMonitorErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> ThreadMonitorErrorMessageMap = new HashMap<>();
        // ThreadMonitor, module 501, is the last enum registered; the three tables are wrapped
        // only after this.
        Arrays.stream(ThreadMonitor.values()).forEach(threadMonitor -> {
            ThreadMonitorErrorCodeMap.put(threadMonitor.getErrorCode(), threadMonitor.toString());
            ThreadMonitorErrorMessageMap.put(threadMonitor.getErrorCode(), threadMonitor.getErrorMessage());
        });
        errorCodeMap.put(ThreadMonitor.getModuleCode(), ThreadMonitorErrorCodeMap);
        errorMessageMap.put(ThreadMonitor.getModuleCode(), ThreadMonitorErrorMessageMap);
        // Both wrappers are made only after the last module is added, so the fields are never seen
        // half-filled, and the outer HashMaps remain reachable only through these views.
        ERROR_CODE_MAP = Collections.unmodifiableMap(errorCodeMap);
        ERROR_MESSAGE_MAP = Collections.unmodifiableMap(errorMessageMap);
    }

    /**
     * Returns the same read-only view on every call, not a copy; put or remove on it throws
     * UnsupportedOperationException.
     */
    public static Map<Integer, String> getModuleCodeMap(){
        return MODULE_MAP;
    }
    /**
     * Returns the shared read-only view of ERROR_CODE_MAP. Callers look up the module code first
     * and then the error code: get(106) then get(27) gives NO_HOST_AVAILABLE_EXCEPTION.
     */
    public static Map<Integer, HashMap<Integer, String>> getErrorCodeMap()
    {
        return ERROR_CODE_MAP;
    }
    /**
     * Companion to getErrorCodeMap, with message texts as inner values: get(106) then get(27)
     * gives No cassandra ips available. For a code that is not in a registered module, such as 5
     * under 106, the inner get returns null.
     */
    public static Map<Integer, HashMap<Integer, String>> getErrorMessageMap()
    {
        return ERROR_MESSAGE_MAP;
    }

}
