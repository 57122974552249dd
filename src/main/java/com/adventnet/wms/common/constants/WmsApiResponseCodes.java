package com.adventnet.wms.common.constants;

/**
 * Response header and error codes for APIs.
 */
public class WmsApiResponseCodes {
	/**
	 * Name of the response header that carries one of the codes below.
	 */
	public static final String WMS_RESPONSE_CODE = "wms-response-code";

	/**
	 * Codes are grouped by hundreds: 10xx for request checks, 11xx for chat operations, 12xx for
	 * task and servlet failures.
	 */
	public static final int ISC_CHECK_FAILED = 1001;
	public static final int BAD_REQUEST = 1002;
	public static final int REQUEST_BLOCKED = 1003;

	public static final int CHAT_DATA_NOT_AVAILABLE = 1101;
	public static final int CANNOT_ADD_MORE_MEMBERS = 1102;
	public static final int NO_MEMBERS_ADDED = 1103;
	public static final int NO_MEMBERS_DELETED = 1104;
	public static final int INVALID_MEMBER = 1105;
	public static final int INVALID_CHANNEL_DETAILS = 1106;
	public static final int CHAT_TYPE_NOT_ALLOWED = 1107;
	public static final int OPERATION_HAD_NO_EFFECT = 1108;
	public static final int CLOSED_CHAT = 1109;
	public static final int DUPLICATE_THREADCHAT = 1110;

	public static final int TASK_EXCEPTION = 1201;
	public static final int SERVLET_EXCEPTION = 1202;
	
}
