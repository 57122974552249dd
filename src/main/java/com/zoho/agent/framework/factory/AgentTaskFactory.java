/*
 * A table filled once at class load maps each task class's simple name to its constructor.
 * getAgentTask looks up the message's T value there and applies the constructor to the message.
 * After the static block the map is only read.
 */
package com.zoho.agent.framework.factory;

import com.zoho.agent.datasource.file.task.UploadFileCSVTask;
import com.zoho.agent.datasource.web.task.GetSampleWebFileTask;
import com.zoho.agent.datasource.web.task.RefreshTokenForWebOAuthTask;
import com.zoho.agent.datasource.web.task.UploadWebFilePaginationTask;
import com.zoho.agent.datasource.web.task.UploadWebFileTask;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AbstractAgentTask;
import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Makes the task that the message's type (T) names. A type that names no task, as in the
 * messages of the server's own commands (TESTWMS, CHECK_ACTIVE_TASKS …), gives a task that only
 * answers success.
 */
public class AgentTaskFactory {

	private static final Map<String, Function<AgentTaskMessage, AgentTask>> TASKS = new HashMap<>();

	static {
		// The key is the simple class name, so the server's T must equal, for example,
		// "UploadWebFileTask" exactly; renaming a class changes which type it answers.
		TASKS.put(GetSampleWebFileTask.class.getSimpleName(), GetSampleWebFileTask::new);
		TASKS.put(UploadWebFileTask.class.getSimpleName(), UploadWebFileTask::new);
		TASKS.put(UploadWebFilePaginationTask.class.getSimpleName(), UploadWebFilePaginationTask::new);
		TASKS.put(RefreshTokenForWebOAuthTask.class.getSimpleName(), RefreshTokenForWebOAuthTask::new);
		TASKS.put(UploadFileCSVTask.class.getSimpleName(), UploadFileCSVTask::new);
	}

	public static AgentTask getAgentTask(AgentTaskMessage taskMessage) {
		// A message without T gives a null type, which also misses the table and falls through to
		// the default task below.
		Function<AgentTaskMessage, AgentTask> task = TASKS.get(taskMessage.getTaskType());
		if (task != null) {
			return task.apply(taskMessage);
		}
		// The fallback runs through the normal task path and replies with success, so commands
		// that need no agent work still get an answer.
		return new AbstractAgentTask(taskMessage) {
			@Override
			protected AgentTaskResponse performTask() {
				return new SuccessTaskResponse(this);
			}
		};
	}
}
