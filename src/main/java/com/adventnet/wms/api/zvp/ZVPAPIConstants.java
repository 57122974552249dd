/*
 * Collects the string keys and enums that name API operations, codec labels and websocket flow
 * options. The API enums pair a numeric code with a wire name; the VoIP enum also lists the
 * parameters each call requires, and the codec enums add a case-insensitive lookup from label back
 * to constant. Codes are unique only inside one enum, so 100 names a different API in each of the
 * three coded enums.
 */
package com.adventnet.wms.api.zvp;

import java.util.Arrays;
import java.util.List;

public class ZVPAPIConstants {
    public static final String ORGID="orgid";
    public static final String EARTOKEN="eartoken";
    public static final String ENTITY_ID="entity_id";
    public static final String GET_ELE_KEY_BUNDLE="get_ele_key_bundle";
    public static final String GET_ELE_BYOK_PARAMS="get_ele_byok_params";
    public static final String FAILED="failed";
    public static final String MODULE="module";
    /**
     * Camel-case counterparts of ORGID and EARTOKEN; map lookups are case-sensitive, so data
     * stored under orgId is not found under orgid.
     */
    public static final String TRANS_ORGID="orgId";
    public static final String TRANS_EARTOKEN="earToken";
    public static final String RECORDINGLIST="recordingList";
    public static final String RECORDING_ID="recording_id";
    public static final String IS_ZVP_MEDIA_API="is_zvp_media_api";
    /**
     * The text true, for comparing string-valued entries; it is not equal to Boolean.TRUE.
     */
    public static final String TRUE="true";
    public static final String AUTHENTICATE_WEBSOCKET_TOKEN="authenticate_websocket_token";

