/*
 * Delivers service callback events to app servers over WCP and routes their responses back to the
 * server that raised them. dispatchCBEvent checks WCPConnectionInfo's in-memory cache for a local
 * connection to the event's product, app server and pool; if one is there it sends a WCPRequest
 * and records the ALS nfid against the request id in pendingMap until updateResponse clears it.
 * Otherwise it forwards the event to the ALS that Redis names, or hands a retry table to the
 * timeout listener. initialize must run before dispatching, since it creates the listener and
 * pending queue and replays events that shutDown saved there.
 */
package com.adventnet.wms.servercommon.components.scn.als.nfe;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.scn.ServiceCBNotificationManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.WCPConnectionInfo;
import com.adventnet.wms.servercommon.components.scn.als.wcp.listener.SCNCBResponseListener;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.DistributionManager;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.wcputil.WCPUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class responsible for WCP related activities including sending CB Event and response.
 *
 */
public class SCNDispatcher {
    
    private static Logger logger = Logger.getLogger(SCNDispatcher.class.getName());
    private static SCNCBResponseListener cbListener = new SCNCBResponseListener();
    /**
     * Maps an API name to its WCP pool name, built on first use as the API name plus "-servicecb";
     * for example "chat" becomes "chat-servicecb".
     */
    private static Map<String, String> poolNameMap = new ConcurrentHashMap<>();
    /**
     * Maps a source cluster to the pool "servicecb-<cluster>"; an entry is added only after that
     * pool has been created successfully.
     */
    private static Map<String, String> poolMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Read only when initialize builds the timeout listener, so setTimeOut has an effect only if
     * it is called before initialize.
     */
    private static long scnTimeout = 60000;
    private static SCNTimeOutListener listener;
    public static final String RKEY_DELIMITER = "-";
    /**
     * Holds ALS nfid to WCP request id for requests that were sent but are still waiting for a
     * response; shutDown persists whatever is left here.
     */
    private static ConcurrentHashMap<String, String>  pendingMap = new ConcurrentHashMap<>();
    private static BufferedQueue pendingQueue;

    
    public static void initialize(){
        listener = new SCNTimeOutListener(scnTimeout); 
        pendingQueue = new BufferedQueue(ServerUtil.dataHome+"newbqueue"+File.separator+"nfe_api"+File.separator+"pending_tmp", "nfe_pending", 1000, true, "SCN", "Pending Queue");    
       
        // Replays the serialized events that a previous shutDown stored; null entries are skipped,
        // and each event goes through normal dispatch again.
        while(!pendingQueue.isEmpty()){
            String str = (String)pendingQueue.get();
            if(str != null){
                WMSServiceCBEvent event = HttpDataWraper.getWMSServiceCBEvent(str);
                dispatchCBEvent(event);
            }
        }
    }
    
    /**
     * Called once a response arrives for the nfid, so that shutDown no longer saves the request
     * for replay.
     */
    public static void updateResponse(String nfid){
        pendingMap.remove(nfid);
    }
    
