/*
 * A static facade over WebMessanger for chats tied to a product entity ("chatlets"): create, join,
 * add or remove members, rename, update context, and resolve product ids. Each worker method
 * checks checkIfChatletAllowed, validates its input, packs named parameters into a Hashtable,
 * records a count through StatsManager and hands the table to one WebMessanger call. Shorter
 * overloads fill in defaults and call the fullest overload. Every method brackets its body with
 * UsageTracker enter and exit, and ignores any Throwable from the tracker so tracing never changes
 * a result.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

/**
 * Holds no state, so calls from different threads share nothing in this class.
 */
public class Chatlet
{
    /**
     * Returns the "chid" value from WebMessanger.createChat. It throws if chatlets are disabled,
     * if entityid is longer than 124 characters, if orgchatlet is set and no app account id is
     * found, or if the response is null. A null entityid reaches entityid.length() and fails
     * there.
     */
    public static String create(String chid,String creator,String recipants,String title,Hashtable cbdata,String prd,String entityid,ChatContext context,String sid,boolean join,boolean orgchatlet,boolean persistannonuser) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		// The traced flag only decides whether the call is logged; the finally block calls
    		// exit either way.
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","create","com.adventnet.wms.api.Chatlet.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,com.adventnet.wms.api.ChatContext,java.lang.String,boolean,boolean,boolean)");
    		}
    	}catch(Throwable e){}
    	try
		{
			checkIfChatletAllowed();
			Hashtable hash=new Hashtable();
			// A caller may pass an empty or null chid and leave the id to WebMessanger.
			if(!CommonUtil.isEmpty(chid))
			{
				hash.put("chid",chid);
			}
			hash.put("creator",creator);
			hash.put("title",title);
			// The creator is always put in front of the list, e.g. creator "a" with recipants
			// "b,c" gives "a,b,c". A null recipants gives "a,null".
			hash.put("recipants",creator+","+recipants);
			hash.put("type",ChatConstants.ENTITYCHAT+"");
			// The flag only chooses which of the two fixed config strings is sent.
			if (persistannonuser)
				hash.put("config", "259");
			else
				hash.put("config", "3");
			if(cbdata!=null)
			{
				String cbdatastr=HttpDataWraper.getString(cbdata);
				hash.put("cbdata",cbdatastr);
			}
			if(sid!=null)
			{
				hash.put("sid",sid);
			}
			if(join)
			{
				// join is sent as the string "true", while autojoin is a Boolean.
				hash.put("join",join+"");
				hash.put("autojoin", true);
			}
			// The defaulted prd is used only in the entity id; the stats call below always uses
			// ConfManager.getProductId().
			if(prd==null)
			{
				prd=ConfManager.getProductId();
			}

			if(context!=null)
				hash.put("context",HttpDataWraper.getString(context.getObject()));
			// The limit applies to the raw id, before the product prefix is added.
			if(entityid.length()>124){
				throw new Exception("Unable to create Chatlet : Entity id too big");
			}
			// With prd "p1" and entityid "42", the entity id is "p1.42" and addinfo is
			// "ENTITYID:p1.42".
			hash.put("entityid",prd+"."+entityid);
			hash.put("addinfo","ENTITYID:"+prd+"."+entityid);     //To track the chatlet entity id
			if(orgchatlet)
			{
				// The creator's app account id keys the restore; e.g. "9" gives restorekey
				// "9-EC1".
				String zaaid=CommonIamUtil.getCliqAppAccountId(creator);
				if(zaaid==null)
				{
					throw new Exception("Unable to create OrgChatlet : AppAccount id is null for user - "+creator);
				}
				hash.put("restorekey",zaaid+"-EC1");
			}
			// The count is recorded before createChat, so failed creations are counted too.
			StatsManager.addData("chatlets",ConfManager.getProductId(),"create",ConfManager.getLocalIP(),1);
			Hashtable response=WebMessanger.createChat(hash);
			String chatid=null;
			if(response==null)
			{
				throw new Exception("Unable to create Chatlet");
			}
			// This is null if the response has no "chid" entry.
			chatid=(String)response.get("chid");
			return chatid;
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable ee){}
		} 
    }
    /**
     * Defaults orgchatlet to false. The 11-argument overload then defaults persistannonuser to
     * false, so one call passes through three tracker enter/exit pairs.
     */
    public static String create(String chid,String creator,String recipants,String title,Hashtable cbdata,String prd,String entityid,ChatContext context,String sid,boolean join) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","create","com.adventnet.wms.api.Chatlet.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,com.adventnet.wms.api.ChatContext,java.lang.String,boolean)");
    		}
    	}catch(Throwable e){}
    	try
		{
    		return create(chid, creator, recipants, title, cbdata, prd, entityid, context, sid, join,false);
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    /**
     * Defaults persistannonuser to false, which sends config "3".
     */
    public static String create(String chid,String creator,String recipants,String title,Hashtable cbdata,String prd,String entityid,ChatContext context,String sid,boolean join,boolean orgchatlet) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","create","com.adventnet.wms.api.Chatlet.create(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.util.Hashtable,java.lang.String,java.lang.String,com.adventnet.wms.api.ChatContext,java.lang.String,boolean,boolean)");
    		}
    	}catch(Throwable e){}
    	try
		{
    		return create(chid, creator, recipants, title, cbdata, prd, entityid, context, sid, join, orgchatlet, false);
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    /**
     * 
     * @param chid
     * @param entityid without product id
     * @param uname
     * @param sid
     * @param prd defaults to ConfManager.getProductId() when null
     */
    public static boolean join(String chid,String entityid,String uname,String sid,String prd) throws Exception
    {
    	// join reaches WebMessanger.joinEntityChat with autojoin true and returns its boolean
    	// unchanged.
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","join","com.adventnet.wms.api.Chatlet.join(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
			checkIfChatletAllowed();
    		// Unlike create, join needs an existing chat id.
    		if(CommonUtil.isEmpty(chid))
			{
				throw new IllegalArgumentException("Invalid chat ID");
			}
    		if(prd==null)
    		{
    			prd=ConfManager.getProductId();
    		}
			Hashtable hash=new Hashtable();
			hash.put("chid",chid);
			hash.put("entityid",prd+"."+entityid);
			// The concatenation turns a null uname into the string "null" rather than storing
			// null.
			hash.put("uname",uname+"");
			hash.put("autojoin",true);
			if(sid!=null)
			{
				hash.put("sid",sid);
			}
			StatsManager.addData("chatlets",ConfManager.getProductId(),"join",ConfManager.getLocalIP(),1);
			boolean joined=WebMessanger.joinEntityChat(hash);
			return joined;
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }    
    /**
     * Resolves prd here, so the null default in the five-argument overload never applies on this
     * path.
     */
    public static boolean join(String chid,String entityid,String uname,String sid) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","join","com.adventnet.wms.api.Chatlet.join(java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
			boolean joined = Chatlet.join(chid, entityid, uname, sid, ConfManager.getProductId());
			return joined;
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    /**
     * 
     * @param chid
     * @param entityid
     * @param uname
     * @param recipants multiple usernames separated by ','
     * @param silent
     * @param prd defaults to ConfManager.getProductId() when null
     */
    public static boolean addMember(String chid,String entityid,String uname,String recipants,boolean silent,String prd) throws Exception
    {
    	// addMember sends the recipants string unsplit; the "silent" key is present only when
    	// silent is true.
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","addMember","com.adventnet.wms.api.Chatlet.addMember(java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
			checkIfChatletAllowed();
    		if(CommonUtil.isEmpty(chid))
			{
				throw new IllegalArgumentException("Invalid chat ID");
			}
    		if(prd==null)
    		{
    			prd=ConfManager.getProductId();
    		}
			Hashtable hash=new Hashtable();
			hash.put("chid",chid);
			hash.put("entityid",prd+"."+entityid);
			// A null recipants or uname is sent as "null".
			hash.put("recipants",""+recipants);
			hash.put("uname",""+uname);
			if(silent)
			{
				hash.put("silent","true");
			}
			StatsManager.addData("chatlets",ConfManager.getProductId(),"addmember",ConfManager.getLocalIP(),1);
			return  WebMessanger.addMemberForEntityChat(hash);
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }

    /**
     * 
     * @param chid
     * @param entityid
     * @param uname
     * @param recipants multiple usernames
     * @param silent
     */
    public static boolean addMember(String chid,String entityid,String uname,String recipants,boolean silent) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","addMember","com.adventnet.wms.api.Chatlet.addMember(java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean)");
    		}
    	}catch(Throwable e){}
    	try
		{
			// Passes the current product id, so the entity id becomes "<productId>.<entityid>".
			boolean added = Chatlet.addMember(chid, entityid, uname, recipants, silent, ConfManager.getProductId());
			return added;
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }

    /**
     * deleteMember builds the same table as addMember and returns
     * WebMessanger.deleteMemberForEntityChat's result.
     */
    public static boolean deleteMember(String chid,String entityid,String uname,String recipants,boolean silent,String prd) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","deleteMember","com.adventnet.wms.api.Chatlet.deleteMember(java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
			checkIfChatletAllowed();
    		if(CommonUtil.isEmpty(chid))
			{
				throw new IllegalArgumentException("Invalid chat ID");
			}
    		if(prd==null)
    		{
    			prd=ConfManager.getProductId();
    		}
			Hashtable hash=new Hashtable();
			hash.put("chid",chid);
			hash.put("entityid",prd+"."+entityid);
			hash.put("recipants",""+recipants);
			hash.put("uname",""+uname);
			if(silent)
			{
				hash.put("silent","true");
			}
			StatsManager.addData("chatlets",ConfManager.getProductId(),"deletemember",ConfManager.getLocalIP(),1);
			return WebMessanger.deleteMemberForEntityChat(hash);
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    /**
     * Uses the current product id as prd.
     */
    public static boolean deleteMember(String chid,String entityid,String uname,String recipants,boolean silent) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","deleteMember","com.adventnet.wms.api.Chatlet.deleteMember(java.lang.String,java.lang.String,java.lang.String,java.lang.String,boolean)");
    		}
    	}catch(Throwable e){}
    	try
		{
    		 return deleteMember(chid, entityid, uname, recipants, silent, ConfManager.getProductId());
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }

    /**
     * Returns nothing; errors from the checks or from setChatTitle reach the caller.
     */
    public static void updateChatTitle(String chid,String entityid,String uname,String title,String prd) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","updateChatTitle","com.adventnet.wms.api.Chatlet.updateChatTitle(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
			// The check runs before validation, so a disabled install fails with WMSException even
			// for an empty chid.
			checkIfChatletAllowed();
    		if(CommonUtil.isEmpty(chid))
			{
				throw new IllegalArgumentException("Invalid chat ID");
			}
    		if(prd==null)
    		{
    			prd=ConfManager.getProductId();
    		}
			Hashtable hash=new Hashtable();
			hash.put("chid",chid);
			hash.put("entityid",prd+"."+entityid);
			hash.put("uname",""+uname);
			hash.put("title",title);
			// Stats are recorded under the key "setchattitle", before the title is sent.
			StatsManager.addData("chatlets",ConfManager.getProductId(),"setchattitle",ConfManager.getLocalIP(),1);
			WebMessanger.setChatTitle(hash);
		}catch (Exception e){throw e;}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    public static void updateChatTitle(String chid,String entityid,String uname,String title) throws Exception
    {
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","updateChatTitle","com.adventnet.wms.api.Chatlet.updateChatTitle(java.lang.String,java.lang.String,java.lang.String,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
    		// Passes the current product id as prd.
    		updateChatTitle(chid, entityid, uname, title, ConfManager.getProductId());
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }

    /**
     * Prefixes the entity id with the product id of the given IAM service.
     * @param iamservicename
     * @param entityid
     */
    public static String constructInternalEntityId(String iamservicename,String entityid) throws Exception{
    	// constructInternalEntityId does not call checkIfChatletAllowed, so it works when chatlets
    	// are disabled.
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","constructInternalEntityId","com.adventnet.wms.api.Chatlet.constructInternalEntityId(java.lang.String,java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
		{
    		// The lookup runs twice, once to check for null and once to build the result, e.g.
    		// service prd "p2" with entityid "7" gives "p2.7".
    		if(ConfManager.getPrdOfService(iamservicename)==null){
    			throw new Exception("Unable to construct entity id. Prd not available for servicename: "+iamservicename);
    		}
    		return ConfManager.getPrdOfService(iamservicename)+"."+entityid;
		}
    	finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
    }
    /**
     * @param iamservicename
     * @return prd
     * Usage: getPrdOfService("SDP");
     * @throws Exception 
     */
    public static String getPrdOfService(String iamservicename) throws Exception{
    	boolean traced = false;
    	try
    	{
    		traced = UsageTracker.enter();
    		if(traced)
    		{
    			UsageTracker.log("com.adventnet.wms.api.Chatlet","getPrdOfService","com.adventnet.wms.api.Chatlet.getPrdOfService(java.lang.String)");
    		}
    	}catch(Throwable e){}
    	try
    	{
    		// Throws instead of passing a null prd back to the caller.
    		if(ConfManager.getPrdOfService(iamservicename) == null) {
    			throw new Exception("Unable to get prd for the service name "+iamservicename);
    		}
    		return ConfManager.getPrdOfService(iamservicename);
    	}
    	finally
    	{
    		try
    		{
    			UsageTracker.exit();
    		}catch(Throwable e){}
    	}
    }
    
    /**
     * Returns WebMessanger.updateChatDetails' response as it is. wmsid is passed through without a
     * check, and no stats are recorded.
     */
    public static Hashtable updateChatContext(String chid, String wmsid, ChatContext context) throws Exception {
    	
    	boolean traced = false;
		try {
			traced = UsageTracker.enter();
			if (traced) {
				UsageTracker.log("com.adventnet.wms.api.Chatlet", "updateChatContext",
						"com.adventnet.wms.api.Chatlet.updateChatContext(java.lang.String,java.lang.String,com.adventnet.wms.api.ChatContext)");
			}
		} catch (Throwable e) {
		}
		try {
			// Checked first, so nothing is validated or sent when chatlets are disabled.
			checkIfChatletAllowed();

			/* Validate chid */
			if (CommonUtil.isEmpty(chid)) {
				throw new IllegalArgumentException("Invalid chat ID");
			}
			
			/* Validate context */
			if (context == null) {
				throw new IllegalArgumentException("Invalid value for chat context");
			}

			Hashtable updateDetails = new Hashtable();
			// Only the serialized context goes in the table; the chat id and wmsid travel as
			// separate arguments.
			updateDetails.put("chatContext", HttpDataWraper.getString(context.getObject()));

			Hashtable response = WebMessanger.updateChatDetails(chid, wmsid, updateDetails);
			return response;
		} finally {
			try {
				UsageTracker.exit();
			} catch (Throwable ee) {
			}
		}
	}
    
    /**
     * Throws WMSException when ConfManager reports chatlets are disabled. The create, join,
     * addMember, deleteMember, updateChatTitle and updateChatContext workers call it before
     * building any request.
     */
    private static void checkIfChatletAllowed() throws WMSException
	{
		boolean traced = false;
		try
		{
			traced = UsageTracker.enter();
			if(traced)
			{
				UsageTracker.log("com.adventnet.wms.api.Chatlet","checkIfChatletAllowed","com.adventnet.wms.api.Chatlet.checkIfChatletAllowed()");
			}
		}catch(Throwable e){}
		try {
			if(!ConfManager.isChatletAllowed())
			{
				throw new WMSException("Chatlet Java Apis are not allowed. Please migrate to REST apis provided by ZohoCliq.");
			}
		}
		finally
		{
			try
			{
				UsageTracker.exit();
			}catch(Throwable e){}
		} 
	}
}
