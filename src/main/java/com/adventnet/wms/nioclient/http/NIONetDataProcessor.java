/*
 * Hands selector readiness events for HTTP request channels to a named thread pool, whose workers
 * read data or drive the SSL handshake while holding the request's lock. process runs on the
 * caller's thread. It closes keys that have no HttpRequest attached, reports dead keys with code
 * -5, and otherwise queues an Event holding the key and its ready ops. Processor.handle unpacks
 * each Event into handleEvent, which reads or handshakes and then re-arms OP_READ through
 * changeInterestOpsInNeeded. Static methods act on the "default" context through ContextManager,
 * while the package-private instance methods act on the executor named by threadName.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.adventnet.wms.servercommon.components.executor.WmsTask;

import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NIONetDataProcessor
{
	private static Logger logger = Logger.getLogger(NIONetDataProcessor.class.getName());
	/**
	 * Key of this instance's executor in WMSTPExecutorFactory; every instance method passes it, so
	 * it must stay equal to the name registered in the constructor.
	 */
	private String threadName;

	NIONetDataProcessor(String context, int minThreadCount, int maxThreadCount, int keepAliveInSeconds, int maxThreadCreationLimit, int queueSize) throws Exception
	{
		this.threadName = "NIO/NetData-" + context;
		// keepAliveInSeconds becomes milliseconds, so 60 gives 60000. A queueSize of 500 gives a
		// queue bounded at 500, and 0 or less gives an unbounded queue. Processor is the handler
		// for every queued Event.
		WMSTPExecutorFactory.createNewExecutor(threadName, minThreadCount, NIOCommonUtil.getMaxCount(minThreadCount, maxThreadCount), (keepAliveInSeconds * 1000), new Processor(), NIOCommonUtil.getMaxThreadCreationLimit(maxThreadCreationLimit, maxThreadCount), queueSize > 0 ? new LinkedBlockingQueue<WmsTask>(queueSize):new LinkedBlockingQueue<WmsTask>());
	}

	public static void initialize(int threadCount, int maxThreadCount) throws Exception
	{
		initialize(threadCount,maxThreadCount,-1,-1);
	}
	
	public static void initialize(int minThreadCount, int maxThreadCount,int highprioritythreadcount,int maxhighprioritythreadcount) throws Exception
	{
		// The default pool has no thread creation limit (-1). A second pool for the same context,
		// marked by the final true flag, is added only when a high-priority count is given.
		ContextManager.initNetDataInstance("default",minThreadCount,maxThreadCount,NioConfManager.getTpeKeepaliveTime(),-1,NioConfManager.getNetdataProcessorQueueSize(),false);
		if(highprioritythreadcount >0) {
			ContextManager.initNetDataInstance("default",highprioritythreadcount,maxhighprioritythreadcount,NioConfManager.getTpeKeepaliveTime(),-1,NioConfManager.getNetdataProcessorQueueSize(),true);
		}
	}

	/**
	 * Process the Selection Key.
	 *
	 * @param key
	 *            object for any operation
	 */
	void process(SelectionKey key, int readyops)
	{
		try
		{
			HttpRequest requestObj = (HttpRequest) key.attachment();
			if (requestObj == null)
			{
				NIOCommonUtil.safeClose(key);
				return;
			}
			// A stale key is closed here, and -5 is sent only if the request's disconnect handling
			// has not yet run, so a second stale event does not report the same disconnect again.
			if (!key.isValid() || !key.channel().isOpen() || requestObj.isClosed())
			{
				NIOCommonUtil.safeClose(key);
				readyops = -1;
				if (!requestObj.isOnDisconnectInvoked())
				{
					ContextManager.dispatchNetEventProcess(requestObj.getContext(), requestObj, -5);
				}
				return;
			}
			// The Event is queued and handled later on a pool thread. readyops is kept as it was
			// passed in and is not read again from the key.
			WMSTPExecutorFactory.execute(threadName, new Event(key, readyops));

		}
		catch (Exception ex)
		{
			// Any exception, including one from execute, is only logged, so the event is dropped
			// and the key is left open.
			logger.log(Level.SEVERE, "Exception in NetData process : " + threadName, ex);
		}
	}
	public static boolean shutdown()
	{
		return shutdown(false);
	}
	public static boolean shutdown(boolean isHighPriority)
	{
		return ContextManager.shutDownNetDataProcessor("default",isHighPriority);
	}
	/**
	 * Returns false when the factory throws, as well as when it reports failure.
	 */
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
		return false;
	}

	public static void updateThreadPoolSize(int newCorePoolSize, int newMaxPoolSize) throws Exception
	{
		updateThreadPoolSize(newCorePoolSize, newMaxPoolSize,false);
	}

	public static void updateThreadPoolSize(int newCorePoolSize, int newMaxPoolSize,boolean isHighPriority) throws Exception
	{
		// Keep-alive comes from configuration, and the thread creation limit is -1.
		ContextManager.updateNioNetDataThreadPool("default",newCorePoolSize, newMaxPoolSize,NioConfManager.getTpeKeepaliveTime(), -1,isHighPriority);
	}
	boolean updateThreadPool(int newCorePoolSize, int newMaxPoolSize, int keepAliveInSeconds, int maxThreadCreationLimit) throws Exception
	{
		// Keep-alive is converted to milliseconds. The limit is passed as given, unlike the
		// constructor, which passes it through NIOCommonUtil.getMaxThreadCreationLimit.
		return WMSTPExecutorFactory.updateExecutor(threadName, newCorePoolSize, newMaxPoolSize, (keepAliveInSeconds * 1000), maxThreadCreationLimit);
	}
	
	public static int getQueueSize()
	{
		return getQueueSize(false);
	}
	
	public static int getQueueSize(boolean isHighPriority)
	{
		return ContextManager.getNetDataQueueSize("default",isHighPriority);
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
		// -1 marks a failed lookup, which a real queue size can never be.
		return -1;
	}
	/**
	 * Handles any read and write event for a key registered with this processor.
	 * 
	 * @param key
	 *            object for any operation
	 */
	private static void handleEvent(SelectionKey key,int readOps)
	{
		// Declared outside the try so that the catch blocks can report on the request.
		HttpRequest request = null;
		try
		{
			request = ((HttpRequest) key.attachment());
			if (request == null)
			{
				NIOCommonUtil.safeClose(key);
				return;
			}
			// Reads, handshakes and the -5 report all run under the request's lock object, so they
			// are serialized with other code that locks it.
			synchronized (request.getLockObject())
			{
				// A readOps of -1 or a dead key or channel is reported as -5 and returns without
				// closing the key. Returning here also skips the re-arm at the end of the method.
				if (readOps == -1 || !key.isValid() || !((SocketChannel) key.channel()).isOpen())
				{
					logger.log(Level.WARNING, "Key not valid for request :: reqid:{0}, hashcode:{1}, readops:{2}, isKeyValid:{3}, isKeyOpen:{4}", new Object[] { request.getReqid(), request, readOps, key.isValid(), ((SocketChannel) key.channel()).isOpen() });
					ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
					return;
				}
				// Either bit is enough. readOps 5 (OP_READ 1 | OP_WRITE 4) passes, while
				// OP_CONNECT alone (8) skips the body and reaches only the final re-arm.
				if ((readOps & SelectionKey.OP_READ) == SelectionKey.OP_READ || (readOps & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE)
				{
					if (request.isSSL())
 					{
						if (!request.isHSDone())
						{
							try
							{
								// true means the handshake has finished. The request is then
								// marked done and code 1 is dispatched, the same code
								// NetworkEventProcessor.handleEvent treats as a write.
								boolean status = request.doHandshake(key);
								if (status)
								{
									request.setHSDone();
									ContextManager.dispatchNetEventProcess(request.getContext(), request, 1);
								}
								else
								{
									// OP_READ + OP_WRITE is 1 + 4 = 5, the same as OR because the
									// bits do not overlap, so the handshake continues on either
									// kind of readiness.
									request.changeInterestOps(SelectionKey.OP_READ + SelectionKey.OP_WRITE);
								}
							}
							catch (IOException ioex)
							{
								// The handshake failure is first reported with -1, then rethrown
								// so the IOException handler below also sends -5 and closes the
								// key.
								ContextManager.processEventDispatcher(request.getContext(), request, -1, true);
								throw ioex;
							}
						}
						else
						{
							request.readData(key);
							// OP_READ is restored only if the interest ops were left at 0.
							changeInterestOpsInNeeded(request, key, SelectionKey.OP_READ);
						}
					}
					else
					{
						request.readData(key);
						changeInterestOpsInNeeded(request, key, SelectionKey.OP_READ);
					}
				}
			}
			
		}
		catch (CancelledKeyException cke)
		{
			ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
			NIOCommonUtil.safeClose(key);
			return;
		}
		catch (IOException excep)
		{
			ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
			logger.log(Level.INFO, "SEVERE : NIONetDataProcessor : IOException  [ATTACHMENT] {0} [MESSAGE] {1}", new Object[] { key.attachment(), excep });
			NIOCommonUtil.safeClose(key);
			return;
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, "Exception in NIONetDataProcessor ", e);
			ContextManager.dispatchNetEventProcess(request.getContext(), request, -5);
			NIOCommonUtil.safeClose(key);
			// Detaching the request makes later calls to process see no attachment and simply
			// close the key.
			key.attach(null);
			return;
		}
		// Runs after the lock is released, and only when the block ended without returning.
		changeInterestOpsInNeeded(request, key, SelectionKey.OP_READ);
	
	}
	/**
	 * Sets ops only when the request is not an internal redirect, is not closed, and the key is
	 * valid with interest ops 0. Interest ops of 4 (a pending write) are left alone, and failures
	 * are only logged.
	 */
	private static void changeInterestOpsInNeeded(HttpRequest request, SelectionKey key, int ops)
	{
		try
		{
			if (!request.isInternalRedirectRequest() && !request.isClosed())
			{
				if (key != null && key.isValid())
				{
					if (key.interestOps() == 0)
						request.changeInterestOps(ops);
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception while changing the interestOps", e);
		}
	}
	/**
	 * Carries a key and its ready ops from process to a pool worker.
	 */
	static class Event implements Serializable
	{
		private SelectionKey key;
		private int readyOps;

		private Event(SelectionKey key, int readyOps)
		{
			this.key = key;
			this.readyOps = readyOps;
		}

		private SelectionKey getKey()
		{
			return this.key;
		}

		private int getReadyOps()
		{
			return this.readyOps;
		}
	}

	/**
	 * The one WmsTask given to the executor; it casts each queued object to Event.
	 */
	static class Processor implements WmsTask
	{
		public void handle(Object obj)
		{
			Event event = (Event) obj;
			handleEvent(event.getKey(), event.getReadyOps());
		}
	}
}
