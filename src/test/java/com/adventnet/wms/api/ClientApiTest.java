package com.adventnet.wms.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.adventnet.wms.api.banner.Banner;
import com.adventnet.wms.api.banner.BannerUser;
import com.adventnet.wms.api.banner.Content;
import com.adventnet.wms.api.banner.Criteria;
import com.adventnet.wms.api.banner.exception.BannerApiException;
import com.adventnet.wms.api.banner.shareddb.BannerDBImpl;
import com.adventnet.wms.api.banner.shareddb.BannerSchema;
import com.adventnet.wms.api.banner.utils.BannerIDUtil;
import com.adventnet.wms.api.chat.WmsEventLog;
import com.adventnet.wms.api.internal.InternalApi;
import com.adventnet.wms.api.redis.WmsRedisManager;
import com.adventnet.wms.api.wrappers.ContactData;
import com.adventnet.wms.api.wrappers.ContactList;
import com.adventnet.wms.api.wrappers.PresenceKey;
import com.adventnet.wms.api.wrappers.WMSUserData;
import com.adventnet.wms.common.ChatConstants;
import com.adventnet.wms.common.GroupUnsPush;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WMSTypes;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.common.transcript.TranscriptDigest;
import com.zoho.wms.util.v1.wds.WBoolean;
import com.zoho.wms.util.v1.wds.WMap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The client API as an application server runs it (its home target/home, the identity stand-in),
 * against a started server node that runs the stand-in messaging server (target/wms-stub-home,
 * 127.0.21.1: WCP on 7070, HTTP on 6060) and the admin stand-in on 127.0.21.2:7070.
 */
