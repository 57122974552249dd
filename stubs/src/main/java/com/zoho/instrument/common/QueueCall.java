// Stand-in for the APM agent's queue call (the agent cannot be had): a call that waited in a queue of
// the given destination servers.
package com.zoho.instrument.common;

import com.zoho.instrument.APPCall;

public class QueueCall extends APPCall
{
	private final String[] destIps;

	private QueueCall(String[] destIps)
	{
		this.destIps = destIps;
	}

	public static QueueCall newInstance(String[] destIps)
	{
		return new QueueCall(destIps);
	}
}
