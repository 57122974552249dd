package com.adventnet.wms.servercommon.components.fts;

/**
 * The transfer the current thread works on, for the stats and error replies made deep in FTS.
 * Without one, the getters answer 0 / "Not Generated" / null.
 */
public class FTSThreadLocal
{
	private static final ThreadLocal<FTSInfo> INFO = new ThreadLocal<FTSInfo>();

	public static void setFTSInfo(FTSInfo info)
	{
		INFO.set(info);
	}

	public static void clear()
	{
		INFO.remove();
	}

	public static int getStreamMode()
	{
		FTSInfo info = INFO.get();
		return info == null ? 0 : info.getStreamMode();
	}

	public static String getStreamId()
	{
		FTSInfo info = INFO.get();
		return info == null ? "Not Generated" : info.getStreamId();
	}

	public static String getLocalFilePath()
	{
		FTSInfo info = INFO.get();
		return info == null ? null : info.getLocalFilePath();
	}

	public static RemoteFile getRemoteFile()
	{
		FTSInfo info = INFO.get();
		return info == null ? null : info.getRemoteFile();
	}

	public static String getProcessChannel()
	{
		FTSInfo info = INFO.get();
		return info == null ? null : info.getProcessChannel();
	}
}
