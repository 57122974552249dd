package com.adventnet.wms.api;

import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Static entry points for Multi DC chats; each one adds flag keys to the caller's details table
 * and passes it to WebMessanger or the event dispatcher.
 */
public class MultiDCChatApi {
	/**
     * Creates Multi DC chat with the participant info and returns the result of the chat creation.
     * 
     * @param details A Hashtable containing following details
     *                "wmsid"       - to whom chat is to be created. This param is optional. If
     *                                not provided, self wmsid will be taken
     *                "orgdomain"   - orgdomain to which chat should be created. This is optional
     *                                parameter. If not provided, CustomerId will be taken.
     *                "refId"       - Ref Id of that chat which user wants to create,Optional
     *                "chid"        - Trid of chat, Optional
     *                "title"       - Title of chat,Optional
     * @param userProps A Hashtable containing following details
     *                "iamservicename" - servicename the user belongs.Optional
     *                "appservicename" - AppService Name of that User,Optional
     *                "region" - region the user belongs to,Optional
     *                "resource" - one of the active resource of the user,Optional
     *                "usertype" - valid types are normal, anonymous, bot, non-zuser and system ,Optional
     * @throws WMSException
     */
    public static Hashtable createMultiDCChat(Hashtable details, Hashtable<String, Hashtable> userProps) throws WMSException {
        // Both puts change the caller's details table, which keeps the added keys after the call.
        // Hashtable rejects null values, so a null userProps throws NullPointerException before
        // any chat is created.
        details.put("participantinfo", userProps);
        // The flag is the string "true", not a Boolean.
        details.put("multidcchat", "true");
        return WebMessanger.createChat(details);
    }
    
    /**
     * This api is used to add the member/bot in Multi DC Chat. 
     *
     * @param chid - chat id corresponding to which chat member is to be added
     * @param details A Hashtable containing following key values
     *                   "admins" - Optional parameter. wmsids having admin privileges should listed and should be a csv
     *                   "recipfrom" - Optional parameter if provided will not check from IAM.
     * @param userProps A Hashtable containing following details
     *                "iamservicename" - servicename the user belongs.Optional
     *                "appservicename" - AppService Name of that User,Optional
     *                "region" - region the user belongs to,Optional
     *                "resource" - one of the active resource of the user,Optional
     *                "usertype" - valid types are normal, anonymous, bot, non-zuser and system ,Optional
     * @throws IllegalArgumentException - when recipants is provided in parameters,recipants should be the key in userProps.keyset
     * @throws com.adventnet.wms.common.exception.WMSException
     */
    public static boolean addMembersInMultiDCChat(String chid, Hashtable details, Hashtable<String, Hashtable> userProps) throws WMSException, IllegalArgumentException {
        details.put("recipantsProps", userProps);
        details.put("chid", chid);
        details.put("multidcuser", "true");
        // The check runs after the three puts, so when it throws, details already holds
        // recipantsProps, chid and multidcuser. Recipients come only from the keys of userProps; a
        // recipants key set by the caller is rejected rather than merged.
        if(details.get("recipants") != null) {
            throw new IllegalArgumentException("Invalid param recipants");
        }
        return WebMessanger.addMember(details);
    }
        
    /**
     * This api is used to add list of member/bot in Multi DC Chat asynchronously by dispatching an addmember event.
     *
     * @param chid - chat id corresponding to which chat member is to be added
     * @param details A Hashtable containing following key values
     *                   "admins" - Optional parameter. wmsids having admin privileges should listed and should be a csv
     *                   "recipfrom" - Optional parameter if provided will not check from IAM.
     * @param userProps A Hashtable containing following details
     *                "iamservicename" - servicename the user belongs.Optional
     *                "appservicename" - AppService Name of that User,Optional
     *                "region" - region the user belongs to,Optional
     *                "resource" - one of the active resource of the user,Optional
     *                "usertype" - valid types are normal, anonymous, bot, non-zuser and system ,Optional
     * 
     * @param recipantsDname - display names of the new recipants.Optional
     */
    
   public static void addMembersInMultiDCChatAsync(String chid, Hashtable details, Hashtable<String, Hashtable> userProps, Hashtable<String, String> recipantsDname) throws WMSException, IllegalArgumentException {
        // These three keys match those set by addMembersInMultiDCChat.
        details.put("recipantsProps", userProps);
        details.put("chid", chid);
        details.put("multidcuser", "true");
        WmsEvent event = new WmsEvent();
        if (userProps.keySet() != null) {
            // The keys of userProps become the recipants value, so this async path sets that key
            // itself instead of rejecting it as addMembersInMultiDCChat does.
            String recipants = CommonIamUtil.getWmsIds(new ArrayList(userProps.keySet()));
            details.put("recipants", recipants);
            if (recipantsDname != null) {
                event.putData("recipantsdname", recipantsDname);
            } else {
                // Without supplied names, display names are looked up from the same recipants
                // string.
                event.putData("recipantsdname", CommonIamUtil.getDisplayName(CommonUtil.getHash(recipants)));
            }
        }
        event.setOpr("route.addmember");
        // chid is non-null here, since the Hashtable.put of chid above throws on a null value.
        event.setRKey("" + chid);
        // Thread chats replace the routing key set just above with ChatId.getRoutingChid(chid),
        // while the thread's own chid travels as the entity id.
        if (ChatId.isThreadChat(chid)) {
            event.setRKey(ChatId.getRoutingChid(chid));
            event.setEntityId("" + chid);
        }
        event.putData("details", details);
        // The outcome of the member add is not returned to the caller; this method ends once the
        // event is dispatched.
        WmsApiDispatcher.dispatch(event);
    }
}
