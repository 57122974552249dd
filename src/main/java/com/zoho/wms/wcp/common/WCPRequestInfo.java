package com.zoho.wms.wcp.common;

import java.util.List;

/**
 * What one inbound request sets on its thread: the product it is for, the servlet's module and
 * sub-module, its routing keys, and whether it came as part of a broadcast.
 */
public class WCPRequestInfo
{
	String requestPrd = null;
	String module = null;
	String subModule = null;
	String rkey = null;
	List<String> rkeys = null;
	boolean broadcastRequest = false;
	boolean rkeyFilterPassed = false;
}
