// Stand-in for the APM agent's InstrumentManager (the agent cannot be had): keeps the request being
// instrumented on each thread; a finished request is logged with its type, URL and times.
package com.zoho.instrument;

import java.util.logging.Logger;

public class InstrumentManager
{
	private static final Logger LOGGER = Logger.getLogger(InstrumentManager.class.getName());
	private static final ThreadLocal<Request> CURRENT = new ThreadLocal<Request>();

	public static void startInstrumentation()
	{
		CURRENT.set(new Request());
	}

	public static Request getCurrentRequest()
	{
		return CURRENT.get();
	}

	public static void finishInstrumentation()
	{
		Request req = CURRENT.get();
		CURRENT.remove();
		if(req != null)
		{
			LOGGER.fine("APM request " + req);
		}
	}
}
