package com.adventnet.wms.servercommon.components.net.util;

public class WCPConstants
{
	/**
	 * Flag value for packets built without explicit flags.
	 */
	public static final long WCP_FLAG_EMPTY = 0x00000000;

	/**
	 * Payload type used by the WCPPacket no-arg constructor and the String-payload packet builder.
	 */
	public static final int WCP_DEFAULT_PAYLOAD_TYPE = 0x00000000;

	/**
	 * Technique codes are kept as short strings; each must stay distinct from the others.
	 */
	public static final String WCP_DEFAULT_LB_TECHNIQUE = "df";
	public static final String WCP_ROUND_ROBIN_LB_TECHNIQUE = "rr";
	public static final String WCP_LEAST_LOADED_LB_TECHNIQUE = "ll";

	/**
	 * URI names for the api, server and backup paths.
	 */
	public static final String WCP_API_URI = "api";
	public static final String WCP_SERVER_URI = "srv";
	public static final String WCP_BACKUP_URI = "backup";

	public static final String WCP_DEFAULT_CONTEXT = "default";
	// Stats
	public static final String STATS_CONNECTION_SUCCESS = "success";
	/**
	 * "success" and "failure" are also the data status values below, so the key alone does not
	 * tell these two groups apart.
	 */
	public static final String STATS_CONNECTION_FAILURE = "failure";
	public static final String STATS_CONNECTION_LIFETIME = "lifetime";
	public static final String STATS_CONNECTION_ONCONNECT = "conn_onconnect";
	public static final String STATS_CONNECTION_ONCLOSE = "conn_onclose";

	public static final String STATS_MSG_DATA_SENT = "data_sent";
	public static final String STATS_MSG_ACK_RECEIVED = "ack_received";
	/**
	 * The stored keys read "nyt", not "nty"; changing a value changes the stats key it records
	 * under.
	 */
	public static final String STATS_MSG_NTY_RECEIVED = "nyt_received";
	public static final String STATS_MSG_NTY_ACK_SENT = "nyt_ack_sent";
	public static final String STATS_MSG_META_RECEIVED = "meta_received";
	public static final String STATS_MSG_CTRL_RECEIVED = "ctrl_received";
	public static final String STATS_FRWD_DATA_SENT = "frwd_data_sent";
	public static final String STATS_FRWD_ACK_RECEIVED = "frwd_ack_received";
	public static final String STATS_PACKET_RESEND = "packet_resend";
	public static final String STATS_REQUEST_SENT="req_sent";
	public static final String STATS_REQUEST_ACK_RECEIVED="req_ack_received";
	public static final String STATS_RESPONCE_RECEIVED="res_received";
	public static final String STATS_RESPONSE_ACK_SENT="res_ack_sent";


	/**
	 * Counterparts to the sent and received keys above, with the direction swapped.
	 */
	public static final String STATS_MSG_DATA_RECEIVED = "data_received";
	public static final String STATS_MSG_ACK_SENT = "ack_sent";
	public static final String STATS_MSG_NTY_SENT = "nyt_sent";
	public static final String STATS_MSG_NTY_ACK_RECEIVED = "nyt_ack_received";
	public static final String STATS_MSG_META_SENT = "meta_sent";
	public static final String STATS_MSG_CTRL_SENT = "ctrl_sent";
	public static final String STATS_FRWD_DATA_RECEIVED = "frwd_data_received";
	public static final String STATS_FRWD_ACK_SENT = "frwd_ack_sent";
	public static final String STATS_REQUEST_RECEIVED="req_received";
	public static final String STATS_REQUEST_ACK_SENT="req_ack_sent";
	public static final String STATS_RESPONSE_ACK_RECEIVED="res_ack_received";

	public static final String STATS_MSG_RTT = "rtt";

	public static final String STATS_LISTENER_ONMESSAGE = "on_message";
	public static final String STATS_LISTENER_ONERROR = "on_error";
	public static final String STATS_LISTENER_ONNOTIFY = "on_notify";
	public final static String STATS_LISTENER_HANDLEFORWARD = "handle_forward";

	public static final String STATS_WCP_DATA_STATUS_SUCCESS = "success";
	public static final String STATS_WCP_DATA_STATUS_FAILURE = "failure";
	public static final String STATS_WCP_DATA_STATUS_DROP = "drop";
	
	// Response codes
	public static final String SUCCESS_RESPONSE_CODE="200";
	public static final String SUCCESS_RESPONSE_STRING="OK";
	/**
	 * 408 is the HTTP Request Timeout status; keep it paired with REQUEST_TIMEOUT_STRING.
	 */
	public static final String REQUEST_TIMEOUT_CODE="408";
	public static final String REQUEST_TIMEOUT_STRING = "request_timeout";

}
