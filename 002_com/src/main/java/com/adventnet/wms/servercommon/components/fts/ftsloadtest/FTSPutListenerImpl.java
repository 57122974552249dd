package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fts.FTPutListener;
import com.adventnet.wms.servercommon.components.fts.FTRequest;
import com.adventnet.wms.servercommon.components.fts.FTResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The load test's FTPutListener: it lets every transfer through and logs each step.
 */
public class FTSPutListenerImpl implements FTPutListener
{
	private static final Logger LOGGER = Logger.getLogger(FTSPutListenerImpl.class.getName());

	public void onRequest(FTRequest ftRequest, FTResponse ftResponse, String processChannel)
	{
		LOGGER.log(Level.INFO, "SH FTS --> onRequest reqId={0} streamId={1}", new Object[]{processChannel, ftRequest.getStreamId()});
	}

	public void onComplete(FTRequest ftRequest, FTResponse ftResponse, String processChannel)
	{
		LOGGER.log(Level.INFO, "SH FTS --> onComplete reqId={0} streamId={1}", new Object[]{processChannel, ftRequest.getStreamId()});
	}

	public void onError(FTRequest ftRequest, FTResponse ftResponse, String processChannel, String error)
	{
		LOGGER.log(Level.INFO, "SH FTS --> onError reqId={0} streamId={1} error={2}", new Object[]{processChannel, ftRequest.getStreamId(), error});
	}
}
