/*
 * Collects the fixed vocabulary used for calls, recordings, streaming and related media work. It
 * holds string constants for field names and values, and nested enums that pair each name with an
 * int code, a message or a string value. Most event and status enums take their module number from
 * ZVPModules, so a code is read together with its module. Many status enums index their constants
 * by code in a static HashMap filled once at class load. They resolve unknown codes by range: 1 to
 * 50 means in progress, 51 to 100 success, and higher codes failure (only up to 200 for start and
 * stop recording). ZVPRecordingConstants and ZVPStreamingConstants build cached sets of required
 * keys lazily under a lock.
 */
package com.adventnet.wms.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The outer class holds no instance state: every member is a static final constant or a static
 * nested enum, reached as ZVPConstants.X or ZVPConstants.SomeEnum.X.
 */
public class ZVPConstants {

	/**
	 * Keys for call and event data are plain strings compared exactly, so changing a value changes
	 * the key at every place that uses the constant, while renaming the constant alone changes
	 * nothing on the wire.
	 */
	public static final String CALLID = "callid";
	public static final String USERID = "userid";
	public static final String MODULE = "module";
	public static final String EVENT = "event";
	public static final String EVENT_TYPE = "eventType";
	public static final String EVENT_DATA = "eventData";
	public static final String DIAL_IN = "dialin";
	/**
	 * ERROR_CODE ("errorCode") and ERRORCODE ("errorcode") differ only in letter case, so they
	 * name two distinct keys in any case-sensitive lookup.
	 */
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MSG = "errorMessage";
	public static final String ERROR_TYPE = "errorType";
	public static final String ERRORCODE = "errorcode";
	public static final String EVENT_INFO = "eventInfo";
	public static final String SID = "sid";
	public static final String REC_ID = "recordingId";
	public static final String PARTICIPANT_ID = "participantid";
	public static final String REC_DETAILS = "recordingDetails";
	public static final String STREAMING_ID = "streamingId";
	/**
	 * These status words are lower case and IN_PROGRESS has no separator ("inprogress"), unlike
	 * TransferMediaStatus.IN_PROGRESS, whose value is "IN_PROGRESS"; the two cannot be compared
	 * with each other.
	 */
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	public static final String IN_PROGRESS = "inprogress";
	public static final String HANDLE_EVENT = "handleevent";
	public static final String ACTION_ID = "actionid";
	public static final String REQUEST_ID = "requestid";
	
	//ZVP Media communication
	public static final String API_NAME = "apiName";
	/**
	 * The values of PRD, VERSION, OPR, DATA and RKEY equal those of the same-named constants in
	 * ZVPMediaApiConstants, so either form produces the same key.
	 */
	public static final String PRD = "prd";
	public static final String VERSION = "version";
	public static final String OPR = "opr";
	public static final String CALLBACK_OPR = "callback_opr";
	public static final String DATA = "data";
	public static final String RKEY = "rkey";
	
	//MediaFile Manager
	public static final String FS_DOMAIN = "fs_domain";
	public static final String MEDIA_AUTH_TOKEN = "media_auth_token";
	public static final String ZVOICE_AUTH_TOKEN = "zvoice_auth_token";
	public static final String REASON="reason";
	public static final  String USER_AGENT="user_agent";
	public static final  String DEVICE_ID="device_id";
	/**
	 * USER_ID ("user_id") and USERID ("userid") are different strings, as are CONFERENCE_USER_ID
	 * and PRIMARY_USERID, so each must be read with the exact constant it was written with.
	 */
	public static final  String USER_ID="user_id";
	public static final  String CONFERENCE_USER_ID="conference_user_id";
	public static final  String ADD_INFO="add_info";
	public static final  String CLIENT_IP="client_ip";
	public static final  String FINGERPRINT="fingerprint";
	public static final  String CHANNEL_ID="channel_id";
	public static final  String CHANNEL_ID_LIST="channel_id_list";
	public static final  String MEDIA_GATEWAY_DOMAIN="media_gateway_domain";
	public static final  String WALKIE_TALKIE="walkie_talkie";
	public static final String AUTH_TOKEN="auth_token";
	public static final String AUDIO_JOIN_URL="audio_join_url";
	public static final String VIDEO_JOIN_URL="video_join_url";
	public static final String API_TOKEN="api_token";
	/**
	 * STATUS has the same value, "status", as ZVPRecordingConstants.STATUS and
	 * ZVPStreamingConstants.STATUS.
	 */
	public static final String STATUS = "status";
	public static final String REMOTE_IP = "remoteip";
	public static final String VOIP_CALLID = "voip_callid";
	public static final String PRIMARY_USERID = "primary_userid";

	
	/**
	 * Each processing stage has its own key for its status and its details, e.g.
	 * PREPROCESSING_STATUS and PREPROCESSING_DETAILS; the plain stage names and their _COMPLETE
	 * forms are separate strings again.
	 */
	public static final String AUDIO_STATUS="audio_status";
	public static final String RECORDING_STATUS="recording_status";
	public static final String RECORDING_STATUS_CHANGE="recording_status_change";
	public static final String PREPROCESSING="preprocessing";
	public static final String PREPROCESSING_COMPLETE="preprocessing_complete";
	public static final String POSTPROCESSING="postprocessing";
	public static final String POSTPROCESSING_COMPLETE="postprocessing_complete";
	public static final String PREPROCESSING_STATUS="preprocessing_status";
	public static final String POSTPROCESSING_STATUS="postprocessing_status";
	public static final String TRANSCRIPTION_STATUS = "transcription_status";
	public static final String MEDIARECORDING="media_recording";
	public static final String PREPROCESSING_DETAILS = "preprocessing_details";
	public static final String POSTPROCESSING_DETAILS = "postprocessing_details";
	public static final String TRANSCRIPTION_DETAILS = "transcription_details";
	public static final String RECORDINGID_LIST="recordingid_list";
	public static final String RECORDING_LIST = "recordinglist";
	public static final String RECORDING_EVENT="recording_event";
	public static final String TRANSFER_MEDIA_START="transfermediastart";
	/**
	 * TRANSFER_MEDIA here is "transfermedia", while ZVPMediaApiConstants.TRANSFER_MEDIA is
	 * "conference.transfermedia"; the two are not interchangeable.
	 */
	public static final String TRANSFER_MEDIA = "transfermedia";
	
	public static final String RECORDING_START_TIME="recording_start_time";
	public static final String RECORDING_STOP_TIME="recording_stop_time";
	public static final String RECORDING_PAUSE_TIME="recording_pause_time";
	public static final String RECORDING_RESUME_TIME="recording_resume_time";
	/**
	 * X_CLIENT_DETAILS and FEATURE_LIST use hyphens rather than underscores, so they must be
	 * matched with those exact values.
	 */
	public static final String X_CLIENT_DETAILS = "x-client-details";
	public static final String FEATURE_LIST = "feature-list";
	public static final String CLEAR_LAYOUT_CACHE = "clear_layout_cache";
	
	public static final String PAUSE_MEDIA_DOWNSTREAM_PACKETS = "pausemediadownstreampackets";
	public static final String RESUME_MEDIA_DOWNSTREAM_PACKETS = "resumemediadownstreampackets";
	/**
	 * The value of UPDATE_MEDIA_DOWNSTREAM_PACKETS is "updatemediadownstreamstatus"; code matching
	 * on the string must use that value and not one built from the constant name.
	 */
	public static final String UPDATE_MEDIA_DOWNSTREAM_PACKETS = "updatemediadownstreamstatus";
	
	//RTCStats and MediaRouter datamode constants
    public static final String DATAMODE = "datamode";
    /**
     * The data mode codes are bare ints, 50 through 54, with no enum wrapper, so nothing here
     * checks that an int passed around is one of them; new codes must not reuse these numbers.
     */
    public static final int NO_DATAMODE = 50;
	public static final int AUDIO = 51;
	public static final int VIDEO = 52;
	public static final int SCREEN_SHARE = 53;
	public static final int DATACHANNEL = 54;
	
	public static final String MEDIA_STREAM = "mediastream";
	public static final String UPSTREAM = "upstream";
	public static final String DOWNSTREAM = "dowmstream";
	
	//VA input type constants
	public static final String INPUT_TYPE_MEDIA = "media_input";
	/**
	 * The input type values end in "_input", which sets them apart from the other media key
	 * strings in this class.
	 */
	public static final String INPUT_TYPE_RTMP = "rtmp_input";
	
