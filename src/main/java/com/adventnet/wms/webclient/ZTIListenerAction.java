/*
 * Receives telephony call events as a serialized Hashtable in the "event" parameter and forwards
 * them to the ZTIHandler from ZTIApi. Each call is made on behalf of the login ZUID from
 * CommonIamUtil, with the event's "data" and "attachments" tables. Nothing is dispatched without
 * both a handler and a ZUID. Only "getextensions" and "verifylicense" write a reply; the other
 * operations just notify the handler.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ZTIApi;
import com.adventnet.wms.api.ZTIHandler;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.common.HttpDataWraper;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Logger;

public class ZTIListenerAction extends HttpServlet{
    
    private static final Logger logger = Logger.getLogger(ZTIListenerAction.class.getName());

    public void doGet(HttpServletRequest request, HttpServletResponse response){
	response.setContentType("text/html; charset=UTF-8");
	Hashtable event = (Hashtable) HttpDataWraper.getObject(request.getParameter("event"));
	ZTIHandler ztih = ZTIApi.getZTIHandler();
	if(ztih == null) {
	    logger.severe("ZTIHandler not set in ZTIApi, please set the implementation class by ZTIApi.setZTIHandler");
	    return;
	}
	String opr = (String) event.get("opr");
	Hashtable details = (Hashtable) event.get("data");
	String callcenterzuid = null;
	try {
		callcenterzuid = CommonIamUtil.getLoginZUID();
	}catch (Exception e) {
		// a missing user is handled by the null check below
	}
	// A missing ZUID stops the request before any handler call; the log shows the "zuid" carried
	// in the event for reference.
	if(callcenterzuid == null) {
		logger.info("Unable to get Current User from IAMAgent returning null for agent "+event.get("zuid"));
		return;
	}
	Hashtable attachments = (Hashtable) event.get("attachments");
	try{
		if("newcall".equals(opr)){
			// Appending "" turns an absent number into the text "null" rather than passing null to
			// the handler.
			ztih.callReceived(callcenterzuid,details.get("fromnumber")+"",details.get("tonumber")+"",attachments);
		} else if("callended".equals(opr)) {
			// Ended calls carry their numbers as "oprnumber" and "othernumber" instead of from and
			// to.
			ztih.callEnded(callcenterzuid,details.get("oprnumber")+"",details.get("othernumber")+"",attachments);
		} else if("callconnected".equals(opr)){
			ztih.callConnected(callcenterzuid,details.get("fromnumber")+"",details.get("tonumber")+"",attachments);
		} else if("handlenewcall".equals(opr)) {
			ztih.callInitiated(callcenterzuid,details.get("fromnumber")+"",details.get("tonumber")+"",attachments);
		} else if("getextensions".equals(opr)) {
			Hashtable extensions = ztih.getUserExtensions(callcenterzuid,attachments);
			// The extensions table is serialized and followed by a line terminator; the license
			// result below is printed as bare "true" or "false".
			response.getOutputStream().println(HttpDataWraper.getString(extensions));
		} else if("verifylicense".equals(opr)){
			boolean status = ztih.verifyLicense(callcenterzuid,attachments);
			response.getOutputStream().print(""+status);
		} else if("handleevent".equals(opr)){
			// This is the only branch that does not pass the ZUID; the handler gets just the
			// details and attachments.
			ztih.handleEvent(details,attachments);
		}
		else{
		    logger.info("Event unhandled "+opr);
		}
	}catch(Exception exp){
	    // Failures are logged at info level only, and no error status is set.
	    logger.info("Unable to process event "+event+" Exception:"+exp);
	}
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response){
	doGet(request,response);
    }
}
