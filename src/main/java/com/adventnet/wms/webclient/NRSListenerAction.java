/*
 * Receives callback events over HTTP, decodes the "event" request parameter into a WmsEvent, and
 * splits its opr into a type prefix and an operation name, so "conference.offersdp" becomes type
 * "conference" and operation "offersdp". After printEvent logs the event, doGet hands both parts
 * to handleConferenceCallBack, which picks a handler by type. Conference operations go to the
 * registered NRSConferenceHandler, NRSErrorHandler, VoIPCBListener or ZHTApi callback handler.
 * Media_api_sync_request operations compute an answer that is written back to the response, and
 * httptunnelling operations go to the ZHTApi callback handler. Most payloads arrive as a
 * serialized string under the event's "data" key, which HttpDataWraper.getObject turns into a
 * Hashtable before fields are read. Handlers are looked up from static registries on every call,
 * and any exception during dispatch is reported through ZVPConferenceAPI.listenerError.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.ArchiveResponse;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.NRSApi;
import com.adventnet.wms.api.NRSConferenceHandler;
import com.adventnet.wms.api.NRSErrorHandler;
import com.adventnet.wms.api.filter.ZVPAPIRequestFilter;
import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.api.wcp.VoIPCBListener;
import com.adventnet.wms.api.zvp.conference.ZVPConferenceAPI;
import com.adventnet.wms.api.zvp.conference.ZVPConferenceEvent;
import com.adventnet.wms.api.zvp.httptunnelling.ZHTApi;
import com.adventnet.wms.api.zvp.recording.ZVPRecordingEvent;
import com.adventnet.wms.api.zvp.streaming.ZVPStreamingEvent;
import com.adventnet.wms.api.zvp.voip.VoIPAPI;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.recording.MediaConverter;
import com.adventnet.wms.common.zvp.recording.MediaUtil;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;
import com.adventnet.wms.common.zvp.versioning.ZVPAddress;
import com.adventnet.wms.webclient.util.AjaxUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no instance fields, only the static logger, so all per-event state lives in local
 * variables of the static methods below.
 */
public class NRSListenerAction extends HttpServlet
{
    /**
     * Shared by the servlet methods and the static helpers. Every received event, every dispatch
     * failure and every rejected encryption-parameter response is written here.
     */
    private static final Logger LOGGER = Logger.getLogger(NRSListenerAction.class.getName());

    /**
     * A public no-argument constructor is what a servlet container uses to create the instance, so
     * it has to stay public and parameterless.
     */
    public NRSListenerAction(){}

