/*
 * Builds read-only lookup tables from a set of per-module error catalogs the first time
 * ComponentConstants is initialized. Control runs one way. The static block calls each nested
 * enum's static getters and values(), which initializes that enum. It then copies the module code
 * and name into a module table, and each constant's code, name and message into two per-module
 * tables. After the block finishes, the three tables are fixed and shared by all callers through
 * the three static getters. Each enum also works on its own through its instance and static
 * getters. Registering a new module takes three steps: the enum, a moduleMap.put line, and a fill
 * loop with its two outer puts.
 */
package com.adventnet.wms.servercommon.components.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one error-code enum per module. Each constant pairs an explicit error code with a message,
 * and each enum carries a static module code and module name. The static block at the end indexes
 * every enum into three read-only maps keyed by module code. An error is identified by the pair
 * (module code, error code). Error codes repeat across modules, for example code 1 appears in
 * almost every enum, so an error code alone names nothing.
 */
public class ComponentConstants {

    /**
     * Errors for module "StatsDB", module code 100. Codes are explicit values, not ordinals, so
     * declaration order does not decide them. Here 26 to 28 are declared after 29 and 30, and
     * lookups still find them by value.
     */
    public enum StatsDB{
        /**
         * Codes 1 to 6 come first, then a band starting at 21. Traced through the static block,
         * this constant makes ERROR_MESSAGE_MAP.get(100).get(1) return "influxstats properties
         * file not found".
         */
        INF_PROP_FILE_NOT_FOUND(1,"influxstats properties file not found"),
        STATSCONF_NOT_INITIALIZED(2,"StatsConf not initialized"),
        STATRECORD_MALFORMED(3,"StatRecord is malformed"),
        STATRECORD_NOT_INITIALIZED(4,"StatRecord is not initialized"),
        STATRECORD_COL_HEADER_MALFORMED(5,"Error in addKeyBytes"),
        STATRECORD_XML_MALFORMED(6,"StatRecord xml malformed"),

        /**
         * This opens the band at 21. Nothing in the class gives a band a meaning. The numbers are
         * only keys, so a new constant may take any unused value, such as 31, without moving any
         * existing lookup.
         */
        STATRECORD_ERR_IN_ADD_DATA(21,"Error in addData"),
        /**
         * Same message as STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION but code 22 against 29. Both
         * are present in the maps, but only the code or the name from ERROR_CODE_MAP tells them
         * apart.
         */
        STATRECORD_OUTOFBOUNDSEXCEPTION_IN_ADD_DATA(22,"OutOfBoundsException, either array is not defined, or extra value"),
        STATRECORD_DISPTACH_UNKNOWN_ERR(23,"Unknown error in sendData to Dispatcher method"),
        STATRECORD_STRING_TO_BYTE_CONVERSION_ERROR(24,"String to byte conversion error"),
        STATRECORD_SEND_DATA_TO_DISPATCHER_ERROR(25,"Error in sendData to Dispatcher"),

        /**
         * Code 29 is declared before 26, 27 and 28, so values() returns it ahead of them and the
         * static block visits it first. Since the codes are distinct, that visiting order does not
         * change what the maps hold.
         */
        STATRECORD_ARRAY_OUT_OF_BOUNDS_EXCEPTION(29,"OutOfBoundsException, either array is not defined, or extra value"),
        
        ENCODE_VALUE_EXCEPTION(30,"Encode value exception"),
        
        EXCEPTION_IN_STATEMENT_RESULT(26, "Error while get statementResult"),
        EXCEPTION_IN_SYSTEM_STATS(27, "Error while monitoring SystemStats"),
        EXCEPTION_IN_DISK_USAGE(28, "Error while getting size for /home folder in recordDiskUsage method"),

        /**
         * The name carries a 400 suffix, but the stored code is the first argument, 41. A lookup
         * of (100, 400) returns null from both inner maps, while (100, 41) finds this constant.
         */
        HTTP_FIELD_TYPE_CAST_ERR_400(41,  "Unacceptable request. Writing values to a field that previously accepted different value type"),
        HTTP_INFLUX_UNAUTHORIZED_ERR_401(42, "Invalid authentication credentials"),
        HTTP_DB_DOES_NOT_EXISTS_ERR_404(43, "DB not found"),
        HTTP_WRITE_IN_RP_DOES_NOT_EXISTS_ERR_500(44, "RP does not exists, or Internal Error"),
        /**
         * Code 45 is skipped here and declared two lines down. Across 41 to 48, each value is used
         * once, so all eight have an entry under module 100.
         */
        HTTP_GET_DB_NULL(46, "Get database null"),
        HTTP_GET_MSR_NULL(47, "Get measurement null"),
        /**
         * The empty message means ERROR_MESSAGE_MAP returns "" for (100, 45), not null. A caller
         * that treats null as "unknown code" will see this code as known but blank.
         */
        STAT_DISPATCH_MANAGER_EXCEPTION_ERROR(45, ""),
        /**
         * The semicolon closes the constant list. Below it come the per-enum fields, the
         * constructor and four getters. Every enum in this class repeats that same layout.
         */
        STAT_DISPATCH_MANAGER_MAX_DATA_SIZE_ERROR(48, "Max data size reached");

        /**
         * Assigned once in the constructor and read only through getErrorCode(). Because it is
         * final, the code a constant carries is fixed once the enum has been initialized.
         */
        private final int errorCode;
        /**
         * Returned unchanged by getErrorMessage() and copied as is into ERROR_MESSAGE_MAP. No
         * trimming or formatting happens on the way.
         */
        private final String errorMessage;
        /**
         * Static and not final. Java forbids an enum constructor from reading a non-constant
         * static field, and this field is assigned only after every constant above has been built.
         * Nothing in this file reassigns it. It is the outer key of all three maps, so it must
         * differ from every other enum's module code. A repeated value would make the later put in
         * the static block replace the earlier module's entries.
         */
        private static int moduleCode = 100;
        /**
         * The static block reads this only through getModuleName(), and MODULE_MAP then holds it
         * under key 100.
         */
        private static String moduleName = "StatsDB";
        
        /**
         * Stores the pair without any check. A code already used by another constant of this enum
         * is accepted here, and only the lookup maps are affected: the constant indexed later
         * wins.
         */
        StatsDB(int errorCode, String errorMessage){
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * This is the inner-map key in ERROR_CODE_MAP and ERROR_MESSAGE_MAP. It is independent of
         * ordinal(), so inserting a constant in the middle leaves existing codes unchanged.
         */
        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            // Returns the message given at construction. This is the same string the static block
            // files in ERROR_MESSAGE_MAP under this constant's code.
            return errorMessage;
        }
        
        /**
         * Static, so it is called on the type, as StatsDB.getModuleName(), not on a constant. The
         * first such call initializes StatsDB if that has not happened yet, which builds all its
         * constants first.
         */
        public static String getModuleName(){
            return moduleName;
        }
        
        /**
         * Returns 100. That is the outer key under which the MODULE_MAP entry and both inner maps
         * for this enum are filed.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }


    /**
     * Errors for module "BufferedQueue", module code 101. Most messages here are empty, so
     * ERROR_MESSAGE_MAP yields "" for them. The constant name from ERROR_CODE_MAP is then the only
     * text available for the code.
     */
    public enum BufferedQueue
    {
        /**
         * Codes 1 to 3 come first, then 21 to 30, then 41 and 42. For (101, 1), ERROR_CODE_MAP
         * gives "DISK_SIZE_EXCEEDED" and ERROR_MESSAGE_MAP gives "", so a display built from the
         * message alone prints nothing for this code.
         */
        DISK_SIZE_EXCEEDED(1,""),
        DISKCONTROLLER_INIT_FAILED(2,""),
        FST_JAR_MISSING(3,""),
        /**
         * The band from 21 runs unbroken to 30, each value used once.
         */
        FST_WRITE(21,""),
        FST_CLOSE_ON_WRITE(22,""),
        DISK_SIZE_EXDEED_ONNWRITE(23,""),
        LOCK_DATA_AVAILABLE(24,""),
        INTERRUPTED_ON_LAST_FILE(25,""),
        INTERRUPT_IF_EMPTY(26,""),
        SAVE_TO_FILE_FAIELD(27,""),
        FILE_DROPPED_FAILED_TO_SAVE(28,""),
        /**
         * Codes 29 and 30 are the only ones in this enum with non-empty messages.
         */
        RUNTIME_EXCEPTION_MESSAGE_NULL(29,"RuntimeException message is null"),
        ERROR_IN_RUNTIME_EXCEPTION(30,"Error in RuntimeException"),
        /**
         * Codes 41 and 42 close the list. Values 4 to 20 and 31 to 40 are unused, so (101, 35)
         * gives null from both inner maps.
         */
        FST_READ(41,""),
        FST_CLOSE_ON_READ(42,""),

        /**
         * The list ends with a trailing comma before this semicolon. Java accepts that, so a
         * constant can be added above without editing the line before it.
         */
        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 101 in all three maps. It has to stay apart from the other module codes used
         * in the static block.
         */
        private static int moduleCode = 101;
        /**
         * Filed in MODULE_MAP under key 101 by the static block.
         */
        private static String moduleName = "BufferedQueue";

        /**
         * The parameters are named ec and msg here but are stored exactly as in StatsDB. Nothing
         * is checked, so an empty msg passes straight into the maps.
         */
        BufferedQueue(int ec, String msg) {
            this.errorCode = ec;
            this.errorMessage = msg;
        }

        /**
         * Serves as the inner-map key. For RUNTIME_EXCEPTION_MESSAGE_NULL this is 29, so both
         * inner maps file it under (101, 29).
         */
        public int getErrorCode(){
            return errorCode;
        }

        /**
         * Gives "" for every constant here except codes 29 and 30.
         */
        public String getErrorMessage(){
            return errorMessage;
        }

        /**
         * Read once by the static block to fill MODULE_MAP. Callers can also call it directly on
         * the type.
         */
        public static String getModuleName(){
            return moduleName;
        }
        
        /**
         * Returns 101, read by the static block for MODULE_MAP and for both outer error maps.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }
    
    
    /**
     * Errors for module "TES", module code 102.
     */
    public enum TES
    {
        /**
         * For (102, 1), ERROR_MESSAGE_MAP gives "TaskExecutorService Initialization failed" and
         * MODULE_MAP.get(102) gives "TES". The two integers are enough to rebuild module name,
         * constant name and message.
         */
        TES_INITIALIZATION_FAILED(1,"TaskExecutorService Initialization failed"),       
        TM_INITIALIZATION_FAILED(2,"TaskManager Initialization failed"),
        TE_INITIALIZATION_FAILED(3,"TaskEngine Initialization failed"),
        TASK_NOT_FOUND(4,"WMSTask Class not found"),
        /**
         * A band from 21 to 24 follows codes 1 to 4. Values 5 to 20 give null under module 102.
         */
        TM_DELEGATE_FAILED(21,"Failed to delegate the event"),
        TM_CHAIN_FAILED(22,"Failed to chain the event"),
        TE_HANDLE_STOPPED(23,"TaskEngine is stopped from taking new event"),
        TE_CHAIN_STOPPED(24,"TaskEngine is stopped for chaining new event"),
        TASKQUEUEGROUP_EXCEPTION(41,"Exception While Processing in TES"),
        WMS_QUEUE_SCHEDULER_EXCEPTION(42,"Exception While Processing in WMS Queue Scheduler"),
        TE_HANDLE_ERR(43,"Thread killed because of Error while processing"),
        /**
         * Codes 44 and 45 share the message "Exception occured while processing".
         * ERROR_MESSAGE_MAP returns that same text for both, so only the code or ERROR_CODE_MAP's
         * names tell them apart.
         */
        TE_HANDLE_EXP(44,"Exception occured while processing"),
        TE_PROCESS_EXP(45,"Exception occured while processing"),
        INVALID_TASK(46,"Event opr is invaild"),
        WMS_QUEUE_SCHEDULER_ERROR(47,"Error While Processing in WMS Queue Scheduler"),
        /**
         * Code 48 belongs to this constant alone, so the maps resolve (102, 46) to INVALID_TASK
         * and (102, 48) to this one.
         */
        INVALID_VERSION(48,"Event version is invaild"),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 102 in all three maps.
         */
        private static int moduleCode = 102;
        private static String moduleName = "TES";

        /**
         * Enum constructors are implicitly private and cannot be called with new. These arguments
         * therefore come only from the constant list above.
         */
        TES(int ec, String msg) {
            this.errorCode = ec;
            this.errorMessage = msg;
        }

        /**
         * Gives the inner-map key, for example 46 for INVALID_TASK.
         */
        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }
        
        public static String getModuleName(){
            return moduleName;
        }
        
        /**
         * Returns 102, which the static block uses for the TES entries in every map.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    //WCP
    public static final int CID_WCP = 103;

    /**
     * Errors for module "WCP", module code CID_WCP (103).
     */
    public enum WCP_ENUM{
        /**
         * Codes 1 to 16 run unbroken. For example, (103, 4) resolves to "SEEDS_EMPTY" in
         * ERROR_CODE_MAP and "Seeds map is empty" in ERROR_MESSAGE_MAP.
         */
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
        /**
         * Code 13 belongs to this constant alone, so the maps return its name and message for
         * (103, 13).
         */
        EXCEPTION_IN_VERIFY_ACCESS_TOKEN_FOR_API(13, "Exception occurs while verifying access token for API"),
        EXCEPTION_IN_GET_WMS_ACCESS_TOKEN(14, "Exception occurs while getting wms access token"),
        EXCEPTION_IN_VERIFY_WMS_ACCESS_TOKEN(15, "Exception occurs while verifying wms access token"),
        /**
         * Code 16 follows the wms access token codes 14 and 15, as 13 follows 10 and 11 above.
         */
        EXCEPTION_IN_VERIFY_WMS_ACCESS_TOKEN_FOR_API(16, "Exception occurs while verifying wms access token for API"),

