package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.fts.FTS;
import com.adventnet.wms.servercommon.components.fts.RemoteFile;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.zoho.wms.wcp.common.servlet.WCPRequest;

import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rocksdb.TransactionLogIterator;
import org.rocksdb.WriteBatch;

/**
 * The replaced node's side of moving the RocksDB store "rocksdbfiles" to the node that takes over (the "arip" of the
 * active replacement's map, a node of this cluster): files go over FTS to the same place under that node's data home,
 * the steps over WCP (pool rocksdbconpool, context rocksdb): RocksDBListener's restore (data 101, answered 103 or 104)
 * and the requests of RocksDBServlet ("rocksdb": datahome, untar, init, write, verify). In the WAL stream mode the
 * store's updates after the backup go over as write batches, until endStreaming has sent those made before it.
 */
public class RocksDBCommunicator
{
	private static final Logger LOGGER = Logger.getLogger(RocksDBCommunicator.class.getName());
	private static final String POOL = "rocksdbconpool";
	private static final long TIMEOUT = 3 * 60 * 1000L;

	private static final LinkedBlockingQueue<Integer> restoreStatus = new LinkedBlockingQueue<Integer>();
	private static String peerDataHome;
	private static Thread streamer;
	private static volatile long streamUntil;
	private static volatile boolean streamFailed;

	static boolean transferFile(String localPath, String remotePath) throws Exception
	{
		return transferFile(localPath, remotePath, false);
	}

	static boolean transferFile(String localPath, String remotePath, boolean isEnableSnapshot) throws Exception
	{
		if(peerDataHome == null)
		{
			peerDataHome = request("datahome", "");
		}
		String path = remotePath.startsWith(ServerUtil.dataHome) ? peerDataHome + remotePath.substring(ServerUtil.dataHome.length()) : remotePath;
		return FTS.transferFile(localPath, new RemoteFile(null, DC.getCluster(), path, getARIP(), null, true), "rocksdb", isEnableSnapshot).getStatusCode() == 200;
	}

	static boolean executeRemoteUntar(String tarFile) throws Exception
	{
		return "true".equals(request("untar", tarFile));
	}

	static boolean executeRemoteRocksDBInit() throws Exception
	{
		return "true".equals(request("init", ""));
	}

	static boolean executeRemoteRestore(String tarFile) throws Exception
	{
		restoreStatus.clear();
		WCPDispatcher.sendData(pool(), getARIP(), 101, tarFile);
		Integer status = restoreStatus.poll(TIMEOUT, TimeUnit.MILLISECONDS);
		return status != null && status == 103;
	}

	static void notifyRestoreComplete(int dataType)
	{
		restoreStatus.offer(dataType);
	}

	static boolean startStreaming()
	{
		streamUntil = Long.MAX_VALUE;
		streamFailed = false;
		streamer = new Thread(RocksDBCommunicator::stream, "RocksDBARStream");
		streamer.start();
		return true;
	}

	private static void stream()
	{
		long next = RocksDBBackupManager.backupSequenceNumber + 1, records = 0;
		try
		{
			while(next <= streamUntil)
			{
				if(next > RocksDBManager.getLatestSequenceNumber())
				{
					Thread.sleep(100);
					continue;
				}
				try(TransactionLogIterator updates = RocksDBManager.getUpdatesSince(next))
				{
					for(; updates.isValid(); updates.next())
					{
						TransactionLogIterator.BatchResult batch = updates.getBatch();
						try(WriteBatch writes = batch.writeBatch())
						{
							if(!"true".equals(request("write", Base64.getEncoder().encodeToString(writes.data()))))
							{
								throw new Exception("updates not applied from " + batch.sequenceNumber());
							}
							next = batch.sequenceNumber() + writes.count();
							RocksDBARModule.setNumRecordsSent(records += writes.count());
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB update stream stopped. next=" + next, e);
			streamFailed = true;
		}
	}

	static boolean endStreaming() throws Exception
	{
		streamUntil = RocksDBManager.getLatestSequenceNumber();
		streamer.join(TIMEOUT);
		return !streamer.isAlive() && !streamFailed;
	}

	static void abortStreaming()
	{
		if(streamer != null)
		{
			streamer.interrupt();
		}
	}

	static boolean verifyRecord(String value) throws Exception
	{
		return value.equals(request("verify", ""));
	}

	static void close()
	{
		abortStreaming();
		peerDataHome = null;
	}

	private static String getARIP()
	{
		return ARManager.getProvMap().get("arip");
	}

	private static String request(String opr, String data) throws Exception
	{
		WCPRequest req = new WCPRequest("rocksdb");
		req.addHeader("opr", opr);
		req.setData(data);
		req.setTimeOutInMillis(TIMEOUT);
		return WCPDispatcher.sendRequest(pool(), getARIP(), req, null).get().getResponseData();
	}

	/** The pool to the other nodes of this cluster, made on its first use (once the node has the grid access key). */
	static synchronized String pool() throws Exception
	{
		if(!WCPDispatcher.isValidPool(POOL))
		{
			new WCPConnPoolConfig(POOL, DC.getServertype(), DC.getServertype(), DC.getCluster()).setContext("rocksdb").create();
		}
		return POOL;
	}
}
