package com.adventnet.wms.servercommon.components.fts;

import com.adventnet.wms.servercommon.components.fts.security.FTSecurityUtil;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The receiving end of an FTS stream (FTUrlConnection), on the node's async web server (conf/awsservlets.properties):
 * internal/ftsput takes the file that a peer transfers here, internal/ftsget the file that a peer sends back for a
 * fetch started here. The body goes into the temp file of the transfer's FTStatus (header streamid), which the
 * on_complete step then checks against the file's MD5 and moves into place. The peer's access token must be the one
 * FTSecurityUtil made for this stream.
 * ftsget (GET_URI, FTNIOConnection's streamed get: plain HTTP on the node's IP:7070, headers x-streammode, streamid,
 * fileinfo, remotefile, and x-fts-accesstoken and x-dcname as on internal/ftsput) answers with the file of a get that
 * the peer announced over /fts (on_response registered its FTStatus here), while this node allows reads.
 */
public class FTSStreamServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(FTSStreamServlet.class.getName());

	public void service(HttpRequest request, HttpResponse response) throws Exception
	{
		String streamId = request.getHeader(FTSConstants.STREAM_ID);
		int streamMode = request.getRequestURL().endsWith("ftsget") ? FTSConstants.STREAM_MODE.GET : FTSConstants.STREAM_MODE.PUT;
		FTStatus status = FTS.getFTStatus(streamId);
		if(FTSConstants.GET_URI.equals("/" + request.getRequestURL()))
		{
			if(!FTSecurityUtil.verifyInternalAccessToken(request.getHeader("x-fts-accesstoken"), streamId, request.getHeader("x-dcname")))
			{
				response.setStatus(403);
				return;
			}
			sendFile(status, streamId, response);
			return;
		}
		if(status == null || status.getTempFilePath() == null)
		{
			LOGGER.log(Level.INFO, "FTSERR--> No transfer waits for this stream. streamId={0}", streamId);
			FTStats.addFTSError(FTSConstants.STREAM_MODE.getName(streamMode), "STREAM_NOT_FOUND", "Server", streamId);
			response.setStatus(404);
			return;
		}
		if(!FTSecurityUtil.verifyInternalAccessToken(request.getHeader("x-fts-accesstoken"), streamId, request.getHeader("x-dcname")))
		{
			response.setStatus(403);
			return;
		}
		byte[] data = request.getBody();
		try(RandomAccessFile raf = new RandomAccessFile(status.getTempFilePath(), "rw"))
		{
			raf.write(data);
		}
		status.setStatus("File Received");
		LOGGER.log(Level.INFO, "FTS {0}--> {1} bytes received. streamId={2}", new Object[]{FTSConstants.STREAM_MODE.getName(streamMode), data.length, streamId});
		response.write("SUCCESS");
	}

	private void sendFile(FTStatus status, String streamId, HttpResponse response) throws Exception
	{
		if(status == null || status.isClient() || status.getFTRequest().getMode() != FTSConstants.STREAM_MODE.GET || !FTS.hasReadPermission())
		{
			LOGGER.log(Level.INFO, "FTSERR--> No get of this node waits for this stream. streamId={0}", streamId);
			FTStats.addFTSError("GET", "STREAM_NOT_FOUND", "Server", streamId);
			response.setStatus(404);
			return;
		}
		byte[] data = Files.readAllBytes(Paths.get(status.getFTRequest().getRemoteFilePath()));
		response.write(data);
		status.setStatus("File Sent");
		LOGGER.log(Level.INFO, "FTS GET--> {0} bytes sent over the NIO stream. streamId={1}", new Object[]{data.length, streamId});
	}
}