class ClientApiTest
{
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"},"
			+ "\"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}],"
			+ "\"users\": [{\"ZUID\": \"1001\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Alice\", \"DISPLAY_NAME\": \"alice\", \"USER_STATUS\": \"1\", \"emails\": [\"alice@acme.test\"]},"
			+ "{\"ZUID\": \"1002\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Bob\", \"DISPLAY_NAME\": \"bob\", \"USER_STATUS\": \"1\", \"emails\": [\"bob@acme.test\"]}]}";

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("wms.stats.collector.interval", "300");
		ApiStandInNode.start(DIRECTORY);
	}

	@AfterAll
	static void stop()
	{
		ApiStandInNode.stop();
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		boolean met;
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue(met);
	}

	/** ConfManager starts on first use, from its home and the client props the node gives. */
	@Test
	void bootstrapReadsTheHomeAndTheNodesClientProps() throws Exception
	{
		assertEquals("CT", ConfManager.getWmsProductId());
		assertEquals("WMSAPI_1_0", ConfManager.getBlog());
		assertEquals("127.0.21.2:7070", ConfManager.getWmsAdminServer());
		assertTrue(WmsApiDispatcher.getWCPDispatcherStatus());
		await(() -> ConfManager.getWCV() == 1L);
		assertEquals("static.example/wms/js/", ConfManager.getClientJSURL("10"));
		// the conf listener: a changed setting of Configuration reaches the API
		File props = new File(System.getProperty("server.home"), "conf/configuration.properties");
		byte[] original = Files.readAllBytes(props.toPath());
		try
		{
			Files.write(props.toPath(), "\nwmsapi.scn.logSCNCBEvent=true\n".getBytes(), StandardOpenOption.APPEND);
			Thread.sleep(200);
			assertTrue(new File(System.getProperty("server.home"), "conf/configuration.lock").createNewFile());
			await(ConfManager::isSCNEventEnabledForLogging);
		}
		finally
		{
			Files.write(props.toPath(), original);
		}
	}

	/** Custom, one-to-one and comment chats are made on the node, recreated under their id, and take members of other DCs. */
	@Test
	void chatsAreCreatedAndRecreated() throws Exception
	{
		String chid = CustomChat.create("1001", "1002", "Plans", null, null);
		assertEquals(Set.of("1001", "1002"), CollaborationApi.getSessions(chid).keySet());
		assertEquals(chid, CustomChat.reCreate("1001", "1002", "Plans", null, null, chid));
		// a service chat asked for under a chat id of the caller's is made under that id
		assertEquals("svc-" + chid, ServiceChat.create("1001", "1002", "Plans", null, null, "svc-" + chid, false, true, null, false, null));
		Hashtable remote = new Hashtable();
		remote.put("2001", new Hashtable());
		assertTrue(MultiDCChatApi.addMembersInMultiDCChat(chid, new Hashtable(), remote));
		assertEquals(Set.of("1001", "1002", "2001"), CollaborationApi.getSessions(chid).keySet());
		remote.put("2002", new Hashtable());
		MultiDCChatApi.addMembersInMultiDCChatAsync(chid, new Hashtable(), remote, new Hashtable(Map.of("2001", "carol", "2002", "dan")));
		await(() -> members(chid).contains("2002"));
		Hashtable oneToOne = WMSChatApi.createOneToOneChat("1001", "1002", "t121", null, false, "team", null);
		assertEquals("1001,1002", ((String) oneToOne.get("recipants")));
		// unknown users are refused by the identity client before anything is sent
		assertThrows(Exception.class, () -> CustomChat.create("nobody@acme.test", "1002", "Plans", null, null));
	}

	/** A message sent to a chat is in its transcript, which renders as HTML and JSON, with its digest. */
	@Test
	void sentMessagesArePulledAndRendered() throws Exception
	{
		String chid = CustomChat.create("1001", "1002", "Plans", null, null);
		Hashtable msg = new Hashtable();
		msg.put("chid", chid);
		msg.put("sender", "1001");
		msg.put("msg", "hello bob");
		WMSChatApi.sendChatMessage(msg);
		List<String> lines = new ArrayList<String>();
		await(() -> transcript(chid, "1002", lines).contains("<div class='msgtxt'>hello bob</div>"));
		TranscriptReader reader = new TranscriptReader(new BufferedReader(new StringReader(String.join("\n", lines))), new Hashtable());
		StringBuilder html = new StringBuilder();
		for (String line; (line = reader.readLine()) != null; )
		{
			html.append(line);
		}
		assertTrue(html.toString().contains("hello bob"));
		JsonChatReader json = new JsonChatReader(new BufferedReader(new StringReader(String.join("\n", lines))), new Hashtable());
		StringBuilder jsonText = new StringBuilder();
		for (String line; (line = json.readLine()) != null; )
		{
			jsonText.append(line);
		}
		assertTrue(jsonText.toString().contains("\"msg\":\"hello bob\""), jsonText.toString());
		PrintTranscriptReader print = new PrintTranscriptReader(new BufferedReader(new StringReader(String.join("\n", lines))), new Hashtable());
		StringBuilder printText = new StringBuilder();
		for (String line; (line = print.readLine()) != null; )
		{
			printText.append(line);
		}
		assertTrue(printText.toString().contains("hello bob"), printText.toString());
		LSTranscriptReader ls = new LSTranscriptReader(new BufferedReader(new StringReader(String.join("\n", lines))), "0", "1002", "1001", chid);
		StringBuilder lsText = new StringBuilder();
		for (String line; (line = ls.readLine()) != null; )
		{
			lsText.append(line);
		}
		assertTrue(lsText.toString().contains("hello bob") && !lsText.toString().contains(" null>"), lsText.toString());
		TranscriptDigest digest = new TranscriptDigest();
		digest.update(html.toString());
		assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(html.toString().getBytes(StandardCharsets.UTF_8))), digest.getHexDigest());
		Hashtable empty = new Hashtable();
		empty.put("chid", " ");
		empty.put("sender", "1001");
		empty.put("msg", "lost");
		assertThrows(Exception.class, () -> WMSChatApi.sendChatMessage(empty));
	}

	/** A reader stops at the time its user was removed, and one without an owner reads on past a continued-chat line. */
	@Test
	void transcriptReadersStopAtRemovalAndReadPastContinuedChatLines() throws Exception
	{
		String before = "<!--1000:m1--><div class='sender'><b>alice</b></div><div>1001</div>\n<div class='msgtxt'>before</div>\n";
		String after = "<!--3000:m2--><div class='sender'><b>alice</b></div><div>1001</div>\n<div class='msgtxt'>after</div>";
		Hashtable removed = new Hashtable(Map.of("removedtime", "2000"));
		ChatTranscriptReader chat = new ChatTranscriptReader(new BufferedReader(new StringReader(before + after)), removed);
		StringBuilder chatText = new StringBuilder();
		for (String line; (line = chat.readLine()) != null; )
		{
			chatText.append(line);
		}
		assertTrue(chatText.toString().contains("before") && !chatText.toString().contains("after"), chatText.toString());
		Hashtable info = new Hashtable(Map.of("mode", "CONTINUE CHAT", "title", "", "contchid", "5", "titleinfo", new Hashtable(Map.of("1002", "bob"))));
		String continued = "<!--500--><div class='wmsinftxt'>" + HttpDataWraper.getString(info) + "</div>\n";
		PrintTranscriptReader print = new PrintTranscriptReader(new BufferedReader(new StringReader(continued + after)), new Hashtable());
		StringBuilder printText = new StringBuilder();
		for (String line; (line = print.readLine()) != null; )
		{
			printText.append(line);
		}
		assertTrue(printText.toString().contains("bob") && printText.toString().contains("after"), printText.toString());
	}

	/** Messages of a comment chat are edited and deleted by their uid; a user clears the chat for that user. */
	@Test
	void commentChatMessagesAreEditedAndDeleted() throws Exception
	{
		String chid = (String) WMSChatApi.CommentChat.create("1001", "Review", null, null).get("chid");
		String first = (String) WMSChatApi.CommentChat.sendMessage(chid, "1001", "alice", "draft").get("msguid");
		String second = (String) WMSChatApi.CommentChat.sendMessage(chid, "1001", "alice", "spam").get("msguid");
		assertTrue(WMSChatApi.CommentChat.editMessage(chid, "1001", "alice", first, "final"));
		assertTrue(WMSChatApi.CommentChat.deleteMessage(chid, "1001", "alice", second));
		String text = transcript(chid, null, new ArrayList<String>());
		assertTrue(text.contains(">final<") && !text.contains("spam"), text);
		// a user's clear hides the chat's messages so far from that user only
		assertTrue(WMSChatApi.clearChat(chid, "1001", System.currentTimeMillis()));
		assertTrue(!transcript(chid, "1001", new ArrayList<String>()).contains(">final<") && transcript(chid, null, new ArrayList<String>()).contains(">final<"));
	}

	/** An event-log chat keeps the events added to it. */
	@Test
	void eventLogKeepsItsEvents() throws Exception
	{
		String chid = (String) WmsEventLog.createLog("1001", "log1").get("chid");
		WmsEventLog.addEvent(chid, "1001", "deployed");
		try (InputStream log = WmsEventLog.getLog(chid))
		{
			assertTrue(new String(log.readAllBytes(), StandardCharsets.UTF_8).contains("deployed"));
		}
	}

	static String transcript(String chid, String user, List<String> lines)
	{
		try
		{
			URLConnection connection = user == null ? WMSChatApi.CommentChat.pullTranscriptForStorage(chid, "0", null, false, 0)
					: WMSChatApi.CommentChat.pullTranscript(chid, user, "0", null, false, 0);
			lines.clear();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
			{
				in.lines().forEach(lines::add);
			}
			return String.join("\n", lines);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}

	/** A thread chat of a message gets members and messages of its own. */
	@Test
	void threadChatsTakeMembersAndMessages() throws Exception
	{
		String parent = CustomChat.create("1001", "1002", "Plans", null, null);
		Hashtable thread = new Hashtable();
		thread.put("creator", "1001");
		thread.put("recipants", "1001");
		thread.put("title", "On the plan");
		thread.put("type", String.valueOf(ChatConstants.THREAD_CHAT));
		String chid = (String) WmsThreadApi.createThreadChat(thread, parent, "m1").get("chid");
		Hashtable add = new Hashtable();
		add.put("chid", chid);
		add.put("recipants", "1002");
		assertTrue(WmsThreadApi.addMemberInThread(add, "m1", parent));
		Hashtable msg = new Hashtable();
		msg.put("chid", chid);
		msg.put("sender", "1002");
		msg.put("msg", "agreed");
		WmsThreadApi.sendThreadChatMessage(WMSTypes.CT_TXT_MSG, msg, "m1", parent);
		await(() -> transcript(chid, "1002", new ArrayList<String>()).contains(">agreed<"));
		assertThrows(WMSException.class, () -> WmsThreadApi.createThreadChat(new Hashtable(), parent, null));
	}

	/** A chatlet of an entity is created, joined, its members changed and its title set. */
	@Test
	void chatletsFollowTheirEntity() throws Exception
	{
		String chid = Chatlet.create(null, "1001", "1002", "Ticket 7", null, null, "ticket-7", null, null, false);
		assertTrue(Chatlet.deleteMember(chid, "ticket-7", "1001", "1002", false));
		assertTrue(Chatlet.join(chid, "ticket-7", "1002", null));
		Chatlet.updateChatTitle(chid, "ticket-7", "1001", "Ticket 7 (urgent)");
		assertEquals(Set.of("1001", "1002"), CollaborationApi.getSessions(chid).keySet());
		assertThrows(IllegalArgumentException.class, () -> Chatlet.join("", "ticket-7", "1002", null));
	}

	/** Collaboration and presence-group messages reach their chat; members leave it. */
	@Test
	void collaborationAndPresenceGroups() throws Exception
	{
		String group = PresenceApi.create("1001", "1002", "Team");
		PresenceApi.sendMessageV2(group, "1001", "standup", null, null, null, new GroupUnsPush("standup"));
		CollaborationApi.sendMessage("1002", "bob", group, "1001", null, "on my way");
		await(() -> {
			String text = transcript(group, "1001", new ArrayList<String>());
			return text.contains(">standup<") && text.contains(">on my way<");
		});
		assertTrue(PresenceApi.deleteMember(group, "1002", "1001"));
		assertTrue(CollaborationApi.deleteMemberSession("1001", group, "1001", "s1"));
		assertEquals(Set.of(), CollaborationApi.getSessions(group).keySet());
		assertThrows(WMSException.class, () -> PresenceApi.sendMessageV2(group, "", "x", null, null, null, null));
	}

	/** User data set through the API is kept by the node (its push config read back) until deleted; a user without data is refused. */
	@Test
	void userDataIsSetAndDeleted() throws Exception
	{
		WMSUserAPI.setUserData(new WMSUserData.WMSUserDataBuilder("1001").setDisplayName("alice").setPushNotificationConfig(2).build());
		// The node answers the user's push config as plain text
		await(() -> "2".equals(InternalApi.getPnsUserConfig("1001")));
		await(() -> {
			try
			{
				WMSUserAPI.deleteUserData("1001");
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		});
		assertThrows(Exception.class, () -> WMSUserAPI.deleteUserData("1001"));
	}

	/** Presence subscriptions of a user's key are kept and read back, and removed. */
	@Test
	void presenceContactsAreSubscribedAndRemoved() throws Exception
	{
		PresenceKey key = new PresenceKey("CT", "1001", "buddies");
		ContactList contacts = new ContactList();
		contacts.addContactItem(new ContactData("1002", 0, true, true, "bob", 1, "bob@acme.test"));
		UserPresenceApi.addContacts(key, contacts, 60000);
		ArrayList<String> keys = new ArrayList<String>(List.of(key.toString()));
		await(() -> "bob".equals(((Hashtable) InternalApi.getPresenceContacts(keys, "1001").get(key.toString())).get("1002")));
		UserPresenceApi.removePresenceKey(key);
		await(() -> ((Hashtable) InternalApi.getPresenceContacts(keys, "1001").get(key.toString())).isEmpty());
		assertThrows(WMSException.class, () -> new PresenceKey("XX", "1001", "buddies"));
	}

	/** A user's mapping to a chat is removed. */
	@Test
	void migrationRemovesTheUsersChatMapping() throws Exception
	{
		String chid = CustomChat.create("1001", "1002", "Old", null, null);
		WMSMigrationApi.removeUserChatMapping(chid, "1002");
		assertEquals(Set.of("1001"), CollaborationApi.getSessions(chid).keySet());
	}

	/** The client page props: URLs, SRI and CSRF names, GSV, domain pools and JS texts. */
	@Test
	void clientPageProps() throws Exception
	{
		await(() -> ConfManager.getWCV() == 1L && WmsDomainPool.isDomainPoolInitialized());
		assertEquals("static.example/wms/css/", ConfManager.getClientCSSURL("10"));
		assertTrue(ConfManager.getClientSRIValues("10").contains("wmsliteapi.js"));
		assertEquals("CT_CSRF_TOKEN", ConfManager.getChatCSRFToken());
		assertEquals("7", ClientPropsManager.getGSV());
		Hashtable<String, String> domain = WmsDomainPool.getWmsDomain("chat.acme.test", "1001");
		assertTrue(Set.of("wms1", "wms2").contains(domain.get("domain")), domain.toString());
		assertEquals("acme.test", domain.get("subdomain"));
		assertEquals("static.example/wms/js/wmsliteapi.js", domain.get("wmsliteapi"));
		assertEquals("more", WmsResourceBundle.getJsResource("en").get("more"));
		// a domain with no pool gets the default domain of the shipped conf/configuration.properties
		assertEquals("127", WmsDomainPool.getWmsDomain("chat.other.test", "1001").get("domain"));
	}

	static String members(String chid)
	{
		try
		{
			return CollaborationApi.getSessions(chid).keySet().toString();
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}

	/** The API's usage points and its WCP client's stats reach InfluxDB through the node's /api/stats on the pool's seed. */
	@Test
	void apiStatsReachInfluxThroughTheNode() throws Exception
	{
		long since = System.currentTimeMillis();
		WMSUserAPI.clearContactsCache("1001");
		assertEquals(List.of("127.0.21.1:7070"), StatsConf.getSeedList());
		await(() -> influx("wmsapi", "SELECT \"count\" FROM api_usage WHERE \"method\"='clearContactsCache' AND time >= " + since + "ms").contains("\"values\""));
		await(() -> influx("qos_wcp_api", "SELECT \"count\" FROM wcp_clientdata WHERE time >= " + since + "ms").contains("\"values\""));
	}

	static String influx(String db, String query)
	{
		try (InputStream in = new URL("http://127.0.0.1:8086/query?db=" + db + "&q=" + URLEncoder.encode(query, StandardCharsets.UTF_8)).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}

	/** Presence comes from the Redis that the node names (the node's presence part writes it). */
	@Test
	void presenceIsReadFromRedis() throws Exception
	{
		try (Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			jedis.hset("2100001", Map.of("all", "1", "scode", "3"));
		}
		await(() -> "1:3".equals(WmsPresenceCache.getPresence(new ArrayList<String>(List.of("2100001"))).get("2100001")));
		assertThrows(IllegalArgumentException.class, () -> WmsPresenceCache.getPresence(new ArrayList<String>()));
	}

	/** The ping goes to the node, and a refresh takes the seeds and the Redis address again. */
	@Test
	void pingAndRefresh() throws Exception
	{
		new DistributionManager.Pinger().run();
		WmsRedisManager.refreshRedisCluster();
		await(() -> "127.0.0.1".equals(WmsRedisManager.getRedisIP()));
		assertEquals(List.of("127.0.21.1"), WCPAPIDispatcher.getSeedsList(ConfManager.getWmsApiWCPSyncPoolName()));
	}

	/** A feed reaches its recipients' feeds; an org feed needs its sender. */
	@Test
	void feedsReachTheirRecipients() throws Exception
	{
		WmsFeedApi.sendMessageFeed("1002", "1001", "Deploy done", null, null, null, false);
		await(() -> transcript("feed_1002", "1002", new ArrayList<String>()).contains(">Deploy done<"));
		assertThrows(WMSException.class, () -> WmsFeedApi.sendOrgMessageFeed("10", null, "Hi all", null, null, null, false));
	}

	/** A mail account's push settings are set, read and deleted on the push server. */
	@Test
	void mailAccountPushSettings() throws Exception
	{
		Hashtable info = new Hashtable();
		info.put("email", "alice@acme.test");
		WpnsApi.updateGmailAccount("g1", info);
		await(() -> {
			try
			{
				return info.equals(WpnsApi.getGmailAccount("g1"));
			}
			catch (Exception e)
			{
				return false;
			}
		});
		WpnsApi.deleteGmailAccount("g1");
		await(() -> {
			try
			{
				return WpnsApi.getGmailAccount("g1").isEmpty();
			}
			catch (Exception e)
			{
				return false;
			}
		});
	}

	/** Banners and their content live in the shared DB; users are added and marked seen; the node is told of (de)activation. */
	@Test
	void bannersLiveInTheSharedDB() throws Exception
	{
		BannerApi.initialize();
		String contentId = BannerApi.addContent(new Content("<b>Sale</b>"));
		String bannerId = BannerApi.addBanner(new Banner("sale", contentId), new Criteria("CT", System.currentTimeMillis(), System.currentTimeMillis() + 3600000));
		ArrayList<BannerUser> users = new ArrayList<BannerUser>(List.of(new BannerUser("1001", "{}")));
		BannerApi.addUsers(bannerId, users);
		BannerApi.activateBanner(bannerId, users);
		BannerApi.markAsSeen(bannerId, List.of("1001"));
		WMap row = BannerDBImpl.getUserCriteriaObject(BannerIDUtil.getWmsCriteriaId("1001", BannerIDUtil.getCriteriaID(bannerId)));
		assertTrue(((WBoolean) BannerDBImpl.castAndGetFromWMap(row, BannerSchema.UserCriteriaMapping.seen)).getBool());
		assertEquals("<b>Sale</b>", BannerApi.getContent(contentId).getData());
		assertEquals(List.of(bannerId), BannerApi.getBannerIdsAssociatedWithContentId(contentId));
		BannerApi.deactivateBanner(bannerId, null);
		BannerApi.removeBanner(bannerId);
		assertEquals(List.of(), BannerApi.getBannerIdsAssociatedWithContentId(contentId));
		assertThrows(BannerApiException.class, () -> BannerApi.markAsSeen(bannerId, List.of("1001")));
	}
}
