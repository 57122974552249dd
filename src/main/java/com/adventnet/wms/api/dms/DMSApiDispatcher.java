/*
 * Sets up the outbound WCP connection pool that DMS push messages are sent over, and records the
 * result in a static flag. DMSApiPush reads that flag straight after calling in. The pool's name
 * is the DMS API context plus "-pushmsg", which is the exact name DMSApiPush.sendMessage targets
 * for self-connection sends.
 */
package com.adventnet.wms.api.dms;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.WmsProxyManager;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSApiDispatcher 
{
	private static final Logger LOGGER = Logger.getLogger(DMSApiDispatcher.class.getName());	
	/**
	 * Package-visible so DMSApiPush can read it. It becomes true only at the end of a fully
	 * successful setup, and every other path resets it to false.
	 */
	static boolean isWCPDispatcherInitialised = false;
	
	/**
	 * Synchronized so that concurrent senders cannot build the pool at the same time. A later call
	 * repeats the whole setup whenever WCPAPIDispatcher.initialize returns true again.
	 */
	public static synchronized void initializeWCPDispatcher()
	{
		try
		{
			if(WCPAPIDispatcher.initialize())
			{
				// Set before the pool is created so the admin URL is already in place when
				// create() runs.
				System.setProperty("scbn.adminurl", ConfManager.getWmsAdminServer());
				WCPAPIDispatcher.setProxy(WmsProxyManager.getProxy());
				WCPClientConnPoolConfig dmsapiConnectionPool = new WCPClientConnPoolConfig(DMSConfManager.getDMSApi() +"-pushmsg", DMSConfManager.getDMSApi() +"-pushmsgengine", ConfManager.getProductId(), DMSConfManager.getDMSApi());
				dmsapiConnectionPool.setAdminURL(ConfManager.getWmsAdminServer());
				dmsapiConnectionPool.setBuildLog(ConfManager.getBlog());
				dmsapiConnectionPool.create();
				dmsapiConnectionPool.setResponseHandlerPoolSize(1, 3);
				WCPAPIDispatcher.registerMetaListener(DMSConfManager.getDMSApi(), new DMSMetaListener());
				// Recorded under the product id with the tag "self", matching the self-connection
				// route.
				DMSUtil.addDMSConnectionStat(ConfManager.getProductId(), "self");
				LOGGER.info("DMSAPI--> WCPDispatcher initialized successfully");
				isWCPDispatcherInitialised = true;
				return;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error in intialising dmsapidisatcher", e);	
		}		
		// Reached when initialize returns false or when any step above throws.
		isWCPDispatcherInitialised = false;
	}
}
