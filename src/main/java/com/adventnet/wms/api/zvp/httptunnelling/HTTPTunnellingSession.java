/*
 * Describes one client's HTTP-tunnelling session and writes it as key/value data onto an event.
 * The constructor is private, so a session is made only through one of the four getInstanceFor
 * factories, each of which fixes the mode for good. The setters then add the optional data mode,
 * mute data mode, org id, client IP and client details. addDetailsToWMSEvent writes the common
 * keys, then the module and keys for the mode, and client details last.
 */
package com.adventnet.wms.api.zvp.httptunnelling;

import com.adventnet.wms.api.zvp.ZVPClientDetails;
import com.adventnet.wms.common.WmsEvent;

import java.util.ArrayList;

public class HTTPTunnellingSession {
    private String userId,
            deviceId,
            sessionFingerprint,
            ipAddress,
            orgId;
    /**
     * This is the data mode written for conference sessions until setDataMode replaces it.
     */
    private int dataMode = 53;
    private int muteDataMode = 0;
    private ZVPClientDetails clientDetails = null;

    private ZHTApiConstants.HTTPTunnellingSessionMode mode;
    /**
     * Only the walkie-talkie and data-channel factories set this; conference and
     * live-transcription sessions leave it null.
     */
    private ArrayList<String> channelIds;

    private HTTPTunnellingSession() {
    }

    /**
     * Create a HTTPTunnellingSession for walkie talkie
     *
     * @param channelsToSubscribe List of channel ids
     */
    public static HTTPTunnellingSession getInstanceForWalkieTalkie(String userId, String deviceId, String fingerprint, ArrayList<String> channelsToSubscribe) {
        HTTPTunnellingSession session = new HTTPTunnellingSession();
        session.userId = userId;
        session.deviceId = deviceId;
        session.sessionFingerprint = fingerprint;
        session.mode = ZHTApiConstants.HTTPTunnellingSessionMode.WALKIE_TALKIE;
        // The caller's list is stored by reference, not copied, so changes made to it before
        // addDetailsToWMSEvent runs show up in the channel_id_list written there.
        session.channelIds = channelsToSubscribe;
        return session;
    }

    /**
     * Create a HTTPTunnellingSession for conference
     */
    public static HTTPTunnellingSession getInstanceForConference(String userId, String deviceId, String fingerprint) {
        HTTPTunnellingSession session = new HTTPTunnellingSession();
        session.userId = userId;
        session.deviceId = deviceId;
        session.sessionFingerprint = fingerprint;
        session.mode = ZHTApiConstants.HTTPTunnellingSessionMode.CONFERENCE;
        return session;
    }

    /**
     * Create a  HTTPTunnellingSession for Live Transcription
     */
    public static HTTPTunnellingSession getInstanceForLiveTranscription(String userId, String deviceId, String fingerprint) {
        HTTPTunnellingSession session = new HTTPTunnellingSession();
        session.userId = userId;
        session.deviceId = deviceId;
        session.sessionFingerprint = fingerprint;
        session.mode = ZHTApiConstants.HTTPTunnellingSessionMode.LIVE_TRANSCRIPTION;
        return session;
    }


    /**
     * Create a  HTTPTunnellingSession for Client Data Channel
     */
    public static HTTPTunnellingSession getInstanceForDataChannel(String userId, String deviceId, String fingerprint, String channelId) {
        HTTPTunnellingSession session = new HTTPTunnellingSession();
        session.userId = userId;
        session.deviceId = deviceId;
        session.sessionFingerprint = fingerprint;
        session.mode = ZHTApiConstants.HTTPTunnellingSessionMode.CLIENT_DATA_CHANNEL;
        // A new one-element list wraps the single channel id, so the data-channel branch writes
        // channel_id_list in the same list shape as walkie-talkie.
        session.channelIds = new ArrayList<>();
        session.channelIds.add(channelId);
        return session;
    }

    /**
     * Set whether to receive audio or video or both
     */
    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * Set whether to receive audio or video or both when the caller is in mute mode
     */
    public void setMuteDataMode(int muteDataMode) {
        this.muteDataMode = muteDataMode;
    }


    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * setIpAddress and setClientIPAddress write the same field, so whichever is called last wins,
     * and its value is written as client_ip.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getDataMode() {
        return dataMode;
    }

    public int getMuteDataMode() {
        return muteDataMode;
    }

    public ArrayList<String> getChannelIds() {
        return channelIds;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionFingerprint() {
        return sessionFingerprint;
    }

    public ZHTApiConstants.HTTPTunnellingSessionMode getMode() {
        return mode;
    }

    /**
     * Skips null values, so an unset optional key is left out of the event instead of being
     * written with a null value.
     */
    private void addIfNotNull(WmsEvent wmsEvent, String key, Object value) {
        if (value != null) {
            wmsEvent.putData(key, value);
        }
    }

    /**
     * Set the IP of the client
     */
    public void setClientIPAddress(String ipAddress){
        this.ipAddress = ipAddress;
    }

    /**
     * user_id and device_id are always put, even when null, while client_ip, orgID and fingerprint
     * are put only when set. The method is package-private, so only code in this package can fill
     * an event from a session.
     */
    void addDetailsToWMSEvent(WmsEvent wmsEvent) {
        wmsEvent.putData("user_id", userId);
        wmsEvent.putData("device_id", deviceId);
        addIfNotNull(wmsEvent, "client_ip", getIpAddress());
        addIfNotNull(wmsEvent, "orgID", getOrgId());
        addIfNotNull(wmsEvent, "fingerprint", getSessionFingerprint());
        if (mode == ZHTApiConstants.HTTPTunnellingSessionMode.CONFERENCE) {
            wmsEvent.putData("module", "conference");
            // dataMode and muteDataMode are ints boxed here, so they are never null and both are
            // always written for conference; if neither setter was called they are 53 and 0.
            addIfNotNull(wmsEvent, "data_mode", dataMode);
            addIfNotNull(wmsEvent, "mute_data_mode", muteDataMode);
        } else if (mode == ZHTApiConstants.HTTPTunnellingSessionMode.WALKIE_TALKIE) {
            wmsEvent.putData("module", "walkie_talkie");
            // channel_id_list carries the list given to the walkie-talkie factory, and is left out
            // when that list was null.
            addIfNotNull(wmsEvent, "channel_id_list", getChannelIds());
        } else if(mode == ZHTApiConstants.HTTPTunnellingSessionMode.LIVE_TRANSCRIPTION){
            wmsEvent.putData("module","live_transcription");
        } else if (mode == ZHTApiConstants.HTTPTunnellingSessionMode.CLIENT_DATA_CHANNEL) {
            // The module is written as a literal for each mode; for this mode it is data_channel,
            // not the client_data_channel that getStringForHTSessionMode returns.
            wmsEvent.putData("module", "data_channel");
            addIfNotNull(wmsEvent, "channel_id_list", getChannelIds());
        } else if (mode == ZHTApiConstants.HTTPTunnellingSessionMode.AV_CALL) {
            addIfNotNull(wmsEvent, "channel_id_list", getChannelIds());
            wmsEvent.putData("module", "av_call");
        }
        // Client details are added last, and only after setClientDetails has been given a non-null
        // object.
        if(clientDetails!=null){
            wmsEvent.putData("x-client-details",clientDetails.getClientDetails());
        }
    }

    public void setClientDetails(ZVPClientDetails clientDetails) {
        this.clientDetails = clientDetails;
    }
}
