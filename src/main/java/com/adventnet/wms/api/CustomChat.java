package com.adventnet.wms.api;

import com.adventnet.wms.common.ChatConstants;

import java.util.Hashtable;

/**
 * This class contains the methods to create Custom chats
 * @see CustomChat#create(String, String, String, String, String)
 * @see CustomChat#reCreate(String, String, String, String, String, String)
*/
public class CustomChat {


	/**
	 * Create a Chat with the given parameters
	 * @return the Chat ID
	 */
	 public static String create(String creator, String recipants, String title, String addinfo, String restorekey) throws Exception {
		// With no chid, no chid entry is sent.
		return reCreate(creator, recipants, title, addinfo, restorekey, null);
	 }
	
	
	/**
	 *Create a Chat with/without the given parameters
	 * @return the Chat ID
	 */
	 public static String reCreate(String creator, String recipants, String title, String addinfo, String restorekey, String chid) throws Exception {
		Hashtable details = new Hashtable();
		// Hashtable rejects nulls, so creator and title must be non-null. The optional fields
		// below are only added when present.
		details.put("creator", creator);
		details.put("title", title);
		// The creator is always listed first. A null recipants gives "creator,null".
		details.put("recipants", creator + "," + recipants);
		details.put("type", ChatConstants.ALLPRD_CUSTOMCHAT+"");
		details.put("config", "3");
		if(addinfo != null) {
			details.put("addinfo", addinfo);
		}
		if(chid != null) {
			details.put("chid", chid+"");
		}
		if(restorekey != null) {
			details.put("restorekey", restorekey);
		}
		Hashtable ch = WebMessanger.createChat(details);
		// A null result from createChat surfaces as a plain Exception, never as a null chat id.
		if(ch == null) {
			 throw new Exception("Unable to create Custom Chat");
		}	
		return (String) ch.get("chid");
	}	
   
	
}
