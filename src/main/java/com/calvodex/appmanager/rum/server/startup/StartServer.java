/*
 * Boots the agent process by marking it as running with a lock file in the working directory,
 * setting up logging and configuration, starting the web server and console, and then scheduling
 * background jobs on one four-thread scheduler. Logging comes first because every later step
 * reports through RUMLog, and ports are checked before the default URI is updated and the server
 * is started. An empty API key flags data collection as stopped and schedules nothing. A shutdown
 * hook removes the lock file and saves to disk any metrics still queued in the servlet.
 */
package com.calvodex.appmanager.rum.server.startup;

import com.google.gson.JsonObject;
import com.calvodex.appmanager.rum.client.webconsole.LaunchWebConsole;
import com.calvodex.appmanager.rum.metrack.METrackerUtil;
import com.calvodex.appmanager.rum.metrack.RUMMETrackdataPusher;
import com.calvodex.appmanager.rum.server.cache.RUMDataCache;
import com.calvodex.appmanager.rum.server.datahandler.DataProcessor;
import com.calvodex.appmanager.rum.server.servlets.RUMDataServlet;
import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.FileUtil;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.LogRotator;
import com.calvodex.appmanager.rum.server.util.RUMLog;
import com.calvodex.appmanager.rum.server.util.Util;
import com.zoho.wms.asyncweb.server.AsyncWebServerAdapter;

