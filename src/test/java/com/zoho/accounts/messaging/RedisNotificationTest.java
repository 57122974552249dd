/*
 * Starts an identity server with notifications enabled and a message pool on local Redis, then
 * calls IAMProxy.getInstance so that the handler subscribes. Each test first calls poll to prove
 * the listener is subscribed, then edits the shared directory JSON, sends a notice and waits until
 * the agent's behaviour changes. The directory object is mutated across tests, so a test's changes
 * to oauth_tokens or configuration stay visible to the tests that run after it.
 */
package com.zoho.accounts.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityStandIn;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.RedisMessageProto;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.BinaryJedisPubSub;
import redis.clients.jedis.Jedis;
import stubs.identity.IdentityServer;

/**
 * The Redis notification listener and publisher on the message pool (Redis on
 * 127.0.0.1:6379, started by .ci/run): IAMProxy's start subscribes, a cache-clear notice sent by
 * RedisMessageInterface reaches the listener and its handler; a config-clear notice reloads the
 * load balancers' addresses from the identity server.
 */
class RedisNotificationTest
{
	static final String RUN = Long.toHexString(System.nanoTime());
	static final String SERVICE = "chat";
	/**
	 * Tests edit this object after startup and expect the server's later answers to follow those
	 * edits.
	 */
	static JSONObject directory;
	static IdentityServer server;

	@BeforeAll
	static void start() throws Exception
	{
		directory = new JSONObject("{"
			+ "'configuration': {'iam.server.url': 'http://accounts.test', 'redis.message.notification.enabled': 'true'},"
			+ "'services': [{'SERVICE_NAME': 'AaaServer', 'SERVICE_ID': '1'}, {'SERVICE_NAME': '" + SERVICE + "', 'SERVICE_ID': '2'}],"
			+ "'users': [{'ZUID': '1001', 'FIRST_NAME': 'Alice', 'USER_STATUS': '1', 'emails': ['alice@acme.test']}],"
			+ "'oauth_tokens': [{'TOKEN': '1000.notice" + RUN + "', 'ZUID': '1001', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': -1}],"
			+ "'cache_clusters': {'messagepool': ['127.0.0.1:6379']}"
			+ "}");
		server = IdentityStandIn.start(directory);
		// Called only for its start-up side effect; the asserts that follow check that the handler
		// and the message interface came up.
		IAMProxy.getInstance();
		assertNotNull(RedisMessageHandler.getInstance());
		assertTrue(RedisMessageInterface.isInited());
	}

	@AfterAll
	static void stop()
	{
		// Unsubscribes and destroys the messaging side before the server it loads from is stopped.
		RedisMessageHandler.getInstance().unSubscribeAll();
		RedisMessageInterface.destroy();
		IdentityStandIn.stop(server);
	}

	@AfterEach
	void clearRequest()
	{
		// Clears per-thread request state and the OAuth token left by validateToken, so they do
		// not carry into the next test.
		IAMUtil.clearCurrentThread();
		AccountsUtil.clearOAuthToken();
	}

	/** Publishes the probe until the listener is subscribed and answers on POLL_ANS. */
	static String poll(String channel) throws Exception
	{
		// Holds at most 16 answers; offer drops extras instead of blocking the subscriber thread.
		BlockingQueue<String> answers = new ArrayBlockingQueue<String>(16);
		BinaryJedisPubSub sub = new BinaryJedisPubSub()
		{
			@Override
			public void onMessage(byte[] ch, byte[] message)
			{
				try
				{
					answers.offer(RedisMessageProto.IAMNotification.parseFrom(message).getMessage());
				}
				catch (Exception e)
				{
					// A message that cannot be parsed is stored as the exception text, which never
					// equals the service name, so poll skips it.
					answers.offer(e.toString());
				}
			}
		};
		// subscribe blocks until unsubscribed, so it runs on its own daemon thread, which cannot
		// keep the JVM alive.
		Thread t = new Thread(() -> {
			try (Jedis j = new Jedis("127.0.0.1", 6379))
			{
				j.subscribe(sub, "POLL_ANS".getBytes(StandardCharsets.UTF_8));
			}
		});
		t.setDaemon(true);
		t.start();
		try (Jedis j = new Jedis("127.0.0.1", 6379))
		{
			// Up to 50 rounds: before the subscription is live, each round sleeps 100 ms; after
			// it, each round publishes the probe, waits 100 ms for an answer, then drains further
			// answers 10 ms apart, skipping any that are not "chat". Returns null once all rounds
			// are used.
			for (int i = 0; i < 50; i++)
			{
				if (sub.isSubscribed())
				{
					j.publish(channel, "POLL_NAME");
					String answer = answers.poll(100, TimeUnit.MILLISECONDS);
					while (answer != null && !answer.equals(SERVICE.toLowerCase()))
					{
						answer = answers.poll(10, TimeUnit.MILLISECONDS);
					}
					if (answer != null)
					{
						return answer;
					}
				}
				else
				{
					Thread.sleep(100);
				}
			}
			return null;
		}
		finally
		{
			// Unsubscribing ends the blocking subscribe, so the helper thread closes its
			// connection and exits.
			sub.unsubscribe();
		}
	}

