package com.adventnet.wms.api;

import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

/**
 * This class contains the methods to send messages to collaborations.
 * 
 * @see CollaborationApi#sendMessage(String, String, String, String, String, Object)
 * @see CollaborationApi#sendMessage(String, String, CollaborationMessage)
 * @see CollaborationApi#getSessions(String)
 * @see CollaborationApi#deleteMemberSession(String, String, String, String)
 */ 
 
public class CollaborationApi {
	
	/**
	 * Sends a message to a collaboration.
	 * @param senderwmsid - WMS id of the sender.
	 * @param senderdname - Display Name of the sender.
	 * @param collabid - Collaboration id of the collaboration.
	 * @param recipantwmsid - Comma separated list of the receivers WMS id.
	 * @param recipantssid - Separated list of the receiver's session id, the list of session id's must correspond to each receiver in @param recipantwmsid.
	 * @param msg - Custom Object or String or byte[] object.
	 * @throws WMSException
	 */
	public static void sendMessage(String senderwmsid, String senderdname, String collabid, String recipantwmsid, String recipantssid, Object msg) throws WMSException { 
		try {
			if(UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.CollaborationApi", "sendMessage", "com.adventnet.wms.api.CollaborationApi.sendMessage(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Object)");
			}
		} catch(Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			Hashtable details = new Hashtable();
			// Hashtable rejects null values, and +"" turns a null id into the text "null". Sender,
			// msg and recipants have no such guard, so they must be non-null.
			details.put("chid", collabid+"");
			details.put("sender", senderwmsid);
			details.put("msg", msg);
			details.put("recipants", recipantwmsid);
			if(recipantssid != null) {
				details.put("recipantssid", recipantssid);
			}
			if(senderdname != null) {
				details.put("dname", senderdname);
			}
			WebMessanger.sendChatMessage(details);
		} finally {
			try {
				UsageTracker.exit();
			} catch(Throwable e) {
			}
		}
	}

	/**
	 * Sends a message to a collaboration.
	 * @param senderwmsid - WMS id of the sender.
	 * @param senderdname - Display Name of the sender.
	 * @param message - CollaborationMessage custom object.
	 */
	public static void sendMessage(String senderwmsid, String senderdname, CollaborationMessage message) throws WMSException { 
		try {
			if(UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.CollaborationApi", "sendMessage", "com.adventnet.wms.api.CollaborationApi.sendMessage(java.lang.String,java.lang.String,com.adventnet.wms.api.CollaborationMessage)");
			}
		} catch(Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			Hashtable details = new Hashtable();
			// message must be non-null. Its collab id is never null because the constructor
			// rejects null.
			details.put("chid", message.getCollabId()+"");
			details.put("sender", senderwmsid);
			// The wmsid to (sid to msg) map is passed as held by the message object, not copied.
			details.put("msgHash", message.getObject());
			if(senderdname != null) {
				details.put("dname", senderdname);
			}
			WebMessanger.sendSessionCollabMessage(details);
		} finally {
			try {
				UsageTracker.exit();
			} catch(Throwable e) {
			}
		}
	}

	/**
	 * Returns all the list of users and thier session details in a collaboration.
	 * @param collabid - chat id of the chat
	 * @return A <key, value> table where the key is the WMS id of the user and the value is a comma seperated string of session id's of that user's online sessions.
	 */
	public static Hashtable getSessions(String collabid) throws WMSException { 
		try {
			if(UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.CollaborationApi", "getSessions", "com.adventnet.wms.api.CollaborationApi.getSessions(java.lang.String)");
			}
		} catch(Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			Hashtable details = new Hashtable();
			// Any collabid, including null, reaches the lookup as a string.
			details.put("chid", collabid+"");
			details.put("format", "sessions");
			return WebMessanger.getUserStatus(details);
		} finally {
			try {
				UsageTracker.exit();
			} catch(Throwable e) {
			}
		}
	}


	/**
	 * Deletes the particular collaboration member session and all those message exchanges with such collaboration session on all other collaboration sessions.
	 * @param wmsid - wms id of user who intitated the delete user request
	 * @param collabid - chat id of the chat
	 * @param delwmsid - wms id of the user to be deleted
	 * @param delsid - session id to be deleted
	 * @return result indicates whether operation was successful or not.
	 */
	public static boolean deleteMemberSession(String wmsid, String collabid, String delwmsid, String delsid) throws WMSException { 
		try {
			if(UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.CollaborationApi", "deleteMemberSession", "com.adventnet.wms.api.CollaborationApi.deleteMemberSession(java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch(Throwable e) {
			// usage tracking must not affect the call
		}
		try {
			Hashtable details = new Hashtable();
			details.put("chid", collabid+"");
			// Hashtable rejects null values, so delwmsid, wmsid and delsid must all be non-null.
			details.put("recipants", delwmsid);
			details.put("uname", wmsid);
			details.put("recipantssid", delsid);
			return WebMessanger.deleteMember(details);
		} finally {
			try {
				UsageTracker.exit();
			} catch(Throwable e) {
			}
		}
	}

}
