package com.adventnet.wms.servercommon.components.fts;

/**
 * What a thread is transferring (FTSThreadLocal): stream mode (1 get, 2 put), stream id, local
 * path, remote file and process channel.
 */
public class FTSInfo
{
	private final int streamMode;
	private final String streamId;
	private final String localFilePath;
	private final RemoteFile remoteFile;
	private final String processChannel;

	public FTSInfo(int streamMode, String streamId, String localFilePath, RemoteFile remoteFile, String processChannel)
	{
		this.streamMode = streamMode;
		this.streamId = streamId;
		this.localFilePath = localFilePath;
		this.remoteFile = remoteFile;
		this.processChannel = processChannel;
	}

	public int getStreamMode()
	{
		return streamMode;
	}

	public String getStreamId()
	{
		return streamId;
	}

	public String getLocalFilePath()
	{
		return localFilePath;
	}

	public RemoteFile getRemoteFile()
	{
		return remoteFile;
	}

	public String getProcessChannel()
	{
		return processChannel;
	}
}
