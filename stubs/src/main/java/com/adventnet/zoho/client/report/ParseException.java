/*
 * Stand-in for the error of the outside reporting-API client (com.adventnet.zoho.client.report):
 * the server's reply could not be read.
 */
package com.adventnet.zoho.client.report;

public class ParseException extends Exception {

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
