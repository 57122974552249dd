/*
 * A daemon thread takes failed pool configs from WCPDispatcher's queue, waits out each one's retry
 * gap, and calls createWCPConnPool again.
 */
package com.adventnet.wms.servercommon.components.net;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Retries the pools that could not be made for lack of seeds, one at a time, at most once a
 * minute each, until they are made.
 */
class ConnectionPoolMonitor extends Thread
{
	private static final Logger LOGGER = Logger.getLogger(ConnectionPoolMonitor.class.getName());
	private static final long RETRY_INTERVAL = 60 * 1000L;

	ConnectionPoolMonitor()
	{
		super("WCP/ConnectionPoolMonitor");
		setDaemon(true);
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				// The poll returns null after a minute with nothing queued, and the loop polls
				// again.
				WCPConnPoolConfig info = WCPDispatcher.inActiveConnPoolQueue.poll(RETRY_INTERVAL, TimeUnit.MILLISECONDS);
				if (info == null)
				{
					continue;
				}
				// For example, if the last reconnect was at 100,000 ms and it is now 130,000 ms,
				// the thread sleeps 30,000 ms.
				long wait = info.getLastConnReconnectTime() + RETRY_INTERVAL - System.currentTimeMillis();
				if (wait > 0)
				{
					Thread.sleep(wait);
				}
				// The name is removed before the create call, so it is gone whether or not
				// creation succeeds.
				WCPDispatcher.inActivePoolNameList.remove(info.getPoolName());
				try
				{
					WCPDispatcher.createWCPConnPool(info);
					LOGGER.log(Level.INFO, "[WCP] Pool created on retry. poolName={0}", info.getPoolName());
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "[WCP] Pool retry failed. poolName={0} error={1}", new Object[]{info.getPoolName(), e.getMessage()});
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt during the poll or the sleep ends the thread.
				return;
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "[WCP] Exception in ConnectionPoolMonitor", e);
			}
		}
	}
}
