package com.zoho.agent.system.dms;

import com.zoho.agent.utils.AgentConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The domain of the server that sends the agent its messages: the primary DC's domain when the
 * domains were set (AgentConstants.setDmsDomain), otherwise the WMS server.
 */
public class DMSDomainHandler {

	private static final DMSDomainHandler INSTANCE = new DMSDomainHandler();

	public static DMSDomainHandler getInstance() {
		return INSTANCE;
	}

	public String getDMSPrimaryDomain() {
		String domains = AgentConstants.getDmsDomain();
		if (domains != null) {
			JSONObject domain = new JSONArray(domains).getJSONObject(0);
			return domain.getString(domain.getString(AgentConstants.PRIMARY_DC));
		}
		return AgentConstants.getWmsServer();
	}
}
