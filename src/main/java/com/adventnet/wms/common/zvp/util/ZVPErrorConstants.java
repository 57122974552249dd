/*
 * Groups error codes for conferencing, broadcasting, archiving, recording, streaming,
 * post-processing, media processing and live transcription, with one nested enum per area. Each
 * constant carries a fixed int code given in its declaration, so getValue never depends on ordinal
 * or declaration order. Codes repeat across enums: RecordingError and ArchivingError both use 200
 * to 222, and RecordingError's 300 to 303 match StreamingError's. A bare number therefore only has
 * meaning together with its enum type.
 */
package com.adventnet.wms.common.zvp.util;

public class ZVPErrorConstants {

    /**
     * Conference error codes run from 0 to 22 with no gaps. Nothing checks for repeated numbers,
     * so a new constant needs the next unused value chosen by hand.
     */
    public enum ConferenceError {

        CONFERENCE_ERROR(0), ENTITYID_ALREADY_IN_USE(1), BLOCKEDZUID(2), EXCEEDED_MAX_PARTICIPANT(3),
        INVALID_PARTICIPANT(4), INVALID_CONFERENCEID(5), EXCEEDED_MAX_SS_PARTICIPANT(6), INVALID_APPROVE_PARTICIPATION(7), EXCEEDED_MAX_APPROVED_PARTICIPANTS_COUNT(8), 
        INVALID_ADD_INFO(9), INVALID_OFFER(10), INVALID_DATA(11), SPOTLIGHT_USER_COUNT_EXCEEDED(12), NO_EXISTING_SPOTLIGHT_USERS(13),
        INVALID_OPERATION(14), UNMUTE_RESTRICTED(15), CONFERENCE_INITIATE_FAILED(16), BITRATE_LESS_THAN_MIN_VALUE(17),INVALID_TOKENID_ON_INITIATE(18),
        ENTITYID_GREATER_THAN_MAXIMUM_LENGTH(19), INVALID_SCREENSHARE_REQUEST(20),INVALID_JOIN_FROM_BLOCKED_USER(21),COHOSTS_LIMIT_EXCEEDED(22);
        /**
         * Set once from the declaration and never changed; getValue and getStringValue both read
         * it.
         */
        private final int value;

        private ConferenceError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the code as decimal text, for example "5" for INVALID_CONFERENCEID, not the
         * constant's name.
         */
        public String getStringValue() {
            return String.valueOf(value);
        }

    }

    /**
     * Event codes come in bands with gaps (1 to 17, 51 to 52, 61 to 62, 71 to 75, 91 to 94, 101 to
     * 102). They do not match ConferenceError for the same name: ENTITYID_ALREADY_IN_USE is 6 here
     * but 1 in ConferenceError, so mapping between the two enums must go by name, not by number.
     */
    public enum ConferenceErrorEvent {

        INITIATE_CONFERENCE_FAILED(1), JOIN_CONFERENCE_FAILED(2), PRIVATEIP_RECEIVED_FOR_USERLOCATION(3),
        MANDATORY_PARAMS_MISSING(4), INTERDC_CONN_FAILURE(5), ENTITYID_ALREADY_IN_USE(6), EXCEEDED_MAX_PARTICIPANT(7),
        INVALID_PARTICIPANT(8), INVALID_OPERATION(9), UNMUTE_RESTRICTED(10), BITRATE_LESS_THAN_MIN_VALUE(11),
        INVALID_TOKENID_ON_INITIATE(12), ENTITYID_GREATER_THAN_MAXIMUM_LENGTH(13), INTERNAL_ERROR(14),
        AUDIODATA_NOT_RECEIVED(15), NOTIFY_MUTE_FAILURE(16), NOTIFY_UNMUTE_FAILURE(17),
        EXCEEDED_MAX_SS_PARTICIPANT(51), INVALID_USER_INITIATE_SS(52), SPOTLIGHT_USER_COUNT_EXCEEDED(61),NO_EXISTING_SPOTLIGHT_USERS(62),
        UNSUPPORTED_BROWSER(71), OFFER_FROM_SILENT_PARTICIPANT(72), DOWNSTREAM_ANSWER_NOT_RECEIVED(73),
        UPSTREAM_OFFER_NOT_RECEIVED(74), INVALID_OFFER(75), CANDIDATE_NOT_RECEIVED(91),
        ONLY_HOST_CANDIDATE_RECEIVED(92), ONLY_IPV6_HOST_CANDIDATES_RECEIVED(93),
        ONLY_RELAY_TCP_CANDIDATES_RECEIVED(94), INVALID_APPROVE_PARTICIPATION(101), EXCEEDED_MAX_APPROVED_PARTICIPANTS_COUNT(102);

