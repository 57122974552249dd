/*
 * One call to run initializes RocksDBManager, notes the latest sequence number of "storesrdb",
 * writes and deletes keys in family "items", reads one back, walks every record, counts the
 * operations logged since that number and takes a backup, returning each result in a Hashtable.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.rocksdb.BackupEngine;
import org.rocksdb.BackupEngineOptions;
import org.rocksdb.Env;
import org.rocksdb.TransactionLogIterator;

/**
 * What a server type does with its RocksDB store "storesrdb" (conf/rocksdb of the node's home, column family
 * "items"), for StoreJobs: put, get, delete, iterate, the updates since a sequence number, and a backup.
 */
public class RocksDBJobs
{
	public static Hashtable run(Hashtable params) throws Exception
	{
		Hashtable info = new Hashtable();
		info.put("initialized", RocksDBManager.initialize());
		// Read before any write, so getUpdatesSince(before + 1) below begins just after the writes
		// already present.
		long before = RocksDBManager.getLatestSequenceNumber("storesrdb");
		for(String pair : ((String) params.get("records")).split(","))
		{
			// "records" is a comma list of key=value pairs; "a=1,b=2" puts a as 1 and b as 2.
			RocksDBManager.put("storesrdb", "items", pair.split("=")[0], pair.split("=")[1]);
		}
		RocksDBManager.delete("storesrdb", "items", (String) params.get("delete"));
		// String.valueOf turns a missing key's null into "null".
		info.put("get", String.valueOf(RocksDBManager.get("storesrdb", "items", (String) params.get("get"))));
		List<String> records = new ArrayList<String>();
		RocksDBManager.iterateDBSync("storesrdb", new RocksDBIteratorHandler()
		{
			public void handleInitialized(RocksDBManager.RocksDBSeekHandle seekHandle)
			{
			}

			public boolean handleRecord(String key, Object value, RocksDBManager.RocksDBSeekHandle seekHandle)
			{
				records.add(key + "=" + value);
				return true;
			}

			public void handleFailure()
			{
				records.add("failed");
			}

			public void handleClose()
			{
			}
		}, "items");
		info.put("records", String.join(",", records));
		int updates = 0;
		try(TransactionLogIterator since = RocksDBManager.getUpdatesSince("storesrdb", before + 1))
		{
			for(; since.isValid(); since.next())
			{
				// Each logged batch adds its own count, so the total is of operations, not of
				// batches.
				updates += since.getBatch().writeBatch().count();
			}
		}
		info.put("updates", updates);
		// The backup directory is made first so BackupEngine can open at that path.
		new File(ServerUtil.dataHome + "rocksdbbackup").mkdirs();
		try(BackupEngineOptions options = new BackupEngineOptions(ServerUtil.dataHome + "rocksdbbackup");
				BackupEngine backups = BackupEngine.open(Env.getDefault(), options))
		{
			RocksDBManager.createBackup("storesrdb", backups);
			info.put("backups", backups.getBackupInfo().size());
		}
		return info;
	}
}
