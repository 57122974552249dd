package com.zoho.agent.exception.errorcode;

/**
 * One agent error: its number, the message key sent back to the server (the name), the arguments
 * of that message and the HTTP status that goes with it.
 */
public class ZRAgentErrorCode {

	public final int errorCode;
	public final String errorMsgKey;
	public final String[] errorMsgArgs;
	public final int httpStatusCode;

	public ZRAgentErrorCode(int errorCode, String errorName, String[] errorNameArgs, int httpStatusCode) {
		this.errorCode = errorCode;
		this.errorMsgKey = errorName;
		this.errorMsgArgs = errorNameArgs;
		this.httpStatusCode = httpStatusCode;
	}

	@Override
	public String toString() {
		return errorCode + ":" + errorMsgKey;
	}
}