	@Test
	void listenerAnswersTheNameProbeOnItsServiceChannel() throws Exception
	{
		assertEquals(SERVICE.toLowerCase(), poll(SERVICE.toLowerCase()));
	}

	@Test
	void configClearNoticeReloadsTheLoadBalancerAddresses() throws Exception
	{
		// Redis pub/sub does not store messages, so the listener must be confirmed as subscribed
		// before the notice is published, or the notice would be lost.
		assertNotNull(poll(SERVICE.toLowerCase()));
		assertFalse(IAMProxy.getInstance().isLBSSLIP("10.16.0.7"));
		directory.getJSONObject("configuration").put("lb.ssl.remote.ips", "10.16.0.7,10.16.1.1-10.16.1.9");
		// Asks the handler's clearCache method, with message "clearconfig", to reload the
		// configuration on every listener (destination GLOBAL).
		RedisMessageInterface.sendMessageHelper("GLOBAL", RedisMessageProto.IAMNotification.newBuilder().setCreatedtime(System.currentTimeMillis())
			.setHandler(RedisMessageHandler.class.getName()).setMethod("clearCache").setSource(SERVICE).setDestination("GLOBAL").setMessage("clearconfig").build());
		// Waits at most 50 × 100 ms for the reload to pick up the new addresses.
		for (int i = 0; i < 50 && !IAMProxy.getInstance().isLBSSLIP("10.16.0.7"); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(IAMProxy.getInstance().isLBSSLIP("10.16.0.7"));
		assertTrue(IAMProxy.getInstance().isLBSSLIP("10.16.1.5"));
	}

	@Test
	void tokenClearNoticeDropsTheCachedToken() throws Exception
	{
		String token = "1000.notice" + RUN;
		assertNotNull(poll(SERVICE.toLowerCase()));
		// The first validation fills the agent's cache with the token.
		assertEquals("1001", AccountsUtil.validateToken(null, token, null, false, "127.0.0.1").getUserZID());
		// revoked on the server: still answered from the agent's cache until the notice arrives
		directory.put("oauth_tokens", new JSONArray());
		assertNotNull(AccountsUtil.validateToken(null, token, null, false, "127.0.0.1"));

		// The first check comes one call after removal from the server, so the refusal can only
		// come from this notice clearing the cache.
		RedisMessageInterface.notifyOAuthAccessTokenClear(token);
		assertTrue(refusedWithinFiveSeconds(token));
	}

	@Test
	void userClearNoticeDropsEveryCachedTokenOfTheUser() throws Exception
	{
		String first = "1000.first" + RUN, second = "1000.second" + RUN;
		JSONArray tokens = directory.getJSONArray("oauth_tokens");
		tokens.put(new JSONObject("{'TOKEN': '" + first + "', 'ZUID': '1001', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': -1}"));
		tokens.put(new JSONObject("{'TOKEN': '" + second + "', 'ZUID': '1001', 'CLIENT_ZID': '55', 'CLIENT_TYPE': 4, 'EXPIRY': -1}"));
		assertNotNull(poll(SERVICE.toLowerCase()));
		assertEquals("1001", AccountsUtil.validateToken(null, first, null, false, "127.0.0.1").getUserZID());
		assertEquals("1001", AccountsUtil.validateToken(null, second, null, false, "127.0.0.1").getUserZID());
		// both revoked on the server, then all of the user's cached tokens cleared
		tokens.remove(tokens.length() - 1);
		tokens.remove(tokens.length() - 1);
		// Sends the user's ZUID 1001 to handleUserTicketClear, which should drop every cached
		// token of that user.
		RedisMessageInterface.sendMessageHelper("GLOBAL", RedisMessageProto.IAMNotification.newBuilder().setCreatedtime(System.currentTimeMillis())
			.setHandler(RedisMessageHandler.class.getName()).setMethod("handleUserTicketClear").setSource(SERVICE).setDestination("GLOBAL").setMessage("1001").build());
		assertTrue(refusedWithinFiveSeconds(first));
		// Checked once, right after the first token is refused, so the single notice must already
		// have cleared both tokens.
		assertThrows(IAMSecurityException.class, () -> AccountsUtil.validateToken(null, second, null, false, "127.0.0.1"));
	}

	/** Asks for the token every 100 ms until the agent refuses it, at most 50 times. */
	private static boolean refusedWithinFiveSeconds(String token) throws InterruptedException
	{
		// 50 tries 100 ms apart give the notice about five seconds; any failure other than
		// IAMSecurityException propagates.
		for (int i = 0; i < 50; i++)
		{
			try
			{
				AccountsUtil.validateToken(null, token, null, false, "127.0.0.1");
				Thread.sleep(100);
			}
			catch (IAMSecurityException e)
			{
				return true;
			}
		}
		return false;
	}
}
