/*
 * Registers one servlet instance on the agent's async web server under two paths and answers by
 * request URL. The script path returns the RUM script text from Constants. Any other path gets a
 * plain-text status report built from Constants and the three RUMDataCache maps. Because both
 * paths share the instance, service must branch on the URL itself.
 */
package com.calvodex.appmanager.rum.client.webconsole;

import com.calvodex.appmanager.rum.server.cache.RUMDataCache;
import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.RUMLog;
import com.zoho.wms.asyncweb.server.AsyncWebServerAdapter;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

/**
 * The agent's web console on its own web server: the status page at "/", and RUMScript.js, the
 * snippet that the monitored pages load.
 */
public class LaunchWebConsole extends HttpServlet {

	public static final String SCRIPT_URL = "RUMScript.js";

	/**
	 * The logged address is assembled from Constants and only reports where the console should be
	 * reachable.
	 */
	public static void launchRUMWeb() {
		LaunchWebConsole console = new LaunchWebConsole();
		AsyncWebServerAdapter.addServlet("", console);
		AsyncWebServerAdapter.addServlet(SCRIPT_URL, console);
		RUMLog.log("AGENTLOG", " LaunchWebConsole :: launchRUMWeb() :: Web console at " + Constants.getRumAgentProtocol() + "://localhost:" + Constants.getRUMAgentPort() + "/");
	}

	@Override
	public void service(HttpRequest request, HttpResponse response) throws Exception {
		// The match is exact and has no leading slash, so only a request URL of exactly
		// "RUMScript.js" gets the script; every other URL, "" included, falls through to the
		// status page.
		if (SCRIPT_URL.equals(request.getRequestURL())) {
			response.addHeader("Content-Type", "application/javascript; charset=UTF-8"); //No I18N
			// A wildcard origin lets monitored pages on any site fetch the script cross-origin.
			response.addHeader("Access-Control-Allow-Origin", "*"); //No I18N
			response.write(Constants.getRum_script());
		} else {
			response.addHeader("Content-Type", "text/plain; charset=UTF-8"); //No I18N
			response.write("RUM Agent " + Constants.getRumVersion() + "\n");
			response.write("Agent ID: " + Constants.getRumAgentId() + "\n");
			response.write("Monitoring server: " + Constants.getApmUrl() + "\n");
			response.write("Data collection: " + (Constants.isRum_stop_datacollection() ? "stopped :: " + Constants.getErrorMessage() : "running") + "\n");
			// Only the key sets are printed, so the page lists monitor keys and never their
			// configs.
			response.write("Monitors: " + RUMDataCache.getMonitorConfigs().keySet() + "\n");
			response.write("Unmanaged: " + RUMDataCache.getUnManagedMonitors().keySet() + "\n");
			response.write("Under maintenance: " + RUMDataCache.getUnderMaintenanceMonitors().keySet() + "\n");
		}
		// Both branches reach this close, which ends the response once written.
		response.close();
	}
}
