// Stand-in for the REST-resource framework's Tracker: time marks of the current request, logged at
// FINEST.
package com.zoho.resource.util.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Tracker
{
	private static final Logger LOGGER = Logger.getLogger(Tracker.class.getName());

	public static void traceTime(String mark)
	{
		LOGGER.log(Level.FINEST, "{0} at {1}", new Object[] { mark, System.nanoTime() });
	}
}
