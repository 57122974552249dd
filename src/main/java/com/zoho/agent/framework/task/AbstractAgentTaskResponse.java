/*
 * Holds the task, a status fixed at construction and an optional body. toJSON builds the reply
 * from the task message's id, type and handler, plus the status and body. The body is read only in
 * toJSON, so setResponse must come before that call to be sent.
 */
package com.zoho.agent.framework.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.utils.AgentConstants;

import org.json.JSONObject;

public abstract class AbstractAgentTaskResponse implements AgentTaskResponse {

	private final AgentTask task;
	private final String status;
	private JSONObject response;

	protected AbstractAgentTaskResponse(AgentTask task, String status) {
		this.task = task;
		this.status = status;
	}

	@Override
	public JSONObject getResponse() {
		return response;
	}

	@Override
	public void setResponse(JSONObject response) {
		this.response = response;
	}

	public AgentTask getTask() {
		return task;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject message = new JSONObject();
		// Without a task or message, the reply carries only the status and the body.
		AgentTaskMessage taskMessage = task != null ? task.getTaskMessage() : null;
		if (taskMessage != null) {
			// org.json's put with a null value removes the key, so a message without an id sends
			// no TASKID.
			message.put(AgentConstants.TASKID, taskMessage.getTaskId());
			message.put(DBConstants.TASK_TYPE, taskMessage.getTaskType());
			// The handler named in the incoming message is echoed back, with the default used when
			// it names none.
			message.put(DBConstants.HANDLER, taskMessage.getMessage().optString(DBConstants.HANDLER, DBConstants.DEFAULT_TASK_RESPONSE_HANDLER));
		}
		message.put(DBConstants.STATUS_RES, status);
		// A missing body is sent as {} rather than left out.
		message.put(DBConstants.RESPONSE, response != null ? response : new JSONObject());
		return message;
	}
}
