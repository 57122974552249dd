/*
 * Builds a WmsEvent describing a call and its two participants, sends it synchronously to the TURN
 * service and returns the reply table of domains. The four public request methods funnel into
 * requestDomains and differ only by operation name; the convenience overloads wrap their arguments
 * in a TurnCallDetails with geofencing off and no country lists. dispatchSyncRequest chooses
 * between a pooled request built by getWCPRequest and a direct dispatch to a configured server.
 */
package com.adventnet.wms.api.zvp.calls;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.Dispatcher;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.zvp.ZVPAPIConstants;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZVPTurnAPI {
    private static final Logger LOGGER = Logger.getLogger(ZVPTurnAPI.class.getName());

    /**
     * Both call-id overloads build the same TurnCallDetails with geofencing disabled and null
     * country lists before delegating.
     */
    public static Hashtable requestTurnDomain(String callid, TurnUserDetails callerDetailsObj, TurnUserDetails calleeDetailsObj) {
        TurnCallDetails callDetailsObj = new TurnCallDetails(callid, false, null, null, callerDetailsObj, calleeDetailsObj);
        return requestTurnDomain(callDetailsObj);
    }

    public static Hashtable requestStunDomain(String callid, TurnUserDetails callerDetailsObj, TurnUserDetails calleeDetailsObj) {
        TurnCallDetails callDetailsObj = new TurnCallDetails(callid, false, null, null, callerDetailsObj, calleeDetailsObj);
        return requestStunDomain(callDetailsObj);
    }

    public static Hashtable requestTurnDomain(TurnCallDetails callDetailsObj){
       return requestDomains(callDetailsObj, ZVPAPIConstants.DirectCallAPIConstants.REQUEST_TURN_DOMAIN.getApiName());
    }

    public static Hashtable requestStunDomain(TurnCallDetails callDetailsObj){
       return requestDomains(callDetailsObj, ZVPAPIConstants.DirectCallAPIConstants.REQUEST_STUN_DOMAIN.getApiName());
    }

    /**
     * Returns null on any exception, including a reply that is not a Hashtable, and also when the
     * reply lacks an entry for a participant that was sent, so callers must check for null rather
     * than catch errors.
     */
    private static Hashtable requestDomains(TurnCallDetails callDetailsObj, String opr){
        try{
            String prd=ConfManager.getWmsProductId();
            WmsEvent event =  new WmsEvent();
            event.setOpr(opr);
            event.putData("prd",prd);

            TurnUserDetails callerDetailsObj = callDetailsObj.getCallerDetails();
            TurnUserDetails calleeDetailsObj = callDetailsObj.getCalleeDetails();

            //Required data to fetch TURN compatible domains or STUN domains
            event.putData("callid", callDetailsObj.getCallId());
            event.putData("isgeofencingenabled", callDetailsObj.isGeoFencingEnabled());

            // Collects the user ids actually put into the event; the reply is accepted only if its
            // keys include every one of them, and a shared caller and callee id is held once.
            HashSet<String> addedUserIds = new HashSet<>();

            // A participant is sent only with a non-null, non-empty user id; its other fields are
            // added one by one and skipped when null, and the callee block below follows the same
            // rule.
            if(callerDetailsObj!=null && callerDetailsObj.getUserId()!=null && !callerDetailsObj.getUserId().isEmpty()){
                event.putData("callerid", callerDetailsObj.getUserId());
                addedUserIds.add(callerDetailsObj.getUserId());
                if(callerDetailsObj.getIPAddress()!=null) {
                    event.putData("caller_ipaddress", callerDetailsObj.getIPAddress());
                }
                if(callerDetailsObj.getIAMLocation()!=null) {
                    event.putData("caller_iam_location", callerDetailsObj.getIAMLocation());
                }
                if(callerDetailsObj.getVersion()!=null) {
                event.putData("caller_versionid", callerDetailsObj.getVersion());
                }
                if(callerDetailsObj.getOrgID()!=null) {
                    event.putData("caller_orgid", callerDetailsObj.getOrgID());
                }
            }
            if(calleeDetailsObj!=null && calleeDetailsObj.getUserId()!=null && !calleeDetailsObj.getUserId().isEmpty()){
                event.putData("calleeid", calleeDetailsObj.getUserId());
                addedUserIds.add(calleeDetailsObj.getUserId());
                if(calleeDetailsObj.getIPAddress()!=null) {
                    event.putData("callee_ipaddress", calleeDetailsObj.getIPAddress());
                }
                if(calleeDetailsObj.getIAMLocation()!=null) {
                    event.putData("callee_iam_location", calleeDetailsObj.getIAMLocation());
                }
                if(calleeDetailsObj.getVersion()!=null) {
                    event.putData("callee_versionid", calleeDetailsObj.getVersion());
                }
                if(calleeDetailsObj.getOrgID()!=null) {
                    event.putData("callee_orgid", calleeDetailsObj.getOrgID());
                }
            }

            if(callDetailsObj.getSelectedGeoFencedCountryList()!=null){
                event.putData("selectedCountryList", callDetailsObj.getSelectedGeoFencedCountryList());
            }

            if(callDetailsObj.getExcludedGeoFencedCountryList()!=null){
                event.putData("excludedCountryList", callDetailsObj.getExcludedGeoFencedCountryList());
            }

            Hashtable<String, Hashtable> data = (Hashtable) dispatchSyncRequest(event);

            // Example: caller u1 and callee u2 require reply keys u1 and u2; with an empty callee
            // id only u1 is required; with neither sent the set is empty and any non-null reply
            // passes.
            if(data!= null && data.keySet().containsAll(addedUserIds)){
                return data;
            }
        }catch(Exception e){
           LOGGER.log(Level.SEVERE, "Exception in requestDomains", e);
    
        }
        return null;
    }
    
    public static Object dispatchSyncRequest(WmsEvent event) throws Exception{
        // Uses the pooled path only when the TURN pool has a configuration and the feature switch
        // is on; otherwise the event goes straight to the configured TURN server.
        if(WCPAPIDispatcher.getConnPoolConfig(ConfManager.getZVPTurnPoolName())!=null && ConfManager.isTurnWCPAPIEnabled()){
            event.updateRoute(DistributionManager.getRoutePath());
            // The operation name is passed as the request URI, so the configured default URI in
            // getWCPRequest applies only when the operation is null.
            WCPFuture future = WCPAPIDispatcher.sendRequest(ConfManager.getZVPTurnPoolName(),getWCPRequest(event, event.getOpr()),null);

            // Blocks until the pooled response arrives, then deserializes its payload back into an
            // object.
            WCPResponse response= future.get();
            return HttpDataWraper.getObject(response.getResponseData());     
        }else{

            return Dispatcher.dispatchNow(ConfManager.getZVPTurnServer(), event, event.getOpr(), true);
        }
    }

    /**
     * @param event incoming event
     * @param uri null or actual url
     *
     */
    public static WCPRequest getWCPRequest(WmsEvent event, String uri){
        uri = (uri!= null) ? uri : ConfManager.getZVPTurnWCPURI();
        WCPRequest request = new WCPRequest(uri);
        // Serializes the whole event into a single event parameter and, when a callid is present,
        // uses it as the request's routing key so requests for one call share that key.
        request.addParam("event", HttpDataWraper.getString(event));
        if(event.isDataExists("callid")){
            request.setRkey((String)event.getData("callid"));
        }
        return request;
    }
}
