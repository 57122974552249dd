/*
 * Counts and logs file-transfer events. Every add method except addFTSFilesCount bumps an
 * in-memory counter keyed by kind and name, then writes one log line with its fields passed as
 * parameters. The counters live in one static map shared by all threads, so stats from concurrent
 * transfers add up together. Routine steps log at FINE, while errors, folder file counts and
 * security failures log at INFO so they show at default levels.
 */
package com.adventnet.wms.servercommon.components.fts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File transfer stats: each step, error, file operation, checksum and security failure is
 * counted here (by kind and name) and written to the "FTS_STATS" log.
 */
public class FTStats
{
	private static final Logger LOGGER = Logger.getLogger(FTStats.class.getName());
	/**
	 * Keys look like "error.STREAM_NOT_FOUND". The counts only grow, since nothing here resets or
	 * removes them.
	 */
	private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<String, AtomicLong>();

	/**
	 * computeIfAbsent on a ConcurrentHashMap creates the counter atomically, so two threads that
	 * first see the same key still share one AtomicLong, and incrementAndGet keeps concurrent
	 * counts exact.
	 */
	private static void count(String kind, String name)
	{
		COUNTS.computeIfAbsent(kind + "." + name, k -> new AtomicLong()).incrementAndGet();
	}

	public static void addFTSClientStat(String streamMode, RemoteFile remoteFile, String stage, String streamId, String processChannel, String localFilePath, long fileSize, long timeTaken, long count)
	{
		count("client", stage);
		LOGGER.log(Level.FINE, "FTS_STATS --> client mode={0} stage={1} streamId={2} channel={3} local={4} remote={5} size={6} time={7} count={8}", new Object[]{streamMode, stage, streamId, processChannel, localFilePath, remoteFile, fileSize, timeTaken, count});
	}

	public static void addFTSSeverStat(String streamMode, String stage, String communication, String sourceDC, String sourceCluster, String streamId, long fileSize, long count)
	{
		count("server", stage);
		LOGGER.log(Level.FINE, "FTS_STATS --> server mode={0} stage={1} from={2}/{3} streamId={4} size={5} count={6}", new Object[]{streamMode, stage, sourceDC, sourceCluster, streamId, fileSize, count});
	}

	public static void addFTSError(String streamMode, String error, String side, String streamId)
	{
		// Neither mode nor side is part of the key. FTSStreamServlet's STREAM_NOT_FOUND for a GET
		// and for a PUT both raise the single count error.STREAM_NOT_FOUND.
		count("error", error);
		LOGGER.log(Level.INFO, "FTS_STATS --> error mode={0} error={1} side={2} streamId={3}", new Object[]{streamMode, error, side, streamId});
	}

	public static void addFTSFileOperation(String streamMode, String operation, String streamId, long fileSize, long timeTaken)
	{
		count("fileoperation", operation);
		LOGGER.log(Level.FINE, "FTS_STATS --> file mode={0} opr={1} streamId={2} size={3} time={4}", new Object[]{streamMode, operation, streamId, fileSize, timeTaken});
	}

	public static void addFTSMD5Sum(String streamMode, String operation, String streamId, long fileSize, long timeTaken)
	{
		count("md5", operation);
		LOGGER.log(Level.FINE, "FTS_STATS --> md5 mode={0} opr={1} streamId={2} size={3} time={4}", new Object[]{streamMode, operation, streamId, fileSize, timeTaken});
	}

	/**
	 * This one only logs, so folder file counts add no counter.
	 */
	public static void addFTSFilesCount(String folderPath, long filesCount)
	{
		LOGGER.log(Level.INFO, "FTS_STATS --> files folder={0} count={1}", new Object[]{folderPath, filesCount});
	}

	public static void addSecurityFailure(String streamId, String dc, String operation, String reason)
	{
		count("security", operation);
		LOGGER.log(Level.INFO, "FTS_STATS --> security streamId={0} dc={1} opr={2} reason={3}", new Object[]{streamId, dc, operation, reason});
	}
}
