/*
 * Pulls a remote file into a local temp path over a streaming NIO HTTP POST. It then reports
 * completion through a WCP request and, on success, moves the file into place. connect builds and
 * starts the request, hands this connection and the temp path to the stream listener, then blocks
 * on a condition until signal wakes it. Progress and status text go to the shared FTStatus as each
 * step passes.
 */
package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.nioclient.http.HttpRequest;
import com.adventnet.wms.servercommon.components.fts.security.FTSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.util.Hashtable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FTNIOConnection
{
	private static final Logger	LOGGER							= Logger.getLogger(FTNIOConnection.class.getName());
	
	private FTStatus			status							= null;
	private String				streamId						= null;
	private FileInfo			fileInfo						= null;
	private RemoteFile			remoteFile						= null;
	/**
	 * Guards transferCompleted. connect holds it for its whole run except while waiting, so a
	 * signal call that comes early blocks until await has released the lock.
	 */
	private ReentrantLock		lock							= new ReentrantLock();
	private Condition			transferCompleted				= lock.newCondition();
	private String				poolName						= null;
	private FTRequest			ftRequest						= null;
	private HttpRequest			request							= null;

	public FTNIOConnection(FTStatus status, RemoteFile remoteFile, FileInfo fileInfo, String streamId)
	{
		this.status = status;
		this.remoteFile = remoteFile;
		this.fileInfo = fileInfo;
		this.streamId = streamId;
		// Derived from the cluster: cluster "c1" gives "fts-c1". It names the pool for both
		// completion WCP requests.
		this.poolName = "fts-" + remoteFile.getCluster();
		this.ftRequest = status.getFTRequest();
	}
	
	public void connect() throws Exception
	{
	    lock.lock();
	    try
	    {
			
			status.setProgressPercentage(45);
			status.setStatus("Making NIO HTTP Connection");
			String host = null;
			int port = -1;
			// A known IP means a direct call on port 7070. Otherwise the host comes from
			// DC.getIDBUrl, on port 443.
			if(remoteFile.getIp() != null)
			{
				host = remoteFile.getIp();
				port = 7070;
			}
			else
			{
				host = DC.getIDBUrl();
				port = 443;
			}
			
		    FTNIOStreamCBListener streamListener = new FTNIOStreamCBListener(status, status.getTempFilePath(), fileInfo, streamId, this);
			boolean isValidIp = WCPUtil.isValidIPAddress(host);
			if(isValidIp){
				request = new HttpRequest("http://" + host, port, "POST", streamListener);
			}else{
				request = new HttpRequest("https://" + host, port, "POST", streamListener);
			}
			// Socket send and receive buffers are 1 MiB each, and the read buffer is 512 KiB.
			request.setSendBufferSize(1024*1024);
			request.setReceiveBufferSize(1024*1024);
			request.setReadBufferSize(512*1024);
			request.setRequestURI("ftsget");
			request.addHeader("x-streammode", "1", false);
			request.addHeader("Transfer-Encoding", "chunked");
			request.addHeader("streamid", streamId);
			// The access token is bound to this streamId and the local DC id, which is also sent
			// as x-dcname.
			request.addHeader("x-fts-accesstoken", FTSecurityUtil.getInternalAccessToken(streamId, DC.getDCId()), false);
			request.addHeader("x-dcname", DC.getDCId());
			// File info and remote file are serialized with HttpDataWraper into headers.
			request.addHeader("fileinfo", HttpDataWraper.getString(fileInfo), false); 
			request.addHeader("remotefile", HttpDataWraper.getString(remoteFile), false);
			//1 min no activity then close connection
			request.setReadTimeout(1 * 60 * 1000);
			request.connect();
			
			status.setProgressPercentage(45);
			status.setStatus("Started to fetch file..");
			LOGGER.log(Level.INFO, "FTS GET--> NIO HTTP Connection. ip={0} streamId={1}", new Object[]{remoteFile.getIp(), streamId});
			
			// Wait until the stream listener signals the end of the transfer
			transferCompleted.await();
			
			// Reached only after signal, at which point the temp file is taken as fully written.
			status.setProgressPercentage(80);
			status.setStatus("File written successFully in tempPath");
			
			Hashtable<String, String> wcpReqHeaders = null;
			try 
			{
				wcpReqHeaders = new Hashtable<String,String>();
				wcpReqHeaders.put("req_type", "on_complete");
				// The on_complete request carries the serialized FTRequest, and only response code
				// 200 leads to the move.
				FTResponse ftResponse = FTS.sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
				status.setProgressPercentage(85);
				status.setStatus("FT Post Request Sent");
				
				if ( ftResponse.getResponseCode() == 200 )
				{
					status.setProgressPercentage(95);
					status.setStatus("Moving File..");
					FTSUtil.moveFile( status.getTempFilePath(), fileInfo.getFilePath());
					status.setStatusCode( 200 );
					status.setProgressPercentage(100);
					status.setStatus( "File Fetch Request Competed" );
				}
				else
				{
					// Any other code sends on_error with the response text and sets status code
					// 101. No exception is thrown, so connect returns normally.
					wcpReqHeaders = new Hashtable<String, String>();
					wcpReqHeaders.put("req_type", "on_error");
					wcpReqHeaders.put("on_error", ftResponse.getResponseStr());
					FTS.sendWCPRequest(poolName, remoteFile, ftRequest.toString(), wcpReqHeaders);
					
					status.setStatusCode( 101 );
					status.setStatus("File Fetch Failed - "+ftResponse.getResponseStr());
				}
						
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while sending post WCPRequest. streamId="+streamId+" fileInfo="+fileInfo, e);
				// Rethrown to the outer catch, which logs again and overwrites the status text
				// with "Transfer Failed".
				throw e;
			}
			LOGGER.log(Level.INFO, "FTS GET--> Completed. streamId={0}", new Object[]{streamId});
		} 
		catch (Exception e) 
		{
			status.setStatus("Transfer Failed - "+e.getMessage());
			LOGGER.log(Level.SEVERE, "Exception while transferFile. streamId="+streamId, e);			
			throw e;
		}
	    finally
	    {
	    	// Runs on success and failure alike, so a later signal call can always take the lock.
	    	lock.unlock();
	    }
	}
	
	public void signal() {
	    lock.lock();
	    try {
	    	// signalAll wakes the thread waiting in connect. It must be called with the lock held,
	    	// which is why the lock is taken here.
	    	transferCompleted.signalAll();
	    } finally {
	      lock.unlock();
	    }
	}
	
	public void close()
	{
		// Needs connect to have built the request first, since the field is null until then.
		request.close();
	}
}
