package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rocksdb.BackupEngine;
import org.rocksdb.BackupEngineOptions;
import org.rocksdb.Env;
import org.rocksdb.RestoreOptions;

/**
 * The backups of the RocksDB store "rocksdbfiles" that an active replacement moves (RocksDBARModule, RocksDBListener):
 * the backup engine on rocksDBBackupDirPath (a full backup, then incremental ones beside it), the backup directory
 * packed into a tar in rocksDBTarDirPath, and on the node that takes over the tar unpacked and the latest backup
 * restored into the store's directory (RocksDBManager.rocksDBDir), before RocksDBManager opens it.
 */
public class RocksDBBackupManager
{
	private static final Logger LOGGER = Logger.getLogger(RocksDBBackupManager.class.getName());

	public static String rocksDBBackupDirPath = ServerUtil.dataHome + "rocksdbbackup";
	public static String rocksDBTarDirPath = ServerUtil.dataHome + "rocksdbtar";

	private static BackupEngine backupEngine;
	/** The store's last sequence number before the latest backup: the updates after it are streamed (RocksDBCommunicator). */
	static long backupSequenceNumber;

	public static synchronized boolean initialize()
	{
		close();
		try
		{
			new File(rocksDBBackupDirPath).mkdirs();
			backupEngine = BackupEngine.open(Env.getDefault(), new BackupEngineOptions(rocksDBBackupDirPath));
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB backup engine failed to open. dir=" + rocksDBBackupDirPath, e);
			return false;
		}
	}

	public static synchronized boolean createBackup()
	{
		try
		{
			backupSequenceNumber = RocksDBManager.getLatestSequenceNumber();
			RocksDBManager.createBackup(backupEngine);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB backup failed", e);
			return false;
		}
	}

	public static synchronized boolean executeRestore()
	{
		try(RestoreOptions options = new RestoreOptions(false))
		{
			backupEngine.restoreDbFromLatestBackup(RocksDBManager.rocksDBDir, RocksDBManager.rocksDBDir, options);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB restore failed. dir=" + RocksDBManager.rocksDBDir, e);
			return false;
		}
	}

	/** Packs the backup directory into a new tar of rocksDBTarDirPath and answers its name. */
	public static String createTar() throws Exception
	{
		String tarFile = "rocksdbbackup_" + System.currentTimeMillis() + ".tar";
		new File(rocksDBTarDirPath).mkdirs();
		tar("-cf", rocksDBTarDirPath + File.separator + tarFile, ".");
		RocksDBARModule.setFileTransferData(new File(rocksDBTarDirPath, tarFile).length());
		return tarFile;
	}

	/** Unpacks the tar of rocksDBTarDirPath named tarFile into the backup directory. */
	public static boolean unTar(String tarFile)
	{
		try
		{
			new File(rocksDBBackupDirPath).mkdirs();
			tar("-xf", rocksDBTarDirPath + File.separator + tarFile);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB untar failed. tarFile=" + tarFile, e);
			return false;
		}
	}

	private static void tar(String... args) throws Exception
	{
		String[] command = new String[args.length + 3];
		command[0] = "tar";
		command[1] = "-C";
		command[2] = rocksDBBackupDirPath;
		System.arraycopy(args, 0, command, 3, args.length);
		Process tar = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(tar.getInputStream().readAllBytes());
		if(tar.waitFor() != 0)
		{
			throw new Exception("tar failed: " + output);
		}
	}

	/** Empties dir (the dir itself stays). */
	public static void clearDir(File dir)
	{
		File[] files = dir.listFiles();
		for(int i = 0; files != null && i < files.length; i++)
		{
			clearDir(files[i]);
			files[i].delete();
		}
	}

	public static synchronized void close()
	{
		if(backupEngine != null)
		{
			backupEngine.close();
			backupEngine = null;
		}
	}
}
