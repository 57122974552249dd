/*
 * Runs per-request network events, close (-5) and write (1), on a named thread pool. process wraps
 * a request and code in an Event and queues it. Processor.handle passes it to handleEvent, which
 * either closes the request and dispatches -5, or writes pending data and, if the write fails,
 * closes the request and dispatches -3. Static methods route through ContextManager for the
 * "default" context, and instance methods act on the executor named by threadName.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.adventnet.wms.servercommon.components.executor.WmsTask;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkEventProcessor
{
	private static Logger logger = Logger.getLogger(NetworkEventProcessor.class.getName());
	private String threadName;

	NetworkEventProcessor(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, int queueSize) throws Exception
	{
		// The "NIO/NetEvent-" prefix keeps this executor's name apart from the net data pool of
		// the same context.
		this.threadName = "NIO/NetEvent-" + context;
		// A queueSize of 0 or less gives an unbounded queue, and keep-alive is converted to
		// milliseconds.
		WMSTPExecutorFactory.createNewExecutor(threadName, minThreadCount, NIOCommonUtil.getMaxCount(minThreadCount, maxThreadCount), (keepAliveInSeconds * 1000), 
				new Processor(), NIOCommonUtil.getMaxThreadCreationLimit(maxThreadCreationLimit, maxThreadCount), 
				queueSize > 0 ? new LinkedBlockingQueue<WmsTask>(queueSize):new LinkedBlockingQueue<WmsTask>());
	}

	public static void initialize(int threadCount) throws Exception
	{
		// The same count is passed as both the minimum and the maximum.
		initialize(threadCount, threadCount);
	}

	public static void initialize(int minThreadCont, int maxThreadCount) throws Exception
	{
		// Unlike the net data processor, builds a single pool with no high-priority variant, and
		// uses -1 as the thread creation limit.
		ContextManager.initNetEventInstance("default",minThreadCont,maxThreadCount,NioConfManager.getTpeKeepaliveTime(),-1,NioConfManager.getNetworkEventProcessorQueueSize());
	}

	/**
	 * Queues a network event of the request for processing.
	 * 
	 * @param request
	 *            request the event belongs to
	 * @param eventcode
	 *            code of the event
	 */
	void process(HttpRequest request, int eventcode) throws Exception
	{
		// Exceptions from execute reach the caller.
		WMSTPExecutorFactory.execute(threadName, new Event(request, eventcode));
	}

	public static boolean shutdown()
	{
		return ContextManager.shutDownNetEventProcessor("default");
	}

	boolean shutDown()
	{
		try
		{
			return WMSTPExecutorFactory.shutdown(threadName);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception while closing the WMSTPEExecutor :: " + threadName, e);
		}
		// false means the shutdown failed or threw.
		return false;
	}
	public static void updateThreadPoolSize(int newCorePoolSize, int newMaxPoolSize) throws Exception
	{
		ContextManager.updateNetEventThreadPool("default",newCorePoolSize,newMaxPoolSize,NioConfManager.getTpeKeepaliveTime(),-1);
	}
	boolean updateThreadPool(int newCorePoolSize, int newMaxPoolSize, int keepAliveInSeconds, int maxThreadCreationLimit) throws Exception
	{
		return WMSTPExecutorFactory.updateExecutor(threadName, newCorePoolSize, newMaxPoolSize ,(keepAliveInSeconds * 1000),maxThreadCreationLimit);
	}
	
	public static int getQueueSize()
	{
		return ContextManager.getNetEventQueueSize("default");
	}
	
	int getTPEQueueSize()
	{
		try
		{
			return WMSTPExecutorFactory.getQueueSize(threadName);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception while getting queueSize from WMSTPExecutorFactory :: threadName : " + threadName, e);
		}
		// -1 marks a failed lookup.
		return -1;
	}
	
	/**
	 * Handles a close or write event of the request.
	 * 
	 * @param request
	 *            request the event belongs to
	 * @param eventcode
	 *            code of the event
	 */
	private static void handleEvent(HttpRequest request, int eventcode)
	{

		try
		{

			// Codes other than -5 and 1 are ignored.
			switch (eventcode)
			{
			case -5:
				// A -5 for a request that is already closed does nothing.
				if (!request.isClosed())
				{
					request.close();
					ContextManager.processEventDispatcher(request.getContext(), request, -5);
				}
				break;
			case 1:
				try
				{
					// A failed write is logged, and an open request is closed and reported with
					// -3. The exception goes no further.
					request.writeData();
				}
				catch (Exception ex)
				{
					logger.log(Level.INFO, "Exception in RequestNetworkEventProcessor : ", ex);
					if (!request.isClosed())
					{
						request.close();
						ContextManager.processEventDispatcher(request.getContext(), request, -3, true);
					}
				}
				break;
			}
		}
		catch (Exception ex)
		{
			// Catches failures from close or from the dispatch on the -5 path, which are only
			// logged.
			logger.log(Level.INFO, "Exception in RequestNetworkEventProcessor ", ex);
		}

	}
	
	static class Event implements Serializable
	{
		private HttpRequest request;

		private int eventCode;

		private Event(HttpRequest request, int eventCode)
		{
			this.request = request;
			this.eventCode = eventCode;
		}

		private HttpRequest getRequest()
		{
			return this.request;
		}

		private int getEventCode()
		{
			return this.eventCode;
		}
	}

	/**
	 * The executor's task handler; it casts each queued object to Event.
	 */
	static class Processor implements WmsTask
	{
		public void handle(Object obj)
		{
			Event event = (Event) obj;
			handleEvent(event.getRequest(), event.getEventCode());
		}
	}
}
