// Stand-in for the REST-resource framework's ResourceException: the checked exception of a
// resource call, carrying an ErrorCode, the service that raised it and an optional message.
package com.zoho.resource;

/**
 * Carries an ErrorCode, optional service name and message; the cause constructor takes the cause's
 * message, else the code's description, else the cause as text.
 */
public class ResourceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public enum ResourceErrorCode implements ErrorCode
	{
		Z101("General Exception");

		private final String description;

		ResourceErrorCode(String description)
		{
			this.description = description;
		}

		@Override
		public String getDescription()
		{
			return description;
		}
	}

	private final ErrorCode errorCode;
	private String serviceName;
	private String errorMessage;

	public ResourceException(ErrorCode errorCode)
	{
		super(errorCode != null ? errorCode.getDescription() : null);
		this.errorCode = errorCode;
	}

	public ResourceException(ErrorCode errorCode, String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public ResourceException(String serviceName, ErrorCode errorCode, String errorMessage)
	{
		this(errorCode, errorMessage);
		this.serviceName = serviceName;
	}

	public ResourceException(ErrorCode errorCode, Throwable cause)
	{
		super(cause);
		this.errorCode = errorCode;
		this.errorMessage = cause != null && cause.getMessage() != null ? cause.getMessage() : (errorCode != null ? errorCode.getDescription() : String.valueOf(cause));
	}

	public ErrorCode getErrorCodeObj()
	{
		return errorCode;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public boolean hasErrorMessage()
	{
		return errorMessage != null;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
