package com.adventnet.wms.api;

import com.adventnet.wms.api.zvp.conference.ZVPConferenceEvent;
import com.adventnet.wms.api.zvp.recording.ZVPRecordingEvent;
import com.adventnet.wms.api.zvp.streaming.ZVPStreamingEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.recording.MediaConverter;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;
import com.adventnet.wms.common.zvp.recording.ZVPRecordingDetails;
import com.adventnet.wms.common.zvp.versioning.ZVPAddress;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Default callbacks for conference, recording and streaming events. Almost every method is empty,
 * so a callback a subclass does not override is dropped silently. The exceptions: the two-argument
 * handleVerifyCreator returns false, the three-argument handleVerifyCreator and
 * handleArchivingResponse always throw, several request methods return null, and
 * handleUpdataMediaDownstreamStatus forwards to two hooks.
 */
public class NRSConferenceHandler {


    /**
     * Called when Handleerror Callback is received to handle the error
     *
     * @param userid
     * @param details
     */
    public void handleError(String userid, Hashtable details) {
        // this method is left to handle the error message . 
    }

    /**
     * Called when client receives CreateConference event or Bulk create conference call back is received.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param creator user who created the conference
     * @param details call details
     */
    public void handleNewConference(String callid, String entityid, String creator, Hashtable details) {

    }

