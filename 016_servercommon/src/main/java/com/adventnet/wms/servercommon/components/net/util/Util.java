package com.adventnet.wms.servercommon.components.net.util;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.servlet.WCPResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Util
{
	private static Logger logger = Logger.getLogger(Util.class.getName());

	/**
	 * True for null, blank, or the text "null" after trimming, so " null " also counts as null.
	 */
	public static boolean isNull(String data)
	{
		if (data == null || data.trim().equals("") || data.trim().equals("null"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Logs at INFO, but only while WCPConfManager has debug logs enabled.
	 */
	public static void printDebugLogs(String LogStr)
	{
		if (WCPConfManager.isDebugLogsEnabled())
		{
			logger.info(LogStr);
		}
	}

	public static void printDebugLogs(String LogStr, Exception e)
	{
		if (WCPConfManager.isDebugLogsEnabled())
		{
			logger.log(Level.INFO, LogStr, e);
		}
	}

	/**
	 * Throws before writing anything if either id is missing, so the event never gets just one of
	 * the two headers. Returns the same event, not a copy.
	 */
	public static WmsEvent setWCPHeaders(WmsEvent data, WCPResponse wcpResponse) throws Exception
	{
		String reqId = wcpResponse.getRequestId();
		String resId = wcpResponse.getResponseId();
		if (reqId == null || resId == null)
		{
			throw new Exception("Illegal Data");
		}
		data.putHeader("wcp-resid", resId);
		data.putHeader("wcp-reqid", reqId);
		return data;
	}

	/**
	 * Reads the two header keys that setWCPHeaders writes; fails with "Illegal Data" if either is
	 * missing.
	 */
	public static WCPResponse getWCPResponse(WmsEvent data) throws Exception
	{
		String reqId = (String) data.getHeader("wcp-reqid");
		String resId = (String) data.getHeader("wcp-resid");
		WCPResponse response = null;
		if (reqId == null || resId == null)
		{
			throw new Exception("Illegal Data");
		}
		else
		{
			response = new WCPResponse(reqId, resId);
		}
		return response;
	}

}
