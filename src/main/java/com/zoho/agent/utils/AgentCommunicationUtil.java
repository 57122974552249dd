package com.zoho.agent.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The agent's HTTP exchange with the server that sends it messages (the DMS server): messages are
 * fetched from it, and responses, logs and update requests go to it.
 */
public class AgentCommunicationUtil {

	private static final Logger LOGGER = Logger.getLogger(AgentCommunicationUtil.class.getName());

	public static String getConnectionTimeOut() {
		return AgentConstants.getAgentConfig().getProperty(AgentConstants.CONNECTION_TIMEOUT);
	}

	/**
	 * The server URL for the given path, on the primary DMS domain with the configured protocol.
	 */
	public static String getServerURL(String path) {
		String protocol = AgentUtils.getProperty(AgentConstants.getAgentConfig(), AgentConstants.PROTOCOL_PROP, AgentConstants.PROTOCOL);
		return protocol + "://" + com.zoho.agent.system.dms.DMSDomainHandler.getInstance().getDMSPrimaryDomain() + path;
	}

	/**
	 * Sends body (when not null) to the path and returns the reply code and reads the reply into
	 * out. readTimeOut is in ms.
	 */
	public static int send(String method, String path, byte[] body, String contentType, OutputStream out, int readTimeOut) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerURL(path)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(Integer.parseInt(getConnectionTimeOut()));
		conn.setReadTimeout(readTimeOut);
		conn.setRequestProperty(AgentConstants.AGENT_UID, String.valueOf(AgentConstants.getAgentID()));
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body);
			}
		}
		int code = conn.getResponseCode();
		try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null && out != null) {
				in.transferTo(out);
			}
		}
		LOGGER.log(Level.FINE, "{0} {1} : {2}", new Object[]{method, path, code});
		return code;
	}

	public static int postJSON(String path, String json) throws IOException {
		return send("POST", path, json.getBytes(StandardCharsets.UTF_8), "application/json", null, Integer.parseInt(getConnectionTimeOut()));
	}
}
