/*
 * Central constants for file transfer: chunk size and port, request and header key names, stream
 * modes, file operation names, response codes and messages, request types, progress and error
 * labels, servlet and endpoint URIs, data directories, communication types and security names.
 * Nested static classes only group related values, and STREAM_MODE.getName is the only behaviour.
 * Every value except the three directory paths is a compile-time constant, which Java copies into
 * the classes that use it, so those classes need recompiling after a change here.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.servercommon.ServerUtil;

public class FTSConstants
{

    /**
     * 1024 * 32 = 32768 bytes per chunk.
     */
    public static final int CHUNK_SIZE = 1024 * 32;//32KB

    /**
     * FTUrlConnection declares its own private PORT with the same value 7070 as its default, so
     * changing this one alone does not move that default.
     */
    public static final int PORT = 7070;
    /**
     * Key names for request parameters and headers. FTUrlConnection sends STREAM_ID,
     * READ_TIME_OUT, CONNECT_TIME_OUT and REMOTE_FILE as HTTP header names, so renaming any of
     * them changes the header names sent.
     */
    public static final String FTS = "fts";
    public static final String DC_NAME = "dcname";
    public static final String CLUSTER = "cluster";
    public static final String SOURCE_DC_NAME = "source_dcname";
    public static final String SOURCE_CLUSTER = "source_cluster";
    public static final String RKEY = "rkey";
    public static final String IP = "ip";
    public static final String OVERRIDE = "override";
    public static final String SIZE = "size";
    public static final String CHSUM = "chsum";
    public static final String LM_TIME = "lmtime";
    public static final String FILE_PATH = "filepath";
    public static final String REMOTE_FILE = "remotefile";
    public static final String FILE_INFO = "fileinfo";

    public static final String STREAM_ID = "streamid";
    public static final String MODE = "mode";

    public static final String PROCESS_CHANNEL = "processchannel";
    public static final String OTP = "otp";
    public static final String SNAP_SHOT = "snapshot";
    public static final String EMPTY_FILE = "emptyfile";
    public static final String READ_TIME_OUT = "readtimeout";
    public static final String CONNECT_TIME_OUT = "connecttimeout";
    public static final String HEADERS = "headers";

    /**
     * Numeric stream modes. FTUrlConnection stores one of these per connection.
     */
    public static class STREAM_MODE {

        public static final int GET = 1;
        public static final int PUT = 2;
        public static final String NA = "NA";
        /**
         * Maps a mode number to its label for logs and stats: 1 gives "GET", 2 gives "PUT", and
         * any other number, including 0, gives null, never NA. The cases use the literals 1 and 2
         * rather than GET and PUT, so changing those constants also requires changing the switch.
         */
        public static String getName(final int mode) {
            switch(mode) {
                case 1: return "GET";
                case 2: return "PUT";
            }
            return null;
        }

    }

    /**
     * Names of file operations, each string equal to its constant name.
     */
    public static class FILE_OPERATIONS {
        public static final String COPY_FILE = "COPY_FILE";
        public static final String MOVE_FILE = "MOVE_FILE";
        public static final String CREATE_FILE = "CREATE_FILE";
        public static final String DELETE_FILE = "DELETE_FILE";
    }
    /**
     * The numbers follow the HTTP status codes for OK, Not Found and Request Timeout. RESPONSE_MSG
     * holds the matching text under the same member names.
     */
    public static class RESPONSE_CODE {
        public static final int SUCCESS = 200;
        public static final int LISTENER_NOT_FOUND = 404;
        public static final int TIMEOUT = 408;
    }

    public static class RESPONSE_MSG {
        public static final String SUCCESS = "OK";
        public static final String LISTENER_NOT_FOUND = "Listener not found";
        public static final String TIMEOUT = "timeout";
    }

    public static class REQUEST_TYPE {
        public static final String ON_REQUEST_INTERNAL = "on_request_internal";
        public static final String ON_REQUEST = "on_response";
        public static final String ON_COMPLETE = "on_complete";
        public static final String ON_ERROR = "on_error";
        public static final String ON_SNAP_SHOT = "on_snap_shot";
        public static final String OTP = "otp";
    }

    /**
     * Progress labels for a transfer. Comparisons must use the exact value, which can differ from
     * the constant name; for example, WCP_ON_COMPLETE holds "WCP_ON_COMPLETION".
     */
    public static class STATUS {
        public static final String REQUEST_FAILED = "REQUEST_FAILED";
        public static final String WCP_ON_COMPLETE = "WCP_ON_COMPLETION";
        public static final String REQUEST_COMPLETED = "REQUEST_COMPLETED";

        public static final String REQUEST_INITIATED = "REQUEST_INITIATED";
        public static final String TEMP_FILE_CREATED = "TEMP_FILE_CREATED";
        public static final String FILE_MOVED = "FILE_MOVED";
        public static final String WCP_ON_REQUEST_SENT  = "WCP_ON_REQUEST_SENT";
        public static final String WCP_CONNPOOL_CREATED  = "WCP_CONNPOOL_CREATED";
        public static final String MAKING_URL_CONNECTION = "MAKING_URL_CONNECTION";
        public static final String STREAMING_COMPETED = "STREAMING_COMPETED";
        public static final String ON_REQUEST_INTERNAL = "ON_REQUEST_INTERNAL";
        public static final String FTREQUEST_RECEIVED_IN_WCP = "FTREQUEST_RECEIVED_IN_WCP";
        public static final String FTSWCPSERVLET_ON_REQUEST = "FTSWCPSERVLET_ON_REQUEST";
        public static final String FTSWCPSERVLET_ON_REQUEST_INTERNAL = "FTSWCPSERVLET_ON_REQUEST_INTERNAL";
        public static final String FTSWCPSERVLET_ON_COMPLETE = "FTSWCPSERVLET_ON_COMPLETE";
        public static final String FTSWCPSERVLET_ON_ERROR="FTSWCPSERVLET_ON_ERROR";
        public static final String FTSTREAM_PUT_SERVLET_ON_DATA = "FTSTREAM_PUT_SERVLET_ON_DATA";
        public static final String FTSTREAM_PUT_SERVLET_STREAM_ENDED = "FTSTREAM_PUT_SERVLET_STREAM_ENDED";
        public static final String FTSTREAM_PUT_SERVLET_ON_HEADER_COMPLETION = "FTSTREAM_PUT_SERVLET_ON_HEADER_COMPLETION" ;

        public static final String FTSTREAM_GET_SERVLET_ON_DATA = "FTSTREAM_GET_SERVLET_ON_DATA";
        public static final String FTSTREAM_GET_SERVLET_STREAM_ENDED = "FTSTREAM_GET_SERVLET_STREAM_ENDED";
        public static final String FTSTREAM_GET_SERVLET_ON_HEADER_COMPLETION = "FTSTREAM_GET_SERVLET_ON_HEADER_COMPLETION" ;

        public static final String FTSTREAM_GET_SERVLET_ON_HEADER_COMPLETION_END = "FTSTREAM_GET_SERVLET_ON_HEADER_COMPLETION_END" ;
    }

    /**
     * Error labels. FTUrlConnection.connect passes WMSEXCEPTION_IN_FTURL_CONNECTION or
     * IOEXCEPTION_IN_FTURL_CONNECTION to FTStats.addFTSError, together with the mode name from
     * STREAM_MODE.getName, COMMUNICATION_TYPE.CLIENT and the stream id.
     */
    public static class ERROR_MSG {
        public static final String FTS_INIT_FAILED_WCP_NOT_INITIALISED = "FTS_INIT_FAILED_WCP_NOT_INITIALISED";
        public static final String FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET = "FTS_INIT_FAILED_EXCEPTION_IN_REGISTER_FTS_SERVLET";
        public static final String FTS_INIT_FAILED_EXCEPTION_IN_NIO_INIT = "FTS_INIT_FAILED_EXCEPTION_IN_NIO_INIT";

        public static final String FTS_NOT_INITIALIZED = "FTS_NOT_INITIALIZED";
        public static final String WCP_NOT_INITIALIZED = "WCP_NOT_INITIALIZED";
        public static final String LOCAL_FILEPATH_IS_EMPYTY = "LOCAL_FILEPATH_IS_EMPYTY";
        public static final String LOCAL_FILE_NOT_EXIST = "LOCAL_FILE_NOT_EXIST";
        public static final String EXCEPION_IN_CREATE_CONNECTION_POOL = "EXCEPION_IN_CREATE_CONNECTION_POOL";
        public static final String EXCEPION_IN_SEND_WCP_REQUEST = "EXCEPION_IN_SEND_WCP_REQUEST";
        public static final String FTS_RESPONSE_FAILED = "FTS_RESPONSE_FAILED";
        public static final String WCP_RESPONSE_IS_NULL = "WCP_RESPONSE_IS_NULL";

        public static final String FTS_RESPONSE_NULL = "FTS_RESPONSE_NULL";
        public static final String EXCEPTION_IN_STREAMING = "EXCEPTION_IN_STREAMING";
        public static final String IOEXCEPTION_IN_CLOSING_RAF = "IOEXCEPTION_IN_CLOSING_RAF";
        public static final String EXCEPTION_IN_CLOSING_URL_CONNECTION = "EXCEPTION_IN_CLOSING_URL_CONNECTION";
        public static final String WMSEXCEPTION_IN_FTURL_CONNECTION = "WMSEXCEPTION_IN_FTURL_CONNECTION";
        public static final String IOEXCEPTION_IN_FTURL_CONNECTION = "IOEXCEPTION_IN_FTURL_CONNECTION";
        public static final String EXCEPTION_IN_FTURL_CONNECTION_ON_CONNECT = "EXCEPTION_IN_FTURL_CONNECTION_ON_CONNECT";
        public static final String FTS_STREAMING_FAILED = "FTS_STREAMING_FAILED";

        public static final String EXCEPTION_IN_CREATE_TEMP_FILE = "EXCEPTION_IN_CREATE_TEMP_FILE";
        public static final String EXCEPTION_IN_MOVING_FILE = "EXCEPTION_IN_MOVING_FILE";
        public static final String FAILED_TO_MOVE_THE_FILE = "FAILED_TO_MOVE_THE_FILE";
        public static final String EXCEPTION_IN_FTS_WCP_SERVLET = "EXCEPTION_IN_FTS_WCP_SERVLET";

        public static final String FTS_NOT_INITIALIZED_AT_SERVER = "FTS_NOT_INITIALIZED_AT_SERVER";
        public static final String FTS_GET_LISTENER_NOT_FOUND = "FTS_GET_LISTENER_NOT_FOUND";
        public static final String FTS_PUT_LISTENER_NOT_FOUND = "FTS_PUT_LISTENER_NOT_FOUND";

        public static final String NO_READ_PERMISSION = "NO_READ_PERMISSION";
        public static final String NO_WRITE_PERMISSION = "NO_WRITE_PERMISSION";

        public static final String EXCEPTION_IN_FTS_GET_LISTENER = "EXCEPTION_IN_FTS_GET_LISTENER";
        public static final String EXCEPTION_IN_FTS_PUT_LISTENER = "EXCEPTION_IN_FTS_PUT_LISTENER";

        public static final String INVALID_STREAM_MODE = "INVALID_STREAM_MODE";
        public static final String FILE_NOT_EXIST_GET = "FILE_NOT_EXIST_GET";
        public static final String FTS_FILE_COPY_EXCEPTION = "FTS_FILE_COPY_EXCEPTION";
        public static final String DISK_IS_FULL = "DISK_IS_FULL";
        public static final String VERIFY_CHECKSUM_FAILED = "VERIFY_CHECKSUM_FAILED";

        public static final String FTREQUEST_IS_NULL = "FTREQUEST_IS_NULL";
        public static final String INVALID_WCP_REQUEST_TYPE = "INVALID_WCP_REQUEST_TYPE";

        public static final String WCP_REQUEST_TYPE_IS_NULL = "WCP_REQUEST_TYPE_IS_NULL";

        public static final String EXCEPTION_IN_IDB_FTS_PUT_SERVLET_ON_DATA = "EXCEPTION_IN_IDB_FTS_PUT_SERVLET_ON_DATA";
        public static final String EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_DATA = "EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_DATA";

        public static final String EXCEPTION_IN_REGISTER_SERVLET_INFO = "EXCEPTION_IN_REGISTER_SERVLET_INFO";
        public static final String EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_HEADER_COMPLETION = "EXCEPTION_IN_IDB_FTS_GET_SERVLET_ON_HEADER_COMPLETION";

        public static final String EXCEPTION_IN_IDB_FTS_GET_SERVLET_SAME_DC_FTURL_CONNECTION = "EXCEPTION_IN_IDB_FTS_GET_SERVLET_SAME_DC_FTURL_CONNECTION";
        public static final String EXCEPTION_IN_IDB_FTS_GET_SERVLET_INER_DC_FTURL_CONNECTION = "EXCEPTION_IN_IDB_FTS_GET_SERVLET_INER_DC_FTURL_CONNECTION";

    }

    /**
     * SERVLET_NAME is a URL path, while SERVLET_PATH holds the fully qualified class name of
     * FTSWCPServlet in this package, so the two cannot be swapped.
     */
    public static final String SERVLET_NAME = "/fts";
    public static final String SERVLET_PATH = "com.adventnet.wms.servercommon.components.fts.FTSWCPServlet";
    /**
     * FTUrlConnection chooses PUT mode only when its uri equals PUT_URI exactly. GET_URI, both
     * internal URIs and any other path give GET mode.
     */
    public static final String PUT_URI = "/ftsput";
    public static final String GET_URI = "/ftsget";

    public static final String PUT_URI_INTERNAL = "/internal/ftsput";
    public static final String GET_URI_INTERNAL = "/internal/ftsget";

    /**
     * These three paths are not compile-time constants. They are built once, when FTSConstants is
     * first initialized, from whatever ServerUtil.dataHome holds at that moment. Each ends with a
     * slash so a file name can be appended directly.
     */
    public static final String TEMP_FILE_PATH = ServerUtil.dataHome + "/fts/tempfiles/";
    public static final String LOADTEST_FILE_PATH = ServerUtil.dataHome + "/fts/loadtest/";
    public static final String COPY_FILE_PATH = ServerUtil.dataHome + "/fts/client/";

    /**
     * Labels for which side or route of a transfer an error or stat belongs to. FTUrlConnection
     * reports its failures under CLIENT.
     */
    public static class COMMUNICATION_TYPE {
        public static final String CLIENT = "Client";
        public static final String SERVER = "Server";
        public static final String IDB_TO_IDB = "IDB_to_IDB";
        public static final String IDB_TO_SERVER = "IDB_to_Server";
    }

    /**
     * Security-related names; all except SERVER_TO_SERVER_KEY carry an x- prefix. Security.DC_NAME
     * ("x-dcname") differs from the top-level DC_NAME ("dcname"), so the two are not
     * interchangeable.
     */
    public static class Security {
        public static final String DC_NAME = "x-dcname";
        public static final String ACCESS_TOKEN = "x-fts-accesstoken";
        public static final String FAILED_STATUS = "x-fts-failed-status";
        public static final String SERVER_TO_SERVER_KEY = "server2server";
        public static final String WMS_ACCESS_TOKEN = "x-fts-wmsaccesstoken";
        public static final String CLSUTER = "x-fts-cluster";
    }

    /**
     * SUCCES and TIMEOUT repeat the numbers in RESPONSE_CODE, and DISKFULL uses 500, the HTTP
     * internal server error code. Keep these in step with RESPONSE_CODE if either set changes.
     */
    public static class FTStatusCode{
        public static final int SUCCES = 200;
        public static final int TIMEOUT = 408;
        public static final int DISKFULL = 500;
    }
}