	//RecordingLayout
	public static final String LAYOUT_TITLE = "layoutTitle";
	/**
	 * LAYOUT_ID ends in an upper-case "ID" ("layoutID"), so a lookup with "layoutId" would not
	 * match.
	 */
	public static final String LAYOUT_ID = "layoutID";
	public static final String CUSTOM_LAYOUT_INFO = "customLayoutInfo";
	
	//ZVP Recording Details
	public static final String CLIENT_DETAILS = "clientDetails";
	public static final String MEDIA_FILE_META = "mediaFileMeta";
	public static final String CLIENT_PRD = "clientPrd";
	public static final String IS_ZOHO_CORP = "isZohoCorpUser";
	public static final String CLIENT_ORG_ID = "clientOrgId";
	public static final String CLIENT_SERVICE_TIER = "clientServiceTier";
	public static final String IS_RTCP_ENTITY = "isRTCPEntity";

	/**
	 * ORGID is "orgID" with upper-case ID; ORG_ID further down is "orgid". They are separate keys.
	 */
	public static final String ORGID = "orgID";
	public static final String HOST_ZUID = "hostZuid";
	public static final String IS_REC_TRANSCRIPTION_ENABLED = "isRecordingTranscriptionEnabled";
	public static final String NOT_AVAILABLE = "notAvailable";
	
	//Re try Ear upload status
	public static final String RETRYSTATUS = "retryStatus";
	public static final String IS_RNN_DENOISING_ENABLED = "isRNNDeNoisingEnabled";
	/**
	 * EAR_TOKEN, ORG_ID and STORAGE carry the same values as the like-named constants in
	 * ZVPRecordingConstants.
	 */
	public static final String EAR_TOKEN = "eartoken"; 
	public static final String ORG_ID="orgid";
	public static final String STORAGE="storage";
	public static final String ACTIVE_SPEAKER_HIGHLIGHT_ENABLED = "activespeakerhighlightenabled";
	public static final String DISPLAY_NAME="displayname";
	public static final String DISPLAY_IMAGE="displayimage";
	public static final String TIMEZONE_OFFSET="timezone_offset";
	
	public static final String RETRY_COUNT = "retry_count";
	/**
	 * STATUS_V2 keeps the mixed-case value "statusV2", the same value as
	 * ZVPRecordingConstants.STATUS_V2.
	 */
	public static final String STATUS_V2="statusV2";
	public static final String TRANSACTIONID="transactionid";
	public static final String HOP_SYSTEM_TIME = "hop_systime";
	public static final String IS_USER_IMAGE_AVAILABLE = "is_userimage_available";
	public static final String USER_NAME = "username";
	
	public static final String DATA_ENCRYPITON_MODE = "data_encryption_mode";
	public static final String CONTENT_LENGTH = "content_length";
	
	public static final String USER_IMAGE="userimage";
	
	//Media Server Termination Reason
	public static final String SESSION_TERMINATION_REASON = "sessionTerminationReason";
	
	/**
	 * Each reason has an int code from 10 to 22 and a message. There is no code-to-constant
	 * lookup, so finding a reason by code means scanning values() and comparing getCode.
	 */
	public static enum SessionTerminationConstants {
		API_TRIGGERED(10,"api_triggered"), TTL_EXPIRED(11,"ttl_expired"), SESSION_EXPIRED(12, "session_expired"), SERVER_TRIGGERED(13, "server_triggered"), USER_KICKED_OUT(14, "user_kicked_out"),
		SS_USER_NOT_IN_SPOTLIGHT(15, "ss_user_not_in_spotlight"), SS_USER_REMOVED_FROM_SPOTLIGHT(16, "ss_user_removed_from_spotlight"), USER_REJOINED(17, "user_rejoined"),
		NEGOTIATE_FAILURE(18,"negotiate_failure"), HOST_UNAVAILABLE(19,"host_unavailable"), COHOSTS_UNAVAILABLE(20,"cohosts_unavailable"), UPSTREAM_INACTIVE_CALL(21,"upstream_inactive_call"),
		USER_INACTIVE(22,"user_inactive");
		
		String msg; int code;
		SessionTerminationConstants(int code, String value){
			this.code = code;
			msg = value;
		}
		public String getValue() { return msg; }
		public int getCode() { return code; }
	}
	
	
	/**
	 * The single constant's value "mp4" equals its name(), so getValue and name() return the same
	 * string for it.
	 */
	public static enum Archive {
	      mp4("mp4");

	      String value;
	      Archive(String value) {
	          this.value = value;
	      }

	      public String getValue() {
	          return this.value;
	      }
	}
		/**
		 * For all five constants, the value equals the constant name, so getValue and name()
		 * agree; renaming a constant without its value would break that.
		 */
		public static enum LoadTest {
	      mediaip("mediaip"), amsip("amsip"), turnip("turnip"), dataip("dataip"), routerip("routerip");
	
	      String value;
	      LoadTest(String value) {
	          this.value = value;
	      }
	
	      public String getValue() {
	          return this.value;
	      }
	}
	
	/**
	 * Values do not always follow the names; for example, PROCESSING_FAILED maps to
	 * "postprocessing_failed" and CALL_ID to "callid". REQUEST_URI and SEND_RTCP_STATS keep upper
	 * case. Match on getValue, not name().
	 */
	public static enum RTCPStats {
		REQUEST_URI("REQUEST_URI"),SEND_RTCP_STATS("SEND_RTCP_STATS"), CALL_ID("callid"), 
			PROCESSING_CALLBACK_SUCCESS("processing_callback_success"),PROCESSING_CALLBACK_FAILURE("processing_callback_failure"),
			PROCESSING_FAILED("postprocessing_failed"),PROCESSING_SUCCESS("postprocessing_success"),POSTPROCESSING_COMPLETED("postprocessing_completed"),
			RECORDING_WAIT("recording_wait"),RECORDING_COMPLETED("recording_completed"),SSRCS_TRACKING_RESET("ssrcs_tracking_reset"),
			PREPROCESSING_COMPLETED("preprocessing_completed"),DISPATCH_ABORTED("dispatch_aborted"), RECORDING_PARTIALLY_COMPLETED("recording_partially_completed"),
			RECORDING_FAILED("recording_failed"), CHUNK_GENERATION_STARTED("chunk_generation_started"), STREAMING_ENABLED_CALLBACK_SENT("streaming_enabled_callback_sent"), 
			CHUNK_GENERATION_STOPPED("chunk_generation_stopped");
			
			
		String value;
		RTCPStats(String value) {
			this.value = value;
  }

  public String getValue() {
      return this.value;
  }
	}
	/**
	 * Each constant is a parameter key plus a flag saying whether the key is required when no
	 * operation is given. Only CALLID, PRD, USERID and RECORDING_ID are flagged true.
	 * getMandatoryList builds its result from these flags.
	 */
	public static enum ZVPRecordingConstants {
		GET_MANDATORY_LIST("getmandatorylist", false),
		CALLID("callid", true),
		PRD("prd", true),
		USERID("userid", true),INPUT_TYPE("input_type", false),IAM_SERVICE_NAME("iamservicename", false), FILE_DETAILS("file_details", false), TYPE("type", false),ORGID("orgid", false),
		STORAGE("storage", false),EAR_TOKEN("eartoken", false),VOD_ENABLED("vodEnabled", false), DFS_COMPRESSION("dfscompression", false),
		EAR_COMPRESSION("earcompression", false),STORAGE_SCOPE("storagescope", false),RECORDING_ID("recordingId", true),STATUS("status", false),
		USER_DETAILS("userdetails", false),ADDINFO("addinfo", false),MESSAGE("message", false),RECORDING_LIST("recordingList", false),
		RECORDING_ID_LIST("recordingIdList", false),LAYOUT_DETAILS("layoutdetails", false), VODSTRING("vodstring", false),
		IS_FORCE_DELETE("isForceDelete", false), TIME("time", false), ELE_BUNDLE("ele_bundle", false), STATUS_V2("statusV2", false);

		
		String value;
		boolean mandatorycheck;
		/**
		 * Both caches are instance fields, so every constant owns its own pair. A set filled
		 * through GET_MANDATORY_LIST is not the one returned through CALLID, and each constant
		 * builds its own copy on first use.
		 */
		Set<String> keySet = new HashSet<String>();
		Set<String> oprkeySet = new HashSet<String>();
		ZVPRecordingConstants(String value, boolean mandatorycheck) {
			this.value = value;
			this.mandatorycheck = mandatorycheck;
  }

  public String getValue() {
      return this.value;
  }
  public boolean isMandatoryParam() {
      return mandatorycheck;
  }
  
