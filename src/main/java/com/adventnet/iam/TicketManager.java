package com.adventnet.iam;

import com.adventnet.iam.security.LRUCacheMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cache of validated tickets of this agent: a ticket stays valid here for
 * "ticket.cache.validity" ms (default 5 minutes) after the identity server last validated it.
 */
public class TicketManager
{
	private static final Logger LOGGER = Logger.getLogger(TicketManager.class.getName());
	private static final long DEFAULT_VALIDITY = TimeUnit.MINUTES.toMillis(5);
	static final Map<String, Ticket> TICKETS = new LRUCacheMap<String, Ticket>(5000, 500, 30, TimeUnit.MINUTES);

	private static long getValidity()
	{
		return Long.getLong("ticket.cache.validity", DEFAULT_VALIDITY);
	}

	public static boolean isCacheExpired(long validatedTime)
	{
		return System.currentTimeMillis() - validatedTime > getValidity();
	}

	public static void addToCache(String ticket, Ticket user)
	{
		TICKETS.put(ticket, user);
	}

	public static Ticket getFromCache(String ticket)
	{
		return TICKETS.get(ticket);
	}

	public static void clearCache(String ticket)
	{
		if (ticket != null)
		{
			TICKETS.remove(ticket);
		}
	}

	/** Drops every cached ticket of the user. */
	public static void deleteTickets(long zuid)
	{
		List<String> tickets = new ArrayList<String>();
		for (Map.Entry<String, Ticket> e : TICKETS.entrySet())
		{
			if (e.getValue().getZUID() == zuid)
			{
				tickets.add(e.getKey());
			}
		}
		for (String t : tickets)
		{
			TICKETS.remove(t);
		}
		LOGGER.log(Level.FINE, "Cleared {0} tickets of {1}", new Object[] { tickets.size(), zuid });
	}

	/**
	 * Forgets what this request learned about the current user, so the next lookup asks again
	 * (called after an API that changes data).
	 */
	public static void clearCurrentUserCache()
	{
		String ticket = IAMUtil.getCurrentTicket();
		if (ticket != null)
		{
			clearCache(ticket);
		}
		IAMUtil.clearTempUser();
	}

	/** The ticket with all but its first and last four characters hidden, for logs. */
	public static String maskTicket(String ticket)
	{
		if (ticket == null || ticket.length() <= 8)
		{
			return "****";
		}
		return ticket.substring(0, 4) + "****" + ticket.substring(ticket.length() - 4);
	}
}
