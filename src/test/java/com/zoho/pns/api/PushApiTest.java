package com.zoho.pns.api;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.api.ApiStandInNode;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.zoho.pns.api.internal.PnCredentials;
import com.zoho.pns.api.internal.UNSAuthentication;
import com.zoho.pns.api.scn.ApnsPayload;
import com.zoho.pns.api.scn.FCMPayload;
import com.zoho.pns.api.scn.PNSSCNListener;
import com.zoho.pns.api.scn.PNSUnregisterListener;
import com.zoho.pns.common.P12Details;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.pns.common.util.PnsSecurityUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The push API of an application server (PnsApi on its home) against the PNS stand-in on a started node,
 * and the admin stand-in for the credentials.
 */
class PushApiTest
{
	static final String DIRECTORY = "{\"configuration\": {\"iam.server.url\": \"http://accounts.test\"}, \"services\": [{\"SERVICE_NAME\": \"AaaServer\", \"SERVICE_ID\": \"1\"}, {\"SERVICE_NAME\": \"chat\", \"SERVICE_ID\": \"2\"}]}";

	static final LinkedBlockingQueue<Hashtable> NO_DEVICE = new LinkedBlockingQueue<Hashtable>();
	static final LinkedBlockingQueue<P12Details> P12_EXPIRY = new LinkedBlockingQueue<P12Details>();
	static final LinkedBlockingQueue<List<Object>> CALLBACKS = new LinkedBlockingQueue<List<Object>>();

	/** The product's callback class of pnsapi.properties. */
	public static class NoDevice implements PnsCallbackListener
	{
		public void handleNoDevice(Hashtable response)
		{
			NO_DEVICE.add(response);
		}
	}

	/** The product's P12 callback class of pnsapi.properties. */
	public static class P12Expiry implements PnsP12CallbackListener
	{
		public void handlep12Expiry(P12Details details)
		{
			P12_EXPIRY.add(details);
		}
	}

	/** The product's listener of the payloads of its apps with SCN on. */
	static class Payloads extends PNSSCNListener
	{
		Payloads()
		{
			super(2);
		}

		public void handleIOSPayload(String userUniqueID, String pnsKey, ApnsPayload payload)
		{
			CALLBACKS.add(List.of(userUniqueID, pnsKey, payload));
		}

		public void handleAndroidPayload(String userUniqueID, String pnsKey, FCMPayload payload)
		{
			CALLBACKS.add(List.of(userUniqueID, pnsKey, payload));
		}
	}

	/** The product's listener of dropped device registrations. */
	static class Unregisters extends PNSUnregisterListener
	{
		public void onFcmUnregister(String userUniqueId, String insid, String appId)
		{
			CALLBACKS.add(List.of("fcm", userUniqueId, insid, appId));
		}

		public void onApnsUnregister(String userUniqueId, String insid, String appId, String mode)
		{
			CALLBACKS.add(List.of("apns", userUniqueId, insid, appId, mode));
		}

		public void onAndAuthFailure(String userUniqueId, String insid, String appId)
		{
		}

		public void onIosAuthFailure(String userUniqueId, String insid, String appId, String mode)
		{
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		ApiStandInNode.start(DIRECTORY);
		Files.writeString(Path.of(System.getProperty("server.home")).resolveSibling("conf/pnsapi.properties"),
				"\ncallback.impl=" + NoDevice.class.getName() + "\np12callback.impl=" + P12Expiry.class.getName() + "\n", StandardOpenOption.APPEND);
		assertTrue(PnsApi.initialize());
		PNSSCNListener.register(new Payloads());
		PNSUnregisterListener.register(new Unregisters());
	}

	@AfterAll
	static void stop()
	{
		ApiStandInNode.stop();
	}

	static Android device(String key) throws Exception
	{
		Hashtable auth = new Hashtable();
		auth.put("type", "oauth");
		Android android = new Android(new UNSAuthentication(auth));
		android.setPackageName("com.acme.chat");
		android.setRegistrationKey(key);
		android.setInstallationID(PnsSecurityUtil.encrypt("ins-" + key));
		return android;
	}

	/** A registered device gets the user's push; the future completes with the server's answer. */
	@Test
	void pushReachesTheRegisteredDevice() throws Exception
	{
		PnsApi.registerDevice("1001", device("reg-1"));
		LinkedBlockingQueue<PNSFuture> done = new LinkedBlockingQueue<PNSFuture>();
		long end = System.currentTimeMillis() + 20000;
		Hashtable answer;
		do
		{
			PNSFuture future = PnsApi.sendPushAndReturnFuture("1001", new UnsPush("hello"), null, done::add);
			assertNotNull(future);
			assertSame(future, done.poll(20, TimeUnit.SECONDS));
			assertTrue(future.isDone());
			answer = (Hashtable) HttpDataWraper.getObject((String) future.get());
		}
		while (!"sent".equals(answer.get("status")) && System.currentTimeMillis() < end); // the registration is async
		assertEquals("sent", answer.get("status"));
		assertEquals("1", answer.get("devices"));
	}