	/**
	 * Returns one of two cached sets. With a non-empty opr it returns {callid, userid,
	 * recordingId}. Otherwise it returns the values of every constant whose flag is true, e.g.
	 * {callid, prd, userid, recordingId}. synchronized locks only the constant the call is made
	 * on, which is also the owner of the caches.
	 */
	public synchronized Set<String> getMandatoryList(String opr)
    {
       
	    // Only whether opr is null or empty is tested: "start" and "stop" both take this branch
	    // and get the same set.
	    if(opr!=null && !opr.isEmpty())
        {
        	// Once filled, the set is handed back unchanged on every later call that passes an
        	// operation.
        	if(!oprkeySet.isEmpty()) {
        		return oprkeySet;
        	}
        	// The keys come from getValue of the constants, so the set holds wire strings such as
        	// "recordingId", not enum names.
        	oprkeySet.add(CALLID.getValue());
    		oprkeySet.add(USERID.getValue());
    		oprkeySet.add(RECORDING_ID.getValue());
            return oprkeySet;
        }
        // The set is built only while empty. If a caller clears the returned set, the next call
        // rebuilds it from the flags.
        if(keySet.isEmpty()) {
        	// values() yields the constants in declaration order, but the HashSet keeps no order,
        	// so callers must not rely on iteration order.
        	for (ZVPRecordingConstants key : values()) {
        		if (key.isMandatoryParam()) {
        			keySet.add(key.getValue());
        		}
    		}
        }
        
        // The cached field itself is returned, not a copy. Changes a caller makes persist for
        // later calls on the same constant, and the lock covers only building the set, not use of
        // the returned reference.
        return keySet;
    }
	}
	
	/**
	 * Same scheme as ZVPRecordingConstants, with only CALLID, PRD and USERID flagged as required.
	 */
	public static enum ZVPStreamingConstants {
	      GET_MANDATORY_LIST("getmandatorylist",false),
		  CALLID("callid",true),
	      PRD("prd",true),
	      USERID("userid",true),
	      TYPE("type", false),
	      ORGID("orgid", false), 
	      IAM_SERVICE_NAME("iamservicename", false),
	      STREAMING_ID("streamingid",false),
	      ADDINFO("addinfo",false),
	      STATUS("status",false),
	      USER_DETAILS("userdetails",false),
	      MESSAGE("message",false),
	      LAYOUT_DETAILS("layout_details",false),
	      AUDIO_CHUNK_COUNT("audiochunkcount",false),
	      VIDEO_CHUNK_COUNT("videochunkcount",false),
	      END_TIME("endtime",false),
	      TITLE("title",false),
	      RESTREAMING_INFO("restreaminginfo",false);
	      String value;
	      boolean ismandatory;
	      Set<String> keySet = new HashSet<String>();
	      Set<String> oprkeySet = new HashSet<String>();
	      ZVPStreamingConstants(String value, boolean ismandatory) {
	          this.value = value;
	          this.ismandatory = ismandatory;
	      }

	      public String getValue() {
	          return this.value;
	      }
	      
	      public boolean isMandatoryParam() {
	          return ismandatory;
	      }
	      
	      /**
	       * Works like the recording version, but the set for a non-empty opr holds only {callid,
	       * userid}, with no streaming id. Without opr it holds {callid, prd, userid}.
	       */
	      public synchronized Set<String> getMandatoryList(String opr)
	      {
	         
	    	  if(opr!=null && !opr.isEmpty())
	          {
	          	if(!oprkeySet.isEmpty()) {
	          		return oprkeySet;
	          	}
	          	// Neither STREAMING_ID nor any other key is added here; adding one changes what
	          	// every non-empty-opr caller of this constant sees from then on.
	          	oprkeySet.add(CALLID.getValue());
	      		oprkeySet.add(USERID.getValue());
	              return oprkeySet;
	          }
	          
	          if(keySet.isEmpty()) {
	          	for (ZVPStreamingConstants key : values()) {
		    			if(key.isMandatoryParam()) {
		    				keySet.add(key.getValue());
		    			}
	    	  }
	          }
	          
	          return keySet;
	      }
	}
	
	/**
	 * The first group holds operation names with a "conference." prefix. The rest, from PRD on,
	 * are plain field keys whose values match the outer string constants of the same names.
	 */
	public static enum ZVPMediaApiConstants {
	      START_RECORDING("conference.startrecording"),
	      STOP_RECORDING("conference.stoprecording"),
	      START_STREAMING("conference.startstreaming"),
	      STOP_STREAMING("conference.stopstreaming"),
	      PAUSE_RECORDING("conference.pauserecording"),
	      RESUME_RECORDING("conference.resumerecording"),
	      TRANSFER_MEDIA("conference.transfermedia"),
	      TRANSFER_MEDIA_STATUS("conference.transfermediastatus"),
	      CLEAR_MEDIA("conference.clearmedia"),
	      CLEAR_LAYOUT_CACHE("conference.clearlayoutcache"),
	      SWITCHTOVIDEO_CONFERENCE("conference.switchtovideoconference"),
	      LISTENER_ERROR("conference.listenererror"),
	      PRD("prd"),
	      CALLID("callid"),
	      USERID("userid"),
	      VERSION("version"),
	      OPR("opr"),
	      DATA("data"),
	      RKEY("rkey"),
	      EVENT("event");
	      String value;
	      ZVPMediaApiConstants(String value) {
	          this.value = value;
	      }

	      public String getValue() {
	          return this.value;
	      }
	}
	
	/**
	 * Pairs a numeric API version with a label. Versions are held as boxed Double, so comparing
	 * two results of getVersion with == tests identity; use equals or doubleValue.
	 */
	public static enum ZVPMediaApiVersion {
		VERSION_1_1(1.1,"version 1.1"),
		VERSION_1_2(1.2,"version 1.2");
		Double version;
		String value;
		
		ZVPMediaApiVersion(Double version, String value) {
			this.version = version;
			this.value = value;
		}
		public String getValue() { return this.value; }
		public Double getVersion() { return this.version; }
	}
	
	// Event codes of Conference
	public static enum ConferenceEvent {
		/**
		 * Conference event codes run 1 to 10, then 101 to 105. The module is always CONFERENCE, so
		 * getModule returns 1 for every constant.
		 */
		INITIATE_CONFERENCE(1), JOIN_CONFERENCE(2), USER_CONNECTED(3), NEGOTIATION_COMPLETE(4), RECONNECTION_SUCCESS(5), MUTE_STATUS(6),
		LAYOUT_SWITCH(7), SESSION_DISCONNECTED(8), LEAVE_CONFERENCE(9), END_CONFERENCE(10), INITIATE_SUCCESS(101), JOIN_SUCCESS(102),
		OFFER_SET_SUCCESSFULL(103), ICE_CANDIDATE_SUCCESS(104), ANSWER_SET_SUCCESSFULL(105);
		
		private final int value;
		/**
		 * Each constant copies its module code when it is created. This reads another enum's
		 * constant, which is allowed here and initialises ZVPModules first if needed.
		 */
		private final int module = ZVPModules.CONFERENCE.getModulecode();

		private ConferenceEvent(final int val) {
			value = val;
		}

		public int getValue() {
			return value;
		}

		public int getModule() {
			return module;
		}

		/**
		 * Returns the decimal form of the code, e.g. "101" for INITIATE_SUCCESS, not the constant
		 * name.
		 */
		public String getStringValue() {
			return String.valueOf(value);
		}
	}
	
	// Event codes of Recording
	public static enum RecordingEvent {
		/**
		 * Codes 1 to 5 reuse numbers that ConferenceEvent and StreamingEvent also use, so an event
		 * is identified only by the pair of getModule (2 here) and getValue.
		 */
		START_RECORDING(1), STOP_RECORDING(2), RECORDING_DETAILS(3), RECORDING_COMPLETED(4), POSTPROCESSING_COMPLETED(5);
		
		private final int value;
		private final int module = ZVPModules.RECORDING.getModulecode();

