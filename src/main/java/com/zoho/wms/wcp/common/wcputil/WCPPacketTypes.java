/*
 * Defines the integer packet type codes that WCPPacket writes as a single type byte. The check
 * accepts exactly the fourteen codes 1 to 10 and 13 to 16.
 */
package com.zoho.wms.wcp.common.wcputil;

public class WCPPacketTypes
{
	public static final int DATA = 1;
	public static final int ACK = 2;
	public static final int META = 3;
	public static final int NOTIFY = 4;
	public static final int CONTROL = 5;
	/**
	 * isValidPacketType rejects this value; WCPPacket also starts with type -1 until one is set.
	 */
	public static final int UN_SUPPORTED = -1;
    public static final int FORWARD = 6;
    public static final int REQUEST = 7;
    public static final int RESPONSE = 8;
    public static final int IDB = 9;
    public static final int IDB_CB_DATA = 10;
    public static final int IDB_CB_NOTIFY = 13;
    public static final int CB_REQUEST = 14;
    public static final int CB_RESPONSE = 15;
    public static final int DUMMY = 16;
    

	/**
	 * Codes 11, 12, 0 and -1 fall to default and return false.
	 */
	public static boolean isValidPacketType(int packetType)
	{
		switch (packetType)
		{
			case DATA:
			case ACK:
			case META:
			case NOTIFY:
			case CONTROL:
			case FORWARD:
		    case REQUEST:
		    case RESPONSE:
		    case IDB:
		    case IDB_CB_DATA:
		    case IDB_CB_NOTIFY:
		    case CB_REQUEST:
		    case CB_RESPONSE:
		    case DUMMY:
				return true;
			default:
				return false;
		}
	}
}
