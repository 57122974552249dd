/*
 * Shared string keys, values and log prefixes for WSS requests and replies. The VOD manager uses
 * the status and failure pair to spot a failed delete, and puts the VOD prefix on its log lines.
 * It also uses the domain path both as a URL suffix and as the marker that tags a WCP domain
 * request with the vod context.
 */
package com.adventnet.wms.api.wss;

public class WSSApiConstants {
	public static final String GETFD = "getfd";
	public static final String DATA = "data";
	public static final String PRD = "prd";
	public static final String ORGID = "orgid";
	public static final String CALLID = "callid";
	public static final String RECID = "recid";

	public static final String ISC_SIGNATURE = "iscsignature";
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	public static final String STATUS = "status";

	public static final String OPR = "operation";

	public static final String SUCCESS_CODE = "200";

	public static final String EXCEPTION = "Exception";
	public static final String VERIFY_USER = "verifyuser";
	public static final String AUTH = "auth";
	public static final String FALSE = "false";
	public static final String AUTHDETAILS = "authdetails";
	public static final String FDDETAILS = "fddetails";
	public static final String EARTOKEN = "eartoken";
	public static final String FILEDESCRIPTOR = "filedescriptor";

	public static final String EVENT = "event";
	public static final String SCNREQUESTENDTIME =  "scnrequestendtime";
	public static final String HANDLERTIMETAKEN = "handlertimetaken";
	public static final String SCNRESPONSESTARTTIME = "scnresponsestarttime";
	   public static final String ON_ERROR = "on_error";
	   public static final String VERIFY_RTC_USER = "verifyrtcuser";

       public static final String WSS_LOGS_PREFIX = "WSSERVER :";
       public static final String VOD_LOGS_PREFIX = "WSS_VOD :";
       /**
        * Path appended to the VOD server URL; getVODDomainViaWCPApi checks for it in the URL it is
        * given and, when found, adds context=vod to the request data.
        */
       public static final String VOD_DOMAIN_URL ="/getvoddomains";
	
				
}
