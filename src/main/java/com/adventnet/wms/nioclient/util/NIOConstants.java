/*
 * Holds constants shared across the client: NIO_PREFIX starts executor names (TCPWriteProcessor
 * builds its pool name from it), three integer codes distinguish plain, TLS and SSL connections,
 * and the remaining strings are fixed keys and values.
 */
package com.adventnet.wms.nioclient.util;

public class NIOConstants
{
	public static final String NIO_PREFIX = "NIO/";
	public static final String NIO_HP = "_hp";
	
	public static final int NIOTCP_CONNECTION_PLAIN = 0;
	public static final int NIOTCP_CONNECTION_TLS = 1;
	public static final int NIOTCP_CONNECTION_SSL = 2;
	
	public static final String RESTRICTED = "*****";	
	
	public static final String ID = "id";
	public static final String OBJ = "obj";
	public static final String EXPTIME = "exptime";
	public static final String OPR = "opr";
	public static final String PUT = "put";
	public static final String NEWEXPTIME = "newexptime";
	public static final String REMOVE = "remove";
}
