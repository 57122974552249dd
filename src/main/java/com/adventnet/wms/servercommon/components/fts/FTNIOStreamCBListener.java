package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.nioclient.http.HttpRequestWrapper;
import com.adventnet.wms.nioclient.http.HttpResponse;
import com.adventnet.wms.nioclient.http.HttpStreamRequestEventListener;

import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The stream listener of FTNIOConnection's POST to the peer's ftsget: writes the pieces of the reply into the
 * transfer's temp file and calls the connection's signal() once the stream ends or fails. A failed stream (an answer
 * other than 200, no connection, a read time-out, a disconnect) deletes the temp file, as the receiver of a put does on
 * on_error, so that no partial file is moved into place; the status then carries code 103.
 */
public class FTNIOStreamCBListener implements HttpStreamRequestEventListener
{
	private static final Logger	LOGGER		= Logger.getLogger(FTNIOStreamCBListener.class.getName());

	private FTStatus			status		= null;
	private String				tempFilePath	= null;
	private FileInfo			fileInfo	= null;
	private String				streamId	= null;
	private FTNIOConnection		connection	= null;
	private long				position	= 0;
	private volatile boolean	ended		= false;

	public FTNIOStreamCBListener(FTStatus status, String tempFilePath, FileInfo fileInfo, String streamId, FTNIOConnection connection)
	{
		this.status = status;
		this.tempFilePath = tempFilePath;
		this.fileInfo = fileInfo;
		this.streamId = streamId;
		this.connection = connection;
	}

	public void onSubmit(HttpRequestWrapper req)
	{
		status.setStatus("FTNIO Request Sent");
	}

	public void onData(HttpRequestWrapper req)
	{
		HttpResponse response = req.getResponse();
		// the answer of a refused get is no part of the file
		if(response.getResponseCode() != 200)
		{
			return;
		}
		byte[] piece;
		while((piece = response.getCompleteRawData()) != null)
		{
			write(piece);
		}
	}

	public void onComplete(HttpRequestWrapper req)
	{
		HttpResponse response = req.getResponse();
		if(response.getResponseCode() != 200)
		{
			failed("ftsget answered " + response.getResponseCode());
			return;
		}
		// a reply read at once is the response's body, not a piece
		if(!response.isBodyEmpty())
		{
			write(response.getRawResponseData());
		}
		if(end())
		{
			status.setStatus("File Received");
			LOGGER.log(Level.INFO, "FTS GET--> NIO stream ended. {0} bytes written. streamId={1}", new Object[]{position, streamId});
			connection.signal();
		}
	}

	public void onWriteRefill(HttpRequestWrapper req)
	{
	}

	public void onSubmitError(HttpRequestWrapper req)
	{
		failed("request not sent");
	}

	public void onConnectError(HttpRequestWrapper req)
	{
		failed("no connection to " + req.getHost() + ":" + req.getPort());
	}

	public void onReadTimeout(HttpRequestWrapper req)
	{
		failed("read timed out");
	}

	public void onResponseError(HttpRequestWrapper req)
	{
		failed("response error");
	}

	public void onDisconnect(HttpRequestWrapper req)
	{
		failed("disconnected");
	}

	private void write(byte[] piece)
	{
		if(ended)
		{
			return;
		}
		try(RandomAccessFile raf = new RandomAccessFile(tempFilePath, "rw"))
		{
			raf.seek(position);
			raf.write(piece);
			position += piece.length;
			FTSUtil.updateFileStreamPercentage(status, position, fileInfo.getSize());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while writing the NIO stream into the temp file. streamId=" + streamId, e);
			failed("temp file not written: " + e.getMessage());
		}
	}

	/**
	 * The first end (completion or failure) signals; later events of the request are ignored.
	 */
	private synchronized boolean end()
	{
		if(ended)
		{
			return false;
		}
		ended = true;
		return true;
	}

	private void failed(String reason)
	{
		if(end())
		{
			LOGGER.log(Level.INFO, "FTSERR--> FTS GET NIO stream failed: {0}. streamId={1}", new Object[]{reason, streamId});
			FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(FTSConstants.STREAM_MODE.GET), "FTS_STREAMING_FAILED", "Client", streamId);
			status.setStatusCode(103);
			status.setStatus("Transfer Failed - " + reason);
			FTSUtil.deleteFile(tempFilePath);
			connection.signal();
		}
	}
}
