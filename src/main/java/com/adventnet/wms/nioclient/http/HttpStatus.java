/*
 * Maps a fixed set of HTTP status codes to reason phrases in a static table filled once when the
 * class loads. getReasonForHttpStatus returns the phrase, or null for -1 or any code not
 * registered.
 */
package com.adventnet.wms.nioclient.http;

import java.util.Hashtable;

public class HttpStatus {

	/**
	 * Keys are autoboxed Integer codes, so lookups must pass int codes too.
	 */
	private static Hashtable statusReasons = new Hashtable();

	public static final int OK						    = 200;
	public static final int MOVED_PERMANENTLY			= 301;
	public static final int MOVED_TEMPORARILY			= 302;
	public static final int BAD_REQUEST				    = 400;
	public static final int UNAUTHORIZED				= 401;
	public static final int PAYMENT_REQUIRED			= 402;
	public static final int FORBIDDEN					= 403;
	public static final int NOT_FOUND					= 404;
	public static final int INTERNAL_SERVER_ERROR	 	= 500;
	public static final int SERVICE_UNAVAILABLE		= 503;
	public static final int WS_UPGRADE                 = 101; // Switching Protocols
    public static final int NO_CONTENT = 204;
    /**
     * The last three codes are not registered below, so getReasonForHttpStatus
     * returns null for them.
     */
    public static final int NOT_MODIFIED = 304;
	
	static
	{
		addToStatusReasonMap(OK, "OK");
		addToStatusReasonMap(MOVED_PERMANENTLY, "Moved Permanently");
		addToStatusReasonMap(MOVED_TEMPORARILY, "Moved Temporarily");
		addToStatusReasonMap(BAD_REQUEST, "Bad Request");
		addToStatusReasonMap(UNAUTHORIZED, "Unauthorized");
		addToStatusReasonMap(PAYMENT_REQUIRED, "Payment Required");
		addToStatusReasonMap(FORBIDDEN, "Forbidden");
		addToStatusReasonMap(NOT_FOUND, "Not Found");
		addToStatusReasonMap(INTERNAL_SERVER_ERROR, "Internal Server Error");
		addToStatusReasonMap(SERVICE_UNAVAILABLE, "Service Unavailable");
	}
	
	/**
	 * Silently skips code -1 and a null or empty reason; a repeated code overwrites the earlier
	 * phrase.
	 */
	private static void addToStatusReasonMap(int code, String reason)
	{
		if(code != -1 && reason != null && !reason.equals("")) 
		{
			statusReasons.put(code, reason);
		}	
	}
	
	public static String getReasonForHttpStatus(int code)
	{
		if(code != -1)
		{
			return (String)statusReasons.get(code);
		}
		return null;
	}
}
