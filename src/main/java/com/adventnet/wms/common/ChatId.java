package com.adventnet.wms.common;

/**
 * A chat id that carries its restore key and product: "restoreKey_prd_chid". The first character of
 * the restore key is the chat type. A thread chat id is its parent chat id, "#" and the thread
 * number; it is routed by the parent chat id.
 */
public class ChatId
{
	private static final String SEPARATOR = "_";
	private static final String THREAD_SEPARATOR = "#";

	private String prd;
	private String chid;
	private String restoreKey;

	public ChatId(String prd, String chid, String restoreKey)
	{
		this.prd = prd;
		this.chid = chid;
		this.restoreKey = restoreKey;
	}

	/**
	 * Reads an id made by get(); an id without the restore key and product is taken as a bare chid.
	 */
	public ChatId(String chatId)
	{
		String[] parts = chatId.split(SEPARATOR, 3);
		if(parts.length == 3)
		{
			restoreKey = parts[0];
			prd = parts[1];
			chid = parts[2];
		}
		else
		{
			chid = chatId;
		}
	}

	public String get()
	{
		return restoreKey + SEPARATOR + prd + SEPARATOR + chid;
	}

	public String getPrd()
	{
		return prd;
	}

	public String getChid()
	{
		return chid;
	}

	public String getRestoreKey()
	{
		return restoreKey;
	}

	public static boolean isThreadChat(String chid)
	{
		return chid != null && chid.indexOf(THREAD_SEPARATOR) > 0;
	}

	/**
	 * The chat id the messages of this chat are routed by: the parent chat id of a thread chat,
	 * else the id itself.
	 */
	public static String getRoutingChid(String chid)
	{
		return isThreadChat(chid) ? chid.substring(0, chid.indexOf(THREAD_SEPARATOR)) : chid;
	}

	@Override
	public String toString()
	{
		return get();
	}
}