        /**
         * A band from 21 to 30 follows the gap after 16, so (103, 17) through (103, 20) give null
         * from both inner maps.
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

        /**
         * Band 31 to 40, contiguous, so every value in it has an entry under 103.
         */
        INVALID_PACKET_TYPE_SENT_FROM_CLIENT(31, "Invalid packet type sent from the client"),
        INVALID_PACKET_TYPE_RECEIVED_IN_CLIENT(32, "Receieved invalid packet type in client"),
        INVALID_PACKET_TYPE_SENT_FROM_SERVER(33, "Invalid packet type sent from the server"),
        INVALID_PACKET_TYPE_RECEIVED_IN_SERVER(34, "Invalid packet type received in the server"),
        INVALID_ACK_PACKET_TYPE_SENT_FROM_CLIENT(35, "Invalid ack packet type received sent from the client"),
        INVALID_ACK_PACKET_TYPE_RECEIVED_IN_CLIENT(36, "Invalid ack packet type received in the client"),
        INVALID_ACK_PACKET_TYPE_RECEIVED_IN_SERVER(37, "Invalid ack packet type received in the server"),
        SEND_CB_REQUEST_FAILED(38, "Exception occurs while sending CBRequest"),
        SEND_CONTROL_PACKET_FAILED(39, "Exception occurs while sending control packet"),
        SEND_DATA_TO_DC_FAILED_ONDEMAND(40, "SendDataToDc failed. Trying to send via on demand connection pool"),

        /**
         * Band 41 to 49. Codes 43, 55 and 58 all carry "Exception occurs while reconnecting", so
         * ERROR_MESSAGE_MAP returns the same text for three codes. Only ERROR_CODE_MAP's names,
         * RECONNECTION_FAILED, EXCEPION_IN_NIO_POLL and NIO_RECONNECTION_FAILED, separate them.
         */
        CLOSE_UN_APPROVED_CONNECTION(41, "Exception occurs while closing un approved connection"),
        ON_CLOSE_FAILED(42, "Exception occurs while OnClose connection"),
        RECONNECTION_FAILED(43, "Exception occurs while reconnecting"),
        IP_NOT_PRESENT_IN_SEEDS_MAP(44, "Ip is not present in the seeds map - sendData failed"),
        QUEUE_NOT_PRESENT_FOR_IP(45, "BufferedQueue is not available for Ip"),
        EXCEPTION_IN_DATA_FILTER(46, "Exception occurs in doFilterForData"),
        EXCEPTION_IN_REQUEST_FILTER(47, "Exception occurs in doFilterForRequest"),
        EXCEPTION_IN_DATA_LISTENER(48, "Exception occurs in onMessage - wcp listener" ),
        EXCEPTION_IN_REQUEST_SERVLET(49, "Exception occurs in wcpService - wcp servlet"),

        /**
         * Declared as 50 to 54, then 58, then 55 to 57. values() yields them in that order, but
         * the maps are keyed by value, so each of 50 to 58 appears once.
         */
        CB_LISTENER_NOT_FOUND(50, "Call back listener not found for the given context"),
        LISTENER_NOT_FOUND(51, "listener not found for the given context"),
        WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_API(52, "Write invoked after response stream closed - WCPAPIListener"),
        WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_SRV(53, "Write invoked after response stream closed - WCPSrvListener"),
        WRITE_INVOKED_AFTER_RESPONSE_STREAM_CLOSED_AR(54, "Write invoked after response stream closed - WCPARListener"),
        /**
         * Code 58, the first free one, so the maps keep (103, 54) for the AR listener's error.
         */
        NIO_RECONNECTION_FAILED(58, "Exception occurs while reconnecting"),
        EXCEPION_IN_NIO_POLL(55, "Exception occurs while reconnecting"),
        INVALID_CONTROL_TYPE_RECEIVED(56, "Invalid control type received"),
        INVALID_IDB_CB_PACKET_TYPE_RECEIVED(57, "Invalid IDB-CB packet type received"),

        /**
         * Band 61 to 66. Values 59 and 60 are unused and give null.
         */
        SEND_META_PACKET_FAILED(61, "Exception occurs while sending meta packet"),
        SEND_CB_NOTIFY_TO_API_FAILED( 62, "Exception occurs while sending notify data to api"),
        SEND_CB_NOTIFY_FAILED( 63, "Exception occurs while sending CB Notify"),
        CONNECTION_IS_NOT_ALIVE(64,"WCP Connection is not aLive on client end"),
        MISSING_PARAMS_IN_DATA_FILTER(65,"IP or PoolName is missing in filterResponse of doFilterForData"),
        INVALID_DESTINATION_DC(66,"Given DestinationDC is Invalid or Current DC"),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Copied from CID_WCP. That field is a compile-time constant, so 103 is inlined here, and
         * initializing WCP_ENUM never starts initialization of ComponentConstants. Callers
         * elsewhere also get the inlined value, so changing CID_WCP takes effect in them only
         * after they are recompiled.
         */
        private static int moduleCode = CID_WCP;
        private static String moduleName = "WCP";

        /**
         * No check on either argument. The multi-line parameter list has the same body as the
         * other constructors.
         */
        WCP_ENUM(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Returns the inner-map key, for example 66 for INVALID_DESTINATION_DC.
         */
        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns the value copied from CID_WCP, 103.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }




    // WFS
    public enum WFS_ENUM{

        /**
         * Errors for module "WFS", module code 104. Every message is empty, so ERROR_MESSAGE_MAP
         * returns "" for each of these codes and ERROR_CODE_MAP's names carry all the text.
         */
        WFS_NOT_INITIALIZED(1, ""),
        /**
         * Band 1 to 6. For (104, 2), ERROR_CODE_MAP gives "WFS_CONF_NOTINITIALIZE" and
         * ERROR_MESSAGE_MAP gives "".
         */
        WFS_CONF_NOTINITIALIZE(2, ""),
        WFS_CASSANDRA_NOTINITIALIZE(3, ""),
        WFS_DFS_NOTINITIALIZE(4, ""),
        WFS_INFLUXSTATS_NOTINITIALIZE(5, ""),
        WFS_CONF_ERROR(6, ""),

        /**
         * Band 11 to 18. Values 7 to 10 are unused, so (104, 8) gives null, not "".
         */
        WFS_CLEANUP_FAILED(11, ""),
        WFS_BLOCKID_NULL(12, ""),
        WFS_LOAD_FAILURE(13, ""),
        WFS_DELETE_FAILURE(14, ""),
        WFS_DELETE_SCOPEID_NULL(15, ""),
        WFS_SAVE_EXCEPTION(16, ""),
        WFS_READ_FAILURE(17, ""),
        WFS_GETWFD_FAILURE(18, ""),

        /**
         * Band 21 to 23, three codes.
         */
        DFS_READ_FAILED(21,""),
        DFS_WRITE_FAILED(22,""),
        DFS_DELETE_FAILED(23,""),

        //cassandra
        WFS_CASSANDRA_GETLIST_FAILED(31, ""),
        /**
         * The band continues from 31 just above and runs unbroken to 37.
         */
        WFS_CASSANDRA_INSERT_FAILED(32, ""),
        WFS_CASSANDRA_DELETE_FAILED(33, ""),
        WFS_CASSANDRA_ATTIC_INSERT_FAILED(34, ""),
        WFS_CASSANDRA_ATTIC_DELETE_FAILED(35, ""),
        WFS_CASSANDRA_GETFILELIST_FAILED(36, ""),
        WFS_CASSANDRA_GETATTICLIST_FAILED(37, ""),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 104 in all three maps.
         */
        private static int moduleCode = 104;
        private static String moduleName = "WFS";

        /**
         * Every call here receives "" as its message, and the constructor stores it without a
         * check.
         */
        WFS_ENUM(int errorCode, String errorMessage){
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        /**
         * Returns "" for every constant of this enum.
         */
        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 104, the key the static block uses for this enum.
         */
        public static int getModuleCode(){
            return moduleCode;
        }

    }
    
    
    /**
     * Errors for module "WMSLOGGER", module code 105.
     */
    public enum WMSLOGGER_ENUM{

        /**
         * Bands start at 1, 11, 21, 31 and 41 and hold four, three, three, three and one codes.
         * Values such as (105, 5) and (105, 14) return null.
         */
        WMSLOGGER_NOT_INITIALIZED(1, "WmsLogger Not Initialised"),
        FAILED_TO_LOAD_CONF(2, "Unable to find wmslogger.conf file"),
        SESSION_INITIALISATION_FAILED(3, "Error creating a session"),
        ERROR_VALIDATE_GACKEY(4, "Error validating GAC key"),

        /**
         * Band 11 to 13.
         */
        UNAVAILABLE_EXCEPTION(11, "cassandra ip reached down state"),
        NO_HOST_AVAILABLE_EXCEPTION(12, "No cassandra ips available"),
        AUTHENTICATION_EXCEPTION(13, "Authentication Error, scheduled retry"),

        /**
         * Band 21 to 23. INVALID_QUERY_EXCEPTION is 22 here and in CASSANDRADB, but under the
         * separate keys 105 and 106.
         */
        MISSING_PARAM(21, "Logs with null values"),
        INVALID_QUERY_EXCEPTION(22, "Invalid Query"),
        WRITE_TIMEOUT_EXCEPTION(23, "Write timeout"),

        /**
         * Band 31 to 33.
         */
        READ_TIMEOUT_EXCEPTION(31, "Read Timeout"),
        QUERY_EXECUTION_EXCEPTION(32, "Error while executing query"),
        ERROR_WHILE_FETCHING_LOGS(33, "Error while fetching logs"),

        /**
         * Last constant, with no trailing comma. Adding another after it means putting a comma
         * here first.
         */
        UNHANDLED_EXCEPTION(41, "Unhandled Exception")
        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 105 in all three maps.
         */
        private static int moduleCode = 105;
        private static String moduleName = "WMSLOGGER";