		private RecordingEvent(final int val) {
			value = val;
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
	
	// Event codes of Streaming 
	public static enum StreamingEvent {
		/**
		 * Streaming events carry module 3; codes 1 and 2 collide with the other event enums and
		 * must be read together with the module.
		 */
		START_STREAMING(1), STOP_STREAMING(2);

		private final int value;
		private final int module = ZVPModules.STREAMING.getModulecode();

		private StreamingEvent(final int val) {
			value = val;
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
	 * Each value equals its constant name, so valueOf(getValue()) returns the same constant.
	 */
	public static enum TransferMediaStatus {
	      COMPLETED("COMPLETED"),
	      FAILED("FAILED"),
	      YET_TO_START("YET_TO_START"),
	      IN_PROGRESS("IN_PROGRESS"),
	      INVALID_CALLID("INVALID_CALLID"),
	      INVALID_RECID("INVALID_RECID");
	      String value;
	      TransferMediaStatus(String value) {
	          this.value = value;
	      }

	      public String getValue() {
	          return this.value;
	      }
	}
	/**
	 * Module numbers 1 to 12 are read by the module and moduleCode fields of the event and status
	 * enums. Changing a number here changes what all of them report.
	 */
	public static enum ZVPModules {
		CONFERENCE(1), RECORDING(2), STREAMING(3), FILECONVERSION(4), PREPROCESSING(5),POSTPROCESSING(6), TRANSCRIPTION(7), MEDIAPROCESSING(8), DATADELETION(9),PAUSERECORDING(10),
		RESUMERECORDING(11),RECORDINGPROCESSING(12);
		
		private final int moduleCode;
		
		private ZVPModules(int code) {
			this.moduleCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.moduleCode);
		}
		
		public int getModulecode() {
			return this.moduleCode;
		}
	
	}
	
	public static enum ZVPPreprocessingStatus {
		/**
		 * Codes fall in bands: 1 to 3 for states not yet finished, 51 and 52 for completion, 101
		 * to 103 for failures, and 0 when no status exists. The same banding drives
		 * getDefaultStatusString in the enums below.
		 */
		YET_TO_START(1), IN_PROGRESS(2), PRE_PROCESSING_WAIT(3), COMPLETED(51), COMPLETED_PARTIAL_DATA(52),
		FAILED_NO_CLIENT_DATA(101), FAILED_DATA_NOT_SUFFICIENT(102), FAILED_INTERNAL_ERROR(103), STATUS_NOT_AVAILABLE(0);
		
		private final int eventCode;
		/**
		 * Preprocessing statuses report module 5 through getModuleCode.
		 */
		private final int moduleCode = ZVPModules.PREPROCESSING.getModulecode();
		
		private ZVPPreprocessingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}
		
		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
	}
	
	/**
	 * Bands are 1 to 4 for work under way, 51 to 53 for completion, 101 to 104 for errors, 151 to
	 * 154 for missing or failed data, and 0 when unavailable. This enum has no code lookup map, so
	 * resolving a code means scanning values().
	 */
	public static enum ZVPPostprocessingStatus {
		YET_TO_START(1), TRANSCODING_INPROGRESS(2), MUXING_INPROGRESS(3), STORAGE_INPROGRESS(4), TRANSCODING_COMPLETED(51), MUXING_COMPLETED(52),
		STORAGE_COMPLETED(53), TRANSCODING_ERROR(101), STORAGE_ERROR(102), MUXING_ERROR(103), FAILED_INTERNAL_ERROR(104), FAILED_NO_CLIENT_DATA(151),
		FAILED_DATA_NOT_SUFFICIENT(152),DISPATCH_ERROR(153), FAILED_BACKUPDATA_NOT_AVAILABLE(154), STATUS_NOT_AVAILABLE(0);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.POSTPROCESSING.getModulecode();
		
		private ZVPPostprocessingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}
		
		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
	}
	
	/**
	 * Transcription statuses report module 7. Codes are 1 in progress, 51 completed, 101 error,
	 * 151 and 152 for empty or expired data, and 0 unavailable.
	 */
	public static enum ZVPTranscriptionStatus {
		TRANSCRIPTION_INPROGRESS(1), TRANSCRIPTION_COMPLETED(51), TRANSCRIPTION_ERROR(101), TRANSCRIPTION_DATA_EMPTY(151), TRANSCRIPTION_EXPIRED(152), STATUS_NOT_AVAILABLE(0);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.TRANSCRIPTION.getModulecode();
		
		private ZVPTranscriptionStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}
		
		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
	}
	
	// Errorcode and status of StartRecording
	public static enum StartRecordingStatus {
		/**
		 * Start-recording codes follow the bands 1, 51 to 53, 101 to 102 and 151 to 155, all under
		 * module 2. The map and fallback below resolve codes received as ints.
		 */
		START_RECORDING_INPROGRESS(1), START_RECORDING_SUCCESS(51), API_TRIGGERED(52), RECORDING_WITH_INITIATE(53), START_RECORDING_FAILED(101), INTERNAL_ERROR(102), INVALID_E2EE_REQUEST(151),
		SESSION_ALREADY_EXISTS(152), INVALID_VERSION(153), INVALID_API(154), ELE_DATA_STORAGE_FAILURE(155);

		private final int eventCode;
		private final int moduleCode = ZVPModules.RECORDING.getModulecode();
		/**
		 * Maps each event code to its constant. It is filled once in the static block and only
		 * read afterwards.
		 */
		private static final HashMap<Integer, StartRecordingStatus> START_RECORDING_STATUS_MAP = new HashMap<Integer, StartRecordingStatus>();
		
		private StartRecordingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		/**
		 * Upper-cases the trimmed input with Locale.ROOT so the result does not depend on the
		 * default locale, then calls valueOf. " start_recording_success " gives
		 * START_RECORDING_SUCCESS, an unknown name throws IllegalArgumentException, and null
		 * throws NullPointerException at trim.
		 */
		public static StartRecordingStatus fromString(String input) {
			return StartRecordingStatus.valueOf(input.trim().toUpperCase(Locale.ROOT));
		}
		
		static {
			// Runs after all constants exist, because enum constants are created before the other
			// static initialisers, and enum constructors may not touch this map. Codes must stay
			// unique, since put would let a later constant replace an earlier one with the same
			// code.
			for (StartRecordingStatus eventString : StartRecordingStatus.values()) {
				START_RECORDING_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		/**
		 * getOrDefault evaluates its fallback before the lookup, so getDefaultStatusString runs on
		 * every call. On a hit the map result wins: 52 gives API_TRIGGERED, 60 falls back to
		 * START_RECORDING_SUCCESS, and 250 gives null.
		 */
		public static StartRecordingStatus getStatusString(int errorcode) {
			return START_RECORDING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Chooses by range: 1 to 50 gives in progress, 51 to 100 success, and 101 to 200 failed.
		 * Zero, negative codes and codes above 200 return null, so callers must handle null.
		 */
		public static StartRecordingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return START_RECORDING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return START_RECORDING_SUCCESS;
			}
			else if(errorcode > 100 && errorcode <=200) {
				return START_RECORDING_FAILED;
			}

			return null;
		}
	}
	
	// Errorcode and status of StopRecording
	public static enum StopRecordingStatus {
		/**
		 * Stop-recording codes use bands 1, 51 to 54, 101 to 102 and 151 to 154, all reporting
		 * module 2 like StartRecordingStatus.
		 */
		STOP_RECORDING_INPROGRESS(1), STOP_RECORDING_SUCCESS(51), MEETING_ENDED(52), API_TRIGGERED(53), RECORDING_MAX_DURATION_REACHED(54), STOP_RECORDING_FAILED(101), 
		INTERNAL_ERROR(102), INVALID_E2EE_REQUEST(151), SESSION_NOT_AVAILABLE(152),INVALID_API(153), INVALID_VERSION(154);

		private final int eventCode;
		private final int moduleCode = ZVPModules.RECORDING.getModulecode();
		private static final HashMap<Integer, StopRecordingStatus> STOP_RECORDING_STATUS_MAP = new HashMap<Integer, StopRecordingStatus>();
		
		private StopRecordingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		public static StopRecordingStatus fromString(String input) {
			return StopRecordingStatus.valueOf(input.trim().toUpperCase(Locale.ROOT));
		}
		
		static {
			for (StopRecordingStatus eventString : StopRecordingStatus.values()) {
				STOP_RECORDING_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		/**
		 * Exact codes come from the map and others from the range rule. 54 gives
		 * RECORDING_MAX_DURATION_REACHED, 70 gives STOP_RECORDING_SUCCESS, and 0 or 300 gives
		 * null.
		 */
		public static StopRecordingStatus getStatusString(int errorcode) {
			return STOP_RECORDING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		public static StopRecordingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return STOP_RECORDING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return STOP_RECORDING_SUCCESS;
			}
			else if(errorcode > 100 && errorcode <=200) {
				return STOP_RECORDING_FAILED;
			}

			return null;
		}
	}
	
