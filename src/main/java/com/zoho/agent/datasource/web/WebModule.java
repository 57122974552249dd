/*
 * Every getter reads the wrapped JSON with org.json opt calls, so an absent key gives a default
 * (null, "GET", false, 0 or true) instead of throwing. The fetch and conversion objects are built
 * from those reads. getConnectionObject and getPaginationURLConnection combine getParameters,
 * getOAuthDetails and the agent's URLTIMEOUT into a connection. getFileConversionObject pairs
 * FILETYPE with DATAPATH, ALLOWEDNODES and NODEDISPMAP.
 */
package com.zoho.agent.datasource.web;

import com.zoho.agent.utils.AgentConstants;
import com.zoho.web.connection.ZWebDefaultURLConnection;
import com.zoho.web.connection.ZWebURLConnection;
import com.zoho.web.fileconversion.ZWebFileConversionMain;
import com.zoho.web.parameter.ZWebURLParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One web (URL) module of a web source, held as JSON: where to fetch (URL, URLMETHOD, PAYLOAD,
 * PARAMETERS [{NAME, VALUE, TYPE HEADER/PARAM}], OAuth settings), how to read it (FILETYPE,
 * DATAPATH, ALLOWEDNODES, NODEDISPMAP, RETAIN_COLNAMES, NEXTPAGEPATH) and where it goes
 * (REPORTSTABLENAME, OBJID and the ZOHO_ import parameters).
 */
public class WebModule {

	private final JSONObject jsonObject;

