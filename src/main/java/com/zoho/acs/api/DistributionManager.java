/*
 * Picks the cluster server for each routing key and splits events per server. Loading the class
 * runs initializeWCPDispatcher once. When configuration enables WCP, it registers the meta and
 * callback listeners and creates the client connection pool. It then fills the server list from
 * the pool's seeds and starts StatsManager. refreshAcsCluster swaps in a new sorted server map and
 * key list. getServer rotates through that list with a shared counter, getServerHash groups keys
 * by the server chosen for each, and splitEvent turns each group into its own copy of the event.
 */
package com.zoho.acs.api;

import com.adventnet.wms.api.WmsProxyManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.WCPClientConnPoolConfig;
import com.zoho.acs.api.wcp.AcsWCPMetaListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distribution Manager
 * 
 */
public class DistributionManager 
{
	
	private static final Logger LOGGER = Logger.getLogger(DistributionManager.class.getName());
	
	/**
	 * Built once during class initialization, so later changes to the ConfManager values are not
	 * reflected here.
	 */
	private static String routePath = "ACSAPI_"+ConfManager.getPrd()+"_"+ConfManager.getLocalServer();
	// ACSAPI_<prd>_<server>
	
	private static boolean isrefreshing = false;
	/**
	 * Becomes true only after the pool is created and the callback listener is registered, and
	 * false when configuration disables WCP.
	 */
	private static boolean isWCPInitialized = false;
		
	private static com.zoho.acs.api.wcp.AcsWCPCallBackListener acsWcpCBListener = new com.zoho.acs.api.wcp.AcsWCPCallBackListener();
	private static AcsWCPMetaListener acsWcpMetaListener = new AcsWCPMetaListener();
	
	// Servers
	
