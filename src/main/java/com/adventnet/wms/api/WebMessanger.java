package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * The chat operations that the API facades share: creating chats and changing their members on a
 * WMS server (sync WCP requests named after the operation, the details routed by chat id), sending,
 * editing and deleting messages (through WMSChatApi), feeds, collaboration messages, and the HTTP
 * connection of a chat's transcript.
 */
public class WebMessanger {

	private static final Logger LOGGER = Logger.getLogger(WebMessanger.class.getName());

	private static final long DEFAULT_TTL = 10000;

	/**
	 * Creates the chat of the details: a given "chid" is restored under that id, otherwise a new id
	 * is generated for the creator first. Returns the server's answer, with the chat's "chid".
	 */
	public static Hashtable createChat(Hashtable details) throws WMSException {
		details.put("creator", CommonIamUtil.getWmsId((String) details.get("creator")));
		if (details.get("chid") == null) {
			details.putAll(WMSChatApi.getChid(details, "generatechid"));
			details.put("chatid", details.remove("chid"));
		} else {
			details.put("restore", "true");
			details.put("chatid", details.get("chid"));
		}
		return WMSChatApi.createChat(details);
	}

	public static Hashtable createWmsPresenceChat(Hashtable details) throws WMSException {
		return createChat(details);
	}

	public static boolean joinChat(Hashtable details) throws WMSException {
		return Boolean.parseBoolean(String.valueOf(send("joinchat", details)));
	}

	public static boolean joinEntityChat(Hashtable details) throws WMSException {
		return joinChat(details);
	}

	public static boolean addMember(Hashtable details) throws WMSException {
		return addMember(details, null);
	}

	/**
	 * dnamemap, when given, holds the display names of the members added.
	 */
	public static boolean addMember(Hashtable details, Hashtable dnamemap) throws WMSException {
		if (dnamemap != null) {
			details.put("dnamemap", dnamemap);
		}
		return Boolean.parseBoolean(String.valueOf(send("addmember", details)));
	}

	public static boolean addMemberForEntityChat(Hashtable details) throws WMSException {
		return addMember(details);
	}

	public static boolean deleteMember(Hashtable details) throws WMSException {
		return deleteMember(details, null);
	}

	public static boolean deleteMember(Hashtable details, Hashtable dnamemap) throws WMSException {
		if (dnamemap != null) {
			details.put("dnamemap", dnamemap);
		}
		return Boolean.parseBoolean(String.valueOf(send("deletemember", details)));
	}

	/**
	 * As deleteMember, with the server's response code: a refusal is a WMSApiException.
	 */
	public static boolean deleteMemberV2(Hashtable details, Hashtable dnamemap) throws Exception, WMSApiException {
		if (dnamemap != null) {
			details.put("dnamemap", dnamemap);
		}
		return Boolean.parseBoolean(WmsApiDispatcher.dispatchWCPHandleResponseCode(getEvent("route.deletemember", details), "deletemember"));
	}

	public static boolean deleteMemberForEntityChat(Hashtable details) throws WMSException {
		return deleteMember(details);
	}

	public static boolean deleteChat(String chid, String wmsid) throws WMSException {
		Hashtable details = new Hashtable();
		details.put("chid", chid);
		if (wmsid != null) {
			details.put("uname", wmsid);
		}
		return Boolean.parseBoolean(String.valueOf(send("deletechat", details)));
	}

	public static void setChatTitle(Hashtable details) throws WMSException {
		send("setchattitle", details);
	}

	public static Hashtable updateChatDetails(String chid, String wmsid, Hashtable updateDetails) throws WMSException {
		Hashtable details = new Hashtable(updateDetails);
		details.put("chid", chid);
		details.put("uname", wmsid);
		return (Hashtable) send("updatechatdetails", details);
	}

	/**
	 * The members' status in the chat; "format" = "sessions" gives each member's sessions.
	 */
	public static Hashtable getUserStatus(Hashtable details) throws WMSException {
		return (Hashtable) send("getuserstatus", details);
	}

