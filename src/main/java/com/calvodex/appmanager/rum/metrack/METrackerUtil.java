package com.calvodex.appmanager.rum.metrack;

import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.RUMLog;
import com.calvodex.appmanager.rum.server.util.Util;

import java.io.File;
import java.util.Properties;

/**
 * Usage tracking of the agent: the times of this run, and the details of the first start kept in
 * conf/METracker.properties.
 */
public class METrackerUtil {

	public static final String METRACK_FILE = Constants.AGENT_HOME + File.separator + "conf" + File.separator + "METracker.properties";

	private static long agentStartupTime = -1L;
	private static long agentStartEndTime = -1L;
	private static long apmConnectivityTime = -1L;
	private static boolean collectMETrackData = false;

	public static long getAgentStartupTime() {
		return agentStartupTime;
	}

	public static void setAgentStartupTime(long time) {
		agentStartupTime = time;
	}

	public static long getAgentStartEndTime() {
		return agentStartEndTime;
	}

	public static void setAgentStartEndTime(long time) {
		agentStartEndTime = time;
	}

	/**
	 * @return The time of the first good reply of the monitoring server in this run; -1 before it
	 */
	public static long getApmConnectivityTime() {
		return apmConnectivityTime;
	}

	public static void setApmConnectivityTime(long time) {
		apmConnectivityTime = time;
	}

	public static boolean isCollectMETrackData() {
		return collectMETrackData;
	}

	public static void setCollectMETrackData(boolean collect) {
		collectMETrackData = collect;
	}

	public static boolean isFirstStartup() {
		return !getFirstStartupDetails().containsKey("rumFirstStartupTime");
	}

	public static Properties getFirstStartupDetails() {
		try {
			if (new File(METRACK_FILE).exists()) {
				return Util.readProperties(METRACK_FILE);
			}
		} catch (Exception e) {
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
		return new Properties();
	}

	/**
	 * Stores a first-start detail. With onlyIfAbsent, a value already stored is kept.
	 */
	public static synchronized void updateFirstStartupDetails(String key, String value, boolean onlyIfAbsent) {
		Properties details = getFirstStartupDetails();
		if (onlyIfAbsent && details.containsKey(key)) {
			return;
		}
		details.setProperty(key, value);
		try {
			Util.writeProperties(details, METRACK_FILE);
		} catch (Exception e) {
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
	}
}
