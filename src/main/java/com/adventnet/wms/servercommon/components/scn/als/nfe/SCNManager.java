/*
 * Keeps one SCNEngine per category.listener key for a product and routes registration, removal,
 * blocking, dispatch and response updates to the matching engine. Engines are created lazily on
 * first registration, using double-checked locking, and each gets a new DMTreeNode under the
 * shared exception node. Every engine shares the sentMap passed at construction. Most routing
 * methods do nothing when the key is absent; sendCBNotification instead marks the event
 * LISTENER_NOT_REGISTERED and throws. remove and resetEngine take the engine out of the map, so a
 * later registerIP for that key builds a fresh one.
 */
package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SCNManager {
	private static Logger logger=Logger.getLogger(SCNManager.class.getName());
	
	/**
	 * Keyed by category + "." + listener: category "chat" with listener "msg" gives "chat.msg",
	 * the same string callers pass as nfeEngine.
	 */
	private  ConcurrentHashMap<String,SCNEngine> nfeEngineMap=new ConcurrentHashMap<String,SCNEngine>();
	private String prd;
	/**
	 * Handed unchanged to every engine this manager creates.
	 */
	private ConcurrentHashMap<String,String> sentMap;
	private DMTreeNode scnExNode;
		
	protected SCNManager(String prd,ConcurrentHashMap<String,String> sentMap,DMTreeNode scnExNode)
	{
		this.prd=prd;
		this.sentMap=sentMap;
		this.scnExNode=scnExNode;
		logger.info("Nfe --> new NotificationManager started prd = "+this.prd);
	}
	
	protected void registerIP(CallBackSubscriber subscriber)
	{
		String category,listener;
		category=subscriber.getCategory();
		listener=subscriber.getListener();
		String engineName=category+"."+listener;
		// Unlocked lookup first, so registering against an existing engine never takes the lock.
		SCNEngine engine=this.nfeEngineMap.get(engineName);
		if(engine==null)
		{
			synchronized (nfeEngineMap) {
				// Rechecked under the lock so that two threads registering the same key cannot
				// both build an engine, with one overwriting the other in the map.
				engine=this.nfeEngineMap.get(engineName);
				if(engine==null) {
				DMTreeNode scnManagerNode=new DMTreeNode("SCNManager-"+this.prd,null,scnExNode);
			
				// The engine takes the subscriber's own prd, category and listener; this manager's
				// prd is used only in the tree node name.
				engine=new SCNEngine(subscriber.getPrd(),subscriber.getCategory(),subscriber.getListener(),sentMap,scnManagerNode);
				this.nfeEngineMap.put(engineName, engine);
				}
			}
		}
		// Runs outside the lock, for both newly built and existing engines.
		engine.registerIP(subscriber);
	}
	
	protected void removeIP(CallBackSubscriber subscriber)
	{
		String category,listener;
		category=subscriber.getCategory();
		listener=subscriber.getListener();
		String engineName=category+"."+listener;
		// With no engine for the key, nothing is removed and no engine is created.
		SCNEngine engine=this.nfeEngineMap.get(engineName);
		if(engine!=null)
		{
			engine.removeIP(subscriber);
		}
	}
	
	/**
	 * Unlike the subscriber overload, the caller passes the engine key directly.
	 */
	protected void removeIP(String nfeEngine,String appServerIP)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).removeIP(appServerIP);
		}
	}
	
	protected void block(String nfeEngine,String appserverIP)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).block(appserverIP);
		}
	}
	
	protected void unblock(String nfeEngine,String appserverIP)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).unblock(appserverIP);
		}
	}

	protected void remove(String nfeEngine)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			// The engine is drained while still in the map, then removed.
			nfeEngineMap.get(nfeEngine).drain();
			nfeEngineMap.remove(nfeEngine);
		}
	}
	
	/**
	 * Closes every engine but leaves each one in the map, so later calls still reach them.
	 */
	protected void close()
	{
		for(Map.Entry<String, SCNEngine> eN : nfeEngineMap.entrySet() )
		{
			eN.getValue().close();
		}
	}
	
	protected void close(String nfeEngine)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).close();
		}
	}

	protected void sendCBNotification(WMSServiceCBEvent cbEvent) throws WMSException
	{
		String nfeEngine=cbEvent.getEngine();
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).sendCBNotification(cbEvent);
		}
		else
		{
			// The error code is set on the event before throwing, so the caller can read it from
			// the event as well as from the exception.
			cbEvent.setErrorCode(WMSServiceCBConstants.ERROR.LISTENER_NOT_REGISTERED.getErrorCode());
			throw new WMSException("Engine - "+ nfeEngine+" is not registered");
		}
	}
	
	protected void updateResponse(String nfid,String appServerIP,String nfeEngine,String response)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).updateResponse(nfid,appServerIP,response);
		}
	}
	
	protected boolean drain(String nfeEngine)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).drain();
			return true;
		}
		return false;
	}

	protected boolean dropDispatchQueue(String nfeEngine)
	{
		if(nfeEngineMap.containsKey(nfeEngine))
		{
			nfeEngineMap.get(nfeEngine).dropDispatchQueue();
			return true;
		}
		return false;
	}

	/**
	 * Queued events per engine.
	 */
	protected HashMap<String, Integer> getQueueStats()
	{
		// A new map filled from the current sizes, so later queue changes are not reflected in it.
		HashMap<String, Integer> queueStats = new HashMap<String, Integer>();
		for(Map.Entry<String, SCNEngine> eN : nfeEngineMap.entrySet())
		{
			queueStats.put(eN.getKey(), eN.getValue().getQueueSize());
		}
		return queueStats;
	}

	/**
	 * Closes the engine and forgets it; the next registration of its app servers starts a new one.
	 */
	protected boolean resetEngine(String prd, String category, String listener)
	{
		// The engine is removed before it is closed, so a concurrent registerIP for this key
		// builds a new engine rather than reaching the closing one; prd is used only in the log.
		SCNEngine engine = nfeEngineMap.remove(category + "." + listener);
		if(engine == null)
		{
			return false;
		}
		engine.close();
		logger.info("Nfe --> engine reset prd = " + prd + " engine = " + category + "." + listener);
		return true;
	}

	protected HashMap<String, Integer> getIPSummary(String prd, String category, String listener)
	{
		SCNEngine engine = nfeEngineMap.get(category + "." + listener);
		// Returns null, not an empty map, when no engine exists for the key.
		return engine == null ? null : engine.getIPSummary();
	}
}
