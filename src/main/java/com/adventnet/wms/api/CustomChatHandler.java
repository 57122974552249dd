package com.adventnet.wms.api;

import java.util.Hashtable;

/**
 * Default handler: every callback is a no-op or returns a fixed value. Subclasses override only
 * the events they need. As shown, the defaults allow every deactivation, report every wmsid
 * invalid and give no user info.
 */
public class CustomChatHandler  {
	
	/**
	 * Called when a chat is created
	 * @param details - Hashtable containing chat details
	 */
	public void handleCreateChat(Hashtable details) {
		// Do Nothing
	}
	
	/**
	 * Called when a chat is modified
	 * @param details - Hashtable containing chat details
	 */
	public void handleModifyChat(Hashtable details) {
		// Do Nothing
	}
	
	/**
	 * Called when a chat is deactivated
	 * @param details - Hashtable containing chat details
	 * @return true, if the deactivation is to be allowed
	 */
	public boolean handleDeactivateChat(Hashtable details) {
		// Returning false is how an override refuses a deactivation. This default allows every
		// one.
		return true;
	}
	
	/**
	 * Called when a collaboration chat is created.
	 * @param details - Hashtable containing chat details
	 */
	public void handleCreateCollaboration(Hashtable details) {
		//Do Nothing
	}
	
	/**
	 * Called when a collaboration chat is joined.
	 * @param details - Hashtable containing chat details
	 */
	public void handleJoinCollaboration(Hashtable details){
		//Do Nothing
	}
	
	/**
	 * Called when a collaboration chat is left.
	 * @param details - Hashtable containing chat details
	 */
	public void handleQuitCollaboration(Hashtable details) {
		//Do Nothing
	}
	
	/**
	 * Called on marking a session specific chat as unread.
	 * @param details - Hashtable containing chat details
	 */
	public void handleMarkUnread(Hashtable details) {
		// DO NOTHING
	}
	
	/**
	 * Called with the unread details of a chat.
	 * @param details - Hashtable containing chat details
	 */
	public void handleUnreadDetails(Hashtable details) {
		// DO NOTHING
	}
	
	/**
	 * Called when a user marks a chat message inorder to restore it later.
	 * @param chid - chatid of the pertinent chat
	 * @param restorekey - restore key assigned to a chat
	 * @param details - Hashtable containing chat details
	 */
	public void handleRestoreChat(String chid, String restorekey, Hashtable details) {
		//DO NOTHING
	}
	
	/**
	 * Called when a user joins a presence space 
	 * @param presenceid - presenceid of the presence key
	 * @param wmsid - wmsid of the user joining the presence space
	 * @param statechange - indicates whether there was any state changes involved while joining.
	 * @param addinfo - any additional information present while making the connection for creating presence space
	 */
	public void handleJoinPresence(String presenceid, String wmsid, boolean statechange, String addinfo) {
		//DO NOTHING
	}

	/**
	 * Called when a user quits from a presence space
	 * @param presenceid - presenceid of the presence key
	 * @param wmsid - wmsid of the user quiting from the presence space
	 * @param statechange - indicates whether there was any state changes involved while quiting
	 * @param addinfo - any additional information present at the time of auto logout of the user
	 */
	public void handleQuitPresence(String presenceid, String wmsid, boolean statechange, String addinfo) {
		//DO NOTHING
	}
	
	/**
	 * Called when a socket/connection sends presence space state change update to WMS
	 * @param presenceid - presenceid of the presence key
	 * @param cstatusinfo - Hashtable representing the presence space state change associated user's status
	 * 		data: {"online": ['123-sd11','123-234df'], "offline": ['432-dfd123'], "status": {'123-sd11': {'status': 'Available', 'msg': 'vnpr'}}}
	 * 		online: List of user's who are present in the presence space with atleast one online session
	 * 		offline: List of user's who are present in the presence space without any online session
	 * 		stats: List of user who are changed in status(msg field could be none in case of user sharing status not present, its status is retained in case of missing status)
	 * @param addinfo - any additional information present while making the connection for creating presence space
	 * @param rs_inqtime - value representing last updated info for the presence space in WMS
	 */
	public void handlePresenceUpdate(String presenceid, Hashtable cstatusinfo, String addinfo, String rs_inqtime) {
		// DO NOTHING
	}

	/**
	 * Called when a user established connection with WMS for realizing the status changes of him by other users
	 * @param wmsid - wmsid of the user who connects to WMS
	 * @param scopeid - scopeid of the user
	 * @param userid - userid of the user
	 */
	public void handleRestoreUser(String wmsid,String scopeid,String userid) {
		//DO NOTHING
    }
	
	/**
	 * Called when a user changes his status by making API calls in WMS
	 * @param wmsid - wmsid of the user
	 * @param scopeid - scopeid of the user
	 * @param userid - userid of the user
	 * @param smsg - status msg of the user
	 * @param reloadstatus - whether the status is to be reloaded
	 * @param mode - mode of the status change
	 * @param presenceinfo - presenceinfo of the user from where status is changed
	 * @param rs_inqtime - value representing last updated info in WMS for the user while querying for restore status
	 */
	 public void handleUserStatusChange(String wmsid,String scopeid,String userid, String smsg, boolean reloadstatus, String mode, UserPresence presenceinfo, String rs_inqtime) {
		// DO NOTHING
    }
	 
	 /**
	 * Called to validate a wmsid
	 * @param wmsid - wmsid of the user
	 */
	public boolean validateWmsId(String wmsid) {
		// This default reports every wmsid as invalid. An override is needed for any wmsid to
		// pass.
		return false;
	}
	
	/**
	 * Called when WMS-to-WMS connection is established
	 * @param accdetails - Hashtable containing details of the S2S accounts
	 */
	public void handleRestoreS2SAccounts(Hashtable accdetails) {
		//DO NOTHING
	}
	
	/**
	 * Called when custom user info is asked
	 * @param wmsid - wmsid of the user for inquring about the info
	 */
	public String getUserInfo(String wmsid) {
		// null means no custom info for this wmsid.
		return null;
	}
	

	/**
	 * Called when new device is added to the user's account
	 * @param devicedetails - Hashtable containing user details
	 */
	public void handleNewDevice(Hashtable devicedetails) {
		//DO NOTHING
	}
	
	/**
	 * Called when no device is associated to the user's account
	 * @param devicedetails - Hashtable containing user details
	 */
	public void handleNoDevice(Hashtable devicedetails) {
		//DO NOTHING
	}
	
}
