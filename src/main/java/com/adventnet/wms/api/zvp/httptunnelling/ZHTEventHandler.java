package com.adventnet.wms.api.zvp.httptunnelling;

import com.adventnet.wms.common.util.ZVPConstants;

import java.util.Hashtable;

/**
 * The events for Walkie-Talkie / Conference related operations are notified to the application using this listener.
 * All callbacks do nothing by default.
 */
public class ZHTEventHandler {

    /* WALKIE-TALKIE specific events */

    /**
     * Callback for Walkie Talkie when a user joins
     *
     * @param userId       user id of user joining
     * @param deviceId     device id of device
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleWalkieTalkieJoinEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }

    /**
     * Callback for Walkie Talkie when the user leaves
     *
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleWalkieTalkieLeaveEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }

    /**
     * Callback for Walkie Talkie when the user subscribes to a channel
     *
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleWalkieTalkieSubscribeEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }


    /**
     * Callback for Walkie Talkie when the user unsubscribes from a channel
     *
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleWalkieTalkieUnsubscribeEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }


    /**
     * Callback for Walkie Talkie when a Channel is deleted
     *
     * @param orgId        id of the org
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleWalkieTalkieChannelDeletionEvent(String orgId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }


    /* HTTP TUNNELLING CONFERENCE specific events */

    /**
     * Callback for conference when a user joins
     *
     * @param callId       The call id which the user joins
     * @param userId       user id of user joining
     * @param deviceId     device id of device
     * @param event        HTTPTunnellingEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleConferenceJoinEvent(String callId, String userId, String deviceId, ZVPConstants.HTTPTunnellingEvent event, Hashtable eventInfo) {
    }

    /**
     * Callback for conference when a user/device reconnects
     *
     * @param callId       The call id of the conference
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        HTTPTunnellingEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleConferenceReconnectEvent(String callId, String userId, String deviceId, ZVPConstants.HTTPTunnellingEvent event, Hashtable eventInfo) {
    }

    /**
     * Callback for conference when a user/device leaves
     *
     * @param callId       The call id of the conference
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        HTTPTunnellingEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleConferenceLeaveEvent(String callId, String userId, String deviceId, ZVPConstants.HTTPTunnellingEvent event, Hashtable eventInfo) {
    }

    /* Live Transcription specific events*/

    /**
     *  Callback for Live Transcription when Start Transcription Happens
     * @param callid the call id of the conference
     * @param userid the userId of the session
     * @param deviceId the deviceId of the current session
     * @param event LiveTranscriptionEvent representing the event
     * @param eventInfo details of the event
     */
    public void handleLiveTranscriptionStartEvent(String callid,String userid,String deviceId, ZVPConstants.LiveTranscriptionEvent event,Hashtable eventInfo){}

    /**
     *  Callback for Live Transcription when Stop Transcription Happens
     * @param callid the call id of the conference
     * @param userid the userId of the session
     * @param deviceId the deviceId of the current session
     * @param event LiveTranscriptionEvent representing the event
     * @param eventInfo details of the event
     */
    public void handleLiveTranscriptionStopEvent(String callid, String userid, String deviceId, ZVPConstants.LiveTranscriptionEvent event,Hashtable eventInfo){}

    /**
     * Callback for Live Transcription when the last Status of Transcription is returned.
     * @param callid the call id of the conference.
     * @param event LiveTranscriptionEvent representing the event
     * @param eventInfo the details of the latest transcription status
     */
    public void handleLiveTranscriptionStatusEvent(String callid, ZVPConstants.LiveTranscriptionEvent event, Hashtable eventInfo){}


    /* UNICAST BROADCAST SPECIFIC EVENTS */

    /**
     * Callback for Unicast/Broadcast events
     *
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param event        WalkieTalkieEvent representing the event
     * @param eventInfo    details of the event
     */
    public void handleDataUnicastAndBroadcastEvent(String userId, String deviceId, ZVPConstants.WalkieTalkieEvent event, Hashtable eventInfo) {
    }

    /* CHANNEL DATA EVENTS */

    /**
     * Callback for data received on a channel
     *
     * @param userId       user id of the user
     * @param deviceId     device id of device
     * @param jsonData     the data as JSON
     */
    public void handleChannelDataEvent(String userId, String deviceId, String jsonData){}
}
