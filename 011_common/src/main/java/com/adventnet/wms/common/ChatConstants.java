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
}
