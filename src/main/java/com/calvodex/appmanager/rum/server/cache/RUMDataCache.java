package com.calvodex.appmanager.rum.server.cache;

import com.calvodex.appmanager.rum.server.util.Constants;
import com.calvodex.appmanager.rum.server.util.HTTPClient;
import com.calvodex.appmanager.rum.server.util.LogConstants;
import com.calvodex.appmanager.rum.server.util.RUMLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The configs of the monitors this agent collects for, keyed by monitor key, as the monitoring
 * server sends them; and the monitors it has unmanaged or put under maintenance.
 */
public class RUMDataCache {

	private static final Map<String, Object> MONITOR_CONFIGS = new ConcurrentHashMap<String, Object>();
	private static final Map<String, String> UNMANAGED_MONITORS = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> UNDER_MAINTENANCE_MONITORS = new ConcurrentHashMap<String, String>();

	/**
	 * Fetches every monitor config from the monitoring server, which also gives this agent its id.
	 *
	 * @return true when the server answered with a valid reply
	 */
	public static boolean populateAllMontorConfigDetails() {
		try {
			HTTPClient client = new HTTPClient(Constants.getMonitoConfigURL().toString());
			client.createClient();
			client.doGet();
			if (client.getResponseCode() != 200) {
				RUMLog.log("DATACACHE", " RUMDataCache :: populateAllMontorConfigDetails() :: Response code :: " + client.getResponseCode());
				Constants.setErrorMessage(Constants.APPMANGER_NOT_REACHABLE);
				Constants.setRum_stop_datacollection(true);
				return false;
			}
			String response = client.getResponse().trim();
			if (!Constants.isValidAPMResponse(response)) {
				RUMLog.log("DATACACHE", " RUMDataCache :: populateAllMontorConfigDetails() :: Invalid response :: " + Constants.getErrorMessage());
				return false;
			}
			JSONObject reply = new JSONObject(response);
			Constants.setRumAgentId(reply.optString("AGENTID", Constants.getRumAgentId()));
			MONITOR_CONFIGS.clear();
			updateCache(reply.optJSONObject("DATA", new JSONObject()));
			RUMLog.log("DATACACHE", " RUMDataCache :: populateAllMontorConfigDetails() :: Agent id :: " + Constants.getRumAgentId() + " :: Monitors :: " + MONITOR_CONFIGS.keySet());
			return true;
		} catch (Exception e) {
			RUMLog.log("DATACACHE", " RUMDataCache :: populateAllMontorConfigDetails() :: Monitoring server not reachable :: Message :: " + e.getMessage());
			RUMLog.log("STDERR", LogConstants.getStackTrace(e));
			Constants.setErrorMessage(Constants.APPMANGER_NOT_REACHABLE);
			Constants.setRum_stop_datacollection(true);
			return false;
		}
	}

	/**
	 * Adds or replaces the configs of the monitors named by the keys.
	 */
	public static void updateCache(JSONObject configs) {
		for (String key : configs.keySet()) {
			MONITOR_CONFIGS.put(key, configs.get(key));
		}
	}

	public static void removeKeyFromCache(String key) {
		MONITOR_CONFIGS.remove(key);
		UNMANAGED_MONITORS.remove(key);
		UNDER_MAINTENANCE_MONITORS.remove(key);
		RUMLog.log("DATACACHE", " RUMDataCache :: removeKeyFromCache() :: Removed :: " + key);
	}

	public static Map<String, Object> getMonitorConfigs() {
		return MONITOR_CONFIGS;
	}

	public static Map<String, String> getUnManagedMonitors() {
		return UNMANAGED_MONITORS;
	}

	public static Map<String, String> getUnderMaintenanceMonitors() {
		return UNDER_MAINTENANCE_MONITORS;
	}
}
