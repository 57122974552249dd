package com.zoho.wms.security.common.exception;

/**
 * Failure of the API's payload security: an error code and its message.
 */
public class WMSSecurityException extends Throwable
{
	public static final int NOT_INITIALISED = 1;
	public static final int NO_KEY = 2;
	public static final int CRYPTO_FAILURE = 3;

	private final int errorCode;

	public WMSSecurityException(int errorCode, String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
