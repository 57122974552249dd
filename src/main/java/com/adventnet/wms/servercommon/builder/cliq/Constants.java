/*
 * String keys for the hashtables that describe a chat alert message. MessageBuilder uses ORDER,
 * CHAT_SLIDES, BOT_NAME, TITLE, TEXT, API_ENDPOINT and ALERT_CATEGORY for the message, and OPR and
 * MESSAGE_BUILDER for the table it sends.
 */
package com.adventnet.wms.servercommon.builder.cliq;

public class Constants {
	
	public static final String BOT_NAME = "_bot_name";
	public static final String TITLE = "title";
	public static final String TEXT = "text";
	public static final String CHAT_SLIDES = "chat_slides";
	public static final String SLIDE_TYPE = "_SLIDE_TYPE";
	/**
	 * MessageBuilder stores the ORDER list inside the same table as the slides, keyed by slide
	 * title. A slide titled "order" is therefore replaced by the list when build runs.
	 */
	public static final String ORDER = "order";
	
	public static final String API_ENDPOINT = "_api_endpoint_key";

	public static final String ALERT_CATEGORY = "alert_category";
	public static final String OPR = "opr";
	
	public static final String MESSAGE_BUILDER = "message_builder";
	public static final String DATA = "data";
	public static final String HEADERS = "headers";
	public static final String ROWS = "rows";
	public static final String CHAT_PARAMS = "chat_params";
	public static final String SYNC_MESSAGE = "sync_message";
	public static final String MSG_PARAMS = "msg_params";
	public static final String CLOSE_THREAD = "close_thread";
	public static final String CHANNEL_MESSAGE_IDS = "channel_message_ids";
	
}
