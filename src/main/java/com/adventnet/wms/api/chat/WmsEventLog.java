/*
 * Creates, appends to and reads back an event chat through WmsApiDispatcher. createLog makes two
 * requests in order: it asks for a raw chat id, wraps it into a product-scoped chid with the
 * restore key, then registers the chat. addEvent and getLog address an existing chat only by its
 * chid, each building a details Hashtable for the dispatcher.
 */
package com.adventnet.wms.api.chat;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.WmsApiDispatcher;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsEventLog {
    
    private static final Logger LOGGER = Logger.getLogger(WmsEventLog.class.getName());
    
    public static Hashtable createLog( String wmsid, String restoreKey) throws WMSException
    {
    	
    	// Both values go into the requests, so null is rejected up front with an unchecked
    	// exception instead of reaching the dispatcher.
    	if (wmsid == null || restoreKey == null) {
    		 throw new IllegalArgumentException("WMSID or restoreKey shouldn't be null");
    	}
        Hashtable<String, String> details = new Hashtable<>();
        details.put("creator", wmsid);
        details.put("recipants", wmsid);
        details.put("type", String.valueOf(ChatConstants.EVENT_CHAT));
        
        Hashtable<String, String> params = new Hashtable<>();
        params.put("details", HttpDataWraper.getString(details));
        
        Hashtable chat = (Hashtable) WmsApiDispatcher.dispatchNow(params, "getchid");//get the event chat ID
        LOGGER.log(Level.INFO, "new ChatID details: {0}", chat);
        // A reply without chid means no chat was allocated, so the method stops before sending the
        // second request.
        if (chat.get("chid") == null) {
            throw new WMSException("Unable to create Event Chat: chid null");
        }
        String chid = String.valueOf(chat.get("chid"));
        // The raw id is combined with the product id and restoreKey, and this composed value, not
        // the raw one, is sent as chid.
        chid = new ChatId(ConfManager.getProductId(), chid, restoreKey).get();

        // details is reused, so the second request still carries creator, recipants and type
        // alongside the new keys.
        params = new Hashtable<>();
        details.put("prd", ConfManager.getProductId());
        details.put("wmsid", wmsid);
        details.put("newchat", "true");
        details.put("chid",chid);
        params.put("details", HttpDataWraper.getString(details));
        return  (Hashtable) WmsApiDispatcher.dispatchNow(params, "createeventchat");
    }
    
    public static void addEvent(String chid,String wmsid, String eventMsg) throws WMSException {
        
        Hashtable details = new Hashtable();
        details.put("chid", chid);
        details.put("msg", eventMsg);
        details.put("wmsid", wmsid);
        details.put("sender", wmsid);
        WmsEvent event = new WmsEvent();
        // The chat id serves as both the routing key and the entity id of the event.
        event.setRKey(chid);
        event.setEntityId(chid);
        event.putData("details", details);
        WmsApiDispatcher.dispatchNow(event, "addeventchatmessage");
    }
    
    public static InputStream getLog(String chid) throws WMSException {
        Hashtable details = new Hashtable();
        details.put("chid", chid);
        details.put("transcript", "binary");//to indicate it to be transcript
        details.put("isjson", "true");
        // Whichever server DistributionManager picks serves the transcript, and the stream is
        // returned unread, so closing it falls to the caller.
        return WmsApiDispatcher.getStream(DistributionManager.getRandomServer(), details, "gettranscript");
    }
}
