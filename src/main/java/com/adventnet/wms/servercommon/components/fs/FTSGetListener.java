/*
 * Each of the three callbacks writes one INFO line with the process channel and the request's
 * remote file, plus the error text on error. None of them touches ftResponse or throws, so a
 * transfer is never stopped here. FTSPutListener inherits all three, so changes here show up in
 * put logs too.
 */
package com.adventnet.wms.servercommon.components.fs;

import com.adventnet.wms.servercommon.components.fts.FTGetListener;
import com.adventnet.wms.servercommon.components.fts.FTRequest;
import com.adventnet.wms.servercommon.components.fts.FTResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file system's default FTGetListener (FileSystem.registerFTS): every transfer that a peer starts is let
 * through, and each step is logged.
 */
public class FTSGetListener implements FTGetListener
{
	private static final Logger LOGGER = Logger.getLogger(FTSGetListener.class.getName());

	/**
	 * Only logs; nothing is written into ftResponse.
	 */
	public void onRequest(FTRequest ftRequest, FTResponse ftResponse, String processChannel)
	{
		LOGGER.log(Level.INFO, "SM-->[FS] FTS request channel={0} remoteFile={1}", new Object[]{processChannel, ftRequest.getRemoteFile()});
	}

	public void onComplete(FTRequest ftRequest, FTResponse ftResponse, String processChannel)
	{
		LOGGER.log(Level.INFO, "SM-->[FS] FTS complete channel={0} remoteFile={1}", new Object[]{processChannel, ftRequest.getRemoteFile()});
	}

	public void onError(FTRequest ftRequest, FTResponse ftResponse, String processChannel, String error)
	{
		LOGGER.log(Level.INFO, "SM-->[FS] FTS error channel={0} remoteFile={1} error={2}", new Object[]{processChannel, ftRequest.getRemoteFile(), error});
	}
}