    /**
     * Entry point for every callback. It derives type and operation from the event's opr, logs the
     * event, then dispatches. Only handleConferenceCallBack's body is wrapped in a try, so a
     * failure in the decoding, splitting or logging steps here leaves doGet as an exception
     * instead of reaching listenerError.
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response)
    {
        // Set before any handler can write, so replies written later by AjaxUtil, such as "true",
        // "false" or "failed", go out as UTF-8 text.
        response.setContentType("text/html; charset=UTF-8");
        WmsEvent event = HttpDataWraper.getEvent(request.getParameter("event"));        
        // The opr must hold at least one dot. For "conference" alone, split yields a single
        // element and index 1 throws outside the dispatch try block.
        String opr = event.getOpr();
        // Only the first two dot-separated parts matter. For "httptunnelling.conferenceEvent.x",
        // type is "httptunnelling" and the operation is "conferenceEvent", while "x" is ignored.
        String type = opr.split("\\.")[0];
        opr = opr.split("\\.")[1];  
        // Logging runs before dispatch, so an event is logged even when its handler later fails.
        // printEvent receives the operation name without the type prefix, and that name is what
        // decides whether logging is restricted.
        printEvent(event,opr);
        // The response is passed along because a few operations, verifycreator and the
        // media_api_sync_request type, answer synchronously by writing to it. All other operations
        // leave the response body empty.
        handleConferenceCallBack(opr,type,event,response);
    }

    /**
     * Dispatches by exact string comparison, first on type and then on operation. An unknown type
     * or operation matches no branch, so nothing is called and nothing is written. The single try
     * around the whole body means any exception from parsing, casting, unboxing or a handler stops
     * the current event, calls ZVPConferenceAPI.listenerError with it and logs the operation name.
     * Being public and static, it can also be driven directly with an already split opr.
     */
    public static void handleConferenceCallBack(String opr,String type,WmsEvent event,HttpServletResponse response){
        try
        {
            // Conference events make up most of the operations. Every branch inside needs a
            // registered NRSConferenceHandler because of the early return below.
            if(type.equals("conference")){
                // All three handlers are fetched fresh for each event, so replacing a registration
                // through the setters takes effect from the next callback on.
                NRSConferenceHandler nrsch = NRSApi.getConferenceHandler();
                NRSErrorHandler err = NRSApi.getErrorHandler();
                VoIPCBListener voIPCBListener = VoIPAPI.getCBHandler();
                // A missing VoIPCBListener is only logged and dispatch continues. Only the two
                // dial-in branches at the end call it, and when it is null there the call throws
                // and the outer catch reports the event.
                if(voIPCBListener == null){
                    LOGGER.severe("VoIPCBListener not set in NRSApi, please set the implementation class by VoIPAPI.setCBHandler or in wmsapi.properties");
                }
                // Without a conference handler, the method returns before any operation is
                // examined. This also skips the error-handler and ZHTApi branches, and no response
                // is written, so a verifycreator caller gets an empty body.
                if(nrsch == null){
                    LOGGER.severe("NRSConferenceHandler not set in NRSApi, please set the implementation class by NRSApi.setConferenceHandler or in wmsapi.properties");
                    return;
                }
                else if(opr.equals("errorcode")){
                    String userid= (String) event.getData("userid");
                    String data = (String) event.getData("data");
                    // The cast requires the decoded payload to be a Hashtable. Any other type
                    // throws a ClassCastException, which the outer catch reports.
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    nrsch.handleError(userid,details);
                }       
                else if(opr.equals("conference_error")){
                    // The error handler is optional. When none is registered, conference,
                    // archiving, streaming and file conversion error events are dropped without a
                    // log line.
                    if(err!=null){
                        String data = (String) event.getData("data");
                        Hashtable details = (Hashtable) HttpDataWraper.getObject(data);            
                        // The (Integer) cast followed by unboxing into int means "errorcode" must
                        // be present as an Integer. A missing key unboxes null and throws before
                        // the handler is reached.
                        int errorcode = (Integer)details.get("errorcode");
                        String callid = (String)details.get("callid");
                        err.handleConferenceError(callid,errorcode,details);
                    }
                }
                else if(opr.equals("archiving_error")){
                    // Same shape as conference_error: an error code and call id are pulled from
                    // the payload and passed with the full details, here to the archiving error
                    // callback.
                    if(err != null){
                        String data = (String) event.getData("data");
                        Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                        int errorcode = (Integer)details.get("errorcode");
                        String callid = (String)details.get("callid");          
                        err.handleArchivingError(callid,errorcode,details);
                    }
                }
              
                else if(opr.equals("streaming_error")) {
                    // Same shape again, routed to the streaming error callback. It likewise does
                    // nothing when no error handler is registered.
                    if(err != null){
                        String data = (String) event.getData("data");
                        Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                        int errorcode = (Integer)details.get("errorcode");
                        String callid = (String)details.get("callid");                
                        err.handleStreamingError(callid,errorcode,details);
                    }     
                }
                else if(opr.equals("fileconversion_error")){
                    // Differs from the other error branches because the handler receives a parsed
                    // MediaConverter instead of the raw details. The "mediaconverter" entry has to
                    // be a String that MediaUtil.parseMediaConverter accepts.
                    if(err != null){
                        String data = (String) event.getData("data");
                        Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                        int errorcode = (Integer)details.get("errorcode");
                        String callid = (String)details.get("callid");
                        String conversiondetails_str= (String)details.get("mediaconverter");
                        MediaConverter mediaconverter = MediaUtil.parseMediaConverter(conversiondetails_str);
                        err.handleFileConversionError(callid,errorcode,mediaconverter);
                    }
                }
                else if(opr.equals("createmulticast")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    int datamode = (Integer)details.get("datamode");
                    int task = (Integer)details.get("task");
                    String multicast = (String)details.get("multicast");
                    String callid = (String)details.get("callid");
                    String username = (String)details.get("username");
                    String credential = (String)details.get("credential");
                    String entityid = (String)details.get("entityid");
                    nrsch.handleNewConference(callid,entityid,userid,details);
                }
                else if(opr.equals("offersdp")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    // "datamodetype" and "task" must be Integer values, because unboxing a missing
                    // or differently typed entry throws before the handler call.
                    int datamodetype = (Integer)details.get("datamodetype");
                    String callid = (String)details.get("callid");
                    String username = (String)details.get("username");
                    String credential = (String)details.get("credential");
                    String creatorzuid = (String)details.get("creatorzuid");
                    int task = (Integer)details.get("task");
                    String offersdp = (String)details.get("offer");
                    String icecandidate = (String)details.get("ice_candidate");
                    String peerbrowser = (String)details.get("peer_browser");
                    String jointime = (String)details.get("jointime");
                    String startedtime = (String)details.get("startedtime");
                    nrsch.handleSDPMessage(callid,userid,details);
                }
                else if(opr.equals("mixing_details")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleMixingUserDetails(callid,userid,details);
                }
                else if(opr.equals("answersdp")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    int datamodetype = (Integer)details.get("datamodetype");
                    int task = (Integer)details.get("task");
                    String answersdp = (String)details.get("answer");
                    String icecandidate = (String)details.get("ice_candidate");
                    String peerbrowser = (String)details.get("peer_browser");
                    nrsch.handleSDPMessage(callid,userid,details);
                }
                else if(opr.equals("endcall")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    int datamode = (Integer)details.get("datamode");
                    String callid = (String)details.get("callid");
                    String entityid = (String)details.get("entityid");
                    nrsch.handleEndCall(callid,entityid,userid,details);
                }
                else if(opr.equals("infomessage")){
                    String data = (String) event.getData("data");
                    String entityid = (String) event.getData("entityid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    nrsch.handleInfoMessage(entityid,details);
                }    
                else if(opr.equals("deletemember"))
                {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String entityid = (String)details.get("entityid");
                    nrsch.handleUserDeleted(callid,entityid,userid,details);
                }
                else if(opr.equals("answercallback"))
                {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);          
                    String callid = (String)details.get("callid");
                    String creator = (String)details.get("creator");
                    nrsch.handleAnswerCallback(callid,userid,creator,details);
                }
                else if(opr.equals("verifycreator")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    String entityid = (String) event.getData("entityid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    boolean auth;
                    // The three-argument overload is tried first. Any exception from it, not only
                    // an unsupported-method one, falls back to the two-argument overload without
                    // details. If the fallback also throws, the outer catch runs and no reply body
                    // is written.
                    try{
                        auth = nrsch.handleVerifyCreator(entityid,userid,details);
                    }catch(Exception e){
                        auth = nrsch.handleVerifyCreator(entityid,userid);
                    }
                    // String concatenation turns the boolean into "true" or "false" before
                    // writing.
                    AjaxUtil.writeResponse(response,""+auth);    
                }
                else if(opr.equals("avstatus")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleAVStatus(callid,userid,details);
                }
                else if(opr.equals("archive_details")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);          
                    String callid = (String)details.get("callid");
                    String entityid = (String)details.get("entityid");
                    try {
                        ArchiveResponse archiveResponse = new ArchiveResponse(details);
                        nrsch.handleArchivingResponse(callid,entityid,userid,archiveResponse);
                    } catch (Exception e){
                        nrsch.handleArchiving(callid,entityid,userid,details);
                    }
                }
                else if(opr.equals("file_conversion_details")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                     String conversionid = (String)details.get("conversionid");
                    // Exceptions here are logged and swallowed, so a failed conversion callback
                    // does not reach listenerError and there is no raw-table fallback, unlike
                    // archive_details.
                    try{
                         ArchiveResponse archiveResponse = new ArchiveResponse(details);
                        nrsch.handleFileConversionResponse(conversionid,archiveResponse);
                    }catch(Exception e){
                        LOGGER.log(Level.SEVERE, "Exception", e);
                    }
                }
                else if(opr.equals("endscreensharing")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleEndScreenShare(callid,userid,details);
                }
                else if(opr.equals("participantuserid")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);          
                    String callid = (String)details.get("callid");
                    // In this branch "datamode" is cast to String, not unboxed as an Integer, so a
                    // payload that carries it as a number fails the cast and the event goes to the
                    // outer catch.
                    String datamode = (String)details.get("datamode");        
                    String participantuserid = (String)details.get("participantuserid");
                    String entityid = (String)details.get("entityid");        
                    nrsch.handleUserIn(callid,entityid,userid,participantuserid,details);
                }
                else if(opr.equals("requestparticipation")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleRequestParticipation(callid, userid, details);
                }
                else if(opr.equals("denyparticipation")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleDenyParticipation(callid, userid, details);
                }
                else if(opr.equals("cancelparticipation")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleCancelParticipation(callid, userid, details);
                }
                else if(opr.equals("approved_participation")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleApprovedParticipation(callid, userid, details);
                }
                else if(opr.equals("session_recovered")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleSessionRecovery(callid,userid,details);
                }
                else if(opr.equals("session_disconnected")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleSessionDisconnection(callid,userid,details);
                }
                else if(opr.equals("stream_creation")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    String entityid = (String) details.get("entityid");        
                    nrsch.handleStreamCreation(callid,entityid,userid,details);
                }
                else if(opr.equals("stream_enabled")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    String entityid = (String) details.get("entityid");
                    nrsch.handleStreamEnabled(callid,entityid,userid,details);
                }
                else if(opr.equals("stream_end")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String entityid = (String)details.get("entityid");                
                    nrsch.handleEndStream(callid,entityid,userid,details);
                }
                else if(opr.equals("refresh_mpd")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String entityid = (String)details.get("entityid");                
                    nrsch.handleRefreshMPD(callid,entityid,userid,details);
                }
                else if(opr.equals("invite_participant")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleInviteParticipant(callid, userid, details);
                }
                else if(opr.equals("accept_invitation")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleAcceptInvitation(callid, userid, details);
                }
                else if(opr.equals("decline_invitation")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleDeclineInvitation(callid, userid, details);
                }
                else if(opr.equals("notify_reconnect")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    ArrayList<Hashtable> calls_list = (ArrayList)details.get("calls_list");
                    nrsch.notifyReConnectConference(calls_list);
                }
                else if(opr.equals("mute_all_participants")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleMuteAllParticipants(callid, userid, details);
                }
                else if(opr.equals("update_unmute_restriction")) {
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleUpdateUnMuteRestriction(callid,userid,details);
                 }
                else if(opr.equals("deleteArchiving")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String servicename = (String)details.remove("servicename");
                    String orgid = (String)details.remove("orgid");
                    String userid = (String)details.remove("userid");
                    nrsch.handleDeletedArchive(servicename,orgid,userid,details);
                }
                else if(opr.equals("update_cohost_list")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleUpdateCoHostUserList(callid,userid,details);            
                }
                else if(opr.equals("archiving_status")){
                    String data = (String) event.getData("data");
                    String userid= (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);         
                    String callid = (String) details.get("callid");
                    String entityid = (String)details.get("entityid");
                    nrsch.handleArchivingStatus(callid,entityid,userid,details);
                }

                else if(opr.equals("update_speakertype")){
                    String data = (String) event.getData("data");
                    String userid= (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);         
                    String callid = (String) details.get("callid");
                    nrsch.handleUpdateSpeakerType(callid,userid,details);
                }
                else if(opr.equals("recording_status")){ //conference
                    //conference recording handlers

                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String version = (String) event.getData(ZVPConstants.ZVPMediaApiConstants.VERSION.getValue());
                    String subopr = (String)event.getData("subopr");
                    // Without a version, the legacy path reads the flat fields and picks a
                    // callback from the Boolean "isarchivingenabled". For example, true calls
                    // onRecordingStart and false calls onRecordingStop, each with recording id,
                    // conference id, participant id and status.
                    if(version == null){ //old versions
                        String participantId = (String)event.getData("userid");
                        String confId = (String)details.get("callid");
                        String recId = (String)details.get("recId");
                        // Unboxing the Boolean means a payload without "isarchivingenabled" throws
                        // and is reported through the outer catch instead of being treated as a
                        // stop.
                        boolean isstart = (Boolean)details.get("isarchivingenabled");
                        String status = (String)details.get("status");
                        if(isstart) {
                            nrsch.onRecordingStart(recId, confId, participantId, status, details);
                            // Returning here ends the whole method. That matches falling out of
                            // the if-chain, since nothing runs after the dispatch.
                            return;
                        }
                        nrsch.onRecordingStop(recId, confId, participantId, status, details);
                        return;
                    }
                    // The versioned path builds a ZVPRecording from the payload once and hands the
                    // same object to whichever callback "subopr" selects. A subopr other than the
                    // four listed does nothing, and a null subopr throws on the first equals.
                    ZVPRecording recording = new ZVPRecording(details);
                    if(subopr.equals("startrecording")){
                        nrsch.handleStartRecordingCallback(recording);
                    }
                    else if(subopr.equals("stoprecording")){
                        nrsch.handleStopRecordingCallback(recording);
                    }
                    else if(subopr.equals("pauserecording")){
                        nrsch.handlePauseRecordingCallback(recording);
                    }
                    else if(subopr.equals("resumerecording")){
                        nrsch.handleResumeRecordingCallback(recording);
                    }
                }
                else if(opr.equals("media_processing_complete")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String confId = (String)details.get("callid");
                    String status = (String) details.get("status");
                    nrsch.onMediaProcessingComplete(confId,status);
                }
                else if(opr.equals("media_preprocessing_complete")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String confId = (String)details.get("callid");
                    String status = (String) details.get("status");
                    nrsch.onMediaPreProcessingComplete(confId,status);
                }
                else if(opr.equals("media_transfer_complete")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String confId = (String)details.get("callid");
                    String recId = (String)details.get("recId");
                    // The ArchiveResponse is built outside any inner try, so a payload it cannot
                    // parse fails the event through the outer catch, with no raw-table fallback as
                    // in archive_details.
                    ArchiveResponse archiveResponse = new ArchiveResponse(details);
                    nrsch.onMediaTransferComplete(recId,confId,archiveResponse);
                }
                else if(opr.equals("media_transfer_start")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String confId = (String)details.get("callid");
                    // "recordinglist" is passed as a raw ArrayList together with the participant
                    // id and status from the payload.
                    ArrayList recordinglist = (ArrayList)details.get("recordinglist");
                    String participantId = (String)details.get("participantId");
                    String status = (String)details.get("status");
                    nrsch.onMediaTransferStart(recordinglist,confId,participantId,status);
                }
                else if(opr.equals("clear_media_complete")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String confId = (String)details.get("callid");
                    String recId = (String)details.get("recId");
                    String status = (String)details.get("status");
                    nrsch.onClearMediaComplete(recId,confId,status);
                }
                else if(opr.equals("update_conference_host")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleUpdateConferenceHost(callid,userid,details);
                }
                else if(opr.equals("inactive_conference")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleInactiveConference(callid,userid,details);
                }
                else if(opr.equals("switchto_silent")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleSwitchToSilent(callid,userid,details);
                }
                else if(opr.equals("add_device")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleDeviceIn(callid,userid,details);
                }
                else if(opr.equals("transfer_media_status")){  //conference recording
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    Hashtable recordingdetails = (Hashtable)details.get("recordingdetails");
                    nrsch.handleTransferMediaStatus(callid,recordingdetails);
                }
                else if(opr.equals("handleheartbeat")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    ArrayList<String> callids = (ArrayList<String>)details.get("activecallidlist");
                    nrsch.handleHeartBeat(callids);
                }
                else if(opr.equals("getuserinfo")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    Hashtable userdata = (Hashtable)details.get("userinfo");
                    nrsch.handleUserInfo(userid,callid,userdata);
                }
                else if(opr.equals("getusername")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String userid = (String)details.get("userid");
                    String transactionid = (String)details.get("transactionid");
                    nrsch.handleGetUserName(callid,userid,transactionid);
                }
                else if(opr.equals("getuserimage")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String userid = (String) details.get("userid");
                    String transactionid = (String)details.get("transactionid");
                    String display_image_size = (String)details.get("display_image_size");
                    nrsch.handleGetUserImage(callid,userid,transactionid,display_image_size);
                }
                else if(opr.equals("handledeviceuserin")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleDeviceUserIn(callid,userid,details);
                }
                else if(opr.equals("handledeviceuserout")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleDeviceUserOut(callid,userid,details);
                }
                else if(opr.equals("handleclosesession")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleCloseSession(callid,userid,details);
                }
                else if(opr.equals("transferprimarydevice")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleTransferPrimaryDevice(callid,userid,details);
                }
                else if(opr.equals("contentTransferComplete")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleContentTransferComplete(callid,userid,details);
                }
                else if(opr.equals("enable_spotlight")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleSpotlightView(callid,details);
                }
                else if(opr.equals("remove_from_spotlight")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleRemoveFromSpotlightView(callid , details);
                }
                else if(opr.equals("update_spotlight")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleUpdateSpotlightView(callid , details);
                }
                else if(opr.equals("content_streaming_status")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleContentStreamingStatus(callid ,details);
                }
                else if(opr.equals("switch_audio_mode")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleSwitchAudioMode(callid ,details);
                }
                else if(opr.equals("ipversioning_details")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    nrsch.handleIpVersioningDetails(details);
                }
                else if(opr.equals("getipdetails")){
                    String data = (String) event.getData("data");
                    String userid = (String) event.getData("userid");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    // One ZVPAddress is built from the payload and both overloads receive it in
                    // this order: first the user-only form, then the form with the call id.
                    ZVPAddress zvpAddress = ZVPAddress.getInstance(details);
                    nrsch.handleGetIpDetails(userid,zvpAddress);
                    nrsch.handleGetIpDetails(callid,userid,zvpAddress);
                }
                else if(opr.equals("switch_video_quality")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.changeVideoQualitySettings(callid,userid,details);
                }
                else if(opr.equals("video_upstream_quality_score")){
                    String data = (String)event.getData("data");
                    String userid = (String)event.getData("userid");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String ssrc   = (String)details.get("ssrc");
                    // The loss and bandwidth scores must be Integers. Unboxing a missing score
                    // throws before the handler gets the SSRC and scores.
                    int lossscore = (Integer)details.get("loss_score");
                    int bandwidthscore = (Integer)details.get("bandwidth_score");
                    nrsch.handleUpstreamVideoQualityScore(callid ,userid ,ssrc ,lossscore ,bandwidthscore);
                }
                else if(opr.equals("stage_view_preference_updated")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String userid = (String)details.get("userid");
                    Hashtable preference = (Hashtable)details.get("preference");
                    nrsch.onStageViewPreferenceUpdate(callid,userid,preference);
                }
                else if(opr.equals("switchlayout")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String userid = (String)event.getData("userid");
                    nrsch.handleSwitchLayoutMode(callid,userid,details);
                }
                else if(opr.equals("regenerate_archiving_status")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String status = (String)details.get("status");
                    nrsch.handleRegenerateArchivingStatus(callid,status);
                }
                else if(opr.equals("handleevent")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    ZVPConstants.ZVPModules module = ZVPConstants.ZVPModules.valueOf((String)details.get("module"));
                    String event_type = (String) details.get("eventType");
                    if(module == ZVPConstants.ZVPModules.CONFERENCE) {
                        if(event_type.equals("success")){
                            nrsch.handleConferenceSuccessEvent(new ZVPConferenceEvent(details));
                        }
                        else {
                            nrsch.handleConferenceFailureEvent(new ZVPConferenceEvent(details));
                        }
                    }
                    else if(module == ZVPConstants.ZVPModules.RECORDING) {
                        if(event_type.equals("success")){
                            nrsch.handleRecordingSuccessEvent(new ZVPRecordingEvent(details));
                        }
                        else {
                            nrsch.handleRecordingFailureEvent(new ZVPRecordingEvent(details));
                        }
                    }
                    else if(module == ZVPConstants.ZVPModules.STREAMING) {
                        if(event_type.equals("success")){
                            nrsch.handleStreamingSuccessEvent((new ZVPStreamingEvent(details)));
                        }
                        else {
                            nrsch.handleStreamingFailureEvent((new ZVPStreamingEvent(details)));
                        }
                    }
                }
                else if(opr.equals("rtcptracker")) {
                    String data = (String)event.getData("data");
                    Hashtable notificationData = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)notificationData.get("callid");
                    nrsch.handleRTCPTrackerNotification(callid,notificationData);
                }
                else if(opr.equals("recording_event")) {
                    String data = (String)event.getData("data");
                    Hashtable hashdata = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)hashdata.get("callid");
                    if(hashdata.get("eventType").equals("preprocessing_complete")) {
                        nrsch.handlePreProcessingComplete(ZVPUtil.getRecordingDetails(hashdata));
                    }
                    else if(hashdata.get("eventType").equals("postprocessing_complete")) {
                        nrsch.handlePostProcessingComplete(ZVPUtil.getRecordingDetails(hashdata));
                    }
                    else if(hashdata.get("eventType").equals("recording_status_change")){
                        nrsch.handleRecordingEvent(ZVPUtil.getRecordingDetails(hashdata));
                    }
                    else if(hashdata.get("eventType").equals("recording_status")){
                        nrsch.handleRecordingStatus(ZVPUtil.getRecordingDetails(hashdata));
                    }
                }
                else if(opr.equals("transfermediastart")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    ZVPRecording recording = new ZVPRecording(details);
                    nrsch.handleMediaTransferStart(recording);  //conference recording
                }
                else if(opr.equals("regeneratevod_status")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    Hashtable<String, Hashtable> conversionid_hash = (Hashtable)details.get("conversionid_hash");                    
                    for (Map.Entry<String, Hashtable> entry: conversionid_hash.entrySet()) {
                        String conversion_id = entry.getKey();
                        Hashtable conversion_details = entry.getValue();
                        int status_code = (Integer) conversion_details.get("status");
                        ZVPConstants.FileConversionStatus status = ZVPConstants.FileConversionStatus.getDefaultStatusString(status_code);
                        if(status == ZVPConstants.FileConversionStatus.INPROGRESS) {
                            nrsch.handleRegenerateVodInProgress(conversion_id,conversion_details);
                        }
                        else if(status == ZVPConstants.FileConversionStatus.STORAGE_COMPLETED) {
                            // A failure building or handling the ArchiveResponse is logged for
                            // that one conversion id and the loop moves on. A failure in any other
                            // step stops the loop, and later entries are not handled.
                            try {
                                ArchiveResponse archiveResponse = new ArchiveResponse(conversion_details);
                                nrsch.handleRegenerateVodSuccess(conversion_id,archiveResponse);
                                
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception", e);
                            }
                        }
                        else if(status == ZVPConstants.FileConversionStatus.FILE_CONVERSION_ERROR) {
                            // A failed conversion needs both an Integer "errorcode" and a
                            // parseable "mediaconverter" string in that entry's own details.
                            int errorcode = (Integer)conversion_details.get("errorcode");
                            String conversiondetails_str= (String)conversion_details.get("mediaconverter");
                            MediaConverter mediaconverter = MediaUtil.parseMediaConverter(conversiondetails_str);
                            nrsch.handleRegenerateVodFailure(conversion_id,errorcode,mediaconverter);
                        }
                    }
                }
                else if(opr.equals("data_deletion_status")){
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    Hashtable<String, Hashtable> deleteid_hash = (Hashtable)details.get("deleteid_hash");
                    for (Map.Entry<String, Hashtable> entry: deleteid_hash.entrySet()) {
                        String delete_id = entry.getKey();
                        Hashtable delete_details = entry.getValue();
                        int status_code = (Integer) delete_details.get("status");
                        ZVPConstants.DataDeletionStatus status = ZVPConstants.DataDeletionStatus.getDefaultStatusString(status_code);
                        if(status == ZVPConstants.DataDeletionStatus.INPROGRESS) {
                            nrsch.handleDataDeletionInProgress(delete_id,delete_details);
                        }
                        else if(status == ZVPConstants.DataDeletionStatus.DELETION_SUCCESS) {
                            nrsch.handleDataDeletionSuccess(delete_id,delete_details);
                        }
                        else if(status == ZVPConstants.DataDeletionStatus.DELETION_FAILURE) {
                            // Only failures read "errorcode", which must be an Integer in that
                            // entry's details.
                            int errorcode = (Integer)delete_details.get("errorcode");
                            nrsch.handleDataDeletionFailure(delete_id,errorcode,delete_details);
                        }
                    }    
                }
                else if(opr.equals("recordingdataqueueerror")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleRecordingDataQueueError(callid,details);
                }
                else if(opr.equals("recordingdataqueuerecovery")) {
                    String data = (String)event.getData("data");        
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleRecordingDataQueueRecovery(callid,details);
                }
                else if(opr.equals("liverecordingerror")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleLiveRecordingError(callid,details);
                }
                else if(opr.equals("mediastreamerror")) {
                    String data = (String)event.getData("data");        
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleMediaStreamError(callid,details);
                }
                else if(opr.equals("mediastreamrecovery")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleMediaStreamRecovery(callid,details);
                }
                else if(opr.equals("liveTranscriptionEvent")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    String userId = (String)details.get("user_id");
                    String deviceId = (String)details.get("device_id");
                    String eventStr = (String)details.get("event");
                    ZVPConstants.LiveTranscriptionEvent eventName = ZVPConstants.LiveTranscriptionEvent.valueOf(eventStr);
                    ZVPConstants.LiveTranscriptionEvent eventType = ZVPConstants.LiveTranscriptionEvent.valueOf((String)details.get("eventType"));
                    Hashtable eventInfo = (Hashtable)details.get("eventInfo");

                    // The returns make start and stop exclusive. The status callback gets no user
                    // or device id, and any other event name leads to no call.
                    if(eventName == ZVPConstants.LiveTranscriptionEvent.LIVE_TRANSCRIPTION_START_EVENT){
                        ZHTApi.getCBHandler().handleLiveTranscriptionStartEvent(callid ,userId ,deviceId ,eventType ,eventInfo);
                        return;
                    }
                    if(eventName == ZVPConstants.LiveTranscriptionEvent.LIVE_TRANSCRIPTION_STOP_EVENT){
                        ZHTApi.getCBHandler().handleLiveTranscriptionStopEvent(callid ,userId ,deviceId ,eventType ,eventInfo);
                        return;
                    }
                    if(eventName == ZVPConstants.LiveTranscriptionEvent.STATUS_CALLBACK) {
                        ZHTApi.getCBHandler().handleLiveTranscriptionStatusEvent(callid ,eventType ,eventInfo);
                    }
                }
                else if(opr.equals("start_screenshare")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleStartScreenshare(callid, details);
                }
                else if(opr.equals("end_and_start_screenshare")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleEndAndStartScreenshare(callid, details);
                }
                else if(opr.equals("end_screenshare")) {
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid = (String) details.get("callid");
                    nrsch.handleEndScreenshare(callid, details);
                }
                else if(opr.equals("start_content_screenshare")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleStartContentScreenshare(callid, details);
                }
                else if(opr.equals("end_and_start_content_screenshare")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleEndAndStartContentScreenshare(callid, details);
                }
                else if(opr.equals("end_content_screenshare")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    String callid = (String)details.get("callid");
                    nrsch.handleEndContentScreenshare(callid, details);
                }
                else if(opr.equals("updatemediadownstreamstatus")) {
                    String data = (String)event.getData("data");
                    Hashtable details = (Hashtable)HttpDataWraper.getObject(data);
                    nrsch.handleUpdataMediaDownstreamStatus(details);
                }
                else if(opr.equals(ZVPConstants.DialInEventConstants.BRIDGE_DIALIN_USER_EVENT.getEventClassName())){
                    String data       = (String)event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid     = (String)details.get("callid");
                    String userid     = (String)details.get("userid");
                    String primaryUserid     = (String)details.get("primary_userid");
                    Hashtable eventInfo = (Hashtable)details.get("eventInfo");
                    // "eventType" and "event" are converted with valueOf into two different enum
                    // types, so an unknown name in either throws before the VoIPCBListener call.
                    ZVPConstants.DialInEventConstants eventType = ZVPConstants.DialInEventConstants.valueOf((String)details.get("eventType"));
                    ZVPConstants.BridgeDialInUserEventConstants dialInEvent = ZVPConstants.BridgeDialInUserEventConstants.valueOf((String)details.get("event"));
                    voIPCBListener.handleDialInUserBridgeStatusEvent(callid,userid,primaryUserid,eventType,dialInEvent,eventInfo);
                }
                else if(opr.equals(ZVPConstants.DialInEventConstants.REMOVE_DIALIN_USER_EVENT.getEventClassName())){
                    String data       = (String)event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String callid     = (String)details.get("callid");
                    String userid     = (String)details.get("userid");
                    String primaryUserid     = (String)details.get("primary_userid");
                    Hashtable eventInfo = (Hashtable)details.get("eventInfo");
                    ZVPConstants.DialInEventConstants eventType = ZVPConstants.DialInEventConstants.valueOf((String)details.get("eventType"));
                    ZVPConstants.RemoveDialInUserEventConstants dialInEvent = ZVPConstants.RemoveDialInUserEventConstants.valueOf((String)details.get("event"));
                    voIPCBListener.handleDialInUserRemoveStatusEvent(callid,userid,primaryUserid,eventType,dialInEvent,eventInfo);
                }
            }else if(type.equals("media_api_sync_request")){
                String entity_id = (String)event.getData("entity_id");
                String data = (String)event.getData("data");
                NRSConferenceHandler conference_handler = NRSApi.getConferenceHandler();
                String result = null;
                // An operation name matching none of the cases leaves result null, so the caller
                // gets "failed".
                switch(opr){
                    case "get_ele_key_bundle":
                        result = conference_handler.handleZVPEntityLevelEncryptionKeyBundleRequest(entity_id);
                        break;
                    case "get_ele_byok_params":
                        result = getBYOKParams(conference_handler, entity_id);
                        break;
                    case "authenticate_websocket_token":
                        // The "data" string is decoded into a Hashtable for the token check, and a
                        // non-null result table is serialized back with HttpDataWraper.getString
                        // before being written.
                        Hashtable result_hash = conference_handler.authenticateWebSocketToken((Hashtable) HttpDataWraper.getObject(data));
                        result = result_hash != null ? HttpDataWraper.getString(result_hash) : null;
                        break;
                }
                AjaxUtil.writeResponse(response,result != null ? result : "failed");
            }else if(type.equals("httptunnelling")){
                if(opr.equals("conferenceEvent")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String userId = (String)details.get("user_id");
                    // The call id here is read from the event itself with getDataAsString, while
                    // the user id, device id and event fields come from the decoded payload.
                    String callid = event.getDataAsString("callid"); 
                    String deviceId = (String)details.get("device_id");
                    String eventStr = (String)details.get("event");
                    // "event" and "eventType" are both parsed as HTTPTunnellingEvent constants. An
                    // unknown name throws before any callback is called.
                    ZVPConstants.HTTPTunnellingEvent eventName = ZVPConstants.HTTPTunnellingEvent.valueOf(eventStr);
                    ZVPConstants.HTTPTunnellingEvent eventType = ZVPConstants.HTTPTunnellingEvent.valueOf((String)details.get("eventType"));
                    Hashtable eventInfo = (Hashtable)details.get("eventInfo");
                    // The checks are separate ifs rather than an else-if chain, but eventName
                    // holds one constant, so at most one of the three callbacks runs.
                    if(eventName == ZVPConstants.HTTPTunnellingEvent.HTTP_TUNNELING_JOIN_EVENT){
                        ZHTApi.getCBHandler().handleConferenceJoinEvent(callid, userId,deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.HTTPTunnellingEvent.HTTP_TUNNELLING_RECONNECT_EVENT){
                        ZHTApi.getCBHandler().handleConferenceReconnectEvent(callid, userId,deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.HTTPTunnellingEvent.HTTP_TUNNELING_LEAVE_EVENT){
                        ZHTApi.getCBHandler().handleConferenceLeaveEvent(callid, userId,deviceId,eventType,eventInfo);
                    }
                }
                else if(opr.equals("WalkieTalkieEvent")){
                    String data = (String) event.getData("data");
                    Hashtable details = (Hashtable) HttpDataWraper.getObject(data);
                    String userId = (String)details.get("user_id");
                    String deviceId = (String)details.get("device_id");
                    String eventStr = (String)details.get("event");
                    ZVPConstants.WalkieTalkieEvent eventName = ZVPConstants.WalkieTalkieEvent.valueOf(eventStr);
                    ZVPConstants.WalkieTalkieEvent eventType = ZVPConstants.WalkieTalkieEvent.valueOf((String)details.get("eventType"));
                    Hashtable eventInfo = (Hashtable)details.get("eventInfo");
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_JOIN_EVENT){
                        ZHTApi.getCBHandler().handleWalkieTalkieJoinEvent(userId, deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_LEAVE_EVENT){
                        ZHTApi.getCBHandler().handleWalkieTalkieLeaveEvent(userId, deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_SUBSCRIBE_EVENT){
                        ZHTApi.getCBHandler().handleWalkieTalkieSubscribeEvent(userId, deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_UNSUBSCRIBE_EVENT){
                        ZHTApi.getCBHandler().handleWalkieTalkieUnsubscribeEvent(userId, deviceId,eventType,eventInfo);
                    }
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_DELETE_CHANNEL_EVENT){
                        ZHTApi.getCBHandler().handleWalkieTalkieChannelDeletionEvent(userId,eventType,eventInfo);
                    }
                    // For channel data, eventInfo's "type" picks the route. "client_data" passes
                    // only the inner "data" string, and "unicast" passes user and device. Any
                    // other value, null included, is sent as a broadcast, with eventInfo's
                    // "channel_id" in the user slot and the literal "broadcast" in the device
                    // slot.
                    if(eventName == ZVPConstants.WalkieTalkieEvent.WALKIE_TALKIE_CHANNEL_DATA_EVENT){
                        String msgType = (String)eventInfo.get("type");
                        if(msgType != null && msgType.equals("client_data")){
                            ZHTApi.getCBHandler().handleChannelDataEvent(userId, deviceId,(String)eventInfo.get("data"));
                        }else if(msgType != null && msgType.equals("unicast")){
                            ZHTApi.getCBHandler().handleDataUnicastAndBroadcastEvent(userId, deviceId, eventType, eventInfo);
                        }else{
	                        ZHTApi.getCBHandler().handleDataUnicastAndBroadcastEvent((String)eventInfo.get("channel_id"),"broadcast", eventType,eventInfo);
                        }
                    }
                }
            }
        }
        catch(Exception exp)
        {
            ZVPConferenceAPI.listenerError(event);
            LOGGER.severe("Exception while handling NRSConference callback "+exp);
            LOGGER.info("Unable to process event "+opr);
        }
    }

    /**
     * POST and GET are handled the same way, and both read the event from the "event" request
     * parameter.
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response)
    {
        doGet(request,response);
    }

    /**
     * Builds a log line without sensitive values. The event is serialized with
     * HttpDataWraper.getString and decoded back into a Hashtable, and the nested payload string is
     * decoded too, so fields can be removed or picked out before logging. This runs before
     * dispatch and outside its try, so a failure here leaves doGet as an exception.
     */
    public static void printEvent(WmsEvent event, String opr){
        // restricted oprs log only a few attributes; otherwise sensitive keys are removed before logging
        Hashtable hashData = (Hashtable)HttpDataWraper.getObject(HttpDataWraper.getString(event));
        // The event's outer "data" entry must be a Hashtable whose own "data" entry is a
        // serialized payload string. The string is removed from that table and decoded, and the
        // decoded result is treated as a Hashtable.
        Hashtable hashDataObj = (Hashtable) HttpDataWraper.getObject((String)((Hashtable) hashData.get("data")).remove("data"));
        // For an operation listed as restricted, only the operation, call id and user id are
        // logged, and only from the decoded payload. A user id that travels on the event rather
        // than in the payload prints as null.
        if(ConfManager.isLogRestrictedOpr(opr)){
            LOGGER.info("[RECEIVED EVENT] [opr] " + opr + " [callid] " + (String) hashDataObj.get("callid") + " [userid] " + (String) hashDataObj.get("userid"));
        }else {
            // Otherwise every key from the configured sensitive list is removed from the decoded
            // payload. For example, if that list held "credential", an offersdp payload would be
            // logged without its credential.
            for (Object key: ConfManager.getSensitiveKeysList()) {
                hashDataObj.remove((String) key);
            }
            ((Hashtable) hashData.get("data")).put("data",hashDataObj);
            LOGGER.info("[RECEIVED EVENT] " + hashData);
        }
    }

    /**
     * Returns the serialized encryption parameters only when the handler returns a non-empty table
     * whose "orgId" and "earToken" both pass ZVPAPIRequestFilter.isInvalidParam. In every other
     * case it logs the entity id and returns null, which the caller turns into "failed".
     */
    private static String getBYOKParams(NRSConferenceHandler conference_handler ,String entity_id){
        Hashtable encryption_params_hash = conference_handler.handleBYOKParamsRequest(entity_id);
        if(encryption_params_hash != null && !encryption_params_hash.isEmpty()) {
            String orgid    = (String)encryption_params_hash.get("orgId");
            String eartoken = (String)encryption_params_hash.get("earToken");
            boolean is_invalid_orgid = ZVPAPIRequestFilter.isInvalidParam(orgid);
            boolean is_invalid_eartoken = ZVPAPIRequestFilter.isInvalidParam(eartoken);
            // One invalid value is enough to reject the whole table. The logged flags are null
            // checks on the two values, so the log shows which of them were present.
            if(is_invalid_orgid || is_invalid_eartoken) {
                LOGGER.info("invalid encryption params response : entity_id " + entity_id + " is_empty_orgid : " + (orgid != null) + " is_empty_eartoken : " + (eartoken != null));
                return null;
            }
            // The handler's full table is serialized, not just the two checked fields, so any
            // other entries it contains also reach the caller.
            return HttpDataWraper.getString(encryption_params_hash);
        }
        // Reached for a null or empty table. The flag shows which case it was: false means the
        // handler returned null, and true means an empty table.
        LOGGER.info("invalid encryption params response : entity_id "+entity_id+" is_empty_response : "+(encryption_params_hash != null));
        return null;
    }

}