	// Errorcode and status of PauseRecording
	public static enum PauseRecordingStatus {
		/**
		 * The in-progress code here is 0, not 1, and the module is PAUSERECORDING (10), not
		 * RECORDING.
		 */
		PAUSE_RECORDING_INPROGRESS(0), PAUSE_RECORDING_SUCCESS(51), API_TRIGGERED(52), PAUSE_RECORDING_FAILED(101), 
		INTERNAL_ERROR(102), INVALID_RECORDING_ID(151), RECORDING_ID_ALREADY_PAUSED(152), INVALID_API(153), INVALID_E2EE_REQUEST(154),
		INVALID_VERSION(155), MEETING_ENDED(156);

		private final int eventCode;
		private final int moduleCode = ZVPModules.PAUSERECORDING.getModulecode();
		private static final HashMap<Integer, PauseRecordingStatus> PAUSE_RECORDING_STATUS_MAP = new HashMap<Integer, PauseRecordingStatus>();
		
		private PauseRecordingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		public static PauseRecordingStatus fromString(String input) {
			return PauseRecordingStatus.valueOf(input.trim().toUpperCase(Locale.ROOT));
		}
		
		static {
			for (PauseRecordingStatus eventString : PauseRecordingStatus.values()) {
				PAUSE_RECORDING_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		public static PauseRecordingStatus getStatusString(int errorcode) {
			return PAUSE_RECORDING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Unlike start and stop, this never returns null: codes of 0 or below and above 100 all
		 * fall to PAUSE_RECORDING_FAILED. getStatusString(0) still gives
		 * PAUSE_RECORDING_INPROGRESS, because the map hit on 0 wins over this fallback.
		 */
		public static PauseRecordingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return PAUSE_RECORDING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return PAUSE_RECORDING_SUCCESS;
			}
			else {
				return PAUSE_RECORDING_FAILED;
			}
		}
	}
	
	// Errorcode and status of ResumeRecording
	public static enum ResumeRecordingStatus {
		/**
		 * Mirrors PauseRecordingStatus with module RESUMERECORDING (11); RECORDING_ID_NOT_PAUSED
		 * takes the slot where pause has RECORDING_ID_ALREADY_PAUSED.
		 */
		RESUME_RECORDING_INPROGRESS(0), RESUME_RECORDING_SUCCESS(51), API_TRIGGERED(52), RESUME_RECORDING_FAILED(101), 
		INTERNAL_ERROR(102), INVALID_RECORDING_ID(151), RECORDING_ID_NOT_PAUSED(152), INVALID_API(153), 
		INVALID_E2EE_REQUEST(154), INVALID_VERSION(155), MEETING_ENDED(156);

		private final int eventCode;
		private final int moduleCode = ZVPModules.RESUMERECORDING.getModulecode();
		private static final HashMap<Integer, ResumeRecordingStatus> RESUME_RECORDING_STATUS_MAP = new HashMap<Integer, ResumeRecordingStatus>();
		
		private ResumeRecordingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		public static ResumeRecordingStatus fromString(String input) {
			return ResumeRecordingStatus.valueOf(input.trim().toUpperCase(Locale.ROOT));
		}
		
		static {
			for (ResumeRecordingStatus eventString : ResumeRecordingStatus.values()) {
				RESUME_RECORDING_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		public static ResumeRecordingStatus getStatusString(int errorcode) {
			return RESUME_RECORDING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Same banding as pause, ending in RESUME_RECORDING_FAILED for every code outside 1 to
		 * 100. For example, 999 returns RESUME_RECORDING_FAILED.
		 */
		public static ResumeRecordingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return RESUME_RECORDING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return RESUME_RECORDING_SUCCESS;
			}
			else {
				return RESUME_RECORDING_FAILED;
			}
		}
	}
	
	// Errorcode and status of TransferMedia API
	public static enum TransferMediaApiStatus {
		/**
		 * Codes follow the usual bands, but there is no lookup map. moduleCode is taken from
		 * ZVPModules.POSTPROCESSING, so getModuleCode returns 6.
		 */
		TRANSFER_MEDIA_INPROGRESS(1), TRANSFER_MEDIA_SUCCESS(51), TRANSFER_MEDIA_FAILED(101), MAX_LOAD_REACHED(102),
		INTERNAL_ERROR(103), INTERNAL_INVENTORY_MISMATCH(104), READ_ONLY_MODE(105),TRANSFER_MEDIA_ALREADY_STARTED(151),
		MANDATORY_PARAM_MISSING(152), ILLEGAL_PARAMETER_VALUE(153);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.POSTPROCESSING.getModulecode();
		
		private TransferMediaApiStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}
		
		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
	}
	
	//// Errorcode and status of data deletion
	public static enum DataDeletionStatus {
		/**
		 * Deletion statuses report module 9. The fallback below sends every code outside 1 to 100
		 * to DELETION_FAILURE.
		 */
		INPROGRESS(1), DELETION_SUCCESS(51), DELETION_FAILURE(101), REQUESTS_THROTTLED(102), INTERNAL_API_ERROR(103), SESSION_ALREADY_EXISTS(104);

		private final int eventCode;
		private final int moduleCode = ZVPModules.DATADELETION.getModulecode();
		private static final HashMap<Integer, DataDeletionStatus> DELETION_STATUS_MAP = new HashMap<Integer, DataDeletionStatus>();
		
		private DataDeletionStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue () {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		static {
			for (DataDeletionStatus eventString : DataDeletionStatus.values()) {
				DELETION_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}

		public static DataDeletionStatus getStatusString(int errorcode) {
			return DELETION_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Never returns null. For example, 75 gives DELETION_SUCCESS, and 0 or -1 give
		 * DELETION_FAILURE.
		 */
		public static DataDeletionStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return DataDeletionStatus.INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return DataDeletionStatus.DELETION_SUCCESS;
			}
			else {
				return DataDeletionStatus.DELETION_FAILURE;
			}
		}
	}

	// Errorcode and status of File Conversion Module
	public static enum FileConversionStatus {
		/**
		 * Errors run 101 to 112 with SESSION_ALREADY_EXISTS at 151; the success code 51 is
		 * STORAGE_COMPLETED, which is also the fallback for unknown codes from 51 to 100.
		 */
		INPROGRESS(1), STORAGE_COMPLETED(51), FILE_CONVERSION_ERROR(101), UNSUPPORTED_OUTPUT_FORMAT(102), INVALID_DFS_PATH(103),
		UNSUPPORTED_INPUT_FORMAT(104), INPUT_FILE_NOT_FOUND(105), INVALID_STORAGE_TYPE(106), INTERNAL_ERROR(107),
		TRANSCODING_ERROR(108), MUXING_ERROR(109), STORAGE_ERROR(110), REQUESTS_THROTTLED(111), INTERNAL_API_ERROR(112), SESSION_ALREADY_EXISTS(151);

		private final int eventCode;
		private final int moduleCode = ZVPModules.FILECONVERSION.getModulecode();
		private static final HashMap<Integer, FileConversionStatus> FILE_CONVERSION_STATUS_MAP = new HashMap<Integer, FileConversionStatus>();
		
		private FileConversionStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue () {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		static {
			for (FileConversionStatus eventString : FileConversionStatus.values()) {
				FILE_CONVERSION_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}

		public static FileConversionStatus getStatusString(int errorcode) {
			return FILE_CONVERSION_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * For example, 140, which has no constant, falls to FILE_CONVERSION_ERROR, while 111
		 * resolves through the map to REQUESTS_THROTTLED.
		 */
		public static FileConversionStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return FileConversionStatus.INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return FileConversionStatus.STORAGE_COMPLETED;
			}
			else {
				return FileConversionStatus.FILE_CONVERSION_ERROR;
			}
		}
	}
	