    /**
     * Codes run from 100 to 173 for the conference and nrs operations and from 300 to 309 for the
     * bare-named ones. Find an entry by comparing getValue or getApiName, never by ordinal or by
     * position.
     */
    public enum ConferenceAPIConstants{
        INITIATE_CONFERENCE(100, "conference.initiateconference"),
        JOIN_CONFERENCE(101, "conference.joinconference"),
        SEND_OFFER(102, "conference.sendoffer"),
        SEND_ANSWER(103, "conference.sendanswer"),
        UPDATE_CANDIDATE(104, "conference.updatecandidate"),
        LEAVE_CONFERENCE(105, "conference.leaveconference"),
        END_CONFERENCE(106, "conference.endconference"),
        REGENERATE_OFFER(107, "conference.regenerateoffer"),
        NRS_STATS_DATA(108, "nrs.statsdata"),
        AV_STATUS(109, "conference.avstatus"),
        RENEGOTIATE_STREAM(110, "conference.renegotiatestream"),
        NRS_CLIENT_STATS(111, "nrs.clientstats"),
        REJOIN_CONFERENCE(112, "conference.rejoinconference"),
        INITIATE_SCREEN_SHARING(113, "conference.initiatescreensharing"),
        END_SCREEN_SHARING(114, "conference.endscreensharing"),
        NRS_SET_ADD_INFO(115, "nrs.setaddinfo"),
        UPDATE_SSRC_NEGOTIATION(116, "conference.updatessrcnegotiation"),
        REQUEST_PARTICIPATION(117, "conference.requestparticipation"),
        APPROVE_PARTICIPATION(118, "conference.approveparticipation"),
        CANCEL_PARTICIPATION(119, "conference.cancelparticipation"),
        START_STREAMING(120, "conference.startstreaming"),
        STOP_STREAMING(121, "conference.stopstreaming"),
        INVITE_PARTICIPANT(122, "conference.inviteparticipant"),
        ACCEPT_INVITATION(123, "conference.acceptinvitation"),
        DECLINE_INVITATION(124, "conference.declineinvitation"),
        SWITCH_SILENT_PARTICIPANT(125, "conference.switchsilentparticipant"),
        MUTE_ALL_PARTICIPANTS(126, "conference.muteallparticipants"),
        UNMUTE_ALL_PARTICIPANTS(127, "conference.unmuteallparticipants"),
        PAUSE_STREAMING(128, "conference.pausestreaming"),
        RESUME_STREAMING(129, "conference.resumestreaming"),
        START_ARCHIVING(130, "conference.startarchiving"),
        FILE_CONVERSION(131, "conference.fileconversion"),
        END_ARCHIVING(132, "conference.endarchiving"),
        UPDATE_UNMUTE_RESTRICTION_STATE(133, "conference.updateunmuterestrictionstate"),
        MUTE_CONFERENCE_PARTICIPANTS(134, "conference.muteconferencepartipants"),
        DELETE_ARCHIVE(135, "conference.deletearchive"),
        UPDATE_COHOST_USER_LIST(136, "conference.updatecohostuserlist"),
        KICK_OUT_USER(137, "conference.kickoutuser"),
        UPDATE_L0_SWAP_STATUS(138, "conference.updateL0swapstatus"),
        TRANSFER_MEDIA(139, "conference.transfermedia"),
        GET_IP_DETAILS(140, "conference.getipdetails"),
        CLEAR_MEDIA(141, "conference.clearmedia"),
        REGENERATE_ARCHIVING(142, "conference.regeneratearchiving"),
        UPDATE_CONFERENCE_HOST(143, "conference.updateconferencehost"),
        SWITCH_SPEAKER_TYPE(144, "conference.switchspeakertype"),
        /**
         * API names are matched exactly as written, and some contain upper-case letters, as here
         * and in the addContent group, so equals against a lower-cased name fails.
         */
        SWITCH_LAYOUT(145, "conference.switchLayout"),
        DOWNSTREAM_VIEW(146, "conference.downstreamview"),
        UPDATE_CONFERENCE_MODE(147, "conference.updateconferencemode"),
        UPDATE_USER_INFO(148, "conference.updateuserinfo"),
        CLOSE_SESSION(149, "conference.closesession"),
        TRANSFER_PRIMARY_DEVICE(150, "conference.transferprimarydevice"),
        ADD_SPOTLIGHT_USERS(151, "conference.addspotlightusers"),
        ADD_PIN_USERS(152, "conference.addpinusers"),
        REMOVE_PIN_USERS(153, "conference.removepinusers"),
        UPDATE_SPOTLIGHT_USERS(154, "conference.updatespotlightusers"),
        REMOVE_SPOTLIGHT_USERS(155, "conference.removespotlightusers"),
        /**
         * Declared out of numeric order. Up to REMOVE_SPOTLIGHT_USERS each code equals ordinal
         * plus 100 (155 at ordinal 55). This entry sits at ordinal 56 with code 173, and the
         * entries after it follow ordinal plus 99, such as DISABLE_SPOTLIGHT at ordinal 57 with
         * code 156.
         */
        UPDATE_SPOTLIGHT_CONFIG(173, "conference.updatespotlightconfig"),
        DISABLE_SPOTLIGHT(156, "conference.disablespotlight"),
        SWITCH_AUDIO_MODE(157, "conference.switchaudiomode"),
        ADD_CONTENT(158, "conference.addContent"),
        START_CONTENT_STREAMING(159, "conference.startContentStreaming"),
        STOP_CONTENT_STREAMING(160, "conference.stopContentStreaming"),
        CLEAR_CONTENT(161, "conference.clearContent"),
        UPDATE_USER_ROLE_LIST(162,"conference.updateuserrolelist"),
        UPDATE_MAX_BITRATE(163, "conference.updatemaxbitrate"),
        UPDATE_CONFERENCE_INFO(164, "conference.updateconferenceinfo"),
        UPDATE_GRID_VIEW_PREFERENCE(165, "conference.updateGridViewPreference"),
        UPDATE_STAGE_VIEW_PREFERENCE(166, "conference.updateStageViewPreference"),
        SWITCH_TO_VIDEO_CONFERENCE(167, "conference.switchtovideoconference"),
        END_AND_START_SCREENSHARE(168, "conference.endandstartscreenshare"),
        REGENERATE_VOD(169, "conference.regeneratevod"),
        DATA_DELETION(170,"conference.datadeletion"),
        INITIATE_HLS_RECOVERY(171,"conference.initiatehlsrecovery"),//intiate recovery flow for HLS feed
        UPDATE_MEDIA_DOWNSTREAM_STATUS(172,"conference.updatemediadownstreamstatus"),

        // Codes from 300 onward; pick an unused value when adding entries.
        REQUEST_DOMAIN(300, "requestdomain"),
        /**
         * Names in this block carry no conference or nrs prefix.
         */
        GENERATE_CALL_ID(301, "generatecallid"),
        GET_STREAMING_DOMAIN(302, "getstreamingdomain"),
        NODE_STATUS(303, "nodestatus"),
        CALL_ACTIVE(304, "callactive"),
        STREAMING_ENABLED(305, "streamingenabled"),
        CALL_STATS(306, "callstats"),
        AUTH_DETAILS(307, "authdetails"),
        CONFERENCE_DETAILS(308, "conferencedetails"),
        SEND_USER_IMAGE(309, "senduserimage");

        /**
         * Numeric code of the operation, unique within this enum.
         */
        private final int value;
        private final String apiName;
        ConferenceAPIConstants(int value, String apiName) {
            this.value = value;
            this.apiName = apiName;
        }
        public int getValue() {
            return value;
        }
        public String getApiName() {
            return apiName;
        }
    }

