package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This class provides the api methods required for Thread aka Nested message handling.
 */
public class WmsThreadApi {

    private static Logger logger = Logger.getLogger(WmsThreadApi.class.getName());

    /**
     * This method is to send Thread message to Publisher.
     * @param msgtype
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void sendThreadChatMessage(int msgtype, Hashtable data_hash, String threadMsgUid, String threadChatid) throws IllegalArgumentException,WMSException 
    {
        sendThreadChatMessage(msgtype, data_hash, threadMsgUid, threadChatid, null);
    }

    /**
     * This method is to send Thread message to Publisher.
     * @param msgtype
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @param opr
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void sendThreadChatMessage(int msgtype, Hashtable data_hash, String threadMsgUid, String threadChatid, String opr) throws IllegalArgumentException,WMSException 
    {
       sendThreadChatMessage(msgtype, data_hash, threadMsgUid, threadChatid, opr, null);
    }

    /**
     * This method is to send Thread message to Publisher.
     * @param msgtype
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @param opr
     * @param servermsg
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void sendThreadChatMessage(int msgtype, Hashtable data_hash, String threadMsgUid, String threadChatid, String opr, Hashtable servermsg) throws IllegalArgumentException,WMSException 
    {
        // At least one of threadMsgUid and threadChatid must be non-empty; either alone is
        // accepted, and both are copied when both are given.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        // The caller's data_hash is changed in place, so the thread keys stay in it after this
        // call returns.
        if (!CommonUtil.isEmpty(threadChatid)) {
            data_hash.put("threadchatid", threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            data_hash.put("threadmsguid",  threadMsgUid);
        }

        // Always set, as the string "true" rather than a Boolean, whichever ids were supplied.
        data_hash.put("threadmsg", "true");

        WebMessanger.sendChatMessage(msgtype, data_hash, opr, servermsg);
    }

    /**
     * This method is to create the Thread/Nested Chat.
     * @param chat_hash - details that need to be passed to create thread chat.
     * @param threadchatid - id of the chat where this thread is created
     * @param threadMsgUid - original message id on which this thread is created.
     * @throws WMSException
     */
    public static Hashtable createThreadChat(Hashtable chat_hash, String threadchatid, String threadMsgUid) throws WMSException
    {
        // A caller-supplied "isthread" value is kept. This runs before the id checks, so chat_hash
        // is already changed even when one of the checks below throws.
        if(chat_hash.get("isthread") == null) {
            chat_hash.put("isthread", "true");
        }

        if (CommonUtil.isEmpty(threadchatid)) {
            throw new WMSException("Invalid parentchatid. " + threadchatid);
        }

        if (CommonUtil.isEmpty(threadMsgUid)) {
            throw new WMSException("Invalid threadmsguid. " + threadMsgUid);
        }

        Hashtable threadInfo = new Hashtable();

        // threadinfo is a one-entry map from parent chat id to message uid; for threadchatid "C1"
        // and threadMsgUid "M1" it is {C1=M1}, serialized to a string before it is stored.
        threadInfo.put(threadchatid, threadMsgUid);

        chat_hash.put("threadinfo", HttpDataWraper.getString(threadInfo));

        chat_hash.put("parentchatid", threadchatid);

        chat_hash.put("threadmsguid", threadMsgUid);

        return WebMessanger.createChat(chat_hash);
    }

    /**
     * This method is to Add a member to thread.
     * @param addDetails
     * @param threadMsgUid
     * @param threadChatid
     * @throws WMSException
     * @throws IllegalArgumentException
     */
    public static boolean addMemberInThread(Hashtable addDetails,String threadMsgUid,String threadChatid) 
            throws WMSException, IllegalArgumentException 
    {
        return addMemberInThread(addDetails,threadMsgUid,threadChatid, null);
    }

    /**
     * This method is to Add a member to thread with a display name map.
     * @param addDetails
     * @param threadMsgUid
     * @param threadChatid
     * @param dnamemap
     * @throws WMSException
     * @throws IllegalArgumentException
     */
    public static boolean addMemberInThread(Hashtable addDetails, String threadMsgUid, String threadChatid, Hashtable dnamemap) 
            throws WMSException, IllegalArgumentException
    {
        // Same rule as for sending: one id is enough, and addDetails is changed in place.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
           addDetails.put("threadmsguid", threadMsgUid);
        }