	// Event codes of WalkieTalkie
    public static enum WalkieTalkieEvent {
    	/**
    	 * Codes 1 to 6 name event types, 100 processing, 200 to 207 successes, 300 connection
    	 * failure, 400 and 401 request errors, and 500 to 507 failures. Each code carries a
    	 * readable message.
    	 */
    	WALKIE_TALKIE_JOIN_EVENT(1,"Join Walkie Talkie Event"),WALKIE_TALKIE_LEAVE_EVENT(2,"Leave Walkie Talkie Event"),WALKIE_TALKIE_SUBSCRIBE_EVENT(3,"Subscribe Walkie Talkie Event"),
    	WALKIE_TALKIE_UNSUBSCRIBE_EVENT(4,"Unsubscribe Walkie Talkie Event"),WALKIE_TALKIE_DELETE_CHANNEL_EVENT(5,"Delete Walkie Talkie Channel Event"),
    	WALKIE_TALKIE_CHANNEL_DATA_EVENT(6,"Walkie Talkie Channel Data Event"),REQUEST_IS_BEING_PROCESSED(100,"Request is being processed by ZVP"),
    	USER_JOINED_SUCCESSFULLY(200,"User Joined Successfully"),USER_LEFT_SUCCESSFULLY(201,"User Left Successfully"),CALLBACK_FROM_ZVP(202,"User Callback Details From ZVP such as domain and auth-token"),
    	API_RECEIVED_TO_ZVP(203,"ZVP has Received the API successfully"),UNSUBSCRIBED_SUCCESSFULLY(204,"UnSubscription Success"),
    	SUBSCRIBED_SUCCESSFULLY(205,"Subscription Success"),CHANNEL_DELETED_SUCCESSFULLY(206,"Channel Deletions Success"),DATA_DISPATCHED_SUCCESSFULLY(207,"Data Dispatched Successfully"),
    	MANDATORY_PARAM_MISSING(400,"API Failed On Mandatory Param Missing"),INVALID_API(401,"Invalid API"),API_FAILED(500," Failed"),
    	BLOCKED_ZUID(501,"Join Failed as this Zuid is blocked in ZVP"),JOIN_FAILED(502,"Join Failed"),LEAVE_FAILED(503,"Leave Failed"),SUBSCRIBE_FAILED(504,"Subscribe Failed"),
    	UNSUBSCRIBE_FAILED(505,"Unsubscribe Failed"),CHANNEL_DELETION_FAILED(506,"Channel Deletion Failed"),DATA_DISPATCH_FAILED(507,"Data Dispatch Failed"),API_REQUEST_FAILED(300,"API Failed due to Connection Failure");
    	
        private final int eventCode;
        private final String eventMsg;

        private WalkieTalkieEvent(int eventCode, String eventMsg) {
            this.eventCode = eventCode;
            this.eventMsg = eventMsg;
        }

        public int getEventCode() {
            return this.eventCode;
        }

        public String getEventMsg() {
            return this.eventMsg;
        }

        /**
         * Every code of 300 and above counts as an error. API_REQUEST_FAILED (300) and INVALID_API
         * (401) return true, while REQUEST_IS_BEING_PROCESSED (100) and USER_JOINED_SUCCESSFULLY
         * (200) return false.
         */
        public boolean isErrorEvent() {
            return this.eventCode >= 300;
        }
    }
    
 // Event codes of HTTP Tunnelling
    public static enum HTTPTunnellingEvent {
    	/**
    	 * Event types are 1 to 3, processing 100, successes 200 to 203, and 300 to 351 plus 400 to
    	 * 502 cover failures and reconnect or disconnect notices.
    	 */
    	HTTP_TUNNELING_JOIN_EVENT(1,"Join HttpTunnelling Event"),HTTP_TUNNELING_LEAVE_EVENT(2,"Leave HttpTunnelling Event"),
    	HTTP_TUNNELLING_RECONNECT_EVENT(3,"Reconnect HttpTunnelling Event"),REQUEST_IS_BEING_PROCESSED(100,"Request is being processed by ZVP"),
    	USER_JOINED_SUCCESSFULLY(200,"User Joined via HTTP Tunnel"),USER_LEFT_SUCCESSFULLY(201,"User Left"),
    	API_RECEIVED_TO_ZVP(202,"ZVP has Received the API successfully"),API_CALLBACK_FROM_ZVP(203,"Callback from ZVP"),
    	MANDATORY_PARAM_MISSING(400,"API Failed On Mandatory Param Missing"),INVALID_API(401,"Invalid API"),HTTP_TUNNEL_JOIN_FAILED(500,"Internal server error"),
    	PACKETS_NOT_RECEIVED(501,"AV Packets Not Received"),USER_SESSION_TERMINATED(502,"User Session Terminated due to an error"),
    	API_REQUEST_FAILED(300,"API Failed due to Connection Failure"),RECONNECT_USER(350,"Need to Reconnect"),USER_DISCONNECTED(351,"User Disconnected");

        private final int eventCode;
        private final String eventMsg;

        private HTTPTunnellingEvent(int eventCode, String eventMsg) {
            this.eventCode = eventCode;
            this.eventMsg = eventMsg;
        }

        public int getEventCode() {
            return this.eventCode;
        }

        public String getEventMsg() {
            return this.eventMsg;
        }

        /**
         * Uses the same 300 threshold, so RECONNECT_USER (350) and USER_DISCONNECTED (351) count
         * as errors along with the 400 and 500 codes.
         */
        public boolean isErrorEvent() {
            return this.eventCode >= 300;
        }
    }
    
    // Event codes of Live Transcription
	public static enum LiveTranscriptionEvent {
		/**
		 * Event types are 1 and 2, processing 100, successes and callbacks 200 to 205, and codes
		 * from 300 up are failures, including the config update failure at 402.
		 */
		LIVE_TRANSCRIPTION_START_EVENT(1,"Live Transcription Start Event"), LIVE_TRANSCRIPTION_STOP_EVENT(2,"Live Transcription Stop Event"),
		REQUEST_IS_BEING_PROCESSED(100,"Request is being processed by ZVP"),LIVE_TRANSCRIPTION_STARTED_SUCCESSFULLY(200,"Live Transcription Started For User"),
		LIVE_TRANSCRIPTION_ENDED_SUCCESSFULLY(201, "Live Transcription Ended For User"),API_RECEIVED_TO_ZVP(202,"ZVP has Received the API successfully"),
		STATUS_CALLBACK(203, "Live Transcription Status Callback from ZVP"),LIVE_TRANSCRIPTION_SERVICE_RECOVERED(204, "Live Transcription Service Recovered"),
		TRANSCRIBER_CONFIG_UPDATED_SUCCESSFULLY(205, "Transcriber Config Updated Successfully"),
		MANDATORY_PARAM_MISSING(400, "API Failed On Mandatory Param Missing"),INVALID_API(401,"Invalid API"),
		TRANSCRIBER_CONFIG_UPDATE_FAILED(402, "Transcriber Config Update Failed"),LIVE_TRANSCRIPTION_FAILED(500,"Live Transcription Failed"),
		ZLABS_CONNECTION_ERROR(501,"Live Transcription Failed Due to ZLabs connection error"), PACKETS_NOT_RECEIVED(502, "No AV Packets Received"),
		TRANSCRIBER_ERROR(503, "Live Transcription Failed Due to Transcriber error"), API_REQUEST_FAILED(300,"API Failed due to Connection Failure");
		
		private final int eventCode;
        private final String eventMsg;

        private LiveTranscriptionEvent(int eventCode, String eventMsg) {
            this.eventCode = eventCode;
            this.eventMsg = eventMsg;
        }

        public int getEventCode() {
            return this.eventCode;
        }

        public String getEventMsg() {
            return this.eventMsg;
        }

        /**
         * With the 300 threshold, TRANSCRIBER_CONFIG_UPDATE_FAILED (402) and PACKETS_NOT_RECEIVED
         * (502) are errors, and STATUS_CALLBACK (203) is not.
         */
        public boolean isErrorEvent() {
            return this.eventCode >= 300;
        }
	}
	
	public static enum Transcriber {
		ZLABS("zlabs"), REV_AI("rev_ai"), GOOGLE_CLOUD("gcp");
		
		private final String transcriberName;
		
		private Transcriber(String transcriberName) {
			this.transcriberName = transcriberName;
		}
		
		public String getTranscriberName() {
			return this.transcriberName;
		}
		
		/**
		 * Compares names ignoring case, so "GCP" yields GOOGLE_CLOUD. An unknown name returns
		 * null, and so does null input, because equalsIgnoreCase returns false for a null
		 * argument.
		 */
		public static Transcriber fromName(String transcriberName) {
		        for (Transcriber transcriber : Transcriber.values()) {
		            if (transcriber.getTranscriberName().equalsIgnoreCase(transcriberName)) {
		                return transcriber;
		            }
		        }
		        return null;
		    }
		
	}
	
	/**
	 * Codes band as 1 generic, 51 to 53 for missing packet data, and 101 to 105 for internal
	 * failures, under module 2. There is no range fallback.
	 */
	public static enum LiveRecordingErrorStatus {
		LIVE_RECORDING_ERROR(1), PACKETS_NOT_RECEIVED(51), KEYFRAME_NOT_RECEIVED(52), RTPMARKETBIT_NOT_PRESENT(53), INTERNAL_LINK_ERROR(101), RECORDING_DATA_QUEUE_ERROR(102), RECORDING_CRYPTO_ERROR(103), STREAM_NOT_CAPTURED(104), RECORDING_END_ERROR(105);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.RECORDING.getModulecode();
		private static final HashMap<Integer, LiveRecordingErrorStatus> LIVE_RECORDING_ERROR_STATUS_MAP = new HashMap<Integer, LiveRecordingErrorStatus>();
		
