package com.zoho.agent.framework;

import com.adventnet.zoho.client.report.ReportClient;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;

import java.util.Properties;

/**
 * The reporting-API client for the analytics server in serveragent.config (PROTOCOL, HOST,
 * PORT), signed in with the agent's OAuth client and refresh token at ACCOUNTS_HOSTNAME.
 */
public class ZAClient {

	public static ReportClient getInstance() {
		return getInstance(null);
	}

	/**
	 * serverHost, when given, replaces the configured HOST.
	 */
	public static ReportClient getInstance(String serverHost) {
		Properties config = AgentConstants.getAgentConfig();
		String host = (serverHost == null || serverHost.isEmpty()) ? config.getProperty(AgentConstants.HOST) : serverHost;
		String url = AgentUtils.getProperty(config, AgentConstants.PROTOCOL_PROP, AgentConstants.PROTOCOL) + "://" + host + ":" + config.getProperty(AgentConstants.PORT);
		String accountsUrl = AgentUtils.getProperty(config, AgentConstants.PROTOCOL_PROP, AgentConstants.PROTOCOL) + "://" + config.getProperty(AgentConstants.ACCOUNTS_HOSTNAME);
		return new ReportClient(url, accountsUrl, AgentConstants.getClientId(), AgentConstants.getClientSecret(), AgentConstants.getRefreshToken());
	}
}
