package com.adventnet.wms.servercommon.logging.util;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.zoho.logs.logclient.LogClientThreadLocal;

import java.util.UUID;

/**
 * Carries a request id through the task executors: the event's "reqid" header (one is made when
 * it has none) goes to the log client's custom fields while its task runs, and a chained event
 * takes the id of the task that chains it.
 */
public class ZohoLogsUtil
{
	public static final String REQID_HEADER = "reqid";
	private static final String REQID_FIELD = "_c_reqid";
	private static final ThreadLocal<String> CURRENT_REQID = new ThreadLocal<String>();
	private static final ThreadLocal<Boolean> SET_FOR_CHAIN = new ThreadLocal<Boolean>();

	public static void setEventReqId(WmsEvent event)
	{
		String reqId = event.getHeader(REQID_HEADER);
		if (CommonUtil.isEmpty(reqId))
		{
			reqId = UUID.randomUUID().toString();
			event.putHeader(REQID_HEADER, reqId);
		}
		CURRENT_REQID.set(reqId);
		LogClientThreadLocal.addCustomField("application", REQID_FIELD, reqId);
		LogClientThreadLocal.addCustomField("javaapplication", REQID_FIELD, reqId);
	}

	public static void removeEventReqId()
	{
		CURRENT_REQID.remove();
		LogClientThreadLocal.removeCustomField("application", REQID_FIELD);
		LogClientThreadLocal.removeCustomField("javaapplication", REQID_FIELD);
	}

	public static void setEventReqIdForChainedTask(WmsEvent event)
	{
		String current = CURRENT_REQID.get();
		if (current == null)
		{
			setEventReqId(event);
			SET_FOR_CHAIN.set(Boolean.TRUE);
		}
		else if (CommonUtil.isEmpty(event.getHeader(REQID_HEADER)))
		{
			event.putHeader(REQID_HEADER, current);
		}
	}

	public static void removeEventReqIdFromChainedTask()
	{
		if (Boolean.TRUE.equals(SET_FOR_CHAIN.get()))
		{
			SET_FOR_CHAIN.remove();
			removeEventReqId();
		}
	}
}
