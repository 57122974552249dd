// Stand-in for the REST-resource framework's TaskExecutor: named thread pools for background tasks.
package com.zoho.resource.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor
{
	public enum ExecutorConstants { PubSubExecutor }

	private static final Map<ExecutorConstants, TaskExecutor> INSTANCES = new ConcurrentHashMap<ExecutorConstants, TaskExecutor>();

	private final ExecutorService executor;

	private TaskExecutor(ExecutorConstants name)
	{
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name.name());
			t.setDaemon(true);
			return t;
		});
	}

	public static TaskExecutor getInstance(ExecutorConstants name)
	{
		return INSTANCES.computeIfAbsent(name, TaskExecutor::new);
	}

	public Future<?> submitTask(Runnable task)
	{
		return executor.submit(task);
	}
}
