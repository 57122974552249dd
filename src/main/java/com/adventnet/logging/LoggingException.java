/*
 * Checked exception for logging failures, built from a message, a cause, or neither.
 */
package com.adventnet.logging;

public class LoggingException extends Exception {
	public LoggingException() {
		super();
	}
	public LoggingException(String msg) {
		super(msg);
	}
	public LoggingException(Throwable e) {
		super(e);
	}
}