	private static List<String>serversSet = null;
	/**
	 * Keys are seed host plus ":6060" and values are the seed's position in the fetched list;
	 * TreeMap keeps keys sorted, so the key list is in sorted order rather than seed order.
	 */
	private static NavigableMap<String,Integer> servers = new TreeMap<String,Integer>();
	/**
	 * incrementAndGet runs before the first read, so the first getServer call returns index 1, not
	 * 0.
	 */
	private static AtomicInteger serversMapIndex = new AtomicInteger(0);
	
	
	/**
	 * An exception here is logged rather than rethrown, so the class still loads with WCP marked
	 * uninitialized.
	 */
	static
	{
		try
		{
			
			initializeWCPDispatcher();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO,"[ACSAPI] VNR --> error initialzing Distribution manager, error="+e.getMessage(),e);
		}
	}
	
	public static void refreshAcsCluster()
	{
		
		// A call that arrives during a refresh keeps the current map and returns at once.
		if(isrefreshing)
		{
			LOGGER.info("[ACSAPI] SM --> Refreshing seed list in process, so returinig.....");
			return; //Request is already in progress
		}
		
		isrefreshing = true;
		List<String> seedsMapList=null;
		
		try {
			
			seedsMapList=WCPAPIDispatcher.getSeedsList(ConfManager.getWcpPoolName());
			
			LOGGER.info("[ACSAPI] SM --> refreshing seedsList :"+seedsMapList);
			
			if(!CommonUtil.isEmpty(seedsMapList))
			{
				NavigableMap<String,Integer> serversMap = new TreeMap<String,Integer>();
				
				// Example: seeds [b, a] give {"a:6060"=1, "b:6060"=0} and the key list ["a:6060",
				// "b:6060"].
				for(int i=0;i<seedsMapList.size();i++)
					serversMap.put(seedsMapList.get(i)+":6060",i);
					
				// The new map is filled completely before being assigned, so readers never see it
				// half built; an empty seed list keeps the previous servers.
				servers = serversMap;
				serversSet = new ArrayList<String>(servers.keySet());
								
			}
				else
					LOGGER.info("[ACSAPI] VNR --> seedsList is empty, hence not setting inside DistributionManager.");	
			
		} catch (Exception ex) {
			LOGGER.log(Level.INFO, "[ACSAPI] SM --> Exception while getting SeedsList Distribution manager, Exception="+ex.getMessage(), ex);
		}
		finally
		{
			// Cleared in finally so a failed refresh does not block later ones.
			isrefreshing = false;
		}
	}
	
	public static boolean initializeWCPDispatcher()
	{
		if(!ConfManager.useWCP())
		{
			LOGGER.info("[ACSAPI] VNR --> skipping initializing WCPAPIDispatcher");
			isWCPInitialized = false;
			return false;
		}
		
		LOGGER.info("[ACSAPI] VNR --> initializing WCPAPIDispatcher");
		// On failure, the method falls through and returns isWCPInitialized unchanged.
		if (!WCPAPIDispatcher.initialize())
		{
			LOGGER.info("[ACSAPI] VNR --> unable to initialze WCPCallbackListener");
		}
		else
		{
			LOGGER.info("[ACSAPI] VNR --> WCPAPIDispatcher initialized successfully");
			try
            {
		    	WCPAPIDispatcher.registerMetaListener(ConfManager.getApiName(), acsWcpMetaListener);
		    	LOGGER.info("[ACSAPI] VNR --> meta listener registered successfully, apiname="+ConfManager.getApiName());
            } catch (Exception e)
            {
            	LOGGER.log(Level.INFO,"[ACSAPI] VNR --> failed initializing meta listener, error="+e.getMessage(),e);
            	return false;
            }
            
			try
			{
				WCPAPIDispatcher.setProxy(WmsProxyManager.getProxy());
				new WCPClientConnPoolConfig(ConfManager.getWcpPoolName(), ConfManager.getWcpContext(),ConfManager.getPrd(), ConfManager.getApiName())
				.setAdminURL(ConfManager.getAdminServerWithPortForServerConfig())
				.setBuildLog(ConfManager.getBlog())
	        	.setIpQueueSize(ConfManager.getWCPDispatchQueueSize())
	        	.setNewConnThreshold(ConfManager.getWCPDispatcherThreadLoadFactor())
	        	.create();
				
				LOGGER.info("[ACSAPI] VNR --> connectionPool created successfully, poolName="+ConfManager.getWcpPoolName()+", wcpContext="+ConfManager.getWcpContext()+", prd="+ConfManager.getPrd()+", wcpDispatchQueueSize="+ConfManager.getWCPDispatchQueueSize()+", wcpDispatchThreadLoadFactor="+ConfManager.getWCPDispatcherThreadLoadFactor());
				
	        	// Registered only after the pool exists; any exception up to here leaves
	        	// isWCPInitialized false.
	        	WCPAPIDispatcher.registerCBListener(ConfManager.getWcpContext(), acsWcpCBListener);
	        	LOGGER.info("[ACSAPI] VNR --> CBListener registered successfully, wcpContext="+ConfManager.getWcpContext());
	        	
		        // Set before refreshing, so a refresh that finds no seeds still leaves WCP marked
		        // initialized, and a StatsManager failure does not change the result.
		        isWCPInitialized = true;
	        	refreshAcsCluster();
	        	
	        	try { StatsManager.initialize(); }
	        	catch(Exception e) { LOGGER.log(Level.INFO, "[ACSAPI] VNR --> error initializing StatsManager, error="+e.getMessage(),e); }
	        	
			}
			catch(Exception exp)
			{
				LOGGER.log(Level.INFO,"[ACSAPI] VNR --> unable to create connection pool, error="+exp.getMessage(),exp);
			}
	    	
		}
		
		return isWCPInitialized;
		
	}
	
	public static boolean isWCPInitialized()
	{
		return isWCPInitialized;
	}
	
	public static String getRoutePath()
	{
		return routePath;
	}
	
	public static String getServer(String rkey)
	{
		try
		{
			if(ConfManager.isDirectAcsAccess())
				return ConfManager.getAcsServer();
			
			// Round robin: with 3 servers, calls return indices 1, 2, 0, 1, 2, 0; reaching the
			// size resets the counter to 0.
			int index = serversMapIndex.incrementAndGet();
			
			if(index >= serversSet.size())
			{
				serversMapIndex.set(0);
				index = 0;
				
			}
	        
	        // A null list (no refresh has succeeded) or an empty one throws here; the catch
	        // triggers a refresh and returns null.
	        return serversSet.get(index);
			
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO,"[ACSAPI] VNR --> error getServer, refreshing cluster, rkey="+rkey+", error="+e.getMessage(),e);
			refreshAcsCluster();
			return null;
		}
		
	}
	
	public static String getAlternateServer(String server)
	{
		try
		{
			if(ConfManager.isDirectAcsAccess())
				return ConfManager.getAcsServer();
			
			// headMap holds the keys strictly below server; with keys a:6060, b:6060, c:6060,
			// "b:6060" gives "a:6060" and "a:6060" wraps to "c:6060".
			SortedMap<String,Integer> headMap = servers.headMap(server);
			
			if(headMap == null)
				return null;
			
			if(headMap.isEmpty())
				return servers.lastKey();
			else
				return headMap.lastKey();
		}
		catch(Exception exp)
		{
			LOGGER.log(Level.INFO,"[ACSAPI] VNR --> error while getting alternate server, server="+server+", error="+exp.getMessage(),exp);
			// Also reached when servers is empty, since lastKey then throws, so the caller gets
			// its own server back.
			return server;
		}
	}
	
	public static Hashtable getServerHash(Hashtable rkeys)
	{
		Hashtable serverHash = new Hashtable();
		
		// Only the keys of rkeys are used; its values are ignored.
		for(Enumeration e = rkeys.keys() ; e.hasMoreElements();)
		{
			String rkey = (String)e.nextElement();
			String server = getServer(rkey);
			if(server == null)
			{
				// Keys with no server are dropped from the result.
				continue;
			}
			
			String rlist = (String)serverHash.get(server);
			if(rlist == null)
			{
				rlist = rkey;
			}
			else
			{
				// Example: keys k1, k2, k3 placed on a, b, a give {a="k1,k3", b="k2"}.
				rlist += ","+rkey;
			}
			serverHash.put(server,rlist);
		}
		
		return serverHash;
	}
	
	public static Hashtable getServerHash(String rkeys)
	{
		Hashtable serverHash = new Hashtable();
		
		// Same grouping as the Hashtable overload, with keys taken from the string via
		// CommonUtil.enumerate.
		for(Enumeration e = CommonUtil.enumerate(rkeys) ; e.hasMoreElements();)
		{
			String rkey = (String)e.nextElement();
			String server = getServer(rkey);
			if(server == null)
			{
				continue;
			}
			
			String rlist = (String)serverHash.get(server);
			if(rlist == null)
			{
				rlist = rkey;
			}
			else
			{
				rlist += ","+rkey;
			}
			serverHash.put(server,rlist);
		}
		
		return serverHash;
	}
	
	public static Hashtable splitEvent(WmsEvent event)
	{
		Hashtable serverHash = getServerHash(event.getRKey());
		
		for(Enumeration e = serverHash.keys() ; e.hasMoreElements();)
		{
			String server = (String)e.nextElement();
			String rkeys = (String)serverHash.get(server);
			
			WmsEvent ev = event.duplicate();
			ev.setRKey(rkeys);
			
			// Replacing a value for an existing key does not change the table's structure, so the
			// enumeration stays valid; each value ends up as an event copy, not a key string.
			serverHash.put(server, ev);
		}
		
		return serverHash;
	}
	
}
