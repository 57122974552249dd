package com.zoho.agent.exception;

import com.zoho.agent.exception.errorcode.ZRAgentErrorCode;

/**
 * Unchecked, so a task can raise it from anywhere. It carries the error code and the values that
 * fill the code's message.
 */
public class ZRAgentException extends RuntimeException {

	private final ZRAgentErrorCode zrAgentErrorCode;
	private final Object[] valsToReplace;

	public ZRAgentException(ZRAgentErrorCode zrAgentErrorCode) {
		this(zrAgentErrorCode, null, null);
	}

	public ZRAgentException(ZRAgentErrorCode zrAgentErrorCode, Object[] valsToReplace, Throwable cause) {
		super(zrAgentErrorCode.errorMsgKey, cause);
		this.zrAgentErrorCode = zrAgentErrorCode;
		this.valsToReplace = valsToReplace;
	}

	public ZRAgentErrorCode getZrAgentErrorCode() {
		return zrAgentErrorCode;
	}

	public Object[] getValsToReplace() {
		return valsToReplace;
	}

	@Override
	public String getMessage() {
		return zrAgentErrorCode + (getCause() != null ? " (" + getCause() + ")" : "");
	}
}
