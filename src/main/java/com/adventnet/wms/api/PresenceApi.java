package com.adventnet.wms.api;

import com.adventnet.wms.api.exception.WMSApiException;
import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.GroupUnsPush;
import com.adventnet.wms.common.WMSTypes;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsService;
import com.adventnet.wms.common.constants.UserStatus;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every call is reported to {@link UsageTracker}; failures of the tracker itself
 * are ignored and never affect the call.
 */
public class PresenceApi {

	/**
	 * Convenience overload that passes null for addinfo, restorekey, syssenders and service. Every
	 * method in this class wraps its work in the same tracker pattern.
	 */
	public static String create(String creator, String recipants,String title) throws Exception {
		try {
			// The call is logged only when enter() returns true, but exit() in the finally still
			// runs either way, so each enter() is paired with exactly one exit(). Any Throwable
			// from the tracker is swallowed here.
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "create",
						"com.adventnet.wms.api.PresenceApi.create(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// The seven-argument create reports itself too, so one call here produces two nested
			// enter/exit pairs.
			String result=create(creator,recipants,title,null,null,null,null);
			return result;
		}
		finally{
			// exit() runs whether the work returns or throws. Because the tracker block above
			// catches every Throwable, this try is always reached.
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	public static String create(String creator, String recipants,String title, String addinfo, String restorekey, String syssenders, WmsService service) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "create",
						"com.adventnet.wms.api.PresenceApi.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,com.adventnet.wms.common.WmsService)");
			}
		} catch (Throwable ignored) {
		}
		try {
			Hashtable hash = new Hashtable();
			// Hashtable rejects null values, so a null creator or title throws
			// NullPointerException before the group is requested. Optional fields below are put
			// only when non-null for the same reason.
			hash.put("creator", creator);
			hash.put("title", title);
			// The creator is always listed first among the recipients. For example, creator "u1"
			// with recipants "u2,u3" gives "u1,u2,u3".
			hash.put("recipants", creator+","+recipants);
			hash.put("type", ChatConstants.PRESENCE_CHAT+"");
			// recreate puts the same type and config values; keep the two methods in step.
			hash.put("config", "48");
			hash.put("isNew", "true");
			if( restorekey != null)
				hash.put("restorekey", restorekey);
			if( syssenders != null)
				hash.put("syssenders", syssenders);
			if (addinfo != null) {
				hash.put("addinfo", addinfo);
			}
			if(service != null){
				hash.put("service", service.toString());
			}
			// hash is replaced by the map the server returns. A null return is the only failure
			// signal, and the chid is read from the returned map, not from the one built above.
			hash = WebMessanger.createWmsPresenceChat(hash);
			if (hash == null) {
				throw new Exception("Unable to create Presence Group");
			}
			String result=(String) hash.get("chid");
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Same as the seven-argument create with no service.
	 */
	public static String create(String creator, String recipants,String title, String addinfo, String restorekey, String syssenders) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "create",
						"com.adventnet.wms.api.PresenceApi.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			String result=create(creator,recipants,title,addinfo,restorekey,syssenders,null);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Re-creates a presence group with the given id from the supplied details.
	 *
	 * @param PresenceId id of the presence group to re-create
	 * @param creator
	 * @param dataHash details of the group; creator, type, config and chid are set on it
	 * @return the given presence group id
	 * @throws Exception if the group could not be created
	 */
	public static String recreate(String PresenceId,String creator, Hashtable dataHash) throws Exception {
		// Same tracker pattern as create; exit() in the finally always follows.
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "recreate",
						"com.adventnet.wms.api.PresenceApi.recreate(java.lang.String,java.lang.String,java.util.Hashtable)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// The caller's dataHash is modified in place, and any existing creator, type, config
			// or chid entries are overwritten. A null creator throws NullPointerException from
			// Hashtable.
			dataHash.put("creator", creator);
			dataHash.put("type", ChatConstants.PRESENCE_CHAT+"");
			dataHash.put("config", "48");
			// The +"" keeps the put from throwing on a null id; a null PresenceId is stored as the
			// text "null".
			dataHash.put("chid",PresenceId+"");

			Hashtable hash = WebMessanger.createWmsPresenceChat(dataHash);

			if (hash == null) {
				throw new Exception("Unable to create Presence Group");
			}
			// The id passed in is returned as is. The returned map is only checked for null and
			// never read.
			return PresenceId;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * This method adds a System Member to an existing Presence Group.
	 * This method is similar to addMember(). This method also handles the distinction of users and system senders.
	 *
	 * @param chid
	 * @param sender
	 * @param wmsid
	 * @throws Exception
	 * @throws WMSApiException
	 */
	public static void addSystemMemberV2(String chid, String sender,String wmsid) throws Exception,WMSApiException {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "addSystemMemberV2",
						"com.adventnet.wms.api.PresenceApi.addSystemMemberV2(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		// Returns nothing; failures surface only as exceptions from WmsApi.addMemberV2.
		try {
			Hashtable hash=new Hashtable();
			// Unlike addSystemMember, wmsid is not converted with +"", so a null wmsid throws
			// NullPointerException from Hashtable.
			hash.put("syssenders", wmsid);
			WmsApi.addMemberV2(chid, sender, null, null, null, null, false, hash);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}

	public static boolean addSystemMember(String chid, String sender,String wmsid) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "addSystemMember",
						"com.adventnet.wms.api.PresenceApi.addSystemMember(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Each value is converted with +"" so null arguments are stored as the text "null"
			// instead of making Hashtable throw. The sender goes under "uname" and the system id
			// under "syssenders".
			Hashtable hash = new Hashtable();
			hash.put("chid", chid+"");
			hash.put("syssenders", wmsid+"");
			hash.put("uname", sender+"");
			boolean result=WebMessanger.addMember(hash);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * @param chid
	 * @param wmsid
	 * @param username
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean addMember(String chid,String wmsid,String username) throws Exception
	{
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "addMember",
						"com.adventnet.wms.api.PresenceApi.addMember(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// The false flag is passed through unchanged to WmsApi.addMember.
			boolean result=WmsApi.addMember(chid,wmsid,username,false);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	public static boolean addMember(String chid, String wmsid, String username,Object unsmsg) throws Exception
	{
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "addMember",
						"com.adventnet.wms.api.PresenceApi.addMember(java.lang.String,java.lang.String,java.lang.String,java.lang.Object)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Same as addMember above, with unsmsg also handed on to WmsApi.addMember.
			boolean result=WmsApi.addMember(chid,wmsid,username,false,unsmsg);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * @param chid
	 * @param wmsid
	 * @param username
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean deleteMember(String chid,String wmsid,String username) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "deleteMember",
						"com.adventnet.wms.api.PresenceApi.deleteMember(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Removes a regular member. System members go through deleteSysMember instead.
			boolean result=WmsApi.deleteMember(chid,wmsid,username);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	public static boolean deleteSysMember(String chid,String sender,String wmsid) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "deleteSysMember",
						"com.adventnet.wms.api.PresenceApi.deleteSysMember(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Uses the same keys as addSystemMember, so a system member is removed under the same
			// identity it was added with.
			Hashtable hash = new Hashtable();
			hash.put("chid", chid+"");
			hash.put("syssenders", wmsid+"");
			hash.put("uname", sender+"");
			boolean result=WebMessanger.deleteMember(hash);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Joins the user silently to the presence group.
	 *
	 * @param chid
	 * @param wmsid
	 * @param sid
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean join(String chid, String wmsid, String sid) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "join",
						"com.adventnet.wms.api.PresenceApi.join(java.lang.String,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			Hashtable hash = new Hashtable();
			hash.put("chid", chid+"");
			// The member id is sent under the "uname" key, the same key addSystemMember uses for
			// the sender.
			hash.put("uname", wmsid+"");
			// silent is always "true" here; this method offers no non-silent join.
			hash.put("silent","true");
			if (sid != null) {
				hash.put("sid", sid);
			}
			// The result comes straight from WebMessanger.joinChat.
			boolean result=WebMessanger.joinChat(hash);
			return result;
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	public static void sendTouchMessage(String chid, String wmsid) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendTouchMessage",
						"com.adventnet.wms.api.PresenceApi.sendTouchMessage(java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Sent as a system message with an empty Hashtable as its body, so the event carries
			// no message content.
			Hashtable details=new Hashtable();
			details.put("chid", chid+"");
			details.put("wmsid", wmsid+"");
			details.put("msg", new Hashtable());
			details.put("system","true");
			WmsEvent eve=new WmsEvent();
			// The mtype literal 703 is sent as is, unlike the WM_GRP_MSG type used by the other
			// senders in this class.
			eve.putData("mtype",  703+"");
			eve.putData("details", details);
			eve.setOpr("fiforoute.sendpresencegrpmsg");
			// Like every sender in this class, the routing key is the chat id.
			eve.setRKey(chid+"");
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a system message to the specified members. If <code>mlist</code> is <code>null</code> the message
	 *  will be broadcasted to all the members of the chat.
	 *
	 * @param chid
	 * @param wmsid
	 * @param message
	 * @param sid
	 * @param mlist
	 * @param includestatus
	 * @throws Exception
	 * @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendSystemMessage(String chid, String wmsid, Object message, String sid, String mlist, ArrayList<UserStatus> includestatus) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Defaults excludedisabledmembers to false; the next overload then adds a null
			// servermsg.
			sendSystemMessage(chid, wmsid,message,sid,mlist,includestatus,false,null);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  <p>Sends system message to the specified list of members.</p>
	 *  <p>If <code>mlist</code> is <code>null</code> the message will be sent to entire group.</p>
	 *  <p>This method handles the distinction of users and system senders.</p>
	 *  @param chid Chat id of the PresenceGroup.
	 *  @param wmsid Unique id of the interface.
	 *  @param message Actual message that needs to be sent.
	 *  @param sid Session id of the user in the server.
	 *  @param mlist List of users to whom the message is to be sent.
	 *  @param includestatus If specified only selected statuses will be included.
	 *  @param excludedisabledmembers Exclude disabled members from receiving the message.
	 *  @deprecated Use {@link #sendSystemMessageV2(String, String, Object, String, String, ArrayList, boolean, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendSystemMessage(String chid, String wmsid, Object message, String sid, String mlist, ArrayList<UserStatus> includestatus, boolean excludedisabledmembers) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,boolean)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Forwards with a null servermsg.
			sendSystemMessage(chid, wmsid, message, sid, mlist, includestatus, excludedisabledmembers, null);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * <p>Sends system message to the specified list of members.</p>
	 * <p>If <code>mlist</code> is <code>null</code> the message will be sent to entire group.</p>
	 * <p>This method handles the distinction of users and system senders.</p>
	 * @param chid Chat id of the PresenceGroup.
	 * @param wmsid Unique id of the interface.
	 * @param message Actual message that needs to be sent.
	 * @param sid Session id of the user in the server.
	 * @param mlist List of users to whom the message is to be sent.
	 * @param includestatus If specified only selected statuses will be included.
	 * @param excludedisabledmembers Exclude disabled members from receiving the message.
	 * @param servermsg Optional server message sent along with the event.
	 * @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendSystemMessage(String chid, String wmsid, Object message, String sid, String mlist, ArrayList<UserStatus> includestatus, boolean excludedisabledmembers, Object servermsg) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,boolean,java.lang.Object)");
			}
		} catch (Throwable ignored) {
		}
		try {
			Hashtable details=new Hashtable();
			details.put("chid", chid+"");
			// wmsid and message are put without conversion, so a null value for either throws
			// NullPointerException from Hashtable before anything is dispatched.
			details.put("wmsid", wmsid);
			details.put("system","true");
			if (sid!=null) details.put("sid", sid);
			if (includestatus!=null) details.put("includestatus", CommonUtil.getString(includestatus));
			// The flag is always present, as "true" or "false".
			details.put("excludedisabledmembers", excludedisabledmembers+"");
			details.put("msg", message);
			WmsEvent eve=new WmsEvent();
			eve.setOpr("fiforoute.sendpresencegrpmsg");
			eve.setRKey(chid+"");
			eve.putData("mtype", WMSTypes.WM_GRP_MSG+"");
			eve.putData("details", details);
			// Only a null mlist means the whole group. An empty string is still sent as ulist,
			// unlike the V2 methods, which treat empty the same as null.
			if (mlist!=null) eve.putData("ulist", mlist);
			if (servermsg!=null)
				eve.putData("servermsg", servermsg);
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 *  <p>Sends system message to the specified list of members.</p>
	 *  <p>If <code>mlist</code> is <code>null</code> the message will be sent to entire group.</p>
	 *  <p>This method handles the distinction of users and system senders.</p>
	 *  @param chid Chat id of the PresenceGroup.
	 *  @param wmsid Unique id of the interface.
	 *  @param message Actual message that needs to be sent.
	 *  @param sid Session id of the user in the server.
	 *  @param mlist List of users to whom the message is to be sent.
	 *  @param includestatus If specified only selected statuses will be included.
	 *  @param excludedisabledmembers Exclude disabled members from receiving the message.
	 *  @param servermsg Optional server message sent along with the event.
	 *  @param groupmobilemsg sends appropriate mobile notification to groups.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendSystemMessage(String chid,
			String wmsid,
			Object message,
			String sid,
			String mlist,
			ArrayList<UserStatus> includestatus,
			boolean excludedisabledmembers,
			Object servermsg,GroupUnsPush groupmobilemsg) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,boolean,java.lang.Object,com.adventnet.wms.common.GroupUnsPush)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Same body as the eight-argument overload, plus the optional mobile notification
			// fields; keep the two in step.
			Hashtable details=new Hashtable();
			details.put("chid", chid+"");
			details.put("wmsid", wmsid);
			details.put("system","true");
			if (sid!=null) details.put("sid", sid);
			if (includestatus!=null) details.put("includestatus", CommonUtil.getString(includestatus));
			details.put("excludedisabledmembers", excludedisabledmembers+"");
			details.put("msg", message);
			WmsEvent eve=new WmsEvent();
			eve.setOpr("fiforoute.sendpresencegrpmsg");
			eve.setRKey(chid+"");
			eve.putData("mtype", WMSTypes.WM_GRP_MSG+"");
			eve.putData("details", details);

			if (mlist!=null) eve.putData("ulist", mlist);
			if (servermsg!=null)
				eve.putData("servermsg", servermsg);
			// When a mobile message is given, the legacy conversion goes under "mobilemsg" and the
			// raw hash under "newmobilemsg", and "custom" is set to "true". With no mobile
			// message, none of the three keys is present.
			if(groupmobilemsg != null){
				eve.putData("mobilemsg", WMSUtil.getLegacyUnsObject(groupmobilemsg.getHash()));//TODO REMOVE LEGACY
				eve.putData("newmobilemsg", groupmobilemsg.getHash());
				eve.putData("custom", "true");
			}
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a system message to the specified members.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 *  @param chid
	 *  @param wmsid
	 *  @param message
	 *  @param sid
	 *  @param mlist
	 */
	@Deprecated
	public static void sendSystemMessage(String chid, String wmsid, Object message, String sid, String mlist) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Chains to the seven-argument overload and then to the eight-argument one, so this
			// call ends with includestatus null, excludedisabledmembers false and no servermsg.
			sendSystemMessage(chid,wmsid,message,sid,mlist,null,false);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a system message to all members of the group.
	 *  @deprecated Use {@link #sendSystemMessageV2(String, String, Object, String, String, ArrayList, boolean, GroupUnsPush)}
	 *  @param chid
	 *  @param wmsid
	 *  @param message
	 */
	@Deprecated
	public static void sendSystemMessage(String chid, String wmsid, Object message) throws Exception {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessage",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessage(java.lang.String,java.lang.String,java.lang.Object)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Whole-group form: no sid, no member list and no status filter.
			sendSystemMessage(chid,wmsid,message,null,null,null,false);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a message to the specified members.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)} or {@link #sendMessage(String, String, Object, GroupUnsPush)}
	 *  @param chid
	 *  @param wmsid
	 *  @param message
	 *  @param sid
	 *  @param mlist
	 */
	@Deprecated
	public static void sendMessage(String chid, String wmsid, Object message, String sid,String mlist) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// The seven-argument sendMessage is what actually sends. The servermsg it receives
			// here is null.
			sendMessage(chid,wmsid,message,sid,mlist,null,null);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a message to the specified members. If <code>mlist</code> is <code>null</code> the message
	 *  will be broadcasted to all the members of the chat.
	 *
	 * @param chid
	 * @param wmsid
	 * @param message
	 * @param sid
	 * @param mlist
	 * @param includestatus
	 * @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendMessage(String chid,
			String wmsid,
			Object message,
			String sid,
			String mlist,
			ArrayList<UserStatus> includestatus) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Forwards with a null servermsg.
			sendMessage(chid, wmsid,message, sid, mlist,includestatus, null);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  <p>Sends the message to the specified list of members.</p>
	 *  <p>If <code>mlist</code> is <code>null</code> the message will be sent to entire group.</p>
	 *  @param chid Chat id of the PresenceGroup.
	 *  @param wmsid Unique id of the interface.
	 *  @param message Actual message that needs to be sent.
	 *  @param sid Session id of the user in the server.
	 *  @param mlist List of users to whom the message is to be sent.
	 *  @param includestatus If specified only selected statuses will be included.
	 *  @param servermsg Optional server message sent along with the event.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendMessage(String chid,
			String wmsid,
			Object message,
			String sid,
			String mlist,
			ArrayList<UserStatus> includestatus,
			Object servermsg) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,java.lang.Object)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Unlike sendSystemMessage, there is no "system" flag and no "excludedisabledmembers"
			// entry. A null wmsid or message throws NullPointerException from Hashtable.
			Hashtable details=new Hashtable();
			details.put("chid", chid+"");
			details.put("wmsid", wmsid);
			if (sid!=null) details.put("sid", sid);
			if (includestatus!=null) details.put("includestatus", CommonUtil.getString(includestatus));
			details.put("msg", message);
			WmsEvent eve=new WmsEvent();
			eve.setOpr("fiforoute.sendpresencegrpmsg");
			eve.setRKey(chid+"");
			eve.putData("mtype", WMSTypes.WM_GRP_MSG+"");
			eve.putData("details", details);
			if (mlist!=null) eve.putData("ulist", mlist);
			if (servermsg!=null)
				eve.putData("servermsg", servermsg);
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  <p>Sends the message to the specified list of members.</p>
	 *  <p>If <code>mlist</code> is <code>null</code> the message will be sent to entire group.</p>
	 *  @param chid Chat id of the PresenceGroup.
	 *  @param wmsid Unique id of the interface.
	 *  @param message Actual message that needs to be sent.
	 *  @param sid Session id of the user in the server.
	 *  @param mlist List of users to whom the message is to be sent.
	 *  @param includestatus If specified only selected statuses will be included.
	 *  @param servermsg Optional server message sent along with the event.
	 *  @param groupmobilemsg sends appropriate mobile notification to groups.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 */
	@Deprecated
	public static void sendMessage(String chid,
			String wmsid,
			Object message,
			String sid,
			String mlist,
			ArrayList<UserStatus> includestatus,
			Object servermsg,
			GroupUnsPush groupmobilemsg) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,java.lang.Object,com.adventnet.wms.common.GroupUnsPush)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Same body as the seven-argument sendMessage, plus the mobile notification fields in
			// the same layout sendSystemMessage uses.
			Hashtable details=new Hashtable();
			details.put("chid", chid+"");
			details.put("wmsid", wmsid);
			if (sid!=null) details.put("sid", sid);
			if (includestatus!=null) details.put("includestatus", CommonUtil.getString(includestatus));
			details.put("msg", message);
			WmsEvent eve=new WmsEvent();
			eve.setOpr("fiforoute.sendpresencegrpmsg");
			eve.setRKey(chid+"");
			eve.putData("mtype", WMSTypes.WM_GRP_MSG+"");
			eve.putData("details", details);
			if (mlist!=null) eve.putData("ulist", mlist);
			if (servermsg!=null)
				eve.putData("servermsg", servermsg);
			if(groupmobilemsg != null){
				eve.putData("custom", "true");
				eve.putData("mobilemsg", WMSUtil.getLegacyUnsObject(groupmobilemsg.getHash()));//TODO REMOVE LEGACY
				eve.putData("newmobilemsg", groupmobilemsg.getHash());
			}
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a message to all members of the group.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 *  @param chid
	 *  @param wmsid
	 *  @param message
	 */
	@Deprecated
	public static void sendMessage(String chid, String wmsid, Object message) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Goes through the five-argument overload, which sends to the whole group.
			sendMessage(chid,wmsid,message,null,null);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 *  Sends a message to all members of the group.
	 *  @deprecated Use {@link #sendMessageV2(String, String, Object, String, String, ArrayList, GroupUnsPush)}
	 *  @param chid
	 *  @param wmsid
	 *  @param message
	 *  @param groupmobilemsg If present this object contains the data to be sent to the mobile devices
	 *  which could differ from the server-message
	 */
	@Deprecated
	public static void sendMessage(String chid, String wmsid, Object message, GroupUnsPush groupmobilemsg) throws Exception  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessage",
						"com.adventnet.wms.api.PresenceApi.sendMessage(java.lang.String,java.lang.String,java.lang.Object,com.adventnet.wms.common.GroupUnsPush)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Skips the shorter overloads and goes straight to the eight-argument one so the
			// mobile message is kept.
			sendMessage(chid,wmsid,message,null,null,null,null,groupmobilemsg);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Sends a system message to the Presence Group. The message will be sent
	 * to the specified list of users given by {@code uList}, or to the whole group when it is empty.
	 * Use this API to send targeted system message to Presence Group.
	 * @param chid Chat id of the PresenceGroup.
	 * @param wmsid Unique id of the interface.
	 * @param msgobj Message that needs to be sent.
	 * @param sid Session id of the Interface.
	 * @param uList Comma-Separated list of users to whom the message is to be sent.
	 * @param allowedStatusTypes List of allowed status list to send message to the intended clients.
	 * @param excludeDisabledMembers flag to specify whether disabled users will receive this message or not
	 * @param groupMobileMsg sends appropriate mobile notification to presence group.
	 * @throws WMSException if {@code chid} or {@code wmsid} is empty
	 */
	public static void sendSystemMessageV2(String chid,
			String wmsid,
			Object msgobj,
			String sid,
			String uList,
			ArrayList<UserStatus> allowedStatusTypes,
			boolean excludeDisabledMembers,
			GroupUnsPush groupMobileMsg) throws WMSException  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendSystemMessageV2",
						"com.adventnet.wms.api.PresenceApi.sendSystemMessageV2(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,boolean,com.adventnet.wms.common.GroupUnsPush)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Both ids are checked before anything is built, so an empty chid or wmsid throws
			// WMSException and no event is dispatched. Because they are known to be non-empty,
			// they are put below without +"".
			if(CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(wmsid)){
				throw new WMSException("Essential data cannot be empty");
			}
			Hashtable details=new Hashtable();
			details.put("chid", chid);
			details.put("wmsid", wmsid);
			details.put("system", "true");
			details.put("excludedisabledmembers", String.valueOf(excludeDisabledMembers));
			// A null msgobj throws NullPointerException from Hashtable.
			details.put("msg", msgobj);
			if (sid!=null) {
				details.put("sid", sid);
			}
			if (allowedStatusTypes!=null) {
				details.put("includestatus",CommonUtil.getString(allowedStatusTypes));
			}
			WmsEvent eve=new WmsEvent();
			// The V2 senders use a different operation than the deprecated ones
			// ("sendpresencechatmsg" rather than "sendpresencegrpmsg"); changing either one moves
			// that path to the other handler.
			eve.setOpr("fiforoute.sendpresencechatmsg");
			eve.setRKey(chid);
			eve.putData("mtype", String.valueOf(WMSTypes.WM_GRP_MSG));
			eve.putData("details", details);

			// A null or empty uList both leave ulist out, so the message goes to the whole group.
			if(!CommonUtil.isEmpty(uList)){
				eve.putData("ulist", uList);
			}

			if (groupMobileMsg!=null) {
				// V2 puts the raw hash under "mobilemsg" with no legacy conversion, no
				// "newmobilemsg" and no "custom" flag, which is a different layout from the
				// deprecated senders.
				eve.putData("mobilemsg", groupMobileMsg.getHash());
			}
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * Sends a message to the Presence Group from a user. The message will be sent
	 * to the specified list of users given by {@code uList}, or to the whole group when it is empty.
	 * Use this API to send targeted chat message to Presence Group.
	 *
	 * @param chid Chat id of the Presence Group.
	 * @param wmsid Unique id of the interface.
	 * @param msgobj Message that needs to be sent.
	 * @param sid
	 * @param uList Comma-Separated list of users to whom the message is to be sent.
	 * @param allowedStatusTypes List of allowed status list to send message to the intended clients
	 *  defined in {@link UserStatus}.
	 * @param groupMobileMsg sends appropriate mobile notification to Presence group.
	 * @throws WMSException if {@code chid} or {@code wmsid} is empty
	 */
	public static void sendMessageV2(String chid,
			String wmsid,
			Object msgobj,
			String sid,
			String uList,
			ArrayList<UserStatus> allowedStatusTypes,
			GroupUnsPush groupMobileMsg) throws WMSException  {
		try {
			if (UsageTracker.enter()) {
				UsageTracker.log("com.adventnet.wms.api.PresenceApi", "sendMessageV2",
						"com.adventnet.wms.api.PresenceApi.sendMessageV2(java.lang.String,java.lang.String,java.lang.Object,java.lang.String,java.lang.String,java.util.ArrayList,com.adventnet.wms.common.GroupUnsPush)");
			}
		} catch (Throwable ignored) {
		}
		try {
			// Same validation as sendSystemMessageV2; an empty id throws before anything is
			// dispatched.
			if(CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(wmsid)){
				throw new WMSException("Essential data cannot be empty");
			}
			Hashtable details=new Hashtable();
			details.put("chid", chid);
			details.put("wmsid", wmsid);
			// This is a user message, so no "system" or "excludedisabledmembers" entry is set. A
			// null msgobj throws NullPointerException from Hashtable.
			details.put("msg", msgobj);
			if (sid!=null) {
				details.put("sid", sid);
			}
			if (allowedStatusTypes!=null) {
				details.put("includestatus", CommonUtil.getString(allowedStatusTypes));
			}
			WmsEvent eve=new WmsEvent();
			eve.setOpr("fiforoute.sendpresencechatmsg");
			eve.setRKey(chid);
			eve.putData("mtype", String.valueOf(WMSTypes.WM_GRP_MSG));
			eve.putData("details", details);

			// A null or empty uList leaves ulist out, so the message goes to the whole group.
			if (!(CommonUtil.isEmpty(uList))) {
				eve.putData("ulist", uList);
			}

			if (groupMobileMsg!=null) {
				// Same mobile message layout as sendSystemMessageV2.
				eve.putData("mobilemsg", groupMobileMsg.getHash());
			}
			WmsApiDispatcher.dispatch(eve);
		}
		finally{
			try {
				UsageTracker.exit();
			} catch (Throwable ignored) {
			}
		}
	}
}
