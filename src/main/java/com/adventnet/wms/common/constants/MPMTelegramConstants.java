/*
 * Constants for the Telegram bot code: enums whose getType methods map the lower-case keyword
 * strings declared near the end of the class to enum constants, plus numeric limits, status and
 * error codes, request keys and prefixes. Each getType uses String.equals, so matching is
 * case-sensitive, a null argument throws NullPointerException, and an unknown keyword yields null
 * rather than an exception. Several enum constants share a name with a String field here, which is
 * why most lookups qualify the string with the class name.
 */
package com.adventnet.wms.common.constants;

public class MPMTelegramConstants {
	
	//ResponseButtonTypes
	public enum ResponseType {
		TEXT,KEYBOARD_BUTTON,INLINE_BUTTON;
		
		/**
		 * Accepts only "inline", "keyboard" and "text"; "Inline" returns null because case must
		 * match exactly. Inside the enum a bare TEXT names the enum constant, so the string is
		 * reached as MPMTelegramConstants.TEXT.
		 */
		public static ResponseType getType(String type) {
			ResponseType rtype=null;
			
			if(type.equals(MPMTelegramConstants.INLINE))
			{
				rtype=INLINE_BUTTON;
			}
			else if(type.equals(MPMTelegramConstants.KEYBOARD))
			{
				rtype=KEYBOARD_BUTTON;
			}
			else if(type.equals(MPMTelegramConstants.TEXT))
			{
				rtype=TEXT;
			}
			
			return rtype;
		}
	}
	
	/**
	 * Upper bounds for button counts and bot text fields; this class only declares them and checks
	 * nothing.
	 */
	public static final int TELEGRAM_BUTTON_LIMIT = 15;
	public static final int TELEGRAM_BUTTON_ROW_LIMIT = 7;
	public static final int TELEGRAM_BUTTON_COLUMN_LIMIT = 7;
	public static final int BOT_TITLE_LIMIT = 64;
	public static final int BOT_DESCRIPTION_LIMIT = 512;
	public static final int BOT_ABOUT_LIMIT = 120;
	public static final int BOT_CNAME_LIMIT = 32;
	public static final int BOT_CDESCRIPTION_LIMIT = 4000;
	
	//Monitoring
	
	public static final int INVALID_BOTS_NONE = 0;
	public static final int INVALID_BOTS_DELETED = 1;
	public static final int INVALID_BOTS_MISSING = 2;
	public static final int INVALID_BOTS_WEBHOOK = 3;
	
	//MessageTypes
	public enum MessageType {
		NEW_MESSAGE,EDIT_MESSAGE;
		
		/**
		 * NEW and EDIT need no qualifier because neither clashes with a constant of this enum; any
		 * other string, even "new " with a trailing space, returns null.
		 */
		public static MessageType getType(String type) {
			MessageType mtype=null;
			
			if(type.equals(NEW))
			{
				mtype=NEW_MESSAGE;
			}
			else if(type.equals(EDIT))
			{
				mtype=EDIT_MESSAGE;
			}
			
			return mtype;
		}
	}
	
	//InlineTypes
	public enum InlineType {
		URL,CALLBACK;
		
		/**
		 * The enum's own URL constant hides the String field of the same name, hence the qualified
		 * reference for "url".
		 */
		public static InlineType getType(String type) {
			InlineType itype=null;
			
			if(type.equals(MPMTelegramConstants.URL))
			{
				itype=URL;
			}
			else if(type.equals(MPMTelegramConstants.CALLBACK))
			{
				itype=CALLBACK;
			}
			
			return itype;
		}
	}
	
	//ActionTypes
	public enum ActionType {
		DEFAULT,REFERENCE,URL,SUPPORT;
		
		
		/**
		 * Accepts "default", "reference", "url" and "support"; anything else returns null.
		 */
		public static ActionType getType(String type) {
			ActionType atype=null;
			
			if(type.equals(MPMTelegramConstants.DEFAULT))
			{
				atype=DEFAULT;
			}
			else if(type.equals(MPMTelegramConstants.REFERENCE))
			{
				atype=REFERENCE;
			}
			else if(type.equals(MPMTelegramConstants.URL))
			{
				atype=URL;
			}
			else if(type.equals(MPMTelegramConstants.SUPPORT))
			{
				atype=SUPPORT;
			}
			
			return atype;
		}
	}
	
	public enum ButtonResponseType {
		DEFAULT,KEYBOARD_BUTTON,INLINE_BUTTON;
		
		/**
		 * Unlike ResponseType, "text" is not accepted here and yields null, while "default" maps
		 * to DEFAULT.
		 */
		public static ButtonResponseType getType(String type) {
			ButtonResponseType brtype=null;
			
			if(type.equals(MPMTelegramConstants.DEFAULT))
			{
				brtype=DEFAULT;
			}
			else if(type.equals(MPMTelegramConstants.INLINE))
			{
				brtype=INLINE_BUTTON;
			}
			else if(type.equals(MPMTelegramConstants.KEYBOARD))
			{
				brtype=KEYBOARD_BUTTON;
			}
			
			return brtype;
		}
	}
	
