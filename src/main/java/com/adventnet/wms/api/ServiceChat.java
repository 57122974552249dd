/*
 * Creates and recreates custom chats by building a Hashtable of chat details, handing it to
 * WebMessanger.createChat and returning the chat id from the table it gives back. The public
 * create overloads only fill in defaults and convert arguments. Each one reaches the private
 * fourteen-argument create, either directly or through the twelve-argument overload that takes an
 * explicit chat id. Every method brackets its work with UsageTracker.enter and exit: log runs only
 * when enter returns true, tracker failures are swallowed, and a failure of the real work is held
 * until exit has run and then thrown again unchanged. Because overloads call one another, these
 * enter and exit pairs nest.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.util.CommonWMSUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static methods and no fields, so calls share no state here beyond what WebMessanger
 * and UsageTracker keep.
 */
public class ServiceChat
{
	/**
	 * Simplest overload, with no chat id, isNew false, no recipient table, no join, message, sid
	 * or mute data. The call resolves to the twelve-argument overload that takes a chat id because
	 * the sixth argument is null, which cannot fill a boolean parameter.
	 */
	public static String create(String creator, String recipants, String title,
			String addinfo, String restorekey, boolean collectstats) throws Exception 
	{
		try
		{
			// The tracker calls sit in their own catch of Throwable, so a tracker failure never
			// stops the chat from being created.
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		// Result and failure are kept in locals so that UsageTracker.exit runs on both the success
		// and the failure path before the method returns or throws.
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title, addinfo, restorekey, null, collectstats, false, null,false,null,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			// Runs after the delegated call whatever its outcome, keeping each enter paired with
			// exactly one exit.
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			// The held throwable is thrown as it is, so checked exceptions such as WMSException
			// reach the caller with their own type rather than wrapped.
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Same defaults as the first overload except that isNew is passed through.
	 */
	public static String create(String creator, String recipants, String title, String addinfo, String restorekey, boolean collectstats,boolean isNew) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title, addinfo, restorekey, null, collectstats, isNew,null,false, null,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Passes join and msg through, with isNew fixed to false.
	 */
	public static String create(String creator, String recipants, String title, String addinfo, String restorekey, boolean collectstats, boolean join, String msg) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title, addinfo, restorekey, null, collectstats, false, null,join,msg,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Passes isNew, join and msg through; chat id, recipient table, sid and mute data stay null.
	 */
	public static String create(String creator, String recipants, String title, String addinfo, String restorekey, boolean collectstats,boolean isNew,boolean join, String msg) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,boolean,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title, addinfo, restorekey, null, collectstats, isNew,null,join, msg,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Hashtable recipients are flattened by CommonUtil.getString into the recipients string, and
	 * the same table is also passed whole as t121.
	 */
	public static String create(String creator, Hashtable recipants, String title, String addinfo, String restorekey, boolean collectstats) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,java.lang.String,boolean)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, CommonUtil.getString(recipants), title, addinfo, restorekey, null, collectstats, false,recipants,false,null,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Like the previous overload but also forwards join and msg, with isNew fixed to false.
	 */
	public static String create(String creator, Hashtable recipants, String title, String addinfo, String restorekey, boolean collectstats,boolean join, String msg) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, CommonUtil.getString(recipants), title, addinfo, restorekey, null, collectstats, false, recipants,join, msg,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Fullest Hashtable overload that still goes through the chat-id overload; recipients are sent
	 * both as a string and as t121.
	 */
	public static String create(String creator, Hashtable recipants, String title, String addinfo, String restorekey, boolean collectstats,boolean isNew, boolean join, String msg) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,boolean,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, CommonUtil.getString(recipants), title, addinfo, restorekey, null, collectstats, isNew, recipants,join, msg,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	
	

	
	/**
	 * Only string-recipient overload that forwards bot ids; join is fixed to false and chat id,
	 * t121, sid and mute data to null, and the call goes straight to the private create.
	 */
	public static String create(String creator,String recipants, String title, String addinfo,String restorekey,boolean collectstats,boolean isNew,String msg, String botids) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.lang.String,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator,recipants, title, addinfo,restorekey,null,collectstats,isNew,null,false,msg,null,null,botids);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Unlike the other Hashtable overloads, this one passes null as t121, so only the string form
	 * of the recipient table reaches the chat details.
	 */
	public static String create(String creator,Hashtable recipants, String title, String addinfo,String restorekey,boolean collectstats,boolean isNew,String msg, String botid) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.lang.String,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator,CommonUtil.getString(recipants), title, addinfo,restorekey,null,collectstats,isNew,null,false,msg,null,null,botid);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	
	
	
	
	/**
	 * Recreates a chat under a given id by writing creator, type and chid into the caller's own
	 * details table, which keeps those entries afterwards. A null creator makes Hashtable.put
	 * throw NullPointerException before createChat is reached.
	 */
	public static String recreate(String chatid,String creator,Hashtable details) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "recreate", "com.adventnet.wms.api.ServiceChat.recreate(java.lang.String,java.lang.String,java.util.Hashtable)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			details.put("creator",creator);
			details.put("type",""+ChatConstants.CUSTOMCHAT);
			// The concatenation turns a null chatid into the text "null" rather than leaving the
			// key out.
			details.put("chid",""+chatid);
			Hashtable ch = WebMessanger.createChat(details);
			if(ch == null)
				throw new Exception("Unable to create Chat");
			// Returns whatever id createChat reports under "chid", not necessarily the id that was
			// passed in.
			chatid = (String) ch.get("chid"); 
			result_ut = chatid;
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Adds the config entry to the caller's table and then delegates to the three-argument
	 * recreate, so both methods' entries end up in that table.
	 */
	public static String recreate(String chid, String creator, boolean collectstats,Hashtable details) throws Exception
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "recreate", "com.adventnet.wms.api.ServiceChat.recreate(java.lang.String,java.lang.String,boolean,java.util.Hashtable)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			// collectstats chooses between the same two config strings that the private create
			// uses.
			details.put("config",collectstats ? "97" : "33");
			result_ut = recreate(chid,creator,details);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Forwards muteinfo and t121 with no chat id, sid or bots; the fourteen-argument call goes
	 * straight to the private create.
	 */
	public static String create(String creator, String recipants, String title,String addinfo,String restorekey,boolean collectstats,boolean isNew, Hashtable t121,boolean join,String msg,Hashtable muteinfo) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.util.Hashtable,boolean,java.lang.String,java.util.Hashtable)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title,addinfo,restorekey,null,collectstats,isNew,t121,join,msg,null,muteinfo,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Same as the previous overload with a sid added.
	 */
	public static String create(String creator, String recipants, String title,String addinfo,String restorekey,boolean collectstats,boolean isNew, Hashtable t121,boolean join,String msg,String sid,Hashtable muteinfo) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.util.Hashtable,boolean,java.lang.String,java.lang.String,java.util.Hashtable)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title,addinfo,restorekey,null,collectstats,isNew,t121,join,msg,sid,muteinfo,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Takes an explicit chat id; sid, mute data and bots are left null.
	 */
	public static String create(String creator, String recipants, String title,String addinfo,String restorekey,String chid,boolean collectstats,boolean isNew, Hashtable t121,boolean join,String msg) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.util.Hashtable,boolean,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title,addinfo,restorekey,chid,collectstats,isNew,t121,join,msg,null,null,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Most public overloads end up here; it adds null mute data and bots and calls the private
	 * create.
	 */
	public static String create(String creator, String recipants, String title,String addinfo,String restorekey,String chid,boolean collectstats,boolean isNew, Hashtable t121,boolean join,String msg,String sid) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.util.Hashtable,boolean,java.lang.String,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			result_ut = create(creator, recipants, title,addinfo,restorekey,chid,collectstats,isNew,t121,join,msg,sid,null,null);
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}
	
	/**
	 * Core of every create overload: it puts each argument into a new details table under a fixed
	 * key, validates mute times and bot ids, and returns the id from createChat. A null creator
	 * fails at the first put with NullPointerException.
	 */
	private static String create(String creator, String recipants, String title,String addinfo,String restorekey,String chid,boolean collectstats,boolean isNew, Hashtable t121,boolean join,String msg,String sid,Hashtable muteinfo,String botids) throws Exception 
	{
		try
		{
			boolean te = UsageTracker.enter();
			if(te)
			{
				UsageTracker.log("com.adventnet.wms.api.ServiceChat", "create", "com.adventnet.wms.api.ServiceChat.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,boolean,java.util.Hashtable,boolean,java.lang.String,java.lang.String,java.util.Hashtable,java.lang.String)");
			}
		}
		catch (Throwable error_ut_0)
		{
		}
		String result_ut = null;
		Throwable error_ut = null;
		try
		{
			// A fresh table per call, so details from one chat never leak into another.
			Hashtable details = new Hashtable();
			details.put("creator",creator);
			// Optional values are stored only when non-null, since Hashtable rejects null keys and
			// values.
			if (title != null) 
			{
				details.put("title",title);
			}
			// The creator is always listed first: creator "a" with recipants "b,c" gives "a,b,c";
			// a null recipants gives "a,null" because string concatenation prints null.
			String parts = creator + ","+ recipants;
			details.put("recipants",parts);
			details.put("type", "" + ChatConstants.CUSTOMCHAT);
			// Config is one of two fixed strings, chosen only by collectstats.
			details.put("config",collectstats ? "97" : "33");
			if (restorekey != null) 
			{
				details.put("restorekey",restorekey);
			}
			if (addinfo != null) 
			{
				details.put("addinfo",addinfo);
			}
			if(chid != null)
			{
				details.put("chid",""+chid);
			}
			if(sid != null)
			{
				details.put("sid",sid);
			}
			if(t121 != null)
			{
				details.put("t121",t121);
			}
			// isNew is always stored, as "true" or "false", while join is stored only when it is
			// true.
			details.put("isNew",""+isNew);
			if(join)
			{
				details.put("join","true");
			}
			if(msg!=null)
			{
				details.put("msg",msg);
			}
			// Each muted user becomes a nested table holding its muted time, so {"u1":"1500"} is
			// sent as {"u1":{"mutedtime":"1500"}}, serialized by HttpDataWraper.getString under
			// the key "mutedinfo".
			if(muteinfo != null)
			{
				Hashtable tobesentmuteinfo = new Hashtable();
				Enumeration en = muteinfo.keys();
				while(en.hasMoreElements())
				{
					// Keys and values must be Strings, or the cast throws ClassCastException; a
					// null muted time makes Long.parseLong throw NumberFormatException.
					String user = (String) en.nextElement() ;
					Hashtable usermhash =  new Hashtable();
					// fails on a muted time that is not a number
					Long.parseLong((String) muteinfo.get(user));
					// The original string is stored, not the parsed number; the parse above only
					// checks the format.
					usermhash.put("mutedtime",muteinfo.get(user));	
					tobesentmuteinfo.put(user,usermhash);
				}
				details.put("mutedinfo", HttpDataWraper.getString(tobesentmuteinfo));
			}
			// Every bot id is checked before createChat, so a single id that isBotUser rejects
			// aborts with WMSException and no chat is created. The parsed list itself, not the
			// original string, goes into details under "bots".
			if(!CommonUtil.isEmpty(botids))
			{
				ArrayList<String> bots=CommonUtil.getList(botids);
				for(String botid:bots)
				{
					if(!CommonWMSUtil.isBotUser(botid))
					{
						throw new WMSException("Invalid bot id "+botid);
					}
				}
				details.put("bots", bots);
			}
			// A null table from createChat becomes an exception; a returned table without a "chid"
			// entry still yields a null id.
			Hashtable ch = WebMessanger.createChat(details);
			if(ch == null)
				throw new Exception ("Unable to create chat");
			String chatid = (String) ch.get("chid");
			result_ut = chatid;
		}
		catch (Throwable error_ut_1)
		{
			error_ut = error_ut_1;
		}
		try
		{
			UsageTracker.exit();
		}
		catch (Throwable error_ut_2)
		{
		}
		if (error_ut != null)
		{
			throw rethrow(error_ut);
		}
		return result_ut;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so no cast happens at run time and the original
		// throwable propagates as is. The method never returns normally; its RuntimeException
		// return type only lets callers write throw rethrow(...), so the compiler sees that branch
		// end.
		throw (T) thrown;
	}
}
