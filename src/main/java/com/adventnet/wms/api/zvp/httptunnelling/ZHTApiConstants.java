/*
 * Holds the HTTP-tunnelling session modes and the catalogue of media API calls.
 * getStringForHTSessionMode maps a mode to the lower-case name that ChannelBuilder sends as
 * module. Each MediaAPI constant pairs a numeric code with an operation name and the parameter
 * keys that call requires. Several constants share an operation name and differ only by code and
 * parameters.
 */
package com.adventnet.wms.api.zvp.httptunnelling;

import java.util.Arrays;
import java.util.List;

public class ZHTApiConstants {

    public static enum HTTPTunnellingSessionMode {
        CONFERENCE,
        WALKIE_TALKIE,
        LIVE_TRANSCRIPTION,
        CLIENT_DATA_CHANNEL,
        AV_CALL
    }

    public static String getStringForHTSessionMode(HTTPTunnellingSessionMode mode){
        // A null mode makes the switch throw NullPointerException. Every current constant returns
        // inside the switch, so no current value reaches the final null.
        switch (mode){
            case CONFERENCE:
                return "conference";
            case WALKIE_TALKIE:
                return "walkie_talkie";
            case LIVE_TRANSCRIPTION:
                return "live_transcription";
            case CLIENT_DATA_CHANNEL:
                return "client_data_channel";
            case AV_CALL:
                return "av_call";
        }
        return null;
    }

    public static enum MediaAPI {
        /**
         * This constant and START_LIVE_TRANSCRIPTION share getmediagatewaydomain, so only the code
         * (201 or 209) and the parameter list tell them apart. Its keys match what
         * HTTPTunnellingSession writes for walkie-talkie, though fingerprint is written only when
         * set.
         */
        JOIN_WALKIE_TALKIE_SESSION(201, "getmediagatewaydomain", Arrays.asList("user_id", "device_id", "fingerprint", "channel_id_list")),
        LEAVE_WALKIE_TALKIE_SESSION(202, "httptunnelling.leave_walkie_talkie", Arrays.asList("user_id", "device_id")),
        SUBSCRIBE_WALKIE_TALKIE_CHANNEL(203, "httptunnelling.subscribe_walkie_talkie", Arrays.asList("user_id", "device_id", "channel_id_list")),
        UNSUBSCRIBE_WALKIE_TALKIE_CHANNEL(204, "httptunnelling.unsubscribe_walkie_talkie", Arrays.asList("user_id", "device_id", "channel_id_list")),
        DELETE_WALKIE_TALKIE_CHANNEL(205, "httptunnelling.terminate_channel", Arrays.asList("orgID", "channel_id_list")),

        JOIN_CONFERENCE(206, "httptunnelling.join_conference", Arrays.asList("user_id", "callid", "audio_fingerprint", "data_mode", "mute_data_mode")),
        RECONNECT_CONFERENCE(207, "httptunnelling.reconnect_conference", Arrays.asList("user_id", "callid", "data_mode")),
        LEAVE_CONFERENCE(208, "httptunnelling.leave_conference", Arrays.asList("user_id", "callid")),

        START_LIVE_TRANSCRIPTION(209, "getmediagatewaydomain", Arrays.asList("user_id","conference_user_id","callid","device_id","fingerprint")),
        STOP_LIVE_TRANSCRIPTION(210, "conference.stopLiveTranscription", Arrays.asList("user_id","device_id","callid","conference_user_id")),

        /**
         * Unicast names a device and a user, while broadcast names a channel_id; both use the same
         * operation name and carry data.
         */
        SEND_WALKIE_TALKIE_CHANNEL_DATA_UNICAST(211, "httptunnelling.walkie_talkie_channel_data", Arrays.asList("device_id", "user_id", "data")),
        SEND_WALKIE_TALKIE_CHANNEL_DATA_BROADCAST(212, "httptunnelling.walkie_talkie_channel_data", Arrays.asList("channel_id", "data")),
        /**
         * CREATE_CHANNEL and DELETE_CHANNEL both go to channel_api and both need opr. Create names
         * the module and entity_id that ChannelBuilder puts, and delete names the channel by
         * callid, the key that Channel reads as its id.
         */
        CREATE_CHANNEL(213, "channel_api", Arrays.asList("module", "entity_id", "opr")),

        DELETE_CHANNEL(214, "channel_api", Arrays.asList("callid", "module", "opr")),
        UPDATE_LIVE_TRANSCRIPT_CONFIG(215, "httptunnelling.update_live_transcript_config", Arrays.asList("callid", "clientPrd", "live_transcript_config", "is_conference"));
        private final int apiCode;
        private final String apiName;
        /**
         * The list comes from Arrays.asList, so it is fixed-size: add or remove throws
         * UnsupportedOperationException, and set changes the list shared by that constant.
         */
        private List<String> mandatoryParams;

        MediaAPI(int apiCode, String apiName, List<String> mandatoryParams) {
            this.apiCode = apiCode;
            this.apiName = apiName;
            this.mandatoryParams = mandatoryParams;
        }

        public int getApiCode() {
            return apiCode;
        }

        public String getApiName() {
            return apiName;
        }

        public List<String> getMandatoryParams() {
            return mandatoryParams;
        }
    }
}