        private final int value;
        /**
         * Fixed at 1 for every constant, and the constructor does not set it, so getModule returns
         * the same value across this whole enum.
         */
        private final int module = 1;

        private ConferenceErrorEvent(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public int getModule() {
            return module;
        }

        public String getStringValue() {
            return String.valueOf(value);
        }
    }

    /**
     * Broadcast codes occupy 100 to 107; 101 and 102 are also used by ConferenceErrorEvent, so the
     * enum type must travel with the code.
     */
    public enum BroadcastError {

        BROADCAST_ERROR(100), ENTITYID_ALREADY_IN_USE(101), INVALID_BROADCASTID(102),INVALID_PARTICIPANT(103), INVALID_ADD_INFO(104), 
        INVALID_OFFER(105), INVALID_DATA(106), BLOCKEDZUID(107);
        
        private final int value;

        private BroadcastError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
        
        public String getStringValue() {
            return String.valueOf(value);
        }
    }

    /**
     * Archiving codes 200 to 222 reuse RecordingError's numbers. Some names line up, such as
     * INVALID_FILENAME at 201 in both, while others differ at the same number: 213 is
     * SESSION_ALREADY_EXIST here but START_RECORDING_FAILED there.
     */
    public enum ArchivingError {

        ARCHIVING_ERROR(200), INVALID_FILENAME(201), ARCHIVING_FAILED(202), ARCHIVING_INITIATE_FAILED(203),
        STOP_ARCHIVING_FAILED(204), FILE_CONVERSION_FAILED(205), ARCHIVING_ALREADY_STARTED_FOR_INDEX(206),
        ARCHIVING_DETAILS_NOT_PRESENT(207), NO_ARCHIVING_SESSION_FOR_INDEX(208), UNSUPPORTED_OUTPUT_FORMAT(209),
        INVALID_DFS_FILEPATH(210), SESSION_TIMED_OUT(211), BAD_REQUEST(212), SESSION_ALREADY_EXIST(213),
        UNSUPPORTED_INPUT_FORMAT(214),ACCESS_FORBIDDEN_GET_STRATUS_OBJECT(215), INPUT_FILE_NOT_FOUND(216), 
        INVALID_STORAGE_TYPE(217), INTERNAL_ERROR(218), TRANSCODING_ERROR(219), MUXING_ERROR(220),
        STORAGE_ERROR(221),FAILED_BACKUPDATA_NOT_AVAILABLE(222);

        private final int value;

        private ArchivingError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
        
        public String getStringValue() {
            return String.valueOf(value);
        }
    }

    /**
     * Recording codes form two runs, 200 to 220 and 300 to 314, with nothing in between. The
     * second run starts at POSTPROCESSING_FAILURE and reuses numbers that StreamingError also
     * uses.
     */
    public enum RecordingError {

        RECORDING_ERROR(200), INVALID_FILENAME(201), RECORDING_FAILED(202), RECORDING_INITIATE_FAILED(203),
        STOP_RECORDING_FAILED(204), FILE_CONVERSION_FAILED(205), RECORDING_ALREADY_STARTED_FOR_INDEX(206),
        RECORDING_DETAILS_NOT_PRESENT(207), NO_RECORDING_SESSION_FOR_INDEX(208), UNSUPPORTED_OUTPUT_FORMAT(209),
        INVALID_DFS_FILEPATH(210), SESSION_TIMED_OUT(211), BAD_REQUEST(212), START_RECORDING_FAILED(213),
        RECORDING_INCOMPLETE(214), REGENERATE_RECORDING_FAILED(215), DFS_FILE_NOT_EXIST(216),
        INVALID_STORAGE_TYPE(217), ERROR_ADD_CONTENT_FAILED(218), PAUSE_RECORDING_FAILED(219), RESUME_RECORDING_FAILED(220),
        POSTPROCESSING_FAILURE(300), UNSUPPORTED_OUTPUT_FORMAT_FOUND(301), INVALID_DFS_FILEPATH_FOUND(302),
        POSTPROCESSING_INTERNAL_ERROR(303), DATA_NOT_RECEIVED(304), DATA_NOT_AVAILABLE(305), TRANSCODING_ERROR(306),
        MUXING_ERROR(307), STORAGE_ERROR(308), DISPATCH_ERROR(309), NO_CLIENT_DATA(310), INSUFFICIENT_CLIENT_DATA(311),
        STORAGE_DETAILS_MISSING(312), EAR_TOKEN_MISSING(313), FAILED_BACKUPDATA_NOT_AVAILABLE(314);

