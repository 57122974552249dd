/*
 * Moves selector write-readiness events for TCP connections onto a named thread pool, where the
 * PacketAssembler attached to each key either finishes an SSL/TLS handshake or flushes pending
 * writes. process checks the key and attachment on the caller's thread, marks dead channels with
 * readyops -1, and queues an Event stamped with its enqueue time. CBListener unwraps the Event and
 * calls handleEvent, which runs under the assembler's lock object. Failures close the assembler
 * and report event 5 with -1 or -2 through TCPEventDispatcher, and each run under the lock passes
 * its timings to addQOSStats. If process runs before initialize, the pool is created with 5
 * threads.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.exception.NIOException;
import com.adventnet.wms.nioclient.exception.NIOSSLCertificateException;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;
import com.adventnet.wms.nioclient.util.NIOConstants;
import com.adventnet.wms.nioclient.wmsstats.tcp.NioTcpAbstractStatsHandler;
import com.zoho.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.zoho.wms.servercommon.components.executor.WmsTask;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TCPWriteProcessor{
	/**
	 * Name of the executor; it is both the key for WMSTPExecutorFactory.execute and the pool's
	 * thread-name base.
	 */
	private static volatile String threadName;
	/**
	 * Read without a lock in process, then checked again inside the synchronized initialize, so
	 * the pool is created once even if several threads race.
	 */
	private static volatile boolean initialized = false;
	private static Logger logger = Logger.getLogger(TCPWriteProcessor.class.getName());
	
	/**
	 * Uses the same value for the minimum and maximum thread counts.
	 */
	public static void initialize(int threadCount)throws Exception{
		initialize(threadCount, threadCount);
	}
	
	public static synchronized void initialize(int minThreadCount, int maxThreadCount)throws Exception{
		if( !initialized ) {
			threadName = NIOConstants.NIO_PREFIX+"TCPWriteProcessor";
			// getMaxCount keeps the maximum at least the minimum, so (8, 4) gives a maximum of 8;
			// the LinkedBlockingQueue has no capacity bound, so events queue rather than being
			// rejected.
			WMSTPExecutorFactory.createNewExecutor(threadName, minThreadCount, NIOCommonUtil.getMaxCount(minThreadCount, maxThreadCount), NioTcpConfManager.getTpeKeepaliveTime(), new CBListener(), 1, new LinkedBlockingQueue<Runnable>() );
			initialized = true;
		}
	}
	
	public static void process(SelectionKey key, int readyops) throws CancelledKeyException, NIOException, Exception{
		if(!initialized){
			initialize(5,5);
		}
		
		PacketAssembler pasm = (PacketAssembler) key.attachment();
		// With no usable assembler the key is closed and nothing is queued.
		if( pasm == null || !pasm.isValid() ) {
			NIOCommonUtil.safeClose(key);
			return;
		}
		
		// A dead key is still queued, because handleEvent needs the event to close the assembler
		// on a pool thread.
		if( !key.isValid() || !((SocketChannel)key.channel()).isOpen() ) {
			NIOCommonUtil.safeClose(key);
			// -1 makes handleEvent close the connection
			readyops = -1;
		}
		WMSTPExecutorFactory.execute(threadName,new Event(key, readyops));
	}
	
	private static class Event implements Serializable{
		SelectionKey key;
		int readyOps;
		/**
		 * Enqueue time; CBListener subtracts it from the pickup time to get the time spent waiting
		 * in the queue.
		 */
		long inTime = 0L;
		
		private Event(SelectionKey key, int readyOps){
			this.key = key;
			this.readyOps = readyOps;
			inTime = System.currentTimeMillis();
		}
		
		private SelectionKey getKey() {
			return key;
		}
		
		private int getReadyOps() {
			return readyOps;
		}
		
		private long getInTime() {
			return inTime;
		}
		
	}
	private static class CBListener implements WmsTask
	{
		public void handle(Object obj)
		{
			Event event = (Event)obj;
			// For example, an event queued at 1000 ms and picked up at 1040 ms gives a queue time
			// of 40 ms.
			long taskQueueTime = System.currentTimeMillis() - event.getInTime();
			handleEvent(event.getKey(),event.getReadyOps(),taskQueueTime);
		}
	}
	private static void handleEvent( SelectionKey key, int readyops, long taskQueueTime ) {
		long processingTime = 0L;
		long inTime = 0L;
		long writeTime = 0L;
		long startTime = 0L;
		int writeCount = 0;
		inTime = System.currentTimeMillis();
		PacketAssembler pasm = (PacketAssembler) key.attachment();
		if( pasm == null || !pasm.isValid() ) {
			NIOCommonUtil.safeClose(key);
		}else{ 
			// Holding the assembler's lock object serializes this run with other code that locks
			// the same object for this connection.
			synchronized( pasm.getLockObject() ) {
				try{
					try{
						// Checked again because the key or channel may have closed while the event
						// waited in the queue.
						if( readyops == -1 || !key.isValid() ||!(( SocketChannel ) key.channel( )).isOpen() ) {
							close(pasm);
							return;
						}
						if( ( readyops & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE ) {
							startTime = System.currentTimeMillis();
							try{
								// Takes the handshake path while an SSL handshake is unfinished,
								// or while a TLS handshake has started and not finished; otherwise
								// it writes.
								if( ( pasm.isSSL() && !pasm.isHSDone() ) || ( pasm.isTLS() && pasm.isHSStarted() && !pasm.isHSDone() ) ) {
									boolean  hsstaus = pasm.doHandshake(key);
									// Once the handshake completes, interest moves to read, the
									// handshake-timeout entry is removed, event 6 is dispatched,
									// and the key goes to NetDataProcessor with the same readyops.
									if( hsstaus ) {
										pasm.setHSDone();
										key.interestOps(SelectionKey.OP_READ);
										TCPHandShakeTimeOutListener.TRACKER.remove(pasm.getReqId(),pasm.getHandShakeExpireTime(),pasm);
										TCPEventDispatcher.process(pasm,6);
										NetDataProcessor.process(key,readyops);
									}
								}else{
									pasm.handleWrite(key);
								}
							}finally{
								// Runs even when the write throws, so the write time is recorded
								// on failure too; writeCount is 1 only when OP_WRITE was set.
								writeTime = System.currentTimeMillis() - startTime;
								writeCount = 1;
							}
						}//end of write
					}
					catch(ConnectException ce){
						logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? Level.INFO : Level.FINE, "[NIOCLIENT][TCP WRITE PROCESSOR EXCEPTION]", ce);
						close(pasm);
						if(key!=null){
							
							try{
								// ConnectException is a subclass of IOException and must be caught
								// first; a "Connection refused" message reports -2, and any other
								// message reports -1.
								if( ce.getMessage() != null && ce.getMessage().contains( "Connection refused" ) ) {
									// write error, connection refused
									TCPEventDispatcher.process(pasm,5,-2);
								} else {
									// write error, other exception
									TCPEventDispatcher.process(pasm,5,-1);
								}	
							}catch(Exception ex){
								logger.log(Level.INFO, "Exception ", ex);
							}
							return;
						}
					}
					catch(NIOSSLCertificateException excep){
						logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? Level.INFO : Level.FINE, "[NIOCLIENT][TCP WRITE PROCESSOR EXCEPTION]", excep);
						close(pasm);
						if( key != null ) {
							TCPEventDispatcher.process(pasm,5,-1);
							key.attach(null);
							return;
						}	
					}
					catch(IOException ce){
						logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? Level.INFO : Level.FINE, "[NIOCLIENT][TCP WRITE PROCESSOR EXCEPTION]", ce);
						close(pasm);
						if(key!=null){
							try{
								// A "Connection timed out" message reports -2 and leaves the
								// attachment on the key; other IO errors report -1 and detach it.
								if( ce.getMessage() != null && ce.getMessage().contains( "Connection timed out" ) ) {
									TCPEventDispatcher.process(pasm,5,-2);
									return;
								} else {
									TCPEventDispatcher.process(pasm,5,-1);
									key.attach(null);
									return;
								}
							}catch(Exception ex){
								logger.log(Level.INFO, "Exception ", ex);
							}
						}
					}	
					catch (Exception e){
						logger.log(NioTcpConfManager.isExceptionLogsEnabled() ? Level.INFO : Level.FINE, "[NIOCLIENT][TCP WRITE PROCESSOR EXCEPTION]", e);
						// Any other exception is dispatched first, and then the key and channel
						// are closed through safeClose rather than through the assembler.
						TCPEventDispatcher.process(pasm,5,-1);
						if( key != null ) {
							NIOCommonUtil.safeClose(key);
							key.attach(null);
						}
						return;
					}	
					// An empty interest set would stop the selector reporting this key, so read
					// interest is restored; failures here are ignored.
					if(key != null && key.isValid() && key.interestOps() == 0) {
						try{
							key.interestOps( SelectionKey.OP_READ );
						}catch(Exception e){ 	}
					}
				}finally{
					processingTime = System.currentTimeMillis() - inTime;
					// The finally block also runs on the early returns above, so close paths are
					// counted; the total is processing time plus queue time.
					addQOSStats(pasm.getStatsObj(),pasm.getLocalPort(),(processingTime+taskQueueTime), processingTime,taskQueueTime,writeTime,writeCount);
				}
			}//lock object
		}//valid pasm
	}
	
	/**
	 * Records four metrics for the port, each with a count of 1 except the write metric, which
	 * uses writeCount so runs without OP_WRITE add no write sample.
	 */
	private static void addQOSStats(NioTcpAbstractStatsHandler statsObj, Integer port, Long totalTime, Long processingTime, Long taskQueueTime,Long writeTime, Integer writeCount)
	{
		 if(statsObj != null ){
			 statsObj.addTCPWriteProcessorStats(port,"nio_tcpwriteprocessor_total",totalTime,1);
			 statsObj.addTCPWriteProcessorStats(port,"nio_tcpwriteprocessor_processing",processingTime,1);
			 statsObj.addTCPWriteProcessorStats(port,"nio_tcpwriteprocessor_taskqueue",taskQueueTime,1);
			 statsObj.addTCPWriteProcessorStats(port,"nio_tcpwriteprocessor_write",writeTime,writeCount);	
		 }
	}
	
	/**
	 * close(false) errors are logged and swallowed so that the caller's error handling still
	 * dispatches its event.
	 */
	private static void close(PacketAssembler pasm){
		try{
			pasm.close(false);
		}catch(Exception ex){	logger.log(Level.INFO, "Exception tcp close ", ex);	}
	}
	
	public static boolean isWmsTpeInitialized() {
		return initialized;
	}
}