	/** Runs get on the future in a thread of its own and, once it waits, stops it; the outcome is the answer or the exception. */
	static Object waitingGet(PNSFuture future, Consumer<Thread> stop) throws Exception
	{
		LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		Thread waiter = new Thread(() -> {
			try
			{
				outcome.add(String.valueOf(future.get()));
			}
			catch (Exception e)
			{
				outcome.add(e);
			}
		});
		waiter.start();
		while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING)
		{
			Thread.sleep(10);
		}
		stop.accept(waiter);
		return outcome.poll(5, TimeUnit.SECONDS);
	}

	/** A get waiting on a push's future ends with the future's cancel or its thread's interrupt, not with an answer of null. */
	@Test
	void aWaitingGetEndsOnCancelOrInterrupt() throws Exception
	{
		PNSFuture future = new PNSFuture("req-1", null);
		assertInstanceOf(CancellationException.class, waitingGet(future, waiter -> future.cancel(true)));
		assertInstanceOf(InterruptedException.class, waitingGet(new PNSFuture("req-2", null), Thread::interrupt));
	}

	/** A long default message is cut to the 250-byte alert limit with one "...", also when its multi-byte characters come first. */
	@Test
	void longMessageIsCutToTheAlertLimit()
	{
		UnsPush push = new UnsPush("hello", "\u65b0\u3057\u3044\u30e1\u30c3\u30bb\u30fc\u30b8".repeat(10) + " you have a new message".repeat(10));
		String msg = (String) push.getHash().get("msg");
		assertTrue(msg.endsWith("...") && !msg.endsWith("...."), msg);
		assertTrue(msg.getBytes(StandardCharsets.UTF_8).length <= 253, msg);
	}

	/** A push that asks for it tells the product's callback of a user with no device. */
	@Test
	void noDeviceReachesTheCallback() throws Exception
	{
		PNSConfig config = new PNSConfig();
		config.enableNotifyOnNoDevice();
		assertNotNull(PnsApi.sendPush("2002", new UnsPush("anyone?"), config).getReqid());
		Hashtable response = NO_DEVICE.poll(20, TimeUnit.SECONDS);
		assertNotNull(response);
		assertEquals("2002", response.get("zuid"));
		assertEquals("nodevice", response.get("status"));
	}

	/** Credentials go to the admin server and come back with their status; deleting them twice fails once. */
	@Test
	void credentialsAreUploadedAndDeleted() throws Exception
	{
		AndroidApiKey key = new AndroidApiKey("api-key-1", "test key");
		key.setScope("live");
		key.setAppid("com.acme.chat");
		key.setAppUniqueID("app-1");
		PnCredentialsResponse response = PnsApi.uploadCredentials("pns-key-1", key);
		assertEquals(1, response.getStatus());
		assertFalse(response.isP12FileExpired());
		assertTrue(PnsApi.deleteCredentials("pns-key-1"));
		assertFalse(PnsApi.deleteCredentials("pns-key-1"));

		AndroidApiKey incomplete = new AndroidApiKey("api-key-2", "no scope");
		PNSException missing = assertThrows(PNSException.class, () -> PnsApi.uploadCredentials("pns-key-2", incomplete));
		assertEquals("PNS_2024", missing.getErrorCode());
	}