        private final int value;

        private RecordingError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
        
        public String getStringValue() {
            return String.valueOf(value);
        }
        
    }

    /**
     * Streaming codes 300 to 303 are the same numbers as the first four codes in RecordingError's
     * 300 run.
     */
    public enum StreamingError {

        STREAMING_ERROR(300), STREAMING_INITIATE_FAILED(301), STOP_STREAMING_FAILED(302), STREAMING_STOPPED(303);

        private final int value;

        private StreamingError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
        
        public String getStringValue() {
            return String.valueOf(value);
        }
        
    }
    
    /**
     * Post-processing codes 400 to 406 do not collide with any other enum in this class.
     */
    public enum PostProcessingError {

        POSTPROCESSING_ERROR(400), POSTPROCESSING_INITIATE_FAILED(401), STOP_POSTPROCESSING_FAILED(402), 
        POSTPROCESSING_STOPPED(403), DFS_WRITE_FAILED(404), NO_DATA_RECEIVED(405), SHORT_DURATION(406);

        private final int value;

        private PostProcessingError(final int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
        
        public String getStringValue() {
            return String.valueOf(value);
        }
        
    }
    
    /**
     * Media processing codes are negative, from -1 down to -14, which keeps them apart from every
     * positive code in the other enums.
     */
    public enum MediaProcessingError{
    	
    	INTERNAL_ERROR(-1, "INTERNAL_ERROR"),
		UNSUPPORTED_INPUT_FILE_FORMAT	(-2, "UNSUPPORTED_INPUT_FILE_FORMAT"),
		UNSUPPORTED_OUTPUT_FILE_FORMAT	(-3, "UNSUPPORTED_OUTPUT_FILE_FORMAT"),
		DFS_STORAGE_ERROR	(-4, "DFS_STORAGE_ERROR"),
		STRATUS_STORAGE_ERROR	(-5, "STRATUS_STORAGE_ERROR"),
		INVALID_OUTPUT_STORAGE_DETAILS	(-6, "INVALID_OUTPUT_STORAGE_DETAILS"),
		INPUT_FILE_ERROR	(-7, "INPUT_FILE_ERROR"),
		UNSUPPORTED_INPUT_RESOLUTION (-8,"UNSUPPORTED_INPUT_RESOLUTION"),
		UNSUPPORTED_OUTPUT_RESOLUTION(-9,"UNSUPPORTED_OUTPUT_RESOLUTION"),
		UNSUPPORTED_INPUT_CODEC (-10, "UNSUPPORTED_INPUT_CODEC"),
		UNSUPPORTED_OUTPUT_CODEC(-11, "UNSUPPORTED_OUTPUT_CODEC"),
		MANDATORY_PARAM_MISSING (-12, "MANDATORY_PARAM_MISSING"),
		ILLEGAL_PARAMETER_VALUE(-13,"ILLEGAL_PARAMETER_VALUE"),
		DUPLICATE_REQUEST(-14,"DUPLICATE_REQUEST");

        private final int errorCode;
        private final String errorMessage;

        private MediaProcessingError(final int errorCode, final String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getValue() {
            return errorCode;
        }
        
        /**
         * Unlike the other enums, this returns the stored message rather than the number:
         * DFS_STORAGE_ERROR yields "DFS_STORAGE_ERROR", not "-4". Callers handling several enums
         * through getStringValue must not assume a numeric form.
         */
        public String getStringValue() {
            return errorMessage;
        }
        
    }
    
    /**
     * Transcription codes 500 to 503 pair each number with a human-readable description, which is
     * kept apart from the code text.
     */
    public enum LiveTranscriptionError {

    	INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
    	INVALID_API_KEY(501, "Invalid API Key"),
    	INSUFFICIENT_CREDITS(502, "Insufficient Credits"),
    	CONNECTION_LIMIT_REACHED (503, "Max concurrent Connection Limit Reached");
    	
        private final int value;
        private final String description;

        private LiveTranscriptionError(final int val, final String description) {
            this.value = val;
            this.description = description;
        }
        public int getValue() {
            return value;
        }
        
        /**
         * Gives the numeric code as text, for example "503" for CONNECTION_LIMIT_REACHED; the
         * readable text comes only from getDescription.
         */
        public String getStringValue() {
            return String.valueOf(value);
        }        
        
        public String getDescription() {
        	return description;
        }
        
    }

}
