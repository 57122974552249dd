/*
 * Sends one batch of collected real-user data to the AppManager push URL as a multipart POST and
 * applies the reply to RUMDataCache. The data and trace parts come from files already on disk.
 * When a file is absent, the servlet's queue is drained instead, grouped by app key with
 * getJsonData and written to that file. The cached unmanaged and under-maintenance maps go along
 * as text fields, and a valid 200 reply is handed to getResponseData. Any other outcome sets an
 * error message and the stop-collection flag.
 */
package com.calvodex.appmanager.rum.server.datahandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.rum.server.cache.RUMDataCache;
import com.calvodex.appmanager.rum.server.servlets.RUMDataServlet;
import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.FileUtil;
import com.calvodex.appmanager.rum.server.util.HTTPClient;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.RUMLog;

import java.io.File;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * The thread posts the data to APM server.
 */
public class DataProcessor implements Runnable {

	@Override
	public void run() {
		int responseCode = 0;

		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// An existing data file is attached unchanged and the queue is not drained this run,
			// so queued items wait for a later run.
			if (FileUtil.doesFileExist(Constants.DATA_FILE)) {
				builder.addPart("DataMetrics", new FileBody(new File(Constants.DATA_FILE)));
			} else {
				ConcurrentLinkedQueue<JsonObject> dataQueue = RUMDataServlet.getDatametricsQueue();
				// The getter has already emptied the servlet queue into this copy; with nothing
				// queued, no DataMetrics part is added.
				if (dataQueue.size() > 0) {
					FileUtil.writeToFile(Constants.DATA_FILE, getJsonData(dataQueue), StandardOpenOption.WRITE);
					builder.addPart("DataMetrics", new FileBody(new File(Constants.DATA_FILE)));
				}
			}

			if (FileUtil.doesFileExist(Constants.TRACE_FILE)) {
				builder.addPart("TraceMetrics", new FileBody(new File(Constants.TRACE_FILE)));
			} else {
				ConcurrentLinkedQueue<JsonObject> traceQueue = RUMDataServlet.getTracemetricsQueue();
				if (traceQueue.size() > 0) {
					FileUtil.writeToFile(Constants.TRACE_FILE, getJsonData(traceQueue), StandardOpenOption.WRITE);
					builder.addPart("TraceMetrics", new FileBody(new File(Constants.TRACE_FILE)));
				}
			}
			
			if(RUMDataCache.getUnManagedMonitors() != null && RUMDataCache.getUnManagedMonitors().size() > 0){
				RUMLog.debug("DATACACHE", " Unmanaged monitors in cache :: "+RUMDataCache.getUnManagedMonitors());
				// The map goes out in its toString form, the same text the debug line logs.
				builder.addTextBody("UNMANAGED_MONITORS", ""+RUMDataCache.getUnManagedMonitors());
			}

			if(RUMDataCache.getUnderMaintenanceMonitors() != null && RUMDataCache.getUnderMaintenanceMonitors().size() > 0){
				RUMLog.debug("DATACACHE", " Monitor under maintenance in cache :: "+RUMDataCache.getUnderMaintenanceMonitors());
				builder.addTextBody("UNDER_MAINTENANCE", ""+RUMDataCache.getUnderMaintenanceMonitors());
			}
			
			HTTPClient client = new HTTPClient(Constants.getPushRUMDataUrl());
			client.createClient();
			client.doPost(builder.build());
			responseCode = client.getResponseCode();

			// Only a 200 reply is read. A valid one clears the stop-collection flag before the
			// monitor lists are applied, and an invalid one leaves the flag as it was.
			if (responseCode == HttpStatus.SC_OK) {
				String responseFromAPM = client.getResponse().trim();
				if (Constants.isValidAPMResponse(responseFromAPM)) {
					Constants.setRum_stop_datacollection(false);
					getResponseData(responseFromAPM);
				}
			}

		} catch (Exception e) {
			RUMLog.log("APMACCESSLOG", " DataProcessor :: run() :: Exception occured :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
		}
		
		// responseCode stays 0 when a step above throws, so an exception before the reply also
		// marks AppManager unreachable and stops data collection.
		if (responseCode != HttpStatus.SC_OK) {
			RUMLog.log("APMACCESSLOG", " DataProcessor :: run() :: AppManager not reachable!");
			Constants.setErrorMessage("APPMANAGER NOT REACHABLE");
			Constants.setRum_stop_datacollection(true);
		}

		// Both files are removed after each attempt, whatever the response code, unless the setup
		// is a demo one.
		if (!Constants.isDemoSetup()) {
			FileUtil.deleteFile(Constants.DATA_FILE);
			FileUtil.deleteFile(Constants.TRACE_FILE);
		}

	}

