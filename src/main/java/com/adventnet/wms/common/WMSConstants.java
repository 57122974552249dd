/*
 * Groups integer and string constants by prefix: OP_, CFG_, ST_, CON_ and CT_ sets, ONLINE and
 * OFFLINE values, status labels and identity markers.
 */
package com.adventnet.wms.common;

public class WMSConstants
{
	public static final int OP_ADDED = 1;
	public static final int OP_UPDATED = 2;
	public static final int OP_DELETED = 3;
	public static final int OP_SKIPED = 4;

	/**
	 * The CFG_ values are distinct powers of two, so each has its own bit and they can be combined
	 * with OR. For example, 1 | 4 = 5 carries both CFG_WRITE_TRANSCRIPT and CFG_ALLOW_GUEST.
	 */
	public static final int CFG_WRITE_TRANSCRIPT = 1;
	public static final int CFG_ALL_CONNECTION = 2;
	public static final int CFG_ALLOW_GUEST = 4;
	public static final int CFG_MULTI_PROTOCOL = 8; 
	public static final int CFG_NFY_APP = 16;

	public static final int ST_ONLINE = 1;
	public static final int ST_ANY = 2;
	public static final int ST_ONLYAPP = 3;

	public static final int ONLINE = 1;
	public static final int OFFLINE = 0;

	/**
	 * Every CON_ code except CON_ACCEPT is negative, so a sign test tells CON_ACCEPT from the
	 * rest.
	 */
	public static final int CON_UNAPRD= -1;
	public static final int CON_REJECT= -2;
	public static final int CON_REQACC= -3;
	public static final int CON_DELETE= -4;
	public static final int CON_REMOVE = -5;
	public static final int CON_NOCHAT = -10;
	public static final int CON_ACCEPT = 10;

	/**
	 * These take 2 to 4, so none clashes with ONLINE or OFFLINE.
	 */
	public static final int INVISIBLE = 2;
	public static final int BUSY = 3; 
	public static final int IDLE = 4;; 

	public static final String ONLINE_CSTATUS = "Available";
	public static final String OFFLINE_CSTATUS = "Offline";
	public static final String IDLE_CSTATUS = "Idle";

	public static final String ANNONUSER_IDENTITY = "$";
	public static final String MPUSER_IDENTITY = "*";
	public static final String API_IDENTITY = "API";

	public static final int CT_NORMAL = 1;
	public static final int CT_LIVE_CHAT = 2;
	public static final int CT_SHOUT_BOX = 3;
	public static final int CT_LIVE_SUPPORT = 4;
	public static final int CT_ZOHOGROUP = 5;
	public static final int CT_MULTIPROTOCOL = 6;
}
