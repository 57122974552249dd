// Stand-in for the app-security library's IAMSecurityException: the unchecked error a request
// check throws, carrying an error code and the request it was raised for.
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException
{
	private final String errorCode;
	private String uri;
	private String remoteAddr;
	private String referer;

	public IAMSecurityException(String errorCode)
	{
		super(errorCode);
		this.errorCode = errorCode;
	}

	public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referer)
	{
		this(errorCode);
		this.uri = uri;
		this.remoteAddr = remoteAddr;
		this.referer = referer;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getURI()
	{
		return uri;
	}

	public String getRemoteAddr()
	{
		return remoteAddr;
	}

	public String getReferer()
	{
		return referer;
	}
}
