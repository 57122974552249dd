package com.adventnet.wms.common;

public class ChatConstants
{
	public static final int CHAT = 1;
	public static final int COLLABORATION = 2;
	
	/**
	 * CUSTOMCHAT_CHAT equals CUSTOMCHAT plus CHAT (4 + 1), so values combine as bits.
	 */
	public static final int CUSTOMCHAT = 4;
	public static final int CUSTOMCHAT_CHAT = 5;
	/**
	 * A custom chat open to every product shares the value of CUSTOMCHAT_CHAT.
	 */
	public static final int ALLPRD_CUSTOMCHAT = 5;
	public static final int NO_OPERATIONCHAT = 3;
	public static final int PRESENCE_CHAT = 6;
	/**
	 * The chat types that push rules also name: 8 (and 11) channels, 9 bots, 10 entity chats.
	 */
	public static final int ORG_CHANNEL = 8;
	public static final int ENTITYCHAT = 10;
	public static final int THREAD_CHAT = 12;
	public static final int EVENT_CHAT = 13;
	public static final int LARGE_EVENT_CHAT = 14;
	public static final int COMMENT_CHAT = 15;
}
