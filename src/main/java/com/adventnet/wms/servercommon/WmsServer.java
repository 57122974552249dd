package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.components.executor.DeferredExecutorService;
import com.adventnet.wms.servercommon.components.executor.TaskExecutorService;
import com.adventnet.wms.servercommon.components.executor.WMSTPExecutorFactory;
import com.adventnet.wms.servercommon.components.fs.FTSGetListener;
import com.adventnet.wms.servercommon.components.fs.FTSPutListener;
import com.adventnet.wms.servercommon.components.fs.FileSystem;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.WCPStreamEndpoint;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.SCBRedisHandler;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.logging.WmsLogger;
import com.adventnet.wms.servercommon.redis.WMSRedisCluster;
import com.adventnet.wms.servercommon.rocksdb.RocksDBListener;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.taskengine.TaskManager;
import com.adventnet.wms.servercommon.wdb.engine.WDBManager;
import com.zoho.wms.asyncweb.server.AsyncWebServerAdapter;

import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * Starts a server node on the home given by -Dserver.home (ServerUtil.serverHome):
 * the runtimes of conf/runtime.properties, with audits and grid-log lines sent to the adminurl of conf/dc.conf;
 * the task execution services (conf/taskmanager, conf/taskengine, conf/des, conf/wmstpexecutor.properties);
 * DC's conf from the admin server, then WCP (the servlets of conf/wcp.xml) with its stream endpoint on the
 * server's IP (-Dserver.ip) and the wcpport of conf/wcp.properties, FTS (its WCP servlet /fts) and the components
 * that ride on WCP; last the async web server with the servlets of conf/awsservlets.properties (/runtime, /grid, FTS's
 * internal/ftsput|ftsget). The web server's worker threads keep the node running.
 */
public class WmsServer
{
	private static final Logger logger = Logger.getLogger(WmsServer.class.getName());

	public static void main(String[] args) throws Exception
	{
		RuntimeAdmin.initialize(DC.getAdminUrl());
		WmsLogger.initialize(DC.getAdminUrl());

		// DES first: sequential engines start the deferred engines of their deferred tasks on its dispatcher
		DeferredExecutorService.initialise();
		TaskExecutorService.initialise();
		TaskManager.initialize();
		WMSTPExecutorFactory.initialize();
		WDBManager.initialize();

		if(!DC.loadConf())
		{
			logger.severe("Unable to load the conf of the admin server " + DC.getAdminUrl());
		}
		WCPDispatcher.initialize(false);
		WCPSessionManager.initialize();
		WCPStreamEndpoint.start(InetAddress.getByName(ServerUtil.getServerIP()), WCPConfManager.getWCPPort());
		FileSystem.registerFTS(true, true, new FTSGetListener(), new FTSPutListener());
		startComponents();

		AsyncWebServerAdapter.initialize();
		DC.setServerStartStatus(true);
		logger.info("Server node " + ServerUtil.getServerIP() + " of " + DC.getCluster() + " started from " + ServerUtil.serverHome);
	}

	/**
	 * The components that ride on WCP: the service callbacks to the app servers (with the redis of
	 * the inventory's subscriber "SCN"; none there, none started), and the listener by which a RocksDB store
	 * moves in an active replacement.
	 */
	private static void startComponents()
	{
		try
		{
			ServiceCBNotificationManager.initialise(new SCBRedisHandler(new WMSRedisCluster("SCN", "scn")));
		}
		catch(Exception e)
		{
			logger.info("Service callbacks not started: " + e.getMessage());
		}
		try
		{
			WCPDispatcher.registerListener("rocksdb", new RocksDBListener());
		}
		catch(Exception e)
		{
			logger.info("RocksDB replacement listener not registered: " + e.getMessage());
		}
	}
}
