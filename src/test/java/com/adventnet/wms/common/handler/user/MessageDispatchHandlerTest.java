/*
 * Builds small message tables and feeds them to the chat dispatch and last-message plug-ins,
 * reached through their interface types, to check push eligibility and the kept broadcast time.
 * msg and broadcast make the input tables, and each test asserts on one plug-in's answer for a few
 * bit masks or message pairs. The CT dispatch handler is loaded reflectively by class name and
 * cast to MessageDispatchHandler, so only the interface is used.
 */
package com.adventnet.wms.common.handler.user;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.ChatId;
import com.adventnet.wms.common.handler.chat.CTLMsgAddInfoHandler;
import com.adventnet.wms.common.handler.chat.LMsgAddInfoHandler;
import com.adventnet.wms.common.pns.CTPushNotificationHandler;
import com.adventnet.wms.common.pns.PushNotificationHandler;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * The chat plug-ins, reached through their interfaces as the program that loads
 * them by name does.
 */
class MessageDispatchHandlerTest
{
	/**
	 * Message table with the conversation kind under ctype, pcount as given, and mtype fixed at 1.
	 */
	private static Hashtable<String, Object> msg(String ctype, String pcount)
	{
		Hashtable<String, Object> msg = new Hashtable<>();
		msg.put("ctype", ctype);
		msg.put("pcount", pcount);
		msg.put("mtype", 1);
		return msg;
	}

	@Test
	void pushFollowsTheBitOfTheConversationKind() throws Exception
	{
		MessageDispatchHandler ct = (MessageDispatchHandler) Class.forName("com.adventnet.wms.common.handler.user.CTMessageDispatchHandler").getDeclaredConstructor().newInstance();
		// Mask with only bit 1 set, value 2. Both calls below use ctype "1", and the message with
		// pcount "2" passes while "3" is refused, so here the answer follows pcount.
		long directOnly = 1 << 1;
		assertTrue(ct.isPushNotificationDispatchEligible("1", directOnly, msg("1", "2")));
		assertFalse(ct.isPushNotificationDispatchEligible("1", directOnly, msg("1", "3")));
		// Kind-3 message with mentions flagged "true" and user "1" as a key of meta.mentions,
		// checked under mask 1 << 2, value 4.
		Hashtable<String, Object> mention = msg("1", "3");
		mention.put("mentions", "true");
		Hashtable<String, Object> mentioned = new Hashtable<>();
		mentioned.put("1", "x");
		Hashtable<String, Object> meta = new Hashtable<>();
		meta.put("mentions", mentioned);
		mention.put("meta", meta);
		assertTrue(ct.isPushNotificationDispatchEligible("1", 1 << 2, mention));

		// The older PushNotificationHandler interface answers with a table of flags instead of one
		// boolean. Under mask 1 << 3, value 8, both flags hold for a pcount-3 message like the one
		// that mask 2 refused.
		PushNotificationHandler old = new CTPushNotificationHandler();
		Hashtable<String, Boolean> eligible = old.isEligible("1", 1 << 3, msg("1", "3"));
		assertTrue(eligible.get("PNSEligible"));
		assertTrue(eligible.get("UnreadEligible"));
	}

	@Test
	void liveDeskPushFollowsTheChatTypeOfTheRestoreKey()
	{
		MessageDispatchHandler ld = new LDMessageDispatchHandler();
		Hashtable<String, Object> internal = new Hashtable<>();
		internal.put("chid", new ChatId("LD", "123", "2abc").get());
		// bit 0 enables notifications, bit 2 internal chats
		assertTrue(ld.isPushNotificationDispatchEligible("u", 0b101, internal));
		// 0b011 keeps bit 0 but clears bit 2, so the same internal chat is refused.
		assertFalse(ld.isPushNotificationDispatchEligible("u", 0b011, internal));
	}

	@Test
	void consecutiveBroadcastsKeepTheFirstBroadcastTime()
	{
		LMsgAddInfoHandler handler = new CTLMsgAddInfoHandler();
		// prev is a broadcast from sender a at time 100 whose add-info already carries lmtime 50.
		Hashtable<String, Object> prev = broadcast("a", "100");
		Hashtable<String, Object> prevData = new Hashtable<>();
		prevData.put("lmtime", "50");
		Hashtable<String, Object> prevAddInfo = new Hashtable<>();
		prevAddInfo.put("data", prevData);
		prev.put("addinfo", prevAddInfo);

		// Sender a again after a's broadcast: the run goes on, so the earlier lmtime 50 is carried
		// over rather than 200 or 100.
		Hashtable info = (Hashtable) handler.getLMsgAddInfo("u", "c", prev, broadcast("a", "200"));
		assertEquals("50", ((Hashtable) info.get("data")).get("lmtime"));
		// Sender b breaks the run, so lmtime starts over at prev's own time, 100, instead of the
		// older 50.
		info = (Hashtable) handler.getLMsgAddInfo("u", "c", prev, broadcast("b", "200"));
		assertEquals("100", ((Hashtable) info.get("data")).get("lmtime"));
	}

	/**
	 * Broadcast message: meta.broadcast is "true", sender and time are as given, and lmsgaddinfo
	 * holds a data table that starts empty.
	 */
	private static Hashtable<String, Object> broadcast(String sender, String time)
	{
		Hashtable<String, Object> msg = new Hashtable<>();
		Hashtable<String, Object> meta = new Hashtable<>();
		meta.put("broadcast", "true");
		msg.put("meta", meta);
		msg.put("sender", sender);
		msg.put("time", time);
		Hashtable<String, Object> addinfo = new Hashtable<>();
		addinfo.put("data", new Hashtable<>());
		msg.put("lmsgaddinfo", addinfo);
		return msg;
	}
}
