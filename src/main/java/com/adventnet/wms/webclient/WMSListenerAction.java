/*
 * Receives chat events as a serialized Hashtable in the "event" parameter and routes them by their
 * "opr" entry to the CustomChatHandler or ChatletHandler obtained from WmsApi. Each handler call
 * gets the event's "dat" table as details. Every request writes one "wmslistener_cb" stats row
 * recording which handlers are set, the opr, and whether it was handled, failed ("process_error")
 * or had no handler at all ("no_impl"). Only "validatewmsid" and "getuserinfo" print a reply. A
 * successful chat deactivation is followed by deleting the chat in the routing server.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ChatletHandler;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.CustomChatHandler;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.api.UserPresence;
import com.adventnet.wms.api.WebMessanger;
import com.adventnet.wms.api.WmsApi;
import com.adventnet.wms.common.HttpDataWraper;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

public class WMSListenerAction extends HttpServlet 
{
    private static final Logger logger = Logger.getLogger(WMSListenerAction.class.getName());
    
    @SuppressWarnings("unchecked")
    public void doGet(HttpServletRequest request, HttpServletResponse response){

	Hashtable event = (Hashtable) HttpDataWraper.getObject(request.getParameter("event"));
	CustomChatHandler cch = WmsApi.getCustomChatHandler();
	ChatletHandler ech = WmsApi.getChatletHandler();
	String opr = (String) event.get("opr");
	// Dispatch goes ahead when at least one handler is set; when neither is set, only the
	// "no_impl" stats row is written.
	if(cch != null || ech != null){
	Hashtable details = (Hashtable) event.get("dat");
		String logkey = null;
		if(details != null) {
			logkey = (String) details.get("key");
		}
		// The inqtime value is copied into details as "rs_inqtime" so handlers that receive only
		// the details table can still read it; the presence and status updates also get it as a
		// separate argument.
		String rs_inqtime = (String)event.get("inqtime");
		if(rs_inqtime != null && details != null) {
			details.put("rs_inqtime", rs_inqtime);
		}
		logger.info("Event Received opr: "+opr+" key: "+logkey);
	try{
		boolean eventHandled = true;
	    if(opr.equals("new20chat")){
		cch.handleCreateChat(details);	
	    } else if(opr.equals("modify20chat")){
		cch.handleModifyChat(details);
	    } else if(opr.equals("deactivate20chat")){
	    // The chat id is read before the handler runs, and the routing-server delete below happens
	    // only when the handler returns true.
	    String chatId = (String)details.get("chid");
	    if( cch.handleDeactivateChat(details) ) {
	    	deleteInRoutingServer( chatId );
	    }
	    } else if( opr.equals( "createcollab" ) ) {
	    	cch.handleCreateCollaboration( details );
	    } else if( opr.equals( "joincollab" ) ) {
	    	cch.handleJoinCollaboration( details );
	    } else if( opr.equals( "quitcollab" ) ) {
	    	cch.handleQuitCollaboration( details );
	    }else if( opr.equals( "makeunread" ) ) {
		    	cch.handleMarkUnread( details );
		    }
	    else if(opr.equals("handleunread")) {
		cch.handleUnreadDetails(details);
	    } else if(opr.equals("restorechat")) {
		cch.handleRestoreChat((String)details.get("chid"),(String)details.get("restorekey"),(Hashtable)details.get("details"));
	    } else if(opr.equals("joinpresence")) {
		// Appending "" lets statechange arrive as either a Boolean or a String; an absent value
		// becomes "null", which parses to false.
		cch.handleJoinPresence((String) details.get("presenceid"),(String) details.get("wmsid"),Boolean.parseBoolean(details.get("statechange")+""),(String) details.get("addinfo"));
	    } else if(opr.equals("quitpresence")) {
		cch.handleQuitPresence((String) details.get("presenceid"),(String) details.get("wmsid"),Boolean.parseBoolean(details.get("statechange")+""),(String) details.get("addinfo"));
	    } else if(opr.equals("presenceupdate")) {
		cch.handlePresenceUpdate((String) details.get("presenceid"),(Hashtable) details.get("cstatusinfo"),(String) details.get("addinfo"),rs_inqtime);
	    } 
	    else if(opr.equals("restoreuser")){
		cch.handleRestoreUser((String)details.get("wmsid"),(String)details.get("scopeid"),(String)details.get("userid"));
            }
	    else if(opr.contains("handleuserstatus")){
		boolean reloadstatus = false;
		// reloadstatus stays false when the key is absent.
		if(details.get("reloadstatus") != null)
		    reloadstatus =  Boolean.parseBoolean(details.get("reloadstatus")+"");
		cch.handleUserStatusChange((String)details.get("wmsid"),(String)details.get("scopeid"),(String)details.get("userid"),(String)details.get("smsg"),reloadstatus,(String) details.get("mode"),new UserPresence((String)details.get("st"), (String)details.get("scode")),rs_inqtime);   
	    }else if(opr.equals("validatewmsid")){
		logger.info("Event Received opr: "+opr+" wmsid: "+(String) details.get("wmsid"));
		// The handler's result is printed as text and becomes the whole response body.
		response.getWriter().print(cch.validateWmsId((String) details.get("wmsid")));
	    } else if(opr.equals("restores2s")) {
		cch.handleRestoreS2SAccounts(details);
	    } else if(opr.equals("getuserinfo")) {
		logger.info("Event Received opr: "+opr+" wmsid: "+(String) details.get("wmsid"));
		response.getWriter().print(cch.getUserInfo((String) details.get("wmsid")));
	    }else if(opr.equals("nodevice")){
		cch.handleNoDevice(details);
	    }else if(opr.equals("newdevice")){
		cch.handleNewDevice(details);
	    }else if(opr.equals("modifyentitychat")){
		// Here cbdata arrives as a serialized string and is decoded; in "makeentityunread" it is
		// already a Hashtable inside chatdetails.
		ech.onModify((String)details.get("entityid"),(Hashtable)HttpDataWraper.getObject((String)details.get("cbdata")),details);
	    }
	    else if(opr.equals("deactivateentitychat")){
		ech.onCleanUp((String)details.get("entityid"),(Hashtable)HttpDataWraper.getObject((String)details.get("cbdata")),details);
	    }
	    else if(opr.equals("makeentityunread")){
		Hashtable chatdetails =(Hashtable)details.get("chatdetails");
		// Without chatdetails nothing is called, but the event is still counted as handled in the
		// stats.
		if(chatdetails != null)
		ech.onUnreadMessage((String)details.get("entityid"),(ArrayList)details.get("ulist"),(Hashtable)chatdetails.get("cbdata"),chatdetails);
	    }
	    else{
			// An unmatched opr is recorded with "no" in the handled column of the stats row.
			eventHandled = false;
		logger.info("Event unhandled "+event);
	    }
			// The stats row is written only after the handler returns normally; a thrown exception
			// skips it and the catch writes the error row instead.
			StatsManager.addData("wmslistener_cb", ConfManager.getProductId(), "yes", cch != null ? "yes" : "no", ech != null ? "yes" : "no", opr, eventHandled ? "yes" : "no", ConfManager.getLocalIP(), "-", 1);
	}catch(Exception exp){
	exp.printStackTrace();
			// The exception message goes into the stats detail column. The error is not passed on,
			// and the response status is left unchanged.
			StatsManager.addData("wmslistener_cb", ConfManager.getProductId(), "yes", cch != null ? "yes" : "no", ech != null ? "yes" : "no", opr, "process_error", ConfManager.getLocalIP(), exp.getMessage(), 1);
	logger.info("Unable to process event "+event+" Exception: "+exp);
	}
	}
	else {
			StatsManager.addData("wmslistener_cb", ConfManager.getProductId(), "no", "no", "no", opr, "no_impl", ConfManager.getLocalIP(), "-", 1);
	}
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response){
	doGet(request,response);
    }
    
    /**
     * A failed delete is logged and swallowed, so it does not change the outcome of a deactivation
     * the handler already reported as successful.
     */
    private void deleteInRoutingServer( String chatId ){
    	try {
			WebMessanger.deleteChat(chatId, null);
    	}catch (Exception exp) {
    		exp.printStackTrace();
    		logger.warning("Unable to delete chat in routing server. chatid: "+chatId+" "+exp.getMessage());
    	}
    }
}