import java.io.File;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StartServer {

	public static void main(String[] args) {

		// Taken before any work, so the duration recorded in the finally block covers every step,
		// including one that throws.
		long agentStartupTime = System.currentTimeMillis();

		try {

			// Creating a File to find whether the RUM Agent is currently running or not.
			File lckFile = new File("rum.lck");
			// The service pack pre-install check refuses to proceed while a file of this name
			// exists under the install home, so this file must outlive the process only while it
			// runs.
			if (!lckFile.exists()) {
				lckFile.createNewFile();
				lckFile.deleteOnExit();
			}

			RUMLog.initLogger();

			// Initialize the application server properties
			Constants.initAppServerProps();

			//check for available ports
			Constants.checkAndChangePorts();

			//Update the default URI
			Constants.updateDefaultURI();

			// To initialise the RUM Asynchronouss server
			AsyncWebServerAdapter.initialize();

			LaunchWebConsole.launchRUMWeb();

			// Marks the end of startup; if an earlier step throws, this is never set, yet the
			// finally block still reads it.
			METrackerUtil.setAgentStartEndTime(System.currentTimeMillis());

			RUMLog.log("AGENTLOG",
					" StartServer :: main() :: RUM Agent Started Successfully!");

			// update the snippet string in cache
			Constants.updateRUMScriptInCache();

			// update the GeoLocation API in cache
			Constants.updateGeoLocationAPIInCache();

			RUMLog.log("CONFIG", " RUM Agent version = " + Constants.getRumVersion());
			RUMLog.log("CONFIG", " RUM Agent protocol = " + Constants.getRumAgentProtocol());
			RUMLog.log("CONFIG", " Extend RUM Session duration = " + Constants.isExtendSessionExpirationDuration());
			RUMLog.log("CONFIG", " AppManager URL = " + Constants.getApmUrl());

			// The same pool runs the data processor, the log rotator and the tracker pusher, and
			// the shutdown hook also stops it.
			ScheduledExecutorService tasklist = Executors.newScheduledThreadPool(4);

			// On this path no task is scheduled, but the shutdown hook below is still registered.
			if (Util.isEmpty(Constants.getApmApikey())) {
				Constants.setRum_stop_datacollection(true);
				Constants.setErrorMessage("INVALID KEY");
				RUMLog.log("AGENTLOG", " StartServer :: main() :: RUM API Key is invalid :: Please provide valid API Key in AppServer.properties. Refer KB - https://kb.example/articles/agent-faq#change-server-details");
			} else {

				// A false result leaves the data processor unscheduled, while log rotation and
				// tracker pushes are still scheduled.
				boolean startDataCollection = RUMDataCache.populateAllMontorConfigDetails();

				if (startDataCollection) {
					RUMLog.log("AGENTLOG", " StartServer :: main() :: Starting Data processor");
					DataProcessor pushRUMData = new DataProcessor();
					// An initial delay of 0 makes the first push run immediately, then again every
					// poll interval in minutes.
					tasklist.scheduleAtFixedRate(pushRUMData, 0, Constants.getPollInterval(), TimeUnit.MINUTES);
				}

				LogRotator logRotator = new LogRotator();
				// 24 * 60 = 1440 minutes, so the first rotation happens one day after start and
				// then daily.
				tasklist.scheduleAtFixedRate(logRotator, 24 * 60, 24 * 60, TimeUnit.MINUTES);

				RUMMETrackdataPusher metrackDatapusher = new RUMMETrackdataPusher();
				// The same pusher instance runs once after 1 minute, then 30 minutes after start,
				// then every 1440 minutes.
				tasklist.schedule(metrackDatapusher, 1, TimeUnit.MINUTES);
				tasklist.scheduleAtFixedRate(metrackDatapusher, 30, 24*60, TimeUnit.MINUTES);
			}

			registerForShutDown(tasklist);

		} catch (Exception e) {
			RUMLog.log("AGENTLOG", " StartServer :: main() :: Exception while starting RUM Agent :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		} finally {
			// Runs even when startup threw, so the start time is always handed to the tracker.
			METrackerUtil.setAgentStartupTime(agentStartupTime);
			if(METrackerUtil.isFirstStartup()){
				METrackerUtil.updateFirstStartupDetails("rumFirstStartupTime", String.valueOf(METrackerUtil.getAgentStartupTime()), false);
				METrackerUtil.updateFirstStartupDetails("rumFirstStartupEndTime", String.valueOf(METrackerUtil.getAgentStartEndTime()), false);
			}
			// A value of -1 means no connectivity time was recorded, so nothing is written.
			if(-1L != METrackerUtil.getApmConnectivityTime()){
				METrackerUtil.updateFirstStartupDetails("apmFirstConnectivityTime", String.valueOf(METrackerUtil.getApmConnectivityTime()), true);
			}
		}

	}

	/**
	 * Deletes the lock file in its own try block, so a failure there cannot stop the queue flush;
	 * it then stops the scheduler and writes the queued data and trace metrics to their files.
	 */
	public static void registerForShutDown(final ScheduledExecutorService tasklist) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {

				try {
					File lckFile = new File("rum.lck");
					if (lckFile.exists()) {
						lckFile.delete();
					}
				} catch (Exception e) {
					RUMLog.log("STDERR", LogConstants.getStackTrace(e));
				}

				try {
					RUMLog.log("AGENTLOG", " StartServer :: registerForShutDown() :: Shutdown Agent called!");

					// shutdown() does not wait for a task that is already running, so the queues
					// are read right after the call returns.
					tasklist.shutdown();
					DataProcessor processor = new DataProcessor();
					ConcurrentLinkedQueue<JsonObject> dataQueue = RUMDataServlet.getDatametricsQueue();
					// An empty queue skips the write, leaving any existing file untouched.
					if(dataQueue.size() >0){
						FileUtil.writeToFile(Constants.DATA_FILE,
								processor.getJsonData(dataQueue),
								StandardOpenOption.WRITE);
					}
					ConcurrentLinkedQueue<JsonObject> traceQueue = RUMDataServlet.getTracemetricsQueue();
					if(traceQueue.size() >0){
						FileUtil.writeToFile(Constants.TRACE_FILE,
								processor.getJsonData(traceQueue),
								StandardOpenOption.WRITE);
					}
				} catch (Exception ex) {
					RUMLog.log("AGENTLOG", " StartServer :: registerForShutDown() :: Shutdown Failed :: Message :: " + ex.getMessage());
					RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
				}
			}
		});
	}
}