    /**
     * Shares codes 100 and 101 with ConferenceAPIConstants and VoIPAPIConstants, so a code must be
     * read together with the enum it came from.
     */
    public enum ZVPMediaAPIConstants{
        DISPATCH_CALLBACK(100,"dispatch_callback"),
        GET_WEBSOCKET_CONFERENCE_INFO(101,"get_websocket_conference_info");
        private final int value;
        private final String apiName;
        ZVPMediaAPIConstants(int value, String apiName) {
            this.value = value;
            this.apiName = apiName;
        }
        public int getValue() {
            return value;
        }
        public String getApiName() {
            return apiName;
        }
    }

    /**
     * Carries only a name and no numeric code, unlike the other API enums.
     */
    public enum DirectCallAPIConstants {
        REQUEST_TURN_DOMAIN("requestturndomain"),
        REQUEST_STUN_DOMAIN("requeststundomain"),
        REQUEST_CODE("requestcode");

        private final String apiName;

        DirectCallAPIConstants(String apiName) {
            this.apiName = apiName;
        }

        public String getApiName() {
            return apiName;
        }
    }

    /**
     * Each entry lists the keys a request must hold; all three require callid and userid.
     */
    public enum VoIPAPIConstants{
        BRIDGE_DIALIN_USER_TO_CONFERENCE(100, "gateway.bridgedialinusertoconference", Arrays.asList("callid","userid")),
        REMOVE_DIALIN_USER_FROM_CONFERENCE(101, "gateway.removedialinuserfromconference", Arrays.asList("callid","userid")),
        UPDATE_DIALIN_AUDIO_STATUS(102, "gateway.updatedialinaudiostatus", Arrays.asList("callid","userid"));

        private final int apiCode;
        private final String apiName;
        /**
         * Assigned only in the constructor.
         */
        private List<String> mandatoryParams = null;

        VoIPAPIConstants(int value, String apiName, List<String> mandatory) {
            this.apiCode = value;
            this.apiName = apiName;
            this.mandatoryParams = mandatory;
        }

        public int getApiCode() {
            return apiCode;
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * Returns the entry's own list made by Arrays.asList: add or remove throws
         * UnsupportedOperationException, and set changes the list for every later caller.
         */
        public List<String> getMandatoryParams() {
            return mandatoryParams;
        }
    }

    /**
     * Maps each constant to the label its codec goes by; getCodecName accepts these labels, not
     * the constant names.
     */
    public enum AudioCodecConstants {

        AUDIO_OPUS("opus"),
        AUDIO_LYRA("L16");

        private final String value;

        AudioCodecConstants(String value){
            this.value=value;
        }

        public String getValue(){
            return value;
        }
        /**
         * Scans the labels in a linear, case-insensitive pass: opus or OPUS gives AUDIO_OPUS, and
         * l16 gives AUDIO_LYRA. A null or unmatched label throws IllegalArgumentException rather
         * than returning null, because equalsIgnoreCase is false for null.
         */
        public static AudioCodecConstants getCodecName(String value){
            for(AudioCodecConstants codec:values()){
                if(codec.getValue().equalsIgnoreCase(value)) return codec;
            }
            throw new IllegalArgumentException("Unknown codec value: " + value);
        }
    }

    public enum VideoCodecConstants {
        VIDEO_VP8("VP8"),
        VIDEO_VP9("VP9"),
        VIDEO_H264("H264"),
        VIDEO_AV1("AV1");

        private final String value;

        VideoCodecConstants(String value){
            this.value=value;
        }

        public String getValue(){
            return value;
        }
        /**
         * Same scan as the audio lookup, so h264 gives VIDEO_H264 and VP10 throws
         * IllegalArgumentException.
         */
        public static VideoCodecConstants getCodecName(String value){
            for(VideoCodecConstants codec:values()){
                if(codec.getValue().equalsIgnoreCase(value)) return codec;
            }
            throw new IllegalArgumentException("Unknown codec value: " + value);
        }
    }

    /**
     * Each value is a distinct power of two, so several flows fit in one int: WS_API_MIGRATION |
     * WS_PEER_COMBINING is 2 | 8 = 10, and 10 & 8 is non-zero while 10 & 4 is zero.
     */
    public enum WebSocketFlowConstants {
        WS_DEFAULT_FLOW(1),
        WS_API_MIGRATION(2),
        WS_CALLBACK_MIGRATION(4),
        WS_PEER_COMBINING(8);
        private final int value;

        WebSocketFlowConstants(int value){
            this.value=value;
        }

        /**
         * Returns this flow's bit; test a combined int with & rather than ==.
         */
        public int getValue(){
            return value;
        }
    }
}
