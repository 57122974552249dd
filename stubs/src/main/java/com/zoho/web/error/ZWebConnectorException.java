/*
 * Stand-in for the exception of the outside web-connector library (com.zoho.web).
 */
package com.zoho.web.error;

public class ZWebConnectorException extends Exception {

	private final ZWebConnectorErrorCode connectorErrorCode;
	public final Object[] valToReplace;

	public ZWebConnectorException(ZWebConnectorErrorCode connectorErrorCode, Object[] valToReplace, Throwable cause) {
		super(connectorErrorCode.errorName, cause);
		this.connectorErrorCode = connectorErrorCode;
		this.valToReplace = valToReplace;
	}

	public ZWebConnectorErrorCode getConnectorErrorCode() {
		return connectorErrorCode;
	}
}
