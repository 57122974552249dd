/*
 * A Runnable that fetches a task message the server holds under an id and deserializes it; the
 * caller runs it and then reads getMsg and isException. Any failure, including a reply other than
 * 200, sets isException and leaves the message null.
 */
package com.zoho.agent.system.task;

import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.utils.AgentCommunicationUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches a task message that was too large to be sent directly: the server keeps it under a
 * message id (GET /agent/proxymsg?MSGID=…).
 */
public class AgentProxyMsgFetcher implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(AgentProxyMsgFetcher.class.getName());
	private final String msgId;
	private AgentTaskMessage msg;
	public boolean isException = false;

	public AgentProxyMsgFetcher(String msgId) {
		this.msgId = msgId;
	}

	@Override
	public void run() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The id is URL-encoded into the query, and the configured connection timeout also
			// serves as the read timeout.
			int code = AgentCommunicationUtil.send("GET", "/agent/proxymsg?MSGID=" + URLEncoder.encode(msgId, StandardCharsets.UTF_8), null, null, out, Integer.parseInt(AgentCommunicationUtil.getConnectionTimeOut()));
			if (code != 200) {
				throw new IOException("Proxy message " + msgId + " not fetched, reply code " + code);
			}
			// Deserializing happens only after a 200 reply, so an error body is never parsed as a
			// task message.
			msg = AgentTaskMessage.deserializeTaskMessage(out.toString(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			isException = true;
			LOGGER.log(Level.SEVERE, "Error occurred while fetching the proxy message", ex);
		}
	}

	public AgentTaskMessage getMsg() {
		return msg;
	}
}
