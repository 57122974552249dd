package com.zoho.logs.logclient.v2;

import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.logs.logclient.v2.json.ZLMap;

import java.util.logging.Logger;

/**
 * Stand-in for the log service client's sender (the library and its service cannot be had): each
 * record, with the thread's custom fields, is written to the java.util.logging logger
 * "zlogs.<stream>".
 */
public class LogAPI
{
	public static void log(String stream, ZLMap record)
	{
		ZLMap line = new ZLMap();
		line.putAll(record);
		line.putAll(LogClientThreadLocal.getCustomFields("application"));
		Logger.getLogger("zlogs." + stream).info(line.toString());
	}
}
