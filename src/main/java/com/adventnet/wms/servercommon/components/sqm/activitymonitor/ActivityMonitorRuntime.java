package com.adventnet.wms.servercommon.components.sqm.activitymonitor;

import java.util.logging.Logger;

/**
 * The admin server's trigger of the activity stats (grid operation 17): the daily status report
 * (ActivityMonitorReport.DailyStatus) runs on a thread of its own.
 */
public class ActivityMonitorRuntime
{
	private static final Logger LOGGER = Logger.getLogger(ActivityMonitorRuntime.class.getName());

	public static boolean triggerActivityStatsFromAdmin()
	{
		Thread report = new Thread(ActivityMonitorReport.DailyStatus::run, "ACT_MONITOR/DailyStatus");
		report.start();
		LOGGER.info("ACT_MONITOR --> daily status report started");
		return true;
	}
}
