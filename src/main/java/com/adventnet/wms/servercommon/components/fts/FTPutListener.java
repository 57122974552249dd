package com.adventnet.wms.servercommon.components.fts;

/**
 * Told by the FTS servlet of each step of a file transfer that a peer started
 * (a peer sending a file to this server): the request, its completion, an error.
 */
public interface FTPutListener
{
	public void onRequest(FTRequest ftRequest, FTResponse ftResponse, String processChannel);

	public void onComplete(FTRequest ftRequest, FTResponse ftResponse, String processChannel);

	public void onError(FTRequest ftRequest, FTResponse ftResponse, String processChannel, String error);
}