	public WebModule(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public String getURL() {
		return jsonObject.optString("URL", null);
	}

	public String getUrlMethod() {
		return jsonObject.optString("URLMETHOD", "GET");
	}

	public String getFileType() {
		return jsonObject.optString("FILETYPE", null);
	}

	public String getFilepath() {
		return jsonObject.optString("FILEPATH", null);
	}

	public String getPayloadDetails() {
		// has is true even for a JSON null, which becomes the text "null"; a PAYLOAD held as an
		// object comes back as its JSON text.
		return jsonObject.has("PAYLOAD") ? String.valueOf(jsonObject.get("PAYLOAD")) : null;
	}

	public JSONObject getPayloadObject() {
		String payload = getPayloadDetails();
		// Absent or empty gives null; any other text is parsed as a JSON object, so text that is
		// not an object throws JSONException.
		return payload == null || payload.isEmpty() ? null : new JSONObject(payload);
	}

	public String getTableNameInReports() {
		return jsonObject.optString("REPORTSTABLENAME", null);
	}

	public Long getObjId() {
		// Absence gives null rather than 0; a present but non-numeric OBJID makes getLong throw.
		return jsonObject.has("OBJID") ? jsonObject.getLong("OBJID") : null;
	}

	public String getImportType() {
		return jsonObject.optString("ZOHO_IMPORT_TYPE", null);
	}

	/**
	 * Every ZOHO_ key of the module, as text.
	 */
	public Map<String, String> getImportParams() {
		Map<String, String> params = new HashMap<>();
		for (String key : jsonObject.keySet()) {
			if (key.startsWith("ZOHO_")) {
				// Values of any JSON type become text, so ZOHO_SKIPTOP 2 becomes "2".
				params.put(key, String.valueOf(jsonObject.get(key)));
			}
		}
		return params;
	}

	public boolean getIsFromScheduleCheck() {
		return jsonObject.optBoolean("ISFROMSCHEDULE", false);
	}

	public boolean getIsSchedule() {
		return jsonObject.optBoolean("ISSCHEDULE", false);
	}

	public ZWebURLParameter[] getParameters() {
		JSONArray params = jsonObject.optJSONArray("PARAMETERS");
		List<ZWebURLParameter> parameters = new ArrayList<>();
		// The null check in the loop condition makes an absent PARAMETERS array give an empty
		// result.
		for (int i = 0; params != null && i < params.length(); i++) {
			JSONObject param = params.getJSONObject(i);
			// NAME is required and getString throws without it; VALUE defaults to "" and TYPE to
			// ZWebURLParameter.PARAM.
			parameters.add(new ZWebURLParameter(param.getString("NAME"), param.optString("VALUE"), param.optString("TYPE", ZWebURLParameter.PARAM)));
		}
		return parameters.toArray(new ZWebURLParameter[0]);
	}

	private JSONObject getOAuthDetails() {
		JSONObject oauth = new JSONObject();
		// Only these keys are copied, each as text, and absent ones are skipped, so a module with
		// none of them yields an empty object.
		for (String key : new String[]{"CLIENTID", "CLIENTSECRET", "SCOPE", "REFRESHTOKEN", "ACCESSTOKEN", "REFRESHTOKENURL", "CLIENTAUTHTYPE", "EXTRAPARAMINBODY", "OAUTHDOMAINS"}) {
			if (jsonObject.has(key)) {
				oauth.put(key, String.valueOf(jsonObject.get(key)));
			}
		}
		return oauth;
	}

	/**
	 * A connection with the module's parameters, URLTIMEOUT of the agent config and, for an OAuth
	 * module (ISOAUTH), its tokens (EXPIRYTIME is when the access token expires, in ms).
	 */
	public ZWebURLConnection getConnectionObject() {
		// The same construction as getPaginationURLConnection except for the last argument, fixed
		// at 0 here where that method passes PAGELIMIT; a missing or non-numeric URLTIMEOUT makes
		// parseInt throw NumberFormatException.
		return new ZWebDefaultURLConnection(jsonObject.optBoolean("ISOAUTH", false), getParameters(), Integer.parseInt(AgentConstants.getAgentConfig().getProperty(AgentConstants.URLTIMEOUT)), getOAuthDetails(), jsonObject.optLong("EXPIRYTIME", 0L), 0L);
	}

	/**
	 * Like getConnectionObject, following NEXTPAGEPATH for at most PAGELIMIT pages (0: no limit).
	 */
	public ZWebURLConnection getPaginationURLConnection() {
		ZWebDefaultURLConnection connection = new ZWebDefaultURLConnection(jsonObject.optBoolean("ISOAUTH", false), getParameters(), Integer.parseInt(AgentConstants.getAgentConfig().getProperty(AgentConstants.URLTIMEOUT)), getOAuthDetails(), jsonObject.optLong("EXPIRYTIME", 0L), jsonObject.optLong("PAGELIMIT", 0L));
		// Set after construction; it is null when the module has no NEXTPAGEPATH.
		connection.setNextPagePath(getNextPagePathForPagination());
		return connection;
	}

	public ZWebFileConversionMain getFileConversionObject() {
		// DATAPATH and ALLOWEDNODES arrive as null when absent, while NODEDISPMAP arrives as an
		// empty map.
		return new ZWebFileConversionMain(getFileType(), jsonObject.optString("DATAPATH", null), getStringList("ALLOWEDNODES"), getNodeDispMap());
	}

	private List<String> getStringList(String key) {
		JSONArray array = jsonObject.optJSONArray(key);
		if (array == null) {
			// null, not an empty list, marks an absent key; an empty JSON array gives an empty
			// list.
			return null;
		}
		List<String> list = new ArrayList<>();
		// Each element goes through String.valueOf, so [3, "a"] becomes ["3", "a"].
		array.forEach(value -> list.add(String.valueOf(value)));
		return list;
	}

	private Map<String, String> getNodeDispMap() {
		JSONObject dispMap = jsonObject.optJSONObject("NODEDISPMAP");
		Map<String, String> map = new HashMap<>();
		if (dispMap != null) {
			dispMap.keySet().forEach(key -> map.put(key, dispMap.getString(key)));
		}
		return map;
	}

	/**
	 * Three outcomes, as for local files: absent gives false, not a boolean gives null.
	 */
	public Boolean getRetainColumns() {
		if (!jsonObject.has("RETAIN_COLNAMES")) {
			return false;
		}
		Object value = jsonObject.get("RETAIN_COLNAMES");
		// A quoted value such as "true" is a String, not a Boolean, so it gives null rather than
		// true.
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public int getZohoSkipTopRows() {
		// optInt also parses numeric text: "3" gives 3, while "x" or an absent key gives 0.
		return jsonObject.optInt("ZOHO_SKIPTOP", 0);
	}

	public String getNextPagePathForPagination() {
		return jsonObject.optString("NEXTPAGEPATH", null);
	}

	/**
	 * The module's data-source settings (DATASOURCE), for example the connector name.
	 */
	public JSONObject getDataSourceJsonObject() {
		JSONObject dataSource = jsonObject.optJSONObject("DATASOURCE");
		// An absent or non-object DATASOURCE gives a fresh object that belongs to no module, so
		// writes to it are lost; a present one is the live nested object.
		return dataSource != null ? dataSource : new JSONObject();
	}

	public boolean getCanAddNewColumn() {
		// Defaults to true, unlike the other flags here, which default to false.
		return jsonObject.optBoolean("CANADDNEWCOLUMN", true);
	}

	public List<String> getRowHeadersForJSON() {
		return getStringList("ROWHEADERS");
	}

	public List<String> getRowNodesForJSON() {
		return getStringList("ROWNODES");
	}

	/**
	 * These getters read the same keys that getOAuthDetails copies, one at a time, with null when
	 * absent.
	 */
	public String getClientId() {
		return jsonObject.optString("CLIENTID", null);
	}

	public String getClientSecret() {
		return jsonObject.optString("CLIENTSECRET", null);
	}

	public String getScope() {
		return jsonObject.optString("SCOPE", null);
	}

	public String getRefreshToken() {
		return jsonObject.optString("REFRESHTOKEN", null);
	}

	public String getRefreshTokenURL() {
		return jsonObject.optString("REFRESHTOKENURL", null);
	}

	public String getClientAuthType() {
		return jsonObject.optString("CLIENTAUTHTYPE", null);
	}

	public String getExtraPramInBody() {
		return jsonObject.optString("EXTRAPARAMINBODY", null);
	}

	public String getOauthDomains() {
		return jsonObject.optString("OAUTHDOMAINS", null);
	}
}