        /**
         * Stores both values unchecked, as in the other enums.
         */
        WMSLOGGER_ENUM(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 105, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "CassandraDB", module code 106. SESSION_INITIALISATION_FAILED,
     * INVALID_QUERY_EXCEPTION and NO_HOST_AVAILABLE_EXCEPTION also exist in WMSLOGGER_ENUM. They
     * are separate types indexed under separate module codes, so they never collide, even though
     * INVALID_QUERY_EXCEPTION is 22 in both.
     */
    public enum CASSANDRADB {
        /**
         * Band 1 to 4. For (106, 4), ERROR_MESSAGE_MAP gives the full message about TPInventory
         * manager, and ERROR_CODE_MAP gives "INIT_WITHOUT_TPINV".
         */
        COMPRESSION_JAR_NOT_PRESENT(1, "JAR required for compression option not present"),
        AUTHENTICATION_FAILURE(2, "Authentication failed when connecting to cluster"),
        SESSION_INITIALISATION_FAILED(3, "Error creating a session"),
        INIT_WITHOUT_TPINV(4, "Connection to cluster was initialised/attempted without the use of TPInventory manager"),

        /**
         * Band 21 to 27 runs unbroken. NO_HOST_AVAILABLE_EXCEPTION is 27 here but 12 in
         * WMSLOGGER_ENUM, so the same name maps to different numbers in the two modules.
         */
        QUERY_VALIDATION_EXCEPTION(21, "Error occurred during validation of query passed"),
        INVALID_QUERY_EXCEPTION(22, "Invalid Query"),
        WRITE_TIMEOUT(23, "Write timeout"),
        READ_TIMEOUT(24, "Read Timeout"),
        UNSUPPORTED_FEATURE_IN_PROTOCOL_VERSION(25, "Unsupported feature in the protocol version used"),
        QUERY_EXECUTION_EXCEPTION(26, "Error while executing query"),
        NO_HOST_AVAILABLE_EXCEPTION(27, "No cassandra ips available"),

        /**
         * Band 41 and 42. Values 28 to 40 give null.
         */
        FAILED_SESSION_CLOSE(41, "Failed to close the connection to the session"),
        FAILED_CLUSTER_CONNECTION_CLOSE(42, "Failed to close connection to the cluster"),

        /**
         * Code 61 here, while WMSLOGGER_ENUM's UNHANDLED_EXCEPTION is 41. Lookups of (106, 61) and
         * (105, 41) both give the name "UNHANDLED_EXCEPTION" and the message "Unhandled
         * Exception".
         */
        UNHANDLED_EXCEPTION(61, "Unhandled Exception")
        ;

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 106 in all three maps.
         */
        private static int moduleCode = 106;
        private static String moduleName = "CassandraDB";

        /**
         * Stores both values unchecked.
         */
        CASSANDRADB(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 106, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }




    /**
     * Errors for module "FTS", module code 107. WCP_NOT_INITIALIZED here is code 2, while the
     * constant of that name in WCP_ENUM is code 1. SEND_DATA_TO_DC_FAILED_ONDEMAND is code 40 in
     * both with the same message. Each is looked up under its own module code.
     */
    public enum FTS{

        /**
         * Band 1 to 11 runs unbroken. For (107, 3), ERROR_MESSAGE_MAP gives "Given LocalFilePath
         * is Empty".
         */
        FTS_NOT_INITIALIZED(1, "FTS is not initialised"),
        WCP_NOT_INITIALIZED(2, "WCP is not initialised"),
        LOCAL_FILEPATH_IS_EMPYTY(3, "Given LocalFilePath is Empty"),
        LOCAL_FILE_NOT_EXIST(4, "Given file is not exist"),
        EXCEPION_IN_CREATE_CONNECTION_POOL(5, "Exception while creating WCP Connection Pool"),
        EXCEPION_IN_SEND_WCP_REQUEST(6, "Exception occurs while sending wcp request"),
        FTS_INIT_FAILED_WCP_NOT_INITIALISED(7, "FTS Initialisation failed due to wcp is not initialised"),
        FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET(8, "Exception while registerFTSWCPservlet"),
        FTS_INIT_FAILED_EXCEPTION_IN_NIO_INIT(9, "Exception while Init NIO"),
        EXCEPTION_IN_CREATE_TEMP_FILE(10, "Exception while createTempFile"),
        FTS_FILE_COPY_EXCEPTION(11, "An exception occurred while attempting to copy the file"),

        /**
         * From 21 up to 44, every code is used once, so every value in that range has an entry
         * under 107.
         */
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
        FTS_RESPONSE_NULL(42, "FTResponse is null from wcp request"),
        FILE_NOT_EXIST_GET(43, "File Not Exist - GET"),
        WCP_RESPONSE_IS_NULL(44, "WCP Response is null for internal request"),

        /**
         * Band 61 to 70. Values 45 to 60 are unused and give null.
         */
        EXCEPTION_IN_MOVING_FILE(61, "Exception while moving file"),
        EXCEPTION_IN_IDB_FTS_PUT_SERVLET_ON_DATA(62, "Exception in IDB FTStreamPutServlet onData"),
        /**
         * Codes 62 and 63 carry the same message text. ERROR_MESSAGE_MAP alone cannot distinguish
         * them, but ERROR_CODE_MAP's names do.
         */
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_DATA(63, "Exception in IDB FTStreamPutServlet onData"),
        FAILED_TO_MOVE_THE_FILE(64, "Failed to move the file"),
        EXCEPTION_IN_REGISTER_SERVLET_INFO(65, "Exception in registerServletInfo"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_SAME_DC_FTURL_CONNECTION(66, "Exception while making Same-Dc FTUrlConnection"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_INER_DC_FTURL_CONNECTION(67, "Exception while making Inter-Dc FTUrlConnection"),
        EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_HEADER_COMPLETION(68, "Exception in IDB FTStreamGetServlet OnHeaderCompletion"),
        VERIFY_CHECKSUM_FAILED(69, "Verify md5sum failed"),
        FTREQUEST_IS_NULL(70, "FTRequest is null"),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 107 in all three maps.
         */
        private static int moduleCode = 107;
        private static String moduleName = "FTS";

        /**
         * Stores both values unchecked.
         */
        FTS(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 107, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }


    /**
     * Errors for module "ZVPDATA", module code 112. Module codes need not be contiguous; 108 to
     * 111 are not used by any enum in this class, and the maps go by value.
     */
    public enum ZVPDATA{

        /**
         * Code 1 stands alone before the precheck pair at 2 and 3.
         */
        CLOSING_QUEUE_FLOODED_SESSION(1, "Closing inactive sessions"),

        ZVPDATA_PRECHECK_IPS_FAILURE(2,"ZVPDATA PreCheck IP Port Connection Failure"),
        ZVPDATA_PRECHECK_STATUS_ERROR(3,"ZVPDATA PreCheck Status Exception"),

        /**
         * Band 51 to 55. Values 4 to 50 give null under module 112.
         */
        UNABLE_TO_REGENERATE_DATACHUNK (51,"Unable to regenerate data chunks"),
        REMOVE_SCTPPACKET_EXCEPTION (52,"Exception in removeSCTPPacket"),
        PROCESS_SCTPPACKET_EXCEPTION (53,"Exception in processSCTPPacket"),
        SEND_MEXPACKETTOCLIENT_EXCEPTION (54,"Exception in sendMEXPacketToClient"),
        ISC_MEXPACKET_DROPPING(55,"InterServer Notification Drop"),

        /**
         * Codes jump from 55 to 101. Gaps are allowed because the lookup maps are keyed by value,
         * and get on an unused code returns null.
         */
        UNKNOWN_SCTPPACKET (101,"Unknown SCTP Packet"),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 112 in all three maps.
         */
        private static int moduleCode = 112;
        private static String moduleName = "ZVPDATA";

        /**
         * Stores both values unchecked.
         */
        ZVPDATA(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 112, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPINTERCOMM", module code 1000.
     */
    public enum ZVPINTERCOMM{

        /**
         * Codes 1 to 15 form one unbroken band, so every value from 1 to 15 has an entry under
         * module 1000.
         */
        INTC_NO_FILE_DATA(1,"InterComm No File Data"),
        INTC_CONNECT_ERROR(2,"InterComm Connect Error"),
        INTC_CONN_INTERUPT(3,"InterComm Connect Interupt"),
        INTC_SSL_EXCEPTION(4,"InterComm SSL Exception"),
        INTC_CONN_WRITE_ERROR(5,"InterComm Connection Write Error"),
        INTC_ACK_TIMEOUT(6,"InterComm Ack Timeout"),
        INTC_CLEAR_TASK(7,"InterComm Clear Task"),
        INTC_CONNPOOLIDLE(8,"InterComm Connect Pool Idle"),
        /**
         * Codes 9 and 10 sit side by side with distinct messages, one for the high priority queue
         * and one for the low priority queue.
         */
        INTC_HPQUEUELIMITREACHED(9,"High Priority Queue Overflow"),
        INTC_LPQUEUELIMITREACHED(10,"Low Priority Queue Overflow"),
        INTC_CONNECTION_ACTIVE(11, "InterComm Connection Active"),
        INTC_CONNECTION_NOT_ACTIVE(12, "InterComm Connection Not Active"),
        INTC_RESPONSE_SEND_FAILURE(13, "InterComm Respond send Failure"),
        INTC_REQUEST_SEND_FAILURE(14, "InterComm Request send Failure"),
        INTC_REQUEST_EXPIRY(15, "InterComm Request Expiry"),

        /**
         * Codes jump from 15 to 101. As elsewhere, the values are keys, not positions.
         */
        INTC_FCOPY_FAILURE(101,"InterComm FCopy Failure"),
        /**
         * Code 102 closes the list. (1000, 103) gives null.
         */
        INTC_FSYNC_FAILURE(102,"InterComm FSync Failure"),

        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1000, the first four-digit module code here. Module codes are plain ints with
         * no width rule.
         */
        private static int moduleCode = 1000;
        private static String moduleName = "ZVPINTERCOMM";

        /**
         * Stores both values unchecked.
         */
        ZVPINTERCOMM(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 1000, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPCONFERENCE", module code 1001. This is the widest range in the class,
     * spread in bands from 1 to 502. Every code is distinct, so each constant has its own entry in
     * both maps.
     */
    public enum ZVPCONFERENCE{

        /**
         * Band 1 to 46 runs unbroken.
         */
        MEDIA_INITIATE_ERROR (1,"Media Initiate Exception"),
        MEDIA_REDIS_ERROR (2,"Media Redis Exception"),
        MEDIA_GETAMS_ERROR (3,"Media Get Ams IP Exception"),
        MEDIA_JOIN_ERROR (4,"Join Message Not Sent To Ams"),
        MEDIA_INITIATE_AMS_ERROR (5,"Media Init To Ams Ext Failed"),
        AMS_JOIN_UNNOTIFIED_ERROR(6,"Ams Join Unnotified Error"),
        MEDIA_IPLOCATION_ERROR (7,"Media IP Localtion Url Failed"),
        AMS_INITIATE_FAILURE(8,"Ams Initiate Failure"),
        AMS_GETAMSIP_ERROR(9,"Ams GetamsIp Error"),
        AMS_JOIN_FAILURE(10,"Ams Join Failure"),
        MEDIA_IP_ALLOCATE_ERROR (11,"Media External IP Allocation Failure"),
        MEDIA_GRID_PAGE_DETAIL_ERROR (12,"Media Update Grid Page Details Error"),
        MEDIA_OFFER_ERROR (13,"Media Offer Error"),
        MEDIA_HANDLE_ANSWER_ERROR (14,"Media Handle Answer Error"),
        MEDIA_GENERATE_OFFER_ERROR (15, "Media Generate Offer Error"),
        MEDIA_HANDLE_CLOSE_SESSION_ERROR (16,"Media Error On Handle Close Session"),
        MEDIA_CLOSE_SESSION_ERROR (17,"Media Close Session Error"),
        MEDIA_HANDLE_END_SCREENSHARE_ERROR (18,"Media End Screenshare Exception"),
        MEDIA_INITIATE_SCREENSHARE_ERROR (19,"Media Init Screenshare Exception"),
        MEDIA_PRECHECK_STATUS_ERROR(20,"Media Precheck Status Exception"),
        MEDIA_PRECHECK_IPS_FAILURE(21,"Media Ip Port Connection Failed"),
        DATA_SERVER_IP_ALLOCATION_FAILED(22,"Data Server Ip Allocation Failed"),
        AMS_PRECHECK_STATUS_ERROR(23,"Ams Precheck Status Error"),
        AMS_PRECHECK_PORT_FAILED(24,"Ams Precheck Port Failed"),
        AMS_TRANSFER_CONTENT_FAILURE(25,"Ams Transfer Content Failed"),
        AMS_NOTIFY_TRANSFER_FAILURE(26,"Ams Notify Transfer Failed"),
        AMS_ADD_STREAM_FAILURE(27,"Ams Add Stream Failure"),
        MEDIA_INVALID_USERID_IN_API(28,"Media Invalid userid in api"),
        MEDIA_GET_TURN_CREDENTIALS_ERROR(29,"Media Get Turn Credentials Error"),
        AMS_MEDIA_STREAM_ERROR(30,"Ams Media Stream Error"),
        MEDIASERVER_ENDUSER_DISTANCE_LIMIT_EXCEED(31,"media server and enduser distance limit exceed"),
        AMS_MEDIA_STREAM_EXPIRED(32,"Ams Media Stream Expired"),
        MEDIA_INVALID_AUTH_TOKEN_ERROR(33,"Media invalid auth token error"),
        MAX_TIME_EXCEEDED_FOR_OBTAINING_IP_LOCATION (34,"max time exceeded for obtaining ip location"),
        AMSEXT_BMS_START_MONITOR_FAILED(35,"Ams Ext Bms Start Monitor Failed"),
        AMSEXT_BMS_END_MONITOR_FAILED(36,"Ams Ext Bms End Monitor Failed"),
        AMSEXT_BMS_RESTORE_SESSIONS_FAILED(37,"Ams Ext Bms Restore Sessions Failed"),
        AMSEXT_BMS_UNMONITORED_CALLIDS(38,"Ams Ext Bms Unmonitored Callids"),
        AMSEXT_BMS_MONITOR_ERROR(39,"Ams Ext Bms Monitor Error"),
        AMSEXT_BMS_START_MONITOR_FAILED_GRACEFUL_UPGRADE(40,"Ams Ext Bms Start Monitor Failed During Graceful Upgrade"),
        AMSEXT_BMS_END_MONITOR_FAILED_GRACEFUL_UPGRADE(41,"Ams Ext Bms End Monitor Failed During Graceful Upgrade"),
        MEDIA_INITIATE_REQ_EXPIRY (42,"Media initiate to external expired") ,
        MEDIA_GEOFENCING_IP_ALLOCATION_FAILURE (43,"Media Geofencing IP Allocation Failure"),
        MEDIA_AMSIPDETAILS_UNAVAILABLE (44, "Media AMS IP Details Unavailable in Redis"),
        SEND_EAR_TOKEN_ERROR (45, "AMS Send EarToken Failure"),
        MEDIA_MR_MANDATORY_ALLOCATION_FAILURE (46, "Media Router Mandatory Allocation Failure"),

        /**
         * Codes 47 to 99 are unused here, and get(1001).get(50) on ERROR_CODE_MAP returns null.
         */
        MEDIA_RTPDECRYPT_ERROR (100,"Media RTP Packet Decryption Error"),
        /**
         * The band from 100 continues unbroken to 192. Codes 103 and 149 both carry "Ams Session
         * Expired", so ERROR_MESSAGE_MAP gives that text for both, while ERROR_CODE_MAP gives
         * AMS_SESSION_EXPIRED and AMSRTP_SESSION_EXPIRED.
         */
        MEDIA_SESSION_EXPIRED (101,"Media Active Session Expired"),
        MEDIA_RTPPACKETS_STOPPED(102,"Receiving Rtcp Packet But Rtp Packets Stopped"),
        AMS_SESSION_EXPIRED(103,"Ams Session Expired"),
        AMS_REDIS_ERROR(104,"Ams Redis Error"),
        AMS_DECODING_ERROR(105,"Ams Decoding Error"),
        AMS_VOLUME_DETECTION_ERROR(106,"Ams Volume Detection Error"),
        AMS_AUDIO_MIXING_ERROR(107,"Ams Audio Mixing Error"),
        AMS_ENCODING_ERROR(108,"Ams Encoding Error"),
        AMS_RTP_PACKETIZER_ERROR(109,"Ams Rtp Packetizer Error"),
        AMS_MEDIA_DISPATCHER_ERROR(110,"Ams Media Dispatcher Error"),
        AMS_DC_DISPATCHER_ERROR(111,"Ams DC Dispatcher Error"),
        AMS_DOWNSTREAM_EXPIRY_ERROR(112,"Ams Downstream Expiry Error"),
        AMS_INTERCOMM_PROMISE_FAILURE(113,"Ams Intercomm Promise Failure"),
        INTERCOMM_ONREQUEST_FAILURE(114,"Intercomm OnApprequest Failure"),
        INTERCOMM_ONRESPONSE_FAILURE(115,"Intercomm OnAppresponse Failure"),
        EXCEPTION_IN_INTERCOMM_REQUEST_RESPONSE(116,"Exception In Intercomm Request Response"),
        MEDIA_AUDIO_PACKET_RECEIVED_IN_MUTED_STATE (117,"Audio Packet Received In Muted State"),
        AMS_RESTORATION_LIMIT_REACHED(118,"AMS Restoration Limit Reached"),
        AMS_FAILED_IP_RETURNED_FOR_RESTORE(119,"AMS Returned Excluded or Failed IP For Restoration"),
        PRIVATE_IP_FOUND_ERROR(120,"Private IPAddress from Client"),
        INVALID_COUNTRYCODE_ERROR(121,"Invalid Countrycode from IPLocation service"),
        MEDIA_INVALID_AVSTATUS(122,"Media Invalid AV Status"),
        DC_DISPATCHER_FAILURE(123,"DC Dispatcher Failure"),
        DC_DISPATCHER_RETRY_FAILURE(124,"DC Dispatcher Retry Failure"),
        MEDIA_AMS_RESTORE_SESSIONS_ERROR(125,"Media Ams Restore Sessions Error"),
        MEDIA_INTERCOMM_DECRYPT_ERROR(126,"Media Intercomm Decrypt Error"),
        MEDIA_INTERCOMM_DECRYPT_DELAY(127,"Media Intercomm Decrypt Delay"),
        MEDIA_HANDSHAKE_SUCCESS_RECEIVED_FOR_INVALID_SESSION(128,"Media handshake success received for invalid session"),
        MEDIA_INVALID_SESSION_PACKETS_RECEIVED(129,"Media invalid session packets received exceeded maximum"),
        MEDIA_DUPLICATE_SESSION_IP_ERROR(130,"Media duplicate session ips for different users"),
        MEDIA_INVALID_ACTION_IN_OFFER(131,"Media receiving invalid action in offer"),
        MEDIA_INVALID_SOURCE_IN_OFFER(132,"Media receiving invalid source in offer"),
        MEDIA_SOURCE_ADDED_WITH_ICE_RESTART_OFFER(133,"Media source added with ice_restart offer"),
        MEDIA_RENEGOTIATE_TRIGGERED_WITH_SAME_SOURCE(134,"Media renegotiate stream offer triggered with same source"),
        TRANSFER_MEDIA_STATUS_FAILED(135,"Transfer Media Status Request Failed"),
        INVALID_HIGHER_PORT_SENT(136,"Invalid higher port sent"),
        BATCH_BACKUP_RESEND(137,"Batch Backup Resend"),
        MEDIA_CONFERENCE_OBJECT_NOT_PRESENT(138,"Media Conference object not present"),
        MEDIA_REQUEST_PROCESSING_DELAY(139,"Media Request Processing Delay"),
        MEDIA_CONFERENCE_DETAILS_NOT_SENT(140,"Media Conference details not sent to client"),
        MEDIA_UNSUPPORTED_BROWSER(141,"Media Unsupported Browser Offer"),
        MEDIA_NEW_UNKNOWN_BROWSER(142,"Media New Unknown Browser"),
        AMSEXT_INVALID_ZUID_PATTERN(143,"Ams Ext Invalid Zuid Pattern"),
        AMSEXT_START_ARCHIVING_FAILED(144,"Ams Ext Start Archiving Failed"),
        AMSEXT_STOP_ARCHIVING_FAILED(145,"Ams Ext Stop Archiving Failed"),
        AMS_DC_DISPATCH_PAUSED(146,"Ams Dc Dispatch Paused"),
        AMS_DC_DISPATCH_RESUMED(147,"Ams Dc Dispatch Resumed"),
        BATCH_ACK_EXPIRED (148,"Batch Ack Expired"),
        AMSRTP_SESSION_EXPIRED(149,"Ams Session Expired"),
        MANUAL_DISPATCH_NEEDED(150,"Manual Dc Dispatching Needed"),
        BUFFER_EXCEEDED_FOR_DISPATCHER (151,"Buffer Exceeded For Dispatcher"),
		/**
		 * This line and several below are indented with tabs rather than spaces. Java treats them
		 * the same, so codes 152 and 153 are stored like their neighbours.
		 */
		SCREENSHARE_VIDEO_UPSTREAM_EXPIRY(152,"Screen Share Video Upstream Expiry"),
		VIDEO_UPSTREAM_EXPIRY(153,"Video Upstream Expiry"),
        AMSEXT_RECORDING_PACKETS_DROPPED(154,"Ams Ext Recording Packets Dropped"),
        STREAM_EXPIRY_FOR_PACKETS_RECEIVED_FROM_CLIENT(155,"Stream Expiry For Packets Received From Client"),

        /**
         * The message "Manual Dispatch needed" belongs to code 156, while code 150 carries "Manual
         * Dc Dispatching Needed". Each code keeps its own text in ERROR_MESSAGE_MAP.
         */
        MCU_DISPATCH_FAILED (156,"Manual Dispatch needed"),
        MCU_RECORDING_RETRIES_EXPIRED(157,"Recording disconnect retries exhausted"),

        MCU_BMS_RETRIES_EXPIRED (158,"BMS disconnect retries exhausted, live sync stopped"),
        MCU_STREAMING_RETRIES_EXPIRED (159,"Streaming disconnect retries exhausted, streaming stopped"),
        MCU_OFFLINE_DISPATCH_REJECTED (160,"Offline dispatching is rejected"),
        MCU_RECORDING_CHECKSUM_FAILED (161,"Recording checksum failed"),
        MCU_RECORDING_ENCRYPTION_FAILED (162,"Recording encryption failed"),
        MCU_STREAMING_ENCRYPTION_FAILED (163,"Streaming encryption failed"),
		MCU_RECORDING_ENCRYPTIONERROR_NOTIFICATION_FAILURE(164,"Recording encryption error notification failure"),
		MCU_STREAMING_ENCRYPTIONERROR_NOTIFICATION_FAILURE(165,"Streaming encryption error notification failure"),
		MCU_RECORDING_SCREENSHAREDATANOTRECEIVED(166,"Screenshare data not dispatched"),
		MCU_RECORDING_FAILURE_SHORTDURATIONCALL_NOTIFICATIONFAILURE(167,"Recording short duration call notification failure"),
		MCU_RECORDING_FAILURE_INSUFFICIENTDATA_NOTIFICATIONFAILURE(168,"Recording insufficient data notification failure"),
		MCU_RECORDING_BATCH_LOOP_DETCTED(169,"Recording batch loop detcted"),
        MCU_INTERCOMM_RESPONSE_NOT_SENT(170,"Intercomm response not sent"),
        MCU_INTERCOMM_REQUEST_PROCESSING_DELAY(171,"Intercomm request processing delay"),
        MCU_INTERCOMM_RESPONSE_SEND_FAILURE(172,"Intercomm send response failure"),
        MCU_MEMORY_THERSHOLD_REACHED(173,"High memory usage"),
        MCU_CONFERENCE_SESSION_EXPIRED(174,"Conference Session Expired"),
        MCU_MEDIA_STREAM_ERROR_PACKET_RECEIVED_FROM_CLIET(175,"Mediastreamerror Packet Receied From Client"),
        MCU_CONFERENCE_DOWNSTREAM_EXPIRED(176,"Conference Downstream expired"),
        MCU_CONFERENCE_PLI_KEYFRAME_DELAYED(177,"Conference PLI keyframe delayed"),
        MCU_RECORDING_DISPATCHQUEUE_OVERFLOW(178,"Recording dispatch queue overflow"),
        MCU_RECORDING_DIRECTROUTINGQUEUE_OVERFLOW(179,"Conference recording direct routing queue overflow"),
        MCU_REQUEST_ZVPMEDIA_DOMAIN_OPR_FAILURE(180,"Request ZVPMedia Domain Opr Failure"),
        MCU_CONFERENCE_RTP_AUTHORIZATION_FAILURE(181,"Conference RTP Authorization Failure"),
        MCU_RECORDING_FILECHECK_FAILED(182,"Recording file check failed"),
        MCU_CONFERENCE_CRYPTO_ENGINE_CREATION_DELAY(183,"Conference crypto engine creation delay"),
        MCU_CONFERENCE_UDP_DECRYPRION_FAILURE(184,"Conference UDP decryption failure"),
        MCU_CONFERENCE_UDP_ENCRYPTION_FAILURE(185,"Conference UDP encryption failure"),
        MCU_CONFERENCE_UDP_OUT_OF_ORDER_THERSHOLD(186,"Conference UDP out of order thershold reached"),
        MCU_CONFERENCE_UDP_LOSS_PERCENTAGE_THERSHOLD(187,"Conference UDP loss percentage thershold reached"),
        MCU_RECORDING_FILECREATION_ERROR(188, "Recording file creation error"),
        MCU_RECORDING_SWITCH_MSR_DISPATCH_LOOP_DETECTED(189, "Recording switch msr dispatch loop detected"),
        MCU_RECORDING_MSRDOMAIN_REDIRECTION_LOOP_DETECTED(190,"Recording msrdomain redirection loop detected"),
        MCU_STREAMING_SWITCH_MSR_DISPATCH_LOOP_DETECTED(191,"Streaming switch msr dispatch loop detected"),
        MCU_STREAMING_MSRDOMAIN_REDIRECTION_LOOP_DETECTED(192,"Streaming msrdomain redirection loop detected"),
        
        /**
         * Code 201 stands alone, so 193 to 200 and 202 to 299 give null under module 1001.
         */
        AMS_END_FAILURE (201,"Ams End Failure"),

        /**
         * Band 300 to 303.
         */
        MEDIA_END_ERROR (300,"Media End Callback Sent Due To Time Out"),
        MEDIA_OFFER_CALLBACK_FAILED(301,"Media Offer Callback Not Sent"),
        MEDIA_CALLBACK_ERROR(302,"Media Error On Sending Callback"),
        CALL_EXPIRY_AFTER_TTL(303,"Call End Due To TTL Expiry"),

        /**
         * Single codes at 401 and 451 follow, then the pair 501 and 502.
         */
        INVALID_FINGERPRINT_ERROR (401,"Fingerprint Mismatch Session Closed"),

        AMS_TASK_REJECTED_ERROR (451,"AMS Task Rejected By Scheduled ThreadPool Error"),

        EXCEPTION_IN_SWITCHDC(501,"Exception while initiating confs after DC switch"),
        /**
         * Last constant, with no trailing comma. The semicolon on the next line ends the list.
         */
        EXCEPTION_IN_INITIALISING_HIGHER_PORT (502,"Exception in initialising higher port")
        ;
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1001 in all three maps.
         */
        private static int moduleCode = 1001;
        private static String moduleName = "ZVPCONFERENCE";

        /**
         * Stores both values unchecked.
         */
        ZVPCONFERENCE(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 1001, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPSTREAMING", module code 1002. From code 301 on, each message equals
     * the constant's name, so ERROR_CODE_MAP and ERROR_MESSAGE_MAP give the same text for those
     * codes.
     */
    public enum ZVPSTREAMING{
        /**
         * Band 1 to 4. Codes 2 to 4 here reuse names found in ZVPCONFERENCE and ZVPARCHIVING, but
         * with different numbers. For example, AMS_JOIN_FAILURE is 4 here, 10 in ZVPCONFERENCE and
         * 7 in ZVPARCHIVING.
         */
        MEDIA_INITIATE_STREAMING_ERROR (1,"Media Streaming Initiate Error"),
        AMS_JOIN_UNNOTIFIED_ERROR(2,"Ams Join Unnotified Error"),
        AMS_INITIATE_FAILURE(3,"Ams Initiate Failure"),
        AMS_JOIN_FAILURE(4,"Ams Join Failure"),

        /**
         * Band 101 to 106.
         */
        AMS_INTERCOMM_DATAFAILURE(101,"Ams Intercomm Data Failure"),
        AMS_INTERCOMM_METADATAFAILURE(102,"Ams Intercomm Meta Data Failure"),
        /**
         * Code 103 reads "Ams Session Expired" here, as it does in ZVPCONFERENCE and ZVPARCHIVING.
         * Lookups under 1002, 1001 and 1003 each return it from their own inner map.
         */
        AMS_SESSION_EXPIRED(103,"Ams Session Expired"),
        AMS_WSS_SYNC_FAILURE(104,"Ams Wss Sync Failure"),
        AMS_CHUNK_GENERATION_STOPPED(105,"Ams Chunk Generation Stopped"),
        AMS_UPSTREAM_EXPIRY(106,"Ams Upstream Expiry"),

        /**
         * Code 201 with "Ams End Failure" appears under 1001, 1002 and 1003 alike.
         */
        AMS_END_FAILURE (201,"Ams End Failure"),

        MSRS_STREAMING_INITIATE_CALLBACK_FAILURE(301,"MSRS_STREAMING_INITIATE_CALLBACK_FAILURE"),
        MSRS_STREAMING_SESSION_EXPIRY(302,"MSRS_STREAMING_SESSION_EXPIRY"),
        MSRS_STREAMING_SOURCE_STREAM_EXPIRY(303,"MSRS_STREAMING_SOURCE_STREAM_EXPIRY"),
        MSRS_STREAMING_GET_USERINFO_REQ_FAILURE(304,"MSRS_STREAMING_GET_USERINFO_REQ_FAILURE"),
        MSRS_STREAMING_SWITCH_FAILURE(305,"MSRS_STREAMING_SWITCH_FAILURE"),

        /**
         * The codes from 301 on sit in small bands at 301, 311, 321, 341, 361, 381, 391, 401 and
         * 421. The values between bands, such as 306 to 310, give null.
         */
        MSRS_STREAMING_RTP_STREAM_RECEIVED_WITHOUT_STREAM_INFO(311,"MSRS_STREAMING_RTP_STREAM_RECEIVED_WITHOUT_STREAM_INFO"),
        MSRS_STREAMING_RTP_PACKETS_NOT_RECEIVED_IN_STREAM(312,"MSRS_STREAMING_RTP_PACKETS_NOT_RECEIVED_IN_STREAM"),

        MSRS_STREAMING_INPUT_RATE_DROPPED(321,"MSRS_STREAMING_INPUT_RATE_DROPPED"),
        MSRS_STREAMING_INPUT_NO_DATA_ENQUEUE(322,"MSRS_STREAMING_INPUT_NO_DATA_ENQUEUE"),
        MSRS_STREAMING_INPUT_QUEUE_SIZE_EXCEEDED_IN_BYTES(323,"MSRS_STREAMING_INPUT_QUEUE_SIZE_EXCEEDED_IN_BYTES"),
        MSRS_STREAMING_INPUT_QUEUE_SIZE_EXCEEDED_IN_LENGTH(324,"MSRS_STREAMING_INPUT_QUEUE_SIZE_EXCEEDED_IN_LENGTH"),
        MSRS_STREAMING_AUDIO_INPUT_RATE_DROP(325,"MSRS_STREAMING_AUDIO_INPUT_RATE_DROP"),
        MSRS_STREAMING_VIDEO_INPUT_RATE_DROP(326,"MSRS_STREAMING_VIDEO_INPUT_RATE_DROP"),

        MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_AUDIOROOM(341,"MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_AUDIOROOM"),
        MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_VIDEOROOM(342,"MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_VIDEOROOM"),

        MSRS_STREAMING_HIGH_ENCODING_LATENCY(361,"MSRS_STREAMING_HIGH_ENCODING_LATENCY"),
        MSRS_STREAMING_ENCODING_FRAME_ERROR(362,"MSRS_STREAMING_ENCODING_FRAME_ERROR"),
        MSRS_STREAMING_ENCODING_NO_DATA_ENQUEUE(363,"MSRS_STREAMING_ENCODING_NO_DATA_ENQUEUE"),
        MSRS_STREAMING_ENCODING_QUEUE_SIZE_EXCEEDED_IN_BYTES(364,"MSRS_STREAMING_ENCODING_QUEUE_SIZE_EXCEEDED_IN_BYTES"),
        MSRS_STREAMING_ENCODING_QUEUE_SIZE_EXCEEDED_IN_LENGTH(365,"MSRS_STREAMING_ENCODING_QUEUE_SIZE_EXCEEDED_IN_LENGTH"),
        MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_ENCODER(366,"MSRS_STREAMING_OUTPUT_NOT_RECEIVED_FROM_ENCODER"),

        MSRS_STREAMING_FSYNC_FAILURE(381,"MSRS_STREAMING_FSYNC_FAILURE"),
        MSRS_STREAMING_KEYFRAME_GENERATION_FLUCTUATION(391,"MSRS_STREAMING_KEYFRAME_GENERATION_FLUCTUATION"),
        MSRS_STREAMING_CHUNK_GENERATION_FLUCTUATION(401,"MSRS_STREAMING_CHUNK_GENERATION_FLUCTUATION"),
        MSRS_STREAMING_CHUNK_SIZE_FLUCTUATION(402,"MSRS_STREAMING_CHUNK_SIZE_FLUCTUATION"),

        /**
         * Codes 421 to 433 run unbroken across this group and the next one.
         */
        MSRS_STREAMING_V1_INITIATE_STREAMING_REQUEST_AUTH_FAILURE(421,"MSRS_STREAMING_V1_INITIATE_STREAMING_REQUEST_AUTH_FAILURE"),
        MSRS_STREAMING_V1_UPDATE_STREAMING_REQUEST_STREAM_INFO_AUTH_FAILURE(422,"MSRS_STREAMING_V1_UPDATE_STREAMING_REQUEST_STREAM_INFO_AUTH_FAILURE"),
        MSRS_STREAMING_V1_END_STREAMING_REQUEST_AUTH_FAILURE(423,"MSRS_STREAMING_V1_END_STREAMING_REQUEST_AUTH_FAILURE"),
        MSRS_STREAMING_V1_STREAMING_STATUS_REQUEST_AUTH_FAILURE(424,"MSRS_STREAMING_V1_STREAMING_STATUS_REQUEST_AUTH_FAILURE"),
        MSRS_STREAMING_V1_SESSION_TRANSFERRED_REQUEST_AUTH_FAILURE(425,"MSRS_STREAMING_V1_SESSION_TRANSFERRED_REQUEST_AUTH_FAILURE"),
        MSRS_STREAMING_GETENTITYTOKEN_REQUEST_AUTH_FAILURE(426,"MSRS_STREAMING_GETENTITYTOKEN_REQUEST_AUTH_FAILURE"),
        MSRS_STREAMING_V1_STREAMING_STATUS_RESPONSE_AUTH_FAILURE(427,"MSRS_STREAMING_V1_STREAMING_STATUS_RESPONSE_AUTH_FAILURE"),
        MSRS_STREAMING_STREAMING_V1_SESSION_TRANSFERRED_RESPONSE_AUTH_FAILURE(428,"MSRS_STREAMING_STREAMING_V1_SESSION_TRANSFERRED_RESPONSE_AUTH_FAILURE"),
        MSRS_STREAMING_GETENTITYTOKEN_RESPONSE_AUTH_FAILURE(429,"MSRS_STREAMING_GETENTITYTOKEN_RESPONSE_AUTH_FAILURE"),

        MSRS_STREAMING_V1_INITIATE_STREAMING_SIGNAL_AUTH_FAILURE(430,"MSRS_STREAMING_V1_INITIATE_STREAMING_SIGNAL_AUTH_FAILURE"),
        MSRS_STREAMING_V1_START_STREAMING_SIGNAL_AUTH_FAILURE(431,"MSRS_STREAMING_V1_START_STREAMING_SIGNAL_AUTH_FAILURE"),
        MSRS_STREAMING_V1_UPDATE_STREAMING_STREAM_INFO_SIGNAL_AUTH_FAILURE(432,"MSRS_STREAMING_V1_UPDATE_STREAMING_STREAM_INFO_SIGNAL_AUTH_FAILURE"),
        MSRS_STREAMING_V1_STOP_STREAMING_SIGNAL_AUTH_FAILURE(433,"MSRS_STREAMING_V1_STOP_STREAMING_SIGNAL_AUTH_FAILURE"),
        /**
         * Code 444 follows 433. Only the value is used as a key, so 434 to 443 simply have no
         * entry.
         */
        MSRS_STREAMING_V1_END_STREAMING_SIGNAL_AUTH_FAILURE(444,"MSRS_STREAMING_V1_END_STREAMING_SIGNAL_AUTH_FAILURE"),

        MSRS_STREAMING_GETUSERINFO_META_AUTH_FAILURE(445,"MSRS_STREAMING_GETUSERINFO_META_AUTH_FAILURE"),

        /**
         * Code 501 here. ZVPMSRSERVER also uses 501, filed as (1006, 501), so the two never meet.
         */
        MSRS_STREAMING_INVALID_ERROR_CODE (501,"MSRS_STREAMING_INVALID_ERROR_CODE");


        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1002 in all three maps.
         */
        private static int moduleCode = 1002;
        private static String moduleName = "ZVPSTREAMING";

        /**
         * Stores both values unchecked.
         */
        ZVPSTREAMING(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 1002, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPMSRSERVER", module code 1006. It is declared before ZVPARCHIVING
     * (1003); neither declaration order nor the order of the puts below affects the maps.
     */
    public enum ZVPMSRSERVER{

        /**
         * Band 101 to 109, each message equal to its constant name. ERROR_CODE_MAP and
         * ERROR_MESSAGE_MAP therefore give identical text for every code of this enum.
         */
        MSRS_REDIS_STORE_KEY_FAILURE(101,"MSRS_REDIS_STORE_KEY_FAILURE"),
        MSRS_REDIS_STORE_HASH_FIELD_FAILURE(102,"MSRS_REDIS_STORE_HASH_FIELD_FAILURE"),
        MSRS_REDIS_GET_HASH_FAILURE(103,"MSRS_REDIS_GET_HASH_FAILURE"),
        MSRS_REDIS_PUT_HASH_FAILURE(104,"MSRS_REDIS_PUT_HASH_FAILURE"),
        MSRS_REDIS_GET_HASH_FIELD_FAILURE(105,"MSRS_REDIS_GET_HASH_FIELD_FAILURE"),
        MSRS_REDIS_GET_KEY_FAILURE(106,"MSRS_REDIS_GET_KEY_FAILURE"),
        MSRS_REDIS_DELETE_HASH_FIELD_FAILURE(107,"MSRS_REDIS_DELETE_HASH_FIELD_FAILURE"),
        MSRS_REDIS_DELETE_HASH_FAILURE(108,"MSRS_REDIS_DELETE_HASH_FAILURE"),
        MSRS_SET_HASH_EXPIRY_FAILURE(109,"MSRS_SET_HASH_EXPIRY_FAILURE"),
        /**
         * Code 501 is the only entry outside 101 to 109.
         */
        MSRS_INVALID_ERROR_CODE (501,"MSRS_INVALID_ERROR_CODE");

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1006 in all three maps.
         */
        private static int moduleCode = 1006;
        private static String moduleName = "ZVPMSRSERVER";

        /**
         * Stores both values unchecked.
         */
        ZVPMSRSERVER(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 1006, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPARCHIVING", module code 1003. Codes run up to 2201, still far inside
     * int range, and all are distinct, so every constant gets its own entry.
     */
    public enum ZVPARCHIVING{

        /**
         * Band 1 to 9 runs unbroken.
         */
        MEDIA_INITIATE_ARCHIVING_ERROR (1,"Media Archiving Initiate Error"),
        AMS_JOIN_UNNOTIFIED_ERROR(2,"Ams Join Unnotified Error"),
        AMS_INITIATE_POSTPROCESSING_FAILED(3,"Ams Initiate Postprocessing Failed"),
        AMS_INITIATE_FAILURE(4,"Ams Initiate Failure"),
        AMS_TRANSFER_MEDIA_FAILURE(5,"Ams Transfer Media Failure"),
        AMS_FILE_CONVERSION_FAILURE(6,"Ams File Conversion Failure"),
        AMS_JOIN_FAILURE(7,"Ams Join Failure"),
        AMS_REGENERATE_ARCHIVING_FAILURE(8,"Ams Regenerate Archiving Failure"),
        MEDIA_STARTARCHIVING_REQUEST_TIMEOUT(9,"Media StartArchiving Request Timeout"),

        /**
         * The band from 101 runs unbroken to 163.
         */
        AMS_INTERCOMM_DATAFAILURE(101,"Ams Intercomm Data Failure"),
        AMS_INTERCOMM_METADATAFAILURE(102,"Ams Intercomm Meta Data Failure"),
        AMS_SESSION_EXPIRED(103,"Ams Session Expired"),
        AMS_POSTPROCESSING_EXPIRED(104,"Ams Preprocessing Expired"),
        AMS_STORE_WRITE_FAILURE(105,"Ams Store Write Failure"),
        AMS_STORE_READ_FAILURE(106,"Ams Store Read Failure"),
        AMS_WFS_WRITE_FAILURE(107,"Ams Wfs Write  Failue"),
        AMS_WFS_DELETE_FAILURE(108,"Ams Wfs Delete Failure"),
        AMS_WFS_READ_FAILURE(109,"Ams Wfs Read Failure"),
        AMS_GENERATE_FILEFORMAT_FAILURE(110,"Ams Generate Fileformat Failure"),
        AMS_DFS_WRITE_FAILURE(111,"Ams Dfs Write Failure"),
        /**
         * Codes 111 and 112 carry the same message, "Ams Dfs Write Failure". ERROR_MESSAGE_MAP
         * gives that text for both, and only ERROR_CODE_MAP's names separate them.
         */
        AMS_DFS_DELETE_FAILURE(112,"Ams Dfs Write Failure"),
        AMS_ARCHIVE_DELETE_FAILURE(113,"Ams Archive Delete Failure"),
        AMS_ENCRYPTION_FAILURE(114,"Ams Encryption Failure"),
        AMS_POSTPROCESSING_FAILURE(115,"Ams Post Processing Failure"),
        AMS_NODATA_ARCHIVING_SESSION(116,"Ams No Data Archiving Session"),
        AMS_NODATA_POSTPROCESSING_SESSION(117,"Ams No Data Post Processing Session"),

        /**
         * From here on, messages vary. Some equal the constant name, as at 118, while others are
         * phrased text, as at 120. A caller cannot assume either form.
         */
        AMS_ARCHIVING_FAILURE(118,"AMS_ARCHIVING_FAILURE"),
        AMS_UPSTREAM_EXPIRY(119,"AMS_UPSTREAM_EXPIRY"),
        AMS_NODATA_AVAILABLE_IN_DC_POSTPROCESSING_SESSION(120,"Ams No Data Available In DC Postprocessing Session"),
        AMS_NODATA_SENT_FROM_EXT_POSTPROCESSING_SESSION(121,"Ams No Data Sent From Ext Postprocessing Session"),
        AMS_TRANSCRIPTION_FAILURE(122,"Ams Transcription Failure"),
        AMS_STRATUS_DELETE_FAILURE(123,"Ams Stratus Delete Failure"),
        AMS_POSTPROCESSING_DATA_LOSS(124,"Ams PostProcessing Data Loss"),
        AMS_DATA_NOT_SUFFICIENT_POSTPROCESSING_SESSION(125,"Ams Data Not Sufficient PostProcessing Session"),
        AMS_FETCHING_STATIC_LAYOUT_FAILED(126, "Ams Fetching static layout failed"),
        AMS_STORE_ONDISCONNECT(127, "AMS_STORE_ONDISCONNECT"),
        AMS_STORE_DISPATCHER_FAILURE(128, "AMS_STORE_DISPATCHER_FAILURE"),
        AMS_TRANSCODING_ERROR(129, "AMS_TRANSCODING_ERROR"),
        AMS_MUXING_ERROR(130, "AMS_MUXING_ERROR"),
        /**
         * The message "STORAGE_ERROR" differs from the name AMS_STORAGE_ERROR, so (1003, 131)
         * gives different strings from the two maps.
         */
        AMS_STORAGE_ERROR(131, "STORAGE_ERROR"),
        AMS_DISPATCH_ERROR(132, "AMS_DISPATCH_ERROR"),
        AMS_INITIATE_POSTPROCESSING_FAILED_EAR_TOKEN_MISSING(133, "AMS_INITIATE_POSTPROCESSING_FAILED_EAR_TOKEN_MISSING"),
        AMS_SAVE_BACKUP_LAYOUT_FAILED(134, "AMS_SAVE_BACKUP_LAYOUT_FAILED"),
        AMS_FETCH_BACKUP_LAYOUT_FAILED(135, "AMS_FETCH_BACKUP_LAYOUT_FAILED"),
        AMS_SCHEDULER_RESTORE_FAILED(136, "AMS_SCHEDULER_RESTORE_FAILED"),
        AMS_SESSION_RESTORE_FAILED(137, "AMS_SESSION_RESTORE_FAILED"),
        AMS_SHORT_DURATION_CALL(138, "AMS_SHORT_DURATION_CALL"),
        AMS_PACKET_LOSS_DETECTED(139, "AMS_PACKET_LOSS_DETECTED"),
        AMSRTP_SESSION_EXPIRED(140,"AMSRTP_SESSION_EXPIRED"),
        AMS_PACKET_OUT_OF_ORDER(141, "AMS_PACKET_OUT_OF_ORDER"),
        AMS_WFS_RETRY_FAILURE(142, "AMS_WFS_RETRY_FAILURE"),
        AMS_WFS_METAFILE_WRITE_FAILURE(143, "AMS_WFS_METAFILE_WRITE_FAILURE"),
        STOP_DISPATCHING_FAILED(144, "STOP_DISPATCHING_FAILED"),
        AMS_STREAM_EXPIRY(145, "AMS_STREAM_EXPIRY"),
        AMS_SESSION_EXPIRY(146, "AMS_SESSION_EXPIRY"),
        AMS_SEND_REQUEST_FAILED(147, "AMS_SEND_REQUEST_FAILED"),
        AMS_HANDLE_CONTROL_PKT_FAILED(148, "AMS_HANDLE_CONTROL_PKT_FAILED"),
        /**
         * The message "AMS_FRAMEPROCESSOR_FAILED" has no underscore between FRAME and PROCESSOR,
         * unlike the name, so the two maps differ for (1003, 149). The same holds for 150.
         */
        AMS_FRAME_PROCESSOR_FAILED(149, "AMS_FRAMEPROCESSOR_FAILED"),
        AMS_RTP_PROCESSOR_FAILED(150, "AMS_RTPPROCESSOR_FAILED"),
        AMS_TRANSCRIPTION_DATA_EMPTY (151,"Ams Transcription Data Empty"),
        AMS_TRANSCRIPTION_EXPIRY(152,"Ams Transcription Expiry"),
        AMS_START_DISPATCH_FAILED(153, "AMS_START_DISPATCH_FAILED"),
        PAUSE_FAILED_INVALID_RECID(154, "PAUSE_FAILED_INVALID_RECID"),
        PAUSE_FAILED_ALREADY_PAUSED(155, "PAUSE_FAILED_ALREADY_PAUSED"),
        PAUSE_FAILED_SERVER_ERROR(156, "PAUSE_FAILED_SERVER_ERROR"),
        RESUME_FAILED_INVALID_RECID(157, "RESUME_FAILED_INVALID_RECID"),
        RESUME_FAILED_ALREADY_RESUMED(158, "RESUME_FAILED_ALREADY_RESUMED"),
        RESUME_FAILED_SERVER_ERROR(159, "RESUME_FAILED_SERVER_ERROR"),
        PRE_PROCESSING_WAIT(160, "PRE_PROCESSING_WAIT"),
        SLIENT_FRAME_INSERTED(161, "SLIENT_FRAME_INSERTED"),
        UNKNOWN_SOURCEID(162, "UNKNOWN_SOURCEID"),
        RTP_PARSING_ERROR(163, "RTP_PARSING_ERROR"),

        /**
         * Band 201 and 202.
         */
        AMS_END_FAILURE (201,"Ams End Failure"),
        AMS_TIMEOUT_ON_END_CONTROLPACKET(202,"Ams Timeout On End Control Packet"),

        /**
         * Band 301 to 303.
         */
        AMS_ARCHIVE_CALLBACK_FAILURE(301,"Ams Archive Callback Failure"),
        AMS_ACTIVESPEAKERSLOG_CALLBACK_FAILURE(302,"Ams ActiveSpeakersLog Callback Failure"),
        AMS_HANDLEEVENT_CALLBACK_FAILURE(303,"Ams Handle Event Callback Failure"),
        
        /**
         * Band 401 to 410, each message equal to its name.
         */
        MUXING_ERROR(401,"MUXING_ERROR"),
        MIXING_ERROR(402, "MIXING_ERROR"),
        METAINFO_READ_ERROR(403, "METAINFO_READ_ERROR"),
        PARTICIPANTBIN_READ_ERROR(404, "PARTICIPANTBIN_READ_ERROR"),
        POSTPROCESSING_EXPIRED(405, "POSTPROCESSING_EXPIRED"),
        INVALID_REDIS_DATA_ERROR (406,"INVALID_REDIS_DATA_ERROR"),
		REINIT_SESSION_ERROR(407, "REINIT_SESSION_ERROR"),
		USERINFO_READ_ERROR(408, "USERINFO_READ_ERROR"),
        OUTPUTFILE_NOT_FOUND_ERROR(409, "OUTPUTFILE_NOT_FOUND_ERROR"),
        INITIATE_SESSION_ERROR(410, "INITIATE_SESSION_ERROR"),

        /**
         * Single codes and small groups follow at 501, 601 to 604, 701 to 704, 751, 801, 851 and
         * 901.
         */
        DISK_BACKUP_DELETION_FAILURE (501,"DISK_BACKUP_DELETION_FAILURE"),

        METAINFO_NOT_FOUND_ERROR(601, "METAINFO_NOT_FOUND_ERROR"),
        PARTICIPANTBIN_NOTFOUND_ERROR(602, "PARTICIPANTBIN_NOTFOUND_ERROR"),
		USERINFO_NOTFOUND_ERROR(603, "USERINFO_NOTFOUND_ERROR"),
        INVALID_METAINFO (604,"INVALID_METAINFO"),
		
        METAINFOFILE_FETCH_ERROR(701, "METAINFOFILE_FETCH_ERROR"),
        PARTICIPANTBIN_FETCH_ERROR(702, "PARTICIPANTBIN_FETCH_ERROR"),
        FMS_STORAGE_ERROR(703, "FMS_STORAGE_ERROR"),
        USERINFO_FETCH_ERROR(704, "USERINFO_FETCH_ERROR"),
        
        LAYOUT_FETCH_ERROR (751,"LAYOUT_FETCH_ERROR"),

        SESSION_COUNT_HIGH_ERROR(801, "SESSION_COUNT_HIGH_ERROR"),
		
        LAYOUT_NOTFOUND_ERROR (851,"LAYOUT_NOTFOUND_ERROR"),

        CALLBACK_SEND_FAILURE(901, "CALLBACK_SEND_FAILURE"),
		
        /**
         * Codes 1001, 1002, 1051 and 1052. These are error codes under module 1003 and unrelated
         * to module 1001.
         */
        REDIS_BACKUPUPDATE_ERROR(1001, "REDIS_BACKUPUPDATE_ERROR"),
		REDIS_BACKUPFETCH_ERROR(1002, "REDIS_BACKUPFETCH_ERROR"),
        REDIS_DELETE_ERROR (1051,"REDIS_DELETE_ERROR"),
        REDIS_UPDATE_ERROR (1052,"REDIS_UPDATE_ERROR"),

        /**
         * Codes 2001 and up. (1003, 2001) here and (2001, x) in ZVPTURN are unrelated, because
         * 2001 there is a module code, not an error code.
         */
        MSRS_PREPROCESSING_INITIATE_ARCHIVING_FAILURE(2001,"MSRS_PREPROCESSING_INITIATE_ARCHIVING_FAILURE"),
        MSRS_PREPROCESSING_SESSION_CREATION_NOTIFICATION_CALLBACK_FAILURE(2002,"MSRS_PREPROCESSING_SESSION_CREATION_NOTIFICATION_CALLBACK_FAILURE"),
        MSRS_PREPROCESSING_SESSION_COMPLETE_CALLBACK_FAILURE(2003,"MSRS_PREPROCESSING_SESSION_COMPLETE_CALLBACK_FAILURE"),
        MSRS_PREPROCESSING_POSTPROCESSING_NOTIFY_FAILURE(2004,"MSRS_PREPROCESSING_POSTPROCESSING_NOTIFY_FAILURE"),

        MSRS_PREPROCESSING_V0_START_ARCHIVING_REQUEST_AUTHORIZATION_FAILURE(2005, "MSRS_PREPROCESSING_V0_START_ARCHIVING_REQUEST_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_STOP_ARCHIVING_REQUEST_AUTHORIZATION_FAILURE(2006, "MSRS_PREPROCESSING_V0_STOP_ARCHIVING_REQUEST_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_ARCHIVING_STATUS_REQUEST_AUTHORIZATION_FAILURE(2007, "MSRS_PREPROCESSING_V0_ARCHIVING_STATUS_REQUEST_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_SYNCMISSINGBATCHFILES_REQUEST_AUTHORIZATION_FAILURE(2008, "MSRS_PREPROCESSING_V0_SYNCMISSINGBATCHFILES_REQUEST_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_GET_ENTITY_TOKEN_REQUEST_AUTHORIZATION_FAILURE(2009, "MSRS_PREPROCESSING_GET_ENTITY_TOKEN_REQUEST_AUTHORIZATION_FAILURE"),

        MSRS_PREPROCESSING_V0_INITIATE_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE(2010, "MSRS_PREPROCESSING_V0_INITIATE_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_START_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE(2011, "MSRS_PREPROCESSING_V0_START_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_UPDATE_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE(2012, "MSRS_PREPROCESSING_V0_UPDATE_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_STOP_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE(2013, "MSRS_PREPROCESSING_V0_STOP_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_END_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE(2014, "MSRS_PREPROCESSING_V0_END_ARCHIVING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_OFFLINEDIPATCHERDETAILS_SIGNAL_AUTHORIZATION_FAILURE(2015, "MSRS_PREPROCESSING_V0_OFFLINEDIPATCHERDETAILS_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_IGNORE_PACKETLOSS_SIGNAL_AUTHORIZATION_FAILURE(2016, "MSRS_PREPROCESSING_V0_IGNORE_PACKETLOSS_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_BATCHFILESYNCCOMPLETED_SIGNAL_AUTHORIZATION_FAILURE(2017, "MSRS_PREPROCESSING_V0_BATCHFILESYNCCOMPLETED_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_STOP_PREPROCESSING_SIGNAL_AUTHORIZATION_FAILURE(2018, "MSRS_PREPROCESSING_V0_STOP_PREPROCESSING_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_RECORDING_BATCHFILEWRITE_COMPLETE_SIGNAL_AUTHORIZATION_FAILURE(2019, "MSRS_PREPROCESSING_V0_RECORDING_BATCHFILEWRITE_COMPLETE_SIGNAL_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_GETUSERINFO_META_AUTHORIZATION_FAILURE(2020, "MSRS_PREPROCESSING_V0_GETUSERINFO_META_AUTHORIZATION_FAILURE"),
        MSRS_PREPROCESSING_V0_GETENTITYTOKEN_RESPONSE_AUTHORIZATION_FAILURE(2021, "MSRS_PREPROCESSING_V0_GETENTITYTOKEN_RESPONSE_AUTHORIZATION_FAILURE"),


        /**
         * Code 2022 closes the unbroken run that starts at 2001.
         */
        MSRS_PREPROCESSING_SWITCH_FAILURE(2022,"MSRS_PREPROCESSING_SWITCH_FAILURE"),
    
        /**
         * Band 2051 to 2062 runs unbroken.
         */
        MSRS_PREPROCESSING_BATCH_DISK_WRITE_FAILURE(2051,"MSRS_PREPROCESSING_BATCH_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_BATCH_STORAGE_UPLOAD_FAILURE(2052,"MSRS_PREPROCESSING_BATCH_STORAGE_UPLOAD_FAILURE"),
        MSRS_PREPROCESSING_BIN_DISK_WRITE_FAILURE(2053,"MSRS_PREPROCESSING_BIN_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_BIN_STORAGE_UPLOAD_FAILURE(2054,"MSRS_PREPROCESSING_BIN_STORAGE_UPLOAD_FAILURE"),
        MSRS_PREPROCESSING_METAINFO_DISK_WRITE_FAILURE(2055,"MSRS_PREPROCESSING_METAINFO_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_METAINFO_STORAGE_UPLOAD_FAILURE(2056,"MSRS_PREPROCESSING_METAINFO_STORAGE_UPLOAD_FAILURE"),
        MSRS_PREPROCESSING_USERINFO_DISK_WRITE_FAILURE(2057,"MSRS_PREPROCESSING_USERINFO_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_USERINFO_STORAGE_UPLOAD_FAILURE(2058,"MSRS_PREPROCESSING_USERINFO_STORAGE_UPLOAD_FAILURE"),
        MSRS_PREPROCESSING_USERIMAGE_DISK_WRITE_FAILURE(2059,"MSRS_PREPROCESSING_USERIMAGE_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_USERIMAGE_STORAGE_UPLOAD_FAILURE(2060,"MSRS_PREPROCESSING_USERIMAGE_STORAGE_UPLOAD_FAILURE"),
        MSRS_PREPROCESSING_ACTIVESPEAKERSLOG_DISK_WRITE_FAILURE(2061,"MSRS_PREPROCESSING_ACTIVESPEAKERSLOG_DISK_WRITE_FAILURE"),
        MSRS_PREPROCESSING_ACTIVESPEAKERSLOG_STORAGE_UPLOAD_FAILURE(2062,"MSRS_PREPROCESSING_ACTIVESPEAKERSLOG_STORAGE_UPLOAD_FAILURE"),


        /**
         * Single codes at 2081, 2091 and 2092.
         */
        MSRS_PREPROCESSING_CONTROL_PACKET_HANDLING_ERROR(2081,"MSRS_PREPROCESSING_CONTROL_PACKET_HANDLING_ERROR"),
        MSRS_PREPROCESSING_USERNAME_ENCRYPTION_FAILURE(2091,"MSRS_PREPROCESSING_USERNAME_ENCRYPTION_FAILURE"),
        MSRS_PREPROCESSING_RTP_DECRYPTION_FAILURE(2092,"MSRS_PREPROCESSING_RTP_DECRYPTION_FAILURE"),

        /**
         * Band 2101 to 2105.
         */
        MSRS_PREPROCESSING_RTP_STREAM_WITHOUT_CONTROL_PACKET(2101,"MSRS_PREPROCESSING_RTP_STREAM_WITHOUT_CONTROL_PACKET"),
        MSRS_PREPROCESSING_VIDEO_PKT_OUT_OUF_ORDER(2102,"MSRS_PREPROCESSING_VIDEO_PKT_OUT_OUF_ORDER"),
        MSRS_PREPROCESSING_VIDEO_FRAME_LOSS(2103,"MSRS_PREPROCESSING_VIDEO_FRAME_LOSS"),
        MSRS_PREPROCESSING_AUDIO_PKT_OUT_OF_ORDER(2104,"MSRS_PREPROCESSING_AUDIO_PKT_OUT_OF_ORDER"),
        MSRS_PREPROCESSING_AUDIO_FRAME_LOSS(2105,"MSRS_PREPROCESSING_AUDIO_FRAME_LOSS"),

        /**
         * Codes 2200 and 2201 close the list. The semicolon sits on the last constant's line.
         */
        MSRS_PREPROCESSING_NO_SPACE_LEFT_ON_DEVICE(2200,"MSRS_PREPROCESSING_NO_SPACE_LEFT_ON_DEVICE"),
        MSRS_PREPROCESSING_INVALID_ERROR_CODE (2201,"MSRS_PREPROCESSING_INVALID_ERROR_CODE");

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1003 in all three maps.
         */
        private static int moduleCode = 1003;
        private static String moduleName = "ZVPARCHIVING";

        /**
         * Stores both values unchecked.
         */
        ZVPARCHIVING(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        /**
         * Returns 1003, read by the static block when filing this module.
         */
        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPNETWORK", module code 1004.
     */
    public enum ZVPNETWORK{
        /**
         * Codes 1 to 5, unbroken. For (1004, 1), ERROR_MESSAGE_MAP gives "Ams precheck port
         * failure".
         */
        PRECHECK_PORT_FAILED(1,"Ams precheck port failure"),
        VIP_PORT_CHECK_FAILED(2,"VIP port check failure"),

        WMS_ADMIN_NOT_REACHABLE (3,"WMS Admin not reachable - null response received"),
        DOMAIN_REACHABILITY_CHECK_FAILED(4,"Domain reachability check failure"),
        LOCAL_PORT_CHECK_FAILED(5,"Local port check failure");

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1004 in all three maps.
         */
        private static int moduleCode = 1004;
        private static String moduleName = "ZVPNETWORK";

        /**
         * Stores both values unchecked.
         */
        ZVPNETWORK(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "STRATUS", module code 1005. Each message equals its constant's name, so
     * both maps give identical text for every code in this module.
     */
    public enum STRATUS{

        /**
         * Codes 1 to 7, unbroken. For (1005, 3), both maps give "PUT_FAILED".
         */
        INITIALIZE_FAILED(1, "INITIALIZE_FAILED"),
        CLOSE_FAILED(2, "CLOSE_FAILED"),
        PUT_FAILED(3, "PUT_FAILED"),
        GET_FAILED(4, "GET_FAILED"),
        DELETE_FAILED(5, "DELETE_FAILED"),
        FILE_EXIST_FAILED(6, "FILE_EXIST_FAILED"),
        LISTOBJECTS_FAILED(7, "LISTOBJECTS_FAILED")
        ;

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 1005 in all three maps.
         */
        private static int moduleCode = 1005;
        private static String moduleName = "STRATUS";

        /**
         * Stores both values unchecked.
         */
        STRATUS(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPTURN", module code 2001.
     */
    public enum ZVPTURN{
        /**
         * Codes 1 to 22 run unbroken. For (2001, 22), ERROR_CODE_MAP gives "TURN_REDIS_ERROR".
         */
        TURN_PORT_ALLOCATION_FAILED(1,"ZVPTurn Port Allocation Failure"),
        TURN_PRECHECK_IPS_FAILURE(2, "ZVPTurn Precheck IPs Failure"),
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
        REGIONAL_TURN_SERVER_UNAVAILABLE(14,"ZVPTurn External Server Unavailable For Given Region And Cluster"),
        TURN_REQUEST_PROCESSING_DELAY(15,"ZVPTurn Request Processing Delay"),
        TURN_IPLOCATION_FAILURE(16,"ZVPTurn IPLocation Error"),
        TURN_VERSION_IP_ALLOCATION_FAILURE(17,"ZVPTurn Version IP Allocation Failure"),
        TURN_VERSION_INITIALIZATION_FAILURE(18,"ZVPTurn Version Initialization Failure"),
        TURN_UNSUPPORTED_VERSION(19,"ZVPTurn Unsupported Version"),
        TURN_MAX_USER_PORT_ALLOCATION_LIMIT(20,"ZVPTurn Maximum Port Allocated Reached for a User"),
        TURN_MIN_SERVER_FREE_PORT_LIMIT_REACHED(21,"ZVPTurn Minimum Free Port Limit Reached For Server"),
        TURN_REDIS_ERROR(22,"ZVPTurn Jedis Connection Exception");

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 2001 in all three maps.
         */
        private static int moduleCode = 2001;
        private static String moduleName = "ZVPTURN";

        /**
         * Stores both values unchecked.
         */
        ZVPTURN(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPTURNC", module code 2002.
     */
    public enum ZVPTURNC{
        /**
         * Three codes, 1 to 3. (2002, 4) gives null.
         */
        TURNC_MEMORY_INCREASE_ALERT(1,"ZVPTurn-C RAM Increased Alert"),
        TURNC_ANOMALY_PEERIPNOTFOUND_ALERT(2,"ZVPTurn-C Peer IP Not Found Alert"),
        TURNC_ANOMALY_INVALIDPACKETS_ALERT(3,"ZVPTurn-C Invalid Packets Alert");

        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 2002 in all three maps.
         */
        private static int moduleCode = 2002;
        private static String moduleName = "ZVPTURNC";

        /**
         * Stores both values unchecked.
         */
        ZVPTURNC(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Errors for module "ZVPNETWORKC", module code 2003.
     */
    public enum ZVPNETWORKC{
        /**
         * Codes 1 to 7 run unbroken across three groups of messages: processing time, recvq, and a
         * final single alert at 7.
         */
        NETWORKC_UDP_PROCESSINGDELAY_ALERT(1,"ZVPNetworkc maximum UDP processing time Alert"),
        NETWORKC_TCP_PROCESSINGDELAY_ALERT(2,"ZVPNetworkc maximum TCP processing time Alert"),
        NETWORKC_TLS_PROCESSINGDELAY_ALERT(3,"ZVPNetworkc maximum TLS processing time Alert"),

        NETWORKC_MAX_UDP_RECVQ_ALERT(4,"ZVPNetworkc maximum UDP recvq Alert"),
        NETWORKC_MAX_TCP_RECVQ_ALERT(5,"ZVPNetworkc maximum TCP recvq Alert"),
        NETWORKC_MAX_TLS_RECVQ_ALERT(6,"ZVPNetworkc maximum TLS recvq Alert"),

        NETWORKC_DDOS_ALERT(7,"ZVPNetworkc DDOS Alert");


        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 2003 in all three maps.
         */
        private static int moduleCode = 2003;
        private static String moduleName = "ZVPNETWORKC";

        /**
         * Stores both values unchecked.
         */
        ZVPNETWORKC(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }
	
	/**
	 * Errors for module "ThreadMonitor", module code 501. This value is also an error code in
	 * ZVPCONFERENCE and ZVPARCHIVING, but it only acts as a module code here, so there is no
	 * clash.
	 */
	public enum ThreadMonitor {
        /**
         * Codes 1 to 5, unbroken. For (501, 3), ERROR_MESSAGE_MAP gives "Deadlock occured".
         */
        UNCAUGHT_ERROR(1, "Uncaught Error occured"),
        UNCAUGHT_EXCEPTION(2, "Uncaught Exception occured"),
        DEADLOCK(3, "Deadlock occured"),
		HIGH_THREAD_COUNT(4, "Threadlimit reached"),
		BLOCKED_THREAD_COUNT(5, "Blocked threads");
		
        private final int errorCode;
        private final String errorMessage;
        /**
         * Outer key 501 in all three maps.
         */
        private static int moduleCode = 501;
        private static String moduleName = "ThreadMonitor";

        /**
         * Stores both values unchecked.
         */
        ThreadMonitor(
                int errorCode,
                String errorMessage
        ) {
            this.errorCode= errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode(){
            return errorCode;
        }

        public String getErrorMessage(){
            return errorMessage;
        }

        public static String getModuleName(){
            return moduleName;
        }

        public static int getModuleCode(){
            return moduleCode;
        }
    }

    /**
     * Module code to module name, for example 102 to "TES". One entry per enum indexed in the
     * static block.
     */
    public static final Map<Integer, String> MODULE_MAP;
    /**
     * Module code to (error code to constant name). For example, get(100).get(1) is
     * "INF_PROP_FILE_NOT_FOUND".
     */
    public static final Map<Integer, HashMap<Integer, String>> ERROR_CODE_MAP;
    /**
     * Module code to (error code to message). It has the same outer and inner keys as
     * ERROR_CODE_MAP because both are filled in the same loop.
     */
    public static final Map<Integer, HashMap<Integer, String>> ERROR_MESSAGE_MAP;
    static {
        // Runs once, during class initialization. Maps are built in locals and wrapped at the end,
        // so each final field is assigned exactly once. Calling an enum's getModuleCode() here
        // first initializes that enum class, so its moduleCode and moduleName are already set.
        Map<Integer, String> moduleMap = new HashMap<>();
        // A repeated module code between two lines here would make the later put replace the
        // earlier name. Every enum currently has a distinct code.
        moduleMap.put(StatsDB.getModuleCode(), StatsDB.getModuleName());
        // The first static call on each enum in this list initializes it. After the last put, all
        // 20 nested enums are initialized and MODULE_MAP will hold 20 entries.
        moduleMap.put(BufferedQueue.getModuleCode(), BufferedQueue.getModuleName());
        moduleMap.put(TES.getModuleCode(), TES.getModuleName());
        // Initializing WCP_ENUM here does not re-enter ComponentConstants, because CID_WCP is a
        // constant and is inlined into WCP_ENUM.
        moduleMap.put(WCP_ENUM.getModuleCode(), WCP_ENUM.getModuleName());
        moduleMap.put(WFS_ENUM.getModuleCode(), WFS_ENUM.getModuleName());
        moduleMap.put(WMSLOGGER_ENUM.getModuleCode(), WMSLOGGER_ENUM.getModuleName());
        moduleMap.put(CASSANDRADB.getModuleCode(), CASSANDRADB.getModuleName());
        moduleMap.put(FTS.getModuleCode(), FTS.getModuleName());
        moduleMap.put(ZVPDATA.getModuleCode(), ZVPDATA.getModuleName());
        moduleMap.put(ZVPINTERCOMM.getModuleCode(), ZVPINTERCOMM.getModuleName());
        moduleMap.put(ZVPCONFERENCE.getModuleCode(), ZVPCONFERENCE.getModuleName());
        moduleMap.put(ZVPSTREAMING.getModuleCode(), ZVPSTREAMING.getModuleName());
        moduleMap.put(ZVPARCHIVING.getModuleCode(), ZVPARCHIVING.getModuleName());
        moduleMap.put(ZVPMSRSERVER.getModuleCode(), ZVPMSRSERVER.getModuleName());
        moduleMap.put(ZVPNETWORK.getModuleCode(), ZVPNETWORK.getModuleName());
        moduleMap.put(STRATUS.getModuleCode(), STRATUS.getModuleName());
        moduleMap.put(ZVPTURN.getModuleCode(), ZVPTURN.getModuleName());
        moduleMap.put(ZVPTURNC.getModuleCode(), ZVPTURNC.getModuleName());
        moduleMap.put(ZVPNETWORKC.getModuleCode(), ZVPNETWORKC.getModuleName());
		// Module code 501 goes in last here, but HashMap keeps no insertion order, so iteration
		// over MODULE_MAP follows hashing, not this sequence.
		moduleMap.put(ThreadMonitor.getModuleCode(), ThreadMonitor.getModuleName());
        // The wrapper rejects put and remove with UnsupportedOperationException. moduleMap itself
        // is a local that never leaves this block, so the view cannot change afterwards.
        MODULE_MAP = Collections.unmodifiableMap(moduleMap);

        // The declared value type is HashMap, so the per-module maps stored here are the plain
        // HashMap instances built below. Collections.unmodifiableMap at the end wraps only the
        // outer level.
        Map<Integer, HashMap<Integer, String>> errorCodeMap = new HashMap<>();
        // Built alongside errorCodeMap. Each module's two inner maps are filed into these two
        // outer maps with the same key, one after the other.
        Map<Integer, HashMap<Integer, String>> errorMessageMap = new HashMap<>();

        // The lambda below captures these locals. Java allows that only for effectively final
        // variables, so reassigning either one anywhere in the block would stop compilation.
        HashMap<Integer, String> statsDBErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> statsDBErrorMessageMap = new HashMap<>();
        // values() returns constants in declaration order, and put replaces on an existing key.
        // When two constants share an error code, the later one is what both inner maps hold.
        Arrays.stream(StatsDB.values()).forEach(statsDB ->{
            // None of these enums overrides toString(), so the stored value is the constant's
            // declared name.
            statsDBErrorCodeMap.put(statsDB.getErrorCode(), statsDB.toString());
            // getErrorCode() returns an int, which is boxed to Integer as the key. Lookups compare
            // keys with equals, so any caller passing an int or Integer finds it.
            statsDBErrorMessageMap.put(statsDB.getErrorCode(), statsDB.getErrorMessage());
        });

        // Both outer maps get the same key, so a module present in one is present in the other.
        errorCodeMap.put(StatsDB.getModuleCode(), statsDBErrorCodeMap );
        // After this line, module 100 is present in both outer maps with inner maps holding
        // identical key sets.
        errorMessageMap.put(StatsDB.getModuleCode(), statsDBErrorMessageMap);

        // Same fill pattern for module 101. The prefix bq only names the locals.
        HashMap<Integer, String> bqErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> bqErrorMessageMap = new HashMap<>();
        // Most BufferedQueue messages are empty, so many entries in bqErrorMessageMap are "".
        Arrays.stream(BufferedQueue.values()).forEach(bq -> {
            // Stores the name, for example "FST_WRITE" under key 21.
            bqErrorCodeMap.put(bq.getErrorCode(), bq.toString());
            bqErrorMessageMap.put(bq.getErrorCode(), bq.getErrorMessage());
        });

        // After this, get(101) on either outer map returns the inner map just filled.
        errorCodeMap.put(BufferedQueue.getModuleCode(), bqErrorCodeMap);
        errorMessageMap.put(BufferedQueue.getModuleCode(), bqErrorMessageMap);

        // Same fill pattern for module 102.
        HashMap<Integer, String> tesErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> tesErrorMessageMap = new HashMap<>();
        // Each TES code is declared once, so every constant keeps its own entry in both inner maps.
        Arrays.stream(TES.values()).forEach(tes -> {
            tesErrorCodeMap.put(tes.getErrorCode(), tes.toString());
            tesErrorMessageMap.put(tes.getErrorCode(), tes.getErrorMessage());
        });

        // Files TES under 102 in both outer maps.
        errorCodeMap.put(TES.getModuleCode(), tesErrorCodeMap);
        errorMessageMap.put(TES.getModuleCode(), tesErrorMessageMap);

        // Same fill pattern for module 103.
        HashMap<Integer, String> wcpErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wcpErrorMessageMap = new HashMap<>();
        // values() returns a fresh copy of the constant array on each call, so streaming over it
        // cannot disturb the enum.
        Arrays.stream(WCP_ENUM.values()).forEach(wcp -> {
            wcpErrorCodeMap.put(wcp.getErrorCode(), wcp.toString());
            wcpErrorMessageMap.put(wcp.getErrorCode(), wcp.getErrorMessage());
        });

        // WCP_ENUM.getModuleCode() returns 103 here, the value copied from CID_WCP.
        errorCodeMap.put(WCP_ENUM.getModuleCode(), wcpErrorCodeMap);
        errorMessageMap.put(WCP_ENUM.getModuleCode(), wcpErrorMessageMap);

        // Same fill pattern for module 104.
        HashMap<Integer, String> wfsErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wfsErrorMessageMap = new HashMap<>();
        // Every WFS_ENUM message is "", so this fills wfsErrorMessageMap with empty strings only.
        Arrays.stream(WFS_ENUM.values()).forEach(wfs -> {
            wfsErrorCodeMap.put(wfs.getErrorCode(), wfs.toString());
            wfsErrorMessageMap.put(wfs.getErrorCode(), wfs.getErrorMessage());
        });

        // Files WFS under 104 in both outer maps.
        errorCodeMap.put(WFS_ENUM.getModuleCode(), wfsErrorCodeMap);
        errorMessageMap.put(WFS_ENUM.getModuleCode(), wfsErrorMessageMap);

        // Same fill pattern for module 105.
        HashMap<Integer, String> wmsLoggerErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> wmsLoggerErrorMessageMap = new HashMap<>();
        Arrays.stream(WMSLOGGER_ENUM.values()).forEach(wmsLogger -> {
            wmsLoggerErrorCodeMap.put(wmsLogger.getErrorCode(), wmsLogger.toString());
            wmsLoggerErrorMessageMap.put(wmsLogger.getErrorCode(), wmsLogger.getErrorMessage());
        });

        errorCodeMap.put(WMSLOGGER_ENUM.getModuleCode(), wmsLoggerErrorCodeMap);
        errorMessageMap.put(WMSLOGGER_ENUM.getModuleCode(), wmsLoggerErrorMessageMap);

        // Same fill pattern for module 106. Its inner maps are separate objects from those of
        // module 105, so names shared by both enums stay apart.
        HashMap<Integer, String> cassandraDBErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> cassandraDBErrorMessageMap = new HashMap<>();
        Arrays.stream(CASSANDRADB.values()).forEach(cassandraDB -> {
            cassandraDBErrorCodeMap.put(cassandraDB.getErrorCode(), cassandraDB.toString());
            cassandraDBErrorMessageMap.put(cassandraDB.getErrorCode(), cassandraDB.getErrorMessage());
        });

        errorCodeMap.put(CASSANDRADB.getModuleCode(), cassandraDBErrorCodeMap);
        errorMessageMap.put(CASSANDRADB.getModuleCode(), cassandraDBErrorMessageMap);

        // Same fill pattern for module 107.
        HashMap<Integer, String> ftsErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> ftsErrorMessageMap = new HashMap<>();
        Arrays.stream(FTS.values()).forEach(fts -> {
            ftsErrorCodeMap.put(fts.getErrorCode(), fts.toString());
            ftsErrorMessageMap.put(fts.getErrorCode(), fts.getErrorMessage());
        });

        errorCodeMap.put(FTS.getModuleCode(), ftsErrorCodeMap);
        errorMessageMap.put(FTS.getModuleCode(), ftsErrorMessageMap);

        // Same fill pattern for module 112.
        HashMap<Integer, String> zvpDataErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpDataErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPDATA.values()).forEach(zvpdata -> {
            zvpDataErrorCodeMap.put(zvpdata.getErrorCode(), zvpdata.toString());
            zvpDataErrorMessageMap.put(zvpdata.getErrorCode(), zvpdata.getErrorMessage());
        });

        errorCodeMap.put(ZVPDATA.getModuleCode(), zvpDataErrorCodeMap);
        errorMessageMap.put(ZVPDATA.getModuleCode(), zvpDataErrorMessageMap);

        // Same fill pattern for module 1000.
        HashMap<Integer, String> zvpInterCommErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpInterCommErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPINTERCOMM.values()).forEach(zvpInterComm -> {
            zvpInterCommErrorCodeMap.put(zvpInterComm.getErrorCode(), zvpInterComm.toString());
            zvpInterCommErrorMessageMap.put(zvpInterComm.getErrorCode(), zvpInterComm.getErrorMessage());
        });

        errorCodeMap.put(ZVPINTERCOMM.getModuleCode(), zvpInterCommErrorCodeMap);
        errorMessageMap.put(ZVPINTERCOMM.getModuleCode(), zvpInterCommErrorMessageMap);

        // Same fill pattern for module 1001. The inner maps grow as entries arrive, since HashMap
        // resizes itself as needed.
        HashMap<Integer, String> zvpConferenceErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpConferenceErrorMessageMap = new HashMap<>();
        // ZVPCONFERENCE has the most constants and all distinct codes, so each one becomes its own
        // entry in both inner maps.
        Arrays.stream(ZVPCONFERENCE.values()).forEach(zvpConference -> {
            zvpConferenceErrorCodeMap.put(zvpConference.getErrorCode(), zvpConference.toString());
            zvpConferenceErrorMessageMap.put(zvpConference.getErrorCode(), zvpConference.getErrorMessage());
        });

        errorCodeMap.put(ZVPCONFERENCE.getModuleCode(), zvpConferenceErrorCodeMap);
        errorMessageMap.put(ZVPCONFERENCE.getModuleCode(), zvpConferenceErrorMessageMap);

        // Same fill pattern for module 1002.
        HashMap<Integer, String> zvpStreamingErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpStreamingErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPSTREAMING.values()).forEach(zvpStreaming -> {
            zvpStreamingErrorCodeMap.put(zvpStreaming.getErrorCode(), zvpStreaming.toString());
            zvpStreamingErrorMessageMap.put(zvpStreaming.getErrorCode(), zvpStreaming.getErrorMessage());
        });

        errorCodeMap.put(ZVPSTREAMING.getModuleCode(), zvpStreamingErrorCodeMap);
        errorMessageMap.put(ZVPSTREAMING.getModuleCode(), zvpStreamingErrorMessageMap);

        // Same fill pattern for module 1006. It is filled before module 1003, which only changes
        // the order of puts.
        HashMap<Integer, String> zvpMsrserverErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpMsrserverErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPMSRSERVER.values()).forEach(zvpMsrserver -> {
            zvpMsrserverErrorCodeMap.put(zvpMsrserver.getErrorCode(), zvpMsrserver.toString());
            zvpMsrserverErrorMessageMap.put(zvpMsrserver.getErrorCode(), zvpMsrserver.getErrorMessage());
        });

        errorCodeMap.put(ZVPMSRSERVER.getModuleCode(), zvpMsrserverErrorCodeMap);
        errorMessageMap.put(ZVPMSRSERVER.getModuleCode(), zvpMsrserverErrorMessageMap);

        // Same fill pattern for module 1003.
        HashMap<Integer, String> zvpArchivingErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpArchivingErrorMessageMap = new HashMap<>();
        // All ZVPARCHIVING codes are distinct, from 1 to 2201, so no entry is replaced.
        Arrays.stream(ZVPARCHIVING.values()).forEach(zvpArchiving -> {
            zvpArchivingErrorCodeMap.put(zvpArchiving.getErrorCode(), zvpArchiving.toString());
            zvpArchivingErrorMessageMap.put(zvpArchiving.getErrorCode(), zvpArchiving.getErrorMessage());
        });

        errorCodeMap.put(ZVPARCHIVING.getModuleCode(), zvpArchivingErrorCodeMap);
        errorMessageMap.put(ZVPARCHIVING.getModuleCode(), zvpArchivingErrorMessageMap);

        // Same fill pattern for module 1004.
        HashMap<Integer, String> zvpNetworkErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpNetworkErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPNETWORK.values()).forEach(zvpNetwork -> {
            zvpNetworkErrorCodeMap.put(zvpNetwork.getErrorCode(), zvpNetwork.toString());
            zvpNetworkErrorMessageMap.put(zvpNetwork.getErrorCode(), zvpNetwork.getErrorMessage());
        });

        errorCodeMap.put(ZVPNETWORK.getModuleCode(), zvpNetworkErrorCodeMap);
        errorMessageMap.put(ZVPNETWORK.getModuleCode(), zvpNetworkErrorMessageMap);
        
        // Same fill pattern for module 1005.
        HashMap<Integer, String> stratusErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> stratusErrorMessageMap = new HashMap<>();
        Arrays.stream(STRATUS.values()).forEach(stratus -> {
            stratusErrorCodeMap.put(stratus.getErrorCode(), stratus.toString());
            stratusErrorMessageMap.put(stratus.getErrorCode(), stratus.getErrorMessage());
        });

        errorCodeMap.put(STRATUS.getModuleCode(), stratusErrorCodeMap);
        errorMessageMap.put(STRATUS.getModuleCode(), stratusErrorMessageMap);
        
        // Same fill pattern for module 2001.
        HashMap<Integer, String> zvpTurnErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpTurnErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPTURN.values()).forEach(zvpTurn -> {
            zvpTurnErrorCodeMap.put(zvpTurn.getErrorCode(), zvpTurn.toString());
            zvpTurnErrorMessageMap.put(zvpTurn.getErrorCode(), zvpTurn.getErrorMessage());
        });

        errorCodeMap.put(ZVPTURN.getModuleCode(), zvpTurnErrorCodeMap);
        errorMessageMap.put(ZVPTURN.getModuleCode(), zvpTurnErrorMessageMap);
		
		// Same fill pattern for module 2002. Leading tabs on this line do not matter to the
		// compiler.
		HashMap<Integer, String> zvpTurnCErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpTurnCErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPTURNC.values()).forEach(zvpTurnC -> {
            zvpTurnCErrorCodeMap.put(zvpTurnC.getErrorCode(), zvpTurnC.toString());
            zvpTurnCErrorMessageMap.put(zvpTurnC.getErrorCode(), zvpTurnC.getErrorMessage());
        });

        errorCodeMap.put(ZVPTURNC.getModuleCode(), zvpTurnCErrorCodeMap);
        errorMessageMap.put(ZVPTURNC.getModuleCode(), zvpTurnCErrorMessageMap);
		
		// Same fill pattern for module 2003.
		HashMap<Integer, String> zvpNetworkCErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> zvpNetworkCErrorMessageMap = new HashMap<>();
        Arrays.stream(ZVPNETWORKC.values()).forEach(zvpNetworkC -> {
            zvpNetworkCErrorCodeMap.put(zvpNetworkC.getErrorCode(), zvpNetworkC.toString());
            zvpNetworkCErrorMessageMap.put(zvpNetworkC.getErrorCode(), zvpNetworkC.getErrorMessage());
        });

        errorCodeMap.put(ZVPNETWORKC.getModuleCode(), zvpNetworkCErrorCodeMap);
        errorMessageMap.put(ZVPNETWORKC.getModuleCode(), zvpNetworkCErrorMessageMap);
		
		// Same fill pattern for module 501. These locals start with a capital letter, but they are
		// still plain local variables.
		HashMap<Integer, String> ThreadMonitorErrorCodeMap = new HashMap<>();
        HashMap<Integer, String> ThreadMonitorErrorMessageMap = new HashMap<>();
        // Same pattern as the loops above, with a lambda parameter name that differs from the type
        // name ThreadMonitor used on the lines that follow.
        Arrays.stream(ThreadMonitor.values()).forEach(ThreadMonitor1 -> {
            // Stores the name, for example "DEADLOCK" under key 3.
            ThreadMonitorErrorCodeMap.put(ThreadMonitor1.getErrorCode(), ThreadMonitor1.toString());
            ThreadMonitorErrorMessageMap.put(ThreadMonitor1.getErrorCode(), ThreadMonitor1.getErrorMessage());
        });

        // The last outer puts. Both outer maps now hold the same 20 keys as MODULE_MAP.
        errorCodeMap.put(ThreadMonitor.getModuleCode(), ThreadMonitorErrorCodeMap);
        errorMessageMap.put(ThreadMonitor.getModuleCode(), ThreadMonitorErrorMessageMap);

        // Every enum must be indexed above this point. An enum left out has no entry, so get on
        // its module code returns null from the outer map, and chaining a second get on that
        // result throws NullPointerException.
        ERROR_CODE_MAP = Collections.unmodifiableMap(errorCodeMap);
        // Assigned last. If anything in this block throws, class initialization fails with
        // ExceptionInInitializerError, and later uses of ComponentConstants throw
        // NoClassDefFoundError. Every statement above has to complete for any of the maps to
        // exist.
        ERROR_MESSAGE_MAP = Collections.unmodifiableMap(errorMessageMap);

    }

    /**
     * Returns the same shared, unmodifiable instance on every call. get on an unknown module code
     * returns null.
     */
    public static Map<Integer, String> getModuleCodeMap(){
        // Example: getModuleCodeMap().get(1001) gives "ZVPCONFERENCE". Keys are boxed Integers, so
        // get(1001L) passes a Long, which never equals an Integer, and returns null.
        return MODULE_MAP;
    }
    /**
     * Lookup is two-step: get(moduleCode) then get(errorCode). For example, get(102).get(46) gives
     * "INVALID_TASK". An unknown module code makes the first get return null, so the second
     * throws NullPointerException. The inner maps are HashMaps, not wrapped.
     */
    public static Map<Integer, HashMap<Integer, String>> getErrorCodeMap(){
        // The same number means different things at the two levels. get(2001).get(22) gives
        // "TURN_REDIS_ERROR", while get(1003).get(2001) gives
        // "MSRS_PREPROCESSING_INITIATE_ARCHIVING_FAILURE", with 2001 acting first as a module and
        // then as an error code.
        return ERROR_CODE_MAP;
    }
    /**
     * Same keys as getErrorCodeMap(). For example, get(100).get(45) gives "" because that
     * constant's message is empty, and get(102).get(46) gives "Event opr is invaild". A
     * missing code yields null, so "" and null mean different things.
     */
    public static Map<Integer, HashMap<Integer, String>> getErrorMessageMap(){
        // Example: get(1005).get(3) gives "PUT_FAILED", identical to the constant name, while
        // get(1004).get(3) gives "WMS Admin not reachable - null response received". A caller
        // cannot assume the message is either phrased text or the name.
        return ERROR_MESSAGE_MAP;
    }
}
