/*
 * Stand-in for the error of the outside reporting-API client (com.adventnet.zoho.client.report):
 * the server answered with an error.
 */
package com.adventnet.zoho.client.report;

public class ServerException extends Exception {

	private final int httpStatusCode;
	private final int errorCode;

	public ServerException(int httpStatusCode, int errorCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
		this.errorCode = errorCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
