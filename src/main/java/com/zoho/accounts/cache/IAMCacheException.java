/*
 * Checked exception for cache operations, built from a message, a cause, or both, with any given
 * exception kept as the cause.
 */
package com.zoho.accounts.cache;

public class IAMCacheException extends Exception
{
	
	private static final long serialVersionUID = -7197834030156443419L;

	public IAMCacheException(RuntimeException exception)
	{
		super(exception);
	}

	public IAMCacheException(Exception exception)
	{
		super(exception);
	}

	public IAMCacheException(String string)
	{
		super(string);
	}
	
	public IAMCacheException(String msg, Throwable throwable)
	{
		super(msg,throwable);
	}
	
}
