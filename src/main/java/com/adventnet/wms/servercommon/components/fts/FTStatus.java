package com.adventnet.wms.servercommon.components.fts;

/**
 * Progress and outcome of one transfer, kept by FTS under its stream id: status text and code
 * (200 done), progress percentage, times, the temp file being written and the file position.
 */
public class FTStatus
{
	private final FTRequest ftRequest;
	private final FTResponse ftResponse;
	private final String streamId;
	private String status;
	private int statusCode;
	private int progressPercentage;
	private long startTime;
	private long statusTime = System.currentTimeMillis();
	private long timeTaken;
	private String tempFilePath;
	private boolean asClient;
	private FileRWStatus fileRWStatus;

	public FTStatus(FTRequest ftRequest, FTResponse ftResponse, String streamId)
	{
		this.ftRequest = ftRequest;
		this.ftResponse = ftResponse;
		this.streamId = streamId;
	}

	public FTRequest getFTRequest()
	{
		return ftRequest;
	}

	public FTResponse getFtResponse()
	{
		return ftResponse;
	}

	public String getStreamId()
	{
		return streamId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
		this.statusTime = System.currentTimeMillis();
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public int getProgressPercentage()
	{
		return progressPercentage;
	}

	public void setProgressPercentage(int progressPercentage)
	{
		this.progressPercentage = progressPercentage;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getStatusTime()
	{
		return statusTime;
	}

	public void setStatusTime(long statusTime)
	{
		this.statusTime = statusTime;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken)
	{
		this.timeTaken = timeTaken;
	}

	/**
	 * The file the transfer ends in: the local file on the side that started it, the remote file's path on the peer.
	 */
	public String getFilePath()
	{
		return asClient ? ftRequest.getLocalFilePath() : ftRequest.getRemoteFilePath();
	}

	public String getTempFilePath()
	{
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath)
	{
		this.tempFilePath = tempFilePath;
	}

	public boolean isClient()
	{
		return asClient;
	}

	public void setAsClient()
	{
		this.asClient = true;
	}

	public void setAsServer()
	{
		this.asClient = false;
	}

	public FileRWStatus getFileRWStatus()
	{
		return fileRWStatus;
	}

	public void setFileRWStatus(FileRWStatus fileRWStatus)
	{
		this.fileRWStatus = fileRWStatus;
	}

	@Override
	public String toString()
	{
		return "{streamId=" + streamId + ", status=" + status + ", code=" + statusCode + ", progress=" + progressPercentage + "}";
	}
}
