/*
 * Keeps the custom-chat and chatlet handlers in static fields and offers member changes on a chat.
 * The static block creates each handler by reflection from the class name ConfManager returns,
 * using its no-argument constructor, and the setters can replace either one afterward. addMember
 * and deleteMember build a details table and hand it to WebMessanger, which sends the request.
 * addMemberV2 builds the route.addmember event itself and sends it through WmsApiDispatcher, so
 * the server's response code decides the outcome.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the application's custom-chat and chatlet handlers (classes named by "customchathandler"
 * and "chatlethandler" in wmsapi.properties) and adds and removes chat members.
 */
public class WmsApi {

	private static final Logger LOGGER = Logger.getLogger(WmsApi.class.getName());

	private static CustomChatHandler customChatHandler = null;
	private static ChatletHandler chatletHandler = null;

	static {
		// Each handler is loaded in its own try block, so a bad custom chat class is logged and
		// the chatlet handler is still loaded; a failed load leaves that field null.
		try {
			if (ConfManager.getCustomChatHandler() != null) {
				setCustomChatHandler((CustomChatHandler) Class.forName(ConfManager.getCustomChatHandler()).getDeclaredConstructor().newInstance());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to set the custom chat handler", e);
		}
		try {
			if (ConfManager.getChatletHandler() != null) {
				setChatletHandler((ChatletHandler) Class.forName(ConfManager.getChatletHandler()).getDeclaredConstructor().newInstance());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to set the chat handlers", e);
		}
	}

	public static void setCustomChatHandler(CustomChatHandler handler) {
		customChatHandler = handler;
	}

	public static CustomChatHandler getCustomChatHandler() {
		return customChatHandler;
	}

	public static void setChatletHandler(ChatletHandler handler) {
		chatletHandler = handler;
	}

	public static ChatletHandler getChatletHandler() {
		return chatletHandler;
	}

	public static boolean addMember(String chid, String wmsid, String username, boolean silent) throws Exception {
		return addMember(chid, wmsid, username, silent, null);
	}

	/**
	 * Adds wmsid to the chat as username did; unsmsg, when given, is the push sent to the member.
	 */
	public static boolean addMember(String chid, String wmsid, String username, boolean silent, Object unsmsg) throws Exception {
		Hashtable details = new Hashtable();
		// Appending "" turns each argument into text, so a null chid, wmsid or username is sent as
		// the string "null".
		details.put("chid", chid + "");
		details.put("recipants", wmsid + "");
		details.put("uname", username + "");
		if (silent) {
			details.put("silent", "true");
		}
		if (unsmsg != null) {
			details.put("unsmsg", unsmsg);
		}
		return WebMessanger.addMember(details);
	}

	public static boolean deleteMember(String chid, String wmsid, String username) throws Exception {
		Hashtable details = new Hashtable();
		details.put("chid", chid + "");
		details.put("recipants", wmsid + "");
		details.put("uname", username + "");
		return WebMessanger.deleteMember(details);
	}

	public static void addMemberV2(String chid, String oprWmsid, String addinfo, ArrayList<String> members, Map<String, String> dnames,
			Map<String, Object> memberInfo, boolean silent, Hashtable details) throws Exception, WMSApiException {
		// Passes no metadata, a time-out of -1 and a retry interval of -1, so the request is sent
		// once and never retried.
		addMemberV2(chid, oprWmsid, addinfo, members, dnames, memberInfo, silent, details, null, -1, 0, -1);
	}

	/**
	 * Adds members (and the system senders of details) through a sync request whose refusal is a
	 * WMSApiException; a time-out is retried every retryIntervalInSeconds (-1: not retried).
	 * metaData, when given, goes with the request under dataOrMetaOn.
	 */
	public static void addMemberV2(String chid, String oprWmsid, String addinfo, ArrayList<String> members, Map<String, String> dnames,
			Map<String, Object> memberInfo, boolean silent, Hashtable details, String metaData, int timeOutInSeconds, int dataOrMetaOn,
			int retryIntervalInSeconds) throws Exception, WMSApiException {
		// Works on a copy so that the keys put below do not change the caller's table; a null
		// details starts from an empty table.
		Hashtable data = details == null ? new Hashtable() : new Hashtable(details);
		data.put("chid", chid);
		data.put("uname", oprWmsid);
		if (addinfo != null) {
			data.put("addinfo", addinfo);
		}
		if (members != null) {
			data.put("recipants", CommonUtil.getString(members));
		}
		if (dnames != null) {
			data.put("dnamemap", new Hashtable(dnames));
		}
		if (memberInfo != null) {
			data.put("memberinfo", new Hashtable(memberInfo));
		}
		if (silent) {
			data.put("silent", "true");
		}
		WmsEvent event = new WmsEvent();
		event.setOpr("route.addmember");
		event.setRKey(chid);
		event.putData("details", data);
		// dataormetaon is sent only together with metadata; without metaData the dataOrMetaOn
		// argument is ignored.
		if (metaData != null) {
			event.putData("metadata", metaData);
			event.putData("dataormetaon", String.valueOf(dataOrMetaOn));
		}
		// The retry count follows the interval: -1 gives 0 retries and any other value gives 3,
		// with retryIntervalInSeconds passed as the interval, so 5 allows three retries at a
		// 5-second interval. The returned answer is discarded, so a refusal reaches the caller
		// only as an exception.
		WmsApiDispatcher.dispatchWCPHandleResponseCode(event, "addmember", timeOutInSeconds, retryIntervalInSeconds == -1 ? 0 : 3, retryIntervalInSeconds);
	}
}
