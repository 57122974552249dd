/*
 * Reports a cluster's module counts from the Influx stats, and gathers the previous day's counts
 * from this data centre and the others of its region. run works out yesterday's
 * midnight-to-midnight window, stores this data centre's detailed counts, and sends one WCP
 * request to each other data centre of the region. Callbacks hand back the answers through
 * addDailyStatusResponseData and responseCountDown. The shared RESPONSES table and the pending
 * latch tie those answers to the run. run is synchronized, so only one report at a time clears and
 * fills them.
 */
package com.adventnet.wms.servercommon.components.sqm.activitymonitor;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.sqm.activitymonitor.wcp.listener.ActivityMonitorDailyStatusCBListener;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity monitors' report: the counts of a cluster's modules over a time range, from the
 * stats in Influx.
 */
public class ActivityMonitorReport
{
	/**
	 * The previous day's status of this cluster, in this data centre and in the others of its
	 * region (asked over WCP on sqm/activitymonitor), written to the admin's audit log.
	 */
	public static class DailyStatus
	{
		private static final Logger LOGGER = Logger.getLogger(DailyStatus.class.getName());
		private static final String POOL_NAME = "sqm_activitymonitor";
		/**
		 * Answers are keyed by data centre id and written from callback threads as well as from
		 * run. Hashtable takes no null values, so addDailyStatusResponseData stores a null answer
		 * as the string "null".
		 */
		private static final Hashtable<String, String> RESPONSES = new Hashtable<String, String>();
		/**
		 * Starts at zero, so a countDown before any run does nothing. Each run replaces it with
		 * one count per other data centre.
		 */
		private static CountDownLatch pending = new CountDownLatch(0);

		/**
		 * The counts of the cluster's modules from startTime to endTime (epoch milliseconds) as JSON:
		 * {module: count}, or {module: {sub-module: count}} when detailed; {} for a cluster without
		 * monitors.
		 */
		public static String fetchActivityMonitorFromInflux(String cluster, String startTime, String endTime, boolean detailed) throws Exception
		{
			JSONObject report = new JSONObject();
			ActivityMonitorConstants.Clusters monitored = ActivityMonitorConstants.Clusters.getCluster(cluster);
			if(monitored == null)
			{
				return report.toString();
			}
			int clusterCode = monitored.getClusterCode();
			// The window is half-open: start is included and end is not. Both times go through
			// Long.parseLong, so a non-numeric time throws before any query is built. GROUP BY
			// gives one series per module and sub-module pair, each series holding a single row
			// with the sum.
			String query = "SELECT sum(\"count\") FROM \"" + ActivityMonitorConstants.STATS_MEASUREMENT + "\" WHERE \"cluster_code\"='" + clusterCode
					+ "' AND time >= " + Long.parseLong(startTime) + "ms AND time < " + Long.parseLong(endTime) + "ms GROUP BY \"module_code\",\"sub_module_code\"";
			// Influx omits "series" when no point matches, so optJSONArray gives null and the loop
			// does not run.
			JSONArray series = new JSONObject(StatsDB.doFetchAsJSON("qos", ActivityMonitorConstants.STATS_DB, query)).getJSONArray("results").getJSONObject(0).optJSONArray("series");
			for(int i = 0; series != null && i < series.length(); i++)
			{
				JSONObject tags = series.getJSONObject(i).getJSONObject("tags");
				// Row 0 holds column 0 as the time and column 1 as the sum.
				long count = series.getJSONObject(i).getJSONArray("values").getJSONArray(0).getLong(1);
				String module = ActivityMonitor.getName(clusterCode, tags.getString("module_code"));
				if(detailed)
				{
					// Sub-module names are nested under the module's name, e.g. {"Chat": {"Send":
					// 3, "Read": 4}}.
					JSONObject subModules = report.has(module) ? report.getJSONObject(module) : new JSONObject();
					subModules.put(ActivityMonitor.getName(clusterCode, tags.getString("module_code") + "." + tags.getString("sub_module_code")), count);
					report.put(module, subModules);
				}
				else
				{
					// optLong gives 0 for a module not seen yet, so sub-module sums add up: 3 then
					// 4 makes 7.
					report.put(module, report.optLong(module) + count);
				}
			}
			return report.toString();
		}

		public static void addDailyStatusResponseData(String dc, String responseData)
		{
			RESPONSES.put(dc, String.valueOf(responseData));
		}

		public static void responseCountDown()
		{
			pending.countDown();
		}

		static synchronized boolean run()
		{
			Calendar day = Calendar.getInstance();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			// Midnight today in local time is the end; Calendar.add then steps back one calendar
			// day, which is 23 or 25 hours across a clock change.
			String endTime = String.valueOf(day.getTimeInMillis());
			day.add(Calendar.DATE, -1);
			String startTime = String.valueOf(day.getTimeInMillis());

			List<WMSDC.DC> others = new ArrayList<WMSDC.DC>();
			for(WMSDC.DC dc : WMSDC.DC.values())
			{
				// Regions are matched ignoring case, and this data centre's own id is left out.
				if(dc.getRegion().getRegionName().equalsIgnoreCase(DC.getRegion()) && !dc.getDCId().equals(DC.getDCId()))
				{
					others.add(dc);
				}
			}
			RESPONSES.clear();
			// Each other data centre must count down exactly once, either through its callback or
			// through the send-failure path below.
			pending = new CountDownLatch(others.size());
			try
			{
				addDailyStatusResponseData(DC.getDCId(), fetchActivityMonitorFromInflux(DC.getCluster(), startTime, endTime, true));
				// A connection pool is created only when there is someone to ask and no valid pool
				// exists.
				if(!others.isEmpty() && !WCPDispatcher.isValidPool(POOL_NAME))
				{
					new WCPConnPoolConfig(POOL_NAME, DC.getServertype(), DC.getServertype(), DC.getCluster()).create();
				}
			}
			catch(Exception e)
			{
				// Failing here, locally or in pool creation, does not stop the requests that
				// follow.
				LOGGER.log(Level.SEVERE, "ACT_MONITOR --> daily status of " + DC.getCluster() + " not fetched", e);
			}
			for(WMSDC.DC dc : others)
			{
				try
				{
					WCPRequest request = new WCPRequest("sqm/activitymonitor");
					request.addParam("start_time", startTime);
					request.addParam("end_time", endTime);
					request.addParam("dc", dc.getDCId());
					WCPDispatcher.sendRequestToDc(POOL_NAME, dc, request, new ActivityMonitorDailyStatusCBListener());
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "ACT_MONITOR --> daily status not asked of dc " + dc.getDCId(), e);
					// Counts down for a request never sent, so the wait does not hold out for an
					// answer that cannot come.
					responseCountDown();
				}
			}
			try
			{
				// Waits at most two minutes and ignores whether every answer came back, so the
				// report carries whatever arrived.
				pending.await(2, TimeUnit.MINUTES);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			String report = "Activity monitor daily status of " + DC.getCluster() + " from " + startTime + " to " + endTime + " : " + HttpDataWraper.getString(RESPONSES);
			LOGGER.info("ACT_MONITOR --> " + report);
			RuntimeAdmin.audit(report);
			return true;
		}
	}
}