        if (!CommonUtil.isEmpty(threadChatid)) {
            addDetails.put("threadchatid", threadChatid);
        }

        addDetails.put("threadmsg", "true");

        return WebMessanger.addMember(addDetails, dnamemap);
    }

    /**
     * This method is to Add/Invite a member to/in thread.
     * @param chid
     * @param threadMsgUid
     * @param threadChatid
     * @param oprWmsid
     * @param membersToBeAdded
     * @param dnameOfMembersToAdded
     * @param additionalInfoForMembersAdded
     * @param silent
     * @throws Exception
     * @throws WMSApiException
     */
    public static void addMemberInThreadV2(String chid, String threadMsgUid, String threadChatid, 
            String oprWmsid, ArrayList<String> membersToBeAdded, Map<String, String> dnameOfMembersToAdded, 
                Map<String, Object> additionalInfoForMembersAdded, boolean silent) throws Exception, WMSApiException
    {
        // Delegates with timeOutInSeconds set to -1.
        addMemberInThreadV2(chid, threadMsgUid, threadChatid, oprWmsid, membersToBeAdded, dnameOfMembersToAdded, 
            additionalInfoForMembersAdded, silent, -1);
    }    

    /**
     * This method is to Add/Invite a member to/in thread.
     * @param chid
     * @param threadMsgUid
     * @param threadChatid
     * @param oprWmsid
     * @param membersToBeAdded
     * @param dnameOfMembersToAdded
     * @param additionalInfoForMembersAdded
     * @param silent
     * @param timeOutInSeconds
     * @throws Exception
     * @throws WMSApiException
     */
    public static void addMemberInThreadV2(String chid, String threadMsgUid, String threadChatid, 
            String oprWmsid, ArrayList<String> membersToBeAdded, Map<String, String> dnameOfMembersToAdded, 
                Map<String, Object> additionalInfoForMembersAdded, boolean silent, int timeOutInSeconds) throws Exception, WMSApiException
    {
        String extractedMetaData = null;
        int dataOrMetaOn = 0;
        // Unlike deleteMemberFromThreadV2, this V2 method reports missing ids as WMSException, not
        // IllegalArgumentException.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }
        // The thread keys go into a new table passed to WmsApi.addMemberV2, so no caller map is
        // changed here.
        Hashtable threadDetails = new Hashtable();

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            threadDetails.put("threadmsguid", threadMsgUid);
         }
     
        if (!CommonUtil.isEmpty(threadChatid)) {
            threadDetails.put("threadchatid", threadChatid);
        }
     
        threadDetails.put("threadmsg", "true");
        // extractedMetaData is always null and dataOrMetaOn always 0 on this path.
        WmsApi.addMemberV2(chid, oprWmsid, null, membersToBeAdded, dnameOfMembersToAdded, 
                additionalInfoForMembersAdded, silent, threadDetails, extractedMetaData, timeOutInSeconds, dataOrMetaOn, -1);
    }

    /**
     * This method is to Delete a member from thread.
     * @param deleteDetails
     * @param threadMsgUid
     * @param threadChatid
     * @throws WMSException
     * @throws IllegalArgumentException
     */
    public static boolean deleteMemberFromThread(Hashtable deleteDetails, String threadMsgUid, String threadChatid) 
            throws WMSException, IllegalArgumentException {
        return deleteMemberFromThread(deleteDetails, threadMsgUid, threadChatid, null);
    }

    /**
     * This method is to Delete a member from thread with a display name map.
     * @param deleteDetails
     * @param threadMsgUid
     * @param threadChatid
     * @param dnamemap
     * @throws WMSException
     * @throws IllegalArgumentException
     */
    public static boolean deleteMemberFromThread(Hashtable deleteDetails, String threadMsgUid, 
                    String threadChatid, Hashtable dnamemap) throws WMSException, IllegalArgumentException {
        // One id is enough, and deleteDetails is changed in place.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            deleteDetails.put("threadmsguid", threadMsgUid);
        }

        if (!CommonUtil.isEmpty(threadChatid)) {
            deleteDetails.put("threadchatid", threadChatid);
        }

        deleteDetails.put("threadmsg", "true");

        return WebMessanger.deleteMember(deleteDetails, dnamemap);
    }

    /**
     * Same as deleteMemberFromThread(), but deletes through WebMessanger.deleteMemberV2 and
     * throws IllegalArgumentException for missing thread ids.
     * @param deleteDetails
     * @param threadMsgUid
     * @param threadChatid
     * @param dnamemap
     * @throws IllegalArgumentException
     * @throws Exception
     * @throws WMSApiException
     */
    public static boolean deleteMemberFromThreadV2(Hashtable deleteDetails, String threadMsgUid, 
            String threadChatid, Hashtable dnamemap) throws IllegalArgumentException, Exception, WMSApiException {
        // Missing ids raise IllegalArgumentException here, while deleteMemberFromThread raises
        // WMSException for the same input.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new IllegalArgumentException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            deleteDetails.put("threadmsguid", threadMsgUid);
        }

        if (!CommonUtil.isEmpty(threadChatid)) {
            deleteDetails.put("threadchatid", threadChatid);
        }

        deleteDetails.put("threadmsg", "true");

        return WebMessanger.deleteMemberV2(deleteDetails, dnamemap);
    }

    /**
     * This method is to edit a Thread message.
     * @param msgUid
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void editThreadChatMessage(String msgUid, Hashtable data_hash, String threadMsgUid, String threadChatid) throws IllegalArgumentException,WMSException {
        editThreadChatMessage(msgUid, data_hash,  threadMsgUid,threadChatid, null);
    }

    /**
     * This method is to edit a Thread message.
     * @param msgUid
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @param appendHashData
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void editThreadChatMessage(String msgUid, Hashtable data_hash, String threadMsgUid, String threadChatid, Hashtable appendHashData) throws IllegalArgumentException,WMSException {
        // One id is enough; data_hash is changed in place before the edit is sent.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        if (!CommonUtil.isEmpty(threadChatid)) {
            data_hash.put("threadchatid", threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            data_hash.put("threadmsguid",  threadMsgUid);
        }
        data_hash.put("threadmsg", "true");
        WebMessanger.editChatMessage(msgUid, data_hash, appendHashData);
    }

    /**
     * This method is to delete Msg from a Thread.
     * @param msgUid
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void deleteThreadChatMessage(String msgUid, Hashtable data_hash, String threadMsgUid, String threadChatid) throws IllegalArgumentException,WMSException {
        // Delegates with delTime set to -1.
        deleteThreadChatMessage(msgUid, data_hash,  threadMsgUid,threadChatid, -1);
    }
    
    /**
     * This method is to delete Msg from a Thread.
     * @param msgUid
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @param delTime
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void deleteThreadChatMessage(String msgUid, Hashtable data_hash, String threadMsgUid, String threadChatid, long delTime) throws IllegalArgumentException,WMSException {
        // Delegates with infoVisibility set to true.
        deleteThreadChatMessage(msgUid, data_hash,  threadMsgUid,threadChatid, delTime, true);
    }
    
    /**
     * This method is to delete Msg from a Thread.
     * @param msgUid
     * @param data_hash
     * @param threadMsgUid
     * @param threadChatid
     * @param delTime
     * @param infoVisibility
     * @throws IllegalArgumentException
     * @throws WMSException
     */
    public static void deleteThreadChatMessage(String msgUid, Hashtable data_hash, String threadMsgUid, String threadChatid, long delTime, boolean infoVisibility) throws IllegalArgumentException,WMSException {

        // One id is enough; data_hash is changed in place before the delete is sent.
        if (CommonUtil.isEmpty(threadMsgUid) && CommonUtil.isEmpty(threadChatid)) {
            throw new WMSException("Invalid threadMsguid. " + threadMsgUid + " | Invalid threadChatid. " + threadChatid);
        }

        if (!CommonUtil.isEmpty(threadChatid)) {
            data_hash.put("threadchatid", threadChatid);
        }

        if (!CommonUtil.isEmpty(threadMsgUid)) {
            data_hash.put("threadmsguid",  threadMsgUid);
        }

        data_hash.put("threadmsg", "true");

        WebMessanger.deleteChatMessage(msgUid, data_hash, delTime, infoVisibility);
    }
    
    /**
     * This method is to create a bot only thread chat.
     * @param chat_hash
     * @param threadchatid
     * @param threadMsgUid
     * @throws WMSException
     */
    public static Hashtable createBotOnlyThreadChat(Hashtable chat_hash, String threadchatid, String threadMsgUid) throws WMSException
    {
        // Compared as strings, so an Integer or a String "type" both match. A missing type becomes
        // "null" and is rejected.
        if(!String.valueOf(ChatConstants.THREAD_CHAT).equals(""+chat_hash.get("type"))) {
            throw new WMSException("Unable to create Chat: chat type is not a threadchat");
        }
        
        // Set only after the type check passes, and only if the caller gave no value.
        if(chat_hash.get("isthread") == null) {
            chat_hash.put("isthread", "true");
        }

        if (CommonUtil.isEmpty(threadchatid)) {
            throw new WMSException("Invalid parentchatid. " + threadchatid);
        }

        if (CommonUtil.isEmpty(threadMsgUid)) {
            throw new WMSException("Invalid threadmsguid. " + threadMsgUid);
        }

        Hashtable threadInfo = new Hashtable();

        threadInfo.put(threadchatid, threadMsgUid);

        chat_hash.put("threadinfo", HttpDataWraper.getString(threadInfo));

        chat_hash.put("parentchatid", threadchatid);

        chat_hash.put("threadmsguid", threadMsgUid);
        
        Hashtable params = new Hashtable();
        params.put("type", "chat");
        // A missing creator is passed on as the string "null". Both "creator" and "wmsid" are
        // overwritten with the resolved id, so the serialized details carry that id.
        String wmsid =  CommonIamUtil.getWmsId(""+chat_hash.get("creator"));
        chat_hash.put("creator", wmsid);
        chat_hash.put("wmsid", wmsid);
        // Serialized at this point, so "newchat", "restore" and "chatid", which are added below,
        // are not part of this payload.
        params.put("details", HttpDataWraper.getString(chat_hash));
        // The getchid request uses the creator's wms id as its rkey_header; the createchat request
        // below uses the chat id instead.
        params.put("rkey_header", wmsid);
        String chatid = null;
        // Without a caller-given chid, a new one is fetched through the "getchid" dispatch. A
        // given chid is treated as a restore.
        if(chat_hash.get("chid") == null) {
            Hashtable chatdetails = (Hashtable)WmsApiDispatcher.dispatchNow(params, "getchid");
            // A reply without "chid" stops creation before anything is sent to createchat.
            if(chatdetails.get("chid") == null) {
                throw new WMSException("Unable to create Chat: chid null");
            }
            chatid = ""+chatdetails.get("chid");
            
            // "newchat" is copied only when the getchid reply has it, so a restore never carries
            // it.
            if(chatdetails.get("newchat") != null) {
                chat_hash.put("newchat", chatdetails.get("newchat"));
            }
        } else {
            chatid = ""+chat_hash.get("chid");
            chat_hash.put("restore", "true");
        }
        
        // Cloned so that "chatid" is not added to the caller's chat_hash. Hashtable.clone is
        // shallow, so nested values are still shared.
        Hashtable chatdetails = (Hashtable)chat_hash.clone();
        chatdetails.put("chatid", chatid);
        Hashtable params_c = new Hashtable();
        // Unlike the getchid request, the details are passed here as a Hashtable, not as a
        // serialized string.
        params_c.put("details", chatdetails);
        params_c.put("rkey_header", chatid);
        logger.info("Invoked createchat for chid: "+chatid);
        // Only createchat failures are counted in stats; a getchid failure above propagates
        // without being recorded.
        try {
            Hashtable result =(Hashtable)WmsApiDispatcher.dispatchNow(params_c, "createchat");
            return result;
        } catch (Exception ex) {
            // Records one failure, with the exception message, before the exception is rethrown
            // unchanged.
            StatsManager.addData("sync_response_failures",
                ConfManager.getProductId(), 
                "createchat",
                ConfManager.getLocalIP(),
                ex.getMessage(),1);
            throw ex;
        }
    }

}