    /**
     * Called when client receives SDPMessage or CandidateMessage call back is received.
     *
     * @param callid call id of the conference
     * @param userid user who sent the message
     * @param details message details
     */
    public void handleSDPMessage(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives AnswerCall or OnHoldCall or FastSwap call back is received.
     *
     * @param callid call id of the conference
     * @param userid user who sent the message
     * @param creator creator of the conference
     * @param details message details
     */
    public void handleAnswerCallback(String callid, String userid, String creator, Hashtable details) {

    }

    /**
     * Called when client receives DeleteParticipant or RemoveParticipant call back is received.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user who sent the message
     * @param details message details
     */
    public void handleUserDeleted(String callid, String entityid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives DeleteParticipant or RemoveParticipant token call back is received.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user who sent the message
     * @param details message details
     */
    public void handleEndCall(String callid, String entityid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives SendInfoMessage call back is received.
     *
     * @param callid call id of the conference
     * @param details message details
     */
    public void handleInfoMessage(String callid, Hashtable details) {

    }

    /**
     * Called when Verify Creator callback is received.
     *
     * @param entityid entity id of the conference
     * @param userid user to be verified
     */
    public boolean handleVerifyCreator(String entityid, String userid) {
        // Default is false, so with no override no user is accepted as creator.
        return false;
    }

    /**
     * Called when Verify Creator callback is received.
     *
     * @param entityid entity id of the conference
     * @param userid user to be verified
     * @param details message details
     */
    public boolean handleVerifyCreator(String entityid, String userid, Hashtable details) throws Exception {
        // Always throws an Exception with no message. Overriding only the two-argument
        // handleVerifyCreator leaves this overload throwing; which one runs depends on the
        // caller's argument list.
        throw new Exception();
    }

    /**
     * Called when client receives the AVStatus chaged Message.
     *
     * @param callid call id of the conference
     * @param userid user who changed the AVstatus
     * @param details message details
     */
    public void handleAVStatus(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when Get Details Callback is received.
     *
     * @param callid call id of the conference
     * @param details message details
     */
    public void handleArchiving(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives archiving callback
     *
     * @param callid call id of the conference
     * @param archiveResponse response details
     * @throws Exception
     */
    public void handleArchivingResponse(String callid, String entityid, String userid, ArchiveResponse archiveResponse) throws Exception {
        // Always throws an Exception with no message until a subclass overrides it.
        throw new Exception();
    }

    /**
     * Called when client receives end screen share callback.
     *
     * @param callid call id of the conference
     * @param details message details
     */
    public void handleEndScreenShare(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives user in message.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param participantuserid participant user id
     * @param details messagedetails
     */
    public void handleUserIn(String callid, String entityid, String userid, String participantuserid, Hashtable details) {

    }

    /**
     * Called when client receives mixing UserDetails.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleMixingUserDetails(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives Request Participation callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleRequestParticipation(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives cancel Participation callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleCancelParticipation(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives Deny Participation callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleDenyParticipation(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives approved Participation callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleApprovedParticipation(String callid, String userid, Hashtable details) {
    }


    /**
     * Called when client receives the session recovery callback.
     *
     * @param callid call id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleSessionRecovery(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives the session disconnection callback.
     *
     * @param callid call id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleSessionDisconnection(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives the stream enabled callback.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleStreamEnabled(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives the stream creation callback.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleStreamCreation(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives the refresh mpd callback.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleRefreshMPD(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives the Endstream response.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleEndStream(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives invite participant callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleInviteParticipant(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives Accept Invite callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleAcceptInvitation(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives Decline Invite callback.
     *
     * @param callid call id of the conference
     * @param userid user who has sent the message
     * @param details message details
     */
    public void handleDeclineInvitation(String callid, String userid, Hashtable details) {

    }

    /**
     * Receives all call detail tables in one list rather than one call per conference.
     */
    public void notifyReConnectConference(ArrayList<Hashtable> call_details) {
    }

    /**
     * Called when client receives Mute All Participants callback.
     *
     * @param callid call id of the conference
     * @param userid moderator user id
     * @param details message details
     */
    public void handleMuteAllParticipants(String callid, String userid, Hashtable details) {

    }

    /**
     * Called when client receives Update UnMute Member Restriction callback.
     *
     * @param callid call id of the conference
     * @param userid user id of the changed participant
     * @param details message details
     */
    public void handleUpdateUnMuteRestriction(String callid, String userid, Hashtable details) {

    }
    
    /**
     * Called when client receives a deleted archive callback
     *
     * @param servicename service name
     * @param orgid org id
     * @param userid user id
     * @param details response details
     */
    public void handleDeletedArchive(String servicename, String orgid, String userid, Hashtable details) {
    }
    /**
     * Called when client receives Update Co-Host User List of the conference Message.
     *
     * @param callid call id of the conference
     * @param userid user who changed the co-host list of the conference
     * @param details message details
     */    
    public void handleUpdateCoHostUserList(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives Update Conference Host of the conference Message.
     *
     * @param callid call id of the conference
     * @param userid user who changed the host of the conference
     * @param details message details
     */
    public void handleUpdateConferenceHost(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives Archiving Status of the conference Message.
     *
     * @param callid call id of the conference
     * @param entityid entity id of the conference
     * @param userid user id
     * @param details message details
     */
    public void handleArchivingStatus(String callid, String entityid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives update speaker type in the Webinar conference.
     *
     * @param callid call id of the conference
     * @param userid user who changed the speaker type
     * @param details message details
     */
    public void handleUpdateSpeakerType(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when a recording is started.
     *
     * @param recId recording id
     * @param confId conference id
     * @param participantId participant id
     * @param status recording status
     * @param details response details
     */
    public void onRecordingStart(String recId, String confId, String participantId, String status, Hashtable details) {
    }

    /**
     * Called update the record status.
     *
     * @param recId recording id
     * @param confId conference id
     * @param participantId participant id
     * @param status status of the completed file
     * @param details response details
     */
    public void onRecordingStop(String recId, String confId, String participantId, String status, Hashtable details) {
    }

    /**
     * Called media data file transfer started.
     *
     * @param recordinglist recorded file information list
     * @param confId conference id
     * @param participantId participant id
     * @param status status
     */
    public void onMediaTransferStart(ArrayList recordinglist, String confId, String participantId, String status) {
    }
    /**
     * Called when client receives Inactive token of the conference.
     *
     * @param callid call id of the conference
     * @param userid user id of the conference
     * @param details inactive conference details
     */
    public void handleInactiveConference(String callid, String userid, Hashtable details) {
    }

    /**
     * Called media data file transfer completed.
     *
     * @param recId recording id
     * @param confId conference id
     * @param details response details
     */
    public void onMediaTransferComplete(String recId, String confId, ArchiveResponse details) {
    }

    /**
     * Called media data pre process completed.
     *
     * @param confId
     * @param status
     */
    public void onMediaPreProcessingComplete(String confId, String status) {
    }

    /**
     * Called media data process completed.
     *
     * @param confId
     * @param status
     */
    public void onMediaProcessingComplete(String confId, String status) {
    }

    /**
     * Called on clearing the media
     *
     * @param recId
     * @param confId
     * @param status
     */
    public void onClearMediaComplete(String recId, String confId, String status) {
    }

    /**
     * Called when client receives file conversion callback
     *
     * @param conversionid conversion poll token
     * @param archiveResponse response details
     */
    public void handleFileConversionResponse(String conversionid, ArchiveResponse archiveResponse) {
    }

    /**
     * Called when client receives switch to silent meeting
     *
     * @param callid call id of the conference
     * @param userid
     * @param details call details
     */
    public void handleSwitchToSilent(String callid, String userid, Hashtable details) {
    }

    /**
     * Separate from handleDeviceUserIn below; overriding one leaves the other empty.
     */
    public void handleDeviceIn(String callid, String userid, Hashtable details) {
    }

    /**
     * Called when client receives transfer media event notification from
     * Transfer Manager
     *
     * @param callid
     * @param recordingdetails
     */
    public void handleTransferMediaStatus(String callid, Hashtable recordingdetails) {
    }

    /**
     * Called at receipt of Heartbeat
     *
     * @param callids callids
     */
    public void handleHeartBeat(ArrayList<String> callids) {
    }

    public void handleUserInfo(String userid, String callid, Hashtable details) {
    }

    public void handleDeviceUserIn(String callid, String userid, Hashtable details) {
    }

    public void handleDeviceUserOut(String callid, String userid, Hashtable details) {
    }

    public void handleCloseSession(String callid, String userid, Hashtable details) {
    }

    public void handleTransferPrimaryDevice(String callid, String userid, Hashtable details) {
    }

    public void handleContentTransferComplete(String callid, String userid, Hashtable details) {
    }
    
    /**
     * Spotlight add, remove and update are three separate hooks, each with only callid and
     * details.
     */
    public void handleSpotlightView(String callid, Hashtable details) {
    }
    
    public void handleRemoveFromSpotlightView(String callid, Hashtable details) {
    }
    
    public void handleUpdateSpotlightView(String callid, Hashtable details) {
    }
    
    public void handleContentStreamingStatus(String callid, Hashtable details) {
    }
    
    /**
     * Moderator and co-moderator lists have separate hooks; both are empty by default.
     */
    public void handleUpdateModeratorList(String callid, String userid, Hashtable details) {
    }
    
    public void handleUpdateCoModeratorList(String callid, String userid, Hashtable details) {
    }
    
    public void handleSwitchAudioMode(String callid, Hashtable details) {
    }
    
    /**
     * Has no callid, unlike the handleGetIpDetails overloads below.
     */
    public void handleIpVersioningDetails(Hashtable details) {
    }
	 
	 /**
	  * Two handleGetIpDetails overloads, with and without callid. Each must be overridden on its
	  * own, and which one runs depends on the caller's argument list.
	  */
	 public void handleGetIpDetails(String callid, String userid, ZVPAddress zvpAddress) {
    }
	 
    public void handleGetIpDetails(String userid, ZVPAddress zvpAddress) {
    }
    
    public void changeVideoQualitySettings(String callid, String userid, Hashtable details) {
    }
    
    
     /**
      * Scores arrive as primitive ints, so they are never null.
      */
     public void handleUpstreamVideoQualityScore(String callid, String userid, String ssrc, int lossscore, int bandwidthscore) {
    }
    
    public void handleSwitchLayoutMode(String callid, String userid, Hashtable details) {
    }
	  
	  public void handleRegenerateArchivingStatus(String callid, String status) {
      }
      
       /**
        * Success and failure for conferences, recordings and streaming are separate hooks;
        * overriding only the success one drops failures.
        */
       public void handleConferenceSuccessEvent(ZVPConferenceEvent event) {
     }
      
      public void handleConferenceFailureEvent(ZVPConferenceEvent event) {
     }
    
      
       public void handleRecordingSuccessEvent(ZVPRecordingEvent event) {
     }
      
       public void handleRecordingFailureEvent(ZVPRecordingEvent event) {
     }
       
       public void handleStreamingSuccessEvent(ZVPStreamingEvent event) {
     }
      
       public void handleStreamingFailureEvent(ZVPStreamingEvent event) {
     }
       
      /**
       * Start, stop, pause and resume each get their own hook with the ZVPRecording object; none
       * of them is chained to the Hashtable-based onRecordingStart or onRecordingStop.
       */
      public void handleStartRecordingCallback(ZVPRecording recObj) {
    }
      
      public void handleStopRecordingCallback(ZVPRecording recObj) {
     }
      
      public void handlePauseRecordingCallback(ZVPRecording recObj) {
     }
      
      public void handleResumeRecordingCallback(ZVPRecording recObj) {
    }
      
      public void handleRTCPTrackerNotification(String callid, Hashtable notificationData) {
      }
      
      /**
       * Takes ZVPRecordingDetails, unlike onMediaPreProcessingComplete and
       * onMediaProcessingComplete above, which take a conference id and status; these are separate
       * hooks.
       */
      public void handlePreProcessingComplete(ZVPRecordingDetails recordingDetails) {
	}

	public void handlePostProcessingComplete(ZVPRecordingDetails recordingDetails) {
	}

	/**
	 * handleRecordingEvent and handleRecordingStatus take the same ZVPRecordingDetails type but
	 * are distinct hooks.
	 */
	public void handleRecordingEvent(ZVPRecordingDetails mediaRecStatus) {
	}

	public void handleRecordingStatus(ZVPRecordingDetails mediaRecStatus) {
	}

	public void handleMediaTransferStart(ZVPRecording recObj) {
	}

      public void onStageViewPreferenceUpdate(String callid, String userid, Hashtable preference) {
      }

    /**
     * Success, in-progress and failure hooks for the same conversion id. Only failure carries an
     * errorcode and MediaConverter, and only success carries an ArchiveResponse.
     */
    public void handleRegenerateVodSuccess(String conversion_id, ArchiveResponse archiveresponse) {
    }

    public void handleRegenerateVodInProgress(String conversion_id, Hashtable details) {
    }

    public void handleRegenerateVodFailure(String conversion_id, int errorcode, MediaConverter mediaconverter) {
    }


    /**
     * Success, in-progress and failure hooks keyed by delete_id. Failure adds an int errorcode,
     * and all three carry the details table.
     */
    public void handleDataDeletionSuccess(String delete_id, Hashtable details) {
    }


    public void handleDataDeletionInProgress(String delete_id, Hashtable details) {
    }


    public void handleDataDeletionFailure(String delete_id, int errorcode, Hashtable details) {
    }

    /**
     * Error and recovery hooks come in pairs here and for media streams below. Both are empty, so
     * a subclass tracking state must override both.
     */
    public void handleRecordingDataQueueError(String callid, Hashtable details) {
    }

    public void handleRecordingDataQueueRecovery(String callid, Hashtable details) {
    }
    
    public void handleMediaStreamError(String callid, Hashtable details) {
    }
    
     public void handleMediaStreamRecovery(String callid, Hashtable details) {
    }
    
    /**
     * Screen share and content screen share each have start, end-and-start and end hooks;
     * overriding start without end leaves end events dropped.
     */
    public void handleStartScreenshare(String callid, Hashtable details) {
     }
    
    public void handleEndAndStartScreenshare(String callid, Hashtable details) {
     }
    
    /**
     * Distinct from handleEndScreenShare above: Java names are case-sensitive, so overriding one
     * does not override the other.
     */
    public void handleEndScreenshare(String callid, Hashtable details) {
     }
    
    public void handleStartContentScreenshare(String callid, Hashtable details) {
     }
    
    public void handleEndAndStartContentScreenshare(String callid, Hashtable details) {
     }
    
    public void handleEndContentScreenshare(String callid, Hashtable details) {
     }
    
    public String handleZVPEntityLevelEncryptionKeyBundleRequest(String entityId){
        // Default null: no key bundle is supplied for any entity unless overridden.
        return null;
    }
    
    public Hashtable authenticateWebSocketToken(Hashtable data){
        // Default null for every token until overridden; what the caller does with null is decided
        // outside this class.
        return null;
    }
    
    /**
     * Empty target of handleUpdataMediaDownstreamStatus; overriding this and the resume hook gives
     * the decoded status without repeating the parsing.
     */
    public void handlePauseMediaDownstreamStatus(String callid, ZVPConstants.ConferenceMediaDownstreamStatus status, Hashtable details){
        
    }
    
    public void handleResumeMediaDownstreamStatus(String callid, ZVPConstants.ConferenceMediaDownstreamStatus status, Hashtable details){
        
    }
    
     /**
      * Decodes a media downstream update and forwards it by event name. Only
      * pausemediadownstreampackets and resumemediadownstreampackets are forwarded; any other name
      * is ignored. details must hold a non-null "event" and an Integer "status": a missing status
      * throws NullPointerException on unboxing, and a missing event throws NullPointerException at
      * the comparison.
      */
     public void handleUpdataMediaDownstreamStatus(Hashtable details){
         String event_opr = (String)details.get("event");
         String callid = (String)details.get("callid");
         // The cast to Integer comes before unboxing to int, so a status stored as a String or
         // Long throws ClassCastException here.
         int status_code = (int)(Integer)details.get("status");
         // The status is resolved before the event name is checked, so it is computed even for
         // names that are then ignored.
         ZVPConstants.ConferenceMediaDownstreamStatus status = ZVPConstants.ConferenceMediaDownstreamStatus.getDefaultStatusString(status_code);
         if(event_opr.equals("pausemediadownstreampackets")){
             handlePauseMediaDownstreamStatus(callid, status, details);
         } else if(event_opr.equals("resumemediadownstreampackets")){
             handleResumeMediaDownstreamStatus(callid, status, details);
         }
     }
    
    public void handleGetUserName(String callid, String userid, String transactionid){
    }
    
    public void handleGetUserImage(String callid, String userid, String transactionid, String display_image_size){
    }
    
    public void handleLiveRecordingError(String callid, Hashtable details){}
    /**
     * Default null: no BYOK parameters are supplied for any entity unless overridden.
     */
    public Hashtable handleBYOKParamsRequest(String entity_id){return null;}
}
