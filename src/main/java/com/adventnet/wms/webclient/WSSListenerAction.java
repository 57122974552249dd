/*
 * Receives WebSocket-server callback events in the "event" parameter, decodes them into a WmsEvent
 * and dispatches on opr to the WSSHandler from WSSApi. Most branches first decode the event's
 * "data" entry, a serialized string, into a details Hashtable and pass it with ids taken from the
 * event. The verification and file-descriptor operations write a serialized reply and substitute
 * failure values when the handler returns nothing. Presence, upload-status and media-delete
 * callbacks write no body. Any exception turns the response into status 500.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.WSSApi;
import com.adventnet.wms.api.WSSHandler;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.zvp.wss.VodUserDetailsRequest;
import com.adventnet.wms.common.zvp.wss.VodUserDetailsResponse;
import com.adventnet.wms.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSSListenerAction extends HttpServlet {

    private static final Logger logger = Logger.getLogger(WSSListenerAction.class.getName());
    /**
     * SERVICE_FAILURE and AUTH_FAILURE are the default values placed in replies when a handler
     * returns null or an empty result.
     */
    private static final String SERVICE_FAILURE = "service_failure";
    private static final String AUTH_FAILURE = "-1";
    public static final String WSS_LOGS_PREFIX = "WSSERVER :";

    public void doGet(HttpServletRequest request, HttpServletResponse response){
	response.setContentType("text/html; charset=UTF-8");

	WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));
	WSSHandler wsshandler = WSSApi.getHandler();
	if(wsshandler == null) {
	    logger.severe(WSS_LOGS_PREFIX+"WSSHandler not set in WSSApi, please set the implementation class by WSSApi.setHandler or in wmsapi.properties");
	    return;
	}
	// opr is not checked here; each comparison is written as "literal".equals(opr), so a null opr
	// falls through to the unhandled log.
	String opr = event.getOpr();
	try{
	    if("verifyuser".equals(opr))
			{
			String data = (String)event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			Hashtable authhash = wsshandler.verifyUser(event.getDataAsString("callid"),event.getDataAsString("wmsid"),event.getDataAsString("sid"),details);
			// Only a null result is replaced. An empty table is sent back as it is, while the RTC
			// branches below also replace empty results.
			if(authhash == null){
				authhash = new Hashtable();
				authhash.put("auth","false");
			}
			AjaxUtil.writeResponse(response,HttpDataWraper.getString(authhash));
		    }
		    else if("userin".equals(opr)){
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			wsshandler.handleUserIn(event.getDataAsString("callid"),event.getDataAsString("wmsid"),event.getDataAsString("sid"),details);
		    }
		    else if("userout".equals(opr)){
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			wsshandler.handleUserOut(event.getDataAsString("callid"),event.getDataAsString("wmsid"),event.getDataAsString("sid"),details);
		    }
		    else if("getfd".equals(opr)){
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			Hashtable fd = wsshandler.getFileDescriptor(event.getDataAsString("callid"),event.getDataAsString("wmsid"),details);
			if(fd == null){
				// Hashtable holds no null, so eartoken and filedescriptor stay out and read as null.
				fd = new Hashtable();
			}
			AjaxUtil.writeResponse(response,HttpDataWraper.getString(fd));
		    }else if("verifyrtcuser".equals(opr)) {
				// The decoded data table is wrapped in a VodUserDetailsRequest rather than being
				// passed as a raw Hashtable.
				Hashtable<String, String> ht = (Hashtable<String, String>)HttpDataWraper.getObject(event.getDataAsString("data")); 
				VodUserDetailsRequest vodUserDetailsRequest = new VodUserDetailsRequest(ht);
				VodUserDetailsResponse vodUserDetailsResponse = wsshandler.verifyRTCUser(event.getDataAsString("contentkey"), event.getDataAsString("pbtoken"),
						event.getDataAsString("viewerid"),vodUserDetailsRequest);
				// A null response becomes AUTH_FAILURE with SERVICE_FAILURE as its reason.
				if (vodUserDetailsResponse == null) {
					vodUserDetailsResponse = new VodUserDetailsResponse(AUTH_FAILURE, SERVICE_FAILURE);
				}
				// The reply is the whole incoming event with the result added under "authdetails",
				// not the response object alone.
				event.putData("authdetails", vodUserDetailsResponse);
				AjaxUtil.writeResponse(response, HttpDataWraper.getString(event));
			} 
		    else if("verifyrtcguest".equals(opr)) {
				String data = (String) event.getData("data");
				Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
				Hashtable authhash = wsshandler.verifyRTCGuest(event.getDataAsString("confkey"), event.getDataAsString("vodkey"),
						event.getDataAsString("pbtoken"), details);
				// A null or empty result becomes
				// {"auth_status":"-1","errormsg":"service_failure"}.
				if (authhash == null || authhash.isEmpty()) {
					authhash = new Hashtable();
					authhash.put("auth_status", AUTH_FAILURE);
					authhash.put("errormsg", SERVICE_FAILURE);
				}
				AjaxUtil.writeResponse(response, HttpDataWraper.getString(authhash));
			}
			else if("getrtcfd".equals(opr)) {
				String data = (String) event.getData("data");
				Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
				Hashtable fd = wsshandler.getRTCFileDescriptor(event.getDataAsString("confkey"), event.getDataAsString("vodkey"),details);
				// A null or empty descriptor is sent back as {"getrtcfd":"service_failure"}, so
				// the caller can tell the failure apart from a real descriptor.
				if (fd == null || fd.isEmpty()) {
					fd = new Hashtable();
					fd.put("getrtcfd", SERVICE_FAILURE);
				}

				AjaxUtil.writeResponse(response, HttpDataWraper.getString(fd));
		    
			} 
			else if("verifyrtcliveuser".equals(opr))
			{
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			Hashtable authhash = wsshandler.verifyRTCLiveUser(event.getDataAsString("confkey"), event.getDataAsString("viewerid"), event.getDataAsString("lstoken"), details);
			// Uses the same failure defaults as the guest and recorded-user checks.
			if(authhash == null || authhash.isEmpty()) {
				authhash = new Hashtable();
				authhash.put("auth_status",AUTH_FAILURE);
				authhash.put("errormsg",SERVICE_FAILURE);
			}
			AjaxUtil.writeResponse(response,HttpDataWraper.getString(authhash));
		    }
			else if("verifyrtcrecuser".equals(opr))
			{
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			Hashtable authhash = wsshandler.verifyRTCRECUser(event.getDataAsString("confkey"), event.getDataAsString("viewerid"), event.getDataAsString("lstoken"), details);
			if(authhash == null || authhash.isEmpty()) {
				authhash = new Hashtable();
				authhash.put("auth_status",AUTH_FAILURE);
				authhash.put("errormsg",SERVICE_FAILURE);
			}
			AjaxUtil.writeResponse(response,HttpDataWraper.getString(authhash));
		    }
			else if("uploadstatus".equals(opr))
			{
			String data = (String) event.getData("data");
			Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
			// This branch reads the viewer id from the key "viewerID", unlike "viewerid" in the
			// RTC branches, and reads lastchunkreceived as a long.
			wsshandler.recUploadStatus(event.getDataAsString("callid"),event.getDataAsString("viewerID"),event.getDataAsString("status"),event.getDataAsLong("lastchunkreceived"),details);
		    }
			else if("deletevodmediafilecallback".equals(opr))
			{
			String data = (String) event.getData("data");
			Hashtable callBack = (Hashtable) HttpDataWraper.getObject(data);
			// Only the exact status "success" selects the success callback; any other value goes
			// to the failure callback.
			if(event.getDataAsString("status").equals("success")) {
				wsshandler.onSuccessForDeleteVodMediaFiles(callBack);
			}
			else {
			wsshandler.onFailureForDeleteVodMediaFiles(callBack);
		    } 
		} else{
			logger.info("Event unhandled "+opr+", event : "+event);
		    }

	    
    }catch(Exception exp){
			logger.log(Level.SEVERE,"Unable to process event "+event,exp);
			// Status 500 is set for every operation, including the ones that write no body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response){
	doGet(request,response);
    }

}
