package com.zoho.acs.api;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.wms.common.pex.io.ProgressiveJSONInputStream;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.common.FailedEvent;
import com.zoho.acs.api.util.AcsSecurityUtil;
import com.adventnet.wms.api.ApiStandInNode;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The activity-stream API of an application server (AcsApi on its home) against the ACS stand-in on
 * a started node.
 */
class ActivityApiTest
{
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"}, \"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}],"
			+ "\"users\": [{\"ZUID\": \"1002\", \"ZOID\": \"10\", \"FIRST_NAME\": \"Bob\", \"DISPLAY_NAME\": \"bob\", \"USER_STATUS\": \"1\", \"emails\": [\"bob@acme.test\"]}]}";
	static final HttpClient CLIENT = HttpClient.newHttpClient();
	static Server jetty;

	/** The product's activity class of acsactivity.properties: its action answers who did what. */
	public static class Task extends AbstractActivity
	{
		public Task()
		{
		}

		Task(String fdk, String owner) throws ACSException
		{
			super(FDK.parse(fdk), "task");
			setActionOwner(owner);
			setTitle("Review the plan");
			propagateByActivityRule();
		}

		public Object handleAction(String actionType, String zuid, Hashtable previousData, ArrayList<UploadedFileItem> files, String ssoToken)
		{
			return actionType + " by " + zuid;
		}

		public void handleRestore(FDK fdk, FailedEvent failedEvent)
		{
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		ApiStandInNode.start(DIRECTORY);
		Path conf = Path.of(System.getProperty("server.home")).resolveSibling("conf");
		Files.writeString(conf.resolve("acsapi.properties"), "\neventtimeout=1000\neventtimeoutinterval=200\n", StandardOpenOption.APPEND);
		Files.writeString(conf.resolve("acsactivity.properties"), "\ntask=" + Task.class.getName() + "\n", StandardOpenOption.APPEND);
		assertTrue(AcsApi.initialize());
		jetty = ApiStandInNode.startWebApp("127.0.23.1");
	}

	@AfterAll
	static void stop() throws Exception
	{
		jetty.stop();
		ApiStandInNode.stop();
	}

	static List<Hashtable> list(Hashtable view)
	{
		return (List<Hashtable>) view.get("list");
	}

