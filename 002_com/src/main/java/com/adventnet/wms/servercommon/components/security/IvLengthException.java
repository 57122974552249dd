package com.adventnet.wms.servercommon.components.security;

/**
 * An encrypted text whose trailer gives an IV length that AES cannot use.
 */
public class IvLengthException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IvLengthException(String message)
	{
		super(message);
	}
}