		private LiveRecordingErrorStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
		
		static {
			// Fills the code map after the constants exist; a repeated code would let the later
			// constant replace the earlier one.
			for (LiveRecordingErrorStatus eventString : LiveRecordingErrorStatus.values()) {
				LIVE_RECORDING_ERROR_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		/**
		 * Any code without its own constant, such as 0 or 60, maps to the generic
		 * LIVE_RECORDING_ERROR rather than null.
		 */
		public static LiveRecordingErrorStatus getStatusString(int errorcode) {
			return LIVE_RECORDING_ERROR_STATUS_MAP.getOrDefault(errorcode, LIVE_RECORDING_ERROR);
		}
	}
	
	/**
	 * Only two codes exist, under module 3; lookup falls back to STREAMING_ERROR for any other
	 * code.
	 */
	public static enum StreamingErrorStatus {
		STREAMING_ERROR(1), SESSION_CREATION_FAILURE(101);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.STREAMING.getModulecode();
		private static final HashMap<Integer, StreamingErrorStatus> STREAMING_ERROR_STATUS_MAP = new HashMap<Integer, StreamingErrorStatus>();
		
		private StreamingErrorStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}

		public int getEventcode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
		
		static {
			for (StreamingErrorStatus eventString : StreamingErrorStatus.values()) {
				STREAMING_ERROR_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		/**
		 * For example, 101 yields SESSION_CREATION_FAILURE, and every other int yields
		 * STREAMING_ERROR; the result is never null.
		 */
		public static StreamingErrorStatus getStatusString(int errorcode) {
			return STREAMING_ERROR_STATUS_MAP.getOrDefault(errorcode, STREAMING_ERROR);
		}
	}
	
	/**
	 * Each dial-in event type carries a code and a name string. The first two strings equal the
	 * simple names of the nested enums BridgeDialInUserEventConstants and
	 * RemoveDialInUserEventConstants.
	 */
	public static enum DialInEventConstants {
		BRIDGE_DIALIN_USER_EVENT(1,"BridgeDialInUserEventConstants"), REMOVE_DIALIN_USER_EVENT(2,"RemoveDialInUserEventConstants"), 
		UPDATE_AUDIO_STATUS_EVENT(3,"UpdateAudioStatusEvent");
		
		private final int eventCode;
		private final String eventClassName;
		
		private DialInEventConstants(int eventCode, String eventClassName) {
			this.eventCode = eventCode;
			this.eventClassName = eventClassName;
		}
		
		public int getEventCode() { return this.eventCode; }
		
		public String getEventClassName() { return this.eventClassName; }
	}
	
	public static enum BridgeDialInUserEventConstants {
		/**
		 * Codes 200 and 230 to 231 report progress, 251 to 253 API failures, and 300 to 307
		 * connection or user failures. There is no code lookup or error check here.
		 */
		USER_CONNECTED(200, "Bridge Dial-In User Connected to Conference"), USER_API_SUCCESS(230, "Bridge Dial-In User To Conference API Sucess To FW"),	USER_NEGOTIATION_SUCCESS(231, "Bridge Dial-In User To Conference Nogotiation Sucess"),
		USER_API_FAILED(251, "Bridge Dial-In User API Failed"), USER_API_CONNECTION_FAILURE(252, "Bridge Dial-In User API Failed Due to Connection Failure"), USER_API_MANDATORY_PARAM_MISSING(253, "Bridge Dial-In User API Mandatory Param Missing"),
		CHANNEL_LIMIT_REACHED(300, "Bridge Dial-In Channel Limit Reached"), INVALID_CALL(301, "Invalid Call Received for Bridge DialIn"), USER_EXIST(302, "Bridge DialIn User Already Exists"),
		NEGOTIATION_FAILURE(303, "Bridge Dial-In User Negotiation Failed"), USER_FAILED(304, "Bridge Dial-In User To Conference Failed"), USER_HS_FAILED(305, "Bridge Dial-In User Handshake Failure"),
		USER_WS_FAILED(306, "Bridge Dial-In User Websocket Connection Failure"), USER_AUTH_FAILED(307, "Bridge Dial-In User Authentication Failure");

		private final int eventCode;
		private final String eventMsg;
		
		private BridgeDialInUserEventConstants(int eventCode, String eventMsg) {
			this.eventCode = eventCode;
			this.eventMsg = eventMsg;
		}
		
		public int getEventCode() { return this.eventCode; }
		
		public String getEventMsg() { return this.eventMsg; }
	}
	
	public static enum RemoveDialInUserEventConstants {
		/**
		 * Successes are 200 to 202 by removal reason, 230 API acceptance, 250 to 252 API failures,
		 * and 300 to 301 invalid user or call.
		 */
		API_TRIGGERED_DIALIN_USER_SUCCESS(200, "Removed Dial User Success, Reason - API Triggered"), ZVOICE_TRIGGERED_DIALIN_USER_SUCCESS(201, "Removed Dial User Success, Reason - Zvoice Triggered"), 
		SESSION_EXPIRED_DIALIN_USER_SUCCESS(202, "Removed Dial User Success. Reason - Session Expired"), USER_API_SUCCESS(230, "Remove Dial-In User from Conference API Sucess To FW"),
		USER_API_FAILED(250, "Remove Dial-In User from Conference API Failure"), USER_API_CONNECTION_FAILURE(251, "Remove Dial-In User API Failed Due to Connection Failure"),
		USER_API_MANDATORY_PARAM_MISSING(252, "Remove Dial-In User API Mandatory Param Missing"),
		INVALID_USER(300, "Invalid User Received for Remove DialIn"), USER_INVALID_CALL(301, "Invalid Call Received for Remove DialIn User");

		private final int eventCode;
		private final String eventMsg;
		
		private RemoveDialInUserEventConstants(int eventCode, String eventMsg) {
			this.eventCode = eventCode;
			this.eventMsg = eventMsg;
		}
		
		public int getEventCode() { return this.eventCode; }
		
		public String getEventMsg() { return this.eventMsg; }
	}
	
	public static enum AudioStatusEventConstants {	
		/**
		 * Codes 8 to 11 name the requested audio states, 250 to 253 their successes, 300 to 303
		 * the already-in-state cases, and 350 to 353 failures. The getters are getStatusCode and
		 * getStatus, not getEventCode.
		 */
		MUTE(8, "MUTE"), UNMUTE(9, "UNMUTE"), ONHOLD(10, "ONHOLD"), RESUME(11, "RESUME"), MUTE_SUCCESS(250, "Mute Success For Dial-In User"), UNMUTE_SUCCESS(251, "UnMute Success For Dial-In User"),
		ONHOLD_SUCCESS(252, "OnHold Success For Dial-In User"), RESUME_SUCCESS(253, "Resume Success For Dial-In User"), USER_ALREADY_IN_MUTE(300, "Dial-In User Already In-Mute State"),
		USER_ALREADY_IN_UNMUTE(301, "Dial-In User Already In-Mute State"), USER_ALREADY_IN_ONHOLD(302, "Dial-In User Already In-Mute State"), USER_ALREADY_ACTIVE(303, "Dial-In User Already Active State"),
		API_FAILED(350, "Audio Status API Failure"), INVALID_USER(351, "Invalid User Received for Audio Status"), SERVER_INTERNAL_FAILURE(352, "Audio Status Updation Failure From Server End"),
		API_MANDATORY_PARAM_MISSING(353, "Audio Status API Mandatory Param Missing");
		
		private final int statusCode;
		private final String status;
		
		private AudioStatusEventConstants(int statusCode, String status) {
			this.statusCode = statusCode;
			this.status = status;
		}
		
		public int getStatusCode() { return this.statusCode; }
		
		public String getStatus() { return this.status; }
	}
	
	public static enum MediaProcessingStatus {
		
		/**
		 * The getter here is getEventCode with a capital C, unlike getEventcode in the recording
		 * status enums. Failures split into internal errors 102 to 108 and input or request errors
		 * 151 to 165.
		 */
		MEDIA_PROCESSING_INPROGRESS(1), MEDIA_PROCESSING_COMPLETED(51), MEDIA_PROCESSING_FAILED(101), 
		INTERNAL_ERROR(102), FMS_STORAGE_ERROR(103), LOCAL_STORAGE_ERROR(104), REDIS_ERROR(105), POLLER_FAILED_TO_START(106), MPR_IP_NOT_REACHABLE(107), MPR_IP_CAPACITY_FULL(108),
		MANDATORY_PARAM_MISSING(151), ILLEGAL_PARAMETER_VALUE(152), SESSION_ALREADY_EXISTS(153), INPUT_FILE_NOT_FOUND_ERROR(154), IMF_FILE_NOT_FOUND_ERROR(155), CORRUPT_INPUT_FILE(156), 
		UNSUPPORTED_INPUT_FILE_SIZE(157), UNSUPPORTED_INPUT_FILE_FORMAT(158), UNSUPPORTED_INPUT_RESOLUTION(159), UNSUPPORTED_INPUT_CODEC(160), UNSUPPORTED_INPUT_AUDIO_CHANNEL_COUNT(161), 
		UNSUPPORTED_INPUT_AUDIO_SAMPLE_RATE(162), UNSUPPORTED_INPUT_VIDEO_FPS(163), CLIENT_PROCESSING_UNSUPPORTED_INPUT_CODEC(164), START_POLLING_FAILED(165);
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.MEDIAPROCESSING.getModulecode();
		private static final HashMap<Integer, MediaProcessingStatus> MEDIA_PROCESSING_STATUS_MAP = new HashMap<Integer, MediaProcessingStatus>();
		
		private MediaProcessingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue () {
			return String.valueOf(this.eventCode);
		}

		public int getEventCode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		static {
			for (MediaProcessingStatus eventString : MediaProcessingStatus.values()) {
				MEDIA_PROCESSING_STATUS_MAP.put(eventString.getEventCode(), eventString);
			}
		}

		/**
		 * For example, 154 resolves through the map to INPUT_FILE_NOT_FOUND_ERROR, 120 falls to
		 * MEDIA_PROCESSING_FAILED, and 30 to MEDIA_PROCESSING_INPROGRESS.
		 */
		public static MediaProcessingStatus getStatusString(int errorcode) {
			return MEDIA_PROCESSING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		public static MediaProcessingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return MediaProcessingStatus.MEDIA_PROCESSING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return MediaProcessingStatus.MEDIA_PROCESSING_COMPLETED;
			}
			else {
				return MediaProcessingStatus.MEDIA_PROCESSING_FAILED;
			}
		}
	}
	
	public static enum RecordingProcessingStatus {
		
		/**
		 * Processing errors span 101 to 163, and request validation codes sit at 201 to 203.
		 * Because the fallback sends everything above 100 to failure, an unknown code in either
		 * range gives RECORDING_PROCESSING_FAILED.
		 */
		RECORDING_PROCESSING_INPROGRESS(1), RECORDING_PROCESSING_COMPLETED(51), INTERNAL_ERROR(101), STORAGE_ERROR(102),
		MUXING_ERROR(103), TRANSCODING_ERROR(104), METAINFOFILE_READ_ERROR(105), USERINFOFILE_READ_ERROR(106), RECORDING_PROCESSING_FAILED(151), HLS_RECOVERY_FAILED(152), INVALID_ACTIVESPEAKER_LOG(153), USERINFO_NOT_FOUND_ERROR(154),
		ACTIVESPEAKER_LOG_NOT_FOUND(155), PREPROCESSED_AVDATA_NOT_FOUND(156), TIMER_OFFSET_NOT_FOUND(157), LAYOUT_NOT_FOUND(158), INVALID_LAYOUT(159), USERNAME_NOT_AVAILABLE(160), USERIMAGE_NOT_AVAILABLE(161),
		INVALID_METAINFO(162), METAINFO_NOT_FOUND_ERROR(163), MANDATORY_PARAM_MISSING(201), SESSION_ALREADY_EXISTS(202), ILLEGAL_PARAMETER_VALUE(203); 
		
		private final int eventCode;
		private final int moduleCode = ZVPModules.RECORDINGPROCESSING.getModulecode();
		private static final HashMap<Integer, RecordingProcessingStatus> RECORDING_PROCESSING_STATUS_MAP = new HashMap<Integer, RecordingProcessingStatus>();
		
		private RecordingProcessingStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue () {
			return String.valueOf(this.eventCode);
		}

		public int getEventCode() {
			return this.eventCode;
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}

		static {
			for (RecordingProcessingStatus eventString : RecordingProcessingStatus.values()) {
				RECORDING_PROCESSING_STATUS_MAP.put(eventString.getEventCode(), eventString);
			}
		}

		public static RecordingProcessingStatus getStatusString(int errorcode) {
			return RECORDING_PROCESSING_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Never returns null. For example, 170 and 0 both give RECORDING_PROCESSING_FAILED, and 51
		 * to 100 give RECORDING_PROCESSING_COMPLETED.
		 */
		public static RecordingProcessingStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return RecordingProcessingStatus.RECORDING_PROCESSING_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return RecordingProcessingStatus.RECORDING_PROCESSING_COMPLETED;
			}
			else {
				return RecordingProcessingStatus.RECORDING_PROCESSING_FAILED;
			}
		}
	}
	
