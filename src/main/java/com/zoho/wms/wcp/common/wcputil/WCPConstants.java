/*
 * Holds the constants shared by the WCP code: flag and payload defaults, load-balancing technique
 * codes, connection uri names, stats keys and response codes. Small enums map packet, control and
 * drain-status codes to the names used in stats and logs, and map a uri to a client type. Each
 * enum lookup scans values() linearly and returns an "unknown" string for codes it does not list,
 * so a lookup never throws.
 */
package com.zoho.wms.wcp.common.wcputil;

public class WCPConstants
{
	/**
	 * Long zero. The WCPPacketizer overloads use it as the flag of packets built without one.
	 */
	public static final long WCP_FLAG_EMPTY = 0x00000000;

	/**
	 * Payload type used by WCPPacket and WCPPacketizer when no payload type is given.
	 */
	public static final int WCP_DEFAULT_PAYLOAD_TYPE = 0x00000000;

	public static final String WCP_DEFAULT_LB_TECHNIQUE = "df";
	public static final String WCP_ROUND_ROBIN_LB_TECHNIQUE = "rr";
	public static final String WCP_LEAST_LOADED_LB_TECHNIQUE = "ll";

	/**
	 * ClientType.getClientType matches this exact string to choose API; "srv" is also the uri of
	 * ClientType.SERVER.
	 */
	public static final String WCP_API_URI = "api";
	public static final String WCP_SERVER_URI = "srv";
	public static final String WCP_BACKUP_URI = "backup";

	public static final String WCP_DEFAULT_CONTEXT = "default";
	// Stats
	public static final String STATS_CONNECTION_SUCCESS = "success";
	public static final String STATS_CONNECTION_FAILURE = "failure";
	public static final String STATS_CONNECTION_LIFETIME = "lifetime";
	public static final String STATS_CONNECTION_ONCONNECT = "conn_onconnect";
	public static final String STATS_CONNECTION_ONCLOSE = "conn_onclose";

	public static final String STATS_MSG_DATA_SENT = "data_sent";
	public static final String STATS_MSG_ACK_RECEIVED = "ack_received";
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
	 * Mirror of the group above with sent and received swapped; packet_resend and res_received
	 * have no mirror here.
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
	public static final String REQUEST_TIMEOUT_CODE="408";
	public static final String REQUEST_TIMEOUT_STRING = "request_timeout";


	/**
	 * Packet type codes (WCPPacketTypes) and their names in stats and logs.
	 */
	public enum PacketType
	{
		/**
		 * Codes match the WCPPacketTypes constants, and both skip 11 and 12. UN_SUPPORTED (-1) has
		 * no entry here, so getPacketTypeString(-1) gives "unknown--1".
		 */
		DATA(1, "data"), ACK(2, "ack"), META(3, "meta"), NOTIFY(4, "notify"), CONTROL(5, "control"), FORWARD(6, "forward"),
		REQUEST(7, "request"), RESPONSE(8, "response"), IDB(9, "idb"), IDB_CB_DATA(10, "idb-cb-data"),
		IDB_CB_NOTIFY(13, "idb-cb-notify"), CB_REQUEST(14, "cb-request"), CB_RESPONSE(15, "cb-response"), DUMMY(16, "dummy");

		private final int type;
		private final String name;

		PacketType(int type, String name)
		{
			this.type = type;
			this.name = name;
		}

		public int getType()
		{
			return type;
		}

		/**
		 * An unknown code gives "unknown-" and the code.
		 */
		public static String getPacketTypeString(int type)
		{
			// For example, 13 returns "idb-cb-notify" and 11 falls through to "unknown-11".
			for (PacketType packetType : values())
			{
				if (packetType.type == type)
				{
					return packetType.name;
				}
			}
			return "unknown-" + type;
		}
	}

	/**
	 * Control packet codes, sent as the payload type of a CONTROL packet.
	 */
	public enum CONTROL
	{
		/**
		 * getName returns the constant's own upper-case name. For example, getName(3) gives
		 * "CLOSE" and getName(9) gives "UNKNOWN-9", with an upper-case prefix unlike the other
		 * lookups.
		 */
		PAUSE(1), RESUME(2), CLOSE(3), REFRESH(4);

		private final int code;

		CONTROL(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

		public static String getName(int code)
		{
			for (CONTROL control : values())
			{
				if (control.code == code)
				{
					return control.name();
				}
			}
			return "UNKNOWN-" + code;
		}
	}

	/**
	 * Kind of the remote end of an inbound stream, by the uri it connected on.
	 */
	public enum ClientType
	{
		API("api"), SERVER("srv");

		private final String uri;

		ClientType(String uri)
		{
			this.uri = uri;
		}

		public String getURI()
		{
			return uri;
		}

		public static ClientType getClientType(String uri)
		{
			// Any uri other than exactly "api" maps to SERVER, including "backup" and null.
			// Calling equals on the constant keeps a null uri from throwing.
			return WCP_API_URI.equals(uri) ? API : SERVER;
		}
	}

	/**
	 * Return codes of WCPServerConnPool.clearBQData(ip, ...).
	 */
	public enum BQDrainStatus
	{
		/**
		 * getStats(2) gives "bq not found"; a code not listed, such as 7, gives "unknown-7".
		 */
		SUCCESS(0, "drained"), FAILED(1, "failed"), BQ_NOT_FOUND(2, "bq not found"), IP_NOT_FOUND(3, "ip not in seeds");

		private final int code;
		private final String status;

		BQDrainStatus(int code, String status)
		{
			this.code = code;
			this.status = status;
		}

		public static String getStats(int code)
		{
			for (BQDrainStatus drainStatus : values())
			{
				if (drainStatus.code == code)
				{
					return drainStatus.status;
				}
			}
			return "unknown-" + code;
		}
	}

	/**
	 * DEFAULT: seeds and tokens from the admin server, watched by the session monitor. CUSTOM: the
	 * application hands them in.
	 */
	public enum SecurityType
	{
		DEFAULT, CUSTOM;
	}
}
