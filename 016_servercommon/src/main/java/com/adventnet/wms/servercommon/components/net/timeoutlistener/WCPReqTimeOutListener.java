/*
 * Adapts request-timeout tracking to VariableTimeOutListener. The single shared TRACKER treats
 * each tracked entry as a String request key. It hands expiry checks, expired batches and validity
 * checks to WCPDispatcher, so the expiry rules live there.
 */
package com.adventnet.wms.servercommon.components.net.timeoutlistener;

import com.adventnet.wms.common.VariableTimeOutListener;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;

import java.util.ArrayList;

public class WCPReqTimeOutListener extends VariableTimeOutListener
{
	public static final WCPReqTimeOutListener TRACKER = new WCPReqTimeOutListener();

	private WCPReqTimeOutListener()
	{
		// Gives the base listener its name and a value of 10 000 ms (10 s).
		super("WCPReqTimeOutListener", 10 * 1000L);
	}

	@Override
	public boolean isExpired(Object o)
	{
		return WCPDispatcher.isWCPReqExpired((String) o);
	}

	@Override
	public void handleExpired(ArrayList arraylist)
	{
		WCPDispatcher.invalidateWCPRequest(arraylist);
	}

	@Override
	public boolean isInvalidEntry(Object detQueue, long element)
	{
		// Only the String key decides validity; the long argument is not used.
		return !WCPDispatcher.isValidRequest((String) detQueue);
	}
}