	/**
	 * Has no getType; the MIME strings such as "text/plain" are separate String constants below,
	 * and nothing in the code links the two.
	 */
	public enum MimeType {
		TEXT_PLAIN,IMAGE_JPEG,IMAGE_PNG,AUDIO_OGG,AUDIO_MP3,VIDEO_MP4
	}
	
	/**
	 * Error codes run from 100 to 110 without gaps.
	 */
	public static final int ER_NUMBER_NOT_REGISTERED = 100;
	public static final int ER_HANDSHAKE_FAILED = 101;
	public static final int ER_PHONE_NUMBER_INVALID = 102;
	public static final int ER_PHONE_MIGRATE = 103;
	public static final int ER_NETWORK_MIGRATE = 104;
	public static final int ER_PHONE_CODE_EMPTY = 105;
	public static final int ER_PHONE_CODE_EXPIRED = 106;
	public static final int ER_PHONE_CODE_INVALID = 107;
	public static final int ER_PHONE_NUMBER_UNOCCUPIED = 108;
	public static final int ER_AUTH_KEY_UNREGISTERED = 109;
	public static final int ER_SESSION_PASSWORD_NEEDED = 110;

	/**
	 * Bot and session operations take 300 to 305, and the two STOPBOT modes take 320 and 321.
	 */
	public static final int DELETE_ALLBOTS = 300;
	public static final int DELETE_BOT = 301;
	public static final int DELETE_ALLBOTS_DB = 302;
	public static final int DELETE_BOT_DB = 303;
	public static final int STOP_BOT = 304;
	public static final int LOGOUT_SESSION = 305;

	public static final int STOPBOT_DISABLE = 320;
	public static final int STOPBOT_DELETE = 321;
	
	// Telegram response key
	public static final String USERNAME = "username";
	public static final String DELETE_IN_TELEGRAM = "deleteintelegram";
	public static final String BOT_DB_DELETE = "botdeletedb";
	public static final String DB_DELETE = "deletedb";
	
	//Query type
	public static final int QUERY_BOT_FROM_TOKEN = 101;
	public static final int QUERY_AUTH_STATUS = 102;
	public static final int QUERY_SERVICE_INFO = 103;
	
	
	public static final String INFO_GET_LOCATION="getlocation";
	public static final String INFO_GET_CONTACT="getcontact";
	public static final String INFO_CHECK_USERNAME = "checkusername";
	public static final String INFO_EXISTING_BOT_LIST = "existingbotlist";
	public static final String INFO_USER_BASICINFO = "userbasicinfo";
	public static final String INFO_BOT_BASICINFO = "botbasicinfo";
	public static final String INFO_BOT_SUBSCRIBER_LIST = "botsubscriberlist";
	
	//ZUID PREFIX
	public static final String ZUID_TELEGRAM_BOT ="MPM_TELEGRAMBOT_";
	public static final String ZUID_TELEGRAM_USER ="MPM_TELEGRAMUSER_";
	
	/**
	 * Keyword strings read by the getType methods above; changing one changes what those methods
	 * accept.
	 */
	public static final String INLINE="inline";
	public static final String KEYBOARD="keyboard";
	public static final String TEXT="text";
	public static final String NEW="new";
	public static final String EDIT="edit";
	public static final String URL="url";
	public static final String CALLBACK="callback";
	public static final String REFERENCE="reference";
	public static final String DEFAULT="default";
	public static final String SUPPORT="support";
	public static final String TEXT_PLAIN="text/plain";
	public static final String IMAGE_JPEG="image/jpeg";
	public static final String AUDIO_MP3="audio/mp3";
	public static final String AUDIO_OGG="audio/ogg";
	public static final String IMAGE_PNG="image/png";
	public static final String VIDEO_MP4="video/mp4";
	
	/**
	 * The two payload prefixes differ only in their first word and both end in "prd=".
	 */
	public static final String START_SUPPORT_PAYLOAD="startsupport::wmstelegramprotocol::prd=";
	public static final String STOP_SUPPORT_PAYLOAD="stopsupport::wmstelegramprotocol::prd=";
	
	public static final int   ATT_TYPE_IMAGE = 11;
  	public static final int   ATT_TYPE_AUDIO = 12;
  	public static final int   ATT_TYPE_VIDEO = 13;
  	public static final int   ATT_TYPE_VOICE = 14;
  	public static final int   ATT_TYPE_TEXT = 15;
  	
  	/**
  	 * Authentication states from 0 to 5, with 0 meaning login failure.
  	 */
  	public static final int AUTH_STATUS_LOGIN_FAILURE = 0;
	public static final int AUTH_STATUS_LOGIN_SUCCESSFUL = 1;
	public static final int AUTH_STATUS_LOGGED_OUT = 2;
	public static final int AUTH_STATUS_NETWORK_INTERRUPTION = 3;
	public static final int AUTH_STATUS_RELOGGING = 4;
	public static final int AUTH_STATUS_CODE_SENT = 5;
}
