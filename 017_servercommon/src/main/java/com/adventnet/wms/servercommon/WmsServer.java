package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.zoho.wms.asyncweb.server.AsyncWebServerAdapter;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Starts a server node on the home given by -Dserver.home (ServerUtil.serverHome):
 * the runtimes of conf/runtime.properties, with audits sent to the adminurl of conf/dc.conf,
 * then the async web server with the servlets of conf/awsservlets.properties (/runtime among them).
 * The web server's worker threads keep the node running.
 */
public class WmsServer
{
	private static final Logger logger = Logger.getLogger(WmsServer.class.getName());

	public static void main(String[] args) throws Exception
	{
		Properties dcconf = ServerUtil.getProperties(ServerUtil.serverHome + File.separator + "conf" + File.separator + "dc.conf");
		RuntimeAdmin.initialize(dcconf == null ? null : dcconf.getProperty("adminurl"));
		AsyncWebServerAdapter.initialize();
		logger.info("Server node " + ServerUtil.getServerIP() + " started from " + ServerUtil.serverHome);
	}
}
