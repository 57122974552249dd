/*
 * Holds only public static final keys: mostly lowercase strings, plus one Integer. The String
 * values are compile-time constants, so Java inlines them into the classes that use them, and a
 * changed value takes effect there only after those classes are recompiled.
 */
package com.adventnet.wms.nioclient.constants;

public class NioConstants{

    public static final String RESET_AND_GETSTATS = "reset_and_getstats";
    /**
     * The four NETDATAPROC values share the prefix nio_netdataprocessor_. That differs from
     * NIO_TCP_NET_DATAPROCESSOR_STATS below, which is nio_tcpnetdataprocessor, so a prefix match
     * on that section name will not find them.
     */
    public static final String NETDATAPROC_TOTAL = "nio_netdataprocessor_total";
    public static final String NETDATAPROC_PROCESS = "nio_netdataprocessor_processing";
    public static final String NETDATAPROC_TASKQUEUE = "nio_netdataprocessor_taskqueue";
    public static final String NETDATAPROC_READ = "nio_netdataprocessor_read";
    public static final String NETDATAPROC_CONNECT = "nio_netdataprocessor_connect";
    /**
     * Every TCPEVENTDISPATCH value is NIO_TCP_EVENTDISPATCHER_STATS followed by an underscore and
     * a field word, for example nio_tcpeventdispatcher plus _total.
     */
    public static final String TCPEVENTDISPATCH_TOTAL = "nio_tcpeventdispatcher_total";
    public static final String TCPEVENTDISPATCH_PROCESS = "nio_tcpeventdispatcher_processing";
    public static final String TCPEVENTDISPATCH_TASKQUEUE = "nio_tcpeventdispatcher_taskqueue";
    public static final String TCPEVENTDISPATCH_CONNECT = "nio_tcpeventdispatcher_connect";
    public static final String TCPEVENTDISPATCH_CONNECTFAILURE = "nio_tcpeventdispatcher_connectfailure";
    public static final String TCPEVENTDISPATCH_DISCONNECT = "nio_tcpeventdispatcher_disconnect";
    public static final String TCPEVENTDISPATCH_HANDSHAKE = "nio_tcpeventdispatcher_handshake";
    public static final String TCPEVENTDISPATCH_DATA = "nio_tcpeventdispatcher_data";
    public static final String TCPEVENTDISPATCH_CLOSE = "nio_tcpeventdispatcher_close";
    /**
     * Every TCPWRITEPROC value likewise starts with NIO_TCP_WRITEPROCESSOR_STATS plus an
     * underscore.
     */
    public static final String TCPWRITEPROC_TOTAL = "nio_tcpwriteprocessor_total";
    public static final String TCPWRITEPROC_PROCESS = "nio_tcpwriteprocessor_processing";
    public static final String TCPWRITEPROC_TASKQUEUE = "nio_tcpwriteprocessor_taskqueue";
    public static final String TCPWRITEPROC_WRITE = "nio_tcpwriteprocessor_write";
    /**
     * These short field keys carry no nio_ prefix, unlike the section keys above.
     */
    public static final String TOTAL_TIME = "totaltime";
    public static final String CB_TIME = "cbtime";
    public static final String H = "h";
    public static final String TOTALREAD = "totalread";
    public static final String READRATE_PER_MIN = "readrate_per_min";
    public static final String TOTALWRITE = "totalwrite";
    public static final String WRITERATE_PER_MIN = "writerate_per_min";
    public static final String NIO_TCP = "nio_tcp";
    public static final String NIO_SSL = "nio_ssl";
    public static final String EXTERNAL = "external";
    /**
     * The section names have no trailing underscore. Of the five, only the event dispatcher and
     * write processor names prefix field keys in this class.
     */
    public static final String NIO_TCP_EVENTDISPATCHER_STATS = "nio_tcpeventdispatcher";
    public static final String NIO_TCP_NET_DATAPROCESSOR_STATS = "nio_tcpnetdataprocessor";
    public static final String NIO_TCP_WRITEPROCESSOR_STATS = "nio_tcpwriteprocessor";
    public static final String NIO_TCP_WMSTPEUPDATE_STATS = "nio_tcpwmstpeupdate";
    public static final String NIO_TCP_CONNECTION_STATS = "nio_tcpconnectionstats";
    /**
     * The ws_ values below have no nio_ prefix, while NIO_WS_WRITE_DATA_SIZE and NIO_WS_WRITE_TIME
     * do.
     */
    public static final String NIO_WS_WRITE_DATA_SIZE = "nio_ws_write_data_size";
    public static final String NIO_WS_WRITE_TIME = "nio_ws_write_time";
    public static final String WS_SOCKET_WRITE = "ws_socket_write";
    public static final String WS_SOCKET_READ = "ws_socket_read";
    public static final String WS_WRITE_STR = "ws_write_str";
    public static final String WS_WRITE_BYTES = "ws_write_bytes";
    public static final String WS_COMPLETE_WRITE = "ws_complete_write";
    /**
     * This is the only non-String constant. As a boxed Integer it is not a compile-time constant
     * and is not inlined, and it should be compared with equals rather than ==, since Integer
     * objects from elsewhere need not be the same instance.
     */
    public static final Integer STATS_COUNT_1= 1;
    /**
     * The connection counters form nine keys: total, new and closed for each of plain, tls and
     * ssl. They use the same suffixes as PLAIN, TLS and SSL below.
     */
    public static final String TOTALCONNECTION_PLAIN = "totalconnection_plain";
    public static final String NEWCONNECTION_PLAIN = "newconnection_plain";
    public static final String CLOSEDCONNECTION_PLAIN = "closedconnection_plain";
    public static final String TOTALCONNECTION_TLS = "totalconnection_tls";
    public static final String NEWCONNECTION_TLS = "newconnection_tls";
    public static final String CLOSEDCONNECTION_TLS = "closedconnection_tls";
    public static final String TOTALCONNECTION_SSL = "totalconnection_ssl";
    public static final String NEWCONNECTION_SSL = "newconnection_ssl";
    public static final String CLOSEDCONNECTION_SSL = "closedconnection_ssl";
    public static final String CONNECTCOUNT_PLAIN = "connectcount_plain";
    public static final String CONNECTCOUNT_TLS = "connectcount_tls";
    public static final String CONNECTCOUNT_SSL = "connectcount_ssl";
    public static final String NIO_INFLATE = "nio_inflate";
    public static final String NIO_DEFLATE = "nio_deflate";
    /**
     * The timing keys below join their words with no separators, unlike most of the keys above.
     */
    public static final String NIO_TCP_TIMETAKEN = "nio_tcp_timetaken" ;
    public static final String CONNECT_START_TIME = "connectstarttime" ;
    public static final String CONNECT_END_TIME = "connectendtime" ;
    public static final String CONNECT_SUCCESS_TIMETAKEN = "connectsuccesstimetaken" ;
    public static final String CONNECT_FAILURE_TIMETAKEN = "connectfailuretimetaken" ;
    public static final String ONCONNECT_CALLBACK_TIME = "onconnectcallbacktime" ;
    public static final String TIME_UPTO_ONCONNECT_CB = "timeuptoonconnectcb" ;
    public static final String ONHANDSHAKE_CALLBACK_TIME = "onhandshakecallbacktime" ;
    public static final String TIME_UPTO_ONHANDSHAKE_CB = "timeuptoonhandshakecb" ;
    public static final String NIO_WS_READ_WRITE_STATS = "nio_ws_read_write_stats";
    public static final String NIO_LISTENER_STATS = "nio_listener_stats";
    /**
     * These three use a slash and mixed case, so they never equal the lowercase stats keys built
     * from the same words, such as nio_tcpnetdataprocessor.
     */
    public static final String NIO_TCPNETDATAPROCESSOR = "NIO/TCPNetDataProcessor";
    public static final String NIO_TCPEVENTDISPATCHER = "NIO/TCPEventDispatcher";
    public static final String NIO_TCPWRITEPROCESSOR = "NIO/TCPWriteProcessor";
    /**
     * These lowercase transport labels match the suffixes of the connection counters. HTTP and
     * HTTPS below are uppercase, so case-sensitive comparisons must use them as written.
     */
    public static final String SSL = "ssl";
    public static final String TLS = "tls";
    public static final String PLAIN = "plain";
    public static final String INTERNAL = "internal";
    public static final String TCP = "tcp";
    public static final String HTTP = "HTTP";
    public static final String HTTPS = "HTTPS";
    public static final String DEFAULT = "default";
    /**
     * These four values match the names of the position, limit, capacity and remaining accessors
     * of java.nio.Buffer.
     */
    public static final String POSITION = "position";
    public static final String LIMIT = "limit";
    public static final String CAPACITY = "capacity";
    public static final String REMAINING = "remaining";
}
