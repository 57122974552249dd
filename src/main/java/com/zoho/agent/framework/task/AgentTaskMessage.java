package com.zoho.agent.framework.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.utils.AgentConstants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task as the server sends it: JSON with the task id (I), the task type (T), the category (tc),
 * the response handler (H) and the task's own data under named keys.
 */
public class AgentTaskMessage {

	private final JSONObject message;

	private AgentTaskMessage(JSONObject message) {
		this.message = message;
	}

	public AgentTaskMessage(String taskType, long agentId, AgentTask.TaskCategory taskCategory) {
		this.message = new JSONObject();
		message.put(AgentConstants.TASKID, UUID.randomUUID().toString());
		message.put(DBConstants.TASK_TYPE, taskType);
		message.put(DBConstants.TASK_CATEGORY, taskCategory.name());
		message.put(DBConstants.AGENT_ID, agentId);
		message.put(DBConstants.HANDLER, DBConstants.DEFAULT_TASK_RESPONSE_HANDLER);
	}

	public static AgentTaskMessage deserializeTaskMessage(String message) throws JSONException {
		return new AgentTaskMessage(new JSONObject(message));
	}

	public void setJSONObject(String key, JSONObject value) {
		message.put(key, value);
	}

	public JSONObject getJsonObject(String key) {
		return message.getJSONObject(key);
	}

	public String getTaskId() {
		return message.has(AgentConstants.TASKID) ? String.valueOf(message.get(AgentConstants.TASKID)) : null;
	}

	public String getTaskType() {
		return message.optString(DBConstants.TASK_TYPE, null);
	}

	public JSONObject getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message.toString();
	}
}
