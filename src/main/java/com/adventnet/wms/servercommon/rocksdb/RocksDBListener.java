/*
 * Handles restore-related WCP messages for RocksDB. On type 101, a server whose mode is 2 clears
 * the backup directory, untars the data payload, initializes RocksDBBackupManager, executes the
 * restore and re-initializes RocksDBManager, in that order. It replies to the sender with 103 on
 * success or with 104 at the first step that fails. Types 103 and 104 are forwarded to
 * RocksDBCommunicator when the mode is 1, and every other type is only logged.
 */
package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.zoho.wms.wcp.common.callback.WCPListener;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RocksDBListener implements WCPListener {
	private static final Logger LOGGER = Logger.getLogger(RocksDBListener.class.getName());

	public RocksDBListener()
	{
	}

	@Override
	public void onMessage(String source, int dataType, String data) {
		LOGGER.log(Level.INFO, "SNA-- RocksDBListener.OnMessage dataType:{0}, data:{1}", new Object[]{dataType, data});
		switch(dataType)
		{
		case 101: // init restore process
			try
			{
				/* check server mode */
				if(ARManager.getServerMode() == 2)
				{
					/* clear dir*/
					RocksDBBackupManager.clearDir(new File(RocksDBBackupManager.rocksDBBackupDirPath));

					/* untar file*/
					if(!RocksDBBackupManager.unTar(data))
					{
						LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore init - untar failed");
						// The reply goes to the host part of source, so "host:port" becomes
						// "host", on the rocksdbconpool pool; the "data" payload is a fixed
						// string.
						WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 104, "data");
						return;
					}

					/* initialize backup manager*/
					if(!RocksDBBackupManager.initialize())
					{
						LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore init - backupmanager failed to initialize");
						WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 104, "data");
						return;
					}

					/* execute restore */
					if(!RocksDBBackupManager.executeRestore())
					{
						LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore init - Execute Restore failed");
						WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 104, "data");
						return;
					}

					/* initialize rocksdb */
					LOGGER.log(Level.INFO, "SNA-- initializing rocksdb");
					if(!RocksDBManager.initialize(true))
					{
						LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore init - RocksDB initialize failed");
						WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 104, "data");
						return;
					}

					LOGGER.log(Level.INFO, "SNA-- sending restore success response");
					WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 103, "data");


				}
				else
				{
					// In any other mode the request is dropped with a warning and no reply is
					// sent.
					LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore message sent to wrong machine");
				}
			}
			catch(Exception e)
			{
				// An exception from any step, including clearDir, still sends 104; if sending that
				// reply fails, the failure is only logged.
				LOGGER.log(Level.WARNING, "SNA-- Exception while handing restore init request", e);
				try
				{
					WCPDispatcher.sendData("rocksdbconpool", source.split(":")[0], 104, "data");
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "SNA-- Exception while sending restore failure response", ex);
				}
			}
			break;
		case 103: // restore success
		case 104: // restore failure
			if(ARManager.getServerMode() == 1)
			{
				LOGGER.log(Level.INFO, "SNA-- RocksDB - Notifying restore status to Communicator");
				// dataType is passed through unchanged, so the communicator tells success from
				// failure by 103 versus 104.
				RocksDBCommunicator.notifyRestoreComplete(dataType);
			}
			else
			{
				LOGGER.log(Level.WARNING, "SNA-- RocksDB - restore completion message sent to wrong machine");
			}
			break;
		default:
			LOGGER.log(Level.WARNING, "SNA-- RocksDB - Invalid Datatype received by RocksDBListener");
		}
	}

	/**
	 * Forwarded messages are not handled; null is returned for every pool and map.
	 */
	@Override
	public Hashtable handleForward(String poolName,Hashtable map) {
		return null;
	}

	/**
	 * Send errors reported for this pool are ignored.
	 */
	@Override
	public void onError(String poolName, int datatype, String dest, String error) {
	}
}