	public static enum ConferenceMediaDownstreamStatus {
		/**
		 * In-progress codes are 0 to 2, successes 51 to 53, and failures 101 to 108, all under
		 * module 1, CONFERENCE.
		 */
		UPDATE_MEDIA_DOWNSTREAM_STATE_INPROGRESS(0), PAUSE_MEDIA_DOWNSTREAM_INPROGRESS(1), RESUME_MEDIA_DOWNSTREAM_INPROGRESS(2),
		
		UPDATE_MEDIA_DOWNSTREAM_STATE_SUCCESS(51), PAUSE_MEDIA_DOWNSTREAM_SUCCESS(52), RESUME_MEDIA_DOWNSTREAM_SUCCESS(53),
		
		UPDATE_MEDIA_DOWNSTREAM_STATE_FAILURE(101), PAUSE_MEDIA_DOWNSTREAM_FAILURE(102), RESUME_MEDIA_DOWNSTREAM_FAILURE(103),
		MEDIA_DOWNSTREAM_UNAVAILABLE(104), USER_UNAVAILABLE(105), MEDIA_DOWNSTREAM_NOT_PAUSED(106), MEDIA_DOWNSTREAM_ALREADY_PAUSED(107), INTERNAL_ERROR(108);
		
		private final int eventCode;
		private final int  moduleCode = ZVPModules.CONFERENCE.getModulecode();
		private static final HashMap<Integer, ConferenceMediaDownstreamStatus> CONFERENCE_MEDIA_DOWNSTREAM_STATUS_MAP = new HashMap<Integer, ConferenceMediaDownstreamStatus>();
		
		private ConferenceMediaDownstreamStatus(int code) {
			this.eventCode = code;
		}
		
		public String getStringValue() {
			return String.valueOf(this.eventCode);
		}
		
		public int getEventcode() {
			return this.eventCode;
			
		}
		
		public int getModuleCode() {
			return this.moduleCode;
		}
		
		static {
			for (ConferenceMediaDownstreamStatus eventString : ConferenceMediaDownstreamStatus.values()) {
				CONFERENCE_MEDIA_DOWNSTREAM_STATUS_MAP.put(eventString.getEventcode(), eventString);
			}
		}
		
		public static ConferenceMediaDownstreamStatus getStatusString(int errorcode) {
			return CONFERENCE_MEDIA_DOWNSTREAM_STATUS_MAP.getOrDefault(errorcode, getDefaultStatusString(errorcode));
		}
		
		/**
		 * Unknown codes resolve only to the generic UPDATE variants. getStatusString(2) gives
		 * RESUME_MEDIA_DOWNSTREAM_INPROGRESS from the map, but 3 falls back to
		 * UPDATE_MEDIA_DOWNSTREAM_STATE_INPROGRESS, and 0 or 200 gives
		 * UPDATE_MEDIA_DOWNSTREAM_STATE_FAILURE only when called here directly.
		 */
		public static ConferenceMediaDownstreamStatus getDefaultStatusString(int errorcode) {
			if(errorcode > 0 && errorcode <=50) {
				return ConferenceMediaDownstreamStatus.UPDATE_MEDIA_DOWNSTREAM_STATE_INPROGRESS;
			}
			else if(errorcode > 50 && errorcode <=100) {
				return ConferenceMediaDownstreamStatus.UPDATE_MEDIA_DOWNSTREAM_STATE_SUCCESS;
			}
			else {
				return ConferenceMediaDownstreamStatus.UPDATE_MEDIA_DOWNSTREAM_STATE_FAILURE;
			}
		}
	}
}