	/**
	 * Groups the collected data by app key into a json object of arrays
	 * 
	 * @param queue
	 *            collected data
	 * @return The formatted data
	 */
	public String getJsonData(ConcurrentLinkedQueue<JsonObject> queue) {
		JsonObject jsonData = new JsonObject();
		try {
			JsonObject requestBody;

			// poll empties the given queue as it goes. Objects with appKey a, b, a give
			// {"a":[first,third],"b":[second]}, and an empty queue gives {}.
			while ((requestBody = queue.poll()) != null) {
				// An object without configInfo.appKey throws, which ends the loop, and the groups
				// built so far are still returned.
				String rumKey = requestBody.getAsJsonObject("configInfo").get("appKey").getAsString();
				if (jsonData.has(rumKey)) {
					jsonData.getAsJsonArray(rumKey).add(requestBody);
				} else {
					JsonArray dataArray = new JsonArray();
					dataArray.add(requestBody);
					jsonData.add(rumKey, dataArray);
				}
			}
		} catch (Exception ex) {
			RUMLog.log("STDOUT", " DataProcessor :: getJsonData() :: Exception while reading the queue :: Message :: " + ex.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}
		return jsonData.toString();
	}

	/**
	 * Applies the server's lists in a fixed order: DELETE, UNMANAGE, MANAGE, UNDERMAINTENANCE,
	 * STARTDC, then ADDUPDATE. Every key must be present, since getJSONArray and getJSONObject
	 * throw on a missing one, and a throw skips all later sections.
	 */
	private void getResponseData(String response) {

		try {
			RUMLog.debug("APMACCESSLOG", " DataProcessor :: getResponseData() ::  Response :: " + response);
			JSONObject data = new JSONObject(response).getJSONObject("DATA");

			JSONArray toDelete = data.getJSONArray("DELETE");
			for (int i = 0; i < toDelete.length(); i++) {
				RUMDataCache.removeKeyFromCache(toDelete.getString(i));
			}

			JSONArray toUnmanage = data.getJSONArray("UNMANAGE");
			for (int i = 0; i < toUnmanage.length(); i++) {
				String key = toUnmanage.getString(i);
				RUMLog.log("STDOUT", " DataProcessor :: getResponseData() :: Going to unmange :: " + key); 
				// The stored value is the key minus its first 32 characters, and a shorter key
				// throws and skips the later sections. Entries here are sent as UNMANAGED_MONITORS
				// on later runs.
				RUMDataCache.getUnManagedMonitors().put(key, key.substring(32));
			}
			
			// MANAGE runs after UNMANAGE, so a key listed in both ends up out of the unmanaged
			// map.
			JSONArray manage = data.getJSONArray("MANAGE");
			for (int i = 0; i < manage.length(); i++) {
				RUMLog.log("STDOUT", " DataProcessor :: getResponseData() :: Going to manage :: " + manage.get(i));
				RUMDataCache.getUnManagedMonitors().remove(manage.get(i));
			}
			
			JSONArray underMaintenance = data.getJSONArray("UNDERMAINTENANCE");
			for (int i = 0; i < underMaintenance.length(); i++) {
				String key = underMaintenance.getString(i);
				RUMLog.log("STDOUT", " DataProcessor :: getResponseData() :: Monitor under maintenance :: Stopping DC :: "+key); 
				RUMDataCache.getUnderMaintenanceMonitors().put(key, key.substring(32));
			}
			
			// Likewise, a key in both UNDERMAINTENANCE and STARTDC ends up out of the maintenance
			// map.
			JSONArray startDC = data.getJSONArray("STARTDC");
			for (int i = 0; i < startDC.length(); i++) {
				RUMLog.log("STDOUT", " DataProcessor :: getResponseData() :: Resume DC for :: " + startDC.get(i));
				RUMDataCache.getUnderMaintenanceMonitors().remove(startDC.get(i));
			}

			JSONObject addMonitor = data.getJSONObject("ADDUPDATE");
			if (addMonitor.length() > 0) {
				RUMLog.log("STDOUT", " DataProcessor :: getResponseData() :: ADD or UPDATE called :: " + addMonitor);
				RUMDataCache.updateCache(addMonitor);
			}
		} catch (Exception ex) {
			RUMLog.log("APMACCESSLOG",
					" DataProcessor :: getResponseData() :: Exception while updating monitor config details :: " + response + " :: Message :: " + ex.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(ex));
		}
 
	} 
}
