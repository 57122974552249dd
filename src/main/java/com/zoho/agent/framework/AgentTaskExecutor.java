/*
 * executeTask builds the task from its message through AgentTaskFactory on the caller's thread,
 * then queues run on a shared pool created on first use. shutdown stops that pool and clears the
 * field, so the next executeTask builds a fresh one; both methods are synchronized on the class,
 * so creation and shutdown cannot interleave. AgentNormTaskExecutor keeps its own pool but uses
 * the package-private createPool and run here.
 */
package com.zoho.agent.framework;

import com.zoho.agent.framework.factory.AgentTaskFactory;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.system.task.TaskDataSender;
import com.zoho.agent.utils.AgentConstants;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs tasks on a pool sized by ZA_COREPOOLSIZE, ZA_MAXPOOLSIZE, ZA_THREADQUEUESIZE and
 * ZA_KEEPALIVETIME (seconds), and sends each response to the server.
 */
public class AgentTaskExecutor {

	private static final Logger LOGGER = Logger.getLogger(AgentTaskExecutor.class.getName());
	private static ThreadPoolExecutor executor;

	static ThreadPoolExecutor createPool(String core, String max, String queue) {
		Properties config = AgentConstants.getAgentConfig();
		// With a bounded queue, threads beyond core start only once the queue is full. For
		// example, with core 2, max 5 and queue 10, the 3rd task waits, the 13th starts a third
		// thread, and the 16th is refused with RejectedExecutionException.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(Integer.parseInt(config.getProperty(core)), Integer.parseInt(config.getProperty(max)),
				Long.parseLong(config.getProperty(AgentConstants.KEEP_ALIVE_TIME)), TimeUnit.SECONDS, new ArrayBlockingQueue<>(Integer.parseInt(config.getProperty(queue))));
		// Core threads also end after the keep-alive time, so an idle agent holds no threads.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	static void run(AgentTask task) {
		try {
			AgentTaskResponse response = task.executeTask();
			if (response != null) {
				// A null response sends nothing; failures of the task or of the send are logged
				// here and never reach the pool.
				new TaskDataSender(response).run();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while executing the task " + task, ex);
		}
	}

	public static synchronized void executeTask(AgentTaskMessage taskMessage) {
		if (executor == null) {
			executor = createPool(AgentConstants.CORE_POOL_SIZE, AgentConstants.MAX_POOL_SIZE, AgentConstants.THREAD_QUEUE_SIZE);
		}
		// Built before queuing, so a message the factory cannot handle raises in the caller rather
		// than on a pool thread.
		AgentTask task = AgentTaskFactory.getAgentTask(taskMessage);
		executor.execute(() -> run(task));
	}

	public static synchronized void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
