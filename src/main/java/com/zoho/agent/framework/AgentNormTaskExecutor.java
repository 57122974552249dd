package com.zoho.agent.framework;

import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.utils.AgentConstants;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the server's ZRAGENTNORMTASK tasks on their own pool (ZA_*FORNORM settings), so they do
 * not wait behind the uploads.
 */
public class AgentNormTaskExecutor {

	private static ThreadPoolExecutor executor;

	public static synchronized void executeTask(AgentTask task) {
		if (executor == null) {
			executor = AgentTaskExecutor.createPool(AgentConstants.CORE_POOL_SIZE_FOR_NORM, AgentConstants.MAX_POOL_SIZE_FOR_NORM, AgentConstants.THREAD_QUEUE_SIZE_FOR_NORM);
		}
		executor.execute(() -> AgentTaskExecutor.run(task));
	}

	public static synchronized void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
