/*
 * Hands selector-ready socket keys to worker pools, choosing between a normal pool and an optional
 * high-priority pool by the request's priority flag. Each worker locks the request, then either
 * drives the SSL handshake or reads data. On failure it queues a close event (-5) through
 * NetworkEventProcessor and tears down the channel. After every run it re-arms a still-valid key
 * for reading if no interest ops remain, so the selector keeps watching the channel. initialize
 * must run before process, because both executors start out null.
 */
package com.adventnet.wms.common.nio;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class NIONetDataProcessor {
   private static Logger logger = Logger.getLogger(NIONetDataProcessor.class.getName());
   /**
    * Unbounded work queue for the normal pool. Once the core threads are busy, tasks wait here
    * rather than adding threads, so the pool stays at threadCount.
    */
   private static LinkedBlockingQueue queue = new LinkedBlockingQueue();
   private static ThreadPoolExecutor executor = null;
   private static LinkedBlockingQueue highpriorityqueue = new LinkedBlockingQueue();
   private static ThreadPoolExecutor highpriorityexecutor = null;


   private static boolean initialized = false;

	public static void initialize(int threadCount, int maxThreadCount) {
		initialize(threadCount , maxThreadCount , -1 , -1);
	}

	/**
	 * Only the first call has effect; later calls are ignored even with different sizes.
	 */
	public static void initialize(int threadCount, int maxThreadCount , int highprioritythreadcount , int maxhighprioritythreadcount) {
		if(!initialized) {
		executor = new ThreadPoolExecutor(threadCount, maxThreadCount,100, TimeUnit.MILLISECONDS, queue);
		// The high-priority pool is created only when highprioritythreadcount is not -1, so the
		// two-argument form leaves it null and high-priority requests then need the four-argument
		// form.
		if(highprioritythreadcount != -1)
			highpriorityexecutor = new ThreadPoolExecutor(highprioritythreadcount, maxhighprioritythreadcount,100, TimeUnit.MILLISECONDS, highpriorityqueue);
		initialized = true;
		}
	}

	public static void process(SelectionKey key, int readyops) {
		HttpRequest requestObj = (HttpRequest) key.attachment();
		// A key with no request attached is closed and cancelled, each step ignoring its own
		// failure, and nothing is queued.
		if(requestObj == null) {
		   try {
			   key.channel().close();
		   } catch (Exception ex){
		   }
		   try {
			   key.cancel();
		   } catch (Exception ex){
		   }
		   return;
		}
		// An invalid key or closed channel is marked with readyops -1, so the worker reports a
		// close instead of reading.
		if (!key.isValid() || !((SocketChannel)key.channel()).isOpen()) {
			key.cancel();
			readyops = -1;
		}
		if (requestObj.isHighPriority())
		{
			highpriorityexecutor.execute(new Processor(key, readyops));
		}
		else
		{
			executor.execute(new Processor(key, readyops));

		}
	}

	static class Processor implements Runnable {

		private SelectionKey key = null;
		private int readyops;
		
		public Processor(SelectionKey key, int readyops) {
			this.key = key;
			this.readyops = readyops;
		}

		public void run() {
			HttpRequest request = null;
			try {
				request = (HttpRequest) this.key.attachment();
				// Locking on the request's lock object keeps two workers from reading or
				// handshaking the same connection at once.
				synchronized (request.getLockObject()) {
					if (readyops == -1 || !this.key.isValid() || !((SocketChannel)this.key.channel()).isOpen()) {
						logger.warn("Key not valid for request "+request);
						NetworkEventProcessor.process(request, -5);
						return;
					}
					if ((readyops & SelectionKey.OP_READ) == SelectionKey.OP_READ || (readyops & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE) {
						if (request.isSSL()) {
							if (!request.isHSDone()) {
								try {
									boolean status = request.doHandshake(this.key);
									// A finished handshake queues event 1, which makes
									// NetworkEventProcessor write pending data. An unfinished one
									// asks for both read and write readiness to continue the
									// exchange.
									if(status) {
										request.setHSDone();
										NetworkEventProcessor.process(request, 1);
									} else {
										this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
									}
								} catch (IOException ioex) {
									// Dispatches -1 for the handshake failure, then rethrows so
									// the IOException handler below also queues -5 and closes the
									// channel.
									EventDispatcher.process(request, -1);
									throw ioex;
								}
							} else {
								request.readData(this.key);
								// Resets interest to read only, dropping any write interest left
								// from the handshake.
								this.key.interestOps(SelectionKey.OP_READ);
							}
						} else {
							request.readData(this.key);
							this.key.interestOps(SelectionKey.OP_READ);
						}
					}
				}
			} catch(CancelledKeyException cke) {
				NetworkEventProcessor.process(request, -5);
				try {
					request.close();
				} catch (Exception x) {
				}
				try {
					this.key.channel().close();
				} catch (Exception ex){
					logger.fatal("Exception during channel close "+ex.getMessage());
				}
				this.key.cancel();
			} catch (IOException excep) {
				excep.printStackTrace();
				NetworkEventProcessor.process(request, -5);
				logger.info("SEVERE : NIONetDataProcessor : IOException  [ATTACHMENT] "+this.key.attachment()+" [MESSAGE] "+excep.getMessage());
				try {
					request.close();
				} catch (Exception x) {
				}
				try {
					this.key.channel().close();
				} catch (Exception ex){
					logger.fatal("Exception during channel close "+ex.getMessage());
				}
				this.key.cancel();
			} catch(Exception e) {
				e.printStackTrace();
				NetworkEventProcessor.process(request, -5);
				if (this.key != null)
				{
					this.key.cancel();
					this.key.attach(null);
				}
			}
			// Runs after every path. A valid key left with no interest ops would never be selected
			// again, so it is re-armed for read.
			if (this.key != null )
			{
				if (this.key.isValid())
				{
				if (this.key.interestOps() == 0)
					try
					{
						this.key.interestOps(SelectionKey.OP_READ);
					} catch(Exception ex)
					{
						//ignore
					}
				}
			}
	   }
	}
}
