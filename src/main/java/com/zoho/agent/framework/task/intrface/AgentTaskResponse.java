package com.zoho.agent.framework.task.intrface;

import org.json.JSONObject;

/**
 * What a task hands back; TaskDataSender sends it to the server.
 */
public interface AgentTaskResponse {

	JSONObject getResponse();

	void setResponse(JSONObject response);

	/**
	 * The message sent to the server: task id, type, status, handler and response.
	 */
	JSONObject toJSON();
}
