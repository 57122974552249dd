package com.adventnet.wms.servercommon.logging.asynclogs;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger whose callers only queue the line; one daemon thread writes the queue to the
 * java.util.logging logger of the same name, so a slow log never holds up a request thread.
 */
public class AsyncLogger
{
	private final Logger logger;
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

	public AsyncLogger(String name)
	{
		this.logger = Logger.getLogger(name);
		Thread writer = new Thread(() -> {
			while (true)
			{
				try
				{
					Object[] line = queue.take();
					logger.log((Level) line[0], (String) line[1]);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, "AsyncLogger-" + name);
		writer.setDaemon(true);
		writer.start();
	}

	public void log(Level level, String message)
	{
		queue.add(new Object[]{level, message});
	}

	public int getQueueSize()
	{
		return queue.size();
	}
}
