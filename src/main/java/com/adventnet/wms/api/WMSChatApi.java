package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.api.wrappers.MultiMessageList;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WMSTypes;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.util.CommonWMSUtil;
import com.adventnet.wms.common.util.MsgConfig;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Client api to interact with wms
 * 
 *
 */

public class WMSChatApi {
	
	private static final Logger LOGGER = Logger.getLogger(WMSChatApi.class.getName());
	
	/**
	 * Used only as a set of message types: values are always empty and only keys are checked. Keys
	 * are the String form of the int type, so lookups must use ""+mType.
	 */
	private static HashMap<String,String> chatMsgMtypes=new HashMap<String,String>();
	private static long defaultTTL=10000;
	public static class CommentChat
	{
		/**
		 * Creates CommentChat and provides necessary parameters.
		 * @param creator WMSID of the creator (Mandatory)
		 * @param title Title of the chat (Mandatory)
		 * @param customId If custom chat id is expected (Optional)
		 * @param commentChatId Case of CommentChat re-creation (Optional)
		 * @return This returns {@link Hashtable}
		 * @throws WMSException
		 */
		public static Hashtable create(String creator,String title,String customId,String commentChatId) throws WMSException
		{
			if(!CommonUtil.isEmpty(creator) && !CommonUtil.isEmpty(title))
			{
				Hashtable details = new Hashtable();		
				details.put("type",String.valueOf(ChatConstants.COMMENT_CHAT));
				details.put("title", title);	
				details.put("creator",creator);	
				details.put("config","1");
				if(!CommonUtil.isEmpty(customId))
				{
					details.put("addinfo",customId);
				}
				if(CommonUtil.isEmpty(commentChatId))
				{
					// The server reply is merged whole into details, then its chid is renamed to
					// chatid, because createChat reads chatid as the routing header.
					details.putAll(WMSChatApi.getChid(details, "generatechid"));
					details.put("chatid", details.remove("chid"));
				}
				else{
					// Re-creating a known comment chat sends both chatid and chid with
					// restore=true, and skips chid generation.
					details.put("restore", "true");
					details.put("chatid", commentChatId);
					details.put("chid", commentChatId);
				}
				return WMSChatApi.createChat(details);
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Send data to the chat created and provisioned
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param sender WMSID of the sender (Mandatory)
		 * @param senderDisplayName Display name of the sender (Optional)
		 * @param message Actual message that would be stored (Mandatory)
		 * @return This returns {@link Hashtable}
		 * @throws Exception
		 * @throws WMSException
		 * @throws WMSApiException
		 */
		public static Hashtable sendMessage(String commentChatId,String sender,String senderDisplayName,Object message) throws Exception, WMSException, WMSApiException
		{
			if(!CommonUtil.isEmpty(commentChatId) && !CommonUtil.isEmpty(sender) && message!=null)
			{
				Hashtable details = new Hashtable();
				details.put("sender", CommonIamUtil.getWmsId(sender));
				// A missing display name is sent as an empty string. Unlike sendChatMessage, no
				// lookup is done here.
				details.put("dname", CommonUtil.isEmpty(senderDisplayName)?"":senderDisplayName);
				details.put("chid", commentChatId);
				details.put("msg", message);
				WmsEvent wmsavent = new WmsEvent();
				wmsavent.putData("details",details);
				// The comment chat id is the routing key for every comment chat operation.
				wmsavent.setRKey(commentChatId);
				wmsavent.setOpr("route.sendcommentchatmsg");
				return (Hashtable) HttpDataWraper.getObject(WmsApiDispatcher.dispatchWCPHandleResponseCode(wmsavent,"sendcommentchatmsg"));
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Edit data in the chat created and provisioned
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param sender WMSID of the sender (Mandatory)
		 * @param senderDisplayName Display name of the sender (Optional)
		 * @param msguid UUID of the message that would be edited (Mandatory)
		 * @param message Actual message that would be stored (Mandatory)
		 * @return This returns {@link Boolean}
		 * @throws Exception
		 * @throws WMSException
		 * @throws WMSApiException
		 */
		public static Boolean editMessage(String commentChatId,String sender,String senderDisplayName,String msguid,Object message) throws Exception, WMSException, WMSApiException
		{
			if(!CommonUtil.isEmpty(commentChatId) && !CommonUtil.isEmpty(sender) && !CommonUtil.isEmpty(msguid) && message!=null)
			{
				Hashtable details = new Hashtable();
				details.put("sender", CommonIamUtil.getWmsId(sender));
				details.put("dname", CommonUtil.isEmpty(senderDisplayName)?"":senderDisplayName);
				details.put("chid", commentChatId);
				details.put("msguid", msguid);
				details.put("msg", message);
				
				WmsEvent wmsavent = new WmsEvent();
				wmsavent.putData("details",details);
				wmsavent.setRKey(commentChatId);
				wmsavent.setOpr("route.editcommentchatmsg");
				// Only a reply equal to "true" (any case) gives true. Any other reply gives false.
				return Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(wmsavent,"editcommentchatmsg"));
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Delete data in the chat created and provisioned
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param sender WMSID of the sender (Mandatory)
		 * @param senderDisplayName Display name of the sender (Optional)
		 * @param msguid UUID of the message that would be deleted (Mandatory)
		 * @return This returns {@link Boolean}
		 * @throws Exception
		 * @throws WMSException
		 * @throws WMSApiException
		 */
		public static Boolean deleteMessage(String commentChatId,String sender,String senderDisplayName,String msguid) throws Exception, WMSException, WMSApiException
		{
			if(!CommonUtil.isEmpty(commentChatId) && !CommonUtil.isEmpty(sender) && !CommonUtil.isEmpty(msguid))
			{
				Hashtable details = new Hashtable();
				details.put("sender", CommonIamUtil.getWmsId(sender));
				details.put("dname", CommonUtil.isEmpty(senderDisplayName)?"":senderDisplayName);
				details.put("chid", commentChatId);
				details.put("msguid", msguid);
				
				WmsEvent wmsavent = new WmsEvent();
				wmsavent.putData("details",details);
				wmsavent.setRKey(commentChatId);
				wmsavent.setOpr("route.deletecommentchatmsg");
				return Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(wmsavent,"deletecommentchatmsg"));
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Add additional data in the chat created and provisioned
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param sender WMSID of the sender (Mandatory)
		 * @param senderDisplayName Display name of the sender (Optional)
		 * @param msguid UUID of the message that would be edited (Mandatory)
		 * @param addldata Additional data that would be stored
		 * @param addldataoperation Operation that would be performed on additional data
		 * @param addldatatype Data type of additional. Refer {@link WMSTypes}
		 * @throws WMSException
		 */
		public static void addAdditionalData(String commentChatId,String sender,String senderDisplayName,String msguid,
				String addldata,String addldataoperation,int addldatatype) throws WMSException
		{
			
			if(!CommonUtil.isEmpty(commentChatId) && !CommonUtil.isEmpty(sender) && !CommonUtil.isEmpty(msguid) && !CommonUtil.isEmpty(addldata) &&
					!CommonUtil.isEmpty(addldataoperation))
			{
				Hashtable details = new Hashtable();
				details.put("sender", CommonIamUtil.getWmsId(sender));
				details.put("operation", addldataoperation);
				// The int type is sent as its decimal string and is not checked against WMSTypes
				// here.
				details.put("addldatatype", String.valueOf(addldatatype));
				details.put("chid", commentChatId);
				details.put("adddata", addldata);
				details.put("msguid", msguid);
				
				WmsEvent wmsavent = new WmsEvent();
				wmsavent.putData("details",details);
				wmsavent.setRKey(commentChatId);
				wmsavent.setOpr("route.setcommentchataddldata");
				// Plain dispatch: no reply is read, unlike sendMessage, editMessage and
				// deleteMessage.
				WmsApiDispatcher.dispatch(wmsavent);
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Retrieves transcript of CommentChat for specified time along with provided user
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param userId WMSID of the sender (Mandatory)
		 * @param fromTime Start time of the transcript
		 * @param toTime End time of the transcript
		 * @param partial Enables pagination
		 * @param linesLimit If pagination is enabled, number of lines
		 * @return
		 * @throws WMSException
		 */
		
		public static URLConnection pullTranscript(String commentChatId,String userId,String fromTime,String toTime,boolean partial,int linesLimit) throws WMSException
		{
			// Needs a chat id, a user, and at least one of fromTime or toTime. A missing bound is
			// simply not sent.
			if(!CommonUtil.isEmpty(commentChatId) && !CommonUtil.isEmpty(userId) && (!CommonUtil.isEmpty(fromTime) || !CommonUtil.isEmpty(toTime)))
			{
				Hashtable transcriptDetails = new Hashtable();
				transcriptDetails.put("chid", commentChatId);
				transcriptDetails.put("verifyuser", userId);
				if(!CommonUtil.isEmpty(fromTime))
				{
					transcriptDetails.put("ftime", fromTime);
				}
				if(!CommonUtil.isEmpty(toTime))
				{
					transcriptDetails.put("ttime", toTime);
				}
				// partial is always sent as "true" or "false".
				transcriptDetails.put("partial", ""+partial);
				// A linesLimit of 0 means no limit is sent. Any other value, including a negative
				// one, is passed through.
				if(linesLimit!=0)
				{
					transcriptDetails.put("lineslimit", ""+linesLimit);
				}
				transcriptDetails.put("transcript", "binary");
				transcriptDetails.put("isjson", "true");
				return WebMessanger.getTranscriptConnection(transcriptDetails);
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
		/**
		 * Retrieves transcript of CommentChat for storage purpose
		 * @param commentChatId CommentChat Id (Mandatory)
		 * @param fromTime Start time of the transcript
		 * @param toTime End time of the transcript
		 * @param partial enables pagination
		 * @param linesLimit if pagination is enabled, number of lines
		 * @return
		 * @throws WMSException
		 */
		public static URLConnection pullTranscriptForStorage(String commentChatId,String fromTime,String toTime,boolean partial,int linesLimit) throws WMSException
		{
			// Same as pullTranscript but with no verifyuser, so no user is named for the storage
			// pull.
			if(!CommonUtil.isEmpty(commentChatId) && (!CommonUtil.isEmpty(fromTime) || !CommonUtil.isEmpty(toTime)))
			{
				Hashtable transcriptDetails = new Hashtable();
				transcriptDetails.put("chid", commentChatId);
				if(!CommonUtil.isEmpty(fromTime))
				{
					transcriptDetails.put("ftime", fromTime);
				}
				if(!CommonUtil.isEmpty(toTime))
				{
					transcriptDetails.put("ttime", toTime);
				}
				transcriptDetails.put("partial", ""+partial);
				if(linesLimit!=0)
				{
					transcriptDetails.put("lineslimit", ""+linesLimit);
				}
				transcriptDetails.put("transcript", "binary");
				transcriptDetails.put("isjson", "true");
				return WebMessanger.getTranscriptConnectionForStorage(transcriptDetails);
			}
			else{
				throw new WMSException("Essential data cannot be null/empty.");
			}
		}
	}
	
	static {
        chatMsgMtypes.put(String.valueOf(WMSTypes.CT_TXT_MSG), "");
        chatMsgMtypes.put(String.valueOf(WMSTypes.CT_ATT_MSG), "");
        chatMsgMtypes.put(String.valueOf(WMSTypes.CT_MEET_MSG), "");
        chatMsgMtypes.put(String.valueOf(WMSTypes.NFY_LS_OPERATIONS), "");
        chatMsgMtypes.put(String.valueOf(WMSTypes.WM_MEETING_INFO), "");
    }
	
	private static long getTTL(long defaultTTL)
	{
	    // Returns an absolute expiry time in epoch millis, not a duration. With the default ttl of
	    // 10000 the event expires 10 seconds after this call.
	    return System.currentTimeMillis() + defaultTTL;
	}
	/**
	 * Sends general chat message that are to be stored
	 * @param msgDetails See {@link Hashtable} for list of key values
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void sendChatMessage(Hashtable msgDetails) throws Exception,WMSException 
	{
		// Defaults to a text message type, which routes as a chat message.
		sendChatMessage(WMSTypes.CT_TXT_MSG, msgDetails);
	}

	public static void sendChatMessage(int mType,Hashtable msgDetails) throws Exception,WMSException 
	{
		sendChatMessage(mType, msgDetails, null, null);
	}
	public static void sendChatMessage(int mType,Hashtable msgDetails, Hashtable serverMsgDetails) throws Exception,WMSException 
	{
		sendChatMessage(mType, msgDetails, null, serverMsgDetails);
	}
	private static void sendChatMessage(int mType,Hashtable msgDetails,String pushedMsg, Hashtable serverMsgDetails) throws Exception,WMSException 
	{
		// Uses no explicit opr, so routing depends only on mType, with the default ttl.
		sendChatMessage(mType, msgDetails, pushedMsg, null, serverMsgDetails, defaultTTL);
	}
	/**
	 * Sends general chat message that are to be stored
	 * @param mType Message type to be send. Refer {@link WMSTypes}
	 * @param msgDetails See {@link Hashtable} for list of key values
	 * @param pushedmsg Unused
	 * @param opr Operation to be triggered; if null, it is chosen from the message type
	 * @param serverMsgDetails  See {@link Hashtable} for list of key values
	 * @param ttl expiry time
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void sendChatMessage(int mType,Hashtable msgDetails,String pushedmsg,String opr, Hashtable serverMsgDetails,long ttl) throws Exception,WMSException 
	{
		sendChatMessage(mType, msgDetails, pushedmsg, opr, serverMsgDetails, null, ttl);
	}
	public static void sendChatMessage(int mType,Hashtable msgDetails,String pushedmsg,String opr, Hashtable serverMsgDetails,MsgConfig msgConfig,long ttl) throws Exception,WMSException 
	{
		String chid=null;
		try{
			// Any failure while reading chid, including the empty check just below, is rethrown as
			// the single "Invalid value while getting chat/collab ID" exception. The original
			// message is not kept.
			chid=String.valueOf(msgDetails.get("chid"));
			if(CommonUtil.isEmpty(chid)){
				throw new Exception("chid can't be null");
			}
		}catch(Exception exp){
			throw new Exception("Invalid value while getting chat/collab ID");
		}
		String senderwmsid=CommonIamUtil.getWmsId(""+msgDetails.get("sender"));          
		// Display name rule: a caller-given dname wins and is stringified. Otherwise a zuid sender
		// is looked up by display name, and any other sender uses its own wmsid as the name.
		String dname=(msgDetails.get("dname")==null)?(CommonWMSUtil.isZuid(senderwmsid))?CommonIamUtil.getDisplayName(senderwmsid):senderwmsid:""+msgDetails.get("dname");//dname given else query db.else senderwmsid is anon 
		// The caller's Hashtable is changed in place. After this call, wmsid and sender both hold
		// the resolved WMS id and dname is always filled.
		msgDetails.put("wmsid",senderwmsid);
		msgDetails.put("sender",senderwmsid);
		msgDetails.put("dname",dname);
		WmsEvent wec=new WmsEvent();
		if(opr!=null) {
			wec.setOpr(opr);
		}
		else if(chatMsgMtypes.containsKey(""+mType) || (mType>=900 && mType<=999)){
            wec.setOpr("route.sendchatmsg");
		}
		else {
			wec.setOpr("route.sendchatinfomsg");			
		}
		wec.setRKey(chid);
		wec.setExpiryTime(getTTL(ttl));
		
		if(msgConfig!=null) {
			wec.putData("msgconfig", msgConfig.toString());
		}
		// A thread chat is routed by its parent's routing chid, and the thread chid travels as the
		// entity id. The plain setRKey(chid) above is overwritten only in this case, so the order
		// of these calls matters.
		if(ChatId.isThreadChat(chid))
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype",""+mType);  
		wec.putData("details",msgDetails);  
		if(serverMsgDetails!=null){
			wec.putData("servermsg",serverMsgDetails);
		}
		WmsApiDispatcher.dispatch(wec);
	}
	public static void sendChatInfoMessage(int mType,Hashtable msgDetails, long ttl) throws Exception,WMSException 
	{
		sendChatInfoMessage(mType, msgDetails,null, ttl);
	}
	
	/**
	 * Sends Information Messages
	 * @param mType Message type to be send. Refer {@link WMSTypes}
	 * @param msgDetails See {@link Hashtable} for list of key values
	 * @param style Unused
	 * @param ttl expiry time
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void sendChatInfoMessage(int mType,Hashtable msgDetails, String style, long ttl) throws Exception,WMSException 
	{
		String chid=String.valueOf(msgDetails.get("chid"));
		if(CommonUtil.isEmpty(chid))
		{
			throw new Exception("chid can't be null");
		}
		
		String senderwmsid=CommonIamUtil.getWmsId(""+msgDetails.get("sender"));          
		String dname=(msgDetails.get("dname")==null)?(CommonWMSUtil.isZuid(senderwmsid))?CommonIamUtil.getDisplayName(senderwmsid):senderwmsid:""+msgDetails.get("dname");//dname given else query db.else senderwmsid is anon 
		msgDetails.put("wmsid",senderwmsid);
		msgDetails.put("sender",senderwmsid);
		msgDetails.put("dname",dname);         
		WmsEvent wec=new WmsEvent();
		wec.setOpr("route.sendchatinfomsg");
		wec.setRKey(chid);
		wec.setExpiryTime(getTTL(ttl));
		if (ChatId.isThreadChat(chid)) 
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype",""+mType);  
		wec.putData("details",msgDetails);         
		WmsApiDispatcher.dispatch(wec);
	}


	/**
	 * Edit the Message
	 * @param msguid Unique Identifier of a Message
	 * @param editedMsgDetails See {@link Hashtable} for list of key values
	 * @param ttl expiry time
	 * @throws Exception
	 * @throws WMSException
	 */

	public static void editChatMessage(String msguid, Hashtable editedMsgDetails, long ttl) throws Exception, WMSException
	{
		editChatMessage(msguid, editedMsgDetails, (Hashtable) null, ttl);
	}

	/**
	 * Edit the Message
	 * @param msguid Unique Identifier of a Message
	 * @param editedMsgDetails See {@link Hashtable} for list of key values
	 * @param ttl expiry time
	 * @throws Exception
	 * @throws WMSException
	 */

	public static void editChatMessage(String msguid, Hashtable editedMsgDetails, Hashtable appendmsg, long ttl) throws Exception, WMSException
	{
		String chid=String.valueOf(editedMsgDetails.get("chid"));
		if(CommonUtil.isEmpty(chid))
		{
			throw new Exception("chid can't be null");
		}

		String senderWmsId = CommonIamUtil.getWmsId("" + editedMsgDetails.get("sender"));
		String dname = (editedMsgDetails.get("dname") == null) ? (CommonWMSUtil.isZuid(senderWmsId)) ? CommonIamUtil.getDisplayName(senderWmsId) : senderWmsId : "" + editedMsgDetails.get("dname");
		editedMsgDetails.put("wmsid", senderWmsId);
		editedMsgDetails.put("sender", senderWmsId);
		editedMsgDetails.put("dname", dname);
		editedMsgDetails.put("msguid", msguid);

		WmsEvent wec = new WmsEvent();
		wec.setOpr("route.editchatmsg");
		wec.setRKey(chid);
		wec.setExpiryTime(getTTL(ttl));
		if(ChatId.isThreadChat(chid))
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype", ""+WMSTypes.CT_MSG_EDIT);
		wec.putData("details", editedMsgDetails);
		if(appendmsg != null)
		{
			wec.putData("appendmsg", appendmsg);
		}

		WmsApiDispatcher.dispatch(wec);
	}
	
	/**
	 * Delete the Message
	 * @param msguid Unique Identifier of a Message
	 * @param deleteMsgDetails See {@link Hashtable} for list of key values
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void deleteChatMessage(String msguid, Hashtable deleteMsgDetails) throws Exception,WMSException 
	{
		// -1 means no recall time.
		deleteChatMessage(msguid, deleteMsgDetails, -1);
	}

	/**
	 * Delete the Message
	 * @param msguid Unique Identifier of a Message
	 * @param deleteMsgDetails See {@link Hashtable} for list of key values
	 * @param recallTime Recall time of the message, -1 if none
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void deleteChatMessage(String msguid, Hashtable deleteMsgDetails, long recallTime) throws Exception,WMSException 
	{
		// Defaults to showing the delete notice and to the default ttl.
		deleteChatMessage(msguid, deleteMsgDetails, recallTime, true, defaultTTL);	
	}

	/**
	 * Delete the Message
	 * @param msguid Unique Identifier of a Message
	 * @param deleteMsgDetails See {@link Hashtable} for list of key values
	 * @param recallTime Recall time of the message, -1 if none
	 * @param infoVisibility Display delete notification at UI
	 * @param ttl expiry time
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void deleteChatMessage(String msguid, Hashtable deleteMsgDetails, long recallTime, boolean infoVisibility, long ttl) throws Exception,WMSException 
	{
		String chid=null;
		try{
			chid=String.valueOf(deleteMsgDetails.get("chid"));
			if(CommonUtil.isEmpty(chid)){
				throw new Exception("chid can't be null");
			}
		}catch(Exception exp){
			throw new Exception("Invalid value while getting chat/collab ID");
		}
		int mType = WMSTypes.CT_MSG_DELETE;
		// Only wmsid gets the resolved id. The sender key is left as the caller gave it.
		String senderwmsid = CommonIamUtil.getWmsId("" + deleteMsgDetails.get("sender"));          
		String dname = (deleteMsgDetails.get("dname") == null) ? (CommonWMSUtil.isZuid(senderwmsid)) ? CommonIamUtil.getDisplayName(senderwmsid) : senderwmsid : "" + deleteMsgDetails.get("dname"); //dname given else query db.else senderwmsid is anon 
		deleteMsgDetails.put("wmsid", senderwmsid);
		deleteMsgDetails.put("dname", dname);
		deleteMsgDetails.put("msguid", msguid);
		// -1 means no recall time and omits the key. Any other value, including 0, is sent.
		if(recallTime != -1)
		{
			deleteMsgDetails.put("recalltime", Long.toString(recallTime));
		}
		// infovisibility is always sent, even when true.
		deleteMsgDetails.put("infovisibility", Boolean.toString(infoVisibility));

		WmsEvent wec=new WmsEvent();
		wec.setOpr("route.deletechatmsg");
		wec.setRKey(chid);

		wec.setExpiryTime(getTTL(ttl));
		if (ChatId.isThreadChat(chid)) 
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype", ""+mType);  
		wec.putData("details", deleteMsgDetails);         
		WmsApiDispatcher.dispatch(wec);
	}
	
	/**
	 * To send an automated message to a particular chat
	 * @param detailsMap
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void sendBotMessage(Hashtable detailsMap)  throws Exception,WMSException {

		sendBotMessage(detailsMap,false, defaultTTL);
	}
	
	/**
	 * To send an automated message to a particular chat
	 * @param detailsMap
	 * @param isschedulertriggered - if its from scheduler then its system published operation
	 * @param ttl
	 * @throws Exception
	 * @throws WMSException
	 */
	public static void sendBotMessage(Hashtable detailsMap, boolean isschedulertriggered, long ttl)  throws Exception,WMSException 
	{
		if(isschedulertriggered) {
			// Scheduler-triggered bot messages use the system operation, and others use the route
			// operation. Both are sent as text messages.
			sendChatMessage(WMSTypes.CT_TXT_MSG,detailsMap,null,"system.sendbotmsg",null, ttl);
		}
		else {
		sendChatMessage(WMSTypes.CT_TXT_MSG,detailsMap,null,"route.sendbotmsg",null, ttl);
		}
	}
	
	/**
	 * Send messages to the specified wmsids
	 * @param chid
	 * @param multiMessageList
	 * @param lastMsgAddInfo Additional info for the last message
	 * @param muteFreeUsers
	 * @param msgDetails
	 * @param ttl
	 * @throws Exception
	 * @throws WMSApiException
	 */
	public static void sendMultipleChatMessageMultipleSender(String chid, MultiMessageList multiMessageList,
                                                             Object lastMsgAddInfo, ArrayList<String> muteFreeUsers, Hashtable msgDetails,
                                                             long ttl) throws Exception, WMSApiException {

        if(CommonUtil.isEmpty(chid))
		{
			throw new Exception("chid can't be null");
		}
		// A null msgDetails is replaced with a new table. A given table is changed in place, with
		// chid forced to the argument.
		if(msgDetails== null) {
			msgDetails = new Hashtable();
		}
        msgDetails.put("chid",chid);
		
		if(muteFreeUsers != null) {
			// Users are joined with commas. An empty list still sends the key, with an empty
			// value.
			msgDetails.put("mutefreeusers", String.join(",", muteFreeUsers));
		}
		WmsEvent wec=new WmsEvent();
		wec.setOpr("route.sendmultichatmsg");
		
		if(lastMsgAddInfo != null) {
		    wec.putData("lmsgaddinfo", lastMsgAddInfo);
		}
		// multiMessageList must not be null, since its lists are read here.
		wec.putData("msglistmap",multiMessageList.getMsgList());    
		wec.putData("senderdnamemap",multiMessageList.getSenderDnameMap());
		wec.putData("sendersidmap",multiMessageList.getSenderSidMap());
		
		wec.setRKey(chid);
		wec.setExpiryTime(getTTL(ttl));
		if (ChatId.isThreadChat(chid)) 
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype",""+WMSTypes.CT_TXT_MSG);  
		wec.putData("details",msgDetails);
		// Waits for a response code under sendmultitmsgmultisender instead of plain dispatch.
		WmsApiDispatcher.dispatchWCPHandleResponseCode(wec,"sendmultitmsgmultisender");
	}

	public static String sendMultipleChatMessage(ArrayList msgDetailUserList,Hashtable msgDetails, long ttl) throws Exception,WMSException 
	{
		String status="";
		String chid=null;
		try{
			chid=String.valueOf(msgDetails.get("chid"));
			if(CommonUtil.isEmpty(chid)){
				throw new Exception("chid can't be null");
			}
		}catch(Exception exp){
			throw new Exception("Invalid value while getting chat/collab ID");
		}
		String senderwmsid=CommonIamUtil.getWmsId(""+msgDetails.get("sender"));          
		String dname=(msgDetails.get("dname")==null)?(CommonWMSUtil.isZuid(senderwmsid))?CommonIamUtil.getDisplayName(senderwmsid):senderwmsid:""+msgDetails.get("dname");//dname given else query db.else senderwmsid is anon 
		msgDetails.put("wmsid",senderwmsid);
		msgDetails.put("sender",senderwmsid);
		msgDetails.put("dname",dname);
		// The whole per-user list is sent inside details under msglist.
		msgDetails.put("msglist",msgDetailUserList);         
		WmsEvent wec=new WmsEvent();
		wec.setOpr("route.sendmultichatmsg");
		wec.setRKey(chid);
		wec.setExpiryTime(getTTL(ttl));
		if (ChatId.isThreadChat(chid)) 
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype",""+WMSTypes.CT_TXT_MSG);  
		wec.putData("details",msgDetails);         
		WmsApiDispatcher.dispatch(wec);
		// The same status string is returned whenever dispatch returns without throwing.
		status = "send successfull";
		return status;
	}	
	
	/**
	 * Sends chat messages to threads
	 * @param mType thread mType
	 * @param msgDetails
	 * @param threadMsguid Msguid in which message to be sent
	 * @param threadChatid Chatid in which thread message to be sent
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void sendThreadChatMessage(int mType, Hashtable msgDetails, String threadMsguid, String threadChatid, long ttl) throws IllegalArgumentException, WMSException, Exception {
		
		sendThreadChatMessage(mType, msgDetails, threadMsguid, threadChatid, (String)null, ttl);
	}
	
	/**
	 * Sends chat messages to threads
	 * @param mType thread mType
	 * @param msgDetails
	 * @param threadMsguid Msguid in which message to be sent
	 * @param threadChatid Chatid in which thread message to be sent
	 * @param style Unused
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void sendThreadChatMessage(int mType, Hashtable msgDetails, String threadMsguid, String threadChatid, String style, long ttl) throws IllegalArgumentException, WMSException, Exception {
		
		sendThreadChatMessage(mType, msgDetails, threadMsguid, threadChatid, style, (String)null, ttl);
	}
	
	/**
	 * Sends chat messages to threads
	 * @param mType thread mType
	 * @param msgDetails
	 * @param threadMsguid Msguid in which message to be sent
	 * @param threadChatid Chatid in which thread message to be sent
	 * @param style Unused
	 * @param opr Operation to be triggered
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void sendThreadChatMessage(int mType, Hashtable msgDetails, String threadMsguid, String threadChatid, String style, String opr, long ttl) throws IllegalArgumentException, WMSException, Exception {
		
		sendThreadChatMessage(mType, msgDetails, threadMsguid, threadChatid, style, opr, null, ttl);
	}
	
	/**
	 * Sends chat messages to threads
	 * @param mType thread mType
	 * @param msgDetails
	 * @param threadMsguid Msguid in which message to be sent
	 * @param threadChatid Chatid in which thread message to be sent
	 * @param style Unused
	 * @param opr Operation to be triggered
	 * @param servermsg Payload
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void sendThreadChatMessage(int mType, Hashtable msgDetails, String threadMsguid, String threadChatid, String style, String opr, Hashtable servermsg, long ttl) 
			throws IllegalArgumentException, WMSException, Exception {
		
		// At least one of threadMsguid and threadChatid must be given. Only non-empty ones are
		// added, and threadmsg=true marks the message as a thread message.
		if(CommonUtil.isEmpty(threadMsguid) && CommonUtil.isEmpty(threadChatid)) {
			throw new WMSException("Invalid threadMsguid. "+threadMsguid+" | Invalid threadChatid. "+threadChatid);
		}
		if(!CommonUtil.isEmpty(threadChatid)) {
			msgDetails.put("threadchatid", threadChatid);
		}
		if(!CommonUtil.isEmpty(threadMsguid)) {
			msgDetails.put("threadmsguid", threadMsguid);
		}
		msgDetails.put("threadmsg", "true");
		// style goes into the pushedmsg slot of sendChatMessage.
		sendChatMessage(mType, msgDetails, style, opr, servermsg, ttl);
	}
	
	/**
	 * edits thread chat messages
	 * @param msguid sequence number of message
	 * @param editedMsgDetails
	 * @param threadMsguid Msguid in which thread messages is posted
	 * @param threadChatid Chatid in which thread messages is posted
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void editThreadChatMessage(String msguid, Hashtable editedMsgDetails, String threadMsguid, String threadChatid, long ttl) throws IllegalArgumentException, WMSException, Exception {
		
		editThreadChatMessage(msguid, editedMsgDetails, threadMsguid, threadChatid, (Hashtable)null, ttl);
	}
	
	/**
	 * edits thread chat messages
	 * @param msguid sequence number of message
	 * @param editedMsgDetails
	 * @param threadMsguid Msguid in which thread messages is posted
	 * @param threadChatid Chatid in which thread messages is posted
	 * @param appendMsg
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void editThreadChatMessage(String msguid, Hashtable editedMsgDetails, String threadMsguid, String threadChatid, Hashtable appendMsg, long ttl) 
			throws IllegalArgumentException, WMSException, Exception {
		
		// Same thread rule as sendThreadChatMessage, applied before the normal edit path.
		if(CommonUtil.isEmpty(threadMsguid) && CommonUtil.isEmpty(threadChatid)) {
			throw new WMSException("Invalid threadMsguid. "+threadMsguid+" | Invalid threadChatid. "+threadChatid);
		}
		if(!CommonUtil.isEmpty(threadChatid)) {
			editedMsgDetails.put("threadchatid", threadChatid);
		}
		if(!CommonUtil.isEmpty(threadMsguid)) {
			editedMsgDetails.put("threadmsguid", threadMsguid);
		}
		editedMsgDetails.put("threadmsg", "true");
		editChatMessage(msguid, editedMsgDetails, appendMsg, ttl);
	}
	
	/**
	 * deletes thread chat messages
	 * @param msguid sequence number of message
	 * @param deleteMsgDetails
	 * @param threadMsguid Msguid in which thread messages is posted
	 * @param threadChatid Chatid in which thread messages is posted
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void deleteThreadChatMessage(String msguid, Hashtable deleteMsgDetails, String threadMsguid, String threadChatid, long ttl) 
			throws IllegalArgumentException, WMSException, Exception {
		
		deleteThreadChatMessage(msguid, deleteMsgDetails, threadMsguid, threadChatid, -1, ttl);
	}
	
	/**
	 * deletes thread chat messages
	 * @param msguid sequence number of message
	 * @param deleteMsgDetails
	 * @param threadMsguid Msguid in which thread messages is posted
	 * @param threadChatid Chatid in which thread messages is posted
	 * @param recallTime Recall time of thread chat messages
	 * @param ttl Time to live
	 * @throws Exception
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 */
	
	public static void deleteThreadChatMessage(String msguid, Hashtable deleteMsgDetails, String threadMsguid, String threadChatid, long recallTime, long ttl) 
			throws Exception, IllegalArgumentException, WMSException {
		
		deleteThreadChatMessage(msguid, deleteMsgDetails, threadMsguid, threadChatid, recallTime, true, ttl);
	}
	
	/**
	 * deletes thread chat messages
	 * @param msguid sequence number of message
	 * @param deleteMsgDetails
	 * @param threadMsguid Msguid in which thread messages is posted
	 * @param threadChatid Chatid in which thread messages is posted
	 * @param recallTime Recall time of thread chat messages
	 * @param infoVisibility show message for deleting action
	 * @param ttl Time to live
	 * @throws IllegalArgumentException
	 * @throws WMSException
	 * @throws Exception
	 */
	
	public static void deleteThreadChatMessage(String msguid, Hashtable deleteMsgDetails, String threadMsguid, String threadChatid, long recallTime, boolean infoVisibility, long ttl) 
			throws IllegalArgumentException, WMSException, Exception {
		
		// Same thread rule as sendThreadChatMessage, applied before the normal delete path.
		if(CommonUtil.isEmpty(threadMsguid) && CommonUtil.isEmpty(threadChatid)) {
			throw new WMSException("Invalid threadMsguid. "+threadMsguid+" | Invalid threadChatid. "+threadChatid);
		}
		if(!CommonUtil.isEmpty(threadChatid)) {
			deleteMsgDetails.put("threadchatid", threadChatid);
		}
		if(!CommonUtil.isEmpty(threadMsguid)) {
			deleteMsgDetails.put("threadmsguid", threadMsguid);
		}
		deleteMsgDetails.put("threadmsg", "true");
		deleteChatMessage(msguid, deleteMsgDetails, recallTime, infoVisibility, ttl);
	}
	 
	public static boolean sync_EditChatMessage(String msguid, Hashtable editedMsgDetails, Hashtable appendmsg, int responseTimeout) throws Exception, WMSException
	{
		boolean success = false;
	    String chid=null;
	    // A missing chid throws NullPointerException here, not the Exception used by the async
	    // edit. No expiry time is set on this synchronous path.
	    chid=String.valueOf(Objects.requireNonNull(editedMsgDetails.get("chid")));  
		String senderWmsId = CommonIamUtil.getWmsId("" + editedMsgDetails.get("sender"));
		String dname = (editedMsgDetails.get("dname") == null) ? (CommonWMSUtil.isZuid(senderWmsId)) ? CommonIamUtil.getDisplayName(senderWmsId) : senderWmsId : "" + editedMsgDetails.get("dname");
		editedMsgDetails.put("wmsid", senderWmsId);
		editedMsgDetails.put("sender", senderWmsId);
		editedMsgDetails.put("dname", dname);
		editedMsgDetails.put("msguid", msguid);

		WmsEvent wec = new WmsEvent();
		wec.setOpr("route.editchatmsg");
		wec.setRKey(chid);
		if(ChatId.isThreadChat(chid))
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype", String.valueOf(WMSTypes.CT_MSG_EDIT));
		wec.putData("details", editedMsgDetails);
		if(appendmsg != null)
		{
			wec.putData("appendmsg", appendmsg);
		}

		// responseTimeout bounds the wait for the reply. Only a "true" reply counts as success.
		success = Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(wec,"editchatmessage", responseTimeout));
		return success;
	}
	
	public static boolean sync_DeleteChatMessage(String msguid, Hashtable deleteMsgDetails, long recallTime, boolean infoVisibility, int responseTimeout) throws Exception,WMSException 
	{
		boolean success = false;
		String chid=null;
		// A missing chid throws NullPointerException. No expiry time is set here.
		chid=String.valueOf(Objects.requireNonNull(deleteMsgDetails.get("chid")));  		
		String senderwmsid = CommonIamUtil.getWmsId("" + deleteMsgDetails.get("sender"));          
		String dname = (deleteMsgDetails.get("dname") == null) ? (CommonWMSUtil.isZuid(senderwmsid)) ? CommonIamUtil.getDisplayName(senderwmsid) : senderwmsid : "" + deleteMsgDetails.get("dname"); //dname given else query db.else senderwmsid is anon 
		deleteMsgDetails.put("wmsid", senderwmsid);
		deleteMsgDetails.put("dname", dname);
		deleteMsgDetails.put("msguid", msguid);
		if(recallTime != -1)
		{
			deleteMsgDetails.put("recalltime", Long.toString(recallTime));
		}
		deleteMsgDetails.put("infovisibility", Boolean.toString(infoVisibility));

		WmsEvent wec=new WmsEvent();
		wec.setOpr("route.deletechatmsg");
		wec.setRKey(chid);
		if (ChatId.isThreadChat(chid)) 
		{
			wec.setRKey(ChatId.getRoutingChid(chid));
			wec.setEntityId(chid);
		}
		wec.putData("mtype", String.valueOf(WMSTypes.CT_MSG_DELETE));
		wec.putData("details", deleteMsgDetails);     
		success = Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(wec,"deletechatmessage",responseTimeout));
		return success;
	}	
	
	public static Hashtable sync_sendStorableInfoMsg( String mode,String chid,String wmsid,String dname,Object msg,boolean markunread, String addInfo) throws Exception {
		Hashtable result=null;
		
		// chid, wmsid, msg and mode are required, and mode may be at most 50 characters. dname and
		// addInfo are optional.
		if(chid==null ||  wmsid==null || msg==null || mode==null){
			throw new IllegalArgumentException("Null value in chid/wmsid/msg/mode. Please check the input you have given.");
		}
		else if(mode.length()>50)
		{
			throw new IllegalArgumentException("mode size exceeded limit 50");
		}
		else{
			Hashtable details=new Hashtable();
			String senderwmsid=CommonIamUtil.getWmsId(""+wmsid);          
			// A null dname is resolved the same way as in sendChatMessage.
			dname=(dname==null)?(CommonWMSUtil.isZuid(senderwmsid))?CommonIamUtil.getDisplayName(senderwmsid):senderwmsid:dname;
			
			WmsEvent wec=new WmsEvent();
			wec.setOpr("route.sendstorableinfomsg");
			wec.setRKey(chid);
			if (ChatId.isThreadChat(chid)) 
			{
				wec.setRKey(ChatId.getRoutingChid(chid));
				wec.setEntityId(chid);
			}
			
			details.put("mode",mode);
			// wmsid is stored as passed. The resolved id is used only for the dname lookup.
			details.put("wmsid",wmsid);
			details.put("chid",chid);
			details.put("dname",dname);
			details.put("msg",msg);
			// markunread is always sent as "true" or "false".
			details.put("markunread",""+markunread);
			if(addInfo != null) { details.put("addInfo", addInfo); }
			wec.putData("details",details);
			try {
				result=(Hashtable) HttpDataWraper.getObject(WmsApiDispatcher.dispatchWCPHandleResponseCode(wec,"sendstorableinfomsg"));
			}
			catch(Exception ex)
			{
				// Failures are counted in the stats first and then rethrown unchanged.
				StatsManager.addData("sync_response_failures", ConfManager.getProductId(), "sendstorableinfomsg", ConfManager.getLocalIP(), ex.getMessage(), 1);
				throw ex;
			}
		}
		return result;
	}
	
	public static Hashtable createMappedOneToOneChat(String creator, String recipants, String title, String sid,boolean isrestorechat,String verifyuser, Hashtable additional) throws Exception {
		return createMappedOneToOneChat(validateChatDetails(creator, recipants, title, sid, isrestorechat, verifyuser, additional));
	}
	
	public static Hashtable createMappedOneToOneChat(String creator, String recipants, String title, String sid,boolean isrestorechat,String verifyuser, Hashtable additional, boolean isnew) throws Exception {
		Hashtable details = validateChatDetails(creator, recipants, title, sid, isrestorechat, verifyuser, additional);
		// isnew is forwarded to the chid request by getChid.
		details.put("isnew", String.valueOf(isnew));
		return createMappedOneToOneChat(details);
	}
	
	private static Hashtable createMappedOneToOneChat(Hashtable details) throws WMSException {
		details.put("creator",CommonIamUtil.getWmsId((String)details.get("creator")));
		// A chid already in details, for example one supplied through additional, means restore.
		// Otherwise a fresh mapped chid is fetched.
		if (details.get("chid")== null) {
			details.putAll(getChid(details,"getmappedonetoonechid"));
			details.put("chatid", details.remove("chid"));
		} else {
			details.put("restore", "true");
			details.put("chatid", details.get("chid"));
		}
		// The one-to-one title is set after chatid is resolved and just before the create call.
		WMSUtil.setOneToOneTitle(details);
		return createChat(details);
	}
	
	public static Hashtable createOneToOneChat(String creator, String recipants, String title, String sid,boolean isrestorechat,String verifyuser, Hashtable additional) throws Exception {
		return createOneToOneChat(validateChatDetails(creator, recipants, title, sid, isrestorechat, verifyuser, additional));
	}
	
	private static Hashtable createOneToOneChat(Hashtable details) throws WMSException {
		details.put("creator",CommonIamUtil.getWmsId((String)details.get("creator")));
		if (details.get("chid")== null) {
			details.putAll(getChid(details,"generatechid"));
			details.put("chatid", details.remove("chid"));
		} else {
			details.put("restore", "true");
			details.put("chatid", details.get("chid"));
		}
		WMSUtil.setOneToOneTitle(details);
		return createChat(details);
	}
	
	static Hashtable createChat(Hashtable details) throws WMSException {
		
		// chatid must already be set by the caller. It is the only routing header for the create
		// call.
		String chatIdStr = (String)details.get("chatid");
		Hashtable chatHastable = new Hashtable();
		chatHastable.put("details",details);
		chatHastable.put("rkey_header", chatIdStr);
		
		LOGGER.info("Invoked Create Chat for chid: "+chatIdStr);
		Hashtable result=null;
		try {
			result = (Hashtable) WmsApiDispatcher.dispatchNow(chatHastable,"createchat");
		}
		catch(Exception ex)
		{
			// A failed create is counted under sync_response_failures with the exception message,
			// then rethrown unchanged.
			StatsManager.addData("sync_response_failures", ConfManager.getProductId(), "createchat", ConfManager.getLocalIP(), ex.getMessage(), 1);
			throw ex;
		}
		return result;
		
	}
	
	/**
	 * Sends only creator, type and, when present, recipants and isnew to the chid endpoint named
	 * by direct. The endpoint is either generatechid or getmappedonetoonechid.
	 */
	static Hashtable getChid(Hashtable details,String direct) throws WMSException{
		Hashtable details1 = new Hashtable();
		details1.put("creator",(String)details.get("creator"));
		details1.put("type",(String)details.get("type"));
		if (details.containsKey("recipants")) {
			details1.put("recipants",(String)details.get("recipants"));
		}
		if (details.containsKey("isnew")) {
			details1.put("isnew", (String) details.get("isnew"));
		}
		Hashtable h=new Hashtable();
		String wrapper=HttpDataWraper.getString(details1);
		h.put("details",wrapper);
		// Routed by creator because no chat id exists yet.
		h.put("rkey_header", (String)details.get("creator"));
		// Only mapped one-to-one chats add sorted wmsids, so the same pair of users maps to one
		// chid.
		if(direct.equals("getmappedonetoonechid"))
		{
			WMSUtil.setSortedWmsid(h, details);
		}
		Hashtable hash=(Hashtable)WmsApiDispatcher.dispatchNow(h,direct);
		// A reply without chid aborts chat creation here, so callers can rely on chid being
		// present.
		if (hash.get("chid") == null) {
			throw new WMSException("Unable to create Chat: chid null");
		}
		return hash;
	}

	/**
	 * 
	 * @param creator 
	 * @param recipants
	 * @param title
	 * @param sid
	 * @param isrestorechat
	 * @param verifyuser
	 * @param additional
	 * @return
	 * @throws Exception
	 */
	private static Hashtable validateChatDetails(String creator, String recipants, String title, String sid, boolean isrestorechat, String verifyuser, Hashtable additional) throws Exception
	{
		creator = CommonIamUtil.getWmsId(creator);
		Hashtable details = new Hashtable();
		// additional is copied first so that the explicit creator, title, sid, type, config and
		// recipants below override any of its same-named keys.
		if (additional != null) {
			details.putAll(additional);
		}
		details.put("creator",creator);
		if(title != null) {
			details.put("title", title);
		}
		if(sid != null) {
			details.put("sid", sid);
		}
		if(isrestorechat) {
			details.put("join", String.valueOf(true));
		}
		details.put("type",""+ ChatConstants.CHAT);
		// persistannonusers is removed so it is never forwarded. Only the string "true" (any case)
		// selects config 259. An absent or other value gives 3.
		if(Boolean.parseBoolean((String) details.remove("persistannonusers")))
		{
			details.put("config","259");
		}
		else
		{
			details.put("config","3");
		}
		// With no verifyuser given, the recipients are filtered by their relation to the creator,
		// and verifyuser is derived from that relation. The value is overwritten on each matching
		// recipient, so the last match decides it. For example, mutual A followed by org buddy B
		// gives WMS_Org_Contact.
		if(verifyuser == null) {
			ArrayList<String> recipantsarr = CommonUtil.getList(CommonIamUtil.getWmsIds(recipants));
			ArrayList<String> allowedrecipants = new ArrayList<>();
			verifyuser = "WMS_Mutual_Contact";
			
			// Only a single-recipient list that equals the creator is rejected. A creator listed
			// among several recipients passes this check.
			if(recipantsarr.size() == 1 && creator.equals(recipantsarr.get(0)))
			{
				throw new WMSException("Unable to create chat, Creator & recipants are same...");
			}

			for(String user : recipantsarr)
			{
				boolean mutual=Boolean.FALSE, annon=Boolean.FALSE;
				if(CommonWMSUtil.isZuid(user) && CommonWMSUtil.isZuid(creator) && CommonIamUtil.isMutualContact(creator, user)) {
					allowedrecipants.add(user);
					mutual = true;
					verifyuser = "WMS_Mutual_Contact";
				}
				if (CommonWMSUtil.isAnnonUser(user)) {
					allowedrecipants.add(user);
					annon = true;
					verifyuser = "WMS_Annon_Contact";
				}
				// A recipient that is both a mutual contact and anonymous sets the combined
				// marker.
				if(annon && mutual) { 
					verifyuser = "WMS_Annon_Mutual_Contact"; 
				}
				// The org-buddy check runs only for recipients that matched neither rule above.
				if(!annon && !mutual && CommonWMSUtil.isZuid(user) && CommonWMSUtil.isZuid(creator) 
						&& CommonIamUtil.isOrgBuddy(creator, user, null)) 
				{
					allowedrecipants.add(user);
					verifyuser = "WMS_Org_Contact";
				}
			}
			// If every recipient was filtered out, no chat is created.
			if(allowedrecipants.isEmpty()) {
				throw new WMSException("Unable to create chat, No valid recipient available");
			}
			recipants = CommonUtil.getString(allowedrecipants);
		}
		else {
			// A caller-given verifyuser is prefixed with the product id. For example, product "p1"
			// and verifyuser "team" give "p1_team".
			verifyuser = ConfManager.getProductId()+"_"+verifyuser;
		}
		// The recipient list always starts with the creator, for example "c,r1,r2".
		details.put("recipants",creator+","+recipants);
		details.put("verifyinfo",verifyuser);
		return details;
	}

	public static void revokeModeratedMessage(String chid, String msguid,String revoker, Hashtable data, Hashtable servermsg) throws WMSException {
		WmsEvent wmsEvent = new WmsEvent();
		// chid, msguid and revoker are required, and a null one throws NullPointerException with
		// the given message.
		wmsEvent.putData("chid", Objects.requireNonNull(chid,"chid cannot be null"));
		wmsEvent.putData("msguid", Objects.requireNonNull(msguid,"msguid cannot be null"));
		wmsEvent.putData("revoker", Objects.requireNonNull(revoker,"revoker wmsid cannot be null"));
		wmsEvent.putData("dname", CommonWMSUtil.isZuid(revoker) ? CommonIamUtil.getDisplayName(revoker):revoker);
		if(!CommonUtil.isEmpty(data))
		{
			wmsEvent.putData("appendmsg", data);
		}
		// Without servermsg, nothing is dispatched and only a severe log entry is written. data is
		// optional.
		if(!CommonUtil.isEmpty(servermsg))
		{
			wmsEvent.putData("addldata", HttpDataWraper.getString(servermsg));
			wmsEvent.setOpr("route.revokemodmsg");
			wmsEvent.setRKey(chid);
			WmsApiDispatcher.dispatch(wmsEvent);
		}
		else
		{
			LOGGER.severe("Additonal data cannot be empty while Revoking");
		}

	}

	/**
	 * Sets the t121 title in chat
	 * @param chid = chat id
	 * @param wmsid = uid of the change actor
	 * @param recipant = uid of entity changed
	 * @param t121title = title to be set
	 * @throws WMSException -  throws WMSException
	 */
	public static void setT121Title(String chid, String wmsid, String recipant, String t121title)
		throws WMSException {
			// Both ids must be non-null and must differ, and these checks run before the empty
			// checks below.
			if(Objects.requireNonNull(wmsid,"wmsid cannot be null").equals(Objects.requireNonNull(recipant,"recipant cannot be null")))
			{
				throw new WMSException("Both wmsids cannot be same");
			}
			if(CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(t121title)) {
				throw new WMSException("Essential data cannot be empty");
			}
			WmsEvent wmsEvent = new WmsEvent();
			wmsEvent.putData("chid", chid);
			wmsEvent.putData("wmsid", wmsid);
			wmsEvent.putData("recipant", recipant);
			wmsEvent.putData("modifiedtitle", t121title);
			wmsEvent.setOpr("route.sett121title");
			wmsEvent.setRKey(chid);
			WmsApiDispatcher.dispatch(wmsEvent);
	}
	
	public static boolean clearChat(String chid, String wmsid, long clearedTime) throws Exception
	{
		boolean success = false;
		// clearedTime must be positive. Zero or negative values are rejected along with an empty
		// chid or wmsid.
		if(CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(wmsid) || clearedTime <= 0)
		{
			throw new WMSException("Essential data cannot be empty");
		}
		
		WmsEvent wmsEvent= new WmsEvent();
		wmsEvent.setRKey(chid);
		wmsEvent.setOpr("chat.userclearchat");
		wmsEvent.putData("wmsid", wmsid);
		wmsEvent.putData("clearedtime", String.valueOf(clearedTime));
		// Only a "true" reply counts as success.
		success = Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(wmsEvent,"userclearchat"));
		return success;
	}
	
	
	public static void setIdentityRestriction(String chid,String wmsid,boolean allow) throws Exception{
		if(CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(wmsid)){
			throw new WMSException("Essential data cannot be empty");
		}
		WmsEvent wmsEvent = new WmsEvent();
		wmsEvent.setOpr("route.setidentityrestriction");
		wmsEvent.setRKey(chid);
		wmsEvent.putData("chid", chid);
		wmsEvent.putData("wmsid", wmsid);
		// allow is sent as "true" or "false".
		wmsEvent.putData("allow", allow+"");
		WmsApiDispatcher.dispatch(wmsEvent);
	}
}
