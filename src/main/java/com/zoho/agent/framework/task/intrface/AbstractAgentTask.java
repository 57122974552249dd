/*
 * Base of the agent's tasks: subclasses supply performTask, and executeTask wraps it so that one
 * status map, shared by the whole JVM, records each task id as RUNNING and then COMPLETED.
 * AgentTask.checkTaskStatus reads that map through getTaskStatus and answers NOT_FOUND for ids
 * never seen or already evicted. The map keeps insertion order and drops its oldest entry once it
 * grows past the limit.
 */
package com.zoho.agent.framework.task.intrface;

import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.utils.AgentConstants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task built from the message the server sent. executeTask records the task as running, runs
 * performTask and records it as completed.
 */
public abstract class AbstractAgentTask implements AgentTask {

	private static final Logger LOGGER = Logger.getLogger(AbstractAgentTask.class.getName());

	private static final Map<String, TaskStatus> TASK_STATUS = Collections.synchronizedMap(new LinkedHashMap<String, TaskStatus>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, TaskStatus> eldest) {
			// The limit is read again on every insert, so a changed SAVE_TASK_ID_COUNT applies
			// from the next new id; with no config or no value it is 300, so the 301st distinct
			// task id pushes out the oldest one.
			Object count = AgentConstants.getAgentConfig() != null ? AgentConstants.getAgentConfig().getProperty(AgentConstants.SAVE_TASK_ID_COUNT) : null;
			return size() > (count != null ? Integer.parseInt(count.toString()) : 300);
		}
	});

	protected AgentTaskMessage taskMessage;

	protected AbstractAgentTask(AgentTaskMessage taskMessage) {
		this.taskMessage = taskMessage;
	}

	/**
	 * A task made on the agent itself, not sent by the server.
	 */
	protected AbstractAgentTask(long agentId, TaskCategory taskCategory) {
		this.taskMessage = new AgentTaskMessage(getClass().getSimpleName(), agentId, taskCategory);
	}

	protected abstract AgentTaskResponse performTask();

	@Override
	public AgentTaskResponse executeTask() {
		String taskId = getTaskId();
		TASK_STATUS.put(taskId, TaskStatus.RUNNING);
		try {
			return performTask();
		} finally {
			// This runs in finally, so a task whose performTask throws is still marked COMPLETED
			// before the exception leaves executeTask.
			TASK_STATUS.put(taskId, TaskStatus.COMPLETED);
			LOGGER.log(Level.INFO, "Task {0} completed", taskId);
		}
	}

	static TaskStatus getTaskStatus(String taskId) {
		TaskStatus status = TASK_STATUS.get(taskId);
		return status != null ? status : TaskStatus.NOT_FOUND;
	}

	@Override
	public AgentTaskMessage getTaskMessage() {
		return taskMessage;
	}

	public String getTaskId() {
		return taskMessage.getTaskId();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getTaskId() + "]";
	}
}
