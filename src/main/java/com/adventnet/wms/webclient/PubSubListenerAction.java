/*
 * Receives pub/sub callback events in the "event" request parameter, decodes them into a WmsEvent
 * and dispatches on the event's opr to the handler registered in PubSubApi. The handler is looked
 * up on each request, so nothing is cached between calls. Only "verifyuser" and "getconfig" write
 * a serialized Hashtable as the reply body; the notify, publish and remove-user operations just
 * pass their data to the handler. POST requests go through the same path.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.PubSubApi;
import com.adventnet.wms.api.PubSubHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PubSubListenerAction extends HttpServlet {
    
    private static final Logger logger = Logger.getLogger(PubSubListenerAction.class.getName());
    
    public void doGet(HttpServletRequest request, HttpServletResponse response){
	response.setContentType("text/html; charset=UTF-8");
		
	WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));
	PubSubHandler pubsubhandler = PubSubApi.getHandler();
	// Returning here writes no body and sets no status, so the caller gets an empty reply.
	if(pubsubhandler == null) {
	    logger.log(Level.SEVERE,"PubSubHandler not set in PubSubApi, please set the implementation class by PubSubApi.setHandler or in wmsapi.properties");
	    return;
	}
	String opr = event.getOpr();
	// The later equals checks are called on opr itself, so a missing or blank opr must stop the
	// request before dispatch.
	if(opr == null || opr.isEmpty()) {
	    logger.log(Level.SEVERE,"Opr not specified in the event: {0}",event);
	    return;
	}
	try{
	    if(opr.equals("verifyuser")){
		Hashtable ticketDetails = null;
		// The ticket details are optional; when the entry is absent, the handler receives null.
		if (event.getDataAsString("ticketdetails") != null) {
		    ticketDetails = (Hashtable) HttpDataWraper.getObject(event.getDataAsString("ticketdetails"));
		}
		Hashtable authhash = pubsubhandler.verifyUser(event.getDataAsString("wmsid"),event.getDataAsString("pskey"),event.getDataAsString("authid"),ticketDetails);

		// A null from the handler becomes {"auth":"false"}, so the caller always has a table to
		// decode.
		if(authhash == null){
		    authhash = new Hashtable();
		    authhash.put("auth","false");
		} 
		AjaxUtil.writeResponse(response,HttpDataWraper.getString(authhash));		
	    } else if(opr.equals("getconfig")){
		Hashtable config = pubsubhandler.getConfigurations(event.getDataAsString("pskey"));
		// A null configuration is sent back as an empty table rather than as no body.
		if(config == null){
		    config = new Hashtable(); 
		}
		AjaxUtil.writeResponse(response,HttpDataWraper.getString(config));
	    } else if(opr.equals("notifyservice")) {
		// The nested opr inside the data selects the notification; values other than "userin" and
		// "userout" do nothing and are not logged.
		String eventopr = event.getDataAsString("opr");
		if(eventopr.equals("userin")) {
		    pubsubhandler.handleUserIn(event.getDataAsString("pskey"),event.getDataAsString("wmsid"),event.getDataAsString("sid"));
		}
		else if(eventopr.equals("userout")) {
		    Hashtable useroutdetails = null;
		    if (event.getDataAsString("unsubscribedetails") != null) {
			useroutdetails = (Hashtable) HttpDataWraper.getObject(event.getDataAsString("unsubscribedetails"));
		    }
		    pubsubhandler.handleUserOut(event.getDataAsString("pskey"),event.getDataAsString("wmsid"),event.getDataAsString("sid"),useroutdetails);
		}
	    }
	    else if(opr.equals("publishresponse")) {
		Hashtable responseDetails = null;
		HashMap msgdetails = null;
		// Both payloads are optional. The "msg" table is copied into a new HashMap before it is
		// passed to handlePublishFailure.
		if (event.getDataAsString("response") != null) {
		    responseDetails = (Hashtable) HttpDataWraper.getObject(event.getDataAsString("response"));
		}
		if (event.getDataAsString("msg") != null) {
		    msgdetails = new HashMap();
		    msgdetails.putAll((Hashtable) HttpDataWraper.getObject(event.getDataAsString("msg")));
		}
		pubsubhandler.handlePublishFailure(event.getDataAsString("pskey"),msgdetails,responseDetails,event.getDataAsString("appmsgid"));
	    }
	    else if(opr.equals("removeuserresponse")) {
		Hashtable responseDetails = null;
		// The handler is called only when a response payload is present; without one, this
		// operation does nothing.
		if(event.getDataAsString("response") != null) {
		    responseDetails = (Hashtable) HttpDataWraper.getObject(event.getDataAsString("response"));
		    pubsubhandler.handleRemoveUserFailure(event.getDataAsString("pskey"),event.getDataAsString("wmsid"),responseDetails);
		}
	    }
		else{
		    logger.log(Level.INFO,"Event unhandled, opr: {0}",opr);
		}
	}catch(Exception exp){
	    logger.log(Level.SEVERE,"Unable to process event "+event,exp);
	    // Only the two operations that return a body report the failure as status 500. For the
	    // other operations the caller sees the default status.
	    if(opr.equals("verifyuser") || opr.equals("getconfig")) {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    }
	}
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response){
	doGet(request,response);
    }

}
