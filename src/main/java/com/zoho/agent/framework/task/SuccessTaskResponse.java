/*
 * A task response whose status is DBConstants.SUCCESS; this class sets no response body of its
 * own.
 */
package com.zoho.agent.framework.task;

import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.framework.task.intrface.AgentTask;

public class SuccessTaskResponse extends AbstractAgentTaskResponse {

	public SuccessTaskResponse(AgentTask task) {
		super(task, DBConstants.SUCCESS);
	}
}
