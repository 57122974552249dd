/*
 * Keeps one SCNManager per product in a static map, and hands each subscriber, event, response,
 * block and drain call to the manager of the event's or caller's product. initialise sets up the
 * WCP connection pool, listeners and servlets through which registrations, events and responses
 * arrive, and creates the node used as parent for new managers. That node is set only by
 * initialise, so a manager created earlier gets null as its parent. Calls for a product with no
 * manager are ignored, except sendCBNotification, which throws, and drain, which returns false.
 * All managers share one nfid-to-engine sentMap, so a response can be matched to the engine that
 * sent it.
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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCNExecutorService {

    private static Logger logger = Logger.getLogger(SCNExecutorService.class.getName());

    /**
     * Managers are added by registerIP and are not removed anywhere in this class.
     */
    private static ConcurrentHashMap<String, SCNManager> nfeManagerMap = new ConcurrentHashMap<>();
    // sent map will contain nfid -> engine
    private static ConcurrentHashMap<String, String> sentMap = new ConcurrentHashMap<>();

    private static DMTreeNode scnExNode;

    /**
     * Returns true once every step has run. Any exception is logged and gives false, and the steps
     * already done stay in place.
     */
    public static boolean initialise() {
        try {
     
            boolean wcpSessionListenerState = WCPSessionManager.registerSessionListener(new WCPAPISessionListener());
            logger.info("SCNExecutorService--> WCP Session listener initialized "+wcpSessionListenerState);

            // The pool's context matches the listener path registered next, "scn/callback".
            int status = new WCPConnPoolConfig("scn-isc", DC.getServertype(), DC.getServertype(), DC.getCluster())
                    .setContext("scn/callback")
                    .enableAR(true)
                    .create();

            WCPSessionManager.registerListener("scn/callback", new ServiceMessageListener());
            WCPSessionManager.setCBResponseHandlerPoolSize(5, 15);
            logger.info("SCNExecutorService--> WCP Connection Pool created status="+status);
            logger.info("SCNExecutorService--> Initialised successfully");

            WCPServletMapper.addServlet("scn/registerservicecb",RegisterNFSubscriber.class.getName());
    		WCPServletMapper.addServlet("scn/sendcbtoals",ServiceMessageServlet.class.getName());

            DMTreeNode wmsNode = DMTree.getWMSComponentNode();
            scnExNode = new DMTreeNode("SCNExecutorService", null, wmsNode);

            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "SCNError--> Exception inside initialisation of SCNExecutorService", e);
        }
        return false;
    }

    /**
     * Double-checked creation: the unlocked get covers the usual case, and the second get under
     * the lock stops two threads registering the same new product from creating two managers.
     */
    public static void registerIP(CallBackSubscriber subscriber) {
        String prd = subscriber.getPrd();

        SCNManager manager = nfeManagerMap.get(prd);
        if (manager == null) {
            synchronized (nfeManagerMap) {
                manager = nfeManagerMap.get(prd);
                if (manager == null) {
                    manager = new SCNManager(prd, sentMap, scnExNode);
                    nfeManagerMap.put(prd, manager);
                }
            }
        }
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
     * A null engine or an unknown product is ignored; block and unblock follow the same rule.
     */
    public static void removeIP(String prd, String engine, String appServerIP) {
        if (engine != null && nfeManagerMap.containsKey(prd)) {
            nfeManagerMap.get(prd).removeIP(engine, appServerIP);
        }
    }

    public static void block(String prd, String engine, String appServerIP) {
        if (engine != null && nfeManagerMap.containsKey(prd)) {
            nfeManagerMap.get(prd).block(engine, appServerIP);
        }
    }

    /**
     * Unlike block, this catches and logs exceptions, so a failed unblock does not reach the
     * caller.
     */
    public static void unblock(String prd, String engine, String appServerIP) {
        try{
            if (engine != null && nfeManagerMap.containsKey(prd)) {
                nfeManagerMap.get(prd).unblock(engine, appServerIP);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "SCNError--> Exception unblocking appserver ip = " + appServerIP +" prd = "+prd, e);
        }
    }

    /**
     * Sets PRD_NOT_REGISTERED on the event before throwing, so a caller that catches the exception
     * can read the error code from the event.
     */
    public static void sendCBNotification(WMSServiceCBEvent event) throws WMSException {
        String prd = event.getPrd();
        if (nfeManagerMap.containsKey(prd)) {
            nfeManagerMap.get(prd).sendCBNotification(event);
        } else {
            event.setErrorCode(WMSServiceCBConstants.ERROR.PRD_NOT_REGISTERED.getErrorCode());
            throw new WMSException("Prd - " + prd + "or listener - " + event.getListener() + " not registered");
        }
    }

    /**
     * The nfid is looked up in sentMap, where an engine stored it on a successful send; an unknown
     * nfid or product means the response is dropped.
     */
    public static void updateResponse(String prd, String nfid, String appServerIP, String response) {
        String engine = sentMap.get(nfid);

        if(engine != null && nfeManagerMap.containsKey(prd)) {
            nfeManagerMap.get(prd).updateResponse(nfid, appServerIP, engine, response);
        }
    }

    public static void remove(String prd, String engine) {
        if (nfeManagerMap.containsKey(prd)) {
            nfeManagerMap.get(prd).remove(engine);
        }
    }

    /**
     * Closes every manager; the map keeps them.
     */
    public static void close(){
        for(Map.Entry<String, SCNManager> entry: nfeManagerMap.entrySet()){
            entry.getValue().close();
        }
    }

    public static void close(String prd, String engine){
        if(nfeManagerMap.containsKey(prd)){
            nfeManagerMap.get(prd).close(engine);
        }
    }

    /**
     * false means no manager exists for the product; otherwise the manager's result is returned.
     */
    public static boolean drain(String prd, String engine){
        if(nfeManagerMap.containsKey(prd)){
            return nfeManagerMap.get(prd).drain(engine);
        }
        return false;
    }
}
