/*
 * Receives event notifications over HTTP, decodes the "event" request parameter into a WmsEvent,
 * and dispatches on its opr string to the ZVPRTMPHandler registered in ZVPRTMPApi. Each case
 * decodes the serialized "data" entry into a Hashtable and passes it to the matching handler
 * method, together with entries such as callid, userid and the event's RKey. Only "verifyuser" and
 * "getrestreamserviceinfo" write a response body; the other cases only notify the handler. Handler
 * exceptions are logged per case so the request still completes, and any other failure lands in
 * one outer catch that logs the event.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ZVPRTMPApi;
import com.adventnet.wms.api.ZVPRTMPHandler;
import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;
import com.adventnet.wms.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * No instance state is kept, so one servlet instance can serve concurrent requests; all
 * per-request data lives in locals.
 */
public class ZVPRTMPListenerAction extends HttpServlet {
	
	private static final Logger logger = Logger.getLogger(ZVPRTMPListenerAction.class.getName());
	/**
	 * These are the key names used to read entries from the event data; they are mutable statics,
	 * so an assignment changes the keys for every later request.
	 */
	public static String data = "data";
	public static String callid = "callid";
	public static String userid = "userid";
	public static String url = "url";
	
	public void doGet(HttpServletRequest request,HttpServletResponse response){
		
	   // The content type is set before any check, so even the early return for a missing handler
	   // sends an empty text/html response.
	   response.setContentType("text/html; charset=UTF-8");
       WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));
       ZVPRTMPHandler zvprtmphandler = ZVPRTMPApi.getHandler();
       // Without a registered handler no event is dispatched and the response body stays empty.
       if ( zvprtmphandler == null ) {
    	   logger.severe("ZVPRTMPHandler not set in ZVPRTMPApi, please set the implementation class by ZVPRTMPApi.setHandler or in wmsapi.properties");
    	   return;
       }
       // A null opr makes the string switch below throw NullPointerException, which the outer
       // catch logs.
       String opr = event.getOpr();
       try {
    	   switch (opr) {
    	   case "verifyuser":
    		   // The cast and decode sit outside the inner try, so bad data skips the fallback
    		   // below and goes to the outer catch with no response written.
    		   String verifyuserdata = (String) event.getData(data);
    		   Hashtable verifyuserdetails = (Hashtable) HttpDataWraper.getObject(verifyuserdata);
    		   Hashtable authhash = null;
    		   // For example, if verifyUser throws or returns null, the caller receives a
    		   // serialized map with success false and errorcode -2.
    		   int failureCode = -2;
    		   try {
    			   // The url entry, the event's RKey and the decoded details are handed over;
    			   // whatever map comes back is written as is.
    			   authhash = zvprtmphandler.verifyUser(event.getDataAsString(url) , event.getRKey() , verifyuserdetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Verifying User. " , ex);
    		   }
    		   if ( authhash == null ) {
    			   authhash = new Hashtable();
    			   authhash.put("success" , false);
    			   authhash.put("errorcode" , failureCode);
    		   }
    		   AjaxUtil.writeResponse(response, HttpDataWraper.getString(authhash));
    		   break;
    	   case "userin":
    		   String userindata = (String) event.getData(data);
    		   Hashtable userindetails = (Hashtable) HttpDataWraper.getObject(userindata);
    		   try {
    			   // The same userid entry fills both the third and fourth handler parameters.
    			   zvprtmphandler.handleUserIn(event.getDataAsString(callid) , event.getRKey(),event.getDataAsString(userid),event.getDataAsString(userid),userindetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Handle User IN." , ex);
    		   }
    		   break;
    	   case "userout":
    		   String useroutdata = (String) event.getData(data);
    		   Hashtable useroutdetails = (Hashtable) HttpDataWraper.getObject(useroutdata);
    		   try {
    			   zvprtmphandler.handleUserOut(event.getDataAsString(callid),event.getRKey(),event.getDataAsString(userid),event.getDataAsString(userid),useroutdetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Handle User OUT." , ex);
    		   }
    		   break;
    	   case "getrestreamserviceinfo":
    		   String restreamdata = (String) event.getData(data);
    		   Hashtable restreamdetails = (Hashtable) HttpDataWraper.getObject(restreamdata);
    		   Hashtable restreamserviceinfo = null;
    		   try {
    			   restreamserviceinfo = zvprtmphandler.getReStreamServiceInfo(event.getDataAsString(callid) , restreamdetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Getting ReStream Info." , ex);
    		   }
    		   // An empty map replaces null so the caller always gets a serialized map, even when
    		   // the handler failed.
    		   if ( restreamserviceinfo == null ) {
    			   restreamserviceinfo = new Hashtable();
    		   }
    		   AjaxUtil.writeResponse(response, HttpDataWraper.getString(restreamserviceinfo));
    		   break;
    	   // The three stream cases share one argument shape: callid, RKey, userid and the decoded
    	   // details, with no response body.
    	   case "stream_created":
    		   String scdata = (String) event.getData(data);
    		   Hashtable scdetails = (Hashtable) HttpDataWraper.getObject(scdata);
    		   try {
    			   zvprtmphandler.handleStreamCreation(event.getDataAsString(callid) , event.getRKey() , event.getDataAsString(userid) , scdetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Stream Creation." , ex);
    		   }
    		   break;
    	   case "stream_enabled" :
    		   String sedata = (String) event.getData(data);
    		   Hashtable sedetails = (Hashtable) HttpDataWraper.getObject(sedata);
    		   try {
    			   zvprtmphandler.handleStreamEnabled(event.getDataAsString(callid) , event.getRKey() , event.getDataAsString(userid) , sedetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Stream Enabled." , ex);
    		   }
    		   break;
    	   case "stream_end" :
    		   String senddata = (String) event.getData(data);
    		   Hashtable senddetails = (Hashtable) HttpDataWraper.getObject(senddata);
    		   try {
    			   zvprtmphandler.handleEndStream(event.getDataAsString(callid) , event.getRKey() , event.getDataAsString(userid) , senddetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Stream End." , ex);
    		   }
    		   break;
    	   // ReStream status is keyed only by callid; no RKey or userid is passed.
    	   case "restream_status" :
    		   String statusdata = (String) event.getData(data);
    		   Hashtable statusdetails = (Hashtable) HttpDataWraper.getObject(statusdata);
    		   try {
    			   zvprtmphandler.handleReStreamStatus(event.getDataAsString(callid) , statusdetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying ReStream Status." , ex);
    		   }
    		   break;
    	   // This case and the following paired alert/recovery cases pass RKey and userid but no
    	   // callid.
    	   case "ams_init_error" :
    		   // Decoding happens inline outside the inner try, so malformed data is logged by the
    		   // outer catch rather than this case's message.
    		   Hashtable amsErrorDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleAMSInitError(event.getRKey(), event.getDataAsString(userid) , amsErrorDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying AMS Init Error." , ex);
    		   }
    		   break;
    	   case "bitrate_variation" :
    		   Hashtable btVarDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleBitrateVariation(event.getRKey() , event.getDataAsString(userid), btVarDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Bitrate Variation." , ex);
    		   }
    		   break;
    	   case "bitrate_variation_recovery" :
    		   Hashtable btVarRecDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleBitrateVariationRecovery(event.getRKey() , event.getDataAsString(userid), btVarRecDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Bitrate Variation Recovery." , ex);
    		   }
    		   break;
    	   case "keyframe_interval" :
    		   Hashtable KFDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleHighKeyframeInterval(event.getRKey() , event.getDataAsString(userid), KFDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Keyframe Interval." , ex);
    		   }
    		   break;
    	   case "keyframe_interval_recovery" :
    		   Hashtable KFRecDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleHighKeyframeIntervalRecovery(event.getRKey() , event.getDataAsString(userid), KFRecDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Keyframe Interval Recovery." , ex);
    		   }
    		   break;
    	   case "low_frames" : 
    		   Hashtable LFDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleLowFrames(event.getRKey() , event.getDataAsString(userid), LFDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Low Frames." , ex);
    		   }
    		   break;
    	   case "low_frames_recovery" :
    		   Hashtable LFRecDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleLowFramesRecovery(event.getRKey() , event.getDataAsString(userid), LFRecDetails);
    		   } catch(Exception ex) { 
    			   logger.log(Level.SEVERE , "Exception in Notifying Low Frames Recovery." , ex);
    		   }
    		   break;
    	   case "preprocessing_complete":
    		   Hashtable recordingDetails =  (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   // The decoded map is converted by ZVPUtil.getRecordingDetails inside the try,
    			   // so a conversion failure is logged as a recording callback exception.
    			   zvprtmphandler.handleRecordingPreProcessingCompleted(ZVPUtil.getRecordingDetails(recordingDetails));
    		   } catch(Exception ex) {
    			   logger.log(Level.SEVERE , "Exception in Recording Event Callback.", ex);
    		   }
    	       break;
    	   case "startarchiving":
    		   Hashtable startArchivingDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   // The ZVPRecording is built inside the try, so an error constructing it is
    			   // logged here just like a handler failure.
    			   zvprtmphandler.handleRecordingStartedCallback(new ZVPRecording(startArchivingDetails));
    		   } catch(Exception ex) {
    			   logger.log(Level.SEVERE , "Exception in Recording Start Callback." , ex);
    		   }
    	       break;
    	   case "stoparchiving":
    		   Hashtable stopArchivingDetails = (Hashtable) HttpDataWraper.getObject((String) event.getData(data));
    		   try {
    			   zvprtmphandler.handleRecordingStoppedCallback(new ZVPRecording(stopArchivingDetails));
    		   } catch(Exception ex) {
    			   logger.log(Level.SEVERE , "Exception in Recording Stop Callback." , ex);
    		   }
    	       break;
    	   default:
    		   // Unknown operations are only logged at info level; the caller gets an empty body.
    		   logger.info("Event unhandled "+opr);
    		   break;
    	   }
       }
       catch(Exception exp){
           // Catches anything escaping the cases, such as a null opr or a failed decode or cast,
           // and logs the event's string form at info level without rethrowing.
           logger.info("Unable to process event "+event);
       }
	
	}
	
	public void doPost(HttpServletRequest request,HttpServletResponse response){
		// POST is treated exactly like GET; getParameter also reads form-encoded POST bodies, so
		// the event can arrive either way.
		doGet(request,response);		
	}
	
	
	
	
}