	public static void sendChatMessage(Hashtable details) throws WMSException {
		sendChatMessage(com.adventnet.wms.common.WMSTypes.CT_TXT_MSG, details, null, null);
	}

	public static void sendChatMessage(int mtype, Hashtable details, String opr, Hashtable servermsg) throws WMSException {
		try {
			WMSChatApi.sendChatMessage(mtype, details, null, opr, servermsg, DEFAULT_TTL);
		} catch (WMSException e) {
			throw e;
		} catch (Exception e) {
			throw new WMSException(e.getMessage());
		}
	}

	public static void editChatMessage(String msguid, Hashtable details, Hashtable appendmsg) throws WMSException {
		try {
			WMSChatApi.editChatMessage(msguid, details, appendmsg, DEFAULT_TTL);
		} catch (WMSException e) {
			throw e;
		} catch (Exception e) {
			throw new WMSException(e.getMessage());
		}
	}

	public static void deleteChatMessage(String msguid, Hashtable details, long recallTime, boolean infoVisibility) throws WMSException {
		try {
			WMSChatApi.deleteChatMessage(msguid, details, recallTime, infoVisibility, DEFAULT_TTL);
		} catch (WMSException e) {
			throw e;
		} catch (Exception e) {
			throw new WMSException(e.getMessage());
		}
	}

	/**
	 * A message to each member's sessions ("msgHash": wmsid to (sid to message)) of a collaboration.
	 */
	public static void sendSessionCollabMessage(Hashtable details) throws WMSException {
		details.put("sender", CommonIamUtil.getWmsId((String) details.get("sender")));
		WmsApiDispatcher.dispatch(getEvent("route.sendsessioncollabmsg", details));
	}

	/**
	 * A feed to the recipients, one event ("route.feedmsg") per server that serves them.
	 */
	public static void sendFeedMessage(String recipants, int mtype, Hashtable details) throws WMSException {
		Hashtable serverHash = DistributionManager.getServerHash(CommonIamUtil.getWmsIds(recipants));
		for (Enumeration e = serverHash.keys(); e.hasMoreElements(); ) {
			String rkey = (String) serverHash.get(e.nextElement());
			WmsEvent event = new WmsEvent();
			event.setOpr("route.feedmsg");
			event.setRKey(rkey);
			event.putData("mtype", "" + mtype);
			event.putData("ulist", rkey);
			event.putData("details", details);
			WmsApiDispatcher.dispatch(event);
		}
	}

	public static URLConnection getTranscriptConnection(Hashtable details) throws WMSException {
		return WmsApiDispatcher.getConnection(DistributionManager.getRandomServer(), details, "gettranscript");
	}

	public static URLConnection getTranscriptConnectionForStorage(Hashtable details) throws WMSException {
		return WmsApiDispatcher.getConnection(DistributionManager.getRandomServer(), details, "gettranscriptforstorage");
	}

	/**
	 * The chat operation's event, routed by the chat (a thread chat by its parent's routing id,
	 * the thread as the entity).
	 */
	private static WmsEvent getEvent(String opr, Hashtable details) throws WMSException {
		String chid = (String) details.get("chid");
		if (CommonUtil.isEmpty(chid)) {
			throw new WMSException("chid can't be null");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr(opr);
		event.setRKey(chid);
		if (ChatId.isThreadChat(chid)) {
			event.setRKey(ChatId.getRoutingChid(chid));
			event.setEntityId(chid);
		}
		event.putData("details", details);
		return event;
	}

	/**
	 * The server's answer: a table or list as such, other text (a "true" or "false") as it is.
	 */
	private static Object send(String uri, Hashtable details) throws WMSException {
		WmsEvent event = getEvent("route." + uri, details);
		LOGGER.fine("WMSAPI--> " + uri + " for chid: " + event.getRKey());
		try {
			String answer = WmsApiDispatcher.dispatchWCPHandleResponseCode(event, uri);
			Object data = HttpDataWraper.getObject(answer);
			return data != null ? data : answer;
		} catch (WMSException e) {
			throw e;
		} catch (Exception e) {
			throw new WMSException(e.getMessage());
		}
	}
}
