package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.wrappers.ContactList;
import com.adventnet.wms.api.wrappers.PresenceKey;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class UserPresenceApi {

private static Logger logger=Logger.getLogger(UserPresenceApi.class.getName());
    
    protected static void addContacts (PresenceKey presenceKey, ContactList contactList, long ttl, boolean overwrite, Hashtable<String, String> forwardEvent)throws Exception, WMSApiException {

        String wmsid = presenceKey.getWmsid();
        if (contactList == null || contactList.isEmpty()) {
            throw new Exception("contact list can't be null or empty");
        }

        WmsEvent event = new WmsEvent();
        event.setOpr("pubsubstatus.addpresencecontacts");
        // The routing key is the owner's wmsid, so all contact changes for one user carry the same
        // key.
        event.setRKey(wmsid);
        event.putData("wmsid", wmsid);
        event.putData("presencekey", presenceKey.toString());
        event.putData("ttl", ttl);
        event.putData("contactlist", contactList.getSerializedEventData());
        // initMode 1 means the stored contacts are overwritten (restoreContacts); 0 means they are
        // added to the existing set (public addContacts).
        event.putData("initMode", overwrite? 1 : 0);  // init is overwrite
        
        // The forward-event hash is added only when given. Without it, the event has no
        // forwardeventhash field.
        if(forwardEvent != null){
        	event.putData("forwardeventhash", forwardEvent);	
        }
        
        WmsApiDispatcher.dispatch(event);

    }

    /**
     * @param presenceKey presenceKey
     * @param contactList contactList
     * @param ttl ttl
     * @throws Exception
     * @throws WMSApiException
     */
    public static void addContacts (PresenceKey presenceKey, ContactList contactList, long ttl)throws Exception, WMSApiException {
        addContacts(presenceKey, contactList, ttl, false, null);

    }
    /**
     * This method is used to replace the contacts of a given user.
     * @param presenceKey - user presence information.
     * @param contactList , List of contacts
     * @param ttl - time to live
     * @param forwardEvent - context info
     * @throws Exception
     * @throws WMSApiException
     */
    public static void restoreContacts(PresenceKey presenceKey, ContactList contactList, long ttl, Hashtable<String, String> forwardEvent) throws Exception, WMSApiException {
        addContacts(presenceKey, contactList, ttl, true, forwardEvent);

    }

    protected static void removeContacts(PresenceKey presenceKey, List<String> contactList, boolean forceRemove) throws Exception,WMSApiException {
        String wmsid = presenceKey.getWmsid();
        // When forceRemove is true the null/empty check is skipped, so removePresenceKey can send
        // an empty list with removeMode 1. Callers passing false must supply at least one contact.
        if(!forceRemove) {
        if (contactList == null || contactList.isEmpty()) {
            throw new Exception("contact list can't be null or empty");
        }
        }
        WmsEvent event = new WmsEvent();
        event.setOpr("pubsubstatus.removepresencecontacts");
        event.setRKey(wmsid);
        event.putData("wmsid", wmsid);
        event.putData("presencekey", presenceKey.toString());
        event.putData("contactlist", contactList);
        event.putData("removeMode", forceRemove ? 1 : 0);
        WmsApiDispatcher.dispatch(event);

    }
    /**
     * @param presenceKey presenceKey
     * @param contactList contactList
     * @throws Exception
     * @throws WMSApiException
     */
    public static void removeContacts (PresenceKey presenceKey, List<String> contactList)throws Exception,WMSApiException {
        removeContacts(presenceKey, contactList, false);
    }

    /**
     * @param presenceKey presenceKey
     * @throws Exception
     * @throws WMSApiException
     */
    public static void removePresenceKey (PresenceKey presenceKey)throws Exception,WMSApiException {
        // An empty list with forceRemove true sets removeMode 1. This is the only path that gets
        // past the empty-list check in removeContacts.
        removeContacts(presenceKey, new ArrayList(), true);
    }

    /**
     * Api returns status of the list of userIds passed as parameter.
     * Maximum limit of contact-list is set to 200
     * If the maximun limit is exceeded, Exception will throw
     * @param contactList : Lists of contacts whose status is required.
     * @return status of each contact
     * @throws Exception
     * @throws WMSApiException
     */
    public static Hashtable<String, Hashtable<String, String>> getContactStatus(final ArrayList<String> contactList) throws Exception, WMSApiException{
        if(CommonUtil.isEmpty(contactList)){
            throw new IllegalArgumentException("contactList can't be null or empty. "+contactList);
        }
        // At most 200 contacts are allowed. For example, 200 is accepted and 201 is rejected
        // before the cache is queried.
        if(contactList.size() >  200){
            throw new IllegalArgumentException("ContactsList size Exceeded. ContactList size : "+contactList.size()+". Allowed Size is 200");
        }
        // The status is read from the presence cache, and no event is dispatched.
        return WmsPresenceCache.getContactStatus(contactList);
    }
    
    /**
     * Pushes the status of the given contacts to the given session.
     * At most 25 contacts are allowed.
     * @param sessionId
     * @param wmsid
     * @param contactsList
     * @throws Exception 
     * @throws WMSApiException 
     */
    private static void pushContactsStatus(final String sessionId, final String wmsid, final ArrayList<String> contactsList) throws Exception, WMSApiException{
        if(CommonUtil.isEmpty(sessionId)){
            throw new IllegalArgumentException("sessionId can't be null or empty. "+sessionId);
        }
        
        if(CommonUtil.isEmpty(wmsid)){
            throw new IllegalArgumentException("wmsid can't be null or empty. "+wmsid);
        }
        
        if(CommonUtil.isEmpty(contactsList)){
            throw new IllegalArgumentException("contactList can't be null or empty. "+contactsList);
        }
        
        // At most 25 contacts are allowed, so 26 or more are rejected before any event is built.
        if(contactsList.size() > 25){
            throw new IllegalArgumentException("ContactsList size Exceeded. ContactList size : "+contactsList.size()+". Allowed Size is 25");
        }
        
        WmsEvent event = new WmsEvent();
        event.setOpr("pubsubstatus.pushcontactsstatus");
        event.setRKey(wmsid);
        event.putData("wmsid", wmsid);
        event.putData("sid", sessionId);
        // The list is sent as a single string rather than as a list value.
        event.putData("contactlist", CommonUtil.getString(contactsList));
        WmsApiDispatcher.dispatch(event);
    }
    /**
     * Opens a POST request carrying the subscribers data of the given user and returns the connection.
     *
     * @param wmsid
     * @param forwardEvent
     * @return the opened connection
     */

    public static URLConnection postSubscribersData(String wmsid, Hashtable<String, String> forwardEvent) throws Exception, WMSApiException{
    	HttpConnection con=null;
		try {
			con = new HttpConnection(getUserUrl("postsubscriberdata", wmsid));
		} catch (Exception e) {
			StatsManager.addData("sync_response_failures", ConfManager.getProductId(), "getServer", ConfManager.getLocalIP(), e.getMessage(),1);
			throw e;
		}
		con.addParameter("wmsid", wmsid);
		con.addParameter("prd", ConfManager.getProductId());
		if(forwardEvent!=null){
			con.addParameter("forwardeventhash",HttpDataWraper.getString( forwardEvent));
		}

                // If the signature cannot be obtained, the failure is only logged. The request
                // still goes out without the iscsignature parameter.
                try{
                 String secret= CommonIamUtil.getISCSignature();
                con.addParameter("iscsignature",secret);
                }catch(Exception ex){
               logger.info("Exception while getting isc signature "+ex.getMessage());
                }
		return con.getConnection(true);
    }
    /**
     * This will fetch the subscribers data of the userId requested
     * GET request
     * @param wmsid
     * @param lastModifiedTime
     * @return the response stream
     * @throws Exception
     * @throws WMSApiException
     */
   
    public static InputStream fetchSubscribersData(String wmsid,long lastModifiedTime)throws Exception, WMSApiException{
		
    	 return getStream(DistributionManager.getRandomServer(), wmsid, "fetchsubscriberdata", lastModifiedTime);
	
     }
    
    /**
     * Method to make GET request to the http server and return the response as input stream.
     * @param ip
     * @param rkey
     * @param url
     * @param lastModifiedTime
     * @return the response stream
     * @throws WMSException
     */

    private static InputStream getStream(String ip, String rkey, String url, long lastModifiedTime) throws WMSException {
		// The timing covers building the request and opening the stream. If getStream throws, no
		// stats are recorded.
		long starttime = System.currentTimeMillis();
		HttpConnection con=null;
		con = new HttpConnection("http://"+ip+"/"+url);

		con.addParameter("rkey", rkey);
		con.addParameter("lmtime", lastModifiedTime);

		// This nop.nop event does no work of its own. It carries the route path, product id and
		// the wcv header along with the GET request.
		WmsEvent evt = new WmsEvent();
		evt.setOpr("nop.nop");
		evt.updateRoute(DistributionManager.getRoutePath());
		evt.putData("prd", ConfManager.getProductId());
		evt.putHeader("wcv",  HttpDataWraper.getString(Long.valueOf(ConfManager.getWCV())));

		con.addParameter("event", evt);


                // As in postSubscribersData, a signature failure does not stop the request; it is
                // sent without iscsignature.
                try{
                 String secret= CommonIamUtil.getISCSignature();
                con.addParameter("iscsignature",secret);
                }catch(Exception ex){
               logger.info("Exception while getting isc signature "+ex.getMessage());
                }

		con.setProxy(WmsProxyManager.getProxy());

		InputStream responseStream = con.getStream();
		long endtime = System.currentTimeMillis();
		StatsManager.addData("sync_calls", ConfManager.getProductId(), url, "HTTP", ConfManager.getLocalIP(), (endtime-starttime),1);
		StatsManager.addData("sync_calls_dispersion", ConfManager.getProductId(), url, "HTTP", (endtime-starttime));
		return responseStream;
	}
    
    /**
     * @param fn
     * @param wmsid
     * @return url of the given function on a random server
     */

    private static String getUserUrl(String fn, String wmsid) {
    	// The server is chosen at random on every call, so two calls for the same user may reach
    	// different servers.
    	String url = "http://"+DistributionManager.getRandomServer()+"/"+fn;
		return url;
	}
    
    // API for adding and removing members in one call

    /**
     * This function can be used to add new contacts to the contact list and remove specific contacts from the list in a single event.
     * @param presenceKey-  Key for contact list
     * @param additionList - List of contacts to be added or overwriiten to the current set of contacts.
     * @param ttl -  how long the contacts can persist in the contact list before expiry
     * @param evictionList -  Contacts to be removed from the contact list.
     * @throws Exception
     * @throws WMSApiException
     */

    public static void evictAndAddPresenceContacts (PresenceKey presenceKey, ContactList additionList, long ttl, List<String> evictionList)throws Exception, WMSApiException {
        // Only the named contacts are evicted here (removeMode 0), so an empty eviction list is
        // rejected rather than treated as "remove nothing".
        if(evictionList == null || evictionList.isEmpty()){
            throw new Exception("Eviction contact list can't be null or empty");
        }
	removeAndAddPresenceContacts(presenceKey, additionList, ttl, evictionList, false);
	
}

/**
 * This function can be used to add new contacts to the contact list and remove the old content in a single event.
 * @param presenceKey  - Key for contact list
 * @param additionList -  - List of contacts to be added to the current set of contact.
 * @param ttl - how long the contacts can persist in the contact list before expiry
 * @throws Exception
 * @throws WMSApiException
 */

    public static void removeAndAddPresenceContacts (PresenceKey presenceKey, ContactList additionList, long ttl)throws Exception, WMSApiException {
	// This passes an empty eviction list with forceRemove true, so removeMode is 1 and the old
	// content is removed. Compare evictAndAddPresenceContacts, which requires explicit evictions
	// and sends removeMode 0.
	removeAndAddPresenceContacts(presenceKey, additionList, ttl, new ArrayList(), true);
	
}

    protected static void removeAndAddPresenceContacts (PresenceKey presenceKey, ContactList contactList, long ttl, List<String> evictionList, boolean forceRemove)throws Exception, WMSApiException {

        // The addition list must be non-empty on both paths, even when old content is being
        // removed.
        if (contactList == null || contactList.isEmpty()) {
            throw new Exception("Addition contact list can't be null or empty");
        }
        String wmsid = presenceKey.getWmsid();

        WmsEvent event = new WmsEvent();
        event.setOpr("pubsubstatus.evictandaddpresencecontacts");
        event.setRKey(wmsid);
        event.putData("wmsid", wmsid);
        event.putData("presencekey", presenceKey.toString());
        event.putData("ttl", ttl);
        event.putData("tobeadded", contactList.getSerializedEventData());
        event.putData("tobeevicted", evictionList);
        event.putData("removeMode", forceRemove ? 1 : 0);
        WmsApiDispatcher.dispatch(event);

    }
    /**
     * This method is used to update the name of a contact in the owner's presence contacts.
     * @param presenceKey - presence keys of the owner, may be null
     * @param ownerWmsid - primary user id who already added contact users datas.
     * @param contactWmsid - Contact users data which need to be updated.
     * @param modifiedContactName - new name of the contact
     * @throws WMSException
     */
    public static void updateContactName(ArrayList<PresenceKey> presenceKey,String ownerWmsid,String contactWmsid, String modifiedContactName) throws WMSException{

        if(CommonUtil.isEmpty(ownerWmsid) || CommonUtil.isEmpty(contactWmsid) || 
                                CommonUtil.isEmpty(modifiedContactName))
            throw new WMSException("Essential data cannot be null/empty.");
       // A user cannot be renamed in their own contact list, so identical owner and contact ids
       // are rejected.
       if(ownerWmsid.equals(contactWmsid))
            throw new WMSException("Owner Wmsid and Contact Wmsid cannot be same.");
        WmsEvent event = new WmsEvent();
        // The event is routed by the owner's id, since the change is made to the owner's contacts.
        event.setRKey(ownerWmsid);
        event.setOpr("pubsubstatus.updatepresencecontactname");
        event.putData("wmsid", ownerWmsid);
        event.putData("contactwmsid", contactWmsid);
        event.putData("modifiedcontactname", modifiedContactName);
        // The presence keys are sent only when given. Otherwise the event has no presencekey
        // field.
        if(presenceKey != null)
        	event.putData("presencekey",CommonUtil.getString(presenceKey));
        WmsApiDispatcher.dispatch(event);
    }
    
}
