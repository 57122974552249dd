/*
 * Builds the key/value request that describes a custom channel, and through the nested Channel
 * reads back the table that describes a created channel. A ChannelBuilder starts from an entity id
 * and a session mode. Each optional setter adds one entry and returns the same builder for
 * chaining, and addDetailsToWmsEvent copies the collected entries onto an event. Channel reads the
 * call id, entity id, expiry and endpoints into fields once, and keeps the table itself for
 * getDetails.
 */
package com.adventnet.wms.api.zvp.httptunnelling;

import com.adventnet.wms.api.zvp.ZVPClientDetails;
import com.adventnet.wms.common.WmsEvent;

import java.util.Hashtable;

public class ChannelBuilder {
    /**
     * Hashtable rejects null keys and values, so passing a null entity id, country or other value
     * makes put throw NullPointerException.
     */
    private Hashtable details = new Hashtable();

    public ChannelBuilder(String entityId, ZHTApiConstants.HTTPTunnellingSessionMode mode){
        this.details.put("entity_id", entityId);
        this.details.put("custom_channel",true);
        // The module entry is the mode's lower-case name from ZHTApiConstants; for example,
        // CONFERENCE gives "conference".
        String module = ZHTApiConstants.getStringForHTSessionMode(mode);
        this.details.put("module", module);
    }

    public ChannelBuilder setExpiry(long expiryInMins){
        details.put("expiry_in_mins", expiryInMins);
        return this;
    }

    public ChannelBuilder setGeoLocation(String country){
        details.put("geo_location", country);
        return this;
    }

    public ChannelBuilder setClientDetails(ZVPClientDetails clientDetails){
        details.put("x-client-details", clientDetails.getClientDetails());
        return this;
    }
    public ChannelBuilder addLiveTranscriptConfig(LiveTranscriptConfig liveTranscriptConfig){
        details.put("live_transcript_config",liveTranscriptConfig.getDetails());
        return this;
    }

    public void addDetailsToWmsEvent(WmsEvent wmsEvent){
        // Each entry is copied with its key turned into a String, and Hashtable iteration gives no
        // fixed order for the copies.
        this.details.forEach((k,v)->wmsEvent.putData(k.toString(),v));
    }


    public static class Channel{
        private Hashtable details;
        private String wsEndpoint;
        private String channelId;
        private String sipEndpoint;
        private String entityId;
        private long expiryInMins;
        private String udpEndpoint;
        public Channel(Hashtable details) {
            if(details == null){
                throw new IllegalArgumentException("Channel details are null");
            }
            this.details = details;
            this.channelId = (String)details.get("callid");
            this.entityId = (String)details.get("entity_id");
            // A missing expiry becomes -1. A present value must be a Long, because the cast
            // unboxes it, so an Integer stored here throws ClassCastException.
            this.expiryInMins = details.get("expiry_in_mins") != null ? (long) details.get("expiry_in_mins") : -1L;
            this.sipEndpoint = (String)details.get("sip_endpoint");
            this.wsEndpoint = (String)details.get("ws_endpoint");
            this.udpEndpoint = (String)details.get("udp_endpoint");
        }

        public String getChannelId() {
            return channelId;
        }

        public String getEntityId() {
            return entityId;
        }

        public long getExpiryInMins() {
            return expiryInMins;
        }

        public String getSipEndpoint() {
            return sipEndpoint;
        }

        public String getWsEndpoint() {
            return wsEndpoint;
        }

        public String getUdpEndpoint() {
            return udpEndpoint;
        }

        public Hashtable getDetails() {
            return details;
        }
    }

}
