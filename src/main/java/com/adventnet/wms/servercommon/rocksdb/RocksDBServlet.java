package com.adventnet.wms.servercommon.rocksdb;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.grid.ar.ARManager;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.io.File;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The WCP servlet "rocksdb" (conf/wcp.xml): the steps that the replaced node's RocksDBCommunicator asks of the node
 * taking over its RocksDB store (header opr). datahome answers this node's data home (and makes this node's pool for
 * RocksDBListener's answers); on a node taking over (server
 * mode 2) untar unpacks the tar named by the data into the emptied backup directory, init restores the latest backup
 * and opens the stores, write applies a write batch (Base64 data) and verify answers the verification record. The
 * steps answer true or false.
 */
public class RocksDBServlet implements WCPServlet
{
	private static final Logger LOGGER = Logger.getLogger(RocksDBServlet.class.getName());

	@Override
	public void wcpService(WCPRequest request, WCPResponse response) throws Exception
	{
		String opr = request.getHeader("opr"), answer = "false";
		if("datahome".equals(opr))
		{
			// the replaced node's first request: the pool of RocksDBListener's answers is made here
			RocksDBCommunicator.pool();
			answer = ServerUtil.dataHome;
		}
		else if(ARManager.getServerMode() != 2)
		{
			LOGGER.log(Level.WARNING, "SNA-- RocksDB - {0} request sent to a node that does not take over", opr);
		}
		else if("untar".equals(opr))
		{
			RocksDBBackupManager.clearDir(new File(RocksDBBackupManager.rocksDBBackupDirPath));
			answer = String.valueOf(RocksDBBackupManager.unTar(request.getData()));
		}
		else if("init".equals(opr))
		{
			answer = String.valueOf(RocksDBBackupManager.initialize() && RocksDBBackupManager.executeRestore() && RocksDBManager.initialize(true));
		}
		else if("write".equals(opr))
		{
			answer = String.valueOf(RocksDBManager.write(Base64.getDecoder().decode(request.getData())));
		}
		else if("verify".equals(opr))
		{
			answer = RocksDBManager.getVerificationRecord();
		}
		response.setResponseData(answer);
		response.sendResponse();
	}
}