	/**
	 * A posted activity is acked (an unacked one would be sent again after the event time-out) and is seen
	 * in the views of its owner and followers, not of others; it notifies the follower and mentions the
	 * auto-follower.
	 */
	@Test
	void postedActivityIsAckedAndSeenByItsUsers() throws Exception
	{
		Task task = new Task("CT_10_task1", "1001");
		task.setFollowers("1002");
		task.setAutoFollowers("1003");
		String reqid = AcsApi.addActivity(task);
		assertNotNull(reqid);
		long end = System.currentTimeMillis() + 20000;
		while (list(AcsApi.Internal.getView("1002", "1002$home", 10, "WEB")).isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		Thread.sleep(2500); // past the event time-out
		List<Hashtable> seen = list(AcsApi.Internal.getView("1002", "1002$home", 10, "WEB"));
		assertEquals(1, seen.size());
		assertEquals("CT_10_task1", seen.get(0).get("fdk"));
		assertEquals(1, list(AcsApi.Internal.getView("1001", "1001$home", 10, "WEB")).size());
		assertTrue(list(AcsApi.Internal.getView("1009", "1009$home", 10, "WEB")).isEmpty());

		assertEquals("1", AcsApi.Notification.getBadgeCount("1002", null, "WEB").get("count"));
		assertEquals("1", AcsApi.Notification.resetBadgeCount("1002", null, "WEB").get("count"));
		assertEquals("0", AcsApi.Notification.getBadgeCount("1002", null, "WEB").get("count"));
		assertEquals(1, list(AcsApi.Notification.getMentionedList("1003", null, 10, null, null, null, true, false, "WEB")).size());
		assertTrue(list(AcsApi.Notification.getMentionedList("1002", null, 10, null, null, null, true, false, "WEB")).isEmpty());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ProgressiveJSONInputStream stream = AcsApi.Internal.getViewStream("1002", "1002$home", 10, "WEB");
		stream.pipe(out);
		assertTrue(out.toString("UTF-8").contains("CT_10_task1"), out.toString("UTF-8"));

		TextComment comment = new TextComment(FDK.parse("CT_10_task1"));
		comment.setCommentedBy("1002");
		comment.setCommentedAt(System.currentTimeMillis());
		comment.setTitle("Looks good");
		AcsApi.addComment(comment);
		end = System.currentTimeMillis() + 20000;
		while (((List) AcsApi.Internal.getComments("1002", "1002$home", null, "CT_10_task1", null, 10, "WEB").get("comments")).isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		assertEquals(1, ((List) AcsApi.Internal.getComments("1002", "1002$home", null, "CT_10_task1", null, 10, "WEB").get("comments")).size());
	}

	/** The web client's ACS action at /acs/<name>.do, for user 1002. */
	static String action(String name, String form) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.23.1:8080/acs/" + name + ".do")).header("x-zuid", "1002")
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static String encrypted(String value) throws Exception
	{
		return URLEncoder.encode(AcsSecurityUtil.encrypt(value), StandardCharsets.UTF_8);
	}

	/**
	 * In the web app: the signed-in user's view, badge and an action of an activity; a view key of another
	 * user is refused; the server's ack of an unknown event is taken.
	 */
	@Test
	void webClientActionsAnswerTheSignedInUser() throws Exception
	{
		Task task = new Task("CT_10_task2", "1001");
		task.setFollowers("1002");
		AcsApi.addActivity(task);
		long end = System.currentTimeMillis() + 20000;
		while (!action("viewdata", "viewkey=" + encrypted("1002$home-CT_view") + "&count=10").contains("CT_10_task2") && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		assertTrue(action("viewdata", "viewkey=" + encrypted("1002$home-CT_view") + "&count=10").contains("CT_10_task2"));
		assertFalse(action("viewdata", "viewkey=" + encrypted("1001$home-CT_view") + "&count=10").contains("CT_10_task2"));
		assertTrue(action("getbadgecount", "nfchannel=web").contains("count"));
		assertTrue(action("invoke", "fdk=" + encrypted("CT_10_task2") + "&type=task&action=approve&restype=json&data=" + URLEncoder.encode("{}", StandardCharsets.UTF_8)).contains("approve by 1002"));
		assertEquals("true", action("acslistener", "event=" + URLEncoder.encode("{\"opr\":\"eventack\",\"reqid\":\"1\"}", StandardCharsets.UTF_8)));
	}

	/** An action of a known activity type reaches its class, with who and what in their places; an unknown type is refused. */
	@Test
	void actionsReachTheActivityClassOfTheirType() throws Exception
	{
		assertEquals("approve by 1002", AcsActionManager.invoke("task", "CT_10_task1", "1002", "approve", new Hashtable(), null, "WEB"));
		assertThrows(ACSException.class, () -> AcsActionManager.invoke("poll", "CT_10_task1", "1002", "vote", new Hashtable(), null, "WEB"));
		assertThrows(ACSException.class, () -> FDK.parse("CT_10"));
	}

	/** An additional property of an activity or a comment can be updated again and again: an update adds no property. */
	@Test
	void additionalPropertiesCanBeUpdatedAgainAndAgain() throws Exception
	{
		Task task = new Task("CT_10_task3", "1001");
		TextComment comment = new TextComment(FDK.parse("CT_10_task3"));
		for (int i = 1; i <= 60; i++)
		{
			task.putAdditionalProperty("progress", i + "%");
			comment.putAdditionalProperty("progress", i + "%");
		}
		assertEquals("60%", task.getAdditionalProperty("progress"));
		assertEquals("60%", comment.getAdditionalProperty("progress"));
	}

	/** Content over the limit is cut to 2000 bytes of UTF-8 and marked with "...", also when its multi-byte characters come first. */
	@Test
	void longContentIsCutToItsByteLimit() throws Exception
	{
		Task task = new Task("CT_10_task4", "1001");
		task.setContent("\u4f1a\u8b70\u306e\u8a18\u9332".repeat(140) + "minutes of the meeting".repeat(64));
		String content = task.getContent();
		assertTrue(content.endsWith("..."));
		assertTrue(content.getBytes(StandardCharsets.UTF_8).length <= 2003, content.getBytes(StandardCharsets.UTF_8).length + " bytes");
	}

	/** Request ids of the events are unique and increasing. */
	@Test
	void requestIdsAreUnique() throws Exception
	{
		long last = 0;
		for (int i = 0; i < 3100; i++)
		{
			long id = AcsRequestIDGenerator.getUniqueId();
			assertTrue(id > last);
			last = id;
		}
	}
}
