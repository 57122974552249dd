/*
 * Routes service callback notifications to one SCNManager per product key (prd), which is created
 * the first time a subscriber for that prd registers. initialise sets up the WCP session listener,
 * the "scn-isc" connection pool, the "scn/callback" message listener, two servlet paths and the
 * dependency-matrix node that each new manager receives, so it should run before registerIP. All
 * managers share one sentMap, and updateResponse uses it to find the engine for a notification id.
 * For an unknown prd, most methods do nothing or return false or null; sendCBNotification throws
 * instead.
 */
package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.scn.als.wcp.listener.ServiceMessageListener;
import com.adventnet.wms.servercommon.components.scn.als.wcp.listener.WCPAPISessionListener;
import com.adventnet.wms.servercommon.components.scn.als.wcp.servlet.RegisterNFSubscriber;
import com.adventnet.wms.servercommon.components.scn.als.wcp.servlet.ServiceMessageServlet;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCNExecutorService {

	private static Logger logger = Logger.getLogger(SCNExecutorService.class.getName());
    /**
     * Holds one manager per prd. Entries are added only in registerIP and never removed in this
     * class, so a get after containsKey finds a manager.
     */
    private static ConcurrentHashMap<String, SCNManager> nfeManagerMap = new ConcurrentHashMap<String,SCNManager>();
    /**
     * The same map instance is passed to every manager. updateResponse reads it by nfid to get an
     * engine name, and isPendingResponse checks it for a key.
     */
    private static ConcurrentHashMap<String, String> sentMap = new ConcurrentHashMap<String,String>();
    /**
     * Stays null until initialise runs, so a manager created earlier would receive a null node.
     */
    private static DMTreeNode scnExNode = null;
    
    public static boolean initialise() throws Exception {
    	boolean wcpSessionListenerState = WCPSessionManager.registerSessionListener(new WCPAPISessionListener());
        logger.info("SCNExecutorService--> WCP Session listener initialized "+wcpSessionListenerState);
        int status = 0;
        try {
            // If create throws, status keeps its starting value of 0 in the log line below.
            status = new WCPConnPoolConfig("scn-isc", DC.getServertype(), DC.getServertype(), DC.getCluster())
            .setContext("scn/callback")
            .enableAR(true)
            .setClientAsNIO()
            .create();
        } catch (Exception e) {
            // WCP queues a pool it could not make now (no seeds before the admin's grid access key)
            // and makes it later.
            logger.log(Level.WARNING, "SCNExecutorService--> scn-isc pool not created now", e);
        }

        WCPSessionManager.registerListener("scn/callback", new ServiceMessageListener());
        WCPSessionManager.setCBResponseHandlerPoolSize(5, 15);
        
        logger.info("SCNExecutorService--> WCP Connection Pool created status="+status);

        WCPServletMapper.addServlet("scn/registerservicecb", RegisterNFSubscriber.class.getName());
        WCPServletMapper.addServlet("scn/sendcbtoals", ServiceMessageServlet.class.getName());
        
        DMTreeNode wmsNode =  DMTree.getWMSComponentNode();
        // Each manager created later hangs under this node, which is parented on the WMS component
        // node.
        scnExNode = new DMTreeNode("SCNExecutorService", null, wmsNode);
        
    	logger.info("SCNExecutorService--> Initialised successfully");
        // Returns true even when pool creation failed, because that failure is only logged as a
        // warning.
        return true;
    }
    
    public static void registerIP(CallBackSubscriber subscriber) {
		String prd = subscriber.getPrd();
    	SCNManager manager = nfeManagerMap.get(prd);
		
    	// The unlocked get keeps registrations for known prds off the lock. The second get under
    	// the lock ensures two threads registering a new prd share one manager.
    	if(manager == null) {
    		synchronized(nfeManagerMap) {
    			// another thread may have created the manager meanwhile
    			manager = nfeManagerMap.get(prd);
    			if(manager == null) {
    				manager = new SCNManager(prd, sentMap, scnExNode);
    				nfeManagerMap.put(prd, manager);
    			}
    		}
    	}
    	
		// Runs outside the lock, so registrations for different prds do not wait on each other.
		manager.registerIP(subscriber);
	}

	public static void removeIP(CallBackSubscriber subscriber) {
		String prd = subscriber.getPrd();
    	SCNManager manager = nfeManagerMap.get(prd);
    	
    	if(manager != null) {
    		manager.removeIP(subscriber);
    	}
	}

	/**
	 * The call is skipped when engine is null or no manager exists for prd.
	 */
	public static void removeIP(String prd, String engine, String appServerIP) {
    	
    	if(engine != null && nfeManagerMap.containsKey(prd)) {
    		nfeManagerMap.get(prd).removeIP(engine, appServerIP);
    	}
	}

	public static void block(String prd, String engine, String appServerIP) {
		
		if(engine != null && nfeManagerMap.containsKey(prd)) {
    		nfeManagerMap.get(prd).block(engine, appServerIP);
    	}
	}

	public static void unblock(String prd, String engine, String appServerIP) {
		// Unlike block, exceptions from the manager are caught and logged here, so callers never
		// see them.
		try {
		    if(engine != null && nfeManagerMap.containsKey(prd)) {
		        nfeManagerMap.get(prd).unblock(engine, appServerIP);
		    }
		} catch (Exception e) {
		    logger.log(Level.SEVERE, "SCNError--> Exception unblocking appserver ip = "+appServerIP+" prd = "+prd, e);
		}
	}

	public static void sendCBNotification(WMSServiceCBEvent event) throws WMSException {
		String prd = event.getPrd();
		
		if(nfeManagerMap.containsKey(prd)) {
			nfeManagerMap.get(prd).sendCBNotification(event);
		} else {
		    // The error code is set on the event before throwing, so a caller still holding the
		    // event can read why it failed.
		    event.setErrorCode(WMSServiceCBConstants.ERROR.PRD_NOT_REGISTERED.getErrorCode());
			throw new WMSException("Prd - "+prd+"or listener - "+event.getListener()+" not registered");
		}
	}

	public static void updateResponse(String prd, String nfid, String appServerIP, String response){
		// If nfid has no sentMap entry, engine is null and the response is dropped without notice.
		String engine = sentMap.get(nfid);
		
		if(engine != null && nfeManagerMap.containsKey(prd)) {
			nfeManagerMap.get(prd).updateResponse(nfid, appServerIP, engine, response);
		}
	}

	public static void remove(String prd, String engine){
		if(nfeManagerMap.containsKey(prd)) {
			nfeManagerMap.get(prd).remove(engine);
		}
	}

	/**
	 * Closes each manager but leaves it in the map, so later calls still reach the closed
	 * managers.
	 */
	public static void close(){
	    for(Map.Entry<String, SCNManager> entry:nfeManagerMap.entrySet()) {
	        entry.getValue().close();
	    }
	}
	
	public static void close(String prd, String engine){
		if(nfeManagerMap.containsKey(prd)) {
			nfeManagerMap.get(prd).close(engine);
		}
	}

	public static boolean drain(String prd, String engine) {
		if(nfeManagerMap.containsKey(prd)) {
			return nfeManagerMap.get(prd).drain(engine);
		}
        
        // False here means no manager exists for prd, which is not the same as the manager
        // reporting failure.
        return false;
	}
	
    public static HashMap<String, HashMap<String, Integer>> getQueueStats() {
	    // Built fresh on each call and keyed by prd, with each inner map supplied by that prd's
	    // manager.
	    HashMap<String, HashMap<String, Integer>> queueStats = new HashMap<String, HashMap<String,Integer>>();
	    for(Map.Entry<String, SCNManager> entry:nfeManagerMap.entrySet()) {
	        queueStats.put(entry.getKey(), entry.getValue().getQueueStats());
	    }
	    return queueStats;
    }

    public static boolean isPendingResponse(String nfid) {
        return sentMap.containsKey(nfid);
    }
    
    public static boolean dropDispatchQueue(String prd, String engine) {
        if(nfeManagerMap.containsKey(prd)) {
            return nfeManagerMap.get(prd).dropDispatchQueue(engine);
        }
        
        return false;
    }
    
    public static boolean resetEngine(String prd, String category, String listener) {
		if(nfeManagerMap.containsKey(prd)) {
			// prd is passed on again alongside category and listener.
			return nfeManagerMap.get(prd).resetEngine(prd,category,listener);
		}
        
        return false;
		
	}

	public static HashMap<String, Integer> getIPSummary(String prd, String category, String listener) {
		if(nfeManagerMap.containsKey(prd)) {
			return nfeManagerMap.get(prd).getIPSummary(prd,category,listener);
		}
		
		// Returns null rather than an empty map when prd has no manager, so callers must check for
		// it.
		return null;
	}
}
