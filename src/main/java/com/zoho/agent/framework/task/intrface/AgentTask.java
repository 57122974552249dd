package com.zoho.agent.framework.task.intrface;

import com.zoho.agent.framework.task.AgentTaskMessage;

public interface AgentTask {

	enum TaskCategory {
		NORMAL_TASK
	}

	enum TaskStatus {
		RUNNING,
		COMPLETED,
		NOT_FOUND
	}

	AgentTaskResponse executeTask();

	AgentTaskMessage getTaskMessage();

	/**
	 * The status of a task that this agent ran recently (the last SAVETASKIDCOUNT tasks).
	 */
	static TaskStatus checkTaskStatus(String taskId) {
		return AbstractAgentTask.getTaskStatus(taskId);
	}
}
