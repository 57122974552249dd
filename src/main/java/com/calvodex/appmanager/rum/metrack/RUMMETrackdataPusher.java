/*
 * Builds one JSON object from the stored first-start properties plus this run's timings and
 * settings. It posts the object as the multipart text field METRACKDATA to the monitoring server's
 * metrackdata endpoint. Nothing is sent unless METrackerUtil's collect flag is set, and any
 * failure is logged rather than thrown.
 */
package com.calvodex.appmanager.rum.metrack;

import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.HTTPClient;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.RUMLog;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Pushes the usage-tracking details to the monitoring server, when its last reply asked for them
 * (COLLECTMETRACKDATA).
 */
public class RUMMETrackdataPusher implements Runnable {

	@Override
	public void run() {
		if (!METrackerUtil.isCollectMETrackData()) {
			RUMLog.log("METRACK", " RUMMETrackdataPusher :: run() :: Collection of tracking data is not enabled");
			return;
		}
		try {
			JSONObject data = new JSONObject();
			// Each getFirstStartupDetails call reads the properties file anew; the stored keys go
			// in first, so the run values put below replace any stored key of the same name.
			for (String key : METrackerUtil.getFirstStartupDetails().stringPropertyNames()) {
				data.put(key, METrackerUtil.getFirstStartupDetails().getProperty(key));
			}
			// Times never set stay -1, e.g. apmConnectivityTime before any 200 reply.
			data.put("rumStartupTime", METrackerUtil.getAgentStartupTime());
			data.put("rumStartupEndTime", METrackerUtil.getAgentStartEndTime());
			data.put("apmConnectivityTime", METrackerUtil.getApmConnectivityTime());
			data.put("rumVersion", Constants.getRumVersion());
			data.put("geoAPIType", Constants.getGeoApiType());
			data.put("pollInterval", Constants.getPollInterval());

			HTTPClient client = new HTTPClient(Constants.getApmUrl() + "/rum/metrackdata?method=pushmetrackdata&" + Constants.getDefaultURI() + "&agentId=" + Constants.getRumAgentId()); //No I18N
			client.createClient();
			// The response code is only logged, so a non-200 reply does not count as a failure
			// here.
			client.doPost(MultipartEntityBuilder.create().addTextBody("METRACKDATA", data.toString()).build());
			RUMLog.log("METRACK", " RUMMETrackdataPusher :: run() :: Tracking data pushed :: Response code :: " + client.getResponseCode());
		} catch (Exception e) {
			RUMLog.log("METRACK", " RUMMETrackdataPusher :: run() :: Push failed :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
	}
}