	/** An APNs certificate (PKCS12, password "secret") of the app com.acme.chat, valid for days from start ("-3d", or null for now). */
	static byte[] p12(String start, int days) throws Exception
	{
		Path p12 = Files.createTempFile("apns", ".p12");
		Files.delete(p12);
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", p12.toString(),
				"-storetype", "PKCS12", "-storepass", "secret", "-alias", "apns", "-keyalg", "RSA", "-dname", "UID=com.acme.chat, CN=Apple Push Services: com.acme.chat",
				"-startdate", start == null ? "+0d" : start, "-validity", "" + days).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		return Files.readAllBytes(p12);
	}

	/** The product's APNs credentials: the API has no class of its own for them, so the product makes them. */
	static PnCredentials apns(String bundle, byte[] p12)
	{
		return new PnCredentials("IOS", Base64.getEncoder().encodeToString(p12), "secret", "apns")
		{
			{
				setMode("PRD");
				setScope("live");
				setAppid(bundle);
				setAppUniqueID("app-ios");
			}
		};
	}

	/** The expiry check of an APNs certificate: a P12 whose certificate ran out is refused, as is one of another app. */
	@Test
	void expiredP12IsRefused() throws Exception
	{
		PNSException expired = assertThrows(PNSException.class, () -> PnsApi.uploadCredentials("pns-key-3", apns("com.acme.chat", p12("-3d", 1))));
		assertEquals("PNS_2041", expired.getErrorCode());
		PNSException other = assertThrows(PNSException.class, () -> PnsApi.uploadCredentials("pns-key-3", apns("com.acme.mail", p12(null, 10))));
		assertEquals("PNS_2043", other.getErrorCode());
	}

	/** An uploaded APNs certificate that expires within 30 days reaches the product's P12 callback, once. */
	@Test
	void p12ExpiryReachesTheCallback() throws Exception
	{
		byte[] p12 = p12(null, 10);
		PnCredentialsResponse response = PnsApi.uploadCredentials("pns-key-ios", apns("com.acme.chat", p12));
		assertFalse(response.isP12FileExpired());
		P12Details details = P12_EXPIRY.poll(20, TimeUnit.SECONDS);
		assertNotNull(details);
		assertEquals("com.acme.chat", details.getAppid());
		assertEquals("PRD", details.getApnsMode());
		assertEquals(response.getExpiryDate(), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z").format(new Date(details.getExpiryTime())));
		PnsApi.uploadCredentials("pns-key-ios", apns("com.acme.chat", p12)); // the same certificate: its notice is not told again
		assertNull(P12_EXPIRY.poll(3, TimeUnit.SECONDS));
	}

	/** Pushes to the user until the product's service callback listeners are told something. */
	static List<Object> pushUntilCallback(String zuid, UnsPush push) throws Exception
	{
		List<Object> callback = null;
		for (long end = System.currentTimeMillis() + 30000; callback == null && System.currentTimeMillis() < end; )
		{
			PnsApi.sendPushAndReturnFuture(zuid, push, null, null);
			callback = CALLBACKS.poll(1, TimeUnit.SECONDS); // the registration and the listeners' subscriptions are async
		}
		return callback;
	}

	/** A device whose token the push service rejects is dropped at its next push, and the product told. */
	@Test
	void rejectedTokenUnregistersTheDevice() throws Exception
	{
		PnsApi.registerDevice("3003", device("reg-3"));
		HttpConnection con = new HttpConnection("http://127.0.21.1:6060/pns/invalidtoken");
		con.addParameter("nfid", "reg-3");
		con.doPost();
		assertEquals(List.of("fcm", "3003", "ins-reg-3", "com.acme.chat"), pushUntilCallback("3003", new UnsPush("hello")));
		PNSFuture future = PnsApi.sendPushAndReturnFuture("3003", new UnsPush("again"), null, null);
		assertEquals("nodevice", ((Hashtable) HttpDataWraper.getObject((String) future.get())).get("status"));
	}

	/** A push to a device of an app whose credentials have SCN on reaches the product's payload listener instead. */
	@Test
	void scnPushReachesThePayloadListener() throws Exception
	{
		AndroidApiKey key = new AndroidApiKey("delivered by the product");
		key.setScope("live");
		key.setAppid("com.acme.chat");
		key.setAppUniqueID("app-2");
		PnsApi.uploadCredentials("pns-key-scn", key);
		Android android = device("reg-4");
		android.setPnid(PnsSecurityUtil.encrypt("ins-reg-4"), "1", new PnsKey("pns-key-scn"));
		PnsApi.registerDevice("4004", android);
		UnsPush push = new UnsPush("secret", "You have a message");
		push.setReferenceID("rf-1");
		push.setType("alert");
		List<Object> callback = pushUntilCallback("4004", push);
		assertEquals(List.of("4004", "pns-key-scn"), callback.subList(0, 2));
		FCMPayload payload = (FCMPayload) callback.get(2);
		assertEquals("You have a message", payload.getMessage());
		assertEquals("rf-1", payload.getRfid());
		assertEquals("alert", payload.getType());
		assertNotNull(payload.getValue("encryptedData"));
	}

	/** A callback without its platform, or an unregister without its reason, is answered 500. */
	@Test
	void callbacksWithoutOsOrReasonFail()
	{
		String category = WMSServiceCBConstants.Category.PNS.getCategory();
		WMSServiceCBEvent payload = new WMSServiceCBEvent("prd", category, "servicecb");
		payload.putData("payload", "{}");
		ServiceCBResponse response = new ServiceCBResponse();
		new Payloads().handle(payload, response);
		assertEquals("500", response.getResponseCode());
		WMSServiceCBEvent unregister = new WMSServiceCBEvent("prd", category, "unregister");
		unregister.putData("payload", "{}");
		response = new ServiceCBResponse();
		new Unregisters().handle(unregister, response);
		assertEquals("500", response.getResponseCode());
	}
}
