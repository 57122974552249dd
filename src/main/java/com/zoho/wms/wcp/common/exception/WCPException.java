/*
 * Checked exception that carries a numeric code alongside its message. The ErrorResponse
 * constructor prefixes the message with the code's text, e.g. SEEDS_NOT_AVAILABLE with "none"
 * gives "Seeds not available: none" and code 1002. The plain message constructors use
 * GENERAL_ERROR's code, 1000.
 */
package com.zoho.wms.wcp.common.exception;

public class WCPException extends Exception
{
	/**
	 * Failures the API side reports by code.
	 */
	public enum ErrorResponse
	{
		GENERAL_ERROR(1000, "WCP error"),
		INVALID_IAM_SERVICE_NAME(1001, "Invalid IAM service name"),
		SEEDS_NOT_AVAILABLE(1002, "Seeds not available"),
		POOL_ALREADY_EXISTS(1003, "Pool already exists");

		private final int errorCode;
		private final String message;

		ErrorResponse(int errorCode, String message)
		{
			this.errorCode = errorCode;
			this.message = message;
		}

		public int getErrorCode()
		{
			return errorCode;
		}

		public String getMessage()
		{
			return message;
		}
	}

	/**
	 * Set once by each constructor.
	 */
	private final int errorCode;

	public WCPException(String message)
	{
		super(message);
		this.errorCode = ErrorResponse.GENERAL_ERROR.getErrorCode();
	}

	public WCPException(String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = ErrorResponse.GENERAL_ERROR.getErrorCode();
	}

	public WCPException(ErrorResponse error, String message)
	{
		super(error.getMessage() + ": " + message);
		this.errorCode = error.getErrorCode();
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
