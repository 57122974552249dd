package com.adventnet.wms.servercommon.components.sqm.activitymonitor;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * The admin server's trigger of the activity stats (grid operation 17). The daily activity
 * report (ActivityMonitorReport, with its servlet and callback listener) is not in the build yet,
 * so the trigger is counted and answered as not run.
 */
public class ActivityMonitorRuntime
{
	private static final Logger LOGGER = Logger.getLogger(ActivityMonitorRuntime.class.getName());
	private static final AtomicLong TRIGGERS = new AtomicLong();

	public static boolean triggerActivityStatsFromAdmin()
	{
		long count = TRIGGERS.incrementAndGet();
		LOGGER.warning("ACT_MONITOR --> activity stats triggered by admin (" + count + "); no activity report is set up on this server");
		return false;
	}
}
