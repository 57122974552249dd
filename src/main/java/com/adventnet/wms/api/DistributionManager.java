/*
 * Assigns API keys to servers of a grid distribution manager, which it looks up by API name, and
 * keeps this node known to the grid. The static block sets up the dispatcher, fetches the
 * distribution manager and starts a timer that sends "apiping" messages. Every server lookup
 * depends on that block having set the distribution manager. The two check methods respond to
 * events from HTTP by checking the WebSocket connection to the sender.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.internal.WebSocketAdapter;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.util.WCPAdminUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DistributionManager {

	private static final Logger logger = Logger.getLogger(DistributionManager.class.getName());
	
	/**
	 * Built once when the class loads, from the product id and the local IP; each ping sends it as
	 * "apikey".
	 */
	private static String routePath = "API_" + ConfManager.getProductId()+ "_" + ConfManager.getLocalIP();
	private static Timer profiler = new Timer("WmsApiprofiler");
	/**
	 * Delay before the first ping: five minutes in milliseconds.
	 */
	private static final long profileinterval = 5 * 60 * 1000L;

	public static final String AWSERVER = "AWSERVER";
	private static com.adventnet.wms.common.grid.DistributionManager distributionManager;
    
	public static String getRoutePath() {
		return routePath;
	}
	
	public static String getRandomServer() {
		return distributionManager.getServer(ConfManager.getAPIName());
	}
	
	public static String getAlternateServer(String server) {
		return distributionManager.getCurrentWCH(ConfManager.getAPIName()).getAlternateServer(server);
	}
	
	/**
	 * Each key gets its own getRandomServer() call, and keys that land on the same server are
	 * joined with commas. Example: keys a, b, c, where a and c get S1 and b gets S2, give
	 * {S1="a,c", S2="b"}. An empty table gives an empty result.
	 */
	public static Hashtable getServerHash(Hashtable rkeys)
	{
		Hashtable serverHash = new Hashtable();
		for (Enumeration e = rkeys.keys(); e.hasMoreElements(); ) {
			String rkey = (String)e.nextElement();
			String server = getRandomServer();
			String rlist = (String)serverHash.get(server);
			if (rlist == null) {
				rlist = rkey;
			}
			else {
				rlist = rlist+","+rkey;
			}
			serverHash.put(server, rlist);
		}
		return serverHash;
	}
	/**
	 * Same grouping as the Hashtable overload, with keys taken from CommonUtil.enumerate over the
	 * string.
	 */
	public static Hashtable getServerHash(String rkeys)
	{
		Hashtable serverHash = new Hashtable();
		Enumeration e;
		for (e = CommonUtil.enumerate(rkeys); e.hasMoreElements(); ) {
			String rkey = (String)e.nextElement();
			String server = getRandomServer();
			String rlist = (String)serverHash.get(server);
			if (rlist == null) {
				rlist = rkey;
			}
			else {
				rlist = rlist+","+rkey;
			}
			serverHash.put(server, rlist);
		}
		return serverHash;
	}

	/**
	 * Sends this node's blog, route path and serialized WCV as an immediate "apiping". Failures
	 * are only logged, so the timer keeps running.
	 */
	static class Pinger extends TimerTask {
		public void run() {
			try {
				Hashtable server = new Hashtable();
				server.put("blog", ConfManager.getBlog());
				server.put("apikey", getRoutePath());
				server.put("wcv", HttpDataWraper.getString(ConfManager.getWCV()));

				Hashtable params = new Hashtable();
				params.put("server", server);
				WmsApiDispatcher.dispatchNow(params, "apiping");
			}
			catch(Exception e){
				logger.warning("Exception occurred while pinging server"+e.getMessage());
			}
		}
	}

	static {
		try {
			WmsApiDispatcher.initializeWCPDispatcher();
			distributionManager = WCPAdminUtil.getDistributionManager(ConfManager.getAPIName());
			// First ping after profileinterval, then one every hour.
			profiler.scheduleAtFixedRate(new Pinger(), profileinterval, 60 * 60 * 1000L);
		} catch (Exception e) {
			logger.warning("Exception occurred during initialization" + e.getMessage());
		}
	}

	/**
	 * Acts only when "x-evtsrc" is "http". It joins "x-remotehost" with the adapter's port for
	 * that host, then checks that connection for the given server type. Any exception is dropped.
	 */
	public static void checkAndUpdateMPSCluster(WmsEvent event) {
		try {
			if (event.getDataAsString("x-evtsrc") != null && event.getDataAsString("x-evtsrc").equals("http")) {
				String remotehost = event.getDataAsString("x-remotehost");

				String type = event.getDataAsString("x-servertype");
				String remotewnet = remotehost+":"+WebSocketAdapter.getServerPort(remotehost);
				if(remotewnet!=null) {
					WebSocketAdapter.doConnectionCheck(remotewnet, type);
				}
			}
		} catch (Exception exp) {
		}
	}
	
	/**
	 * Same check as checkAndUpdateMPSCluster, with a FINE log of the event first.
	 */
	public static void checkAndUpdateDMS(WmsEvent event) {
		try {
			logger.log(Level.FINE, "DMS repair check invoked [{0}]", new Object[] {event});
			if (event.getDataAsString("x-evtsrc") != null && event.getDataAsString("x-evtsrc").equals("http")) {
				String remotehost = event.getDataAsString("x-remotehost");
				
				String type = event.getDataAsString("x-servertype");
				String remotewnet = remotehost+":"+WebSocketAdapter.getServerPort(remotehost);
				if(remotewnet!=null) {
					WebSocketAdapter.doConnectionCheck(remotewnet, type);
				}
			}
		} catch (Exception exp) {
		}
	}
}
