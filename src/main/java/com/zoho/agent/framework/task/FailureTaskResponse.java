/*
 * Builds the failure response of a task: the status code "FA" is passed to the base response, and
 * when a ZRAgentException is given, its error details become a JSON object under the ERROR key of
 * the response. The one-argument constructor sets no response of its own.
 */
package com.zoho.agent.framework.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.framework.task.intrface.AgentTask;

import java.util.Arrays;

import org.json.JSONObject;

public class FailureTaskResponse extends AbstractAgentTaskResponse {

	public static final String FAILURE = "FA";

	public FailureTaskResponse(AgentTask task) {
		super(task, FAILURE);
	}

	/**
	 * The response holds the error: its code, name, message key, values and the exception text.
	 */
	public FailureTaskResponse(AgentTask task, ZRAgentException zrEx) {
		super(task, FAILURE);
		JSONObject error = new JSONObject()
				.put(DBConstants.ERRORCODE, zrEx.getZrAgentErrorCode().errorCode)
				.put(DBConstants.ERRORNAME, zrEx.getZrAgentErrorCode().errorMsgKey)
				.put(DBConstants.I18NKEY, zrEx.getZrAgentErrorCode().errorMsgKey)
				.put(DBConstants.EXCEPTIONMESSAGE, zrEx.getMessage());
		if (zrEx.getValsToReplace() != null) {
			// Arrays.toString renders the replacement values as one string, such as "[a, b]"; the
			// VALUES key is left out when there are none.
			error.put(DBConstants.VALUES, Arrays.toString(zrEx.getValsToReplace()));
		}
		setResponse(new JSONObject().put(DBConstants.ERROR, error));
	}
}
