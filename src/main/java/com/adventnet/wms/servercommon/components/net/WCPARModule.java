package com.adventnet.wms.servercommon.components.net;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The streams that were sent a pause (or close) control packet and have not acknowledged it yet;
 * an active replacement waits on them before it moves the sessions.
 */
public class WCPARModule
{
	private static final Set<String> pendingControlAcks = ConcurrentHashMap.newKeySet();

	public static void addControlAck(String sid)
	{
		pendingControlAcks.add(sid);
	}

	public static void removeControlAck(String sid)
	{
		pendingControlAcks.remove(sid);
	}

	public static int getPendingControlAckCount()
	{
		return pendingControlAcks.size();
	}

	public static boolean isControlAckPending(String sid)
	{
		return pendingControlAcks.contains(sid);
	}
}
