package com.adventnet.iam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's caches that depend on a user's password: the e-mail ids a user signs in with, and
 * the tickets issued before a password change.
 */
public class PasswordManager
{
	static final Map<String, Object> EMAIL_CACHE = new ConcurrentHashMap<String, Object>();

	public static void clearEmailCache(String zuid)
	{
		EMAIL_CACHE.remove(zuid);
	}

	/** The notice is "ticket" or "ticket,zuid"; both the ticket and the user's tickets go. */
	public static void clearUserTicket(String message)
	{
		if (message == null)
		{
			return;
		}
		String[] parts = message.split(",");
		TicketManager.clearCache(parts[0]);
		if (parts.length > 1)
		{
			TicketManager.deleteTickets(IAMUtil.getLong(parts[1]));
		}
	}
}
