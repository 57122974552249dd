/*
 * A Runnable that posts the JSON of a task response to the server; the reply code is only logged,
 * and any failure is logged and not rethrown.
 */
package com.zoho.agent.system.task;

import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.utils.AgentCommunicationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a task response to the server (POST /agent/response).
 */
public class TaskDataSender implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(TaskDataSender.class.getName());
	private final AgentTaskResponse response;

	public TaskDataSender(AgentTaskResponse response) {
		this.response = response;
	}

	@Override
	public void run() {
		try {
			// toJSON is called here, on the thread that runs the sender.
			int code = AgentCommunicationUtil.postJSON("/agent/response", response.toJSON().toString());
			LOGGER.log(Level.INFO, "Task response sent, reply code :: {0}", code);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while sending the task response", ex);
		}
	}
}
