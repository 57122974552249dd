package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.wms.wcp.common.util.timeoutlistener.VariableTimeOutListener;

import java.util.ArrayList;

/**
 * Watches the events an engine has dispatched: one still waiting for its response after its
 * timeout, its first send and the three retries of SCNCBResponseListener, gets 408, which frees
 * the app server's slot in its engine.
 */
public class SCNTimeOutMonitor extends VariableTimeOutListener
{
	private static final SCNTimeOutMonitor TRACKER = new SCNTimeOutMonitor();

	private SCNTimeOutMonitor()
	{
		super("SCN/SCNTimeOutMonitor", 1000);
	}

	public static void add(WMSServiceCBEvent event)
	{
		TRACKER.touch(System.currentTimeMillis() + 4 * event.getTimeOut(), event);
	}

	@Override
	public boolean isExpired(Object object)
	{
		return SCNExecutorService.isPendingResponse(((WMSServiceCBEvent) object).getALSNfid());
	}

	@Override
	public boolean isInvalidEntry(Object object, long expiryTime)
	{
		return !isExpired(object);
	}

	@Override
	public void handleExpired(ArrayList objects)
	{
		for (Object object : objects)
		{
			WMSServiceCBEvent event = (WMSServiceCBEvent) object;
			SCNExecutorService.updateResponse(event.getPrd(), event.getALSNfid(), event.getAppServerIp(), "408");
		}
	}
}