    /**
     * Sends the event over the local connection, redirects it to the ALS holding the connection,
     * or schedules a retry when no ALS holds it.
     * @param event 
     */
    public static boolean dispatchCBEvent(WMSServiceCBEvent event) {
        
        if(!poolNameMap.containsKey(event.getAPIName())) {
            poolNameMap.put(event.getAPIName(), new StringBuilder().append(event.getAPIName()).append(RKEY_DELIMITER).append("servicecb").toString());
        }

        // Checks only this server's cache, not Redis, so true means this process itself holds the
        // connection.
        boolean isConnPresent = WCPConnectionInfo.isConnPresent(event.getPrd(), event.getAppServerIp(), poolNameMap.get(event.getAPIName()));
        
        if(isConnPresent) {
            try {
                WCPRequest wcpRequest = new WCPRequest("scn/sendservicecb");
                wcpRequest.addParam("prd", event.getPrd());
                if(!CommonUtil.isEmpty(event.getALSNfid()))
                    wcpRequest.addParam("alsnfid", event.getALSNfid());
                wcpRequest.addParam("appserverip", event.getAppServerIp());
                if (event.getSourceIP() != null) {
                    wcpRequest.addHeader("x-cbevent-origin-ip", event.getSourceIP());
                }
                if (event.getNfid() != null) {
                    wcpRequest.addHeader("nfid", event.getNfid());
                }
                if (event.getSourceCluster() != null) {
                    wcpRequest.addHeader("cluster", event.getSourceCluster());
                }
                // The response flag is a string; it is only forwarded as a header when non-empty.
                if (!CommonUtil.isEmpty(event.isResponseEnabled())) {
                    wcpRequest.addHeader("isresponseenabled", event.isResponseEnabled());
                }

                //Setting Rkey
                String scnRkey = event.getSCNRkey();
                // Without an explicit key, the routing key is API, product, category and listener
                // joined by "-", e.g. "chat-p1-c2-l3".
                if (scnRkey == null) {
                    StringBuffer rkeyBuffer = new StringBuffer();
                    rkeyBuffer.append(event.getAPIName()).append(RKEY_DELIMITER).append(event.getPrd()).append(RKEY_DELIMITER).append(event.getCategory()).append(RKEY_DELIMITER).append(event.getListener());
                    scnRkey = rkeyBuffer.toString();

                }
                wcpRequest.setRkey(scnRkey);

                wcpRequest.setData(HttpDataWraper.getString(event));
                wcpRequest.setTimeOut((int) event.getTimeOut());

                WCPFuture future = WCPDispatcher.sendCBRequest(event.getAPINameForWCP(), event.getAppServerIp(), poolNameMap.get(event.getAPIName()), wcpRequest, cbListener);
                // Only events that carry an ALS nfid are tracked, so only those can be saved and
                // replayed at shutdown.
                String reqid = future.getRequest().getReqId();
                if(event.getALSNfid() != null){
                    pendingMap.put(event.getALSNfid(), reqid);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Nfe --> Exception in NotificationEngine wcp  dispatch apiname - " + event.getAPIName() + " prd - " + event.getPrd() + " ip = " + event.getAppServerIp(), ex);
                return false;
            }
        } else {
            // getALSIP may remove stale Redis entries for this server or for servers gone from the
            // cluster, checking up to three entries before returning null.
            String alsIP = WCPConnectionInfo.getALSIP(event.getPrd(), event.getAppServerIp(), poolNameMap.get(event.getAPIName()));
            if(alsIP != null) {
                try {
                    // The whole serialized event is forwarded to the owning ALS over the "scn-isc"
                    // pool; true here means it was handed off, not delivered to the app server.
                    WCPDispatcher.sendData("scn-isc", alsIP, 2, HttpDataWraper.getString(event));
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Nfe --> Exception in NotificationEngine wcp re-direction to another alsip=" + alsIP + " dispatch apiname - " + event.getAPIName() + " prd - " + event.getPrd() + " ip = " + event.getAppServerIp(),ex);
                    return false;
                }
                return true;
            } else {
                // No ALS holds the connection, so the target is described to the timeout listener
                // starting at retry count 1, and false tells the caller nothing was sent yet.
                Hashtable<String, String> table = new Hashtable<>();
                table.put("prd", event.getPrd());
                table.put("engine", event.getEngine());
                table.put("ip", event.getAppServerIp());
                table.put("poolname", poolNameMap.get(event.getAPIName()));
                table.put("retrycount", "1");
                listener.touch(table);
                return false;
            }
        }
        
        // True means the request was sent locally; it says nothing about whether a response has
        // arrived.
        return true;
    }

    /**
     * Routes the response back to the source server, locally, within the cluster or to another cluster.
     * @param event 
     */
    public static void dispatchCBResponse(WMSServiceCBEvent  event){
        
        // The response belongs to this server; it is passed on only when the event asked for one,
        // and otherwise dropped.
        if(SCNDistributionManager.getServerIp().equals(event.getSourceIP())){
            if(Boolean.parseBoolean(event.isResponseEnabled())){
                ServiceCBNotificationManager.handleResponse(event);
            }
        }
        else{
            // Same cluster: sent straight to the source server's address; a failure is only
            // logged, so the response is lost.
            if(DC.getCluster().equals(event.getSourceCluster())){
                try{
                    WCPDispatcher.sendData("scn-isc", event.getSourceIP(), 4, HttpDataWraper.getString(event));
                }catch(Exception ex){
                    logger.log(Level.WARNING, "Nfe --> Exception in dispatchToSourceALS wcp re-direction to another alsip=" + event.getSourceIP() + " dispatch apiname - " + event.getAPIName() + " prd - " + event.getPrd() + " ip = " + event.getAppServerIp(),ex);
                }
            }
            else{
                // Double-checked creation: the map is checked again under the per-pool lock so
                // only one thread creates the pool, and the lock is released in finally even if
                // creation throws.
                if(poolMap.get(event.getSourceCluster()) == null) {
                    String poolName = "servicecb-"+event.getSourceCluster();
                    try {
                        synchronized (WCPUtil.getCreateConnLock(poolName)) {
                            if(poolMap.get(event.getSourceCluster()) == null) {
                                try {
                                    new WCPConnPoolConfig(poolName, DC.getServertype(), WCPUtil.getServerType(event.getSourceCluster()), event.getSourceCluster()).setContext("scn/callback").create();
                                    poolMap.put(event.getSourceCluster(), poolName);
                                } catch (Exception ex) {
                                    logger.log(Level.SEVERE, "CB_ERR --> Unable to create connection pool cluster = " + event.getSourceCluster(), ex);
                                }
                            
                            }
                        }
                    } finally {
                        WCPUtil.releaseCreateConnLock(poolName);
                    }
                }
                try{
                    // With a routing key the pool picks the target by key; otherwise the source
                    // server is used if it is still in its cluster, else any server the pool
                    // chooses.
                    if(event.getRkey() != null){
                        WCPDispatcher.sendData(poolMap.get(event.getSourceCluster()), null, HttpDataWraper.getString(event), event.getRkey());
                    }
                    else{
                        if(DistributionManager.isServerPresent(event.getSourceCluster(), event.getSourceIP())){
                            WCPDispatcher.sendData(poolMap.get(event.getSourceCluster()), event.getSourceIP(), HttpDataWraper.getString(event));
                        }
                        else{
                            WCPDispatcher.sendData(poolMap.get(event.getSourceCluster()), HttpDataWraper.getString(event));
                        }
                    }
                }catch(Exception ex){
                    logger.log(Level.WARNING, "Nfe --> Exception in dispatchToSourceALS wcp re-direction to source ip ="+ event.getSourceIP() + " dispatch apiname - " + event.getAPIName() + " prd - " + event.getPrd() + " ip = " + event.getAppServerIp(),ex);
                }    
            }
            
        }

    }
    
    public static void setTimeOut(long timeout){
        scnTimeout = timeout;
    }
    
    public static void shutDown(){
        // Each pending request is found by its request id and its data, the serialized event, is
        // written to the pending queue, which initialize decodes and dispatches on the next start.
        for(Map.Entry<String, String> entry :pendingMap.entrySet()){
            String wcpReqid = entry.getValue();
            WCPRequest request = WCPSessionManager.getWCPFutureObj(wcpReqid).getRequest();
            String data = request.getData();
            pendingQueue.add(data);
        }
    }
}
